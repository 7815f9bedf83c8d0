/*
 * Shows one word's entry in a DetailsFragment, set up from the launching Intent's "id", "word" and
 * "index" extras. On a fresh shared launch on Lollipop or later when isLarge is false, onCreate
 * installs 200 ms slide window transitions, and the title setup waits until the enter slide ends.
 * Otherwise slide is set, and the first onResume does the title setup instead. Either path sets
 * ready, which onBackPressed needs before it does anything. onActivityResult passes a "home"
 * result up to the caller and forwards text-to-speech voice-check results to the fragment.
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

public class EngDef extends AdsActivity {
    /**
     * Fragment declared in R.layout.details_fragment; it is looked up after setContentView and set
     * to null in onDestroy.
     */
    DetailsFragment detailsFragment;
    int word_id;
    String word;
    /**
     * Taken from the "index" extra, default 1; a "home" result is only passed on when this is
     * greater than 0.
     */
    int index = 1;
    /**
     * Set at the end of onCreate and cleared at the end of onResume, so the title setup in
     * onResume runs only on the first resume after creation.
     */
    boolean create = false;
    /**
     * Becomes true once initTitle has run, either when the enter transition ends or in the first
     * onResume with slide set.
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
        // The index is read before super.onCreate, so it is already set when the superclass setup
        // runs.
        index = launchingIntent.getIntExtra("index", 1);
        super.onCreate(savedInstanceState);
        // Native libraries are loaded when available; an UnsatisfiedLinkError is swallowed, so the
        // screen still opens without them.
        try{
            System.loadLibrary("soundtouch");
            System.loadLibrary("soundstretch");
        }
        catch (UnsatisfiedLinkError ignored){
        }
        // Example: a shared launch on API 21 on a non-large screen takes this branch, leaves slide
        // untouched and defers initTitle to onTransitionEnd. A launch restored from saved state
        // goes to the else branch, sets slide, and onResume calls initTitle.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !isLarge && shared && savedInstanceState == null) {
            if (savedInstanceState == null) {
                // Content slides in from the right over 200 ms; the status and navigation bar
                // backgrounds are excluded so they stay still.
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
                        // The title is set up only after the slide finishes, and ready follows it,
                        // so back presses during the animation are ignored.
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
            // The exit slide goes left over the same 200 ms, mirroring the right-hand entry.
            Transition exit_transition = new Slide(Gravity.LEFT);
            exit_transition.setDuration(200);
            exit_transition.excludeTarget(android.R.id.statusBarBackground, true);
            exit_transition.excludeTarget(android.R.id.navigationBarBackground, true);
            getWindow().setExitTransition(exit_transition);


        }
        else{
            slide = true;
        }
        // When restored from saved state, checkPro, initDB and loadAndApplyPreferences run again
        // before openDB; a fresh launch skips them.
        if(savedInstanceState!=null) {
            SharedClass.checkPro(this);

            SharedClass.initDB(this);
            SharedClass.loadAndApplyPreferences(this);
        }
        create = true;

    // A negative result from openDB makes the activity finish.
    int result = SharedClass.openDB();
    if(result<0)
        finish();
        setContentView(R.layout.details_fragment);
        // The lookup must follow setContentView, because the fragment comes from that layout.
        detailsFragment = (DetailsFragment)
                getSupportFragmentManager().findFragmentById(R.id.details_fragment);
        word_id = launchingIntent.getIntExtra("id", 0);
        word = launchingIntent.getStringExtra("word");
        // A missing "word" extra is replaced with an empty string before it reaches the fragment.
        if(word==null)
            word="";
        detailsFragment.setId(word_id);
        detailsFragment.setWord(word);
        detailsFragment.setEngDef();
        detailsFragment.setIndex(index);

    }

    @Override
    public void onStart() {
        super.onStart();
    }
    @Override
     public void onResume(){
        super.onResume();
        // Only on the first resume after onCreate. When slide is set, no enter transition will
        // call initTitle, so it is done here.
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
        // Both flags are reset on every resume, whichever branch ran; pause is inherited.
        create = false;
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
        // The toolbar home button goes through onBackPressed, so it obeys the same ready gate.
        // Other items go to the superclass, and its answer is returned.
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

            // With slide false, the title is blanked before the superclass handles back.
            if (!slide)
                setTitle("");

            super.onBackPressed();

        }
    }
@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SharedClass.appendLog("onActivityResult index engdef "+index);




        // A child result with RESULT_OK, "home" true and a positive index is passed up: this
        // activity returns RESULT_OK with "home" true and then goes back. Each level with index >
        // 0 therefore unwinds in turn, as long as ready is true.
        if (resultCode == RESULT_OK && data.getBooleanExtra("home", false)&&index>0) {
            SharedClass.appendLog("auto home " + index);
            Intent i;
            i = new Intent();
            i.putExtra("home", true);
            setResult(RESULT_OK, i);

            onBackPressed();
        }
        else {
        // Request code 4 carries a text-to-speech voice-data check; for codes 1, 5, 6 and any
        // other, a "searchWord" extra on RESULT_OK is handed on up.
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
                    // All four failing check outcomes turn speech off in the fragment. Only
                    // CHECK_VOICE_DATA_PASS turns it on, and any other code leaves it unchanged.
                    case TextToSpeech.Engine.CHECK_VOICE_DATA_MISSING_VOLUME:
                        SharedClass.appendLog("CHECK_VOICE_DATA_MISSING_VOLUME");


                        // This local hides the field and is fetched again from the fragment
                        // manager; setTTS is called only when the fragment exists and isInLayout
                        // is true.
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
        }}
    }
}
