/*
 * Checks the Settings screen opened from the main menu. Choices made in list dialogs and on the
 * speed slider are stored, read back by SharedClass.loadAndApplyPreferences, and applied to the
 * main screen when Settings returns. The share, feedback, privacy, rating, version and search tips
 * rows each start their screen or show their value. openSettings asserts the request code and
 * builds the Settings activity from the recorded intent, and pick answers a list dialog.
 * SharedClass's preference fields are static, so they are put back to the index 2 defaults after
 * each test, and the first test also calls that reset itself.
 */
package com.drabetia.dictionary.english;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings and GeneralInfo, opened from the main screen's menu. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @After
    public void resetPreferenceFields() {
        // These values also serve mid-test: once they are reset, loading must bring back the
        // stored choices.
        SharedClass.font_size_index = 2;
        SharedClass.voice1 = "en-US";
        SharedClass.list_mode = true;
        SharedClass.sound_speed_index = 2;
        SharedClass.sound_speed = SharedClass.sound_speed_values[2];
        SharedClass.sound_speed_tts = SharedClass.sound_speed_values_tts[2];
    }

    /**
     * The main activity must start Settings for result with BravoDict.SETTING, the code its result
     * handling uses.
     */
    static Settings openSettings(BravoDict main) {
        shadowOf(main).clickMenuItem(R.id.setting_option);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Settings.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(BravoDict.SETTING, started.requestCode);
        return Robolectric.buildActivity(Settings.class, started.intent).setup().get();
    }

    private static void pick(Settings s, int row, int item) {
        s.findViewById(row).performClick();
        // Lets the row's list dialog appear before its list is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
        // Runs the work queued by the item click, such as storing the choice and updating the row.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void choicesAreStoredUnderTheKeysReadAtStartAndTakeEffectOnReturn() {
        BravoDict main = AppDevice.startApp().get();
        TextView title = (TextView) main.findViewById(R.id.title);
        float normal = title.getTextSize();
        Settings s = openSettings(main);
        pick(s, R.id.font_size, 4);
        pick(s, R.id.voice_1, 1);
        pick(s, R.id.def_type, 1);
        SeekBar speed = (SeekBar) s.findViewById(R.id.voice_speed).findViewById(R.id.slide_bar);
        // setProgress does not end a drag, so onStopTrackingTouch, where the speed is applied, is
        // called by hand.
        speed.setProgress(4);
        shadowOf(speed).getOnSeekBarChangeListener().onStopTrackingTouch(speed);
        // Voice item 1 shows as British English and font item 4 as extra large.
        assertEquals("British English", ((TextView) s.findViewById(R.id.voice_1).findViewById(R.id.value)).getText().toString());
        assertEquals(s.getString(R.string.font_size_extra_large), ((TextView) s.findViewById(R.id.font_size).findViewById(R.id.value)).getText().toString());

        // The fields go back to their defaults so the asserts below can only pass on values read
        // from storage.
        resetPreferenceFields();
        SharedClass.loadAndApplyPreferences(main);
        assertEquals(4, SharedClass.font_size_index);
        assertEquals(s.getString(R.string.en_uk), SharedClass.voice1);
        assertFalse(SharedClass.list_mode);
        assertEquals(SharedClass.sound_speed_values_tts[4], SharedClass.sound_speed_tts, 0f);

        // Even a canceled result from Settings makes the main screen apply the new font size.
        shadowOf(main).receiveResult(new Intent(main, Settings.class), Activity.RESULT_CANCELED, null);
        // The expected size is the normal size times font_size_values[4] minus 0.1, within half a
        // pixel; a normal size of 20 px with a factor of 1.3 would give 24 px.
        assertEquals(normal * (SharedClass.font_size_values[4] - 0.1f), title.getTextSize(), 0.5f);
    }

    @Test
    public void shareFeedbackPrivacyRatingAndTipsStartTheirScreens() {
        Settings s = openSettings(AppDevice.startApp().get());
        ShadowActivity shadow = shadowOf(s);
        s.findViewById(R.id.share).performClick();
        // Share starts a chooser, and the actual ACTION_SEND intent sits in its EXTRA_INTENT
        // extra.
        Intent send = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(s.getString(R.string.share_link2)));

        // Context item 6 starts a mail to the app's address whose subject contains the problem
        // string.
        s.onContextItemSelected(new RoboMenuItem(6));
        Intent problem = shadow.getNextStartedActivity();
        assertEquals("mailto:" + s.getString(R.string.email_bravolol), problem.getDataString());
        assertTrue(problem.getStringExtra(Intent.EXTRA_SUBJECT).contains(s.getString(R.string.problem)));
        s.findViewById(R.id.privacy).performClick();
        assertEquals(s.getString(R.string.policy_link), shadow.getNextStartedActivity().getDataString());

        s.onContextItemSelected(new RoboMenuItem(10));
        // The rating bar is the last child of the dialog's wrapper_content.
        ViewGroup stars = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.wrapper_content);
        ((RatingBar) stars.getChildAt(stars.getChildCount() - 1)).setRating(5);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Five stars followed by the positive button start a VIEW intent for result.
        assertEquals(Intent.ACTION_VIEW, shadow.getNextStartedActivityForResult().intent.getAction());

        assertEquals("Version 1.0", ((TextView) s.findViewById(R.id.version).findViewById(R.id.name2)).getText().toString());
        s.findViewById(R.id.search_tips).performClick();
        GeneralInfo tips = Robolectric.buildActivity(GeneralInfo.class, shadow.getNextStartedActivity()).setup().get();
        // The tips screen text includes the "happ%s" example.
        assertTrue(((TextView) tips.findViewById(R.id.details)).getText().toString().contains("happ%s"));
    }
}
