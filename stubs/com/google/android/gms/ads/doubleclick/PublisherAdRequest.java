/* Stand-in for the Google Mobile Ads SDK (see stubs/ in the README). */
package com.google.android.gms.ads.doubleclick;

import java.util.HashMap;
import java.util.Map;

public final class PublisherAdRequest {
    /**
     * The stub views ignore the request; the real SDK sends this targeting.
     */
    final Map<String, String> customTargeting;

    private PublisherAdRequest(Map<String, String> customTargeting) {
        this.customTargeting = customTargeting;
    }

    public static final class Builder {
        private final Map<String, String> mTargeting = new HashMap<>();

        public Builder addCustomTargeting(String key, String value) {
            mTargeting.put(key, value);
            return this;
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest(new HashMap<>(mTargeting));
        }
    }
}
