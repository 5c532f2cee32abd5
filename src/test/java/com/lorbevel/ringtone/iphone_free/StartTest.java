/*
 * Covers the app's start: which settings the application loads and how the splash screen hands
 * over to MainActivity. It also covers how deep links become a search key that MainActivity passes
 * on to SearchActivity, and how MainActivity asks for and reacts to the write-settings permission.
 * splashGivesWay and firstResultOf chain the screens by opening each activity with the intent the
 * previous one started.
 */
package com.lorbevel.ringtone.iphone_free;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.os.Process;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorbevel.ringtone.iphone_free.reference.RingPreferences;
import com.lorbevel.ringtone.iphone_free.request.DownService;
import com.lorbevel.ringtone.iphone_free.request.URLBuilder;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.HashSet;

import standin.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start-up, the deep link and the write-settings permission.
 */
public class StartTest extends AppHarness {

    /**
     * Opens the splash screen with the launch intent, checks that it finished itself and started
     * MainActivity, and returns that intent so the caller can open the main screen with it.
     */
    private Intent splashGivesWay(Intent launch) throws Exception {
        Activity splash = open(StartAcitivity.class, launch);
        assertTrue(splash.isFinishing());
        Intent main = shadowOf(splash.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        return main;
    }

    @Test
    public void startUpLoadsSettingsAndOpensThreeTabs() throws Exception {
        // The country, the server flag and the storage URL come from the settings read at
        // application start; the storage URL carries the country, here US.
        assertEquals("US", RingPreferences.getInstance().getString("setting_country"));
        assertTrue(RingPreferences.getInstance().isActiveServer());
        assertEquals("http://ringtone-storage.example/US/ringstorage/", URLBuilder.getInstance().getStorage());

        MainActivity main = open(MainActivity.class, splashGivesWay(new Intent(Intent.ACTION_MAIN)));
        LinearLayout tabs = main.findViewById(R.id.tabs);
        // The main screen has three tabs, and the second is titled Favourites.
        assertEquals(3, tabs.getChildCount());
        assertEquals("Favourites", ((TextView) tabs.getChildAt(1)).getText().toString());
    }

    @Test
    public void aDefaultListThatFailedToDownloadIsFetchedAtTheNextStart() throws Exception {
        RingPreferences preferences = RingPreferences.getInstance();
        // Starts from an empty default list with a stored last-update time of 1.
        preferences.putValue("setting_last_update", 1L);
        preferences.putStringSet("DEFAULT_ONLINE_CACHE_DATA", new HashSet<String>());
        String defaults = DownService.urlDefaultInfo;
        // The first load fetches from a URL that does not exist, so the list stays empty. With the
        // URL restored, the second load fills it, which shows that a failed fetch is tried again.
        DownService.urlDefaultInfo = defaults + ".missing";
        loadSettings();
        DownService.urlDefaultInfo = defaults;
        loadSettings();
        assertFalse(preferences.getStringSet("DEFAULT_ONLINE_CACHE_DATA").isEmpty());
    }

    private static void loadSettings() throws Exception {
        // settingRingtone is private, so it is called by reflection with a null stream, and then
        // background work is waited for.
        Method settings = MainApplication.class.getDeclaredMethod("settingRingtone", InputStream.class);
        settings.setAccessible(true);
        settings.invoke(MainApplication.get(), (Object) null);
        Host.settle();
    }

    @Test
    public void deepLinkEndsOnSearchWithItsKey() throws Exception {
        // A tim-kiem link turns its file name into the key, with hyphens becoming spaces, and ends
        // on that key's results; a top-news link gives the topnew key.
        assertEquals("Hello World Tone", firstResultOf("http://ringtones.example/tim-kiem/hello-world.html", "hello world"));
        // the newest first, before the trend list was ever shown
        assertEquals("Guitar Strum", firstResultOf("http://ringtones.example/top-news", "topnew"));
    }

    /**
     * Follows one link across three screens: splash to main with the key as the onSearchKey extra,
     * main on to search, and search to the name of its first result.
     */
    private String firstResultOf(String link, String key) throws Exception {
        Intent main = splashGivesWay(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        assertEquals(key, main.getStringExtra("onSearchKey"));
        MainActivity mainActivity = open(MainActivity.class, main);
        Intent search = shadowOf(mainActivity).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());

        SearchActivity searchActivity = open(SearchActivity.class, search);
        RecyclerView results = searchActivity.findViewById(R.id.list_search_ringtone);
        return texts(results, R.id.name_ring).get(0);
    }

    @Test
    public void linkPathsGiveSearchKeys() throws Exception {
        // Each link maps to its key: underscores, dots, plus signs and encoded spaces all become
        // spaces, and .html is dropped. For example, sleigh_bell.mp3+ring%20tone.html gives sleigh
        // bell mp3 ring tone.
        String[][] cases = {
                {"http://site.example/top-news", "topnew"},
                {"http://site.example/top-downloads", "topdown"},
                {"http://site.example/bai-hat/sleigh_bell.mp3+ring%20tone.html", "sleigh bell mp3 ring tone"},
                // a segment at the very start is no link segment
                {"/tim-kiem/ignored.html", null}};
        for (String[] c : cases) {
            Activity splash = open(StartAcitivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(c[0])));
            splash.finish();
            Intent main;
            // Started intents are taken in order until one carries a key; when no key is expected,
            // the first one is checked and must carry none.
            do {
                main = shadowOf(splash.getApplication()).getNextStartedActivity();
            } while (main.getStringExtra("onSearchKey") == null && c[1] != null);
            assertEquals(c[0], c[1], main.getStringExtra("onSearchKey"));
        }
    }

    @Test
    public void writeSettingsAskedWithCode22AndRefusalCloses() throws Exception {
        // as on a fresh install: the user has not let the app write settings
        android.app.Application app = MainApplication.get();
        // Setting the write-settings op to its default mode leaves the permission not granted.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_DEFAULT);
        MainActivity main = open(MainActivity.class, new Intent());
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        // MainActivity asks for the permission through the system's write-settings screen with
        // request code 22.
        assertEquals(22, asked.requestCode);
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, asked.intent.getAction());

        // A cancelled result brings up the dismiss dialog. Its negative button finishes the
        // activity once the main looper has run.
        shadowOf(main).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.permission_dismiss_title), shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }
}
