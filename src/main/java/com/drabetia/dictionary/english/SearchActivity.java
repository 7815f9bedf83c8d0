/*
 * Hosts the SearchFragment and decides when it may search. Searching is allowed only when opening
 * the shared database returned 0, and this is applied either right after onCreate or, on large
 * screens with a shared launch, when the enter slide ends. onActivityResult sorts child results by
 * request code. Depending on the code, it refreshes ads, opens a word picked from history, runs a
 * returned searchWord, or applies a text-to-speech check to the details fragment held by the
 * search fragment. On the first start, onStart opens the word named in the intent, in the embedded
 * details on large screens or through SharedClass.openWord otherwise. Back on large screens first
 * closes an open search.
 */
package com.drabetia.dictionary.english;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.transition.Slide;
import android.transition.Transition;
import android.view.Gravity;
import android.view.WindowManager;

public class SearchActivity extends ActivityClass {
	
	SearchFragment searchFragment;
	/**
	 * Holds the openDB return code; -1 until the database is opened, and only 0 enables search.
	 */
	int result=-1;
	boolean create;
	/**
	 * Set when restoring from saved state; it stops onStart from opening the intent's word again.
	 */
	boolean recreate;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		
		boolean shared=false;

		Intent launchingIntent = getIntent();
		
		shared=launchingIntent.getBooleanExtra("shared", false);
		
        super.onCreate(savedInstanceState);
        
        recreate=false;

        // The slide path needs API 21+, a large screen, a true "shared" extra and a fresh start.
        // Unlike the details screens, it runs after super.onCreate.
        if(Build.VERSION.SDK_INT>=21 && isLarge && shared && savedInstanceState == null){
        		
            if (savedInstanceState == null) {
                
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
							// On this path search is enabled only when the slide ends; otherwise
							// the end of onCreate enables it through slide.
							allowSearch();													
						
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
			
			
				getWindow().setEnterTransition(enter_transition);;
               
            }
            else{
            	slide=true;
            }
            
            
    		
            Transition exit_transition = (Transition) new Slide(Gravity.LEFT);
			exit_transition.setDuration(200);
			exit_transition.excludeTarget(android.R.id.statusBarBackground, true);
			exit_transition.excludeTarget(android.R.id.navigationBarBackground, true);
		
			getWindow().setExitTransition(exit_transition);
        }
        else{
        	slide=true;
        }

		
		// Orientation is freed and the native libraries are loaded only on large screens; a load
		// failure is ignored.
		if(isLarge){
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
			try{
				   System.loadLibrary("soundtouch");
				   System.loadLibrary("soundstretch");
			}catch(java.lang.UnsatisfiedLinkError e){}
		}
		
		setContentView(R.layout.search_fragment);
		
		if(savedInstanceState!=null){
			recreate=true;
			SharedClass.checkPro(SearchActivity.this);
			SharedClass.initDB(SearchActivity.this);
			SharedClass.loadAndApplyPreferences(SearchActivity.this);
		}
		
		result=SharedClass.openDB();
	    
	    // Resize mode is used only on small layouts taller than five action bar heights. For
	    // example, a bar of 56 gives a threshold of 280, so a screen_h of 640 qualifies.
	    float actionBarHeight = this.getResources().getDimension(R.dimen.action_bar_height);
	    if(screen_h>actionBarHeight*5.0F && !isLarge)
	    {
       	 	this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	    }
	    
		searchFragment=(SearchFragment)getSupportFragmentManager().findFragmentById(R.id.search_fragment);
		// A "searchWord" extra is searched only on a fresh start, so a restored screen does not
		// repeat the search.
		if(savedInstanceState==null && launchingIntent.getStringExtra("searchWord")!=null) searchFragment.performSearchOutside(launchingIntent.getStringExtra("searchWord"));
		
		create=true;
		
		// Runs after openDB has set result, so allowSearch sees the real return code.
		if(slide){
			allowSearch();
		}
		
		
	}
	
	/**
	 * Any result other than 0, including the initial -1, leaves search disabled.
	 */
	private void allowSearch(){
		if(result==0){
			
			searchFragment.setAllowSearch(true);
	    
			
	    }
		else{
			
	    	searchFragment.setAllowSearch(false);
			
	    }
	}
	

	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data); 
        
              switch(requestCode) { 
              // A history pick comes back as RESULT_OK with a string "id" extra; it is opened
              // together with its "word" extra.
              case 0: 
            	  SharedClass.appendLog("READ HISTORY");
            	  if(!SharedClass.pro && searchFragment!=null && !isLarge){
						searchFragment.refreshAds();
				  }
                  if(resultCode==-1){
                	  if(!SharedClass.pro){
                	  }
                	  if(data!=null && data.getStringExtra("id")!=null){
						  SharedClass.openWord(this, data.getStringExtra("id"),
								  data.getStringExtra("word"),null);
        		      }
                  }
                  break;
              case 5: 
            	  SharedClass.appendLog("RESULT DETAILS");
            	  if(!SharedClass.pro && searchFragment!=null && !isLarge){
						searchFragment.refreshAds();
			      }
		              // A searchWord returned from a details screen is searched here instead of
		              // being passed further back.
		              if(resultCode==-1 && data!=null){
		            	  String searchWord=data.getStringExtra("searchWord");
		            	  if(searchWord!=null && searchFragment!=null)searchFragment.performSearchOutside(searchWord, false);
		                }
		              break;
              // After the returned word is searched, this activity finishes whatever the result
              // code.
              case 6: 
            	  SharedClass.appendLog("RESULT DETAILS2");
		              if(resultCode==-1 && data!=null){
		            	  String searchWord=data.getStringExtra("searchWord");
		            	  searchFragment.performSearchOutside(searchWord, false);
		                }
		              this.finish();
		              break;
              case 8: 
	            	  SharedClass.appendLog("SEARCH_PAGE");
	            	  if(!SharedClass.pro && searchFragment!=null && !isLarge){
							searchFragment.refreshAds();
				      }
			              
			              break;
              case 3: 
	            	  SharedClass.appendLog("SETTING");
	            	  if(!SharedClass.pro && searchFragment!=null && !isLarge){
							searchFragment.refreshAds();
				       }
			          if(resultCode==-1 ){
				            	  if(!SharedClass.pro){
				            		  
				            	  }
			          }
			          
			          if(searchFragment!=null && this.isLarge){
			        		searchFragment.refresh();
						}
			              
			          break;
              case 4: 
            	  // The details fragment belongs to the search fragment. Failure codes and any
            	  // unlisted code turn speech off, and only CHECK_VOICE_DATA_PASS turns it on.
            	  DetailsFragment detail=searchFragment.getDetailsF();
            	  if(searchFragment!=null){
            		  switch (resultCode) {
					  case TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL:
						 	{	
							 		if(detail!=null){
							 			detail.setTTS(false);
							 		}
								}
								break;
						  case TextToSpeech.Engine.CHECK_VOICE_DATA_BAD_DATA:
								{		
									if(detail!=null){
										detail.setTTS(false);
									}
								}
								break;
						  case TextToSpeech.Engine.CHECK_VOICE_DATA_MISSING_DATA:
								{		
									if(detail!=null){
										detail.setTTS(false);
									}
								}
								break;
						  case TextToSpeech.Engine.CHECK_VOICE_DATA_MISSING_VOLUME:
								{		
									if(detail!=null){
										detail.setTTS(false);
									}
								}
								break;
						  case TextToSpeech.Engine.CHECK_VOICE_DATA_PASS:
								{	
										SharedClass.appendLog("TTS OK");
										if(detail!=null){
											detail.setTTS(true);
										}
								}
								break;
						  default:
							  {
	            		  		if(detail!=null){
	            		  				detail.setTTS(false);
	            		  		}
							  }
							  break;
            		  }
            	  
				  }
				      break;
              default: 
	                  if(resultCode==-1 && data!=null){
	                	  String searchWord=data.getStringExtra("searchWord");
	                  }
	                  break;
              }
              
              // After every child result on small screens, the keyboard is shown again.
              if(searchFragment!=null && !isLarge){
            	  searchFragment.forceShowKeyboard();
            	  	  
              }
              
    } 
    
	
	
	/**
	 * Returns searchWord to the caller as RESULT_OK and finishes.
	 */
	private void returnResult(String searchWord){
		
		
		Intent i=new Intent();
		Bundle b=new Bundle();
		
		b.putString("searchWord",searchWord);
		i.putExtras(b);
		this.setResult(Activity.RESULT_OK, i);
		this.finish();
	}
	
	
    public void onDestroy() {
  	  	
    	searchFragment=null;
    	super.onDestroy();
  	
    }
    
	public void onStart(){
	  super.onStart();
	  // The intent's word opens only on the start that follows onCreate (create is still true),
	  // never after a restore, and only when both "id" and "word" extras exist.
	  if(searchFragment!=null && create && !recreate &&
			  this.getIntent().getStringExtra("word")!=null &&
			  this.getIntent().getStringExtra("id")!=null){
		   
	      if(isLarge){
	    	
	    	// A negative tap_count is left alone and not saved. Otherwise it is incremented and
	    	// written at once with commit; for example, 3 becomes 4 under the key "tap_count".
	    	if(SharedClass.tap_count>=0){
					SharedClass.tap_count++;
					SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
					SharedPreferences.Editor editor = sharedPrefs.edit();
					editor.putInt("tap_count", SharedClass.tap_count);
					editor.commit();
			}
	    	  
	    	  searchFragment.handleResultClick(
	    			  this.getIntent().getStringExtra("id"), 
	    			  this.getIntent().getStringExtra("word"), 
	    			  null);
	      }
	      else{
	    	  SharedClass.openWord(this, this.getIntent().getStringExtra("id"),
				  this.getIntent().getStringExtra("word"),null);
	      }
	  }
	}
    
    protected void onResume() {
    	
	  super.onResume();
	  
	  // Clearing create keeps later onStart calls, such as after returning from another screen,
	  // from reopening the word.
	  create=false;
	  
	} 

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
      super.onSaveInstanceState(savedInstanceState);
    }
    
    @Override
    public void onNewIntent(Intent intent){
    	super.onNewIntent(intent);
    	// Later getIntent calls see this intent, but onStart opens its word only while create is
    	// still true.
    	this.setIntent(intent);
    	
    }
    
    @Override
	public void onBackPressed() {
            // On large screens the first back press only hides an open search; the activity closes
            // only when checkSearch is false.
            if(!isLarge){
                    super.onBackPressed();
            }
            else{
            	SharedClass.appendLog("search sonBackPressed() ");
            	if(searchFragment.checkSearch()){
            		searchFragment.hideSearch();
            	}
            	else{
            		
            		super.onBackPressed();
            	}
            }
    }

}
