/*
 * Shows an activity's exit dialog: either a rating prompt or a more-apps popup. showDialogExit
 * chooses between them from a dont-show-again flag and a timestamp in RingPreferences, which
 * saveSetting writes from the rating and later actions. The more-apps list is downloaded on demand
 * by a background task and cached in listModel. openById opens Play Store pages or plain links for
 * both dialogs. Each dialog is a MyDialog whose onExit thanks the user, closes the dialog and
 * finishes the activity, which every button action except btn_no ends with.
 */
package com.lorbevel.ringtone.iphone_free.apprate;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lorbevel.ringtone.iphone_free.R;
import com.lorbevel.ringtone.iphone_free.Utils;
import com.lorbevel.ringtone.iphone_free.adapter.GrildViewMoreAppAdapter;
import com.lorbevel.ringtone.iphone_free.model.ModelMoreApp;
import com.lorbevel.ringtone.iphone_free.reference.RingPreferences;
import com.lorbevel.ringtone.iphone_free.reference.RingPreferences.ReferenceKey;
import com.lorbevel.ringtone.iphone_free.request.DownService;
import com.lorbevel.ringtone.iphone_free.request.HttpRequest;
import com.lorbevel.ringtone.iphone_free.request.URLBuilder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * use: AppRater.makeAppRater(activity).showDialogExit();
 *
 */
public class AppRater {


    private Activity activity;

    /**
     * Cached more-apps entries. An empty list triggers a download when the network is up, and the
     * field is set to null after an entry is clicked, just before the activity finishes.
     */
    private List<ModelMoreApp> listModel = null;

    public AppRater(Activity activity) {
        this.activity = activity;
        listModel = new ArrayList<>();
    }

    public static AppRater makeAppRater(Activity activity) {
        return new AppRater(activity);
    }

    /**
     * Open the google play app with id = $idAppOpen
     *
     * @param context
     * @param idAppOpen an app package name, or an http link to open directly
     */
    public static void openById(Context context, String idAppOpen) {
        openById(context, idAppOpen, null);
    }

    /**
     * open directly in google play
     *
     * @param idAppOpen : $idApp is appId which you what to open
     * @param asset     inputStream
     */
    private static void openById(Context context, String idAppOpen, InputStream asset) {
        // When a stream is given, one line is read from it and the stream is closed before
        // launching. Read or close errors are only logged and do not stop the launch.
        if (asset != null) {
            BufferedReader rd = new BufferedReader(new InputStreamReader(asset));
            try {
                rd.readLine();
            } catch (IOException e) {
                Utils.LOG(e, "Error: ");
            } finally {
                try {
                    asset.close();
                } catch (IOException e) {
                    Utils.LOG(e, "Error: ");
                }
            }
        }
        try {
            // Values starting with "http" open as a plain link. Anything else is treated as a
            // package name: it goes first to the Play Store app's URL handler, then to the web
            // details page if that activity is missing. A null id throws inside this try and is
            // only logged.
            if (idAppOpen.startsWith("http")) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(idAppOpen)));
            } else {
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + idAppOpen));
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_SINGLE_TOP |
                            Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.setClassName("com.android.vending",
                            "com.google.android.finsky.activities.LaunchUrlHandlerActivity");
                    context.startActivity(i);
                } catch (ActivityNotFoundException e) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + idAppOpen)));
                }
            }
        } catch (Exception e) {
            Log.e("Error: ", "tag", e);
        }
    }

    public void showDialogExit() {
        // Rating shows while the flag is false. With the flag set, a stored time above 1000 that
        // is more than 432,000,000 ms (5 days) old resets both settings and shows rating. The time
        // 0 saved after rating never passes that test, so those users keep getting the more-apps
        // popup.
        boolean isShowRater = true;
        if (!RingPreferences.getInstance().getBoolean(ReferenceKey.KEY_SAVE_DONT_SHOW_AGAIN)) {
            isShowRater = true;
        } else {
            //chua rate, nhung dat bo qua, va da qua 5 ngay thi hien rate
            isShowRater = false;
            Long timeLive = RingPreferences.getInstance().getLong(ReferenceKey.KEY_TIME, 0L);
            if (timeLive > 1000 && (System.currentTimeMillis() - timeLive) > 5 * 24 * 60 * 60 * 1000L) {
                isShowRater = true;
                saveSetting(false, 0);
            }
        }

        if (isShowRater) {
            showRating();
        } else {
            showPopupMoreApp();
        }
    }

    /**
     * Flag and time are written together: (true, now) from the later button, (true, 0) after
     * rating, and (false, 0) to ask again.
     */
    private void saveSetting(boolean isSet, long timeNote) {
        RingPreferences.getInstance().putBoolean(ReferenceKey.KEY_SAVE_DONT_SHOW_AGAIN, isSet);
        RingPreferences.getInstance().putValue(ReferenceKey.KEY_TIME, timeNote);
    }

    private void showPopupMoreApp() {
        final MyDialog dialog = new MyDialog(activity);
        dialog.setContentView(R.layout.fragment_dialog);
        dialog.findViewById(R.id.btn_yes).setOnClickListener(new MyOnClickListener(dialog, MyOnClickListener.YES));
        dialog.findViewById(R.id.btn_no).setOnClickListener(new MyOnClickListener(dialog, MyOnClickListener.NO));

        processShowMoreApp(dialog);
    }

    private void processShowMoreApp(final MyDialog dialog) {
        // The dialog is shown only once its content is chosen. When a download is needed, show
        // runs in onPostExecute on the UI thread. Offline with an empty cache, only the message
        // part is shown.
        if (listModel.isEmpty() && Utils.isNetworkConnected(activity)) {
            new AsyncTask<String, Integer, List<ModelMoreApp>>() {

                @Override
                protected List<ModelMoreApp> doInBackground(String... strings) {
                    return DownService.getMoreApps();
                }

                @Override
                protected void onPostExecute(List<ModelMoreApp> models) {
                    super.onPostExecute(models);
                    listModel = models;
                    if (!listModel.isEmpty()) {
                        showMore(dialog, listModel);
                    } else {
                        showOnlyMessage(dialog);
                    }
                    dialog.show();
                }
            }.execute();
        } else {
            if (!listModel.isEmpty()) {
                showMore(dialog, listModel);
            } else {
                showOnlyMessage(dialog);
            }
            dialog.show();
        }
    }

    /**
     * Hides the grid, its note and both divider lines, leaving the message and buttons.
     */
    private void showOnlyMessage(MyDialog dialog) {
        //show only message
        dialog.findViewById(R.id.gridview).setVisibility(View.GONE);
        dialog.findViewById(R.id.tv_note_more_app).setVisibility(View.GONE);
        dialog.findViewById(R.id.line1).setVisibility(View.GONE);
        dialog.findViewById(R.id.line2).setVisibility(View.GONE);
    }

    private void showMore(final MyDialog dialog, List<ModelMoreApp> listModel) {
        GridView gvMoreApp = (GridView) dialog.findViewById(R.id.gridview);
        GrildViewMoreAppAdapter adpater = new GrildViewMoreAppAdapter(activity, listModel);
        gvMoreApp.setAdapter(adpater);
        gvMoreApp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The entry comes from the cell's tag under more_app_id_key, not from the list by
                // position, so the grid adapter must set that tag on each cell.
                final ModelMoreApp moreAppModel = (ModelMoreApp) view.getTag(R.id.more_app_id_key);
                if (!Utils.isEmpty(moreAppModel.getmLink())) {
                    openAppLink(moreAppModel.getmLink());
                }

                // The click is reported with a GET on a background thread, and errors are only
                // printed. The exit in onPostExecute runs whether or not the request succeeded,
                // after the link has already been opened.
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

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        AppRater.this.listModel = null;
                        //exit from app
                        dialog.onExit();
                    }
                }.execute(URLBuilder.getInstance().clickAdvertis(moreAppModel.getId()).url());
            }
        });

        //show more app
        gvMoreApp.setVisibility(View.VISIBLE);
        dialog.findViewById(R.id.tv_note_more_app).setVisibility(View.VISIBLE);
        dialog.findViewById(R.id.line1).setVisibility(View.VISIBLE);
        dialog.findViewById(R.id.line2).setVisibility(View.VISIBLE);
    }

    private void showRating() {
        final MyDialog dialog = new MyDialog(activity);
        //show dialog rating bar
        dialog.setContentView(R.layout.ratingbar);
        TextView titile = (TextView) dialog.findViewById(R.id.tv_note_more_app);
        titile.setText(String.format(activity.getString(R.string.dialog_title), activity.getString(R.string.app_name)));

        // btn_rate_no carries YES, so it exits without saving and the prompt returns next time.
        // btn_later_yes saves the current time, which delays the prompt by five days.
        dialog.findViewById(R.id.btn_rate_no).setOnClickListener(new MyOnClickListener(dialog, MyOnClickListener.YES));
        dialog.findViewById(R.id.btn_later_yes).setOnClickListener(new MyOnClickListener(dialog, MyOnClickListener.LATER));

        RatingBar rate = (RatingBar) dialog.findViewById(R.id.ratingBar);
        // Starting at 4.5, any touch that changes the value fires the listener. A new rating above
        // 3.5 opens this app's store page, and every change records the app as rated and exits.
        rate.setRating(4.5F);
        rate.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                if (v > 3.5) {
                    openAppLink(activity.getPackageName());
                }
                exitDialogRated(dialog);
            }
        });
        dialog.show();
    }

    /**
     * Saving (true, 0) marks the user as rated, which showDialogExit never turns back into a
     * rating prompt. A failure here is logged rather than thrown out of the listener.
     */
    private void exitDialogRated(final MyDialog dialog) {
        try {
            //ghi nhan rated
            saveSetting(true, 0);
            dialog.onExit();
        } catch (Exception e) {
            Log.e("Error: ", "tag", e);
        }
    }

    private void openAppLink(String link) {
        openById(activity, link);
    }

    private class MyDialog extends Dialog {

        private Activity activity;

        private MyDialog(Activity activity) {
            super(activity);
            this.activity = activity;
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        @Override
        public void show() {
            getWindow().setGravity(Gravity.CENTER);
            super.show();

            // Once the dialog is visible, a CLOSE_WAIT broadcast is sent from the owning activity.
            activity.sendBroadcast(new Intent("CLOSE_WAIT"));
        }

        /**
         * Toasts thanks, cancels the dialog, finishes the owning activity and requests garbage
         * collection; with no activity it does nothing.
         */
        private void onExit() {
            if(activity!=null){
                Toast.makeText(activity, R.string.thanks_for_use, Toast.LENGTH_LONG).show();
                cancel();
                activity.finish();
                System.gc();
            }
        }
    }

    private class MyOnClickListener implements View.OnClickListener {

        private static final String YES = "yes";
        private static final String LATER = "later";
        private static final String NO = "no";

        private MyDialog dialog;
        /**
         * NO only cancels the dialog and leaves the activity open. LATER saves the current time
         * and then exits. YES exits without saving.
         */
        private String exitStatus = NO;


        private MyOnClickListener(MyDialog dialog, String status) {
            this.dialog = dialog;
            this.exitStatus = status;
        }

        @Override
        public void onClick(View v) {
            if (NO.equals(exitStatus)) {
                dialog.cancel();
            } else {
                if (LATER.equals(exitStatus)) {
                    saveSetting(true, System.currentTimeMillis());
                }

                dialog.onExit();
            }
        }
    }

}
