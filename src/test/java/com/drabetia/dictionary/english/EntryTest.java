/*
 * Drives the word entry screens through Robolectric. openEntry reaches ResultDetails the way a
 * user does: start the app, search, then tap the row. next checks each intent that a screen
 * started for a result and builds the screen it names. returnResult hands a finished screen's
 * result back to the screen that opened it. This is how "home" and "searchWord" results are
 * followed up the chain of screens. select picks menu items from the selection toolbar of a text
 * view, either analyze or search.
 */
package com.drabetia.dictionary.english;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Selection;
import android.text.Spannable;
import android.view.ActionMode;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The word entry, its EngDef/Examples/RelatedWords screens and the selection analyzer. */
@RunWith(RobolectricTestRunner.class)
public class EntryTest {

    /**
     * SharedClass.voice1 is static, so it outlives a test. The first test stores the en-UK voice
     * preference, so the field is set back to en-US after each test.
     */
    @After
    public void resetVoice() {
        SharedClass.voice1 = "en-US";
    }

    /**
     * Collects the text of visible TextViews, depth first in child order. Only a TextView's own
     * visibility is checked, not its parents', so text inside a hidden container still counts.
     */
    static List<String> texts(View v) {
        List<String> all = new ArrayList<>();
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) all.add(((TextView) v).getText().toString());
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) all.addAll(texts(((ViewGroup) v).getChildAt(i)));
        return all;
    }

    /** The nth (from 0) text view under v that shows text. */
    static TextView find(View v, String text, int nth) {
        // findViewsWithText matches case-insensitively on any part of the text, so the removeIf
        // below keeps only exact matches. nth counts among those exact matches only.
        ArrayList<View> found = new ArrayList<>();
        v.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.removeIf(t -> !((TextView) t).getText().toString().equals(text));
        return (TextView) found.get(nth);
    }

    static ResultDetails openEntry(String word) {
        SearchActivity s = StartAndSearchTest.openSearch(AppDevice.startApp().get());
        StartAndSearchTest.type(s, word);
        StartAndSearchTest.row(s, word).performClick();
        return Robolectric.buildActivity(ResultDetails.class, StartAndSearchTest.nextEntry(s, word)).setup().get();
    }

    /** Selects part of the text and picks the selection menu's item (0 analyze, 1 search). */
    static void select(TextView tv, String part, int item) {
        // part must occur in the text; the selection spans from its first occurrence.
        int start = tv.getText().toString().indexOf(part);
        Selection.setSelection((Spannable) tv.getText(), start, start + part.length());
        // The floating action mode is started with the view's own custom callback, and the menu
        // item is clicked on that callback directly. The assertion requires the callback to report
        // the click as handled.
        ActionMode.Callback callback = tv.getCustomSelectionActionModeCallback();
        ActionMode mode = tv.startActionMode(callback, ActionMode.TYPE_FLOATING);
        assertTrue(callback.onActionItemClicked(mode, mode.getMenu().getItem(item)));
    }

    static <T extends Activity> T next(Activity from, Class<T> screen, int id, String word, int index) {
        // A missing int extra reads as 0. An expected id or index of 0 therefore also matches a
        // screen that carries neither, as with the analyzer, which is checked with id 0 and a null
        // word.
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(id, intent.getIntExtra("id", 0));
        assertEquals(word, intent.getStringExtra("word"));
        assertEquals(index, intent.getIntExtra("index", 0));
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static void returnResult(Activity from, Activity to) {
        // from was built from the very intent that to started, so passing that intent lets the
        // shadow match to's pending request and its request code.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    @Test
    public void entryShowsTheWordByPartOfSpeechKeepsItInHistoryAndBookmarks() {
        // The preference is stored before the entry opens, so the entry shows the UK transcription
        // first.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("voice1", "en-UK").commit();
        ResultDetails d = openEntry("hello");
        assertEquals("hello", ((CollapsingToolbarLayout) d.findViewById(R.id.collapsing_toolbar)).getTitle().toString());
        assertEquals("UK /həˈləʊ/   US /həˈloʊ/", StartAndSearchTest.text(d.findViewById(R.id.phonetic)));
        assertEquals(Arrays.asList("interj.", "1. hi, greetings", "n.", "1. greeting", "Word forms", "Plural, third person: hellos",
                "English definitions", "Interjection: Used as a greeting.", "Noun: An act of saying hello.", "MORE",
                "Examples", "greetings, hi", "Hello, how are you?", "MORE", "greeting", "She gave me a warm hello.", "MORE",
                "Related words", "friend", "companion, pal", "smile", "grin; grin, beam", "MORE"), texts(d.findViewById(R.id.details_content)));
        // 12 is the id of "hello". The newest history row must be the entry just opened.
        assertEquals(12, SharedClass.historyDB.query(true).get(0).getId());

        // The bookmark item toggles: the first click adds id 12, the second removes it.
        shadowOf(d).clickMenuItem(R.id.bookmark_option);
        assertTrue(SharedClass.historyDB.b_isExist(12));
        shadowOf(d).clickMenuItem(R.id.bookmark_option);
        assertFalse(SharedClass.historyDB.b_isExist(12));
        d.findViewById(R.id.btn_copy).performClick();
        assertEquals("hello", ((ClipboardManager) d.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());

        shadowOf(d).clickMenuItem(android.R.id.home);
        assertTrue(d.isFinishing());
    }

    @Test
    public void moreLinksOpenEngDefExamplesAndRelatedWordsAndHomeReturnsToTheEntry() {
        ResultDetails d = openEntry("hello");
        View content = d.findViewById(R.id.details_content);
        // The entry shows four MORE links, one each after the English definitions, the
        // interjection examples, the noun examples and the related words. Index 0 is the first of
        // these.
        find(content, "MORE", 0).performClick();
        EngDef eng = next(d, EngDef.class, 12, "hello", 1);
        assertTrue(texts(eng.findViewById(R.id.details_content)).containsAll(Arrays.asList("1. Used as a greeting.", "1. An act of saying hello.")));
        // The part-of-speech heading on the English definitions screen is drawn in the theme
        // colour.
        assertEquals(eng.getResources().getColor(R.color.theme_color), find(eng.findViewById(R.id.details_content), "Noun", 0).getCurrentTextColor());
        // The third MORE belongs to the noun's examples, so the examples screen lists that group
        // and leaves out the interjection's example.
        find(content, "MORE", 2).performClick();
        List<String> shown = texts(next(d, Examples.class, 12, "hello", 1).findViewById(R.id.details_fragment));
        assertTrue(shown.containsAll(Arrays.asList("greeting", "She gave me a warm hello.")));
        assertFalse(shown.contains("Hello, how are you?"));
        find(content, "MORE", 3).performClick();
        RelatedWords rel = next(d, RelatedWords.class, 12, "hello", 1);
        assertTrue(texts(rel.findViewById(R.id.list)).containsAll(Arrays.asList("friend", "companion, pal", "smile")));

        find(rel.findViewById(R.id.list), "friend", 0).performClick();
        // Opening a related word goes one level deeper, so its index extra is 2. 32 is the id of
        // "friend".
        ResultDetailsSub sub = next(rel, ResultDetailsSub.class, 32, "friend", 2);
        assertTrue(texts(sub.findViewById(R.id.details_content)).contains("1. companion, pal"));
        shadowOf(sub).clickMenuItem(R.id.home_option);
        // Home finishes each screen with home=true in its result. RelatedWords passes that on, but
        // the entry, on receiving it, stays open.
        assertTrue(sub.isFinishing() && shadowOf(sub).getResultIntent().getBooleanExtra("home", false));
        returnResult(sub, rel);
        assertTrue(rel.isFinishing() && shadowOf(rel).getResultIntent().getBooleanExtra("home", false));
        returnResult(rel, d);
        assertFalse(d.isFinishing());

        // a search from the related word's entry travels up through RelatedWords and the entry
        find(content, "MORE", 3).performClick();
        rel = next(d, RelatedWords.class, 12, "hello", 1);
        find(rel.findViewById(R.id.list), "friend", 0).performClick();
        sub = next(rel, ResultDetailsSub.class, 32, "friend", 2);
        // Menu item 1 searches the selected word. The word returns as "searchWord" through each
        // screen, and the entry finishes with it.
        select(find(sub.findViewById(R.id.details_content), "1. companion, pal", 0), "companion", 1);
        returnResult(sub, rel);
        returnResult(rel, d);
        assertTrue(d.isFinishing());
        assertEquals("companion", shadowOf(d).getResultIntent().getStringExtra("searchWord"));
    }

    @Test
    public void aSelectionIsAnalysedIntoItsWordsWhoseCardsOpenTheirEntries() {
        ResultDetails d = openEntry("happy");
        select(find(d.findViewById(R.id.details_content), "The happy man reads a book.", 0), "The happy man reads a book", 0);
        // Analyzing a selection starts SelectedWordAnalyzer without a word id or headword; the ids
        // go in component_id_list.
        SelectedWordAnalyzer a = next(d, SelectedWordAnalyzer.class, 0, null, 1);
        // The ids of the six selected words, in sentence order. "reads" gets 8, the id of its base
        // word.
        assertEquals(Arrays.asList(2, 3, 7, 8, 1, 9), a.getIntent().getIntegerArrayListExtra("component_id_list"));
        // Each analyzed word shows its transcription, then the word as it was selected.
        assertEquals(Arrays.asList("/ðə/", "The", "/ˈhæpi/", "happy", "/mæn/", "man", "/riːd/", "reads", "/ə/", "a", "/bʊk/", "book"),
                texts(a.findViewById(R.id.analyze_wrapper)));
        RecyclerView cards = (RecyclerView) a.findViewById(R.id.content_wrapper);
        // The cards below are filled asynchronously, so the test waits until more than two are
        // laid out.
        AppDevice.waitUntil(() -> cards.getChildCount() > 2);
        assertTrue(texts(cards).containsAll(Arrays.asList("happy", "(adj.) glad, pleased, cheerful")));
        cards.findContainingItemView(find(cards, "happy", 0)).performClick();
        // Tapping the card for "happy" (id 3) opens its entry one level below the analyzer.
        ResultDetailsSub sub = next(a, ResultDetailsSub.class, 3, "happy", 2);
        select(find(sub.findViewById(R.id.details_content), "1. glad, pleased, cheerful", 0), "cheerful", 1);
        returnResult(sub, a);
        returnResult(a, d);
        assertEquals("cheerful", shadowOf(d).getResultIntent().getStringExtra("searchWord"));
    }
}
