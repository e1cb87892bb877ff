/*
 * Stand-in for Play Services Ads, which no registry here serves: no ad network is reached, so no
 * ad ever loads and the listener is never called.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
