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
	public static final String ONLINE_SOUND_LINK4 = "translate4";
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
		 * Decodes a raw resource in two passes from one stream: first bounds only, to fill
		 * outWidth and outHeight, and then the real decode at the computed sample size.
		 */
		public static Bitmap decodeSampledBitmapFromResource(Resources res,
				int resId, float reqWidth, float reqHeight) {

			InputStream is = res.openRawResource(resId);

			// First decode with inJustDecodeBounds=true to check dimensions
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			Bitmap temp_bmp = BitmapFactory.decodeStream(is, null, options);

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
			return BitmapFactory.decodeStream(is, null, options);

		}
	
}
