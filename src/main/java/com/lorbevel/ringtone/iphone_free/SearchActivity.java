/*
 * Search screen that shows either a list of suggested keywords or pages of ringtone results in one
 * RecyclerView. Every way of starting a search ends in doSearchListener: an auto-complete pick, a
 * keyboard action, the top button, a tap on a keyword row, load-more and back. For an empty key it
 * shows the keyword list, and otherwise it loads results on a background AsyncTask. The shared
 * lastPage counter drives paging: a new search resets it to 0, the background task increments it,
 * and onPostExecute uses it to decide whether to replace or append data. Both adapters are created
 * lazily, reused, and cleared in finish.
 */
package com.lorbevel.ringtone.iphone_free;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.lorbevel.ringtone.iphone_free.adapter.ListProclivityAdapter;
import com.lorbevel.ringtone.iphone_free.adapter.ListRingtoneAdapter;
import com.lorbevel.ringtone.iphone_free.adapter.SearchAdapter;
import com.lorbevel.ringtone.iphone_free.adapter.SearchAutoCompleteAdapter;
import com.lorbevel.ringtone.iphone_free.fragment.ListRingtoneFragment;
import com.lorbevel.ringtone.iphone_free.listener.Event;
import com.lorbevel.ringtone.iphone_free.listener.EventListener;
import com.lorbevel.ringtone.iphone_free.model.ModelChangeTab;
import com.lorbevel.ringtone.iphone_free.model.Ringtone;
import com.lorbevel.ringtone.iphone_free.request.DownService;
import com.lorbevel.ringtone.iphone_free.ui.SearchAutoCompleteTextView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseAdsActivity implements View.OnClickListener {

    /**
     * Minimum number of typed characters before the auto-complete drop-down queries its adapter.
     */
    private static final int THRESHOLD = 2;
    private ImageButton btnSearchTop;
    private SearchAutoCompleteTextView inputSearch;
    private RecyclerView recyclerView;
    private SearchAdapter searchAdapter;
    private ListProclivityAdapter listProclivityAdapter;
    /**
     * Last page of results requested, where 0 means a new search, so the next background load asks
     * for page 1; load-more leaves it as is so the following page is fetched.
     */
    private int lastPage = 0;

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_search);

        initAds();

        btnSearchTop = (ImageButton) findViewById(R.id.button_search_top);
        btnSearchTop.setOnClickListener(this);

        inputSearch = (SearchAutoCompleteTextView) findViewById(R.id.input_search);
        // Key events from the search box go to editListener below, which decides when they start a
        // search.
        inputSearch.setEventListener(editListener);
        inputSearch.setThreshold(THRESHOLD);
        inputSearch.setAdapter(new SearchAutoCompleteAdapter(this));
        inputSearch.setLoadingIndicator((ProgressBar) findViewById(R.id.pb_loading_indicator));
        inputSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                // Suggestions are Ringtone objects; the picked name is stored on the adapter as
                // the last searched key and then shown in the box with the cursor at its end.
                Ringtone ring = (Ringtone) adapterView.getItemAtPosition(position);
                ((SearchAutoCompleteAdapter) adapterView.getAdapter()).setLastKeySearch(ring.name());

                inputSearch.setText(ring.name());
                inputSearch.setSelection(ring.name().length());

                // Reset paging so the picked name is searched from page 1 instead of continuing
                // the previous query.
                lastPage = 0;
                doSearchListener(ring.name());
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.list_search_ringtone);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // An optional key under "onSearchKey" pre-fills the box; with none the key becomes empty,
        // so the first load shows the keyword list.
        String keySearch = getIntent().getStringExtra("onSearchKey");

        if (keySearch != null && !keySearch.isEmpty()) {
            ((SearchAutoCompleteAdapter) inputSearch.getAdapter()).setLastKeySearch(keySearch);
            inputSearch.setText(keySearch);
        } else
            keySearch = "";

        doSearchListener(keySearch.trim());
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pauses any preview still playing when this screen leaves the foreground.
        ThePlayer.getInstances().pause();
    }

    @Override
    public void onDestroy() {
        // Unregisters the download-update listener added to the search adapter, so events no
        // longer reach this finished screen.
        ListRingtoneAdapter.removeUpdateEventListener(listener);
        super.onDestroy();
    }


    /**
     * Load Ringtone: presearch, research, top down, top new.
     *
     * @param key predefined: Top down, new, research key
     */
    private void doSearchListener(String key) {

        // Without a network connection nothing is loaded and a dialog asks the user to turn it on.
        if (Utils.isNetworkConnected(getApplicationContext())) {
            showWaitProgressBar();

            // An empty key shows the keyword list instead of results and resets paging.
            if (Utils.isEmpty(key)) {
                lastPage = 0;

                new AsyncTask<String, Void, List<String>>() {

                    @Override
                    protected List<String> doInBackground(final String... params) {

                        // Runs on a worker thread: setListProclivity fetches the keywords from
                        // DownService and puts a heading in front of them.
                        return setListProclivity();
                    }

                    @Override
                    protected void onPostExecute(List<String> result) {
                        hideWaitProgressBar();

                        // The keyword adapter is built only on the first keyword load; later
                        // empty-key loads reattach that same adapter.
                        if (listProclivityAdapter == null) {
                            listProclivityAdapter = new ListProclivityAdapter(result);

                            listProclivityAdapter.setClickItemListProclivity(new ListProclivityAdapter.ClickItemListProclivity() {

                                @Override
                                public void onItemClick(int position, View v) {
                                    // Position 0 is the uppercase heading added by
                                    // setListProclivity, so only rows from 1 on start a search,
                                    // using the keyword held in the row's view tag.
                                    if (position > 0) {
                                        String itemProclivity = (String) v.getTag();

                                        ((SearchAutoCompleteAdapter)inputSearch.getAdapter()).setLastKeySearch(itemProclivity);

                                        inputSearch.setText(itemProclivity);
                                        inputSearch.setSelection(itemProclivity.length());

                                        // Hides the soft keyboard before the new search runs.
                                        doFocusEditSearch(View.GONE);

                                        lastPage = 0;
                                        doSearchListener(itemProclivity);
                                    }
                                }
                            });
                        }

                        recyclerView.setAdapter(listProclivityAdapter);
                    }
                }.execute("");

                // Stops here so the result search below is not started for an empty key.
                return;
            }

            doFocusEditSearch(View.GONE);

            // Result search: the key arrives as the task parameter, and lastPage is incremented
            // before the request, so a fresh search asks for page 1 and each load-more asks for
            // the next page.
            new AsyncTask<String, Void, List<Ringtone>>() {
                @Override
                protected List<Ringtone> doInBackground(String... params) {
                    String key = params[0];

                    lastPage++;

                    List<Ringtone> r;

                    List<Ringtone> ringtones = new ArrayList<Ringtone>();

                    // Top-download and top-new lists are not paged: only page 1 fetches them, so a
                    // later load-more returns an empty list and ends in the no-record toast.
                    if (key.equals(ListProclivityAdapter.TOPDOWNKEY)) {
                        r = new ArrayList<Ringtone>();
                        if (lastPage == 1)
                            r = DownService.topdownRingtone();
                    } else if (key.equals(ListProclivityAdapter.TOPNEWKEY)) {
                        r = new ArrayList<Ringtone>();
                        if (lastPage == 1)
                            r = DownService.topnewRingtone();
                    } else {
                        // Any other key is a text search for the current page.
                        r = DownService.searchRingtone(key, lastPage);
                    }

                    // Each result is merged with local state: if indexOf finds it among the
                    // downloaded items, the downloaded copy replaces it, and either way it is
                    // marked favorite when its id is in the saved favorite list.
                    List<String> listId = Utils.getListIdFavorite(ListRingtoneFragment.getDataIdFavorite(SearchActivity.this));
                    List<Ringtone> downloadedList = Utils.dataDownloaded();
                    for (Ringtone ringtone : r) {

                        int index = downloadedList.indexOf(ringtone);

                        if (index >= 0) {
                            Ringtone loaded = downloadedList.get(index);

                            if (listId.contains(loaded.id())) {
                                loaded.favorite(true);
                            }

                            ringtones.add(loaded);

                        } else {
                            if (listId.contains(ringtone.id())) {
                                ringtone.favorite(true);
                            }

                            ringtones.add(ringtone);
                        }
                    }

                    return ringtones;
                }

                @Override
                protected void onPostExecute(List<Ringtone> result) {
                    hideWaitProgressBar();

                    // A null or empty result shows a toast and leaves the current list as it is,
                    // including after a load-more that found nothing more.
                    if (result == null || result.size() == 0) {
                        Toast.makeText(SearchActivity.this, R.string.no_record, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // The first results create the adapter and attach the load-more and
                    // download-update listeners; later loads replace the data when lastPage is 1
                    // and append otherwise. For example, the load that arrives with lastPage 3 is
                    // appended.
                    if (searchAdapter == null) {
                        searchAdapter = new SearchAdapter(SearchActivity.this, result, Utils.TabPosition.SEARCH, recyclerView);
                        searchAdapter.setOnLoadMoreListener(onLoadMoreListener);
                        searchAdapter.addUpdateEventListener(listener);
                    } else {
                        if (lastPage <= 1)
                            searchAdapter.setDataChange(result);
                        else
                            searchAdapter.updateData(result);
                        searchAdapter.setLoadMoreDone(true);
                    }

                    // Switches away from the keyword adapter only when it is attached, so an
                    // appended page does not reattach the result adapter and rebuild the list.
                    if (!(recyclerView.getAdapter() instanceof SearchAdapter))
                        recyclerView.setAdapter(searchAdapter);

                }
            }.execute(key);
        } else {
            Utils.showDialogTurnOnNetWork(this);
        }
    }

    /**
     * When an "updateDownload" event arrives, every result row is redrawn so its downloaded state
     * is current.
     */
    private EventListener<Ringtone> listener = new EventListener<Ringtone>() {

        @Override
        public void onEvent(Event<Ringtone> e) {
            if (e.getEventType().equals("updateDownload")) {
                if (searchAdapter != null)
                    searchAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Leaves lastPage unchanged, so the search on the current box text continues with the next
     * page.
     */
    private ListRingtoneAdapter.OnLoadMoreListener onLoadMoreListener = new ListRingtoneAdapter.OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            doSearchListener(inputSearch.getText().toString());
        }
    };

    /**
     * Starts a new search on a search, done or go action, on Enter, and on Delete when the event
     * type string, used here as the search text, has at most one character.
     */
    private EventListener<KeyEvent> editListener = new EventListener<KeyEvent>() {

        @Override
        public void onEvent(Event<KeyEvent> evt) {
            KeyEvent event = evt.getSource();
            int actionId = event.getAction();
            String val = evt.getEventType();
            Integer keyCode = event.getKeyCode();

            if (actionId == EditorInfo.IME_ACTION_SEARCH
                    || actionId == EditorInfo.IME_ACTION_DONE
                    || actionId == EditorInfo.IME_ACTION_GO
                    || keyCode == KeyEvent.KEYCODE_ENTER
                    // Delete last character in edit query text
                    || (keyCode == KeyEvent.KEYCODE_DEL && val.length() <= 1)
            ) {
                // Delete on a one-character text is about to empty the box, so the keyword list is
                // requested instead of a search on the leftover letter.
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    val = "";
                }

                lastPage = 0;
                doSearchListener(val);

                // Closes the suggestion drop-down once the search has been triggered.
                inputSearch.dismissDropDown();
            }
        }
    };

    /**
     * Opens RequestNewRingActivity.
     */
    public void clickRequestNew(View view) {
        Intent in = new Intent(getApplicationContext(), RequestNewRingActivity.class);
        startActivity(in);
    }

    @Override
    public void onClick(View view) {
        // The top button restarts the search from page 1 with the box text exactly as typed, not
        // trimmed.
        if (view == btnSearchTop) {
            lastPage = 0;
            doSearchListener(inputSearch.getText().toString());
        }
    }

    /**
     * Focuses the search box, then shows the soft keyboard for View.VISIBLE and hides it for any
     * other value.
     */
    private void doFocusEditSearch(int visibly) {
        inputSearch.requestFocus();

        InputMethodManager inputManager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);

        if (visibly == View.VISIBLE) {
            inputManager.showSoftInput(inputSearch, InputMethodManager.SHOW_IMPLICIT);
        } else
            inputManager.hideSoftInputFromWindow(inputSearch.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private EventBus bus = EventBus.getDefault();

    @Override
    public void onBackPressed() {
        // Posts a tab-change event on the default bus and resets the shared player before deciding
        // what back does.
        bus.post(new ModelChangeTab("changtab"));

        ThePlayer.getInstances().reset();

        String text = inputSearch.getText().toString();

        // Back first clears a non-empty search and returns to the keyword list; only a back with
        // an empty box leaves the screen.
        if (!text.isEmpty()) {
            inputSearch.setText("");
            doSearchListener("");
        } else
            super.onBackPressed();
    }

    /**
     * Builds the keyword list for an empty search: the uppercased trends heading at index 0, then
     * the keywords from DownService; called from the worker thread in doSearchListener.
     */
    private List<String> setListProclivity() {

        List<String> listSearch = new ArrayList<>();
        listSearch.add(getString(R.string.search_trends).toUpperCase());
        listSearch.addAll(DownService.getKeywords());

        return listSearch;
    }

    @Override
    public void finish() {
        // Drops both adapters before the screen finishes.
        searchAdapter = null;
        listProclivityAdapter = null;

        super.finish();

        System.gc();
    }
}
