/*
 * Bottom-docked, full-width dialog that lets the user pick a time of day and reports it through
 * TimePickerListener. The constructor sets up the window, binds the header views and the picker,
 * and wires the buttons. The picker's change listener keeps hour and minute current, and Done
 * passes those two fields to the listener. Cancel calls onCancel, and both buttons then dismiss
 * the dialog.
 */
package com.sollelix.astro.timepicker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.TimePicker;

import com.sollelix.astro.R;
import com.sollelix.astro.calendardaterangepicker.customviews.CustomTextView;

import java.util.Calendar;

import kotlin.jvm.internal.Intrinsics;

public final class TimePickerDialog2 extends Dialog {

    private final String title;
    private final TimePickerDialog2.TimePickerListener listener;
    /**
     * Hour runs from 0 to 23 and minute from 0 to 59, both updated from the picker; they start at
     * 0 unless showAtCurrentTime seeds them.
     */
    private int hour;
    private int minute;

    /**
     * Seeds the fields from the device clock before showing, so pressing Done without moving the
     * picker reports the current time, for example 14 and 5 at 14:05. A plain show keeps whatever
     * values are already held.
     */
    public final void showAtCurrentTime() {
        this.hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        this.minute = Calendar.getInstance().get(Calendar.MINUTE);
        super.show();
    }

    private CustomTextView titleView;
    private CustomTextView doneView;
    private CustomTextView cancelView;
    private TimePicker timePicker;

    public TimePickerDialog2(Context context, String title, TimePickerDialog2.TimePickerListener listener) {
        super(context);
        this.title = title;
        this.listener = listener;
        // The no-title feature must be requested before any content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dialog_time_picker);
        Window dialogWindow = this.getWindow();
        Intrinsics.checkNotNull(dialogWindow);
        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogWindow = this.getWindow();
        Intrinsics.checkNotNull(dialogWindow);
        // Docks the dialog to the bottom edge.
        dialogWindow.setGravity(Gravity.BOTTOM);
        // Outside taps are ignored, which leaves the header buttons as the way to reach the
        // listener.
        this.setCanceledOnTouchOutside(false);
        // initViews must run before setClickListeners, which reads the cancel and done fields that
        // initViews fills.
        this.initViews();
        this.setClickListeners();
        // Copies the current attributes so only width and height change: the full screen width
        // and the content's height.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        Window window = this.getWindow();
        Intrinsics.checkNotNull(window);
        params.copyFrom(window.getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }

    private void initViews() {
        this.titleView = this.findViewById(R.id.tvHeaderTitle);
        this.doneView = this.findViewById(R.id.tvHeaderDone);
        this.cancelView = this.findViewById(R.id.tvHeaderCancel);
        this.timePicker = this.findViewById(R.id.timePicker);
        TimePicker timePicker = this.timePicker;
        // Without a picker in the layout the fields never change, and Done reports the seeded
        // values.
        if (timePicker != null) {
            timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
                public final void onTimeChanged(TimePicker timePicker, int hourOfDay, int minute) {
                    hour = hourOfDay;
                    // The qualifier is needed because the minute parameter shadows the field.
                    TimePickerDialog2.this.minute = minute;
                }
            });
        }

        TextView titleView = this.titleView;
        if (titleView != null) {
            titleView.setText(this.title);
        }

    }

    private void setClickListeners() {
        TextView button = this.cancelView;
        // checkNotNull throws NullPointerException if the layout lacks the cancel or done view, so
        // both are required, unlike the optional title and picker.
        Intrinsics.checkNotNull(button);
        button.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View it) {
                TimePickerDialog2.TimePickerListener listener = TimePickerDialog2.this.listener;
                if (listener != null) {
                    listener.onCancel();
                }

                // The listener is told before the dialog is dismissed.
                TimePickerDialog2.this.dismiss();
            }
        });
        button = this.doneView;
        Intrinsics.checkNotNull(button);
        button.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View it) {
                TimePickerDialog2.TimePickerListener listener = TimePickerDialog2.this.listener;
                if (listener != null) {
                    listener.onTimeSelected(hour, minute);
                }

                TimePickerDialog2.this.dismiss();
            }
        });
    }

    public interface TimePickerListener {
        void onTimeSelected(int hour, int minute);

        void onCancel();
    }
}
