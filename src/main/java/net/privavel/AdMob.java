/*
 * Manages one AdMob banner inside a caller-supplied ViewGroup, driving it through messages on a
 * Handler. startADS schedules MSG_SHOW_ADS three seconds later; the handler then builds an
 * AdViewLayout, takes its AdView, and adds it hidden to mLayout at a position chosen by mGravity.
 * When the ad library reports onAdLoaded, MSG_LOADED_AD_SUCCESSED runs one second later, marks the
 * ad loaded, slides and fades it in, schedules MSG_HIDE_ADS three seconds later and notifies the
 * listener. fadeOutADS, stopADS and cleanADS reschedule, cancel or tear down this cycle, and
 * cleanADS clears every pending message before destroying the view.
 */
package net.privavel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;

import java.util.Calendar;

import net.privavel.windowmanager.wminterface.IAdView;
import net.privavel.windowmanager.wminterface.IOnCallBackListener;

/**
 * 
 * AdMob<br>
 * <br>
 * <br>
 * Admob ADs view
 * 
 */
public class AdMob implements IAdView {
	private static final String TAG = "===AdMob===";
	private static final boolean DEBUG = false;

	private String mSerialNum1 = "YTE1MjNhOGE3M2U5MWY2";
	private String mSerialNum2 = "YTE1MjZmMGNjOWRhMWQz";
	/**
	 * Picks one of the two stored strings by month parity. Calendar.MONTH is zero-based, so adding
	 * 1 gives 1 to 12. For example, March gives 3, which is odd, so mSerialNum1 is used; April
	 * gives 4, so mSerialNum2 is used.
	 */
	private String getSerialNum() {
		Calendar calendar = Calendar.getInstance();
		int month = calendar.get(Calendar.MONTH) + 1;
		if (month % 2 == 1)
			return this.mSerialNum1;
		else
			return this.mSerialNum2;
	}

	private Activity mActivity;
	private IOnCallBackListener mListener;
	private ViewGroup mLayout;
	private AdView mAdView = null;
	private boolean mAdViewLoadSuccessed = false;

	@Override
	public int getVisibility() {
		return this.mAdView.getVisibility();
	}

	@Override
	public void setVisibility(int v) {
		if (this.mAdView != null)
			this.mAdView.setVisibility(v);
	}

	@Override
	public void setOnCallBack(IOnCallBackListener l) {
		this.mListener = l;
	}

	// ------------------------------------------------------------------------
	// private AdViewLayout ctor args.
	static public final int BIG_LAYOUT = 0;
	static public final int SMALL_LAYOUT = 1;
	private int mKind = BIG_LAYOUT;
	// ------------------------------------------------------------------------

	private int mGravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

	@SuppressLint("NewApi")
	private String decode(String str) {
		String encoded = new String(Base64.decode(str, Base64.DEFAULT));
		return encoded.replace("\\n", "\n");
	}

	private AdViewLayout mAdViewLayout;

	@Override
	public int getAdMobViewHeight() {
		if (this.mAdView == null)
			return 0;
		else if (!this.mAdViewLoadSuccessed) // 檢查廣告是不是有正常加載...
			return 0;
		else if (this.mAdView.getHeight() <= 0)
			return 0;
		else if (this.mAdView.getVisibility() != View.VISIBLE)
			return 0;
		else
			return this.mAdView.getHeight();
	}

	/**
	 * ADS Handle
	 */
	private static final int DELAY_SECOND = 3000;
	/** AdView show message */
	public static final int MSG_SHOW_ADS = 0;

	private static final int DELAY_TO_HIDE_SECOND = 3000;
	/** AdView hide message */
	public static final int MSG_HIDE_ADS = 1;

	private static final int DELAY_LOADED_AD_SUCCESSED = 1000;
	/** AdView loaded ads successed message. */
	public static final int MSG_LOADED_AD_SUCCESSED = 2;

	
	/**
	 * Created with the no-argument Handler constructor, so it is bound to the Looper of the thread
	 * that constructs AdMob, and every step below runs on that thread.
	 */
	private Handler mADSHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_SHOW_ADS) {
				if (DEBUG)
					Log.v(TAG, "[DEBUG][mADSHandler] MSG_SHOW_ADS");
				// The first guard relies on the AdViewLayout made in the constructor. A layout
				// that already has children means the banner is in place, so the message is
				// dropped.
				if (mAdViewLayout == null)
					return;
				else if (mAdViewLayout.getChildCount() > 0)
					return;
				if (mActivity != null && mAdView == null) {
					if (DEBUG)
						Log.v(TAG, "[DEBUG][mADSHandler] SETADS:");
					{
						mAdViewLayout = new AdViewLayout(mActivity);
						mAdViewLayout.setAdApiKey(getSerialNum());
						mAdViewLayout.setAdListener(mAdListener);
						mAdViewLayout.setAutoRenew(true);
						mAdView = mAdViewLayout.getLayout();
						mAdView.setId(AboutUs.ADVIEW_ID);
						mAdView.setVisibility(View.GONE);
					}

					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					// TOP is tested before BOTTOM, so TOP wins if both bits are set. With neither
					// bit set, no vertical rule is added.
					if ((mGravity & Gravity.TOP) == Gravity.TOP) {
						params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
						params.setMargins(0, 0, 0, 0);
					} else if ((mGravity & Gravity.BOTTOM) == Gravity.BOTTOM) {
						params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
						params.setMargins(0, 0, 0, 0);
					}

					if ((mGravity & Gravity.CENTER_HORIZONTAL) == Gravity.CENTER_HORIZONTAL) {
						params.addRule(RelativeLayout.CENTER_HORIZONTAL);
					}

					// The view is added as GONE and stays hidden until the load message makes it
					// visible.
					mLayout.addView(mAdView, params);
				} else {
					if (DEBUG)
						Log.v(TAG, "[DEBUG][mADSHandler] !!! adView != null");
					// With no Activity or an existing ad view, the show message posts itself again
					// every three seconds. It stops when stopADS or cleanADS removes it, or when a
					// load message removes it.
					mADSHandler.removeMessages(MSG_SHOW_ADS);
					mADSHandler.sendEmptyMessageDelayed(MSG_SHOW_ADS,
							DELAY_SECOND);
				}
			} else if (msg.what == MSG_HIDE_ADS) {
				if (DEBUG)
					Log.v(TAG, "[DEBUG][mADSHandler]HIDE_ADS:");
				// mAdView may be null here; fadeOutAnimation ignores a null view.
				fadeOutAnimation(mAdView, AnimationTime.S_1);
			} else if (msg.what == MSG_LOADED_AD_SUCCESSED) {
				if (DEBUG)
					Log.v(TAG, "[mADSHandler] MSG_LOADED_AD_SUCCESSED");
				// Clears queued duplicates and any pending show retry, so a loaded banner is not
				// rebuilt.
				mADSHandler.removeMessages(MSG_LOADED_AD_SUCCESSED);
				mADSHandler.removeMessages(MSG_SHOW_ADS);

				mAdViewLoadSuccessed = true;

				// Passing true makes the set's animations share one interpolator. Setting the
				// set's duration applies S_1 to every child animation.
				AnimationSet animationSet = new AnimationSet(true);
				mAdView.setVisibility(View.VISIBLE);
				// The slide starts one full view height off its edge: -1.0 (above) for a top
				// banner and 1.0 (below) for a bottom banner. It ends at the resting position
				// while the alpha rises from 0.2 to 1.
				if ((mGravity & Gravity.TOP) == Gravity.TOP) {
					TranslateAnimation translateAnimation = new TranslateAnimation(
							Animation.RELATIVE_TO_SELF, 0f,
							Animation.RELATIVE_TO_SELF, 0f,
							Animation.RELATIVE_TO_SELF, -1.0f,
							Animation.RELATIVE_TO_SELF, 0f);
					translateAnimation.setDuration(AnimationTime.S_1);
					animationSet.addAnimation(translateAnimation);
					animationSet.setDuration(AnimationTime.S_1);
				} else if ((mGravity & Gravity.BOTTOM) == Gravity.BOTTOM) {
					TranslateAnimation translateAnimation = new TranslateAnimation(
							Animation.RELATIVE_TO_SELF, 0f,
							Animation.RELATIVE_TO_SELF, 0f,
							Animation.RELATIVE_TO_SELF, 1f,
							Animation.RELATIVE_TO_SELF, 0f);
					translateAnimation.setDuration(AnimationTime.S_1);
					animationSet.addAnimation(translateAnimation);
					animationSet.setDuration(AnimationTime.S_1);
				}
				AlphaAnimation alphaAnim = new AlphaAnimation(0.2F, 1.0F);
				alphaAnim.setDuration(AnimationTime.S_1);
				animationSet.addAnimation(alphaAnim);
				animationSet.setDuration(AnimationTime.S_1);

				mAdView.startAnimation(animationSet);

				// Schedules an automatic fade-out three seconds after the banner appears, so each
				// successful load shows it for about that long.
				if (mAdViewLoadSuccessed)
					mADSHandler.sendEmptyMessageDelayed(MSG_HIDE_ADS,
							DELAY_TO_HIDE_SECOND);
				// Tells the owner that its ad has loaded.
				if (mListener != null)
					mListener.onCallBack(MSG_LOADED_AD_SUCCESSED);
			}
		}
	};

	/**
	 * Only onAdLoaded acts, and it changes no views directly. It sends a debounced message so that
	 * view work happens in the handler. The other callbacks only log when DEBUG is set.
	 */
	AdListener mAdListener = new AdListener() {
		@Override
		public void onAdLoaded() {
			if (DEBUG)
				Log.v(TAG, "onAdLoaded");
			AdViewLoadSuccessedDelay();
		}

		@Override
		public void onAdFailedToLoad(int errorCode) {
			if (DEBUG)
				Log.v(TAG, "onAdFailToLoad");
		}

		@Override
		public void onAdOpened() {
			if (DEBUG)
				Log.v(TAG, "onAdOpened");
		}

		@Override
		public void onAdClosed() {
			if (DEBUG)
				Log.v(TAG, "onAdClosed");
		}

		@Override
		public void onAdLeftApplication() {
			if (DEBUG)
				Log.v(TAG, "onAdLeftApplication");
		}
	};

	public AdMob(Activity activity,ViewGroup layout, int kind) {
		this.mActivity = activity;
		this.mLayout = layout;
		this.mKind = kind;
		// This initial layout only lets the first show message pass the handler's null check. The
		// handler then replaces it with a new one.
		this.mAdViewLayout = new AdViewLayout(mActivity);
	}

	@Override
	public void setGravity(int gravity) {
		this.mGravity = gravity;
	}

	/**
	 * The view is set to INVISIBLE as soon as the animation starts, while the animation still
	 * draws over its duration. At the end it becomes GONE, so it no longer takes layout space and
	 * getAdMobViewHeight returns 0.
	 */
	private void fadeOutAnimation(final View v, long duration) {
		if (v != null) {
			AlphaAnimation alpha = new AlphaAnimation(1.0F, 0.1F);
			alpha.setDuration(duration);
			v.startAnimation(alpha);
			v.setVisibility(View.INVISIBLE);
			alpha.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationEnd(Animation a1) {
					v.setVisibility(View.GONE);
				}

				@Override
				public void onAnimationRepeat(Animation a1) {
				}

				@Override
				public void onAnimationStart(Animation a1) {
				}
			});
		}
	}

	@Override
	public void startADS() {
		if (DEBUG)
			Log.v(TAG, "startADS.");
		// Removing before sending collapses repeated calls into a single show, three seconds after
		// the latest call.
		this.mADSHandler.removeMessages(MSG_SHOW_ADS);
		this.mADSHandler.sendEmptyMessageDelayed(MSG_SHOW_ADS, DELAY_SECOND);
	}

	@Override
	public void fadeOutADS() {
		if (DEBUG)
			Log.v(TAG, "fadeOutADS.");
		// Like startADS, this keeps at most one pending hide, timed from the latest call.
		mADSHandler.removeMessages(MSG_HIDE_ADS);
		mADSHandler.sendEmptyMessageDelayed(MSG_HIDE_ADS,
				DELAY_TO_HIDE_SECOND);
	}

	private void AdViewLoadSuccessedDelay() {
		if (DEBUG)
			Log.v(TAG, "AdViewLoadSuccessedDelay.");
		// Several onAdLoaded callbacks within one second produce only one reveal.
		mADSHandler.removeMessages(MSG_LOADED_AD_SUCCESSED);
		mADSHandler.sendEmptyMessageDelayed(MSG_LOADED_AD_SUCCESSED,
				DELAY_LOADED_AD_SUCCESSED);
	}

	@Override
	public void stopADS() {
		if (mADSHandler != null) {
			if (DEBUG)
				Log.v(TAG, "removeMessages MSG_SHOW_ADS");
			// Only the pending show is cancelled; queued hide and load messages still run.
			mADSHandler.removeMessages(MSG_SHOW_ADS);
		}
	}
	
	@Override
	public void cleanADS() {
		stopADS();
		// Nothing pending may reach the ad view once it is gone.
		mADSHandler.removeCallbacksAndMessages(null);
		
		// The view is destroyed and the reference cleared. A later show message can then build a
		// new view only if an Activity is set again.
		if (mAdView != null) {
			mAdView.destroy();
			mAdView = null;
		}
		
		this.mActivity = null;
		this.mLayout = null;
	}
}
