/*
 * Shows a list of Ringtone rows in a RecyclerView, each with a play/pause area, a target button
 * that opens a popup of action buttons (phone, sms, alarm, download) and a favorite icon.
 * Adapter-wide state (mCurrentRing, positionClickTarget, openPopup, imgTaget) is read on every
 * bind and changed by the view holders' clicks, so one popup and one playing row show at a time.
 * Scrolling near the end calls the OnLoadMoreListener once, until setLoadMoreDone re-arms it.
 * Popup buttons go through setRingtone: a ringtone that is not online is copied and registered on
 * the calling thread, while an online one uses an AsyncTask plus a polling thread that waits for
 * its result. Each download that succeeds is stored in preferences and announced to the static
 * listener list.
 */
package com.lorbevel.ringtone.iphone_free.adapter;

import android.content.ContentValues;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorbevel.ringtone.iphone_free.BaseActivity;
import com.lorbevel.ringtone.iphone_free.MainApplication;
import com.lorbevel.ringtone.iphone_free.R;
import com.lorbevel.ringtone.iphone_free.ThePlayer;
import com.lorbevel.ringtone.iphone_free.Utils;
import com.lorbevel.ringtone.iphone_free.fragment.ListRingtoneFragment;
import com.lorbevel.ringtone.iphone_free.listener.Event;
import com.lorbevel.ringtone.iphone_free.listener.EventListener;
import com.lorbevel.ringtone.iphone_free.model.Ringtone;
import com.lorbevel.ringtone.iphone_free.newenum.SET_TYPE;
import com.lorbevel.ringtone.iphone_free.reference.RingPreferences;
import com.lorbevel.ringtone.iphone_free.reference.RingPreferences.ReferenceKey;
import com.lorbevel.ringtone.iphone_free.request.DownService;
import com.lorbevel.ringtone.iphone_free.request.URLBuilder;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.NativeExpressAdView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ListRingtoneAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "ListRingtoneAdapter";
    /**
     * Marks that no row has its popup open; a bound adapter position is 0 or more, so it never
     * matches one.
     */
    private static final int MY_NO_POSITION = -2;
    /**
     * Maps each popup button id to the SET_TYPE that button applies; registerAction walks this map
     * to tag every button and give it clickSetRingtone. The double-brace form fills the map in an
     * anonymous subclass's initializer.
     */
    private static final SparseArray<SET_TYPE> allAction = new SparseArray<SET_TYPE>() {
        {
            put(R.id.phone, SET_TYPE.RINGTONE);
            put(R.id.sms, SET_TYPE.NOTIFICATION);
            put(R.id.alarm, SET_TYPE.ALARM);
            put(R.id.download, SET_TYPE.DOWNLOAD);
        }
    };
    private final BaseActivity activity;
    /**
     * Popup layout now shown, kept so the next click can hide it; set to null when the same target
     * is clicked a second time.
     */
    private LinearLayout openPopup;
    /**
     * Target icon last switched to "up"; it is reset to "down" when another target is clicked.
     */
    private ImageView imgTaget;
    /**
     * Ringtone last tapped for playback. Until it is set, binding skips the target, popup and
     * progress updates; after that, rows are compared with it by id.
     */
    private Ringtone mCurrentRing;
    /**
     * Adapter position whose popup is open, or MY_NO_POSITION.
     */
    private int positionClickTarget = MY_NO_POSITION;
    private List<Ringtone> listModel;
    private RecyclerView recyclerView;
    /**
     * Written by the scroll listener on each scroll event.
     */
    private int lastVisibleItem, totalItemCount;
    /**
     * Load-more fires once the last visible item is within this many rows of the end, e.g. 20
     * items with row 15 visible gives 20 <= 15 + 5.
     */
    private int visibleThreshold = 5;
    private OnLoadMoreListener mOnLoadMoreListener;
    private OnClickListFavoriteRingTone onClickListRingTone;
    /**
     * Both are written by the background task and read by the polling thread; ringDone tells the
     * poller that the task ended, even without a URI.
     */
    private volatile Uri ringUri = null;
    private volatile boolean ringDone = false;
    /**
     * Gate so onLoadMore fires once per page; the caller must call setLoadMoreDone(true) after
     * adding items, or no further pages are requested.
     */
    private boolean loadMoreDone = true;
    /**
     * This list is static, so every adapter instance shares it. A listener added by one adapter
     * also hears download events from the others, until its screen removes it when destroyed.
     */
    private static List<EventListener<Ringtone>> listenerList = new ArrayList<>();
    private boolean isSupportNative = false;
    private Utils.TabPosition tabPossion;

    public ListRingtoneAdapter(BaseActivity activity, List<Ringtone> listModel,
                               Utils.TabPosition tabposition, RecyclerView recyclerView) {
        this.activity = activity;
        this.listModel = listModel;
        this.tabPossion = tabposition;
        this.recyclerView = recyclerView;

        // Read once here, so a later change to this preference does not affect an existing
        // adapter.
        isSupportNative = RingPreferences.getInstance().getBoolean(ReferenceKey.SUPPORT_NATIVE);
        // The recycler view must already have a LinearLayoutManager when this adapter is built;
        // the scroll listener reads the item count and last visible position from it.
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager)
                recyclerView.getLayoutManager();

        recyclerView
                .addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        totalItemCount = linearLayoutManager.getItemCount();
                        lastVisibleItem = linearLayoutManager
                                .findLastVisibleItemPosition();

                        // A listener must be set and the previous load finished before another
                        // request is made.
                        if (loadMoreDone && mOnLoadMoreListener != null
                                && totalItemCount <= lastVisibleItem + visibleThreshold) {
                            mOnLoadMoreListener.onLoadMore();
                            // Cleared after the call, so later scroll events do nothing until
                            // setLoadMoreDone(true).
                            loadMoreDone = false;
                        }

                    }
                });
    }

    public void setLoadMoreDone(boolean loadMoreDone) {
        this.loadMoreDone = loadMoreDone;
    }

    public void setOnClickFavorite(OnClickListFavoriteRingTone click) {
        this.onClickListRingTone = click;
    }

    public void addUpdateEventListener(EventListener<Ringtone> l) {
        // The contains check keeps a listener from being added twice and so getting each event
        // twice.
        if (!listenerList.contains(l)) listenerList.add(l);
    }

    /**
     * Static because the list is shared, so a screen can detach its listener without holding an
     * adapter.
     */
    public static void removeUpdateEventListener(EventListener<Ringtone> l) {
        listenerList.remove(l);
    }

    /**
     * Hides whatever popup was open, then opens the clicked one; on a second click of the same
     * target only the hide happens and openPopup becomes null, which closes it.
     */
    private void setShow(View previousView, View view, boolean doubleClick) {
        if (previousView != null) {
            hidePopup(previousView);
        }

        if (doubleClick) {
            openPopup = null;
        } else {
            openPopup = (LinearLayout) view;
            view.setVisibility(View.VISIBLE);
        }
    }

    private void hidePopup(View viewNeedHide) {
        viewNeedHide.setVisibility(View.GONE);
    }

    /**
     * Same pattern as setShow for the target arrow: the old icon goes down, and the new one goes
     * up unless the same target was clicked again.
     */
    private void setIconTaget(ImageView previousImage, ImageView image, boolean doubleClick) {
        if (previousImage != null) {
            previousImage.setImageResource(R.drawable.taget_down);
        }
        if (!doubleClick) {
            imgTaget = image;
            image.setImageResource(R.drawable.taget_up);
        }
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public void setOnLoadMoreListener(OnLoadMoreListener mOnLoadMoreListener) {
        this.mOnLoadMoreListener = mOnLoadMoreListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row, whatever the view type, is a RingtoneViewHolder built from ringtone_row.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ringtone_row, parent, false);
        return new RingtoneViewHolder(view, this);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof RingtoneViewHolder) {
            RingtoneViewHolder ringtoneViewHolder = (RingtoneViewHolder) holder;
            Ringtone ringtone = getItem(position);
            ringtoneViewHolder.nameRingtone.setText(ringtone.name());
            // Tags carry the ringtone to the click handlers: the name and icon area use the plain
            // tag, while favorite and the popup buttons use id_set_tag_save_ringtone.
            ringtoneViewHolder.nameRingtone.setTag(ringtone);
            ringtoneViewHolder.relativeLayout.setTag(ringtone);
            ringtoneViewHolder.favorite.setTag(R.id.id_set_tag_save_ringtone, ringtone);
            ringtoneViewHolder.phone.setTag(R.id.id_set_tag_save_ringtone, ringtone);
            ringtoneViewHolder.sms.setTag(R.id.id_set_tag_save_ringtone, ringtone);
            ringtoneViewHolder.alarm.setTag(R.id.id_set_tag_save_ringtone, ringtone);
            ringtoneViewHolder.download.setTag(R.id.id_set_tag_save_ringtone, ringtone);

            // A null or empty file path means the ringtone is not saved locally, so the plain
            // download icon shows; otherwise the pressed variant does.
            if (ringtone.getFile() == null || (ringtone.getFile() != null && ringtone.getFile().isEmpty())) {
                ringtoneViewHolder.download.setImageResource(R.drawable.download);
            } else {
                ringtoneViewHolder.download.setImageResource(R.drawable.download_pre);
            }

            if (ringtone.isOnline()) {
                ringtoneViewHolder.imageViewStatusRing.setImageResource(R.drawable.notnhac);
            } else {
                ringtoneViewHolder.imageViewStatusRing.setImageResource(R.drawable.icon_download);
            }

            ringtoneViewHolder.layoutShowPopup.setTag(R.id.id_set_tag_save_ringtone, ringtone);
            // The bound position is stored on the target button, and both actionClickTaget and
            // setHideAndShowPopup compare it with positionClickTarget.
            ringtoneViewHolder.btnTaget.setTag(position);

            // Before any ringtone has been tapped, these three steps are skipped and the holder
            // keeps whatever target, popup and progress state its views already had.
            if (mCurrentRing != null) {
                setTaget(ringtoneViewHolder, ringtone);
                setHideAndShowPopup(ringtoneViewHolder);
                setHideAndShowProgess(ringtoneViewHolder, ringtone);
            }

            setShowFavorite(ringtone, ringtoneViewHolder);

            // An ad row is shown at positions where (position + 6) % 11 == 0, that is 5, 16, 27
            // and so on, but only when native ads are enabled, the row is a ringtone and the
            // network is up; every other row hides ads_layout.
            if (isSupportNative() && ringtone.isRingtone() && position > 1 && (position + 6) % 11 == 0 && Utils.isNetworkConnected(activity)) {
                NativeExpressAdView adView = (NativeExpressAdView) ringtoneViewHolder.ads_layout.findViewById(R.id.adView);
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                    }
                });
                adView.loadAd(MainApplication.buildAdRequest());
                ringtoneViewHolder.ads_layout.setVisibility(View.VISIBLE);
            } else {
                ringtoneViewHolder.ads_layout.setVisibility(View.GONE);
            }

        } else if (holder instanceof LoadingViewHolder) {
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
            loadingViewHolder.progress.setIndeterminate(true);
        }
    }

    private boolean isSupportNative() {
        return this.isSupportNative;
    }

    private void setTaget(final RingtoneViewHolder holder, final Ringtone ring) {
        // Only the row of the current ringtone shows its target button; ids are compared with
        // equals, so id() must not be null here.
        if (ring.id().equals(mCurrentRing.id())) {
            holder.btnTaget.setVisibility(View.VISIBLE);
        } else {
            holder.btnTaget.setVisibility(View.GONE);
        }
    }

    private void setShowFavorite(Ringtone ringtone, RingtoneViewHolder holder) {
        // Favorites are read from the fragment's storage on every bind; a match by id marks the
        // ringtone as favorite in memory, and this method never sets it back to false.
        String favorites = ListRingtoneFragment.getDataIdFavorite(activity);
        List<String> listId = Utils.getListIdFavorite(favorites);
        if (ringtone.favorite() || listId.contains(ringtone.id())) {
            ringtone.favorite(true);
            holder.favorite.setImageResource(R.drawable.favorite_pre);
        } else {
            holder.favorite.setImageResource(R.drawable.favorite);
        }
    }

    private void setHideAndShowProgess(final RingtoneViewHolder holder, final Ringtone ring) {
        // The playing row shows the progress bar and playing icon and hands those views to
        // ThePlayer, so playback updates the row that is visible now; other rows get the online or
        // offline icon back.
        ThePlayer thePlayer = ThePlayer.getInstances();
        if (ring.id().equals(mCurrentRing.id())) {
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.imageViewStatusRing.setImageResource(R.drawable.icon_playing);
            thePlayer.setChangeView(holder.progressBar, holder.imageViewStatusRing);
        } else {
            holder.progressBar.setVisibility(View.GONE);
            if (ring.isOnline()) {
                holder.imageViewStatusRing.setImageResource(R.drawable.notnhac);
            } else {
                holder.imageViewStatusRing.setImageResource(R.drawable.icon_download);
            }
        }
    }

    /**
     * Rebinding a recycled holder must re-derive popup visibility from positionClickTarget. It
     * also re-points openPopup at the view that now shows the open popup.
     */
    private void setHideAndShowPopup(final RingtoneViewHolder holder) {
        final int positionTaget = (Integer) holder.btnTaget.getTag();
        if (positionClickTarget == positionTaget) {
            holder.layoutShowPopup.setVisibility(View.VISIBLE);
            holder.btnTaget.setImageResource(R.drawable.taget_up);
            openPopup = holder.layoutShowPopup;
        } else {
            holder.layoutShowPopup.setVisibility(View.GONE);
            holder.btnTaget.setImageResource(R.drawable.taget_down);
        }
    }

    public void updateData(List<Ringtone> updateList) {
        // The first call adopts the given list and redraws everything.
        if (listModel == null) {
            listModel = updateList;
            notifyDataSetChanged();
        } else {
            int oldSize = listModel.size();
            // Later calls append to the existing list in place, so the list the caller passed
            // earlier also grows. Example: 20 old items and 10 new gives an insert of rows 20 to
            // 29 and a scroll to row 20.
            listModel.addAll(updateList);
            notifyItemRangeInserted(oldSize, updateList.size());
            recyclerView.scrollToPosition(oldSize);
        }
    }

    public void setDataChange(List<Ringtone> newList) {
        // A null list is ignored. Otherwise the open-popup position is reset, because old
        // positions no longer point to the same ringtones.
        if (newList != null) {
            listModel = newList;
            positionClickTarget = MY_NO_POSITION;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        // Counts ringtones only; no extra loading row is added.
        return listModel.size();
    }

    private Ringtone getItem(int position) {
        return listModel.get(position);
    }

    private static class LoadingViewHolder extends RecyclerView.ViewHolder {
        private ProgressBar progress;

        private LoadingViewHolder(View itemView) {
            super(itemView);
            progress = (ProgressBar) itemView.findViewById(R.id.progressBar1);
        }
    }

    /**
     * Holds one row's views and sends its clicks back to the adapter, whose fields it reads and
     * changes directly.
     */
    public static class RingtoneViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private RelativeLayout relativeLayout;
        private TextView nameRingtone;
        private ImageView btnTaget;
        private ImageView phone;
        private ImageView sms;
        private ImageView alarm;
        private ImageView download;
        public ImageView favorite;
        private WeakReference<ListRingtoneAdapter> mmWeak;
        private ListRingtoneAdapter mmListRingtoneAdapter;
        private LinearLayout layoutShowPopup;
        private ProgressBar progressBar;
        private ImageView imageViewStatusRing;
        private View ads_layout;

        RingtoneViewHolder(View itemView, ListRingtoneAdapter listRingtoneAdapter) {
            super(itemView);

            mmWeak = new WeakReference<ListRingtoneAdapter>(listRingtoneAdapter);
            mmListRingtoneAdapter = mmWeak.get();

            relativeLayout = (RelativeLayout) itemView.findViewById(R.id.layout_icon_left);
            nameRingtone = (TextView) itemView.findViewById(R.id.name_ring);
            btnTaget = (ImageView) itemView.findViewById(R.id.btn_taget);
            phone = (ImageView) itemView.findViewById(R.id.phone);
            sms = (ImageView) itemView.findViewById(R.id.sms);
            alarm = (ImageView) itemView.findViewById(R.id.alarm);
            download = (ImageView) itemView.findViewById(R.id.download);
            favorite = (ImageView) itemView.findViewById(R.id.favorite);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBarTimeRingDetail);
            imageViewStatusRing = (ImageView) itemView.findViewById(R.id.icon_list_ringtone_status);

            ads_layout = itemView.findViewById(R.id.ads_layout);

            layoutShowPopup = (LinearLayout) itemView.findViewById(R.id.layout_show_popup);
            // Rows on the favorite tab start with the filled heart; setShowFavorite then sets the
            // icon for each bound ringtone.
            if (mmListRingtoneAdapter.tabPossion == Utils.TabPosition.FAVORITE) {
                favorite.setImageResource(R.drawable.favorite_pre);
            }
            btnTaget.setOnClickListener(this);
            nameRingtone.setOnClickListener(this);
            relativeLayout.setOnClickListener(this);
            // The popup buttons get the adapter's shared clickSetRingtone, not this holder, as
            // their listener.
            mmListRingtoneAdapter.registerAction(layoutShowPopup);
            favorite.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int id = view.getId();
            switch (id) {
                case R.id.btn_taget:
                    actionClickTaget(view);
                    break;

                case R.id.name_ring:
                case R.id.layout_icon_left:
                    actionClickNameAndIconLeft(view);
                    break;

                case R.id.favorite:
                    // Favorite clicks do nothing when no listener has been set.
                    if (mmListRingtoneAdapter.onClickListRingTone != null) {
                        Ringtone ringtone = (Ringtone) view.getTag(R.id.id_set_tag_save_ringtone);
                        mmListRingtoneAdapter.onClickListRingTone.onClickItemRing(ringtone, this);
                    }
                    break;
            }
        }

        private void actionClickNameAndIconLeft(View view) {
            // The name and icon area carry the ringtone as their plain tag, set during binding.
            mmListRingtoneAdapter.mCurrentRing = (Ringtone) view.getTag();
            ThePlayer thePlayer = ThePlayer.getInstances();
            // Tapping the name of a row other than the one whose popup is open closes that popup
            // and lowers its arrow; tapping within the open row leaves the popup open.
            if (mmListRingtoneAdapter.openPopup != null) {
                if ((Integer) btnTaget.getTag() != mmListRingtoneAdapter.positionClickTarget) {
                    mmListRingtoneAdapter.hidePopup(mmListRingtoneAdapter.openPopup);
                    mmListRingtoneAdapter.positionClickTarget = MY_NO_POSITION;
                    if (mmListRingtoneAdapter.imgTaget != null) {
                        mmListRingtoneAdapter.imgTaget.setImageResource(R.drawable.taget_down);
                    }
                }
            }

            // The ringtone id is parsed as a number, so a non-numeric id throws
            // NumberFormatException. Tapping the ringtone that is already playing toggles pause
            // and resume; any other tap starts it and rebinds all rows so only the new current row
            // shows progress.
            Long position = Long.valueOf(mmListRingtoneAdapter.mCurrentRing.id());
            if (position == thePlayer.getPos() && thePlayer.isPlaying()) {
                thePlayer.pauseResume();
            } else {
                thePlayer.play(mmListRingtoneAdapter.mCurrentRing, mmListRingtoneAdapter.activity, progressBar, imageViewStatusRing);
                mmListRingtoneAdapter.notifyDataSetChanged();
            }
        }

        private void actionClickTaget(View view) {
            // A second click on the same target closes its popup; any other click makes this row's
            // popup the open one. positionClickTarget changes first, then setIconTaget and setShow
            // read the old imgTaget and openPopup before replacing them.
            int newPos = (Integer) view.getTag();
            boolean doubleClick = false;
            if (newPos == mmListRingtoneAdapter.positionClickTarget) {
                doubleClick = true;
                mmListRingtoneAdapter.positionClickTarget = MY_NO_POSITION;
            } else
                mmListRingtoneAdapter.positionClickTarget = newPos;
            mmListRingtoneAdapter.setIconTaget(mmListRingtoneAdapter.imgTaget, btnTaget, doubleClick);

            mmListRingtoneAdapter.setShow(mmListRingtoneAdapter.openPopup, layoutShowPopup, doubleClick);
        }
    }

    /**
     * Runs once per view holder, from its constructor.
     */
    private void registerAction(LinearLayout layoutShowPopup) {
        for (int i = 0; i < allAction.size(); i++) {
            registerActionButton(layoutShowPopup, allAction.keyAt(i), allAction.valueAt(i));
        }
    }

    private void registerActionButton(LinearLayout layoutShowPopup, int id, SET_TYPE type) {
        // Each id in allAction must exist in the popup layout, or v is null and the next line
        // throws.
        View v = layoutShowPopup.findViewById(id);
        // The SET_TYPE tag is set here once; the ringtone tag is set on every bind.
        v.setTag(R.id.id_set_tag_save_type, type);
        v.setOnClickListener(clickSetRingtone);
    }

    private View.OnClickListener clickSetRingtone = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SET_TYPE setType = (SET_TYPE) v.getTag(R.id.id_set_tag_save_type);
            Ringtone ringtone = (Ringtone) v.getTag(R.id.id_set_tag_save_ringtone);
            // A download request for a ringtone whose file is already present only shows the
            // "downloaded" toast.
            if (setType == SET_TYPE.DOWNLOAD && ringtone.checkDownloadFile()) {
                showToast(R.string.downloaded);
            } else {
                setRingtone(ringtone, setType);
            }
        }
    };

    /**
     * Copies the ringtone file with Utils.copyRing and returns null if the copy fails. For
     * DOWNLOAD it records the local path, marks the ringtone offline and still returns null; for
     * other types it inserts a MediaStore row for the copy and returns that row's URI.
     */
    private Uri getRingtoneUri(Ringtone ringtone, SET_TYPE setType) {
        Uri uri = null;
        final ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");

        for (SET_TYPE type : SET_TYPE.values()) {
            // Each SET_TYPE's column gets true only for the type being set, e.g. ALARM puts true
            // in the alarm column and false in the others.
            values.put(type.getType(), type.getType().equals(setType.getType()));
        }

        values.put(MediaStore.Audio.Media.IS_MUSIC, false);
        File newFile = Utils.copyRing(activity.getApplicationContext(), ringtone, setType);
        if (newFile != null) {
            if (setType == SET_TYPE.DOWNLOAD) {
                // Marking the ringtone offline is how processSetRingtone and onPostExecute tell
                // that a download worked, since no URI is made.
                ringtone.setFile(newFile.getPath()).isOnline(false);
            } else {
                Uri newUri = null;
                try {
                    values.put(MediaStore.Audio.AudioColumns.ARTIST, "audio-site.example");
                    values.put(MediaStore.MediaColumns.DATA, newFile.getAbsolutePath());
                    values.put(MediaStore.MediaColumns.TITLE, newFile.getName());
                    values.put(MediaStore.MediaColumns.SIZE, newFile.length());
                    newUri = MediaStore.Audio.Media.getContentUriForPath(newFile.getAbsolutePath());
                    // Deletes any earlier row with the same file path so the insert does not add a
                    // duplicate. If this throws after newUri is set, the insert still runs.
                    activity.getContentResolver().delete(newUri, MediaStore.MediaColumns.DATA + "=?", new String[]{newFile.getAbsolutePath()});
                } catch (Exception e) {
                    Utils.LOG(e, TAG, "Exception");
                }
                if (newUri != null) {
                    uri = activity.getContentResolver().insert(newUri, values);
                }
            }
        }
        return uri;
    }

    private void showToast(final int toast) {
        // Posted to the UI thread because the polling thread calls this too.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, toast, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void processSetRingtone(final Uri uri, SET_TYPE setType, Ringtone ringtone) {
        // A null URI is a failure, except for DOWNLOAD when the ringtone has gone offline, which
        // is what a copy that worked leaves behind.
        if (uri == null && (setType != SET_TYPE.DOWNLOAD || ringtone.isOnline())) {
            showToast(setType.getNok());
        } else {
            if (setType != SET_TYPE.DOWNLOAD) {
                // Only the non-download types change the system default sound; every success
                // stores the ringtone id under the type's key, shows the ok toast and asks for an
                // interstitial ad.
                RingtoneManager.setActualDefaultRingtoneUri(activity, setType.getMediaType(), uri);
            }
            RingPreferences.getInstance().putValue(setType.getKeySave(), ringtone.id());
            showToast(setType.getOk());
            MainApplication.get().showMInterstitialAd();
        }
    }

    private void setRingtone(final Ringtone ringtone, final SET_TYPE setType) {
        // A ringtone that is not online is copied and applied on the calling thread, with no
        // progress bar or polling.
        if (!ringtone.isOnline()) {
            Uri newUri = getRingtoneUri(ringtone, setType);
            processSetRingtone(newUri, setType, ringtone);
        } else {
            // Clears the shared fields so the poller does not pick up a result from an earlier
            // call.
            this.ringUri = null;
            this.ringDone = false;
            activity.showWaitProgressBar();

            new AsyncTask<ObjectInput, Integer, Ringtone>() {
                @Override
                protected Ringtone doInBackground(ObjectInput... params) {
                    ObjectInput objectInput = params[0];
                    Ringtone r = objectInput.ringtone;
                    // ringUri is written before ringDone, and both are volatile, so a poller that
                    // sees ringDone true also sees the URI.
                    ringUri = getRingtoneUri(r, objectInput.setType);
                    ringDone = true;
                    return r;
                }

                @Override
                protected void onPostExecute(Ringtone ring) {
                    // Hides the wait bar whether or not the copy worked.
                    activity.hideWaitProgressBar();
                    // A failed copy leaves the ringtone online, and nothing is cached for it
                    if (setType == SET_TYPE.DOWNLOAD && !ring.isOnline()) {
                        RingPreferences preferences = RingPreferences.getInstance();
                        Set<String> downloadData = preferences.getStringSet(ReferenceKey.RINGTONE_CACHE_DATA, new HashSet<String>());
                        // Stores a copy of the ringtone as a string, with index set to the set's
                        // size plus one, e.g. 3 cached entries give index 4; since it is a set, an
                        // identical string is not added twice.
                        downloadData.add(ring.clone().isOnline(false).setIndex(downloadData.size() + 1).toString());
                        preferences.putStringSet(ReferenceKey.RINGTONE_CACHE_DATA, downloadData);
                        Utils.downloadRingtones = null;

                        // Only the field is reset here; no rebind is requested, so views keep
                        // their popup state until the next bind.
                        positionClickTarget = MY_NO_POSITION;
                        // Every listener in the static list gets the "updateDownload" event,
                        // including listeners added through other adapters.
                        for (EventListener<Ringtone> l : listenerList) {
                            l.onEvent(new Event<>("updateDownload", ring));
                        }
                    }
                }
            }.execute(new ObjectInput(ringtone, setType));

            // Waits for the background task to produce the URI or end, polling up to 51 times
            Thread thread = new Thread() {
                @Override
                public void run() {
                    try {
                        // Checks up to 51 times, 300 ms apart (about 15 seconds). If the task has
                        // not finished by the last check, the loop ends without calling
                        // processSetRingtone, so no result toast is shown.
                        for (int i = 0; i <= 50; i++) {
                            // Keeps waiting while there is no URI, the task has not ended and, for
                            // DOWNLOAD, the ringtone is still online; a successful download turns
                            // it offline and ends the wait.
                            if (ringUri == null && !ringDone && (setType != SET_TYPE.DOWNLOAD || ringtone.isOnline())) {
                                try {
                                    Thread.sleep(300);
                                } catch (Exception e) {
                                    Utils.LOG(e, TAG, "Thread waiting error: ");
                                    break;
                                }
                            } else {
                                // Runs on the polling thread, which is why the toasts it shows go
                                // through runOnUiThread.
                                processSetRingtone(ringUri, setType, ringtone);
                                // the server counts only a ringtone that was set or saved
                                if (ringUri != null || !ringtone.isOnline())
                                    DownService.getSource(URLBuilder.getInstance().download().callbackWith(ringtone.id()), false);
                                // Stops after one result so processSetRingtone runs only once per
                                // request.
                                break;
                            }
                        }
                    } catch (Exception e) {
                        Utils.LOG(e, TAG, "InterruptedException error: ");
                    }
                }
            };
            try {
                thread.start();
            } catch (Exception e) {
                Utils.LOG(e, TAG, "InterruptedException error: ");
            }
        }
    }

    /**
     * Carries the ringtone and the chosen SET_TYPE into the AsyncTask as its single parameter.
     */
    private class ObjectInput {
        public Ringtone ringtone;
        private SET_TYPE setType;

        private ObjectInput(Ringtone ringtone, SET_TYPE setType) {
            this.ringtone = ringtone;
            this.setType = setType;
        }
    }

    /**
     * Gets favorite clicks with the row's holder, so the receiver can update that row's icon.
     */
    public interface OnClickListFavoriteRingTone {
        void onClickItemRing(Ringtone ringtone, RingtoneViewHolder holder);
    }
}
