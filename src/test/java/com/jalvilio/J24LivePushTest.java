package com.jalvilio;

import static com.jalvilio.JobSupport.newPhone;
import static com.jalvilio.JobSupport.texts;
import static com.jalvilio.JobSupport.waitFor;
import static com.jalvilio.TalkRoomSteps.LECTURER_PHONE;
import static com.jalvilio.TalkRoomSteps.LIVE_LECTURE;
import static com.jalvilio.TalkRoomSteps.contents;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.jalvilio.JobSupport.Client;
import com.jalvilio.config.ApiUrls;
import com.lizhiweike.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * J24: the talk room joins the lecture's room on the stand-in's push address, and what the
 * lecturer's device does there shows in a listener's room.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "zh")
public class J24LivePushTest {

    private Client lecturer;
    private TalkRoomSteps.Room room;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        JobSupport.setUp();
        JobSupport.logIn(newPhone());
        lecturer = new Client(LECTURER_PHONE);
    }

    @After
    public void tearDown() {
        if (room != null) {
            room.leave();
        }
    }

    /** The listener opens the live room; its push service joins; the typing notice shows in the title. */
    private void enterAndJoin() throws Exception {
        room = TalkRoomSteps.open(LIVE_LECTURE);
        list = room.list();
        room.joinPush();
        room.hear(lecturer);
    }

    @Test
    public void listenerSeesTheLecturersPush() throws Exception {
        enterAndJoin();

        String text = "推送 " + System.nanoTime();
        int textId = lecturer.call(ApiUrls.SEND_MESSAGE, "lecture_id", LIVE_LECTURE, "message", text, "reply_message_id", 0, "msg_type", "")
                .optJSONObject("data").optInt("message_id");
        waitFor("the pushed text", () -> texts(list).contains(text));

        // a clip plays by itself for a listener who is not playing or recording
        JSONObject clip = lecturer.upload(ApiUrls.UPLOAD_AUDIO, "audio_file", "clip.mp3", new byte[4096], "lecture_id", LIVE_LECTURE, "duration", 5,
                "need_encode", "false", "reply_message_id", 0).optJSONObject("data");
        waitFor("the pushed clip to play",
                () -> clip.optString("content").equals(room.player.getCurrentUrl()) && room.player.isPlaying(room.activity));

        // a recall takes the row away (the clip too: the lecture is left as it was)
        lecturer.call(ApiUrls.REVOKE_MESSAGE, "msg_id", textId);
        lecturer.call(ApiUrls.REVOKE_MESSAGE, "msg_id", clip.optInt("message_id"));
        waitFor("the recalls", () -> !contents(list).contains(text) && !contents(list).contains(clip.optString("content")));

        // another user's first visit raises the popularity that the discussion preview shows
        int popular = new Client(newPhone()).call(ApiUrls.LECTURE_DETAIL, "id", LIVE_LECTURE).optJSONObject("data").optInt("popular");
        View preview = room.activity.findViewById(R.id.activity_class_talking_discuss_view);
        waitFor("the popularity", () -> texts(preview).contains(popular + room.activity.getString(R.string.popularity_simple)));
    }

    /** The mend of handler case 12000: reward rows follow the lecturer's reward-message option. */
    @Test
    public void rewardRowsFollowThePushedOption() throws Exception {
        boolean before = lecturer.call(ApiUrls.LECTURE_DETAIL, "id", LIVE_LECTURE).optJSONObject("data").optBoolean("show_reward_message");
        enterAndJoin();
        try {
            // reward messages on; the seed's reward row comes on the second page from the oldest
            int rows = contents(list).size();
            lecturer.call(ApiUrls.LECTURE_OPTION, "lecture_id", LIVE_LECTURE, "subtype", "open_reward_message");
            waitFor("the option row", () -> contents(list).size() > rows);
            room.press(R.id.activity_class_talking_up_btn);
            JobSupport.tapMore(list);
            String reward = "小刘 打赏了 5 元";
            waitFor("the reward row", () -> JobSupport.row(list, reward) != null);

            lecturer.call(ApiUrls.LECTURE_OPTION, "lecture_id", LIVE_LECTURE, "subtype", "close_reward_message");
            waitFor("the reward row to hide", () -> !texts(list).contains(reward));
            assertTrue(contents(list).contains(reward));

            lecturer.call(ApiUrls.LECTURE_OPTION, "lecture_id", LIVE_LECTURE, "subtype", "open_reward_message");
            waitFor("the reward row to show", () -> texts(list).contains(reward));
        } finally {
            lecturer.call(ApiUrls.LECTURE_OPTION, "lecture_id", LIVE_LECTURE, "subtype", (before ? "open" : "close") + "_reward_message");
        }
    }
}
