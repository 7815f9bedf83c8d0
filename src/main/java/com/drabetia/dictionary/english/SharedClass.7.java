/*
 * Keeps app-wide static state and helpers for a dictionary app: a cache of words looked up online,
 * kept in SharedPreferences; feedback email; analytics events; a rating prompt; and a remote
 * configuration download. The cache helpers write and read the same preference string,
 * "online_cache", and use historyDB to attach stored content to matching words. The rating dialogs
 * form one chain: showRateDialog opens openRateDialog, which leads to openLikeDialog or
 * openFeedbackDialog, and the tap_count field connects them. getConfiguration does blocking
 * network I/O on the calling thread, writes the parsed keys to preferences, and reports its
 * outcome to a Handler.
 */
package com.drabetia.dictionary.english;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.util.Base64;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

public class SharedClass {
    /**
     * Must be set and open before getOnlineCacheList is called; otherwise every cache entry is
     * skipped and the list comes back empty.
     */
    public static HistoryDBHelper historyDB;

    /**
     * Recipient that sendFeedback puts into the mailto URI; it is read when the intent is built.
     */
    public static String feedback_email;

    /**
     * Read timeout in milliseconds for the configuration request.
     */
    public static int session_timeout=4000;
    /**
     * Connect timeout in milliseconds for the configuration request.
     */
    public static int socket_timeout=1000;
    /**
     * When false, getConfiguration does not send its "Get configuration successfully" event; the
     * failure events are still sent.
     */
    public static boolean isFullTracker=true;
    /**
     * showRateDialog opens the rating prompt once this reaches 50. openLikeDialog sets it to -1
     * and openFeedbackDialog sets it to -3, and either value keeps it below the threshold. Its
     * current value is sent as the label of every rating event.
     */
    public static int tap_count=0;

    /**
     * Builds the search results from the online cache for word. An entry whose word equals word,
     * ignoring case, goes to the front of the list. Other entries are added in newest-first order
     * if they share word's first letter and match word as a wildcard pattern. An empty word makes
     * substring throw for every entry, so each entry is skipped and the list is empty.
     */
    public static ArrayList<SearchResultList> getOnlineCacheList(Context c,String word){
        ArrayList<SearchResultList> list=new ArrayList<SearchResultList>();

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(c);
        // Turns word into a regex: "%" matches any run of characters and "_" matches exactly one.
        // For example, "ca%t" becomes "^ca.*t.*", which matches "carrot" and "cart".
        String match_pattern="^"+ SearchResultList.removeAccents(word.toLowerCase()).replace("%",".*").replace("_",".{1}")+".*";
        // A literal prefix pattern, used when the wildcard pattern does not compile, for example
        // when word contains "(".
        String match_pattern2="^"+Pattern.quote(SearchResultList.removeAccents(word.toLowerCase()))+".*";

        String cache_str=sharedPrefs.getString("online_cache","");
        if(cache_str.length()>0){
            // Entries are joined with "_". That character is not in the Base64 alphabet, so the
            // split never cuts inside an entry.
            String[] cache_list=cache_str.split("_");

            if(cache_list!=null && cache_list.length>0){
                // newest entries are stored last, so walk backwards
                for(int i=cache_list.length-1;i>=0;i--){

                    String str=cache_list[i];

                    // An empty stored string, or two "_" in a row, produces empty pieces here.
                    if(str.length()==0)
                        continue;

                    boolean add=false;
                    boolean first=false;

                    try {
                        // Each entry decodes to the URL-encoded word, a "|", and a language code;
                        // addOnlineCache writes that layout. An entry that fails to decode or
                        // split is dropped silently by the catch below.
                        String decoded_str=new String(Base64.decode(str.getBytes("UTF-8"),Base64.DEFAULT), "UTF8");

                        String[] str_list=decoded_str.split("\\|");

                        String cache_word= URLDecoder.decode(str_list[0],"UTF-8");
                        String cache_lang=str_list[1];

                        if(cache_word.equalsIgnoreCase(word)){
                            add=true;
                            first=true;
                        }
                        else {
                            // Checking the first letter is a cheap filter that runs before the
                            // regex is compiled for this entry.
                            if(cache_word.toLowerCase().substring(0,1).equalsIgnoreCase(word.toLowerCase().substring(0,1))){
                                try{
                                    Pattern regEx = Pattern.compile(match_pattern);
                                    if(regEx.matcher(cache_word.toLowerCase()).find()){
                                        add=true;
                                    }
                                }
                                catch(Exception e){
                                    // wildcard pattern was invalid, fall back to a literal prefix match
                                    Pattern regEx = Pattern.compile(match_pattern2);
                                    if(regEx.matcher(cache_word.toLowerCase()).find()){
                                        add=true;
                                    }
                                }
                            }
                        }

                        // Nothing is added while historyDB is missing or closed, because
                        // historyDB.getCache supplies the content of each result.
                        if(add==true && historyDB!=null && historyDB.isOpen()==true ){
                            // The type marks the entry's language: -1 when it matches
                            // R.string.lang2, -2 for any other language.
                            int cache_type=-2;
                            if(cache_lang.equals(c.getString(R.string.lang2))){
                                cache_type=-1;
                            }

                            SearchResultList result=new SearchResultList(cache_type,cache_word,"",historyDB.getCache(cache_word));
                            if(first==true){
                                // An exact match goes to the front. Since the loop runs newest to
                                // oldest, a later exact match found while walking back would land
                                // ahead of an earlier one.
                                list.add(0,result);
                            }
                            else {
                                list.add(result);
                            }
                        }

                    } catch (Exception e) {

                    }
                }
            }
        }

        return list;
    }

    /**
     * Records word and lang as the newest cache entry. Any identical entry is removed first, so
     * the pair appears only once and moves to the end. Failures are ignored, and the stored cache
     * then stays as it was.
     */
    public static void addOnlineCache(Context c,String word,String lang){

        try{
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(c);
            // Base64.DEFAULT adds a trailing line break. Stored entries therefore keep it, and
            // comparing against encode_str still matches because the encoding is the same.
            String encode_str= Base64.encodeToString((URLEncoder.encode(word, "UTF-8") + "|"+lang).getBytes("UTF-8"), Base64.DEFAULT);
            // On an empty cache, split returns one empty string. That string is counted, but it
            // adds nothing to cache_value, so the new entry becomes the whole cache.
            String[] cache_list=sharedPrefs.getString("online_cache","").split("_");

            String cache_value="";
            int count=0;

            if(cache_list!=null && cache_list.length>0){
                for(String cache:cache_list){
                    // Copies the old entries in stored order and leaves out any that equal the new
                    // one. Once 19999 have been kept, every later stored entry is dropped, so the
                    // total including the new entry is at most 20000.
                    if(cache.equalsIgnoreCase(encode_str)==false && count<19999){
                        count++;

                        if(cache_value.length()>0){
                            cache_value=cache_value+"_"+cache;
                        }
                        else {
                            cache_value=cache_value+cache;
                        }
                    }
                }
            }

            // The new entry is always appended last, which is why getOnlineCacheList walks the
            // list backwards to see newest first.
            if(cache_value.length()>0){
                cache_value=cache_value+"_"+encode_str;
            }
            else {
                cache_value=cache_value+encode_str;
            }

            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.putString("online_cache", cache_value);
            // commit writes synchronously, so the cache is on disk before this method returns.
            editor.commit();

        }catch(Exception e){

        }

    }

    /**
     * Returns true as soon as any network reports itself connected. It does not check whether a
     * particular server can be reached.
     */
    public static boolean checkInternetConnection(Context c){
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean connected = false;
        NetworkInfo[] netInfo = cm.getAllNetworkInfo();
        for (NetworkInfo ni : netInfo) {
            if (ni.isConnected()) {
                connected = true;
                break;
            }
        }

        return connected;
    }

    /**
     * Opens an email app with title as the subject and a body of device details below a blank area
     * for the user's text. Any failure, such as no app handling mailto, is only logged.
     */
    public static void sendFeedback(Context c,String title){

        try{
            String manufacturer =  Build.MANUFACTURER;
            String model = Build.MODEL;
            String model_name;

            // Avoids repeating the maker when the model string already starts with it. For
            // example, manufacturer "abc" with model "XY 1" gives "Abc XY 1".
            if (model.startsWith(manufacturer)) {
                model_name=capitalize(model);
            } else {
                model_name=capitalize(manufacturer) + " " + model;
            }

            String body="\n\n"+c.getString(R.string.debug)+"\n---------------------------------------------------";

            body=body+"\nApp code: "+c.getString(R.string.app_code);
            body=body+"\nApp version: "+c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName;
            body=body+"\nModel: "+model_name;
            body=body+"\nOS version: "+ Build.VERSION.RELEASE;
            body=body+"\nDevice language: "+ Locale.getDefault().toString();
            body=body+"\nISO Country Code: "+ Locale.getDefault().getCountry();

            // ACTION_SENDTO with a mailto URI limits the choice to email apps.
            // FLAG_ACTIVITY_NEW_TASK lets c be a non-Activity context.
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
            intent.putExtra(Intent.EXTRA_TEXT, body);
            intent.setData(Uri.parse("mailto:" +feedback_email));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            c.startActivity(intent);
        }catch(Exception e){
            appendLog(e);
        }

    }

    /**
     * Uppercases only the first character and leaves the rest as is: "abc" gives "Abc". A null or
     * empty input gives "".
     */
    public static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * Gets the app tracker from DictApplication, so c's application must be a DictApplication or
     * the cast throws. The log line is written whether or not the event was sent.
     */
    public static void sendTrackerEvent(Activity c,String category,String action,String label){
        Tracker tracker = ((DictApplication) c.getApplication()).getTracker(DictApplication.TrackerName.APP_TRACKER);
        sendTrackerEvent(tracker,category,action,label);
        appendLog(c.getClass().getSimpleName()+"sent tracker "+category+"|"+action+"|"+label);
    }

    /**
     * Does nothing for a null tracker and ignores send failures, so analytics never breaks the
     * caller.
     */
    public static void sendTrackerEvent(Tracker tracker,String category,String action,String label){
        if(tracker!=null){
            try{
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory(category)
                        .setAction(action)
                        .setLabel(label)
                        .build());
                appendLog("sent tracker "+category+"|"+action+"|"+label);
            }
            catch(Exception e){
            }
        }
    }

    /**
     * Same as the four-argument Activity version, but also attaches a numeric value to the event.
     */
    public static void sendTrackerEvent(Activity c,String category,String action,String label,long value){
        Tracker tracker = ((DictApplication) c.getApplication()).getTracker(DictApplication.TrackerName.APP_TRACKER);
        sendTrackerEvent(tracker,category,action,label,value);
        appendLog(c.getClass().getSimpleName()+"sent tracker "+category+"|"+action+"|"+label+"|"+value);
    }

    /**
     * Same as the Tracker version above, with a value added to the event; a null tracker or a
     * failing send is again ignored.
     */
    public static void sendTrackerEvent(Tracker tracker,String category,String action,String label,long value){
        if(tracker!=null){
            try{
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory(category)
                        .setAction(action)
                        .setLabel(label)
                        .setValue(value)
                        .build());
                appendLog("sent tracker "+category+"|"+action+"|"+label+"|"+value);
            }
            catch(Exception e){
            }
        }
    }

    /**
     * First step of the rating chain. "No" leads to the feedback dialog and "Yes" leads to the
     * store prompt. Each button reports the current tap_count before the next dialog resets it.
     */
    public static void openRateDialog(final Activity c){
        AlertDialog.Builder rate_dialog=new AlertDialog.Builder(c);
        rate_dialog.setMessage(c.getResources().getString(R.string.rate_dialog_msg));

        rate_dialog.setNegativeButton(c.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                sendTrackerEvent(c, "Track rating", "Don't like this app", "" + tap_count, 1);
                openFeedbackDialog(c);
            }
        });
        rate_dialog.setPositiveButton(c.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                sendTrackerEvent(c, "Track rating", "Like this app", "" + tap_count, 1);
                openLikeDialog(c);
            }
        });
        AlertDialog alertDialog=rate_dialog.create();
        // Not cancelable, so the user has to pick one branch and the chain always goes on.
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Stores tap_count as -1 in preferences and in the static field before the dialog is shown.
     * That keeps the count below 50, so showRateDialog does not prompt again. The rating events
     * from this dialog therefore carry the label "-1".
     */
    public static void openLikeDialog(final Activity c){
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(c);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putInt("tap_count",-1);
        editor.commit();

        tap_count=-1;

        // Like the first dialog, this one cannot be cancelled, so either "later" or the store
        // button is logged.
        AlertDialog.Builder rate_dialog=new AlertDialog.Builder(c);
        rate_dialog.setTitle(""+c.getString(R.string.rate_result));
        rate_dialog.setMessage(c.getResources().getString(R.string.like_dialog_msg));

        rate_dialog.setNegativeButton(c.getResources().getString(R.string.later), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendTrackerEvent(c, "Track rating", "Tap later", "" + tap_count, 1);
                dialog.dismiss();
            }
        });
        rate_dialog.setPositiveButton(c.getResources().getString(R.string.rating), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendTrackerEvent(c, "Track rating", "Go app store", "" + tap_count, 1);
                dialog.dismiss();
                // routeToAppStore is called after the dialog has been dismissed.
                routeToAppStore(c);
            }
        });
        AlertDialog alertDialog=rate_dialog.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Stores tap_count as -3 in preferences and in the field. Unlike the other two dialogs, this
     * one stays cancelable, and cancelling it sends no event.
     */
    public static void openFeedbackDialog(final Activity c){
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(c);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putInt("tap_count",-3);
        editor.commit();

        tap_count=-3;

        AlertDialog.Builder rate_dialog=new AlertDialog.Builder(c);
        rate_dialog.setTitle(R.string.feedback_dialog_title);
        rate_dialog.setMessage(c.getResources().getString(R.string.feedback_dialog_msg));

        rate_dialog.setNegativeButton(c.getResources().getString(R.string.no_thanks), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendTrackerEvent(c, "Track rating", "No feedback", "" + tap_count, 1);
                dialog.dismiss();
            }
        });
        rate_dialog.setPositiveButton(c.getResources().getString(R.string.send_feedback), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendTrackerEvent(c, "Track rating", "Send feedback", "" + tap_count, 1);
                dialog.dismiss();
                // The subject comes from the feedback_email string, with "$2" replaced by the app
                // name and "$1" by the feedback label.
                sendFeedback(c,""+c.getString(R.string.feedback_email).replace("$2",c.getString(R.string.app_name)).replace("$1",c.getString(R.string.feedback)));
            }
        });
        AlertDialog alertDialog=rate_dialog.create();
        alertDialog.show();
    }

    /**
     * Opens the rating chain once tap_count reaches 50. The "rated" flag is set right after the
     * dialog is opened, whatever the user chooses, so the prompt appears at most once per install.
     */
    public static void showRateDialog(Activity c){
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(c);
        boolean rated=sharedPrefs.getBoolean("rated",false);

        if(rated==false && 50<=tap_count){
            openRateDialog(c);
            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.putBoolean("rated",true);
            editor.commit();
        }
    }

    /**
     * Downloads key=value lines from R.string.config_link and writes them to default preferences.
     * It then sends callback one message: what=0 with obj holding the update-related keys on
     * success; -2 when there is no network or the response code is not 200; -3 on any exception.
     * loadConfig and getKeyConfiguration run before the message is sent on every path, including
     * failures.
     */
    public static void getConfiguration(Handler callback,Activity c){

        Message msg=new Message();
        Bundle data=new Bundle();

        try{
            // No request is made without a connected network. This path returns early and skips
            // loadConfig and getKeyConfiguration.
            if(!checkInternetConnection(c)){
                msg.what=-2;
                try{
                    SharedClass.sendTrackerEvent(c, "Get configuration",
                            "Internet connection is required to get configuration.",
                            c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName, 1);
                } catch (Exception e) {
                }
                callback.sendMessage(msg);
                return;
            }

            HashMap<String,String> updateMap = new HashMap<String,String>();

            // With a plain http link, the code opens a connection here and probes the link through
            // testSoundLink; if the probe is not 200, it throws this connection away and opens an
            // https one.
            URL url_value = new URL(c.getString(R.string.config_link));
            HttpURLConnection conn = null;

            if(c.getString(R.string.config_link).startsWith("https://")){
                conn = (HttpsURLConnection) url_value.openConnection();
            }
            else{
                conn = (HttpURLConnection) url_value.openConnection();
            }

            // if a plain http link is unreachable, retry it over https
            if(!c.getString(R.string.config_link).startsWith("https://")
                    && testSoundLink(c.getString(R.string.config_link))!=HttpURLConnection.HTTP_OK){
                conn.disconnect();

                conn = (HttpsURLConnection) new URL(c.getString(R.string.config_link).replace("http://","https://")).openConnection();
            }

            conn.setReadTimeout(session_timeout);
            conn.setConnectTimeout(socket_timeout);
            conn.setRequestMethod("GET");
            // Keeps the device agent from its first "(" onward and puts "Mozilla/5.0 " in front.
            // If the agent has no "(", substring(-1) throws and the call ends in the -3 branch.
            conn.addRequestProperty("User-Agent","Mozilla/5.0 "+System.getProperty("http.agent").substring(System.getProperty("http.agent").indexOf("(")));

            int responseCode=conn.getResponseCode();

            if(responseCode==HttpURLConnection.HTTP_OK){
                SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(c);
                SharedPreferences.Editor editor = sharedPrefs.edit();

                // Every known key is cleared and committed before the body is read. A response
                // that fails to verify or breaks off partway leaves these keys missing, not stale.
                editor.remove("config");
                editor.remove("ttsLink");
                editor.remove("ttsLink2");
                editor.remove("ttsLink3");

                editor.remove("translate4");
                editor.remove("translate");
                editor.remove("translate2");
                editor.remove("translate3");
                editor.remove("translate4");
                editor.remove("definition");
                editor.remove("phraseLink");
                editor.remove("review");
                editor.remove("policyLink");
                editor.remove("twitPage");
                editor.remove("twitAppPage");
                editor.remove("fbPage");
                editor.remove("fbAppPage");
                editor.remove("instagramPage");
                editor.remove("homepage");
                editor.remove("share");
                editor.remove("email");

                editor.remove("nativeAdRange_v2");
                editor.remove("nativeAdLine");
                editor.remove("nextAdProvider_v2");

                editor.remove("sessionTimeout");
                editor.remove("socketTimeout");
                editor.remove("textNativeAdRatio");
                editor.remove("nativeTimeout");

                editor.remove("isFullTracker");

                editor.remove("cacheDate");
                editor.remove("cacheLife");

                editor.remove("shouldShowAds");

                editor.commit();

                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line;

                ArrayList<String> config_list=new ArrayList<>();
                boolean verified=false;

                // Comment lines starting with "#" and blank lines are skipped. Every other line is
                // logged, and all lines except "verify=" ones are kept for parsing.
                while ((line = br.readLine()) != null) {

                    if (line.startsWith("#") || line.trim().length()==0) {
                        continue;
                    } else {
                        appendLog(line);
                        if (line.startsWith("verify=")) {
                            // The response counts only if some line reads exactly "verify="
                            // followed by this app's package name. Without it, nothing from
                            // config_list is stored.
                            if (line.equals("verify="+ c.getPackageName())) {
                                verified = true;
                            }
                        }
                        else{
                            config_list.add(line);
                        }
                    }
                }

                if(verified){
                    try {
                        if(isFullTracker==true){
                            SharedClass.sendTrackerEvent(c, "Get configuration", "Get configuration successfully", c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName, 1);
                        }
                    } catch (Exception e) {
                    }

                    // Each line is split at its first "=". A line without "=" makes
                    // substring(0,-1) throw, and the run ends in the -3 branch with the keys
                    // already processed still stored.
                    for(String pair:config_list){
                        String key=pair.substring(0,pair.indexOf("="));
                        String value=pair.substring(pair.indexOf("=")+1);

                        // Update-related keys are not written to preferences. They go back to the
                        // caller in updateMap through msg.obj.
                        if(pair.startsWith("version=")){
                            updateMap.put(key,value);
                        }
                        else if(pair.startsWith("minOS=")){
                            updateMap.put(key,value);
                        }else if(pair.startsWith("appUpdate=")){
                            updateMap.put(key,value);
                        }
                        else if(pair.startsWith("appLink=")){
                            updateMap.put(key,value);
                        }
                        else if(pair.startsWith("newAppUpdate=")){
                            updateMap.put(key,value);
                        }
                        else if(pair.startsWith("newAppMessage=")){
                            updateMap.put(key,value);
                        }
                        else if(pair.startsWith("verify=")){
                            updateMap.put(key,value);
                        }
                        else if(pair.startsWith("nativeAdLine=")){
                            appendLog(key+" "+value);
                            // Each key gets its own editor and commit. An empty value stores the
                            // default written in the else branch.
                            editor = sharedPrefs.edit();

                            if(value.length()>0){
                                editor.putInt(key,Integer.parseInt(value));
                            }
                            else{
                                editor.putInt(key,4);
                            }

                            editor.commit();
                        }
                        else if(pair.startsWith("sessionTimeout=")){
                            appendLog(key+" "+value);
                            editor = sharedPrefs.edit();

                            if(value.length()>0){
                                // Timeouts arrive in seconds and are stored in milliseconds. For
                                // example, "2.5" becomes (int)(2.5*1000) = 2500.
                                editor.putInt(key,(int)(Float.parseFloat(value)*1000));
                            }
                            else{
                                editor.putInt(key,4000);
                            }

                            editor.commit();
                        }
                        else if(pair.startsWith("socketTimeout=")){
                            appendLog(key+" "+value);
                            editor = sharedPrefs.edit();

                            if(value.length()>0){
                                editor.putInt(key,(int)(Float.parseFloat(value)*1000));
                            }
                            else{
                                editor.putInt(key,1000);
                            }

                            editor.commit();
                        }
                        else if(pair.startsWith("textNativeAdRatio=")){
                            appendLog(key+" "+value);
                            editor = sharedPrefs.edit();

                            if(value.length()>0){
                                editor.putInt(key,Integer.parseInt(value));
                            }
                            else{
                                editor.putInt(key,0);
                            }

                            editor.commit();
                        }
                        else if(pair.startsWith("flurryTimeout=")){
                            appendLog(key+" "+value);
                            editor = sharedPrefs.edit();

                            if(value.length()>0){
                                editor.putInt(key,(int)(Float.parseFloat(value)*1000));
                            }
                            else{
                                editor.putInt(key,1000);
                            }

                            editor.commit();
                        }
                        else if(pair.startsWith("isFullTracker=")){
                            appendLog(key+" "+value);
                            editor = sharedPrefs.edit();

                            // "T" or "t" stores true and any other non-empty value stores false.
                            // An empty value keeps the tracker on.
                            if(value.length()>0){
                                if(value.equalsIgnoreCase("T")){
                                    editor.putBoolean(key,true);
                                }
                                else{
                                    editor.putBoolean(key,false);
                                }
                            }
                            else{
                                editor.putBoolean(key,true);
                            }

                            editor.commit();
                        }
                        else if(pair.startsWith("cacheLife=")){
                            appendLog(key+" "+value);
                            editor = sharedPrefs.edit();

                            if(value.length()>0){
                                editor.putInt(key,Integer.parseInt(value));
                            }
                            else{
                                editor.putInt(key,180);
                            }

                            editor.commit();
                        }
                        else if(pair.startsWith("shouldShowAds=")){
                            appendLog(key+" "+value);
                            editor = sharedPrefs.edit();

                            // Ads are turned off only by the exact value "NO"; "no" or an empty
                            // value leaves them on.
                            if(value.length()>0 && value.equals("NO")){
                                editor.putBoolean(key,false);
                            }
                            else{
                                editor.putBoolean(key,true);
                            }

                            editor.commit();
                        }
                        else{
                            appendLog(key+" "+value);
                            editor = sharedPrefs.edit();
                            editor.putString(key,value);
                            editor.commit();
                        }
                    }
                }

                br.close();

                // editor is the last one opened in the loop, or the first one if there was none.
                // "config" is set true even when the response did not verify.
                editor.putBoolean("config", true);
                editor.commit();

                // updateMap is empty when the response did not verify, but what is still 0.
                msg.obj=updateMap;
                msg.what=0;
            }
            else{
                msg.what=-2;
                try{
                    SharedClass.sendTrackerEvent(c, "Get configuration",
                            "Internet connection is required to get configuration.",
                            c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName, 1);
                } catch (Exception e) {
                }
            }

            // Reached only when no exception was thrown; on the exception path the connection is
            // not closed here.
            conn.getInputStream().close();
            conn.disconnect();
        }catch(Exception e){
            appendLog(e);
            // Any failure after the connectivity check lands here, including bad numbers in the
            // config and malformed lines.
            msg.what=-3;
            try{
                SharedClass.sendTrackerEvent(c, "Get configuration",
                        "Unable to get the configuration",
                        c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName, 1);
            } catch (Exception e2) {
            }
        }

        // Runs after every outcome except the early no-network return, so settings left from an
        // earlier run or defaults are loaded even when the download failed.
        loadConfig(c);
        getKeyConfiguration(c);
        appendLog("send config callback");

        // The Bundle is always empty; callers get results only from what and obj.
        msg.setData(data);
        callback.sendMessage(msg);
    }
}
