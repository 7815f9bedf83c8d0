/*
 * Base activity that decides, before calling super.onCreate, whether it runs as a centered dialog
 * window or full screen. It does this by probing whether the large layout resource can be
 * inflated. On a large screen in landscape, when SharedClass.app_index is false, it picks a dialog
 * theme and computes a window size into screen_w and screen_h. onAttachedToWindow applies that
 * size, and a touch outside the window finishes the activity. Otherwise it picks a full-screen
 * theme and locks portrait on devices without the large layout. It also connects analytics
 * trackers, a Flurry session and a Play services app-indexing client to the lifecycle, and offers
 * helpers for titles, share links, connectivity and tracker events. Flags such as has_shadow and
 * flash_card are read during onCreate, so a subclass must set them before calling super.onCreate.
 */
package com.drabetia.dictionary.english;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;

public class DialogActivityClass extends AppCompatActivity {
    protected final String TAG = "ec-dict";
    /**
     * Display density captured in onCreate from the same metrics used for sizing.
     */
    protected float screenDensity;

    /**
     * Selects the shadow or no-shadow variant of whichever theme onCreate applies.
     */
    protected boolean has_shadow = true;
    /**
     * Cleared in onCreate when Play services report disabled, invalid or missing; every use of
     * mClient is guarded by it.
     */
    protected boolean support_google_play = true;
    /**
     * When true, pressing back plays an exit animation.
     */
    protected boolean slide = false;
    /**
     * When true, onCreate leaves orientation unlocked and also probes the large2 layout.
     */
    protected boolean flash_card = false;
    /**
     * True only for a large screen in landscape with app indexing off; enables window sizing and
     * close-on-outside-touch.
     */
    protected boolean isDialog;
    protected boolean isLarge;
    protected boolean isLarge2;
    /**
     * Set true in onPause.
     */
    protected boolean pause;
    protected Bundle fb_params;


    protected BillingController biller;
    protected GoogleApiClient mClient;
    /**
     * In dialog mode this is the computed window size in pixels, otherwise the full display size.
     */
    protected float screen_w;
    protected float screen_h;


    protected Tracker tracker;
    protected Tracker global_tracker;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only dialog mode resizes the window, using the size onCreate stored in screen_w and
        // screen_h.
        if (isDialog) {
            View view = getWindow().getDecorView();
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) view.getLayoutParams();

            DisplayMetrics displaymetrics = new DisplayMetrics();

            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

            int scaledHeight = (int) (displaymetrics.heightPixels * 0.9);
            int scaledWidth = (int) (displaymetrics.widthPixels * 0.9);
            lp.height = (int) screen_h;
            lp.width = (int) screen_w;

            // Centers the window and dims whatever is behind it to half.
            lp.gravity = Gravity.CENTER;
            lp.dimAmount = 0.5f;
            lp.alpha = (float) 1.0;
            lp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;

            // The changed params only take effect once they are pushed back to the window manager.
            getWindowManager().updateViewLayout(view, lp);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        isLarge = false;
        isLarge2 = false;
        isDialog = false;
        pause = false;


        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        int orientation = getResources().getConfiguration().orientation;
        // If the large layout resource cannot be resolved for this device, inflate throws and the
        // catch below applies the phone setup instead.
        try {


            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layoutToCheck = inflater.inflate(R.layout.large, null);

            if (layoutToCheck != null) {
                isLarge = true;
                // Large screens may rotate freely unless in flash-card mode.
                if (!flash_card)
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                // Dialog mode is also withheld while SharedClass.app_index is set.
                if (isLandscape() && !SharedClass.app_index) {
                    isDialog = true;

                    SharedClass.appendLog("DialogActivityClass onCreate " + "isDialog");
                    // Themes must be set before super.onCreate, which is why all theme choices
                    // happen above it.
                    if (has_shadow)
                        setTheme(R.style.DialogTheme); // always set Theme
                    else
                        setTheme(R.style.DialogThemeNoShadow);
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND,
                            WindowManager.LayoutParams.FLAG_DIM_BEHIND);

                    int height = 0;
                    int width = 0;

                    if (isLarge) {

                        if (isLandscape()) {
                            // For a 1920×1200 display: height = 1200 × 0.9 = 1080 and width = 1920
                            // × 0.75 = 1440.
                            height = (int) (Math.min(displaymetrics.widthPixels, displaymetrics.heightPixels) * 0.9);
                            width = (int) (Math.max(displaymetrics.widthPixels, displaymetrics.heightPixels) * 0.75);
                        } else {
                            height = (int) (Math.min(displaymetrics.widthPixels, displaymetrics.heightPixels) * 0.85);
                            width = (int) (Math.min(displaymetrics.widthPixels, displaymetrics.heightPixels) * 0.75);
                        }

                        // The window is never narrower than 320 pixels.
                        if (width < 320)
                            width = 320;
                    }


                    screen_w = width;
                    screen_h = height;


                } else {
                    // A large screen in portrait, or with app indexing on, runs full screen at the
                    // display size.
                    screen_w = (float) (1.0 * displaymetrics.widthPixels);
                    screen_h = (float) (1.0 * displaymetrics.heightPixels);

                    if (has_shadow)
                        setTheme(R.style.Theme);
                    else
                        setTheme(R.style.ThemeNoShadow);


                }


            } else {
                // The inflate returned null, so the phone setup applies.
                if (has_shadow)
                    setTheme(R.style.Theme); // always set Theme
                else
                    setTheme(R.style.ThemeNoShadow);

                if (!flash_card) {
                    // SENSOR_PORTRAIT exists only from API 9, so older devices get fixed portrait.
                    if (android.os.Build.VERSION.SDK_INT < 9)
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    else
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                }
            }
        } catch (Exception e) {
            if (has_shadow)
                setTheme(R.style.Theme); // always set Theme
            else
                setTheme(R.style.ThemeNoShadow);

            if (!flash_card) {
                if (android.os.Build.VERSION.SDK_INT < 9)
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                else
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
        }


        // Window features must be requested before content is set, so this also stays ahead of
        // super.onCreate.
        if (Build.VERSION.SDK_INT >= 21)
            getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);

        super.onCreate(savedInstanceState);

        screenDensity = displaymetrics.density;

        // Restates the full-display size and portrait lock for every non-large device, including
        // the catch path.
        if (!isLarge) {
            screen_w = (float) (1.0 * displaymetrics.widthPixels);
            screen_h = (float) (1.0 * displaymetrics.heightPixels);

            if (!flash_card) {
                if (android.os.Build.VERSION.SDK_INT < 9)
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                else
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
        }

        // Probes large2 the same way; any exception leaves isLarge2 false.
        if (flash_card) {
            try {

                if (getLayoutInflater().inflate(R.layout.large2, null) != null) {
                    isLarge2 = true;

                }
            } catch (Exception e) {

            }
        }
        // Advertising ID collection is turned on for the app tracker; any failure is ignored.
        try {
            Tracker t = ((DictApplication) getApplication()).getTracker(DictApplication.TrackerName.APP_TRACKER);

            t.enableAdvertisingIdCollection(true);
        } catch (Exception e) {

        }

        // From API 21 the activity draws its own status bar background in theme_color4.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.theme_color4));
        }


        // Only these three results disable Play features; any other availability result leaves
        // support_google_play true.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SERVICE_DISABLED

                || GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SERVICE_INVALID

                || GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SERVICE_MISSING)
            support_google_play = false;

        if (support_google_play) {
            mClient = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
        }

        // The trackers must be fetched before sendScreenView, which does nothing while tracker is
        // null.
        try {
            tracker = ((DictApplication) getApplication()).getTracker(DictApplication.TrackerName.APP_TRACKER);
            global_tracker = ((DictApplication) getApplication()).getTracker(DictApplication.TrackerName.GLOBAL_TRACKER);

        } catch (Exception e) {
        }
        sendScreenView();
    }

    /**
     * Starts the analytics activity report and the Flurry session and connects the indexing
     * client; onStop undoes each of these.
     */
    @Override
    protected void onStart() {
        // Google Analytics Begin
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
        try {
            FlurryAgent.onStartSession(this);
        } catch (Exception e) {
        }
        if (support_google_play) {
            mClient.connect();
        }

        super.onStart();
    }

    @Override
    protected void onRestart() {

        super.onRestart();
    }

    @Override
    protected void onResume() {

        super.onResume();
    }

    @Override
    protected void onPause() {

        super.onPause();

        pause = true;
    }

    @Override
    protected void onStop() {
        // Google Analytics Stop
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
        try {
            FlurryAgent.onEndSession(this);
        } catch (Exception e) {
        }

        // Mirrors the connect in onStart, under the same guard.
        if (support_google_play) {
            mClient.disconnect();
        }
        super.onStop();
    }

    /**
     * Unbinds drawables from the whole view tree and drops both trackers before requesting garbage
     * collection.
     */
    @Override
    protected void onDestroy() {
        SharedClass.unbindDrawables(getWindow().getDecorView());
        tracker = null;
        global_tracker = null;
        System.gc();
        Runtime.getRuntime().gc();
        super.onDestroy();
    }

    /**
     * A market_link2 value ending in "=" gets the package name appended; any other value is
     * returned unchanged.
     */
    protected String getShareLink() {
        if (getString(R.string.market_link2).endsWith("=")) {
            return getString(R.string.market_link2) + getPackageName();
        } else
            return getString(R.string.market_link2);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        SharedClass.appendLog("onActivityResult " + requestCode + " " + resultCode);
        // Only request code 7 shows the rating-result dialog; other results are logged and
        // ignored.
        if (requestCode == 7) {
            try {
                AlertDialog.Builder lv_Builder = new AlertDialog.Builder(this);
                lv_Builder.setTitle(R.string.rate_result);
                lv_Builder.setMessage(getString(R.string.rate_result_msg));

                lv_Builder.setNeutralButton(getResources().getString(R.string.ok),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                AlertDialog alertDialog = lv_Builder.create();
                alertDialog.show();
            } catch (Exception e) {

            }
        }


    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // In dialog mode, an outside touch closes the activity.
        if (isDialog && MotionEvent.ACTION_OUTSIDE == event.getAction()) {
            finish();
            return true;
        }
        return super.onTouchEvent(event);
    }

    protected boolean isLandscape() {
        Configuration config = getResources().getConfiguration();
        return (config.orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    /**
     * Indexing calls are skipped without Play services, and their exceptions are logged rather
     * than thrown.
     */
    protected void startAppIndexing(String query, String title) {
        try {
            if (support_google_play) {
                SharedClass.startAppIndexing(this, query, title, mClient);
            }
        } catch (Exception e) {
            SharedClass.appendLog(e);
        }
    }


    protected void endAppIndexing(String query, String title) {
        try {
            if (support_google_play) {
                SharedClass.endAppIndexing(this, query, title, mClient);
            }
        } catch (Exception e) {
            SharedClass.appendLog(e);
        }
    }

    /**
     * The slide-in animation is skipped in dialog mode, but slideOutTransition is not.
     */
    protected void slideInTransition() {
        if (!isDialog)
            SharedClass.slideInTransition(this);
    }

    protected void slideOutTransition() {
        SharedClass.slideOutTransition(this);
    }

    @Override
    public void onBackPressed() {

        // Exceptions from the default back handling are swallowed, so the exit animation below
        // still runs.
        try {
            super.onBackPressed();

        } catch (Exception e) {

        }
        // Flash-card screens use the hide/show pair instead of the shared slide-out.
        if (slide) {
            if (flash_card)
                overridePendingTransition(R.anim.hide, R.anim.show);
            else
                slideOutTransition();
        }

    }

    public void onFragmentInteraction(Uri uri) {

    }


    /**
     * Returns true as soon as any network reports connected; with no connected networks it returns
     * false.
     */
    protected boolean checkInternetConnection() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] netInfo = cm.getAllNetworkInfo();
        for (NetworkInfo ni : netInfo) {
            if (ni.isConnected()) {
                return true;
            }
        }
        return false;
    }
    /**
     * Copies the support action bar's title into the activity and collapsing-toolbar titles.
     */
    protected void setTitle() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        setTitle(actionBar.getTitle().toString());
    }

    /**
     * Keeps the activity title and the collapsing toolbar, when present, showing the same text.
     */
    protected void setTitle (String title) {
        super.setTitle(title);
        if (findViewById(R.id.collapsing_toolbar)!=null)
        ((CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar)).setTitle(title);
    }

    protected void setActionBar() {
        if (findViewById(R.id.toolbar) != null)
            setActionBar((Toolbar) findViewById(R.id.toolbar));
    }

    /**
     * The toolbar becomes the support action bar first, so setTitle() can read its title.
     */
    protected void setActionBar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
        setTitle();
    }
    protected void sendScreenView() {
        if (tracker != null)
            sendScreenView(this.getClass().getSimpleName());
    }

    /**
     * The name gets a "_Tablet" suffix on large screens, e.g. "MainActivity" becomes
     * "MainActivity_Tablet", and is sent to both the app and global trackers.
     */
    protected void sendScreenView(String name) {
        if (tracker != null) {
            try {
                if (isLarge)
                    name += "_Tablet";
                tracker.setScreenName(name);
                tracker.send(new HitBuilders.AppViewBuilder().build());

                global_tracker.setScreenName(name);
                global_tracker.send(new HitBuilders.AppViewBuilder().build());

                SharedClass.appendLog(name + "sent tracker ");
            } catch (Exception e) {

            }

        }
    }

    /**
     * Events go only to the app tracker; failures are swallowed.
     */
    protected void sendTrackerEvent(String category, String action, String label) {
        if (tracker != null) {
            try {

                // Build and send an Event.
                tracker.send(new HitBuilders.EventBuilder()
                                .setCategory(category)
                                .setAction(action)
                                .setLabel(label)
                                .build()
                );
                SharedClass.appendLog(this.getClass().getSimpleName() + "sent tracker " + category + "|" + action + "|" + label);


            } catch (Exception e) {

            }

        }
    }

    /**
     * Same as the three-argument version, but with a numeric value attached to the event.
     */
    protected void sendTrackerEvent(String category, String action, String label, long value) {
        if (tracker != null) {
            try {

                // Build and send an Event.
                tracker.send(new HitBuilders.EventBuilder()
                                .setCategory(category)
                                .setAction(action)
                                .setLabel(label)
                                .setValue(value)
                                .build()
                );
                SharedClass.appendLog(this.getClass().getSimpleName() + "sent tracker " + category + "|" + action + "|" + label + "|" + value);


            } catch (Exception e) {

            }

        }

    }
}
