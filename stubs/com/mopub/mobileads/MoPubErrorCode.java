/* Stand-in for the MoPub SDK (see stubs/ in the README). */
package com.mopub.mobileads;

public enum MoPubErrorCode {
    /**
     * The SDK enum has many more codes.
     */
    NO_FILL
}
