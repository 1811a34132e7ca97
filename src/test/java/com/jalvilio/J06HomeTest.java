package com.jalvilio;

import static com.jalvilio.DiscoverSteps.api;
import static com.jalvilio.DiscoverSteps.rows;
import static com.jalvilio.DiscoverSteps.started;
import static com.jalvilio.JobSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvilio.activity.ClassDetailActivity;
import com.jalvilio.activity.ClassGroupMainActivity;
import com.jalvilio.config.ApiUrls;
import com.lizhiweike.R;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/** J06: the home feed on the main screen: banners, lectures by three orders, refresh and more. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class J06HomeTest {

    private ClassGroupMainActivity main;
    private ListView list;
    private String cookie;

    @Before
    public void setUp() throws Exception {
        JobSupport.setUp();
        JobSupport.logIn(DiscoverSteps.newPhone());
        cookie = DiscoverSteps.cookie();
        JobSupport.forgetStarted();
        main = Robolectric.buildActivity(ClassGroupMainActivity.class).setup().get();
        list = main.findViewById(R.id.fragment_home_list);
    }

    /** The stand-in's page of lectures in one order. */
    private JSONArray page(String order, int p) throws Exception {
        return api(ApiUrls.HOME_LECTURE_LIST, cookie, "order_by", order, "p", "" + p, "count", "20").getJSONArray("data");
    }

    private void waitForFirstRow(JSONArray lectures) throws InterruptedException {
        List<String> names = DiscoverSteps.values(lectures, "name");
        waitFor("the first row " + names, () -> !rows(list).isEmpty() && rows(list).get(0).containsAll(names.subList(0, 2)));
    }

    @Test
    public void homeShowsBannersAndLectures_eachOpensItsLecture() throws Exception {
        JSONArray lectures = page("default", 1);
        waitForFirstRow(lectures);
        assertEquals((lectures.length() + 1) / 2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());

        // the banner shown opens its lecture
        JSONArray banners = api(ApiUrls.HOME_BANNER_LIST, cookie).getJSONArray("data");
        ViewPager pager = main.findViewById(R.id.view_home_header_viewpager);
        waitFor("the banners", () -> pager.getAdapter().getCount() == banners.length() && pager.getChildCount() > 0);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                pager.getChildAt(i).performClick();
            }
        }
        Intent detail = started();
        assertEquals(ClassDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(banners.getJSONObject(pager.getCurrentItem()).getInt("object_id"), detail.getIntExtra("data_id", -1));

        // each half of a row opens its own lecture
        View row = list.getChildAt(list.getHeaderViewsCount());
        row.findViewById(R.id.item_main_home_second_layout).performClick();
        assertEquals(lectures.getJSONObject(1).getInt("lecid"), started().getIntExtra("data_id", -1));
        row.findViewById(R.id.item_main_home_first_layout).performClick();
        assertEquals(lectures.getJSONObject(0).getInt("lecid"), started().getIntExtra("data_id", -1));
    }

    @Test
    public void tabsKeepTheirOwnLists_moreAppendsNextPage_pullReloadsPage1WithTheHeaderHiddenIdle() throws Exception {
        JSONArray lectures = page("default", 1);
        waitForFirstRow(lectures);
        View refreshHeader = list.getChildAt(0);
        TextView hint = refreshHeader.findViewById(R.id.xlistview_header_hint_textview);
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
        DiscoverSteps.tapMore(list);
        assertEquals(rowsOfPage1 + (lectures.length() + more.length() + 1) / 2 - (lectures.length() + 1) / 2, list.getCount());

        list.setSelection(0);
        JobSupport.pass(100);
        // pulled, the header shows and asks to let go; let go, it reloads page 1 and hides again
        DiscoverSteps.drag(list, 300);
        DiscoverSteps.watch(main, 16);
        assertTrue(refreshHeader.getHeight() > 0);
        assertEquals(main.getString(R.string.xlistview_header_hint_ready), hint.getText().toString());
        DiscoverSteps.lift(list);
        assertEquals(main.getString(R.string.xlistview_header_hint_loading), hint.getText().toString());
        waitFor("the header to hide", () -> {
            DiscoverSteps.watch(main, 100);
            return refreshHeader.getHeight() == 0;
        });
        assertEquals(rowsOfPage1, list.getCount());
        assertEquals(main.getString(R.string.xlistview_header_hint_normal), hint.getText().toString());
    }
}
