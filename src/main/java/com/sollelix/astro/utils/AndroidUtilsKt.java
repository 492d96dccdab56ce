/*
 * Static helpers for Android resources, view visibility, coordinate input checks and small
 * Kotlin-style null and lazy combinators. The resource and toast helpers reach the context through
 * AstroApp.networkMonitor.getApplication(). getString tolerates a missing application by returning
 * an empty string, while getStringArray, getDrawable and showToast fail with NullPointerException
 * when no context is available. logCrash chains valueIf and orElseGet, so its action runs only
 * when its flag is set.
 */
package com.sollelix.astro.utils;

import android.app.Application;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.sollelix.astro.AstroApp;

import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class AndroidUtilsKt {
    /**
     * Resolved through DensityProvider on first access and then cached; LazyKt.lazy with only an
     * initializer uses the synchronized mode, so concurrent first reads compute it once.
     */
    private static final Lazy density = LazyKt.lazy(DensityProvider.instance);

    public static final String[] getStringArray(int resId) {
        Context ctx = AstroApp.networkMonitor.getApplication().getApplicationContext();
        Intrinsics.checkNotNull(ctx);
        return ctx.getResources().getStringArray(resId);
    }

    public static final Drawable getDrawable(int resId) {
        Context ctx = AstroApp.networkMonitor.getApplication().getApplicationContext();
        Intrinsics.checkNotNull(ctx);
        Drawable drawable = ContextCompat.getDrawable(ctx, resId);
        Intrinsics.checkNotNull(drawable);
        return drawable;
    }

    /**
     * With no application, or when getString yields null, the labelled block falls through to the
     * empty-string assignment instead of throwing.
     */
    public static final String getString(int resId) {
        String result;
        resolve:
        {
            Application application = AstroApp.networkMonitor.getApplication();
            if (application != null) {
                result = application.getString(resId);
                if (result != null) {
                    break resolve;
                }
            }

            result = "";
        }

        return result;
    }

    /**
     * Alias with the same fallback behaviour as getString.
     */
    public static final String string(int resId) {
        return getString(resId);
    }

    public static final Object logCrash(String message) {
        final class LogAction extends Lambda<Unit> implements Function0<Unit> {
            LogAction() {
                super(0);
            }

            public final void logMessage() {
                Log.d("-->", message);
                FirebaseCrashlytics.getInstance().log(message);
            }

                @Override
                public Unit invoke() {
                    logMessage();
                    return Unit.INSTANCE;
                }
        }

        // With the flag false, valueIf skips the action and returns null, orElseGet then calls
        // EmptyStringProvider, and nothing is logged. With it true, the message goes to Logcat
        // under the tag "-->" and to Crashlytics, and the call returns Unit.INSTANCE.
        boolean DEBUG = false;
        Function0<Unit> logAction = new LogAction();
        return orElseGet(valueIf(DEBUG, logAction), EmptyStringProvider.instance);
    }

    /**
     * The supplier runs only when value is null.
     */
    public static final <T> T orElseGet(T value, Function0<? extends T> supplier) {
        return value != null ? value : supplier.invoke();
    }

    /**
     * Returns null without calling the supplier when the condition is false; a supplier that
     * returns null looks the same to orElseGet.
     */
    public static final <T> T valueIf(boolean condition, Function0<? extends T> supplier) {
        return condition ? supplier.invoke() : null;
    }

    /**
     * Looks one level down: returns the first child fragment of the primary navigation fragment,
     * or null when there is no primary fragment or its child list is empty.
     */
    public static final Fragment getFirstFragment(FragmentManager fragmentManager) {
        Fragment primary = fragmentManager.getPrimaryNavigationFragment();
        if (primary != null) {
            FragmentManager childManager = primary.getChildFragmentManager();
            if (childManager != null) {
                List<Fragment> fragments = childManager.getFragments();
                if (fragments != null) {
                    return CollectionsKt.firstOrNull(fragments);
                }
            }
        }

        return null;
    }

    public static final void showToast(String message) {
        Context ctx = AstroApp.networkMonitor.getApplication().getApplicationContext();
        Intrinsics.checkNotNull(ctx);
        Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
    }

    public static final void setGone(View view) {
        view.setVisibility(View.GONE);
    }

    public static final void setInvisible(View view) {
        view.setVisibility(View.INVISIBLE);
    }

    /**
     * Accepts only the open interval from -90 to 90, so "90" and "-90" fail while "89.99" passes.
     * Empty text and a lone "." are rejected before parsing, text such as "abc" fails through
     * NumberFormatException, and "NaN" parses but fails both comparisons.
     */
    public static final boolean isValidLatitude(EditText text) {
        String input = text.getText().toString();
        int length = input.length();
        boolean valid = false;
        if ((length == 0 || Intrinsics.areEqual(input, ".")) ^ true) {
            try {
                double latitude = Double.parseDouble(input);
                boolean inRange = valid;
                if (latitude > 0.0D - 90.0D) {
                    inRange = valid;
                    if (latitude < 90.0D) {
                        inRange = true;
                    }
                }

                valid = inRange;
            } catch (NumberFormatException e) {
                valid = false;
            }
        }

        return valid;
    }

    /**
     * Same checks as isValidLatitude with exclusive bounds -180 and 180, so "180" fails and
     * "179.5" passes.
     */
    public static final boolean isValidLongitude(EditText text) {
        String input = text.getText().toString();
        int length = input.length();
        boolean valid = false;
        if ((length == 0 || Intrinsics.areEqual(input, ".")) ^ true) {
            try {
                double longitude = Double.parseDouble(input);
                boolean inRange = valid;
                if (longitude > 0.0D - 180.0D) {
                    inRange = valid;
                    if (longitude < 180.0D) {
                        inRange = true;
                    }
                }

                valid = inRange;
            } catch (NumberFormatException e) {
                valid = false;
            }
        }

        return valid;
    }

    /**
     * Exact comparison: -0.0 counts as zero, while a tiny value such as 1e-12 does not.
     */
    public static final boolean isZero(double value) {
        return value == 0.0D;
    }

    public static final void setVisible(View view) {
        view.setVisibility(View.VISIBLE);
    }

    /**
     * visible takes priority over isInvisible; otherwise INVISIBLE keeps the view's layout space
     * and GONE removes it from layout.
     */
    public static final void updateVisibility(View view, boolean visible, boolean isInvisible) {
        if (visible) {
            setVisible(view);
        } else if (isInvisible) {
            setInvisible(view);
        } else {
            setGone(view);
        }

    }

    // Bit 2 of the mask means isInvisible was not given and defaults to false.
    public static  void updateVisibility$default(View view, boolean visible, boolean isInvisible, int mask, Object marker) {
        boolean invisible = isInvisible;
        if ((mask & 2) != 0) {
            invisible = false;
        }

        updateVisibility(view, visible, invisible);
    }

    /**
     * NONE mode does no locking, so the value must only be accessed from a single thread.
     */
    public static final <T> Lazy<T> lazyNone(Function0<? extends T> initializer) {
        return LazyKt.lazy(LazyThreadSafetyMode.NONE, initializer);
    }
}
