// Stand-in for the Google Mobile Ads SDK's ad size: only the standard banner size that the
// project asks for.
package com.google.android.gms.ads;

public final class AdSize {

    /** 320x50 dp. */
    public static final AdSize BANNER = new AdSize(320, 50);

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
