/*
 * Keeps a word-lookup history and a bookmark list in two tables of the SQLite file
 * "search_history.db", plus a text cache of looked-up definitions stored as one string under the
 * "online_cache_data" key of the default SharedPreferences. The tables are reached through db,
 * which only open() assigns, so open() has to run before the other methods; until then their
 * try/catch blocks turn the null-pointer failure into a default result. History and bookmark rows
 * both carry a textOrder that grows by one per insert, and listings read it in descending order,
 * so the newest entry comes first. Each cache entry is Base64 of "URL-encoded word|URL-encoded
 * definition|date code"; Base64 output holds no '|', and URLEncoder escapes any '|' inside word or
 * definition, so splitting the stored string on '|' gives whole entries and splitting a decoded
 * entry on '|' gives its three fields. Entries are kept newest first and capped at 20000.
 */
package com.drabetia.dictionary.english;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.google.android.gms.analytics.Tracker;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class HistoryDBHelper extends SQLiteOpenHelper {


    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade the next time an existing file is
     * opened with getWritableDatabase, which drops all history and remaps the bookmark ids.
     */
    private static final int DATABASE_VERSION = 4;
    private static final String DATABASE_NAME  = "search_history.db";
    private static final String db_name = "history";
    private static final String b_db_name = "bookmark";

    /**
     * GROUP BY makes each distinct searchedText appear once, and NULL texts are left out; SQLite
     * picks which row of a duplicated group supplies the other columns. The same query both lists
     * the history and, through its row count, sizes it.
     */
    private static final String SELECT = "SELECT * FROM "+db_name+" WHERE searchedText IS NOT NULL GROUP BY searchedText ORDER BY textOrder DESC";
    private static final String SELECT2 = "SELECT * FROM "+db_name+" WHERE searchedText = ?";
    private static final String SELECT3 = "SELECT max(textOrder) as max_order FROM "+db_name+"";
    private static final String SELECT4 = "SELECT * FROM "+db_name+" WHERE stringId = ?";
    /**
     * Besides the given text, this also removes rows whose text is empty, so every replace-by-text
     * clears blank rows as well.
     */
    private static final String DEL = "DELETE FROM "+db_name+" WHERE searchedText = ? or searchedText = ''";
    private static final String DEL2 = "DELETE FROM "+db_name+" WHERE searchedText IS NULL";
    private static final String DEL3 = "DELETE FROM "+db_name+" WHERE textOrder = ?";
    private static final String DEL4 = "DELETE FROM "+db_name+" WHERE stringId = ?";
    private static final String DEL_ALL = "DELETE FROM "+db_name+"";
    /**
     * All four values are bound as strings; the INTEGER affinity of stringId and textOrder makes
     * SQLite store numeric text such as "12" as the integer 12.
     */
    private static final String INSERT = "insert into "+db_name+" (stringId, searchedText, def, textOrder) values (?,?, ?,?)";

    private static final String b_SELECT = "SELECT * FROM "+b_db_name+"  ORDER BY textOrder DESC";
    private static final String b_SELECT2 = "SELECT max(textOrder) as max_order FROM "+b_db_name+"";
    private static final String b_SELECT3 = "SELECT * FROM "+b_db_name+" WHERE stringId = ?";
    private static final String b_DEL = "DELETE FROM "+b_db_name+" WHERE stringId = ?";
    private static final String b_DEL3 = "DELETE FROM "+b_db_name+" WHERE textOrder = ?";
    private static final String b_DEL_ALL = "DELETE FROM "+b_db_name+"";
    private static final String b_INSERT = "insert into "+b_db_name+" (stringId, textOrder) values (?, ?)";

    /**
     * Set only in open(); each method tests db.isOpen() inside a try, so calls made before open()
     * fall into the catch and return their default.
     */
    private SQLiteDatabase db;
    private SQLiteDatabase b_db;
    /**
     * Used only to reach the default SharedPreferences that hold the cache string.
     */
    private Context mContext;

    /**
     * Null until setTracker runs. onUpgrade hands this value to SharedClass.sendTrackerEvent, and
     * onUpgrade runs inside open(), so setTracker has to come before open() for those events to
     * get a tracker.
     */
    private Tracker tracker;

    /**
     * Only stores the context; the database file is not opened or created until open() calls
     * getWritableDatabase.
     */
    public HistoryDBHelper(Context context, String DB_PATH) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;

    }

    /**
     * Returns false rather than throwing when open() has not run yet, since db.isOpen() on a null
     * db is caught.
     */
    public boolean isOpen() {
        boolean isOpen = false;
        try {
            isOpen = db.isOpen();
        } catch (Exception e) {

        }

        return isOpen;
    }

    /**
     * Only the first call has an effect. The cast requires the activity's application object to be
     * a DictApplication.
     */
    public void setTracker(Activity c) {
        if (tracker == null) {
            tracker = (((DictApplication) c.getApplication())).getTracker(DictApplication.TrackerName.APP_TRACKER);
        }
    }

    /**
     * getWritableDatabase creates the file through onCreate or upgrades it through onUpgrade
     * before the legacy-cache migration below runs. Returns this so the call can be chained.
     */
    public SQLiteOpenHelper open() {
        db = this.getWritableDatabase();

        // Move entries of the old "cache" table into the preference-based cache, then drop the table
        if (checkOldCacheNum() > 0) {

            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);

            try {
                if (db.isOpen()) {

                    String translate_cache = "";
                    // Reading in ascending _id order and prepending each entry leaves the highest
                    // _id at the front, matching the newest-first order used everywhere else.
                    Cursor cursor = db.rawQuery("SELECT * from cache order by _id asc", null );

                    if (cursor.getCount() > 0) {
                        if (cursor.moveToFirst()) {
                            do {

                                String def = cursor.getString(cursor.getColumnIndex("def"));
                                String word = cursor.getString(cursor.getColumnIndex("searchedText"));

                                // Each cache entry is Base64 of "word|definition|date code"; entries are joined by '|'
                                String encoded_str = URLEncoder.encode(word, "UTF-8") + "|" + URLEncoder.encode(def, "UTF-8") + "|" + SharedClass.getTodayCode();

                                // Base64.DEFAULT wraps its output with line breaks; stripping them
                                // keeps every entry a single token with no separator inside it.
                                encoded_str = Base64.encodeToString(encoded_str.getBytes("UTF-8"), Base64.DEFAULT);
                                encoded_str = encoded_str.replace("\r\n", "").replace("\n", "");

                                SharedClass.appendLog(word+"    "+encoded_str+"    "+translate_cache);

                                // For legacy rows _id 1 "a" and _id 2 "b", the string becomes "A"
                                // after the first row and "B|A" after the second, where A and B
                                // are the encoded entries.
                                if (translate_cache.length() > 0) {
                                    translate_cache = encoded_str + "|" + translate_cache;
                                } else {
                                    translate_cache = encoded_str;
                                }

                            } while (cursor.moveToNext());
                        }
                    }

                    cursor.close();

                    // Re-joining only the first 20000 pieces keeps the newest 20000 entries: with
                    // 20005 legacy rows the five lowest _ids are dropped.
                    String[] cache_list = translate_cache.split("\\|");

                    translate_cache = "";
                    for (int i = 0; i < Math.min(20000, cache_list.length); i ++) {

                        if (translate_cache.length() > 0) {
                            translate_cache += "|";
                        }

                        translate_cache += cache_list[i];
                    }

                    SharedPreferences.Editor editor = sharedPrefs.edit();
                    editor = sharedPrefs.edit();
                    // putString replaces any cache string already stored; it does not merge with
                    // it.
                    editor.putString("online_cache_data", translate_cache);
                    editor.commit();

                }
            } catch (Exception ex) {
                // A failure during the copy is only logged. The drop below runs either way.
                SharedClass.appendLog(ex);
            }

            try {
                String DATABASE_CREATE_TABLE =  "drop table cache ;";
                db.execSQL(DATABASE_CREATE_TABLE);
            } catch (Exception ex) {

            }
        }

        return this;

    }

    /**
     * Records a text-only lookup: stringId is stored as 0 and def as empty, so query() later takes
     * its definition from the cache. Returns the new rowid, or -1 for blank text, a closed
     * database or any error.
     */
    public long insert(String searchedText) {

        // The greedy pattern removes everything from the first '(' to the last ')': "run (verb)
        // (noun)" becomes "run " and then "run" after trimming, while "a(b)c(d)e" becomes "ae".
        searchedText = searchedText.replaceAll("\\(.+\\)","");

        try {
            if (db.isOpen()  && searchedText.trim().length() > 0) {

                // An existing row for the same text is deleted so the re-inserted row gets the
                // newest order and moves to the top of the list.
                int count = isExist(searchedText.trim());


                if (count > 0) {
                    delete(searchedText.trim());
                }

                // Eviction happens only for a new text and only when the count of distinct texts
                // equals 10000 exactly. It deletes every row that holds the smallest textOrder.
                if (count == 0 && checkHistoryNum() == 10000) {
                    SQLiteStatement delStmt = db.compileStatement(DEL3);
                    delStmt.bindString(1, getOldestOrder()+"");
                    delStmt.execute();
                }

                SQLiteStatement insertStmt = db.compileStatement(INSERT);

                insertStmt.bindString(1, "0");
                insertStmt.bindString(2, searchedText.trim());
                insertStmt.bindString(3, "");
                // getMaxOrder returns 0 for an empty table, so the first row gets order 1 and each
                // later one max+1.
                insertStmt.bindString(4, (getMaxOrder()+1)+"");

                return insertStmt.executeInsert();
            }
        } catch (Exception ex) {

        }

        return -1;

    }

    /**
     * Records a lookup that has a dictionary id and a definition, then writes the definition to
     * the preference cache. The text is not stripped of parentheses here. Returns the new history
     * rowid, or -1.
     */
    public long insert(String searchedText, String def, int id) {

        // Rejects a definition that is blank or identical to the searched text before touching
        // either the table or the cache.
        if (searchedText.equals(def) || def.trim().length() == 0) {
            return -1;
        }

        long rowId = -1;

        try {
            if (db.isOpen() && searchedText.trim().length() > 0) {

                int count = isExist(searchedText.trim());

                if (count > 0) {
                    delete(searchedText.trim());
                }

                if (count == 0 && checkHistoryNum() == 10000) {
                    SQLiteStatement delStmt = db.compileStatement(DEL3);
                    delStmt.bindString(1, getOldestOrder()+"");
                    delStmt.execute();
                }

                SQLiteStatement insertStmt = db.compileStatement(INSERT);

                insertStmt.bindString(1, id+"");
                insertStmt.bindString(2, searchedText.trim());
                insertStmt.bindString(3, def);
                insertStmt.bindString(4, (getMaxOrder()+1)+"");

                rowId = insertStmt.executeInsert();
            }
        } catch (Exception ex) {

        }

        // The cache update runs even when the history insert was skipped or failed above.
        try {

            if (searchedText.trim().length() > 0) {

                SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
                String translate_cache = sharedPrefs.getString("online_cache_data", "");

                // The cache key is the untrimmed searchedText, while the history row holds the
                // trimmed text.
                String encoded_str = URLEncoder.encode(searchedText, "UTF-8") + "|" + URLEncoder.encode(def, "UTF-8") + "|" + SharedClass.getTodayCode();

                encoded_str = Base64.encodeToString(encoded_str.getBytes("UTF-8"), Base64.DEFAULT);
                encoded_str = encoded_str.replace("\r\n", "").replace("\n", "");

                if (translate_cache.length() > 0) {

                        // Put the new entry first and drop older entries for the same word
                        translate_cache = encoded_str + "|" + translate_cache;

                        // The 20000 cap is applied before filtering, so the result can hold fewer
                        // entries. Index 0 is the new entry and is always kept; each later entry
                        // whose decoded word equals searchedText is dropped. Example: with
                        // "X(cat)|Y(dog)|Z(cat)" stored, adding cat as N yields "N|Y".
                        String[] cache_list = translate_cache.split("\\|");
                        translate_cache = "";

                        for (int i = 0; i < Math.min(20000, cache_list.length); i++) {

                            String str = cache_list[i];

                            // A piece that does not decode into at least one field throws here,
                            // which skips the commit below and leaves the stored cache unchanged.
                            String[] str_list = new String(Base64.decode(str.getBytes("UTF-8"), Base64.DEFAULT), "UTF8").split("\\|");

                            if (i <= 0 || !URLDecoder.decode(str_list[0], "UTF-8").equals(searchedText)) {
                                SharedClass.appendLog(URLDecoder.decode(str_list[0], "UTF-8") + " add Cache");

                                if (translate_cache.length() > 0) {
                                    translate_cache += "|";
                                }

                                translate_cache += cache_list[i];
                            }
                        }

                } else {
                    // The stored cache was empty, so the new entry becomes the whole string.
                    translate_cache = encoded_str;
                }

                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor = sharedPrefs.edit();
                editor.putString("online_cache_data", translate_cache);
                // commit writes synchronously and returns only after the preferences file is
                // updated.
                editor.commit();

            }

        } catch (Exception ex) {
                SharedClass.appendLog(ex);
        }

        return rowId;

    }

    /**
     * Records a lookup keyed by dictionary id: an existing row with the same stringId is replaced,
     * so one word stored under two ids gives two rows. It stores no definition, does not strip
     * parentheses and does not touch the cache.
     */
    public long insert(int id, String searchedText) {

        try {
            if (db.isOpen() && searchedText.trim().length() > 0) {

                int count = isExist(id);
                if (count > 0) {
                    delete(id);
                }

                if (count == 0 && checkHistoryNum() == 10000) {
                    SQLiteStatement delStmt = db.compileStatement(DEL3);
                    delStmt.bindString(1, getOldestOrder()+"");
                    delStmt.execute();
                }

                SQLiteStatement insertStmt = db.compileStatement(INSERT);

                insertStmt.bindString(1, id+"");
                insertStmt.bindString(2, searchedText.trim());
                insertStmt.bindString(3, "");
                insertStmt.bindString(4, (getMaxOrder()+1)+"");

                return insertStmt.executeInsert();
            }
        } catch (Exception ex) {

        }
        return -1;

    }

    /**
     * Returns 1 when a history row's text matches exactly (case-sensitive), otherwise 0; any
     * error, such as db being null, also yields 0.
     */
    public int isExist(String searchedText) {
        int count = 0;
        try {
            Cursor cursor = db.rawQuery(SELECT2, new String[]{searchedText});

            if (cursor.moveToFirst()) {
                do {

                    String word = cursor.getString(cursor.getColumnIndex("searchedText"));
                    if (word.equals(searchedText)) {
                        count = 1;
                    }

                } while (cursor.moveToNext());
            }

            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

        } catch (Exception ex) {

        }

        return count;
    }

    /**
     * Compares the stringId column, read back as text, with the decimal form of id; returns 1 on a
     * match, otherwise 0, and 0 on any error.
     */
    public int isExist(int id) {
        int count = 0;
        try {
            Cursor cursor = db.rawQuery(SELECT4, new String[]{id+""});

            if (cursor.moveToFirst()) {
                do {

                    String word = cursor.getString(cursor.getColumnIndex("stringId"));
                    if (word.equalsIgnoreCase(id+"")) {
                        count = 1;
                    }

                } while (cursor.moveToNext());
            }

            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

        } catch (Exception ex) {

        }

        return count;
    }

    /**
     * Searches the legacy cache table case-insensitively by lowering both sides. Once open() has
     * dropped that table, the query throws and 0 is returned.
     */
    public int isExistCache(String searchedText) {
        int count = 0;
        try {
            Cursor cursor = db.rawQuery("SELECT * FROM cache WHERE lower(searchedText)=?", new String[]{searchedText.toLowerCase()});

            if (cursor.moveToFirst()) {
                do {

                    String word = cursor.getString(cursor.getColumnIndex("searchedText"));
                    if (word.equalsIgnoreCase(searchedText)) {
                        count = 1;
                    }

                } while (cursor.moveToNext());
            }

            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

        } catch (Exception ex) {

        }

        return count;
    }

    /**
     * Uses DEL, so rows with empty text are removed together with the given text.
     */
    public void delete(String searchedText) {

        try {
            if (db.isOpen()) {
                SQLiteStatement delStmt = db.compileStatement(DEL);
                delStmt.bindString(1, searchedText);
                delStmt.execute();
            }
        } catch (Exception ex) {

        }

    }

    /**
     * Removes every history row with this stringId; text-only rows have stringId 0.
     */
    public void delete(int id) {

        try {
            if (db.isOpen()) {
                SQLiteStatement delStmt = db.compileStatement(DEL4);
                delStmt.bindString(1, id+"");
                delStmt.execute();
            }
        } catch (Exception ex) {

        }

    }

    /**
     * Empties the history table only; bookmarks and the preference cache stay.
     */
    public void clear() {

        try {
            if (db.isOpen()) {
                db.execSQL(DEL_ALL);
            }
        } catch (Exception ex) {

        }

    }

    /**
     * Scans the cache newest first and returns the definition of the first entry whose decoded
     * word equals word exactly, ignoring its date. Returns "" when nothing matches, the cache is
     * empty or decoding fails.
     */
    public String getCache(String word) {

        try {
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
            String translate_cache = sharedPrefs.getString("online_cache_data", "");

            if (translate_cache.length() > 0) {
                String[] cache_list = translate_cache.split("\\|");

                for (String str : cache_list) {
                    String[] str_list = new String(Base64.decode(str.getBytes("UTF-8"), Base64.DEFAULT), "UTF8").split("\\|");

                    // Field 0 of a decoded entry is the word and field 1 the definition.
                    if (URLDecoder.decode(str_list[0], "UTF-8").equals(word)) {
                        return URLDecoder.decode(str_list[1], "UTF-8");
                    }

                }
            }

        } catch (Exception ex) {
            SharedClass.appendLog(ex);
        }

        return "";
    }

    /**
     * Like getCache, but an entry counts only when its date code is at least SharedClass.cacheDate
     * and SharedClass.daysBetween from it to today is no more than SharedClass.cacheLifeTime. A
     * matching but stale entry does not end the scan; later entries for the same word are still
     * checked.
     */
    public String getCache2(String word) {

        try {
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
            String translate_cache = sharedPrefs.getString("online_cache_data", "");

            if (translate_cache.length() > 0) {
                String[] cache_list = translate_cache.split("\\|");

                for (String str : cache_list) {
                    String[] str_list = new String(Base64.decode(str.getBytes("UTF-8"), Base64.DEFAULT), "UTF8").split("\\|");

                    if (URLDecoder.decode(str_list[0], "UTF-8").equals(word)) {
                        // The third field must parse as a long; otherwise the exception ends the
                        // scan and "" is returned.
                        long dateCode = Long.parseLong(str_list[2]);

                        boolean isValidCache = false;

                        SharedClass.appendLog(dateCode + " " + SharedClass.cacheDate);

                        if (dateCode >= Long.parseLong(SharedClass.cacheDate)) {

                            long today = Long.parseLong(SharedClass.getTodayCode());

                            SharedClass.appendLog(dateCode + " " + today + " " + SharedClass.cacheLifeTime);

                            if (SharedClass.daysBetween(dateCode, today) <= SharedClass.cacheLifeTime) {
                                isValidCache = true;
                            }

                        }

                        if (isValidCache) {
                            return URLDecoder.decode(str_list[1], "UTF-8");
                        }
                    }

                }
            }

        } catch (Exception ex) {
            SharedClass.appendLog(ex);
        }

        return "";
    }


    public ArrayList<SearchResultList> query() {
        return query(false);
    }

    /**
     * Builds display rows from the distinct history texts, newest first. Rows with a positive
     * stringId get word, pinyin and definition from the dictionary behind SharedClass.dbConnect
     * and are left out when that connection is null or closed. Other rows use their stored text
     * and the cached definition. With isCheck the first SearchResultList argument is the stringId
     * and at most 100 rows are visited; otherwise it is the row _id and the stringId is passed
     * last.
     */
    public ArrayList<SearchResultList> query(boolean isCheck) {

        SharedClass.appendLog("history query");

        ArrayList<SearchResultList> searchResultLists = new ArrayList<SearchResultList>();

        try {
            if (db.isOpen()) {

                Cursor cursor = db.rawQuery(SELECT, null);

                if (cursor.getCount() > 0) {

                    String word = "";

                    int count = 0;

                    if (cursor.moveToFirst()) {
                        do {

                            // insert(String) stores stringId 0, so text-only rows take the else
                            // branch.
                            int id = cursor.getInt(cursor.getColumnIndex("stringId"));
                            if (id > 0) {

                                    if (SharedClass.dbConnect != null && SharedClass.dbConnect.isOpen()) {

                                        // Keys ending in "_pinyin" hold the pinyin, and any other
                                        // key is a headword mapped to its definitions. With
                                        // several non-pinyin keys, word ends as whichever the
                                        // HashMap iteration visits last, while the definitions of
                                        // all such keys are joined.
                                        HashMap<String, ArrayList<String>> row_lst = SharedClass.dbConnect.getFirstDefinitionForPos(id, SharedClass.chi_details);

                                        word = "";
                                        String def = "";
                                        String pinyin = "";

                                        for (Map.Entry<String, ArrayList<String>> entry : row_lst.entrySet()) {

                                            if (!entry.getKey().endsWith("_pinyin")) {
                                                word = entry.getKey();

                                                ArrayList<String> def_list = entry.getValue();

                                                for (String str : def_list) {
                                                    // Definitions are joined with "; ": ["to run", "to
                                                    // flee"] gives "to run; to flee".
                                                    if (def.length() > 0) {
                                                        def += "; ";
                                                    }

                                                    def += str;
                                                }

                                            } else {
                                                // Only the first pinyin value is kept.
                                                pinyin = entry.getValue().get(0);
                                            }

                                        }

                                        if (isCheck) {
                                            searchResultLists.add(new SearchResultList(id, word, pinyin, def));
                                        } else {
                                            searchResultLists.add(new SearchResultList(cursor.getInt(cursor.getColumnIndex("_id")), word, pinyin, def, id));
                                        }

                                        row_lst.clear();
                                    }


                            } else {

                                // An uncached text gets an empty definition, since getCache
                                // returns "" on a miss.
                                word = cursor.getString(cursor.getColumnIndex("searchedText"));
                                String def = getCache(word);

                                if (isCheck) {
                                    searchResultLists.add(new SearchResultList(id, word, "", def));
                                } else {
                                    searchResultLists.add(new SearchResultList(cursor.getInt(cursor.getColumnIndex("_id")), word, "", def, id));
                                }

                            }

                            if (isCheck) {
                                // The counter advances for every row visited, including dictionary
                                // rows skipped for lack of a connection, so the loop stops after
                                // 100 rows, not necessarily 100 results.
                                if (++count >= 100) {
                                    break;
                                }
                            }


                        } while (cursor.moveToNext());
                    }

                }

                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        } catch (Exception ex) {

        }

        // On an exception the rows gathered so far are returned.
        return searchResultLists;
    }

    /**
     * Sets textOrder to position on the history row whose _id is searchResultList.getId(), once
     * the entry is found either by getCount() taken as a stringId or by its display word. Returns
     * the number of rows updated, or -1 when neither lookup matches. The update is outside any
     * try, so a database error reaches the caller.
     */
    public long updateHistory(SearchResultList searchResultList, int position) {

        boolean isExist = false;

        if (searchResultList.getCount() > 0 && isExist(searchResultList.getCount()) > 0) {
            isExist = true;
        } else if (isExist(searchResultList.getDisplayWord()) > 0) {
            isExist = true;
        }

        if (isExist) {
            ContentValues values = new ContentValues();
            values.put("textOrder", position);
            return db.update(db_name, values, "_id=?", new String[]{searchResultList.getId()+""});
        }
        return -1;
    }

    /**
     * Counts distinct non-null texts, not rows: two rows with the same text count once. Returns 0
     * when the database is closed or on error.
     */
    public int checkHistoryNum() {
        try {
            if (db.isOpen()) {
                Cursor cursor = db.rawQuery(SELECT, null );
                int num = cursor.getCount();
                cursor.close();
                return num;
            }
        } catch (Exception ex) {

        }
        return 0;
    }

    /**
     * Returns 0 for an empty table, so the next insert writes order 1.
     */
    private int getMaxOrder() {
        try {
            if (db.isOpen() && checkHistoryNum() > 0) {
                Cursor cursor = db.rawQuery(SELECT3, null );
                int num = 0;
                if (cursor.moveToFirst()) {
                    do {
                        num = cursor.getInt(cursor.getColumnIndex("max_order"));
                    } while (cursor.moveToNext());
                }

                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }

                return num;
            }
        } catch (Exception ex) {
            SharedClass.appendLog(ex);
        }

        return 0;
    }

    /**
     * Gives the smallest textOrder, which insert passes to DEL3 for eviction; every row sharing
     * that value is removed.
     */
    public int getOldestOrder() {
        try {
            if (db.isOpen() && checkHistoryNum() > 0) {
                Cursor cursor = db.rawQuery("SELECT min(textOrder) as min_order FROM "+ db_name +"", null );
                int num = 0;
                if (cursor.moveToFirst()) {
                    do {
                        num = cursor.getInt(cursor.getColumnIndex("min_order"));
                    } while (cursor.moveToNext());
                }

                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }

                return num;
            }
        } catch (Exception ex) {
            SharedClass.appendLog(ex);
        }

        return 0;
    }

    /**
     * Counts the rows of the legacy cache table; a missing table throws inside the try and gives
     * 0.
     */
    public int checkOldCacheNum() {
        try {
            if (db.isOpen()) {
                Cursor cursor = db.rawQuery("SELECT * FROM cache", null );

                int num = cursor.getCount();
                cursor.close();
                return num;
            }
        } catch (Exception ex) {

        }

        return 0;
    }

    /**
     * The explicit empty check matters: "".split("\\|") returns one empty element, which would
     * otherwise count as 1 entry.
     */
    public int checkCacheNum() {

        try {

            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
            String translate_cache = sharedPrefs.getString("online_cache_data", "");

            if (translate_cache.length() > 0) {

                    String[] cache_list = translate_cache.split("\\|");

                    return cache_list.length;

            }

        } catch (Exception ex) {
        }

        return 0;
    }

    /**
     * Runs only when the file does not exist yet and creates both tables with the same layouts
     * that onUpgrade and the bookmark methods use.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        SharedClass.appendLog("HISTORY onCreate");

        String DATABASE_CREATE_TABLE =  "create table "+db_name+" (_id INTEGER PRIMARY KEY, stringId INTEGER,searchedText TEXT, def TEXT,textOrder INTEGER);";

        db.execSQL(DATABASE_CREATE_TABLE);

        DATABASE_CREATE_TABLE = "create table "+b_db_name+" (_id INTEGER PRIMARY KEY, stringId INTEGER,textOrder INTEGER);";

        db.execSQL(DATABASE_CREATE_TABLE);

    }

    /**
     * History rows are not carried over: the table is dropped and recreated empty.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        SharedClass.appendLog("HISTORY onUpgrade");

        String DATABASE_CREATE_TABLE = null;

        try {
            db.execSQL("DROP TABLE IF EXISTS " + db_name);
            DATABASE_CREATE_TABLE = "create table " + db_name + " (_id INTEGER PRIMARY KEY, stringId INTEGER,searchedText TEXT, def TEXT,textOrder INTEGER);";
            db.execSQL(DATABASE_CREATE_TABLE);
        } catch (Exception ex) {

        }

        // Map old bookmark ids to new ones and rewrite the bookmark table; without the dictionary it stays as it is
        try {

            // Reads bookmarks newest first, so bookmark_id_list keeps that order.
            Cursor cursor = db.rawQuery(b_SELECT, null );
            int id;

            ArrayList<Integer> bookmark_id_list = new ArrayList<Integer>();
            String id2 = "";

            // An empty bookmark table also skips the rewrite.
            if (cursor.getCount() > 0 && SharedClass.dbConnect != null && SharedClass.dbConnect.isOpen()) {
                if (cursor.moveToFirst()) {
                    do {

                        id = cursor.getInt(cursor.getColumnIndex("stringId"));

                        // An old id that migrateOldFavorite maps to "" is dropped. A new id
                        // already in the list is skipped, so the newest bookmark of a duplicate
                        // set survives.
                        id2 = SharedClass.dbConnect.migrateOldFavorite(id+"");

                        if (!id2.equals("") && !bookmark_id_list.contains(Integer.parseInt(id2))) {
                            SharedClass.appendLog(id+" 1h on upgrade "+id2);
                            bookmark_id_list.add(Integer.parseInt(id2));
                        }


                    } while (cursor.moveToNext());
                }

                db.execSQL("DELETE FROM " + b_db_name);

                // Walking the list backwards gives the oldest bookmark order 1 and the newest the
                // highest order: [30, 20, 10] inserts 10 with order 1, 20 with 2 and 30 with 3,
                // preserving the newest-first order with compact values.
                for (int i = bookmark_id_list.size()-1; i >= 0; i --) {
                    int new_id = bookmark_id_list.get(i);
                    db.execSQL("insert into " + b_db_name + " (stringId, textOrder) values (" + new_id + ", " + (bookmark_id_list.size() - i) + ")");
                }

            }

            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

            // Both events report the migrated count: the first as its label with value 1, the
            // second as its value with the app version as its label.
            SharedClass.sendTrackerEvent(tracker, "App info migration", "Amount of migrated favorite items", bookmark_id_list.size()+"", 1L);
            SharedClass.sendTrackerEvent(tracker, "App info migration", "Migrate favorite items for app version", "" + SharedClass.last_version, bookmark_id_list.size());

        } catch (Exception ex) {
            // A missing bookmark table is recreated empty, and a failure event with value -1 is
            // sent.
            if (ex.getMessage().toString().contains("no such table")) {
                DATABASE_CREATE_TABLE = "create table " + b_db_name + " (_id INTEGER PRIMARY KEY, stringId INTEGER,textOrder INTEGER);";
                db.execSQL(DATABASE_CREATE_TABLE);
            }

            SharedClass.sendTrackerEvent(tracker, "App info migration", "Migrate favorite items for app version", "" + SharedClass.last_version, -1L);
        }


    }

    /**
     * Adds a bookmark unless its stringId is already present, evicting the lowest-order bookmarks
     * when the count equals 10000. Returns the new rowid, or -1 when it already exists or an error
     * occurs.
     */
    public long b_insert(int id) {

        try {
            if (db.isOpen()  && !b_isExist(id)) {


                if (checkBookmarkNum() == 10000) {
                    SQLiteStatement delStmt = db.compileStatement(b_DEL3);
                    delStmt.bindString(1, getOldestBookmarkOrder()+"");
                    delStmt.execute();
                }

                SQLiteStatement b_insertStmt = db.compileStatement(b_INSERT);

                b_insertStmt.bindString(1, id+"");
                b_insertStmt.bindString(2, (getBookmarkMaxOrder()+1)+"");

                return b_insertStmt.executeInsert();
            }
        } catch (Exception ex) {

            SharedClass.appendLog(ex);

            // When the table was missing it is created here, but this call still returns -1; the
            // bookmark is stored only by a later call.
            if (ex.getMessage().toString().contains("no such table")) {
                if (db.isOpen()) {
                    String DATABASE_CREATE_TABLE = "create table " + b_db_name + " (_id INTEGER PRIMARY KEY, stringId INTEGER,textOrder INTEGER);";
                    db.execSQL(DATABASE_CREATE_TABLE);
                }
            }
        }
        return -1;

    }

    /**
     * Returns true only when a row with this stringId is found. When the table is missing, it
     * creates the table and returns false.
     */
    public boolean b_isExist(int id) {
        try {
            Cursor cursor = db.rawQuery(b_SELECT3, new String[]{id+""});

            if (cursor.moveToFirst()) {
                do {

                    String word = cursor.getString(cursor.getColumnIndex("stringId"));
                    if (word.equalsIgnoreCase(id+"")) {
                        // The early return skips the close further down, so the cursor is closed
                        // here.
                        cursor.close();
                        return true;
                    }

                } while (cursor.moveToNext());
            }

            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

        } catch (Exception ex) {
            if (ex.getMessage().toString().contains("no such table")) {
                if (db.isOpen()) {
                    String DATABASE_CREATE_TABLE = "create table " + b_db_name + " (_id INTEGER PRIMARY KEY, stringId INTEGER,textOrder INTEGER);";
                    db.execSQL(DATABASE_CREATE_TABLE);
                }
            }
        }

        return false;
    }

    /**
     * Removes every bookmark row with this stringId; a missing table is created instead.
     */
    public void b_delete(int id) {

        try {
            if (db.isOpen()) {
                SQLiteStatement b_delStmt = db.compileStatement(b_DEL);
                b_delStmt.bindString(1, id+"");
                b_delStmt.execute();
            }
        } catch (Exception ex) {

        if (ex.getMessage().toString().contains("no such table")) {
            if (db.isOpen()) {
                String DATABASE_CREATE_TABLE = "create table " + b_db_name + " (_id INTEGER PRIMARY KEY, stringId INTEGER,textOrder INTEGER);";
                db.execSQL(DATABASE_CREATE_TABLE);
            }
        }
        }

    }

    /**
     * Empties the bookmark table; a missing table is created empty instead.
     */
    public void b_clear() {

        try {
            if (db.isOpen()) {
                db.execSQL(b_DEL_ALL);
            }
        } catch (Exception ex) {

            if (ex.getMessage().toString().contains("no such table")) {
                if (db.isOpen()) {
                    String DATABASE_CREATE_TABLE = "create table " + b_db_name + " (_id INTEGER PRIMARY KEY, stringId INTEGER,textOrder INTEGER);";
                    db.execSQL(DATABASE_CREATE_TABLE);
                }
            }
        }

    }

    /**
     * Lists bookmarks by descending textOrder with no limit. Rows with stringId 0 or below, and
     * every row while SharedClass.dbConnect is null or closed, are left out, because word and
     * definition come only from the dictionary.
     */
    public ArrayList<SearchResultList> b_query() {

        ArrayList<SearchResultList> searchResultLists = new ArrayList<SearchResultList>();

        try {
            if (db.isOpen()) {

                Cursor cursor = db.rawQuery(b_SELECT, null);

                if (cursor.getCount() > 0) {

                    String word = "";

                    int id = -1;

                    if (cursor.moveToFirst()) {
                        do {

                            id = cursor.getInt(cursor.getColumnIndex("stringId"));
                            if (id > 0) {

                                if (SharedClass.dbConnect != null && SharedClass.dbConnect.isOpen()) {
                                    HashMap<String, ArrayList<String>> row_lst = SharedClass.dbConnect.getFirstDefinitionForPos(id, SharedClass.chi_details);

                                    word = "";
                                    String def = "";
                                    String pinyin = "";

                                    for (Map.Entry<String, ArrayList<String>> entry : row_lst.entrySet()) {

                                        if (!entry.getKey().endsWith("_pinyin")) {
                                            word = entry.getKey();

                                            ArrayList<String> def_list = entry.getValue();

                                            for (String str : def_list) {
                                                if (def.length() > 0) {
                                                    def += "; ";
                                                }

                                                def += str;
                                            }

                                        } else {
                                            pinyin = entry.getValue().get(0);
                                        }

                                    }

                                    // Arguments are the bookmark row _id, headword, pinyin, joined
                                    // definitions and the stringId.
                                    searchResultLists.add(new SearchResultList(cursor.getInt(cursor.getColumnIndex("_id")), word, pinyin, def, id));
                                    row_lst.clear();
                                }


                            }

                        } while (cursor.moveToNext());
                    }

                }

                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        } catch (Exception ex) {

            SharedClass.appendLog(ex);

            if (ex.getMessage().toString().contains("no such table")) {
                if (db.isOpen()) {
                    String DATABASE_CREATE_TABLE = "create table " + b_db_name + " (_id INTEGER PRIMARY KEY, stringId INTEGER,textOrder INTEGER);";
                    db.execSQL(DATABASE_CREATE_TABLE);
                }
            }
        }

        return searchResultLists;
    }

    /**
     * Sets textOrder to position for every bookmark row with this stringId. Returns the number of
     * rows changed, or -1 when it is not bookmarked or an error occurs.
     */
    public long updateBookmark(int id, int position) {

        try {
            if (b_isExist(id)) {
                ContentValues values = new ContentValues();
                values.put("textOrder", position);
                return db.update(b_db_name, values, "stringId=?", new String[]{id+""});
            }
        } catch (Exception ex) {
            if (ex.getMessage().toString().contains("no such table")) {
                if (db.isOpen()) {
                    String DATABASE_CREATE_TABLE = "create table " + b_db_name + " (_id INTEGER PRIMARY KEY, stringId INTEGER,textOrder INTEGER);";
                    db.execSQL(DATABASE_CREATE_TABLE);
                }
            }
        }

        return -1;
    }


    /**
     * Counts bookmark rows directly, unlike checkHistoryNum, which groups by text.
     */
    public int checkBookmarkNum() {
        try {
            if (db.isOpen()) {
                Cursor cursor = db.rawQuery(b_SELECT, null );
                int num = cursor.getCount();
                cursor.close();
                return num;
            }
        } catch (Exception ex) {
            if (ex.getMessage().toString().contains("no such table")) {
                if (db.isOpen()) {
                    String DATABASE_CREATE_TABLE = "create table " + b_db_name + " (_id INTEGER PRIMARY KEY, stringId INTEGER,textOrder INTEGER);";
                    db.execSQL(DATABASE_CREATE_TABLE);
                }
            }
        }
        return 0;
    }

    /**
     * Returns 0 for an empty or missing table, so b_insert gives the first bookmark order 1.
     */
    private int getBookmarkMaxOrder() {
        try {
            if (db.isOpen() && checkBookmarkNum() > 0) {
                Cursor cursor = db.rawQuery(b_SELECT2, null );
                int num = 0;
                if (cursor.moveToFirst()) {
                    do {
                        num = cursor.getInt(cursor.getColumnIndex("max_order"));
                    } while (cursor.moveToNext());
                }

                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }

                return num;
            }
        } catch (Exception ex) {
            SharedClass.appendLog(ex);

            if (ex.getMessage().toString().contains("no such table")) {
                if (db.isOpen()) {
                    String DATABASE_CREATE_TABLE = "create table " + b_db_name + " (_id INTEGER PRIMARY KEY, stringId INTEGER,textOrder INTEGER);";
                    db.execSQL(DATABASE_CREATE_TABLE);
                }
            }
        }

        return 0;
    }

    /**
     * Gives the smallest bookmark textOrder for b_insert's eviction; all rows with that value are
     * deleted together.
     */
    public int getOldestBookmarkOrder() {
        try {
            if (db.isOpen() && checkBookmarkNum() > 0) {
                Cursor cursor = db.rawQuery("SELECT min(textOrder) as min_order FROM "+ b_db_name +"", null );
                int num = 0;
                if (cursor.moveToFirst()) {
                    do {
                        num = cursor.getInt(cursor.getColumnIndex("min_order"));
                    } while (cursor.moveToNext());
                }

                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }

                return num;
            }
        } catch (Exception ex) {
            SharedClass.appendLog(ex);

            if (ex.getMessage().toString().contains("no such table")) {
                if (db.isOpen()) {
                    String DATABASE_CREATE_TABLE = "create table " + b_db_name + " (_id INTEGER PRIMARY KEY, stringId INTEGER,textOrder INTEGER);";
                    db.execSQL(DATABASE_CREATE_TABLE);
                }
            }
        }

        return 0;
    }
}
