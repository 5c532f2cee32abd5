package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Google Mobile Ads' listener. The stand-in ads never fill: each load is answered
 * with onAdFailedToLoad on the main looper.
 */
public abstract class AdListener {
    /**
     * Same value as the library's AdRequest.ERROR_CODE_NO_FILL.
     */
    private static final int ERROR_NO_FILL = 3;

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }

    static void postNoFill(final AdListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdFailedToLoad(ERROR_NO_FILL);
                }
            }
        });
    }
}
