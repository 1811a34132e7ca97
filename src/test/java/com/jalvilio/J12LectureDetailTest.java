package com.jalvilio;

import static com.jalvilio.JobSupport.lastToast;
import static com.jalvilio.JobSupport.waitFor;
import static com.jalvilio.LectureSteps.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvilio.activity.ClassDetailActivity;
import com.jalvilio.activity.ClassLiveRoomActivity;
import com.jalvilio.activity.ClassShareCustomActivity;
import com.jalvilio.activity.ClassShareRankActivity;
import com.jalvilio.activity.ClassTakingActivity;
import com.jalvilio.config.ApiUrls;
import com.jalvilio.model.ClassDetailInfo;
import com.jalvilio.net.HttpRequester.HttpMethod;
import com.lizhiweike.R;
import com.lizhiweike.wxapi.WXPayEntryActivity;
import com.tencent.b.b.h.WXAPIFactory;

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
import org.robolectric.shadows.ShadowToast;

/** J12: the lecture detail, as the home feed (data_id) or the live room's manager (data_is_edit) opens it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class J12LectureDetailTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        JobSupport.setUp();
        context = RuntimeEnvironment.getApplication();
    }

    private ClassDetailActivity open(int lectureId, boolean manager) throws Exception {
        Intent intent = new Intent(context, ClassDetailActivity.class).putExtra("data_id", lectureId);
        if (manager) {
            intent.putExtra("data_is_edit", true).putExtra("isRelay", false);
        }
        ClassDetailActivity detail = Robolectric.buildActivity(ClassDetailActivity.class, intent).setup().get();
        waitFor("the lecture", () -> text(detail, R.id.view_class_detail_header_title).length() > 0);
        JobSupport.pass(100);
        return detail;
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static JSONObject server(int lectureId) throws Exception {
        return call(HttpMethod.GET, ApiUrls.LECTURE_DETAIL, "id", lectureId).getJSONObject("data");
    }

    /** Taps the enter button and answers the password dialog. */
    private void enterPassword(ClassDetailActivity detail, String password) throws Exception {
        int toasts = ShadowToast.shownToastCount();
        detail.findViewById(R.id.activity_class_detail_go_talk).performClick();
        ((EditText) LectureSteps.dialog().findViewById(R.id.dialog_input_password_edit)).setText(password);
        String go = text(detail, R.id.activity_class_detail_go_text);
        LectureSteps.dialog().findViewById(R.id.dialog_input_password_summit).performClick();
        waitFor("the password answer", () -> ShadowToast.shownToastCount() > toasts || !text(detail, R.id.activity_class_detail_go_text).equals(go));
    }

    /** Taps the pay button; the pay stand-in answers through the pay result screen. */
    private void pay(ClassDetailActivity detail) throws Exception {
        detail.findViewById(R.id.activity_class_detail_go_talk).performClick();
        waitFor("the pay request", () -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent answer = shadowOf(detail).getNextStartedActivity();
        assertEquals(WXPayEntryActivity.class.getName(), answer.getComponent().getClassName());
        Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup();
        JobSupport.pass(50);
    }

    private String payText(String money) {
        return context.getString(R.string.pay_for_lecture_head_tips) + money + context.getString(R.string.pay_for_lecture_tail_tips);
    }

    @Test
    public void listenerReservesUnlocksAndEnters() throws Exception {
        JobSupport.logIn(LectureSteps.newPhone());
        ClassDetailActivity detail = open(102, false);
        assertEquals("Java 进阶（内部课）", text(detail, R.id.view_class_detail_header_title));
        assertEquals(context.getString(R.string.enter_password), text(detail, R.id.activity_class_detail_go_text));

        // reserve, then cancel: the stand-in follows
        detail.findViewById(R.id.activity_class_detail_booking).performClick();
        waitFor("the reservation", () -> text(detail, R.id.activity_class_detail_booking_text).equals(context.getString(R.string.cancel_reservation)));
        assertTrue(server(102).getBoolean("subscribed"));
        detail.findViewById(R.id.activity_class_detail_booking).performClick();
        waitFor("the cancel", () -> text(detail, R.id.activity_class_detail_booking_text).equals(context.getString(R.string.reserve_now)));
        assertFalse(server(102).getBoolean("subscribed"));

        // the right password unlocks it, and the stand-in lets the user in from now on
        enterPassword(detail, "1234");
        assertEquals(context.getString(R.string.enter_lecture), text(detail, R.id.activity_class_detail_go_text));
        assertTrue(server(102).getBoolean("password_passed"));

        // enter: the talk room, for a result; the lecture it gives back redraws the header
        detail.findViewById(R.id.activity_class_detail_go_talk).performClick();
        ShadowActivity.IntentForResult room = LectureSteps.startedForResult(detail, ClassTakingActivity.class, 300);
        ClassDetailInfo lecture = (ClassDetailInfo) room.intent.getSerializableExtra("data");
        assertEquals(102, lecture.getLecid());
        lecture.setPopular(lecture.getPopular() + 5);
        shadowOf(detail).receiveResult(room.intent, 400, new Intent().putExtra("data", lecture));
        assertEquals(lecture.getPopular() + context.getString(R.string.popularity), text(detail, R.id.view_class_detail_header_follower));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage_passwordThenPaymentAsksToPay() throws Exception {
        JobSupport.logIn("13800000001");
        int both = call(HttpMethod.POST, ApiUrls.LECTURE_EDIT_URL, "lecture_id", 0, "name", "J12 密码加付费", "description", "两道门",
                "start_time", System.currentTimeMillis() / 1000 + 3600, "duration", 60, "image_mode", "picture",
                "need_password", true, "password", "5678", "need_money", true, "money", 1990).getJSONObject("data").getInt("lecture_id");
        JobSupport.logIn(LectureSteps.newPhone());
        ClassDetailActivity detail = open(both, false);

        enterPassword(detail, "0000");
        assertEquals("密码错误", lastToast());
        assertEquals(context.getString(R.string.enter_password), text(detail, R.id.activity_class_detail_go_text));

        enterPassword(detail, "5678");
        assertEquals(payText("19.90"), text(detail, R.id.activity_class_detail_go_text));
    }

    @Test
    public void paidLectureStaysLockedUnlessThePaymentAnswersPaid() throws Exception {
        JobSupport.logIn(LectureSteps.newPhone());
        JobSupport.forgetStarted();
        ClassDetailActivity detail = open(103, false);
        String locked = payText("9.90");
        assertEquals(locked, text(detail, R.id.activity_class_detail_go_text));

        pay(detail);
        assertEquals(context.getString(R.string.pay_not_completed), lastToast());
        assertEquals(locked, text(detail, R.id.activity_class_detail_go_text));
        assertFalse(server(103).getBoolean("money_paid"));

        WXAPIFactory.setNextAnswerPaid(true);
        pay(detail);
        assertEquals(context.getString(R.string.pay_success), lastToast());
        assertEquals(context.getString(R.string.enter_lecture), text(detail, R.id.activity_class_detail_go_text));
    }

    @Test
    public void lecturerEntersHisOwnPaidLectureWithoutPaying() throws Exception {
        JobSupport.logIn("13800000001");
        ClassDetailActivity detail = open(103, true);
        assertTrue(server(103).getBoolean("money_paid"));
        assertEquals(context.getString(R.string.enter_lecture), text(detail, R.id.activity_class_detail_go_text));
        detail.findViewById(R.id.activity_class_detail_go_talk).performClick();
        LectureSteps.startedForResult(detail, ClassTakingActivity.class, 300);
    }

    @Test
    public void ownerEditsAGuestTitleAndRemovesTheGuest() throws Exception {
        JobSupport.logIn("13800000002");
        ClassDetailActivity detail = open(104, true);
        ListView list = detail.findViewById(R.id.activity_class_detail_list);
        View guest = LectureSteps.row(list, 1);
        assertEquals("路人甲", ((TextView) guest.findViewById(R.id.item_class_detail_name)).getText().toString());
        assertFalse(LectureSteps.row(list, 0).findViewById(R.id.item_class_detail_guest_delete).isShown());

        // an empty title is refused
        guest.findViewById(R.id.item_class_detail_guest_title_edit).performClick();
        LectureSteps.dialog().findViewById(R.id.dialog_edit_content_confirm).performClick();
        JobSupport.pass(50);
        assertEquals(context.getString(R.string.input_cannot_be_empty), lastToast());

        guest.findViewById(R.id.item_class_detail_guest_title_edit).performClick();
        ((EditText) LectureSteps.dialog().findViewById(R.id.dialog_edit_content_edittext)).setText("特邀嘉宾");
        LectureSteps.dialog().findViewById(R.id.dialog_edit_content_confirm).performClick();
        waitFor("the new title", () -> "特邀嘉宾".equals(((TextView) LectureSteps.row(list, 1).findViewById(R.id.item_class_detail_shenfen)).getText().toString()));
        assertEquals("特邀嘉宾", server(104).getJSONArray("lecturers").getJSONObject(1).getString("title"));

        // remove, after the confirm
        LectureSteps.row(list, 1).findViewById(R.id.item_class_detail_guest_delete).performClick();
        LectureSteps.answer(AlertDialog.BUTTON_POSITIVE);
        waitFor("the guest to go", () -> !JobSupport.texts(list).contains("路人甲"));
        JSONArray lecturers = server(104).getJSONArray("lecturers");
        assertEquals(1, lecturers.length());
        assertEquals(1002, lecturers.getJSONObject(0).getInt("id"));
    }

    @Test
    public void linksOpenTheLiveRoomTheCardAndTheRanking() throws Exception {
        JobSupport.logIn(LectureSteps.newPhone());
        ClassDetailActivity detail = open(101, false);
        detail.findViewById(R.id.view_class_detail_header_from_class).performClick();
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(ClassLiveRoomActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("liveroom_id", -1));
        detail.findViewById(R.id.view_class_detail_header_welcome).performClick();
        next = shadowOf(detail).getNextStartedActivity();
        assertEquals(ClassShareCustomActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(101, ((ClassDetailInfo) next.getSerializableExtra("data")).getLecid());
        assertTrue(detail.findViewById(R.id.rl_share_top).isShown());
        detail.findViewById(R.id.rl_share_top).performClick();
        next = shadowOf(detail).getNextStartedActivity();
        assertEquals(ClassShareRankActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(101, next.getIntExtra("data_id", -1));
    }
}
