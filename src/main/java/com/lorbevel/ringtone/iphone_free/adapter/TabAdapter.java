/*
 * Feeds a three-page pager, creating an AdsBaseFragment for each tab position and taking page
 * titles from the constructor's array, which needs at least three entries.
 */
package com.lorbevel.ringtone.iphone_free.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.lorbevel.ringtone.iphone_free.Utils;
import com.lorbevel.ringtone.iphone_free.fragment.AdsBaseFragment;

public class TabAdapter extends FragmentStatePagerAdapter{

    private String[] listTile;

    public TabAdapter(FragmentManager fm, String[] listTile) {
        super(fm);
        this.listTile = listTile;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment entity = null;
        // Position 0 is LISTRINGTONE, 1 FAVORITE and 2 MOREAPP; any other position returns null.
        if (position == 2) {
            entity = AdsBaseFragment.newInstance(Utils.TabPosition.MOREAPP);
        } else if (position == 0) {
            entity = AdsBaseFragment.newInstance(Utils.TabPosition.LISTRINGTONE);
        } else if (position == 1) {
            entity = AdsBaseFragment.newInstance(Utils.TabPosition.FAVORITE);
        }
        return entity;
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return listTile[position];
    }
}
