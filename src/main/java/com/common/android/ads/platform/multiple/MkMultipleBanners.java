package com.common.android.ads.platform.multiple;

import java.util.List;

/**
 * Groups the banner slots that share one parent, so that one loaded slot is shown at a time.
 */
public class MkMultipleBanners {
    private final List<SingleBanner> mBanners;

    public MkMultipleBanners(List<SingleBanner> banners) {
        // Kept, not copied, so banners added later take part.
        mBanners = banners;
    }

    /**
     * Shows the first loaded slot of the list at top and hides the others.
     */
    public void handleAutoShow() {
        // List order decides, and the first loaded slot wins. With none loaded, nothing is shown
        // or hidden.
        SingleBanner top = null;
        for (SingleBanner banner : mBanners) {
            if (banner.isLoad()) {
                top = banner;
                break;
            }
        }
        if (top == null) {
            return;
        }
        top.showAtTop();
        for (SingleBanner banner : mBanners) {
            if (banner != top) {
                banner.removeFromParent();
            }
        }
    }
}
