/*
 * Runs a lecturer through the three switches of the room's settings dialog and then recalls a
 * message. A plain "Oops" message is sent through the API before the room opens, so it is row 0
 * the whole time. Each switch is clicked in turn and must add one settings row whose text pairs
 * the sender's nickname with the matching string. After the switches, the lecture detail on the
 * server must show all three options flipped. Recalling row 0 with confirmation must remove it
 * both from the room and from the server.
 */
package com.jalvilio;

import static com.jalvilio.JobSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.jalvilio.config.ApiUrls;
import com.lizhiweike.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** J23: the lecturer's three lecture switches, and recalling a message. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class J23OptionsTest {

    @Test
    public void lecturerSwitchesOptionsAndRecallsAMessage() throws Exception {
        JobSupport.setUp();
        Context context = RuntimeEnvironment.getApplication();
        int lecture = TalkRoomSteps.lecturersLecture("J23", "picture", -60);
        // Sent before the room opens, so it is row 0, the row the recall later targets.
        JobSupport.call(ApiUrls.SEND_MESSAGE, "lecture_id", lecture, "message", "Oops", "reply_message_id", 0, "msg_type", "");
        TalkRoomSteps.Room room = TalkRoomSteps.open(lecture);
        room.press(R.id.view_talking_bottom_manage_btn);
        room.press(R.id.view_talking_bottom_setting_btn);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // switches and texts are paired by index.
        int[] switches = {R.id.dialog_talking_setting_can_speaking, R.id.dialog_talking_setting_speaking_auto_update, R.id.dialog_talking_setting_show_reward};
        int[] texts = {R.string.comments_disabled, R.string.auto_display_comment_on, R.string.reward_tip_off};
        // each switch adds its row (one at a time: the requests would race)
        for (int i = 0; i < 3; i++) {
            CompoundButton option = (CompoundButton) dialog.findViewById(switches[i]);
            // Switches 0 and 2 start checked and switch 1 starts unchecked. Each click flips its
            // switch.
            assertEquals(i != 1, option.isChecked());
            option.performClick();
            // Row 0 is "Oops", so the first switch brings the count to 2 and the third to 4. A
            // separate effectively final copy is needed for the lambda.
            int rows = i + 2;
            waitFor("the option's row", () -> room.rows().size() == rows);
            // Row i + 1 is the row this switch added, since row 0 is taken.
            assertEquals(room.last().getSender_nickname() + context.getString(texts[i]),
                    ((TextView) room.row(i + 1).findViewById(R.id.item_talking_speaking_left_setting_txt)).getText().toString());
        }
        JSONObject detail = JobSupport.lecture(lecture);
        // Each flag is the opposite of the switch's starting state: comments off, auto display on,
        // reward off.
        assertFalse(detail.getBoolean("allow_comment"));
        assertTrue(detail.getBoolean("publish_automatically"));
        assertFalse(detail.getBoolean("show_reward_message"));

        // recalled once confirmed
        room.tap(0, R.id.item_talking_speaking_reply_reback);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.recall_tips), ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        // button1 is the dialog's positive button.
        JobSupport.confirm(android.R.id.button1);
        JobSupport.settle();
        // Row 0 is now the first settings row, so the recalled row is removed from the list, not
        // left in its place.
        assertEquals("set_option", room.rows().get(0).getMessage_type());
        // Four messages less the recalled one leaves the three settings messages.
        assertEquals(3, TalkRoomSteps.messages(JobSupport.Client.app(), lecture).size());
    }
}
