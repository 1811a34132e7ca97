package com.jalvilio;

import static com.jalvilio.JobSupport.lastToast;
import static com.jalvilio.JobSupport.pass;
import static com.jalvilio.JobSupport.waitFor;
import static com.jalvilio.LectureSteps.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvilio.activity.ClassChannelEditWhiteListActivity;
import com.jalvilio.activity.ClassChannelTimeChargeActivity;
import com.jalvilio.activity.ClassLiveRoomActivity;
import com.jalvilio.activity.ClassNewChannelActivity;
import com.jalvilio.config.ApiUrls;
import com.jalvilio.model.ChannelTimeChargeInfo;
import com.jalvilio.net.HttpRequester.HttpMethod;
import com.lizhiweike.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

/** J14: a manager creates a channel from the live room, with time plans and a white list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class J14NewChannelTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        JobSupport.setUp();
        context = RuntimeEnvironment.getApplication();
    }

    private ClassNewChannelActivity form(int liveRoom) {
        return Robolectric.buildActivity(ClassNewChannelActivity.class,
                new Intent(context, ClassNewChannelActivity.class).putExtra("liveroom_id", liveRoom)).setup().get();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static void confirm(Activity screen) {
        screen.findViewById(R.id.view_title_bar_right_text).performClick();
        pass(50);
    }

    /** Adds a plan through the plan screen's dialog. */
    private static void plan(ClassChannelTimeChargeActivity plans, String month, String money) {
        plans.findViewById(R.id.activity_channel_time_charge_add).performClick();
        ((EditText) LectureSteps.dialog().findViewById(R.id.dialog_channel_time_charge_month_edit)).setText(month);
        ((EditText) LectureSteps.dialog().findViewById(R.id.dialog_channel_time_charge_money_edit)).setText(money);
        LectureSteps.dialog().findViewById(R.id.dialog_channel_time_charge_summit).performClick();
        pass(50);
    }

    @Test
    public void managerCreatesAPaidChannelWithTimePlans() throws Exception {
        JobSupport.logIn("13800000001");
        ClassLiveRoomActivity room = Robolectric.buildActivity(ClassLiveRoomActivity.class,
                new Intent(context, ClassLiveRoomActivity.class).putExtra("liveroom_id", 1)).setup().get();
        waitFor("the manager's button", () -> room.findViewById(R.id.view_class_live_room_new_channel).isShown());
        LectureSteps.forgetStarted(room);
        room.findViewById(R.id.view_class_live_room_new_channel).performClick();
        ShadowActivity.IntentForResult request = LectureSteps.startedForResult(room, ClassNewChannelActivity.class, 500);
        assertEquals(1, request.intent.getIntExtra("liveroom_id", -1));
        ClassNewChannelActivity form = Robolectric.buildActivity(ClassNewChannelActivity.class, request.intent).setup().get();

        String name = "J14 频道 " + System.nanoTime() % 100000;
        type(form, R.id.activity_edit_new_channel_name, name);
        type(form, R.id.activity_edit_new_channel_summary, "按月订阅");
        form.findViewById(R.id.activity_edit_new_channel_mode_charge).performClick();
        form.findViewById(R.id.activity_edit_new_channel_mode_charge_group_time).performClick();
        form.findViewById(R.id.activity_edit_new_channel_mode_charge_group_time_text).performClick();
        ShadowActivity.IntentForResult planRequest = LectureSteps.startedForResult(form, ClassChannelTimeChargeActivity.class, 700);
        ClassChannelTimeChargeActivity plans = Robolectric.buildActivity(ClassChannelTimeChargeActivity.class, planRequest.intent).setup().get();
        plan(plans, "1", "10");
        plan(plans, "3", "25");
        assertEquals("套餐2: 频道3个月会员， 25元", ((TextView) LectureSteps.row(plans.findViewById(R.id.activity_channel_time_charge_list), 1)
                .findViewById(R.id.item_class_channel_time_charge_content)).getText().toString());
        confirm(plans);
        LectureSteps.returnResult(form, planRequest.intent, plans);

        // the form keeps the plans: the plan screen gets them again
        form.findViewById(R.id.activity_edit_new_channel_mode_charge_group_time_text).performClick();
        ArrayList<ChannelTimeChargeInfo> kept = LectureSteps.startedForResult(form, ClassChannelTimeChargeActivity.class, 700)
                .intent.getParcelableArrayListExtra("dataList");
        assertEquals(2, kept.size());

        confirm(form);
        waitFor("the save", form::isFinishing);
        assertEquals("频道已保存", lastToast());
        assertEquals(600, shadowOf(form).getResultCode());

        // the live room reloads its channels; the stand-in has the paid channel
        LectureSteps.returnResult(room, request.intent, form);
        ListView channels = room.findViewById(R.id.view_class_live_room_channel_list);
        waitFor("the new channel in the room", () -> JobSupport.texts(channels).contains(name));
        JSONArray saved = call(HttpMethod.GET, ApiUrls.LIVEROOM_CHANNELS, "liveroom_id", 1).getJSONArray("data");
        JSONObject channel = null;
        for (int i = 0; i < saved.length(); i++) {
            if (saved.getJSONObject(i).getString("name").equals(name)) {
                channel = saved.getJSONObject(i);
            }
        }
        assertEquals("pay_channel", channel.getString("channel_type"));
    }

    @Test
    public void whiteListComesBackToTheFormAndGoesOutAgain() throws Exception {
        JobSupport.logIn("13800000001");
        ClassNewChannelActivity form = form(1);
        form.findViewById(R.id.activity_edit_new_channel_white_list_layout).performClick();
        ShadowActivity.IntentForResult request = LectureSteps.startedForResult(form, ClassChannelEditWhiteListActivity.class, 800);
        ClassChannelEditWhiteListActivity whiteList = Robolectric.buildActivity(ClassChannelEditWhiteListActivity.class, request.intent).setup().get();
        assertFalse(whiteList.findViewById(R.id.activity_white_list_content_layout).isShown());
        whiteList.findViewById(R.id.activity_white_list_switch).performClick();
        whiteList.findViewById(R.id.activity_white_list_content_list_btn).performClick();
        ListView rows = whiteList.findViewById(R.id.activity_white_list_content_list);
        ((EditText) LectureSteps.row(rows, 0).findViewById(R.id.item_white_list_edit)).setText("13800000003");
        confirm(whiteList);
        assertTrue(whiteList.isFinishing());
        LectureSteps.returnResult(form, request.intent, whiteList);

        // opened again, it shows what was confirmed
        form.findViewById(R.id.activity_edit_new_channel_white_list_layout).performClick();
        request = LectureSteps.startedForResult(form, ClassChannelEditWhiteListActivity.class, 800);
        whiteList = Robolectric.buildActivity(ClassChannelEditWhiteListActivity.class, request.intent).setup().get();
        assertTrue(((Checkable) whiteList.findViewById(R.id.activity_white_list_switch)).isChecked());
        rows = whiteList.findViewById(R.id.activity_white_list_content_list);
        assertEquals("13800000003", ((TextView) LectureSteps.row(rows, 0).findViewById(R.id.item_white_list_edit)).getText().toString());
    }

    @Test
    public void formChecksInOrder_paidOnlyForVipLecturer() throws Exception {
        JobSupport.logIn("13800000002");
        ClassNewChannelActivity form = form(2);
        confirm(form);
        assertEquals("频道名不能为空", lastToast());
        type(form, R.id.activity_edit_new_channel_name, "一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一");
        confirm(form);
        assertEquals("频道名不能超过30个字", lastToast());
        type(form, R.id.activity_edit_new_channel_name, "J14 检查");
        confirm(form);
        assertEquals("频道简介不能为空", lastToast());
        type(form, R.id.activity_edit_new_channel_summary, "付费");
        form.findViewById(R.id.activity_edit_new_channel_mode_charge).performClick();
        confirm(form);
        assertEquals("金额不能为空", lastToast());
        type(form, R.id.activity_edit_new_channel_mode_charge_group_normal_edit, "5");
        confirm(form);
        assertEquals("认证导师才能创建付费频道", lastToast());

        JobSupport.logIn("13800000001");
        form = form(1);
        type(form, R.id.activity_edit_new_channel_name, "J14 检查");
        type(form, R.id.activity_edit_new_channel_summary, "付费");
        form.findViewById(R.id.activity_edit_new_channel_mode_charge).performClick();
        type(form, R.id.activity_edit_new_channel_mode_charge_group_normal_edit, "0");
        confirm(form);
        assertEquals("金额必须大于0元", lastToast());
        assertFalse(form.isFinishing());
    }

    @Test
    public void planChecks_sameMonthReplaces_deleteAfterConfirm() throws Exception {
        JobSupport.logIn("13800000001");
        ClassNewChannelActivity form = form(1);
        form.findViewById(R.id.activity_edit_new_channel_mode_charge).performClick();
        form.findViewById(R.id.activity_edit_new_channel_mode_charge_group_time).performClick();
        form.findViewById(R.id.activity_edit_new_channel_mode_charge_group_time_text).performClick();
        ShadowActivity.IntentForResult request = LectureSteps.startedForResult(form, ClassChannelTimeChargeActivity.class, 700);
        ClassChannelTimeChargeActivity plans = Robolectric.buildActivity(ClassChannelTimeChargeActivity.class, request.intent).setup().get();
        plan(plans, "0", "10");
        assertEquals("输入的月份 或者 金额错误", lastToast());
        plan(plans, "13", "10");
        assertEquals("输入的月份 不能大于12", lastToast());
        LectureSteps.dialog().dismiss();
        plan(plans, "2", "20");
        plan(plans, "2", "30");
        ListView list = plans.findViewById(R.id.activity_channel_time_charge_list);
        assertEquals("套餐1: 频道2个月会员， 30元", ((TextView) LectureSteps.row(list, 0).findViewById(R.id.item_class_channel_time_charge_content)).getText().toString());
        LectureSteps.row(list, 0).findViewById(R.id.item_class_channel_time_charge_delete).performClick();
        LectureSteps.answer(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(JobSupport.texts(list).contains("套餐1: 频道2个月会员， 30元"));
        LectureSteps.row(list, 0).findViewById(R.id.item_class_channel_time_charge_delete).performClick();
        LectureSteps.answer(AlertDialog.BUTTON_POSITIVE);
        confirm(plans);
        LectureSteps.returnResult(form, request.intent, plans);
        form.findViewById(R.id.activity_edit_new_channel_mode_charge_group_time_text).performClick();
        assertEquals(0, LectureSteps.startedForResult(form, ClassChannelTimeChargeActivity.class, 700)
                .intent.getParcelableArrayListExtra("dataList").size());
    }
}
