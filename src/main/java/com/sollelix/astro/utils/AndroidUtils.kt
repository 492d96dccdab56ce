/*
 * The JvmName makes Java callers see these functions in a class called AndroidUtils. Several names
 * are aliases of one call: four top-level string getters and ResourceUtils.getString all reach
 * AndroidUtilsKt.getString. lazyInit and lazyNone both reach lazyNone.
 */
@file:JvmName("AndroidUtils")

package com.sollelix.astro.utils

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.RadioGroup
import com.sollelix.astro.R

// Kotlin forms of the static helpers in AndroidUtilsKt, under the names the app's code calls.

fun getString(resId: Int): String = AndroidUtilsKt.getString(resId)

/**
 * Same lookup as getString; only the name differs.
 */
fun getStringRes(resId: Int): String = AndroidUtilsKt.getString(resId)

fun getStringResource(resId: Int): String = AndroidUtilsKt.getString(resId)

fun stringFromRes(resId: Int): String = AndroidUtilsKt.getString(resId)

fun getStringArray(resId: Int): Array<String> = AndroidUtilsKt.getStringArray(resId)

fun getDrawable(resId: Int): Drawable = AndroidUtilsKt.getDrawable(resId)

fun logCrash(message: String) {
    AndroidUtilsKt.logCrash(message)
}

fun showToast(message: String) = AndroidUtilsKt.showToast(message)

fun isZero(value: Double): Boolean = AndroidUtilsKt.isZero(value)

/**
 * Without this JvmName the extension would clash in Java with isZero(Double) above, since both
 * compile to a static method taking one double.
 */
@JvmName("isZeroValue")
fun Double.isZero(): Boolean = AndroidUtilsKt.isZero(this)

/**
 * isInvisible defaults to false, so Kotlin callers may pass only the view and the flag.
 */
fun updateVisibility(view: View, visible: Boolean, isInvisible: Boolean = false) =
        AndroidUtilsKt.updateVisibility(view, visible, isInvisible)

fun <T> lazyNone(initializer: () -> T): Lazy<T> = AndroidUtilsKt.lazyNone(initializer)

/**
 * Despite its name, this is the same lazy delegate as lazyNone.
 */
fun <T> lazyInit(initializer: () -> T): Lazy<T> = AndroidUtilsKt.lazyNone(initializer)

fun View.setGone() = AndroidUtilsKt.setGone(this)

fun View.setVisible() = AndroidUtilsKt.setVisible(this)

/**
 * Checks the "fit" button of the hour dialog for true, the "not fit" button for false.
 */
fun RadioGroup.setRadioChecked(checked: Boolean) =
        check(if (checked) R.id.dialog_rb_fit else R.id.dialog_rb_not_fit)

object ResourceUtils {
    fun getString(resId: Int): String = AndroidUtilsKt.getString(resId)
}
