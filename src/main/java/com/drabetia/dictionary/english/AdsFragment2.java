/*
 * Shows and manages advertising inside a fragment: Google banner and rectangle ad views with a
 * second view as fallback, keyword search ads, and native ads from Facebook, AdMob, Flurry and
 * MoPub. getNativeAds draws a random number against the comma-separated ranges in
 * SharedClass.native_ad_range to pick a provider from SharedClass.native_ad_provider, arms a
 * timeout, and calls that provider's fetch method. Every success, failure or timeout path first
 * checks current_provider and the shared get_native_ads flag, so only the first outcome of the
 * current request counts. Failures and timeouts call getNativeAds(provider) to move to the next
 * listed provider, and when the list runs out the code falls back to rectangle ads or a Google
 * banner. Image layouts may download a picture on a worker thread (checkImgRunnable), which posts
 * the result to native_image_handler, and that handler renders it through the provider's show
 * method.
 */
package com.drabetia.dictionary.english;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.flurry.android.ads.FlurryAdErrorType;
import com.flurry.android.ads.FlurryAdNative;
import com.flurry.android.ads.FlurryAdNativeAsset;
import com.flurry.android.ads.FlurryAdNativeListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.VideoOptions;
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
import com.mopub.nativeads.StaticNativeAd;
import com.mopub.nativeads.ViewBinder;
import com.mopub.network.Networking;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.EnumSet;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Relies on FragmentClass for isLarge, isLarge2, screen_w, screenDensity, parent_view, pause,
 * tracker and helpers such as isLandscape, checkInternetConnection and sendTrackerEvent. Most ad
 * methods here return early until the wrapper fields adView_wrapper or adView_wrapper2 hold views,
 * so those must be assigned before ads are requested.
 */
public class AdsFragment2 extends FragmentClass {

    /**
     * Static, so every instance of this class and its subclasses shares one value; each generate
     * method overwrites it with the current screen_w before building its views.
     */
    protected static float m_screen_w;
    /**
     * isBanner switches native ads to the compact banner rendering in adView_wrapper instead of
     * list items in adView_wrapper2. isImage picks the large-image native layout; getNativeAds
     * resets it to false and it is redrawn for each loaded ad outside banner and large modes.
     */
    protected boolean isBanner = false,  isImage = false;
    /**
     * Timer that fires the native-ad timeout. Whichever callback settles a request first cancels
     * and clears it, so a stale timer cannot push the provider chain forward a second time.
     */
    protected Timer native_timer;
    protected FlurryAdNative mFlurryAdNative;
    protected MoPubNative mopubNativeAd;
    protected com.mopub.nativeads.NativeAd mopubNative;
    /**
     * Built on the first AdMob request and reused by later ones, so its listeners and the
     * NativeAdOptions chosen at that moment stay in effect until destroyAds clears it.
     */
    protected AdLoader adLoader;
    /**
     * The most recent AdMob ad of each kind. native_image_handler tests appInstallAd first, which
     * is why a newly loaded content ad clears appInstallAd.
     */
    protected NativeContentAd contentAd;
    protected NativeAppInstallAd appInstallAd;
    /**
     * Never assigned in this class; setHandler, called from onStart, is the hook where they can be
     * set. Each is null-checked before use and receives what=1 when its ad is placed;
     * banner_callback and rect_callback also get what=-1 when the fallback ad fails too.
     */
    protected Handler native_callback, rect_callback, banner_callback;
    protected int start_time;
    /**
     * Pixel width for ads. It starts at 0 and is set from screen_w minus margins when a large
     * rectangle block is inflated. Banner sizing uses Math.min(ads_width, screen_w), and
     * checkImgRunnable scales wide images down to this width.
     */
    protected float ads_width = 0;
    /**
     * get_native_ads is false while a native request is open and becomes true as soon as a
     * success, failure or timeout claims it. show_banner and show_rect decide whether banner loads
     * are shown and whether rectangle requests run. get_ads is set when a banner loads,
     * has_search_ads gates search ads, and isLight repaints native banners with background_color.
     */
    protected boolean get_native_ads = false,  pausing, isLight = false, show_banner, show_rect, get_ads, has_search_ads;
    protected NativeAd fbNativeAd;
    /**
     * current_provider names the network of the request in flight, or is empty when the chain has
     * run out. ads_id is the Google ad unit id, re-read on create and on resume; while it is null,
     * every banner, rectangle and fallback request returns at once.
     */
    protected String current_provider = "", ads_id;
    /**
     * Counter loaded from default SharedPreferences key "ads_count" (default 1) before each pick
     * and written back plus one whenever a provider is chosen; it is reported as a tracker label.
     */
    protected int ads_count;
    /**
     * Wall-clock start of the current native request; callbacks subtract it from the current time
     * to report the latency in whole seconds and in milliseconds.
     */
    protected long time_start;
    /**
     * adView and adView_admob are the primary and fallback banners, typed as ViewGroup and cast to
     * AdView at each use. adView_wrapper holds banners, native banners and search ads;
     * adView_wrapper2 holds the rectangle block and native list items. destroyAds nulls both
     * wrappers.
     */
    protected ViewGroup adView, adView_admob, adView_wrapper, adView_wrapper2;
    /**
     * adView1 and adView1_admob are the primary and fallback rectangles placed in the ads_wrapper1
     * slot of the rectangle block; adView2 and adView2_admob are only paused, resumed, shown or
     * destroyed here.
     */
    protected AdView adView1, adView2, adView1_admob, adView2_admob;
    protected SearchAdView adView_search;
    /**
     * Optional listener for native close buttons; while it is null each close button gets its own
     * listener that calls hideAdAnimate. onDestroy clears it.
     */
    View.OnClickListener closeAdsListener;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The id is read only once the activity exists, because SharedClass.getAdsId needs it; a
        // null result disables Google banner and rectangle requests.
        ads_id = SharedClass.getAdsId(getActivity());
        // Large layouts call the inherited checkScreenWidth here, before any ad view is sized from
        // screen_w.
        if (isLarge) {
            checkScreenWidth();
        }
    }

    /**
     * Pauses every Google ad view that exists; each may still be null when no ad of that kind was
     * created.
     */
    @Override
    public void onPause() {
        // Any exception from a pause is swallowed so the flags and super.onPause below always run.
        try {
            if (adView != null) {
                ((AdView) adView).pause();
            }
            if (adView_search != null) {
                adView_search.pause();
            }
            if (adView1 != null) {
                adView1.pause();
            }
            if (adView2 != null) {
                adView2.pause();
            }
            if (adView_admob != null) {
                ((AdView) adView_admob).pause();
            }
            if (adView1_admob != null) {
                adView1_admob.pause();
            }
            if (adView2_admob != null) {
                adView2_admob.pause();
            }
        } catch (Exception ex) {
        }
        // pause is an inherited flag and pausing belongs to this class; both record that the
        // fragment has been paused.
        pause = true;
        pausing = true;
        super.onPause();
    }

    @Override
    public void onStart() {
        // setHandler runs on every start, before super.onStart, giving subclasses one place to
        // install native_callback, rect_callback and banner_callback.
        setHandler();
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read on each resume, so a changed ad unit id applies to the next banner or rectangle
        // request.
        ads_id = SharedClass.getAdsId(getActivity());
        // Resumes the same set of views that onPause paused, again ignoring exceptions.
        try {
            if (adView != null) {
                ((AdView) adView).resume();
            }
            if (adView_search != null) {
                adView_search.resume();
            }
            if (adView1 != null) {
                adView1.resume();
            }
            if (adView2 != null) {
                adView2.resume();
            }

            if (adView_admob != null) {
                ((AdView) adView_admob).resume();
            }
            if (adView1_admob != null) {
                adView1_admob.resume();
            }
            if (adView2_admob != null) {
                adView2_admob.resume();
            }
        } catch (Exception ex) {
        }
        if (pause && !isLarge && !SharedClass.pro) {
        }
        // When the user is on the paid tier, every ad is hidden and paused on resume, even if it
        // loaded earlier.
        if (SharedClass.pro) {
            hideAds();
        }
    }

    @Override
    public void onDestroy() {
        // The listener is dropped before destroyAds so that no close button keeps a reference to
        // it after the fragment is gone.
        closeAdsListener = null;
        destroyAds();
        super.onDestroy();
    }

    /**
     * Builds a new primary Google banner in adView_wrapper. It does nothing while the wrapper is
     * null, the activity is missing or finishing, the user is on the paid tier, or ads_id is null.
     * The banner appears only once its AdListener reports a load; a failure switches to
     * generateAds2.
     */
    protected void generateAds() {
        if (adView_wrapper == null) return;
        if (getActivity() == null || getActivity().isFinishing()) return;
        if (SharedClass.pro) return;
        if (ads_id == null) return;
        // Empties the wrapper first, which also drops any native banner or search ad it was
        // holding.
        adView_wrapper.removeAllViews();
        try {
            // The old banner is destroyed and the field cleared so a replacement is built; destroy
            // errors are ignored.
            if (adView != null) ((AdView) adView).destroy();
        } catch (Exception ex) {
        }
        adView = null;
        m_screen_w = screen_w;
        SharedClass.appendLog("generateAds " + ads_id);
        if (adView != null) {
            if (show_banner) {
                SharedClass.appendLog("generateAds adView");
                if (!isLarge) ((AdView) adView).loadAd(AdsController.generateAdRequest3(1));
                else ((AdView) adView).loadAd(AdsController.generateAdRequest3(0));
            }
        } else {
            // The wrapper stays hidden while the request is pending, so an empty band is not shown
            // until a banner has loaded.
            if (adView_wrapper != null) adView_wrapper.setVisibility(View.GONE);
            SharedClass.appendLog("generateAds adView create");
            // Large screens pass two extra arguments, 90 and -1, to AdsController.generateAds3.
            // Both variants use the width clamped to the screen, for example min(752, 800) = 752.
            if (isLarge) {
                adView = AdsController.generateAds3(getActivity(), adView_wrapper, ads_id, false, Math.min(ads_width, screen_w), 90, -1);
            } else {
                adView = AdsController.generateAds3(getActivity(), adView_wrapper, ads_id, false, Math.min(ads_width, screen_w));
            }

            // generateAds3 may return null; in that case no listener is attached and nothing is
            // shown.
            if (adView != null) {

                if (isLarge) {
                    // On large screens the banner starts GONE; its listener reveals it on load and
                    // falls back on failure whatever show_banner is.
                    adView.setVisibility(View.GONE);
                    ((AdView) adView).setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            // Code to be executed when an ad finishes loading.

                            SharedClass.appendLog("dfp Receive Ads");
                            if (adView != null) {
                                if (adView_wrapper != null) {

                                    boolean create_ads = true;
                                    // The banner is re-added only when it is not already a child
                                    // of the wrapper. Otherwise the wrapper is emptied and the
                                    // banner added, with its height from
                                    // AdsController.getAdsHeight for the same clamped width.
                                    if (adView.getParent() != null && adView.getParent() == adView_wrapper) {
                                        create_ads = false;
                                    }
                                    SharedClass.appendLog("dfp Receive Ads " + create_ads);
                                    if (create_ads) {
                                        adView_wrapper.removeAllViews();
                                        adView_wrapper.addView(adView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, AdsController.getAdsHeight(getActivity(), Math.min(ads_width, screen_w))));
                                    }
                                    adView.setVisibility(View.VISIBLE);
                                    adView_wrapper.setVisibility(View.VISIBLE);
                                }

                                // what=1 tells the subclass handler that a banner is now showing.
                                if (banner_callback != null) {
                                    Message m = new Message();
                                    m.what = 1;
                                    banner_callback.sendMessage(m);
                                }
                            }
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            // Code to be executed when an ad request fails.
                            SharedClass.appendLog("dfp FAil Ads " + errorCode + " ");
                            // A failed primary banner hands over to generateAds2, which builds the
                            // fallback banner with an empty id string.
                            generateAds2();
                        }
                    });
                } else {
                    // Phone banners also start GONE; unlike the large case, their load and failure
                    // handling both depend on show_banner.
                    adView.setVisibility(View.GONE);
                    ((AdView) adView).setAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            // Code to be executed when an ad request fails.
                            SharedClass.appendLog("dfp fail Ads " + errorCode);
                            // Falls back only while show_banner is set, so a banner slot that has
                            // been switched off does not start a second request.
                            if (show_banner) generateAds2();
                        }

                        @Override
                        public void onAdClosed() {
                            // Code to be executed when the user is about to return
                            // to the app after tapping on an ad.
                            SharedClass.appendLog("onAdClosed() ");
                        }

                        @Override
                        public void onAdLeftApplication() {
                            // Code to be executed when the user has left the app.
                            SharedClass.appendLog("onAdLeftApplication ");
                        }

                        @Override
                        public void onAdOpened() {
                            // Code to be executed when an ad opens an overlay that
                            // covers the screen.
                            SharedClass.appendLog("onAdOpened ");
                        }

                        @Override
                        public void onAdLoaded() {
                            // Records that a banner loaded even when show_banner is false and the
                            // view stays hidden.
                            get_ads = true;
                            // Code to be executed when an ad finishes loading.
                            SharedClass.appendLog("dfp Receive Ads" + show_banner);
                            // Both checks gate on show_banner, so a load that arrives after the
                            // banner was switched off leaves the view hidden and sends no
                            // callback.
                            if (adView != null && show_banner) {
                                if (adView_wrapper != null && show_banner) {
                                    boolean create_ads = true;
                                    if (adView.getParent() != null && adView.getParent() == adView_wrapper) {
                                        create_ads = false;
                                    }
                                    if (create_ads) {
                                        adView_wrapper.removeAllViews();
                                        adView_wrapper.addView(adView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, AdsController.getAdsHeight(getActivity(), Math.min(ads_width, screen_w))));
                                    }
                                    adView.setVisibility(View.VISIBLE);
                                    adView_wrapper.setVisibility(View.VISIBLE);
                                }
                                if (banner_callback != null) {
                                    Message m = new Message();
                                    m.what = 1;
                                    banner_callback.sendMessage(m);
                                }
                            }
                        }
                    });
                }
                // Set to 15 whenever a banner view has been created and given its listener.
                start_time = 15;
            }
        }
    }

    /**
     * Builds the fallback banner adView_admob in adView_wrapper, using an empty id string where
     * generateAds uses ads_id. It keeps the same guards, including the null ads_id check. Unlike
     * generateAds it does not empty the wrapper before the request; the wrapper is cleared only
     * when this banner loads. A failure here ends the banner chain.
     */
    protected void generateAds2() {
        if (adView_wrapper == null) return;
        if (getActivity() == null || getActivity().isFinishing()) return;
        if (SharedClass.pro) return;
        if (ads_id == null) return;
        try {
            // Only the previous fallback banner is destroyed; the primary adView is left as it is.
            if (adView_admob != null) ((AdView) adView_admob).destroy();
        } catch (Exception ex) {
        }
        adView_admob = null;
        m_screen_w = screen_w;
        SharedClass.appendLog("generateAds " + ads_id);
        if (adView_admob != null) {
            if (show_banner) {
                SharedClass.appendLog("generateAds adView");
                if (!isLarge) ((AdView) adView_admob).loadAd(AdsController.generateAdRequest3(1));
                else ((AdView) adView_admob).loadAd(AdsController.generateAdRequest3(0));
            }
        } else {
            if (adView_wrapper != null) adView_wrapper.setVisibility(View.GONE);
            SharedClass.appendLog("generateAds adView create");
            if (isLarge) {
                // The empty string is passed in place of an ad unit id; how
                // AdsController.generateAds3 treats it is decided there.
                adView_admob = AdsController.generateAds3(getActivity(), adView_wrapper, "", false, Math.min(ads_width, screen_w), 90, -1);
            } else {
                adView_admob = AdsController.generateAds3(getActivity(), adView_wrapper, "", false, Math.min(ads_width, screen_w));
            }

            if (adView_admob != null) {

                if (isLarge) {
                    adView_admob.setVisibility(View.GONE);
                    ((AdView) adView_admob).setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            // Code to be executed when an ad finishes loading.

                            SharedClass.appendLog("admob Receive Ads");
                            if (adView_admob != null) {
                                if (adView_wrapper != null) {

                                    boolean create_ads = true;
                                    if (adView_admob.getParent() != null && adView_admob.getParent() == adView_wrapper) {
                                        create_ads = false;
                                    }
                                    if (create_ads) {
                                        adView_wrapper.removeAllViews();
                                        // Attaches the fallback banner in place of whatever the
                                        // wrapper holds, with the same height rule as the primary
                                        // banner.
                                        adView_wrapper.addView(adView_admob, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, AdsController.getAdsHeight(getActivity(), Math.min(ads_width, screen_w))));
                                    }
                                    adView_admob.setVisibility(View.VISIBLE);
                                    adView_wrapper.setVisibility(View.VISIBLE);
                                }

                                if (banner_callback != null) {
                                    Message m = new Message();
                                    m.what = 1;
                                    banner_callback.sendMessage(m);
                                }
                            }
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            // Code to be executed when an ad request fails.
                            SharedClass.appendLog("admob FAil Ads " + errorCode + " ");
                            // Last failure on large screens: the band is hidden and what=-1 tells
                            // the subclass handler that no banner is available.
                            if (adView_wrapper != null) adView_wrapper.setVisibility(View.GONE);
                            if (banner_callback != null) {
                                Message m = new Message();
                                m.what = -1;
                                banner_callback.sendMessage(m);
                            }
                        }
                    });
                } else {
                    adView_admob.setVisibility(View.GONE);
                    ((AdView) adView_admob).setAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            // Code to be executed when an ad request fails.
                            SharedClass.appendLog("admob fail Ads " + errorCode);

                            // On phones the view is hidden too before what=-1 is sent; the failure
                            // is reported even when show_banner is false.
                            if (adView_admob != null) adView_admob.setVisibility(View.GONE);
                            if (adView_wrapper != null) adView_wrapper.setVisibility(View.GONE);
                            if (banner_callback != null) {
                                Message m = new Message();
                                m.what = -1;
                                banner_callback.sendMessage(m);
                            }
                        }

                        @Override
                        public void onAdClosed() {
                            // Code to be executed when the user is about to return
                            // to the app after tapping on an ad.
                            SharedClass.appendLog("onAdClosed() ");
                        }

                        @Override
                        public void onAdLeftApplication() {
                            // Code to be executed when the user has left the app.
                            SharedClass.appendLog("onAdLeftApplication ");
                        }

                        @Override
                        public void onAdOpened() {
                            // Code to be executed when an ad opens an overlay that
                            // covers the screen.
                            SharedClass.appendLog("onAdOpened ");
                        }

                        @Override
                        public void onAdLoaded() {
                            // Marks that a banner loaded, even if show_banner later keeps it
                            // hidden.
                            get_ads = true;
                            // Code to be executed when an ad finishes loading.
                            SharedClass.appendLog("admob Receive Ads" + show_banner);
                            // As with the primary banner, show_banner must still be set for the
                            // view to be attached, shown and reported.
                            if (adView_admob != null && show_banner) {

                                if (adView_wrapper != null && show_banner) {
                                    boolean create_ads = true;
                                    if (adView_admob.getParent() != null && adView_admob.getParent() == adView_wrapper) {
                                        create_ads = false;
                                    }
                                    if (create_ads) {
                                        adView_wrapper.removeAllViews();
                                        adView_wrapper.addView(adView_admob, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, AdsController.getAdsHeight(getActivity(), Math.min(ads_width, screen_w))));
                                    }
                                    adView_admob.setVisibility(View.VISIBLE);
                                    adView_wrapper.setVisibility(View.VISIBLE);
                                }
                                if (banner_callback != null) {
                                    Message m = new Message();
                                    m.what = 1;
                                    banner_callback.sendMessage(m);
                                }
                            }
                        }
                    });
                }
                // Same marker as in generateAds, set once the fallback view exists.
                start_time = 15;
            }
        }
    }

    /**
     * Inflates the rectangle_ads block into adView_wrapper2 and, except on the paid tier, requests
     * a rectangle ad. show_banner and show_rect are set first because generateRectAds returns
     * early without show_rect. The wrapper is hidden until a rectangle loads.
     */
    protected void prepareRectAds() {

        if (adView_wrapper2 == null || getActivity() == null || getActivity().isFinishing()) return;
        show_banner = true;
        show_rect = true;
        adView_wrapper2.setVisibility(View.GONE);
        LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent; the FrameLayout params below supply the width, height and the
        // margins content_margin_half at the sides and content_margin_half_small at top and
        // bottom.
        View ads_layout = vi.inflate(R.layout.rectangle_ads, null);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins((int) getResources().getDimension(R.dimen.content_margin_half), (int) getResources().getDimension(R.dimen.content_margin_half_small), (int) getResources().getDimension(R.dimen.content_margin_half), (int) getResources().getDimension(R.dimen.content_margin_half_small));
        adView_wrapper2.addView(ads_layout, lp);

        // On phones a close icon is overlaid: a tinted clear icon sized
        // native_ads_icon_size_small, aligned right in a RelativeLayout that spans the block's
        // width. Tapping it calls hideAdAnimate.
        if (!isLarge) {
            ImageView iv = new ImageView(getActivity());
            iv.setBackgroundResource(R.color.title_bg);
            SharedClass.setTint(getActivity(), iv, R.drawable.abc_ic_clear_material, R.color.word_color5, R.color.word_color5, R.color.word_color5, false);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideAdAnimate();
                }
            });
            // The overlay is added after the inflated contents, so it is the block's last child.
            RelativeLayout p_v = new RelativeLayout(getActivity());
            ((ViewGroup) ads_layout).addView(p_v, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.native_ads_icon_size_small), (int) getResources().getDimension(R.dimen.native_ads_icon_size_small));
            lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            p_v.addView(iv, lp2);
        }
        // On the paid tier the block is still inflated but no rectangle ad is requested.
        if (!SharedClass.pro) generateRectAds();
    }

    /**
     * Requests the primary Google rectangle into the ads_wrapper1 slot of the rectangle block. It
     * returns when the wrapper or activity is missing, on the paid tier, when ads_id is null, when
     * show_rect is off, or in landscape. A load reveals the slot and the wrapper and sends what=1
     * to rect_callback; a failure hides the view and calls generateRectAds2.
     */
    protected void generateRectAds() {
        if (adView_wrapper2 == null || getActivity() == null || getActivity().isFinishing()) return;
        if (SharedClass.pro) return;
        if (ads_id == null) return;
        if (!show_rect) return;
        if (isLandscape()) return;
        m_screen_w = screen_w;
        try {
            // Both earlier rectangle views are destroyed and cleared before the new request;
            // destroy errors are ignored.
            if (adView1 != null) adView1.destroy();
        } catch (Exception ex) {
        }
        adView1 = null;
        try {
            if (adView2 != null) adView2.destroy();
        } catch (Exception ex) {
        }
        adView2 = null;
        SharedClass.appendLog("Ads " + ads_id);
        if (adView1 != null) {
            SharedClass.appendLog("generateAds rect adView");
            adView1.loadAd(AdsController.generateAdRequest3(0));
        } else {
            // The whole rectangle wrapper stays hidden until the new ad loads.
            if (adView_wrapper2 != null) adView_wrapper2.setVisibility(View.GONE);
            SharedClass.appendLog("generateAds rect adView create");
            // The slot is looked up inside adView_wrapper2, so prepareRectAds must already have
            // inflated rectangle_ads there; otherwise the lookup returns null and that null is
            // passed on.
            adView1 = AdsController.generateAds4(getActivity(), (ViewGroup) adView_wrapper2.findViewById(R.id.ads_wrapper1), ads_id);

            if (adView1 != null) {

                adView1.setVisibility(View.GONE);
                adView1.setAdListener(new AdListener() {
                    @Override
                    public void onAdOpened() {
                        if (!isLarge) {
                        }
                    }

                    @Override
                    public void onAdLoaded() {
                        // Reveals the ad, its ads_wrapper1 slot and the outer wrapper in that
                        // order, since any hidden level would keep the ad off screen.
                        if (adView1 != null) adView1.setVisibility(View.VISIBLE);

                        if (adView_wrapper2 != null) {
                            if (adView_wrapper2 != null && adView_wrapper2.findViewById(R.id.ads_wrapper1) != null) {
                                adView_wrapper2.findViewById(R.id.ads_wrapper1).setVisibility(View.VISIBLE);
                            }
                            adView_wrapper2.setVisibility(View.VISIBLE);
                        }
                        // what=1 tells the subclass handler that a rectangle is showing.
                        if (rect_callback != null) {
                            Message m = new Message();
                            m.what = 1;
                            rect_callback.sendMessage(m);
                        }
                        SharedClass.appendLog("dfp Receive Ads rect");
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        // Code to be executed when an ad request fails.
                        SharedClass.appendLog("dfp FAil Ads rect " + errorCode + " ");
                        // The failed view is hidden before the fallback request starts.
                        if (adView1 != null) adView1.setVisibility(View.GONE);
                        generateRectAds2();
                    }
                });

            }
        }
        if (isLandscape()) {
            SharedClass.appendLog("Ads 2" + ads_id);


            if (adView2 != null) {
                SharedClass.appendLog("generateAds adView");
                adView2.loadAd(AdsController.generateAdRequest3(0));
            } else {
                if (adView_wrapper2 != null) adView_wrapper2.setVisibility(View.GONE);
                SharedClass.appendLog("generateAds adView create");
            }
        }
    }

    /**
     * Fallback rectangle built like generateRectAds but with an empty id string, under the same
     * guards including show_rect and portrait only. On load it reveals the slot and wrapper and
     * sends what=1. On failure the chain ends with what=-1 to rect_callback.
     */
    protected void generateRectAds2() {
        if (adView_wrapper2 == null || getActivity() == null || getActivity().isFinishing()) return;
        if (SharedClass.pro) return;
        if (ads_id == null) return;
        if (!show_rect) return;
        if (isLandscape()) return;
        m_screen_w = screen_w;
        try {
            // Only the fallback rectangle views are destroyed; the primary adView1 is left as it
            // is.
            if (adView1_admob != null) adView1_admob.destroy();
        } catch (Exception ex) {
        }
        adView1_admob = null;
        try {
            if (adView2_admob != null) adView2_admob.destroy();
        } catch (Exception ex) {
        }
        adView2_admob = null;

        if (adView1_admob != null) {
            SharedClass.appendLog("generateAds adView");
            adView1_admob.loadAd(AdsController.generateAdRequest3(0));
        } else {
            if (adView_wrapper2 != null) adView_wrapper2.setVisibility(View.GONE);
            SharedClass.appendLog("generateAds adView create");
            // The same ads_wrapper1 slot receives the fallback view that the primary rectangle
            // used.
            adView1_admob = AdsController.generateAds4(getActivity(), (ViewGroup) adView_wrapper2.findViewById(R.id.ads_wrapper1), "");

            if (adView1_admob != null) {

                adView1_admob.setVisibility(View.GONE);
                adView1_admob.setAdListener(new AdListener() {
                    @Override
                    public void onAdOpened() {
                        if (!isLarge) {
                        }
                    }

                    @Override
                    public void onAdLoaded() {
                        // Same reveal order as the primary rectangle: view, slot, then outer
                        // wrapper.
                        if (adView1_admob != null) adView1_admob.setVisibility(View.VISIBLE);

                        if (adView_wrapper2 != null) {
                            if (adView_wrapper2 != null && adView_wrapper2.findViewById(R.id.ads_wrapper1) != null) {
                                adView_wrapper2.findViewById(R.id.ads_wrapper1).setVisibility(View.VISIBLE);
                            }
                            adView_wrapper2.setVisibility(View.VISIBLE);
                        }
                        if (rect_callback != null) {
                            Message m = new Message();
                            m.what = 1;
                            rect_callback.sendMessage(m);
                        }
                        SharedClass.appendLog("admob Receive Ads");
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        // Code to be executed when an ad request fails.
                        SharedClass.appendLog("admob FAil Ads " + errorCode + " ");
                        // has_ads keeps the outer wrapper visible when adView2_admob is already
                        // showing an ad; only the first slot collapses.
                        boolean has_ads = false;
                        if (adView2_admob != null && adView2_admob.getVisibility() == View.VISIBLE) {
                            has_ads = true;
                        }
                        if (adView1_admob != null) adView1_admob.setVisibility(View.GONE);

                        // The slot is hidden even when the outer wrapper stays visible, so the
                        // failed area takes no space.
                        if (adView_wrapper2 != null && adView_wrapper2.findViewById(R.id.ads_wrapper1) != null) {
                            adView_wrapper2.findViewById(R.id.ads_wrapper1).setVisibility(View.GONE);
                        }
                        if (adView_wrapper2 != null && !has_ads) adView_wrapper2.setVisibility(View.GONE);

                        // what=-1 reports that neither rectangle could be shown.
                        if (rect_callback != null) {
                            Message m = new Message();
                            m.what = -1;
                            rect_callback.sendMessage(m);
                        }
                    }
                });

            }
        }
        if (isLandscape()) {

            if (adView2_admob != null) {
                SharedClass.appendLog("generateAds adView");
                adView2_admob.loadAd(AdsController.generateAdRequest3(0));
            } else {
                if (adView_wrapper2 != null) adView_wrapper2.setVisibility(View.GONE);
                SharedClass.appendLog("generateAds adView create");
            }
        }
    }

    /**
     * Shows a keyword search ad for query in adView_wrapper. It needs a wrapper, has_search_ads
     * and a non-null query. The first call builds the search view; later calls pause it and reload
     * it with the new query when any network is connected, or detach it when none is.
     */
    protected void generateSearchAds(Activity c, String query) {
        if (adView_wrapper == null) return;
        if (!has_search_ads) return;
        if (query == null) return;
        if (adView_search != null) {
            // The existing view is paused before being reloaded or detached.
            adView_search.pause();

            // Scans every network the ConnectivityManager reports; one connected network is enough
            // to request.
            boolean isConnected = false;
            ConnectivityManager connManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo[] netInfo = connManager.getAllNetworkInfo();

            for (NetworkInfo ni : netInfo) {
                if (ni.isConnected()) {
                    isConnected = true;
                    break;
                }
            }

            if (isConnected) {
                adView_search.loadAd(AdsController.getSearchAdRequest(c, query));
            } else {
                // Offline, the stale search ad is detached rather than left showing results for an
                // older query.
                if (adView_search.getParent() != null) {
                    adView_wrapper.removeView(adView_search);
                }
            }
        } else {
            // AdsController builds the view for the query and screen_w. The wrapper is shown at
            // once, but the search view is attached only when it loads.
            adView_search = AdsController.generateSearchAds(getActivity(), adView_wrapper, screen_w, query);
            adView_wrapper.setVisibility(View.VISIBLE);
            adView_search.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // On failure the search view is removed and a regular banner is requested
                    // instead; generateAds then empties the wrapper anyway.
                    if (adView_wrapper != null) adView_wrapper.removeView(adView_search);
                    generateAds();
                    SharedClass.appendLog("onAdFailedToLoad search " + errorCode);
                }

                @Override
                public void onAdLoaded() {
                    // has_search_ads is checked again at load time because it can be switched off
                    // while a request is running; in that case the loaded view is removed.
                    if (has_search_ads) {
                        // The view is appended after the wrapper's existing children, and only
                        // when it has no parent yet, so a reload does not add it twice.
                        if (adView_search.getParent() == null && adView_wrapper != null) {
                            adView_wrapper.addView(adView_search, adView_wrapper.getChildCount());
                        }
                    } else {
                        if (adView_wrapper != null) {
                            adView_wrapper.removeView(adView_search);
                        }
                    }


                    // Code to be executed when an ad finishes loading.
                    SharedClass.appendLog("Receive Ads search ");
                }
            });
        }
    }

    /**
     * Hides both ad wrappers and the provider icon, then pauses the primary banner, the search
     * view and the two primary rectangles. Exceptions from the pauses are ignored.
     */
    protected void hideAds() {
        // On isLarge2 layouts in landscape, 0 is passed to BravoDict.updateFABSpace before the ads
        // disappear.
        if (isLarge2 && isLandscape()) BravoDict.updateFABSpace(0);
        if (adView_wrapper != null) {
            adView_wrapper.setVisibility(View.GONE);
        }
        if (adView_wrapper2 != null) adView_wrapper2.setVisibility(View.GONE);
        // parent_view must be non-null here; it holds the provider_icon view.
        parent_view.findViewById(R.id.provider_icon).setVisibility(View.GONE);
        try {
            if (adView != null) {
                ((AdView) adView).pause();
            }
            if (adView_search != null) {
                adView_search.pause();
            }
            if (adView1 != null)
                adView1.pause();
            if (adView2 != null)
                adView2.pause();
        } catch (Exception ex) {
        }

    }

    /**
     * Shows a wrapper again only if an ad view inside it is already VISIBLE; the load callbacks
     * set that state, so wrappers with no loaded ad stay hidden.
     */
    protected void showAds() {

        if (adView != null && adView.getVisibility() == View.VISIBLE) {
            adView_wrapper.setVisibility(View.VISIBLE);
        }
        if (adView_wrapper2 != null) {
            if (adView1 != null && adView1.getVisibility() == View.VISIBLE)
                adView_wrapper2.setVisibility(View.VISIBLE);
            if (adView2 != null && adView2.getVisibility() == View.VISIBLE)
                adView_wrapper2.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Releases every ad object and clears all ad fields. get_native_ads is set to true first, so
     * any native callback, image handler step or timer that fires later sees the request as
     * settled.
     */
    protected void destroyAds() {
        SharedClass.appendLog("destroyAds");
        try {
            get_native_ads = true;
            // Each Google view is destroyed before its field is cleared.
            if (adView != null) ((AdView) adView).destroy();
            adView = null;
            if (adView_admob != null) ((AdView) adView_admob).destroy();
            adView_admob = null;
            if (adView_search != null) adView_search.destroy();
            adView_search = null;
            if (adView1 != null) adView1.destroy();
            if (adView2 != null) adView2.destroy();
            adView1 = null;
            adView2 = null;

            if (adView1_admob != null) adView1_admob.destroy();
            if (adView2_admob != null) adView2_admob.destroy();
            adView1_admob = null;
            adView2_admob = null;

            // Cancelling the timer stops a pending native timeout from advancing the chain after
            // destruction.
            if (native_timer != null) native_timer.cancel();
            native_timer = null;
            // Clearing the loader means the next AdMob request builds a new one with fresh
            // options.
            adLoader = null;


            appInstallAd = null;
            contentAd = null;

            // Each native SDK release has its own try block, so an exception from one still lets
            // the others be released.
            try {
                if (fbNativeAd != null) {
                    fbNativeAd.unregisterView();
                    fbNativeAd.destroy();
                }
                fbNativeAd = null;
            } catch (Exception ex) {
            }
            try {
                if (mFlurryAdNative != null) {
                    mFlurryAdNative.removeTrackingView();
                    mFlurryAdNative.destroy();
                }
                mFlurryAdNative = null;
            } catch (Exception ex) {
            }
            try {
                if (mopubNativeAd != null) mopubNativeAd.destroy();
                mopubNativeAd = null;
            } catch (Exception ex) {
            }
            mopubNative = null;
            // With both wrappers cleared, generateAds, generateRectAds, generateSearchAds,
            // getNativeAds and hideAdAnimate return at their null checks afterwards.
            adView_wrapper = null;
            adView_wrapper2 = null;
        } catch (Exception ex) {
        }
    }

    protected void stopAds() {
        if (isLarge) {
        } else {
            if (adView == null) {
            } else {
            }
        }
    }

    /**
     * Called from onStart and empty here, so subclasses can override it to set native_callback,
     * rect_callback or banner_callback.
     */
    protected void setHandler() {
    }

    /**
     * Starts a new native-ad round from the top of the provider list. It clears and hides both
     * wrappers, pauses the Google views, releases earlier native objects, picks a provider by
     * weighted random draw, arms a timeout and dispatches to that provider's fetch method. If no
     * provider is picked, it falls back to rectangle or banner ads. It returns early without
     * parent_view, without a live attached activity, or when both wrappers are null.
     */
    protected void getNativeAds() {
        if (parent_view == null) return;
        if (getActivity() == null || !isAdded() || getActivity().isFinishing()) return;
        if (adView_wrapper2 == null && adView_wrapper == null) return;
        // Reopens the request, so the callbacks of the new round are no longer ignored.
        get_native_ads = false;
        if (adView_wrapper != null) {
            adView_wrapper.setVisibility(View.GONE);
            SharedClass.unbindDrawables(adView_wrapper);
        }
        if (adView_wrapper2 != null) {
            adView_wrapper2.setVisibility(View.GONE);
            SharedClass.unbindDrawables(adView_wrapper2);
        }
        // Each round starts with the text layout; the image choice is made again when an ad loads.
        isImage = false;
        parent_view.findViewById(R.id.provider_icon).setVisibility(View.GONE);
        try {
            if (adView != null) ((AdView) adView).pause();
            if (adView_search != null) adView_search.pause();
            if (adView1 != null) adView1.pause();
            if (adView2 != null) adView2.pause();
            if (adView_admob != null) ((AdView) adView_admob).pause();
            if (adView1_admob != null) adView1_admob.pause();
            if (adView2_admob != null) adView2_admob.pause();

        } catch (Exception ex) {
        }

        // Earlier native objects are released so their late callbacks or tracking views cannot
        // interfere with the new request.
        try {
            if (fbNativeAd != null) {
                fbNativeAd.unregisterView();
                fbNativeAd.destroy();
            }
            fbNativeAd = null;
        } catch (Exception ex) {
        }

        try {
            if (mFlurryAdNative != null) {
                mFlurryAdNative.removeTrackingView();
                mFlurryAdNative.destroy();
            }
            mFlurryAdNative = null;
        } catch (Exception ex) {
        }

        try {
            if (mopubNativeAd != null) mopubNativeAd.destroy();
            mopubNativeAd = null;
        } catch (Exception ex) {
        }

        // Reads the request counter and stamps the start time that the latency events use.
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        ads_count = sharedPrefs.getInt("ads_count", 1);
        time_start = System.currentTimeMillis();


        // Math.min(i, length - 1) clamps each index, so a list shorter than six repeats its last
        // entry; for example "30,70,100" gives 30, 70, 100, 100, 100, 100. Every entry must parse
        // as an integer after trimming.
        String[] native_seed_list = SharedClass.native_ad_range.split(",");
        int first_seed = Integer.parseInt(native_seed_list[Math.min(0, native_seed_list.length - 1)].trim());
        int second_seed = Integer.parseInt(native_seed_list[Math.min(1, native_seed_list.length - 1)].trim());
        int third_seed = Integer.parseInt(native_seed_list[Math.min(2, native_seed_list.length - 1)].trim());
        int fourth_seed = Integer.parseInt(native_seed_list[Math.min(3, native_seed_list.length - 1)].trim());
        int fifth_seed = Integer.parseInt(native_seed_list[Math.min(4, native_seed_list.length - 1)].trim());
        int sixth_seed = Integer.parseInt(native_seed_list[Math.min(5, native_seed_list.length - 1)].trim());

        // Draws a value from 0 up to, but not including, the last listed range, so that last entry
        // must be positive. With "30,70,100" the draw falls in 0 to 99.
        Random rand = new Random(new Random().nextInt());
        int seed = rand.nextInt(Integer.parseInt(native_seed_list[native_seed_list.length - 1].trim()));
        // Providers are clamped the same way and pair with the ranges by position; for example
        // "Facebook,Admob" gives Facebook followed by five copies of Admob.
        String[] native_provider_list = SharedClass.native_ad_provider.split(",");
        String first_provider = native_provider_list[Math.min(0, native_provider_list.length - 1)].trim();
        String second_provider = native_provider_list[Math.min(1, native_provider_list.length - 1)].trim();
        String third_provider = native_provider_list[Math.min(2, native_provider_list.length - 1)].trim();
        String fourth_provider = native_provider_list[Math.min(3, native_provider_list.length - 1)].trim();
        String fifth_provider = native_provider_list[Math.min(4, native_provider_list.length - 1)].trim();
        String sixth_provider = native_provider_list[Math.min(5, native_provider_list.length - 1)].trim();

        SharedClass.appendLog(first_seed + " " + second_seed + " " + third_seed + " " + seed);
        SharedClass.appendLog(first_provider + " " + second_provider + " " + third_provider + " " + seed);
        current_provider = first_provider;
        // The first range above the draw wins. With ranges "30,70,100" and a draw of 50, 30 > 50
        // fails and 70 > 50 holds with 30 != 70, so the second provider is chosen; a draw of 85
        // chooses the third. Each later test also requires the range to differ from its neighbour,
        // so a clamped repeat is never picked.
        if (first_seed > seed) {

            current_provider = first_provider;

        } else if (second_seed > seed && first_seed != second_seed) {

            current_provider = second_provider;

        } else if (third_seed > seed && third_seed != second_seed) {

            current_provider = third_provider;
        } else if (fourth_seed > seed && third_seed != fourth_seed) {

            current_provider = fourth_provider;
        } else if (fifth_seed > seed && fifth_seed != fourth_seed) {

            current_provider = fifth_provider;
        } else if (sixth_seed > seed && sixth_seed != fifth_seed) {

            current_provider = sixth_provider;
        } else {

            // Empty when no range beats the draw; the dispatch below then takes one of the
            // fallbacks.
            current_provider = "";
        }
        // Only a real pick is counted: the tracker event is sent on full tracking, and the counter
        // is stored plus one with commit, which writes synchronously.
        if (current_provider.length() > 0) {
            if (SharedClass.isFullTracker)
                sendTrackerEvent("Native Ad behavior", "Native ad request counter", ads_count + "", 0);
            SharedPreferences.Editor sharedPrefsEditor = sharedPrefs.edit();
            sharedPrefsEditor.putInt("ads_count", (ads_count + 1));
            sharedPrefsEditor.commit();
        }

        try {

            // The timeout task runs on the Timer's thread. If no callback has claimed the request,
            // it claims it, reports the timeout, releases the provider's native object and posts
            // to native_timeouthandler, which moves to the next provider on the main thread.
            // Nothing is released for AdMob.
            if (current_provider.length() > 0) {
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        if (!get_native_ads) {
                            get_native_ads = true;
                            if (SharedClass.isFullTracker) {
                                sendTrackerEvent("Native Ad behavior", "Fail to receive " + current_provider + " native Ad", "Timeout", Build.VERSION.SDK_INT);
                                long end_time = System.currentTimeMillis();
                                long time_diff = end_time - time_start;
                                sendTrackerEvent("Native Ad behavior", "Callback (" + current_provider + ")", (time_diff / 1000) + "", end_time - time_start);
                            }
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

                                if (mopubNativeAd != null)
                                    mopubNativeAd.destroy();
                                mopubNativeAd = null;
                            }
                            if (native_timeouthandler != null) {
                                native_timeouthandler.sendMessage(new Message());
                            }
                        }
                    }
                };
                // Any earlier timer is cancelled before AdsController.startNativeTimeout arms the
                // new one with the handler and this task.
                if (native_timer != null) native_timer.cancel();
                native_timer = AdsController.startNativeTimeout(native_timeouthandler, task);
            }
        } catch (Exception ex) {
        }

        // Hands off to the provider's fetch method; each fetch returns without requesting when
        // there is no activity, on the paid tier or with no connection.
        if (current_provider.equals("Facebook")) {
            getFBNativeAds();
        } else if (current_provider.equals("Admob")) {
            getAdmobNativeAds();
        } else if (current_provider.equals("Flurry")) {
            getFlurryNativeAds();
        } else if (current_provider.equals("MoPub")) {
            getMopubNativeAds();
        } else if (current_provider.length() > 0) {
            // A name that matches none of the four known providers is skipped: its timer is
            // cancelled and getNativeAds(name) moves on to the next entry.
            if (native_timer != null) native_timer.cancel();
            getNativeAds(current_provider);
        } else if (!isBanner && !isLarge) {
            // With no provider left, phones outside banner mode get the rectangle block.
            prepareRectAds();
        } else {
            // Otherwise a Google banner is requested; large screens first inflate a new
            // rectangle_ads block into ads_block and use its ads_wrapper1 slot as adView_wrapper.
            if (isLarge) {
                LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View ads_layout = vi.inflate(R.layout.rectangle_ads, null);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.setMargins((int) getResources().getDimension(R.dimen.content_margin), (int) getResources().getDimension(R.dimen.content_margin_half), (int) getResources().getDimension(R.dimen.content_margin), (int) getResources().getDimension(R.dimen.content_margin_half));
                ((ViewGroup) parent_view.findViewById(R.id.ads_block)).addView(ads_layout, lp);

                adView_wrapper = (ViewGroup) ads_layout.findViewById(R.id.ads_wrapper1);
                // The width is screen_w minus three pairs of content_margin_half; for example with
                // screen_w 800 and a margin of 8, 800 - 16 - 16 - 16 = 752.
                ads_width = (screen_w - getResources().getDimension(R.dimen.content_margin_half) * 2.0f - getResources().getDimension(R.dimen.content_margin_half) * 2.0f - getResources().getDimension(R.dimen.content_margin_half) * 2.0f);
                adView_wrapper.setVisibility(View.GONE);

            }
            generateAds();
        }
    }

    /**
     * Moves the native chain past provider after that provider failed or timed out. It repeats the
     * reset done by getNativeAds(), but chooses the entry listed after provider instead of drawing
     * a random number, then arms a new timeout and dispatches the same way.
     */
    protected void getNativeAds(String provider) {
        if (parent_view == null) return;
        if (getActivity() == null || !isAdded() || getActivity().isFinishing()) return;
        if (adView_wrapper2 == null && adView_wrapper == null) return;
        // Reopens the request for the next provider; the callback that called here has already set
        // the flag to true.
        get_native_ads = false;
        if (adView_wrapper != null) {
            adView_wrapper.setVisibility(View.GONE);
            SharedClass.unbindDrawables(adView_wrapper);
        }
        if (adView_wrapper2 != null) {
            adView_wrapper2.setVisibility(View.GONE);
            SharedClass.unbindDrawables(adView_wrapper2);
        }

        // Releases whatever native objects the failed provider left behind before the next one
        // starts.
        try {

            if (fbNativeAd != null) {
                fbNativeAd.unregisterView();
                fbNativeAd.destroy();
            }
            fbNativeAd = null;
        } catch (Exception ex) {
        }
        try {
            if (mFlurryAdNative != null) {
                mFlurryAdNative.removeTrackingView();
                mFlurryAdNative.destroy();
            }
            mFlurryAdNative = null;
        } catch (Exception ex) {
        }

        try {
            if (mopubNativeAd != null) mopubNativeAd.destroy();
            mopubNativeAd = null;
        } catch (Exception ex) {
        }

        try {
            if (adView != null) ((AdView) adView).pause();
            if (adView_search != null) adView_search.pause();
            if (adView1 != null) adView1.pause();
            if (adView2 != null) adView2.pause();
            if (adView_admob != null) ((AdView) adView_admob).pause();
            if (adView1_admob != null) adView1_admob.pause();
            if (adView2_admob != null) adView2_admob.pause();
        } catch (Exception ex) {
        }
        parent_view.findViewById(R.id.provider_icon).setVisibility(View.GONE);
        isImage = false;
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        ads_count = sharedPrefs.getInt("ads_count", 1);
        time_start = System.currentTimeMillis();

        // Both lists are parsed and clamped exactly as in getNativeAds(), so positions line up the
        // same way.
        String[] native_seed_list = SharedClass.native_ad_range.split(",");
        int first_seed = Integer.parseInt(native_seed_list[Math.min(0, native_seed_list.length - 1)].trim());
        int second_seed = Integer.parseInt(native_seed_list[Math.min(1, native_seed_list.length - 1)].trim());
        int third_seed = Integer.parseInt(native_seed_list[Math.min(2, native_seed_list.length - 1)].trim());
        int fourth_seed = Integer.parseInt(native_seed_list[Math.min(3, native_seed_list.length - 1)].trim());
        int fifth_seed = Integer.parseInt(native_seed_list[Math.min(4, native_seed_list.length - 1)].trim());
        int sixth_seed = Integer.parseInt(native_seed_list[Math.min(5, native_seed_list.length - 1)].trim());

        String[] native_provider_list = SharedClass.native_ad_provider.split(",");
        String first_provider = native_provider_list[Math.min(0, native_provider_list.length - 1)].trim();
        String second_provider = native_provider_list[Math.min(1, native_provider_list.length - 1)].trim();
        String third_provider = native_provider_list[Math.min(2, native_provider_list.length - 1)].trim();
        String fourth_provider = native_provider_list[Math.min(3, native_provider_list.length - 1)].trim();
        String fifth_provider = native_provider_list[Math.min(4, native_provider_list.length - 1)].trim();
        String sixth_provider = native_provider_list[Math.min(5, native_provider_list.length - 1)].trim();

        current_provider = first_provider;
        // Example with providers "Facebook,Admob" and ranges "50,100": clamping gives Facebook
        // then five Admob entries, and ranges 50 then five entries of 100. Passing "Facebook"
        // matches the first entry and 50 != 100, so Admob comes next. Passing "Admob" matches the
        // second entry, but its range equals the third, and the same holds for each later pair
        // until the sixth test sets the provider to empty, ending the chain.
        if (provider.equals(first_provider) && (first_seed != second_seed)) {

            current_provider = second_provider;

        } else if (provider.equals(second_provider) && third_seed != second_seed) {

            current_provider = third_provider;
        } else if (provider.equals(third_provider) && (third_seed != fourth_seed)) {

            current_provider = fourth_provider;
        } else if (provider.equals(fourth_provider) && fifth_seed != fourth_seed) {

            current_provider = fifth_provider;
        } else if (provider.equals(fifth_provider) && sixth_seed != fifth_seed) {

            current_provider = sixth_provider;
        } else if (provider.equals(sixth_provider)) {

            current_provider = "";
        } else {

            // An unknown provider name also ends the chain.
            current_provider = "";
        }
        // The counter grows only when another provider is attempted.
        if (current_provider.length() > 0) {
            if (SharedClass.isFullTracker)
                sendTrackerEvent("Native Ad behavior", "Native ad request counter", ads_count + "", 0);
            SharedPreferences.Editor sharedPrefsEditor = sharedPrefs.edit();
            sharedPrefsEditor.putInt("ads_count", (ads_count + 1));
            sharedPrefsEditor.commit();
        }

        try {

            // Same timeout task as in getNativeAds(); it reads current_provider when it fires, so
            // it always reports and releases the provider of the request it guards.
            if (current_provider.length() > 0) {
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        if (!get_native_ads) {
                            get_native_ads = true;
                            if (SharedClass.isFullTracker) {
                                sendTrackerEvent("Native Ad behavior", "Fail to receive " + current_provider + " native Ad", "Timeout", Build.VERSION.SDK_INT);
                                long end_time = System.currentTimeMillis();
                                long time_diff = end_time - time_start;
                                sendTrackerEvent("Native Ad behavior", "Callback (" + current_provider + ")", (time_diff / 1000) + "", end_time - time_start);
                            }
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

                                if (mopubNativeAd != null)
                                    mopubNativeAd.destroy();
                                mopubNativeAd = null;
                            }
                            if (native_timeouthandler != null) {
                                native_timeouthandler.sendMessage(new Message());
                            }
                        }
                    }
                };
                if (native_timer != null) native_timer.cancel();
                native_timer = AdsController.startNativeTimeout(native_timeouthandler, task);
            }
        } catch (Exception ex) {
        }

        // Same dispatch as getNativeAds().
        if (current_provider.equals("Facebook")) {
            getFBNativeAds();
        } else if (current_provider.equals("Admob")) {
            getAdmobNativeAds();
        } else if (current_provider.equals("Flurry")) {
            getFlurryNativeAds();
        } else if (current_provider.equals("MoPub")) {
            getMopubNativeAds();
        } else if (current_provider.length() > 0) {
            // An unknown name is skipped again; each recursive call moves one entry further down
            // the list.
            if (native_timer != null) native_timer.cancel();
            getNativeAds(current_provider);
        } else if (!isBanner && !isLarge) {
            // Once the list is exhausted the same rectangle or banner fallback is used.
            prepareRectAds();
        } else {
            if (isLarge) {
                LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View ads_layout = vi.inflate(R.layout.rectangle_ads, null);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.setMargins((int) getResources().getDimension(R.dimen.content_margin), (int) getResources().getDimension(R.dimen.content_margin_half), (int) getResources().getDimension(R.dimen.content_margin), (int) getResources().getDimension(R.dimen.content_margin_half));
                ((ViewGroup) parent_view.findViewById(R.id.ads_block)).addView(ads_layout, lp);

                adView_wrapper = (ViewGroup) ads_layout.findViewById(R.id.ads_wrapper1);
                ads_width = (screen_w - getResources().getDimension(R.dimen.content_margin_half) * 2.0f - getResources().getDimension(R.dimen.content_margin_half) * 2.0f - getResources().getDimension(R.dimen.content_margin_half) * 2.0f);
                adView_wrapper.setVisibility(View.GONE);

            }
            generateAds();
        }
    }

    /**
     * Requests an AdMob native ad, either an app-install or a content ad, through a shared
     * AdLoader. Whichever callback comes first while AdMob is current and unclaimed settles the
     * request: a load renders it and a failure moves the chain on.
     */
    protected void getAdmobNativeAds() {
        if (getActivity() == null) return;
        if (SharedClass.pro) return;
        if (!checkInternetConnection()) return;

        // The word-page ad unit id is the default; banner mode swaps in the banner id below.
        String use_id = getString(R.string.native_ads_id_word);

        // The default options ask for muted video plus image URLs, with a single image.
        NativeAdOptions options = new NativeAdOptions.Builder().setVideoOptions(new VideoOptions.Builder().setStartMuted(true).build()).setReturnUrlsForImageAssets(true).setRequestMultipleImages(false).setImageOrientation(2).build();
        if (isBanner) {
            use_id = getString(R.string.native_ads_id_banner);
        }
        // Wi-Fi counts only when a network whose type name is "WIFI", in any letter case, is
        // connected.
        boolean wifi_connect = false;
        ConnectivityManager connManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] netInfo = connManager.getAllNetworkInfo();

        for (NetworkInfo ni : netInfo) {
            if (ni.getTypeName().equalsIgnoreCase("WIFI")) {
                if (ni.isConnected()) {
                    wifi_connect = true;
                    break;
                }
            }
        }

        // Video ads are only requested on wifi, for non-banner, non-large layouts
        if (isBanner || !wifi_connect || isLarge) {
            // The replacement options keep the image settings but drop the video options.
            options = new NativeAdOptions.Builder().setReturnUrlsForImageAssets(true).setRequestMultipleImages(false).setImageOrientation(2).build();
        }
        // The loader, with its options, is built once; later calls only issue a new request on it.
        // Its listeners read current_provider and get_native_ads when they fire, so they still
        // apply to later rounds.
        if (adLoader == null) {
            AdLoader.Builder builder = new AdLoader.Builder(getActivity(), use_id);

            adLoader = builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                @Override
                public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd_loaded) {
                    // Show the app install ad.
                    if (current_provider.equals("Admob") && !get_native_ads) {
                        // Cancelling the timer first prevents a timeout from advancing the chain
                        // after this ad has been accepted.
                        if (native_timer != null) native_timer.cancel();
                        native_timer = null;
                        appInstallAd = appInstallAd_loaded;
                        get_native_ads = true;
                        if (SharedClass.isFullTracker) {
                            // With full tracking on, the headline is reported together with the
                            // latency since time_start.
                            sendTrackerEvent("Native Ad behavior", "Receive Admob App Install Ad Title", appInstallAd.getHeadline().toString(), 1);
                            long end_time = System.currentTimeMillis();
                            long time_diff = end_time - time_start;
                            sendTrackerEvent("Native Ad behavior", "Callback (Admob)", (time_diff / 1000) + "", end_time - time_start);
                        }
                        if (getActivity() != null) {
                            // Banner and large layouts keep the text layout set by getNativeAds;
                            // only phone list items draw for the image layout.
                            if (isBanner) {
                                showInstallAds();
                            } else if (isLarge) {
                                showInstallAds();
                            } else {
                                // A draw from 0 to 99 selects the image layout when it reaches
                                // native_text_ratio; for example a ratio of 40 gives the image
                                // layout for 60 of the 100 possible draws.
                                Random rand = new Random(new Random().nextInt());
                                int seed = rand.nextInt(100);
                                if (seed >= SharedClass.native_text_ratio) {
                                    isImage = true;
                                } else {
                                    isImage = false;
                                }
                                showInstallAds();
                            }
                        }
                    }

                }
            }).forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                @Override
                public void onContentAdLoaded(NativeContentAd contentAd_loaded) {
                    // Show the content ad.
                    if (current_provider.equals("Admob") && !get_native_ads) {
                        if (native_timer != null) native_timer.cancel();
                        native_timer = null;
                        contentAd = contentAd_loaded;
                        // Clearing appInstallAd makes native_image_handler render this content ad,
                        // because the handler checks appInstallAd first.
                        appInstallAd = null;
                        get_native_ads = true;
                        if (SharedClass.isFullTracker) {
                            sendTrackerEvent("Native Ad behavior", "Receive Admob Content Ad Title", contentAd.getHeadline().toString(), 1);
                            long end_time = System.currentTimeMillis();
                            long time_diff = end_time - time_start;
                            sendTrackerEvent("Native Ad behavior", "Callback (Admob)", (time_diff / 1000) + "", end_time - time_start);
                        }
                        if (getActivity() != null) {
                            if (isBanner) {
                                showContentAds();
                            } else if (isLarge) {
                                showContentAds();
                            } else {
                                Random rand = new Random(new Random().nextInt());
                                int seed = rand.nextInt(100);
                                if (seed >= SharedClass.native_text_ratio) {
                                    isImage = true;
                                } else {
                                    isImage = false;
                                }
                                showContentAds();
                            }
                        }
                    }

                }
            }).withAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // Handle the failure by logging, altering the UI, and so on.
                    if (current_provider.equals("Admob") && !get_native_ads) {
                        // A failure while AdMob is current claims the request and hands over to
                        // the next provider in the list.
                        if (native_timer != null) native_timer.cancel();
                        native_timer = null;
                        get_native_ads = true;
                        if (SharedClass.isFullTracker) {
                            sendTrackerEvent("Native Ad behavior", "Fail to receive Admob native Ad", AdsController.getAdmobErrorName(errorCode), 1);
                            long end_time = System.currentTimeMillis();
                            long time_diff = end_time - time_start;
                            sendTrackerEvent("Native Ad behavior", "Callback (Admob)", (time_diff / 1000) + "", end_time - time_start);
                        }
                        if (getActivity() != null) {
                            getNativeAds("Admob");
                        }
                    }
                }

                @Override
                public void onAdOpened() {
                    if (!isLarge) {
                    }
                }
            }).withNativeAdOptions(options).build();
        }

        // A new PublisherAdRequest is built for every call.
        adLoader.loadAd(new PublisherAdRequest.Builder().build());

    }

    /**
     * Decides how the AdMob content ad is drawn before rendering it. In image mode outside banner
     * mode it needs a first image: a loaded drawable at least 1.8 times as wide as it is tall is
     * used directly; a narrower image falls back to the logo. An image known only by URI is
     * downloaded first. Other modes render the text layout at once.
     */
    protected void showContentAds() {

        if (SharedClass.pro) return;
        if (getActivity() == null || !isAdded() || parent_view == null || getActivity().isFinishing()) return;

        if (isImage && !isBanner) {
            if ((contentAd.getImages() != null) && (contentAd.getImages().size() > 0)) {
                if ((contentAd.getImages().get(0) != null) && (contentAd.getImages().get(0).getDrawable() != null && contentAd.getImages().get(0).getDrawable().getIntrinsicWidth() > 0 && contentAd.getImages().get(0).getDrawable().getIntrinsicHeight() > 0)) {

                    Drawable image = contentAd.getImages().get(0).getDrawable();
                    if (image != null && image.getIntrinsicWidth() > 0 && image.getIntrinsicHeight() > 0) {
                        SharedClass.appendLog("image.getIntrinsicWidth()*1.0f/image.getIntrinsicHeight() " + image.getIntrinsicWidth() * 1.0f / image.getIntrinsicHeight());
                        // Worked ratios: 1200 x 628 gives 1.91, wide enough for the image layout;
                        // 1000 x 1000 gives 1.0 and falls through to the logo checks.
                        if (image.getIntrinsicWidth() * 1.0f / image.getIntrinsicHeight() >= 1.8f) {
                            // A BitmapDrawable's own bitmap is reused; any other drawable is drawn
                            // into a new ARGB_8888 bitmap of its intrinsic size.
                            if (image instanceof BitmapDrawable) {
                                BitmapDrawable bitmapDrawable = (BitmapDrawable) image;
                                if (bitmapDrawable.getBitmap() != null) {
                                    isImage = true;
                                    showContentAds(bitmapDrawable.getBitmap());
                                    return;
                                }
                            }
                            Bitmap mutableBitmap;
                            if (image.getIntrinsicWidth() > 0 && image.getIntrinsicHeight() > 0) {
                                mutableBitmap = Bitmap.createBitmap(image.getIntrinsicWidth(), image.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                            } else {
                                mutableBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
                            }
                            Canvas canvas = new Canvas(mutableBitmap);
                            image.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                            image.draw(canvas);

                            isImage = true;
                            showContentAds(mutableBitmap);
                        } else if ((contentAd.getLogo() != null && contentAd.getLogo().getDrawable() != null && contentAd.getLogo().getDrawable().getIntrinsicWidth() > 0 && contentAd.getLogo().getDrawable().getIntrinsicHeight() > 0)) {
                            // A narrow image with a usable logo drawable or logo URI still gets
                            // the image layout, but without a bitmap; with neither, the text
                            // layout is used.
                            isImage = true;
                            showContentAds(null);
                        } else if ((contentAd.getLogo() != null && contentAd.getLogo().getUri() != null && contentAd.getLogo().getUri().toString().length() > 0)) {
                            isImage = true;
                            showContentAds(null);
                        } else {
                            isImage = false;
                            showContentAds(null);
                        }
                    }
                } else if ((contentAd.getImages().get(0) != null) && (contentAd.getImages().get(0).getUri() != null && contentAd.getImages().get(0).getUri().toString().length() > 0)) {
                    // With no loaded drawable but a URI, the image is fetched on a worker thread;
                    // native_image_handler renders the ad once the result arrives, and nothing is
                    // shown before then.
                    Thread t = new Thread(new checkImgRunnable(getActivity(), current_provider, contentAd.getImages().get(0).getUri().toString()));
                    t.start();
                }
            }
        } else {
            showContentAds(null);
        }
    }

    /**
     * Renders the content ad in one of three forms: the phone image card in adView_wrapper2
     * (mutableBitmap may be null), a native banner in adView_wrapper, or a list item in
     * adView_wrapper2. Any exception is logged and the rest of the method is skipped.
     */
    protected void showContentAds(Bitmap mutableBitmap) {
        if (SharedClass.pro) return;
        if (getActivity() == null || !isAdded() || parent_view == null || getActivity().isFinishing()) return;
        try {
            LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (isImage && !isLarge) {

                // The badge and close button below are attached to this inflated layout, which
                // ContentAdViewHolder.create receives; the view added to adView_wrapper2 is
                // whatever populateListItem3 returns.
                ViewGroup ads_layout = (ViewGroup) vi.inflate(R.layout.item_content_ad_layout2, null);
                ContentAdViewHolder.create(ads_layout);

                // The "Ad" badge uses R.string.ad on a rounded background, with the text size in
                // dip.
                TextView badge_tv = new TextView(getActivity());
                badge_tv.setText(R.string.ad);
                badge_tv.setBackgroundResource(R.drawable.bg_round);
                if (isLarge) {
                    badge_tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                } else {
                    badge_tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                }
                badge_tv.setTextColor(getResources().getColor(R.color.word_color3));
                badge_tv.setIncludeFontPadding(false);
                if (isLarge) {
                    badge_tv.setPadding((int) (6.0f * screenDensity), (int) (3.0f * screenDensity), (int) (6.0f * screenDensity), (int) (3.0f * screenDensity));
                    ads_layout.findViewById(R.id.wrapper).setPadding(ads_layout.findViewById(R.id.wrapper).getPaddingLeft(), (int) getResources().getDimension(R.dimen.content_margin), ads_layout.findViewById(R.id.wrapper).getPaddingRight(), ads_layout.findViewById(R.id.wrapper).getPaddingBottom());
                } else {
                    // Phone padding is 3 dp at the sides and none vertically, converted with
                    // screenDensity; for example at density 3.0 that is 9 px left and right.
                    badge_tv.setPadding((int) (3.0f * screenDensity), (int) (0.0f * screenDensity), (int) (3.0f * screenDensity), (int) (0.0f * screenDensity));
                    // Only the top padding of the wrapper view changes, to content_margin_half;
                    // the other sides keep their existing padding.
                    ads_layout.findViewById(R.id.wrapper).setPadding(ads_layout.findViewById(R.id.wrapper).getPaddingLeft(), (int) getResources().getDimension(R.dimen.content_margin_half), ads_layout.findViewById(R.id.wrapper).getPaddingRight(), ads_layout.findViewById(R.id.wrapper).getPaddingBottom());
                }

                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                ((ViewGroup) ads_layout.findViewById(R.id.badge)).addView(badge_tv, lp);
                ads_layout.findViewById(R.id.badge).setVisibility(View.VISIBLE);
                adView_wrapper2.addView(ContentAdViewHolder.populateListItem3(contentAd, getActivity(),mutableBitmap));
                // The shared closeAdsListener is used when set; otherwise tapping the close button
                // collapses the block with hideAdAnimate.
                if (closeAdsListener != null) {
                    NativeAdsController.addCloseButton(getActivity(), ads_layout, closeAdsListener);
                } else {
                    NativeAdsController.addCloseButton(getActivity(), ads_layout, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            hideAdAnimate();
                        }
                    });
                }

            } else {
                if (isBanner) {

                    // Banner mode: NativeAdsController.generateContentAdBanner fills content_ad
                    // for the given width and theme and returns the inner view, or null when no
                    // banner can be built.
                    NativeContentAdView content_ad = new NativeContentAdView(getActivity());
                    View v = NativeAdsController.generateContentAdBanner(getActivity(), contentAd, content_ad, ads_width, isLight);
                    if (v != null) {
                        TextView badge_tv = new TextView(getActivity());
                        badge_tv.setText(R.string.ad);
                        badge_tv.setBackgroundResource(R.drawable.bg_round);
                        if (isLarge) {
                            badge_tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                        } else {
                            badge_tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                        }
                        badge_tv.setTextColor(getResources().getColor(R.color.word_color3));
                        badge_tv.setIncludeFontPadding(false);

                        if (isLarge) {
                            badge_tv.setPadding((int) (6.0f * screenDensity), (int) (3.0f * screenDensity), (int) (6.0f * screenDensity), (int) (3.0f * screenDensity));
                        } else {
                            badge_tv.setPadding((int) (3.0f * screenDensity), (int) (0.0f * screenDensity), (int) (3.0f * screenDensity), (int) (0.0f * screenDensity));
                        }

                        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        ((ViewGroup) v.findViewById(R.id.badge)).addView(badge_tv, lp);
                        v.findViewById(R.id.badge).setVisibility(View.VISIBLE);

                        // The light theme repaints the banner with background_color.
                        if (isLight) {
                            v.setBackgroundColor(getActivity().getResources().getColor(R.color.background_color));
                        }

                        // The container is added at the fixed native_banner_size height and left
                        // INVISIBLE; nothing in this method reveals it, and native_callback
                        // receives what=1.
                        adView_wrapper.addView(content_ad, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.native_banner_size)));
                        adView_wrapper.setVisibility(View.INVISIBLE);
                        if (native_callback != null) {
                            Message m = new Message();
                            m.what = 1;
                            native_callback.sendMessage(m);
                        }
                    } else if (!isBanner && !isLarge) {
                        prepareRectAds();
                    } else {
                        // When no native banner could be built, a Google banner is requested
                        // instead; large screens first inflate a new rectangle block and reset
                        // adView_wrapper and ads_width.
                        if (isLarge) {
                            View ads_layout = vi.inflate(R.layout.rectangle_ads, null);
                            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            lp.setMargins((int) getResources().getDimension(R.dimen.content_margin), (int) getResources().getDimension(R.dimen.content_margin_half), (int) getResources().getDimension(R.dimen.content_margin), (int) getResources().getDimension(R.dimen.content_margin_half));
                            ((ViewGroup) parent_view.findViewById(R.id.ads_block)).addView(ads_layout, lp);

                            adView_wrapper = (ViewGroup) ads_layout.findViewById(R.id.ads_wrapper1);
                            ads_width = (screen_w - getResources().getDimension(R.dimen.content_margin_half) * 2.0f - getResources().getDimension(R.dimen.content_margin_half) * 2.0f - getResources().getDimension(R.dimen.content_margin_half) * 2.0f);
                            adView_wrapper.setVisibility(View.GONE);

                        }
                        generateAds();
                    }
                } else {

                    // List-item mode: the heading of the inflated layout is set to the "ads"
                    // string and resized by the SharedClass helpers.
                    ViewGroup ads_layout = (ViewGroup) vi.inflate(R.layout.item_content_ad_layout, null);
                    ((TextView) ads_layout.findViewById(R.id.ads_title).findViewById(R.id.title)).setText(R.string.ads);
                    SharedClass.resizePadding(ads_layout.findViewById(R.id.ads_title).findViewById(R.id.title), getActivity());
                    SharedClass.resizeTextView((TextView) ads_layout.findViewById(R.id.ads_title).findViewById(R.id.title), getActivity());
                    ContentAdViewHolder.create(ads_layout);

                    if (isLarge) {
                        // Large screens use populateListItem with no close button, and btn_more is
                        // hidden.
                        adView_wrapper2.addView(ContentAdViewHolder.populateListItem(contentAd, getActivity()));
                        ads_layout.findViewById(R.id.btn_more).setVisibility(View.GONE);
                    } else {

                        // Phones use populateListItem2 and get a close button.
                        adView_wrapper2.addView(ContentAdViewHolder.populateListItem2(contentAd, getActivity()));
                        if (closeAdsListener != null) {
                            NativeAdsController.addCloseButton(getActivity(), ads_layout, closeAdsListener);
                        } else {
                            NativeAdsController.addCloseButton(getActivity(), ads_layout, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    hideAdAnimate();
                                }
                            });
                        }

                    }
                }
            }
            // adView_wrapper2 is made visible after every branch that did not throw, banner mode
            // included.
            if (adView_wrapper2 != null) {
                adView_wrapper2.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            SharedClass.appendLog(ex);
        }
    }

    /**
     * Decides how the AdMob app-install ad is drawn. In image mode outside banner mode, an ad with
     * video content uses the image layout without a bitmap. Otherwise the first image gets the
     * same 1.8 width-to-height test as content ads, with the icon instead of the logo as the
     * fallback. An image known only by URI is downloaded on a worker thread.
     */
    protected void showInstallAds() {

        if (SharedClass.pro) return;
        if (getActivity() == null || !isAdded() || parent_view == null || getActivity().isFinishing()) return;

        if (isImage && !isBanner) {

            // The video check comes first, so a video ad never triggers an image download.
            boolean has_video = appInstallAd.getVideoController().hasVideoContent();

            if (has_video) {
                isImage = true;
                showInstallAds(null);
            } else {

                if ((appInstallAd.getImages() != null) && (appInstallAd.getImages().size() > 0)) {
                    if ((appInstallAd.getImages().get(0) != null) && (appInstallAd.getImages().get(0).getDrawable() != null && appInstallAd.getImages().get(0).getDrawable().getIntrinsicWidth() > 0 && appInstallAd.getImages().get(0).getDrawable().getIntrinsicHeight() > 0)) {

                        Drawable image = appInstallAd.getImages().get(0).getDrawable();
                        if (image != null && image.getIntrinsicWidth() > 0 && image.getIntrinsicHeight() > 0) {
                            SharedClass.appendLog("image.getIntrinsicWidth()*1.0f/image.getIntrinsicHeight() " + image.getIntrinsicWidth() * 1.0f / image.getIntrinsicHeight());
                            // Example: 1280 x 720 gives about 1.78, just under 1.8, so the icon
                            // checks decide the layout.
                            if (image.getIntrinsicWidth() * 1.0f / image.getIntrinsicHeight() >= 1.8f) {
                                if (image instanceof BitmapDrawable) {
                                    BitmapDrawable bitmapDrawable = (BitmapDrawable) image;
                                    if (bitmapDrawable.getBitmap() != null) {
                                        isImage = true;
                                        showInstallAds(bitmapDrawable.getBitmap());
                                        return;
                                    }
                                }
                                Bitmap mutableBitmap;
                                if (image.getIntrinsicWidth() > 0 && image.getIntrinsicHeight() > 0) {
                                    mutableBitmap = Bitmap.createBitmap(image.getIntrinsicWidth(), image.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                                } else {
                                    mutableBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
                                }
                                Canvas canvas = new Canvas(mutableBitmap);
                                image.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                                image.draw(canvas);
                                isImage = true;
                                showInstallAds(mutableBitmap);
                            } else if ((appInstallAd.getIcon().getDrawable() != null && appInstallAd.getIcon().getDrawable().getIntrinsicWidth() > 0 && appInstallAd.getIcon().getDrawable().getIntrinsicHeight() > 0)) {
                                // A narrow image with a usable icon drawable or icon URI still
                                // gets the image layout without a bitmap; otherwise the text
                                // layout is used.
                                isImage = true;
                                showInstallAds(null);
                            } else if ((appInstallAd.getIcon().getUri() != null && appInstallAd.getIcon().getUri().toString().length() > 0)) {
                                isImage = true;
                                showInstallAds(null);
                            } else {
                                isImage = false;
                                showInstallAds(null);
                            }
                        }
                    } else if ((appInstallAd.getImages().get(0) != null) && (appInstallAd.getImages().get(0).getUri() != null && appInstallAd.getImages().get(0).getUri().toString().length() > 0)) {
                        // The download result reaches native_image_handler, which renders this
                        // install ad because appInstallAd is set.
                        Thread t = new Thread(new checkImgRunnable(getActivity(), current_provider, appInstallAd.getImages().get(0).getUri().toString()));
                        t.start();
                    }
                }
            }
        } else {
            showInstallAds(null);
        }
    }

    /**
     * Renders the app-install ad in the same three forms as content ads: phone image card, native
     * banner or list item. populateListItem3 also receives ads_width. Exceptions are logged and
     * end the method.
     */
    protected void showInstallAds(Bitmap mutableBitmap) {
        if (SharedClass.pro) return;
        if (getActivity() == null || !isAdded() || parent_view == null || getActivity().isFinishing()) return;

        try {
            LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (isImage && !isLarge) {

                // Badge and close button are attached to this inflated layout; the view added to
                // adView_wrapper2 comes from AppInstallAdViewHolder.populateListItem3.
                ViewGroup ads_layout = (ViewGroup) vi.inflate(R.layout.item_app_install_ad_layout2, null);
                AppInstallAdViewHolder.create(ads_layout);

                TextView badge_tv = new TextView(getActivity());
                badge_tv.setText(R.string.ad);
                badge_tv.setBackgroundResource(R.drawable.bg_round);
                if (isLarge) {
                    badge_tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                } else {
                    badge_tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                }
                badge_tv.setTextColor(getResources().getColor(R.color.word_color3));
                badge_tv.setIncludeFontPadding(false);
                if (isLarge) {
                    badge_tv.setPadding((int) (6.0f * screenDensity), (int) (3.0f * screenDensity), (int) (6.0f * screenDensity), (int) (3.0f * screenDensity));
                    ads_layout.findViewById(R.id.wrapper).setPadding(ads_layout.findViewById(R.id.wrapper).getPaddingLeft(), (int) getResources().getDimension(R.dimen.content_margin), ads_layout.findViewById(R.id.wrapper).getPaddingRight(), ads_layout.findViewById(R.id.wrapper).getPaddingBottom());
                } else {
                    // Phone badge padding is 3 dp at the sides and none vertically, scaled by
                    // screenDensity; the wrapper's top padding becomes content_margin_half.
                    badge_tv.setPadding((int) (3.0f * screenDensity), (int) (0.0f * screenDensity), (int) (3.0f * screenDensity), (int) (0.0f * screenDensity));
                    ads_layout.findViewById(R.id.wrapper).setPadding(ads_layout.findViewById(R.id.wrapper).getPaddingLeft(), (int) getResources().getDimension(R.dimen.content_margin_half), ads_layout.findViewById(R.id.wrapper).getPaddingRight(), ads_layout.findViewById(R.id.wrapper).getPaddingBottom());
                }

                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                ((ViewGroup) ads_layout.findViewById(R.id.badge)).addView(badge_tv, lp);
                ads_layout.findViewById(R.id.badge).setVisibility(View.VISIBLE);
                adView_wrapper2.addView(AppInstallAdViewHolder.populateListItem3(appInstallAd, getActivity(),mutableBitmap,ads_width));
                if (closeAdsListener != null) {
                    NativeAdsController.addCloseButton(getActivity(), ads_layout, closeAdsListener);
                } else {
                    NativeAdsController.addCloseButton(getActivity(), ads_layout, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            hideAdAnimate();
                        }
                    });
                }

            } else {
                if (isBanner) {
                    NativeAppInstallAdView install_ad = new NativeAppInstallAdView(getActivity());
                    // Banner mode: NativeAdsController.generateInstallAdBanner fills install_ad
                    // and returns the inner view, or null when no banner can be built.
                    View v = NativeAdsController.generateInstallAdBanner(getActivity(), appInstallAd, install_ad, ads_width, isLight);

                    // The badge is built before the null check but is attached only when a banner
                    // view exists.
                    TextView badge_tv = new TextView(getActivity());
                    badge_tv.setText(R.string.ad);
                    badge_tv.setBackgroundResource(R.drawable.bg_round);
                    if (isLarge) {
                        badge_tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                    } else {
                        badge_tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                    }
                    badge_tv.setTextColor(getResources().getColor(R.color.word_color3));
                    badge_tv.setIncludeFontPadding(false);

                    if (isLarge) {
                        badge_tv.setPadding((int) (6.0f * screenDensity), (int) (3.0f * screenDensity), (int) (6.0f * screenDensity), (int) (3.0f * screenDensity));
                    } else {
                        badge_tv.setPadding((int) (3.0f * screenDensity), (int) (0.0f * screenDensity), (int) (3.0f * screenDensity), (int) (0.0f * screenDensity));
                    }

                    FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                    if (v != null) {
                        ((ViewGroup) v.findViewById(R.id.badge)).addView(badge_tv, lp2);
                        v.findViewById(R.id.badge).setVisibility(View.VISIBLE);
                        if (isLight) {
                            v.setBackgroundColor(getActivity().getResources().getColor(R.color.background_color));
                        }

                        // The container is added at the fixed native_banner_size height and left
                        // INVISIBLE, and native_callback receives what=1.
                        adView_wrapper.addView(install_ad, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.native_banner_size)));
                        adView_wrapper.setVisibility(View.INVISIBLE);
                        if (native_callback != null) {
                            Message m = new Message();
                            m.what = 1;
                            native_callback.sendMessage(m);
                        }
                    } else if (!isBanner && !isLarge) {
                        prepareRectAds();
                    } else {
                        // With no native banner, large screens inflate a new rectangle block and
                        // reset adView_wrapper and ads_width before a Google banner is requested.
                        if (isLarge) {
                            View ads_layout = vi.inflate(R.layout.rectangle_ads, null);
                            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            lp.setMargins((int) getResources().getDimension(R.dimen.content_margin), (int) getResources().getDimension(R.dimen.content_margin_half), (int) getResources().getDimension(R.dimen.content_margin), (int) getResources().getDimension(R.dimen.content_margin_half));
                            ((ViewGroup) parent_view.findViewById(R.id.ads_block)).addView(ads_layout, lp);

                            adView_wrapper = (ViewGroup) ads_layout.findViewById(R.id.ads_wrapper1);
                            ads_width = (screen_w - getResources().getDimension(R.dimen.content_margin_half) * 2.0f - getResources().getDimension(R.dimen.content_margin_half) * 2.0f - getResources().getDimension(R.dimen.content_margin_half) * 2.0f);
                            adView_wrapper.setVisibility(View.GONE);

                        }
                        generateAds();
                    }
                } else {

                    // List-item mode: the heading is set to the "ads" string and resized before
                    // the holder is created.
                    ViewGroup ads_layout = (ViewGroup) vi.inflate(R.layout.item_app_install_ad_layout, null);
                    ((TextView) ads_layout.findViewById(R.id.ads_title).findViewById(R.id.title)).setText(R.string.ads);
                    SharedClass.resizePadding(ads_layout.findViewById(R.id.ads_title).findViewById(R.id.title), getActivity());
                    SharedClass.resizeTextView((TextView) ads_layout.findViewById(R.id.ads_title).findViewById(R.id.title), getActivity());
                    AppInstallAdViewHolder.create(ads_layout);

                    if (isLarge) {
                        // Large screens hide btn_more and add no close button.
                        adView_wrapper2.addView(AppInstallAdViewHolder.populateListItem(appInstallAd, getActivity()));
                        ads_layout.findViewById(R.id.btn_more).setVisibility(View.GONE);
                    } else {

                        // Phones get the populateListItem2 view plus a close button.
                        adView_wrapper2.addView(AppInstallAdViewHolder.populateListItem2(appInstallAd, getActivity()));
                        if (closeAdsListener != null) {
                            NativeAdsController.addCloseButton(getActivity(), ads_layout, closeAdsListener);
                        } else {
                            NativeAdsController.addCloseButton(getActivity(), ads_layout, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    hideAdAnimate();
                                }
                            });
                        }

                    }
                }
            }
            // adView_wrapper2 is made visible after every branch that did not throw.
            if (adView_wrapper2 != null) {
                adView_wrapper2.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            SharedClass.appendLog(ex);
        }
    }

    /**
     * Requests a Facebook native ad, creating a new NativeAd object on each call. Its listener
     * acts only while Facebook is current, the request is unclaimed and the reporting ad is the
     * one held in fbNativeAd, so callbacks from a replaced object are ignored.
     */
    protected void getFBNativeAds() {
        if (getActivity() == null) return;
        if (SharedClass.pro) return;
        if (!checkInternetConnection()) return;
        // The word-page placement id is the default; banner mode swaps in the banner placement.
        String use_id = getString(R.string.facebook_id_native_word);
        if (isBanner) {
            use_id = getString(R.string.facebook_id_native_banner);
        }
        SharedClass.appendLog("getFBNativeAds() " + use_id);
        fbNativeAd = new NativeAd(getActivity(), use_id);

        fbNativeAd.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onLoggingImpression(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError error) {
                // Ad error callback
                if (current_provider.equals("Facebook") && fbNativeAd == ad && !get_native_ads) {
                    // A failure claims the request, stops the timeout and moves the chain on to
                    // the next provider.
                    get_native_ads = true;
                    if (native_timer != null) native_timer.cancel();
                    native_timer = null;
                    if (SharedClass.isFullTracker) {
                        sendTrackerEvent("Native Ad behavior", "Fail to receive Facebook native Ad", error.getErrorMessage(), 1);
                        long end_time = System.currentTimeMillis();
                        long time_diff = end_time - time_start;
                        sendTrackerEvent("Native Ad behavior", "Callback (Facebook)", (time_diff / 1000) + "", end_time - time_start);
                    }
                    if (getActivity() != null) {
                        getNativeAds("Facebook");
                    }
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Ad loaded callback
                if (current_provider.equals("Facebook") && fbNativeAd == ad && !get_native_ads) {
                    // A load claims the request and stops the timeout before rendering.
                    get_native_ads = true;
                    if (native_timer != null) native_timer.cancel();
                    native_timer = null;
                    if (SharedClass.isFullTracker) {
                        sendTrackerEvent("Native Ad behavior", "Receive Facebook native Ad Title", fbNativeAd.getAdTitle(), 1);
                        long end_time = System.currentTimeMillis();
                        long time_diff = end_time - time_start;
                        sendTrackerEvent("Native Ad behavior", "Callback (Facebook)", (time_diff / 1000) + "", end_time - time_start);
                    }
                    if (getActivity() != null) {
                        // Banner mode renders showFBNativeBanner and large screens showFBNative;
                        // phones draw for the image layout using native_text_ratio, as AdMob does.
                        if (isBanner) {
                            showFBNativeBanner();
                        } else if (isLarge) {
                            showFBNative();
                        } else {
                            Random rand = new Random(new Random().nextInt());
                            int seed = rand.nextInt(100);
                            if (seed >= SharedClass.native_text_ratio) {
                                isImage = true;
                            } else {
                                isImage = false;
                            }
                            showFBNative2();
                        }
                    }
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                if (!isLarge) {
                    if (!isBanner) {
                    }
                }
            }
        });
        // Initiate a request to load an ad.

        try {
            // The request is issued inside a try block; if it throws, the request stays open and
            // the armed timeout moves the chain on later.
            SharedClass.appendLog(getClass().getSimpleName() + " " + "fbNativeAd.loadAd() " + fbNativeAd.isAdLoaded());
            fbNativeAd.loadAd();
        } catch (Exception ex) {
            SharedClass.appendLog(ex);
        } catch (NoClassDefFoundError ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Large-screen Facebook rendering: the view from NativeAdsController.generateFBNative is added
     * to adView_wrapper2 with no close button, and nothing is shown when that view is null.
     */
    protected void showFBNative() {
        if (SharedClass.pro) return;
        if (getActivity() == null || !isAdded() || parent_view == null || getActivity().isFinishing()) return;
        View ads_layout = NativeAdsController.generateFBNative(getActivity(), fbNativeAd);
        if (ads_layout != null) {

            adView_wrapper2.addView(ads_layout);


            adView_wrapper2.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Phone image decision for a Facebook ad: a cover image with a non-empty URL is downloaded on
     * a worker thread; otherwise a non-empty icon URL keeps the image layout without a bitmap, and
     * with neither the text layout is used.
     */
    protected void showFBNative2() {
        if (SharedClass.pro) return;
        if (getActivity() == null || !isAdded() || parent_view == null || getActivity().isFinishing()) return;
        if (isImage) {
            NativeAd.Image img = fbNativeAd.getAdCoverImage();
            if (img != null && img.getUrl().length() > 0) {
                Thread t = new Thread(new checkImgRunnable(getActivity(), current_provider, img.getUrl()));
                t.start();
            } else {
                if (fbNativeAd.getAdIcon() != null && fbNativeAd.getAdIcon().getUrl().length() > 0) {
                    showFBNative2(null);
                } else {
                    isImage = false;
                    showFBNative2(null);
                }
            }

        } else {
            showFBNative2(null);
        }
    }

    /**
     * Builds the phone Facebook item: generateFBNative3 with the downloaded bitmap, which may be
     * null, for the image layout, or generateFBNative2 for text. It then shows adView_wrapper2 and
     * adds a close button.
     */
    protected void showFBNative2(Bitmap mutableBitmap) {
        if (SharedClass.pro) return;
        if (getActivity() == null || !isAdded() || parent_view == null || getActivity().isFinishing()) return;
        ViewGroup ads_layout;
        if (isImage) {
            ads_layout = NativeAdsController.generateFBNative3(getActivity(), fbNativeAd, mutableBitmap);
        } else {
            ads_layout = NativeAdsController.generateFBNative2(getActivity(), fbNativeAd);
        }
        if (ads_layout != null) {

            adView_wrapper2.addView(ads_layout);
            adView_wrapper2.setVisibility(View.VISIBLE);
            if (closeAdsListener != null) {
                NativeAdsController.addCloseButton(getActivity(), ads_layout, closeAdsListener);
            } else {
                NativeAdsController.addCloseButton(getActivity(), ads_layout, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        hideAdAnimate();
                    }
                });
            }
        }
    }

    /**
     * Facebook banner rendering into adView_wrapper at native_banner_size height, left INVISIBLE
     * with what=1 sent to native_callback. When no banner view can be built, a Google banner is
     * requested instead, after large screens inflate a new rectangle block.
     */
    protected void showFBNativeBanner() {
        if (SharedClass.pro) return;
        if (getActivity() == null || !isAdded() || parent_view == null || getActivity().isFinishing()) return;
        try {

            View v = null;

            v = NativeAdsController.generateFBNativeBanner(getActivity(), fbNativeAd, ads_width, isLight);
            if (v != null) {
                if (isLight) {
                    v.setBackgroundColor(getActivity().getResources().getColor(R.color.background_color));

                }

                adView_wrapper.addView(v, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.native_banner_size)));
                adView_wrapper.setVisibility(View.INVISIBLE);
                if (native_callback != null) {
                    Message m = new Message();
                    m.what = 1;
                    native_callback.sendMessage(m);
                }
            } else if (!isBanner && !isLarge) {
                prepareRectAds();
            } else {
                if (isLarge) {
                    LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View ads_layout = vi.inflate(R.layout.rectangle_ads, null);
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp.setMargins((int) getResources().getDimension(R.dimen.content_margin), (int) getResources().getDimension(R.dimen.content_margin_half), (int) getResources().getDimension(R.dimen.content_margin), (int) getResources().getDimension(R.dimen.content_margin_half));
                    ((ViewGroup) parent_view.findViewById(R.id.ads_block)).addView(ads_layout, lp);

                    adView_wrapper = (ViewGroup) ads_layout.findViewById(R.id.ads_wrapper1);
                    ads_width = (screen_w - getResources().getDimension(R.dimen.content_margin_half) * 2.0f - getResources().getDimension(R.dimen.content_margin_half) * 2.0f - getResources().getDimension(R.dimen.content_margin_half) * 2.0f);
                    adView_wrapper.setVisibility(View.GONE);

                }
                generateAds();
            }
        } catch (Exception ex) {
            SharedClass.appendLog(ex);
        }
    }

    /**
     * Requests a Flurry native ad. Creating the object, setting its listener and fetching all sit
     * in one try block; any exception there settles the request as failed and moves the chain on
     * straight away.
     */
    protected void getFlurryNativeAds() {
        if (getActivity() == null) return;
        if (SharedClass.pro) return;
        if (!checkInternetConnection()) return;
        // The word-page ad space is the default; banner mode swaps in the banner space.
        String use_id = getString(R.string.flurry_id_native_word);
        if (isBanner) {
            use_id = getString(R.string.flurry_id_native_banner);
        }

        try {
            mFlurryAdNative = new FlurryAdNative(getActivity(), use_id);
            mFlurryAdNative.setListener(new FlurryAdNativeListener() {
                @Override
                public void onFetched(FlurryAdNative flurryAdNative) {
                    // Only the object currently held in mFlurryAdNative may settle the request, so
                    // results from an earlier, replaced fetch are ignored.
                    if (current_provider.equals("Flurry") && !get_native_ads && flurryAdNative == mFlurryAdNative) {
                        get_native_ads = true;
                        if (native_timer != null) native_timer.cancel();
                        native_timer = null;

                        if (SharedClass.isFullTracker) {
                            try {
                                // The tracker title is taken from the "headline" asset, or from
                                // "source" when the headline is missing or empty; if reading the
                                // assets throws, only the generic receive event is sent.
                                if (flurryAdNative.getAsset("headline") != null && flurryAdNative.getAsset("headline").getValue().length() > 0) {
                                    sendTrackerEvent("Native Ad behavior", "Receive Flurry native Ad Title", flurryAdNative.getAsset("headline").getValue(), 1);
                                } else if (flurryAdNative.getAsset("source") != null && flurryAdNative.getAsset("source").getValue().length() > 0) {
                                    sendTrackerEvent("Native Ad behavior", "Receive Flurry native Ad Title", flurryAdNative.getAsset("source").getValue(), 1);
                                }
                                sendTrackerEvent("Native Ad behavior", "Receive Flurry native Ad", "", 1);
                            } catch (Exception ex) {
                                sendTrackerEvent("Native Ad behavior", "Receive Flurry native Ad", "", 1);
                            }
                            long end_time = System.currentTimeMillis();
                            long time_diff = end_time - time_start;
                            sendTrackerEvent("Native Ad behavior", "Callback (Flurry)", (time_diff / 1000) + "", end_time - time_start);
                        }
                        if (getActivity() != null) {
                            // Rendering mode follows the same rules as the other providers:
                            // banner, large, or a random image-or-text draw on phones.
                            if (isBanner) {
                                showFlurryNativeBanner();
                            } else if (isLarge) {
                                showFlurryNative();
                            } else {
                                Random rand = new Random(new Random().nextInt());
                                int seed = rand.nextInt(100);
                                if (seed >= SharedClass.native_text_ratio) {
                                    isImage = true;
                                } else {
                                    isImage = false;
                                }
                                showFlurryNative2();
                            }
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
                    if (!isLarge) {
                        if (!isBanner) {
                        }
                    }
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
                    SharedClass.appendLog("Flurry " + flurryAdErrorType.name() + " " + i);
                    // The object that reported the error is always removed and destroyed, even
                    // when it is stale; only the current, unclaimed one moves the chain on.
                    if (flurryAdNative != null) {
                        flurryAdNative.removeTrackingView();
                        flurryAdNative.destroy();
                    }
                    if (current_provider.equals("Flurry") && !get_native_ads && flurryAdNative == mFlurryAdNative) {
                        if (native_timer != null) native_timer.cancel();
                        native_timer = null;
                        get_native_ads = true;
                        if (SharedClass.isFullTracker) {
                            sendTrackerEvent("Native Ad behavior", "Fail to receive Flurry native Ad", flurryAdErrorType.toString(), 1);
                            long end_time = System.currentTimeMillis();
                            long time_diff = end_time - time_start;
                            sendTrackerEvent("Native Ad behavior", "Callback (Flurry)", (time_diff / 1000) + "", end_time - time_start);
                        }
                        if (getActivity() != null) {
                            getNativeAds("Flurry");
                        }
                    }

                }
            });
            mFlurryAdNative.fetchAd();
        } catch (Exception ex) {
            // The synchronous failure path mirrors onError: it stops the timeout, claims the
            // request, reports and moves to the next provider.
            if (native_timer != null) native_timer.cancel();
            native_timer = null;
            get_native_ads = true;
            if (SharedClass.isFullTracker) {
                sendTrackerEvent("Native Ad behavior", "Fail to receive Flurry native Ad", ex.toString(), 1);
                long end_time = System.currentTimeMillis();
                long time_diff = end_time - time_start;
                sendTrackerEvent("Native Ad behavior", "Callback (Flurry)", (time_diff / 1000) + "", end_time - time_start);
            }
            if (getActivity() != null) {
                getNativeAds("Flurry");
            }
        }

    }

    /**
     * Large-screen Flurry rendering. The whole adView_wrapper2 becomes the tracking view before
     * the generated layout is added and shown.
     */
    protected void showFlurryNative() {
        if (SharedClass.pro) return;
        if (getActivity() == null || !isAdded() || parent_view == null || getActivity().isFinishing()) return;
        View ads_layout = NativeAdsController.generateFlurryNative(getActivity(), mFlurryAdNative);
        if (ads_layout != null) {
            mFlurryAdNative.setTrackingView(adView_wrapper2);
            adView_wrapper2.addView(ads_layout);
            adView_wrapper2.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Phone image decision for a Flurry ad: the first asset named "secHqImage" is downloaded on a
     * worker thread; without one, the text layout is used.
     */
    protected void showFlurryNative2() {
        if (SharedClass.pro) return;
        if (getActivity() == null || !isAdded() || parent_view == null || getActivity().isFinishing()) return;

        if (isImage) {
            FlurryAdNativeAsset[] asset_list = new FlurryAdNativeAsset[mFlurryAdNative.getAssetList().size()];
            mFlurryAdNative.getAssetList().toArray(asset_list);
            for (int i = 0; i < asset_list.length; i++) {
                FlurryAdNativeAsset asset = asset_list[i];
                if (asset.getName().equals("secHqImage")) {
                    Thread t = new Thread(new checkImgRunnable(getActivity(), current_provider, asset.getValue()));
                    t.start();
                    return;
                }
            }
            isImage = false;
            showFlurryNative2(null);
        } else {
            showFlurryNative2(null);
        }
    }

    /**
     * Builds the phone Flurry item with generateFlurryNative3 (bitmap may be null) or
     * generateFlurryNative2. It registers adView_wrapper2 as the tracking view, shows the wrapper
     * and adds a close button.
     */
    protected void showFlurryNative2(Bitmap mutableBitmap) {
        if (SharedClass.pro) return;
        if (getActivity() == null || !isAdded() || parent_view == null || getActivity().isFinishing()) return;
        ViewGroup ads_layout = null;

        if (isImage) {
            ads_layout = NativeAdsController.generateFlurryNative3(getActivity(), mFlurryAdNative, mutableBitmap);
        } else {
            ads_layout = NativeAdsController.generateFlurryNative2(getActivity(), mFlurryAdNative);
        }
        if (ads_layout != null) {
            mFlurryAdNative.setTrackingView(adView_wrapper2);
            adView_wrapper2.addView(ads_layout);
            adView_wrapper2.setVisibility(View.VISIBLE);
            if (closeAdsListener != null) {
                NativeAdsController.addCloseButton(getActivity(), ads_layout, closeAdsListener);
            } else {
                NativeAdsController.addCloseButton(getActivity(), ads_layout, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        hideAdAnimate();
                    }
                });
            }
        }
    }

    protected void showFlurryNativeBanner() {
        if (SharedClass.pro) return;
        if (getActivity() == null || !isAdded() || parent_view == null || getActivity().isFinishing()) return;
        try {

            // For banners the tracking view is adView_wrapper, registered before the banner is
            // generated.
            mFlurryAdNative.setTrackingView(adView_wrapper);
            View v = null;
            v = NativeAdsController.generateFlurryNativeBanner(getActivity(), mFlurryAdNative, ads_width, isLight);
            if (v != null) {
                if (isLight) {
                    v.setBackgroundColor(getActivity().getResources().getColor(R.color.background_color));

                }

                // The banner is added at native_banner_size height and left INVISIBLE, and
                // native_callback receives what=1; without a banner view, a Google banner is
                // requested instead.
                adView_wrapper.addView(v, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.native_banner_size)));
                adView_wrapper.setVisibility(View.INVISIBLE);
                if (native_callback != null) {
                    Message m = new Message();
                    m.what = 1;
                    native_callback.sendMessage(m);
                }
            } else if (!isBanner && !isLarge) {
                prepareRectAds();
            } else {
                if (isLarge) {
                    LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View ads_layout = vi.inflate(R.layout.rectangle_ads, null);
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp.setMargins((int) getResources().getDimension(R.dimen.content_margin), (int) getResources().getDimension(R.dimen.content_margin_half), (int) getResources().getDimension(R.dimen.content_margin), (int) getResources().getDimension(R.dimen.content_margin_half));
                    ((ViewGroup) parent_view.findViewById(R.id.ads_block)).addView(ads_layout, lp);

                    adView_wrapper = (ViewGroup) ads_layout.findViewById(R.id.ads_wrapper1);
                    ads_width = (screen_w - getResources().getDimension(R.dimen.content_margin_half) * 2.0f - getResources().getDimension(R.dimen.content_margin_half) * 2.0f - getResources().getDimension(R.dimen.content_margin_half) * 2.0f);
                    adView_wrapper.setVisibility(View.GONE);
                }
                generateAds();
            }
        } catch (Exception ex) {
            SharedClass.appendLog(ex);
        }
    }

    /**
     * Worker-thread task that loads one native-ad image and classifies it for
     * native_image_handler: what=2 with the bitmap when it is at least 1.8 times as wide as it is
     * tall, what=3 when it is narrower, and what=1 on an empty source or any error. It records the
     * provider at construction so the result can be matched to the request that started it.
     */
    private class checkImgRunnable implements Runnable {

        Context context;
        String provider, img_source;

        public checkImgRunnable(Context context, String provider, String src) {
            this.context = context;
            this.provider = provider;
            this.img_source = src;
        }

        public void run() {
            // Checked again on the worker thread, since the fragment may have detached between
            // scheduling and running.
            if (!isAdded() || parent_view == null || getActivity() == null || getActivity().isFinishing()) return;
            Bitmap mutableBitmap;
            Message msg = new Message();
            // An empty source is reported as a failure without any I/O.
            if (img_source.length() > 0) {
                try {
                    // The startsWith("http") test covers both http and https URLs.
                    if (img_source.startsWith("http")) {
                        HttpURLConnection connection = null;
                        InputStream input = null;
                        try {
                            URL url = new URL(img_source);
                            connection = (HttpURLConnection) url.openConnection();
                            connection.connect();
                            input = connection.getInputStream();
                            // decodeStream returns null for data it cannot decode; the size read
                            // that follows then throws, and the catch turns that into what=1.
                            mutableBitmap = BitmapFactory.decodeStream(input);
                            SharedClass.appendLog("bitmap.getIntrinsicWidth()*1.0f/bitmap.getIntrinsicHeight() " + mutableBitmap.getWidth() * 1.0f / mutableBitmap.getHeight());
                            if (mutableBitmap.getWidth() * 1.0f / mutableBitmap.getHeight() >= 1.8f) {
                                msg.what = 2;
                                // Worked example: a 1200 x 600 image has a ratio of 2.0, so
                                // what=2. With ads_width 752 it is wider than the ad, so it is
                                // scaled to 752 x 417, since 752 / 1.8 is about 417.8 and the int
                                // cast truncates it.
                                if (mutableBitmap.getWidth() > ads_width) {
                                    Bitmap resized = Bitmap.createScaledBitmap(mutableBitmap, (int) ads_width, (int) ((ads_width) / 1.8f), false);
                                    msg.obj = resized;
                                } else {
                                    msg.obj = mutableBitmap;
                                }
                            } else {
                                // An 800 x 800 image has a ratio of 1.0, giving what=3; the
                                // handler then uses the icon or logo path.
                                msg.what = 3;
                            }
                        } catch (Exception ex) {
                            SharedClass.appendLog(ex);
                            msg.what = 1;
                        } finally {
                            try {
                                if (input != null) input.close();
                            } catch (Exception ex) {
                            }
                            // The connection is closed in finally, so it is released on both
                            // success and failure.
                            if (connection != null) connection.disconnect();
                        }
                    } else {
                        InputStream inputStream = null;
                        try {
                            // Any other source is parsed as a Uri and opened through the
                            // ContentResolver of the context passed to the constructor.
                            inputStream = context.getContentResolver().openInputStream(Uri.parse(img_source));
                            mutableBitmap = BitmapFactory.decodeStream(inputStream);
                            SharedClass.appendLog("bitmap.getIntrinsicWidth()*1.0f/bitmap.getIntrinsicHeight() " + mutableBitmap.getWidth() * 1.0f / mutableBitmap.getHeight());
                            if (mutableBitmap.getWidth() * 1.0f / mutableBitmap.getHeight() >= 1.8f) {
                                msg.what = 2;
                                if (mutableBitmap.getWidth() > ads_width) {
                                    Bitmap resized = Bitmap.createScaledBitmap(mutableBitmap, (int) ads_width, (int) ((ads_width) / 1.8f), false);
                                    msg.obj = resized;
                                } else {
                                    msg.obj = mutableBitmap;
                                }
                            } else {
                                msg.what = 3;
                            }
                        } catch (Exception ex) {
                            SharedClass.appendLog(ex);
                            msg.what = 1;
                        } finally {
                            try {
                                if (inputStream != null) inputStream.close();
                            } catch (Exception ex) {
                            }
                        }
                    }
                } catch (Exception ex) {
                    msg.what = 1;
                    SharedClass.appendLog(ex);
                }
            } else {

                msg.what = 1;
            }
            // The result is delivered only if its provider is still current, so a download that
            // finishes after the chain moved on is dropped.
            if (provider.equals(current_provider)) {
                if (native_image_handler != null) {
                    native_image_handler.sendMessage(msg);
                }
            }
        }
    }
    // Handle messages on the main thread

    protected Handler native_image_handler = new Handler() {

        // Runs on the main thread and turns a checkImgRunnable result into a rendered ad for the
        // current provider: what=1 forces the text layout, what=2 with a bitmap renders the image
        // layout with that picture, and any other result uses the image layout without a picture,
        // or for AdMob decides from the icon or logo.
        @Override
        public void handleMessage(final Message msg) {

            // The fragment may have detached while the image was loading; in that case the result
            // is discarded.
            if (!isAdded() || parent_view == null) return;
            if (getActivity() == null || getActivity().isFinishing()) return;

            if (current_provider.equals("Admob")) {

                // appInstallAd is set only when the latest AdMob ad is an install ad, because a
                // content load clears it; otherwise contentAd is rendered.
                if (appInstallAd != null) {
                    if (msg.what == 1) {
                        isImage = false;
                        showInstallAds(null);
                    } else if (msg.what == 2 && msg.obj != null) {

                        isImage = true;
                        showInstallAds((Bitmap) msg.obj);
                    } else {
                        // For a narrow install image, a usable icon drawable or icon URI keeps the
                        // image layout without a bitmap; otherwise the text layout is used.
                        if (appInstallAd.getIcon() != null) {
                            if ((appInstallAd.getIcon().getDrawable() != null && appInstallAd.getIcon().getDrawable().getIntrinsicWidth() > 0 && appInstallAd.getIcon().getDrawable().getIntrinsicHeight() > 0)) {
                                isImage = true;

                                showInstallAds(null);
                            } else if ((appInstallAd.getIcon().getUri() != null && appInstallAd.getIcon().getUri().toString().length() > 0)) {
                                isImage = true;
                                showInstallAds(null);
                            } else {
                                isImage = false;
                                showInstallAds(null);
                            }
                        } else {
                            isImage = false;
                            showInstallAds(null);
                        }
                    }
                } else {
                    if (msg.what == 1) {
                        isImage = false;
                        showContentAds(null);
                    } else if (msg.what == 2 && msg.obj != null) {

                        isImage = true;
                        showContentAds((Bitmap) msg.obj);
                    } else {
                        // Content ads apply the same narrow-image rule, using the logo instead of
                        // the icon.
                        if (contentAd.getLogo() != null) {
                            if ((contentAd.getLogo().getDrawable() != null && contentAd.getLogo().getDrawable().getIntrinsicWidth() > 0 && contentAd.getLogo().getDrawable().getIntrinsicHeight() > 0)) {
                                isImage = true;

                                showContentAds(null);
                            } else if ((contentAd.getLogo().getUri() != null && contentAd.getLogo().getUri().toString().length() > 0)) {
                                isImage = true;
                                showContentAds(null);
                            } else {
                                isImage = false;
                                showContentAds(null);
                            }
                        } else {
                            isImage = false;
                            showContentAds(null);
                        }
                    }
                }
            } else if (current_provider.equals("Facebook")) {
                // Facebook, Flurry and MoPub skip the icon check here: any result other than 1 or
                // a usable bitmap still gets the image layout without a bitmap.
                if (fbNativeAd == null) return;
                if (msg.what == 1) {
                    isImage = false;
                    showFBNative2(null);
                } else if (msg.what == 2 && msg.obj != null) {

                    isImage = true;
                    showFBNative2((Bitmap) msg.obj);
                } else {

                    isImage = true;
                    showFBNative2(null);
                }
            } else if (current_provider.equals("Flurry")) {
                if (mFlurryAdNative == null) return;

                if (msg.what == 1) {
                    isImage = false;
                    showFlurryNative2(null);
                } else if (msg.what == 2 && msg.obj != null) {

                    isImage = true;
                    showFlurryNative2((Bitmap) msg.obj);
                } else {

                    isImage = true;
                    showFlurryNative2(null);
                }

            } else if (current_provider.equals("MoPub")) {
                // MoPub needs both the request object and the ad stored by showMoPubNative2 when
                // the download started.
                if (mopubNativeAd == null || mopubNative == null) return;
                if (msg.what == 1) {
                    isImage = false;
                    showMoPubNative2(mopubNative, null);
                } else if (msg.what == 2 && msg.obj != null) {

                    isImage = true;
                    showMoPubNative2(mopubNative, (Bitmap) msg.obj);
                } else {

                    isImage = true;
                    showMoPubNative2(mopubNative, null);
                }

            }
            super.handleMessage(msg);
        }
    };

    /**
     * Runs on the main thread when the timeout task posts to it. The task has already claimed the
     * request; this moves the chain on from current_provider, provided the fragment is still
     * attached and its activity is alive.
     */
    protected Handler native_timeouthandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            if (!isAdded() || parent_view == null) return;
            if (getActivity() == null || getActivity().isFinishing()) return;
            get_native_ads = true;
            getNativeAds(current_provider);
            super.handleMessage(msg);
        }
    };

    /**
     * Collapses the native block in adView_wrapper2 over 200 ms by fading it out while shrinking
     * its height to 0, then sets it to GONE. Before Honeycomb it is hidden at once.
     */
    protected void hideAdAnimate() {
        if (adView_wrapper2 == null) return;
        if (getActivity() == null || getActivity().isFinishing()) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

            // The fade animator starts immediately and runs alongside the height animator started
            // below.
            ObjectAnimator anim = ObjectAnimator.ofFloat(this, "alpha", 1f, 0);
            anim.setDuration(200);
            anim.setTarget(adView_wrapper2);
            anim.start();
            // The height animation runs from the wrapper's current pixel height to 0.
            anim = ObjectAnimator.ofInt(this, "height", adView_wrapper2.getHeight(), 0);
            anim.setDuration(200);
            anim.setTarget(adView_wrapper2);
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {

                    if (adView_wrapper2 != null) {
                        ViewGroup.LayoutParams lp = adView_wrapper2.getLayoutParams();
                        // The value is read by the property name "height", the name given to
                        // ofInt; on each frame it is written into the layout params and applied
                        // with setLayoutParams.
                        int value_height = (Integer) valueAnimator.getAnimatedValue("height");
                        lp.height = value_height;

                        adView_wrapper2.setLayoutParams(lp);
                    }

                }
            });
            anim.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // GONE at the end removes the collapsed block from the layout.
                    if (adView_wrapper2 != null)
                        adView_wrapper2.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            anim.start();
        } else {
            if (adView_wrapper2 != null)
                adView_wrapper2.setVisibility(View.GONE);
        }
    }

    /**
     * Requests a MoPub native ad. When no MoPubNative exists, it creates one with its listener and
     * registers one renderer that matches the layout mode. It then asks for the assets that mode
     * needs. Settling follows the same rules as the other providers, guarded by current_provider
     * and get_native_ads.
     */
    protected void getMopubNativeAds() {
        if (getActivity() == null) return;
        if (SharedClass.pro) return;
        if (!checkInternetConnection()) return;
        // Network calls made through MoPub's Networking helper are switched to HTTPS before the
        // request.
        Networking.useHttps(true);
        if (mopubNativeAd == null) {
            mopubNativeAd = new MoPubNative(getActivity(), getString(R.string.mopub_id), new MoPubNative.MoPubNativeNetworkListener() {
                @Override
                public void onNativeLoad(com.mopub.nativeads.NativeAd nativeAd) {
                    if (current_provider.equals("MoPub") && !get_native_ads) {
                        // A load claims the request and stops the timeout before rendering.
                        get_native_ads = true;
                        if (native_timer != null) native_timer.cancel();
                        native_timer = null;

                        if (SharedClass.isFullTracker) {
                            try {
                                // The title is read through a cast to StaticNativeAd; if the cast
                                // or read throws, the catch still sends the generic receive event.
                                if (((StaticNativeAd) nativeAd.getBaseNativeAd()).getTitle() != null && ((StaticNativeAd) nativeAd.getBaseNativeAd()).getTitle().length() > 0) {
                                    sendTrackerEvent("Native Ad behavior", "Receive MoPub native Ad Title", ((StaticNativeAd) nativeAd.getBaseNativeAd()).getTitle(), 1);
                                }
                                sendTrackerEvent("Native Ad behavior", "Receive MoPub native Ad", "", 1);
                            } catch (Exception ex) {
                                sendTrackerEvent("Native Ad behavior", "Receive MoPub native Ad", "", 1);
                            }
                            long end_time = System.currentTimeMillis();
                            long time_diff = end_time - time_start;
                            sendTrackerEvent("Native Ad behavior", "Callback (MoPub)", (time_diff / 1000) + "", end_time - time_start);
                        }

                        if (getActivity() != null) {
                            // Rendering follows isImage as drawn when the request was set up,
                            // since the registered renderer's layout depends on it.
                            if (isBanner) {
                                showMopubNativeBanner(nativeAd);
                            } else if (isLarge) {
                                showMoPubNative(nativeAd);
                            } else {
                                showMoPubNative2(nativeAd);
                            }
                        }
                    }
                }

                @Override
                public void onNativeFail(NativeErrorCode errorCode) {

                    if (current_provider.equals("MoPub") && !get_native_ads) {
                        // A failure claims the request and moves on to the next provider in the
                        // list.
                        if (native_timer != null) native_timer.cancel();
                        native_timer = null;
                        get_native_ads = true;
                        if (SharedClass.isFullTracker) {
                            SharedClass.sendTrackerEvent(tracker, "Native Ad behavior", "Fail to receive MoPub native Ad", errorCode.name(), 1);
                            long end_time = System.currentTimeMillis();
                            long time_diff = end_time - time_start;
                            sendTrackerEvent("Native Ad behavior", "Callback (MoPub)", (time_diff / 1000) + "", end_time - time_start);
                        }
                        if (getActivity() != null) {
                            getNativeAds("MoPub");
                        }
                    }
                    // Invoke next ad source
                }

            });
            // The banner binder maps the native_ad_layout_banner3 views and is used as is in
            // banner mode.
            ViewBinder viewBinder = new ViewBinder.Builder(R.layout.native_ad_layout_banner3)
                    .iconImageId(R.id.icon)
                    .titleId(R.id.title)
                    .textId(R.id.content)
                    .callToActionId(R.id.call_to_action_tv)
                    .privacyInformationIconImageId(R.id.provider_icon2)
                    .addExtra("sponsoredtext", R.id.sponsor)
                    .build();
            // The image-or-text draw happens here, before the ad loads, because phones need a
            // renderer with or without a main image slot.
            Random rand = new Random(new Random().nextInt());
            int seed = rand.nextInt(100);
            if (seed >= SharedClass.native_text_ratio) {
                isImage = true;
            } else {
                isImage = false;
            }
            if (!isBanner) {
                if (isLarge) {
                    // Large screens bind item_native_ad_layout with the icon and no main image.
                    viewBinder = new ViewBinder.Builder(R.layout.item_native_ad_layout)
                            .iconImageId(R.id.icon)
                            .titleId(R.id.title)
                            .textId(R.id.word)
                            .callToActionId(R.id.btn_more)
                            .privacyInformationIconImageId(R.id.provider_icon2)
                            .addExtra("sponsoredtext", R.id.sponsor_title)
                            .build();
                    MoPubStaticNativeAdRenderer moPubStaticNativeAdRenderer = new MoPubStaticNativeAdRenderer(
                            viewBinder);
                    mopubNativeAd.registerAdRenderer(moPubStaticNativeAdRenderer);
                } else {
                    if (isImage) {
                        // The phone image layout binds the main image to R.id.icon and the icon to
                        // R.id.icon2 in item_native_ad_layout2.
                        viewBinder = new ViewBinder.Builder(R.layout.item_native_ad_layout2)
                                .mainImageId(R.id.icon)
                                .iconImageId(R.id.icon2)
                                .titleId(R.id.title)
                                .textId(R.id.word)
                                .callToActionId(R.id.btn_more)
                                .privacyInformationIconImageId(R.id.icon_sponsor)
                                .addExtra("sponsoredtext", R.id.sponsor_title)
                                .build();
                        MoPubStaticNativeAdRenderer moPubStaticNativeAdRenderer = new MoPubStaticNativeAdRenderer(
                                viewBinder);
                        mopubNativeAd.registerAdRenderer(moPubStaticNativeAdRenderer);


                    } else {
                        // The phone text layout uses the same binder as large screens.
                        viewBinder = new ViewBinder.Builder(R.layout.item_native_ad_layout)
                                .iconImageId(R.id.icon)
                                .titleId(R.id.title)
                                .textId(R.id.word)
                                .callToActionId(R.id.btn_more)
                                .privacyInformationIconImageId(R.id.provider_icon2)
                                .addExtra("sponsoredtext", R.id.sponsor_title)
                                .build();
                        MoPubStaticNativeAdRenderer moPubStaticNativeAdRenderer = new MoPubStaticNativeAdRenderer(
                                viewBinder);
                        mopubNativeAd.registerAdRenderer(moPubStaticNativeAdRenderer);
                    }
                }
            } else {
                MoPubStaticNativeAdRenderer moPubStaticNativeAdRenderer = new MoPubStaticNativeAdRenderer(
                        viewBinder);
                mopubNativeAd.registerAdRenderer(moPubStaticNativeAdRenderer);

            }
        }
        try {
            // Banners ask for title, text, call-to-action and icon; every other mode also asks for
            // MAIN_IMAGE.
            EnumSet<RequestParameters.NativeAdAsset> assetsSet = EnumSet.of(
                    RequestParameters.NativeAdAsset.TITLE,
                    RequestParameters.NativeAdAsset.TEXT,
                    RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT,
                    RequestParameters.NativeAdAsset.ICON_IMAGE);
            if (!isBanner) {
                assetsSet = EnumSet.of(RequestParameters.NativeAdAsset.TITLE,
                        RequestParameters.NativeAdAsset.TEXT,
                        RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT,
                        RequestParameters.NativeAdAsset.MAIN_IMAGE,
                        RequestParameters.NativeAdAsset.ICON_IMAGE);
            }
            RequestParameters requestParameters = new RequestParameters.Builder()
                    .desiredAssets(assetsSet)
                    .build();
            // A new request is made on every call, even when the MoPubNative object already
            // existed.
            mopubNativeAd.makeRequest(requestParameters);
        } catch (Exception ex) {
            SharedClass.appendLog(ex);
        }
    }

    /**
     * Large-screen MoPub rendering: the view from generateMopubNative is added to adView_wrapper2
     * and shown, with no close button.
     */
    protected void showMoPubNative(final com.mopub.nativeads.NativeAd nativeAds) {

        if (SharedClass.pro) return;
        if (getActivity() == null || !isAdded() || parent_view == null || getActivity().isFinishing()) return;
        View ads_layout = NativeAdsController.generateMopubNative(getActivity(), nativeAds);
        if (ads_layout != null) {

            adView_wrapper2.addView(ads_layout);


            adView_wrapper2.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Phone image decision for a MoPub ad: a main image URL is downloaded on a worker thread after
     * the ad is stored in mopubNative for native_image_handler. Otherwise a non-empty icon URL
     * keeps the image layout without a bitmap, and with neither the text layout is used.
     */
    protected void showMoPubNative2(final com.mopub.nativeads.NativeAd nativeAds) {

        if (SharedClass.pro) return;
        if (getActivity() == null || !isAdded() || parent_view == null || getActivity().isFinishing()) return;

        if (isImage) {
            String img = ((StaticNativeAd) nativeAds.getBaseNativeAd()).getMainImageUrl();
            if (img != null && img.length() > 0) {
                // Stored only on the download path, because the handler renders later from this
                // field.
                mopubNative = nativeAds;
                Thread t = new Thread(new checkImgRunnable(getActivity(), current_provider, img));
                t.start();
            } else {
                img = ((StaticNativeAd) nativeAds.getBaseNativeAd()).getIconImageUrl();
                if (img != null && img.length() > 0) {
                    showMoPubNative2(nativeAds, null);
                } else {
                    isImage = false;
                    showMoPubNative2(nativeAds, null);
                }
            }
        } else {
            showMoPubNative2(nativeAds, null);
        }
    }

    /**
     * Builds the phone MoPub item with generateMopubNative3 (bitmap may be null) or
     * generateMopubNative2, shows adView_wrapper2 and adds a close button that uses the shared
     * listener or hideAdAnimate.
     */
    protected void showMoPubNative2(final com.mopub.nativeads.NativeAd nativeAds, Bitmap mutableBitmap) {
        if (SharedClass.pro) return;
        if (getActivity() == null || !isAdded() || parent_view == null || getActivity().isFinishing()) return;
        ViewGroup ads_layout;
        if (isImage) {
            ads_layout = NativeAdsController.generateMopubNative3(getActivity(), nativeAds, mutableBitmap);
        } else {
            ads_layout = NativeAdsController.generateMopubNative2(getActivity(), nativeAds);
        }
        if (ads_layout != null) {
            adView_wrapper2.addView(ads_layout);

            adView_wrapper2.setVisibility(View.VISIBLE);

            if (closeAdsListener != null) {
                NativeAdsController.addCloseButton(getActivity(), ads_layout, closeAdsListener);
            } else {
                NativeAdsController.addCloseButton(getActivity(), ads_layout, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        hideAdAnimate();
                    }
                });
            }
        }
    }

    /**
     * MoPub banner rendering into adView_wrapper at native_banner_size height, left INVISIBLE with
     * what=1 sent to native_callback. When no banner view can be built, a Google banner is
     * requested instead, after large screens inflate a new rectangle block.
     */
    protected void showMopubNativeBanner(com.mopub.nativeads.NativeAd nativeAds) {
        if (SharedClass.pro) return;
        if (getActivity() == null || !isAdded() || parent_view == null || getActivity().isFinishing()) return;
        try {

            View v = null;

            v = NativeAdsController.generateMoPubNativeBanner(getActivity(), nativeAds, ads_width, isLight);
            if (v != null) {
                if (isLight) {
                    v.setBackgroundColor(getActivity().getResources().getColor(R.color.background_color));

                }

                adView_wrapper.addView(v, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.native_banner_size)));
                adView_wrapper.setVisibility(View.INVISIBLE);
                if (native_callback != null) {
                    Message m = new Message();
                    m.what = 1;
                    native_callback.sendMessage(m);
                }
            } else if (!isBanner && !isLarge) {
                prepareRectAds();
            } else {
                if (isLarge) {
                    LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View ads_layout = vi.inflate(R.layout.rectangle_ads, null);
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp.setMargins((int) getResources().getDimension(R.dimen.content_margin), (int) getResources().getDimension(R.dimen.content_margin_half), (int) getResources().getDimension(R.dimen.content_margin), (int) getResources().getDimension(R.dimen.content_margin_half));
                    ((ViewGroup) parent_view.findViewById(R.id.ads_block)).addView(ads_layout, lp);

                    adView_wrapper = (ViewGroup) ads_layout.findViewById(R.id.ads_wrapper1);
                    // The same width rule as the other fallbacks: screen_w minus three pairs of
                    // content_margin_half, for example 800 - 48 = 752 with a margin of 8.
                    ads_width = (screen_w - getResources().getDimension(R.dimen.content_margin_half) * 2.0f - getResources().getDimension(R.dimen.content_margin_half) * 2.0f - getResources().getDimension(R.dimen.content_margin_half) * 2.0f);
                    adView_wrapper.setVisibility(View.GONE);

                }
                generateAds();
            }
        } catch (Exception ex) {
            SharedClass.appendLog(ex);
        }
    }
}
