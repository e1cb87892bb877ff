/*
 * Stand-in for Play Services Ads, which no registry here serves: no ad network is reached, so no
 * ad ever loads and the listener is never called.
 */
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);
    public final int width;
    public final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
