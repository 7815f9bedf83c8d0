package com.drabetia.dictionary.english;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

/**
 * Started by DictService with the copied text in "word": opens that word's entry, or says that the
 * dictionary lacks it, and sets DictService.close once it is done.
 */
public class CopyHandler extends ActivityClass {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) return;

		String word = getIntent().getStringExtra("word");
		SharedClass.initDB(this);
		SharedClass.openDB();
		if (SharedClass.historyDB == null) SharedClass.historyDB = new HistoryDBHelper(getApplicationContext(), SharedClass.DB_PATH);
		if (!SharedClass.historyDB.isOpen()) SharedClass.historyDB.open();

		int id = word != null && SharedClass.dbConnect != null ? SharedClass.dbConnect.getIdByWord(word) : 0;
		if (id > 0) {
			SharedClass.openWord(this, id + "", word.trim(), null);
		} else {
			Toast.makeText(this, getString(R.string.copy_not_in_dict).replace("%", word == null ? "" : word.trim()), Toast.LENGTH_SHORT).show();
			DictService.close = true;
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		DictService.close = true;
		finish();
	}
}
