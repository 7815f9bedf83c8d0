/*
 * Pulls translated text out of raw translation-service responses and starts online translation
 * requests. The extractor tries formats in a fixed order: nested JSON arrays first, then the
 * "text", "TranslatedText" and "translationResponse" keys, then an XML string element. Each later
 * format is tried only when every earlier one found nothing.
 */
package com.drabetia.dictionary.english;
import android.content.Context;
import android.os.Handler;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SharedClass {

	/**
	 * Returns an empty string when no known format matches.
	 */
	public static String extractTranslatedInformation(String data) {
		String translated = "";
        String return_result = data.toString();
        boolean find = false;
        Pattern p = Pattern.compile("\\[(.+)\\]");
        Matcher m = p.matcher(return_result);
        // The greedy pattern spans from the first "[" to the last "]", so stripping one bracket at
        // each level moves one nesting level inward.
        if (m.find() == true) {
        	String outer_result = return_result.substring(m.start()+1, m.end()-1);
        	p = Pattern.compile("\\[(.+)\\]");
            m = p.matcher(outer_result);
            if (m.find() == true) {
            	String inner_result = outer_result.substring(m.start()+1, m.end()-1);
            	p = Pattern.compile("\\[(.*?)\\]");
                m = p.matcher(inner_result);
                while (m.find() == true) {
                	String single_result = inner_result.substring(m.start()+1, m.end()-1);
                	// Segments that begin with a nested array or an empty quoted string end the
                	// scan, so only the leading run of segments is used.
                	if (single_result.startsWith("[") || single_result.startsWith("\"\"")) 
                		break;
                	p = Pattern.compile("^\"(.*?)\",\"");
                    Matcher m1 = p.matcher(single_result);
                    while (m1.find() == true) {
                    	// For the segment "Hola","Hello", the match is "Hola"," and cutting one
                    	// character from the start and three from the end leaves Hola; pieces from
                    	// all segments are joined with no separator.
                    	translated += single_result.substring(m1.start()+1, m1.end()-3);
                    	find = true;
                    }
                }
            }
        }
        if (find == false) {
        	p = Pattern.compile("\"text\":\"");
            m = p.matcher(return_result);
            while (m.find() == true) {
            	// Values from several matching keys are joined with newlines.
            	if (translated.length() > 0)
            		translated += "\n";
            	String single_result = return_result.substring(m.start());
            	// The value runs from after ":" to the first "," after the key, then escaped
            	// quotes and backslashes are restored.
            	translated += single_result.substring(single_result.indexOf("\":\"")+3, single_result.indexOf("\",")).replace("\\\"", "\"").replace("\\\\", "\\");
            	find = true;
            }
        }
        if (find == false) {
        	p = Pattern.compile("\"TranslatedText\":\"");
            m = p.matcher(return_result);
            while (m.find() == true) {
            	if (translated.length() > 0)
            		translated += "\n";
            	String single_result = return_result.substring(m.start());
            	translated += single_result.substring(single_result.indexOf("\":\"")+3, single_result.indexOf("\",")).replace("\\\"", "\"").replace("\\\\", "\\");
            	find = true;
            }
        }
        if (find == false) {
        	p = Pattern.compile("\"translationResponse\":\"");
            m = p.matcher(return_result);
            while (m.find() == true) {
            	if (translated.length() > 0)
            		translated += "\n";
            	String single_result = return_result.substring(m.start());
            	// This value ends at "} rather than ",.
            	translated += single_result.substring(single_result.indexOf("\":\"")+3, single_result.indexOf("\"}")).replace("\r\n", "\n");
            	find = true;
            }
        }
        if (find == false && return_result.indexOf(">") >= 0 && return_result.indexOf("</string>") >= 0) {
        	// Takes the text between the first ">" and "</string>".
        	translated = return_result.substring(return_result.indexOf(">")+1, return_result.indexOf("</string>")).replace("\\n ", "\n").replace("&amp;", "&");
        }
        return translated;
	}

	public static void getOnlineTranslation(Handler callback, boolean toLang2, String word, 
			int time, Context c) {
		// Delegates to the six-argument overload with the final flag set to false.
		getOnlineTranslation(callback, toLang2, word, time, c, false);
	}

}
