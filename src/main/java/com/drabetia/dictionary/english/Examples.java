/*
 * Shows the example sentences for a word in a DetailsFragment hosted as a DialogActivityClass. It
 * is set up from the Intent's "id", "word", "def" list, "index" and "explain_order" extras. On a
 * fresh shared launch on Lollipop or later when isLarge is false, 200 ms slide transitions are
 * installed, and title setup waits for the enter slide to end. Otherwise the first onResume does
 * the title setup because slide is set. Setting up the title sets ready, which onBackPressed
 * needs. onActivityResult passes a "home" result up and forwards text-to-speech voice-check
 * outcomes to the fragment.
 */
package com.drabetia.dictionary.english;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.transition.Slide;
import android.transition.Transition;
import android.view.Gravity;
import android.view.MenuItem;

import java.util.ArrayList;

public class Examples extends DialogActivityClass {
    /**
     * Fragment declared in R.layout.details_fragment; looked up after setContentView and cleared
     * in onDestroy.
     */
    DetailsFragment detailsFragment;
    int word_id;
    /**
     * The example strings from the "def" extra, handed to the fragment through setExamples and
     * emptied in onDestroy.
     */
    ArrayList<String> def_list;
    String word;
    /**
     * From the "index" extra, default 1; only a positive value lets a "home" result be passed on
     * to the caller.
     */
    int index = 1;
    /**
     * True only between onCreate and the end of the next onResume, so the title setup there runs
     * once per creation.
     */
    boolean create = false;
    /**
     * Gates onBackPressed; set only after initTitle, from onTransitionEnd or from the first
     * onResume when slide is set.
     */
    boolean ready = false;


    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onCreate(Bundle savedInstanceState  ) {
        Intent launchingIntent = getIntent();
        boolean shared = launchingIntent.getBooleanExtra("shared", false);
        // The index is read before super.onCreate, as in the word screen.
        index = launchingIntent.getIntExtra("index", 1);
        super.onCreate(savedInstanceState);
        // The native libraries are optional here: a missing library raises UnsatisfiedLinkError,
        // which is caught and ignored.
        try{
            System.loadLibrary("soundtouch");
            System.loadLibrary("soundstretch");
        }
        catch (UnsatisfiedLinkError ignored){
        }
        // Example: a shared launch on API 21 with isLarge false takes this branch and leaves
        // initTitle to onTransitionEnd. Any launch with saved state, or without "shared", sets
        // slide so that onResume does it instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !isLarge && shared && savedInstanceState == null) {
            if (savedInstanceState == null) {
                // Slides in from the right over 200 ms, excluding the status and navigation bar
                // backgrounds so they do not move.
                Transition enter_transition = new Slide(Gravity.RIGHT);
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
                        // Title setup waits until the slide has ended; ready comes after it, so
                        // back is only accepted once the animation is over.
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
            }
            else{
                slide = true;
            }
            // The exit slide goes to the left over the same 200 ms.
            Transition exit_transition = new Slide(Gravity.LEFT);
            exit_transition.setDuration(200);
            exit_transition.excludeTarget(android.R.id.statusBarBackground, true);
            exit_transition.excludeTarget(android.R.id.navigationBarBackground, true);
            getWindow().setExitTransition(exit_transition);


        }
        else{
            slide = true;
        }
        // Only when restored from saved state are checkPro, initDB and loadAndApplyPreferences
        // called again before openDB.
        if(savedInstanceState!=null) {
            SharedClass.checkPro(this);

            SharedClass.initDB(this);
            SharedClass.loadAndApplyPreferences(this);
        }
        create = true;

        // A negative openDB result makes the activity finish.
        int result =  SharedClass.openDB();
        if(result<0)
            finish();
        setContentView(R.layout.details_fragment);
        // Must come after setContentView, since the fragment is declared in that layout.
        detailsFragment = (DetailsFragment) getSupportFragmentManager().findFragmentById(R.id.details_fragment);

        word_id = launchingIntent.getIntExtra("id", 0);

        word = launchingIntent.getStringExtra("word");
        def_list = launchingIntent.getStringArrayListExtra("def");
        // A missing "word" extra becomes an empty string. The "def" list is passed on as received.
        if(word==null)
            word="";
        detailsFragment.setId(word_id);

        detailsFragment.setWord(word);
        detailsFragment.setExamples(def_list);
        detailsFragment.setIndex(index);
        // The "explain_order" extra defaults to 0 when absent and is passed straight to the
        // fragment.
        detailsFragment.setExplainOrder(launchingIntent.getIntExtra("explain_order", 0));

    }

    @Override
    public void onStart() {
        super.onStart();
    }
    @Override
    public void onResume(){
        super.onResume();
        // Runs only on the first resume after onCreate. When slide is set, no enter transition is
        // coming to call initTitle, so it is called here.
        if(create) {
            if (slide) {
                detailsFragment.initTitle();
                ready = true;
            }
            if (!SharedClass.pro) {
                if (isLarge2) {

                }

            }
        }
        // Cleared on every resume so later resumes skip the title setup; pause is inherited.
        create = false;
        pause = false;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // The fragment reference and the example list are dropped before the superclass teardown.
        detailsFragment = null;
        def_list.clear();
        def_list = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button is routed through onBackPressed and so is subject to the ready gate.
        // Other items are left to the superclass, whose result is returned.
        int id = item.getItemId();
        boolean processed =true;
        switch (id) {

            case android.R.id.home: {
                onBackPressed();
                break;

            }



            default:
                processed = super.onOptionsItemSelected(item);
                break;

        }
        return processed;
    }

    // Back is ignored until the title has been set up.
    @Override
    public void onBackPressed() {
        if(ready) {

            // When slide is false, the title is blanked before the superclass handles the back
            // press.
            if (!slide)
                setTitle("");

            super.onBackPressed();

        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SharedClass.appendLog("onActivityResult index eg "+index);




        // A RESULT_OK child result with "home" true is passed up only when index > 0: this
        // activity sets the same "home" result for its caller and goes back. Each positive-index
        // level unwinds in turn once ready is true.
        if (resultCode == RESULT_OK && data.getBooleanExtra("home", false)&&index>0) {
            SharedClass.appendLog("auto home " + index);
            Intent i;
            i = new Intent();
            i.putExtra("home", true);
            setResult(RESULT_OK, i);

            onBackPressed();
        }
        else {
            // Request code 4 is the text-to-speech voice-data check; codes 1, 5, 6 and all others
            // hand a "searchWord" on up when the result is RESULT_OK.
            switch (requestCode) {
                case 1:
                case 5:
                case 6:
                    if (resultCode == RESULT_OK) {

                        if (data.getStringExtra("searchWord") != null) {
                            setResult(RESULT_OK, data); // hands the word on up to the search screen
                            finish();
                        }
                    }
                    break;

                case 4:
                    switch (resultCode) {
                        // Missing volume, missing data, bad data and fail all switch speech off in
                        // the fragment. Only CHECK_VOICE_DATA_PASS switches it on, and unknown
                        // codes change nothing.
                        case TextToSpeech.Engine.CHECK_VOICE_DATA_MISSING_VOLUME:
                            SharedClass.appendLog("CHECK_VOICE_DATA_MISSING_VOLUME");


                            // A local that hides the field, fetched again each time; setTTS runs
                            // only if the fragment exists and isInLayout reports it was placed by
                            // the layout.
                            DetailsFragment detailsFragment = (DetailsFragment) getSupportFragmentManager().findFragmentById(R.id.details_fragment);
                            if (detailsFragment != null && detailsFragment.isInLayout()) {
                                detailsFragment.setTTS(false);
                            }
                            break;
                        case TextToSpeech.Engine.CHECK_VOICE_DATA_MISSING_DATA:
                            SharedClass.appendLog("CHECK_VOICE_DATA_MISSING_DATA");



                            detailsFragment = (DetailsFragment) getSupportFragmentManager().findFragmentById(R.id.details_fragment);
                            if (detailsFragment != null && detailsFragment.isInLayout()) {
                                detailsFragment.setTTS(false);
                            }

                            break;
                        case TextToSpeech.Engine.CHECK_VOICE_DATA_BAD_DATA:
                            SharedClass.appendLog("CHECK_VOICE_DATA_BAD_DATA");


                            detailsFragment = (DetailsFragment) getSupportFragmentManager().findFragmentById(R.id.details_fragment);
                            if (detailsFragment != null && detailsFragment.isInLayout()) {
                                detailsFragment.setTTS(false);
                            }

                            break;
                        case TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL:
                            SharedClass.appendLog("CHECK_VOICE_DATA_FAIL");

                            detailsFragment = (DetailsFragment) getSupportFragmentManager().findFragmentById(R.id.details_fragment);
                            if (detailsFragment != null && detailsFragment.isInLayout()) {
                                detailsFragment.setTTS(false);
                            }

                            break;
                        case TextToSpeech.Engine.CHECK_VOICE_DATA_PASS:
                            SharedClass.appendLog("TTS OK");
                            detailsFragment = (DetailsFragment) getSupportFragmentManager().findFragmentById(R.id.details_fragment);
                            if (detailsFragment != null && detailsFragment.isInLayout()) {
                                detailsFragment.setTTS(true);
                            }
                            break;
                        default:
                            break;

                    }
                    break;
                default:
                    if (resultCode == RESULT_OK) {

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
