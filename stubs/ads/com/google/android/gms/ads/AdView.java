/*
 * Stand-in for the Mobile Ads SDK's AdView, which can't be had here: a plain grey bar that shows
 * where the ad would be, and remembers the last lifecycle call so that it can be checked.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	private String mState = "new";

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Only paints a grey background and records the state; the SDK's loadAd requests an ad and
	 * shows it.
	 */
	public void loadAd(AdRequest request) {
		setBackgroundColor(Color.LTGRAY);
		mState = "loaded";
	}

	public void pause() {
		mState = "paused";
	}

	public void resume() {
		mState = "resumed";
	}

	public void destroy() {
		setBackgroundColor(Color.TRANSPARENT);
		mState = "destroyed";
	}

	public String getState() {
		return mState;
	}
}
