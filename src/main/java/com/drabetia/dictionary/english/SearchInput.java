/*
 * An EditText that sends every key event seen before the input method straight to the view's own
 * dispatchKeyEvent. A true return keeps the input method from getting that event.
 */
package com.drabetia.dictionary.english;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class SearchInput extends EditText{

    public SearchInput(Context context, AttributeSet attrs) {
            super(context, attrs);
    }

    public SearchInput(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
    }

    public SearchInput(Context context) {
            super(context);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {

            return super.dispatchKeyEvent(event);
    }
}
