/*
 * Shows a grid of other apps fetched from a server, opens an app's link when tapped and reports
 * each tap to a click-tracking URL. The list is fetched in onResume only when it is empty and the
 * device is online; later resumes reuse it, and the grid is hidden while there is nothing to show.
 * Each resume also starts an ad request through the base class.
 */
package com.lorbevel.ringtone.iphone_free.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.lorbevel.ringtone.iphone_free.R;
import com.lorbevel.ringtone.iphone_free.Utils;
import com.lorbevel.ringtone.iphone_free.adapter.GrildViewMoreAppAdapter;
import com.lorbevel.ringtone.iphone_free.apprate.AppRater;
import com.lorbevel.ringtone.iphone_free.model.ModelMoreApp;
import com.lorbevel.ringtone.iphone_free.request.DownService;
import com.lorbevel.ringtone.iphone_free.request.HttpRequest;
import com.lorbevel.ringtone.iphone_free.request.URLBuilder;

import java.util.ArrayList;
import java.util.List;

public class MoreAppFragment extends AdsBaseFragment {

    private List<ModelMoreApp> listmodel;
    private GridView gvMoreApp;

    /**
     * listmodel starts non-null so onResume can test isEmpty before any fetch.
     */
    public MoreAppFragment() {
        listmodel = new ArrayList<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            getArguments().getInt(TAB_POSITION, 0);
        }
    }

    @Override
    protected void processCreateView(View rootView) {
        gvMoreApp = (GridView) rootView.findViewById(R.id.gv_more_app);
        gvMoreApp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The model comes from the tag stored under more_app_id_key on the tapped view,
                // not from position, so each cell needs that tag.
                ModelMoreApp model = (ModelMoreApp) view.getTag(R.id.more_app_id_key);
                // An empty link skips opening, but the click is still reported.
                if (!Utils.isEmpty(model.getmLink())) {
                    AppRater.openById(getActivity(), model.getmLink());
                }
                // The report runs off the main thread; errors are printed and otherwise ignored,
                // and the response is not used.
                new AsyncTask<String, Integer, Void>() {
                    @Override
                    protected Void doInBackground(String... params) {
                        try {
                            HttpRequest.sendGetServer(params[0]);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return null;
                    }
                }.execute(URLBuilder.getInstance().clickAdvertis(model.getId()).url());
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetch when empty and online, reuse the held list when it has entries, or hide the grid
        // when it is empty and there is no connection.
        if (listmodel.isEmpty() && Utils.isNetworkConnected(getContext())) {
            new AsyncTask<String, Integer, List<ModelMoreApp>>() {
                @Override
                protected List<ModelMoreApp> doInBackground(String... params) {
                    return DownService.getMoreApps();
                }

                @Override
                protected void onPostExecute(List<ModelMoreApp> modelMoreApps) {
                    super.onPostExecute(modelMoreApps);
                    // The fetched list replaces listmodel, so later resumes with a non-empty
                    // result skip the network.
                    listmodel = modelMoreApps;
                    if (!listmodel.isEmpty()) {
                        gvMoreApp.setVisibility(View.VISIBLE);
                        gvMoreApp.setAdapter(new GrildViewMoreAppAdapter(getActivity(), listmodel));
                    } else {
                        gvMoreApp.setVisibility(View.GONE);
                    }
                }
            }.execute();
        } else if (!listmodel.isEmpty()) {
            gvMoreApp.setVisibility(View.VISIBLE);
            // A recreated view has a grid without an adapter, so one is built over the same list;
            // otherwise the existing adapter just redraws.
            if (gvMoreApp.getAdapter() == null) {
                gvMoreApp.setAdapter(new GrildViewMoreAppAdapter(getActivity(), listmodel));
            } else {
                ((GrildViewMoreAppAdapter) gvMoreApp.getAdapter()).notifyDataSetChanged();
            }
        } else {
            gvMoreApp.setVisibility(View.GONE);
        }
        // Runs on every resume, so each return to the tab issues a new ad request.
        initAdsRequest();
    }

    @Override
    protected View getRootView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_more_app, container, false);
    }
}
