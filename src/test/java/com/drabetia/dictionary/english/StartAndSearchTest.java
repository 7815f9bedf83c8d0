/*
 * Checks the first start, the random word card and the search screen. A start installs the
 * dictionary, writes "F" to noads and shows the main screen. A start without room, or with a
 * database file that can't be written, shows its error dialog, while a file of the wrong size is
 * replaced. The card shows each part of speech's first sense, refreshes, and opens its word, whose
 * entry can send a selection back to search. The static helpers type queries into SearchActivity,
 * wait for the list that matches them, and check the ResultDetails intent for a word.
 */
package com.drabetia.dictionary.english;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start, random word card and search as you type, from the launcher's start. */
@RunWith(RobolectricTestRunner.class)
public class StartAndSearchTest {

    /**
     * Casts the view to TextView; it is used for titles, rows and dialog messages.
     */
    static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /**
     * Waits for any dialog to exist, then reads its message view.
     */
    static String dialogMessage() {
        AppDevice.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        return text(ShadowDialog.getLatestDialog().findViewById(android.R.id.message));
    }

    /**
     * Builds BravoDict with a MAIN/LAUNCHER intent, the way the launcher starts it, and runs its
     * full setup.
     */
    static BravoDict launch() {
        return Robolectric.buildActivity(BravoDict.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), BravoDict.class)).setup().get();
    }

    /**
     * The fab starts SearchActivity for result; the test checks the class and builds the activity
     * from the recorded intent.
     */
    static SearchActivity openSearch(BravoDict main) {
        main.findViewById(R.id.fab).performClick();
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
    }

    /** Types the query and returns the rows that the search list shows for it. */
    static List<String> type(SearchActivity s, String query) {
        // setQuery with false types without submitting, and the list fills asynchronously, so the
        // wait ends only when the adapter's word equals this query, not an earlier one.
        RecyclerView list = (RecyclerView) s.findViewById(R.id.result_list);
        s.searchFragment.editInput.setQuery(query, false);
        AppDevice.waitUntil(() -> list.getAdapter() != null && ((SearchListAdapter) list.getAdapter()).getWord().equals(query));
        List<String> rows = new ArrayList<>();
        // Headings count as rows too, e.g. the suggestions title at index 0.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) rows.add(((SearchListAdapter) list.getAdapter()).getItem(i).getDisplayWord());
        return rows;
    }

    /**
     * Finds the text view showing the word and returns its whole item view, which takes the click.
     */
    static View row(SearchActivity s, String word) {
        RecyclerView list = (RecyclerView) s.findViewById(R.id.result_list);
        return list.findContainingItemView(EntryTest.find(list, word, 0));
    }

    /** The entry that the activity opened: ResultDetails for the word's dictionary id. */
    static Intent nextEntry(Activity from, String word) {
        // getIntExtra falls back to 0, which fails the id check when no id was sent.
        Intent entry = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(ResultDetails.class.getName(), entry.getComponent().getClassName());
        assertEquals(word, entry.getStringExtra("word"));
        assertEquals(SharedClass.dbConnect.getIdByWord(word), entry.getIntExtra("id", 0));
        return entry;
    }

    @Test
    public void startInstallsTheDictionaryAndShowsTheMainScreen() throws Exception {
        BravoDict main = AppDevice.startApp().get();
        // A first start writes "F" to noads, so the user starts unpaid.
        assertEquals("F", new String(Files.readAllBytes(new File(main.getFilesDir(), "noads").toPath())));
        // The installed database must have exactly the bundled size.
        assertEquals(MyDBHelper.DATABASE_SIZE, new File(SharedClass.dbConnect.getFilePath()).length());
        // Both the full progress bar and a filled title show that loading has finished.
        AppDevice.waitUntil(() -> main.progress_bar.getProgress() == 100 && text(main.findViewById(R.id.title)).length() > 0);
        for (int id : new int[]{R.id.toolbar, R.id.card_area, R.id.fab, R.id.btn_analyze, R.id.btn_phrasebook})
            assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.splash).getVisibility());
    }

    @Test
    public void startWithoutRoomOrWithABrokenDictionaryShowsWhatHappened() throws Exception {
        // With no room to install the dictionary, launch shows the db_no_space2 message.
        AppDevice.prepareWithoutRoom();
        BravoDict main = launch();
        assertEquals(main.getString(R.string.db_no_space2), dialogMessage());
        // its start hides the shared splash 100 ms later: let that pass before another start shows it
        AppDevice.waitUntil(() -> BravoDict.splash.getVisibility() == View.GONE);

        // a file of the wrong size is replaced by the bundled dictionary
        AppDevice.startApp();
        // Both database connections are closed before the file is cut to half its size, which no
        // longer matches DATABASE_SIZE; the next start copies it again.
        File db = new File(SharedClass.dbConnect.getFilePath());
        SharedClass.dbConnect.close();
        SharedClass.historyDB.close();
        try (RandomAccessFile cut = new RandomAccessFile(db, "rw")) { cut.setLength(MyDBHelper.DATABASE_SIZE / 2); }
        AppDevice.startApp();
        assertEquals(MyDBHelper.DATABASE_SIZE, db.length());

        // one that can't be written shows the error dialog
        SharedClass.dbConnect.close();
        SharedClass.historyDB.close();
        // A folder put where the file was makes the database unwritable; ShadowDialog.reset drops
        // older dialogs so dialogMessage waits for the new one.
        assertTrue(db.delete() && db.mkdir());
        ShadowDialog.reset();
        main = launch();
        assertEquals(main.getString(R.string.db_notfound), dialogMessage());
        AppDevice.waitUntil(() -> BravoDict.splash.getVisibility() == View.GONE);
    }

    @Test
    public void randomWordCardShowsFirstSensesRefreshesAndOpensTheWord() {
        BravoDict main = AppDevice.startApp().get();
        TextView title = (TextView) main.findViewById(R.id.title);
        ViewGroup defs = (ViewGroup) main.findViewById(R.id.def_wrapper);
        // The card's senses fill in asynchronously after start.
        AppDevice.waitUntil(() -> defs.getChildCount() > 0);
        String first = text(title);
        List<String> shown = new ArrayList<>(), expected = new ArrayList<>();
        for (int i = 0; i < defs.getChildCount(); i++) shown.add(text(defs.getChildAt(i).findViewById(R.id.text)));
        // Each part of speech with senses gives "(key) first sense", e.g. key "adj" with "feeling
        // joy" gives "(adj) feeling joy", in the map's order.
        for (Map.Entry<String, ArrayList<String>> pos : SharedClass.dbConnect.getDefinitionForWord(SharedClass.dbConnect.getIdByWord(first)).entrySet())
            if (pos.getValue().size() > 0) expected.add("(" + pos.getKey() + ") " + pos.getValue().get(0));
        assertEquals(expected, shown);

        // one refresh at a time: the card's id is set by the loading thread before its word shows
        for (int i = 0; i < 20 && text(title).equals(first); i++) {
            main.findViewById(R.id.btn_refresh).performClick();
            // 300 ms of real time before the next refresh or check.
            long settled = System.currentTimeMillis() + 300;
            AppDevice.waitUntil(() -> System.currentTimeMillis() > settled);
        }
        assertNotEquals(first, text(title));
        int taps = SharedClass.tap_count;
        main.findViewById(R.id.card_area).performClick();
        ResultDetails d = Robolectric.buildActivity(ResultDetails.class, nextEntry(main, text(title))).setup().get();
        // Tapping the card raises the stored tap count by exactly one.
        assertEquals(taps + 1, PreferenceManager.getDefaultSharedPreferences(main).getInt("tap_count", 0));

        // a search for a selection in the entry goes up to the search screen
        TextView sense = (TextView) ((ViewGroup) d.findViewById(R.id.details_content)).getChildAt(1);
        // Everything in the sense text after its first three characters is selected for the
        // search.
        String part = text(sense).substring(3);
        EntryTest.select(sense, part, 1);
        // Searching a selection finishes the entry and hands its result back to the main screen,
        // which starts SearchActivity with the selection as the query.
        assertTrue(d.isFinishing());
        EntryTest.returnResult(d, main);
        Intent search = shadowOf(main).getNextStartedActivity();
        SearchActivity s = Robolectric.buildActivity(SearchActivity.class, search).setup().get();
        AppDevice.waitUntil(() -> part.equals(s.searchFragment.editInput.getQuery().toString()));
    }

    @Test
    public void searchSuggestsAsYouTypeAndATapOrEnterOpensTheEntry() {
        SearchActivity s = openSearch(AppDevice.startApp().get());
        List<String> rows = type(s, "hap");
        // The first row is the suggestions heading, followed by prefix matches.
        assertEquals(s.getString(R.string.suggestions), rows.get(0));
        assertTrue(rows.toString(), rows.containsAll(Arrays.asList("happy", "happen", "happiness", "happily")));
        row(s, "happy").performClick();
        nextEntry(s, "happy");
        type(s, "happ");
        // Submitting "happ" opens "happen", not the "happy" that was tapped for "hap".
        s.searchFragment.editInput.setQuery("happ", true);
        nextEntry(s, "happen");
    }

    @Test
    public void searchHighlightsWildcardsOffersOnlineCutsLongQueriesAndShowsHistoryWhenEmpty() {
        SearchActivity s = openSearch(AppDevice.startApp().get());
        // "_" stands for one letter, so h_ll matches hall, hell, hill and hull.
        assertTrue(type(s, "h_ll").containsAll(Arrays.asList("hall", "hell", "hill", "hull")));
        Spanned hull = (Spanned) EntryTest.find(s.findViewById(R.id.result_list), "hull", 0).getText();
        ForegroundColorSpan[] marks = hull.getSpans(0, hull.length(), ForegroundColorSpan.class);
        assertEquals(s.getResources().getColor(R.color.search_highlight_fontcolor), marks[0].getForegroundColor());
        // The highlight span is 4 characters long, the full length of "hull", including the
        // wildcard letter.
        assertEquals(4, hull.getSpanEnd(marks[0]) - hull.getSpanStart(marks[0]));

        // A word with no match gives the online heading, the word and an empty row.
        assertEquals(Arrays.asList(s.getString(R.string.online_title), "zzqx", ""), type(s, "zzqx"));
        String longer = "abcdefghij";
        // Each pass doubles the length: 10, 20, 40, 80, 160 characters.
        for (int i = 0; i < 4; i++) longer += longer;
        s.searchFragment.editInput.setQuery(longer, false);
        // The query field keeps only the first 80 characters.
        assertEquals(longer.substring(0, 80), s.searchFragment.editInput.getQuery().toString());

        type(s, "hap");
        row(s, "happy").performClick();
        Robolectric.buildActivity(ResultDetails.class, nextEntry(s, "happy")).setup();
        // After "happy" has been opened, an empty query shows the recent heading, "happy" and an
        // empty row.
        assertEquals(Arrays.asList(s.getString(R.string.recent_title), "happy", ""), type(s, ""));
    }
}
