/*
 * Acts as a pass-through entry point for links into the dictionary. On a fresh start, onCreate
 * reads the referrer and sends a deep_link_refer analytics event labelled with the referring host
 * or package. onStart then reads the launching URI's word or q parameter, adds it to an intent for
 * BravoDict, starts it and finishes. The two boolean fields carry onCreate's decision into
 * onStart, so onCreate must run first. A recreated activity, or one referred by this same app,
 * forwards with no extras.
 */
package com.drabetia.dictionary.english;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.appindexing.AndroidAppUri;

import java.net.URLDecoder;

public class SearchableActivity extends ActivityClass {
	/**
	 * Set true on every creation; it is cleared only when the referrer is this app's own package.
	 */
	private boolean handle_intent = false;
	/**
	 * True only when onCreate ran without saved state.
	 */
	private boolean first_start = false;
    /**
     * Receives the q parameter in onStart before it is passed on as the query extra.
     */
    String title = "";
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("SearchableActivity ");
		handle_intent = true;
			// Referral tracking runs only on a fresh start, so a recreated activity does not
			// report the same referral again.
			if (savedInstanceState == null) {
				first_start = true;
                try {
                   // The referrer is either an http(s) URI for web referrals or an android-app URI
                   // naming the calling package; a null referrer skips all tracking.
                   Uri data = getReferrer();
                   if (data != null) {
                       System.out.println("URI " + data);
                       System.out.println("URI Scheme " + data.getScheme());
                       // Web referrers are labelled by host only, with no path or query.
                       if (data.getScheme().equals("http") || data.getScheme().equals("https")) {
                            String refer = data.getHost(); // http
                            System.out.println("refer " + refer);
                        	Tracker t = ((DictApplication) getApplication()).getTracker(
                	                            DictApplication.TrackerName.APP_TRACKER);

                           t.send(new HitBuilders.EventBuilder()
                               .setCategory("event")
                               .setAction("deep_link_refer")
                               .setLabel(refer)
                               .build());                           
                       }
                       else if (data.getScheme().equals("android-app")) {
                           // Parses the android-app URI so the calling package and any deep link
                           // it carries can be read.
                           AndroidAppUri appUri = AndroidAppUri.newAndroidAppUri(data);

                           String referrerPackage = appUri.getPackageName();
                           System.out.println("referrerPackage " + referrerPackage);
                           // For this package the label is the host of the embedded deep link,
                           // falling back to the package name when there is no deep link or it has
                           // no host.
                           if ("com.google.android.googlequicksearchbox".equals(referrerPackage)) {
                               // This referrer is a Google App.
                               if (appUri.getDeepLinkUri() != null) {
                                   String refer = appUri.getDeepLinkUri().getHost();
                                   if (refer != null) {
                                       System.out.println("refer " + refer);
                                       Tracker t = ((DictApplication) getApplication()).getTracker(
                    	                            DictApplication.TrackerName.APP_TRACKER);
                                       t.send(new HitBuilders.EventBuilder()
                                           .setCategory("event")
                                           .setAction("deep_link_refer")
                                           .setLabel(refer)
                                           .build());                                       
                                   }
                                   else {
                                       Tracker t = ((DictApplication) getApplication()).getTracker(
                    	                            DictApplication.TrackerName.APP_TRACKER);
                                       t.send(new HitBuilders.EventBuilder()
                                           .setCategory("event")
                                           .setAction("deep_link_refer")
                                           .setLabel(referrerPackage)
                                           .build());                                        
                                   }
                               }
                               else {
                                   Tracker t = ((DictApplication) getApplication()).getTracker(
                	                            DictApplication.TrackerName.APP_TRACKER);
                                   t.send(new HitBuilders.EventBuilder()
                                       .setCategory("event")
                                       .setAction("deep_link_refer")
                                       .setLabel(referrerPackage)
                                       .build());                                    
                               }
                           } 
                           else if ("com.google.appcrawler".equals(referrerPackage)) {
                               // App Crawler referrals are ignored.
                           } 
                           else if (!referrerPackage.equals(getPackageName())) {
                               if (appUri.getDeepLinkUri() != null) {
                                   String refer = appUri.getDeepLinkUri().getHost();
                                   if (refer != null) {
                                       System.out.println("refer " + refer);
                                       Tracker t = ((DictApplication) getApplication()).getTracker(
                    	                            DictApplication.TrackerName.APP_TRACKER);
                                       t.send(new HitBuilders.EventBuilder()
                                           .setCategory("event")
                                           .setAction("deep_link_refer")
                                           .setLabel(refer)
                                           .build());                                      
                                   }
                                   else {
                                       Tracker t = ((DictApplication) getApplication()).getTracker(
                    	                            DictApplication.TrackerName.APP_TRACKER);
                                       t.send(new HitBuilders.EventBuilder()
                                           .setCategory("event")
                                           .setAction("deep_link_refer")
                                           .setLabel(referrerPackage)
                                           .build());                                        
                                   }
                               }
                               else {
                                   Tracker t = ((DictApplication) getApplication()).getTracker(
                	                            DictApplication.TrackerName.APP_TRACKER);
                                   t.send(new HitBuilders.EventBuilder()
                                       .setCategory("event")
                                       .setAction("deep_link_refer")
                                       .setLabel(referrerPackage)
                                       .build());                                     
                               }
                           }                          
                           else {
                                   // A referral from this same app sends no event and also stops
                                   // onStart from adding the word or query extras.
                                   handle_intent = false;
                           }
                       }
                   }

                } catch (Exception e) {
                    // A failure while reading the referrer or sending the hit is logged and
                    // creation carries on, so the forward in onStart still happens.
                    SharedClass.appendLog( e );                 
                }
			} else {
				first_start = false;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Forwarding is done on each start, using the intent that launched this activity.
		Intent intent = getIntent();
		try {
			Uri link = intent.getData();	
			// BravoDict is started whether or not the launching intent carries a URI.
			Intent menu_intent = new Intent(SearchableActivity.this, BravoDict.class);
            if (link != null) {
                SharedClass.appendLog( link.toString() );
                String q = link.getQueryParameter("q");
                String word = link.getQueryParameter("word");
                // Extras are added only on a fresh start that is not self-referred; word is
                // checked before q, so if both are present only word is forwarded.
                if (first_start && handle_intent) {
                	if (word != null) {
					   // The word parameter is URL-decoded first, and its characters are then
					   // shifted to build the id passed as the word extra.
					   String decode_str = URLDecoder.decode(word, "UTF-8");
					   String word_id = "";
					   for (int i = 0 ; i < decode_str.length() ; i++) {
					      // The character at index i is lowered by (i+1)*10 code units: the first
					      // by 10, the second by 20, the third by 30, and so on.
					      int c = decode_str.charAt(i) - ( (i+1) * 10 );
					      word_id += (char)c;
					   }
					   menu_intent.putExtra("word", word_id);	
                	}
                	else if (q != null) {
                		title = q;
                        menu_intent.putExtra("query", q);                		
                	}
                }
            }
			// CLEAR_TOP together with SINGLE_TOP reuses a BravoDict already in the task and clears
			// the activities above it, instead of stacking a new copy.
			menu_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(menu_intent);
		} catch (Exception e) {
            // A failure here, such as a malformed escape in the word parameter, is logged and
            // BravoDict is not started.
            SharedClass.appendLog( e );		
		}
		// finish runs whether or not the forward succeeded, so this activity does not stay in the
		// back stack.
		finish();
	}

    @Override
    public void onStop() {
        // Records each stop in the app log before the normal stop handling.
        SharedClass.appendLog("Searchable STOP");
        super.onStop();
    }
}
