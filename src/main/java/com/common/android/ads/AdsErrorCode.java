package com.common.android.ads;

/**
 * Why an ad slot failed to load.
 */
public enum AdsErrorCode {
    /**
     * Tests match these names as printed, as in "failed NETWORK_NO_FILL".
     */
    NETWORK_NO_FILL,
    NETWORK_INVALID_STATE
}
