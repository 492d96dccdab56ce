/*
 * Decides on each call whether to request an interstitial ad. When ads are enabled and a stored
 * display counter is a multiple of the configured interval, it loads an ad that
 * InterstitialAdListener shows on load. The counter goes up on every call while ads are enabled,
 * whether an ad is requested or not.
 */
package com.sollelix.astro.utils;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.sollelix.astro.utils.prefs.InterstitialDisplayPref;

public final class InterstitialHelper {

    private final Activity activity;

    public InterstitialHelper(Activity activity) {
        this.activity = activity;
    }

    public void showInterstitial(String adUnitId, InterstitialCallback callback) {
        if ("free".equals("free")) {
            AppPreferences.Settings settings = AppPreferences.settings;
            if (settings.isDisplayAds()) {
                // an interval below 1 (-1 when never set) disables the interstitial
                if ((int) settings.getInterstitialAdDisplayInterval() > 0
                        && new InterstitialDisplayPref().getInterstitialDisplay() % (int) settings.getInterstitialAdDisplayInterval() == 0) {
                    // With an interval of 3, counter values 0, 3 and 6 pass the check above, while
                    // 1, 2, 4 and 5 do not.
                    InterstitialAd interstitial = new InterstitialAd(activity);
                    interstitial.setAdUnitId(adUnitId);
                    AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
                    interstitial.setAdListener(new InterstitialAdListener(interstitial, callback));
                    interstitial.loadAd(adRequestBuilder.build());
                }
                // Incremented even when no ad is requested, so the counter counts calls rather
                // than shown ads.
                new InterstitialDisplayPref().setInterstitialDisplay(new InterstitialDisplayPref().getInterstitialDisplay() + 1);
            }
        }
    }

    public interface InterstitialCallback {
        boolean onAdLoaded();

        boolean onAdFailed();

        void onAdClosed();
    }
}
