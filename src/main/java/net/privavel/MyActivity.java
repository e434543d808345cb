package net.privavel;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;

/**
 * Base activity: gives its subclasses the window size in pixels, set in onCreate.
 */
public class MyActivity extends Activity {
	protected int mWinWidth;
	protected int mWinHeight;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mWinWidth = dm.widthPixels;
		mWinHeight = dm.heightPixels;
	}
}
