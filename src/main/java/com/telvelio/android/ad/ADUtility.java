/*
 * Wraps one AdMob banner for an activity: init starts the Mobile Ads SDK, showAD finds the banner
 * by view ID and requests an ad with test devices registered, and pause, resume and destroy pass
 * lifecycle calls on to that banner.
 */
package com.telvelio.android.ad;

import android.app.Activity;

import com.telvelio.android.quiz.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class ADUtility {
    /**
     * Stays null until showAD runs, so the lifecycle methods do nothing before then.
     */
    private AdView mViewAdMob = null;
    private Activity mActivity = null;
    private int mIDViewAdMob = 0;

    public ADUtility(Activity activity) {
        mActivity = activity;
    }

    /**
     * The completion callback is empty, so nothing waits for or reacts to SDK setup.
     */
    public void init() {
        MobileAds.initialize(mActivity, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
    }

    /**
     * The activity's layout must already hold an AdView with this ID.
     */
    public void showAD(int idViewAdMob) {
        mIDViewAdMob = idViewAdMob;
        mViewAdMob = (AdView) mActivity.findViewById(mIDViewAdMob);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID")
                .addTestDevice(mActivity.getString(R.string.adTestDevice))
                .build();

        // Start loading the ad in the background.
        mViewAdMob.loadAd(adRequest);
    }

    public void pause() {
        if (mViewAdMob != null)
            mViewAdMob.pause();
    }

    public void resume() {
        if (mViewAdMob != null)
            mViewAdMob.resume();
    }

    public void destroy() {
        if (mViewAdMob != null)
            mViewAdMob.destroy();
    }
}
