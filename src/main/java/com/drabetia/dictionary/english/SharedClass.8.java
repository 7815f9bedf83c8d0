/*
 * Holds app-wide static state and the helpers that use it: service keys, font scaling, network
 * timeouts and a tap counter. getKeyConfiguration clears the stored voice and translate keys and
 * downloads a line-based key=value configuration. Only when that body contains verify=completed
 * does it write the keys back to default SharedPreferences and copy them into the static fields.
 * checkUpdateInformation reads an update map and may show a new-app or update dialog, sending taps
 * to openNewApp or routeToAppStore2. The resize helpers scale views by
 * font_size_values[font_size_index], and getLocation picks a country code from the SIM, the
 * network or the locale.
 */
package com.drabetia.dictionary.english;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

public class SharedClass {

    public static String appLink;


    /**
     * Fallback URL that openNewApp opens when starting the market-link intent throws.
     */
    public static String homePage;
    /**
     * Package name that openPhrasebook checks and launches; openNewApp also receives it as the
     * market id.
     */
    public static String phrasebookID;
    /**
     * Pipe-joined ttsVoiceKey values from the last verified configuration, refreshed from
     * preferences by getKeyConfiguration.
     */
    public static String voice_key;
    /**
     * Pipe-joined translateKey values, refreshed the same way as voice_key.
     */
    public static String translate_key;
    /**
     * Scale factors for five font-size steps, where index 2 is the neutral 1f step;
     * font_size_index must stay within 0..4 or the lookups in the resize helpers throw.
     */
    public static float[] font_size_values = {0.7f, 0.9f, 1f, 1.1f, 1.3f};
    /**
     * Step 2 leaves sizes and padding unchanged.
     */
    public static int font_size_index = 2;
    /**
     * Passed to setReadTimeout in getKeyConfiguration, in milliseconds.
     */
    public static int session_timeout = 4000; // 4s
    /**
     * Passed to setConnectTimeout in getKeyConfiguration, in milliseconds.
     */
    public static int socket_timeout = 1000; //1s
    /**
     * When true, a verified configuration fetch is reported through sendTrackerEvent.
     */
    public static boolean isFullTracker = true;

    /**
     * Sent as the event label when openNewApp opens the store.
     */
    public static int tap_count = 0;

    /**
     * Returns 0 when a verified configuration was read and stored, and -1 otherwise, including for
     * any exception. The stored keys are removed first, so a failed run leaves them absent from
     * preferences while voice_key and translate_key keep their previous values.
     */
    public static int getKeyConfiguration(final Activity c) {
        try {
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(c);
            SharedPreferences.Editor editor = sharedPrefs.edit();
            // Clearing first matters because new values are appended with a | separator to
            // whatever is already stored; without it, each run would keep lengthening the lists.
            editor.remove("voice_key");
            editor.remove("translate_key");
            editor.commit();
            // The first link is used unless testSoundLink reports something other than 200, in
            // which case the second link is used; toHttps is applied to both.
            String url = toHttps(c.getString(R.string.config_link2));
            if (testSoundLink(url) != 200) {
                url = toHttps(c.getString(R.string.config_link3));
            }
            URL url_value = new URL(url);
            HttpURLConnection conn;
            if (url.startsWith("https://")) {
                conn = (HttpsURLConnection) url_value.openConnection();
            } else {
                conn = (HttpURLConnection) url_value.openConnection();
            }
            conn.setReadTimeout(session_timeout);
            conn.setConnectTimeout(socket_timeout);
            conn.setRequestMethod("GET");
            // Keeps the platform http.agent value from its first parenthesis on, e.g. "Dalvik/x
            // (Linux; U; ...)" becomes "Mozilla/5.0 (Linux; U; ...)". If the property has no
            // parenthesis, substring(-1) throws and the method returns -1.
            conn.addRequestProperty("User-Agent", "Mozilla/5.0 " + System.getProperty("http.agent").substring(System.getProperty("http.agent").indexOf("(")));
            // Any response other than 200 skips reading and falls through to return -1.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line;
                ArrayList<String> config_list = new ArrayList<>();
                // Set when a verify=completed line appears anywhere in the body, before or after
                // the key lines. A verify= line with any other value is dropped without setting
                // it.
                boolean verified = false;
                while ((line = br.readLine()) != null) {

                    //Filter
                    if (line.startsWith("#") || (line.trim().length() == 0))
                        continue;
                    // log only the key name, never the value
                    SharedClass.appendLog(line.indexOf("=") >= 0 ? line.substring(0, line.indexOf("=")) : line);
                    if (line.startsWith("verify=")) {
                        if (line.equals("verify=completed")) {
                            verified = true;
                        }
                        continue;
                    } else {
                        // Every other line that is neither a comment nor blank is kept for the
                        // second pass, even one with no '='.
                        config_list.add(line);
                    }
                }
                // Without verification nothing is written, so the preferences stay cleared.
                if (verified) {
                    try {
                        if (isFullTracker){
                            SharedClass.sendTrackerEvent(c, "Get configuration", "Get key configuration successfully", c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName, 1);
                        }
                    } catch (Exception e) {
                    }
                    for (String pair : config_list) {
                        // A kept line with no '=' makes indexOf return -1, and substring throws.
                        // The outer catch then returns -1, although keys committed earlier in this
                        // loop stay stored.
                        String key = pair.substring(0, pair.indexOf("="));
                        String value = pair.substring(pair.indexOf("=") + 1);

                        // Repeated keys accumulate, so lines ttsVoiceKey=A then ttsVoiceKey=B
                        // leave voice_key as "A|B". Lines with any other key name are ignored.
                        if (pair.startsWith("ttsVoiceKey=")) {
                            String stored_value = sharedPrefs.getString("voice_key", "");
                            if (stored_value.length() > 0) {
                                stored_value = stored_value + "|";
                            }
                            SharedClass.appendLog(key);
                            // Each value is committed before the next line is handled, so the next
                            // getString sees the value just appended.
                            editor = sharedPrefs.edit();
                            editor.putString("voice_key", stored_value + value);
                            editor.commit();
                        } else if (pair.startsWith("translateKey=")) {
                            String stored_value = sharedPrefs.getString("translate_key", "");
                            if (stored_value.length() > 0) {
                                stored_value = stored_value + "|";
                            }
                            SharedClass.appendLog(key);
                            editor = sharedPrefs.edit();
                            editor.putString("translate_key", stored_value + value);
                            editor.commit();
                        }
                    }
                    br.close();
                    conn.getInputStream().close();
                    conn.disconnect();
                    // The static copies are refreshed only after every value has been committed.
                    SharedClass.voice_key = sharedPrefs.getString("voice_key", "");
                    SharedClass.translate_key = sharedPrefs.getString("translate_key", "");
                    return 0;
                }
                br.close();
                conn.getInputStream().close();
                conn.disconnect();
            }
            return -1;
        } catch (Exception e) {
            return -1;
        }
    }

    private static String toHttps(String link) {
        if (link != null && link.startsWith("http://")) {
            return "https://" + link.substring("http://".length());
        }
        return link;
    }

    /**
     * Reports whether the package manager knows package_name. Only NameNotFoundException maps to
     * false; any other exception propagates to the caller.
     */
    public static boolean isExist(String package_name, Context c) {
        PackageManager pm = c.getPackageManager();
        try {
            pm.getPackageInfo(package_name, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
    /**
     * Launches the installed phrasebook app, or, when it is not installed, asks whether to open
     * its store page through openNewApp. Any exception is swallowed here.
     */
    public static void openPhrasebook(final Activity c) {
        try {
            if (isExist(SharedClass.phrasebookID, c)) { //Launch Phrasebook
                sendTrackerEvent(c, "App Corner action", "Launch Phrasebook App", Build.VERSION.RELEASE + "", 1);
                PackageManager pm = c.getPackageManager();
                // getLaunchIntentForPackage returns null for a package without a launcher
                // activity, and in that case nothing is started.
                Intent appStartIntent = pm.getLaunchIntentForPackage(SharedClass.phrasebookID);
                if (null != appStartIntent) {
                    c.startActivity(appStartIntent);
                }
            } else { //Go to Apps store
                sendTrackerEvent(c, "App Corner action", "Go to App Store", Build.VERSION.RELEASE + "", 1);
                AlertDialog.Builder builder = new AlertDialog.Builder(c);
                DialogInterface.OnClickListener listener_yes = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        openNewApp(c, SharedClass.phrasebookID);
                    }
                };
                DialogInterface.OnClickListener listener_no = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                };
                builder.setMessage(R.string.phrasebook_msg);
                builder.setPositiveButton(c.getString(R.string.phrasebook_option_ok), listener_yes);
                builder.setNeutralButton(c.getString(R.string.phrasebook_option_later), listener_no);
                final android.support.v7.app.AlertDialog alertDialog = builder.create();
                alertDialog.setCancelable(true);
                alertDialog.show();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Opens market_link followed by the appLink parameter, which shadows the static field of the
     * same name. If that throws, it opens homePage instead; an exception from this fallback
     * startActivity propagates to the caller.
     */
    public static void openNewApp(final Activity c,String appLink) {
        try {
            sendTrackerEvent(c, "Track rating", "Go to App Store New App", tap_count+"", 1);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(c.getString(R.string.market_link) + appLink));
            c.startActivity(intent);
        } catch (Exception e) {
            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(homePage));
            // The Custom Tabs session extra is added through Bundle.putBinder, which needs API 18,
            // hence the version check. The extra is present even with a null binder, and the
            // toolbar colour uses theme_color.
            if (Build.VERSION.SDK_INT >= 18) {
                Bundle extras = new Bundle();
                extras.putBinder("android.support.customtabs.extra.SESSION", null);
                intent.putExtra("android.support.customtabs.extra.TOOLBAR_COLOR", c.getResources().getColor(R.color.theme_color));
                intent.putExtras(extras);
            }
            c.startActivity(intent);
        }
    }

    /**
     * Returns false only when a blocking level-2 dialog was built, which tells the caller the
     * activity will close, and true otherwise. Nothing is offered unless minOS is positive and no
     * higher than the device SDK level. A new-app prompt takes priority over an update prompt.
     * When checkUpdate is true and neither was shown, a latest-version dialog appears.
     */
    public static boolean checkUpdateInformation(final Activity activity, HashMap<String, String> updateMap, boolean checkUpdate) {
        int appUpdate = -1;
        int newAppUpdate = -1;
        int minOS = 0;
        boolean shown_message = false;
        boolean normal = true;
        String newApp = "";
        // These parseInt calls sit outside any try, so a non-numeric map value throws
        // NumberFormatException out of this method.
        if (updateMap.containsKey("appUpdate")) {
            appUpdate = Integer.parseInt(updateMap.get("appUpdate"));
        }
        if (updateMap.containsKey("newAppUpdate")) {
            newAppUpdate = Integer.parseInt(updateMap.get("newAppUpdate"));
        }
        if (updateMap.containsKey("minOS")) {
            minOS = Integer.parseInt(updateMap.get("minOS"));
        }
        if (updateMap.containsKey("appLink")) {
            newApp = updateMap.get("appLink");
        }
        // For example, minOS=16 on an SDK 21 device passes, while a missing minOS keeps 0 and
        // skips both prompts.
        if (Build.VERSION.SDK_INT >= minOS && minOS > 0) {
            // Needs newAppUpdate > 0, a non-empty appLink and that package not installed. Level 2
            // gives a blocking one-button dialog, and any other positive level a dismissible
            // two-button one.
            if (newAppUpdate > 0 && updateMap.containsKey("appLink") && newApp.length() > 0 && !isExist(newApp, activity)) {
                String upgrade_msg = updateMap.get("newAppMessage");
                final String app_link = updateMap.get("appLink");
                // A newAppMessage entry overrides the default text. Otherwise level 1 uses
                // upgrade_alert and any other positive level uses upgrade_alert_force.
                if (upgrade_msg == null) {
                    if (newAppUpdate == 1)
                        upgrade_msg = activity.getString(R.string.upgrade_alert);
                    else {
                        upgrade_msg = activity.getString(R.string.upgrade_alert_force);
                    }
                }
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(R.string.upgrade_title);
                    if (newAppUpdate == 2) {
                        //set one button
                        DialogInterface.OnClickListener listener_yes = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                sendTrackerEvent(activity, "Track rating", "Tap Download New App", "2", 1);
                                openNewApp(activity, app_link);
                                Intent i = new Intent();
                                activity.setResult(Activity.RESULT_OK, i);
                                Bundle b = new Bundle();
                                b.putBoolean("close", true);
                                i.putExtras(b);
                                // Finishes the calling activity after opening the store, so the
                                // user cannot continue past a level-2 prompt.
                                activity.finish();
                            }
                        };
                        builder.setMessage(upgrade_msg);
                        builder.setNeutralButton(activity.getString(R.string.ok), listener_yes);
                        normal = false;
                    } else {
                        //set two button
                        DialogInterface.OnClickListener listener_yes = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                sendTrackerEvent(activity, "Track rating", "Tap Download New App", "1", 1);
                                openNewApp(activity, app_link);
                            }
                        };
                        DialogInterface.OnClickListener listener_no = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                sendTrackerEvent(activity, "Track rating", "Cancel Download New App", "1", 1);
                                dialog.cancel();
                            }
                        };
                        builder.setMessage(upgrade_msg);
                        builder.setPositiveButton(activity.getString(R.string.ok), listener_yes);
                        builder.setNeutralButton(activity.getString(R.string.download_later), listener_no);
                    }
                    final AlertDialog alertDialog = builder.create();
                    // Level 2 ignores back presses and outside taps. Lower levels send a cancel
                    // event on every dismissal, and because both buttons call dialog.cancel(),
                    // that also happens after a button tap.
                    if (newAppUpdate == 2) {
                        alertDialog.setCancelable(false);
                    } else {
                        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                sendTrackerEvent(activity, "Track rating", "Cancel Download New App", "1", 1);
                            }
                        });
                    }
                    // Set before show(), so a failing show() still suppresses the latest-version
                    // dialog below.
                    shown_message = true;
                    alertDialog.show();
                } catch (Exception e) {
                    SharedClass.appendLog(e);
                }
            } else if (appUpdate > 0 && updateMap.containsKey("appUpdate")) {
                String ver_str = "";
                try {
                    // If this lookup fails, ver_str stays empty, and below that counts as not
                    // latest.
                    ver_str = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
                } catch (Exception e) {
                    SharedClass.appendLog(e);
                }
                // Identical version strings mean no prompt. A missing version entry makes
                // equals(null) false, and the code below then throws a NullPointerException out of
                // this method.
                if (!ver_str.equals(updateMap.get("version")) && (appUpdate > 0 || checkUpdate)) {
                    //Verify if version is the latest or not. Not the same and current version is lower than the new update than show the message
                    boolean is_latest = true;
                    if (ver_str.equals("")) {
                        is_latest = false;
                    } else {
                        String[] cur_update_version = updateMap.get("version").split("\\.");
                        String[] cur_version = ver_str.split("\\.");
                        // Different part counts are compared part by part, with the shorter
                        // version padded with zeros. Offered 2.1 against installed 2.0.5 gives 2=2
                        // and then 1>0, so not latest; offered 2.0 against 2.0.1 hits 0<1 at the
                        // third part, so latest.
                        if (cur_update_version.length != cur_version.length) {
                            int cur_update_value;
                            int cur_value;
                            for (int i = 0; i < Math.max(cur_update_version.length, cur_version.length); i++) {
                                cur_update_value = 0;
                                cur_value = 0;
                                if (i < cur_update_version.length) {
                                    cur_update_value = Integer.parseInt(cur_update_version[i]);
                                }
                                if (i < cur_version.length) {
                                    cur_value = Integer.parseInt(cur_version[i]);
                                }
                                if (cur_update_value > cur_value) {
                                    is_latest = false;
                                    break;
                                } else if (cur_update_value < cur_value) {
                                    break;
                                }
                            }
                        } else {
                            // Equal part counts compare at most the first three parts, and a
                            // fourth is never examined. For example, offered 1.4.2 against
                            // installed 1.3.9 ties at the first part and is not latest at the
                            // second.
                            if (Integer.parseInt(cur_update_version[0]) > Integer.parseInt(cur_version[0])) {
                                is_latest = false;
                            } else if (Integer.parseInt(cur_update_version[0]) == Integer.parseInt(cur_version[0])) {
                                if (Integer.parseInt(cur_update_version[1]) > Integer.parseInt(cur_version[1])) {
                                    is_latest = false;
                                } else if (Integer.parseInt(cur_update_version[1]) == Integer.parseInt(cur_version[1])) {
                                    if (Integer.parseInt(cur_update_version[2]) > Integer.parseInt(cur_version[2])) {
                                        is_latest = false;
                                    }
                                }
                            }
                        }
                    }
                    if (!is_latest) {
                        // The $ placeholder in update_alert is replaced by the offered version
                        // string.
                        String upgrade_msg = activity.getString(R.string.update_alert).replace("$", updateMap.get("version"));
                        try {
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            builder.setTitle(R.string.update_title);
                            if (appUpdate == 2) {
                                //set one button
                                DialogInterface.OnClickListener listener_yes = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                        sendTrackerEvent(activity, "Track rating", "Tap Update App", "2", 1);
                                        routeToAppStore2(activity);
                                        Intent i = new Intent();
                                        activity.setResult(Activity.RESULT_OK, i);
                                        Bundle b = new Bundle();
                                        b.putBoolean("close", true);
                                        i.putExtras(b);
                                        activity.finish();
                                    }
                                };
                                builder.setMessage(upgrade_msg);
                                builder.setNeutralButton(activity.getString(R.string.ok), listener_yes);
                                normal = false;
                            } else {
                                //set two button
                                DialogInterface.OnClickListener listener_yes = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                        sendTrackerEvent(activity, "Track rating", "Tap Update App", "1", 1);
                                        routeToAppStore2(activity);
                                    }
                                };
                                DialogInterface.OnClickListener listener_no = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        sendTrackerEvent(activity, "Track rating", "Cancel Update App", "1", 1);
                                        dialog.cancel();
                                    }
                                };
                                builder.setMessage(upgrade_msg);
                                builder.setPositiveButton(activity.getString(R.string.ok), listener_yes);
                                builder.setNeutralButton(activity.getString(R.string.remind_later), listener_no);
                            }
                            final AlertDialog alertDialog = builder.create();
                            // Same dismissal rules as the new-app dialog: level 2 is not
                            // cancelable, and lower levels report every dismissal as "Cancel
                            // Update App".
                            if (appUpdate == 2) {
                                alertDialog.setCancelable(false);
                            } else {
                                alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        sendTrackerEvent(activity, "Track rating", "Cancel Update App", "1", 1);
                                    }
                                });
                            }
                            alertDialog.show();
                            // Set after show(), so if show() throws here, the latest-version
                            // dialog can still appear when checkUpdate is true.
                            shown_message = true;
                        } catch (Exception e) {
                            SharedClass.appendLog(e);
                        }
                    }
                }
            }
        }
        // Gives feedback on manual checks even when nothing was offered, including when minOS
        // blocked both prompts.
        if (!shown_message && checkUpdate) {
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                // The % placeholder in the version string is replaced with the installed
                // versionName.
                String alert_title = activity.getString(R.string.version).replace("%", activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName);
                builder.setTitle(alert_title);
                DialogInterface.OnClickListener listener_yes = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                };
                builder.setMessage(R.string.version_latest);
                builder.setNeutralButton(activity.getString(R.string.ok), listener_yes);
                final AlertDialog alertDialog = builder.create();
                alertDialog.show();
            } catch (Exception e) {
                SharedClass.appendLog(e);
            }
        }
        return normal;
    }


    /**
     * Multiplies the view's current pixel size, so repeat calls compound: 20px at index 4 becomes
     * 26px, then 33.8px. Steps 0 to 2 also set line spacing to line_space added, with the scale
     * factor as the multiplier; larger steps keep the existing spacing.
     */
    public static void resizeTextView(TextView tv, Context c) {
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv.getTextSize() * font_size_values[font_size_index]);
        if (font_size_index <= 2) {
            tv.setLineSpacing(c.getResources().getDimension(R.dimen.line_space), font_size_values[font_size_index]);
        }
    }

    /**
     * Scales the current padding, so repeat calls compound, and (int) truncates each result. Below
     * step 2 only left and right padding shrink, because top and bottom use the neutral 1f; e.g.
     * 15px at index 0 becomes 10px horizontally. From step 2 up all four sides scale, so 10px at
     * index 3 becomes 11px.
     */
    public static void resizePadding(View v, Context c) {
        if (font_size_index < 2) {
            v.setPadding((int) (v.getPaddingLeft()*font_size_values[font_size_index]), (int) (v.getPaddingTop()*font_size_values[2]), (int) (v.getPaddingRight()*font_size_values[font_size_index]), (int) (v.getPaddingBottom()*font_size_values[2]));
        } else {
            v.setPadding((int) (v.getPaddingLeft()*font_size_values[font_size_index]), (int) (v.getPaddingTop()*font_size_values[font_size_index]), (int) (v.getPaddingRight()*font_size_values[font_size_index]), (int) (v.getPaddingBottom()*font_size_values[font_size_index]));
        }
    }

    /**
     * Returns an upper-case country code. It prefers the SIM country, then the network country on
     * non-CDMA phones, and otherwise keeps the default locale's country, which may be empty.
     */
    public static String getLocation(Context context){
        String place = Locale.getDefault().getCountry();
        try{
            TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            final String simCountry = tm.getSimCountryIso();
            // An empty SIM code also passes the length test, so it replaces the locale country
            // with an empty string.
            if (simCountry != null && simCountry.length() <= 3) {  // SIM country code is available
                place = simCountry.toUpperCase(Locale.US);
            } else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) { // network country is unreliable on CDMA
                String networkCountry = tm.getNetworkCountryIso();
                if (networkCountry != null && networkCountry.length() <= 3) {  // network country code is available
                    place = networkCountry.toUpperCase(Locale.US);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return place;
    }
}
