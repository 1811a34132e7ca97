/*
 * Tests the followed-rooms screen reached from the Me tab. The first test follows rooms through
 * the backend, taps into the screen, and then checks the rows, each row's follow button, pull to
 * refresh and load more. It compares all of these with backend answers, read with call() and
 * following(). The button's readability is measured by drawing it into a bitmap and comparing the
 * relative luminance of its text color and its background. Every follow made in the first test is
 * undone in finally, so a failing run leaves the new user following nothing.
 */
package com.jalvilio;

import static com.jalvilio.JobSupport.call;
import static com.jalvilio.JobSupport.started;
import static com.jalvilio.JobSupport.values;
import static com.jalvilio.JobSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvilio.activity.ClassGroupMainActivity;
import com.jalvilio.activity.ClassLiveRoomActivity;
import com.jalvilio.activity.MySubscribedLiveRoomActivity;
import com.jalvilio.config.ApiUrls;
import com.jalvilio.net.UserSession;
import com.lizhiweike.R;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.List;

/** J11: the live rooms a user follows, from the Me tab: the follow button toggles, pull to refresh, more. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "zh")
public class J11FollowedRoomsTest {

    private MySubscribedLiveRoomActivity screen;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        JobSupport.setUp();
    }

    /** The rooms' names (each row shows its button, name and description). */
    private List<String> names() {
        // Column 1, because column 0 of each row is the follow button.
        return JobSupport.column(list, 1);
    }

    private TextView button(int row) {
        // Offset by the header count, so row 0 is the first room.
        return list.getChildAt(list.getHeaderViewsCount() + row).findViewById(R.id.item_my_subscribed_liveroom_subscribed_state);
    }

    private boolean following(int room) {
        return call(ApiUrls.LIVEROOM_INFO, "liveroom_id", room).optJSONObject("data").optBoolean("is_fans");
    }

    /** The contrast of the button's text on its background as drawn (WCAG: 4.5 is readable for small text). */
    private double contrast(TextView button) {
        // Draws the button at its laid-out size. A button with zero width or height would make
        // createBitmap throw, so the button must already be laid out.
        Bitmap drawn = Bitmap.createBitmap(button.getWidth(), button.getHeight(), Bitmap.Config.ARGB_8888);
        button.draw(new Canvas(drawn));
        // Pixel (1,1) near the top-left corner is taken as the background colour, away from the
        // centred text.
        double a = luminance(button.getCurrentTextColor()), b = luminance(drawn.getPixel(1, 1));
        // The WCAG contrast ratio: white on black gives (1 + 0.05) / (0 + 0.05) = 21, and two
        // equal colours give 1.
        return (Math.max(a, b) + 0.05) / (Math.min(a, b) + 0.05);
    }

    private static double luminance(int color) {
        double l = 0;
        for (int i = 0; i < 3; i++) {
            // Shifts of 16, 8 and 0 pick red, green and blue from the packed colour; alpha is
            // ignored.
            double c = (color >> (16 - 8 * i) & 0xff) / 255.0;
            // Linearises the sRGB channel and weights it. A channel of 0x80 gives c ≈ 0.502, which
            // is above 0.04045, so ((0.502 + 0.055) / 1.055)^2.4 ≈ 0.216 before weighting.
            l += new double[] {0.2126, 0.7152, 0.0722}[i] * (c <= 0.04045 ? c / 12.92 : Math.pow((c + 0.055) / 1.055, 2.4));
        }
        return l;
    }

    @Test
    public void followedRoomsFromMeTab_buttonTogglesReadably_pullRefreshes_moreKeepsTheList() throws Exception {
        ClassGroupMainActivity main = JobSupport.meTab(JobSupport.newPhone());
        try {
            // Follows exactly two rooms before the screen opens, so the wait below can expect two
            // rows.
            call(ApiUrls.FOLLOW_LIVEROOM, "liveroom_id", 1);
            call(ApiUrls.FOLLOW_LIVEROOM, "liveroom_id", 2);
            JobSupport.tap(main, R.id.fragment_my_center_my_subscribed_liveroom_layout);
            screen = JobSupport.start(started(MySubscribedLiveRoomActivity.class));
            list = screen.findViewById(R.id.activity_my_subscribed_list);
            // Expected names and their order come from the backend's first page of 20 followed
            // rooms.
            JSONArray rooms = call(ApiUrls.MY_SUBSCRIBED_LIVEROOMS, "p", 1, "num", 20).getJSONObject("data").getJSONArray("liverooms");
            waitFor("the followed rooms", () -> names().size() == 2);
            assertEquals(values(rooms, "name"), names());
            assertEquals("取消关注", button(0).getText().toString());
            assertTrue("readable", contrast(button(0)) >= 4.5);

            // the row's button: unfollow, then follow again (once the app has its answer); the stand-in agrees each time
            button(0).performClick();
            assertEquals("关注直播间", button(0).getText().toString());
            JobSupport.pass(16);
            assertTrue("readable", contrast(button(0)) >= 4.5);
            JobSupport.settle();
            assertFalse(following(1));
            button(0).performClick();
            assertEquals("取消关注", button(0).getText().toString());
            JobSupport.settle();
            assertTrue(following(1));

            // a room unfollowed elsewhere goes on pull to refresh; more finds no next page and keeps the list
            call(ApiUrls.UNFOLLOW_LIVEROOM, "liveroom_id", 2);
            JobSupport.drag(list, 300);
            JobSupport.lift(list);
            waitFor("the list reloaded", () -> names().size() == 1);
            assertEquals(Arrays.asList(rooms.getJSONObject(0).getString("name")), names());
            // No second page exists, so load more must leave the single row as it is, neither
            // cleared nor duplicated.
            JobSupport.tapMore(list);
            assertEquals(Arrays.asList(rooms.getJSONObject(0).getString("name")), names());

            list.getChildAt(list.getHeaderViewsCount()).performClick();
            // The remaining row is room 1, because room 2 was unfollowed.
            assertEquals(1, started(ClassLiveRoomActivity.class).getIntExtra("liveroom_id", -1));
        } finally {
            call(ApiUrls.UNFOLLOW_LIVEROOM, "liveroom_id", 1);
            call(ApiUrls.UNFOLLOW_LIVEROOM, "liveroom_id", 2);
        }
    }

    @Test
    public void aFailedPullOrMoreStopsItsIndicator() throws Exception {
        ClassGroupMainActivity main = JobSupport.meTab(JobSupport.newPhone());
        JobSupport.tap(main, R.id.fragment_my_center_my_subscribed_liveroom_layout);
        screen = JobSupport.start(started(MySubscribedLiveRoomActivity.class));
        list = screen.findViewById(R.id.activity_my_subscribed_list);
        // Lets the first load finish while the session is still valid, so only the later pull and
        // load more fail.
        JobSupport.settle();
        TextView hint = list.getChildAt(0).findViewById(R.id.xlistview_header_hint_textview);
        // without a session the stand-in answers a non-zero code
        UserSession.clearCookies(screen);
        JobSupport.drag(list, 300);
        JobSupport.lift(list);
        assertEquals(JobSupport.string(R.string.xlistview_header_hint_loading), hint.getText().toString());
        JobSupport.settle();
        assertEquals(JobSupport.string(R.string.xlistview_header_hint_normal), hint.getText().toString());
        JobSupport.tapMore(list);
        // The footer is the list's last child; after the failed load more, its hint must be back
        // to normal.
        TextView more = list.getChildAt(list.getChildCount() - 1).findViewById(R.id.xlistview_footer_hint_textview);
        assertEquals(JobSupport.string(R.string.xlistview_footer_hint_normal), more.getText().toString());
    }
}
