/*
 * Serves as a common base activity that, on creation, classifies the screen by trying to inflate
 * size-specific layouts and locks the orientation. Large screens outside flash-card mode keep
 * their current orientation, other screens are locked to portrait, and flash-card mode forces
 * landscape. onCreate also colours the status bar and sets up analytics trackers, plus an
 * app-indexing client when Play services are usable. onStart and onStop pair up: Google Analytics
 * activity reports, Flurry sessions and client connect/disconnect. The title, toolbar, transition,
 * connectivity and tracker helpers read fields that onCreate assigns.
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
import android.net.ParseException;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;

public class ActivityClass extends AppCompatActivity implements FragmentClass.OnFragmentInteractionListener {

    protected final String TAG = "ec-dict";
    protected float screen_w, screen_h, screenDensity;
    protected Tracker tracker, global_tracker;
    protected GoogleApiClient mClient;
    /**
     * has_shadow is read in onCreate but never assigned in this class, so it must be set before
     * super.onCreate, for example by a field initializer, to have any effect; support_google_play
     * starts true and is only ever cleared.
     */
    protected boolean has_shadow, pause, isLarge, isLarge2, support_google_play = true;
    /**
     * flash_card steers the orientation rules in onCreate and slide decides whether onBackPressed
     * plays an exit transition; neither is assigned in this class.
     */
    protected boolean flash_card=false, slide=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// The no-shadow theme is applied while has_shadow is still false, and it has to come
    	// before super.onCreate and any content view for the theme to apply.
    	if (!has_shadow) setTheme(R.style.ThemeNoShadow);

        // Window features can only be requested before content is added, which is why this
        // precedes super.onCreate.
        if (Build.VERSION.SDK_INT >= 21) getWindow().requestFeature(android.view.Window.FEATURE_CONTENT_TRANSITIONS);

    	super.onCreate(savedInstanceState);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		isLarge=false;
		isLarge2=false;
		pause = false;
		int cur_current =this.getResources().getConfiguration().orientation;
		try{
			// Inflating R.layout.large acts as a screen-class probe: if it inflates, the device
			// counts as large; if inflation throws, the empty catch leaves isLarge false and the
			// portrait rule below applies.
			if (getLayoutInflater().inflate(R.layout.large, null)!=null){
                Display display = getWindowManager().getDefaultDisplay();
                int rotation = display.getRotation();
            	// On large screens outside flash-card mode the orientation is locked to whichever
            	// one the device is in now, using rotation to tell normal from reversed; below API
            	// 9 the sensor and reverse constants do not exist, so the plain ones are used and
            	// the rotation test is bypassed.
            	if (!flash_card){
	                if (cur_current== Configuration.ORIENTATION_LANDSCAPE){
	                	// Example: landscape at ROTATION_90 on API 9 or later, on a non-Amazon
	                	// device, requests SENSOR_LANDSCAPE, while ROTATION_270 requests
	                	// REVERSE_LANDSCAPE; on Amazon devices the two choices are swapped.
	                	if (rotation== Surface.ROTATION_0||rotation==Surface.ROTATION_90 || Build.VERSION.SDK_INT<9){
                            if (Build.MANUFACTURER.equals("Amazon")&&Build.VERSION.SDK_INT>=9){
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                            }else if (Build.VERSION.SDK_INT<9){
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                            }else{
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                            }
                        }else{
                            if (Build.MANUFACTURER.equals("Amazon")&&Build.VERSION.SDK_INT>=9){
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                            }else if (Build.VERSION.SDK_INT<9){
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                            }else{
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                            }
                        }
                    }else{
	                    // Portrait at ROTATION_0 or ROTATION_270 locks to SENSOR_PORTRAIT; any
	                    // other rotation locks to REVERSE_PORTRAIT.
	                    if (rotation==Surface.ROTATION_0||rotation==Surface.ROTATION_270 || Build.VERSION.SDK_INT<9){
	                        if (Build.VERSION.SDK_INT<9){
	                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	                        }else{
	                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
	                        }
	                    }else{
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
	                    }
	                }
                }
                // isLarge is set whenever the large layout inflated, even in flash-card mode where
                // the orientation block was skipped; sendScreenView reads it later.
                isLarge =true;
			}
		}catch(Exception e){}
		// Screens not classed as large are locked to portrait, and flash-card mode then forces
		// landscape whatever the screen class.
		if (!isLarge&&!flash_card){
			if (Build.VERSION.SDK_INT<9){
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}else{
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			}
		}
		if (flash_card){
			if (Build.VERSION.SDK_INT<9){
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}else{
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			}
		}
        try{
            // Same probe for a second size class; isLarge2 is set only here and is not read
            // elsewhere in this class.
            if (getLayoutInflater().inflate(R.layout.large2, null)!=null){
            	isLarge2=true;
            }
        }catch(Exception e){}
        try{
			DictApplication application = (DictApplication) getApplication();
			// Enables advertising ID collection on the app tracker; a failed cast or lookup is
			// swallowed so creation goes on.
			if (application!=null) application.getTracker(DictApplication.TrackerName.APP_TRACKER).enableAdvertisingIdCollection(true);
		}catch(Exception e){}

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // Sizes are stored in pixels, and dividing by density gives dp for the log, e.g. 1080 px
        // at density 3.0 logs 360.0.
        screen_w =  1.0f* displaymetrics.widthPixels;
        screen_h =  1.0f* displaymetrics.heightPixels ;
        screenDensity = displaymetrics.density;
        SharedClass.appendLog(""+(screen_w /displaymetrics.density)+" ||| "+(screen_h /displaymetrics.density));
        SharedClass.appendLog((screen_w /displaymetrics.density)+" "+screen_h);


		// From API 21 the window draws its own status bar background, so clearing translucency and
		// setting theme_color4 colours the bar directly.
		if (Build.VERSION.SDK_INT >= 21) {
			// clear FLAG_TRANSLUCENT_STATUS flag:
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().setStatusBarColor(getResources().getColor(R.color.theme_color4));
		}

        // Play services count as unusable only for the disabled, invalid or missing results; other
        // statuses keep support_google_play true. mClient stays null when the flag is false, which
        // is why every later use of mClient checks the flag first.
        if(GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this)==ConnectionResult.SERVICE_DISABLED||
                GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this)==ConnectionResult.SERVICE_INVALID ||
                GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this)==ConnectionResult.SERVICE_MISSING){
            support_google_play = false;
        }

        if (support_google_play) mClient = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
        try{
            DictApplication application = (DictApplication) getApplication();
            if (application!=null){
                tracker = application.getTracker(DictApplication.TrackerName.APP_TRACKER);
                global_tracker = application.getTracker(DictApplication.TrackerName.GLOBAL_TRACKER);
            }
        } catch(Exception e){}
        // Runs last because it needs tracker, which is assigned just above; if the application
        // cast failed, tracker stays null and no hit is sent.
        sendScreenView();
    }

    @Override
    protected void onStart() {
        (GoogleAnalytics.getInstance(this)).reportActivityStart(this);

		try{
			FlurryAgent.onStartSession(this);
		}catch(Exception e){}

        // connect() here pairs with disconnect() in onStop, and both are skipped when mClient was
        // never built.
        if (support_google_play) mClient.connect();
        super.onStart();

    }


    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // SharedClass.app_pause is static and shared by every activity, so it reflects whichever
        // activity passed through resume or pause last, while pause is per instance.
        SharedClass.app_pause = false;
        pause = false;
    }



    @Override
    protected void onPause() {
        super.onPause();
        pause = true;
        SharedClass.app_pause = true;
    }

    @Override
    protected void onStop() {
        (GoogleAnalytics.getInstance(this)).reportActivityStop(this);

        try{
            FlurryAgent.onEndSession(this);
        }catch(Exception e){}

        if (support_google_play) mClient.disconnect();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Drawables are unbound from the decor view and tracker references dropped before the
        // activity goes; the gc calls only request a collection.
        SharedClass.unbindDrawables(getWindow().getDecorView());
        tracker = null;
        global_tracker = null;
        System.gc();
        Runtime.getRuntime().gc();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SharedClass.appendLog("onActivityResult "+requestCode+" "+resultCode);
        // Request code 7 shows the rating-result dialog whatever resultCode is; any exception
        // while building or showing it is ignored.
        if (requestCode ==7){
            try {
                AlertDialog.Builder lv_Builder = new AlertDialog.Builder(this);
                lv_Builder.setTitle(R.string.rate_result);
                lv_Builder.setMessage(getString(R.string.rate_result_msg));
                lv_Builder.setNeutralButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog alertDialog = lv_Builder.create();
                alertDialog.show();
            }catch(Exception e){}
        }
    }

    protected boolean isLandscape(){
        return this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    public Uri getReferrer() {
        // Activity.getReferrer exists from API 22 (LOLLIPOP_MR1); older versions read the same
        // intent extras by hand.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            return super.getReferrer();
        } else {
            return getReferrerCompatible();
        }
    }

    private Uri getReferrerCompatible() {
        Intent intent = getIntent();
        // The Uri extra wins; the name string is parsed only when that extra is absent, and null
        // is returned when neither extra is present.
        Uri referrer = intent.getParcelableExtra(Intent.EXTRA_REFERRER);
        if (referrer == null) {
            String referrerName = intent.getStringExtra(Intent.EXTRA_REFERRER_NAME);
            if (referrerName != null) {
                try {
                    referrer = Uri.parse(referrerName);
                } catch (ParseException e) {
                    referrer = null;
                }
            }
        }
        return referrer;
    }

    /**
     * Both indexing helpers do nothing without Play services, and any exception from SharedClass
     * is logged rather than thrown.
     */
    protected void startAppIndexing(String new_link, String title){
        try{
            if (support_google_play) SharedClass.startAppIndexing(this, new_link, title, mClient);
        }catch (Exception e){
            SharedClass.appendLog(e);
        }
    }

    protected void endAppIndexing(String new_link, String title){
        try{
            if (support_google_play) SharedClass.endAppIndexing(this, new_link, title,mClient);
        }catch (Exception e){
            SharedClass.appendLog(e);
        }
    }

    protected String getShareLink(){
        return SharedClass.getShareLink(this);
    }

    /**
     * Reapplies the support action bar's current title through setTitle(String), so a collapsing
     * toolbar shows the same text; nothing happens when there is no action bar.
     */
    protected void setTitle(){
        ActionBar actionBar = getSupportActionBar();
        if (actionBar!=null) setTitle(actionBar.getTitle().toString());
    }

    protected void setTitle(String title){
        super.setTitle(title);
        // A collapsing toolbar has its own title, so it is updated separately whenever the layout
        // contains one.
        if (findViewById(R.id.collapsing_toolbar)!=null) ((CollapsingToolbarLayout)findViewById(R.id.collapsing_toolbar)).setTitle(title);
    }

    protected void setActionBar(){
        // Only layouts that include R.id.toolbar get a support action bar installed this way.
        if (findViewById(R.id.toolbar)!=null) setActionBar((Toolbar)findViewById(R.id.toolbar));
    }

    protected void setActionBar(Toolbar toolbar){
        setSupportActionBar(toolbar);
        setTitle();
    }

    /**
     * Fragment callbacks through this listener have no effect unless the method is overridden.
     */
    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    protected void slideInTransition(){
        SharedClass.slideInTransition(this);
    }

    protected void slideOutTransition(){
        SharedClass.slideOutTransition(this);
    }

    @Override
    public void onBackPressed() {
        try{
            // Exceptions from the default back handling are swallowed, and the exit transition
            // still runs afterwards when slide is set; flash-card screens pass true to the
            // SharedClass variant.
            super.onBackPressed();
        }catch (Exception e){}
        if (slide){
            if (flash_card) SharedClass.slideOutTransition(this, true);
            else slideOutTransition();
        }
    }

	protected boolean checkInternetConnection(){
		boolean have_connect = false;
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);  
        // The result is true if any listed network reports connected; with no networks the loop
        // does nothing and false is returned.
        final NetworkInfo[] netInfo = cm.getAllNetworkInfo();
        for (NetworkInfo ni : netInfo) {  
            if (ni.isConnected())  
                have_connect = true;  
        }
        return have_connect;
	}

    protected void sendScreenView() {
        // The default screen name is the runtime class's simple name, so each activity reports
        // under its own class name.
        if (tracker!=null) sendScreenView(this.getClass().getSimpleName());
    }

    protected void sendScreenView(String screenName) {
        if (tracker != null) {
            try {
                // Send a screen view.
                if (isLarge){
                    // Example: a screen named MainActivity is reported as MainActivity_Tablet when
                    // isLarge is true; both trackers then receive that same name and hit, and any
                    // exception is swallowed.
                    screenName+="_Tablet";
                }
                tracker.setScreenName(screenName);
                tracker.send(new HitBuilders.AppViewBuilder().build());

                global_tracker.setScreenName(screenName);
                global_tracker.send(new HitBuilders.AppViewBuilder().build());

                SharedClass.appendLog(screenName + "sent tracker ");
            } catch (Exception e) {
            }
        }
    }

    protected void sendTrackerEvent(String category, String action, String label){
        if (tracker != null) {
            try {
          		// Events go only to the app tracker, unlike screen views, which also go to
          		// global_tracker.
          		tracker.send(new HitBuilders.EventBuilder()
				        .setCategory(category)
				        .setAction(action)
				        .setLabel(label)
				        .build());
				SharedClass.appendLog(this.getClass().getSimpleName() + "sent tracker " + category + "|" + action + "|" + label);
            }catch (Exception e){}
        }
    }

    protected void sendTrackerEvent(String category, String action, String label, long value){
		if (tracker != null) {
            try {
                // Same as the three-argument form, but also attaches value to the event.
                tracker.send(new HitBuilders.EventBuilder()
				        .setCategory(category)
				        .setAction(action)
				        .setLabel(label).setValue(value)
				        .build());
				SharedClass.appendLog(this.getClass().getSimpleName() + "sent tracker " + category + "|" + action + "|" + label + "|" + value);
            }catch (Exception e){}
        }
    }
}
