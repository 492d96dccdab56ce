// Replacement for animated-svg-view's AnimatedSvgView: a plain View that keeps its trace color; start() only redraws.
package com.jaredrummler.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AnimatedSvgView extends View {
    private int traceColor;

    public AnimatedSvgView(Context context) {
        super(context);
    }

    public AnimatedSvgView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTraceColor(int color) {
        traceColor = color;
        invalidate();
    }

    /** Plain stand-in for the tracing animation: the view is simply redrawn. */
    public void start() {
        invalidate();
    }
}
