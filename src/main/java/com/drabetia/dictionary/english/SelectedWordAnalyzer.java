/*
 * Shows a dialog-style screen that splits a selected word into the components passed in the
 * launching intent. Each component becomes a tappable chip, with an optional second line from
 * component_pinyin_list, and the chips wrap into horizontal rows. Below them, a RecyclerView lists
 * the definitions for each distinct component. onCreate reads the intent lists, builds the chip
 * rows in a one-shot layout listener, removes duplicate components, and starts a thread that
 * queries SharedClass.dbConnect. The thread posts the results to defHandler, which installs the
 * adapter, hides the progress view and sets ready; back presses are ignored until then.
 */
package com.drabetia.dictionary.english;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class SelectedWordAnalyzer extends DialogActivityClass {
	WordListAdapter adapter;
	/**
	 * component_id_list runs parallel to component_list by index. component_id_list2 holds the ids
	 * of the distinct words that have a positive id, parallel to component_word_list, and adapter
	 * position p maps to index p-1 of both.
	 */
	ArrayList<Integer> component_id_list, component_id_list2;
	ArrayList<String> component_list, component_pinyin_list,
			component_word_list;
	RecyclerView listView;
	/**
	 * Nesting depth from the intent extra "index" (default 1); it is passed on as index + 1 when
	 * opening a definition and shows the home menu option when above 1.
	 */
	int index = 1;
	/**
	 * ready becomes true only once the progress view is hidden and gates onBackPressed; transiting
	 * blocks repeated row taps until onResume clears it.
	 */
	boolean create = false, ready = false, transiting = false;

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Intent launchingIntent = getIntent();
		launchingIntent.getBooleanExtra("shared", false);

		index = launchingIntent.getIntExtra("index", 1);

		super.onCreate(savedInstanceState);
		
		// The UnsatisfiedLinkError is swallowed, so the screen still opens when these native
		// libraries cannot be loaded.
		try {
			System.loadLibrary("soundtouch");
			System.loadLibrary("soundstretch");
		} catch (UnsatisfiedLinkError e) {
		}
		
		slide = true;

		// When the activity is being restored, the SharedClass setup (pro check, database init,
		// preferences) is rerun ahead of openDB below.
		if (savedInstanceState != null) {
			SharedClass.checkPro(this);
			SharedClass.initDB(this);
			SharedClass.loadAndApplyPreferences(this);
		}

		create = true;

		int result = SharedClass.openDB();

		if (result < 0) {
			finish();
		}

		setContentView(R.layout.analyzer2);

		setActionBar();
		ActionBar actionBar = getSupportActionBar();

		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);

		component_word_list = new ArrayList<String>();
		component_id_list2 = new ArrayList<Integer>();

		component_list = launchingIntent.getStringArrayListExtra("component_list");
		component_pinyin_list = launchingIntent .getStringArrayListExtra("component_pinyin_list");
		component_id_list = launchingIntent.getIntegerArrayListExtra("component_id_list");

		Drawable drawable = ((ProgressBar) findViewById(R.id.loading))
				.getIndeterminateDrawable();
		// Mutating a fresh copy keeps changes to this bar's indeterminate drawable from reaching
		// other views that share the same constant state.
		drawable = drawable.getConstantState().newDrawable().mutate();
		((ProgressBar) findViewById(R.id.loading)).setIndeterminateDrawable(drawable);

		((TextView) findViewById(R.id.first_title).findViewById(R.id.title))
				.setText(R.string.analyzed_selected_word);

		findViewById(R.id.first_title).setPadding(
				(int) getResources().getDimension(R.dimen.content_margin_half),
				0,
				(int) getResources().getDimension(R.dimen.content_margin_half),
				0);

		SharedClass.resizeTextView(
				(TextView) findViewById(R.id.first_title).findViewById(
						R.id.title), this);
		
		SharedClass.resizePadding(findViewById(R.id.first_title), this);

		// The chip layout needs screen_w and screen_h, so it is built after the first global
		// layout pass rather than inline here.
		ViewTreeObserver vto = getWindow().getDecorView().getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				try {
					// removeOnGlobalLayoutListener exists from API 16; older releases only have
					// removeGlobalOnLayoutListener, which every catch falls back to. Removing the
					// listener first keeps the chips from being added again on later layouts.
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
						getWindow().getDecorView().getViewTreeObserver()
								.removeOnGlobalLayoutListener(this);
					} else {
						getWindow().getDecorView().getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
					}
				} catch (NoSuchMethodError e1) {
					getWindow().getDecorView().getViewTreeObserver()
							.removeGlobalOnLayoutListener(this);
				} catch (Exception e2) {
					getWindow().getDecorView().getViewTreeObserver()
					.removeGlobalOnLayoutListener(this);
				}

				// The action bar height is cached in SharedClass, taken from the theme's
				// actionBarSize when it resolves and otherwise from the action_bar_height
				// dimension.
				if (SharedClass.action_bar_height == 0) {
					TypedValue tv = new TypedValue();
					if (getTheme().resolveAttribute(R.attr.actionBarSize, tv,
							true)) {
						SharedClass.action_bar_height = TypedValue
								.complexToDimensionPixelSize(tv.data,
										getResources().getDisplayMetrics());
					} else {
						SharedClass.action_bar_height = getResources()
								.getDimension(R.dimen.action_bar_height);
					}
				}

				LayoutInflater inflater = (LayoutInflater) getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
				
				LinearLayout line = new LinearLayout(SelectedWordAnalyzer.this);
				line.setOrientation(LinearLayout.HORIZONTAL);
				line.setPadding(
						0,
						(int) getResources().getDimension(
								R.dimen.content_margin_half_small), 0, 0);

				// Usable row width is 90% of the screen width minus two half margins; for example,
				// screen_w 1080 and a half margin of 16 give (1080 - 32) * 0.9 = 943.2. cur_width
				// is the space left on the current row.
				float max_width = (screen_w - 2 * getResources().getDimension(R.dimen.content_margin_half))
						* 0.9f;
				float cur_width = max_width;

				ViewGroup wrapper = (ViewGroup) findViewById(R.id.analyze_wrapper);

				// current_h estimates the total height of the chip area, starting from two action
				// bar heights plus a content margin; lineHeight tracks the tallest chip on the row
				// being filled.
				float current_h = SharedClass.action_bar_height * 2
						+ getResources().getDimension(R.dimen.content_margin);
				float lineHeight = 0;

				float currentHeight = 0;

				for (int i = 0; i < component_list.size(); i++) {
					String word = component_list.get(i);
					View componentView = inflater.inflate(
							R.layout.analyze_item, null);

					TextView tv = (TextView) componentView
							.findViewById(R.id.text);

					TextView tv2 = (TextView) componentView
							.findViewById(R.id.pinyin);

					SharedClass.resizePadding(tv, SelectedWordAnalyzer.this);
					SharedClass.resizeTextView(tv, SelectedWordAnalyzer.this);

					SharedClass.resizePadding(tv2, SelectedWordAnalyzer.this);
					SharedClass.resizeTextView(tv2, SelectedWordAnalyzer.this);

					tv.setText(word);

					// Text bounds of the component measure its chip: the width is the wider of the
					// two text lines plus two half margins.
					Rect rect = new Rect();
					Paint paint = tv.getPaint();
					paint.getTextBounds(tv.getText().toString(), 0, tv.getText()
							.length(), rect);

					String pinyin_str = "";
					if (component_pinyin_list.get(i).length() > 0) {
						pinyin_str = component_pinyin_list.get(i);
					}

					float width;
					// With no second line, that view is made INVISIBLE rather than GONE, so it
					// still takes space, and the height estimate doubles the first line's height.
					// Components with a non-positive id are drawn in word_color5.
					if (pinyin_str.length() == 0) {
						tv2.setVisibility(View.INVISIBLE);

						if (component_id_list.get(i) <= 0) {
							tv.setTextColor(getResources().getColor(
									R.color.word_color5));
						}

						width = rect.width() + 2 * getResources()
								.getDimension(R.dimen.content_margin_half);

						currentHeight = rect.height() * 2 + getResources()
								.getDimension(R.dimen.content_margin_half);
					} else {
						tv2.setText(pinyin_str);

						Rect rect2 = new Rect();
						Paint paint2 = tv2.getPaint();

						paint2.getTextBounds(tv2.getText().toString(), 0, tv2
								.getText().length(), rect2);

						width = Math.max(rect.width(), rect2.width()) + 2 * getResources()
								.getDimension(R.dimen.content_margin_half);

						currentHeight = rect.height()
								+ rect2.height() + getResources()
								.getDimension(R.dimen.content_margin_half);
					}

					// The chip does not fit and the row already holds chips, so the row is closed
					// and the chip starts a new row. For example, with max 943 and 200 left, a
					// 300-wide chip opens a new row, leaving 643.
					if (width > cur_width && max_width > cur_width) {
						wrapper.addView(line);

						line = new LinearLayout(SelectedWordAnalyzer.this);
						line.setOrientation(LinearLayout.HORIZONTAL);
						line.setPadding(0, 0, 0, 0);

						cur_width = max_width;
						line.addView(componentView);
						cur_width -= width;

						current_h += lineHeight;
						lineHeight = 0;

						lineHeight = Math.max(lineHeight, currentHeight);
					} else if (width > cur_width && max_width == cur_width) {
						line.addView(componentView);
						wrapper.addView(line);
						
						line = new LinearLayout(SelectedWordAnalyzer.this);
						line.setOrientation(LinearLayout.HORIZONTAL);
						
						line.setPadding(
								(int) getResources().getDimension(
										R.dimen.content_margin_half), 0,
								(int) getResources().getDimension(
										R.dimen.content_margin_half), 0);

						cur_width = max_width;

						current_h += lineHeight;
						lineHeight = 0;

						lineHeight = Math.max(lineHeight, currentHeight);
					} else {
						// The chip fits, so it is appended and its width is taken from the space
						// left.
						line.addView(componentView);
						cur_width -= width;
						lineHeight = Math.max(lineHeight, currentHeight);
					}

					// The tag is the component's index in the de-duplicated list; that list is
					// already filled because the loop below runs in onCreate before the first
					// layout pass. A tap jumps the list to the top, then posts the index to
					// scrollHandler.
					if (component_id_list.get(i) > 0) {
						componentView.setTag(""
								+ component_id_list2.indexOf(component_id_list
										.get(i)));

						componentView
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View clickedView) {
										if (listView != null) {
											try {
												listView.scrollToPosition(0);

												Message msg = new Message();
												msg.what = Integer
														.parseInt(clickedView.getTag()
																.toString());

												scrollHandler.sendMessage(msg);
											} catch (Exception e3) {
											}
										}
									}

								});
					} else {
						// Components with a non-positive id carry their own text as tag and open
						// the word view directly with id "0".
						componentView.setTag(component_list.get(i));
						componentView
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View clickedView) {
										SharedClass.openWordSub(
												SelectedWordAnalyzer.this,
												getString(R.string.selected_word),
												"0", clickedView.getTag().toString(),
												clickedView);
									}

								});
					}
				}

				// The last, still-open row is attached, and its height joins the estimate.
				wrapper.addView(line);

				lineHeight = Math.max(lineHeight, currentHeight);
				current_h += lineHeight;

				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) findViewById(R.id.word_scroll)
						.getLayoutParams();

				
				SharedClass.appendLog("" + current_h + " check " + screen_h
						* 0.75f + " " + screen_h);
				
				// A chip area taller than 75% of the screen is capped at half the screen height;
				// for example, screen_h 1920 gives a 1440 threshold and a 960 cap.
				if (current_h > screen_h * 0.75f) {
					lp.height = (int) (screen_h * 0.5f);
				} else {
					lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
				}

				findViewById(R.id.word_scroll).setLayoutParams(lp);
			}
		});

		// Keeps the first occurrence of each word whose id is positive, preserving order. For
		// example, words [a, b, a, c] with ids [5, 0, 5, 7] give [a, c] and [5, 7].
		for (int i = 0; i < component_list.size(); i++) {
			String word = component_list.get(i);

			if (!component_word_list.contains(word) && component_id_list.get(i) > 0) {
				component_word_list.add(word);
				component_id_list2.add(component_id_list.get(i));
			}
		}

		listView = (RecyclerView) findViewById(R.id.content_wrapper);

		listView.setHasFixedSize(true);

		listView.setItemAnimator(new DefaultItemAnimator());

		LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
		listView.setLayoutManager(mLayoutManager);

		// Runs the database reads off the main thread. The empty "-1" and "-2" entries are
		// inserted first and last, so the LinkedHashMap order puts them at the adapter's header
		// and footer positions, with the words in between.
		Runnable r = new Runnable() {

			@Override
			public void run() {
				Message message = new Message();

				try {
					if (SharedClass.dbConnect != null
							&& SharedClass.dbConnect.isOpen()) {

						LinkedHashMap<String, ArrayList<String>> component_details_list = new LinkedHashMap<String, ArrayList<String>>();
						component_details_list.put("-1",
								new ArrayList<String>());

						for (int i = 0; i < component_word_list.size(); i++) {
							String word = component_word_list.get(i);
							int id = component_id_list2.get(i);

							// Each key other than WORD_KEY becomes one line: its values are joined
							// by ", " in parentheses, and empty values read as "def". For example,
							// the key "to run" with values [verb, ""] becomes "(verb, def) to
							// run".
							LinkedHashMap<String, ArrayList<String>> random_map = SharedClass.dbConnect
									.getSelectedDefinition(id, word);
							
							ArrayList<String> def_list = new ArrayList<String>();

							for (Map.Entry<String, ArrayList<String>> entry : random_map
									.entrySet()) {
								String key = entry.getKey();

								ArrayList<String> value = entry.getValue();

								if (!key.equals("WORD_KEY")) {
									String pos_str = "";

									for (String str : value) {
										if (str.equals("")) {
											str = "def";
										}

										if (pos_str.length() > 0) {
											pos_str = pos_str + ", ";
										}

										pos_str = pos_str + str + "";
									}

									def_list.add("(" + pos_str + ") " + key);
								}
							}

							random_map.clear();
							component_details_list.put(word, def_list);
						}

						component_details_list.put("-2",
								new ArrayList<String>());

						// what is 0 with the map on success, and -1 when the database is closed or
						// a read throws; defHandler hides the progress view in both cases.
						message.what = 0;
						message.obj = component_details_list;
					} else {
						message.what = -1;
					}
				} catch (Exception e) {
					SharedClass.appendLog(e);
					message.what = -1;
				}
				
				// defHandler was created during construction on the main thread, so the message is
				// handled on the UI thread.
				defHandler.sendMessage(message);
			}
		};

		Thread t = new Thread(r);
		t.start();
	}

	Handler scrollHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// listView is nulled in onDestroy, so late scroll messages stop here.
			if (isFinishing() || listView == null) {
				return;
			}
			
			switch (msg.what) {
			case -2:
				break;

			default:
				// Adding 1 skips the header row, and the result is clamped to the last position;
				// for example, tag 2 scrolls to position 3.
				if (msg.what >= 0) {
					try {
						listView.smoothScrollToPosition(Math.min(msg.what + 1,
								adapter.getItemCount() - 1));
					} catch (Exception e1) {
					}
				}
			}
		}

	};

	Handler defHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// A finishing activity returns before the progress view is hidden or ready is set.
			if (isFinishing()) {
				return;
			}
			
			switch (msg.what) {
			case -2:
				break;

			default:
				// The adapter is installed only on success; on -1 the list stays empty, but the
				// progress view is still hidden below.
				if (msg.what >= 0) {
					if (msg.obj != null) {
						adapter = new WordListAdapter(SelectedWordAnalyzer.this,
								(LinkedHashMap<String, ArrayList<String>>) msg.obj);

						listView.setAdapter(adapter);

						listView.scrollToPosition(0);
					}
				}
			}

			// From Honeycomb on, the progress view fades out over 300 ms and ready is set when the
			// animation ends; older releases hide it and set ready immediately.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {

				Animation hide_anim = AnimationUtils.loadAnimation(
						SelectedWordAnalyzer.this, R.anim.anim_tran_out);

				hide_anim.setDuration(300);
				hide_anim.setFillBefore(true);

				hide_anim.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationEnd(Animation animation) {
						if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
							try {
								findViewById(R.id.progress_wrapper).setVisibility(View.GONE);
							} catch (Exception e) {
							}
						}

						ready = true;
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationStart(Animation animation) {
					}
				});

				findViewById(R.id.progress_wrapper).startAnimation(hide_anim);
			} else {
				findViewById(R.id.progress_wrapper).setVisibility(View.GONE);
				ready = true;
			}
		}

	};

	/**
	 * Serves the LinkedHashMap built by the loader thread: position 0 is the header, the last
	 * position is the footer, and every position between is a word. Rows are looked up through
	 * component_word_list.get(position - 1), which relies on the map keeping that list's order.
	 */
	class WordListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		private Context mContext;
		private LinkedHashMap<String, ArrayList<String>> results;

		public WordListAdapter(Context c,
				LinkedHashMap<String, ArrayList<String>> map) {
			this.mContext = c;
			this.results = map;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
				int viewType) {
			RecyclerView.ViewHolder holder;

			switch (viewType) {
			case 0:
				// Header and footer are bare LinearLayouts whose heights are set in
				// onBindViewHolder.
				holder = new HeaderHolder(new LinearLayout(parent.getContext()));
				break;
			case 2:
				holder = new FooterHolder(new LinearLayout(parent.getContext()));
				break;
			default:
				holder = new ViewHolder(LayoutInflater.from(parent.getContext())
						.inflate(R.layout.def_block, parent, false));
			}

			return holder;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			switch (getItemViewType(position)) {
			case 0:
				((HeaderHolder) holder).itemView
						.setLayoutParams(new RecyclerView.LayoutParams(
								RecyclerView.LayoutParams.MATCH_PARENT,
								(int) (mContext.getResources()
										.getDimension(R.dimen.content_margin_half_small))));
				break;
			case 1:
				// The container is emptied before it is refilled because holders are recycled and
				// would otherwise keep the previous word's rows.
				ArrayList<String> def_list = results.get(component_word_list
						.get(position - 1));
				String word = component_word_list.get(position - 1);

				// The position tag is read by ListListener, which subtracts 1 to index the
				// parallel word and id lists.
				holder.itemView.setTag("" + position);

				LayoutInflater inflater = LayoutInflater.from(mContext);

				ViewGroup container = ((ViewHolder) holder).container;
				container.removeAllViews();

				View title = inflater.inflate(R.layout.word_list_title2, null);

				((TextView) title.findViewById(R.id.title)).setText(word);

				((TextView) title.findViewById(R.id.title)).setTextColor(getResources().getColor(
						R.color.word_color));

				title.setPadding(title.getPaddingLeft(), 0,
						title.getPaddingRight(), 0);

				SharedClass.resizeTextView((TextView) title
						.findViewById(R.id.title), SelectedWordAnalyzer.this);
				
				SharedClass.resizePadding(title, SelectedWordAnalyzer.this);
				
				container.addView(title);

				for (String def : def_list) {
					View def_view = inflater.inflate(R.layout.word_list_item2, null);

					((TextView) def_view.findViewById(R.id.word)).setText(def);

					((TextView) def_view.findViewById(R.id.word)).setTextColor(getResources().getColor(
							R.color.word_color5));
					
					SharedClass.resizePadding(def_view, SelectedWordAnalyzer.this);
					
					SharedClass.resizeTextView((TextView) def_view
							.findViewById(R.id.word), SelectedWordAnalyzer.this);
					
					SharedClass.resizePadding((TextView) def_view.findViewById(R.id.word), SelectedWordAnalyzer.this);

					// Definition rows hide the sound button and the bullet from the shared item
					// layout.
					def_view.findViewById(R.id.btn_sound).setVisibility(View.GONE);
					def_view.findViewById(R.id.bullet).setVisibility(View.GONE);

					container.addView(def_view);
				}
				
				break;
			default:
				((FooterHolder) holder).itemView
						.setLayoutParams(new RecyclerView.LayoutParams(
								RecyclerView.LayoutParams.MATCH_PARENT,
								(int) (mContext.getResources()
										.getDimension(R.dimen.content_margin))));
			}
		}

		/**
		 * Opens the tapped word with its id, request code 5 and the next depth. transiting is set
		 * before the call, so further taps are dropped until onResume.
		 */
		class ListListener implements View.OnClickListener {
			@Override
			public void onClick(View view) {
				if (view.getTag() == null) {
					return;
				}

				if (transiting) {
					return;
				}

				transiting = true;

				SharedClass.openWordSub(
						SelectedWordAnalyzer.this,
						getString(R.string.selected_word),
						""
								+ component_id_list2.get(Integer
										.parseInt(view.getTag().toString()) - 1),
						component_word_list.get(Integer.parseInt(view
								.getTag().toString()) - 1), view, 5, index + 1);
			}
		}

		class HeaderHolder extends RecyclerView.ViewHolder {
			public HeaderHolder(View v) {
				super(v);
			}
		}

		class ViewHolder extends RecyclerView.ViewHolder {
			public ViewGroup container;

			public ViewHolder(View v) {
				super(v);

				container = (ViewGroup) v.findViewById(R.id.content);

				container.setPadding(
						0,
						(int) getResources().getDimension(
								R.dimen.content_margin_half),
						0,
						(int) getResources().getDimension(
								R.dimen.content_margin_half));
				
				SharedClass.resizePadding(container, SelectedWordAnalyzer.this);

				v.findViewById(R.id.root_container).setBackgroundResource(
						R.drawable.button);

				v.findViewById(R.id.title_bar).setVisibility(View.GONE);

				// One listener per holder is enough because it reads the tag at click time, which
				// follows the holder's current position.
				v.setOnClickListener(new ListListener());
			}
		}

		class FooterHolder extends RecyclerView.ViewHolder {
			public FooterHolder(View v) {
				super(v);
			}
		}

		@Override
		public int getItemCount() {
			return results.size();
		}

		// 0: header spacer, 2: footer spacer, 1: word entry
		@Override
		public int getItemViewType(int position) {
			return (position == 0) ? 0
					: (position == getItemCount() - 1) ? 2 : 1;
		}

		/**
		 * Empties every definition list and the map, and drops the context; onDestroy calls this.
		 */
		public void clear() {
			mContext = null;

			if (results != null) {
				for (Map.Entry<String, ArrayList<String>> entry : results.entrySet()) {
					entry.getValue().clear();
				}

				results.clear();
			}

			results = null;
		}

	}

	@Override
	public void onResume() {
		super.onResume();

		// Returning to this screen makes rows tappable again by clearing transiting.
		create = false;
		pause = false;
		transiting = false;
	}

	@Override
	public void onDestroy() {
		// Each list is emptied and then released; nulling listView also makes scrollHandler ignore
		// pending messages.
		if (component_list != null) {
			component_list.clear();
		}

		component_list = null;

		if (component_id_list != null) {
			component_id_list.clear();
		}

		component_id_list = null;

		if (component_id_list2 != null) {
			component_id_list2.clear();
		}

		component_id_list2 = null;

		if (component_pinyin_list != null) {
			component_pinyin_list.clear();
		}

		component_pinyin_list = null;

		if (component_word_list != null) {
			component_word_list.clear();
		}

		component_word_list = null;

		listView = null;

		if (adapter != null) {
			adapter.clear();
			adapter.notifyDataSetChanged();
		}

		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.details_options, menu);

		// The home option appears only when this screen is deeper than the first level.
		if (index > 1) {
			menu.findItem(R.id.home_option).setVisible(true);
		} else {
			menu.findItem(R.id.home_option).setVisible(false);
		}

		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		Intent intent = null;

		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			result = true;
			break;
		case R.id.home_option:
			// The "last" extra picks the screen to return to. CLEAR_TOP together with SINGLE_TOP
			// brings an existing instance forward instead of stacking a new one, and an
			// unrecognised value starts nothing but still consumes the item.
			if (getIntent().getStringExtra("last") != null) {
				if (getIntent().getStringExtra("last").equals(
						"ResultDetails")) {
					intent = new Intent(this, ResultDetails.class);
				} else if (getIntent().getStringExtra("last").equals(
						"History")) {
					intent = new Intent(this, History.class);
				} else if (getIntent().getStringExtra("last").equals(
						"SearchActivity")) {
					intent = new Intent(this, SearchActivity.class);
				} else if (getIntent().getStringExtra("last").equals(
						"Analyzer")) {
					intent = new Intent(this, Analyzer.class);
				}

				if (intent != null) {
					intent.putExtra("suggestion", getIntent()
							.getBooleanExtra("suggestion", false));
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_SINGLE_TOP);

					startActivity(intent);

					slideOutTransition();
				}
			}

			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	@Override
	public void onBackPressed() {
		// Back is ignored until the definitions have loaded and the progress view is gone.
		if (ready) {
			super.onBackPressed();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		SharedClass.appendLog("onActivityResult index eg " + index);
		
		// -1 is RESULT_OK. A child that asked to go home makes this screen pass home = true upward
		// and close too, so each level of the chain unwinds in turn; the close is skipped while
		// ready is false.
		if (resultCode == -1 && data.getBooleanExtra("home", false)
				&& index > 0) {
			SharedClass.appendLog("auto home " + index);
			
			Intent i = new Intent();
			i.putExtra("home", true);
			
			this.setResult(-1, i);
			onBackPressed();
		} else {
			// Every request code falls to the same branch: an OK result carrying a searchWord is
			// forwarded up.
			switch (requestCode) {
			case 1:
			case 5:
			case 6:
			default:
				if (resultCode == RESULT_OK) {
					if (data.getStringExtra("searchWord") != null) {
						setResult(RESULT_OK, data); // hands the word on up to the search screen
						finish();
					}
				}
			}
		}
	}
}
