/*
 * Runs the main dictionary screen. It builds a collapsing app bar with a brand image, a floating
 * button that opens the search activity, and a child fragment in the suggestion container. At
 * layout time the brand image is scaled to a fraction of the screen width, and onOffsetChanged
 * then narrows its padding and height as the bar collapses. Status codes passed to sendHandler
 * reach MyHandler, which sets allowSearch and, 100 ms later through a Timer, triggers
 * readyHandler. readyHandler hides the splash, reveals and refreshes suggestions, shows the
 * button, reports launch time and opens any pending app-indexed word. The options menu and the pop
 * methods move between the child back stack and other activities.
 */
package com.drabetia.dictionary.english;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Ad control (stopAds, destroyAds, showAds, hideAds), tracking and several layout flags come from
 * AdsFragment. The fragment registers itself as the AppBarLayout offset listener in onCreateView.
 */
public class MainFragment extends AdsFragment implements AppBarLayout.OnOffsetChangedListener {

    /**
     * Child fragment manager, taken in onCreate. The pop and query methods check it for null, so
     * calls made before onCreate fall back to an empty back stack or this class's name.
     */
    FragmentManager child_fm;
    /**
     * Saved in onCreateOptionsMenu and released in onDestroy.
     */
    Menu menu;
    SearchFragment translate_f;
    DetailsFragment basic_f;
    /**
     * Either added to the fragment_suggest container in onActivityCreated or found again by tag
     * after recreation. readyHandler, refreshWord, refreshAd and updateFABSpace all check it for
     * null before use.
     */
    SuggestionFragment suggestion_f;
    FloatingActionButton fab;
    /**
     * Horizontal padding that centres the brand image when the bar is fully expanded, equal to
     * (screen_w - width) / 2. onOffsetChanged scales it toward 0 as the bar collapses.
     */
    int brand_padding;
    /**
     * Brand image height measured after the first layout. While it is still 0, onOffsetChanged
     * skips the height step.
     */
    int brand_h;
    int random_id;
    /**
     * readyHandler subtracts this from the current time to report how long the launch took.
     */
    long start_time;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Taken before super.onCreate so the measured launch time also covers the superclass
        // setup.
        start_time = System.currentTimeMillis();

        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu and onOptionsItemSelected are called for this
        // fragment.
        setHasOptionsMenu(true);

        Random random = new Random();
        random_id = random.nextInt();

        SharedClass.first_load = false;
        SharedClass.show_highlight = false;
        has_search_ads = false;

        // onResume shows the rate dialog only while pause is true, so clearing it here stops the
        // first resume from showing it.
        pause = false;
        pausing = false;

        // Fetched here so it exists before onActivityCreated adds or looks up the suggestion
        // fragment.
        child_fm = getChildFragmentManager();

        // Drops banner messages once the activity or the inflated view is gone. Any other message
        // goes to the base Handler handling.
        banner_callback = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (getActivity() == null || parent_view == null)
                    return;
                super.handleMessage(msg);
            }
        };

        SharedClass.appendLog("create ");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated root is kept in the inherited parent_view, and every later findViewById
		// lookup goes through it.
		parent_view = inflater.inflate(R.layout.main, container, false);

        SharedClass.appendLog("create view");

        // Returns false, so touches are not consumed and the view's normal touch handling still
        // runs.
        parent_view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        // The button starts out GONE and only becomes visible through fab_handler, for example
        // from showActionBar or the pop methods.
        fab = (FloatingActionButton) parent_view.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSearchFragment();

            }
        });

        // hide
        fab.setVisibility(View.GONE);

        // The ad view starts hidden. The next line assumes the collapsing toolbar's direct parent
        // is an AppBarLayout; that cast breaks if the layout nests them differently, and it
        // registers onOffsetChanged for every scroll of the bar.
        parent_view.findViewById(R.id.adView).setVisibility(View.GONE);
        ((AppBarLayout) parent_view.findViewById(R.id.collapsing_toolbar).getParent()).addOnOffsetChangedListener(this);

        return parent_view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Setup is skipped completely while the activity is finishing, so no child fragment is
        // added and no listener is registered.
        if (getActivity().isFinishing())
            return;
        SharedClass.appendLog("Main onActivityCreated ");

        setActionBar();

        // setTransitionName exists only from API 21, which is why the version check is needed.
        if (isLarge && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            parent_view.findViewById(R.id.toolbar).setTransitionName("TransitionView");

        // After recreation the child manager restores its own fragments. Looking the fragment up
        // by tag here stops a second copy from being added on top.
        if (savedInstanceState != null) {
            suggestion_f = (SuggestionFragment) child_fm.findFragmentByTag("SuggestionFragment");
        }

        // A fragment is only added when none was found. The tag must match the one used in the
        // lookup above.
        if (suggestion_f == null) {
            suggestion_f = new SuggestionFragment();
            FragmentTransaction transaction = child_fm.beginTransaction();
            transaction.add(R.id.fragment_suggest, suggestion_f, "SuggestionFragment");
            transaction.commit();
        }

        // set content after layout initialise
        ViewTreeObserver vto = parent_view.getViewTreeObserver();
        // View sizes are only known after layout, so the brand height and toolbar height are read
        // here rather than straight away.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            public void onGlobalLayout() {

                // The fragment may have been detached before the first layout pass.
                if (parent_view == null || getActivity() == null)
                    return;

                // The listener removes itself on its first call, so the body runs once.
                // removeOnGlobalLayoutListener was added in API 16, and older releases only have
                // the removeGlobalOnLayoutListener name.
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        parent_view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        parent_view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                } catch (NoSuchMethodError | Exception e) {

                    // fall back to the old removal method
                    parent_view.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                }

                // Any exception in this block is ignored, so a failed lookup or cast leaves
                // brand_h at 0 and the action bar height unchanged instead of crashing.
                try {
                    // put navigation bar after toolbar
                    CoordinatorLayout.LayoutParams lp2 = (CoordinatorLayout.LayoutParams) parent_view.findViewById(R.id.scroll_view_collapse).getLayoutParams();
                    // Pushes the scrolling content down by action_bar_height2 so that it starts
                    // below the toolbar.
                    lp2.setMargins(lp2.leftMargin, (int) getResources().getDimension(R.dimen.action_bar_height2), lp2.rightMargin, lp2.bottomMargin);
                    parent_view.findViewById(R.id.scroll_view_collapse).setLayoutParams(lp2);

                    TypedValue tv = new TypedValue();
                    // The theme's actionBarSize is converted to pixels, with the dimen resource as
                    // the fallback. onOffsetChanged uses the result as the smallest height the
                    // brand image may shrink to.
                    if (getActivity().getTheme().resolveAttribute(R.attr.actionBarSize, tv, true)) {
                        SharedClass.action_bar_height = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
                    } else {
                        SharedClass.action_bar_height = getResources().getDimension(R.dimen.action_bar_height);
                    }

                    ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);

                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    }

                    // Once this is non-zero, onOffsetChanged starts shrinking the image height as
                    // well as its padding.
                    brand_h = parent_view.findViewById(R.id.brand_img).getHeight();
                } catch (Exception e) {

                }


            }
        });

        // Sets the brand width as a share of screen width. Phones use 80%. Both large flags use
        // 50%, while in landscape isLarge2 uses 40% and isLarge uses 30%. isLarge2 is checked
        // first, so it wins when both flags are set. Example: screen_w 1080 on a phone gives 864.
        int width = (int) (0.8f * screen_w);
        if (isLarge2) {
            width = (int) (0.5f * screen_w);

            if (SharedClass.isLandscape(getActivity()))
                width = (int) (0.4f * screen_w);
        } else if (isLarge) {
            width = (int) (0.5f * screen_w);

            if (SharedClass.isLandscape(getActivity()))
                width = (int) (0.3f * screen_w);

        }


        LinearLayout.LayoutParams lp_brand = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);

        // Example: (1080 - 864) / 2 = 108 pixels on each side.
        brand_padding = (int) ((screen_w - width) / 2);
        parent_view.findViewById(R.id.brand_img).setLayoutParams(lp_brand);

        // The cast requires R.drawable.brand to be a bitmap resource. Any other drawable type
        // would throw ClassCastException.
        Drawable drawable = ContextCompat.getDrawable(getActivity(), R.drawable.brand);
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();

        SharedClass.appendLog(width + " w " + drawable.getIntrinsicWidth());
        // The height is scaled by the same factor as the width to keep the aspect ratio. Example:
        // a 400x100 image at width 864 gives scale 2.16 and sizeY = round(216.0) = 216.
        float scale = (float) width * 1.0f / drawable.getIntrinsicWidth();
        int sizeX = width;
        int sizeY = Math.round(drawable.getIntrinsicHeight() * scale);
        SharedClass.appendLog(sizeX + " " + sizeY);

        // Passing false turns off filtering, so the scaled pixels are sampled without smoothing.
        Bitmap bitmapResized = Bitmap.createScaledBitmap(bitmap, sizeX, sizeY, false);
        drawable = new BitmapDrawable(getResources(), bitmapResized);

        ((ImageView) parent_view.findViewById(R.id.brand_img)).setImageDrawable(drawable);


        // Padding goes on the wrapper rather than the image, so onOffsetChanged can shrink it
        // without resizing the bitmap.
        parent_view.findViewById(R.id.brand_img_wrapper).setPadding(brand_padding, 0, brand_padding, 0);

        checkScreenWidth2();

        sendScreenView();

    }

    @Override
    public void onStop() {
        SharedClass.appendLog("on stop " + getActivity().isFinishing() + " ");
        super.onStop();
    }

    @Override
    public void onStart() {
        SharedClass.appendLog("on start ");
		// The inherited pausing flag is cleared on both start and resume.
		pausing = false;
        super.onStart();

    }

    @Override
    public void onResume() {
        super.onResume();
		pausing = false;
        SharedClass.appendLog("on resume");

        // When the inherited pause flag is set, coming back shows the rate dialog. The next line
        // then clears the flag.
        if (pause) {
            SharedClass.showRateDialog(getActivity());
        }

        pause = false; // no matter what
    }

    @Override
    public void onPause() {

        super.onPause();
        SharedClass.appendLog("on pause " + getActivity().isFinishing());
        // Called on every pause, not only when the activity is finishing.
        SharedClass.setCelebrated(getActivity());

        // Ads stop on every pause but are only destroyed when the activity is finishing, so a
        // plain pause can resume the same ads.
        stopAds();

        if (getActivity().isFinishing()) {
            // recycle
            destroyAds();
        }
    }

    @Override
    public void onDestroy() {

        menu = null;
        // Fragment references are dropped and the inherited get_ads flag is set before the
        // superclass tears down.
        get_ads = true;
        translate_f = null;
        suggestion_f = null;
        fab = null;

        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu_bar, MenuInflater inflater) {

        menu = menu_bar;
        inflater.inflate(R.menu.main_options, menu_bar);
        SharedClass.appendLog("onCreateOptions");

        super.onCreateOptionsMenu(menu_bar, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays true for every item handled here. Unknown items return whatever the superclass
        // reports.
        boolean complete = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().onBackPressed();
                break;

            case R.id.history_option:
                // History opens only when the history database exists. Otherwise the click does
                // nothing but is still reported as handled.
                if (SharedClass.historyDB != null) {
                    Intent intent = new Intent(getActivity(), History.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // Request codes 0 (history), 3 (settings) and 8 (search) are started through
                    // the activity, so results go to the activity's onActivityResult and not to
                    // this fragment.
                    getActivity().startActivityForResult(intent, 0);
                    SharedClass.slideInTransition(getActivity(), true);
                }
                break;
            case R.id.phrasebook_option:
                SharedClass.openPhrasebook(getActivity());
                break;
            case R.id.analyzer_option:
                SharedClass.openAnalyzer(getActivity());
                break;

            case R.id.setting_option:
                Intent intent = new Intent(getActivity(), Settings.class);
                getActivity().startActivityForResult(intent, 3);
                SharedClass.slideInTransition(getActivity(), true);
                break;
            default:
                complete = super.onOptionsItemSelected(item);
                break;
        }

        return complete;
    }

    /**
     * Pro users get their ads hidden and everyone else gets them shown.
     */
    public void controlAds() {
        if (SharedClass.pro) {
            hideAds();
        } else {
            showAds();
        }
    }

    /**
     * Binds to the looper of the thread that builds the fragment. MyHandler's TimerTask posts here
     * from the timer thread, so the UI work below runs on that looper instead.
     */
    Handler readyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Guards against the fragment being detached or the activity closing during the 100 ms
            // delay.
            if (isAdded() == false || getActivity() == null || getActivity().isFinishing() || parent_view == null)
                return;

            // The cast requires the host activity to be a BravoDict. Ads are only generated once
            // search is allowed and the user is not pro.
            if (allowSearch && !SharedClass.pro) {
                ((BravoDict) getActivity()).generateAds();
            }

            // The splash is a static view on BravoDict. A visible splash plays anim_tran_out and
            // becomes GONE when the animation ends. A hidden one becomes GONE straight away. The
            // end callback checks for null again because the static can change while the animation
            // runs.
            if (BravoDict.splash != null) {
                SharedClass.appendLog("Main readyHandler found splash");
                if (BravoDict.splash.getVisibility() == View.VISIBLE) {

                    SharedClass.appendLog("Main readyHandler HIDE splash");

                    // remove from main
                    final Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_tran_out);
                    anim.setFillAfter(false);
                    anim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            if (BravoDict.splash != null) {
                                BravoDict.splash.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });

                    BravoDict.splash.startAnimation(anim);

                } else {
                    BravoDict.splash.setVisibility(View.GONE);
                }
            }

            DisplayMetrics displaymetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            int screen_w = displaymetrics.widthPixels;
            int screen_h = displaymetrics.heightPixels;

            SharedClass.appendLog("Main readyHandler  " + getClass().getSimpleName() + " 1");

            // eliminate old suggestion
            parent_view.findViewById(R.id.fragment_suggest).setVisibility(View.INVISIBLE);

            // The first branch runs only when fragment_suggest holds no fragment. Once the
            // SuggestionFragment added in onActivityCreated is attached, getCurrentFragment
            // returns its class name and the else branch runs.
            if (getCurrentFragment().equals("MainFragment")) {
                if (allowSearch) {
                    // showActionBar ignores its argument and only shows the floating button.
                    showActionBar(true);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        // Fades the container in over 500 ms. It stays INVISIBLE until the
                        // animation ends, then is shown and refreshed.
                        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_tran_in);
                        anim.setFillAfter(false);
                        anim.setDuration(500);
                        anim.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                parent_view.findViewById(R.id.fragment_suggest).setVisibility(View.VISIBLE);

                                if (suggestion_f != null) {
                                    suggestion_f.refresh();
                                }
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });

                        parent_view.findViewById(R.id.fragment_suggest).startAnimation(anim);
                    } else {
                        parent_view.findViewById(R.id.fragment_suggest).setVisibility(View.VISIBLE);

                        if (suggestion_f != null) {
                            suggestion_f.refresh();
                        }
                    }
                }

            } else {
                if (allowSearch) {
                    showActionBar(false);
                    parent_view.findViewById(R.id.fragment_suggest).setVisibility(View.VISIBLE);
                    if (suggestion_f != null) {
                        suggestion_f.refresh();
                    }

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    }
                }
            }

            // loading speed sent only when ready
            if (SharedClass.isFullTracker) {
                String manufacturer = Build.MANUFACTURER;
                String model = Build.MODEL;
                String model_name = "";

                if (model.startsWith(manufacturer)) {
                    model_name = SharedClass.capitalize(model);
                } else {
                    model_name = SharedClass.capitalize(manufacturer) + " " + model;
                }

                long end_time = System.currentTimeMillis();
                sendTrackerEvent("App launching time in second", model_name, "" + String.format("%.1f", (end_time - start_time) / 1000.0f), Build.VERSION.SDK_INT);
            }

            // app indexing
            if (allowSearch && app_index) {
                handleAppIndexing(keyword2);
            }

            super.handleMessage(msg);
        }
    };

    /**
     * A message with what == -1 hides the button and any other value shows it. A bare new
     * Message() has what 0, so every sender here shows the button. Above API 10 the animated hide
     * and show are used.
     */
    Handler fab_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (isAdded() == false || getActivity() == null || getActivity().isFinishing() || parent_view == null)
                return;

            if (msg.what == -1) {
                if (fab.getVisibility() == View.VISIBLE) {
                    if (android.os.Build.VERSION.SDK_INT > 10)
                        fab.hide();
                    else
                        fab.setVisibility(View.GONE);
                }
            } else {
                if (fab.getVisibility() != View.VISIBLE) {
                    if (android.os.Build.VERSION.SDK_INT > 10)
                        fab.show();
                    else
                        fab.setVisibility(View.VISIBLE);
                }
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Maps a stored ordinal back to a constant. It overloads the built-in valueOf(String) with an
     * int version.
     */
    public enum PurchaseState {
        PURCHASED,
        CANCELED,
        REFUNDED;

        // Converts from an ordinal value to the PurchaseState
        public static PurchaseState valueOf(int index) {
            PurchaseState[] values = PurchaseState.values();
            // Out-of-range input falls back to CANCELED. For example, 2 gives REFUNDED while 3 and
            // -1 both give CANCELED.
            if (index < 0 || index >= values.length) {
                return CANCELED;
            }
            return values[index];
        }
    }

    private String keyword;
    /**
     * Word read by readyHandler's app indexing step. It is set by setWord or setAppIndexingWord.
     */
    private String keyword2;

    public void setKeyword(String text) {
    }

    public void setWord(String word) {
        keyword2 = word;

        if (allowSearch) {
        }
    }

    public FragmentManager getOwnManager() {
        return child_fm;
    }

    /**
     * Launches SearchActivity with the extra shared=false and request code 8. Because it starts
     * through the activity, the result goes there.
     */
    private void showSearchFragment() {
        Intent intent = new Intent(getActivity(), SearchActivity.class);
        intent.putExtra("shared", false);
        getActivity().startActivityForResult(intent, 8);

        slideInTransition();
    }

    /**
     * Reports 0 when the child manager is not yet set.
     */
    public int getBackStackCount() {
        if (child_fm != null)
            return child_fm.getBackStackEntryCount();
        else
            return 0;
    }

    /**
     * When the current child is the SearchFragment, the method only shows the collapse view and
     * returns, without popping or touching the button. Otherwise it pops one entry and then shows
     * the button if it is hidden.
     */
    public void popFragment() {

        SharedClass.appendLog("popFragment");

        if (child_fm != null) {
            if (getCurrentFragment().equals("SearchFragment")) {
                parent_view.findViewById(R.id.scroll_view_collapse).setVisibility(View.VISIBLE);
                hideSearchBar();
                return;
            } else {
                if (getCurrentFragment().equals("DetailsFragment")) {
                    showElevation();
                }

                // The immediate pop finishes before the method returns, so getCurrentFragment
                // reflects the new state straight afterwards.
                child_fm.popBackStackImmediate();
            }
        }

        if (fab.getVisibility() != View.VISIBLE) {
            fab_handler.sendMessage(new Message());
        }

    }

    public void popAllFragment() {
        if (child_fm != null) {
            // Each immediate pop lowers the entry count at once, which is what lets the loop
            // condition reach 0.
            while (child_fm.getBackStackEntryCount() > 0) {
                child_fm.popBackStackImmediate();
            }
        }

        parent_view.findViewById(R.id.scroll_view_collapse).setVisibility(View.VISIBLE);

        if (fab.getVisibility() != View.VISIBLE) {
            fab_handler.sendMessage(new Message());
        }
    }

    /**
     * Returns the simple class name of the fragment in fragment_suggest. An empty container gives
     * MainFragment, and a missing manager gives this class's own name. Callers compare against
     * string literals, so renaming a child fragment class changes which branch they take.
     */
    public String getCurrentFragment() {

        String name;
        if (child_fm != null) {
            Fragment frag = child_fm.findFragmentById(R.id.fragment_suggest);

            if (frag != null)
                name = frag.getClass().getSimpleName();
            else
                name = "MainFragment";
        } else {
            name = getClass().getSimpleName();
        }

        return name;
    }


    public SearchFragment getTranslateFragment() {
        return translate_f;
    }

    public DetailsFragment getBasicFragment() {
        return basic_f;
    }

    public void showSearchBar() {
    }

    public void hideSearchBar() {
    }

    /**
     * Slides the button's bottom margin by space over 300 ms and forwards the same space to the
     * suggestions. fab_move records whether the button is currently raised. A positive space acts
     * only when it is down, and zero or negative acts only when it is up, so repeated calls with
     * the same sign do nothing. Example: margin 16 with space 50 ends at 66, and a later space of
     * -50 returns it to 16.
     */
    public void updateFABSpace(final int space) {

        if (fab == null)
            return;

        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) fab.getLayoutParams();
        final int start_value = params.bottomMargin;

        if (space <= 0 && fab_move) {
            fab_move = false;

            Animation slide = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation transformation) {
                    CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) fab.getLayoutParams();
                    // start_value is captured when the call is made, and interpolatedTime runs
                    // from 0 to 1, so the last frame leaves the margin at start_value + space.
                    params.bottomMargin = start_value + (int) (space * interpolatedTime);
                    fab.setLayoutParams(params);
                }
            };
            slide.setDuration(300);

            fab.startAnimation(slide);
            if (suggestion_f != null)
                suggestion_f.updateSpace(space);
        } else if (space > 0 && !fab_move) {
            fab_move = true;

            Animation slide = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation transformation) {
                    CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) fab.getLayoutParams();
                    params.bottomMargin = start_value + (int) (space * interpolatedTime);
                    fab.setLayoutParams(params);
                }
            };
            slide.setDuration(300);

            fab.startAnimation(slide);
            if (suggestion_f != null)
                suggestion_f.updateSpace(space);
        }


    }

    /**
     * Elevation is set only on API 21 and later. Any exception is ignored.
     */
    public void hideElevation() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ViewCompat.setElevation(parent_view.findViewById(R.id.collapsing_toolbar), 0);
                ViewCompat.setElevation(parent_view.findViewById(R.id.toolbar), 0);
            }

        } catch (Exception e) {

        }
    }

    public void showElevation() {


    }

    /**
     * MyHandler sets this true for code 0 and false for codes -1, -2 and -4. It gates ad
     * generation, the suggestion reveal and app indexing.
     */
    private boolean allowSearch = false;

    private void showActionBar(boolean animate) {
        // A default message has what 0, so fab_handler shows the button.
        fab_handler.sendMessage(new Message());
    }

    private boolean fab_move = false;

    /**
     * verticalOffset is 0 when the bar is fully expanded and falls to -(collapsing height -
     * toolbar height) when it is fully collapsed. That makes ratio run from 1 down to 0. Example:
     * heights 400 and 150 give a range of 250, so an offset of -125 gives ratio 0.5 and padding
     * 108 * 0.5 = 54.
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        if (verticalOffset == (parent_view.findViewById(R.id.collapsing_toolbar).getHeight() - parent_view.findViewById(R.id.toolbar).getHeight()) * -1) {
        }

        int offset = verticalOffset * -1;
        float ratio = 1f - (offset * 1.0f / (parent_view.findViewById(R.id.collapsing_toolbar).getHeight() - (parent_view.findViewById(R.id.toolbar).getHeight())));
        if (brand_padding > 0)
            parent_view.findViewById(R.id.brand_img_wrapper).setPadding((int) (brand_padding * ratio), 0, (int) (brand_padding * ratio), 0);


        if (brand_h > 0) {
            // The 1.18 factor keeps the image at full height until ratio falls below about 0.85,
            // then shrinks it. It never goes below the action bar height. Example: ratio 0.5 gives
            // 0.59, and 216 * 0.59 is about 127, which is raised to an action bar height of 147.
            ratio = Math.min(1.18f * ratio, 1.0f);

            LinearLayout.LayoutParams lp_brand = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int) Math.max(brand_h * ratio, SharedClass.action_bar_height));
            // the listener runs on every layout: setting unchanged params would request layout forever
            if (parent_view.findViewById(R.id.brand_img).getLayoutParams().height != lp_brand.height)
                parent_view.findViewById(R.id.brand_img).setLayoutParams(lp_brand);
        }

    }

    /**
     * Uses the same ordinal mapping as PurchaseState. Out-of-range values give RESULT_ERROR: 3
     * gives RESULT_BILLING_UNAVAILABLE, while 7 and -1 give RESULT_ERROR.
     */
    public enum ResponseCode {
        RESULT_OK, // 0
        RESULT_USER_CANCELED, // 1
        RESULT_SERVICE_UNAVAILABLE, // 2
        RESULT_BILLING_UNAVAILABLE, // 3
        RESULT_ITEM_UNAVAILABLE, // 4
        RESULT_DEVELOPER_ERROR, // 5
        RESULT_ERROR; // 6

        // Converts from an ordinal value to the ResponseCode
        public static ResponseCode valueOf(int index) {
            ResponseCode[] values = ResponseCode.values();
            if (index < 0 || index >= values.length) {
                return RESULT_ERROR;
            }
            return values[index];
        }
    }

    public void refreshWord() {
        if (suggestion_f != null)
            suggestion_f.refresh();
    }

    public void refreshAd() {
        if (suggestion_f != null)
            suggestion_f.refreshAd();
    }

    /**
     * app_index marks a pending indexed word for readyHandler. The title and word fields hold the
     * indexing session that updateAppIndexing last started.
     */
    private boolean app_index = false;
    private String app_index_title = "";
    private String app_index_word = "";

    /**
     * Tries to read the argument as a numeric id first. If parsing fails, including on null,
     * wordId stays -1, the id is looked up by word and the word is opened. A numeric id is passed
     * through migrateOldFavorite, and the entry is opened with the text looked up for that id. The
     * literal "-1" parses but still follows the lookup-by-word path.
     */
    private void handleAppIndexing(String keyword2) {

        int wordId = -1;
        SharedClass.appendLog("handleAppIndexing " + keyword2);

        try {
            wordId = Integer.parseInt(keyword2);
        } catch (Exception e) {

        }

        if (wordId == -1) {
            wordId = SharedClass.dbConnect.getIdByWord(keyword2);
            SharedClass.openWord(getActivity(), "" + wordId, keyword2, null, 6);
        } else {

            String id_str = SharedClass.dbConnect.migrateOldFavorite(keyword2);
            // An empty result keeps the parsed number as the id, and a non-empty result replaces
            // it.
            if (id_str.length() > 0) {
                wordId = Integer.parseInt(id_str);
            }

            SharedClass.openWord(getActivity(), "" + wordId, SharedClass.dbConnect.getWordById("" + wordId), null, 6);
        }


        // report to track
        try {
            // Tracking failures are ignored, so a missing word does not interrupt the open that
            // already happened.
            sendTrackerEvent("App Indexing", "Search Word", SharedClass.dbConnect.getWordById("" + wordId), 1);
        } catch (Exception e) {

        }
    }

    /**
     * The flag is set both globally and locally. If search is not allowed yet, readyHandler
     * handles the word once it is.
     */
    public void setAppIndexingWord(String word) {

        SharedClass.app_index = true;
        keyword2 = word;
        app_index = true;
        SharedClass.appendLog("setAppIndexingWord " + word);

        if (allowSearch) {
            handleAppIndexing(word);
        }

    }

    /**
     * Does nothing when the title is unchanged. Otherwise it ends the previous session, unless
     * there was none (empty title), and starts a new one, recording both the title and the query.
     */
    private void updateAppIndexing(String new_query, String new_title) {

        if (new_title.equals(app_index_title) == false) {
            if (app_index_title.length() > 0)
                endAppIndexing(app_index_word, app_index_title);

            app_index_title = new_title;

            startAppIndexing(new_query, app_index_title);
            app_index_word = new_query;
        }

    }

    /**
     * Handles the startup status codes posted through sendHandler. Code 0 allows search. Code -1
     * disallows it and may show an error dialog. Code -2 shows R.string.db_notfound. Code -4 shows
     * R.string.db_no_space2. Each of these four schedules readyHandler 100 ms later, so
     * readyHandler runs whether or not loading succeeded.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {

            // Messages that arrive after the fragment starts leaving or the activity finishes are
            // dropped.
            if (getActivity() == null || getActivity().isFinishing() || isRemoving())
                return;

            Bundle data = msg.getData();
            switch (msg.what) {
                case 0:
                    allowSearch = true;
                    SharedClass.appendLog("allow search");

                    // dismiss loading
                    try {
                        // A one-shot Timer runs the task on its own thread after 100 ms. The task
                        // posts to readyHandler and then cancels the timer, which ends that
                        // thread.
                        final Timer timer = new Timer();
                        TimerTask task = new TimerTask() {
                            @Override
                            public void run() {
                                readyHandler.sendMessage(new Message());
                                timer.cancel();
                            }
                        };

                        timer.schedule(task, 100);
                    } catch (Exception e) {

                    }


                    if (getActivity() != null) {
                        DisplayMetrics displaymetrics = new DisplayMetrics();
                        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                        int screen_w = displaymetrics.widthPixels;
                        int screen_h = displaymetrics.heightPixels;

                        // if large, follow the user orientation; otherwise, lock to portrait
                        if (isLarge)
                            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                        else
                            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                    break;

                case -1:

                    allowSearch = false;

                    // dismiss loading
                    try {
                        final Timer timer = new Timer();
                        TimerTask task = new TimerTask() {
                            @Override
                            public void run() {
                                readyHandler.sendMessage(new Message());
                                timer.cancel();
                            }
                        };

                        timer.schedule(task, 100);
                    } catch (Exception e) {

                    }

                    DisplayMetrics displaymetrics = new DisplayMetrics();
                    getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                    int screen_w = displaymetrics.widthPixels;
                    int screen_h = displaymetrics.heightPixels;

                    // follow the user orientation on large screens
                    if (isLarge)
                        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);

                    // The dialog appears only when the message's data carries an "error" string,
                    // and that string is shown as its text.
                    if (data != null && data.getString("error") != null) {
                        // ERROR DIALOG
                        final String message = data.getString("error");

                        if (getActivity() != null && !getActivity().isFinishing() && !isRemoving()) {
                            try {
                                LayoutInflater li = (LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);

                                AlertDialog.Builder rate_dialog = new AlertDialog.Builder(getActivity());
                                rate_dialog.setTitle(R.string.sorry);
                                rate_dialog.setMessage(message);
                                rate_dialog.setNeutralButton(
                                        getActivity().getResources().getString(R.string.close),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                AlertDialog alertDialog = rate_dialog.create();
                                alertDialog.show();

                            } catch (Exception e) {

                            }
                        }
                    }

                    // Ads are hidden for pro users even when loading failed.
                    if (SharedClass.pro)
                        hideAds();

                    break;

                case -2:
                    allowSearch = false;

                    // dismiss loading
                    try {
                        final Timer timer = new Timer();
                        TimerTask task = new TimerTask() {
                            @Override
                            public void run() {
                                readyHandler.sendMessage(new Message());
                                timer.cancel();
                            }
                        };

                        timer.schedule(task, 100);
                    } catch (Exception e) {

                    }

                    // The rotation change and the dialog both need a live activity, so both sit
                    // behind this check.
                    if (getActivity() != null && !getActivity().isFinishing() && !isRemoving()) {
                        if (isLarge)
                            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);

                        try {
                            AlertDialog.Builder rate_dialog = new AlertDialog.Builder(getActivity());
                            rate_dialog.setTitle(R.string.sorry);
                            rate_dialog.setMessage(R.string.db_notfound);
                            rate_dialog.setNeutralButton(
                                    getActivity().getResources().getString(R.string.close),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                            AlertDialog alertDialog = rate_dialog.create();
                            alertDialog.show();
                        } catch (Exception e) {
                        }
                    }
                    break;

                case -3:

                    if (getActivity() != null && !getActivity().isFinishing() && !isRemoving()) {
                    }

                    break;

                case -4:
                    allowSearch = false;

                    // dismiss loading
                    try {
                        final Timer timer = new Timer();
                        TimerTask task = new TimerTask() {
                            @Override
                            public void run() {
                                readyHandler.sendMessage(new Message());
                                timer.cancel();
                            }
                        };

                        timer.schedule(task, 100);
                    } catch (Exception e) {

                    }

                    displaymetrics = new DisplayMetrics();
                    getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                    screen_w = displaymetrics.widthPixels;
                    screen_h = displaymetrics.heightPixels;

                    // follow the user orientation on large screens
                    if (isLarge)
                        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);

                    // ERROR DIALOG
                    final String message = data.getString("error");

                    if (getActivity() != null && !getActivity().isFinishing() && !isRemoving()) {
                        try {
                            LayoutInflater li = (LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);

                            AlertDialog.Builder rate_dialog = new AlertDialog.Builder(getActivity());
                            rate_dialog.setTitle(R.string.sorry);
                            // The dialog text comes from the db_no_space2 resource and not from
                            // the message's data.
                            rate_dialog.setMessage("" + getActivity().getResources().getString(R.string.db_no_space2));
                            rate_dialog.setNeutralButton(
                                    getActivity().getResources().getString(R.string.close),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                            AlertDialog alertDialog = rate_dialog.create();
                            alertDialog.show();
                        } catch (Exception e) {
                        }
                    }

                    if (SharedClass.pro)
                        hideAds();
                    break;

            }

            super.handleMessage(msg);
        }
    }

    /**
     * Handler.sendMessage may be called from any thread. The message is queued to MyHandler on the
     * looper it was built on.
     */
    public void sendHandler(Message msg) {
        SharedClass.appendLog("sendHandler");
        handler.sendMessage(msg);
    }

    /**
     * Created when the fragment is built, so it shares a looper with readyHandler and fab_handler.
     */
    MyHandler handler = new MyHandler();

}
