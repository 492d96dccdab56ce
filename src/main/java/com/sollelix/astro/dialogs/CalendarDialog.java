/*
 * Wraps a range calendar view in a dialog that reports the picked range to the listener. Confirm
 * calls onDateRangeSelected and then dismisses; cancel only dismisses; any dismissal then calls
 * onClosed through the dismiss listener, so a confirm yields a range callback followed by
 * onClosed.
 */
package com.sollelix.astro.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.sollelix.astro.calendardaterangepicker.customviews.RangeCalendarView;
import com.sollelix.astro.calendardaterangepicker.customviews.RangeCalendarView.CalendarListener;

import java.util.Calendar;

import kotlin.jvm.internal.Intrinsics;

public final class CalendarDialog extends Dialog {

  private final CalendarListener listener;

  public CalendarDialog(Context context, CalendarListener listener) {
    super(context);
    this.listener = listener;
    RangeCalendarView calendarView = new RangeCalendarView(getContext(), new RangeCalendarView.ActionListener() {
      @Override
      public void onConfirm(Calendar startDate, Calendar endDate) {
        // A null listener throws here on confirm, while the dismiss listener below skips a null
        // one.
        Intrinsics.checkNotNull(listener);
        listener.onDateRangeSelected(startDate, endDate);
        CalendarDialog.this.dismiss();
      }
      @Override
      public void onCancel() {
        CalendarDialog.this.dismiss();
      }
    });
    calendarView.setCalendarListener(listener);
    setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override
      public final void onDismiss(DialogInterface dialogInterface) {
        if (listener != null) {
          listener.onClosed();
        }
      }
    });
    this.setContentView(calendarView);
  }

}
