/*
 * Base class for the Robolectric tests. Once per test class it starts StandInServer and keeps it
 * in server, so tests can read its request, click and download records. Before each test it resets
 * the app's static state by reflection, so each test begins as at a cold start. It also gives
 * helpers to open activities, to pump the main looper until a condition holds, and to read rows
 * and images from the views.
 */
package com.lorbevel.ringtone.iphone_free;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorbevel.ringtone.iphone_free.adapter.ListProclivityAdapter;
import com.lorbevel.ringtone.iphone_free.adapter.ListRingtoneAdapter;
import com.lorbevel.ringtone.iphone_free.fragment.ListRingtoneFragment;
import com.lorbevel.ringtone.iphone_free.request.DownService;
import com.lorbevel.ringtone.iphone_free.request.HttpRequest;
import com.lorbevel.ringtone.iphone_free.service.NotificationService;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import de.greenrobot.event.EventBus;
import standin.Host;
import standin.StandInServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test on a fresh app: the stand-in servers up, the app's process-wide state as at a
 * cold start, the host stand-ins set up and the settings task of MainApplication done.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
    /**
     * Static and set once per class, so server records build up across the tests of one class;
     * tests read a count first and compare against it afterwards.
     */
    protected static StandInServer server;

    @BeforeClass
    public static void servers() throws Exception {
        server = StandInServer.start(0);
    }

    @Before
    public void coldStart() throws Exception {
        // Static fields keep their values from one test to the next, so every singleton, cache and
        // list is nulled or emptied here; a field left out would carry one test's data into the
        // next test.
        setStatic(ThePlayer.class, "instances", null);
        setStatic(StartAcitivity.class, "instance", null);
        setStatic(Utils.class, "mIsShowToast", false);
        Utils.fromAsset = null;
        Utils.defaultOnlineRingtones = null;
        Utils.downloadRingtones = null;
        Utils.favoriteRingtones = null;
        for (String field : new String[]{"dataIdFavorite", "adapterListFavorite", "adapterListRingTone", "listFavorite"}) {
            setStatic(ListRingtoneFragment.class, field, null);
        }
        setStatic(ListRingtoneAdapter.class, "listenerList", new ArrayList<>());
        // The pager keys are put back to these values before every test.
        ListProclivityAdapter.TOPNEWKEY = "topnew";
        ListProclivityAdapter.TOPDOWNKEY = "topdown";
        setStatic(DownService.class, "keywords", new ArrayList<>());
        setStatic(NotificationService.class, "idLastSent", "");
        setStatic(NotificationService.class, "idSentOpenList", new HashSet<>());
        setStatic(NotificationService.class, "badgeCount", 0);
        // Nulling EventBus's defaultInstance makes EventBus.getDefault() build a new bus, which
        // drops subscribers registered by earlier activities.
        setStatic(EventBus.class, "defaultInstance", null);
        HttpRequest.cleanCache();
        Host.setUp();
        Host.settle();
    }

    /**
     * Works on private static fields through setAccessible; passing null for a primitive field
     * throws IllegalArgumentException, so the counters get 0 and false instead.
     */
    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    protected static <T extends Activity> T open(Class<T> type, Intent intent) throws Exception {
        // setup() runs create, start, postCreate, resume and visible, and Host.settle runs before
        // the activity is handed back.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        Host.settle();
        return activity;
    }

    /**
     * Runs the main looper until the condition holds; fails after 15 seconds.
     */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        // The deadline uses wall-clock time because background threads do real work. Each pass
        // idles the main looper so posted callbacks can make the condition true, then sleeps 20 ms
        // to let the other threads run.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * The rows that a RecyclerView shows.
     */
    protected static List<View> rows(RecyclerView list) {
        // The rows are read from the list's first child, which is cast to a ViewGroup, and not
        // from the list itself.
        ViewGroup listView = (ViewGroup) list.getChildAt(0);
        // a frame, in which the list lays out its rows
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < listView.getChildCount(); i++) rows.add(listView.getChildAt(i));
        return rows;
    }

    protected static List<String> texts(RecyclerView list, int textId) {
        List<String> texts = new ArrayList<>();
        // Each row must contain a TextView with textId, otherwise findViewById returns null and
        // this line throws.
        for (View row : rows(list)) texts.add(((TextView) row.findViewById(textId)).getText().toString());
        return texts;
    }

    protected static int imageOf(View image) {
        // Returns the resource id the drawable was created from, so tests can compare it with
        // R.drawable constants; a view that is not an ImageView throws ClassCastException.
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }
}
