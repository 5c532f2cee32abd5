/*
 * Tests the third pager page and the dialogs shown on back. One test checks the three-app grid,
 * its icons, the link that a tap opens and the server's click count. Another captures AsyncTask
 * runs to finish icon loads out of order. The last two drive the exit flow through the
 * RingPreferences keys dontshowagain and timeLive: Later stores the time and finishes; within five
 * days back shows the more-apps dialog; after five days the rating dialog returns.
 */
package com.lorbevel.ringtone.iphone_free;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lorbevel.ringtone.iphone_free.reference.RingPreferences;
import com.lorbevel.ringtone.iphone_free.request.DownloadImageTask;

import org.junit.Test;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The more-apps tab and the exit dialog with its five-day rule.
 */
public class MoreAppsTest extends AppHarness {
    /**
     * One day in milliseconds, 86,400,000; the 1000L makes it a long, so 4 * DAY and 6 * DAY
     * cannot overflow int.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    private static View cell(GridView grid, int position) {
        // Idling 20 ms of looper time gives the grid a frame to lay out its cells before
        // getChildAt is called.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        return grid.getChildAt(position);
    }

    @Test
    public void gridShowsAppsWithIconsAndTapOpensLinkAndCountsClick() throws Exception {
        // Read before opening the screen because the server's counts last across the tests of this
        // class; the tap must add exactly one.
        int clicks = server.clicks.getOrDefault("1", 0);
        MainActivity main = open(MainActivity.class, new Intent());
        ((LinearLayout) main.findViewById(R.id.tabs)).getChildAt(2).performClick();
        GridView grid = ((ViewPager) main.findViewById(R.id.pager)).getChildAt(2).findViewById(R.id.gv_more_app);
        assertEquals(3, grid.getAdapter().getCount());
        final View first = cell(grid, 0);
        assertEquals("Quick Notes", ((TextView) first.findViewById(R.id.title_more_app)).getText().toString());
        // The icon loads in the background, so the test waits until the image view has a drawable.
        waitUntil(() -> ((ImageView) first.findViewById(R.id.icon_more_app)).getDrawable() != null);

        // Clearing the queue of started activities makes the next read return the tap's intent,
        // not activities started while the main screen opened.
        shadowOf(main).clearNextStartedActivities();
        grid.performItemClick(first, 0, 0);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://apps.example/quick-notes", opened.getDataString());
        waitUntil(() -> server.clicks.getOrDefault("1", 0) == clicks + 1);
    }

    @Test
    public void iconsComeFromTheirOwnAppAndNonImagesAreNotKept() throws Exception {
        MainActivity main = open(MainActivity.class, new Intent());
        GridView grid = ((ViewPager) main.findViewById(R.id.pager)).getChildAt(2).findViewById(R.id.gv_more_app);
        BaseAdapter apps = (BaseAdapter) grid.getAdapter();
        List<Runnable> loads = new ArrayList<>();
        // AsyncTasks are now put in loads instead of running, so the test chooses when and in what
        // order each icon load runs.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        View cell = apps.getView(0, null, grid);
        // The cell made for app 0 is reused for app 1, so two loads are queued against one image
        // view.
        apps.getView(1, cell, grid);
        ImageView icon = cell.findViewById(R.id.icon_more_app);
        // The second load is run first; the first one is run after it.
        loads.get(1).run();
        shadowOf(Looper.getMainLooper()).idle();
        Drawable second = icon.getDrawable();
        assertNotNull(second);
        // the first app's icon, loaded late, stays off the reused cell
        loads.get(0).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(second, icon.getDrawable());

        // Once invalid image data is refused, bytes that are not an image fail to decode, so the
        // mp3 must not be kept as an icon file.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        DownloadImageTask notAnImage = new DownloadImageTask(main, icon);
        notAnImage.execute("http://ringtone-storage.example/US/ringstorage/morning_bell.mp3");
        // The override is still active, so this task is the third one queued, at index 2.
        loads.get(2).run();
        assertFalse(notAnImage.fileImage(main, "morning_bell.mp3").exists());
    }

    @Test
    public void backShowsRatingAndLaterStoresTheTimeAndExits() throws Exception {
        MainActivity main = open(MainActivity.class, new Intent());
        // With nothing stored yet, back shows the rating dialog.
        main.onBackPressed();
        Dialog rating = ShadowDialog.getLatestDialog();
        assertNotNull(rating.findViewById(R.id.ratingBar));
        rating.findViewById(R.id.btn_later_yes).performClick();
        assertTrue(RingPreferences.getInstance().getBoolean("dontshowagain"));
        assertTrue(System.currentTimeMillis() - RingPreferences.getInstance().getLong("timeLive", 0L) < 60000);
        assertTrue(main.isFinishing());
    }

    @Test
    public void laterWaitsFiveDaysAndAHighRatingOpensTheStore() throws Exception {
        RingPreferences preferences = RingPreferences.getInstance();
        preferences.putBoolean("dontshowagain", true);
        // Four days is inside the five-day wait, so back shows the more-apps dialog with the same
        // three apps, and No leaves the activity open.
        preferences.putValue("timeLive", System.currentTimeMillis() - 4 * DAY);
        MainActivity main = open(MainActivity.class, new Intent());
        main.onBackPressed();
        Host.settle();
        Dialog moreApps = ShadowDialog.getLatestDialog();
        assertNotNull(moreApps.findViewById(R.id.btn_yes));
        assertEquals(3, ((GridView) moreApps.findViewById(R.id.gridview)).getAdapter().getCount());
        moreApps.findViewById(R.id.btn_no).performClick();
        assertFalse(main.isFinishing());

        // Six days is past the wait, so back brings the rating dialog again and clears
        // dontshowagain.
        preferences.putValue("timeLive", System.currentTimeMillis() - 6 * DAY);
        main.onBackPressed();
        Dialog rating = ShadowDialog.getLatestDialog();
        assertFalse(preferences.getBoolean("dontshowagain"));
        shadowOf(main).clearNextStartedActivities();
        ((RatingBar) rating.findViewById(R.id.ratingBar)).setRating(5);
        assertEquals("market://details?id=" + main.getPackageName(), shadowOf(main).getNextStartedActivity().getDataString());
        assertTrue(preferences.getBoolean("dontshowagain"));
        assertEquals(0L, preferences.getLong("timeLive", -1L));
        assertTrue(main.isFinishing());
    }
}
