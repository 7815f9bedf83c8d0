/*
 * Checks how the speaker buttons of the analyzer and the word entry get a sound. With
 * StandInServer running, the speaker plays a processed WAV from the app's "sound" folder, and a
 * second tap reuses the cached file. With the server stopped, the speaker falls back to
 * TextToSpeech at the rate chosen in Settings. SharedClass's cache age rules are also checked
 * directly. analyseHappy stores a speed index and drives the app into Analyzer, play taps a
 * speaker and reads the path its MediaPlayer was given, and soundFiles lists the cache folder so
 * two snapshots can be compared.
 */
package com.drabetia.dictionary.english;

import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A speaker plays the online sound (cached, its speed changed natively), else TextToSpeech speaks. */
@RunWith(RobolectricTestRunner.class)
public class PronunciationTest {
    /**
     * The Robolectric application's files folder holds the cache index path used below, and its
     * "sound" subfolder must contain every played file.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final File sound = new File(app.getFilesDir(), "sound");

    /** Starts the app with this Settings speed, opens the analyzer from the menu and analyses "happy". */
    private Analyzer analyseHappy(int speedIndex) {
        // commit writes at once, so the speed index is stored before the app started below reads
        // its preferences.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("sound_speed", speedIndex).commit();
        // Every data source reports an 800 ms duration and no preparation delay, so Robolectric's
        // MediaPlayer shadow can prepare and start whatever file the app hands it.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(800, 0));
        BravoDict main = AppDevice.startApp().get();
        shadowOf(main).clickMenuItem(R.id.analyzer_option);
        // Robolectric only records the started intent, so the Analyzer activity is built by hand
        // from it.
        Analyzer analyzer = Robolectric.buildActivity(Analyzer.class, shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        EditText input = analyzer.findViewById(R.id.input);
        input.setText("happy");
        // The done action runs the analysis; the speaker button exists only once the result is
        // rendered, hence the wait.
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        AppDevice.waitUntil(() -> speaker(analyzer) != null);
        return analyzer;
    }

    /**
     * Looks up the sound button inside translate_block, which has none until the analysis result
     * is shown.
     */
    private static View speaker(Analyzer analyzer) {
        return analyzer.findViewById(R.id.translate_block).findViewById(R.id.btn_sound);
    }

    /** Taps the speaker, waits until the player plays and returns the file that it plays. */
    private static String play(View speaker, Callable<MediaPlayer> player) throws Exception {
        speaker.performClick();
        // The player is fetched through the Callable on every poll because the app may create it
        // only after the tap.
        AppDevice.waitUntil(() -> player.call() != null && shadowOf(player.call()).getState() == ShadowMediaPlayer.State.STARTED);
        // The shadow's data source object keeps the path in a private "dataSource" field, read
        // here by reflection.
        return ReflectionHelpers.getField(shadowOf(player.call()).getDataSource(), "dataSource");
    }

    /**
     * Sorted, because File.list gives no fixed order and two listings are compared with
     * assertArrayEquals.
     */
    private String[] soundFiles() {
        String[] files = sound.list();
        Arrays.sort(files);
        return files;
    }

    @Test
    public void speakerPlaysTheServersSpeechAtTheChosenSpeedThenFromTheCache() throws Exception {
        // One-element array so the create listener's lambda can hand out the player made by the
        // entry screen.
        MediaPlayer[] made = new MediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((player, shadow) -> made[0] = player);
        try (StandInServer server = new StandInServer()) {
            // Speed index 0 is stored, and the size check below relies on it: the processed file
            // must come out longer than its source.
            Analyzer analyzer = analyseHappy(0);
            String played = play(speaker(analyzer), () -> analyzer.playerList.get(0));
            assertTrue(played, played.startsWith(sound.getPath()) && played.endsWith("_process.wav"));
            // The source files are named by removing "_process" and swapping the extension, e.g.
            // name_process.wav gives name.wav and then name.mp3.
            File wav = new File(played.replace("_process", "")), mp3 = new File(wav.getPath().replace(".wav", ".mp3"));
            // the link's download (espeak-ng speech as MP3) was decoded to WAV and slowed by SoundStretch
            assertTrue(mp3.length() > 0 && wav.length() > 44);
            // Integer arithmetic: a 10000-byte WAV needs a processed file of more than 11000
            // bytes, so the speed change must have lengthened the sound.
            assertTrue(new File(played).length() > wav.length() * 11 / 10);
            // The cache index maps "happy" in voice2 to the unprocessed WAV; false accepts only
            // entries that have not expired.
            assertEquals(wav.getName(), SharedClass.checkSoundCache(app, "happy", SharedClass.voice2, app.getFilesDir().getPath(), false));

            // Snapshot of the cache folder taken before the second tap, so any file the tap adds
            // would show up.
            String[] files = soundFiles();
            assertEquals(played, play(speaker(analyzer), () -> analyzer.playerList.get(0)));  // cached: no new download
            assertArrayEquals(files, soundFiles());

            // the word's entry, opened from its chip, speaks it in voice1 the same way
            analyzer.findViewById(R.id.translate_block).findViewWithTag("happy").performClick();
            // Built from the intent that the chip tap recorded on the analyzer.
            ResultDetailsSub entry = Robolectric.buildActivity(ResultDetailsSub.class,
                    shadowOf(analyzer).getNextStartedActivityForResult().intent).setup().get();
            // Cleared so the wait below ends only for the player created by this tap, not the
            // analyzer's.
            made[0] = null;
            played = play(entry.findViewById(R.id.btn_sound), () -> made[0]);
            assertTrue(played, played.endsWith("_process.wav"));
            assertEquals(new File(played.replace("_process", "")).getName(),
                    SharedClass.checkSoundCache(app, "happy", SharedClass.voice1, app.getFilesDir().getPath(), false));
        }
    }

    /**
     * Closing a new StandInServer at once leaves the proxy settings pointing at a port nobody
     * serves, and the sound folder is empty, so only text to speech remains.
     */
    @Test
    public void withoutServerOrCacheTextToSpeechSpeaksAtTheChosenRate() throws Exception {
        new StandInServer().close();  // the links now fail as with the server down
        Analyzer analyzer = analyseHappy(3);
        // The shadow reports Locale.US as available, so the app's language choice is accepted.
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        speaker(analyzer).performClick();
        // The app first asks for the TTS data check for result; only a pass answer makes it create
        // the engine.
        AppDevice.waitUntil(() -> shadowOf(analyzer).peekNextStartedActivityForResult() != null);
        Intent check = shadowOf(analyzer).getNextStartedActivityForResult().intent;
        assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, check.getAction());
        shadowOf(analyzer).receiveResult(check, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, null);
        // The instance just created by the app after the pass result.
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);  // the engine is ready
        assertEquals("happy", shadowOf(tts).getLastSpokenText());
        assertEquals(Locale.US, shadowOf(tts).getCurrentLanguage());  // the analyzer reads English
        // setSpeechRate stores the rate in the engine's private mParams bundle as a whole percent,
        // e.g. a rate of 1.5 becomes 150.
        Bundle params = ReflectionHelpers.getField(tts, "mParams");
        assertEquals((int) (SharedClass.sound_speed_values_tts[3] * 100), params.getInt(TextToSpeech.Engine.KEY_PARAM_RATE));
    }

    /** A cached sound is used for cacheLifeTime days; an older one only when nothing else can be had. */
    @Test
    public void cachedSoundExpiresAfterCacheLifeTimeDays() throws Exception {
        // A 30-day life is set while the entries are written, and cacheDate is set before
        // addSoundCache runs.
        SharedClass.cacheLifeTime = 30;
        SharedClass.cacheDate = "0";
        // The folder may not exist yet in a fresh test, and the files below are written into it.
        sound.mkdirs();
        String path = app.getFilesDir().getPath();
        // Two entries, dated 31 and 30 days ago through getDateCode, one on each side of the
        // 30-day life.
        for (int age : new int[]{31, 30}) {
            Calendar day = Calendar.getInstance();
            day.add(Calendar.DAY_OF_YEAR, -age);
            FileOutputStream out = new FileOutputStream(new File(sound, "age" + age + ".wav"));
            out.write(new byte[100]);
            out.close();
            // The cache name combines word, voice, date code and file base name; addSoundCache
            // records it under the files path.
            SharedClass.addSoundCache(app, SharedClass.getSoundCacheName("word" + age, "en-US", SharedClass.getDateCode(day.getTime()), "age" + age), path);
        }
        SharedClass.cacheLifeTime = 180;
        // With a 180-day life the 31-day-old entry is still fresh.
        assertEquals("age31.wav", SharedClass.checkSoundCache(app, "word31", "en-US", path, false));
        SharedClass.cacheLifeTime = 30;
        // With a 30-day life it has expired, and an empty name means no usable cache.
        assertEquals("", SharedClass.checkSoundCache(app, "word31", "en-US", path, false));
        // true also accepts expired entries, the fallback used when nothing else can be had.
        assertEquals("age31.wav", SharedClass.checkSoundCache(app, "word31", "en-US", path, true));
        // Exactly 30 days old still counts as fresh, so the limit is inclusive.
        assertEquals("age30.wav", SharedClass.checkSoundCache(app, "word30", "en-US", path, false));
        // cacheLifeTime is static and outlives this test, so it is left at 180.
        SharedClass.cacheLifeTime = 180;
    }
}
