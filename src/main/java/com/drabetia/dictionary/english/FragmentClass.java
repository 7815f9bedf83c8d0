/*
 * Base fragment that keeps state and helpers shared by the app's screens. onActivityCreated sets
 * isLarge and isLarge2, the screen size and density, whether Google Play services are usable, the
 * indexing client and two analytics trackers. The lifecycle methods build on that state: onStart
 * connects the client and onStop disconnects it, but only when support_google_play is true.
 * onDestroy unbinds drawables and drops view and tracker references. The remaining helpers, for
 * the toolbar title, keyboard, connectivity, package checks and tracker hits, all check for a
 * missing activity or tracker first. Subclasses are expected to set parent_view, because the title
 * and toolbar helpers do nothing while it is null.
 */
package com.drabetia.dictionary.english;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;

public class FragmentClass extends Fragment
{
	
	/**
	 * Application Global Data
	 */
	protected Tracker tracker,global_tracker;
	/**
	 * Both size flags start false in onCreate and are set only by the layout probes in
	 * onActivityCreated.
	 */
	protected boolean isLarge;
	protected GoogleApiClient mClient;
	/**
	 * Cleared when Play services are disabled, invalid or missing. When it is true, mClient is
	 * non-null after onActivityCreated.
	 */
	protected boolean support_google_play=true;

	
	/**
	 * Application Common Data;
	 */
	protected View parent_view;	
	/**
	 * Pixel size from the display metrics, which checkScreenWidth may narrow for large landscape
	 * screens.
	 */
	protected float screen_w,screen_h;
	protected float screenDensity;
	protected final String TAG="ec-dict";
	/**
	 * Set to true in onPause and cleared only in onCreate.
	 */
	protected boolean pause;
	protected boolean isLarge2;
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{		 
        super.onCreate(savedInstanceState);	        
        
        SharedClass.appendLog("Fragment onCreate");
        
	        
        isLarge=false;
        isLarge2=false;
        pause=false;              
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
	}
	
	@Override
	public void onStop()
	{
		SharedClass.appendLog("Fragment onStop");
		if (support_google_play)
			mClient.disconnect();
		
		super.onStop();	        
	}
	
	@Override
	public void onPause()
	{			
		SharedClass.appendLog("Fragment Pause");
		super.onPause();
		pause=true;
	}		
	
	@Override
	public void onSaveInstanceState(Bundle outState) 
	{
		super.onSaveInstanceState(outState);		
		SharedClass.appendLog("Fragment onSaveInstanceState");		
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onDestroy()
	{
		SharedClass.appendLog("Fragment onDestroy");
				
		// Unbinds drawables from the root view and then drops references, so the view tree and
		// trackers can be collected. Both gc calls only request a collection.
		SharedClass.unbindDrawables(parent_view);
				
		parent_view=null;							
		tracker=null;global_tracker=null;			
				
		System.gc();	
		
		Runtime.getRuntime().gc();
		
		
		super.onDestroy();
	}
	
	@Override
	public void onStart()
	{		
		// Fragments get onActivityCreated before onStart, so mClient has already been built when
		// this flag is true.
		if (support_google_play)
			mClient.connect();
		
		super.onStart();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
				
		try
		{
			// This inflation succeeds only when R.layout.large resolves for the current
			// configuration. Any exception leaves isLarge false. The same probe sets isLarge2.
			View v=getActivity().getLayoutInflater().inflate(R.layout.large,null);
			if (v!=null)
				isLarge=true;
		}
		catch (Exception exc)
		{}
		
		try
		{
			View v=getActivity().getLayoutInflater().inflate(R.layout.large2, null);
			if (v!=null)
				isLarge2=true;
		}
		catch (Exception exc)
		{}
		
        
		DisplayMetrics displaymetrics = new DisplayMetrics();		
		
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);        
        screen_w=displaymetrics.widthPixels*1.0f;screen_h=displaymetrics.heightPixels*1.0f;
        screenDensity=displaymetrics.density;               
		
        // Asks Play services for its state up to three times. Any of the three failure codes turns
        // off indexing and the client connection.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getActivity()) == ConnectionResult.SERVICE_DISABLED ||
        		GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getActivity()) == ConnectionResult.SERVICE_INVALID ||
        		GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getActivity()) == ConnectionResult.SERVICE_MISSING) 
			support_google_play=false;
		
		if (support_google_play)
			mClient = new GoogleApiClient.Builder(getActivity()).addApi(AppIndex.API).build();		
		
		try{
			// Both trackers come from the application object. A failure leaves them null, and
			// every send helper then does nothing.
			tracker = ((DictApplication) getActivity().getApplication()).getTracker(DictApplication.TrackerName.APP_TRACKER);
			global_tracker = ((DictApplication) getActivity().getApplication()).getTracker(DictApplication.TrackerName.GLOBAL_TRACKER);
			}
		catch (Exception exc)
		{}
		
		
	}
	
	protected String getShareLink()
	{
		return SharedClass.getShareLink(getActivity());

	}
	
	/**
	 * 
	 * Methods for Application level utilities
	 */
	
	protected void checkScreenWidth()
	{		
		if (getActivity()!=null)
		{
			DisplayMetrics displaymetrics = new DisplayMetrics();		
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
	        
	        float w=1.0f*screen_w;float h=1.0f*screen_h;
	        
	        // Only large landscape screens change the size: height becomes 0.9 of the short side
	        // and width 0.75 of the long side. For 1280x800 that gives h=720 and w=960. In all
	        // other cases the stored values stay as they were.
	        if (isLarge&&getActivity().getResources().getConfiguration().orientation ==Configuration.ORIENTATION_LANDSCAPE)
	        { 
	        	h=(int) (Math.min(displaymetrics.widthPixels, displaymetrics.heightPixels)*0.9);	
	        	w= (int) (Math.max(displaymetrics.widthPixels, displaymetrics.heightPixels)*0.75);         
	        }	        	        
	        
			screen_w = w;
			screen_h = h;
		}
    }	
	
	protected void checkScreenWidth2()
	{		
		if (getActivity()!=null)
		{
			DisplayMetrics displaymetrics = new DisplayMetrics();		
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
	        
	        float w=1.0f*screen_w;
	        
			screen_w = w;
		}
    }
	
	protected boolean isLandscape()
	{
		// False while the fragment has no activity.
		return ( getActivity()!=null&&getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE? true: false);		
	}
	
	protected void startAppIndexing(String query,String title)
	{
		// Indexing errors are logged instead of thrown, and nothing happens when Play services are
		// unavailable.
		try{if (support_google_play) SharedClass.startAppIndexing(getActivity(), query, title, mClient);}
		catch (Exception exc){SharedClass.appendLog(exc);}
	}	
	
	
	protected void endAppIndexing(String query,String title)
	{
		try{if (support_google_play) SharedClass.endAppIndexing(getActivity(), query, title, mClient);}
		catch (Exception exc){SharedClass.appendLog(exc);}
	}
	
	
	protected boolean checkInternetConnection() 
	{		
		ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] netInfo = cm.getAllNetworkInfo();
		boolean connected=false;
		
		// True as soon as any network reports connected; an empty array gives false.
		for (NetworkInfo ni : netInfo) 
		{
			if (ni.isConnected())
			{connected=true;break;}
		}
		
		return connected;
	}
	
	protected ActionBar getActionBar()
	{
		return getActivity()==null?null:((AppCompatActivity)getActivity()).getSupportActionBar();
	}
	
	protected void setTitle()
	{
		if (getActivity()!=null)
		{
			ActionBar actionBar=((AppCompatActivity) getActivity()).getSupportActionBar();
			// Copies the action bar's current title back through setTitle(String), so the toolbar
			// shows it too.
			if (actionBar!=null)	setTitle(actionBar.getTitle().toString());
		}
	}
	
	protected void setTitle(String title)
	{
		// Needs both a view and an activity. The title goes to the activity, and also to the
		// toolbar inside parent_view when one exists.
		if (parent_view!=null&&getActivity()!=null)
		{
			getActivity().setTitle(title);
			if (parent_view.findViewById(R.id.toolbar)!=null)
				((Toolbar) parent_view.findViewById(R.id.toolbar)).setTitle(title);
		}
	}
	
	protected void setActionBar()
	{
		if (getActivity()!=null&&parent_view!=null&&parent_view.findViewById(R.id.toolbar)!=null)
			setActionBar((Toolbar) parent_view.findViewById(R.id.toolbar));		
	}
	
	protected void setActionBar(Toolbar v)
	{
				
		if (getActivity()!=null&&parent_view!=null)
		{
			((AppCompatActivity) getActivity()).setSupportActionBar(v);		
			setTitle();
		}
	}
	
	
	/**
	 * Differs from openKeyboard only in order: it asks for the keyboard before the view takes
	 * focus. On large screens both clear focus first.
	 */
	protected void openKeyboard2(View v)
	{
		if (v!=null&&getActivity()!=null)
		{			
			if (isLarge )
				v.clearFocus();
			
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
			v.requestFocus();
		}
	}
	
	protected void openKeyboard(View v)
	{
		if (v!=null&&getActivity()!=null)
		{			
			if (isLarge )
				v.clearFocus();
			
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			v.requestFocus();
			imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
		}
	}
	
	protected void hideKeyboard(View v)
	{
		if (v!=null&&getActivity()!=null)
		{
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			// Hides the keyboard using the view's window token; on large screens the view then
			// loses focus.
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			
			if (isLarge )
				v.clearFocus();
		}
	}
	
	protected void slideInTransition()
	{
		SharedClass.slideInTransition(getActivity());
	}
	
	protected void slideOutTransition()
	{
		SharedClass.slideOutTransition(getActivity());		
	}
	
	
	protected boolean isExist(String package_name)
	{
		PackageManager packageManager = getActivity().getPackageManager();
		boolean app_installed = false;
		try 
		{
		   // getPackageInfo throws NameNotFoundException for a package that is not installed,
		   // which gives false.
		   packageManager.getPackageInfo(package_name, PackageManager.GET_ACTIVITIES);
		   app_installed = true;
		}
		catch (PackageManager.NameNotFoundException e) 
		{
		   app_installed = false;
		}
		return app_installed;
	}
	
	protected void sendScreenView()
	{
		if (tracker!=null)
			sendScreenView(getActivity().getClass().getSimpleName()+"/"+ this.getClass().getSimpleName());
	}
	
	protected void sendScreenView(String name) 
	{			
		if (tracker!=null)
		{
			try
			{			
				// Large screens add "_Tablet", and the same name is sent to both trackers. Any
				// exception is swallowed.
				if (isLarge) name=name+"_Tablet";
				
				tracker.setScreenName(name);
				tracker.send(new HitBuilders.AppViewBuilder().build());
				global_tracker.setScreenName(name);
				global_tracker.send(new HitBuilders.AppViewBuilder().build());
			
				SharedClass.appendLog(name +" sent tracker ");
			}
			catch (Exception exc){}
		}
	}

	protected void sendTrackerEvent(String category, String action, String label)
	{
		if (tracker!=null)
		{
			try{
				// Events go only to the app tracker, not to the global one, and failures are
				// ignored.
				tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).build());
				SharedClass.appendLog(this.getClass().getSimpleName() + "sent tracker "+category+"|"+action+"|"+label);
			}catch (Exception exc){}
		}
	}
		
	protected void sendTrackerEvent(String category, String action, String label, long value)
	{
		if (tracker!=null)
		{
			try{
				tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).setValue(value).build());
				SharedClass.appendLog(this.getClass().getSimpleName() + "sent tracker "+category+"|"+action+"|"+label+"|"+value);
			}catch (Exception exc){}
		}
	}
	
	public interface OnFragmentInteractionListener 
	{
        void onFragmentInteraction(Uri uri);
    }
	
	
}
