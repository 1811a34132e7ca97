/*
 * Drives the lecturer's red-packet screen end to end. open() starts it with a lecture, send()
 * types the count, sum and message and taps send, and redPackets() counts the messages of type
 * "redpack" in lecture 101's talk room. The first test sends a valid packet, checks the pay
 * request handed to the WeChat SDK and that the pay result screen reports the payment as not
 * completed, then confirms the room's packet count did not change. The second test walks through
 * the count and amount checks and the 10000 yuan cap.
 */
package com.jalvilio;

import static com.jalvilio.JobSupport.lastToast;
import static com.jalvilio.JobSupport.start;
import static com.jalvilio.JobSupport.type;
import static com.jalvilio.JobSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.jalvilio.activity.ClassSendHongBaoActivity;
import com.jalvilio.model.ClassDetailInfo;
import com.lizhiweike.R;
import com.lizhiweike.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** J29: the lecturer sends a red packet from the talk room; the order goes to the pay stand-in, which answers unpaid. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class J29SendRedPacketTest {

    private Context context;
    /**
     * Set by open() and used by send(), so open() must run before send().
     */
    private ClassSendHongBaoActivity screen;

    @Before
    public void setUp() throws Exception {
        JobSupport.setUp();
        context = RuntimeEnvironment.getApplication();
    }

    /** The room's red-packet button starts the screen with the lecture as "data". */
    private void open(ClassDetailInfo lecture) {
        screen = start(new Intent(context, ClassSendHongBaoActivity.class).putExtra("data", lecture));
    }

    private void send(String count, String sum, String message) {
        type(screen, R.id.activity_class_send_hongbao_num, count);
        type(screen, R.id.activity_class_send_hongbao_sum, sum);
        type(screen, R.id.activity_class_send_hongbao_content, message);
        // Clearing toasts just before the tap means lastToast() afterwards sees only a toast from
        // this send, not one left over from an earlier round of the count loop.
        ShadowToast.reset();
        JobSupport.tap(screen, R.id.activity_class_send_hongbao_send_btn);
    }

    private static long redPackets() throws Exception {
        // Only messages whose message_type is "redpack" are counted; optString gives "" for a
        // missing field, so such messages are simply not counted.
        return TalkRoomSteps.messages(JobSupport.Client.app(), 101).stream().filter(m -> m.optString("message_type").equals("redpack")).count();
    }

    @Test
    public void lecturerSendsRedPacket_payStandInAnswersUnpaid() throws Exception {
        JobSupport.logIn("13800000001");
        // Taken before sending, so the last assertion can show that the unpaid order added no
        // packet.
        long before = redPackets();
        open(JobSupport.lectureInfo(101));
        send("3", "5", "新年快乐");
        // The total label repeats the typed sum "5" after a "¥ " prefix.
        assertEquals("¥ 5", JobSupport.text(screen, R.id.activity_class_send_hongbao_sum_num));
        // The test treats the screen finishing as the sign that the pay request was made; reading
        // getLastPayReq earlier could find no request.
        waitFor("the pay request", screen::isFinishing);

        // the stand-in's order goes to the pay stand-in
        PayReq req = WXAPIFactory.getLastPayReq();
        // The prepay id is also the failure message, so a failing run shows the value that was
        // received.
        assertTrue(req.prepayId, req.prepayId.startsWith("wx"));
        assertEquals("Sign=WXPay", req.packageValue);
        // Starts the pay result screen from the last intent started for it; that screen must show
        // the not-completed toast and close itself.
        WXPayEntryActivity entry = start(JobSupport.started(WXPayEntryActivity.class));
        assertEquals(context.getString(R.string.pay_not_completed), lastToast());
        assertTrue(entry.isFinishing());

        // nothing paid: no new red packet in the room
        assertEquals(before, redPackets());
    }

    @Test
    public void countAndAmountChecks_amountCapped() throws Exception {
        JobSupport.logIn("13800000001");
        open(JobSupport.lectureInfo(101));
        // The empty, zero and 101 counts must each give the same count prompt, and the loop value
        // is the failure message that names the case that failed.
        for (String count : new String[] {"", "0", "101"}) {
            send(count, "5", "");
            assertEquals(count, context.getString(R.string.enter_the_number_of_red_packet), lastToast());
        }
        // The next send shows that a count of 100 passes the count check, so a zero sum reaches
        // the amount prompt instead, and the screen stays open because nothing was sent.
        send("100", "0", "");
        assertEquals(context.getString(R.string.enter_the_amount_of_red_packet), lastToast());
        assertFalse(screen.isFinishing());

        // more than 10000 yuan is cut to 10000
        type(screen, R.id.activity_class_send_hongbao_sum, "12000");
        // Typing 12000 makes the field itself rewrite to 10000, and the total label follows as "¥
        // 10000".
        assertEquals("10000", JobSupport.text(screen, R.id.activity_class_send_hongbao_sum));
        assertEquals("¥ 10000", JobSupport.text(screen, R.id.activity_class_send_hongbao_sum_num));
    }
}
