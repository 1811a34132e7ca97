package com.jalvilio;

import static com.jalvilio.JobSupport.lastToast;
import static com.jalvilio.JobSupport.nextStarted;
import static com.jalvilio.JobSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvilio.activity.ClassSendHongBaoActivity;
import com.jalvilio.config.ApiUrls;
import com.jalvilio.model.ClassDetailInfo;
import com.jalvilio.net.LectureApi;
import com.lizhiweike.R;
import com.lizhiweike.wxapi.WXPayEntryActivity;
import com.tencent.b.b.g.PayReq;
import com.tencent.b.b.h.WXAPIFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** J29: the lecturer sends a red packet from the talk room; the order goes to the pay stand-in, which answers unpaid. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class J29SendRedPacketTest {

    private Context context;
    private ClassSendHongBaoActivity screen;

    @Before
    public void setUp() throws Exception {
        JobSupport.setUp();
        context = RuntimeEnvironment.getApplication();
    }

    /** The room's red-packet button starts the screen with the lecture as "data". */
    private void open(ClassDetailInfo lecture) {
        Intent intent = new Intent(context, ClassSendHongBaoActivity.class);
        intent.putExtra("data", lecture);
        screen = MoneySteps.open(ClassSendHongBaoActivity.class, intent).get();
    }

    private void send(String count, String sum, String message) {
        ((EditText) screen.findViewById(R.id.activity_class_send_hongbao_num)).setText(count);
        ((EditText) screen.findViewById(R.id.activity_class_send_hongbao_sum)).setText(sum);
        ((EditText) screen.findViewById(R.id.activity_class_send_hongbao_content)).setText(message);
        ShadowToast.reset();
        screen.findViewById(R.id.activity_class_send_hongbao_send_btn).performClick();
        JobSupport.pass(100);
    }

    private int redPackets() throws Exception {
        String body = MoneySteps.call(cb -> LectureApi.listLectureRecords(context, ApiUrls.LECTURE_MESSAGES, 101, 100, null, false, cb));
        return body.split("\"message_type\":\"redpack\"", -1).length - 1;
    }

    @Test
    public void lecturerSendsRedPacket_payStandInAnswersUnpaid() throws Exception {
        JobSupport.logIn("13800000001");
        int before = redPackets();
        open(MoneySteps.lecture(101));
        send("3", "5", "新年快乐");
        assertEquals("¥ 5", ((TextView) screen.findViewById(R.id.activity_class_send_hongbao_sum_num)).getText().toString());
        waitFor("the pay request", screen::isFinishing);

        // the stand-in's order goes to the pay stand-in
        PayReq req = WXAPIFactory.getLastPayReq();
        assertTrue(req.prepayId, req.prepayId.startsWith("wx"));
        assertEquals("Sign=WXPay", req.packageValue);
        assertEquals(WXPayEntryActivity.class.getName(), nextStarted(screen));
        Intent answer = shadowOf(screen).getNextStartedActivity();
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup().get();
        assertEquals(context.getString(R.string.pay_not_completed), lastToast());
        assertTrue(entry.isFinishing());

        // nothing paid: no new red packet in the room
        assertEquals(before, redPackets());
    }

    @Test
    public void countAndAmountChecks_amountCapped() throws Exception {
        JobSupport.logIn("13800000001");
        open(MoneySteps.lecture(101));
        for (String count : new String[] {"", "0", "101"}) {
            send(count, "5", "");
            assertEquals(count, context.getString(R.string.enter_the_number_of_red_packet), lastToast());
        }
        send("100", "0", "");
        assertEquals(context.getString(R.string.enter_the_amount_of_red_packet), lastToast());
        assertFalse(screen.isFinishing());

        // more than 10000 yuan is cut to 10000
        ((EditText) screen.findViewById(R.id.activity_class_send_hongbao_sum)).setText("12000");
        assertEquals("10000", ((EditText) screen.findViewById(R.id.activity_class_send_hongbao_sum)).getText().toString());
        assertEquals("¥ 10000", ((TextView) screen.findViewById(R.id.activity_class_send_hongbao_sum_num)).getText().toString());
    }
}
