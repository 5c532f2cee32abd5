/*
 * Reuses ListRingtoneAdapter for search results with load-more enabled and sends favorite clicks
 * to ListRingtoneFragment's handler, passing along the activity given to the constructor.
 */
package com.lorbevel.ringtone.iphone_free.adapter;

import android.support.v7.widget.RecyclerView;

import com.lorbevel.ringtone.iphone_free.BaseActivity;
import com.lorbevel.ringtone.iphone_free.Utils;
import com.lorbevel.ringtone.iphone_free.fragment.ListRingtoneFragment;
import com.lorbevel.ringtone.iphone_free.model.Ringtone;

import java.util.List;

public class SearchAdapter extends ListRingtoneAdapter {
    public SearchAdapter(final BaseActivity context, List<Ringtone> listModel, Utils.TabPosition tabPossion, RecyclerView recyclerView) {
        super(context, listModel, tabPossion, recyclerView);
        // Enables load-more, so the first scroll near the end can request another page.
        setLoadMoreDone(true);
        setOnClickFavorite(new OnClickListFavoriteRingTone() {
            @Override
            public void onClickItemRing(Ringtone ringtone, RingtoneViewHolder holder) {
                ListRingtoneFragment.eventClickFovoriteInListRingTone(context, ringtone, holder);
            }
        });
    }
}
