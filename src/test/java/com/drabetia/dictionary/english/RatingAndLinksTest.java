/*
 * Checks the rating prompt and the outside links. When an activity resume finds the tap count at
 * 50, the rate dialog chain appears. Yes leads through a like dialog to the app's store page, and
 * no leads through a feedback dialog to an email. After rating, no further prompt appears. The
 * phrasebook menu opens its store page, or its launcher once that package is installed, and
 * Settings context items open the social pages. answer returns a dialog's message before tapping
 * one of its buttons; the static tap count is reset after each test.
 */
package com.drabetia.dictionary.english;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/** Rating prompt after enough taps and outside links (phrasebook app or its store page, social pages). */
@RunWith(RobolectricTestRunner.class)
public class RatingAndLinksTest {

    @After
    public void resetTaps() {
        // tap_count is static, so a raised count would trigger prompts in later tests.
        SharedClass.tap_count = 0;
    }

    /** Shows the open dialog's message, then taps its button. */
    private static String answer(int button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        dialog.getButton(button).performClick();
        // Runs queued main-thread work so the next dialog or started activity is in place for the
        // following assert.
        shadowOf(Looper.getMainLooper()).idle();
        return message;
    }

    @Test
    public void theRateDialogChainRunsOnceAfterEnoughTaps() {
        ActivityController<BravoDict> app = AppDevice.startApp();
        final BravoDict main = app.get();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
        // The card opens an entry only once the loading thread has given it an id.
        AppDevice.waitUntil(() -> main.mainfragment.suggestion_f.id != null);
        // At 49, one card tap reaches 50, which the stored preference then shows.
        SharedClass.tap_count = 49;
        main.findViewById(R.id.card_area).performClick();
        assertEquals(ResultDetails.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertEquals(50, prefs.getInt("tap_count", 0));

        // The prompt is checked on resume, so a pause and resume brings up the rate dialog.
        app.pause().resume();
        assertEquals(main.getString(R.string.rate_dialog_msg), answer(AlertDialog.BUTTON_POSITIVE));
        assertEquals(main.getString(R.string.like_dialog_msg), answer(AlertDialog.BUTTON_POSITIVE));
        // Rating and liking open the store page for this app's own package.
        assertEquals(main.getString(R.string.market_link) + main.getPackageName(), shadowOf(main).getNextStartedActivityForResult().intent.getDataString());
        Object last = ShadowDialog.getLatestDialog();
        app.pause().resume();
        // The same dialog object is still the latest, so the resume after rating showed nothing
        // new.
        assertSame(last, ShadowDialog.getLatestDialog());

        // Clearing "rated" and setting the count back to 50 makes the next resume prompt again.
        prefs.edit().putBoolean("rated", false).commit();
        SharedClass.tap_count = 50;
        app.pause().resume();
        // No to rating leads to the feedback dialog, and yes there starts a SENDTO mail.
        assertEquals(main.getString(R.string.rate_dialog_msg), answer(AlertDialog.BUTTON_NEGATIVE));
        assertEquals(main.getString(R.string.feedback_dialog_msg), answer(AlertDialog.BUTTON_POSITIVE));
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + main.getString(R.string.email_bravolol), mail.getDataString());
        assertEquals(-3, prefs.getInt("tap_count", 0));
    }

    @Test
    public void phrasebookOpensTheStoreOrTheInstalledAppAndSocialLinksOpenTheirPages() {
        BravoDict main = AppDevice.startApp().get();
        // The phrasebook's package name, used for the store link and for the install below.
        String phrasebook = main.getString(R.string.sell_id);
        shadowOf(main).clickMenuItem(R.id.phrasebook_option);
        // While the package is not installed, the menu shows a dialog whose yes opens the store
        // page.
        assertEquals(main.getString(R.string.phrasebook_msg), answer(AlertDialog.BUTTON_POSITIVE));
        assertEquals(main.getString(R.string.market_link) + phrasebook, shadowOf(main).getNextStartedActivity().getDataString());

        ShadowPackageManager pm = shadowOf(main.getPackageManager());
        PackageInfo installed = new PackageInfo();
        installed.packageName = phrasebook;
        // The package and a MAIN/LAUNCHER activity are registered so the package manager can
        // resolve a launch intent for the phrasebook.
        pm.installPackage(installed);
        ComponentName launcher = new ComponentName(phrasebook, phrasebook + ".Start");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addActivityIfNotPresent(launcher);
        pm.addIntentFilterForActivity(launcher, filter);
        shadowOf(main).clickMenuItem(R.id.phrasebook_option);
        // Once installed, the menu starts the phrasebook's launcher directly without a dialog.
        assertEquals(launcher, shadowOf(main).getNextStartedActivity().getComponent());

        Settings s = SettingsTest.openSettings(main);
        // Context item ids and the link strings their pages should show, paired by index.
        int[] items = {9, 4, 5};
        int[] pages = {R.string.instagram_link, R.string.twit_link, R.string.fb_link};
        for (int i = 0; i < items.length; i++) {
            // The handler is called directly with a menu item that carries only the id.
            s.onContextItemSelected(new RoboMenuItem(items[i]));
            assertEquals(main.getString(pages[i]), shadowOf(s).getNextStartedActivity().getDataString());
        }
    }
}
