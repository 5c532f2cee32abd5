/*
 * Polls a remote notification list and turns the first unseen entry into a system notification and
 * launcher badge, or opens MainActivity directly in the early morning. onHandleIntent runs on the
 * IntentService worker thread and never returns unless an exception is thrown; it waits `awaiting`
 * minutes between checks and calls createNotification only while the network is connected. Static
 * state is shared by createNotification and addSentId: the persisted set of shown ids, a same-day
 * "date;id" marker, an in-memory set for the early-morning entries, and the badge count. addSentId
 * also reloads the persisted set, adds one id, writes it back and resets the marker and the badge.
 */
package com.lorbevel.ringtone.iphone_free.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.lorbevel.ringtone.iphone_free.MainActivity;
import com.lorbevel.ringtone.iphone_free.R;
import com.lorbevel.ringtone.iphone_free.Utils;
import com.lorbevel.ringtone.iphone_free.model.Notify;
import com.lorbevel.ringtone.iphone_free.reference.RingPreferences;
import com.lorbevel.ringtone.iphone_free.reference.RingPreferences.ReferenceKey;
import com.lorbevel.ringtone.iphone_free.request.DownService;
import com.lorbevel.ringtone.iphone_free.request.HttpRequest;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import me.leolin.shortcutbadger.ShortcutBadger;

public class NotificationService extends IntentService {
    private static final String ID_SENT_KEY = "idSentList";
    private static final String MORE_APP_KEY = "moreapp:";
    private static final String SEARCH_KEY = "keysearch:";

    /**
     * Pattern ddMMyyyy gives the day key used both as the start and end of the range passed to
     * getNotifies and as the prefix of idLastSent.
     */
    public static final SimpleDateFormat inputFormatDate = new SimpleDateFormat("ddMMyyyy", Locale.getDefault());

    /**
     * Ids never to be shown again, persisted under ID_SENT_KEY; loaded by the no-argument
     * constructor and by addSentId.
     */
    private static Set<String> idSentList;
    /**
     * Holds "date;id" for the last shown entry other than "1000", so that entry is skipped only
     * for the rest of that day.
     */
    private static String idLastSent = "";
    /**
     * Kept only in memory, unlike idSentList, so a new process starts with it empty.
     */
    private static Set<String> idSentOpenList = new HashSet<>();
    private static int badgeCount = 0;

    /**
     * Minutes between checks; after each check it is replaced by the AWAIT_SEND preference, with
     * the current value as the default.
     */
    private int awaiting = 10;

    public NotificationService() {
        super(NotificationService.class.getName());
        idSentList = RingPreferences.getInstance().getStringSet(ID_SENT_KEY);
    }

    public NotificationService(String name) {
        super(name);
    }

    /**
     * The reset applies to every caller, including createNotification for id "1000", which drops
     * the badge back to zero right after raising it.
     */
    public static void addSentId(String id) {
        idSentList = RingPreferences.getInstance().getStringSet(ID_SENT_KEY);
        idSentList.add(id);
        RingPreferences.getInstance().putStringSet(ID_SENT_KEY, idSentList);

        // reset id;
        idLastSent = "";
        badgeCount = 0;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // With the initial 10 minutes the first wake-up is 600,000 ms from now.
        long endTime = System.currentTimeMillis() + awaiting * 60 * 1000L;

        while (true) {
            synchronized (this) {
                try {
                    wait(endTime - System.currentTimeMillis());
                    if (Utils.isNetworkConnected(getApplicationContext())) {
                        createNotification();
                    }
                    awaiting = RingPreferences.getInstance().getInteger(ReferenceKey.AWAIT_SEND, awaiting);
                    // For example, AWAIT_SEND of 30 puts the next check 1,800,000 ms after this
                    // one.
                    endTime = System.currentTimeMillis() + awaiting * 60000L;
                } catch (Exception e) {
                    Utils.LOG(e, getClass().getSimpleName(), "Error");
                    return;
                }
            }
        }
    }

    private void createNotification() {

        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        // Notifications are posted only from 07:00 through 22:59.
        if (hour > 6 && hour <= 22) {
            String date = inputFormatDate.format(calendar.getTime());
            // A copy, so adding the same-day marker id does not change the persisted set.
            Set<String> sents = new HashSet<>(idSentList);
            // A marker from today, e.g. "<today>;42", adds "42" to the exclusions; a marker from
            // an earlier day is cleared so it no longer suppresses anything.
            if (idLastSent != null && idLastSent.contains(";")) {
                if (idLastSent.startsWith(date))
                    sents.add(idLastSent.split(";")[1]);
                else
                    idLastSent = "";
            }

            List<Notify> notifies = DownService.getNotifies(date, date, "none", sents);

            // Only the first returned entry is shown on each check.
            if (notifies.size() > 0) {
                badgeCount++;
                ShortcutBadger.applyCount(getApplicationContext(), badgeCount);
                String title = getResources().getString(R.string.app_name);
                StringBuilder strBuilder = new StringBuilder();
                String newApp = "";
                String keySearch = "";
                Notify notify = notifies.get(0);
                String notiName = notify.getName();
                if (notiName != null && notiName.length() > 0) {
                    // The literal APP_NAME in the entry name is replaced with the app name
                    // resource.
                    title = notiName.replace("APP_NAME", title);
                }
                strBuilder.append(notify.getDescription());
                // Id "1000" is persisted permanently; any other id is only suppressed for today
                // through idLastSent.
                if ("1000".equals(notify.getId())) {
                    addSentId("1000");
                } else {
                    idLastSent = date + ";" + notify.getId();
                }

                // The object id is lower-cased before matching, and replace removes every
                // occurrence of the key, so "keySearch:piano" yields the search term "piano".
                if (notify.getObjectId() != null) {
                    if (notify.getObjectId().toLowerCase().contains(MORE_APP_KEY)) {
                        newApp = notify.getObjectId().toLowerCase().replace(MORE_APP_KEY, "");
                    }
                    if (notify.getObjectId().toLowerCase().contains(SEARCH_KEY)) {
                        keySearch = notify.getObjectId().toLowerCase().replace(SEARCH_KEY, "");
                    }
                }

                Intent dayIntent = new Intent(this, MainActivity.class);
                dayIntent.putExtra("openApp", newApp);
                dayIntent.putExtra("onSearchKey", keySearch);
                dayIntent.putExtra("idLastSent", notify.getId());
                // A request code from the current time keeps each PendingIntent distinct, so one
                // notification's extras are not reused by another's.
                PendingIntent pIntent = PendingIntent.getActivity(this, String.valueOf(System.currentTimeMillis()).hashCode(), dayIntent, 0);

                Notification.Builder builder = new Notification.Builder(this)
                        .setContentTitle(title)
                        .setStyle(new Notification.BigTextStyle().bigText(strBuilder.toString()))
                        .setContentIntent(pIntent)
                        .setLargeIcon(BitmapFactory.decodeResource(getResources(),
                                R.mipmap.ic_launcher));

                // Lollipop and later get the dedicated small icon; older versions reuse the
                // launcher icon.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    builder.setSmallIcon(R.drawable.ic_notify);
                else
                    builder.setSmallIcon(R.mipmap.ic_launcher);

                Notification noti = builder.build();
                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

                // Auto-cancel removes the notification when it is tapped.
                noti.flags |= Notification.FLAG_AUTO_CANCEL;
                // A time-based id gives each notification its own slot instead of replacing the
                // previous one.
                notificationManager.notify(String.valueOf(System.currentTimeMillis()).hashCode(), noti);

                RingPreferences.getInstance().putStringSet(ID_SENT_KEY, idSentList);
                Utils.defaultOnlineRingtones = null;

                HttpRequest.cleanCache();
            }
        } else if (calendar.get(Calendar.HOUR_OF_DAY) > 22 && idSentList.size() > 10) {
            // After 23:00, once more than 10 ids are stored, the set is cut back to just "1000" so
            // that entry stays suppressed.
            idSentList.clear();
            idSentList.add("1000");
            RingPreferences.getInstance().putStringSet(ID_SENT_KEY, idSentList);

        }

        // Runs independently of the window above; at hours 4 and 5 an "open" entry starts
        // MainActivity directly, and its id is added to idSentOpenList so later checks skip it.
        if (hour >= 4 && hour <= 5) {
            String date = inputFormatDate.format(calendar.getTime());
            List<Notify> notifies = DownService.getNotifies(date, date, "open", idSentOpenList);

            if (notifies.size() > 0) {
                idSentOpenList.add(notifies.get(0).getId());
                String objectId = notifies.get(0).getObjectId();
                String keySearch = objectId != null ? objectId.toLowerCase() : "";
                Intent dayIntent = new Intent(this, MainActivity.class);
                if (keySearch.contains(SEARCH_KEY)) {
                    dayIntent.putExtra("onSearchKey", keySearch.replace(SEARCH_KEY, ""));
                }
                // NEW_TASK is required to start an activity from a service context; CLEAR_TOP with
                // SINGLE_TOP reuses an existing MainActivity at the top of the stack.
                dayIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|
                        Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

                startActivity(dayIntent);

            }
        } else if (idSentOpenList.size() > 10 && hour > 5) {
            // After 05:00 the in-memory set is emptied once it holds more than 10 ids.
            idSentOpenList.clear();
        }
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStart queues the intent for the worker thread as IntentService normally does;
        // START_STICKY asks the system to recreate the service if it is killed.
        onStart(intent, startId);
        return START_STICKY;
    }
}
