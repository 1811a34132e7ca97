/*
 * Tests searching from the main screen's title bar button. setUp logs in and opens
 * ClassSearchActivity. A query is submitted through the SearchView, and the rows shown are
 * compared with the backend's own search for the same words, typed liveroom or lecture. Live rooms
 * take one row each and lectures take two per row. Clicking a result opens the room or the lecture
 * detail. A second test checks that a query of only spaces, or an empty query, sends nothing.
 */
package com.jalvilio;

import static com.jalvilio.JobSupport.call;
import static com.jalvilio.JobSupport.rows;
import static com.jalvilio.JobSupport.started;
import static com.jalvilio.JobSupport.values;
import static com.jalvilio.JobSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.ListView;
import android.widget.SearchView;

import com.jalvilio.activity.ClassDetailActivity;
import com.jalvilio.activity.ClassLiveRoomActivity;
import com.jalvilio.activity.ClassSearchActivity;
import com.jalvilio.config.ApiUrls;
import com.lizhiweike.R;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/** J07: search live rooms or lectures from the main screen's search button. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class J07SearchTest {

    /**
     * Query sent both through the SearchView and directly to the backend, so the two results can
     * be compared.
     */
    private static final String QUERY = "入门";

    private ClassSearchActivity search;
    private ListView list;
    private SearchView searchView;

    @Before
    public void setUp() throws Exception {
        JobSupport.setUp();
        JobSupport.tap(JobSupport.logInToMain(JobSupport.newPhone()), R.id.view_title_bar_right);
        search = JobSupport.start(started(ClassSearchActivity.class));
        list = search.findViewById(R.id.activity_search_list);
        searchView = search.findViewById(R.id.view_search_header_search);
    }

    /**
     * Flattens every shown row's texts into one list, so names can be checked whatever row they
     * fall in.
     */
    private List<String> shownTexts() {
        List<String> out = new ArrayList<>();
        rows(list).forEach(out::addAll);
        return out;
    }

    private JSONArray found(String type) throws Exception {
        return call(ApiUrls.SEARCH, "q", QUERY, "type", type).getJSONArray("data");
    }

    @Test
    public void findsLiveRoomsThenLecturesForAQuery_eachOpensItsScreen() throws Exception {
        JSONArray rooms = found("liveroom");
        searchView.setQuery(QUERY, true);
        waitFor("the rooms found", () -> shownTexts().containsAll(values(rooms, "name")) && !rows(list).isEmpty());
        // One live room per row, so the row count equals the room count.
        assertEquals(rooms.length(), rows(list).size());
        list.getChildAt(list.getHeaderViewsCount()).performClick();
        assertEquals(rooms.getJSONObject(0).getInt("id"), started(ClassLiveRoomActivity.class).getIntExtra("liveroom_id", -1));

        // the lecture tab searches again for the same words
        JSONArray lectures = found("lecture");
        search.findViewById(R.id.view_search_header_radiobtn2).performClick();
        waitFor("the lectures found", () -> shownTexts().containsAll(values(lectures, "name")));
        // The lecture tab shows two lectures per row, so 5 lectures take ceil(5/2) = 3 rows.
        assertEquals((lectures.length() + 1) / 2, rows(list).size());
        list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.item_main_home_first_layout).performClick();
        assertEquals(lectures.getJSONObject(0).getInt("lecid"), started(ClassDetailActivity.class).getIntExtra("data_id", -1));
    }

    @Test
    public void blankQueryIsNotSent() throws Exception {
        JSONArray rooms = found("liveroom");
        searchView.setQuery(QUERY, true);
        // Waits on the row count alone, to get a fixed baseline of shown texts.
        waitFor("the rooms found", () -> rows(list).size() == rooms.length());
        List<String> shown = shownTexts();

        // spaces only: nothing is sent, the rows stay; an empty query: the other tab sends nothing
        searchView.setQuery("   ", true);
        // false only sets the text, without submitting; the lecture tab is then chosen with an
        // empty query.
        searchView.setQuery("", false);
        search.findViewById(R.id.view_search_header_radiobtn2).performClick();
        // Gives any request about 200 ms of both scheduler and real time to show up before
        // checking that nothing changed.
        for (int i = 0; i < 20; i++) {
            JobSupport.pass(10);
            Thread.sleep(10);
        }
        assertEquals(shown, shownTexts());
        // No toast either, so a blank query is ignored silently rather than rejected with a
        // message.
        assertNull(JobSupport.lastToast());
    }
}
