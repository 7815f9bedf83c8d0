/*
 * Tests the remote configuration at start and the online look-up, using StandInServer over HTTP.
 * startWithConfig serves a given config.txt and waits until SharedClass shows that keys were
 * fetched. The test then checks the timeouts, the policy link, the keys and the update dialog, or
 * that nothing was applied when the verify line is missing. search and openEntry drive
 * SearchActivity and ResultDetails, so a word missing from the bundled data goes online. After the
 * server closes, a cached answer still shows, and a new word shows the internet error.
 */
package com.drabetia.dictionary.english;

import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Remote configuration at start and online look-up, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class OnlineServicesTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The configuration lives in static SharedClass fields, which outlive a test, so the defaults
     * are restored after each one. The second test relies on session_timeout being 4000.
     */
    @After
    public void resetConfiguration() {
        SharedClass.session_timeout = 4000;
        SharedClass.socket_timeout = 1000;
        SharedClass.native_timeout = 5000;
        SharedClass.voice_key = "";
        SharedClass.translate_key = "";
    }

    /** Starts BravoDict against a server that serves this config.txt (keys.txt from stubs/server). */
    private BravoDict startWithConfig(String config) throws Exception {
        File dir = folder.newFolder();
        Files.write(new File(dir, "config.txt").toPath(), config.getBytes("UTF-8"));
        // The server closes when this method returns, so later requests in the same test get no
        // answer.
        try (StandInServer server = new StandInServer(dir)) {
            BravoDict app = AppDevice.startApp().get();
            // voice_key is set when the keys arrive. The extra 300 ms gives the handler's message
            // time to run afterwards, which sets the remaining values and may show the dialog.
            AppDevice.waitUntil(() -> SharedClass.voice_key.length() > 0);
            long end = System.currentTimeMillis() + 300;  // the handler's message follows the keys
            AppDevice.waitUntil(() -> System.currentTimeMillis() > end);
            return app;
        }
    }

    @Test
    public void startAppliesTheConfigurationAndOffersTheNewerVersion() throws Exception {
        startWithConfig("verify=com.drabetia.dictionary.english\nversion=2.0\nminOS=16\nappUpdate=1\n"
                + "policyLink=http://dict.example/policy2\nsessionTimeout=7\nsocketTimeout=3\nnativeTimeout=6\n");
        assertEquals("http://dict.example/policy2", SharedClass.policyLink);
        // Timeouts in the file are in seconds and are stored in milliseconds: 7 becomes 7000.
        assertEquals(7000, SharedClass.session_timeout);
        assertEquals(3000, SharedClass.socket_timeout);
        assertEquals(6000, SharedClass.native_timeout);
        // The two keys from keys.txt are joined with "|".
        assertEquals("voice-key-1|voice-key-2", SharedClass.voice_key);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Version 2.0 is available. Update now?",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void configurationWithoutVerifyIsNotApplied() throws Exception {
        BravoDict app = startWithConfig("version=2.0\nminOS=16\nappUpdate=1\npolicyLink=http://dict.example/policy2\nsessionTimeout=7\n");
        // The "config" preference shows the file was fetched. Without its verify line, the policy
        // link, the timeouts and the update dialog stay at their defaults.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("config", false));  // fetched
        assertEquals(app.getString(R.string.policy_link), SharedClass.policyLink);
        assertEquals(4000, SharedClass.session_timeout);
        assertNull(ShadowDialog.getLatestDialog());
    }

    private SearchActivity openSearch(BravoDict app) {
        app.mainfragment.fab.performClick();
        Intent intent = shadowOf(app).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
    }

    /** Types word, waits until its first row has the given id and returns that row's list. */
    private SearchListAdapter search(SearchActivity search, String word, int id) {
        // The query is cleared first, so setting the same word again starts a new search and does
        // not reuse the old results.
        search.searchFragment.editInput.setQuery("", false);
        search.searchFragment.editInput.setQuery(word, false);
        RecyclerView list = (RecyclerView) search.findViewById(R.id.result_list);
        // Besides the adapter matching the word, the wait needs the first result (item 1) to carry
        // the expected id, because a result from the server and a cached one differ by id.
        AppDevice.waitUntil(() -> list.getAdapter() != null && ((SearchListAdapter) list.getAdapter()).getWord().equals(word)
                && ((SearchListAdapter) list.getAdapter()).getItem(1).getId() == id);
        return (SearchListAdapter) list.getAdapter();
    }

    /** Searches word, taps its first row (of the given id) and returns what the entry shows. */
    private String openEntry(SearchActivity search, String word, int id) {
        search(search, word, id);
        RecyclerView list = (RecyclerView) search.findViewById(R.id.result_list);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent intent = shadowOf(search).getNextStartedActivityForResult().intent;
        ResultDetails entry = Robolectric.buildActivity(ResultDetails.class, intent).setup().get();
        AppDevice.waitUntil(() -> entry.findViewById(R.id.loading).getVisibility() == View.GONE);
        TextView message = (TextView) entry.findViewById(R.id.message);
        // A failed look-up shows the message view. Otherwise the answer is the last child of the
        // entry's content.
        if (message.getVisibility() == View.VISIBLE) return message.getText().toString();
        ViewGroup content = entry.detailsFragment.content;
        return ((TextView) content.getChildAt(content.getChildCount() - 1)).getText().toString();
    }

    @Test
    public void unknownWordIsLookedUpOnlineAndListedUnderOnline() throws Exception {
        try (StandInServer server = new StandInServer()) {
            SearchActivity search = openSearch(AppDevice.startApp().get());
            // A word missing from the bundled data is fetched from the server. Its first row
            // carries id -3, and the entry ends with "zebra (online)".
            assertEquals("zebra (online)", openEntry(search, "zebra", -3));
            SearchListAdapter again = search(search, "zebra", -1);
            // Once answered, the same word is listed under an "Online" heading at item 0, with id
            // -1 on its row.
            assertEquals("Online", again.getItem(0).getDisplayWord());
            assertEquals("zebra", again.getItem(1).getDisplayWord());
        }
    }

    @Test
    public void cachedAnswerIsReusedAndAFailedLookUpShowsTheError() throws Exception {
        SearchActivity search;
        try (StandInServer server = new StandInServer()) {
            search = openSearch(AppDevice.startApp().get());
            openEntry(search, "zebra", -3);
        }
        // With the server gone, the earlier answer for zebra comes from the cache (id -1). An
        // uncached word gets the error_internet message.
        assertEquals("zebra (online)", openEntry(search, "zebra", -1));
        assertEquals(search.getString(R.string.error_internet), openEntry(search, "quagga", -3));
    }
}
