/*
 * Shows one word's entry in a collapsing-toolbar page. init() first clears the page through
 * refreshView. It then either builds the entry from the local database (showEntry) or asks for an
 * online translation on a background thread. The online reply comes back through a Handler, which
 * drops it when load_count has moved on. All text is added as plain TextViews to content, and
 * setOnTouch then makes them selectable with an analyse/search action mode. The speaker button
 * runs PrepareSoundTask to find, download and speed-adjust a sound file, with TextToSpeech as the
 * fallback, while the bookmark item toggles the history database's bookmark for word_id.
 */
package com.drabetia.dictionary.english;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import javazoom.jl.converter.Converter;

/*
 * The word entry. Hosts set the word with setId/setWord (and setEngDef, setExamples or setRelated
 * for the screens that show one part in full) right after setContentView; the entry loads when the
 * fragment's activity is created, or again on init() (the tablet's search pane). A word without a
 * dictionary id (<= 0) is looked up online.
 */
public class DetailsFragment extends AdsFragment2 {

    /**
     * Item ids for the text-selection action mode built in SelectionCallback; onActionItemClicked
     * tells the two choices apart by these values.
     */
    private static final int ANALYZE_OPTION = Menu.FIRST + 100;
    private static final int SEARCH_OPTION = Menu.FIRST + 101;

    /**
     * word_id > 0 means a dictionary entry, anything else an online lookup. index is the screen
     * depth: screens opened from here get index + 1, and the home option shows only when index >
     * 1. explain_order picks the sense whose examples the examples mode lists.
     */
    int word_id = 0, index = 0, explain_order = 0;
    String word = "", display_word = "";
    /**
     * showEntry checks these in the order engDef, examples, related and uses the first that is
     * set; with none set it builds the full summary. Nothing here clears them again.
     */
    boolean engDef = false, examples = false, related = false;
    /**
     * Set in onActivityCreated; until then init() returns at once, so a host may call the setters
     * early and the load still happens once.
     */
    boolean created = false;
    /**
     * Raised by every refreshView. An online request remembers the value it started with, and its
     * reply is dropped if the value has changed, so a slow reply for an earlier word never draws
     * into the current entry.
     */
    int load_count = 0;
    /**
     * Sense terms shown above the example list in examples mode; null or empty shows no heading
     * line.
     */
    ArrayList<String> def_list;
    /**
     * When set, finished loads are reported to it and searched selections go to it instead of
     * closing the activity.
     */
    SearchFragment searchFragment;
    ViewGroup content;
    DetailsListAdapter adapter;
    Menu menu;

    /**
     * sound_word and sound_lang hold the word and voice of the sound being prepared. onPostExecute
     * drops a result whose word no longer equals sound_word, and refreshView empties it for that
     * reason.
     */
    String soundPath, sound_word = "", sound_lang = "";
    /**
     * Stays null when SoundStretch cannot be built; PrepareSoundTask then returns the file without
     * changing its speed.
     */
    SoundStretch st;
    MediaPlayer player;
    /**
     * player_ready is set only by onPrepared, and tts_ready only by a successful TextToSpeech init
     * in setTTS; releasePlayer and setTTS reset them.
     */
    boolean player_ready = false, tts_ready = false;
    TextToSpeech mTts;
    PrepareSoundTask soundTask;

    public DetailsFragment() {
        // Required empty public constructor
    }

    /**
     * Takes effect on the next init(); it does not reload by itself.
     */
    public void setId(int id) {
        word_id = id;
    }

    public int getWordId() {
        return word_id;
    }

    /**
     * Null becomes "" so that init() can trim it and test its length without a check.
     */
    public void setWord(String word) {
        this.word = word == null ? "" : word;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setEngDef() {
        engDef = true;
    }

    /**
     * Turns on examples mode; def_list may be null, and showEntry then shows no sense heading.
     */
    public void setExamples(ArrayList<String> def_list) {
        examples = true;
        this.def_list = def_list;
    }

    public void setExplainOrder(int explain_order) {
        this.explain_order = explain_order;
    }

    public void setRelated() {
        related = true;
    }

    public void setSearchFragment(SearchFragment searchFragment) {
        this.searchFragment = searchFragment;
    }

    /**
     * The options menu has to be requested here for onCreateOptionsMenu, and with it the bookmark
     * item, to run.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        has_search_ads = true;
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // parent_view starts null until this runs; refreshView, init and finishLoading all return
        // early while it is null.
        parent_view = inflater.inflate(R.layout.details_view, container, false);
        content = (ViewGroup) parent_view.findViewById(R.id.details_content);
        adView_wrapper = (ViewGroup) parent_view.findViewById(R.id.ads_wrapper);
        SharedClass.resizeTextView((TextView) parent_view.findViewById(R.id.phonetic), getActivity());

        // The speaker button; the pronunciation flow is described at speak().
        parent_view.findViewById(R.id.btn_sound).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                speak();
            }
        });
        // Copies display_word, which after a database load is the word as the database spells it
        // rather than the text the host passed in.
        parent_view.findViewById(R.id.btn_copy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null && display_word.length() > 0) {
                    SharedClass.copyClipboard(getActivity(), display_word, parent_view);
                }
            }
        });
        return parent_view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The app's private files directory; PrepareSoundTask keeps its sound files in a "sound"
        // folder beneath it.
        soundPath = getActivity().getFilesDir().toString();
        // An UnsatisfiedLinkError means SoundStretch's native library could not be loaded; it is
        // caught so that st stays null and pronunciation still works at normal speed.
        try {
            st = new SoundStretch();
        } catch (UnsatisfiedLinkError e) {
        }
        SharedClass.setTint(getActivity(), (ImageView) parent_view.findViewById(R.id.btn_sound).findViewById(R.id.icon),
                R.drawable.speaker, R.color.selector_btn_random, R.color.theme_color, R.color.theme_color3, true);
        SharedClass.setTint(getActivity(), (ImageView) parent_view.findViewById(R.id.btn_copy).findViewById(R.id.icon),
                R.drawable.copy, R.color.selector_btn_random, R.color.theme_color, R.color.theme_color3, true);
        // Must be set before init(), which returns at once while created is false.
        created = true;
        init();
        sendScreenView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the inherited pause flag so that a sound prepared later may start; the bookmark
        // is reread because historyDB may have changed while the fragment was hidden.
        pause = false;
        updateBookmark();
    }

    @Override
    public void onPause() {
        // Stops audible output. A prepared player is kept, so a later tap on the speaker replays
        // it without a new download.
        if (player != null && player.isPlaying()) player.pause();
        if (mTts != null) mTts.stop();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // A cancelled AsyncTask skips onPostExecute, so no player is built after the view is gone;
        // the player and the TextToSpeech engine are then released.
        if (soundTask != null) soundTask.cancel(true);
        soundTask = null;
        releasePlayer();
        if (mTts != null) mTts.shutdown();
        mTts = null;
        if (adapter != null) adapter.clear();
        adapter = null;
        searchFragment = null;
        content = null;
        menu = null;
        super.onDestroy();
    }

    /**
     * Clears the entry and shows the progress; does nothing before the view exists.
     */
    public void refreshView() {
        if (parent_view == null) return;
        // Raising the counter makes any online reply still in flight fail the check in the
        // Handler.
        load_count++;
        content.removeAllViews();
        if (adapter != null) adapter.clear();
        adapter = null;
        ((RecyclerView) parent_view.findViewById(R.id.list)).setAdapter(null);
        parent_view.findViewById(R.id.list).setVisibility(View.GONE);
        parent_view.findViewById(R.id.message).setVisibility(View.GONE);
        parent_view.findViewById(R.id.phonetic_bar).setVisibility(View.GONE);
        parent_view.findViewById(R.id.loading).setVisibility(View.VISIBLE);
        parent_view.findViewById(R.id.scroll_view).scrollTo(0, 0);
        // Cancels the sound preparation for the previous word and empties sound_word, so a task
        // that finishes anyway is ignored in onPostExecute.
        if (soundTask != null) soundTask.cancel(true);
        soundTask = null;
        sound_word = "";
        releasePlayer();
        showSoundProgress(false);
    }

    /**
     * Loads the entry of the stored id and word; before the fragment's activity is created the
     * load is left to onActivityCreated.
     */
    public void init() {
        // Before onActivityCreated this is a no-op, and onActivityCreated calls init itself. For
        // example, setId(12) and setWord("run") called by a host right after setContentView load
        // once the activity exists.
        if (!created || parent_view == null || getActivity() == null) return;
        refreshView();
        display_word = word.trim();
        // A positive id always uses the database, even when the word is blank. With id 0 and word
        // " run ", display_word becomes "run" and goes online. With id 0 and an empty word, only
        // the loading indicator is hidden.
        if (word_id > 0) {
            if (SharedClass.dbConnect != null && SharedClass.dbConnect.isOpen()) showEntry(SharedClass.dbConnect);
            // Called whether or not the database was open; with a closed database the page ends
            // with just the title. The online path calls finishLoading from its Handler instead.
            finishLoading();
        } else if (display_word.length() > 0) {
            lookUpOnline();
        } else {
            finishLoading();
        }
    }

    public void initTitle() {
        if (parent_view == null || getActivity() == null) return;
        // Only a stand-alone fragment installs its own toolbar as the action bar; inside a parent
        // fragment the host's bar is left alone.
        if (getParentFragment() == null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar((Toolbar) parent_view.findViewById(R.id.details_toolbar));
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeButtonEnabled(true);
            }
        }
        ((CollapsingToolbarLayout) parent_view.findViewById(R.id.collapsing_toolbar)).setTitle(display_word);
    }

    /**
     * Ends every load. It hides the progress and sets the title from display_word, which showEntry
     * may have replaced with the database spelling. It also refreshes the bookmark, tells the
     * search pane, and requests search ads for non-pro users when there is a word.
     */
    private void finishLoading() {
        if (parent_view == null) return;
        parent_view.findViewById(R.id.loading).setVisibility(View.GONE);
        ((CollapsingToolbarLayout) parent_view.findViewById(R.id.collapsing_toolbar)).setTitle(display_word);
        updateBookmark();
        if (searchFragment != null) searchFragment.detailsFinishUpdate();
        if (!SharedClass.pro && display_word.length() > 0) generateSearchAds(getActivity(), display_word);
    }

    private void showEntry(MyDBHelper db) {
        // A null "word" in the basic info means the id has no entry: a no-results message is
        // shown, and init() still calls finishLoading.
        HashMap<String, String> info = db.getBasicInfoForWord(word_id);
        if (info.get("word") == null) {
            showMessage(R.string.no_results);
            return;
        }
        display_word = info.get("word");
        // The US and UK phonetics of the word, passed as showPhonetics's us and uk.
        showPhonetics(info.get("US_chsWord"), info.get("UK_pinyin"));

        if (engDef) {
            // false asks for the full explanation rather than the preview used in the summary.
            showEnglish(db.getEnglishExplanation(word_id, false), false);
        } else if (examples) {
            if (def_list != null && def_list.size() > 0) {
                // The sense's terms, joined with ", ", head the list of that sense's example
                // sentences.
                addText(content, TextUtils.join(", ", def_list), R.color.word_color5, false);
            }
            showList(new DetailsListAdapter(getActivity(), this,
                    db.getExampleSentence(word_id, SharedClass.chi_details, false, explain_order), null));
        } else if (related) {
            showList(new DetailsListAdapter(getActivity(), this, null,
                    db.getRelatedWords(word_id, SharedClass.chi_details, false)));
        } else {
            // Only the full summary adds to history; the engDef, examples and related screens do
            // not.
            if (SharedClass.historyDB != null && SharedClass.historyDB.isOpen()) {
                SharedClass.historyDB.insert(word_id, display_word);
            }
            showDefinitions(db.getDefinitionForWord(word_id));
            showGrammar(db.getGrammarById(word_id));
            // showEnglish returns false when every group is empty, so the More link appears only
            // under a preview that was actually shown.
            if (showEnglish(db.getEnglishExplanation(word_id, true), true)) addMore(content, EngDef.class, 0);
            showExamples(db);
            ArrayList<SearchResultList> related_list = db.getRelatedWords(word_id, SharedClass.chi_details, true);
            // The related-words heading and its More link appear only when there is at least one
            // related word.
            if (related_list.size() > 0) {
                addTitle(getString(R.string.details_related));
                for (SearchResultList item : related_list) {
                    generateRelatedWord(content, item);
                }
                addMore(content, RelatedWords.class, 0);
            }
        }
        // Runs after every view has been added; clickable texts such as More links and related
        // words are left unselectable.
        setOnTouch(content);
    }

    // the voice setting (SharedClass.voice1) puts its own phonetic first
    private void showPhonetics(String us, String uk) {
        // Each part is a label plus the phonetic, or "" when the phonetic is missing. For example,
        // us "rʌn" with uk empty and a US voice gives the US label, " rʌn" and three spaces, and
        // trim drops the trailing spaces. With both empty the bar is still shown, with no text.
        String us_str = us == null || us.length() == 0 ? "" : getString(R.string.details_us) + " " + us;
        String uk_str = uk == null || uk.length() == 0 ? "" : getString(R.string.details_uk) + " " + uk;
        String text = SharedClass.voice1.equals(getString(R.string.en_uk)) ? uk_str + "   " + us_str : us_str + "   " + uk_str;
        ((TextView) parent_view.findViewById(R.id.phonetic)).setText(text.trim());
        parent_view.findViewById(R.id.phonetic_bar).setVisibility(View.VISIBLE);
    }

    /**
     * Each key is a part of speech, and an empty key gets the generic Definitions title. For
     * ["run", "go"], list mode gives "1. run" and "2. go" on separate lines; otherwise a single
     * line "run; go". Groups with no definitions are skipped, heading included.
     */
    private void showDefinitions(LinkedHashMap<String, ArrayList<String>> def_map) {
        for (Map.Entry<String, ArrayList<String>> entry : def_map.entrySet()) {
            ArrayList<String> defs = entry.getValue();
            if (defs.size() == 0) continue;
            addTitle(entry.getKey().length() > 0 ? entry.getKey() : getString(R.string.definitions));
            if (SharedClass.list_mode) {
                for (int i = 0; i < defs.size(); i++) {
                    addText(content, (i + 1) + ". " + defs.get(i), R.color.word_color, false);
                }
            } else {
                addText(content, TextUtils.join("; ", defs), R.color.word_color, false);
            }
        }
    }

    private void showGrammar(LinkedHashMap<String, String> grammar) {
        if (grammar.size() == 0) return;
        addTitle(getString(R.string.details_grammar));
        for (Map.Entry<String, String> entry : grammar.entrySet()) {
            String type = entry.getKey();
            // Only the keys "e", "s", "r" and "o" get a label; any other key shows its value with
            // no "label: " prefix (label stays 0).
            int label = type.equals("e") ? R.string.details_grammar_e : type.equals("s") ? R.string.details_grammar_s
                    : type.equals("r") ? R.string.details_grammar_r : type.equals("o") ? R.string.details_grammar_o : 0;
            addText(content, (label != 0 ? getString(label) + ": " : "") + entry.getValue(), R.color.word_color, false);
        }
    }

    // the whole English explanation, or the first sense of each part of speech as a preview
    private boolean showEnglish(LinkedHashMap<String, ArrayList<String>> eng_map, boolean preview) {
        // The heading is added once, at the first non-empty group. The preview gives one line per
        // group, such as "verb: first sense"; the full view gives a bold group name followed by
        // numbered senses.
        boolean shown = false;
        for (Map.Entry<String, ArrayList<String>> entry : eng_map.entrySet()) {
            ArrayList<String> defs = entry.getValue();
            if (defs.size() == 0) continue;
            if (!shown) {
                addTitle(getString(R.string.details_eng_def));
                shown = true;
            }
            if (preview) {
                addText(content, entry.getKey() + ": " + defs.get(0), R.color.word_color, false);
            } else {
                addText(content, entry.getKey(), R.color.theme_color, true);
                for (int i = 0; i < defs.size(); i++) {
                    addText(content, (i + 1) + ". " + defs.get(i), R.color.word_color, false);
                }
            }
        }
        return shown;
    }

    // a few examples of each sense that has some, headed by that sense's terms
    private void showExamples(MyDBHelper db) {
        // Each explanation order is a sense. Senses with no examples are skipped, and the rest
        // show their terms, at most two sentences (Math.min(2, size)) and a More link carrying
        // that order, so the Examples screen opens on the same sense.
        boolean shown = false;
        for (int order : db.getExplanationOrderForWord(word_id, SharedClass.chi_details)) {
            ArrayList<ExampleSentenceList> list = db.getExampleSentence(word_id, SharedClass.chi_details, true, order);
            if (list.size() == 0) continue;
            if (!shown) {
                addTitle(getString(R.string.details_examples));
                shown = true;
            }
            addText(content, TextUtils.join(", ", db.getWordDefinitionList(word_id, order)), R.color.word_color5, false);
            for (int i = 0; i < Math.min(2, list.size()); i++) {
                generateExample(content, list.get(i));
            }
            addMore(content, Examples.class, order);
        }
    }

    private void showList(DetailsListAdapter list_adapter) {
        // The adapter is kept in the field so that refreshView and onDestroy can clear it.
        adapter = list_adapter;
        RecyclerView list = (RecyclerView) parent_view.findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        list.setNestedScrollingEnabled(false);
        list.setAdapter(adapter);
        list.setVisibility(View.VISIBLE);
    }

    private void showMessage(int message) {
        ((TextView) parent_view.findViewById(R.id.message)).setText(message);
        parent_view.findViewById(R.id.message).setVisibility(View.VISIBLE);
    }

    /**
     * A word that the dictionary lacks: a fresh cached translation, else the online translation,
     * which is then kept in history and in the online cache listed by the search.
     */
    private void lookUpOnline() {
        // Shows the phonetic bar with empty text, since an online word has no phonetics.
        showPhonetics("", "");
        String cache = "";
        if (SharedClass.historyDB != null && SharedClass.historyDB.isOpen()) {
            // A non-empty cache result is shown at once and no request is made.
            cache = SharedClass.historyDB.getCache2(display_word);
        }
        if (cache.length() > 0) {
            showOnline(cache);
            finishLoading();
            return;
        }
        // Captured at request time. load is compared with load_count on reply; query is the word
        // later stored in history and the online cache; activity is what the background thread
        // passes on.
        final int load = load_count;
        final String query = display_word;
        final Activity activity = getActivity();
        // A Handler made with no looper argument uses the looper of the thread running
        // lookUpOnline, so handleMessage runs there and may touch views.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Drops the reply if a newer load has started or the view or activity is gone.
                if (load != load_count || getActivity() == null || parent_view == null) return;
                String def = "";
                // Only a positive what other than 2, with an object, counts as a reply; otherwise
                // def stays "". Then a positive what shows no-results and any other shows the
                // internet error, as for the -3 sent on an exception.
                if (msg.what > 0 && msg.what != 2 && msg.obj != null) {
                    def = SharedClass.extractTranslatedInformation(msg.obj.toString()).trim();
                }
                if (def.length() > 0) {
                    showOnline(def);
                    if (SharedClass.historyDB != null && SharedClass.historyDB.isOpen()) {
                        SharedClass.historyDB.insert(query, def, -1);
                    }
                    SharedClass.addOnlineCache(getActivity(), query, getString(R.string.lang2));
                } else {
                    showMessage(msg.what > 0 ? R.string.no_results : R.string.error_internet);
                }
                finishLoading();
            }
        };
        // The request runs off the calling thread and reports only through handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    SharedClass.getOnlineTranslation(handler, true, query, 0, activity);
                } catch (Exception e) {
                    SharedClass.appendLog(e);
                    // Sending a message even on failure lets the Handler call finishLoading, so
                    // the progress never stays up.
                    handler.sendEmptyMessage(-3);
                }
            }
        }).start();
    }

    private void showOnline(String def) {
        addTitle(getString(R.string.details_online));
        addText(content, def, R.color.word_color, false);
        setOnTouch(content);
    }

    /**
     * Every entry line is built here: 16sp text, a small top padding, and
     * SharedClass.resizeTextView applied after the size is set. The view is returned so callers
     * can change padding or add a click listener.
     */
    private TextView addText(ViewGroup parent, CharSequence text, int color, boolean bold) {
        TextView tv = new TextView(getActivity());
        tv.setText(text);
        tv.setTextColor(getResources().getColor(color));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        if (bold) tv.setTypeface(null, Typeface.BOLD);
        tv.setPadding(0, (int) getResources().getDimension(R.dimen.content_margin_half_small), 0, 0);
        SharedClass.resizeTextView(tv, getActivity());
        parent.addView(tv);
        return tv;
    }

    private void addTitle(String title) {
        TextView tv = addText(content, title, R.color.theme_color, true);
        // Replaces addText's small top padding with the larger content margin, to set headings
        // apart.
        tv.setPadding(0, (int) getResources().getDimension(R.dimen.content_margin), 0, 0);
    }

    private void addMore(ViewGroup parent, final Class<?> screen, final int order) {
        // The click listener makes this text clickable, which also keeps setOnTouch from making it
        // selectable.
        TextView more = addText(parent, getString(R.string.details_more).toUpperCase(), R.color.theme_color3, true);
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMore(screen, order);
            }
        });
    }

    // EngDef, Examples or RelatedWords for this word, one level further in (index + 1)
    private void openMore(Class<?> screen, int order) {
        // Only the Examples screen gets the sense terms and the order. The activity, not the
        // fragment, starts the screen with request code 5, so the result arrives at the host
        // activity.
        if (getActivity() == null) return;
        Intent intent = new Intent(getActivity(), screen);
        intent.putExtra("id", word_id);
        intent.putExtra("word", display_word);
        intent.putExtra("index", index + 1);
        intent.putExtra("shared", false);
        if (screen == Examples.class) {
            intent.putStringArrayListExtra("def", SharedClass.dbConnect.getWordDefinitionList(word_id, order));
            intent.putExtra("explain_order", order);
        }
        getActivity().startActivityForResult(intent, 5);
        SharedClass.slideInTransition(getActivity());
    }

    /**
     * Marks every case-insensitive match of display_word in bold and in the highlight colour. For
     * "Run, run away" and key "run", the lowercase text matches at 0 and then at 5, so spans cover
     * 0–3 and 5–8. The key.length() > 0 guard matters, because indexOf("") at start + 0 would keep
     * returning the same index and never end the loop.
     */
    public void generateExample(ViewGroup container, ExampleSentenceList example) {
        String sentence = example.getSentence();
        SpannableString text = new SpannableString(sentence);
        String lower = sentence.toLowerCase();
        String key = display_word.toLowerCase();
        int start = key.length() > 0 ? lower.indexOf(key) : -1;
        while (start >= 0) {
            text.setSpan(new StyleSpan(Typeface.BOLD), start, start + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.search_highlight_fontcolor)),
                    start, start + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = lower.indexOf(key, start + key.length());
        }
        addText(container, text, R.color.word_color, false);
    }

    public void generateRelatedWord(ViewGroup container, final SearchResultList item) {
        // The same listener is used on both the word and its translation, so a tap on either opens
        // the related word one level deeper.
        View.OnClickListener open = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    SharedClass.openWordSub(getActivity(), getString(R.string.details_related), "" + item.getId(),
                            item.getDisplayWord(), v, 5, index + 1);
                }
            }
        };
        addText(container, item.getDisplayWord(), R.color.theme_color, true).setOnClickListener(open);
        if (item.getTranslate().length() > 0) {
            addText(container, item.getTranslate(), R.color.search_def_fontcolor, false).setOnClickListener(open);
        }
    }

    /**
     * Makes the plain texts under v selectable; a selection can be analysed (SelectedWordAnalyzer)
     * or searched. Texts that open something on a tap stay as they are.
     */
    public void setOnTouch(View v) {
        // Walks the view tree recursively; only non-clickable TextViews get selection and the
        // custom action mode.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                setOnTouch(((ViewGroup) v).getChildAt(i));
            }
        } else if (v instanceof TextView && !v.isClickable()) {
            ((TextView) v).setTextIsSelectable(true);
            ((TextView) v).setCustomSelectionActionModeCallback(new SelectionCallback((TextView) v));
        }
    }

    /**
     * Adds Analyse and Search to the selection menu of one TextView and acts on the selected text.
     */
    class SelectionCallback implements ActionMode.Callback {
        TextView tv;

        SelectionCallback(TextView tv) {
            this.tv = tv;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            menu.add(Menu.NONE, ANALYZE_OPTION, Menu.NONE, R.string.analyze_direct);
            menu.add(Menu.NONE, SEARCH_OPTION, Menu.NONE, R.string.search);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu built in onCreateActionMode did not
            // change.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // The ends are ordered because a backward drag leaves start after end, and they are
            // floored at 0 for the -1 reported without a selection. Start 8 and end 3 give the
            // substring from 3 to 8.
            int start = Math.max(0, Math.min(tv.getSelectionStart(), tv.getSelectionEnd()));
            int end = Math.max(0, Math.max(tv.getSelectionStart(), tv.getSelectionEnd()));
            String text = tv.getText().subSequence(start, end).toString().trim();
            // Returning false leaves the item, such as the system's own copy, to the framework's
            // default handling.
            if (text.length() == 0 || getActivity() == null) return false;
            if (item.getItemId() == ANALYZE_OPTION) {
                analyzeSelection(text);
            } else if (item.getItemId() == SEARCH_OPTION) {
                searchSelection(text);
            } else {
                return false;
            }
            // Closes the selection once the chosen action has been started.
            mode.finish();
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
        }
    }

    // the selection's dictionary words, as SelectedWordAnalyzer reads them
    private void analyzeSelection(String text) {
        // Needs the dictionary open; the percentage is reset before each getWordComponents call.
        if (SharedClass.dbConnect == null || !SharedClass.dbConnect.isOpen()) return;
        ArrayList<String> words = new ArrayList<String>(), phonetics = new ArrayList<String>();
        ArrayList<Integer> ids = new ArrayList<Integer>();
        SharedClass.dbConnect.resetAnalyzePercentage();
        for (ArrayList<SearchResultList> line : SharedClass.dbConnect.getWordComponents(text)) {
            for (SearchResultList component : line) {
                words.add(component.getCht());
                ids.add(component.getId());
                // getChs is the US phonetic, getPinyin the UK one
                String first = component.getChs(), second = component.getPinyin();
                if (SharedClass.voice1.equals(getString(R.string.en_uk))) {
                    first = component.getPinyin();
                    second = component.getChs();
                }
                // Takes the phonetic of the chosen voice and falls back to the other one. With the
                // UK voice, pinyin "" and chs "x" give "x".
                phonetics.add(first.length() > 0 ? first : second);
            }
        }
        // With no dictionary words in the selection, the analyser is not opened.
        if (words.size() == 0) return;
        Intent intent = new Intent(getActivity(), SelectedWordAnalyzer.class);
        intent.putStringArrayListExtra("component_list", words);
        intent.putStringArrayListExtra("component_pinyin_list", phonetics);
        intent.putIntegerArrayListExtra("component_id_list", ids);
        intent.putExtra("index", index + 1);
        String last = getActivity().getClass().getSimpleName();
        // "last" is this activity's own name when it is ResultDetails or SearchActivity; otherwise
        // the value this activity received is passed on, so a chain of screens keeps the first
        // one.
        intent.putExtra("last", last.equals("ResultDetails") || last.equals("SearchActivity") ? last
                : getActivity().getIntent().getStringExtra("last"));
        intent.putExtra("suggestion", getActivity().getIntent().getBooleanExtra("suggestion", false));
        getActivity().startActivityForResult(intent, 5);
        SharedClass.slideInTransition(getActivity());
    }

    // the search pane beside the entry searches it; otherwise "searchWord" goes up to the search screen
    private void searchSelection(String text) {
        if (searchFragment != null) {
            searchFragment.performSearchOutside(text, false);
        } else {
            Intent intent = new Intent();
            intent.putExtra("searchWord", text);
            // The searched text goes back as a RESULT_OK result, and the activity closes so the
            // screen that opened it can search.
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.details_options, menu);
        // The home option appears only two or more levels deep.
        menu.findItem(R.id.home_option).setVisible(index > 1);
        // The bookmark item is added in code and always shown as an action; updateBookmark sets
        // its visibility, title and icon.
        menu.add(Menu.NONE, R.id.bookmark_option, Menu.NONE, R.string.details_bookmark)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        this.menu = menu;
        updateBookmark();
        super.onCreateOptionsMenu(menu, inflater);
    }

    private void updateBookmark() {
        if (menu == null || menu.findItem(R.id.bookmark_option) == null) return;
        // Online words (word_id <= 0) are never bookmarked; the item is hidden for them and shows
        // the empty star when historyDB is closed.
        boolean exist = word_id > 0 && SharedClass.historyDB != null && SharedClass.historyDB.isOpen()
                && SharedClass.historyDB.b_isExist(word_id);
        MenuItem item = menu.findItem(R.id.bookmark_option);
        item.setVisible(word_id > 0);
        item.setTitle(exist ? R.string.details_bookmark_remove : R.string.details_bookmark);
        item.setIcon(exist ? android.R.drawable.btn_star_big_on : android.R.drawable.btn_star_big_off);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Inside a parent fragment, up navigation is left to super and the host; a
                // stand-alone fragment acts as back.
                if (getParentFragment() != null) break;
                getActivity().onBackPressed();
                return true;
            case R.id.home_option:
                Intent intent = new Intent();
                // Returns "home" = true to the opening screen before going back.
                intent.putExtra("home", true);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().onBackPressed();
                return true;
            case R.id.bookmark_option:
                // Toggles the bookmark, then redraws the item to match historyDB.
                if (word_id > 0 && SharedClass.historyDB != null && SharedClass.historyDB.isOpen()) {
                    if (SharedClass.historyDB.b_isExist(word_id)) {
                        SharedClass.historyDB.b_delete(word_id);
                    } else {
                        SharedClass.historyDB.b_insert(word_id);
                    }
                    updateBookmark();
                }
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /*
     * Pronunciation, as Analyzer does it: the sound cache, else the online sound (cached), its
     * speed changed by SoundStretch, played by MediaPlayer; TextToSpeech when no sound is had.
     */
    private void speak() {
        // A second tap on the same word replays the prepared player from the start without
        // preparing it again.
        if (getActivity() == null || display_word.length() == 0) return;
        if (player != null && player_ready && display_word.equals(sound_word)) {
            player.seekTo(0);
            player.start();
            return;
        }
        // Taps while a preparation is running are ignored rather than queued.
        if (soundTask != null && soundTask.getStatus() == AsyncTask.Status.RUNNING) return;
        releasePlayer();
        sound_word = display_word;
        // The voice is fixed when the task starts, so a later voice change affects only the next
        // preparation.
        sound_lang = SharedClass.voice1;
        showSoundProgress(true);
        soundTask = new PrepareSoundTask(getActivity(), sound_word, sound_lang);
        soundTask.execute();
    }

    /**
     * Swaps the speaker icon for a progress indicator while sound is being prepared.
     */
    private void showSoundProgress(boolean show) {
        if (parent_view != null) {
            parent_view.findViewById(R.id.btn_sound).findViewById(R.id.progress).setVisibility(show ? View.VISIBLE : View.GONE);
            parent_view.findViewById(R.id.btn_sound).findViewById(R.id.icon).setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    private void releasePlayer() {
        // Clearing player_ready with the player keeps speak() from reusing a released player.
        if (player != null) player.release();
        player = null;
        player_ready = false;
    }

    /**
     * Prepares a playable sound file on a worker thread and returns its path, or "" when none
     * could be had; the word and voice are fixed at construction.
     */
    class PrepareSoundTask extends AsyncTask<Void, Integer, String> {
        Activity activity;
        String word, lang;

        PrepareSoundTask(Activity activity, String word, String lang) {
            this.activity = activity;
            this.word = word;
            this.lang = lang;
        }

        @Override
        protected String doInBackground(Void... args) {
            String folder = soundPath + File.separator + "sound" + File.separator;
            new File(folder).mkdirs();
            // The cache is searched first with false; the second search, with true, is used only
            // when the download yields nothing.
            String filename = SharedClass.checkSoundCache(activity, word, lang, soundPath, false);
            String filePath = filename.length() > 0 ? folder + filename : "";
            if (filePath.length() == 0) {
                // New downloads get a random 32-character name; the cache entry built from word,
                // voice, today's code and this name links them.
                filename = SharedClass.randomString(32);
                try {
                    HttpsURLConnection conn = SharedClass.extractReadingURL(activity, word, lang);
                    if (conn != null) {
                        try {
                            // The extension follows the source: .mp3 when the URL contains
                            // google.com, otherwise .wav.
                            filePath = folder + filename + (conn.getURL().toString().contains("google.com") ? ".mp3" : ".wav");
                            InputStream in = conn.getInputStream();
                            try {
                                FileOutputStream out = new FileOutputStream(filePath);
                                try {
                                    byte[] buffer = new byte[1024 * 50];
                                    int count;
                                    // Copies the response to the file in 50 KB chunks until end of
                                    // stream.
                                    while ((count = in.read(buffer)) != -1) {
                                        out.write(buffer, 0, count);
                                    }
                                } finally {
                                    out.close();
                                }
                            } finally {
                                in.close();
                            }
                        } finally {
                            conn.disconnect();
                        }
                        // no bigger than an empty header: no sound was received
                        if (new File(filePath).length() > 44) {
                            SharedClass.addSoundCache(activity, SharedClass.getSoundCacheName(word, lang, SharedClass.getTodayCode(), filename), soundPath);
                        } else {
                            new File(filePath).delete();
                            filePath = "";
                        }
                    }
                } catch (Exception e) {
                    // Any failure deletes a partly written file, so only complete downloads stay
                    // in the folder.
                    SharedClass.appendLog(e);
                    if (filePath.length() > 0) new File(filePath).delete();
                    filePath = "";
                }
                if (filePath.length() == 0) {
                    filename = SharedClass.checkSoundCache(activity, word, lang, soundPath, true);
                    if (filename.length() == 0) return "";
                    filePath = folder + filename;
                }
            }
            // The base name without extension, used for the converted and processed files that
            // follow.
            filename = filename.replace(".mp3", "").replace(".wav", "");
            // Without a SoundStretch, or once cancelled, the file is returned as it is.
            if (st == null || isCancelled()) return filePath;
            String source = filePath;
            try {
                // mp3 becomes wav so that the speed can be changed
                if (filePath.endsWith(".mp3")) {
                    String wav = folder + filename + ".wav";
                    new Converter().convert(filePath, wav);
                    // The converted file is used only if it has content beyond a header; otherwise
                    // source stays the .mp3 and the speed change below is skipped.
                    if (new File(wav).length() > 44) source = wav;
                }
                if (source.endsWith(".wav")) {
                    String output = folder + filename + "_process.wav";
                    // Changes the playback speed to SharedClass.sound_speed; an output with
                    // nothing beyond a header is deleted and the unprocessed file is returned.
                    st.process(source, output, SharedClass.sound_speed, 0, 0);
                    if (new File(output).length() > 44) return output;
                    new File(output).delete();
                }
            } catch (Exception e) {
                SharedClass.appendLog(e);
            }
            return filePath;
        }

        @Override
        protected void onPostExecute(String path) {
            // Ignores the result if the view is gone or the speaker has since been set to another
            // word.
            if (getActivity() == null || parent_view == null || !word.equals(sound_word)) return;
            if (path.length() == 0) {
                speakTTS();
                return;
            }
            try {
                player = new MediaPlayer();
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                // Marks the player ready and hides the progress; it starts playing only if not
                // paused, but stays prepared either way for the next tap.
                player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        player_ready = true;
                        showSoundProgress(false);
                        if (!pause) mp.start();
                    }
                });
                // A playback error releases the player and falls back to TextToSpeech, just as an
                // empty path does.
                player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        releasePlayer();
                        speakTTS();
                        return true;
                    }
                });
                player.setDataSource(path);
                // Prepares asynchronously so the main thread is not blocked; onPrepared or onError
                // takes over from here.
                player.prepareAsync();
            } catch (Exception e) {
                SharedClass.appendLog(e);
                releasePlayer();
                speakTTS();
            }
        }
    }

    // TextToSpeech after the voice-data check (request 4), whose result the host hands to setTTS
    private void speakTTS() {
        // The progress is hidden first, so each exit, including the voice-data check, leaves the
        // speaker icon showing.
        showSoundProgress(false);
        if (getActivity() == null || sound_word.length() == 0) return;
        if (tts_ready && mTts != null) {
            if (mTts.isSpeaking()) mTts.stop();
            mTts.setSpeechRate(SharedClass.sound_speed_tts);
            // UK English for the UK voice, US English otherwise. A missing-data result names the
            // default engine in place of "[]".
            int result = mTts.setLanguage(sound_lang.equals(getString(R.string.en_uk)) ? Locale.UK : Locale.US);
            if (result == TextToSpeech.LANG_MISSING_DATA) {
                Toast.makeText(getActivity(), getString(R.string.tts_miss_lang).replace("[]", "" + mTts.getDefaultEngine()), Toast.LENGTH_SHORT).show();
            } else if (result == TextToSpeech.LANG_NOT_SUPPORTED) {
                Toast.makeText(getActivity(), R.string.error_internet, Toast.LENGTH_SHORT).show();
            } else if (!pause) {
                mTts.speak(sound_word, TextToSpeech.QUEUE_FLUSH, null);
            }
        } else {
            try {
                getActivity().startActivityForResult(new Intent(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA), 4);
            } catch (Exception e) {
                Toast.makeText(getActivity(), R.string.error_internet, Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void setTTS(boolean ready) {
        // Cleared at once so speakTTS cannot use an engine that is still starting or being
        // replaced.
        tts_ready = false;
        if (getActivity() == null) return;
        if (ready) {
            if (mTts != null) mTts.shutdown();
            // Any earlier engine is shut down first. Speech happens only once onInit reports
            // success; a failed init stays silent, with tts_ready false.
            mTts = new TextToSpeech(getActivity(), new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    if (status == TextToSpeech.SUCCESS) {
                        tts_ready = true;
                        speakTTS();
                    }
                }
            });
        } else {
            // Without voice data the progress is hidden and an error toast is shown instead of
            // speech.
            showSoundProgress(false);
            Toast.makeText(getActivity(), R.string.error_internet, Toast.LENGTH_SHORT).show();
        }
    }
}
