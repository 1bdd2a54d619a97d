/*
 * Adapts a RecyclerView.Adapter to AdapterDataSource. Counts, ids and view types are forwarded,
 * while the parts a RecyclerView adapter lacks get fixed answers.
 */
package com.nornera.android.ads.private_;

import android.support.v7.widget.RecyclerView;

import com.nornera.android.ads.R;

/**
 * A RecyclerView.Adapter as the data source of a native list.
 */
public class RecyclerAdapterDataSource implements AdapterDataSource
{
  private final RecyclerView.Adapter adapter;

  public RecyclerAdapterDataSource(RecyclerView.Adapter adapter)
  {
    this.adapter = adapter;
  }

  /**
   * RecyclerView view types are any ints, so the ads take an id resource of the sdk, which no
   * other resource of the app shares.
   */
  @Override
  public int getAdViewType()
  {
    return R.id.ilm_native_ad;
  }

  @Override
  public int getItemViewType(int position)
  {
    return adapter.getItemViewType(position);
  }

  /**
   * A RecyclerView.Adapter gives no items, so this is null.
   */
  @Override
  public Object getItem(int position)
  {
    return null;
  }

  @Override
  public long getItemId(int position)
  {
    // Forwarded as is; an adapter without stable ids gives RecyclerView.NO_ID.
    return adapter.getItemId(position);
  }

  /**
   * A RecyclerView.Adapter does not count its view types; this is 1.
   */
  @Override
  public int getViewTypeCount()
  {
    return 1;
  }

  @Override
  public int getCount()
  {
    // getItemCount is the RecyclerView counterpart of ListView's getCount.
    return adapter.getItemCount();
  }
}
