package com.jalvilio;

import static com.jalvilio.JobSupport.lastToast;
import static com.jalvilio.JobSupport.texts;
import static com.jalvilio.JobSupport.waitFor;
import static com.jalvilio.PushSteps.LECTURER_PHONE;
import static com.jalvilio.PushSteps.LIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.jalvilio.activity.ClassTakingActivity;
import com.jalvilio.config.ApiUrls;
import com.lizhiweike.R;
import com.lizhiweike.wxapi.WXPayEntryActivity;
import com.tencent.b.b.g.PayReq;
import com.tencent.b.b.h.WXAPIFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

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

    @After
    public void tearDown() {
        PushSteps.closeAll();
    }

    @Test
    public void rewardIsOrderedButNotPaid() throws Exception {
        PushSteps.Device lecturer = new PushSteps.Device(LECTURER_PHONE);
        int balance = lecturer.call(ApiUrls.ACCOUNT_BALANCE_URL).optJSONObject("data").optInt("balance");
        JobSupport.logIn(PushSteps.newPhone());
        PushSteps.bindPlayer();
        ClassTakingActivity room = PushSteps.openRoom(LIVE).get();
        ListView list = PushSteps.toOldest(room);
        View row = PushSteps.rowOf(list, lecturer.nickname);
        row.findViewById(R.id.item_talking_speaking_reward).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        JSONArray rewards = lecturer.call(ApiUrls.LECTURE_DETAIL, "id", LIVE).optJSONObject("data").optJSONArray("rewards");
        List<String> amounts = new ArrayList<>();
        for (int i = 0; i < rewards.length(); i++) {
            amounts.add(rewards.optInt(i) + "元");
        }
        assertTrue(texts(dialog.getWindow().getDecorView()).containsAll(amounts));

        PayReq last = WXAPIFactory.getLastPayReq();
        dialog.findViewById(R.id.dialog_talking_reward_layout3).performClick();
        waitFor("the pay request", () -> WXAPIFactory.getLastPayReq() != last);
        assertTrue(WXAPIFactory.getLastPayReq().prepayId.startsWith("wx"));

        // the pay stand-in's answer reaches the pay result screen: not paid
        Intent answer = shadowOf(room).getNextStartedActivity();
        assertEquals(WXPayEntryActivity.class.getName(), answer.getComponent().getClassName());
        PushSteps.open(WXPayEntryActivity.class, answer);
        assertEquals(room.getString(R.string.pay_not_completed), lastToast());
        JSONObject after = lecturer.call(ApiUrls.ACCOUNT_BALANCE_URL).optJSONObject("data");
        assertEquals(balance, after.optInt("balance"));
    }
}
