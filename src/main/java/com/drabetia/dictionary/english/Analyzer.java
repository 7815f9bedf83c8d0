/*
 * Runs an English sentence-analyzer screen. Text typed into a box of at most 1000 characters has
 * its surrogate characters removed and is passed to the shared database, which splits it into rows
 * of word components. These rows are laid out as wrapped, tappable items above a bar with speaker,
 * copy and flashcard buttons. A submit runs a chain of main-thread handlers: submitToAnalyzer
 * posts to progressHandler, which starts a polling AnalyzeTask for the progress bar and a worker
 * thread whose result passes through updateUIHandler to finishAnalyzeHandler, which re-enables
 * input. Playback keeps parallel per-speaker lists; PrepareSoundTask fetches or reuses a sound
 * file and prepares a MediaPlayer guarded by a Timer that falls back to TextToSpeech.
 */
package com.drabetia.dictionary.english;

import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nineoldandroids.view.ViewHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.HttpsURLConnection;

import javazoom.jl.converter.Converter;

/**
 * Depends on inherited AdsActivity state such as adView_wrapper, isLarge, screen_w, pause and the
 * ad callback handler fields, which it fills in during onCreate.
 */
public class Analyzer extends AdsActivity {

	/**
	 * Disabled while an analysis runs (submitToAnalyzer) and enabled again in
	 * finishAnalyzeHandler; onDestroy sets it to null, and several handlers check for that before
	 * touching it.
	 */
	EditText input;
	
	/**
	 * Holds the last submitted text after surrogate characters are removed; it is saved in
	 * onSaveInstanceState and resubmitted when the activity is recreated.
	 */
	String input_text;
	/**
	 * The text that is actually analyzed and spoken; progressHandler sets it from the message
	 * object, and the no-result branch of updateUIHandler clears it to empty.
	 */
	String output_text = "";
	
	View btn_clear;
	TextView hint;
	
	ProgressBar progress;
	
	ProgressBar progress2;
	
    Drawable progressDrawable;
    
    /**
     * These six lists run in parallel: setUpSound appends exactly one entry to each, so one index
     * refers to the same speaker view, player, progress bar, ready flag, preparation task and
     * watchdog timer across all of them.
     */
    ArrayList<View> speakerList;
	ArrayList<MediaPlayer> playerList;
	ArrayList<Timer> playerTimerList;
	ArrayList<PrepareSoundTask> playerTaskList;
	ArrayList<ProgressBar> progressBarList;
	private TextToSpeech mTts;
	/**
	 * Remembers which speaker and language a TextToSpeech request was for, so setTTS can finish
	 * that request once the engine has initialised.
	 */
	private int tts_id;
	private String speak_string;
	private String speak_lang;
	ArrayList<Boolean> playerReadyList;
	
	/**
	 * Stays null when the native libraries cannot be loaded; PrepareSoundTask then plays the
	 * fetched file without speed processing.
	 */
	SoundStretch st;
	/**
	 * The app's private files directory; every sound file used here lives in its "sound"
	 * subfolder.
	 */
	String soundPath;
	final String lang_value2 = "en";
	final String lang_value1 = "en";
	
	/**
	 * Set by beforeTextChanged when an edit removes more characters than it adds, so
	 * afterTextChanged skips the newline submit and the trimming while the user deletes.
	 */
	boolean decrease = false;
	/**
	 * Tracks whether this activity last showed or hid the soft keyboard, so openKeyboard and
	 * hideKeyboard each act once instead of toggling it back.
	 */
	boolean keyboard = false;
	/**
	 * True from onCreate until the end of the first onResume, so the language label is refreshed
	 * once per creation.
	 */
	boolean create = false;
	/**
	 * Allows at most one native ad request at a time: it is cleared when a request is made and set
	 * again by each ad callback.
	 */
	boolean load_ads = true;
	/**
	 * Set only by the engine's OnInitListener on success; until then speakTTS first runs the TTS
	 * data check instead of speaking.
	 */
	boolean tts_ready = false;
	
	/**
	 * Each inner list is one row of analyzed components; updateUIHandler turns each row into one
	 * or more wrapped horizontal lines.
	 */
	ArrayList<ArrayList<SearchResultList>> analyze_list;
	AnalyzeTask analyzeTask;
	
	/**
	 * Shows how many of the 1000 allowed characters remain.
	 */
	TextView count_view;
	AudioManager audioManager;
	OnAudioFocus onAudioFocus;

    
	/**
	 * Sets up the screen, restores any saved text and wires listeners, handlers and billing. When
	 * saved text exists, it is submitted again so the result is rebuilt.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		getIntent();
		keyboard = false;

		slide = true;
		super.onCreate(savedInstanceState);
		// A load failure is swallowed here; the SoundStretch constructor below then also fails, st
		// stays null and playback goes without speed processing.
		try {
			System.loadLibrary("soundtouch");
			System.loadLibrary("soundstretch");
			} catch (UnsatisfiedLinkError e) { }

		input_text = "";							
		String current_input = "";	
		soundPath = getFilesDir().toString();
		
		try {
			st = new SoundStretch();
		} catch (UnsatisfiedLinkError e) { }
		
	    // "input_text" is the last submitted text and "current_input_text" is whatever was still
	    // in the box, possibly unsent.
	    if (savedInstanceState != null) {  
			if (savedInstanceState.getString("input_text")  != null) input_text = savedInstanceState.getString("input_text");
			if (savedInstanceState.getString("current_input_text")  != null) current_input = savedInstanceState.getString("current_input_text");
	    } 
	    
		// A positive msg.what means the banner loaded and the ads block is shown on large layouts;
		// otherwise the wrapper is hidden. Either way load_ads is set again so a later success can
		// ask for a native ad.
		banner_callback = new  Handler() {  
			@Override  
			public void handleMessage(Message msg) {  
				if (!isFinishing() && adView_wrapper != null) {
					SharedClass.appendLog("banner_callback "+load_ads);
					 load_ads = true;
					if (msg.what > 0) {
						if (isLarge)	findViewById(R.id.ads_block).setVisibility(View.VISIBLE);

					} else {
						adView_wrapper.setVisibility(View.GONE);
					}
				}
			}
		};
		
		// On small layouts a loaded native ad makes the wrapper wrap its content and become
		// opaque; setAlpha needs API 11, hence the version check.
		native_callback = new Handler() {  
            @Override  
            public void handleMessage(Message msg) {    
        		if (!isFinishing() && adView_wrapper != null) {
        			SharedClass.appendLog("native_callback "+load_ads);
        			load_ads = true;
	            	if (msg.what > 0)
	            	{
	            		if (!isLarge)
	            		{
		            		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				        			LayoutParams lp = adView_wrapper.getLayoutParams();
				        			lp.height = LayoutParams.WRAP_CONTENT;
				        			adView_wrapper.setLayoutParams(lp);
				        			adView_wrapper.setAlpha(1.0f);
		            		}
	            		}
	            	} else {
	            		adView_wrapper.setVisibility(View.GONE);
	            	}
        		}
    
            }  
		};
		
		
		// Only re-arms load_ads; a loaded rectangle ad needs no layout change here.
		rect_callback = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (!isFinishing()) {
					load_ads = true;
					if (msg.what > 0)
					{
					}
				}
			}
		};
		
		// Runs only when the activity is restored from a saved state: pro status, the database and
		// preferences in SharedClass are set up again before the database is opened below.
		if (savedInstanceState != null)
		{
			SharedClass.checkPro(this);
			SharedClass.initDB(this);
			SharedClass.loadAndApplyPreferences(this);

		}

    
		create = true;

		// A negative result ends the activity, but finish() does not return early, so the rest of
		// onCreate still runs.
		int result = SharedClass.openDB();
		if (result < 0) finish();
		// Sets the shared progress counter back to zero so AnalyzeTask does not read a stale
		// percentage.
		if (SharedClass.dbConnect != null) SharedClass.dbConnect.resetAnalyzePercentage();


		setContentView(R.layout.analyzer);
		setActionBar();
		
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		
		audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        
		// Created empty here; setUpSound fills them together, one entry per speaker.
		playerList = new ArrayList<MediaPlayer>();
        speakerList = new ArrayList<View>();
        progressBarList = new ArrayList<ProgressBar>();
        playerReadyList = new ArrayList<Boolean>();
        playerTaskList = new ArrayList<PrepareSoundTask>();
        playerTimerList = new ArrayList<Timer>();
		
        // The shading view stands in for elevation shadows on releases before Lollipop.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
        	findViewById(R.id.shading).setVisibility(View.VISIBLE);
        }
        
        
        adView_wrapper = (ViewGroup) findViewById(R.id.ads_block);

		ads_width = screen_w;

        
		findViewById(R.id.progress_wrapper).setVisibility(View.GONE);
		// Each of these touch listeners hides the keyboard and returns false, so the touch still
		// reaches the view's normal handling.
		findViewById(R.id.progress_wrapper).setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				hideKeyboard();
				return false;
			}
		});
		findViewById(R.id.translate_block).setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				hideKeyboard();
				return false;
			}
		});

		findViewById(R.id.input_wrapper2).setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				hideKeyboard();
				return false;
			}
		});

		// The decor view's first child covers the whole window, so a touch anywhere outside the
		// more specific views also hides the keyboard.
		ViewGroup view = (ViewGroup) getWindow().getDecorView();
		(view.getChildAt(0)).setOnTouchListener(new View.OnTouchListener() {

				public boolean onTouch(View v, MotionEvent event) {
				hideKeyboard();
				return false;

			}
		});

		
		// Updates the label and the stored "analyzeToLang" preference and commits it
		// synchronously, then submits the current text again so the result follows the chosen
		// setting.
		findViewById(R.id.value_lang).setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				hideKeyboard();
				
		    	SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(Analyzer.this);

				if (sharedPrefs.getString("analyzeToLang", lang_value1).equals(lang_value1))
		    	{
		    		((TextView)findViewById(R.id.value_lang)).setText(R.string.lang1_name);
		    		SharedPreferences.Editor editor = sharedPrefs.edit();
				    editor.putString("analyzeToLang", lang_value1  );
				    editor.commit();
		    	} else {
		    		((TextView)findViewById(R.id.value_lang)).setText(R.string.lang2_name);
		    		SharedPreferences.Editor editor = sharedPrefs.edit();
				    editor.putString("analyzeToLang", lang_value1);
				    editor.commit();
		    	}
		    	
				submitToAnalyzer();
						
			}
			
		});
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			findViewById(R.id.value_lang).setBackgroundResource(R.drawable.button); 
		}

		btn_clear = findViewById(R.id.btn_clear);
		SharedClass.setTint(this, (ImageView) btn_clear.findViewById(R.id.icon), R.drawable.abc_ic_clear_material, R.color.selector_btn_speaker,  R.color.word_color5,  R.color.background_color2 ,false);
		// Clears the box only when it is enabled, so the text under analysis cannot be cleared
		// mid-run, then reopens the keyboard through forceSearchHandler.
		btn_clear.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if (input.isEnabled()) {
					input.setText("");
					forceSearchHandler.sendMessage(new Message());
				}
			}
		});
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) btn_clear.setBackgroundResource(R.drawable.button); 
		btn_clear.setVisibility(View.INVISIBLE);
		
		progress = (ProgressBar)findViewById(R.id.progressBar);
		progress.setIndeterminate(true);

		hint = (TextView)findViewById(R.id.hint);
		hint.setVisibility(View.VISIBLE);
		
		count_view = (TextView) findViewById(R.id.word_count);
		// Starts at 1000 to match the length filter below.
		count_view.setText("1000");
		
		input = (EditText)findViewById(R.id.input);
		input.setImeOptions(EditorInfo.IME_ACTION_DONE);
		// Submits on the IME Done or Search action, or on an Enter key-down event from a hardware
		// keyboard, and reports it as handled.
		input.setOnEditorActionListener(new android.widget.TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		        boolean handled = false;
		        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE ||
		            (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
		        	submitToAnalyzer();
		            handled = true;
		        }
		        return handled;
		    }
		});
		// The length filter caps typing at 1000 characters; afterTextChanged also trims anything
		// longer as a second guard.
		input.setFilters(new InputFilter[] {new InputFilter.LengthFilter(1000)});
		input.addTextChangedListener(new TextWatcher() {
			  
			  // A trailing newline submits the text, and anything over 1000 characters is cut back
			  // with the cursor moved to the end. The counter shows 1000 minus the length, never
			  // below zero; for example, 995 characters show "5".
			  public void afterTextChanged(Editable s) {
				  int length = s.toString().length();
				   if (length > 0) {
					  btn_clear.setVisibility(View.VISIBLE);
					  hint.setVisibility(View.GONE);
					  
					  String str = s.toString();
					  if (!decrease) {
						  if (str.endsWith("\n")) {
							  submitToAnalyzer();
						  } else if (s.toString().length() > 1000) {
							  input.setText(s.toString().substring(0, 1000));
							  Editable etext = input.getText();
							  Selection.setSelection(etext, 1000);
							  length = 1000;
						  }
					  }
				   } else {
					  btn_clear.setVisibility(View.INVISIBLE);
					  hint.setVisibility(View.VISIBLE);
				  }
				  
				   count_view.setText((Math.max(0, 1000-length))+"");
			  }
			  
			  // count characters are being replaced by after characters. A backspace has count 1
			  // and after 0, so decrease becomes true; typing one letter has count 0 and after 1,
			  // so it becomes false.
			  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				  if (count > after) {
					  decrease = true;
				  } else {
					  decrease = false;
				  }
			  }
			  
			  public void onTextChanged(CharSequence s, int start, int before, int count) {
			  }
		});
		
		SharedClass.resizeTextView(hint, this);
		SharedClass.resizeTextView(input, this);
		
		// Submitting the saved text rebuilds the analysis; the unsent text is then put back in the
		// box over it. This setText triggers afterTextChanged, so a trailing newline in it would
		// submit again.
		if (input_text.length() > 0)
		{
			 input.setText(input_text);
			 submitToAnalyzer();			
			 if (current_input.length() > 0)
			 {
				 input.setText(current_input);
			 }
			 hideKeyboard();
		}

		// Any existing billing controller is cleared first; a new one is created only for non-pro
		// users.
		if (SharedClass.biller != null && SharedClass.biller.getBiller() != null) SharedClass.biller.clear();
		if (!SharedClass.pro) {
		    SharedClass.biller = new BillingController(this);
	    	SharedClass.biller.init(false);
	    } 
		
		// Opens a dialog with three buttons: buy (its label shows the store price when known, by
		// replacing "%" in check_price2), restore, and decline, which hides the ad. If the dialog
		// cannot be built, the ad is just hidden.
		closeAdsListener = new OnClickListener() {
			
			public void onClick(View view) {
				
				try {
					LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
					View dialoglayout =  inflater.inflate(R.layout.center_dialog, null);
					AlertDialog.Builder rate_dialog    = new AlertDialog.Builder(Analyzer.this);
					
					rate_dialog.setView(dialoglayout);
					rate_dialog.setTitle(R.string.remove_ads);
					rate_dialog.setMessage(R.string.remove_ads_desc);
					rate_dialog.setCancelable(false);
					
					ViewGroup wrapper = (ViewGroup) dialoglayout.findViewById(R.id.wrapper_content);
					final AlertDialog alertDialog = rate_dialog.create();
					alertDialog.setCanceledOnTouchOutside(true);
					
					Button btn = (Button) inflater.inflate(R.layout.btn, null, false);
					btn.setText(R.string.check_price);
					if (SharedClass.biller != null && SharedClass.biller.getPrice().length() > 0)
					{
						btn.setText(getString(R.string.check_price2).replace("%", SharedClass.biller.getPrice()));
					}
					
					btn.setOnClickListener(new View.OnClickListener()
					{    
						@Override        
						public void onClick(View arg0) {  
							alertDialog.dismiss();
							sendTrackerEvent("Purchase action", "Prepare Payment", " Analyzer Tap Purchase", 1);
							if (SharedClass.biller  != null) SharedClass.biller.startPurchase(purchaseresult_timeHandler);
						}    
					}); 	

					wrapper.addView(btn);	
					
					Button btn1 = (Button) inflater.inflate(R.layout.btn, null, false);
					btn1.setText(R.string.purchase_restore);
					
					btn1.setOnClickListener(new View.OnClickListener()
					{    
						@Override        
						public void onClick(View arg0) {  
							alertDialog.dismiss();
							if (SharedClass.biller != null) SharedClass.biller.startRestore(purchaseresult_timeHandler);
						}    
					}); 	

					wrapper.addView(btn1);	
					
					
					Button btn2 = (Button) inflater.inflate(R.layout.btn, null, false);
					btn2.setText(R.string.no_thanks);
					
					btn2.setOnClickListener(new View.OnClickListener()
					{    
						@Override        
						public void onClick(View arg0) {  
							sendTrackerEvent("Purchase action", "Prepare Payment", "Tap Cancel", 1);
							alertDialog.dismiss();
							hideAdAnimate();
						}    
					}); 	

					wrapper.addView(btn2);	
					
					alertDialog.show();
				} catch (Exception e) {
					hideAdAnimate();
				}
			}
		};

		
	}

	
	/**
	 * Runs on the main thread so TextToSpeech and view changes happen there. SoundTimerTask and
	 * PrepareSoundTask post the speaker index and language here; they are stored in tts_id and
	 * speak_lang before calling speakTTS, so setTTS can repeat the request after engine setup.
	 */
	Handler ttsHandler = new Handler() 
	{  
		@Override  
		public void handleMessage(Message msg) {    
			if (!isFinishing()) {
				SharedClass.appendLog("ttsHandler");
				
				tts_id = msg.getData().getInt("id");
				speak_lang = msg.getData().getString("lang");
				speakTTS(tts_id, speak_lang);
			
				super.handleMessage(msg);
			}
		}  
	};
    
	
	@Override
	public void onStart() 
	{
		super.onStart();
	}
	
	/**
	 * Recreates the billing controller if it was dropped while paused for a non-pro user. On the
	 * first resume after creation it refreshes the language label, and on every resume it asks for
	 * the keyboard. It then clears create and pause.
	 */
	@Override  
    public void onResume() {  
		if ((SharedClass.biller == null && !SharedClass.pro) && pause) {
			SharedClass.biller = new BillingController(this);
		    SharedClass.biller.init(false, this);
		    SharedClass.appendLog("recreate biller");
		}
        super.onResume();
        SharedClass.appendLog("anaylyzer resume");
        if (create)
        {
        	SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        	if (sharedPrefs.getString("analyzeToLang", "en").equals(lang_value1))
        	{
        		((TextView)findViewById(R.id.value_lang)).setText(R.string.lang2_name);
        	} else {
        		((TextView)findViewById(R.id.value_lang)).setText(R.string.lang1_name);
        	}
        }
        
        if (pause && !SharedClass.pro)
        {
        }
        
        if (pause) {
        }
        
        // Posted as a message rather than called directly, so the keyboard toggle runs after the
        // current resume work has finished.
        forceSearchHandler.sendMessage(new Message());
        
        create = false;
        pause = false;
    }  
	
	/**
	 * Only opens the keyboard; the clear button and onResume post to it.
	 */
	Handler forceSearchHandler  = new Handler() 
	{    
        @Override  
        public void handleMessage(Message msg) {    
        	openKeyboard();
        }  
    };
    
	
	/**
	 * Hides the keyboard and, unless the activity is finishing, resets every player on a worker
	 * thread and stops TextToSpeech, so no sound keeps playing in the background.
	 */
	@Override  
    public void onPause() { 
        super.onPause();
        hideKeyboard();
		
        if (!isFinishing())
        {
			Thread stopThread = new Thread(stopPlayerRunnable);
			stopThread.start();
			if (mTts != null) mTts.stop();
        }
    }  
	
	@Override
	public void onStop() 
	{
		super.onStop();
	}
	
	/**
	 * Releases billing, the native stretcher, the analysis task, the result lists and the view
	 * references on the main thread. Players, preparation tasks, timers and temporary processed
	 * files are released on a worker thread, which sets those three lists to null only at its end.
	 * Audio focus is then given up and the TTS engine shut down.
	 */
	@Override  
	public void onDestroy() {  
		
		if (SharedClass.biller != null && !SharedClass.pro)
		{
			if (SharedClass.biller.getBiller() != null) SharedClass.biller.clear();
	        SharedClass.biller = null;
		}
		
		if (st != null) {
			st.delete();
		}
		st = null;
		
		if (SharedClass.dbConnect != null) SharedClass.dbConnect.resetAnalyzePercentage2();
		
		
		input = null;
		
		count_view = null;
		btn_clear = null;
		hint = null;
		progress = null;
		progress2 = null;
		
		if (analyzeTask != null)
		{
			analyzeTask.cancel(true);
		}
		analyzeTask = null;
		
		if (analyze_list != null)
		{
			for (ArrayList<SearchResultList> list: analyze_list)
			{
				list.clear();
			}
			analyze_list.clear();
		}
		analyze_list = null;
		progressDrawable = null;
		
		try {
			speakerList.clear();
			progressBarList.clear();
			playerReadyList.clear();
		} catch (Exception e) {}
		
		speakerList = null;
        progressBarList = null;
        playerReadyList = null;
		
		Thread stopThread = new Thread() { 
			
			public void run() {  
				
				super.run();
				
				try {
					if (playerList  != null) {
						for (MediaPlayer player: playerList)
						{
							player.release();
						}
						playerList.clear();
					}
				} catch (Exception e) {
					SharedClass.appendLog(e);
				}
				
				try {
					if (playerTaskList  != null) {
						for (PrepareSoundTask task: playerTaskList)
						{
							// Cancels each task unless it is both already cancelled and finished;
							// cancel(true) also interrupts a task that is still downloading.
							if (!(task.isCancelled() && task.getStatus() == AsyncTask.Status.FINISHED)) task.cancel(true);
						}
						playerTaskList.clear();
					}
				} catch (Exception e) {
					SharedClass.appendLog(e);
				}
				
				try {
					if (playerTimerList  != null) {
						for (Timer timer: playerTimerList)
						{
							timer.cancel();
						}
						playerTimerList.clear();
					}
				} catch (Exception e) {
					SharedClass.appendLog(e);
				}
				
				try {
					// remove the speed-processed temporary files
					File directory = new File(soundPath+File.separator+"sound"+File.separator);
					if (directory.exists()) {
						File[] directoryListing = directory.listFiles();
						if (directoryListing != null) {
						  for (File child : directoryListing) {
							  SharedClass.appendLog(child.getName());
								// Only the "_process.wav" files are removed; downloaded and
								// converted files stay on disk for the sound cache.
								if (child.getName().endsWith("_process.wav")) {
									SharedClass.appendLog(child.getName()+" del");
									child.delete();
								}
						      
						  }
						}
					}
				} catch (Exception e) { SharedClass.appendLog(e); }
				playerList = null;
				playerTaskList = null;
				playerTimerList = null;
			}  
		};
		stopThread.start();
		
		// Audio focus calls exist from API 8.
		if (android.os.Build.VERSION.SDK_INT >= 8) {
			if (audioManager != null && onAudioFocus != null) {
				audioManager.abandonAudioFocus(onAudioFocus);
			}
		}
		audioManager = null;
		onAudioFocus = null;
		
		purchaseresult_timeHandler = null;

		if (mTts != null)
		{
			mTts.shutdown();
		}

		super.onDestroy();
	}
	
	/**
	 * The action bar's home button behaves like the back button, so the same slide-out transition
	 * runs.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        case android.R.id.home:
	            // app icon in action bar clicked; goto parent activity.
	        	this.onBackPressed();
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}
	
	/**
	 * slide is cleared before the superclass handles back, then the slide-out transition is
	 * applied.
	 */
	@Override  
	public void onBackPressed() {
		slide = false;
		super.onBackPressed();
		SharedClass.slideOutTransition(this, true);
	}
	
	/**
	 * SHOW_FORCED toggles the keyboard, so the keyboard flag keeps a second call from hiding it
	 * again. The flag is set to true even when the call throws.
	 */
	private void openKeyboard()
	{
		try {
				if (!keyboard)
				{
					InputMethodManager imm = (InputMethodManager)getSystemService(Service.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
				}
		} catch (Exception e) {}
	     keyboard = true;
	    
	}
	
	/**
	 * Hides the keyboard against the input's window token only when this activity last showed it;
	 * the flag is cleared in every case.
	 */
	private void hideKeyboard()
	{
		try {
			if (keyboard)
			{
				InputMethodManager imm = (InputMethodManager)getSystemService(Service.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
			}
		} catch (Exception e) {}
	     keyboard = false;
	}
	
	/**
	 * Plain submit used by the keyboard, the language button and state restore.
	 */
	private void submitToAnalyzer()
	{
		submitToAnalyzer(false);
	}
	
	/**
	 * Blank input only hides the keyboard. Otherwise it stops all playback on a worker thread,
	 * stops TTS, builds input_text without surrogate characters, shows the progress view, disables
	 * the box and hands the text to progressHandler with what 0.
	 */
	private void submitToAnalyzer(boolean direct)
	{
		SharedClass.appendLog(input.getText().toString() + " " + output_text);
		if (input.getText().toString().trim().length() > 0) {
			// The shared percentage is set back to zero before the new run, so the poller starts
			// from 0%.
			if (SharedClass.dbConnect != null) SharedClass.dbConnect.resetAnalyzePercentage();
			adView_wrapper.setVisibility(View.GONE);
			findViewById(R.id.provider_icon).setVisibility(View.GONE);
			Thread stopThread = new Thread() 
	        { 
		  
				public void run() {  
			 
					super.run();
	 
					try {
					if (playerList  != null) {
						for (MediaPlayer player: playerList)
						{
							
							player.release();
						}
						playerList.clear();
					}
					} catch (Exception e) { }
					try {
					if (playerTaskList  != null) {
						for (PrepareSoundTask task: playerTaskList)
						{
							if (!(task.isCancelled() && task.getStatus() == AsyncTask.Status.FINISHED)) task.cancel(true);
						}
						playerTaskList.clear();
					}
					} catch (Exception e) { } 
					try {
					if (playerTimerList  != null) {
						for (Timer timer: playerTimerList)
						{
							timer.cancel();
						}
						playerTimerList.clear();
					}
					} catch (Exception e) { } 
	
				}  
			}; 
			stopThread.start();
	    	
			if (mTts != null) mTts.stop();
	    	
			input_text = "";

			// drop surrogate characters from the input
			for (int m = 0; m < input.getText().toString().trim().length(); m ++) {
				
				char temp = input.getText().toString().trim().charAt(m);
				if (Character.getType(temp) != Character.SURROGATE)
				{
					input_text += temp;
				}
			}
			
			findViewById(R.id.progress_wrapper).setVisibility(View.VISIBLE);
			findViewById(R.id.translate_wrapper).setVisibility(View.GONE);
			findViewById(R.id.translate_block).setVisibility(View.GONE);
			((NestedScrollView)findViewById(R.id.translate_wrapper)).scrollTo(0, 0);
			((TextView)findViewById(R.id.progress_text)).setText(R.string.analyzing);
			// The bar stays indeterminate until AnalyzeTask.onPreExecute switches it to
			// determinate at 0.
			progress.setIndeterminate(true);
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			}
			
		    // Stays disabled until finishAnalyzeHandler, which also keeps the clear button from
		    // acting mid-run.
		    input.setEnabled(false);
		    if (SharedClass.isFullTracker) sendTrackerEvent("Sentence Analyzer", "Character analyzed", input_text.length()+"", (long)1);
		    
			// what 0 tells progressHandler that msg.obj is the text to analyze as is.
			Message msg = new Message();
			msg.what = 0;
			msg.obj = input_text;
			progressHandler.sendMessage(msg);
		}
		hideKeyboard();
	}
	
	/**
	 * Runs on a worker thread: each player is paused if playing, reset to idle, given fresh
	 * listeners and marked not ready. Its index is posted to stopPlayer, which restores the icon
	 * on the main thread. The ready list must be at least as long as playerList for the set call
	 * to succeed.
	 */
	private Runnable stopPlayerRunnable = new Runnable() { 

		@Override  
		public void run() {  
		
			try {
				if (playerList != null) {
					int index = 0;
					for (MediaPlayer player: playerList)
					{
						
						if (player.isPlaying()) player.pause();
			        	
						player.reset();
			        	player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			        	player.setOnPreparedListener(new PreparedListener());
			        	player.setOnCompletionListener(new CompleteListener());
						playerReadyList.set(index, false);
						Message msg = new Message();
						msg.what = index;
						stopPlayer.sendMessage(msg);
			        	index++;
					}
				}
			} catch (Exception e) {}  
		
		}  
	};
	
	/**
	 * Restores the default speaker tint on the main thread for the index in msg.what.
	 */
	Handler stopPlayer = new Handler() 
	{  
		@Override  
		public void handleMessage(Message msg) { 
			if (!isFinishing()) {
				resetSpeakerView(msg.what);
				super.handleMessage(msg);
			}
		}  
	};
    
	/**
	 * Cancels any earlier progress poller, then picks the text to analyze. For what 0 the object
	 * is used as is; for another non-negative what the object is parsed with
	 * extractTranslatedInformation, falling back to input_text when that is blank and caching it
	 * when it differs. Blank text goes straight to updateUIHandler with -1. Otherwise the poller
	 * and the worker thread start together. Negative codes are logged and passed on unchanged.
	 */
	Handler progressHandler = new Handler() {  
        public void handleMessage(Message msg) {  
        	if (!isFinishing()) {
        	
        		// Only one AnalyzeTask should poll at a time, so a resubmit stops the old one
        		// before a new one starts.
        		if (analyzeTask != null) analyzeTask.cancel(true);
        	
        		SharedClass.appendLog("progressHandler "+msg.what);
        	
        		if (msg.what >= 0) {
		        	if (msg.obj != null) {
		        			if (msg.what == 0) {
		        				output_text = (String) msg.obj;
		        			} else {
		        				try {
									sendTrackerEvent("Sentence Analyzer", "Character translated", input_text, URLEncoder.encode(input_text.toLowerCase(), "UTF-8").length());
								} catch (Exception e2) {}
			        			output_text = SharedClass.extractTranslatedInformation((String) msg.obj);
			        			if (output_text.trim().length() == 0) {
			        				output_text = input_text;
			        			} else  if (!output_text.equals(input_text)) {
			        				addTranslateCache(input_text, output_text);
			        			}
		        			}
		        	}
		        	
		        	if (output_text.trim().length() == 0)
		        	{
			        	Message msg2 = new Message();
			        	msg2.what = -1;
			        	updateUIHandler.sendMessage(msg2);
		        	} else {
			        	// progress is set to null in onDestroy, so no new work starts once the
			        	// activity is being torn down.
			        	if (progress != null)
			        	{
			        		analyzeTask = new  AnalyzeTask();
			        		analyzeTask.execute();
			        		
			        		Thread t=new Thread(analyzeRunnable);
			        		t.start();
			        	}
			        	
				       super.handleMessage(msg);  
		        	}
        		} else {
        				
        				try {
                			if (msg.what == -1) {
			         			sendTrackerEvent("Sentence Analyzer", "Internet connection is required for translation", URLEncoder.encode(input_text.toLowerCase(), "UTF-8"), 1);
			        		} else {
			        			sendTrackerEvent("Sentence Analyzer",  "Word translation without response", URLEncoder.encode(input_text.toLowerCase(), "UTF-8"), 1);
			        		
			        		}
		        		} catch (Exception e) {
		        		
		        		} 
	        		
	        		Message msg2 = new Message();
		        	msg2.what = msg.what;
		        	updateUIHandler.sendMessage(msg2);
        		}
        	}
        }
	};
	
	/**
	 * Rebuilds the result area on the main thread. It clears four of the speaker lists and all
	 * content views, then draws either the analyzed rows with a sound, copy and flashcard bar, or
	 * a no-result message with a retry button. It finally sends 0 (results) or -1 (none) to
	 * finishAnalyzeHandler; an exception while building skips that message.
	 */
	Handler updateUIHandler  = new Handler() 
    {    
        @Override  
        public void handleMessage(Message msg) {
        	if (!isFinishing()) {
	        	if (findViewById(R.id.translate_block) != null) {
		        	if (speakerList != null)speakerList.clear();
		        	if (playerList != null)playerList.clear();
		        	if (progressBarList != null)progressBarList.clear();
		        	if (playerReadyList != null)playerReadyList.clear();
		        	
		        	final LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		        	try {
		        	ViewGroup wrapper = (ViewGroup)findViewById(R.id.translate_block).findViewById(R.id.content);
		        	wrapper.removeAllViews();
		        
		        	boolean has_result = false;
		        	// analyzeRunnable sends 1 on success and -1 otherwise, so results appear only
		        	// when it succeeded and produced at least one row.
		        	if (msg.what >= 0 && analyze_list != null && analyze_list.size() > 0) has_result = true;
		        	
		        	Message result_msg = new Message();
		        
		        	if (has_result)
		        	{
		        		result_msg.what = 0;
		        		for (int i = 0; i < analyze_list.size() ; i++) {
		        			
		        			LinearLayout line = new LinearLayout(Analyzer.this);
		        			line.setOrientation(LinearLayout.HORIZONTAL);
		        			line.setPadding((int)getResources().getDimension(R.dimen.content_margin_half), (int)getResources().getDimension(R.dimen.content_margin_half), (int)getResources().getDimension(R.dimen.content_margin_half), 0);
		        			// Usable line width: the screen width minus four half margins, then
		        			// 90% of that. With screen_w 1080 and a 16 px half margin this gives
		        			// (1080 - 64) * 0.9 = 914.4.
		        			float max_width = ((screen_w-2*getResources().getDimension(R.dimen.content_margin_half)-2*getResources().getDimension(R.dimen.content_margin_half))*0.9f);
		        			float cur_width = max_width;
		        			for (final SearchResultList component: analyze_list.get(i)) {
		        			
		        				View view = inflater.inflate(R.layout.analyze_item, null);
		        				TextView tv = ((TextView)view.findViewById(R.id.text));
		        				TextView tv2 = ((TextView)view.findViewById(R.id.pinyin));		        				
		        				
		        				SharedClass.resizePadding(tv, Analyzer.this); 
		        				SharedClass.resizeTextView(tv, Analyzer.this); 
		        				SharedClass.resizePadding(tv2, Analyzer.this); 
		        				SharedClass.resizeTextView(tv2, Analyzer.this); 
		        				
		        				tv.setText(component.getCht());
		        				// The tag holds the component text, which the click listener below
		        				// passes on when opening word details.
		        				view.setTag(component.getCht());
		        				SharedClass.appendLog("!!"+view.getTag().toString()+"!!");
		        				
		        				Rect rect = new Rect();
		        				Paint paint = tv.getPaint();
		        				paint.getTextBounds(tv.getText().toString(), 0, tv.getText().length(), rect);
		        				
		        				String pinyin_str = "";
		        				// Non-English entries show their getPinyinSound text. English
		        				// entries show getPinyin or getChs; the en_uk voice prefers
		        				// getPinyin and any other voice prefers getChs, and whichever is
		        				// empty falls back to the other.
		        				if (!MyDBHelper.isEnglish(component.getId()))
		        				{
		        					if (component.getPinyin().length() > 0) pinyin_str = component.getPinyinSound();
		        				} else {
		        					if (SharedClass.voice1.equals(getString(R.string.en_uk)))
		        					{
		        						if (component.getPinyin().length() > 0) {
		        							pinyin_str = component.getPinyin();
		        						} else if (component.getChs().length() > 0) {
		        							pinyin_str = component.getChs();
		        						}
		        					} else {
		        						if (component.getChs().length() > 0) {
		        							pinyin_str = component.getChs();
		        						} else if (component.getPinyin().length() > 0) {
		        							pinyin_str = component.getPinyin();
		        						}
		        					}
		        				}
		        				
		        				float width = 0;
		        				// An item's width is the wider of its two measured texts plus two
		        				// half margins. An entry with no secondary text and an id of 0 or
		        				// less is also shown in word_color5.
		        				if (pinyin_str.length() == 0) {
		        					tv2.setVisibility(View.INVISIBLE);
		        					if (component.getId() <= 0) tv.setTextColor(getResources().getColor(R.color.word_color5));
		        					width = rect.width()+2*getResources().getDimension(R.dimen.content_margin_half); 
		        				} else {
	        						tv2.setText(pinyin_str); 
	        						Rect rect2 = new Rect();
			        				Paint paint2 = tv2.getPaint();
			        				paint2.getTextBounds(tv2.getText().toString(), 0, tv2.getText().length(), rect2);
			        				width = Math.max(rect.width(), rect2.width())+2*getResources().getDimension(R.dimen.content_margin_half);
	        						
		        				}
		        				
		        				
		        				// wrap onto a new line when the item no longer fits
		        				if (width > cur_width && max_width > cur_width)
		        				{
		        					wrapper.addView(line);
		        					line = new LinearLayout(Analyzer.this);
		        					line.setOrientation(LinearLayout.HORIZONTAL);
		        					line.setPadding((int)getResources().getDimension(R.dimen.content_margin_half), 0, (int)getResources().getDimension(R.dimen.content_margin_half), 0);
		        					cur_width = max_width;
		        					line.addView(view);
		        					cur_width =  cur_width - width;
		        				} else if  (width > cur_width && max_width == cur_width) {
		        					line.addView(view);
		        					wrapper.addView(line);
		        					line = new LinearLayout(Analyzer.this);
		        					line.setOrientation(LinearLayout.HORIZONTAL);
		        					line.setPadding((int)getResources().getDimension(R.dimen.content_margin_half), 0, (int)getResources().getDimension(R.dimen.content_margin_half), 0);
		        					cur_width = max_width;
		        				} else {
		        					line.addView(view);
		        					cur_width =  cur_width - width;
		        				}
		        				
		        				if (component.getId() > 0) {}

		        				// A tap opens the word screen with the component's id and the tag
		        				// text.
		        				view.setOnClickListener(new OnClickListener() 
		        				{
									
									public void onClick(View v) {
										SharedClass.openWordSub(Analyzer.this,getString(R.string.analyzed_word), component.getId() + "", v.getTag().toString(), v);
									}
								});
		        				
		        			}
		        			
		        			wrapper.addView(line);
		        		}
		        		
		        	
		        		// The bar's speaker, copy and flashcard buttons all act on output_text,
		        		// the whole analyzed text.
		        		View v = inflater.inflate(R.layout.word_list_item_analyzer, null);
		        		SharedClass.setTint(Analyzer.this, (ImageView) v.findViewById(R.id.btn_sound).findViewById(R.id.icon), R.drawable.speaker, R.color.selector_btn_random, R.color.theme_color, R.color.theme_color3, true);
						
						// Uses a mutated copy of the spinner drawable, so changes to this bar's
						// spinner do not reach other views that share the same constant state.
						Drawable drawable = (((ProgressBar) v.findViewById(R.id.btn_sound).findViewById(R.id.progress)).getIndeterminateDrawable()).getConstantState().newDrawable().mutate();
						(((ProgressBar) v.findViewById(R.id.btn_sound).findViewById(R.id.progress))).setIndeterminateDrawable(drawable);
	
		        		String voice_lang = SharedClass.voice1;
				    	
				    	SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(Analyzer.this);
						String lang_value = sharedPrefs.getString("analyzeToLang", lang_value1);
				    	// voice1 is the default; voice2 is used when the stored "analyzeToLang"
				    	// equals lang_value1.
				    	if (lang_value.equals(lang_value1)) voice_lang = SharedClass.voice2;
						// Registers the bar's speaker in the parallel sound lists and attaches its
						// click listener.
						setUpSound(output_text, v.findViewById(R.id.btn_sound), voice_lang);
		        		
		        			
		        		SharedClass.setTint(Analyzer.this, (ImageView) v.findViewById(R.id.btn_copy).findViewById(R.id.icon), R.drawable.copy,  R.color.selector_btn_random, R.color.theme_color, R.color.theme_color3, true);
		        		SharedClass.setTint(Analyzer.this, (ImageView) v.findViewById(R.id.btn_flashcard).findViewById(R.id.icon), R.drawable.flashcards,  R.color.selector_btn_random, R.color.theme_color, R.color.theme_color3, true);
		        	
		        		v.findViewById(R.id.btn_copy).setOnClickListener(new View.OnClickListener() {
		        			
		        			public void onClick(View v) {
		        				SharedClass.copyClipboard(Analyzer.this, output_text,  findViewById(R.id.parent));
		        			}
		        		});
		        		
						v.findViewById(R.id.btn_flashcard).setOnClickListener(new View.OnClickListener() {
		        			
		        			public void onClick(View v) {
		        				sendTrackerEvent("Sentence Analyzer", "Tap flashcard", output_text, 1);
		        				
		        				Intent intent = new Intent(Analyzer.this, FlashCard.class);
		        				intent.putExtra("word", output_text);
		        				intent.putExtra("orientation", getResources().getConfiguration().orientation);
		        	  	  		startActivity(intent);
		        	  	  		SharedClass.slideInTransition(Analyzer.this, true);
		        			}
		        		});
		        		
		        		// Smaller layouts get extra bottom padding on the bar's buttons and a
		        		// right margin on the wrapper.
		        		if (!isLarge) {
		        			v.findViewById(R.id.btn_sound).setPadding((int)getResources().getDimension(R.dimen.content_margin_half), (int)getResources().getDimension(R.dimen.content_margin_half), (int)getResources().getDimension(R.dimen.content_margin_half),(int)getResources().getDimension(R.dimen.content_margin));
		        			v.findViewById(R.id.btn_wrapper).setPadding(0, 0, (int)getResources().getDimension(R.dimen.content_margin_half), 0);
		        			v.findViewById(R.id.btn_copy).setPadding((int)getResources().getDimension(R.dimen.content_margin_half), (int)getResources().getDimension(R.dimen.content_margin_half), (int)getResources().getDimension(R.dimen.content_margin_half),(int)getResources().getDimension(R.dimen.content_margin));
		        			v.findViewById(R.id.btn_flashcard).setPadding((int)getResources().getDimension(R.dimen.content_margin_half), (int)getResources().getDimension(R.dimen.content_margin_half), (int)getResources().getDimension(R.dimen.content_margin_half),(int)getResources().getDimension(R.dimen.content_margin));
					     } 
		        		
		        		// The note is shown only when the analyzed text differs from what was
		        		// typed.
		        		if (!input_text.equals(output_text)) v.findViewById(R.id.online_msg).setVisibility(View.VISIBLE);
		        		
		        		findViewById(R.id.translate_block).findViewById(R.id.button).setVisibility(View.GONE);
						
		        		wrapper.addView(v);
		        	
		        	} else {
		        		// On the no-result path output_text is cleared, and a retry button is
		        		// offered that calls submitToAnalyzer(true) on the current box text.
		        		result_msg.what = -1;
		        		sendTrackerEvent("Sentence Analyzer", "Unable to get the translation", input_text, 1);
		        		output_text = "";		
			        	
			        	View v = inflater.inflate(R.layout.word_list_item_translate, null);
			        	
			        	v.findViewById(R.id.btn_wrapper).setVisibility(View.GONE);
	
			        	findViewById(R.id.translate_block).findViewById(R.id.button).setVisibility(View.VISIBLE);
			    		((Button)findViewById(R.id.translate_block).findViewById(R.id.button)).setText(R.string.analyze_direct);
			    		((Button)findViewById(R.id.translate_block).findViewById(R.id.button)).setOnClickListener(new OnClickListener() {
							
							public void onClick(View v) {
								submitToAnalyzer(true);
							}
						});
			    		TextView tv = ((TextView)v.findViewById(R.id.word));
			    		tv.setTextColor(getResources().getColor(R.color.word_color5));		
		        		
			    		v.setPadding(0, 0, 0, (int)getResources().getDimension(R.dimen.content_margin_half));
			    		
						// -1 comes from analyzeRunnable when the database was closed, returned
						// null or threw; any other code selects the second message.
						if (msg.what == -1) {
							tv.setText(R.string.no_results);
			     		} else {
			     			tv.setText(R.string.no_results2);
			     		}
			    
			    		SharedClass.resizePadding(tv, Analyzer.this); 
			    		SharedClass.resizeTextView(tv, Analyzer.this); 
					
			    		wrapper.addView(v);
		        	}
		        	
		        	finishAnalyzeHandler.sendMessage(result_msg);
	        	} catch (Exception e) {}
	        	
		        super.handleMessage(msg);  
	        	}
	        }  
        }
    };
    
    /**
     * Ends a run: it re-enables the box, resets the shared percentage, hides the progress view and
     * shows the result area. After a successful run (what 0) it asks for a native ad when load_ads
     * allows.
     */
    Handler finishAnalyzeHandler  = new Handler() 
    {    
        @Override  
        public void handleMessage(Message msg) {   
        	
        	if (!isFinishing()) {
        		if (input != null) {
            		if (input != null) input.setEnabled(true);
            		if (SharedClass.dbConnect != null) SharedClass.dbConnect.resetAnalyzePercentage();
            	
						findViewById(R.id.progress_wrapper).setVisibility(View.GONE);
		        
						findViewById(R.id.translate_wrapper).setVisibility(View.VISIBLE);
						findViewById(R.id.translate_block).setVisibility(View.VISIBLE);
		        
						if (load_ads && msg.what == 0)
						{
							SharedClass.appendLog("submitToAnalyzer load ads "+load_ads);
							load_ads = false;
							getNativeAds();
						}
						
						super.handleMessage(msg);
        		}
            }
        	
        }  
    };

    
    /**
     * Only shows progress; the analysis itself runs in analyzeRunnable. The task reads the
     * percentage that the database updates while it works.
     */
    class AnalyzeTask extends AsyncTask<Void, Integer, Boolean> {
    	
    	/**
    	 * Runs on the main thread before polling starts, so the bar becomes determinate and empty.
    	 */
    	protected void onPreExecute ()  {  
    		SharedClass.appendLog("onPreExecute");
    		Analyzer.this.progress.setIndeterminate(false);
    		(Analyzer.this.progress).setProgress(0);  
    	}
    	
    	/**
    	 * Busy-polls the shared percentage and publishes only increases, cast to int (37.8 shows
    	 * as 37). The loop ends only when the value reaches 100 or the task is cancelled; it
    	 * returns true on 100 and false on cancel, on a missing database or on an exception.
    	 */
    	@Override
    	protected Boolean doInBackground(Void... arg0) {
    		
    		boolean result = false;
    		float percentage = 0;
    		float percentage_cur = 0;
    		
    		if (SharedClass.dbConnect == null || Analyzer.this.progress == null) return false;
    		
    		try  { 
    			do  {
    				percentage_cur = SharedClass.dbConnect.getAnalyzePercentage();
    				if (percentage_cur > percentage) {
    					percentage = percentage_cur;
    					publishProgress((int)percentage); 
    				}
    				if (isCancelled()) return false;
    			} while (percentage < 100);
    			
    			result = true;
    		} catch (Exception e) {
    			SharedClass.appendLog(e);
    		}
    		
    		return result; 
    	}
    	
    	
    	/**
    	 * Fills the "$" placeholder with the percentage, for example "37%", and moves the bar to
    	 * match.
    	 */
    	@Override
    	protected void onProgressUpdate (Integer... progress_value) { 
    		if (Analyzer.this.findViewById(R.id.progress_text) != null) {
    			((TextView)findViewById(R.id.progress_text)).setText(getString(R.string.analyzing_progress).replace("$",progress_value[0]+"%"));
    		}
    		if (Analyzer.this.progress != null) {
    			(Analyzer.this.progress).setProgress(progress_value[0]);  
    		}
    		super.onProgressUpdate(progress_value);
    	}  

        
    	/**
    	 * After a full run the bar and text are set to 100%, because the last published value can
    	 * be below 100 after the int cast.
    	 */
    	@Override
    	protected void onPostExecute(Boolean result) {
    		if (result)
    		{
    			try {
	    			if (Analyzer.this.progress != null) {
	        			(Analyzer.this.progress).setProgress(100);
	        		}
	    			if (Analyzer.this.findViewById(R.id.progress_text) != null) {
		    			((TextView)findViewById(R.id.progress_text)).setText(getString(R.string.analyzing_progress).replace("$","100%"));
		    		}
    			} catch (Exception e) { SharedClass.appendLog(e); }
    		}
    		super.onPostExecute(result);
    	}

    }

    /**
     * Runs on a worker thread. The message starts as -1 and becomes 1 only when the database is
     * open and returns a list while the activity is alive; that list then replaces analyze_list
     * after the old rows are cleared. If the activity is finishing or input is null, nothing is
     * sent. Exceptions are logged and the -1 is still sent to updateUIHandler.
     */
    private Runnable analyzeRunnable = new Runnable() { 
		@Override  
		public void run() {  
			
			Message msg = new Message();
			msg.what = -1;
			
			try {
				
				if (SharedClass.dbConnect != null && SharedClass.dbConnect.isOpen())
				{
					SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(Analyzer.this);
			    	String lang_value = sharedPrefs.getString("analyzeToLang", lang_value1);
			    	String lang = getString(R.string.lang1);
			    	if (lang_value.equals(lang_value1)) {
			    		lang = getString(R.string.lang2);
			    	}
					
					ArrayList<ArrayList<SearchResultList>> list = SharedClass.dbConnect.getWordComponents(output_text, getString(R.string.lang1));
					
					if (list != null)
					{  
						if (!isFinishing() && input != null) {
							msg.what = 1;
							if (analyze_list != null)
							{
								for (ArrayList<SearchResultList> oldlist: analyze_list)
								{
									oldlist.clear();
								}
								analyze_list.clear();
							}
							analyze_list = list;
						}  else return;
					}
					
				}
			} catch (Exception e) {
				SharedClass.appendLog(e);
			}  
			updateUIHandler.sendMessage(msg);
		
		}  
	};
	
	
	/**
	 * Saves both the last submitted text and the current box text, so onCreate can rebuild the
	 * result and then restore the unsent draft.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		
		outState.putString("input_text", input_text);
		if (input != null) outState.putString("current_input_text", input.getText().toString());
	    super.onSaveInstanceState(outState);
	}
	

	/**
	 * Handles a tap on a registered speaker view and ignores it when the view is unknown or no
	 * players exist. The view's index selects its player, flags, task and timer. Playback then
	 * waits for preparation: the progress bar shows (or a toast appears and the view is selected
	 * when there is no bar) and the icon is hidden.
	 */
	private void speakString(View v, String lang, String sound_word)
    {
    	if (speakerList != null &&
		 			playerList != null &&
		 			progressBarList != null &&
		 			playerReadyList != null &&
		 			speakerList.contains(v) &&
		 			playerList.size() != 0)
    	{
    		if (SharedClass.isFullTracker) sendTrackerEvent("Button action", "Tap word speaker in analyzer", v.getTag().toString(), 1);
    		
		 	int id = speakerList.indexOf(v);
		 	
		 	MediaPlayer player = playerList.get(id);
		 	try {
			 	// A non-null timer means a prepareAsync is still waiting for its watchdog, so a
			 	// repeated tap is ignored.
			 	if (playerTimerList.get(id) != null) return;
		 	} catch (Exception e) {}
		 		
			// A player left prepared from an earlier tap is reset to idle and marked not ready
			// before the tap is handled.
			if (playerReadyList.get(id))
		 	{
		 		if (player.isPlaying()) player.pause();
		 		player.reset();
		 		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		 		player.setOnPreparedListener(new PreparedListener());
		 		player.setOnCompletionListener(new CompleteListener());
		 		playerReadyList.set(id, false);
		 	}
		 	
		 	if (playerReadyList.get(id))
		 	{
		 		if (player.isPlaying()) player.pause();
		 		
		 		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
		 			if (onAudioFocus != null) audioManager.abandonAudioFocus(onAudioFocus);
					else onAudioFocus = new OnAudioFocus();
					audioManager.requestAudioFocus(onAudioFocus, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
				}
		 		
		 		player.seekTo(0);
		 		player.start();
		 		
		 		SharedClass.setTint(Analyzer.this, (ImageView) speakerList.get(id).findViewById(R.id.icon), R.drawable.speaker, R.color.theme_color3, R.color.theme_color3,  R.color.theme_color3 ,false);
		 	} else {
		 		
			 	ProgressBar progress = progressBarList.get(id);
			 	
			 	if (progress != null)
			 	{
			 		progress.setVisibility(View.VISIBLE);
			 	} else {
			 	 	
					Toast.makeText(this, R.string.processing, Toast.LENGTH_SHORT).show();
					speakerList.get(id).setSelected(true);
			 		
			 	}
			 	
			 	speakerList.get(id).findViewById(R.id.icon).setVisibility(View.GONE);
			 	
		 		// An AsyncTask can run only once, so a finished task is replaced by a new one for
		 		// the same word, index and language; a running task is left alone. If any step
		 		// throws, the word is spoken with TTS instead.
		 		try {
		 			if (playerTaskList.get(id).getStatus() != (AsyncTask.Status.RUNNING))
		 			{
			 			if (playerTaskList.get(id).getStatus() != (AsyncTask.Status.PENDING)) playerTaskList.set(id, new PrepareSoundTask(speakerList.get(id).getTag().toString(), id, lang) );
			 			playerTaskList.get(id).execute();
			 			return;
			 		} else if (playerTaskList.get(id).getStatus() == AsyncTask.Status.RUNNING) {
			 			return;
			 		} 
			 	
		 		} catch (Exception e) {
			 		sendTrackerEvent("Read word by TTS", "No readable word found, switch to offline TTS", sound_word, 1);
		 			SharedClass.appendLog(e);
			 	} 
			 	
			 	speakTTS(id, lang);
		 	}
		 	
		 	
    	}
    	
    }
    
    /**
     * Looks up a cached text. The preference holds Base64 entries joined by "|", each decoding to
     * "word|text|lang|dateCode" with the first two URL-encoded. An entry matches when its word and
     * language match, its date is not older than SharedClass.cacheDate and it is at most
     * cacheLifeTime days old. It returns "" when nothing matches or parsing fails.
     */
    private String getTranslateCache(String word, String lang) {
    	
    	SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
    	String translate_cache = sharedPrefs.getString("translate_cache", "");
    	
    	try {
			if (translate_cache.length() > 0) {
				
				// Splitting on "|" is reliable because neither the Base64 alphabet nor URL-encoded
				// text (where "|" becomes %7C) contains a bare "|".
				String[] cache_list = translate_cache.split("\\|");
				
				for (int i = 0; i < cache_list.length; i++) {
					String[] str_list = new String(Base64.decode(cache_list[i].getBytes("UTF-8"), Base64.DEFAULT),"UTF8").split("\\|");
					if (URLDecoder.decode(str_list[0], "UTF-8").equals(word) && str_list[2].equals(lang)) {
						
						long dateCode = Long.parseLong(str_list[3]);
						
						if (dateCode >= Long.parseLong(SharedClass.cacheDate)) {
				
							long today  = Long.parseLong(SharedClass.getTodayCode());
							
							if (SharedClass.daysBetween(dateCode, today) <= SharedClass.cacheLifeTime) {
								return URLDecoder.decode(str_list[1], "UTF-8");
							}
						}
					}
				}
			}
    	
    	} catch (Exception e) {}
		return "";
    }

    /**
     * Adds word and text under the stored "analyzeToLang" language and today's date code. The new
     * entry goes first, and the same preference string is rewritten with synchronous commit.
     * Errors are logged and the cache is left unchanged.
     */
    private void addTranslateCache(String word, String def) {
    	try {
    		
    		
	    	SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
			String lang = sharedPrefs.getString("analyzeToLang", lang_value1);
	    	String translate_cache = sharedPrefs.getString("translate_cache", "");

	    	// Base64.DEFAULT breaks its output into lines, so the line breaks are removed to keep
	    	// each entry on one piece between separators.
	    	String encoded_str = Base64.encodeToString((URLEncoder.encode(word, "UTF-8")+"|"+URLEncoder.encode(def, "UTF-8")+"|"+URLEncoder.encode(lang, "UTF-8")+"|"+SharedClass.getTodayCode()).getBytes("UTF-8"), Base64.DEFAULT).replace("\r\n", "").replace("\n", "");

			if (translate_cache.length() > 0) {
				
				String[] cache_list = (encoded_str+"|"+translate_cache).split("\\|");
				
				translate_cache = "";
				
				// keep the newest entry and drop older entries for the same word and language
				for (int i = 0; i < Math.min(20000, cache_list.length); i++) {
					
					String[] str_list = new String(Base64.decode(cache_list[i].getBytes("UTF-8"), Base64.DEFAULT),"UTF8").split("\\|");
					
					if (!(i > 0 && URLDecoder.decode(str_list[0], "UTF-8").equals(word) && str_list[2].equals(lang))) {
						SharedClass.appendLog(URLDecoder.decode(str_list[0], "UTF-8")+" add Cache");
						if (translate_cache.length() > 0) translate_cache += "|";
						translate_cache += cache_list[i]; 
					}
				}
				
			} else {
		    	translate_cache = encoded_str;
		    }

	    	SharedPreferences.Editor editor = sharedPrefs.edit();
			editor = sharedPrefs.edit();
			editor.putString("translate_cache", translate_cache);
	  	  	editor.commit();
    	}  catch (Exception e) {  SharedClass.appendLog(e); }
    }
    
    /**
     * Tags the speaker with its text and appends one entry to each parallel list: the progress bar
     * or null, not ready, a fresh player with listeners, a pending preparation task for this
     * index, and an empty timer slot. The click listener is attached only when the view contains
     * one of the three icon ids.
     */
    private void setUpSound (String sound_word, View speaker, String lang)
    {
    	speaker.setTag(sound_word);
    	speakerList.add(speaker);
    	if (speaker.findViewById(R.id.progress) != null)
    	{
    		progressBarList.add((ProgressBar)speaker.findViewById(R.id.progress) );
    	} else {
    		progressBarList.add(null);
    	}
    	playerReadyList.add(false);
    	
        MediaPlayer mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(new PreparedListener());
        mediaPlayer.setOnCompletionListener(new CompleteListener());
        playerList.add(mediaPlayer);
        
        playerTaskList.add(new PrepareSoundTask(speaker.getTag().toString(), playerList.size()-1, lang));  
        playerTimerList.add(null);
        
        if (speaker.findViewById(R.id.icon_speaker) != null || speaker.findViewById(R.id.icon_speaker2) != null || speaker.findViewById(R.id.icon) != null)
        	speaker.setOnClickListener(new SoundClickListener(speaker.getTag().toString(), lang));

    }
    
    /**
     * If the engine is ready, it restores the speaker view, stops current speech and applies the
     * stored rate and the language via Locale.forLanguageTag. It shows a toast or a dialog for
     * unsupported or missing languages and otherwise queues the tag text unless paused. If the
     * engine is not ready, it keeps the index and starts the system TTS data check under request
     * code 4.
     */
    public void speakTTS(int id, String lang)
    {
    	speak_lang = lang;
    	if (speak_lang != null && this != null && speakerList != null && speakerList.size() > id && progressBarList != null)
    	{
    		if (tts_ready) {
    			if (progressBarList.get(id) != null) {
    				progressBarList.get(id).setVisibility(View.GONE);
    			} else {
    				speakerList.get(id).setSelected(false);
    			}
    			
    			if (speakerList.get(id).findViewById(R.id.icon_speaker) != null) {
    				speakerList.get(id).findViewById(R.id.icon_speaker).setVisibility(View.VISIBLE);
    			} else if (speakerList.get(id).findViewById(R.id.icon_speaker2) != null) {
    				speakerList.get(id).findViewById(R.id.icon_speaker2).setVisibility(View.VISIBLE);
    			} else if (speakerList.get(id).findViewById(R.id.icon) != null) {
    				speakerList.get(id).findViewById(R.id.icon).setVisibility(View.VISIBLE);
    			}
    			
    			if (mTts.isSpeaking()) mTts.stop();
    			
    			String word = speakerList.get(id).getTag().toString();
    			sendTrackerEvent("Read word by TTS", "Word read by offline TTS", word, 1);
    			sendTrackerEvent("Read word by TTS", "Number of Word spoken", "Offline TTS", word.length());
    			mTts.setSpeechRate(SharedClass.sound_speed_tts);
    			SharedClass.appendLog("TTS INITed");
    			
    			// LANG_NOT_SUPPORTED and LANG_MISSING_DATA are negative results; any other value
    			// lets speech go ahead.
    			int result = mTts.setLanguage(Locale.forLanguageTag(speak_lang));
    			if (result == TextToSpeech.LANG_NOT_SUPPORTED) {
    				Toast.makeText(this, R.string.error_internet, Toast.LENGTH_SHORT).show();
    			} else if (result == TextToSpeech.LANG_MISSING_DATA) {
    				AlertDialog.Builder tts_dialog = new AlertDialog.Builder(this);
    				tts_dialog.setCancelable(true);
    				// The "[]" placeholder takes the default engine's display name, or "" if it
    				// cannot be found.
    				tts_dialog.setMessage(getString(R.string.tts_miss_lang).replace("[]", getEngineName()));
    				tts_dialog.setNeutralButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
    					
    					@Override
    					public void onClick(DialogInterface dialog, int which) {
    						dialog.dismiss();
    					}
    				});
    				AlertDialog alertDialog = tts_dialog.create();
    				alertDialog.show();
    			} else if (!pause && word != null && word.length() > 0) {
    				mTts.speak(word, TextToSpeech.QUEUE_ADD, null);
    			}
    		} else {
    			tts_id = id;
    			Intent checkIntent = new Intent();
    			checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
    			try {
    				SharedClass.appendLog("START TTS CHECK");
    				startActivityForResult(checkIntent, 4);
    			} catch (Exception e) {
    				Toast.makeText(this, R.string.error_internet, Toast.LENGTH_SHORT).show();
    			}
    		}
    	}
    }
    
    /**
     * Called from onActivityResult. When the data check passed it builds the engine, and on
     * successful init it marks it ready and repeats the stored request through speakTTS. Otherwise
     * it puts the pending speaker back to its idle look and shows a toast.
     */
    public void setTTS(boolean ready)
    {
    	tts_ready = false;
    	if (ready) {
    		SharedClass.appendLog("TTS INIT");
    		mTts = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
    			
    			@Override
    			public void onInit(int status) {
    				if (status == TextToSpeech.SUCCESS) {
    					tts_ready = true;
    					speakTTS(tts_id, speak_lang);
    				}
    			}
    		});
    	} else if (speakerList != null && speakerList.size() > tts_id && progressBarList != null) {
    		if (progressBarList.get(tts_id) != null) {
    			progressBarList.get(tts_id).setVisibility(View.GONE);
    		} else {
    			speakerList.get(tts_id).setSelected(false);
    		}
    		if (speakerList.get(tts_id).findViewById(R.id.icon) != null) {
    			speakerList.get(tts_id).findViewById(R.id.icon).setVisibility(View.VISIBLE);
    		}
    		Toast.makeText(this, R.string.error_internet, Toast.LENGTH_SHORT).show();
    	}
    }
    
    /**
     * Looks up activities in the default engine's package and returns the label of one whose
     * package name matches. matches() reads the name as a regular expression, in which each "."
     * matches any character, so the exact name always matches.
     */
    public String getEngineName()
    {
    	try {
    		Intent ttsIntent = new Intent();
    		PackageManager pm = getPackageManager();
    		ttsIntent.setPackage(mTts.getDefaultEngine());
    		List<ResolveInfo> list = pm.queryIntentActivities(ttsIntent, PackageManager.GET_META_DATA);
    		Iterator<ResolveInfo> iterator = list.iterator();
    		while (iterator.hasNext()) {
    			ResolveInfo appInfo = iterator.next();
    			if (appInfo.activityInfo.applicationInfo.packageName.matches(mTts.getDefaultEngine())) {
    				return (String) appInfo.activityInfo.applicationInfo.loadLabel(pm);
    			}
    		}
    	} catch (Exception e) {}
    	return "";
    }
    
    /**
     * Restores the default speaker tint for one index; it is called after playback ends or is
     * stopped.
     */
    private void resetSpeakerView(int speaker_id)
    {
    	if (!isFinishing() && speakerList != null) {
    		SharedClass.setTint(this, (ImageView) speakerList.get(speaker_id).findViewById(R.id.icon), R.drawable.speaker, R.color.selector_btn_random, R.color.theme_color, R.color.theme_color3, true);
    	}
    }
    
    /**
     * Request 4 is the TTS data check started by speakTTS: a pass creates the engine, while
     * missing data, bad data or failure restore the speaker view, and a missing volume is only
     * logged. Codes 5 and 6 trigger a native ad request when allowed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	switch (requestCode) {
    		case 4:
    			switch (resultCode) {
    				case TextToSpeech.Engine.CHECK_VOICE_DATA_MISSING_VOLUME:
    					SharedClass.appendLog("CHECK_VOICE_DATA_MISSING_VOLUME");
    					break;
    				case TextToSpeech.Engine.CHECK_VOICE_DATA_MISSING_DATA:
    					SharedClass.appendLog("CHECK_VOICE_DATA_MISSING_DATA");
    					setTTS(false);
    					break;
    				case TextToSpeech.Engine.CHECK_VOICE_DATA_BAD_DATA:
    					SharedClass.appendLog("CHECK_VOICE_DATA_BAD_DATA");
    					setTTS(false);
    					break;
    				case TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL:
    					SharedClass.appendLog("CHECK_VOICE_DATA_FAIL");
    					setTTS(false);
    					break;
    				case TextToSpeech.Engine.CHECK_VOICE_DATA_PASS:
    					setTTS(true);
    					break;
    				default:
    					break;
    			}
    			break;
    		case 5:
    		case 6:
    			if (load_ads) {
    				SharedClass.appendLog("onActivityResult call ads " + load_ads);
    				load_ads = false;
    				getNativeAds();
    			}
    			break;
    		default:
    			break;
    	}
    }
    
    // falls back to the offline TTS when the online sound does not get ready in time
    private class SoundTimerTask extends TimerTask {
    	
    	/**
    	 * Watchdog scheduled by PrepareSoundTask and ErrorListener for each prepareAsync; it
    	 * carries the index and language that TTS needs.
    	 */
    	int id = -1;
    	String word;
    	String lang;
    	String url;
    	
    	public SoundTimerTask(String word, int id, String lang, String url) {
    		this.id = id;
    		this.word = word;
    		this.lang = lang;
    		this.url = url;
    		SharedClass.appendLog("SoundTimerTask " + lang + " " + id);
    	}
    	
    	/**
    	 * Runs on the Timer thread after the delay. Setting the slot to null makes a late
    	 * onPrepared return early without starting playback, and the request is posted to
    	 * ttsHandler so speech starts on the main thread.
    	 */
    	@Override
    	public void run() {
    		if (playerTaskList != null && playerTaskList.size() > id && playerTimerList != null && playerTimerList.size() > id && !isFinishing()) {
    			SharedClass.appendLog("SoundTimerTask timeout");
    			sendTrackerEvent("Read word by TTS", "No readable word found, switch to offline TTS", word, 1);
    			playerTimerList.set(id, null);
    			if (ttsHandler != null) {
    				Message msg = new Message();
    				Bundle data = new Bundle();
    				data.putInt("id", id);
    				data.putString("lang", lang);
    				msg.setData(data);
    				SharedClass.appendLog("send ttsHandler " + lang);
    				ttsHandler.sendMessage(msg);
    			}
    		}
    	}
    }
    
	/**
	 * Prepares one speaker's player off the main thread. doInBackground returns -1 when the
	 * activity is gone or the task is cancelled, 0 when TTS should speak instead, and 1 when a
	 * data source has been set. onPostExecute then prepares the player or hands over to TTS.
	 */
	class PrepareSoundTask extends AsyncTask<Void, Integer, Integer> {

	    int id = -1;
	    String word;
	    String url;
	    boolean folder_exist = false;
	    String lang;

	    public PrepareSoundTask (String word, int id, String lang)  {
	    	this.id = id;
	    	this.word = word;
	    	this.lang = lang;
		}
	    
	    /**
	     * Runs on the main thread before the download and creates the sound folder; if it cannot
	     * be created, doInBackground returns 0 and TTS takes over.
	     */
	    protected void onPreExecute ()  {  
	    	
	    	try {
	    		File directory = new File(soundPath+File.separator+"sound"+File.separator);
				if (!directory.exists()) {
					directory.mkdirs();
				}
				if (directory.exists()) {
		            folder_exist = true;
				}
	    	} catch (Exception e) {}
	    } 
	    
	    /**
	     * Prefers a cached file; otherwise it downloads the sound into a new random file, discards
	     * header-only results and records good ones in the sound cache. When SoundStretch is
	     * available, the file is converted to WAV if needed and speed-processed into a
	     * "_process.wav" copy; if any step fails, the unprocessed file is used.
	     */
	    @Override
	    protected Integer doInBackground(Void... arg0) {
	    	
	    	if (playerList == null || playerList.size() <= id || isFinishing()) return -1;
	    	
	    	if (!folder_exist) {
	    		return 0;
	    	}
	    	
		    	// Text longer than 500 characters is never fetched and goes straight to TTS.
		    	if (word.length() > 500) return 0;
		    	
		    	String filePath = SharedClass.checkSoundCache(Analyzer.this, word, lang, soundPath, false);
		    	
		    	String filename = "";
		    	if (filePath.length() > 0)
		    	{
		    		SharedClass.appendLog(word+" CACHE "+filePath);
		    		// The cache gives a name relative to the sound folder; its base name without
		    		// extension also names the processed copy.
		    		filename = filePath.replace(".mp3", "").replace(".wav", "");
		    		filePath = soundPath+File.separator+"sound"+File.separator+filePath;
		    	} else {
			    	sendTrackerEvent("Translate API behavior", "Speak word for ["+lang+"]", word, 1);
			         
			        boolean name_exist = false;
		        	
		        	HttpsURLConnection conn = SharedClass.extractReadingURL(Analyzer.this, word, lang);
		        	if (conn != null) {
		        		url = conn.getURL().toString();
		        	}
		        	
		        	try { 
						
						if (url.length() > 0) {
							
					    	if (isCancelled()) {
								return -1;
							}
					    	
					    	
			        		if (isCancelled()) {
			        			return -1;
			        		}
			        		
			        		String filename_temp = "";
			        		String filepath = "";
			        		String filepath2 = "";
			        		
			        		// pick a random file name that is not in use yet
			        		do {
			        			filename_temp = SharedClass.randomString(32);
			        			filepath = soundPath+File.separator+"sound"+File.separator+filename_temp+".wav";
			        			filepath2 = soundPath+File.separator+"sound"+File.separator+filename_temp+".mp3";
			        			name_exist = false;
								try {
				        			File file_temp = new File(soundPath+File.separator+"sound"+File.separator+filename_temp+".wav");
				        			if(file_temp.exists()) {
				        				name_exist = true;
				        			}
					        		file_temp = new File(soundPath+File.separator+"sound"+File.separator+filename_temp+".mp3");
				        			if(file_temp.exists()) {
				        				name_exist = true;
				        			}
				        			file_temp = new File(soundPath+File.separator+"sound"+File.separator+filename_temp+"_process.wav");
				        			if(file_temp.exists()) {
				        				name_exist = true;
				        			}
								} catch (Exception e) {
								}
			        		} while(name_exist);
			        		
			        		filename = filename_temp;
			        		
			        		// Responses from a "google.com" URL are saved as .mp3 and all others
			        		// as .wav; the extension later decides whether conversion is needed.
			        		if (url.contains("google.com")) {
			        			filePath = filepath2;
			        		} else {
			        			filePath = filepath;
			        		}
			        		
			        		File file = new File(filepath);
			        		if (file.exists()) file.delete();
			        		file = new File(filepath2);
			        		if (file.exists()) file.delete();
			        		
		        		    file = new File(filePath);

			        		// Copies the stream through a 50 KB buffer and checks for cancellation
			        		// after each read, so a cancelled task stops mid-download; the finally
			        		// block closes both streams either way.
			        		BufferedInputStream bis = new BufferedInputStream(conn.getInputStream(), 1024 * 50);
			        		FileOutputStream fos = new FileOutputStream(file);
		        		    byte buffer[] = new byte[1024 * 50];
	
			        		int current;
			        		
			        		try {
			                while ( (current = bis.read(buffer)) != -1 )  { 
			                // write bytes to the output stream
			                	if (isCancelled())
			                	{
				        			 conn.getInputStream().close();	
				        			 conn.disconnect();
				        			 return -1;
			                	}
			                	fos.write(buffer, 0, current);
			                }
			                fos.flush();
			        		} finally {
			                fos.close();
			                bis.close();
			        		}
	
			        		 conn.getInputStream().close();	
			        		 conn.disconnect();
			        		 
			        		if (isCancelled()) {
			        			return -1;
			        		}
			        		
			        		// files no bigger than an empty header mean no sound was received
			        		file = new File(filePath);
			        		if (file.exists()) {
				        		if (filePath.endsWith(".wav"))
				        		{
				        			// 44 bytes is the size of a bare WAV header; 32 bytes is used
				        			// as the limit for MP3.
				        			if (file.length() <= 44) {
				        				sendTrackerEvent("Read word by TTS", "Internet connection is required for reading word, switch to offline TTS", word, 1);
				        				file.delete();
				        				filePath = "";
				        			}
				        		} else if (filePath.endsWith(".mp3")) {
				        			if (file.length() <= 32) {
				        				sendTrackerEvent("Read word by TTS", "Internet connection is required for reading word, switch to offline TTS", word, 1);
				        				file.delete();
				        				filePath = "";
				        			}
				        		}
			        		} else {
			        			filePath = "";
			        		}
			        		
			        		if (filePath.length() > 0) {
				        		
			            		// A good download is recorded under a cache name built from the
			            		// word, language, today's date code and the random file name.
			            		SharedClass.addSoundCache(Analyzer.this, SharedClass.getSoundCacheName(word, lang, SharedClass.getTodayCode(), filename), soundPath);
			        		} else {
			        			// After a failed download the cache is looked up again with the
			        			// last argument set to true.
			        			filePath = SharedClass.checkSoundCache(Analyzer.this, word, lang, soundPath, true);
			        		}
			        		
						}  else {
							sendTrackerEvent("Read word by TTS", "Internet connection is required for reading word, switch to offline TTS", word, 1);
							File file_temp = new File(filePath);
							if(file_temp.exists())
							{
								file_temp.delete();
							}
							filePath = SharedClass.checkSoundCache(Analyzer.this, word, lang, soundPath, true);
						}
		    	
					} catch (Exception e) {
						sendTrackerEvent("Read word by TTS", "Internet connection is required for reading word, switch to offline TTS", word, 1);
	        			SharedClass.appendLog(e);
	        			try {
							File file_temp = new File(filePath);
							if(file_temp.exists())
							{
								file_temp.delete();
							}
						} catch (Exception e1) {
							SharedClass.appendLog(e1);
						}
	        			filePath = SharedClass.checkSoundCache(Analyzer.this, word, lang, soundPath, true);
					}
		    	
		    	}
		        
		        if (filePath.length() > 0) {
		        	
		        	// Without the native stretcher the file is played at its original speed.
		        	if (st == null) {
		        		try {
			        		playerList.get(id).setDataSource(filePath);
			        		return 1;
			    		} catch (Exception e) {
			        		SharedClass.appendLog(e);
				       }
		        	} else {
		        		
		        		
		        		String outputFile = soundPath+File.separator+"sound"+File.separator+filename+"_process.wav";  
		        		String sourceFile = filePath;
		        		boolean all_error = true;
		        		try {
		        			
		        			File file_temp = new File(outputFile);
		    				if(file_temp.exists())
		    				{
		    					file_temp.delete();
		    				}
		        			
		        			// convert mp3 to wav so that the speed can be changed
		        			if (filePath.endsWith(".mp3")) {
		        				String inputFile2 = filePath;
		        				String outputFile2 = soundPath+File.separator+"sound"+File.separator+filename+".wav";
		        				sourceFile = outputFile2;
		        				try {   
		        					file_temp = new File(outputFile2);
			        				if(file_temp.exists())
			        				{
			        					file_temp.delete();
			        				}
		        					Converter converter = new Converter();
	            					converter.convert(inputFile2, outputFile2, null, null);
	            					
	            					
	            					file_temp = new File(outputFile2);
	            					if(!file_temp.exists()) {
	            						// A missing or header-only conversion output makes the MP3
	            						// itself the source; since that is not a .wav, speed
	            						// processing is skipped below.
	            						all_error = true;
	            						sourceFile = inputFile2;
	            					} else {
	            						
			            				if (file_temp.length() <= 44) {
			            					all_error = true;
			            					sourceFile = inputFile2;
			            					file_temp.delete();
			            				}
	            					}
	            					
	            				} catch (Exception e) {
	            					file_temp = new File(outputFile2);
	            					if(file_temp.exists())
	            					{
	            						file_temp.delete();
	            					}
	            					SharedClass.appendLog(e);
	            					all_error = true;
	            					sourceFile = inputFile2;
	            				}
		        			}
		        			
		        			
		        			
		        			if (sourceFile.endsWith(".wav"))
		        			{
		        				// Writes a speed-changed copy at SharedClass.sound_speed; the two
		        				// zeros are passed for the other parameters of process.
		        				st.process(sourceFile, outputFile, SharedClass.sound_speed, 0, 0);
		        				
		        				
				    			SharedClass.appendLog(sourceFile+" "+SharedClass.sound_speed+" "+outputFile);
				    			file_temp = new File(outputFile);
		        				if(!file_temp.exists())
		        				{
		        					all_error = true;
		        					file_temp.delete();
		        				} else {
		        					// The processed file is used only if it holds more than a WAV
		        					// header; otherwise the unprocessed file is used.
		        					if (file_temp.length() > 44) {
		        						playerList.get(id).setDataSource(outputFile);
		        						return 1;
		        					} else {
		        						all_error = true;
		        						file_temp.delete();
		        					}
		        				}
				    					
		        			}
		    		
	               	} catch (Exception e) {
	            
	            		SharedClass.appendLog(e);   
	            		all_error = true;
	            		File file_temp = new File(outputFile);
	    				if(file_temp.exists())
	    				{
	    					file_temp.delete();
	    				}
	            	}
		        		
		        		if (all_error)
		        		{
		        			try {
		        				playerList.get(id).setDataSource(filePath); 
		        				return 1;
		        			} catch (Exception e) {
		        				SharedClass.appendLog(e);
		        			}
		        		}
		        	}
		        } else {
		        	try {
		        		File file_temp = new File(filePath);
	    				if(file_temp.exists())
	    				{
	    					file_temp.delete();
	    				}
		        	} catch (Exception e) {
    					SharedClass.appendLog(e);
    				}
		        }
	    		
		        if (isCancelled()) {
		        	return -1;
		        }
		        return 0;	
	    }
	    
	    @Override
	    protected void onProgressUpdate(Integer... progress) {
	    	super.onProgressUpdate(progress);
	    }  

	    /**
	     * Runs on the main thread. On 1 it starts preparing asynchronously and arms a watchdog of
	     * (session_timeout + socket_timeout) * 2 ms (20000 ms if both were 5000). The timer goes
	     * into the slot that onPrepared needs; the player was created on the main thread, so
	     * onPrepared is handled after this method returns. On 0 it posts to ttsHandler; on -1 it
	     * does nothing.
	     */
	    @Override
	    protected void onPostExecute(Integer result) {
	 			
	    	if (playerList == null || playerList.size() <= id || isFinishing()) return;
	    	
	    	if (result > 0) {
	    		MediaPlayer player = playerList.get(id);
	    		player.setOnErrorListener(new ErrorListener(lang, url));
	    		player.prepareAsync();
	    		SoundTimerTask timertask = new SoundTimerTask(word, id, lang, url);
				Timer timer = new Timer();
				timer.schedule(timertask, (SharedClass.session_timeout+SharedClass.socket_timeout) * 2);
				playerTimerList.set(id, timer);
	    		
	    	} else if (result == 0) {
	    		
	    		sendTrackerEvent("Read word by TTS", "No readable word found, switch to offline TTS", url, 1);

				 if (ttsHandler != null) {
					 Message msg = new Message();
					 Bundle data = new Bundle();
					 data.putInt("id", id);
					 data.putString("lang", lang);
					 msg.setData(data);
					 ttsHandler.sendMessage(msg); 
				 }
	    	}
	    	super.onPostExecute(result);
	   }

	}
	
	/**
	 * Shows the billing result. On "paid" it stores "hide_app" as true, marks the user as pro and
	 * hides the ad. The dialog shows the result message for every action, titled with thanks only
	 * for "paid".
	 */
	Handler purchaseresult_timeHandler = new Handler() 
	{  
		@Override  
        public void handleMessage(Message msg) {    
        	
        	super.handleMessage(msg);
        	Bundle data = msg.getData();
        	
           	String title = getResources().getString(R.string.purchase_result);
        	
        	if (data.getString("action").equals("paid"))
        	{
        		title = getResources().getString(R.string.thanks);
        		
        		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(Analyzer.this);
    			SharedPreferences.Editor editor = sharedPrefs.edit();
				editor.putBoolean("hide_app", true);
				editor.commit();
				
        		SharedClass.pro = true;
        		
        		hideAdAnimate();
        		
        	} else if (data.getString("action").equals("refunded"))
        	{
        		
        	}
        	
        	try {
	        	LayoutInflater systemService = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		        String message = data.getString("message");
		        AlertDialog.Builder rate_dialog    = new AlertDialog.Builder(Analyzer.this);
		        rate_dialog.setTitle(title);
		        
		        rate_dialog.setMessage(message);
		        rate_dialog.setNeutralButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
		         
		         @Override
		         public void onClick(DialogInterface dialog, int which) {
		          dialog.dismiss();
		         }
		        });  
		        AlertDialog alertDialog = rate_dialog.create();
		        alertDialog.show();
        	} catch (Exception e) {}        
        	
        }  
    };
    
	/**
	 * Keeps the word and language from setUpSound and forwards each tap to speakString together
	 * with the tapped view.
	 */
	class SoundClickListener implements View.OnClickListener {
	    
		
		String word;
		String lang;
		
		public SoundClickListener (String word, String lang) {
			this.word = word;
		 	this.lang = lang;
	 }
		
		public void onClick(View v) {
			
		 	speakString(v, lang, word);
	     }
			
	}
	


	 
	/**
	 * Runs when a player finishes preparing. It proceeds only if the player is in the list and
	 * still has a watchdog timer; a missing timer means the watchdog already handed over to TTS.
	 * It cancels the timer, marks the player ready and swaps the spinner for the highlighted icon,
	 * then starts playback when not paused after requesting audio focus again.
	 */
	class PreparedListener implements MediaPlayer.OnPreparedListener {
		 
		 public void onPrepared(MediaPlayer player) {
			 
			 try {
				 
				 if (playerList != null && player != null) {
				 
				 int id = playerList.indexOf(player);
				 if (id != -1) {
				 
				 // A null slot means SoundTimerTask already fired and TTS took over, so the late
				 // prepare returns without playing.
				 if (playerTimerList == null || playerTimerList.get(id) == null) return;
				 playerTimerList.get(id).cancel();
				 playerTimerList.set(id, null);
				 
				 
				 playerReadyList.set(id, true);
				 ProgressBar progress = progressBarList.get(id);
				 
				 if (progress != null)
				 {
					 progress.setVisibility(View.GONE);
				 }
			 
				 if (speakerList.get(id).findViewById(R.id.icon_speaker) != null) {
					 
					speakerList.get(id).findViewById(R.id.icon_speaker).setVisibility(View.VISIBLE);
					 
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
						((ImageView)speakerList.get(id).findViewById(R.id.icon_speaker)).setAlpha(1.0f);
					} else ViewHelper.setAlpha(speakerList.get(id).findViewById(R.id.icon_speaker), 1.0f); 
					
				 } else if (speakerList.get(id).findViewById(R.id.icon_speaker2) != null) {
					speakerList.get(id).findViewById(R.id.icon_speaker2).setVisibility(View.VISIBLE);
					
					SharedClass.setTint(Analyzer.this, (ImageView) speakerList.get(id).findViewById(R.id.icon_speaker2), R.drawable.speaker, R.color.theme_color3, R.color.theme_color3,  R.color.theme_color3 ,false);
	
				 } else if (speakerList.get(id).findViewById(R.id.icon) != null) {
						speakerList.get(id).findViewById(R.id.icon).setVisibility(View.VISIBLE);
						SharedClass.setTint(Analyzer.this, (ImageView) speakerList.get(id).findViewById(R.id.icon), R.drawable.speaker, R.color.theme_color3, R.color.theme_color3,  R.color.theme_color3 ,false);
		
				 } else {
			 		speakerList.get(id).setSelected(true);
				 }
			
				 String word = speakerList.get(id).getTag().toString();
				 sendTrackerEvent("Read word by TTS", "Word read by online TTS", word, 1);
				 sendTrackerEvent("Read word by TTS", "Number of Word spoken", "Online TTS", word.length());
				 }
				 }
			 } catch (Exception e) {
				SharedClass.appendLog(e);
			 }
			 
			 try {
				 if (!pause) {
					 player.start();
					 // Any focus this activity holds is given up first, so only one listener
					 // registration stays active.
					 if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
						 if (onAudioFocus != null) audioManager.abandonAudioFocus(onAudioFocus);
						 else onAudioFocus = new OnAudioFocus();
						 audioManager.requestAudioFocus(onAudioFocus, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
					 }
				 }
			 } catch (Exception e) {
				SharedClass.appendLog(e);
			 }
		}   
	 }

	
	 /**
	  * Resets a finished player to idle and marks it not ready, so the next tap prepares it again,
	  * restores its icon and gives up audio focus.
	  */
	 class CompleteListener implements MediaPlayer.OnCompletionListener {
		 
		 public void onCompletion(MediaPlayer player) {
			 
			 if (playerList != null && player != null) {
				
				 int id = playerList.indexOf(player);
				 
				 if (id != -1) {
					 
					 player.reset(); 
					 player.setAudioStreamType(AudioManager.STREAM_MUSIC);
					 player.setOnPreparedListener(new PreparedListener());
					 player.setOnCompletionListener(this);

					 playerReadyList.set(id, false);
					 
					 resetSpeakerView(id);
				 }
				 
			 }
			 
			 if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
				 if (audioManager != null && onAudioFocus != null)
					 audioManager.abandonAudioFocus(onAudioFocus);
			 }
	        }
	  }
	 
	 /**
	  * A new thread is made on every focus change because a Thread can be started only once; every
	  * loss kind, including duck, stops all players, and a gain does nothing.
	  */
	 class OnAudioFocus implements AudioManager.OnAudioFocusChangeListener {
	 
		 public void onAudioFocusChange(int focusChange){
	 
		 Thread stopThread = new Thread(stopPlayerRunnable);
			 
			 switch (focusChange) {
			        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
			        	stopThread.start();
			            break;

			        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
			        	stopThread.start();
			            break;

			        case AudioManager.AUDIOFOCUS_LOSS:
			        	stopThread.start();
			            break;
			    }

	    }  
	}
	 
	 /**
	  * Handles a playback error while the watchdog is still armed. The first time, the player is
	  * reset, pointed at the direct URL and prepared again under a new watchdog. If the retry
	  * fails to start, or a later error arrives, TTS speaks instead. An error with no armed timer,
	  * or with a cancelled task, only logs and returns false.
	  */
	 class ErrorListener implements MediaPlayer.OnErrorListener {

		 	String lang;
		 	String url;
		 	
		 	/**
		 	 * Belongs to one preparation: PrepareSoundTask attaches a new listener each time, so
		 	 * each run gets one direct-URL retry.
		 	 */
		 	boolean tried = false;
		 	
		    public ErrorListener (String lang, String url)
		    {
		    	
		    	this.lang = lang;
		    	this.url = url;
		    	tried = false;
		    }

		    @Override
		    public boolean onError(MediaPlayer player, int arg1, int arg2) {
		    	
		    	if (isFinishing() || playerList == null || player == null) return false;
		    	
		    	SharedClass.appendLog("ERROR Playing "+arg1+" "+arg2);
		    	int id = playerList.indexOf(player);
		    	if (id == -1) return false;
		    	
		    	if (playerTimerList != null && playerTimerList.get(id) != null)
		 			{
		    		playerTimerList.get(id).cancel();
		    		playerTimerList.set(id, null);
		    		
		    		player.reset();
					player.setAudioStreamType(AudioManager.STREAM_MUSIC);
					player.setOnPreparedListener(new PreparedListener());
					player.setOnErrorListener(this);
					player.setOnCompletionListener(new CompleteListener());
		    		// A cancelled preparation task means the speaker was stopped or replaced, so
		    		// no retry or TTS follows.
		    		if (!playerTaskList.get(id).isCancelled()) 
		    		{
		    			// retry once with the direct URL, then fall back to the offline TTS
		    			if (!tried) {
				    		try {
								player.setDataSource(url);
								sendTrackerEvent("Read word by TTS", "use direct URL", url, 1);
								
								player.prepareAsync();
								Timer timer = new Timer();
								timer.schedule(new SoundTimerTask(speakerList.get(id).getTag().toString(), id, lang, url), (SharedClass.session_timeout+SharedClass.socket_timeout) * 2);
								playerTimerList.set(id, timer);
						        
						        tried = true;
				    		} catch (Exception e) {
				    			tried = false;
				    			sendTrackerEvent("Read word by TTS", "No readable word found, switch to offline TTS", url, 1);
				    			speakTTS(id, lang);
				    		}
		    			} else  {
		    				tried = false;
		    				sendTrackerEvent("Read word by TTS", "No readable word found, switch to offline TTS", url, 1);
							speakTTS(id, lang);
		    			}
		        	}
		 			
		 			}
		    	return false;
		    }
	        
	  }
   
}
