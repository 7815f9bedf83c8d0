/*
 * Turns an array of grouped search results into one flat list of rows for a RecyclerView: a
 * heading row before each group that gets one, then the group's entries, then a footer row.
 * getItemViewType maps each row's id, and whether it has a translation, to a layout type;
 * onCreateViewHolder inflates the matching holder and onBindViewHolder fills it, colouring the
 * part of the word that matches the query. The constructor turns the query once into a regular
 * expression in match_pattern, where % and _ act as wildcards. While binding, the adapter also
 * records the first item view and the view of the word SearchFragment has chosen, which callers
 * read back through getFirstView and getSelectedView. Taps go through ResultListListener, which
 * either hands the row to the fragment or opens the word directly.
 */
package com.drabetia.dictionary.english;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Footer row height in pixels. Because it is static, every adapter instance shares it. The
     * constructor fills it from the content_margin dimension only while it is still 0, so a value
     * set earlier through setFooter survives new adapters.
     */
    static int footer_h = 0;
    /**
     * Holder of the footer row; it is reassigned each time a footer holder is created, so it
     * refers to the latest one.
     */
    FooterHolder footer;

    public SearchListAdapter(Context c, SearchResults[] map, SearchFragment mf, String word) {
        this.word = word;
        this.mContext = c;
        this.lang = -1;
        // These views are captured during binding, so a new adapter starts with none.
        selected_view = null;
        this.first_view = null;
        if (footer_h == 0) {
            footer_h = (int) mContext.getResources().getDimension(R.dimen.content_margin);
        }
        this.results = new ArrayList<>();
        this.mf = mf;

        // Accents are removed and the query is lowercased so the pattern can run against
        // getRemovedDisplayWord().toLowerCase(); for example, a query of ca% becomes \Qca\E.* .
        match_pattern = wildcardPattern(SearchResultList.removeAccents(word.toLowerCase()));

        // With no results at all, a single online row (id -3) holding the query itself is made.
        // The pattern is rebuilt as a quoted literal, so % and _ are matched as plain characters
        // rather than as wildcards.
        if (map.length == 0) {
            match_pattern = Pattern.quote(SearchResultList.removeAccents(word.toLowerCase())) ;

            ArrayList<SearchResultList> list = new ArrayList<>();
            SearchResultList resultItem = new SearchResultList(-3, word, word);
            list.add(resultItem);
            SearchResults online_result = new SearchResults("online", list);
            map = new SearchResults[1];
            map[0] = online_result;
        }

        // Online and cache groups always get the online heading, and history gets the recent
        // heading only when it has entries. Any other group gets the suggestions heading only if
        // nothing has been added yet. For example, groups [history(0 items), dictionary(5)] give
        // the suggestions heading plus 5 rows, while [online(1), dictionary(5)] give the online
        // heading, 1 row and 5 rows, with no suggestions heading.
        for (SearchResults result : map) {
            if (result.getNature().equals("online") || result.getNature().equals("cache")) {
                results.add(new SearchResultList(c.getString(R.string.online_title), c.getString(R.string.online_title)));
            } else if (result.getNature().equals("history")) {
                if (result.getList().size()>0) {
                    results.add(new SearchResultList(c.getString(R.string.recent_title), c.getString(R.string.recent_title)));
                }
            } else if (results.size() == 0) {
                results.add(new SearchResultList(c.getString(R.string.suggestions), c.getString(R.string.suggestions)));
            }
            SharedClass.appendLog(result.getList().size()+ " " +result.getNature());
            for (SearchResultList result_item : result.getList()) {
                results.add(result_item);
            }
        }
        // The id -99 row is the footer: getItemViewType returns negative ids other than -1, -2 and
        // -3 unchanged, which sends it to the default branch in both onCreateViewHolder and
        // onBindViewHolder.
        results.add(new SearchResultList(-99, "", ""));
    }

    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                            int viewType) {

        //create view.
        RecyclerView.ViewHolder holder;
        // Types 1, 2 and 4 share the plain item layout and holder, and type 3 uses the same layout
        // with ResultViewHolder2 for a translation line. Type 0 is a heading, and any other value,
        // such as the footer's -99, becomes an empty LinearLayout whose height is set when it is
        // bound.
        switch (viewType) {
            case 0:
                // create a new view
                View v_title = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.result_list_title, parent, false);
                holder = new TitleViewHolder(v_title);
                break;
            case 1:
            case 2:
            case 4:
                View v_item = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.result_list_item, parent, false);
                holder = new ResultViewHolder(v_item);
                break;
            case 3:
                View v_item2 = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.result_list_item, parent, false);
                holder = new ResultViewHolder2(v_item2);
                break;
            default:
                footer = new FooterHolder(new LinearLayout(parent.getContext()));
                holder = footer;
                break;
        }
        return holder;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        SearchResultList item = results.get(position);
        // The row id is stored as the view's tag; ResultListListener ignores taps on views without
        // a tag and passes this id string on.
        holder.itemView.setTag("" + item.getId());
        // A recycled view that was the selected one may now show another word, so the reference is
        // dropped before the branches below can set it again.
        if (selected_view == holder.itemView) {
            selected_view = null;
        }
        // Position 1 is the first row after the leading heading; the view first bound there is
        // kept, and later rebinding does not replace it.
        if (position == 1 && this.first_view == null) {
            this.first_view = holder.itemView;
        }
        switch (this.getItemViewType(position)) {
            case 0:
                ((TitleViewHolder) holder).mTextView.setText(item.getDisplayWord());
                if (item.getDisplayWord().equals(mContext.getString(R.string.suggestions))) {
                    SharedClass.setTint(mContext, ((TitleViewHolder) holder).mIconView, R.drawable.suggestion, -1, R.color.search_heading_fontcolor, R.color.search_heading_fontcolor, false);
                } else if (item.getDisplayWord().equals(mContext.getString(R.string.recent_title))) {
                    SharedClass.setTint(mContext, ((TitleViewHolder) holder).mIconView, R.drawable.recent, -1, R.color.search_heading_fontcolor, R.color.search_heading_fontcolor, false);
                } else if (item.getDisplayWord().equals(mContext.getString(R.string.online_title))) {
                    SharedClass.setTint(mContext, ((TitleViewHolder) holder).mIconView, R.drawable.online, -1, R.color.search_heading_fontcolor, R.color.search_heading_fontcolor, false);
                }
                break;
            case 1:
                if (SharedClass.show_highlight) {
                    try {
                        // The pattern runs against the accent-free lowercase word, while the span
                        // is placed on the display word. The end index is moved to where the
                        // character that follows the match in the accent-free word next appears in
                        // the display word. For query ca on cat, the match is 0 to 2 and the next
                        // character t is found at 2, so ca is coloured. When the match reaches the
                        // end of the word, the colour runs to the end of the display word.
                        Pattern regEx = Pattern.compile(match_pattern);
                        Matcher m = regEx.matcher(item.getRemovedDisplayWord().toLowerCase());
                        if (m.find()) {
                            int end_index = m.end(), start_index = m.start();
                            String next_s = "";
                            if (end_index < item.getRemovedDisplayWord().length()) {
                                next_s = item.getRemovedDisplayWord().toLowerCase().substring(end_index, end_index + 1);
                            }
                            if (next_s.length() > 0) {
                                end_index = item.getDisplayWord().toLowerCase().indexOf(next_s, m.end());
                                if (end_index == -1) {
                                    end_index = m.end();
                                }
                            } else {
                                end_index = item.getDisplayWord().length();
                            }
                            Spannable WordtoSpan = new SpannableString(item.getDisplayWord());
                            WordtoSpan.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.search_highlight_fontcolor)), start_index, end_index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // set color

                            ((ResultViewHolder) holder).mTextView.setText(WordtoSpan);
                        } else {
                            ((ResultViewHolder) holder).mTextView.setText(item.getDisplayWord());
                        }
                    } catch (Exception e) {
                        // If compiling, matching or setting the span throws, the raw query is
                        // searched case-sensitively in the display word instead. The end is
                        // extended in the same way, except that a following character that cannot
                        // be found makes the colour run to the end of the word.
                        int word_index = item.getDisplayWord().indexOf(this.word);
                        if (word_index > -1) {
                            int start_index = word_index, end_index = word_index + this.word.length();
                            String next_s = "";
                            if (end_index < item.getRemovedDisplayWord().length()) {
                                next_s = item.getRemovedDisplayWord().toLowerCase().substring(end_index, end_index + 1);
                            }
                            if (next_s.length() > 0) {
                                end_index = item.getDisplayWord().toLowerCase().indexOf(next_s, this.word.length() + word_index);
                                if (end_index == -1) {
                                    end_index = item.getDisplayWord().length();
                                }
                            } else {
                                end_index = item.getDisplayWord().length();
                            }
                            Spannable WordtoSpan = new SpannableString(item.getDisplayWord());
                            WordtoSpan.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.search_highlight_fontcolor)), start_index, end_index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // set color

                            ((ResultViewHolder) holder).mTextView.setText(WordtoSpan);
                        } else {
                            ((ResultViewHolder) holder).mTextView.setText(item.getDisplayWord());
                        }
                    }
                } else {
                    ((ResultViewHolder) holder).mTextView.setText(item.getDisplayWord());
                }
                ((ResultViewHolder) holder).itemView.setOnClickListener(new ResultListListener(mf, item.getDisplayWord()));
                // On API 21 and later, each row gets a transition name built from its id, as
                // shared-element transitions use.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    ((ResultViewHolder) holder).itemView.setTransitionName("WordTransition" + item.getId());
                }
                ((ResultViewHolder) holder).mTextView.setPaintFlags(((ResultViewHolder) holder).mTextView.getPaintFlags() | 0x80);
                // The row showing the word SearchFragment currently has chosen becomes the view
                // returned by getSelectedView.
                if (SearchFragment.chosen_translate != null && SearchFragment.chosen_translate.equals(item.getDisplayWord())) {
                    selected_view = holder.itemView;
                }
                // For the badge, positive ids ask MyDBHelper.isEnglish which badge to use, and -2
                // and -1 pick one each directly. Any other id, such as the -3 online row, hides
                // the badge and lets the word wrap onto several lines.
                if (item.getId() > 0) {
                    if (MyDBHelper.isEnglish(item.getId())) {
                        ((ResultViewHolder) holder).mTextView_type.setBackgroundResource(R.drawable.bg_round_eng);
                        ((ResultViewHolder) holder).mTextView_type.setText(R.string.E);
                    } else {
                        ((ResultViewHolder) holder).mTextView_type.setBackgroundResource(R.drawable.bg_round_translate);
                        ((ResultViewHolder) holder).mTextView_type.setText(R.string.D);
                    }
                } else if (item.getId() == -2) {
                    ((ResultViewHolder) holder).mTextView_type.setBackgroundResource(R.drawable.bg_round_eng);
                    ((ResultViewHolder) holder).mTextView_type.setText(R.string.E);
                } else if (item.getId() == -1) {
                    ((ResultViewHolder) holder).mTextView_type.setBackgroundResource(R.drawable.bg_round_translate);
                    ((ResultViewHolder) holder).mTextView_type.setText(R.string.D);
                } else {
                    ((ResultViewHolder) holder).mTextView_type.setVisibility(View.GONE);
                    ((ResultViewHolder) holder).mTextView.setSingleLine(false);
                }
                ((ResultViewHolder) holder).mTextView_type.setVisibility(View.GONE);
                break;
            case 2:
                // Type 2 shows the word, two spaces, then the pinyin sound in the pinyin colour;
                // the two spaces are why every pinyin offset below is the word length plus 2.
                Spannable WordtoSpan = new SpannableString(item.getDisplayWord() + "  " + item.getPinyinSound());
                WordtoSpan.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.search_pinyin_fontcolor)), item.getDisplayWord().length() + 2, (item.getDisplayWord() + "  " + item.getPinyinSound()).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // set color

                //highlight
                if (SharedClass.show_highlight) {
                    try {
                        // Digits and colons are stripped from both the pattern and the pinyin
                        // before matching. A match found there is coloured at the same offsets
                        // inside the pinyin part of the text.
                        String pattern_without_num = match_pattern.replaceAll("\\d|:", "");
                        String pinyin_without_num = item.getPinyin().replaceAll("\\d|:", "");

                        Pattern regEx = Pattern.compile(pattern_without_num);
                        Matcher m = regEx.matcher(pinyin_without_num.toLowerCase());
                        if (m.find()) {
                            WordtoSpan.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.search_highlight_fontcolor)), item.getDisplayWord().length() + 2 + m.start(), item.getDisplayWord().length() + 2 + m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // set color
                        } else {
                            //if pinyin is not match, then means highlight is for the word
                            regEx = Pattern.compile(match_pattern);
                            // Without a pinyin match, the pattern is tried on the lowercase
                            // display word itself, with the end extended as for type 1. Any
                            // exception just leaves the text without a highlight.
                            m = regEx.matcher(item.getDisplayWord().toLowerCase());
                            if (m.find()) {
                                int end_index = m.end(), start_index = m.start();
                                String next_s = "";
                                if (end_index < item.getRemovedDisplayWord().length()) {
                                    next_s = item.getRemovedDisplayWord().toLowerCase().substring(end_index, end_index + 1);
                                }
                                if (next_s.length() > 0) {
                                    end_index = item.getDisplayWord().toLowerCase().indexOf(next_s, m.end());
                                    if (end_index == -1) {
                                        end_index = m.end();
                                    }
                                } else {
                                    end_index = item.getDisplayWord().length();
                                }
                                WordtoSpan.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.search_highlight_fontcolor)), start_index, end_index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // set color
                            }
                        }
                    } catch (Exception e) { //error

                    }
                } // if show_highlight

                ((ResultViewHolder) holder).mTextView.setText(WordtoSpan);

                ((ResultViewHolder) holder).mTextView.setPaintFlags(((ResultViewHolder) holder).mTextView.getPaintFlags() | 0x80);
                if (SearchFragment.chosen_translate != null && SearchFragment.chosen_translate.equals(item.getDisplayWord())) {
                    selected_view = holder.itemView;
                }
                ((ResultViewHolder) holder).itemView.setOnClickListener(new ResultListListener(mf, item.getDisplayWord()));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    ((ResultViewHolder) holder).itemView.setTransitionName("WordTransition" + item.getId());
                }
                break;
            case 3:
                // Type 3 adds the pinyin sound after two spaces only when the item has pinyin, and
                // it puts the translation in the second text view.
                String translate = item.getTranslate();
                String text = item.getDisplayWord();
                if (item.getPinyin().length()>0) {
                    text = item.getDisplayWord() + "  " + item.getPinyinSound();

                }
                Spannable WordtoSpan2 = new SpannableString(text);

                //highlight
                if (SharedClass.show_highlight && match_pattern.length() > 0) {
                    try {
                        Pattern regEx = Pattern.compile(match_pattern);
                        Matcher m = regEx.matcher(item.getRemovedDisplayWord().toLowerCase());
                        if (m.find()) {
                            int end_index = m.end(), start_index = m.start();
                            String next_s = "";
                            if (end_index < item.getRemovedDisplayWord().length()) {
                                next_s = item.getRemovedDisplayWord().toLowerCase().substring(end_index, end_index + 1);
                            }
                            if (next_s.length() > 0) {
                                end_index = item.getDisplayWord().toLowerCase().indexOf(next_s, m.end());
                                if (end_index == -1) {
                                    end_index = m.end();
                                }
                            } else {
                                end_index = item.getDisplayWord().length();
                            }
                            WordtoSpan2.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.search_highlight_fontcolor)), start_index, end_index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // set color
                        }
                    } catch (Exception e) { //error
                        // This is the same fallback as in type 1: a case-sensitive search for the
                        // raw query in the display word.
                        int word_index = item.getDisplayWord().indexOf(this.word);
                        if (word_index > -1) {
                            int start_index = word_index, end_index = word_index + this.word.length();
                            String next_s = "";
                            if (end_index < item.getRemovedDisplayWord().length()) {
                                next_s = item.getRemovedDisplayWord().toLowerCase().substring(end_index, end_index + 1);
                            }
                            if (next_s.length() > 0) {
                                end_index = item.getDisplayWord().toLowerCase().indexOf(next_s, this.word.length() + word_index);
                                if (end_index == -1) {
                                    end_index = item.getDisplayWord().length();
                                }
                            } else {
                                end_index = item.getDisplayWord().length();
                            }
                            WordtoSpan2.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.search_highlight_fontcolor)), start_index, end_index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // set color
                        }
                    }
                } // if show_highlight

                // The pinyin colour is set after the highlight, so where the two overlap, both
                // spans are present on the text.
                if (item.getPinyin().length()>0) {
                    WordtoSpan2.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.search_pinyin_fontcolor)), item.getDisplayWord().length() + 2, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // set color
                }

                ((ResultViewHolder2) holder).mTextView.setText(WordtoSpan2);
                ((ResultViewHolder2) holder).mTextView.setPaintFlags(((ResultViewHolder2) holder).mTextView.getPaintFlags() | 0x80);

                ((ResultViewHolder2) holder).mTextView2.setText(translate);
                ((ResultViewHolder2) holder).mTextView2.setVisibility(View.VISIBLE);

                ((ResultViewHolder2) holder).itemView.setOnClickListener(new ResultListListener(mf, item.getDisplayWord()));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    ((ResultViewHolder2) holder).itemView.setTransitionName("WordTransition" + item.getId());
                }
                if (SearchFragment.chosen_translate != null && SearchFragment.chosen_translate.equals(item.getDisplayWord())) {
                    selected_view = holder.itemView;
                }
                // The badge follows the same id rules as for type 1.
                if (item.getId() > 0) {
                    if (MyDBHelper.isEnglish(item.getId())) {
                        ((ResultViewHolder2) holder).mTextView_type.setBackgroundResource(R.drawable.bg_round_eng);
                        ((ResultViewHolder2) holder).mTextView_type.setText(R.string.E);
                    } else {
                        ((ResultViewHolder2) holder).mTextView_type.setBackgroundResource(R.drawable.bg_round_translate);
                        ((ResultViewHolder2) holder).mTextView_type.setText(R.string.D);
                    }
                } else if (item.getId() == -2) {
                    ((ResultViewHolder2) holder).mTextView_type.setBackgroundResource(R.drawable.bg_round_eng);
                    ((ResultViewHolder2) holder).mTextView_type.setText(R.string.E);
                } else if (item.getId() == -1) {
                    ((ResultViewHolder2) holder).mTextView_type.setBackgroundResource(R.drawable.bg_round_translate);
                    ((ResultViewHolder2) holder).mTextView_type.setText(R.string.D);
                } else {
                    ((ResultViewHolder2) holder).mTextView_type.setVisibility(View.GONE);
                    ((ResultViewHolder2) holder).mTextView.setSingleLine(false);
                }
                ((ResultViewHolder2) holder).mTextView_type.setVisibility(View.GONE);
                break;
            case 4:
                // Type 4 shows the word and, after two spaces, its translation in the definition
                // colour. The highlight uses the match offsets directly, without the end
                // adjustment the other types use, and any exception simply drops it.
                Spannable WordtoSpan3 = new SpannableString(item.getDisplayWord() + "  " + item.getTranslate());
                WordtoSpan3.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.search_def_fontcolor)), item.getDisplayWord().length() + 2, (item.getDisplayWord() + "  " + item.getTranslate()).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // set color

                //highlight
                if (SharedClass.show_highlight) {
                    try {
                        Pattern regEx = Pattern.compile(match_pattern);
                        Matcher m = regEx.matcher(item.getRemovedDisplayWord().toLowerCase());
                        if (m.find()) {
                            WordtoSpan3.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.search_highlight_fontcolor)), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // set color
                        }
                    } catch (Exception e) { //error

                    }
                }

                ((ResultViewHolder) holder).mTextView.setText(WordtoSpan3);
                ((ResultViewHolder) holder).mTextView.setPaintFlags(((ResultViewHolder) holder).mTextView.getPaintFlags() | 0x80);
                if (SearchFragment.chosen_translate != null && SearchFragment.chosen_translate.equals(item.getDisplayWord())) {
                    selected_view = holder.itemView;
                }
                ((ResultViewHolder) holder).itemView.setOnClickListener(new ResultListListener(mf, item.getDisplayWord()));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    ((ResultViewHolder) holder).itemView.setTransitionName("WordTransition" + item.getId());
                }
                break;
            default:
                // The footer takes its height from the static footer_h, so a setFooter call shows
                // up the next time the footer is bound.
                RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, footer_h);
                ((FooterHolder) holder).itemView.setLayoutParams(params);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return this.results.size();
    }

    public int getLang() {
        return this.lang;
    }

    /**
     * Positive ids give type 3 with a translation and 1 without, -3 gives 1, and -1 and -2 give 3.
     * Any other negative id is returned as the type itself, such as the footer's -99, and id 0
     * gives 0, the heading type.
     */
    @Override
    public int getItemViewType(int position) {
        SearchResultList item = results.get(position);
        int id = item.getId();
        if (id > 0) {
            if (item.getTranslate().length() > 0) {
                return 3;
            } else {
                return 1;
            }
        } else {
            if (id == -3) {
                return 1;
            } else {
                if (id == -1 || id == -2) {
                    return 3;
                } else if (id < 0) { //footer and other negative ids
                    return id;
                }
            }
        }
        return 0;
    }

    public String getWord() {
        return this.word;
    }

    /**
     * Returns null once clear has run, or when the position is at or past the end of the list.
     */
    public SearchResultList getItem(int groupPosition) {
        if (this.results != null && groupPosition < this.results.size()) {
            return this.results.get(groupPosition);
        }
        return null;
    }

    public View getSelectedView() {
        return selected_view;
    }

    /**
     * Builds a regular expression from a query where % stands for any run of characters and _ for
     * exactly one. Other characters are gathered into runs and quoted, so regex symbols in them
     * match literally. For example, ab_c% becomes \Qab\E.{1}\Qc\E.* .
     */
    private static String wildcardPattern(String s) {
        StringBuilder sb = new StringBuilder();
        StringBuilder lit = new StringBuilder();
        for (char ch : s.toCharArray()) {
            if (ch == '%' || ch == '_') {
                // A pending literal run is flushed before each wildcard, so the parts keep their
                // order.
                if (lit.length() > 0) {
                    sb.append(Pattern.quote(lit.toString()));
                    lit.setLength(0);
                }
                sb.append(ch == '%' ? ".*" : ".{1}");
            } else {
                lit.append(ch);
            }
        }
        if (lit.length() > 0) {
            sb.append(Pattern.quote(lit.toString()));
        }
        return sb.toString();
    }

    /**
     * Returns the view first bound at position 1, or null until that row is bound.
     */
    public View getFirstView() {
        return this.first_view;
    }

    /**
     * Drops the context, rows, selected view and fragment. Afterwards results is null, so getItem
     * returns null, but the adapter must not be counted or bound again.
     */
    public void clear() {
        mContext = null;
        if (results != null)
            this.results.clear();
        this.results = null;
        selected_view = null;
        mf = null;
    }

    /**
     * Sets the shared static footer height to content_margin plus value pixels. It needs the
     * context, so it must run before clear, and it affects every adapter instance.
     */
    public void setFooter(int value) {
        footer_h = (int) mContext.getResources().getDimension(R.dimen.content_margin) + value;
    }

    /**
     * The holders are inner classes because they read the adapter's mContext to resize padding and
     * text, so they must be created while the context is set.
     */
    class TitleViewHolder extends RecyclerView.ViewHolder {
        public TextView mTextView;
        public ImageView mIconView;

        public TitleViewHolder(View v) {
            super(v);
            mTextView = (TextView) v.findViewById(R.id.title);
            mIconView = (ImageView) v.findViewById(R.id.icon);

            SharedClass.resizePadding(v, mContext);
            SharedClass.resizeTextView(this.mTextView, mContext);
            SharedClass.resizePadding(this.mTextView, mContext);
        }
    }

    class FooterHolder extends RecyclerView.ViewHolder {

        public FooterHolder(View v) {
            super(v);
        }
    }

    class ResultViewHolder extends RecyclerView.ViewHolder {
        public TextView mTextView, mTextView_type;

        public ResultViewHolder(View v) {
            super(v);
            mTextView = (TextView) v.findViewById(R.id.word);
            mTextView_type = (TextView) v.findViewById(R.id.type);

            SharedClass.resizePadding(v.findViewById(R.id.word_transit), mContext);
            SharedClass.resizeTextView(this.mTextView, mContext);
            SharedClass.resizeTextView(this.mTextView_type, mContext);
        }
    }

    class ResultViewHolder2 extends RecyclerView.ViewHolder {
        public TextView mTextView, mTextView2, mTextView_type;

        public ResultViewHolder2(View v) {
            super(v);
            mTextView = (TextView) v.findViewById(R.id.word);
            mTextView2 = (TextView) v.findViewById(R.id.def);
            mTextView_type = (TextView) v.findViewById(R.id.type);

            SharedClass.resizePadding(v.findViewById(R.id.word_transit), mContext);
            SharedClass.resizeTextView(this.mTextView, mContext);
            SharedClass.resizeTextView(this.mTextView2, mContext);
            SharedClass.resizeTextView(this.mTextView_type, mContext);
        }
    }

    class ResultListListener implements View.OnClickListener {
        SearchFragment mf;
        String word;

        public ResultListListener(SearchFragment mf, String word) {
            this.mf = mf;
            this.word = word;
        }

        @Override
        public void onClick(View view) {
            // Only views carrying a tag, which onBindViewHolder sets from the row id, react to
            // taps.
            if (view.getTag() != null) {
                SharedClass.appendLog("onClick OwnTransition" + view.getTag());

                // open the word
                if (SharedClass.isLargeScreen((Activity) mContext)) {
                    if (SharedClass.tap_count >= 0) {
                        SharedClass.tap_count = SharedClass.tap_count + 1;
                        final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
                        SharedPreferences.Editor editor = sharedPrefs.edit();
                        editor.putInt("tap_count", SharedClass.tap_count);
                        editor.commit();
                    }
                    this.mf.handleResultClick(view.getTag().toString(), this.word, view);
                } else {
                    SharedClass.openWord(mContext, view.getTag().toString(), this.word, view);
                }
            }
        }
    }

    private Context mContext;
    /**
     * selected_view is the row showing SearchFragment.chosen_translate, and first_view is the view
     * first bound at position 1; both are updated only during binding.
     */
    private View selected_view, first_view;
    private int lang;
    private ArrayList<SearchResultList> results;
    private SearchFragment mf;
    /**
     * word is the query as given; match_pattern is its regular expression, built by
     * wildcardPattern, or quoted literally when there were no results.
     */
    private String word, match_pattern;
}
