/*
 * Tests the home feed on the main screen: the banner pager, the two-column lecture list and its
 * three sort tabs, load more, and pull to refresh. Each test logs in a fresh account and compares
 * the list with pages fetched from the backend through call, ordered by default, hotest or latest.
 * Lecture rows hold two lectures each, so expected row counts are rounded-up halves. Robolectric
 * draws nothing by itself, so watch renders frames by hand to advance the refresh header's
 * animation. The last two tests cover a tab switch that races with an earlier tab's response, and
 * refresh or more requests that fail.
 */
package com.jalvilio;

import static com.jalvilio.JobSupport.call;
import static com.jalvilio.JobSupport.drag;
import static com.jalvilio.JobSupport.lift;
import static com.jalvilio.JobSupport.pass;
import static com.jalvilio.JobSupport.rows;
import static com.jalvilio.JobSupport.started;
import static com.jalvilio.JobSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvilio.activity.ClassDetailActivity;
import com.jalvilio.activity.ClassGroupMainActivity;
import com.jalvilio.config.ApiUrls;
import com.jalvilio.net.UserSession;
import com.lizhiweike.R;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/** J06: the home feed on the main screen: banners, lectures by three orders, refresh and more. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class J06HomeTest {

    /**
     * Logged-in main screen, created afresh for every test.
     */
    private ClassGroupMainActivity main;
    /**
     * Home list, including the refresh header at child 0 and the load-more footer.
     */
    private ListView list;

    @Before
    public void setUp() throws Exception {
        JobSupport.setUp();
        main = JobSupport.logInToMain(JobSupport.newPhone());
        list = main.findViewById(R.id.fragment_home_list);
    }

    /** The stand-in's page of lectures in one order. */
    private JSONArray page(String order, int p) throws Exception {
        // Requests 20 lectures per page, matching the page size the list is checked against.
        return call(ApiUrls.HOME_LECTURE_LIST, "order_by", order, "p", p, "count", 20).getJSONArray("data");
    }

    private void waitForFirstRow(JSONArray lectures) throws InterruptedException {
        // Waits until the first shown row holds the first two names; the lecture array needs at
        // least two entries, or subList throws.
        List<String> names = JobSupport.values(lectures, "name");
        waitFor("the first row " + names, () -> !rows(list).isEmpty() && rows(list).get(0).containsAll(names.subList(0, 2)));
    }

    /**
     * Lets time pass on the shown screen, drawing it frame by frame as the display does (Robolectric
     * draws nothing itself, and the views' scroll animations run as they are drawn).
     */
    private void watch(long millis) {
        // Frames are sized to the decor view, so the window must already be laid out.
        View screen = main.getWindow().getDecorView();
        Bitmap frame = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // Steps 16 ms per frame; watch(100) draws frames at t = 0, 16, ..., 96, which is 7 frames.
        for (long t = 0; t < millis; t += 16) {
            pass(16);
            screen.draw(new Canvas(frame));
        }
    }

    @Test
    public void homeShowsBannersAndLectures_eachOpensItsLecture() throws Exception {
        JSONArray lectures = page("default", 1);
        waitForFirstRow(lectures);
        // Two lectures per row, so rows = ceil(n/2): 20 lectures give 10 rows and 5 give 3; header
        // and footer views are subtracted from the adapter count.
        assertEquals((lectures.length() + 1) / 2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());

        // the banner shown opens its lecture
        JSONArray banners = call(ApiUrls.HOME_BANNER_LIST).getJSONArray("data");
        ViewPager pager = main.findViewById(R.id.view_home_header_viewpager);
        waitFor("the banners", () -> pager.getAdapter().getCount() == banners.length() && pager.getChildCount() > 0);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The page whose left edge equals the pager's scroll offset is the one on screen, so
            // only the shown banner is clicked.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                pager.getChildAt(i).performClick();
            }
        }
        Intent detail = started(ClassDetailActivity.class);
        // The started detail must carry the object_id of the banner at the pager's current item.
        assertEquals(banners.getJSONObject(pager.getCurrentItem()).getInt("object_id"), detail.getIntExtra("data_id", -1));

        // each half of a row opens its own lecture
        View row = list.getChildAt(list.getHeaderViewsCount());
        row.findViewById(R.id.item_main_home_second_layout).performClick();
        assertEquals(lectures.getJSONObject(1).getInt("lecid"), started(ClassDetailActivity.class).getIntExtra("data_id", -1));
        row.findViewById(R.id.item_main_home_first_layout).performClick();
        assertEquals(lectures.getJSONObject(0).getInt("lecid"), started(ClassDetailActivity.class).getIntExtra("data_id", -1));
    }

    @Test
    public void tabsKeepTheirOwnLists_moreAppendsNextPage_pullReloadsPage1WithTheHeaderHiddenIdle() throws Exception {
        JSONArray lectures = page("default", 1);
        waitForFirstRow(lectures);
        View refreshHeader = list.getChildAt(0);
        TextView hint = refreshHeader.findViewById(R.id.xlistview_header_hint_textview);
        // While idle, the refresh header is collapsed to zero height.
        assertEquals(0, refreshHeader.getHeight());

        // each order has its tab and its list
        main.findViewById(R.id.view_home_header_hot_layout).performClick();
        waitForFirstRow(page("hotest", 1));
        main.findViewById(R.id.view_home_header_new_layout).performClick();
        waitForFirstRow(page("latest", 1));
        main.findViewById(R.id.view_home_header_sort_layout).performClick();
        waitForFirstRow(lectures);

        // load more appends the next page
        JSONArray more = page("default", 2);
        int rowsOfPage1 = list.getCount();
        JobSupport.tapMore(list);
        // Only the difference in rows is checked: with 20 lectures on page 1 and 7 on page 2, the
        // rows go from ceil(20/2)=10 to ceil(27/2)=14, so 4 rows are added.
        assertEquals(rowsOfPage1 + (lectures.length() + more.length() + 1) / 2 - (lectures.length() + 1) / 2, list.getCount());

        // Scrolls to the top before pulling, because only a list at its top pulls open the header.
        list.setSelection(0);
        pass(100);
        // pulled, the header shows and asks to let go; let go, it reloads page 1 and hides again
        drag(list, 300);
        // One drawn frame applies the drag to the header's height.
        watch(16);
        assertTrue(refreshHeader.getHeight() > 0);
        assertEquals(main.getString(R.string.xlistview_header_hint_ready), hint.getText().toString());
        lift(list);
        assertEquals(main.getString(R.string.xlistview_header_hint_loading), hint.getText().toString());
        // Each check draws 100 ms of frames, so the header's hide animation advances while
        // waiting.
        waitFor("the header to hide", () -> {
            watch(100);
            return refreshHeader.getHeight() == 0;
        });
        // A pull replaces the rows with page 1 instead of appending, so the count returns to its
        // page-1 value.
        assertEquals(rowsOfPage1, list.getCount());
        assertEquals(main.getString(R.string.xlistview_header_hint_normal), hint.getText().toString());
    }

    @Test
    public void aTabLeftBeforeItsFirstPageComesDoesNotTakeOverTheShownTab() throws Exception {
        JSONArray lectures = page("default", 1);
        waitForFirstRow(lectures);
        // Hot is tapped, then Default again before Hot's first page comes
        main.findViewById(R.id.view_home_header_hot_layout).performClick();
        main.findViewById(R.id.view_home_header_sort_layout).performClick();
        // Lets Hot's late response arrive; it must not replace the Default rows being shown.
        JobSupport.settle();
        assertTrue(rows(list).get(0).containsAll(JobSupport.values(lectures, "name").subList(0, 2)));
        // Hot still loads its own page when it is chosen again.
        main.findViewById(R.id.view_home_header_hot_layout).performClick();
        waitForFirstRow(page("hotest", 1));
    }

    @Test
    public void aFailedPullOrMoreStopsItsIndicator() throws Exception {
        waitForFirstRow(page("default", 1));
        TextView hint = list.getChildAt(0).findViewById(R.id.xlistview_header_hint_textview);
        // without a session the stand-in answers a non-zero code
        UserSession.clearCookies(main);
        drag(list, 300);
        watch(16);
        lift(list);
        assertEquals(main.getString(R.string.xlistview_header_hint_loading), hint.getText().toString());
        JobSupport.settle();
        // After the failed pull, the header text returns from loading to the normal hint.
        assertEquals(main.getString(R.string.xlistview_header_hint_normal), hint.getText().toString());
        JobSupport.tapMore(list);
        // The footer is the list's last child; its hint must read normal again, not loading.
        TextView more = list.getChildAt(list.getChildCount() - 1).findViewById(R.id.xlistview_footer_hint_textview);
        assertEquals(main.getString(R.string.xlistview_footer_hint_normal), more.getText().toString());
    }
}
