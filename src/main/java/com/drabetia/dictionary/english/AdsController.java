/*
 * Builds Google Mobile Ads views and starts their requests: interstitials, banners sized to the
 * available width, medium rectangles and search ads, falling back to an ad unit id from string
 * resources when the given id is empty. Banner choice uses three parallel arrays of dp widths,
 * sizes and unit ids, scanned from widest to narrowest so that the widest banner that fits wins.
 * Colour styles for banner requests come from generateAdRequest3, picked by the same large-layout
 * probe that ActivityClass uses. Most failures are caught and turned into a null return, so
 * callers need to check for null.
 */
package com.drabetia.dictionary.english;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.webkit.WebViewDatabase;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;
import com.google.android.gms.ads.search.SearchAdRequest;
import com.google.android.gms.ads.search.SearchAdView;

import java.util.Timer;
import java.util.TimerTask;

public class AdsController {
	/**
	 * Index i in all three arrays describes one banner: its width in dp, its AdSize and the
	 * resource holding its unit id; the widths ascend, which the reverse scans below rely on.
	 */
	static int banner_widths[]={320,468,728};
	static AdSize banners[]={AdSize.BANNER, AdSize.FULL_BANNER, AdSize.LEADERBOARD};
	static int banner_ids[]={R.string.admob_id_banner, R.string.admob_id_fullbanner, R.string.admob_id_leaderboard};

	int i;
	
	public static PublisherInterstitialAd generateInterstitialAds(Activity activity, String adsId){
		// A null activity returns null at once; an empty id uses the interstitial unit from
		// resources, and any exception, including one from a null adsId, also yields null.
		if (activity==null) return null;

		PublisherInterstitialAd mAdView=null;

		try{

			if (adsId.equals("")) adsId = activity.getString(R.string.admob_id_interstitial);
			SharedClass.appendLog("full screen adsid="+adsId+" ");
			mAdView = new PublisherInterstitialAd(activity);
			mAdView.setAdUnitId(adsId);

			PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();

			// Loading starts right away; showing the ad is left to the caller.
			mAdView.loadAd(adRequest);
		
		}catch(Exception e){
			SharedClass.appendLog(e);
			mAdView = null;
		}
		return mAdView;
	}

	public static AdView generateAds3(Activity activity, ViewGroup main){
		// Delegates with true, which the main overload receives as isUpper, so a non-empty id from
		// SharedClass.getAdsId gets a SMART_BANNER.
		return generateAds3(activity, main, true);
	}

	public static AdView generateAds3(Activity activity, ViewGroup main, float width){
		// isUpper is false here, so a non-empty id gets the widest fixed banner that fits the
		// pixel width given.
		return generateAds3(activity, main, SharedClass.getAdsId(activity), false, width, 50.0f, -1);
	}

	// Names an error code of the current ads library by the legacy library's ErrorCode, which lists the errors in another order
	public static String getAdmobErrorName(int error){
		switch (error){
			case AdRequest.ERROR_CODE_INTERNAL_ERROR:
				return com.google.ads.AdRequest.ErrorCode.INTERNAL_ERROR.toString();
			case AdRequest.ERROR_CODE_INVALID_REQUEST:
				return com.google.ads.AdRequest.ErrorCode.INVALID_REQUEST.toString();
			case AdRequest.ERROR_CODE_NETWORK_ERROR:
				return com.google.ads.AdRequest.ErrorCode.NETWORK_ERROR.toString();
			case AdRequest.ERROR_CODE_NO_FILL:
				return com.google.ads.AdRequest.ErrorCode.NO_FILL.toString();
			default:
				// Codes without a legacy name are returned as their number.
				return String.valueOf(error);
		}
	}

	// Runs timeout on the main thread through handler once SharedClass.native_timeout has passed, unless the returned timer is cancelled first
	public static Timer startNativeTimeout(final Handler handler, final Runnable timeout){
		// Each call creates its own Timer and thread; the task runs off the main thread, which is
		// why it only posts timeout to handler.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.post(timeout);
			}
		}, SharedClass.native_timeout);
		return timer;
	}

	public static AdView generateAds3(Activity activity, ViewGroup main, float width, float height){
		return generateAds3(activity, main, SharedClass.getAdsId(activity), false, width, height, -1);
	}

	public static AdView generateAds3(Activity activity, ViewGroup main, boolean isBanner){
		// main.getWidth() is 0 before the view group is laid out; with isBanner false and a
		// non-empty id, a width of 0 leads to BANNER.
		return generateAds3(activity, main, SharedClass.getAdsId(activity), isBanner, 1.0f * main.getWidth(), 50.0f, -1);
	}

	public static AdView generateAds3(Activity activity, ViewGroup main, String adId){
		return generateAds3(activity, main, adId, true, 1.0f * main.getWidth(), 50.0f, -1);
	}
	
	public static ViewGroup generateAds3(Activity activity, ViewGroup main, String adId, boolean isUpper, float window_width){
		return generateAds3(activity, main, adId, isUpper, window_width, 50.0f, -1);
	}

	public static AdView generateAds3(Activity activity, ViewGroup mainLayout, String adId, boolean isUpper, float window_width, float height, int ads_style){
		// height only appears in this log line; the ad size comes from the AdSize choices below,
		// and ads_style -1 means the request style is picked by screen class.
		SharedClass.appendLog("adsid="+adId+" "+isUpper+" "+window_width + " " + height);
		try{
			// Getting the WebView database acts as a probe before building the AdView; if it
			// returns null or throws, null is returned and no view is made.
			WebViewDatabase webViewDB = WebViewDatabase.getInstance(activity);
			if (webViewDB!=null){
				AdView mAdView = new AdView(activity);
				if (adId.equals("")){
					DisplayMetrics displaymetrics = new DisplayMetrics();
					activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
					// Pixels become dp for comparison with banner_widths. Example: 1080 px at
					// density 3.0 is 360 dp; 728 and 468 do not fit but 320 does, so BANNER with
					// admob_id_banner is used. The i == 0 test makes BANNER the fallback even
					// below 320 dp.
					int width_dp = (int) (window_width / displaymetrics.density);
					for (int i = banner_widths.length -1; i>=0 ; i--) {
						if (banner_widths[i] <= width_dp || i == 0) {
							adId = activity.getString(banner_ids[i]);
							SharedClass.appendLog("adsid="+adId+" "+width_dp+" "+banner_widths[i]);
							mAdView.setAdUnitId(adId);
							mAdView.setAdSize(banners[i]);
							break;
						}
					}
				}else{
					mAdView.setAdUnitId(adId);
					// isUpper takes the adaptive SMART_BANNER; otherwise the widest fixed size
					// that fits is used, e.g. 800 dp gives LEADERBOARD, and a width of 0 gives
					// BANNER.
					if (isUpper) mAdView.setAdSize(AdSize.SMART_BANNER);
					else {
						if (window_width!=0){
							DisplayMetrics displaymetrics = new DisplayMetrics();
							activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
							int width_dp = (int) (window_width / displaymetrics.density);
							for (int i = banner_widths.length -1; i>=0 ; i--) {
						        if (banner_widths[i] <= width_dp) {
						    		mAdView.setAdSize(banners[i]);
									SharedClass.appendLog("adsid "+ activity.getString(banner_ids[i])+" "+width_dp+" "+banner_widths[i]);
						        	break;
						        }
							}
						}else{
							mAdView.setAdSize(AdSize.BANNER);
						}
					}
				}
				// An explicit ads_style is used as given; otherwise style 0 is used when the large
				// layout inflates, and 1 when it does not or when inflation throws.
				if (ads_style!=-1){
					mAdView.loadAd(generateAdRequest3(ads_style));
				}else{
					try{
						if (activity.getLayoutInflater().inflate(R.layout.large, null)!=null){
							mAdView.loadAd(generateAdRequest3(0));
						}else{
							mAdView.loadAd(generateAdRequest3(1));
						}
					}catch(Exception e){
						mAdView.loadAd(generateAdRequest3(1));
					}
				}
				return mAdView;
			}
		}catch(Exception e){
		}
		return null;
	}

	public static AdRequest generateAdRequest3(int style){
		Bundle params = new Bundle();
		// Each style sets one palette for the background, top background, link, text and URL
		// colours; any value other than 1 or 2, including 0, gets the third palette.
		if (style==1){
		    params.putString("color_bg", "e2e2e2");
		    params.putString("color_bg_top", "e2e2e2");
		    params.putString("color_link", "6c6c6c");
		    params.putString("color_text", "6c6c6c");
		    params.putString("color_url", "6c6c6c");
       	}else if (style==2){
		    params.putString("color_bg", "123262");
		    params.putString("color_bg_top", "123262");
		    params.putString("color_link", "ffffff");
		    params.putString("color_text", "ffffff");
		    params.putString("color_url", "ffffff");
		}else{
		    params.putString("color_bg", "ffffff");
		    params.putString("color_bg_top", "ffffff");
		    params.putString("color_link", "000000");
		    params.putString("color_text", "000000");
		    params.putString("color_url", "000000");
		}
		
		// This is how you can convert a Bundle into an AdMobExtras.
		AdMobExtras extras = new AdMobExtras(params);

		AdRequest adRequest = new AdRequest.Builder().addNetworkExtras(extras).build();
		return adRequest;
	}

	
	public static AdView generateAds4(Activity activity, ViewGroup container, String adId){
		// An empty id falls back to the rectangle unit, and the container is cleared so that the
		// new ad is its only child.
		if (adId.equals("")) adId = activity.getString(R.string.admob_id_rectangle);
		SharedClass.appendLog("rectangle id "+adId);
		WebViewDatabase webViewDB = null;
		try{
			webViewDB = WebViewDatabase.getInstance(activity);
			if (webViewDB!=null){
				AdView mAdView = new AdView(activity);
				mAdView.setAdUnitId(adId);
				if (container.getChildCount()>0) container.removeAllViews();
				container.addView(mAdView);
				mAdView.setAdSize(AdSize.MEDIUM_RECTANGLE);
				try{
					if (activity.getLayoutInflater().inflate(R.layout.large, null)!=null){
						mAdView.loadAd(generateAdRequest3(0));
					}else{
						mAdView.loadAd(generateAdRequest3(1));
					}
				}catch(Exception e){
					SharedClass.appendLog(e);
					mAdView.loadAd(generateAdRequest3(1));
				}
				return mAdView;
			}
		}catch(Exception e){}
		return null;
	}
	
	public static SearchAdRequest getSearchAdRequest(Activity activity, String query) {
		SearchAdRequest.Builder mSearchAdRequest = new SearchAdRequest.Builder();
		mSearchAdRequest.setQuery(query);
		mSearchAdRequest.setCustomChannels(activity.getString(R.string.adsense_channel));

		mSearchAdRequest.setBackgroundColor(Color.WHITE);
		mSearchAdRequest.setBorderColor(Color.WHITE);
		mSearchAdRequest.setBorderThickness(5);
		mSearchAdRequest.setBorderType(3);
		mSearchAdRequest.setAnchorTextColor(Color.BLACK);
		
		// Large screens get a header text size of 20 instead of 16.
		if (SharedClass.isLargeScreen(activity)){
			mSearchAdRequest.setHeaderTextSize(20);
		}else{
			mSearchAdRequest.setHeaderTextSize(16);
		}
		mSearchAdRequest.setHeaderTextColor(Color.BLACK);
		mSearchAdRequest.setDescriptionTextColor(Color.BLACK);
		return mSearchAdRequest.build();
	}
	
	public static SearchAdView generateSearchAds(Activity activity, ViewGroup container, String query) {
		// Uses the container's current width, which is 0 for a container not yet laid out.
		return generateSearchAds(activity, container, container.getWidth(), query);
	}

	public static SearchAdView generateSearchAds(Activity activity, ViewGroup container, float window_width, String query) {
		SearchAdView mSearchAdRequest=null;
		DisplayMetrics displaymetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		SharedClass.appendLog("w="+window_width);
		// window_width is cut to whole dp before both the height choice and the AdSize width use
		// it.
		window_width = (int) (window_width / displaymetrics.density);
		SharedClass.appendLog("w="+window_width);
		int window_height=50;
		// Height follows the widest banner width that fits: 90 from 728 dp, 60 from 468 dp,
		// otherwise 50. Example: 500 dp matches i = 1, giving an ad size of 500 x 60.
		for (int i = banner_widths.length -1; i>=0 ; i--) {
	        if (banner_widths[i] <= window_width) {
	        	if (i==1){
	        		window_height=60;
	        	}else if (i==2){
	        		window_height=90;
	        	}
	        	break;
	        }
		}
		mSearchAdRequest = new SearchAdView(activity);
		mSearchAdRequest.setAdUnitId(activity.getResources().getString(R.string.adsense_id));
		mSearchAdRequest.setAdSize(new AdSize((int)window_width, window_height));

		mSearchAdRequest.loadAd(getSearchAdRequest(activity, query));
		return mSearchAdRequest;
	}
	
	/**
	 * Returns pixels: 50, 60 or 90 dp, chosen by the same width rule as generateSearchAds, times
	 * density. Example: 1000 px at density 2.0 is 500 dp, which fits 468 but not 728, so 120 px is
	 * returned; a null activity returns the unscaled 50.
	 */
	public static int getAdsHeight(Activity activity, float window_width){
		if (activity!=null){
			DisplayMetrics displaymetrics = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			window_width = (int) (window_width / displaymetrics.density);
			for (int i = banner_widths.length -1; i>=0 ; i--) {
				if (banner_widths[i] <= window_width) {
					if (i==1){
						return (int)(60*displaymetrics.density);
					}else if (i==2){
						return (int)(90*displaymetrics.density);
					}
					break;
				}
			}
			return (int)(50*displaymetrics.density);
		}
		return 50;
	}
}
