/*
 * Fills grid cells from a list of ModelMoreApp entries, showing each title and an icon fetched
 * from the storage base URL joined with the entry's image path. getView reuses cells through a
 * ViewHolder kept in a keyed view tag, tags each cell with its current item, and starts one
 * DownloadImageTask per bind, cancelling the holder's earlier task first.
 */
package com.lorbevel.ringtone.iphone_free.adapter;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorbevel.ringtone.iphone_free.R;
import com.lorbevel.ringtone.iphone_free.Utils;
import com.lorbevel.ringtone.iphone_free.model.ModelMoreApp;
import com.lorbevel.ringtone.iphone_free.request.DownloadImageTask;
import com.lorbevel.ringtone.iphone_free.request.URLBuilder;

import java.util.List;

public class GrildViewMoreAppAdapter extends BaseAdapter {
    private Activity mContext;
    private List<ModelMoreApp> mListData;

    public GrildViewMoreAppAdapter(Activity context, List<ModelMoreApp> listmodel) {
        this.mContext = context;
        this.mListData = listmodel;
    }

    @Override
    public int getCount() {
        return mListData.size();
    }

    @Override
    public ModelMoreApp getItem(int i) {
        return mListData.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View convertview, ViewGroup viewGroup) {
        ViewHolder mViewHolder = null;
        if (convertview == null) {
            mViewHolder = new ViewHolder();
            convertview = LayoutInflater.from(mContext).inflate(R.layout.signle_more_app, viewGroup, false);
            mViewHolder.mImgIconMoreApp = convertview.findViewById(R.id.icon_more_app);
            mViewHolder.mTvTilte = convertview.findViewById(R.id.title_more_app);
            // A keyed tag is used so the holder and the item tag set below can sit on the same
            // view without overwriting each other.
            convertview.setTag(R.id.view_holder_key, mViewHolder);
        } else {
            // A recycled view must come from this adapter; otherwise this tag is null and the next
            // holder access throws.
            mViewHolder = (ViewHolder) convertview.getTag(R.id.view_holder_key);
        }
        // Reset on every bind so anything reading this tag gets the cell's current item, not the
        // one it showed before recycling.
        convertview.setTag(R.id.more_app_id_key, getItem(i));
        mViewHolder.mTvTilte.setTypeface(Utils.getTypeFace(mContext));

        mViewHolder.mTvTilte.setText(getItem(i).getmTilte());

        String urlLoadImage = URLBuilder.getInstance().getStorage() + getItem(i).getmLinkImage();
        // The thread pool lets icons for many cells load in parallel instead of queueing on
        // AsyncTask's serial default executor.
        // A recycled cell drops the icon that it was still loading for its earlier item.
        if (mViewHolder.mIconTask != null) mViewHolder.mIconTask.cancel(false);
        // A new task is made each bind because an AsyncTask instance can be executed only once.
        mViewHolder.mIconTask = new DownloadImageTask(mContext, mViewHolder.mImgIconMoreApp);
        mViewHolder.mIconTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, urlLoadImage);
        return convertview;
    }

    private class ViewHolder {
        private ImageView mImgIconMoreApp;
        private TextView mTvTilte;
        private DownloadImageTask mIconTask;
    }
}
