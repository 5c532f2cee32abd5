/*
 * Shows either the full ringtone list or the favorites list in a RecyclerView, chosen by the tab
 * ordinal in the arguments, and keeps favorite state in step between the two tabs. Favorites live
 * in static fields shared by every instance: a comma-delimited id string cached in a file, a list
 * of favorite Ringtone objects and one static adapter per tab, so a click in either tab updates
 * both adapters. The home list merges downloaded ringtones with the default online list or the
 * bundled asset list and marks the ids found in the favorite string. Refreshes arrive through the
 * adapter's update events, EventBus ModelChangeTab events and an UpdateListView broadcast.
 */
package com.lorbevel.ringtone.iphone_free.fragment;

import android.app.ActivityOptions;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lorbevel.ringtone.iphone_free.R;
import com.lorbevel.ringtone.iphone_free.SearchActivity;
import com.lorbevel.ringtone.iphone_free.ThePlayer;
import com.lorbevel.ringtone.iphone_free.Utils;
import com.lorbevel.ringtone.iphone_free.adapter.ListRingtoneAdapter;
import com.lorbevel.ringtone.iphone_free.listener.Event;
import com.lorbevel.ringtone.iphone_free.listener.EventListener;
import com.lorbevel.ringtone.iphone_free.model.ModelChangeTab;
import com.lorbevel.ringtone.iphone_free.model.Ringtone;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ListRingtoneFragment extends AdsBaseFragment {
    public final static String FILE_SAVE_ID_FAVORITE = "id_favorite.txt";
    /**
     * Favorite ids as a comma-delimited string such as ",12,34,"; the leading and trailing commas
     * let removal match ",id," exactly.
     */
    protected static String dataIdFavorite;
    protected static ListRingtoneAdapter adapterListFavorite, adapterListRingTone;

    public static String getDataIdFavorite(Context context) {
        // Rereads the cache file when the string is empty or one character long, which covers the
        // lone "," left after the last id is removed.
        if (Utils.isEmpty(dataIdFavorite) || dataIdFavorite.length() == 1) {
            dataIdFavorite = Utils.readTxtFileCache(context, FILE_SAVE_ID_FAVORITE);
        }
        return dataIdFavorite;
    }

    protected static List<Ringtone> listFavorite = null;

    /**
     * Built lazily, and an empty list is rebuilt on each call. A saved favorite is kept only if
     * its id is still in the id string, and an equal entry from the downloaded data replaces the
     * saved object before it is marked favorite.
     */
    private static List<Ringtone> getListFavorite(Context context) {
        if (listFavorite == null || listFavorite.isEmpty()) {
            listFavorite = new ArrayList();
            List<Ringtone> listr = Utils.getRingtoneFavorite(context);
            List<String> listId = Utils.getListIdFavorite(getDataIdFavorite(context));
            List<Ringtone> ringtones = Utils.dataDownloaded();
            for (Ringtone r : listr) {
                if (listId.contains(r.id())) {
                    int index = ringtones.indexOf(r);
                    if (index >= 0) {
                        r = ringtones.get(index);
                        listFavorite.add(r.favorite(true));
                    } else {
                        listFavorite.add(r.favorite(true));
                    }
                }
            }
        }
        return listFavorite;
    }

    /**
     * Toggles one ringtone: if remove finds it, it is unmarked, its id dropped and the player
     * reset; otherwise it is marked, appended and its id saved. The whole list is then written
     * back and both static adapters refresh, whichever tab the click came from.
     */
    public static void eventClickFovoriteInListRingTone(Context context, Ringtone item, ListRingtoneAdapter.RingtoneViewHolder holder) {
        List<Ringtone> listr = getListFavorite(context);
        if (listr.remove(item)) {
            holder.favorite.setImageResource(R.drawable.favorite);
            removeItemFileIdFavorite(context, item.favorite(false).id());
            ThePlayer.getInstances().reset();
        } else {
            holder.favorite.setImageResource(R.drawable.favorite_pre);
            listr.add(item.favorite(true));
            addFileIdFavorite(context, item.id());
        }
        Utils.saveRingtoneFavorite(context, listr);
        listFavorite = listr;
        if (adapterListRingTone != null) {
            adapterListRingTone.notifyDataSetChanged();
        }
        if (adapterListFavorite != null) {
            adapterListFavorite.setDataChange(listFavorite);
        }
    }

    /**
     * Returns true when nothing changed, otherwise the result of the file write. An id matches
     * only when enclosed by commas: removing "12" from ",12,34," gives ",34,", and "1" leaves
     * ",12," untouched.
     */
    public static boolean removeItemFileIdFavorite(Context context, String item) {
        String curentDataID = getDataIdFavorite(context);
        String newDataId = curentDataID.replace("," + item + ",", ",");
        boolean rs = true;
        if (!curentDataID.equals(newDataId)) {
            dataIdFavorite = newDataId;
            rs = Utils.writeFileCache(context, FILE_SAVE_ID_FAVORITE, newDataId);
        }
        return rs;
    }

    /**
     * Appends the id with a trailing comma, then collapses doubled commas and strips spaces: from
     * an empty string "," + "7" + "," gives ",7,", and adding "9" gives ",7,9,". The shown caller
     * adds only ringtones not already in the favorite list.
     */
    public static boolean addFileIdFavorite(Context context, String item) {
        String curentDataID = getDataIdFavorite(context);
        if (Utils.isEmpty(curentDataID)) {
            curentDataID = ",";
        }

        curentDataID = curentDataID + item + ",";
        dataIdFavorite = curentDataID.replaceAll(",,", ",").replaceAll(" ", "");
        return Utils.writeFileCache(context, FILE_SAVE_ID_FAVORITE, dataIdFavorite);
    }

    protected RecyclerView lvRingtone;
    protected RelativeLayout search;
    protected Utils.TabPosition tabPositon;

    /**
     * Adapter update events: the favorites tab only redraws, while the full list tab rebuilds its
     * list through getListAfterDownload so downloaded copies take their place.
     */
    public EventListener<Ringtone> listener = new EventListener<Ringtone>() {
        @Override
        public void onEvent(Event<Ringtone> e) {
            if (e.getEventType().equals("updateDownload")) {
                if (tabPositon == Utils.TabPosition.FAVORITE) {
                    lvRingtone.getAdapter().notifyDataSetChanged();
                } else if (tabPositon == Utils.TabPosition.LISTRINGTONE) {
                    List<Ringtone> newList = getListAfterDownload();
                    adapterListRingTone.setDataChange(newList);
                }
            }
        }
    };

    private EventBus bus = EventBus.getDefault();

    /**
     * Rebuilds the home list only when the broadcast names the LISTRINGTONE tab; other tab names
     * are ignored.
     */
    private BroadcastReceiver update = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String name = intent.getStringExtra("TabName");
            if (Utils.TabPosition.LISTRINGTONE.name().equals(name)) {
                adapterListRingTone.setDataChange(buildHomeList());
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the fragment's whole life rather than its view; onDestroy unregisters.
        bus.register(this);
        if (getArguments() != null) {
            int i = getArguments().getInt(TAB_POSITION, 0);
            // The ordinal maps back through values(), so the enum order must match what
            // newInstance stored.
            tabPositon = Utils.TabPosition.values()[i];
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // An empty static id string rebuilds the favorites on return to the tab, which rereads the
        // id file.
        if (tabPositon == Utils.TabPosition.FAVORITE && Utils.isEmpty(dataIdFavorite)) {
            showListFavorite();
        }
    }

    /**
     * EventBus finds this handler by its onEvent name and ModelChangeTab parameter. It stops
     * playback, clears the cached Utils.downloadRingtones and then refreshes whichever tab this
     * instance shows.
     */
    public void onEvent(ModelChangeTab changeTab) {
        Utils.LOG("change list and set lai cac view");
        ThePlayer player = ThePlayer.getInstances();
        if (player.isPlaying()) player.reset();
        Utils.downloadRingtones = null;
        if (tabPositon == Utils.TabPosition.FAVORITE) {
            lvRingtone.getAdapter().notifyDataSetChanged();
        } else if (tabPositon == Utils.TabPosition.LISTRINGTONE) {
            adapterListRingTone.setDataChange(buildHomeList());
        }
    }

    @Override
    protected View getRootView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_base_fragment_view, container, false);
    }

    @Override
    protected void processCreateView(View view) {
        lvRingtone = (RecyclerView) view.findViewById(R.id.lv_ringtone);
        search = (RelativeLayout) view.findViewById(R.id.search_btn);
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ThePlayer.getInstances().reset();
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                Bundle option = ActivityOptions.makeCustomAnimation(
                        getActivity(),
                        R.anim.show_search,
                        R.anim.hide_search).toBundle();
                startActivity(intent, option);
            }
        });
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        lvRingtone.setLayoutManager(mLayoutManager);
        if (tabPositon == Utils.TabPosition.FAVORITE) {
            showListFavorite();
        } else if (tabPositon == Utils.TabPosition.LISTRINGTONE) {
            // show listview from asset -> load data from server -> reset view
            showListRingTone(Utils.loadRingtoneFromAsset(getActivity()));
            // buildHomeList runs off the main thread, and onPostExecute swaps the result into the
            // same static adapter already showing the asset list.
            new AsyncTask<Void, Void, List<Ringtone>>() {
                @Override
                protected List<Ringtone> doInBackground(Void... params) {
                    return buildHomeList();
                }

                @Override
                protected void onPostExecute(List<Ringtone> newList) {
                    showListRingTone(newList);
                }
            }.execute();
        }
        // Listens for the UpdateListView broadcast handled by update.
        getContext().registerReceiver(update, new IntentFilter("UpdateListView"));
        // Ads start after the list is in place.
        initAdsRequest();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the shared list makes the next getListFavorite rebuild it from storage.
        if (listFavorite != null) {
            listFavorite.clear();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (listFavorite != null) {
            listFavorite.clear();
        }
        bus.unregister(this);
        getContext().unregisterReceiver(update);
        // The shared adapter and listener point at this fragment, so a new fragment makes its own
        ListRingtoneAdapter.removeUpdateEventListener(listener);
        if (tabPositon == Utils.TabPosition.LISTRINGTONE) {
            adapterListRingTone = null;
        }
    }

    private void showListFavorite() {
        // When ids exist this is the static list itself, so sorting reorders the shared list.
        List<Ringtone> listFavorite = getDataFavorite();
        // offline ringtones first, online ones after
        Collections.sort(listFavorite, new Comparator<Ringtone>() {
            @Override
            public int compare(Ringtone o1, Ringtone o2) {
                // Boolean compareTo orders false before true, and Collections.sort is stable, so
                // ties keep their stored order.
                return o1.isOnline().compareTo(o2.isOnline());
            }
        });

        adapterListFavorite = new ListRingtoneAdapter(getBaseActivity(), listFavorite, tabPositon, lvRingtone);
        adapterListFavorite.addUpdateEventListener(listener);
        adapterListFavorite.setOnClickFavorite(new ListRingtoneAdapter.OnClickListFavoriteRingTone() {
            @Override
            public void onClickItemRing(Ringtone item, ListRingtoneAdapter.RingtoneViewHolder holder) {
                eventClickFovoriteInListRingTone(getActivity(), item, holder);
            }
        });
        lvRingtone.setItemAnimator(new DefaultItemAnimator());
        lvRingtone.setAdapter(adapterListFavorite);
    }

    /**
     * An empty id string yields a fresh empty list and leaves the static list untouched.
     */
    public List<Ringtone> getDataFavorite() {
        if (!Utils.isEmpty(getDataIdFavorite(getActivity()))) {
            return getListFavorite(getActivity());
        } else {
            return new ArrayList<Ringtone>();
        }
    }

    /**
     * Appends each src ringtone not already in desc by equals, so the list passed first wins for
     * duplicates; a matching id sets the favorite flag on the source object itself.
     */
    private void addList(List<Ringtone> desc, List<Ringtone> src, List<String> listId) {
        for (Ringtone device : src) {
            if (!desc.contains(device)) {
                if (listId.contains(device.id())) {
                    device.favorite(true);
                }
                desc.add(device);
            }
        }
    }

    /**
     * Order is downloaded, then default online, then asset. Offline entries of the online and
     * asset lists are first removed from the downloaded list, so for those the online or asset
     * object appears instead of the downloaded copy.
     */
    protected List<Ringtone> getListAfterDownload() {
        List<String> listId = Utils.getListIdFavorite(getDataIdFavorite(getActivity()));
        List<Ringtone> ringtones = Utils.dataDownloaded();
        List<Ringtone> models = new ArrayList<>();

        deleteDuplicates(Utils.loadDefaultOnlineRingtones(), ringtones);
        deleteDuplicates(Utils.loadRingtoneFromAsset(getActivity()), ringtones);

        addList(models, ringtones, listId);
        addList(models, Utils.loadDefaultOnlineRingtones(), listId);
        addList(models, Utils.loadRingtoneFromAsset(getActivity()), listId);
        return models;
    }

    /**
     * Removes from oldList each offline ringtone of newList that it contains; remove drops one
     * equal match per entry.
     */
    private void deleteDuplicates(List<Ringtone> newList, List<Ringtone> oldList) {
        for (Ringtone r : newList) {
            if (!r.isOnline() && oldList.contains(r)) {
                oldList.remove(r);
            }
        }
    }


    /**
     * Downloaded ringtones come first, then one of the two fallback lists, never both. No
     * duplicates are removed beforehand, so here a downloaded copy wins over an equal entry.
     */
    protected List<Ringtone> buildHomeList() {
        List<String> listId = Utils.getListIdFavorite(getDataIdFavorite(getActivity()));
        List<Ringtone> ringtones = Utils.dataDownloaded();
        List<Ringtone> models = new ArrayList<>();
        addList(models, ringtones, listId);

        // fall back to the asset list when no default online list is available
        List<Ringtone> new_list = Utils.loadDefaultOnlineRingtones();
        if (new_list.isEmpty()) {
            new_list = Utils.loadRingtoneFromAsset(getActivity());
        }
        addList(models, new_list, listId);
        return models;
    }

    private void showListRingTone(final List<Ringtone> ringtones) {
        // The adapter is static and reused while this fragment lives, so later calls only replace
        // its data; onDestroy drops it.
        if (adapterListRingTone == null) {
            adapterListRingTone = new ListRingtoneAdapter(getBaseActivity(), ringtones, tabPositon, lvRingtone);
            adapterListRingTone.addUpdateEventListener(listener);
            adapterListRingTone.setOnClickFavorite(new ListRingtoneAdapter.OnClickListFavoriteRingTone() {
                @Override
                public void onClickItemRing(Ringtone item, ListRingtoneAdapter.RingtoneViewHolder holder) {
                    // The favorite click acts only in the full list tab.
                    if (tabPositon == Utils.TabPosition.LISTRINGTONE) {
                        eventClickFovoriteInListRingTone(getActivity(), item, holder);
                    }
                }
            });
        } else {
            adapterListRingTone.setDataChange(ringtones);
        }
        // The adapter is set on every call so a RecyclerView from a recreated view also gets it.
        lvRingtone.setItemAnimator(new DefaultItemAnimator());
        lvRingtone.setAdapter(adapterListRingTone);
    }
}
