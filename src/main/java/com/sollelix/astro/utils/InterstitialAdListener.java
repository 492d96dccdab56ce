package com.sollelix.astro.utils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Forwards ad events to the optional callback; a null callback is allowed.
 */
public final class InterstitialAdListener extends AdListener {
    final InterstitialAd interstitial;
    final InterstitialHelper.InterstitialCallback callback;

    InterstitialAdListener(InterstitialAd interstitial, InterstitialHelper.InterstitialCallback callback) {
        this.interstitial = interstitial;
        this.callback = callback;
    }

    /**
     * Reports a successful load to the callback.
     */
    @Override
    public void C() {
        super.C();
        if (callback != null) {
            callback.onAdLoaded();
        }
    }

    /**
     * Reports a failed load to the callback; the error code is not passed on.
     */
    @Override
    public void onAdFailedToLoad(int errorCode) {
        super.onAdFailedToLoad(errorCode);
        if (callback != null) {
            callback.onAdFailed();
        }
    }

    /**
     * When the ad is dismissed, calls h() on the interstitial before notifying the callback.
     */
    @Override
    public void J() {
        interstitial.h();
        if (callback != null) {
            callback.onAdClosed();
        }
    }
}
