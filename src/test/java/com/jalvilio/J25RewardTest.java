/*
 * Takes a new listener through rewarding the lecturer in the live room until the pay result
 * screen. The lecturer's balance is read first, so the end of the test can show that it did not
 * change. The reward dialog must list every amount from the lecture detail, written with the 元
 * suffix that the zh qualifier calls for. Choosing an amount must produce a new pay request in
 * WXAPIFactory. Opening WXPayEntryActivity must then show the not-completed toast.
 */
package com.jalvilio;

import static com.jalvilio.JobSupport.lastToast;
import static com.jalvilio.JobSupport.texts;
import static com.jalvilio.JobSupport.waitFor;
import static com.jalvilio.TalkRoomSteps.LECTURER_PHONE;
import static com.jalvilio.TalkRoomSteps.LIVE_LECTURE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import com.jalvilio.config.ApiUrls;
import com.lizhiweike.R;
import com.lizhiweike.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/** J25: a listener rewards the lecturer from a row of the live room; the pay stand-in answers unpaid. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "zh")
public class J25RewardTest {

    @Before
    public void setUp() throws Exception {
        JobSupport.setUp();
    }

    @Test
    public void rewardIsOrderedButNotPaid() throws Exception {
        JobSupport.Client lecturer = new JobSupport.Client(LECTURER_PHONE);
        // Read before the listener acts, to compare with the balance at the end.
        int balance = lecturer.call(ApiUrls.ACCOUNT_BALANCE_URL).optJSONObject("data").optInt("balance");
        JobSupport.logIn(JobSupport.newPhone());
        TalkRoomSteps.Room room = TalkRoomSteps.open(LIVE_LECTURE);
        room.press(R.id.activity_class_talking_up_btn);
        // The row is found by the lecturer's nickname, so it is one of the lecturer's own rows.
        View row = JobSupport.row(room.list(), lecturer.nickname);
        row.findViewById(R.id.item_talking_speaking_reward).performClick();
        Dialog dialog = JobSupport.dialog();
        JSONArray rewards = lecturer.call(ApiUrls.LECTURE_DETAIL, "id", LIVE_LECTURE).optJSONObject("data").optJSONArray("rewards");
        List<String> amounts = new ArrayList<>();
        for (int i = 0; i < rewards.length(); i++) {
            // rewards holds integers. The dialog shows each one followed by 元, for example 5 as
            // "5元".
            amounts.add(rewards.optInt(i) + "元");
        }
        assertTrue(texts(dialog.getWindow().getDecorView()).containsAll(amounts));

        // The current request is kept so the wait can spot a newer one.
        PayReq last = WXAPIFactory.getLastPayReq();
        dialog.findViewById(R.id.dialog_talking_reward_layout3).performClick();
        // != compares references, so any new request object ends the wait, even one with the same
        // fields.
        waitFor("the pay request", () -> WXAPIFactory.getLastPayReq() != last);
        // The prepay id has to start with "wx".
        assertTrue(WXAPIFactory.getLastPayReq().prepayId.startsWith("wx"));

        // the pay stand-in's answer reaches the pay result screen: not paid
        JobSupport.start(JobSupport.started(WXPayEntryActivity.class));
        assertEquals(room.activity.getString(R.string.pay_not_completed), lastToast());
        JSONObject after = lecturer.call(ApiUrls.ACCOUNT_BALANCE_URL).optJSONObject("data");
        // The balance matches the one read at the start, because no payment took place.
        assertEquals(balance, after.optInt("balance"));
    }
}
