/*
 * Drives a RevMob banner for one ad view. If no RevMob session exists, the constructor starts one
 * with this object as listener and applies targeting; the banner is then preloaded in
 * onRevMobSessionStarted. If a session exists, the banner is preloaded at once. Both paths hand
 * the banner to the wrapper. Ad callbacks reach the shared listener through an anonymous delegate,
 * each wrapped in a Runnable given to the view's postRunnable. Display and dismiss are only
 * logged.
 */
package com.nordenor.android.sdk.listeners;

import android.app.Activity;
import android.content.Context;

import com.nordenor.android.sdk.networks.adapters.revmob.BannerViewWrapper;
import com.nordenor.android.sdk.type.AdNetworkType;
import com.nordenor.android.sdk.type.Gender;
import com.nordenor.android.sdk.type.TargetingParams;
import com.nordenor.android.sdk.util.AdClientLog;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.nordenor.android.sdk.view.AbstractAdListener;
import com.revmob.RevMob;
import com.revmob.RevMobAdsListener;
import com.revmob.RevMobUserGender;
import com.revmob.ads.banner.RevMobBanner;

import java.util.ArrayList;
import java.util.Calendar;

public class RevMobListener extends RevMobAdsListener {

    /**
     * This class already extends RevMobAdsListener, so shared events go through this delegate
     * instead of inheritance.
     */
    private final AbstractAdListener delegate = new AbstractAdListener(AdNetworkType.REV_MOB) {};

    private AbstractAdClientView adClientView;
    private BannerViewWrapper viewWrapper;
    private RevMob revMob;
    private RevMobBanner revMobBanner;
    private Context context;
    private String placementId;

    public RevMobListener(AbstractAdClientView adClientView, Context context, String revMobPlacementId, String revmobAppId, BannerViewWrapper viewWrapper) {

        this.adClientView = adClientView;
        this.context = context;
        this.placementId = revMobPlacementId;
        this.viewWrapper = viewWrapper;

        // A null session selects the start-session path; a non-null one reuses it and skips the
        // session callback wait.
        if (RevMob.session() == null) {
            revMob = RevMob.startWithListenerForWrapper((Activity) context, revmobAppId, this);
            setTargetingParams(revMob, adClientView.getParamParser().getTargetingParams());
            // The five-second timeout is set only on the path that starts the session.
            revMob.setTimeoutInSeconds(5);
        } else {
            revMob = RevMob.session();
            setTargetingParams(revMob, adClientView.getParamParser().getTargetingParams());
            revMobBanner = revMob.preLoadBanner((Activity) context, revMobPlacementId, this);
            this.viewWrapper.setBanner(revMobBanner);
        }
    }

    /**
     * Values of zero or below and null fields count as unset and are skipped. For example, minAge
     * 18 with maxAge 0 sets only the lower bound.
     */
    public void setTargetingParams(RevMob revMob, TargetingParams targetingParams) {
        if (targetingParams != null) {
            if (targetingParams.getMinAge() > 0) {
                revMob.setUserAgeRangeMin(targetingParams.getMinAge());
            }
            if (targetingParams.getMaxAge() > 0) {
                revMob.setUserAgeRangeMax(targetingParams.getMaxAge());
            }
            // Presence is tested on the numeric birthday, but the Calendar is built from
            // getBirthdayDate.
            if (targetingParams.getBirthday() > 0) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(targetingParams.getBirthdayDate());
                revMob.setUserBirthday(calendar);
            }
            if (targetingParams.getGender() != null) {
                // Any gender other than MALE is sent as FEMALE.
                revMob.setUserGender(targetingParams.getGender() ==
                        Gender.MALE ? RevMobUserGender.MALE : RevMobUserGender.FEMALE);
            }
            if (targetingParams.getInterests() != null) {
                revMob.setUserInterests(new ArrayList<String>(targetingParams.getInterests()));
            }
        }
    }


    /**
     * Completes the start-session path by preloading the banner that the constructor could not
     * create before the session existed.
     */
    public void onRevMobSessionStarted() {
        AdClientLog.d("AdClientSDK", "onRevMobSessionStarted", null);
        revMobBanner = revMob.preLoadBanner((Activity) context, placementId, this);
        viewWrapper.setBanner(revMobBanner);
    }

    public void onRevMobSessionNotStarted(final String message) {
        AdClientLog.d("AdClientSDK", "onRevMobSessionNotStarted: " + message, null);
        adClientView.postRunnable(new Runnable() {
            public void run() {
                delegate.onFailedToReceiveAd(adClientView, message);
            }
        });
    }

    public void onRevMobAdReceived() {
        AdClientLog.d("AdClientSDK", "onRevMobAdReceived", null);
        adClientView.postRunnable(new Runnable() {
            public void run() {
                delegate.onReceivedAd(adClientView);
                // Uses the banner stored by whichever path preloaded it, and shows it after
                // reporting the ad as received.
                revMobBanner.show();
            }
        });
    }

    //RevMobAdsListener - AdClient fail
    public void onRevMobAdNotReceived(final String message) {
        AdClientLog.d("AdClientSDK", "onRevMobAdNotReceived", null);
        adClientView.postRunnable(new Runnable() {
            public void run() {
                delegate.onFailedToReceiveAd(adClientView, message);
            }
        });
    }

    public void onRevMobAdClicked() {
        AdClientLog.d("AdClientSDK", "onRevMobAdClicked", null);
        adClientView.postRunnable(new Runnable() {
            public void run() {
                delegate.onShowAdScreen(adClientView);
            }
        });
    }

    /**
     * Display and dismiss produce no shared listener event.
     */
    public void onRevMobAdDisplayed() {
        AdClientLog.d("AdClientSDK", "onRevMobAdDisplayed", null);
    }

    public void onRevMobAdDismissed() {
        AdClientLog.d("AdClientSDK", "onRevMobAdDismissed", null);
    }
}
