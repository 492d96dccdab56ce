// Replacement for MPAndroidChart's ColorTemplate: ready-made slice color palettes.
package com.github.mikephil.charting.utils;

public class ColorTemplate {
    public static final int[] LIBERTY_COLORS = {0xFFCFF8F6, 0xFF94D4D4, 0xFF88B4BB, 0xFF76AEAF, 0xFF2A6D82};
    public static final int[] JOYFUL_COLORS = {0xFFD9508A, 0xFFFE9507, 0xFFFEF778, 0xFF6AB688, 0xFF35A9DE};
    public static final int[] PASTEL_COLORS = {0xFF40598F, 0xFF5B3B7A, 0xFFC6609E, 0xFFE0BD97, 0xFF6B9F80};
    public static final int[] COLORFUL_COLORS = {0xFFC23A4E, 0xFFFF9B05, 0xFFF5C802, 0xFF6FA22C, 0xFF2A8AB8};
    public static final int[] VORDIPLOM_COLORS = {0xFFC2FF8D, 0xFFFFF78D, 0xFFFFD08D, 0xFF8CEAFF, 0xFFFF8C9D};

    public static int getHoloBlue() {
        return 0xFF33B5E5;
    }
}
