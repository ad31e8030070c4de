package com.ralrotec.justaddtext;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.ralrotec.justaddtext.host.ShadowDisplaySurfaceView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;

/**
 * Starts Just Add Text the way Android launches it, inside Robolectric, and writes the Editor screen to
 * target/editor-screen.png. With -Dpicture=FILE the picture is handed to Editor as the system picker would.
 * Run with: mvn test -Dtest=StartEditor [-Dpicture=FILE]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartEditor {
	@Test
	public void start() throws Exception {
		ActivityController<Editor> controller = Robolectric.buildActivity(Editor.class).setup();
		Editor editor = controller.get();
		controller.windowFocusChanged(true);
		String picture = System.getProperty("picture");
		if (picture != null && !picture.isEmpty()) {
			editor.findViewById(R.id.txtChoosePicture).performClick();
			Intent request = shadowOf(editor).getNextStartedActivityForResult().intent;
			shadowOf(editor).receiveResult(request, Activity.RESULT_OK,
					new Intent().setData(Uri.fromFile(new File(picture).getAbsoluteFile()))
							.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION));
			controller.windowFocusChanged(false);
			controller.windowFocusChanged(true);
		}
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}

		View root = editor.getWindow().getDecorView();
		Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(screen);
		int[] at = new int[2];
		editor.pictureView.getLocationInWindow(at);
		Bitmap frame = ((ShadowDisplaySurfaceView) Shadow.extract(editor.pictureView)).getLastFrame();
		if (frame != null) canvas.drawBitmap(frame, at[0], at[1], null);
		// The window shows the display's surface through its background, as SurfaceView does
		editor.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		root.draw(canvas);

		File out = new File("target/editor-screen.png").getAbsoluteFile();
		FileOutputStream stream = new FileOutputStream(out);
		screen.compress(Bitmap.CompressFormat.PNG, 100, stream);
		stream.close();
		controller.pause().stop().destroy();
		System.out.println("Editor screen: " + out);
	}
}
