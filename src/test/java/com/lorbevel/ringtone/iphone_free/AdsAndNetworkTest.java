/*
 * Tests of which banner network RequestNewRingActivity shows for each STYLE_ADS_KEY value stored
 * in RingPreferences: AdMob's layout_gms_ads or the Facebook adViewContainer, including the
 * fallback when a network has no fill. A further test puts a loadAd-counting subclass into
 * MainApplication's interstitial field. The last test removes the network so that submitting the
 * form runs through the settings dialog and then a toast.
 */
package com.lorbevel.ringtone.iphone_free;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.lorbevel.ringtone.iphone_free.reference.RingPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Banner ads falling back between networks, and the no-network dialog.
 */
public class AdsAndNetworkTest extends AppHarness {

    private static RequestNewRingActivity openWithAds(String adsType) throws Exception {
        // The style is stored and the remembered network choice cleared before the screen is
        // built, so the banner picked at creation follows this style and not a choice left by
        // earlier calls.
        RingPreferences.getInstance().putValue("STYLE_ADS_KEY", adsType);
        RingPreferences.getInstance().clearCurrentAdMod();
        RequestNewRingActivity screen = open(RequestNewRingActivity.class, new Intent());
        // Idling the main looper lets posted ad callbacks, such as a no-fill failure, run before
        // the caller checks visibility.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void bannerFallsBackFromAdmobToFacebookOnNoFill() throws Exception {
        RequestNewRingActivity screen = openWithAds("only_admob");
        // With only_admob, AdMob gets no fill here, so its layout is hidden and a Facebook AdView
        // is placed in adViewContainer instead.
        assertEquals(View.GONE, screen.findViewById(R.id.layout_gms_ads).getVisibility());
        ViewGroup facebook = screen.findViewById(R.id.adViewContainer);
        assertEquals(View.VISIBLE, facebook.getVisibility());
        assertTrue(facebook.getChildAt(0) instanceof com.facebook.ads.AdView);
    }

    @Test
    public void adsTypeChoosesTheNetworkAndFbValidateHasNoFallback() throws Exception {
        RingPreferences preferences = RingPreferences.getInstance();
        preferences.putValue("STYLE_ADS_KEY", "random");
        preferences.clearCurrentAdMod();
        // With random and a cleared choice, isShowAdmod alternates on each call, starting from
        // true: true, false, true.
        assertTrue(preferences.isShowAdmod());
        assertFalse(preferences.isShowAdmod());
        assertTrue(preferences.isShowAdmod());

        // Facebook first; its no fill brings AdMob only when the type allows it
        RequestNewRingActivity screen = openWithAds("fb_validate");
        assertEquals(View.GONE, screen.findViewById(R.id.layout_gms_ads).getVisibility());
        // each resume brings a new banner in place of the last
        ActivityController<RequestNewRingActivity> resumed = Robolectric.buildActivity(RequestNewRingActivity.class, new Intent()).setup();
        resumed.pause().resume();
        assertEquals(1, ((ViewGroup) resumed.get().findViewById(R.id.adViewContainer)).getChildCount());
        // With facebook, the no fill falls back to AdMob: its layout shows and the Facebook
        // container is hidden, unlike fb_validate above, which kept AdMob hidden.
        screen = openWithAds("facebook");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_gms_ads).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.adViewContainer).getVisibility());
    }

    @Test
    public void interstitialWhoseLoadFailedIsLoadedAgainWhenShown() throws Exception {
        MainApplication app = MainApplication.get();
        final int[] loads = {0};
        // An anonymous subclass counts loadAd calls in a one-element array, because the inner
        // class cannot assign to a local variable.
        InterstitialAd counted = new InterstitialAd(app) {
            @Override
            public void loadAd(AdRequest adRequest) {
                loads[0]++;
                super.loadAd(adRequest);
            }
        };
        // The field is private, so reflection puts the counting ad in place and
        // showMInterstitialAd then works on it.
        Field ad = MainApplication.class.getDeclaredField("admInterstitialAd");
        ad.setAccessible(true);
        ad.set(app, counted);
        RingPreferences.getInstance().putValue("STYLE_ADS_KEY", "only_admob");
        // The ad has not loaded, so showing it leads to exactly one loadAd call, which is seen
        // after the looper idles.
        app.showMInterstitialAd();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, loads[0]);
    }

    @Test
    public void noNetworkShowsTheDialogThenToasts() throws Exception {
        RequestNewRingActivity screen = open(RequestNewRingActivity.class, new Intent());
        // A null active network makes the screen see no connection at all.
        shadowOf((ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        screen.clickSubmit(null);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.require_dialog_title), shadowOf(dialog).getTitle().toString());
        // The positive button opens the system settings screen for a result, with request code
        // 1111.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult settings = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_SETTINGS, settings.intent.getAction());
        assertEquals(1111, settings.requestCode);

        // A second submit while still offline ends in the connect-network toast.
        screen.clickSubmit(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(screen.getString(R.string.msg_toast_connect_network), ShadowToast.getTextOfLatestToast());
    }
}
