/*
 * Shows one ad in the container adView_wrapper. It first picks a native ad provider at random,
 * using the weights in SharedClass.native_ad_range and the names in
 * SharedClass.native_ad_provider. If that provider fails or times out, it tries the next provider
 * in the list. When no provider is left, it falls back to a banner or rectangle ad, and each of
 * those gets a second request if the first one fails. current_provider and get_native_ads are
 * shared by the provider callbacks, the java.util.Timer timeout task and the handler that receives
 * background image checks, so a late or stale result does nothing. Subclasses must set
 * adView_wrapper before asking for ads. They learn the outcome through banner_callback,
 * rect_callback and native_callback messages (what 1 or -1). onDestroy must run destroyAds so that
 * SDK objects are released and later callbacks are ignored.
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
import android.view.View.OnClickListener;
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
import com.google.android.gms.ads.formats.NativeContentAd;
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
 * Uses screen_w, isLarge, isLarge2, screenDensity, tracker, pause, sendTrackerEvent,
 * checkInternetConnection and isLandscape without declaring them, so they come from
 * DialogActivityClass.
 */
public class AdsActivity extends DialogActivityClass {

	/**
	 * Each handler is used only when it is non-null. banner_callback gets what=1 when a banner
	 * loads, and what=-1 when the fallback banner fails or hideAds runs. rect_callback gets 1 or
	 * -1 from the rectangle chain. native_callback gets 1 when a native layout is added and -1
	 * from hideAds.
	 */
	protected Handler banner_callback,rect_callback,native_callback;
	/**
	 * Holds whichever ad is on screen. The request entry points (generateAds, generateRectAds,
	 * getNativeAds, hideAdAnimate) do nothing while it is null. destroyAds nulls it.
	 */
	protected ViewGroup adView_wrapper;
	/**
	 * The first banner or rectangle request, made with ads_id. It is declared as a ViewGroup, so
	 * each use casts it to AdView.
	 */
	protected ViewGroup adView;
	/**
	 * The second banner or rectangle request. It is created only after adView reports a failure.
	 */
	protected ViewGroup adView_admob;
	/**
	 * Created once per activity, then reloaded with each new query by generateSearchAds.
	 */
	protected SearchAdView adView_search;
	/**
	 * The timeout for the native request now pending. Whichever outcome comes first cancels and
	 * nulls it, and a new request cancels any old one before starting its own.
	 */
	protected Timer native_timer;
	/**
	 * Built on the first Admob request and reused after that. The NativeAdOptions chosen on that
	 * first call (with or without video) therefore stay fixed for this activity.
	 */
	protected AdLoader adLoader;
	protected String ads_id;
	/**
	 * At most one of appInstallAd and contentAd is meant to be current. A content load clears
	 * appInstallAd, and native_image_handler picks the install branch only when appInstallAd is
	 * non-null.
	 */
	protected NativeAppInstallAd appInstallAd;
	protected NativeContentAd contentAd;
	/**
	 * The Facebook and Flurry listeners compare the ad that called back with these fields. Results
	 * from an instance already destroyed and replaced are then dropped.
	 */
	protected NativeAd fbNativeAd;
	protected FlurryAdNative mFlurryAdNative;
	/**
	 * Keeps the loaded MoPub ad while its main image downloads, so native_image_handler can render
	 * it when the result arrives.
	 */
	protected com.mopub.nativeads.NativeAd mopubNative;
	/**
	 * The MoPub request object. Its renderer is registered only when it is first created in
	 * getMopubNativeAds.
	 */
	protected MoPubNative mopubNativeAd;
	/**
	 * False while a native request is pending. The first of load, failure or timeout sets it to
	 * true, and every other callback checks it first, so at most one outcome is acted on. Banner
	 * onAdLoaded shows a banner only while it is false, and destroyAds sets it to true to silence
	 * late callbacks.
	 */
	protected boolean get_native_ads = false;
	protected boolean isLight = false;
	/**
	 * show_rect must be set by prepareRectAds before generateRectAds or generateRectAds2 will
	 * request anything.
	 */
	protected boolean show_rect = false,show_banner = false,has_search_ads;
	/**
	 * isBanner selects the banner-shaped native renderers. isImage selects the large-image layout
	 * over the text layout, and it is decided again for each ad, either at random or by the image
	 * that turns out to be available.
	 */
	protected boolean isBanner = false,isImage = false;
	/**
	 * The width handed to the native banner renderers and to the install-ad image layout.
	 * getNativeAds computes it from screen_w.
	 */
	protected float ads_width = 0;
	/**
	 * The provider whose native request is active, or an empty string when the banner path is
	 * used. Callbacks and image checks compare against it, so results from a provider that was
	 * replaced are ignored.
	 */
	protected String current_provider = "";
	/**
	 * Set when a native request starts. Callback tracker events send the elapsed time as whole
	 * seconds in the label and milliseconds in the value, e.g. 2500 ms gives label "2" and value
	 * 2500.
	 */
	protected long time_start;
	/**
	 * Request counter read from default preferences (default 1). It is reported to the tracker and
	 * stored back incremented each time a provider is chosen.
	 */
	protected int ads_count;
	/**
	 * When set, it is attached to native close buttons in place of the default hideAdAnimate
	 * listener. onDestroy clears it.
	 */
	OnClickListener closeAdsListener;

	/**
	 * This handler is created with the no-argument constructor while the activity is being built,
	 * so it runs on the main thread. The timeout TimerTask posts here and the handler then starts
	 * the fallback chain. getNativeAds(current_provider) resets get_native_ads to false and moves
	 * on to the provider listed after the one that timed out.
	 */
	protected Handler native_timeouthandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(!isFinishing()) {
				get_native_ads = true;
				getNativeAds(current_provider);
				super.handleMessage(msg);
			}
		}
	};

	/**
	 * Receives the result of checkImgRunnable on the main thread. what=1 means the image could not
	 * be loaded, so the text layout is used. what=2 carries a Bitmap with width/height of at least
	 * 1.8, which goes into the image layout. what=3 means the image was too narrow, so each
	 * provider decides by its own rule.
	 */
	protected Handler native_image_handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(!isFinishing()) {
				// Uses the install ad when appInstallAd is set and the content ad otherwise,
				// matching the field rule that the content callback clears appInstallAd.
				if(current_provider.equals("Admob")) {
					if(appInstallAd != null) {
						if (msg.what == 1) {
							isImage = false;
							showInstallAds(null);
						} else if (msg.what == 2 && msg.obj != null) {
							isImage = true;
							showInstallAds((Bitmap) msg.obj);
						} else {
							if (appInstallAd.getIcon() != null) {
								if (appInstallAd.getIcon().getDrawable() != null && appInstallAd.getIcon().getDrawable().getIntrinsicWidth() > 0 && appInstallAd.getIcon().getDrawable().getIntrinsicHeight() > 0) {
									isImage = true;
									showInstallAds(null);
									return;
								} else {

									if (appInstallAd.getIcon().getUri() != null && appInstallAd.getIcon().getUri().toString().length() > 0) {
										isImage = true;
										showInstallAds(null);
										return;
									}
								}
							}
							isImage = false;
							showInstallAds(null);
						}
					} else {
						if (msg.what == 1) {
							isImage = false;
							showContentAds(null);
						} else if (msg.what == 2 && msg.obj != null) {
							isImage = true;
							showContentAds((Bitmap) msg.obj);
						} else {
							if (contentAd.getLogo() != null) {
								if (contentAd.getLogo().getDrawable() != null && contentAd.getLogo().getDrawable().getIntrinsicWidth() > 0 && contentAd.getLogo().getDrawable().getIntrinsicHeight() > 0) {
									isImage = true;
									showContentAds(null);
									return;
								} else {

									if (contentAd.getLogo().getUri() != null && contentAd.getLogo().getUri().toString().length() > 0) {
										isImage = true;
										showContentAds(null);
										return;
									}
								}
							}
							isImage = false;
							showContentAds(null);
						}
					}
				} else if(current_provider.equals("Facebook")){
					// A null ad means the timeout or a newer request already destroyed it, so the
					// late image result is dropped.
					if(fbNativeAd == null) return;
					if (msg.what == 1) {
						isImage = false;
						showFBNative2(null);
					} else if (msg.what == 2 && msg.obj != null) {
						isImage = true;
						showFBNative2((Bitmap)msg.obj);
					} else {
						// For Facebook, what=3 (narrow image) still uses the image layout, with a
						// null bitmap. The Flurry and MoPub branches below do the same.
						isImage = true;
						showFBNative2(null);
					}
				}else if(current_provider.equals("Flurry")){
					if(mFlurryAdNative == null) return;
					if (msg.what == 1) {
						isImage = false;
						showFlurryNative2(null);
					} else if (msg.what == 2 && msg.obj != null) {
						isImage = true;
						showFlurryNative2((Bitmap)msg.obj);
					}else {
						isImage = true;
						showFlurryNative2(null);
					}
				}else if(current_provider.equals("MoPub")){
					// Both are required: mopubNativeAd shows the request is still alive, and
					// mopubNative is the loaded ad saved by showMoPubNative2 before the download
					// began.
					if(mopubNativeAd == null || mopubNative == null) return;
					if (msg.what == 1) {
						isImage = false;
						showMoPubNative2(mopubNative,null);
					} else if (msg.what == 2 && msg.obj != null) {
						isImage = true;
						showMoPubNative2(mopubNative,(Bitmap)msg.obj);
					} else {
						isImage = true;
						showMoPubNative2(mopubNative,null);
					}
				}
				super.handleMessage(msg);
			}
		}
	};

	protected String ads_tracker_category = "Native Ad for Word style";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ads_id = SharedClass.getAdsId(this);
		// Analyzer screens report native ad events under a different category than word screens.
		if(this instanceof Analyzer) {
			ads_tracker_category = "Native Ad for Analyzer view";
		}
	}

	/**
	 * Pauses each ad view that exists. Any exception from the AdView casts or the SDK is
	 * swallowed, so the pause completes either way.
	 */
	@Override
	public void onPause() {
		super.onPause();
		try {
			if(adView != null) {
				((AdView)adView).pause();
			}
			if(adView_admob != null) ((AdView)adView_admob).pause();
			if(adView_search != null) adView_search.pause();
		}catch(Exception e){}
	}
	/**
	 * ads_id is read again here, so a changed id takes effect on the next request. A pro user gets
	 * hideAds, which hides the container and notifies the callbacks.
	 */
	@Override
	public void onResume() {
		super.onResume();
		ads_id = SharedClass.getAdsId(this);
		try {
			if (adView != null) {
				((AdView) adView).resume();
			}
			if(adView_admob != null) ((AdView)adView_admob).resume();
			if (adView_search != null) adView_search.resume();
			if(pause && !SharedClass.pro){
			}
			if(SharedClass.pro){
				hideAds();
			}else{
				showAds();
			}
		}catch(Exception e){
			SharedClass.appendLog(e);
		}
	}

	/**
	 * The close listener and all SDK ad objects are released before the superclass tears down the
	 * activity.
	 */
	@Override
	public void onDestroy() {
		closeAdsListener = null;
		destroyAds();
		super.onDestroy();
	}

	/**
	 * Starts the banner chain. It removes whatever the wrapper holds, destroys the old
	 * first-request view and creates a new one with ads_id. It does nothing for pro users, when
	 * ads_id is null, or when no wrapper is set. If this request fails, generateAds2 makes the
	 * second attempt.
	 */
	protected void generateAds() {
		if (adView_wrapper != null && !SharedClass.pro && ads_id != null) {
			SharedClass.appendLog("gen Ads " + ads_id);

			adView_wrapper.removeAllViews();

			if (adView != null) {
				((AdView)adView).destroy();
			}
			adView = null;
			if (adView != null) {
				((AdView)adView).loadAd(AdsController.generateAdRequest3(1));
			} else {
				// The wrapper stays hidden until onAdLoaded shows it, so an empty frame is never
				// visible while the request is in flight.
				if(adView_wrapper != null) adView_wrapper.setVisibility(View.GONE);

				// isLarge2 passes 60 to AdsController.generateAds3 where the other screen sizes
				// pass 50.
				if (isLarge2) {
					adView = AdsController.generateAds3(this, adView_wrapper, ads_id, false, screen_w, 60,1);
				} else if (isLarge) {
					adView = AdsController.generateAds3(this, adView_wrapper, ads_id, false, screen_w, 50,1);
				} else {
					adView = AdsController.generateAds3(this, adView_wrapper, ads_id, false, screen_w, 50,1);
				}

				if (adView != null) {
					adView.setVisibility(View.GONE);
					AdListener listener = new AdListener() {
						@Override
						public void onAdLoaded() {
							// The banner is shown only after loading has finished and only while
							// get_native_ads is false. A native result or destroyAds sets that
							// flag to true, which stops the banner from replacing it.
							if (adView != null && !((AdView)adView).isLoading() && !get_native_ads) {
								if (adView_wrapper != null) {
									boolean add = true;
									// The view is re-added only when it is not already the
									// wrapper's child, so a refresh does not clear and rebuild the
									// container.
									if (adView.getParent() != null && adView.getParent() == adView_wrapper) add = false;
									if (add) {
										adView_wrapper.removeAllViews();
										// The height comes from AdsController.getAdsHeight for the
										// current screen_w. The width wraps the banner's own size.
										adView_wrapper.addView(adView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, AdsController.getAdsHeight(AdsActivity.this,screen_w)));
									}
									adView.setVisibility(View.VISIBLE);
									adView_wrapper.setVisibility(View.VISIBLE);
								}
								if (banner_callback != null) {
									Message msg = new Message();
									msg.what = 1;
									banner_callback.sendMessage(msg);
								}
								SharedClass.appendLog("act dfp Receive Ads " + adView.getId());
							}
						}

						@Override
						public void onAdFailedToLoad(int errorcode) {
							SharedClass.appendLog("dfp FAil Ads " + errorcode + " ");
							generateAds2();
						}
					};
					((AdView)adView).setAdListener(listener);
				}
			}
		}
	}
	/**
	 * The second banner request. It reuses the same wrapper, heights and show logic as
	 * generateAds, but keeps the view in adView_admob. It is also the last step of the banner
	 * chain, so its failure is reported.
	 */
	protected void generateAds2() {
		if (adView_wrapper != null && !SharedClass.pro) {
			SharedClass.appendLog("gen Ads 2 " + ads_id);

			if (adView_admob != null) ((AdView)adView_admob).destroy();
			adView_admob = null;
			if (adView_admob != null) {
				((AdView)adView_admob).loadAd(AdsController.generateAdRequest3(1));
			} else {
				if(adView_wrapper != null) adView_wrapper.setVisibility(View.GONE);

				if (isLarge2) {
					adView_admob = AdsController.generateAds3(this, adView_wrapper, "", false, screen_w, 60,1);
				} else if (isLarge) {
					adView_admob = AdsController.generateAds3(this, adView_wrapper, "", false, screen_w, 50,1);
				} else {
					adView_admob = AdsController.generateAds3(this, adView_wrapper, "", false, screen_w, 50,1);
				}
				if (adView_admob != null) {
					adView_admob.setVisibility(View.GONE);
					AdListener listener = new AdListener() {
						@Override
						public void onAdLoaded() {
							if (adView_admob != null && !((AdView)adView_admob).isLoading() && !get_native_ads) {
								if (adView_wrapper != null) {
									boolean add = true;
									if (adView_admob.getParent() != null && adView_admob.getParent() == adView_wrapper)
										add = false;
									if (add) {
										adView_wrapper.removeAllViews();
										adView_wrapper.addView(adView_admob, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, AdsController.getAdsHeight(AdsActivity.this,screen_w)));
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

						@Override
						public void onAdFailedToLoad(int errorcode) {
							SharedClass.appendLog("admob  FAil Ads " + errorcode + " ");
							// When a native ad has since been shown or destroyAds has run,
							// get_native_ads is true. The wrapper is then left as it is and no
							// failure message is sent.
							if(!get_native_ads) {
								if (adView_wrapper != null) adView_wrapper.setVisibility(View.GONE);

								if (banner_callback != null) {
									Message msg = new Message();
									msg.what = -1;
									banner_callback.sendMessage(msg);
								}
							}
						}
					};
					((AdView)adView_admob).setAdListener(listener);
				}
			}
		}
	}

	/**
	 * Prepares the rectangle slot. It marks both show flags, inflates rectangle_ads into the
	 * wrapper with half-size margins and then requests the ad. generateRectAds needs this layout
	 * because it loads into the ads_wrapper1 view inside it.
	 */
	protected void prepareRectAds(){
		if(adView_wrapper != null && !isFinishing()) {

			show_banner = true;
			show_rect = true;
			adView_wrapper.setVisibility(View.GONE);
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View ads_layout = inflater.inflate(R.layout.rectangle_ads, null);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.setMargins((int) getResources().getDimension(R.dimen.content_margin_half), (int) getResources().getDimension(R.dimen.content_margin_half_small), (int) getResources().getDimension(R.dimen.content_margin_half), (int) getResources().getDimension(R.dimen.content_margin_half_small));
			adView_wrapper.addView(ads_layout, lp);
			// On screens that are not large, a small clear icon is placed at the right edge of the
			// rectangle. Tapping it collapses the ad through hideAdAnimate.
			if (!isLarge) {
				ImageView iv = new ImageView(this);
				iv.setBackgroundResource(R.color.title_bg);
				SharedClass.setTint(this, iv, R.drawable.abc_ic_clear_material, R.color.word_color5, R.color.word_color5, R.color.word_color5, false);
				iv.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View view) {
						hideAdAnimate();
					}
				});
				RelativeLayout p_v = new RelativeLayout(this);
				((ViewGroup) ads_layout).addView(p_v, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
				RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams((int)getResources().getDimension(R.dimen.native_ads_icon_size_small), (int)getResources().getDimension(R.dimen.native_ads_icon_size_small));
				lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				p_v.addView(iv,lp2);
			}
			if(!SharedClass.pro) {
				generateRectAds();
			}
		}
	}
	/**
	 * Requests the rectangle ad with ads_id into ads_wrapper1. It only runs after prepareRectAds
	 * has set show_rect, and never in landscape, for pro users or while finishing. A failure moves
	 * on to generateRectAds2.
	 */
	protected void generateRectAds() {
		if (adView_wrapper != null && !isFinishing() && !SharedClass.pro && ads_id != null && show_rect && !isLandscape()) {

			if (adView != null) {
				((AdView)adView).destroy();
			}
			adView = null;
			SharedClass.appendLog("Ads " + ads_id);

			if (adView != null) {
				SharedClass.appendLog("generateAds rect adView");
				((AdView)adView).loadAd(AdsController.generateAdRequest3(0));
			} else {
				if(adView_wrapper != null) adView_wrapper.setVisibility(View.GONE);

				SharedClass.appendLog("generateAds rect adView create");
				// The ad is placed inside the inflated rectangle layout, not directly in
				// adView_wrapper. The ads_wrapper1 view and the outer wrapper must both be made
				// visible on load.
				adView = AdsController.generateAds4(this, (ViewGroup)adView_wrapper.findViewById(R.id.ads_wrapper1), ads_id);
				if(adView != null) {
					adView.setVisibility(View.GONE);
					((AdView)adView).setAdListener(new AdListener() {
						@Override
						public void onAdOpened() {
							if (!isLarge) {
							}
						}
						@Override
						public void onAdLoaded() {
							if (adView != null) adView.setVisibility(View.VISIBLE);
							if (adView_wrapper != null) {
								if(adView_wrapper != null && adView_wrapper.findViewById(R.id.ads_wrapper1) != null) adView_wrapper.findViewById(R.id.ads_wrapper1).setVisibility(View.VISIBLE);
								adView_wrapper.setVisibility(View.VISIBLE);
							}
							if (rect_callback != null) {
								Message msg = new Message();
								msg.what = 1;
								rect_callback.sendMessage(msg);
							}

							SharedClass.appendLog("dfp Receive Ads rect");
						}

						@Override
						public void onAdFailedToLoad(int errorcode) {
							SharedClass.appendLog("dfp FAil Ads rect " + errorcode + " ");
							// The failed view is hidden before the second request is added to the
							// same ads_wrapper1.
							if (adView != null) adView.setVisibility(View.GONE);
							generateRectAds2();
						}
					});
				}
			}
		}
	}

	/**
	 * The second rectangle request, kept in adView_admob. It has the same preconditions as
	 * generateRectAds and is the end of the rectangle chain, so its failure hides the whole slot.
	 */
	protected void generateRectAds2() {
		if (adView_wrapper != null && !isFinishing() && !SharedClass.pro && ads_id != null && show_rect && !isLandscape()) {

			if (adView_admob != null) ((AdView)adView_admob).destroy();
			adView_admob = null;
			if (adView_admob != null) {
				SharedClass.appendLog("generateAds adView");
				((AdView)adView_admob).loadAd(AdsController.generateAdRequest3(0));
			} else {
				if(adView_wrapper != null) adView_wrapper.setVisibility(View.GONE);
				SharedClass.appendLog("generateAds adView create");
				adView_admob = AdsController.generateAds4(this, (ViewGroup)adView_wrapper.findViewById(R.id.ads_wrapper1), "");
				if(adView_admob != null) {
					adView_admob.setVisibility(View.GONE);
					((AdView)adView_admob).setAdListener(new AdListener() {
						@Override
						public void onAdOpened() {
							if (!isLarge) {
							}
						}
						@Override
						public void onAdLoaded() {
							if (adView_admob != null) adView_admob.setVisibility(View.VISIBLE);
							if (adView_wrapper != null) {
								if(adView_wrapper != null && adView_wrapper.findViewById(R.id.ads_wrapper1) != null) adView_wrapper.findViewById(R.id.ads_wrapper1).setVisibility(View.VISIBLE);
								adView_wrapper.setVisibility(View.VISIBLE);
							}

							if (rect_callback != null) {
								Message msg = new Message();
								msg.what = 1;
								rect_callback.sendMessage(msg);
							}

							SharedClass.appendLog("admob Receive Ads");
						}
						@Override
						public void onAdFailedToLoad(int errorcode) {
							// Hides the view, ads_wrapper1 and the wrapper, then sends what=-1 so
							// the owner can react to the rectangle slot ending up empty.
							SharedClass.appendLog("admob FAil Ads " + errorcode + " ");
							if (adView_admob != null) adView_admob.setVisibility(View.GONE);
							if (adView_wrapper != null && adView_wrapper.findViewById(R.id.ads_wrapper1) != null)
								adView_wrapper.findViewById(R.id.ads_wrapper1).setVisibility(View.GONE);
							if (adView_wrapper != null) adView_wrapper.setVisibility(View.GONE);

							if (rect_callback != null) {
								Message msg = new Message();
								msg.what = -1;
								rect_callback.sendMessage(msg);
							}
						}
					});
				}
			}
		}
	}

	/**
	 * Runs only when has_search_ads is set, and a null query does nothing. On later calls the
	 * existing view is paused, then reloaded with the new query if any network reports connected,
	 * or detached if none does.
	 */
	protected void generateSearchAds(final Activity activity,String query) {
		if (adView_wrapper != null && has_search_ads) {

			if (query != null) {
				if(adView_search != null){
					adView_search.pause();
					// Counts the device as online when any network entry reports isConnected, of
					// any type.
					boolean is_connected = false;
					ConnectivityManager cm =
							(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo[] netInfo = cm.getAllNetworkInfo();
					for (NetworkInfo ni : netInfo) {
						if (ni.isConnected())
							is_connected = true;
					}

					if(is_connected
					) {
						adView_search.loadAd(AdsController.getSearchAdRequest(activity, query));
					}else{
						if(adView_search.getParent() != null){
							adView_wrapper.removeView(adView_search);
						}
					}
				}else {
					// On the first call the view is created and the wrapper shown. The listener
					// attaches the view when an ad arrives and switches to the regular banner
					// chain when it fails.
					adView_search = AdsController.generateSearchAds(this, adView_wrapper, screen_w, query);
					adView_wrapper.setVisibility(View.VISIBLE);
					adView_search.setAdListener(new AdListener() {
						@Override
						public void onAdFailedToLoad(int errorcode) {
							if (adView_wrapper != null) adView_wrapper.removeView(adView_search);
							generateAds();
						}

						@Override
						public void onAdLoaded() {
							// Appends the view after the existing children only when it is not yet
							// attached, so repeated loads do not add it twice.
							if(adView_search.getParent() == null && adView_wrapper != null) {
								adView_wrapper.addView(adView_search, adView_wrapper.getChildCount());
							}
						}
					});
				}
			}
		}
	}

	/**
	 * Sends what=-1 to the banner and native callbacks before hiding anything, then hides the
	 * wrapper and the provider icon and pauses the banner and search views. Views are only paused,
	 * not destroyed, so they can be resumed later.
	 */
	protected void hideAds(){
		if (banner_callback != null) {
			Message msg = new Message();
			msg.what = -1;
			banner_callback.sendMessage(msg);
		}
		if (native_callback != null) {
			Message msg = new Message();
			msg.what = -1;
			native_callback.sendMessage(msg);
		}
		if(adView_wrapper != null) {
			adView_wrapper.setVisibility(View.GONE);
			findViewById(R.id.provider_icon).setVisibility(View.GONE);
			try{
				if(adView != null) ((AdView)adView).pause();
				if(adView_admob != null) ((AdView)adView_admob).pause();
				if(adView_search != null) adView_search.pause();
			}catch(Exception e){}
		}
	}

	protected void showAds(){
		if (adView_wrapper == null) {
		}
	}

	/**
	 * Tears down every ad source. get_native_ads is set to true first, so any callback still on
	 * its way sees a finished request and does nothing. Nulling adView_wrapper at the end makes
	 * later request calls return without work.
	 */
	protected void destroyAds(){
		try {
			get_native_ads = true;
			if (adView != null) ((AdView)adView).destroy();
			adView = null;
			if (adView_admob != null) ((AdView)adView_admob).destroy();
			adView_admob = null;
			if (adView_search != null) adView_search.destroy();
			adView_search = null;
			if (native_timer != null) native_timer.cancel();
			native_timer = null;
			adLoader = null;
			appInstallAd = null;
			contentAd = null;
			// Each SDK teardown has its own try block, so an exception from one SDK does not skip
			// the cleanup of the others.
			try {
				if (fbNativeAd != null) {
					fbNativeAd.unregisterView();
					fbNativeAd.destroy();
				}
				fbNativeAd = null;
			}catch(Exception e2){}
			try{
				if(mFlurryAdNative != null){
					mFlurryAdNative.removeTrackingView();
					mFlurryAdNative.destroy();
				}
				mFlurryAdNative = null;
			}catch(Exception e3){}
			try{
				if(mopubNativeAd != null){
					mopubNativeAd.destroy();
				}
				mopubNativeAd = null;
			}catch(Exception e3){}
			mopubNative = null;
			adView_wrapper = null;
		}catch(Exception e){}
	}
	protected void setHandler(){

	}
	/**
	 * Starts a fresh native request. It clears the previous one, picks a provider at random, arms
	 * the timeout and calls that provider's loader. When no provider is chosen it goes to the
	 * rectangle or banner path. It does nothing while finishing or without a wrapper.
	 */
	protected void getNativeAds(){
		if(!isFinishing() && adView_wrapper != null) {
			// Marks a new request as pending, so the first callback for it will be accepted.
			get_native_ads = false;
			adView_wrapper.setVisibility(View.GONE);
			SharedClass.unbindDrawables(adView_wrapper);
			findViewById(R.id.provider_icon).setVisibility(View.GONE);
			try {
				if (adView != null) ((AdView) adView).pause();
				if (adView_search != null) adView_search.pause();
				if (adView_admob != null) ((AdView) adView_admob).pause();
			} catch (Exception e) {
			}
			// The previous native objects are destroyed and nulled, so their listeners no longer
			// match the instance checks and the loaders create fresh ones.
			try {
				if (fbNativeAd != null) {
					fbNativeAd.unregisterView();
					fbNativeAd.destroy();
				}
				fbNativeAd = null;
			} catch (Exception e2) {
			}
			try{
				if(mFlurryAdNative != null){
					mFlurryAdNative.removeTrackingView();
					mFlurryAdNative.destroy();
				}
				mFlurryAdNative = null;
			}catch(Exception e3){}
			try{
				if(mopubNativeAd != null){
					mopubNativeAd.destroy();
				}
				mopubNativeAd = null;
			}catch(Exception e3){}

			SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
			ads_count = sharedPrefs.getInt("ads_count", 1);

			time_start = System.currentTimeMillis();
			// Subtracts six half-margins from the screen width, e.g. 1080 - 6*16 = 984 when
			// content_margin_half is 16 px.
			ads_width = screen_w - getResources().getDimension(R.dimen.content_margin_half)*2 - getResources().getDimension(R.dimen.content_margin_half)*2 - getResources().getDimension(R.dimen.content_margin_half)*2;

			// pick the provider whose cumulative range covers a random seed
			String[] native_seed_list = SharedClass.native_ad_range.split(",");
			// Math.min clamps each index to the last entry, so a shorter list repeats its final
			// value. With "30,60,100" the seeds are 30, 60, 100, 100, 100, 100.
			int first_seed = Integer.parseInt(native_seed_list[Math.min(0,native_seed_list.length-1)].trim());
			int second_seed = Integer.parseInt(native_seed_list[Math.min(1,native_seed_list.length-1)].trim());
			int third_seed = Integer.parseInt(native_seed_list[Math.min(2,native_seed_list.length-1)].trim());
			int fourth_seed = Integer.parseInt(native_seed_list[Math.min(3,native_seed_list.length-1)].trim());
			int fifth_seed = Integer.parseInt(native_seed_list[Math.min(4,native_seed_list.length-1)].trim());
			int sixth_seed = Integer.parseInt(native_seed_list[Math.min(5,native_seed_list.length-1)].trim());
			Random rand = new Random(new Random().nextInt());
			// The seed runs from 0 to one less than the last range value, e.g. 0..99 for
			// "30,60,100".
			int seed = rand.nextInt(Integer.parseInt(native_seed_list[native_seed_list.length-1].trim()));
			String[] native_provider_list = SharedClass.native_ad_provider.split(",");
			String first_provider = native_provider_list[Math.min(0,native_provider_list.length-1)].trim();
			String second_provider = native_provider_list[Math.min(1,native_provider_list.length-1)].trim();
			String third_provider = native_provider_list[Math.min(2,native_provider_list.length-1)].trim();
			String fourth_provider = native_provider_list[Math.min(3,native_provider_list.length-1)].trim();
			String fifth_provider = native_provider_list[Math.min(4,native_provider_list.length-1)].trim();
			String sixth_provider = native_provider_list[Math.min(5,native_provider_list.length-1)].trim();
			SharedClass.appendLog(first_seed + " " + second_seed + " " + third_seed + " " + seed);
			SharedClass.appendLog(first_provider + " " + second_provider + " " + third_provider + " " + seed);
			current_provider = first_provider;
			// With ranges 30,60,100 and providers Facebook,Admob,Flurry, a seed of 12 picks
			// Facebook, 45 picks Admob and 75 picks Flurry. The first boundary greater than the
			// seed wins.
			if (first_seed > seed) {
				current_provider = first_provider;
			} else if (second_seed > seed && (first_seed != second_seed)) {
				current_provider = second_provider;
			} else if (third_seed > seed && (third_seed != second_seed)) {
				current_provider = third_provider;
			} else if (fourth_seed > seed && (third_seed != fourth_seed)) {
				current_provider = fourth_provider;
			} else if (fifth_seed > seed && (fifth_seed != fourth_seed)) {
				current_provider = fifth_provider;
			} else if (sixth_seed > seed && (sixth_seed != fifth_seed)) {
				current_provider = sixth_provider;
			} else{
				current_provider = "";
			}

			// The counter is reported and advanced only when a provider is chosen. For example,
			// the first request reports 1 and stores 2.
			if (current_provider.length() > 0) {
				if(SharedClass.isFullTracker) {
					sendTrackerEvent("Native Ad behavior", "Native ad request counter", ads_count + "", 0);
				}

				SharedPreferences.Editor editor = sharedPrefs.edit();
				editor.putInt("ads_count", ads_count + 1);
				editor.commit();
			}
			try {
				if (current_provider.length() > 0) {
					// The task runs on the Timer's own thread. If no outcome has arrived yet, it
					// claims the request by setting get_native_ads, destroys that provider's ad
					// object and hands the fallback to native_timeouthandler on the main thread.
					TimerTask task = new TimerTask() {
						@Override
						public void run() {
							if (get_native_ads == false) {
								get_native_ads = true;
								if(SharedClass.isFullTracker) {
									SharedClass.sendTrackerEvent(tracker, "Native Ad behavior", "Fail to receive " + current_provider + " native Ad", "Timeout", Build.VERSION.SDK_INT);

									long end_time = System.currentTimeMillis();
									long time_diff = end_time - time_start;
									sendTrackerEvent("Native Ad behavior", "Callback (" + current_provider + ")", time_diff / 1000 + "", end_time - time_start);
								}
								// Admob has no per-request object to destroy here. Its loader is
								// kept, and its late callbacks are filtered by current_provider
								// and get_native_ads.
								if(current_provider.equals("Flurry")){
									if(mFlurryAdNative != null) {
										mFlurryAdNative.removeTrackingView();
										mFlurryAdNative.destroy();
									}
									mFlurryAdNative = null;
								}else if(current_provider.equals("Facebook")){
									if(fbNativeAd != null){
										fbNativeAd.unregisterView();
										fbNativeAd.destroy();
									}
									fbNativeAd = null;
								}else if(current_provider.equals("Admob")){

								}else if(current_provider.equals("MoPub")){
									if(mopubNativeAd != null){
										mopubNativeAd.destroy();
									}
									mopubNativeAd = null;
								}
								if(native_timeouthandler != null){
									native_timeouthandler.sendMessage(new Message());
								}
							}
						}
					};
					// Any earlier timeout is cancelled first, so only the newest request can time
					// out.
					if (native_timer != null) native_timer.cancel();
					native_timer = AdsController.startNativeTimeout(native_timeouthandler, task);
				}
			} catch (Exception e1) {
			}

			if (current_provider.equals("Facebook")) {
				getFBNativeAds();
			} else if (current_provider.equals("Admob")) {
				getAdmobNativeAds();
			} else if(current_provider.equals("Flurry")){
				getFlurryNativeAds();
			}else if(current_provider.equals("MoPub")){
				getMopubNativeAds();
			} else if (current_provider.length() > 0) {
				if (native_timer != null) native_timer.cancel();
				getNativeAds(current_provider);
			} else {
				// With no provider chosen, regular small-screen layouts get the rectangle ad and
				// other layouts get the banner chain. On large screens a rectangle_ads frame is
				// first added to ads_block, and adView_wrapper is redirected to the ads_wrapper1
				// inside it.
				if(!isBanner &&!isLarge){
					prepareRectAds();
				}else {
					if (isLarge) {
						LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						View ads_layout = inflater.inflate(R.layout.rectangle_ads, null);
						FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						lp.setMargins((int) getResources().getDimension(R.dimen.content_margin), (int) getResources().getDimension(R.dimen.content_margin_half), (int) getResources().getDimension(R.dimen.content_margin), (int) getResources().getDimension(R.dimen.content_margin_half));
						((ViewGroup) findViewById(R.id.ads_block)).addView(ads_layout, lp);
						adView_wrapper = (ViewGroup) ads_layout.findViewById(R.id.ads_wrapper1);
						ads_width = screen_w - getResources().getDimension(R.dimen.content_margin_half) * 2 - getResources().getDimension(R.dimen.content_margin_half) * 2 - getResources().getDimension(R.dimen.content_margin_half) * 2;
						adView_wrapper.setVisibility(View.GONE);
					}
					generateAds();
				}
			}
		}
	}
	/**
	 * Fallback entry called after a provider fails or times out. It does the same cleanup,
	 * counting and timeout setup as getNativeAds(), but picks the provider after the failed one
	 * instead of drawing at random.
	 */
	protected void getNativeAds(String provider) {
		if(!isFinishing() && adView_wrapper != null) {
			adView_wrapper.setVisibility(View.GONE);
			SharedClass.unbindDrawables(adView_wrapper);
			findViewById(R.id.provider_icon).setVisibility(View.GONE);
			get_native_ads = false;
			try {
				if (adView != null) ((AdView) adView).pause();
				if (adView_search != null) adView_search.pause();
				if (adView_admob != null) ((AdView) adView_admob).pause();
			} catch (Exception e) {
			}
			try {
				if (fbNativeAd != null) {
					fbNativeAd.unregisterView();
					fbNativeAd.destroy();
				}
				fbNativeAd = null;
			} catch (Exception e2) {
			}
			try{
				if(mFlurryAdNative != null){
					mFlurryAdNative.removeTrackingView();
					mFlurryAdNative.destroy();
				}
				mFlurryAdNative = null;
			}catch(Exception e3){}
			try{
				if(mopubNativeAd != null){
					mopubNativeAd.destroy();
				}
				mopubNativeAd = null;
			}catch(Exception e3){}

			SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
			ads_count = sharedPrefs.getInt("ads_count", 1);

			time_start = System.currentTimeMillis();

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

			// fall back to the provider listed after the one that failed
			current_provider = first_provider;
			// With providers Facebook,Admob,Flurry and ranges 30,60,100: Facebook failing gives
			// Admob, and Admob failing gives Flurry. When Flurry fails, every later slot clamps to
			// Flurry with an equal range, so the chain ends with "". When a name is listed twice,
			// its first slot decides.
			if (provider.equals(first_provider) && (first_seed != second_seed)) {
				current_provider = second_provider;
			} else if (provider.equals(second_provider) && (third_seed != second_seed)) {
				current_provider = third_provider;
			} else if (provider.equals(third_provider) && (third_seed != fourth_seed)) {
				current_provider = fourth_provider;
			} else if (provider.equals(fourth_provider) && (fifth_seed != fourth_seed)) {
				current_provider = fifth_provider;
			} else if (provider.equals(fifth_provider) && (sixth_seed != fifth_seed)) {
				current_provider = sixth_provider;
			} else if(provider.equals(sixth_provider)){
				current_provider = "";
			}else{
				current_provider = "";
			}

			if (current_provider.length() > 0) {
				if(SharedClass.isFullTracker) {
					sendTrackerEvent("Native Ad behavior", "Native ad request counter", ads_count + "", 0);
				}

				SharedPreferences.Editor editor = sharedPrefs.edit();
				editor.putInt("ads_count", ads_count + 1);
				editor.commit();
			}
			try {
				if (current_provider.length() > 0) {
					TimerTask task = new TimerTask() {
						@Override
						public void run() {
							if (get_native_ads == false) {
								get_native_ads = true;
								if(SharedClass.isFullTracker) {
									SharedClass.sendTrackerEvent(tracker, "Native Ad behavior", "Fail to receive " + current_provider + " native Ad", "Timeout", Build.VERSION.SDK_INT);

									long end_time = System.currentTimeMillis();
									long time_diff = end_time - time_start;
									sendTrackerEvent("Native Ad behavior", "Callback (" + current_provider + ")", time_diff / 1000 + "", end_time - time_start);
								}
								if(current_provider.equals("Flurry")){
									if(mFlurryAdNative != null) {
										mFlurryAdNative.removeTrackingView();
										mFlurryAdNative.destroy();
									}
									mFlurryAdNative = null;
								}else if(current_provider.equals("Facebook")){
									if(fbNativeAd != null){
										fbNativeAd.unregisterView();
										fbNativeAd.destroy();
									}
									fbNativeAd = null;
								}else if(current_provider.equals("Admob")){

								}else if(current_provider.equals("MoPub")){
									if(mopubNativeAd != null){
										mopubNativeAd.destroy();
									}
									mopubNativeAd = null;
								}
								if(native_timeouthandler != null){
									native_timeouthandler.sendMessage(new Message());
								}
							}
						}
					};
					if (native_timer != null) native_timer.cancel();
					native_timer = AdsController.startNativeTimeout(native_timeouthandler, task);
				}
			} catch (Exception e1) {
			}

			if (current_provider.equals("Facebook")) {
				getFBNativeAds();
			} else if (current_provider.equals("Admob")) {
				getAdmobNativeAds();
			} else if(current_provider.equals("Flurry")){
				getFlurryNativeAds();
			}else if(current_provider.equals("MoPub")){
				getMopubNativeAds();
			} else if (current_provider.length() > 0) {
				// An unknown provider name is skipped here by recursing to the entry after it.
				if (native_timer != null) native_timer.cancel();
				getNativeAds(current_provider);
			} else {
				if (!isBanner && !isLarge) {
					prepareRectAds();
				} else {
					if (isLarge) {
						LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						View ads_layout = inflater.inflate(R.layout.rectangle_ads, null);
						FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						lp.setMargins((int) getResources().getDimension(R.dimen.content_margin), (int) getResources().getDimension(R.dimen.content_margin_half), (int) getResources().getDimension(R.dimen.content_margin), (int) getResources().getDimension(R.dimen.content_margin_half));
						((ViewGroup) findViewById(R.id.ads_block)).addView(ads_layout, lp);
						adView_wrapper = (ViewGroup) ads_layout.findViewById(R.id.ads_wrapper1);
						ads_width = screen_w - getResources().getDimension(R.dimen.content_margin_half) * 2 - getResources().getDimension(R.dimen.content_margin_half) * 2 - getResources().getDimension(R.dimen.content_margin_half) * 2;
						adView_wrapper.setVisibility(View.GONE);
					}
					generateAds();
				}
			}
		}
	}
	/**
	 * Requests one Admob native ad, either app install or content, with image URLs returned and
	 * landscape images preferred. Only the first call builds the loader and its listeners. Each
	 * later call only issues a new load. It does nothing offline or for pro users.
	 */
	protected void getAdmobNativeAds() {

		if(!SharedClass.pro && checkInternetConnection()){

			NativeAdOptions adOptions = new NativeAdOptions.Builder()
					.setVideoOptions(new VideoOptions.Builder()
							.setStartMuted(true)
							.build())
					.setReturnUrlsForImageAssets(true)
					.setRequestMultipleImages(false)
					.setImageOrientation(NativeAdOptions.ORIENTATION_LANDSCAPE)
					.build();

			if(isBanner){
			}
			ConnectivityManager cm =
					(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
			boolean is_connected = false;
			// Only a connected network whose type name is WIFI counts here, unlike the any-network
			// check in generateSearchAds.
			NetworkInfo[] netInfo = cm.getAllNetworkInfo();
			for (NetworkInfo ni : netInfo) {
				if (ni.getTypeName().equalsIgnoreCase("WIFI"))
					if (ni.isConnected())
						is_connected = true;
			}
			// no video options unless on wifi in the regular layout
			if(isBanner || !is_connected || isLarge){
				adOptions = new NativeAdOptions.Builder()
						.setReturnUrlsForImageAssets(true)
						.setRequestMultipleImages(false)
						.setImageOrientation(NativeAdOptions.ORIENTATION_LANDSCAPE)
						.build();
			}

			if(adLoader == null) {
				adLoader = new AdLoader.Builder(this, getString(R.string.native_ads_id_analyzer))
						.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
							@Override
							public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd_loaded) {
								// A load counts only while Admob is still current and no other
								// outcome has claimed the request. A result arriving after a
								// timeout or fallback is ignored.
								if (current_provider.equals("Admob") && get_native_ads == false) {
									if (native_timer != null) native_timer.cancel();
									native_timer = null;

									appInstallAd = appInstallAd_loaded;

									get_native_ads = true;
									if(SharedClass.isFullTracker) {
										sendTrackerEvent("Native Ad behavior", "Receive Admob App Install Ad Title", appInstallAd.getHeadline().toString(), 1);

										long end_time = System.currentTimeMillis();
										long time_diff = end_time - time_start;
										sendTrackerEvent("Native Ad behavior", "Callback (Admob)", time_diff / 1000 + "", end_time - time_start);
									}

									if (isBanner) {
										showInstallAds();
									} else if (isLarge) {
										showInstallAds();
									} else {
										// On the regular layout the image form is chosen when a
										// 0..99 draw reaches native_text_ratio. For example, a
										// ratio of 30 gives the image layout in 70 of 100 draws.
										int seed = new Random(new Random().nextInt()).nextInt(100);
										if (seed >= SharedClass.native_text_ratio) {
											isImage = true;
										} else {
											isImage = false;
										}
										showInstallAds();
									}
								}
							}
						})
						.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
							@Override
							public void onContentAdLoaded(NativeContentAd contentAd_loaded) {
								if (current_provider.equals("Admob") && get_native_ads == false) {
									if (native_timer != null) native_timer.cancel();
									native_timer = null;

									contentAd = contentAd_loaded;
									// Clears the install ad so native_image_handler and later code
									// treat this as a content ad.
									appInstallAd = null;

									get_native_ads = true;
									if(SharedClass.isFullTracker) {
										sendTrackerEvent("Native Ad behavior", "Receive Admob Content Ad Title", contentAd.getHeadline().toString(), 1);

										long end_time = System.currentTimeMillis();
										long time_diff = end_time - time_start;
										sendTrackerEvent("Native Ad behavior", "Callback (Admob)", time_diff / 1000 + "", end_time - time_start);
									}
									if (isBanner) {
										showContentAds();
									} else if (isLarge) {
										showContentAds();
									} else {
										int seed = new Random(new Random().nextInt()).nextInt(100);
										if (seed >= SharedClass.native_text_ratio) {
											isImage = true;
										} else {
											isImage = false;
										}
										showContentAds();
									}
								}
							}
						})
						.withAdListener(new AdListener() {
							@Override
							public void onAdOpened() {
								if (!isLarge) {
								}
							}

							@Override
							public void onAdFailedToLoad(int errorCode) {
								// On failure the timer is cancelled and the request claimed, then
								// the chain moves to the provider listed after Admob.
								if (current_provider.equals("Admob") && get_native_ads == false) {
									if (native_timer != null) native_timer.cancel();
									native_timer = null;
									get_native_ads = true;
									if(SharedClass.isFullTracker){
										sendTrackerEvent("Native Ad behavior", "Fail to receive Admob native Ad", AdsController.getAdmobErrorName(errorCode), 1);

										long end_time = System.currentTimeMillis();
										long time_diff = end_time - time_start;
										sendTrackerEvent("Native Ad behavior", "Callback (Admob)", time_diff / 1000 + "", end_time - time_start);
									}
									getNativeAds("Admob");
								}
							}
						})
						.withNativeAdOptions(adOptions)
						.build();
			}
				adLoader.loadAd(new PublisherAdRequest.Builder().build());

		}
	}

	/**
	 * Decides how a content ad is drawn. In image mode a main image with width/height of at least
	 * 1.8 is used as a bitmap. A narrower image drops back to the logo, or to text when there is
	 * no logo. An image that has only a URI is checked on a background thread.
	 */
	protected void showContentAds() {
		if(!SharedClass.pro && !isFinishing()) {
			if(isImage) {
				if(contentAd.getImages() != null && contentAd.getImages().size() > 0) {
					if (contentAd.getImages().get(0) != null && contentAd.getImages().get(0).getDrawable() != null && contentAd.getImages().get(0).getDrawable().getIntrinsicWidth() > 0 && contentAd.getImages().get(0).getDrawable().getIntrinsicHeight() > 0) {

						Drawable image = contentAd.getImages().get(0).getDrawable();
						if (image != null && image.getIntrinsicWidth() > 0 && image.getIntrinsicHeight() > 0) {

							SharedClass.appendLog("image.getIntrinsicWidth()*1.0f/image.getIntrinsicHeight() "+(image.getIntrinsicWidth()*1.0f/image.getIntrinsicHeight()));
							// For example, 1200x628 gives about 1.91 and is used, while 600x600
							// gives 1.0 and falls back to the logo.
							if (image.getIntrinsicWidth() * 1.0f / image.getIntrinsicHeight() >= 1.8f) {
								// A BitmapDrawable's own bitmap is used directly, so nothing needs
								// to be drawn again.
								if (image instanceof BitmapDrawable) {
									BitmapDrawable bitmapDrawable = (BitmapDrawable) image;
									if (bitmapDrawable.getBitmap() != null) {
										isImage = true;
										showContentAds(bitmapDrawable.getBitmap());
										return;
									}
								}

								// Other drawable types are drawn onto a new ARGB_8888 bitmap of
								// their intrinsic size.
								Bitmap bitmap;
								if (image.getIntrinsicWidth() > 0 && image.getIntrinsicHeight() > 0) {
									bitmap = Bitmap.createBitmap(image.getIntrinsicWidth(), image.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
								} else {
									bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
								}

								Canvas canvas = new Canvas(bitmap);
								image.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
								image.draw(canvas);

								isImage = true;
								showContentAds(bitmap);
							} else {
								if (contentAd.getLogo() != null && contentAd.getLogo().getDrawable() != null && contentAd.getLogo().getDrawable().getIntrinsicWidth() > 0 && contentAd.getLogo().getDrawable().getIntrinsicHeight() > 0) {
									isImage = true;
									showContentAds(null);
								} else {

									if (contentAd.getLogo() != null && contentAd.getLogo().getUri() != null && contentAd.getLogo().getUri().toString().length() > 0) {
										isImage = true;
										showContentAds(null);
									} else {
										isImage = false;
										showContentAds(null);
									}
								}
							}
						}

					} else if (contentAd.getImages().get(0) != null && contentAd.getImages().get(0).getUri() != null && contentAd.getImages().get(0).getUri().toString().length() > 0) {
						// The image was not delivered as a drawable, so its URI is downloaded off
						// the main thread. The decision then comes back through
						// native_image_handler.
						Thread t = new Thread(new checkImgRunnable(this, current_provider, contentAd.getImages().get(0).getUri().toString()));
						t.start();
					}
				}
			}else{
				showContentAds(null);
			}
		}
	}
	/**
	 * Builds the content ad view and adds it to the wrapper. The image layout (small screens in
	 * image mode) gets an "Ad" badge and a close button. On large screens the text layout hides
	 * btn_more and has no close button. Any exception is logged, and native_callback is then not
	 * notified.
	 */
	protected void showContentAds(Bitmap bitmap) {
		if(!SharedClass.pro && !isFinishing()) {
			try {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				if(isImage && !isLarge){
					ViewGroup ads_layout = (ViewGroup) inflater.inflate(R.layout.item_content_ad_layout2, null);
					ContentAdViewHolder.create(ads_layout);
					// The badge is a rounded TextView whose padding scales with screenDensity,
					// e.g. 3 dp at density 3.0 gives 9 px on each side.
					TextView badge_tv = new TextView(this);
					badge_tv.setText(R.string.ad);
					badge_tv.setBackgroundResource(R.drawable.bg_round);
					if(isLarge){
						badge_tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
					}else {
						badge_tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
					}

					badge_tv.setTextColor(getResources().getColor(R.color.word_color3));
					badge_tv.setIncludeFontPadding(false);
					if(isLarge){
						badge_tv.setPadding((int)(6*screenDensity),(int)(3*screenDensity), (int)(6*screenDensity), (int)(3*screenDensity));
						ads_layout.findViewById(R.id.wrapper).setPadding(ads_layout.findViewById(R.id.wrapper).getPaddingLeft(), (int)getResources().getDimension(R.dimen.content_margin), ads_layout.findViewById(R.id.wrapper).getPaddingRight(), ads_layout.findViewById(R.id.wrapper).getPaddingBottom());
					}else {
						badge_tv.setPadding((int)(3*screenDensity),(int)(0*screenDensity), (int)(3*screenDensity), (int)(0*screenDensity));
						ads_layout.findViewById(R.id.wrapper).setPadding(ads_layout.findViewById(R.id.wrapper).getPaddingLeft(), (int) getResources().getDimension(R.dimen.content_margin_half), ads_layout.findViewById(R.id.wrapper).getPaddingRight(), ads_layout.findViewById(R.id.wrapper).getPaddingBottom());
					}
					FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
					((ViewGroup)ads_layout.findViewById(R.id.badge)).addView(badge_tv, lp);
					ads_layout.findViewById(R.id.badge).setVisibility(View.VISIBLE);
					// The bitmap may be null, for example when only the logo decided the image
					// layout. populateListItem3 is handed whatever was passed in.
					adView_wrapper.addView(ContentAdViewHolder.populateListItem3(contentAd, this,bitmap));
					if(closeAdsListener != null){
						NativeAdsController.addCloseButton(this,ads_layout,closeAdsListener);
					}else {
						NativeAdsController.addCloseButton(this, ads_layout, new OnClickListener() {
							@Override
							public void onClick(View view) {
								hideAdAnimate();
							}
						});
					}
				}else{
					ViewGroup ads_layout = (ViewGroup) inflater.inflate(R.layout.item_content_ad_layout, null);

					((TextView)ads_layout.findViewById(R.id.ads_title).findViewById(R.id.title)).setText(R.string.ads);
					SharedClass.resizePadding(ads_layout.findViewById(R.id.ads_title).findViewById(R.id.title),this);
					SharedClass.resizeTextView((TextView)ads_layout.findViewById(R.id.ads_title).findViewById(R.id.title),this);

					ContentAdViewHolder.create(ads_layout);
					if (isLarge) {
						adView_wrapper.addView(ContentAdViewHolder.populateListItem(contentAd, this));
						ads_layout.findViewById(R.id.btn_more).setVisibility(View.GONE);
					} else {
						adView_wrapper.addView(ContentAdViewHolder.populateListItem2(contentAd, this));
						if(closeAdsListener != null){
							NativeAdsController.addCloseButton(this,ads_layout,closeAdsListener);
						}else {
							NativeAdsController.addCloseButton(this, ads_layout, new OnClickListener() {
								@Override
								public void onClick(View view) {
									hideAdAnimate();
								}
							});
						}
					}
				}
				adView_wrapper.setVisibility(View.VISIBLE);
				if(native_callback != null){
					Message msg = new Message();
					msg.what = 1;
					native_callback.sendMessage(msg);
				}
			}catch (Exception e){
				SharedClass.appendLog(e);
			}
		}
	}
	/**
	 * Same decision as showContentAds, with two differences: an ad with video content goes
	 * straight to the image layout with no bitmap, and the fallback for a narrow image is the app
	 * icon instead of a logo. Banner mode always uses the text layout.
	 */
	protected void showInstallAds(){
		if(!SharedClass.pro && !isFinishing()) {

			if (isImage && !isBanner) {
				boolean hasVideo = appInstallAd.getVideoController().hasVideoContent();
				if(hasVideo){
					isImage = true;
					showInstallAds(null);
				}else if (appInstallAd.getImages() != null && appInstallAd.getImages().size() > 0) {
					if (appInstallAd.getImages().get(0) != null && appInstallAd.getImages().get(0).getDrawable() != null && appInstallAd.getImages().get(0).getDrawable().getIntrinsicWidth() > 0 && appInstallAd.getImages().get(0).getDrawable().getIntrinsicHeight() > 0) {

						Drawable image = appInstallAd.getImages().get(0).getDrawable();
						if (image != null && image.getIntrinsicWidth() > 0 && image.getIntrinsicHeight() > 0) {

							SharedClass.appendLog("image.getIntrinsicWidth()*1.0f/image.getIntrinsicHeight() "+(image.getIntrinsicWidth()*1.0f/image.getIntrinsicHeight()));
							if (image.getIntrinsicWidth() * 1.0f / image.getIntrinsicHeight() >= 1.8f) {
								if (image instanceof BitmapDrawable) {
									BitmapDrawable bitmapDrawable = (BitmapDrawable) image;
									if (bitmapDrawable.getBitmap() != null) {
										isImage = true;
										showInstallAds(bitmapDrawable.getBitmap());
										return;
									}
								}

								Bitmap bitmap;
								if (image.getIntrinsicWidth() > 0 && image.getIntrinsicHeight() > 0) {
									bitmap = Bitmap.createBitmap(image.getIntrinsicWidth(), image.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
								} else {
									bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
								}

								Canvas canvas = new Canvas(bitmap);
								image.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
								image.draw(canvas);

								isImage = true;
								showInstallAds(bitmap);
							} else {
								// Unlike the image checks, the icon is read without a null check
								// here.
								if (appInstallAd.getIcon().getDrawable() != null && appInstallAd.getIcon().getDrawable().getIntrinsicWidth() > 0 && appInstallAd.getIcon().getDrawable().getIntrinsicHeight() > 0) {
									isImage = true;
									showInstallAds(null);
								} else {
									if (appInstallAd.getIcon().getUri() != null && appInstallAd.getIcon().getUri().toString().length() > 0) {
										isImage = true;
										showInstallAds(null);
									} else {
										isImage = false;
										showInstallAds(null);
									}
								}
							}
						}
					} else if (appInstallAd.getImages().get(0) != null && appInstallAd.getImages().get(0).getUri() != null && appInstallAd.getImages().get(0).getUri().toString().length() > 0) {
						Thread t = new Thread(new checkImgRunnable(this, current_provider, appInstallAd.getImages().get(0).getUri().toString()));
						t.start();
					}
				}
			}else{
				showInstallAds(null);
			}

		}
	}
	/**
	 * Same structure as showContentAds(Bitmap). The image layout also receives ads_width, so the
	 * install ad's image can be sized to the computed space.
	 */
	protected void showInstallAds(Bitmap bitmap) {
		if(!SharedClass.pro && !isFinishing()) {
			try {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				if(isImage && !isLarge){
					ViewGroup ads_layout = (ViewGroup) inflater.inflate(R.layout.item_app_install_ad_layout2, null);
					AppInstallAdViewHolder.create(ads_layout);
					TextView badge_tv = new TextView(this);
					badge_tv.setText(R.string.ad);
					badge_tv.setBackgroundResource(R.drawable.bg_round);
					if(isLarge){
						badge_tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
					}else {
						badge_tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
					}

					badge_tv.setTextColor(getResources().getColor(R.color.word_color3));
					badge_tv.setIncludeFontPadding(false);
					if(isLarge){
						badge_tv.setPadding((int)(6*screenDensity),(int)(3*screenDensity), (int)(6*screenDensity), (int)(3*screenDensity));
						ads_layout.findViewById(R.id.wrapper).setPadding(ads_layout.findViewById(R.id.wrapper).getPaddingLeft(), (int)getResources().getDimension(R.dimen.content_margin), ads_layout.findViewById(R.id.wrapper).getPaddingRight(), ads_layout.findViewById(R.id.wrapper).getPaddingBottom());
					}else {
						badge_tv.setPadding((int)(3*screenDensity),(int)(0*screenDensity), (int)(3*screenDensity), (int)(0*screenDensity));
						ads_layout.findViewById(R.id.wrapper).setPadding(ads_layout.findViewById(R.id.wrapper).getPaddingLeft(), (int)getResources().getDimension(R.dimen.content_margin_half), ads_layout.findViewById(R.id.wrapper).getPaddingRight(), ads_layout.findViewById(R.id.wrapper).getPaddingBottom());
					}
					FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
					((ViewGroup)ads_layout.findViewById(R.id.badge)).addView(badge_tv, lp);
					ads_layout.findViewById(R.id.badge).setVisibility(View.VISIBLE);
					adView_wrapper.addView(AppInstallAdViewHolder.populateListItem3(appInstallAd, this,bitmap,ads_width));
					if(closeAdsListener != null){
						NativeAdsController.addCloseButton(this,ads_layout,closeAdsListener);
					}else {
						NativeAdsController.addCloseButton(this, ads_layout, new OnClickListener() {
							@Override
							public void onClick(View view) {
								hideAdAnimate();
							}
						});
					}
				}else{

					ViewGroup ads_layout = (ViewGroup) inflater.inflate(R.layout.item_app_install_ad_layout, null);
					((TextView)ads_layout.findViewById(R.id.ads_title).findViewById(R.id.title)).setText(R.string.ads);
					SharedClass.resizePadding(ads_layout.findViewById(R.id.ads_title).findViewById(R.id.title),this);
					SharedClass.resizeTextView((TextView)ads_layout.findViewById(R.id.ads_title).findViewById(R.id.title),this);

					AppInstallAdViewHolder.create(ads_layout);
					if (isLarge) {
						adView_wrapper.addView(AppInstallAdViewHolder.populateListItem(appInstallAd, this));
						ads_layout.findViewById(R.id.btn_more).setVisibility(View.GONE);
					} else {
						adView_wrapper.addView(AppInstallAdViewHolder.populateListItem2(appInstallAd, this));
						if(closeAdsListener != null){
							NativeAdsController.addCloseButton(this,ads_layout,closeAdsListener);
						}else {
							NativeAdsController.addCloseButton(this, ads_layout, new OnClickListener() {
								@Override
								public void onClick(View view) {
									hideAdAnimate();
								}
							});
						}
					}
				}

				adView_wrapper.setVisibility(View.VISIBLE);
				if(native_callback != null){
					Message msg = new Message();
					msg.what = 1;
					native_callback.sendMessage(msg);
				}
			}catch (Exception e){
				SharedClass.appendLog(e);
			}
		}
	}

	/**
	 * Creates the Facebook native ad once and attaches listeners that accept a result only when it
	 * comes from that same instance, Facebook is still current and the request has not been
	 * claimed. Success shows a banner, large or regular layout, and failure moves down the
	 * provider list.
	 */
	protected void getFBNativeAds(){
		if(!SharedClass.pro && checkInternetConnection()) {

			SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
			if(fbNativeAd == null) {
				fbNativeAd = new NativeAd(this, getString(R.string.facebook_id_native_analyzer));
				fbNativeAd.setAdListener(new com.facebook.ads.AdListener() {
					@Override
					public void onLoggingImpression(Ad ad) {

					}

					@Override
					public void onError(Ad ad, AdError adError) {
						if (current_provider.equals("Facebook") && fbNativeAd == ad && get_native_ads == false) {
							get_native_ads = true;
							if (native_timer != null) native_timer.cancel();
							native_timer = null;
							if(SharedClass.isFullTracker){
								SharedClass.sendTrackerEvent(tracker, "Native Ad behavior", "Fail to receive Facebook native Ad", adError.getErrorMessage(), 1);

								long end_time = System.currentTimeMillis();
								long time_diff = end_time - time_start;
								sendTrackerEvent("Native Ad behavior", "Callback (Facebook)", time_diff / 1000 + "", end_time - time_start);
							}
							getNativeAds("Facebook");
						}
					}

					@Override
					public void onAdLoaded(Ad ad) {
						if (current_provider.equals("Facebook") && fbNativeAd == ad && get_native_ads == false) {
							get_native_ads = true;
							if (native_timer != null) native_timer.cancel();
							native_timer = null;
							if(SharedClass.isFullTracker) {
								SharedClass.sendTrackerEvent(tracker, "Native Ad behavior", "Receive Facebook native Ad Title", fbNativeAd.getAdTitle(), 1);

								long end_time = System.currentTimeMillis();
								long time_diff = end_time - time_start;
								sendTrackerEvent("Native Ad behavior", "Callback (Facebook)", time_diff / 1000 + "", end_time - time_start);
							}
							// Banner mode and large screens use fixed renderers. The regular
							// layout draws image or text at random against native_text_ratio.
							if(isBanner){
								showFBNativeBanner();
							}else if (isLarge) {
								showFBNative();
							} else {
								int seed = new Random(new Random().nextInt()).nextInt(100);
								if(seed >= SharedClass.native_text_ratio){
									isImage = true;
								}else{
									isImage = false;
								}
								showFBNative2();
							}
						}
					}

					@Override
					public void onAdClicked(Ad ad) {
						if (!isLarge && !isBanner) {
						}
					}
				});
			}
			// NoClassDefFoundError is caught along with exceptions, so a missing SDK class does
			// not crash the activity. In that case no result is ever reported, and only the
			// timeout moves the chain on.
			try {
				fbNativeAd.loadAd();
			} catch (final Exception e) {
				SharedClass.appendLog(e);
			} catch (final NoClassDefFoundError er) {

			}
		}
	}
	/**
	 * Adds the Facebook banner-style view at full width. When NativeAdsController returns no view
	 * it falls back to the banner chain.
	 */
	protected void showFBNativeBanner(){
		if(!SharedClass.pro && !isFinishing()){
			try {
				View v = NativeAdsController.generateFBNativeBanner(this, fbNativeAd, ads_width,isLight);
				if (v != null) {
					if(isLight) v.setBackgroundColor(getResources().getColor(R.color.background_color));
					adView_wrapper.addView(v, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
					adView_wrapper.setVisibility(View.VISIBLE);
					if(native_callback != null){
						Message msg = new Message();
						msg.what = 1;
						native_callback.sendMessage(msg);
					}
				}else{
					generateAds();
				}
			}catch (Exception e){
				SharedClass.appendLog(e);
			}
		}
	}
	protected void showFBNative(){
		if(!SharedClass.pro && !isFinishing()) {
			View ads_layout = NativeAdsController.generateFBNative(this, fbNativeAd);
			if (ads_layout != null) {
				adView_wrapper.addView(ads_layout);

				adView_wrapper.setVisibility(View.VISIBLE);
				if(native_callback != null){
					Message msg = new Message();
					msg.what = 1;
					native_callback.sendMessage(msg);
				}
			}
		}
	}
	/**
	 * In image mode, a cover image with a non-empty URL is checked on a background thread. Without
	 * a cover image, the image layout is still used if there is an icon URL. Otherwise the text
	 * layout is used.
	 */
	protected void showFBNative2(){
		if(!SharedClass.pro && !isFinishing()) {
			if (isImage) {
				NativeAd.Image img = fbNativeAd.getAdCoverImage();
				if (img != null && img.getUrl().length() > 0) {
					Thread t = new Thread(new checkImgRunnable(this, current_provider, img.getUrl()));
					t.start();
				} else {
					if (fbNativeAd.getAdIcon() != null && fbNativeAd.getAdIcon().getUrl().length() > 0) {
						showFBNative2(null);
					} else {
						isImage = false;
						showFBNative2(null);
					}
				}
			}else{
				showFBNative2(null);
			}
		}
	}
	/**
	 * Adds the Facebook image or text layout with a close button and reports what=1. When the
	 * renderer returns null, nothing is added and no callback is sent.
	 */
	protected void showFBNative2(Bitmap bitmap){
		if(!SharedClass.pro && !isFinishing()) {
			ViewGroup ads_layout;
			if(isImage) {
				ads_layout = NativeAdsController.generateFBNative3(this, fbNativeAd,bitmap);
			}else{
				ads_layout = NativeAdsController.generateFBNative2(this, fbNativeAd);
			}
			if(ads_layout != null) {
				adView_wrapper.addView(ads_layout);

				adView_wrapper.setVisibility(View.VISIBLE);
				if(closeAdsListener != null){
					NativeAdsController.addCloseButton(this,ads_layout,closeAdsListener);
				}else {
					NativeAdsController.addCloseButton(this, ads_layout, new OnClickListener() {
						@Override
						public void onClick(View view) {
							hideAdAnimate();
						}
					});
				}
				if(native_callback != null){
					Message msg = new Message();
					msg.what = 1;
					native_callback.sendMessage(msg);
				}
			}
		}
	}

	/**
	 * Creates the Flurry ad once and fetches. The listener accepts a fetch or error only from the
	 * same instance, with Flurry still current and the request unclaimed. An exception thrown
	 * while setting up or fetching is handled like a failure.
	 */
	protected void getFlurryNativeAds(){
		if(!SharedClass.pro && checkInternetConnection()) {
			try {
				if (mFlurryAdNative == null) {
					mFlurryAdNative = new FlurryAdNative(this, getString(R.string.flurry_id_native_analyzer));
					mFlurryAdNative.setListener(new FlurryAdNativeListener() {
						@Override
						public void onFetched(FlurryAdNative flurryAdNative) {
							if (current_provider.equals("Flurry") && get_native_ads == false && flurryAdNative == mFlurryAdNative) {
								get_native_ads = true;

								if (native_timer != null) native_timer.cancel();
								native_timer = null;

								if(SharedClass.isFullTracker) {
									try {

										// Tracks the headline asset as the title, or the source
										// asset when there is no headline. Any exception here
										// still sends the plain received event.
										if(flurryAdNative.getAsset("headline") != null && flurryAdNative.getAsset("headline").getValue().length() > 0) {
											sendTrackerEvent("Native Ad behavior", "Receive Flurry native Ad Title", flurryAdNative.getAsset("headline").getValue(), 1);
										}else if(flurryAdNative.getAsset("source") != null && flurryAdNative.getAsset("source").getValue().length() > 0) {
											sendTrackerEvent("Native Ad behavior", "Receive Flurry native Ad Title", flurryAdNative.getAsset("source").getValue(), 1);
										}

										sendTrackerEvent("Native Ad behavior", "Receive Flurry native Ad", "", 1);
									}catch(Exception e4){
										sendTrackerEvent("Native Ad behavior", "Receive Flurry native Ad","",1);
									}

									long end_time = System.currentTimeMillis();
									long time_diff = end_time - time_start;
									sendTrackerEvent("Native Ad behavior", "Callback (Flurry)", time_diff / 1000 + "", end_time - time_start);
								}

								if (isBanner) {
									showFlurryNativeBanner();
								} else if (isLarge) {
									showFlurryNative();
								} else {

									int seed = new Random(new Random().nextInt()).nextInt(100);
									if (seed >= SharedClass.native_text_ratio) {
										isImage = true;
									} else {
										isImage = false;
									}
									showFlurryNative2();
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
							if (!isLarge && !isBanner) {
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
						public void onError(FlurryAdNative flurryAdNative,FlurryAdErrorType errorType, int errorCode) {
							// The instance that reported the error is destroyed even when it is
							// stale. The fallback runs only for the current one.
							SharedClass.appendLog(getClass().getSimpleName()+" Flurry "+errorType.name()+" "+errorCode);
							if(flurryAdNative != null) {
								flurryAdNative.removeTrackingView();
								flurryAdNative.destroy();
							}
							if (current_provider.equals("Flurry") && get_native_ads == false && flurryAdNative == mFlurryAdNative) {
								if (native_timer != null) native_timer.cancel();
								native_timer = null;
								get_native_ads = true;
								if(SharedClass.isFullTracker){
									SharedClass.sendTrackerEvent(tracker, "Native Ad behavior", "Fail to receive Flurry native Ad", errorType.toString(), 1);

									long end_time = System.currentTimeMillis();
									long time_diff = end_time - time_start;
									sendTrackerEvent("Native Ad behavior", "Callback (Flurry)", time_diff / 1000 + "", end_time - time_start);
								}
								getNativeAds("Flurry");
							}
						}
					});
				}
				mFlurryAdNative.fetchAd();
			}catch(Exception e3){
				// A synchronous failure claims the request and moves to the next provider
				// immediately, without waiting for the timeout.
				if (native_timer != null) native_timer.cancel();
				native_timer = null;
				get_native_ads = true;
				if(SharedClass.isFullTracker) {
					SharedClass.sendTrackerEvent(tracker, "Native Ad behavior", "Fail to receive Flurry native Ad", e3.toString(), 1);

					long end_time = System.currentTimeMillis();
					long time_diff = end_time - time_start;
					sendTrackerEvent("Native Ad behavior", "Callback (Flurry)", time_diff / 1000 + "", end_time - time_start);
				}
				getNativeAds("Flurry");
			}
		}
	}
	protected void showFlurryNative(){
		if(!SharedClass.pro && !isFinishing()) {
			View ads_layout = NativeAdsController.generateFlurryNative(this, mFlurryAdNative);
			if (ads_layout != null) {
				// The wrapper is registered as the view Flurry tracks for this ad before the
				// layout is added to it.
				mFlurryAdNative.setTrackingView(adView_wrapper);
				adView_wrapper.addView(ads_layout);

				adView_wrapper.setVisibility(View.VISIBLE);
				if(native_callback != null){
					Message msg = new Message();
					msg.what = 1;
					native_callback.sendMessage(msg);
				}
			}
		}
	}
	/**
	 * In image mode, the asset list is searched for one named secHqImage, and its value is checked
	 * on a background thread. The first match is used. With no such asset, the text layout is
	 * used.
	 */
	protected void showFlurryNative2(){
		if(!SharedClass.pro && !isFinishing()) {
			if(isImage){
				FlurryAdNativeAsset[] asset_list = new FlurryAdNativeAsset[mFlurryAdNative.getAssetList().size()];
				mFlurryAdNative.getAssetList().toArray(asset_list);
				for(int i=0;i<asset_list.length;i++){
					FlurryAdNativeAsset asset = asset_list[i];
					if(asset.getName().equals("secHqImage")){
						Thread t = new Thread(new checkImgRunnable(this, current_provider, asset.getValue()));
						t.start();
						return;
					}
				}
				isImage = false;
				showFlurryNative2(null);
			}else {
				showFlurryNative2(null);
			}
		}
	}
	protected void showFlurryNative2(Bitmap bitmap){
		if(!SharedClass.pro && !isFinishing()) {
			ViewGroup ads_layout;
			if(isImage){
				ads_layout = NativeAdsController.generateFlurryNative3(this, mFlurryAdNative,bitmap);
			}else{
				ads_layout = NativeAdsController.generateFlurryNative2(this, mFlurryAdNative);
			}
			if (ads_layout != null) {

				mFlurryAdNative.setTrackingView(adView_wrapper);
				adView_wrapper.addView(ads_layout);

				adView_wrapper.setVisibility(View.VISIBLE);
				if(closeAdsListener != null){
					NativeAdsController.addCloseButton(this,ads_layout,closeAdsListener);
				}else {
					NativeAdsController.addCloseButton(this, ads_layout, new OnClickListener() {
						@Override
						public void onClick(View view) {
							hideAdAnimate();
						}
					});
				}
				if(native_callback != null){
					Message msg = new Message();
					msg.what = 1;
					native_callback.sendMessage(msg);
				}
			}
		}
	}
	/**
	 * Registers the wrapper for tracking, then adds the Flurry banner-style view. When no view is
	 * produced, it falls back to the banner chain.
	 */
	protected void showFlurryNativeBanner() {
		if (!SharedClass.pro && !isFinishing()) {
			try {
				mFlurryAdNative.setTrackingView(adView_wrapper);
				View v = NativeAdsController.generateFlurryNativeBanner(this, mFlurryAdNative, ads_width,isLight);
				if (v != null) {
					if(isLight) v.setBackgroundColor(getResources().getColor(R.color.background_color));
					adView_wrapper.addView(v, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
					adView_wrapper.setVisibility(View.VISIBLE);
					if (native_callback != null) {
						Message msg = new Message();
						msg.what = 1;
						native_callback.sendMessage(msg);
					}
				} else {
					generateAds();
				}
			} catch (Exception e) {
				SharedClass.appendLog(e);
			}
		}
	}

	/**
	 * Creates the MoPub request once, with its renderer chosen at that time, then requests TITLE,
	 * TEXT, CALL_TO_ACTION_TEXT and ICON_IMAGE, plus MAIN_IMAGE outside banner mode. The listener
	 * checks only the provider name and get_native_ads, not which instance answered.
	 */
	protected void getMopubNativeAds(){
		if(!SharedClass.pro && checkInternetConnection()) {

			// Makes the MoPub networking layer use HTTPS before any request is made.
			Networking.useHttps(true);

			if(mopubNativeAd == null){
				mopubNativeAd = new MoPubNative(this, getString(R.string.mopub_id), new MoPubNative.MoPubNativeNetworkListener() {
					@Override
					public void onNativeLoad(com.mopub.nativeads.NativeAd nativeAd) {
						if (current_provider.equals("MoPub") && get_native_ads == false) {
							get_native_ads = true;

							if (native_timer != null) native_timer.cancel();
							native_timer = null;

							if(SharedClass.isFullTracker) {
								try{
									if(((StaticNativeAd)nativeAd.getBaseNativeAd()).getTitle() != null && ((StaticNativeAd)nativeAd.getBaseNativeAd()).getTitle().length() > 0) {
										sendTrackerEvent("Native Ad behavior", "Receive MoPub native Ad Title", ((StaticNativeAd) nativeAd.getBaseNativeAd()).getTitle(), 1);
									}
									sendTrackerEvent("Native Ad behavior", "Receive MoPub native Ad", "", 1);
								}catch(Exception e5){
									sendTrackerEvent("Native Ad behavior", "Receive MoPub native Ad","",1);
								}

								long end_time = System.currentTimeMillis();
								long time_diff = end_time - time_start;
								sendTrackerEvent("Native Ad behavior", "Callback (MoPub)", time_diff / 1000 + "", end_time - time_start);
							}
							if (isBanner) {
								showMopubNativeBanner(nativeAd);
							} else if (isLarge) {
								showMoPubNative(nativeAd);
							} else {
								showMoPubNative2(nativeAd);
							}
						}
					}
					@Override
					public void onNativeFail(NativeErrorCode errorCode) {
						if (current_provider.equals("MoPub") && get_native_ads == false) {
							if (native_timer != null) native_timer.cancel();
							native_timer = null;
							get_native_ads = true;
							if(SharedClass.isFullTracker){
								SharedClass.sendTrackerEvent(tracker, "Native Ad behavior", "Fail to receive MoPub native Ad", errorCode.name(), 1);

								long end_time = System.currentTimeMillis();
								long time_diff = end_time - time_start;
								sendTrackerEvent("Native Ad behavior", "Callback (MoPub)", time_diff / 1000 + "", end_time - time_start);
							}
							getNativeAds("MoPub");
						}
					}
				});
				// The binder for banner mode, mapping the ad's fields to views in
				// native_ad_layout_banner3. The other modes replace it below.
				ViewBinder viewBinder = new ViewBinder.Builder(R.layout.native_ad_layout_banner3)
						.iconImageId(R.id.icon)
						.titleId(R.id.title)
						.textId(R.id.content)
						.callToActionId(R.id.call_to_action_tv)
						.privacyInformationIconImageId(R.id.provider_icon2)
						.addExtra("sponsoredtext", R.id.sponsor)
						.build();

				// isImage is drawn here, before any ad arrives, because the renderer registered
				// next must match the layout that showMoPubNative2 will later choose.
				int seed = new Random(new Random().nextInt()).nextInt(100);
				if (seed >= SharedClass.native_text_ratio) {
					isImage = true;
				} else {
					isImage = false;
				}

				if (!isBanner) {
					if (isLarge) {
						viewBinder = new ViewBinder.Builder(R.layout.item_native_ad_layout)
								.iconImageId(R.id.icon)
								.titleId(R.id.title)
								.textId(R.id.word)
								.callToActionId(R.id.btn_more)
								.privacyInformationIconImageId(R.id.provider_icon2)
								.addExtra("sponsoredtext", R.id.sponsor_title)
								.build();
						MoPubStaticNativeAdRenderer moPubStaticNativeAdRenderer = new MoPubStaticNativeAdRenderer(viewBinder);
						mopubNativeAd.registerAdRenderer(moPubStaticNativeAdRenderer);
					} else {
						if (isImage) {
							viewBinder = new ViewBinder.Builder(R.layout.item_native_ad_layout2)
									.mainImageId(R.id.icon)
									.iconImageId(R.id.icon2)
									.titleId(R.id.title)
									.textId(R.id.word)
									.callToActionId(R.id.btn_more)
									.privacyInformationIconImageId(R.id.icon_sponsor)
									.addExtra("sponsoredtext", R.id.sponsor_title)
									.build();
							MoPubStaticNativeAdRenderer moPubStaticNativeAdRenderer = new MoPubStaticNativeAdRenderer(viewBinder);
							mopubNativeAd.registerAdRenderer(moPubStaticNativeAdRenderer);
						} else {
							viewBinder = new ViewBinder.Builder(R.layout.item_native_ad_layout)
									.iconImageId(R.id.icon)
									.titleId(R.id.title)
									.textId(R.id.word)
									.callToActionId(R.id.btn_more)
									.privacyInformationIconImageId(R.id.provider_icon2)
									.addExtra("sponsoredtext", R.id.sponsor_title)
									.build();
							MoPubStaticNativeAdRenderer moPubStaticNativeAdRenderer = new MoPubStaticNativeAdRenderer(viewBinder);
							mopubNativeAd.registerAdRenderer(moPubStaticNativeAdRenderer);
						}
					}
				} else {
					MoPubStaticNativeAdRenderer moPubStaticNativeAdRenderer = new MoPubStaticNativeAdRenderer(viewBinder);
					mopubNativeAd.registerAdRenderer(moPubStaticNativeAdRenderer);
				}
			}
			try{
				// Banner mode leaves out the main image, since its renderer has no view bound to
				// one.
				EnumSet<RequestParameters.NativeAdAsset> assetsSet = EnumSet.of(
						RequestParameters.NativeAdAsset.TITLE,
						RequestParameters.NativeAdAsset.TEXT,
						RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT,
						RequestParameters.NativeAdAsset.ICON_IMAGE);
				if(!isBanner) {
					assetsSet = EnumSet.of(
							RequestParameters.NativeAdAsset.TITLE,
							RequestParameters.NativeAdAsset.TEXT,
							RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT,
							RequestParameters.NativeAdAsset.MAIN_IMAGE,
							RequestParameters.NativeAdAsset.ICON_IMAGE);
				}

				RequestParameters requestParameters = new RequestParameters.Builder().desiredAssets(assetsSet).build();
				mopubNativeAd.makeRequest(requestParameters);
			}catch(Exception e3){
				SharedClass.appendLog(e3);
			}
		}
	}
	/**
	 * Large-screen MoPub layout. It is added without a close button.
	 */
	protected void showMoPubNative(com.mopub.nativeads.NativeAd nativeAds){
		if(!SharedClass.pro && !SharedClass.pro && !isFinishing()) {
			View ads_layout = NativeAdsController.generateMopubNative(this, nativeAds);
			if (ads_layout != null) {
				adView_wrapper.addView(ads_layout);

				adView_wrapper.setVisibility(View.VISIBLE);
				if(native_callback != null){
					Message msg = new Message();
					msg.what = 1;
					native_callback.sendMessage(msg);
				}
			}
		}
	}
	/**
	 * In image mode, a non-empty main image URL is downloaded in the background, and the ad is
	 * first saved in mopubNative so native_image_handler can find it. An icon URL alone still
	 * gives the image layout with no bitmap, and no image at all gives the text layout.
	 */
	protected void showMoPubNative2(com.mopub.nativeads.NativeAd nativeAds){
		if(!SharedClass.pro && !isFinishing()) {
			if (isImage) {
				String img = ((StaticNativeAd)nativeAds.getBaseNativeAd()).getMainImageUrl();
				if (img != null && img.length() > 0) {
					mopubNative = nativeAds;
					Thread t = new Thread(new checkImgRunnable(this, current_provider, img));
					t.start();
				} else {
					img = ((StaticNativeAd)nativeAds.getBaseNativeAd()).getIconImageUrl();
					if (img != null && img.length() > 0) {
						showMoPubNative2(nativeAds, null);
					} else {
						isImage = false;
						showMoPubNative2(nativeAds, null);
					}
				}
			}else{
				showMoPubNative2(nativeAds,null);
			}
		}
	}
	protected void showMoPubNative2(com.mopub.nativeads.NativeAd nativeAd,Bitmap bitmap){
		if(!SharedClass.pro && !isFinishing()) {
			ViewGroup ads_layout;
			if(isImage) {
				ads_layout = NativeAdsController.generateMopubNative3(this, nativeAd,bitmap);
			}else{
				ads_layout = NativeAdsController.generateMopubNative2(this, nativeAd);
			}
			if(ads_layout != null) {
				adView_wrapper.addView(ads_layout);

				adView_wrapper.setVisibility(View.VISIBLE);
				if(closeAdsListener != null){
					NativeAdsController.addCloseButton(this,ads_layout,closeAdsListener);
				}else {
					NativeAdsController.addCloseButton(this, ads_layout, new OnClickListener() {
						@Override
						public void onClick(View view) {
							hideAdAnimate();
						}
					});
				}
				if(native_callback != null){
					Message msg = new Message();
					msg.what = 1;
					native_callback.sendMessage(msg);
				}
			}
		}
	}
	/**
	 * Unlike the Facebook and Flurry banners, this view gets the fixed height native_banner_size
	 * instead of wrapping its content.
	 */
	protected void showMopubNativeBanner(com.mopub.nativeads.NativeAd nativeAd) {
		if(!SharedClass.pro && !isFinishing()){
			try {
				View v = NativeAdsController.generateMoPubNativeBanner(this, nativeAd, ads_width,isLight);
				if (v != null) {
					if(isLight) v.setBackgroundColor(getResources().getColor(R.color.background_color));
					adView_wrapper.addView(v, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.native_banner_size)));
					adView_wrapper.setVisibility(View.VISIBLE);
					if (native_callback != null) {
						Message msg = new Message();
						msg.what = 1;
						native_callback.sendMessage(msg);
					}
				} else {
					generateAds();
				}
			}catch (Exception e){
				SharedClass.appendLog(e);
			}
		}
	}

	/**
	 * Collapses the ad over 200 ms by fading the wrapper's alpha and shrinking its layout height
	 * to 0 from its current height. When that finishes, the wrapper is hidden and emptied. SDK
	 * levels below 11 skip the animation and do this at once.
	 */
	protected void hideAdAnimate(){
		if (adView_wrapper != null && !isFinishing()) {
			if (android.os.Build.VERSION.SDK_INT >= 11) {
				// The animator is built with this activity and then retargeted to the wrapper, so
				// only the wrapper fades.
				ObjectAnimator anim = ObjectAnimator.ofFloat(this, "alpha", new float[]{1.0f, 0.0f});
				anim.setDuration(200);
				anim.setTarget(adView_wrapper);
				anim.start();
				anim = ObjectAnimator.ofInt(this, "height", new int[]{adView_wrapper.getHeight(),0});
				anim.setDuration(200);
				anim.setTarget(adView_wrapper);
				anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator valueAnimator) {

						if (adView_wrapper != null) {
							ViewGroup.LayoutParams lp = adView_wrapper.getLayoutParams();
							// Each frame writes the animated height into the wrapper's layout
							// params, which makes the wrapper shrink in the layout and not only
							// visually.
							lp.height = (Integer) valueAnimator.getAnimatedValue("height");
							adView_wrapper.setLayoutParams(lp);
						}
					}
				});
				anim.addListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animator) {

					}

					@Override
					public void onAnimationEnd(Animator animator) {

						// Children are removed once the collapse ends, so the next request starts
						// from an empty container.
						if (adView_wrapper != null) {
							adView_wrapper.setVisibility(View.GONE);
							adView_wrapper.removeAllViews();
						}
					}

					@Override
					public void onAnimationCancel(Animator animator) {

					}

					@Override
					public void onAnimationRepeat(Animator animator) {

					}
				});
				anim.start();
			} else {
				if (adView_wrapper != null) {
					adView_wrapper.setVisibility(View.GONE);
					adView_wrapper.removeAllViews();
				}
			}
		}
	}

	// Loads the ad image off the main thread and reports whether it is wide enough to show
	private class checkImgRunnable implements Runnable {
		/**
		 * provider records which provider started the check, so the result can be dropped if
		 * current_provider has changed by the time it finishes.
		 */
		String provider,img_source;
		Context context;
		public checkImgRunnable(Context ctx,String providerName,String source){
			context = ctx;
			provider = providerName;
			img_source = source;
		}

		/**
		 * Downloads an http(s) image or opens any other URI through the content resolver, then
		 * decodes it. It posts what=2 with the bitmap when width/height is at least 1.8, what=3
		 * when it is narrower, and what=1 on an empty source or any error.
		 */
		@Override
		public void run() {
			if(!isFinishing()) {
				Message msg = new Message();

				if (img_source.length() > 0) {

					try {
						// Sources starting with http are fetched with HttpURLConnection. Anything
						// else is parsed as a Uri and read through the content resolver.
						if(img_source.startsWith("http")) {
							HttpURLConnection connection = null;
							InputStream input = null;
							try {

								connection = (HttpURLConnection) new URL(img_source).openConnection();
								connection.connect();
								input = connection.getInputStream();
								Bitmap bitmap = BitmapFactory.decodeStream(input);
								SharedClass.appendLog("bitmap.getIntrinsicWidth()*1.0f/bitmap.getIntrinsicHeight() "+(bitmap.getWidth()*1.0f/bitmap.getHeight()));
								// For example, a 1200x628 image (about 1.91) is sent as what=2
								// with the bitmap, and an 800x600 image (about 1.33) as what=3.
								if (bitmap.getWidth() * 1.0f / bitmap.getHeight() >= 1.8f) {
									msg.what = 2;
									msg.obj = bitmap;
								} else {
									msg.what = 3;
								}
							} catch (Exception ex) {
								SharedClass.appendLog(ex);
								// A decode that returns null fails at getWidth and lands here too,
								// so an unreadable image is reported as what=1.
								msg.what = 1;
							} finally {
								try {
									if (input != null) input.close();
								} catch (Exception ex) {
								}
								if (connection != null) connection.disconnect();
							}
						}else{
							InputStream inputStream = null;
							try {
								inputStream = context.getContentResolver().openInputStream(Uri.parse(img_source));
								Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
								SharedClass.appendLog("bitmap.getIntrinsicWidth()*1.0f/bitmap.getIntrinsicHeight() "+(bitmap.getWidth()*1.0f/bitmap.getHeight()));
								if (bitmap.getWidth() * 1.0f / bitmap.getHeight() >= 1.8f) {
									msg.what = 2;
									msg.obj = bitmap;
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
					} catch (Exception e) {
						msg.what = 1;
						SharedClass.appendLog(e);
					}
				} else {
					msg.what = 1;
				}

				// The message is sent only while the provider that asked is still current. A check
				// that finishes after a timeout or fallback is dropped.
				if (provider.equals(current_provider) && native_image_handler != null) {
					native_image_handler.sendMessage(msg);
				}
			}
		}

	}
}
