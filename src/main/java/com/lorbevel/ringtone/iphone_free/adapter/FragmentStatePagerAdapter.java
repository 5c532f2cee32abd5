package com.lorbevel.ringtone.iphone_free.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.view.ViewGroup;

/**
 * Pager adapter whose pages are fragments: each page's fragment is added to its container in the
 * pager through the fragment manager.
 */
public abstract class FragmentStatePagerAdapter extends PagerAdapter {
    private final FragmentManager fragmentManager;

    public FragmentStatePagerAdapter(FragmentManager fm) {
        this.fragmentManager = fm;
    }

    /**
     * Called once each time the pager instantiates the page at this position.
     */
    public abstract Fragment getItem(int position);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = getItem(position);
        // commit() only schedules the add; the fragment's view enters the container after the
        // manager runs its pending transactions.
        fragmentManager.beginTransaction().add(container.getId(), fragment).commit();
        return fragment;
    }
}
