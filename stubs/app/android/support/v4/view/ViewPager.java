package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for the support library's ViewPager, without swiping: every page gets its own
 * container when the adapter is set, and only the current one is shown.
 */
public class ViewPager extends FrameLayout {
    private int currentItem;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Builds every page at once, where the support ViewPager builds only those near the current
     * one.
     */
    public void setAdapter(PagerAdapter adapter) {
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            FrameLayout page = new FrameLayout(getContext());
            page.setId(View.generateViewId());
            addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            adapter.instantiateItem(page, i);
        }
        setCurrentItem(currentItem);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int item) {
        currentItem = item;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(i == item ? VISIBLE : GONE);
        }
    }
}
