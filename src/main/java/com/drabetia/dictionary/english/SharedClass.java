/*
 * Central static holder for the dictionary app: it stores the preference keys and their runtime
 * values, the database and billing handles, and helpers for fonts, view teardown, bitmaps, screen
 * size, storage and the database location. Callers read and write the public static fields
 * directly, so every activity shares one set of settings, timeouts and links. setDB must run
 * before the database helpers are opened, because it decides DB_PATH. appendLog(Exception) turns a
 * stack trace into text and hands it to appendLog(String), and the other helpers report their
 * failures through these two methods.
 */
package com.drabetia.dictionary.english;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.SecureRandom;
import java.util.Calendar;
import java.util.Hashtable;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.AppCompatDrawableManager;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.ImageView;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import android.content.DialogInterface;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.Character.UnicodeBlock;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Random;
import javax.net.ssl.HttpsURLConnection;
import android.os.Handler;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import android.os.Message;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import java.net.URLDecoder;
import android.telephony.TelephonyManager;
import android.widget.TextView;
import java.text.SimpleDateFormat;
import java.util.Date;
import android.content.pm.PackageInfo;
import java.util.List;
import java.util.Map;

public class SharedClass {
	public static final int search_criteria = 50;

	private static final String TAG = "ec-dict"; 
	public static final boolean close_action = false;
	public static final boolean has_iap = true;
	public final static String platform = "";
	public static final int speaker_icon = R.drawable.speaker;
	public final static int HEADER_WAV = 44;
	public final static int HEADER_MP3 = 32;
	public final static String NOADS_FILE = "noads";
	public final static String tempSound = "temp.mp3";

	public static BillingController biller;

	public static MyDBHelper dbConnect;
	public static String DB_PATH;
	public static HistoryDBHelper historyDB;

	/**
	 * Current text-to-speech rate; sound_speed_values_tts lists the five rates a user can choose.
	 */
	public static float sound_speed_tts = 0.6f; 
	public static float sound_speed = 0.0f; 
	public static float[] sound_speed_values_tts = new float[] { 0.4f, 0.6f,
			1.0f, 1.4f, 1.6f };

	/**
	 * Pitch or speed offsets for the non-TTS player; the middle entry, 0.0, matches the default
	 * sound_speed.
	 */
	public static float[] sound_speed_values = new float[] { -30.0f, -15.0f,
			0.0f, 10.0f, 20.0f };
	
	public static final String CACHE_LIFE = "cacheLife";
	public static final String CACHE_DATE = "cacheDate";
	
	/**
	 * Font scale factors; font_size_index 2 selects 1.0, so the default leaves text unscaled.
	 */
	public static float[] font_size_values = new float[] { 0.7f, 0.9f,
			1.0f, 1.1f, 1.3f };

	public static int sound_speed_index = 2;
	public final static String SOUND_SPEED = "sound_speed";
	public final static String FONT_SIZE = "font_size";
	
	public static int font_size_index = 2;

	/**
	 * Each tunable below has three parts: a mutable value, the preference key it is stored under,
	 * and a default equal to the value's starting number.
	 */
	public static int session_timeout = 4000;
	public static final String SESSION_TIMEOUT = "sessionTimeout";
	public static final int default_session_timeout = 4000;

	public static int socket_timeout = 1000;
	public static final String SOCKET_TIMEOUT = "socketTimeout";
	public static final int default_socket_timeout = 1000;

	public static int native_timeout = 5000;
	public static final String NATIVE_TIMEOUT = "nativeTimeout";
	public static final int default_native_timeout = 5000;
	
	public static int native_text_ratio = 0;
	public static final String NATIVE_TEXT_RATIO = "textNativeAdRatio";
	public static final int default_native_text_ratio = 0;
	
	public static float action_bar_height;
	public static String fbPage;
	public static final String FB_PAGE = "fbPage";
	public static String fbAppPage;
	public static final String FB_APPPAGE = "fbAppPage";
	public static final String FB_COUNT = "fb_count";
	
	public static String twitPage;
	public static final String TWIT_PAGE = "twitPage";
	public static String twitAppPage;
	public static final String TWIT_APPPAGE = "twitAppPage";
	
	public static String instagram_page;
	public static final String INSTAGRAM_PAGE = "instagramPage";
	
	public static String feedback_email;
	public static final String FEEDBACK_EMAIL = "email";
	public static final int update_version = 9;
	public static final String HOMEPAGE = "homepage";
	public static String homePage;
	
	public static boolean app_index = false;

	public static boolean list_mode = true;
	public static String voice_key;

	public static final String ONLINE_CACHE = "online_cache";
	public static final String ONLINE_CACHE_DATA = "online_cache_data";
	public static String policyLink;
	public static final String POLICY_LINK = "policyLink";

	public static String definitionLink;
	public static String phrasebookID;
	public static String shareLink;
	public static final String SHARE_LINK = "share";
	public static final String IMG_LINK = "imageLink";
	public static final String PHONETIC = "pinyin_search";
	public static boolean pinyin_search;
	public static String translate_key;
	public static String onlineTranslateLink2;
	public static String onlineSoundLink,
	onlineTranslateLink,
	onlineSoundLink2,
	onlineSoundLink3,
	onlineSoundLink4,
	onlineTranslateLink3,
	onlineTranslateLink4;
	public static String voice1 = "";
	public static String voice2;
	public static final String soundFolder = "sound";
	public static final String soundPrefix = "voice_";
	public static final String SOUND_CACHE = "sound_cache";
	
	public static final String SUGGEST = "suggest";
	public static String suggest = "";
	public static String chi_details = "";
	public static String cacheDate = "";
	/**
	 * Cache lifetime starts at defaultCacheLifeTime and is paired with the CACHE_LIFE and
	 * CACHE_DATE keys.
	 */
	public static int cacheLifeTime = 180;
	public static final int defaultCacheLifeTime = 180;

	public static final int SEARCH_LIMIT = 80;
	public static final int DEF_LIMIT = 2, DEF_LIMIT2 = 4, ANALYZER_LIMIT = 1000,
			HISTORY_LIMIT = 10000, HISTORY_LIMIT2 = 100, BOOKMARK_LIMIT = 10000,
			SIMILAR_LIMIT = 15;
	// for TTS
	public final static int SOUND_WORD_LIMIT = 500;

	/**
	 * The alphabet has 62 symbols, the 10 digits and then the 26 upper-case and 26 lower-case
	 * letters, and rnd is the SecureRandom paired with it.
	 */
	static final String AB = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
	static SecureRandom rnd = new SecureRandom();
	public static final int splash_time = 100;

	public static boolean app_pause = true;
	public static boolean has_config_info = false;
	public static int last_version;
	public static int tap_count = 0;

	public static final String SHOW_ADS = "shouldShowAds";

	public static final int FIRST_SUGGEST_LIMIT = 40;
	public static final int SECOND_SUGGEST_LIMIT = 20;
	
	public static final String WORD_LANG = "word_lang";
	public static String word_lang = "";
	public static final String ONLINE_SOUND_LINK = "ttsLink";
	public static final String ONLINE_SOUND_LINK2 = "ttsLink2";
	public static final String ONLINE_SOUND_LINK3 = "ttsLink3";
	public static final String ONLINE_SOUND_LINK4 = "ttsLink4";
	public static final String ONLINE_TRANSLATE_LINK = "translate";
	public static final String ONLINE_TRANSLATE_LINK2 = "translate2";
	public static final String ONLINE_TRANSLATE_LINK3 = "translate3";
	public static final String ONLINE_TRANSLATE_LINK4 = "translate4";
	public static final String CONFIG_INFO = "config";
	public static final String PHRASEBOOK_LINK = "phraseLink";
	public static final String DEF_LINK = "definition";
	public static final String CHI_DETAIL = "details";

	public static final String ADS_COUNT = "ads_count";
	public static final String FIRST_DOMAIN = "firstDomain";
	public static String package_name = "";
	public static boolean pro = false;
	public static String pro_id = "";
	public final static String VOICE1 = "voice1";
	public final static String VOICE2 = "voice2";
	public static String cookie_key;

	public static final String TRANSLATE_CACHE = "translate_cache";
	public static final int WORD_CACHE_LIMIT =20000, SOUND_CACHE_LIMIT = 20000, TRANS_CACHE_LIMIT=20000;

	public static int native_line_limit;
	public static final String NATIVE_LINE_LIMIT = "nativeAdLine";
	public static final int NATIVE_LINE_LENGTH = 4;
	/**
	 * With NATIVE_LINE_LENGTH at 4, this starts at 2.
	 */
	public static int native_line_limit2 = NATIVE_LINE_LENGTH - 2;

	public static String native_ad_provider;
	public static final String NATIVE_AD_PROVIDER = "nextAdProvider_v2";
	public static String native_ad_range;
	public static final String NATIVE_RANGE = "nativeAdRange_v2"; 

	public static boolean first_load = false;
	
    public static final int interstitial_timeout = 15;
    
	public static boolean show_highlight;
	
    public static boolean isFullTracker = true;
	public static final String FULL_TRACKER = "isFullTracker";
	
	public static final String STAR_RATING = "starRatingKey";
	
    public static String public_key = "";
	
	// custom tabs
	public static final String EXTRA_CUSTOM_TABS_SESSION = "android.support.customtabs.extra.SESSION";
	public static final String EXTRA_CUSTOM_TABS_TOOLBAR_COLOR = "android.support.customtabs.extra.TOOLBAR_COLOR";
	public static final String APP_LINK = "review";
	public static String appLink;
	
	public static final String TRANSLATE_KEY = "translate_key";
	
	public static final String VOICE_KEY = "voice_key";
	public static final String LIST_MODE = "list_mode";
	public static final String ANA_TO_LANG = "analyzeToLang";
	
	 /**
	  * Renders the full stack trace through a PrintWriter into a StringWriter, so the String
	  * overload receives the same text printStackTrace would print.
	  */
	 public static void appendLog(Exception e)
	 {
		 StringWriter sw = new StringWriter();
		 PrintWriter pw = new PrintWriter(sw);
		 e.printStackTrace(pw);
		 String sStackTrace = sw.toString(); // stack trace as a string
		 appendLog(sStackTrace);
	 }

	 public static void appendLog(String text)
	 {       
	}
	

	/**
	 * Holds one Typeface per asset path so each font file is loaded once. Hashtable plus the
	 * synchronized block keeps the check-then-put in get atomic across threads.
	 */
	private static final Hashtable<String, Typeface> cache = new Hashtable<String, Typeface>();

	/**
	 * Returns the cached Typeface for assetPath and loads it from the app's assets on the first
	 * request.
	 */
	public static Typeface get(Context c, String assetPath) {
		synchronized (cache) {
			if (!cache.containsKey(assetPath)) {
				try {
					Typeface t = Typeface.createFromAsset(c.getAssets(),
							assetPath);
					cache.put(assetPath, t);
				} catch (Exception e) {
					// A failed load returns null and is not cached, so a later call with the same
					// path tries the asset again.
					appendLog("Could not get typeface '" + assetPath
							                   + "' because " + e.getMessage());
					return null;
				}
			}
			return cache.get(assetPath);
		}
	}

	/**
	 * Recursively detaches a view tree so its drawables stop holding references to it. The view's
	 * background callback is cleared first, then each child is handled depth-first before the
	 * group's children are removed.
	 */
	public static void unbindDrawables(View view) {
		if (view != null) {
			try {
				if (view.getBackground() != null) {
					view.getBackground().setCallback(null);
				}
				// AdapterView is skipped because its removeAllViews throws
				// UnsupportedOperationException; any other exception is swallowed, so a partial
				// teardown never propagates.
				if (view instanceof ViewGroup
						&& !(view instanceof AdapterView<?>)) {
					for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
						unbindDrawables(((ViewGroup) view).getChildAt(i));
					}
					((ViewGroup) view).removeAllViews();
				}
			} catch (Exception e) {
			}
		}
	}

	public static File dir;

	// Copies the launcher icon from the assets to the app's external folder and returns its Uri.
	public static Uri getIconFile(final Context context) {
		AssetManager assetManager = context.getAssets();

		// When external storage is not mounted, nothing is copied and null is returned.
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {

			try {
				String dicPath = Environment.getExternalStorageDirectory()
						+ "/Android/data/" + context.getPackageName();

				// From API 8 the app-specific external directory is used; removing "/files" from
				// its path makes logo.png sit in the package folder itself rather than in files/.
				if (Build.VERSION.SDK_INT >= 8) {
					dicPath = context.getExternalFilesDir(null).getPath()
							.replace("/files", "");
				}

				AssetFileDescriptor fd = assetManager
						.openFd("ic_launcher.png");
				Long size_asset = fd.getLength();
				fd.close();

				File destFile = new File(dicPath + "/logo.png");

				// A copy whose byte length differs from the asset's length is treated as stale and
				// deleted, so the next step rewrites it.
				if (destFile.exists()&& destFile.length() != size_asset) {
					destFile.delete();
				}

				if (!destFile.exists()) {

					File destParentDir = destFile.getParentFile();
					// mkdir creates only the last directory level, so the package folder's parent
					// must already exist.
					destParentDir.mkdir();

					// buffer for array of data
					byte[] buffer = new byte[1024];

					// source stream
					InputStream is = null;

					// create output stream for output file
					OutputStream os = null;

					// read data and write it into file
					int nread = 0;
					try {
						// open source and destination streams
						is = assetManager.open("ic_launcher.png");

						os = new FileOutputStream(destFile);

						// Copies in 1024-byte chunks and writes only the nread bytes filled by
						// each read.
						while ((nread = is.read(buffer)) != -1) {
							os.write(buffer, 0, nread);
						}

						// flush and close streams
						is.close();
						os.flush();
						os.close();

					} catch (Exception e) {
						try { if (is != null) is.close(); } catch (Exception e2) { }
						try { if (os != null) os.close(); } catch (Exception e2) { }
						appendLog(e);
						return null;
					}
				}

				// Reached both when the file was just copied and when a copy of matching size
				// already existed.
				return Uri.fromFile(destFile);

			} catch (Exception e) {
				appendLog(e);
			}
		}

		return null;

	}

	/**
	 * Returns an alpha-only bitmap of src blurred by radius r, giving a soft glow or outline mask;
	 * the offset argument is null, so the offset of the result is not reported.
	 */
	public static Bitmap createOutline(Bitmap src, float r) {

		Paint strokePaint = new Paint();
		strokePaint.setMaskFilter(new BlurMaskFilter(r, BlurMaskFilter.Blur.NORMAL));
		Bitmap strokeBitmap = src.extractAlpha(strokePaint, null);

		return strokeBitmap;
	}

	/**
	 * Paints the alpha mask of src in the given color onto a new ARGB_8888 bitmap the size of src,
	 * so opaque pixels take the color and transparent ones stay clear.
	 */
	public static Bitmap createShader(Bitmap src, int color) {

		Paint shaderPaint = new Paint();
		shaderPaint.setColor(color);
		BitmapDrawable d = new BitmapDrawable(src);
		final Bitmap bmp = Bitmap.createBitmap(d.getIntrinsicWidth(),
				d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas1 = new Canvas(bmp);

		canvas1.drawBitmap(src.extractAlpha(), 0.0f, 0.0f, shaderPaint);
		return bmp;
	}

	/**
	 * Same as the other overload, but the mask is first scaled to the view's size. The view must
	 * already be laid out, because Bitmap.createBitmap throws when the width or height is zero.
	 */
	public static Bitmap createShader(Bitmap src, int color, View v) {

		Paint shaderPaint = new Paint();
		shaderPaint.setColor(color);
		final Bitmap bmp = Bitmap.createBitmap(v.getWidth(), v.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas1 = new Canvas(bmp);

		canvas1.drawBitmap(Bitmap.createScaledBitmap(src, v.getWidth(),
				v.getHeight(), false).extractAlpha(), 0.0f, 0.0f, shaderPaint);
		return bmp;
	}

	/**
	 * Tests only the first character, after lower-casing, against 'a' to 'z'. For example, "Apple"
	 * gives true and "éclair" gives false.
	 */
	public static boolean isEnglish(String s) {
		boolean result = true;

		s = s.toLowerCase();

		// An empty string makes charAt throw; the exception is caught and the initial true is
		// returned. A null string fails earlier, in toLowerCase, outside this try.
		try {
			char c = s.charAt(0);

			result = (c >= 'a' && c <= 'z');
		} catch (Exception e) {
		}

		return result;
	}

	/**
	 * Returns true when R.layout.large can be inflated; a failed inflation is caught and leaves
	 * false.
	 */
	public static boolean isLargeScreen(Activity c) {
		boolean result = false;

		if (c != null) {
			DisplayMetrics displaymetrics = new DisplayMetrics();
			c.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

			try {
				View mLinearLayout = c
						.getLayoutInflater()
						.inflate(R.layout.large, null);

				if (mLinearLayout != null)
					result = true;
			} catch (Exception e) {
			}
		}

		return result;
	}

	 public static boolean isExtraLargeScreen(Activity c){
		 boolean result=false;
		 if (c!=null){
			 DisplayMetrics displaymetrics = new DisplayMetrics();
			 c.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			 // Width in dp is widthPixels / density. In landscape it must reach the sum of two
			 // banner widths from AdsController; otherwise it must reach 640 dp. For example, 1600
			 // px at density 2.0 is 800 dp, which is true in portrait.
			 if (isLandscape(c)){
				 if ((displaymetrics.widthPixels / displaymetrics.density) >= AdsController.banner_widths[1]+AdsController.banner_widths[2])
				     result = true;
			 } else if ((displaymetrics.widthPixels / displaymetrics.density) >= 640.0f){
					 result = true;
			    }
		 }
		 return result;
	 }

	 /**
	  * A null context counts as not landscape.
	  */
	 public static boolean isLandscape(Context c){
		 return c!=null?(c.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE):false;
	 }

	 /**
	  * Chooses where the dictionary database lives and stores the directory in DB_PATH. The
	  * external location is checked first, then internal storage. If neither holds a database of
	  * the expected size, a location with enough free space is reserved instead. Returns true when
	  * a database was found or there is room for one.
	  */
	 public static boolean setDB(Context c){
		boolean external_available = false;
		boolean find_db = false;
		String state = Environment.getExternalStorageState();
        // make sure that we can read the external storage
        if (Environment.MEDIA_MOUNTED.equals(state)){
	        try {
	            String dicPath =  Environment.getExternalStorageDirectory()
	   		     + "/Android/data/"+c.getPackageName()+"/databases/";

	            if(Build.VERSION.SDK_INT>=8){
	                 dicPath = c.getExternalFilesDir(null).getPath().replace("/files", "")
	                         + "/databases/";
	             } 
	            external_available = true;
	            // checkDataBase returns the size of the database found in dicPath; a result of 0
	            // or less means there is none to judge.
	            long size=MyDBHelper.checkDataBase(dicPath,c);
                if (size>0){
                	// Only this exact byte count counts as a complete database; any other positive
                	// size is treated as unusable.
                	if (size==69421056){// expected database size
                		find_db=true;
                		DB_PATH=dicPath;
                	}
	                else {
	                	// An unusable database leads to deleting dictPic.jpg in the same folder.
	                	File db_file=new File(dicPath+"dictPic.jpg");
	                	if (db_file.exists())
	                		db_file.delete();//clean trash
	    		   }
                }
			} catch(Exception e){	
				find_db = false;
				DB_PATH = "";
				external_available = false;
	        }
        }
        
        // The internal fallback path is built from the package name and runs the same size test.
        if (!find_db){
	         String dicPath="/data/data/"+c.getPackageName()+"/databases/";
	   			    	long size=MyDBHelper.checkDataBase(dicPath,c);
	                    if (size>0){
	                    	if (size==69421056){
	                    		DB_PATH=dicPath;
	                    		find_db=true;
	                    	}
	                        else {
	                        	File db_file=new File(dicPath+"dictPic.jpg");
	                        	if (db_file.exists())
	                        		db_file.delete();//clean trash
	                        }
	                    }
       	}

	     // No valid database exists, so this block decides whether one can be created, comparing
	     // free bytes against the threshold.
	     if (!find_db) {
	    	 double root_size = AvailableSpaceHandler.getInternalAvailableSpaceInBytes() * 1.0;
	    	 double ex_size = AvailableSpaceHandler.getExternalAvailableSpaceInBytes(c) * 1.0;
	    	 boolean sd_available = false;
		     // External storage is preferred, but only when the first check found it mounted
		     // without error.
		     if (external_available){
		    	 try {
		    		 // the database needs more free space than this
		    		 appendLog(ex_size+" sd "+7.636316160000001E07);
		    		 if (ex_size>7.636316160000001E07)
		    			 sd_available = true;
		    		 if (sd_available) {
				          DB_PATH =Environment.getExternalStorageDirectory()
				     		  + "/Android/data/"+c.getPackageName()+"/databases/";
				         if(Build.VERSION.SDK_INT>=8){
				              DB_PATH = c.getExternalFilesDir(null).getPath().replace("/files", "")
				       		               + "/databases/";
				          }		     

				         // Creates the whole databases directory chain so the database can be
				         // written there later.
				         File f=new File(DB_PATH);
						   if (!f.exists())
				           f.mkdirs();
						 find_db=true;

						 // The cast to Activity is inside a try, so passing a plain Context only
						 // skips the tracking event and does not change the result.
						 try {
							 sendTrackerEvent((Activity)c,"Device Info", "Device Available Space", AvailableSpaceHandler.getExternalAvailableSpaceInGB(c)+" GB External", 1L);
						 } catch(Exception e){
						 }
		    		 }
		    	 } catch(Exception e){
		    		 find_db = false;
		    		 DB_PATH = "";
		    	 }
		      }
		     if (!find_db){
    		     appendLog(root_size+" root "+7.636316160000001E07);
	    		  if (root_size>7.636316160000001E07){
                    // An empty DB_PATH marks internal storage as the chosen location, as opposed
                    // to the external path set above.
                    DB_PATH = "";
                    find_db=true;
                    try {
                    	sendTrackerEvent((Activity)c,"Device Info", "Device Available Space", AvailableSpaceHandler.getInternalAvailableSpaceInGB()+" GB Root", 1L);
                    } catch(Exception e){
                    }
    		     } else {
    		    	 // Neither location has room, so find_db stays false and the shortfall is only
    		    	 // reported.
    		    	 try {
    		    		 if (sd_available) {
    		    			 sendTrackerEvent((Activity)c,"Error", "Not Enough Storage", AvailableSpaceHandler.getExternalAvailableSpaceInGB(c)+" GB External", 1L);
    		    		 }
    		    		 sendTrackerEvent((Activity)c,"Error", "Not Enough Storage", AvailableSpaceHandler.getInternalAvailableSpaceInGB()+" GB Root", 1L);
    		    	 } catch (Exception e) {
    		    	 }
    			  }
		     }
		  }
         
        return find_db;
	 }
	 
	/**
	 * True when the current time lies between the fixed start and end Calendars, both bounds
	 * included. Only the day, month, year and time-of-day fields are set; milliseconds keep the
	 * current value.
	 */
	public static boolean inPeriod() {
			Calendar d = Calendar.getInstance();
			Calendar start = Calendar.getInstance();
			start.set(Calendar.DAY_OF_MONTH, 6);
			start.set(Calendar.MONTH, Calendar.MARCH);// 0 index
			start.set(Calendar.YEAR, 2014); // 4 digits
			start.set(Calendar.HOUR_OF_DAY, 0);
			start.set(Calendar.MINUTE, 0);
			start.set(Calendar.SECOND, 0);

			Calendar end = Calendar.getInstance();
			end.set(Calendar.DAY_OF_MONTH, 13);
			end.set(Calendar.MONTH, Calendar.MARCH);// 0 index
			end.set(Calendar.YEAR, 2014); // 4 digits
			end.set(Calendar.HOUR_OF_DAY, 23);
			end.set(Calendar.MINUTE, 59);
			end.set(Calendar.SECOND, 59);

			return (d.getTimeInMillis() >= start.getTimeInMillis() && d
					.getTimeInMillis() <= end.getTimeInMillis());
		}

		/**
		 * Outside the window this always returns true, so callers treat the event as already
		 * shown. Inside it, the "celebrated" flag is read, defaulting to false.
		 */
		public static boolean getCelebrated(Context c) {
			if (inPeriod()) {
				SharedPreferences settings = PreferenceManager
						.getDefaultSharedPreferences(c);

				return settings.getBoolean("celebrated", false);
			}

			return true;
		}

		/**
		 * Records the flag only inside the window; commit writes synchronously and reports
		 * success.
		 */
		public static void setCelebrated(Context c) {
			if (inPeriod()) {

				SharedPreferences settings = PreferenceManager
						.getDefaultSharedPreferences(c);
				SharedPreferences.Editor editor = settings.edit();

				editor.putBoolean("celebrated", true);
				editor.commit();
			}		}

	 // returns the sampleSize by which the original picture dimensions
		// are divided before decoding it, rounded up to a power of two
		public static int calculateInSampleSize(
				BitmapFactory.Options options, float reqWidth, float reqHeight) {
			// Raw height and width of image
			final int height = options.outHeight;
			final int width = options.outWidth;
			int inSampleSize = 1;

			// The ratio uses the height when the image is wider than tall, and the width
			// otherwise. For example, a 1200×900 image with a 200×200 request gives round(900/200)
			// = round(4.5) = 5.
			if (height > reqHeight || width > reqWidth) {

				if (width > height) {
					inSampleSize = Math.round((float) height / (float) reqHeight);
				} else {
					inSampleSize = Math.round((float) width / (float) reqWidth);
				}
			}

			// For a positive n, (-n & n) equals n only when n is a power of two. For 5: -5 & 5 is
			// 1, so 5 becomes 2^ceil(log2 5) = 8. For 4: -4 & 4 is 4, so 4 is kept.
			int i = inSampleSize * -1;

			if ((i & inSampleSize) != inSampleSize) {
				inSampleSize = (int) Math.pow(2,
						Math.ceil(Math.log10(inSampleSize) / Math.log10(2)));
			}

			return inSampleSize;
		}

		/**
		 * Decodes a raw resource in two passes, each from a freshly opened stream: first bounds only, to fill
		 * outWidth and outHeight, and then the real decode at the computed sample size.
		 */
		public static Bitmap decodeSampledBitmapFromResource(Resources res,
				int resId, float reqWidth, float reqHeight) {

			InputStream is = res.openRawResource(resId);

			// First decode with inJustDecodeBounds=true to check dimensions
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			Bitmap temp_bmp = BitmapFactory.decodeStream(is, null, options);
			try { is.close(); } catch (IOException e) { }

			// Calculate inSampleSize
			options.inSampleSize = calculateInSampleSize(options, reqWidth,
					reqHeight);

			// With inJustDecodeBounds set, decodeStream returns no pixel bitmap, so this branch
			// only runs if one was returned anyway, and frees it before the full decode.
			if (temp_bmp != null && !temp_bmp.isRecycled()) {
				temp_bmp.recycle();
				temp_bmp = null;
				System.gc();
			}

			// Decode bitmap with inSampleSize set
			options.inJustDecodeBounds = false;
			options.inPurgeable = true;
			// inSampleSize is set and inJustDecodeBounds is cleared before this call, so the
			// bitmap is decoded at the reduced size; inPurgeable allows older platforms to reclaim
			// its pixel memory.
			is = res.openRawResource(resId);
			Bitmap bmp = BitmapFactory.decodeStream(is, null, options);
			try { is.close(); } catch (IOException e) { }
			return bmp;

		}


	/*
	 * Keeps app-wide settings in static fields and offers static helpers that activities call
	 * directly. loadAndApplyPreferences copies stored preferences into those fields, stamps version
	 * markers, and then calls loadConfig and updateSoundCache last. Until it runs, readers see the
	 * defaults of the field initializers. Other helpers map the device locale to a language code,
	 * which getAdsId uses to build an ad unit id. They also convert dp to pixels, sum view offsets up
	 * to the content root, report App Indexing start and end, tint icons with press feedback, and open
	 * the store listing with a browser fallback.
	 */
    /**
     * Tests Locale.toString() prefixes in a fixed order and returns the first match. Order
     * matters: "zh_TW" and "zh_HK" are checked before the general "zh" test, so they give
     * "zh_Hant". Any other Chinese locale, such as "zh_MO", falls through to "zh_Hans".
     */
    static public String getPreferredLanguage(Context c) {
        Locale locale = Locale.getDefault();
        String prefer_lang;
        if (locale.toString().startsWith("fr")) {
            prefer_lang = "fr";
        }
        else if (locale.toString().equals("zh_TW") || locale.toString().equals("zh_HK")) {
            prefer_lang = "zh_Hant";
        }
        else if (locale.toString().equals("zh_SG") || locale.toString().equals("zh_CN") || locale.toString().startsWith("zh")) {
            prefer_lang = "zh_Hans";
        }
        else if (locale.toString().startsWith("de")) {
            prefer_lang = "de";
        }
        else if (locale.toString().startsWith("it")) {
            prefer_lang = "it";
        }
        else if (locale.toString().startsWith("ja")) {
            prefer_lang = "ja";
        }
        else if (locale.toString().startsWith("ko")) {
            prefer_lang = "ko";
        }
        else if (locale.toString().startsWith("nl")) {
            prefer_lang = "nl";
        }
        else if (locale.toString().startsWith("tr")) {
            prefer_lang = "tr";
        }
        else if (locale.toString().startsWith("pt")) {
            prefer_lang = "pt";
        }
        else if (locale.toString().startsWith("ru")) {
            prefer_lang = "ru";
        }
        else if (locale.toString().startsWith("el")) {
            prefer_lang = "el";
        }
        else if (locale.toString().startsWith("en")) {
            prefer_lang = "en";
        }
        else if (locale.toString().startsWith("es")) {
            prefer_lang = "es";
        }
        else if (locale.toString().startsWith("ar")) {
            prefer_lang = "ar";
        }
        else if (locale.toString().startsWith("th")) {
            prefer_lang = "th";
        }
        else if (locale.toString().startsWith("ms")) {
            prefer_lang = "ms";
        }
        else if (locale.toString().startsWith("vi")) {
            prefer_lang = "vi";
        }
        else if (locale.toString().startsWith("id") || locale.toString().startsWith("in")) {
            // Indonesian may be reported as "id" or as the legacy "in".
            prefer_lang = "id";
        }
        else if (locale.toString().startsWith("hi")) {
            prefer_lang = "hi";
        }
        else {
            // Unlisted locales keep their first two characters, so "sv_SE" gives "sv". If the
            // locale string is shorter than two characters, substring throws, the exception is
            // swallowed, and "en" stands.
            prefer_lang = "en";
            try {
                prefer_lang = locale.toString().substring(0, 2);
            }
            catch (Exception err) {
                // do nothing.
            }
        }
        return prefer_lang;
    }

    /**
     * Builds ads_prefix + "bvl_" + lang2 + "_" + user_lang + "_dict_android". Because of the
     * assignment below, lang2 is always "en" as written. Example: with a zh_TW device and
     * "zh_Hant" in the preferred-language array, user_lang becomes "zht" and the id ends
     * "bvl_en_zht_dict_android". Both lang1 and lang2 resources must be at least two characters
     * long, or substring throws.
     */
    static public String getAdsId(Context c) {
        String lang1 = c.getString(R.string.lang1).substring(0, 2);
        String lang2 = c.getString(R.string.lang2).substring(0, 2);
        String user_lang = getPreferredLanguage(c);
        String[] lang_list = c.getResources().getStringArray(R.array.array_preferred_language);
        ArrayList<String> list = new ArrayList<>(Arrays.asList(lang_list));
        // Restricts the id to languages in array_preferred_language; any other code, including a
        // two-letter fallback from getPreferredLanguage, becomes "en".
        if (!list.contains(user_lang)) {
            user_lang = "en";
        }

        // The Chinese script codes are shortened for the id, so "zh_Hant" becomes "zht" and
        // "zh_Hans" becomes "zhs".
        if (user_lang.equals("zh_Hant")) {
            user_lang = "zht";
        }
        else if (user_lang.equals("zh_Hans")) {
            user_lang = "zhs";
        }
        lang2 = "en";
        if (user_lang.startsWith("zh")) {
            lang2 = "en";
        }

        String ads_prefix = c.getString(R.string.ads_prefix);

        return (ads_prefix + "bvl_" + lang2 + "_" + user_lang + "_dict" + "_android");
    }

    /**
     * Scales by the display density and truncates toward zero. At density 1.5, 10dp gives 15px,
     * and 1.3dp gives 1.95, which becomes 1.
     */
    static public int dpToPx(float dp, Resources resources) {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
        return (int) px;
    }

    /**
     * Adds getTop() of the view and of each ancestor, up to and including the view whose id is
     * android.R.id.content. The result is the view's y offset within that window area. The view
     * must lie inside that content view. Otherwise the walk ends at a parent that is null or not a
     * View, and the call throws.
     */
    public static int getRelativeTop(View myView) {
        if (myView.getId() == android.R.id.content) {
            return myView.getTop();
        }
        else {
            return myView.getTop() + getRelativeTop((View) myView.getParent());
        }
    }

    /**
     * Same upward walk as getRelativeTop, summing getLeft() for the x offset relative to the
     * content view; it has the same requirement that the view lie inside that content view.
     */
    public static int getRelativeLeft(View myView) {
        if (myView.getId() == android.R.id.content) {
            return myView.getLeft();
        }
        else {
            return myView.getLeft() + getRelativeLeft((View) myView.getParent());
        }
    }

    /**
     * Builds a VIEW action whose web and app URIs are the configured bases with "?q=" and q
     * appended unencoded. It then starts it through the given client. The call returns at once,
     * and the outcome arrives later in the callback, which only passes a message to appendLog.
     */
    static public void startAppIndexing(Context c, final String q, String title, GoogleApiClient mClient) {
        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                title,
                Uri.parse(c.getString(R.string.web_uri) + "?q=" + q),
                Uri.parse(c.getString(R.string.app_uri) + "?q=" + q)
        );
        PendingResult<Status> result = AppIndex.AppIndexApi.start(mClient, viewAction);
        result.setResultCallback(new ResultCallback<Status>() {
            public void onResult(Status status) {
                if (status.isSuccess()) {
                    appendLog("App Indexing API: Recorded " + q + " successfully.");
                }
                else {
                    appendLog("App Indexing API: There was an error recording " + q +
                            status.toString());
                }
            }
        });
    }

    /**
     * Builds the action exactly as startAppIndexing does, so calling both with the same q and
     * title describes the same view. Only the ending call and the log text differ.
     */
    static public void endAppIndexing(Context c, final String q, String title, GoogleApiClient mClient) {
        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                title,
                Uri.parse(c.getString(R.string.web_uri) + "?q=" + q),
                Uri.parse(c.getString(R.string.app_uri) + "?q=" + q)
        );
        PendingResult<Status> result = AppIndex.AppIndexApi.end(mClient, viewAction);
        result.setResultCallback(new ResultCallback<Status>() {
            public void onResult(Status status) {
                if (status.isSuccess()) {
                    appendLog("App Indexing API: Recorded " + q + " end successfully.");
                }
                else {
                    appendLog("App Indexing API: There was an error recording " + q +
                            status.toString());
                }
            }
        });
    }

    /**
     * Shows resource img in iv and colors it. On Lollipop and later it uses an ImageView color
     * filter, with a touch listener when click is set. Earlier platforms tint the drawable and use
     * color_list for press states.
     */
    static public void setTint(final Context c, final ImageView iv, int img, final int color_list, final int normal_color, final int click_color, boolean click) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Drawable drawable = ContextCompat.getDrawable(c, img);
            // Copies and mutates the drawable so changes to this icon don't reach other users of
            // the same resource.
            drawable = drawable.getConstantState().newDrawable().mutate();
            iv.setImageDrawable(drawable);
            if (click) {
                iv.setColorFilter(c.getResources().getColor(normal_color), PorterDuff.Mode.SRC_IN);
                // Any event other than UP or CANCEL, such as DOWN or MOVE, switches to
                // click_color, and UP or CANCEL restores normal_color. Returning false leaves the
                // event to the view's normal click handling.
                iv.setOnTouchListener(new View.OnTouchListener() {
                    public boolean onTouch(View v, MotionEvent event) {
                        if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                            ((ImageView) v).clearColorFilter();
                            ((ImageView) v).setColorFilter(c.getResources().getColor(normal_color), PorterDuff.Mode.SRC_IN);
                        }
                        else {
                            ((ImageView) v).clearColorFilter();
                            ((ImageView) v).setColorFilter(c.getResources().getColor(click_color), PorterDuff.Mode.SRC_IN);
                        }
                        return false;
                    }
                });
                // Forward touches on the parent to the icon so it shows the pressed color too.
                ((View)(iv.getParent())).setOnTouchListener(new View.OnTouchListener() {
                    public boolean onTouch(View v, MotionEvent event) {
                        iv.dispatchTouchEvent(event);
                        return false;
                    }
                });
            }
            else {
                iv.clearColorFilter();
                // Without a mode argument, setColorFilter uses SRC_ATOP rather than the SRC_IN
                // used in the click branch.
                iv.setColorFilter(c.getResources().getColor(normal_color));
            }
        }
        else {
            Drawable drawable = null;
            try {
                // If ContextCompat cannot load the resource, AppCompatDrawableManager is tried
                // instead. If that also yields null, the plain resource is shown untinted.
                drawable = ContextCompat.getDrawable(c, img);
            }
            catch (Exception err) {
                drawable = AppCompatDrawableManager.get().getDrawable(c, img);
            }
            if (drawable != null) {
                drawable = drawable.getConstantState().newDrawable().mutate();
                try {
                    // Only BitmapDrawables are resized; any other drawable type fails this cast,
                    // and the catch keeps it at its original size. When either side exceeds
                    // native_ads_icon_size2, the width is set to that size and the height is
                    // scaled by the same ratio. With a 48px limit, a 96x64 bitmap becomes 48x32.
                    Bitmap b = ((BitmapDrawable) drawable).getBitmap();
                    float width = c.getResources().getDimension(R.dimen.native_ads_icon_size2);
                    if (drawable.getIntrinsicWidth() > c.getResources().getDimension(R.dimen.native_ads_icon_size2) ||
                            drawable.getIntrinsicHeight() > c.getResources().getDimension(R.dimen.native_ads_icon_size2)) {
                        float scale = 1.0f * width /
                                drawable.getIntrinsicWidth();

                        int sizeX = (int) width;
                        int sizeY = Math.round(drawable.getIntrinsicHeight() * scale);
                        Bitmap bitmapResized = Bitmap.createScaledBitmap(b, sizeX, sizeY, false);
                        drawable = new BitmapDrawable(c.getResources(), bitmapResized);
                    }
                }
                catch (Exception err) {
                    // do nothing.
                }
                if (drawable != null) {
                    // Wrapping lets DrawableCompat apply the tint on platforms before Lollipop.
                    drawable = DrawableCompat.wrap(drawable);
                    if (click) {
                        DrawableCompat.setTintList(drawable, c.getResources().getColorStateList(color_list));
                    }
                    else {
                        DrawableCompat.setTint(drawable, c.getResources().getColor(normal_color));
                    }
                    iv.setImageDrawable(drawable);
                }
                else {
                    // Fallback that shows the resource without any tint.
                    iv.setImageResource(img);
                }
            }
            else {
                iv.setImageResource(img);
            }
        }
    }

    /**
     * Same as the resource overload, but img is supplied directly. On Lollipop and later it is set
     * as is, and the color goes on the ImageView as a filter. Earlier platforms tint a mutated
     * copy, so the passed drawable itself is left untouched.
     */
    static public void setTint(final Context c, final ImageView iv, Drawable img, final int color_list, final int normal_color, final int click_color, boolean click) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            iv.setImageDrawable(img);
            if (click) {
                iv.setColorFilter(c.getResources().getColor(normal_color), PorterDuff.Mode.SRC_IN);
                iv.setOnTouchListener(new View.OnTouchListener() {
                    public boolean onTouch(View v, MotionEvent event) {
                        if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                            ((ImageView) v).clearColorFilter();
                            ((ImageView) v).setColorFilter(c.getResources().getColor(normal_color), PorterDuff.Mode.SRC_IN);
                        }
                        else {
                            ((ImageView) v).clearColorFilter();
                            ((ImageView) v).setColorFilter(c.getResources().getColor(click_color), PorterDuff.Mode.SRC_IN);
                        }
                        return false;
                    }
                });
                // Forward touches on the parent to the icon so it shows the pressed color too.
                ((View)(iv.getParent())).setOnTouchListener(new View.OnTouchListener() {
                    public boolean onTouch(View v, MotionEvent event) {
                        iv.dispatchTouchEvent(event);
                        return false;
                    }
                });
            }
            else {
                iv.clearColorFilter();
                iv.setColorFilter(c.getResources().getColor(normal_color));
            }
        }
        else {
            Drawable drawable = img;
            // img must not be null and must provide a constant state, because the copy is made
            // from it before any other check.
            drawable = drawable.getConstantState().newDrawable().mutate();
            try {
                Bitmap b = ((BitmapDrawable) drawable).getBitmap();
                float width = c.getResources().getDimension(R.dimen.native_ads_icon_size2);
                if (drawable.getIntrinsicWidth() > c.getResources().getDimension(R.dimen.native_ads_icon_size2) ||
                        drawable.getIntrinsicHeight() > c.getResources().getDimension(R.dimen.native_ads_icon_size2)) {
                    float scale = 1.0f * width /
                            drawable.getIntrinsicWidth();

                    int sizeX = (int) width;
                    int sizeY = Math.round(drawable.getIntrinsicHeight() * scale);
                    Bitmap bitmapResized = Bitmap.createScaledBitmap(b, sizeX, sizeY, false);
                    drawable = new BitmapDrawable(c.getResources(), bitmapResized);
                }
            }
            catch (Exception err) {
                // do nothing.
            }
            if (drawable != null) {
                drawable = DrawableCompat.wrap(drawable);
                if (click) {
                    DrawableCompat.setTintList(drawable, c.getResources().getColorStateList(color_list));
                }
                else {
                    DrawableCompat.setTint(drawable, c.getResources().getColor(normal_color));
                }
                iv.setImageDrawable(drawable);
            }
        }
    }

    /**
     * When market_link2 ends with "=", it is a query awaiting a value, so the package name is
     * appended, as in "...?id=" followed by the package name. Otherwise the link is used as
     * written.
     */
    static public String getShareLink(Context c) {
        return c.getString(R.string.market_link2).endsWith("=") ? (c.getString(R.string.market_link2) + c.getPackageName()) : c.getString(R.string.market_link2);
    }


    /**
     * A non-empty appLink overrides the default of market_link plus the package name. appLink must
     * be non-null when this runs, because length() is called on it.
     */
    static public String getAppLink(Context c) {
        return appLink.length() > 0 ? appLink : (c.getString(R.string.market_link) + c.getPackageName());
    }

    /**
     * Tries the store link first. If starting it throws, for example when no app handles that URI,
     * it falls back to the share link. The result comes back to the activity's onActivityResult
     * with request code 7.
     */
    static public void routeToAppStore(Activity c) {
        try {
            c.startActivityForResult( new Intent( Intent.ACTION_VIEW, Uri.parse( getAppLink(c) ) ), 7 );
        }
        catch (Exception e) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse( getShareLink(c) ));
            if (Build.VERSION.SDK_INT >= 18) {
                // Custom Tabs extras: empty session and toolbar color.
                Bundle extras = new Bundle();
                // Under the Custom Tabs protocol, the presence of the session extra marks the
                // intent as a custom tab request, even with a null binder. Bundle.putBinder exists
                // only from API 18, which is why this is inside the SDK check.
                extras.putBinder("android.support.customtabs.extra.SESSION",  null);
                intent.putExtra("android.support.customtabs.extra.TOOLBAR_COLOR", c.getResources().getColor(R.color.theme_color));
                intent.putExtras(extras);
            }
            c.startActivityForResult(intent, 7);
        }
    }

    /**
     * Same as routeToAppStore, but starts without expecting a result. If the fallback link also
     * has no handler, that exception is not caught here.
     */
    static public void routeToAppStore2(Activity c) {
        try {
            c.startActivity( new Intent( Intent.ACTION_VIEW, Uri.parse( getAppLink(c) ) ) );
        }
        catch (Exception e) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse( getShareLink(c) ));
            if (Build.VERSION.SDK_INT >= 18) {
                // Custom Tabs extras: empty session and toolbar color.
                Bundle extras = new Bundle();
                extras.putBinder("android.support.customtabs.extra.SESSION",  null);
                intent.putExtra("android.support.customtabs.extra.TOOLBAR_COLOR", c.getResources().getColor(R.color.theme_color));
                intent.putExtras(extras);
            }
            c.startActivity(intent);
        }
    }

    /**
     * Copies stored preferences into the static fields and writes back some values. loadConfig and
     * updateSoundCache are called last, only after every field is assigned. Each commit() writes
     * synchronously on the calling thread.
     */
    static public void loadAndApplyPreferences(Activity c) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(c);
        suggest = sharedPrefs.getString("suggest", c.getString(R.string.default_suggest));

        word_lang = sharedPrefs.getString("word_lang", c.getString(R.string.default_word_lang));

        // The value read, possibly the resource default, is written back. That way a stored
        // "voice2" always exists after the first run.
        voice2 = sharedPrefs.getString("voice2", c.getString(R.string.default_voice2));
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString("voice2", voice2);
        editor.commit();
        voice1 = sharedPrefs.getString("voice1", c.getString(R.string.default_voice1));

        font_size_index = sharedPrefs.getInt("font_size", 2);

        sound_speed_index = sharedPrefs.getInt("sound_speed", 2);
        // The stored index is not range-checked. 3 gives sound_speed 10 and sound_speed_tts 1.4,
        // while anything outside 0..4 throws ArrayIndexOutOfBoundsException.
        sound_speed = sound_speed_values[sound_speed_index];

        sound_speed_tts = sound_speed_values_tts[sound_speed_index];

        show_highlight = true;
        pinyin_search = sharedPrefs.getBoolean("pinyin_search", true);
        list_mode = sharedPrefs.getBoolean("list_mode", true);
        // "version" is a stored marker, not the app version. A value below 9, including 0 on a
        // fresh install, sends device info events once and may reset the rating state. The block
        // below then stamps 9, so this does not repeat.
        int current_version = sharedPrefs.getInt("version", 0);
        tap_count = sharedPrefs.getInt("tap_count", 0);
        if (current_version < 9) {
            sendTrackerEvent(c, "Device Info", "Device Language", Locale.getDefault().toString(), 1);
            sendTrackerEvent(c, "Device Info", "OS version", Build.VERSION.RELEASE, 1);
            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;
            // When the model name already begins with the manufacturer name, only the model is
            // sent, so the manufacturer is not repeated in the reported device type.
            if (model.startsWith(manufacturer)) {
                sendTrackerEvent(c, "Device Info", "Device Type", capitalize(model), 1);
            } else {
                sendTrackerEvent(c, "Device Info", "Device Type", capitalize(manufacturer) + " " + model, 1);
            }
            // The reset runs only while tap_count is above -3. A stored -2 is reset to 0 with
            // "rated" cleared, while -3 or lower is kept.
            if (tap_count > -3) {
                editor = sharedPrefs.edit();
                editor.putBoolean("rated", false);
                tap_count = 0;
                editor.putInt("tap_count", tap_count);
                editor.commit();
            }
        }
        else {
            tap_count = sharedPrefs.getInt("tap_count", 0);
        }
        // Any value other than 9 is rewritten, including one above 9.
        if (current_version != 9) {
            editor = sharedPrefs.edit();
            editor.putInt("version", 9);
            editor.commit();
        }
        // Read before the update below, so last_version keeps the major version from the previous
        // run, or 0 if none was stored.
        last_version = sharedPrefs.getInt("version_major", 0);

        try {
            // The major version is the text before the first dot of versionName, so "3.2.1" gives
            // 3. It is stored only when nothing is stored yet or it is larger. A versionName that
            // does not start with digits throws NumberFormatException, which is swallowed.
            int current_major = Integer.valueOf(c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName.split("\\.")[0]);
            if (last_version == 0 || last_version < current_major) {
                editor = sharedPrefs.edit();
                editor.putInt("version_major", Integer.valueOf(c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName.split("\\.")[0]));
                editor.commit();
            }

        } catch (PackageManager.NameNotFoundException e) {
            // do nothing.
        }
        catch (NumberFormatException err) {
            // do nothing.
        }
        loadConfig(c);
        updateSoundCache(c);
    }

    /**
     * Returns whatever was last assigned to the static shareLink field, without consulting
     * resources as getShareLink does.
     */
    static public String getShareLink2(Context c) {
        return shareLink;
    }

	
	
	public static void loadConfig(Activity c){
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(c);
		
		has_config_info = sharedPrefs.getBoolean("config", false);
		onlineSoundLink = sharedPrefs.getString("ttsLink", "");
		onlineSoundLink2 = sharedPrefs.getString("ttsLink2", "");
		onlineSoundLink3 = sharedPrefs.getString("ttsLink3", "");
		onlineSoundLink4 = sharedPrefs.getString("ttsLink4", "");
		
		onlineTranslateLink= sharedPrefs.getString("translate", "");
		onlineTranslateLink2 = sharedPrefs.getString("translate2", "");
		onlineTranslateLink3 = sharedPrefs.getString("translate3", "");
		onlineTranslateLink4 = sharedPrefs.getString("translate4", "");
		
		definitionLink = sharedPrefs.getString("definition", "");
		
		phrasebookID = sharedPrefs.getString("phraseLink", c.getString(R.string.sell_id));
		if(phrasebookID.length()==0) phrasebookID = c.getString(R.string.sell_id);
		
		twitPage = sharedPrefs.getString("twitPage", c.getString(R.string.twit_link));
		if(twitPage.length()==0) twitPage = c.getString(R.string.twit_link);
		
		twitAppPage = sharedPrefs.getString("twitAppPage", c.getString(R.string.twit_link_native));
		if(twitAppPage.length()==0) twitAppPage = c.getString(R.string.twit_link_native);
		
		fbPage = sharedPrefs.getString("fbPage", c.getString(R.string.fb_link));
		if(fbPage.length()==0) fbPage = c.getString(R.string.fb_link);
		
		fbAppPage = sharedPrefs.getString("fbAppPage", c.getString(R.string.fb_link_native));
		if(fbAppPage.length()==0) fbAppPage = c.getString(R.string.fb_link_native);
		
		homePage = sharedPrefs.getString("homepage", c.getString(R.string.bravolol_link));
		if(homePage.length()==0) homePage = c.getString(R.string.bravolol_link);
		
		instagram_page = sharedPrefs.getString("instagramPage", c.getString(R.string.instagram_link));
		if(instagram_page.length()==0) instagram_page = c.getString(R.string.instagram_link);
		
		shareLink = sharedPrefs.getString("share", c.getString(R.string.share_link2));
		if(shareLink.length()==0) shareLink = c.getString(R.string.share_link2);
		
		feedback_email = sharedPrefs.getString("email",c.getString(R.string.email_bravolol));
		if(feedback_email.length()==0) feedback_email = c.getString(R.string.email_bravolol);
		
		appLink = sharedPrefs.getString("review", "");
		
		native_ad_range = sharedPrefs.getString("nativeAdRange_v2", c.getString(R.string.native_seed));
		if(native_ad_range.length() ==0) {
			native_ad_range = c.getString(R.string.native_seed);
		}
		native_line_limit = sharedPrefs.getInt("nativeAdLine", 4);
		native_text_ratio = sharedPrefs.getInt("textNativeAdRatio", 0);
		
		policyLink = sharedPrefs.getString("policyLink", c.getString(R.string.policy_link));
		if(policyLink.length()==0) policyLink = c.getString(R.string.policy_link);
		
		native_ad_provider = sharedPrefs.getString("nextAdProvider_v2", c.getString(R.string.native_provider));
		if(native_ad_provider.length() ==0) native_ad_provider = c.getString(R.string.native_provider);
		
		isFullTracker = sharedPrefs.getBoolean("isFullTracker", false);
		
		voice_key = sharedPrefs.getString("voice_key", "");
		translate_key = sharedPrefs.getString("translate_key", "");
		
		appendLog("load COnfig");
		
		try{
			boolean shouldShowAds = sharedPrefs.getBoolean("shouldShowAds", true);
			if(!pro && !shouldShowAds){
				pro = true;
			}
		}catch(Exception e){
			
		}
		
		//file cache
		cacheLifeTime = sharedPrefs.getInt("cacheLife", 180);
		
		cacheDate = sharedPrefs.getString("cacheDate", "0");
		
		try{
			session_timeout = sharedPrefs.getInt("sessionTimeout", 4000);
			appendLog("load COnfig s " + session_timeout);
			socket_timeout = sharedPrefs.getInt("socketTimeout", 1000);
			native_timeout = sharedPrefs.getInt("nativeTimeout",5000);
			appendLog("load COnfig s2 " + socket_timeout);
		}catch(Exception e){
			session_timeout = 4000;
			socket_timeout = 1000;
			native_timeout = 5000;
		}
	}
	
	public static void unLock(Context c, boolean show_dialog){
		if(!pro){
			try {
				FileOutputStream fos;
				fos = c.openFileOutput("noads", Context.MODE_PRIVATE);
				fos.write("T".getBytes());
				fos.close();
				
				appendLog("CS written");
				
			}  catch (FileNotFoundException fe) {
				appendLog(fe);
			} catch (IOException e) {
					appendLog(e);
			}
			
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("hide_app", true);
			editor.commit();
			
			pro =true;
		}
		
		if(show_dialog){
			try {
				AlertDialog.Builder rate_dialog = new AlertDialog.Builder(c);
				rate_dialog.setTitle(R.string.thanks);
				rate_dialog.setMessage(R.string.purchase_result_success);
				rate_dialog.setNeutralButton(
				  c.getResources().getString(R.string.ok),new DialogInterface.OnClickListener() {
					    @Override
						 public void onClick(DialogInterface dialog, int which) {
							 dialog.dismiss();
						 }
				    }
				);
				final AlertDialog alertDialog = rate_dialog.create();
				alertDialog.show();
			} catch (Exception e) {
				
			}
		}
	}
	
	public static void checkPro(Activity c){
		
		//check PRO
		pro = false;
		dir=c.getFilesDir();
		File check_file = new File(dir,"noads");
		if(check_file.exists()){
			FileInputStream fis;
			try {
				fis = c.openFileInput("noads");
			    byte[] input = new byte[fis.available()];  
				 
				while (fis.read(input) != -1) {}  
				String get_value = new String(input);  
					if(!get_value.equals("")){
						if(get_value.equals("T")) pro = true;
					}
				
				fis.close();
					
			} catch (FileNotFoundException e1) {
			} catch (IOException e) {
			}
		}
	}
	
	public static void initDB(Activity c){
		if(dbConnect == null){
			boolean find_db = setDB(c);
			if(find_db){
				appendLog("result create db " + DB_PATH);
				dbConnect = new MyDBHelper(c.getApplicationContext(),DB_PATH);
				openDB();
				
				historyDB = new HistoryDBHelper(c.getApplicationContext(),DB_PATH);
				historyDB.setTracker(c);
				historyDB.open();
				
			}
		}
	}
	
	public static int openDB(){
		int result = -1;
		if(dbConnect!= null && !dbConnect.isOpen()){
			result = dbConnect.open();
			if(result == 0){
				dbConnect.loadIndex();
				dbConnect.loadDictionary();
			}
		}else if(dbConnect!= null && dbConnect.isOpen()){
			result = 0;
		}
		
		return result;
	}
	
	public static HashMap<String, String> resultConversion(SearchResultList resultList) {
        HashMap<String, String> result = new HashMap<String, String>();
        if(resultList.getChs()!=null && resultList.getChs().length()>0){
            result.put("word", resultList.getCht());
        }else{
        	result.put("word", resultList.getCht());
        }
        result.put("def", resultList.getTranslate());
        result.put("id", resultList.getId()+"");
        result.put("cht", resultList.getCht());
        result.put("chs", resultList.getChs());
        result.put("pos", resultList.getPos());
        result.put("pinyin", resultList.getPinyin());
        result.put("pinyinSound", resultList.getPinyinSound());
		result.put("history_word", resultList.getCht());
        return result;
    }
	
	public static String extractBriefExplanation(String local_translate){
		ArrayList<String> local_translate_list = new ArrayList<String>();
		int bracketCount = 0;
		int startChar = 0;
		
		// split on '/' that are outside brackets
		for(int i = 0; i < local_translate.length(); i++){
			char c = local_translate.charAt(i);
			if(c == '(') bracketCount++;
			else if(c == ')') bracketCount--;
			else if(bracketCount == 0 && c == '/'){
				String s = local_translate.substring(startChar, i).trim().replace("\n", "");
				local_translate_list.add(s);
				startChar = i + 1;
			}
		}
		if(startChar < local_translate.length()){
			String s = local_translate.substring(startChar, local_translate.length()).trim().replace("\n", "");
			if(s.length() > 0) local_translate_list.add(s);
		}
		
		int index = 0;
		boolean valid = true;
		String s;
		do{
			s = local_translate_list.get(index);
			valid = true;
			String cl_pattern = "CL:";
			int cl_index = s.indexOf(cl_pattern);
			
			String lit_pattern = "(lit.)";
			int lit_index = s.indexOf(lit_pattern);
			if(lit_index == -1){
				lit_pattern = "lit.";
				lit_index = s.indexOf(lit_pattern);
			}
			
			String fig_pattern = "(fig.)";
			int fig_index = s.indexOf(fig_pattern);
			if(fig_index == -1){
				fig_pattern = "fig.";
				fig_index = s.indexOf(fig_pattern);
			}
			
			if(cl_index != -1){
				s.substring(cl_pattern.length() + cl_index);
				valid = false;
			}
			if(lit_index != -1){
				String lit_str = s.replace(lit_pattern, "").trim().replace("\n", "");
				s = lit_str;
			}
			if(fig_index != -1){
				String fig_str = s.replace(fig_pattern, "").trim().replace("\n", "");
				s = fig_str;
			}
			index++;
		}while(!valid && index < local_translate_list.size());
		
		if(!valid) s = "";
		else s = s.trim();
		
		local_translate_list.clear();
		return s;
	}
	
	public static void slideInTransition(Context c){
		slideInTransition(c, false);
	}
	
	public static void slideOutTransition(Context c){
		slideOutTransition(c, false);
	}
	
	public static void slideInTransition(Context c, boolean vertical){
		if(vertical)
			((Activity) c).overridePendingTransition(R.anim.page_slide_in_top,R.anim.page_fade_back);
		else
			((Activity) c).overridePendingTransition(R.anim.page_slide_in_left,R.anim.page_fade_back);
	}
	
	public static void slideOutTransition(Context c, boolean vertical){
		if(vertical)
			((Activity) c).overridePendingTransition(R.anim.page_fade_forward,R.anim.page_slide_out_bottom);
		else 
			((Activity) c).overridePendingTransition(R.anim.page_fade_forward,R.anim.page_slide_out_right);
	}
	
	public static void openWord(Context c, String id, String word, View transit_v){
		openWord(c, id, word, transit_v, 5);
	}
	
	public static void openWord(Context c, String id, String word, View transit_v, int result){
		if(tap_count >=0){
			tap_count ++;
			SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(c);
			SharedPreferences.Editor editor;
			
			editor = sharedPrefs.edit();
			editor.putInt("tap_count",  tap_count);
			editor.commit();
		}
		Intent intent = new Intent(c, ResultDetails.class);
		intent.putExtra("id", Integer.parseInt(id));
		intent.putExtra("word", word);
		intent.putExtra("shared", false);
		((Activity) c).startActivityForResult(intent, result);
		
		slideInTransition(c);
	}
	
	public static void openWordSub(Context c, String title,String id, String word, View transit_v){
		openWordSub(c, title,id, word, transit_v, 5);
	}
	
	public static void openWordSub(Context c, String title,String id, String word, View transit_v, int result){
		openWordSub(c, title,id, word, transit_v, result,1);
	}
	
	public static void openWordSub(Context c, String title,String id, String word, View transit_v, int result,int index){
		if(tap_count >=0){
			tap_count ++;
			SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(c);
			SharedPreferences.Editor editor;
			
			editor = sharedPrefs.edit();
			editor.putInt("tap_count",  tap_count);
			editor.commit();
		}
		
		Intent intent = new Intent(c, ResultDetailsSub.class);
		intent.putExtra("id", Integer.parseInt(id));
		intent.putExtra("word", word);
		intent.putExtra("title", title);
		intent.putExtra("index", index);
		intent.putExtra("suggestion",  ((Activity) c).getIntent().getBooleanExtra("suggestion",false));
		
		if(c.getClass().getName().endsWith(".History")) intent.putExtra("last", "History");
		else if(c.getClass().getName().endsWith(".ResultDetails")) intent.putExtra("last", "ResultDetails");
		else if(c.getClass().getName().endsWith(".SearchActivity")) intent.putExtra("last", "SearchActivity");
		else if(c.getClass().getName().endsWith(".Analyzer")) intent.putExtra("last", "Analyzer");
		else if(((Activity) c).getIntent().getStringExtra("last") != null) intent.putExtra("last", ((Activity) c).getIntent().getStringExtra("last"));
		intent.putExtra("shared", false);
		
		((Activity) c).startActivityForResult(intent, result);
		
		slideInTransition(c);
	}
	
	public static void openAnalyzer(Context c){
		Intent intent = new Intent(c, Analyzer.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		((Activity) c).startActivityForResult(intent, 8);
		
		slideInTransition(c, true);
	}
	
	public static void copyClipboard(Activity c, String text, View v){
		copyClipboard(c, text, v, "Button action", "Tap copy");
	}
	
	public static void copyClipboard(Activity c, String text, View v, String category, String action){
		// CLIPBOARD STUFF
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			android.content.ClipboardManager clipboard = (android.content.ClipboardManager) c
					.getSystemService(Context.CLIPBOARD_SERVICE);
			android.content.ClipData clip = android.content.ClipData.newPlainText(
					text, 
	                text);
	        clipboard.setPrimaryClip(clip);
		} else {
			android.text.ClipboardManager clipboard = (android.text.ClipboardManager) c
			        .getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(text);
		}
		
		Snackbar.make(v, c.getResources().getString(R.string.clipboard).replace("%", text), Snackbar.LENGTH_SHORT).show();
		
		// analytics code
		if (isFullTracker){ 
		 	sendTrackerEvent(c, category, action, text, 1L);
		}
	}
	
	public static String getVoiceKey(Context c){
		String key_list[] = null, key = "";
		
		if(SharedClass.voice_key.length()==0){
			key_list = c.getResources().getStringArray(R.array.voice_key);
			SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(c);
			SharedPreferences.Editor editor;
			int voice_count = sharedPrefs.getInt("voice_count", 1);
			
			int choose = voice_count % key_list.length;
			key = key_list[choose];
			
			editor = sharedPrefs.edit();
			editor.putInt("voice_count", voice_count+1);
			editor.commit();
			
			appendLog("use key " + choose);
		}else{
			//PARSE KEY LIST
			key_list = SharedClass.voice_key.split("\\|");
			SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(c);
			SharedPreferences.Editor editor;
			int voice_count = sharedPrefs.getInt("voice_count", 1);
			
			int choose = voice_count % key_list.length;
			key = key_list[choose];
			
			editor = sharedPrefs.edit();
			editor.putInt("voice_count", voice_count+1);
			editor.commit();
			
			appendLog("use key " + choose);
		}
		
		
		return key;
	}
	
	public static String[] getVoiceKeyList(Context c){
		String key_list[] = null;
		if(SharedClass.voice_key.length()==0){
			key_list = c.getResources().getStringArray(R.array.voice_key);
		}else{
			//PARSE KEY LIST
			key_list = SharedClass.voice_key.split("\\|"); 
		}
		
		return key_list;
	}

	/*
	 * Builds request URLs for online speech, translation and definition services, probes them over
	 * HTTP(S), and offers text helpers for bigram similarity and CJK character checks. The public
	 * static link and key fields act as overrides: when a field is non-empty it replaces the matching
	 * string resource, and because each is tested with equals or length, it must be assigned before
	 * any builder runs. extractReadingURL(Context,String,String) cleans the word and then tries up to
	 * three URL patterns in turn. It returns the first connection that answers 200, and returns null
	 * once every stage and the key refresh have failed. Patterns carry %1 to %7 placeholders that are
	 * filled with String.replace.
	 */
	/**
	 * Returns a live HTTPS connection that has already answered 200, so the caller reads the audio
	 * from it and owns it; any non-200 connection is disconnected here. Stage one (skipped for
	 * zh_tw and yue_hk) uses voice_link2, stage two uses voice_link3 with the first voice key, and
	 * stage three cycles through all voice keys on voice_link. The later stages cast the Context
	 * to Activity.
	 */
	public static HttpsURLConnection extractReadingURL(Context c, String word,
			String lang) {
		// Mapped before any other step, so both the English cleaning and every URL pattern see
		// "en-GB".
		if (lang.equals(c.getString(R.string.en_uk))) {
			lang = "en-GB";
		}
		String sound_word = word;

		if (lang.startsWith("en")) {
			// The regex is greedy, so everything from the first '[' to the last ']' collapses into
			// one "()": "run [a] out [b]" becomes "run ()". The next line then drops a hyphen that
			// sits directly before ')'.
			sound_word = sound_word.replaceAll("\\[.*\\]", "()");
			sound_word = sound_word.replace("-)", ")");
			// Each character outside printable ASCII 33..126 is replaced in place by a space, so
			// "café" becomes "caf ". Every replacement is one character, so the length and index i
			// stay valid.
			for (int i = 0; i < sound_word.length(); i++) {
				if (((sound_word.charAt(i) < 33) || (sound_word.charAt(i) > 126))
						&& (sound_word.charAt(i) != ' ')) {
					if (i < sound_word.length() - 1) {
						sound_word = sound_word.substring(0, i) + " "
								+ sound_word.substring(i + 1);
					} else {
						sound_word = sound_word.substring(0, i) + " ";
					}
				}
			}
		}
		HttpsURLConnection conn;
		int responseCode;
		boolean result = true;
		boolean first_online_work = false;
		cookie_key = "";
		// zh_tw and yue_hk skip stage one and go straight to the voice_link3 stage.
		if (!(lang.equals(c.getString(R.string.zh_tw)) || lang
				.equals(c.getString(R.string.yue_hk)))) {
			String url_pattern = c.getString(R.string.voice_link2);
			if (!onlineSoundLink3.equals("")) {
				url_pattern = onlineSoundLink3;
			}
			String tk = "";
			String url;
			Random r = new Random();
			// tk has the form NNNNN.NNNNNN, with the first part in 10000..99999 and the second in
			// 100000..499999. For example, draws of 2345 and 0 give "12345.100000". One tk is
			// shared by both stage-one attempts.
			tk = (r.nextInt(90000) + 10000) + "."
					+ (r.nextInt(400000) + 100000);
			// When getLocation is non-empty, an extra attempt runs first, filling %6 with
			// getDomain and %7 with the lowercased location plus "-ob". %4 is the cleaned word's
			// length, e.g. 5 for "apple".
			if (getLocation(c).length() > 0) {
				try {
					// %1 is replaced last because the encoded word can contain placeholder-like
					// text. For example, "a,b" encodes to "a%2Cb", which an earlier replace("%2",
					// lang) would corrupt.
					url = url_pattern
							.replace("%2", lang)
							.replace("%3", "1.0")
							.replace("%4", "" + sound_word.length())
							.replace("%5", tk)
							.replace("%6", getDomain(c))
							.replace(
									"%7",
									getLocation(c).toLowerCase()
											+ "-ob")
							.replace("%1", URLEncoder.encode(sound_word, "UTF-8"));
				} catch (Exception e) {
					// If encoding throws, the cleaned word is inserted raw.
					url = url_pattern
							.replace("%2", lang)
							.replace("%3", "1.0")
							.replace("%4", "" + sound_word.length())
							.replace("%5", tk)
							.replace("%6", getDomain(c))
							.replace(
									"%7",
									getLocation(c).toLowerCase()
											+ "-ob").replace("%1", sound_word);
				}
				appendLog("test " + url);
				try {
					conn = (HttpsURLConnection) new URL(url).openConnection();
					conn.setReadTimeout(session_timeout);
					conn.setConnectTimeout(socket_timeout);
					// The User-Agent is "Mozilla/5.0 " followed by the http.agent system property
					// from its first '(' onward.
					conn.setRequestProperty(
							"User-Agent",
							"Mozilla/5.0 "
									+ System.getProperty("http.agent")
											.substring(
													System.getProperty(
															"http.agent")
															.indexOf("(")));
					conn.setRequestMethod("GET");
					conn.connect();

					responseCode = conn.getResponseCode();
					if (responseCode == HttpsURLConnection.HTTP_OK) {
						return conn;
					} else {
						conn.disconnect();
						conn = null;
					}
				} catch (Exception e) {
					appendLog(e);
				}
			}
			// A fixed-domain attempt that is reached whenever the location attempt was skipped,
			// answered non-200 or threw.
			try {
				url = url_pattern
						.replace("%2", lang)
						.replace("%3", "1.0")
						.replace("%4", "" + sound_word.length())
						.replace("%5", tk)
						.replace("%6", "google.com")
						.replace("%7", "tw-ob")
						.replace("%1", URLEncoder.encode(sound_word, "UTF-8"));
			} catch (Exception e) {
				url = url_pattern
						.replace("%2", lang)
						.replace("%3", "1.0")
						.replace("%4", "" + sound_word.length())
						.replace("%5", tk)
						.replace("%6", "google.com")
						.replace("%7", "tw-ob").replace("%1", sound_word);
			}
			appendLog("test " + url);
			try {
				conn = (HttpsURLConnection) new URL(url).openConnection();
				conn.setReadTimeout(session_timeout);
				conn.setConnectTimeout(socket_timeout);
				conn.setRequestProperty(
						"User-Agent",
						"Mozilla/5.0 "
								+ System.getProperty("http.agent").substring(
										System.getProperty("http.agent")
												.indexOf("(")));
				conn.setRequestMethod("GET");
				conn.connect();

				responseCode = conn.getResponseCode();
				if (responseCode == HttpsURLConnection.HTTP_OK) {
					return conn;
				} else {
					conn.disconnect();
					conn = null;
				}
			} catch (Exception e) {
				appendLog(e);
			}
		}

		// Stage two uses only key_list[0] and maps the yue_hk code to "yue".
		if (!first_online_work) {

			if (lang.equals(c.getString(R.string.yue_hk))) {
				lang = "yue";
			}

			String[] key_list = getVoiceKeyList(c);
			int voice_key = 0;
			String url_pattern = c.getString(R.string.voice_link3);
			if (!onlineSoundLink4.equals("")) {
				url_pattern = onlineSoundLink4;
			}
			String url;
			try {
				url = url_pattern.replace("%2", lang).replace("%3", "1.0")
						.replace("%4", key_list[voice_key])

						.replace("%1", URLEncoder.encode(sound_word, "UTF-8"));
			} catch (Exception e) {
				url = url_pattern.replace("%2", lang).replace("%3", "1.0")
						.replace("%4", key_list[voice_key])

						.replace("%1", sound_word);
			}
			// Logs the pattern rather than the filled URL.
			appendLog("test " + url_pattern + " " + cookie_key);
			try {
				conn = (HttpsURLConnection) new URL(url).openConnection();
				conn.setReadTimeout(session_timeout);
				conn.setConnectTimeout(socket_timeout);
				conn.setRequestMethod("GET");
				// Pick one of three User-Agent headers at random
				int random_no = new Random().nextInt(3);
				if (random_no == 0)
					conn.addRequestProperty("User-Agent",
							System.getProperty("http.agent"));
				else if (random_no == 1)
					conn.addRequestProperty(
							"User-Agent",
							"Mozilla/5.0 (Windows NT 6.3; WOW64) "
									+ "AppleWebKit/537.36 (KHTML, like Gecko) "
									+ "Chrome/41.0.2272.89 Safari/537.36");
				else
					conn.addRequestProperty(
							"User-Agent",
							"Mozilla/5.0 "
									+ System.getProperty("http.agent")
											.substring(
													System.getProperty(
															"http.agent")
															.indexOf("(")));

				// No explicit connect() is made here, because getResponseCode opens the connection
				// itself.
				responseCode = conn.getResponseCode();
				if (responseCode == HttpsURLConnection.HTTP_OK) {
					return conn;
				} else {
					cookie_key = "";
					// On a non-200 response, the error body is read only for the log, and
					// result=false lets stage three run. If there is no error stream, the
					// resulting exception reaches the catch below with the same outcome.
					BufferedReader br = new BufferedReader(
							new InputStreamReader(conn.getErrorStream()));
					StringBuilder total = new StringBuilder();
					String line;
					while ((line = br.readLine()) != null) {
						total.append(line + "\n");
					}
					appendLog("test " + url_pattern + " " + responseCode + " "
							+ total.toString());
					br.close();
					conn.disconnect();
					result = false;
				}
			} catch (Exception e) {
				appendLog(e);
				cookie_key = "";
				result = false;
			}
		}
		// Stage three runs only after stage two failed, and tries each voice key in order against
		// voice_link or onlineSoundLink2.
		if (!result && !first_online_work) {

			if (lang.equals(c.getString(R.string.yue_hk))) {
				lang = "yue";
			}

			String[] key_list = getVoiceKeyList(c);
			int voice_key = 0;
			boolean work = false;
			String url_pattern = c.getString(R.string.voice_link);
			if (!onlineSoundLink2.equals("")) {
				url_pattern = onlineSoundLink2;
			}
			do {
				String url;
				// %4 is filled only when the pattern contains "appId=%4"; otherwise no key is
				// inserted and every iteration requests the same URL.
				if (url_pattern.contains("appId=%4")) {
					try {
						url = url_pattern
								.replace("%2", lang)
								.replace("%3", "1.0")
								.replace("%4", key_list[voice_key])

								.replace("%1", URLEncoder.encode(sound_word, "UTF-8"));
					} catch (Exception e) {
						url = url_pattern
								.replace("%2", lang)
								.replace("%3", "1.0")
								.replace("%4", key_list[voice_key])

								.replace("%1", sound_word);
					}
				} else {
					try {
						url = url_pattern.replace("%2", lang)
								.replace("%3", "1.0")
								.replace("%1", URLEncoder.encode(sound_word, "UTF-8"));
					} catch (Exception e) {
						url = url_pattern.replace("%2", lang)
								.replace("%3", "1.0").replace("%1", sound_word);
					}
				}
				appendLog("test " + voice_key);
				try {
					conn = (HttpsURLConnection) new URL(url).openConnection();
					conn.setReadTimeout(session_timeout);
					conn.setConnectTimeout(socket_timeout);
					conn.setRequestProperty(
							"User-Agent",
							"Mozilla/5.0 "
									+ System.getProperty("http.agent")
											.substring(
													System.getProperty(
															"http.agent")
															.indexOf("(")));
					conn.setRequestMethod("GET");
					conn.connect();

					responseCode = conn.getResponseCode();
					if (responseCode == HttpsURLConnection.HTTP_OK) {
						work = true;
						return conn;
					} else {
						conn.disconnect();
						conn = null;
					}
				} catch (Exception e) {
					appendLog(e);
				}
				// The loop stops after the last key; an earlier 200 response returns from inside
				// the loop.
				voice_key++;
			} while (!work && voice_key < key_list.length);
			// This refresh runs only when online and getKeyConfiguration on the Activity returns
			// 0. It logs a tracker event, re-reads the key list and retries only its first key,
			// once.
			if (!work && checkInternetConnection(c)
					&& getKeyConfiguration((Activity) c) == 0) {
				sendTrackerEvent((Activity) c, "Read word by TTS",
						"Load Online TTS failed and refresh all API Key", word,
						1);
				key_list = getVoiceKeyList(c);
				if (key_list.length > 0) {
					voice_key = 0;
					String url;
					if (url_pattern.contains("appId=%4")) {
						try {
							url = url_pattern
									.replace("%2", lang)
									.replace("%3", "1.0")
									.replace("%4", key_list[voice_key])

									.replace("%1",
											URLEncoder.encode(sound_word, "UTF-8"));
						} catch (Exception e) {
							url = url_pattern
									.replace("%2", lang)
									.replace("%3", "1.0")
									.replace("%4", key_list[voice_key])
									.replace("%1", sound_word);
						}
					} else {
						try {
							url = url_pattern
									.replace("%2", lang)
									.replace("%3", "1.0")
									.replace("%1",
											URLEncoder.encode(sound_word, "UTF-8"));
						} catch (Exception e) {
							url = url_pattern.replace("%2", lang)
									.replace("%3", "1.0")
									.replace("%1", sound_word);
						}
					}
					appendLog("test 2 " + voice_key);
					try {
						conn = (HttpsURLConnection) new URL(url)
								.openConnection();
						conn.setReadTimeout(session_timeout);
						conn.setConnectTimeout(socket_timeout);
						conn.setRequestProperty(
								"User-Agent",
								"Mozilla/5.0 "
										+ System.getProperty("http.agent")
												.substring(
														System.getProperty(
																"http.agent")
																.indexOf("(")));
						conn.setRequestMethod("GET");
						conn.connect();

						responseCode = conn.getResponseCode();
						if (responseCode == HttpsURLConnection.HTTP_OK) {
							work = true;
							return conn;
						} else {
							conn.disconnect();
							conn = null;
						}
					} catch (Exception e) {
						appendLog(e);
					}
				}
			}
		}
		// Reached whenever every attempt failed, including when the refresh was skipped. A null
		// return tells the caller that no online audio is available.
		sendTrackerEvent(
				(Activity) c,
				"Read word by TTS",
				"Failed by retry with new key config, switch to offline TTS",
				word, 1);
		return null;
	}

	/**
	 * Builds a reading URL string without any network call, using the caller's key and sound_speed
	 * for %3, after the same English cleaning as the connecting overload. onlineSoundLink2 wins
	 * when it is set; if its encoding throws, the code falls through to the voice_link resource.
	 */
	public static String extractReadingURL(Context c, String word,
			String lang, String key) {
		String sound_word = word;
		if (lang.startsWith("en")) {
			sound_word = sound_word.replaceAll("\\[.*\\]", "()");
			sound_word = sound_word.replace("-)", ")");
			for (int i = 0; i < sound_word.length(); i++) {
				if (((sound_word.charAt(i) < 33) || (sound_word.charAt(i) > 126))
						&& (sound_word.charAt(i) != ' ')) {
					if (i < sound_word.length() - 1) {
						sound_word = sound_word.substring(0, i) + " "
								+ sound_word.substring(i + 1);
					} else {
						sound_word = sound_word.substring(0, i) + " ";
					}
				}
			}
		}

		if (!onlineSoundLink2.equals("")) {
			if (onlineSoundLink2.contains("appId=%4")) {
				try {
					return onlineSoundLink2
							.replace("%2", lang)
							.replace("%3", sound_speed + "").replace("%4", key)

							.replace("%1", URLEncoder.encode(sound_word, "UTF-8"));
				} catch (Exception e) {
				}
			} else {
				try {
					return onlineSoundLink2
							.replace("%2", lang)
							.replace("%3", sound_speed + "")

							.replace("%1", URLEncoder.encode(sound_word, "UTF-8"));
				} catch (Exception e) {
				}
			}
		}

		String url;
		// The resource pattern always has %4 filled with the key, whatever the pattern contains.
		try {
			url = c.getString(R.string.voice_link).replace("%2", lang)
					.replace("%3", sound_speed + "").replace("%4", key)
					.replace("%1", URLEncoder.encode(sound_word, "UTF-8"));
		} catch (Exception e) {
			url = c.getString(R.string.voice_link).replace("%2", lang)
					.replace("%3", sound_speed + "").replace("%4", key)
					.replace("%1", sound_word);
		}
		return url;
	}

	/**
	 * Sends a GET and returns the response code, or -1 for an empty URL or any exception such as a
	 * malformed URL or a timeout. Any non-"https" URL is cast to HttpURLConnection, so a non-HTTP
	 * scheme throws inside the try and also yields -1.
	 */
	public static int testSoundLink(String url) {
		int responseCode = -1;
		if (url.length() == 0) {
			return responseCode;
		}

		if (url.startsWith("https")) {
			try {
				URL url_value = new URL(url);
				HttpsURLConnection conn = (HttpsURLConnection) url_value
						.openConnection();
				conn.setReadTimeout(session_timeout);
				conn.setConnectTimeout(socket_timeout);
				conn.addRequestProperty(
						"User-Agent",
						"Mozilla/5.0 "
								+ System.getProperty("http.agent").substring(
										System.getProperty("http.agent")
												.indexOf("(")));
				conn.setRequestMethod("GET");
				conn.connect();

				responseCode = conn.getResponseCode();

				conn.disconnect();
			} catch (Exception e) {
				appendLog(e);
			}
		} else {
			try {
				URL url_value = new URL(url);
				HttpURLConnection conn = (HttpURLConnection) url_value
						.openConnection();
				conn.setReadTimeout(session_timeout);
				conn.setConnectTimeout(socket_timeout);
				conn.addRequestProperty(
						"User-Agent",
						"Mozilla/5.0 "
								+ System.getProperty("http.agent").substring(
										System.getProperty("http.agent")
												.indexOf("(")));
				conn.setRequestMethod("GET");
				conn.connect();

				responseCode = conn.getResponseCode();

				conn.disconnect();
			} catch (Exception e) {
				appendLog(e);
			}
		}
		return responseCode;
	}

	/**
	 * Computes the Dice score 2·shared/(n+m) over character bigrams, where n and m are the bigram
	 * counts. Example: "night" gives ni, ig, gh, ht and "nacht" gives na, ac, ch, ht, which share
	 * one bigram, so the result is 2/8 = 0.25. Strings with equal content that are distinct
	 * objects still reach 1.0 through the full computation.
	 */
	public static double diceCoefficient(String s, String t) {
		// Verifying the input:
		if (s == null || t == null)
			return 0;
		// Quick check to catch identical objects:
		if (s == t)
			return 1;
		// avoid exception for single character searches
		if (s.length() < 2 || t.length() < 2)
			return 0;

		// Create the bigrams for string s:
		final int n = s.length() - 1;
		final int[] sPairs = new int[n];
		// Each bigram is packed into one int with its first char in the high 16 bits and its
		// second in the low bits: character i opens pair i and closes pair i-1. For "abc", the
		// pairs are ('a'<<16)|'b' and ('b'<<16)|'c'.
		for (int i = 0; i <= n; i++)
			if (i == 0)
				sPairs[i] = s.charAt(i) << 0x10;
			else if (i == n)
				sPairs[i - 1] |= s.charAt(i);
			else {
				sPairs[i] = s.charAt(i) << 0x10;
				sPairs[i - 1] |= s.charAt(i);
			}

		// Create the bigrams for string t:
		final int m = t.length() - 1;
		final int[] tPairs = new int[m];
		// t uses the same packing, so equal bigrams become equal ints in both arrays.
		for (int i = 0; i <= m; i++)
			if (i == 0)
				tPairs[i] = t.charAt(i) << 0x10;
			else if (i == m)
				tPairs[i - 1] |= t.charAt(i);
			else {
				tPairs[i] = t.charAt(i) << 0x10;
				tPairs[i - 1] |= t.charAt(i);
			}

		// Sort the bigram lists:
		Arrays.sort(sPairs);
		// Sorting both arrays by the same signed order is enough for the merge walk below; the
		// sign only matters for chars at or above 0x8000.
		Arrays.sort(tPairs);

		// Count the matches:
		int matches = 0, i = 0, j = 0;
		// A merge walk over the sorted arrays counts each repeated bigram as often as it occurs in
		// both strings. For "aaa" vs "aa", the arrays [aa,aa] and [aa] give one match, so the
		// result is 2/3. Each match adds 2 to build the formula's numerator.
		while (i < n && j < m)
			if (sPairs[i] == tPairs[j]) {
				matches += 2;
				i++;
				j++;
			} else if (sPairs[i] < tPairs[j])
				i++;
			else
				j++;

		// n+m is at least 2 here, because both strings were checked to have at least two
		// characters.
		return (double) matches / (n + m);
	}

	/**
	 * Also returns true for CJK punctuation, fullwidth forms and General Punctuation, so an em
	 * dash or a curly quote counts as true.
	 */
	public static boolean isChinese2(char ch) {
		UnicodeBlock ub = UnicodeBlock.of(ch);
		if (ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
				|| ub == UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
				|| ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
				|| ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B
				|| ub == UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
				|| ub == UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS
				|| ub == UnicodeBlock.GENERAL_PUNCTUATION) {
			return true;
		}
		return false;
	}

	/**
	 * Unlike isChinese2, this adds kana and CJK radicals but leaves out General Punctuation and
	 * halfwidth/fullwidth forms; accented Latin letters such as 'é' return false.
	 */
	public static boolean isNotEnglish(char ch) {
		UnicodeBlock ub = UnicodeBlock.of(ch);
		if (ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
				|| ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
				|| ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B
				|| ub == UnicodeBlock.CJK_COMPATIBILITY_FORMS
				|| ub == UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
				|| ub == UnicodeBlock.CJK_RADICALS_SUPPLEMENT
				|| ub == UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
				|| ub == UnicodeBlock.HIRAGANA || ub == UnicodeBlock.KATAKANA
				|| ub == UnicodeBlock.ENCLOSED_CJK_LETTERS_AND_MONTHS) {
			return true;
		}
		return false;
	}

	/**
	 * A non-empty definitionLink override wins; otherwise a fixed default is returned.
	 */
	public static String getDefinitionLink() {
		if (!definitionLink.equals("")) {
			return definitionLink;
		} else
			return "https://dict.example/dict-def/en-def";
	}

	/**
	 * Picks keys round-robin through the stored translate_count, which starts at 1, then writes
	 * count+1 synchronously with commit. With three keys, the calls pick indexes 1, 2, 0 and so
	 * on. The list must be non-empty, because the modulo by zero would throw.
	 */
	public static String getTranslateKey(Context c) {
		String key;
		if (translate_key.length() == 0) {
			String[] key_list = c.getResources().getStringArray(
					R.array.translate_key);
			SharedPreferences sharedPrefs = PreferenceManager
					.getDefaultSharedPreferences(c);
			int translate_count = sharedPrefs.getInt("translate_count", 1);
			key = key_list[translate_count % key_list.length];
			SharedPreferences.Editor editor = sharedPrefs.edit();
			editor.putInt("translate_count", translate_count + 1);
			editor.commit();
		} else {
			// The pipe is escaped because split takes a regex, so "k1|k2" yields two keys.
			String[] key_list = translate_key.split("\\|");
			SharedPreferences sharedPrefs = PreferenceManager
					.getDefaultSharedPreferences(c);
			int translate_count = sharedPrefs.getInt("translate_count", 1);
			key = key_list[translate_count % key_list.length];
			SharedPreferences.Editor editor = sharedPrefs.edit();
			editor.putInt("translate_count", translate_count + 1);
			editor.commit();
		}
		return key;
	}

	/**
	 * Chooses the source the same way getTranslateKey does but leaves the counter untouched.
	 */
	public static String[] getTranslateKeyList(Context c) {
		String[] key_list;
		if (translate_key.length() == 0) {
			key_list = c.getResources().getStringArray(
					R.array.translate_key);
		} else {
			key_list = translate_key.split("\\|");
		}
		return key_list;
	}

	/**
	 * Every call advances the shared translate_count through getTranslateKey.
	 */
	public static String getTranslateLink(Context c, String word,
			String source_lang, String target_lang) {
		String key = getTranslateKey(c);
		return getTranslateLink(c, word, source_lang, target_lang, key);
	}

	public static String getTranslateLink(Context c, String word,
			String source_lang, String target_lang, String key) {
		// Wraps the text as a quoted string, escaping backslashes before quotes so added escapes
		// are not doubled. Each newline splits the text into separate quoted items, so "a",
		// newline, "b" becomes "a","","b".
		String sound_word = "\"" + word.replace("\\", "\\\\")
				.replace("\"", "\\\"").replace("\n", "\",\"\",\"") + "\"";
		if (!onlineTranslateLink2.equals("")) {
			try {
				return onlineTranslateLink2
						.replace("%3", target_lang)
						.replace("%2", source_lang).replace("%4", key)

						.replace("%1", URLEncoder.encode(sound_word, "UTF-8"));
			} catch (Exception e) {
			}
		}
		String url;
		try {
			// Reached when no override is set or its encoding threw.
			url = c.getString(R.string.translate_link)
					.replace("%3", target_lang).replace("%2", source_lang)
					.replace("%4", key)
					.replace("%1", URLEncoder.encode(sound_word, "UTF-8"));
		} catch (Exception e) {
			url = c.getString(R.string.translate_link)
					.replace("%3", target_lang).replace("%2", source_lang)
					.replace("%4", key).replace("%1", sound_word);
		}
		return url;
	}

	/*
	 * Pulls translated text out of raw translation-service responses and starts online translation
	 * requests. The extractor tries formats in a fixed order: nested JSON arrays first, then the
	 * "text", "TranslatedText" and "translationResponse" keys, then an XML string element. Each later
	 * format is tried only when every earlier one found nothing.
	 */
	/**
	 * Returns an empty string when no known format matches.
	 */
	public static String extractTranslatedInformation(String data) {
		String translated = "";
        String return_result = data.toString();
        boolean find = false;
        Pattern p = Pattern.compile("\\[(.+)\\]");
        Matcher m = p.matcher(return_result);
        // The greedy pattern spans from the first "[" to the last "]", so stripping one bracket at
        // each level moves one nesting level inward.
        if (m.find() == true) {
        	String outer_result = return_result.substring(m.start()+1, m.end()-1);
        	p = Pattern.compile("\\[(.+)\\]");
            m = p.matcher(outer_result);
            if (m.find() == true) {
            	String inner_result = outer_result.substring(m.start()+1, m.end()-1);
            	p = Pattern.compile("\\[(.*?)\\]");
                m = p.matcher(inner_result);
                while (m.find() == true) {
                	String single_result = inner_result.substring(m.start()+1, m.end()-1);
                	// Segments that begin with a nested array or an empty quoted string end the
                	// scan, so only the leading run of segments is used.
                	if (single_result.startsWith("[") || single_result.startsWith("\"\"")) 
                		break;
                	p = Pattern.compile("^\"(.*?)\",\"");
                    Matcher m1 = p.matcher(single_result);
                    while (m1.find() == true) {
                    	// For the segment "Hola","Hello", the match is "Hola"," and cutting one
                    	// character from the start and three from the end leaves Hola; pieces from
                    	// all segments are joined with no separator.
                    	translated += single_result.substring(m1.start()+1, m1.end()-3);
                    	find = true;
                    }
                }
            }
        }
        if (find == false) {
        	p = Pattern.compile("\"text\":\"");
            m = p.matcher(return_result);
            while (m.find() == true) {
            	// Values from several matching keys are joined with newlines.
            	if (translated.length() > 0)
            		translated += "\n";
            	String single_result = return_result.substring(m.start());
            	// The value runs from after ":" to the first "," after the key, then escaped
            	// quotes and backslashes are restored.
            	translated += single_result.substring(single_result.indexOf("\":\"")+3, single_result.indexOf("\",")).replace("\\\"", "\"").replace("\\\\", "\\");
            	find = true;
            }
        }
        if (find == false) {
        	p = Pattern.compile("\"TranslatedText\":\"");
            m = p.matcher(return_result);
            while (m.find() == true) {
            	if (translated.length() > 0)
            		translated += "\n";
            	String single_result = return_result.substring(m.start());
            	translated += single_result.substring(single_result.indexOf("\":\"")+3, single_result.indexOf("\",")).replace("\\\"", "\"").replace("\\\\", "\\");
            	find = true;
            }
        }
        if (find == false) {
        	p = Pattern.compile("\"translationResponse\":\"");
            m = p.matcher(return_result);
            while (m.find() == true) {
            	if (translated.length() > 0)
            		translated += "\n";
            	String single_result = return_result.substring(m.start());
            	// This value ends at "} rather than ",.
            	translated += single_result.substring(single_result.indexOf("\":\"")+3, single_result.indexOf("\"}")).replace("\r\n", "\n");
            	find = true;
            }
        }
        if (find == false && return_result.indexOf(">") >= 0 && return_result.indexOf("</string>") >= 0) {
        	// Takes the text between the first ">" and "</string>".
        	translated = return_result.substring(return_result.indexOf(">")+1, return_result.indexOf("</string>")).replace("\\n ", "\n").replace("&amp;", "&");
        }
        return translated;
	}

	public static void getOnlineTranslation(Handler callback, boolean toLang2, String word, 
			int time, Context c) {
		// Delegates to the six-argument overload with the final flag set to false.
		getOnlineTranslation(callback, toLang2, word, time, c, false);
	}

	
    //translate
    //1 source text
    //2 from language
    //3 to language
    //4 key / source language code
    //5 token
    //6 domain
    //7 client
    /**
     * Get translation from different API source
     */
    public static void getOnlineTranslation(final Handler callback, final boolean toLang2, String word, int time, final Context c, boolean auto) {
        final String word_orginal = word;
        String query = word.toLowerCase();
        final Message msg = new Message();
        Bundle data = new Bundle();

        if (query.contains("%") || query.contains("_")) {//check unsupported word
            msg.obj = query;
            msg.what = 2;
        } else {
            String tl, sl;
            tl = "nl-NL";
            sl = "en-US";
            if (!toLang2) {
                tl = "en-US";
                sl = "nl";
            }
            if (auto) {
                sl = "auto";
            }
            String actionText = "Translate word from [" + sl + "] to [" + tl + "]";
            sendTrackerEvent((Activity) c, "Translate API behavior", actionText, word, 1);

            String url = "";
            HttpURLConnection conn = null;
            boolean work = false;
            //special word only
            if (word.equalsIgnoreCase("Bravolol")) {//define link
                url = getDefinitionLink();
                try {
                    URL url_value = new URL(url);
                    if (url.startsWith("https://")) {
                        conn = (HttpsURLConnection) url_value.openConnection();
                    } else {
                        conn = (HttpURLConnection) url_value.openConnection();
                    }
                    int port_http_or_https = testSoundLink(url);
                    if (port_http_or_https != HttpURLConnection.HTTP_OK) {
                        if (url.startsWith("https://")) {
                            url_value = new URL(url.replace("https://", "http://"));
                            conn = (HttpURLConnection) url_value.openConnection();
                        } else {
                            url_value = new URL(url.replace("http://", "https://"));
                            conn = (HttpsURLConnection) url_value.openConnection();
                        }
                    }
                    conn.setReadTimeout(session_timeout /* milliseconds */);
                    conn.setConnectTimeout(socket_timeout /* milliseconds */);
                    conn.setRequestProperty("User-Agent", "Mozilla/5.0 " + System.getProperty("http.agent").substring(System.getProperty("http.agent").indexOf("(")));
                    conn.setRequestMethod("GET");

                    conn.connect();

                    int responseCode = conn.getResponseCode();
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        work = true;
                    } else {
                        conn.disconnect();
                    }
                } catch (Exception e) {
                    appendLog(e);
                }
            }
            //api translate
            else {//using Google api link
                boolean first_online_work = false, second_online_work = false;
                if (word.length() > 500) {
                    msg.what = -2;
                    msg.setData(data);
                    callback.sendMessage(msg);
                    return;
                }
                String url_pattern = c.getString(R.string.translate_link2);
                if (!onlineTranslateLink3.equals("")) {
                    url_pattern = onlineTranslateLink3;
                }

                cookie_key = "";
                //random token google style
                Random r = new Random();
                String tk = "&tk=" + (10000 + r.nextInt(90000)) + "." + (100000 + r.nextInt(400000));

                if (getLocation(c).length() > 0) {//client from the user's location
                    try {
                        url = url_pattern.replace("%3", tl).replace("%2", sl).replace("%4", sl.substring(0, 2)).replace("%5", tk).replace("%6", getDomain(c)).replace("%7", getLocation(c).toLowerCase() + "-ob").replace("%1", URLEncoder.encode(word, "UTF-8"));
                    } catch (Exception e) {
                        url = url_pattern.replace("%3", tl).replace("%2", sl).replace("%4", sl.substring(0, 2)).replace("%5", tk).replace("%6", getDomain(c)).replace("%7", getLocation(c).toLowerCase() + "-ob").replace("%1", word);
                    }

                    try {
                        URL url_value = new URL(url);
                        if (url.startsWith("https://")) {
                            conn = (HttpsURLConnection) url_value.openConnection();
                        } else {
                            conn = (HttpURLConnection) url_value.openConnection();
                        }
                        int port_http_or_https = testSoundLink(url);
                        if (port_http_or_https != HttpURLConnection.HTTP_OK) {
                            if (url.startsWith("https://")) {
                                url_value = new URL(url.replace("https://", "http://"));
                                conn = (HttpURLConnection) url_value.openConnection();
                            } else {
                                url_value = new URL(url.replace("http://", "https://"));
                                conn = (HttpsURLConnection) url_value.openConnection();
                            }
                        }
                        conn.setReadTimeout(session_timeout /* milliseconds */);
                        conn.setConnectTimeout(socket_timeout /* milliseconds */);
                        conn.setRequestProperty("User-Agent", "Mozilla/5.0 " + System.getProperty("http.agent").substring(System.getProperty("http.agent").indexOf("(")));
                        conn.setRequestMethod("GET");

                        conn.connect();

                        int responseCode = conn.getResponseCode();
                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            first_online_work = true;
                            work = true;
                        } else {
                            conn.disconnect();
                        }
                    } catch (Exception e) {
                        appendLog(e);
                    }
                    appendLog("test " + url);
                }
                if (!work) {
                    try {
                        url = url_pattern.replace("%3", tl).replace("%2", sl).replace("%4", sl.substring(0, 2)).replace("%5", tk).replace("%6", "google.com").replace("%7", "tw-ob").replace("%1", URLEncoder.encode(word, "UTF-8"));
                    } catch (Exception e) {
                        url = url_pattern.replace("%3", tl).replace("%2", sl).replace("%4", sl.substring(0, 2)).replace("%5", tk).replace("%6", "google.com").replace("%7", "tw-ob").replace("%1", word);
                    }

                    appendLog("test " + url);
                    try {
                        URL url_value = new URL(url);
                        if (url.startsWith("https://")) {
                            conn = (HttpsURLConnection) url_value.openConnection();
                        } else {
                            conn = (HttpURLConnection) url_value.openConnection();
                        }
                        int port_http_or_https = testSoundLink(url);
                        if (port_http_or_https != HttpURLConnection.HTTP_OK) {
                            conn.disconnect();
                            if (url.startsWith("https://")) {
                                url_value = new URL(url.replace("https://", "http://"));
                                conn = (HttpURLConnection) url_value.openConnection();
                            } else {
                                url_value = new URL(url.replace("http://", "https://"));
                                conn = (HttpsURLConnection) url_value.openConnection();
                            }
                        }
                        conn.setReadTimeout(session_timeout /* milliseconds */);
                        conn.setConnectTimeout(socket_timeout /* milliseconds */);
                        conn.setRequestProperty("User-Agent", "Mozilla/5.0 " + System.getProperty("http.agent").substring(System.getProperty("http.agent").indexOf("(")));
                        conn.setRequestMethod("GET");

                        conn.connect();

                        int responseCode = conn.getResponseCode();
                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            first_online_work = true;
                            work = true;
                        } else {
                            conn.disconnect();
                        }
                    } catch (Exception e) {
                        appendLog(e);
                    }
                }

                if (!first_online_work) {
                    url = c.getString(R.string.translate_link3);
                    if (!onlineTranslateLink4.equals("")) {
                        url = onlineTranslateLink4;
                    }
                    url = url.replace("%2", localeConverter(sl)).replace("%3", localeConverter(tl));

                    try {
                        String body_text = "&text=" + URLEncoder.encode(word.replace("\n", "\r\n"), "UTF-8") + "&from=" + localeConverter(sl, word) + "&to=" + localeConverter(tl);
                        appendLog("test " + url + " " + body_text + " " + cookie_key);
                        URL url_value = new URL(url);
                        if (url.startsWith("https://")) {
                            conn = (HttpsURLConnection) url_value.openConnection();
                        } else {
                            conn = (HttpURLConnection) url_value.openConnection();
                        }
                        int port_http_or_https = testSoundLink(url);
                        if (port_http_or_https != HttpURLConnection.HTTP_OK) {
                            conn.disconnect();
                            if (url.startsWith("https://")) {
                                url_value = new URL(url.replace("https://", "http://"));
                                conn = (HttpURLConnection) url_value.openConnection();
                            } else {
                                url_value = new URL(url.replace("http://", "https://"));
                                conn = (HttpsURLConnection) url_value.openConnection();
                            }
                        }
                        conn.setReadTimeout(session_timeout /* milliseconds */);
                        conn.setConnectTimeout(socket_timeout /* milliseconds */);
                        conn.setRequestMethod("POST");

                        Random ran = new Random();
                        int random_no = ran.nextInt(3);
                        if (random_no == 0) {
                            conn.addRequestProperty("User-Agent", System.getProperty("http.agent"));
                        } else if (random_no == 1) {
                            conn.addRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.3; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2272.89 Safari/537.36");
                        } else {
                            conn.addRequestProperty("User-Agent", "Mozilla/5.0 " + System.getProperty("http.agent").substring(System.getProperty("http.agent").indexOf("(")));
                        }

                        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        conn.setDoInput(true);
                        conn.setDoOutput(true);

                        OutputStream outputStream = conn.getOutputStream();
                        outputStream.write(body_text.getBytes());
                        outputStream.flush();

                        int responseCode = conn.getResponseCode();
                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                            String line;
                            StringBuilder total = new StringBuilder();
                            while ((line = br.readLine()) != null) {
                                total.append(line).append('\n');
                            }
                            String return_result = total.toString();
                            appendLog("return_result " + return_result);

                            if (return_result.contains("\"statusCode\":200")) {
                                second_online_work = true;
                                work = true;
                                msg.obj = return_result;
                                msg.what = time + 1;

                                conn.getInputStream().close();
                                conn.disconnect();
                                msg.setData(data);
                                callback.sendMessage(msg);
                                return;
                            } else {
                                conn.getInputStream().close();
                                conn.disconnect();
                            }
                        } else {
                            cookie_key = "";
                            conn.disconnect();
                        }
                    } catch (Exception e) {
                        cookie_key = "";
                        appendLog(e);
                    }
                }

                if (!second_online_work && !first_online_work) {
                    word = "\"" + word.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\",\"\",\"") + "\"";
                    int l = 0;
                    String[] isoLangCodes = getTranslateKeyList(c);
                    //prepare the ms link to run
                    url_pattern = c.getString(R.string.translate_link);
                    if (!onlineTranslateLink2.equals("")) {
                        url_pattern = onlineTranslateLink2;
                    }
                    if (auto) {
                        url_pattern = url_pattern.replace("from=\"%2\"&", "");
                    }
                    while (true) {
                        try {
                            url = url_pattern.replace("%3", tl).replace("%2", sl).replace("%4", isoLangCodes[l]).replace("%1", URLEncoder.encode(word, "UTF-8"));
                        } catch (Exception e) {
                            url = url_pattern.replace("%3", tl).replace("%2", sl).replace("%4", isoLangCodes[l]).replace("%1", word);
                        }
                        url = url.replace("\"", "%22");
                        url = url.replace("[", "%5B");
                        url = url.replace("]", "%5D");
                        appendLog("test key " + l);
                        try {
                            URL url_value = new URL(url);
                            if (url.startsWith("https://")) {
                                conn = (HttpsURLConnection) url_value.openConnection();
                            } else {
                                conn = (HttpURLConnection) url_value.openConnection();
                            }
                            int port_http_or_https = testSoundLink(url);
                            if (port_http_or_https != HttpURLConnection.HTTP_OK) {
                                conn.disconnect();
                                if (url.startsWith("https://")) {
                                    url_value = new URL(url.replace("https://", "http://"));
                                    conn = (HttpURLConnection) url_value.openConnection();
                                } else {
                                    url_value = new URL(url.replace("http://", "https://"));
                                    conn = (HttpsURLConnection) url_value.openConnection();
                                }
                            }
                            conn.setReadTimeout(session_timeout /* milliseconds */);
                            conn.setConnectTimeout(socket_timeout /* milliseconds */);
                            conn.setRequestProperty("User-Agent", "Mozilla/5.0 " + System.getProperty("http.agent").substring(System.getProperty("http.agent").indexOf("(")));
                            conn.setRequestMethod("GET");

                            conn.connect();

                            int responseCode = conn.getResponseCode();
                            if (responseCode == HttpURLConnection.HTTP_OK) {
                                work = true;
                                break;
                            } else {
                                conn.disconnect();
                            }
                        } catch (Exception e) {
                            appendLog(e);
                        }
                        l++;
                        if (work || l >= isoLangCodes.length) {
                            break;
                        }
                    }
                    if (!work) {
                        if (checkInternetConnection(c) && getKeyConfiguration((Activity) c) == 0) {
                            if (((Activity) c).getClass().getName().endsWith("Analyzer")) {
                                sendTrackerEvent((Activity) c, "Sentence Analyzer", "Word translation failed and refresh all API Key", word_orginal, 1);
                            } else {
                                sendTrackerEvent((Activity) c, "Word translation", "Word translation failed and refresh all API Key", word_orginal, 1);
                            }
                            isoLangCodes = getTranslateKeyList(c);
                            if (isoLangCodes.length > 0) {
                                l = 0;
                                try {
                                    url = url_pattern.replace("%3", tl).replace("%2", sl).replace("%4", isoLangCodes[l]).replace("%1", URLEncoder.encode(word, "UTF-8"));
                                } catch (Exception e) {
                                    url = url_pattern.replace("%3", tl).replace("%2", sl).replace("%4", isoLangCodes[l]).replace("%1", word);
                                }
                                url = url.replace("\"", "%22");
                                url = url.replace("[", "%5B");
                                url = url.replace("]", "%5D");
                                appendLog("test 2 key " + l);
                                try {
                                    URL url_value = new URL(url);
                                    if (url.startsWith("https://")) {
                                        conn = (HttpsURLConnection) url_value.openConnection();
                                    } else {
                                        conn = (HttpURLConnection) url_value.openConnection();
                                    }
                                    int port_http_or_https = testSoundLink(url);
                                    if (port_http_or_https != HttpURLConnection.HTTP_OK) {
                                        conn.disconnect();
                                        if (url.startsWith("https://")) {
                                            url_value = new URL(url.replace("https://", "http://"));
                                            conn = (HttpURLConnection) url_value.openConnection();
                                        } else {
                                            url_value = new URL(url.replace("http://", "https://"));
                                            conn = (HttpsURLConnection) url_value.openConnection();
                                        }
                                    }
                                    conn.setReadTimeout(session_timeout /* milliseconds */);
                                    conn.setConnectTimeout(socket_timeout /* milliseconds */);
                                    conn.setRequestProperty("User-Agent", "Mozilla/5.0 " + System.getProperty("http.agent").substring(System.getProperty("http.agent").indexOf("(")));
                                    conn.setRequestMethod("GET");

                                    conn.connect();

                                    int responseCode = conn.getResponseCode();
                                    if (responseCode == HttpURLConnection.HTTP_OK) {
                                        work = true;
                                    } else {
                                        conn.disconnect();
                                    }
                                } catch (Exception e) {
                                    appendLog(e);
                                }
                            }
                        }
                    }
                }

                if (!work) {//paid api, key sent in header
                    String text = word_orginal.replace("\n", "\\n ");
                    String body_text = "";
                    url = c.getString(R.string.translate_link_paid);
                    try {
                        String params = "text=" + URLEncoder.encode(text, "UTF-8") + "&to=" + localeConverter(tl);
                        if (!sl.equals("auto")) {
                            params = "text=" + URLEncoder.encode(text, "UTF-8") + "&from=" + localeConverter(sl) + "&to=" + localeConverter(tl);
                        }
                        url = url + params;
                        appendLog("test " + url + " " + body_text + " " + cookie_key);
                        URL url_value = new URL(url);
                        if (url.startsWith("https://")) {
                            conn = (HttpsURLConnection) url_value.openConnection();
                        } else {
                            conn = (HttpURLConnection) url_value.openConnection();
                        }
                        conn.setReadTimeout(session_timeout /* milliseconds */);
                        conn.setConnectTimeout(socket_timeout /* milliseconds */);
                        conn.setRequestMethod("GET");

                        Random ran = new Random();
                        int random_no = ran.nextInt(3);
                        if (random_no == 0) {
                            conn.addRequestProperty("User-Agent", System.getProperty("http.agent"));
                        } else if (random_no == 1) {
                            conn.addRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.3; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2272.89 Safari/537.36");
                        } else {
                            conn.addRequestProperty("User-Agent", "Mozilla/5.0 " + System.getProperty("http.agent").substring(System.getProperty("http.agent").indexOf("(")));
                        }

                        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        conn.setRequestProperty("Content-Type", "text/plain; charset=UTF-8");
                        conn.setRequestProperty("Accept-Charset", "UTF-8");
                        conn.setRequestProperty("Ocp-Apim-Subscription-Key", c.getString(R.string.key_paid));

                        conn.connect();

                        int responseCode = conn.getResponseCode();
                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            work = true;
                        } else {
                            conn.disconnect();
                        }
                    } catch (Exception e) {
                        appendLog(e);
                    }
                }
            }
            if (!work) {
                if (((Activity) c).getClass().getName().endsWith("Analyzer")) {
                    actionText = "Word translation failed by retry with new key config";
                    sendTrackerEvent((Activity) c, "Sentence Analyzer", actionText, word_orginal, 1);
                } else {
                    actionText = "Word translation failed by retry with new key config";
                    sendTrackerEvent((Activity) c, "Word translation", actionText, word_orginal, 1);
                }
            }
            appendLog("t link " + url);
            try {
                if (work) {
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    String line;
                    StringBuilder total = new StringBuilder();
                    while ((line = br.readLine()) != null) {
                        total.append(line).append('\n');
                    }

                    String return_result = total.toString();

                    msg.obj = return_result;
                    msg.what = time + 1;

                    conn.getInputStream().close();
                    conn.disconnect();
                } else {
                    msg.what = -2;
                    appendLog("translate " + -1);
                    appendLog("t link " + url + " " + (-1));
                }
            } catch (Exception e) {
                appendLog(e);
                msg.what = -3;
            }
        }
        msg.setData(data);
        callback.sendMessage(msg);
    }

    /**
     * Convert a locale code to the translator's language code
     */
    public static String localeConverter(String lang) {
        if (lang.equalsIgnoreCase("zh-hk") || lang.equalsIgnoreCase("zh-tw") || lang.equalsIgnoreCase("zh-hant") || lang.equalsIgnoreCase("zh_hant")) {
            lang = "zh-CHT";
        } else if (lang.startsWith("zh")) {
            lang = "zh-CHS";
        } else if (lang.equalsIgnoreCase("auto")) {
            lang = "-";
        }
        return lang;
    }

    /**
     * Detect the language of the word when auto, otherwise convert a locale code
     */
    public static String localeConverter(String lang, String word) {
        if (lang.equalsIgnoreCase("auto") && word.length() > 0) {
            try {
                URL value = new URL("https://www.bing.com/tdetect");
                HttpURLConnection httpURLConnection = (HttpsURLConnection) value.openConnection();
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setReadTimeout(400);//responseTimeOut
                httpURLConnection.setConnectTimeout(100);//connectTimeOut
                Random ran = new Random();
                int random_no = ran.nextInt(3);
                if (random_no == 0) {
                    httpURLConnection.addRequestProperty("User-Agent", System.getProperty("http.agent"));
                } else if (random_no == 1) {
                    httpURLConnection.addRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.3; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2272.89 Safari/537.36");
                } else {
                    httpURLConnection.addRequestProperty("User-Agent", "Mozilla/5.0 " + System.getProperty("http.agent").substring(System.getProperty("http.agent").indexOf("(")));
                }
                httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setDoInput(true);

                OutputStream outputStream = httpURLConnection.getOutputStream();
                String params = "&text=" + URLEncoder.encode(word.replace("\n", "\r\n"), "UTF-8");
                outputStream.write(params.getBytes());
                outputStream.flush();

                int status = httpURLConnection.getResponseCode();
                if (status == HttpURLConnection.HTTP_OK) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                    String inputLine;
                    StringBuffer response = new StringBuffer();

                    while ((inputLine = in.readLine()) != null) {
                        response.append(inputLine);
                    }
                    in.close();
                    appendLog("check " + response.toString());
                    lang = response.toString();
                } else {
                    appendLog("check " + status);
                }
            } catch (Exception e) {
                appendLog(e);
            }
        } else if (lang.equalsIgnoreCase("zh-hk") || lang.equalsIgnoreCase("zh-tw") || lang.equalsIgnoreCase("zh-hant") || lang.equalsIgnoreCase("zh_hant")) {
            lang = "zh-CHT";
        } else if (lang.startsWith("zh")) {
            lang = "zh-CHS";
        }
        return lang;
    }

	/*
	 * Keeps app-wide static state and helpers for a dictionary app: a cache of words looked up online,
	 * kept in SharedPreferences; feedback email; analytics events; a rating prompt; and a remote
	 * configuration download. The cache helpers write and read the same preference string,
	 * "online_cache", and use historyDB to attach stored content to matching words. The rating dialogs
	 * form one chain: showRateDialog opens openRateDialog, which leads to openLikeDialog or
	 * openFeedbackDialog, and the tap_count field connects them. getConfiguration does blocking
	 * network I/O on the calling thread, writes the parsed keys to preferences, and reports its
	 * outcome to a Handler.
	 */
    /**
     * Builds the search results from the online cache for word. An entry whose word equals word,
     * ignoring case, goes to the front of the list. Other entries are added in newest-first order
     * if they share word's first letter and match word as a wildcard pattern. An empty word makes
     * substring throw for every entry, so each entry is skipped and the list is empty.
     */
    public static ArrayList<SearchResultList> getOnlineCacheList(Context c,String word){
        ArrayList<SearchResultList> list=new ArrayList<SearchResultList>();

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(c);
        // Turns word into a regex: "%" matches any run of characters and "_" matches exactly one.
        // For example, "ca%t" becomes "^ca.*t.*", which matches "carrot" and "cart".
        String match_pattern="^"+ SearchResultList.removeAccents(word.toLowerCase()).replace("%",".*").replace("_",".{1}")+".*";
        // A literal prefix pattern, used when the wildcard pattern does not compile, for example
        // when word contains "(".
        String match_pattern2="^"+Pattern.quote(SearchResultList.removeAccents(word.toLowerCase()))+".*";

        String cache_str=sharedPrefs.getString("online_cache","");
        if(cache_str.length()>0){
            // Entries are joined with "_". That character is not in the Base64 alphabet, so the
            // split never cuts inside an entry.
            String[] cache_list=cache_str.split("_");

            if(cache_list!=null && cache_list.length>0){
                // newest entries are stored last, so walk backwards
                for(int i=cache_list.length-1;i>=0;i--){

                    String str=cache_list[i];

                    // An empty stored string, or two "_" in a row, produces empty pieces here.
                    if(str.length()==0)
                        continue;

                    boolean add=false;
                    boolean first=false;

                    try {
                        // Each entry decodes to the URL-encoded word, a "|", and a language code;
                        // addOnlineCache writes that layout. An entry that fails to decode or
                        // split is dropped silently by the catch below.
                        String decoded_str=new String(Base64.decode(str.getBytes("UTF-8"),Base64.DEFAULT), "UTF8");

                        String[] str_list=decoded_str.split("\\|");

                        String cache_word= URLDecoder.decode(str_list[0],"UTF-8");
                        String cache_lang=str_list[1];

                        if(cache_word.equalsIgnoreCase(word)){
                            add=true;
                            first=true;
                        }
                        else {
                            // Checking the first letter is a cheap filter that runs before the
                            // regex is compiled for this entry.
                            if(cache_word.toLowerCase().substring(0,1).equalsIgnoreCase(word.toLowerCase().substring(0,1))){
                                try{
                                    Pattern regEx = Pattern.compile(match_pattern);
                                    if(regEx.matcher(cache_word.toLowerCase()).find()){
                                        add=true;
                                    }
                                }
                                catch(Exception e){
                                    // wildcard pattern was invalid, fall back to a literal prefix match
                                    Pattern regEx = Pattern.compile(match_pattern2);
                                    if(regEx.matcher(cache_word.toLowerCase()).find()){
                                        add=true;
                                    }
                                }
                            }
                        }

                        // Nothing is added while historyDB is missing or closed, because
                        // historyDB.getCache supplies the content of each result.
                        if(add==true && historyDB!=null && historyDB.isOpen()==true ){
                            // The type marks the entry's language: -1 when it matches
                            // R.string.lang2, -2 for any other language.
                            int cache_type=-2;
                            if(cache_lang.equals(c.getString(R.string.lang2))){
                                cache_type=-1;
                            }

                            SearchResultList result=new SearchResultList(cache_type,cache_word,"",historyDB.getCache(cache_word));
                            if(first==true){
                                // An exact match goes to the front. Since the loop runs newest to
                                // oldest, a later exact match found while walking back would land
                                // ahead of an earlier one.
                                list.add(0,result);
                            }
                            else {
                                list.add(result);
                            }
                        }

                    } catch (Exception e) {

                    }
                }
            }
        }

        return list;
    }

    /**
     * Records word and lang as the newest cache entry. Any identical entry is removed first, so
     * the pair appears only once and moves to the end. Failures are ignored, and the stored cache
     * then stays as it was.
     */
    public static void addOnlineCache(Context c,String word,String lang){

        try{
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(c);
            // Base64.DEFAULT adds a trailing line break. Stored entries therefore keep it, and
            // comparing against encode_str still matches because the encoding is the same.
            String encode_str= Base64.encodeToString((URLEncoder.encode(word, "UTF-8") + "|"+lang).getBytes("UTF-8"), Base64.DEFAULT);
            // On an empty cache, split returns one empty string. That string is counted, but it
            // adds nothing to cache_value, so the new entry becomes the whole cache.
            String[] cache_list=sharedPrefs.getString("online_cache","").split("_");

            String cache_value="";
            int count=0;

            if(cache_list!=null && cache_list.length>0){
                for(int i=cache_list.length-1;i>=0;i--){
                    String cache=cache_list[i];
                    // Copies the old entries from newest to oldest, keeping their stored order,
                    // and leaves out any that equal the new one. Once 19999 have been kept, every
                    // older stored entry is dropped, so the total including the new entry is at
                    // most 20000.
                    if(cache.equalsIgnoreCase(encode_str)==false && count<19999){
                        count++;

                        if(cache_value.length()>0){
                            cache_value=cache+"_"+cache_value;
                        }
                        else {
                            cache_value=cache+cache_value;
                        }
                    }
                }
            }

            // The new entry is always appended last, which is why getOnlineCacheList walks the
            // list backwards to see newest first.
            if(cache_value.length()>0){
                cache_value=cache_value+"_"+encode_str;
            }
            else {
                cache_value=cache_value+encode_str;
            }

            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.putString("online_cache", cache_value);
            // commit writes synchronously, so the cache is on disk before this method returns.
            editor.commit();

        }catch(Exception e){

        }

    }

    /**
     * Returns true as soon as any network reports itself connected. It does not check whether a
     * particular server can be reached.
     */
    public static boolean checkInternetConnection(Context c){
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean connected = false;
        NetworkInfo[] netInfo = cm.getAllNetworkInfo();
        for (NetworkInfo ni : netInfo) {
            if (ni.isConnected()) {
                connected = true;
                break;
            }
        }

        return connected;
    }

    /**
     * Opens an email app with title as the subject and a body of device details below a blank area
     * for the user's text. Any failure, such as no app handling mailto, is only logged.
     */
    public static void sendFeedback(Context c,String title){

        try{
            String manufacturer =  Build.MANUFACTURER;
            String model = Build.MODEL;
            String model_name;

            // Avoids repeating the maker when the model string already starts with it. For
            // example, manufacturer "abc" with model "XY 1" gives "Abc XY 1".
            if (model.startsWith(manufacturer)) {
                model_name=capitalize(model);
            } else {
                model_name=capitalize(manufacturer) + " " + model;
            }

            String body="\n\n"+c.getString(R.string.debug)+"\n---------------------------------------------------";

            body=body+"\nApp code: "+c.getString(R.string.app_code);
            body=body+"\nApp version: "+c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName;
            body=body+"\nModel: "+model_name;
            body=body+"\nOS version: "+ Build.VERSION.RELEASE;
            body=body+"\nDevice language: "+ Locale.getDefault().toString();
            body=body+"\nISO Country Code: "+ Locale.getDefault().getCountry();

            // ACTION_SENDTO with a mailto URI limits the choice to email apps.
            // FLAG_ACTIVITY_NEW_TASK lets c be a non-Activity context.
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
            intent.putExtra(Intent.EXTRA_TEXT, body);
            intent.setData(Uri.parse("mailto:" +feedback_email));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            c.startActivity(intent);
        }catch(Exception e){
            appendLog(e);
        }

    }

    /**
     * Uppercases only the first character and leaves the rest as is: "abc" gives "Abc". A null or
     * empty input gives "".
     */
    public static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * Gets the app tracker from DictApplication, so c's application must be a DictApplication or
     * the cast throws. The log line is written whether or not the event was sent.
     */
    public static void sendTrackerEvent(Activity c,String category,String action,String label){
        Tracker tracker = ((DictApplication) c.getApplication()).getTracker(DictApplication.TrackerName.APP_TRACKER);
        sendTrackerEvent(tracker,category,action,label);
        appendLog(c.getClass().getSimpleName()+"sent tracker "+category+"|"+action+"|"+label);
    }

    /**
     * Does nothing for a null tracker and ignores send failures, so analytics never breaks the
     * caller.
     */
    public static void sendTrackerEvent(Tracker tracker,String category,String action,String label){
        if(tracker!=null){
            try{
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory(category)
                        .setAction(action)
                        .setLabel(label)
                        .build());
                appendLog("sent tracker "+category+"|"+action+"|"+label);
            }
            catch(Exception e){
            }
        }
    }

    /**
     * Same as the four-argument Activity version, but also attaches a numeric value to the event.
     */
    public static void sendTrackerEvent(Activity c,String category,String action,String label,long value){
        Tracker tracker = ((DictApplication) c.getApplication()).getTracker(DictApplication.TrackerName.APP_TRACKER);
        sendTrackerEvent(tracker,category,action,label,value);
        appendLog(c.getClass().getSimpleName()+"sent tracker "+category+"|"+action+"|"+label+"|"+value);
    }

    /**
     * Same as the Tracker version above, with a value added to the event; a null tracker or a
     * failing send is again ignored.
     */
    public static void sendTrackerEvent(Tracker tracker,String category,String action,String label,long value){
        if(tracker!=null){
            try{
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory(category)
                        .setAction(action)
                        .setLabel(label)
                        .setValue(value)
                        .build());
                appendLog("sent tracker "+category+"|"+action+"|"+label+"|"+value);
            }
            catch(Exception e){
            }
        }
    }

    /**
     * First step of the rating chain. "No" leads to the feedback dialog and "Yes" leads to the
     * store prompt. Each button reports the current tap_count before the next dialog resets it.
     */
    public static void openRateDialog(final Activity c){
        AlertDialog.Builder rate_dialog=new AlertDialog.Builder(c);
        rate_dialog.setMessage(c.getResources().getString(R.string.rate_dialog_msg));

        rate_dialog.setNegativeButton(c.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                sendTrackerEvent(c, "Track rating", "Don't like this app", "" + tap_count, 1);
                openFeedbackDialog(c);
            }
        });
        rate_dialog.setPositiveButton(c.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                sendTrackerEvent(c, "Track rating", "Like this app", "" + tap_count, 1);
                openLikeDialog(c);
            }
        });
        AlertDialog alertDialog=rate_dialog.create();
        // Not cancelable, so the user has to pick one branch and the chain always goes on.
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Stores tap_count as -1 in preferences and in the static field before the dialog is shown.
     * That keeps the count below 50, so showRateDialog does not prompt again. The rating events
     * from this dialog therefore carry the label "-1".
     */
    public static void openLikeDialog(final Activity c){
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(c);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putInt("tap_count",-1);
        editor.commit();

        tap_count=-1;

        // Like the first dialog, this one cannot be cancelled, so either "later" or the store
        // button is logged.
        AlertDialog.Builder rate_dialog=new AlertDialog.Builder(c);
        rate_dialog.setTitle(""+c.getString(R.string.rate_result));
        rate_dialog.setMessage(c.getResources().getString(R.string.like_dialog_msg));

        rate_dialog.setNegativeButton(c.getResources().getString(R.string.later), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendTrackerEvent(c, "Track rating", "Tap later", "" + tap_count, 1);
                dialog.dismiss();
            }
        });
        rate_dialog.setPositiveButton(c.getResources().getString(R.string.rating), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendTrackerEvent(c, "Track rating", "Go app store", "" + tap_count, 1);
                dialog.dismiss();
                // routeToAppStore is called after the dialog has been dismissed.
                routeToAppStore(c);
            }
        });
        AlertDialog alertDialog=rate_dialog.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Stores tap_count as -3 in preferences and in the field. Unlike the other two dialogs, this
     * one stays cancelable, and cancelling it sends no event.
     */
    public static void openFeedbackDialog(final Activity c){
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(c);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putInt("tap_count",-3);
        editor.commit();

        tap_count=-3;

        AlertDialog.Builder rate_dialog=new AlertDialog.Builder(c);
        rate_dialog.setTitle(R.string.feedback_dialog_title);
        rate_dialog.setMessage(c.getResources().getString(R.string.feedback_dialog_msg));

        rate_dialog.setNegativeButton(c.getResources().getString(R.string.no_thanks), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendTrackerEvent(c, "Track rating", "No feedback", "" + tap_count, 1);
                dialog.dismiss();
            }
        });
        rate_dialog.setPositiveButton(c.getResources().getString(R.string.send_feedback), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendTrackerEvent(c, "Track rating", "Send feedback", "" + tap_count, 1);
                dialog.dismiss();
                // The subject comes from the feedback_email string, with "$2" replaced by the app
                // name and "$1" by the feedback label.
                sendFeedback(c,""+c.getString(R.string.feedback_email).replace("$2",c.getString(R.string.app_name)).replace("$1",c.getString(R.string.feedback)));
            }
        });
        AlertDialog alertDialog=rate_dialog.create();
        alertDialog.show();
    }

    /**
     * Opens the rating chain once tap_count reaches 50. The "rated" flag is set right after the
     * dialog is opened, whatever the user chooses, so the prompt appears at most once per install.
     */
    public static void showRateDialog(Activity c){
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(c);
        boolean rated=sharedPrefs.getBoolean("rated",false);

        if(rated==false && 50<=tap_count){
            openRateDialog(c);
            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.putBoolean("rated",true);
            editor.commit();
        }
    }

    /**
     * Downloads key=value lines from R.string.config_link and writes them to default preferences.
     * It then sends callback one message: what=0 with obj holding the update-related keys on
     * success; -2 when there is no network or the response code is not 200; -3 on any exception.
     * loadConfig and getKeyConfiguration run before the message is sent on every path, including
     * failures.
     */
    public static void getConfiguration(Handler callback,Activity c){

        Message msg=new Message();
        Bundle data=new Bundle();

        try{
            // No request is made without a connected network. This path returns early and skips
            // loadConfig and getKeyConfiguration.
            if(!checkInternetConnection(c)){
                msg.what=-2;
                try{
                    SharedClass.sendTrackerEvent(c, "Get configuration",
                            "Internet connection is required to get configuration.",
                            c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName, 1);
                } catch (Exception e) {
                }
                callback.sendMessage(msg);
                return;
            }

            HashMap<String,String> updateMap = new HashMap<String,String>();

            // With a plain http link, the code opens a connection here and probes the link through
            // testSoundLink; if the probe is not 200, it throws this connection away and opens an
            // https one.
            URL url_value = new URL(c.getString(R.string.config_link));
            HttpURLConnection conn = null;

            if(c.getString(R.string.config_link).startsWith("https://")){
                conn = (HttpsURLConnection) url_value.openConnection();
            }
            else{
                conn = (HttpURLConnection) url_value.openConnection();
            }

            // if a plain http link is unreachable, retry it over https
            if(!c.getString(R.string.config_link).startsWith("https://")
                    && testSoundLink(c.getString(R.string.config_link))!=HttpURLConnection.HTTP_OK){
                conn.disconnect();

                conn = (HttpsURLConnection) new URL(c.getString(R.string.config_link).replace("http://","https://")).openConnection();
            }

            conn.setReadTimeout(session_timeout);
            conn.setConnectTimeout(socket_timeout);
            conn.setRequestMethod("GET");
            // Keeps the device agent from its first "(" onward and puts "Mozilla/5.0 " in front.
            // If the agent has no "(", substring(-1) throws and the call ends in the -3 branch.
            conn.addRequestProperty("User-Agent","Mozilla/5.0 "+System.getProperty("http.agent").substring(System.getProperty("http.agent").indexOf("(")));

            int responseCode=conn.getResponseCode();

            if(responseCode==HttpURLConnection.HTTP_OK){
                SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(c);
                SharedPreferences.Editor editor = sharedPrefs.edit();

                // Every known key is cleared and committed before the body is read. A response
                // that fails to verify or breaks off partway leaves these keys missing, not stale.
                editor.remove("config");
                editor.remove("ttsLink");
                editor.remove("ttsLink2");
                editor.remove("ttsLink3");

                editor.remove("ttsLink4");
                editor.remove("translate");
                editor.remove("translate2");
                editor.remove("translate3");
                editor.remove("translate4");
                editor.remove("definition");
                editor.remove("phraseLink");
                editor.remove("review");
                editor.remove("policyLink");
                editor.remove("twitPage");
                editor.remove("twitAppPage");
                editor.remove("fbPage");
                editor.remove("fbAppPage");
                editor.remove("instagramPage");
                editor.remove("homepage");
                editor.remove("share");
                editor.remove("email");

                editor.remove("nativeAdRange_v2");
                editor.remove("nativeAdLine");
                editor.remove("nextAdProvider_v2");

                editor.remove("sessionTimeout");
                editor.remove("socketTimeout");
                editor.remove("textNativeAdRatio");
                editor.remove("nativeTimeout");

                editor.remove("isFullTracker");

                editor.remove("cacheDate");
                editor.remove("cacheLife");

                editor.remove("shouldShowAds");

                editor.commit();

                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line;

                ArrayList<String> config_list=new ArrayList<>();
                boolean verified=false;

                // Comment lines starting with "#" and blank lines are skipped. Every other line is
                // logged, and all lines except "verify=" ones are kept for parsing.
                while ((line = br.readLine()) != null) {

                    if (line.startsWith("#") || line.trim().length()==0) {
                        continue;
                    } else {
                        appendLog(line);
                        if (line.startsWith("verify=")) {
                            // The response counts only if some line reads exactly "verify="
                            // followed by this app's package name. Without it, nothing from
                            // config_list is stored.
                            if (line.equals("verify="+ c.getPackageName())) {
                                verified = true;
                            }
                        }
                        else{
                            config_list.add(line);
                        }
                    }
                }

                if(verified){
                    try {
                        if(isFullTracker==true){
                            SharedClass.sendTrackerEvent(c, "Get configuration", "Get configuration successfully", c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName, 1);
                        }
                    } catch (Exception e) {
                    }

                    // Each line is split at its first "=". A line without "=" makes
                    // substring(0,-1) throw, and the run ends in the -3 branch with the keys
                    // already processed still stored.
                    for(String pair:config_list){
                        String key=pair.substring(0,pair.indexOf("="));
                        String value=pair.substring(pair.indexOf("=")+1);

                        // Update-related keys are not written to preferences. They go back to the
                        // caller in updateMap through msg.obj.
                        if(pair.startsWith("version=")){
                            updateMap.put(key,value);
                        }
                        else if(pair.startsWith("minOS=")){
                            updateMap.put(key,value);
                        }else if(pair.startsWith("appUpdate=")){
                            updateMap.put(key,value);
                        }
                        else if(pair.startsWith("appLink=")){
                            updateMap.put(key,value);
                        }
                        else if(pair.startsWith("newAppUpdate=")){
                            updateMap.put(key,value);
                        }
                        else if(pair.startsWith("newAppMessage=")){
                            updateMap.put(key,value);
                        }
                        else if(pair.startsWith("verify=")){
                            updateMap.put(key,value);
                        }
                        else if(pair.startsWith("nativeAdLine=")){
                            appendLog(key+" "+value);
                            // Each key gets its own editor and commit. An empty value stores the
                            // default written in the else branch.
                            editor = sharedPrefs.edit();

                            if(value.length()>0){
                                editor.putInt(key,Integer.parseInt(value));
                            }
                            else{
                                editor.putInt(key,4);
                            }

                            editor.commit();
                        }
                        else if(pair.startsWith("sessionTimeout=")){
                            appendLog(key+" "+value);
                            editor = sharedPrefs.edit();

                            if(value.length()>0){
                                // Timeouts arrive in seconds and are stored in milliseconds. For
                                // example, "2.5" becomes (int)(2.5*1000) = 2500.
                                editor.putInt(key,(int)(Float.parseFloat(value)*1000));
                            }
                            else{
                                editor.putInt(key,4000);
                            }

                            editor.commit();
                        }
                        else if(pair.startsWith("socketTimeout=")){
                            appendLog(key+" "+value);
                            editor = sharedPrefs.edit();

                            if(value.length()>0){
                                editor.putInt(key,(int)(Float.parseFloat(value)*1000));
                            }
                            else{
                                editor.putInt(key,1000);
                            }

                            editor.commit();
                        }
                        else if(pair.startsWith("nativeTimeout=")){
                            editor = sharedPrefs.edit();
                            editor.putInt(key,value.length()>0 ? (int)(Float.parseFloat(value)*1000) : default_native_timeout);
                            editor.commit();
                        }
                        else if(pair.startsWith("textNativeAdRatio=")){
                            appendLog(key+" "+value);
                            editor = sharedPrefs.edit();

                            if(value.length()>0){
                                editor.putInt(key,Integer.parseInt(value));
                            }
                            else{
                                editor.putInt(key,0);
                            }

                            editor.commit();
                        }
                        else if(pair.startsWith("flurryTimeout=")){
                            appendLog(key+" "+value);
                            editor = sharedPrefs.edit();

                            if(value.length()>0){
                                editor.putInt(key,(int)(Float.parseFloat(value)*1000));
                            }
                            else{
                                editor.putInt(key,1000);
                            }

                            editor.commit();
                        }
                        else if(pair.startsWith("isFullTracker=")){
                            appendLog(key+" "+value);
                            editor = sharedPrefs.edit();

                            // "T" or "t" stores true and any other non-empty value stores false.
                            // An empty value keeps the tracker on.
                            if(value.length()>0){
                                if(value.equalsIgnoreCase("T")){
                                    editor.putBoolean(key,true);
                                }
                                else{
                                    editor.putBoolean(key,false);
                                }
                            }
                            else{
                                editor.putBoolean(key,true);
                            }

                            editor.commit();
                        }
                        else if(pair.startsWith("cacheLife=")){
                            appendLog(key+" "+value);
                            editor = sharedPrefs.edit();

                            if(value.length()>0){
                                editor.putInt(key,Integer.parseInt(value));
                            }
                            else{
                                editor.putInt(key,180);
                            }

                            editor.commit();
                        }
                        else if(pair.startsWith("shouldShowAds=")){
                            appendLog(key+" "+value);
                            editor = sharedPrefs.edit();

                            // Ads are turned off only by the exact value "NO"; "no" or an empty
                            // value leaves them on.
                            if(value.length()>0 && value.equals("NO")){
                                editor.putBoolean(key,false);
                            }
                            else{
                                editor.putBoolean(key,true);
                            }

                            editor.commit();
                        }
                        else{
                            appendLog(key+" "+value);
                            editor = sharedPrefs.edit();
                            editor.putString(key,value);
                            editor.commit();
                        }
                    }
                }

                br.close();

                // editor is the last one opened in the loop, or the first one if there was none.
                // "config" is set true even when the response did not verify.
                editor.putBoolean("config", true);
                editor.commit();

                // updateMap is empty when the response did not verify, but what is still 0.
                msg.obj=updateMap;
                msg.what=0;
            }
            else{
                msg.what=-2;
                try{
                    SharedClass.sendTrackerEvent(c, "Get configuration",
                            "Internet connection is required to get configuration.",
                            c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName, 1);
                } catch (Exception e) {
                }
            }

            // Reached only when no exception was thrown; on the exception path the connection is
            // not closed here.
            if(responseCode==HttpURLConnection.HTTP_OK){
                conn.getInputStream().close();
            }
            conn.disconnect();
        }catch(Exception e){
            appendLog(e);
            // Any failure after the connectivity check lands here, including bad numbers in the
            // config and malformed lines.
            msg.what=-3;
            try{
                SharedClass.sendTrackerEvent(c, "Get configuration",
                        "Unable to get the configuration",
                        c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName, 1);
            } catch (Exception e2) {
            }
        }

        // Runs after every outcome except the early no-network return, so settings left from an
        // earlier run or defaults are loaded even when the download failed.
        loadConfig(c);
        getKeyConfiguration(c);
        appendLog("send config callback");

        // The Bundle is always empty; callers get results only from what and obj.
        msg.setData(data);
        callback.sendMessage(msg);
    }

	/*
	 * Holds app-wide static state and the helpers that use it: service keys, font scaling, network
	 * timeouts and a tap counter. getKeyConfiguration clears the stored voice and translate keys and
	 * downloads a line-based key=value configuration. Only when that body contains verify=completed
	 * does it write the keys back to default SharedPreferences and copy them into the static fields.
	 * checkUpdateInformation reads an update map and may show a new-app or update dialog, sending taps
	 * to openNewApp or routeToAppStore2. The resize helpers scale views by
	 * font_size_values[font_size_index], and getLocation picks a country code from the SIM, the
	 * network or the locale.
	 */
    /**
     * Returns 0 when a verified configuration was read and stored, and -1 otherwise, including for
     * any exception. The stored keys are removed first, so a failed run leaves them absent from
     * preferences while voice_key and translate_key keep their previous values.
     */
    public static int getKeyConfiguration(final Activity c) {
        try {
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(c);
            SharedPreferences.Editor editor = sharedPrefs.edit();
            // Clearing first matters because new values are appended with a | separator to
            // whatever is already stored; without it, each run would keep lengthening the lists.
            editor.remove("voice_key");
            editor.remove("translate_key");
            editor.commit();
            // The first link is used unless testSoundLink reports something other than 200, in
            // which case the second link is used; toHttps is applied to both.
            String url = toHttps(c.getString(R.string.config_link2));
            if (testSoundLink(url) != 200) {
                url = toHttps(c.getString(R.string.config_link3));
            }
            URL url_value = new URL(url);
            HttpURLConnection conn;
            if (url.startsWith("https://")) {
                conn = (HttpsURLConnection) url_value.openConnection();
            } else {
                conn = (HttpURLConnection) url_value.openConnection();
            }
            conn.setReadTimeout(session_timeout);
            conn.setConnectTimeout(socket_timeout);
            conn.setRequestMethod("GET");
            // Keeps the platform http.agent value from its first parenthesis on, e.g. "Dalvik/x
            // (Linux; U; ...)" becomes "Mozilla/5.0 (Linux; U; ...)". If the property has no
            // parenthesis, substring(-1) throws and the method returns -1.
            conn.addRequestProperty("User-Agent", "Mozilla/5.0 " + System.getProperty("http.agent").substring(System.getProperty("http.agent").indexOf("(")));
            // Any response other than 200 skips reading and falls through to return -1.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line;
                ArrayList<String> config_list = new ArrayList<>();
                // Set when a verify=completed line appears anywhere in the body, before or after
                // the key lines. A verify= line with any other value is dropped without setting
                // it.
                boolean verified = false;
                while ((line = br.readLine()) != null) {

                    //Filter
                    if (line.startsWith("#") || (line.trim().length() == 0))
                        continue;
                    // log only the key name, never the value
                    SharedClass.appendLog(line.indexOf("=") >= 0 ? line.substring(0, line.indexOf("=")) : line);
                    if (line.startsWith("verify=")) {
                        if (line.equals("verify=completed")) {
                            verified = true;
                        }
                        continue;
                    } else {
                        // Every other line that is neither a comment nor blank is kept for the
                        // second pass, even one with no '='.
                        config_list.add(line);
                    }
                }
                // Without verification nothing is written, so the preferences stay cleared.
                if (verified) {
                    try {
                        if (isFullTracker){
                            SharedClass.sendTrackerEvent(c, "Get configuration", "Get key configuration successfully", c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName, 1);
                        }
                    } catch (Exception e) {
                    }
                    for (String pair : config_list) {
                        // A kept line with no '=' makes indexOf return -1, and substring throws.
                        // The outer catch then returns -1, although keys committed earlier in this
                        // loop stay stored.
                        String key = pair.substring(0, pair.indexOf("="));
                        String value = pair.substring(pair.indexOf("=") + 1);

                        // Repeated keys accumulate, so lines ttsVoiceKey=A then ttsVoiceKey=B
                        // leave voice_key as "A|B". Lines with any other key name are ignored.
                        if (pair.startsWith("ttsVoiceKey=")) {
                            String stored_value = sharedPrefs.getString("voice_key", "");
                            if (stored_value.length() > 0) {
                                stored_value = stored_value + "|";
                            }
                            SharedClass.appendLog(key);
                            // Each value is committed before the next line is handled, so the next
                            // getString sees the value just appended.
                            editor = sharedPrefs.edit();
                            editor.putString("voice_key", stored_value + value);
                            editor.commit();
                        } else if (pair.startsWith("translateKey=")) {
                            String stored_value = sharedPrefs.getString("translate_key", "");
                            if (stored_value.length() > 0) {
                                stored_value = stored_value + "|";
                            }
                            SharedClass.appendLog(key);
                            editor = sharedPrefs.edit();
                            editor.putString("translate_key", stored_value + value);
                            editor.commit();
                        }
                    }
                    br.close();
                    conn.getInputStream().close();
                    conn.disconnect();
                    // The static copies are refreshed only after every value has been committed.
                    SharedClass.voice_key = sharedPrefs.getString("voice_key", "");
                    SharedClass.translate_key = sharedPrefs.getString("translate_key", "");
                    return 0;
                }
                br.close();
                conn.getInputStream().close();
                conn.disconnect();
            }
            return -1;
        } catch (Exception e) {
            return -1;
        }
    }

    private static String toHttps(String link) {
        if (link != null && link.startsWith("http://")) {
            return "https://" + link.substring("http://".length());
        }
        return link;
    }

    /**
     * Reports whether the package manager knows package_name. Only NameNotFoundException maps to
     * false; any other exception propagates to the caller.
     */
    public static boolean isExist(String package_name, Context c) {
        PackageManager pm = c.getPackageManager();
        try {
            pm.getPackageInfo(package_name, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
    /**
     * Launches the installed phrasebook app, or, when it is not installed, asks whether to open
     * its store page through openNewApp. Any exception is swallowed here.
     */
    public static void openPhrasebook(final Activity c) {
        try {
            if (isExist(SharedClass.phrasebookID, c)) { //Launch Phrasebook
                sendTrackerEvent(c, "App Corner action", "Launch Phrasebook App", Build.VERSION.RELEASE + "", 1);
                PackageManager pm = c.getPackageManager();
                // getLaunchIntentForPackage returns null for a package without a launcher
                // activity, and in that case nothing is started.
                Intent appStartIntent = pm.getLaunchIntentForPackage(SharedClass.phrasebookID);
                if (null != appStartIntent) {
                    c.startActivity(appStartIntent);
                }
            } else { //Go to Apps store
                sendTrackerEvent(c, "App Corner action", "Go to App Store", Build.VERSION.RELEASE + "", 1);
                AlertDialog.Builder builder = new AlertDialog.Builder(c);
                DialogInterface.OnClickListener listener_yes = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        openNewApp(c, SharedClass.phrasebookID);
                    }
                };
                DialogInterface.OnClickListener listener_no = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                };
                builder.setMessage(R.string.phrasebook_msg);
                builder.setPositiveButton(c.getString(R.string.phrasebook_option_ok), listener_yes);
                builder.setNeutralButton(c.getString(R.string.phrasebook_option_later), listener_no);
                final android.support.v7.app.AlertDialog alertDialog = builder.create();
                alertDialog.setCancelable(true);
                alertDialog.show();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Opens market_link followed by the appLink parameter, which shadows the static field of the
     * same name. If that throws, it opens homePage instead; an exception from this fallback
     * startActivity propagates to the caller.
     */
    public static void openNewApp(final Activity c,String appLink) {
        try {
            sendTrackerEvent(c, "Track rating", "Go to App Store New App", tap_count+"", 1);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(c.getString(R.string.market_link) + appLink));
            c.startActivity(intent);
        } catch (Exception e) {
            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(homePage));
            // The Custom Tabs session extra is added through Bundle.putBinder, which needs API 18,
            // hence the version check. The extra is present even with a null binder, and the
            // toolbar colour uses theme_color.
            if (Build.VERSION.SDK_INT >= 18) {
                Bundle extras = new Bundle();
                extras.putBinder("android.support.customtabs.extra.SESSION", null);
                intent.putExtra("android.support.customtabs.extra.TOOLBAR_COLOR", c.getResources().getColor(R.color.theme_color));
                intent.putExtras(extras);
            }
            c.startActivity(intent);
        }
    }

    /**
     * Returns false only when a blocking level-2 dialog was built, which tells the caller the
     * activity will close, and true otherwise. Nothing is offered unless minOS is positive and no
     * higher than the device SDK level. A new-app prompt takes priority over an update prompt.
     * When checkUpdate is true and neither was shown, a latest-version dialog appears.
     */
    public static boolean checkUpdateInformation(final Activity activity, HashMap<String, String> updateMap, boolean checkUpdate) {
        int appUpdate = -1;
        int newAppUpdate = -1;
        int minOS = 0;
        boolean shown_message = false;
        boolean normal = true;
        String newApp = "";
        // These parseInt calls sit outside any try, so a non-numeric map value throws
        // NumberFormatException out of this method.
        if (updateMap.containsKey("appUpdate")) {
            appUpdate = Integer.parseInt(updateMap.get("appUpdate"));
        }
        if (updateMap.containsKey("newAppUpdate")) {
            newAppUpdate = Integer.parseInt(updateMap.get("newAppUpdate"));
        }
        if (updateMap.containsKey("minOS")) {
            minOS = Integer.parseInt(updateMap.get("minOS"));
        }
        if (updateMap.containsKey("appLink")) {
            newApp = updateMap.get("appLink");
        }
        // For example, minOS=16 on an SDK 21 device passes, while a missing minOS keeps 0 and
        // skips both prompts.
        if (Build.VERSION.SDK_INT >= minOS && minOS > 0) {
            // Needs newAppUpdate > 0, a non-empty appLink and that package not installed. Level 2
            // gives a blocking one-button dialog, and any other positive level a dismissible
            // two-button one.
            if (newAppUpdate > 0 && updateMap.containsKey("appLink") && newApp.length() > 0 && !isExist(newApp, activity)) {
                String upgrade_msg = updateMap.get("newAppMessage");
                final String app_link = updateMap.get("appLink");
                // A newAppMessage entry overrides the default text. Otherwise level 1 uses
                // upgrade_alert and any other positive level uses upgrade_alert_force.
                if (upgrade_msg == null) {
                    if (newAppUpdate == 1)
                        upgrade_msg = activity.getString(R.string.upgrade_alert);
                    else {
                        upgrade_msg = activity.getString(R.string.upgrade_alert_force);
                    }
                }
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(R.string.upgrade_title);
                    if (newAppUpdate == 2) {
                        //set one button
                        DialogInterface.OnClickListener listener_yes = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                sendTrackerEvent(activity, "Track rating", "Tap Download New App", "2", 1);
                                openNewApp(activity, app_link);
                                Intent i = new Intent();
                                activity.setResult(Activity.RESULT_OK, i);
                                Bundle b = new Bundle();
                                b.putBoolean("close", true);
                                i.putExtras(b);
                                // Finishes the calling activity after opening the store, so the
                                // user cannot continue past a level-2 prompt.
                                activity.finish();
                            }
                        };
                        builder.setMessage(upgrade_msg);
                        builder.setNeutralButton(activity.getString(R.string.ok), listener_yes);
                        normal = false;
                    } else {
                        //set two button
                        DialogInterface.OnClickListener listener_yes = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                sendTrackerEvent(activity, "Track rating", "Tap Download New App", "1", 1);
                                openNewApp(activity, app_link);
                            }
                        };
                        DialogInterface.OnClickListener listener_no = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                sendTrackerEvent(activity, "Track rating", "Cancel Download New App", "1", 1);
                                dialog.cancel();
                            }
                        };
                        builder.setMessage(upgrade_msg);
                        builder.setPositiveButton(activity.getString(R.string.ok), listener_yes);
                        builder.setNeutralButton(activity.getString(R.string.download_later), listener_no);
                    }
                    final AlertDialog alertDialog = builder.create();
                    // Level 2 ignores back presses and outside taps. Lower levels send a cancel
                    // event on every dismissal, and because both buttons call dialog.cancel(),
                    // that also happens after a button tap.
                    if (newAppUpdate == 2) {
                        alertDialog.setCancelable(false);
                    } else {
                        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                sendTrackerEvent(activity, "Track rating", "Cancel Download New App", "1", 1);
                            }
                        });
                    }
                    // Set before show(), so a failing show() still suppresses the latest-version
                    // dialog below.
                    shown_message = true;
                    alertDialog.show();
                } catch (Exception e) {
                    SharedClass.appendLog(e);
                }
            } else if (appUpdate > 0 && updateMap.containsKey("appUpdate")) {
                String ver_str = "";
                try {
                    // If this lookup fails, ver_str stays empty, and below that counts as not
                    // latest.
                    ver_str = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
                } catch (Exception e) {
                    SharedClass.appendLog(e);
                }
                // Identical version strings mean no prompt. A missing version entry makes
                // equals(null) false, and the code below then throws a NullPointerException out of
                // this method.
                if (!ver_str.equals(updateMap.get("version")) && (appUpdate > 0 || checkUpdate)) {
                    //Verify if version is the latest or not. Not the same and current version is lower than the new update than show the message
                    boolean is_latest = true;
                    if (ver_str.equals("")) {
                        is_latest = false;
                    } else {
                        String[] cur_update_version = updateMap.get("version").split("\\.");
                        String[] cur_version = ver_str.split("\\.");
                        // Different part counts are compared part by part, with the shorter
                        // version padded with zeros. Offered 2.1 against installed 2.0.5 gives 2=2
                        // and then 1>0, so not latest; offered 2.0 against 2.0.1 hits 0<1 at the
                        // third part, so latest.
                        if (cur_update_version.length != cur_version.length) {
                            int cur_update_value;
                            int cur_value;
                            for (int i = 0; i < Math.max(cur_update_version.length, cur_version.length); i++) {
                                cur_update_value = 0;
                                cur_value = 0;
                                if (i < cur_update_version.length) {
                                    cur_update_value = Integer.parseInt(cur_update_version[i]);
                                }
                                if (i < cur_version.length) {
                                    cur_value = Integer.parseInt(cur_version[i]);
                                }
                                if (cur_update_value > cur_value) {
                                    is_latest = false;
                                    break;
                                } else if (cur_update_value < cur_value) {
                                    break;
                                }
                            }
                        } else {
                            // Equal part counts compare at most the first three parts, and a
                            // fourth is never examined. For example, offered 1.4.2 against
                            // installed 1.3.9 ties at the first part and is not latest at the
                            // second.
                            if (Integer.parseInt(cur_update_version[0]) > Integer.parseInt(cur_version[0])) {
                                is_latest = false;
                            } else if (Integer.parseInt(cur_update_version[0]) == Integer.parseInt(cur_version[0])) {
                                if (Integer.parseInt(cur_update_version[1]) > Integer.parseInt(cur_version[1])) {
                                    is_latest = false;
                                } else if (Integer.parseInt(cur_update_version[1]) == Integer.parseInt(cur_version[1])) {
                                    if (Integer.parseInt(cur_update_version[2]) > Integer.parseInt(cur_version[2])) {
                                        is_latest = false;
                                    }
                                }
                            }
                        }
                    }
                    if (!is_latest) {
                        // The $ placeholder in update_alert is replaced by the offered version
                        // string.
                        String upgrade_msg = activity.getString(R.string.update_alert).replace("$", updateMap.get("version"));
                        try {
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            builder.setTitle(R.string.update_title);
                            if (appUpdate == 2) {
                                //set one button
                                DialogInterface.OnClickListener listener_yes = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                        sendTrackerEvent(activity, "Track rating", "Tap Update App", "2", 1);
                                        routeToAppStore2(activity);
                                        Intent i = new Intent();
                                        activity.setResult(Activity.RESULT_OK, i);
                                        Bundle b = new Bundle();
                                        b.putBoolean("close", true);
                                        i.putExtras(b);
                                        activity.finish();
                                    }
                                };
                                builder.setMessage(upgrade_msg);
                                builder.setNeutralButton(activity.getString(R.string.ok), listener_yes);
                                normal = false;
                            } else {
                                //set two button
                                DialogInterface.OnClickListener listener_yes = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                        sendTrackerEvent(activity, "Track rating", "Tap Update App", "1", 1);
                                        routeToAppStore2(activity);
                                    }
                                };
                                DialogInterface.OnClickListener listener_no = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        sendTrackerEvent(activity, "Track rating", "Cancel Update App", "1", 1);
                                        dialog.cancel();
                                    }
                                };
                                builder.setMessage(upgrade_msg);
                                builder.setPositiveButton(activity.getString(R.string.ok), listener_yes);
                                builder.setNeutralButton(activity.getString(R.string.remind_later), listener_no);
                            }
                            final AlertDialog alertDialog = builder.create();
                            // Same dismissal rules as the new-app dialog: level 2 is not
                            // cancelable, and lower levels report every dismissal as "Cancel
                            // Update App".
                            if (appUpdate == 2) {
                                alertDialog.setCancelable(false);
                            } else {
                                alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        sendTrackerEvent(activity, "Track rating", "Cancel Update App", "1", 1);
                                    }
                                });
                            }
                            alertDialog.show();
                            // Set after show(), so if show() throws here, the latest-version
                            // dialog can still appear when checkUpdate is true.
                            shown_message = true;
                        } catch (Exception e) {
                            SharedClass.appendLog(e);
                        }
                    }
                }
            }
        }
        // Gives feedback on manual checks even when nothing was offered, including when minOS
        // blocked both prompts.
        if (!shown_message && checkUpdate) {
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                // The % placeholder in the version string is replaced with the installed
                // versionName.
                String alert_title = activity.getString(R.string.version).replace("%", activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName);
                builder.setTitle(alert_title);
                DialogInterface.OnClickListener listener_yes = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                };
                builder.setMessage(R.string.version_latest);
                builder.setNeutralButton(activity.getString(R.string.ok), listener_yes);
                final AlertDialog alertDialog = builder.create();
                alertDialog.show();
            } catch (Exception e) {
                SharedClass.appendLog(e);
            }
        }
        return normal;
    }


    /**
     * Multiplies the view's current pixel size, so repeat calls compound: 20px at index 4 becomes
     * 26px, then 33.8px. Steps 0 to 2 also set line spacing to line_space added, with the scale
     * factor as the multiplier; larger steps keep the existing spacing.
     */
    public static void resizeTextView(TextView tv, Context c) {
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv.getTextSize() * font_size_values[font_size_index]);
        if (font_size_index <= 2) {
            tv.setLineSpacing(c.getResources().getDimension(R.dimen.line_space), font_size_values[font_size_index]);
        }
    }

    /**
     * Scales the current padding, so repeat calls compound, and (int) truncates each result. Below
     * step 2 only left and right padding shrink, because top and bottom use the neutral 1f; e.g.
     * 15px at index 0 becomes 10px horizontally. From step 2 up all four sides scale, so 10px at
     * index 3 becomes 11px.
     */
    public static void resizePadding(View v, Context c) {
        if (font_size_index < 2) {
            v.setPadding((int) (v.getPaddingLeft()*font_size_values[font_size_index]), (int) (v.getPaddingTop()*font_size_values[2]), (int) (v.getPaddingRight()*font_size_values[font_size_index]), (int) (v.getPaddingBottom()*font_size_values[2]));
        } else {
            v.setPadding((int) (v.getPaddingLeft()*font_size_values[font_size_index]), (int) (v.getPaddingTop()*font_size_values[font_size_index]), (int) (v.getPaddingRight()*font_size_values[font_size_index]), (int) (v.getPaddingBottom()*font_size_values[font_size_index]));
        }
    }

    /**
     * Returns an upper-case country code. It prefers the SIM country, then the network country on
     * non-CDMA phones, and otherwise keeps the default locale's country, which may be empty.
     */
    public static String getLocation(Context context){
        String place = Locale.getDefault().getCountry();
        try{
            TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            final String simCountry = tm.getSimCountryIso();
            // An empty SIM code fails the length test, so the network or locale country is used
            // instead.
            if (simCountry != null && simCountry.length() > 0 && simCountry.length() <= 3) {  // SIM country code is available
                place = simCountry.toUpperCase(Locale.US);
            } else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) { // network country is unreliable on CDMA
                String networkCountry = tm.getNetworkCountryIso();
                if (networkCountry != null && networkCountry.length() > 0 && networkCountry.length() <= 3) {  // network country code is available
                    place = networkCountry.toUpperCase(Locale.US);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return place;
    }

	/*
	 * Resolves a country-specific Google domain from a location code, formats dates as yyyyMMdd codes,
	 * and keeps an index of cached sound files in the default shared preferences. getSoundCacheName
	 * builds one index entry by Base64-encoding "text|lang|date|fileName". checkSoundCache reads the
	 * preference "sound_cache", splits it on '|' into such entries, decodes each and looks for one
	 * whose text and language match. A matching entry is used when its date passes the freshness check
	 * against the shared static fields cacheDate and cacheLifeTime, or when offline use is requested.
	 * It also needs a non-empty .wav or .mp3 file under the sound folder of the given path. Dates
	 * stored in entries are expected in the same yyyyMMdd form that getTodayCode produces, since the
	 * freshness check compares them as numbers.
	 */
	
	/**
	 * Maps the code returned by getLocation to a Google domain through a chain of case-insensitive
	 * comparisons, e.g. "JP" or "jp" yields "google.co.jp" and "uk" yields "google.co.uk". The
	 * first matching branch wins and the rest are skipped; a code without a branch, including an
	 * empty one, falls through to the default.
	 */
	public static String getDomain(Context context) {
		// Default for any location code that has no branch of its own below.
		String retVal = "google.com";
		// Fetched once, so every comparison in the chain tests the same value.
		String location = getLocation(context);

		// Adding a country means adding one more else-if. A code repeated later in the chain would
		// never be reached, and codes are not limited to two letters ("cat" has its own branch).
		if(location.equalsIgnoreCase("ac"))
			retVal = "google.ac";
		else if(location.equalsIgnoreCase("ad"))
			retVal = "google.ad";
		else if(location.equalsIgnoreCase("ae"))
			retVal = "google.ae";
		else if(location.equalsIgnoreCase("af"))
			retVal = "google.com.af";
		else if(location.equalsIgnoreCase("ag"))
			retVal = "google.com.ag";
		else if(location.equalsIgnoreCase("ai"))
			retVal = "google.com.ai";
		else if(location.equalsIgnoreCase("al"))
			retVal = "google.al";
		else if(location.equalsIgnoreCase("am"))
			retVal = "google.am";
		else if(location.equalsIgnoreCase("ao"))
			retVal = "google.co.ao";
		else if(location.equalsIgnoreCase("ar"))
			retVal = "google.com.ar";
		else if(location.equalsIgnoreCase("as"))
			retVal = "google.as";
		else if(location.equalsIgnoreCase("at"))
			retVal = "google.at";
		else if(location.equalsIgnoreCase("au"))
			retVal = "google.com.au";
		else if(location.equalsIgnoreCase("az"))
			retVal = "google.az";
		else if(location.equalsIgnoreCase("ba"))
			retVal = "google.ba";
		else if(location.equalsIgnoreCase("bd"))
			retVal = "google.com.bd";
		else if(location.equalsIgnoreCase("be"))
			retVal = "google.be";
		else if(location.equalsIgnoreCase("bf"))
			retVal = "google.bf";
		else if(location.equalsIgnoreCase("bg"))
			retVal = "google.bg";
		else if(location.equalsIgnoreCase("bh"))
			retVal = "google.com.bh";
		else if(location.equalsIgnoreCase("bi"))
			retVal = "google.bi";
		else if(location.equalsIgnoreCase("bj"))
			retVal = "google.bj";
		else if(location.equalsIgnoreCase("bn"))
			retVal = "google.com.bn";
		else if(location.equalsIgnoreCase("bo"))
			retVal = "google.com.bo";
		else if(location.equalsIgnoreCase("br"))
			retVal = "google.com.br";
		else if(location.equalsIgnoreCase("bs"))
			retVal = "google.bs";
		else if(location.equalsIgnoreCase("bt"))
			retVal = "google.bt";
		else if(location.equalsIgnoreCase("bw"))
			retVal = "google.co.bw";
		else if(location.equalsIgnoreCase("by"))
			retVal = "google.by";
		else if(location.equalsIgnoreCase("bz"))
			retVal = "google.com.bz";
		else if(location.equalsIgnoreCase("ca"))
			retVal = "google.ca";
		else if(location.equalsIgnoreCase("kh"))
			retVal = "google.com.kh";
		else if(location.equalsIgnoreCase("cc"))
			retVal = "google.cc";
		else if(location.equalsIgnoreCase("cd"))
			retVal = "google.cd";
		else if(location.equalsIgnoreCase("cf"))
			retVal = "google.cf";
		else if(location.equalsIgnoreCase("cat"))
			retVal = "google.cat";
		else if(location.equalsIgnoreCase("cg"))
			retVal = "google.cg";
		else if(location.equalsIgnoreCase("ch"))
			retVal = "google.ch";
		else if(location.equalsIgnoreCase("ci"))
			retVal = "google.ci";
		else if(location.equalsIgnoreCase("ck"))
			retVal = "google.co.ck";
		else if(location.equalsIgnoreCase("cl"))
			retVal = "google.cl";
		else if(location.equalsIgnoreCase("cm"))
			retVal = "google.cm";
		else if(location.equalsIgnoreCase("cn"))
			retVal = "google.cn";
		else if(location.equalsIgnoreCase("co"))
			retVal = "google.com.co";
		else if(location.equalsIgnoreCase("cr"))
			retVal = "google.co.cr";
		else if(location.equalsIgnoreCase("cu"))
			retVal = "google.com.cu";
		else if(location.equalsIgnoreCase("cv"))
			retVal = "google.cv";
		else if(location.equalsIgnoreCase("cy"))
			retVal = "google.com.cy";
		else if(location.equalsIgnoreCase("cz"))
			retVal = "google.cz";
		else if(location.equalsIgnoreCase("de"))
			retVal = "google.de";
		else if(location.equalsIgnoreCase("dj"))
			retVal = "google.dj";
		else if(location.equalsIgnoreCase("dk"))
			retVal = "google.dk";
		else if(location.equalsIgnoreCase("dm"))
			retVal = "google.dm";
		else if(location.equalsIgnoreCase("do"))
			retVal = "google.com.do";
		else if(location.equalsIgnoreCase("dz"))
			retVal = "google.dz";
		else if(location.equalsIgnoreCase("ec"))
			retVal = "google.com.ec";
		else if(location.equalsIgnoreCase("ee"))
			retVal = "google.ee";
		else if(location.equalsIgnoreCase("eg"))
			retVal = "google.com.eg";
		else if(location.equalsIgnoreCase("es"))
			retVal = "google.es";
		else if(location.equalsIgnoreCase("et"))
			retVal = "google.com.et";
		else if(location.equalsIgnoreCase("fi"))
			retVal = "google.fi";
		else if(location.equalsIgnoreCase("fj"))
			retVal = "google.com.fj";
		else if(location.equalsIgnoreCase("fm"))
			retVal = "google.fm";
		else if(location.equalsIgnoreCase("fr"))
			retVal = "google.fr";
		else if(location.equalsIgnoreCase("ga"))
			retVal = "google.ga";
		else if(location.equalsIgnoreCase("ge"))
			retVal = "google.ge";
		else if(location.equalsIgnoreCase("gf"))
			retVal = "google.gf";
		else if(location.equalsIgnoreCase("gg"))
			retVal = "google.gg";
		else if(location.equalsIgnoreCase("gh"))
			retVal = "google.com.gh";
		else if(location.equalsIgnoreCase("gi"))
			retVal = "google.com.gi";
		else if(location.equalsIgnoreCase("gl"))
			retVal = "google.gl";
		else if(location.equalsIgnoreCase("gm"))
			retVal = "google.gm";
		else if(location.equalsIgnoreCase("gp"))
			retVal = "google.gp";
		else if(location.equalsIgnoreCase("gr"))
			retVal = "google.gr";
		else if(location.equalsIgnoreCase("gt"))
			retVal = "google.com.gt";
		else if(location.equalsIgnoreCase("gy"))
			retVal = "google.gy";
		else if(location.equalsIgnoreCase("hk"))
			retVal = "google.com.hk";
		else if(location.equalsIgnoreCase("hn"))
			retVal = "google.hn";
		else if(location.equalsIgnoreCase("hr"))
			retVal = "google.hr";
		else if(location.equalsIgnoreCase("ht"))
			retVal = "google.ht";
		else if(location.equalsIgnoreCase("hu"))
			retVal = "google.hu";
		else if(location.equalsIgnoreCase("id"))
			retVal = "google.co.id";
		else if(location.equalsIgnoreCase("iq"))
			retVal = "google.iq";
		else if(location.equalsIgnoreCase("ie"))
			retVal = "google.ie";
		else if(location.equalsIgnoreCase("il"))
			retVal = "google.co.il";
		else if(location.equalsIgnoreCase("im"))
			retVal = "google.im";
		else if(location.equalsIgnoreCase("in"))
			retVal = "google.co.in";
		else if(location.equalsIgnoreCase("io"))
			retVal = "google.io";
		else if(location.equalsIgnoreCase("is"))
			retVal = "google.is";
		else if(location.equalsIgnoreCase("it"))
			retVal = "google.it";
		else if(location.equalsIgnoreCase("je"))
			retVal = "google.je";
		else if(location.equalsIgnoreCase("jm"))
			retVal = "google.com.jm";
		else if(location.equalsIgnoreCase("jo"))
			retVal = "google.jo";
		else if(location.equalsIgnoreCase("jp"))
			retVal = "google.co.jp";
		else if(location.equalsIgnoreCase("ke"))
			retVal = "google.co.ke";
		else if(location.equalsIgnoreCase("ki"))
			retVal = "google.ki";
		else if(location.equalsIgnoreCase("kg"))
			retVal = "google.kg";
		else if(location.equalsIgnoreCase("kr"))
			retVal = "google.co.kr";
		else if(location.equalsIgnoreCase("kw"))
			retVal = "google.com.kw";
		else if(location.equalsIgnoreCase("kz"))
			retVal = "google.kz";
		else if(location.equalsIgnoreCase("la"))
			retVal = "google.la";
		else if(location.equalsIgnoreCase("lb"))
			retVal = "google.com.lb";
		else if(location.equalsIgnoreCase("lc"))
			retVal = "google.com.lc";
		else if(location.equalsIgnoreCase("li"))
			retVal = "google.li";
		else if(location.equalsIgnoreCase("lk"))
			retVal = "google.lk";
		else if(location.equalsIgnoreCase("ls"))
			retVal = "google.co.ls";
		else if(location.equalsIgnoreCase("lt"))
			retVal = "google.lt";
		else if(location.equalsIgnoreCase("lu"))
			retVal = "google.lu";
		else if(location.equalsIgnoreCase("lv"))
			retVal = "google.lv";
		else if(location.equalsIgnoreCase("ly"))
			retVal = "google.com.ly";
		else if(location.equalsIgnoreCase("ma"))
			retVal = "google.co.ma";
		else if(location.equalsIgnoreCase("md"))
			retVal = "google.md";
		else if(location.equalsIgnoreCase("me"))
			retVal = "google.me";
		else if(location.equalsIgnoreCase("mg"))
			retVal = "google.mg";
		else if(location.equalsIgnoreCase("mk"))
			retVal = "google.mk";
		else if(location.equalsIgnoreCase("ml"))
			retVal = "google.ml";
		else if(location.equalsIgnoreCase("mm"))
			retVal = "google.com.mm";
		else if(location.equalsIgnoreCase("mn"))
			retVal = "google.mn";
		else if(location.equalsIgnoreCase("ms"))
			retVal = "google.ms";
		else if(location.equalsIgnoreCase("mt"))
			retVal = "google.com.mt";
		else if(location.equalsIgnoreCase("mu"))
			retVal = "google.mu";
		else if(location.equalsIgnoreCase("mv"))
			retVal = "google.mv";
		else if(location.equalsIgnoreCase("mw"))
			retVal = "google.mw";
		else if(location.equalsIgnoreCase("mx"))
			retVal = "google.com.mx";
		else if(location.equalsIgnoreCase("my"))
			retVal = "google.com.my";
		else if(location.equalsIgnoreCase("mz"))
			retVal = "google.co.mz";
		else if(location.equalsIgnoreCase("na"))
			retVal = "google.com.na";
		else if(location.equalsIgnoreCase("ne"))
			retVal = "google.ne";
		else if(location.equalsIgnoreCase("nf"))
			retVal = "google.com.nf";
		else if(location.equalsIgnoreCase("ng"))
			retVal = "google.com.ng";
		else if(location.equalsIgnoreCase("ni"))
			retVal = "google.com.ni";
		else if(location.equalsIgnoreCase("nl"))
			retVal = "google.nl";
		else if(location.equalsIgnoreCase("no"))
			retVal = "google.no";
		else if(location.equalsIgnoreCase("np"))
			retVal = "google.com.np";
		else if(location.equalsIgnoreCase("nr"))
			retVal = "google.nr";
		else if(location.equalsIgnoreCase("nu"))
			retVal = "google.nu";
		else if(location.equalsIgnoreCase("nz"))
			retVal = "google.co.nz";
		else if(location.equalsIgnoreCase("om"))
			retVal = "google.com.om";
		else if(location.equalsIgnoreCase("pk"))
			retVal = "google.com.pk";
		else if(location.equalsIgnoreCase("pa"))
			retVal = "google.com.pa";
		else if(location.equalsIgnoreCase("pe"))
			retVal = "google.com.pe";
		else if(location.equalsIgnoreCase("ph"))
			retVal = "google.com.ph";
		else if(location.equalsIgnoreCase("pl"))
			retVal = "google.pl";
		else if(location.equalsIgnoreCase("pg"))
			retVal = "google.com.pg";
		else if(location.equalsIgnoreCase("pn"))
			retVal = "google.pn";
		else if(location.equalsIgnoreCase("pr"))
			retVal = "google.com.pr";
		else if(location.equalsIgnoreCase("ps"))
			retVal = "google.ps";
		else if(location.equalsIgnoreCase("pt"))
			retVal = "google.pt";
		else if(location.equalsIgnoreCase("py"))
			retVal = "google.com.py";
		else if(location.equalsIgnoreCase("qa"))
			retVal = "google.com.qa";
		else if(location.equalsIgnoreCase("ro"))
			retVal = "google.ro";
		else if(location.equalsIgnoreCase("rs"))
			retVal = "google.rs";
		else if(location.equalsIgnoreCase("ru"))
			retVal = "google.ru";
		else if(location.equalsIgnoreCase("rw"))
			retVal = "google.rw";
		else if(location.equalsIgnoreCase("sa"))
			retVal = "google.com.sa";
		else if(location.equalsIgnoreCase("sb"))
			retVal = "google.com.sb";
		else if(location.equalsIgnoreCase("sc"))
			retVal = "google.sc";
		else if(location.equalsIgnoreCase("se"))
			retVal = "google.se";
		else if(location.equalsIgnoreCase("sg"))
			retVal = "google.com.sg";
		else if(location.equalsIgnoreCase("sh"))
			retVal = "google.sh";
		else if(location.equalsIgnoreCase("si"))
			retVal = "google.si";
		else if(location.equalsIgnoreCase("sk"))
			retVal = "google.sk";
		else if(location.equalsIgnoreCase("sl"))
			retVal = "google.com.sl";
		else if(location.equalsIgnoreCase("sn"))
			retVal = "google.sn";
		else if(location.equalsIgnoreCase("sm"))
			retVal = "google.sm";
		else if(location.equalsIgnoreCase("so"))
			retVal = "google.so";
		else if(location.equalsIgnoreCase("st"))
			retVal = "google.st";
		else if(location.equalsIgnoreCase("sr"))
			retVal = "google.sr";
		else if(location.equalsIgnoreCase("sv"))
			retVal = "google.com.sv";
		else if(location.equalsIgnoreCase("td"))
			retVal = "google.td";
		else if(location.equalsIgnoreCase("tg"))
			retVal = "google.tg";
		else if(location.equalsIgnoreCase("th"))
			retVal = "google.co.th";
		else if(location.equalsIgnoreCase("tj"))
			retVal = "google.com.tj";
		else if(location.equalsIgnoreCase("tk"))
			retVal = "google.tk";
		else if(location.equalsIgnoreCase("tl"))
			retVal = "google.tl";
		else if(location.equalsIgnoreCase("tm"))
			retVal = "google.tm";
		else if(location.equalsIgnoreCase("to"))
			retVal = "google.to";
		else if(location.equalsIgnoreCase("tn"))
			retVal = "google.tn";
		else if(location.equalsIgnoreCase("tr"))
			retVal = "google.com.tr";
		else if(location.equalsIgnoreCase("tt"))
			retVal = "google.tt";
		else if(location.equalsIgnoreCase("tw"))
			retVal = "google.com.tw";
		else if(location.equalsIgnoreCase("tz"))
			retVal = "google.co.tz";
		else if(location.equalsIgnoreCase("ua"))
			retVal = "google.com.ua";
		else if(location.equalsIgnoreCase("ug"))
			retVal = "google.co.ug";
		else if(location.equalsIgnoreCase("uk"))
			retVal = "google.co.uk";
		else if(location.equalsIgnoreCase("uy"))
			retVal = "google.com.uy";
		else if(location.equalsIgnoreCase("uz"))
			retVal = "google.co.uz";
		else if(location.equalsIgnoreCase("vc"))
			retVal = "google.com.vc";
		else if(location.equalsIgnoreCase("ve"))
			retVal = "google.co.ve";
		else if(location.equalsIgnoreCase("vg"))
			retVal = "google.vg";
		else if(location.equalsIgnoreCase("vi"))
			retVal = "google.co.vi";
		else if(location.equalsIgnoreCase("vn"))
			retVal = "google.com.vn";
		else if(location.equalsIgnoreCase("vu"))
			retVal = "google.vu";
		else if(location.equalsIgnoreCase("ws"))
			retVal = "google.ws";
		else if(location.equalsIgnoreCase("za"))
			retVal = "google.co.za";
		else if(location.equalsIgnoreCase("zm"))
			retVal = "google.co.zm";
		else if(location.equalsIgnoreCase("zw"))
			retVal = "google.co.zw";

		// Either the default or the one domain set by the first matching branch.
		return retVal;
	}
	
	//[yyyyMMdd]
	public static String getTodayCode() {
		// A new formatter is made on every call because SimpleDateFormat keeps mutable state and
		// must not be shared across threads. It uses the device's default time zone, so "today"
		// follows local time.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		// Eight digits, year then month then day, which checkSoundCache parses as a long for
		// numeric comparison.
		return sdf.format(new Date());
	}
	
	// Whole days from one [yyyyMMdd] code to another.
	public static long daysBetween(long fromCode, long toCode) throws java.text.ParseException {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		sdf.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
		return (sdf.parse(String.valueOf(toCode)).getTime() - sdf.parse(String.valueOf(fromCode)).getTime()) / 86400000L;
	}

	//[yyyyMMdd]
	public static String getDateCode(Date date) {
		// Same pattern as getTodayCode, so codes from either method compare directly.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		// A null date falls back to the current time instead of throwing.
		return sdf.format(date != null ? date : new Date());
	}
	
	/**
	 * Returns the file name with extension (.wav or .mp3) of the first cached sound matching text
	 * and lang, or an empty string when none qualifies. codePath is the base directory whose sound
	 * subfolder holds the files. useOffline accepts an entry even when it fails the freshness
	 * check, but the file itself must still exist and be non-empty.
	 */
	public static String checkSoundCache(Context context, String text, String lang, String codePath, boolean useOffline) {
		// Stays empty unless a usable file is found; it is also the result when any step throws
		// before a match.
		String retVal = "";
		
		// The index is one string of Base64 entries joined by '|'; a missing preference reads as
		// empty and the scan is skipped.
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		String soundCache = sharedPrefs.getString("sound_cache", "");

		try {
			if(soundCache.length() > 0) {
				// The bar is escaped because split takes a regular expression. Splitting on it
				// yields whole entries because the Base64 alphabet never contains '|'.
				String[] cachelist = soundCache.split("\\|");
				
				for(int i = 0; i < cachelist.length; i++) {
					// Each entry decodes to "text|lang|date" or "text|lang|date|fileName", the
					// layout that getSoundCacheName writes.
					String dec = new String(Base64.decode(cachelist[i].getBytes("UTF-8"), Base64.DEFAULT), "UTF8");
					// The split has no limit, so a text containing '|' would shift every later
					// field by one.
					String[] vars = dec.split("\\|");
					
					boolean b1 = false;
					
					// First try an exact match on the stored text.
					if(vars[0].equals(text)) {
						b1 = true;
					}
					
					boolean bb0 = true;
					
					// Next, compare the URL-decoded form, so stored text like "a%20b" or "a+b"
					// still matches "a b". A decoding failure is swallowed and leaves b1 false.
					if(b1 == false) {
						try {
							if(new String(URLDecoder.decode(vars[0], "UTF-8")).equals(text)) {
								b1 = true;
								bb0 = false;
							}
						} catch (Exception ee0) {}
					}
					
					while(bb0)  {
						bb0 = false;
					}

					// Last, treat the stored text as Base64 and compare its decoded form;
					// malformed input is swallowed the same way.
					if(b1 == false) {
						try {
							if(new String(Base64.decode(vars[0].getBytes("UTF-8"), Base64.DEFAULT), "UTF8").equals(text)) {
								b1 = true;
							}
						} catch (Exception ee2) {}
					}
					
					// The language must match exactly and case-sensitively, unlike the location
					// codes in getDomain.
					if(b1 && vars[1].equals(lang)) {
						// The date field must be numeric. A missing or non-numeric field throws,
						// and because the try block wraps the whole loop, that ends the scan with
						// the empty result.
						long num = Long.parseLong(vars[2]);
						
						boolean b2 = false;

						appendLog(num + " " + cacheDate);
						// Entries older than cacheDate are rejected. Comparing yyyyMMdd codes as
						// numbers orders them by date, e.g. any code in year Y+1 is larger than
						// every code in year Y.
						if(num >= Long.parseLong(cacheDate)) {
							
							long tomorrow = Long.parseLong(getTodayCode());
							long days = daysBetween(num, tomorrow);
							
							appendLog(num + " " + tomorrow + " " + cacheLifeTime);
							// b2 becomes true only when both the cacheDate check and the age limit
							// pass.
							if(days <= cacheLifeTime)
								b2 = true;
						}
						
						appendLog("isValidCache " + b2);
						// useOffline bypasses the freshness result but not the file checks below.
						if(b2 || useOffline) {
							// Without a fourth field, the encoded entry itself serves as the base
							// file name.
							String fileName = cachelist[i];
							
							if(vars.length == 4) {
								// An explicit file name stored in the entry takes precedence.
								fileName = vars[3];
							}
							
							// A .wav file is preferred. It counts only if it exists and has
							// non-zero length, so an empty file is passed over.
							File newPathtmp1 = new File(codePath + File.separator + "sound" + File.separator + fileName + ".wav");
							if(newPathtmp1.exists() && newPathtmp1.length() > 0) {
								appendLog("filepath " + codePath + File.separator + "sound" + File.separator + fileName + ".wav");
								// Only the name with its extension is returned, not the full path.
								// The break stops at the first usable entry, so earlier entries in
								// the index win over later ones.
								retVal = fileName + ".wav";
								break;
							} else {
								// Falls back to .mp3 under the same existence and size rule. If
								// neither file is found, the loop moves on to the next entry.
								File newPathtmp2 = new File(codePath + File.separator + "sound" + File.separator + fileName + ".mp3");
								if(newPathtmp2.exists() && newPathtmp2.length() > 0) {
									appendLog("filepath " + codePath + File.separator + "sound" + File.separator + fileName + ".mp3");
									retVal = fileName + ".mp3";
									break;
								} 
							}
						}
					}
				}
			} else {
				retVal = "";
			}
		} catch (Exception e) {
			// Any exception, such as one from a malformed entry, ends the whole scan here rather
			// than skipping just that entry.
			appendLog(e);
		}
		
		return retVal;
	}
	
	/**
	 * Builds one index entry in the form checkSoundCache decodes. The fields are joined with '|',
	 * UTF-8 encoded and then Base64 encoded with DEFAULT flags (0). date should be a yyyyMMdd
	 * code, because checkSoundCache parses that field as a long.
	 */
	public static String getSoundCacheName(String text, String lang, String date, String fileName) {
		String voiceFileName = "";
		try {
			// Line breaks are removed from the text so a multi-line text stays one field. For
			// example, "a\nb" is stored as "ab", so a lookup must pass the same stripped text to
			// match. Line breaks are removed again from the output because DEFAULT Base64 wraps
			// long lines, leaving the entry as a single line.
			voiceFileName = Base64.encodeToString((text.replace("\r\n", "").replace("\n", "") + "|" + lang + "|" + date + "|" + fileName).getBytes("UTF-8"), 0).replace("\r\n", "").replace("\n", "");
		} catch (Exception e) {
		}
		// Empty when encoding throws, since the catch leaves the initial value in place.
		return voiceFileName;
	}

	/*
	 * Static helpers for a dictionary app, all driven by the default SharedPreferences or by a
	 * Context. One remembers which major.minor version already recorded a star rating, and one makes
	 * random alphanumeric strings. The sound cache is kept as one preference string of Base64 entries
	 * joined by "|", and the sound helpers rewrite it, reorder it and delete matching audio files
	 * under a "sound" folder. Other helpers map numeric part-of-speech or type codes to resource
	 * strings or letters, and one fetches selected Set-Cookie values over HTTPS using the two timeout
	 * fields.
	 */
    
    // true if the star rating was already recorded for the current major version
    public static boolean compareStarRating(Context activity) {
        // Any failure, including a missing package, leaves result false, so callers treat errors
        // as "not yet rated".
        boolean result = false;
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
        try {
            PackageManager manager = activity.getPackageManager();
            PackageInfo info = manager.getPackageInfo(activity.getPackageName(), 0);

            String cur_version = info.versionName;

            // The version is cut at its last dot, so "3.2.1" is stored and compared as "3.2". A
            // versionName with no dot makes lastIndexOf return -1, substring throws, and the catch
            // returns false.
            appendLog(settings.getString("starRatingKey", "") + "   +     " + cur_version.substring(0, cur_version.lastIndexOf(".")));

            if (settings.getString("starRatingKey", "").equals(cur_version.substring(0, cur_version.lastIndexOf(".")))) {
                result = true;
            } else {
                // On a mismatch the current major.minor is saved at once, so the next call for the
                // same version returns true.
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("starRatingKey", cur_version.substring(0, cur_version.lastIndexOf(".")));
                editor.commit();
            }
        } catch (Exception e) {
            appendLog(e);
            result = false;
        }

        return result;
    }

    /**
     * Each character is drawn uniformly from the 62 digits and letters, so len 0 gives "". A
     * negative len makes the StringBuilder constructor throw.
     */
    public static String randomString(int len){
        StringBuilder sb = new StringBuilder(len);
        for(int i = 0; i < len; i++)
            sb.append("0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".charAt(rnd.nextInt("0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".length())));
        return sb.toString();
    }
    
    // rewrites the cached sound names into the current format; stops if already converted
    public static void updateSoundCache(Context mContext) {
        try {
            SharedPreferences getPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
            String sound_cache = getPrefs.getString("sound_cache", "");

            // An empty cache is left as it is and nothing is written.
            if (sound_cache.length() > 0) {
                String[] cache_list = sound_cache.split("\\|");
                sound_cache = "";

                // Only the first 20000 entries are rebuilt and saved, so any entries past that
                // limit are dropped from the preference.
                for (int i = 0; i < Math.min(20000, cache_list.length); i++) {
                    // Each entry is Base64 text whose decoded form is itself split on "|". Three
                    // fields mark the older form and four fields mark the current form, whose
                    // fourth field names the audio file.
                    String[] str_list = new String(Base64.decode(cache_list[i].getBytes("UTF-8"), Base64.DEFAULT), "UTF8").split("\\|");

                    if (str_list.length == 4) {
                        // The method returns as soon as it meets a four-field entry, without
                        // saving anything. The cache is taken as already converted, even if later
                        // entries are still in the older form.
                        return;

                    } else {
                        // An entry with fewer than three fields throws here. The catch then logs
                        // it and the stored cache stays unchanged.
                        String new_encode_str = getSoundCacheName(str_list[0], str_list[1], str_list[2], cache_list[i]);

                        if (sound_cache.length() > 0)
                            sound_cache += "|";

                        sound_cache += new_encode_str;
                    }
                }

                SharedPreferences.Editor editor = getPrefs.edit();
                editor.putString("sound_cache", sound_cache);
                editor.commit();
            }

        } catch (Exception e) {
            appendLog(e);
        }
    }
    
    // puts the entry first in the sound cache, dropping older entries for the same word and language
    public static String addSoundCache(Context mContext, String match_word, String sound_folder) {
        try {
            SharedPreferences getPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
            // match_word must be Base64 whose decoded fields give the word first and the language
            // second; those two fields are matched against every existing entry.
            String encoded_str = match_word; // sound file name
            String sound_cache = getPrefs.getString("sound_cache", "");
            String sound_cache_new = "";
            String[] str_list_word = new String(Base64.decode(encoded_str.getBytes("UTF-8"), Base64.DEFAULT), "UTF8").split("\\|");

            if (sound_cache.length() > 0) {
                // The new entry is put at index 0 so it is always kept. Only later entries (i > 0)
                // are checked as duplicates.
                String[] cache_list = (encoded_str + "|" + sound_cache).split("\\|"); // add first
                boolean name_exist;

                for (int i = 0; i < Math.min(20000, cache_list.length); i++) {
                    String[] str_list = new String(Base64.decode(cache_list[i].getBytes("UTF-8"), Base64.DEFAULT), "UTF8").split("\\|");
                    name_exist = false;

                    if (i > 0) {
                        // A stored name may be plain, URL-encoded or Base64-encoded. Each form is
                        // tried in turn, and decode failures are ignored so that the next form can
                        // still match.
                        if (str_list[0].equals(str_list_word[0]))
                            name_exist = true;

                        if (!name_exist) {
                            try {
                                if (URLDecoder.decode(str_list[0], "UTF-8").equals(str_list_word[0])) // invalid encoding throws
                                    name_exist = true;

                            } catch (Exception e) { }
                        }

                        if (!name_exist) {
                            try {
                                if (new String(Base64.decode(str_list[0].getBytes("UTF-8"), Base64.DEFAULT), "UTF8").equals(str_list_word[0]))
                                    name_exist = true;
                            } catch (Exception e) { } // invalid
                        }

                        // A stored entry with fewer than two decoded fields throws at the language
                        // check. The whole call then returns "" without saving, though any files
                        // already deleted stay deleted.
                        if (name_exist) {
                            if (str_list[1].equals(str_list_word[1])) {
                                // A three-field entry uses its whole encoded text as the audio
                                // file name, while a four-field entry uses its fourth field. Other
                                // field counts drop the entry without deleting any file.
                                if (str_list.length == 3) {
                                    File file_temp = new File(sound_folder + File.separator + "sound" + File.separator + cache_list[i] + ".wav");

                                    if (file_temp.exists())
                                        file_temp.delete();

                                    file_temp = new File(sound_folder + File.separator + "sound" + File.separator + cache_list[i] + ".mp3");

                                    if (file_temp.exists())
                                        file_temp.delete();

                                    file_temp = new File(sound_folder + File.separator + "sound" + File.separator + cache_list[i] + "_process.wav");

                                    if (file_temp.exists()) // delete process audio
                                        file_temp.delete();

                                } else if (str_list.length == 4) {
                                    File file_temp = new File(sound_folder + File.separator + "sound" + File.separator + str_list[3] + ".wav");

                                    if (file_temp.exists())
                                        file_temp.delete();

                                    file_temp = new File(sound_folder + File.separator + "sound" + File.separator + str_list[3] + ".mp3");

                                    if (file_temp.exists())
                                        file_temp.delete();

                                    file_temp = new File(sound_folder + File.separator + "sound" + File.separator + str_list[3] + "_process.wav");

                                    if (file_temp.exists())
                                        file_temp.delete();
                                }

                                // Skipping here removes the duplicate from the rebuilt list once
                                // its .wav, .mp3 and _process.wav files are gone.
                                continue;
                            }
                        }
                    }

                    if (sound_cache_new.length() > 0)
                        sound_cache_new += "|";

                    sound_cache_new += cache_list[i];
                }

                // The 20000 limit counts the new entry and any duplicates, so with 20001 entries
                // the last one loses its files and is left out of the saved list.
                if (cache_list.length > 20000) { // delete files of entries beyond the limit
                    for (int i = 20000; i < cache_list.length; i++) {
                        String[] str_list = new String(Base64.decode(cache_list[i].getBytes("UTF-8"), Base64.DEFAULT), "UTF8").split("\\|");

                        if (str_list.length == 3) {
                            File file_temp = new File(sound_folder + File.separator + "sound" + File.separator + cache_list[i] + ".wav");

                            if (file_temp.exists())
                                file_temp.delete();

                            file_temp = new File(sound_folder + File.separator + "sound" + File.separator + cache_list[i] + ".mp3");

                            if (file_temp.exists()) // delete mp3
                                file_temp.delete();

                            file_temp = new File(sound_folder + File.separator + "sound" + File.separator + cache_list[i] + "_process.wav");

                            if (file_temp.exists()) // delete process audio
                                file_temp.delete();

                        } else if (str_list.length == 4) {
                            File file_temp = new File(sound_folder + File.separator + "sound" + File.separator + str_list[3] + ".wav");

                            if (file_temp.exists())
                                file_temp.delete();

                            file_temp = new File(sound_folder + File.separator + "sound" + File.separator + str_list[3] + ".mp3");

                            if (file_temp.exists()) // delete mp3
                                file_temp.delete();

                            file_temp = new File(sound_folder + File.separator + "sound" + File.separator + str_list[3] + "_process.wav");

                            if (file_temp.exists()) // delete process audio
                                file_temp.delete();
                        }
                    }
                }

            } else {
                // With an empty cache the new entry is stored alone, and no duplicate check or
                // file deletion runs.
                sound_cache_new = encoded_str; // first entry
            }

            SharedPreferences.Editor editor = getPrefs.edit();
            editor.putString("sound_cache", sound_cache_new);
            editor.commit();

            // The caller gets match_word back unchanged on success, and "" whenever any step
            // threw.
            return encoded_str;

        } catch (Exception e) {
            appendLog(e);
        }

        return "";
    }
    
    /**
     * Returns element N of the pos_values array for the string "N", so "3" gives index 3. Blank
     * input, a non-number or an index out of range all give "".
     */
    public static String wordUsageType(Context activity, String typeIndex) {
        String type_str = "";

        if (typeIndex.trim().length() == 0) {
            type_str = "";

        } else {
            try {
                int type = Integer.parseInt(typeIndex);
                String[] pos_list = activity.getResources().getStringArray(R.array.pos_values);

                type_str = pos_list[type];
            } catch (Exception e) { }
        }

        return type_str;
    }
    
    /**
     * Like wordUsageType but reads pos_str. Blank input, a bad number or an out-of-range index
     * falls back to the "definitions" string rather than "".
     */
    public static String wordUsageText(Context activity, String typeIndex) {
        String type_str = "";

        if (typeIndex.trim().length() == 0) {
            type_str = activity.getString(R.string.definitions);

        } else {
            try {
                int type = Integer.parseInt(typeIndex);
                String[] pos_list = activity.getResources().getStringArray(R.array.pos_str);

                type_str = pos_list[type];
            } catch (Exception e) {
                type_str = activity.getString(R.string.definitions);
            }
        }

        return type_str;
    }

    /**
     * Only the listed numeric codes have their own label. Any other code, such as "4", or an empty
     * string gets the "definitions" string, and a null code throws.
     */
    public static String engPartOfSpeechText(Context activity, String engPosCode) {
        String engPartOfSpeechText = "";

        if (engPosCode.equals("0"))
            engPartOfSpeechText = activity.getString(R.string.definition);

        else if (engPosCode.equals("1"))
            engPartOfSpeechText = activity.getString(R.string.abbreviation);

        else if (engPosCode.equals("2"))
            engPartOfSpeechText = activity.getString(R.string.acronym);

        else if (engPosCode.equals("3"))
            engPartOfSpeechText = activity.getString(R.string.adjective);

        else if (engPosCode.equals("5"))
            engPartOfSpeechText = activity.getString(R.string.adverb);

        else if (engPosCode.equals("12"))
            engPartOfSpeechText = activity.getString(R.string.conjunction);

        else if (engPosCode.equals("13"))
            engPartOfSpeechText = activity.getString(R.string.contraction);

        else if (engPosCode.equals("16"))
            engPartOfSpeechText = activity.getString(R.string.determiner);

        else if (engPosCode.equals("28"))
            engPartOfSpeechText = activity.getString(R.string.initialism);

        else if (engPosCode.equals("30"))
            engPartOfSpeechText = activity.getString(R.string.interjection);

        else if (engPosCode.equals("36"))
            engPartOfSpeechText = activity.getString(R.string.letter);

        else if (engPosCode.equals("39"))
            engPartOfSpeechText = activity.getString(R.string.noun);

        else if (engPosCode.equals("42"))
            engPartOfSpeechText = activity.getString(R.string.numeral);

        else if (engPosCode.equals("46"))
            engPartOfSpeechText = activity.getString(R.string.phrase);

        else if (engPosCode.equals("52"))
            engPartOfSpeechText = activity.getString(R.string.prefix);

        else if (engPosCode.equals("55"))
            engPartOfSpeechText = activity.getString(R.string.preposition);

        else if (engPosCode.equals("56"))
            engPartOfSpeechText = activity.getString(R.string.prepositional_phrase);

        else if (engPosCode.equals("59"))
            engPartOfSpeechText = activity.getString(R.string.pronoun);

        else if (engPosCode.equals("60"))
            engPartOfSpeechText = activity.getString(R.string.proper_noun);

        else if (engPosCode.equals("61"))
            engPartOfSpeechText = activity.getString(R.string.proverb);

        else if (engPosCode.equals("65"))
            engPartOfSpeechText = activity.getString(R.string.symbol);

        else if (engPosCode.equals("67"))
            engPartOfSpeechText = activity.getString(R.string.verb);

        else
            engPartOfSpeechText = activity.getString(R.string.definitions);

        return engPartOfSpeechText;
    }
    
    /**
     * Codes 2 to 11 collapse to one letter each: 2 to "e", 3–5 to "s", 6–8 to "r" and 9–11 to "o".
     * Any other value, such as "1", is returned unchanged.
     */
    public static String grammarType(String match_text) {
        if (match_text.equals("2"))
            match_text = "e";

        else if (match_text.equals("3") || match_text.equals("4") || match_text.equals("5"))
            match_text = "s";

        else if (match_text.equals("6") || match_text.equals("7") || match_text.equals("8"))
            match_text = "r";

        else if (match_text.equals("9") || match_text.equals("10") || match_text.equals("11"))
            match_text = "o";

        return match_text;
    }

    /**
     * Maps "1", "2" and "3" to "l", "f" and "c". Every other value passes through as given.
     */
    public static String chiDefType(String match_text) {
        if (match_text.equals("1"))
            match_text = "l";

        else if (match_text.equals("2"))
            match_text = "f";

        else if (match_text.equals("3"))
            match_text = "c";

        return match_text;
    }
    
    // fetches the wanted Set-Cookie values from the configured link; "" on failure
    private static String getCookieConfiguration(Context mContext) {
        try {
            // The target link comes from a string resource, and the cast means the link must use
            // https or the cast throws and "" is returned.
            String link = mContext.getString(R.string.key_link3);
            URL url_value = new URL(link);
            HttpsURLConnection conn = (HttpsURLConnection) url_value.openConnection();
            conn.setReadTimeout(session_timeout /* milliseconds */);
            conn.setConnectTimeout(socket_timeout /* milliseconds */);
            conn.setRequestMethod("GET");
            Random rand = new Random();
            // One of three User-Agent values is picked at random for each request. The third keeps
            // "Mozilla/5.0 " plus the system agent from its first "(", and throws, giving "", if
            // that agent has no "(" or is null.
            int random_no = rand.nextInt(3);
            if (random_no == 0)
                conn.addRequestProperty("User-Agent", System.getProperty("http.agent"));
            else if (random_no == 1)
                conn.addRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.3; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2272.89 Safari/537.36");
            else
                conn.addRequestProperty("User-Agent", "Mozilla/5.0 " + System.getProperty("http.agent").substring(System.getProperty("http.agent").indexOf("(")));
            // An empty Cookie header is sent.
            conn.setRequestProperty("Cookie", "");
            int responseCode = conn.getResponseCode();
            // Any status other than 200 returns "" and reads no headers.
            if (responseCode != HttpsURLConnection.HTTP_OK)
                return "";
            StringBuffer stringBuffer = new StringBuffer();
            Map<String,List<String>> map = conn.getHeaderFields();
            // A response with no Set-Cookie header makes map.get return null, the loop throws, and
            // the catch returns "".
            for (String str : map.get("Set-Cookie")) {
                if (str.startsWith("mtstkn") || str.startsWith("_EDGE_S=F=1&SID=") || str.startsWith("MUID") || str.startsWith("MUIDB")) {
                    // Each matching cookie is cut just after its first ";" and followed by a
                    // space, so "a=1; Path=/" adds "a=1; ". A cookie with no ";" adds only the
                    // space, because indexOf gives -1 and the cut is empty.
                    stringBuffer.append(str.substring(0, str.indexOf(";")+1));
                    stringBuffer.append(" ");
                }
            }
            conn.getInputStream().close();
            conn.disconnect();
            // The result is the matched pairs joined with trailing spaces, or "" when no cookie
            // matched.
            String key = stringBuffer.toString();
            if (key.length() > 0)
                appendLog("get cookie");
            return key;
        } catch (Exception e) { return ""; }
    }
}
