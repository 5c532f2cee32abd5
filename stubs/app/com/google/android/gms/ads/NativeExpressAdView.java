package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for Google Mobile Ads' native row ad: like the banner stand-in, it never fills.
 */
public class NativeExpressAdView extends AdView {

    public NativeExpressAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
