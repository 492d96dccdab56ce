package com.sollelix.astro.fragments;

import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;

// Reveals the banner container when the ad callback fires.
public final class BannerAdListener extends AdListener {

    /**
     * Makes the banner container visible.
     */
    @Override
    public void onAdLoaded() {
        layout.setVisibility(View.VISIBLE);
    }

    private final LinearLayout layout;

    BannerAdListener(LinearLayout layout) {
        this.layout = layout;
    }
}
