/*
 * Feeds a RecyclerView with either example sentences or related words, wrapping the chosen list in
 * a blank first and a blank last entry that act as header and footer spacers. The constructor
 * picks one mode: an example list wins when both are given, and with neither list the count is
 * zero. getItemViewType maps position 0 to type 0, the last position to type 2 and every other
 * position to type 1. Content rows inflate def_block and hand their container to DetailsFragment,
 * which fills it and attaches touch handling. clear() drops the context and fragment and empties
 * the list.
 */
package com.drabetia.dictionary.english;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class DetailsListAdapter extends  RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    /**
     * The caller's list itself, which the constructor grows by two placeholder entries.
     */
    private ArrayList<ExampleSentenceList> exampleList;
    private ArrayList<SearchResultList> related_list;

    DetailsFragment df;
    /**
     * At most one of example and related is set, and it decides which holder class is created and
     * cast to.
     */
    boolean example = false;
    boolean related = false;

    public DetailsListAdapter(Context context, DetailsFragment fragment, ArrayList<ExampleSentenceList> exampleList, ArrayList<SearchResultList> related_list) {
        mContext = context;
        if (exampleList != null) {
            this.exampleList = exampleList;
            // The placeholders at both ends let adapter positions index the list directly; e.g. 3
            // sentences become size 5, and positions 1 to 3 are the real ones.
            this.exampleList.add(0, new ExampleSentenceList("", ""));
            this.exampleList.add(new ExampleSentenceList("", ""));
            example = true;
        } else if (related_list != null) {
            this.related_list = related_list;
            this.related_list.add(0, new SearchResultList("", ""));
            this.related_list.add(new SearchResultList("", ""));
            related = true;
        }
        this.df = fragment;

    }

    /**
     * Clears the layout's own padding before resizePadding, so only the resized padding applies;
     * the title bar is hidden for every row.
     */
    class ExampleViewHolder extends RecyclerView.ViewHolder {
        public ViewGroup container;

        public ExampleViewHolder(View itemView) {
            super(itemView);
            container = (ViewGroup) itemView.findViewById(R.id.content);
            container.setPadding(0, 0, 0, 0);
            SharedClass.resizePadding(container, mContext);

            itemView.findViewById(R.id.title_bar).setVisibility(View.GONE);

        }
    }

    /**
     * Unlike ExampleViewHolder, keeps the layout's padding before resizePadding.
     */
    class RelatedViewHolder extends RecyclerView.ViewHolder {
        public ViewGroup container;

        public RelatedViewHolder(View itemView) {
            super(itemView);
            container = (ViewGroup) itemView.findViewById(R.id.content);
            SharedClass.resizePadding(container, mContext);

            itemView.findViewById(R.id.title_bar).setVisibility(View.GONE);


        }
    }
    /**
     * Header and footer holders carry no views; their height is set when bound.
     */
    class HeaderHolder extends RecyclerView.ViewHolder {

        public HeaderHolder(View v) {
            super(v);
        }
    }
    class FooterHolder extends RecyclerView.ViewHolder {


        public FooterHolder(View v) {
            super(v);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case 0:
                LinearLayout header = new LinearLayout(parent.getContext());
                holder = new HeaderHolder(header);
                break;
            case 2:
                LinearLayout footer = new LinearLayout(parent.getContext());
                holder = new FooterHolder(footer);
                break;
            // Type 1 content rows; the mode flag chosen in the constructor must match the cast
            // done in onBindViewHolder.
            default:
                if (example) {
                    holder = new ExampleViewHolder(
                            LayoutInflater.from(parent.getContext()).inflate(R.layout.def_block, parent, false));
                } else {
                    holder = new RelatedViewHolder(
                            LayoutInflater.from(parent.getContext()).inflate(R.layout.def_block, parent, false));
                }

                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            // The header is a blank spacer whose height comes from content_margin_half_small.
            case 0:
                ((HeaderHolder) holder).itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) mContext.getResources().getDimension(R.dimen.content_margin_half_small)));
                break;
            case 1:
                // The row's tag holds its position as a string.
                holder.itemView.setTag("" + position);
                ViewGroup container;
                if (example) {
                    ExampleSentenceList example_item = exampleList.get(position);
                    container = ((ExampleViewHolder) holder).container;
                    // Holders are recycled, so the previous row's generated views must be removed
                    // before the fragment adds new ones.
                    container.removeAllViews();
                    df.generateExample(container,example_item);
                } else {
                    SearchResultList relatedWord = related_list.get(position);
                    container = ((RelatedViewHolder) holder).container;
                    container.removeAllViews();
                    df.generateRelatedWord(container,relatedWord);
                }
                // Touch handling is attached after the fragment has filled the container.
                df.setOnTouch(container);
                break;
            // Type 2, the footer spacer, uses the full content_margin height.
            default:
                ((FooterHolder) holder).itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) mContext.getResources().getDimension(R.dimen.content_margin)));
                break;
        }

    }

    @Override
    public int getItemCount() {
        // The count includes both placeholders, so any non-empty mode has at least 2 rows.
        return example ? exampleList.size() : related ? related_list.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // With a count of 5: position 0 gives 0, position 4 gives 2, and positions 1 to 3 give 1.
        return position == 0 ? 0 : position == getItemCount() - 1 ? 2 : 1;
    }


    /**
     * Because exampleList and related_list are the lists the caller passed in, clearing them
     * empties the caller's lists too.
     */
    public void clear() {
        mContext = null;
        df = null;
        if (exampleList != null)
            exampleList.clear();
        exampleList = null;
        if (related_list != null)
            related_list.clear();
        related_list = null;
    }
}
