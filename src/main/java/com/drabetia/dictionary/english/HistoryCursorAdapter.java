/*
 * Feeds a RecyclerView with SearchResultList entries, showing each word, an optional coloured
 * pinyin suffix and its translation, and switches between a browse mode and an edit mode through
 * the editable visibility value. In browse mode rows are clickable through the supplied listener
 * and get a type badge chosen from the entry's count. In edit mode each row shows a delete button
 * and a drag grabber. A confirmed delete removes the entry through historyDB and from word_list,
 * then posts an empty Message to the handler given at construction. Drag and swipe arrive through
 * the ItemTouchHelperAdapter callbacks, which change only word_list, and setItemTouchHelper must
 * be called before edit mode so the grabber can start drags.
 */
package com.drabetia.dictionary.english;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

public class HistoryCursorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemTouchHelperAdapter{
		// Declare Variables	
		private Context mContext;
		/**
		 * Receives an empty Message after every removal, whether from a swipe or a confirmed
		 * delete, so the owner can react to the shorter list.
		 */
		private Handler del_handler;
		private HistoryDBHelper historyDB;
		/**
		 * Backing list shared with the caller until updateList(boolean) replaces it; its indexes
		 * are the adapter positions, and every removal and swap edits it in place.
		 */
		private ArrayList<SearchResultList>  word_list;
		private LayoutInflater inflater; 
		private View.OnClickListener click_listener;
        /**
         * Holds either View.GONE or View.VISIBLE; it is used directly as the delete button's
         * visibility and, when VISIBLE, selects edit mode in onBindViewHolder, so the adapter
         * starts in browse mode.
         */
        private int editable = View.GONE;
		private Typeface main_font,details_font;
		private ItemTouchHelper mItemTouchHelper;
        /**
         * Set only by the six-argument constructor; it picks b_delete over delete when a row is
         * removed, and only then is a tracker event sent.
         */
        private boolean isFav = false;
		/**
		 * Swaps the two entries in word_list and then reports the move; equal positions are
		 * skipped so no empty notification is sent.
		 */
		@Override
        public void onItemMove(int fromPosition, int toPosition) {
        	if (fromPosition != toPosition) {
            	updateList(fromPosition, toPosition);
	            notifyItemMoved(fromPosition, toPosition);
	        }
    	}

    	/**
    	 * Drops the swiped entry from word_list only; unlike the delete button, nothing here
    	 * touches historyDB.
    	 */
    	@Override
    	public void onItemDismiss(int position) {

        	word_list.remove(position);

            del_handler.sendMessage(new Message());
	        notifyItemRemoved(position);
    	}

		/**
		 * Keeps the caller's list, database helper, row click listener and handler; isFav stays
		 * false, so deletions go through historyDB.delete.
		 */
		public HistoryCursorAdapter(Context context, ArrayList<SearchResultList> word_list, HistoryDBHelper hdb, View.OnClickListener listener,Handler handler) {
			mContext = context;
			historyDB = hdb;
			details_font = SharedClass.get(mContext,"fonts/Helvetica.mp3");
			this.word_list = word_list;
			inflater  = LayoutInflater.from(mContext);
			this.click_listener = listener;
			del_handler = handler;
        }

        /**
         * Same as the base constructor, but sets isFav, which switches deletion to b_delete plus a
         * tracker event.
         */
        public HistoryCursorAdapter(Context context, ArrayList<SearchResultList>  word_list, HistoryDBHelper hdb, View.OnClickListener listener, Handler handler,boolean f) {
            this(context, word_list,hdb,listener,handler);
            isFav = f;
        }

        /**
         * Needed before edit mode is shown, because the grabber's touch listener calls startDrag
         * on this helper.
         */
        public void setItemTouchHelper(ItemTouchHelper itemh){
        	mItemTouchHelper = itemh;
        }

        /**
         * Replaces word_list with a fresh result, b_query when the flag is true and query
         * otherwise; it sends no notification, so the caller must refresh the view afterwards. The
         * parameter shadows the isFav field and leaves it unchanged.
         */
        public void updateList(boolean isFav) {

            if(isFav) {
                word_list = historyDB.b_query();
            } else {
                word_list = historyDB.query();
            }
        }

        /**
         * Used by onItemMove; Collections.swap throws IndexOutOfBoundsException for a position
         * outside the list.
         */
        public void updateList(int old_position, int position) {
            Collections.swap(word_list, old_position, position);
        }

        public SearchResultList getItem(int groupPosition) {
            return word_list.get(groupPosition);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                         int viewType) {
            // create a new view
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.history_list, parent, false);
            // Each holder resolves its subviews and applies sizing and tint once here, not on
            // every bind.
            RecyclerView.ViewHolder vh = new HistoryViewHolder(v);
            return vh;
        }

		/**
		 * The position doubles as the id, so ids change whenever rows are swapped or removed.
		 */
		@Override
		public long getItemId(int groupPosition) {
			return groupPosition;
		}

        @Override
        public int getItemCount() {
            // A null list is treated as empty.
            return word_list != null ? word_list.size() : 0;
        }

        public View.OnTouchListener dragTonch = new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                return false;
            }
        };

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            SearchResultList r = word_list.get(position);

            // A null entry is left unbound, so the recycled view keeps whatever it showed last.
            if(r!=null){

                View vi = holder.itemView;
                vi.setTag(holder);

                TextView text = ((HistoryViewHolder)holder).mTextView;
                String def = r.getTranslate();
                String WordStr = r.getDisplayWord();
                // The suffix is added only when getPinyin is non-empty, but the text appended is
                // getPinyinSound.
                if(r.getPinyin().length() > 0) {
                    WordStr = r.getDisplayWord() + "  " + r.getPinyinSound();
                }
                SpannableString WordtoSpan= new SpannableString( WordStr );



                // For example, display word "cat" and pinyin sound "kat" give "cat  kat" of length
                // 8, so the span runs from 5 to 8 and covers only the suffix.
                if(r.getPinyin().length() > 0) {
                    // colour the pinyin part after the word and its two-space separator
                    WordtoSpan.setSpan( new ForegroundColorSpan(mContext.getResources().getColor(R.color.search_pinyin_fontcolor)) , r.getDisplayWord().length()+2, WordStr.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                text.setText(WordtoSpan);
                // The bound position is stored as an Integer tag on the word view so click
                // handlers can read it back.
                text.setTag(Integer.valueOf(position));
                ((HistoryViewHolder)holder).mTextView2.setText(def);
                ((HistoryViewHolder)holder).mTextView2.setVisibility(View.VISIBLE);
                    
                View del = ((HistoryViewHolder)holder).del_v;
                del.setVisibility(editable);
                del.setTag(Integer.valueOf(position));

                // In edit mode the row itself is not clickable, so taps reach only the delete and
                // grabber views.
                if(editable == View.VISIBLE) {
                    holder.itemView.setClickable(false);
                    holder.itemView.setBackgroundResource(R.color.transparency);
                    SharedClass.resizePadding(text,mContext);

                    del.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            // Refreshes the tag with the holder's current adapter position at
                            // click time, because the position captured at bind goes stale after
                            // swaps or removals; the dialog callbacks read this tag.
                            arg0.setTag(Integer.valueOf(holder.getAdapterPosition()));
                            try {
                                DialogInterface.OnClickListener listener_yes = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Each lookup in this callback reparses the tag, so it
                                        // acts on the entry that was at the clicked position when
                                        // the button was pressed.
                                        String delWord = getItem(Integer.parseInt(arg0.getTag().toString())).getDisplayWord();
                                        SharedClass.appendLog("del "+delWord);
                                        // Outside favourites, an entry with a count of zero or
                                        // less is deleted by its word and any other entry by its
                                        // count; favourites always delete by count through
                                        // b_delete.
                                        if(!isFav) {
                                            if(getItem(Integer.parseInt(arg0.getTag().toString())).getCount() <= 0) {
                                                historyDB.delete(delWord);
                                            } else {
                                                historyDB.delete(getItem(Integer.parseInt(arg0.getTag().toString())).getCount());
                                            }
                                        } else {
                                            historyDB.b_delete(getItem(Integer.parseInt(arg0.getTag().toString())).getCount());
                                            // The cast requires mContext to be an Activity
                                            // whenever a favourite is deleted.
                                            SharedClass.sendTrackerEvent((Activity)mContext,"Button action", "Status for bookmark item", delWord, -1);
                                        }
                                        // parseInt yields a primitive int, so this removes by
                                        // index rather than by object.
                                        word_list.remove(Integer.parseInt(arg0.getTag().toString()));

                                        // A full refresh rebinds every row so each position tag
                                        // matches the shortened list.
                                        notifyDataSetChanged();
                                        del_handler.sendMessage(new Message());
                                        dialog.cancel();
                                    }
                                };
                                DialogInterface.OnClickListener listener_no = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                };
                                AlertDialog.Builder lv_Builder;
                                lv_Builder = new AlertDialog.Builder(mContext);

                                // Every % in the delete_msg text is replaced with the display word
                                // wrapped in quotes.
                                lv_Builder.setMessage(mContext.getString(R.string.delete_msg).replaceAll("%", " \""+ getItem(Integer.parseInt(arg0.getTag().toString())).getDisplayWord()+"\""));
                                lv_Builder.setPositiveButton
                                        (mContext.getResources().getString(R.string.ok), listener_yes);
                                lv_Builder.setNegativeButton
                                        (mContext.getResources().getString(R.string.cancel), listener_no);

                                AlertDialog alertDialog = lv_Builder.create();
                                alertDialog.show();
                            } catch (Exception e) {
                                // Any exception while building or showing the dialog is logged,
                                // and nothing is deleted.
                                SharedClass.appendLog("delete dialog error " + e);
                            }
                        }
                    });
                    ((HistoryViewHolder)holder).grabber.setVisibility(View.VISIBLE);
                    ((HistoryViewHolder)holder).grabber.setOnTouchListener(new View.OnTouchListener(){

                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                        	// On ACTION_DOWN the grabber starts a drag at once; returning false
                        	// leaves the touch event unconsumed.
                        	switch (MotionEventCompat.getActionMasked(event)) {
            					case MotionEvent.ACTION_DOWN: {
                					mItemTouchHelper.startDrag(holder);
                				}
            					default:
                				break;
       						}        
                            return false;
                        }});
                    ((HistoryViewHolder)holder).mTextView_type.setVisibility(View.GONE);
                } else {
                    // Browse mode undoes edit-mode setup on recycled views: it clears the delete
                    // listener and restores the row click listener and background.
                    holder.itemView.setClickable(true);
                    del.setOnClickListener(null);
                    holder.itemView.setOnClickListener(click_listener);
                    holder.itemView.setBackgroundResource(R.drawable.button);
                    SharedClass.resizePadding(text,mContext);

                    ((HistoryViewHolder)holder).mTextView_type.setVisibility(View.GONE);
                    // Positive counts ask MyDBHelper.isEnglish to choose between E and D, -2 gives
                    // E, -1 gives D, and zero or any other negative leaves the badge background
                    // and text as last bound; the badge visibility is set to GONE just above in
                    // every case.
                    if(r.getCount() > 0) {
                        if(MyDBHelper.isEnglish(r.getCount())) {
                            ((HistoryViewHolder)holder).mTextView_type.setBackgroundResource(R.drawable.bg_round_eng);
                            ((HistoryViewHolder)holder).mTextView_type.setText(R.string.E);
                        } else {
                            ((HistoryViewHolder)holder).mTextView_type.setBackgroundResource(R.drawable.bg_round_translate);
                            ((HistoryViewHolder)holder).mTextView_type.setText(R.string.D);
                        }
                    } else if(r.getCount() == -2) {
                        ((HistoryViewHolder)holder).mTextView_type.setBackgroundResource(R.drawable.bg_round_eng);
                        ((HistoryViewHolder)holder).mTextView_type.setText(R.string.E);
                    } else if(r.getCount() == -1) {
                        ((HistoryViewHolder)holder).mTextView_type.setBackgroundResource(R.drawable.bg_round_translate);
                        ((HistoryViewHolder)holder).mTextView_type.setText(R.string.D);
                    }

                    ((HistoryViewHolder)holder).grabber.setVisibility(View.GONE);
                    
                }
                // Logs each bind with the word, its position and the current mode value.
                SharedClass.appendLog(r.getDisplayWord()+" "+position +" "+editable);
            }
        }

        /**
         * Only stores the mode; rows already on screen keep their old mode until they are rebound,
         * so the caller must trigger a refresh.
         */
        public void setVisible(int Visible) {
            editable = Visible;
        }

        public int getVisible() {
            return editable;
        }

        /**
         * Declared as an inner class so it can read mContext for resizing and tinting.
         */
        class HistoryViewHolder extends RecyclerView.ViewHolder {
            public TextView mTextView,mTextView2,mTextView_type;
            public View del_v;
            public View grabber;

            public HistoryViewHolder(View v) {
                super(v);
                mTextView = (TextView)v.findViewById(R.id.word);
                mTextView2 = (TextView)v.findViewById(R.id.def);
                mTextView_type = (TextView)v.findViewById(R.id.type);
                del_v = v.findViewById(R.id.del);
                grabber = v.findViewById(R.id.grabber);
                SharedClass.resizePadding(mTextView,mContext);
                SharedClass.resizePadding(mTextView2,mContext);
                SharedClass.resizePadding(del_v,mContext);
                SharedClass.resizePadding(grabber,mContext);
                SharedClass.resizePadding(v.findViewById(R.id.word_wrapper),mContext);
                SharedClass.resizeTextView(mTextView,mContext);
                SharedClass.resizeTextView(mTextView2,mContext);
                SharedClass.resizeTextView(mTextView_type,mContext);
                SharedClass.setTint(mContext,(ImageView)v.findViewById(R.id.del_icon),R.drawable.delete,R.color.selector_btn_speaker,R.color.word_color5,R.color.background_color2,true);
                SharedClass.setTint(mContext,(ImageView)v.findViewById(R.id.grabber_icon),R.drawable.drag,R.color.word_color5,R.color.word_color5,R.color.word_color5,false);
            }
          
        }
		
}
