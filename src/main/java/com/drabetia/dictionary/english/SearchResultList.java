/*
 * Models one dictionary search result as a mutable record of word forms, id, count, score,
 * part-of-speech text, pinyin and translation, and supplies static text helpers used on those
 * fields. One helper strips accents, either by table lookup on Android versions below API 9 or by
 * Unicode decomposition otherwise. The other turns numbered pinyin into tone-marked text:
 * getPinyinSound splits the input on spaces, getPinyinTone reads each syllable's trailing digit,
 * and one of the pinyinForTone methods picks which vowel takes the mark. The helpers share only
 * the two read-only lookup strings, so no call order is required.
 */
package com.drabetia.dictionary.english;

import android.annotation.SuppressLint;
import android.os.Build;

import java.text.Normalizer;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

/**
 * Plain data holder: each field that the chosen constructor does not set keeps its initializer
 * value, so string getters return an empty string rather than null unless a null was passed in.
 */
public class SearchResultList
{
    /**
     * Empty-string initializers give getters and the accent helpers a non-null value when a
     * constructor leaves the field unset.
     */
    private String indexWord = "";
    private String displayWord = "";
    
    /**
     * Set only through a constructor or setId; count has no setter, so it stays 0 unless one of
     * the two constructors taking a count is used.
     */
    private int id = 0;
    private int count = 0;
    
    /**
     * cht and chs are filled only by the six-argument constructor or their setters; no other
     * constructor touches them.
     */
    private String cht = "";
    private String chs = "";
    
    private String pos = "";
    private String pinyin = "";
    private String translate = "";
    /**
     * Written only by the constructor taking a double and never by a setter, so every other
     * constructor leaves it at 0.0.
     */
    private double score;
    
    /**
     * Replacement letters for removeAccents: the character at index i here replaces the character
     * at the same index in UNICODE, so both strings must stay the same length (60 characters each)
     * and in the same order; an entry added to one needs its partner at the same position in the
     * other.
     */
    private static final String PLAIN_ASCII =
            "AaEeIiOoUuAaEeIiOoUuYyAaEeIiOoUuYyAaOoNnAaEeIiOoUuYyAaCcOoUu";
    /**
     * Characters searched by removeAccents on its table path; the index where a character is
     * found, not its value, selects the replacement from PLAIN_ASCII.
     */
    private static final String UNICODE =
            "\u00C0\u00E0\u00C8\u00E8\u00CC\u00EC\u00D2\u00F2\u00D9\u00F9"
                    + "\u00C1\u00E1\u00C9\u00E9\u00CD\u00ED\u00D3\u00F3\u00DA\u00FA\u00DD\u00FD" + "\u00C2\u00E2\u00CA\u00EA\u00CE\u00EE\u00D4\u00F4\u00DB\u00FB\u0176"
                    + "\u0177" + "\u00C3\u00E3\u00D5\u00F5\u00D1\u00F1" + "\u00C4\u00E4\u00CB\u00EB\u00CF\u00EF\u00D6\u00F6\u00DC\u00FC\u0178\u00FF"
                    + "\u00C5\u00E5" + "\u00C7\u00E7" + "\u0150\u0151\u0170\u0171";
    
    /**
     * Count-bearing form without pinyin: sets id, displayWord, translate and count, leaving
     * indexWord, pinyin, pos, cht and chs empty and score at 0.0.
     */
    public SearchResultList(int _id, String _displayWord, String _tranlate, int _count)
    {
        
        setTranslate(_tranlate);
        setDisplayWord(_displayWord);
        
        this.id = _id;
        this.count = _count;
        
    }
    
    /**
     * Sets id, displayWord, pinyin and translate; it is told apart from the count constructor with
     * the same first three parameters only by its fourth parameter being a String rather than an
     * int.
     */
    public SearchResultList(int _id, String _displayWord, String _pinyin,
            String _tranlate)
    {
        
        setId(_id);
        setDisplayWord(_displayWord);
        setPinyin(_pinyin);
        setTranslate(_tranlate);
    }
    
    /**
     * Same fields as the four-string form plus a count; pos, indexWord, cht and chs stay empty.
     */
    public SearchResultList(int _id, String _displayWord, String _pinyin,
            String _tranlate, int _count)
    {
        
        setTranslate(_tranlate);
        setDisplayWord(_displayWord);
        
        this.id = _id;
        this.count = _count;
        
        setPinyin(_pinyin);
        
    }
    
    /**
     * Only form that fills cht and chs; it leaves displayWord empty, so getPinyinTone and
     * getRemovedDisplayWord see an empty string for these objects. Here pos comes before pinyin,
     * while the five-string form takes pinyin before pos, so positional arguments are not
     * interchangeable between the two.
     */
    public SearchResultList(int _id, String _cht, String _chs, String _pos,
            String _pinyin, String _tranlate)
    {
        
        setId(_id);
        setCht(_cht);
        setChs(_chs);
        setPos(_pos);
        setPinyin(_pinyin);
        setTranslate(_tranlate);
    }
    
    /**
     * Parameter order is displayWord, pinyin, pos, translate; swapping pinyin and pos at a call
     * site still compiles because both are Strings.
     */
    public SearchResultList(int _id, String _displayWord, String _pinyin,
            String _pos, String _tranlate)
    {
        
        setId(_id);
        setDisplayWord(_displayWord);
        setPos(_pos);
        setPinyin(_pinyin);
        setTranslate(_tranlate);
    }
    
    /**
     * Index-only form: id stays 0, so callers that need getId must use the three-argument variant
     * that also takes an id.
     */
    public SearchResultList(String _indexWord, String _displayWord)
    {
        
        setIndexWord(_indexWord);
        setDisplayWord(_displayWord);
        
    }
    
    /**
     * Differs from the scored constructor by its third parameter being a String; translate, pinyin
     * and count keep their defaults.
     */
    public SearchResultList(int _id, String _indexWord, String _displayWord)
    {
        
        setIndexWord(_indexWord);
        setDisplayWord(_displayWord);
        
        this.id = _id;
        
    }
    
    /**
     * Scored form: only displayWord, id and score are set, so translate stays empty and
     * getRemovedTranslate returns an empty string for these objects.
     */
    public SearchResultList(int _id, String _displayWord, double _score)
    {
        setDisplayWord(_displayWord);
        this.id = _id;
        this.score = _score;
    }
    
    /**
     * Returns null for null input, otherwise the text without accents. The SuppressLint annotation
     * silences Android lint's API-level check for the Normalizer call, which the SDK_INT test
     * keeps from running below API 9. The two paths differ in coverage: the table path maps only
     * characters listed in UNICODE and keeps every other non-ASCII character, while the
     * decomposition path removes any combining mark that NFD separates out. For example, on the
     * decomposition path "café" is split into "cafe" plus a combining accent, and the accent is
     * deleted, giving "cafe".
     */
    @SuppressLint("NewApi") public static String removeAccents(String input)
    {
        
        // Starts as the input itself, so on the table path a string with no mapped characters is
        // returned as the same object rather than a rebuilt copy.
        String output = input;
        if (input == null) {
            output = null;
        } else {
            
            if (Build.VERSION.SDK_INT < 9) {
                final StringBuilder sb = new StringBuilder(input.length());
                final int n = input.length();
                boolean isChange = false;
                for (int i = 0; i < n; i++) {
                    final char c = input.charAt(i);
                    int pos = -1;
                    // Only non-ASCII characters are looked up, so plain letters skip the indexOf
                    // scan; this local pos is an index into UNICODE and is unrelated to the pos
                    // field.
                    if (c > '\u007F') {
                        pos = UNICODE.indexOf(c);
                    }
                    if (pos > -1) {
                        isChange = true;
                        sb.append(PLAIN_ASCII.charAt(pos));
                    } else {
                        sb.append(c);
                    }
                }
                // The rebuilt text is used only when at least one character was replaced;
                // otherwise output still refers to input.
                if (isChange) {
                    output = sb.toString();
                }
            } else {
                
                // java.text.Normalizer is not available below API level 9
                
                String str = Normalizer.normalize(input, Normalizer.Form.NFD);
                // After NFD each decomposable accented letter is a base letter followed by marks
                // from the combining diacritical block matched here, so deleting every run of such
                // marks leaves the base letters in place.
                Pattern pattern = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");
                output = pattern.matcher(str).replaceAll("");
            }
            
        }
        
        return output;
        
    }
    
    /**
     * Converts a space-separated string of numbered syllables into tone-marked text, one syllable
     * at a time. StringTokenizer skips runs of spaces and never yields an empty token, so the
     * last-character read in getPinyinTone always has a character to read, and the output is
     * joined with exactly one space whatever the input spacing was. An empty or all-space input
     * gives an empty string. Example: "ni3 hao3" becomes the tone-3 forms of "ni" and "hao",
     * marked on i and on a respectively, separated by one space.
     */
    public static String getPinyinSound(String pinyins)
    {
        String output = "";
        
        // isFirst keeps a leading space off the result; each later syllable is prefixed with one
        // space.
        boolean isFirst = true;
        StringTokenizer st = new StringTokenizer(pinyins, " ");
        while (st.hasMoreTokens()) {
            if (isFirst) {
                output = getPinyinTone(st.nextToken());
                isFirst = false;
            } else {
                output += (" " + getPinyinTone(st.nextToken()));
            }
        }
        
        return output;
    }
    
    /**
     * Reads only the final character: a digit 1 to 5 is stripped and the rest goes to the matching
     * tone method, while any other final character, including 0 or a letter, returns the syllable
     * untouched, so unnumbered text passes through. The argument must be non-empty, since an empty
     * string makes charAt(-1) throw StringIndexOutOfBoundsException. Example: "ma4" becomes
     * pinyinForTone4("ma").
     */
    private static String getPinyinTone(String pinyin)
    {
        
        char node = pinyin.charAt(pinyin.length() - 1);
        
        String result;
        
        switch (node) {
        
            case '5':
                result = pinyinForTone5(pinyin.substring(0, pinyin.length() - 1));
                break;
            case '4':
                result = pinyinForTone4(pinyin.substring(0, pinyin.length() - 1));
                break;
            case '3':
                result = pinyinForTone3(pinyin.substring(0, pinyin.length() - 1));
                break;
            case '2':
                result = pinyinForTone2(pinyin.substring(0, pinyin.length() - 1));
                break;
            case '1':
                result = pinyinForTone1(pinyin.substring(0, pinyin.length() - 1));
                break;
            default:
                result = pinyin;
                break;
                
        }
        
        return result;
    }
    
    /**
     * Tone 5 adds no mark; the only change is the u: spelling. For "lu:" every u becomes the
     * umlaut u and the trailing colon is cut, leaving l plus that letter. Any other syllable,
     * including one with "u:" not at its end, is returned unchanged.
     */
    private static String pinyinForTone5(String pinyin)
    {
        
        if (pinyin.endsWith("u:")) {
            pinyin = pinyin.replace('u', '\u00FC');
            pinyin = pinyin.substring(0, pinyin.length() - 1);
        } else if (pinyin.endsWith("U:")) {
            pinyin = pinyin.replace('U', '\u00DC');
            pinyin = pinyin.substring(0, pinyin.length() - 1);
        }
        
        return pinyin;
    }
    
    /**
     * Picks one vowel of the syllable and swaps it for its tone-4 marked form. The checks run top
     * to bottom and the first match wins, so their order is the placement rule. pinyinForTone3,
     * pinyinForTone2 and pinyinForTone1 repeat the same ladder with other marked characters, so
     * reordering or adding a case here needs the same edit in all four. A syllable containing none
     * of a, e, i, o or u in either case comes back unchanged. Example: "zhuang" fails every
     * earlier test, matches "uang", and gets its a marked.
     */
    private static String pinyinForTone4(String pinyin)
    {
        
        // The string replace rewrites every "u:e" in the syllable as umlaut u followed by marked
        // e, which also drops the colon; "lue" spelled "lu:e" becomes l plus those two letters.
        if (pinyin.endsWith("u:e")) {
            pinyin = pinyin.replace("u:e", "\u00FC\u00E8");
        } else if (pinyin.endsWith("u:")) {
            pinyin = pinyin.replace('u', '\u01DC');
            pinyin = pinyin.substring(0, pinyin.length() - 1);
        } else if (pinyin.endsWith("U:")) {
            pinyin = pinyin.replace('U', '\u01DB');
            pinyin = pinyin.substring(0, pinyin.length() - 1);
        } else if (pinyin.indexOf("iong") != -1 || pinyin.indexOf("Iong") != -1) {
            pinyin = pinyin.replace('o', '\u00F2');
        } else if (pinyin.indexOf("iang") != -1 || pinyin.indexOf("Iang") != -1 || pinyin.indexOf("uang") != -1
                || pinyin.indexOf("Uang") != -1) {
            pinyin = pinyin.replace('a', '\u00E0');
        } else if (pinyin.indexOf("ong") != -1) {
            pinyin = pinyin.replace('o', '\u00F2');
        } else if (pinyin.indexOf("Ong") != -1) {
            pinyin = pinyin.replace('O', '\u00D2');
        } else if (pinyin.indexOf("ing") != -1) {
            pinyin = pinyin.replace('i', '\u00EC');
        } else if (pinyin.indexOf("Ing") != -1) {
            pinyin = pinyin.replace('I', '\u00CC');
        } else if (pinyin.indexOf("eng") != -1) {
            pinyin = pinyin.replace('e', '\u00E8');
        } else if (pinyin.indexOf("Eng") != -1) {
            pinyin = pinyin.replace('E', '\u00C8');
        } else if (pinyin.indexOf("ang") != -1 || pinyin.indexOf("iao") != -1 || pinyin.indexOf("Iao") != -1
                || pinyin.indexOf("ian") != -1 || pinyin.indexOf("Ian") != -1 || pinyin.indexOf("uai") != -1
                || pinyin.indexOf("Uai") != -1 || pinyin.indexOf("uan") != -1 || pinyin.indexOf("Uan") != -1) {
            pinyin = pinyin.replace('a', '\u00E0');
        } else if (pinyin.indexOf("Ang") != -1) {
            pinyin = pinyin.replace('A', '\u00C0');
        } else if (pinyin.indexOf("iu") != -1 || pinyin.indexOf("Iu") != -1 || pinyin.indexOf("un") != -1) {
            pinyin = pinyin.replace('u', '\u00F9');
        } else if (pinyin.indexOf("Un") != -1) {
            pinyin = pinyin.replace('U', '\u00D9');
        } else if (pinyin.indexOf("ou") != -1 || pinyin.indexOf("uo") != -1 || pinyin.indexOf("Uo") != -1
                || pinyin.indexOf("io") != -1 || pinyin.indexOf("Io") != -1) {
            pinyin = pinyin.replace('o', '\u00F2');
        } else if (pinyin.indexOf("Ou") != -1) {
            pinyin = pinyin.replace('O', '\u00D2');
        } else if (pinyin.indexOf("in") != -1 || pinyin.indexOf("ui") != -1 || pinyin.indexOf("Ui") != -1) {
            pinyin = pinyin.replace('i', '\u00EC');
        } else if (pinyin.indexOf("In") != -1) {
            pinyin = pinyin.replace('I', '\u00CC');
        } else if (pinyin.indexOf("ei") != -1 || pinyin.indexOf("en") != -1 || pinyin.indexOf("er") != -1 || pinyin.indexOf("er") != -1
                || pinyin.indexOf("ie") != -1 || pinyin.indexOf("ue") != -1 || pinyin.indexOf("Ie") != -1 || pinyin.indexOf("Ue") != -1) {
            pinyin = pinyin.replace('e', '\u00E8');
        } else if (pinyin.indexOf("Ei") != -1 || pinyin.indexOf("En") != -1 || pinyin.indexOf("Er") != -1 || pinyin.indexOf("Er") != -1) {
            pinyin = pinyin.replace('E', '\u00C8');
        } else if (pinyin.indexOf("ai") != -1 || pinyin.indexOf("ao") != -1 || pinyin.indexOf("an") != -1 || pinyin.indexOf("ia") != -1
                || pinyin.indexOf("ua") != -1 || pinyin.indexOf("Ia") != -1 || pinyin.indexOf("Ua") != -1) {
            pinyin = pinyin.replace('a', '\u00E0');
        } else if (pinyin.indexOf("Ai") != -1 || pinyin.indexOf("Ao") != -1 || pinyin.indexOf("An") != -1) {
            pinyin = pinyin.replace('A', '\u00C0');
        } else if (pinyin.indexOf("u") != -1) {
            pinyin = pinyin.replace('u', '\u00F9');
        } else if (pinyin.indexOf("U") != -1) {
            pinyin = pinyin.replace('U', '\u00D9');
        } else if (pinyin.indexOf("o") != -1) {
            pinyin = pinyin.replace('o', '\u00F2');
        } else if (pinyin.indexOf("O") != -1) {
            pinyin = pinyin.replace('O', '\u00D2');
        } else if (pinyin.indexOf("i") != -1) {
            pinyin = pinyin.replace('i', '\u00EC');
        } else if (pinyin.indexOf("I") != -1) {
            pinyin = pinyin.replace('I', '\u00CC');
        } else if (pinyin.indexOf("e") != -1) {
            pinyin = pinyin.replace('e', '\u00E8');
        } else if (pinyin.indexOf("E") != -1) {
            pinyin = pinyin.replace('E', '\u00C8');
        } else if (pinyin.indexOf("a") != -1) {
            pinyin = pinyin.replace('a', '\u00E0');
        } else if (pinyin.indexOf("A") != -1) {
            pinyin = pinyin.replace('A', '\u00C0');
        }
        
        return pinyin;
    }
    
    /**
     * Same ladder as pinyinForTone4, with tone-3 marked characters; "hao", for example, skips
     * every earlier test, matches "ao" in the a-group and gets its a marked.
     */
    private static String pinyinForTone3(String pinyin)
    {
        
        // As in the tone-4 case, the whole "u:e" run is rewritten, leaving umlaut u followed by
        // the tone-3 e with the colon gone.
        if (pinyin.endsWith("u:e")) {
            pinyin = pinyin.replace("u:e", "\u00FC\u011B");
            
        } else if (pinyin.endsWith("u:")) {
            pinyin = pinyin.replace('u', '\u01DA');
            pinyin = pinyin.substring(0, pinyin.length() - 1);
        } else if (pinyin.endsWith("U:")) {
            pinyin = pinyin.replace('U', '\u01D9');
            pinyin = pinyin.substring(0, pinyin.length() - 1);
        } else if (pinyin.indexOf("iong") != -1 || pinyin.indexOf("Iong") != -1) {
            pinyin = pinyin.replace('o', '\u01D2');
        } else if (pinyin.indexOf("iang") != -1 || pinyin.indexOf("Iang") != -1 || pinyin.indexOf("uang") != -1
                || pinyin.indexOf("Uang") != -1) {
            pinyin = pinyin.replace('a', '\u01CE');
        } else if (pinyin.indexOf("ong") != -1) {
            pinyin = pinyin.replace('o', '\u01D2');
        } else if (pinyin.indexOf("Ong") != -1) {
            pinyin = pinyin.replace('O', '\u01D1');
        } else if (pinyin.indexOf("ing") != -1) {
            pinyin = pinyin.replace('i', '\u01D0');
        } else if (pinyin.indexOf("Ing") != -1) {
            pinyin = pinyin.replace('I', '\u01CF');
        } else if (pinyin.indexOf("eng") != -1) {
            pinyin = pinyin.replace('e', '\u011B');
        } else if (pinyin.indexOf("Eng") != -1) {
            pinyin = pinyin.replace('E', '\u011A');
        } else if (pinyin.indexOf("ang") != -1 || pinyin.indexOf("iao") != -1 || pinyin.indexOf("Iao") != -1
                || pinyin.indexOf("ian") != -1 || pinyin.indexOf("Ian") != -1 || pinyin.indexOf("uai") != -1
                || pinyin.indexOf("Uai") != -1 || pinyin.indexOf("uan") != -1 || pinyin.indexOf("Uan") != -1) {
            pinyin = pinyin.replace('a', '\u01CE');
        } else if (pinyin.indexOf("Ang") != -1) {
            pinyin = pinyin.replace('A', '\u01CD');
        } else if (pinyin.indexOf("iu") != -1 || pinyin.indexOf("Iu") != -1 || pinyin.indexOf("un") != -1) {
            pinyin = pinyin.replace('u', '\u01D4');
        } else if (pinyin.indexOf("Un") != -1) {
            pinyin = pinyin.replace('U', '\u01D3');
        } else if (pinyin.indexOf("ou") != -1 || pinyin.indexOf("uo") != -1 || pinyin.indexOf("Uo") != -1
                || pinyin.indexOf("io") != -1 || pinyin.indexOf("Io") != -1) {
            pinyin = pinyin.replace('o', '\u01D2');
        } else if (pinyin.indexOf("Ou") != -1) {
            pinyin = pinyin.replace('O', '\u01D1');
        } else if (pinyin.indexOf("in") != -1 || pinyin.indexOf("ui") != -1 || pinyin.indexOf("Ui") != -1) {
            pinyin = pinyin.replace('i', '\u01D0');
        } else if (pinyin.indexOf("In") != -1) {
            pinyin = pinyin.replace('I', '\u01CF');
        } else if (pinyin.indexOf("ei") != -1 || pinyin.indexOf("en") != -1 || pinyin.indexOf("er") != -1 || pinyin.indexOf("er") != -1
                || pinyin.indexOf("ie") != -1 || pinyin.indexOf("ue") != -1 || pinyin.indexOf("Ie") != -1 || pinyin.indexOf("Ue") != -1) {
            pinyin = pinyin.replace('e', '\u011B');
        } else if (pinyin.indexOf("Ei") != -1 || pinyin.indexOf("En") != -1 || pinyin.indexOf("Er") != -1 || pinyin.indexOf("Er") != -1) {
            pinyin = pinyin.replace('E', '\u011A');
        } else if (pinyin.indexOf("ai") != -1 || pinyin.indexOf("ao") != -1 || pinyin.indexOf("an") != -1 || pinyin.indexOf("ia") != -1
                || pinyin.indexOf("ua") != -1 || pinyin.indexOf("Ia") != -1 || pinyin.indexOf("Ua") != -1) {
            pinyin = pinyin.replace('a', '\u01CE');
        } else if (pinyin.indexOf("Ai") != -1 || pinyin.indexOf("Ao") != -1 || pinyin.indexOf("An") != -1) {
            pinyin = pinyin.replace('A', '\u01CD');
        } else if (pinyin.indexOf("u") != -1) {
            pinyin = pinyin.replace('u', '\u01D4');
        } else if (pinyin.indexOf("U") != -1) {
            pinyin = pinyin.replace('U', '\u01D3');
        } else if (pinyin.indexOf("o") != -1) {
            pinyin = pinyin.replace('o', '\u01D2');
        } else if (pinyin.indexOf("O") != -1) {
            pinyin = pinyin.replace('O', '\u01D1');
        } else if (pinyin.indexOf("i") != -1) {
            pinyin = pinyin.replace('i', '\u01D0');
        } else if (pinyin.indexOf("I") != -1) {
            pinyin = pinyin.replace('I', '\u01CF');
        } else if (pinyin.indexOf("e") != -1) {
            pinyin = pinyin.replace('e', '\u011B');
        } else if (pinyin.indexOf("E") != -1) {
            pinyin = pinyin.replace('E', '\u011A');
        } else if (pinyin.indexOf("a") != -1) {
            pinyin = pinyin.replace('a', '\u01CE');
        } else if (pinyin.indexOf("A") != -1) {
            pinyin = pinyin.replace('A', '\u01CD');
        }
        
        return pinyin;
    }
    
    /**
     * Same ladder as pinyinForTone4, with tone-2 marked characters; "xiong" matches the first
     * "iong" test and gets its o marked.
     */
    private static String pinyinForTone2(String pinyin)
    {
        
        if (pinyin.endsWith("u:e")) {
            pinyin = pinyin.replace("u:e", "\u00FC\u00E9");
            
        } else if (pinyin.endsWith("u:")) {
            pinyin = pinyin.replace('u', '\u01D8');
            pinyin = pinyin.substring(0, pinyin.length() - 1);
        } else if (pinyin.endsWith("U:")) {
            pinyin = pinyin.replace('U', '\u01D7');
            pinyin = pinyin.substring(0, pinyin.length() - 1);
        } else if (pinyin.indexOf("iong") != -1 || pinyin.indexOf("Iong") != -1) {
            pinyin = pinyin.replace('o', '\u00F3');
        } else if (pinyin.indexOf("iang") != -1 || pinyin.indexOf("Iang") != -1 || pinyin.indexOf("uang") != -1
                || pinyin.indexOf("Uang") != -1) {
            pinyin = pinyin.replace('a', '\u00E1');
        } else if (pinyin.indexOf("ong") != -1) {
            pinyin = pinyin.replace('o', '\u00F3');
        } else if (pinyin.indexOf("Ong") != -1) {
            pinyin = pinyin.replace('O', '\u00D3');
        } else if (pinyin.indexOf("ing") != -1) {
            pinyin = pinyin.replace('i', '\u00ED');
        } else if (pinyin.indexOf("Ing") != -1) {
            pinyin = pinyin.replace('I', '\u00CD');
        } else if (pinyin.indexOf("eng") != -1) {
            pinyin = pinyin.replace('e', '\u00E9');
        } else if (pinyin.indexOf("Eng") != -1) {
            pinyin = pinyin.replace('E', '\u00C9');
        } else if (pinyin.indexOf("ang") != -1 || pinyin.indexOf("iao") != -1 || pinyin.indexOf("Iao") != -1
                || pinyin.indexOf("ian") != -1 || pinyin.indexOf("Ian") != -1 || pinyin.indexOf("uai") != -1
                || pinyin.indexOf("Uai") != -1 || pinyin.indexOf("uan") != -1 || pinyin.indexOf("Uan") != -1) {
            pinyin = pinyin.replace('a', '\u00E1');
        } else if (pinyin.indexOf("Ang") != -1) {
            pinyin = pinyin.replace('A', '\u00C1');
        } else if (pinyin.indexOf("iu") != -1 || pinyin.indexOf("Iu") != -1 || pinyin.indexOf("un") != -1) {
            pinyin = pinyin.replace('u', '\u00FA');
        } else if (pinyin.indexOf("Un") != -1) {
            pinyin = pinyin.replace('U', '\u00DA');
        } else if (pinyin.indexOf("ou") != -1 || pinyin.indexOf("uo") != -1 || pinyin.indexOf("Uo") != -1
                || pinyin.indexOf("io") != -1 || pinyin.indexOf("Io") != -1) {
            pinyin = pinyin.replace('o', '\u00F3');
        } else if (pinyin.indexOf("Ou") != -1) {
            pinyin = pinyin.replace('O', '\u00D3');
        } else if (pinyin.indexOf("in") != -1 || pinyin.indexOf("ui") != -1 || pinyin.indexOf("Ui") != -1) {
            pinyin = pinyin.replace('i', '\u00ED');
        } else if (pinyin.indexOf("In") != -1) {
            pinyin = pinyin.replace('I', '\u00CD');
        } else if (pinyin.indexOf("ei") != -1 || pinyin.indexOf("en") != -1 || pinyin.indexOf("er") != -1 || pinyin.indexOf("er") != -1
                || pinyin.indexOf("ie") != -1 || pinyin.indexOf("ue") != -1 || pinyin.indexOf("Ie") != -1 || pinyin.indexOf("Ue") != -1) {
            pinyin = pinyin.replace('e', '\u00E9');
        } else if (pinyin.indexOf("Ei") != -1 || pinyin.indexOf("En") != -1 || pinyin.indexOf("Er") != -1 || pinyin.indexOf("Er") != -1) {
            pinyin = pinyin.replace('E', '\u00C9');
        } else if (pinyin.indexOf("ai") != -1 || pinyin.indexOf("ao") != -1 || pinyin.indexOf("an") != -1 || pinyin.indexOf("ia") != -1
                || pinyin.indexOf("ua") != -1 || pinyin.indexOf("Ia") != -1 || pinyin.indexOf("Ua") != -1) {
            pinyin = pinyin.replace('a', '\u00E1');
        } else if (pinyin.indexOf("Ai") != -1 || pinyin.indexOf("Ao") != -1 || pinyin.indexOf("An") != -1) {
            pinyin = pinyin.replace('A', '\u00C1');
        } else if (pinyin.indexOf("u") != -1) {
            pinyin = pinyin.replace('u', '\u00FA');
        } else if (pinyin.indexOf("U") != -1) {
            pinyin = pinyin.replace('U', '\u00DA');
        } else if (pinyin.indexOf("o") != -1) {
            pinyin = pinyin.replace('o', '\u00F3');
        } else if (pinyin.indexOf("O") != -1) {
            pinyin = pinyin.replace('O', '\u00D3');
        } else if (pinyin.indexOf("i") != -1) {
            pinyin = pinyin.replace('i', '\u00ED');
        } else if (pinyin.indexOf("I") != -1) {
            pinyin = pinyin.replace('I', '\u00CD');
        } else if (pinyin.indexOf("e") != -1) {
            pinyin = pinyin.replace('e', '\u00E9');
        } else if (pinyin.indexOf("E") != -1) {
            pinyin = pinyin.replace('E', '\u00C9');
        } else if (pinyin.indexOf("a") != -1) {
            pinyin = pinyin.replace('a', '\u00E1');
        } else if (pinyin.indexOf("A") != -1) {
            pinyin = pinyin.replace('A', '\u00C1');
        }
        
        return pinyin;
    }
    
    /**
     * Same ladder as pinyinForTone4, with tone-1 marked characters; "zhong" fails the "iong",
     * "iang" and "uang" tests, matches "ong" and gets its o marked.
     */
    private static String pinyinForTone1(String pinyin)
    {
        
        if (pinyin.endsWith("u:e")) {
            pinyin = pinyin.replace("u:e", "\u00FC\u0113");
        } else if (pinyin.endsWith("u:")) {
            pinyin = pinyin.replace('u', '\u01D6');
            pinyin = pinyin.substring(0, pinyin.length() - 1);
        } else if (pinyin.endsWith("U:")) {
            pinyin = pinyin.replace('U', '\u01D5');
            pinyin = pinyin.substring(0, pinyin.length() - 1);
        } else if (pinyin.indexOf("iong") != -1 || pinyin.indexOf("Iong") != -1) {
            pinyin = pinyin.replace('o', '\u014D');
        } else if (pinyin.indexOf("iang") != -1 || pinyin.indexOf("Iang") != -1 || pinyin.indexOf("uang") != -1
                || pinyin.indexOf("Uang") != -1) {
            pinyin = pinyin.replace('a', '\u0101');
        } else if (pinyin.indexOf("ong") != -1) {
            pinyin = pinyin.replace('o', '\u014D');
        } else if (pinyin.indexOf("Ong") != -1) {
            pinyin = pinyin.replace('O', '\u014C');
        } else if (pinyin.indexOf("ing") != -1) {
            pinyin = pinyin.replace('i', '\u012B');
        } else if (pinyin.indexOf("Ing") != -1) {
            pinyin = pinyin.replace('I', '\u012A');
        } else if (pinyin.indexOf("eng") != -1) {
            pinyin = pinyin.replace('e', '\u0113');
        } else if (pinyin.indexOf("Eng") != -1) {
            pinyin = pinyin.replace('E', '\u0112');
        } else if (pinyin.indexOf("ang") != -1 || pinyin.indexOf("iao") != -1 || pinyin.indexOf("Iao") != -1
                || pinyin.indexOf("ian") != -1 || pinyin.indexOf("Ian") != -1 || pinyin.indexOf("uai") != -1
                || pinyin.indexOf("Uai") != -1 || pinyin.indexOf("uan") != -1 || pinyin.indexOf("Uan") != -1) {
            pinyin = pinyin.replace('a', '\u0101');
        } else if (pinyin.indexOf("Ang") != -1) {
            pinyin = pinyin.replace('A', '\u0100');
        } else if (pinyin.indexOf("iu") != -1 || pinyin.indexOf("Iu") != -1 || pinyin.indexOf("un") != -1) {
            pinyin = pinyin.replace('u', '\u016B');
        } else if (pinyin.indexOf("Un") != -1) {
            pinyin = pinyin.replace('U', '\u016A');
        } else if (pinyin.indexOf("ou") != -1 || pinyin.indexOf("uo") != -1 || pinyin.indexOf("Uo") != -1
                || pinyin.indexOf("io") != -1 || pinyin.indexOf("Io") != -1) {
            pinyin = pinyin.replace('o', '\u014D');
        } else if (pinyin.indexOf("Ou") != -1) {
            pinyin = pinyin.replace('O', '\u014C');
        } else if (pinyin.indexOf("in") != -1 || pinyin.indexOf("ui") != -1 || pinyin.indexOf("Ui") != -1) {
            pinyin = pinyin.replace('i', '\u012B');
        } else if (pinyin.indexOf("In") != -1) {
            pinyin = pinyin.replace('I', '\u012A');
        } else if (pinyin.indexOf("ei") != -1 || pinyin.indexOf("en") != -1 || pinyin.indexOf("er") != -1 || pinyin.indexOf("er") != -1
                || pinyin.indexOf("ie") != -1 || pinyin.indexOf("ue") != -1 || pinyin.indexOf("Ie") != -1 || pinyin.indexOf("Ue") != -1) {
            pinyin = pinyin.replace('e', '\u0113');
        } else if (pinyin.indexOf("Ei") != -1 || pinyin.indexOf("En") != -1 || pinyin.indexOf("Er") != -1 || pinyin.indexOf("Er") != -1) {
            pinyin = pinyin.replace('E', '\u0112');
        } else if (pinyin.indexOf("ai") != -1 || pinyin.indexOf("ao") != -1 || pinyin.indexOf("an") != -1 || pinyin.indexOf("ia") != -1
                || pinyin.indexOf("ua") != -1 || pinyin.indexOf("Ia") != -1 || pinyin.indexOf("Ua") != -1) {
            pinyin = pinyin.replace('a', '\u0101');
        } else if (pinyin.indexOf("Ai") != -1 || pinyin.indexOf("Ao") != -1 || pinyin.indexOf("An") != -1) {
            pinyin = pinyin.replace('A', '\u0100');
        } else if (pinyin.indexOf("u") != -1) {
            pinyin = pinyin.replace('u', '\u016B');
        } else if (pinyin.indexOf("U") != -1) {
            pinyin = pinyin.replace('U', '\u016A');
        } else if (pinyin.indexOf("o") != -1) {
            pinyin = pinyin.replace('o', '\u014D');
        } else if (pinyin.indexOf("O") != -1) {
            pinyin = pinyin.replace('O', '\u014C');
        } else if (pinyin.indexOf("i") != -1) {
            pinyin = pinyin.replace('i', '\u012B');
        } else if (pinyin.indexOf("I") != -1) {
            pinyin = pinyin.replace('I', '\u012A');
        } else if (pinyin.indexOf("e") != -1) {
            pinyin = pinyin.replace('e', '\u0113');
        } else if (pinyin.indexOf("E") != -1) {
            pinyin = pinyin.replace('E', '\u0112');
        } else if (pinyin.indexOf("a") != -1) {
            pinyin = pinyin.replace('a', '\u0101');
        } else if (pinyin.indexOf("A") != -1) {
            pinyin = pinyin.replace('A', '\u0100');
        }
        
        return pinyin;
    }
    
    public String getDisplayWord()
    {
        return displayWord;
    }
    
    public void setDisplayWord(String _displayWord)
    {
        this.displayWord = _displayWord;
    }
    
    public String getIndexWord()
    {
        return indexWord;
    }
    
    public void setIndexWord(String _indexWord)
    {
        this.indexWord = _indexWord;
    }
    
    public String getCht()
    {
        return cht;
    }
    
    public void setCht(String _cht)
    {
        this.cht = _cht;
    }
    
    public String getChs()
    {
        return chs;
    }
    
    public void setChs(String _chs)
    {
        this.chs = _chs;
    }
    
    public String getPos()
    {
        return pos;
    }
    
    public void setPos(String _pos)
    {
        this.pos = _pos;
    }
    
    public String getPinyin()
    {
        return pinyin;
    }
    
    /**
     * Applies the space-splitting converter to this object's pinyin field; an empty pinyin gives
     * an empty string.
     */
    public String getPinyinSound()
    {
        return getPinyinSound(this.pinyin);
    }
    
    /**
     * Passes displayWord, not pinyin, to the single-syllable converter, so the whole word is
     * treated as one syllable: only its final digit is read, and the chosen vowel is replaced
     * everywhere in it. The six-argument constructor leaves displayWord empty, and an empty value
     * makes the last-character read throw.
     */
    public String getPinyinTone()
    {
        return getPinyinTone(this.displayWord);
    }
    
    public void setPinyin(String _pinyin)
    {
        this.pinyin = _pinyin;
    }
    
    public String getTranslate()
    {
        return translate;
    }
    
    public void setTranslate(String _tranlate)
    {
        this.translate = _tranlate;
    }
    
    public int getId()
    {
        return id;
    }
    
    public void setId(int _id)
    {
        this.id = _id;
    }
    
    /**
     * Accent-stripped displayWord from removeAccents; a displayWord set to null yields null.
     */
    public String getRemovedDisplayWord()
    {
        return removeAccents(this.displayWord);
    }
    
    /**
     * Accent-stripped translate; constructors that never set translate leave it empty, so this
     * returns an empty string for those objects.
     */
    public String getRemovedTranslate()
    {
        return removeAccents(this.translate);
    }
    
    public int getCount()
    {
        return this.count;
    }
    
    public double getScore()
    {
        return this.score;
    }
    
}
