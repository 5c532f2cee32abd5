package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Stand-in for Facebook Audience Network's banner view: an empty view whose every load ends in
 * onError ("no fill") on the main looper.
 */
public class AdView extends View implements Ad {
    private AdListener adListener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    /**
     * No ad ever fills, so the view takes no height.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), 0);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        // Never requests an ad; the real view loads one from the network.
        postNoFill(this, adListener);
    }

    public void destroy() {
    }

    static void postNoFill(final Ad ad, final AdListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(ad, new AdError());
                }
            }
        });
    }
}
