/*
 * Debounces autocomplete filtering. Each performFiltering call shows the loading indicator,
 * cancels any pending filter message and posts a new one after the delay. The handler then calls
 * the base filtering through performFilter, and onFilterComplete hides the indicator again. Key
 * presses are also forwarded to an optional listener together with the current text.
 */
package com.lorbevel.ringtone.iphone_free.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ProgressBar;

import com.lorbevel.ringtone.iphone_free.R;
import com.lorbevel.ringtone.iphone_free.listener.Event;
import com.lorbevel.ringtone.iphone_free.listener.EventListener;

import java.lang.ref.WeakReference;

public class SearchAutoCompleteTextView extends AutoCompleteTextView {

    private static final int MESSAGE_TEXT_CHANGED = 100;

    private static final int DEFAULT_AUTOCOMPLETE_DELAY = 750;

    private int mAutoCompleteDelay = DEFAULT_AUTOCOMPLETE_DELAY;

    private ProgressBar mLoadingIndicator;

    private EventListener<KeyEvent> editListener = null;
    private HandlerPerform mHandler = new HandlerPerform(this);

    public SearchAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setDropDownBackgroundResource(R.drawable.search2);
    }

    /**
     * Sets the indeterminate ProgressBar view that will be shown/hidden to
     * indicate that the search is happening.
     */
    public void setLoadingIndicator(ProgressBar view) {
        mLoadingIndicator = view;
    }

    /**
     * The delay is in milliseconds and applies from the next performFiltering call onward.
     */
    public void setAutoCompleteDelay(int autoCompleteDelay) {
        mAutoCompleteDelay = autoCompleteDelay;
    }

    /**
     * Reaches the base filtering directly; calling the override here would just post another
     * delayed message.
     */
    private void performFilter(CharSequence text, int keyCode) {
        super.performFiltering(text, keyCode);
    }

    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        if (mLoadingIndicator != null) {
            mLoadingIndicator.setVisibility(View.VISIBLE);
        }
        // Only the last text within the delay is filtered: typing "a" then "ab" 200 ms apart
        // filters "ab" once, 750 ms after the second keystroke.
        mHandler.removeMessages(MESSAGE_TEXT_CHANGED);
        // obtainMessage(what, obj) leaves arg1 at 0, so the key code reaching performFilter is
        // always 0.
        mHandler.sendMessageDelayed(
                mHandler.obtainMessage(MESSAGE_TEXT_CHANGED, text), mAutoCompleteDelay);
    }

    @Override
    public void onFilterComplete(int count) {
        if (mLoadingIndicator != null) {
            mLoadingIndicator.setVisibility(View.GONE);
        }
        super.onFilterComplete(count);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (editListener != null) {
            // The event carries the text as it stands before super.onKeyDown handles the key.
            Event<KeyEvent> eventR = new Event<>(getText().toString(), event);
            editListener.onEvent(eventR);
        }
        return super.onKeyDown(keyCode, event);
    }

    public void setEventListener(EventListener<KeyEvent> eventListener) {
        editListener = eventListener;
    }

    /**
     * Created with the view, so messages are handled on the Looper of the thread that constructed
     * it.
     */
    private static class HandlerPerform extends Handler {

        private WeakReference<SearchAutoCompleteTextView> mmWeak;
        private SearchAutoCompleteTextView mmSearch;

        HandlerPerform(SearchAutoCompleteTextView searchView) {
            mmWeak = new WeakReference<>(searchView);
            mmSearch = mmWeak.get();
        }

        @Override
        public void handleMessage(Message msg) {
            mmSearch.performFilter((CharSequence) msg.obj, msg.arg1);
        }
    }
}
