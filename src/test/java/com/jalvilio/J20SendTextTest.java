/*
 * Drives the lecturer's input bar in a Robolectric talk room and checks each accepted text twice:
 * once as the newest row in the room and once as the matching message in the lecture's server
 * list. A listener's discussion is put on the wall before the room opens, so the room already
 * holds that row when the test starts, and the reply step can quote it. send and rowText share the
 * room and lecture fields and both read the newest row, so they only make sense right after a
 * send.
 */
package com.jalvilio;

import static com.jalvilio.JobSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.TextView;

import com.jalvilio.config.ApiUrls;
import com.lizhiweike.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** J20: a lecturer sends text (empty refused) and replies to a discussion put on the wall. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class J20SendTextTest {

    /**
     * Set by the test before either helper runs; both helpers read through it.
     */
    private TalkRoomSteps.Room room;
    private int lecture;

    /** Types and sends; returns the row as the stand-in keeps it. */
    private JSONObject send(String text) throws Exception {
        // The row count is taken before sending so the wait below can tell that a new row arrived.
        int rows = room.rows().size();
        JobSupport.type(room.activity, R.id.view_talking_bottom_edit, text);
        room.press(R.id.view_talking_bottom_send);
        // A blank text (trim makes "   " blank) is expected to add no row, so the wait ends at
        // once instead of running out.
        waitFor("the sent row", () -> text.trim().isEmpty() || room.rows().size() > rows);
        // Takes the server message at the index of the room's last row, which assumes both lists
        // hold the same messages in the same order. After the first send the room holds the wall
        // row and the text row, so index 1 is read. After a blank send it returns the previous
        // last message again.
        return TalkRoomSteps.messages(JobSupport.Client.app(), lecture).get(room.rows().size() - 1);
    }

    /**
     * Reads from the newest row only, so it is called right after send.
     */
    private String rowText(int id) {
        return ((TextView) room.row(room.rows().size() - 1).findViewById(id)).getText().toString();
    }

    @Test
    public void lecturerSendsTextAndRepliesToTheWall() throws Exception {
        JobSupport.setUp();
        Context context = RuntimeEnvironment.getApplication();
        lecture = TalkRoomSteps.lecturersLecture("J20", "picture", -60);
        JobSupport.Client listener = new JobSupport.Client(JobSupport.newPhone());
        // The discussion id is needed to put this discussion on the wall.
        int discuss = listener.call(ApiUrls.SEND_DISCUSS, "lecture_id", lecture, "content", "When does a loop stop?")
                .getJSONObject("data").getInt("id");
        JobSupport.call(ApiUrls.DISCUSS_TO_WALL, "lecture_id", lecture, "discuss_id", discuss);
        room = TalkRoomSteps.open(lecture);
        room.press(R.id.view_talking_bottom_text_btn);
        JSONObject sent = send("Loops & conditions today");
        // The edit field is emptied once a text is sent.
        assertEquals("", room.text(R.id.view_talking_bottom_edit));
        assertEquals("Loops & conditions today", rowText(R.id.item_talking_speaking_taking_content));
        assertEquals("text", sent.getString("message_type"));
        assertEquals("Loops & conditions today", sent.getString("content"));
        send("   ");
        assertEquals(context.getString(R.string.input_cannot_be_empty), JobSupport.lastToast());
        // The count stays at the wall message plus the one text, so the blank send reached the
        // server as nothing.
        assertEquals(2, TalkRoomSteps.messages(listener, lecture).size());

        // a reply to the discussion on the wall
        room.tap(0, R.id.item_talking_speaking_reply_discuss);
        // Tapping reply on the first row copies that discussion into the bar's quote area.
        assertEquals("When does a loop stop?", room.text(R.id.view_talking_bottom_discuss_content));
        sent = send("When its condition is false");
        // The row shows the reply_to prefix followed by the typed words, with the quoted
        // discussion underneath.
        assertEquals(context.getString(R.string.reply_to) + "When its condition is false", rowText(R.id.item_talking_speaking_taking_content));
        assertEquals("When does a loop stop?", rowText(R.id.item_talking_speaking_comment_reply_content));
        // While a discussion is quoted, the message type becomes reply_text and the quote goes out
        // in the reply field.
        assertEquals("reply_text", sent.getString("message_type"));
        assertEquals("When does a loop stop?", sent.getString("reply"));
    }
}
