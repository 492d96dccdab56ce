/*
 * Shows a list of feed entries in a RecyclerView, one inflated item_feed row per entry with its
 * title and HTML-rendered description. The adapter starts with an empty list, so it shows no rows
 * until setItems supplies data; onCreateViewHolder inflates rows and onBindViewHolder hands the
 * entry at each position to the holder's bind.
 */
package com.sollelix.astro.adapters;

import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sollelix.astro.R;
import com.sollelix.astro.feed.FeedItem;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class FeedAdapter extends RecyclerView.Adapter<FeedAdapter.FeedViewHolder> {

  private List<FeedItem> items;

  public FeedAdapter() {
    this.items = CollectionsKt.emptyList();
  }

  @Override
  public int getItemCount() {
    return this.items.size();
  }

  @Override
  public void onBindViewHolder(FeedViewHolder feedViewHolder, int position) {
    feedViewHolder.bind(this.items.get(position));
  }

  @Override
  public FeedViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
    View newView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_feed, viewGroup, false);
    return new FeedViewHolder(newView);
  }

  /**
   * Keeps the given list as is and redraws every row, since no per-item change is computed.
   */
  public final void setItems(List<FeedItem> items) {
    this.items = items;
    notifyDataSetChanged();
  }

  public static final class FeedViewHolder extends RecyclerView.ViewHolder {

    private TextView titleView;
    private TextView descriptionView;

    public FeedViewHolder(View view) {
      super(view);
      titleView = view.findViewById(R.id.tv_title);
      descriptionView = view.findViewById(R.id.tv_description);
    }

    public final void bind(FeedItem item) {
      titleView.setText(item.getTitle());
      // API 24 and later use the flags overload, which separates list items with a single line
      // break; earlier versions fall back to the one-argument parse.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        descriptionView.setText(Html.fromHtml(item.getDescription(), Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST));
      } else {
        descriptionView.setText(Html.fromHtml(item.getDescription()));
      }
    }
  }
}
