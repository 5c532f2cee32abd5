/*
 * Tests the first two pages of MainActivity: the ringtone list and the favourites. The helpers
 * find a page's RecyclerView, find a row by the Ringtone kept as its name view's tag, and open a
 * row's action panel after playing it. The tests cover the list filling from assets and then from
 * the country defaults, preview through ThePlayer's MediaPlayer, setting the system ringtone,
 * downloads that succeed or fail, and the heart that writes favourite ids and JSON to cache files.
 */
package com.lorbevel.ringtone.iphone_free;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.lorbevel.ringtone.iphone_free.adapter.ListRingtoneAdapter;
import com.lorbevel.ringtone.iphone_free.fragment.ListRingtoneFragment;
import com.lorbevel.ringtone.iphone_free.model.ModelChangeTab;
import com.lorbevel.ringtone.iphone_free.model.Ringtone;
import com.lorbevel.ringtone.iphone_free.reference.RingPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import standin.Host;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The ringtone list tab, preview, set as ringtone, download and favourites.
 */
public class RingtoneListTest extends AppHarness {

    private static RecyclerView tabList(MainActivity main, int tab) {
        // Pager child 0 is the ringtone list and child 1 the favourites; each page has its own
        // lv_ringtone.
        return ((ViewPager) main.findViewById(R.id.pager)).getChildAt(tab).findViewById(R.id.lv_ringtone);
    }

    private static View row(RecyclerView list, String name) {
        for (View row : rows(list)) {
            // Rows are matched by their Ringtone tag rather than the shown text, and rows without
            // such a tag are skipped.
            if (row.findViewById(R.id.name_ring).getTag() instanceof Ringtone
                    && ((Ringtone) row.findViewById(R.id.name_ring).getTag()).name().equals(name)) return row;
        }
        // Only laid-out rows are searched, so a ringtone that is not on screen fails here as well.
        throw new AssertionError(name + " not shown");
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Plays the row, then opens its popup with the arrow that the playing row shows.
     */
    private static View popup(RecyclerView list, String name) {
        row(list, name).findViewById(R.id.name_ring).performClick();
        // 200 ms of looper time lets the preview start and the row redraw as playing before its
        // arrow is tapped.
        idleFor(200);
        row(list, name).findViewById(R.id.btn_taget).performClick();
        View popup = row(list, name).findViewById(R.id.layout_show_popup);
        assertEquals(View.VISIBLE, popup.getVisibility());
        return popup;
    }

    @Test
    public void listShowsAssetsThenTheCountryDefaultsAndRefreshes() throws Exception {
        // Background tasks are held, so the first frame shows only the three asset ringtones;
        // running the tasks then loads the country defaults that replace them.
        PausedExecutorService tasks = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        RecyclerView list = tabList(main, 0);
        assertEquals(Arrays.asList("Marimba Classic", "Ocean Waves", "Digital Beep"), texts(list, R.id.name_ring));
        tasks.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Hello World Tone", "Morning Bell", "Soft Piano"), texts(list, R.id.name_ring));

        // a ringtone downloaded meanwhile shows first after the broadcast, and again after search closes
        File file = new File(main.getCacheDir(), "owl.mp3");
        assertTrue(file.createNewFile());
        Ringtone owl = Ringtone.newRingtone("132", "Night Owl", "night_owl.mp3").setFile(file.getPath()).setIndex(1);
        // The downloaded entry goes into preferences in its string form, and the cached list in
        // Utils is cleared so that it is read again.
        RingPreferences.getInstance().putStringSet("RINGTONE_CACHE_DATA", new HashSet<>(Collections.singleton(owl.toString())));
        Utils.downloadRingtones = null;
        // The UpdateListView broadcast with TabName LISTRINGTONE makes the list page reload its
        // rows.
        main.sendBroadcast(new Intent("UpdateListView").putExtra("TabName", "LISTRINGTONE"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Night Owl", texts(list, R.id.name_ring).get(0));

        // With the cache emptied, the changtab event reloads the list without the owl, so the
        // first default is back on top.
        RingPreferences.getInstance().putStringSet("RINGTONE_CACHE_DATA", new HashSet<String>());
        EventBus.getDefault().post(new ModelChangeTab("changtab"));
        assertEquals("Hello World Tone", texts(list, R.id.name_ring).get(0));
    }

    @Test
    public void tapPlaysThePreviewAndTapAgainPauses() throws Exception {
        MainActivity main = open(MainActivity.class, new Intent());
        RecyclerView list = tabList(main, 0);
        row(list, "Morning Bell").findViewById(R.id.name_ring).performClick();
        idleFor(200);
        // ThePlayer keeps its MediaPlayer in the private field mPlayer, which field() reads by
        // reflection.
        MediaPlayer player = (MediaPlayer) field(ThePlayer.getInstances(), "mPlayer");
        assertTrue(player.isPlaying());
        // The preview plays straight from the server URL built from the country US and the
        // ringtone's file name.
        assertEquals(DataSource.toDataSource("http://ringtone-storage.example/US/ringstorage/morning_bell.mp3"),
                shadowOf(player).getDataSource());
        View row = row(list, "Morning Bell");
        assertEquals(R.drawable.icon_playing, imageOf(row.findViewById(R.id.icon_list_ringtone_status)));
        idleFor(1500);
        ProgressBar progress = row.findViewById(R.id.progressBarTimeRingDetail);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertTrue(progress.getProgress() >= 45);

        row.findViewById(R.id.name_ring).performClick();
        assertFalse(player.isPlaying());
        // After the second tap pauses playback, another second of looper time leaves the progress
        // unchanged, so the updates stop with it.
        int paused = progress.getProgress();
        idleFor(1000);
        assertEquals(paused, progress.getProgress());
    }

    @Test
    public void setAsRingtoneChangesTheSystemDefault() throws Exception {
        MainActivity main = open(MainActivity.class, new Intent());
        popup(tabList(main, 0), "Morning Bell").findViewById(R.id.phone).performClick();
        // The success toast comes after background work, so the test waits for it instead of
        // checking at once.
        waitUntil(() -> main.getString(R.string.default_ringtone_success).equals(ShadowToast.getTextOfLatestToast()));
        Uri ringtone = Uri.parse(Settings.System.getString(main.getContentResolver(), Settings.System.RINGTONE));
        // The new system ringtone resolves to an audio/mp3 entry, and the ringtone's id 101 is
        // saved under keysavephone.
        assertEquals("audio/mp3", main.getContentResolver().getType(ringtone));
        assertEquals("101", RingPreferences.getInstance().getString("keysavephone"));
    }

    @Test
    public void downloadSavesTheFileAndTellsTheServerOnce() throws Exception {
        // Read first because the server's download counts last across the tests of this class.
        int before = server.downloads.getOrDefault("129", 0);
        MainActivity main = open(MainActivity.class, new Intent());
        RecyclerView list = tabList(main, 0);
        View popup = popup(list, "Soft Piano");
        popup.findViewById(R.id.download).performClick();
        // The test waits until the server has counted the download, then settles the host so the
        // toast and the cache are updated.
        waitUntil(() -> server.downloads.getOrDefault("129", 0) == before + 1);
        Host.settle();
        assertEquals(main.getString(R.string.download_success), ShadowToast.getTextOfLatestToast());
        // The downloaded ringtone is first in Utils.dataDownloaded, and its saved file is not
        // empty.
        Ringtone cached = Utils.dataDownloaded().get(0);
        assertEquals("129", cached.id());
        assertTrue(new File(cached.getFile()).length() > 0);

        View download = row(list, "Soft Piano").findViewById(R.id.download);
        // The row now shows download_pre, and downloading again only gives the already-downloaded
        // toast.
        assertEquals(R.drawable.download_pre, imageOf(download));
        popup(list, "Soft Piano").findViewById(R.id.download).performClick();
        assertEquals(main.getString(R.string.downloaded), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedDownloadSaysSoAndKeepsNothing() throws Exception {
        MainActivity main = open(MainActivity.class, new Intent());
        RecyclerView list = tabList(main, 0);
        ((ListRingtoneAdapter) list.getAdapter()).setDataChange(new ArrayList<>(Collections.singletonList(
                Ringtone.newRingtone("140", "Lost Tone", "lost_tone.mp3"))));
        popup(list, "Lost Tone").findViewById(R.id.download).performClick();
        waitUntil(() -> main.getString(R.string.download_error).equals(ShadowToast.getTextOfLatestToast()));
        Host.settle();
        // A failed download keeps nothing in the cache set and reports nothing to the server.
        assertTrue(RingPreferences.getInstance().getStringSet("RINGTONE_CACHE_DATA").isEmpty());
        assertFalse(server.downloads.containsKey("140"));
    }

    @Test
    public void heartWorksOnAMainScreenOpenedAgain() throws Exception {
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        Host.settle();
        // The first main screen is fully destroyed before the second one opens, so the hearts are
        // tapped with whatever statics the first screen left behind.
        first.pause().stop().destroy();
        MainActivity main = open(MainActivity.class, new Intent());
        row(tabList(main, 0), "Hello World Tone").findViewById(R.id.favorite).performClick();
        // Favourite ids are kept as a comma-wrapped list, so a single id gives ,125,.
        assertEquals(",125,", Utils.readTxtFileCache(main, ListRingtoneFragment.FILE_SAVE_ID_FAVORITE).trim());
    }

    @Test
    public void heartAddsToFavouritesAndSecondTapRemoves() throws Exception {
        MainActivity main = open(MainActivity.class, new Intent());
        RecyclerView list = tabList(main, 0);
        RecyclerView favourites = tabList(main, 1);
        row(list, "Hello World Tone").findViewById(R.id.favorite).performClick();
        assertEquals(R.drawable.favorite_pre, imageOf(row(list, "Hello World Tone").findViewById(R.id.favorite)));
        assertEquals(",125,", Utils.readTxtFileCache(main, ListRingtoneFragment.FILE_SAVE_ID_FAVORITE).trim());
        assertTrue(Utils.readTxtFileCache(main, Utils.FILE_DATA_FAVORITE_JSON).contains("Hello World Tone"));
        ((LinearLayout) main.findViewById(R.id.tabs)).getChildAt(1).performClick();
        assertEquals(Collections.singletonList("Hello World Tone"), texts(favourites, R.id.name_ring));

        // A second tap removes the id, leaving a lone comma in the file and an empty favourites
        // list.
        row(list, "Hello World Tone").findViewById(R.id.favorite).performClick();
        assertEquals(",", Utils.readTxtFileCache(main, ListRingtoneFragment.FILE_SAVE_ID_FAVORITE).trim());
        assertEquals(0, favourites.getAdapter().getItemCount());
    }

    static Object field(Object target, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, so a field declared in a
        // superclass is not found here.
        java.lang.reflect.Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }
}
