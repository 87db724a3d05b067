/* Stand-in for the Google Mobile Ads SDK (see stubs/ in the README). */
package com.google.android.gms.ads;

public final class AdSize {
    private final int width;
    private final int height;

    /** A size in dp. */
    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
