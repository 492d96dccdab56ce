/*
 * A text view built from XML attributes that runs an attribute step after construction and skips
 * it in a layout editor preview.
 */
package com.sollelix.astro.calendardaterangepicker.customviews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public final class CustomTextView extends AppCompatTextView {
    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    private final void init(Context context, AttributeSet attrs, int defStyleAttr) {

        // isInEditMode is true in design-time previews, so the attribute step never runs there.
        if (isInEditMode()) {
            return;
        }
        applyAttributes(attrs, defStyleAttr);
    }

    private final void applyAttributes(AttributeSet attrs, int defStyleAttr) {


    }

}
