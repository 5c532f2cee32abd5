/*
 * Shows a banner ad from AdMob or Facebook on each resume, chosen by RingPreferences.isShowAdmod,
 * and falls back to the other network when the chosen one fails. isInitAdmob records which network
 * was tried first, so each fallback runs once in one direction: an AdMob failure moves to Facebook
 * only when AdMob was first, and a Facebook failure moves to AdMob only when Facebook was first
 * and the stored ads type differs from Utils.FB_VALIDATE. The whole ad area is hidden on resume
 * and shown again only while a network is connected. Pause, finish and destroy stop the ad views
 * and the player.
 */
package com.lorbevel.ringtone.iphone_free;

import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;

import com.lorbevel.ringtone.iphone_free.reference.RingPreferences;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;

public abstract class BaseAdsActivity extends BaseActivity {
    protected AdView mAdView = null;
    protected View mLayoutAdmob = null, mLayoutAdd = null;
    protected com.facebook.ads.AdView mAdviewFace = null;
    protected AdSize adSize = null;
    protected LinearLayout mLayoutContain;
    /**
     * isAddAdmob makes the AdMob listener attach once per activity, since initAdViewAdmob runs on
     * every resume; isInitAdmob is true when AdMob was the first choice.
     */
    protected boolean isAddAdmob = false, isInitAdmob = false;

    /**
     * Any of these lookups can return null if the layout lacks the view; onResume calls this again
     * while mLayoutAdd is still null.
     */
    protected void initAds() {
        mLayoutAdd = findViewById(R.id.layout_add);
        mLayoutAdmob = findViewById(R.id.layout_gms_ads);
        mLayoutContain = (LinearLayout) findViewById(R.id.adViewContainer);
    }

    private void initAdViewAdmob() {
        // The Facebook container is hidden so only one banner shows.
        if (mLayoutContain != null) mLayoutContain.setVisibility(View.GONE);
        if (mLayoutAdmob != null) {
            mLayoutAdmob.setVisibility(View.VISIBLE);
            mAdView = (AdView) mLayoutAdmob.findViewById(R.id.ad_detail);
            if (!isAddAdmob) {
                isAddAdmob = true;
                mAdView.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        // When Facebook was first and already failed over to AdMob, isInitAdmob is
                        // false, so a second failure stops here instead of looping back.
                        if (isInitAdmob) {
                            initAdViewFacebook();
                        }
                    }
                });
            }
            mAdView.loadAd(MainApplication.buildAdRequest());
        }
    }

    private void initAdViewFacebook() {
        if (mLayoutAdmob != null) {
            mLayoutAdmob.setVisibility(View.GONE);
        }
        // A new Facebook view is made on every resume, so the old one is destroyed and removed
        // first.
        if (mAdviewFace != null) {
            mAdviewFace.destroy();
            mLayoutContain.removeView(mAdviewFace);
        }
        if (mLayoutContain != null) {
            mAdviewFace = new com.facebook.ads.AdView(this, getString(R.string.fb_ad_banner_unit_id), getFbAdSize());
            mAdviewFace.setAdListener(new com.facebook.ads.AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    String adsType = RingPreferences.getInstance().getAdsType();
                    // The Facebook-first path falls back only when the stored ads type is not
                    // Utils.FB_VALIDATE.
                    if (!isInitAdmob && !Utils.FB_VALIDATE.equals(adsType)) {
                        initAdViewAdmob();
                    }
                }

                @Override
                public void onAdLoaded(Ad ad) {

                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {}
            });
            // The container holds only the view made last.
            mLayoutContain.addView(mAdviewFace);
            mLayoutContain.setVisibility(View.VISIBLE);
            mAdviewFace.loadAd();
        }
    }

    /**
     * Computed once and cached. Height in dp is pixels divided by density: 1920 px at density 3.0
     * gives 640 dp and a 50-high banner, while 2560 px at 3.5 gives about 731 dp and a 90-high
     * banner.
     */
    private AdSize getFbAdSize() {
        if (adSize == null) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            float density = metrics.density;
            float dpHeight = metrics.heightPixels / density;
            if (dpHeight <= 640) {
                adSize = AdSize.BANNER_HEIGHT_50;
            } else {
                adSize = AdSize.BANNER_HEIGHT_90;
            }
        }
        return adSize;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Lets subclasses that never called initAds still get the ad views.
        if (mLayoutAdd == null) {
            initAds();
        }
        if (mLayoutAdd != null) {
            // Hidden first, so without a network the whole ad area stays gone.
            mLayoutAdd.setVisibility(View.GONE);
            if (Utils.isNetworkConnected(this)) {
                if (RingPreferences.getInstance().isShowAdmod()) {
                    isInitAdmob = true;
                    initAdViewAdmob();
                } else {
                    isInitAdmob = false;
                    initAdViewFacebook();
                }
                mLayoutAdd.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        if (mAdviewFace != null) {
            mAdviewFace.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
        ThePlayer.getInstances().pause();
    }

    @Override
    public void finish() {
        // Resetting the player here stops playback from outliving the screen.
        ThePlayer.getInstances().reset();
        super.finish();
    }

}
