/*
 * Tests the lecture detail screen as a listener, as a lecturer of a paid lecture, and as a room
 * owner managing guests. Screen state is checked against lectures read back from the backend with
 * lecture(). open() starts the screen and waits for the header title to fill. It then lets 100 ms
 * more pass and forgets earlier launches, so started() and startedForResult() see only screens
 * opened by the test's own taps. The enter button's label, read by go(), shows the screen's state:
 * enter password, pay, or enter. Payment runs through the pay result screen, started by hand from
 * the intent the tap produced.
 */
package com.jalvilio;

import static com.jalvilio.JobSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ListView;

import com.jalvilio.activity.ClassDetailActivity;
import com.jalvilio.activity.ClassLiveRoomActivity;
import com.jalvilio.activity.ClassShareCustomActivity;
import com.jalvilio.activity.ClassShareRankActivity;
import com.jalvilio.activity.ClassTakingActivity;
import com.jalvilio.model.ClassDetailInfo;
import com.lizhiweike.R;
import com.lizhiweike.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** J12: the lecture detail, as the home feed (data_id) or the live room's manager (data_is_edit) opens it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class J12LectureDetailTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        JobSupport.setUp();
    }

    private ClassDetailActivity open(int lectureId, boolean manager) throws Exception {
        // data_id alone gives the listener view; the manager view also sends data_is_edit and
        // isRelay=false.
        Intent intent = new Intent(context, ClassDetailActivity.class).putExtra("data_id", lectureId);
        if (manager) {
            intent.putExtra("data_is_edit", true).putExtra("isRelay", false);
        }
        ClassDetailActivity detail = start(intent);
        waitFor("the lecture", () -> text(detail, R.id.view_class_detail_header_title).length() > 0);
        pass(100);
        // Done after the load, so launches made during start-up are not counted by later started()
        // calls.
        forgetStarted();
        return detail;
    }

    private static String go(ClassDetailActivity detail) {
        return text(detail, R.id.activity_class_detail_go_text);
    }

    private String pay(String money) {
        // The pay label joins the two resource parts around the price; the lecture created with
        // money 1990 expects pay("19.90").
        return string(R.string.pay_for_lecture_head_tips) + money + string(R.string.pay_for_lecture_tail_tips);
    }

    /** Taps the enter button and answers the password dialog. */
    private static void enterPassword(ClassDetailActivity detail, String password) throws Exception {
        // A wrong password only shows a toast, and a right one only changes the label, so the wait
        // accepts either. Counting toasts before the tap keeps an older toast from ending the
        // wait.
        int toasts = ShadowToast.shownToastCount();
        String before = go(detail);
        tap(detail, R.id.activity_class_detail_go_talk);
        confirm(R.id.dialog_input_password_edit, password, R.id.dialog_input_password_summit);
        waitFor("the password answer", () -> ShadowToast.shownToastCount() > toasts || !go(detail).equals(before));
    }

    /** Taps the pay button; the pay stand-in answers through the pay result screen. */
    private static void pay(ClassDetailActivity detail) throws Exception {
        tap(detail, R.id.activity_class_detail_go_talk);
        // The tap launches the pay request screen; its result screen is then started so its answer
        // reaches the detail screen.
        waitFor("the pay request", () -> shadowOf(detail).peekNextStartedActivity() != null);
        start(started(WXPayEntryActivity.class));
        pass(50);
    }

    @Test
    public void listenerReservesUnlocksAndEnters() throws Exception {
        logIn(newPhone());
        ClassDetailActivity detail = open(102, false);
        assertEquals("Java 进阶（内部课）", text(detail, R.id.view_class_detail_header_title));
        // Lecture 102 asks for a password before anything else.
        assertEquals(string(R.string.enter_password), go(detail));

        // reserve, then cancel: the stand-in follows
        tap(detail, R.id.activity_class_detail_booking);
        waitFor("the reservation", () -> text(detail, R.id.activity_class_detail_booking_text).equals(string(R.string.cancel_reservation)));
        // lecture() reads the backend, so the reservation is checked on the server and not only on
        // the label.
        assertTrue(lecture(102).getBoolean("subscribed"));
        tap(detail, R.id.activity_class_detail_booking);
        waitFor("the cancel", () -> text(detail, R.id.activity_class_detail_booking_text).equals(string(R.string.reserve_now)));
        assertFalse(lecture(102).getBoolean("subscribed"));

        // the right password unlocks it, and the stand-in lets the user in from now on
        enterPassword(detail, "1234");
        assertEquals(string(R.string.enter_lecture), go(detail));
        // The backend records password_passed for this user, so the unlock is kept beyond this
        // screen.
        assertTrue(lecture(102).getBoolean("password_passed"));

        // enter: the talk room, for a result; the lecture it gives back redraws the header
        tap(detail, R.id.activity_class_detail_go_talk);
        // Request code 300; the talk room receives the lecture as a serializable "data" extra.
        ShadowActivity.IntentForResult room = startedForResult(detail, ClassTakingActivity.class, 300);
        ClassDetailInfo lecture = (ClassDetailInfo) room.intent.getSerializableExtra("data");
        assertEquals(102, lecture.getLecid());
        // Raises popularity by 5 before returning it with result code 400. The header showing the
        // new number proves the screen redraws from the returned lecture.
        lecture.setPopular(lecture.getPopular() + 5);
        shadowOf(detail).receiveResult(room.intent, 400, new Intent().putExtra("data", lecture));
        assertEquals(lecture.getPopular() + string(R.string.popularity), text(detail, R.id.view_class_detail_header_follower));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage_passwordThenPaymentAsksToPay() throws Exception {
        logIn("13800000001");
        // Created by the lecturer account with both a password and a price of 1990, then viewed by
        // a fresh user who has neither passed nor paid.
        int both = newLecture("J12 密码加付费", "picture", -30 * 86400, "need_password", true, "password", "5678",
                "need_money", true, "money", 1990);
        logIn(newPhone());
        ClassDetailActivity detail = open(both, false);

        enterPassword(detail, "0000");
        // The toast shows the server's message text, not a fixed resource string.
        assertEquals("密码错误", lastToast());
        assertEquals(string(R.string.enter_password), go(detail));

        enterPassword(detail, "5678");
        // The right password is not enough here: the label moves on to the pay prompt, with 1990
        // shown as 19.90.
        assertEquals(pay("19.90"), go(detail));
    }

    @Test
    public void paidLectureStaysLockedUnlessThePaymentAnswersPaid() throws Exception {
        logIn(newPhone());
        ClassDetailActivity detail = open(103, false);
        assertEquals(pay("9.90"), go(detail));

        // Without setNextAnswerPaid the pay answer is not paid, so both the label and the backend
        // stay unpaid.
        pay(detail);
        assertEquals(string(R.string.pay_not_completed), lastToast());
        assertEquals(pay("9.90"), go(detail));
        assertFalse(lecture(103).getBoolean("money_paid"));

        WXAPIFactory.setNextAnswerPaid(true);
        pay(detail);
        assertEquals(string(R.string.pay_success), lastToast());
        waitFor("the paid lecture", () -> go(detail).equals(string(R.string.enter_lecture)));
    }

    @Test
    public void lecturerEntersHisOwnPaidLectureWithoutPaying() throws Exception {
        logIn("13800000001");
        ClassDetailActivity detail = open(103, true);
        // The lecturer's own lecture already reports money_paid, so the enter label shows without
        // any payment.
        assertTrue(lecture(103).getBoolean("money_paid"));
        assertEquals(string(R.string.enter_lecture), go(detail));
    }

    @Test
    public void ownerEditsAGuestTitleAndRemovesTheGuest() throws Exception {
        logIn("13800000002");
        ClassDetailActivity detail = open(104, true);
        ListView list = detail.findViewById(R.id.activity_class_detail_list);
        // Row 0, the owner's entry, has no delete button; row 1 is the guest.
        assertFalse(row(list, 0).findViewById(R.id.item_class_detail_guest_delete).isShown());
        assertTrue(texts(row(list, 1)).contains("路人甲"));

        // an empty title is refused
        tapRow(list, 1, R.id.item_class_detail_guest_title_edit);
        // A single space is refused as empty, so the check looks past whitespace.
        confirm(R.id.dialog_edit_content_edittext, " ", R.id.dialog_edit_content_confirm);
        assertEquals(string(R.string.input_cannot_be_empty), lastToast());

        tapRow(list, 1, R.id.item_class_detail_guest_title_edit);
        confirm(R.id.dialog_edit_content_edittext, "特邀嘉宾", R.id.dialog_edit_content_confirm);
        waitFor("the new title", () -> texts(row(list, 1)).contains("特邀嘉宾"));
        // Index 1 in the backend's lecturers matches list row 1.
        assertEquals("特邀嘉宾", lecture(104).getJSONArray("lecturers").getJSONObject(1).getString("title"));

        // remove, after the confirm
        tapRow(list, 1, R.id.item_class_detail_guest_delete);
        confirm(android.R.id.button1);
        waitFor("the guest to go", () -> !texts(list).contains("路人甲"));
        JSONArray lecturers = lecture(104).getJSONArray("lecturers");
        assertEquals(1, lecturers.length());
        // Only lecturer 1002, the owner's row 0, remains after the removal.
        assertEquals(1002, lecturers.getJSONObject(0).getInt("id"));
    }

    @Test
    public void linksOpenTheLiveRoomTheCardAndTheRanking() throws Exception {
        logIn(newPhone());
        ClassDetailActivity detail = open(101, false);
        tap(detail, R.id.view_class_detail_header_from_class);
        assertEquals(1, started(ClassLiveRoomActivity.class).getIntExtra("liveroom_id", -1));
        tap(detail, R.id.view_class_detail_header_welcome);
        assertEquals(101, ((ClassDetailInfo) started(ClassShareCustomActivity.class).getSerializableExtra("data")).getLecid());
        assertTrue(detail.findViewById(R.id.rl_share_top).isShown());
        tap(detail, R.id.rl_share_top);
        assertEquals(101, started(ClassShareRankActivity.class).getIntExtra("data_id", -1));
    }

    @Test
    public void closedDetailNoLongerListensForPayments() throws Exception {
        logIn(newPhone());
        // Reads LocalBroadcastManager's private receiver map by reflection; its size is the number
        // of registered receivers.
        Map<?, ?> receivers = (Map<?, ?>) get(LocalBroadcastManager.getInstance(context), LocalBroadcastManager.class, "mReceivers");
        int before = receivers.size();
        ActivityController<ClassDetailActivity> controller = Robolectric.buildActivity(ClassDetailActivity.class,
                new Intent(context, ClassDetailActivity.class).putExtra("data_id", 103)).setup();
        // Setting up the screen registers exactly one receiver.
        assertEquals(before + 1, receivers.size());
        // back: the screen closes and is destroyed, and the pay broadcast lets it go
        controller.get().onBackPressed();
        // onBackPressed only finishes the screen; destroyIfFinishing runs the destroy step, after
        // which the receiver must be gone.
        destroyIfFinishing(controller);
        assertEquals(before, receivers.size());
    }
}
