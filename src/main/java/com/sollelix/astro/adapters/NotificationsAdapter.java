/*
 * Lists scheduled alarms as rows showing each alarm's formatted time and a delete icon. Callers
 * must call setItems and setOnDeleteClick before the RecyclerView asks for counts or binds rows;
 * until then both fields are null and the accessors throw an uninitialized-property exception. On
 * bind, each row's delete icon gets a listener that passes that row's alarm to the delete
 * callback.
 */
package com.sollelix.astro.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sollelix.astro.R;
import com.sollelix.astro.alarm.AlarmConfig;
import com.sollelix.astro.utils.DateTimeUtils;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class NotificationsAdapter extends RecyclerView.Adapter<NotificationsAdapter.NotificationViewHolder> {

  private List<AlarmConfig> items;
  /**
   * Invoked when the delete icon is tapped, not when the row is tapped.
   */
  public Function1<? super AlarmConfig, Unit> onDeleteClick;

  public static final class NotificationViewHolder extends RecyclerView.ViewHolder {

    private TextView timeView;
    private ImageView deleteIcon;

    public NotificationViewHolder(View view) {
      super(view);
      this.timeView = view.findViewById(R.id.tv_notif_time);
      this.deleteIcon = view.findViewById(R.id.iv_delete);
    }

    /**
     * Setting a new click listener on each bind replaces the one left from the row's previous
     * alarm, so a recycled row deletes only the alarm it now shows.
     */
    public final void bind(AlarmConfig alarm, Function1<? super AlarmConfig, Unit> onDelete) {
      // Formats from the alarm calendar's epoch milliseconds.
      timeView.setText(DateTimeUtils.INSTANCE.formatDateTime(alarm.getTime().getTimeInMillis()));
      deleteIcon.setOnClickListener(new View.OnClickListener() {
        public final void onClick(View view) {
          onDelete.invoke(alarm);
        }
      });
    }
  }

  @Override
  public int getItemCount() {
    // Reading the field into a local lets the null check and the size call see the same list; null
    // means setItems has not run yet.
    List<AlarmConfig> items = this.items;
    if (items == null) {
      Intrinsics.throwUninitializedPropertyAccessException("list");
      throw null;
    }
    return items.size();
  }

  @Override
  public void onBindViewHolder(NotificationViewHolder notificationViewHolder, int position) {
    List<AlarmConfig> items = this.items;
    if (items == null) {
      Intrinsics.throwUninitializedPropertyAccessException("list");
      throw null;
    }
    AlarmConfig alarmConfig = items.get(position);
    // setOnDeleteClick must be called before any row binds, or binding throws.
    Function1<? super AlarmConfig, Unit> consumer= onDeleteClick;
    if (consumer == null) {
      Intrinsics.throwUninitializedPropertyAccessException("consumerFunc");
      throw null;
    }
    notificationViewHolder.bind(alarmConfig, consumer);
  }

  @Override
  public NotificationViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
    View inflate=LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.notifications_item, viewGroup, false);
    return new NotificationViewHolder(inflate);
  }

  /**
   * Replaces the list and refreshes every row; pass an empty list rather than null to show
   * nothing, since null makes the count throw.
   */
  public final void setItems(List<AlarmConfig> list) {
    items = list;
    notifyDataSetChanged();
  }

  public final void setOnDeleteClick(Function1<? super AlarmConfig, Unit> consumer) {
    onDeleteClick = consumer;
  }
}
