/*
 * Fills the fragment's ad container, adView_wrapper, with a native ad or, failing that, a banner.
 * getNativeAds() picks a native provider at random from two comma lists in SharedClass, arms a
 * timeout and calls that provider's loader. A loaded ad is rendered by a show method that signals
 * native_callback; a failure or timeout calls getNativeAds(provider) for the next provider, and an
 * exhausted list falls to generateAds, then generateAds2, which report to banner_callback. The
 * shared flag get_native_ads is false while a native request is pending and true once it resolves
 * or the ads are destroyed, and load callbacks that find it true show nothing.
 */
package com.drabetia.dictionary.english;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.flurry.android.ads.FlurryAdErrorType;
import com.flurry.android.ads.FlurryAdNative;
import com.flurry.android.ads.FlurryAdNativeListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.google.android.gms.ads.search.SearchAdView;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.RequestParameters;
import com.mopub.nativeads.ViewBinder;
import com.mopub.network.Networking;

import java.util.EnumSet;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * None of parent_view, screen_w, screenDensity, isLarge, pause, tracker, checkInternetConnection
 * or sendTrackerEvent is declared here, so they come from FragmentClass or its ancestors.
 * getNativeAds and every show method check parent_view, isAdded() and a live activity before
 * touching views, because SDK callbacks can arrive after the fragment is detached.
 */
public class AdsFragment extends FragmentClass{
    /**
     * Single container for whichever ad is current, whether native, banner or search. generateAds,
     * generateAds2, generateSearchAds and both getNativeAds overloads do nothing while it is null,
     * and destroyAds sets it to null, so after destruction no new request or view attach can
     * start.
     */
    protected ViewGroup adView_wrapper;
    protected SearchAdView adView_search;
    /**
     * Typed as ViewGroup but cast to AdView at every use; the exception handlers around pause,
     * resume and destroy catch any failure of those calls. It is created from ads_id and is the
     * first banner tried.
     */
    protected ViewGroup adView;
    /**
     * Fallback banner built by generateAds2 after adView fails. It is created with an empty string
     * as the id, where adView gets ads_id.
     */
    protected ViewGroup adView_admob;
    /**
     * Selects the trailing variant argument 2 instead of 1 in every AdsController banner call and
     * request, for both large and small layouts.
     */
    protected boolean special=false;
    /**
     * Upper bound on ad width. Banner creation, banner height and native rendering all use it:
     * banners take Math.min(screen_w, ads_width), so with screen_w 360 and ads_width 320 the
     * banner gets 320. Left at its initial 0, that minimum is 0.
     */
    protected float ads_width=0;
    /**
     * Static, so the value saved by the most recent generateAds call is shared by every instance
     * of this class and its subclasses.
     */
    protected static float m_screen_w;
    /**
     * Set to 15 after a banner view is created in either banner method; nothing in this class
     * reads it.
     */
    protected int start_time;
    protected boolean pausing;
    /**
     * Gates generateSearchAds, and is read again in the search listener when a load arrives, so a
     * search ad that finishes after the flag turns false is detached instead of shown.
     */
    protected boolean has_search_ads;
    /**
     * Set true when a small-layout banner loads, and also when the small-layout fallback banner
     * fails; large layouts never set it. Nothing in this class reads it.
     */
    protected boolean get_ads;
    /**
     * Resolution flag for the current native round. getNativeAds sets it false; loads, failures,
     * the timeout and destroyAds set it true. Native callbacks act only while it is false, so the
     * first answer wins and later ones are ignored. Banner load handlers also show nothing while
     * it is true.
     */
    protected boolean get_native_ads=false;
    /**
     * Primary banner unit id, re-read in onActivityCreated and onResume; generateAds returns
     * without doing anything while it is null.
     */
    protected String ads_id;
    /**
     * Receives what=1 after a native view has been added to the wrapper, and what=-1 from hideAds.
     */
    protected Handler native_callback;
    /**
     * Mirror of the persistent "ads_count" preference, default 1, read at the start of each native
     * round and incremented only when that round picks a provider.
     */
    protected int ads_count;
    /**
     * Start time in milliseconds of the current native round. Callbacks report whole seconds
     * elapsed by integer division: 4,700 ms gives "4", and the raw 4,700 is passed as the event
     * value.
     */
    protected long time_start;
    protected boolean isLight=false;
    /**
     * Name of the provider being tried, or "" when none is left. Native callbacks compare it with
     * their own provider name, so a response from a provider that has been replaced by a timeout
     * or fallback is dropped.
     */
    protected String current_provider="";
    /**
     * At most one timeout is kept: each round cancels the previous timer before arming a new one,
     * and every provider answer cancels it and sets it to null.
     */
    protected Timer native_timer;
    /**
     * Built fresh on each Admob request; destroyAds only drops the reference.
     */
    protected AdLoader adLoader;
    /**
     * Last Admob content ad received, read by showContentAds.
     */
    protected NativeContentAd contentAd;
    /**
     * Last Admob app install ad received, read by showInstallAds.
     */
    protected NativeAppInstallAd appInstallAd;
    /**
     * Created once per native round: getNativeAds destroys and nulls it at the start of each
     * round, so getFBNativeAds builds a new instance with a new listener.
     */
    protected NativeAd fbNativeAd;
    /**
     * Receives what=1 when a banner is shown, and what=-1 when the fallback banner fails while no
     * native ad holds the slot, or when hideAds runs.
     */
    protected Handler banner_callback;
    /**
     * Like fbNativeAd, destroyed and nulled at the start of each native round, so a new instance
     * is created on the next Flurry request.
     */
    protected FlurryAdNative mFlurryAdNative;
    /**
     * Destroyed and nulled at the start of each native round; the renderer is registered only when
     * a new instance is created.
     */
    protected MoPubNative mopubNativeAd;

    /**
     * A Handler built with no Looper argument binds to the looper of the thread that constructs
     * the fragment. The timeout TimerTask runs on the Timer's own thread and posts here, so the
     * move to the next provider happens on this handler's thread rather than the timer thread.
     */
    protected Handler native_timeouthandler=new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // A timeout can fire after the fragment is detached or the activity is finishing; then
            // nothing happens and the round simply ends.
            if(isAdded() && parent_view!=null && getActivity()!=null && !getActivity().isFinishing()) {
                // Marks the round resolved before asking for the next provider;
                // getNativeAds(String) resets it to false once its own guard passes, so if that
                // guard fails the flag stays true and late callbacks stay ignored.
                get_native_ads=true;
                getNativeAds(current_provider);
                super.handleMessage(msg);
            }
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        ads_id= SharedClass.getAdsId(getActivity());
    }
    @Override
    public void onPause(){
        try{
            if(adView!=null){
                ((AdView)adView).pause();
            }
            if(adView_admob!=null){
                ((AdView)adView_admob).pause();
            }
            if(adView_search!=null){
                adView_search.pause();
            }
        }catch (Exception e){}
        pause=true;
        pausing=true;
        super.onPause();
    }
    @Override
    public void onStart(){
        setHandler();
        super.onStart();
    }
    @Override
    public void onResume(){
        super.onResume();

        ads_id= SharedClass.getAdsId(getActivity());
        try{
            if(adView!=null){
                ((AdView)adView).resume();
            }
            if(adView_admob!=null){
                ((AdView)adView_admob).resume();
            }
            if(adView_search!=null){
                adView_search.resume();
            }
        }catch (Exception e){}
        if(pause) {
            if (!SharedClass.pro) {
            }
        }
        if(SharedClass.pro)
        {
            hideAds();
        }
        else{
            showAds();
        }
    }
    @Override
    public void onDestroy(){
        destroyAds();
        super.onDestroy();
    }
    /**
     * Primary banner request. Needs the container, a live activity, a non-pro user and a non-null
     * ads_id. Any previous banner is destroyed and a new AdView is always created, sized by
     * isLarge and special, with the container kept GONE until the load listener shows it. A load
     * failure on either layout hands over to generateAds2.
     */
    protected void generateAds(){
        if(adView_wrapper!=null && getActivity()!=null && !getActivity().isFinishing() && !SharedClass.pro && ads_id!=null)
        {
            // Clearing the container drops any native view or earlier banner, so the new banner
            // never shares the slot with a stale ad.
            adView_wrapper.removeAllViews();
            try {
                if (adView != null) {
                    ((AdView) adView).destroy();
                }
            } catch (Exception e){}
            // Reset after destroy so the code below always takes the creation path.
            adView = null;
            // Records the current screen_w in the static m_screen_w; nothing else in this class
            // reads it.
            m_screen_w=screen_w;
            SharedClass.appendLog("generateAds "+ads_id);
            if(adView!=null)
            {
                SharedClass.appendLog("generateAds adView");
                if(!isLarge) {
                    if (special) {
                        ((AdView) adView).loadAd(AdsController.generateAdRequest3(2));
                    }
                    else {
                        ((AdView) adView).loadAd(AdsController.generateAdRequest3(1));
                    }
                }
                else{
                    if(special)
                    {
                        ((AdView) adView).loadAd(AdsController.generateAdRequest3(2));
                    }
                    else {
                        ((AdView) adView).loadAd(AdsController.generateAdRequest3(1));
                    }
                }
            }
            else{
                // Kept GONE while loading, so an empty slot never takes space; the load listener
                // makes it VISIBLE.
                if(adView_wrapper!=null)
                {
                    adView_wrapper.setVisibility(View.GONE);
                }
                SharedClass.appendLog("generateAds adView create ");
                // Large layouts pass a size argument of 90 and small ones 50, with special
                // choosing a trailing 2 over 1; the small, non-special case uses the shorter
                // overload without those two arguments. Width is always capped at ads_width.
                if(isLarge)
                {
                    if(special)
                    {
                        adView=AdsController.generateAds3(getActivity(),adView_wrapper, ads_id,false, Math.min(screen_w,ads_width),90,2);
                    }
                    else {
                        adView=AdsController.generateAds3(getActivity(),adView_wrapper, ads_id,false, Math.min(screen_w,ads_width),90,1);
                    }
                }
                else{
                    if(special)
                    {
                        adView=AdsController.generateAds3(getActivity(),adView_wrapper, ads_id,false, Math.min(screen_w,ads_width),50,2);
                    }
                    else {
                        adView=AdsController.generateAds3(getActivity(),adView_wrapper, ads_id,false, Math.min(screen_w,ads_width));
                    }
                }
                // If AdsController returns null, no listener is attached and the container stays
                // GONE with no callback sent.
                if(adView!=null)
                {
                    if(isLarge)
                    {
                        // Large-layout listener: only load and failure are handled, and it never
                        // sets get_ads.
                        adView.setVisibility(View.GONE);
                        ((AdView) adView).setAdListener(new AdListener() {
                            @Override
                            public void onAdLoaded() {
                                // Shows the banner only when it has fully loaded and no native ad
                                // has resolved since, so a native ad that won the slot is not
                                // replaced by a late banner.
                                if(adView!=null && !((AdView) adView).isLoading() && !get_native_ads) {
                                    if (adView_wrapper != null) {
                                        boolean add = true;
                                        // The container is cleared and the banner added only when
                                        // it is not already a child of adView_wrapper; on refresh
                                        // loads the view is already attached and is just made
                                        // visible.
                                        if (adView.getParent() != null) {
                                            if(adView.getParent()==adView_wrapper)
                                            {
                                                add=false;
                                            }
                                        }
                                        if(add) {
                                            adView_wrapper.removeAllViews();
                                            // Height comes from AdsController.getAdsHeight with
                                            // the same capped width used at creation, so the view
                                            // keeps the size it was requested at.
                                            adView_wrapper.addView(adView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, AdsController.getAdsHeight(getActivity(), Math.min(screen_w, ads_width))));
                                        }
                                        adView.setVisibility(View.VISIBLE);
                                        adView_wrapper.setVisibility(View.VISIBLE);
                                    }

                                    // what=1 tells the receiver a banner is now visible.
                                    if (banner_callback != null) {
                                        Message msg = new Message();
                                        msg.what = 1;
                                        banner_callback.sendMessage(msg);
                                    }
                                    SharedClass.appendLog("dfp Receive Ads " + ((AdView) adView).isLoading());
                                }
                            }

                            @Override
                            public void onAdFailedToLoad(int error) {
                                SharedClass.appendLog("dfp FAil Ads " + error+" ");

                                generateAds2();
                            }
                        });

                    }
                    else {
                        // Small-layout listener; unlike the large one it also logs close, open and
                        // leave-application events.
                        adView.setVisibility(View.GONE);
                        ((AdView) adView).setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                SharedClass.appendLog("onAdClosed() ");
                            }

                            @Override
                            public void onAdFailedToLoad(int error) {
                                SharedClass.appendLog("dfp fail Ads " + error);
                                generateAds2();
                            }

                            @Override
                            public void onAdLeftApplication() {
                                SharedClass.appendLog("onAdLeftApplication ");
                            }

                            @Override
                            public void onAdOpened() {
                                SharedClass.appendLog("onAdOpened ");
                            }

                            @Override
                            public void onAdLoaded() {
                                // Set even when the guard below rejects the load, so get_ads
                                // records that a banner arrived, not that it was shown.
                                get_ads=true;
                                if(adView!=null && !((AdView) adView).isLoading() && !get_native_ads) {
                                    if (adView_wrapper != null) {
                                        boolean add = true;
                                        if (adView.getParent() != null) {
                                            if(adView.getParent()==adView_wrapper)
                                            {
                                                add=false;
                                            }
                                        }
                                        if(add) {
                                            adView_wrapper.removeAllViews();
                                            adView_wrapper.addView(adView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, AdsController.getAdsHeight(getActivity(), Math.min(screen_w, ads_width))));
                                        }
                                        adView.setVisibility(View.VISIBLE);
                                        adView_wrapper.setVisibility(View.VISIBLE);
                                    }

                                    if (banner_callback != null) {
                                        Message msg = new Message();
                                        msg.what = 1;
                                        banner_callback.sendMessage(msg);
                                    }
                                    SharedClass.appendLog("dfp Receive Ads " + ((AdView) adView).isLoading());
                                }
                            }
                        });
                    }
                    start_time=15;
                }
            }
        }
    }

    /**
     * Fallback banner, same flow as generateAds but with an empty id and no ads_id check. It does
     * not clear the container first. Its failure ends the chain: the container is hidden and
     * banner_callback gets -1, unless a native ad has taken the slot.
     */
    protected void generateAds2(){
        if(adView_wrapper!=null && getActivity()!=null && !getActivity().isFinishing() && !SharedClass.pro)
        {
            try {
                if (adView_admob != null) {
                    ((AdView) adView_admob).destroy();
                }
            } catch (Exception e) {
            }
            // Reset after destroy so the creation path below always runs.
            adView_admob = null;

            SharedClass.appendLog("generateAds2 "+ads_id);
            if(adView_admob!=null)
            {
                SharedClass.appendLog(getClass().getSimpleName()+" generateAds2 adView");
                if(!isLarge) {
                    if (special) {
                        ((AdView)adView_admob).loadAd(AdsController.generateAdRequest3(2));
                    }
                    else {
                        ((AdView)adView_admob).loadAd(AdsController.generateAdRequest3(1));
                    }
                }
                else{
                    if(special)
                    {
                        ((AdView)adView_admob).loadAd(AdsController.generateAdRequest3(2));
                    }
                    else {
                        ((AdView)adView_admob).loadAd(AdsController.generateAdRequest3(1));
                    }
                }
            }
            else{
                // Hidden while the fallback loads; its listener shows it.
                if(adView_wrapper!=null)
                {
                    adView_wrapper.setVisibility(View.GONE);
                }
                SharedClass.appendLog(getClass().getSimpleName()+" generateAds2 adView create");
                // Same size selection as generateAds: 90 for large layouts, 50 for small, and
                // special selecting the trailing 2.
                if(isLarge)
                {
                    if(special)
                    {
                        adView_admob=AdsController.generateAds3(getActivity(),adView_wrapper, "",false, Math.min(screen_w,ads_width),90,2);
                    }
                    else {
                        adView_admob=AdsController.generateAds3(getActivity(),adView_wrapper, "",false, Math.min(screen_w,ads_width),90,1);
                    }
                }
                else{
                    if(special)
                    {
                        adView_admob=AdsController.generateAds3(getActivity(),adView_wrapper, "",false, Math.min(screen_w,ads_width),50,2);
                    }
                    else {
                        adView_admob=AdsController.generateAds3(getActivity(),adView_wrapper, "",false, Math.min(screen_w,ads_width));
                    }
                }

                // A null result leaves the container GONE with no callback.
                if(adView_admob!=null)
                {
                    if(isLarge)
                    {
                        adView_admob.setVisibility(View.GONE);
                        ((AdView) adView_admob).setAdListener(new com.google.android.gms.ads.AdListener() {
                            @Override
                            public void onAdLoaded() {
                                // Same rule as the primary banner: show only a finished load while
                                // no native ad has resolved.
                                if(adView_admob!=null && !((AdView) adView_admob).isLoading() && !get_native_ads) {
                                    if (adView_wrapper != null) {
                                        boolean add = true;
                                        if (adView_admob.getParent() != null) {
                                            if(adView_admob.getParent()==adView_wrapper)
                                            {
                                                add=false;
                                            }
                                        }
                                        if(add) {
                                            adView_wrapper.removeAllViews();
                                            adView_wrapper.addView(adView_admob, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, AdsController.getAdsHeight(getActivity(), Math.min(screen_w, ads_width))));
                                        }
                                        adView_admob.setVisibility(View.VISIBLE);
                                        adView_wrapper.setVisibility(View.VISIBLE);
                                    }

                                    if (banner_callback != null) {
                                        Message msg = new Message();
                                        msg.what = 1;
                                        banner_callback.sendMessage(msg);
                                    }
                                    SharedClass.appendLog("admob Receive Ads " + ((AdView) adView_admob).isLoading());
                                }
                            }

                            @Override
                            public void onAdFailedToLoad(int error) {
                                // When get_native_ads is true a native ad owns the slot or the ads
                                // were destroyed, so the failure must not hide the container or
                                // report -1.
                                if(!get_native_ads) {
                                    SharedClass.appendLog("admob FAil Ads " + error+" ");
                                    if (adView_wrapper != null) {
                                        adView_wrapper.setVisibility(View.GONE);
                                    }
                                    if (banner_callback != null) {
                                        Message msg = new Message();
                                        msg.what = -1;
                                        banner_callback.sendMessage(msg);
                                    }
                                }
                            }
                        });
                    }
                    else {
                        adView_admob.setVisibility(View.GONE);
                        ((AdView) adView_admob).setAdListener(new com.google.android.gms.ads.AdListener() {
                            @Override
                            public void onAdClosed() {
                                SharedClass.appendLog("onAdClosed() ");
                            }

                            @Override
                            public void onAdFailedToLoad(int error) {
                                // Same guard as the large branch; this branch also hides the
                                // banner view itself and sets get_ads.
                                if(!get_native_ads) {
                                    if (adView_admob != null) {
                                        adView_admob.setVisibility(View.GONE);
                                    }
                                    // Set on failure as well as on load, so on small layouts
                                    // get_ads becomes true once the banner chain has ended either
                                    // way.
                                    get_ads = true;
                                    SharedClass.appendLog("admob fail Ads " + error);
                                    if (adView_wrapper != null) {
                                        adView_wrapper.setVisibility(View.GONE);
                                    }
                                    if (banner_callback != null) {
                                        Message msg = new Message();
                                        msg.what = -1;
                                        banner_callback.sendMessage(msg);
                                    }
                                }
                            }

                            @Override
                            public void onAdLeftApplication() {
                                SharedClass.appendLog("onAdLeftApplication ");
                            }

                            @Override
                            public void onAdOpened() {
                                SharedClass.appendLog("onAdOpened ");
                            }

                            @Override
                            public void onAdLoaded() {
                                get_ads=true;
                                if(adView_admob!=null && !((AdView) adView_admob).isLoading() && !get_native_ads) {
                                    SharedClass.appendLog("admob Receive Ads " + ((AdView) adView_admob).isLoading());
                                    if (adView_wrapper != null) {
                                        boolean add = true;
                                        if (adView_admob.getParent() != null) {
                                            if(adView_admob.getParent()==adView_wrapper)
                                            {
                                                add=false;
                                            }
                                        }
                                        if(add) {
                                            adView_wrapper.removeAllViews();
                                            adView_wrapper.addView(adView_admob, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, AdsController.getAdsHeight(getActivity(), Math.min(screen_w, ads_width))));
                                        }
                                        adView_admob.setVisibility(View.VISIBLE);
                                        adView_wrapper.setVisibility(View.VISIBLE);
                                    }

                                    if (banner_callback != null) {
                                        Message msg = new Message();
                                        msg.what = 1;
                                        banner_callback.sendMessage(msg);
                                    }
                                    SharedClass.appendLog("admob Receive Ads");
                                }
                            }
                        });
                    }
                    // Reached only when the fallback view was created.
                    start_time=15;
                }
            }
        }
    }

    /**
     * Loads a search ad for the given query into the container; needs has_search_ads and a
     * non-null query. An existing view is paused and reloaded if any network reports connected,
     * otherwise detached. The first call creates the view and its listener; a later failure
     * removes it and falls back to generateAds.
     */
    protected void generateSearchAds(Activity activity, String query) {
        if(adView_wrapper!=null && has_search_ads && query!=null)
        {
            if(adView_search!=null) {
                adView_search.pause();

                boolean connected = false;
                // Uses getActivity() rather than the activity argument for the system service; any
                // one network reporting isConnected() counts as online.
                ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo[] netInfo = cm.getAllNetworkInfo();
                for (NetworkInfo ni : netInfo) {
                    if (ni.isConnected()) {
                        connected = true;
                        break;
                    }
                }
                if(connected) {
                    adView_search.loadAd(AdsController.getSearchAdRequest(activity, query));
                }
                else {
                    // Offline with an existing view: the search view is detached but the
                    // container's visibility is left unchanged.
                    if(adView_search.getParent()!=null)
                    {
                        adView_wrapper.removeView(adView_search);
                    }
                }
            }
            else{
                // Width is screen_w uncapped by ads_width, unlike the banners.
                adView_search=AdsController.generateSearchAds(getActivity(),adView_wrapper, screen_w,query);
                // The container is made visible at once, before the search ad loads.
                adView_wrapper.setVisibility(View.VISIBLE);
                adView_search.setAdListener(new com.google.android.gms.ads.AdListener() {
                    @Override
                    public void onAdFailedToLoad(int error) {
                        if(adView_wrapper!=null)
                        {
                            // Removed before generateAds, which also clears every child of the
                            // container before creating its banner.
                            adView_wrapper.removeView(adView_search);
                        }
                        generateAds();
                        SharedClass.appendLog("onAdFailedToLoad search "+error);
                    }
                    @Override
                    public void onAdLoaded() {
                        // has_search_ads is read again here because it may have changed while the
                        // request was in flight; when false the loaded view is removed instead of
                        // attached.
                        if(has_search_ads) {
                            if (adView_search.getParent() == null && adView_wrapper!=null) {
                                // Index getChildCount() appends the search view after any children
                                // already in the container.
                                adView_wrapper.addView(adView_search,adView_wrapper.getChildCount());
                            }
                        }
                        else{
                            if(adView_wrapper!=null)
                            {
                                adView_wrapper.removeView(adView_search);
                            }
                        }
                        SharedClass.appendLog("Receive Ads search ");
                    }
                });
            }
        }
    }

    /**
     * Sends -1 to both callbacks even when the container is null, then hides the container and the
     * provider icon and pauses the banners. Native views stay attached and native SDK objects are
     * not destroyed.
     */
    protected void hideAds(){
        if(banner_callback!=null) {
            Message msg = new Message();
            msg.what = -1;
            banner_callback.sendMessage(msg);
        }
        if(native_callback!=null) {
            Message msg = new Message();
            msg.what = -1;
            native_callback.sendMessage(msg);
        }
        if(adView_wrapper!=null)
        {
            adView_wrapper.setVisibility(View.GONE);
            // provider_icon is looked up in parent_view, the fragment's root, not inside the
            // container.
            parent_view.findViewById(R.id.provider_icon).setVisibility(View.GONE);
            try {
                if (adView != null) {
                    ((AdView) adView).pause();
                }
                if (adView_admob != null) {
                    ((AdView) adView_admob).pause();
                }
                if (adView_search != null) {
                    adView_search.pause();
                }
            } catch (Exception e) {
            }
        }
    }

    protected void showAds(){
        if(adView_wrapper!=null) {

        }
    }

    /**
     * Tear-down used by onDestroy. get_native_ads is set first so callbacks that arrive during or
     * after tear-down do nothing. Each native SDK object is released in its own try block so one
     * failing release does not skip the others. Nulling adView_wrapper at the end makes every
     * later generate and getNativeAds call return at its guard.
     */
    protected void destroyAds(){
        SharedClass.appendLog(getClass().getSimpleName()+" destroyAds");
        try {
            get_native_ads=true;
            if (adView != null) {
                ((AdView) adView).destroy();
            }
            adView = null;
            if (adView_admob != null) {
                ((AdView) adView_admob).destroy();
            }
            adView_admob = null;
            if (adView_search != null) {
                adView_search.destroy();
            }
            adView_search = null;
            // Cancelling the timer prevents the timeout task from posting to native_timeouthandler
            // after destruction.
            if (native_timer != null) {
                native_timer.cancel();
            }
            native_timer = null;
            // Admob native objects are only dereferenced; they have no destroy call here.
            adLoader = null;
            appInstallAd = null;
            contentAd = null;

            try {
                if (fbNativeAd != null) {
                    fbNativeAd.unregisterView();
                    fbNativeAd.destroy();
                }
                fbNativeAd = null;
            } catch (Exception e) {
            }
            try {
                if (mFlurryAdNative != null) {
                    mFlurryAdNative.removeTrackingView();
                    mFlurryAdNative.destroy();
                }
                mFlurryAdNative = null;
            } catch (Exception e) {
            }
            try {
                if (mopubNativeAd != null) {
                    mopubNativeAd.destroy();
                }
                mopubNativeAd = null;
            } catch (Exception e) {
            }
            adView_wrapper = null;
        }catch (Exception e){}
    }

    protected void stopAds(){
        if(isLarge) {
        }
    }

    /**
     * No-op hook; onStart calls it on every start, before super.onStart().
     */
    protected void setHandler(){}

    /**
     * Starts a native round. Tears down previous native objects, pauses banners, picks a provider
     * by a random number against cumulative ranges, arms a timeout and calls the provider's
     * loader. An unknown non-empty name skips to the next provider; an empty one falls to
     * generateAds. Loaders return without requesting when offline or pro, leaving the timeout to
     * advance the round.
     */
    protected void getNativeAds(){
        if(parent_view!=null && getActivity()!=null && isAdded() && !getActivity().isFinishing() && adView_wrapper!=null)
        {
            // Opens the round: from here callbacks for current_provider are accepted until one of
            // them, or the timeout, sets the flag.
            get_native_ads=false;
            adView_wrapper.setVisibility(View.GONE);
            // SharedClass.unbindDrawables runs on the container before new content is added; the
            // container stays GONE until a native view or banner arrives.
            SharedClass.unbindDrawables(adView_wrapper);
            parent_view.findViewById(R.id.provider_icon).setVisibility(View.GONE);

            try {
                if (adView != null) {
                    ((AdView) adView).pause();
                }
                if (adView_search != null) {
                    adView_search.pause();
                }
                if (adView_admob != null) {
                    ((AdView) adView_admob).pause();
                }
            } catch (Exception e) {
            }
            try {
                if (fbNativeAd != null) {
                    fbNativeAd.unregisterView();
                    fbNativeAd.destroy();
                }
                fbNativeAd = null;
            } catch (Exception e) {
            }
            try {
                if (mFlurryAdNative != null) {
                    mFlurryAdNative.removeTrackingView();
                    mFlurryAdNative.destroy();
                }
                mFlurryAdNative = null;
            } catch (Exception e) {
            }
            try {
                if (mopubNativeAd != null) {
                    mopubNativeAd.destroy();
                }
                mopubNativeAd = null;
            } catch (Exception e) {
            }

            // Read before the provider is chosen, so the tracker logs the count of this request
            // and the stored value becomes ads_count + 1.
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            ads_count = sharedPrefs.getInt("ads_count", 1);
            time_start = System.currentTimeMillis();

            // native_ad_range is a comma list of cumulative upper bounds. Math.min(i, length-1)
            // clamps each index, so a shorter list repeats its last entry: "40,70,100" gives 40,
            // 70, then 100 for slots three to six. A non-numeric entry makes Integer.parseInt
            // throw NumberFormatException, which this method does not catch.
            String[] native_seed_list=SharedClass.native_ad_range.split(",");
            int first_seed=Integer.parseInt(native_seed_list[Math.min(0,native_seed_list.length-1)].trim());
            int second_seed=Integer.parseInt(native_seed_list[Math.min(1,native_seed_list.length-1)].trim());
            int third_seed=Integer.parseInt(native_seed_list[Math.min(2,native_seed_list.length-1)].trim());
            int fourth_seed=Integer.parseInt(native_seed_list[Math.min(3,native_seed_list.length-1)].trim());
            int fifth_seed=Integer.parseInt(native_seed_list[Math.min(4,native_seed_list.length-1)].trim());
            int sixth_seed=Integer.parseInt(native_seed_list[Math.min(5,native_seed_list.length-1)].trim());

            // seed falls in 0 to last bound minus 1; with "40,70,100" that is 0..99. nextInt
            // throws IllegalArgumentException when the last bound is zero or negative.
            Random rand = new Random(new Random().nextInt());
            int seed = rand.nextInt(Integer.parseInt(native_seed_list[native_seed_list.length-1].trim()));

            // Provider names are clamped the same way, so "Facebook,Admob" fills slots two to six
            // with "Admob".
            String[] native_provider_list=SharedClass.native_ad_provider.split(",");

            String first_provider=native_provider_list[Math.min(0,native_provider_list.length-1)].trim();
            String second_provider=native_provider_list[Math.min(1,native_provider_list.length-1)].trim();
            String third_provider=native_provider_list[Math.min(2,native_provider_list.length-1)].trim();
            String fourth_provider=native_provider_list[Math.min(3,native_provider_list.length-1)].trim();
            String fifth_provider=native_provider_list[Math.min(4,native_provider_list.length-1)].trim();
            String sixth_provider=native_provider_list[Math.min(5,native_provider_list.length-1)].trim();

            SharedClass.appendLog(first_seed + " " + second_seed + " " + third_seed+" "+seed);
            // Overwritten by every branch of the selection below.
            current_provider = first_provider;

            // Pick the provider whose cumulative range covers the random seed
            if (first_seed > seed) {
                current_provider = first_provider;
            } else if (second_seed > seed && first_seed!=second_seed) {
                current_provider = second_provider;
            } else if (third_seed > seed && third_seed!=second_seed) {
                current_provider = third_provider;
            } else if (fourth_seed > seed && third_seed!=fourth_seed) {
                current_provider = fourth_provider;
            } else if (fifth_seed > seed && fifth_seed!=fourth_seed) {
                current_provider = fifth_provider;
            } else if (sixth_seed > seed && sixth_seed!=fifth_seed) {
                current_provider = sixth_provider;
            } else {
                current_provider = "";
            }

            // Only a round that picks a provider counts as a request; commit() writes the new
            // count synchronously.
            if(current_provider.length()>0) {
                if (SharedClass.isFullTracker) {
                    sendTrackerEvent("Native Ad behavior", "Native ad request counter", "" + (ads_count), 0);
                }

                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putInt("ads_count", ads_count + 1);
                editor.commit();
            }

            try{
                if(current_provider.length()>0) {
                    // Timeout body, run on the Timer's thread. It acts only if no answer has
                    // arrived: it marks the round resolved, logs the timeout, releases the SDK
                    // object of the timed-out provider, and posts to native_timeouthandler, which
                    // asks for the next provider. Admob has nothing to release here.
                    TimerTask timerTask = new TimerTask() {
                        @Override
                        public void run() {
                            if (!get_native_ads) {
                                get_native_ads = true;
                                if (SharedClass.isFullTracker) {
                                    SharedClass.sendTrackerEvent(tracker, "Native Ad behavior", "Fail to receive " + current_provider + " native Ad", "Timeout", Build.VERSION.SDK_INT);
                                    long end_time = System.currentTimeMillis();
                                    long time_diff = end_time - time_start;
                                    sendTrackerEvent("Native Ad behavior", "Callback (" + current_provider + ")", "" + (time_diff / 1000), end_time - time_start);
                                }

                                try {
                                    if (current_provider.equals("Flurry")) {
                                        if (mFlurryAdNative != null) {
                                            mFlurryAdNative.removeTrackingView();
                                            mFlurryAdNative.destroy();
                                        }
                                        mFlurryAdNative = null;
                                    } else if (current_provider.equals("Facebook")) {
                                        if (fbNativeAd != null) {
                                            fbNativeAd.unregisterView();
                                            fbNativeAd.destroy();
                                        }
                                        fbNativeAd = null;
                                    } else if (current_provider.equals("Admob")) {

                                    } else if (current_provider.equals("MoPub")) {
                                        if (mopubNativeAd != null) {
                                            mopubNativeAd.destroy();
                                        }
                                        mopubNativeAd = null;
                                    }
                                } catch (Exception e) {
                                }

                                if (native_timeouthandler != null) {
                                    native_timeouthandler.sendMessage(new Message());
                                }
                            }
                        }
                    };
                    // Only one timeout may be pending; a leftover timer from the previous round is
                    // cancelled before the new one is armed.
                    if (native_timer != null) {
                        native_timer.cancel();
                    }
                    native_timer = AdsController.startNativeTimeout(native_timeouthandler, timerTask);
                }
            }catch (Exception e){}

            SharedClass.appendLog(first_provider+" "+second_provider+" "+third_provider+" "+current_provider);

            // Dispatches on the exact provider strings "Facebook", "Admob", "Flurry" and "MoPub";
            // matching is case-sensitive.
            if(current_provider.equals("Facebook")) {
                getFBNativeAds();
            }
            else if(current_provider.equals("Admob")) {
                getAdmobNativeAds();
            }
            else if(current_provider.equals("Flurry")) {
                getFlurryNativeAds();
            }
            else if(current_provider.equals("MoPub")) {
                getMopubNativeAds();
            }
            else if(current_provider.length()>0){
                if (native_timer != null) {
                    native_timer.cancel();
                }
                getNativeAds(current_provider);
            }
            else{
                // No provider chosen: the slot goes to the primary banner.
                generateAds();
            }
        }
    }

    /**
     * Fallback step after a native failure or timeout. It repeats the clean-up and set-up of
     * getNativeAds(), but chooses the provider that follows the failed one in list order instead
     * of drawing a random number. When the failed provider is last, or its next slot merely
     * repeats the same bound, current_provider becomes "" and generateAds runs.
     */
    protected void getNativeAds(String provider){
        if(parent_view!=null && getActivity()!=null && isAdded() && !getActivity().isFinishing() && adView_wrapper!=null) {
            adView_wrapper.setVisibility(View.GONE);
            SharedClass.unbindDrawables(adView_wrapper);
            parent_view.findViewById(R.id.provider_icon).setVisibility(View.GONE);

            // Reopens the round for the next provider; the failed provider's late callbacks are
            // already excluded because current_provider changes below.
            get_native_ads = false;

            try {
                if (adView != null) {
                    ((AdView) adView).pause();
                }
                if (adView_search != null) {
                    adView_search.pause();
                }
                if (adView_admob != null) {
                    ((AdView) adView_admob).pause();
                }
            } catch (Exception e) {
            }

            try {
                if (fbNativeAd != null) {
                    fbNativeAd.unregisterView();
                    fbNativeAd.destroy();
                }
                fbNativeAd = null;
            } catch (Exception e) {
            }
            try {
                if (mFlurryAdNative != null) {
                    mFlurryAdNative.removeTrackingView();
                    mFlurryAdNative.destroy();
                }
                mFlurryAdNative = null;
            } catch (Exception e) {
            }
            try {
                if (mopubNativeAd != null) {
                    mopubNativeAd.destroy();
                }
                mopubNativeAd = null;
            } catch (Exception e) {
            }

            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            ads_count = sharedPrefs.getInt("ads_count", 1);
            time_start = System.currentTimeMillis();

            // Parsed with the same index clamping as getNativeAds(), so the repeated trailing
            // entries line up with the repeated trailing provider names.
            String[] native_seed_list=SharedClass.native_ad_range.split(",");
            int first_seed=Integer.parseInt(native_seed_list[Math.min(0,native_seed_list.length-1)].trim());
            int second_seed=Integer.parseInt(native_seed_list[Math.min(1,native_seed_list.length-1)].trim());
            int third_seed=Integer.parseInt(native_seed_list[Math.min(2,native_seed_list.length-1)].trim());
            int fourth_seed=Integer.parseInt(native_seed_list[Math.min(3,native_seed_list.length-1)].trim());
            int fifth_seed=Integer.parseInt(native_seed_list[Math.min(4,native_seed_list.length-1)].trim());
            int sixth_seed=Integer.parseInt(native_seed_list[Math.min(5,native_seed_list.length-1)].trim());

            String[] native_provider_list=SharedClass.native_ad_provider.split(",");

            String first_provider=native_provider_list[Math.min(0,native_provider_list.length-1)].trim();
            String second_provider=native_provider_list[Math.min(1,native_provider_list.length-1)].trim();
            String third_provider=native_provider_list[Math.min(2,native_provider_list.length-1)].trim();
            String fourth_provider=native_provider_list[Math.min(3,native_provider_list.length-1)].trim();
            String fifth_provider=native_provider_list[Math.min(4,native_provider_list.length-1)].trim();
            String sixth_provider=native_provider_list[Math.min(5,native_provider_list.length-1)].trim();

            current_provider = first_provider;

            // Fall back to the provider that follows the failed one
            if (provider.equals(first_provider) && first_seed != second_seed) {
                current_provider = second_provider;
            } else if (provider.equals(second_provider) && third_seed != second_seed) {
                current_provider = third_provider;
            } else if (provider.equals(third_provider) && third_seed != fourth_seed) {
                current_provider = fourth_provider;
            } else if (provider.equals(fourth_provider) && fifth_seed != fourth_seed) {
                current_provider = fifth_provider;
            } else if (provider.equals(fifth_provider) && sixth_seed != fifth_seed) {
                current_provider = sixth_provider;
            } else if (provider.equals(sixth_provider)) {
                current_provider = "";
            }
            else {
                current_provider = "";
            }

            SharedClass.appendLog(sixth_provider+" 22 "+current_provider);

            // Each fallback step that picks a provider counts as another request in "ads_count".
            if(current_provider.length()>0) {
                if (SharedClass.isFullTracker) {
                    sendTrackerEvent("Native Ad behavior", "Native ad request counter", "" + (ads_count), 0);
                }

                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putInt("ads_count", ads_count + 1);
                editor.commit();
            }

            try{
                if(current_provider.length()>0) {
                    // Same timeout body as in getNativeAds(): release the timed-out provider and
                    // post to native_timeouthandler, which calls back into this method with that
                    // provider.
                    TimerTask timerTask = new TimerTask() {
                        @Override
                        public void run() {
                            if (!get_native_ads) {
                                get_native_ads = true;
                                if (SharedClass.isFullTracker) {
                                    SharedClass.sendTrackerEvent(tracker, "Native Ad behavior", "Fail to receive " + current_provider + " native Ad", "Timeout", Build.VERSION.SDK_INT);
                                    long end_time = System.currentTimeMillis();
                                    long time_diff = end_time - time_start;
                                    sendTrackerEvent("Native Ad behavior", "Callback (" + current_provider + ")", "" + (time_diff / 1000), end_time - time_start);
                                }

                                try {
                                    if (current_provider.equals("Flurry")) {
                                        if (mFlurryAdNative != null) {
                                            mFlurryAdNative.removeTrackingView();
                                            mFlurryAdNative.destroy();
                                        }
                                        mFlurryAdNative = null;
                                    } else if (current_provider.equals("Facebook")) {
                                        if (fbNativeAd != null) {
                                            fbNativeAd.unregisterView();
                                            fbNativeAd.destroy();
                                        }
                                        fbNativeAd = null;
                                    } else if (current_provider.equals("Admob")) {

                                    } else if (current_provider.equals("MoPub")) {
                                        if (mopubNativeAd != null) {
                                            mopubNativeAd.destroy();
                                        }
                                        mopubNativeAd = null;
                                    }
                                } catch (Exception e) {
                                }

                                if (native_timeouthandler != null) {
                                    native_timeouthandler.sendMessage(new Message());
                                }
                            }
                        }
                    };
                    if (native_timer != null) {
                        native_timer.cancel();
                    }
                    // AdsController.startNativeTimeout receives both the handler and the task and
                    // returns the Timer that runs it.
                    native_timer = AdsController.startNativeTimeout(native_timeouthandler, timerTask);
                }
            }catch (Exception e){}

            if(current_provider.equals("Facebook")) {
                getFBNativeAds();
            }
            else if(current_provider.equals("Admob")) {
                getAdmobNativeAds();
            }
            else if(current_provider.equals("Flurry")) {
                getFlurryNativeAds();
            }
            else if(current_provider.equals("MoPub")) {
                getMopubNativeAds();
            }
            else if(current_provider.length()>0){
                if (native_timer != null) {
                    native_timer.cancel();
                }
                // Recursion skips any unrecognised names one by one until a known provider or the
                // end of the list is reached.
                getNativeAds(current_provider);
            }
            else{
                generateAds();
            }
        }
    }

    /**
     * Requests an Admob native ad accepting either app install or content format. Every listener
     * first checks that current_provider is still "Admob" and the round is open, so a response
     * after the timeout or after another provider took over is ignored. Success cancels the timer,
     * stores the ad and renders it; failure advances to the next provider.
     */
    protected void getAdmobNativeAds(){
        if(getActivity()!=null && !SharedClass.pro && checkInternetConnection()) {
            adLoader = new AdLoader.Builder(getActivity(), getString(R.string.native_ads_id_main))
                    .forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                        @Override
                        public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd_loaded) {
                            if(current_provider.equals("Admob")  && !get_native_ads){
                                if (native_timer != null) {
                                    native_timer.cancel();
                                }
                                native_timer = null;
                                get_native_ads = true;
                                appInstallAd = appInstallAd_loaded;

                                if (SharedClass.isFullTracker) {
                                    // getHeadline() is converted with toString() for the event
                                    // label, inside the isFullTracker branch only.
                                    sendTrackerEvent("Native Ad behavior", "Receive Admob App Install Ad Title", appInstallAd.getHeadline().toString(), 1);
                                    long end_time = System.currentTimeMillis();
                                    long time_diff = end_time - time_start;
                                    sendTrackerEvent("Native Ad behavior", "Callback (Admob)", "" + (time_diff / 1000), end_time - time_start);
                                }
                                if (getActivity() != null) {
                                    showInstallAds();
                                }
                            }
                        }
                    }).forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                @Override
                public void onContentAdLoaded(NativeContentAd contentAd_loaded) {
                    if(current_provider.equals("Admob")  && !get_native_ads) {
                        if (native_timer != null) {
                            native_timer.cancel();
                        }
                        native_timer = null;
                        get_native_ads = true;
                        contentAd = contentAd_loaded;

                        if (SharedClass.isFullTracker) {
                            sendTrackerEvent("Native Ad behavior", "Receive Admob Content Ad Title", contentAd.getHeadline().toString(), 1);
                            long end_time = System.currentTimeMillis();
                            long time_diff = end_time - time_start;
                            sendTrackerEvent("Native Ad behavior", "Callback (Admob)", "" + (time_diff / 1000), end_time - time_start);
                        }

                        if (getActivity() != null) {
                            showContentAds();
                        }
                    }
                }
            }).withAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdFailedToLoad(int error) {
                    // Same guard as the load listeners; without it a late failure could restart a
                    // round that another provider already answered.
                    if(current_provider.equals("Admob")  && !get_native_ads) {
                        if (native_timer != null) {
                            native_timer.cancel();
                        }
                        native_timer = null;
                        get_native_ads = true;

                        if (SharedClass.isFullTracker) {
                            sendTrackerEvent("Native Ad behavior", "Fail to receive Admob native Ad", AdsController.getAdmobErrorName(error), 1);
                            long end_time = System.currentTimeMillis();
                            long time_diff = end_time - time_start;
                            sendTrackerEvent("Native Ad behavior", "Callback (Admob)", "" + (time_diff / 1000), end_time - time_start);
                        }
                        if (getActivity() != null) {
                            // Passing "Admob" makes getNativeAds(String) move to the provider
                            // after it in the list.
                            getNativeAds("Admob");
                        }
                    }
                }
            }).withNativeAdOptions(
                    new NativeAdOptions.Builder()
                            .setReturnUrlsForImageAssets(true)
                            .build())
                    .build();
            // The request is sent once per call; no retry happens here, the timeout or the failure
            // listener advances the round.
            adLoader.loadAd(new PublisherAdRequest.Builder().build());
        }
    }

    /**
     * Renders the stored contentAd into a NativeContentAdView through NativeAdsController and adds
     * a text badge inside the view's R.id.badge container. The wrapper NativeContentAdView, not v,
     * is what goes into adView_wrapper. A null result from the controller falls back to the
     * banner; an exception is only logged, with no fallback.
     */
    protected void showContentAds(){
        if(!SharedClass.pro && getActivity()!=null && isAdded() && parent_view!=null && !getActivity().isFinishing()) {
            try {
                NativeContentAdView content_ad = new NativeContentAdView(getActivity());

                View v = NativeAdsController.generateContentAdBanner(getActivity(), contentAd, content_ad, ads_width,isLight);

                if (v != null) {
                    TextView badge_tv=new TextView(getActivity());
                    badge_tv.setText(R.string.ad);
                    if(isLight) {
                        badge_tv.setBackgroundResource(R.drawable.bg_round);
                    }
                    else {
                        badge_tv.setBackgroundResource(R.drawable.bg_round_b);
                    }
                    if(isLarge){
                        badge_tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                    }
                    else {
                        badge_tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                    }
                    if(!isLight){
                        badge_tv.setTextColor(getResources().getColor(R.color.theme_color));
                    }
                    else {
                        badge_tv.setTextColor(getResources().getColor(R.color.word_color3));
                    }
                    badge_tv.setIncludeFontPadding(false);
                    // Padding is in dp converted by screenDensity: at density 2.0 large layouts
                    // get 12 px left and right and 6 px top and bottom, small ones 6 px left and
                    // right and none vertically.
                    if(isLarge) {
                        badge_tv.setPadding((int) (6 * screenDensity), (int) (3 * screenDensity), (int) (6 * screenDensity), (int) (3 * screenDensity));
                    }
                    else{
                        badge_tv.setPadding((int) (3 * screenDensity), (int) (0 * screenDensity), (int) (3 * screenDensity), (int) (0 * screenDensity));
                    }
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    ((ViewGroup) v.findViewById(R.id.badge)).addView(badge_tv, lp);
                    v.findViewById(R.id.badge).setVisibility(View.VISIBLE);
                    if(isLight) {
                        v.setBackgroundColor(getActivity().getResources().getColor(R.color.background_color));
                    }
                    // Height is the native_banner_size dimension in pixels. The child is added
                    // without clearing the container first.
                    adView_wrapper.addView(content_ad, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.native_banner_size)));
                    // Left INVISIBLE rather than VISIBLE, so it keeps its layout space; the only
                    // signal sent is what=1 to native_callback.
                    adView_wrapper.setVisibility(View.INVISIBLE);

                    if (native_callback != null) {
                        Message msg = new Message();
                        msg.what = 1;
                        native_callback.sendMessage(msg);
                    }
                }
                else{
                    generateAds();
                }

            } catch (Exception e) {
                SharedClass.appendLog(e);
            }
        }
    }

    /**
     * Same rendering as showContentAds but for the stored appInstallAd, wrapped in a
     * NativeAppInstallAdView; a null view falls back to the banner and an exception is only
     * logged.
     */
    protected void showInstallAds(){
        if(!SharedClass.pro && getActivity()!=null && isAdded() && parent_view!=null && !getActivity().isFinishing()) {
            try {
                NativeAppInstallAdView install_ad = new NativeAppInstallAdView(getActivity());
                View v = NativeAdsController.generateInstallAdBanner(getActivity(), appInstallAd, install_ad, ads_width,isLight);

                if (v != null) {
                    TextView badge_tv=new TextView(getActivity());
                    badge_tv.setText(R.string.ad);
                    if(isLight) {
                        badge_tv.setBackgroundResource(R.drawable.bg_round);
                    }
                    else {
                        badge_tv.setBackgroundResource(R.drawable.bg_round_b);
                    }
                    if(isLarge){
                        badge_tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                    }
                    else {
                        badge_tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                    }
                    if(!isLight){
                        badge_tv.setTextColor(getResources().getColor(R.color.theme_color));
                    }
                    else {
                        badge_tv.setTextColor(getResources().getColor(R.color.word_color3));
                    }
                    badge_tv.setIncludeFontPadding(false);

                    if(isLarge) {
                        badge_tv.setPadding((int) (6 * screenDensity), (int) (3 * screenDensity), (int) (6 * screenDensity), (int) (3 * screenDensity));
                    }
                    else{
                        badge_tv.setPadding((int) (3 * screenDensity), (int) (0 * screenDensity), (int) (3 * screenDensity), (int) (0 * screenDensity));
                    }
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    ((ViewGroup) v.findViewById(R.id.badge)).addView(badge_tv, lp);
                    v.findViewById(R.id.badge).setVisibility(View.VISIBLE);
                    if(isLight) {
                        v.setBackgroundColor(getActivity().getResources().getColor(R.color.background_color));
                    }
                    // Adds the NativeAppInstallAdView wrapper, which holds v, with the
                    // native_banner_size height.
                    adView_wrapper.addView(install_ad, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.native_banner_size)));
                    adView_wrapper.setVisibility(View.INVISIBLE);

                    if (native_callback != null) {
                        Message msg = new Message();
                        msg.what = 1;
                        native_callback.sendMessage(msg);
                    }
                }
                else{
                    generateAds();
                }

            } catch (Exception e) {
                SharedClass.appendLog(e);
            }
        }
    }

    /**
     * Builds the Facebook NativeAd only when none exists in this round and then calls loadAd. The
     * listener acts only when the event comes from the current fbNativeAd instance, the provider
     * is still "Facebook" and the round is open, so events from an instance destroyed by a timeout
     * or a new round are ignored.
     */
    protected void getFBNativeAds(){
        if(getActivity()!=null && !SharedClass.pro && checkInternetConnection()) {
            if (fbNativeAd == null) {
                fbNativeAd = new NativeAd(getActivity(), getString(R.string.facebook_id_native_main));
                fbNativeAd.setAdListener(new com.facebook.ads.AdListener() {
                    @Override
                    public void onLoggingImpression(Ad ad) {

                    }

                    @Override
                    public void onError(Ad ad, AdError error) {
                        // fbNativeAd == ad compares references, so only the instance created in
                        // this round can fail the round.
                        if (current_provider.equals("Facebook") && fbNativeAd == ad && !get_native_ads) {

                            if (native_timer != null) {
                                native_timer.cancel();
                            }
                            native_timer = null;

                            get_native_ads = true;

                            if (SharedClass.isFullTracker) {
                                SharedClass.sendTrackerEvent(tracker, "Native Ad behavior", "Fail to receive Facebook native Ad", error.getErrorMessage(), 1);
                                long end_time = System.currentTimeMillis();
                                long time_diff = end_time - time_start;
                                sendTrackerEvent( "Native Ad behavior", "Callback (Facebook)", "" + (time_diff / 1000), end_time - time_start);
                            }
                            if (getActivity() != null) {
                                // A failure moves on to the provider after "Facebook".
                                getNativeAds("Facebook");
                            }
                        }
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        if (current_provider.equals("Facebook") && fbNativeAd == ad && !get_native_ads) {
                            if (native_timer != null) {
                                native_timer.cancel();
                            }
                            native_timer = null;

                            get_native_ads = true;

                            if (SharedClass.isFullTracker) {
                                SharedClass.sendTrackerEvent(tracker, "Native Ad behavior", "Receive Facebook native Ad Title", fbNativeAd.getAdTitle(), 1);
                                long end_time = System.currentTimeMillis();
                                long time_diff = end_time - time_start;
                                sendTrackerEvent("Native Ad behavior", "Callback (Facebook)", "" + (time_diff / 1000), end_time - time_start);
                            }

                            if (getActivity() != null) {
                                // Rendering reads fbNativeAd directly, which this listener has
                                // just confirmed is the loaded instance.
                                showFBNativeBanner();
                            }
                        }
                    }

                    @Override
                    public void onAdClicked(Ad ad) {

                    }
                });
            }
            // Request an ad
            try{
                // isAdLoaded() is logged before the request, showing whether this instance already
                // held an ad.
                SharedClass.appendLog(getClass().getSimpleName()+" fbNativeAd.loadAd() "+fbNativeAd.isAdLoaded());
                fbNativeAd.loadAd();
            }catch (Exception e){SharedClass.appendLog(e);}

        }
    }

    /**
     * Renders the loaded fbNativeAd through NativeAdsController and adds the result directly to
     * the container at native_banner_size height, left INVISIBLE, then sends what=1. A null view
     * falls back to the banner; an exception is only logged.
     */
    protected void showFBNativeBanner(){
        if(!SharedClass.pro && getActivity()!=null && isAdded() && parent_view!=null && !getActivity().isFinishing()) {
            try {
                View v = NativeAdsController.generateFBNativeBanner(getActivity(), fbNativeAd, ads_width,isLight);

                if (v != null) {
                    if(isLight) {
                        v.setBackgroundColor(getActivity().getResources().getColor(R.color.background_color));
                    }
                    adView_wrapper.addView(v, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.native_banner_size)));
                    adView_wrapper.setVisibility(View.INVISIBLE);

                    if (native_callback != null) {
                        Message msg = new Message();
                        msg.what = 1;
                        native_callback.sendMessage(msg);
                    }
                }
                else{
                    generateAds();
                }

            } catch (Exception e) {
                SharedClass.appendLog(e);
            }
        }
    }

    /**
     * Creates the Flurry native object once per round and calls fetchAd. The fetch listener
     * accepts only the current instance while the provider is "Flurry" and the round is open. An
     * exception while creating or fetching is treated as a failure: the timer is cancelled, the
     * round resolved and the next provider tried.
     */
    protected void getFlurryNativeAds(){
        if(getActivity()!=null && !SharedClass.pro && checkInternetConnection()) {
            try {
                if (mFlurryAdNative == null) {
                    mFlurryAdNative = new FlurryAdNative(getActivity(), getString(R.string.flurry_id_native_main));
                    mFlurryAdNative.setListener(new FlurryAdNativeListener() {
                        @Override
                        public void onFetched(FlurryAdNative flurryAdNative) {
                            if(current_provider.equals("Flurry") && !get_native_ads && flurryAdNative==mFlurryAdNative) {
                                get_native_ads = true;

                                if (native_timer != null) {
                                    native_timer.cancel();
                                }
                                native_timer = null;

                                if (SharedClass.isFullTracker) {
                                    try{
                                        // The logged title prefers the "headline" asset and falls
                                        // back to "source"; the plain "Receive Flurry native Ad"
                                        // event is sent in every case, including when reading the
                                        // assets throws.
                                        if(flurryAdNative.getAsset("headline")!=null && flurryAdNative.getAsset("headline").getValue().length()>0) {
                                            sendTrackerEvent("Native Ad behavior", "Receive Flurry native Ad Title", flurryAdNative.getAsset("headline").getValue(), 1);
                                        }
                                        else if(flurryAdNative.getAsset("source")!=null && flurryAdNative.getAsset("source").getValue().length()>0) {
                                            sendTrackerEvent("Native Ad behavior", "Receive Flurry native Ad Title", flurryAdNative.getAsset("source").getValue(), 1);
                                        }
                                        sendTrackerEvent("Native Ad behavior", "Receive Flurry native Ad", "", 1);
                                    }catch (Exception e){
                                        sendTrackerEvent("Native Ad behavior", "Receive Flurry native Ad", "", 1);
                                    }
                                    long end_time = System.currentTimeMillis();
                                    long time_diff = end_time - time_start;
                                    sendTrackerEvent("Native Ad behavior", "Callback (Flurry)", "" + (time_diff / 1000), end_time - time_start);
                                }
                                if (getActivity() != null) {
                                    showFlurryNativeBanner();
                                }
                            }
                        }

                        @Override
                        public void onShowFullscreen(FlurryAdNative flurryAdNative) {

                        }

                        @Override
                        public void onCloseFullscreen(FlurryAdNative flurryAdNative) {

                        }

                        @Override
                        public void onAppExit(FlurryAdNative flurryAdNative) {

                        }

                        @Override
                        public void onClicked(FlurryAdNative flurryAdNative) {
                        }

                        @Override
                        public void onImpressionLogged(FlurryAdNative flurryAdNative) {
                        }

                        @Override
                        public void onExpanded(FlurryAdNative flurryAdNative) {
                        }

                        @Override
                        public void onCollapsed(FlurryAdNative flurryAdNative) {
                        }

                        @Override
                        public void onError(FlurryAdNative flurryAdNative, FlurryAdErrorType flurryAdErrorType, int i) {
                            // Logs the error type name and the integer code as received.
                            SharedClass.appendLog(getClass().getSimpleName()+" Flurry " + flurryAdErrorType.name() + " " + i);
                            // The errored object is always released, even when it is no longer the
                            // current instance or the round is already resolved.
                            if (flurryAdNative != null) {
                                flurryAdNative.removeTrackingView();
                                flurryAdNative.destroy();
                            }
                            // Only an error from the current instance of an open Flurry round
                            // advances to the next provider.
                            if (current_provider.equals("Flurry") && !get_native_ads && flurryAdNative == mFlurryAdNative) {
                                if (native_timer != null) {
                                    native_timer.cancel();
                                }
                                native_timer = null;

                                get_native_ads = true;

                                if (SharedClass.isFullTracker) {
                                    SharedClass.sendTrackerEvent(tracker, "Native Ad behavior", "Fail to receive Flurry native Ad", flurryAdErrorType.toString(), 1);
                                    long end_time = System.currentTimeMillis();
                                    long time_diff = end_time - time_start;
                                    sendTrackerEvent("Native Ad behavior", "Callback (Flurry)", "" + (time_diff / 1000), end_time - time_start);
                                }


                                if (getActivity() != null) {
                                    getNativeAds("Flurry");
                                }
                            }
                        }
                    });
                }
                mFlurryAdNative.fetchAd();
            }
            catch (Exception e){
                // Same resolution as an onError from the current instance, so the round never
                // waits for the timeout when setup throws.
                if (native_timer != null) {
                    native_timer.cancel();
                }
                native_timer = null;
                get_native_ads = true;
                if (SharedClass.isFullTracker) {
                    SharedClass.sendTrackerEvent(tracker, "Native Ad behavior", "Fail to receive Flurry native Ad", e.toString(), 1);
                    long end_time = System.currentTimeMillis();
                    long time_diff = end_time - time_start;
                    sendTrackerEvent("Native Ad behavior", "Callback (Flurry)", "" + (time_diff / 1000), end_time - time_start);
                }
                if (getActivity() != null) {
                    getNativeAds("Flurry");
                }
            }
        }
    }

    /**
     * Registers the whole container as Flurry's tracking view before building the banner, then
     * adds the built view at native_banner_size height, left INVISIBLE, and sends what=1. A null
     * view falls back to the banner; an exception is only logged.
     */
    protected void showFlurryNativeBanner(){
        if(!SharedClass.pro && getActivity()!=null && isAdded() && parent_view!=null && !getActivity().isFinishing()) {
            try {
                mFlurryAdNative.setTrackingView(adView_wrapper);

                View v = NativeAdsController.generateFlurryNativeBanner(getActivity(), mFlurryAdNative, ads_width,isLight);

                if (v != null) {
                    if(isLight) {
                        v.setBackgroundColor(getActivity().getResources().getColor(R.color.background_color));
                    }
                    adView_wrapper.addView(v, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.native_banner_size)));
                    adView_wrapper.setVisibility(View.INVISIBLE);

                    if (native_callback != null) {
                        Message msg = new Message();
                        msg.what = 1;
                        native_callback.sendMessage(msg);
                    }
                }
                else{
                    generateAds();
                }

            } catch (Exception e) {
                SharedClass.appendLog(e);
            }
        }
    }

    /**
     * Turns on HTTPS for the MoPub library on every call, creates the MoPubNative object with its
     * listener and renderer once per round, then requests an ad. Its listener checks only the
     * provider name and the open round, not the instance.
     */
    protected void getMopubNativeAds(){
        if(getActivity()!=null && !SharedClass.pro && checkInternetConnection()) {
            Networking.useHttps(true);
            if (mopubNativeAd == null) {
                mopubNativeAd = new com.mopub.nativeads.MoPubNative(getActivity(), getString(R.string.mopub_id), new com.mopub.nativeads.MoPubNative.MoPubNativeNetworkListener() {
                    @Override
                    public void onNativeLoad(com.mopub.nativeads.NativeAd nativeAd) {
                        if(current_provider.equals("MoPub") && !get_native_ads) {
                            if (native_timer != null) {
                                native_timer.cancel();
                            }
                            native_timer = null;
                            get_native_ads = true;

                            if (SharedClass.isFullTracker) {
                                SharedClass.sendTrackerEvent(tracker, "Native Ad behavior", "Receive MoPub native Ad Title", fbNativeAd.getAdTitle(), 1);
                                long end_time = System.currentTimeMillis();
                                long time_diff = end_time - time_start;
                                sendTrackerEvent("Native Ad behavior", "Callback (MoPub)", "" + (time_diff / 1000), end_time - time_start);
                            }

                            SharedClass.appendLog("MoPub load");
                            if (getActivity() != null) {
                                showMopubNativeBanner(nativeAd);
                            }
                        }
                    }

                    @Override
                    public void onNativeFail(NativeErrorCode nativeErrorCode) {
                        if(current_provider.equals("MoPub") && !get_native_ads) {
                            if (native_timer != null) {
                                native_timer.cancel();
                            }
                            native_timer = null;
                            get_native_ads = true;

                            if (SharedClass.isFullTracker) {
                                SharedClass.sendTrackerEvent(tracker, "Native Ad behavior", "Fail to receive MoPub native Ad", nativeErrorCode.name(), 1);
                                long end_time = System.currentTimeMillis();
                                long time_diff = end_time - time_start;
                                sendTrackerEvent("Native Ad behavior", "Callback (MoPub)", "" + (time_diff / 1000), end_time - time_start);
                            }


                            if (getActivity() != null) {
                                getNativeAds("MoPub");
                            }
                        }
                    }
                });

                // The ViewBinder maps the asset slots of native_ad_layout_banner3 to view ids,
                // with the privacy icon bound to provider_icon2 and the sponsor text as an extra
                // field; the static renderer uses this layout for every ad from this object.
                ViewBinder viewBinder = new ViewBinder.Builder(R.layout.native_ad_layout_banner3)
                        .iconImageId(R.id.icon)
                        .titleId(R.id.title)
                        .textId(R.id.content)
                        .callToActionId(R.id.call_to_action_tv)
                        .privacyInformationIconImageId(R.id.provider_icon2)
                        .addExtra("sponsoredtext", R.id.sponsor)
                        .build();

                MoPubStaticNativeAdRenderer moPubStaticNativeAdRenderer = new MoPubStaticNativeAdRenderer(viewBinder);
                mopubNativeAd.registerAdRenderer(moPubStaticNativeAdRenderer);
            }

            try {
                // Requests title, text, call-to-action text and icon image; a request exception is
                // only logged, and the armed timeout then advances the round.
                EnumSet<RequestParameters.NativeAdAsset> assetsSet = EnumSet.of(com.mopub.nativeads.RequestParameters.NativeAdAsset.TITLE, com.mopub.nativeads.RequestParameters.NativeAdAsset.TEXT, com.mopub.nativeads.RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT, com.mopub.nativeads.RequestParameters.NativeAdAsset.ICON_IMAGE);
                RequestParameters requestParameters = new RequestParameters.Builder().desiredAssets(assetsSet).build();
                mopubNativeAd.makeRequest(requestParameters);
            } catch (Exception e) {
                SharedClass.appendLog(e);
            }
        }
    }

    /**
     * Renders the MoPub ad passed in by the listener, not a stored field, adds it at
     * native_banner_size height, left INVISIBLE, and sends what=1. A null view falls back to the
     * banner; an exception is only logged.
     */
    protected void showMopubNativeBanner(com.mopub.nativeads.NativeAd nativeAd){
        if(!SharedClass.pro && getActivity()!=null && isAdded() && parent_view!=null && !getActivity().isFinishing()) {
            try {
                View v = NativeAdsController.generateMoPubNativeBanner(getActivity(), nativeAd, ads_width,isLight);

                if (v != null) {
                    if(isLight) {
                        v.setBackgroundColor(getActivity().getResources().getColor(R.color.background_color));
                    }
                    adView_wrapper.addView(v, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.native_banner_size)));
                    adView_wrapper.setVisibility(View.INVISIBLE);

                    if (native_callback != null) {
                        Message msg = new Message();
                        msg.what = 1;
                        native_callback.sendMessage(msg);
                    }
                }
                else{
                    generateAds();
                }

            } catch (Exception e) {
                SharedClass.appendLog(e);
            }
        }
    }
}
