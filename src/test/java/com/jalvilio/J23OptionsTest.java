package com.jalvilio;

import static com.jalvilio.JobSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.jalvilio.config.ApiUrls;
import com.lizhiweike.R;

import org.json.JSONObject;
import org.junit.Before;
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

    private Context context;
    private String lecturer;
    private int lecture;

    @Before
    public void setUp() throws Exception {
        TalkRoomSteps.setUp();
        context = RuntimeEnvironment.getApplication();
        JobSupport.logIn(TalkRoomSteps.LECTURER_PHONE);
        lecturer = TalkRoomSteps.appSession();
        lecture = TalkRoomSteps.newLecture(lecturer, "J23 设置", "picture", -60, 60);
    }

    @Test
    public void lecturerSwitchesTheLectureOptions() throws Exception {
        TalkRoomSteps.Room room = TalkRoomSteps.open(lecture);
        room.press(R.id.view_talking_bottom_manage_btn);
        room.press(R.id.view_talking_bottom_setting_btn);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        CompoundButton comments = (CompoundButton) dialog.findViewById(R.id.dialog_talking_setting_can_speaking);
        CompoundButton publish = (CompoundButton) dialog.findViewById(R.id.dialog_talking_setting_speaking_auto_update);
        CompoundButton rewards = (CompoundButton) dialog.findViewById(R.id.dialog_talking_setting_show_reward);
        assertTrue(comments.isChecked());
        assertFalse(publish.isChecked());
        assertTrue(rewards.isChecked());

        comments.performClick();
        publish.performClick();
        rewards.performClick();
        waitFor("the three option rows", () -> room.rows().size() == 3);
        String name = room.rows().get(0).getSender_nickname();
        int[] texts = {R.string.comments_disabled, R.string.auto_display_comment_on, R.string.reward_tip_off};
        for (int i = 0; i < 3; i++) {
            assertEquals("set_option", room.rows().get(i).getMessage_type());
            assertEquals(name + context.getString(texts[i]), ((TextView) room.row(i).findViewById(R.id.item_talking_speaking_left_setting_txt)).getText().toString());
        }
        JSONObject detail = TalkRoomSteps.call(lecturer, ApiUrls.LECTURE_DETAIL, "id", "" + lecture).getJSONObject("data");
        assertFalse(detail.getBoolean("allow_comment"));
        assertTrue(detail.getBoolean("publish_automatically"));
        assertFalse(detail.getBoolean("show_reward_message"));
    }

    @Test
    public void recallRemovesAMessageOnlyOnceConfirmed() throws Exception {
        int message = TalkRoomSteps.call(lecturer, ApiUrls.SEND_MESSAGE, "lecture_id", "" + lecture, "message", "说错了", "reply_message_id", "0", "msg_type", "")
                .getJSONObject("data").getInt("message_id");
        TalkRoomSteps.Room room = TalkRoomSteps.open(lecture);
        View recall = room.row(0).findViewById(R.id.item_talking_speaking_reply_reback);
        assertEquals(View.VISIBLE, recall.getVisibility());
        recall.performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.recall_tips), ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TalkRoomSteps.settle();
        assertEquals(1, room.rows().size());

        room.row(0).findViewById(R.id.item_talking_speaking_reply_reback).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TalkRoomSteps.settle();
        assertTrue(room.rows().isEmpty());
        assertFalse(TalkRoomSteps.ids(TalkRoomSteps.messages(lecturer, lecture)).contains(message));
    }
}
