/*
 * Tests the channel detail screen. The first test opens a channel by tapping the first channel row
 * in live room 1, reads the same channel from the backend by the channel_id the intent carried,
 * and compares the name, title, description and lecture list with it; a tap on the last lecture
 * opens its detail. The second test creates a channel with a long description and checks that the
 * text is cut to two lines, then expands and collapses through its toggle button. The created
 * channel is deleted in finally.
 */
package com.jalvilio;

import static com.jalvilio.JobSupport.call;
import static com.jalvilio.JobSupport.pass;
import static com.jalvilio.JobSupport.rows;
import static com.jalvilio.JobSupport.started;
import static com.jalvilio.JobSupport.text;
import static com.jalvilio.JobSupport.values;
import static com.jalvilio.JobSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvilio.activity.ClassChannelDetailActivity;
import com.jalvilio.activity.ClassDetailActivity;
import com.jalvilio.activity.ClassLiveRoomActivity;
import com.jalvilio.config.ApiUrls;
import com.lizhiweike.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/** J09: a channel's page, opened from its live room: cover, name, description, its lectures. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "zh-h1000dp")
public class J09ChannelTest {

    /**
     * Screen under test, set by open together with its lecture list.
     */
    private ClassChannelDetailActivity page;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        JobSupport.setUp();
    }

    private void open(Intent intent) {
        page = JobSupport.start(intent);
        list = page.findViewById(R.id.activity_class_channel_detail_list);
    }

    @Test
    public void channelFromItsRoomShowsItsLectures_eachOpensItsDetail() throws Exception {
        JobSupport.logIn(JobSupport.newPhone());
        ClassLiveRoomActivity room = JobSupport.start(new Intent(RuntimeEnvironment.getApplication(), ClassLiveRoomActivity.class)
                .putExtra("liveroom_id", 1));
        ListView channels = room.findViewById(R.id.view_class_live_room_channel_list);
        waitFor("the room's channels", () -> !rows(channels).isEmpty());
        channels.getChildAt(channels.getHeaderViewsCount()).performClick();
        Intent intent = started(ClassChannelDetailActivity.class);
        open(intent);
        // The expected channel is looked up with the same id the room put into the intent.
        JSONObject channel = call(ApiUrls.CHANNEL_DETAIL, "channel_id", intent.getIntExtra("channel_id", -1)).getJSONObject("data");
        String name = channel.getString("name");
        waitFor("the channel", () -> text(page, R.id.view_class_channel_lecture_name).equals(name));
        assertEquals(name, text(page, R.id.view_title_bar_title));
        assertEquals(channel.getString("description"), text(page, R.id.view_class_channel_desc));
        List<String> names = JobSupport.column(list, 0);
        // The list must show exactly the channel's lectures, in the backend's order.
        assertEquals(values(channel.getJSONArray("lectures"), "name"), names);

        int last = names.size() - 1;
        // The last row is offset by the header views; its lecture_id must become the detail's
        // data_id.
        list.getChildAt(list.getHeaderViewsCount() + last).performClick();
        assertEquals(channel.getJSONArray("lectures").getJSONObject(last).getInt("lecture_id"),
                started(ClassDetailActivity.class).getIntExtra("data_id", -1));
    }

    @Test
    public void longDescriptionShowsTwoLines_expandsAndCollapses() throws Exception {
        // The manager account is needed to create a channel in room 1.
        JobSupport.logIn("13800000001");
        StringBuilder description = new StringBuilder();
        // Twelve sentences make the description long enough to need more than two lines.
        for (int i = 1; i <= 12; i++) {
            description.append("第").append(i).append("课讲一个新的例子。");
        }
        int id = call(ApiUrls.CREATE_CHANNEL_URL, "liveroom_id", 1, "name", "i11 长简介频道", "description", description.toString(),
                "channel_type", "open_channel").getJSONObject("data").getInt("id");
        try {
            open(new Intent(RuntimeEnvironment.getApplication(), ClassChannelDetailActivity.class).putExtra("channel_id", id));
            TextView desc = page.findViewById(R.id.view_class_channel_desc);
            TextView more = page.findViewById(R.id.view_class_channel_desc_more);
            waitFor("the expand button", () -> more.getVisibility() == View.VISIBLE);
            // Lets the text's layout settle before its height is measured.
            pass(100);
            assertEquals("展开", more.getText().toString());
            int lines = desc.getLayout().getLineCount();
            assertTrue(lines > 2);
            assertEquals(desc.getLayout().getLineTop(2), desc.getHeight());

            more.performClick();
            pass(100);
            assertEquals("收起", more.getText().toString());
            // Expanded, the height equals the top of line lines, just past the last line, so all
            // of the text shows.
            assertEquals(desc.getLayout().getLineTop(lines), desc.getHeight());

            more.performClick();
            pass(100);
            assertEquals("展开", more.getText().toString());
            assertEquals(desc.getLayout().getLineTop(2), desc.getHeight());
        } finally {
            // Deletes the channel even when an assertion fails, so it does not stay in room 1 for
            // other tests.
            call(ApiUrls.DELETE_CHANNEL, "channel_id", id);
        }
    }
}
