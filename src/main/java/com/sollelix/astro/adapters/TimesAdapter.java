/*
 * Shows planetary hours as rows, where each row spans from one HourModel's period start to the
 * next one's start. The adapter holds the helper used for row numbering plus two callbacks: one
 * receives a tapped hour paired with whether it has passed, the other receives the position of the
 * row that contains the current time whenever that row binds. The inner view holder reads the
 * adapter's times list and helper directly, comparing the current clock against the string
 * timestamps to highlight the running hour. setTimes replaces the list and redraws all rows.
 */
package com.sollelix.astro.adapters;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sollelix.astro.R;
import com.sollelix.astro.cache.HourModel;
import com.sollelix.astro.utils.AndroidUtilsKt;
import com.sollelix.astro.utils.DateTimeUtils;
import com.sollelix.astro.utils.PlanetaryHours;
import com.sollelix.astro.utils.PlanetaryHours.HourLabels;

import java.util.ArrayList;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class TimesAdapter extends RecyclerView.Adapter<TimesAdapter.TimesViewHolder> {

  private final PlanetaryHours timeHelper;
  private Function1<? super Pair<HourModel, Boolean>, Unit> onSlotSelected;
  private Function1<? super Integer, Unit> onIntervalClick;
  /**
   * Period start timestamps in these entries are millisecond strings, parsed with Long.parseLong
   * when a row checks the clock; a non-numeric value throws NumberFormatException.
   */
  private ArrayList<HourModel> times = new ArrayList<>();

  public TimesAdapter(PlanetaryHours planetaryHours, Function1<? super Pair<HourModel, Boolean>, Unit> slotModelConsumer, Function1<? super Integer, Unit> integerConsumer) {
    this.timeHelper = planetaryHours;
    this.onSlotSelected = slotModelConsumer;
    this.onIntervalClick = integerConsumer;
  }

  @Override
  public TimesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return new TimesViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.times_item, parent, false));
  }

  public final void setTimes(ArrayList<HourModel> times) {
    this.times = times;
    notifyDataSetChanged();
  }

  // Each row spans from its entry to the next one, so the last entry gets no row.
  @Override
  public int getItemCount() {
    return this.times.size() - 1;
  }

  public final PlanetaryHours getTimeHelper() {
    return this.timeHelper;
  }

  public final Function1<Integer, Unit> getIntervalClickListener() {
    return (Function1<Integer, Unit>) this.onIntervalClick;
  }

  @Override
  public void onBindViewHolder(TimesViewHolder viewHolder, int position) {
    viewHolder.bind(times, position, onSlotSelected);
  }

  public final class TimesViewHolder extends RecyclerView.ViewHolder {
    private final TextView intervalView;
    private final TextView orderView;
    private final TextView planetView;
    private final ImageView signView;
    private final ImageView dayNightView;
    private final LinearLayout containerView;

    public TimesViewHolder(View view) {
      super(view);
      intervalView = view.findViewById(R.id.times_interval);
      orderView = view.findViewById(R.id.times_order_number);
      planetView = view.findViewById(R.id.timesPlanet);
      signView = view.findViewById(R.id.times_sign);
      dayNightView = view.findViewById(R.id.day_night);
      containerView = view.findViewById(R.id.itemContainer);
    }

    /**
     * True only when now lies strictly between this entry's start and the next one's; for starts
     * 1000 and 2000, now 1500 gives true, while now exactly 2000 gives false here.
     */
    private final boolean isCurrentInterval(int position) {
      long timeInMillis = DateTimeUtils.INSTANCE.getCurrentCalendar().getTimeInMillis();
      return timeInMillis > Long.parseLong(times.get(position).getPeriodStartTimestamp()) &&
        timeInMillis < Long.parseLong(times.get(position + 1).getPeriodStartTimestamp());
    }

    /**
     * True when now is past both this entry's start and the next one's; for starts 1000 and 2000,
     * now 2500 gives true and now 1500 gives false.
     */
    private final boolean isPassed(int position) {
      long timeInMillis = DateTimeUtils.INSTANCE.getCurrentCalendar().getTimeInMillis();
      return timeInMillis > Long.parseLong(times.get(position).getPeriodStartTimestamp()) &&
        timeInMillis > Long.parseLong(times.get(position + 1).getPeriodStartTimestamp());
    }

    public final void bind(ArrayList<HourModel> hours, int position, Function1<? super Pair<HourModel, Boolean>, Unit> consumer) {
      HourModel hour = hours.get(position);

      orderView.setText(timeHelper.formatHourIndex(position));
      intervalView.setText(hour.getTimePeriod());
      planetView.setText(hour.getHourPlanet());

      if (Intrinsics.areEqual(hour.getHourType(), HourLabels.INSTANCE.getDayHour())) {
        dayNightView.setImageResource(R.drawable.ic_arrow_white_up);
      } else {
        dayNightView.setImageResource(R.drawable.ic_arrow_white_down);
      }

      signView.setImageDrawable(AndroidUtilsKt.getDrawable(hour.getWhiteIcon()));
      intervalView.setTextColor(Color.WHITE);
      // The interval callback fires on every bind of the current row, so rebinding that row, for
      // example after setTimes, reports its position again.
      if (isCurrentInterval(position)) {
        containerView.setBackground(AndroidUtilsKt.getDrawable(R.drawable.sel_bg_transparent));
        getIntervalClickListener().invoke(position);
      } else {
        containerView.setBackgroundColor(Color.TRANSPARENT);
      }
      // The listener keeps the position from this bind and computes isPassed at tap time, so the
      // passed flag reflects the clock when the row is tapped.
      itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
          // Sends the bound hour, paired with whether its slot has fully passed.
          consumer.invoke(new Pair<>(hours.get(position), isPassed(position)));
        }
      });
    }
  }

  /**
   * Static accessor that returns the adapter's current list itself.
   */
  public static final ArrayList getTimes(TimesAdapter they) {
    return they.times;
  }

}
