/*
 * Runs the search and entry screens under the large-land resource qualifier, where results and the
 * entry share one screen. The main screen's card for a random word opens SearchActivity with
 * request code 8, and its DetailsFragment first shows that word. Each tap on a result then reloads
 * the same fragment while the list stays visible. tapFirstResult waits on both the async search
 * and the async entry load. A MORE link then opens EngDef as a floating dialog, and a touch
 * outside closes it.
 */
package com.drabetia.dictionary.english;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Large screens: search results and the entry side by side, sub-screens as floating dialogs. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "large-land")
public class LargeScreenTest {

    /** Types word, waits for its results and taps the first row; returns the entry's headword once loaded. */
    private String tapFirstResult(SearchActivity search, String word) {
        // The query is set without submitting. Results arrive asynchronously, so the wait below
        // checks that the adapter belongs to this word and not to an earlier query.
        search.searchFragment.editInput.setQuery(word, false);
        RecyclerView list = (RecyclerView) search.findViewById(R.id.result_list);
        AppDevice.waitUntil(() -> list.getAdapter() != null && ((SearchListAdapter) list.getAdapter()).getWord().equals(word));
        // The list is measured and laid out by hand so that view holders exist for
        // findViewHolderForAdapterPosition. Position 1 is the first result.
        list.measure(0, 0);
        list.layout(0, 0, 600, 2000);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        DetailsFragment details = search.searchFragment.getDetailsF();
        AppDevice.waitUntil(() -> details.getView().findViewById(R.id.loading).getVisibility() == View.GONE);
        return details.display_word;
    }

    @Test
    public void resultsAndEntrySideBySideAndSubScreensFloat() {
        BravoDict app = AppDevice.startApp().get();
        SuggestionFragment card = app.mainfragment.suggestion_f;
        // The card's word and id load asynchronously, so the card is tapped only once its id is
        // set.
        AppDevice.waitUntil(() -> card.id != null && !card.id.isEmpty());
        app.findViewById(R.id.card_area).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(app).getNextStartedActivityForResult();
        assertEquals(8, opened.requestCode);
        assertEquals(SearchActivity.class.getName(), opened.intent.getComponent().getClassName());

        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, opened.intent).setup().get();
        DetailsFragment details = search.searchFragment.getDetailsF();
        AppDevice.waitUntil(() -> details.getView() != null && details.getView().findViewById(R.id.loading).getVisibility() == View.GONE);
        assertEquals(card.word, details.display_word);  // the random word's entry beside the list
        View list = search.findViewById(R.id.result_list), pane = search.findViewById(R.id.details_container);
        assertEquals(View.VISIBLE, pane.getVisibility());

        assertEquals("happy", tapFirstResult(search, "happy"));
        assertTrue(details.content.getChildCount() > 0);
        assertEquals(View.VISIBLE, list.getVisibility());  // the list stays beside the entry
        assertEquals("read", tapFirstResult(search, "read"));

        // The first direct child of the content whose text equals the details_more string,
        // ignoring case, is taken as the link.
        ViewGroup content = details.content;
        TextView more = null;
        for (int i = 0; i < content.getChildCount(); i++) {
            View v = content.getChildAt(i);
            if (v instanceof TextView && ((TextView) v).getText().toString().equalsIgnoreCase(search.getString(R.string.details_more))) {
                more = (TextView) v;
                break;
            }
        }
        more.performClick();
        Intent intent = shadowOf(search).getNextStartedActivityForResult().intent;
        assertEquals(EngDef.class.getName(), intent.getComponent().getClassName());
        EngDef def = Robolectric.buildActivity(EngDef.class, intent).setup().get();
        assertTrue(def.isDialog);
        assertTrue(def.getWindow().isFloating());
        long now = SystemClock.uptimeMillis();
        // An ACTION_OUTSIDE touch at negative coordinates falls outside the floating window and
        // finishes the dialog.
        def.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_OUTSIDE, -10, -10, 0));
        assertTrue(def.isFinishing());
    }
}
