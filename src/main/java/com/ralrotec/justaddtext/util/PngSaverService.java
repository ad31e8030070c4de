package com.ralrotec.justaddtext.util;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.text.format.Time;
import android.widget.RemoteViews;

import ar.com.hjg.pngj.ImageInfo;
import ar.com.hjg.pngj.ImageLineByte;
import ar.com.hjg.pngj.PngWriter;

import com.ralrotec.justaddtext.R;
import com.ralrotec.justaddtext.scrap.BitmapLayer;
import com.ralrotec.justaddtext.scrap.Scrap;
import com.ralrotec.justaddtext.scrap.TextScrap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * IntentService runs onHandleIntent for one intent at a time on a worker thread. The per-save
 * fields below therefore belong to the current request and are reset in cleanUp before the next
 * one. activeJobs counts queued plus running requests.
 */
public class PngSaverService extends IntentService {
	private int activeJobs = 0;			// Number of requests in progress
	
	private NotificationManager notificationManager;
	
	private Uri sourceUri;			// Source Uri for image to crop
	
	private boolean hasProUpgrade = false;
	
	private Rect srcCrop = null;			// Bounds for source crop
	private int rotation = 0;				// Source rotation in degrees
	private int srcWidth;					// Unrotated source width in pixels
	private int srcHeight;					// Unrotated source height in pixels
	private BitmapFactory.Options decodeOptions =
			new BitmapFactory.Options();	// Options for decoding
	
	private Rect displayBounds =
			new Rect();						// Bounds of source image as displayed
	private int outWidth;				// Unrotated image width in pixels
	private int outHeight;				// Unrotated image height in pixels
	private ArrayList<Scrap> scraps;
	private int progress = 0;				// Progress status (0-100)
	
	private NotificationCompat.Builder notificationBuilder;
	
	private RemoteViews progressView;
	
	private int notifyId;
	
	private String errorMessage;
	
	// Event category for error analytics
	private static final String ERROR_CAT = "pic_save";
	
	/**
	 * Returns the string tag corresponding to the given Size Mode constant, or
	 * throws an IllegalArgumentException if the constant is invalid.
	 * 
	 * @param sizeMode the Size Mode constant
	 * @return the string tag corresponding to the given Size Mode constant
	 */
	public static String getSizeModeTag(int sizeMode)
	{
		switch(sizeMode)
		{
		case 0:
			return "original";
		case 1:
			return "display";
		case 2:
			return "8mp";
		case 3:
			return "4mp";
		case 4:
			return "2mp";
		case 5:
			return "1mp";
		default:
			throw new IllegalArgumentException("Invalid sizeMode");
		}
	}
	
	public PngSaverService() {
		super("PngSaverService");
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		notificationManager = (NotificationManager)
				getSystemService(Context.NOTIFICATION_SERVICE);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Incremented on the calling thread when a request is queued, before its onHandleIntent
		// runs on the worker, which is why the counter methods are synchronized.
		startJob();
		
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * Signals that a new image save process has begun.
	 */
	private synchronized void startJob() {
		activeJobs++;
	}
	
	/**
	 * Signals that an image save process has finished.
	 */
	private synchronized void finishJob() {
		activeJobs--;
	}
	
	/**
	 * Returns the number of currently running image save requests.
	 */
	private synchronized int getActiveJobCount() {
		return activeJobs;
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		// Set first so any failure path that does not set its own message still shows one.
		errorMessage = getString(R.string.saveFailed_unknown);
		
		// Use destFile != null to determine success/failure
		File destFile = null;
		String destPath = null;
		
		// Verify source path exists and start foreground service
		startForegroundNotification();
		// startForegroundNotification has to run before this, since both result notifications
		// reuse its builder even when the extras fail.
		if (readExtras(intent)) {
			
			// Compute crop/resize variables
			int sizeMode = intent.getIntExtra(
					"SizeMode", 3);
			
			boolean stretchToSize = intent.getBooleanExtra(
					"StretchToSize", false);
			
			// A missing SizeMode defaults to 3, the 4 megapixel budget. This needs srcWidth,
			// srcHeight, rotation, displayBounds and scraps, which readExtras fills in.
			computeOutputSize(sizeMode, stretchToSize);
			
			File dstFile = createDestFile();
			if (dstFile == null) {
				errorMessage = getString(R.string.saveFailed_write);
				trackError("create_file");
			} else if (savePng(dstFile, outWidth, outHeight)) {
				destFile = dstFile;
				destPath = destFile.getAbsolutePath();
			} else {
				// Removes the partly written PNG so a failed save leaves no file behind.
				dstFile.delete();
			}
		}
		
		// Either trigger media scan or show failure notification
		if (destFile != null) {
			requestMediaScan(destFile);
			showSavedNotification(destPath);
		} else {
			showFailedNotification();
		}
		
		// Runs on success and failure alike, so the job count drops once per handled intent.
		cleanUp();
	}
	
	/**
	 * Trigger the media scanner to let the system know about the new photo.
	 */
	private void requestMediaScan(File file) {
		Uri smUri = Uri.fromFile(file);
		Intent requestIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		requestIntent.setData(smUri);
		sendBroadcast(requestIntent);
	}

	/**
	 * Cleans up memory resources and decrements the tracked active job count.
	 * If no jobs remain, the service leaves the foreground.
	 */
	private void cleanUp()
	{
		// The same instance serves the next queued intent, so fields return to their starting
		// values. srcCrop in particular must be null again or loadSourceSize would reuse this
		// crop.
		sourceUri = null;
		srcCrop = null;
		rotation = 0;
		srcWidth = -1;
		srcHeight = -1;
		decodeOptions = new BitmapFactory.Options();
		displayBounds = new Rect();
		scraps = null;
		progress = 0;
		notificationBuilder = null;
		progressView = null;
		errorMessage = null;
		outWidth = -1;
		outHeight = -1;
		
		finishJob();
		// Another request may already be queued; leaving the foreground only at zero keeps its
		// progress notification up.
		if (getActiveJobCount() < 1) {
			stopForeground(true);
		}
	}

	/**
	 * Reads and verifies the source path, crop and scrap extras, reporting
	 * errors as necessary.
	 */
	private boolean readExtras(Intent intent) {
		String srcFile = null;
		if (intent.hasExtra("SrcFileUri")) {
			srcFile = intent.getStringExtra("SrcFileUri");
		}
		
		if (srcFile == null) {
			errorMessage = getString(R.string.saveFailed_sourceRead);
			trackError("extra_src_path");
			return false;
		}
		
		sourceUri = Uri.parse(srcFile);
		
		// The crop is optional; without it loadSourceSize falls back to the full image bounds.
		if (intent.hasExtra("SrcCrop")) {
			srcCrop = Rect.unflattenFromString(
					intent.getStringExtra("SrcCrop"));
		}
		
		// Accepts degrees or quarter turns; anything else maps to -1 and fails the save.
		rotation = normalizeRotation(intent.getIntExtra(
				"SrcRotation", 0));
		if (rotation == -1) {
			errorMessage = getString(R.string.saveFailed_sourceRead);
			trackError("extra_src_rotation");
			return false;
		}
		
		String[] scrapsJson = intent.getStringArrayExtra(
				"Scraps");
		scraps = new ArrayList<Scrap>();
		if (scrapsJson != null) {
			for (String layerStr : scrapsJson) {
				JSONObject root;
				String scrapType;
				
				try {
					root = new JSONObject(layerStr);
					scrapType = root.getString("scrapType");
				} catch (JSONException e) {
					trackError("extra_scraps_load");
					return false;
				}
				
				// Only text scraps can be rebuilt from extras; one unreadable or different entry
				// aborts the whole save.
				if (!scrapType.equals(TextScrap.class.getSimpleName())) {
					trackError("extra_scraps_type");
					return false;
				}
				
				TextScrap scrap = new TextScrap(root, getApplicationContext());
				if (scrap != null)
					scraps.add(scrap);
			}
		}
		
		if (intent.hasExtra("DisplayBounds")) {
			displayBounds = Rect.unflattenFromString(intent.getStringExtra(
							"DisplayBounds"));
		}
		
		// displayBounds starts as an empty Rect and is null only when the DisplayBounds extra
		// failed to parse. That is rejected only when scraps need positioning.
		if (displayBounds == null && scraps.size() > 0) {
			trackError("extra_display_bounds");
			return false;
		}
		
		hasProUpgrade = intent.getBooleanExtra(
				"HasProUpgrade", false);
		
		notifyId = intent.getIntExtra("NotifyId", 0);
		
		if (!loadSourceSize()) {
			errorMessage = getString(R.string.saveFailed_sourceRead);
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * Verifies the given rotation angle and normalizes input to expected values.
	 */
	private int normalizeRotation(int rotation) {
		switch (rotation) {
		case 0:
		case 90:
		case 180:
		case 270:
			return rotation;
		// Number of quarter turns
		case 1:
			return 90;
		case 2:
			return 180;
		case 3:
			return 270;
		default:
			return -1;
		}
	}
	
	/**
	 * Retrieves the original width and height of the current source image.
	 * 
	 * @return true if the source image dimensions were successfully loaded
	 */
	private boolean loadSourceSize() {
		if (srcCrop == null) {
			decodeOptions.inJustDecodeBounds = true;
			InputStream is = null;
			
			try {
				is = getContentResolver().openInputStream(sourceUri);
				BitmapFactory.decodeStream(is, null, decodeOptions);
			} catch (FileNotFoundException e) {
				return false;
			} finally {
				closeQuietly(is);
			}
			// A stream that is not a decodable image leaves these bounds non-positive.
			if (decodeOptions.outWidth <= 0 || decodeOptions.outHeight <= 0) {
				return false;
			}
			
			srcCrop = new Rect(0, 0, decodeOptions.outWidth, decodeOptions.outHeight);
			decodeOptions.inJustDecodeBounds = false;
		}
		
		// From here srcWidth and srcHeight describe the crop, not the whole source.
		srcWidth = srcCrop.width();
		srcHeight = srcCrop.height();
		
		return true;
	}
	
	private static void closeQuietly(InputStream is) {
		if (is != null) {
			try {
				is.close();
			} catch (IOException e) {
				// Quietly ignore
			}
		}
	}
	
	/**
	 * Sets the In Sample Size option for decoding the source image as close
	 * to the given size as possible without going under it.
	 * 
	 * @param reqWidth the desired unrotated width in pixels
	 * @param reqHeight the desired unrotated height in pixels
	 */
	private void setSampleSize(int reqWidth, int reqHeight) {
		decodeOptions.inSampleSize =
				BitmapUtils.computeInSampleSize(
						srcWidth, srcHeight, reqWidth, reqHeight);
		
		// srcWidth and srcHeight now describe the sampled decode, using integer division: 4000 / 3
		// gives 1333.
		srcWidth /= decodeOptions.inSampleSize;
		srcHeight /= decodeOptions.inSampleSize;
	}
	
	/**
	 * Builds and displays the ongoing ticker status notification and moves
	 * the service to foreground status.
	 */
	private void startForegroundNotification() {
		notificationBuilder = new NotificationCompat.Builder(this);
		
		// Dummy pending intent
		PendingIntent dummyIntent = PendingIntent.getActivity(this, 0,
				new Intent(), Intent.FLAG_ACTIVITY_NEW_TASK);
		
		notificationBuilder.setSmallIcon(R.drawable.ic_notification)
				.setAutoCancel(false).setOngoing(true).setOnlyAlertOnce(false)
				.setContentIntent(dummyIntent)
				.setTicker(getString(R.string.saving_ticker));
		
		// Older platforms show progress through a custom RemoteViews layout instead of
		// setProgress; updateProgressNotification repeats the same split.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			notificationBuilder.setContentTitle(getString(R.string.app_name))
				.setContentText(getString(R.string.saving_content))
				.setProgress(100, 0, false);

			// Id 100 is the ongoing foreground notification. The final result is posted through
			// the notification manager under notifyId from the intent.
			startForeground(100, notificationBuilder.build());
		} else {
			progressView = new RemoteViews(getPackageName(),
					R.layout.notification_progress_compat);
			progressView.setTextViewText(R.id.txtTitle,
					getString(R.string.saving_title_compat));
			progressView.setProgressBar(R.id.progressBar, 100, 0, false);
			progressView.setTextViewText(R.id.txtContent, "0%");
			Notification n = notificationBuilder.build();
			n.contentView = progressView;
			startForeground(100, n);
		}
	}
	
	/**
	 * Sizes the output image according to the given mode, as well as corrects
	 * for rotation.
	 * 
	 * @param sizeMode the size mode, see {@link #getSizeModeTag(int)}
	 * @param stretchToSize true image should be scaled up as large as possible
	 * 			without going over size limits
	 */
	private void computeOutputSize(int sizeMode, boolean stretchToSize) {
		int maxPixels;
		
		// Mode 0 keeps the crop size and mode 1 the displayed size. The others scale to a pixel
		// budget, with 4 and unknown values getting 2 megapixels.
		switch(sizeMode) {
		case 0:
			maxPixels = -1;
			outWidth = srcWidth;
			outHeight = srcHeight;
			break;
		case 1:
			maxPixels = -1;
			outWidth = displayBounds.width();
			outHeight = displayBounds.height();
			break;
		case 2:
			maxPixels = 8000000;
			break;
		case 3:
			maxPixels = 4000000;
			break;
		case 5:
			maxPixels = 1000000;
			break;
		case 4:
		default:
			maxPixels = 2000000;
			break;
		}
		
		if (maxPixels != -1) {
			// Keeps the aspect ratio while fitting the budget: a 4000x3000 crop at 4 megapixels
			// has factor sqrt(1/3), about 0.577, giving 2309x1732.
			float factor = (float) Math.sqrt(maxPixels / ((float) srcWidth * srcHeight));
			outWidth = (int) (factor * srcWidth + 0.5);
			outHeight = (int) (factor * srcHeight + 0.5);
		}
		
		// A budget can exceed a small source. Without stretchToSize the output falls back to the
		// source size instead of upscaling.
		if (!stretchToSize && outWidth > srcWidth) {
			outWidth = srcWidth;
			outHeight = srcHeight;
		}
		
		// If rotated 90 or 270 degrees, swap target dims for preliminary sampling
		switch (rotation) {
		case 90:
		case 270:
			int swap = outWidth;
			outWidth = outHeight;
			outHeight = swap;
			break;
		default:
			break;
		}
		
		// From here outWidth and outHeight are the dimensions of the written PNG. Scraps and logo
		// are placed in that rotated output space, and the logo is added after scaling so it is
		// not rescaled.
		scaleScraps(outWidth, outHeight);
		
		if (!hasProUpgrade) {
			addLogo(outWidth, outHeight);
		}
		
		if (sizeMode != 0) {
			// Mode 0 decodes at full resolution. Other modes sample the decode down toward the
			// output size, and computeInSampleSize tries both orientations, so the swapped dims
			// still match.
			setSampleSize(outWidth, outHeight);
		}
	}
	
	/**
	 * Build a default destination file, then insert a numbered suffix until
	 * the filename is unique.
	 * 
	 * @return a File object representing the new file to be created
	 */
	private File createDestFile() {
		String dirPath = Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES)
				+ "/JustAddText";
		
		File dir = new File(dirPath);
		dir.mkdirs();
		// mkdirs also returns false when the directory already exists, so existence is checked
		// instead.
		if (!dir.exists()) {
			return null;
		}
		
		Time now = new Time(Time.getCurrentTimezone());
		now.setToNow();
		// Saves within the same second get _1, _2 and so on appended instead of overwriting.
		String baseFilename = now.format2445().replace("T", "_");
		String filename = "/JAT_" + baseFilename + ".png";
		
		File dstFile = new File(dirPath + filename);
		int suffix = 0;
		while(dstFile.exists()) {
			suffix++;
			String newFilename = "/JAT_" + baseFilename + "_" + suffix + ".png";
			dstFile = new File(dirPath + newFilename);
		}
		
		return dstFile;
	}
	
	/**
	 * Sets the status notification progress bar to the current value of
	 * &lt;progress&gt; and updated the notification.
	 */
	private void updateProgressNotification() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			notificationBuilder.setProgress(100, progress, false);
			startForeground(100, notificationBuilder.build());
		} else {
			Notification n = notificationBuilder.build();
			progressView.setProgressBar(R.id.progressBar, 100, progress, false);
			progressView.setTextViewText(R.id.txtContent, Integer.toString(progress) + "%");
			n.contentView = progressView;
			startForeground(100, n);
		}
	}
	
	/**
	 * Replaces the image crop progress notification with an image saved
	 * notification with links to open or share the newly saved file.
	 * 
	 * @param filePath the absolute File path for the saved file
	 */
	private void showSavedNotification(String filePath) {
		// Build notification intent to view file
		Intent viewIntent = new Intent();
		viewIntent.setAction(Intent.ACTION_VIEW);
		viewIntent.setDataAndType(Uri.parse("file://" + filePath), "image/*");
		
		PendingIntent viewPending = PendingIntent.getActivity(this, 1,
				viewIntent, Intent.FLAG_ACTIVITY_NEW_TASK);
		
		String contentText = getString(R.string.saved_content);
		
		notificationBuilder
				.setTicker(contentText)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(contentText)
				.setContentIntent(viewPending)
				.setOngoing(false).setAutoCancel(true);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			notificationBuilder.setProgress(0, 0, false);
			
			// Add thumbnail
			float density = getResources().getDisplayMetrics().density;
			// 64 dp in pixels; a density of 2.0 gives a 128 px square thumbnail.
			int thumbnailWidth = (int) (64 * density + 0.5f);
			// Running out of memory costs only the thumbnail, not the notification.
			try {
				Bitmap thumbnail = BitmapUtils.decodeSquareThumbnail(filePath, thumbnailWidth);
				if (thumbnail != null)
					notificationBuilder.setLargeIcon(thumbnail);
			} catch (OutOfMemoryError e) {
				// Skip thumbnail
			}
		}
		
		notificationManager.notify(notifyId, notificationBuilder.build());
	}
	
	/**
	 * Changes the progress notification to indicate the save has failed and
	 * includes the reason why. Taps on the notification are ignored after
	 * this point.
	 */
	private void showFailedNotification() {
		notificationBuilder.setTicker(getString(R.string.save_failed))
				.setContentTitle(getString(R.string.app_name))
				.setContentText(errorMessage)
				.setOngoing(false).setAutoCancel(true);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			notificationBuilder.setProgress(0, 0, false);
		}
		
		notificationManager.notify(notifyId, notificationBuilder.build());
	}
	
	/**
	 * Saves the scrap list to file in PNG format.
	 * 
	 * @param file the destination File object
	 * @param width the desired width of the destination image
	 * @param height the desired height of the destination image
	 * @return true if the save succeeded
	 */
	private boolean savePng(File file, int width, int height) {
		// Program failure may be in creating directories
		PngWriter pngWriter = new PngWriter(
				file, new ImageInfo(width, height, 8, false, false, false), true);
		// Output is 8-bit RGB without alpha at the highest compression level. Rows are written one
		// by one, so the full image never has to be held in memory.
		pngWriter.setCompLevel(9);
		
		// The first try decodes the whole height as one strip. Each OutOfMemoryError halves the
		// strip, and the smaller size is kept for the rest of the image: 1732 rows go to 866, 433,
		// then 216, since integer division happens first. The save fails only when a single row
		// cannot be decoded.
		int readSize = height;
		int h = 0;
		while (h < height)
		{
			Bitmap partial;
			while(true) {
				// Resource failure may be in allocating memory to decode source
				try {
					partial = decodeStrip(width, height, h, readSize);
				} catch (OutOfMemoryError e) {
					if (readSize == 1) {
						// Can't handle any more data
						errorMessage = getString(R.string.saveFailed_outOfMemory);
						trackError("out_of_memory");
						// The writer is closed on each failure path before returning false;
						// onHandleIntent then deletes the file.
						pngWriter.close();
						return false;
					}
					// Try again with fewer rows
					readSize = (int) (readSize / 2 + 0.5f);
					continue;
				}
				
				break;
			}
			// Program failure may be in reading the correct portion of the bitmap
			if (partial == null) {
				errorMessage = getString(R.string.saveFailed_sourceRead);
				trackError("get_strip");
				pngWriter.close();
				return false;
			}
			
			// The last strip may be shorter than readSize. h advances once per written row, so the
			// next strip starts right after this one.
			int stripHeight = partial.getHeight();
			
			int[] buffer = new int[width];
			byte[] pixels = new byte[width * 3];
			for (int srcRow = 0; srcRow < stripHeight; srcRow++)
			{
				
				partial.getPixels(buffer, 0, width, 0, srcRow, width, 1);
				
				int idx = 0;
				for (int c = 0; c < width; c++)
				{
					int color = buffer[c];
					// Alpha is dropped: each pixel becomes three bytes R, G, B to match the
					// ImageInfo above.
					pixels[idx++] = (byte) (color >> 16);
					pixels[idx++] = (byte) (color >> 8);
					pixels[idx++] = (byte) color;
				}
				
				pngWriter.writeRow(new ImageLineByte(pngWriter.imgInfo, pixels), h);
				
				// Integer percent, rebuilt only when it changes, so a save makes at most about 100
				// notification updates.
				int p = h * 100 / height;
				if (p != progress) {
					progress = p;
					updateProgressNotification();
				}
				
				h++;
			}
			
			partial.recycle();
		}
		
		pngWriter.end();
		
		return true;
	}
	
	/**
	 * Returns a bitmap representing a horizontal strip of the scrap import
	 * source region.
	 * 
	 * @param outWidth the desired width of the strip, equal to the scrap
	 * 			import region width
	 * @param outHeight the desired height of the full import region, which
	 * 			may not equal the height of the returned bitmap
	 * @param start the starting row of the strip, zero-indexed
	 * @param len the number of rows requested; the returned strip is
	 * 			shorter on the last iteration
	 * @return bitmap representing a horizontal strip of the source region, or
	 * 			null if an error occurred
	 */
	private Bitmap decodeStrip(int outWidth, int outHeight, int start, int len) {
		boolean last = false;
		BitmapRegionDecoder decoder = null;
		InputStream srcStream = null;
		
		try {
			// A new decoder is opened for every strip, and its stream is closed once the decoder
			// exists. Any open or decode failure is reported as null.
			srcStream = getContentResolver().openInputStream(sourceUri);
			decoder = BitmapRegionDecoder.newInstance(srcStream, false);
			if (decoder == null) {
				throw new IOException();
			}
		} catch (IOException e) {
			return null;
		} finally {
			closeQuietly(srcStream);
		}
		
		// If on last iteration, trim rows off end of output
		int retHeight;
		// last marks the final strip. Its source rect runs to the crop edge and its output is
		// trimmed to the rows left.
		if (start + len >= outHeight) {
			last = true;
			retHeight = outHeight - start;
		} else {
			retHeight = len;
		}
		
		// Rectangle to pass to BitmapRegionDecoder
		Rect sourceStrip;
		// Scaling factor used to upsample input rect
		float srcScale;
		// Source edge at which the strip starts
		int stripEdge;
		
		switch (rotation) {
		default:
			// srcScale is crop pixels per output pixel along the output width. A 4000 wide crop
			// written at 2309 gives about 1.732, so output row 866 starts 1500 rows into the crop.
			// For 180 the strip runs upward from the bottom edge, for 90 rightward from the left
			// edge and for 270 leftward from the right edge. Each is clamped to srcCrop.
			srcScale = ((float) srcCrop.width()) / outWidth;
			stripEdge = (int) (srcCrop.top + (start * srcScale) + 0.5);
			sourceStrip = new Rect(
					srcCrop.left,
					stripEdge,
					srcCrop.right,
					stripEdge + (int) (len * srcScale + 0.5));
			if (last || sourceStrip.bottom > srcCrop.bottom) {
				sourceStrip.bottom = srcCrop.bottom;
			}
			break;
		case 180:
			srcScale = ((float) srcCrop.width()) / outWidth;
			stripEdge = (int) (srcCrop.bottom - (start * srcScale) + 0.5);
			sourceStrip = new Rect(
					srcCrop.left,
					stripEdge - (int) (len * srcScale + 0.5),
					srcCrop.right,
					stripEdge);
			if (last || sourceStrip.top < srcCrop.top) {
				sourceStrip.top = srcCrop.top;
			}
			break;
		case 90:
			srcScale = ((float) srcCrop.height()) / outWidth;
			stripEdge = (int) (srcCrop.left + (start * srcScale) + 0.5);
			sourceStrip = new Rect(
					stripEdge,
					srcCrop.top,
					stripEdge + (int) (len * srcScale + 0.5),
					srcCrop.bottom);
			if (last || sourceStrip.right > srcCrop.right) {
				sourceStrip.right = srcCrop.right;
			}
			break;
		case 270:
			srcScale = ((float) srcCrop.height()) / outWidth;
			stripEdge = (int) (srcCrop.right - (start * srcScale) + 0.5);
			sourceStrip = new Rect(
					stripEdge - (int) (len * srcScale + 0.5),
					srcCrop.top,
					stripEdge,
					srcCrop.bottom);
			if (last || sourceStrip.left < srcCrop.left) {
				sourceStrip.left = srcCrop.left;
			}
			break;
		}
		
		// Program failure may be in decoding the region
		Bitmap stripSrc = null;
		Bitmap stripDst;
		try {
			// Region coordinates are in full source pixels. decodeOptions carries the inSampleSize
			// set in computeOutputSize, so the decoded strip comes out smaller and drawStrip
			// scales it into stripDst.
			stripSrc = decoder.decodeRegion(sourceStrip, decodeOptions);
			decoder.recycle();
			if (stripSrc == null) {
				return null;
			}
			stripDst = Bitmap.createBitmap(outWidth, retHeight, Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e) {
			if (decoder != null)
				decoder.recycle();
			if (stripSrc != null)
				stripSrc.recycle();
			
			// Memory is released before rethrowing so savePng can retry with fewer rows.
			throw e;
		}
		
		drawStrip(new Canvas(stripDst), stripSrc, start);
		stripSrc.recycle();
		
		return stripDst;
	}
	
	/**
	 * Draws the source Bitmap onto the supplied canvas at the given row offset,
	 * and applies necessary rotations and scraps.
	 * 
	 * @param canvas the Canvas onto which the scrap should be drawn
	 * @param src the source Bitmap to be drawn onto the Canvas
	 * @param rowOffset the originating row offset
	 */
	private void drawStrip(Canvas canvas, Bitmap src, int rowOffset) {
		int width = canvas.getWidth();
		int height = canvas.getHeight();
		
		// Center drawn bitmap onto canvas
		Rect dstRect;
		switch (rotation) {
		case 90:
		case 270:
			// For quarter turns the source goes into a rect with swapped sides that shares the
			// canvas centre, so rotating about that centre fills the canvas exactly. A 1732x200
			// strip gets a 200x1732 rect offset by 766 and -766, both centred on 866, 100.
			dstRect = new Rect(0, 0, height, width);
			dstRect.offset(
					(width - height) / 2,
					-(width - height) / 2);
			break;
		default:
			dstRect = new Rect(0, 0, width, height);
			break;
		}
		
		drawRotatedBitmap(canvas, src, dstRect);
		drawScraps(canvas, rowOffset);
	}
	
	/**
	 * Draws the source Bitmap to the given rectangle on the provided Canvas.
	 * 
	 * @param canvas the output Canvas
	 * @param src the source Bitmap
	 * @param dstRect the destination rectangle
	 */
	private void drawRotatedBitmap(Canvas canvas, Bitmap src, Rect dstRect) {
		canvas.save();
		canvas.rotate(rotation, canvas.getWidth() / 2.0f,
				canvas.getHeight() / 2.0f);
		
		// Draw source bitmap onto the specified rectangle on the canvas
		canvas.drawBitmap(src, null, dstRect, null);
		
		// Restoring undoes the rotation so scraps are then drawn upright in output coordinates.
		canvas.restore();
	}
	
	/**
	 * Rescales and translates existing display-space scraps to output-space.
	 * 
	 * @param outWidth the unrotated width of the output image in pixels
	 * @param outHeight the unrotated height of the output image in pixels
	 */
	private void scaleScraps(int outWidth, int outHeight) {
		// Scraps arrive in display coordinates and are shifted to the display bounds' origin, then
		// scaled to output pixels. For quarter turns the scale uses the display height, which
		// became the output width. The offsets move the origin to where the bounds' top-left lands
		// after turning them about their own centre.
		float s, l, t;
		
		switch (rotation) {
		default:
			s = ((float) outWidth) / displayBounds.width();
			l = -displayBounds.left;
			t = -displayBounds.top;
			break;
		case 90:
		case 270:
			s = ((float) outWidth) / displayBounds.height();
			l = (-2 * displayBounds.left - displayBounds.width() + displayBounds.height()) / 2.0f;
			t = (-2 * displayBounds.top - displayBounds.height() + displayBounds.width()) / 2.0f;
			break;
		}
		
		// Scraps are changed in place, so this must run only once per job.
		for (int i = 0; i < scraps.size(); i++) {
			Scrap scrap = scraps.get(i);
			scrap.translateX(l);
			scrap.translateY(t);
			scrap.scale(s);
		}
	}
	
	/**
	 * Adds branding to the bottom of the cropped and sized source image.
	 * 
	 * @param width output image width in pixels
	 * @param height output image height in pixels
	 */
	private void addLogo(int width, int height) {
		BitmapFactory.Options logoOptions = new
				BitmapFactory.Options();
		logoOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(getResources(),
				R.drawable.logo_small, logoOptions);
		
		float srcRatio = logoOptions.outWidth / ((float) logoOptions.outHeight);
		
		// The logo sits at the bottom-left at 8% of output height. It is widened to at least 16%
		// of output width, then capped at half of each dimension, always keeping its aspect ratio.
		// For a 2309x1732 output and a 4:1 logo this gives 138.6 high and 554 wide, above the 369
		// minimum.
		float logoHeight = 0.08f * height;
		float logoWidth = logoHeight * srcRatio;
		
		float minWidth = 0.16f * width;
		if (logoWidth < minWidth) {
			logoWidth = minWidth;
			logoHeight = minWidth / srcRatio;
		}
		
		float maxHeight = 0.5f * height;
		if (logoHeight > maxHeight) {
			logoHeight = maxHeight;
			logoWidth = maxHeight * srcRatio;
		}
		
		float maxWidth = 0.5f * width;
		if (logoWidth > maxWidth) {
			logoWidth = maxWidth;
			logoHeight = maxWidth / srcRatio;
		}
		
		float bottom = 0 + height;
		float left = 0;
		float top = bottom - logoHeight;
		float right = left + logoWidth;
		
		int logoId = R.drawable.logo_small;
		// Switches to logo_med, then logo_large, while the target exceeds the current drawable's
		// bounds. logoOptions is still bounds-only here, so no pixels are decoded.
		if (logoWidth > logoOptions.outWidth || logoHeight > logoOptions.outHeight) {
			logoId = R.drawable.logo_med;
			BitmapFactory.decodeResource(getResources(), logoId, logoOptions);
		}
		
		if (logoWidth > logoOptions.outWidth || logoHeight > logoOptions.outHeight) {
			logoId = R.drawable.logo_large;
			BitmapFactory.decodeResource(getResources(), logoId, logoOptions);
		}
		
		Bitmap logo = BitmapUtils.decodeScaledResource(getResources(), logoId,
				(int) logoWidth, (int) logoHeight);
		BitmapLayer logoLayer = new BitmapLayer(
				(int) logoWidth, (int) logoHeight, logo);
		logoLayer.setBounds(left, top, right, logoHeight + top);
		logoLayer.setAlpha(100);
		
		scraps.add(logoLayer);
	}
	
	/**
	 * Saves scrap data to the supplied canvas.
	 * 
	 * @param canvas the canvas on which scrap data will be drawn
	 * @param rowOffset the originating row offset
	 */
	private void drawScraps(Canvas canvas, int rowOffset) {
		// Scraps use whole-image output coordinates; shifting up by rowOffset lines them up with
		// this strip's rows. The canvas is not restored afterward and is used only for this strip.
		canvas.translate(0, -rowOffset);
		
		Matrix canvasTransform = new Matrix();
		Paint canvasPaint = new Paint();
		
		for (int i = 0; i < scraps.size(); i++) {
			canvasTransform.reset();
			Scrap layer = scraps.get(i);
			layer.drawContent(canvas, canvasTransform, canvasPaint);
		}
	}
	
	/**
	 * Sends Analytics event indicating the save failed because of the reason
	 * specified by the given label.
	 * 
	 * @param label error category label
	 */
	private void trackError(String label) {
		// Every save error shares category error and action pic_save; the label tells them apart.
		Analytics.trackEvent(this, "error", ERROR_CAT, label, null);
	}
}
