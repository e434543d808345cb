package net.privavel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.privavel.puzzlegamesimulator.R;
import net.privavel.windowmanager.wminterface.IOnCallBackListener;

public class AboutUs {
	/**
	 * Code passed to the listener's onCallBack when the dialog is cancelled, kept far from small
	 * codes such as AdMob's MSG_LOADED_AD_SUCCESSED (2) so both can share one listener.
	 */
	public static final int ABOUT_ON_CANCEL_DIALOG = 124291391;
	/**
	 * AdMob assigns this id to the ad view it adds to its container.
	 */
	public static final int ADVIEW_ID = 1000;

	private Activity mActivity;

	private AlertDialog.Builder mBuilder;
	private AlertDialog mDialog;
	private LinearLayout mAboutUsLayout;
	private IOnCallBackListener mListener;
	private static final String TAG = "===AboutUs===";

	private void debug(String debug) {
		Log.v(TAG, debug);
	}

	private static final String YEAR = "2013";
	private static final String COPYRIGHT = "\n" + (char) 169 + YEAR
		+ " Sample Works. All rights reserved.";
	private static final String AUTHOR = "\nAuthor : Sample Works@TW";
	private static final String WEB = "Web : http://www.sample-works.example";
	private static final String EMAIL = "Email : service@sample-works.example";

	public AboutUs(Activity act) {
		this.mActivity = act;
	}

	/**
	 * Uses the Activity passed in, not mActivity, and inflates with no parent, so each call
	 * returns a new, unattached layout.
	 */
	public LinearLayout getLayout(Activity act) {
		LayoutInflater inflater = LayoutInflater.from(act.getBaseContext());
		LinearLayout smallAboutUsLayout = (LinearLayout) inflater.inflate(
				R.layout.about, null);

		TextView titleText = (TextView) smallAboutUsLayout
				.findViewById(R.id.txt1);
		TextView author = (TextView) smallAboutUsLayout.findViewById(R.id.txt2);
		TextView web = (TextView) smallAboutUsLayout.findViewById(R.id.txt3);
		TextView email = (TextView) smallAboutUsLayout.findViewById(R.id.txt4);
		TextView copyRight = (TextView) smallAboutUsLayout
				.findViewById(R.id.txt5);

		titleText.setText(R.string.app_name);
		author.setText(AUTHOR);
		web.setText(WEB);
		email.setText(EMAIL);
		copyRight.setText(COPYRIGHT);

		// Both flags are applied to each view, so either a web address or an email address in
		// either line becomes clickable.
		Linkify.addLinks(web, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
		Linkify.addLinks(email, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
		return smallAboutUsLayout;
	}

	/** OnCallBack event */
	public void setOnCallBackListener(IOnCallBackListener l) {
		this.mListener = l;
	}

	/* Create the about dialog builder */
	public void createMenuDialog() {
		// The builder and its layout are created only once per instance; later calls do nothing.
		if (this.mBuilder == null) {
			this.mAboutUsLayout = getLayout(this.mActivity);

			this.mBuilder = new AlertDialog.Builder(this.mActivity);
			this.mBuilder.setView(this.mAboutUsLayout).setOnCancelListener(
					new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							// The listener is read at cancel time, not when the builder is
							// created.
							if (mListener != null)
								mListener.onCallBack(ABOUT_ON_CANCEL_DIALOG);
						}
					});
		}
	}

	public void show() {
		// The first call builds and displays the dialog through the builder; later calls reuse
		// that dialog so the layout is never attached twice. setCancelable(true) lets the back key
		// cancel it, which fires the cancel callback.
		if (this.mDialog == null) {
			createMenuDialog();
			this.mDialog = this.mBuilder.show();
			this.mDialog.setCancelable(true);
		} else {
			this.mDialog.show();
		}
	}
}
