/*
 * Checks how AdsTools classifies the Robolectric screen and which tablet banner size it returns.
 * The default phone configuration is compared against two tablet configurations set with resource
 * qualifiers.
 */
package com.common.android.ads.tools;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AdsToolsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void phoneIsNoTabletAndHasNoTabletBannerSize() {
        assertFalse(AdsTools.isTablet(context));
        // A phone gets no tablet size at all, only null.
        assertNull(AdsTools.getAdjustBannerSize4Tablet(context));
    }

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp")
    public void wideTabletGetsTheLeaderboard() {
        assertTrue(AdsTools.isTablet(context));
        assertArrayEquals(new int[]{728, 90}, AdsTools.getAdjustBannerSize4Tablet(context));
    }

    @Test
    @Config(qualifiers = "sw600dp-w600dp-h960dp")
    public void narrowTabletGetsTheFullBanner() {
        assertTrue(AdsTools.isTablet(context));
        // This screen is 600 dp wide, narrower than the 728 dp leaderboard, so the 468x60 banner
        // is expected.
        assertArrayEquals(new int[]{468, 60}, AdsTools.getAdjustBannerSize4Tablet(context));
    }
}
