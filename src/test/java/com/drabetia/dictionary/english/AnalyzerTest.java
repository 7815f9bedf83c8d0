/*
 * Robolectric tests that open Analyzer from the main screen through openAnalyzer and drive it with
 * analyse, which types text, presses Done and collects the chips. The first test follows a
 * sentence through phonetics, opening a word, copying, the flash card and a pinch. The second
 * covers blank input, the 1000-character limit and the voice choice. SharedClass.voice1 is static,
 * so resetVoice puts it back after each test.
 */
package com.drabetia.dictionary.english;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sentence analyzer and flash card, opened from the main screen's analyze button. */
@RunWith(RobolectricTestRunner.class)
public class AnalyzerTest {

    @After
    public void resetVoice() {
        // The second test switches to the UK voice; without this reset, later tests would see UK
        // phonetics.
        SharedClass.voice1 = "en-US";
    }

    static Analyzer openAnalyzer(BravoDict main) {
        main.findViewById(R.id.btn_analyze).performClick();
        // Checks that the analyze button asked for Analyzer, then builds it from that same intent.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Analyzer.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(Analyzer.class, intent).setup().get();
    }

    /** Types the text, presses Done, waits for the result and returns each chip's word with its phonetic view. */
    private static Map<String, TextView> analyse(final Analyzer a, String text) {
        final ViewGroup content = (ViewGroup) a.findViewById(R.id.translate_block).findViewById(R.id.content);
        // Old chips are removed first, so the wait below sees the new result and not the previous
        // one.
        content.removeAllViews();
        EditText input = (EditText) a.findViewById(R.id.input);
        input.setText(text);
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        AppDevice.waitUntil(() -> content.getChildCount() > 0 && a.findViewById(R.id.translate_block).getVisibility() == View.VISIBLE);
        Map<String, TextView> chips = new LinkedHashMap<>();
        // The last child of content is skipped; only the children before it are read as lines of
        // chips. A word that appears twice keeps its first place in the map and its last phonetic
        // view.
        for (int i = 0; i < content.getChildCount() - 1; i++) {
            ViewGroup line = (ViewGroup) content.getChildAt(i);
            for (int j = 0; j < line.getChildCount(); j++)
                chips.put(((TextView) line.getChildAt(j).findViewById(R.id.text)).getText().toString(), (TextView) line.getChildAt(j).findViewById(R.id.pinyin));
        }
        return chips;
    }

    @Test
    public void analysesASentenceIntoChipsThatOpenTheirWordsAndAFlashCard() {
        Analyzer a = openAnalyzer(AppDevice.startApp().get());
        Map<String, TextView> chips = analyse(a, "the happy man reads a book");
        assertEquals("English", ((TextView) a.findViewById(R.id.value_lang)).getText().toString());
        assertEquals("[the, happy, man, reads, a, book]", chips.keySet().toString());
        assertEquals("/ˈhæpi/", chips.get("happy").getText().toString());
        assertEquals("/riːd/", chips.get("reads").getText().toString());

        ((View) chips.get("reads").getParent()).performClick();
        Intent word = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(ResultDetailsSub.class.getName(), word.getComponent().getClassName());
        // The inflected chip "reads" opens the id of "read", while the word extra keeps the text
        // as typed.
        assertEquals(SharedClass.dbConnect.getIdByWord("read"), word.getIntExtra("id", -1));
        assertEquals("reads", word.getStringExtra("word"));

        a.findViewById(R.id.btn_copy).performClick();
        ClipboardManager clip = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("the happy man reads a book", clip.getPrimaryClip().getItemAt(0).getText().toString());

        a.findViewById(R.id.btn_flashcard).performClick();
        FlashCard flash = Robolectric.buildActivity(FlashCard.class, shadowOf(a).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, flash.getRequestedOrientation());
        TextView text = (TextView) flash.findViewById(R.id.word);
        assertEquals("the happy man reads a book", text.getText().toString());
        SeekBar bar = (SeekBar) flash.findViewById(R.id.size_bar);
        bar.setProgress(100);
        // Progress 100 gives a 112 dp text size, checked in pixels with half a pixel of slack.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 112, flash.getResources().getDisplayMetrics()), text.getTextSize(), 0.5f);

        // fingers spread to twice their distance and held there: the size grows once, then stays
        View area = (View) text.getParent();
        // The fingers start at x = 100 and 200, a gap of 100, then move to 100 and 300, a gap of
        // 200. The three identical moves check that the size changes once and not again for each
        // move.
        for (MotionEvent e : new MotionEvent[]{touch(MotionEvent.ACTION_DOWN, 100), touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 200),
                touch(MotionEvent.ACTION_MOVE, 100, 300), touch(MotionEvent.ACTION_MOVE, 100, 300), touch(MotionEvent.ACTION_MOVE, 100, 300)})
            shadowOf(area).getOnTouchListener().onTouch(area, e);
        // The expected progress is 133, and it is the same after all three moves.
        assertEquals(145 - 12, bar.getProgress());
    }

    /**
     * Builds an event with one pointer per x value, with ids 0, 1 and so on. Every y is 100, so
     * the distance between fingers is just the difference of their x values.
     */
    static MotionEvent touch(int action, float... xs) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 100;
        }
        return MotionEvent.obtain(0, 0, action, xs.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void emptyInputDoesNothingTheLimitIs1000AndTheVoicePicksThePhonetic() {
        Analyzer a = openAnalyzer(AppDevice.startApp().get());
        EditText input = (EditText) a.findViewById(R.id.input);
        TextView count = (TextView) a.findViewById(R.id.word_count);
        // Blank input starts nothing: the progress view stays hidden and the input stays enabled.
        input.setText("   ");
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, a.findViewById(R.id.progress_wrapper).getVisibility());
        assertTrue(input.isEnabled());

        // 1200 characters are cut to 1000, and the counter shows what is left: 0 when full, 1000
        // after clear.
        input.setText(new String(new char[1200]).replace('\0', 'w'));
        assertEquals(1000, input.getText().length());
        assertEquals("0", count.getText().toString());
        a.findViewById(R.id.btn_clear).performClick();
        assertEquals("", input.getText().toString());
        assertEquals("1000", count.getText().toString());

        // A word the dictionary lacks gets a hidden phonetic view and word_color5 text.
        Map<String, TextView> chips = analyse(a, "go zzq");
        assertEquals("/ɡoʊ/", chips.get("go").getText().toString());
        assertEquals(View.INVISIBLE, chips.get("zzq").getVisibility());
        assertEquals(a.getResources().getColor(R.color.word_color5),
                ((TextView) ((View) chips.get("zzq").getParent()).findViewById(R.id.text)).getCurrentTextColor());
        // The phonetic follows voice1: the same word gives a different transcription with the UK
        // voice.
        SharedClass.voice1 = a.getString(R.string.en_uk);
        assertEquals("/ɡəʊ/", analyse(a, "go").get("go").getText().toString());
    }
}
