/*
 * Resolves a country-specific Google domain from a location code, formats dates as yyyyMMdd codes,
 * and keeps an index of cached sound files in the default shared preferences. getSoundCacheName
 * builds one index entry by Base64-encoding "text|lang|date|fileName". checkSoundCache reads the
 * preference "sound_cache", splits it on '|' into such entries, decodes each and looks for one
 * whose text and language match. A matching entry is used when its date passes the freshness check
 * against the shared static fields cacheDate and cacheLifeTime, or when offline use is requested.
 * It also needs a non-empty .wav or .mp3 file under the sound folder of the given path. Dates
 * stored in entries are expected in the same yyyyMMdd form that getTodayCode produces, since the
 * freshness check compares them as numbers.
 */
package com.drabetia.dictionary.english;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;
import java.io.File;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Holds only static members, so its cache settings are shared by every caller in the process.
 * cacheDate is read with Long.parseLong in checkSoundCache, so it has to hold a numeric yyyyMMdd
 * code before any entry matches on text and language. cacheLifeTime is the upper bound compared
 * against the computed age of an entry.
 */
public class SharedClass {

	//Cache life time
	public static int cacheLifeTime = 180;
	
	//Oldest accepted cache date code
	public static String cacheDate = "";
	
	/**
	 * Maps the code returned by getLocation to a Google domain through a chain of case-insensitive
	 * comparisons, e.g. "JP" or "jp" yields "google.co.jp" and "uk" yields "google.co.uk". The
	 * first matching branch wins and the rest are skipped; a code without a branch, including an
	 * empty one, falls through to the default.
	 */
	public static String getDomain(Context context) {
		// Default for any location code that has no branch of its own below.
		String retVal = "google.com";
		// Fetched once, so every comparison in the chain tests the same value.
		String location = getLocation(context);

		// Adding a country means adding one more else-if. A code repeated later in the chain would
		// never be reached, and codes are not limited to two letters ("cat" has its own branch).
		if(location.equalsIgnoreCase("ac"))
			retVal = "google.ac";
		else if(location.equalsIgnoreCase("ad"))
			retVal = "google.ad";
		else if(location.equalsIgnoreCase("ae"))
			retVal = "google.ae";
		else if(location.equalsIgnoreCase("af"))
			retVal = "google.com.af";
		else if(location.equalsIgnoreCase("ag"))
			retVal = "google.com.ag";
		else if(location.equalsIgnoreCase("ai"))
			retVal = "google.com.ai";
		else if(location.equalsIgnoreCase("al"))
			retVal = "google.al";
		else if(location.equalsIgnoreCase("am"))
			retVal = "google.am";
		else if(location.equalsIgnoreCase("ao"))
			retVal = "google.co.ao";
		else if(location.equalsIgnoreCase("ar"))
			retVal = "google.com.ar";
		else if(location.equalsIgnoreCase("as"))
			retVal = "google.as";
		else if(location.equalsIgnoreCase("at"))
			retVal = "google.at";
		else if(location.equalsIgnoreCase("au"))
			retVal = "google.com.au";
		else if(location.equalsIgnoreCase("az"))
			retVal = "google.az";
		else if(location.equalsIgnoreCase("ba"))
			retVal = "google.ba";
		else if(location.equalsIgnoreCase("bd"))
			retVal = "google.com.bd";
		else if(location.equalsIgnoreCase("be"))
			retVal = "google.be";
		else if(location.equalsIgnoreCase("bf"))
			retVal = "google.bf";
		else if(location.equalsIgnoreCase("bg"))
			retVal = "google.bg";
		else if(location.equalsIgnoreCase("bh"))
			retVal = "google.com.bh";
		else if(location.equalsIgnoreCase("bi"))
			retVal = "google.bi";
		else if(location.equalsIgnoreCase("bj"))
			retVal = "google.bj";
		else if(location.equalsIgnoreCase("bn"))
			retVal = "google.com.bn";
		else if(location.equalsIgnoreCase("bo"))
			retVal = "google.com.bo";
		else if(location.equalsIgnoreCase("br"))
			retVal = "google.com.br";
		else if(location.equalsIgnoreCase("bs"))
			retVal = "google.bs";
		else if(location.equalsIgnoreCase("bt"))
			retVal = "google.bt";
		else if(location.equalsIgnoreCase("bw"))
			retVal = "google.co.bw";
		else if(location.equalsIgnoreCase("by"))
			retVal = "google.by";
		else if(location.equalsIgnoreCase("bz"))
			retVal = "google.com.bz";
		else if(location.equalsIgnoreCase("ca"))
			retVal = "google.ca";
		else if(location.equalsIgnoreCase("kh"))
			retVal = "google.com.kh";
		else if(location.equalsIgnoreCase("cc"))
			retVal = "google.cc";
		else if(location.equalsIgnoreCase("cd"))
			retVal = "google.cd";
		else if(location.equalsIgnoreCase("cf"))
			retVal = "google.cf";
		else if(location.equalsIgnoreCase("cat"))
			retVal = "google.cat";
		else if(location.equalsIgnoreCase("cg"))
			retVal = "google.cg";
		else if(location.equalsIgnoreCase("ch"))
			retVal = "google.ch";
		else if(location.equalsIgnoreCase("ci"))
			retVal = "google.ci";
		else if(location.equalsIgnoreCase("ck"))
			retVal = "google.co.ck";
		else if(location.equalsIgnoreCase("cl"))
			retVal = "google.cl";
		else if(location.equalsIgnoreCase("cm"))
			retVal = "google.cm";
		else if(location.equalsIgnoreCase("cn"))
			retVal = "google.cn";
		else if(location.equalsIgnoreCase("co"))
			retVal = "google.com.co";
		else if(location.equalsIgnoreCase("cr"))
			retVal = "google.co.cr";
		else if(location.equalsIgnoreCase("cu"))
			retVal = "google.com.cu";
		else if(location.equalsIgnoreCase("cv"))
			retVal = "google.cv";
		else if(location.equalsIgnoreCase("cy"))
			retVal = "google.com.cy";
		else if(location.equalsIgnoreCase("cz"))
			retVal = "google.cz";
		else if(location.equalsIgnoreCase("de"))
			retVal = "google.de";
		else if(location.equalsIgnoreCase("dj"))
			retVal = "google.dj";
		else if(location.equalsIgnoreCase("dk"))
			retVal = "google.dk";
		else if(location.equalsIgnoreCase("dm"))
			retVal = "google.dm";
		else if(location.equalsIgnoreCase("do"))
			retVal = "google.com.do";
		else if(location.equalsIgnoreCase("dz"))
			retVal = "google.dz";
		else if(location.equalsIgnoreCase("ec"))
			retVal = "google.com.ec";
		else if(location.equalsIgnoreCase("ee"))
			retVal = "google.ee";
		else if(location.equalsIgnoreCase("eg"))
			retVal = "google.com.eg";
		else if(location.equalsIgnoreCase("es"))
			retVal = "google.es";
		else if(location.equalsIgnoreCase("et"))
			retVal = "google.com.et";
		else if(location.equalsIgnoreCase("fi"))
			retVal = "google.fi";
		else if(location.equalsIgnoreCase("fj"))
			retVal = "google.com.fj";
		else if(location.equalsIgnoreCase("fm"))
			retVal = "google.fm";
		else if(location.equalsIgnoreCase("fr"))
			retVal = "google.fr";
		else if(location.equalsIgnoreCase("ga"))
			retVal = "google.ga";
		else if(location.equalsIgnoreCase("ge"))
			retVal = "google.ge";
		else if(location.equalsIgnoreCase("gf"))
			retVal = "google.gf";
		else if(location.equalsIgnoreCase("gg"))
			retVal = "google.gg";
		else if(location.equalsIgnoreCase("gh"))
			retVal = "google.com.gh";
		else if(location.equalsIgnoreCase("gi"))
			retVal = "google.com.gi";
		else if(location.equalsIgnoreCase("gl"))
			retVal = "google.gl";
		else if(location.equalsIgnoreCase("gm"))
			retVal = "google.gm";
		else if(location.equalsIgnoreCase("gp"))
			retVal = "google.gp";
		else if(location.equalsIgnoreCase("gr"))
			retVal = "google.gr";
		else if(location.equalsIgnoreCase("gt"))
			retVal = "google.com.gt";
		else if(location.equalsIgnoreCase("gy"))
			retVal = "google.gy";
		else if(location.equalsIgnoreCase("hk"))
			retVal = "google.com.hk";
		else if(location.equalsIgnoreCase("hn"))
			retVal = "google.hn";
		else if(location.equalsIgnoreCase("hr"))
			retVal = "google.hr";
		else if(location.equalsIgnoreCase("ht"))
			retVal = "google.ht";
		else if(location.equalsIgnoreCase("hu"))
			retVal = "google.hu";
		else if(location.equalsIgnoreCase("id"))
			retVal = "google.co.id";
		else if(location.equalsIgnoreCase("iq"))
			retVal = "google.iq";
		else if(location.equalsIgnoreCase("ie"))
			retVal = "google.ie";
		else if(location.equalsIgnoreCase("il"))
			retVal = "google.co.il";
		else if(location.equalsIgnoreCase("im"))
			retVal = "google.im";
		else if(location.equalsIgnoreCase("in"))
			retVal = "google.co.in";
		else if(location.equalsIgnoreCase("io"))
			retVal = "google.io";
		else if(location.equalsIgnoreCase("is"))
			retVal = "google.is";
		else if(location.equalsIgnoreCase("it"))
			retVal = "google.it";
		else if(location.equalsIgnoreCase("je"))
			retVal = "google.je";
		else if(location.equalsIgnoreCase("jm"))
			retVal = "google.com.jm";
		else if(location.equalsIgnoreCase("jo"))
			retVal = "google.jo";
		else if(location.equalsIgnoreCase("jp"))
			retVal = "google.co.jp";
		else if(location.equalsIgnoreCase("ke"))
			retVal = "google.co.ke";
		else if(location.equalsIgnoreCase("ki"))
			retVal = "google.ki";
		else if(location.equalsIgnoreCase("kg"))
			retVal = "google.kg";
		else if(location.equalsIgnoreCase("kr"))
			retVal = "google.co.kr";
		else if(location.equalsIgnoreCase("kw"))
			retVal = "google.com.kw";
		else if(location.equalsIgnoreCase("kz"))
			retVal = "google.kz";
		else if(location.equalsIgnoreCase("la"))
			retVal = "google.la";
		else if(location.equalsIgnoreCase("lb"))
			retVal = "google.com.lb";
		else if(location.equalsIgnoreCase("lc"))
			retVal = "google.com.lc";
		else if(location.equalsIgnoreCase("li"))
			retVal = "google.li";
		else if(location.equalsIgnoreCase("lk"))
			retVal = "google.lk";
		else if(location.equalsIgnoreCase("ls"))
			retVal = "google.co.ls";
		else if(location.equalsIgnoreCase("lt"))
			retVal = "google.lt";
		else if(location.equalsIgnoreCase("lu"))
			retVal = "google.lu";
		else if(location.equalsIgnoreCase("lv"))
			retVal = "google.lv";
		else if(location.equalsIgnoreCase("ly"))
			retVal = "google.com.ly";
		else if(location.equalsIgnoreCase("ma"))
			retVal = "google.co.ma";
		else if(location.equalsIgnoreCase("md"))
			retVal = "google.md";
		else if(location.equalsIgnoreCase("me"))
			retVal = "google.me";
		else if(location.equalsIgnoreCase("mg"))
			retVal = "google.mg";
		else if(location.equalsIgnoreCase("mk"))
			retVal = "google.mk";
		else if(location.equalsIgnoreCase("ml"))
			retVal = "google.ml";
		else if(location.equalsIgnoreCase("mm"))
			retVal = "google.com.mm";
		else if(location.equalsIgnoreCase("mn"))
			retVal = "google.mn";
		else if(location.equalsIgnoreCase("ms"))
			retVal = "google.ms";
		else if(location.equalsIgnoreCase("mt"))
			retVal = "google.com.mt";
		else if(location.equalsIgnoreCase("mu"))
			retVal = "google.mu";
		else if(location.equalsIgnoreCase("mv"))
			retVal = "google.mv";
		else if(location.equalsIgnoreCase("mw"))
			retVal = "google.mw";
		else if(location.equalsIgnoreCase("mx"))
			retVal = "google.com.mx";
		else if(location.equalsIgnoreCase("my"))
			retVal = "google.com.my";
		else if(location.equalsIgnoreCase("mz"))
			retVal = "google.co.mz";
		else if(location.equalsIgnoreCase("na"))
			retVal = "google.com.na";
		else if(location.equalsIgnoreCase("ne"))
			retVal = "google.ne";
		else if(location.equalsIgnoreCase("nf"))
			retVal = "google.com.nf";
		else if(location.equalsIgnoreCase("ng"))
			retVal = "google.com.ng";
		else if(location.equalsIgnoreCase("ni"))
			retVal = "google.com.ni";
		else if(location.equalsIgnoreCase("nl"))
			retVal = "google.nl";
		else if(location.equalsIgnoreCase("no"))
			retVal = "google.no";
		else if(location.equalsIgnoreCase("np"))
			retVal = "google.com.np";
		else if(location.equalsIgnoreCase("nr"))
			retVal = "google.nr";
		else if(location.equalsIgnoreCase("nu"))
			retVal = "google.nu";
		else if(location.equalsIgnoreCase("nz"))
			retVal = "google.co.nz";
		else if(location.equalsIgnoreCase("om"))
			retVal = "google.com.om";
		else if(location.equalsIgnoreCase("pk"))
			retVal = "google.com.pk";
		else if(location.equalsIgnoreCase("pa"))
			retVal = "google.com.pa";
		else if(location.equalsIgnoreCase("pe"))
			retVal = "google.com.pe";
		else if(location.equalsIgnoreCase("ph"))
			retVal = "google.com.ph";
		else if(location.equalsIgnoreCase("pl"))
			retVal = "google.pl";
		else if(location.equalsIgnoreCase("pg"))
			retVal = "google.com.pg";
		else if(location.equalsIgnoreCase("pn"))
			retVal = "google.pn";
		else if(location.equalsIgnoreCase("pr"))
			retVal = "google.com.pr";
		else if(location.equalsIgnoreCase("ps"))
			retVal = "google.ps";
		else if(location.equalsIgnoreCase("pt"))
			retVal = "google.pt";
		else if(location.equalsIgnoreCase("py"))
			retVal = "google.com.py";
		else if(location.equalsIgnoreCase("qa"))
			retVal = "google.com.qa";
		else if(location.equalsIgnoreCase("ro"))
			retVal = "google.ro";
		else if(location.equalsIgnoreCase("rs"))
			retVal = "google.rs";
		else if(location.equalsIgnoreCase("ru"))
			retVal = "google.ru";
		else if(location.equalsIgnoreCase("rw"))
			retVal = "google.rw";
		else if(location.equalsIgnoreCase("sa"))
			retVal = "google.com.sa";
		else if(location.equalsIgnoreCase("sb"))
			retVal = "google.com.sb";
		else if(location.equalsIgnoreCase("sc"))
			retVal = "google.sc";
		else if(location.equalsIgnoreCase("se"))
			retVal = "google.se";
		else if(location.equalsIgnoreCase("sg"))
			retVal = "google.com.sg";
		else if(location.equalsIgnoreCase("sh"))
			retVal = "google.sh";
		else if(location.equalsIgnoreCase("si"))
			retVal = "google.si";
		else if(location.equalsIgnoreCase("sk"))
			retVal = "google.sk";
		else if(location.equalsIgnoreCase("sl"))
			retVal = "google.com.sl";
		else if(location.equalsIgnoreCase("sn"))
			retVal = "google.sn";
		else if(location.equalsIgnoreCase("sm"))
			retVal = "google.sm";
		else if(location.equalsIgnoreCase("so"))
			retVal = "google.so";
		else if(location.equalsIgnoreCase("st"))
			retVal = "google.st";
		else if(location.equalsIgnoreCase("sr"))
			retVal = "google.sr";
		else if(location.equalsIgnoreCase("sv"))
			retVal = "google.com.sv";
		else if(location.equalsIgnoreCase("td"))
			retVal = "google.td";
		else if(location.equalsIgnoreCase("tg"))
			retVal = "google.tg";
		else if(location.equalsIgnoreCase("th"))
			retVal = "google.co.th";
		else if(location.equalsIgnoreCase("tj"))
			retVal = "google.com.tj";
		else if(location.equalsIgnoreCase("tk"))
			retVal = "google.tk";
		else if(location.equalsIgnoreCase("tl"))
			retVal = "google.tl";
		else if(location.equalsIgnoreCase("tm"))
			retVal = "google.tm";
		else if(location.equalsIgnoreCase("to"))
			retVal = "google.to";
		else if(location.equalsIgnoreCase("tn"))
			retVal = "google.tn";
		else if(location.equalsIgnoreCase("tr"))
			retVal = "google.com.tr";
		else if(location.equalsIgnoreCase("tt"))
			retVal = "google.tt";
		else if(location.equalsIgnoreCase("tw"))
			retVal = "google.com.tw";
		else if(location.equalsIgnoreCase("tz"))
			retVal = "google.co.tz";
		else if(location.equalsIgnoreCase("ua"))
			retVal = "google.com.ua";
		else if(location.equalsIgnoreCase("ug"))
			retVal = "google.co.ug";
		else if(location.equalsIgnoreCase("uk"))
			retVal = "google.co.uk";
		else if(location.equalsIgnoreCase("uy"))
			retVal = "google.com.uy";
		else if(location.equalsIgnoreCase("uz"))
			retVal = "google.co.uz";
		else if(location.equalsIgnoreCase("vc"))
			retVal = "google.com.vc";
		else if(location.equalsIgnoreCase("ve"))
			retVal = "google.co.ve";
		else if(location.equalsIgnoreCase("vg"))
			retVal = "google.vg";
		else if(location.equalsIgnoreCase("vi"))
			retVal = "google.co.vi";
		else if(location.equalsIgnoreCase("vn"))
			retVal = "google.com.vn";
		else if(location.equalsIgnoreCase("vu"))
			retVal = "google.vu";
		else if(location.equalsIgnoreCase("ws"))
			retVal = "google.ws";
		else if(location.equalsIgnoreCase("za"))
			retVal = "google.co.za";
		else if(location.equalsIgnoreCase("zm"))
			retVal = "google.co.zm";
		else if(location.equalsIgnoreCase("zw"))
			retVal = "google.co.zw";

		// Either the default or the one domain set by the first matching branch.
		return retVal;
	}
	
	//[yyyyMMdd]
	public static String getTodayCode() {
		// A new formatter is made on every call because SimpleDateFormat keeps mutable state and
		// must not be shared across threads. It uses the device's default time zone, so "today"
		// follows local time.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		// Eight digits, year then month then day, which checkSoundCache parses as a long for
		// numeric comparison.
		return sdf.format(new Date());
	}
	
	//[yyyyMMdd]
	public static String getDateCode(Date date) {
		// Same pattern as getTodayCode, so codes from either method compare directly.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		// A null date falls back to the current time instead of throwing.
		return sdf.format(date != null ? date : new Date());
	}
	
	/**
	 * Returns the file name with extension (.wav or .mp3) of the first cached sound matching text
	 * and lang, or an empty string when none qualifies. codePath is the base directory whose sound
	 * subfolder holds the files. useOffline accepts an entry even when it fails the freshness
	 * check, but the file itself must still exist and be non-empty.
	 */
	public static String checkSoundCache(Context context, String text, String lang, String codePath, boolean useOffline) {
		// Stays empty unless a usable file is found; it is also the result when any step throws
		// before a match.
		String retVal = "";
		
		// The index is one string of Base64 entries joined by '|'; a missing preference reads as
		// empty and the scan is skipped.
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		String soundCache = sharedPrefs.getString("sound_cache", "");

		try {
			if(soundCache.length() > 0) {
				// The bar is escaped because split takes a regular expression. Splitting on it
				// yields whole entries because the Base64 alphabet never contains '|'.
				String[] cachelist = soundCache.split("\\|");
				
				for(int i = 0; i < cachelist.length; i++) {
					// Each entry decodes to "text|lang|date" or "text|lang|date|fileName", the
					// layout that getSoundCacheName writes.
					String dec = new String(Base64.decode(cachelist[i].getBytes("UTF-8"), Base64.DEFAULT), "UTF8");
					// The split has no limit, so a text containing '|' would shift every later
					// field by one.
					String[] vars = dec.split("\\|");
					
					boolean b1 = false;
					
					// First try an exact match on the stored text.
					if(vars[0].equals(text)) {
						b1 = true;
					}
					
					boolean bb0 = true;
					
					// Next, compare the URL-decoded form, so stored text like "a%20b" or "a+b"
					// still matches "a b". A decoding failure is swallowed and leaves b1 false.
					if(b1 == false) {
						try {
							if(new String(URLDecoder.decode(vars[0], "UTF-8")).equals(text)) {
								b1 = true;
								bb0 = false;
							}
						} catch (Exception ee0) {}
					}
					
					while(bb0)  {
						bb0 = false;
					}

					// Last, treat the stored text as Base64 and compare its decoded form;
					// malformed input is swallowed the same way.
					if(b1 == false) {
						try {
							if(new String(Base64.decode(vars[0].getBytes("UTF-8"), Base64.DEFAULT), "UTF8").equals(text)) {
								b1 = true;
							}
						} catch (Exception ee2) {}
					}
					
					// The language must match exactly and case-sensitively, unlike the location
					// codes in getDomain.
					if(b1 && vars[1].equals(lang)) {
						// The date field must be numeric. A missing or non-numeric field throws,
						// and because the try block wraps the whole loop, that ends the scan with
						// the empty result.
						long num = Long.parseLong(vars[2]);
						
						boolean b2 = false;

						appendLog(num + " " + cacheDate);
						// Entries older than cacheDate are rejected. Comparing yyyyMMdd codes as
						// numbers orders them by date, e.g. any code in year Y+1 is larger than
						// every code in year Y.
						if(num >= Long.parseLong(cacheDate)) {
							
							long tomorrow = Long.parseLong(getTodayCode());
							long diff = tomorrow - num;
							long days = diff / (long)(60 * 60 * 24);
							
							appendLog(num + " " + tomorrow + " " + cacheLifeTime);
							// b2 becomes true only when both the cacheDate check and the age limit
							// pass.
							if(days <= cacheLifeTime)
								b2 = true;
						}
						
						appendLog("isValidCache " + b2);
						// useOffline bypasses the freshness result but not the file checks below.
						if(b2 || useOffline) {
							// Without a fourth field, the encoded entry itself serves as the base
							// file name.
							String fileName = cachelist[i];
							
							if(vars.length == 4) {
								// An explicit file name stored in the entry takes precedence.
								fileName = vars[3];
							}
							
							// A .wav file is preferred. It counts only if it exists and has
							// non-zero length, so an empty file is passed over.
							File newPathtmp1 = new File(codePath + File.separator + "sound" + File.separator + fileName + ".wav");
							if(newPathtmp1.exists() && newPathtmp1.length() > 0) {
								appendLog("filepath " + codePath + File.separator + "sound" + File.separator + fileName + ".wav");
								// Only the name with its extension is returned, not the full path.
								// The break stops at the first usable entry, so earlier entries in
								// the index win over later ones.
								retVal = fileName + ".wav";
								break;
							} else {
								// Falls back to .mp3 under the same existence and size rule. If
								// neither file is found, the loop moves on to the next entry.
								File newPathtmp2 = new File(codePath + File.separator + "sound" + File.separator + fileName + ".mp3");
								if(newPathtmp2.exists() && newPathtmp2.length() > 0) {
									appendLog("filepath " + codePath + File.separator + "sound" + File.separator + fileName + ".mp3");
									retVal = fileName + ".mp3";
									break;
								} 
							}
						}
					}
				}
			} else {
				retVal = "";
			}
		} catch (Exception e) {
			// Any exception, such as one from a malformed entry, ends the whole scan here rather
			// than skipping just that entry.
			appendLog(e);
		}
		
		return retVal;
	}
	
	/**
	 * Builds one index entry in the form checkSoundCache decodes. The fields are joined with '|',
	 * UTF-8 encoded and then Base64 encoded with DEFAULT flags (0). date should be a yyyyMMdd
	 * code, because checkSoundCache parses that field as a long.
	 */
	public static String getSoundCacheName(String text, String lang, String date, String fileName) {
		String voiceFileName = "";
		try {
			// Line breaks are removed from the text so a multi-line text stays one field. For
			// example, "a\nb" is stored as "ab", so a lookup must pass the same stripped text to
			// match. Line breaks are removed again from the output because DEFAULT Base64 wraps
			// long lines, leaving the entry as a single line.
			voiceFileName = Base64.encodeToString((text.replace("\r\n", "").replace("\n", "") + "|" + lang + "|" + date + "|" + fileName).getBytes("UTF-8"), 0).replace("\r\n", "").replace("\n", "");
		} catch (Exception e) {
		}
		// Empty when encoding throws, since the catch leaves the initial value in place.
		return voiceFileName;
	}
}
