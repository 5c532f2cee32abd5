package com.lorbevel.ringtone.iphone_free.adapter;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorbevel.ringtone.iphone_free.R;
import com.lorbevel.ringtone.iphone_free.ui.MyTextView;

import java.lang.ref.WeakReference;
import java.util.List;

public class ListProclivityAdapter extends RecyclerView.Adapter<ListProclivityAdapter.SearchViewHolder> {

    /**
     * These fields are static, so every adapter instance shares them and the most recently bound
     * rows 1 and 2 decide their values. They start as the fixed keys that StartAcitivity gives a
     * deep link, so such a link works before the trend list is shown.
     */
    public static String TOPNEWKEY = "topnew", TOPDOWNKEY = "topdown";

    private List<String> list;

    public interface ClickItemListProclivity {
        void onItemClick(int posision, View v);
    }

    private ClickItemListProclivity clickItemListProclivity;

    public ListProclivityAdapter(List<String> list) {
        this.list = list;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    private String getItem(int postion) {
        return list.get(postion);
    }

    @Override
    public void onBindViewHolder(SearchViewHolder holder, int position) {
        String keyWorlSearch = getItem(position);
        // The first three positions have fixed roles. Row 0 is a styled heading, row 1 is "top
        // new", row 2 is "top downloads", and later rows are plain keywords.
        // Caps and typeface are reset first because a recycled holder may still carry row 0's
        // bold, all-caps styling.
        holder.mmNameKeyWork.setAllCaps(false);
        holder.mmNameKeyWork.setTypeface(null, Typeface.NORMAL);
        if (position == 0) {
            holder.mmNameKeyWork.setAllCaps(true);
            holder.mmNameKeyWork.setTypeface(null, Typeface.BOLD);
            holder.mmNameKeyWork.setText(keyWorlSearch);
        } else if (position == 2) {
            holder.mmNameKeyWork.setText(R.string.top_downloads);
            // The raw list value for this row is stored for later lookup while the row displays a
            // string resource. Until row 2 is bound the key keeps its fixed start value.
            TOPDOWNKEY = keyWorlSearch;

        } else if (position == 1) {
            TOPNEWKEY = keyWorlSearch;
            holder.mmNameKeyWork.setText(R.string.top_new);
        } else {
            holder.mmNameKeyWork.setText(keyWorlSearch);
        }
    }

    @Override
    public SearchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sigle_search_row, parent, false);
        return new SearchViewHolder(view, this);
    }

    public void setClickItemListProclivity(ClickItemListProclivity clickItemListProclivity) {
        this.clickItemListProclivity = clickItemListProclivity;
    }

    static class SearchViewHolder extends RecyclerView.ViewHolder {
        private MyTextView mmNameKeyWork;
        private ListProclivityAdapter mmListProclivityAdapter;
        private WeakReference<ListProclivityAdapter> mmWeak;

        SearchViewHolder(View itemView, ListProclivityAdapter listSearch) {
            super(itemView);
            mmWeak = new WeakReference<>(listSearch);
            mmListProclivityAdapter = mmWeak.get();
            mmNameKeyWork = itemView.findViewById(R.id.search_name_keywork);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row's list value goes on the clicked view's tag so the listener receives
                    // the keyword along with the position.
                    v.setTag(mmListProclivityAdapter.getItem(getAdapterPosition()));
                    // setClickItemListProclivity() must have been called before any row is
                    // clicked.
                    mmListProclivityAdapter.clickItemListProclivity.onItemClick(getAdapterPosition(), v);
                }
            });
        }
    }

}
