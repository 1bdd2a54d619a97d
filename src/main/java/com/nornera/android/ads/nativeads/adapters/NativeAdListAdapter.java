package com.nornera.android.ads.nativeads.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.nornera.android.ads.AdRequest;
import com.nornera.android.ads.private_.BaseAdapterDataSource;

import java.lang.ref.WeakReference;

/**
 * BaseAdapter wrapper that inserts native ad views into list adapter.
 * This class is a wrapper around a BaseAdapter instance (list original data source), providing
 * native ad insertion logic.
 * Use it to wrap your original adapter and display native ad (auto-created) views at the
 * defined positions in a ListView.
 * Layout is passed in the constructor (our layout resource or your own layout resource).
 */
public class NativeAdListAdapter extends BaseAdapter
{
    /**
     * Owns ad placement. Every position passed to the wrapped adapter goes through it, because
     * placed ads shift the original positions.
     */
    private final NativeAdManager mManager;

    private final BaseAdapter mOriginalAdapter;

    /**
     * Weak, so this adapter does not keep a ListView alive. It is filled on the first getView()
     * whose parent is a ListView.
     */
    private WeakReference<ListView> mListViewRef;

    /**
     * May be null. It is called after the internal listener has given the visible range to the
     * manager.
     */
    private AbsListView.OnScrollListener mExternalScrollListener;

    /**
     * Creates an instance of NativeAdListAdapter
     *
     * @param context          the current context.
     * @param baseAdapter      the instance of BaseAdapter that this class will wrap.
     * @param adItemResourceId the layout resource id to be used when creating a native ad view.
     */
    public NativeAdListAdapter(Context context, BaseAdapter baseAdapter,
                               @LayoutRes int adItemResourceId) {
        this(context, baseAdapter, adItemResourceId, NativeAdManager.NO_CLICK_AREA);
    }

    /**
     * Creates an instance of NativeAdListAdapter
     *
     * @param context           the current context.
     * @param baseAdapter       the instance of BaseAdapter that this class will wrap.
     * @param adItemResourceId  the layout resource id to be used when creating a native ad view.
     * @param adItemClickAreaId the id of the {@link com.nornera.android.ads.nativeads.AdAdapterItemView}
     *                          inside the layout set in {@code adItemResourceId}.
     *                          If set to {@link NativeAdManager#NO_CLICK_AREA}, this feature is
     *                          disabled and it will use the entire ad view instead.
     */
    public NativeAdListAdapter(Context context, BaseAdapter baseAdapter,
                               @LayoutRes int adItemResourceId, @IdRes int adItemClickAreaId) {
        // The observer only forwards notifications to this adapter's observers, so it can be
        // registered before the fields are set. Each change in the wrapped adapter makes the
        // ListView query counts and positions again through the manager.
        registerDataSetObserver(baseAdapter);
        mOriginalAdapter = baseAdapter;

        // set list view instance to empty ref at first.
        // it will be set when getView() is called.
        mListViewRef = new WeakReference<ListView>(null);

        // Layout validation throws IllegalArgumentException for an invalid layout or click area
        // id, so a bad layout fails here at construction.
        mManager = new NativeAdManager(context, new BaseAdapterDataSource(baseAdapter), adItemResourceId,
                                       adItemClickAreaId, new NativeAdManager.AdInsertListener()
        {
            @Override
            public void onAdInserted(int position) {
                // BaseAdapter has no per-item insert notification, so every inserted ad refreshes
                // the whole list.
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Call to start loading ads for current view.
     *
     * @param adRequest the ad request to be used in loading operation.
     */
    public void loadAds(AdRequest adRequest) {
        mManager.loadAds(adRequest);
    }

    /**
     * Register interested change listener.
     *
     * @param baseAdapter the target adapter to be observed.
     */
    private void registerDataSetObserver(BaseAdapter baseAdapter) {
        baseAdapter.registerDataSetObserver(new DataSetObserver()
        {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        });
    }

    /**
     * Returns the amount of view types that the list will provide.
     *
     * @return the amount of view types.
     */
    @Override
    public int getViewTypeCount() {
        // One more than the wrapped adapter's types, for the ad slot.
        return mManager.getViewTypeCount();
    }

    /**
     * Returns the view type for the specified list position.
     *
     * @param position the position which view is requesting.
     * @return the view type.
     */
    @Override
    public int getItemViewType(int position) {
        return mManager.getItemViewType(position);
    }

    /**
     * Returns the count of ads/items. (Note: overridden implementation takes into account
     * the native ads management.)
     *
     * @return the total count of ads and items
     * @see android.widget.ListAdapter#getCount()
     */
    @Override
    public int getCount() {
        // Counts placed ads plus the wrapped adapter's items. Ads that are loaded but not yet
        // placed are not counted.
        return mManager.getCount();
    }

    /**
     * Returns the object at some position, this method will both return items and ads. Ad slots
     * return null.
     *
     * @param position the item/ad position.
     * @return the item/ad object.
     * @see android.widget.ListAdapter#getItem(int)
     */
    @Override
    public Object getItem(int position) {
        return mManager.getItem(position);
    }

    /**
     * Returns the id for the item, ad slots return an id derived from their ad, items will return
     * each one of the overridden implementation defined ids.
     *
     * @see android.widget.ListAdapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        // Ad slots get the negated identity hash of their ad object, so the id follows the placed
        // ad rather than the slot.
        return mManager.getItemId(position);
    }

    /**
     * Returns if all list items are enabled, used mainly at ListView construction time. It is safe
     * to return the original adapter's value here (even considering ads) since any enablement
     * changes must be treated in the method {@link #isEnabled(int)}.
     *
     * @see android.widget.ListAdapter#areAllItemsEnabled()
     */
    @Override
    public boolean areAllItemsEnabled() {
        return mOriginalAdapter.areAllItemsEnabled();
    }

    /**
     * Returns the original adapter's stable ids value.
     *
     * @see android.widget.Adapter#hasStableIds()
     */
    @Override
    public boolean hasStableIds() {
        return mOriginalAdapter.hasStableIds();
    }

    /**
     * Overridden to always return true for list slots containing ads and the original adapter
     * enabled value for list slots containing regular items.
     *
     * @return true if items in this adapter are enabled.
     * @see android.widget.ListAdapter#isEnabled(int)
     */
    @Override
    public boolean isEnabled(int position) {
        // Ad slots are always enabled. For items, the adjusted position is first mapped back: with
        // ads at 3 and 7, position 8 is original item 6.
        return mManager.isAd(position) ||
                mOriginalAdapter.isEnabled(mManager.toOriginalPosition(position));
    }

    /**
     * Returns the view for position param, it can either be an ad view or a regular item.
     *
     * @param position    the current position for list view.
     * @param convertView recycled view for the list.
     * @param parent      the target parent for the view.
     * @return the view for the specified position.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Runs before building the view so the scroll listener is attached by the first rendered
        // row. Until a visible range is known, loaded ads are placed only with the immediately
        // exhibition type.
        updateListViewInstance(parent);

        return mManager.isAd(position)
                ? getAdItemView(position, convertView, parent)
                : mOriginalAdapter.getView(mManager.toOriginalPosition(position),
                                           convertView, parent);
    }

    /**
     * Updates the stored list view instance and add scroll listener to listen to scroll events.
     *
     * @param parent the ViewGroup parent containing the view being createad
     */
    private void updateListViewInstance(ViewGroup parent) {
        // Attaches only once while the weak reference is alive. ListView keeps a single scroll
        // listener, so this replaces any listener set directly on the list. Callers pass theirs to
        // setOnScrollListener() of this adapter instead.
        if (mListViewRef.get() == null && parent instanceof ListView) {
            ListView listView = (ListView) parent;
            mListViewRef = new WeakReference<ListView>(listView);
            listView.setOnScrollListener(mOnScrollListener);
        }
    }

    /**
     * Returns the ad view for list position, it can be a reused view or a newly created one
     *
     * @param position    the target list position
     * @param convertView the reused view
     * @param parent      the parent
     * @return the ad view from ad slot
     */
    private View getAdItemView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only if its tag is an ad holder made by this method. Anything
        // else, including a view of the wrapped adapter, gets a new ad view.
        if (convertView == null || convertView.getTag() == null ||
                !(convertView.getTag() instanceof NativeAdManager.AdItemHolder)) {
            convertView = mManager.createAdView(parent);
            convertView.setTag(mManager.createHolder(convertView));
        }

        NativeAdManager.AdItemHolder holder =
                (NativeAdManager.AdItemHolder) convertView.getTag();
        // Binds by adjusted position. A slot without an ad hides the ad item view.
        mManager.bindHolder(holder, position);
        return convertView;
    }

    /**
     * Returns the adjusted position according to the specified original position. The adjusted
     * position accounts for position displacements cause by the ad slots.
     *
     * @param originalPosition the original position to be adjusted to current ad management state.
     * @return the adjusted position.
     */
    public int getAdjustedPosition(int originalPosition) {
        return mManager.getAdjustedPosition(originalPosition);
    }

    /**
     * Sets a scroll listener to be used when a scroll listener is required to be set inside this
     * ListAdapter implementation to provide new features.
     *
     * @param onScrollListener the scroll listener to be set
     */
    public void setOnScrollListener(AbsListView.OnScrollListener onScrollListener) {
        // Null removes the external listener. The internal one stays attached to the list.
        mExternalScrollListener = onScrollListener;
    }

    /**
     * Releases used resources in this AdapterDecorator.
     */
    public void destroy() {
        // Stops new ad requests and insert notifications. The observer on the wrapped adapter
        // stays registered.
        mManager.destroy();
    }

    /**
     * Returns the original adapter wrapped in this decorator
     *
     * @return the original adapter
     */
    public BaseAdapter getOriginalAdapter() {
        return mOriginalAdapter;
    }

    /**
     * The internal scroll listener to handle all the necessary list scroll behaviors.
     */
    private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener()
    {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (mExternalScrollListener != null) {
                mExternalScrollListener.onScrollStateChanged(view, scrollState);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            // The last position is inclusive: first 10 with 5 visible items gives 10..14. With no
            // visible items, the range ends one before it starts.
            mManager.updateVisibleRange(firstVisibleItem, firstVisibleItem + visibleItemCount - 1);

            if (mExternalScrollListener != null) {
                mExternalScrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
                                                 totalItemCount);
            }
        }
    };
}
