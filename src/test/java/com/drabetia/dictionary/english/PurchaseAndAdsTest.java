/*
 * Checks the remove-ads purchase and restore flow from Settings and from the Analyzer's ad close
 * button. It also checks that the "noads" file in the files folder decides the pro state, and that
 * ads which never fill leave the main screen working. The billing outcome is steered by the static
 * BillingClient.ownedSku: null means nothing is owned, and the pro product id means the purchase
 * succeeds. removeAds taps a button of the open dialog and returns the message of the dialog that
 * follows. The static fields are reset after each test because they outlive it.
 */
package com.drabetia.dictionary.english;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Remove ads (BillingController, util.BillingManager, billing stand-in) and ads that never fill. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseAndAdsTest {

    @After
    public void unpaid() {
        // Both fields are static, so a paid state would otherwise leak into the next test.
        BillingClient.ownedSku = null;
        SharedClass.pro = false;
    }

    /** Taps a button of the open remove-ads dialog (0 purchase, 1 restore); returns the message shown after. */
    private static String removeAds(int button) {
        // Runs queued main-thread work so the dialog opened by the caller's tap is shown before it
        // is searched.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup buttons = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.wrapper_content);
        // Purchase and restore are among the last three children of wrapper_content: with 5
        // children, button 0 is index 2 and button 1 is index 3.
        buttons.getChildAt(buttons.getChildCount() - 3 + button).performClick();
        // Lets the billing result arrive and its message dialog appear.
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static File noads(Context c) {
        return new File(c.getFilesDir(), "noads");
    }

    @Test
    public void purchaseIsCancelledAndRestoreFindsNothingSoTheUserStaysUnpaid() throws Exception {
        BravoDict main = AppDevice.startApp().get();
        final Settings s = SettingsTest.openSettings(main);
        // The remove-ads dialog is opened only after the price lookup task has finished.
        AppDevice.waitUntil(() -> s.price_task.getStatus() == AsyncTask.Status.FINISHED);
        s.findViewById(R.id.remove_ads).performClick();
        // With ownedSku null the purchase ends as cancelled, and the restore below finds nothing.
        assertEquals(s.getString(R.string.purchase_cancel), removeAds(0));
        s.findViewById(R.id.remove_ads).performClick();
        assertEquals(s.getString(R.string.purchase_result_fail_restore), removeAds(1));
        assertFalse(SharedClass.pro);
        // Not being pro is written to the noads file as "F".
        assertEquals("F", new String(Files.readAllBytes(noads(main).toPath())));
        assertEquals(View.VISIBLE, s.findViewById(R.id.remove_ads).getVisibility());
    }

    @Test
    public void theNoadsFileDecidesProAndAPaidStoreUnlocksAndHidesTheAds() throws Exception {
        BravoDict main = AppDevice.startApp().get();
        // checkPro reads the file: "T" makes the user pro and "F" unpaid.
        Files.write(noads(main).toPath(), "T".getBytes());
        SharedClass.checkPro(main);
        assertTrue(SharedClass.pro);
        Files.write(noads(main).toPath(), "F".getBytes());
        SharedClass.checkPro(main);
        assertFalse(SharedClass.pro);

        // The billing client now reports the pro product as owned, so the purchase below succeeds.
        BillingClient.ownedSku = main.getString(R.string.pro_id);
        Analyzer a = AnalyzerTest.openAnalyzer(main);
        // The wrapper is made visible by hand so its close listener can be fired, which opens the
        // remove-ads dialog.
        a.adView_wrapper.setVisibility(View.VISIBLE);
        a.closeAdsListener.onClick(null);
        assertEquals(a.getString(R.string.purchase_result_success), removeAds(0));
        // The ads area is hidden by queued main-thread work; one second of looper time lets it
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, a.findViewById(R.id.ads_block).getVisibility());
        assertTrue(SharedClass.pro);
        assertEquals("T", new String(Files.readAllBytes(noads(main).toPath())));
        // A Settings screen opened after the purchase no longer offers remove ads.
        assertEquals(View.GONE, SettingsTest.openSettings(main).findViewById(R.id.remove_ads).getVisibility());
    }

    @Test
    public void unfilledAdsLeaveTheAdAreasHiddenAndTheScreenWorking() {
        BravoDict main = AppDevice.startApp().get();
        // Six seconds of looper time let the ad loads and their no-fill fallbacks run; each start
        // raises the stored ads_count above its default of 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(main).getInt("ads_count", 1) > 1);
        assertTrue(BravoDict.adView != null && main.adView_admob != null); // the banner and, after its no-fill, the second one
        assertEquals(View.GONE, main.findViewById(R.id.adView).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.ads_container).getVisibility());
        final SuggestionFragment card = main.mainfragment.suggestion_f;
        // A refresh must still load a new card while both ad areas stay hidden.
        main.findViewById(R.id.btn_refresh).performClick();
        // working is true right after the tap and turns false when the load ends.
        assertTrue(card.working);
        AppDevice.waitUntil(() -> !card.working);
        assertFalse(((TextView) main.findViewById(R.id.title)).getText().toString().isEmpty());
    }
}
