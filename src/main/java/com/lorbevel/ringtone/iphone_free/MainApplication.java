/*
 * Application singleton that, at startup, sets up preferences and starts a background task that
 * finds the country and fetches server settings and the default online ringtone list. It also
 * prepares interstitial ads from AdMob and Facebook. The task writes its results to
 * RingPreferences and builds URLBuilder. Then, on the main thread, it either schedules server
 * activation after a delay or broadcasts a list refresh when the defaults changed, and it finishes
 * the start screen. showMInterstitialAd picks a network from the preference and stores the choice
 * in admobFirst, which the ad listeners read to fall back to the other network once.
 */
package com.lorbevel.ringtone.iphone_free;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;

import com.lorbevel.ringtone.iphone_free.model.CommonInfo;
import com.lorbevel.ringtone.iphone_free.model.JsonSetting;
import com.lorbevel.ringtone.iphone_free.model.Ring;
import com.lorbevel.ringtone.iphone_free.model.Ringtone;
import com.lorbevel.ringtone.iphone_free.model.Settings;
import com.lorbevel.ringtone.iphone_free.reference.RingPreferences;
import com.lorbevel.ringtone.iphone_free.reference.RingPreferences.ReferenceKey;
import com.lorbevel.ringtone.iphone_free.request.DownService;
import com.lorbevel.ringtone.iphone_free.request.HttpRequest;
import com.lorbevel.ringtone.iphone_free.request.URLBuilder;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONObject;

public class MainApplication extends Application {
    /**
     * Set in onCreate; get returns null before that.
     */
    private static MainApplication _instance;
    private InterstitialAd admInterstitialAd;
    private com.facebook.ads.InterstitialAd fbInterstitialAd;
    public static String ANDROID_ID = "08A3885D9463AE365B56C859AF40041A";
    /**
     * Stays null until the first showMInterstitialAd; null and false both count as Facebook-first
     * in the fallback checks.
     */
    private Boolean admobFirst = null;

    public static MainApplication get() {
        return _instance;
    }

    /**
     * Only the emulator is registered as a test device.
     */
    public static AdRequest buildAdRequest() {
        return new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .build();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        _instance = this;
        Utils.initPrivateKey(null);
        // Preferences must exist before the settings task and ad setup read them.
        RingPreferences.newInstance(getApplicationContext());
        StartAcitivity.doWaitingToFinish();
        settingRingtone(null);
        initMInterstitialAd();
        initInterFacebook();
    }

    /**
     * With a null stream the reading block is skipped; with a stream, only its first line is read
     * and dropped before the stream is closed.
     */
    private void settingRingtone(InputStream is) {
        if (is != null) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            try {
                reader.readLine();
            } catch (IOException e) {
                Utils.LOG(e, "Exception");
            } finally {
                try {
                    is.close();
                } catch (IOException e) {
                    Utils.LOG(e, "Exception");
                }
            }
        }

        final Context context = getApplicationContext();
        try {
            new AsyncTask<String, Integer, Boolean>() {
                @Override
                protected Boolean doInBackground(String... params) {
                    String androidId = params[0];
                    String lang = Locale.getDefault().getLanguage();
                    RingPreferences preferences = RingPreferences.getInstance();
                    String server = preferences.getServer();
                    // "OT" marks an unknown country and triggers the lookup below when online.
                    String country = preferences.getString(ReferenceKey.COUNTRY_KEY, "OT");
                    String serverNtf = preferences.getString(ReferenceKey.SERVER_NTF, URLBuilder.DEFAULT_SERVER);
                    String storage = preferences.getString(ReferenceKey.STORAGE, URLBuilder.DEFAULT_STORAGE);
                    Long lastUpdate = preferences.getLong(ReferenceKey.UPDATE_TIME, 1457836462781L);
                    boolean setCoordinator = preferences.getBoolean(ReferenceKey.COORDINATOR, true);
                    CommonInfo commonInfo = new CommonInfo().setServer(server).setStorage(storage).setServerNtf(serverNtf).setCoordinator(setCoordinator);
                    boolean updateDefaults = false;
                    // Offline, URLBuilder is built from cached preferences only, and the task
                    // returns false.
                    if (!Utils.isNetworkConnected(context)) {
                        URLBuilder.newInstance(commonInfo, lang, country, androidId);
                    } else {
                        if ("OT".equalsIgnoreCase(country)) {
                            try {
                                String infoCountry = HttpRequest.sendGet(DownService.urlCountry);
                                JSONObject jsonObject = new JSONObject(infoCountry);
                                // The lookup reply's "country" field is upper-cased and stored;
                                // any failure keeps "OT".
                                country = jsonObject.getString("country").toUpperCase();
                                preferences.putValue(ReferenceKey.COUNTRY_KEY, country);
                            } catch (Exception e) {
                                Utils.LOG(e, getClass().getName());
                            }
                        }
                        Settings settingCountry = new Settings(country);
                        // settingOT starts as the country setting, so a list with no "ot" entry
                        // falls back to it.
                        Settings settingOT = settingCountry;
                        try {
                            String serverInfo = HttpRequest.sendGet(DownService.urlServerInfo);
                            if (serverInfo != null && !serverInfo.trim().isEmpty()) {
                                JsonSetting jsonSetting = new Gson().fromJson(serverInfo, JsonSetting.getType());
                                commonInfo = jsonSetting.getCommonInfo();
                                preferences.putValue(ReferenceKey.SERVER_KEY, commonInfo.getServer());
                                preferences.putValue(ReferenceKey.STORAGE, commonInfo.getStorage());
                                preferences.putValue(ReferenceKey.SERVER_NTF, commonInfo.getServerNtf());
                                preferences.putValue(ReferenceKey.AWAIT_SEND, commonInfo.getAwaitSend());
                                preferences.putValue(ReferenceKey.STYLE_ADS_KEY, commonInfo.getTypeAds());
                                preferences.putValue(ReferenceKey.SUPPORT_NATIVE, commonInfo.isSupportNative());
                                preferences.putValue(ReferenceKey.SUPPORT_INTER, commonInfo.isSupportInter());
                                preferences.putValue(ReferenceKey.SUPPORT_OPENWEB, commonInfo.getSupportOpenWeb());
                                preferences.putValue(ReferenceKey.ACTIVE_SERVER_KEY, commonInfo.isActiveServer());
                                preferences.putValue(ReferenceKey.COORDINATOR, commonInfo.isCoordinator());
                                // After the new values are stored, the server is read back through
                                // getServer, so commonInfo carries whatever server the preference
                                // logic selects.
                                preferences.clearCurrentAdMod();
                                commonInfo.setServer(RingPreferences.getInstance().getServer());
                            }
                        } catch (Exception e) {
                            Utils.LOG(e, getClass().getName());
                        }
                        // Built whether or not the server fetch succeeded; on failure the
                        // preference-based commonInfo is used.
                        URLBuilder.newInstance(commonInfo, lang, country, androidId);
                        // Defaults are downloaded only when the server reports an update time
                        // newer than the stored one.
                        if (commonInfo.getLastUpdate() > lastUpdate) {
                            try {
                                String newInfo = HttpRequest.sendGet(DownService.urlDefaultInfo);
                                if (newInfo != null && !newInfo.trim().isEmpty()) {
                                    JsonSetting newJSON = new Gson().fromJson(newInfo, JsonSetting.getType());
                                    boolean isSet = false;
                                    // Country matching ignores case; with several matches the last
                                    // one wins, and with none the "ot" entry is used.
                                    for (Settings info : newJSON.getServerInfo()) {
                                        if (info.getCountry().equalsIgnoreCase(country)) {
                                            settingCountry = info;
                                            isSet = true;
                                        }
                                        if (info.getCountry().equalsIgnoreCase("ot")) {
                                            settingOT = info;
                                        }
                                    }
                                    if (!isSet) {
                                        settingCountry = settingOT;
                                    }
                                    List<Ring> defaultRingtones = settingCountry.getRingtones();
                                    // An empty country list falls back to the "ot" list.
                                    if (defaultRingtones.isEmpty()) {
                                        defaultRingtones = settingOT.getRingtones();
                                    }
                                    Set<String> listRingtone = new HashSet<>();
                                    // Indexes count from 1000, so the first ringtone gets 1000 and
                                    // the third 1002; each ringtone is stored as its string form
                                    // in an unordered set.
                                    Integer index = 1000;
                                    for (Ring info : defaultRingtones) {
                                        listRingtone.add(Ringtone.newRingtone(info.getId(), info.getName(), info.getPath()).setIndex(index).toString());
                                        index++;
                                    }
                                    preferences.putStringSet(ReferenceKey.DEFAULT_ONLINE_CACHE_DATA, listRingtone);
                                    // Stored only now, so a failed download is tried again next
                                    // time.
                                    preferences.putValue(ReferenceKey.UPDATE_TIME, commonInfo.getLastUpdate());
                                    updateDefaults = true;
                                }
                            } catch (Exception e) {
                                Utils.LOG(e, getClass().getName(), "Get info error ");
                            }
                        }
                    }
                    return updateDefaults;
                }

                @Override
                protected void onPostExecute(final Boolean updateDefaults) {
                    super.onPostExecute(updateDefaults);
                    try {
                        final RingPreferences preferences = RingPreferences.getInstance();
                        ThePlayer.getInstances().setSupportInter(preferences.getBoolean(ReferenceKey.SUPPORT_INTER));
                        // With the server inactive, a task posted 1200000 ms (20 minutes) later
                        // marks it active, points URLBuilder at the stored server, clears the
                        // cached list and broadcasts a refresh of the ringtone-list tab.
                        if (!preferences.isActiveServer()) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    preferences.putBoolean(ReferenceKey.ACTIVE_SERVER_KEY, true);
                                    URLBuilder.getInstance().setServer(preferences.getServer());
                                    Utils.defaultOnlineRingtones = null;
                                    Intent intent = new Intent("UpdateListView");
                                    intent.putExtra("TabName", Utils.TabPosition.LISTRINGTONE.name());
                                    context.sendBroadcast(intent);
                                }
                            }, 1200000);
                        } else if (updateDefaults != null && updateDefaults) {
                            Utils.defaultOnlineRingtones = null;
                            Intent intent = new Intent("UpdateListView");
                            intent.putExtra("TabName", Utils.TabPosition.LISTRINGTONE.name());
                            context.sendBroadcast(intent);
                        }
                        // The start screen is closed once settings handling ends, updated or not.
                        if (StartAcitivity.get() != null) {
                            StartAcitivity.get().finish();
                        }
                    } catch (Exception e) {
                        Utils.LOG(e, getClass().getName());
                    }
                }
            }.execute(ANDROID_ID);
        } catch (Exception e) {
            Utils.LOG(e, getClass().getName());
        }
    }

    private void initMInterstitialAd() {
        // Replaces the initial ANDROID_ID with the device's secure Android ID.
        ANDROID_ID = android.provider.Settings.Secure.getString(this.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        admInterstitialAd = new InterstitialAd(getApplicationContext());
        admInterstitialAd.setAdUnitId(getString(R.string.ad_inter_unit_id));
        admInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // After an ad closes, pauseResume is called if the player reports playing, and the
                // next ad is preloaded.
                if (ThePlayer.getInstances().isPlaying()) {
                    ThePlayer.getInstances().pauseResume();
                }
                requestNewInterstitial();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // The startup preload runs while admobFirst is null, so its failure starts no
                // fallback.
                if (admobFirst != null && admobFirst) {
                    showInterFacebook();
                }
            }
        });
        requestNewInterstitial();
    }

    private void initInterFacebook() {
        fbInterstitialAd = new com.facebook.ads.InterstitialAd(this, getString(R.string.fb_ad_inter_unit_id));
        fbInterstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                if (ThePlayer.getInstances().isPlaying()) {
                    ThePlayer.getInstances().pauseResume();
                }
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // A Facebook error falls back to AdMob unless AdMob was the first choice.
                if (admobFirst == null || !admobFirst) {
                    showInterAdmob();
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Shown as soon as it loads, so loadAd in showInterFacebook both loads and shows.
                fbInterstitialAd.show();
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
    }

    private void requestNewInterstitial() {
        try {
            admInterstitialAd.loadAd(buildAdRequest());
        } catch (Exception e) {
            // A load exception drops both ads; the show methods create them again on the next
            // request.
            removeInterstitialAd();
        }
    }

    public void showMInterstitialAd() {
        // Posting to the main looper lets callers use this from any thread.
        Handler mainHandler = new Handler(this.getApplicationContext().getMainLooper());
        Runnable myRunnable = new Runnable() {
            public void run() {
                ThePlayer.getInstances().pause();
                try {
                    // The choice is stored so the failure listeners know which network was first.
                    admobFirst = RingPreferences.getInstance().isShowAdmod();
                    if (admobFirst) {
                        showInterAdmob();
                    } else {
                        showInterFacebook();
                    }

                } catch (Exception e) {
                    Utils.LOG(e, "error: ");
                }
            }
        };
        mainHandler.post(myRunnable);
    }

    private void showInterAdmob() {
        if (admInterstitialAd != null) {
            // An ad whose load failed is loaded again; failing again brings the fallback.
            if (admInterstitialAd.isLoaded()) {
                admInterstitialAd.show();
            } else {
                requestNewInterstitial();
            }
        } else {
            initMInterstitialAd();
            if (admInterstitialAd != null) {
                admInterstitialAd.show();
            }
        }
    }

    private void showInterFacebook() {
        if (fbInterstitialAd != null) {
            fbInterstitialAd.loadAd();
        } else {
            // initInterFacebook always assigns the field, so the recursive call takes the load
            // branch and recurses only once.
            initInterFacebook();
            showInterFacebook();
        }
    }

    public void removeInterstitialAd() {
        admInterstitialAd = null;
        fbInterstitialAd = null;
    }


}
