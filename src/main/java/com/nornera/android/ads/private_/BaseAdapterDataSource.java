/*
 * Adapts a ListView BaseAdapter to AdapterDataSource by forwarding each call unchanged, except
 * that the ad view type is derived from the type count.
 */
package com.nornera.android.ads.private_;

import android.widget.BaseAdapter;

/**
 * A ListView's BaseAdapter as the data source of a native list.
 */
public class BaseAdapterDataSource implements AdapterDataSource
{
  private final BaseAdapter adapter;

  public BaseAdapterDataSource(BaseAdapter adapter)
  {
    this.adapter = adapter;
  }

  /**
   * ListView view types run from 0 to the type count minus one, so the ads take the next one.
   */
  @Override
  public int getAdViewType()
  {
    // An adapter with 3 view types uses 0, 1 and 2, so the ads get 3; the count is read again on
    // each call.
    return adapter.getViewTypeCount();
  }

  @Override
  public int getItemViewType(int position)
  {
    return adapter.getItemViewType(position);
  }

  @Override
  public Object getItem(int position)
  {
    return adapter.getItem(position);
  }

  @Override
  public long getItemId(int position)
  {
    return adapter.getItemId(position);
  }

  @Override
  public int getViewTypeCount()
  {
    return adapter.getViewTypeCount();
  }

  @Override
  public int getCount()
  {
    return adapter.getCount();
  }
}
