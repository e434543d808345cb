/*
 * Shows a full-screen page with a progress dialog, then builds a centered panel with a file list
 * rooted at external storage and filtered to ".xxx", above an Ok/Cancel row. onCreate posts an
 * empty message so updateView runs on a later pass of the main message loop, sets the content and
 * dismisses the dialog.
 */
package net.privavel.puzzlegamesimulator;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import net.privavel.MyActivity;
import net.privavel.Util;

public class FileBrowserActivity extends MyActivity {
	private static final String TAG = "===FileBrowserActivity===";
	private static final boolean DEBUG = BuildConfig.DEBUG;
	private ProgressDialog mProgressDialog;
	/**
	 * Any message rebuilds the whole view; the one sent from onCreate is the only one the code
	 * sends.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			updateView();
		}
	};
	/**
	 * The null check keeps repeated calls to at most one dialog.
	 */
	public void showProgressDialog() {
		if (mProgressDialog == null) {
			mProgressDialog = ProgressDialog.show(this, "", "Loading...");
		}
	}
	public void cancelProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.cancel();
			mProgressDialog = null;
		}
	}
	/**
	 * Must run before any content view is set, because window features can't be requested after
	 * that.
	 */
	public void setFullWindow() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setFullWindow();
		showProgressDialog();
		mHandler.sendEmptyMessage(0);
	}

	/**
	 * Empty and not calling super, so the back key doesn't close this screen.
	 */
	@Override
	public void onBackPressed() {
	}

	/**
	 * Sizes come from the inherited window size: a 1000x1000 window gives an 800x720 panel, a
	 * 790x630 list, a 790x80 button row and 395x80 buttons.
	 */
	private void updateView() {
		int w = mWinWidth * 4 / 5;
		int h = mWinHeight * 4 / 5 - 80;
		ViewGroup.LayoutParams param1 = new LinearLayout.LayoutParams(w, h);
		ViewGroup.LayoutParams param2 = new LinearLayout.LayoutParams(w - 10, h - 90);
		ViewGroup.LayoutParams param3 = new LinearLayout.LayoutParams(w - 10, 80);
		ViewGroup.LayoutParams param4 = new LinearLayout.LayoutParams((w - 10) / 2, 80);
		LinearLayout baseView = new LinearLayout(this);
		LinearLayout view1 = new LinearLayout(this);
		LinearLayout view2 = new LinearLayout(this);
		baseView.setOrientation(LinearLayout.VERTICAL);
		view1.setOrientation(LinearLayout.VERTICAL);
		view2.setOrientation(LinearLayout.HORIZONTAL);
		Button bt1 = new Button(this);
		Button bt2 = new Button(this);
		bt1.setText("Ok");
		bt2.setText("Cancel");
		view2.addView(bt1, param4);
		view2.addView(bt2, param4);
		view2.setBackgroundColor(0xffff0000);
		view1.setBackgroundColor(0xffffffff);
		view1.setGravity(Gravity.CENTER);
		// With a null listener, tapping a file does nothing, while tapping a directory still
		// navigates.
		FileBrowserListView listview = new FileBrowserListView(this, new String[]{".xxx"}, null);
		listview.setPath(Util.mExternalStorage);
		listview.setBackgroundColor(0xff000000);
		view1.addView(listview, param2);
		view1.addView(view2, param3);
		baseView.setGravity(Gravity.CENTER);
		baseView.addView(view1, param1);
		setContentView(baseView);
		cancelProgressDialog();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Drops the dialog when the page leaves the foreground so it isn't left on a paused
		// window.
		cancelProgressDialog();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
