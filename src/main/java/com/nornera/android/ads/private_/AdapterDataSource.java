/*
 * A read-only view of a ListView or RecyclerView adapter, so the native list code handles both the
 * same way; BaseAdapterDataSource and RecyclerAdapterDataSource implement it.
 */
package com.nornera.android.ads.private_;

/**
 * The wrapped adapter of a native list, seen by NativeAdManager through original (ad-free)
 * positions.
 */
public interface AdapterDataSource
{
  /**
   * The view type of the ad rows, one that the wrapped adapter never uses.
   */
  int getAdViewType();

  int getItemViewType(int position);

  /**
   * The wrapped adapter's item, or null when its kind of adapter has no items to give.
   */
  Object getItem(int position);

  long getItemId(int position);

  int getViewTypeCount();

  int getCount();
}
