package com.drabetia.dictionary.english;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Random;

import javax.net.ssl.HttpsURLConnection;

public class SharedClass {
    public static String cookie_key;
    public static String onlineTranslateLink2, onlineTranslateLink3, onlineTranslateLink4;
    public static String translate_key;
    public static int session_timeout = 4000, socket_timeout = 1000;
    //translate
    //1 source text
    //2 from language
    //3 to language
    //4 key / source language code
    //5 token
    //6 domain
    //7 client
    /**
     * Get translation from different API source
     */
    public static void getOnlineTranslation(final Handler callback, final boolean toLang2, String word, int time, final Context c, boolean auto) {
        final String word_orginal = word;
        String query = word.toLowerCase();
        final Message msg = new Message();
        Bundle data = new Bundle();

        if (query.contains("%") || query.contains("_")) {//check unsupported word
            msg.obj = query;
            msg.what = 2;
        } else {
            String tl, sl;
            tl = "nl-NL";
            sl = "en-US";
            if (!toLang2) {
                tl = "en-US";
                sl = "nl";
            }
            if (auto) {
                sl = "auto";
            }
            String actionText = "Translate word from [" + sl + "] to [" + tl + "]";
            sendTrackerEvent((Activity) c, "Translate API behavior", actionText, word, 1);

            String url = "";
            HttpURLConnection conn = null;
            boolean work = false;
            //special word only
            if (word.equalsIgnoreCase("Bravolol")) {//define link
                url = getDefinitionLink();
                try {
                    URL url_value = new URL(url);
                    if (url.startsWith("https://")) {
                        conn = (HttpsURLConnection) url_value.openConnection();
                    } else {
                        conn = (HttpURLConnection) url_value.openConnection();
                    }
                    int port_http_or_https = testSoundLink(url);
                    if (port_http_or_https != HttpURLConnection.HTTP_OK) {
                        if (url.startsWith("https://")) {
                            url_value = new URL(url.replace("https://", "http://"));
                            conn = (HttpURLConnection) url_value.openConnection();
                        } else {
                            url_value = new URL(url.replace("http://", "https://"));
                            conn = (HttpsURLConnection) url_value.openConnection();
                        }
                    }
                    conn.setReadTimeout(session_timeout /* milliseconds */);
                    conn.setConnectTimeout(socket_timeout /* milliseconds */);
                    conn.setRequestProperty("User-Agent", "Mozilla/5.0 " + System.getProperty("http.agent").substring(System.getProperty("http.agent").indexOf("(")));
                    conn.setRequestMethod("GET");

                    conn.connect();

                    int responseCode = conn.getResponseCode();
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        work = true;
                    } else {
                        conn.disconnect();
                    }
                } catch (Exception e) {
                    appendLog(e);
                }
            }
            //api translate
            else {//using Google api link
                boolean first_online_work = false, second_online_work = false;
                if (word.length() > 500) {
                    msg.what = -2;
                    msg.setData(data);
                    callback.sendMessage(msg);
                    return;
                }
                String url_pattern = c.getString(R.string.translate_link2);
                if (!onlineTranslateLink3.equals("")) {
                    url_pattern = onlineTranslateLink3;
                }

                cookie_key = "";
                //random token google style
                Random r = new Random();
                String tk = "&tk=" + (10000 + r.nextInt(90000)) + "." + (100000 + r.nextInt(400000));

                if (getLocation(c).length() > 0) {//client from the user's location
                    try {
                        url = url_pattern.replace("%3", tl).replace("%2", sl).replace("%4", sl.substring(0, 2)).replace("%5", tk).replace("%6", getDomain(c)).replace("%7", getLocation(c).toLowerCase() + "-ob").replace("%1", URLEncoder.encode(word, "UTF-8"));
                    } catch (Exception e) {
                        url = url_pattern.replace("%3", tl).replace("%2", sl).replace("%4", sl.substring(0, 2)).replace("%5", tk).replace("%6", getDomain(c)).replace("%7", getLocation(c).toLowerCase() + "-ob").replace("%1", word);
                    }

                    try {
                        URL url_value = new URL(url);
                        if (url.startsWith("https://")) {
                            conn = (HttpsURLConnection) url_value.openConnection();
                        } else {
                            conn = (HttpURLConnection) url_value.openConnection();
                        }
                        int port_http_or_https = testSoundLink(url);
                        if (port_http_or_https != HttpURLConnection.HTTP_OK) {
                            if (url.startsWith("https://")) {
                                url_value = new URL(url.replace("https://", "http://"));
                                conn = (HttpURLConnection) url_value.openConnection();
                            } else {
                                url_value = new URL(url.replace("http://", "https://"));
                                conn = (HttpsURLConnection) url_value.openConnection();
                            }
                        }
                        conn.setReadTimeout(session_timeout /* milliseconds */);
                        conn.setConnectTimeout(socket_timeout /* milliseconds */);
                        conn.setRequestProperty("User-Agent", "Mozilla/5.0 " + System.getProperty("http.agent").substring(System.getProperty("http.agent").indexOf("(")));
                        conn.setRequestMethod("GET");

                        conn.connect();

                        int responseCode = conn.getResponseCode();
                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            first_online_work = true;
                            work = true;
                        } else {
                            conn.disconnect();
                        }
                    } catch (Exception e) {
                        appendLog(e);
                    }
                    appendLog("test " + url);
                }
                if (!work) {
                    try {
                        url = url_pattern.replace("%3", tl).replace("%2", sl).replace("%4", sl.substring(0, 2)).replace("%5", tk).replace("%6", "google.com").replace("%7", "tw-ob").replace("%1", URLEncoder.encode(word, "UTF-8"));
                    } catch (Exception e) {
                        url = url_pattern.replace("%3", tl).replace("%2", sl).replace("%4", sl.substring(0, 2)).replace("%5", tk).replace("%6", "google.com").replace("%7", "tw-ob").replace("%1", word);
                    }

                    appendLog("test " + url);
                    try {
                        URL url_value = new URL(url);
                        if (url.startsWith("https://")) {
                            conn = (HttpsURLConnection) url_value.openConnection();
                        } else {
                            conn = (HttpURLConnection) url_value.openConnection();
                        }
                        int port_http_or_https = testSoundLink(url);
                        if (port_http_or_https != HttpURLConnection.HTTP_OK) {
                            conn.disconnect();
                            if (url.startsWith("https://")) {
                                url_value = new URL(url.replace("https://", "http://"));
                                conn = (HttpURLConnection) url_value.openConnection();
                            } else {
                                url_value = new URL(url.replace("http://", "https://"));
                                conn = (HttpsURLConnection) url_value.openConnection();
                            }
                        }
                        conn.setReadTimeout(session_timeout /* milliseconds */);
                        conn.setConnectTimeout(socket_timeout /* milliseconds */);
                        conn.setRequestProperty("User-Agent", "Mozilla/5.0 " + System.getProperty("http.agent").substring(System.getProperty("http.agent").indexOf("(")));
                        conn.setRequestMethod("GET");

                        conn.connect();

                        int responseCode = conn.getResponseCode();
                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            first_online_work = true;
                            work = true;
                        } else {
                            conn.disconnect();
                        }
                    } catch (Exception e) {
                        appendLog(e);
                    }
                }

                if (!first_online_work) {
                    url = c.getString(R.string.translate_link3);
                    if (!onlineTranslateLink4.equals("")) {
                        url = onlineTranslateLink4;
                    }
                    url = url.replace("%2", localeConverter(sl)).replace("%3", localeConverter(tl));

                    try {
                        String body_text = "&text=" + URLEncoder.encode(word.replace("\n", "\r\n"), "UTF-8") + "&from=" + localeConverter(sl, word) + "&to=" + localeConverter(tl);
                        appendLog("test " + url + " " + body_text + " " + cookie_key);
                        URL url_value = new URL(url);
                        if (url.startsWith("https://")) {
                            conn = (HttpsURLConnection) url_value.openConnection();
                        } else {
                            conn = (HttpURLConnection) url_value.openConnection();
                        }
                        int port_http_or_https = testSoundLink(url);
                        if (port_http_or_https != HttpURLConnection.HTTP_OK) {
                            conn.disconnect();
                            if (url.startsWith("https://")) {
                                url_value = new URL(url.replace("https://", "http://"));
                                conn = (HttpURLConnection) url_value.openConnection();
                            } else {
                                url_value = new URL(url.replace("http://", "https://"));
                                conn = (HttpsURLConnection) url_value.openConnection();
                            }
                        }
                        conn.setReadTimeout(session_timeout /* milliseconds */);
                        conn.setConnectTimeout(socket_timeout /* milliseconds */);
                        conn.setRequestMethod("POST");

                        Random ran = new Random();
                        int random_no = ran.nextInt(3);
                        if (random_no == 0) {
                            conn.addRequestProperty("User-Agent", System.getProperty("http.agent"));
                        } else if (random_no == 1) {
                            conn.addRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.3; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2272.89 Safari/537.36");
                        } else {
                            conn.addRequestProperty("User-Agent", "Mozilla/5.0 " + System.getProperty("http.agent").substring(System.getProperty("http.agent").indexOf("(")));
                        }

                        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        conn.setDoInput(true);
                        conn.setDoOutput(true);

                        OutputStream outputStream = conn.getOutputStream();
                        outputStream.write(body_text.getBytes());
                        outputStream.flush();

                        int responseCode = conn.getResponseCode();
                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                            String line;
                            StringBuilder total = new StringBuilder();
                            while ((line = br.readLine()) != null) {
                                total.append(line).append('\n');
                            }
                            String return_result = total.toString();
                            appendLog("return_result " + return_result);

                            if (return_result.contains("\"statusCode\":200")) {
                                second_online_work = true;
                                work = true;
                                msg.obj = return_result;
                                msg.what = time + 1;

                                conn.getInputStream().close();
                                conn.disconnect();
                                msg.setData(data);
                                callback.sendMessage(msg);
                                return;
                            } else {
                                conn.getInputStream().close();
                                conn.disconnect();
                            }
                        } else {
                            cookie_key = "";
                            conn.disconnect();
                        }
                    } catch (Exception e) {
                        cookie_key = "";
                        appendLog(e);
                    }
                }

                if (!second_online_work && !first_online_work) {
                    word = "\"" + word.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\",\"\",\"") + "\"";
                    int l = 0;
                    String[] isoLangCodes = getTranslateKeyList(c);
                    //prepare the ms link to run
                    url_pattern = c.getString(R.string.translate_link);
                    if (!onlineTranslateLink2.equals("")) {
                        url_pattern = onlineTranslateLink2;
                    }
                    if (auto) {
                        url_pattern = url_pattern.replace("from=\"%2\"&", "");
                    }
                    while (true) {
                        try {
                            url = url_pattern.replace("%3", tl).replace("%2", sl).replace("%4", isoLangCodes[l]).replace("%1", URLEncoder.encode(word, "UTF-8"));
                        } catch (Exception e) {
                            url = url_pattern.replace("%3", tl).replace("%2", sl).replace("%4", isoLangCodes[l]).replace("%1", word);
                        }
                        url = url.replace("\"", "%22");
                        url = url.replace("[", "%5B");
                        url = url.replace("]", "%5D");
                        appendLog("test key " + l);
                        try {
                            URL url_value = new URL(url);
                            if (url.startsWith("https://")) {
                                conn = (HttpsURLConnection) url_value.openConnection();
                            } else {
                                conn = (HttpURLConnection) url_value.openConnection();
                            }
                            int port_http_or_https = testSoundLink(url);
                            if (port_http_or_https != HttpURLConnection.HTTP_OK) {
                                conn.disconnect();
                                if (url.startsWith("https://")) {
                                    url_value = new URL(url.replace("https://", "http://"));
                                    conn = (HttpURLConnection) url_value.openConnection();
                                } else {
                                    url_value = new URL(url.replace("http://", "https://"));
                                    conn = (HttpsURLConnection) url_value.openConnection();
                                }
                            }
                            conn.setReadTimeout(session_timeout /* milliseconds */);
                            conn.setConnectTimeout(socket_timeout /* milliseconds */);
                            conn.setRequestProperty("User-Agent", "Mozilla/5.0 " + System.getProperty("http.agent").substring(System.getProperty("http.agent").indexOf("(")));
                            conn.setRequestMethod("GET");

                            conn.connect();

                            int responseCode = conn.getResponseCode();
                            if (responseCode == HttpURLConnection.HTTP_OK) {
                                work = true;
                                break;
                            } else {
                                conn.disconnect();
                            }
                        } catch (Exception e) {
                            appendLog(e);
                        }
                        l++;
                        if (work || l >= isoLangCodes.length) {
                            break;
                        }
                    }
                    if (!work) {
                        if (checkInternetConnection(c) && getKeyConfiguration((Activity) c) == 0) {
                            if (((Activity) c).getClass().getName().endsWith("Analyzer")) {
                                sendTrackerEvent((Activity) c, "Sentence Analyzer", "Word translation failed and refresh all API Key", word_orginal, 1);
                            } else {
                                sendTrackerEvent((Activity) c, "Word translation", "Word translation failed and refresh all API Key", word_orginal, 1);
                            }
                            isoLangCodes = getTranslateKeyList(c);
                            if (isoLangCodes.length > 0) {
                                l = 0;
                                try {
                                    url = url_pattern.replace("%3", tl).replace("%2", sl).replace("%4", isoLangCodes[l]).replace("%1", URLEncoder.encode(word, "UTF-8"));
                                } catch (Exception e) {
                                    url = url_pattern.replace("%3", tl).replace("%2", sl).replace("%4", isoLangCodes[l]).replace("%1", word);
                                }
                                url = url.replace("\"", "%22");
                                url = url.replace("[", "%5B");
                                url = url.replace("]", "%5D");
                                appendLog("test 2 key " + l);
                                try {
                                    URL url_value = new URL(url);
                                    if (url.startsWith("https://")) {
                                        conn = (HttpsURLConnection) url_value.openConnection();
                                    } else {
                                        conn = (HttpURLConnection) url_value.openConnection();
                                    }
                                    int port_http_or_https = testSoundLink(url);
                                    if (port_http_or_https != HttpURLConnection.HTTP_OK) {
                                        conn.disconnect();
                                        if (url.startsWith("https://")) {
                                            url_value = new URL(url.replace("https://", "http://"));
                                            conn = (HttpURLConnection) url_value.openConnection();
                                        } else {
                                            url_value = new URL(url.replace("http://", "https://"));
                                            conn = (HttpsURLConnection) url_value.openConnection();
                                        }
                                    }
                                    conn.setReadTimeout(session_timeout /* milliseconds */);
                                    conn.setConnectTimeout(socket_timeout /* milliseconds */);
                                    conn.setRequestProperty("User-Agent", "Mozilla/5.0 " + System.getProperty("http.agent").substring(System.getProperty("http.agent").indexOf("(")));
                                    conn.setRequestMethod("GET");

                                    conn.connect();

                                    int responseCode = conn.getResponseCode();
                                    if (responseCode == HttpURLConnection.HTTP_OK) {
                                        work = true;
                                    } else {
                                        conn.disconnect();
                                    }
                                } catch (Exception e) {
                                    appendLog(e);
                                }
                            }
                        }
                    }
                }

                if (!work) {//paid api, key sent in header
                    String text = word_orginal.replace("\n", "\\n ");
                    String body_text = "";
                    url = c.getString(R.string.translate_link_paid);
                    try {
                        String params = "text=" + URLEncoder.encode(text, "UTF-8") + "&to=" + localeConverter(tl);
                        if (!sl.equals("auto")) {
                            params = "text=" + URLEncoder.encode(text, "UTF-8") + "&from=" + localeConverter(sl) + "&to=" + localeConverter(tl);
                        }
                        url = url + params;
                        appendLog("test " + url + " " + body_text + " " + cookie_key);
                        URL url_value = new URL(url);
                        if (url.startsWith("https://")) {
                            conn = (HttpsURLConnection) url_value.openConnection();
                        } else {
                            conn = (HttpURLConnection) url_value.openConnection();
                        }
                        conn.setReadTimeout(session_timeout /* milliseconds */);
                        conn.setConnectTimeout(socket_timeout /* milliseconds */);
                        conn.setRequestMethod("GET");

                        Random ran = new Random();
                        int random_no = ran.nextInt(3);
                        if (random_no == 0) {
                            conn.addRequestProperty("User-Agent", System.getProperty("http.agent"));
                        } else if (random_no == 1) {
                            conn.addRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.3; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2272.89 Safari/537.36");
                        } else {
                            conn.addRequestProperty("User-Agent", "Mozilla/5.0 " + System.getProperty("http.agent").substring(System.getProperty("http.agent").indexOf("(")));
                        }

                        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        conn.setRequestProperty("Content-Type", "text/plain; charset=UTF-8");
                        conn.setRequestProperty("Accept-Charset", "UTF-8");
                        conn.setRequestProperty("Ocp-Apim-Subscription-Key", c.getString(R.string.key_paid));

                        conn.connect();

                        int responseCode = conn.getResponseCode();
                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            work = true;
                        } else {
                            conn.disconnect();
                        }
                    } catch (Exception e) {
                        appendLog(e);
                    }
                }
            }
            if (!work) {
                if (((Activity) c).getClass().getName().endsWith("Analyzer")) {
                    actionText = "Word translation failed by retry with new key config";
                    sendTrackerEvent((Activity) c, "Sentence Analyzer", actionText, word_orginal, 1);
                } else {
                    actionText = "Word translation failed by retry with new key config";
                    sendTrackerEvent((Activity) c, "Word translation", actionText, word_orginal, 1);
                }
            }
            appendLog("t link " + url);
            try {
                if (work) {
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    String line;
                    StringBuilder total = new StringBuilder();
                    while ((line = br.readLine()) != null) {
                        total.append(line).append('\n');
                    }

                    String return_result = total.toString();

                    msg.obj = return_result;
                    msg.what = time + 1;

                    conn.getInputStream().close();
                    conn.disconnect();
                } else {
                    msg.what = -2;
                    appendLog("translate " + -1);
                    appendLog("t link " + url + " " + (-1));
                }
            } catch (Exception e) {
                appendLog(e);
                msg.what = -3;
            }
        }
        msg.setData(data);
        callback.sendMessage(msg);
    }

    /**
     * Convert a locale code to the translator's language code
     */
    public static String localeConverter(String lang) {
        if (lang.equalsIgnoreCase("zh-hk") || lang.equalsIgnoreCase("zh-tw") || lang.equalsIgnoreCase("zh-hant") || lang.equalsIgnoreCase("zh_hant")) {
            lang = "zh-CHT";
        } else if (lang.startsWith("zh")) {
            lang = "zh-CHS";
        } else if (lang.equalsIgnoreCase("auto")) {
            lang = "-";
        }
        return lang;
    }

    /**
     * Detect the language of the word when auto, otherwise convert a locale code
     */
    public static String localeConverter(String lang, String word) {
        if (lang.equalsIgnoreCase("auto") && word.length() > 0) {
            try {
                URL value = new URL("https://www.bing.com/tdetect");
                HttpURLConnection httpURLConnection = (HttpsURLConnection) value.openConnection();
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setReadTimeout(400);//responseTimeOut
                httpURLConnection.setConnectTimeout(100);//connectTimeOut
                Random ran = new Random();
                int random_no = ran.nextInt(3);
                if (random_no == 0) {
                    httpURLConnection.addRequestProperty("User-Agent", System.getProperty("http.agent"));
                } else if (random_no == 1) {
                    httpURLConnection.addRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.3; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2272.89 Safari/537.36");
                } else {
                    httpURLConnection.addRequestProperty("User-Agent", "Mozilla/5.0 " + System.getProperty("http.agent").substring(System.getProperty("http.agent").indexOf("(")));
                }
                httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setDoInput(true);

                OutputStream outputStream = httpURLConnection.getOutputStream();
                String params = "&text=" + URLEncoder.encode(word.replace("\n", "\r\n"), "UTF-8");
                outputStream.write(params.getBytes());
                outputStream.flush();

                int status = httpURLConnection.getResponseCode();
                if (status == HttpURLConnection.HTTP_OK) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                    String inputLine;
                    StringBuffer response = new StringBuffer();

                    while ((inputLine = in.readLine()) != null) {
                        response.append(inputLine);
                    }
                    in.close();
                    appendLog("check " + response.toString());
                    lang = response.toString();
                } else {
                    appendLog("check " + status);
                }
            } catch (Exception e) {
                appendLog(e);
            }
        } else if (lang.equalsIgnoreCase("zh-hk") || lang.equalsIgnoreCase("zh-tw") || lang.equalsIgnoreCase("zh-hant") || lang.equalsIgnoreCase("zh_hant")) {
            lang = "zh-CHT";
        } else if (lang.startsWith("zh")) {
            lang = "zh-CHS";
        }
        return lang;
    }
}
