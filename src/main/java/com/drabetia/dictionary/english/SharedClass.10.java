/*
 * Static helpers for a dictionary app, all driven by the default SharedPreferences or by a
 * Context. One remembers which major.minor version already recorded a star rating, and one makes
 * random alphanumeric strings. The sound cache is kept as one preference string of Base64 entries
 * joined by "|", and the sound helpers rewrite it, reorder it and delete matching audio files
 * under a "sound" folder. Other helpers map numeric part-of-speech or type codes to resource
 * strings or letters, and one fetches selected Set-Cookie values over HTTPS using the two timeout
 * fields.
 */
package com.drabetia.dictionary.english;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.util.Base64;
import java.io.File;
import java.net.URL;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.net.ssl.HttpsURLConnection;

public class SharedClass {
    /**
     * Read timeout in milliseconds for the cookie request; it is public and non-final, so any code
     * that changes it affects later requests.
     */
    public static int session_timeout = 4000;
    /**
     * Connect timeout in milliseconds for the cookie request.
     */
    public static int socket_timeout = 1000;
    
    // true if the star rating was already recorded for the current major version
    public static boolean compareStarRating(Context activity) {
        // Any failure, including a missing package, leaves result false, so callers treat errors
        // as "not yet rated".
        boolean result = false;
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
        try {
            PackageManager manager = activity.getPackageManager();
            PackageInfo info = manager.getPackageInfo(activity.getPackageName(), 0);

            String cur_version = info.versionName;

            // The version is cut at its last dot, so "3.2.1" is stored and compared as "3.2". A
            // versionName with no dot makes lastIndexOf return -1, substring throws, and the catch
            // returns false.
            appendLog(settings.getString("starRatingKey", "") + "   +     " + cur_version.substring(0, cur_version.lastIndexOf(".")));

            if (settings.getString("starRatingKey", "").equals(cur_version.substring(0, cur_version.lastIndexOf(".")))) {
                result = true;
            } else {
                // On a mismatch the current major.minor is saved at once, so the next call for the
                // same version returns true.
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("starRatingKey", cur_version.substring(0, cur_version.lastIndexOf(".")));
                editor.commit();
            }
        } catch (Exception e) {
            appendLog(e);
            result = false;
        }

        return result;
    }
    
    /**
     * One SecureRandom instance is shared by every randomString call.
     */
    static SecureRandom rnd = new SecureRandom();

    /**
     * Each character is drawn uniformly from the 62 digits and letters, so len 0 gives "". A
     * negative len makes the StringBuilder constructor throw.
     */
    public static String randomString(int len){
        StringBuilder sb = new StringBuilder(len);
        for(int i = 0; i < len; i++)
            sb.append("0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".charAt(rnd.nextInt("0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".length())));
        return sb.toString();
    }
    
    // rewrites the cached sound names into the current format; stops if already converted
    public static void updateSoundCache(Context mContext) {
        try {
            SharedPreferences getPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
            String sound_cache = getPrefs.getString("sound_cache", "");

            // An empty cache is left as it is and nothing is written.
            if (sound_cache.length() > 0) {
                String[] cache_list = sound_cache.split("\\|");
                sound_cache = "";

                // Only the first 20000 entries are rebuilt and saved, so any entries past that
                // limit are dropped from the preference.
                for (int i = 0; i < Math.min(20000, cache_list.length); i++) {
                    // Each entry is Base64 text whose decoded form is itself split on "|". Three
                    // fields mark the older form and four fields mark the current form, whose
                    // fourth field names the audio file.
                    String[] str_list = new String(Base64.decode(cache_list[i].getBytes("UTF-8"), Base64.DEFAULT), "UTF8").split("\\|");

                    if (str_list.length == 4) {
                        // The method returns as soon as it meets a four-field entry, without
                        // saving anything. The cache is taken as already converted, even if later
                        // entries are still in the older form.
                        return;

                    } else {
                        // An entry with fewer than three fields throws here. The catch then logs
                        // it and the stored cache stays unchanged.
                        String new_encode_str = getSoundCacheName(str_list[0], str_list[1], str_list[2], cache_list[i]);

                        if (sound_cache.length() > 0)
                            sound_cache += "|";

                        sound_cache += new_encode_str;
                    }
                }

                SharedPreferences.Editor editor = getPrefs.edit();
                editor.putString("sound_cache", sound_cache);
                editor.commit();
            }

        } catch (Exception e) {
            appendLog(e);
        }
    }
    
    // puts the entry first in the sound cache, dropping older entries for the same word and language
    public static String addSoundCache(Context mContext, String match_word, String sound_folder) {
        try {
            SharedPreferences getPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
            // match_word must be Base64 whose decoded fields give the word first and the language
            // second; those two fields are matched against every existing entry.
            String encoded_str = match_word; // sound file name
            String sound_cache = getPrefs.getString("sound_cache", "");
            String sound_cache_new = "";
            String[] str_list_word = new String(Base64.decode(encoded_str.getBytes("UTF-8"), Base64.DEFAULT), "UTF8").split("\\|");

            if (sound_cache.length() > 0) {
                // The new entry is put at index 0 so it is always kept. Only later entries (i > 0)
                // are checked as duplicates.
                String[] cache_list = (encoded_str + "|" + sound_cache).split("\\|"); // add first
                boolean name_exist;

                for (int i = 0; i < Math.min(20000, cache_list.length); i++) {
                    String[] str_list = new String(Base64.decode(cache_list[i].getBytes("UTF-8"), Base64.DEFAULT), "UTF8").split("\\|");
                    name_exist = false;

                    if (i > 0) {
                        // A stored name may be plain, URL-encoded or Base64-encoded. Each form is
                        // tried in turn, and decode failures are ignored so that the next form can
                        // still match.
                        if (str_list[0].equals(str_list_word[0]))
                            name_exist = true;

                        if (!name_exist) {
                            try {
                                if (URLDecoder.decode(str_list[0], "UTF-8").equals(str_list_word[0])) // invalid encoding throws
                                    name_exist = true;

                            } catch (Exception e) { }
                        }

                        if (!name_exist) {
                            try {
                                if (new String(Base64.decode(str_list[0].getBytes("UTF-8"), Base64.DEFAULT), "UTF8").equals(str_list_word[0]))
                                    name_exist = true;
                            } catch (Exception e) { } // invalid
                        }

                        // A stored entry with fewer than two decoded fields throws at the language
                        // check. The whole call then returns "" without saving, though any files
                        // already deleted stay deleted.
                        if (name_exist) {
                            if (str_list[1].equals(str_list_word[1])) {
                                // A three-field entry uses its whole encoded text as the audio
                                // file name, while a four-field entry uses its fourth field. Other
                                // field counts drop the entry without deleting any file.
                                if (str_list.length == 3) {
                                    File file_temp = new File(sound_folder + File.separator + "sound" + File.separator + cache_list[i] + ".wav");

                                    if (file_temp.exists())
                                        file_temp.delete();

                                    file_temp = new File(sound_folder + File.separator + "sound" + File.separator + cache_list[i] + ".mp3");

                                    if (file_temp.exists())
                                        file_temp.delete();

                                    file_temp = new File(sound_folder + File.separator + "sound" + File.separator + cache_list[i] + "_process.wav");

                                    if (file_temp.exists()) // delete process audio
                                        file_temp.delete();

                                } else if (str_list.length == 4) {
                                    File file_temp = new File(sound_folder + File.separator + "sound" + File.separator + str_list[3] + ".wav");

                                    if (file_temp.exists())
                                        file_temp.delete();

                                    file_temp = new File(sound_folder + File.separator + "sound" + File.separator + str_list[3] + ".mp3");

                                    if (file_temp.exists())
                                        file_temp.delete();

                                    file_temp = new File(sound_folder + File.separator + "sound" + File.separator + str_list[3] + "_process.wav");

                                    if (file_temp.exists())
                                        file_temp.delete();
                                }

                                // Skipping here removes the duplicate from the rebuilt list once
                                // its .wav, .mp3 and _process.wav files are gone.
                                continue;
                            }
                        }
                    }

                    if (sound_cache_new.length() > 0)
                        sound_cache_new += "|";

                    sound_cache_new += cache_list[i];
                }

                // The 20000 limit counts the new entry and any duplicates, so with 20001 entries
                // the last one loses its files and is left out of the saved list.
                if (cache_list.length > 20000) { // delete files of entries beyond the limit
                    for (int i = 20000; i < cache_list.length; i++) {
                        String[] str_list = new String(Base64.decode(cache_list[i].getBytes("UTF-8"), Base64.DEFAULT), "UTF8").split("\\|");

                        if (str_list.length == 3) {
                            File file_temp = new File(sound_folder + File.separator + "sound" + File.separator + cache_list[i] + ".wav");

                            if (file_temp.exists())
                                file_temp.delete();

                            file_temp = new File(sound_folder + File.separator + "sound" + File.separator + cache_list[i] + ".mp3");

                            if (file_temp.exists()) // delete mp3
                                file_temp.delete();

                            file_temp = new File(sound_folder + File.separator + "sound" + File.separator + cache_list[i] + "_process.wav");

                            if (file_temp.exists()) // delete process audio
                                file_temp.delete();

                        } else if (str_list.length == 4) {
                            File file_temp = new File(sound_folder + File.separator + "sound" + File.separator + str_list[3] + ".wav");

                            if (file_temp.exists())
                                file_temp.delete();

                            file_temp = new File(sound_folder + File.separator + "sound" + File.separator + str_list[3] + ".mp3");

                            if (file_temp.exists()) // delete mp3
                                file_temp.delete();

                            file_temp = new File(sound_folder + File.separator + "sound" + File.separator + str_list[3] + "_process.wav");

                            if (file_temp.exists()) // delete process audio
                                file_temp.delete();
                        }
                    }
                }

            } else {
                // With an empty cache the new entry is stored alone, and no duplicate check or
                // file deletion runs.
                sound_cache_new = encoded_str; // first entry
            }

            SharedPreferences.Editor editor = getPrefs.edit();
            editor.putString("sound_cache", sound_cache_new);
            editor.commit();

            // The caller gets match_word back unchanged on success, and "" whenever any step
            // threw.
            return encoded_str;

        } catch (Exception e) {
            appendLog(e);
        }

        return "";
    }
    
    /**
     * Returns element N of the pos_values array for the string "N", so "3" gives index 3. Blank
     * input, a non-number or an index out of range all give "".
     */
    public static String wordUsageType(Context activity, String typeIndex) {
        String type_str = "";

        if (typeIndex.trim().length() == 0) {
            type_str = "";

        } else {
            try {
                int type = Integer.parseInt(typeIndex);
                String[] pos_list = activity.getResources().getStringArray(R.array.pos_values);

                type_str = pos_list[type];
            } catch (Exception e) { }
        }

        return type_str;
    }
    
    /**
     * Like wordUsageType but reads pos_str. Blank input, a bad number or an out-of-range index
     * falls back to the "definitions" string rather than "".
     */
    public static String wordUsageText(Context activity, String typeIndex) {
        String type_str = "";

        if (typeIndex.trim().length() == 0) {
            type_str = activity.getString(R.string.definitions);

        } else {
            try {
                int type = Integer.parseInt(typeIndex);
                String[] pos_list = activity.getResources().getStringArray(R.array.pos_str);

                type_str = pos_list[type];
            } catch (Exception e) {
                type_str = activity.getString(R.string.definitions);
            }
        }

        return type_str;
    }

    /**
     * Only the listed numeric codes have their own label. Any other code, such as "4", or an empty
     * string gets the "definitions" string, and a null code throws.
     */
    public static String engPartOfSpeechText(Context activity, String engPosCode) {
        String engPartOfSpeechText = "";

        if (engPosCode.equals("0"))
            engPartOfSpeechText = activity.getString(R.string.definition);

        else if (engPosCode.equals("1"))
            engPartOfSpeechText = activity.getString(R.string.abbreviation);

        else if (engPosCode.equals("2"))
            engPartOfSpeechText = activity.getString(R.string.acronym);

        else if (engPosCode.equals("3"))
            engPartOfSpeechText = activity.getString(R.string.adjective);

        else if (engPosCode.equals("5"))
            engPartOfSpeechText = activity.getString(R.string.adverb);

        else if (engPosCode.equals("12"))
            engPartOfSpeechText = activity.getString(R.string.conjunction);

        else if (engPosCode.equals("13"))
            engPartOfSpeechText = activity.getString(R.string.contraction);

        else if (engPosCode.equals("16"))
            engPartOfSpeechText = activity.getString(R.string.determiner);

        else if (engPosCode.equals("28"))
            engPartOfSpeechText = activity.getString(R.string.initialism);

        else if (engPosCode.equals("30"))
            engPartOfSpeechText = activity.getString(R.string.interjection);

        else if (engPosCode.equals("36"))
            engPartOfSpeechText = activity.getString(R.string.letter);

        else if (engPosCode.equals("39"))
            engPartOfSpeechText = activity.getString(R.string.noun);

        else if (engPosCode.equals("42"))
            engPartOfSpeechText = activity.getString(R.string.numeral);

        else if (engPosCode.equals("46"))
            engPartOfSpeechText = activity.getString(R.string.phrase);

        else if (engPosCode.equals("52"))
            engPartOfSpeechText = activity.getString(R.string.prefix);

        else if (engPosCode.equals("55"))
            engPartOfSpeechText = activity.getString(R.string.preposition);

        else if (engPosCode.equals("56"))
            engPartOfSpeechText = activity.getString(R.string.prepositional_phrase);

        else if (engPosCode.equals("59"))
            engPartOfSpeechText = activity.getString(R.string.pronoun);

        else if (engPosCode.equals("60"))
            engPartOfSpeechText = activity.getString(R.string.proper_noun);

        else if (engPosCode.equals("61"))
            engPartOfSpeechText = activity.getString(R.string.proverb);

        else if (engPosCode.equals("65"))
            engPartOfSpeechText = activity.getString(R.string.symbol);

        else if (engPosCode.equals("67"))
            engPartOfSpeechText = activity.getString(R.string.verb);

        else
            engPartOfSpeechText = activity.getString(R.string.definitions);

        return engPartOfSpeechText;
    }
    
    /**
     * Codes 2 to 11 collapse to one letter each: 2 to "e", 3–5 to "s", 6–8 to "r" and 9–11 to "o".
     * Any other value, such as "1", is returned unchanged.
     */
    public static String grammarType(String match_text) {
        if (match_text.equals("2"))
            match_text = "e";

        else if (match_text.equals("3") || match_text.equals("4") || match_text.equals("5"))
            match_text = "s";

        else if (match_text.equals("6") || match_text.equals("7") || match_text.equals("8"))
            match_text = "r";

        else if (match_text.equals("9") || match_text.equals("10") || match_text.equals("11"))
            match_text = "o";

        return match_text;
    }

    /**
     * Maps "1", "2" and "3" to "l", "f" and "c". Every other value passes through as given.
     */
    public static String chiDefType(String match_text) {
        if (match_text.equals("1"))
            match_text = "l";

        else if (match_text.equals("2"))
            match_text = "f";

        else if (match_text.equals("3"))
            match_text = "c";

        return match_text;
    }
    
    // fetches the wanted Set-Cookie values from the configured link; "" on failure
    private static String getCookieConfiguration(Context mContext) {
        try {
            // The target link comes from a string resource, and the cast means the link must use
            // https or the cast throws and "" is returned.
            String link = mContext.getString(R.string.key_link3);
            URL url_value = new URL(link);
            HttpsURLConnection conn = (HttpsURLConnection) url_value.openConnection();
            conn.setReadTimeout(session_timeout /* milliseconds */);
            conn.setConnectTimeout(socket_timeout /* milliseconds */);
            conn.setRequestMethod("GET");
            Random rand = new Random();
            // One of three User-Agent values is picked at random for each request. The third keeps
            // "Mozilla/5.0 " plus the system agent from its first "(", and throws, giving "", if
            // that agent has no "(" or is null.
            int random_no = rand.nextInt(3);
            if (random_no == 0)
                conn.addRequestProperty("User-Agent", System.getProperty("http.agent"));
            else if (random_no == 1)
                conn.addRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.3; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2272.89 Safari/537.36");
            else
                conn.addRequestProperty("User-Agent", "Mozilla/5.0 " + System.getProperty("http.agent").substring(System.getProperty("http.agent").indexOf("(")));
            // An empty Cookie header is sent.
            conn.setRequestProperty("Cookie", "");
            int responseCode = conn.getResponseCode();
            // Any status other than 200 returns "" and reads no headers.
            if (responseCode != HttpsURLConnection.HTTP_OK)
                return "";
            StringBuffer stringBuffer = new StringBuffer();
            Map<String,List<String>> map = conn.getHeaderFields();
            // A response with no Set-Cookie header makes map.get return null, the loop throws, and
            // the catch returns "".
            for (String str : map.get("Set-Cookie")) {
                if (str.startsWith("mtstkn") || str.startsWith("_EDGE_S=F=1&SID=") || str.startsWith("MUID") || str.startsWith("MUIDB")) {
                    // Each matching cookie is cut just after its first ";" and followed by a
                    // space, so "a=1; Path=/" adds "a=1; ". A cookie with no ";" adds only the
                    // space, because indexOf gives -1 and the cut is empty.
                    stringBuffer.append(str.substring(0, str.indexOf(";")+1));
                    stringBuffer.append(" ");
                }
            }
            conn.getInputStream().close();
            conn.disconnect();
            // The result is the matched pairs joined with trailing spaces, or "" when no cookie
            // matched.
            String key = stringBuffer.toString();
            if (key.length() > 0)
                appendLog("get cookie");
            return key;
        } catch (Exception e) { return ""; }
    }
}
