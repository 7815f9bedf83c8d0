package com.drabetia.dictionary.english;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.zip.ZipInputStream;

import org.apache.commons.codec.language.Soundex;

public class MyDBHelper extends SQLiteOpenHelper {

	public static final String POS_DELIMILTER = "\u0002";
	public static final String DEF_DELIMILTER = "\u0003";

	public static final int DATABASE_SIZE = 69421056;
	public static final int ENGLISH_START = 1;
	private static final int ENG_IDX_START = 0;

	private SQLiteDatabase myDataBase;

	private final Context myContext;
	
	private final String DB_PATH;

	public static final String DB_NAME = "dictPic.jpg";

	private static final int DATABASE_VERSION = 1;
	private static final int DATABASE_VERSION_INTERNAL = 3;

	private static final int WORD_MAX_LENGTH = 20;
	private static final int COMBINE_LIMIT = 5;
	private static final int MAX_COMBINE_LIMIT = 20;
	private static final int SUGGEST_LIMIT = 50;
	private static final int RESULT_LIMIT = 10;
	private static final int RANDOM_LIMIT = 3;
	
	private static final int TOTAL_TERM_IDX = 691;

	Soundex soundex = new Soundex();

	boolean closed = false;

	private static float analyze_percentage = 0;

	// Maps the first one or two characters of an index word to its first indexWordList id
	private static TermIndexList[] termIndexList = new TermIndexList[TOTAL_TERM_IDX + 1];
	
	private static HashMap<String, String> chineseWordMap = new HashMap<String, String>();

	/**
	 * Keeps a reference of the passed context in order to access the
	 * application assets and resources.
	 */
	public MyDBHelper(Context context, String db_path) {

		super(context, db_path + DB_NAME, null, DATABASE_VERSION);
		this.myContext = context;
		this.DB_PATH = db_path;
		closed = false;
	}

	/**
	 * Copies the bundled database into place unless a complete one already
	 * exists.
	 */
	public int createDataBase() {
		int result = -1;
		boolean dbExist = checkDataBase();
		if (!dbExist) {
			result = -2;
			try {
				result = copyDataBase();
			} catch (Exception e) {
			}
		}
		else
		{
			result = 0;
		}
		return result;
	}

	/**
	 * Check if the database already exist to avoid re-copying the file each
	 * time you open the application. A file of the wrong size or version is
	 * deleted.
	 */
	public boolean checkDataBase() {
		try {
			SQLiteDatabase checkDB = null;
			boolean db_isfull_loaded = false;
			String myPath = DB_PATH;
			if (myPath.trim().length() == 0) {
				myPath = "/data/data/" + myContext.getPackageName()
						+ "/databases/";
			}
			try {
				checkDB = SQLiteDatabase.openDatabase(myPath + DB_NAME, null,
						SQLiteDatabase.OPEN_READONLY);
			} catch (SQLiteException e) {
				SharedClass.appendLog(e);
			}
			if (checkDB != null) {
				File database_file = new File(myPath + DB_NAME);
				if (database_file.length() == DATABASE_SIZE)
				{
					int checkDBID = checkDB.getVersion();
					if (checkDBID == DATABASE_VERSION) {
						db_isfull_loaded = true;
					} else {
						if (database_file.exists())
							database_file.delete();
					}
				} else {
					if (database_file.exists())
						database_file.delete();
				}
				checkDB.close();
			}
			return db_isfull_loaded;
		} catch (Exception e) {
			SharedClass.appendLog(e);
		}
		return false;
	}
	
	public static long checkDataBase(String db_path, Context c) {
		SQLiteDatabase checkDB = null;
		try {
			checkDB = SQLiteDatabase.openDatabase(db_path + DB_NAME, null,
					SQLiteDatabase.OPEN_READONLY);
		} catch (SQLiteException e) {
			SharedClass.appendLog(e);
		}
		if (checkDB != null) {
			checkDB.close();
			File database_file = new File(db_path + DB_NAME);
			if (database_file.exists())
				return database_file.length();
		}
		return 0;
	}

	/**
	 * Unzips the database bundled in the assets into the database folder.
	 * */
	private int copyDataBase() {
		InputStream myInput = null;
		ZipInputStream zipStream = null;
		FileOutputStream myOutput = null;
		try {
			myInput = myContext.getAssets().open(DB_NAME);
			zipStream = new ZipInputStream(myInput);
			String dbDir = DB_PATH;
			if (dbDir.trim().length() == 0) {
				dbDir = "/data/data/" + myContext.getPackageName()
						+ "/databases/";
			}
			String outFileName = dbDir + DB_NAME;
			File new_db_path = new File(dbDir);
			if (!new_db_path.exists()) {
				new_db_path.mkdirs();
			}
			while ((zipStream.getNextEntry()) != null) {
				myOutput = new FileOutputStream(outFileName);
				byte[] buffer = new byte[1024];
				int length;

				while ((length = zipStream.read(buffer)) > 0) {
					myOutput.write(buffer, 0, length);
				}
				zipStream.closeEntry();
				// Close the streams
				myOutput.flush();
				myOutput.close();
			}
			myInput.close();
			zipStream.close();
		} catch (Exception e) {
			SharedClass.appendLog(e);
			return -1;
		} finally {
			try {
				if (myOutput != null)
					myOutput.close();
				if (zipStream != null)
					zipStream.close();
				if (myInput != null)
					myInput.close();
			} catch (Exception e) {
			}
		}
		return 0;
	}

	public String getFilePath() {
		String outFileName = DB_PATH;
		if (outFileName.trim().length() == 0) {
			outFileName = "/data/data/" + myContext.getPackageName()
					+ "/databases/";
		}
		outFileName += DB_NAME;
		return outFileName;
	}

	@Override
	public synchronized void close() {

		if (myDataBase != null)
			myDataBase.close();
		closed = true;
		if (chineseWordMap != null)
			chineseWordMap.clear();
		chineseWordMap = null;
		termIndexList = null;

		super.close();

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		if (newVersion > oldVersion) {
			String outFileName = DB_PATH;
			if (outFileName.trim().length() == 0) {
				outFileName = "/data/data/" + myContext.getPackageName()
						+ "/databases/";
			}
			outFileName += DB_NAME;
			File database_file = new File(outFileName);
			if (database_file.exists())
				database_file.delete();
		}
	}

	/**
	 * Open Database
	 */
	public int open() {
		int result = -1;
		try {
			result = createDataBase();
		} catch (Exception e) {
			SharedClass.appendLog(e);
		}

		try {
			myDataBase = getWritableDatabase();
			myDataBase.close();
			myDataBase = getReadableDatabase();
		} catch (Exception e) {
			SharedClass.appendLog(e);
			result = -1;
		}
		SharedClass.appendLog(" " + result);
		return result;
	}
	
	public boolean isOpen()
	{
		try
		{
			if(myDataBase!=null)
				return myDataBase.isOpen();
		}
		catch(Exception e)
		{
			SharedClass.appendLog(e);
		}
		return false;
	}
	
	public void loadDictionary() {

		SharedClass.appendLog("db dict");

	}
	
	public void loadIndex() {
			if (termIndexList == null)
				termIndexList = new TermIndexList[TOTAL_TERM_IDX + 1];
			termIndexList[ENG_IDX_START] = new TermIndexList("\"", 1);
			termIndexList[1] = new TermIndexList("\"k", 1);
			termIndexList[2] = new TermIndexList("%", 2);
			termIndexList[3] = new TermIndexList("&", 3);
			termIndexList[4] = new TermIndexList("*", 4);
			termIndexList[5] = new TermIndexList("*e", 4);
			termIndexList[6] = new TermIndexList("1", 5);
			termIndexList[7] = new TermIndexList("10", 5);
			termIndexList[8] = new TermIndexList("12", 6);
			termIndexList[9] = new TermIndexList("13", 7);
			termIndexList[10] = new TermIndexList("19", 8);
			termIndexList[11] = new TermIndexList("2", 9);
			termIndexList[12] = new TermIndexList("20", 9);
			termIndexList[13] = new TermIndexList("2g", 10);
			termIndexList[14] = new TermIndexList("3", 11);
			termIndexList[15] = new TermIndexList("3d", 11);
			termIndexList[16] = new TermIndexList("3g", 13);
			termIndexList[17] = new TermIndexList("4", 14);
			termIndexList[18] = new TermIndexList("41", 14);
			termIndexList[19] = new TermIndexList("4t", 15);
			termIndexList[20] = new TermIndexList("4w", 18);
			termIndexList[21] = new TermIndexList("7", 19);
			termIndexList[22] = new TermIndexList("7e", 19);
			termIndexList[23] = new TermIndexList("7u", 20);
			termIndexList[24] = new TermIndexList("8", 21);
			termIndexList[25] = new TermIndexList("8v", 21);
			termIndexList[26] = new TermIndexList("9", 22);
			termIndexList[27] = new TermIndexList("9 ", 22);
			termIndexList[28] = new TermIndexList("9/", 23);
			termIndexList[29] = new TermIndexList("91", 24);
			termIndexList[30] = new TermIndexList("@", 25);
			termIndexList[31] = new TermIndexList("a", 26);
			termIndexList[32] = new TermIndexList("a ", 27);
			termIndexList[33] = new TermIndexList("a/", 142);
			termIndexList[34] = new TermIndexList("a1", 147);
			termIndexList[35] = new TermIndexList("a4", 148);
			termIndexList[36] = new TermIndexList("aa", 149);
			termIndexList[37] = new TermIndexList("ab", 176);
			termIndexList[38] = new TermIndexList("ac", 927);
			termIndexList[39] = new TermIndexList("ad", 1991);
			termIndexList[40] = new TermIndexList("ae", 2760);
			termIndexList[41] = new TermIndexList("af", 2950);
			termIndexList[42] = new TermIndexList("ag", 3240);
			termIndexList[43] = new TermIndexList("ah", 3560);
			termIndexList[44] = new TermIndexList("ai", 3589);
			termIndexList[45] = new TermIndexList("aj", 3950);
			termIndexList[46] = new TermIndexList("ak", 3956);
			termIndexList[47] = new TermIndexList("al", 3981);
			termIndexList[48] = new TermIndexList("am", 5064);
			termIndexList[49] = new TermIndexList("an", 5685);
			termIndexList[50] = new TermIndexList("ao", 7221);
			termIndexList[51] = new TermIndexList("ap", 7241);
			termIndexList[52] = new TermIndexList("aq", 7859);
			termIndexList[53] = new TermIndexList("ar", 7907);
			termIndexList[54] = new TermIndexList("as", 8894);
			termIndexList[55] = new TermIndexList("at", 9768);
			termIndexList[56] = new TermIndexList("au", 10381);
			termIndexList[57] = new TermIndexList("av", 10916);
			termIndexList[58] = new TermIndexList("aw", 11129);
			termIndexList[59] = new TermIndexList("ax", 11220);
			termIndexList[60] = new TermIndexList("ay", 11270);
			termIndexList[61] = new TermIndexList("az", 11291);
			termIndexList[62] = new TermIndexList("b", 11338);
			termIndexList[63] = new TermIndexList("b ", 11339);
			termIndexList[64] = new TermIndexList("b&", 11344);
			termIndexList[65] = new TermIndexList("b/", 11345);
			termIndexList[66] = new TermIndexList("b2", 11349);
			termIndexList[67] = new TermIndexList("b5", 11352);
			termIndexList[68] = new TermIndexList("ba", 11353);
			termIndexList[69] = new TermIndexList("bb", 13478);
			termIndexList[70] = new TermIndexList("bc", 13489);
			termIndexList[71] = new TermIndexList("bd", 13496);
			termIndexList[72] = new TermIndexList("be", 13500);
			termIndexList[73] = new TermIndexList("bf", 15749);
			termIndexList[74] = new TermIndexList("bg", 15752);
			termIndexList[75] = new TermIndexList("bh", 15755);
			termIndexList[76] = new TermIndexList("bi", 15773);
			termIndexList[77] = new TermIndexList("bj", 16764);
			termIndexList[78] = new TermIndexList("bk", 16769);
			termIndexList[79] = new TermIndexList("bl", 16773);
			termIndexList[80] = new TermIndexList("bm", 17786);
			termIndexList[81] = new TermIndexList("bn", 17796);
			termIndexList[82] = new TermIndexList("bo", 17807);
			termIndexList[83] = new TermIndexList("bp", 19027);
			termIndexList[84] = new TermIndexList("bq", 19033);
			termIndexList[85] = new TermIndexList("br", 19034);
			termIndexList[86] = new TermIndexList("bs", 20420);
			termIndexList[87] = new TermIndexList("bt", 20426);
			termIndexList[88] = new TermIndexList("bu", 20438);
			termIndexList[89] = new TermIndexList("bv", 21558);
			termIndexList[90] = new TermIndexList("bw", 21560);
			termIndexList[91] = new TermIndexList("bx", 21562);
			termIndexList[92] = new TermIndexList("by", 21563);
			termIndexList[93] = new TermIndexList("bz", 21744);
			termIndexList[94] = new TermIndexList("c", 21745);
			termIndexList[95] = new TermIndexList("c ", 21746);
			termIndexList[96] = new TermIndexList("c&", 21754);
			termIndexList[97] = new TermIndexList("c+", 21755);
			termIndexList[98] = new TermIndexList("c/", 21757);
			termIndexList[99] = new TermIndexList("c2", 21759);
			termIndexList[100] = new TermIndexList("ca", 21760);
			termIndexList[101] = new TermIndexList("cb", 24825);
			termIndexList[102] = new TermIndexList("cc", 24835);
			termIndexList[103] = new TermIndexList("cd", 24845);
			termIndexList[104] = new TermIndexList("ce", 24867);
			termIndexList[105] = new TermIndexList("cf", 25413);
			termIndexList[106] = new TermIndexList("cg", 25418);
			termIndexList[107] = new TermIndexList("ch", 25422);
			termIndexList[108] = new TermIndexList("ci", 27421);
			termIndexList[109] = new TermIndexList("cj", 27884);
			termIndexList[110] = new TermIndexList("ck", 27886);
			termIndexList[111] = new TermIndexList("cl", 27888);
			termIndexList[112] = new TermIndexList("cm", 28944);
			termIndexList[113] = new TermIndexList("cn", 28955);
			termIndexList[114] = new TermIndexList("co", 28963);
			termIndexList[115] = new TermIndexList("cp", 34701);
			termIndexList[116] = new TermIndexList("cr", 34712);
			termIndexList[117] = new TermIndexList("cs", 35945);
			termIndexList[118] = new TermIndexList("ct", 35957);
			termIndexList[119] = new TermIndexList("cu", 35972);
			termIndexList[120] = new TermIndexList("cv", 36708);
			termIndexList[121] = new TermIndexList("cw", 36712);
			termIndexList[122] = new TermIndexList("cy", 36717);
			termIndexList[123] = new TermIndexList("cz", 36949);
			termIndexList[124] = new TermIndexList("d", 36967);
			termIndexList[125] = new TermIndexList("d ", 36968);
			termIndexList[126] = new TermIndexList("d&", 36972);
			termIndexList[127] = new TermIndexList("d/", 36973);
			termIndexList[128] = new TermIndexList("da", 36976);
			termIndexList[129] = new TermIndexList("db", 37860);
			termIndexList[130] = new TermIndexList("dc", 37866);
			termIndexList[131] = new TermIndexList("dd", 37872);
			termIndexList[132] = new TermIndexList("de", 37881);
			termIndexList[133] = new TermIndexList("df", 41455);
			termIndexList[134] = new TermIndexList("dg", 41459);
			termIndexList[135] = new TermIndexList("dh", 41461);
			termIndexList[136] = new TermIndexList("di", 41473);
			termIndexList[137] = new TermIndexList("dj", 44401);
			termIndexList[138] = new TermIndexList("dk", 44408);
			termIndexList[139] = new TermIndexList("dl", 44411);
			termIndexList[140] = new TermIndexList("dm", 44416);
			termIndexList[141] = new TermIndexList("dn", 44423);
			termIndexList[142] = new TermIndexList("do", 44430);
			termIndexList[143] = new TermIndexList("dp", 45669);
			termIndexList[144] = new TermIndexList("dr", 45674);
			termIndexList[145] = new TermIndexList("ds", 46548);
			termIndexList[146] = new TermIndexList("dt", 46558);
			termIndexList[147] = new TermIndexList("du", 46567);
			termIndexList[148] = new TermIndexList("dv", 47029);
			termIndexList[149] = new TermIndexList("dw", 47041);
			termIndexList[150] = new TermIndexList("dy", 47073);
			termIndexList[151] = new TermIndexList("dz", 47211);
			termIndexList[152] = new TermIndexList("e", 47216);
			termIndexList[153] = new TermIndexList("e ", 47217);
			termIndexList[154] = new TermIndexList("e&", 47221);
			termIndexList[155] = new TermIndexList("e1", 47222);
			termIndexList[156] = new TermIndexList("e=", 47223);
			termIndexList[157] = new TermIndexList("ea", 47224);
			termIndexList[158] = new TermIndexList("eb", 47548);
			termIndexList[159] = new TermIndexList("ec", 47586);
			termIndexList[160] = new TermIndexList("ed", 47836);
			termIndexList[161] = new TermIndexList("ee", 48027);
			termIndexList[162] = new TermIndexList("ef", 48049);
			termIndexList[163] = new TermIndexList("eg", 48165);
			termIndexList[164] = new TermIndexList("eh", 48259);
			termIndexList[165] = new TermIndexList("ei", 48266);
			termIndexList[166] = new TermIndexList("ej", 48335);
			termIndexList[167] = new TermIndexList("ek", 48354);
			termIndexList[168] = new TermIndexList("el", 48361);
			termIndexList[169] = new TermIndexList("em", 48985);
			termIndexList[170] = new TermIndexList("en", 49552);
			termIndexList[171] = new TermIndexList("eo", 50770);
			termIndexList[172] = new TermIndexList("ep", 50784);
			termIndexList[173] = new TermIndexList("eq", 51003);
			termIndexList[174] = new TermIndexList("er", 51121);
			termIndexList[175] = new TermIndexList("es", 51361);
			termIndexList[176] = new TermIndexList("et", 51657);
			termIndexList[177] = new TermIndexList("eu", 51809);
			termIndexList[178] = new TermIndexList("ev", 51963);
			termIndexList[179] = new TermIndexList("ew", 52295);
			termIndexList[180] = new TermIndexList("ex", 52301);
			termIndexList[181] = new TermIndexList("ey", 53690);
			termIndexList[182] = new TermIndexList("ez", 53774);
			termIndexList[183] = new TermIndexList("f", 53780);
			termIndexList[184] = new TermIndexList("f ", 53781);
			termIndexList[185] = new TermIndexList("fa", 53782);
			termIndexList[186] = new TermIndexList("fb", 54924);
			termIndexList[187] = new TermIndexList("fc", 54927);
			termIndexList[188] = new TermIndexList("fd", 54936);
			termIndexList[189] = new TermIndexList("fe", 54941);
			termIndexList[190] = new TermIndexList("ff", 55717);
			termIndexList[191] = new TermIndexList("fh", 55719);
			termIndexList[192] = new TermIndexList("fi", 55722);
			termIndexList[193] = new TermIndexList("fj", 57043);
			termIndexList[194] = new TermIndexList("fl", 57044);
			termIndexList[195] = new TermIndexList("fm", 58063);
			termIndexList[196] = new TermIndexList("fn", 58065);
			termIndexList[197] = new TermIndexList("fo", 58069);
			termIndexList[198] = new TermIndexList("fp", 59535);
			termIndexList[199] = new TermIndexList("fr", 59540);
			termIndexList[200] = new TermIndexList("fs", 60640);
			termIndexList[201] = new TermIndexList("ft", 60646);
			termIndexList[202] = new TermIndexList("fu", 60651);
			termIndexList[203] = new TermIndexList("fv", 61199);
			termIndexList[204] = new TermIndexList("fw", 61200);
			termIndexList[205] = new TermIndexList("fx", 61203);
			termIndexList[206] = new TermIndexList("fy", 61204);
			termIndexList[207] = new TermIndexList("g", 61211);
			termIndexList[208] = new TermIndexList("g ", 61212);
			termIndexList[209] = new TermIndexList("g8", 61215);
			termIndexList[210] = new TermIndexList("ga", 61216);
			termIndexList[211] = new TermIndexList("gb", 62229);
			termIndexList[212] = new TermIndexList("gc", 62232);
			termIndexList[213] = new TermIndexList("gd", 62238);
			termIndexList[214] = new TermIndexList("ge", 62246);
			termIndexList[215] = new TermIndexList("gf", 63163);
			termIndexList[216] = new TermIndexList("gh", 63166);
			termIndexList[217] = new TermIndexList("gi", 63219);
			termIndexList[218] = new TermIndexList("gj", 63662);
			termIndexList[219] = new TermIndexList("gk", 63663);
			termIndexList[220] = new TermIndexList("gl", 63665);
			termIndexList[221] = new TermIndexList("gm", 64191);
			termIndexList[222] = new TermIndexList("gn", 64200);
			termIndexList[223] = new TermIndexList("go", 64239);
			termIndexList[224] = new TermIndexList("gp", 65278);
			termIndexList[225] = new TermIndexList("gq", 65283);
			termIndexList[226] = new TermIndexList("gr", 65284);
			termIndexList[227] = new TermIndexList("gs", 66541);
			termIndexList[228] = new TermIndexList("gt", 66549);
			termIndexList[229] = new TermIndexList("gu", 66555);
			termIndexList[230] = new TermIndexList("gw", 66994);
			termIndexList[231] = new TermIndexList("gy", 67000);
			termIndexList[232] = new TermIndexList("h", 67070);
			termIndexList[233] = new TermIndexList("h ", 67071);
			termIndexList[234] = new TermIndexList("h&", 67073);
			termIndexList[235] = new TermIndexList("ha", 67074);
			termIndexList[236] = new TermIndexList("hb", 68998);
			termIndexList[237] = new TermIndexList("hc", 69001);
			termIndexList[238] = new TermIndexList("hd", 69004);
			termIndexList[239] = new TermIndexList("he", 69011);
			termIndexList[240] = new TermIndexList("hf", 70512);
			termIndexList[241] = new TermIndexList("hg", 70514);
			termIndexList[242] = new TermIndexList("hh", 70517);
			termIndexList[243] = new TermIndexList("hi", 70519);
			termIndexList[244] = new TermIndexList("hl", 71340);
			termIndexList[245] = new TermIndexList("hm", 71343);
			termIndexList[246] = new TermIndexList("hn", 71350);
			termIndexList[247] = new TermIndexList("ho", 71354);
			termIndexList[248] = new TermIndexList("hp", 72719);
			termIndexList[249] = new TermIndexList("hq", 72722);
			termIndexList[250] = new TermIndexList("hr", 72723);
			termIndexList[251] = new TermIndexList("hs", 72731);
			termIndexList[252] = new TermIndexList("ht", 72734);
			termIndexList[253] = new TermIndexList("hu", 72742);
			termIndexList[254] = new TermIndexList("hv", 73182);
			termIndexList[255] = new TermIndexList("hw", 73184);
			termIndexList[256] = new TermIndexList("hy", 73185);
			termIndexList[257] = new TermIndexList("hz", 73809);
			termIndexList[258] = new TermIndexList("i", 73810);
			termIndexList[259] = new TermIndexList("i ", 73811);
			termIndexList[260] = new TermIndexList("i/", 73943);
			termIndexList[261] = new TermIndexList("ia", 73945);
			termIndexList[262] = new TermIndexList("ib", 73972);
			termIndexList[263] = new TermIndexList("ic", 73998);
			termIndexList[264] = new TermIndexList("id", 74136);
			termIndexList[265] = new TermIndexList("ie", 74310);
			termIndexList[266] = new TermIndexList("if", 74315);
			termIndexList[267] = new TermIndexList("ig", 74353);
			termIndexList[268] = new TermIndexList("ih", 74408);
			termIndexList[269] = new TermIndexList("ii", 74410);
			termIndexList[270] = new TermIndexList("ik", 74415);
			termIndexList[271] = new TermIndexList("il", 74420);
			termIndexList[272] = new TermIndexList("im", 74601);
			termIndexList[273] = new TermIndexList("in", 75470);
			termIndexList[274] = new TermIndexList("io", 79977);
			termIndexList[275] = new TermIndexList("ip", 80033);
			termIndexList[276] = new TermIndexList("iq", 80054);
			termIndexList[277] = new TermIndexList("ir", 80056);
			termIndexList[278] = new TermIndexList("is", 80347);
			termIndexList[279] = new TermIndexList("it", 80645);
			termIndexList[280] = new TermIndexList("iu", 80974);
			termIndexList[281] = new TermIndexList("iv", 80976);
			termIndexList[282] = new TermIndexList("iw", 81002);
			termIndexList[283] = new TermIndexList("ix", 81008);
			termIndexList[284] = new TermIndexList("iy", 81014);
			termIndexList[285] = new TermIndexList("iz", 81018);
			termIndexList[286] = new TermIndexList("j", 81024);
			termIndexList[287] = new TermIndexList("j ", 81025);
			termIndexList[288] = new TermIndexList("j/", 81029);
			termIndexList[289] = new TermIndexList("j2", 81031);
			termIndexList[290] = new TermIndexList("ja", 81032);
			termIndexList[291] = new TermIndexList("jb", 81471);
			termIndexList[292] = new TermIndexList("jc", 81472);
			termIndexList[293] = new TermIndexList("jd", 81474);
			termIndexList[294] = new TermIndexList("je", 81476);
			termIndexList[295] = new TermIndexList("jf", 81768);
			termIndexList[296] = new TermIndexList("jh", 81770);
			termIndexList[297] = new TermIndexList("ji", 81772);
			termIndexList[298] = new TermIndexList("jk", 81904);
			termIndexList[299] = new TermIndexList("jl", 81905);
			termIndexList[300] = new TermIndexList("jm", 81906);
			termIndexList[301] = new TermIndexList("jn", 81909);
			termIndexList[302] = new TermIndexList("jo", 81911);
			termIndexList[303] = new TermIndexList("jp", 82418);
			termIndexList[304] = new TermIndexList("jr", 82424);
			termIndexList[305] = new TermIndexList("js", 82426);
			termIndexList[306] = new TermIndexList("jt", 82429);
			termIndexList[307] = new TermIndexList("ju", 82431);
			termIndexList[308] = new TermIndexList("jv", 82913);
			termIndexList[309] = new TermIndexList("jy", 82915);
			termIndexList[310] = new TermIndexList("k", 82916);
			termIndexList[311] = new TermIndexList("k ", 82917);
			termIndexList[312] = new TermIndexList("k1", 82919);
			termIndexList[313] = new TermIndexList("ka", 82920);
			termIndexList[314] = new TermIndexList("kb", 83208);
			termIndexList[315] = new TermIndexList("kc", 83210);
			termIndexList[316] = new TermIndexList("kd", 83212);
			termIndexList[317] = new TermIndexList("ke", 83213);
			termIndexList[318] = new TermIndexList("kf", 83657);
			termIndexList[319] = new TermIndexList("kg", 83659);
			termIndexList[320] = new TermIndexList("kh", 83662);
			termIndexList[321] = new TermIndexList("ki", 83687);
			termIndexList[322] = new TermIndexList("kj", 84148);
			termIndexList[323] = new TermIndexList("kk", 84149);
			termIndexList[324] = new TermIndexList("kl", 84150);
			termIndexList[325] = new TermIndexList("km", 84197);
			termIndexList[326] = new TermIndexList("kn", 84200);
			termIndexList[327] = new TermIndexList("ko", 84478);
			termIndexList[328] = new TermIndexList("kp", 84616);
			termIndexList[329] = new TermIndexList("kr", 84618);
			termIndexList[330] = new TermIndexList("ks", 84662);
			termIndexList[331] = new TermIndexList("ku", 84665);
			termIndexList[332] = new TermIndexList("kv", 84718);
			termIndexList[333] = new TermIndexList("kw", 84727);
			termIndexList[334] = new TermIndexList("ky", 84739);
			termIndexList[335] = new TermIndexList("l", 84759);
			termIndexList[336] = new TermIndexList("l ", 84760);
			termIndexList[337] = new TermIndexList("la", 84762);
			termIndexList[338] = new TermIndexList("lb", 86244);
			termIndexList[339] = new TermIndexList("lc", 86248);
			termIndexList[340] = new TermIndexList("ld", 86250);
			termIndexList[341] = new TermIndexList("le", 86253);
			termIndexList[342] = new TermIndexList("lf", 87332);
			termIndexList[343] = new TermIndexList("lg", 87333);
			termIndexList[344] = new TermIndexList("lh", 87334);
			termIndexList[345] = new TermIndexList("li", 87336);
			termIndexList[346] = new TermIndexList("lj", 88716);
			termIndexList[347] = new TermIndexList("ll", 88717);
			termIndexList[348] = new TermIndexList("lm", 88727);
			termIndexList[349] = new TermIndexList("ln", 88728);
			termIndexList[350] = new TermIndexList("lo", 88730);
			termIndexList[351] = new TermIndexList("lp", 89958);
			termIndexList[352] = new TermIndexList("ls", 89963);
			termIndexList[353] = new TermIndexList("lt", 89967);
			termIndexList[354] = new TermIndexList("lu", 89976);
			termIndexList[355] = new TermIndexList("lv", 90364);
			termIndexList[356] = new TermIndexList("lw", 90365);
			termIndexList[357] = new TermIndexList("ly", 90367);
			termIndexList[358] = new TermIndexList("lz", 90475);
			termIndexList[359] = new TermIndexList("m", 90479);
			termIndexList[360] = new TermIndexList("ma", 90480);
			termIndexList[361] = new TermIndexList("mb", 93554);
			termIndexList[362] = new TermIndexList("mc", 93565);
			termIndexList[363] = new TermIndexList("md", 93611);
			termIndexList[364] = new TermIndexList("me", 93615);
			termIndexList[365] = new TermIndexList("mf", 95113);
			termIndexList[366] = new TermIndexList("mg", 95117);
			termIndexList[367] = new TermIndexList("mh", 95122);
			termIndexList[368] = new TermIndexList("mi", 95123);
			termIndexList[369] = new TermIndexList("mk", 96901);
			termIndexList[370] = new TermIndexList("ml", 96905);
			termIndexList[371] = new TermIndexList("mm", 96916);
			termIndexList[372] = new TermIndexList("mn", 96925);
			termIndexList[373] = new TermIndexList("mo", 96937);
			termIndexList[374] = new TermIndexList("mp", 98774);
			termIndexList[375] = new TermIndexList("mr", 98794);
			termIndexList[376] = new TermIndexList("ms", 98810);
			termIndexList[377] = new TermIndexList("mt", 98829);
			termIndexList[378] = new TermIndexList("mu", 98838);
			termIndexList[379] = new TermIndexList("mv", 99692);
			termIndexList[380] = new TermIndexList("mw", 99695);
			termIndexList[381] = new TermIndexList("mx", 99697);
			termIndexList[382] = new TermIndexList("my", 99698);
			termIndexList[383] = new TermIndexList("n", 99937);
			termIndexList[384] = new TermIndexList("n ", 99938);
			termIndexList[385] = new TermIndexList("n/", 99940);
			termIndexList[386] = new TermIndexList("na", 99941);
			termIndexList[387] = new TermIndexList("nb", 100645);
			termIndexList[388] = new TermIndexList("nc", 100650);
			termIndexList[389] = new TermIndexList("nd", 100653);
			termIndexList[390] = new TermIndexList("ne", 100658);
			termIndexList[391] = new TermIndexList("nf", 101624);
			termIndexList[392] = new TermIndexList("ng", 101629);
			termIndexList[393] = new TermIndexList("nh", 101630);
			termIndexList[394] = new TermIndexList("ni", 101632);
			termIndexList[395] = new TermIndexList("nj", 102031);
			termIndexList[396] = new TermIndexList("nk", 102033);
			termIndexList[397] = new TermIndexList("nl", 102034);
			termIndexList[398] = new TermIndexList("nm", 102037);
			termIndexList[399] = new TermIndexList("nn", 102040);
			termIndexList[400] = new TermIndexList("no", 102044);
			termIndexList[401] = new TermIndexList("np", 103635);
			termIndexList[402] = new TermIndexList("nr", 103640);
			termIndexList[403] = new TermIndexList("ns", 103644);
			termIndexList[404] = new TermIndexList("nt", 103652);
			termIndexList[405] = new TermIndexList("nu", 103661);
			termIndexList[406] = new TermIndexList("nv", 103986);
			termIndexList[407] = new TermIndexList("nw", 103989);
			termIndexList[408] = new TermIndexList("ny", 103992);
			termIndexList[409] = new TermIndexList("o", 104028);
			termIndexList[410] = new TermIndexList("o ", 104029);
			termIndexList[411] = new TermIndexList("oa", 104031);
			termIndexList[412] = new TermIndexList("ob", 104063);
			termIndexList[413] = new TermIndexList("oc", 104432);
			termIndexList[414] = new TermIndexList("od", 104582);
			termIndexList[415] = new TermIndexList("oe", 104669);
			termIndexList[416] = new TermIndexList("of", 104695);
			termIndexList[417] = new TermIndexList("og", 104972);
			termIndexList[418] = new TermIndexList("oh", 104983);
			termIndexList[419] = new TermIndexList("oi", 105004);
			termIndexList[420] = new TermIndexList("oj", 105071);
			termIndexList[421] = new TermIndexList("ok", 105074);
			termIndexList[422] = new TermIndexList("ol", 105097);
			termIndexList[423] = new TermIndexList("om", 105268);
			termIndexList[424] = new TermIndexList("on", 105349);
			termIndexList[425] = new TermIndexList("oo", 105824);
			termIndexList[426] = new TermIndexList("op", 105870);
			termIndexList[427] = new TermIndexList("or", 106287);
			termIndexList[428] = new TermIndexList("os", 106756);
			termIndexList[429] = new TermIndexList("ot", 106921);
			termIndexList[430] = new TermIndexList("ou", 106986);
			termIndexList[431] = new TermIndexList("ov", 107516);
			termIndexList[432] = new TermIndexList("ow", 108385);
			termIndexList[433] = new TermIndexList("ox", 108418);
			termIndexList[434] = new TermIndexList("oy", 108513);
			termIndexList[435] = new TermIndexList("oz", 108528);
			termIndexList[436] = new TermIndexList("p", 108551);
			termIndexList[437] = new TermIndexList("p ", 108552);
			termIndexList[438] = new TermIndexList("p&", 108555);
			termIndexList[439] = new TermIndexList("p/", 108556);
			termIndexList[440] = new TermIndexList("p2", 108557);
			termIndexList[441] = new TermIndexList("p4", 108558);
			termIndexList[442] = new TermIndexList("pa", 108559);
			termIndexList[443] = new TermIndexList("pb", 110645);
			termIndexList[444] = new TermIndexList("pc", 110646);
			termIndexList[445] = new TermIndexList("pd", 110670);
			termIndexList[446] = new TermIndexList("pe", 110676);
			termIndexList[447] = new TermIndexList("pf", 112226);
			termIndexList[448] = new TermIndexList("pg", 112230);
			termIndexList[449] = new TermIndexList("ph", 112236);
			termIndexList[450] = new TermIndexList("pi", 112993);
			termIndexList[451] = new TermIndexList("pj", 113807);
			termIndexList[452] = new TermIndexList("pk", 113808);
			termIndexList[453] = new TermIndexList("pl", 113813);
			termIndexList[454] = new TermIndexList("pm", 114655);
			termIndexList[455] = new TermIndexList("pn", 114661);
			termIndexList[456] = new TermIndexList("po", 114701);
			termIndexList[457] = new TermIndexList("pp", 116263);
			termIndexList[458] = new TermIndexList("pq", 116269);
			termIndexList[459] = new TermIndexList("pr", 116270);
			termIndexList[460] = new TermIndexList("ps", 119268);
			termIndexList[461] = new TermIndexList("pt", 119498);
			termIndexList[462] = new TermIndexList("pu", 119522);
			termIndexList[463] = new TermIndexList("pv", 120541);
			termIndexList[464] = new TermIndexList("pw", 120545);
			termIndexList[465] = new TermIndexList("px", 120549);
			termIndexList[466] = new TermIndexList("py", 120550);
			termIndexList[467] = new TermIndexList("pz", 120655);
			termIndexList[468] = new TermIndexList("q", 120656);
			termIndexList[469] = new TermIndexList("q ", 120657);
			termIndexList[470] = new TermIndexList("qa", 120662);
			termIndexList[471] = new TermIndexList("qb", 120671);
			termIndexList[472] = new TermIndexList("qc", 120672);
			termIndexList[473] = new TermIndexList("qd", 120673);
			termIndexList[474] = new TermIndexList("qe", 120674);
			termIndexList[475] = new TermIndexList("qg", 120676);
			termIndexList[476] = new TermIndexList("qi", 120677);
			termIndexList[477] = new TermIndexList("qm", 120681);
			termIndexList[478] = new TermIndexList("qo", 120682);
			termIndexList[479] = new TermIndexList("qt", 120683);
			termIndexList[480] = new TermIndexList("qu", 120686);
			termIndexList[481] = new TermIndexList("qv", 121312);
			termIndexList[482] = new TermIndexList("qw", 121313);
			termIndexList[483] = new TermIndexList("r", 121315);
			termIndexList[484] = new TermIndexList("r ", 121316);
			termIndexList[485] = new TermIndexList("r&", 121319);
			termIndexList[486] = new TermIndexList("ra", 121321);
			termIndexList[487] = new TermIndexList("rb", 122499);
			termIndexList[488] = new TermIndexList("rc", 122503);
			termIndexList[489] = new TermIndexList("rd", 122507);
			termIndexList[490] = new TermIndexList("re", 122513);
			termIndexList[491] = new TermIndexList("rf", 127160);
			termIndexList[492] = new TermIndexList("rg", 127165);
			termIndexList[493] = new TermIndexList("rh", 127167);
			termIndexList[494] = new TermIndexList("ri", 127303);
			termIndexList[495] = new TermIndexList("rm", 127880);
			termIndexList[496] = new TermIndexList("rn", 127883);
			termIndexList[497] = new TermIndexList("ro", 127885);
			termIndexList[498] = new TermIndexList("rp", 128804);
			termIndexList[499] = new TermIndexList("rr", 128808);
			termIndexList[500] = new TermIndexList("rs", 128810);
			termIndexList[501] = new TermIndexList("rt", 128816);
			termIndexList[502] = new TermIndexList("ru", 128822);
			termIndexList[503] = new TermIndexList("rv", 129309);
			termIndexList[504] = new TermIndexList("rw", 129311);
			termIndexList[505] = new TermIndexList("ry", 129315);
			termIndexList[506] = new TermIndexList("s", 129324);
			termIndexList[507] = new TermIndexList("s&", 129325);
			termIndexList[508] = new TermIndexList("s/", 129326);
			termIndexList[509] = new TermIndexList("sa", 129328);
			termIndexList[510] = new TermIndexList("sb", 130813);
			termIndexList[511] = new TermIndexList("sc", 130815);
			termIndexList[512] = new TermIndexList("sd", 132019);
			termIndexList[513] = new TermIndexList("se", 132025);
			termIndexList[514] = new TermIndexList("sf", 134359);
			termIndexList[515] = new TermIndexList("sg", 134361);
			termIndexList[516] = new TermIndexList("sh", 134365);
			termIndexList[517] = new TermIndexList("si", 135847);
			termIndexList[518] = new TermIndexList("sk", 136884);
			termIndexList[519] = new TermIndexList("sl", 137167);
			termIndexList[520] = new TermIndexList("sm", 137758);
			termIndexList[521] = new TermIndexList("sn", 138136);
			termIndexList[522] = new TermIndexList("so", 138502);
			termIndexList[523] = new TermIndexList("sp", 139710);
			termIndexList[524] = new TermIndexList("sq", 141144);
			termIndexList[525] = new TermIndexList("sr", 141350);
			termIndexList[526] = new TermIndexList("ss", 141357);
			termIndexList[527] = new TermIndexList("st", 141363);
			termIndexList[528] = new TermIndexList("su", 143834);
			termIndexList[529] = new TermIndexList("sv", 145625);
			termIndexList[530] = new TermIndexList("sw", 145633);
			termIndexList[531] = new TermIndexList("sy", 146056);
			termIndexList[532] = new TermIndexList("sz", 146417);
			termIndexList[533] = new TermIndexList("t", 146420);
			termIndexList[534] = new TermIndexList("ta", 146421);
			termIndexList[535] = new TermIndexList("tb", 147585);
			termIndexList[536] = new TermIndexList("tc", 147591);
			termIndexList[537] = new TermIndexList("td", 147603);
			termIndexList[538] = new TermIndexList("te", 147607);
			termIndexList[539] = new TermIndexList("tf", 148704);
			termIndexList[540] = new TermIndexList("tg", 148709);
			termIndexList[541] = new TermIndexList("th", 148710);
			termIndexList[542] = new TermIndexList("ti", 150810);
			termIndexList[543] = new TermIndexList("tj", 151371);
			termIndexList[544] = new TermIndexList("tk", 151372);
			termIndexList[545] = new TermIndexList("tl", 151374);
			termIndexList[546] = new TermIndexList("tm", 151376);
			termIndexList[547] = new TermIndexList("tn", 151381);
			termIndexList[548] = new TermIndexList("to", 151387);
			termIndexList[549] = new TermIndexList("tp", 152525);
			termIndexList[550] = new TermIndexList("tr", 152526);
			termIndexList[551] = new TermIndexList("ts", 154150);
			termIndexList[552] = new TermIndexList("tt", 154169);
			termIndexList[553] = new TermIndexList("tu", 154171);
			termIndexList[554] = new TermIndexList("tv", 154626);
			termIndexList[555] = new TermIndexList("tw", 154646);
			termIndexList[556] = new TermIndexList("tx", 154886);
			termIndexList[557] = new TermIndexList("ty", 154890);
			termIndexList[558] = new TermIndexList("tz", 154998);
			termIndexList[559] = new TermIndexList("u", 155005);
			termIndexList[560] = new TermIndexList("u ", 155006);
			termIndexList[561] = new TermIndexList("u3", 155010);
			termIndexList[562] = new TermIndexList("ua", 155011);
			termIndexList[563] = new TermIndexList("ub", 155015);
			termIndexList[564] = new TermIndexList("uc", 155032);
			termIndexList[565] = new TermIndexList("ud", 155034);
			termIndexList[566] = new TermIndexList("uf", 155040);
			termIndexList[567] = new TermIndexList("ug", 155043);
			termIndexList[568] = new TermIndexList("uh", 155058);
			termIndexList[569] = new TermIndexList("ui", 155062);
			termIndexList[570] = new TermIndexList("uj", 155066);
			termIndexList[571] = new TermIndexList("uk", 155068);
			termIndexList[572] = new TermIndexList("ul", 155080);
			termIndexList[573] = new TermIndexList("um", 155171);
			termIndexList[574] = new TermIndexList("un", 155232);
			termIndexList[575] = new TermIndexList("up", 158610);
			termIndexList[576] = new TermIndexList("ur", 158882);
			termIndexList[577] = new TermIndexList("us", 159041);
			termIndexList[578] = new TermIndexList("ut", 159164);
			termIndexList[579] = new TermIndexList("uu", 159231);
			termIndexList[580] = new TermIndexList("uv", 159234);
			termIndexList[581] = new TermIndexList("ux", 159247);
			termIndexList[582] = new TermIndexList("uz", 159253);
			termIndexList[583] = new TermIndexList("v", 159260);
			termIndexList[584] = new TermIndexList("v ", 159261);
			termIndexList[585] = new TermIndexList("va", 159263);
			termIndexList[586] = new TermIndexList("vb", 159758);
			termIndexList[587] = new TermIndexList("vc", 159762);
			termIndexList[588] = new TermIndexList("vd", 159767);
			termIndexList[589] = new TermIndexList("ve", 159769);
			termIndexList[590] = new TermIndexList("vf", 160351);
			termIndexList[591] = new TermIndexList("vg", 160352);
			termIndexList[592] = new TermIndexList("vh", 160354);
			termIndexList[593] = new TermIndexList("vi", 160356);
			termIndexList[594] = new TermIndexList("vl", 161034);
			termIndexList[595] = new TermIndexList("vm", 161044);
			termIndexList[596] = new TermIndexList("vn", 161047);
			termIndexList[597] = new TermIndexList("vo", 161048);
			termIndexList[598] = new TermIndexList("vp", 161359);
			termIndexList[599] = new TermIndexList("vr", 161362);
			termIndexList[600] = new TermIndexList("vs", 161365);
			termIndexList[601] = new TermIndexList("vt", 161366);
			termIndexList[602] = new TermIndexList("vu", 161368);
			termIndexList[603] = new TermIndexList("vw", 161418);
			termIndexList[604] = new TermIndexList("vx", 161420);
			termIndexList[605] = new TermIndexList("vy", 161422);
			termIndexList[606] = new TermIndexList("w", 161425);
			termIndexList[607] = new TermIndexList("w ", 161426);
			termIndexList[608] = new TermIndexList("w/", 161428);
			termIndexList[609] = new TermIndexList("w0", 161429);
			termIndexList[610] = new TermIndexList("w3", 161430);
			termIndexList[611] = new TermIndexList("wa", 161431);
			termIndexList[612] = new TermIndexList("wb", 162766);
			termIndexList[613] = new TermIndexList("wc", 162768);
			termIndexList[614] = new TermIndexList("wd", 162771);
			termIndexList[615] = new TermIndexList("we", 162772);
			termIndexList[616] = new TermIndexList("wf", 163519);
			termIndexList[617] = new TermIndexList("wh", 163521);
			termIndexList[618] = new TermIndexList("wi", 164205);
			termIndexList[619] = new TermIndexList("wj", 165244);
			termIndexList[620] = new TermIndexList("wk", 165246);
			termIndexList[621] = new TermIndexList("wm", 165252);
			termIndexList[622] = new TermIndexList("wn", 165256);
			termIndexList[623] = new TermIndexList("wo", 165258);
			termIndexList[624] = new TermIndexList("wp", 165930);
			termIndexList[625] = new TermIndexList("wr", 165933);
			termIndexList[626] = new TermIndexList("ws", 166173);
			termIndexList[627] = new TermIndexList("wt", 166174);
			termIndexList[628] = new TermIndexList("wu", 166179);
			termIndexList[629] = new TermIndexList("ww", 166188);
			termIndexList[630] = new TermIndexList("wy", 166197);
			termIndexList[631] = new TermIndexList("x", 166218);
			termIndexList[632] = new TermIndexList("x ", 166219);
			termIndexList[633] = new TermIndexList("xa", 166224);
			termIndexList[634] = new TermIndexList("xe", 166242);
			termIndexList[635] = new TermIndexList("xg", 166283);
			termIndexList[636] = new TermIndexList("xh", 166284);
			termIndexList[637] = new TermIndexList("xi", 166285);
			termIndexList[638] = new TermIndexList("xl", 166296);
			termIndexList[639] = new TermIndexList("xm", 166298);
			termIndexList[640] = new TermIndexList("xn", 166303);
			termIndexList[641] = new TermIndexList("xo", 166304);
			termIndexList[642] = new TermIndexList("xp", 166306);
			termIndexList[643] = new TermIndexList("xr", 166308);
			termIndexList[644] = new TermIndexList("xt", 166314);
			termIndexList[645] = new TermIndexList("xv", 166315);
			termIndexList[646] = new TermIndexList("xx", 166319);
			termIndexList[647] = new TermIndexList("xy", 166324);
			termIndexList[648] = new TermIndexList("y", 166334);
			termIndexList[649] = new TermIndexList("y ", 166335);
			termIndexList[650] = new TermIndexList("y2", 166337);
			termIndexList[651] = new TermIndexList("ya", 166338);
			termIndexList[652] = new TermIndexList("yb", 166500);
			termIndexList[653] = new TermIndexList("yc", 166501);
			termIndexList[654] = new TermIndexList("yd", 166502);
			termIndexList[655] = new TermIndexList("ye", 166504);
			termIndexList[656] = new TermIndexList("yg", 166678);
			termIndexList[657] = new TermIndexList("yh", 166679);
			termIndexList[658] = new TermIndexList("yi", 166680);
			termIndexList[659] = new TermIndexList("yl", 166731);
			termIndexList[660] = new TermIndexList("ym", 166732);
			termIndexList[661] = new TermIndexList("yn", 166737);
			termIndexList[662] = new TermIndexList("yo", 166738);
			termIndexList[663] = new TermIndexList("yp", 166971);
			termIndexList[664] = new TermIndexList("yr", 166973);
			termIndexList[665] = new TermIndexList("yt", 166975);
			termIndexList[666] = new TermIndexList("yu", 166978);
			termIndexList[667] = new TermIndexList("yv", 167009);
			termIndexList[668] = new TermIndexList("yw", 167012);
			termIndexList[669] = new TermIndexList("z", 167014);
			termIndexList[670] = new TermIndexList("z ", 167015);
			termIndexList[671] = new TermIndexList("za", 167018);
			termIndexList[672] = new TermIndexList("zd", 167062);
			termIndexList[673] = new TermIndexList("ze", 167063);
			termIndexList[674] = new TermIndexList("zh", 167148);
			termIndexList[675] = new TermIndexList("zi", 167151);
			termIndexList[676] = new TermIndexList("zl", 167245);
			termIndexList[677] = new TermIndexList("zm", 167246);
			termIndexList[678] = new TermIndexList("zn", 167249);
			termIndexList[679] = new TermIndexList("zo", 167250);
			termIndexList[680] = new TermIndexList("zr", 167364);
			termIndexList[681] = new TermIndexList("zu", 167365);
			termIndexList[682] = new TermIndexList("zv", 167380);
			termIndexList[683] = new TermIndexList("zw", 167383);
			termIndexList[684] = new TermIndexList("zy", 167389);
			termIndexList[685] = new TermIndexList("zz", 167425);
			termIndexList[686] = new TermIndexList("~", 167426);
			termIndexList[687] = new TermIndexList("\u0080", 167427);
			termIndexList[688] = new TermIndexList("\u00A3", 167428);
			termIndexList[689] = new TermIndexList("\u00A5", 167429);
			termIndexList[690] = new TermIndexList("\u00AE", 167430);
			termIndexList[691] = new TermIndexList("**", 167431);

			SharedClass.appendLog("db index");

	}
	

	
	public String convertTradToSimpChinese(String tradWordCode)
	{
		String simpWordCode = tradWordCode;
		if(chineseWordMap.containsKey(tradWordCode))
			simpWordCode = chineseWordMap.get(tradWordCode);

		return simpWordCode;
	}

	public String tradToSimpChinese(String sentence)
	{
		char character[] = sentence.toCharArray();
		StringBuilder convertedSentence = new StringBuilder(character.length);
		for(int i=0; i<character.length; i++)
		{
			String tradWordCode = Integer.toHexString(character[i] | 0x10000).substring(1).toUpperCase();
			String simpWordCode = convertTradToSimpChinese(tradWordCode);
			convertedSentence.append(Character.toChars(Integer.parseInt(simpWordCode, 16))[0]);
		}
		return convertedSentence.toString();
	}
	
	public String migrateOldFavorite(String id)
	{
		String new_id = "";
		String prepare_query = "SELECT wordList_id FROM migrationList WHERE _id = ?;";
		Cursor cursor = myDataBase.rawQuery(prepare_query, new String[] {id});
		if(cursor.getCount()>0)
		{
			cursor.moveToFirst();
			new_id = cursor.getString(0);
		}
		cursor.close();
		return new_id;
	}
	
	public static boolean isEnglish(int id)
	{
		return (id <= ENG_IDX_START || id >= ENGLISH_START);
	}
	
	private String modifyTheDefinition(String def)
	{
		return def;
	}
	
	public LinkedHashMap<String, ArrayList<String>> getSelectedDefinition(int id, String displayWord)
	{
		LinkedHashMap<String, ArrayList<String>> map = new LinkedHashMap<String, ArrayList<String>>();
		map.put("WORD_KEY", new ArrayList<String>());
		map.get("WORD_KEY").add(displayWord);
		map.get("WORD_KEY").add(id+"");
		String prepare_query = "SELECT posTypes, explanations FROM dutWordList WHERE dutWordList._id = "+id+" ;";
		if(isEnglish(id))
			prepare_query = "SELECT posTypes, explanations FROM wordList WHERE wordList._id = "+id+" ;";
		Cursor cursor = myDataBase.rawQuery(prepare_query, null);
		if(cursor.getCount()>0)
		{
			cursor.moveToFirst();
			do
			{
				String rawDef = cursor.getString(1);
				String rawPos = cursor.getString(0);
				if(rawDef.trim().length()>0 && rawPos.length()>0)
				{
					String[] def_list = rawDef.split(POS_DELIMILTER);
					String[] pos_list = rawPos.split(POS_DELIMILTER);
					if(def_list.length==pos_list.length)
					{
						for(int i=0; i<Math.min(RANDOM_LIMIT, pos_list.length); i++)
						{
							String posStr = pos_list[i].trim();
							String defStr = def_list[i].trim();
							if(posStr.length()==0 || defStr.length()==0)
								continue;
							String pos = SharedClass.wordUsageType(myContext,
									StringDecrypter.decryptEncryptedCode(posStr,id));
							String add_Def = defStr.split(DEF_DELIMILTER)[0];
							if(!isEnglish(id))
								add_Def = modifyTheDefinition(add_Def);
							if(!map.containsKey(add_Def) )
							{
								map.put(add_Def, new ArrayList<String>());
	
							}
							if(!map.get(add_Def).contains(pos) )
								map.get(add_Def).add(pos);
						}
					}
				}
			}
			while(cursor.moveToNext());
		}
		cursor.close();
		return map;
	}
	
	public LinkedHashMap<String, ArrayList<String>> getRandomWord(String lang)
	{
		LinkedHashMap<String, ArrayList<String>> map = new LinkedHashMap<String, ArrayList<String>>();
		String prepare_query = "SELECT _id, displayWord FROM wordList WHERE wordList.isSelectable = 1 ORDER BY RANDOM() LIMIT 1;";
		Cursor cursor = myDataBase.rawQuery(prepare_query, null);
		if(cursor.getCount()>0)
		{
			cursor.moveToFirst();
			String word = cursor.getString(1);
			String id = cursor.getString(0);
			cursor.close();
			map = getSelectedDefinition(Integer.parseInt(id), word);
		}
		else
			cursor.close();
		return map;
	}
	
	public String getWordById(String id)
	{
		if(id.trim().length() == 0)
			return "";
		String prepare_query = "SELECT displayWord FROM wordList WHERE _id=?;";
		Cursor cursor = myDataBase.rawQuery(prepare_query, new String[] {id});
		if(cursor.getCount()>0)
		{
			cursor.moveToFirst();
			String index_word = cursor.getString(0);
			cursor.close();
			return index_word;
		}
		else
			cursor.close();
		return id;

	}
	
	public int getIdByWord(String word)
	{
		int id = 0;
		String word_removed = word.replaceAll("  ", " ").replaceAll("-|\\.", "");
		String queryWord = word_removed.trim().toLowerCase();
		if(queryWord.length()>0)
		{
			String prepare_query = "SELECT (wordList._id) AS id FROM indexWordList, ref_indexWordList, wordList WHERE indexWordList._id = ref_indexWordList.indexWordList_id AND wordList._id = ref_indexWordList.wordList_id AND indexWordList.indexWord = ?  ORDER BY id DESC";
			Cursor cursor = myDataBase.rawQuery(prepare_query, new String[] {queryWord});
			if(cursor!=null)
			{
				if(cursor.getCount()>0)
				{
					cursor.moveToFirst();
					id = cursor.getInt(0);
					cursor.close();
					return id;
				}
				else
				{
					cursor.close();
				}
			}

			prepare_query = "SELECT (wordList._id) AS id FROM wordList WHERE displayWord = ?  ORDER BY id DESC";
			cursor = myDataBase.rawQuery(prepare_query, new String[] {queryWord});
			if(cursor!=null)
			{
				if(cursor.getCount()>0)
				{
					cursor.moveToFirst();
					id = cursor.getInt(0);
					cursor.close();
				}
				else
				{
					cursor.close();
				}
			}			
			
		}

		return id;

	}
	
	public SearchResults[] searchForSuggestions(String word, boolean eng_first, boolean search_pinyin)
	{

		int upperEngIndexListId = -1, lowerEngIndexListId = -1;
		String subQueryWord = "";
		String queryWord = word.toLowerCase().trim().replaceAll(" +", " ").replace(":", "")+"%";
		if (queryWord.length() > 1
				&& !(queryWord.charAt(+1) + "").equals("%")
						&& !(queryWord.charAt(+1) + "").equals("_")) {
			subQueryWord = queryWord.substring(0, 2);
		} else if (queryWord.length() > 0) {
			subQueryWord = queryWord.substring(0, 1);
		}

		for (int i = 0; i < TOTAL_TERM_IDX; i++) {
			String indexWord = termIndexList[i].getIndexWord();
			if (subQueryWord.equals(indexWord)) {
				upperEngIndexListId = termIndexList[i].getIndexListId();
				if (subQueryWord.trim().length() == 1) {
					for (int j = i + 1; j <= TOTAL_TERM_IDX; j++) {
						if (termIndexList[j].getIndexWord().length() == 1) {
							lowerEngIndexListId = termIndexList[j]
									.getIndexListId();
							break;
						}
					}
				} else {
					lowerEngIndexListId = termIndexList[i + 1]
							.getIndexListId();
				}
				break;
			}
		}
		
		if(upperEngIndexListId == -1 && lowerEngIndexListId==-1)
		{
			queryWord = SearchResultList.removeAccents(word).toLowerCase().trim().replaceAll(" +", " ").replace(":", "")+"%";
			if (queryWord.length() > 1
					&& !(queryWord.charAt(+1) + "").equals("%")
							&& !(queryWord.charAt(+1) + "").equals("_")) {
				subQueryWord = queryWord.substring(0, 2);
			} else if (queryWord.length() > 0) {
				subQueryWord = queryWord.substring(0, 1);
			}
			
			for (int i = 0; i < TOTAL_TERM_IDX; i++) {
				String indexWord = termIndexList[i].getIndexWord();
				if (subQueryWord.equals(indexWord)) {
					upperEngIndexListId = termIndexList[i].getIndexListId();
					if (subQueryWord.trim().length() == 1) {
						for (int j = i + 1; j <= TOTAL_TERM_IDX; j++) {
							if (termIndexList[j].getIndexWord().length() == 1) {
								lowerEngIndexListId = termIndexList[j]
										.getIndexListId();
								break;
							}
						}
					} else {
						lowerEngIndexListId = termIndexList[i + 1]
								.getIndexListId();
					}
					break;
				}
			}
		}

		ArrayList<SearchResults> result_list = new ArrayList<SearchResults>();

		ArrayList<SearchResultList> suggestWordArray = new ArrayList<SearchResultList>();
		
		String raw_word = SearchResultList.removeAccents(word);

		Cursor cursor = myDataBase
				.rawQuery(
						"SELECT DISTINCT(wordList._id), wordList.displayWord FROM indexWordList, ref_indexWordList, wordList WHERE indexWordList._id >= ? "
								+ "AND indexWordList._id < ? "
								+ "AND indexWordList._id = ref_indexWordList.indexWordList_id "
								+ "AND wordList._id = ref_indexWordList.wordList_id "
								+ "AND indexWordList.indexWord LIKE ?  LIMIT ?;",
						new String[] {upperEngIndexListId + "",
								lowerEngIndexListId + "", queryWord,
								SUGGEST_LIMIT + "" });
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					String index_word = cursor.getString(1);
					int index_id = cursor.getInt(0);
					
					String raw_index_word = SearchResultList.removeAccents(index_word);
					
					if(index_word.trim().length()>word.length())
					{
						suggestWordArray.add(new SearchResultList(index_id, 
							index_word,
							raw_index_word, 
							"",
							raw_index_word.toLowerCase().indexOf(raw_word.toLowerCase())));
					}
					else
					{
						suggestWordArray.add(new SearchResultList(index_id, 
								index_word,
								raw_index_word, 
								"",-1));	
					}

				} while (cursor.moveToNext());
			}
			cursor.close();
		}

		Collections.sort(suggestWordArray, new Comparator<SearchResultList>(){
		       public int compare(SearchResultList objLeft, SearchResultList objRight)
		       {
		    	   if(objLeft.getCount() > objRight.getCount())
		    		   return 1;
		    	   else if(objLeft.getCount() < objRight.getCount())
		    		   return -1;		    		   
		    	   
		    	   if(objLeft.getPinyin().toLowerCase().compareTo(objRight.getPinyin().toLowerCase())>0)
		    		   return 1;
		    	   else if(objLeft.getPinyin().toLowerCase().compareTo(objRight.getPinyin().toLowerCase())<0)
		    		   return -1;

		    	   if(objLeft.getDisplayWord().toLowerCase().compareTo(objRight.getDisplayWord().toLowerCase())>0)
		    		   return 1;		    	   
		    	   else if(objLeft.getDisplayWord().toLowerCase().compareTo(objRight.getDisplayWord().toLowerCase())<0)
		    		   return -1;
		    	   
		    	   if(objLeft.getPinyin().length()>objRight.getPinyin().length())
		    		   return 1;
		    	   else if(objLeft.getPinyin().length()<objRight.getPinyin().length())
		    		   return -1;
		    	   
		    	   if(objLeft.getDisplayWord().length()>objRight.getDisplayWord().length())
		    		   return 1;
		    	   else if(objLeft.getDisplayWord().length()<objRight.getDisplayWord().length())
		    		   return -1;		    		   
		    	 return 0;
		       }
		});
		
		
		if(suggestWordArray.size()>0)
			result_list.add(new SearchResults("suggest", suggestWordArray));
		
		ArrayList<SearchResultList> cacheList = SharedClass.getOnlineCacheList(myContext, word);
		if(cacheList.size()>0)
			result_list.add(new SearchResults("cache", cacheList));

		return result_list.toArray(new SearchResults[result_list.size()]);

	}
	
	public HashMap<String, ArrayList<String>> getFirstDefinitionForPos(int wordId, String chi_type) 
	{
		HashMap<String, ArrayList<String>> def_map = new HashMap<String, ArrayList<String>>();
		String sql = "SELECT displayWord,  explanations, US_phonetic, UK_phonetic FROM wordList WHERE _id = ?;";
		Cursor cursor = myDataBase.rawQuery(sql, new String[] { wordId + "" });
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					String displayWord = cursor.getString(0);
					String def = cursor.getString(1);
					if (def.trim().length() > 0) {

						def_map.put(displayWord, new ArrayList<String>());
						ArrayList<String> def_list = def_map.get(displayWord);
						String pos_def_list[] = def.split(POS_DELIMILTER);
						for (String def_str : pos_def_list) {
							if (def_str.trim().length() == 0)
								continue;
							String add_Def = def_str.split(DEF_DELIMILTER)[0];
							if(!isEnglish(wordId))
								add_Def = modifyTheDefinition(add_Def);
							if (!def_list.contains(add_Def) )
								def_list.add(add_Def);

						}
					}
				} while (cursor.moveToNext());

			}

			cursor.close();
		}
		return def_map;
	}

	public HashMap<String, String> getBasicInfoForWord(int id) {
		HashMap<String, String> info_map = new HashMap<String, String>();
		String sql = "SELECT displayWord, US_phonetic, UK_phonetic FROM wordList WHERE _id = ?;";
		Cursor cursor = myDataBase.rawQuery(sql, new String[] { id + "" });
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {

					info_map.put("word", cursor.getString(0));
					if(isEnglish(id))
					{
						info_map.put("US_chsWord", StringDecrypter.decrypt(cursor.getString(1)));
						info_map.put("UK_pinyin", StringDecrypter.decrypt(cursor.getString(2)));
					}
					else
					{
						info_map.put("US_chsWord", "");
						info_map.put("UK_pinyin", "");						
					}
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return info_map;
	}

	public ArrayList<Integer> getExplanationOrderForWord(int wordId,
			String chi_type) 
	{
		ArrayList<Integer> list = new ArrayList<Integer>();
		
		Cursor cursor = myDataBase.rawQuery("SELECT DISTINCT explainOrder FROM exampleList WHERE exampleList.wordList_id = ?", new String[]{wordId+""});
		if(cursor!=null)
		{
			if(cursor.getCount()>0)
			{
				 cursor.moveToFirst();
				 do
				 {
					 int order = cursor.getInt(0);
					 if(!list.contains(order))
						 list.add(order);
				 } while(cursor.moveToNext());
			}
			cursor.close();
		}
		
		return list;
	}
	
	public LinkedHashMap<String, ArrayList<String>> getDefinitionForWord(
		int wordId) {
		
		
		LinkedHashMap<String, ArrayList<String>> def_map = new LinkedHashMap<String, ArrayList<String>>();
		String sql = "SELECT posTypes, explanations  FROM wordList WHERE _id = ?;";
		Cursor cursor = myDataBase.rawQuery(sql, new String[] {wordId+""});
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					String rawDef = cursor.getString(1);
					String rawPos = cursor.getString(0);
					if(rawDef.trim().length()>0 && rawPos.length()>0)
					{
						String[] def_list = rawDef.split(POS_DELIMILTER);
						String[] pos_list = rawPos.split(POS_DELIMILTER);
						if(def_list.length==pos_list.length)
						{
							for(int i=0; i<pos_list.length; i++)
							{
								String posStr = pos_list[i].trim();
								String defStr = def_list[i].trim();
								if(posStr.length()==0 || defStr.length()==0)
									continue;
								String pos = SharedClass.wordUsageType(myContext,
										StringDecrypter.decryptEncryptedCode(posStr, wordId));
	
								if (pos.length() > 0)
								{
									if (!def_map.containsKey(""))
										def_map.put("", new ArrayList<String>());
								}
		
		
								if(def_map.containsKey(pos) == false)
								{
			                    	def_map.put(pos, new ArrayList<String>());
								}
								ArrayList<String> def_str_list = def_map.get(pos);
								String sub_def_list[] = defStr.split(DEF_DELIMILTER);
								for(int j=0; j<sub_def_list.length; j++)
								{
									String add_Def = sub_def_list[j];
									if(!isEnglish(wordId))
										add_Def = modifyTheDefinition(add_Def);
									if (def_str_list.contains(add_Def) == false )
									{
										def_str_list.add(add_Def);
									}
								}
							}
						}
					}

				} while (cursor.moveToNext());
			}

			cursor.close();
		}
		return def_map;
	}

	public LinkedHashMap<String, String> getGrammarById(int id)
	{
		LinkedHashMap<String, String> grammarList = new LinkedHashMap<String, String>();
		if(!isEnglish(id))
			return grammarList;
		String prepare_query = "SELECT grammarTypes, grammars  FROM wordList WHERE _id = ? ";
		Cursor cursor = myDataBase.rawQuery(prepare_query, new String[] {id+""});
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			do {
				String type_raw = cursor.getString(0);
				String grammar_raw = StringDecrypter.decrypt(cursor.getString(1));

				if(type_raw.trim().length()>0 && grammar_raw.length()>0)
				{
					String[] type_list = type_raw.split(POS_DELIMILTER);
					String[] grammar_list = grammar_raw.split(POS_DELIMILTER);
					if(type_list.length==grammar_list.length)
					{
						for(int i=0; i<type_list.length; i++)
						{
							String typeStr = type_list[i].trim();
							String grammarStr = grammar_list[i].trim();
							
							if(typeStr.length()==0 || grammarStr.length()==0)
								continue;
							
							String type = SharedClass.grammarType(StringDecrypter.decryptEncryptedCode(typeStr,id));
							
							if(grammarList.containsKey(type))
							{
								grammarList.put(type, grammarList.get(type)+", "+grammarStr);
							}
							else
							{
								grammarList.put(type, grammarStr);
							}
						}
					}
				}

			} while (cursor.moveToNext());
		}

		cursor.close();
		
		return grammarList;
	}
	
	public LinkedHashMap<String, String> getChiDefById(int wordId) 
	{
		LinkedHashMap<String, String> chiDefList = new LinkedHashMap<String, String>();
		if(isEnglish(wordId))
			return chiDefList;
		String prepare_query = "SELECT chiDefTypes, chiDefinitions  FROM dutWordList WHERE _id = ? ";
		Cursor cursor = myDataBase.rawQuery(prepare_query, new String[] {wordId+""});
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			do {
				String type_raw = cursor.getString(0);
				String def_raw = cursor.getString(1);

				if(type_raw.trim().length()>0 && def_raw.length()>0)
				{
					String[] type_list = type_raw.split(POS_DELIMILTER);
					String[] def_list = def_raw.split(POS_DELIMILTER);
					if(type_list.length==def_list.length)
					{
						for(int i=0; i<type_list.length; i++)
						{
							String typeStr = type_list[i].trim();
							String defStr = def_list[i].trim();
							
							if(typeStr.length()==0 || defStr.length()==0)
								continue;
							
							String type = SharedClass.chiDefType(StringDecrypter.decryptEncryptedCode(typeStr,wordId));
							
							defStr = modifyTheDefinition(defStr);
							
							if(type.equals("c"))
							{
								chiDefList.put(type, defStr.replace(",", ", "));
							}
							else
							{
								chiDefList.put(type, defStr);
							}
						}
					}
				}

			} while (cursor.moveToNext());
		}

		cursor.close();

		return chiDefList;
	}
	
	public LinkedHashMap<String, ArrayList<String>> getEnglishExplanation(int id, boolean isLimit)
	{
		LinkedHashMap<String, ArrayList<String>> def_map = new LinkedHashMap<String, ArrayList<String>>();
		if(!isEnglish(id))
			return def_map;
		String prepare_query = "SELECT engPosTypes, engExplanations FROM wordList WHERE _id = ? ;";
		Cursor cursor = myDataBase.rawQuery(prepare_query, new String[] {id+""});
		if(cursor.getCount()>0)
		{
			cursor.moveToFirst();
			do
			{
				String rawDef = cursor.getString(1);
				String rawPos = cursor.getString(0);
				if(rawDef.trim().length()>0 && rawPos.length()>0)
				{
					SharedClass.appendLog(rawPos + " "+rawDef);
					String[] def_list = rawDef.split(POS_DELIMILTER);
					String[] pos_list = rawPos.split(POS_DELIMILTER);
					if(def_list.length==pos_list.length)
					{
						for(int i=0; i<pos_list.length; i++)
						{
							String posStr = pos_list[i].trim();
							String defStr = def_list[i].trim();
							if(posStr.length()==0 || defStr.length()==0)
								continue;
							SharedClass.appendLog(posStr + " "+defStr);
							String pos = SharedClass.engPartOfSpeechText(myContext,
									StringDecrypter.decryptEncryptedCode(posStr, id));
							SharedClass.appendLog(StringDecrypter.decryptEncryptedCode(posStr,id)+" "+pos);
							if (def_map.containsKey(pos) == false)
							{
		                    	def_map.put(pos, new ArrayList<String>());
							}
							ArrayList<String> def_str_list = def_map.get(pos);
							String sub_def_list[] = defStr.split(DEF_DELIMILTER);
							for(int j=0; j<sub_def_list.length; j++)
							{
								String add_Def = sub_def_list[j];
								if (def_str_list.contains(add_Def) == false )
								{
									def_str_list.add(add_Def);
								}
							}
						}
					}
				}
			} while(cursor.moveToNext());
		}
		cursor.close();
		return def_map;
	}	
	
	public ArrayList<ExampleSentenceList> getExampleSentence(int id, String chi_type, boolean isLimit)
	{
		return getExampleSentence(id, chi_type, isLimit, 0);
	}
	
	public ArrayList<ExampleSentenceList> getExampleSentence(int id, String chi_type, boolean isLimit, int explainOrder)
	{
		ArrayList<ExampleSentenceList> exampleList = new ArrayList<ExampleSentenceList>();
		String limitString = " LIMIT "+5;
		if (!isLimit)
			limitString = "";

		String prepare_query = "SELECT DISTINCT sentenceList.english FROM exampleList, sentenceList WHERE exampleList.sentenceList_id = sentenceList._id AND exampleList.wordList_id = "+id+"  "+limitString+";";
		if(explainOrder!=0)
			prepare_query = "SELECT DISTINCT sentenceList.english FROM exampleList, sentenceList WHERE exampleList.sentenceList_id = sentenceList._id AND exampleList.wordList_id = "+id+" AND explainOrder="+explainOrder+" "+limitString+";";
		Cursor cursor = myDataBase.rawQuery(prepare_query, null);
		
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			do {
				String english = StringDecrypter.decrypt(
						cursor.getString(0));

				boolean isExist = false;
				for(ExampleSentenceList example : exampleList)
				{
					if(example.getSentence().equals(english))
					{
						isExist = true;
						break;
					}
				}
				if(isExist)
					continue;

				exampleList.add(new ExampleSentenceList(english,""));
			} while (cursor.moveToNext());
		}

		cursor.close();
		return exampleList;
	}
	
	public ArrayList<SearchResultList> getRelatedWords(int id, String chi_type, boolean isLimit)
	{
		ArrayList<SearchResultList> wordList = new ArrayList<SearchResultList>();
		try
		{
			String limitString = " LIMIT 4";
		
			if (!isLimit)
				limitString = "";
		
			String wordType = "displayWord";
			
			String prepare_query = "SELECT dutWordList._id, dutWordList."+wordType+""+",  posTypes, explanations, chiDefTypes, chiDefinitions FROM relationList, dutWordList WHERE relationList.linkage_id = dutWordList._id AND relationList.wordList_id = "+id+limitString+";";
			Cursor cursor = myDataBase.rawQuery(prepare_query, null);
		
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					String linkage_id = cursor.getString(0);
					String linkage_word = cursor.getString(1);
					String rawDef = cursor.getString(3);
					String rawPos = cursor.getString(2);
					String linkage_pos = "";
					String linkage_def = "";
					ArrayList<String> def_str_list = new ArrayList<String>();
		
					if(rawDef.trim().length()>0 && rawPos.length()>0)
					{
						String[] def_list = rawDef.split(POS_DELIMILTER);
						String[] pos_list = rawPos.split(POS_DELIMILTER);
						if(def_list.length==pos_list.length)
						{
							for(int i=0; i<pos_list.length; i++)
							{
								String posStr = pos_list[i].trim();
								String defStr = def_list[i].trim();
								if(posStr.length()==0 || defStr.length()==0)
									continue;
								SharedClass.wordUsageType(myContext,
										StringDecrypter.decryptEncryptedCode(posStr,Integer.parseInt(linkage_id)));
		
								String[] sub_def_list = defStr.split(DEF_DELIMILTER);
								for(int j=0; j<sub_def_list.length; j++)
								{
									String add_Def = sub_def_list[j];
									if (def_str_list.contains(add_Def) == false )
									{
										def_str_list.add(add_Def);
										if(linkage_def.length()==0)
										{
											linkage_def = add_Def;
										}
										else
										{
											linkage_def = linkage_def +"; "+add_Def;
										}
									}										
								}
							}
						}
					}
					if(linkage_def.length() == 0)
					{
						String type_raw = cursor.getString(4);
						String def_raw = cursor.getString(5);
			
						if(type_raw.trim().length()>0 && def_raw.length()>0)
						{
							String[] type_list = type_raw.split(POS_DELIMILTER);
							String[] def_list = def_raw.split(POS_DELIMILTER);
							if(type_list.length==def_list.length)
							{
								for(int i=0; i<type_list.length; i++)
								{
									String typeStr = type_list[i].trim();
									String defStr = def_list[i].trim();
									
									if(typeStr.length()==0 || defStr.length()==0)
										continue;
									
									SharedClass.chiDefType(StringDecrypter.decryptEncryptedCode(typeStr,Integer.parseInt(linkage_id)));
									
									if(linkage_def.length()==0)
									{
										linkage_def = modifyTheDefinition(defStr);
										break;
									}
								}
							}
						}
					}
		
					wordList.add(new SearchResultList(
							Integer.parseInt(linkage_id), 
							linkage_word,
							"", 
							linkage_pos,
							linkage_def));
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		catch(Exception e){}
		return wordList;
	}
	
	public ArrayList<String> getWordDefinitionList(int id)
	{
		return getWordDefinitionList(id, 0);
	}
	
	public ArrayList<String> getWordDefinitionList(int id, int explainOrder)
	{
		ArrayList<String> def_list = new ArrayList<String>();
		int explanationOrder = 0;
		String prepare_query = "SELECT  explanations FROM dutWordList WHERE dutWordList._id = "+id+" ;";
		if(isEnglish(id))
			prepare_query = "SELECT  explanations FROM wordList WHERE wordList._id = "+id+" ;";
		Cursor cursor = myDataBase.rawQuery(prepare_query, null);
		
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			do {
				String rawDef = cursor.getString(0);
				if(rawDef.trim().length()>0)
				{
					String[] raw_def_list = rawDef.split(POS_DELIMILTER);
					for(int i=0; i<raw_def_list.length; i++)
					{
						String defStr = raw_def_list[i].trim();
						if(defStr.length()==0)
							continue;
	
						String[] sub_def_list = defStr.split(DEF_DELIMILTER);
						for(int j=0; j<sub_def_list.length; j++)
						{	
							explanationOrder++;
							if(!(explainOrder==0 || (explainOrder!=0 && explanationOrder == explainOrder)))
								continue;
							String def = sub_def_list[j];
							// Drop bracketed notes before splitting into single terms
							def = def.replaceAll("\\([^\\(\\)]*\\)", "");
							String[] def_array = def.split(",");									
							for( String def_str: def_array)
							{
								def_str = def_str.trim();
								// Also keep the term without its trailing adjective/adverb particle
								if(def_str.length()>1 && (def_str.endsWith("的") || def_str.endsWith("地")) )
								{
									String stem_str = def_str.substring(0, def_str.length()-1).trim();
									if(!def_list.contains(stem_str.trim()))
										def_list.add(stem_str.trim());									
								}
								if(!def_list.contains(def_str.trim()))
									def_list.add(def_str.trim());	
								
							}
						}
					}
				}
				
			} while (cursor.moveToNext());
		}
		
		cursor.close();
		Collections.sort(def_list, new Comparator<String>(){
		       public int compare(String objLeft, String objRight)
		       {
		    	   if(objLeft.length() > objRight.length())
		    		   return -1;
		    	   else if(objLeft.length() < objRight.length())
		    		   return 1;
		    	 return 0;
		       }
		});
		
		SharedClass.appendLog(explainOrder+" "+def_list);
		
		return def_list;
	}
	
	public ArrayList<SearchResultList> getSimilarWordList(String searchText, boolean isEnglish)
	{
		ArrayList<SearchResultList> match_list = new ArrayList<SearchResultList>();
		try
		{
			String queryWord = searchText.trim().toLowerCase();
			if(queryWord.length()>0)
			{
				int upperEngIndexListId = -1, lowerEngIndexListId = -1;

				String subQueryWord = "";

				if (queryWord.length() > 1
						&& !(queryWord.charAt(+1) + "").equals("%")
								&& !(queryWord.charAt(+1) + "").equals("_")) {
					subQueryWord = queryWord.substring(0, 2);
				} else if (queryWord.length() > 0) {
					subQueryWord = queryWord.substring(0, 1);
				}

				for (int i = 0; i < TOTAL_TERM_IDX; i++) {
					String indexWord = termIndexList[i].getIndexWord();
					if (subQueryWord.equals(indexWord)) {
						upperEngIndexListId = termIndexList[i].getIndexListId();
						if (subQueryWord.trim().length() == 1) {
							for (int j = i + 1; j <= TOTAL_TERM_IDX; j++) {
								if (termIndexList[j].getIndexWord().length() == 1) {
									lowerEngIndexListId = termIndexList[j]
											.getIndexListId();
									break;
								}
							}
						} else {
							lowerEngIndexListId = termIndexList[i + 1]
									.getIndexListId();
						}
						break;
					}
				}
				if(isEnglish && upperEngIndexListId>0 && lowerEngIndexListId>0)
				{
					Cursor cursor = myDataBase
							.rawQuery(
									"SELECT DISTINCT(wordList._id), wordList.displayWord FROM indexWordList, ref_indexWordList, wordList WHERE indexWordList._id >= ? "
											+ "AND indexWordList._id < ? "
											+ "AND indexWordList._id = ref_indexWordList.indexWordList_id "
											+ "AND wordList._id = ref_indexWordList.wordList_id "
											+ ";",
									new String[] {upperEngIndexListId + "",
											lowerEngIndexListId + "" });
					if (cursor.getCount() > 0) {
						cursor.moveToFirst();
						String raw_q = SearchResultList.removeAccents(searchText);
						try {
							raw_q = soundex.soundex(SearchResultList.removeAccents(searchText));
						} catch (Exception e) {
						}

						do {
							String word_id = cursor.getString(0);
							String word = cursor.getString(1);
							double diceCoff = SharedClass.diceCoefficient(searchText,
									word);
							String compare_w = SearchResultList.removeAccents(word);
							try {
								compare_w = soundex.soundex(SearchResultList
										.removeAccents(word));
							} catch (Exception e) {
							}
							// Keep words that sound alike and share enough bigrams
							if (diceCoff > 0.15 && compare_w.equals(raw_q)) {
								match_list.add(new SearchResultList(
										Integer.parseInt(word_id), word, diceCoff));
							}
						} while (cursor.moveToNext());
					}
					cursor.close();
				}
				
				Collections.sort(match_list, new Comparator<SearchResultList>(){
				       public int compare(SearchResultList objLeft, SearchResultList objRight)
				       {
				    	   if(objLeft.getScore() > objRight.getScore())
				    		   return -1;
				    	   else if(objLeft.getScore() < objRight.getScore())
				    		   return 1;
				    	 return 0;
				       }
				});
			}
		}
		catch(Exception e){}
		return match_list;
	}
	
	private SearchResultList getExactMatchComponent(String word, String lang)
	{
		int upperEngIndexListId = -1, lowerEngIndexListId = -1;
		String word_single_space = word.replaceAll(" +", " ");
		String word_removed = word_single_space.replaceAll("~|-|'|\\.|,|!|@|#|$|%|^|&|\\*|\\(|\\)|_|\\+|=|\\{|\\}|\\[|\\]|\\||\\\\|;|:|\"|<|>|\\?|\\/", "");
		String queryWord = word_removed.trim().toLowerCase();
		if (queryWord.length() > 0) {

			String subQueryWord = "";

			if (queryWord.length() > 1) {
				subQueryWord = queryWord.substring(0, 2);
			} else if (queryWord.length() > 0) {
				subQueryWord = queryWord.substring(0, 1);
			}
			
			if (lang.equals("") || lang.equals(myContext.getString(R.string.lang1)) )
			{
				for (int i = 0; i < TOTAL_TERM_IDX; i++) {
					String indexWord = termIndexList[i].getIndexWord();
					if (subQueryWord.equals(indexWord)) {
						upperEngIndexListId = termIndexList[i].getIndexListId();
						if (subQueryWord.trim().length() == 1) {
							for (int j = i + 1; j <= TOTAL_TERM_IDX; j++) {
								if (termIndexList[j].getIndexWord().length() == 1) {
									lowerEngIndexListId = termIndexList[j]
											.getIndexListId();
									break;
								}
							}
						} else {
							lowerEngIndexListId = termIndexList[i + 1]
									.getIndexListId();
						}
						break;
					}
				}
			}
			
			if(upperEngIndexListId == -1 && lowerEngIndexListId==-1)
			{
				queryWord = SearchResultList.removeAccents(word_removed)
						.trim().toLowerCase();
				if (queryWord.length() > 1) {
					subQueryWord = queryWord.substring(0, 2);
				} else if (queryWord.length() > 0) {
					subQueryWord = queryWord.substring(0, 1);
				}
				
				if (lang.equals("") || lang.equals(myContext.getString(R.string.lang1)) )
				{
					for (int i = 0; i < TOTAL_TERM_IDX; i++) {
						String indexWord = termIndexList[i].getIndexWord();
						if (subQueryWord.equals(indexWord)) {
							upperEngIndexListId = termIndexList[i].getIndexListId();
							if (subQueryWord.trim().length() == 1) {
								for (int j = i + 1; j <= TOTAL_TERM_IDX; j++) {
									if (termIndexList[j].getIndexWord().length() == 1) {
										lowerEngIndexListId = termIndexList[j]
												.getIndexListId();
										break;
									}
								}
							} else {
								lowerEngIndexListId = termIndexList[i + 1]
										.getIndexListId();
							}
							break;
						}
					}
				}
			}

			
		}


		String uk_pinyin = "";
		String us_chsWord = "";

		// Try the raw, lower-cased and accent-free forms in turn
		String prepare_query = "SELECT wordList._id  AS _id, US_phonetic, UK_phonetic FROM indexWordList, ref_indexWordList, wordList WHERE indexWordList._id >=  "
				+ upperEngIndexListId
				+ " AND indexWordList._id < "
				+ lowerEngIndexListId
				+ " AND indexWordList._id = ref_indexWordList.indexWordList_id AND wordList._id = ref_indexWordList.wordList_id AND indexWordList.indexWord = '"
				+ word_removed + "'  ORDER BY _id DESC LIMIT 1";
		Cursor cursor = myDataBase.rawQuery(prepare_query, null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				int wordId = cursor.getInt(0);
				if(isEnglish(wordId))
				{
					us_chsWord = StringDecrypter.decrypt(cursor
							.getString(1));
					uk_pinyin = StringDecrypter.decrypt(cursor
							.getString(2));					
				}
				cursor.close();
				String return_word = word_single_space.trim();
				return new SearchResultList(
						wordId,
						return_word, 
						us_chsWord,
						"",
						uk_pinyin,
						"");
			} else
				cursor.close();
		}
		
		prepare_query = "SELECT wordList._id  AS _id, US_phonetic, UK_phonetic FROM indexWordList, ref_indexWordList, wordList WHERE indexWordList._id >=  "
				+ upperEngIndexListId
				+ " AND indexWordList._id < "
				+ lowerEngIndexListId
				+ " AND indexWordList._id = ref_indexWordList.indexWordList_id AND wordList._id = ref_indexWordList.wordList_id AND indexWordList.indexWord = '"
				+ queryWord + "'  ORDER BY _id DESC LIMIT 1";
		cursor = myDataBase.rawQuery(prepare_query, null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				int wordId = cursor.getInt(0);
				if(isEnglish(wordId))
				{
					us_chsWord = StringDecrypter.decrypt(cursor
							.getString(1));
					uk_pinyin = StringDecrypter.decrypt(cursor
							.getString(2));
				}
				cursor.close();
				String return_word = word_single_space.trim();
				return new SearchResultList(
						wordId,
						return_word, 
						us_chsWord,
						"",
						uk_pinyin,
						"");
			} else
				cursor.close();
		}
		
		prepare_query = "SELECT wordList._id  AS _id, US_phonetic, UK_phonetic FROM indexWordList, ref_indexWordList, wordList WHERE indexWordList._id >=  "
				+ upperEngIndexListId
				+ " AND indexWordList._id < "
				+ lowerEngIndexListId
				+ " AND indexWordList._id = ref_indexWordList.indexWordList_id AND wordList._id = ref_indexWordList.wordList_id AND indexWordList.indexWord = '"
				+ SearchResultList.removeAccents(word_removed) + "'  ORDER BY _id DESC LIMIT 1";
		cursor = myDataBase.rawQuery(prepare_query, null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				int wordId = cursor.getInt(0);
				if(isEnglish(wordId))
				{
					us_chsWord = StringDecrypter.decrypt(cursor
							.getString(1));
					uk_pinyin = StringDecrypter.decrypt(cursor
							.getString(2));
				}
				cursor.close();
				String return_word = word_single_space.trim();
				return new SearchResultList(
						wordId,
						return_word, 
						us_chsWord,
						"",
						uk_pinyin,
						"");
			} else
				cursor.close();
		}
		
		prepare_query = "SELECT wordList._id  AS _id, US_phonetic, UK_phonetic FROM indexWordList, ref_indexWordList, wordList WHERE indexWordList._id >=  "
				+ upperEngIndexListId
				+ " AND indexWordList._id < "
				+ lowerEngIndexListId
				+ " AND indexWordList._id = ref_indexWordList.indexWordList_id AND wordList._id = ref_indexWordList.wordList_id AND indexWordList.indexWord = '"
				+ SearchResultList.removeAccents(queryWord)
				+ "' ORDER BY _id DESC LIMIT 1";
		cursor = myDataBase.rawQuery(prepare_query, null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				int wordId = cursor.getInt(0);
				if(isEnglish(wordId))
				{
					us_chsWord = StringDecrypter.decrypt(cursor
							.getString(1));
					uk_pinyin = StringDecrypter.decrypt(cursor
							.getString(2));					
				}
				cursor.close();
				String return_word = word_single_space.trim();
				return new SearchResultList(
						wordId,
						return_word, 
						us_chsWord,
						"",
						uk_pinyin,
						"");
			} else
				cursor.close();
		}
		return null;
	}

	public ArrayList<ArrayList<SearchResultList>> getWordComponents(String word)
	{
		return getWordComponents(word, myContext.getString(R.string.lang1));
	}
	
	/**
	 * Splits the text into sentences and greedily matches the longest word
	 * sequences found in the dictionary. Setting the analyze percentage to -1
	 * aborts the analysis.
	 */
	public ArrayList<ArrayList<SearchResultList>> getWordComponents(String word, String lang)
	{
		ArrayList<ArrayList<SearchResultList>> wordList = new ArrayList<ArrayList<SearchResultList>>();

		String line_str[] = word.split("\n");
		ArrayList<String> sentencesArray = new ArrayList<String>();
		for( String sentence: line_str)
		{
			String line_str2[] = sentence.split("\\\\n");
			for( String sentence2: line_str2)
			{
				sentencesArray.add(sentence2);
			}
		}
		ArrayList<ArrayList<String>> sentenceWordArray = new ArrayList<ArrayList<String>>();
		
		for( String sentence: sentencesArray)
		{
			if(analyze_percentage == -1) 
				break;
			String line_word[] = sentence.split(" ");
			ArrayList<String> wordComponentArrays = new ArrayList<String>();

			for( String word_space: line_word)
			{
				if(analyze_percentage == -1) 
					break;
				wordComponentArrays.add(word_space);
			}

			sentenceWordArray.add(wordComponentArrays);

		}
		
		sentencesArray.clear();

		int totalWord = 0;
		int processedWord = 0;
		
		for( ArrayList<String> list: sentenceWordArray)
		{
			totalWord += list.size();
		}
		for(int i=0; i< sentenceWordArray.size(); i++)
		{
			if(analyze_percentage == -1) 
				break;
			ArrayList<String> wordArray = sentenceWordArray.get(i);
			
			if(i>0)
			{
				processedWord +=sentenceWordArray.get(i-1).size();
			}

			ArrayList<SearchResultList> wordComponentsArray = new ArrayList<SearchResultList>();
			String emptyString = "";
			
			int startWord = 0;

			for(int j=wordArray.size(); j > 0; j--)
			{
				if(analyze_percentage == -1) 
					break;
				if(j - startWord > MAX_COMBINE_LIMIT)
				{
					j = startWord + MAX_COMBINE_LIMIT;
				}
					int patternLength = j-startWord;
					
					String wording = "";
					for(int k=startWord; k<(startWord + patternLength); k++)
					{
						wording += " "+wordArray.get(k)+" ";
					}
					SearchResultList wordDictionary = getExactMatchComponent(wording, lang);

				    
					if(wordDictionary != null || patternLength==1)
					{
							
						startWord = j;
						
						float percentage = (float) Math.floor(((processedWord + startWord) * 1.0f / totalWord * 1.0f) * 100);
						if(analyze_percentage == -1) 
							break;
						analyze_percentage = percentage;
						
						if(wordDictionary == null)
						{
							emptyString += wording;
							
							if(startWord == wordArray.size() )
							{
								wordComponentsArray.add(new SearchResultList(
										0,
										emptyString.trim(), 
										"",
										"",
										"",
										""));
								break;
							}
						}
						else
						{
							if(emptyString.length()>0)
							{
								wordComponentsArray.add(new SearchResultList(
										0,
										emptyString.trim(), 
										"",
										"",
										"",
										""));
								emptyString = "";
							}					
							wordComponentsArray.add(wordDictionary);
						}
						
						if(startWord == wordArray.size() )
						{
							break;
						}
						// Restart from the longest pattern after the matched words
						j = wordArray.size() + 1;
					}

			}
		
			wordList.add(wordComponentsArray);
		}
		
		for( ArrayList<String> list: sentenceWordArray)
		{
			list.clear();
		}

		sentenceWordArray.clear();

		return wordList;

	}
	
	public float getAnalyzePercentage()
	{
		return analyze_percentage;
	}
	
	public void resetAnalyzePercentage()
	{
		analyze_percentage=0.0f;
	}
	
	public void resetAnalyzePercentage2()
	{
		analyze_percentage=-1.0f;
	}	
}
