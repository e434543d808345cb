/*
 * Acts as a launcher that sets up a GameViewGroup and then finishes itself. If the companion
 * package is missing, it shows a dialog that either opens the market listing or just closes. The
 * game view and the first launching activity live in static fields, so later launches skip setup
 * until doDestroy clears them. The view's gem kind, board data and path come from intent extras or
 * from data saved through Util.
 */
package net.privavel.puzzlegamesimulator;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import net.privavel.MyActivity;
import net.privavel.Util;

public class MainActivity extends MyActivity {
	private static final String TAG = "===MainActivity===";
	private static final boolean DEBUG = BuildConfig.DEBUG;
	private static final String PACKAGE_NAME = "net.privavel.ezpuzzlegame";
	/**
	 * Set only by a launch that finds it null; doDestroy later finishes this stored activity and
	 * resets it.
	 */
	private static Activity mActivity;
	private static GameViewGroup mGameView;
	private AlertDialog mAlertDialog;
	public void setFullWindow() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setFullWindow();
		if (!Util.isPackageAvilible(this, PACKAGE_NAME)) {	            // 他のアプリがインストールされているかをチェック
			showGooglePlayDialog(PACKAGE_NAME);							// インストールされていなかったらインストールするようダイアログで表示する
		} else {
			// Setup runs once until doDestroy resets the statics; later launches only finish.
			if (mActivity == null) {
				mActivity = this;
				mGameView = new GameViewGroup(this, mWinWidth, mWinHeight);
				// The saved GEM_KIND_NUM gives the kind id. A "kind" extra overrides it; without that
				// key the saved id stays.
				mGameView.setGemKindId((Integer)Util.loadData(this, Util.GEM_KIND_NUM));
				Bundle extras = getIntent().getExtras();
				if (extras != null) {
					if (extras.containsKey("kind")) mGameView.setGemKindId(extras.getInt("kind"));
					String data = extras.getString("data");
					String path = extras.getString("path");
					// A non-empty "data" extra wins; otherwise the saved GEM_PAD_NUM is used.
					if (data != null && data.length() > 0) {
						mGameView.setData(data);
					} else {
						data = (String)Util.loadData(this, Util.GEM_PAD_NUM);
						if (data != null && data.length() > 0) mGameView.setData(data);
					}
					if (path != null && path.length() > 0) mGameView.setPath(path);
				} else {
					String data = (String)Util.loadData(this, Util.GEM_PAD_NUM);
					if (data != null && data.length() > 0) mGameView.setData(data);
				}
			}
			// Runs whether or not setup happened, and the game view stays alive through the static
			// field.
			finish();
		}
	}
	/**
	 * Clears both statics, so the next launch builds a fresh game view.
	 */
	public static void doDestroy() {
		if (mGameView != null) mGameView = null;
		if (mActivity != null) {
			mActivity.finish();
			mActivity = null;
		}
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	/**
	 * Treats any held dialog as showing, whether or not it is still on screen.
	 */
	private boolean isAlertDialogShowing() {
		return mAlertDialog != null;
	}
	public void cancelAlertDialog() {
		if (mAlertDialog != null) {
			mAlertDialog.cancel();
			mAlertDialog = null;
		}
	}
	public void showGooglePlayDialog(final String packageName) {
		// Cancels any earlier dialog first, so mAlertDialog holds at most one.
		if (isAlertDialogShowing()) cancelAlertDialog();
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		View title = LayoutInflater.from(getApplicationContext()).inflate(R.layout.title, null);
		((TextView) title.findViewById(R.id.title)).setText(R.string.notice);
		// The negative button is labelled install and opens the market for the package, and the
		// positive button only closes. Both finish the activity, and the dialog isn't cancelable,
		// so one button must be pressed.
		alertDialogBuilder.setCustomTitle(title)
							.setMessage(R.string.message)
							.setNegativeButton(R.string.install, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									cancelAlertDialog();
									Util.startMarket(MainActivity.this, packageName);
									finish();
								}
							})
							.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									cancelAlertDialog();
									finish();
								}
							})
							.setCancelable(false);
		mAlertDialog = alertDialogBuilder.show();
	}
}
