/*
 * Checks that a newly registered listener can grab the seeded red packet of lecture 101 only once.
 * roomMessage() rebuilds message 605 from the room's history as a TalkingMessageInfo, openGrab()
 * starts the grab dialog with it, and the detail dialog that the grab starts is read for its list
 * of grabbers. A second grab with the same message must be refused and must leave the first grab's
 * fee unchanged, so the two halves of the test have to run in this order.
 */
package com.jalvilio;

import static com.jalvilio.JobSupport.lastToast;
import static com.jalvilio.JobSupport.start;
import static com.jalvilio.JobSupport.started;
import static com.jalvilio.JobSupport.texts;
import static com.jalvilio.JobSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.view.View;

import com.jalvilio.activity.GrabRedPacketDetailDialogActivity;
import com.jalvilio.activity.GrabRedPacketDialogActivity;
import com.jalvilio.model.TalkingMessageInfo;
import com.jalvilio.user.UserInfoDao;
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

/** J30: a listener taps the red packet in the talk room, grabs it and sees who grabbed what. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class J30GrabRedPacketTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        JobSupport.setUp();
        context = RuntimeEnvironment.getApplication();
    }

    /** The room's red-packet row starts the grab dialog with its message as "data". */
    private GrabRedPacketDialogActivity openGrab(TalkingMessageInfo packet) {
        // The cast sends the message through the Parcelable overload of putExtra.
        return start(new Intent(context, GrabRedPacketDialogActivity.class).putExtra("data", (Parcelable) packet));
    }

    /** A message of the talk room's history, built as the room builds its rows. */
    private static TalkingMessageInfo roomMessage(int lectureId, int messageId) throws Exception {
        // Scans the given lecture's history for the message with that id; getInt and getString
        // throw JSONException if a field is missing.
        for (JSONObject o : TalkRoomSteps.messages(JobSupport.Client.app(), lectureId)) {
            if (o.getInt("message_id") == messageId) {
                return new TalkingMessageInfo(o.getInt("sender_id"), o.getString("server_id"), o.getString("ppt_url"), o.getString("sender_nickname"),
                        o.getString("sender_headimg"), o.getString("content"), o.getInt("ppt_id"), o.getString("sender_title"), o.getInt("length"),
                        o.getString("reply"), o.getString("add_time"), o.getString("message_type"), o.getInt("message_id"), o.getInt("remark"));
            }
        }
        // Reached only when no message has the id, so a missing seed message fails here rather
        // than later with a null packet.
        throw new AssertionError("no message " + messageId);
    }

    @Test
    public void newListenerGrabsTheSeedPacket_secondGrabRefused() throws Exception {
        // A new phone gives a listener who has not grabbed this packet yet, so the first grab can
        // succeed.
        JobSupport.logIn(JobSupport.newPhone());
        // The list shows this nickname for the user, and the test uses it to find the user's row.
        String me = new UserInfoDao(context).queryUser().getNickname();
        TalkingMessageInfo packet = roomMessage(101, 605);

        GrabRedPacketDialogActivity grab = openGrab(packet);
        List<String> shown = texts(grab.getWindow().getDecorView());
        // Before the grab, the dialog must show the sender and the packet's message; the shown
        // texts serve as the failure message.
        assertTrue(shown.toString(), shown.contains("红包来自：王老师") && shown.contains("恭喜发财"));
        grab.findViewById(R.id.dialog_grab_red_packet_grab).performClick();
        // The toast is checked only after the grab dialog finishes.
        waitFor("the grab", grab::isFinishing);
        assertEquals("领到红包", lastToast());
        GrabRedPacketDetailDialogActivity detail = start(started(GrabRedPacketDetailDialogActivity.class));
        View list = detail.findViewById(R.id.dialog_grab_red_packet_detail_list);
        // The list fills after the dialog opens, so the test waits until the user's nickname
        // appears in it.
        waitFor("the grab list", () -> texts(list).contains(me));
        shown = texts(list);
        assertTrue(shown.toString(), shown.contains("红包来自：王老师") && shown.contains("恭喜发财") && shown.contains("小刘"));
        // The summary must report between 2 and 5 of the 5 packets taken and 10.00 yuan in all;
        // the pattern leaves the taken count open.
        assertTrue(shown.toString(), shown.stream().anyMatch(t -> t.matches("已领取[2-5]/5个，共10.00元")));
        // Each fee is shown just before its nickname, so the text before the user's nickname is
        // the user's fee, for example "3.21元".
        String myFee = shown.get(shown.indexOf(me) - 1);
        assertTrue(myFee, myFee.matches("\\d+\\.\\d\\d元"));
        // mend: the dialog has a dialog's usual width (95% of the 320 px screen), so both rows show in full
        assertEquals(304, detail.getWindow().getDecorView().getWidth());

        // a second grab: the stand-in keeps the first one
        JobSupport.forgetStarted();
        // Opened again with the same message after the started intents were forgotten, so the
        // detail dialog found below comes from this second grab.
        GrabRedPacketDialogActivity second = openGrab(packet);
        second.findViewById(R.id.dialog_grab_red_packet_grab).performClick();
        waitFor("the second grab", second::isFinishing);
        // This toast shows that the second grab was rejected.
        assertEquals("你已经领过这个红包", lastToast());
        detail = start(started(GrabRedPacketDetailDialogActivity.class));
        View list2 = detail.findViewById(R.id.dialog_grab_red_packet_detail_list);
        waitFor("the grab list", () -> texts(list2).contains(me));
        shown = texts(list2);
        // The nickname appears exactly once, so the refused grab added no second row.
        assertEquals(shown.indexOf(me), shown.lastIndexOf(me));
        // The fee next to the nickname is still the one from the first grab.
        assertEquals(myFee, shown.get(shown.indexOf(me) - 1));
    }
}
