/*
 * Builds request URLs for online speech, translation and definition services, probes them over
 * HTTP(S), and offers text helpers for bigram similarity and CJK character checks. The public
 * static link and key fields act as overrides: when a field is non-empty it replaces the matching
 * string resource, and because each is tested with equals or length, it must be assigned before
 * any builder runs. extractReadingURL(Context,String,String) cleans the word and then tries up to
 * three URL patterns in turn. It returns the first connection that answers 200, and returns null
 * once every stage and the key refresh have failed. Patterns carry %1 to %7 placeholders that are
 * filled with String.replace.
 */
package com.drabetia.dictionary.english;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.Character.UnicodeBlock;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Random;

import javax.net.ssl.HttpsURLConnection;

public class SharedClass {

	/**
	 * Cleared at the start of every three-argument extractReadingURL call and again whenever its
	 * second stage fails.
	 */
	public static String cookie_key;

	/**
	 * Its float text fills %3 in the four-argument extractReadingURL, e.g. "0.0" by default; the
	 * probing overload always puts "1.0" there instead.
	 */
	public static float sound_speed = 0f;

	/**
	 * Override patterns that are used when non-empty: onlineSoundLink2 for voice_link, 3 for
	 * voice_link2, 4 for voice_link3, onlineTranslateLink2 for translate_link, and translate_key
	 * as a pipe-separated replacement for the translate_key resource array.
	 */
	public static String onlineTranslateLink2, onlineSoundLink2,
			onlineSoundLink3, onlineSoundLink4,
			translate_key, definitionLink;

	/**
	 * Milliseconds: session_timeout is used as the read timeout and socket_timeout as the connect
	 * timeout on every connection opened here.
	 */
	public static int session_timeout = 4000, socket_timeout = 1000;

	/**
	 * Returns a live HTTPS connection that has already answered 200, so the caller reads the audio
	 * from it and owns it; any non-200 connection is disconnected here. Stage one (skipped for
	 * zh_tw and yue_hk) uses voice_link2, stage two uses voice_link3 with the first voice key, and
	 * stage three cycles through all voice keys on voice_link. The later stages cast the Context
	 * to Activity.
	 */
	public static HttpsURLConnection extractReadingURL(Context c, String word,
			String lang) {
		// Mapped before any other step, so both the English cleaning and every URL pattern see
		// "en-GB".
		if (lang.equals(c.getString(R.string.en_uk))) {
			lang = "en-GB";
		}
		String sound_word = word;

		if (lang.startsWith("en")) {
			// The regex is greedy, so everything from the first '[' to the last ']' collapses into
			// one "()": "run [a] out [b]" becomes "run ()". The next line then drops a hyphen that
			// sits directly before ')'.
			sound_word = sound_word.replaceAll("\\[.*\\]", "()");
			sound_word = sound_word.replace("-)", ")");
			// Each character outside printable ASCII 33..126 is replaced in place by a space, so
			// "café" becomes "caf ". Every replacement is one character, so the length and index i
			// stay valid.
			for (int i = 0; i < sound_word.length(); i++) {
				if (((sound_word.charAt(i) < 33) || (sound_word.charAt(i) > 126))
						&& (sound_word.charAt(i) != ' ')) {
					if (i < sound_word.length() - 1) {
						sound_word = sound_word.substring(0, i) + " "
								+ sound_word.substring(i + 1);
					} else {
						sound_word = sound_word.substring(0, i) + " ";
					}
				}
			}
		}
		HttpsURLConnection conn;
		int responseCode;
		boolean result = true;
		boolean first_online_work = false;
		cookie_key = "";
		// zh_tw and yue_hk skip stage one and go straight to the voice_link3 stage.
		if (!(lang.equals(c.getString(R.string.zh_tw)) || lang
				.equals(c.getString(R.string.yue_hk)))) {
			String url_pattern = c.getString(R.string.voice_link2);
			if (!onlineSoundLink3.equals("")) {
				url_pattern = onlineSoundLink3;
			}
			String tk = "";
			String url;
			Random r = new Random();
			// tk has the form NNNNN.NNNNNN, with the first part in 10000..99999 and the second in
			// 100000..499999. For example, draws of 2345 and 0 give "12345.100000". One tk is
			// shared by both stage-one attempts.
			tk = (r.nextInt(90000) + 10000) + "."
					+ (r.nextInt(400000) + 100000);
			// When getLocation is non-empty, an extra attempt runs first, filling %6 with
			// getDomain and %7 with the lowercased location plus "-ob". %4 is the cleaned word's
			// length, e.g. 5 for "apple".
			if (getLocation(c).length() > 0) {
				try {
					// %1 is replaced last because the encoded word can contain placeholder-like
					// text. For example, "a,b" encodes to "a%2Cb", which an earlier replace("%2",
					// lang) would corrupt.
					url = url_pattern
							.replace("%2", lang)
							.replace("%3", "1.0")
							.replace("%4", "" + sound_word.length())
							.replace("%5", tk)
							.replace("%6", getDomain(c))
							.replace(
									"%7",
									getLocation(c).toLowerCase()
											+ "-ob")
							.replace("%1", URLEncoder.encode(sound_word, "UTF-8"));
				} catch (Exception e) {
					// If encoding throws, the cleaned word is inserted raw.
					url = url_pattern
							.replace("%2", lang)
							.replace("%3", "1.0")
							.replace("%4", "" + sound_word.length())
							.replace("%5", tk)
							.replace("%6", getDomain(c))
							.replace(
									"%7",
									getLocation(c).toLowerCase()
											+ "-ob").replace("%1", sound_word);
				}
				appendLog("test " + url);
				try {
					conn = (HttpsURLConnection) new URL(url).openConnection();
					conn.setReadTimeout(session_timeout);
					conn.setConnectTimeout(socket_timeout);
					// The User-Agent is "Mozilla/5.0 " followed by the http.agent system property
					// from its first '(' onward.
					conn.setRequestProperty(
							"User-Agent",
							"Mozilla/5.0 "
									+ System.getProperty("http.agent")
											.substring(
													System.getProperty(
															"http.agent")
															.indexOf("(")));
					conn.setRequestMethod("GET");
					conn.connect();

					responseCode = conn.getResponseCode();
					if (responseCode == HttpsURLConnection.HTTP_OK) {
						return conn;
					} else {
						conn.disconnect();
						conn = null;
					}
				} catch (Exception e) {
					appendLog(e);
				}
			}
			// A fixed-domain attempt that is reached whenever the location attempt was skipped,
			// answered non-200 or threw.
			try {
				url = url_pattern
						.replace("%2", lang)
						.replace("%3", "1.0")
						.replace("%4", "" + sound_word.length())
						.replace("%5", tk)
						.replace("%6", "google.com")
						.replace("%7", "tw-ob")
						.replace("%1", URLEncoder.encode(sound_word, "UTF-8"));
			} catch (Exception e) {
				url = url_pattern
						.replace("%2", lang)
						.replace("%3", "1.0")
						.replace("%4", "" + sound_word.length())
						.replace("%5", tk)
						.replace("%6", "google.com")
						.replace("%7", "tw-ob").replace("%1", sound_word);
			}
			appendLog("test " + url);
			try {
				conn = (HttpsURLConnection) new URL(url).openConnection();
				conn.setReadTimeout(session_timeout);
				conn.setConnectTimeout(socket_timeout);
				conn.setRequestProperty(
						"User-Agent",
						"Mozilla/5.0 "
								+ System.getProperty("http.agent").substring(
										System.getProperty("http.agent")
												.indexOf("(")));
				conn.setRequestMethod("GET");
				conn.connect();

				responseCode = conn.getResponseCode();
				if (responseCode == HttpsURLConnection.HTTP_OK) {
					return conn;
				} else {
					conn.disconnect();
					conn = null;
				}
			} catch (Exception e) {
				appendLog(e);
			}
		}

		// Stage two uses only key_list[0] and maps the yue_hk code to "yue".
		if (!first_online_work) {

			if (lang.equals(c.getString(R.string.yue_hk))) {
				lang = "yue";
			}

			String[] key_list = getVoiceKeyList(c);
			int voice_key = 0;
			String url_pattern = c.getString(R.string.voice_link3);
			if (!onlineSoundLink4.equals("")) {
				url_pattern = onlineSoundLink4;
			}
			String url;
			try {
				url = url_pattern.replace("%2", lang).replace("%3", "1.0")
						.replace("%4", key_list[voice_key])

						.replace("%1", URLEncoder.encode(sound_word, "UTF-8"));
			} catch (Exception e) {
				url = url_pattern.replace("%2", lang).replace("%3", "1.0")
						.replace("%4", key_list[voice_key])

						.replace("%1", sound_word);
			}
			// Logs the pattern rather than the filled URL.
			appendLog("test " + url_pattern + " " + cookie_key);
			try {
				conn = (HttpsURLConnection) new URL(url).openConnection();
				conn.setReadTimeout(session_timeout);
				conn.setConnectTimeout(socket_timeout);
				conn.setRequestMethod("GET");
				// Pick one of three User-Agent headers at random
				int random_no = new Random().nextInt(3);
				if (random_no == 0)
					conn.addRequestProperty("User-Agent",
							System.getProperty("http.agent"));
				else if (random_no == 1)
					conn.addRequestProperty(
							"User-Agent",
							"Mozilla/5.0 (Windows NT 6.3; WOW64) "
									+ "AppleWebKit/537.36 (KHTML, like Gecko) "
									+ "Chrome/41.0.2272.89 Safari/537.36");
				else
					conn.addRequestProperty(
							"User-Agent",
							"Mozilla/5.0 "
									+ System.getProperty("http.agent")
											.substring(
													System.getProperty(
															"http.agent")
															.indexOf("(")));

				// No explicit connect() is made here, because getResponseCode opens the connection
				// itself.
				responseCode = conn.getResponseCode();
				if (responseCode == HttpsURLConnection.HTTP_OK) {
					return conn;
				} else {
					cookie_key = "";
					// On a non-200 response, the error body is read only for the log, and
					// result=false lets stage three run. If there is no error stream, the
					// resulting exception reaches the catch below with the same outcome.
					BufferedReader br = new BufferedReader(
							new InputStreamReader(conn.getErrorStream()));
					StringBuilder total = new StringBuilder();
					String line;
					while ((line = br.readLine()) != null) {
						total.append(line + "\n");
					}
					appendLog("test " + url_pattern + " " + responseCode + " "
							+ total.toString());
					result = false;
				}
			} catch (Exception e) {
				appendLog(e);
				cookie_key = "";
				result = false;
			}
		}
		// Stage three runs only after stage two failed, and tries each voice key in order against
		// voice_link or onlineSoundLink2.
		if (!result && !first_online_work) {

			if (lang.equals(c.getString(R.string.yue_hk))) {
				lang = "yue";
			}

			String[] key_list = getVoiceKeyList(c);
			int voice_key = 0;
			boolean work = false;
			String url_pattern = c.getString(R.string.voice_link);
			if (!onlineSoundLink2.equals("")) {
				url_pattern = onlineSoundLink2;
			}
			do {
				String url;
				// %4 is filled only when the pattern contains "appId=%4"; otherwise no key is
				// inserted and every iteration requests the same URL.
				if (url_pattern.contains("appId=%4")) {
					try {
						url = url_pattern
								.replace("%2", lang)
								.replace("%3", "1.0")
								.replace("%4", key_list[voice_key])

								.replace("%1", URLEncoder.encode(sound_word, "UTF-8"));
					} catch (Exception e) {
						url = url_pattern
								.replace("%2", lang)
								.replace("%3", "1.0")
								.replace("%4", key_list[voice_key])

								.replace("%1", sound_word);
					}
				} else {
					try {
						url = url_pattern.replace("%2", lang)
								.replace("%3", "1.0")
								.replace("%1", URLEncoder.encode(sound_word, "UTF-8"));
					} catch (Exception e) {
						url = url_pattern.replace("%2", lang)
								.replace("%3", "1.0").replace("%1", sound_word);
					}
				}
				appendLog("test " + voice_key);
				try {
					conn = (HttpsURLConnection) new URL(url).openConnection();
					conn.setReadTimeout(session_timeout);
					conn.setConnectTimeout(socket_timeout);
					conn.setRequestProperty(
							"User-Agent",
							"Mozilla/5.0 "
									+ System.getProperty("http.agent")
											.substring(
													System.getProperty(
															"http.agent")
															.indexOf("(")));
					conn.setRequestMethod("GET");
					conn.connect();

					responseCode = conn.getResponseCode();
					if (responseCode == HttpsURLConnection.HTTP_OK) {
						work = true;
						return conn;
					} else {
						conn.disconnect();
						conn = null;
					}
				} catch (Exception e) {
					appendLog(e);
				}
				// The loop stops after the last key; an earlier 200 response returns from inside
				// the loop.
				voice_key++;
			} while (!work && voice_key < key_list.length);
			// This refresh runs only when online and getKeyConfiguration on the Activity returns
			// 0. It logs a tracker event, re-reads the key list and retries only its first key,
			// once.
			if (!work && checkInternetConnection(c)
					&& getKeyConfiguration((Activity) c) == 0) {
				sendTrackerEvent((Activity) c, "Read word by TTS",
						"Load Online TTS failed and refresh all API Key", word,
						1);
				key_list = getVoiceKeyList(c);
				if (key_list.length > 0) {
					voice_key = 0;
					String url;
					if (url_pattern.contains("appId=%4")) {
						try {
							url = url_pattern
									.replace("%2", lang)
									.replace("%3", "1.0")
									.replace("%4", key_list[voice_key])

									.replace("%1",
											URLEncoder.encode(sound_word, "UTF-8"));
						} catch (Exception e) {
							url = url_pattern
									.replace("%2", lang)
									.replace("%3", "1.0")
									.replace("%4", key_list[voice_key])
									.replace("%1", sound_word);
						}
					} else {
						try {
							url = url_pattern
									.replace("%2", lang)
									.replace("%3", "1.0")
									.replace("%1",
											URLEncoder.encode(sound_word, "UTF-8"));
						} catch (Exception e) {
							url = url_pattern.replace("%2", lang)
									.replace("%3", "1.0")
									.replace("%1", sound_word);
						}
					}
					appendLog("test 2 " + voice_key);
					try {
						conn = (HttpsURLConnection) new URL(url)
								.openConnection();
						conn.setReadTimeout(session_timeout);
						conn.setConnectTimeout(socket_timeout);
						conn.setRequestProperty(
								"User-Agent",
								"Mozilla/5.0 "
										+ System.getProperty("http.agent")
												.substring(
														System.getProperty(
																"http.agent")
																.indexOf("(")));
						conn.setRequestMethod("GET");
						conn.connect();

						responseCode = conn.getResponseCode();
						if (responseCode == HttpsURLConnection.HTTP_OK) {
							work = true;
							return conn;
						} else {
							conn.disconnect();
							conn = null;
						}
					} catch (Exception e) {
						appendLog(e);
					}
				}
			}
		}
		// Reached whenever every attempt failed, including when the refresh was skipped. A null
		// return tells the caller that no online audio is available.
		sendTrackerEvent(
				(Activity) c,
				"Read word by TTS",
				"Failed by retry with new key config, switch to offline TTS",
				word, 1);
		return null;
	}

	/**
	 * Builds a reading URL string without any network call, using the caller's key and sound_speed
	 * for %3, after the same English cleaning as the connecting overload. onlineSoundLink2 wins
	 * when it is set; if its encoding throws, the code falls through to the voice_link resource.
	 */
	public static String extractReadingURL(Context c, String word,
			String lang, String key) {
		String sound_word = word;
		if (lang.startsWith("en")) {
			sound_word = sound_word.replaceAll("\\[.*\\]", "()");
			sound_word = sound_word.replace("-)", ")");
			for (int i = 0; i < sound_word.length(); i++) {
				if (((sound_word.charAt(i) < 33) || (sound_word.charAt(i) > 126))
						&& (sound_word.charAt(i) != ' ')) {
					if (i < sound_word.length() - 1) {
						sound_word = sound_word.substring(0, i) + " "
								+ sound_word.substring(i + 1);
					} else {
						sound_word = sound_word.substring(0, i) + " ";
					}
				}
			}
		}

		if (!onlineSoundLink2.equals("")) {
			if (onlineSoundLink2.contains("appId=%4")) {
				try {
					return onlineSoundLink2
							.replace("%2", lang)
							.replace("%3", sound_speed + "").replace("%4", key)

							.replace("%1", URLEncoder.encode(sound_word, "UTF-8"));
				} catch (Exception e) {
				}
			} else {
				try {
					return onlineSoundLink2
							.replace("%2", lang)
							.replace("%3", sound_speed + "")

							.replace("%1", URLEncoder.encode(sound_word, "UTF-8"));
				} catch (Exception e) {
				}
			}
		}

		String url;
		// The resource pattern always has %4 filled with the key, whatever the pattern contains.
		try {
			url = c.getString(R.string.voice_link).replace("%2", lang)
					.replace("%3", sound_speed + "").replace("%4", key)
					.replace("%1", URLEncoder.encode(sound_word, "UTF-8"));
		} catch (Exception e) {
			url = c.getString(R.string.voice_link).replace("%2", lang)
					.replace("%3", sound_speed + "").replace("%4", key)
					.replace("%1", sound_word);
		}
		return url;
	}

	/**
	 * Sends a GET and returns the response code, or -1 for an empty URL or any exception such as a
	 * malformed URL or a timeout. Any non-"https" URL is cast to HttpURLConnection, so a non-HTTP
	 * scheme throws inside the try and also yields -1.
	 */
	public static int testSoundLink(String url) {
		int responseCode = -1;
		if (url.length() == 0) {
			return responseCode;
		}

		if (url.startsWith("https")) {
			try {
				URL url_value = new URL(url);
				HttpsURLConnection conn = (HttpsURLConnection) url_value
						.openConnection();
				conn.setReadTimeout(session_timeout);
				conn.setConnectTimeout(socket_timeout);
				conn.addRequestProperty(
						"User-Agent",
						"Mozilla/5.0 "
								+ System.getProperty("http.agent").substring(
										System.getProperty("http.agent")
												.indexOf("(")));
				conn.setRequestMethod("GET");
				conn.connect();

				responseCode = conn.getResponseCode();

				conn.disconnect();
			} catch (Exception e) {
				appendLog(e);
			}
		} else {
			try {
				URL url_value = new URL(url);
				HttpURLConnection conn = (HttpURLConnection) url_value
						.openConnection();
				conn.setReadTimeout(session_timeout);
				conn.setConnectTimeout(socket_timeout);
				conn.addRequestProperty(
						"User-Agent",
						"Mozilla/5.0 "
								+ System.getProperty("http.agent").substring(
										System.getProperty("http.agent")
												.indexOf("(")));
				conn.setRequestMethod("GET");
				conn.connect();

				responseCode = conn.getResponseCode();

				conn.disconnect();
			} catch (Exception e) {
				appendLog(e);
			}
		}
		return responseCode;
	}

	/**
	 * Computes the Dice score 2·shared/(n+m) over character bigrams, where n and m are the bigram
	 * counts. Example: "night" gives ni, ig, gh, ht and "nacht" gives na, ac, ch, ht, which share
	 * one bigram, so the result is 2/8 = 0.25. Strings with equal content that are distinct
	 * objects still reach 1.0 through the full computation.
	 */
	public static double diceCoefficient(String s, String t) {
		// Verifying the input:
		if (s == null || t == null)
			return 0;
		// Quick check to catch identical objects:
		if (s == t)
			return 1;
		// avoid exception for single character searches
		if (s.length() < 2 || t.length() < 2)
			return 0;

		// Create the bigrams for string s:
		final int n = s.length() - 1;
		final int[] sPairs = new int[n];
		// Each bigram is packed into one int with its first char in the high 16 bits and its
		// second in the low bits: character i opens pair i and closes pair i-1. For "abc", the
		// pairs are ('a'<<16)|'b' and ('b'<<16)|'c'.
		for (int i = 0; i <= n; i++)
			if (i == 0)
				sPairs[i] = s.charAt(i) << 0x10;
			else if (i == n)
				sPairs[i - 1] |= s.charAt(i);
			else {
				sPairs[i] = s.charAt(i) << 0x10;
				sPairs[i - 1] |= s.charAt(i);
			}

		// Create the bigrams for string t:
		final int m = t.length() - 1;
		final int[] tPairs = new int[m];
		// t uses the same packing, so equal bigrams become equal ints in both arrays.
		for (int i = 0; i <= m; i++)
			if (i == 0)
				tPairs[i] = t.charAt(i) << 0x10;
			else if (i == m)
				tPairs[i - 1] |= t.charAt(i);
			else {
				tPairs[i] = t.charAt(i) << 0x10;
				tPairs[i - 1] |= t.charAt(i);
			}

		// Sort the bigram lists:
		Arrays.sort(sPairs);
		// Sorting both arrays by the same signed order is enough for the merge walk below; the
		// sign only matters for chars at or above 0x8000.
		Arrays.sort(tPairs);

		// Count the matches:
		int matches = 0, i = 0, j = 0;
		// A merge walk over the sorted arrays counts each repeated bigram as often as it occurs in
		// both strings. For "aaa" vs "aa", the arrays [aa,aa] and [aa] give one match, so the
		// result is 2/3. Each match adds 2 to build the formula's numerator.
		while (i < n && j < m)
			if (sPairs[i] == tPairs[j]) {
				matches += 2;
				i++;
				j++;
			} else if (sPairs[i] < tPairs[j])
				i++;
			else
				j++;

		// n+m is at least 2 here, because both strings were checked to have at least two
		// characters.
		return (double) matches / (n + m);
	}

	/**
	 * Also returns true for CJK punctuation, fullwidth forms and General Punctuation, so an em
	 * dash or a curly quote counts as true.
	 */
	public static boolean isChinese2(char ch) {
		UnicodeBlock ub = UnicodeBlock.of(ch);
		if (ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
				|| ub == UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
				|| ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
				|| ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B
				|| ub == UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
				|| ub == UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS
				|| ub == UnicodeBlock.GENERAL_PUNCTUATION) {
			return true;
		}
		return false;
	}

	/**
	 * Unlike isChinese2, this adds kana and CJK radicals but leaves out General Punctuation and
	 * halfwidth/fullwidth forms; accented Latin letters such as 'é' return false.
	 */
	public static boolean isNotEnglish(char ch) {
		UnicodeBlock ub = UnicodeBlock.of(ch);
		if (ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
				|| ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
				|| ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B
				|| ub == UnicodeBlock.CJK_COMPATIBILITY_FORMS
				|| ub == UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
				|| ub == UnicodeBlock.CJK_RADICALS_SUPPLEMENT
				|| ub == UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
				|| ub == UnicodeBlock.HIRAGANA || ub == UnicodeBlock.KATAKANA
				|| ub == UnicodeBlock.ENCLOSED_CJK_LETTERS_AND_MONTHS) {
			return true;
		}
		return false;
	}

	/**
	 * A non-empty definitionLink override wins; otherwise a fixed default is returned.
	 */
	public static String getDefinitionLink() {
		if (!definitionLink.equals("")) {
			return definitionLink;
		} else
			return "https://dict.example/dict-def/en-def";
	}

	/**
	 * Picks keys round-robin through the stored translate_count, which starts at 1, then writes
	 * count+1 synchronously with commit. With three keys, the calls pick indexes 1, 2, 0 and so
	 * on. The list must be non-empty, because the modulo by zero would throw.
	 */
	public static String getTranslateKey(Context c) {
		String key;
		if (translate_key.length() == 0) {
			String[] key_list = c.getResources().getStringArray(
					R.array.translate_key);
			SharedPreferences sharedPrefs = PreferenceManager
					.getDefaultSharedPreferences(c);
			int translate_count = sharedPrefs.getInt("translate_count", 1);
			key = key_list[translate_count % key_list.length];
			SharedPreferences.Editor editor = sharedPrefs.edit();
			editor.putInt("translate_count", translate_count + 1);
			editor.commit();
		} else {
			// The pipe is escaped because split takes a regex, so "k1|k2" yields two keys.
			String[] key_list = translate_key.split("\\|");
			SharedPreferences sharedPrefs = PreferenceManager
					.getDefaultSharedPreferences(c);
			int translate_count = sharedPrefs.getInt("translate_count", 1);
			key = key_list[translate_count % key_list.length];
			SharedPreferences.Editor editor = sharedPrefs.edit();
			editor.putInt("translate_count", translate_count + 1);
			editor.commit();
		}
		return key;
	}

	/**
	 * Chooses the source the same way getTranslateKey does but leaves the counter untouched.
	 */
	public static String[] getTranslateKeyList(Context c) {
		String[] key_list;
		if (translate_key.length() == 0) {
			key_list = c.getResources().getStringArray(
					R.array.translate_key);
		} else {
			key_list = translate_key.split("\\|");
		}
		return key_list;
	}

	/**
	 * Every call advances the shared translate_count through getTranslateKey.
	 */
	public static String getTranslateLink(Context c, String word,
			String source_lang, String target_lang) {
		String key = getTranslateKey(c);
		return getTranslateLink(c, word, source_lang, target_lang, key);
	}

	public static String getTranslateLink(Context c, String word,
			String source_lang, String target_lang, String key) {
		// Wraps the text as a quoted string, escaping backslashes before quotes so added escapes
		// are not doubled. Each newline splits the text into separate quoted items, so "a",
		// newline, "b" becomes "a","","b".
		String sound_word = "\"" + word.replace("\\", "\\\\")
				.replace("\"", "\\\"").replace("\n", "\",\"\",\"") + "\"";
		if (!onlineTranslateLink2.equals("")) {
			try {
				return onlineTranslateLink2
						.replace("%3", target_lang)
						.replace("%2", source_lang).replace("%4", key)

						.replace("%1", URLEncoder.encode(sound_word, "UTF-8"));
			} catch (Exception e) {
			}
		}
		String url;
		try {
			// Reached when no override is set or its encoding threw.
			url = c.getString(R.string.translate_link)
					.replace("%3", target_lang).replace("%2", source_lang)
					.replace("%4", key)
					.replace("%1", URLEncoder.encode(sound_word, "UTF-8"));
		} catch (Exception e) {
			url = c.getString(R.string.translate_link)
					.replace("%3", target_lang).replace("%2", source_lang)
					.replace("%4", key).replace("%1", sound_word);
		}
		return url;
	}
}
