/*
 * Drives the search screen from the trend list through a typed, paged search and back out. A
 * second test checks that typing fills the auto-complete list from the server's answers.
 * Host.settle is called after each action that fetches data, before the list is read.
 */
package com.lorbevel.ringtone.iphone_free;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.AutoCompleteTextView;

import com.lorbevel.ringtone.iphone_free.adapter.ListProclivityAdapter;
import com.lorbevel.ringtone.iphone_free.adapter.SearchAdapter;
import com.lorbevel.ringtone.iphone_free.adapter.SearchAutoCompleteAdapter;

import org.junit.Test;

import java.time.Duration;
import java.util.List;

import standin.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The search screen.
 */
public class SearchTest extends AppHarness {

    @Test
    public void trendsThenTypedSearchPagedThenBackClearsAndLeaves() throws Exception {
        SearchActivity search = open(SearchActivity.class, new Intent());
        RecyclerView list = search.findViewById(R.id.list_search_ringtone);
        // Row 0 is a header and the trend rows follow, Top new first; that row's key is the fixed
        // topnew.
        List<String> trends = texts(list, R.id.search_name_keywork);
        assertEquals("SEARCH TRENDS", trends.get(0));
        assertEquals("Top new", trends.get(1));
        assertEquals("Top downloads", trends.get(2));
        assertEquals("topnew", ListProclivityAdapter.TOPNEWKEY);

        // Clicking Top new runs that search, whose first answer is Guitar Strum.
        rows(list).get(1).performClick();
        Host.settle();
        assertEquals("Guitar Strum", texts(list, R.id.name_ring).get(0));

        AutoCompleteTextView input = search.findViewById(R.id.input_search);
        input.setText("bell");
        search.findViewById(R.id.button_search_top).performClick();
        Host.settle();
        // A typed search swaps in the result adapter, which holds one page of 20 rows.
        assertTrue(list.getAdapter() instanceof SearchAdapter);
        assertEquals(20, list.getAdapter().getItemCount());
        // Reaching the last row asks for the next page, which adds the remaining 4 rows.
        list.scrollToPosition(19);
        rows(list);
        Host.settle();
        assertEquals(24, list.getAdapter().getItemCount());

        // The first back clears the text and brings the trends back without leaving the screen;
        // only a second back finishes it.
        search.onBackPressed();
        Host.settle();
        assertEquals("", input.getText().toString());
        assertTrue(list.getAdapter() instanceof ListProclivityAdapter);
        assertFalse(search.isFinishing());
        search.onBackPressed();
        assertTrue(search.isFinishing());
    }

    @Test
    public void typingGetsSuggestionsFromTheServer() throws Exception {
        SearchActivity search = open(SearchActivity.class, new Intent());
        AutoCompleteTextView input = search.findViewById(R.id.input_search);
        input.requestFocus();
        input.setText("pian");
        // Main-looper time is moved 800 ms so that any delay before suggestions are asked for has
        // passed; the test then waits for the server's reply.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        final SearchAutoCompleteAdapter suggestions = (SearchAutoCompleteAdapter) input.getAdapter();
        waitUntil(() -> suggestions.getCount() > 0);
        assertEquals("Soft Piano", suggestions.getItem(0).name());
    }
}
