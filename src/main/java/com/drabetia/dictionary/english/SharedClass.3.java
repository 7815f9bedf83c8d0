package com.drabetia.dictionary.english;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.view.View;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class SharedClass {
	public static File dir;
	public static String DB_PATH;
	public static String onlineSoundLink,onlineSoundLink2,onlineSoundLink3,onlineSoundLink4,
			onlineTranslateLink,onlineTranslateLink2,onlineTranslateLink3,onlineTranslateLink4;
	public static String definitionLink,phrasebookID;
	public static String feedback_email;
	public static String shareLink,policyLink, fbPage,fbAppPage,twitPage,twitAppPage,
			appLink,homePage, instagram_page;
	public static String voice_key, translate_key;
	public static int session_timeout = 4000,socket_timeout = 1000,native_timeout = 5000;
	public static String native_ad_range, native_ad_provider;
	public static int native_line_limit;
	public static int native_text_ratio = 0;
	public static int cacheLifeTime = 180;
	
	public static boolean pro = false,has_config_info = false,isFullTracker = true;
	public static MyDBHelper dbConnect;
	public static HistoryDBHelper historyDB;
	
	public static String cacheDate = "";
	
	public static int tap_count = 0;
	
	public static void loadConfig(Activity c){
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(c);
		
		has_config_info = sharedPrefs.getBoolean("config", false);
		onlineSoundLink = sharedPrefs.getString("ttsLink", "");
		onlineSoundLink2 = sharedPrefs.getString("ttsLink2", "");
		onlineSoundLink3 = sharedPrefs.getString("ttsLink3", "");
		onlineSoundLink4 = sharedPrefs.getString("translate4", "");
		
		onlineTranslateLink= sharedPrefs.getString("translate", "");
		onlineTranslateLink2 = sharedPrefs.getString("translate2", "");
		onlineTranslateLink3 = sharedPrefs.getString("translate3", "");
		onlineTranslateLink4 = sharedPrefs.getString("translate4", "");
		
		definitionLink = sharedPrefs.getString("definition", "");
		
		phrasebookID = sharedPrefs.getString("phraseLink", c.getString(R.string.sell_id));
		if(phrasebookID.length()==0) phrasebookID = c.getString(R.string.sell_id);
		
		twitPage = sharedPrefs.getString("twitPage", c.getString(R.string.twit_link));
		if(twitPage.length()==0) twitPage = c.getString(R.string.twit_link);
		
		twitAppPage = sharedPrefs.getString("twitAppPage", c.getString(R.string.twit_link_native));
		if(twitAppPage.length()==0) twitAppPage = c.getString(R.string.twit_link_native);
		
		fbPage = sharedPrefs.getString("fbPage", c.getString(R.string.fb_link));
		if(fbPage.length()==0) fbPage = c.getString(R.string.fb_link);
		
		fbAppPage = sharedPrefs.getString("fbAppPage", c.getString(R.string.fb_link_native));
		if(fbAppPage.length()==0) fbAppPage = c.getString(R.string.fb_link_native);
		
		homePage = sharedPrefs.getString("homepage", c.getString(R.string.bravolol_link));
		if(homePage.length()==0) homePage = c.getString(R.string.bravolol_link);
		
		instagram_page = sharedPrefs.getString("instagramPage", c.getString(R.string.instagram_link));
		if(instagram_page.length()==0) instagram_page = c.getString(R.string.instagram_link);
		
		shareLink = sharedPrefs.getString("share", c.getString(R.string.share_link2));
		if(shareLink.length()==0) shareLink = c.getString(R.string.share_link2);
		
		feedback_email = sharedPrefs.getString("email",c.getString(R.string.email_bravolol));
		if(feedback_email.length()==0) feedback_email = c.getString(R.string.email_bravolol);
		
		appLink = sharedPrefs.getString("review", "");
		
		native_ad_range = sharedPrefs.getString("nativeAdRange_v2", c.getString(R.string.native_seed));
		if(native_ad_range.length() ==0) {
			native_ad_range = c.getString(R.string.native_seed);
		}
		native_line_limit = sharedPrefs.getInt("nativeAdLine", 4);
		native_text_ratio = sharedPrefs.getInt("textNativeAdRatio", 0);
		
		policyLink = sharedPrefs.getString("policyLink", c.getString(R.string.policy_link));
		if(policyLink.length()==0) policyLink = c.getString(R.string.policy_link);
		
		native_ad_provider = sharedPrefs.getString("nextAdProvider_v2", c.getString(R.string.native_provider));
		if(native_ad_provider.length() ==0) native_ad_provider = c.getString(R.string.native_provider);
		
		isFullTracker = sharedPrefs.getBoolean("isFullTracker", false);
		
		voice_key = sharedPrefs.getString("voice_key", "");
		translate_key = sharedPrefs.getString("translate_key", "");
		
		appendLog("load COnfig");
		
		try{
			boolean shouldShowAds = sharedPrefs.getBoolean("shouldShowAds", true);
			if(!pro && !shouldShowAds){
				pro = true;
			}
		}catch(Exception e){
			
		}
		
		//file cache
		cacheLifeTime = sharedPrefs.getInt("cacheLife", 180);
		
		cacheDate = sharedPrefs.getString("cacheDate", "0");
		
		try{
			session_timeout = sharedPrefs.getInt("sessionTimeout", 4000);
			appendLog("load COnfig s " + session_timeout);
			socket_timeout = sharedPrefs.getInt("socketTimeout", 1000);
			native_timeout = sharedPrefs.getInt("nativeTimeout",5000);
			appendLog("load COnfig s2 " + socket_timeout);
		}catch(Exception e){
			session_timeout = 4000;
			socket_timeout = 1000;
			native_timeout = 5000;
		}
	}
	
	public static void unLock(Context c, boolean show_dialog){
		if(!pro){
			try {
				FileOutputStream fos;
				fos = c.openFileOutput("noads", Context.MODE_PRIVATE);
				fos.write("T".getBytes());
				fos.close();
				
				appendLog("CS written");
				
			}  catch (FileNotFoundException fe) {
				appendLog(fe);
			} catch (IOException e) {
					appendLog(e);
			}
			
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("hide_app", true);
			editor.commit();
			
			pro =true;
		}
		
		if(show_dialog){
			try {
				AlertDialog.Builder rate_dialog = new AlertDialog.Builder(c);
				rate_dialog.setTitle(R.string.thanks);
				rate_dialog.setMessage(R.string.purchase_result_success);
				rate_dialog.setNeutralButton(
				  c.getResources().getString(R.string.ok),new DialogInterface.OnClickListener() {
					    @Override
						 public void onClick(DialogInterface dialog, int which) {
							 dialog.dismiss();
						 }
				    }
				);
				final AlertDialog alertDialog = rate_dialog.create();
				alertDialog.show();
			} catch (Exception e) {
				
			}
		}
	}
	
	public static void checkPro(Activity c){
		
		//check PRO
		pro = true;
		dir=c.getFilesDir();
		File check_file = new File(dir,"noads");
		if(check_file.exists()){
			FileInputStream fis;
			try {
				fis = c.openFileInput("noads");
			    byte[] input = new byte[fis.available()];  
				 
				while (fis.read(input) != -1) {}  
				String get_value = new String(input);  
					if(!get_value.equals("")){
						if(get_value.equals("T")) pro = true;
					}
				
				fis.close();
					
			} catch (FileNotFoundException e1) {
			} catch (IOException e) {
			}
		}
	}
	
	public static void initDB(Activity c){
		if(dbConnect == null){
			boolean find_db = setDB(c);
			if(find_db){
				appendLog("result create db " + DB_PATH);
				dbConnect = new MyDBHelper(c.getApplicationContext(),DB_PATH);
				openDB();
				
				historyDB = new HistoryDBHelper(c.getApplicationContext(),DB_PATH);
				historyDB.setTracker(c);
				historyDB.open();
				
			}
		}
	}
	
	public static int openDB(){
		int result = -1;
		if(dbConnect!= null && !dbConnect.isOpen()){
			result = dbConnect.open();
			if(result == 0){
				dbConnect.loadIndex();
				dbConnect.loadDictionary();
			}
		}else if(dbConnect!= null && dbConnect.isOpen()){
			result = 0;
		}
		
		return result;
	}
	
	public static HashMap<String, String> resultConversion(SearchResultList resultList) {
        HashMap<String, String> result = new HashMap<String, String>();
        if(resultList.getChs()!=null && resultList.getChs().length()>0){
            result.put("word", resultList.getCht());
        }else{
        	result.put("word", resultList.getCht());
        }
        result.put("def", resultList.getTranslate());
        result.put("id", resultList.getId()+"");
        result.put("cht", resultList.getCht());
        result.put("chs", resultList.getChs());
        result.put("pos", resultList.getPos());
        result.put("pinyin", resultList.getPinyin());
        result.put("pinyinSound", resultList.getPinyinSound());
		result.put("history_word", resultList.getCht());
        return result;
    }
	
	public static String extractBriefExplanation(String local_translate){
		ArrayList<String> local_translate_list = new ArrayList<String>();
		int bracketCount = 0;
		int startChar = 0;
		
		// split on '/' that are outside brackets
		for(int i = 0; i < local_translate.length(); i++){
			char c = local_translate.charAt(i);
			if(c == '(') bracketCount++;
			else if(c == ')') bracketCount--;
			else if(bracketCount == 0 && c == '/'){
				String s = local_translate.substring(startChar, i).trim().replace("\n", "");
				local_translate_list.add(s);
				startChar = i + 1;
			}
		}
		if(startChar < local_translate.length()){
			String s = local_translate.substring(startChar, local_translate.length()).trim().replace("\n", "");
			if(s.length() > 0) local_translate_list.add(s);
		}
		
		int index = 0;
		boolean valid = true;
		String s;
		do{
			s = local_translate_list.get(index);
			String cl_pattern = "CL:";
			int cl_index = s.indexOf(cl_pattern);
			
			String lit_pattern = "(lit.)";
			int lit_index = s.indexOf(lit_pattern);
			if(lit_index == -1){
				lit_pattern = "lit.";
				lit_index = s.indexOf(lit_pattern);
			}
			
			String fig_pattern = "(fig.)";
			int fig_index = s.indexOf(fig_pattern);
			if(fig_index == -1){
				fig_pattern = "fig.";
				fig_index = s.indexOf(fig_pattern);
			}
			
			if(cl_index != -1){
				s.substring(cl_pattern.length() + cl_index);
				valid = false;
			}
			if(lit_index != -1){
				String lit_str = s.replace(lit_pattern, "").trim().replace("\n", "");
				s = lit_str;
			}
			if(fig_index != -1){
				String fig_str = s.replace(fig_pattern, "").trim().replace("\n", "");
				s = fig_str;
			}
			index++;
		}while(!valid && index < local_translate_list.size());
		
		if(!valid) s = "";
		else s = s.trim();
		
		local_translate_list.clear();
		return s;
	}
	
	public static void slideInTransition(Context c){
		slideInTransition(c, false);
	}
	
	public static void slideOutTransition(Context c){
		slideOutTransition(c, false);
	}
	
	public static void slideInTransition(Context c, boolean vertical){
		if(vertical)
			((Activity) c).overridePendingTransition(R.anim.page_slide_in_top,R.anim.page_fade_back);
		else
			((Activity) c).overridePendingTransition(R.anim.page_slide_in_left,R.anim.page_fade_back);
	}
	
	public static void slideOutTransition(Context c, boolean vertical){
		if(vertical)
			((Activity) c).overridePendingTransition(R.anim.page_fade_forward,R.anim.page_slide_out_bottom);
		else 
			((Activity) c).overridePendingTransition(R.anim.page_fade_forward,R.anim.page_slide_out_right);
	}
	
	public static void openWord(Context c, String id, String word, View transit_v){
		openWord(c, id, word, transit_v, 5);
	}
	
	public static void openWord(Context c, String id, String word, View transit_v, int result){
		if(tap_count >=0){
			tap_count ++;
			SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(c);
			SharedPreferences.Editor editor;
			
			editor = sharedPrefs.edit();
			editor.putInt("tap_count",  tap_count);
			editor.commit();
		}
		Intent intent = new Intent(c, ResultDetails.class);
		intent.putExtra("id", Integer.parseInt(id));
		intent.putExtra("word", word);
		intent.putExtra("shared", false);
		((Activity) c).startActivityForResult(intent, result);
		
		slideInTransition(c);
	}
	
	public static void openWordSub(Context c, String title,String id, String word, View transit_v){
		openWordSub(c, title,id, word, transit_v, 5);
	}
	
	public static void openWordSub(Context c, String title,String id, String word, View transit_v, int result){
		openWordSub(c, title,id, word, transit_v, result,1);
	}
	
	public static void openWordSub(Context c, String title,String id, String word, View transit_v, int result,int index){
		if(tap_count >=0){
			tap_count ++;
			SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(c);
			SharedPreferences.Editor editor;
			
			editor = sharedPrefs.edit();
			editor.putInt("tap_count",  tap_count);
			editor.commit();
		}
		
		Intent intent = new Intent(c, ResultDetailsSub.class);
		intent.putExtra("id", Integer.parseInt(id));
		intent.putExtra("word", word);
		intent.putExtra("title", title);
		intent.putExtra("index", index);
		intent.putExtra("suggestion",  ((Activity) c).getIntent().getBooleanExtra("suggestion",false));
		
		if(c.getClass().getName().endsWith(".History")) intent.putExtra("last", "History");
		else if(c.getClass().getName().endsWith(".ResultDetails")) intent.putExtra("last", "ResultDetails");
		else if(c.getClass().getName().endsWith(".SearchActivity")) intent.putExtra("last", "SearchActivity");
		else if(c.getClass().getName().endsWith(".Analyzer")) intent.putExtra("last", "Analyzer");
		else if(((Activity) c).getIntent().getStringExtra("last") != null) intent.putExtra("last", ((Activity) c).getIntent().getStringExtra("last"));
		intent.putExtra("shared", false);
		
		((Activity) c).startActivityForResult(intent, result);
		
		slideInTransition(c);
	}
	
	public static void openAnalyzer(Context c){
		Intent intent = new Intent(c, Analyzer.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		((Activity) c).startActivityForResult(intent, 8);
		
		slideInTransition(c, true);
	}
	
	public static void copyClipboard(Activity c, String text, View v){
		copyClipboard(c, text, v, "Button action", "Tap copy");
	}
	
	public static void copyClipboard(Activity c, String text, View v, String category, String action){
		// CLIPBOARD STUFF
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			android.content.ClipboardManager clipboard = (android.content.ClipboardManager) c
					.getSystemService(Context.CLIPBOARD_SERVICE);
			android.content.ClipData clip = android.content.ClipData.newPlainText(
					text, 
	                text);
	        clipboard.setPrimaryClip(clip);
		} else {
			android.text.ClipboardManager clipboard = (android.text.ClipboardManager) c
			        .getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(text);
		}
		
		Snackbar.make(v, c.getResources().getString(R.string.clipboard).replace("%", text), Snackbar.LENGTH_SHORT).show();
		
		// analytics code
		if (isFullTracker){ 
		 	sendTrackerEvent(c, category, action, text, 1L);
		}
	}
	
	public static String getVoiceKey(Context c){
		String key_list[] = null, key = "";
		
		if(SharedClass.voice_key.length()==0){
			key_list = c.getResources().getStringArray(R.array.voice_key);
			SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(c);
			SharedPreferences.Editor editor;
			int voice_count = sharedPrefs.getInt("voice_count", 1);
			
			int choose = voice_count % key_list.length;
			key = key_list[choose];
			
			editor = sharedPrefs.edit();
			editor.putInt("voice_count", voice_count+1);
			editor.commit();
			
			appendLog("use key " + choose);
		}else{
			//PARSE KEY LIST
			key_list = SharedClass.voice_key.split("\\|");
			SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(c);
			SharedPreferences.Editor editor;
			int voice_count = sharedPrefs.getInt("voice_count", 1);
			
			int choose = voice_count % key_list.length;
			key = key_list[choose];
			
			editor = sharedPrefs.edit();
			editor.putInt("voice_count", voice_count+1);
			editor.commit();
			
			appendLog("use key " + choose);
		}
		
		
		return key;
	}
	
	public static String[] getVoiceKeyList(Context c){
		String key_list[] = null;
		if(SharedClass.voice_key.length()==0){
			key_list = c.getResources().getStringArray(R.array.voice_key);
		}else{
			//PARSE KEY LIST
			key_list = SharedClass.voice_key.split("\\|"); 
		}
		
		return key_list;
	}
	
}
