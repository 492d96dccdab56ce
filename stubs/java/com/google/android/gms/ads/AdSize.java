// Stand-in for Google Mobile Ads' AdSize: the size asked of a banner (width -1 = full width, height -2 = auto).
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize SMART_BANNER = new AdSize(-1, -2);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
