/*
 * Sets a StartActivity's planetaryHours and reviewManager fields from outside the class, with one
 * static setter per field and no checks on the values passed.
 */
package com.sollelix.astro.activities.start;

import com.sollelix.astro.utils.PlanetaryHours;

public final class StartActivityInjector {
    public static void setPlanetaryHours(StartActivity activity, PlanetaryHours planetaryHours) {
        activity.planetaryHours = planetaryHours;
    }

    public static void setReviewManager(StartActivity activity, com.google.android.play.core.review.ReviewManager reviewManager) {
        activity.reviewManager = reviewManager;
    }
}
