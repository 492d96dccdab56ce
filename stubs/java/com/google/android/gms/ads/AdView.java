// Stand-in for Google Mobile Ads' AdView: a plain empty View; every load reports "no fill" (error 3) to the listener.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public final class AdView extends View {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        // Setting the ID a second time is accepted here; the real AdView throws
        // IllegalStateException.
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** Reports on the main looper, to the listener set by then, that no ad is available (3 = AdRequest.ERROR_CODE_NO_FILL). */
    public void loadAd(AdRequest adRequest) {
        // The real loadAd throws when the ad size or unit ID is unset.
        mainHandler.post(() -> {
            if (adListener != null) adListener.onAdFailedToLoad(3);
        });
    }
}
