package com.nornera.android.ads.nativeads.adapters;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.nornera.android.ads.AdRequest;
import com.nornera.android.ads.private_.RecyclerAdapterDataSource;
import com.nornera.android.ads.private_.RecyclerScrollListener;

import java.lang.ref.WeakReference;

/**
 * RecyclerView.Adapter wrapper that inserts native ad views inside a RecyclerView.
 * This class is a wrapper around a RecyclerView.Adapter instance (list original data source),
 * providing native ad insertion logic.
 * Use it to wrap your original adapter and display native ad (auto-created) views at the
 * defined positions in a RecyclerView.
 * Layout is passed in the constructor (our layout resource or your own layout resource).
 */
public class NativeAdRecyclerAdapter extends RecyclerView.Adapter
{
    /**
     * Maps every position between this adapter and the wrapped one, because placed ads shift the
     * wrapped adapter's positions.
     */
    private final NativeAdManager mManager;

    private final RecyclerView.Adapter mOriginalAdapter;

    /**
     * Weak, so the adapter does not keep the RecyclerView alive. It is filled by the first
     * onCreateViewHolder() whose parent is a RecyclerView.
     */
    private WeakReference<RecyclerView> mRecyclerViewRef;

    private RecyclerView.OnScrollListener mExternalScrollListener;


    /**
     * Creates an instance of NativeAdRecyclerAdapter
     *
     * @param context         the current context.
     * @param baseAdapter     the instance of RecyclerView.Adapter that this class will wrap.
     * @param layoutResourceId the layout resource id to be used when creating a native ad view.
     */
    public NativeAdRecyclerAdapter(Context context, RecyclerView.Adapter baseAdapter,
                                   @LayoutRes int layoutResourceId) {
        this(context, baseAdapter, layoutResourceId, NativeAdManager.NO_CLICK_AREA);
    }

    /**
     * Creates an instance of NativeAdRecyclerAdapter
     *
     * @param context          the current context.
     * @param baseAdapter      the instance of RecyclerView.Adapter that this class will wrap.
     * @param adItemResourceId  the layout resource id to be used when creating a native ad view.
     * @param adItemClickAreaId the id of the
     *                          {@link com.nornera.android.ads.nativeads.AdAdapterItemView}
     *                          inside the layout set in {@code adItemResourceId}.
     *                          If set to {@link NativeAdManager#NO_CLICK_AREA}, this feature is
     *                          disabled and it will use the entire ad view instead.
     */
    public NativeAdRecyclerAdapter(Context context, RecyclerView.Adapter baseAdapter,
                                   @LayoutRes int adItemResourceId,
                                   @IdRes int adItemClickAreaId) {
        // The observer only forwards notifications, so it can be registered before the fields are
        // set. It turns the wrapped adapter's changes into changes of this adapter.
        registerDataSetObserver(baseAdapter);
        mOriginalAdapter = baseAdapter;

        // set recycler view instance to empty ref at first.
        // it will be set when onCreateViewHolder() is called.
        mRecyclerViewRef = new WeakReference<RecyclerView>(null);

        mManager = new NativeAdManager(context, new RecyclerAdapterDataSource(baseAdapter), adItemResourceId,
                                       adItemClickAreaId, new NativeAdManager.AdInsertListener()
        {
            @Override
            public void onAdInserted(int position) {
                // The position is already adjusted, so RecyclerView can animate a single insertion
                // instead of rebinding everything.
                notifyItemInserted(position);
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
     * @param adapter the target adapter to be observed.
     */
    private void registerDataSetObserver(RecyclerView.Adapter adapter) {
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver()
        {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                onItemRangeChanged(positionStart, itemCount, null);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                // Positions arrive in the wrapped adapter's numbering and are translated: with an
                // ad at 3, original 5 becomes 6. The count is widened by the ads inside the range.
                int start = getAdjustedPosition(positionStart);
                notifyItemRangeChanged(start, getAdjustedPosition(positionStart + itemCount - 1) - start + 1,
                                       payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(getAdjustedPosition(positionStart), itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                // Moves are not translated. A full change makes RecyclerView query every position
                // again through the manager.
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(getAdjustedPosition(positionStart), itemCount);
            }
        });
    }

    /**
     * Returns the actual item count from the wrapped adapter and the ad items.
     *
     * @return the total item count.
     */
    @Override
    public int getItemCount() {
        // Placed ads plus the wrapped adapter's items. Ads waiting in the queue are not counted.
        return mManager.getCount();
    }

    /**
     * Returns the item view type to target the viewholder that will be used to display the item.
     *
     * @return the item view type value
     */
    @Override
    public int getItemViewType(int position) {
        return mManager.getItemViewType(position);
    }

    /**
     * Returns the unique item id.
     *
     * @return the item id.
     */
    @Override
    public long getItemId(int position) {
        return mManager.getItemId(position);
    }

    /**
     * Sets the scroll listener {@link RecyclerView.OnScrollListener}.
     */
    public void setOnScrollListener(RecyclerView.OnScrollListener onScrollListener) {
        // Null removes the external listener. The internal one stays added to the RecyclerView.
        mExternalScrollListener = onScrollListener;
    }

    /**
     * Creates a view holder for the viewType param
     *
     * @param parent   the target parent for the view
     * @param viewType the viewType that will describe the view to be created
     * @return the view holder that has been created
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        updateRecyclerViewInstance(parent);

        RecyclerView.ViewHolder holder;
        // Compares the view type, not a position, against the ad view type. RecyclerView gives no
        // position here, so holders are routed by type only.
        if (mManager.isAdViewType(viewType)) {
            View adView = mManager.createAdView(parent);
            NativeAdManager.AdItemHolder itemHolder = mManager.createHolder(adView);
            holder = new AdViewHolder(itemHolder);
        } else {
            // Items keep the wrapped adapter's own holders, so its onBindViewHolder() receives the
            // holder type it created.
            holder = mOriginalAdapter.onCreateViewHolder(parent, viewType);
        }

        return holder;
    }

    /**
     * Updates the stored list view instance and add scroll listener to listen to scroll events.
     *
     * @param parent the ViewGroup parent containing the view being created.
     */
    private void updateRecyclerViewInstance(ViewGroup parent) {
        if (mRecyclerViewRef.get() == null && parent instanceof RecyclerView) {
            RecyclerView recyclerView = (RecyclerView) parent;
            // addOnScrollListener adds rather than replaces, so listeners set directly on the
            // RecyclerView keep working. The null check keeps this one from being added twice
            // while the reference is alive.
            recyclerView.addOnScrollListener(mOnScrollListener);
            mRecyclerViewRef = new WeakReference<RecyclerView>(recyclerView);
        }
    }

    /**
     * Binds the specified ViewHolder with the data associated at the specified position.
     *
     * @param holder   the ViewHolder that will be bound.
     * @param position the position to be used in the binding operation.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Ad holders bind by adjusted position. Other holders receive the original position: with
        // ads at 3 and 7, position 8 becomes 6.
        if (holder instanceof AdViewHolder) {
            NativeAdManager.AdItemHolder itemHolder = ((AdViewHolder) holder).getItemHolder();
            mManager.bindHolder(itemHolder, position);
        } else {
            mOriginalAdapter.onBindViewHolder(holder, mManager.toOriginalPosition(position));
        }
    }

    /* Implementation of RecyclerView.Adapter methods. */

    @Override
    public boolean onFailedToRecycleView(RecyclerView.ViewHolder holder) {
        // Holders created by the wrapped adapter go back to it for every lifecycle callback. Ad
        // holders get the default behavior.
        return (holder instanceof AdViewHolder)
                ? super.onFailedToRecycleView(holder)
                : mOriginalAdapter.onFailedToRecycleView(holder);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        if (holder instanceof AdViewHolder) {
            super.onViewAttachedToWindow(holder);
        } else {
            mOriginalAdapter.onViewAttachedToWindow(holder);
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        if (holder instanceof AdViewHolder) {
            super.onViewDetachedFromWindow(holder);
        } else {
            mOriginalAdapter.onViewDetachedFromWindow(holder);
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (holder instanceof AdViewHolder) {
            super.onViewRecycled(holder);
        } else {
            mOriginalAdapter.onViewRecycled(holder);
        }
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
     * Releases used resources in this AdapterDecorator.
     */
    public void destroy() {
        // Stops new ad requests and insert notifications. The observer on the wrapped adapter and
        // the scroll listener stay registered.
        mManager.destroy();
    }

    /**
     * Returns the original adapter wrapped in this decorator
     *
     * @return the original adapter
     */
    public RecyclerView.Adapter getOriginalAdapter() {
        return mOriginalAdapter;
    }

    /**
     * The internal scroll listener to handle all the necessary list scroll behaviors.
     */
    private RecyclerScrollListener mOnScrollListener = new RecyclerScrollListener()
    {
        @Override
        public void onScrolledWithRange(RecyclerView recyclerView, int dx, int dy, int firstItem,
                                        int lastItem, int itemCount) {
            // The visible range is used only by the manager. The external listener gets the plain
            // onScrolled() with dx and dy.
            mManager.updateVisibleRange(firstItem, lastItem);

            if (mExternalScrollListener != null) {
                mExternalScrollListener.onScrolled(recyclerView, dx, dy);
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (mExternalScrollListener != null) {
                mExternalScrollListener.onScrollStateChanged(recyclerView, newState);
            }
        }
    };

    /**
     * Wraps the manager's ad holder so the ad view can go through RecyclerView recycling. Its
     * class tells the lifecycle callbacks which adapter owns a holder.
     */
    private class AdViewHolder extends RecyclerView.ViewHolder
    {
        private final NativeAdManager.AdItemHolder itemHolder;

        public AdViewHolder(NativeAdManager.AdItemHolder itemHolder) {
            // The root returned by createAdView(), which may be the wrapper it added, becomes the
            // RecyclerView item view.
            super(itemHolder.getView());
            this.itemHolder = itemHolder;
        }

        public NativeAdManager.AdItemHolder getItemHolder() {
            return itemHolder;
        }
    }
}
