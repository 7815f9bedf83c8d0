/*
 * Tests how outside text reaches an entry. follow sends a browsable VIEW link through
 * SearchableActivity, which passes it on to BravoDict. clip places text on the clipboard. Once
 * DictService has been started by the boot broadcast, that text starts CopyHandler, but only while
 * the app is not in front. waitForEntry polls the application for the next activity started for a
 * result, because entry and handler screens open asynchronously. The tests cover a found word, an
 * unknown word, a word with a trailing period and a cancelled entry.
 */
package com.drabetia.dictionary.english;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Deep links and the look-up of copied text. */
@RunWith(RobolectricTestRunner.class)
public class LinksAndCopyTest {

    /** Opens the link as a browser would and returns the intent that SearchableActivity hands to BravoDict. */
    static Intent follow(String query) {
        Application app = RuntimeEnvironment.getApplication();
        // The link is web_uri with the query appended. The manifest must resolve it to
        // SearchableActivity, which finishes once it has started BravoDict.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(app.getString(R.string.web_uri) + query)).addCategory(Intent.CATEGORY_BROWSABLE);
        assertEquals(SearchableActivity.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        Activity searchable = Robolectric.buildActivity(SearchableActivity.class, link).setup().get();
        assertTrue(searchable.isFinishing());
        Intent next = shadowOf(searchable).getNextStartedActivityForResult().intent;
        assertEquals(BravoDict.class.getName(), next.getComponent().getClassName());
        return next;
    }

    static void waitForEntry() {
        AppDevice.waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivityForResult() != null);
    }

    @Test
    public void aLinkWithAWordOrAnOldIdOpensItsEntry() {
        AppDevice.prepare();
        // BravoDict opens the entry for a linked word with the RESULT_DETAILS2 request code.
        ActivityController<BravoDict> app = Robolectric.buildActivity(BravoDict.class, follow("?q=book")).setup();
        waitForEntry();
        assertEquals(BravoDict.RESULT_DETAILS2, shadowOf(app.get()).peekNextStartedActivityForResult().requestCode);
        StartAndSearchTest.nextEntry(app.get(), "book");

        // the app already runs: the link with the encoded id of an earlier edition comes as a new intent
        app.newIntent(follow("?word=%3BDNa"));
        waitForEntry();
        StartAndSearchTest.nextEntry(app.get(), "book");
    }

    /** Copies the text, as another app would, and returns the intent that the clipboard service starts. */
    static Application clip(String text) {
        Application app = RuntimeEnvironment.getApplication();
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("copied", text));
        // Idling the main looper lets clipboard listeners react to the new clip before the caller
        // checks what was started.
        shadowOf(Looper.getMainLooper()).idle();
        return app;
    }

    static Intent copy(String text) {
        Application app = clip(text);
        waitForEntry();
        Intent started = shadowOf(app).getNextStartedActivityForResult().intent;
        assertEquals(CopyHandler.class.getName(), started.getComponent().getClassName());
        // CopyHandler receives the copied text unchanged in the "word" extra; any trimming happens
        // later.
        assertEquals(text, started.getStringExtra("word"));
        return started;
    }

    @Test
    public void afterBootACopiedWordOpensItsEntryAndAnUnknownOneOnlySaysSo() {
        ActivityController<BravoDict> main = AppDevice.startApp();
        Application app = RuntimeEnvironment.getApplication();
        // The boot broadcast must start DictService. The service is then created and started by
        // hand, because the shadow only records the start.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(DictService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(DictService.class, service).create().startCommand(0, 1);
        clip("book");
        assertNull("nothing while the app is in front", shadowOf(app).getNextStartedActivityForResult());
        // Only after BravoDict is paused and stopped does a copy start CopyHandler.
        main.pause().stop();

        ActivityController<CopyHandler> unknown = Robolectric.buildActivity(CopyHandler.class, copy("zzqx")).setup();
        // For an unknown word, CopyHandler finishes, sets DictService.close and shows a toast. It
        // opens no entry.
        assertTrue(unknown.get().isFinishing() && DictService.close);
        assertNull(shadowOf(app).getNextStartedActivityForResult());
        assertEquals("\"zzqx\" is not in the dictionary.", ShadowToast.getTextOfLatestToast());
        unknown.pause();

        // the period that ended the copied sentence is left out of the look-up
        ActivityController<CopyHandler> sentenceEnd = Robolectric.buildActivity(CopyHandler.class, copy("book.")).setup();
        assertEquals(SharedClass.dbConnect.getIdByWord("book"), StartAndSearchTest.nextEntry(sentenceEnd.get(), "book.").getIntExtra("id", 0));
        sentenceEnd.pause();

        CopyHandler handler = Robolectric.buildActivity(CopyHandler.class, copy("book")).setup().get();
        Intent entry = StartAndSearchTest.nextEntry(handler, "book");
        // A cancelled result from the entry also finishes CopyHandler and sets DictService.close.
        shadowOf(handler).receiveResult(entry, Activity.RESULT_CANCELED, null);
        assertTrue(handler.isFinishing() && DictService.close);
    }
}
