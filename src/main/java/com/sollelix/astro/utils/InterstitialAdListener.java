/*
 * Ad listener that shows an interstitial as soon as it loads and forwards the load, failure and
 * close events to an optional callback. A null callback only skips the forwarding; the ad is still
 * shown.
 */
package com.sollelix.astro.utils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

public final class InterstitialAdListener extends AdListener {
    final InterstitialAd interstitial;
    final InterstitialHelper.InterstitialCallback callback;

    InterstitialAdListener(InterstitialAd interstitial, InterstitialHelper.InterstitialCallback callback) {
        this.interstitial = interstitial;
        this.callback = callback;
    }

    /**
     * Shows the loaded ad and reports the load to the callback.
     */
    @Override
    public void onAdLoaded() {
        super.onAdLoaded();
        // Showing here means the ad appears as soon as loading finishes, with no separate show
        // call from the caller.
        interstitial.show();
        if (callback != null) {
            callback.onAdLoaded();
        }
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        super.onAdFailedToLoad(errorCode);
        if (callback != null) {
            callback.onAdFailed();
        }
    }

    /**
     * Reports the dismissed ad to the callback.
     */
    @Override
    public void onAdClosed() {
        if (callback != null) {
            callback.onAdClosed();
        }
    }
}
