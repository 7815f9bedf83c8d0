/*
 * Tests the History screen for history and bookmarks. openHistory first writes the given words
 * into SharedClass.historyDB and then opens the screen from BravoDict's menu, so each list
 * reflects those rows. The tests then act on the list and check the rows stored in historyDB, not
 * only what is shown. This covers tab switching, drag, delete, swipe and clear, each followed by a
 * main-looper idle so the adapter catches up. The last test builds an older history database file
 * by hand and starts CopyHandler on a device without room for the dictionary.
 */
package com.drabetia.dictionary.english;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.Menu;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** History and bookmarks, opened from the main screen's menu and history button. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    static History openHistory(BravoDict main, String... words) {
        // Words are inserted in order, so the last one is the newest. The list shows newest first,
        // so happy, book, hello appear as hello, book, happy.
        for (String w : words) SharedClass.historyDB.insert(SharedClass.dbConnect.getIdByWord(w), w);
        shadowOf(main).clickMenuItem(R.id.history_option);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(BravoDict.READ_HISTORY, started.requestCode);
        assertEquals(History.class.getName(), started.intent.getComponent().getClassName());
        return Robolectric.buildActivity(History.class, started.intent).setup().get();
    }

    /** The words that the list shows, top first. */
    static List<String> shown(RecyclerView list) {
        // Runs pending main-looper work so that adapter changes are laid out before view holders
        // are read by position.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> words = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
            words.add(StartAndSearchTest.text(list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.word)));
        return words;
    }

    static List<String> stored(List<SearchResultList> rows) {
        List<String> words = new ArrayList<>();
        for (SearchResultList r : rows) words.add(r.getDisplayWord());
        return words;
    }

    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void historyListsWordsAndBookmarksAndATapOpensTheEntry() {
        BravoDict main = AppDevice.startApp().get();
        // "book" is bookmarked before History opens, so the bookmarks tab (index 1) lists only
        // book.
        SharedClass.historyDB.b_insert(SharedClass.dbConnect.getIdByWord("book"));
        History h = openHistory(main, "happy", "book", "hello");
        RecyclerView list = (RecyclerView) h.findViewById(R.id.history_recycler);
        assertEquals(Arrays.asList("hello", "book", "happy"), shown(list));
        ((TabLayout) h.findViewById(R.id.history_tabs)).getTabAt(1).select();
        assertEquals(Arrays.asList("book"), shown(list));

        // Tapping a row finishes History with RESULT_OK. When that result reaches BravoDict, it
        // opens the entry for the word.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(h.isFinishing() && shadowOf(h).getResultCode() == Activity.RESULT_OK);
        EntryTest.returnResult(h, main);
        StartAndSearchTest.nextEntry(main, "book");

        main.findViewById(R.id.btn_phrasebook).performClick();
        assertEquals(History.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void reorderingDeletingSwipingAndClearingAreStored() {
        History h = openHistory(AppDevice.startApp().get(), "happy", "book", "hello", "read");
        RecyclerView list = (RecyclerView) h.findViewById(R.id.history_recycler);
        // The first menu item is chosen before dragging. The drag callback is then read by
        // reflection from mCallback, because the ItemTouchHelper is the list's first item
        // decoration.
        shadowOf(h).clickMenuItem(Menu.FIRST);
        shadowOf(Looper.getMainLooper()).idle();
        ItemTouchHelper.Callback drag = ReflectionHelpers.getField(list.getItemDecorationAt(0), "mCallback");
        // The rows start as read, hello, book, happy, newest first. Moving row 0 onto row 1 gives
        // hello, read, book, happy. The stored order is checked once clearView has ended the drag.
        drag.onMove(list, list.findViewHolderForAdapterPosition(0), list.findViewHolderForAdapterPosition(1));
        drag.clearView(list, list.findViewHolderForAdapterPosition(0));
        assertEquals(Arrays.asList("hello", "read", "book", "happy"), stored(SharedClass.historyDB.query()));

        // the moved row's delete button deletes that row, after a confirmation
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.del).performClick();
        confirm();
        assertEquals(Arrays.asList("read", "book", "happy"), stored(SharedClass.historyDB.query()));
        assertEquals(Arrays.asList("read", "book", "happy"), shown(list));

        // A swipe of row 1 ("book") removes it with no confirmation dialog, leaving read and
        // happy.
        drag.onSwiped(list.findViewHolderForAdapterPosition(1), ItemTouchHelper.START);
        assertEquals(Arrays.asList("read", "happy"), stored(SharedClass.historyDB.query()));

        // The second menu item clears all rows after a confirmation, and the empty-list view then
        // shows.
        shadowOf(h).clickMenuItem(Menu.FIRST + 1);
        confirm();
        assertEquals(0, SharedClass.historyDB.query().size());
        assertEquals(View.VISIBLE, h.findViewById(R.id.history_empty).getVisibility());
    }

    @Test
    public void bookmarksOfAnOlderVersionStayWhenAWordIsCopiedOnADeviceWithoutRoomForTheDictionary() {
        AppDevice.prepareWithoutRoom();
        File file = RuntimeEnvironment.getApplication().getDatabasePath("search_history.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        // The file is given a history and a bookmark table with two bookmarks, ids 12 and 34. Its
        // version number is set to 3, so the app's code that opens search_history.db finds an
        // existing database at that version.
        old.execSQL("create table history (_id INTEGER PRIMARY KEY, stringId INTEGER,searchedText TEXT, def TEXT,textOrder INTEGER)");
        old.execSQL("create table bookmark (_id INTEGER PRIMARY KEY, stringId INTEGER,textOrder INTEGER)");
        old.execSQL("insert into bookmark (stringId, textOrder) values (12, 1), (34, 2)");
        old.setVersion(3);
        old.close();

        Robolectric.buildActivity(CopyHandler.class, new Intent().putExtra("word", "book")).setup();
        // Without room, no dictionary connection is made, yet historyDB still opens the old file
        // and counts both bookmarks.
        assertTrue(SharedClass.dbConnect == null);
        assertEquals(2, SharedClass.historyDB.checkBookmarkNum());
    }
}
