/*
 * Checks the bundled word database end to end. AppDevice.prepare sets up the device,
 * SharedClass.setDB installs the database at SharedClass.DB_PATH, and a MyDBHelper opened on that
 * path loads its index before any look-up. The test then checks prefix suggestions,
 * case-insensitive word ids, first definitions and sentence splitting. A second helper on the same
 * path finds the installed copy, and createDataBase returns 0 for it.
 */
package com.drabetia.dictionary.english;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DictionaryDataTest {

    @Test
    public void installsTheBundledDictionaryAndReadsItsWords() {
        Application app = RuntimeEnvironment.getApplication();
        AppDevice.prepare();
        assertTrue(SharedClass.setDB(app));
        MyDBHelper db = new MyDBHelper(app, SharedClass.DB_PATH);
        assertEquals(0, db.open());
        db.loadIndex();

        ArrayList<String> words = new ArrayList<>();
        for (SearchResultList r : db.searchForSuggestions("hap", true, false)[0].getList())
            words.add(r.getDisplayWord());
        assertTrue(words.toString(), words.contains("happy") && words.contains("happiness"));

        int read = db.getIdByWord("read");
        // "Reads" must give the same id as "read", so a look-up ignores case and maps this
        // inflected form to its base word.
        assertEquals(read, db.getIdByWord("Reads"));
        assertTrue(db.getFirstDefinitionForPos(read, "").get("read").contains("look at and understand, study"));

        ArrayList<SearchResultList> parts = db.getWordComponents("the happy man reads a book").get(0);
        // Each of the six words of the sentence becomes one part. Part 3 carries the id of "read",
        // while getCht keeps the form as typed, "reads".
        assertEquals(6, parts.size());
        assertEquals(read, parts.get(3).getId());
        assertEquals("reads", parts.get(3).getCht());
        db.close();

        MyDBHelper again = new MyDBHelper(app, SharedClass.DB_PATH);
        assertTrue(again.checkDataBase());
        assertEquals(0, again.createDataBase());
    }
}
