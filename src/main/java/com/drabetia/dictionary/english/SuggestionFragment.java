/*
 * Shows one random dictionary entry on a card, with buttons to load another entry, open the entry,
 * open history or open the analyzer, and an ad slot below. Tapping refresh sets working, runs
 * getRandomWordRunnable on a new thread that queries SharedClass.dbConnect, and posts the word,
 * its id and formatted definition lines to updateUI_handler, which rebuilds def_wrapper and clears
 * working. Ad results arrive through banner_callback and native_callback, installed in onCreate,
 * where msg.what > 0 means an ad loaded and ads_container is shown, otherwise hidden. tap_word
 * blocks repeated navigation taps until onResume resets it, and updateSpace animates the bottom
 * padding.
 */
package com.drabetia.dictionary.english;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class SuggestionFragment extends AdsFragment {
    LayoutInflater inflater;
    Animation animate_show, animate_hide;
    /**
     * True while a random-word lookup is in flight, so a second refresh tap is ignored; set by the
     * refresh click and cleared by updateUI_handler after either outcome.
     */
    boolean working = false;
    /**
     * The entry currently on the card; id is kept as a string and parsed with Integer.parseInt
     * when opening ResultDetails, so it must hold a number by then.
     */
    String word, id;
    /**
     * Set just before another screen is launched so a double tap cannot start it twice; reset in
     * onResume when the user comes back.
     */
    boolean tap_word;
    /**
     * Current bottom padding of parent_view; its base value is set in onActivityCreated and
     * updateSpace moves it up or down from there.
     */
    int paddingBottom = 0;
    /**
     * Running total of the extra padding added by updateSpace since the last updateSpace(0), which
     * removes exactly this amount.
     */
    int added_space = 0;
    /**
     * Title size in pixels before any font scaling, so refresh scales from this base instead of
     * compounding on an already scaled size.
     */
    float original_text_size;


    public static SuggestionFragment newInstance() {
        SuggestionFragment fragment = new SuggestionFragment();
        return fragment;
    }

    public SuggestionFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        get_ads = true;
        special = true;
        // Banner result handler; the null checks skip the work when the fragment is detached or
        // its views are not built yet, since adView_wrapper is only assigned in onCreateView.
        super.banner_callback = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if(getActivity()!=null && parent_view!=null && adView_wrapper!=null) {
                    if (msg.what > 0) {
                        parent_view.findViewById(R.id.ads_container).setVisibility(View.VISIBLE);
                        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) adView_wrapper.getLayoutParams();
                        // A loaded banner gets card_radius margins on all four sides of its
                        // wrapper.
                        lp.setMargins((int) getResources().getDimension(R.dimen.card_radius),
                                (int) getResources().getDimension(R.dimen.card_radius),
                                (int) getResources().getDimension(R.dimen.card_radius),
                                (int) getResources().getDimension(R.dimen.card_radius));
                        adView_wrapper.setLayoutParams(lp);
                    } else {
                        parent_view.findViewById(R.id.ads_container).setVisibility(View.GONE);
                    }
                }
            }
        };

        // Native ad result handler; on success the container is made INVISIBLE, so it takes its
        // space in the layout while staying hidden, and is revealed only after the next layout
        // pass.
        super.native_callback = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if(getActivity()!=null && parent_view!=null && adView_wrapper!=null) {
                    if (msg.what > 0) {
                        parent_view.findViewById(R.id.ads_container).setVisibility(View.INVISIBLE);

                        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) adView_wrapper.getLayoutParams();
                        lp.setMargins(0, 0, 0, 0);
                        adView_wrapper.setLayoutParams(lp);

                        SharedClass.appendLog("native_callback");
                        ViewTreeObserver vto = parent_view.getViewTreeObserver();
                        // One-shot listener: it removes itself first, so each native callback
                        // reveals the ad at most once.
                        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                if (parent_view != null) {
                                    try {
                                        // removeOnGlobalLayoutListener exists only from API 16 on;
                                        // older devices and any failure fall back to the
                                        // deprecated removeGlobalOnLayoutListener.
                                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                                            parent_view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                        } else {
                                            parent_view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                        }
                                    } catch (NoSuchMethodError ex) {
                                        parent_view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                    } catch (Exception e) {
                                        parent_view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                    }

                                    if (adView_wrapper != null) {
                                        // The reveal only happens if an ad view was actually added
                                        // to the wrapper.
                                        if (adView_wrapper.getChildCount() != 0) {
                                            try {
                                                if (adView_wrapper.getChildAt(0) != null) {

                                                }

                                                // The reveal is sent as a message, so the visibility
                                                // change runs later from the message queue rather
                                                // than inside the current layout callback; it
                                                // re-checks that the fragment is still attached.
                                                Handler temp_handler = new Handler() {
                                                    @Override
                                                    public void handleMessage(Message msg) {
                                                        if(getActivity()!=null && parent_view!=null &&  parent_view.findViewById(R.id.ads_container)!=null) {
                                                            parent_view.findViewById(R.id.ads_container).setVisibility(View.VISIBLE);
                                                            if (adView_wrapper != null) {
                                                                adView_wrapper.setVisibility(View.VISIBLE);
                                                            }
                                                        }
                                                    }
                                                };
                                                temp_handler.sendMessage(new Message());
                                            } catch (Exception e) {
                                            }
                                        }
                                    }
                                }
                            }
                        });

                    } else {
                        // A non-positive result removes the ad container from the layout entirely.
                        parent_view.findViewById(R.id.ads_container).setVisibility(View.GONE);
                    }
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parent_view = inflater.inflate(R.layout.suggestion_fragment, container, false);

        parent_view.findViewById(R.id.btn_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The hide animation plays while the query runs on the background thread;
                // updateUI_handler plays the show animation once the result arrives, whether or
                // not it succeeded.
                if (!working) {
                    working = true;
                    Thread t = new Thread(getRandomWordRunnable);
                    t.start();

                    parent_view.findViewById(R.id.def_wrapper).startAnimation(animate_hide);
                }

            }
        });



        parent_view.findViewById(R.id.card_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The card opens only once an entry has loaded, i.e. id is set and not empty, and
                // no navigation is pending.
                if(id!=null && !id.equals("") && !tap_word) {
                    tap_word = true;

                    if (SharedClass.isFullTracker) {
                        sendTrackerEvent("Button Action", "Tap random word", word, 1L);
                    }

                    // Large screens open SearchActivity with request code 8 and the id as a
                    // string; others open ResultDetails with request code 5 and the id parsed to
                    // an int.
                    if (isLarge) {
                        Intent intent = new Intent(getActivity(), SearchActivity.class);
                        intent.putExtra("word", word);
                        intent.putExtra("id", id);

                        intent.putExtra("shared", false);
                        getActivity().startActivityForResult(intent, 8);
                        slideInTransition();
                    } else {
                        // The tap counter is only incremented and saved while it is non-negative,
                        // so a negative value stays fixed; commit writes the preference
                        // synchronously.
                        if(SharedClass.tap_count >= 0) {
                            SharedClass.tap_count++;
                            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                            SharedPreferences.Editor editor = sharedPrefs.edit();
                            editor.putInt("tap_count", SharedClass.tap_count);
                            editor.commit();
                        }

                        Intent intent = new Intent(getActivity(), ResultDetails.class);
                        intent.putExtra("id", Integer.parseInt(id));
                        intent.putExtra("word", word);
                        intent.putExtra("shared", false);
                        getActivity().startActivityForResult(intent, 5);
                        SharedClass.slideInTransition(getActivity());
                    }
                }
            }
        });


        parent_view.findViewById(R.id.btn_phrasebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both bottom buttons share tap_word with the card, so only one navigation starts
                // until onResume clears it.
                if(!tap_word) {
                    tap_word = true;
                    historyClick();
                }
            }
        });

        parent_view.findViewById(R.id.btn_analyze).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!tap_word) {
                    tap_word = true;
                    SharedClass.openAnalyzer(getActivity());
                }
            }
        });

        SharedClass.appendLog("SuggestionFragment");
        ((TextView)parent_view.findViewById(R.id.btn_learn_more)).setText(((TextView)parent_view.findViewById(R.id.btn_learn_more)).getText().toString().toUpperCase());
        ((TextView)parent_view.findViewById(R.id.btn_phrasebook).findViewById(R.id.text)).setText(R.string.menu_bookmark);
        ((TextView)parent_view.findViewById(R.id.btn_analyze).findViewById(R.id.text)).setText(R.string.analyzer);

        ((TextView)parent_view.findViewById(R.id.btn_phrasebook).findViewById(R.id.text)).setTextColor(getResources().getColor(R.color.word_color3));
        ((TextView)parent_view.findViewById(R.id.btn_analyze).findViewById(R.id.text)).setTextColor(getResources().getColor(R.color.word_color3));

        // Captured before the scaling below, so refresh can rescale from the unscaled size.
        original_text_size = ((TextView) parent_view.findViewById(R.id.title)) .getTextSize();

        // The last entry of font_size_values is applied with 0.1 subtracted; with a 40px title and
        // a factor of 1.3 the result would be 52px, or 48px if 1.3 were the last entry.
        if(SharedClass.font_size_index == SharedClass.font_size_values.length - 1) {
            ((TextView) parent_view.findViewById(R.id.title)).setTextSize(TypedValue.COMPLEX_UNIT_PX, ((TextView) parent_view.findViewById(R.id.title)).getTextSize() * (SharedClass.font_size_values[SharedClass.font_size_index] - 0.1f));
        } else {
            ((TextView) parent_view.findViewById(R.id.title)) .setTextSize(TypedValue.COMPLEX_UNIT_PX, ((TextView) parent_view.findViewById(R.id.title)).getTextSize() * SharedClass.font_size_values[SharedClass.font_size_index]);
        }

        // Assigned here, so ad callbacks that arrive before view creation fail their null check
        // and do nothing.
        adView_wrapper = (ViewGroup) parent_view.findViewById(R.id.ads_wrapper_suggest);
        return parent_view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Nothing is set up while the activity is finishing.
        if (!getActivity().isFinishing()) {
            // Bottom padding leaves room below the content: large landscape screens reserve only
            // fab_size, others fab_size plus content_margin.
            if (isLarge && isLandscape()) {
                paddingBottom = (int) (0 + getResources().getDimension(R.dimen.fab_size));
            } else {
                paddingBottom = (int) (getResources().getDimension(R.dimen.fab_size) + getResources().getDimension(R.dimen.content_margin));
            }
            parent_view.setPadding(0, 0, 0, paddingBottom);

            // setFillAfter keeps each animation's end state, so def_wrapper stays hidden after
            // animate_hide until animate_show is played.
            animate_show = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_tran_in);
            animate_show.setFillAfter(true);

            animate_hide = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_tran_out);
            animate_hide.setFillAfter(true);

            // The refresh click and updateUI_handler use these animations and this inflater, so
            // they must be set before the first refresh.
            inflater = (LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);

            SharedClass.setTint(getActivity(), ((ImageView) parent_view.findViewById(R.id.btn_refresh).findViewById(R.id.icon)),
                    R.drawable.random, R.color.selector_btn_random, R.color.theme_color, R.color.theme_color3, true);

            // Large landscape screens load the large icons and scale them to an
            // img_icon_size_large square without filtering; the casts require these resources to
            // be bitmap drawables.
            if (isLandscape() && isLarge) {
                Drawable drawable = ContextCompat.getDrawable(getActivity(), R.drawable.history_large);
                Bitmap b = ((BitmapDrawable) drawable).getBitmap();
                Bitmap bitmapResized = Bitmap.createScaledBitmap(b, (int) getResources().getDimension(R.dimen.img_icon_size_large),
                        (int) getResources().getDimension(R.dimen.img_icon_size_large), false);
                Drawable drawable1 = new BitmapDrawable(getResources(), bitmapResized);
                ((ImageView) parent_view.findViewById(R.id.btn_phrasebook).findViewById(R.id.icon)).setImageDrawable(drawable1);

                b = ((BitmapDrawable) ContextCompat.getDrawable(getActivity(), R.drawable.analyzer_large)).getBitmap();
                bitmapResized = Bitmap.createScaledBitmap(b, (int) getResources().getDimension(R.dimen.img_icon_size_large),
                        (int) getResources().getDimension(R.dimen.img_icon_size_large), false);
                Drawable drawable2 = new BitmapDrawable(getResources(), bitmapResized);
                ((ImageView) parent_view.findViewById(R.id.btn_analyze).findViewById(R.id.icon)).setImageDrawable(drawable2);
            } else {
                // Other layouts size the analyzer icon to 1.1 times img_icon_size_large, truncated
                // to an int; for example 48px becomes 52px (52.8 truncated).
                ViewGroup.LayoutParams params = parent_view.findViewById(R.id.btn_analyze).findViewById(R.id.icon).getLayoutParams();
                params.height = (int) (1.1f * getResources().getDimension(R.dimen.img_icon_size_large));
                params.width = (int) (1.1f * getResources().getDimension(R.dimen.img_icon_size_large));
                parent_view.findViewById(R.id.btn_analyze).findViewById(R.id.icon).setLayoutParams(params);

                ((ImageView) parent_view.findViewById(R.id.btn_phrasebook).findViewById(R.id.icon)).setImageResource(R.drawable.history);

                ((ImageView) parent_view.findViewById(R.id.btn_analyze).findViewById(R.id.icon)).setImageResource(R.drawable.analyzer);
            }

            sendScreenView();

            if (!SharedClass.pro) {
                // The ad width is the screen width minus two margins on each side; with screen_w
                // 1080 and margins of 16 and 8, the width is 1080 − 32 − 16 = 1032. Large screens
                // subtract the wider content_margin and content_margin_half instead.
                ads_width = screen_w - 2 * getResources().getDimension(R.dimen.content_margin_half) - 2 * getResources().getDimension(R.dimen.content_margin_half_small);
                if (isLarge) {
                    ads_width = screen_w - 2 * getResources().getDimension(R.dimen.content_margin) - 2 * getResources().getDimension(R.dimen.content_margin_half);
                }
                SharedClass.appendLog("onactivity getNative");
                getNativeAds();
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-enables the card and bottom buttons after returning from a screen they launched.
        tap_word = false;
        SharedClass.appendLog("on resume");
        if (SharedClass.pro) {
            parent_view.findViewById(R.id.ads_container).setVisibility(View.GONE);
        }
        pause = false;
    }

    /**
     * A non-zero space adds that much bottom padding, and zero removes everything added so far;
     * both animate over 300 ms from the padding at call time. Example: padding 100,
     * updateSpace(50) goes 100→150 with added_space 50; updateSpace(0) then goes 150→100 and
     * resets added_space to 0.
     */
    public void updateSpace(final int space) {
        if(parent_view!=null && getActivity()!=null) {
            final int start_value = paddingBottom;
            if (space == 0) {
                final int removed = added_space;
                added_space = 0;
                Animation a = new Animation() {
                    @Override
                    protected void applyTransformation(float interpolatedTime, Transformation t) {
                        paddingBottom = start_value - (int) (removed * interpolatedTime);
                        parent_view.setPadding(0, 0, 0, paddingBottom);
                    }
                };
                a.setDuration(300);
                parent_view.startAnimation(a);
            } else {
                // added_space is updated at once, before the animation finishes, so a following
                // updateSpace(0) removes the full amount.
                added_space += space;
                Animation a = new Animation() {
                    @Override
                    protected void applyTransformation(float interpolatedTime, Transformation t) {
                        paddingBottom = start_value + (int) (space * interpolatedTime);
                        parent_view.setPadding(0, 0, 0, paddingBottom);
                    }
                };
                a.setDuration(300);
                parent_view.startAnimation(a);
            }
        }
    }

    /**
     * Rescales the title from original_text_size using the same last-entry rule as onCreateView,
     * then loads a new word through the refresh button; the click is ignored while a lookup is
     * running.
     */
    public void refresh() {
        if(SharedClass.font_size_index == SharedClass.font_size_values.length - 1) {
            ((TextView) parent_view.findViewById(R.id.title)) .setTextSize(TypedValue.COMPLEX_UNIT_PX, original_text_size * (SharedClass.font_size_values[SharedClass.font_size_index] - 0.1f));
        } else {
            ((TextView) parent_view.findViewById(R.id.title)) .setTextSize(TypedValue.COMPLEX_UNIT_PX, original_text_size * SharedClass.font_size_values[SharedClass.font_size_index]);
        }
        parent_view.findViewById(R.id.btn_refresh).performClick();
    }

    /**
     * The container is hidden until the native callback reports a new ad.
     */
    public void refreshAd(){
        if(!SharedClass.pro) {
            parent_view.findViewById(R.id.ads_container).setVisibility(View.GONE);
            getNativeAds();
        }
    }

    /**
     * Runs on the looper of the thread that constructs the fragment. what 0 carries a new entry;
     * any other value only replays the show animation, so the hidden card reappears with its old
     * content.
     */
    Handler updateUI_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(parent_view!=null) {
                if (msg.what == 0) {
                    SharedClass.appendLog(" updateUI_handler");
                    word = msg.getData().getString("word");
                    id = msg.getData().getString("id");
                    ArrayList<String> def_list = msg.getData().getStringArrayList("def_list");

                    ((TextView) parent_view.findViewById(R.id.title)).setText(word);
                    ((ViewGroup) parent_view.findViewById(R.id.def_wrapper)).removeAllViews();
                    // Each definition line gets its own inflated row; with more than one line,
                    // every row is cut to a single ellipsized line, while a lone definition may
                    // wrap.
                    for (String def : def_list) {
                        View view = inflater.inflate(R.layout.word_list_item_suggest, null);
                        ((TextView) view.findViewById(R.id.text)).setText(def);

                        if(def_list.size() > 1) {
                            ((TextView) view.findViewById(R.id.text)).setSingleLine(true);
                            ((TextView) view.findViewById(R.id.text)).setEllipsize(TextUtils.TruncateAt.END);
                        }

                        // Rows are scaled from their inflated text size with the same rule used
                        // for the title.
                        if (SharedClass.font_size_index == SharedClass.font_size_values.length - 1) {
                            ((TextView) view.findViewById(R.id.text)).setTextSize(TypedValue.COMPLEX_UNIT_PX, ((TextView) view.findViewById(R.id.text)).getTextSize() * (SharedClass.font_size_values[SharedClass.font_size_index] - 0.1f));
                        } else {
                            ((TextView) view.findViewById(R.id.text)).setTextSize(TypedValue.COMPLEX_UNIT_PX, ((TextView) view.findViewById(R.id.text)).getTextSize() * SharedClass.font_size_values[SharedClass.font_size_index]);
                        }

                        ((ViewGroup) parent_view.findViewById(R.id.def_wrapper)).addView(view);
                    }
                    parent_view.findViewById(R.id.def_wrapper).startAnimation(animate_show);

                    def_list.clear();
                } else {
                    parent_view.findViewById(R.id.def_wrapper).startAnimation(animate_show);
                }
                // Cleared on both paths, so the refresh button works again after a failed lookup
                // as well.
                working = false;
            }
        }
    };


    /**
     * Runs on a background thread started by the refresh click and always ends by sending exactly
     * one message to updateUI_handler.
     */
    Runnable getRandomWordRunnable = new Runnable() {
        @Override
        public void run() {
            Message message = new Message();
            Bundle data = new Bundle();
            try {
                if (SharedClass.dbConnect != null && SharedClass.dbConnect.isOpen()) {
                    LinkedHashMap<String, ArrayList<String>> random_map = SharedClass.dbConnect.getRandomWord("");
                    ArrayList<String> def_list = new ArrayList<>();

                    String word = "";
                    // The WORD_KEY entry holds the word at index 0 and its id at index 1; every
                    // other key is definition text mapped to its parts of speech, listed in the
                    // map's insertion order.
                    for (Map.Entry<String, ArrayList<String>> entry : random_map.entrySet()) {

                        String key = entry.getKey();
                        ArrayList<String> value = entry.getValue();

                        if (key.equals("WORD_KEY")) {
                            word = value.get(0);
                            data.putString("id", value.get(1));
                        } else {
                            String pos_str = "";
                            for (String pos : value) {
                                // An empty part of speech is shown as "def"; for example, a key "a
                                // large cat" with ["noun", ""] becomes "(noun, def) a large cat".
                                if (pos.equals("")) {
                                    pos = "def";
                                }

                                if (pos_str.length() > 0) {
                                    pos_str += ", ";
                                }
                                pos_str += pos;
                            }
                            def_list.add("(" + pos_str + ") " + key);
                        }
                    }
                    data.putString("word", word);
                    data.putStringArrayList("def_list", def_list);
                    message.setData(data);
                    message.what = 0;

                    // def_list holds new strings built above, so clearing the map's lists
                    // afterwards leaves the message data intact.
                    for (Map.Entry<String, ArrayList<String>> entry : random_map.entrySet()) {
                        ArrayList<String> value = entry.getValue();
                        value.clear();
                    }
                    random_map.clear();
                } else {
                    // A missing or closed database reports what -1, so the handler only restores
                    // the card.
                    message.what = -1;
                }
            } catch (Exception e) {
                SharedClass.appendLog(e);
                // Any failure while reading or formatting is logged and reported the same way as a
                // closed database.
                message.what = -1;
            }
            updateUI_handler.sendMessage(message);
        }
    };

    @Override
    public void onDestroy() {
        get_ads = true;
        super.onDestroy();
    }


    /**
     * Opens History with FLAG_ACTIVITY_CLEAR_TOP and request code 0; when the fragment is detached
     * nothing is launched, and tap_word stays set until onResume.
     */
    private void historyClick(){
        if(getActivity()!=null) {
            Intent intent = new Intent(getActivity(), History.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            getActivity().startActivityForResult(intent, 0);
            SharedClass.slideInTransition(getActivity(), true);
        }
    }
}
