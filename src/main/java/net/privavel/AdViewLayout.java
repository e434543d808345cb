package net.privavel;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * Makes the banner AdView for AdMob. The AdView is handed to the caller, which adds it to its own
 * layout, so this group itself holds no child.
 */
public class AdViewLayout extends FrameLayout {
	private static final int RENEW_INTERVAL = 60 * AnimationTime.S_1;

	private Activity mActivity;
	private String mAdApiKey;
	private AdListener mAdListener;
	private boolean mAutoRenew = false;
	private AdView mAdView;
	private Handler mHandler = new Handler();

	/** While auto renew is on and the ad is on screen, a fresh ad is requested every RENEW_INTERVAL. */
	private Runnable mRenew = new Runnable() {
		@Override
		public void run() {
			if (mAutoRenew) {
				mAdView.loadAd(new AdRequest.Builder().build());
				mHandler.postDelayed(this, RENEW_INTERVAL);
			}
		}
	};

	public AdViewLayout(Activity activity) {
		super(activity);
		mActivity = activity;
	}

	public void setAdApiKey(String key) {
		mAdApiKey = key;
	}

	public void setAdListener(AdListener l) {
		mAdListener = l;
	}

	public void setAutoRenew(boolean b) {
		mAutoRenew = b;
	}

	/**
	 * Builds the AdView and requests its first ad.
	 */
	public AdView getLayout() {
		mAdView = new AdView(mActivity);
		mAdView.setAdSize(AdSize.BANNER);
		mAdView.setAdUnitId(mAdApiKey);
		if (mAdListener != null)
			mAdView.setAdListener(mAdListener);
		mAdView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			@Override
			public void onViewAttachedToWindow(View v) {
				mHandler.removeCallbacks(mRenew);
				mHandler.postDelayed(mRenew, RENEW_INTERVAL);
			}

			@Override
			public void onViewDetachedFromWindow(View v) {
				mHandler.removeCallbacks(mRenew);
			}
		});
		mAdView.loadAd(new AdRequest.Builder().build());
		return mAdView;
	}
}
