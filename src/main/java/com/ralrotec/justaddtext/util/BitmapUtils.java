package com.ralrotec.justaddtext.util;

import android.content.ContentResolver;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {
	/**
	 * Decodes the specified image resource to a Bitmap sampled down toward
	 * the preferred dimensions.
	 * 
	 * @param res application resources
	 * @param resId resource ID
	 * @param reqWidth preferred image width
	 * @param reqHeight preferred image height
	 * @return bitmap of specified resource at closest supported image size
	 */
	public static Bitmap decodeScaledResource(Resources res, int resId,
			int reqWidth, int reqHeight) {
		// Two passes: the first reads only the resource bounds into outWidth and outHeight, the
		// second decodes pixels with the sample size derived from them.
		BitmapFactory.Options bitmapOptions =
				new BitmapFactory.Options();
		bitmapOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, bitmapOptions);
		
		bitmapOptions.inSampleSize =
				computeSampleSizeForOptions(bitmapOptions,
				reqWidth, reqHeight);
		
		bitmapOptions.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(res, resId, bitmapOptions);
	}
	
	/**
	 * Decodes a portion of the specified Uri into a Bitmap scaled such that
	 * neither dimension is below the requested limit.
	 * 
	 * @param resolver content resolver
	 * @param uri uri of the image
	 * @param r rectangle of the image region to be decoded
	 * @param maxWidth maximum width of returned bitmap
	 * @param maxHeight maximum height of returned bitmap
	 * @return bitmap decoded from the specified region
	 */
	public static Bitmap decodeUriRegion(ContentResolver resolver, Uri uri,
			Rect r, int maxWidth, int maxHeight) {
		// Every failure to open or read the Uri returns null rather than throwing.
		Bitmap decodedBitmap = null;
		Rect region = new Rect();
		BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
		
		InputStream is;
		
		try {
			is = resolver.openInputStream(uri);
		} catch (FileNotFoundException e) {
			// Import failed, return null
			return decodedBitmap;
		}
		
		// A null rectangle means the whole image. Its size comes from a bounds-only decode, which
		// consumes the stream, so a second stream is opened for the region decoder.
		if (r == null) {
			decodeOptions.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(is, null, decodeOptions);
			
			region.set(0, 0, decodeOptions.outWidth, decodeOptions.outHeight);
			decodeOptions.inJustDecodeBounds = false;
		} else {
			region.set(r);
		}
		closeQuietly(is);
		
		BitmapRegionDecoder regionDecoder;
		try {
			is = resolver.openInputStream(uri);
			regionDecoder = BitmapRegionDecoder.newInstance(is, false);
		} catch (FileNotFoundException e) {
			// Import failed, return null
			return decodedBitmap;
		} catch (IOException e) {
			// Import failed, return null
			return decodedBitmap;
		} finally {
			closeQuietly(is);
		}
		
		decodeOptions.inSampleSize = BitmapUtils.computeInSampleSize(
				region.width(), region.height(), maxWidth, maxHeight);
		decodedBitmap = regionDecoder.decodeRegion(region, decodeOptions);
		// Each decoder serves a single region and is released right after.
		regionDecoder.recycle();
		
		return decodedBitmap;
	}
	
	/**
	 * Closes the given stream, ignoring any IOExceptions.
	 * 
	 * @param is input stream
	 */
	private static void closeQuietly(InputStream is) {
		if (is != null) {
			try {
				is.close();
			} catch (IOException e) { }
		}
	}
	
	/**
	 * Decodes the image at the specified file path into a square bitmap.
	 * 
	 * @param path absolute path to the image file
	 * @param size requested side length in pixels.
	 * @return square bitmap representing specified image
	 */
	public static Bitmap decodeSquareThumbnail(String path, int size) {
		Bitmap thumbnail = null;
		BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
		decodeOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, decodeOptions);
		
		// Crops the longer side evenly to a centred square. Halving uses integer division, so an
		// odd difference leaves the square one pixel long: 1001x600 gives columns 200 to 801,
		// which is 601 wide.
		Rect region = new Rect(0, 0, decodeOptions.outWidth, decodeOptions.outHeight);
		
		if (decodeOptions.outWidth > decodeOptions.outHeight) {
			int widthDiff = (decodeOptions.outWidth - decodeOptions.outHeight) / 2;
			region.left += widthDiff;
			region.right -= widthDiff;
		} else {
			int heightDiff = (decodeOptions.outHeight - decodeOptions.outWidth) / 2;
			region.top += heightDiff;
			region.bottom -= heightDiff;
		}
		
		decodeOptions.inSampleSize = BitmapUtils.computeInSampleSize(
				region.width(), region.height(), size, size);
		decodeOptions.inJustDecodeBounds = false;
		
		BitmapRegionDecoder regionDecoder;
		try {
			regionDecoder = BitmapRegionDecoder.newInstance(path, false);
		} catch (IOException e) {
			// Import failed, return null
			return thumbnail;
		}
		
		thumbnail = regionDecoder.decodeRegion(region, decodeOptions);
		regionDecoder.recycle();
		
		return thumbnail;
	}
	
	/**
	 * Computes the In Sample Size required to ensure the bitmap is scaled
	 * down but not over the given limits.
	 * 
	 * @param options decoding option set
	 * @param reqWidth maximum requested width
	 * @param reqHeight maximum requested height
	 * @return inSampleSize value that will result in the smallest supported
	 * bitmap above reqWidth and reqHeight
	 */
	public static int computeSampleSizeForOptions(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		return computeInSampleSize(options.outWidth, options.outHeight,
				reqWidth, reqHeight);
	}

	/**
	 * Computes the In Sample Size required to ensure the bitmap is scaled
	 * down but not over the given limits.
	 * 
	 * @param rowSize source image row size, in pixels
	 * @param colSize source image col size, in pixels
	 * @param reqWidth maximum requested width
	 * @param reqHeight maximum requested height
	 * @return inSampleSize value that will result in the smallest supported
	 * dimensions above reqWidth and reqHeight
	 */
	public static int computeInSampleSize(int rowSize, int colSize,
			int reqWidth, int reqHeight) {
		// Tries both orientations of the request: first rowSize against reqWidth, then rowSize
		// against reqHeight. Each applies only when the source exceeds that request on both axes.
		// Within an orientation the smaller rounded ratio wins. For 4000x3000 against 2000x1000,
		// the first gives min(2, 3) = 2 and the second gives min(4, round(1.5) = 2) = 2, so the
		// result is 2.
		int widthSampleSize = -1;
		if (rowSize > reqWidth && colSize > reqHeight) {
			int normScale = Math.round((float) rowSize / reqWidth);
			int flipScale = Math.round((float) colSize / reqHeight);
			
			widthSampleSize = (flipScale < normScale) ? flipScale : normScale;
		}

		int heightSampleSize = -1;
		if (rowSize > reqHeight && colSize > reqWidth) {
			int normScale = Math.round((float) rowSize / reqHeight);
			int flipScale = Math.round((float) colSize / reqWidth);
			
			heightSampleSize = (flipScale < normScale) ? flipScale : normScale;
		}
		
		// Default in case image is smaller than required dimensions
		if (widthSampleSize == -1) {
			widthSampleSize = 1;
		}
		
		// The second orientation wins only when it is smaller. If only the second applied,
		// widthSampleSize is already 1 and is returned, so the result is never below 1.
		return (heightSampleSize == -1 || heightSampleSize >= widthSampleSize)
				? widthSampleSize : heightSampleSize;
	}
}
