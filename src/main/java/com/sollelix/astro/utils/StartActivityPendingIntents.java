package com.sollelix.astro.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.sollelix.astro.activities.start.StartActivity;

/**
 * Builds the pending intent that opens StartActivity.
 */
public final class StartActivityPendingIntents {
    public static final StartActivityPendingIntents INSTANCE = new StartActivityPendingIntents();

    private StartActivityPendingIntents() {
    }

    public final PendingIntent createPendingIntent(Context c) {
        Intent openAppIntent = new Intent(c, StartActivity.class);
        // SINGLE_TOP reuses StartActivity when it is already on top of the stack.
        openAppIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // updates an existing pending intent for this intent before the plain one is returned
        PendingIntent
                .getActivity(c, 0,
                        openAppIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // This returns the existing matching pending intent if there is one.
        return PendingIntent.getActivity(c, 0, openAppIntent, PendingIntent.FLAG_IMMUTABLE);
    }
}
