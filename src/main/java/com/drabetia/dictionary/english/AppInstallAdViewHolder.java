/*
 * Binds a Google Mobile Ads native app-install ad to an inflated list layout in three visual
 * styles: plain list rows, a compact row whose call-to-action sits in a header button, and a card
 * with a large image or video. create must run first. It stores a holder of view references, the
 * layout and its NativeAppInstallAdView in static fields, which every populate method then reads
 * and updates. Each populate method picks an icon source, maps the call-to-action text through two
 * parallel string arrays and fills headline and body views. It registers each asset view with the
 * ad view, calls setNativeAd last and returns the stored layout.
 */
package com.drabetia.dictionary.english;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;

/**
 * Container of view references; the populate methods only reach an instance through the static
 * holder field that create fills.
 */
public class AppInstallAdViewHolder {

    /**
     * Icon view for a loaded drawable or a non-http URI. The first two populate methods cast its
     * layout params to LinearLayout params, so its parent must be a LinearLayout there. In icon
     * mode, populateListItem3 rebinds it to icon2, whose params are cast to RelativeLayout params.
     */
    public ImageView appIcon;
    /**
     * Volley view used only when the icon URI text starts with http; after icon handling, at most
     * one of appIcon and appIcon2 is visible.
     */
    public NetworkImageView appIcon2;
    /**
     * Not set by create; populateListItem and populateListItem2 point it at the text view of a row
     * they inflate.
     */
    public TextView headline;
    public RatingBar stars;
    public TextView store;
    public TextView price;
    public ImageView attributionIcon;
    public TextView attributionText;
    public ImageView storeIcon;
    /**
     * Not set by create; it becomes a freshly inflated row's word view in the first two populate
     * methods, or the word view inside body_text or body_text2 in populateListItem3.
     */
    public TextView body;
    /**
     * Found by create and possibly null if the layout lacks call_to_action; populateListItem and
     * populateListItem2 call methods on it, so their layouts must contain that view.
     */
    public TextView callToAction;
    public ImageView attributionAdIcon;
    public ImageView image;

    /**
     * Ad view found as native_ads in the stored layout; each populate method registers asset views
     * on it and calls setNativeAd only after all of them are set.
     */
    public static NativeAppInstallAdView adView;
    /**
     * Most recent holder from create; a later create replaces it for every following populate
     * call.
     */
    public static AppInstallAdViewHolder holder;
    /**
     * Layout given to create; each populate method fills it and returns this same object.
     */
    public static ViewGroup view;

    /**
     * List style: the icon goes into a LinearLayout, and the call-to-action goes into the holder's
     * callToAction view. A title row and an optional body row are then appended to the text
     * container, so calling this twice on the same layout adds the rows twice.
     */
    public static View populateListItem(NativeAppInstallAd nativeAppInstallAd, Context c) {
            // Inflater for the headline and body rows appended below.
            LayoutInflater inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


            DisplayMetrics displayMetrics = new DisplayMetrics();
            ((Activity) c).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            float density = displayMetrics.density;

            /**
             * Populating Native Ads
             */
            if (nativeAppInstallAd.getIcon() != null) {
                // Any exception while reading or applying the icon, such as a failed layout-params
                // cast, hides both icon views instead of ending the call.
                try {
                    // Icon sources are tried in order: a drawable with positive intrinsic width
                    // and height, then a non-empty URI starting with http, then any other
                    // non-empty URI. When none applies, both icon views are hidden.
                    if (nativeAppInstallAd.getIcon().getDrawable() != null && nativeAppInstallAd.getIcon().getDrawable().getIntrinsicWidth() > 0 && nativeAppInstallAd.getIcon().getDrawable().getIntrinsicHeight() > 0) {
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.appIcon.getLayoutParams();
                        // getDimension returns pixels as a float and the cast truncates, so a 40.5
                        // px dimension gives a 40 px square icon.
                        params.width = (int) c.getResources().getDimension(R.dimen.native_ads_icon_size);
                        params.height = (int) c.getResources().getDimension(R.dimen.native_ads_icon_size);
                        holder.appIcon.setLayoutParams(params);
                        holder.appIcon.setImageDrawable(nativeAppInstallAd.getIcon().getDrawable());
                        holder.appIcon.setVisibility(View.VISIBLE);
                        // The other icon view is hidden so only one icon shows, and the shown one
                        // is registered as the ad's icon view.
                        holder.appIcon2.setVisibility(View.GONE);
                        adView.setIconView(holder.appIcon);
                    } else if (nativeAppInstallAd.getIcon().getUri() != null && nativeAppInstallAd.getIcon().getUri().toString().length() > 0) {
                        // The test is on the string form, so both http and https URIs take the
                        // network branch.
                        if (nativeAppInstallAd.getIcon().getUri().toString().startsWith("http")) {
                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.appIcon2.getLayoutParams();
                            params.width = (int) c.getResources().getDimension(R.dimen.native_ads_icon_size);
                            params.height = (int) c.getResources().getDimension(R.dimen.native_ads_icon_size);
                            holder.appIcon2.setLayoutParams(params);

                            // Shared Volley ImageLoader from MySingleton; NetworkImageView
                            // requests the image from the URL with it and shows it when it
                            // arrives.
                            ImageLoader mImageLoader = MySingleton.getInstance(c).getImageLoader();
                            holder.appIcon2.setImageUrl(nativeAppInstallAd.getIcon().getUri().toString(), mImageLoader);
                            holder.appIcon2.setVisibility(View.VISIBLE);
                            holder.appIcon.setVisibility(View.GONE);
                            adView.setIconView(holder.appIcon2);
                        } else {
                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.appIcon.getLayoutParams();
                            params.width = (int) c.getResources().getDimension(R.dimen.native_ads_icon_size);
                            params.height = (int) c.getResources().getDimension(R.dimen.native_ads_icon_size);
                            holder.appIcon.setLayoutParams(params);

                            // Any other URI scheme, such as a content or file URI, is handed
                            // straight to ImageView.setImageURI.
                            holder.appIcon.setImageURI(nativeAppInstallAd.getIcon().getUri());
                            holder.appIcon.setVisibility(View.VISIBLE);
                            holder.appIcon2.setVisibility(View.GONE);
                            adView.setIconView(holder.appIcon);
                        }
                    } else {
                        // Icon object exists but has neither a usable drawable nor a non-empty
                        // URI.
                        holder.appIcon.setVisibility(View.GONE);
                        holder.appIcon2.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    holder.appIcon.setVisibility(View.GONE);
                    holder.appIcon2.setVisibility(View.GONE);
                }
            } else {
                // Ad has no icon asset, so no icon view is registered.
                holder.appIcon.setVisibility(View.GONE);
                holder.appIcon2.setVisibility(View.GONE);
            }
            // getCallToAction must be non-null here; an empty string skips both the tracking event
            // and the text mapping.
            if(nativeAppInstallAd.getCallToAction().length()>0) {
                // Reports the raw call-to-action text under a fixed category and action through
                // SharedClass.sendTrackerEvent, once per call.
                SharedClass.sendTrackerEvent((Activity) c, "Native Ad behavior", "CTA Text by App Install Ad", nativeAppInstallAd.getCallToAction().toString());
            }
            // cta_list and cta_str_list are read as parallel arrays. The raw text is set first so
            // an unmatched value still shows. If it equals cta_list[2], cta_str_list[2] replaces
            // it, so cta_str_list must be at least as long as cta_list.
            if(nativeAppInstallAd.getCallToAction().length()>0) {
                String[] cta_list = c.getResources().getStringArray(R.array.cta_list);
                String[] cta_str_list = c.getResources().getStringArray(R.array.cta_str_list);
                holder.callToAction.setText(nativeAppInstallAd.getCallToAction());
                for (int i = 0; i < cta_list.length; i++) {
                    // String.equals is true only for another String, so the ad's call-to-action
                    // must come back as a String for any entry to match.
                    if (cta_list[i].equals(nativeAppInstallAd.getCallToAction())) {
                        holder.callToAction.setText(cta_str_list[i]);
                        break;
                    }
                }
            }
            // Made visible even when the call-to-action is empty; the view then keeps the text it
            // already had.
            holder.callToAction.setVisibility(View.VISIBLE);

            SharedClass.resizeTextView(holder.callToAction, c);
            SharedClass.resizePadding(holder.callToAction, c);
            adView.setCallToActionView(holder.callToAction);


            // Container that receives the inflated headline and body rows, appended after any
            // children it already holds.
            ViewGroup wrapper = (ViewGroup) view.findViewById(R.id.text);

            // Inflated with a null parent, so the row's root layout attributes are ignored and
            // addView gives it the container's default params.
            View temp = inflater.inflate(R.layout.word_list_title2, null);
            holder.headline = (TextView) temp.findViewById(R.id.title);
            SharedClass.resizeTextView(((TextView) temp.findViewById(R.id.title)), c);
            SharedClass.resizePadding(temp, c);
            wrapper.addView(temp);
            // The headline is parsed as HTML into plain text, so an entity like &amp; becomes &,
            // and any newlines produced by block tags are stripped. A null headline ends the call
            // here.
            holder.headline.setText(Html.fromHtml(nativeAppInstallAd.getHeadline().toString()).toString().replace("\n", ""));
            // The whole row, not only its TextView, is registered as the headline view.
            adView.setHeadlineView(temp);
            // Lets long headlines wrap onto several lines.
            holder.headline.setSingleLine(false);

            // A body row is added only for a non-null, non-empty body; otherwise no body view is
            // registered.
            if (nativeAppInstallAd.getBody() != null && nativeAppInstallAd.getBody().length() > 0) {
                View temp2 = inflater.inflate(R.layout.word_list_item2, null);
                // The body is capped at SharedClass.native_line_limit lines and ends with an
                // ellipsis when cut.
                holder.body = (TextView) temp2.findViewById(R.id.word);

                ((TextView) temp2.findViewById(R.id.word)).setMaxLines(SharedClass.native_line_limit);
                ((TextView) temp2.findViewById(R.id.word)).setEllipsize(TextUtils.TruncateAt.END);

                // Horizontal padding of content_margin on both sides and none vertically, applied
                // before the resize helpers run.
                temp2.setPadding((int) c.getResources().getDimension(R.dimen.content_margin), 0, (int) c.getResources().getDimension(R.dimen.content_margin), 0);
                SharedClass.resizeTextView(((TextView) temp2.findViewById(R.id.word)), c);
                SharedClass.resizePadding(((TextView) temp2.findViewById(R.id.word)), c);
                SharedClass.resizeTextView(((TextView) temp2.findViewById(R.id.bullet)), c);
                SharedClass.resizePadding(((TextView) temp2.findViewById(R.id.bullet)), c);
                // The row layout's sound button has no role in an ad, so it is hidden.
                temp2.findViewById(R.id.btn_sound).setVisibility(View.GONE);
                wrapper.addView(temp2);
                // Unlike the headline, the body is set as given, without HTML parsing.
                holder.body.setText(nativeAppInstallAd.getBody());
                holder.body.setVisibility(View.VISIBLE);
                adView.setBodyView(temp2);
            }

            // Called last so the ad binds to the final set of registered views.
            adView.setNativeAd(nativeAppInstallAd);
        return view;
    }

    /**
     * Compact style: the call-to-action goes on btn_more inside ads_title and the holder's
     * callToAction view is hidden. The headline's layout depends on whether the headline, the body
     * or both carry text.
     */
    public static View populateListItem2(NativeAppInstallAd nativeAppInstallAd, Context c) {
        LayoutInflater inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) c).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        float density = displayMetrics.density;

            /**
             * Populating Native Ads
             */
        if (nativeAppInstallAd.getIcon() != null) {
            try {
                if (nativeAppInstallAd.getIcon().getDrawable() != null && nativeAppInstallAd.getIcon().getDrawable().getIntrinsicWidth() > 0 && nativeAppInstallAd.getIcon().getDrawable().getIntrinsicHeight() > 0) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.appIcon.getLayoutParams();
                    params.width = (int) c.getResources().getDimension(R.dimen.native_ads_icon_size);
                    params.height = (int) c.getResources().getDimension(R.dimen.native_ads_icon_size);
                    // Top margin is two content_margin_half values added, so 4 px + 4 px gives 8
                    // px. Only the drawable and http branches set it; the other-URI branch keeps
                    // the layout's margin.
                    params.topMargin = (int) (c.getResources().getDimension(R.dimen.content_margin_half) + c.getResources().getDimension(R.dimen.content_margin_half));
                    holder.appIcon.setLayoutParams(params);
                    holder.appIcon.setImageDrawable(nativeAppInstallAd.getIcon().getDrawable());
                    holder.appIcon.setVisibility(View.VISIBLE);
                    holder.appIcon2.setVisibility(View.GONE);
                    adView.setIconView(holder.appIcon);
                } else if (nativeAppInstallAd.getIcon().getUri() != null && nativeAppInstallAd.getIcon().getUri().toString().length() > 0) {
                    if (nativeAppInstallAd.getIcon().getUri().toString().startsWith("http")) {
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.appIcon2.getLayoutParams();
                        params.width = (int) c.getResources().getDimension(R.dimen.native_ads_icon_size);
                        params.height = (int) c.getResources().getDimension(R.dimen.native_ads_icon_size);
                        params.topMargin = (int) (c.getResources().getDimension(R.dimen.content_margin_half) + c.getResources().getDimension(R.dimen.content_margin_half));
                        holder.appIcon2.setLayoutParams(params);

                        ImageLoader mImageLoader = MySingleton.getInstance(c).getImageLoader();
                        holder.appIcon2.setImageUrl(nativeAppInstallAd.getIcon().getUri().toString(), mImageLoader);
                        holder.appIcon2.setVisibility(View.VISIBLE);
                        holder.appIcon.setVisibility(View.GONE);
                        adView.setIconView(holder.appIcon2);
                    } else {
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.appIcon.getLayoutParams();
                        params.width = (int) c.getResources().getDimension(R.dimen.native_ads_icon_size);
                        params.height = (int) c.getResources().getDimension(R.dimen.native_ads_icon_size);
                        holder.appIcon.setLayoutParams(params);

                        holder.appIcon.setImageURI(nativeAppInstallAd.getIcon().getUri());
                        holder.appIcon.setVisibility(View.VISIBLE);
                        holder.appIcon2.setVisibility(View.GONE);
                        adView.setIconView(holder.appIcon);
                    }
                } else {
                    holder.appIcon.setVisibility(View.GONE);
                    holder.appIcon2.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                holder.appIcon.setVisibility(View.GONE);
                holder.appIcon2.setVisibility(View.GONE);
            }
        } else {
            holder.appIcon.setVisibility(View.GONE);
            holder.appIcon2.setVisibility(View.GONE);
        }
        // Same tracking as in populateListItem, skipped for an empty call-to-action.
        if(nativeAppInstallAd.getCallToAction().length()>0) {
            SharedClass.sendTrackerEvent((Activity) c, "Native Ad behavior", "CTA Text by App Install Ad", nativeAppInstallAd.getCallToAction().toString());
        }

        // Same parallel-array mapping as in populateListItem, applied to the btn_more text inside
        // ads_title instead of the holder's view.
        if(nativeAppInstallAd.getCallToAction().length()>0) {

            String[] cta_list = c.getResources().getStringArray(R.array.cta_list);
            String[] cta_str_list = c.getResources().getStringArray(R.array.cta_str_list);
            ((TextView) view.findViewById(R.id.ads_title).findViewById(R.id.btn_more)).setText(nativeAppInstallAd.getCallToAction());
            for (int i = 0; i < cta_list.length; i++) {
                if (cta_list[i].equals(nativeAppInstallAd.getCallToAction())) {
                    ((TextView) view.findViewById(R.id.ads_title).findViewById(R.id.btn_more)).setText(cta_str_list[i]);
                    break;
                }
            }
        }
        // The call-to-action shows in btn_more here, so the holder's own view stays hidden.
        holder.callToAction.setVisibility(View.GONE);

        // Sets a bottom padding of content_margin_half on wrapper and zeroes its other sides
        // before the resize helper scales it.
        view.findViewById(R.id.wrapper).setPadding(0,0,0, (int) c.getResources().getDimension(R.dimen.content_margin_half));
        SharedClass.resizePadding(view.findViewById(R.id.wrapper), c);

        SharedClass.resizeTextView((((TextView) view.findViewById(R.id.ads_title).findViewById(R.id.btn_more))), c);
        SharedClass.resizePadding((((TextView) view.findViewById(R.id.ads_title).findViewById(R.id.btn_more))), c);
        // The whole ads_title container, not only btn_more, is registered as the call-to-action
        // view.
        adView.setCallToActionView(view.findViewById(R.id.ads_title));


        ViewGroup wrapper = (ViewGroup) view.findViewById(R.id.text);


        // count_content ends as 0, 1 or 2. A headline counts only if it is non-empty after HTML
        // parsing, newline removal and trimming, so a headline of only <br> counts as empty.
        int count_content = 0;
        if (nativeAppInstallAd.getHeadline()!=null && Html.fromHtml(nativeAppInstallAd.getHeadline().toString()).toString().replace("\n", "").trim().length()>0) {
            count_content++;
        }
        if (nativeAppInstallAd.getBody() != null && nativeAppInstallAd.getBody().length() > 0) {
            count_content++;
        }
        // Holds whichever row was inflated last; the body branch below overwrites it.
        View temp2 =null;
        // With both headline and body, the headline gets the title-row layout. With only a
        // headline, it goes into a body-style row without a bullet. Without headline text, no
        // headline row is added and no headline view is registered.
        if(count_content>1) {
            View temp = inflater.inflate(R.layout.word_list_title2, null);
            holder.headline = (TextView) temp.findViewById(R.id.title);
            SharedClass.resizeTextView(((TextView) temp.findViewById(R.id.title)), c);
            SharedClass.resizePadding(temp, c);
            wrapper.addView(temp);
            holder.headline.setText(Html.fromHtml(nativeAppInstallAd.getHeadline().toString()).toString().replace("\n", "").trim());
            adView.setHeadlineView(temp);
            holder.headline.setSingleLine(false);
        }else if(nativeAppInstallAd.getHeadline()!=null && Html.fromHtml(nativeAppInstallAd.getHeadline().toString()).toString().replace("\n", "").trim().length()>0){
            temp2 = inflater.inflate(R.layout.word_list_item2, null);
            holder.headline = (TextView) temp2.findViewById(R.id.word);
            temp2.setPadding((int) c.getResources().getDimension(R.dimen.content_margin), 0, (int) c.getResources().getDimension(R.dimen.content_margin), 0);
            temp2.findViewById(R.id.bullet).setVisibility(View.GONE);
            SharedClass.resizeTextView(((TextView) temp2.findViewById(R.id.word)), c);
            SharedClass.resizePadding(((TextView) temp2.findViewById(R.id.word)), c);
            temp2.findViewById(R.id.btn_sound).setVisibility(View.GONE);
            wrapper.addView(temp2);
            holder.headline.setText(Html.fromHtml(nativeAppInstallAd.getHeadline().toString()).toString().replace("\n", "").trim());
            holder.headline.setVisibility(View.VISIBLE);
            adView.setHeadlineView(temp2);
        }

        // Body row is added after the headline row, so it always appears below it in the
        // container.
        if (nativeAppInstallAd.getBody() != null && nativeAppInstallAd.getBody().length() > 0) {
            temp2 = inflater.inflate(R.layout.word_list_item2, null);
            holder.body = (TextView) temp2.findViewById(R.id.word);
            temp2.setPadding((int) c.getResources().getDimension(R.dimen.content_margin), 0, (int) c.getResources().getDimension(R.dimen.content_margin), 0);

            SharedClass.resizeTextView(((TextView) temp2.findViewById(R.id.word)), c);
            SharedClass.resizePadding(((TextView) temp2.findViewById(R.id.word)), c);


            // Only when a headline is also shown is the body cut to native_line_limit lines and
            // given a bullet; a lone body shows in full without a bullet.
            if(count_content>1) {
                ((TextView) temp2.findViewById(R.id.word)).setMaxLines(SharedClass.native_line_limit);
                ((TextView) temp2.findViewById(R.id.word)).setEllipsize(TextUtils.TruncateAt.END);
                SharedClass.resizeTextView(((TextView) temp2.findViewById(R.id.bullet)), c);
                SharedClass.resizePadding(((TextView) temp2.findViewById(R.id.bullet)), c);
            }else{
                temp2.findViewById(R.id.bullet).setVisibility(View.GONE);
            }
            temp2.findViewById(R.id.btn_sound).setVisibility(View.GONE);
            wrapper.addView(temp2);
            holder.body.setText(nativeAppInstallAd.getBody());
            holder.body.setVisibility(View.VISIBLE);
            adView.setBodyView(temp2);
        }

        // A single content item gets top padding of content_margin_half on the text container;
        // counts of 0 or 2 leave it unchanged.
        if(count_content==1){
            wrapper.setPadding(0,(int)c.getResources().getDimension(R.dimen.content_margin_half), 0, 0);
            SharedClass.resizePadding(view.findViewById(R.id.content), c);
        }

        // Called after both optional rows so only views actually added are bound.
        adView.setNativeAd(nativeAppInstallAd);
        return view;
    }

    /**
     * Card style: shows a large bitmap or video when available, otherwise a small icon beside the
     * text. The headline and call-to-action go into ads_title, and the body goes into body_text or
     * body_text2 depending on the mode. max_width sets the video height.
     */
    public static View populateListItem3(NativeAppInstallAd nativeAppInstallAd, Context c, Bitmap bigImg, float max_width) {
        LayoutInflater inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // VideoController reports video content, which counts as large media even when no bitmap
        // is supplied.
        boolean hasVideo = nativeAppInstallAd.getVideoController().hasVideoContent();
        boolean full_image = true;

        // full_image is false only when there is neither a bitmap nor video.
        if(bigImg==null && !hasVideo) {
            full_image = false;
        }


        // In image mode, appIcon still points at the view create found and is reused for the large
        // bitmap. It is registered as the image view, not the icon view.
        if(full_image) {
            holder.appIcon.setVisibility(View.GONE);
            holder.appIcon2.setVisibility(View.GONE);
            try {
                // A supplied bitmap wins over video when both exist.
                if(bigImg!=null) {
                    holder.appIcon.setImageBitmap(bigImg);
                    holder.appIcon2.setVisibility(View.GONE);
                    holder.appIcon.setVisibility(View.VISIBLE);
                    adView.setImageView(holder.appIcon);

                }else{
                    // A new MediaView is added to img_area at full width and max_width / 1.8 high,
                    // so a max_width of 720 px gives 400 px.
                    MediaView mediaView = new MediaView(c);
                    SharedClass.appendLog((int)((max_width/1.8f))+" video w ");
                    ((ViewGroup)view.findViewById(R.id.img_area)).addView(mediaView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)((max_width/1.8f))));
                    adView.setMediaView(mediaView);
                }

            } catch (Exception e) {
                // Failures while placing the media are logged through SharedClass.appendLog and
                // both icon views are hidden.
                SharedClass.appendLog(e);
                holder.appIcon.setVisibility(View.GONE);
                holder.appIcon2.setVisibility(View.GONE);
            }

        }else {

            // Rebinds the holder's icon fields to icon2 and icon_network2 for icon mode. Because
            // the holder is static, later populate calls keep these views until create runs again.
            holder.appIcon = ((ImageView) view.findViewById(R.id.icon2));
            holder.appIcon2 = ((NetworkImageView) view.findViewById(R.id.icon_network2));

            holder.appIcon.setVisibility(View.GONE);
            holder.appIcon2.setVisibility(View.GONE);
            /**
             * Populating Native Ads
             */
            if (nativeAppInstallAd.getIcon() != null) {
                try {
                    if (nativeAppInstallAd.getIcon().getDrawable() != null && nativeAppInstallAd.getIcon().getDrawable().getIntrinsicWidth() > 0 && nativeAppInstallAd.getIcon().getDrawable().getIntrinsicHeight() > 0) {
                        // These icon views sit in a RelativeLayout, so their params are cast to
                        // RelativeLayout params and sized to native_ads_icon_size square.
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.appIcon.getLayoutParams();
                        params.width = (int) c.getResources().getDimension(R.dimen.native_ads_icon_size);
                        params.height = (int) c.getResources().getDimension(R.dimen.native_ads_icon_size);
                        holder.appIcon.setLayoutParams(params);
                        holder.appIcon.setImageDrawable(nativeAppInstallAd.getIcon().getDrawable());
                        holder.appIcon.setVisibility(View.VISIBLE);
                        holder.appIcon2.setVisibility(View.GONE);
                        adView.setIconView(holder.appIcon);
                    } else if (nativeAppInstallAd.getIcon().getUri() != null && nativeAppInstallAd.getIcon().getUri().toString().length() > 0) {
                        if (nativeAppInstallAd.getIcon().getUri().toString().startsWith("http")) {
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.appIcon2.getLayoutParams();
                            params.width = (int) c.getResources().getDimension(R.dimen.native_ads_icon_size);
                            params.height = (int) c.getResources().getDimension(R.dimen.native_ads_icon_size);
                            holder.appIcon2.setLayoutParams(params);

                            ImageLoader mImageLoader = MySingleton.getInstance(c).getImageLoader();
                            holder.appIcon2.setImageUrl(nativeAppInstallAd.getIcon().getUri().toString(), mImageLoader);
                            holder.appIcon2.setVisibility(View.VISIBLE);
                            holder.appIcon.setVisibility(View.GONE);
                            adView.setIconView(holder.appIcon2);
                        } else {
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.appIcon.getLayoutParams();
                            params.width = (int) c.getResources().getDimension(R.dimen.native_ads_icon_size);
                            params.height = (int) c.getResources().getDimension(R.dimen.native_ads_icon_size);
                            holder.appIcon.setLayoutParams(params);

                            holder.appIcon.setImageURI(nativeAppInstallAd.getIcon().getUri());
                            holder.appIcon.setVisibility(View.VISIBLE);
                            holder.appIcon2.setVisibility(View.GONE);
                            adView.setIconView(holder.appIcon);
                        }
                    } else {
                        holder.appIcon.setVisibility(View.GONE);
                        holder.appIcon2.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    holder.appIcon.setVisibility(View.GONE);
                    holder.appIcon2.setVisibility(View.GONE);
                }
            } else {
                holder.appIcon.setVisibility(View.GONE);
                holder.appIcon2.setVisibility(View.GONE);
            }
            // If an icon ended up visible, img_area2 is narrowed to the icon width; otherwise the
            // whole area is hidden and the text gets its room.
            if (holder.appIcon.getVisibility() == View.VISIBLE || holder.appIcon2.getVisibility() == View.VISIBLE) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)view.findViewById(R.id.img_area2).getLayoutParams();
                params.width = (int) c.getResources().getDimension(R.dimen.native_ads_icon_size);
                view.findViewById(R.id.img_area2).setLayoutParams(params);
            } else {
                view.findViewById(R.id.img_area2).setVisibility(View.GONE);
            }
        }
        // Maps the call-to-action through the parallel arrays onto btn_more. Tracking here runs
        // after the mapping and only inside this non-empty branch.
        if(nativeAppInstallAd.getCallToAction().length()>0) {

            String[] cta_list = c.getResources().getStringArray(R.array.cta_list);
            String[] cta_str_list = c.getResources().getStringArray(R.array.cta_str_list);
            ((TextView) view.findViewById(R.id.ads_title).findViewById(R.id.btn_more)).setText(nativeAppInstallAd.getCallToAction());
            for (int i = 0; i < cta_list.length; i++) {
                if (cta_list[i].equals(nativeAppInstallAd.getCallToAction())) {
                    ((TextView) view.findViewById(R.id.ads_title).findViewById(R.id.btn_more)).setText(cta_str_list[i]);
                    break;
                }
            }
            SharedClass.sendTrackerEvent((Activity) c, "Native Ad behavior", "CTA Text by App Install Ad", nativeAppInstallAd.getCallToAction().toString());
        }
        SharedClass.resizeTextView((((TextView) view.findViewById(R.id.ads_title).findViewById(R.id.btn_more))), c);
        SharedClass.resizePadding((((TextView) view.findViewById(R.id.ads_title).findViewById(R.id.btn_more))), c);
        // Here only btn_more, not the whole ads_title, is registered as the call-to-action view.
        adView.setCallToActionView(view.findViewById(R.id.ads_title).findViewById(R.id.btn_more));



        int count_content = 0;
        // With headline text, the title shows it and the active mode's sponsor label shows the ads
        // string. Without it, the title shows the ads string and that sponsor label is hidden.
        if (nativeAppInstallAd.getHeadline()!=null && Html.fromHtml(nativeAppInstallAd.getHeadline().toString()).toString().replace("\n", "").trim().length()>0) {
            count_content++;
            ((TextView) view.findViewById(R.id.ads_title).findViewById(R.id.title)).setText(Html.fromHtml(nativeAppInstallAd.getHeadline().toString()).toString().replace("\n", "").trim());
            if(full_image) {
                ((TextView) view.findViewById(R.id.sponsor_title)).setText(R.string.ads);
                SharedClass.resizeTextView((TextView) view.findViewById(R.id.sponsor_title), c);
            }else {
                ((TextView) view.findViewById(R.id.sponsor_title2)).setText(R.string.ads);
                SharedClass.resizeTextView((TextView) view.findViewById(R.id.sponsor_title2), c);
            }
        }else{
            ((TextView) view.findViewById(R.id.ads_title).findViewById(R.id.title)).setText(R.string.ads);

            if(full_image) {
                view.findViewById(R.id.sponsor_title).setVisibility(View.GONE);
            }else {
                view.findViewById(R.id.sponsor_title2).setVisibility(View.GONE);
            }

        }
        // The title is registered as the headline view even when it holds only the fallback ads
        // string.
        adView.setHeadlineView(view.findViewById(R.id.ads_title).findViewById(R.id.title));

        SharedClass.resizePadding(view.findViewById(R.id.ads_title).findViewById(R.id.title), c);
        SharedClass.resizeTextView((((TextView) view.findViewById(R.id.ads_title).findViewById(R.id.title))), c);

        if (nativeAppInstallAd.getBody() != null && nativeAppInstallAd.getBody().length() > 0) {
            count_content++;
        }

        // Body view comes from the container of the active mode: body_text for large media,
        // body_text2 for icon mode.
        if(full_image) {
            holder.body = (TextView) view.findViewById(R.id.body_text).findViewById(R.id.word);

        }else{
            holder.body = (TextView) view.findViewById(R.id.body_text2).findViewById(R.id.word);
        }


        if (nativeAppInstallAd.getBody() != null && nativeAppInstallAd.getBody().length() > 0) {
            // Small bottom padding under the body only when the active mode's sponsor label stayed
            // visible, meaning a headline was shown.
            if(view.findViewById(R.id.sponsor_title).getVisibility()==View.VISIBLE && full_image) {
                view.findViewById(R.id.body_text).setPadding(0, 0, 0, (int) c.getResources().getDimension(R.dimen.content_margin_half_small));
            }else if(view.findViewById(R.id.sponsor_title2).getVisibility()==View.VISIBLE && !full_image){
                view.findViewById(R.id.body_text2).setPadding(0, 0, 0, (int) c.getResources().getDimension(R.dimen.content_margin_half_small));
            }

            SharedClass.resizeTextView(holder.body, c);
            SharedClass.resizePadding(holder.body, c);

            // Body is limited to SharedClass.native_line_limit2 lines with an ending ellipsis.
            holder.body.setMaxLines(SharedClass.native_line_limit2);
            holder.body.setEllipsize(TextUtils.TruncateAt.END);
            holder.body.setText(nativeAppInstallAd.getBody());
            holder.body.setVisibility(View.VISIBLE);
        }else{
            // An empty body hides the text view, but its container is still registered as the body
            // view below.
            holder.body.setVisibility(View.GONE);
        }

        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) c).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        float density = displayMetrics.density;
        // The active mode's content container is shown and registered as the body view; the other
        // container is hidden.
        if(full_image) {
            adView.setBodyView(view.findViewById(R.id.ads_content));
            view.findViewById(R.id.ads_content2).setVisibility(View.GONE);
            view.findViewById(R.id.ads_content).setVisibility(View.VISIBLE);
        }else{
            adView.setBodyView(view.findViewById(R.id.ads_content2));
            view.findViewById(R.id.ads_content).setVisibility(View.GONE);
            view.findViewById(R.id.ads_content2).setVisibility(View.VISIBLE);
        }

        // Enlarges body text by 20 percent of its current pixel size, so 30 px becomes 36 px. It
        // reads the current size, so repeated calls on the same view compound, and it runs even
        // when the body is hidden.
        holder.body.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.body.getTextSize()*1.2f);

        SharedClass.appendLog("full_image "+full_image);
        // Called last, after the media, icon, headline, body and call-to-action views are set.
        adView.setNativeAd(nativeAppInstallAd);
        return view;
    }

    /**
     * Creates a new view holder with references to the icon and call-to-action views of an App
     * Install ad layout, and stores it together with the layout and its ad view.
     */
    public static void create(ViewGroup viewGroup) {
            // Local holder shadows the static field until it is assigned at the end.
            AppInstallAdViewHolder holder = new AppInstallAdViewHolder();

            holder.appIcon = (ImageView) viewGroup.findViewById(R.id.icon);
            holder.appIcon2 = (NetworkImageView) viewGroup.findViewById(R.id.icon_network);
            holder.callToAction = (TextView) viewGroup.findViewById(R.id.call_to_action);
            // call_to_action may be missing from a layout. When present, its pixel text size is
            // multiplied by the factor at SharedClass.font_size_index, so 14 px times a factor of
            // 1.2 gives 16.8 px.
            if(holder.callToAction !=null) {
                ((TextView) viewGroup.findViewById(R.id.call_to_action)).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        ((TextView) viewGroup.findViewById(R.id.call_to_action)).getTextSize() * SharedClass.font_size_values[SharedClass.font_size_index]);
            }

            // Holder, layout and ad view are replaced together, so all later populate calls work
            // on this viewGroup.
            AppInstallAdViewHolder.holder = holder;
            view = viewGroup;
            // native_ads must be a NativeAppInstallAdView in this layout, or the cast fails.
            adView = (NativeAppInstallAdView) viewGroup.findViewById(R.id.native_ads);
    }

}
