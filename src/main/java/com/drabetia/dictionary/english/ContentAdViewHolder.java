/*
 * Binds a native content ad into a prepared list-row layout, deciding which ad parts to show and
 * registering each shown view on the ad view as the matching asset. create must run first. It
 * looks up the call-to-action text, the two icon views and the ad view in the given layout, then
 * stores them, together with the layout, in static fields that every populate method reads.
 * Because that state is static, only the most recently created layout can be filled at a time.
 * populateListItem, populateListItem2 and populateListItem3 are alternative layouts of the same
 * ad. Each maps the call-to-action text through two parallel string arrays, adds or fills headline
 * and body views, may pick an icon or large image, and ends with setNativeAd after its asset views
 * are registered.
 */
package com.drabetia.dictionary.english;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

/**
 * Holds the views of one ad row; create builds an instance and publishes it through the static
 * holder field rather than returning it.
 */
public class ContentAdViewHolder {
	
	/**
	 * Icon view used when the chosen image is an http or https URL, loaded through the shared
	 * Volley image loader.
	 */
	public NetworkImageView logo2;
	/**
	 * Icon view for drawables and non-http URIs and, in populateListItem3's full-image mode, for
	 * the large bitmap.
	 */
	public ImageView logo;
	public TextView body;
	public TextView headline;
	public TextView callToAction;
	
	public ImageView image;
	
	/**
	 * Ad container found by create; each populate method registers asset views on it and finishes
	 * with setNativeAd.
	 */
	public static NativeContentAdView adView;
	
	/**
	 * Last instance built by create. Populate methods read its fields, and populateListItem3
	 * replaces some of them, so these values are shared by every call until create runs again.
	 */
	public static ContentAdViewHolder holder;	
	public static ViewGroup view;
	
	/**
	 * Adds a headline row and an optional body row to the text container, sets the call-to-action
	 * text, and shows one icon picked from the ad's logo or first image. Returns the layout stored
	 * by create, not a new view.
	 */
	public static View populateListItem(NativeContentAd contentAd, Context mContext) {
		LayoutInflater inflater;
		
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		Drawable image = null;
		Uri image_uri = null;
		// The ad's own call-to-action is shown first and is replaced only when it exactly equals
		// an entry of cta_list. The replacement comes from cta_str_list at the same index, so both
		// arrays must stay aligned. Example: if cta_list[3] equals the ad text, cta_str_list[3] is
		// shown and the loop stops; with no match the original text stays.
		if(contentAd.getCallToAction().length() > 0) {
			
			String [] cta_list = mContext.getResources().getStringArray(R.array.cta_list);
			String [] cta_str_list = mContext.getResources().getStringArray(R.array.cta_str_list);
			
			holder.callToAction.setText(contentAd.getCallToAction());
			for(int i = 0; i < cta_list.length; i++) {
				if(cta_list[i].equals(contentAd.getCallToAction())) {
					holder.callToAction.setText(cta_str_list[i]);
					break;
				}
			}
		}
		
		// Reports the raw call-to-action, not the mapped one, and only when it is non-empty.
		if(contentAd.getCallToAction().length() > 0)
			SharedClass.sendTrackerEvent((Activity) mContext, "Native Ad behavior", "CTA Text by Content Ad", contentAd.getCallToAction().toString());
		
		SharedClass.resizeTextView(holder.callToAction, mContext);
		SharedClass.resizePadding(holder.callToAction, mContext);
		
		adView.setCallToActionView(holder.callToAction);
		
		ViewGroup wrapper = (ViewGroup) view.findViewById(R.id.text);
		
		// The headline row is inflated without a parent and appended to the text container. The
		// container is not cleared here, so rows added by an earlier call on the same layout
		// remain.
		View v_title = inflater.inflate(R.layout.word_list_title2, null);
		holder.headline = (TextView) v_title.findViewById(R.id.title);
		
		SharedClass.resizeTextView((TextView) v_title.findViewById(R.id.title), mContext);
		SharedClass.resizePadding(v_title, mContext);
		
		wrapper.addView(v_title);
		
		// Html.fromHtml decodes markup and entities, and removing newlines keeps the headline as
		// one run of text; setSingleLine(false) then lets it wrap. Example: "Learn &amp; play\n"
		// shows as "Learn & play".
		holder.headline.setText(Html.fromHtml(contentAd.getHeadline().toString()).toString().replace("\n", ""));
		adView.setHeadlineView(v_title);
		
		holder.headline.setSingleLine(false);
		
		// The body reuses the word list item layout. Its text is capped at native_line_limit lines
		// with an ellipsis, side padding matches the content margin, and the sound button is
		// hidden so the row carries no word-list action.
		if(contentAd.getBody() != null && contentAd.getBody().length() > 0) {
			View v = inflater.inflate(R.layout.word_list_item2, null);
			holder.body = (TextView) v.findViewById(R.id.word);
			
			((TextView) v.findViewById(R.id.word)).setMaxLines(SharedClass.native_line_limit);
			((TextView) v.findViewById(R.id.word)).setEllipsize(TextUtils.TruncateAt.END);
			
			v.setPadding((int) mContext.getResources().getDimension(R.dimen.content_margin), 0, (int) mContext.getResources().getDimension(R.dimen.content_margin), 0);
			
			SharedClass.resizeTextView((TextView) v.findViewById(R.id.word), mContext);
			SharedClass.resizePadding((TextView) v.findViewById(R.id.word), mContext);
			
			SharedClass.resizeTextView((TextView) v.findViewById(R.id.bullet), mContext);
			SharedClass.resizePadding((TextView) v.findViewById(R.id.bullet), mContext);
			
			v.findViewById(R.id.btn_sound).setVisibility(View.GONE);
			
			wrapper.addView(v);
			
			holder.body.setText(contentAd.getBody());
			holder.body.setVisibility(View.VISIBLE);
			
			// The whole row, not just its text view, is registered as the body asset.
			adView.setBodyView(v);
		}
		
		DisplayMetrics displaymetrics = new DisplayMetrics();
		((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		float logicalDensity = displaymetrics.density;
	    
		// Prefer the ad logo, fall back to the first ad image
		if(contentAd.getLogo() != null && contentAd.getLogo().getDrawable() != null && contentAd.getLogo().getDrawable().getIntrinsicWidth() > 0 && contentAd.getLogo().getDrawable().getIntrinsicHeight() > 0) {
			// A logo drawable counts only with positive intrinsic width and height. Otherwise the
			// logo URI is tried, then the first image's drawable, then its URI, and at most one of
			// image and image_uri ends up set. Example: a logo with only a URI sets image_uri, and
			// the images are ignored.
			image = contentAd.getLogo().getDrawable();
    	} else if(contentAd.getLogo() != null && contentAd.getLogo().getUri() != null && contentAd.getLogo().getUri().toString().length() > 0) {
    		image_uri = contentAd.getLogo().getUri();
    	} else if(contentAd.getImages().size() > 0) {
    		if(contentAd.getImages().get(0).getDrawable() != null) {
    			image = contentAd.getImages().get(0).getDrawable();
        	} else if(contentAd.getImages().get(0).getUri() != null && contentAd.getImages().get(0).getUri().toString().length() > 0) {
        		image_uri = contentAd.getImages().get(0).getUri();
        	}
    	}
		
		// Any exception while sizing or filling an icon is logged and hides both icon views, so
		// the ad is still bound below. Every branch sizes the icon to native_ads_icon_size through
		// LinearLayout params, so the icons must sit in a LinearLayout.
		try {
			
			if(image != null && image.getIntrinsicWidth() > 0 && image.getIntrinsicHeight() > 0) {
				
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.logo.getLayoutParams();
				lp.width = (int) mContext.getResources().getDimension(R.dimen.native_ads_icon_size);
				lp.height = (int) mContext.getResources().getDimension(R.dimen.native_ads_icon_size);
				holder.logo.setLayoutParams(lp);
				
		        holder.logo.setImageDrawable(image);
				
				holder.logo2.setVisibility(View.GONE);
				holder.logo.setVisibility(View.VISIBLE);
				
				adView.setLogoView(holder.logo);
				
			} else if(image_uri != null && image_uri.toString().length() > 0) {
				
				// URIs starting with "http", which includes https, go to the network view; any
				// other scheme is passed to setImageURI on the plain icon. Exactly one icon is
				// made visible and registered as the logo asset.
				if(image_uri.toString().startsWith("http")) {			
					LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.logo2.getLayoutParams();
					lp.width = (int) mContext.getResources().getDimension(R.dimen.native_ads_icon_size);
					lp.height = (int) mContext.getResources().getDimension(R.dimen.native_ads_icon_size);
					holder.logo2.setLayoutParams(lp);
					
					ImageLoader mImageLoader = MySingleton.getInstance(mContext).getImageLoader();
					
					holder.logo2.setImageUrl(image_uri.toString(), mImageLoader);
					
					holder.logo2.setVisibility(View.VISIBLE);
					holder.logo.setVisibility(View.GONE);
					
					adView.setLogoView(holder.logo2);
				} else {					
					LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.logo.getLayoutParams();
					lp.width = (int) mContext.getResources().getDimension(R.dimen.native_ads_icon_size);
					lp.height = (int) mContext.getResources().getDimension(R.dimen.native_ads_icon_size);
					holder.logo.setLayoutParams(lp);
					
					holder.logo.setImageURI(image_uri);
					
					holder.logo2.setVisibility(View.GONE);
					holder.logo.setVisibility(View.VISIBLE);
					
					adView.setLogoView(holder.logo);
				}
				
			} else {
				// With nothing usable, both icons are hidden and no logo view is registered.
				holder.logo.setVisibility(View.GONE);
				holder.logo2.setVisibility(View.GONE);
			}
		} catch(Exception ex) {
			SharedClass.appendLog(ex);
			holder.logo.setVisibility(View.GONE);
			holder.logo2.setVisibility(View.GONE);
		}
		
		// Called last so that every asset view set above is already registered.
		adView.setNativeAd(contentAd);
		
		return view;
	}
	
	/**
	 * Shows the call-to-action in the btn_more text inside ads_title and hides the holder's own
	 * call-to-action view. Never shows an icon, and lays out headline and body by how many of them
	 * are present.
	 */
	public static View populateListItem2(NativeContentAd contentAd, Context mContext) {
		LayoutInflater inflater;
		
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Uses the same mapping through the two parallel arrays as populateListItem, but the
		// tracker event fires inside this block, so an empty call-to-action sends nothing.
		if(contentAd.getCallToAction().length() > 0) {
			
			String [] cta_list = mContext.getResources().getStringArray(R.array.cta_list);
			String [] cta_str_list = mContext.getResources().getStringArray(R.array.cta_str_list);
			
			((TextView) view.findViewById(R.id.ads_title).findViewById(R.id.btn_more)).setText(contentAd.getCallToAction());
			for(int i = 0; i < cta_list.length; i++) {
				if(cta_list[i].equals(contentAd.getCallToAction())) {
					((TextView) view.findViewById(R.id.ads_title).findViewById(R.id.btn_more)).setText(cta_str_list[i]);
					break;
				}
			}
			SharedClass.sendTrackerEvent((Activity) mContext, "Native Ad behavior", "CTA Text by Content Ad", contentAd.getCallToAction().toString());
		}
		
		holder.callToAction.setVisibility(View.GONE);
		view.findViewById(R.id.wrapper).setPadding(0, 0, 0, (int) mContext.getResources().getDimension(R.dimen.content_margin_half));
		SharedClass.resizePadding(view.findViewById(R.id.wrapper), mContext);
		
		SharedClass.resizeTextView((TextView) view.findViewById(R.id.ads_title).findViewById(R.id.btn_more), mContext);
		SharedClass.resizePadding((TextView) view.findViewById(R.id.ads_title).findViewById(R.id.btn_more), mContext);
				
		// The whole ads_title group, not only its button text, is registered as the call-to-action
		// view.
		adView.setCallToActionView(view.findViewById(R.id.ads_title));
		
		ViewGroup wrapper = (ViewGroup) view.findViewById(R.id.text);
		
		// count_content counts a headline that is non-blank after markup is decoded, newlines are
		// removed and the text is trimmed, plus a non-empty body. Example: headline "<b>Hi</b>\n"
		// with body "Try it" gives 2, and headline " \n" alone gives 0.
		int count_content = 0;
		
		if(contentAd.getHeadline() != null && Html.fromHtml(contentAd.getHeadline().toString()).toString().replace("\n", "").trim().length() > 0)
			++count_content;
		if(contentAd.getBody() != null && contentAd.getBody().length() > 0)
			++count_content;
		
		View v;
		
		// With both parts, the headline gets the title row and the body below keeps its bullet and
		// line limit. With only a headline, it goes into a bullet-less item row, styled like body
		// text.
		if(count_content > 1 ) {
			
			View v_title = inflater.inflate(R.layout.word_list_title2, null);
			holder.headline = (TextView) v_title.findViewById(R.id.title);
			
			SharedClass.resizeTextView((TextView) v_title.findViewById(R.id.title), mContext);
			SharedClass.resizePadding(v_title, mContext);
			
			wrapper.addView(v_title);
			
			holder.headline.setText(Html.fromHtml(contentAd.getHeadline().toString()).toString().replace("\n", "").trim());
			adView.setHeadlineView(v_title);
			
			holder.headline.setSingleLine(false);
			
		} else if(contentAd.getHeadline() != null && Html.fromHtml(contentAd.getHeadline().toString()).toString().replace("\n", "").trim().length() > 0) {
			v = inflater.inflate(R.layout.word_list_item2, null);
			holder.headline = (TextView) v.findViewById(R.id.word);
			
			v.setPadding((int) mContext.getResources().getDimension(R.dimen.content_margin), 0, (int) mContext.getResources().getDimension(R.dimen.content_margin), 0);
			v.findViewById(R.id.bullet).setVisibility(View.GONE);
			
			SharedClass.resizeTextView((TextView) v.findViewById(R.id.word), mContext);
			SharedClass.resizePadding((TextView) v.findViewById(R.id.word), mContext);
			
			v.findViewById(R.id.btn_sound).setVisibility(View.GONE);
			
			wrapper.addView(v);
			
			holder.headline.setText(Html.fromHtml(contentAd.getHeadline().toString()).toString().replace("\n", "").trim());
			holder.headline.setVisibility(View.VISIBLE);
			
			adView.setHeadlineView(v);
			
		}
		
		// If count_content is 1 here, the body is the only part, so its bullet is hidden and no
		// line limit or ellipsis is set.
		if(contentAd.getBody() != null && contentAd.getBody().length() > 0) {
			v = inflater.inflate(R.layout.word_list_item2, null);
			holder.body = (TextView) v.findViewById(R.id.word);
			
			v.setPadding((int) mContext.getResources().getDimension(R.dimen.content_margin), 0, (int) mContext.getResources().getDimension(R.dimen.content_margin), 0);
			
			SharedClass.resizeTextView((TextView) v.findViewById(R.id.word), mContext);
			SharedClass.resizePadding((TextView) v.findViewById(R.id.word), mContext);
			
			if(count_content > 1) {
				((TextView) v.findViewById(R.id.word)).setMaxLines(SharedClass.native_line_limit);
				
				SharedClass.resizeTextView((TextView) v.findViewById(R.id.bullet), mContext);
				SharedClass.resizePadding((TextView) v.findViewById(R.id.bullet), mContext);
				
				((TextView) v.findViewById(R.id.word)).setEllipsize(TextUtils.TruncateAt.END);
			} else {
				v.findViewById(R.id.bullet).setVisibility(View.GONE);
			}
			
			v.findViewById(R.id.btn_sound).setVisibility(View.GONE);
			
			wrapper.addView(v);
			
			holder.body.setText(contentAd.getBody());
			holder.body.setVisibility(View.VISIBLE);
			
			adView.setBodyView(v);
		}
		
		DisplayMetrics displaymetrics = new DisplayMetrics();
		((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		float logicalDensity = displaymetrics.density;
		
		// Both icons are always hidden in this variant.
		holder.logo.setVisibility(View.GONE);
		holder.logo2.setVisibility(View.GONE);
		
		// A single part gets top padding of half the content margin. With zero or two parts the
		// text container keeps its padding.
		if(count_content == 1) {
			wrapper.setPadding(0, (int) mContext.getResources().getDimension(R.dimen.content_margin_half), 0, 0);
			SharedClass.resizePadding(view.findViewById(R.id.content), mContext);
		}
		
		adView.setNativeAd(contentAd);
		
		return view;
	}
	
	/**
	 * Uses a full-image layout when bigImg is non-null and an icon layout otherwise. The two modes
	 * use separate sponsor labels, body views and content blocks, and only the block for the
	 * chosen mode stays visible.
	 */
	public static View populateListItem3(NativeContentAd contentAd, Context mContext, Bitmap bigImg) {
		LayoutInflater inflater;
		
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		boolean full_image = true;
		if(bigImg == null)
			full_image = false;
		
		// In full-image mode the bitmap goes into the holder's plain icon view and is registered
		// as the image asset, not as the logo.
		if(full_image) {
			
			holder.logo.setVisibility(View.GONE);
			holder.logo2.setVisibility(View.GONE);
			
			try {
				
				if(bigImg != null) {
					
			        holder.logo.setImageBitmap(bigImg);
					
					holder.logo2.setVisibility(View.GONE);
					holder.logo.setVisibility(View.VISIBLE);
					
					adView.setImageView(holder.logo);
					
				} else {
					holder.logo.setVisibility(View.GONE);
					holder.logo2.setVisibility(View.GONE);
				}
			} catch(Exception ex) {
				SharedClass.appendLog(ex);
				holder.logo.setVisibility(View.GONE);
				holder.logo2.setVisibility(View.GONE);
			}
			
		} else {
			
			// Icon mode points the holder's icon fields at icon2 and icon_network2. Since holder
			// is static, later calls see these views until create runs again. These icons are
			// sized through RelativeLayout params, unlike in populateListItem.
			holder.logo = (ImageView) view.findViewById(R.id.icon2);
			holder.logo2 = (NetworkImageView) view.findViewById(R.id.icon_network2);
			
			holder.logo.setVisibility(View.GONE);
			holder.logo2.setVisibility(View.GONE);
			
			// Only the ad logo is used here; the ad's images are not a fallback. Exceptions hide
			// both icons without logging.
			if(contentAd.getLogo() != null) {
				try {
					if(contentAd.getLogo().getDrawable() != null && contentAd.getLogo().getDrawable().getIntrinsicWidth() > 0 && contentAd.getLogo().getDrawable().getIntrinsicHeight() > 0) {
						
						RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.logo.getLayoutParams();
						lp.width = (int) mContext.getResources().getDimension(R.dimen.native_ads_icon_size);
						lp.height = (int) mContext.getResources().getDimension(R.dimen.native_ads_icon_size);
						holder.logo.setLayoutParams(lp);
						
				        holder.logo.setImageDrawable(contentAd.getLogo().getDrawable());
						
						holder.logo.setVisibility(View.VISIBLE);
						holder.logo2.setVisibility(View.GONE);
						
						adView.setLogoView(holder.logo);
						
					} else if(contentAd.getLogo().getUri() != null && contentAd.getLogo().getUri().toString().length() > 0) {
						
						if(contentAd.getLogo().getUri().toString().startsWith("http")) {			
							RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.logo2.getLayoutParams();
							lp.width = (int) mContext.getResources().getDimension(R.dimen.native_ads_icon_size);
							lp.height = (int) mContext.getResources().getDimension(R.dimen.native_ads_icon_size);
							holder.logo2.setLayoutParams(lp);
							
							ImageLoader mImageLoader = MySingleton.getInstance(mContext).getImageLoader();
							
							holder.logo2.setImageUrl(contentAd.getLogo().getUri().toString(), mImageLoader);
							
							holder.logo2.setVisibility(View.VISIBLE);
							holder.logo.setVisibility(View.GONE);
							
							adView.setLogoView(holder.logo2);
						} else {					
							RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.logo.getLayoutParams();
							lp.width = (int) mContext.getResources().getDimension(R.dimen.native_ads_icon_size);
							lp.height = (int) mContext.getResources().getDimension(R.dimen.native_ads_icon_size);
							holder.logo.setLayoutParams(lp);
							
							holder.logo.setImageURI(contentAd.getLogo().getUri());
							
							holder.logo.setVisibility(View.VISIBLE);
							holder.logo2.setVisibility(View.GONE);
							
							adView.setLogoView(holder.logo);
						}
						
					} else {
						holder.logo.setVisibility(View.GONE);
						holder.logo2.setVisibility(View.GONE);
					}
				} catch(Exception ex) {
					holder.logo.setVisibility(View.GONE);
					holder.logo2.setVisibility(View.GONE);
				}
			} else {
				holder.logo.setVisibility(View.GONE);
				holder.logo2.setVisibility(View.GONE);
			}
			
			// If no icon ended up visible, the icon area is hidden; otherwise its width is set to
			// the icon size.
			if(!(holder.logo.getVisibility() == View.VISIBLE || holder.logo2.getVisibility() == View.VISIBLE)) {
				view.findViewById(R.id.img_area2).setVisibility(View.GONE);
			} else {
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.findViewById(R.id.img_area2).getLayoutParams();
				lp.width = (int) mContext.getResources().getDimension(R.dimen.native_ads_icon_size);
				view.findViewById(R.id.img_area2).setLayoutParams(lp);
			}
		}
		
		if(contentAd.getCallToAction().length() > 0) {
			
			String [] cta_list = mContext.getResources().getStringArray(R.array.cta_list);
			String [] cta_str_list = mContext.getResources().getStringArray(R.array.cta_str_list);
			
			((TextView) view.findViewById(R.id.ads_title).findViewById(R.id.btn_more)).setText(contentAd.getCallToAction());
			for(int i = 0; i < cta_list.length; i++) {
				if(cta_list[i].equals(contentAd.getCallToAction())) {
					((TextView) view.findViewById(R.id.ads_title).findViewById(R.id.btn_more)).setText(cta_str_list[i]);
					break;
				}
			}
			SharedClass.sendTrackerEvent((Activity) mContext, "Native Ad behavior", "CTA Text by Content Ad", contentAd.getCallToAction().toString());
		}
		
		SharedClass.resizeTextView((TextView) view.findViewById(R.id.ads_title).findViewById(R.id.btn_more), mContext);
		SharedClass.resizePadding((TextView) view.findViewById(R.id.ads_title).findViewById(R.id.btn_more), mContext);
				
		// Unlike populateListItem2, only the btn_more text view is registered as the
		// call-to-action.
		adView.setCallToActionView(view.findViewById(R.id.ads_title).findViewById(R.id.btn_more));
		
		int count_content = 0;
		
		// A non-blank headline fills the title and sets the current mode's sponsor label to the
		// ads string. With no headline, the title itself shows that string and the sponsor label
		// is hidden, so the label does not appear twice. The title is registered as the headline
		// asset in both cases.
		if(contentAd.getHeadline() != null && Html.fromHtml(contentAd.getHeadline().toString()).toString().replace("\n", "").trim().length() > 0) {
			++count_content;
			
			((TextView) view.findViewById(R.id.ads_title).findViewById(R.id.title)).setText(Html.fromHtml(contentAd.getHeadline().toString()).toString().replace("\n", "").trim());
					
			if(full_image) {
				((TextView) view.findViewById(R.id.sponsor_title)).setText(R.string.ads);
				
				SharedClass.resizeTextView((TextView) view.findViewById(R.id.sponsor_title), mContext);
			} else {		
				((TextView) view.findViewById(R.id.sponsor_title2)).setText(R.string.ads);
				
				SharedClass.resizeTextView((TextView) view.findViewById(R.id.sponsor_title2), mContext);
			}
			
		} else {
			((TextView) view.findViewById(R.id.ads_title).findViewById(R.id.title)).setText(R.string.ads);
			
			if(full_image) {
				view.findViewById(R.id.sponsor_title).setVisibility(View.GONE);
			} else {		
				view.findViewById(R.id.sponsor_title2).setVisibility(View.GONE);
			}
		}
		
		adView.setHeadlineView(view.findViewById(R.id.ads_title).findViewById(R.id.title));
		
		SharedClass.resizePadding(view.findViewById(R.id.ads_title).findViewById(R.id.title), mContext);
		SharedClass.resizeTextView((TextView) view.findViewById(R.id.ads_title).findViewById(R.id.title), mContext);
		
		if(contentAd.getBody() != null && contentAd.getBody().length() > 0) {
			++count_content;
		}
		
		// The body text view comes from body_text in full-image mode and from body_text2
		// otherwise.
		if(full_image)
			holder.body = (TextView) view.findViewById(R.id.body_text).findViewById(R.id.word);
		else
			holder.body = (TextView) view.findViewById(R.id.body_text2).findViewById(R.id.word);
		
		if(contentAd.getBody() != null && contentAd.getBody().length() > 0) {
			
			// A small bottom padding goes under the body only when the current mode's sponsor
			// label is visible; the headline step above hides that label when there is no
			// headline.
			if(view.findViewById(R.id.sponsor_title).getVisibility() == View.VISIBLE && full_image ) {
				view.findViewById(R.id.body_text).setPadding(0, 0, 0, (int) mContext.getResources().getDimension(R.dimen.content_margin_half_small));
			} else if(view.findViewById(R.id.sponsor_title2).getVisibility() == View.VISIBLE && !full_image ) {
				view.findViewById(R.id.body_text2).setPadding(0, 0, 0, (int) mContext.getResources().getDimension(R.dimen.content_margin_half_small));
			}
			
			SharedClass.resizeTextView(holder.body, mContext);
			SharedClass.resizePadding(holder.body, mContext);
			
			// The body is capped at native_line_limit2 lines, a separate limit from
			// native_line_limit.
			holder.body.setMaxLines(SharedClass.native_line_limit2);
			holder.body.setEllipsize(TextUtils.TruncateAt.END);
			
			holder.body.setText(contentAd.getBody());
			holder.body.setVisibility(View.VISIBLE);
			
		} else {
			holder.body.setVisibility(View.GONE);
		}
		
		DisplayMetrics displaymetrics = new DisplayMetrics();
		((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		float logicalDensity = displaymetrics.density;
		
		// The whole content block of the chosen mode is registered as the body asset, and the
		// other block is hidden.
		if(full_image) {
			adView.setBodyView(view.findViewById(R.id.ads_content));
			
			view.findViewById(R.id.ads_content2).setVisibility(View.GONE);
			view.findViewById(R.id.ads_content).setVisibility(View.VISIBLE);
		} else {
			adView.setBodyView(view.findViewById(R.id.ads_content2));
			
			view.findViewById(R.id.ads_content).setVisibility(View.GONE);
			view.findViewById(R.id.ads_content2).setVisibility(View.VISIBLE);
		}
		
		// Scales the body's current size by 1.2 even when the body is hidden. Because it starts
		// from the current size, repeat calls on the same view compound: 30px becomes 36px, then
		// 43.2px.
		holder.body.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.body.getTextSize() * 1.2f);
		
		SharedClass.appendLog("full_image " + full_image);
		
		adView.setNativeAd(contentAd);
		
		return view;
	}

	/**
	 * Must run before any populate method. Looks up the views of the given layout and stores them,
	 * the layout and the ad view in the static fields. Only the call-to-action size is scaled
	 * here, by SharedClass.font_size_values at font_size_index; for example, a factor of 1.2 turns
	 * 40px into 48px. A missing call_to_action view is left null and not resized.
	 */
	public static void create(ViewGroup layout) {
		
		// Built locally and published at the end, so the static holder keeps the previous instance
		// until these lookups finish.
		ContentAdViewHolder holder = new ContentAdViewHolder();
		
		holder.callToAction = (TextView) layout.findViewById(R.id.call_to_action);
		if(holder.callToAction != null)
			((TextView) layout.findViewById(R.id.call_to_action)).setTextSize(TypedValue.COMPLEX_UNIT_PX, ((TextView) layout.findViewById(R.id.call_to_action)).getTextSize() * SharedClass.font_size_values[SharedClass.font_size_index]);
		
		holder.logo = (ImageView) layout.findViewById(R.id.icon);
		holder.logo2 = (NetworkImageView) layout.findViewById(R.id.icon_network);
		
		ContentAdViewHolder.holder = holder;
		ContentAdViewHolder.view = layout;
		
		adView = (NativeContentAdView) layout.findViewById(R.id.native_ads);
	}
}
