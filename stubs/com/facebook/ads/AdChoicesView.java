/* Stand-in for the Audience Network SDK (see stubs/ in the README). */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

/** The small mark beside a native ad. */
public class AdChoicesView extends View {
    private static final int SIZE_DP = 16;
    private final int mSize;

    public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
        super(context);
        mSize = (int) (SIZE_DP * context.getResources().getDisplayMetrics().density);
        setBackgroundColor(0xFFCCCCCC);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(mSize, mSize);
    }
}
