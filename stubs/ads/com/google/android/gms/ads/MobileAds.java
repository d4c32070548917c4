/*
 * Stand-in for the Mobile Ads SDK's entry point: there is no ad service here, so initialisation
 * completes at once.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {

	public static void initialize(Context context, OnInitializationCompleteListener listener) {
		// Calls back at once; the SDK calls back asynchronously.
		listener.onInitializationComplete(new InitializationStatus() {
		});
	}
}
