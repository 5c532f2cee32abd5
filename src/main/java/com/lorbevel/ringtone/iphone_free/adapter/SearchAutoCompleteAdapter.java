/*
 * Supplies ringtone suggestions to an auto-complete box. The filter fetches up to five matches
 * through DownService on the Filter's background thread. publishResults then swaps them into
 * resultList on the UI thread, where getCount, getItem and getView read them. lastKeySearch is
 * shared by the setter and the filter, so text equal to the last query is not fetched again.
 */
package com.lorbevel.ringtone.iphone_free.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.lorbevel.ringtone.iphone_free.R;
import com.lorbevel.ringtone.iphone_free.model.Ringtone;
import com.lorbevel.ringtone.iphone_free.request.DownService;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the autoComplete box
 */
public class SearchAutoCompleteAdapter extends BaseAdapter implements Filterable {

    /**
     * Cap passed to the suggestion lookup, so the drop-down lists at most five rows.
     */
    private static final int MAX_RESULTS = 5;
    private Context mContext;
    /**
     * Last query that was fetched. A repeat of it yields no results and resets this to empty, so
     * the next identical query is fetched anew.
     */
    private String lastKeySearch = "";
    private Typeface typeface;

    private List<Ringtone> resultList = new ArrayList<>();

    public SearchAutoCompleteAdapter(Context context) {
        mContext = context;
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/source-sans-pro.regular.ttf");
    }

    @Override
    public int getCount() {
        return resultList.size();
    }

    @Override
    public Ringtone getItem(int index) {
        return resultList.get(index);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Setting this to the text about to appear in the box makes the next filtering pass for
     * exactly that text return empty, clearing the list instead of querying.
     */
    public void setLastKeySearch(String lastKeySearch) {
        this.lastKeySearch = lastKeySearch;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a missing row is inflated. Text and font are set on every call because a recycled
        // row still shows another item.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.dropdown_item, parent, false);
        }
        TextView item = (TextView) convertView.findViewById(R.id.item_name);
        item.setText(getItem(position).name());
        item.setTypeface(typeface);
        return convertView;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // Null or empty input, or a repeat of lastKeySearch, leaves count at zero, so
                // publishResults clears the list. Example: "ab" fetches, a second "ab" returns
                // empty and resets the key, and a third "ab" fetches again.
                if (constraint != null && constraint.length() > 0
                        && !lastKeySearch.equals(constraint.toString())) {

                    lastKeySearch = constraint.toString();
                    // Retrieve the autocomplete results and assign to data
                    List<Ringtone> data = findRingtone(constraint.toString());
                    filterResults.values = data;
                    filterResults.count = data.size();
                } else {
                    lastKeySearch = "";
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Empty results clear the previous resultList and invalidate the view.
                if (results != null && results.count > 0) {
                    resultList = (List<Ringtone>) results.values;
                    notifyDataSetChanged();
                } else {
                    resultList = new ArrayList<>();
                    notifyDataSetInvalidated();
                }
            }};
    }

    private List<Ringtone> findRingtone(String key) {
        return DownService.getSuggestion(key, MAX_RESULTS);
    }
}
