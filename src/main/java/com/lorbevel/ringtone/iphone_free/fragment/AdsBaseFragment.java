/*
 * Places a banner ad under each tab's content and chooses between an AdMob banner and a Facebook
 * banner, falling back from one to the other when a load fails. onCreateView inflates the subclass
 * layout, looks up the ad containers and then hands the view to the subclass, which calls
 * initAdsRequest to start the first request. isInitAdmob records which network a request started
 * with, so the failure listeners fall back at most once instead of bouncing between networks. The
 * lifecycle overrides pause, resume and destroy whichever ad views exist, and pausing also pauses
 * the shared player.
 */
package com.lorbevel.ringtone.iphone_free.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorbevel.ringtone.iphone_free.BaseActivity;
import com.lorbevel.ringtone.iphone_free.MainApplication;
import com.lorbevel.ringtone.iphone_free.R;
import com.lorbevel.ringtone.iphone_free.ThePlayer;
import com.lorbevel.ringtone.iphone_free.Utils;
import com.lorbevel.ringtone.iphone_free.reference.RingPreferences;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;

public abstract class AdsBaseFragment extends Fragment {
    protected ViewGroup mLayoutContain;
    protected AdView mAdView = null;
    protected View mLayoutAdmob = null, mLayoutAdd = null;
    protected com.facebook.ads.AdView mAdviewFace = null;

    protected static final String TAB_POSITION = "tab_position";
    protected String tabName = "";

    protected boolean isAddAdmob = false, isInitAdmob = false;
    private AdSize adSize = null;

    /**
     * Both list tabs share ListRingtoneFragment and differ only by the ordinal stored under
     * TAB_POSITION, which onCreate maps back to the enum; MOREAPP gets its own class. tabName
     * holds the enum constant's name.
     */
    public static Fragment newInstance(Utils.TabPosition tabPositon) {
        AdsBaseFragment fragment = null;
        Bundle args = new Bundle();
        if (tabPositon == Utils.TabPosition.LISTRINGTONE || tabPositon == Utils.TabPosition.FAVORITE) {
            fragment = new ListRingtoneFragment();
            args.putInt(TAB_POSITION, tabPositon.ordinal());
            fragment.setArguments(args);
        } else if (tabPositon == Utils.TabPosition.MOREAPP) {
            fragment = new MoreAppFragment();
            args.putInt(TAB_POSITION, tabPositon.ordinal());
            fragment.setArguments(args);
        }
        fragment.tabName = tabPositon.name();
        return fragment;
    }

    @Override
    public String toString() {
        // Shows the stored tab ordinal, or -1 when that argument is absent.
        return super.toString() + " position: " + getArguments().getInt(TAB_POSITION, -1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = getRootView(inflater, container);
        // Errors from the ad lookup or the subclass setup are logged, not thrown, so the inflated
        // view is still returned.
        try {
            initAds(view);
            processCreateView(view);
        } catch (Exception e) {
            Utils.LOG(e, "Error: ");
        }
        return view;
    }

    /**
     * Only looks up the containers and makes no request. Any of them can be null if the subclass
     * layout lacks it, and every later ad method checks for that.
     */
    private void initAds(View view) {
        mLayoutAdd = view.findViewById(R.id.layout_add);
        mLayoutAdmob = view.findViewById(R.id.layout_gms_ads);
        mLayoutContain = (ViewGroup) view.findViewById(R.id.adViewContainer);

    }

    /**
     * Hides the Facebook container, shows the AdMob one and loads a fresh request into the AdView
     * declared in the layout.
     */
    private void initAdViewAdmob() {
        if (mLayoutContain != null) mLayoutContain.setVisibility(View.GONE);
        if (mLayoutAdmob != null) {
            mLayoutAdmob.setVisibility(View.VISIBLE);
            mAdView = (AdView) mLayoutAdmob.findViewById(R.id.ad_detail);
            // The listener is attached only on the first AdMob setup of a view. Later calls just
            // issue a new request on the same AdView.
            if (!isAddAdmob) {
                isAddAdmob = true;
                mAdView.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        // Falls back to Facebook only when AdMob was the first choice; after a
                        // Facebook-first fallback isInitAdmob is false, so the chain stops here.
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
        if (mLayoutAdmob != null) mLayoutAdmob.setVisibility(View.GONE);
        // Each call builds a new Facebook AdView, and the previous one is destroyed first.
        if (mAdviewFace != null) mAdviewFace.destroy();
        if (mLayoutContain != null) {
            mAdviewFace = new com.facebook.ads.AdView(getActivity(), getString(R.string.fb_ad_banner_unit_id), getFbAdSize());
            mLayoutContain.addView(mAdviewFace);
            mLayoutContain.setVisibility(View.VISIBLE);
            mAdviewFace.setAdListener(new com.facebook.ads.AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    String adsType = RingPreferences.getInstance().getAdsType();
                    // Falls back to AdMob only when Facebook was the first choice and the stored
                    // ads type is not FB_VALIDATE.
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
                public void onLoggingImpression(Ad ad) {

                }
            });
            mAdviewFace.loadAd();
        }
    }

    /**
     * Computed once per fragment and cached, from screen height in dp: 1280 px at density 2.0 is
     * 640 dp and gets the 50 dp banner, while at density 1.5 it is about 853 dp and gets the 90 dp
     * one.
     */
    private AdSize getFbAdSize() {
        if (adSize == null) {
            float density = getResources().getDisplayMetrics().density;
            if (getResources().getDisplayMetrics().heightPixels / density <= 640) {
                adSize = AdSize.BANNER_HEIGHT_50;
            } else {
                adSize = AdSize.BANNER_HEIGHT_90;
            }
        }
        return adSize;
    }

    protected abstract void processCreateView(View view);

    protected abstract View getRootView(LayoutInflater inflater, ViewGroup container);

    /**
     * Subclasses call this once their content is ready. The ad area stays hidden when offline;
     * otherwise the stored preference picks the first network and isInitAdmob records that choice
     * for the fallback listeners.
     */
    protected void initAdsRequest() {
        if (mLayoutAdd != null) {
            mLayoutAdd.setVisibility(View.GONE);
            if (Utils.isNetworkConnected(getActivity())) {
                boolean isShowAdmod = RingPreferences.getInstance().isShowAdmod();
                if (isShowAdmod) {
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
    public void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    @Override
    public void onDestroyView() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        // A new view brings a new AdView, which needs the listener again
        isAddAdmob = false;
        if (mAdviewFace != null) {
            mAdviewFace.destroy();
        }
        super.onDestroyView();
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
        // Leaving the tab also pauses the shared ringtone player.
        ThePlayer.getInstances().pause();
    }

    protected BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }
}
