package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for Google Mobile Ads' interstitial: every load ends in "no fill", so show has
 * nothing to show.
 */
public class InterstitialAd {
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        AdListener.postNoFill(adListener);
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
