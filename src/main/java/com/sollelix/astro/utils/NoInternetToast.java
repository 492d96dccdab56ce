/*
 * Runnable that shows a short no-internet toast using the application instance; AddressResolver
 * posts it to the UI thread when offline.
 */
package com.sollelix.astro.utils;

import android.widget.Toast;

import com.sollelix.astro.AstroApp;
import com.sollelix.astro.R;

final class NoInternetToast implements Runnable {
    public static final NoInternetToast INSTANCE = new NoInternetToast();

    @Override
    public void run() {
        AstroApp app = AstroApp.Companion.getOrCreateInstance();
        Toast.makeText(app, R.string.no_internet, Toast.LENGTH_SHORT).show();
    }
}
