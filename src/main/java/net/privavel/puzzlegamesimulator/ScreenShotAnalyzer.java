/*
 * Runs a background thread that finds the newest file whose name contains "Screenshot" in one of
 * two screenshot folders. It reads that file as a bitmap, locates a 6x5 board of coloured cells
 * and classifies each cell. The result goes to the listener as a string, or as null when no
 * folder, screenshot, bitmap or board is found. After a successful run it may delete the next
 * older screenshot, using a static count shared by all instances. onDestroy then drops the
 * activity and listener.
 */
package net.privavel.puzzlegamesimulator;

import android.app.Activity;
import android.graphics.Bitmap;

import java.io.File;
import java.util.Arrays;

import net.privavel.Util;
import net.privavel.imagemanager.ImageUtil;
import net.privavel.windowmanager.wminterface.IOnCallBackListener;

public class ScreenShotAnalyzer {

	private static final String TAG = "===ScreenShotAnalyzer===";
	private static final boolean DEBUG = false;
	private static final String DIR1 = Util.mExternalStorage+"/DCIM/Screenshots"+"/";
	private static final String DIR2 = Util.mExternalStorage +"/Pictures/Screenshots"+"/";
	/**
	 * Shared by every instance. After a deletion it holds the listing size minus one, so a later
	 * run that sees that many files deletes nothing. For example, 10 files with one deleted gives
	 * 9; the next run with 9 files skips deleting, and one with 10 deletes again.
	 */
	private static int mLastFileCount = 0;

	private static final int EARTH = 0;
	private static final int WATER = 1;
	private static final int FIRE = 2;
	private static final int SUN = 3;
	private static final int MOON = 4;
	private static final int HEART = 5;
	private static final int UNKNOW = 6;
	/**
	 * Maps a colour-range column index to its kind constant, in the same order.
	 */
	private final int KIND[] = {EARTH,WATER,FIRE,SUN,MOON,HEART};

	private Activity mActivity;
	private IOnCallBackListener mListener;
	/**
	 * Selects which row of the Colors range tables getColor compares against.
	 */
	private int mKind = 0;

	public ScreenShotAnalyzer(Activity activity, int kind, IOnCallBackListener listener) {
		mActivity = activity;
		mListener = listener;
		mKind = kind;
		// The analysis runs on this new thread, so the listener is called off the caller's thread.
		new Thread(mRunnable).start();
	}

	private Runnable mRunnable = new Runnable() {

		@Override
		public void run() {
			String dirStr;
			String[] list;
			int length;
			File file;
			//Get file list from the file path
			dirStr = DIR1;
			file = new File(DIR1);
			if (!file.exists()) {
				// DIR2 is used only when DIR1 does not exist.
				dirStr = DIR2;
				file = new File(DIR2);
				if (!file.exists()) {
					mListener.onCallBack(null);
					return;
				}
			}
			list = file.list();
			length = list == null ? 0 : list.length;
			if (length < 1) {
				mListener.onCallBack(null);
				return;
			}
			// After sorting, the last name in lexical order is taken as the latest screenshot.
			Arrays.sort(list);
			//get latest screen shot file index
			int index = length - 1;
			String filename = list[index];
			//Check the file is screen shot
			while (!filename.contains("Screenshot")) {
				index--;
				if (index < 0) {
					mListener.onCallBack(null);
					return;
				}
				filename = list[index];
			}
			file = new File(dirStr+filename);
			if (file == null) {
				mListener.onCallBack(null);
				return;
			}
			//Read the bitmap from the file
			Bitmap bitmap = ImageUtil.readImageFromSD(dirStr+filename);
			//Analysis the bitmap
			int[][] table = analysis(bitmap);
			//Create string data for game
			String data = getTableString(table);
			// Delete the previous screenshot
			int previous = index - 1;
			while (previous >= 0 && !list[previous].contains("Screenshot")) previous--;
			if (previous >= 0) {
				// Deletion needs an older screenshot and a listing size different from the one
				// recorded after the last deletion.
				if (mLastFileCount != length) {
					file = new File(dirStr+list[previous]);
					if (file != null) {
						file.delete();
						mLastFileCount = length - 1;
					}else {
						mLastFileCount = length;
					}
				}

			}
			mListener.onCallBack(data);
			// Clearing the listener after the callback means this instance reports only once.
			onDestroy();
		}
	};


	/**
	 * Scans upward along column width/2+20 and returns the first y that is bright, with some
	 * channel over 40, while the pixel below it is dark, with every channel under 40. The scan
	 * starts with a dark "previous" pixel, so a bright bottom row is returned at once. Row 0 is
	 * never checked, and -1 means no edge was found.
	 */
	private int getBottom(Bitmap bitmap, int middle) {
		int pixel;
		int red,green,blue;
		int preRed = 0, preGreen = 0, preBlue = 0;
		int max = 40;
		int x,y;

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		x = (width / 2) + 20;
		for(y=height-1;y > 0; y--) {
			pixel = bitmap.getPixel(x,y);
			red = getRed(pixel);
			green = getGreen(pixel);
			blue = getBlue(pixel);
			if (red > max || green > max || blue > max) {
				if (preRed < max && preGreen < max && preBlue < max) {
					return y;
				}
			}
			preRed = red;
			preGreen = green;
			preBlue = blue;
		}
		return -1;
	}

	/**
	 * Uses the same dark-to-bright test as getBottom, left to right along the row at two-thirds
	 * height; a height of 1920 scans row 1280.
	 */
	private int getLeft(Bitmap bitmap) {
		int pixel;
		int red,green,blue;
		int preRed = 0, preGreen = 0, preBlue = 0;
		int max = 40;
		int x,y;

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		y = (height * 2) / 3;
		for(x=0;x < width; x++) {
			pixel = bitmap.getPixel(x,y);
			red = getRed(pixel);
			green = getGreen(pixel);
			blue = getBlue(pixel);
			if (red > max || green > max || blue > max) {
				if (preRed < max && preGreen < max && preBlue < max) {
					return x;
				}
			}
			preRed = red;
			preGreen = green;
			preBlue = blue;
		}
		return -1;
	}

	/**
	 * Mirrors getLeft from the right edge; column 0 is never checked.
	 */
	private int getRight(Bitmap bitmap) {
		int pixel;
		int red,green,blue;
		int preRed = 0, preGreen = 0, preBlue = 0;
		int max = 40;
		int x,y;

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		y = (height * 2) / 3;
		for(x=width-1;x > 0; x--) {
			pixel = bitmap.getPixel(x,y);
			red = getRed(pixel);
			green = getGreen(pixel);
			blue = getBlue(pixel);
			if (red > max || green > max || blue > max) {
				if (preRed < max && preGreen < max && preBlue < max) {
					return x;
				}
			}
			preRed = red;
			preGreen = green;
			preBlue = blue;
		}
		return -1;
	}

	/**
	 * The board is five cell heights tall, so bottom 1800 with size 180 gives top 900.
	 */
	private int getTop(int size, int bottom) {
		return bottom - (size * 5);
	}

	private int getRed(int pixel) {
		// Shifting left by 8 drops alpha, and the unsigned shift by 24 leaves the red byte, from 0
		// to 255.
		return pixel << 8 >>> 24;
	}

	private int getGreen(int pixel) {
		return pixel << 16 >>> 24;
	}

	private int getBlue(int pixel) {
		return pixel << 24 >>> 24;
	}

	/**
	 * Counts the non-skipped pixels that fall in each colour range. The first kind with more than
	 * 50 matches wins, in index order. Otherwise the average colour is tested, and an area with no
	 * counted pixels returns 0, which is EARTH.
	 */
	private int getColor(Bitmap bitmap, int x1, int y1, int x2, int y2, int x, int y) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int r = 0, g = 0, b = 0;
		int count = 0;
		int pixel,red,green,blue;
		int[] kindCount = {0,0,0,0,0,0};

		for(int i = x1;i < x2 && i < width; i++) {
			for(int j = y1;j < y2 && j < height; j++) {
				pixel = bitmap.getPixel(i,j);
				red = getRed(pixel);
				green = getGreen(pixel);
				blue = getBlue(pixel);
				//skip dark and near-white pixels
				if ((red < 180 && green < 180 && blue < 180) || (red > 240 && green > 240 && blue > 240)) {
					continue;
				}
				for(int index=0;index<Colors.COLORR1[0].length;index++) {
					if (Colors.COLORR1[mKind][index] <= red && Colors.COLORR2[mKind][index] >= red &&
							Colors.COLORG1[mKind][index] <= green && Colors.COLORG2[mKind][index] >= green &&
							Colors.COLORB1[mKind][index] <= blue && Colors.COLORB2[mKind][index] >= blue) {
						kindCount[index]++;
					}
				}
				count++;
				r += red;
				g += green;
				b += blue;
			}
		}
		for(int index=0;index<kindCount.length;index++) {
			if (kindCount[index] > 50) {
				return KIND[index];
			}
		}
		if (count == 0) {return 0;}
		//calculate average color
		r = r / count;
		g = g / count;
		b = b / count;
		// The first matching branch wins. An average of (220,90,220) passes the HEART test before
		// reaching MOON, so MOON is returned only when green is 80 or less.
		if (r < 100 && g > 200 && b < 100) {
			return EARTH;
		} else if (r < 100 && g > 140 && b > 200 ) {
			return WATER;
		} else if (r < 110 && g > 170 && b > 230 ) {
			return WATER;
		} else if (r > 200 && g > 80 && b > 160 ) {
			return HEART;
		} else if (r > 245 && g > 130 && b > 145 ) {
			return HEART;
		} else if (r > 200 && g < 100 && b < 100 ) {
			return FIRE;
		} else if (r > 200 && g > 170 && b < 100 ) {
			return SUN;
		} else if (r > 200 && g < 100 && b > 200 ) {
			return MOON;
		}
		return UNKNOW;
	}

	/**
	 * Returns a 6x5 table indexed [column][row], or null when no bitmap was read or no board fits in
	 * it. The board is found from its left and right edges on the row at two-thirds height. Each
	 * cell is a square one sixth of that width.
	 */
	public int[][] analysis(Bitmap bitmap) {
		int[][] table;
		if (bitmap == null) {
			return null;
		}
		int left,right,top,bottom;
		int x1,y1,x2,y2;
		int xcount, ycount;

		xcount = 6;
		ycount = 5;
		left = getLeft(bitmap);
		right = getRight(bitmap);
		// Six cells span the board width; left 0 and right 1080 give size 180.
		int size = (right - left) / xcount;
		bottom = getBottom(bitmap,size/2+left);
		top = getTop(size,bottom);
		// A bottom of -1, or a board taller than the space above bottom, makes top negative.
		if (left < 0 || right < 0 || top < 0) {
			return null;
		}
		//get screen shot area
		table = new int[xcount][ycount];
		for(int y=0;y < ycount; y++) {
			for(int x=0;x < xcount; x++) {
				//margins
				x1 = (x*size) + left + (size/4);
				y1 = (y*size) + top + (size/4);
				x2 = ((x+1)*size) + left -  (size/4);
				y2 = ((y+1)*size) + top -  (size/4);
				table[x][y] = getColor(bitmap,x1,y1,x2,y2,x,y);
			}
		}
		return table;
	}

	public void onDestroy() {
		mActivity = null;
		mListener = null;
	}

	/**
	 * Writes columns in the outer loop and rows in the inner one. Each value is followed by a
	 * comma and each column by a semicolon, as in "0,1,2,3,4,;5,...;". A null table gives null.
	 */
	private String getTableString(int[][] table) {
		if (table == null) {return null;}
		String string = "";
		int xcount = 6;
		int ycount = 5;
		for(int x = 0; x < xcount; x++) {
			for(int y = 0; y < ycount; y++) {
				string += table[x][y]+",";
			}
			string += ";";
		}
		return string;
	}

}
