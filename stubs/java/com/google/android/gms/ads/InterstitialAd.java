// Stand-in for Google Mobile Ads' InterstitialAd: nothing is ever loaded or shown; every load reports "no fill" (error 3) to the listener.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class InterstitialAd {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** Reports on the main looper, to the listener set by then, that no ad is available (3 = AdRequest.ERROR_CODE_NO_FILL). */
    public void loadAd(AdRequest adRequest) {
        // The real loadAd throws when no ad unit ID has been set.
        mainHandler.post(() -> {
            if (adListener != null) adListener.onAdFailedToLoad(3);
        });
    }

    public boolean isLoaded() {
        return false;
    }

    /** Nothing is loaded, so nothing is shown. */
    public void show() {
    }
}
