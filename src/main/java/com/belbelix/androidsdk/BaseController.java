/*
 * Drives the ad lifecycle for one placement: it loads ads into a pool, binds them to views,
 * records impressions, gates clicks and reports to a listener. loadAd first serves from a static
 * per-zone pool that every controller built for the same zone id shares, and requests from the
 * network only when that pool is not above the configured minimum buffer. The load task calls back
 * into onLoadAdSuccess or onLoadAdFailure. Success parses the slots into models, appends the valid
 * ones to the pool and passes on to onLoadAdDone, which displays them unless the load was a
 * preload. A status field blocks overlapping requests, an impression removes a model from the
 * pool, and each click must pass visibility and count thresholds before it redirects.
 */
package com.belbelix.androidsdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belbelix.androidsdk.logging.BelbelixLogger;
import com.belbelix.androidsdk.ui.AdChoicesView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;

/**
 * Base class for Belbelix Controllers
 */
@SuppressWarnings({"WeakerAccess", "UnusedReturnValue"})
public class BaseController<T extends BaseListener> implements AdLoadTask.AdLoadTaskListener {

    // Keyed by zone id. Because the map is static, each list lives for the process and is shared
    // by every controller for that zone. Models enter in onLoadAdSuccess and leave on impression
    // or, through getPoolAds, on expiry.
    static HashMap<String, List<BaseModel>> placementPool = new HashMap<>();

    // Static, so the per-model click counts that handleClickOnAdView keeps are shared across all
    // controllers and do not restart when a new controller is built.
    static ClickManager clickManager = new ClickManager();

    Belbelix belbelix;

    ImpressionManager impressionManager;
    public ImageManager imageManager;
    VideoManager videoManager;
    // A SoftReference lets the Activity be collected under memory pressure, so get() can return
    // null. handleClickOnAdView and loadFullscreenVideo check for that before using it.
    SoftReference<Activity> softActivity = null;
    String placementName;
    // Only LOADING is tested: loadAd skips a new request while it holds. The load task callbacks
    // move it back to IDLE or FAIL.
    Status status;
    private T _listener;

    // This is the same list object as placementPool's entry for placementName, so additions and
    // removals here are seen by every other controller on that zone.
    private List<BaseModel> currentPlacementPool;

    // Upper bound on the load-click count per model id. It is read once from the general dynamic
    // configuration at construction, so later configuration updates do not change it for this
    // controller.
    final int MAX_CLICKS;

    // The exact handle-click count at which a click may go on to the load-click check; a count
    // below or above it is only logged.
    final int MIN_CLICK_TRIGGER;

    // ---- INTERNAL METHODS ---- //

    BaseController(Activity activity, String apiKey, String zoneId, String mediation) {
        belbelix = Belbelix.getInstance(activity);
        belbelix.setKey(apiKey);
        // The three-argument constructor passes an empty mediation name here.
        belbelix.setMediationAdapter(mediation);

        impressionManager = new ImpressionManager();
        imageManager = new ImageManager(activity);
        videoManager = new VideoManager(activity);

        softActivity = new SoftReference<>(activity);

        placementName = zoneId;

        status = Status.IDLE;

        // Reuses an existing pool, so ads loaded by an earlier controller for this zone can still
        // be served. Otherwise a fresh list is registered under the zone id.
        if (placementPool.containsKey(zoneId)) {

            currentPlacementPool = placementPool.get(zoneId);

        } else {

            currentPlacementPool = new ArrayList<>();
            placementPool.put(zoneId, currentPlacementPool);
        }

        BelbelixLogger.addPlacementInfo(zoneId);

        // Get parameters from Dynamic Configuration

        MAX_CLICKS = DynamicConfiguration.getIntFallbackToDefault(
                "general",
                DynamicConfiguration.Settings.maxClicks);

        MIN_CLICK_TRIGGER = DynamicConfiguration.getIntFallbackToDefault("general",
                DynamicConfiguration.Settings.minClickTrigger);
    }

    BaseController(Activity activity, String apiKey, String zoneId) {
        // Delegates with an empty mediation adapter name.
        this(activity, apiKey, zoneId, "");
    }

    public void setLogger(Boolean flag, String levels) {
        belbelix.setLogger(flag, levels);
    }

    public void setSandbox(boolean flag) {
        belbelix.setSandbox(flag);
    }

    protected String getPlacementName() {
        return placementName;
    }

    /**
     * Clears the impression set and the media cache of the Belbelix SDK
     */
    public void clear() {
        // Clears the managers and drops the listener. The shared placement pool and the static
        // click counts are left untouched, so pooled ads survive a clear.
        imageManager.clear();
        impressionManager.clear();
        videoManager.clear();
        _listener = null;
    }

    // ---- AD LOADING METHODS ---- //

    /**
     * Starts the process of loading an ad
     */
    void loadAd() {
        // Loads one slot as a preload: models go into the pool and onLoadAdDone does not call
        // displayAd.
        loadAd(1, true);
    }

    /**
     * Loads the process of loading an ad
     */
    void loadAd(int slotsSize, boolean preloading) {

        // getPoolAds prunes expired models from the shared pool before its size is compared.
        List<BaseModel> ads = getPoolAds();

        // The comparison is strict and bufferMin is read per placement on each call. With a
        // bufferMin of 2, a pool of 3 is served at once, while a pool of 2 still triggers a
        // request.
        if (ads.size() > DynamicConfiguration.getIntFallbackToDefault(placementName,
                DynamicConfiguration.Settings.bufferMin)) {

            // Serves the pool with no network call and leaves status unchanged. The preloading
            // flag of this call decides whether displayAd runs.
            onLoadAdDone(preloading, ads);

            BelbelixLogger.BelbelixLog(true, BelbelixLogger.Levels.DEBUG, "Funnel|LoadAds but pool isn't empty",
                    null, "placement", placementName);

        } else {
            try {
                // A request starts from IDLE or after a FAIL. While LOADING, or with slotsSize
                // below 1, the call does nothing and no callback fires.
                if (status != Status.LOADING && slotsSize >= 1) {

                    // status becomes LOADING only after both the request and the task are built,
                    // so an exception from either constructor reaches the catch, which sets FAIL.
                    BaseAdRequest request =
                            new BaseAdRequest(placementName, slotsSize, preloading, belbelix.getDeviceInfo());

                    AdLoadTask currentLoadTask = new AdLoadTask(belbelix.getApiKey(), request, this, softActivity.get());
                    status = Status.LOADING;

                    // From Honeycomb on, the task runs on the executor in Belbelix.Executor; older
                    // platforms fall back to plain execute().
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        currentLoadTask.executeOnExecutor(Belbelix.Executor);
                    } else {
                        currentLoadTask.execute();
                    }

                }
            } catch (Exception e) {
                // The listener is not notified on this path; only the log records the failure.
                status = Status.FAIL;
                BelbelixLogger.BelbelixLog(BelbelixLogger.Levels.ERROR,
                        "Could not load Ad for placement",
                        e,
                        "placement",
                        placementName);
            }
        }
    }

    @Override
    public final void onLoadAdSuccess(BaseAdRequest request, BaseAdResponse response) {

        // status is reset before the response is checked. An empty response routed to onLoadAdFail
        // therefore leaves status IDLE, not FAIL.
        status = Status.IDLE;

        // A null response, a missing ads array and an empty one are all reported to onLoadAdFail
        // with GENERIC.
        if (response == null || response.getJSONSlots() == null || response.getJSONSlots().length() == 0) {

            onLoadAdFail(request, AdError.GENERIC, new Exception("Null Response OR Response without a slot"));

            BelbelixLogger.BelbelixLog(BelbelixLogger.Levels.WARN,
                    "Load ads list is empty",
                    null,
                    "placement",
                    placementName);


        } else {

            List<BaseModel> ads = new ArrayList<>();

            // Each slot becomes a BaseModel tagged with the response's request id. Invalid models
            // are logged and dropped, so ads may be shorter than the slot count, or even empty,
            // and onLoadAdDone still runs.
            final int totalResponseAds = response.getJSONSlots().length();

            for (int i = 0; i < totalResponseAds; i++) {

                BaseModel model = new BaseModel(response.getJSONSlots().optJSONObject(i), response.getRequestId());
                if (model.isValid()) {
                    ads.add(model);

                    // With preloadVast enabled, the video for each accepted model is requested
                    // right away, with no media callback.
                    if (DynamicConfiguration.getBoolean("general",
                            DynamicConfiguration.Settings.preloadVast)) {
                        videoManager.requestVideo(model, null, getListener());
                    }

                } else {
                    BelbelixLogger.BelbelixLog(BelbelixLogger.Levels.WARN,
                            "AdModel is not valid",
                            null,
                            "id",
                            model.getId(),
                            "placement",
                            placementName);
                }
            }

            // Append bids to pool.
            currentPlacementPool.addAll(ads);

            // The preloading flag comes from the request object, so the flag set when the request
            // was made decides whether displayAd runs.
            onLoadAdDone(request.preloading, ads);
        }
    }

    @Override
    public final void onLoadAdFailure(BaseAdRequest request, AdError errorCode, Exception e) {
        // FAIL persists until the next load, which loadAd starts as it does from IDLE.
        status = Status.FAIL;
        // Unlike the empty-response case in onLoadAdSuccess, this path leaves status at FAIL.
        onLoadAdFail(request, errorCode, e);
    }

    /**
     * Method that gets called when the load of the ad is done, before it is being displayed
     *
     * @param preloading preloading status when Ad is loaded
     * @param ads        the final list of ads loaded
     */
    void onLoadAdDone(boolean preloading, List<BaseModel> ads) {

        BelbelixLogger.BelbelixLog(true,
                BelbelixLogger.Levels.DEBUG,
                "Funnel|onLoadAdDone",
                null,
                "placement",
                placementName);
        // Preloaded ads wait in the pool; only a non-preloading load displays them now.
        if (!preloading) {
            displayAd();
        }
    }

    /**
     * Method that gets called when the load fails
     *
     * @param e the Exception that was thrown
     */
    void onLoadAdFail(BaseAdRequest request, AdError errorCode, Exception e) {

        // A null error code skips logging but still reaches the listener, which then receives
        // null.
        if (errorCode != null) {

            String req = "";

            // Serialising the request is best effort. If it fails, req stays empty and the error
            // is still logged.
            try {
                req = request.getJsonObject().toString();
            } catch (Exception ignored) {
            }

            BelbelixLogger.BelbelixLog(BelbelixLogger.Levels.ERROR,
                    "onLoadAdFail " + (e != null ? e.getMessage() : ""),
                    e,
                    "request",
                    req,
                    "adError",
                    errorCode.toString(),
                    "placement",
                    placementName);
        }

        // The listener is null before setListener and after clear(). In that case the error is
        // only logged.
        T listener = getListener();

        if (listener != null) {
            listener.onAdError(errorCode);
        }
    }

    /**
     * Used to display the ads loaded to the user
     *
     * @return true if the data were displayed successfully
     */
    boolean displayAd() {
        BelbelixLogger.BelbelixLog(true,
                BelbelixLogger.Levels.DEBUG,
                "Funnel|displayAd",
                null,
                "placement",
                placementName);
        // Logs the funnel step and reports success without touching any view.
        return true;
    }

    // ---- MEDIA LOADING METHODS ---- //

    /**
     * This method is called to load the media into the appropriate views. Also here the vast tag is handled
     *
     * @param model      model for additional bind
     * @param imageView  The ImageView for image that should load the Asset image into
     * @param videoView  The VideoView VideoView that should load the VAST tag into
     */
    public void loadMedia(BaseModel model, ImageView imageView, VideoView videoView) {

        // A null model is logged and nothing is bound.
        if (model == null) {
            BelbelixLogger.BelbelixLog(BelbelixLogger.Levels.ERROR,
                    "Invalid BaseModel",
                    null,
                    "placement",
                    placementName);
            return;
        }

        bindModelToMediaViews(model, imageView, videoView, null);

    }

    // Chooses video when the model has a VAST tag, otherwise the image if it is valid. In each
    // branch at most one of the two asset views is left visible, and advancedVideoAsset is shown
    // only when video was chosen.
    void bindModelToMediaViews(@NonNull final BaseModel model, final ImageView imageAsset, final VideoView videoAsset,
                               View advancedVideoAsset) {

        if (model.hasVastTag()) {

            // With no video view, the image is shown instead, and the method returns before
            // advancedVideoAsset is updated.
            if (videoAsset == null) {
                if (imageAsset != null) {
                    fallbackToImage(imageAsset, model.getImage().getUrl());
                    BelbelixLogger.BelbelixLog(BelbelixLogger.Levels.ERROR,
                            "VideoModel without VideoView",
                            null,
                            "id",
                            model.getId(),
                            "placement",
                            placementName);
                }
                return;
            }

            if (imageAsset != null) {
                imageAsset.setVisibility(View.GONE);
            }

            if (videoAsset != null) {
                videoAsset.setVisibility(View.VISIBLE);
            }

            // The request is asynchronous. The visibility changes above happen before the outcome
            // is known, success plays the video in videoAsset, and failure swaps back to the
            // image.
            videoManager.requestVideo(model,
                    new VastParseAndVideoDownloadTask.Listener() {
                        @Override
                        public void onSuccess(final BaseModel model) {

                            VideoModel video = model.getVideo();
                            // softActivity.get() may already be null when the download completes;
                            // it is passed on as is.
                            videoAsset.setListener(new BelbelixVideoListener(softActivity.get(), BaseController.this));
                            videoAsset.playVideo(video);
                        }

                        @Override
                        public void onFailure(VastParseAndVideoDownloadTask.Exception exception) {
                            if (videoAsset != null) {
                                videoAsset.setVisibility(View.GONE);
                            }
                            // fallbackToImage ignores a null imageAsset, so a failure with no
                            // image view just hides the video.
                            fallbackToImage(imageAsset, model.getImage().getUrl());
                            BelbelixLogger.BelbelixLog(BelbelixLogger.Levels.ERROR,
                                    "Failed to load Video, fallback to Image ",
                                    exception,
                                    "ad",
                                    exception.getModel().getId(),
                                    "placement",
                                    placementName);
                        }
                    },
                    getListener());
        } else if (model.getImage().isValid()) {

            // Image-only model: any video view is hidden and the image is loaded.
            if (videoAsset != null) {
                videoAsset.setVisibility(View.GONE);
            }
            fallbackToImage(imageAsset, model.getImage().getUrl());
        } else {
            BelbelixLogger.BelbelixLog(BelbelixLogger.Levels.ERROR, "No valid media Asset", null,
                    "id", model.getId(), "placement", placementName);
            return;
        }

        // Reached after the video was requested or the image path ran. Its visibility follows
        // whether the model carries a VAST tag.
        if (advancedVideoAsset != null) {
            advancedVideoAsset.setVisibility(model.hasVastTag() ? View.VISIBLE : View.GONE);
        }
    }

    // The view is made visible before the asynchronous load starts. A null view makes this a
    // no-op.
    void fallbackToImage(ImageView imageAsset, String url) {
        if (imageAsset != null) {
            imageAsset.setVisibility(View.VISIBLE);
            imageManager.loadImageInto(url, imageAsset);
        }
    }

    // ---- AD VIEW BINDING METHODS ---- //

    void bindAdModel2AdView(View adView, BaseModel model) {

        // The AdChoicesView check is skipped for mediated traffic. When the check fails, the
        // problem is only logged and binding continues.
        if (!belbelix.isMediated() && !adChoicesExistsInLayout(adView)) {
            BelbelixLogger.BelbelixLog(BelbelixLogger.Levels.ERROR,
                    "Ad layout must contains an AdChoicesView. Please check Belbelix Docs : https://www.belbelix" +
                            ".com/docs",
                    null,
                    "id",
                    model.getId(),
                    "placement",
                    placementName);
        }

        try {
            // Any exception from observing the view is logged, not rethrown, so a bad view does
            // not stop the caller.
            impressionManager.observeView(this, model, adView, createVisibilityConditions());

            BelbelixLogger.BelbelixLog(true,
                    BelbelixLogger.Levels.DEBUG,
                    "Funnel|bindAdModel2AdView",
                    null,
                    "id",
                    model.getId(),
                    "placement",
                    placementName);

        } catch (Exception e) {

            BelbelixLogger.BelbelixLog(true,
                    BelbelixLogger.Levels.ERROR,
                    "Fail to observe View",
                    e,
                    "id",
                    model.getId(),
                    "placement",
                    placementName);
        }
    }

    // Removes every pooled model whose id matches the one shown, so duplicates of that ad are
    // dropped too and it is not served again.
    void impressionRegistered(View view, BaseModel model) {

        BelbelixLogger.addAdInfo((model != null) ? model.getId() : null);

        // ListIterator.remove lets the shared list be pruned while it is walked without a
        // ConcurrentModificationException.
        ListIterator<BaseModel> modelListIterator = currentPlacementPool.listIterator();
        while (modelListIterator.hasNext()) {
            BaseModel it = modelListIterator.next();
            if (TextUtils.equals(it.getId(), model.getId())) {
                modelListIterator.remove();
            }
        }

        T listener = getListener();
        if (listener != null) {
            listener.onAdImpression();
        }

        BelbelixLogger.BelbelixLog(true,
                BelbelixLogger.Levels.DEBUG,
                "Funnel|onImpressionRegistered",
                null,
                "id",
                model.getId(),
                "placement",
                placementName);

    }

    // Returns true only when the redirect helper does. Each guard below logs and returns false.
    boolean handleClickOnAdView(BaseModel model, View adView) {

        BelbelixLogger.BelbelixLog(true, BelbelixLogger.Levels.DEBUG, "Funnel|handleClickOnAdView", null,
                "placement", placementName);

        if (model == null) {
            BelbelixLogger.BelbelixLog(BelbelixLogger.Levels.ERROR, "Could not click empty model", null,
                    "placement", placementName);
            return false;
        }

        if (softActivity == null || softActivity.get() == null) {
            BelbelixLogger.BelbelixLog(BelbelixLogger.Levels.ERROR,
                    "Could not redirect to URL because Activity is not available",
                    null,
                    "placement",
                    placementName);
            return false;
        }

        BelbelixLogger.addAdInfo((model != null) ? model.getId() : null);

        // A click counts only when the impression manager reports this model as visible under the
        // current conditions.
        if (adView == null || !impressionManager.isModelConsideredVisible(model)) {
            BelbelixLogger.BelbelixLog(BelbelixLogger.Levels.WARN,
                    "Could not perform click on view that " + "doesn't fulfil the visibility conditions",
                    null,
                    "visibilityCondition",
                    adView == null ? "null" : createVisibilityConditions().toString(),
                    "model",
                    model.getId(),
                    "placement",
                    placementName);
            return false;
        }

        String clickUrl = model.getDestinationUrl();
        if (TextUtils.isEmpty(clickUrl)) {
            BelbelixLogger.BelbelixLog(BelbelixLogger.Levels.ERROR,
                    "Could not redirect to URL because: URL is empty",
                    null,
                    "placement",
                    placementName);
            return false;
        }

        // A per-id count of click attempts, kept in the static click manager across controllers.
        int handleClicks = clickManager.getHandleClickCount().inc(model.getId());

        // Only a count equal to MIN_CLICK_TRIGGER proceeds. For example, with MIN_CLICK_TRIGGER 2,
        // returned counts 1, 2 and 3 give: log only, load-click check, log only.
        if (handleClicks < MIN_CLICK_TRIGGER) {
            BelbelixLogger.BelbelixLog(true,
                    BelbelixLogger.Levels.DEBUG,
                    "Trigger click less times than min threshold",
                    null,
                    "clicks",
                    Integer.toString(handleClicks));
        } // Trigger click too many times without first load
        else if (handleClicks > MIN_CLICK_TRIGGER) {

            BelbelixLogger.BelbelixLog(true,
                    BelbelixLogger.Levels.DEBUG,
                    "Trigger click too many times without first load",
                    null,
                    "clicks",
                    Integer.toString(handleClicks));
        } else {

            // only trigger loadClicks when click trigger is at min threshold.
            int loadClicks = clickManager.getLoadClickCount().inc(model.getId());

            // Above MAX_CLICKS, the handle count for this id is reset so a later attempt can reach
            // MIN_CLICK_TRIGGER again. The load count is not reset here.
            if (loadClicks > MAX_CLICKS) {

                clickManager.getHandleClickCount().reset(model.getId());

                BelbelixLogger.BelbelixLog(BelbelixLogger.Levels.ERROR,
                        "Trigger click above max threshold",
                        null,
                        "placement",
                        placementName,
                        "clicks",
                        Integer.toString(loadClicks));

            } else {

                // The redirect uses the destination, the click URLs and the trackers, and its
                // result becomes this method's result.
                return Utils.redirectUser(softActivity.get(), clickUrl, model.getClickUrls(), model.getTrackers(),
                        getListener(), model);
            }
        }
        return false;
    }

    // The VideoModel travels to VideoActivity as an Intent extra under the key "VideoModel".
    // Nothing happens if the Activity has been collected.
    void loadFullscreenVideo(VideoModel video) {

        if (video == null) {
            BelbelixLogger.BelbelixLog(BelbelixLogger.Levels.ERROR,
                    "Open fullscreen without model",
                    null,
                    "placement",
                    placementName);
            return;
        }

        Activity _activity = softActivity.get();
        if (_activity != null) {

            Intent videoIntent = new Intent(_activity, VideoActivity.class).putExtra("VideoModel", video);
            _activity.startActivity(videoIntent);
        }
    }

    // A null view is ignored; otherwise the view receives both the AdChoices data and this
    // controller.
    public void bindAdChoice(AdChoicesView choicesView, AdChoices adChoices) {
        if (choicesView != null) {
            choicesView.setAdChoices(adChoices, this);
        }
    }

    /**
     * Opens the AdChoices url. An AdChoicesView bound through bindAdChoice passes its click
     * to this method
     */
    public void loadAdChoiceUrl(String url) {
        // A null Activity or a URL that no app can open throws, and the catch only logs the
        // failure.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            softActivity.get().startActivity(intent);

            BelbelixLogger.BelbelixLog(true,
                    BelbelixLogger.Levels.DEBUG,
                    "Redirect to AdChoice Url",
                    null,
                    url);
        } catch (Exception ignored) {
            BelbelixLogger.BelbelixLog(BelbelixLogger.Levels.ERROR, "Fail to open AdChoice redirection url");
        }
    }

    // Built fresh on each call from this placement's visibility percentage and minimum time, so
    // configuration updates apply to the next binding or click check.
    VisibilityConditions createVisibilityConditions() {

        return new VisibilityConditions(DynamicConfiguration.getIntFallbackToDefault(placementName,
                DynamicConfiguration.Settings.visibilityPercentage).intValue(),

                DynamicConfiguration.getIntFallbackToDefault(placementName,
                        DynamicConfiguration.Settings.visibilityMinTime).intValue());
    }

    // ---- BASE LISTENER METHODS ---- //

    public void setListener(T listener) {
        this._listener = listener;
    }

    protected T getListener() {
        return _listener;

    }

    // ---- BASE MODEL METHODS ---- //

    void connectExtraFieldsToView(View view, HashMap<String, Integer> idFields, List<ExtraFieldModel> extraFields) {
        // Any null argument makes this a no-op.
        if (view == null || extraFields == null || idFields == null) {
            return;
        }

        for (ExtraFieldModel extraField : extraFields) {
            try {
                // An extra field whose id is missing from idFields unboxes a null Integer and
                // throws. The catch swallows it, so that field is skipped and the loop goes on.
                int viewId = idFields.get(extraField.getId());
                View extraView = view.findViewById(viewId);

                if (extraView != null) {
                    // Only TEXT into a TextView and IMAGE into an ImageView are applied; every
                    // other type and view pairing is left unchanged.
                    switch (extraField.getType()) {
                        case TEXT:
                            if (extraView instanceof TextView) {
                                ((TextView) extraView).setText(extraField.getValue());
                            }
                            break;
                        case IMAGE:
                            if (extraView instanceof ImageView) {
                                imageManager.loadImageInto(extraField.getValue(), (ImageView) extraView);
                            }
                            break;
                        default:
                            break;
                    }
                }
            } catch (Exception ignore) {
            }
        }
    }

    // ---- LOOPING ON POOL METHODS ---- //

    /**
     * Retrieves the current valid bids for the current request
     *
     * @return populated list of valid bids
     */
    protected List<BaseModel> getPoolAds() {

        // Prunes in place and returns the live shared list, not a copy. Callers that change it
        // change the pool for every controller on this zone.
        ListIterator<BaseModel> modelListIterator = currentPlacementPool.listIterator();

        while (modelListIterator.hasNext()) {
            BaseModel it = modelListIterator.next();

            // Expiry is judged with this controller's placement name.
            if (it.hasExpired(placementName)) {

                BelbelixLogger.BelbelixLog(BelbelixLogger.Levels.WARN, "Ad has expired", null,
                        "id", it.getId(), "placement", placementName);
                modelListIterator.remove();
            }
        }
        return currentPlacementPool;
    }

    // ---- HELPER METHODS ---- //

    boolean adChoicesExistsInLayout(View layout) {
        // A depth-first search that stops at the first AdChoicesView found. A plain View that is
        // not a ViewGroup yields false.
        boolean retVal = false;

        if (layout instanceof AdChoicesView) {
            retVal = true;
        } else if (layout instanceof ViewGroup) {

            ViewGroup viewGroup = (ViewGroup) layout;
            int childCount = viewGroup.getChildCount();

            for (int i = 0; i < childCount; i++) {
                if (adChoicesExistsInLayout(viewGroup.getChildAt(i))) {
                    retVal = true;
                    break;
                }
            }
        }

        return retVal;
    }

    // Gives package code access to the static click counts shared by all controllers.
    static ClickManager getClickManager() {
        return clickManager;
    }

    // ---- ENUMS & CLASSES ---- //

    enum Status {
        LOADING,    // loading an ad
        IDLE,       // idle
        FAIL        // in case of error
    }

}
