package com.nornera.android.ads.nativeads.adapters;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.text.format.DateUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nornera.android.ads.AdError;
import com.nornera.android.ads.AdRequest;
import com.nornera.android.ads.AdType;
import com.nornera.android.ads.R;
import com.nornera.android.ads.core.AdRequestExecutor;
import com.nornera.android.ads.core.AdRequestTask;
import com.nornera.android.ads.exception.AdvertisementException;
import com.nornera.android.ads.nativeads.AdAdapterItemInterface;
import com.nornera.android.ads.nativeads.AdAdapterItemView;
import com.nornera.android.ads.nativeads.NativeListConfig;
import com.nornera.android.ads.private_.AdData;
import com.nornera.android.ads.private_.AdLoadRequest;
import com.nornera.android.ads.private_.AdapterDataSource;
import com.nornera.android.ads.private_.LayoutValidator;
import com.nornera.android.ads.private_.NativeAdData;
import com.nornera.android.ads.private_.VisualizationTracker;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.util.ThreadPool;
import com.nornera.android.core.util.Validator;

import java.util.LinkedList;

/**
 * Native ads management class for use in native list ads. This class decides at which list
 * positions ads are displayed, requests the ads and binds them to the ad views it creates.
 * <p>
 * The following policies are used:
 * <ul>
 * <li>Requesting policy (number of pending ads and requests, ad type);</li>
 * <li>
 * Exhibition policy (user's visible range, exhibition type (immediately, after scrolling));
 * </li>
 * </ul>
 * <p>The logic is shared by multiple adapters. The view creation methods are predefined and
 * it is up to the implementing adapter to call them.
 */
public class NativeAdManager
{
    /**
     * Constant that can be used as the ad item resource id to express that no click area is
     * expected to be set; the whole ad view is used instead.
     */
    static final int NO_CLICK_AREA = -1;

    private static final int REQUEST_ROUTE = 7;

    // Number of ads requested when loading starts and maximum number of pending ads.
    private static final int PENDING_ADS_COUNT = 6;

    // Maximum number of retries of an ad request after timeouts.
    private static final int FAILED_REQUEST_RETRIES = 6;

    // Base delay for retry ad requests in seconds (the delay is increased by the number of retries).
    private static final int FAILED_REQUEST_RETRY_DELAY = 1;

    // Maximum number of slots stepped over when searching for a free ad slot.
    private static final int MAX_SLOT_SEARCH_STEPS = 3;

    /**
     * Compared against the config's exhibition type. With immediately, visible slots may take ads.
     * With after_scrolling, the search starts from the edge of the visible range in the scroll
     * direction.
     */
    private static final String EXHIBITION_TYPE_IMMEDIATELY = "immediately";
    private static final String EXHIBITION_TYPE_AFTER_SCROLLING = "after_scrolling";

    // Creation/Initialization properties.
    @VisibleForTesting
    final int adViewType;
    private final Context context;
    private final AdapterDataSource dataSource;
    private final
    @LayoutRes
    int layoutResId;
    private final
    @IdRes
    int adFeedItemResId;
    @Nullable
    @VisibleForTesting
    AdInsertListener listener;
    // Updating properties.
    private boolean destroyed;

    // Configuration properties.
    @VisibleForTesting
    final VisualizationTracker visualizationTracker;
    /**
     * Requests in flight. Raised in loadNextAd() and lowered by each loaded or failed result.
     */
    @VisibleForTesting
    int pendingRequests;
    private AdRequest adRequest;

    // List updating.
    private int firstVisible;
    private int lastVisible;
    /**
     * Placed ads, keyed by adjusted position. SparseArray keeps keys sorted, which
     * countAdsBefore() relies on: a key's index plus one is the number of ads at or before it.
     */
    @VisibleForTesting
    final SparseArray<NativeAdData> adsByPosition;
    /**
     * Loaded ads waiting for a free slot, placed in arrival order. canLoadMore() keeps this queue
     * below PENDING_ADS_COUNT.
     */
    @VisibleForTesting
    final LinkedList<NativeAdData> pendingAds;

    /*
     * Configuration properties
     */
    private Boolean configValid;
    private String exhibitionType;
    private int initialPosition;
    private int itemsInterval;
    private int adsCountLimit;


    /**
     * Change of the last visible position on the latest visible range update:
     * <p>positive for down gesture; and
     * <p>negative for up gesture.
     */
    private int scrollDelta;

    /**
     * Constructs a NativeAdManager instance from an adapter data source. Considering
     * the specified layout resource id and the ad item resource id it is possible to
     * determine what can be managed (visibility and/or click).
     *
     * @param context           the context of this layout manager
     * @param dataSource        the data source which provides the essential functionality
     * @param layoutResId       the layout resource id.
     * @param adFeedItemResId   the id of the ad item view inside the layout.
     *                          Set to -1 to use the layout root instead.
     * @param listener          the ad insert listener to be notified when a new ad is inserted.
     *                          it can be set to null to ignore insert callbacks.
     */
    NativeAdManager(Context context, AdapterDataSource dataSource,
                    @LayoutRes int layoutResId, @IdRes int adFeedItemResId,
                    @Nullable AdInsertListener listener) {

        // Runs before any field is set, so an invalid layout fails construction with
        // IllegalArgumentException.
        validateLayout(context, layoutResId, adFeedItemResId);

        this.context = context;
        this.dataSource = dataSource;
        this.layoutResId = layoutResId;
        // With no click area given, the root's id is used if the root is an AdAdapterItemView. A
        // root without an id yields View.NO_ID, which equals NO_CLICK_AREA, so createAdView()
        // still sets its own id.
        this.adFeedItemResId = adFeedItemResId == NO_CLICK_AREA
                ? resolveAdItemResId(context, layoutResId)
                : adFeedItemResId;
        this.listener = listener;

        // View type used for the ad slots.
        adViewType = this.dataSource.getAdViewType();

        visualizationTracker = new VisualizationTracker();
        pendingRequests = 0;
        // -1 means no visible range yet; hasVisibleRange() tests against it.
        firstVisible = -1;
        lastVisible = -1;
        adsByPosition = new SparseArray<NativeAdData>();
        pendingAds = new LinkedList<NativeAdData>();

        destroyed = false;
    }

    /**
     * Call to start loading ads for this manager.
     *
     * @param adRequest the ad request to be used in loading operation.
     */
    void loadAds(AdRequest adRequest) {
        if (!Validator.isValidSDKVersion()) {
            DevLogger.w("Request ads failed. Unsupported Android SDK version.");
            return;
        }

        this.adRequest = adRequest;

        // Before a config arrives every call sends a request, so all six go out. Once the config
        // is known, canLoadMore() limits them.
        for (int i = 0; i < PENDING_ADS_COUNT; i++) {
            loadNextAd();
        }
    }

    /**
     * Validates the layout resource used in this adapter to see if everything is correct (correct
     * types matching ids and valid SDK layouts).
     *
     * @param context         the context
     * @param layoutResId      the layout resource id.
     * @param adFeedItemResId the click area set for this layout.
     */
    private static void validateLayout(Context context,
                                       @LayoutRes int layoutResId, @IdRes int adFeedItemResId) {
        try {
            // Inflated without a parent only to be checked; the view is not kept.
            View view = LayoutInflater.from(context).inflate(layoutResId, null);
            LayoutValidator.validate(view);

            if (adFeedItemResId != NO_CLICK_AREA) {
                View interestedClickView = view.findViewById(adFeedItemResId);
                if (interestedClickView == null || !(interestedClickView instanceof AdAdapterItemView)) {
                    throw new IllegalArgumentException("The adFeedItemResId does not reference a valid " +
                            AdAdapterItemView.class.getCanonicalName());
                }
            }
        } catch (AdvertisementException e) {
            throw new IllegalArgumentException("Invalid Native Ad resource layout: "
                                                       + e.getFormattedMessage());
        }
    }

    // ================================================================================
    // Domain
    // ================================================================================

    /**
     * Returns the id of the root view of the specified layout resource if it is an ad item view.
     *
     * @param context  the context
     * @param layoutResId the layout resource id.
     * @return the root view id, or -1 if the root is not an ad item view
     */
    @IdRes
    private static int resolveAdItemResId(Context context, @LayoutRes int layoutResId) {
        View view = LayoutInflater.from(context).inflate(layoutResId, null);
        return (view instanceof AdAdapterItemView) ? view.getId() : NO_CLICK_AREA;
    }

    /**
     * Returns the view type for this item in the list view.
     *
     * @param position the position which view is requesting
     * @return the view type
     */
    public int getItemViewType(int position) {
        return isAd(position)
                ? adViewType
                : dataSource.getItemViewType(toOriginalPosition(position));
    }

    /**
     * Returns if the specified view type belongs to an ad slot.
     *
     * @param viewType the view type to be verified
     * @return true, if the specified type belongs to an ad slot
     */
    boolean isAdViewType(int viewType) {
        return viewType == adViewType;
    }

    /**
     * Returns the object at current position, it will be be null if it is an ad view.
     *
     * @param position the item/ad position
     * @return the item/ad object
     * @see android.widget.ListAdapter#getItem(int)
     */
    public Object getItem(int position) {
        return isAd(position) ? null : dataSource.getItem(toOriginalPosition(position));
    }

    /**
     * Returns the item id for some position.
     *
     * @see android.widget.ListAdapter#getItemId(int)
     */
    public long getItemId(int position) {
        // The negated identity hash of the placed ad object, so the id stays with that ad while it
        // holds the slot.
        return isAd(position) ? -1 * System.identityHashCode(adsByPosition.get(position))
                : dataSource.getItemId(toOriginalPosition(position));
    }

    /**
     * Returns view types count
     */
    public int getViewTypeCount() {
        return dataSource.getViewTypeCount() + 1;  // Plus one for the add view.
    }

    // ------------------------------------------------------------------
    // Adjusted positions.
    // ------------------------------------------------------------------

    /**
     * Method used to verify if there must be an ad slot to the given position (item's position not
     * considering current ads). It only determines if there must be an ad slot not if it exists.
     *
     * @return if there must be an ad slot in the given position
     */
    private boolean isAdSlot(int position) {
        // Slots repeat every itemsInterval + 1 positions from initialPosition, the extra one being
        // the ad itself. With initialPosition 3 and interval 3, the slots are 3, 7 and 11.
        return position >= initialPosition
                && (position - initialPosition) % (itemsInterval + 1) == 0;
    }

    /**
     * Returns if in this position there is an ad slot.
     *
     * @param position the slot to be verified
     * @return if there is an ad slot in the given position
     */
    boolean isAd(int position) {
        // Only placed ads count. An empty slot is treated as an item position.
        return adsByPosition.get(position) != null;
    }

    /**
     * Method to convert from adjusted position to non-adjusted position. Returns the position of an
     * item relative to the it's view position (ads included)
     * by subtracting the number of ads placed before it.
     *
     * @param adjustedPosition the position to be converted
     * @return the position argument minus the amount of ads before it
     */
    int toOriginalPosition(int adjustedPosition) {
        // Counts ads strictly before the position. With ads at 3 and 7, position 8 gives 8 - 2 =
        // 6.
        return adjustedPosition - countAdsBefore(adjustedPosition -1);
    }

    int getCount() {
        return adsByPosition.size() + dataSource.getCount();
    }

    /**
     * Method to convert from non-adjusted position to an adjusted one.
     *
     * @param originalPosition the position to be converted to adjusted
     * @return the (adjusted) position of the original item position
     */
    int getAdjustedPosition(int originalPosition) {
        // Starts from the ads at or before the original index, then walks forward, and each ad met
        // pushes the end one further. With ads at 3 and 7, original 6 starts with end 7, meets the
        // ad at 7 and ends at 8.
        int position = originalPosition;
        int ads = countAdsBefore(position);
        int lastPosition = originalPosition + ads;
        while (position < lastPosition) {
            position++;
            if (isAd(position)) {
                ads++;
                lastPosition++;
            }
        }
        return position;
    }

    private int countAdsBefore(int adjustedPosition) {
        int ads = 0;
        // Walks down to the nearest placed ad, whose sorted index plus one is the number of ads at
        // or before the start. Positions below initialPosition are not checked, since no slot lies
        // there.
        while (adjustedPosition >= initialPosition) {
            if (adsByPosition.get(adjustedPosition) != null) {
                ads = adsByPosition.indexOfKey(adjustedPosition) + 1;
                break;
            }
            adjustedPosition--;
        }
        return ads;
    }

    private int maxAds() {
        // Passes the last item index, not the count: 10 items give index 9.
        return adsForCount(dataSource.getCount() - 1);
    }

    private int adsForCount(int lastIndex) {
        if (lastIndex < initialPosition) {
            return 0;
        }

        // With initialPosition 3 and interval 3, index 9 gives (9 - 3) / 3 + 1 = 3 ads. A limit of
        // 0 means no limit.
        int rawAds = (lastIndex - initialPosition) / itemsInterval + 1;
        if (adsCountLimit > 0 && adsCountLimit < rawAds) {
            rawAds = adsCountLimit;
        }
        return rawAds;
    }

    /**
     * Returns the last adjusted position that there could be an ad slot.
     *
     * @return last adjusted position
     */
    private int lastAdPosition() {
        // Same example: 3 + (3 - 1) * 4 = 11. When no ads fit, this falls below initialPosition,
        // so every slot search returns -1.
        return initialPosition + (maxAds() - 1) * (itemsInterval + 1);
    }

    // ------------------------------------------------------------------
    // View manipulation.
    // ------------------------------------------------------------------

    /**
     * A range changed listener to tell ad manager about current dimensions of visible range.
     * If the range changed, pending ads are scheduled to fill the slots, or a new ad is requested
     * when there are neither pending ads nor pending requests.
     */
    void updateVisibleRange(int first, int last) {
        boolean sameRange = first == firstVisible && last == lastVisible;
        if (!sameRange) {
            // Taken before lastVisible is overwritten. The first update compares against -1, so it
            // counts as a downward scroll.
            scrollDelta = last - lastVisible;
            firstVisible = first;
            lastVisible = last;

            // A new request is sent only when nothing is queued and nothing is in flight.
            // Otherwise queued ads are placed first.
            if (pendingAds.isEmpty()) {
                if (pendingRequests == 0) {
                    loadNextAd();
                }
            } else {
                scheduleFill();
            }
        }
    }

    /**
     * Slot filling policy implementation. This method schedules the main thread to execute fill
     * operation over the queue of pending ads and slots.
     */
    private void scheduleFill() {
        //to prevent uneeded calls to the UI tread
        if (!isConfigEnabled() || findNextAdPosition() <=0 || pendingAds.size() <=0)
            return;
        // Posted to the main thread, where the adapters read adsByPosition and receive the insert
        // notifications.
        final Runnable fillSlotsOperation = new Runnable()
        {
            @Override
            public void run() {
                // The next position is searched again after each insertion, because every inserted
                // ad shifts the positions after it. 0 and -1 both stop the loop; a valid config
                // never leaves initialPosition at 0.
                while (pendingAds.size() > 0) {
                    int position = findNextAdPosition();
                    if (position <= 0) {
                        break;
                    }

                    // Placed before notifying, so the listener's adapter already counts the new
                    // ad.
                    adsByPosition.put(position, pendingAds.remove());

                    notifyAdInserted(position);

                    // Every time an ad is loaded set another load request call.
                    loadNextAd();
                }
            }
        };

        ThreadPool.postOnMain(fillSlotsOperation);
    }

    /**
     * Method used to notify the ad position to the listener.
     *
     * @param position the adjusted position for ad insertion
     */
    private void notifyAdInserted(int position) {
        if (listener != null) {
            listener.onAdInserted(position);
        }
    }

    /**
     * Returns the next position for ad insertion considering dimension of visible range.
     *
     * @return the adjusted position for next ad, -1 if not available
     */
    private int findNextAdPosition() {
        // Exhibition type policies:
        // - After scrolling searches from the edge of the visible range in the scroll direction.
        // - Otherwise the slot nearest to the middle of the visible range is used.

        return EXHIBITION_TYPE_AFTER_SCROLLING.equals(exhibitionType)
                ? scrollDelta >= 0
                ? findNextForward(lastVisible, 0)
                : findPrevBackward(firstVisible, 0)
                : findNearestAdPosition((firstVisible + lastVisible) / 2);
    }

    /**
     * Returns the nearest position for ad insertion around the specified position.
     *
     * @param startPosition adjusted position to search for an ad
     * @return the adjusted position for next ad, -1 if not available
     */
    private int findNearestAdPosition(int startPosition) {
        int adPosition;
        // A free slot right at the middle is taken even if it is visible. Otherwise the closer of
        // the previous and next candidates wins, and a tie goes to the next one.
        if (isAdSlot(startPosition) && startPosition <= lastAdPosition() && adsByPosition.get(startPosition) == null) {
            adPosition = startPosition;
        } else {
            int prevPosition = findPrevBackward(startPosition, 0);
            int nextPosition = findNextForward(startPosition, 0);

            if (prevPosition == -1) {
                adPosition = nextPosition;
            } else if (nextPosition == -1) {
                adPosition = prevPosition;
            } else {
                adPosition = startPosition - prevPosition < nextPosition - startPosition
                        ? prevPosition
                        : nextPosition;
            }
        }
        return adPosition;
    }

    /**
     * Recursive method to find next available position after specified adjusted position. Slots
     * that already hold an ad are skipped, and so are visible slots unless the exhibition type is
     * immediately.
     *
     * @param startPosition the adjusted position to start searching from
     * @param count         the number of repeats that were made by this recursive search method
     * @return the adjusted position for next valid ad
     */
    private int findNextForward(int startPosition, int count) {
        // At most three slots are stepped over. After that, -1 is returned even if a free slot
        // lies further on.
        if (count == MAX_SLOT_SEARCH_STEPS) {
            return -1;
        }

        int nextSlot = nextSlotAfter(startPosition);
        // Occupied slots are skipped, and so are visible ones unless the exhibition type is
        // immediately.
        return nextSlot != -1
                && (adsByPosition.get(nextSlot) != null
                || (!EXHIBITION_TYPE_IMMEDIATELY.equals(exhibitionType)
                && isVisible(nextSlot)))
                ? findNextForward(nextSlot, count + 1) : nextSlot;
    }

    private int nextSlotAfter(int startPosition) {
        int pos;
        if (startPosition < initialPosition) {
            pos = initialPosition;
        } else {
            // Rounds up to the next slot strictly after the start: with initialPosition 3 and
            // interval 3, 5 gives 7 and 7 gives 11.
            pos = startPosition + itemsInterval + 1 -
                    (startPosition - initialPosition) % (itemsInterval + 1);
        }

        // Slots beyond the number of ads the items allow, or past the current end of the list, are
        // not offered.
        if (pos > lastAdPosition()) {
            pos = -1;
        }

        return pos < getCount() ? pos : -1;
    }

    /**
     * Same as {@link NativeAdManager#findNextForward(int, int)}, but in the
     * previous position.
     */
    private int findPrevBackward(int startPosition, int count) {
        if (count == MAX_SLOT_SEARCH_STEPS) {
            return -1;
        }

        int prevSlot = prevSlotBefore(startPosition);
        return prevSlot != -1
                && (adsByPosition.get(prevSlot) != null
                || (!EXHIBITION_TYPE_IMMEDIATELY.equals(exhibitionType)
                && isVisible(prevSlot)))
                ? findPrevBackward(prevSlot, count + 1) : prevSlot;
    }

    private int prevSlotBefore(int startPosition) {
        int pos;
        // Nothing lies before initialPosition, so a slot at initialPosition has no previous one.
        if (startPosition <= initialPosition) {
            pos = -1;
        } else if (isAdSlot(startPosition)) {
            // From a slot, step a full period back: 7 gives 3.
            pos = startPosition - itemsInterval - 1;
        } else {
            // From a non-slot, round down to the slot below: 9 gives 7.
            pos = startPosition - (startPosition - initialPosition) % (itemsInterval + 1);
        }

        return pos <= lastAdPosition() ? pos : -1;
    }

    // ================================================================================
    // Configuration
    // ================================================================================

    /**
     * Method to handle received config and adjust necessary settings.
     *
     * @param config the received config
     */
    @VisibleForTesting
    void onConfigReceived(@NonNull NativeListConfig config) {
        // Only the first config is applied. An invalid one still counts as received, and
        // loadNextAd() then sends no more requests.
        if (hasConfig()) {
            return;
        }

        configValid = validateConfig(config);
        if (configValid) {
            // an initial position of zero falls back to the items interval.
            initialPosition = config.getInitialPosition() == 0 ? config.getItemsInterval() : config.getInitialPosition();
            itemsInterval = config.getItemsInterval();
            adsCountLimit = config.getAdsCountLimit();
            exhibitionType = config.getExhibitionType();
        }
    }

    /**
     * Method to validate the specified ad configuration for this module.
     *
     * @param config the ad configuration to be validated
     * @return true, if the configuration is valid
     */
    private boolean validateConfig(NativeListConfig config) {
        String adUnitMsg = adRequest != null && adRequest.getAdUnitId() != null
                ? " Ad unit: " + adRequest.getAdUnitId()
                : "";

        // These checks keep the slot arithmetic valid. An interval above zero avoids division by
        // zero in adsForCount(), and an ads count limit of 0 means unlimited.
        if (config.getExhibitionType() == null) {
            DevLogger.e("Invalid 'exhibition type' received." + adUnitMsg);
            return false;
        } else if (config.getInitialPosition() < 0) {
            DevLogger.e("Invalid 'initial position' received <"
                    + config.getInitialPosition() + ">." + adUnitMsg);
            return false;
        } else if (config.getItemsInterval() <= 0) {
            DevLogger.e("Invalid 'items interval' received <"
                    + config.getItemsInterval() + ">." + adUnitMsg);
            return false;
        } else if (config.getAdsCountLimit() < 0) {
            DevLogger.e("Invalid 'ads count limit' received <"
                    + config.getAdsCountLimit() + ">." + adUnitMsg);
            return false;
        }
        return true;
    }

    // ================================================================================
    // Data
    // ================================================================================

    @VisibleForTesting
    protected void loadNextAd() {
        // Before a config arrives, requests go out unchecked because only a response carries the
        // config that limits them. After destroy() adRequest is null, so retries and fills request
        // nothing.
        if (adRequest == null ||
                hasConfig() && (!isConfigEnabled() || !canLoadMore())) {
            return;
        }

        // Counted before the request runs, so canLoadMore() sees it at once.
        pendingRequests++;

        // Request config with every ads request.
        adRequest.setNativeListConfigEnabled(true);

        AdLoadRequest request = new AdLoadRequest(AdType.NATIVE_LARGE, adRequest, REQUEST_ROUTE);
        AdRequestExecutor.execute(new AdLoader(context, request));
    }

    private boolean canLoadMore() {
        // Placed, queued and in-flight ads together stay below what the list can hold, and the
        // queue stays below PENDING_ADS_COUNT.
        return (adsByPosition.size() + pendingAds.size() + pendingRequests < maxAds()) &&
                pendingAds.size() < PENDING_ADS_COUNT;
    }

    // ================================================================================
    // Validation state getters
    // ================================================================================

    private boolean hasConfig() {
        return configValid != null;
    }

    private boolean isConfigEnabled() {
        return configValid != null && configValid;
    }

    private boolean hasVisibleRange() {
        return firstVisible > -1;
    }

    private boolean isVisible(int position) {
        return position >= firstVisible && position <= lastVisible;
    }

    private boolean isDestroyed() {
        return destroyed;
    }

    // ================================================================================
    // Resources
    // ================================================================================

    /**
     * Releases used resources in this manager.
     */
    public void destroy() {
        // Clearing listener and adRequest stops insert notifications and new requests. The flag
        // makes the loaders drop results of requests already in flight.
        visualizationTracker.destroy();
        listener = null;
        adRequest = null;
        destroyed = true;
    }

    View createAdView(ViewGroup viewGroup) {
        Context context = viewGroup.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View adView = inflater.inflate(layoutResId, viewGroup, false);

        // Wraps and sets id for custom layouts.
        if (adFeedItemResId == NO_CLICK_AREA) {
            // A custom layout whose root is not an AdAdapterItemView is wrapped in one. The id is
            // set so createHolder() can find the click area.
            if (!(adView instanceof AdAdapterItemView)) {
                AdAdapterItemView wrappedView = new AdAdapterItemView(context);
                wrappedView.addView(adView);
                adView = wrappedView;
            }
            adView.setId(R.id.ilm_native_ad);
        }

        return adView;
    }

    AdItemHolder createHolder(View view) {
        // Must match the id set in createAdView() when no click area was given.
        int clickAreaId = adFeedItemResId == NO_CLICK_AREA
                ? R.id.ilm_native_ad
                : adFeedItemResId;
        return new AdItemHolder(view, clickAreaId, visualizationTracker);
    }

    void bindHolder(AdItemHolder holder, int position) {
        // A position without an ad binds null, which hides the ad item view.
        holder.bindAd(adsByPosition.get(position));
    }

    // ================================================================================
    // Helper classes
    // ================================================================================

    /**
     * Simple interface used to notify about insertion.
     */
    interface AdInsertListener
    {
        void onAdInserted(int position);
    }

    /**
     * AdLoader handles the results of an ad request: the received configuration, the loaded ad
     * or the error, retrying the request after timeouts.
     */
    @VisibleForTesting
    class AdLoader extends AdRequestTask<NativeAdData, NativeListConfig>
    {
        @VisibleForTesting
        int retryCount;
        @VisibleForTesting
        Handler retryHandler;

        AdLoader(Context context, AdLoadRequest request) {
            super(context, request);
            // Retries are posted on the main looper.
            retryHandler = new Handler(Looper.getMainLooper());
            retryCount = 0;
        }

        @Override
        public void onConfigLoaded(NativeListConfig config) {
            onConfigReceived(config);
        }

        @Override
        public void onAdLoaded(NativeAdData ad) {
            // After destroy() a result is dropped without touching the counters or the queue.
            if (isDestroyed()) {
                return;
            }

            pendingRequests--;
            pendingAds.add(ad);
            retryCount = 0;

            // With the immediately exhibition type, or once a visible range is known, ads are
            // inserted without waiting for a scroll.
            if (EXHIBITION_TYPE_IMMEDIATELY.equals(exhibitionType)
                    || hasVisibleRange()) {
                scheduleFill();
            }
        }

        @Override
        public void onLoadFailed(AdError error) {
            if (isDestroyed()) {
                return;
            }

            pendingRequests--;

            // Only timeouts are retried, at most six times for this loader. Other errors only free
            // the request.
            if (error == AdError.TIMEOUT && retryCount < FAILED_REQUEST_RETRIES) {
                retryCount++;
                retryHandler.postDelayed(new Runnable()
                {
                    @Override
                    public void run() {
                        // A retry passes loadNextAd()'s checks, so it follows the config limits and
                        // sends nothing after destroy(). This loader is sent again, so that its
                        // retryCount keeps counting.
                        if (adRequest == null || hasConfig() && (!isConfigEnabled() || !canLoadMore())) {
                            return;
                        }
                        pendingRequests++;
                        AdRequestExecutor.execute(AdLoader.this);
                    }
                }, retryDelay());
            }
        }

        private long retryDelay() {
            // Grows with the square of retryCount, which is raised before this is read: 1 s, 4 s,
            // 9 s, up to 36 s on the sixth retry.
            return (retryCount * retryCount) * FAILED_REQUEST_RETRY_DELAY * DateUtils.SECOND_IN_MILLIS;
        }
    }

    /**
     * Internal view holder for views created in em this manager.
     */
    static class AdItemHolder
    {
        private final View adView;
        private final AdAdapterItemView adItemView;
        private final VisualizationTracker visualizationTracker;

        AdItemHolder(View adView, @IdRes int clickAreaId, VisualizationTracker tracker) {
            this.adView = adView;
            // validateLayout() checks a given click area id, and createAdView() sets
            // R.id.ilm_native_ad on an AdAdapterItemView, so this lookup targets that type.
            this.adItemView = adView.findViewById(clickAreaId);
            this.adItemView.setAdListener(new AdAdapterItemInterface()
            {
                @Override
                public boolean onAdClick(AdAdapterItemView nativeAdAdapterItem) {
                    return false;
                }

                @Override
                public boolean isAdVisualizationRegistered(AdData ad) {
                    return AdItemHolder.this.visualizationTracker.isRegistered(ad);
                }
            });
            this.visualizationTracker = tracker;
        }

        public void bindAd(@Nullable NativeAdData ad) {
            if (ad == null) {
                // A recycled holder may be bound to a slot with no ad; hiding the view keeps an
                // earlier ad from showing.
                this.adItemView.setVisibility(View.GONE);
                return;
            }

            this.adItemView.setAd(ad);
            this.adItemView.setVisibility(View.VISIBLE);

            // Always register visualization on binding, even if it has been registered.
            visualizationTracker.register(ad, adItemView, new VisualizationTracker.OnRegisteredListener()
            {
                @Override
                public void onRegistered() {
                    adItemView.onVisualizationRegistered();
                }
            });
        }

        View getView() {
            return adView;
        }
    }
}
