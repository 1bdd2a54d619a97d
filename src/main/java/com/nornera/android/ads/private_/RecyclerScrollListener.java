/*
 * Turns RecyclerView scroll callbacks into ones that also give the first and last visible adapter
 * positions and the item count, all worked out from the current children. Subclasses implement
 * only onScrolledWithRange. onScrolled does the work, so a subclass that overrides it must still
 * call it.
 */
package com.nornera.android.ads.private_;

import android.support.v7.widget.RecyclerView;

/**
 * A RecyclerView scroll listener that also hears the range of adapter positions on screen, as a
 * ListView's scroll listener does. RecyclerView calls it after each scroll and after each layout
 * that changes the range.
 */
public abstract class RecyclerScrollListener extends RecyclerView.OnScrollListener
{
  /**
   * @param firstItem the adapter position of the first child shown, NO_POSITION without children
   * @param lastItem  the adapter position of the last child shown, NO_POSITION without children
   * @param itemCount the adapter's item count
   */
  public abstract void onScrolledWithRange(RecyclerView recyclerView, int dx, int dy, int firstItem,
                                           int lastItem, int itemCount);

  @Override
  public void onScrolled(RecyclerView recyclerView, int dx, int dy)
  {
    int childCount = recyclerView.getChildCount();
    int firstItem = RecyclerView.NO_POSITION;
    int lastItem = RecyclerView.NO_POSITION;
    if (childCount > 0)
    {
      // Either end may be NO_POSITION for a child that has no adapter position, such as one being
      // removed.
      firstItem = recyclerView.getChildAdapterPosition(recyclerView.getChildAt(0));
      lastItem = recyclerView.getChildAdapterPosition(recyclerView.getChildAt(childCount - 1));
    }
    RecyclerView.Adapter adapter = recyclerView.getAdapter();
    // With no adapter attached, the item count passed on is 0.
    onScrolledWithRange(recyclerView, dx, dy, firstItem, lastItem,
                        adapter != null ? adapter.getItemCount() : 0);
  }
}
