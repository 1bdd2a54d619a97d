package com.nordenor.android.sdk.networks.adapters.wrappers;

/**
 * An InMobi native ad's assets, read from its content JSON.
 */
public class InMobiNativeWrapper extends AbstractNativeWrapper {
}
