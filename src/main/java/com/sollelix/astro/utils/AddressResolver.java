/*
 * Reverse-geocodes a coordinate on a background thread and reports the first matching address, or
 * a failure, to a callback on the activity's UI thread. Each resolveAddress call builds a new
 * worker thread and posts its start through a Handler. When the network is down, it shows a toast
 * and reports a failure without geocoding.
 */
package com.sollelix.astro.utils;

import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;

import com.google.android.gms.maps.model.LatLng;
import com.sollelix.astro.AstroApp;

import java.util.List;
import java.util.Locale;

public final class AddressResolver {

    /**
     * Replaced on each resolveAddress call; startWorker starts whichever thread this field holds
     * when the posted runnable runs.
     */
    private Thread worker;
    private final Activity activity;
    private final Geocoder geocoder;
    private final Handler handler;
    private final Runnable startWorker;

    public AddressResolver(Activity activity) {
        this.activity = activity;
        geocoder = new Geocoder(activity, Locale.getDefault());
        // The no-argument Handler binds to the calling thread's looper, so the constructor must
        // run on a thread that has one, such as the UI thread.
        handler = new Handler();
        startWorker = () -> worker.start();
    }

    public void resolveAddress(LatLng latLng, AddressCallback callback) {
        worker = new Thread(() -> {
            AstroApp.Companion companion = AstroApp.Companion;
            AstroApp app = companion.getOrCreateInstance();
            if (companion.isNetworkConnected(app)) {
                try {
                    // Asks for at most one result; the call blocks, which is why it runs on the
                    // worker thread.
                    List<Address> geoAddress = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
                    activity.runOnUiThread(() -> {
                        Address address;
                        // A null or empty result yields an empty Address in the default locale,
                        // and the callback treats it as a success.
                        if (geoAddress != null && geoAddress.size() != 0) {
                            address = geoAddress.get(0);
                        } else {
                            address = new Address(Locale.getDefault());
                        }
                        callback.onAddress(address);
                    });
                } catch (Exception e) {
                    // A geocoder exception is reported as a failure.
                    e.printStackTrace();
                    activity.runOnUiThread(callback::onFailure);
                }

            } else {
                activity.runOnUiThread(NoInternetToast.INSTANCE);
                activity.runOnUiThread(callback::onFailure);
            }
        });

        // Removing a start that is still pending first means quick repeated calls start only the
        // latest worker, because the field is read when the post runs.
        handler.removeCallbacks(startWorker);
        handler.post(startWorker);
    }

    public interface AddressCallback {
        void onAddress(Address address);

        void onFailure();
    }
}
