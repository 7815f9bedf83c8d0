package com.drabetia.dictionary.english;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

/**
 * A LinearLayoutManager whose RecyclerView, when it sizes itself to its items, grows no taller than
 * the given maximum height (in pixels).
 */
public class DynamicLinearLayoutManager extends LinearLayoutManager {
    private float maxHeight;

    public DynamicLinearLayoutManager(Context context) {
        super(context);
    }

    public void setMaxHeight(float maxHeight) {
        this.maxHeight = maxHeight;
    }

    @Override
    public void setMeasuredDimension(Rect childrenBounds, int widthSpec, int heightSpec) {
        if (maxHeight > 0 && (View.MeasureSpec.getMode(heightSpec) == View.MeasureSpec.UNSPECIFIED
                || View.MeasureSpec.getSize(heightSpec) > maxHeight)) {
            heightSpec = View.MeasureSpec.makeMeasureSpec((int) maxHeight, View.MeasureSpec.AT_MOST);
        }
        super.setMeasuredDimension(childrenBounds, widthSpec, heightSpec);
    }
}
