/*
 * Stand-in for the Google Mobile Ads SDK, which no registry here serves. It reaches no ad
 * network: every request loads an empty ad at once, told to the listener on the main thread, and
 * the view shows a plain grey strip of its ad size.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View {
	private AdSize mAdSize;
	private String mAdUnitId;
	private AdListener mAdListener;
	private boolean mDestroyed = false;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public AdView(Context context) {
		super(context);
		setBackgroundColor(0xff808080);
	}

	public void setAdSize(AdSize adSize) {
		mAdSize = adSize;
	}

	public void setAdUnitId(String adUnitId) {
		mAdUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		mAdListener = listener;
	}

	public void loadAd(AdRequest request) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!mDestroyed && mAdListener != null)
					mAdListener.onAdLoaded();
			}
		});
	}

	/** Releases the ad: no request after this one reports back. */
	public void destroy() {
		mDestroyed = true;
		mHandler.removeCallbacksAndMessages(null);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mAdSize == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (mAdSize.getWidth() * density), widthMeasureSpec),
				resolveSize((int) (mAdSize.getHeight() * density), heightMeasureSpec));
	}
}
