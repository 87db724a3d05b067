/* Stand-in for the Audience Network SDK (see stubs/ in the README). */
package com.facebook.ads;

/** A size in dp. */
public class AdSize {
    /**
     * Widths are fixed here, unlike the SDK, where these sizes span the full width.
     */
    public static final AdSize BANNER_HEIGHT_50 = new AdSize(320, 50);
    public static final AdSize BANNER_HEIGHT_90 = new AdSize(728, 90);
    public static final AdSize RECTANGLE_HEIGHT_250 = new AdSize(300, 250);
    final int width;
    final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
