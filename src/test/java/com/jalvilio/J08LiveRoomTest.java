/*
 * Tests a live room screen from two sides. A listener sees the room's name, fan count,
 * description, lectures and channels, and follows and unfollows it. The room's manager creates
 * lectures and a channel, deletes one of each, and loads more after the delete. Expected data is
 * read directly from the backend through call, and the manager test records every id it creates so
 * its finally block can delete whatever is left, even if an assertion fails.
 */
package com.jalvilio;

import static com.jalvilio.JobSupport.call;
import static com.jalvilio.JobSupport.confirm;
import static com.jalvilio.JobSupport.started;
import static com.jalvilio.JobSupport.values;
import static com.jalvilio.JobSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.jalvilio.activity.ClassEditNewActivity;
import com.jalvilio.activity.ClassLiveRoomActivity;
import com.jalvilio.activity.ClassNewChannelActivity;
import com.jalvilio.config.ApiUrls;
import com.jalvilio.model.LectureListItemInfo;
import com.lizhiweike.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/** J08: a live room: its info, lectures and channels; follow; its manager's new and delete. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "zh-h1000dp")
public class J08LiveRoomTest {

    /**
     * Screen under test; open replaces it together with both lists.
     */
    private ClassLiveRoomActivity room;
    /**
     * Lecture list; its rows hold LectureListItemInfo items alongside header and footer views.
     */
    private ListView lectureList;
    private ListView channelList;

    @Before
    public void setUp() throws Exception {
        JobSupport.setUp();
    }

    /**
     * Each call starts a new activity and rebinds both list fields to it.
     */
    private void open(Intent intent) {
        room = JobSupport.start(intent);
        lectureList = room.findViewById(R.id.activity_class_liveroom);
        channelList = room.findViewById(R.id.view_class_live_room_channel_list);
    }

    private JSONObject info() throws Exception {
        // Room 1 is the room every test here opens.
        return call(ApiUrls.LIVEROOM_INFO, "liveroom_id", 1).getJSONObject("data");
    }

    /** The names of the room's lectures or channels on the stand-in. */
    private List<String> onStandIn(String url) throws Exception {
        // A limit of 1000 fetches the whole list, not just the first page.
        return values(call(url, "liveroom_id", 1, "offset", 0, "limit", 1000).getJSONArray("data"), "name");
    }

    private String text(int id) {
        return JobSupport.text(room, id);
    }

    private static List<String> names(ListView list) {
        // Reads column 0 of each laid-out row, the name, so it covers only rows that currently
        // exist as views.
        return JobSupport.column(list, 0);
    }

    /** The names of all the lectures the room lists, shown or scrolled away. */
    private List<String> lectures() {
        List<String> out = new ArrayList<>();
        // Walks every adapter position, including positions scrolled off screen, and the type
        // check skips header and footer items.
        for (int i = 0; i < lectureList.getCount(); i++) {
            if (lectureList.getItemAtPosition(i) instanceof LectureListItemInfo) {
                out.add(((LectureListItemInfo) lectureList.getItemAtPosition(i)).getName());
            }
        }
        return out;
    }

    @Test
    public void listenerSeesTheRoom_followsAndUnfollows() throws Exception {
        JobSupport.logIn(JobSupport.newPhone());
        open(new Intent(RuntimeEnvironment.getApplication(), ClassLiveRoomActivity.class));
        // An intent without liveroom_id must close the screen.
        assertTrue("no room: the screen closes", room.isFinishing());
        // as the search, a lecture's detail and the followed rooms start it
        open(new Intent(RuntimeEnvironment.getApplication(), ClassLiveRoomActivity.class).putExtra("liveroom_id", 1));
        JSONObject info = info();
        waitFor("the room", () -> text(R.id.view_title_bar_title).equals("王老师的直播间"));
        assertEquals(info.getString("name"), text(R.id.view_class_live_room_name));
        // The fan count is shown as the number followed by a fixed suffix.
        assertEquals(info.getInt("fans_count") + "人关注", text(R.id.view_class_live_room_fans_count));
        assertEquals(info.getString("description"), text(R.id.view_class_live_room_desc));
        List<String> lectureNames = onStandIn(ApiUrls.LIVEROOM_LECTURES);
        List<String> channelNames = onStandIn(ApiUrls.LIVEROOM_CHANNELS);
        waitFor("the lectures and channels", () -> !names(lectureList).isEmpty() && names(channelList).equals(channelNames));
        // Only the rows loaded so far are compared, as a prefix of the backend's full list.
        assertEquals(lectureNames.subList(0, names(lectureList).size()), names(lectureList));
        // The new-channel button is hidden for a listener.
        assertFalse(room.findViewById(R.id.view_class_live_room_new_channel).isShown());

        // follow, then unfollow: the button and the stand-in agree
        room.findViewById(R.id.view_class_live_room_subscribe).performClick();
        // The same button toggles its label, and the backend's is_fans must agree after each tap.
        waitFor("following", () -> text(R.id.view_class_live_room_subscribe).equals("取消关注"));
        assertTrue(info().getBoolean("is_fans"));
        room.findViewById(R.id.view_class_live_room_subscribe).performClick();
        waitFor("not following", () -> text(R.id.view_class_live_room_subscribe).equals("关注直播间"));
        assertFalse(info().getBoolean("is_fans"));
    }

    @Test
    public void managerAddsAndDeletes_moreAfterADeleteSkipsNone() throws Exception {
        JobSupport.tap(JobSupport.meTab("13800000001"), R.id.fragment_my_center_my_room_layout);
        open(started(ClassLiveRoomActivity.class));
        // For the manager, the follow button instead reads as the new-lecture label.
        waitFor("the manager's buttons", () -> text(R.id.view_class_live_room_subscribe).equals("新建课程"));
        assertTrue(room.findViewById(R.id.view_class_live_room_new_channel).isShown());
        // Ids created here, deleted in the finally block unless removed from the list once deleted
        // by the screen.
        List<Integer> made = new ArrayList<>();
        // Zero means no channel remains to be cleaned up.
        int channel = 0;
        try {
            // new lecture: the editor opens; what it saves shows when it returns its result
            room.findViewById(R.id.view_class_live_room_subscribe).performClick();
            ShadowActivity.IntentForResult editor = JobSupport.startedForResult(room, ClassEditNewActivity.class, 100);
            // (years ahead: first in the room, above any other test's lecture)
            for (int i = 0; i < 10; i++) {
                // Start offsets are 60 apart after the 1000 * 86400 base, so lecture 9 is the
                // latest and the wait below expects it at the top.
                made.add(JobSupport.newLecture("i11 临时课 " + i, "ppt", 1000 * 86400 + i * 60));
            }
            // Any result from the editor reloads the list; this test uses result code 200.
            shadowOf(room).receiveResult(editor.intent, 200, null);
            waitFor("the new lectures", () -> names(lectureList).size() > 0 && names(lectureList).get(0).equals("i11 临时课 9"));

            // new channel: the same
            room.findViewById(R.id.view_class_live_room_new_channel).performClick();
            ShadowActivity.IntentForResult newChannel = JobSupport.startedForResult(room, ClassNewChannelActivity.class, 500);
            // The new-channel screen must be told which room it belongs to.
            assertEquals(1, newChannel.intent.getIntExtra("liveroom_id", -1));
            channel = call(ApiUrls.CREATE_CHANNEL_URL, "liveroom_id", 1, "name", "i11 临时频道", "description", "",
                    "channel_type", "open_channel").getJSONObject("data").getInt("id");
            shadowOf(room).receiveResult(newChannel.intent, 600, null);
            waitFor("the new channel", () -> names(channelList).contains("i11 临时频道"));

            // delete a lecture: asked first, then gone from the screen and the stand-in
            lectureList.getChildAt(lectureList.getHeaderViewsCount()).performLongClick();
            // The first long press is cancelled with button2, and the second is confirmed with
            // button1, so only one lecture is deleted.
            confirm(android.R.id.button2);
            lectureList.getChildAt(lectureList.getHeaderViewsCount()).performLongClick();
            confirm(android.R.id.button1);
            waitFor("the lecture gone", () -> names(lectureList).get(0).equals("i11 临时课 8"));
            // Integer.valueOf makes this remove(Object), taking out the id of the deleted lecture
            // 9 so the finally block does not delete it again.
            made.remove(Integer.valueOf(made.get(9)));
            List<String> all = onStandIn(ApiUrls.LIVEROOM_LECTURES);
            assertFalse(all.contains("i11 临时课 9"));

            // load more goes on where the 9 rows left end: a page of 10 (or the rest), none skipped
            JobSupport.tapMore(lectureList);
            // Page 1 held 10 rows and one was deleted, so 9 rows plus a page of 10 make 19; with
            // 25 lectures on the backend the first 19 must show, with 15 all 15.
            assertEquals(all.subList(0, Math.min(all.size(), 19)), lectures());

            // delete the channel
            int row = names(channelList).indexOf("i11 临时频道");
            // The row is offset by the header views before it is long-pressed.
            channelList.getChildAt(channelList.getHeaderViewsCount() + row).performLongClick();
            confirm(android.R.id.button1);
            waitFor("the channel gone", () -> !names(channelList).contains("i11 临时频道"));
            assertFalse(onStandIn(ApiUrls.LIVEROOM_CHANNELS).contains("i11 临时频道"));
            // The screen already deleted the channel, so cleanup skips it.
            channel = 0;
        } finally {
            // Runs even when an assertion fails, so the lectures created here do not stay on the
            // backend and shift the lists other tests read.
            for (int id : made) {
                call(ApiUrls.LECTURE_ACTION, "lecture_id", id, "action", "delete");
            }
            if (channel != 0) {
                call(ApiUrls.DELETE_CHANNEL, "channel_id", channel);
            }
        }
    }
}
