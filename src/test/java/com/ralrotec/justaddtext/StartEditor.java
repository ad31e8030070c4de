package com.ralrotec.justaddtext;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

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
		EditorHarness h = new EditorHarness();
		Editor editor = h.editor;
		// An empty -Dpicture counts as none: Editor starts without a picture.
		String picture = System.getProperty("picture");
		if (picture != null && !picture.isEmpty())
			h.load(new File(picture).getAbsoluteFile());
		// About a second of idling and sleeping lets the background loading and drawing finish
		// before the screen is taken.
		for (int i = 0; i < 50; i++) {
			EditorHarness.idle();
			Thread.sleep(20);
		}

		View root = editor.getWindow().getDecorView();
		Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(screen);
		int[] at = new int[2];
		editor.pictureView.getLocationInWindow(at);
		// Null when nothing is shown; drawn first so the window's own views land on top of it.
		Bitmap frame = h.frame();
		if (frame != null) canvas.drawBitmap(frame, at[0], at[1], null);
		// The window shows the display's surface through its background, as SurfaceView does
		editor.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		root.draw(canvas);

		// Relative to the working directory, which mvn sets to the project folder.
		File out = new File("target/editor-screen.png").getAbsoluteFile();
		FileOutputStream stream = new FileOutputStream(out);
		screen.compress(Bitmap.CompressFormat.PNG, 100, stream);
		stream.close();
		h.finish();
		System.out.println("Editor screen: " + out);
	}
}
