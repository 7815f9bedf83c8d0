/*
 * Builds the settings screen. onCreate loads the voice-choice arrays and preferences, starts a
 * BillingController and a background CheckPriceTask when the user is not pro, and calls initUI
 * once to wire the rows. Each row either writes a SharedPreferences key and mirrors it into a
 * static SharedClass field (voice, font size, speech speed, definition mode), or launches an
 * intent, a dialog or a context menu. onResume calls updateUI, which reads the stored preferences
 * back into the row labels and hides the remove-ads row for pro users. Purchase and restore
 * outcomes arrive on purchaseresult_timeHandler, which shows the result and re-runs onResume.
 * onDestroy cancels the price task, clears the billing controller and drops the view references.
 */
package com.drabetia.dictionary.english;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.customtabs.CustomTabsIntent;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.drabetia.dictionary.english.util.Base64;
import com.drabetia.dictionary.english.util.Base64DecoderException;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Suppresses the NewApi lint. Version-dependent calls below sit behind Build.VERSION.SDK_INT
 * checks, and the unchecked suppression covers the cast of msg.obj to a HashMap in configHandler.
 */
@SuppressLint("NewApi")
@SuppressWarnings({ "deprecation", "unchecked" })
public class Settings extends ActivityClass {
	
	// Static handle to the current instance, set in onCreate and nulled in onDestroy.
	private static Activity activity;
	public static Handler finish_handler;	
	private View setting_item,setting_voice,setting_font,setting_about,setting_other,setting_input,setting_help;
	private View remove_ads,remove_ads_spacer;	
	private SharedPreferences sharedPrefs;
	private LayoutInflater inflater;	
	// Lookup maps between stored preference values and list positions. Of these, voice1_id2 (value
	// to index) is filled when the voice dialog is first built; the rest are only cleared and
	// nulled in onDestroy if they were set.
	private HashMap<String,Integer> suggest_id2,details_id2,voice1_id2,voice2_id2;
	private HashMap<Integer,String> suggest_id,details_id,voice1_id,voice2_id;
	private TextView suggest_value,voice_value,voice_value2,details_value,font_value,price_value;
	// Choice dialogs are built on the first tap of their row, cached here and shown again on later
	// taps. Null means the dialog is not built yet or building it threw.
	private Dialog suggest_dialog,details_dialog,voice_dialog1,voice_dialog2,font_dialog,def_dialog;	
	// init turns true at the end of initUI. updateUI does nothing before that, and CheckPriceTask
	// waits on it (or on price_value) before reading the price. isDialog, set false in onCreate,
	// gates the outside-touch finish in onTouchEvent.
	private boolean isDialog,init = false;
	// voice1 holds the stored values and voice1_str the matching labels, index for index. def_str
	// holds the two definition-mode labels: position 0 for list mode, 1 otherwise.
	private String[] details,suggests,voice2,voice1,detail_str,suggest_str,voice2_str,voice1_str,def_str;
	private HashMap<String,String> suggest_map,details_map,voice2_map,voice1_map;
	private Bundle fb_params;
	private SeekBar voice_bar;
	// Created only while the user is not pro, in onCreate or in onResume if still null, and
	// cleared in onDestroy.
	private BillingController biller;
	private SwitchCompat search_phonetic_toggle;
	private TextView def_value;	
	
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}
	
	// Dismissed and nulled by configHandler and by onDestroy.
	private ProgressDialog progressDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		
		  // Reset before super.onCreate, so the outside-touch finish in onTouchEvent stays off for
		  // this screen.
		  isDialog = false;
		  super.onCreate(savedInstanceState);
		  // On large screens the orientation follows the user's setting rather than any fixed
		  // orientation.
		  if(isLarge)
			  this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
		  setContentView(R.layout.setting);
		  // getSupportActionBar is dereferenced right after with no null check, so setActionBar
		  // must leave a support action bar in place for the home-as-up arrow.
		  setActionBar(); 
		  ActionBar actionBar = getSupportActionBar(); 
		  actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true); 	
			
			// Below API 21 the layout's shading view is made visible; on newer versions it keeps
			// the visibility set in the layout.
			if (Build.VERSION.SDK_INT < 21){	
				findViewById(R.id.shading).setVisibility(View.VISIBLE);
			}

		  
		  activity = this;
		  
		  // When the activity is recreated from saved state, the static SharedClass billing fields
		  // (package name, product id, public key) are filled again from resources before checkPro
		  // runs.
		  if(savedInstanceState != null)
		  {
			  SharedClass.package_name = this.getPackageName(); 
			  SharedClass.pro_id = this.getResources().getString(R.string.pro_id);
			  SharedClass.public_key = this.getResources().getString(R.string.public_key);
			  // A Base64DecoderException is swallowed, which leaves public_key as the undecoded
			  // resource string.
			  try{
				  SharedClass.public_key = new String(Base64.decode(SharedClass.public_key));	
			  }catch(Base64DecoderException e){}
		  }
		  
		  // checkPro runs before the SharedClass.pro test, so whether billing is set up depends on
		  // its result.
		  SharedClass.checkPro(this);
		  SharedClass.loadAndApplyPreferences(this);
		  if(!SharedClass.pro)
		  {
			  biller = new BillingController(this);
			  biller.init(false);
			  
			  // Cancels any earlier price task still running, so the price_task field always
			  // refers to the one poller started here.
			  if(price_task != null && !price_task.isCancelled())
				  price_task.cancel(true);
			  // Starts before initUI, so price_value is still null at this point. The task's
			  // second wait loop holds off fetching the price until initUI has assigned it.
			  price_task = new CheckPriceTask();
			  price_task.execute(new BillingController[]{biller});
		  }
		  
		  inflater = (LayoutInflater)this.getSystemService(LAYOUT_INFLATER_SERVICE);
		  sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		  
		  // voice_choice and voice_choice_str are used as parallel arrays. The loop pairs each
		  // stored value with its label by index, so voice1_str must be at least as long as voice1
		  // or the loop throws.
		  voice1 = getResources().getStringArray(R.array.voice_choice);
		  voice1_str = getResources().getStringArray(R.array.voice_choice_str);
		  voice1_id = new HashMap<Integer, String>();
		  voice1_id2 = new HashMap<String,Integer>();
		  voice1_map = new HashMap<String,String>();
		  
		  for(int i = 0 ; i < voice1.length;i++){
		    voice1_map.put(voice1[i], voice1_str[i]);
		  }			
		  
		  def_str = getResources().getStringArray(R.array.definition_str); 
		  
		  
		  // The voice block's header reuses the shared title view, and its parent container is
		  // shown explicitly.
		  TextView tv = (TextView)findViewById(R.id.setting_voice).findViewById(R.id.title);
		  tv.setText(R.string.sound);
		  ((View)tv.getParent()).setVisibility(View.VISIBLE);
			
		  setting_voice = findViewById(R.id.setting_voice);
		  setting_font = findViewById(R.id.setting_font);
		  setting_other = findViewById(R.id.setting_other);
		  setting_about = findViewById(R.id.setting_about);
		  setting_help = findViewById(R.id.setting_help); 	 
		  // The help row is hidden on every launch.
		  setting_help.setVisibility(View.GONE);
		  // Wires the rows once; updateUI, called from onResume, then fills in the current values.
		  initUI();	  
	}
	
	// Receives purchase and restore outcomes handed to BillingController through startPurchase and
	// startRestore. The message data carries an action string and a display message. Action "paid"
	// switches the title to thanks and stores hide_app true in the default preferences. "refunded"
	// and any other action keep the generic purchase_result title.
	Handler purchaseresult_timeHandler = new Handler() {
		
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			
			Bundle input = msg.getData();
			String title = getResources().getString(R.string.purchase_result);
			// getString("action") is compared without a null check, so every message sent here
			// must carry an action key.
			if(input.getString("action").equals("paid"))
			{
				title = getResources().getString(R.string.thanks);
				
				SharedPreferences def_sharedpref = PreferenceManager.getDefaultSharedPreferences(Settings.this);
		 	   	SharedPreferences.Editor def_editor = def_sharedpref.edit();
		 	   	def_editor.putBoolean("hide_app", true);
		 	    def_editor.commit();
			}
			else if(input.getString("action").equals("refunded"))
			{
				
			}
			// Any exception while building or showing the result dialog is swallowed, and the
			// onResume call below still runs.
			try
			{
				LayoutInflater vi = (LayoutInflater) Settings.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				String message = input.getString("message");
				
				AlertDialog.Builder rate_dialog = new AlertDialog.Builder(Settings.this);
				rate_dialog.setTitle(title);  
				rate_dialog.setMessage(message);
				rate_dialog.setNeutralButton(Settings.this.getResources().getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						
								@Override
								public void onClick(DialogInterface dialog, int which) {
									
									dialog.dismiss();
								}
							});
				   
	            
	            AlertDialog alertDialog = rate_dialog.create();
	            alertDialog.show();
			}catch(Exception e){}
			
			
			// Calls onResume directly so updateUI checks SharedClass.pro again and hides or shows
			// the remove-ads row. It also recreates the billing controller if that had been
			// cleared.
			Settings.this.onResume();
		}
		
	};
	
	// Handles a result message only while the activity is not finishing, and closes the progress
	// dialog first. A non-negative what with a map in obj is passed to
	// SharedClass.checkUpdateInformation; a negative what shows the no_config notice.
	private Handler configHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
	    	// All UI work is skipped once the activity is finishing, so no dialog is attached to a
	    	// closing window.
	    	if (!Settings.this.isFinishing()) {
	    		
	    		if (progressDialog != null) {
	    			progressDialog.dismiss();
	    		}
	    		progressDialog = null;
	    	
				// A non-negative what with a null obj does nothing beyond closing the progress
				// dialog.
				if(msg.what >= 0){
					if(msg.obj != null){
						HashMap<String,String> updateMap = (HashMap<String, String>) msg.obj;
						SharedClass.checkUpdateInformation(Settings.this, updateMap, true);
						// The map is emptied after use, so whoever sent it must not rely on its
						// contents afterwards.
						updateMap.clear();					
					}
				}else{
					try{
						AlertDialog.Builder lv_Builder = new AlertDialog.Builder(Settings.this);
						lv_Builder.setTitle(R.string.notice);
						DialogInterface.OnClickListener listener_yes = new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
						    }
						};
						lv_Builder.setMessage(R.string.no_config);
						lv_Builder.setNeutralButton(getResources().getString(R.string.ok), listener_yes);
						AlertDialog alertDialog = lv_Builder.create();
						alertDialog.show();	
					}catch(Exception e){SharedClass.appendLog(e);}
				}
	    }
	}
    };
	
	// Background poller. It waits for the BillingController passed as its only parameter to become
	// ready and for the remove-ads row to exist, then hands the price string to onPostExecute on
	// the UI thread.
	class CheckPriceTask extends AsyncTask<BillingController,String,String>{
		
		
		@Override
		protected void onPreExecute(){
			// price_value is null when the task is started from onCreate, so the row is only
			// hidden here when the task is restarted after initUI.
			if(price_value != null)
				price_value.setVisibility(View.GONE);
		}	
		
		@Override
		protected String doInBackground(BillingController... parms) {
			
			try{
				// Loops without sleeping until isReady returns true or the task is cancelled.
				while(!isCancelled()){					
					if(parms[0].isReady())
						break;
				}
				
				// Second wait. initUI assigns price_value and sets init at its end, so the price
				// is fetched only once the row can show it. Cancelling first falls through to the
				// empty result.
				while(!isCancelled()){
					if(price_value != null || Settings.this.init)
						return parms[0].getPrice();
				}
			}catch(Exception e){SharedClass.appendLog(e);}
			// An empty string means the task was cancelled or threw; onPostExecute then leaves the
			// row as it is.
			return "";
		}
		
		@Override
        protected void onProgressUpdate(String... progress) {
            super.onProgressUpdate(progress);            
        }
		
		@Override
        protected void onPostExecute(String result) {			
			try{
				// Only a non-empty price is shown. A null result throws on length(), and the throw
				// is swallowed, so the row likewise stays unchanged.
				if(result.length() > 0){
					price_value.setVisibility(View.VISIBLE);
					price_value.setText(result);
				}
			}catch(Exception e){}
			
			super.onPostExecute(result);	    		
        }		
	}
	
	// Holds the latest price poller so onCreate, onResume and onDestroy can cancel it.
	CheckPriceTask price_task = null;
	
	// Finds each settings row, sets its label, background and click listener, and keeps the value
	// TextViews in fields for updateUI. The init flag makes the body run only once per instance,
	// however often it is called.
	private void initUI(){
		

		if(!init){
			
			
			ViewGroup v = (ViewGroup)Settings.this.findViewById(R.id.container_voice);
			
			setting_item = findViewById(R.id.voice_speed);	 
			// The speed row swaps the normal label layout for the slider layout.
			setting_item.findViewById(R.id.setting_type_normal).setVisibility(View.GONE);
			setting_item.findViewById(R.id.setting_type_slide).setVisibility(View.VISIBLE);
			
			SharedClass.setTint(Settings.this, (ImageView)setting_item.findViewById(R.id.left_img), 
					R.drawable.slow, R.color.word_color5, R.color.word_color5, R.color.word_color5, false);
			
			SharedClass.setTint(Settings.this, (ImageView)setting_item.findViewById(R.id.right_img), 
					R.drawable.fast, R.color.word_color5, R.color.word_color5, R.color.word_color5, false);					
			
			voice_bar = (SeekBar)setting_item.findViewById(R.id.slide_bar);
			// Slider positions map one-to-one onto sound_speed_values indexes. With five entries,
			// for example, the bar runs from 0 to 4.
			voice_bar.setMax(SharedClass.sound_speed_values.length - 1);	
			voice_bar.setOnSeekBarChangeListener(new OnSeekBarChangeListener(){

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					
					
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					
				}

				// Applies only the position at release, so dragging does not write the preference
				// at every step. The index is stored under sound_speed and copied into SharedClass
				// together with the matching entries of sound_speed_values and
				// sound_speed_values_tts, which are indexed alike.
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					int value = seekBar.getProgress();
		       		
		       		// Clamps to the last valid index as a guard before indexing the arrays.
		       		if(seekBar.getProgress() >= SharedClass.sound_speed_values.length)
		       			value = SharedClass.sound_speed_values.length - 1;
		       		
		       		// If sharedPrefs is already null (after onDestroy), the preference write is
		       		// skipped but the SharedClass fields are still updated.
		       		if(sharedPrefs != null){	       			
		    	   		SharedPreferences.Editor editor = sharedPrefs.edit();
	   			       	editor.putInt("sound_speed", value);   		                                                
	   			       	editor.commit();
	   			    }
		       		
		       		SharedClass.sound_speed_index = value;
		       		SharedClass.sound_speed = SharedClass.sound_speed_values[SharedClass.sound_speed_index];
		       		SharedClass.sound_speed_tts = SharedClass.sound_speed_values_tts[SharedClass.sound_speed_index];
					
				}
				
			});
			
			setting_item = findViewById(R.id.voice_1);
			((ImageView)setting_item.findViewById(R.id.icon)).setVisibility(View.GONE);
			((TextView)setting_item.findViewById(R.id.name)).setText(Settings.this.getString(R.string.voice1_type));
			if(Build.VERSION.SDK_INT >= 21){
				
				setting_item.setBackgroundResource(R.drawable.button);
			}			
			
			voice_value = (TextView)setting_item.findViewById(R.id.value);
			voice_value.setVisibility(View.VISIBLE);
			setting_item.setOnClickListener(new View.OnClickListener() {
			    	   
						@Override
						public void onClick(View v) {
							
							// The dialog is built on the first tap and cached in voice_dialog1.
							if(voice_dialog1 == null){
								try
								{
									AlertDialog.Builder rate_dialog = new AlertDialog.Builder(Settings.this);				
									rate_dialog.setCancelable(false);		
									rate_dialog.setTitle(R.string.voice1_type);						
								    
									// Reads the stored voice value, falling back to default_voice1
									// when none is saved.
									String value_str = sharedPrefs.getString("voice1", Settings.this.getString(R.string.default_voice1));			
									
									// Rebuilds the value-to-index map from voice1. The stored
									// value must be one of voice1's entries; otherwise get returns
									// null, unboxing it throws, the catch swallows the error,
									// voice_dialog1 stays null and the tap shows nothing.
									for(int i=0 ; i < voice1.length;i++){
										voice1_id2.put(voice1[i], i);
									}
									
							        rate_dialog.setSingleChoiceItems(voice1_str, voice1_id2.get(value_str), new DialogInterface.OnClickListener() {
							            // A selection saves the chosen voice1 value, updates the
							            // row label through voice1_map and SharedClass.voice1,
							            // then closes the dialog.
							            public void onClick(DialogInterface dialog, int whichButton) {
							            	
							            	SharedPreferences.Editor editor = sharedPrefs.edit();
							            	String value = voice1[whichButton];
							            	editor.putString("voice1", value);
								            editor.commit();
								            
								            voice_value.setText(voice1_map.get(value));
								            SharedClass.voice1 = value;
								            dialog.dismiss();
							            }
						        });
							        
							        
							   rate_dialog.setNeutralButton(R.string.cancel,
							   new DialogInterface.OnClickListener() {
													
													@Override
													public void onClick(DialogInterface dialog, int whichButton) {
														
														dialog.dismiss();
													}
												});
							   
						            
						        voice_dialog1 = rate_dialog.create();	   
								// A touch outside closes the cached dialog without changing the
								// stored choice.
								voice_dialog1.setCanceledOnTouchOutside(true);		
							}catch(Exception e){}	
					     }
				   	  
				      if(voice_dialog1 != null)
				    	  voice_dialog1.show();
					}
	        });
			
			setting_item = findViewById(R.id.search_tips);
			((ImageView)setting_item.findViewById(R.id.icon)).setVisibility(View.GONE);
			((TextView)setting_item.findViewById(R.id.name)).setText(Settings.this.getString(R.string.tips));
			// Opens GeneralInfo with the tips layout and title resource ids as extras, followed by
			// the shared slide-in transition.
			setting_item.setOnClickListener(new View.OnClickListener() {						
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(Settings.this,GeneralInfo.class);	
					intent.putExtra("layout",R.layout.tips);
					intent.putExtra("title", R.string.tips_title);
					startActivity(intent);
					SharedClass.slideInTransition(Settings.this);
				}            
	        });	        

			if(Build.VERSION.SDK_INT >= 11)
				setting_item.setBackgroundResource(R.drawable.button);		
			
			v = (ViewGroup)Settings.this.findViewById(R.id.container_font);
			
			setting_item = findViewById(R.id.font_size);	
			((ImageView)setting_item.findViewById(R.id.icon)).setVisibility(View.GONE);
			
			// font_value is filled by updateUI and changed again when a size is picked.
			font_value = (TextView)setting_item.findViewById(R.id.value);
			setting_item.findViewById(R.id.value).setVisibility(View.VISIBLE);
			if(Build.VERSION.SDK_INT >= 11){
				setting_item.setBackgroundResource(R.drawable.button);
			}
			((TextView)setting_item.findViewById(R.id.name)).setText(R.string.font_size);	
			setting_item.setOnClickListener(new View.OnClickListener() {
			    	   
						@Override
						public void onClick(View v) {
							
							if(font_dialog == null){
								// Labels are added in index order 0 to 4, matching the font_size
								// values that updateUI's switch decodes.
								final ArrayList<String> font_size_list = new ArrayList<String>();
								font_size_list.add(Settings.this.getString(R.string.font_size_extra_small));
								font_size_list.add(Settings.this.getString(R.string.font_size_small));
								font_size_list.add(Settings.this.getString(R.string.font_size_normal));
								font_size_list.add(Settings.this.getString(R.string.font_size_large));
								font_size_list.add(Settings.this.getString(R.string.font_size_extra_large));
								try
								{
									AlertDialog.Builder rate_dialog = new AlertDialog.Builder(Settings.this);				
									rate_dialog.setCancelable(false);		
									rate_dialog.setTitle(R.string.font_size);
									
									FontSizeAdapter adapter = new FontSizeAdapter(Settings.this,font_size_list);
									
									// The clicked position is stored directly as the font_size
									// index and copied to SharedClass.font_size_index.
									// FontSizeAdapter reads that field to tick the current row the
									// next time the list is drawn.
									rate_dialog.setAdapter(adapter, new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int item) {
											SharedPreferences.Editor editor = sharedPrefs.edit();						            	
											editor.putInt("font_size", item);
											editor.commit();			            
											SharedClass.font_size_index = item;
											dialog.dismiss();
									            	
									        // font_size_list is the same list the adapter draws,
									        // so position item always names the size just chosen.
									        font_value.setText(font_size_list.get(item));
										}});							    
							           
							   rate_dialog.setNeutralButton(R.string.cancel,
							   new DialogInterface.OnClickListener() {
													
													@Override
													public void onClick(DialogInterface dialog, int whichButton) {
														
														dialog.dismiss();
													}
												});
							   
						            
						        font_dialog = rate_dialog.create();	   
								font_dialog.setCanceledOnTouchOutside(true);		
							}catch(Exception e){}	
					     }
				   	  
				      if(font_dialog != null)
				      		font_dialog.show();
					}
	        });
			 setting_item = findViewById(R.id.def_type);
			((ImageView)setting_item.findViewById(R.id.icon)).setVisibility(View.GONE);
			((TextView)setting_item.findViewById(R.id.name)).setText(Settings.this.getString(R.string.show_definitions));	 
			if(Build.VERSION.SDK_INT >= 11)
				setting_item.setBackgroundResource(R.drawable.button);			
			def_value = (TextView)setting_item.findViewById(R.id.value);
			def_value.setVisibility(View.VISIBLE);
			
			setting_item.setOnClickListener(new View.OnClickListener() {
		    	   
				@Override
				public void onClick(View v) {
					
					if(def_dialog == null){
						try
						{
							AlertDialog.Builder rate_dialog = new AlertDialog.Builder(Settings.this);				
							rate_dialog.setCancelable(false);		
							rate_dialog.setTitle(R.string.show_definitions);	
							
							// list_mode true maps to choice 0 and false to choice 1. The stored
							// default is true, so a fresh install shows choice 0 selected.
							boolean list_mode = sharedPrefs.getBoolean("list_mode",true);							
							
					        rate_dialog.setSingleChoiceItems(def_str, list_mode ? 0 : 1, new DialogInterface.OnClickListener() {
					            public void onClick(DialogInterface dialog, int whichButton) {
					            	
					            	SharedPreferences.Editor editor = sharedPrefs.edit();
					            	// Any choice other than 1 counts as list mode.
					            	boolean value = whichButton == 1 ? false : true;
					            	editor.putBoolean("list_mode", value);
						            editor.commit();
						            
						            SharedClass.list_mode = value;
						            if(value)
						            	def_value.setText(def_str[0]);
						            else def_value.setText(def_str[1]);
						            
						            dialog.dismiss();
					            }
				        });
					        
					        
					   rate_dialog.setNeutralButton(R.string.cancel,
					   new DialogInterface.OnClickListener() {
											
											@Override
											public void onClick(DialogInterface dialog, int whichButton) {
												
												dialog.dismiss();
											}
										});
					   
				            
					    def_dialog = rate_dialog.create();	   
						def_dialog.setCanceledOnTouchOutside(true);		
					}catch(Exception e){}	
			     }
		   	  
			      if(def_dialog != null)
			    	  def_dialog.show();
				}
		    });
			
			
			v = (ViewGroup)Settings.this.findViewById(R.id.container_other);	
			
			setting_item = findViewById(R.id.remove_ads);
			((ImageView)setting_item.findViewById(R.id.icon)).setVisibility(View.GONE);
			((TextView)setting_item.findViewById(R.id.name)).setText(Settings.this.getString(R.string.remove_ads));
			
			// The price shows at once only if biller already holds a non-empty price. An empty
			// price hides the row's value, and a null price leaves it for CheckPriceTask to fill.
			price_value = (TextView)setting_item.findViewById(R.id.value);
			if(biller != null && biller.getPrice() != null){
				if(biller.getPrice().equals(""))
					price_value.setVisibility(View.GONE);
				else{
					price_value.setVisibility(View.VISIBLE);
					price_value.setText(biller.getPrice());
				}
			}
			
    		setting_item.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View view) {
                	
            		// The purchase dialog needs connectivity; without it the tap only shows an
            		// error toast.
            		if(Settings.this.checkInternetConnection())
            		{
            			try
                		{    
                			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
    						View dialoglayout = inflater.inflate(R.layout.center_dialog, null);
    						
    						AlertDialog.Builder rate_dialog = new AlertDialog.Builder(Settings.this);				
    						rate_dialog.setView(dialoglayout);		
    						rate_dialog.setTitle(R.string.remove_ads);	 
    						rate_dialog.setMessage(R.string.remove_ads_desc);	 
    						rate_dialog.setCancelable(false);		    
    						
    						// The three buttons below are added to the custom layout's wrapper in
    						// this order: purchase, restore, decline.
    						ViewGroup wrapper = (ViewGroup)dialoglayout.findViewById(R.id.wrapper_content);
    						
    						final AlertDialog alertDialog = rate_dialog.create();
    						
    						alertDialog.setCanceledOnTouchOutside(true);
    						
    						Button btn = (Button)inflater.inflate(R.layout.btn, null, false);
    						btn.setText(R.string.check_price);
    						
    						// Once the price is known, every % in check_price2 is replaced by it,
    						// since String.replace is not limited to the first match. For example,
    						// a price of 1.99 puts 1.99 in place of each %.
    						if(biller != null && biller.getPrice().length() > 0){
    							btn.setText(Settings.this.getString(R.string.check_price2).replace("%", biller.getPrice()));    								
    						}
    						
    						btn.setOnClickListener(new OnClickListener(){
								@Override
								public void onClick(View arg0) {
									
									// The dialog closes before the purchase starts; the outcome
									// comes back later on purchaseresult_timeHandler.
									alertDialog.dismiss();			
									
									Settings.this.sendTrackerEvent("Purchase action", "Prepare Payment", " Settings Tap Purchase", (long)1);
									
									if(biller != null){									 
										biller.startPurchase(purchaseresult_timeHandler);
									}
								}		    							
    						});
    						wrapper.addView(btn);
    						
    						btn = (Button)inflater.inflate(R.layout.btn, null, false);
    						btn.setText(R.string.purchase_restore);
    						
    						btn.setOnClickListener(new OnClickListener(){
    							@Override
    							public void onClick(View arg0) {
    								
    								alertDialog.dismiss();	    								
    								
    								if(biller != null){									 
    									biller.startRestore(purchaseresult_timeHandler);
    								}
    							}		    							
    						});
    						wrapper.addView(btn);
    						
    						btn = (Button)inflater.inflate(R.layout.btn, null, false);
    						btn.setText(R.string.no_thanks);
    						
    						btn.setOnClickListener(new OnClickListener(){
								@Override
								public void onClick(View arg0) {
									Settings.this.sendTrackerEvent("Purchase action", "Prepare Payment", "Tap Cancel", (long)1);
									alertDialog.dismiss();
								}		    							
    						});
    						wrapper.addView(btn);
    						// Cancelling the dialog sends the same Tap Cancel event as the No
    						// thanks button.
    						alertDialog.setOnCancelListener(new OnCancelListener(){
    							@Override
    							public void onCancel(DialogInterface dialog) {
    								Settings.this.sendTrackerEvent("Purchase action", "Prepare Payment", "Tap Cancel", (long)1);
                					
               					}
               				});	
    						alertDialog.setOnDismissListener(new OnDismissListener(){	    							
    							@Override
    							public void onDismiss(DialogInterface arg0) {		
    							}
               				});
    				        alertDialog.show();   
                		}
                		catch(Exception e){}
            		}
            		else Toast.makeText(Settings.this, R.string.error_internet, Toast.LENGTH_SHORT).show();                		
                }            
	        });
			
    		if(Build.VERSION.SDK_INT >= 11)
				setting_item.setBackgroundResource(R.drawable.button);
    		
    		// Kept so updateUI can hide this row and its spacer for pro users.
    		remove_ads = setting_item;
    		remove_ads_spacer = findViewById(R.id.remove_ads_spacer);
			
			
			
			setting_item = findViewById(R.id.share);	 
			((TextView)setting_item.findViewById(R.id.name)).setText(Settings.this.getString(R.string.sharing));
			// The tag is what onCreateContextMenu matches to pick the sharing items.
			setting_item.setTag("share");
			// Shares the share_msg text plus SharedClass.getShareLink2's link through a text/plain
			// chooser. The tracker event fires only when SharedClass.isFullTracker is set, and any
			// exception is swallowed.
			setting_item.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {		
                	try{
						if(SharedClass.isFullTracker){							
								Settings.this.sendTrackerEvent("Button Action", "Tap Share", "" + SharedClass.tap_count, (long)1);
								
						}
						Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
						sharingIntent.setType("text/plain");
						sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.share_msg) + "\n" + SharedClass.getShareLink2(Settings.this) );		
						startActivity(Intent.createChooser(sharingIntent, 	Settings.this.getString(R.string.sharing)));
					}catch(Exception e){}
                } 
	        });
			if(Build.VERSION.SDK_INT >= 11)
				setting_item.setBackgroundResource(R.drawable.button);		
			
			v = (ViewGroup)Settings.this.findViewById(R.id.container_about);
			
			setting_item = findViewById(R.id.about);	 
			setting_item.setTag("about");
			((TextView)setting_item.findViewById(R.id.name)).setText(Settings.this.getString(R.string.pref_cat_3));	 
			
			setting_item.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View view) {		
					// Registering, opening and unregistering in one step shows the context menu on
					// a plain tap, and unregistering keeps a later long press from opening it. The
					// view's tag decides which items onCreateContextMenu adds.
					registerForContextMenu(view);
					openContextMenu(view);
					unregisterForContextMenu(view);
				} 
	        });
			if(Build.VERSION.SDK_INT >= 11)
				setting_item.setBackgroundResource(R.drawable.button);		
			
			setting_item = findViewById(R.id.feedback);	 
			setting_item.setTag("feedback");
			((TextView)setting_item.findViewById(R.id.name)).setText(Settings.this.getString(R.string.feedback_support));	 
			
			setting_item.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                	registerForContextMenu(v);
    				openContextMenu(v);
    				unregisterForContextMenu(v);
                } 
	        });
			if(Build.VERSION.SDK_INT >= 11)
				setting_item.setBackgroundResource(R.drawable.button);	
			
			setting_item = findViewById(R.id.ack);
			((ImageView)setting_item.findViewById(R.id.icon)).setVisibility(View.GONE);
			((TextView)setting_item.findViewById(R.id.name)).setText(getString(R.string.ack_title));
			setting_item.setOnClickListener(new View.OnClickListener() {						
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(Settings.this,GeneralInfo.class);	
					intent.putExtra("layout",R.layout.ack);
					intent.putExtra("title", R.string.ack_title);
					startActivity(intent);
					SharedClass.slideInTransition(Settings.this);
				}            
	        });	
			if(Build.VERSION.SDK_INT >= 11)
				setting_item.setBackgroundResource(R.drawable.button);	
			
			setting_item = findViewById(R.id.privacy);
			((ImageView)setting_item.findViewById(R.id.icon)).setVisibility(View.GONE);
			((TextView)setting_item.findViewById(R.id.name)).setText(getString(R.string.privacy_policy));
			setting_item.setOnClickListener(new View.OnClickListener() {						
				@Override
				public void onClick(View view) {
					try
					{
						// Opens the policy link. From API 18, where Bundle.putBinder exists, an
						// EXTRA_SESSION key (null binder) marks the intent as a Custom Tabs
						// request with a theme_color toolbar; browsers without that support handle
						// it as a plain view intent.
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(SharedClass.policyLink));
						if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){
							
							Bundle extras = new Bundle();
				            extras.putBinder(CustomTabsIntent.EXTRA_SESSION, null);
				            intent.putExtra(CustomTabsIntent.EXTRA_TOOLBAR_COLOR, getResources().getColor(R.color.theme_color));
				            intent.putExtras(extras);
						}
						
		            	startActivity(intent);	
	            	}catch(Exception e){}
				}            
	        });	
			if(Build.VERSION.SDK_INT >= 11)
				setting_item.setBackgroundResource(R.drawable.button);	
			
			// Restyles the version row. Top padding is halved and bottom padding quadrupled (16
			// and 8 px become 8 and 32), the label moves to name2 at 90% of name's text size, and
			// three containers switch to wrap_content height. Any failure, such as missing package
			// info, is swallowed and can leave the row partly styled.
			try{
				View vers = findViewById(R.id.version);
				vers.setPadding(vers.getPaddingLeft(), vers.getPaddingTop() / 2, vers.getPaddingRight(), vers.getPaddingBottom() * 4);
				((ImageView)vers.findViewById(R.id.icon)).setVisibility(View.GONE);
				vers.findViewById(R.id.name).setVisibility(View.GONE);
				vers.findViewById(R.id.name2).setVisibility(View.VISIBLE);
				((TextView)vers.findViewById(R.id.name2)).setText(getString(R.string.version).replace("%", this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName));
				((TextView)vers.findViewById(R.id.name2)).setTextSize(TypedValue.COMPLEX_UNIT_PX, ((TextView)vers.findViewById(R.id.name)).getTextSize() * 0.9f);
				((TextView)vers.findViewById(R.id.name2)).setTextColor(this.getResources().getColor(R.color.word_color5));
				vers.findViewById(R.id.value).setVisibility(View.GONE);
				
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)vers.findViewById(R.id.setting_type_normal).getLayoutParams();
				params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
				vers.findViewById(R.id.setting_type_normal).setLayoutParams(params);
				
				params = (LinearLayout.LayoutParams)vers.findViewById(R.id.name2).getLayoutParams();
				params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
				vers.findViewById(R.id.name2).setLayoutParams(params);
				
				params = (LinearLayout.LayoutParams)vers.findViewById(R.id.setting_first).getLayoutParams();
				params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
				vers.findViewById(R.id.setting_first).setLayoutParams(params);
			}catch(Exception e){}
			
			init = true;
		}
	}	
	
	// Copies the stored preferences into the row labels each time onResume runs, and does nothing
	// until initUI has completed. The defaults match those used elsewhere: normal font (index 2),
	// speed index 2 and list mode. Any exception is logged rather than thrown.
	private void updateUI(){
		
		if(init)
		{
			// The remove-ads row and its spacer are shown or hidden together, following
			// SharedClass.pro.
			if(SharedClass.pro){
				remove_ads.setVisibility(View.GONE);
				remove_ads_spacer.setVisibility(View.GONE);
			}else{
				remove_ads.setVisibility(View.VISIBLE);			
				remove_ads_spacer.setVisibility(View.VISIBLE);	
			}			
			
			try{
				String selected_value = sharedPrefs.getString("voice1", getString(R.string.default_voice1));		 
				voice_value.setText(voice1_map.get(selected_value));		 				
				
				int font_size_index = sharedPrefs.getInt("font_size",2);
		    	
				// An index outside 0 to 4 leaves the label as it was.
				switch(font_size_index)
				{
					case 0:
						font_value.setText(getString(R.string.font_size_extra_small));
					break;
					case 1:
						font_value.setText(getString(R.string.font_size_small));
					break;
					case 2:
						font_value.setText(getString(R.string.font_size_normal));
					break;
					case 3:
						font_value.setText(getString(R.string.font_size_large)); 
						
						
					break;
					case 4:
						font_value.setText(getString(R.string.font_size_extra_large)); 
					break;
				}
				
				int sound_speed_index = sharedPrefs.getInt("sound_speed",2);
				// setProgress keeps the value within the bar's range. Nothing is saved here;
				// saving happens only on release in onStopTrackingTouch.
				voice_bar.setProgress(sound_speed_index);	
				
				boolean list_mode = sharedPrefs.getBoolean("list_mode",true);
	            if(list_mode)
	            	def_value.setText(def_str[0]);
	            else def_value.setText(def_str[1]);
			}catch(Exception e){SharedClass.appendLog(e);}
		}
	}
	
	// Billing is set up here only for non-pro users when biller is null. After onCreate biller is
	// already set, so this branch runs only if the controller was missing.
	@Override
	protected void onResume()
	{     		 
		   super.onResume();
		   
		   if(biller == null && !SharedClass.pro){
			  biller = new BillingController(this);
			  biller.init(false,this);
			  
			  if(price_task != null && !price_task.isCancelled())
				  price_task.cancel(true);
			  price_task = new CheckPriceTask();
			  price_task.execute(new BillingController[]{biller});
		  }	
		   
		   updateUI();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		
	}

	@Override
	public void onStart(){
		
		super.onStart();
	}
	
	@Override
	public void onStop(){
		
		super.onStop();
	}
	
	
	
	// Every result is logged. Request code 7 alone shows the rate-result notice, whatever the
	// resultCode.
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent){		
		
		SharedClass.appendLog( requestCode + " " + resultCode);
		if(requestCode == 7){
			
			try{
				AlertDialog.Builder lv_Builder = new AlertDialog.Builder(this);
				lv_Builder.setTitle(R.string.rate_result);
				lv_Builder.setMessage(Settings.this.getString(R.string.rate_result_msg));
				DialogInterface.OnClickListener listener_yes = new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int id) {
				        dialog.dismiss();
				    }
				};
				
				lv_Builder.setNeutralButton(getResources().getString(R.string.ok), listener_yes);
				AlertDialog alertDialog = lv_Builder.create();
				alertDialog.show();
				
			}catch(Exception e){}				
		}		
	}
	
	// Cancels the price poller first, which ends its wait loops through isCancelled, then clears
	// the billing controller before dropping the field references.
	@Override
	public void onDestroy() {
		
		if(price_task != null && !price_task.isCancelled())
			  price_task.cancel(true);
		
		if(biller != null){
			// For pro users biller is left as it is. For others, clear runs only when getBiller is
			// non-null, and biller is nulled either way.
			if(!SharedClass.pro){
				if(biller.getBiller() != null)
					biller.clear();		
				biller = null;
			}
		}
	
		setting_voice = null;
		setting_help = null;
		setting_input = null;
		setting_about = null;
		setting_other = null;
		setting_font = null;
		inflater = null;
		setting_item = null;
		remove_ads = null;
		remove_ads_spacer = null;
		details = null;
		detail_str = null;
		suggests = null;
		suggest_str = null;
		voice1 = null;
		voice1_str = null;
		voice2 = null;
		voice2_str = null;
		sharedPrefs = null;
		
		details_value = null;
		suggest_value = null;
		font_value = null;
		voice_value = null;
		voice_value2 = null;
		suggest_dialog = null;
		details_dialog = null;
		font_dialog = null;
		voice_dialog1 = null;
		voice_dialog2 = null;
		
		if(suggest_id != null)
			suggest_id.clear();
		suggest_id = null;
		if(details_id != null)			
			details_id.clear();
		details_id = null;
		if(voice1_id != null)
			voice1_id.clear();
		voice1_id = null;
		if(voice2_id != null)
			voice2_id.clear();
		voice2_id = null;
		
		if(suggest_id2 != null)
			suggest_id2.clear();
		suggest_id2 = null;
		if(details_id2 != null)			
			details_id2.clear();
		details_id2 = null;
		if(voice1_id2 != null)
			voice1_id2.clear();
		voice1_id2 = null;
		if(voice2_id2 != null)
			voice2_id2.clear();
		voice2_id2 = null;
		
		if(suggest_map != null)
			suggest_map.clear();
		suggest_map = null;
		if(details_map != null)			
			details_map.clear();
		details_map = null;
		if(voice1_map != null)
			voice1_map.clear();
		voice1_map = null;
		if(voice2_map != null)
			voice2_map.clear();
		voice2_map = null;
		
		fb_params = null;
		// Releases the static instance reference.
		activity = null;
		
		if(progressDialog != null)
			progressDialog.dismiss();
		progressDialog = null;
		
		price_value = null;
		voice_bar = null;
		search_phonetic_toggle = null;
		def_value = null;
		def_dialog = null;
		def_str = null;
		
		super.onDestroy();		
	}
		
	// When isDialog is set, a touch outside the window finishes the activity with RESULT_OK and an
	// empty intent and reports the event as consumed. Other events get the default handling.
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{			
		boolean output = true;
		if(isDialog && MotionEvent.ACTION_OUTSIDE == event.getAction()) 
		{
			 Intent i = new Intent();
			 setResult(RESULT_OK, i);
			 finish();			
		}
		else
			output = super.onTouchEvent(event);
		
		return output;
	}
	
	@Override
	public void onBackPressed() 
	{	
		// slide is cleared before the default back handling, and the slide-out transition runs
		// after finish has been requested.
		slide = false;
		super.onBackPressed();	
		SharedClass.slideOutTransition(this,true);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		return super.onKeyDown(keyCode, event); 
	}
	
	@Override
	public void onCreateContextMenu(android.view.ContextMenu menu, 
			View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		// Builds the item set from the view's tag. The ids are what onContextItemSelected switches
		// on: 0 to 2 for share, 3, 9, 4 and 5 for about, 6, 7 and 10 for feedback, and -1 for
		// cancel, which every tagged menu gets.
		super.onCreateContextMenu(menu, v, menuInfo);		      
		if(v.getTag() != null){
			
			if(v.getTag().equals("share"))
			{
				menu.setHeaderTitle(getResources().getString(R.string.sharing));
				menu.add(0, 0, 0, getResources().getString(R.string.email));
				// This share item is listed only when the package named by twit_name is installed.
				if(isExist(getString(R.string.twit_name)))
					menu.add(0, 1, 0, getResources().getString(R.string.twit));
				menu.add(0, 2, 0, getResources().getString(R.string.fb_name));
			}
			else if(v.getTag().equals("about"))
			{
				menu.setHeaderTitle(getResources().getString(R.string.pref_cat_3));
				menu.add(0, 3, 0, getResources().getString(R.string.about_bravolol));
				menu.add(0, 9, 0, getResources().getString(R.string.instagram));
				menu.add(0, 4, 0, getResources().getString(R.string.twitter));
				menu.add(0, 5, 0, getResources().getString(R.string.facebook));				
			}
			else if(v.getTag().equals("feedback"))
			{
				menu.setHeaderTitle(getResources().getString(R.string.feedback_support));
				menu.add(0, 6, 0, getResources().getString(R.string.report_problem));
				menu.add(0, 7, 0, getResources().getString(R.string.make_suggest));
				menu.add(0, 10, 0, getResources().getString(R.string.rate_experience));
			}
			menu.add(0, -1, 0, getResources().getString(R.string.cancel));
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) 
	{		
		// Returns true for every id it lists, including 0 to 2, which take no action. -1 and
		// unknown ids go to the superclass.
		switch(item.getItemId())
		{			
			case 0://email
			case 1://twit
			case 2://fb
				
			break;
			case 3://home page
			{		
				try{
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(SharedClass.homePage));
					// Uses the same Custom Tabs extras as the privacy row.
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){
						
						Bundle extras = new Bundle();
			            extras.putBinder(CustomTabsIntent.EXTRA_SESSION, null);
			            intent.putExtra(CustomTabsIntent.EXTRA_TOOLBAR_COLOR, getResources().getColor(R.color.theme_color));
			            intent.putExtras(extras);
					}
					
	            	startActivity(intent);	
				}catch(Exception e){}
			}
			break;
			case 9://instagram
			{		
				try{
					// If the package named instagram_name is installed, _u/ is inserted after the
					// host in the page link and the intent targets that package. Otherwise the
					// unchanged link opens through the browser route.
					if(isExist(getString(R.string.instagram_name)))
					{
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(SharedClass.instagram_page.replace("www.instagram.com/", "www.instagram.com/_u/")));
						intent.setPackage(getString(R.string.instagram_name));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					}
					else 					
					{						
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(SharedClass.instagram_page));
						if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){
							
							Bundle extras = new Bundle();
				            extras.putBinder(CustomTabsIntent.EXTRA_SESSION, null);
				            intent.putExtra(CustomTabsIntent.EXTRA_TOOLBAR_COLOR, getResources().getColor(R.color.theme_color));
				            intent.putExtras(extras);
						}
						
		            	startActivity(intent);
					}	
				}catch(Exception e){}
				
			}
			break;
			case 4://twit
			{		
				try{	
					// The app page is tried first when the package is installed. If starting it
					// throws, the error is logged and execution falls through to the web page
					// below.
					if(isExist(getString(R.string.twit_name))){
						try{
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(SharedClass.twitAppPage));						
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			            	startActivity(intent);
			            	return true;
		            	}catch(Exception e){
		            		
		            		SharedClass.appendLog(e);		            		
		        		}		 
					}
					
					SharedClass.appendLog(SharedClass.twitPage);
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(SharedClass.twitPage));
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){
						
						Bundle extras = new Bundle();
			            extras.putBinder(CustomTabsIntent.EXTRA_SESSION, null);
			            intent.putExtra(CustomTabsIntent.EXTRA_TOOLBAR_COLOR, getResources().getColor(R.color.theme_color));
			            intent.putExtras(extras);
					}
					
	            	startActivity(intent);		            		
				}catch(Exception e){
					SharedClass.appendLog(e);
				}
			}
			break;
			case 5://fb
			{
				try{
					// When the package is installed the app page is opened and the method returns.
					// A failure there is swallowed by the outer catch, with no web fallback.
					if(isExist(getString(R.string.fb_package)))
					{
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(SharedClass.fbAppPage));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		            	startActivity(intent);	
		            	return true;
					}
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(SharedClass.fbPage));
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){
						
						Bundle extras = new Bundle();
			            extras.putBinder(CustomTabsIntent.EXTRA_SESSION, null);
			            intent.putExtra(CustomTabsIntent.EXTRA_TOOLBAR_COLOR, getResources().getColor(R.color.theme_color));
			            intent.putExtras(extras);
					}
					
	            	startActivity(intent);	
				}catch(Exception e){}
			}
			break;
			case 10://rate experience
			{
				// inflater was set in onCreate and stays non-null until onDestroy. The custom
				// layout's own title and message views are hidden, so the builder's title and
				// message are what show above the five-star bar.
				View dialoglayout = inflater.inflate(R.layout.center_dialog, null);
				
				AlertDialog.Builder rate_dialog = new AlertDialog.Builder(this);				
				rate_dialog.setView(dialoglayout);					
				rate_dialog.setTitle(R.string.experience_title);	 
				rate_dialog.setMessage(R.string.experience_msg);	 
				
				dialoglayout.findViewById(R.id.dialog_title).setVisibility(View.GONE);
				dialoglayout.findViewById(R.id.dialog_spacer).setVisibility(View.GONE);
				dialoglayout.findViewById(R.id.dialog_msg).setVisibility(View.GONE);
				dialoglayout.findViewById(R.id.dialog_msg).setPadding(0, 0, 0, (int)getResources().getDimension(R.dimen.content_margin));
				ViewGroup wrapper = (ViewGroup)dialoglayout.findViewById(R.id.wrapper_content);	
				
				rate_dialog.setNeutralButton(R.string.not_now, new DialogInterface.OnClickListener() {
    				   public void onClick(DialogInterface dialog, int id) {
   						dialog.cancel();
   					   }
   					});	
				
				final AlertDialog alertDialog = rate_dialog.create();
				
				RatingBar bar = new RatingBar(this);
				bar.setNumStars(5);
				bar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener(){					
					@Override
					public void onRatingChanged(RatingBar ratingBar, float rating,
							boolean fromUser) {		
						
						// The first rating change closes the picker and branches. A rating above 3
						// (say 4) with compareStarRating false leads to the store prompt. Anything
						// else, for example 3 stars or any rating once compareStarRating is true,
						// leads to the feedback prompt.
						alertDialog.cancel();					
						
						Settings.this.sendTrackerEvent("Track rating", "Rate stars for user experience", "" + ratingBar.getRating(), (long)1);
						if(ratingBar.getRating() > 3 && !SharedClass.compareStarRating(Settings.this))
						{
						 DialogInterface.OnClickListener listener_no = new DialogInterface.OnClickListener() {
						    public void onClick(DialogInterface dialog, int id) {
						    	Settings.this.sendTrackerEvent("Track rating", "Tap later via Settings", "" + SharedClass.tap_count);
						        dialog.cancel();
						    }
						};
						
						AlertDialog.Builder lv_Builder = new AlertDialog.Builder(Settings.this);
						lv_Builder.setMessage(Settings.this.getString(R.string.rate_msg2));
						lv_Builder.setTitle(Settings.this.getString(R.string.rate_result));
					    lv_Builder.setPositiveButton(Settings.this.getResources().getString(R.string.rate_now),new DialogInterface.OnClickListener() {
					    	public void onClick(DialogInterface dialog, int id) {						    	
					            SharedClass.routeToAppStore(Settings.this);
					            Settings.this.sendTrackerEvent("Track rating", "Go app store via Settings", "" + SharedClass.tap_count);
					            dialog.cancel();   	  
						    }
					    });
					    lv_Builder.setNegativeButton(Settings.this.getResources().getString(R.string.later),listener_no);
					    
					        
						AlertDialog alertDialog = lv_Builder.create();						
						alertDialog.setCancelable(false);
						alertDialog.show();						
					}	
					else 
					{
						
						DialogInterface.OnClickListener listener_no = new DialogInterface.OnClickListener() {
						    public void onClick(DialogInterface dialog, int id) {						    		
								
						        dialog.cancel();
						    }
						};
						
						AlertDialog.Builder lv_Builder = new AlertDialog.Builder(Settings.this);
						lv_Builder.setMessage(Settings.this.getString(R.string.feedback_msg));
						lv_Builder.setTitle(Settings.this.getString(R.string.feedback_received));
					    lv_Builder.setPositiveButton(Settings.this.getResources().getString(R.string.send_feedback),new DialogInterface.OnClickListener() {
					    	public void onClick(DialogInterface dialog, int id) {							    
						    	// The feedback_email template has $2 replaced by app_name and then
						    	// $1 by the comments label before SharedClass.sendFeedback
						    	// receives it.
						    	SharedClass.sendFeedback(Settings.this, Settings.this.getString(R.string.feedback_email).replace("$2", Settings.this.getString(R.string.app_name)).replace("$1", Settings.this.getString(R.string.comments)));							    	
							    Settings.this.sendTrackerEvent("Track rating", "Send comments via Settings", "" + SharedClass.tap_count, (long)1);	
						        dialog.cancel();   	  
						    }
					    });
					    
					    lv_Builder.setNegativeButton(Settings.this.getResources().getString(R.string.no_thanks),listener_no);
					    
					        
						AlertDialog alertDialog = lv_Builder.create();						
						alertDialog.setCancelable(false);
						alertDialog.show();
					}	
					}
				});
				
				((LinearLayout)wrapper).setGravity(Gravity.CENTER);
				wrapper.addView(bar,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				
				alertDialog.setCancelable(false);
				alertDialog.show();
			}
			break;
			case 6://problem
			{
				// Same template filling as the rating feedback, with the problem label in place of
				// $1.
				SharedClass.sendFeedback(this, "" + getString(R.string.feedback_email).replace("$2", getString(R.string.app_name)).replace("$1", getString(R.string.problem)));
				this.sendTrackerEvent("Track rating", "Send problem via Settings", "" + SharedClass.tap_count, (long)1);
			}
			break;
			case 7://Suggestions
			{
				// Same template filling, with the suggestion label in place of $1.
				SharedClass.sendFeedback(this, "" + getString(R.string.feedback_email).replace("$2", getString(R.string.app_name)).replace("$1", getString(R.string.suggestion)));
				this.sendTrackerEvent("Track rating", "Send suggestion via Settings", "" + SharedClass.tap_count, (long)1);		 
			}
			break;
			case 8://Feedback
			{
				// Same template filling, with the feedback label in place of $1.
				SharedClass.sendFeedback(this, "" + getString(R.string.feedback_email).replace("$2", getString(R.string.app_name)).replace("$1", getString(R.string.feedback)));
				this.sendTrackerEvent("Track rating", "Send feedback via Settings", "" + SharedClass.tap_count, (long)1);		 
			}
			break;
			default :
			{
				return super.onContextItemSelected(item);
			}
		}
		return true;
	}
	
	// Treats a package as installed when getPackageInfo succeeds and as absent on
	// NameNotFoundException. Any other exception propagates to the caller.
	private boolean isExist(String package_name,Context c){
		PackageManager packageManager = c.getPackageManager();
		boolean app_installed = false;
		try {
		    packageManager.getPackageInfo(package_name, PackageManager.GET_ACTIVITIES);
		    app_installed = true;
		    
		} catch (PackageManager.NameNotFoundException e) {
		    app_installed = false;
		    
		}	
		return app_installed;
	}
	
	private boolean isExist(String package_name){
		return isExist(package_name,this);
	}	
	
	// Draws the font-size choices, each label at its own size. The superclass is built without the
	// list, so getCount is overridden to report size_list's size, and getView reads labels from
	// size_list directly.
	private class FontSizeAdapter extends ArrayAdapter<String> {
		ArrayList<String> size_list;
		Context c;
		public FontSizeAdapter(Context context,ArrayList<String> list) {
			super(context, R.layout.font_size_layout);
			this.size_list = list;
			this.c = context;
		}
		
		@Override
		public View getView(final int index, View convertView, ViewGroup parent)
		{	
			View v = convertView;
			// Reuses convertView when one is given; otherwise it inflates with the Activity's
			// inflater, so the context passed in must be an Activity.
			if (v == null) {
				LayoutInflater vi = ((Activity)c).getLayoutInflater();
				v = vi.inflate(R.layout.font_size_layout, null, false);
			}	
			
			// Horizontal padding is the material dialog padding, and vertical padding is half of
			// it.
			v.setPadding(Settings.this.getResources().getDimensionPixelSize(R.dimen.abc_dialog_padding_material),
					Settings.this.getResources().getDimensionPixelSize(R.dimen.abc_dialog_padding_material) / 2, 
					Settings.this.getResources().getDimensionPixelSize(R.dimen.abc_dialog_padding_material), 
					Settings.this.getResources().getDimensionPixelSize(R.dimen.abc_dialog_padding_material) / 2);
			
			CheckedTextView tv = (CheckedTextView) v.findViewById(R.id.name);
			tv.setText(size_list.get(index));
			
			// The base size is 24 sp on large screens and 22 sp otherwise, times the index's
			// font_size_values factor. A factor of 1.2, for example, gives 28.8 or 26.4 sp.
			// font_size_values must cover indexes 0 to 4.
			if(isLarge)
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,24 * SharedClass.font_size_values[index]);	
			else tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,22 * SharedClass.font_size_values[index]);	
			
			// The check is reset first because a reused view can still carry the previous row's
			// checked state.
			tv.setChecked(false);		
			
			if(index == SharedClass.font_size_index)
				tv.setChecked(true);	
		
			return v;
		}

		@Override
		public void clear() {
			if(size_list != null)
				size_list.clear();
			size_list = null;
			c = null;
		}

		@Override
		public int getCount() {
			return size_list.size();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch(item.getItemId())
		{            
			// The action bar's home arrow takes the same path as the back key, including its
			// transition.
			case android.R.id.home:
				onBackPressed();
				return true;
				
			default:
				return super.onOptionsItemSelected(item);        	
		}        	    
	}
}
