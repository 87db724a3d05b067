/* Stand-in for the Audience Network SDK (see stubs/ in the README). */
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** Shows a native ad's cover image. */
public class MediaView extends FrameLayout {
    private static final int COVER_COLOR = 0xFF8B9DC3;

    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNativeAd(NativeAd nativeAd) {
        setBackgroundColor(COVER_COLOR);
    }

    public void destroy() {
    }
}
