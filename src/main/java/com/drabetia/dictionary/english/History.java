/*
 * Builds two HistoryCursorAdapters, one over the history rows and one over the bookmark rows of
 * SharedClass.historyDB, and shows one at a time in the RecyclerView. The fields adapter and isFav
 * always name the shown list, and every swipe, drag, click and menu action works through them, so
 * they must change together. One ItemTouchHelper serves both lists. A drag only reorders rows in
 * memory and sets moved; when the gesture ends, the whole order is written to the database in one
 * pass.
 */
package com.drabetia.dictionary.english;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

/**
 * History and favourites: lists the history (HistoryDBHelper.query) or the bookmarks (b_query) in
 * two tabs. A tap returns RESULT_OK with the word's "id" and "word"; edit mode shows delete buttons
 * and drag handles; a swipe removes an item; clear empties the shown list. Order and removals are
 * written back to HistoryDBHelper.
 */
public class History extends ActivityClass {

	public static Handler finish_handler;
	/**
	 * Menu ids for the two actions added in onCreateOptionsMenu and matched in
	 * onOptionsItemSelected.
	 */
	private static final int EDIT_OPTION = Menu.FIRST, CLEAR_OPTION = Menu.FIRST + 1;

	private RecyclerView list;
	private View empty;
	/**
	 * adapter always points at history_adapter or bookmark_adapter; isFav is true exactly when it
	 * is bookmark_adapter.
	 */
	private HistoryCursorAdapter history_adapter, bookmark_adapter, adapter;
	private boolean isFav = false, moved = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history);
		setActionBar();
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);

		// Must run before the historyDB queries that build the adapters below.
		SharedClass.initDB(this);
		list = (RecyclerView) findViewById(R.id.history_recycler);
		empty = findViewById(R.id.history_empty);
		list.setLayoutManager(new LinearLayoutManager(this));

		// Rows drag up or down and swipe away in either horizontal direction; long-press dragging
		// is off, and the helper is handed to both adapters further down.
		ItemTouchHelper touchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
			@Override
			public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
				return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.START | ItemTouchHelper.END);
			}

			@Override
			public boolean isLongPressDragEnabled() {
				return false;
			}

			@Override
			public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
				// Only the in-memory order changes here; the database is updated once in
				// clearView, not on every step of the drag.
				adapter.onItemMove(from.getAdapterPosition(), to.getAdapterPosition());
				moved = true;
				return true;
			}

			@Override
			public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
				// Bookmarks are deleted by their count. History rows with a count of 0 or less are
				// deleted by display word and the rest by count. The database row goes first, then
				// the adapter drops the row at the same position.
				int position = viewHolder.getAdapterPosition();
				SearchResultList r = adapter.getItem(position);
				if (isFav) {
					SharedClass.historyDB.b_delete(r.getCount());
				} else if (r.getCount() <= 0) {
					SharedClass.historyDB.delete(r.getDisplayWord());
				} else {
					SharedClass.historyDB.delete(r.getCount());
				}
				adapter.onItemDismiss(position);
			}

			@Override
			public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
				super.clearView(recyclerView, viewHolder);
				// clearView runs after every drag and every swipe, so moved keeps a swipe from
				// rewriting the order; it is reset for the next gesture.
				if (moved) saveOrder();
				moved = false;
			}
		});
		touchHelper.attachToRecyclerView(list);

		// The adapters receive this handler, and any message it gets refreshes the empty view.
		Handler del_handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				showEmpty();
			}
		};
		View.OnClickListener click_listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The row's tag holds its ViewHolder, and the position is read at click time, so
				// it stays right after moves and removals.
				SearchResultList r = adapter.getItem(((RecyclerView.ViewHolder) v.getTag()).getAdapterPosition());
				Intent intent = new Intent();
				// The count is passed as a string, for example 42 becomes "42".
				intent.putExtra("id", r.getCount() + "");
				intent.putExtra("word", r.getDisplayWord());
				setResult(RESULT_OK, intent);
				finish();
				SharedClass.slideOutTransition(History.this, true);
			}
		};
		history_adapter = new HistoryCursorAdapter(this, SharedClass.historyDB.query(), SharedClass.historyDB, click_listener, del_handler, false);
		bookmark_adapter = new HistoryCursorAdapter(this, SharedClass.historyDB.b_query(), SharedClass.historyDB, click_listener, del_handler, true);
		history_adapter.setItemTouchHelper(touchHelper);
		bookmark_adapter.setItemTouchHelper(touchHelper);

		TabLayout tabs = (TabLayout) findViewById(R.id.history_tabs);
		tabs.addTab(tabs.newTab().setText(R.string.history_tab));
		tabs.addTab(tabs.newTab().setText(R.string.history_bookmark_tab));
		tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				// Tab position 1 is the second tab added, the bookmarks.
				showList(tab.getPosition() == 1);
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {
			}
		});
		// The listener is added after the tabs exist, so the first list is shown here directly
		// rather than through a selection callback.
		showList(false);
	}

	private void showList(boolean fav) {
		isFav = fav;
		// Switching adapters swaps the whole list; swipes, clears and saveOrder then act on the
		// table that matches isFav.
		adapter = fav ? bookmark_adapter : history_adapter;
		list.setAdapter(adapter);
		showEmpty();
	}

	private void showEmpty() {
		empty.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
	}

	/** The lists are read in descending textOrder, so the top row gets the highest order. */
	private void saveOrder() {
		// With n = 3, rows 0, 1 and 2 get orders 3, 2 and 1. History rows pass the whole item,
		// bookmarks only their count.
		int n = adapter.getItemCount();
		for (int i = 0; i < n; i++) {
			SearchResultList r = adapter.getItem(i);
			if (isFav) SharedClass.historyDB.updateBookmark(r.getCount(), n - i);
			else SharedClass.historyDB.updateHistory(r, n - i);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, EDIT_OPTION, Menu.NONE, R.string.history_edit).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.add(Menu.NONE, CLEAR_OPTION, Menu.NONE, R.string.history_clear).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				return true;
			case EDIT_OPTION:
				// The new state is taken from history_adapter and set on both adapters, so they
				// stay in step. Only the shown one is redrawn now; the other shows the state once
				// it is set on the list.
				int visible = history_adapter.getVisible() == View.VISIBLE ? View.GONE : View.VISIBLE;
				history_adapter.setVisible(visible);
				bookmark_adapter.setVisible(visible);
				adapter.notifyDataSetChanged();
				item.setTitle(visible == View.VISIBLE ? R.string.history_done : R.string.history_edit);
				return true;
			case CLEAR_OPTION:
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(R.string.history_clear_msg);
				builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only the table of the shown tab is emptied; the adapter is then
						// refreshed and the empty view updated.
						if (isFav) SharedClass.historyDB.b_clear();
						else SharedClass.historyDB.clear();
						adapter.updateList(isFav);
						adapter.notifyDataSetChanged();
						showEmpty();
					}
				});
				builder.setNegativeButton(R.string.cancel, null);
				builder.create().show();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Runs after the activity starts finishing, the same way a row click does.
		SharedClass.slideOutTransition(this, true);
	}
}
