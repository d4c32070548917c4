/*
 * Lets a subclass override only the animation callback it needs. The optional activity is kept for
 * getActivity(), and it stays null when the no-argument constructor is used.
 */
package com.telvelio.android.quiz.common.animation;

import android.app.Activity;
import android.view.animation.Animation;

/**
 * An AnimationListener that does nothing unless a method is overridden. The activity given to the
 * constructor is handed back by getActivity().
 */
public class ListenerAdapter implements Animation.AnimationListener {

	private Activity mActivity = null;

	public ListenerAdapter() {
	}

	public ListenerAdapter(Activity activity) {
		mActivity = activity;
	}

	public Activity getActivity() {
		return mActivity;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
