package com.jalvilio;

import static com.jalvilio.JobSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvilio.config.ApiUrls;
import com.jalvilio.model.TalkingMessageInfo;
import com.lizhiweike.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/** J20: a lecturer sends text, and replies to a discussion put on the wall. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class J20SendTextTest {

    private Context context;
    private TalkRoomSteps.Room room;
    private int lecture;

    @Before
    public void setUp() throws Exception {
        TalkRoomSteps.setUp();
        context = RuntimeEnvironment.getApplication();
        JobSupport.logIn(TalkRoomSteps.LECTURER_PHONE);
        lecture = TalkRoomSteps.newLecture(TalkRoomSteps.appSession(), "J20 文字", "picture", -60, 60);
    }

    private void send(String text) throws InterruptedException {
        int rows = room.rows().size();
        ((EditText) room.activity.findViewById(R.id.view_talking_bottom_edit)).setText(text);
        room.press(R.id.view_talking_bottom_send);
        if (!text.trim().isEmpty()) {
            waitFor("the sent row", () -> room.rows().size() > rows);
        }
    }

    private TalkingMessageInfo lastRow() {
        return room.rows().get(room.rows().size() - 1);
    }

    private String text(int row, int id) {
        return ((TextView) room.row(row).findViewById(id)).getText().toString();
    }

    @Test
    public void lecturerSendsText() throws Exception {
        room = TalkRoomSteps.open(lecture);
        room.press(R.id.view_talking_bottom_text_btn);
        send("大家好，今天讲循环 & 条件");
        assertEquals("", ((EditText) room.activity.findViewById(R.id.view_talking_bottom_edit)).getText().toString());
        assertEquals("大家好，今天讲循环 & 条件", text(0, R.id.item_talking_speaking_taking_content));
        List<JSONObject> sent = TalkRoomSteps.messages(TalkRoomSteps.appSession(), lecture);
        assertEquals(1, sent.size());
        assertEquals("text", sent.get(0).getString("message_type"));
        assertEquals("大家好，今天讲循环 & 条件", sent.get(0).getString("content"));
    }

    @Test
    public void emptyTextIsRefusedAndRepliesAnswerTheDiscussion() throws Exception {
        String listener = TalkRoomSteps.session(TalkRoomSteps.newPhone());
        int discuss = TalkRoomSteps.call(listener, ApiUrls.SEND_DISCUSS, "lecture_id", "" + lecture, "content", "循环什么时候停？").getJSONObject("data").getInt("id");
        TalkRoomSteps.call(TalkRoomSteps.appSession(), ApiUrls.DISCUSS_TO_WALL, "lecture_id", "" + lecture, "discuss_id", "" + discuss);
        room = TalkRoomSteps.open(lecture);
        room.press(R.id.view_talking_bottom_text_btn);
        send("   ");
        assertEquals(context.getString(R.string.input_cannot_be_empty), JobSupport.lastToast());
        assertEquals(1, TalkRoomSteps.messages(listener, lecture).size());

        // reply to the discussion on the wall
        assertEquals("publish", room.rows().get(0).getMessage_type());
        room.tap(0, R.id.item_talking_speaking_reply_discuss);
        assertEquals(View.VISIBLE, room.activity.findViewById(R.id.view_talking_bottom_reply_top_layout).getVisibility());
        assertEquals("循环什么时候停？", ((TextView) room.activity.findViewById(R.id.view_talking_bottom_discuss_content)).getText().toString());
        send("条件为假时停");
        assertEquals("reply_text", lastRow().getMessage_type());
        assertEquals(context.getString(R.string.reply_to) + "条件为假时停", text(1, R.id.item_talking_speaking_taking_content));
        assertEquals("循环什么时候停？", text(1, R.id.item_talking_speaking_comment_reply_content));
        JSONObject reply = TalkRoomSteps.messages(listener, lecture).get(1);
        assertEquals("reply_text", reply.getString("message_type"));
        assertEquals("循环什么时候停？", reply.getString("reply"));

        // cancelled, the next line is plain text
        room.press(R.id.view_talking_bottom_reply_cancel_btn);
        assertEquals(View.GONE, room.activity.findViewById(R.id.view_talking_bottom_reply_top_layout).getVisibility());
        send("下一题");
        assertEquals("text", lastRow().getMessage_type());
    }
}
