/*
 * Bitmap helpers that scale to an exact size and decode images from assets or a file path. The
 * decoders return null on failure.
 */
package net.privavel.imagemanager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.InputStream;

public class ImageUtil {
	private static final String TAG = "===ImageUtil===";
	private static final boolean DEBUG = false;
	
	private static Matrix mMatrix = new Matrix();
	/**
	 * Returns the input unchanged for null, a size below 1, or the same size. Otherwise it scales
	 * each axis on its own, so 100×50 to 200×200 gives scaleX 2 and scaleY 4. It reuses one static
	 * Matrix, reset on each call, and filters the result.
	 */
	public static Bitmap scaleBitmap(Bitmap bitmap, int newWidth, int newHeight) {
		if (bitmap == null || newWidth < 1 || newHeight < 1)
			return bitmap;
		if (newWidth == bitmap.getWidth() && newHeight == bitmap.getHeight())
			return bitmap;
		
		float scaleX = (float) newWidth / bitmap.getWidth();
		float scaleY = (float) newHeight / bitmap.getHeight();
		
		mMatrix.reset();
		mMatrix.postScale(scaleX, scaleY);
		
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mMatrix, true);
	}
	
	public static Bitmap readImageFromAsset(Context cxt, final String name) {
		Bitmap bmp;
		// Any exception, such as a missing asset, gives null, as does data that cannot be decoded.
		try {
			InputStream istream = cxt.getAssets().open(name);
			bmp = BitmapFactory.decodeStream(istream);
			istream.close();
		} catch (Exception e) {
			bmp = null;
		}
		return bmp;
	}
	
	public static Bitmap readImageFromSD(final String path) {
		return BitmapFactory.decodeFile(path);
	}
}
