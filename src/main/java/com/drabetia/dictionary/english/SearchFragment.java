/*
 * Runs a dictionary search screen. Typed text in a SearchView in the options menu is handed to
 * background threads that call SharedClass.dbConnect.searchForSuggestions. Those threads post a
 * ready-built SearchListAdapter to searchHandler, which swaps it into the RecyclerView on the main
 * thread, but only if the query has not changed since. An empty query shows history rows from
 * SharedClass.historyDB instead. On large layouts (isLarge) a child DetailsFragment shows the
 * chosen word and a search_container overlay is shown and hidden around it; on small layouts a
 * result opens through SharedClass.openWord. Search state is saved and restored across recreation,
 * and readyHandler replays it once the search bar has been set up.
 */
package com.drabetia.dictionary.english;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;

import java.util.ArrayList;

/**
 * Fields such as isLarge, parent_view, pause, adView_wrapper, screen_w and the ad callbacks are
 * not declared here, so they come from AdsFragment.
 */
public class SearchFragment extends AdsFragment {

    /**
     * The result list; onDestroy sets it to null, so code running after destruction must not touch
     * it.
     */
    private RecyclerView mRecyclerView;
    private SearchListAdapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;

    /**
     * The SearchView taken from the menu item; it is null until onCreateOptionsMenu runs and again
     * after onDestroy, which is why the performSearchOutside overloads check it.
     */
    SearchView editInput;

    private int use_lang;
    /**
     * Static, so it outlives any one fragment instance; onCreate resets it to null and only a
     * saved bundle brings it back.
     */
    public static String chosen_translate;
    /**
     * The word whose results should be on screen; set by the search threads and by
     * performSearchOutside, restored from the bundle, and replayed by readyHandler and onResume.
     */
    private String keyword;
    private int start_time;
    private int search_count;

    MenuItem search_item;
    Menu menu;
    /**
     * Set by handleResultClick and cleared by detailsFinishUpdate, so a second result click while
     * the details pane loads is ignored.
     */
    boolean details_loading = false;

    FragmentManager child_fm;
    DetailsFragment detailsFragment;

    /**
     * After recreation on a large screen, true means the search overlay was closed when state was
     * saved, so it should stay closed.
     */
    boolean hide_keyboard = false;

    /**
     * Id of the word open in the details pane; -1 means none, and refresh and readyHandler only
     * reopen details when it is above -1.
     */
    int word_id = -1;
    String click_word = "";
    /**
     * Receives search results on the main thread. Only messages with what >= 0 do anything; the -2
     * (SQLite error) and -3 (no result) codes fall through untouched.
     */
    Handler searchHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Results may arrive after the fragment was detached or its activity began finishing;
            // touching views then would crash, so they are dropped.
            if (!isAdded() || getActivity() == null || getActivity().isFinishing() || parent_view == null) {
                return;
            }
            Bundle data = msg.getData();
            if (msg.what >= 0) {
                // A lang of -2 marks the history list from showHistory, which has no typed word to
                // check against, so it is applied directly.
                if (data.getInt("lang") == -2) {
                    if (msg.obj != null) {
                        setAdapter((SearchListAdapter) msg.obj);
                    }
                } else if (data.get("word").toString().trim().equals(editInput.getQuery().toString().trim())) {
                    SharedClass.appendLog(data.get("word").toString() + " DONE");
                    if (msg.obj != null) {
                        setAdapter((SearchListAdapter) msg.obj);
                    }
                } else if (msg.obj != null) {
                    ((SearchListAdapter) msg.obj).clear();
                }
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Posted once from loadDbThread after initSearchbar has expanded the search item; it replays
     * whatever state should be on screen: the saved keyword, the open word, or the history.
     */
    Handler readyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!isAdded() || getActivity() == null || getActivity().isFinishing() || parent_view == null) {
                return;
            }

            // Large layout: if a word was open before recreation (click_word set and word_id at
            // least 0), its search is redone and the details pane reopened.
            if (isLarge) {
                if (click_word.trim().length() > 0 && word_id > -1) {
                    if (keyword != null && keyword.trim().length() > 0) {
                        performSearchOutside(keyword, -1);
                    }
                    handleResultClick("" + word_id, click_word, null);
                    // The overlay and keyboard come back only if the overlay was open when state
                    // was saved and ads are on; for pro users, detailsFinishUpdate does this once
                    // the details have loaded.
                    if (recreate && !hide_keyboard && !SharedClass.pro) {
                        parent_view.findViewById(R.id.search_container).setVisibility(View.VISIBLE);
                        showSearchEffect();
                        showKeyboard();
                    }
                } else {
                    // With no open word: a saved keyword is searched again, otherwise history is
                    // shown if it has any rows.
                    if (keyword != null && keyword.trim().length() > 0) {
                        performSearchOutside(keyword, -1);
                        hideKeyboard();
                        recreate = false;
                    } else if (SharedClass.historyDB.checkHistoryNum() > 0) {
                        showHistory(search_last);
                        recreate = false;
                    } else {
                        // recreate is cleared only on the paths that restore something, so the ad
                        // callbacks and detailsFinishUpdate can still see a pending recreation.
                        if (search_last) {
                            hideKeyboard();
                            recreate = false;
                        }
                    }
                }
            } else {
                // Small layout follows the same order, keyword first and history second, without
                // touching the details pane or the keyboard.
                if (keyword != null && keyword.trim().length() > 0) {
                    performSearchOutside(keyword, -1);
                    recreate = false;
                } else if (SharedClass.historyDB.checkHistoryNum() > 0) {
                    showHistory(search_last);
                    recreate = false;
                } else {
                    if (search_last)
                        recreate = false;
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Shows the keyboard through openKeyboard2 and selects all query text, so typing replaces the
     * old word; onResume posts to it on small layouts.
     */
    Handler forceSearchHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!isAdded() || getActivity() == null || getActivity().isFinishing() || parent_view == null) {
                return;
            }
            if (editInput != null) {
                showKeyboard2();
                ((AutoCompleteTextView) editInput.findViewById(R.id.search_src_text)).selectAll();
            }
        }
    };

    /**
     * Set once onActivityCreated has finished; isShow exposes it.
     */
    private boolean show = false;
    private boolean recreate = false;
    /**
     * The fragment's own record of whether it last opened or hid the keyboard; showKeyboard and
     * showKeyboard2 skip the open call when it is already true.
     */
    private boolean keyboard = true;
    /**
     * True from a restored keyword until the first adapter is applied; while it is set,
     * onQueryTextChange ignores text changes, so restoring the query does not start a second
     * search.
     */
    private boolean search_last = false;
    /**
     * Set by settingsClick so that onResume reruns the current keyword search once the user
     * returns from Settings.
     */
    private boolean clear_word = true;
    /**
     * While true, text changes start no searches, and performSearch starts its own thread;
     * setAdapter clears it after the first result lands.
     */
    private boolean auto_run = false;

    private String app_index_title = "";
    private String app_index_word = "";

    /**
     * Gates onQueryTextChange. The performSearchOutside methods set it to false around
     * setQuery("") so the programmatic clear neither wipes keyword nor shows history.
     */
    private boolean allowSearch = false;


    public static SearchFragment newInstance() {
        SearchFragment fragment = new SearchFragment();

        return fragment;
    }

    /**
     * Replaces the list's adapter with one built by a search thread or showHistory and releases
     * the old one. On large layouts it does nothing while paused.
     */
    public void setAdapter(SearchListAdapter adapter) {
        if (isLarge && pause) {
            return;
        }
        // The list is hidden while the adapter is swapped, so rows from the old adapter never show
        // beside new ones.
        mRecyclerView.setVisibility(View.INVISIBLE);
        mRecyclerView.setAdapter(null);
        if (mRecyclerView.getAdapter() != null) {
            mRecyclerView.scrollToPosition(0);
        }
        // The old adapter is emptied and notified before it is dropped.
        if (mAdapter != null) {
            mAdapter.clear();
            mAdapter.notifyDataSetChanged();
        }

        mAdapter = adapter;
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setVisibility(View.VISIBLE);

        // Because the middle clause holds whenever hide_keyboard is true, this reduces to
        // search_last && hide_keyboard && isLarge: a restored search on a large screen whose
        // overlay had been closed closes it again.
        if (search_last && (!recreate || hide_keyboard || !isLarge) && hide_keyboard && isLarge) {
            hideSearch();
        }

        if (isLarge) {
            showSearchEffect( );
        }

        // The first applied adapter ends the restore phase, so later typing triggers searches
        // again.
        search_last = false;
        auto_run = false;

    }

    public boolean isShow() {
        return show;
    }

    /**
     * Resets every search flag, including the static chosen_translate, then restores keyword,
     * lang, translate and hide_keyboard when recreated.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        keyword = null;
        chosen_translate = null;
        hide_keyboard = false;
        clear_word = false;
        search_last = false;
        auto_run = false;
        allowSearch = false;
        use_lang = -1;
        has_search_ads = false;
        pause = false;
        pausing = false;
        app_index_word = "";
        recreate = false;

        isLight = true;

        SharedClass.appendLog("TF onCreate");
        // A non-null bundle means recreation; recreate stays true until one of the replay paths
        // (readyHandler, the ad callbacks or detailsFinishUpdate) has restored the screen.
        if (savedInstanceState != null) {
            recreate = true;
            keyword = savedInstanceState.getString("keyword");
            chosen_translate = savedInstanceState.getString("translate");
            use_lang = savedInstanceState.getInt("lang", -1);

            // A restored keyword sets search_last and auto_run: text changes are ignored during
            // the restore, and performSearch starts its thread itself because auto_run is true.
            if (keyword != null) {
                SharedClass.appendLog("get keyword " + keyword);
                search_last = true;
                auto_run = true;

            }

            if (chosen_translate != null) {
                SharedClass.appendLog("get translate " + chosen_translate);
            }
            SharedClass.appendLog("get lang " + use_lang);

            hide_keyboard = savedInstanceState.getBoolean("hide_keyboard", false);
        }


        // Called when a banner ad loads (what > 0) or fails. It returns at once on large layouts,
        // so only the small-layout footer handling runs.
        banner_callback = new Handler() {

            @Override
            public void handleMessage(Message msg) {

                if (getActivity() == null || parent_view == null)
                    return;

                if (isLarge)
                    return;

                if (msg.what > 0) {
                    if (mAdapter != null && !isLarge) {
                        // The adapter footer is set to the banner height, so the last rows can
                        // scroll clear of the banner instead of ending up beneath it.
                        mAdapter.setFooter(AdsController.getAdsHeight(getActivity(), screen_w));
                        mAdapter.notifyDataSetChanged();

                        // The wrapper's margins and padding are zeroed so the banner sits flush at
                        // the bottom.
                        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) adView_wrapper.getLayoutParams();
                        lp.setMargins(0, 0, 0, 0);
                        adView_wrapper.setLayoutParams(lp);

                        adView_wrapper.setPadding(0, 0, 0, 0);
                    } else if (isLarge) {
                        if (parent_view.findViewById(R.id.wrapper) != null) {
                            parent_view.findViewById(R.id.wrapper).setPadding(0, 0, 0, AdsController.getAdsHeight(getActivity(), screen_w));
                        }
                    }
                } else {
                    // With no ad, the footer shrinks to 0 so no empty gap is left under the list.
                    if (mAdapter != null && !isLarge) {
                        mAdapter.setFooter(0);
                        mAdapter.notifyDataSetChanged();
                    } else if (isLarge) {
                        if (parent_view.findViewById(R.id.wrapper) != null) {
                            parent_view.findViewById(R.id.wrapper).setPadding(0, 0, 0, 0);
                        }
                    }
                }

                if (isLarge) {
                    if (hide_keyboard && recreate) {
                        hideSearch();
                    }

                    hide_keyboard = false;
                    recreate = false;
                }
            }
        };

        // Same role as banner_callback but for native ads; again only small layouts get past the
        // isLarge return.
        native_callback = new Handler() {

            @Override
            public void handleMessage(Message msg) {

                if (getActivity() == null || parent_view == null)
                    return;

                if (isLarge)
                    return;

                if (msg.what > 0) {
                    if (mAdapter != null && !isLarge) {
                        // adView_wrapper.getChildAt(0) is dereferenced here, so a loaded native ad
                        // is expected to have put a child in the wrapper.
                        SharedClass.appendLog("native h " + adView_wrapper.getChildAt(0).getHeight());


                        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) adView_wrapper.getLayoutParams();

                        // A 1 dp top padding (1.0f times screenDensity pixels) separates the ad
                        // from the list.
                        adView_wrapper.setPadding(0, (int) (1.0f * screenDensity), 0, 0);

                        adView_wrapper.setLayoutParams(lp);

                    } else if (isLarge) {
                        if (parent_view.findViewById(R.id.wrapper) != null) {
                            parent_view.findViewById(R.id.wrapper).setPadding(0, 0, 0, (int) getResources().getDimension(R.dimen.native_banner_size));
                        }
                    }

                    // The wrapper is made INVISIBLE, not GONE, so it keeps its place in the layout
                    // while the footer is sized on the next layout pass.
                    adView_wrapper.setVisibility(View.INVISIBLE);

                    // The listener removes itself on the first layout, so the footer is set only
                    // once per ad.
                    ViewTreeObserver vto = parent_view.getViewTreeObserver();
                    vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {

                            if (parent_view != null) {
                                try {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                        // removeOnGlobalLayoutListener exists from JELLY_BEAN on;
                                        // older platforms only have the deprecated
                                        // removeGlobalOnLayoutListener, which the catch blocks
                                        // also fall back to.
                                        parent_view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                    } else {
                                        parent_view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                    }
                                } catch (NoSuchMethodError e) {
                                    parent_view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                } catch (Exception e) {
                                    parent_view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                }

                                if (adView_wrapper != null && adView_wrapper.getChildCount() != 0) {

                                    try {
                                        if (adView_wrapper.getChildAt(0) != null && mAdapter != null) {
                                            int native_size = (int) getResources().getDimension(R.dimen.native_banner_size);
                                            // The footer equals the native_banner_size dimension
                                            // plus the 1 dp padding, matching the space the ad
                                            // takes.
                                            mAdapter.setFooter(native_size + (int) (1.0f * screenDensity));
                                            mAdapter.notifyDataSetChanged();

                                        }
                                        // Showing the wrapper through a posted message defers it
                                        // to a later main-loop pass, after the footer change has
                                        // been applied.
                                        Handler temp_handler = new Handler() {
                                            @Override
                                            public void handleMessage(Message msg) {

                                                if (getActivity() != null && parent_view != null && adView_wrapper != null) {
                                                    adView_wrapper.setVisibility(View.VISIBLE);
                                                }
                                            }
                                        };
                                        temp_handler.sendMessage(new Message());
                                    } catch (Exception e) {
                                    }

                                }
                            }


                        }
                    });


                } else {
                    // A failed native ad sets the footer back to 0.
                    if (mAdapter != null && !isLarge) {
                        mAdapter.setFooter(0);
                        mAdapter.notifyDataSetChanged();
                    } else if (isLarge) {
                        if (parent_view.findViewById(R.id.wrapper) != null) {
                            parent_view.findViewById(R.id.wrapper).setPadding(0, 0, 0, 0);
                        }
                    }
                }


                if (isLarge) {
                    if (hide_keyboard && recreate) {
                        hideSearch();
                    }

                    hide_keyboard = false;
                    recreate = false;
                }
            }
        };
    }

    /**
     * Inflates the search layout, keeps parent_view for the rest of the fragment, and wires up
     * touch handling.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parent_view = inflater.inflate(R.layout.search, container, false);
        mRecyclerView = (RecyclerView) parent_view.findViewById(R.id.result_list);

        // On small layouts a touch on the background hides the keyboard and passes the event on.
        // On large layouts it acts as Back and consumes the touch.
        parent_view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                SharedClass.appendLog("tF OnTouchListener");
                if (!isLarge) {
                    hideKeyboard();
                } else {
                    getActivity().onBackPressed();
                    return true;
                }
                return false;
            }
        });


        // Returning false lets the RecyclerView still scroll and take clicks after the keyboard is
        // hidden.
        mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                SharedClass.appendLog("tF OnTouchListener2");
                hideKeyboard();

                return false;
            }
        });

        // The ad area stays GONE until an ad callback sizes and shows it.
        adView_wrapper = (ViewGroup) parent_view.findViewById(R.id.adView);
        adView_wrapper.setVisibility(View.GONE);


        return parent_view;
    }

    /**
     * Sets up the action bar, the details pane on large layouts, and the list's layout manager,
     * then asks for native ads.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Nothing is set up for an activity that is already finishing.
        if (getActivity().isFinishing()) {
            return;
        }

        // SharedClass.action_bar_height is shared by all instances; 0 means no instance has
        // measured it yet, so it is read once after the first layout.
        if (SharedClass.action_bar_height == 0.0f) {
            ViewTreeObserver vto = parent_view.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    if (parent_view != null && getActivity() != null) {

                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                parent_view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            } else {
                                parent_view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            }
                        } catch (NoSuchMethodError e) {
                            parent_view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        } catch (Exception e) {
                            parent_view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }


                        try {
                            TypedValue tv = new TypedValue();
                            // The theme's actionBarSize is tried first, converted to pixels; if
                            // the attribute does not resolve, the app's action_bar_height
                            // dimension is used.
                            if (getActivity().getTheme().resolveAttribute(R.attr.actionBarSize, tv, true)) {
                                SharedClass.action_bar_height = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
                            } else {
                                SharedClass.action_bar_height = getResources().getDimension(R.dimen.action_bar_height);
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            });
        }



        setActionBar();

        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);

        if (isLarge) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The transition name lets the toolbar take part in shared-element transitions,
                // which exist from LOLLIPOP on.
                parent_view.findViewById(R.id.toolbar).setTransitionName("TransitionView");
            }

            // After recreation the child FragmentManager has already brought back the
            // DetailsFragment, so it is looked up by tag. A transaction is only committed on a
            // fresh start, which keeps two details panes from being added.
            child_fm = getChildFragmentManager();
            if (savedInstanceState != null) {
                detailsFragment = (DetailsFragment) child_fm.findFragmentByTag("DetailsFragment");
                click_word = savedInstanceState.getString("click_word");
                if (click_word == null)
                    click_word = "";
                word_id = savedInstanceState.getInt("word_id", -1);
            }

            // When the tag lookup finds nothing, a new DetailsFragment is made.
            if (detailsFragment == null) {
                detailsFragment = new DetailsFragment();
            }

            if (savedInstanceState == null) {
                FragmentTransaction transaction = child_fm.beginTransaction();

                transaction.add(R.id.details_fragment, detailsFragment, "DetailsFragment");

                transaction.commit();
            }

            if (isLarge) {
                // On large layouts a touch on the overlay's background closes the search instead
                // of acting as Back.
                parent_view.findViewById(R.id.search_container).setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        SharedClass.appendLog("tF OnTouchListener");
                        if (!isLarge) {
                            hideKeyboard();
                        } else {
                            hideSearch();
                            return true;
                        }
                        return false;
                    }
                });
            }
        }

        checkScreenWidth2();

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        // use this setting to
        // improve performance if you know that changes
        // in content do not change the layout size
        // of the RecyclerView
        mRecyclerView.setHasFixedSize(true);

        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // Large layouts use DynamicLinearLayoutManager capped at 400 dp, e.g. 1200 px at density
        // 3.0, so the result list does not cover the details pane.
        if (!isLarge) {
            mLayoutManager = new LinearLayoutManager(getActivity());
        } else {
            mLayoutManager = new DynamicLinearLayoutManager(getActivity());
            ((DynamicLinearLayoutManager) mLayoutManager).setMaxHeight(400 * displaymetrics.density);
        }

        mRecyclerView.setLayoutManager(mLayoutManager);

        show = true;

        SharedClass.appendLog("sf onActivityCreated " + allowSearch);

        setHasOptionsMenu(true);

        // Native ads are requested only for non-pro users on small layouts, sized to the full
        // screen width.
        if (!SharedClass.pro && !isLarge) {
            ads_width = screen_w;

            SharedClass.appendLog("onactivity getNative");
            getNativeAds();
        }

        sendScreenView();
    }

    /**
     * pausing is cleared before the superclass runs onStart.
     */
    @Override
    public void onStart() {
        SharedClass.appendLog("on start ");

        pausing = false;
        super.onStart();
    }

    /**
     * Reruns the current keyword search when returning from Settings and shows history when there
     * is no keyword. This only happens once editInput exists.
     */
    @Override
    public void onResume() {
        super.onResume();

        pausing = false;
        SharedClass.appendLog("on resume");

        if (editInput != null) {
            if (!isLarge) {
                // auto_run is set first so performSearch starts its own thread and the text change
                // it causes starts no second one.
                if (clear_word && keyword != null && !keyword.equals("")) {

                    auto_run = true;
                    performSearchOutside(keyword, use_lang);
                }

                SharedClass.appendLog("on start "+keyword);
                if (keyword == null || keyword.equals("")) {
                    showHistory(true);
                }

                // On small layouts the keyboard is shown on every resume, with the query selected
                // so typing replaces it.
                forceSearchHandler.sendMessage(new Message());

            } else {

                // Large layouts enable typed searches here, but replay results only while the
                // search overlay is visible.
                allowSearch = true;
                if (checkSearch()) {
                    if (clear_word && keyword != null && !keyword.equals("")) {

                        auto_run = true;
                        performSearchOutside(keyword, use_lang);
                    }

                    SharedClass.appendLog("sf on start "+keyword);
                    if (keyword == null || keyword.equals("")) {
                        showHistory(true);
                    }

                }
            }
        }

        // clear_word applies to one return only, so it is cleared whether or not a search ran.
        clear_word = false;

        pause = false;
    }

    /**
     * Saves keyword, lang and translate for onCreate; large layouts also save the open word and
     * whether the search overlay was closed.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (clear_word) {
        }

        outState.putString("keyword", keyword);
        outState.putInt("lang", use_lang);

        if (keyword != null) {
            SharedClass.appendLog("save keyword " + keyword);
        }

        outState.putString("translate", chosen_translate);
        if (chosen_translate != null) {
            SharedClass.appendLog("save translate " + chosen_translate);
        }

        SharedClass.appendLog("save lang " + use_lang);

        SharedClass.appendLog("save int 50");

        if (isLarge) {
            outState.putString("click_word", click_word);
            outState.putInt("word_id", word_id);

            // hide_keyboard becomes the inverse of the overlay's visibility, so a restore reopens
            // the overlay only if it was showing.
            hide_keyboard = !checkSearch();

            if (checkSearch()) {
                hide_keyboard = false;
            } else {
                hide_keyboard = true;
            }

            outState.putBoolean("hide_keyboard", hide_keyboard);
        }

        super.onSaveInstanceState(outState);
    }

    /**
     * The keyboard is always put away when paused. On large layouts a hidden overlay also goes
     * through hideSearch, which arms the focus listener that reopens it later.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (!isLarge) {
            hideKeyboard();
        } else {
            if (checkSearch() == false) {
                hideSearch();
            } else {
                hideKeyboard();
            }
        }
        SharedClass.appendLog("on pause " + getActivity().isFinishing());
    }

    /**
     * App indexing is ended only when the activity is finishing and a title was recorded; a plain
     * stop keeps it running.
     */
    @Override
    public void onStop() {
        SharedClass.appendLog("on stop " + getActivity().isFinishing() + " " + app_index_title);
        if (app_index_title.length() > 0 && getActivity().isFinishing()) {
            endAppIndexing(app_index_word, app_index_title);
        }
        super.onStop();
    }

    /**
     * Drops references to views, the adapter, the menu and the details pane so they are not held
     * after destruction.
     */
    @Override
    public void onDestroy() {
        mRecyclerView = null;
        if (mAdapter != null) {
            mAdapter.clear();
            mAdapter.notifyDataSetChanged();
        }
        mAdapter = null;



        editInput = null;
        search_item = null;
        menu = null;


        if (isLarge) {
            child_fm = null;
            detailsFragment = null;
        }

        super.onDestroy();
    }

    /**
     * Wires up the SearchView once: the hint, collapse handling, submit and text listeners. If
     * searching is already allowed, it then expands the item and posts to readyHandler.
     */
    private void initSearchbar() {

        if (!isAdded() || getActivity() == null || getActivity().isFinishing() || parent_view == null) {
            return;
        }

        editInput.setQueryHint(getString(R.string.search_hint));
        // Collapsing the search item acts as Back. Small layouts let the collapse happen (true);
        // large layouts refuse it (false) so the search box stays expanded.
        MenuItemCompat.setOnActionExpandListener(search_item, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                SharedClass.appendLog("onMenuItemActionExpand ");
                return true;  // Return true to expand action view
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                SharedClass.appendLog("onMenuItemActionCollapse ");
                if (!isLarge) {
                    try {
                        getActivity().onBackPressed();
                    } catch (Exception e) {
                    }
                    return true;

                } else {
                    try {
                        getActivity().onBackPressed();
                    } catch (Exception e) {
                    }
                    return false;
                }
            }
        });

        editInput.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(final String query) {
                SharedClass.appendLog("onQueryTextSubmit");
                // Submitting a non-blank query opens the adapter's item at position 1 directly,
                // which needs the adapter to have at least two items.
                if (query.trim().length() > 0) {
                    hideKeyboard();

                    if (mAdapter != null && mAdapter.getItemCount() > 1 && mAdapter.getItem(1) != null) {
                        final SearchResultList item = mAdapter.getItem(1);
                        if (isLarge) {
                            // A negative SharedClass.tap_count stops counting; otherwise each
                            // large-layout submit raises it by one and writes it to default
                            // SharedPreferences.
                            if (SharedClass.tap_count >= 0) {
                                SharedClass.tap_count += 1;
                                SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                                SharedPreferences.Editor editor = sharedPrefs.edit();
                                editor.putInt("tap_count", SharedClass.tap_count);
                                editor.commit();
                            }
                            handleResultClick("" + item.getId(), item.getDisplayWord(), null);

                        } else {
                            SharedClass.openWord(getActivity(), "" + item.getId(), item.getDisplayWord(), null);
                        }

                    }
                }

                return true;
            }

            @Override
            public boolean onQueryTextChange(final String newText) {
                SharedClass.appendLog("onQueryTextChange");
                // Typed text counts only when searching is allowed, no auto-run is pending and no
                // restore is in progress; the performSearchOutside methods depend on this to clear
                // the box silently.
                if (allowSearch && auto_run == false && !search_last) {
                    // An empty box ends app indexing, forgets keyword and translate, and shows the
                    // history list.
                    if (newText.equals("")) {
                        SharedClass.appendLog("query null " + MenuItemCompat.isActionViewExpanded(search_item) + " ");
                        if (app_index_title.length() > 0) {
                            endAppIndexing(app_index_word, app_index_title);
                        }
                        app_index_title = "";
                        app_index_word = "";
                        keyword = null;
                        chosen_translate = null;
                        if (MenuItemCompat.isActionViewExpanded(search_item)) {
                            showKeyboard();
                        }
                        showHistory();

                    } else if (newText.equalsIgnoreCase(getString(R.string.pro_key))) {
                        SharedClass.unLock(getActivity(), true);
                    } else {
                        // Text longer than 80 characters is cut to its first 80 by setQuery, which
                        // calls this listener again with the shorter text, and that call searches.
                        if (newText.trim().length() > 80) {
                            editInput.setQuery(newText.trim().substring(0, 80), false);
                        } else {
                            final String word = newText.trim();
                            SharedClass.appendLog("bar " + word);
                            if (keyword != null) {
                                SharedClass.appendLog("keyword " + keyword);
                            }
                            if (!word.equals("") && auto_run == false) {
                                // A typed search always uses the default language code -1; a
                                // keyword different from the new word is forgotten along with its
                                // translation.
                                use_lang = -1;

                                if (chosen_translate != null) {
                                    SharedClass.appendLog("text watcher translate 1 " + chosen_translate);
                                }

                                if (keyword != null) {
                                    if (!word.equals(keyword)) {
                                        keyword = null;
                                        chosen_translate = null;
                                    }
                                    if (chosen_translate != null) {
                                        SharedClass.appendLog("text watcher before search translate " + chosen_translate);
                                    }
                                }

                                // The database query runs off the main thread; the adapter is
                                // built on this thread and handed to searchHandler.
                                Thread searchThread = new Thread() {
                                    @Override
                                    public void run() {
                                        super.run();

                                        SearchResults[] possibleResult = null;
                                        try {
                                            // The second argument is true when SharedClass.suggest
                                            // starts with "t"; the third passes the pinyin_search
                                            // setting on.
                                            possibleResult = SharedClass.dbConnect.searchForSuggestions(word, (SharedClass.suggest.startsWith("t")), SharedClass.pinyin_search);
                                        } catch (SQLiteException e) {
                                            SharedClass.appendLog(e);
                                            // An SQLite failure sends what = -2, which
                                            // searchHandler ignores, so the previous results stay
                                            // on screen.
                                            Message message = new Message();
                                            message.what = -2;
                                            searchHandler.sendMessage(message);
                                        } catch (Exception e) {
                                            SharedClass.appendLog(e);
                                        }

                                        final SearchView editInput = SearchFragment.this.editInput;

                                        try {
                                            if (editInput != null) {
                                                if (possibleResult != null) {
                                                    // The word is checked against the live query both
                                                    // before the adapter is built and before it is sent,
                                                    // so results for text the user has since changed are
                                                    // dropped early.
                                                    if (word.equals(SearchFragment.this.editInput.getQuery().toString().trim())) {
                                                        if (!word.equals(keyword)) {
                                                            keyword = word;
                                                        }

                                                        if (possibleResult.length >= 0) {
                                                            Message message = new Message();
                                                            Bundle data = new Bundle();
                                                            data.putString("word", word);
                                                            data.putInt("lang", -1);

                                                            SharedClass.appendLog("text watcher search " + word + " " + possibleResult.length + " " + SearchFragment.this.editInput.getQuery().toString().trim());
                                                            try {
                                                                // The adapter is built with getActivity() on this
                                                                // thread; if that fails, the exception is only
                                                                // logged and no message is sent.
                                                                SearchListAdapter adapter = new SearchListAdapter(getActivity(), possibleResult, SearchFragment.this, word);
                                                                message.what = 3;
                                                                message.obj = adapter;
                                                                message.setData(data);
                                                                if (word.equals(SearchFragment.this.editInput.getQuery().toString().trim())) {
                                                                    searchHandler.sendMessage(message);
                                                                }
                                                            } catch (final Exception e) {
                                                                SharedClass.appendLog(e);
                                                            }
                                                        }
                                                    }
                                                } else {
                                                    // With a null result, keyword still follows the
                                                    // current text, and what = -3 is sent, which
                                                    // searchHandler ignores.
                                                    if (word.equals(SearchFragment.this.editInput.getQuery().toString().trim()) && !word.equals(keyword)) {
                                                        keyword = word;
                                                    }
                                                    Message message = new Message();
                                                    message.what = -3;
                                                    searchHandler.sendMessage(message);
                                                }
                                            }
                                        } catch (final Exception e) {
                                            SharedClass.appendLog(e);
                                        }
                                    }
                                };

                                searchThread.start();
                            }
                        }
                    }
                }
                return true;
            }
        });

        // Only when searching is already allowed: expand the search item and queue the replay
        // through readyHandler.
        if (allowSearch) {
            String start_word = keyword; // expanding clears the query: a word handed in (searchWord) is kept for readyHandler
            MenuItemCompat.expandActionView(search_item);
            keyword = start_word;
            // On large layouts the SearchView may widen to the full screen width.
            if (isLarge) {
                editInput.setMaxWidth((int) screen_w);
            }


            // readyHandler was created on the main thread, so a message sent from this thread runs
            // there on a later loop pass, after the expansion has been applied.
            Thread loadDbThread = new Thread() {
                public void run() {
                    super.run();
                    // The message is not sent if the activity is finishing or the fragment is
                    // being removed.
                    if (getActivity() != null && !getActivity().isFinishing() && getActivity() != null && !getActivity().isFinishing() && !isRemoving())
                        readyHandler.sendMessage(new Message());
                }
            };
            loadDbThread.start();
        }
    }

    /**
     * Inflates main_options and keeps the search item. editInput is taken from it only once, so
     * initSearchbar runs a single time per fragment instance.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu_bar, MenuInflater inflater) {
        menu = menu_bar;

        inflater.inflate(R.menu.main_options, menu);

        search_item = menu.findItem(R.id.search_option);

        if (editInput == null) {
            editInput = (SearchView) MenuItemCompat.getActionView(search_item);
            initSearchbar();
        }

        SharedClass.appendLog("onCreateOptions");
        super.onCreateOptionsMenu(menu_bar, inflater);
    }

    /**
     * Every menu item after index 0 is moved into the overflow and made visible; index 0 keeps its
     * own setting.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        for (int i = 1; i < menu.size(); i++) {
            if (!isLarge) {
                menu.getItem(i).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            } else {
                menu.getItem(i).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            }
            menu.getItem(i).setVisible(true);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // On large layouts Up first closes a visible search overlay, and only acts as Back
            // when the overlay is already closed.
            case android.R.id.home: {
                if (!isLarge) {
                    getActivity().onBackPressed();
                } else {
                    SharedClass.appendLog("searchF sonBackPressed() ");
                    if (parent_view.findViewById(R.id.search_container).getVisibility() == View.VISIBLE) {
                        hideKeyboard();
                        parent_view.findViewById(R.id.search_container).setVisibility(View.GONE);
                        hideSearchEffect();
                    } else {
                        getActivity().onBackPressed();
                    }
                }
                return true;
            }

            // With no history database, the History item only hides the keyboard.
            case R.id.history_option: {
                if (SharedClass.historyDB == null) {
                    hideKeyboard();
                } else {
                    historyClick();
                }
                return true;
            }

            case R.id.analyzer_option: {
                SharedClass.openAnalyzer(getActivity());
                return true;
            }
            case R.id.phrasebook_option: {
                SharedClass.openPhrasebook(getActivity());
                return true;
            }
            case R.id.setting_option: {
                settingsClick();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /**
     * Sets clear_word so onResume reruns the current search once the user comes back from Settings
     * (request code 3).
     */
    private void settingsClick() {
        hideKeyboard();

        clear_word = true;
        Intent intent = new Intent(getActivity(), Settings.class);
        getActivity().startActivityForResult(intent, 3);
        SharedClass.slideInTransition(getActivity(), true);
    }

    /**
     * CLEAR_TOP makes the history screen reuse an existing instance in the task rather than
     * stacking another; it is opened with request code 0.
     */
    private void historyClick() {
        hideKeyboard();
        Intent intent = new Intent(getActivity(), History.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        getActivity().startActivityForResult(intent, 0);
        SharedClass.slideInTransition(getActivity(), true);
    }

    public boolean getKeyboard() {
        return keyboard;
    }

    /**
     * editInput must exist; this throws before onCreateOptionsMenu has run.
     */
    public String getInputText() {
        return editInput.getQuery().toString().trim();
    }

    public void openKeyboard() {
        if (editInput != null) {
            openKeyboard(editInput.findViewById(R.id.search_src_text));
            keyboard = true;
        }
    }

    /**
     * Any error from hiding the keyboard is swallowed, and keyboard is set to false either way.
     */
    public void hideKeyboard() {
        if (editInput != null) {
            try {
                hideKeyboard(editInput.findViewById(R.id.search_src_text));
            } catch (Exception e) {
            }
            keyboard = false;
        }
    }

    /**
     * Opens the keyboard only if this fragment last recorded it as hidden, then records it as
     * shown.
     */
    private void showKeyboard() {
        if (editInput != null) {
            if (!keyboard) {
                openKeyboard(editInput.findViewById(R.id.search_src_text));
            }
            keyboard = true;
        }
    }

    /**
     * Same as showKeyboard but goes through openKeyboard2; used by forceSearchHandler.
     */
    private void showKeyboard2() {
        if (editInput != null) {
            if (!keyboard) {
                openKeyboard2(editInput.findViewById(R.id.search_src_text));
            }
            keyboard = true;
        }
    }

    /**
     * setQuery("") fires onQueryTextChange, which, when searching is allowed, also shows history.
     */
    public void resetSearch() {
        keyword = null;
        chosen_translate = null;

        editInput.setQuery("", false);
    }

    /**
     * Shows the keyboard, clears the box silently, then sets the same word back; that second
     * change reaches onQueryTextChange and starts a fresh search.
     */
    public void focusSearch() {

        showKeyboard();

        String word = editInput.getQuery().toString().trim();

        if (allowSearch) {
            allowSearch = false;
            editInput.setQuery("", false);
            allowSearch = true;
        }
        editInput.setQuery(word, false);
    }

    /**
     * Searches the query exactly as typed; performSearch trims it.
     */
    public void performSearchOutside() {
        if (editInput != null) {
            String rawWord = editInput.getQuery().toString();
            performSearch(rawWord);
        }
    }

    /**
     * Before the search bar exists, this only stores the word and language for onResume or
     * readyHandler to use.
     */
    public void performSearchOutside(String rawWord, int lang) {
        if (editInput == null) {
            use_lang = lang;
            keyword = rawWord;
        } else {
            keyword = rawWord;

            // The box is cleared with allowSearch off, so the empty text neither resets keyword
            // nor shows history.
            if (allowSearch) {
                allowSearch = false;
                editInput.setQuery("", false);
                allowSearch = true;
            }
            // With allowSearch on, this setQuery already starts a search through the listener, so
            // performSearch with lang -1 starts no thread of its own; a specific lang always does.
            editInput.setQuery(rawWord, false);
            performSearch(rawWord, lang);
        }
    }

    /**
     * Works like the (String, int) overload with lang -1, but with no null check on editInput, so
     * the search bar must already exist.
     */
    public void performSearchOutside(String rawWord, String word) {

        keyword = rawWord;

        if (allowSearch) {
            allowSearch = false;
            editInput.setQuery("", false);
            allowSearch = true;
        }
        editInput.setQuery(rawWord, false);
        performSearch(rawWord, -1);
    }

    /**
     * With search true it delegates to performSearchOutside(String); otherwise it takes the same
     * steps inline. Both paths end up searching.
     */
    public void performSearchOutside(String rawWord, boolean search) {
        if (editInput == null) {
            use_lang = -1;
            keyword = rawWord;
        } else {
            keyword = rawWord;
            if (search) {
                performSearchOutside(rawWord);
            } else {
                if (allowSearch) {
                    allowSearch = false;
                    editInput.setQuery("", false);
                    allowSearch = true;
                }
                editInput.setQuery(rawWord, false);
                performSearch(rawWord, -1);
            }
        }
    }

    /**
     * Stores the word while editInput is null, otherwise silently clears and resets the box and
     * searches with language -1.
     */
    public void performSearchOutside(String rawWord) {
        if (editInput == null) {
            use_lang = -1;
            keyword = rawWord;
        } else {
            keyword = rawWord;
            if (allowSearch) {
                allowSearch = false;
                editInput.setQuery("", false);
                allowSearch = true;
            }
            editInput.setQuery(rawWord, false);
            performSearch(rawWord);
        }
    }


    public void performSearch(String rawWord) {
        performSearch(rawWord, -1);
    }

    /**
     * Runs searchForSuggestions on a new thread and posts the adapter, the trimmed word and the
     * language code to searchHandler with what = 3. Errors are sent as -2 (SQLite) or -3.
     */
    public void performSearch(final String rawWord, final int code) {

        final String hWord = rawWord.trim();

        Thread loadResultThread = new Thread() {
            public void run() {
                super.run();
                try {
                    SearchResults[] searchResultMap = SharedClass.dbConnect.searchForSuggestions(hWord, (SharedClass.suggest.startsWith("t")), SharedClass.pinyin_search);
                    if (searchResultMap == null) {
                        Message message = new Message();
                        message.what = -3;
                        searchHandler.sendMessage(message);
                    } else {
                        SharedClass.appendLog("search size " + searchResultMap.length);
                        // The word shown in the adapter is the live query text, unless that is
                        // blank or a specific language code was given; then the trimmed search
                        // word is used.
                        String show_word = editInput.getQuery().toString();
                        if (show_word == null || show_word.trim().length() == 0 || code != -1) {
                            show_word = hWord;
                        }
                        SearchListAdapter adapter = new SearchListAdapter(getActivity(), searchResultMap, SearchFragment.this, show_word);
                        Message message = new Message();
                        message.what = 3;
                        message.obj = adapter;

                        Bundle data = new Bundle();
                        data.putString("word", hWord);
                        data.putInt("lang", code);

                        message.setData(data);
                        message.obj = adapter;
                        searchHandler.sendMessage(message);
                    }
                } catch (SQLiteException e) {
                    SharedClass.appendLog(e);

                    Message message = new Message();
                    message.what = -2;
                    searchHandler.sendMessage(message);
                } catch (Exception e) {
                    SharedClass.appendLog(e);
                    Message message = new Message();
                    message.what = -3;
                    searchHandler.sendMessage(message);
                    SharedClass.appendLog(e);
                }
            }
        };

        // The thread starts only for a specific language, during an auto-run, or while typed
        // searches are off; otherwise the text listener started by setQuery has already queued the
        // same search.
        if (code != -1 || auto_run || !allowSearch) {
            loadResultThread.start();
        }
    }

    /**
     * Hides the keyboard and searches the current query text.
     */
    private void performSearch() {
        hideKeyboard();
        String rawWord = editInput.getQuery().toString();

        performSearch(rawWord);

    }

    private void showHistory() {
        showHistory(false);
    }

    /**
     * Does nothing unless the history database is open. Otherwise it wraps all history rows in one
     * SearchResults with id -2 and hands it to searchHandler like a search result.
     */
    private void showHistory(boolean highlight) {

        if (SharedClass.historyDB == null || !SharedClass.historyDB.isOpen()) {
            return;
        }

        final ArrayList<SearchResultList> list = SharedClass.historyDB.query(true);

        // The -2 id and the "history" label mark this group as the history list for
        // SearchListAdapter.
        SearchResults result = new SearchResults(-2, "history", list);
        SearchResults[] result_list = new SearchResults[1];
        result_list[0] = result;

        SearchListAdapter adapter = new SearchListAdapter(getActivity(), result_list, this, "");
        Message message = new Message();

        Bundle data = new Bundle();
        data.putString("word", "");
        // lang -2 makes searchHandler apply this adapter without comparing its empty word to the
        // query.
        data.putInt("lang", -2);

        message.what = 3;

        // When highlighting, the adapter's selected row is marked selected, but only while the
        // details pane is attached.
        if (highlight) {
            if (adapter.getSelectedView() != null) {
                DetailsFragment detailsFragment = (DetailsFragment) getChildFragmentManager().findFragmentById(R.id.details_fragment);
                if (detailsFragment != null && detailsFragment.isAdded()) {
                    adapter.getSelectedView().setSelected(true);
                }
            }
        }

        message.setData(data);
        message.obj = adapter;
        searchHandler.sendMessage(message);
    }

    /**
     * Hides the search overlay if it is showing.
     */
    public void clearSearch() {
        SharedClass.appendLog("clearSearch");
        if (checkSearch()) {
            parent_view.findViewById(R.id.search_container).setVisibility(View.GONE);
        }
    }

    private void handleAds() {
        if (isLarge) {
            generateAds();
        }
    }

    /**
     * Lets the activity switch typed searches on or off, e.g. while it sets the query itself.
     */
    public void setAllowSearch(boolean allow) {
        allowSearch = allow;
    }

    /**
     * The shading is cleared only once the overlay is no longer visible.
     */
    private void hideSearchEffect() {
        if (!checkSearch()) {
            adView_wrapper.setBackgroundColor(getResources().getColor(R.color.transparency));
            parent_view.findViewById(R.id.search_container).setBackgroundColor(getResources().getColor(R.color.transparency));
        }
    }

    /**
     * Shades the ad area and the overlay with click_effect while the overlay is visible.
     */
    private void showSearchEffect() {
        if (checkSearch()) {
            adView_wrapper.setBackgroundColor(getResources().getColor(R.color.click_effect));
            parent_view.findViewById(R.id.search_container).setBackgroundColor(getResources().getColor(R.color.click_effect));
        }
    }

    /**
     * Needs parent_view; true when the search overlay is showing.
     */
    public boolean checkSearch() {
        return parent_view.findViewById(R.id.search_container).getVisibility()==View.VISIBLE;
    }

    public void hideSearch() {
        hideSearch(true);
    }

    // to close search bar with keyboard
    public void hideSearch(final boolean allow) {
        // Searching is switched off while the overlay closes, so focus and text changes caused
        // here start nothing. It is then set to the caller's value.
        allowSearch = false;
        clearSearch();
        hideSearchEffect();
        hideKeyboard();
        if (editInput != null) {
            editInput.clearFocus();
        }

        allowSearch = allow;

        if (allow&&editInput != null) {
            // Installs a one-shot focus listener: the next time the expanded search box gains
            // focus while the overlay is hidden and the fragment is not paused, the overlay
            // reopens.
            editInput.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    SharedClass.appendLog("onFocusChange " + hasFocus + " " + MenuItemCompat.isActionViewExpanded(search_item) + " " + details_loading);
                    // During a details load, focus reopens the overlay only if searching is
                    // allowed.
                    if ((allowSearch || !details_loading) && !pause && hasFocus && MenuItemCompat.isActionViewExpanded(search_item) && !checkSearch()) {
                        parent_view.findViewById(R.id.search_container).setVisibility(View.VISIBLE);

                        // The listener removes itself so later focus changes do not reopen the
                        // overlay again.
                        editInput.setOnQueryTextFocusChangeListener(null);

                        // With text in the box, the existing results are scrolled to the top and
                        // shaded; with an empty box, the history list is shown.
                        if (editInput.getQuery().toString().length() > 0) {
                            if (mRecyclerView.getAdapter() != null) {
                                mRecyclerView.scrollToPosition(0);
                            }
                            showSearchEffect();
                        } else {
                            showHistory(true);
                        }
                    }
                }
            });
        }
    }

    /**
     * Rebinds the open word in the details pane and keeps the overlay as it was: shaded and
     * visible if it was showing, closed otherwise.
     */
    public void refresh() {
        if (word_id > -1 && detailsFragment != null) {
            boolean showKeyboard = false;
            if (parent_view.findViewById(R.id.search_container).getVisibility() == View.VISIBLE)
                showKeyboard = true;

            detailsFragment.setSearchFragment(this);
            detailsFragment.refreshView();
            detailsFragment.init();

            detailsFragment.initTitle();
            parent_view.findViewById(R.id.details_container).setVisibility(View.VISIBLE);

            if (showKeyboard) {
                showSearchEffect();
                parent_view.findViewById(R.id.search_container).setVisibility(View.VISIBLE);

            } else {
                hideSearch();
            }
        }
    }

    /**
     * Opens a result in the details pane on large layouts. Later clicks are ignored until
     * detailsFinishUpdate clears details_loading.
     */
    public void handleResultClick(String word_id_str, String word, View view) {

        if (!details_loading) {
            details_loading = true;

            detailsFragment.setSearchFragment(this);

            // A non-numeric id makes Integer.parseInt throw NumberFormatException. A negative id
            // is raised to 0, so word_id stays above -1 and refresh and readyHandler treat a word
            // as open.
            word_id = Integer.parseInt(word_id_str);
            if (word_id < 0) {
                word_id = 0;
            }

            click_word = word;

            detailsFragment.setId(word_id);
            detailsFragment.setWord(click_word);

            detailsFragment.refreshView();
            detailsFragment.init();

            detailsFragment.initTitle();
            parent_view.findViewById(R.id.details_container).setVisibility(View.VISIBLE);

            hideSearch();
        }
    }

    /**
     * Called when the details pane has finished loading. After recreation for pro users it
     * restores the overlay as saved; otherwise it closes the overlay a click left open.
     */
    public void detailsFinishUpdate(){
        SharedClass.appendLog("finish LOAD " + hide_keyboard + " " + recreate);
        // During recreation without pro, recreate and hide_keyboard are left as they are, and only
        // details_loading is cleared.
        if (recreate) {
            if (SharedClass.pro) {
                if (hide_keyboard)
                    hideSearch();
                else {
                    parent_view.findViewById(R.id.search_container).setVisibility(View.VISIBLE);
                    showSearchEffect();
                    showKeyboard();
                }

                recreate = false;
                hide_keyboard = false;
            }
        } else {
            if (details_loading) {
                hideSearch();
            }
        }

        details_loading = false;
    }

    /**
     * Hides the search app bar and removes the content's top margin so the content moves up into
     * its place.
     */
    public void hideBar() {

        CoordinatorLayout.LayoutParams lp2 = (CoordinatorLayout.LayoutParams) parent_view.findViewById(R.id.content_wrapper).getLayoutParams();
        lp2.setMargins(lp2.leftMargin, 0, lp2.rightMargin, lp2.bottomMargin);
        parent_view.findViewById(R.id.content_wrapper).setLayoutParams(lp2);

        parent_view.findViewById(R.id.appbar_search).setVisibility(View.GONE);
    }

    /**
     * Restores the top margin to the measured action bar height before showing the bar again.
     */
    public void showBar() {

        CoordinatorLayout.LayoutParams lp2 = (CoordinatorLayout.LayoutParams) parent_view.findViewById(R.id.content_wrapper).getLayoutParams();
        lp2.setMargins(lp2.leftMargin, (int)SharedClass.action_bar_height, lp2.rightMargin, lp2.bottomMargin);

        parent_view.findViewById(R.id.content_wrapper).setLayoutParams(lp2);



        parent_view.findViewById(R.id.appbar_search).setVisibility(View.VISIBLE);
    }

    /**
     * Asks for a new native ad unless the user is pro.
     */
    public void refreshAds() {


        if (!SharedClass.pro) {
            getNativeAds();
        }
    }

    /**
     * Shows the keyboard and selects all query text; a missing text view or failed cast is
     * ignored.
     */
    public void forceShowKeyboard() {
        showKeyboard();


        try {

            if (editInput != null) {
                if (editInput.findViewById(R.id.search_src_text) != null) {
                    ((AutoCompleteTextView) editInput.findViewById(R.id.search_src_text)).selectAll();
                }
            }
        } catch (Exception e){}
    }

    public DetailsFragment getDetailsF() {
        return detailsFragment;
    }
}
