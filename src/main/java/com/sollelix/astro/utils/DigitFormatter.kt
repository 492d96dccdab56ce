/*
 * Pads NumberPicker values to at least two digits in the default locale, so 7 shows as 07.
 */
package com.sollelix.astro.utils

import android.widget.NumberPicker
import java.util.Locale

internal object DigitFormatter : NumberPicker.Formatter {
    override fun format(value: Int): String {
        return String.format(Locale.getDefault(), "%02d", value)
    }
}
