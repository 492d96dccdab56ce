// Stand-in for Google Mobile Ads' AdListener: ad lifecycle callbacks; the stand-in ad service only ever reports failed loads.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
