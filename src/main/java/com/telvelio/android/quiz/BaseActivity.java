/*
 * Base activity that forwards pause, resume and destroy to the ad helper that subclasses place in
 * mADUtility, skipping each call while it is null.
 */
package com.telvelio.android.quiz;

import android.app.Activity;
import android.os.Bundle;

import com.telvelio.android.ad.ADInterface;
import com.telvelio.android.ad.ADUtility;

/**
 * BaseActivity クラス
 */
public class BaseActivity extends Activity implements ADInterface {
	
	protected ADUtility mADUtility = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	@Override
	protected void onPause() {
		// Ads pause before the base pause and resume after the base resume.
		if(mADUtility != null) mADUtility.pause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(mADUtility != null) mADUtility.resume();
	}

	@Override
	protected void onDestroy() {
		if(mADUtility != null) mADUtility.destroy();
		super.onDestroy();
	}
	
}
