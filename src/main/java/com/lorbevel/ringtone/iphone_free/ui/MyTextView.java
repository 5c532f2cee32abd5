package com.lorbevel.ringtone.iphone_free.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The text view of the keyword rows.
 */
public class MyTextView extends TextView {

    /**
     * Only the layout-inflation constructor exists, so the view is built from XML only.
     */
    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
