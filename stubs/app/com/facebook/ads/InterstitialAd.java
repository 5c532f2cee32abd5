package com.facebook.ads;

import android.content.Context;

/**
 * Stand-in for Facebook Audience Network's interstitial: every load ends in onError ("no fill").
 */
public class InterstitialAd implements Ad {
    private InterstitialAdListener adListener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        // Every load fails with no fill, so show has nothing to display.
        AdView.postNoFill(this, adListener);
    }

    public void show() {
    }
}
