/*
 * Tests NotificationService by calling its private createNotification once per poll, after
 * shifting the default time zone so that local time reads a chosen hour. At noon the poll posts a
 * notice whose tap opens MainActivity with the notice id and search key. A poll an hour later
 * still leaves a single notification. At three nothing happens, and at four a notice starts
 * MainActivity directly. A boot broadcast must start the service.
 */
package com.lorbevel.ringtone.iphone_free;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.lorbevel.ringtone.iphone_free.service.NotificationService;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The notification service's poll, its hour window and the boot receiver.
 */
public class NotificationTest extends AppHarness {
    /**
     * Saved when JUnit builds the instance for each test and restored afterwards, because pollAt
     * changes the default zone for the whole JVM.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /**
     * One poll of the service, as its loop makes it once the wait is over, at the given hour.
     */
    private static NotificationService pollAt(int hour) throws Exception {
        int now = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // A signed shift in -12..11 that moves the current UTC hour to the wanted one. At 20 UTC,
        // wanting 12: floorMod(12 - 20 + 12, 24) - 12 = 4 - 12 = -8.
        int offset = Math.floorMod(hour - now + 12, 24) - 12;
        // %+03d writes a sign and two digits, so -8 gives GMT-08:00.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
        NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
        // createNotification is private, so it is reached by reflection and called exactly once on
        // the freshly created service.
        Method poll = NotificationService.class.getDeclaredMethod("createNotification");
        poll.setAccessible(true);
        poll.invoke(service);
        return service;
    }

    private static List<Notification> posted() {
        NotificationManager manager = (NotificationManager) MainApplication.get().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    @Test
    public void pollPostsTheNoticeOnceADayAndBootStartsTheService() throws Exception {
        // At noon the poll posts the notice, and its tap extras carry the id 7 and the search key
        // bell that MainActivity handles.
        pollAt(12);
        assertEquals(1, posted().size());
        Notification notification = posted().get(0);
        assertEquals("Ringtones for iPhone: new bells", notification.extras.getString(Notification.EXTRA_TITLE));
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("7", tap.getStringExtra("idLastSent"));
        assertEquals("bell", tap.getStringExtra("onSearchKey"));
        // An hour later the count is still one, so the notice already sent is not posted a second
        // time.
        pollAt(13);
        assertEquals(1, posted().size());

        Application app = MainApplication.get();
        // The boot broadcast is delivered to the app's receiver, which starts the service.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(NotificationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void nightPollsShowNothingAndOpenNoticesStartTheAppAtFour() throws Exception {
        // At three no notification is posted and no activity is started.
        NotificationService night = pollAt(3);
        assertEquals(0, posted().size());
        assertNull(shadowOf(night).getNextStartedActivity());

        // At four the notice starts MainActivity with its search key instead of posting a
        // notification.
        NotificationService early = pollAt(4);
        assertEquals(0, posted().size());
        Intent open = shadowOf(early).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("piano", open.getStringExtra("onSearchKey"));
    }
}
