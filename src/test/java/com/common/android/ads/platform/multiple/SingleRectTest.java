package com.common.android.ads.platform.multiple;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.common.android.ads.tools.AdsTools;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

import static com.common.android.ads.platform.multiple.Recorder.answer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SingleRectTest {
    private Activity activity;
    private LinearLayout parent;
    private final Recorder recorder = new Recorder();
    private SingleRect rect;

    @Before
    public void setUp() {
        activity = Recorder.activity();
        parent = new LinearLayout(activity);
        activity.setContentView(parent);
    }

    @After
    public void tearDown() {
        if (rect != null) {
            rect.destory();
        }
    }

    private SingleRect rect(int vendor, String unitId) {
        rect = new SingleRect.Builder(activity).setManager(new MkMultipleRects()).setAdVendor(vendor)
                .setAdUnitId(unitId).setAdListener(recorder).build();
        return rect;
    }

    @Test
    public void loadsAndShowsInItsParentWithMargins() {
        SingleRect ad = rect(2, "fan-rect");
        ad.preload();
        answer();
        assertEquals(Collections.singletonList("loaded"), recorder.events);
        assertTrue(ad.isLoad());

        assertTrue(ad.showIn(parent, 30));
        assertSame(parent, ad.getParent());
        int margin = (int) AdsTools.convertDpToPixel(30) / 2;
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) ad.getLayoutParams();
        assertEquals(margin, params.leftMargin);
        assertEquals(margin, params.rightMargin);
        assertEquals(10, params.topMargin);
    }

    @Test
    public void shownSlotRefreshesAfterTheIntervalAndAHiddenOneDoesNot() throws Exception {
        SingleRect ad = rect(2, "fan-rect");
        ad.mRefreshInterval = 200;
        ad.preload();
        answer();
        ad.showIn(parent, 0);
        Recorder.sleep(300);
        answer();
        assertEquals(Arrays.asList("loaded", "loaded"), recorder.events);

        ad.setShowed(false);
        Recorder.sleep(300);
        answer();
        assertEquals(Arrays.asList("loaded", "loaded"), recorder.events);
    }

    @Test
    public void expiredAdIsNotShown() throws Exception {
        SingleRect ad = rect(4, "fan-native-rect");
        ad.preload();
        answer();
        Recorder.expire(ad);
        assertFalse(ad.showIn(parent, 0));
        assertEquals(0, parent.getChildCount());
    }
}
