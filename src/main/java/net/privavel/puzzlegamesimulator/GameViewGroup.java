/*
 * Runs a floating 6 by 5 board editor drawn over other apps through WindowManager: a board window
 * with a colour column and tool buttons, plus, when PathView's canvas initialises, a non-touchable
 * path window, a draggable button column and an ad strip, each its own TYPE_PHONE window. Tapping
 * a colour sets mColor and tapping a cell sets that cell's kind. Every kind is mirrored in mTable,
 * which getData turns into a ';' and ',' separated string that is saved through Util and sent to
 * another app's activity by the go button. smaller and bigger switch the board window between a
 * small draggable icon and the full board, toggling the frame, close button, path and ads
 * together. The windows are added by the first reFloatViewSize call from initial and removed
 * together by removeView; if the path canvas fails, an ad goes inside the board instead of the
 * path windows.
 */
package net.privavel.puzzlegamesimulator;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.util.HashMap;

import net.privavel.AdMob;
import net.privavel.Util;
import net.privavel.imagemanager.ImageUtil;
import net.privavel.windowmanager.wminterface.IAdView;
import net.privavel.windowmanager.wminterface.IOnCallBackListener;

public class GameViewGroup extends FrameLayout {
    private static final String TAG = "===GameViewGroup===";
    private static final boolean DEBUG = false;
    /**
     * Sizes from here on are for an 800 px wide window; initial multiplies them by width/800 and,
     * for the image, colour and tool sizes, also by SCALE_SIZE/100.
     */
    private static final int IMAGE_SIZE = 100;
    private static final int COLOR_SIZE = 80;
    private static final int GATE = 5;
    private static final int COLOR_GATE = 8;
    private static final int BAR_SIZE = 0;
    private static final int TOOL_SIZE = 120;
    private static final int SCALE_SIZE = 80;
    /**
     * Percent opacity; setAlpha turns it into 0..255 by multiplying by 2.55.
     */
    private static final int GEM_ALPHA = 70;
    private static final int DEFAULT_WIDTH = 800;
    private static final int DEFAULT_HEIGHT = 1200;
    private static final int BACKGROUND_COLOR = 0xaa000000;
    private static final int DEFAULT_GEM_SIZE = 130;
    /**
     * Reference ad size; the ad height is scaled by window width/320 in initial.
     */
    private static final int ADVIEW_W = 320;
    private static final int ADVIEW_H = 54;
    /**
     * Rows are gem sets chosen by mGemKindId (0..5) and columns are cell kinds (0..6);
     * MyViewEx.setKind loads mImages[mGemKindId][kind], so both indices must stay in those ranges.
     * Column 6 names the same file in every row.
     */
    private final String[][] mImages = {
        //0
        {"z1.png", "z2.png", "z3.png", "z4.png", "z5.png", "z6.png", "z7.png"},
        //1
        {"a1.png", "a2.png", "a3.png", "a4.png", "a5.png", "a6.png", "z7.png"},
        //2
        {"b1.png", "b2.png", "b3.png", "b4.png", "b5.png", "b6.png", "z7.png"},
        //3
        {"c1.png", "c2.png", "c3.png", "c4.png", "c5.png", "c6.png", "z7.png"},
        //4
        {"d1.png", "d2.png", "d3.png", "d4.png", "d5.png", "d6.png", "z7.png"},
        //5
        {"e1.png", "e2.png", "e3.png", "e4.png", "e5.png", "e6.png", "z7.png"},
    };
    
    /**
     * Window params for, in order, the board window (mWmParams), the path window (2), the path
     * button column (3) and the ad strip (4); 2 and 3 stay null when the path canvas fails.
     */
    private WindowManager mWm;
    private WindowManager.LayoutParams mWmParams;
    private WindowManager.LayoutParams mWmParams2;
    private WindowManager.LayoutParams mWmParams3;
    private WindowManager.LayoutParams mWmParams4;

    private MainActivity mActivity;
    private AbsoluteLayout mBaseLayout;
    private ImageView mBigger;
    private ImageView mSmaller;
    private ImageView mClose;
    private ImageView mReset;
    private ImageView mPath;
    private ImageView mCapture;
    private ImageView mGo;
    private ImageView mBg;
    private ImageView mBg1;
    private ImageView mBg2;
    private ImageView mBg3;
    private ImageView mBg4;
    private ImageView mBg5;
    private ImageView mColor0;
    private ImageView mColor1;
    private ImageView mColor2;
    private ImageView mColor3;
    private ImageView mColor4;
    private ImageView mColor5;
    private ImageView mSelect0;
    private ImageView mSelect1;
    private ImageView mSelect2;
    private ImageView mSelect3;
    private ImageView mSelect4;
    private ImageView mSelect5;
    private PathView mPathView;
    private LinearLayout mPathViewButtons;
    private ImageView mPathViewMoveUp;
    private ImageView mPathViewMoveDown;
    
    private ImageView mPathViewHide;
    private ImageView mRedrawPath;
    
    /**
     * Full window size passed to initial; later layout of the path windows and the ad strip is
     * derived from these.
     */
    private int mWinWidth;
    private int mWinHeight;
    private double mRatio;
    /**
     * Offset of the finger inside a MyMoveView at ACTION_DOWN, subtracted from raw positions so a
     * dragged window keeps the same point under the finger; shared by both draggable views.
     */
    private float mTouchStartX;
    private float mTouchStartY;
    /**
     * Last raw touch position seen by a MyMoveView, compared with each new event to measure how
     * far the finger moved.
     */
    private int mX = 0;
    private int mY = 0;
    /**
     * Cached status-bar height; 0 means not yet read or the read failed.
     */
    private int mSbar = 0;
    private int mGemKindId = 0;
    /**
     * Set by addPathView: true when PathView's canvas fails, which disables the path windows and
     * makes bigger place an ad inside the board instead.
     */
    private boolean mEnableAdView1 = false;
    private IAdView mAdView1;
    private IAdView mAdView2;
    /**
     * Earliest time, in ms since the epoch, at which setPathVisibility may rebuild the strip ad; 0
     * lets the first call rebuild it.
     */
    private long mLastAdView2UpdateTime = 0;
    private LinearLayout mAdView2Layout;
    /**
     * Last path string passed to setPath, replayed by the redraw button.
     */
    private String mPathData;
    /**
     * Kind painted by the next cell tap, 0..5, matching mColor0..mColor5; starts at 1.
     */
    private int mColor = 1;
    private int mAdViewH =ADVIEW_H;
    private int mBarSize;
    private int mImageSize;
    private int mWidth;
    private int mHeight;
    private int mColorSize;
    private int mToolSize;
    private int mGate;
    private int mColorGate;
    private int mOffsetX;
    private int mOffsetY;
    private boolean mAdMobIsFadeingOut = false;
    /**
     * Cell views keyed by column index followed by row index, for example column 3, row 4 gives
     * "34"; the keys stay unique because both indices are single digits.
     */
    private HashMap<String, MyViewEx> mSquareTable;
    private static final int XSIZE = 6;
    private static final int YSIZE = 5;
    /**
     * Kinds indexed [column][row], kept equal to each cell's kind by MyViewEx.setKind and read by
     * getData.
     */
    private int[][] mTable = new int[XSIZE][YSIZE];
    private String mData;
    /**
     * Guards reFloatViewSize so the windows are added only on its first call and updated
     * afterwards.
     */
    private boolean mIsAddViewToWM = false;
    
    public GameViewGroup(MainActivity a, int width, int height) {
        super(a);
        mActivity = a;
        mWm = (WindowManager)mActivity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        mWmParams = new WindowManager.LayoutParams();
        // startService needs mActivity, so it runs after the assignment above.
        startService();
        initial(width, height);
        // Starts collapsed to the icon: showPathViewButtons(true) calls smaller and shows the path
        // and button column, and the next line hides the path again while the button column stays
        // visible.
        showPathViewButtons(true);
        setPathVisibility(false);
    }
    
    private void addPathView() {
        int width = mWinWidth;
        // The path window covers the top 6/10 of the screen, while PathView itself is given the
        // full window size.
        int height = mWinHeight*6/10;
        mPathView = new PathView(mActivity, mWinWidth, mWinHeight);
        if(mPathView != null) {
            boolean isInit = mPathView.initCanvas();
            // When the canvas cannot be made, no path, button column or ad strip window is added;
            // mEnableAdView1 switches the board to showing its own ad.
            if(!isInit) {
                mEnableAdView1 = true;
                mPathView = null;
                return;
            }
            mEnableAdView1 = false;
        }
        mWmParams2 = new WindowManager.LayoutParams();
        mWmParams2.type = WindowManager.LayoutParams.TYPE_PHONE;
        mWmParams2.format = PixelFormat.RGBA_8888;
        // FLAG_NOT_TOUCHABLE lets touches pass through the path window to whatever lies below it.
        mWmParams2.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        mWmParams2.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        mWmParams2.width = width;
        mWmParams2.height = height;
        // The stored value under ICON_POSITION_NUM is the y that updatePathViewPosition saves, cast
        // and unboxed here.
        int y = (Integer)Util.loadData(mActivity, Util.ICON_POSITION_NUM);
        mWmParams2.y = y;
        mWmParams2.gravity = Gravity.LEFT | Gravity.TOP;
        mWm.addView(mPathView, mWmParams2);
        // The button column is created only after the path window, so it exists exactly when
        // mPathView does.
        addPathViewMover();
    }
    private void addAdView2Layout() {
        // The strip is built only in path mode; mEnableAdView1 has already been set by
        // addPathView, because initial calls reFloatViewSize before this.
        if(!mEnableAdView1) {
            int width = mWinWidth;
            int height = mAdViewH + 10;
            mAdView2Layout = new LinearLayout(mActivity);
            mWmParams4 = new WindowManager.LayoutParams();
            mWmParams4.type = WindowManager.LayoutParams.TYPE_PHONE;
            mWmParams4.format = PixelFormat.RGBA_8888;
            mWmParams4.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            mWmParams4.width = width;
            mWmParams4.height = height;
            // The strip sits at 3/10 of the window height; for example, y is 576 on a 1920 px tall
            // window.
            mWmParams4.y = mWinHeight*3/10;
            mWmParams4.gravity = Gravity.LEFT | Gravity.TOP;
            mWm.addView(mAdView2Layout, mWmParams4);
            mAdView2Layout.setBackgroundColor(0x44000000);
            mAdView2Layout.setGravity(Gravity.BOTTOM);
            // It stays hidden until setPathVisibility(true) finds an ad view for it.
            mAdView2Layout.setVisibility(View.GONE);
            initAdView2();
        }
    }
    
    private void addPathViewMover() {
        // Each button is a square of 1/12 of the window width; for example, 90 px on a 1080 px
        // wide window.
        int moverSize = mWinWidth/12;
        
        mPathViewButtons = new LinearLayout(mActivity);
        mPathViewMoveUp = new ImageView(mActivity);
        Bitmap b = ImageUtil.readImageFromAsset(mActivity, "mup.png");
        b = ImageUtil.scaleBitmap(b, moverSize, moverSize);
        mPathViewMoveUp.setImageBitmap(b);
        mPathViewMoveUp.setAlpha(200);
        mPathViewMoveUp.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Each tap moves the path window 5 px; updatePathViewPosition applies the move
                // only while the new y is within the top 4/10 of the window and saves it.
                updatePathViewPosition(mWmParams2.x, mWmParams2.y-5);
            }
        });

        mRedrawPath = new ImageView(mActivity);
        b = ImageUtil.readImageFromAsset(mActivity, "redraw.png");
        b = ImageUtil.scaleBitmap(b, moverSize, moverSize);
        mRedrawPath.setImageBitmap(b);
        mRedrawPath.setOnClickListener(mOnClickListener);
        setAlpha(mRedrawPath);

        mPathViewMoveDown = new ImageView(mActivity);
        b = ImageUtil.readImageFromAsset(mActivity, "mdown.png");
        b = ImageUtil.scaleBitmap(b, moverSize, moverSize);
        mPathViewMoveDown.setImageBitmap(b);
        mPathViewMoveDown.setAlpha(200);
        mPathViewMoveDown.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                updatePathViewPosition(mWmParams2.x, mWmParams2.y+5);
            }
        });
        
        mCapture = new ImageView(mActivity);
        b = ImageUtil.readImageFromAsset(mActivity, "analysis.png");
        b = ImageUtil.scaleBitmap(b, moverSize, moverSize);
        mCapture.setImageBitmap(b);
        mCapture.setOnClickListener(mOnClickListener);
        setAlpha(mCapture);
        
        // A MyMoveView, so this button can both toggle the path with a tap and drag the whole
        // column.
        mPathViewHide = new MyMoveView(mActivity);
        b = ImageUtil.readImageFromAsset(mActivity, "smaller.png");
        b = ImageUtil.scaleBitmap(b, moverSize, moverSize);
        mPathViewHide.setImageBitmap(b);
        mPathViewHide.setAlpha(200);
        mPathViewHide.setOnClickListener(mOnClickListener);
        
        mWmParams3 = new WindowManager.LayoutParams();
        mWmParams3.type = WindowManager.LayoutParams.TYPE_PHONE;
        mWmParams3.format = PixelFormat.RGBA_8888;
        mWmParams3.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        mWmParams3.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        mWmParams3.width = moverSize;
        // Integer division happens first, so on a 1080 px wide window the column is 108*5 = 540 px
        // tall.
        mWmParams3.height = mWinWidth/10*5;
        // With a 1080 px wide window and 90 px buttons the column's left edge is at 1080 - 180 =
        // 900.
        mWmParams3.x = mWinWidth - moverSize*2;
        // Centres the column on the top 4/10 of the window, then moves it up by 1.5 buttons; for a
        // 1920 px tall window: 768/2 - 90 - 45 = 249.
        mWmParams3.y = (mWinHeight*4/10)/2 - moverSize - moverSize/2;
        mWmParams3.gravity = Gravity.LEFT | Gravity.TOP;

        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(moverSize, moverSize);

        mPathViewButtons.setOrientation(LinearLayout.VERTICAL);
        // Bottom padding sits inside each fixed moverSize square, so it shrinks the image rather
        // than spacing the buttons out.
        mPathViewHide.setPadding(0, 0, 0, 10);
        mPathViewMoveUp.setPadding(0, 0, 0, 10);
        mPathViewMoveDown.setPadding(0, 0, 0, 10);
        mRedrawPath.setPadding(0, 0, 0, 10);
        mCapture.setPadding(0, 0, 0, 10);
        mPathViewButtons.addView(mPathViewHide, p);
        mPathViewButtons.addView(mCapture, p);
        mPathViewButtons.addView(mPathViewMoveUp, p);
        mPathViewButtons.addView(mPathViewMoveDown, p);
        mPathViewButtons.addView(mRedrawPath, p);
        mWm.addView(mPathViewButtons, mWmParams3);
    }
    
    /**
     * Sets the board window to w by h; the first call adds the path windows and then the board
     * window, and every later call only updates the board window's layout. It does nothing once
     * removeView has set mWm and mWmParams to null.
     */
    public void reFloatViewSize(int w, int h) {
        if(mWm != null && mWmParams != null) {
            mWmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            mWmParams.format = PixelFormat.RGBA_8888;
            mWmParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            mWmParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            mWmParams.width = w;
            mWmParams.height = h;
            mWmParams.gravity = Gravity.LEFT | Gravity.TOP;
            if(!mIsAddViewToWM) {
                // The flag is set before addPathView so the add branch cannot run twice.
                mIsAddViewToWM = true;
                addPathView();
                mWm.addView(this, mWmParams);
            } else {
                mWm.updateViewLayout(this, mWmParams);
            }
        }
    }
    
    /**
     * Adds a new ImageView to g at absolute position x, y with size w by h and returns it.
     */
    private ImageView getView(ViewGroup g, int w, int h, int x, int y) {
        ImageView iv = new ImageView(mActivity);
        AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(w, h, x, y);
        g.addView(iv, params);
        return iv;
    }
    
    /**
     * Paints the tapped cell with the selected colour, then saves the whole board under
     * GEM_PAD_NUM.
     */
    private void updateView(View v) {
    	MyViewEx m = (MyViewEx)v;
        m.setKind(mColor);
        if(mActivity != null) {
            // getData reads mTable, which setKind has just updated, so the saved string already
            // includes this cell.
            Util.saveData(mActivity, Util.GEM_PAD_NUM, this.getData());
        }
    }
    
    /**
     * Lays every cell out again from the current mImageSize, mOffsetX and mOffsetY; it expects all
     * 30 keys to be in mSquareTable, because a missing key would give a null view.
     */
    private void updateGemPosition() {
        if(mSquareTable != null) {
            for(int i=0;i<XSIZE;i++) {
                for(int j=0;j<YSIZE;j++) {
                    String key = i+""+j;
                    MyViewEx v = mSquareTable.get(key);
                    v.setPosition(mBaseLayout, i, j);
                }
            }
        }
    }
    
    /**
     * Builds the 30 cells column by column and registers each in mSquareTable and mTable.
     */
    private void createGem(ViewGroup g) {
        for(int i=0;i<XSIZE;i++) {
            for(int j=0;j<YSIZE;j++) {
                final MyViewEx v = new MyViewEx(mActivity, i, j);
                setAlpha(v);
                // The cell must be a child before setPosition, because ViewGroup.updateViewLayout
                // rejects a view it does not hold.
                g.addView(v);
                v.setPosition(g, i, j);
                v.setOnClickListener(new OnClickListener() {
                    
                    @Override
                    public void onClick(View arg0) {
                        updateView(v);
                    }
                });
                String key = i+""+j;
                mSquareTable.put(key, v);
                // createGem runs from the constructor while mGemKindId is still 0, so each cell
                // was just given kind 0 and this value matches it.
                mTable[i][j] = 0;
            }
        }
    }
    
    /**
     * One board cell; its own mX and mY are its column and row indices, not the touch position
     * kept in the outer fields of the same names.
     */
    private class MyViewEx extends ImageView {
        private int mX;
        private int mY;
        private int mKind = 0;
        public MyViewEx(Context context, int x, int y) {
            super(context);
            mX = x;
            mY = y;
            setKind(mGemKindId);
        }
        
        public void setKind(int kind) {
            mKind = kind;
            // The bitmap is read from the assets on every call, so changing mGemKindId and calling
            // setKind again switches the cell to the new set.
            Bitmap b = ImageUtil.readImageFromAsset(mActivity, mImages[mGemKindId][kind]);
            setImageBitmap(b);
            mTable[mX][mY] = kind;
        }
        
        public int getKind() {
            return mKind;
        }
        
        /**
         * For a 1080 px window (mImageSize 108, mOffsetX 216, mGate 6), cell (2, 1) is placed at x
         * 432, y 108 and is 102 px square; the missing mGate pixels leave a gap between cells.
         */
        public void setPosition(ViewGroup g, int i, int j) {
            int mx = mImageSize*i + mOffsetX;
            int my = mImageSize*j + mOffsetY;
            AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(mImageSize-mGate, mImageSize-mGate, mx, my);
            g.updateViewLayout(this, params);
        }
    }
    
    private void setAlpha(ImageView v) {
        // 70*2.55 is 178.5, which the cast makes 178 of 255.
        v.setAlpha((int)(GEM_ALPHA*2.55));
    }

    /**
     * Adds b to mBaseLayout at x, y with size w by h, then shows asset nFile scaled to nWidth by
     * nHeight.
     */
    private void createView(ImageView b, String nFile, int nWidth, int nHeight, int w, int h, int x, int y) {
        AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(w, h, x, y);
        mBaseLayout.addView(b, params);
        Bitmap b0 = ImageUtil.readImageFromAsset(mActivity, nFile);
        b0 = ImageUtil.scaleBitmap(b0, nWidth, nHeight);
        b.setImageBitmap(b0);
    }

    /**
     * Computes every size from the window width, creates the windows, then builds the frame, left
     * tool buttons, right colour column and the cells. For width 1080: mRatio 1.35, mImageSize
     * 108, mColorSize 86, mGate 6, mColorGate 10, mAdViewH 182 and mHeight 108*5+6 = 546.
     */
    public void initial(int width, int height) {
        mBaseLayout = new AbsoluteLayout(mActivity);
        mSquareTable  = new HashMap<String, GameViewGroup.MyViewEx>();

        mRatio = width/(double)DEFAULT_WIDTH;
        mImageSize = (int)(IMAGE_SIZE*mRatio*SCALE_SIZE/100);
        mColorSize = (int)(COLOR_SIZE*mRatio*SCALE_SIZE/100);
        mGate = (int)(GATE*mRatio);
        mColorGate = (int)(COLOR_GATE*mRatio);
        mBarSize = (int)(BAR_SIZE*mRatio);
        mToolSize = (int)(TOOL_SIZE*mRatio*SCALE_SIZE/100);
        double ratio = width/(double)ADVIEW_W;
        mAdViewH = (int)(ADVIEW_H*ratio);
        
        mWinWidth = width;
        mWinHeight = height;
        mWidth = mWinWidth;
        mHeight = mImageSize*YSIZE+mGate+mBarSize;
        mWmParams.x = (mWinWidth - mWidth)/2;
        mWmParams.y = 0;
        // This first call adds the windows and decides mEnableAdView1, which the branch below
        // reads.
        reFloatViewSize(mWidth, mHeight);
        
        // mPath is created further down, so when there is no button column this call has nothing
        // to hide yet.
        setPathPositionButtonVisibility(true);
        if(!mEnableAdView1) {
            addAdView2Layout();
            setPathPositionButtonVisibility(true);
        } else {
            setPathPositionButtonVisibility(false);
        }
        
        // Centres the grid horizontally; for width 1080: (1080 - 648)/2 = 216.
        mOffsetX = (mWidth - mImageSize*XSIZE)/2;
        mOffsetY = mBarSize;

        // Added before mBaseLayout, so the tinted background is drawn beneath the cells and
        // buttons.
        mBg = new ImageView(mActivity);
        mBg.setBackgroundColor(BACKGROUND_COLOR);
        addView(mBg);
        
        mBg1 = new ImageView(mActivity);
        // Five bars mGate*2/3 px thick (4 px when mGate is 6) frame the board: top, bottom of the
        // grid, left and right running down over the ad area, and one below the ad area.
        createView(mBg1, "", mWidth, mGate*2/3, mWidth, mGate*2/3, 0, 0);
        mBg1.setBackgroundColor(0xffaaaaaa);
        mBg1.setOnClickListener(mOnClickListener);
        setAlpha(mBg1);
        mBg2 = new ImageView(mActivity);
        createView(mBg2, "", mWidth, mGate*2/3, mWidth, mGate*2/3, 0, mHeight - mGate*2/3);
        mBg2.setBackgroundColor(0xffaaaaaa);
        mBg2.setOnClickListener(mOnClickListener);
        setAlpha(mBg2);
        mBg3 = new ImageView(mActivity);
        createView(mBg3, "", mGate*2/3, mHeight+mAdViewH, mGate*2/3, mHeight+mAdViewH, 0, 0);
        mBg3.setBackgroundColor(0xffaaaaaa);
        mBg3.setOnClickListener(mOnClickListener);
        setAlpha(mBg3);
        mBg4 = new ImageView(mActivity);
        createView(mBg4, "", mGate*2/3, mHeight+mAdViewH, mGate*2/3, mHeight+mAdViewH, mWidth - mGate*2/3, 0);
        mBg4.setBackgroundColor(0xffaaaaaa);
        mBg4.setOnClickListener(mOnClickListener);
        setAlpha(mBg4);
        mBg5 = new ImageView(mActivity);
        createView(mBg5, "", mWidth, mGate*2/3, mWidth, mGate*2/3, 0, mHeight - mGate*2/3+mAdViewH);
        mBg5.setBackgroundColor(0xffaaaaaa);
        mBg5.setOnClickListener(mOnClickListener);
        setAlpha(mBg5);
        
        mBigger = new MyMoveView(mActivity);
        // The icon is capped at the unscaled COLOR_SIZE; for mImageSize 108, 129 becomes 80, while
        // smaller gives the collapsed window a 129 px square.
        int bigSize = mImageSize*12/10;
        if(bigSize>COLOR_SIZE) {
            bigSize=COLOR_SIZE;
        }
        createView(mBigger, "icon.png", bigSize, bigSize, bigSize, bigSize, 0, 0);
        mBigger.setOnClickListener(mOnClickListener);
        mBigger.setVisibility(View.GONE);
        mBigger.setAlpha(229);
        mClose = new ImageView(mActivity);
        // Left column slot k sits at y = mColorGate + mColorSize*k + mGate; slots 0, 1, 2, 4 and 5
        // are used here and slot 3 stays empty.
        createView(mClose, "close.png",
                mColorSize-mGate,
                mColorSize-mGate,
                mColorSize-mGate,
                mColorSize-mGate,
                mGate,
                mColorGate + mColorSize*0+mGate);
        mClose.setOnClickListener(mOnClickListener);
        setAlpha(mClose);
        mSmaller = new MyMoveView(mActivity);
        createView(mSmaller, "smaller.png",
                mColorSize-mGate,
                mColorSize-mGate,
                mColorSize-mGate,
                mColorSize-mGate,
                mGate,
                mColorGate + mColorSize*1+mGate);
        mSmaller.setOnClickListener(mOnClickListener);
        setAlpha(mSmaller);
        mReset = new ImageView(mActivity);
        createView(mReset, "reset.png",
                mColorSize-mGate,
                mColorSize-mGate,
                mColorSize-mGate,
                mColorSize-mGate,
                mGate,
                mColorGate + mColorSize*2+mGate);
        mReset.setOnClickListener(mOnClickListener);
        setAlpha(mReset);
        mPath = new ImageView(mActivity);
        createView(mPath, "settings.png",
                mColorSize-mGate,
                mColorSize-mGate,
                mColorSize-mGate,
                mColorSize-mGate,
                mGate,
                mColorGate + mColorSize*4+mGate);
        mPath.setOnClickListener(mOnClickListener);
        setAlpha(mPath);
        mGo = new ImageView(mActivity);
        createView(mGo, "go.png",
                mColorSize-mGate,
                mColorSize-mGate,
                mColorSize-mGate,
                mColorSize-mGate,
                mGate,
                mColorGate + mColorSize*5+mGate);
        mGo.setOnClickListener(mOnClickListener);
        setAlpha(mGo);
        
        mSelect0 = new ImageView(mActivity);
        // Each highlight is a full mColorSize square placed mGate*7/10 px left of and above its
        // colour square, which is mGate px smaller, so it shows as a border. With mColorSize 86
        // and mGate 6 it extends 4 px left and up and 2 px right and down.
        createView(mSelect0, "",
                mColorSize,
                mColorSize,
                mColorSize,
                mColorSize,
                mWidth-mColorSize-mGate*7/10,
                mColorGate + mGate - mGate*7/10);
        mSelect0.setBackgroundColor(Color.WHITE);
        setAlpha(mSelect0);
        mSelect1 = new ImageView(mActivity);
        createView(mSelect1, "",
                mColorSize,
                mColorSize,
                mColorSize,
                mColorSize,
                mWidth-mColorSize-mGate*7/10,
                mColorGate + mGate - mGate*7/10+mColorSize);
        mSelect1.setBackgroundColor(Color.WHITE);
        setAlpha(mSelect1);
        mSelect2 = new ImageView(mActivity);
        createView(mSelect2, "",
                mColorSize,
                mColorSize,
                mColorSize,
                mColorSize,
                mWidth-mColorSize-mGate*7/10,
                mColorGate + mGate - mGate*7/10+mColorSize*2);
        mSelect2.setBackgroundColor(Color.WHITE);
        setAlpha(mSelect2);
        mSelect3 = new ImageView(mActivity);
        createView(mSelect3, "",
                mColorSize,
                mColorSize,
                mColorSize,
                mColorSize,
                mWidth-mColorSize-mGate*7/10,
                mColorGate + mGate - mGate*7/10+mColorSize*3);
        mSelect3.setBackgroundColor(Color.WHITE);
        setAlpha(mSelect3);
        mSelect4 = new ImageView(mActivity);
        createView(mSelect4, "",
                mColorSize,
                mColorSize,
                mColorSize,
                mColorSize,
                mWidth-mColorSize-mGate*7/10,
                mColorGate + mGate - mGate*7/10+mColorSize*4);
        mSelect4.setBackgroundColor(Color.WHITE);
        setAlpha(mSelect4);
        mSelect5 = new ImageView(mActivity);
        createView(mSelect5, "",
                mColorSize,
                mColorSize,
                mColorSize,
                mColorSize,
                mWidth-mColorSize-mGate*7/10,
                mColorGate + mGate - mGate*7/10+mColorSize*5);
        mSelect5.setBackgroundColor(Color.WHITE);
        setAlpha(mSelect5);
        // Must run after all six highlights exist, since updateSelect sets each one's visibility.
        updateSelect();
        
        mColor0 = new ImageView(mActivity);
        createView(mColor0, "",
                mColorSize-mGate,
                mColorSize-mGate,
                mColorSize-mGate,
                mColorSize-mGate,
                mWidth-mColorSize,
                mColorGate + mGate);
        mColor0.setBackgroundColor(0xff2ae73b);
        mColor0.setOnClickListener(mOnClickListener);
        setAlpha(mColor0);
        mColor1 = new ImageView(mActivity);
        createView(mColor1, "",
                mColorSize-mGate,
                mColorSize-mGate,
                mColorSize-mGate,
                mColorSize-mGate,
                mWidth-mColorSize,
                mColorGate + mColorSize+mGate);
        mColor1.setBackgroundColor(0xff45ccfc);
        mColor1.setOnClickListener(mOnClickListener);
        setAlpha(mColor1);
        mColor2 = new ImageView(mActivity);
        createView(mColor2, "",
                mColorSize-mGate,
                mColorSize-mGate,
                mColorSize-mGate,
                mColorSize-mGate,
                mWidth-mColorSize,
                mColorGate + mColorSize*2 +mGate);
        mColor2.setBackgroundColor(0xffff2e18);
        mColor2.setOnClickListener(mOnClickListener);
        setAlpha(mColor2);
        mColor3 = new ImageView(mActivity);
        createView(mColor3, "",
                mColorSize-mGate,
                mColorSize-mGate,
                mColorSize-mGate,
                mColorSize-mGate,
                mWidth-mColorSize,
                mColorGate + mColorSize*3+mGate);
        mColor3.setBackgroundColor(0xfff2c009);
        mColor3.setOnClickListener(mOnClickListener);
        setAlpha(mColor3);
        mColor4 = new ImageView(mActivity);
        createView(mColor4, "",
                mColorSize-mGate,
                mColorSize-mGate,
                mColorSize-mGate,
                mColorSize-mGate,
                mWidth-mColorSize,
                mColorGate + mColorSize*4+mGate);
        mColor4.setBackgroundColor(0xffdf37fc);
        mColor4.setOnClickListener(mOnClickListener);
        setAlpha(mColor4);
        mColor5 = new ImageView(mActivity);
        createView(mColor5, "",
                mColorSize-mGate,
                mColorSize-mGate,
                mColorSize-mGate,
                mColorSize-mGate,
                mWidth-mColorSize,
                mColorGate + mColorSize*5+mGate);
        mColor5.setBackgroundColor(0xfffbb5e7);
        mColor5.setOnClickListener(mOnClickListener);
        setAlpha(mColor5);
        
        
        createGem(mBaseLayout);

        // Added last, so the cells and buttons are drawn above the background view.
        addView(mBaseLayout);
    }
    
    /**
     * If the package named in p is not installed, Util.startMarket is called for it; otherwise
     * that package's MainActivity is started with the board string as the "data" extra, and the
     * overlay is removed.
     */
    private void startActivity(String data) {
        if(mActivity != null) {
            String p = "net.privavel.ezpuzzlegame";
            boolean isAvilible = Util.isPackageAvilible(mActivity, p);
            if(!isAvilible) {
                Util.startMarket(mActivity, p);
            } else {
                Intent i = new Intent();
                i.setClassName(p, p+".MainActivity");
                i.putExtra("data", data);
                mActivity.startActivity(i);
                removeView();
            }
        }
    }
    
    /**
     * Writes mTable column by column, five kinds per column joined by ',' and each column ended by
     * ';'; a board all of kind 1 gives "1,1,1,1,1;" six times, 60 characters.
     */
    private String getData() {
        String s = "";
        for(int i=0;i<XSIZE;i++) {
            for(int j=0;j<YSIZE;j++) {
                if(j == YSIZE-1) {
                    s += mTable[i][j]+";";
                } else {
                    s += mTable[i][j]+",";
                }
            }
        }
        return s;
    }
    
    /**
     * Parses the getData format back into the cells, which also updates mTable; null is ignored.
     * Fewer than six ';' groups or fewer than five values in a group throws
     * ArrayIndexOutOfBoundsException, and a non-number throws NumberFormatException. String.split
     * drops the trailing empty group after the last ';'. Unlike updateView, it does not save the
     * board.
     */
    public void setData(String data) {
        if(data != null) {
            mData = data;
            String[] datas = data.split(";");
            for(int i=0;i<XSIZE;i++) {
                String[] d = datas[i].split(",");
                for(int j=0;j<YSIZE;j++) {
                    String key = i+""+j;
                    MyViewEx v = mSquareTable.get(key);
                    v.setKind(Integer.parseInt(d[j]));
                }
            }
        }
    }
    
    /**
     * Reads the platform's internal status_bar_height dimension through reflection and caches it
     * in mSbar. On any exception it returns mSbar, which is 0 if no read has succeeded, so the
     * lookup is tried again on the next call.
     */
    public int getStatusBarHeight() {
        if(mSbar != 0) {
            return mSbar;
        }
        Class<?> c = null;
        Object obj = null;
        Field field = null;
        int x = 0, heights= 0;
        try {
            c = Class.forName("com.android.internal.R$dimen");
            obj = c.newInstance();
            field = c.getField("status_bar_height");
            x = Integer.parseInt(field.get(obj).toString());
            heights = this.getResources().getDimensionPixelSize(x);
            mSbar = heights;
        } catch (Exception e1) {
            e1.printStackTrace();
            return mSbar;
        }
        return heights;
    }
    /**
     * Places the board window's top-left corner at the finger minus the touch offset; for a finger
     * at (500, 300) that went down 20, 30 px inside the icon, the window moves to (480, 270).
     */
    public void updateViewPosition(float x, float y) {
        if(mWmParams != null) {
            mWmParams.x=(int) (x-mTouchStartX);
            mWmParams.y=(int) (y-mTouchStartY);
            mWm.updateViewLayout(this, mWmParams);  
        }
    }
    
    /**
     * Same arithmetic as updateViewPosition, applied to the path button column.
     */
    public void updatePathViewButtonsPosition(float x, float y) {
        if(mWmParams3 != null) {
            mWmParams3.x=(int) (x-mTouchStartX);
            mWmParams3.y=(int) (y-mTouchStartY);
            mWm.updateViewLayout(mPathViewButtons, mWmParams3);  
        }
    }
    
    public void updatePathViewPosition(float x, float y) {
        // Moves only to a y of at most 4/10 of the window height; for example, 512 on a 1280 px
        // window. The new y is saved under ICON_POSITION_NUM, which addPathView reads back when it
        // next runs.
        if(mWmParams3 != null && y <= mWinHeight*4/10) {
            mWmParams2.x=(int) (x);
            mWmParams2.y=(int) (y);
            mWm.updateViewLayout(mPathView, mWmParams2);  
            if(mActivity != null) {
                Util.saveData(mActivity, Util.ICON_POSITION_NUM, mWmParams2.y);
            }
        }
    }

    /**
     * Draggable button: a tap runs its listener, a drag moves its window, with the button column
     * moved when this is mPathViewHide and the board window otherwise.
     */
    private class MyMoveView extends ImageView {
        private boolean mIsMoveMode = false;
        private OnClickListener mListener;
        
        public MyMoveView(Context context) {
            super(context);
        }
        
        @Override
        public void setOnClickListener(OnClickListener l) {
           mListener = l;
        }
        
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            int pixel = 2;
            int padding = 10;
            int x = (int) event.getRawX();
            // Raw coordinates are screen-relative; the status-bar height is taken off y before it
            // is used as a window y.
            int y = (int) event.getRawY() -getStatusBarHeight();
            switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:  
                mIsMoveMode = false;
                mTouchStartX = event.getX();
                mTouchStartY = event.getY();  
                break;
            case MotionEvent.ACTION_MOVE:  
                // Events where x or y is unchanged are skipped; moves under 2 px on both axes are
                // ignored, moves under 10 px on both axes mark a drag without moving, and larger
                // ones move the window.
                if(x != mX && y != mY) {   
                    if((Math.abs(x-mX) < pixel) && (Math.abs(y-mY) < pixel)) {
                        break;
                    }
                    if((Math.abs(x-mX) < padding) && (Math.abs(y-mY) < padding)) {
                        mIsMoveMode = true;
                        break;
                    }
                    if(this == mPathViewHide) {
                        updatePathViewButtonsPosition(x,y);
                    } else {
                        updateViewPosition(x,y);
                    }
                }
                break;  
            case MotionEvent.ACTION_UP:
                // A touch that set mIsMoveMode is treated as a drag, so the click is not
                // delivered.
                if(mListener != null && !mIsMoveMode) {
                    mListener.onClick(this);
                }
                // The window is placed at the release point even after a tap.
                if(this == mPathViewHide) {
                    updatePathViewButtonsPosition(x,y);
                } else {
                    updateViewPosition(x,y);
                }
                mTouchStartX = mTouchStartY = 0;  
                break;  
            }
            // Stored for every event, so the first ACTION_MOVE is compared with the ACTION_DOWN
            // position.
            mX = x;
            mY = y;
            return true;
        }
    }
    
    /**
     * Stops the service and both ads, then removes the path, button column, strip and board
     * windows. mWm is set to null, so the window block runs only once, and MainActivity.doDestroy
     * is called after the windows are gone.
     */
    public void removeView() {
        stopService();
        if(mAdView1 != null) {
            mAdView1.stopADS();
            mAdView1.cleanADS();
            mAdView1 = null;
        }
        if(mAdView2 != null) {
            mAdView2.stopADS();
            mAdView2.cleanADS();
            mAdView2 = null;
        }
        if(mWm != null) {
            // The button column exists only together with the path view, so both are removed in
            // this one branch.
            if(mPathView != null) {
                mWm.removeView(mPathView);
                mPathView.onDestroy();
                mPathView = null;
                mWm.removeView(mPathViewButtons);
                mPathViewButtons.removeAllViews();
                mPathViewButtons = null;
                mPathViewHide = null;
                mPathViewMoveUp = null;
                mPathViewMoveDown = null;
            }
            if(mAdView2Layout != null) {
                mWm.removeView(mAdView2Layout);
                mAdView2Layout = null;
            }
            mWm.removeView(this);
            mWm = null;
            mWmParams = null;
            mActivity = null;
            MainActivity.doDestroy();
        }
        mSquareTable.clear();
        mSquareTable = null;
    }
    private void startService() {
        // Starts ForegroundService only when getInstance reports no running instance.
        ForegroundService service = ForegroundService.getInstance();
        if(service == null && mActivity != null) {
            Intent intent = new Intent(mActivity, ForegroundService.class);
            mActivity.startService(intent);
        }
    }
    private void stopService() {
        ForegroundService service = ForegroundService.getInstance();
        if(service != null) {
            service.stopService();
        }
    }
    
    /**
     * Reapplying each cell's own kind reloads its bitmap from the new mImages row. kindId must be
     * 0..5. It is saved under GEM_KIND_NUM.
     */
    public void setGemKindId(int kindId) {
        mGemKindId = kindId;
        for(int i=0;i<XSIZE;i++) {
            for(int j=0;j<YSIZE;j++) {
                String key = i+""+j;
                MyViewEx v = mSquareTable.get(key);
                // setKind also writes the same kind back into mTable, so the board data does not
                // change; only the images do.
                v.setKind(v.getKind());
            }
        }
        if(mActivity != null) {
            Util.saveData(mActivity, Util.GEM_KIND_NUM, mGemKindId);
        }
    }
    
    /**
     * One listener for every button and colour square, dispatched by comparing v with each field.
     */
    private OnClickListener mOnClickListener = new OnClickListener() {
        
        @Override
        public void onClick(View v) {
        	int c = mColor;
            if(v == mSmaller) {
                smaller();
            } else if(v == mReset) {
                // Fills all 30 cells with the current colour; with mColor 3 the string is
                // "3,3,3,3,3;" repeated six times.
                String data = 
                        c+","+c+","+c+","+c+","+c+";"+
                        c+","+c+","+c+","+c+","+c+";"+
                        c+","+c+","+c+","+c+","+c+";"+
                        c+","+c+","+c+","+c+","+c+";"+
                        c+","+c+","+c+","+c+","+c+";"+
                        c+","+c+","+c+","+c+","+c+";";
                setData(data);
            } else if(v == mBigger) {
                bigger();
            } else if(v == mClose) {
                removeView();
            } else if(v == mGo) {
                startActivity(getData());
            } else if(v == mColor0) {
                mColor = 0;
                updateSelect();
            } else if(v == mColor1) {
                mColor = 1;
                updateSelect();
            } else if(v == mColor2) {
                mColor = 2;
                updateSelect();
            } else if(v == mColor3) {
                mColor = 3;
                updateSelect();
            } else if(v == mColor4) {
                mColor = 4;
                updateSelect();
            } else if(v == mColor5) {
                mColor = 5;
                updateSelect();
            } else if(v == mPathViewHide) {
                // mPathView is not null here, because the hide button is created only after the
                // path window was added.
                if(mPathView.getVisibility() == View.VISIBLE) {
                    setPathVisibility(false);
                } else {
                    setPathVisibility(true);
                }
            } else if(v == mCapture) {
                // Hides the path window before ScreenShotAnalyzer runs with the current gem set.
                setPathVisibility(false);
                new ScreenShotAnalyzer(mActivity, mGemKindId, new IOnCallBackListener() {
                    
                    @Override
                    public void onCallBack(Object ob) {
                        if(ob != null) {
                            // Posted with runOnUiThread so setData and bigger change views on the
                            // UI thread; a result expands the board filled from the analysis.
                            mActivity.runOnUiThread(new Runnable() {
                                
                                @Override
                                public void run() {
                                    String s = (String) ob;
                                    if(s != null) {
                                        setData(s);
                                        bigger();
                                    } else {
                                        Toast.makeText(mActivity, "Analysis screenshot fail!", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        } else {
                            mActivity.runOnUiThread(new Runnable() {
                                
                                @Override
                                public void run() {
                                    Toast.makeText(mActivity, "Analysis screenshot fail!", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                });
            } else if(v == mRedrawPath) {
                // Replays the last path given to setPath; it is null if none has been set yet.
                setPath(mPathData);
            } else if(v == mPath) {
                if(mPathView != null) {
                    showPathViewButtons(true);
                }
            }
        }
    };
    
    /**
     * Hides all six highlights and shows only the one for mColor; a value outside 0..5 leaves none
     * shown. It also hides the path window.
     */
    private void updateSelect() {
        mSelect0.setVisibility(View.GONE);
        mSelect1.setVisibility(View.GONE);
        mSelect2.setVisibility(View.GONE);
        mSelect3.setVisibility(View.GONE);
        mSelect4.setVisibility(View.GONE);
        mSelect5.setVisibility(View.GONE);
        switch (mColor) {
        case 0:
            mSelect0.setVisibility(View.VISIBLE);
            break;
        case 1:
            mSelect1.setVisibility(View.VISIBLE);
            break;
        case 2:
            mSelect2.setVisibility(View.VISIBLE);
            break;
        case 3:
            mSelect3.setVisibility(View.VISIBLE);
            break;
        case 4:
            mSelect4.setVisibility(View.VISIBLE);
            break;
        case 5:
            mSelect5.setVisibility(View.VISIBLE);
            break;

        default:
            break;
        }
        setPathVisibility(false);
    }
    
    /**
     * Does nothing when there is no path view and ad mode is off. In ad mode it only expands the
     * board; otherwise it stores the path for redraw, draws it and collapses the board with the
     * path and button column showing.
     */
    public void setPath(String data) {
        if(mPathView != null || mEnableAdView1) {
            if(!mEnableAdView1) {
               setPathPositionButtonVisibility(true);
               mPathData = data;
               setPathPositionButtonVisibility(true);
               mPathView.setPath(data);
               showPathViewButtons(true);
           } else {
               bigger();
           }
        }
    }
    /**
     * true collapses the board to the icon and shows the path and the button column; false expands
     * the board and hides both.
     */
    private void showPathViewButtons(boolean b) {
        if(b) {
            smaller();
            setPathVisibility(true);
            setPathPositionButtonVisibility(true);
        } else {
            bigger();
            setPathVisibility(false);
            setPathPositionButtonVisibility(false);
        }
    }
    
    /**
     * The window shrinks to an mImageSize*12/10 square (129 px for mImageSize 108) holding only
     * the icon, while mWidth stays the full width for bigger. The frame, close button and ads are
     * hidden, and the fade flag is reset for the next expansion.
     */
    private void smaller() {
        mHeight = mImageSize*YSIZE+mGate+mBarSize;
        reFloatViewSize(mImageSize*12/10, mImageSize*12/10);
        mOffsetY = mBarSize;
        updateGemPosition();
        mBigger.setVisibility(View.VISIBLE);
        mSmaller.setVisibility(View.GONE);
        mBg.setVisibility(View.GONE);
        mBg1.setVisibility(View.GONE);
        mBg2.setVisibility(View.GONE);
        mBg3.setVisibility(View.GONE);
        mBg4.setVisibility(View.GONE);
        mBg5.setVisibility(View.GONE);
        mClose.setVisibility(View.GONE);
        mAdMobIsFadeingOut = false;
        setPathVisibility(false);
        setPathPositionButtonVisibility(false);
        setPathPositionButtonVisibility(false);
        if(mAdView1 != null) {
            mAdView1.setVisibility(View.GONE);
        }
        if(mAdView2Layout != null) {
            mAdView2Layout.setVisibility(View.GONE);
        }
    }
    
    private void bigger() {
        // In ad mode the in-board ad is rebuilt on each expansion.
        if(mEnableAdView1) {
            initAdView1();
        }
        // The height starts without the ad area; the ad's callback adds mAdViewH later, for
        // example 546 + 182 = 728.
        mHeight = mImageSize*YSIZE+mGate+mBarSize;
        reFloatViewSize(mWidth, mHeight);
        mOffsetY = mBarSize;
        updateGemPosition();
        mBigger.setVisibility(View.GONE);
        mSmaller.setVisibility(View.VISIBLE);
        mBg.setVisibility(View.VISIBLE);
        mBg1.setVisibility(View.VISIBLE);
        mBg2.setVisibility(View.VISIBLE);
        mBg3.setVisibility(View.VISIBLE);
        mBg4.setVisibility(View.VISIBLE);
        mBg5.setVisibility(View.VISIBLE);
        mClose.setVisibility(View.VISIBLE);
        mAdMobIsFadeingOut = false;
        setPathVisibility(false);
        setPathPositionButtonVisibility(false);
        if(mAdView1 != null) {
            mAdView1.setVisibility(View.VISIBLE);
        }
        if(mAdView2Layout != null) {
            mAdView2Layout.setVisibility(View.GONE);
        }
    }
    
    /**
     * Builds a small-layout AdMob view inside the given layout.
     */
    private IAdView createAdView(ViewGroup layout) {
        return new AdMob(mActivity, layout, AdMob.SMALL_LAYOUT);
    }
    /**
     * Stops and cleans any previous ad before replacing it, then places the new one at the bottom
     * centre of the board.
     */
    private void initAdView1() {
        if(mAdView1 != null) {
            mAdView1.stopADS();
            mAdView1.cleanADS();
        }
        mAdView1 = createAdView(GameViewGroup.this);
        if(mAdView1 != null) {
            mAdView1.startADS();
            mAdView1.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            mAdView1.setOnCallBack(new IOnCallBackListener() {

                @Override
                public void onCallBack(Object num) {
                    if(mBigger == null || mAdView1 == null) {
                        return;
                    }
                    // Acts only while the board is expanded, which is when the icon is GONE.
                    if(mBigger.getVisibility() == View.GONE) {
                        mOffsetY = mBarSize;
                        updateGemPosition();
                        // On windows under 600 px tall the ad is faded out once;
                        // mAdMobIsFadeingOut blocks repeats until smaller or bigger resets it.
                        if(mWinHeight<600) {
                            if(mAdView1.getVisibility() == View.VISIBLE && !mAdMobIsFadeingOut) {
                                mAdMobIsFadeingOut = true;
                                mAdView1.fadeOutADS();
                            }
                        }
                        mHeight = mImageSize*YSIZE+mGate+mBarSize + mAdViewH;
                        reFloatViewSize(mWidth, mHeight);
                    }
                }
            });
        }
    }
    /**
     * Does nothing without the strip layout, which exists only in path mode.
     */
    private void initAdView2() {
        if(mAdView2Layout != null) {
            if(mAdView2 != null) {
                mAdView2.stopADS();
                mAdView2.cleanADS();
            }
            mAdView2 = createAdView(mAdView2Layout);
            if(mAdView2 != null) {
                mAdView2.startADS();
                mAdView2.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                mAdView2.setOnCallBack(new IOnCallBackListener() {
    
                    @Override
                    public void onCallBack(Object num) {
                    }
                });
            }
        }
    }

    private void setPathVisibility(boolean isVisible) {
        // Without a path view there is nothing to show, and the strip stays as it is.
        if(mPathView != null) {
            if(isVisible) {
                if(!mEnableAdView1) {
                   // The strip's ad is made anew at most once per 30 s.
                   if(System.currentTimeMillis() >= mLastAdView2UpdateTime) {
                       mLastAdView2UpdateTime = System.currentTimeMillis()+30*1000;
                       initAdView2();
                   }
                }
                mPathView.setVisibility(View.VISIBLE);
                // The strip is shown only when an ad view exists for it; hiding the path always
                // hides the strip too.
                if(mAdView2Layout != null && mAdView2 != null) {
                    mAdView2Layout.setVisibility(View.VISIBLE);
                }
            } else {
                mPathView.setVisibility(View.GONE);
                if(mAdView2Layout != null) {
                    mAdView2Layout.setVisibility(View.GONE);
                }
            }
        }
    }
    /**
     * Without a button column, which happens when the path canvas failed, the settings button is
     * hidden instead, since it would have nothing to reveal.
     */
    private void setPathPositionButtonVisibility(boolean isVisible) {
        if(mPathViewButtons == null) {
            if(mPath != null) {
                mPath.setVisibility(View.GONE);
            }
            return;
        }
        if(isVisible) {
            mPathViewButtons.setVisibility(View.VISIBLE);
        } else {
            mPathViewButtons.setVisibility(View.GONE);
        }
    }
}
