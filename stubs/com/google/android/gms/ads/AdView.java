package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's banner view, which is not rebuilt here and no registry serves:
 * the app only ever releases it.
 */
public class AdView {

    public void destroy() {
    }
}
