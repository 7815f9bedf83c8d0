/*
 * Hosts a DetailsFragment in related-words mode for the id, word and index passed in the launching
 * intent, with an optional slide-in on API 21 and above. The inherited slide flag and the local
 * ready flag tie the steps together: the title is initialised either when the enter transition
 * ends or on the first onResume when no transition was set up, and back navigation is ignored
 * until then. Results from activities started here are either passed upward, for a home request or
 * a chosen searchWord, or, for request code 4, turned into the fragment's TTS state.
 */
package com.drabetia.dictionary.english;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.transition.Slide;
import android.transition.Transition;
import android.view.Gravity;
import android.view.MenuItem;

@SuppressWarnings("UnusedParameters")
public class RelatedWords extends DialogActivityClass{

    DetailsFragment detailsFragment;
    /**
     * index defaults to 1 when the intent lacks it; only a value above zero lets a home result be
     * passed upward.
     */
    int index = 1,word_id;
    String word;
    /**
     * create marks the first onResume after onCreate; ready keeps onBackPressed inert until the
     * title has been initialised.
     */
    boolean create = false,ready = false;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
        Intent launchingIntent = getIntent();
        // shared requests the slide transitions and defaults to false, so plain launches skip
        // them.
        boolean shared = launchingIntent.getBooleanExtra("shared", false);
        index = launchingIntent.getIntExtra("index",1);

        super.onCreate(savedInstanceState);
        
        // A failed native library load is swallowed, so the screen still opens without those
        // libraries.
        try {
            System.loadLibrary("soundtouch");
            System.loadLibrary("soundstretch");
        } catch( UnsatisfiedLinkError e ) {

        }
        // Transitions are set up only on API 21 and above, on screens that are not large, for
        // shared launches on a fresh start; on every other path slide becomes true and onResume
        // initialises the title itself.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !isLarge && shared && savedInstanceState == null) {
            if(savedInstanceState == null) {
                Transition enter_transition = new Slide(Gravity.RIGHT);
                enter_transition.setDuration(200);
                enter_transition.excludeTarget(android.R.id.statusBarBackground, true);
                enter_transition.excludeTarget(android.R.id.navigationBarBackground, true);

                // The title is initialised and back enabled only when the 200 ms slide ends; the
                // cancel, pause and resume handlers are empty.
                enter_transition.addListener(new Transition.TransitionListener() {
                    @Override
                    public void onTransitionStart(Transition transition) {
                        SharedClass.appendLog("onTransitionStart");
                    }

                    @Override
                    public void onTransitionEnd(Transition transition) {
                        SharedClass.appendLog("onTransitionEnd");
                        detailsFragment.initTitle();
                        ready = true;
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
                slide = true;
            }

            // The exit slide moves toward the left, the opposite side from the entry slide.
            Transition exit_transition = new Slide(Gravity.LEFT);
            exit_transition.setDuration(200);
            exit_transition.excludeTarget(android.R.id.statusBarBackground, true);
            exit_transition.excludeTarget(android.R.id.navigationBarBackground, true);
            getWindow().setExitTransition(exit_transition);
        } else {
            slide = true;
        }
        // On recreation the shared setup runs again: pro status check, database init and
        // preferences.
        if(savedInstanceState!=null) {
            SharedClass.checkPro(this);
            SharedClass.initDB(this);
            SharedClass.loadAndApplyPreferences(this);
        }
        create = true;
        // A negative openDB result counts as failure and finishes the activity.
        int res = SharedClass.openDB();
        if(res<0) {
            finish();
        }

        setContentView(R.layout.details_fragment);

        // The fragment comes from the details_fragment layout, so it exists right after
        // setContentView; it receives the id, which is 0 when absent, the word, which is empty
        // when absent, and the index before setRelated.
        detailsFragment = (DetailsFragment) getSupportFragmentManager().findFragmentById(R.id.details_fragment);
        word_id = launchingIntent.getIntExtra("id",0);
        word = launchingIntent.getStringExtra("word");
        if(word == null)
            word = "";
        detailsFragment.setId(word_id);
        detailsFragment.setWord(word);
        detailsFragment.setIndex(index);
        detailsFragment.setRelated();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        
        // Runs only on the first resume after onCreate; without a transition slide is true and the
        // title is set here, otherwise onTransitionEnd does it.
        if(create) {
            if(slide) {
                detailsFragment.initTitle();
                ready = true;
            }
            if(!SharedClass.pro && isLarge2) {
            }
        }
        create = false;
        // pause is an inherited flag, cleared on every resume.
        pause = false;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        detailsFragment = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        switch(item.getItemId()) {
            // The toolbar home button goes through onBackPressed, so it is subject to the same
            // ready gate.
            case android.R.id.home:
                ret = true;
                onBackPressed();
                break;
            default:
                ret =super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

    @Override
    public void onBackPressed() {
        // Back does nothing until ready is set; when no slide was used, the title is blanked
        // before leaving.
        if(ready) {
            if(!slide) {
                setTitle("");
            }
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SharedClass.appendLog("onActivityResult index eg "+index);
        // An OK child result carrying home true makes this screen return OK with home true and
        // close as well, passing the request up the stack while index is above zero; the close
        // still depends on ready.
        if(resultCode == Activity.RESULT_OK && data.getBooleanExtra("home",false) && index>0) {
            SharedClass.appendLog("auto home "+index);
            Intent i = new Intent();
            i.putExtra("home",true);
            setResult(Activity.RESULT_OK,i);
            onBackPressed();
        } else {
            // Request codes 1, 5, 6 and any unlisted code behave alike: an OK result that carries
            // searchWord is forwarded unchanged and this screen closes.
            switch(requestCode) {
                case 1:
                case 5:
                case 6:
                    if(resultCode == Activity.RESULT_OK) {
                        if (data.getStringExtra("searchWord") != null) {
                            setResult(RESULT_OK, data); // hands the word on up to the search screen
                            finish();
                        }
                    }
                    break;
                case 4:
                    // result of the TTS voice data check
                    switch( resultCode )
                    {
                        // Code 1 turns TTS on in the fragment; codes -1, -2, 0 and -3 turn it off
                        // and differ only in the log text; any other code changes nothing.
                        case 1:
                            SharedClass.appendLog("TTS OK");
                            // The fragment is looked up again and changed only while isInLayout
                            // reports it as part of the layout.
                            DetailsFragment detailsFragment = ((DetailsFragment) getSupportFragmentManager().findFragmentById(R.id.details_fragment));
                            if (detailsFragment != null && detailsFragment.isInLayout()) {
                                detailsFragment.setTTS(true);
                            }
                            break;
                        case -1:
                            SharedClass.appendLog("CHECK_VOICE_DATA_BAD_DATA");
                            DetailsFragment detailsFragment2 = ((DetailsFragment) getSupportFragmentManager().findFragmentById(R.id.details_fragment));
                            if (detailsFragment2 != null && detailsFragment2.isInLayout()) {
                                detailsFragment2.setTTS(false);
                            }
                            break;
                        case -2:
                            SharedClass.appendLog("CHECK_VOICE_DATA_MISSING_DATA");
                            DetailsFragment detailsFragment3 = ((DetailsFragment) getSupportFragmentManager().findFragmentById(R.id.details_fragment));
                            if (detailsFragment3 != null && detailsFragment3.isInLayout()) {
                                detailsFragment3.setTTS(false);
                            }
                            break;
                        case 0:
                            SharedClass.appendLog("CHECK_VOICE_DATA_FAIL");
                            DetailsFragment detailsFragment4 = ((DetailsFragment) getSupportFragmentManager().findFragmentById(R.id.details_fragment));
                            if (detailsFragment4 != null && detailsFragment4.isInLayout()) {
                                detailsFragment4.setTTS(false);
                            }
                            break;
                        case -3:
                            SharedClass.appendLog("CHECK_VOICE_DATA_MISSING_VOLUME");
                            DetailsFragment detailsFragment5= ((DetailsFragment) getSupportFragmentManager().findFragmentById(R.id.details_fragment));
                            if (detailsFragment5 != null && detailsFragment5.isInLayout()) {
                                detailsFragment5.setTTS(false);
                            }
                            break;
                    }
                    break;
                default:
                    if(resultCode == Activity.RESULT_OK) {
                        if (data.getStringExtra("searchWord") != null) {
                            setResult(RESULT_OK, data); // hands the word on up to the search screen
                            finish();
                        }
                    }
                    break;
            }
        }
    }
}
