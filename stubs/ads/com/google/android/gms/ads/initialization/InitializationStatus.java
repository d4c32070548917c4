/*
 * Stand-in for the Mobile Ads SDK's initialisation status, which carries nothing here.
 */
package com.google.android.gms.ads.initialization;

/**
 * Declares no methods; the SDK's declares getAdapterStatusMap.
 */
public interface InitializationStatus {
}
