/*
 * Draws a puzzle move path onto an off-screen bitmap that is shown, stretched, as the background
 * of an ImageView filling 60% of the window height. initCanvas must succeed before anything is
 * drawn: setPath and setPath2 return silently while the bitmap is missing, including after
 * onDestroy has released it. Paths are semicolon-separated "a,b" integer points placed on a grid
 * of square cells c pixels wide. setPath draws each move as its own palette-colored curve, nudging
 * overlapping strokes apart with per-cell counts. setPath2 draws a jittered polyline whose drift
 * is held within bounds. Both methods reuse the two shared Paint objects and reconfigure them on
 * each call.
 */
package net.privavel.puzzlegamesimulator;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PorterDuff.Mode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.Arrays;

import net.privavel.Debuger;

public class PathView extends FrameLayout {
    
	private static final String TAG = "===PathView===";
	private static final boolean DEBUG = false;
	
	private Activity mActivity;
	private int mWinWidth;
	private int mWinHeight;
	private ImageView mImageView;
	private int mImageHeight;
	
	private Paint mPathPaint = new Paint();
	private Paint mPathPaint2 = new Paint();
	/**
	 * Created lazily by initCanvas; null means nothing can be drawn, which both path methods check
	 * first.
	 */
	private Bitmap mPathBmp;
	private Canvas mPathCanvas;
	private final static int PATH_BG_COLOR = 0x44000000;
	private static final int ROW = 0;
	private static final int COL = 1;
	/**
	 * Indexed [first coordinate][second coordinate], so setPath points need a first value 0..5 and
	 * a second 0..4. Each cell counts the moves in the current setPath call whose first
	 * coordinates differ (ROW) or match (COL).
	 */
	private int[][] mRowTable = new int[6][5];
	private int[][] mColTable = new int[6][5];
	
	/**
	 * Has 48 entries, cycled by setPath with one entry per drawn segment.
	 */
	private static final int[] COLORS1 = {
		0xFF11FF11, 0xFF33FF33, 0xFF55FF55, 0xFF77FF77, 0xFF99FF99, 0xFFAAFFAA, 0xFFCCFFFF, 0xFFAAFFFF, 0xFF99FFFF, 0xFF77FFFF, 0xFF55FFFF, 0xFF33FFFF, 0xFF11CCFF, 0xFF1199FF, 0xFF1166FF, 0xFF1133FF, 0xFF1111FF, 0xFF4444FF, 0xFF7777FF, 0xFFAAAAFF, 0xFFCCCCFF, 0xFFCC99FF, 0xFFCC66FF, 0xFFCC33FF, 
		0xFFFF11CC, 0xFFFF11AA, 0xFFFF1199, 0xFFFF1177, 0xFFFF1155, 0xFFFF1133, 0xFFFF1111, 0xFFFF3333, 0xFFFF5555, 0xFFFF7777, 0xFFFF9999, 0xFFFFAAAA, 0xFFFFFFCC, 0xFFFFFFAA, 0xFFFFFF99, 0xFFFFFF77, 0xFFFFFF55, 0xFFFFFF33, 0xFFCCFF11, 0xFFAAFF11, 0xFF99FF11, 0xFF77FF11, 0xFF55FF11, 0xFF33FF11,
	};
	
	public PathView(Activity activity, int winwidth, int winheight) {
		super(activity);
		mActivity = activity;
		mWinWidth = winwidth;
		mWinHeight = winheight;
		
		mImageView = new ImageView(mActivity);
		// Example: a 1280-pixel-high window gives a 768-pixel drawing area, which is also the
		// height passed to createBitmap.
		mImageHeight = mWinHeight * 6 / 10;
		
		mPathPaint.setColor(PATH_BG_COLOR);
		
		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, mImageHeight);
        this.addView(mImageView, lp);
	}

	/**
	 * Allocates two thirds of each dimension, about 4/9 of the pixels, and returns null after a
	 * toast on OutOfMemoryError. Example: 720 by 768 gives 480 by 512, which is why the path
	 * methods divide the window size by 1.5.
	 */
	public Bitmap createBitmap(int w, int h, Config c) {
		Bitmap bitmap = null;
		
		Debuger.getAvailMemory(mActivity);
		int w1 = w * 2 / 3;
		int h1 = h * 2 / 3;
		try {
			bitmap = Bitmap.createBitmap(w1, h1, c);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			// The estimate assumes 2 bytes per pixel, matching ARGB_4444; 480 by 512 reports 480
			// k.
			Toast.makeText(mActivity, 
					"OOM!! Free Mem : " + Debuger.getAvailMemory(mActivity) 
					+ " k, Need : " + w1 * h1 * 2 / 1024 + " k", Toast.LENGTH_SHORT).show();
		}
		
		return bitmap;
	}
	
	/**
	 * Only the first successful call allocates. On failure mPathBmp stays null and false is
	 * returned, so a later call can retry.
	 */
	public boolean initCanvas() {
        if (mPathBmp == null) {
            mPathBmp = createBitmap(mWinWidth, mImageHeight, Config.ARGB_4444);
            if (mPathBmp == null) { return false; }
            mPathCanvas = new Canvas(mPathBmp);
            // drawPaint covers the whole bitmap whatever the paint style.
            mPathCanvas.drawPaint(mPathPaint);
            // A background drawable is stretched to the view bounds, scaling the smaller bitmap up
            // to fill the ImageView.
            Drawable background = new BitmapDrawable(mPathBmp);
            mImageView.setBackgroundDrawable(background);
		}

        return true;
    }

    /**
     * Releases the bitmap once; with mPathBmp null, both path methods return immediately
     * afterwards.
     */
    public void onDestroy() {
        if (mPathBmp != null && !mPathBmp.isRecycled()) {
        	mPathBmp.recycle();
        	mPathBmp = null;
        	mPathCanvas = null;
        	mPathPaint.reset();
        	mPathPaint = null;
        	mPathPaint2.reset();
        	mPathPaint2 = null;
		}
    }
    
    public void cleanCanvas(Canvas canvas) {
		// CLEAR mode zeroes every pixel, alpha included, instead of blending.
		canvas.drawColor(Color.TRANSPARENT, Mode.CLEAR);
	}
    
    /**
     * Reads the first two comma-separated fields as integers and ignores any further fields;
     * non-numeric text throws NumberFormatException.
     */
    private int[] getPathPoint(String s) {
    	int[] ii = new int[2];
    	String[] ss = s.split(",");
    	ii[0] = Integer.parseInt(ss[0]);
    	ii[1] = Integer.parseInt(ss[1]);
    	return ii;
    }
    
    // Returns COL when both points share the same first coordinate, ROW otherwise
    private int updateTable(int[] a, int[] b) {
    	int action = -1;
    	
    	// Example: (2,3) and (2,4) give COL, raising mColTable[2][3] and mColTable[2][4] by one. A
    	// diagonal move counts as ROW.
    	if (a[0] == b[0])
    		action = COL;
    	else
    		action = ROW;
    	
    	switch (action) {
    	case ROW:
    		mRowTable[a[0]][a[1]]++;
    		mRowTable[b[0]][b[1]]++;
    		break;
    	case COL:
    		mColTable[a[0]][a[1]]++;
    		mColTable[b[0]][b[1]]++;
    		break;
    	}
    	
    	return action;
    }

    /**
     * The 5-pixel black outline is drawn first and the 3-pixel palette stroke on top, giving each
     * segment a border.
     */
    private void drawPath(int i, Path path) {
        mPathPaint.setColor(COLORS1[i]);
        mPathPaint2.setColor(0xFF000000);
        mPathCanvas.drawPath(path, mPathPaint2);
        mPathCanvas.drawPath(path, mPathPaint);
    }
    
    public void setPath(String s) {
    	if (s == null || mPathBmp == null || mPathCanvas == null)
    		return;
    	
    	// Counts are cleared so offsets reflect only overlaps within this path.
    	for (int i = 0; i < mRowTable.length; i++) {
    		Arrays.fill(mRowTable[i], 0);
		}
    	for (int i = 0; i < mColTable.length; i++) {
    		Arrays.fill(mColTable[i], 0);
		}
    	
    	setVisibility(View.VISIBLE);
    	double ds = 1.5;
    	// Example: a 720 by 1280 window gives w 480, h 512 and c 80, so five rows of cells take
    	// 400 of the 512 pixels.
    	int w = (int)(mWinWidth / ds);
    	int h = (int)(mWinHeight * 6d / 10d / ds);
    	int c = w / 6;
    	int color = 0xCC000000;
    	int i, j = 0;
    	String[] posss = s.split(";");
    	Path pp = new Path();
    	// Centres the six columns in the width lost to integer division, then shifts left by c/5;
    	// with c 80 this is -16.
    	int offsetx = (w - c * 6) / 2 - c / 5;
    	// h - c * 5 aligns the rows to the bottom of the bitmap; subtracting c/3 raises the
    	// curves, so with h 512 it is 86.
    	int offsety = h - c * 5 - c / 3;
    	int ox = 0;
    	int oy = 0;
    	int x, y;
    	
    	int ddp1 = 0;
    	int ddp2 = 0;
    	int action = -1;
    	i = 0;
    	// Clears the bitmap, then repaints the background over all of it before the strokes go on.
    	cleanCanvas(mPathCanvas);   	
    	mPathPaint.setColor(PATH_BG_COLOR);
    	mPathPaint.setAntiAlias(true);
    	mPathPaint.setStyle(Style.STROKE);
    	mPathPaint.setStrokeWidth(3);
    	mPathCanvas.drawPaint(mPathPaint);
        mPathPaint.setColor(color);
        mPathPaint2.setAntiAlias(true);
        mPathPaint2.setStyle(Style.STROKE);
        mPathPaint2.setStrokeWidth(5);
        mPathPaint2.setColor(0xCCAAAAAA);
    	// A single point draws nothing.
    	if (posss.length >= 2) {
			for (i = 0; i < posss.length; i++) {
				String[] poss = posss[i].split(",");
				if (poss.length >= 2) {
	    			int[] ii = getPathPoint(posss[i]);
	    			// Cell centre; the markers add h - c * 5 to move it onto the bottom-aligned
	    			// grid. Example: (2,3) with c 80 is x 200 and y 280, and its marker is drawn
	    			// at y 392.
	    			x = ii[0] * c + c / 2;
	    			y = ii[1] * c + c / 2;
	    			if (i == 0) {
	    				mPathPaint.setColor(0x8800FF00);
		    			mPathPaint.setStyle(Style.FILL);
		    			mPathCanvas.drawCircle(x, y + h - c * 5, c / 4, mPathPaint);
		    			mPathPaint.setColor(color);
		    			mPathCanvas.drawCircle(x, y + h - c * 5, c / 5, mPathPaint);
		    			mPathPaint.setStyle(Style.STROKE);
	    				pp.reset();
	    				ox = x;
					    oy = y;
					    pp.moveTo(ox, oy + h - c * 5);
	    			}
	    			else if (i < posss.length - 1) {
	    				int[] ii1 = getPathPoint(posss[i + 1]);
	    				// The next point is passed first; the result only depends on whether both
	    				// share a first coordinate.
	    				action = updateTable(ii1, ii);
		    			switch (action) {
						case ROW:
				 			// Each earlier use of a cell in the same direction moves the curve by
				 			// 3 pixels. Example: a count of 2 gives 6 before the random part.
				 			ddp1 = 3 * mRowTable[ii[0]][ii[1]];
				 			ddp2 = 3 * mRowTable[ii1[0]][ii1[1]];
		    				break;
						case COL:
				 			ddp1 = 3 * mColTable[ii[0]][ii[1]];
				 			ddp2 = 3 * mColTable[ii1[0]][ii1[1]];
		    				break;
						default:
				 			ddp1 = 3 * mRowTable[ii[0]][ii[1]];
				 			ddp2 = 3 * mRowTable[ii1[0]][ii1[1]];
							break;
						}
				 				 		
			 			// Compound assignment truncates to int, so this adds 0, 1 or 2.
			 			ddp1 += Math.random() * 3;
			 			ddp2 += Math.random() * 3;
	    				pp.quadTo(ox + offsetx + ddp1, oy + offsety + ddp1, x + offsetx + ddp2, y + offsety + ddp2);
	    				j ++;
	    				if (j > COLORS1.length - 1)
	    					j = 0;
				 		// j is raised before drawing, so the first segment uses entry 1.
				 		drawPath(j, pp);
						pp.reset();
					    // The next curve starts where this one ended, keeping the stroke
					    // continuous across segment colors.
					    pp.moveTo(x + offsetx + ddp2, y + offsety + ddp2);
					    ox = x;
					    oy = y;
					    
		    			// Drift grows across the direction of travel: y after a ROW move, x after
		    			// a COL move. Later parallel strokes therefore land beside earlier ones.
		    			switch (action) {
						case ROW:
				    		offsety += 1 + Math.random() * 2;
				    		break;
						case COL:
				    		offsetx += 1 + Math.random() * 2;
				    		break;
						}
	    			}
	    			else {
			 			// The final curve ends exactly on the end marker's centre. It reuses ddp1
			 			// from the last middle step, or 0 for a two-point path.
			 			pp.quadTo(ox + offsetx + ddp1, oy + offsety + ddp1, x, y + h - c * 5);
			 			j ++;
				    				if (j > COLORS1.length - 1)
				    					j = 0;
						     		drawPath(j, pp);
				    				mPathPaint.setColor(0x88FF0000);
						    		mPathPaint.setStyle(Style.FILL);
				    				mPathCanvas.drawCircle(x, y + h - c * 5, c / 4, mPathPaint);
				    				mPathPaint.setColor(color);
						    		mPathCanvas.drawCircle(x, y + h - c * 5, c / 5, mPathPaint);
						    		mPathPaint.setStyle(Style.STROKE);
	    			}      		
				}
			}
    	}
    }
    
    public void setPath2(String s) {
    	if (s == null || mPathBmp == null || mPathCanvas == null)
    		return;
    	
    	setVisibility(View.VISIBLE);
    	double ds = 1.5;
    	int w = (int)(mWinWidth / ds);
    	int h = (int)(mWinHeight * 6d / 10d / ds);
    	int c = w / 6;
    	int color = 0xCC000000;
    	int i;
    	String[] posss = s.split(";");
    	Path pp = new Path();
    	// Unlike setPath, there is no extra shift: drift comes only from gainx and gainy.
    	int offsetx = 0;
    	int offsety = h - c * 5;
    	// accumulated random drift, kept within bounds
    	int gainx = 0;
    	int gainy = 0;
    	
    	cleanCanvas(mPathCanvas);   	
    	mPathPaint.setColor(PATH_BG_COLOR);
    	mPathPaint.setAntiAlias(true);
    	mPathPaint.setStyle(Style.STROKE);
    	mPathPaint.setStrokeWidth(3);
    	mPathCanvas.drawPaint(mPathPaint);
        mPathPaint.setColor(color);
        mPathPaint2.setAntiAlias(true);
        mPathPaint2.setStyle(Style.STROKE);
        mPathPaint2.setStrokeWidth(5);
        mPathPaint2.setColor(0xCCAAAAAA);
        for (i = 0; i < posss.length; i++) {
			String[] poss = posss[i].split(",");
			if (poss.length < 2)
				continue;
			int[] ii = getPathPoint(posss[i]);
			if (i == 0) {
				mPathPaint.setColor(0x8800FF00);
    			mPathPaint.setStyle(Style.FILL);
    			mPathCanvas.drawCircle(ii[0] * c + c / 2, ii[1] * c + c / 2 + (h - c * 5), c / 4, mPathPaint);
    			mPathPaint.setColor(color);
    			mPathCanvas.drawCircle(ii[0] * c + c / 2, ii[1] * c + c / 2 + (h - c * 5), c / 5, mPathPaint);
    			mPathPaint.setStyle(Style.STROKE);
			}
			else if (i == posss.length - 1) {
				mPathPaint.setColor(0x88FF0000);
	    		mPathPaint.setStyle(Style.FILL);
				mPathCanvas.drawCircle(ii[0] * c + c / 2, ii[1] * c + c / 2 + (h - c * 5), c / 4, mPathPaint);
				mPathPaint.setColor(color);
	    		mPathCanvas.drawCircle(ii[0] * c + c / 2, ii[1] * c + c / 2 + (h - c * 5), c / 5, mPathPaint);
	    		mPathPaint.setStyle(Style.STROKE);
			}
			// Restores the stroke color after a marker changed it.
			mPathPaint.setColor(color);
			if (i + 1 < posss.length) {
    			int[] ii1 = getPathPoint(posss[i + 1]);
	 			// Step sizes range from 5 to 11 pixels.
	 			int ddx = 5 + (int) (Math.random() * 7);
	 			int ddy = 5 + (int) (Math.random() * 7);
		 		int g, gg;
	 			// The sign flips toward the centre once the drift passes a bound, otherwise it is
	 			// random. Example: with a 720 window the bounds are 30 and -40, so gainx stays
	 			// within about -51 to 41.
	 			if (gainx > mWinWidth / 12 / 2)
	 				g = -1;
	 			else if (gainx < - c / 2)
	 				g = 1;
	 			else {
			 		if (Math.random() * 100 > 50)
			 			g = 1;	
			 		else 
			 			g = -1;
	 			}
	 			gainx += ddx * g;
	 			if (gainy > c / 2)
	 				gg = -1;
	 			else if (gainy < - c / 2)
	 				gg = 1;
	 			else {
			 		if (Math.random() * 100 > 50)
			 			gg = 1;	
			 		else 
			 			gg = -1;
	 			}
	 			gainy += ddy * gg;
	    		// Even points start a fresh path. Its control point equals its start, so the
	    		// segment is straight; it ends at the next point with the offsets that point will
	    		// use.
	    		if (i % 2 == 0) {
	    			pp.reset();
	    			pp.moveTo(ii[0] * c + offsetx + c / 2, ii[1] * c + offsety + c / 2);
			 		pp.quadTo(ii[0] * c + offsetx + c / 2, 
		        			ii[1] * c + offsety + c / 2, 
		        			ii1[0] * c + offsetx + c / 2 + ddx * g, 
		        			ii1[1] * c + offsety + c / 2 + ddy * gg);
	    		}
	    		else if (i < posss.length - 2) {
			 		// Odd points add a second segment and draw the pair.
			 		pp.quadTo(ii[0] * c + offsetx + c / 2, 
		        			ii[1] * c + offsety + c / 2, 
		        			ii1[0] * c + offsetx + c / 2 + ddx * g, 
		        			ii1[1] * c + offsety + c / 2 + ddy * gg);
			 		mPathCanvas.drawPath(pp, mPathPaint2);
		    		mPathCanvas.drawPath(pp, mPathPaint);
	    		}
		 		else {
			 		// The last segment drops the drift and ends on the exact cell centre.
			 		pp.quadTo(ii[0] * c + offsetx + c / 2, 
		        			ii[1] * c + offsety + c / 2, 
		        			ii1[0] * c + c / 2, 
		        			ii1[1] * c + c / 2 + (h - c * 5));
			 		
					mPathCanvas.drawPath(pp, mPathPaint2);
		    		mPathCanvas.drawPath(pp, mPathPaint);
	    		}
		    	
		    	if (i == posss.length - 2) {
		    		mPathCanvas.drawLine(
	    					ii[0] * c + offsetx + c / 2, ii[1] * c + offsety +  c / 2, 
	    					ii1[0] * c + c / 2, ii1[1] * c + c / 2 + (h - c * 5), mPathPaint2);
		    		mPathCanvas.drawLine(
	    					ii[0] * c + offsetx + c / 2, ii[1] * c + offsety +  c / 2, 
	    					ii1[0] * c + c / 2, ii1[1] * c + c / 2 + (h - c * 5), mPathPaint);
		    	}
		    	
		    	if ((i > 2) && (i == posss.length - 1)) {
		    		int[] ii0 = getPathPoint(posss[i - 1]);

		    		mPathCanvas.drawCircle(ii[0] * c + c / 2, ii[1] * c + c / 2 + (h - c * 5), c / 5, mPathPaint);
		    		mPathCanvas.drawLine(
	    					ii0[0] * c + offsetx + c / 2, ii0[1] * c + offsety + c / 2, 
	    					ii[0] * c + c / 2, ii[1] * c + c / 2 + (h - c * 5), mPathPaint2);
		    		mPathCanvas.drawLine(
	    					ii0[0] * c + offsetx + c / 2, ii0[1] * c + offsety + c / 2, 
	    					ii[0] * c + c / 2, ii[1] * c + c / 2 + (h - c * 5), mPathPaint);
		    	}
	 			// offsetx always equals gainx after this step, and offsety equals h - c * 5 plus
	 			// gainy.
	 			offsetx += ddx * g;
	    		offsety += ddy * gg;
			}
	        // From the third point on, the stroke color used for the next point is stepped down or
	        // up by a random amount.
	        if (i >= 2) {
		        if (color > -1118482)
		        	color -= 0x00010101 + Math.random() * 1118481;
		        else
		        	color += 0x00010101 + Math.random() * 1118481;
		        // sign-extend the low 24 bits into the alpha byte
		        color = color << 8;
		        color = color >> 8;
	        }
		}
    }
}
