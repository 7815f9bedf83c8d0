/*
 * Runs the main dictionary screen: at launch it decides whether to set up the database, shows a
 * sized brand splash and a progress bar, fetches remote configuration on a worker thread, and
 * opens the word database on a second thread whose result reaches the main fragment as a message
 * code. While the database file is not yet complete, a background task polls its size to drive the
 * progress bar and a remaining-time estimate. Banner and interstitial ads try a primary unit first
 * and an AdMob fallback second. Interstitial outcomes, including a 15-second timeout, end in a
 * message to the History or Settings finish handler, chosen by the message's int type. Handlers
 * created here bind to the main thread, so UI work requested from worker or Timer threads runs
 * there, and the splash, ad views and show-ads handler sit in static fields other screens can
 * reach.
 */
package com.drabetia.dictionary.english;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drabetia.dictionary.english.util.Base64;
import com.drabetia.dictionary.english.util.Base64DecoderException;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class BravoDict extends ActivityClass {

    /**
     * Receives the configuration result from SharedClass.getConfiguration, or a message with what
     * -1 when an app-indexing launch skipped the fetch. The returned flag from
     * checkUpdateInformation only chooses which log line is written.
     */
    private Handler configHandler = new Handler() {
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            SharedClass.appendLog("configHandler");

            // Messages are ignored when onCreate chose not to start the database, for example on a
            // non-large device started in landscape outside multi-window mode.
            if (!start_db) {
                return;
            }
            SharedClass.appendLog("configHandler 2");

            // The message can arrive after the activity has begun to close; isDestroyed exists
            // only from API 17, so older versions rely on isFinishing alone.
            if (isFinishing() ||
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                    && isDestroyed()) {
                return;
            }
            // progress_bar is set to null in onDestroy, so a null value also means this instance
            // is gone.
            if (progress_bar == null) {
                return;
            }
            boolean go = true;
            // Only a non-negative what with a non-null obj is read as a key/value map; the -1
            // message from an app-indexing start skips the update check, and the map is cleared
            // after use.
            if (msg.what >= 0 && msg.obj != null) {
                HashMap<String, String> data = (HashMap<String, String>) msg.obj;
                if (data.containsKey("appUpdate")) {
                    Integer.parseInt(data.get("appUpdate"));
                }
                if (data.containsKey("newAppUpdate")) {
                    Integer.parseInt(data.get("newAppUpdate"));
                }
                SharedClass.appendLog("checkUpdateInformation");
                go = SharedClass.checkUpdateInformation(BravoDict.this, data, checkUpdate);
                data.clear();
            }
            if (go) {
                SharedClass.appendLog("normalStart");
            } else {
                SharedClass.appendLog("X normalStart");
            }
        }

    };

    /**
     * Extras read from the launching intent by handleIntentData; word takes precedence over query.
     */
    String word;
    String query;
    public static Animation anim;
    /**
     * Request codes matched in onActivityResult; all ten values differ, from READ_HISTORY 0 up to
     * PURCHASE_RESULT 100.
     */
    public static final int REQ_TTS_STATUS_CHECK = 4;
    public static final int READ_HISTORY = 0;
    public static final int SEARCH_WORD = 1;
    public static final int FB_SHARE = 2;
    public static final int RESULT_DETAILS = 5;
    public static final int RESULT_DETAILS2 = 6;
    public static final int RATE_NOW = 7;
    public static final int SEARCH_PAGE = 8;
    public static final int PURCHASE_RESULT = 100;
    public static final int SETTING = 3;
    /**
     * Set to this instance in onCreate and back to null in onDestroy; show_ads_handler checks it
     * to tell whether a live main screen exists before loading an interstitial.
     */
    private static BravoDict activity = null;
    /**
     * Shows the splash with the resized brand image; posted rather than run directly, so the work
     * happens after onCreate returns.
     */
    private Handler show_progress_handler;
    Handler interstitial_fail_handler;
    /**
     * Whether onCreate goes on past intent handling to show the splash, fetch configuration and
     * open the database; configHandler also ignores messages while it is false.
     */
    private boolean start_db;
    /**
     * Set when onBackPressed has already released the billing controller, so onDestroy does not
     * release it a second time.
     */
    private boolean clear_biller = false;
    private boolean checkUpdate = false;
    /**
     * True when the launching intent carried a word or query; the configuration thread then skips
     * the remote fetch.
     */
    private boolean app_index = false;
    /**
     * Static so other code can reach it without an instance; onDestroy sets it to null, and
     * onBackPressed treats null as having no splash to check.
     */
    public static View splash;
    public MainFragment mainfragment;
    /**
     * Current interstitials from the primary unit and from the AdMob fallback; both are dropped
     * before each new request and whenever the fail handler runs.
     */
    private static PublisherInterstitialAd interstitial_adview;
    private static PublisherInterstitialAd interstitial_adview_admob;
    public static ViewGroup adView;
    public ViewGroup adView_admob;
    public static ProgressDialog progressDialog;
    /**
     * Other screens post a message with an int "type" here to request an interstitial before they
     * close: type 1 answers History.finish_handler, any other value answers
     * Settings.finish_handler.
     */
    public static Handler show_ads_handler;
    public static FloatingActionButton fab;
    /**
     * Created in onCreate; an AsyncTask can be executed only once, so it runs at most one time per
     * activity instance.
     */
    public CheckDBSizeTask task;

    /**
     * Hidden at first; shown when the database is being prepared, and switched from indeterminate
     * to determinate by CheckDBSizeTask.
     */
    public ProgressBar progress_bar;
    private boolean back_press;
    /**
     * Becomes true once an interstitial request has an outcome (loaded, failed, no ad object) or
     * the activity pauses; AdsTimerTask fires the failure path only while it is still false.
     */
    private boolean load_ads;
    /**
     * The pending 15-second timeout for the current interstitial request and the Timer that runs
     * it; each new request cancels the previous Timer.
     */
    AdsTimerTask timer_task;
    Timer ads_timer;

    /**
     * Builds shared state, the splash and the ads handlers, then, unless start_db is false, starts
     * the configuration fetch and the database open. start_db begins true, is cleared for
     * landscape on a non-large screen, and is forced back to true in multi-window mode on API 24
     * and up, so split-screen still loads the database.
     */
    public void onCreate(Bundle savedInstanceState) {
        SharedClass.app_index = false;
        start_db = true;
        has_shadow = true;
        int orientation = getResources().getConfiguration().orientation;
        super.onCreate(savedInstanceState);
        if (orientation == Configuration.ORIENTATION_LANDSCAPE && !isLarge) {
            start_db = false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isInMultiWindowMode() == true) {
            start_db = true;
        }
        clear_biller = false;
        back_press = false;
        // Common end of a failed or timed-out interstitial request: drops both interstitial
        // references and tells the waiting screen to finish, History for type 1 and Settings
        // otherwise. It runs on the main thread even when the message comes from the Timer thread.
        interstitial_fail_handler = new Handler() {
            public void handleMessage(final Message msg) {
                super.handleMessage(msg);
                if (interstitial_adview != null) {
                    interstitial_adview = null;
                }
                if (interstitial_adview_admob != null) {
                    interstitial_adview_admob = null;
                }
                if (msg.getData().getInt("type") == 1) {
                    if (History.finish_handler != null) {
                        Message m = new Message();
                        History.finish_handler.sendMessage(m);
                    }
                } else {
                    if (Settings.finish_handler != null) {
                        Message m = new Message();
                        Settings.finish_handler.sendMessage(m);
                    }
                }

            }
        };
        show_ads_handler = new Handler() {
            public void handleMessage(final Message msg) {
                super.handleMessage(msg);
                int type = msg.getData().getInt("type");
                // With no live main screen (after onDestroy) there is nothing to show the ad on,
                // so the caller's finish handler is released at once.
                if (BravoDict.activity == null) {
                    if (type == 1) {
                        if (History.finish_handler != null) {
                            Message m = new Message();
                            History.finish_handler.sendMessage(m);
                        }
                    } else {
                        if (Settings.finish_handler != null) {
                            Message m = new Message();
                            Settings.finish_handler.sendMessage(m);
                        }
                    }
                    return;
                }
                // Pro users get no interstitial; the caller is released immediately as well.
                if (SharedClass.pro) {
                    if (type == 1) {
                        if (History.finish_handler != null) {
                            Message m = new Message();
                            History.finish_handler.sendMessage(m);
                        }
                    } else {
                        if (Settings.finish_handler != null) {
                            Message m = new Message();
                            Settings.finish_handler.sendMessage(m);
                        }
                    }
                    return;
                }

                // Earlier interstitial references are dropped before a new request starts.
                if (interstitial_adview != null) {
                    interstitial_adview = null;
                }
                if (interstitial_adview_admob != null) {
                    interstitial_adview_admob = null;
                }
                // Any connected entry in the network list counts; with none, the interstitial is
                // skipped and the caller is released directly.
                boolean net = false;
                ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo[] netInfo = cm.getAllNetworkInfo();
                for (NetworkInfo ni : netInfo) {
                    if (ni.isConnected()) {
                        net = true;
                        break;
                    }
                }
                // Reset before the request so the timeout can still fire until some outcome sets
                // it again.
                load_ads = false;
                if (net) {
                    SharedClass.appendLog(" gen ads");
                    // The primary unit is tried first; its failure hands over to
                    // showAdmobInterstitial with the same type, whose own failure reaches
                    // interstitial_fail_handler.
                    interstitial_adview = AdsController.generateInterstitialAds(BravoDict.this, SharedClass.getAdsId(BravoDict.this));
                    if (type == 1) {
                        if (interstitial_adview != null) {
                            interstitial_adview.setAdListener(new com.google.android.gms.ads.AdListener() {
                                @Override
                                public void onAdFailedToLoad(int errorcode) {
                                    SharedClass.appendLog("dfp onAdFailedToLoad " + AdsController.getAdmobErrorName(errorcode) + " ");
                                    if (interstitial_adview != null) {
                                        interstitial_adview = null;
                                    }
                                    //load ads from admob SDK
                                    showAdmobInterstitial(1);

                                }

                                @Override
                                public void onAdLoaded() {
                                    // If the user became pro while the ad loaded, the ad is
                                    // dropped and the caller is not messaged from here.
                                    if (SharedClass.pro) {
                                        if (interstitial_adview != null) {
                                            interstitial_adview = null;
                                        }
                                        return;
                                    }
                                    SharedClass.appendLog("dfp onAdLoaded");
                                    load_ads = true;
                                    // Cancelling the timeout keeps it from also calling the fail
                                    // handler after a successful load.
                                    if (timer_task != null) timer_task.cancel();
                                    if (History.finish_handler != null) {
                                        Message m = new Message();
                                        History.finish_handler.sendMessage(m);
                                    }
                                }
                            });
                        }
                    } else {
                        if (interstitial_adview != null) {
                            interstitial_adview.setAdListener(new com.google.android.gms.ads.AdListener() {
                                @Override
                                public void onAdFailedToLoad(int errorcode) {
                                    SharedClass.appendLog("dfp onAdFailedToLoad " + AdsController.getAdmobErrorName(errorcode) + " ");
                                    if (interstitial_adview != null) {
                                        interstitial_adview = null;
                                    }
                                    //load ads from admob SDK
                                    showAdmobInterstitial(0);
                                }

                                @Override
                                public void onAdLoaded() {
                                    if (SharedClass.pro) {
                                        if (interstitial_adview != null) {
                                            interstitial_adview = null;
                                        }
                                        return;
                                    }
                                    SharedClass.appendLog("dfp onAdLoaded");
                                    load_ads = true;
                                    if (timer_task != null) timer_task.cancel();
                                    if (Settings.finish_handler != null) {
                                        Message m = new Message();
                                        Settings.finish_handler.sendMessage(m);
                                    }
                                }
                            });
                        }
                    }
                    // Example: with type 1, if neither unit reports back within 15000 ms,
                    // AdsTimerTask(1) sends a type 1 message to interstitial_fail_handler, which
                    // releases History.finish_handler. Cancelling the old Timer first stops its
                    // thread so an earlier timeout cannot fire during this request.
                    if (interstitial_adview != null) {
                        timer_task = new AdsTimerTask(type);
                        if (ads_timer != null) ads_timer.cancel();
                        ads_timer = new Timer();
                        ads_timer.schedule(timer_task, 15000);
                    } else {
                        // generateInterstitialAds gave no ad object, so the request is treated as
                        // an immediate failure.
                        load_ads = true;
                        if (timer_task != null) timer_task.cancel();
                        if (interstitial_fail_handler != null) {
                            final Message tmp_msg = new Message();
                            Bundle data = new Bundle();
                            data.putInt("type", type);
                            tmp_msg.setData(data);
                            interstitial_fail_handler.sendMessage(tmp_msg);
                        }
                    }
                } else {
                    // Without a network the caller is released without any ad attempt.
                    if (type == 1) {
                        if (History.finish_handler != null) {
                            Message m = new Message();
                            History.finish_handler.sendMessage(m);
                        }
                    } else {
                        if (Settings.finish_handler != null) {
                            Message m = new Message();
                            Settings.finish_handler.sendMessage(m);
                        }
                    }
                }
            }
        };

        // Prepared before the layout so the database branch below can start it once the splash
        // exists.
        task = new CheckDBSizeTask();

        setContentView(R.layout.main_fragment);
        splash = findViewById(R.id.splash);
        // An empty click listener makes the splash clickable, so taps on it are consumed and do
        // not reach the views underneath.
        splash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        progress_bar = (ProgressBar) findViewById(R.id.loading_bar);
        progress_bar.setVisibility(View.GONE);
        findViewById(R.id.loading_msg).setVisibility(View.GONE);
        progress_bar.setIndeterminate(true);

        // Sizes the brand image to a share of the screen width: 65% on normal screens, 50% on
        // large and large2 screens, dropping in landscape to 40% for large2 and 30% for large.
        // isLarge2 is tested first, so it wins when both flags are set.
        show_progress_handler = new Handler() {
            public void handleMessage(final Message msg) {
                super.handleMessage(msg);
                if (splash == null) {
                    return;
                }
                SharedClass.appendLog("show_progress_handler");
                int w = (int) (screen_w * .65f);
                if (isLarge2) {
                    w = (int) (screen_w * .5f);
                    if (isLandscape()) {
                        w = (int) (screen_w * .4f);
                    }
                } else {
                    if (isLarge) {
                        w = (int) (screen_w * .5f);
                        if (isLandscape()) {
                            w = (int) (screen_w * .3f);
                        }
                    }
                }

                LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(w, ViewGroup.LayoutParams.WRAP_CONTENT);
                ((ViewGroup) splash).findViewById(R.id.splash_img).setLayoutParams(llp);

                // The drawable must be a BitmapDrawable for the cast below. Height keeps the
                // aspect ratio: for w = 702 (a 1080 px phone at 65%) and a 400 by 200 image, scale
                // is 1.755 and sizeY is round(351.0) = 351.
                final Drawable d = ContextCompat.getDrawable(BravoDict.this, R.drawable.brand_en);
                Bitmap b;
                b = ((BitmapDrawable) d).getBitmap();
                SharedClass.appendLog(w + " w " + d.getIntrinsicWidth());
                final float scale = w * 1.0f / d.getIntrinsicWidth();
                int sizeX = w;
                int sizeY = Math.round(d.getIntrinsicHeight() * scale);
                SharedClass.appendLog(sizeX + " " + sizeY);

                // filter is false, so the scaled bitmap uses nearest-neighbour sampling.
                final Bitmap bitmapResized = Bitmap.createScaledBitmap(b, sizeX, sizeY, false);
                Drawable resizedDrawable = new BitmapDrawable(getResources(), bitmapResized);
                ((ImageView) splash.findViewById(R.id.splash_img)).setImageDrawable(resizedDrawable);

                splash.setBackgroundResource(R.color.theme_color);
                splash.setVisibility(View.VISIBLE);
                SharedClass.appendLog("show_progress_handler finish");
            }
        };
        // Kept invisible, though laid out, until a posted show message makes it visible.
        splash.setVisibility(View.INVISIBLE);
        if (BravoDict.this == null || isFinishing()) {
            return;
        }
        // App-wide values used by the database, billing and ads code, refreshed on each create.
        SharedClass.dir = BravoDict.this.getFilesDir();
        SharedClass.package_name = getPackageName();
        SharedClass.public_key = getResources().getString(R.string.public_key);
        SharedClass.pro_id = getResources().getString(R.string.pro_id);
        // The key resource is stored Base64-encoded; if decoding fails the exception is ignored
        // and public_key keeps the undecoded text.
        try {
            SharedClass.public_key = new String(Base64.decode(SharedClass.public_key));
        } catch (Base64DecoderException e) {
        }
        activity = this;
        // A file named noads in private storage marks that the app has started before; without it
        // this is the first load, which writes the file and later shows the loading message. Write
        // errors are ignored, so a failed write makes the next start count as first again.
        File f = new File(SharedClass.dir, "noads");
        if (f.exists()) {
            SharedClass.first_load = false;
        } else {
            SharedClass.first_load = true;
        }
        if (SharedClass.first_load) {
            try {
                FileOutputStream fileOutputStream = openFileOutput("noads", Context.MODE_PRIVATE);
                String s = "F";
                fileOutputStream.write(s.getBytes());
                fileOutputStream.close();
            } catch (Exception e) {
            }
        }


        // Pro status is settled before the ad and billing decisions below and before preferences
        // are applied.
        SharedClass.checkPro(BravoDict.this);
        SharedClass.loadAndApplyPreferences(this);
        mainfragment = (MainFragment) getSupportFragmentManager().findFragmentById(R.id.search_fragment);
        // Intent extras are read only on a fresh start, and before the configuration thread reads
        // app_index; onNewIntent handles intents that arrive later.
        if (savedInstanceState == null) {
            handleIntentData();
        }
        // Without start_db the screen stops here, with no splash, configuration fetch or database
        // open.
        if (!start_db) {
            return;
        }
        if (savedInstanceState == null) {
            // Orientation is reported only for large screens, only on a fresh start and only when
            // full tracking is on.
            if (isLarge && SharedClass.isFullTracker) {
                if (isLandscape()) {
                    sendTrackerEvent("Device Info", "Device Orientation", "Landscape view", 1L);
                } else {
                    sendTrackerEvent("Device Info", "Device Orientation", "Portrait view", 1L);
                }
            }
        }
        // On a fresh start the splash is requested through the handler; a recreated activity skips
        // it.
        if (show_progress_handler != null && savedInstanceState == null) {
            final Message msg = new Message();
            show_progress_handler.sendMessage(msg);
        }
        if (progress_bar != null) {
            progress_bar.setVisibility(View.VISIBLE);
        }
        // The loading message is shown only on a first load.
        if (SharedClass.first_load) {
            findViewById(R.id.loading_msg).setVisibility(View.VISIBLE);
        }
        // Configuration is fetched off the main thread and comes back to configHandler; when
        // app_index is set, a what -1 message is sent instead and the fetch is skipped.
        final Thread tmp_thread = new Thread() {
            public void run() {
                super.run();
                if (isFinishing()) {
                    return;
                }
                Message m = new Message();
                boolean start = true;
                if (app_index) {
                    start = false;
                }
                if (start) {
                    SharedClass.getConfiguration(configHandler, BravoDict.this);
                } else {
                    m.what = -1;
                    configHandler.sendMessage(m);
                }
            }
        };
        tmp_thread.start();
        boolean dbexist = true;
        // A cached connection whose database check fails is closed and dropped so a new helper is
        // built below.
        if (SharedClass.dbConnect != null && !SharedClass.dbConnect.checkDataBase()) {
            SharedClass.dbConnect.close();
            SharedClass.dbConnect = null;
        }
        if (SharedClass.dbConnect == null) {
            // setDB's result decides between opening the database and sending what -4 to the
            // fragment.
            dbexist = SharedClass.setDB(BravoDict.this);
            if (SharedClass.historyDB == null) {
                SharedClass.historyDB = new HistoryDBHelper(getApplicationContext(), SharedClass.DB_PATH);
            }
            if (dbexist) {
                SharedClass.appendLog(" create db " + SharedClass.DB_PATH);
                SharedClass.dbConnect = new MyDBHelper(getApplicationContext(), SharedClass.DB_PATH);
                // A failing check means the database file is not complete, so the splash and the
                // size-polling task show progress while initDbThread runs.
                if (!SharedClass.dbConnect.checkDataBase()) {
                    if (splash.getVisibility() != View.VISIBLE) {
                        final Message msg_x = new Message();
                        show_progress_handler.sendMessage(msg_x);
                    }
                    if (task != null) {
                        SharedClass.appendLog("start progress task");
                        try {
                            // execute throws if the task has already run; any exception is logged
                            // and setup continues without the progress display.
                            task.execute();
                        } catch (Exception ee) {
                            SharedClass.appendLog(ee);
                        }
                    }
                }
            }
        }
        if (dbexist) {
            try {
                // Any previous billing controller is released before a new one is created for a
                // non-pro user; exceptions are logged so they do not keep the database thread from
                // starting.
                if (SharedClass.biller != null) {
                    if (SharedClass.biller.getBiller() != null) {
                        SharedClass.biller.clear();
                    }
                }
                if (!SharedClass.pro) {
                    SharedClass.biller = new BillingController(this);
                    SharedClass.biller.init(false);
                }
            } catch (Exception e) {
                SharedClass.appendLog(e);
            }
            // initDbThread is a per-instance Thread field and a Thread can be started only once;
            // this is its single start.
            initDbThread.start();

        } else {
            // what -4 tells the fragment that the database could not be set up.
            Message msg_x = new Message();
            msg_x.what = -4;
            mainfragment.sendHandler(msg_x);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            SharedClass.appendLog("key " + keyCode);
            if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                back_press = false;
                return true;
            }

        } catch (Exception e) {
            SharedClass.appendLog(e);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        SharedClass.appendLog("press back ");
        // splash is static and set to null in onDestroy, so it can be null here; back then
        // proceeds without the visibility check.
        if (splash == null) {
            SharedClass.appendLog("press back");

            if (SharedClass.biller != null && !SharedClass.pro) {
                if (SharedClass.biller.getBiller() != null) {
                    SharedClass.biller.clear();
                }
                SharedClass.biller = null;
                clear_biller = true;
            }
            super.onBackPressed();
            return;
        }
        // back is ignored while the splash screen is showing
        if (splash.getVisibility() == View.VISIBLE) {
            return;
        }
        SharedClass.appendLog("press back");

        if (SharedClass.biller != null && !SharedClass.pro) {
            if (SharedClass.biller.getBiller() != null) {
                SharedClass.biller.clear();
            }
            SharedClass.biller = null;
            clear_biller = true;
        }
        super.onBackPressed();
        return;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        back_press = false;
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Releases the billing controller unless back already did, cancels the size task, and drops
     * references so late handler messages and background threads see null and return early.
     */
    public void onDestroy() {
        if (!SharedClass.pro) {
            if (SharedClass.biller != null && !clear_biller) {
                if (SharedClass.biller.getBiller() != null) {
                    SharedClass.biller.clear();
                }
                SharedClass.biller = null;
            }
        }
        // cancel(true) interrupts the task's sleep, which ends the poll through the exception
        // path; doInBackground also checks isCancelled on each pass.
        if (task != null) {
            if (!task.isCancelled()) {
                task.cancel(true);
            }
        }
        progress_bar = null;
        // With activity null, show_ads_handler skips ads and releases callers at once.
        activity = null;
        show_progress_handler = null;
        interstitial_fail_handler = null;
        mainfragment = null;
        splash = null;
        task = null;
        fab = null;
        // Cancelling the Timer stops a pending interstitial timeout.
        if (ads_timer != null) {
            ads_timer.cancel();
            ads_timer = null;
        }
        // adView is static and may belong to another instance, so it is destroyed only when its
        // context is this activity.
        if (adView != null && adView.getContext() == this) {
            ((AdView) adView).destroy();
            adView = null;
        }
        super.onDestroy();
    }

    /**
     * resultCode -1 is Activity.RESULT_OK.
     */
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SharedClass.appendLog(requestCode + " " + resultCode);
        switch (requestCode) {
            // Both details results open the search screen with the returned word on non-large
            // devices; RESULT_DETAILS then refreshes the ad, while RESULT_DETAILS2 also finishes
            // this activity whatever the result.
            case RESULT_DETAILS2:
            case RESULT_DETAILS:
                SharedClass.appendLog("RESULT DETAILS");
                if (resultCode == -1 && data != null) {
                    String w = data.getStringExtra("searchWord");
                    if (!isLarge) {
                        Intent in = new Intent(this, SearchActivity.class);
                        in.putExtra("searchWord", w);
                        startActivity(in);
                        slideInTransition();
                    }

                }
                if (requestCode == RESULT_DETAILS) {
                    mainfragment.refreshAd();
                } else {
                    BravoDict.this.finish();
                }
                break;
            case SEARCH_PAGE:
                mainfragment.refreshAd();
                break;
            case READ_HISTORY:
                SharedClass.appendLog("READ HISTORY");
                // The history screen returns an id and a word; the word is opened only when an id
                // is present.
                if (resultCode == -1) {
                    if (data != null && data.getStringExtra("id") != null) {
                        SharedClass.openWord(BravoDict.this, data.getStringExtra("id"), data.getStringExtra("word"), null);
                    }
                }
                mainfragment.refreshAd();
                break;
            case SETTING:
                SharedClass.appendLog("SETTING");
                // Settings can ask the main screen to close through the boolean extra close; the
                // word and ad are refreshed either way.
                if (data != null && data.getBooleanExtra("close", false)) {
                    finish();
                }
                mainfragment.refreshWord();
                mainfragment.refreshAd();
                break;
            case REQ_TTS_STATUS_CHECK:
                // Only CHECK_VOICE_DATA_PASS enables speech in the details fragment; every other
                // result, including unknown codes, disables it, and the fragment is updated only
                // when it is part of the current layout.
                switch (resultCode) {
                    case TextToSpeech.Engine.CHECK_VOICE_DATA_PASS:
                        SharedClass.appendLog("TTS OK");
                        DetailsFragment b = (DetailsFragment) this.getSupportFragmentManager()
                                .findFragmentById(R.id.details_fragment);
                        if (b != null && b.isInLayout()) {
                            b.setTTS(true);
                        }
                        break;
                    case TextToSpeech.Engine.CHECK_VOICE_DATA_BAD_DATA:
                        b = (DetailsFragment) this.getSupportFragmentManager()
                                .findFragmentById(R.id.details_fragment);
                        if (b != null && b.isInLayout()) {
                            b.setTTS(false);
                        }
                        break;
                    case TextToSpeech.Engine.CHECK_VOICE_DATA_MISSING_DATA:
                        b = (DetailsFragment) this.getSupportFragmentManager()
                                .findFragmentById(R.id.details_fragment);
                        if (b != null && b.isInLayout()) {
                            b.setTTS(false);
                        }
                        break;
                    case TextToSpeech.Engine.CHECK_VOICE_DATA_MISSING_VOLUME:
                        b = (DetailsFragment) this.getSupportFragmentManager()
                                .findFragmentById(R.id.details_fragment);
                        if (b != null && b.isInLayout()) {
                            b.setTTS(false);
                        }
                        break;
                    case TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL:
                        b = (DetailsFragment) this.getSupportFragmentManager()
                                .findFragmentById(R.id.details_fragment);
                        if (b != null && b.isInLayout()) {
                            b.setTTS(false);
                        }
                        break;
                    default:
                        b = (DetailsFragment) this.getSupportFragmentManager()
                                .findFragmentById(R.id.details_fragment);
                        if (b != null && b.isInLayout()) {
                            b.setTTS(false);
                        }
                }
                break;
            default:
                if (resultCode == -1 && data != null) {
                    data.getStringExtra("searchWord");
                }
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outstate) {
        outstate.putString("WORKAROUND_FOR_BUG_19917_KEY",
                "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outstate);
    }

    protected void onResume() {
        super.onResume();
        if (mainfragment != null) {
            back_press = false;
            SharedClass.appendLog("bravodict resume");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    protected void onStop() {
        super.onStop();
    }

    /**
     * Leaving the screen marks the interstitial request as settled, so a pending timeout will not
     * call the fail handler; the floating button is shown again.
     */
    public void onPause() {
        super.onPause();
        showFAB();
        load_ads = true;
    }

    /**
     * Reloads the shared banner with a fresh request; errors are ignored, and nothing happens when
     * no banner exists.
     */
    public static void generateAds2() {

        if (adView != null) {
            try {
                ((AdView) adView).loadAd(AdsController.generateAdRequest3(0));
            } catch (Exception ex) {
            }
        }
    }


    /**
     * Replaces the banner in portrait for non-pro users: the old banner is destroyed, a new one is
     * built for the primary unit at screen width and height 90, and both it and its container stay
     * hidden until an ad loads.
     */
    public void generateAds() {

        try {
            if (!SharedClass.pro) {
                if (!isFinishing() && !isLandscape()) {
                    if (adView != null) {
                        ((AdView) adView).destroy();
                    }
                    adView = null;
                    adView = AdsController.generateAds3(BravoDict.this, (ViewGroup) findViewById(R.id.adView), SharedClass.getAdsId(BravoDict.this), false, screen_w, 90, -1);
                    if (adView != null && !SharedClass.pro) {
                        adView.setVisibility(View.GONE);
                        findViewById(R.id.adView).setVisibility(View.GONE);
                        ((AdView) adView).setAdListener(new com.google.android.gms.ads.AdListener() {
                            @Override
                            public void onAdFailedToLoad(int errorCode) {
                                // A failed primary banner falls back to the AdMob banner.
                                SharedClass.appendLog("bravodict dfp FAil Ads " + AdsController.getAdmobErrorName(errorCode) + " ");
                                //load other ads
                                BravoDict.this.generateAds3();

                            }

                            @Override
                            public void onAdLoaded() {
                                // On success the container is emptied and the banner added, then
                                // the FAB space is updated by the banner height.
                                SharedClass.appendLog("bravodict dfp Receive Ads");
                                if (adView != null) {
                                    if (adView != null) {
                                        adView.setVisibility(View.VISIBLE);
                                    }
                                    ((ViewGroup) findViewById(R.id.adView)).removeAllViews();
                                    ((ViewGroup) findViewById(R.id.adView)).addView(adView);
                                    findViewById(R.id.adView).setVisibility(View.VISIBLE);
                                    updateFABSpace(AdsController.getAdsHeight(BravoDict.this, screen_w));
                                }
                            }
                        });
                    }
                }
            }
        } catch (Exception ex) {
            SharedClass.appendLog(ex);
        }
    }

    /**
     * AdMob fallback banner: an existing fallback view is only reloaded and keeps its listener;
     * otherwise a new one is built with an empty unit id and stays hidden until loaded. A failure
     * hides the container and passes 0 to updateFABSpace.
     */
    public void generateAds3() {

        try {
            if (!SharedClass.pro) {
                if (!isFinishing() && !isLandscape()) {
                    if (adView_admob != null) {
                        ((AdView) adView_admob).loadAd(AdsController.generateAdRequest3(0));
                    } else {
                        adView_admob = null;
                        adView_admob = AdsController.generateAds3(BravoDict.this, (ViewGroup) findViewById(R.id.adView), "", false, screen_w, 90, -1);
                        if (adView_admob != null && !SharedClass.pro) {
                            adView_admob.setVisibility(View.GONE);
                            findViewById(R.id.adView).setVisibility(View.GONE);
                            ((AdView) adView_admob).setAdListener(new com.google.android.gms.ads.AdListener() {
                                @Override
                                public void onAdFailedToLoad(int errorCode) {
                                    SharedClass.appendLog("bravodict FAil Ads " + AdsController.getAdmobErrorName(errorCode) + " ");
                                    findViewById(R.id.adView).setVisibility(View.GONE);
                                    updateFABSpace(0);
                                }

                                @Override
                                public void onAdLoaded() {
                                    SharedClass.appendLog("bravodict admob Receive Ads");
                                    if (adView_admob != null) {
                                        if (adView_admob != null) {
                                            adView_admob.setVisibility(View.VISIBLE);
                                        }
                                        ((ViewGroup) findViewById(R.id.adView)).removeAllViews();
                                        ((ViewGroup) findViewById(R.id.adView)).addView(adView_admob);
                                        findViewById(R.id.adView).setVisibility(View.VISIBLE);
                                        updateFABSpace(AdsController.getAdsHeight(BravoDict.this, screen_w));
                                    }
                                }
                            });
                        }
                    }
                }
            }
        } catch (Exception ex) {
            SharedClass.appendLog(ex);
        }
    }


    public static void updateFABSpace(int space) {
    }

    /**
     * Static, so it acts on the button last stored in fab; onDestroy clears it.
     */
    public static void showFAB() {
        if (fab != null) {
            fab.show();
        }
    }

    /**
     * Fallback interstitial with an empty unit id, called after the primary unit fails. A load
     * releases the screen chosen by type; a failure, or a null ad from generateInterstitialAds,
     * goes to interstitial_fail_handler with the same type. Each outcome sets load_ads and cancels
     * the timeout so the timer does not also report failure.
     */
    private void showAdmobInterstitial(int type) {
        interstitial_adview_admob = AdsController.generateInterstitialAds(BravoDict.this, "");
        if (type == 1) {
            if (interstitial_adview_admob != null) {
                interstitial_adview_admob.setAdListener(new com.google.android.gms.ads.AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorcode) {
                        SharedClass.appendLog("admob onAdFailedToLoad " + AdsController.getAdmobErrorName(errorcode) + " ");
                        if (interstitial_adview_admob != null) {
                            interstitial_adview_admob = null;
                        }
                        load_ads = true;
                        if (timer_task != null) timer_task.cancel();
                        if (interstitial_fail_handler != null) {
                            final Message tmp_msg = new Message();
                            Bundle data = new Bundle();
                            data.putInt("type", 1);
                            tmp_msg.setData(data);
                            interstitial_fail_handler.sendMessage(tmp_msg);
                        }
                    }

                    @Override
                    public void onAdLoaded() {
                        if (SharedClass.pro) {
                            if (interstitial_adview_admob != null) {
                                interstitial_adview_admob = null;
                            }
                            return;
                        }
                        SharedClass.appendLog("admob onAdLoaded");
                        load_ads = true;
                        if (timer_task != null) timer_task.cancel();
                        if (History.finish_handler != null) {
                            Message m = new Message();
                            History.finish_handler.sendMessage(m);
                        }
                    }
                });
            }
        } else {
            if (interstitial_adview_admob != null) {
                interstitial_adview_admob.setAdListener(new com.google.android.gms.ads.AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorcode) {
                        SharedClass.appendLog("admob onAdFailedToLoad " + AdsController.getAdmobErrorName(errorcode) + " ");
                        if (interstitial_adview_admob != null) {
                            interstitial_adview_admob = null;
                        }
                        load_ads = true;
                        if (timer_task != null) timer_task.cancel();
                        if (interstitial_fail_handler != null) {
                            final Message tmp_msg = new Message();
                            Bundle data = new Bundle();
                            data.putInt("type", 0);
                            tmp_msg.setData(data);
                            interstitial_fail_handler.sendMessage(tmp_msg);
                        }
                    }

                    @Override
                    public void onAdLoaded() {
                        if (SharedClass.pro) {
                            if (interstitial_adview_admob != null) {
                                interstitial_adview_admob = null;
                            }
                            return;
                        }
                        SharedClass.appendLog("admob onAdLoaded");
                        load_ads = true;
                        if (timer_task != null) timer_task.cancel();
                        if (Settings.finish_handler != null) {
                            Message m = new Message();
                            Settings.finish_handler.sendMessage(m);
                        }
                    }
                });
            }
        }
        if (interstitial_adview_admob == null) {
            load_ads = true;
            if (timer_task != null) timer_task.cancel();
            if (interstitial_fail_handler != null) {
                final Message tmp_msg = new Message();
                Bundle data = new Bundle();
                data.putInt("type", type);
                tmp_msg.setData(data);
                interstitial_fail_handler.sendMessage(tmp_msg);
            }
        }
    }

    /**
     * Polls the database file on a worker thread every 100 ms and turns its size into a 0 to 100
     * progress value with a time estimate, stopping when the file reaches 69421056 bytes, when
     * initDbThread has ended short of it, or on cancellation.
     */
    class CheckDBSizeTask extends AsyncTask<Void, Integer, Boolean> {
        /**
         * average holds seconds per percent, measured once at the first progress gain;
         * last_progress holds the previous value so the label changes only when progress rises.
         */
        float average = 0;
        int last_progress = 0;
        long start;

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before polling, switching the bar to determinate progress
            // from 0 and showing the loading message.
            progress_bar.setIndeterminate(false);
            progress_bar.setProgress(0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                progress_bar.setRotation(0);
            }
            progress_bar.setVisibility(View.VISIBLE);
            findViewById(R.id.loading_msg).setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Without a database helper there is no file to watch, so the task ends with false at
            // once.
            if (SharedClass.dbConnect == null) {
                return false;
            } else {
                start = System.currentTimeMillis();
                average = 0;
                last_progress = 0;

                final File file = new File(SharedClass.dbConnect
                        .getFilePath());
                try {
                    // poll the database file until it reaches its full size, or until the copy has ended short of it
                    while (true) {
                        // The thread state is read before the size, so a copy that ended in
                        // between still has its final size checked in this pass before being
                        // treated as short.
                        boolean copy_ended = initDbThread.getState() == Thread.State.TERMINATED;
                        // Example: a 34710528-byte file gives (34710528 / 69421056.0) * 100 = 50;
                        // the cast truncates, so 99.9 shows as 99.
                        publishProgress((int) ((file.length() / 69421056.0) * 100));
                        if (isCancelled()) {
                            return false;
                        }
                        if (file.length() >= 69421056) {
                            break;
                        }
                        if (copy_ended) {
                            return false;
                        }
                        Thread.sleep(100);
                    }
                    return true;
                } catch (Exception e) {
                    SharedClass.appendLog(e);
                    return false;
                }
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {

            if (progress_bar != null) {
                progress_bar.setProgress(progress[0]);
            }
            // A first value of 0 is not greater than last_progress, so average is never divided by
            // 0. Example: a first rise to 5 after 2000 ms gives 2.0 / 5 = 0.4 s per percent; at 20
            // the estimate is floor(80 * 0.4) = 32 s, shown as seconds only since min is 0. With
            // average 2.0 at 10, floor(90 * 2.0) = 180 shows 3 min 0 s.
            if (progress[0] > last_progress && average == 0) {
                average = (System.currentTimeMillis() - start) / 1000.0f / progress[0];
            }
            if (progress[0] > last_progress) {
                int time = (int) Math.floor((100 - progress[0]) * average);
                int min = time / 60;
                int second = time % 60;
                String time_str = " (" + min + getString(R.string.minute) + second + getString(R.string.second) + ")";
                if (min <= 0) {
                    time_str = " (" + second + getString(R.string.second) + ")";
                }
                ((TextView) findViewById(R.id.loading_msg)).setText(getString(R.string.loading_msg) + time_str);
            }
            last_progress = progress[0];
            super.onProgressUpdate(progress);

        }

        @Override
        protected void onPostExecute(Boolean result) {

            // Only a full-size result sets the bar to 100 and shows the finished message; a false
            // result leaves the bar where it was, and UI errors here are ignored.
            if (result == true) {
                try {
                    if (progress_bar != null) {
                        progress_bar.setProgress(100);
                    }
                    ((TextView) findViewById(R.id.loading_msg)).setText(getString(R.string.loading_msg2));
                } catch (Exception e) {
                }
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Opens the word database off the main thread and reports to the main fragment: what 0 on
     * success, after opening the history database if needed; -1 with an error text for openDB code
     * -3 or any exception; -2 for any other nonzero code.
     */
    private Thread initDbThread = new Thread() {
        public void run() {
            super.run();
            // The activity may already be closing, or the fragment gone, before the thread gets to
            // run.
            if (isFinishing()) {
                return;
            }
            if (mainfragment == null) {
                return;
            }
            Message m = new Message();

            try {
                // openDB returns 0 on success; -3 is reported with the db_memory string, other
                // nonzero values as -2 without text.
                int check = SharedClass.openDB();
                if (check != 0) {
                    m.what = -2;
                    if (check == -3) {
                        m.what = -1;
                        Bundle b = new Bundle();
                        b.putString("error", getString(R.string.db_memory));
                        m.setData(b);
                    }
                } else {
                    m.what = 0;
                    // The history database is opened only once and gets this activity as its
                    // tracker first.
                    if (!SharedClass.historyDB.isOpen()) {
                        SharedClass.historyDB.setTracker(BravoDict.this);
                        SharedClass.historyDB.open();
                    }
                }
            } catch (Exception e) {
                SharedClass.appendLog(e);
                m.what = -1;
                Bundle b = new Bundle();
                b.putString("error", e.getMessage());
                m.setData(b);
            }

            SharedClass.appendLog("initDbThread");

            // The open may take a long time, so the activity and fragment are checked again;
            // onDestroy sets mainfragment to null.
            if (isFinishing()) {
                return;
            }
            if (mainfragment == null) {
                return;
            }
            mainfragment.sendHandler(m);

        }
    };


    /**
     * A word extra takes precedence over a query extra; either one sets app_index and passes the
     * text to the fragment. Without a fragment nothing is read.
     */
    private void handleIntentData() {

        if (mainfragment == null) {
            return;
        }
        query = getIntent().getStringExtra("query");
        word = getIntent().getStringExtra("word");
        if (word != null) {
            SharedClass.appendLog("BravoDict OnCreate " + word);
            app_index = true;
            mainfragment.setAppIndexingWord(word);
        } else if (query != null) {
            SharedClass.appendLog("BravoDict OnCreate " + query);
            app_index = true;
            mainfragment.setAppIndexingWord(query);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent, which handleIntentData reads.
        setIntent(intent);
        handleIntentData();
    }

    /**
     * Timeout for one interstitial request; it runs on the Timer's thread and hands off to
     * interstitial_fail_handler, whose Handler does the work on the main thread.
     */
    class AdsTimerTask extends TimerTask {
        int type = -1;

        public AdsTimerTask(int id) {
            super();

            type = id;
        }

        @Override
        public void run() {
            // Nothing is sent if an outcome already set load_ads or onDestroy cleared the handler.
            if (!load_ads && interstitial_fail_handler != null) {

                final Message tmp_msg = new Message();
                Bundle data = new Bundle();
                data.putInt("type", type);
                tmp_msg.setData(data);
                interstitial_fail_handler.sendMessage(tmp_msg);
            }

        }
    }
}
