package com.jalvilio;

import static com.jalvilio.DiscoverSteps.api;
import static com.jalvilio.DiscoverSteps.rows;
import static com.jalvilio.DiscoverSteps.started;
import static com.jalvilio.DiscoverSteps.values;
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
import org.robolectric.Robolectric;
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

    private ClassChannelDetailActivity page;
    private ListView list;
    private String cookie;

    @Before
    public void setUp() throws Exception {
        JobSupport.setUp();
    }

    private void open(Intent intent) {
        page = Robolectric.buildActivity(ClassChannelDetailActivity.class, intent).setup().get();
        list = page.findViewById(R.id.activity_class_channel_detail_list);
    }

    @Test
    public void channelFromItsRoomShowsItsLectures_eachOpensItsDetail() throws Exception {
        JobSupport.logIn(DiscoverSteps.newPhone());
        cookie = DiscoverSteps.cookie();
        JobSupport.forgetStarted();
        ClassLiveRoomActivity room = Robolectric.buildActivity(ClassLiveRoomActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ClassLiveRoomActivity.class).putExtra("liveroom_id", 1)).setup().get();
        ListView channels = room.findViewById(R.id.view_class_live_room_channel_list);
        waitFor("the room's channels", () -> !rows(channels).isEmpty());
        channels.getChildAt(channels.getHeaderViewsCount()).performClick();
        Intent intent = started();
        open(intent);
        JSONObject channel = api(ApiUrls.CHANNEL_DETAIL, cookie, "channel_id", "" + intent.getIntExtra("channel_id", -1)).getJSONObject("data");
        String name = channel.getString("name");
        waitFor("the channel", () -> DiscoverSteps.text(page, R.id.view_class_channel_lecture_name).equals(name));
        assertEquals(name, DiscoverSteps.text(page, R.id.view_title_bar_title));
        assertEquals(channel.getString("description"), DiscoverSteps.text(page, R.id.view_class_channel_desc));
        List<String> names = DiscoverSteps.column(list, 0);
        assertEquals(values(channel.getJSONArray("lectures"), "name"), names);

        int last = names.size() - 1;
        list.getChildAt(list.getHeaderViewsCount() + last).performClick();
        Intent detail = started();
        assertEquals(ClassDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(channel.getJSONArray("lectures").getJSONObject(last).getInt("lecture_id"), detail.getIntExtra("data_id", -1));
    }

    @Test
    public void longDescriptionShowsTwoLines_expandsAndCollapses() throws Exception {
        JobSupport.logIn("13800000001");
        cookie = DiscoverSteps.cookie();
        StringBuilder description = new StringBuilder();
        for (int i = 1; i <= 12; i++) {
            description.append("第").append(i).append("课讲一个新的例子。");
        }
        int id = api(ApiUrls.CREATE_CHANNEL_URL, cookie, "liveroom_id", "1", "name", "i11 长简介频道", "description", description.toString(),
                "channel_type", "open_channel").getJSONObject("data").getInt("id");
        try {
            open(new Intent(RuntimeEnvironment.getApplication(), ClassChannelDetailActivity.class).putExtra("channel_id", id));
            TextView desc = page.findViewById(R.id.view_class_channel_desc);
            TextView more = page.findViewById(R.id.view_class_channel_desc_more);
            waitFor("the expand button", () -> more.getVisibility() == View.VISIBLE);
            JobSupport.pass(100);
            assertEquals("展开", more.getText().toString());
            int lines = desc.getLayout().getLineCount();
            assertTrue(lines > 2);
            assertEquals(desc.getLayout().getLineTop(2), desc.getHeight());

            more.performClick();
            JobSupport.pass(100);
            assertEquals("收起", more.getText().toString());
            assertEquals(desc.getLayout().getLineTop(lines), desc.getHeight());

            more.performClick();
            JobSupport.pass(100);
            assertEquals("展开", more.getText().toString());
            assertEquals(desc.getLayout().getLineTop(2), desc.getHeight());
        } finally {
            api(ApiUrls.DELETE_CHANNEL, cookie, "channel_id", "" + id);
        }
    }
}
