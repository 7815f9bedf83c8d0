/*
 * Supplies a ViewPager with one card page for each column of a two-row string table, where row 0
 * holds the word and row 1 the text for the pinyin view. The constructor records the usable pager
 * area and loads two typefaces. instantiateItem inflates a card, fills both text views, and sizes
 * the word text so that the largest word in the table fits the shorter side of the remaining area.
 * That scale is computed only on the first instantiateItem call and then stored in max_size and
 * size, so every card shares one word size.
 */
package com.drabetia.dictionary.english;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

public class ViewPagerAdapter extends PagerAdapter {

    /**
     * Both rows are indexed by page position, so row 1 must be at least as long as row 0.
     */
    private String[][] chineseArr;
    private final Context context;
    /**
     * -1 means not yet measured. Afterwards it holds the largest 5sp word extent along the shorter
     * side.
     */
    private float max_size;
    private float w;
    private float h;
    float size=1;

    private Typeface baskerville;
    private Typeface kaiu;

    public ViewPagerAdapter(Context _context, String[][] l, View vp) {
        super();
        context = _context;
        chineseArr = l;
        max_size=-1;

        w=(float) vp.getWidth()*1;
        // Only 85% of the pager height is counted as usable.
        h=(float) vp.getHeight()*0.85f;

        baskerville = SharedClass.get(context, "fonts/LFAXD.mp3");
        kaiu = SharedClass.get(context, "fonts/kaiu.mp3");

        size=1;
    }

    @Override
    public int getCount() {
        // The page count comes from row 0 alone.
        return chineseArr[0].length;
    }

    @Override
    public Object instantiateItem(View collection, int position) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View cardLayout = inflater.inflate(R.layout.card, null);
        // The card is tagged with its word, so it can be looked up by that text.
        cardLayout.setTag(chineseArr[0][position]);
        TextView cardWord = (TextView) cardLayout.findViewById(R.id.word);
        cardWord.setText(chineseArr[0][position]);

        TextView cardPinyin = (TextView) cardLayout.findViewById(R.id.pinyin);
        cardPinyin.setText(chineseArr[1][position]);

        Paint paint_pinyin = cardPinyin.getPaint();
        Rect rect_pinyin = new Rect();
        paint_pinyin.getTextBounds(chineseArr[1][position], 0, chineseArr[1][position].length(), rect_pinyin);


        if(baskerville!=null) {
            cardPinyin.setTypeface(baskerville);
        }else{
            cardPinyin.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        }
        cardPinyin.setPaintFlags(cardPinyin.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);

        // The pinyin line's pixel height is taken out of the space left for the word.
        h-=rect_pinyin.height();

        // Keeps a 10% margin inside the shorter side.
        final float max_width = Math.min(w,h)*0.9f;
        SharedClass.appendLog(w+" "+h);

        if(kaiu!=null) {
            cardWord.setTypeface(kaiu);
        }
        Paint paint = cardWord.getPaint();
        Rect rect = new Rect();
        paint.getTextBounds(chineseArr[0][position], 0, chineseArr[0][position].length(), rect);


        //set a ref size: 1sp
        cardWord.setTextSize(TypedValue.COMPLEX_UNIT_SP, 1);
        //get size of ref size
        paint.getTextBounds(chineseArr[0][position], 0, chineseArr[0][position].length(), rect);

        int unit_width=rect.width();
        int unit_height=rect.height();

        // Every word is measured at a fixed 5sp, which is why the final size is multiplied back by
        // 5.
        cardWord.setTextSize(TypedValue.COMPLEX_UNIT_SP, 5);

        if(max_size==-1) {
            for (int i = 0; i < chineseArr[0].length; i++) {
                paint.getTextBounds(chineseArr[0][i], 0, chineseArr[0][i].length(), rect);

                int unit_width2 = rect.width();
                int unit_height2 = rect.height();

                // Width is measured when width is the shorter side, and height otherwise, so the
                // fit is checked along the tighter direction.
                if(Math.min(w, h)==w){
                    if (unit_width2 > max_size || max_size == -1) max_size = unit_width2;
                }else{
                    if (unit_height2 > max_size || max_size == -1) max_size = unit_height2;
                }

            }

            // A table holding only one of these specific characters gets a fixed correction to its
            // measured extent, chosen by which side is shorter.
            if (chineseArr[0].length==1 && chineseArr[0][0].equals("一") && Math.min(w, h)==h) {
                max_size*=5;
            }else if (chineseArr[0].length==1 && (chineseArr[0][0].equals("山") || chineseArr[0][0].equals("出")) && Math.min(w, h)==w){
                max_size*=1.1f;
            }

            SharedClass.appendLog(" MAX size "+max_size);

            // Text extent scales roughly with size. For example, max_width 720 and a widest word
            // of 60px at 5sp give 720/60*5 = 60sp.
            size=max_width/max_size*5f;
        }

            SharedClass.appendLog(max_width+" size "+ size);

            cardWord.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);

            if(kaiu!=null) {
                cardWord.setTypeface(kaiu);
            }
            cardWord.setPaintFlags(cardWord.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);

        ((ViewPager) collection).addView(cardLayout, 0);

        return cardLayout;
    }

    @Override
    public void destroyItem(View pager, int index, Object view) {
        ((ViewPager) pager).removeView((View) view);

    }

    @Override
    public void finishUpdate(View view) {

    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page object is its card view itself, so identity decides the match.
        return view.equals(object);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {

    }

    @Override
    public Parcelable saveState() {
        // No pager state is kept, and restoreState ignores what it is given.
        return null;
    }

    @Override
    public void startUpdate(View view) {

    }
}
