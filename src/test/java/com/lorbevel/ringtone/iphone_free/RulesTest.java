/*
 * Checks app rules one by one against the running app: the request token's layout, when two
 * ringtones count as equal and what a clone keeps, how favourite ids are stored, how the
 * downloaded list is cleaned and renumbered, and when the player shows an ad. Private state of
 * ThePlayer and MainApplication is read by reflection. Main-looper time is moved forward so that
 * posted work runs before each check.
 */
package com.lorbevel.ringtone.iphone_free;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.lorbevel.ringtone.iphone_free.fragment.ListRingtoneFragment;
import com.lorbevel.ringtone.iphone_free.model.Ringtone;
import com.lorbevel.ringtone.iphone_free.reference.RingPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules that the jobs rest on: the token, ringtone identity, the favourite ids, the
 * downloaded list and the player's ad count.
 */
public class RulesTest extends AppHarness {

    /**
     * Packs the GMT day, hour and minute into one number; for example, the 5th at 14:07 gives
     * 5*10000 + 14*100 + 7 = 51407.
     */
    private static int gmtTime() {
        Calendar gmt = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        return gmt.get(Calendar.DAY_OF_MONTH) * 10000 + gmt.get(Calendar.HOUR_OF_DAY) * 100 + gmt.get(Calendar.MINUTE);
    }

    @Test
    public void tokenIsShiftedGmtTimeRandomAndCheckDigit() {
        // The clock is read before and after the call, so a minute that turns over while the token
        // is made still matches one of the two readings.
        int before = gmtTime();
        String token = Utils.getToken(null);
        int after = gmtTime();
        assertTrue(token, token.matches("\\d{12}"));
        // The first six digits are that GMT number plus 112233; for example, 51407 becomes 163640.
        int time = Integer.parseInt(token.substring(0, 6)) - 112233;
        assertTrue(token, time == before || time == after);
        // Digits seven to eleven are random, and the last digit is their value mod 9; for example,
        // 12345 gives 12345 % 9 = 6.
        assertEquals(Integer.parseInt(token.substring(6, 11)) % 9, token.charAt(11) - '0');
    }

    @Test
    public void ringtonesMatchByUrlOrIdAndCopiesKeepTheFile() {
        Ringtone bell = Ringtone.newRingtone("1", "Bell", "bell.mp3");
        // Two ringtones are equal if either the url or the id matches, and only a difference in
        // both makes them unequal. The set of size one shows that ringtones with the same id also
        // hash alike.
        assertEquals(bell, Ringtone.newRingtone("2", "Other", "bell.mp3"));
        assertEquals(bell, Ringtone.newRingtone("1", "Other", "other.mp3"));
        assertNotEquals(bell, Ringtone.newRingtone("2", "Other", "other.mp3"));
        assertEquals(1, new HashSet<>(Arrays.asList(bell, Ringtone.newRingtone("1", "Other", "other.mp3"))).size());

        // A clone keeps the local file, and with it counts as not online, but starts again with
        // index 0 and not favourite.
        Ringtone copy = bell.setFile("/files/bell.mp3").setIndex(4).favorite(true).clone();
        assertFalse(copy.isOnline());
        assertEquals("/files/bell.mp3", copy.getFile());
        assertEquals(Integer.valueOf(0), copy.getIndex());
        assertFalse(copy.favorite());
        // A ringtone with an empty url reports its file path as the url.
        assertEquals("/files/owl.mp3", Ringtone.newRingtone("3", "Owl", "").setFile("/files/owl.mp3").getUrl());
    }

    @Test
    public void favouriteIdsAreKeptBetweenCommas() {
        Context context = MainApplication.get();
        ListRingtoneFragment.addFileIdFavorite(context, "7");
        // Ids are stored wrapped in commas, here as ,7,.
        assertEquals(",7,", ListRingtoneFragment.getDataIdFavorite(context));
        ListRingtoneFragment.addFileIdFavorite(context, "12");
        ListRingtoneFragment.removeItemFileIdFavorite(context, "7");
        // After 7 is removed, only ,12, is left in the cache file; the text read back is trimmed
        // before the compare.
        assertEquals(",12,", Utils.readTxtFileCache(context, ListRingtoneFragment.FILE_SAVE_ID_FAVORITE).trim());
        List<String> ids = Utils.getListIdFavorite(ListRingtoneFragment.getDataIdFavorite(context));
        assertTrue(ids.contains("12"));
        // The list holds whole ids, so 1 is not found even though 12 starts with it.
        assertFalse(ids.contains("1"));
        // No stored text gives an empty list rather than an error.
        assertTrue(Utils.getListIdFavorite(null).isEmpty());
    }

    @Test
    public void downloadedListDropsMissingFilesAndRenumbersNewestFirst() throws Exception {
        File dir = MainApplication.get().getCacheDir();
        File first = new File(dir, "a.mp3");
        File third = new File(dir, "c.mp3");
        assertTrue(first.createNewFile() && third.createNewFile());
        RingPreferences.getInstance().putStringSet("RINGTONE_CACHE_DATA", new HashSet<>(Arrays.asList(
                Ringtone.newRingtone("1", "A", "a.mp3").setFile(first.getPath()).setIndex(1).toString(),
                Ringtone.newRingtone("2", "B", "b.mp3").setFile(new File(dir, "gone.mp3").getPath()).setIndex(2).toString(),
                Ringtone.newRingtone("3", "C", "c.mp3").setFile(third.getPath()).setIndex(3).toString())));
        // Clearing the in-memory list makes dataDownloaded read the stored set again instead of
        // reusing a list from an earlier call.
        Utils.downloadRingtones = null;
        List<Ringtone> downloaded = Utils.dataDownloaded();
        // B's file was never created, so it is dropped. The rest come highest index first and are
        // numbered again from one: C goes from 3 to 2 and A stays 1. The stored set also shrinks
        // to the two that remain.
        assertEquals("C", downloaded.get(0).name());
        assertEquals(Integer.valueOf(2), downloaded.get(0).getIndex());
        assertEquals("A", downloaded.get(1).name());
        assertEquals(Integer.valueOf(1), downloaded.get(1).getIndex());
        assertEquals(2, RingPreferences.getInstance().getStringSet("RINGTONE_CACHE_DATA").size());
    }

    @Test
    public void playerShowsAnAdOnTheSixthPlayAndPausesCountBack() throws Exception {
        // A real activity built by Robolectric serves as the screen that play needs.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        ThePlayer player = ThePlayer.getInstances();
        Field counter = ThePlayer.class.getDeclaredField("playCounter");
        counter.setAccessible(true);
        Field adShown = MainApplication.class.getDeclaredField("admobFirst");
        adShown.setAccessible(true);
        // No ad is shown during the first five plays, and the sixth shows one and resets the count
        // to zero. Each 200 ms idle lets the player's posted work run.
        for (int i = 1; i <= 6; i++) {
            assertNull(adShown.get(MainApplication.get()));
            player.play(Ringtone.newRingtone(String.valueOf(100 + i), "Ring", "ring" + i + ".mp3"), screen, null, null);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        assertEquals(0, counter.getInt(player));
        assertNotNull(adShown.get(MainApplication.get()));

        player.play(Ringtone.newRingtone("200", "Ring", "ring.mp3"), screen, null, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(1, counter.getInt(player));
        // A pause takes back the play just counted, and after pauseResume and another pause the
        // count still reads zero.
        player.pause();
        assertEquals(0, counter.getInt(player));
        player.pauseResume();
        player.pause();
        assertEquals(0, counter.getInt(player));
    }
}
