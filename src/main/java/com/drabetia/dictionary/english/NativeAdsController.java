/*
 * Builds the view trees for native ads from Facebook Audience Network, Flurry, Google AdMob native
 * formats and MoPub, and keeps a short history of shown ads in the default shared preferences.
 * Each generate method reads the ad's title, body, call-to-action text and images. It fills either
 * an inflated layout or the network's own rendered view, then resizes text and padding through
 * SharedClass. It returns the root view, or null when a step inside its try throws. Card builders
 * come in three shapes: bulleted list, compact header, and image-or-icon. Banner builders all use
 * setUpNativeBanner for the call-to-action, colors and title/body arrangement. Call-to-action
 * strings are swapped through the parallel cta_list and cta_str_list arrays, and the text helpers
 * estimate wrapped line counts from Paint bounds.
 */
package com.drabetia.dictionary.english;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.flurry.android.ads.FlurryAdNative;
import com.flurry.android.ads.FlurryAdNativeAsset;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.mopub.nativeads.StaticNativeAd;

import java.io.Closeable;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Every member is static and the class keeps no instance state. The only persisted state is the
 * pipe-separated history string stored under RECORD_TAG in the default shared preferences.
 */
public class NativeAdsController {
    /**
     * Preference key for the newest-first, pipe-separated list of Base64 records that
     * recordNativeAd writes and getNativeAdRecordList reads back.
     */
    public static final String RECORD_TAG = "nativeRecord";
    /**
     * Largest number of records kept. Each write in recordNativeAd drops the oldest records beyond
     * this count.
     */
    public static final int total_record_limit = 100;

    /**
     * Returns the current day as eight digits, year then month then day, using the device's
     * default time zone. Records written on the same local day therefore share the same code.
     */
    private static String getTodayCode() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        return sdf.format (new Date());
    }

    /**
     * Closes a stream and swallows any exception, so a failed close cannot interrupt the image
     * loading that calls it. A null argument is ignored.
     */
    private static void closeQuietly(Closeable cl) {
        if (cl != null) {
            try {
                cl.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Prepends one record for a shown ad and trims the history to total_record_limit entries. Any
     * exception, such as an unsupported encoding, is swallowed before commit, so the stored
     * history is left as it was.
     */
    public static void recordNativeAd(Context c, String title, String date, int type) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(c);
        String native_record_str = settings.getString(RECORD_TAG, "");
        try {
            // The record is the URL-encoded title, the day code and the type joined by '|', then
            // Base64-encoded. URL encoding turns a '|' in the title into %7C, and the Base64
            // alphabet has no '|', so each record is a single token once the history is split on
            // '|'. Base64.DEFAULT wraps long output onto new lines, so line breaks are stripped to
            // keep each token on one line.
            String encoded_str = android.util.Base64.encodeToString((URLEncoder.encode(title, "UTF-8") + "|"+ getTodayCode() + "|" + type).getBytes("UTF-8"), android.util.Base64.DEFAULT).replace("\r\n", "").replace("\n", "");
            // When a history exists, the new record is put in front and the joined string is split
            // again, so the stored list stays newest first.
            if (native_record_str.length() > 0) {
                // The split yields the individual records, with the new one at index 0.
                String[] cache_list = (encoded_str + "|" + native_record_str).split("\\|");
                native_record_str = "";
                // Rebuilds the string from at most total_record_limit tokens. Example: with 100
                // stored records the combined list has 101 tokens; the loop copies indices 0 to
                // 99, and the oldest record falls off.
                for (int i=0;i<Math.min(total_record_limit, cache_list.length);i++) {
                    if (native_record_str.length() > 0) {
                        native_record_str += "|";
                    }
                    native_record_str += cache_list[i];
                }
            } else {
                // On the first record the history is just this token, with no separator before it.
                native_record_str = encoded_str;
            }
            settings.edit();
            // commit writes synchronously before the method returns, so an immediate
            // getNativeAdRecordList call already sees the new record.
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(RECORD_TAG, native_record_str);
            editor.commit();
        } catch (Exception e) {}
    }

    /**
     * Returns the stored records newest first, each still Base64-encoded. Returns null, not an
     * empty array, when nothing is stored or the value is only whitespace, so callers must test
     * for null.
     */
    public static String[] getNativeAdRecordList(Context c) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(c);
        String record_str = settings.getString(RECORD_TAG, "");
        // The untrimmed string is what gets split, so the tokens are the records exactly as
        // recordNativeAd wrote them.
        return record_str.trim().length() > 0?  record_str.split("\\|"):null;
    }

    /**
     * Adds a tappable clear icon to the top-right of the card_ads container after the layout has
     * been measured. The wait is needed because the icon's top margin is copied from getTop of
     * ads_content or ads_content2, which reads zero before layout. The listener passed in receives
     * the click.
     */
    public static void addCloseButton(final Context c, final ViewGroup layout, final View.OnClickListener listener) {
        ViewTreeObserver vto = layout.getViewTreeObserver();
        // The listener removes itself on its first call, so the icon is added once even though
        // global layout events fire again on later layout passes.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The check guards against a caller passing a null layout or context.
                if (layout != null && c != null) {
                    try {
                        // removeOnGlobalLayoutListener exists from Jelly Bean on; older releases
                        // only have removeGlobalOnLayoutListener, so the SDK level picks which one
                        // to call.
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                    } catch(java.lang.NoSuchMethodError e) {
                        // A runtime that lacks the newer method still removes the listener through
                        // the older name.
                        layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } catch(Exception e) {
                        try {
                            layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        } catch(Exception e1) {
                        }
                    }
                    // The overlay is built in its own try, so a missing id or resource only skips
                    // the icon and does not affect the listener removal above.
                    try {
                        ImageView iv = new ImageView(c);
                        iv.setBackgroundResource(R.color.title_bg);
                        // Sets the clear drawable on the image view through SharedClass.setTint,
                        // with word_color5 passed for each of the three color arguments.
                        SharedClass.setTint(c, iv, R.drawable.abc_ic_clear_material, R.color.word_color5, R.color.word_color5, R.color.word_color5, false);
                        // A wrap-content RelativeLayout is added to card_ads so the icon frame can
                        // be right-aligned inside it with ALIGN_PARENT_RIGHT.
                        RelativeLayout p_v = new RelativeLayout(c);
                        ((ViewGroup)layout.findViewById(R.id.card_ads)).addView(p_v, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                        FrameLayout p_v2 = new FrameLayout(c);
                        // Padding goes only on the left and bottom. This enlarges the tap area
                        // toward the content while the icon stays flush with the top and right
                        // edges.
                        p_v2.setPadding((int)c.getResources().getDimension(R.dimen.content_margin_half), 0, 0, (int)c.getResources().getDimension(R.dimen.content_margin_half));
                        // The click listener is on the padded frame rather than the image, so taps
                        // in the padding also reach it.
                        p_v2.setOnClickListener(listener);
                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        // The visible content block sets the vertical offset, with ads_content
                        // checked first. If neither block is visible the margin stays zero and the
                        // icon sits at the top of the overlay.
                        if (layout.findViewById(R.id.ads_content).getVisibility() == View.VISIBLE) {
                            lp.topMargin = layout.findViewById(R.id.ads_content).getTop();
                        } else if (layout.findViewById(R.id.ads_content2).getVisibility() == View.VISIBLE) {
                            lp.topMargin = layout.findViewById(R.id.ads_content2).getTop();
                        }
                        p_v.addView(p_v2, lp);
                        // The icon is a square of native_ads_icon_size_small2 on each side.
                        FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams((int)c.getResources().getDimension(R.dimen.native_ads_icon_size_small2), (int)c.getResources().getDimension(R.dimen.native_ads_icon_size_small2));
                        p_v2.addView(iv, lp2);
                    } catch (Exception e) {
                    }
                }
            }
        });
    }
    /**
     * Builds a list-style card for a Facebook native ad from item_native_ad_layout: a sponsored
     * header, an optional downloaded icon, a call-to-action button, a title row and up to
     * native_line_limit body rows. It returns the inflated root, or null when anything inside the
     * try throws. The getters on the first lines run before the try, so a null ad throws to the
     * caller.
     */
    public static View generateFBNative(Context c, NativeAd fbNativeAd) {
        final String titleForAd = fbNativeAd.getAdTitle();
        final NativeAd.Image iconForAd = fbNativeAd.getAdIcon();
        final String titleForAdButton = fbNativeAd.getAdCallToAction();
        final String textForAdBody = fbNativeAd.getAdBody();
        ViewGroup ads_layout;
        try {
            LayoutInflater inflater = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            List<View> clickableList = new ArrayList<>();
            // Inflated without a parent, so the root's XML layout params are applied only when a
            // caller adds the view to a container.
            ads_layout = (ViewGroup) inflater.inflate(R.layout.item_native_ad_layout, null);
            ((TextView)ads_layout.findViewById(R.id.ads_title).findViewById(R.id.title)).setText(R.string.sponsored);
            // The header label goes through SharedClass.resizePadding and resizeTextView, as do
            // the rows below, so the card follows the app's text-size setting.
            SharedClass.resizePadding(ads_layout.findViewById(R.id.ads_title).findViewById(R.id.title), c);
            SharedClass.resizeTextView((TextView) ads_layout.findViewById(R.id.ads_title).findViewById(R.id.title), c);
            // The header's more button is hidden because this variant shows the call to action as
            // a full button instead.
            ads_layout.findViewById(R.id.btn_more).setVisibility(View.GONE);
            ads_layout.findViewById(R.id.icon).setVisibility(View.GONE);
            ImageView iconView = (ImageView)ads_layout.findViewById(R.id.icon);
            NetworkImageView iconView2 = (NetworkImageView)ads_layout.findViewById(R.id.icon_network);
            final Button btn_cta = (Button)ads_layout.findViewById(R.id.call_to_action);
            // The icon is shown only when the ad supplies an image with a non-empty URL. Otherwise
            // both icon views are hidden and the wrapper gets bottom padding of
            // content_margin_half instead.
            if (iconForAd != null) {
                if (iconForAd.getUrl().length() > 0) {
                    // The icon view is made a native_ads_icon_size square before the download
                    // starts. The cast holds only while the icon's parent in the layout is a
                    // LinearLayout.
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)iconView.getLayoutParams();
                    lp.width = (int) c.getResources().getDimension(R.dimen.native_ads_icon_size);
                    lp.height = (int) c.getResources().getDimension(R.dimen.native_ads_icon_size);
                    iconView.setLayoutParams(lp);
                    iconView.setVisibility(View.VISIBLE);
                    iconView2.setVisibility(View.GONE);
                    // The Facebook SDK downloads the image and puts it in the plain ImageView; the
                    // Volley view stays hidden in this variant.
                    NativeAd.downloadAndDisplayImage(iconForAd, iconView);
                } else {
                    iconView.setVisibility(View.GONE);
                    iconView2.setVisibility(View.GONE);
                    ads_layout.findViewById(R.id.wrapper).setPadding(0, 0, 0, (int) c.getResources().getDimension(R.dimen.content_margin_half));
                    SharedClass.resizePadding(ads_layout.findViewById(R.id.wrapper), c);
                }
            } else {
                iconView.setVisibility(View.GONE);
                iconView2.setVisibility(View.GONE);
                ads_layout.findViewById(R.id.wrapper).setPadding(0, 0, 0, (int) c.getResources().getDimension(R.dimen.content_margin_half));
                SharedClass.resizePadding(ads_layout.findViewById(R.id.wrapper), c);
            }
            // The network's text is shown as is unless it equals an entry of cta_list; then the
            // entry at the same index of cta_str_list replaces it. Example: text equal to
            // cta_list[2] shows cta_str_list[2]. The arrays must be parallel: a cta_str_list too
            // short for the matching index throws, and the method returns null.
            if (titleForAdButton.length() > 0) {
                String[] cta_list = c.getResources().getStringArray(R.array.cta_list);
                String[] cta_str_list = c.getResources().getStringArray(R.array.cta_str_list);
                btn_cta.setText(titleForAdButton);
                for (int i = 0; i < cta_list.length; i++) {
                    if (cta_list[i].equals(titleForAdButton)) {
                        btn_cta.setText(cta_str_list[i]);
                        break;
                    }
                }
            }
            // The button is shown even with empty text, in which case it keeps the label the
            // layout defines.
            btn_cta.setVisibility(View.VISIBLE);
            if (titleForAdButton.length() > 0) {
                // The raw network text, not its replacement, is sent to the tracker. The context
                // is cast to Activity, so any other context type throws here and the method
                // returns null.
                SharedClass.sendTrackerEvent((Activity) c, "Native Ad behavior", "CTA Text by Facebook", titleForAdButton);
            }
            SharedClass.resizeTextView(btn_cta, c);
            SharedClass.resizePadding(btn_cta, c);
            clickableList.add(btn_cta);

            // Two containers take the text: text holds the title and the first body rows, and
            // wrapper receives the rows after them.
            ViewGroup wrapper = (ViewGroup)ads_layout.findViewById(R.id.text);
            ViewGroup wrapper2 = (ViewGroup)ads_layout.findViewById(R.id.wrapper);
            // A title row is inflated for every ad and added before any body row, so the title
            // always comes first in the text container.
            View title = inflater.inflate(R.layout.word_list_title2, null);
            TextView titleView = (TextView)title.findViewById(R.id.title);
            SharedClass.resizeTextView(titleView, c);
            SharedClass.resizePadding(title, c);
            wrapper.addView(title);
            // Newlines are removed, not replaced with spaces, so a title split over two lines is
            // joined with nothing between the parts.
            String title_text = titleForAd.replace("\n", "").trim();
            if (title_text.length() > 0) {
                titleView.setText(title_text);
                titleView.setSingleLine(false);
            }
            clickableList.add(title);
            // The body is used only if something is left after removing newlines and trimming.
            // Otherwise the else branch centers both areas instead.
            if (textForAdBody != null && textForAdBody.replace("\n","").trim().length() > 0) {
                // Each body line becomes its own bulleted row. Blank lines are skipped and do not
                // count toward the limit.
                String[] content_list = textForAdBody.split("\n");
                int add_count = 0;
                for (int i=0;i<content_list.length;i++) {
                    if (content_list[i].trim().length() != 0) {
                        // Stops once native_line_limit rows have been added. Example with a title,
                        // a limit of 3 and font_size_index 1: body "A\n\nB\nC\nD" puts A and B in
                        // text and C in wrapper, skips the blank line, and stops at D.
                        if (add_count >= SharedClass.native_line_limit) {
                            break;
                        }
                        // Each row is capped at native_line_limit lines with a trailing ellipsis,
                        // and the sound button of the shared word-list row layout is hidden.
                        View v = inflater.inflate(R.layout.word_list_item2, null);
                        ((TextView)v.findViewById(R.id.word)).setMaxLines(SharedClass.native_line_limit);
                        ((TextView)v.findViewById(R.id.word)).setEllipsize(TextUtils.TruncateAt.END);
                        v.setPadding((int) c.getResources().getDimension(R.dimen.content_margin), 0, (int) c.getResources().getDimension(R.dimen.content_margin), 0);
                        SharedClass.resizeTextView((TextView)v.findViewById(R.id.word), c);
                        SharedClass.resizePadding((TextView)v.findViewById(R.id.word), c);
                        SharedClass.resizeTextView((TextView)v.findViewById(R.id.bullet), c);
                        SharedClass.resizePadding((TextView)v.findViewById(R.id.bullet), c);
                        v.findViewById(R.id.btn_sound).setVisibility(View.GONE);
                        // The first row always goes in the text container. The second joins it
                        // only when font_size_index is below 2; larger font settings push it down
                        // to wrapper.
                        if (add_count == 0 || (add_count == 1 && SharedClass.font_size_index < 2)) {
                            if (add_count == 0 && title_text.length() == 0) {
                                titleView.setText(content_list[i]);
                                titleView.setSingleLine(false);
                                continue;
                            } else {
                                wrapper.addView(v);
                            }
                        } else {
                            wrapper2.addView(v);
                        }
                        ((TextView)v.findViewById(R.id.word)).setText(content_list[i]);
                        ((TextView)v.findViewById(R.id.word)).setVisibility(View.VISIBLE);
                        clickableList.add(v);
                        add_count++;
                    }
                }
                // Small font settings center the text block and first_area. An ad with a non-blank
                // body that produced no rows is centered the same way, and so is an ad with an
                // empty body in the else branch.
                if (SharedClass.font_size_index < 2) {
                    ((LinearLayout) ads_layout.findViewById(R.id.text)).setGravity(Gravity.CENTER);
                    ((LinearLayout) ads_layout.findViewById(R.id.first_area)).setGravity(Gravity.CENTER);
                }
                if (add_count == 0) {
                    ((LinearLayout) ads_layout.findViewById(R.id.text)).setGravity(Gravity.CENTER);
                    ((LinearLayout) ads_layout.findViewById(R.id.first_area)).setGravity(Gravity.CENTER);
                }
            } else {
                ((LinearLayout) ads_layout.findViewById(R.id.text)).setGravity(Gravity.CENTER);
                ((LinearLayout) ads_layout.findViewById(R.id.first_area)).setGravity(Gravity.CENTER);
            }
            ((ViewGroup)ads_layout.findViewById(R.id.provider_icon)).addView(new com.facebook.ads.AdChoicesView(c, fbNativeAd, true));
            // The collected list is emptied and the one-argument registerViewForInteraction
            // receives the root layout.
            clickableList.clear();
            fbNativeAd.registerViewForInteraction(ads_layout);
        } catch (Exception e) {
            // The failure is logged through SharedClass.appendLog and reported to the caller as a
            // null view.
            SharedClass.appendLog(e);
            ads_layout = null;
        }
        return ads_layout;
    }

    /**
     * Builds a compact Facebook card from item_native_ad_layout with no icon. The call-to-action
     * text sits in the header's more button and the full-width button is hidden. The title and
     * body are arranged by how many of the two are present.
     */
    public static ViewGroup generateFBNative2(Context c, NativeAd fbNativeAd) {
        final String titleForAd = fbNativeAd.getAdTitle();
        final String titleForAdButton = fbNativeAd.getAdCallToAction();
        final String textForAdBody = fbNativeAd.getAdBody();
        ViewGroup ads_layout;
        try {
            LayoutInflater inflater = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            List<View> clickableList = new ArrayList<>();
            ads_layout = (ViewGroup) inflater.inflate(R.layout.item_native_ad_layout, null);
            ((TextView)ads_layout.findViewById(R.id.ads_title).findViewById(R.id.title)).setText(R.string.sponsored);
            SharedClass.resizePadding(ads_layout.findViewById(R.id.ads_title).findViewById(R.id.title), c);
            SharedClass.resizeTextView((TextView) ads_layout.findViewById(R.id.ads_title).findViewById(R.id.title), c);
            ads_layout.findViewById(R.id.icon).setVisibility(View.GONE);
            // With no icon, the wrapper always gets the bottom padding that generateFBNative gives
            // only to icon-less ads.
            ads_layout.findViewById(R.id.wrapper).setPadding(0, 0, 0, (int) c.getResources().getDimension(R.dimen.content_margin_half));
            SharedClass.resizePadding(ads_layout.findViewById(R.id.wrapper), c);
            ImageView iconView = (ImageView)ads_layout.findViewById(R.id.icon);
            NetworkImageView iconView2 = (NetworkImageView)ads_layout.findViewById(R.id.icon_network);
            final Button btn_cta = (Button)ads_layout.findViewById(R.id.call_to_action);
            iconView.setVisibility(View.GONE);
            iconView2.setVisibility(View.GONE);
            // Applies the same cta_list to cta_str_list lookup as the button variant, but to the
            // header's more button.
            if (titleForAdButton.length() > 0) {
                String[] cta_list = c.getResources().getStringArray(R.array.cta_list);
                String[] cta_str_list = c.getResources().getStringArray(R.array.cta_str_list);
                ((TextView)ads_layout.findViewById(R.id.ads_title).findViewById(R.id.btn_more)).setText(titleForAdButton);
                for (int i=0;i<cta_list.length;i++) {
                    if (cta_list[i].equals(titleForAdButton)) {
                        ((TextView)ads_layout.findViewById(R.id.ads_title).findViewById(R.id.btn_more)).setText(cta_str_list[i]);
                        break;
                    }
                }
            }
            // Same Activity cast as in generateFBNative; it sits inside the try, so a wrong
            // context type yields null.
            if (titleForAdButton.length() > 0) {
                SharedClass.sendTrackerEvent((Activity) c, "Native Ad behavior", "CTA Text by Facebook", titleForAdButton);
            }
            SharedClass.resizeTextView((TextView)ads_layout.findViewById(R.id.ads_title).findViewById(R.id.btn_more), c);
            SharedClass.resizePadding((TextView)ads_layout.findViewById(R.id.ads_title).findViewById(R.id.btn_more), c);
            clickableList.add((TextView)ads_layout.findViewById(R.id.ads_title).findViewById(R.id.btn_more));
            // The full-width button is hidden, leaving the header button as the only
            // call-to-action shown.
            btn_cta.setVisibility(View.GONE);

            // count_content ends at 0, 1 or 2: one point each for a non-blank title and a
            // non-blank body. It decides whether the title gets a heading row and whether body
            // rows carry bullets.
            int count_content = 0;
            String title_text = titleForAd.replace("\n","").trim();
            if (title_text != null && title_text.length() > 0) {
                count_content++;
            }
            if (textForAdBody != null && textForAdBody.replace("\n","").trim().length() > 0) {
                count_content++;
            }

            ViewGroup wrapper = (ViewGroup)ads_layout.findViewById(R.id.text);
            ViewGroup wrapper2 = (ViewGroup)ads_layout.findViewById(R.id.wrapper);
            // With both parts present, the title becomes a heading row and the body rows under it
            // get bullets and a line cap.
            if (count_content > 1) {
                View title = inflater.inflate(R.layout.word_list_title2, null);
                TextView titleView = (TextView)title.findViewById(R.id.title);

                SharedClass.resizeTextView(titleView, c);
                SharedClass.resizePadding(title, c);

                wrapper.addView(title);

                titleView.setText(title_text);
                titleView.setSingleLine(false);
                clickableList.add(title);
            } else if (title_text != null && title_text.length() > 0) {
                // With only a title, it is shown as a body-style row with the bullet hidden, so a
                // lone title looks like body text rather than a heading.
                View v = inflater.inflate(R.layout.word_list_item2, null);
                v.setPadding((int) c.getResources().getDimension(R.dimen.content_margin), 0, (int) c.getResources().getDimension(R.dimen.content_margin), 0);
                v.findViewById(R.id.bullet).setVisibility(View.GONE);
                SharedClass.resizeTextView((TextView)v.findViewById(R.id.word), c);
                SharedClass.resizePadding((TextView)v.findViewById(R.id.word), c);
                v.findViewById(R.id.btn_sound).setVisibility(View.GONE);

                wrapper.addView(v);

                ((TextView)v.findViewById(R.id.word)).setText(title_text);
                clickableList.add(v);
            }
            // A single piece of content gets content_margin_half of top padding on the text
            // container, keeping it off the header.
            if (count_content == 1) {
                wrapper.setPadding(0, (int) c.getResources().getDimension(R.dimen.content_margin_half), 0, 0);
                SharedClass.resizePadding(ads_layout.findViewById(R.id.wrapper), c);
            }
            if (textForAdBody != null && textForAdBody.replace("\n","").trim().length() > 0) {
                String[] content_list = textForAdBody.split("\n");
                int add_count = 0;
                for (int i=0;i<content_list.length;i++) {
                    if (content_list[i].trim().length() != 0) {
                        // Up to native_line_limit2 non-blank lines are added, and all of them go
                        // into the text container.
                        if (add_count >= SharedClass.native_line_limit2) {
                            break;
                        }

                        View v = inflater.inflate(R.layout.word_list_item2, null);
                        v.setPadding((int) c.getResources().getDimension(R.dimen.content_margin), 0, (int) c.getResources().getDimension(R.dimen.content_margin), 0);


                        SharedClass.resizeTextView((TextView)v.findViewById(R.id.word), c);
                        SharedClass.resizePadding((TextView)v.findViewById(R.id.word), c);

                        // Under a title, rows get bullets, an ellipsis and a native_line_limit
                        // cap. With only a body, the bullet is hidden and no line cap is set.
                        if (count_content > 1) {
                            ((TextView)v.findViewById(R.id.word)).setEllipsize(TextUtils.TruncateAt.END);
                            SharedClass.resizeTextView((TextView)v.findViewById(R.id.bullet), c);
                            SharedClass.resizePadding((TextView)v.findViewById(R.id.bullet), c);
                            ((TextView)v.findViewById(R.id.word)).setMaxLines(SharedClass.native_line_limit);
                        } else {
                            v.findViewById(R.id.bullet).setVisibility(View.GONE);
                        }

                        v.findViewById(R.id.btn_sound).setVisibility(View.GONE);
                        wrapper.addView(v);

                        ((TextView)v.findViewById(R.id.word)).setText(content_list[i]);
                        ((TextView)v.findViewById(R.id.word)).setVisibility(View.VISIBLE);
                        clickableList.add(v);
                        add_count++;
                    }
                }
            }
            ((ViewGroup)ads_layout.findViewById(R.id.provider_icon)).addView(new com.facebook.ads.AdChoicesView(c, fbNativeAd, true));
            // As in generateFBNative, the list is emptied and only the root layout is registered
            // with the SDK.
            clickableList.clear();
            fbNativeAd.registerViewForInteraction(ads_layout);
        } catch (Exception e) {
            SharedClass.appendLog(e);
            ads_layout = null;
        }
        return ads_layout;
    }

    /**
     * Builds a card from item_native_ad_layout2, which holds two alternative content blocks:
     * ads_content for a large image and ads_content2 for a small icon. A non-null bigImg fills the
     * large image; otherwise the ad's icon is downloaded into the small block. The title moves
     * into the header, the sponsor label reads the ads string, and the body is one ellipsized
     * text.
     */
    public static ViewGroup generateFBNative3(Context c, NativeAd fbNativeAd, Bitmap bigImg) {
        final String titleForAd = fbNativeAd.getAdTitle();
        final NativeAd.Image iconForAd = fbNativeAd.getAdIcon();
        final String titleForAdButton = fbNativeAd.getAdCallToAction();
        final String textForAdBody = fbNativeAd.getAdBody();
        ViewGroup ads_layout;
        try {
            LayoutInflater inflater = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            List<View> clickableList = new ArrayList<>();
            ads_layout = (ViewGroup) inflater.inflate(R.layout.item_native_ad_layout2, null);
            // full_image is true exactly when a bitmap was passed. Each later branch uses it to
            // choose between the ids ending in 2 and those without.
            boolean full_image = true;
            if (bigImg == null) {
                full_image = false;
            }

            // Both large-block image views start hidden, so only the branch below can reveal one.
            ImageView iconView = (ImageView)ads_layout.findViewById(R.id.icon);
            NetworkImageView iconView2 = (NetworkImageView)ads_layout.findViewById(R.id.icon_network);
            iconView.setVisibility(View.GONE);
            iconView2.setVisibility(View.GONE);
            if (full_image) {
                if (bigImg != null) {
                    iconView.setImageBitmap(bigImg);
                    iconView.setVisibility(View.VISIBLE);
                    iconView2.setVisibility(View.GONE);
                    clickableList.add(iconView);
                } else {
                    iconView.setVisibility(View.GONE);
                    iconView2.setVisibility(View.GONE);
                }
            } else {
                // In the icon block, the locals are repointed to icon2 and icon_network2, so later
                // calls on iconView act on the small icon.
                iconView = (ImageView)ads_layout.findViewById(R.id.icon2);
                iconView2 = (NetworkImageView)ads_layout.findViewById(R.id.icon_network2);
                if (iconForAd != null) {
                    if (iconForAd.getUrl().length() > 0) {
                        NativeAd.downloadAndDisplayImage(iconForAd, iconView);

                        // The sizing goes on the container img_area2, making it a
                        // native_ads_icon_size square. Without an icon URL the container is hidden
                        // so it takes no space.
                        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)ads_layout.findViewById(R.id.img_area2).getLayoutParams();
                        iconView.setVisibility(View.VISIBLE);
                        lp.width = (int) c.getResources().getDimension(R.dimen.native_ads_icon_size);
                        lp.height = (int) c.getResources().getDimension(R.dimen.native_ads_icon_size);
                        ads_layout.findViewById(R.id.img_area2).setLayoutParams(lp);

                        clickableList.add(iconView);
                    } else {
                        iconView.setVisibility(View.GONE);
                        iconView2.setVisibility(View.GONE);
                        ads_layout.findViewById(R.id.img_area2).setVisibility(View.GONE);
                    }
                } else {
                    iconView.setVisibility(View.GONE);
                    iconView2.setVisibility(View.GONE);
                    ads_layout.findViewById(R.id.img_area2).setVisibility(View.GONE);
                }
            }
            // Same cta_list lookup as in generateFBNative2, placed in the header's more button.
            if (titleForAdButton.length() > 0) {
                String[] cta_list = c.getResources().getStringArray(R.array.cta_list);
                String[] cta_str_list = c.getResources().getStringArray(R.array.cta_str_list);
                ((TextView)ads_layout.findViewById(R.id.ads_title).findViewById(R.id.btn_more)).setText(titleForAdButton);
                for (int i=0;i<cta_list.length;i++) {
                    if (cta_list[i].equals(titleForAdButton)) {
                        ((TextView)ads_layout.findViewById(R.id.ads_title).findViewById(R.id.btn_more)).setText(cta_str_list[i]);
                        break;
                    }
                }
            }
            if (titleForAdButton.length() > 0) {
                SharedClass.sendTrackerEvent((Activity) c, "Native Ad behavior", "CTA Text by Facebook", titleForAdButton);
            }
            SharedClass.resizeTextView((TextView)ads_layout.findViewById(R.id.ads_title).findViewById(R.id.btn_more), c);
            SharedClass.resizePadding((TextView)ads_layout.findViewById(R.id.ads_title).findViewById(R.id.btn_more), c);
            clickableList.add((TextView)ads_layout.findViewById(R.id.ads_title).findViewById(R.id.btn_more));

            // count_content counts a non-blank title and a non-blank body, as in the compact
            // variant.
            int count_content = 0;
            String title_text = titleForAd.replace("\n", "").trim();
            if (title_text != null && title_text.length() > 0) {
                count_content++;
                ((TextView)ads_layout.findViewById(R.id.ads_title).findViewById(R.id.title)).setText(title_text);
                // With a title, the active block's small sponsor label shows the ads string and
                // joins the clickable list. Without a title, the header falls back to the
                // sponsored string and that label is hidden.
                if (full_image) {
                    ((TextView)ads_layout.findViewById(R.id.sponsor_title)).setText(R.string.ads);
                    SharedClass.resizeTextView((TextView)ads_layout.findViewById(R.id.sponsor_title), c);
                    clickableList.add(ads_layout.findViewById(R.id.sponsor_title));
                } else {
                    ((TextView)ads_layout.findViewById(R.id.sponsor_title2)).setText(R.string.ads);
                    SharedClass.resizeTextView((TextView)ads_layout.findViewById(R.id.sponsor_title2), c);
                    clickableList.add(ads_layout.findViewById(R.id.sponsor_title2));
                }
            } else {
                ((TextView)ads_layout.findViewById(R.id.ads_title).findViewById(R.id.title)).setText(R.string.sponsored);
                if (full_image) {
                    ads_layout.findViewById(R.id.sponsor_title).setVisibility(View.GONE);
                } else {
                    ads_layout.findViewById(R.id.sponsor_title2).setVisibility(View.GONE);
                }
            }
            SharedClass.resizePadding(ads_layout.findViewById(R.id.ads_title).findViewById(R.id.title), c);
            SharedClass.resizeTextView((TextView) ads_layout.findViewById(R.id.ads_title).findViewById(R.id.title), c);
            clickableList.add(ads_layout.findViewById(R.id.ads_title));

            if (textForAdBody != null && textForAdBody.replace("\n","").trim().length() > 0) {
                count_content++;
            }
            if (textForAdBody != null && textForAdBody.replace("\n","").trim().length() > 0) {
                // A sponsor label that is still visible gets a small bottom padding on the body
                // above it. The check looks at the label of the active block only.
                if (ads_layout.findViewById(R.id.sponsor_title).getVisibility() == View.VISIBLE && full_image) {
                    ads_layout.findViewById(R.id.body_text).setPadding(0, 0, 0, (int) c.getResources().getDimension(R.dimen.content_margin_half_small));
                } else if (ads_layout.findViewById(R.id.sponsor_title2).getVisibility() == View.VISIBLE && !full_image) {
                    ads_layout.findViewById(R.id.body_text2).setPadding(0, 0, 0, (int) c.getResources().getDimension(R.dimen.content_margin_half_small));
                }
                // The body is flattened to one string with its newlines removed and capped at
                // native_line_limit2 lines with an ellipsis, unlike the per-line rows of the list
                // variants.
                if (full_image) {
                    SharedClass.resizeTextView((TextView)ads_layout.findViewById(R.id.body_text).findViewById(R.id.word), c);
                    SharedClass.resizePadding((TextView)ads_layout.findViewById(R.id.body_text).findViewById(R.id.word), c);
                    ((TextView)ads_layout.findViewById(R.id.body_text).findViewById(R.id.word)).setMaxLines(SharedClass.native_line_limit2);
                    ((TextView)ads_layout.findViewById(R.id.body_text).findViewById(R.id.word)).setEllipsize(TextUtils.TruncateAt.END);
                    ((TextView)ads_layout.findViewById(R.id.body_text).findViewById(R.id.word)).setText(textForAdBody.replace("\n","").trim());
                    ((TextView)ads_layout.findViewById(R.id.body_text).findViewById(R.id.word)).setVisibility(View.VISIBLE);
                    clickableList.add(((TextView)ads_layout.findViewById(R.id.body_text).findViewById(R.id.word)));
                } else {
                    SharedClass.resizeTextView((TextView)ads_layout.findViewById(R.id.body_text2).findViewById(R.id.word), c);
                    SharedClass.resizePadding((TextView)ads_layout.findViewById(R.id.body_text2).findViewById(R.id.word), c);
                    ((TextView)ads_layout.findViewById(R.id.body_text2).findViewById(R.id.word)).setMaxLines(SharedClass.native_line_limit2);
                    ((TextView)ads_layout.findViewById(R.id.body_text2).findViewById(R.id.word)).setEllipsize(TextUtils.TruncateAt.END);
                    ((TextView)ads_layout.findViewById(R.id.body_text2).findViewById(R.id.word)).setText(textForAdBody.replace("\n","").trim());
                    ((TextView)ads_layout.findViewById(R.id.body_text2).findViewById(R.id.word)).setVisibility(View.VISIBLE);
                    clickableList.add(((TextView)ads_layout.findViewById(R.id.body_text2).findViewById(R.id.word)));
                }
            } else {
                // An empty body hides the body view of the active block.
                if (full_image) {
                    ads_layout.findViewById(R.id.body_text).setVisibility(View.GONE);
                } else {
                    ads_layout.findViewById(R.id.body_text2).setVisibility(View.GONE);
                }
            }
            // The AdChoices view goes into the provider slot of the active block. #50000000 is
            // black at alpha 0x50 out of 0xFF, roughly 31 percent opacity.
            if (full_image) {
                ((ViewGroup) ads_layout.findViewById(R.id.provider_icon)).addView(new com.facebook.ads.AdChoicesView(c, fbNativeAd, true));
                ((ViewGroup) ads_layout.findViewById(R.id.provider_icon)).setBackgroundColor(Color.parseColor("#50000000"));
            } else {
                ((ViewGroup) ads_layout.findViewById(R.id.provider_icon2)).addView(new com.facebook.ads.AdChoicesView(c, fbNativeAd, true));
                ((ViewGroup) ads_layout.findViewById(R.id.provider_icon2)).setBackgroundColor(Color.parseColor("#50000000"));
            }

            // Only the chosen block is made visible. Its body text is scaled by 1.2 after
            // SharedClass has sized it, so the factor stacks on the user's setting: 30 px becomes
            // 36 px. The scaling also runs when the body view was hidden above.
            if (full_image) {
                ads_layout.findViewById(R.id.ads_content2).setVisibility(View.GONE);
                ads_layout.findViewById(R.id.ads_content).setVisibility(View.VISIBLE);
                ((TextView)ads_layout.findViewById(R.id.body_text).findViewById(R.id.word)).setTextSize(TypedValue.COMPLEX_UNIT_PX, ((TextView)ads_layout.findViewById(R.id.body_text).findViewById(R.id.word)).getTextSize() * 1.20f);
            } else {
                ads_layout.findViewById(R.id.ads_content).setVisibility(View.GONE);
                ads_layout.findViewById(R.id.ads_content2).setVisibility(View.VISIBLE);
                ((TextView)ads_layout.findViewById(R.id.body_text2).findViewById(R.id.word)).setTextSize(TypedValue.COMPLEX_UNIT_PX, ((TextView)ads_layout.findViewById(R.id.body_text2).findViewById(R.id.word)).getTextSize() * 1.20f);
            }
            // The root layout alone is registered with the SDK, as in the other card builders.
            clickableList.clear();
            fbNativeAd.registerViewForInteraction(ads_layout);
        } catch (Exception e) {
            SharedClass.appendLog(e);
            ads_layout = null;
        }
        return ads_layout;
    }

    /**
     * Builds a horizontal banner for a Facebook native ad on the shared setUpNativeBanner layout.
     * light selects the light color scheme for the sponsor label, title and content. Unlike the
     * card builders, it passes an explicit list of clickable views to the SDK.
     */
    public static View generateFBNativeBanner(Activity c, NativeAd fbNativeAd, float ads_width, boolean light) {
        String titleForAd = fbNativeAd.getAdTitle();
        NativeAd.Image iconForAd = fbNativeAd.getAdIcon();
        String titleForAdButton = fbNativeAd.getAdCallToAction();
        String textForAdBody = fbNativeAd.getAdBody();
        // The getters and the tracker event run before the try, so a null ad or null
        // call-to-action text throws to the caller rather than returning null.
        if (titleForAdButton.length() > 0) {
            SharedClass.sendTrackerEvent(c, "Native Ad behavior", "CTA Text by Facebook", titleForAdButton);
        }
        ViewGroup ads_layout;
        try {
            List<View> clickableList = new ArrayList<>();
            // setUpNativeBanner returns null when it fails. The first findViewById after it then
            // throws inside this try, and this method returns null too.
            ads_layout = setUpNativeBanner(c, titleForAd, textForAdBody, titleForAdButton, light);

            ImageView iconView = (ImageView)ads_layout.findViewById(R.id.icon);
            NetworkImageView iconView2 = (NetworkImageView)ads_layout.findViewById(R.id.icon_network);
            // The icon is downloaded only for a non-empty URL, and it joins the clickable list
            // only when shown.
            if (iconForAd != null) {
                if (iconForAd.getUrl().length() > 0) {
                    iconView.setVisibility(View.VISIBLE);
                    iconView2.setVisibility(View.GONE);
                    NativeAd.downloadAndDisplayImage(iconForAd, iconView);
                    clickableList.add(iconView);
                } else {
                    iconView.setVisibility(View.GONE);
                    iconView2.setVisibility(View.GONE);
                }
            } else {
                iconView.setVisibility(View.GONE);
                iconView2.setVisibility(View.GONE);
            }

            final TextView sponsor_tv = (TextView)ads_layout.findViewById(R.id.sponsor);
            final View sponsor_wrapper = ads_layout.findViewById(R.id.sponsor_wrapper);
            sponsor_wrapper.setVisibility(View.VISIBLE);
            sponsor_tv.setVisibility(View.VISIBLE);
            sponsor_tv.setText(R.string.sponsored);
            // The default colors are grey sponsor text and light grey content. light switches the
            // sponsor label to white on bg_round4, and the title and content to word_color and
            // word_color5.
            sponsor_tv.setTextColor(Color.parseColor("#999999"));
            if (light) {
                sponsor_tv.setTextColor(Color.parseColor("#ffffff"));
                sponsor_wrapper.setBackgroundResource(R.drawable.bg_round4);
            }
            clickableList.add(sponsor_wrapper);

            TextView titleView = (TextView)ads_layout.findViewById(R.id.title);
            TextView contentView = (TextView)ads_layout.findViewById(R.id.content);
            contentView.setTextColor(Color.parseColor("#cccccc"));
            if (light) {
                titleView.setTextColor(c.getResources().getColor(R.color.word_color));
                contentView.setTextColor(c.getResources().getColor(R.color.word_color5));
            }

            titleForAd.replace("\n","");
            // The title bar, the call-to-action and the content join the shown icon and the
            // sponsor badge in the list handed to the SDK below.
            clickableList.add(ads_layout.findViewById(R.id.title_bar));
            clickableList.add(ads_layout.findViewById(R.id.call_to_action));
            clickableList.add(contentView);

            ((ViewGroup)ads_layout.findViewById(R.id.provider_icon)).addView(new com.facebook.ads.AdChoicesView(c, fbNativeAd, true));
            // The provider slot is pinned to the top-right corner. The cast requires its parent in
            // native_ad_layout_banner3 to be a FrameLayout.
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)ads_layout.findViewById(R.id.provider_icon).getLayoutParams();
            lp.gravity = Gravity.RIGHT | Gravity.TOP;
            ads_layout.findViewById(R.id.provider_icon).setLayoutParams(lp);

            // The two-argument registration receives the root together with the collected views.
            fbNativeAd.registerViewForInteraction(ads_layout, clickableList);
        } catch (Exception e) {
            SharedClass.appendLog(e);
            ads_layout = null;
        }
        return ads_layout;
    }

    /**
     * Builds the list-style card for a Flurry native ad. It reads the assets by name, loads the
     * sponsor logo into the header and the secondary image into the icon slot, then lays out the
     * call-to-action and body rows by the same rules as generateFBNative. No click registration
     * happens here.
     */
    public static View generateFlurryNative(Context c, FlurryAdNative mFlurryAdNative) {
        String titleForAd = "";
        String iconForAd = "";
        String titleForAdButton = "";
        String textForAdBody = "";
        String sponsorText = "";
        String sponsorIcon = "";
        // The asset list is copied into an array and scanned once. A name that appears twice keeps
        // its last value, unknown names are ignored, and a missing asset leaves its field as an
        // empty string rather than null.
        FlurryAdNativeAsset[] asset_list = new FlurryAdNativeAsset[mFlurryAdNative.getAssetList().size()];
        mFlurryAdNative.getAssetList().toArray(asset_list);
        for (int i=0;i<asset_list.length;i++) {
            FlurryAdNativeAsset asset = asset_list[i];
            if (asset.getName().equals("source")) {
                sponsorText = asset.getValue();
            } else if (asset.getName().equals("headline")) {
                titleForAd = asset.getValue();
            } else if (asset.getName().equals("summary")) {
                textForAdBody = asset.getValue();
            } else if (asset.getName().equals("callToAction")) {
                titleForAdButton = asset.getValue();
            } else if (asset.getName().equals("secImage")) {
                iconForAd = asset.getValue();
            } else if (asset.getName().equals("secHqBrandingLogo")) {
                sponsorIcon = asset.getValue();
            }
        }
        ViewGroup ads_layout;
        try {
            LayoutInflater inflater = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ads_layout = (ViewGroup) inflater.inflate(R.layout.item_native_ad_layout, null);
            ((TextView)ads_layout.findViewById(R.id.ads_title).findViewById(R.id.title)).setText(R.string.sponsored);
            // A non-empty source name replaces the generic sponsored label in the header.
            if (sponsorText.length() > 0) {
                ((TextView)ads_layout.findViewById(R.id.ads_title).findViewById(R.id.title)).setText(sponsorText);
            }


            // Sponsor logo: a value starting with http is fetched over the network, any other
            // value is treated as a URI, and an empty value shows the tinted starburst drawable.
            // Every branch sizes the logo to a third of native_ads_icon_size in integer pixels: a
            // 100 px dimension gives 33.
            ImageView iconView = (ImageView)ads_layout.findViewById(R.id.icon_sponsor);
            NetworkImageView iconView2 = (NetworkImageView)ads_layout.findViewById(R.id.icon_sponsor_network);
            if (sponsorIcon.length() > 0) {
                try {
                    if (sponsorIcon.startsWith("http")) {
                        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)iconView2.getLayoutParams();
                        lp.width = (int) c.getResources().getDimension(R.dimen.native_ads_icon_size) / 3;
                        lp.height = (int) c.getResources().getDimension(R.dimen.native_ads_icon_size) / 3;
                        iconView2.setLayoutParams(lp);

                        // The logo is downloaded and decoded on the calling thread so it can go
                        // through SharedClass.setTint with theme_color. If any step throws,
                        // Volley's image loader from MySingleton loads the URL into the same view
                        // instead. The connection is disconnected in finally on both paths.
                        HttpURLConnection connection = null;
                        try {
                            URL url = new URL(sponsorIcon);
                            connection = (HttpURLConnection) url.openConnection();
                            connection.connect();
                            InputStream input = connection.getInputStream();
                            Bitmap bitmap = BitmapFactory.decodeStream(input); //This gets the image
                            closeQuietly(input);
                            SharedClass.setTint(c, iconView2, new BitmapDrawable(bitmap), R.color.theme_color, R.color.theme_color, R.color.theme_color, false);
                        } catch (Exception e) {
                            ImageLoader mImageLoader = MySingleton.getInstance(c).getImageLoader();
                            iconView2.setImageUrl(sponsorIcon, mImageLoader);
                        } finally {
                            if (connection != null) {
                                connection.disconnect();
                            }
                        }
                        iconView.setVisibility(View.GONE);
                        iconView2.setVisibility(View.VISIBLE);
                    } else {
                        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)iconView.getLayoutParams();
                        lp.width = (int) c.getResources().getDimension(R.dimen.native_ads_icon_size) / 3;
                        lp.height = (int) c.getResources().getDimension(R.dimen.native_ads_icon_size) / 3;
                        iconView.setLayoutParams(lp);

                        // The URI is set first so the view shows it even if the stream below
                        // cannot be opened. If the stream decodes, the drawable goes through
                        // SharedClass.setTint with theme_color.
                        iconView.setImageURI(Uri.parse(sponsorIcon));
                        try {
                            InputStream inputStream = c.getContentResolver().openInputStream(Uri.parse(sponsorIcon));
                            Drawable d = Drawable.createFromStream(inputStream, sponsorIcon);
                            closeQuietly(inputStream);
                            SharedClass.setTint(c, iconView, d, R.color.theme_color, R.color.theme_color, R.color.theme_color, false);
                        } catch (Exception e) {
                            iconView.setImageURI(Uri.parse(sponsorIcon));
                        }
                        iconView.setVisibility(View.VISIBLE);
                        iconView2.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    // If either loading path throws outside its own fallback, the header shows the
                    // tinted starburst at the same size.
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)iconView.getLayoutParams();
                    lp.width = (int) c.getResources().getDimension(R.dimen.native_ads_icon_size) / 3;
                    lp.height = (int) c.getResources().getDimension(R.dimen.native_ads_icon_size) / 3;
                    iconView.setLayoutParams(lp);

                    SharedClass.setTint(c, iconView, R.drawable.starburst, R.color.theme_color, R.color.theme_color, R.color.theme_color, false);
                    iconView.setVisibility(View.VISIBLE);
                    iconView2.setVisibility(View.GONE);
                }
            } else {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)iconView.getLayoutParams();
                lp.width = (int) c.getResources().getDimension(R.dimen.native_ads_icon_size) / 3;
                lp.height = (int) c.getResources().getDimension(R.dimen.native_ads_icon_size) / 3;
                iconView.setLayoutParams(lp);

                SharedClass.setTint(c, iconView, R.drawable.starburst, R.color.theme_color, R.color.theme_color, R.color.theme_color, false);
                iconView.setVisibility(View.VISIBLE);
                iconView2.setVisibility(View.GONE);
            }


            SharedClass.resizePadding(ads_layout.findViewById(R.id.ads_title).findViewById(R.id.title), c);
            SharedClass.resizeTextView((TextView) ads_layout.findViewById(R.id.ads_title).findViewById(R.id.title), c);
            // The header's more button is hidden because this variant uses the full call-to-action
            // button.
            ads_layout.findViewById(R.id.btn_more).setVisibility(View.GONE);
            Button btn_cta = (Button) ads_layout.findViewById(R.id.call_to_action);
            // The same locals are reused for the main icon slot, which the secImage asset fills.
            iconView = (ImageView)ads_layout.findViewById(R.id.icon);
            iconView2 = (NetworkImageView)ads_layout.findViewById(R.id.icon_network);
            if (iconForAd != null) {
                if (iconForAd.length() > 0) {
                    try {
                        // A URL goes to Volley's NetworkImageView; any other string is set as a
                        // URI on the plain ImageView. Either way, the plain view's params are the
                        // ones sized to native_ads_icon_size, even when the network view is the
                        // one shown.
                        if (iconForAd.startsWith("http")) {
                            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)iconView.getLayoutParams();
                            lp.width = (int) c.getResources().getDimension(R.dimen.native_ads_icon_size);
                            lp.height = (int) c.getResources().getDimension(R.dimen.native_ads_icon_size);
                            iconView.setLayoutParams(lp);
                            ImageLoader mImageLoader = MySingleton.getInstance(c).getImageLoader();
                            iconView2.setImageUrl(iconForAd, mImageLoader);
                            iconView.setVisibility(View.GONE);
                            iconView2.setVisibility(View.VISIBLE);
                        } else {
                            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)iconView.getLayoutParams();
                            lp.width = (int) c.getResources().getDimension(R.dimen.native_ads_icon_size);
                            lp.height = (int) c.getResources().getDimension(R.dimen.native_ads_icon_size);
                            iconView.setLayoutParams(lp);
                            iconView.setImageURI(Uri.parse(iconForAd));
                            iconView.setVisibility(View.VISIBLE);
                            iconView2.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        iconView.setVisibility(View.GONE);
                        iconView2.setVisibility(View.GONE);
                    }
                } else {
                    iconView.setVisibility(View.GONE);
                    iconView2.setVisibility(View.GONE);
                }
            } else {
                iconView.setVisibility(View.GONE);
                iconView2.setVisibility(View.GONE);
            }
            // The tracker call casts the context to Activity, inside the try.
            if (titleForAdButton.length() > 0) {
                SharedClass.sendTrackerEvent((Activity) c, "Native Ad behavior", "CTA Text by Flurry", titleForAdButton);
            }
            // An empty call-to-action hides the button and adds bottom padding to the wrapper
            // instead. Otherwise the text goes through the cta_list lookup and the button is shown
            // and resized.
            if (titleForAdButton.length() > 0) {
                if (titleForAdButton.length() > 0) {
                    String[] cta_list = c.getResources().getStringArray(R.array.cta_list);
                    String[] cta_str_list = c.getResources().getStringArray(R.array.cta_str_list);
                    btn_cta.setText(titleForAdButton);
                    for (int i=0;i<cta_list.length;i++) {
                        if (cta_list[i].equals(titleForAdButton)) {
                            btn_cta.setText(cta_str_list[i]);
                            break;
                        }
                    }
                }
                btn_cta.setVisibility(View.VISIBLE);
                SharedClass.resizeTextView(btn_cta, c);
                SharedClass.resizePadding(btn_cta, c);
            } else {
                btn_cta.setVisibility(View.GONE);
                ads_layout.findViewById(R.id.wrapper).setPadding(0, 0, 0, (int) c.getResources().getDimension(R.dimen.content_margin_half));
                SharedClass.resizePadding(ads_layout.findViewById(R.id.wrapper), c);
            }

            // Title row and body rows follow the same rules and limits as in generateFBNative,
            // without a clickable list.
            ViewGroup wrapper = (ViewGroup)ads_layout.findViewById(R.id.text);
            ViewGroup wrapper2 = (ViewGroup)ads_layout.findViewById(R.id.wrapper);
            View title = inflater.inflate(R.layout.word_list_title2, null);
            TextView titleView = (TextView)title.findViewById(R.id.title);
            SharedClass.resizeTextView(titleView, c);
            SharedClass.resizePadding(title, c);
            wrapper.addView(title);
            String title_text = titleForAd.replace("\n", "").trim();
            if (title_text.length() > 0) {
                titleView.setText(title_text);
                titleView.setSingleLine(false);
            }
            if (textForAdBody != null && textForAdBody.replace("\n","").trim().length() > 0) {
                String[] content_list = textForAdBody.split("\n");
                int add_count = 0;
                for (int i=0;i<content_list.length;i++) {
                    if (content_list[i].trim().length() != 0) {
                        if (add_count >= SharedClass.native_line_limit) {
                            break;
                        }
                        View v = inflater.inflate(R.layout.word_list_item2, null);
                        ((TextView)v.findViewById(R.id.word)).setMaxLines(SharedClass.native_line_limit);
                        ((TextView)v.findViewById(R.id.word)).setEllipsize(TextUtils.TruncateAt.END);
                        v.setPadding((int) c.getResources().getDimension(R.dimen.content_margin), 0, (int) c.getResources().getDimension(R.dimen.content_margin), 0);
                        SharedClass.resizeTextView((TextView)v.findViewById(R.id.word), c);
                        SharedClass.resizePadding((TextView)v.findViewById(R.id.word), c);
                        SharedClass.resizeTextView((TextView)v.findViewById(R.id.bullet), c);
                        SharedClass.resizePadding((TextView)v.findViewById(R.id.bullet), c);
                        v.findViewById(R.id.btn_sound).setVisibility(View.GONE);
                        if (add_count == 0 || (add_count == 1 && SharedClass.font_size_index < 2)) {
                            if (add_count == 0 && title_text.length() == 0) {
                                titleView.setText(content_list[i]);
                                titleView.setSingleLine(false);
                                continue;
                            } else {
                                wrapper.addView(v);
                            }
                        } else {
                            wrapper2.addView(v);
                        }
                        ((TextView)v.findViewById(R.id.word)).setText(content_list[i]);
                        ((TextView)v.findViewById(R.id.word)).setVisibility(View.VISIBLE);
                        add_count++;
                    }
                }
                if (SharedClass.font_size_index < 2) {
                    ((LinearLayout) ads_layout.findViewById(R.id.text)).setGravity(Gravity.CENTER);
                    ((LinearLayout) ads_layout.findViewById(R.id.first_area)).setGravity(Gravity.CENTER);
                }
                // A non-blank body returns here. The empty-body path centers both areas and
                // reaches the shared return below, so both paths hand back the filled layout.
                return ads_layout;
            } else {
                ((LinearLayout) ads_layout.findViewById(R.id.text)).setGravity(Gravity.CENTER);
                ((LinearLayout) ads_layout.findViewById(R.id.first_area)).setGravity(Gravity.CENTER);
            }
        } catch (Exception e) {
            // Errors are logged and turned into a null result.
            SharedClass.appendLog(e);
            ads_layout = null;
        }
        return ads_layout;
    }

    /**
     * Builds the compact Flurry card, the counterpart of generateFBNative2. The call-to-action
     * sits in the header button, no main icon is shown, and the sponsor logo is added as a new
     * view inside provider_icon rather than in the header's icon views.
     */
    public static ViewGroup generateFlurryNative2(Context c, FlurryAdNative mFlurryAdNative) {
        String titleForAd = "";
        String titleForAdButton = "";
        String textForAdBody = "";
        String sponsorText = "";
        String sponsorIcon = "";
        FlurryAdNativeAsset[] asset_list = new FlurryAdNativeAsset[mFlurryAdNative.getAssetList().size()];
        mFlurryAdNative.getAssetList().toArray(asset_list);
        for (int i=0;i<asset_list.length;i++) {
            FlurryAdNativeAsset asset = asset_list[i];
            if (asset.getName().equals("source")) {
                sponsorText = asset.getValue();
            } else if (asset.getName().equals("headline")) {
                titleForAd = asset.getValue();
            } else if (asset.getName().equals("summary")) {
                textForAdBody = asset.getValue();
            } else if (asset.getName().equals("callToAction")) {
                titleForAdButton = asset.getValue();
            } else if (asset.getName().equals("secImage")) {
                asset.getValue();
            } else if (asset.getName().equals("secHqBrandingLogo")) {
                sponsorIcon = asset.getValue();
            }
        }
        // The tracker event runs before the try, so a non-Activity context throws to the caller
        // here.
        if (titleForAdButton.length() > 0) {
            SharedClass.sendTrackerEvent((Activity) c, "Native Ad behavior", "CTA Text by Flurry", titleForAdButton);
        }
        ViewGroup ads_layout;
        try {
            LayoutInflater inflater = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ads_layout = (ViewGroup) inflater.inflate(R.layout.item_native_ad_layout, null);
            ((TextView)ads_layout.findViewById(R.id.ads_title).findViewById(R.id.title)).setText(R.string.sponsored);
            if (sponsorText.length() > 0) {
                ((TextView)ads_layout.findViewById(R.id.ads_title).findViewById(R.id.title)).setText(sponsorText);
            }


            // The header's own sponsor icon views stay hidden. The logo is instead created fresh
            // and added to provider_icon.
            ImageView iconView = (ImageView)ads_layout.findViewById(R.id.icon_sponsor);
            NetworkImageView iconView2 = (NetworkImageView)ads_layout.findViewById(R.id.icon_sponsor_network);
            iconView.setVisibility(View.GONE);
            iconView2.setVisibility(View.GONE);
            if (sponsorIcon.length() > 0) {
                try {
                    if (sponsorIcon.startsWith("http")) {
                        iconView2 = new NetworkImageView(c);
                        // The new logo view is a native_ads_icon_size_small square with
                        // content_margin_half_small of bottom and right margin inside
                        // provider_icon.
                        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int) c.getResources().getDimension(R.dimen.native_ads_icon_size_small), (int) c.getResources().getDimension(R.dimen.native_ads_icon_size_small));
                        lp.bottomMargin = (int) c.getResources().getDimension(R.dimen.content_margin_half_small);
                        lp.rightMargin = (int) c.getResources().getDimension(R.dimen.content_margin_half_small);
                        ((ViewGroup) ads_layout.findViewById(R.id.provider_icon)).addView(iconView2, lp);

                        HttpURLConnection connection = null;
                        try {
                            URL url = new URL(sponsorIcon);
                            connection = (HttpURLConnection) url.openConnection();
                            connection.connect();
                            InputStream input = connection.getInputStream();
                            Bitmap bitmap = BitmapFactory.decodeStream(input); //This gets the image
                            closeQuietly(input);
                            SharedClass.setTint(c, iconView2, new BitmapDrawable(bitmap), R.color.theme_color, R.color.theme_color, R.color.theme_color, false);
                        } catch (Exception e) {
                            ImageLoader mImageLoader = MySingleton.getInstance(c).getImageLoader();
                            iconView2.setImageUrl(sponsorIcon, mImageLoader);
                        } finally {
                            if (connection != null) {
                                connection.disconnect();
                            }
                        }
                    } else {
                        // A non-http value is read as a URI, with the same set-first-then-tint
                        // fallback as generateFlurryNative.
                        iconView = new ImageView(c);
                        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int) c.getResources().getDimension(R.dimen.native_ads_icon_size_small), (int) c.getResources().getDimension(R.dimen.native_ads_icon_size_small));
                        lp.bottomMargin = (int) c.getResources().getDimension(R.dimen.content_margin_half_small);
                        lp.rightMargin = (int) c.getResources().getDimension(R.dimen.content_margin_half_small);
                        ((ViewGroup) ads_layout.findViewById(R.id.provider_icon)).addView(iconView, lp);

                        iconView.setImageURI(Uri.parse(sponsorIcon));
                        try {
                            InputStream inputStream = c.getContentResolver().openInputStream(Uri.parse(sponsorIcon));
                            Drawable d = Drawable.createFromStream(inputStream, sponsorIcon);
                            closeQuietly(inputStream);
                            SharedClass.setTint(c, iconView, d, R.color.theme_color, R.color.theme_color, R.color.theme_color, false);
                        } catch (Exception e) {
                            iconView.setImageURI(Uri.parse(sponsorIcon));
                        }
                    }
                } catch (Exception e) {
                    // If the http branch throws while setting up, a plain image view is added
                    // instead and the value is tried as a URI.
                    iconView = new ImageView(c);
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int) c.getResources().getDimension(R.dimen.native_ads_icon_size_small), (int) c.getResources().getDimension(R.dimen.native_ads_icon_size_small));
                    lp.bottomMargin = (int) c.getResources().getDimension(R.dimen.content_margin_half_small);
                    lp.rightMargin = (int) c.getResources().getDimension(R.dimen.content_margin_half_small);
                    ((ViewGroup) ads_layout.findViewById(R.id.provider_icon)).addView(iconView, lp);

                    iconView.setImageURI(Uri.parse(sponsorIcon));
                    try {
                        InputStream inputStream = c.getContentResolver().openInputStream(Uri.parse(sponsorIcon));
                        Drawable d = Drawable.createFromStream(inputStream, sponsorIcon);
                        closeQuietly(inputStream);
                        SharedClass.setTint(c, iconView, d, R.color.theme_color, R.color.theme_color, R.color.theme_color, false);
                    } catch (Exception e2) {
                        iconView.setImageURI(Uri.parse(sponsorIcon));
                    }
                }
            } else {
                // Without a logo value, the tinted starburst is added to provider_icon.
                iconView = new ImageView(c);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int) c.getResources().getDimension(R.dimen.native_ads_icon_size_small), (int) c.getResources().getDimension(R.dimen.native_ads_icon_size_small));
                lp.bottomMargin = (int) c.getResources().getDimension(R.dimen.content_margin_half_small);
                lp.rightMargin = (int) c.getResources().getDimension(R.dimen.content_margin_half_small);
                ((ViewGroup) ads_layout.findViewById(R.id.provider_icon)).addView(iconView, lp);

                SharedClass.setTint(c, iconView, R.drawable.starburst, R.color.theme_color, R.color.theme_color, R.color.theme_color, false);
            }


            SharedClass.resizePadding(ads_layout.findViewById(R.id.ads_title).findViewById(R.id.title), c);
            SharedClass.resizeTextView((TextView) ads_layout.findViewById(R.id.ads_title).findViewById(R.id.title), c);
            Button btn_cta = (Button) ads_layout.findViewById(R.id.call_to_action);
            // The full-width button is hidden and the wrapper gets bottom padding, since the
            // header button carries the call to action.
            btn_cta.setVisibility(View.GONE);
            ads_layout.findViewById(R.id.wrapper).setPadding(0, 0, 0, (int) c.getResources().getDimension(R.dimen.content_margin_half));
            SharedClass.resizePadding(ads_layout.findViewById(R.id.wrapper), c);
            iconView = (ImageView)ads_layout.findViewById(R.id.icon);
            iconView2 = (NetworkImageView)ads_layout.findViewById(R.id.icon_network);
            iconView.setVisibility(View.GONE);
            iconView2.setVisibility(View.GONE);
            // The header button gets the raw or mapped call-to-action text.
            if (titleForAdButton.length() > 0) {
                String[] cta_list = c.getResources().getStringArray(R.array.cta_list);
                String[] cta_str_list = c.getResources().getStringArray(R.array.cta_str_list);
                ((TextView)ads_layout.findViewById(R.id.ads_title).findViewById(R.id.btn_more)).setText(titleForAdButton);
                for (int i=0;i<cta_list.length;i++) {
                    if (cta_list[i].equals(titleForAdButton)) {
                        ((TextView)ads_layout.findViewById(R.id.ads_title).findViewById(R.id.btn_more)).setText(cta_str_list[i]);
                        break;
                    }
                }
            }
            SharedClass.resizeTextView((TextView)ads_layout.findViewById(R.id.ads_title).findViewById(R.id.btn_more), c);
            SharedClass.resizePadding((TextView)ads_layout.findViewById(R.id.ads_title).findViewById(R.id.btn_more), c);

            ViewGroup wrapper = (ViewGroup)ads_layout.findViewById(R.id.text);
            ViewGroup wrapper2 = (ViewGroup)ads_layout.findViewById(R.id.wrapper);

            // count_content counts a non-blank title and a non-blank body and drives the same
            // title and bullet rules as generateFBNative2.
            int count_content = 0;
            String title_text = titleForAd.replace("\n","").trim();
            if (title_text != null && title_text.length() > 0) {
                count_content++;
            }
            if (textForAdBody != null && textForAdBody.replace("\n","").trim().length() > 0) {
                count_content++;
            }

            // Both parts present: the title becomes a heading row. Only a title: it becomes a
            // bullet-less body-style row.
            if (count_content > 1) {
                View title = inflater.inflate(R.layout.word_list_title2, null);

                TextView titleView = (TextView)title.findViewById(R.id.title);

                SharedClass.resizeTextView(titleView, c);
                SharedClass.resizePadding(title, c);

                wrapper.addView(title);

                titleView.setText(title_text);
                titleView.setSingleLine(false);
            } else if (title_text != null && title_text.length() > 0) {
                View v = inflater.inflate(R.layout.word_list_item2, null);
                v.setPadding((int) c.getResources().getDimension(R.dimen.content_margin), 0, (int) c.getResources().getDimension(R.dimen.content_margin), 0);
                v.findViewById(R.id.bullet).setVisibility(View.GONE);
                SharedClass.resizeTextView((TextView)v.findViewById(R.id.word), c);
                SharedClass.resizePadding((TextView)v.findViewById(R.id.word), c);
                v.findViewById(R.id.btn_sound).setVisibility(View.GONE);

                wrapper.addView(v);

                ((TextView)v.findViewById(R.id.word)).setText(title_text);
            }
            if (textForAdBody != null && textForAdBody.replace("\n","").trim().length() > 0) {
                String[] content_list = textForAdBody.split("\n");
                int add_count = 0;
                for (int i=0;i<content_list.length;i++) {
                    if (content_list[i].trim().length() != 0) {
                        // Up to native_line_limit2 lines are added.
                        if (add_count >= SharedClass.native_line_limit2) {
                            break;
                        }

                        View v = inflater.inflate(R.layout.word_list_item2, null);
                        v.setPadding((int) c.getResources().getDimension(R.dimen.content_margin), 0, (int) c.getResources().getDimension(R.dimen.content_margin), 0);


                        // Bullets and the native_line_limit line cap apply only under a title; a
                        // body alone has its bullets hidden.
                        if (count_content > 1) {
                            ((TextView)v.findViewById(R.id.word)).setEllipsize(TextUtils.TruncateAt.END);
                            SharedClass.resizeTextView((TextView)v.findViewById(R.id.bullet), c);
                            SharedClass.resizePadding((TextView)v.findViewById(R.id.bullet), c);
                            ((TextView)v.findViewById(R.id.word)).setMaxLines(SharedClass.native_line_limit);
                        } else {
                            v.findViewById(R.id.bullet).setVisibility(View.GONE);
                        }
                        SharedClass.resizeTextView((TextView)v.findViewById(R.id.word), c);
                        SharedClass.resizePadding((TextView)v.findViewById(R.id.word), c);

                        v.findViewById(R.id.btn_sound).setVisibility(View.GONE);
                        // The first row goes in the text container and the rest go to wrapper,
                        // unlike generateFBNative2, which keeps all rows in the text container.
                        if (add_count == 0) {
                            wrapper.addView(v);
                        } else {
                            wrapper2.addView(v);
                        }
                        ((TextView)v.findViewById(R.id.word)).setText(content_list[i]);
                        ((TextView)v.findViewById(R.id.word)).setVisibility(View.VISIBLE);
                        add_count++;
                    }
                }
            }
            // Single content gets content_margin_half of top padding, as in the compact Facebook
            // variant.
            if (count_content == 1) {
                wrapper.setPadding(0, (int) c.getResources().getDimension(R.dimen.content_margin_half), 0, 0);
                SharedClass.resizePadding(ads_layout.findViewById(R.id.wrapper), c);
            }
        } catch (Exception e) {
            SharedClass.appendLog(e);
            ads_layout = null;
        }
        return ads_layout;
    }


    /**
     * Flurry counterpart of generateFBNative3, with one complete branch per content block. Both
     * branches load the sponsor logo (downloaded, URI or starburst), use the source asset for the
     * sponsor label, and show a flattened body under the title. Any exception inside the try
     * returns null.
     */
    public static ViewGroup generateFlurryNative3(Context c, FlurryAdNative mFlurryAdNative, Bitmap bigImg) {
        String titleForAd = "";
        String iconForAd = "";
        String titleForAdButton = "";
        String textForAdBody = "";
        String sponsorText = "";
        String sponsorIcon = "";
        FlurryAdNativeAsset[] asset_list = new FlurryAdNativeAsset[mFlurryAdNative.getAssetList().size()];
        mFlurryAdNative.getAssetList().toArray(asset_list);
        for (int i=0;i<asset_list.length;i++) {
            FlurryAdNativeAsset asset = asset_list[i];
            if (asset.getName().equals("source")) {
                sponsorText = asset.getValue();
            } else if (asset.getName().equals("headline")) {
                titleForAd = asset.getValue();
            } else if (asset.getName().equals("summary")) {
                textForAdBody = asset.getValue();
            } else if (asset.getName().equals("callToAction")) {
                titleForAdButton = asset.getValue();
            } else if (asset.getName().equals("secImage")) {
                iconForAd = asset.getValue();
            } else if (asset.getName().equals("secHqBrandingLogo")) {
                sponsorIcon = asset.getValue();
            } else if (asset.getName().equals("secHqImage")) {
                asset.getValue();
            }
        }
        // The tracker event runs before the try, so a wrong context type throws to the caller.
        if (titleForAdButton.length() > 0) {
            SharedClass.sendTrackerEvent((Activity) c, "Native Ad behavior", "CTA Text by Flurry", titleForAdButton);
        }
        try {
            LayoutInflater inflater = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // full_image is true exactly when a bitmap was passed in.
            boolean full_image = true;
            if (bigImg == null) {
                full_image = false;
            }
            SharedClass.appendLog("full_image " + full_image);


            ViewGroup ads_layout = (ViewGroup) inflater.inflate(R.layout.item_native_ad_layout2, null);

            // Image block: the bitmap fills icon, then the same locals are repointed to this
            // block's sponsor icon views.
            if (full_image) {
                ImageView iconView = (ImageView)ads_layout.findViewById(R.id.icon);
                NetworkImageView iconView2 = (NetworkImageView)ads_layout.findViewById(R.id.icon_network);
                iconView.setVisibility(View.GONE);
                iconView2.setVisibility(View.GONE);
                if (bigImg != null) {
                    iconView.setImageBitmap(bigImg);
                    iconView.setVisibility(View.VISIBLE);
                    iconView2.setVisibility(View.GONE);
                } else {
                    iconView.setVisibility(View.GONE);
                    iconView2.setVisibility(View.GONE);
                }


                iconView = (ImageView)ads_layout.findViewById(R.id.icon_sponsor);
                iconView2 = (NetworkImageView)ads_layout.findViewById(R.id.icon_sponsor_network);
                iconView.setVisibility(View.GONE);
                iconView2.setVisibility(View.GONE);
                // The sponsor logo loads the same way as in generateFlurryNative, but its size is
                // left as the layout defines it.
                if (sponsorIcon.length() > 0) {
                    SharedClass.appendLog("sponsorIcon " + sponsorIcon);
                    try {
                        if (sponsorIcon.startsWith("http")) {
                            HttpURLConnection connection = null;
                            try {
                                URL url = new URL(sponsorIcon);
                                connection = (HttpURLConnection) url.openConnection();
                                connection.connect();
                                InputStream input = connection.getInputStream();
                                Bitmap bitmap = BitmapFactory.decodeStream(input); //This gets the image
                                closeQuietly(input);
                                SharedClass.setTint(c, iconView2, new BitmapDrawable(bitmap), R.color.theme_color, R.color.theme_color, R.color.theme_color, false);
                            } catch (Exception e) {
                                ImageLoader mImageLoader = MySingleton.getInstance(c).getImageLoader();
                                iconView2.setImageUrl(sponsorIcon, mImageLoader);
                            } finally {
                                if (connection != null) {
                                    connection.disconnect();
                                }
                            }
                            // The network view is shown whether the tinted bitmap or the Volley
                            // fallback filled it.
                            iconView2.setVisibility(View.VISIBLE);
                        } else {
                            iconView.setImageURI(Uri.parse(sponsorIcon));
                            try {
                                InputStream inputStream = c.getContentResolver().openInputStream(Uri.parse(sponsorIcon));
                                Drawable d = Drawable.createFromStream(inputStream, sponsorIcon);
                                closeQuietly(inputStream);
                                SharedClass.setTint(c, iconView, d, R.color.theme_color, R.color.theme_color, R.color.theme_color, false);
                            } catch (Exception e) {
                                iconView.setImageURI(Uri.parse(sponsorIcon));
                            }
                            iconView.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        iconView.setImageURI(Uri.parse(sponsorIcon));
                        try {
                            InputStream inputStream = c.getContentResolver().openInputStream(Uri.parse(sponsorIcon));
                            Drawable d = Drawable.createFromStream(inputStream, sponsorIcon);
                            closeQuietly(inputStream);
                            SharedClass.setTint(c, iconView, d, R.color.theme_color, R.color.theme_color, R.color.theme_color, false);
                        } catch (Exception e2) {
                            iconView.setImageURI(Uri.parse(sponsorIcon));
                        }
                        iconView.setVisibility(View.VISIBLE);
                    }
                } else {
                    // With no logo value, the tinted starburst drawable fills the plain sponsor
                    // view.
                    SharedClass.setTint(c, iconView, R.drawable.starburst, R.color.theme_color, R.color.theme_color, R.color.theme_color, false);
                    iconView.setVisibility(View.VISIBLE);
                }

                // Same cta_list lookup, placed in the header's more button.
                if (titleForAdButton.length() > 0) {
                    String[] cta_list = c.getResources().getStringArray(R.array.cta_list);
                    String[] cta_str_list = c.getResources().getStringArray(R.array.cta_str_list);
                    ((TextView)ads_layout.findViewById(R.id.ads_title).findViewById(R.id.btn_more)).setText(titleForAdButton);
                    for (int i=0;i<cta_list.length;i++) {
                        if (cta_list[i].equals(titleForAdButton)) {
                            ((TextView)ads_layout.findViewById(R.id.ads_title).findViewById(R.id.btn_more)).setText(cta_str_list[i]);
                            break;
                        }
                    }
                }
                SharedClass.resizeTextView((TextView)ads_layout.findViewById(R.id.ads_title).findViewById(R.id.btn_more), c);
                SharedClass.resizePadding((TextView)ads_layout.findViewById(R.id.ads_title).findViewById(R.id.btn_more), c);

                int count_content = 0;
                String title_text = titleForAd.replace("\n", "").trim();
                // Header and sponsor label: with a title, the title goes in the header and the
                // label shows the source or the sponsored string. With no title but a source, the
                // source goes in the header and the label shows sponsored. With neither, the
                // header shows sponsored and the label is hidden.
                if (title_text != null && title_text.length() > 0) {
                    count_content++;
                    ((TextView)ads_layout.findViewById(R.id.ads_title).findViewById(R.id.title)).setText(title_text);
                    if (sponsorText.length() > 0) {
                        ((TextView)ads_layout.findViewById(R.id.sponsor_title)).setText(sponsorText);
                    } else {
                        ((TextView)ads_layout.findViewById(R.id.sponsor_title)).setText(R.string.sponsored);
                    }
                    SharedClass.resizeTextView((TextView)ads_layout.findViewById(R.id.sponsor_title), c);
                } else if (sponsorText.length() > 0) {
                    ((TextView)ads_layout.findViewById(R.id.ads_title).findViewById(R.id.title)).setText(sponsorText);
                    ((TextView)ads_layout.findViewById(R.id.sponsor_title)).setText(R.string.sponsored);
                    SharedClass.resizeTextView((TextView)ads_layout.findViewById(R.id.sponsor_title), c);
                } else {
                    ((TextView)ads_layout.findViewById(R.id.ads_title).findViewById(R.id.title)).setText(R.string.sponsored);
                    ads_layout.findViewById(R.id.sponsor_title).setVisibility(View.GONE);
                }
                SharedClass.resizePadding(ads_layout.findViewById(R.id.ads_title).findViewById(R.id.title), c);
                SharedClass.resizeTextView((TextView) ads_layout.findViewById(R.id.ads_title).findViewById(R.id.title), c);

                if (textForAdBody != null && textForAdBody.replace("\n","").trim().length() > 0) {
                    count_content++;
                }
                if (textForAdBody != null && textForAdBody.replace("\n","").trim().length() > 0) {
                    // The body gets a small bottom padding only when the sponsor label is still
                    // visible.
                    if (ads_layout.findViewById(R.id.sponsor_title).getVisibility() == View.VISIBLE) {
                        ads_layout.findViewById(R.id.body_text).setPadding(0, 0, 0, (int) c.getResources().getDimension(R.dimen.content_margin_half_small));
                    }
                    SharedClass.resizeTextView((TextView)ads_layout.findViewById(R.id.body_text).findViewById(R.id.word), c);
                    SharedClass.resizePadding((TextView)ads_layout.findViewById(R.id.body_text).findViewById(R.id.word), c);
                    ((TextView)ads_layout.findViewById(R.id.body_text).findViewById(R.id.word)).setMaxLines(SharedClass.native_line_limit2);
                    ((TextView)ads_layout.findViewById(R.id.body_text).findViewById(R.id.word)).setEllipsize(TextUtils.TruncateAt.END);
                    ((TextView)ads_layout.findViewById(R.id.body_text).findViewById(R.id.word)).setText(textForAdBody.replace("\n","").trim());
                    ((TextView)ads_layout.findViewById(R.id.body_text).findViewById(R.id.word)).setVisibility(View.VISIBLE);
                } else {
                    ads_layout.findViewById(R.id.body_text).setVisibility(View.GONE);
                }

                // The image block is shown and the icon block hidden. The body text is then scaled
                // by 1.2 on top of its resized value.
                ads_layout.findViewById(R.id.ads_content).setVisibility(View.VISIBLE);
                ads_layout.findViewById(R.id.ads_content2).setVisibility(View.GONE);
                ((TextView)ads_layout.findViewById(R.id.body_text).findViewById(R.id.word)).setTextSize(TypedValue.COMPLEX_UNIT_PX, ((TextView)ads_layout.findViewById(R.id.body_text).findViewById(R.id.word)).getTextSize() * 1.20f);
            } else {
                // Icon block: the secImage asset fills icon2 when it is a URI, or icon_network2
                // when it is a URL.
                ImageView iconView = (ImageView)ads_layout.findViewById(R.id.icon2);
                NetworkImageView iconView2 = (NetworkImageView)ads_layout.findViewById(R.id.icon_network2);
                iconView.setVisibility(View.GONE);
                iconView2.setVisibility(View.GONE);
                if (iconForAd != null) {
                    if (iconForAd.length() > 0) {
                        try {
                            if (iconForAd.startsWith("http")) {
                                ImageLoader mImageLoader = MySingleton.getInstance(c).getImageLoader();
                                iconView2.setImageUrl(iconForAd, mImageLoader);
                                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)iconView.getLayoutParams();
                                lp.width = (int) c.getResources().getDimension(R.dimen.native_ads_icon_size);
                                lp.height = (int) c.getResources().getDimension(R.dimen.native_ads_icon_size);
                                iconView2.setLayoutParams(lp);
                                iconView.setVisibility(View.GONE);
                                iconView2.setVisibility(View.VISIBLE);
                            } else {
                                iconView.setImageURI(Uri.parse(iconForAd));
                                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)iconView.getLayoutParams();
                                lp.width = (int) c.getResources().getDimension(R.dimen.native_ads_icon_size);
                                lp.height = (int) c.getResources().getDimension(R.dimen.native_ads_icon_size);
                                iconView.setLayoutParams(lp);
                                iconView.setVisibility(View.VISIBLE);
                                iconView2.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            iconView.setVisibility(View.GONE);
                            iconView2.setVisibility(View.GONE);
                        }
                    } else {
                        iconView.setVisibility(View.GONE);
                        iconView2.setVisibility(View.GONE);
                    }
                } else {
                    iconView.setVisibility(View.GONE);
                    iconView2.setVisibility(View.GONE);
                }
                // img_area2 takes the icon width when either icon view ended up visible. Otherwise
                // it is hidden so the text spans the block.
                if (iconView2.getVisibility() == View.VISIBLE || iconView.getVisibility() == View.VISIBLE) {
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)ads_layout.findViewById(R.id.img_area2).getLayoutParams();
                    lp.width = (int) c.getResources().getDimension(R.dimen.native_ads_icon_size);
                    ads_layout.findViewById(R.id.img_area2).setLayoutParams(lp);
                } else {
                    ads_layout.findViewById(R.id.img_area2).setVisibility(View.GONE);
                }


                // The sponsor logo loads into the icon block's own views, by the same rules as the
                // image block.
                iconView = (ImageView)ads_layout.findViewById(R.id.icon_sponsor2);
                iconView2 = (NetworkImageView)ads_layout.findViewById(R.id.icon_sponsor_network2);
                iconView.setVisibility(View.GONE);
                iconView2.setVisibility(View.GONE);
                if (sponsorIcon.length() > 0) {
                    try {
                        if (sponsorIcon.startsWith("http")) {
                            HttpURLConnection connection = null;
                            try {
                                URL url = new URL(sponsorIcon);
                                connection = (HttpURLConnection) url.openConnection();
                                connection.connect();
                                InputStream input = connection.getInputStream();
                                Bitmap bitmap = BitmapFactory.decodeStream(input); //This gets the image
                                closeQuietly(input);
                                SharedClass.setTint(c, iconView2, new BitmapDrawable(bitmap), R.color.theme_color, R.color.theme_color, R.color.theme_color, false);
                            } catch (Exception e) {
                                ImageLoader mImageLoader = MySingleton.getInstance(c).getImageLoader();
                                iconView2.setImageUrl(sponsorIcon, mImageLoader);
                            } finally {
                                if (connection != null) {
                                    connection.disconnect();
                                }
                            }
                            iconView2.setVisibility(View.VISIBLE);
                        } else {
                            iconView.setImageURI(Uri.parse(sponsorIcon));
                            try {
                                InputStream inputStream = c.getContentResolver().openInputStream(Uri.parse(sponsorIcon));
                                Drawable d = Drawable.createFromStream(inputStream, sponsorIcon);
                                closeQuietly(inputStream);
                                SharedClass.setTint(c, iconView, d, R.color.theme_color, R.color.theme_color, R.color.theme_color, false);
                            } catch (Exception e) {
                                iconView.setImageURI(Uri.parse(sponsorIcon));
                            }
                            iconView.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        iconView.setImageURI(Uri.parse(sponsorIcon));
                        try {
                            InputStream inputStream = c.getContentResolver().openInputStream(Uri.parse(sponsorIcon));
                            Drawable d = Drawable.createFromStream(inputStream, sponsorIcon);
                            closeQuietly(inputStream);
                            SharedClass.setTint(c, iconView, d, R.color.theme_color, R.color.theme_color, R.color.theme_color, false);
                        } catch (Exception e2) {
                            iconView.setImageURI(Uri.parse(sponsorIcon));
                        }
                        iconView.setVisibility(View.VISIBLE);
                    }
                } else {
                    SharedClass.setTint(c, iconView, R.drawable.starburst, R.color.theme_color, R.color.theme_color, R.color.theme_color, false);
                    iconView.setVisibility(View.VISIBLE);
                }

                // In this block the raw call-to-action text is set without the cta_list lookup
                // used in the image block.
                if (titleForAdButton.length() > 0) {
                    ((TextView)ads_layout.findViewById(R.id.ads_title).findViewById(R.id.btn_more)).setText(titleForAdButton);
                }
                SharedClass.resizeTextView((TextView)ads_layout.findViewById(R.id.ads_title).findViewById(R.id.btn_more), c);
                SharedClass.resizePadding((TextView)ads_layout.findViewById(R.id.ads_title).findViewById(R.id.btn_more), c);

                // The header and sponsor label follow the same three cases as the image block,
                // using sponsor_title2.
                int count_content = 0;
                String title_text = titleForAd.replace("\n", "").trim();
                if (title_text != null && title_text.length() > 0) {
                    count_content++;
                    ((TextView)ads_layout.findViewById(R.id.ads_title).findViewById(R.id.title)).setText(title_text);
                    if (sponsorText.length() > 0) {
                        ((TextView)ads_layout.findViewById(R.id.sponsor_title2)).setText(sponsorText);
                    } else {
                        ((TextView)ads_layout.findViewById(R.id.sponsor_title2)).setText(R.string.sponsored);
                    }
                    SharedClass.resizeTextView((TextView)ads_layout.findViewById(R.id.sponsor_title2), c);
                } else if (sponsorText.length() > 0) {
                    ((TextView)ads_layout.findViewById(R.id.ads_title).findViewById(R.id.title)).setText(sponsorText);
                    ((TextView)ads_layout.findViewById(R.id.sponsor_title2)).setText(R.string.sponsored);
                    SharedClass.resizeTextView((TextView)ads_layout.findViewById(R.id.sponsor_title2), c);
                } else {
                    ((TextView)ads_layout.findViewById(R.id.ads_title).findViewById(R.id.title)).setText(R.string.sponsored);
                    ads_layout.findViewById(R.id.sponsor_title2).setVisibility(View.GONE);
                }
                SharedClass.resizePadding(ads_layout.findViewById(R.id.ads_title).findViewById(R.id.title), c);
                SharedClass.resizeTextView((TextView) ads_layout.findViewById(R.id.ads_title).findViewById(R.id.title), c);

                if (textForAdBody != null && textForAdBody.replace("\n","").trim().length() > 0) {
                    count_content++;
                }
                if (textForAdBody != null && textForAdBody.replace("\n","").trim().length() > 0) {
                    // The body padding again depends on whether this block's sponsor label is
                    // visible.
                    if (ads_layout.findViewById(R.id.sponsor_title2).getVisibility() == View.VISIBLE) {
                        ads_layout.findViewById(R.id.body_text2).setPadding(0, 0, 0, (int) c.getResources().getDimension(R.dimen.content_margin_half_small));
                    }
                    SharedClass.resizeTextView((TextView)ads_layout.findViewById(R.id.body_text2).findViewById(R.id.word), c);
                    SharedClass.resizePadding((TextView)ads_layout.findViewById(R.id.body_text2).findViewById(R.id.word), c);
                    ((TextView)ads_layout.findViewById(R.id.body_text2).findViewById(R.id.word)).setMaxLines(SharedClass.native_line_limit2);
                    ((TextView)ads_layout.findViewById(R.id.body_text2).findViewById(R.id.word)).setEllipsize(TextUtils.TruncateAt.END);
                    ((TextView)ads_layout.findViewById(R.id.body_text2).findViewById(R.id.word)).setText(textForAdBody.replace("\n","").trim());
                    ((TextView)ads_layout.findViewById(R.id.body_text2).findViewById(R.id.word)).setVisibility(View.VISIBLE);
                } else {
                    ads_layout.findViewById(R.id.body_text2).setVisibility(View.GONE);
                }

                // The icon block is shown and its body text is scaled by 1.2.
                ads_layout.findViewById(R.id.ads_content).setVisibility(View.GONE);
                ads_layout.findViewById(R.id.ads_content2).setVisibility(View.VISIBLE);
                ((TextView)ads_layout.findViewById(R.id.body_text2).findViewById(R.id.word)).setTextSize(TypedValue.COMPLEX_UNIT_PX, ((TextView)ads_layout.findViewById(R.id.body_text2).findViewById(R.id.word)).getTextSize() * 1.20f);
            }
            // Both branches reach this return with the filled layout.
            return ads_layout;
        } catch (Exception e) {
            SharedClass.appendLog(e);
            return null;
        }
    }

    /**
     * Banner form of a Flurry ad on the setUpNativeBanner layout. It adds secImage as the banner
     * icon, puts the sponsor logo in provider_icon pinned top-right, and moves long source names
     * into a second sponsor slot. Everything, including reading the assets, is inside the try, so
     * any failure returns null.
     */
    public static View generateFlurryNativeBanner(Activity c, FlurryAdNative mFlurryAdNative, float ads_width, boolean light) {
        ViewGroup ads_layout;
        try {
            String titleForAd = "";
            String iconForAd = "";
            String textForAdBody = "";
            String titleForAdButton = "";
            String sponsorText = "";
            String sponsorIcon = "";
            // Assets are read by name as in the card builders; the last value wins for repeated
            // names.
            FlurryAdNativeAsset[] asset_list = new FlurryAdNativeAsset[mFlurryAdNative.getAssetList().size()];
            mFlurryAdNative.getAssetList().toArray(asset_list);
            for (int i=0;i<asset_list.length;i++) {
                FlurryAdNativeAsset asset = asset_list[i];
                if (asset.getName().equals("source")) {
                    sponsorText = asset.getValue();
                } else if (asset.getName().equals("headline")) {
                    titleForAd = asset.getValue();
                } else if (asset.getName().equals("summary")) {
                    textForAdBody = asset.getValue();
                } else if (asset.getName().equals("callToAction")) {
                    titleForAdButton = asset.getValue();
                } else if (asset.getName().equals("secImage")) {
                    iconForAd = asset.getValue();
                } else if (asset.getName().equals("secHqBrandingLogo")) {
                    sponsorIcon = asset.getValue();
                }
            }
            LayoutInflater inflater = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The tracker call casts nothing here because the parameter is already an Activity.
            if (titleForAdButton.length() > 0) {
                SharedClass.sendTrackerEvent(c, "Native Ad behavior", "CTA Text by Flurry", titleForAdButton);
            }
            ads_layout = setUpNativeBanner(c, titleForAd, textForAdBody, titleForAdButton, light);
            // setUpNativeBanner always makes the call-to-action visible. Here it is hidden again
            // when the ad supplies no text.
            if (titleForAdButton.length() > 0) {
                ads_layout.findViewById(R.id.call_to_action).setVisibility(View.VISIBLE);
            } else {
                ads_layout.findViewById(R.id.call_to_action).setVisibility(View.GONE);
            }

            ImageView iconView = (ImageView)ads_layout.findViewById(R.id.icon);
            NetworkImageView iconView2 = (NetworkImageView)ads_layout.findViewById(R.id.icon_network);
            // A URL goes to the Volley view, any other value is set as a URI, and failures or
            // empty values hide both icon views.
            if (iconForAd != null) {
                if (iconForAd.length() > 0) {
                    try {
                        if (iconForAd.startsWith("http")) {
                            ImageLoader mImageLoader = MySingleton.getInstance(c).getImageLoader();
                            iconView2.setImageUrl(iconForAd, mImageLoader);
                            iconView.setVisibility(View.GONE);
                            iconView2.setVisibility(View.VISIBLE);
                        } else {
                            iconView.setImageURI(Uri.parse(iconForAd));
                            iconView.setVisibility(View.VISIBLE);
                            iconView2.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        iconView.setVisibility(View.GONE);
                        iconView2.setVisibility(View.GONE);
                    }
                } else {
                    iconView.setVisibility(View.GONE);
                    iconView2.setVisibility(View.GONE);
                }
            } else {
                iconView.setVisibility(View.GONE);
                iconView2.setVisibility(View.GONE);
            }
            // The sponsor logo becomes a new view, img_icon_size_small square, inside
            // provider_icon. Its tint is theme_color when light and background_color otherwise.
            // Download failures fall back to Volley, non-http values are read as URIs, and an
            // empty value uses the starburst.
            if (sponsorIcon.length() > 0) {
                SharedClass.appendLog("sponsorIcon " + sponsorIcon);
                try {
                    if (sponsorIcon.startsWith("http")) {
                        NetworkImageView sponsorView = new NetworkImageView(c);
                        HttpURLConnection connection = null;
                        try {
                            URL url = new URL(sponsorIcon);
                            connection = (HttpURLConnection) url.openConnection();
                            connection.connect();
                            InputStream input = connection.getInputStream();
                            Bitmap bitmap = BitmapFactory.decodeStream(input); //This gets the image
                            closeQuietly(input);
                            // The tint choice depends only on light; the same pair of colors is
                            // used in every loading branch.
                            if (light) {
                                SharedClass.setTint(c, sponsorView, new BitmapDrawable(bitmap), R.color.theme_color, R.color.theme_color, R.color.theme_color, false);
                            } else {
                                SharedClass.setTint(c, sponsorView, new BitmapDrawable(bitmap), R.color.background_color, R.color.background_color, R.color.background_color, false);
                            }
                        } catch (Exception e) {
                            ImageLoader mImageLoader = MySingleton.getInstance(c).getImageLoader();
                            sponsorView.setImageUrl(sponsorIcon, mImageLoader);
                        } finally {
                            if (connection != null) {
                                connection.disconnect();
                            }
                        }
                        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int) c.getResources().getDimension(R.dimen.img_icon_size_small), (int) c.getResources().getDimension(R.dimen.img_icon_size_small));
                        ((ViewGroup)ads_layout.findViewById(R.id.provider_icon)).addView(sponsorView, lp);
                    } else {
                        ImageView sponsorView = new ImageView(c);
                        sponsorView.setImageURI(Uri.parse(sponsorIcon));
                        try {
                            InputStream inputStream = c.getContentResolver().openInputStream(Uri.parse(sponsorIcon));
                            Drawable d = Drawable.createFromStream(inputStream, sponsorIcon);
                            closeQuietly(inputStream);
                            if (light) {
                                SharedClass.setTint(c, sponsorView, d, R.color.theme_color, R.color.theme_color, R.color.theme_color, false);
                            } else {
                                SharedClass.setTint(c, sponsorView, d, R.color.background_color, R.color.background_color, R.color.background_color, false);
                            }
                        } catch (Exception e) {
                            sponsorView.setImageURI(Uri.parse(sponsorIcon));
                        }
                        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int) c.getResources().getDimension(R.dimen.img_icon_size_small), (int) c.getResources().getDimension(R.dimen.img_icon_size_small));
                        ((ViewGroup)ads_layout.findViewById(R.id.provider_icon)).addView(sponsorView, lp);
                    }
                } catch (Exception e) {
                    ImageView sponsorView = new ImageView(c);
                    sponsorView.setImageURI(Uri.parse(sponsorIcon));
                    try {
                        InputStream inputStream = c.getContentResolver().openInputStream(Uri.parse(sponsorIcon));
                        Drawable d = Drawable.createFromStream(inputStream, sponsorIcon);
                        closeQuietly(inputStream);
                        if (light) {
                            SharedClass.setTint(c, sponsorView, d, R.color.theme_color, R.color.theme_color, R.color.theme_color, false);
                        } else {
                            SharedClass.setTint(c, sponsorView, d, R.color.background_color, R.color.background_color, R.color.background_color, false);
                        }
                    } catch (Exception e2) {
                        sponsorView.setImageURI(Uri.parse(sponsorIcon));
                    }
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int) c.getResources().getDimension(R.dimen.img_icon_size_small), (int) c.getResources().getDimension(R.dimen.img_icon_size_small));
                    ((ViewGroup)ads_layout.findViewById(R.id.provider_icon)).addView(sponsorView, lp);
                }
            } else {
                ImageView sponsorView = new ImageView(c);
                if (light) {
                    SharedClass.setTint(c, sponsorView, R.drawable.starburst, R.color.theme_color, R.color.theme_color, R.color.theme_color, false);
                } else {
                    SharedClass.setTint(c, sponsorView, R.drawable.starburst, R.color.background_color, R.color.background_color, R.color.background_color, false);
                }
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int) c.getResources().getDimension(R.dimen.img_icon_size_small), (int) c.getResources().getDimension(R.dimen.img_icon_size_small));
                ((ViewGroup)ads_layout.findViewById(R.id.provider_icon)).addView(sponsorView, lp);
            }
            // provider_icon is pinned to the top-right corner; the cast requires a FrameLayout
            // parent.
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)ads_layout.findViewById(R.id.provider_icon).getLayoutParams();
            lp.gravity = Gravity.RIGHT | Gravity.TOP;
            ads_layout.findViewById(R.id.provider_icon).setLayoutParams(lp);

            TextView titleView = (TextView)ads_layout.findViewById(R.id.title);
            TextView contentView = (TextView)ads_layout.findViewById(R.id.content);
            // Content defaults to light grey; light switches the title and content to word_color
            // and word_color5.
            contentView.setTextColor(Color.parseColor("#cccccc"));
            if (light) {
                titleView.setTextColor(c.getResources().getColor(R.color.word_color));
                contentView.setTextColor(c.getResources().getColor(R.color.word_color5));
            }

            // The sponsor badge starts in the first slot with the sponsored string.
            TextView sponsor_tv = (TextView)ads_layout.findViewById(R.id.sponsor);
            View sponsor_wrapper = ads_layout.findViewById(R.id.sponsor_wrapper);
            sponsor_wrapper.setVisibility(View.VISIBLE);
            sponsor_tv.setVisibility(View.VISIBLE);
            sponsor_tv.setText(R.string.sponsored);
            if (sponsorText.length() > 0) {
                // A source name longer than the nine characters of "Sponsored", or one containing
                // a space, moves to the sponsor2 slot, and the call-to-action is hidden. Example:
                // "Shop" stays in the first slot, while "Shop Now" and "Marketplace" (11
                // characters) move.
                if (sponsorText.length() > "Sponsored".length() || sponsorText.contains(" ")) {
                    sponsor_wrapper.setVisibility(View.GONE);
                    sponsor_tv.setVisibility(View.GONE);
                    ads_layout.findViewById(R.id.call_to_action).setVisibility(View.GONE);
                    // sponsor_tv and sponsor_wrapper are repointed so the text and colors set
                    // below land in the second slot.
                    sponsor_tv = (TextView)ads_layout.findViewById(R.id.sponsor2);
                    sponsor_wrapper = ads_layout.findViewById(R.id.sponsor_wrapper2);
                    sponsor_wrapper.setVisibility(View.VISIBLE);
                    sponsor_tv.setVisibility(View.VISIBLE);
                }
                // Without a source name, the label keeps the sponsored string.
                sponsor_tv.setText(sponsorText);
            }
            // Colors are applied after the slot is chosen, so they reach whichever slot is shown.
            sponsor_tv.setTextColor(Color.parseColor("#999999"));
            if (light) {
                sponsor_tv.setTextColor(Color.parseColor("#ffffff"));
                sponsor_wrapper.setBackgroundResource(R.drawable.bg_round4);
            }
        } catch (Exception e) {
            SharedClass.appendLog(e);
            ads_layout = null;
        }
        return ads_layout;
    }

    /**
     * Estimates the height of str wrapped to width pixels: the getTextLine count times the bounds
     * height of the newline-free text. Example: 4 lines with a 20 px bounding box gives 80. The
     * bounds height covers the glyphs actually present, not the font's full line spacing.
     */
    public static float getTextHeight(Paint paint, float width, String str) {
        int line_count = getTextLine(paint, width, str);
        Rect rect = new Rect();
        // Newlines are removed before measuring so the height is that of a single line of these
        // glyphs.
        paint.getTextBounds(str.replace("\n",""), 0, str.replace("\n","").length(), rect);
        return rect.height() * line_count; // return the height
    }
    /**
     * Estimates how many lines str needs at width pixels: its measured bounds width divided by
     * width and rounded up, plus one per newline. Example: bounds of 250 px, width 100 and one
     * newline give ceil(2.5) + 1 = 4. Word breaks are not considered, and width should be
     * positive, because zero makes the division infinite.
     */
    public static int getTextLine(Paint paint, float width, String str) {
        int count_newline = 0;
        for (int i=0;i<str.length();i++) {
            if (str.charAt(i) == '\n') {
                count_newline++;
            }
        }

        Rect rect = new Rect();
        paint.getTextBounds(str, 0, str.length(), rect);
        // The doubles keep the division fractional before ceil, so 250 / 100 rounds up to 3
        // instead of truncating to 2.
        return (int)Math.ceil((rect.width() * 1.00d) / (width * 1.00d)) + count_newline;
    }
    /**
     * Same estimate without rounding: the newline count plus bounds width over width. The example
     * above gives 1 + 2.5 = 3.5.
     */
    public static float getTextLineRatio(Paint paint, float width, String str) {
        int count_newline = 0;
        for (int i=0;i<str.length();i++) {
            if (str.charAt(i) == '\n') {
                count_newline++;
            }
        }

        Rect rect = new Rect();
        paint.getTextBounds(str, 0, str.length(), rect);
        return count_newline + (((float)rect.width()) / (1.00f * width));
    }
    /**
     * Returns the bounds height of str as given. The first getTextBounds call on the newline-free
     * copy is overwritten by the second.
     */
    public static int getTextLineHeight(Paint paint, String str) {
        Rect rect = new Rect();
        paint.getTextBounds(str.replace("\n",""), 0, str.replace("\n","").length(), rect);
        paint.getTextBounds(str, 0, str.length(), rect);
        return rect.height(); // return the height
    }

    /**
     * Banner for a Google AdMob native content ad. It picks a logo or the first image, fills the
     * setUpNativeBanner layout, registers the logo, headline, body and call-to-action views with
     * the supplied NativeContentAdView, binds the ad, and adds the banner inside that view. The
     * returned value is the inner banner, whose parent is now adView.
     */
    public static View generateContentAdBanner(Activity c, NativeContentAd contentAd, NativeContentAdView adView, float ads_width, boolean light) {
        String titleForAd = contentAd.getHeadline().toString();
        String titleForAdButton = contentAd.getCallToAction().toString();
        String textForAdBody = contentAd.getBody().toString();
        // The headline, call-to-action and body are converted with toString before the try, so a
        // missing asset throws to the caller.
        if (titleForAdButton.length() > 0) {
            SharedClass.sendTrackerEvent(c, "Native Ad behavior", "CTA Text by Content Ad", contentAd.getCallToAction().toString());
        }
        ViewGroup ads_layout;
        try {
            LayoutInflater inflater = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ads_layout = setUpNativeBanner(c, titleForAd, textForAdBody, titleForAdButton, light);

            // At most one of image and image_uri ends up non-null; both stay null when no source
            // applies.
            Drawable image = null;
            Uri image_uri = null;
            // Sources are tried in order: a logo drawable with positive intrinsic width and
            // height, then a non-empty logo URI, then the first image's drawable or non-empty URI.
            if (contentAd.getLogo() != null && contentAd.getLogo().getDrawable() != null && contentAd.getLogo().getDrawable().getIntrinsicWidth() > 0 && contentAd.getLogo().getDrawable().getIntrinsicHeight() > 0) {
                image = contentAd.getLogo().getDrawable();
            } else if (contentAd.getLogo() != null && contentAd.getLogo().getUri() != null && contentAd.getLogo().getUri().toString().length() > 0) {
                image_uri = contentAd.getLogo().getUri();
            } else if (contentAd.getImages().size() > 0) {
                if (contentAd.getImages().get(0).getDrawable() != null) {
                    image = contentAd.getImages().get(0).getDrawable();
                } else if (contentAd.getImages().get(0).getUri() != null && contentAd.getImages().get(0).getUri().toString().length() > 0) {
                    image_uri = contentAd.getImages().get(0).getUri();
                }
            }
            ImageView iconView = (ImageView)ads_layout.findViewById(R.id.icon);
            NetworkImageView iconView2 = (NetworkImageView)ads_layout.findViewById(R.id.icon_network);
            // Because at most one source is set, the order of these branches does not change which
            // source is shown.
            if (image_uri != null) {
                // An http URI loads through Volley into the network view; any other URI goes to
                // setImageURI. Whichever view shows the image is the one registered as the logo
                // view.
                if (image_uri.toString().startsWith("http")) {
                    ImageLoader mImageLoader = MySingleton.getInstance(c).getImageLoader();
                    iconView2.setImageUrl(image_uri.toString(), mImageLoader);
                    iconView2.setVisibility(View.VISIBLE);
                    iconView.setVisibility(View.GONE);
                    adView.setLogoView(iconView2);
                } else {
                    iconView.setImageURI(image_uri);
                    iconView.setVisibility(View.VISIBLE);
                    iconView2.setVisibility(View.GONE);
                    adView.setLogoView(iconView);
                }
            } else {
                // A drawable is used only with positive intrinsic size. Otherwise both icon views
                // are hidden and no logo view is registered.
                if (image != null && image.getIntrinsicWidth() > 0 && image.getIntrinsicHeight() > 0) {
                    iconView.setImageDrawable(image);
                    iconView.setVisibility(View.VISIBLE);
                    iconView2.setVisibility(View.GONE);
                    adView.setLogoView(iconView);
                } else {
                    iconView.setVisibility(View.GONE);
                    iconView2.setVisibility(View.GONE);
                }
            }

            final TextView sponsor_tv = (TextView)ads_layout.findViewById(R.id.sponsor);
            final View sponsor_wrapper = ads_layout.findViewById(R.id.sponsor_wrapper);
            sponsor_wrapper.setVisibility(View.VISIBLE);
            sponsor_tv.setVisibility(View.VISIBLE);
            sponsor_tv.setText(R.string.sponsored);
            // Same sponsor and text colors as the Facebook banner, with light switching to white
            // on bg_round4.
            sponsor_tv.setTextColor(Color.parseColor("#999999"));
            if (light) {
                sponsor_tv.setTextColor(Color.parseColor("#ffffff"));
                sponsor_wrapper.setBackgroundResource(R.drawable.bg_round4);
            }

            TextView titleView = (TextView)ads_layout.findViewById(R.id.title);
            TextView contentView = (TextView)ads_layout.findViewById(R.id.content);
            contentView.setTextColor(Color.parseColor("#cccccc"));
            if (light) {
                titleView.setTextColor(c.getResources().getColor(R.color.word_color));
                contentView.setTextColor(c.getResources().getColor(R.color.word_color5));
            }


            // The asset views are registered with the ad view before setNativeAd binds the ad to
            // them.
            adView.setCallToActionView(ads_layout.findViewById(R.id.call_to_action));
            adView.setHeadlineView(titleView);
            adView.setBodyView(contentView);
            adView.setNativeAd(contentAd);
            // The banner fills the ad view. Because it is now a child of adView, adding the
            // returned view to another parent throws unless it is first removed.
            adView.addView(ads_layout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            return ads_layout;
        } catch (Exception e) {
            // Failures are logged and returned as null.
            SharedClass.appendLog(e);
            return null;
        }
    }

    /**
     * Same flow as generateContentAdBanner for an app-install ad. It uses the ad's icon in place
     * of the logo and registers it with setIconView.
     */
    public static View generateInstallAdBanner(Activity c, NativeAppInstallAd installAd, NativeAppInstallAdView adView, float ads_width, boolean light) {
        String titleForAd = installAd.getHeadline().toString();
        String titleForAdButton = installAd.getCallToAction().toString();
        String textForAdBody = installAd.getBody().toString();
        if (titleForAdButton.length() > 0) {
            SharedClass.sendTrackerEvent(c, "Native Ad behavior", "CTA Text by App Install Ad", installAd.getCallToAction().toString());
        }
        ViewGroup ads_layout;
        try {
            LayoutInflater inflater = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ads_layout = setUpNativeBanner(c, titleForAd, textForAdBody, titleForAdButton, light);

            Drawable image = null;
            Uri image_uri = null;
            // Same source order: icon drawable, icon URI, then the first image.
            if (installAd.getIcon() != null && installAd.getIcon().getDrawable() != null && installAd.getIcon().getDrawable().getIntrinsicWidth() > 0 && installAd.getIcon().getDrawable().getIntrinsicHeight() > 0) {
                image = installAd.getIcon().getDrawable();
            } else if (installAd.getIcon() != null && installAd.getIcon().getUri() != null && installAd.getIcon().getUri().toString().length() > 0) {
                image_uri = installAd.getIcon().getUri();
            } else if (installAd.getImages().size() > 0) {
                if (installAd.getImages().get(0).getDrawable() != null) {
                    image = installAd.getImages().get(0).getDrawable();
                } else if (installAd.getImages().get(0).getUri() != null && installAd.getImages().get(0).getUri().toString().length() > 0) {
                    image_uri = installAd.getImages().get(0).getUri();
                }
            }
            ImageView iconView = (ImageView)ads_layout.findViewById(R.id.icon);
            NetworkImageView iconView2 = (NetworkImageView)ads_layout.findViewById(R.id.icon_network);
            if (image_uri != null) {
                if (image_uri.toString().startsWith("http")) {
                    ImageLoader mImageLoader = MySingleton.getInstance(c).getImageLoader();
                    iconView2.setImageUrl(image_uri.toString(), mImageLoader);
                    iconView2.setVisibility(View.VISIBLE);
                    iconView.setVisibility(View.GONE);
                    // The network view is registered as the icon view when the URI is http.
                    adView.setIconView(iconView2);
                } else {
                    iconView.setImageURI(image_uri);
                    iconView.setVisibility(View.VISIBLE);
                    iconView2.setVisibility(View.GONE);
                    adView.setIconView(iconView);
                }
            } else {
                if (image != null && image.getIntrinsicWidth() > 0 && image.getIntrinsicHeight() > 0) {
                    iconView.setImageDrawable(image);
                    iconView.setVisibility(View.VISIBLE);
                    iconView2.setVisibility(View.GONE);
                    adView.setIconView(iconView);
                } else {
                    iconView.setVisibility(View.GONE);
                    iconView2.setVisibility(View.GONE);
                }
            }

            final TextView sponsor_tv = (TextView)ads_layout.findViewById(R.id.sponsor);
            final View sponsor_wrapper = ads_layout.findViewById(R.id.sponsor_wrapper);
            sponsor_wrapper.setVisibility(View.VISIBLE);
            sponsor_tv.setVisibility(View.VISIBLE);
            sponsor_tv.setText(R.string.sponsored);
            sponsor_tv.setTextColor(Color.parseColor("#999999"));
            if (light) {
                sponsor_tv.setTextColor(Color.parseColor("#ffffff"));
                sponsor_wrapper.setBackgroundResource(R.drawable.bg_round4);
            }

            TextView titleView = (TextView)ads_layout.findViewById(R.id.title);
            TextView contentView = (TextView)ads_layout.findViewById(R.id.content);
            contentView.setTextColor(Color.parseColor("#cccccc"));
            if (light) {
                titleView.setTextColor(c.getResources().getColor(R.color.word_color));
                contentView.setTextColor(c.getResources().getColor(R.color.word_color5));
            }


            adView.setCallToActionView(ads_layout.findViewById(R.id.call_to_action));
            adView.setHeadlineView(titleView);
            adView.setBodyView(contentView);
            // setNativeAd runs after the icon, headline, body and call-to-action views are
            // registered.
            adView.setNativeAd(installAd);
            adView.addView(ads_layout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            return ads_layout;
        } catch (Exception e) {
            SharedClass.appendLog(e);
            return null;
        }
    }

    /**
     * Banner for a MoPub native ad. MoPub builds and fills its own view, and the second
     * setUpNativeBanner overload then restyles it. The casts to StaticNativeAd run before the try,
     * so any other ad type throws to the caller.
     */
    public static View generateMoPubNativeBanner(Activity c, final com.mopub.nativeads.NativeAd nativeAd, float ads_width, boolean light) {
        String titleForAd = ((StaticNativeAd)nativeAd.getBaseNativeAd()).getTitle();
        String iconForAd = ((StaticNativeAd)nativeAd.getBaseNativeAd()).getIconImageUrl();
        String titleForAdButton = ((StaticNativeAd)nativeAd.getBaseNativeAd()).getCallToAction();
        String textForAdBody = ((StaticNativeAd)nativeAd.getBaseNativeAd()).getText();
        // The privacy icon URL is read only for the log line.
        String sponsorIcon = ((StaticNativeAd)nativeAd.getBaseNativeAd()).getPrivacyInformationIconImageUrl();
        SharedClass.appendLog("sponsorIcon " + sponsorIcon);
        if (titleForAdButton.length() > 0) {
            SharedClass.sendTrackerEvent(c, "Native Ad behavior", "CTA Text by MoPub", titleForAdButton);
        }
        ViewGroup ads_layout;
        try {
            // The calls run in the order the MoPub API uses: create the view, render the ad's
            // assets into it, then prepare it for tracking.
            ViewGroup ads_layout_raw = (ViewGroup) nativeAd.createAdView(c, null);
            nativeAd.renderAdView(ads_layout_raw);
            nativeAd.prepare(ads_layout_raw);

            // Styling is applied to MoPub's view, so its layout must contain the banner ids such
            // as call_to_action_tv, title, content and right.
            ads_layout = setUpNativeBanner(c, ads_layout_raw, titleForAd, textForAdBody, titleForAdButton, light);
            ImageView iconView = (ImageView) ads_layout.findViewById(R.id.icon);
            NetworkImageView iconView2 = (NetworkImageView) ads_layout.findViewById(R.id.icon_network);
            // Only visibility is set here; no image is assigned to the icon view in this method.
            if (iconForAd != null) {
                if (iconForAd.length() > 0) {
                    iconView.setVisibility(View.VISIBLE);
                } else {
                    iconView.setVisibility(View.GONE);
                    iconView2.setVisibility(View.GONE);
                }
            } else {
                iconView.setVisibility(View.GONE);
                iconView2.setVisibility(View.GONE);
            }

            // provider_icon2 replaces provider_icon. It is img_icon_size_small square, pinned
            // top-right, and its cast requires a FrameLayout parent.
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)ads_layout.findViewById(R.id.provider_icon2).getLayoutParams();
            lp.gravity = Gravity.RIGHT | Gravity.TOP;
            lp.width = (int) c.getResources().getDimension(R.dimen.img_icon_size_small);
            lp.height = (int) c.getResources().getDimension(R.dimen.img_icon_size_small);
            ads_layout.findViewById(R.id.provider_icon2).setLayoutParams(lp);
            ads_layout.findViewById(R.id.provider_icon).setVisibility(View.GONE);
            ads_layout.findViewById(R.id.provider_icon2).setVisibility(View.VISIBLE);

            final TextView sponsor_tv = (TextView)ads_layout.findViewById(R.id.sponsor);
            final View sponsor_wrapper = ads_layout.findViewById(R.id.sponsor_wrapper);
            sponsor_tv.getText().toString().trim();
            sponsor_wrapper.setVisibility(View.VISIBLE);
            sponsor_tv.setVisibility(View.VISIBLE);
            sponsor_tv.setText(R.string.sponsored);
            // Sponsor badge and text colors match the other banners.
            sponsor_tv.setTextColor(Color.parseColor("#999999"));
            if (light) {
                sponsor_tv.setTextColor(Color.parseColor("#ffffff"));
                sponsor_wrapper.setBackgroundResource(R.drawable.bg_round4);
            }

            TextView titleView = (TextView)ads_layout.findViewById(R.id.title);
            TextView contentView = (TextView)ads_layout.findViewById(R.id.content);
            contentView.setTextColor(Color.parseColor("#cccccc"));
            if (light) {
                titleView.setTextColor(c.getResources().getColor(R.color.word_color));
                contentView.setTextColor(c.getResources().getColor(R.color.word_color5));
            }
            // Returns MoPub's own view after restyling.
            return ads_layout;
        } catch (Exception e) {
            SharedClass.appendLog(e);
            return null;
        }
    }

    /**
     * Inflates native_ad_layout_banner3 and fills what every banner shares: the call-to-action
     * text and colors, and the title and content arranged by how many of title and body are
     * non-blank. Callers add icons and sponsor labels afterwards. If anything throws it prints the
     * stack trace and returns null, and callers then fail on their next findViewById and return
     * null themselves.
     */
    private static ViewGroup setUpNativeBanner(Activity c, String title, String body, String btn, boolean isLight) {
        try {
            LayoutInflater inflater = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewGroup ads_layout =
                    (ViewGroup) inflater.inflate(R.layout.native_ad_layout_banner3, null);

            // count_content counts a non-blank title and a non-blank body, each tested after
            // newlines are removed and the text is trimmed.
            int count_content = 0;
            if (title != null && title.replace("\n","").trim().length() > 0) {
                count_content++;
            }
            if (body != null && body.replace("\n","").trim().length() > 0) {
                count_content++;
            }

            ((TextView)ads_layout.findViewById(R.id.call_to_action_tv)).setText(c.getString(R.string.learn_more).replaceFirst(" ","\n").toUpperCase());
            // The default label is learn_more in upper case with its first space turned into a
            // line break; a value of "Learn more" would become "LEARN\nMORE". It stays when btn is
            // null or blank.
            ads_layout.findViewById(R.id.call_to_action).setVisibility(View.VISIBLE);
            if (btn != null && btn.trim().length() > 0) {
                String[] cta_list = c.getResources().getStringArray(R.array.cta_list);
                String[] cta_str_list = c.getResources().getStringArray(R.array.cta_str_list);
                // btn is replaced by its cta_str_list entry when it equals an entry of cta_list.
                for (int i=0;i<cta_list.length;i++) {
                    if (cta_list[i].equals(btn)) {
                        btn = cta_str_list[i];
                        break;
                    }
                }
                // On a screen that is not large, text already split into more than two lines is
                // only upper-cased; otherwise its first space becomes a line break. Example:
                // "Install now" becomes "INSTALL\nNOW", while "Get\nthe\napp" has three parts and
                // stays "GET\nTHE\nAPP".
                if (btn.split("\n").length > 2 && !SharedClass.isLargeScreen(c)) {
                    ((TextView)ads_layout.findViewById(R.id.call_to_action_tv)).setText(btn.toUpperCase());
                } else {
                    ((TextView)ads_layout.findViewById(R.id.call_to_action_tv)).setText(btn.replaceFirst(" ","\n").toUpperCase());
                }
            }
            // ColorStateList uses the first state set that matches the view's state. The empty set
            // matches every state, so it must stay last as the default. Pressed, focused and
            // selected text uses theme_color4; otherwise word_color3.
            ColorStateList word_color_list = new ColorStateList(   new int[][]{
                    new int[]{android.R.attr.state_pressed},
                    new int[]{android.R.attr.state_focused},
                    new int[]{android.R.attr.state_selected},
                    new int[0],
            }, new int[] {
                    c.getResources().getColor(R.color.theme_color4),
                    c.getResources().getColor(R.color.theme_color4),
                    c.getResources().getColor(R.color.theme_color4),
                    c.getResources().getColor(R.color.word_color3),});
            ((TextView)ads_layout.findViewById(R.id.call_to_action_tv)).setTextColor(word_color_list);

            // The light scheme sets the bg_round3 background and swaps the colors: word_color3
            // when pressed, focused or selected, theme_color otherwise.
            if (isLight) {
                ads_layout.findViewById(R.id.call_to_action).setBackgroundResource(R.drawable.bg_round3);
                ColorStateList word_color_list2 = new ColorStateList(   new int[][]{
                        new int[]{android.R.attr.state_pressed},
                        new int[]{android.R.attr.state_focused},
                        new int[]{android.R.attr.state_selected},
                        new int[0],
                }, new int[] {
                        c.getResources().getColor(R.color.word_color3),
                        c.getResources().getColor(R.color.word_color3),
                        c.getResources().getColor(R.color.word_color3),
                        c.getResources().getColor(R.color.theme_color),});
                ((TextView)ads_layout.findViewById(R.id.call_to_action_tv)).setTextColor(word_color_list2);
            }
            // With both parts present, each gets its own view, shrunk to 90 and 85 percent of its
            // layout size: 40 px becomes 36 px and 34 px.
            if (count_content == 2) {
                ((TextView)ads_layout.findViewById(R.id.title)).setText(title);
                ((TextView)ads_layout.findViewById(R.id.content)).setText(body);

                ((TextView)ads_layout.findViewById(R.id.title)).setTextSize(TypedValue.COMPLEX_UNIT_PX, ((TextView)ads_layout.findViewById(R.id.title)).getTextSize() * 0.9f);
                ((TextView)ads_layout.findViewById(R.id.content)).setTextSize(TypedValue.COMPLEX_UNIT_PX, ((TextView)ads_layout.findViewById(R.id.content)).getTextSize() * 0.85f);
            } else {
                // With one text or none, the right area gets content_margin of top padding and the
                // content view is hidden. Whichever text is non-blank goes into the title view.
                ads_layout.findViewById(R.id.right).setPadding(ads_layout.findViewById(R.id.right).getPaddingLeft(), (int) c.getResources().getDimension(R.dimen.content_margin), ads_layout.findViewById(R.id.right).getPaddingRight(), ads_layout.findViewById(R.id.right).getPaddingBottom());
                ads_layout.findViewById(R.id.content).setVisibility(View.GONE);
                // Since count_content is below 2, at most one of these two setText calls runs;
                // with neither, the title keeps the layout's text.
                if (title != null && title.replace("\n","").trim().length() > 0) {
                    ((TextView)ads_layout.findViewById(R.id.title)).setText(title);
                }
                if (body != null && body.replace("\n","").trim().length() > 0) {
                    ((TextView)ads_layout.findViewById(R.id.title)).setText(body);
                }
            }
            return ads_layout;
        } catch (Exception e) {
            // The stack trace is printed instead of logged through SharedClass, and null is
            // returned.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * List-style card for a MoPub static native ad, built on the view MoPub creates and renders,
     * so that view's layout must carry item_native_ad_layout's ids. The icon, call-to-action and
     * body rows follow generateFlurryNative, and the privacy icon slot provider_icon2 replaces
     * provider_icon.
     */
    public static View generateMopubNative(Context c, final com.mopub.nativeads.NativeAd nativeAd) {
        String titleForAd = ((StaticNativeAd)nativeAd.getBaseNativeAd()).getTitle();
        String iconForAd = ((StaticNativeAd)nativeAd.getBaseNativeAd()).getIconImageUrl();
        String titleForAdButton = ((StaticNativeAd)nativeAd.getBaseNativeAd()).getCallToAction();
        String textForAdBody = ((StaticNativeAd)nativeAd.getBaseNativeAd()).getText();
        ((StaticNativeAd)nativeAd.getBaseNativeAd()).getPrivacyInformationIconImageUrl();

        ViewGroup ads_layout;
        try {
            LayoutInflater inflater = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Create, render, then prepare, in the same order as the MoPub banner.
            ads_layout = (ViewGroup) nativeAd.createAdView(c, null);
            nativeAd.renderAdView(ads_layout);
            nativeAd.prepare(ads_layout);

            ((TextView)ads_layout.findViewById(R.id.ads_title).findViewById(R.id.title)).setText(R.string.sponsored);
            SharedClass.resizePadding(ads_layout.findViewById(R.id.ads_title).findViewById(R.id.title), c);
            SharedClass.resizeTextView((TextView) ads_layout.findViewById(R.id.ads_title).findViewById(R.id.title), c);
            ads_layout.findViewById(R.id.btn_more).setVisibility(View.GONE);
            Button btn_cta = (Button) ads_layout.findViewById(R.id.call_to_action);
            ImageView iconView = (ImageView)ads_layout.findViewById(R.id.icon);
            NetworkImageView iconView2 = (NetworkImageView)ads_layout.findViewById(R.id.icon_network);

            // A URL loads through Volley; any other value is set as a URI. Both paths size the
            // plain view's params to native_ads_icon_size, and failures hide both icon views.
            if (iconForAd != null) {
                if (iconForAd.length() > 0) {
                    try {
                        if (iconForAd.startsWith("http")) {
                            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)iconView.getLayoutParams();
                            lp.width = (int) c.getResources().getDimension(R.dimen.native_ads_icon_size);
                            lp.height = (int) c.getResources().getDimension(R.dimen.native_ads_icon_size);
                            iconView.setLayoutParams(lp);
                            ImageLoader mImageLoader = MySingleton.getInstance(c).getImageLoader();
                            iconView2.setImageUrl(iconForAd, mImageLoader);
                            iconView.setVisibility(View.GONE);
                            iconView2.setVisibility(View.VISIBLE);
                        } else {
                            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)iconView.getLayoutParams();
                            lp.width = (int) c.getResources().getDimension(R.dimen.native_ads_icon_size);
                            lp.height = (int) c.getResources().getDimension(R.dimen.native_ads_icon_size);
                            iconView.setLayoutParams(lp);
                            iconView.setImageURI(Uri.parse(iconForAd));
                            iconView.setVisibility(View.VISIBLE);
                            iconView2.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        iconView.setVisibility(View.GONE);
                        iconView2.setVisibility(View.GONE);
                    }
                } else {
                    iconView.setVisibility(View.GONE);
                    iconView2.setVisibility(View.GONE);
                }
            } else {
                iconView.setVisibility(View.GONE);
                iconView2.setVisibility(View.GONE);
            }
            // provider_icon2 is resized to native_ads_icon_size_small. This cast needs a
            // RelativeLayout parent, while generateMopubNative2 needs a FrameLayout one, so each
            // builder must be paired with a renderer layout that matches. A mismatch throws and
            // returns null.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)ads_layout.findViewById(R.id.provider_icon2).getLayoutParams();
            lp.width = (int) c.getResources().getDimension(R.dimen.native_ads_icon_size_small);
            lp.height = (int) c.getResources().getDimension(R.dimen.native_ads_icon_size_small);
            ads_layout.findViewById(R.id.provider_icon2).setLayoutParams(lp);
            ads_layout.findViewById(R.id.provider_icon).setVisibility(View.GONE);
            ads_layout.findViewById(R.id.provider_icon2).setVisibility(View.VISIBLE);

            // The tracker call casts the context to Activity inside the try.
            if (titleForAdButton.length() > 0) {
                SharedClass.sendTrackerEvent((Activity) c, "Native Ad behavior", "CTA Text by MoPub", titleForAdButton);
            }
            // An empty call-to-action hides the button and pads the wrapper instead; otherwise the
            // lookup picks the label.
            if (titleForAdButton.length() > 0) {
                if (titleForAdButton.length() > 0) {
                    String[] cta_list = c.getResources().getStringArray(R.array.cta_list);
                    String[] cta_str_list = c.getResources().getStringArray(R.array.cta_str_list);
                    btn_cta.setText(titleForAdButton);
                    for (int i=0;i<cta_list.length;i++) {
                        if (cta_list[i].equals(titleForAdButton)) {
                            btn_cta.setText(cta_str_list[i]);
                            break;
                        }
                    }
                }
                btn_cta.setVisibility(View.VISIBLE);
                SharedClass.resizeTextView(btn_cta, c);
                SharedClass.resizePadding(btn_cta, c);
            } else {
                btn_cta.setVisibility(View.GONE);
                ads_layout.findViewById(R.id.wrapper).setPadding(0, 0, 0, (int) c.getResources().getDimension(R.dimen.content_margin_half));
                SharedClass.resizePadding(ads_layout.findViewById(R.id.wrapper), c);
            }

            // The title row and body rows follow the same first-row, second-row and overflow rules
            // as generateFBNative.
            ViewGroup wrapper = (ViewGroup)ads_layout.findViewById(R.id.text);
            ViewGroup wrapper2 = (ViewGroup)ads_layout.findViewById(R.id.wrapper);
            View title = inflater.inflate(R.layout.word_list_title2, null);
            TextView titleView = (TextView)title.findViewById(R.id.title);
            SharedClass.resizeTextView(titleView, c);
            SharedClass.resizePadding(title, c);
            wrapper.addView(title);
            String title_text = titleForAd.replace("\n", "").trim();
            if (title_text.length() > 0) {
                titleView.setText(title_text);
                titleView.setSingleLine(false);
            }
            if (textForAdBody != null && textForAdBody.replace("\n","").trim().length() > 0) {
                String[] content_list = textForAdBody.split("\n");
                int add_count = 0;
                for (int i=0;i<content_list.length;i++) {
                    if (content_list[i].trim().length() != 0) {
                        if (add_count >= SharedClass.native_line_limit) {
                            break;
                        }
                        View v = inflater.inflate(R.layout.word_list_item2, null);
                        ((TextView)v.findViewById(R.id.word)).setMaxLines(SharedClass.native_line_limit);
                        ((TextView)v.findViewById(R.id.word)).setEllipsize(TextUtils.TruncateAt.END);
                        v.setPadding((int) c.getResources().getDimension(R.dimen.content_margin), 0, (int) c.getResources().getDimension(R.dimen.content_margin), 0);
                        SharedClass.resizeTextView((TextView)v.findViewById(R.id.word), c);
                        SharedClass.resizePadding((TextView)v.findViewById(R.id.word), c);
                        SharedClass.resizeTextView((TextView)v.findViewById(R.id.bullet), c);
                        SharedClass.resizePadding((TextView)v.findViewById(R.id.bullet), c);

                        v.findViewById(R.id.btn_sound).setVisibility(View.GONE);
                        if (add_count == 0 || (add_count == 1 && SharedClass.font_size_index < 2)) {
                            if (add_count == 0 && title_text.length() == 0) {
                                titleView.setText(content_list[i]);
                                titleView.setSingleLine(false);
                                continue;
                            } else {
                                wrapper.addView(v);
                            }
                        } else {
                            wrapper2.addView(v);
                        }
                        ((TextView)v.findViewById(R.id.word)).setText(content_list[i]);
                        ((TextView)v.findViewById(R.id.word)).setVisibility(View.VISIBLE);

                        add_count++;
                    }
                }
                if (SharedClass.font_size_index < 2) {
                    ((LinearLayout) ads_layout.findViewById(R.id.text)).setGravity(Gravity.CENTER);
                    ((LinearLayout) ads_layout.findViewById(R.id.first_area)).setGravity(Gravity.CENTER);
                }
                // As in generateFlurryNative, both the early return and the fall-through return
                // the filled layout.
                return ads_layout;
            } else {
                ((LinearLayout) ads_layout.findViewById(R.id.text)).setGravity(Gravity.CENTER);
                ((LinearLayout) ads_layout.findViewById(R.id.first_area)).setGravity(Gravity.CENTER);
            }
        } catch (Exception e) {
            SharedClass.appendLog(e);
            ads_layout = null;
        }
        return ads_layout;
    }

    /**
     * Compact MoPub card following generateFlurryNative2's text rules. The call-to-action sits in
     * the header button, the main icon is hidden, and provider_icon2 is shown at
     * native_ads_icon_size_small.
     */
    public static ViewGroup generateMopubNative2(Context c, final com.mopub.nativeads.NativeAd nativeAd) {
        String titleForAd = ((StaticNativeAd)nativeAd.getBaseNativeAd()).getTitle();
        ((StaticNativeAd)nativeAd.getBaseNativeAd()).getIconImageUrl();
        String titleForAdButton = ((StaticNativeAd)nativeAd.getBaseNativeAd()).getCallToAction();
        String textForAdBody = ((StaticNativeAd)nativeAd.getBaseNativeAd()).getText();
        ((StaticNativeAd)nativeAd.getBaseNativeAd()).getPrivacyInformationIconImageUrl();
        // The tracker event runs before the try, so a non-Activity context throws to the caller.
        if (titleForAdButton.length() > 0) {
            SharedClass.sendTrackerEvent((Activity) c, "Native Ad behavior", "CTA Text by MoPub", titleForAdButton);
        }
        ViewGroup ads_layout;
        try {
            LayoutInflater inflater = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Create, render and prepare run in that order on MoPub's view.
            ads_layout = (ViewGroup) nativeAd.createAdView(c, null);
            nativeAd.renderAdView(ads_layout);
            nativeAd.prepare(ads_layout);

            ((TextView)ads_layout.findViewById(R.id.ads_title).findViewById(R.id.title)).setText(R.string.sponsored);
            // The header's sponsor icon views are hidden in this variant.
            ImageView iconView = (ImageView)ads_layout.findViewById(R.id.icon_sponsor);
            NetworkImageView iconView2 = (NetworkImageView)ads_layout.findViewById(R.id.icon_sponsor_network);
            iconView.setVisibility(View.GONE);
            iconView2.setVisibility(View.GONE);

            ImageView providerIcon = (ImageView) ads_layout.findViewById(R.id.provider_icon2);

            // This cast needs provider_icon2's parent to be a FrameLayout. It then gets
            // content_margin_half_small of bottom and right margin.
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) ads_layout.findViewById(R.id.provider_icon2).getLayoutParams();
            lp.width = (int) c.getResources().getDimension(R.dimen.native_ads_icon_size_small);
            lp.height = (int) c.getResources().getDimension(R.dimen.native_ads_icon_size_small);
            lp.bottomMargin = (int) c.getResources().getDimension(R.dimen.content_margin_half_small);
            lp.rightMargin = (int) c.getResources().getDimension(R.dimen.content_margin_half_small);
            ads_layout.findViewById(R.id.provider_icon2).setLayoutParams(lp);

            ads_layout.findViewById(R.id.provider_icon).setVisibility(View.GONE);
            ads_layout.findViewById(R.id.provider_icon2).setVisibility(View.VISIBLE);

            SharedClass.resizePadding(ads_layout.findViewById(R.id.ads_title).findViewById(R.id.title), c);
            SharedClass.resizeTextView((TextView) ads_layout.findViewById(R.id.ads_title).findViewById(R.id.title), c);
            Button btn_cta = (Button) ads_layout.findViewById(R.id.call_to_action);
            // The full-width button is hidden and the wrapper padded, since the header button
            // carries the call to action.
            btn_cta.setVisibility(View.GONE);
            ads_layout.findViewById(R.id.wrapper).setPadding(0, 0, 0, (int) c.getResources().getDimension(R.dimen.content_margin_half));
            SharedClass.resizePadding(ads_layout.findViewById(R.id.wrapper), c);
            iconView = (ImageView)ads_layout.findViewById(R.id.icon);
            iconView2 = (NetworkImageView)ads_layout.findViewById(R.id.icon_network);
            iconView.setVisibility(View.GONE);
            iconView2.setVisibility(View.GONE);
            // Same cta_list lookup into the header's more button.
            if (titleForAdButton.length() > 0) {
                String[] cta_list = c.getResources().getStringArray(R.array.cta_list);
                String[] cta_str_list = c.getResources().getStringArray(R.array.cta_str_list);
                ((TextView)ads_layout.findViewById(R.id.ads_title).findViewById(R.id.btn_more)).setText(titleForAdButton);
                for (int i=0;i<cta_list.length;i++) {
                    if (cta_list[i].equals(titleForAdButton)) {
                        ((TextView)ads_layout.findViewById(R.id.ads_title).findViewById(R.id.btn_more)).setText(cta_str_list[i]);
                        break;
                    }
                }
            }
            SharedClass.resizeTextView((TextView)ads_layout.findViewById(R.id.ads_title).findViewById(R.id.btn_more), c);
            SharedClass.resizePadding((TextView)ads_layout.findViewById(R.id.ads_title).findViewById(R.id.btn_more), c);

            ViewGroup wrapper = (ViewGroup)ads_layout.findViewById(R.id.text);
            ViewGroup wrapper2 = (ViewGroup)ads_layout.findViewById(R.id.wrapper);

            // count_content counts a non-blank title and a non-blank body.
            int count_content = 0;
            String title_text = titleForAd.replace("\n","").trim();
            if (title_text != null && title_text.length() > 0) {
                count_content++;
            }
            if (textForAdBody != null && textForAdBody.replace("\n","").trim().length() > 0) {
                count_content++;
            }

            // Both present: heading row. Title only: bullet-less body-style row.
            if (count_content > 1) {
                View title = inflater.inflate(R.layout.word_list_title2, null);

                TextView titleView = (TextView)title.findViewById(R.id.title);

                SharedClass.resizeTextView(titleView, c);
                SharedClass.resizePadding(title, c);

                wrapper.addView(title);

                titleView.setText(title_text);
                titleView.setSingleLine(false);
            } else if (title_text != null && title_text.length() > 0) {
                View v = inflater.inflate(R.layout.word_list_item2, null);
                v.setPadding((int) c.getResources().getDimension(R.dimen.content_margin), 0, (int) c.getResources().getDimension(R.dimen.content_margin), 0);
                v.findViewById(R.id.bullet).setVisibility(View.GONE);
                SharedClass.resizeTextView((TextView)v.findViewById(R.id.word), c);
                SharedClass.resizePadding((TextView)v.findViewById(R.id.word), c);
                v.findViewById(R.id.btn_sound).setVisibility(View.GONE);

                wrapper.addView(v);

                ((TextView)v.findViewById(R.id.word)).setText(title_text);
            }
            // Up to native_line_limit2 lines are added. Bullets and the line cap apply only when a
            // title is also present.
            if (textForAdBody != null && textForAdBody.replace("\n","").trim().length() > 0) {
                String[] content_list = textForAdBody.split("\n");
                int add_count = 0;
                for (int i=0;i<content_list.length;i++) {
                    if (content_list[i].trim().length() != 0) {
                        if (add_count >= SharedClass.native_line_limit2) {
                            break;
                        }

                        View v = inflater.inflate(R.layout.word_list_item2, null);
                        v.setPadding((int) c.getResources().getDimension(R.dimen.content_margin), 0, (int) c.getResources().getDimension(R.dimen.content_margin), 0);


                        if (count_content > 1) {
                            ((TextView)v.findViewById(R.id.word)).setEllipsize(TextUtils.TruncateAt.END);
                            SharedClass.resizeTextView((TextView)v.findViewById(R.id.bullet), c);
                            SharedClass.resizePadding((TextView)v.findViewById(R.id.bullet), c);
                            ((TextView)v.findViewById(R.id.word)).setMaxLines(SharedClass.native_line_limit);
                        } else {
                            v.findViewById(R.id.bullet).setVisibility(View.GONE);
                        }

                        SharedClass.resizeTextView((TextView)v.findViewById(R.id.word), c);
                        SharedClass.resizePadding((TextView)v.findViewById(R.id.word), c);
                        v.findViewById(R.id.btn_sound).setVisibility(View.GONE);
                        // The first row goes into the text container and later rows into wrapper.
                        if (add_count == 0) {
                            wrapper.addView(v);
                        } else {
                            wrapper2.addView(v);
                        }
                        ((TextView)v.findViewById(R.id.word)).setText(content_list[i]);
                        ((TextView)v.findViewById(R.id.word)).setVisibility(View.VISIBLE);
                        add_count++;
                    }
                }
            }
            // Single content gets top padding on the text container.
            if (count_content == 1) {
                wrapper.setPadding(0, (int) c.getResources().getDimension(R.dimen.content_margin_half), 0, 0);
                SharedClass.resizePadding(ads_layout.findViewById(R.id.wrapper), c);
            }
        } catch (Exception e) {
            SharedClass.appendLog(e);
            ads_layout = null;
        }
        return ads_layout;
    }

    /**
     * Image-or-icon MoPub card using item_native_ad_layout2's ids on MoPub's rendered view. Unlike
     * the Facebook and Flurry versions, the large block is also chosen when the rendered view
     * shows its mopub_video view, even without a bitmap. The title, sponsor label, flattened body
     * and 1.2 scaling follow generateFBNative3.
     */
    public static ViewGroup generateMopubNative3(Context c, final com.mopub.nativeads.NativeAd nativeAd, Bitmap bigImg) {
        String titleForAd = ((StaticNativeAd)nativeAd.getBaseNativeAd()).getTitle();
        String iconForAd = ((StaticNativeAd)nativeAd.getBaseNativeAd()).getIconImageUrl();
        String titleForAdButton = ((StaticNativeAd)nativeAd.getBaseNativeAd()).getCallToAction();
        String textForAdBody = ((StaticNativeAd)nativeAd.getBaseNativeAd()).getText();

        ((StaticNativeAd)nativeAd.getBaseNativeAd()).getPrivacyInformationIconImageUrl();
        try {
            // MoPub creates, renders and prepares the view before anything is read from it.
            ViewGroup ads_layout = (ViewGroup) nativeAd.createAdView(c, null);
            nativeAd.renderAdView(ads_layout);
            nativeAd.prepare(ads_layout);

            boolean full_image = true;
            // full_image is false only when no bitmap was given and mopub_video is GONE. Example:
            // bigImg null with the video visible keeps the large block, with its image view
            // hidden.
            if (bigImg == null && ads_layout.findViewById(R.id.mopub_video).getVisibility() == View.GONE) {
                full_image = false;
            }

            ImageView iconView = (ImageView)ads_layout.findViewById(R.id.icon);
            NetworkImageView iconView2 = (NetworkImageView)ads_layout.findViewById(R.id.icon_network);
            iconView.setVisibility(View.GONE);
            iconView2.setVisibility(View.GONE);
            if (full_image) {
                if (bigImg != null) {
                    iconView.setImageBitmap(bigImg);
                    iconView.setVisibility(View.VISIBLE);
                    iconView2.setVisibility(View.GONE);
                } else {
                    iconView.setVisibility(View.GONE);
                    iconView2.setVisibility(View.GONE);
                }
            } else {
                // Icon block: img_area2 is made a native_ads_icon_size square and icon2 is made
                // visible; no image is assigned here.
                iconView = (ImageView)ads_layout.findViewById(R.id.icon2);
                iconView2 = (NetworkImageView)ads_layout.findViewById(R.id.icon_network2);
                if (iconForAd != null) {
                    if (iconForAd.length() > 0) {
                        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)ads_layout.findViewById(R.id.img_area2).getLayoutParams();
                        iconView.setVisibility(View.VISIBLE);
                        lp.width = (int) c.getResources().getDimension(R.dimen.native_ads_icon_size);
                        lp.height = (int) c.getResources().getDimension(R.dimen.native_ads_icon_size);
                        ads_layout.findViewById(R.id.img_area2).setLayoutParams(lp);
                    } else {
                        iconView.setVisibility(View.GONE);
                        iconView2.setVisibility(View.GONE);
                        ads_layout.findViewById(R.id.img_area2).setVisibility(View.GONE);
                    }
                } else {
                    iconView.setVisibility(View.GONE);
                    iconView2.setVisibility(View.GONE);
                    ads_layout.findViewById(R.id.img_area2).setVisibility(View.GONE);
                }
            }
            // The locals are repointed to the sponsor icon views, which are hidden before the
            // plain one is shown.
            iconView = (ImageView)ads_layout.findViewById(R.id.icon_sponsor);
            iconView2 = (NetworkImageView)ads_layout.findViewById(R.id.icon_sponsor_network);
            iconView.setVisibility(View.GONE);
            iconView2.setVisibility(View.GONE);

            iconView.setVisibility(View.VISIBLE);

            // Same cta_list lookup into the header's more button.
            if (titleForAdButton.length() > 0) {
                String[] cta_list = c.getResources().getStringArray(R.array.cta_list);
                String[] cta_str_list = c.getResources().getStringArray(R.array.cta_str_list);
                ((TextView)ads_layout.findViewById(R.id.ads_title).findViewById(R.id.btn_more)).setText(titleForAdButton);
                for (int i=0;i<cta_list.length;i++) {
                    if (cta_list[i].equals(titleForAdButton)) {
                        ((TextView)ads_layout.findViewById(R.id.ads_title).findViewById(R.id.btn_more)).setText(cta_str_list[i]);
                        break;
                    }
                }
            }
            // The tracker call casts the context to Activity inside the try.
            if (titleForAdButton.length() > 0) {
                SharedClass.sendTrackerEvent((Activity) c, "Native Ad behavior", "CTA Text by MoPub", titleForAdButton);
            }
            SharedClass.resizeTextView((TextView)ads_layout.findViewById(R.id.ads_title).findViewById(R.id.btn_more), c);
            SharedClass.resizePadding((TextView)ads_layout.findViewById(R.id.ads_title).findViewById(R.id.btn_more), c);

            // count_content and the header text follow generateFBNative3: a title fills the
            // header, and the active block's sponsor label shows the ads string.
            int count_content = 0;
            String title_text = titleForAd.replace("\n", "").trim();
            if (title_text != null && title_text.length() > 0) {
                count_content++;
                ((TextView)ads_layout.findViewById(R.id.ads_title).findViewById(R.id.title)).setText(title_text);
                if (full_image) {
                    ((TextView)ads_layout.findViewById(R.id.sponsor_title)).setText(R.string.ads);
                    SharedClass.resizeTextView((TextView)ads_layout.findViewById(R.id.sponsor_title), c);
                } else {
                    ((TextView)ads_layout.findViewById(R.id.sponsor_title2)).setText(R.string.ads);
                    SharedClass.resizeTextView((TextView)ads_layout.findViewById(R.id.sponsor_title2), c);
                }
            } else {
                ((TextView)ads_layout.findViewById(R.id.ads_title).findViewById(R.id.title)).setText(R.string.sponsored);
                if (full_image) {
                    ads_layout.findViewById(R.id.sponsor_title).setVisibility(View.GONE);
                } else {
                    ads_layout.findViewById(R.id.sponsor_title2).setVisibility(View.GONE);
                }
            }
            SharedClass.resizePadding(ads_layout.findViewById(R.id.ads_title).findViewById(R.id.title), c);
            SharedClass.resizeTextView((TextView) ads_layout.findViewById(R.id.ads_title).findViewById(R.id.title), c);

            if (textForAdBody != null && textForAdBody.replace("\n","").trim().length() > 0) {
                count_content++;
            }
            // The body is flattened, ellipsized at native_line_limit2 lines and placed in the
            // active block, with padding when that block's sponsor label is visible.
            if (textForAdBody != null && textForAdBody.replace("\n","").trim().length() > 0) {
                if (ads_layout.findViewById(R.id.sponsor_title).getVisibility() == View.VISIBLE && full_image) {
                    ads_layout.findViewById(R.id.body_text).setPadding(0, 0, 0, (int) c.getResources().getDimension(R.dimen.content_margin_half_small));
                } else if (ads_layout.findViewById(R.id.sponsor_title2).getVisibility() == View.VISIBLE && !full_image) {
                    ads_layout.findViewById(R.id.body_text2).setPadding(0, 0, 0, (int) c.getResources().getDimension(R.dimen.content_margin_half_small));
                }
                if (full_image) {
                    SharedClass.resizeTextView((TextView)ads_layout.findViewById(R.id.body_text).findViewById(R.id.word), c);
                    SharedClass.resizePadding((TextView)ads_layout.findViewById(R.id.body_text).findViewById(R.id.word), c);
                    ((TextView)ads_layout.findViewById(R.id.body_text).findViewById(R.id.word)).setMaxLines(SharedClass.native_line_limit2);
                    ((TextView)ads_layout.findViewById(R.id.body_text).findViewById(R.id.word)).setEllipsize(TextUtils.TruncateAt.END);
                    ((TextView)ads_layout.findViewById(R.id.body_text).findViewById(R.id.word)).setText(textForAdBody.replace("\n","").trim());
                    ((TextView)ads_layout.findViewById(R.id.body_text).findViewById(R.id.word)).setVisibility(View.VISIBLE);
                } else {
                    SharedClass.resizeTextView((TextView)ads_layout.findViewById(R.id.body_text2).findViewById(R.id.word), c);
                    SharedClass.resizePadding((TextView)ads_layout.findViewById(R.id.body_text2).findViewById(R.id.word), c);
                    ((TextView)ads_layout.findViewById(R.id.body_text2).findViewById(R.id.word)).setMaxLines(SharedClass.native_line_limit2);
                    ((TextView)ads_layout.findViewById(R.id.body_text2).findViewById(R.id.word)).setEllipsize(TextUtils.TruncateAt.END);
                    ((TextView)ads_layout.findViewById(R.id.body_text2).findViewById(R.id.word)).setText(textForAdBody.replace("\n","").trim());
                    ((TextView)ads_layout.findViewById(R.id.body_text2).findViewById(R.id.word)).setVisibility(View.VISIBLE);
                }
            } else {
                if (full_image) {
                    ads_layout.findViewById(R.id.body_text).setVisibility(View.GONE);
                } else {
                    ads_layout.findViewById(R.id.body_text2).setVisibility(View.GONE);
                }
            }
            // The chosen block is shown and its body scaled by 1.2, including when the body view
            // was hidden.
            if (full_image) {
                ads_layout.findViewById(R.id.ads_content2).setVisibility(View.GONE);
                ads_layout.findViewById(R.id.ads_content).setVisibility(View.VISIBLE);
                ((TextView)ads_layout.findViewById(R.id.body_text).findViewById(R.id.word)).setTextSize(TypedValue.COMPLEX_UNIT_PX, ((TextView)ads_layout.findViewById(R.id.body_text).findViewById(R.id.word)).getTextSize() * 1.20f);
            } else  {
                ads_layout.findViewById(R.id.ads_content).setVisibility(View.GONE);
                ads_layout.findViewById(R.id.ads_content2).setVisibility(View.VISIBLE);
                ((TextView)ads_layout.findViewById(R.id.body_text2).findViewById(R.id.word)).setTextSize(TypedValue.COMPLEX_UNIT_PX, ((TextView)ads_layout.findViewById(R.id.body_text2).findViewById(R.id.word)).getTextSize() * 1.20f);
            }
            // Returns MoPub's view, now restyled.
            return ads_layout;
        } catch (Exception e) {
            SharedClass.appendLog(e);
            return null;
        }
    }

    /**
     * Same styling as the inflating overload, applied to a view created elsewhere, as in the MoPub
     * banner, with extra log lines about the button text. Returns the same view it was given, or
     * null when anything throws.
     */
    private static ViewGroup setUpNativeBanner(Activity c, ViewGroup ads_layout, String title, String body, String btn, boolean isLight) {
        try {
            // count_content counts a non-blank title and a non-blank body, as in the inflating
            // overload.
            int count_content = 0;
            if (title != null && title.replace("\n","").trim().length() > 0) {
                count_content++;
            }
            if (body != null && body.replace("\n","").trim().length() > 0) {
                count_content++;
            }

            ((TextView)ads_layout.findViewById(R.id.call_to_action_tv)).setText(c.getString(R.string.learn_more).replaceFirst(" ","\n").toUpperCase());
            // The default learn_more label and the visible call-to-action are set before btn is
            // considered.
            ads_layout.findViewById(R.id.call_to_action).setVisibility(View.VISIBLE);
            if (btn != null && btn.trim().length() > 0) {
                String[] cta_list = c.getResources().getStringArray(R.array.cta_list);
                String[] cta_str_list = c.getResources().getStringArray(R.array.cta_str_list);
                for (int i=0;i<cta_list.length;i++) {
                    if (cta_list[i].equals(btn)) {
                        btn = cta_str_list[i];
                        break;
                    }
                }
                // Logs how many lines the mapped text spans before choosing how to break it.
                SharedClass.appendLog("btn mopub " + btn.split("\n").length);
                // The line-break rule matches the other overload: more than two lines on a screen
                // that is not large keeps the text as is, upper-cased.
                if (btn.split("\n").length > 2 && !SharedClass.isLargeScreen(c)) {
                    ((TextView)ads_layout.findViewById(R.id.call_to_action_tv)).setText(btn.toUpperCase());
                } else {
                    SharedClass.appendLog("btn mopub " + btn.split("\n").length + " " + btn);
                    ((TextView)ads_layout.findViewById(R.id.call_to_action_tv)).setText(btn.replaceFirst(" ","\n").toUpperCase());
                }
            }
            // The empty state set stays last so it acts as the default, as in the other overload.
            ColorStateList word_color_list = new ColorStateList(   new int[][]{
                    new int[]{android.R.attr.state_pressed},
                    new int[]{android.R.attr.state_focused},
                    new int[]{android.R.attr.state_selected},
                    new int[0],
            }, new int[] {
                    c.getResources().getColor(R.color.theme_color4),
                    c.getResources().getColor(R.color.theme_color4),
                    c.getResources().getColor(R.color.theme_color4),
                    c.getResources().getColor(R.color.word_color3),});
            ((TextView)ads_layout.findViewById(R.id.call_to_action_tv)).setTextColor(word_color_list);

            // The light scheme gives the same background and swapped colors as the other overload.
            if (isLight) {
                ads_layout.findViewById(R.id.call_to_action).setBackgroundResource(R.drawable.bg_round3);
                ColorStateList word_color_list2 = new ColorStateList(   new int[][]{
                        new int[]{android.R.attr.state_pressed},
                        new int[]{android.R.attr.state_focused},
                        new int[]{android.R.attr.state_selected},
                        new int[0],
                }, new int[] {
                        c.getResources().getColor(R.color.word_color3),
                        c.getResources().getColor(R.color.word_color3),
                        c.getResources().getColor(R.color.word_color3),
                        c.getResources().getColor(R.color.theme_color),});
                ((TextView)ads_layout.findViewById(R.id.call_to_action_tv)).setTextColor(word_color_list2);
            }
            // Both parts present: each gets its own view, shrunk to 90 and 85 percent.
            if (count_content == 2) {
                ((TextView)ads_layout.findViewById(R.id.title)).setText(title);
                ((TextView)ads_layout.findViewById(R.id.content)).setText(body);

                ((TextView)ads_layout.findViewById(R.id.title)).setTextSize(TypedValue.COMPLEX_UNIT_PX, ((TextView)ads_layout.findViewById(R.id.title)).getTextSize() * 0.9f);
                ((TextView)ads_layout.findViewById(R.id.content)).setTextSize(TypedValue.COMPLEX_UNIT_PX, ((TextView)ads_layout.findViewById(R.id.content)).getTextSize() * 0.85f);
            } else {
                // One text or none: the content view is hidden and the non-blank text goes into
                // the title.
                ads_layout.findViewById(R.id.right).setPadding(ads_layout.findViewById(R.id.right).getPaddingLeft(), (int) c.getResources().getDimension(R.dimen.content_margin), ads_layout.findViewById(R.id.right).getPaddingRight(), ads_layout.findViewById(R.id.right).getPaddingBottom());
                ads_layout.findViewById(R.id.content).setVisibility(View.GONE);
                if (title != null && title.replace("\n","").trim().length() > 0) {
                    ((TextView)ads_layout.findViewById(R.id.title)).setText(title);
                }
                if (body != null && body.replace("\n","").trim().length() > 0) {
                    ((TextView)ads_layout.findViewById(R.id.title)).setText(body);
                }
            }
            return ads_layout;
        } catch (Exception e) {
            // Failures print a stack trace and return null; the MoPub banner's next findViewById
            // then throws inside its own try.
            e.printStackTrace();
            return null;
        }
    }
}
