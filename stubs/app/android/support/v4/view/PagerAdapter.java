package android.support.v4.view;

import android.view.ViewGroup;

/**
 * Stand-in for the support library's PagerAdapter: the pages that a ViewPager shows.
 */
public abstract class PagerAdapter {

    public abstract int getCount();

    public CharSequence getPageTitle(int position) {
        return null;
    }

    /**
     * Puts the page at position into container.
     */
    public abstract Object instantiateItem(ViewGroup container, int position);
}
