/*
 * Shows one dictionary entry in a DetailsFragment inside a dialog-style activity, which lets such
 * screens be stacked. Each screen gets an index, an optional title and the entry id and word from
 * its intent. Set-up follows the same order as the full-screen details activity: optional slide
 * transitions, database and billing, then fragment arguments. The title is initialised when the
 * enter slide ends or in the first onResume. Child results either unwind the stack, when they
 * carry home=true and the index is positive, or pass a searchWord back to the caller.
 * Text-to-speech check results switch speech on or off in the fragment. Billing is released on
 * back instead of in onDestroy.
 */
package com.drabetia.dictionary.english;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.transition.Slide;
import android.transition.Transition;
import android.view.Gravity;

import java.util.HashMap;

public class ResultDetailsSub extends DialogActivityClass {
	
	DetailsFragment detailsFragment;
	int word_id;
	boolean create;
	HashMap<String, String> result;
	String word;
	boolean ready=false;
	/**
	 * Comes from the "index" extra (default 1) and is passed to the fragment. A positive value
	 * lets a home result cascade back through this screen.
	 */
	int index=1;
	
	/**
	 * Calls initTitle for any message it gets, on the looper of the thread that built the
	 * activity.
	 */
	Handler initHandler=new Handler(){
		@Override
		public void handleMessage(Message msg){	
			    detailsFragment.initTitle();
		}
	};
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

	    boolean shared=false;
		
	    Intent launchingIntent = getIntent();
		
		shared=launchingIntent.getBooleanExtra("shared", false);
		
		index=launchingIntent.getIntExtra("index",1);
		
		// The animated path needs API 21+, a true "shared" extra and no saved state. Otherwise
		// slide is set, so onResume initialises the title directly. Transitions are set before
		// super.onCreate.
		if(Build.VERSION.SDK_INT>=21 && shared && savedInstanceState == null){
				
			if (savedInstanceState == null) {

				// Slides in from the right over 200 ms, leaving the system bar backgrounds in
				// place.
				Transition enter_transition = (Transition) new Slide(Gravity.RIGHT);
				enter_transition.setDuration(200);
				enter_transition.excludeTarget(android.R.id.statusBarBackground, true);
				enter_transition.excludeTarget(android.R.id.navigationBarBackground, true);
				enter_transition.addListener(new Transition.TransitionListener() {

					@Override
					public void onTransitionStart(Transition transition) {
						SharedClass.appendLog("onTransitionStart");
							
					}

					@Override
					public void onTransitionEnd(Transition transition) {
						SharedClass.appendLog("onTransitionEnd");
							// On this path the title and the ready flag are set only when the
							// slide completes.
							detailsFragment.initTitle();
							ready=true;													
						
					}

					@Override
					public void onTransitionCancel(Transition transition) {
						
					}

					@Override
					public void onTransitionPause(Transition transition) {
						
					}

					@Override
					public void onTransitionResume(Transition transition) {
						
					}
					
				});
			
			
				getWindow().setEnterTransition(enter_transition);
			} else {
					slide=true;
			}
			
			
			
			// The exit slide goes to the left, with the same duration and exclusions as the enter
			// slide.
			Transition exit_transition = (Transition) new Slide(Gravity.LEFT);
			exit_transition.setDuration(200);
			exit_transition.excludeTarget(android.R.id.statusBarBackground, true);
			exit_transition.excludeTarget(android.R.id.navigationBarBackground, true);
		
			getWindow().setExitTransition(exit_transition);
			
		}
		else {
			slide=true;
		}
		
		super.onCreate(savedInstanceState);
		
		// A missing native library is ignored, so the dialog still opens.
		try{
			   System.loadLibrary("soundtouch");
			   System.loadLibrary("soundstretch");
		}catch(java.lang.UnsatisfiedLinkError e){}
		
		
		if(isLarge)this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
		
		// Only a restored instance re-runs the pro check, database set-up and preferences before
		// the database is opened.
		if(savedInstanceState!=null){
				SharedClass.checkPro(ResultDetailsSub.this);
				SharedClass.initDB(ResultDetailsSub.this);
				SharedClass.loadAndApplyPreferences(ResultDetailsSub.this);
		}
		create=true;
		// A negative result calls finish, but onCreate still runs to its end.
		int result=SharedClass.openDB();
		if(result<0){
				this.finish();
		}
		this.setContentView(R.layout.details_fragment);
	    detailsFragment=(DetailsFragment)this.getSupportFragmentManager().findFragmentById(R.id.details_fragment);
	    
		Intent intent=getIntent();		
		// The id defaults to 0 and a null word becomes "".
		word_id=intent.getIntExtra("id",0);
		word=intent.getStringExtra("word");
		if(word==null)word="";
		// The dialog title changes only when a non-empty "title" extra is given; otherwise the
		// existing title stays.
		String t=intent.getStringExtra("title");
		if(t!=null && t.length()>0)setTitle(t); 
		
		detailsFragment.setId(word_id);
		detailsFragment.setWord(word);
		detailsFragment.setIndex(index);
		
		// An existing live controller is cleared before non-pro users get a new one in the shared
		// static.
		if(SharedClass.biller!=null && SharedClass.biller.getBiller()!=null){
				SharedClass.biller.clear();
		}
		
		if(!SharedClass.pro){
			SharedClass.biller=new BillingController(this);
			SharedClass.biller.init(false);		
		}
		
	    
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data); 
	    
	    SharedClass.appendLog("onActivityResult index subR "+index);
	    
	    // Example: a child returns RESULT_OK with home=true while index is 2. This screen sets its
	    // own result to home=true and calls onBackPressed, so its parent gets the same flag and
	    // can unwind in turn. If ready is still false, the result is set but onBackPressed does
	    // nothing.
	    if(resultCode==-1 && data.getBooleanExtra("home", false) && index>0){
	    	SharedClass.appendLog("auto home "+index);
    		Intent i = new Intent();
    		
    		i.putExtra("home", true);
    		
    		this.setResult(RESULT_OK, i);
    		 
	    	this.onBackPressed();
	    }
	    else{

	    	  // RESULT_OK is -1. Codes 1, 5, 6 and any unlisted code pass a non-null searchWord
	    	  // back; code 4 carries a text-to-speech voice-data check result in resultCode.
	    	  switch(requestCode) { 
	    	  case 1: 
		              if(resultCode==-1){
		            	  String searchWord=data.getStringExtra("searchWord");
		            	  if(searchWord!=null)returnResult(searchWord);
		              }
		              break;
		          case 5: 
			              if(resultCode==-1){
			            	  String searchWord=data.getStringExtra("searchWord");
			            	  if(searchWord!=null)returnResult(searchWord);
			                }
			              break;
		          case 6: 
				              if(resultCode==-1){
				            	  String searchWord=data.getStringExtra("searchWord");
				            	  if(searchWord!=null)returnResult(searchWord);
				                }
				              break;
		          case 4: 
							  switch (resultCode) {
							  // Every failure result turns speech off, and only
							  // CHECK_VOICE_DATA_PASS turns it on. Each case applies only when the
							  // fragment is in the layout.
							  case TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL:
								 	{			
										SharedClass.appendLog("CHECK_VOICE_DATA_FAIL");
										DetailsFragment detail=(DetailsFragment)getSupportFragmentManager()
												.findFragmentById(R.id.details_fragment);
										if(detail!=null && detail.isInLayout()){
											detail.setTTS(false);
										}
									}
									break;
							  case TextToSpeech.Engine.CHECK_VOICE_DATA_BAD_DATA:
									{		
										SharedClass.appendLog("CHECK_VOICE_DATA_BAD_DATA");
										DetailsFragment detail=(DetailsFragment)getSupportFragmentManager()
												.findFragmentById(R.id.details_fragment);
										if(detail!=null && detail.isInLayout()){
											detail.setTTS(false);
										}
									}
									break;
							  case TextToSpeech.Engine.CHECK_VOICE_DATA_MISSING_DATA:
									{		
										SharedClass.appendLog("CHECK_VOICE_DATA_MISSING_DATA");
										DetailsFragment detail=(DetailsFragment)getSupportFragmentManager()
												.findFragmentById(R.id.details_fragment);
										if(detail!=null && detail.isInLayout()){
											detail.setTTS(false);
										}
									}
									break;
							  case TextToSpeech.Engine.CHECK_VOICE_DATA_MISSING_VOLUME:
									{		
										SharedClass.appendLog("CHECK_VOICE_DATA_MISSING_VOLUME");
										DetailsFragment detail=(DetailsFragment)getSupportFragmentManager()
												.findFragmentById(R.id.details_fragment);
										if(detail!=null && detail.isInLayout()){
											detail.setTTS(false);
										}
									}
									break;
							  case TextToSpeech.Engine.CHECK_VOICE_DATA_PASS:
									{	
											SharedClass.appendLog("TTS OK");
											DetailsFragment detail=(DetailsFragment)getSupportFragmentManager()
													.findFragmentById(R.id.details_fragment);
											if(detail!=null && detail.isInLayout()){
												detail.setTTS(true);
											}
									}
									break;
							  }
						      break;
		          default: 
			              if(resultCode==-1){
			            	  String searchWord=data.getStringExtra("searchWord");
			            	  if(searchWord!=null)returnResult(searchWord);
			              }
			              break;	        
	          }
	    }
	}
	
	/**
	 * Returns searchWord to the caller as RESULT_OK and closes this dialog.
	 */
	private void returnResult(String searchWord){
		
		
		Intent i=new Intent();
		Bundle b=new Bundle();
		
		b.putString("searchWord",searchWord);
		i.putExtras(b);
		this.setResult(RESULT_OK, i);
		this.finish();
	}


    @Override
    public void onBackPressed() {
    	// Back is ignored until ready. For non-pro users, the billing controller is then cleared
    	// and the static nulled before the activity is popped.
    	if(ready){
        	
				if(SharedClass.biller!=null && !SharedClass.pro){
					if(SharedClass.biller.getBiller()!=null){
							SharedClass.biller.clear();
					}
					SharedClass.biller=null;
				}
			
				super.onBackPressed();
		}
        
    }
    

	
	
    public void onDestroy() {
    	     
    	// Only drops the fragment reference, because billing was already released in
    	// onBackPressed.
    	detailsFragment=null;
    	super.onDestroy();
    	
    }
    
    protected void onResume() {
		
		// Runs before super.onResume and rebuilds billing only when none exists, the user is not
		// pro and pause is set.
		if(SharedClass.biller==null && !SharedClass.pro && pause){
			SharedClass.biller=new BillingController(ResultDetailsSub.this);
			SharedClass.biller.init(false, this);		
			SharedClass.appendLog("recreate biller");
		}
		
		super.onResume();
		
		// On the first resume after onCreate, the non-animated path initialises the title and
		// enables back.
		if(create){
			
			if(slide){
				detailsFragment.initTitle();
				ready=true;
			}
			
			if(!SharedClass.pro && isLarge2){
			}
		}
		
		// Clearing create keeps later resumes from repeating the title set-up; pause is reset too.
		create=false;
		
		
		
		pause=false;

    }
    

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
      super.onSaveInstanceState(savedInstanceState);
    }
    
    protected void onStop() {
  
      super.onStop();
  
    }
    
    public void onStart(){
      super.onStart();
    }

    
    @Override
    public void onNewIntent(Intent intent){
    	super.onNewIntent(intent);
    	// Stores the new intent, so later getIntent calls read its extras.
    	this.setIntent(intent);
    }
	
	

}
