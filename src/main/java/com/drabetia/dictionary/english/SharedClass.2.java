/*
 * Keeps app-wide settings in static fields and offers static helpers that activities call
 * directly. loadAndApplyPreferences copies stored preferences into those fields, stamps version
 * markers, and then calls loadConfig and updateSoundCache last. Until it runs, readers see the
 * defaults from the static initializer. Other helpers map the device locale to a language code,
 * which getAdsId uses to build an ad unit id. They also convert dp to pixels, sum view offsets up
 * to the content root, report App Indexing start and end, tint icons with press feedback, and open
 * the store listing with a browser fallback.
 */
package com.drabetia.dictionary.english;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.AppCompatDrawableManager;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class SharedClass {
    static public float sound_speed, sound_speed_tts;
    /**
     * Parallel to sound_speed_values: both arrays are indexed by sound_speed_index (0..4), so
     * index 2 gives a speech rate of 1.0 here and an offset of 0 there.
     */
    static public float[] sound_speed_values_tts = { 0.40f, 0.60f, 1.0f, 1.4f, 1.6f };
    static public float[] sound_speed_values = { -30, -15, 0, 10, 20 };
    /**
     * sound_speed_index must stay within 0..4 because loadAndApplyPreferences uses it to index
     * both speed arrays without a range check.
     */
    static public int sound_speed_index, font_size_index, last_version;
    static public boolean show_highlight, list_mode, pinyin_search;
    static public String appLink, shareLink, voice1, voice2, suggest, word_lang;
    static public int tap_count;
    static {
        // Defaults used only until loadAndApplyPreferences overwrites these fields from stored
        // preferences.
        sound_speed_tts = 0.60f;
        sound_speed = 0;
        sound_speed_values_tts = new float[]{0.40f, 0.60f, 1.0f, 1.4f, 1.6f};
        sound_speed_values = new float[]{-30, -15, 0, 10, 20};
        sound_speed_index = 2;
        font_size_index = 2;
        list_mode = true;
        voice1 = "";
        suggest = "";
        word_lang = "";
        tap_count = 0;
    }

    /**
     * Tests Locale.toString() prefixes in a fixed order and returns the first match. Order
     * matters: "zh_TW" and "zh_HK" are checked before the general "zh" test, so they give
     * "zh_Hant". Any other Chinese locale, such as "zh_MO", falls through to "zh_Hans".
     */
    static public String getPreferredLanguage(Context c) {
        Locale locale = Locale.getDefault();
        String prefer_lang;
        if (locale.toString().startsWith("fr")) {
            prefer_lang = "fr";
        }
        else if (locale.toString().equals("zh_TW") || locale.toString().equals("zh_HK")) {
            prefer_lang = "zh_Hant";
        }
        else if (locale.toString().equals("zh_SG") || locale.toString().equals("zh_CN") || locale.toString().startsWith("zh")) {
            prefer_lang = "zh_Hans";
        }
        else if (locale.toString().startsWith("de")) {
            prefer_lang = "de";
        }
        else if (locale.toString().startsWith("it")) {
            prefer_lang = "it";
        }
        else if (locale.toString().startsWith("ja")) {
            prefer_lang = "ja";
        }
        else if (locale.toString().startsWith("ko")) {
            prefer_lang = "ko";
        }
        else if (locale.toString().startsWith("nl")) {
            prefer_lang = "nl";
        }
        else if (locale.toString().startsWith("tr")) {
            prefer_lang = "tr";
        }
        else if (locale.toString().startsWith("pt")) {
            prefer_lang = "pt";
        }
        else if (locale.toString().startsWith("ru")) {
            prefer_lang = "ru";
        }
        else if (locale.toString().startsWith("el")) {
            prefer_lang = "el";
        }
        else if (locale.toString().startsWith("en")) {
            prefer_lang = "en";
        }
        else if (locale.toString().startsWith("es")) {
            prefer_lang = "es";
        }
        else if (locale.toString().startsWith("ar")) {
            prefer_lang = "ar";
        }
        else if (locale.toString().startsWith("th")) {
            prefer_lang = "th";
        }
        else if (locale.toString().startsWith("ms")) {
            prefer_lang = "ms";
        }
        else if (locale.toString().startsWith("vi")) {
            prefer_lang = "vi";
        }
        else if (locale.toString().startsWith("id") || locale.toString().startsWith("in")) {
            // Indonesian may be reported as "id" or as the legacy "in".
            prefer_lang = "id";
        }
        else if (locale.toString().startsWith("hi")) {
            prefer_lang = "hi";
        }
        else {
            // Unlisted locales keep their first two characters, so "sv_SE" gives "sv". If the
            // locale string is shorter than two characters, substring throws, the exception is
            // swallowed, and "en" stands.
            prefer_lang = "en";
            try {
                prefer_lang = locale.toString().substring(0, 2);
            }
            catch (Exception err) {
                // do nothing.
            }
        }
        return prefer_lang;
    }

    /**
     * Builds ads_prefix + "bvl_" + lang2 + "_" + user_lang + "_dict_android". Because of the
     * assignment below, lang2 is always "en" as written. Example: with a zh_TW device and
     * "zh_Hant" in the preferred-language array, user_lang becomes "zht" and the id ends
     * "bvl_en_zht_dict_android". Both lang1 and lang2 resources must be at least two characters
     * long, or substring throws.
     */
    static public String getAdsId(Context c) {
        String lang1 = c.getString(R.string.lang1).substring(0, 2);
        String lang2 = c.getString(R.string.lang2).substring(0, 2);
        String user_lang = getPreferredLanguage(c);
        String[] lang_list = c.getResources().getStringArray(R.array.array_preferred_language);
        ArrayList<String> list = new ArrayList<>(Arrays.asList(lang_list));
        // Restricts the id to languages in array_preferred_language; any other code, including a
        // two-letter fallback from getPreferredLanguage, becomes "en".
        if (!list.contains(user_lang)) {
            user_lang = "en";
        }

        // The Chinese script codes are shortened for the id, so "zh_Hant" becomes "zht" and
        // "zh_Hans" becomes "zhs".
        if (user_lang.equals("zh_Hant")) {
            user_lang = "zht";
        }
        else if (user_lang.equals("zh_Hans")) {
            user_lang = "zhs";
        }
        lang2 = "en";
        if (user_lang.startsWith("zh")) {
            lang2 = "en";
        }

        String ads_prefix = c.getString(R.string.ads_prefix);

        return (ads_prefix + "bvl_" + lang2 + "_" + user_lang + "_dict" + "_android");
    }

    /**
     * Scales by the display density and truncates toward zero. At density 1.5, 10dp gives 15px,
     * and 1.3dp gives 1.95, which becomes 1.
     */
    static public int dpToPx(float dp, Resources resources) {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
        return (int) px;
    }

    /**
     * Adds getTop() of the view and of each ancestor, up to and including the view whose id is
     * android.R.id.content. The result is the view's y offset within that window area. The view
     * must lie inside that content view. Otherwise the walk ends at a parent that is null or not a
     * View, and the call throws.
     */
    public static int getRelativeTop(View myView) {
        if (myView.getId() == android.R.id.content) {
            return myView.getTop();
        }
        else {
            return myView.getTop() + getRelativeTop((View) myView.getParent());
        }
    }

    /**
     * Same upward walk as getRelativeTop, summing getLeft() for the x offset relative to the
     * content view; it has the same requirement that the view lie inside that content view.
     */
    public static int getRelativeLeft(View myView) {
        if (myView.getId() == android.R.id.content) {
            return myView.getLeft();
        }
        else {
            return myView.getLeft() + getRelativeLeft((View) myView.getParent());
        }
    }

    /**
     * Builds a VIEW action whose web and app URIs are the configured bases with "?q=" and q
     * appended unencoded. It then starts it through the given client. The call returns at once,
     * and the outcome arrives later in the callback, which only passes a message to appendLog.
     */
    static public void startAppIndexing(Context c, final String q, String title, GoogleApiClient mClient) {
        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                title,
                Uri.parse(c.getString(R.string.web_uri) + "?q=" + q),
                Uri.parse(c.getString(R.string.app_uri) + "?q=" + q)
        );
        PendingResult<Status> result = AppIndex.AppIndexApi.start(mClient, viewAction);
        result.setResultCallback(new ResultCallback<Status>() {
            public void onResult(Status status) {
                if (status.isSuccess()) {
                    appendLog("App Indexing API: Recorded " + q + " successfully.");
                }
                else {
                    appendLog("App Indexing API: There was an error recording " + q +
                            status.toString());
                }
            }
        });
    }

    /**
     * Builds the action exactly as startAppIndexing does, so calling both with the same q and
     * title describes the same view. Only the ending call and the log text differ.
     */
    static public void endAppIndexing(Context c, final String q, String title, GoogleApiClient mClient) {
        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                title,
                Uri.parse(c.getString(R.string.web_uri) + "?q=" + q),
                Uri.parse(c.getString(R.string.app_uri) + "?q=" + q)
        );
        PendingResult<Status> result = AppIndex.AppIndexApi.end(mClient, viewAction);
        result.setResultCallback(new ResultCallback<Status>() {
            public void onResult(Status status) {
                if (status.isSuccess()) {
                    appendLog("App Indexing API: Recorded " + q + " end successfully.");
                }
                else {
                    appendLog("App Indexing API: There was an error recording " + q +
                            status.toString());
                }
            }
        });
    }

    /**
     * Shows resource img in iv and colors it. On Lollipop and later it uses an ImageView color
     * filter, with a touch listener when click is set. Earlier platforms tint the drawable and use
     * color_list for press states.
     */
    static public void setTint(final Context c, final ImageView iv, int img, final int color_list, final int normal_color, final int click_color, boolean click) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Drawable drawable = ContextCompat.getDrawable(c, img);
            // Copies and mutates the drawable so changes to this icon don't reach other users of
            // the same resource.
            drawable = drawable.getConstantState().newDrawable().mutate();
            iv.setImageDrawable(drawable);
            if (click) {
                iv.setColorFilter(c.getResources().getColor(normal_color), PorterDuff.Mode.SRC_IN);
                // Any event other than UP or CANCEL, such as DOWN or MOVE, switches to
                // click_color, and UP or CANCEL restores normal_color. Returning false leaves the
                // event to the view's normal click handling.
                iv.setOnTouchListener(new View.OnTouchListener() {
                    public boolean onTouch(View v, MotionEvent event) {
                        if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                            ((ImageView) v).clearColorFilter();
                            ((ImageView) v).setColorFilter(c.getResources().getColor(normal_color), PorterDuff.Mode.SRC_IN);
                        }
                        else {
                            ((ImageView) v).clearColorFilter();
                            ((ImageView) v).setColorFilter(c.getResources().getColor(click_color), PorterDuff.Mode.SRC_IN);
                        }
                        return false;
                    }
                });
                // Forward touches on the parent to the icon so it shows the pressed color too.
                ((View)(iv.getParent())).setOnTouchListener(new View.OnTouchListener() {
                    public boolean onTouch(View v, MotionEvent event) {
                        iv.dispatchTouchEvent(event);
                        return false;
                    }
                });
            }
            else {
                iv.clearColorFilter();
                // Without a mode argument, setColorFilter uses SRC_ATOP rather than the SRC_IN
                // used in the click branch.
                iv.setColorFilter(c.getResources().getColor(normal_color));
            }
        }
        else {
            Drawable drawable = null;
            try {
                // If ContextCompat cannot load the resource, AppCompatDrawableManager is tried
                // instead. If that also yields null, the plain resource is shown untinted.
                drawable = ContextCompat.getDrawable(c, img);
            }
            catch (Exception err) {
                drawable = AppCompatDrawableManager.get().getDrawable(c, img);
            }
            if (drawable != null) {
                drawable = drawable.getConstantState().newDrawable().mutate();
                try {
                    // Only BitmapDrawables are resized; any other drawable type fails this cast,
                    // and the catch keeps it at its original size. When either side exceeds
                    // native_ads_icon_size2, the width is set to that size and the height is
                    // scaled by the same ratio. With a 48px limit, a 96x64 bitmap becomes 48x32.
                    Bitmap b = ((BitmapDrawable) drawable).getBitmap();
                    float width = c.getResources().getDimension(R.dimen.native_ads_icon_size2);
                    if (drawable.getIntrinsicWidth() > c.getResources().getDimension(R.dimen.native_ads_icon_size2) ||
                            drawable.getIntrinsicHeight() > c.getResources().getDimension(R.dimen.native_ads_icon_size2)) {
                        float scale = 1.0f * width /
                                drawable.getIntrinsicWidth();

                        int sizeX = (int) width;
                        int sizeY = Math.round(drawable.getIntrinsicHeight() * scale);
                        Bitmap bitmapResized = Bitmap.createScaledBitmap(b, sizeX, sizeY, false);
                        drawable = new BitmapDrawable(c.getResources(), bitmapResized);
                    }
                }
                catch (Exception err) {
                    // do nothing.
                }
                if (drawable != null) {
                    // Wrapping lets DrawableCompat apply the tint on platforms before Lollipop.
                    drawable = DrawableCompat.wrap(drawable);
                    if (click) {
                        DrawableCompat.setTintList(drawable, c.getResources().getColorStateList(color_list));
                    }
                    else {
                        DrawableCompat.setTint(drawable, c.getResources().getColor(normal_color));
                    }
                    iv.setImageDrawable(drawable);
                }
                else {
                    // Fallback that shows the resource without any tint.
                    iv.setImageResource(img);
                }
            }
            else {
                iv.setImageResource(img);
            }
        }
    }

    /**
     * Same as the resource overload, but img is supplied directly. On Lollipop and later it is set
     * as is, and the color goes on the ImageView as a filter. Earlier platforms tint a mutated
     * copy, so the passed drawable itself is left untouched.
     */
    static public void setTint(final Context c, final ImageView iv, Drawable img, final int color_list, final int normal_color, final int click_color, boolean click) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            iv.setImageDrawable(img);
            if (click) {
                iv.setColorFilter(c.getResources().getColor(normal_color), PorterDuff.Mode.SRC_IN);
                iv.setOnTouchListener(new View.OnTouchListener() {
                    public boolean onTouch(View v, MotionEvent event) {
                        if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                            ((ImageView) v).clearColorFilter();
                            ((ImageView) v).setColorFilter(c.getResources().getColor(normal_color), PorterDuff.Mode.SRC_IN);
                        }
                        else {
                            ((ImageView) v).clearColorFilter();
                            ((ImageView) v).setColorFilter(c.getResources().getColor(click_color), PorterDuff.Mode.SRC_IN);
                        }
                        return false;
                    }
                });
                // Forward touches on the parent to the icon so it shows the pressed color too.
                ((View)(iv.getParent())).setOnTouchListener(new View.OnTouchListener() {
                    public boolean onTouch(View v, MotionEvent event) {
                        iv.dispatchTouchEvent(event);
                        return false;
                    }
                });
            }
            else {
                iv.clearColorFilter();
                iv.setColorFilter(c.getResources().getColor(normal_color));
            }
        }
        else {
            Drawable drawable = img;
            // img must not be null and must provide a constant state, because the copy is made
            // from it before any other check.
            drawable = drawable.getConstantState().newDrawable().mutate();
            try {
                Bitmap b = ((BitmapDrawable) drawable).getBitmap();
                float width = c.getResources().getDimension(R.dimen.native_ads_icon_size2);
                if (drawable.getIntrinsicWidth() > c.getResources().getDimension(R.dimen.native_ads_icon_size2) ||
                        drawable.getIntrinsicHeight() > c.getResources().getDimension(R.dimen.native_ads_icon_size2)) {
                    float scale = 1.0f * width /
                            drawable.getIntrinsicWidth();

                    int sizeX = (int) width;
                    int sizeY = Math.round(drawable.getIntrinsicHeight() * scale);
                    Bitmap bitmapResized = Bitmap.createScaledBitmap(b, sizeX, sizeY, false);
                    drawable = new BitmapDrawable(c.getResources(), bitmapResized);
                }
            }
            catch (Exception err) {
                // do nothing.
            }
            if (drawable != null) {
                drawable = DrawableCompat.wrap(drawable);
                if (click) {
                    DrawableCompat.setTintList(drawable, c.getResources().getColorStateList(color_list));
                }
                else {
                    DrawableCompat.setTint(drawable, c.getResources().getColor(normal_color));
                }
                iv.setImageDrawable(drawable);
            }
        }
    }

    /**
     * When market_link2 ends with "=", it is a query awaiting a value, so the package name is
     * appended, as in "...?id=" followed by the package name. Otherwise the link is used as
     * written.
     */
    static public String getShareLink(Context c) {
        return c.getString(R.string.market_link2).endsWith("=") ? (c.getString(R.string.market_link2) + c.getPackageName()) : c.getString(R.string.market_link2);
    }


    /**
     * A non-empty appLink overrides the default of market_link plus the package name. appLink must
     * be non-null when this runs, because length() is called on it.
     */
    static public String getAppLink(Context c) {
        return appLink.length() > 0 ? appLink : (c.getString(R.string.market_link) + c.getPackageName());
    }

    /**
     * Tries the store link first. If starting it throws, for example when no app handles that URI,
     * it falls back to the share link. The result comes back to the activity's onActivityResult
     * with request code 7.
     */
    static public void routeToAppStore(Activity c) {
        try {
            c.startActivityForResult( new Intent( Intent.ACTION_VIEW, Uri.parse( getAppLink(c) ) ), 7 );
        }
        catch (Exception e) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse( getShareLink(c) ));
            if (Build.VERSION.SDK_INT >= 18) {
                // Custom Tabs extras: empty session and toolbar color.
                Bundle extras = new Bundle();
                // Under the Custom Tabs protocol, the presence of the session extra marks the
                // intent as a custom tab request, even with a null binder. Bundle.putBinder exists
                // only from API 18, which is why this is inside the SDK check.
                extras.putBinder("android.support.customtabs.extra.SESSION",  null);
                intent.putExtra("android.support.customtabs.extra.TOOLBAR_COLOR", c.getResources().getColor(R.color.theme_color));
                intent.putExtras(extras);
            }
            c.startActivityForResult(intent, 7);
        }
    }

    /**
     * Same as routeToAppStore, but starts without expecting a result. If the fallback link also
     * has no handler, that exception is not caught here.
     */
    static public void routeToAppStore2(Activity c) {
        try {
            c.startActivity( new Intent( Intent.ACTION_VIEW, Uri.parse( getAppLink(c) ) ) );
        }
        catch (Exception e) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse( getShareLink(c) ));
            if (Build.VERSION.SDK_INT >= 18) {
                // Custom Tabs extras: empty session and toolbar color.
                Bundle extras = new Bundle();
                extras.putBinder("android.support.customtabs.extra.SESSION",  null);
                intent.putExtra("android.support.customtabs.extra.TOOLBAR_COLOR", c.getResources().getColor(R.color.theme_color));
                intent.putExtras(extras);
            }
            c.startActivity(intent);
        }
    }

    /**
     * Copies stored preferences into the static fields and writes back some values. loadConfig and
     * updateSoundCache are called last, only after every field is assigned. Each commit() writes
     * synchronously on the calling thread.
     */
    static public void loadAndApplyPreferences(Activity c) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(c);
        suggest = sharedPrefs.getString("suggest", c.getString(R.string.default_suggest));

        word_lang = sharedPrefs.getString("word_lang", c.getString(R.string.default_word_lang));

        // The value read, possibly the resource default, is written back. That way a stored
        // "voice2" always exists after the first run.
        voice2 = sharedPrefs.getString("voice2", c.getString(R.string.default_voice2));
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString("voice2", voice2);
        editor.commit();
        voice1 = sharedPrefs.getString("voice1", c.getString(R.string.default_voice1));

        font_size_index = sharedPrefs.getInt("font_size", 2);

        sound_speed_index = sharedPrefs.getInt("sound_speed", 2);
        // The stored index is not range-checked. 3 gives sound_speed 10 and sound_speed_tts 1.4,
        // while anything outside 0..4 throws ArrayIndexOutOfBoundsException.
        sound_speed = sound_speed_values[sound_speed_index];

        sound_speed_tts = sound_speed_values_tts[sound_speed_index];

        show_highlight = true;
        pinyin_search = sharedPrefs.getBoolean("pinyin_search", true);
        list_mode = sharedPrefs.getBoolean("list_mode", true);
        // "version" is a stored marker, not the app version. A value below 9, including 0 on a
        // fresh install, sends device info events once and may reset the rating state. The block
        // below then stamps 9, so this does not repeat.
        int current_version = sharedPrefs.getInt("version", 0);
        tap_count = sharedPrefs.getInt("tap_count", 0);
        if (current_version < 9) {
            sendTrackerEvent(c, "Device Info", "Device Language", Locale.getDefault().toString(), 1);
            sendTrackerEvent(c, "Device Info", "OS version", Build.VERSION.RELEASE, 1);
            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;
            // When the model name already begins with the manufacturer name, only the model is
            // sent, so the manufacturer is not repeated in the reported device type.
            if (model.startsWith(manufacturer)) {
                sendTrackerEvent(c, "Device Info", "Device Type", capitalize(model), 1);
            } else {
                sendTrackerEvent(c, "Device Info", "Device Type", capitalize(manufacturer) + " " + model, 1);
            }
            // The reset runs only while tap_count is above -3. A stored -2 is reset to 0 with
            // "rated" cleared, while -3 or lower is kept.
            if (tap_count > -3) {
                editor = sharedPrefs.edit();
                editor.putBoolean("rated", false);
                tap_count = 0;
                editor.putInt("tap_count", tap_count);
                editor.commit();
            }
        }
        else {
            tap_count = sharedPrefs.getInt("tap_count", 0);
        }
        // Any value other than 9 is rewritten, including one above 9.
        if (current_version != 9) {
            editor = sharedPrefs.edit();
            editor.putInt("version", 9);
            editor.commit();
        }
        // Read before the update below, so last_version keeps the major version from the previous
        // run, or 0 if none was stored.
        last_version = sharedPrefs.getInt("version_major", 0);

        try {
            // The major version is the text before the first dot of versionName, so "3.2.1" gives
            // 3. It is stored only when nothing is stored yet or it is larger. A versionName that
            // does not start with digits throws NumberFormatException, which is swallowed.
            int current_major = Integer.valueOf(c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName.split("\\.")[0]);
            if (last_version == 0 || last_version < current_major) {
                editor = sharedPrefs.edit();
                editor.putInt("version_major", Integer.valueOf(c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName.split("\\.")[0]));
                editor.commit();
            }

        } catch (PackageManager.NameNotFoundException e) {
            // do nothing.
        }
        catch (NumberFormatException err) {
            // do nothing.
        }
        loadConfig(c);
        updateSoundCache(c);
    }

    /**
     * Returns whatever was last assigned to the static shareLink field, without consulting
     * resources as getShareLink does.
     */
    static public String getShareLink2(Context c) {
        return shareLink;
    }

}
