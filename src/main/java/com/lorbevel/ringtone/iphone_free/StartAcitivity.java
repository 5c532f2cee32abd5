/*
 * Launch screen that reads an optional deep-link URI and turns it into a search key. About one
 * second after each resume it finishes itself, and finishing starts MainActivity with that key.
 * The static instance lets the delayed task reach the live activity, and finish clears it again.
 */
package com.lorbevel.ringtone.iphone_free;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;

import java.util.Arrays;
import java.util.List;

public class StartAcitivity extends Activity {

    /**
     * Search key taken from the deep link; it stays empty when the launch had no matching URI.
     */
    private String keySearch = "";
    private static StartAcitivity instance;

    public static StartAcitivity get() {
        return instance;
    }

    /**
     * Sleeps one second on the thread pool, then on the UI thread finishes the current instance if
     * one is still set.
     */
    public static void doWaitingToFinish() {

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    Thread.sleep(1 * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                if (StartAcitivity.get() != null)
                    StartAcitivity.get().finish();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_starting);

        // Published so doWaitingToFinish finishes whatever instance is current when its delay
        // ends.
        instance = this;

        Intent localIntent = getIntent();

        if (localIntent != null && localIntent.getData() != null) {

            String input = String.valueOf(localIntent.getData());

            // The first marker in this order found past index 0 decides the key, so the order
            // matters when a URI contains more than one marker.
            List<String> keywords = Arrays.asList("/tim-kiem/", "/bai-hat/", "/danh-muc/", "/top-news", "/top-downloads");

            for (String key : keywords
                    ) {
                int index = input.indexOf(key);

                if (index > 0) {
                    // The two top-list markers map to the fixed keys topnew and topdown; the other
                    // markers take the rest of the URI as the key.
                    if (key.equals("/top-news")) {
                        keySearch = "topnew";

                    } else if (key.equals("/top-downloads")) {

                        keySearch = "topdown";

                    } else {
                        keySearch = input.substring(index + key.length());
                        // Removes a .html suffix and turns slug separators and encoded spaces into
                        // spaces; for example, the text after a marker "my-song_remix.html"
                        // becomes "my song remix".
                        keySearch = keySearch.replace(".html", "").replace("_", " ").replace("-", " ").replace("%20", " ").replace("+", " ").replace(".", " ");

                        // Collapses runs of spaces into one space; three spaces take two passes.
                        while (keySearch.contains("  ")) {
                            keySearch = keySearch.replace("  ", " ");
                        }
                    }

                    return;
                }
            }
        }
    }

    @Override
    protected void onResume() {

        // Each resume schedules a finish one second later.
        StartAcitivity.doWaitingToFinish();

        super.onResume();
    }

    @Override
    public void finish() {

        Intent i = new Intent(getApplicationContext(), MainActivity.class);
        // Required because the activity is started from the application context; the key is added
        // only when non-empty.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Bundle bd = ActivityOptions.makeCustomAnimation(getApplicationContext(), R.anim.show_main_activity, R.anim.hide_start_activity).toBundle();

        if (!Utils.isEmpty(keySearch))
            i.putExtra("onSearchKey", keySearch);

        getApplicationContext().startActivity(i, bd);

        // Clears the static reference so a delayed task that is still pending finds no instance.
        instance = null;

        super.finish();
    }
}
