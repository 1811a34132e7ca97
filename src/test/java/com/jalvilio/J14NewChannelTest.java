/*
 * Drives the channel-creation flow under Robolectric by tapping real views and reading the toasts
 * they show, rather than calling activity methods. Each test resets shared state through
 * JobSupport.setUp, logs in by phone number, and starts screens from intents. When the form opens
 * a screen for a result, the test catches that request with startedForResult, starts the screen by
 * hand, and feeds its result back with returnResult, so data crosses screens the way the app
 * passes it. The private helpers chain together: form opens the form for a live room, openPlans
 * switches it to paid-by-time and opens the plan screen, plan adds one plan, and save confirms a
 * screen and returns its toast.
 */
package com.jalvilio;

import static com.jalvilio.JobSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.jalvilio.activity.ClassChannelEditWhiteListActivity;
import com.jalvilio.activity.ClassChannelTimeChargeActivity;
import com.jalvilio.activity.ClassLiveRoomActivity;
import com.jalvilio.activity.ClassNewChannelActivity;
import com.jalvilio.config.ApiUrls;
import com.lizhiweike.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/** J14: a manager creates a channel from the live room, with time plans and a white list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class J14NewChannelTest {

    /**
     * Robolectric's application context, used only to build the intents that start screens.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        JobSupport.setUp();
    }

    /**
     * Opens the form straight from an intent carrying the live room id, skipping the live room
     * screen, for tests that don't need that path.
     */
    private ClassNewChannelActivity form(int liveRoom) {
        return start(new Intent(context, ClassNewChannelActivity.class).putExtra("liveroom_id", liveRoom));
    }

    /** Taps the screen's confirm (the title bar's text) and reads the toast it shows. */
    private static String save(Activity screen) {
        // The toast is read straight after the tap; where the save goes to the server, the caller
        // waits (as with form::isFinishing) before reading lastToast again.
        tap(screen, R.id.view_title_bar_right_text);
        return lastToast();
    }

    /** From the form (paid, by time) to the plan screen, started for a result. */
    private static ShadowActivity.IntentForResult openPlans(ClassNewChannelActivity form) {
        // The taps go in this order: paid first, then the by-time option, then its text row, which
        // is the view that opens the plan screen.
        tap(form, R.id.activity_edit_new_channel_mode_charge);
        tap(form, R.id.activity_edit_new_channel_mode_charge_group_time);
        tap(form, R.id.activity_edit_new_channel_mode_charge_group_time_text);
        // Expects the plan screen to be started with request code 700, the same code the reopen
        // check in the first test looks for.
        return startedForResult(form, ClassChannelTimeChargeActivity.class, 700);
    }

    /** Adds a plan through the plan screen's dialog. */
    private static void plan(ClassChannelTimeChargeActivity plans, String month, String money) {
        // Each call opens a fresh dialog; the month goes straight into its edit text, and confirm
        // is given the money field, the amount and the submit button.
        tap(plans, R.id.activity_channel_time_charge_add);
        ((EditText) dialog().findViewById(R.id.dialog_channel_time_charge_month_edit)).setText(month);
        confirm(R.id.dialog_channel_time_charge_money_edit, money, R.id.dialog_channel_time_charge_summit);
    }

    @Test
    public void managerCreatesAPaidChannelWithTimePlans() throws Exception {
        logIn("13800000001");
        ClassLiveRoomActivity room = start(new Intent(context, ClassLiveRoomActivity.class).putExtra("liveroom_id", 1));
        // The button is polled rather than asserted, because the room shows it only after it has
        // loaded for this login.
        waitFor("the manager's button", () -> room.findViewById(R.id.view_class_live_room_new_channel).isShown());
        // Clears the record of started activities, so the lookup after the tap can only match what
        // the tap started.
        forgetStarted();
        tap(room, R.id.view_class_live_room_new_channel);
        // The room must start the form for a result with code 500; starting the captured intent by
        // hand gives the form exactly the room's extras.
        ShadowActivity.IntentForResult request = startedForResult(room, ClassNewChannelActivity.class, 500);
        ClassNewChannelActivity form = start(request.intent);

        // A suffix of up to five digits makes the name differ between runs, since the channel is
        // later found by this name in the list and on the server.
        String name = "J14 频道 " + System.nanoTime() % 100000;
        type(form, R.id.activity_edit_new_channel_name, name);
        type(form, R.id.activity_edit_new_channel_summary, "按月订阅");
        ShadowActivity.IntentForResult planRequest = openPlans(form);
        ClassChannelTimeChargeActivity plans = start(planRequest.intent);
        plan(plans, "1", "10");
        plan(plans, "3", "25");
        // Confirming the plan screen and returning its result to the form, with the original
        // request intent, is what copies the two plans into the form.
        save(plans);
        returnResult(form, planRequest.intent, plans);
        // the form keeps the plans: the plan screen gets them again
        tap(form, R.id.activity_edit_new_channel_mode_charge_group_time_text);
        // Two plans were added (1 month for 10, 3 months for 25), so the list the form hands out
        // again must hold exactly 2; a form that dropped the result fails here.
        assertEquals(2, startedForResult(form, ClassChannelTimeChargeActivity.class, 700)
                .intent.getParcelableArrayListExtra("dataList").size());

        save(form);
        // The save goes over the network, so the test waits for the form to finish before it
        // checks the toast and the result code 600 that the room will receive.
        waitFor("the save", form::isFinishing);
        assertEquals("频道已保存", lastToast());
        assertEquals(600, shadowOf(form).getResultCode());

        // the live room reloads its channels; the stand-in has the paid channel
        returnResult(room, request.intent, form);
        ListView channels = room.findViewById(R.id.view_class_live_room_channel_list);
        waitFor("the new channel in the room", () -> texts(channels).contains(name));
        assertEquals("pay_channel", find(call(ApiUrls.LIVEROOM_CHANNELS, "liveroom_id", 1)
                .getJSONArray("data"), "name", name).getString("channel_type"));
    }

    @Test
    public void whiteListComesBackToTheFormAndGoesOutAgain() throws Exception {
        logIn("13800000001");
        ClassNewChannelActivity form = form(1);
        // The white list is opened for a result with code 800; turning the switch on and tapping
        // the add button gives an editable row 0 for the number.
        tap(form, R.id.activity_edit_new_channel_white_list_layout);
        ShadowActivity.IntentForResult request = startedForResult(form, ClassChannelEditWhiteListActivity.class, 800);
        ClassChannelEditWhiteListActivity whiteList = start(request.intent);
        tap(whiteList, R.id.activity_white_list_switch);
        tap(whiteList, R.id.activity_white_list_content_list_btn);
        ((EditText) row(whiteList.findViewById(R.id.activity_white_list_content_list), 0).findViewById(R.id.item_white_list_edit)).setText("13800000003");
        save(whiteList);
        // Checked without a wait, so the white-list screen must close as soon as it is confirmed.
        assertTrue(whiteList.isFinishing());
        returnResult(form, request.intent, whiteList);

        // opened again, it shows what was confirmed
        tap(form, R.id.activity_edit_new_channel_white_list_layout);
        // The reopened screen must get the confirmed list back from the form: a shown content
        // layout means the switch came back on, and row 0 holds the number entered before.
        request = startedForResult(form, ClassChannelEditWhiteListActivity.class, 800);
        whiteList = start(request.intent);
        assertTrue(whiteList.findViewById(R.id.activity_white_list_content_layout).isShown());
        assertTrue(texts(row(whiteList.findViewById(R.id.activity_white_list_content_list), 0)).contains("13800000003"));
    }

    @Test
    public void formChecksInOrder_paidOnlyForVipLecturer() throws Exception {
        // A second login is used so that the last check meets a user who is refused a paid
        // channel.
        logIn("13800000002");
        ClassNewChannelActivity form = form(2);
        // Each save fixes only the field behind the previous toast, which pins the order of
        // checks: empty name, overlong name, empty summary, empty amount, then the paid
        // permission.
        assertEquals("频道名不能为空", save(form));
        // This name is 31 characters long.
        type(form, R.id.activity_edit_new_channel_name, "一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一");
        assertEquals("频道名不能超过30个字", save(form));
        type(form, R.id.activity_edit_new_channel_name, "J14 检查");
        assertEquals("频道简介不能为空", save(form));
        type(form, R.id.activity_edit_new_channel_summary, "付费");
        tap(form, R.id.activity_edit_new_channel_mode_charge);
        assertEquals("金额不能为空", save(form));
        type(form, R.id.activity_edit_new_channel_mode_charge_group_normal_edit, "5");
        assertEquals("认证导师才能创建付费频道", save(form));
        // After every refused save the form must still be open.
        assertFalse(form.isFinishing());
    }

    @Test
    public void paidPriceAboveZero_planChecks_sameMonthReplaces_deleteAfterConfirm() throws Exception {
        logIn("13800000001");
        ClassNewChannelActivity form = form(1);
        type(form, R.id.activity_edit_new_channel_name, "J14 检查");
        type(form, R.id.activity_edit_new_channel_summary, "付费");
        tap(form, R.id.activity_edit_new_channel_mode_charge);
        // An amount of 0 is refused as not above zero, and 99999999999 (eleven digits) gets the
        // positive-integer message.
        type(form, R.id.activity_edit_new_channel_mode_charge_group_normal_edit, "0");
        assertEquals("金额必须大于0元", save(form));
        type(form, R.id.activity_edit_new_channel_mode_charge_group_normal_edit, "99999999999");
        assertEquals(string(R.string.please_enter_a_positive_integer_amount), save(form));

        ShadowActivity.IntentForResult request = openPlans(form);
        ClassChannelTimeChargeActivity plans = start(request.intent);
        // Month 0 and month 13 are each refused by the dialog, which stays open, so it is
        // dismissed by hand before the next plan.
        plan(plans, "0", "10");
        assertEquals("输入的月份 或者 金额错误", lastToast());
        dialog().dismiss();
        plan(plans, "13", "10");
        assertEquals("输入的月份 不能大于12", lastToast());
        dialog().dismiss();
        // Two plans for the same 2 months leave a single row, where the later price, 30, replaces
        // 20, and the row is numbered from 1.
        plan(plans, "2", "20");
        plan(plans, "2", "30");
        ListView list = plans.findViewById(R.id.activity_channel_time_charge_list);
        String only = "套餐1: 频道2个月会员， 30元";
        assertEquals(only, text(plans, R.id.item_class_channel_time_charge_content));
        assertEquals(1, texts(list).stream().filter(t -> t.startsWith("套餐")).count());
        // button2 is the dialog's negative button and keeps the row; button1 confirms and removes
        // it.
        tapRow(list, 0, R.id.item_class_channel_time_charge_delete);
        confirm(android.R.id.button2);
        assertTrue(texts(list).contains(only));
        tapRow(list, 0, R.id.item_class_channel_time_charge_delete);
        confirm(android.R.id.button1);
        assertFalse(texts(list).contains(only));
    }

    @Test
    public void picturePhotoSurvivesTheFormRecreatedWhileTheCameraIsInFront() throws Exception {
        logIn("13800000001");
        // Runs the shared camera check against the form's picture layout, using the same room-1
        // intent that form(1) builds.
        cameraPhotoSurvivesRecreation(ClassNewChannelActivity.class,
                new Intent(context, ClassNewChannelActivity.class).putExtra("liveroom_id", 1), R.id.activity_new_channel_img_layout);
    }
}
