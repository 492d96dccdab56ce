/*
 * Base for fragments that inflate a layout chosen by the subclass and can host a bottom banner ad.
 * The constructor asks the app component to inject the planetary-hours clock. onCreateView
 * inflates getLayoutResId into mView, and onViewCreated then looks in that view for an
 * ad_banner_bottom container and fills it with a banner whose unit id comes from
 * getAdUnitStringId. getRootView and getAstroClock throw an UninitializedPropertyAccessException
 * when read before their field is set, so they are meant for use after creation and injection.
 */
package com.sollelix.astro.fragments;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.sollelix.astro.R;
import com.sollelix.astro.di.AppComponentKt;
import com.sollelix.astro.utils.AppPreferences;
import com.sollelix.astro.utils.PlanetaryHours;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

public abstract class BaseFragment extends Fragment {

    public PlanetaryHours astroClock;

    public BaseFragment() {
        AppComponentKt.getComponent().inject(this);
    }

    public abstract int getLayoutResId();

    public abstract int getAdUnitStringId();

    protected View mView;

    protected final View getRootView() {
        if (mView != null) {
            return mView;
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("mView");
            throw null;
        }
    }

    public final PlanetaryHours getAstroClock() {
        if (astroClock != null) {
            return astroClock;
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("astroClock");
            throw null;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LinearLayout adLayout = view.findViewById(R.id.ad_banner_bottom);
        // Layouts without the container get no ad, and the ads setting in AppPreferences can turn
        // the banner off.
        if (adLayout != null && Intrinsics.areEqual("free", "free") && AppPreferences.settings.isAdsEnabled()) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            AdView adView = new AdView(view.getContext());
            adView.setAdSize(AdSize.SMART_BANNER);
            // getAdUnitStringId returns a string resource id, which is resolved here to the unit
            // id text.
            adView.setAdUnitId(this.getString(this.getAdUnitStringId()));
            adView.setLayoutParams(params);
            adLayout.addView(adView, params);
            AdRequest adRequest = (new AdRequest.Builder()).build();
            adView.loadAd(adRequest);
            // BannerAdListener makes the container visible when an ad finishes loading; until then
            // the container keeps whatever visibility the layout gave it.
            adView.setAdListener(new BannerAdListener(adLayout));
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        this.mView = inflater.inflate(this.getLayoutResId(), container, false);
        if (mView != null) {
            return mView;
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("mView");
            throw null;
        }
    }

    public void clearViewCache() {
        HashMap cache = this.viewCache;
        if (cache != null) {
            cache.clear();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearViewCache();
    }

    // Cache of looked-up child views, cleared when the view is destroyed.
    private HashMap viewCache;
}
