/*
 * Tests the lecture form in two flows: a new lecture started from the live room, and an existing
 * lecture started from its detail screen. Saved values are checked through the backend afterwards.
 * Each flow confirms the launcher asked for the form with request code 100, then starts the form
 * from that intent and fills it with type() and dialogs. It presses done, waits for the form to
 * finish with code 200, and hands that result back with returnResult so the launcher reloads or
 * closes. The validation test reads done's toast after each change to follow the order in which
 * the form checks its fields.
 */
package com.jalvilio;

import static com.jalvilio.JobSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.widget.Checkable;
import android.widget.ListView;

import com.jalvilio.activity.ClassDetailActivity;
import com.jalvilio.activity.ClassEditNewActivity;
import com.jalvilio.activity.ClassLiveRoomActivity;
import com.jalvilio.config.ApiUrls;
import com.jalvilio.model.LectureListItemInfo;
import com.lizhiweike.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.Calendar;
import java.util.stream.IntStream;

/** J13: create a lecture from the live room, edit one from its detail. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class J13EditLectureTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        JobSupport.setUp();
    }

    private ClassEditNewActivity newForm() {
        return start(new Intent(context, ClassEditNewActivity.class));
    }

    private static void duration(ClassEditNewActivity form, String minutes) {
        tap(form, R.id.activity_edit_new_class_time_length_text);
        confirm(R.id.dialog_choose_time_length_edit, minutes, R.id.dialog_choose_time_length_summit);
    }

    /** Taps the form's done and reads the toast it shows. */
    private static String done(ClassEditNewActivity form) {
        // Returns whatever toast came last. A save shows no new toast, so callers that expect a
        // save wait on isFinishing instead.
        tap(form, R.id.view_title_bar_right);
        return lastToast();
    }

    private static boolean checked(Activity screen, int id) {
        // Every switch checked here implements Checkable, which gives one way to read its state.
        return ((Checkable) screen.findViewById(id)).isChecked();
    }

    @Test
    public void managerCreatesALectureFromTheLiveRoom() throws Exception {
        logIn("13800000001");
        ClassLiveRoomActivity room = start(new Intent(context, ClassLiveRoomActivity.class).putExtra("liveroom_id", 1));
        // The button reads add-new-lecture only for a manager, so this also waits for the room to
        // load the user's role.
        waitFor("the manager's button", () -> text(room, R.id.view_class_live_room_subscribe).equals(string(R.string.add_new_lecture)));
        forgetStarted();
        tap(room, R.id.view_class_live_room_subscribe);
        ShadowActivity.IntentForResult request = startedForResult(room, ClassEditNewActivity.class, 100);
        ClassEditNewActivity form = start(request.intent);

        // nanoTime makes the name unique, so finding by name returns this lecture and not one left
        // by an earlier run.
        String name = "J13 新课 " + System.nanoTime();
        type(form, R.id.activity_edit_new_class_class_name, name);
        type(form, R.id.activity_edit_new_class_class_summary, "从相册选封面");
        // Next year keeps the date in the future. DatePicker months count from 0, so month 2 is
        // March, as the saved "-03-07" confirms.
        int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
        tap(form, R.id.activity_edit_new_class_date_text);
        ((DatePickerDialog) dialog()).updateDate(year, 2, 7);
        confirm(android.R.id.button1);
        tap(form, R.id.activity_edit_new_class_time_text);
        ((TimePickerDialog) dialog()).updateTime(9, 5);
        confirm(android.R.id.button1);
        duration(form, "90");
        tap(form, R.id.activity_edit_new_class_need_money_switch);
        // A price of 19 in the form is saved as 1900, 100 times the typed amount.
        type(form, R.id.activity_edit_new_class_need_money_edit, "19");

        // the cover: the gallery, then the clip screen
        tap(form, R.id.activity_edit_new_class_post_layout);
        dialog().findViewById(R.id.choose_gallery).performClick();
        // Request code 1 is the gallery pick. Its result carries a file URI to a blue picture
        // written to the cache directory.
        ShadowActivity.IntentForResult gallery = startedForResult(form, null, 1);
        File picked = picture(new File(context.getCacheDir(), "gallery.png"), Color.BLUE);
        shadowOf(form).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        clip(form);

        done(form);
        waitFor("the save", form::isFinishing);
        assertEquals(200, shadowOf(form).getResultCode());

        // the live room reloads and lists it; the stand-in holds what the form sent
        returnResult(room, request.intent, form);
        ListView list = room.findViewById(R.id.activity_class_liveroom);
        // Scans the adapter's items instead of the visible rows, since the new lecture may lie
        // beyond the screen.
        waitFor("the new lecture in the room", () -> IntStream.range(0, list.getAdapter().getCount()).mapToObj(list.getAdapter()::getItem)
                .anyMatch(item -> item instanceof LectureListItemInfo && name.equals(((LectureListItemInfo) item).getName())));
        // Finds the lecture by its unique name among up to 1000 of room 1's lectures, to get its
        // lecture_id.
        JSONObject saved = lecture(find(call(ApiUrls.LIVEROOM_LECTURES, "liveroom_id", 1, "offset", 0, "limit", 1000)
                .getJSONArray("data"), "name", name).getInt("lecture_id"));
        assertEquals(year + "-03-07 09:05:00", saved.getString("start_time"));
        assertEquals(90, saved.getInt("duration"));
        assertEquals(1900, saved.getInt("money"));
        // The cover must be a clip output file under files/, not the gallery file that was picked.
        assertTrue(saved.getString("cover").matches(".*/files/u\\d+-clip_\\d+\\.jpg"));
    }

    @Test
    public void formChecksInOrder_passwordAndPaidExclusive_paidOnlyForVipLecturer() throws Exception {
        logIn("13800000001");
        ClassEditNewActivity form = newForm();
        // Each done() reports only the first failing check: name, summary, duration, password,
        // price, then poster. Filling one field moves the toast on to the next check.
        assertEquals(string(R.string.lecture_name_cannot_be_empty), done(form));
        type(form, R.id.activity_edit_new_class_class_name, "J13 检查");
        assertEquals(string(R.string.lecture_desc_cannot_be_empty), done(form));
        type(form, R.id.activity_edit_new_class_class_summary, "按顺序检查");
        duration(form, "-5");
        assertEquals(string(R.string.incorrect_lecture_duration), done(form));
        duration(form, "60");
        tap(form, R.id.activity_edit_new_class_jiami_switch);
        assertEquals(string(R.string.lecture_password_cannot_be_empty), done(form));
        // paid turns the password off, and the other way round
        tap(form, R.id.activity_edit_new_class_need_money_switch);
        assertFalse(checked(form, R.id.activity_edit_new_class_jiami_switch));
        assertEquals(string(R.string.lecture_price_cannot_be_empty), done(form));
        type(form, R.id.activity_edit_new_class_need_money_edit, "0");
        // Zero is refused as not a positive amount.
        assertEquals(string(R.string.please_enter_a_positive_integer_amount), done(form));
        type(form, R.id.activity_edit_new_class_need_money_edit, "5");
        assertEquals(string(R.string.please_upload_poster), done(form));
        tap(form, R.id.activity_edit_new_class_jiami_switch);
        assertFalse(checked(form, R.id.activity_edit_new_class_need_money_switch));
        // No done() call got past the checks, so the form never saved or closed.
        assertFalse(form.isFinishing());

        // a lecturer who is not VIP gets no paid switch
        logIn("13800000002");
        // Logging in as the other lecturer changes what a new form offers: the whole paid-switch
        // row is hidden.
        assertFalse(newForm().findViewById(R.id.activity_edit_new_class_need_money_switch_layout).isShown());
    }

    @Test
    public void managerEditsALectureFromItsDetail() throws Exception {
        logIn("13800000001");
        int id = newLecture("J13 待改", "picture", -30 * 86400, "need_password", true, "password", "4321");
        ClassDetailActivity detail = start(new Intent(context, ClassDetailActivity.class)
                .putExtra("data_id", id).putExtra("data_is_edit", true).putExtra("isRelay", false));
        waitFor("the lecture", () -> text(detail, R.id.view_class_detail_header_title).length() > 0);
        forgetStarted();
        tap(detail, R.id.activity_class_detail_edit_class);
        ShadowActivity.IntentForResult request = startedForResult(detail, ClassEditNewActivity.class, 100);
        ClassEditNewActivity form = start(request.intent);
        // The edit form is filled from the lecture, password included.
        assertEquals("J13 待改", text(form, R.id.activity_edit_new_class_class_name));
        assertEquals("4321", text(form, R.id.activity_edit_new_class_jiami_edit));

        type(form, R.id.activity_edit_new_class_class_name, "J13 已改");
        done(form);
        waitFor("the save", form::isFinishing);
        returnResult(detail, request.intent, form);
        // After a successful edit, the detail screen closes too and passes result code 200 on to
        // its own caller.
        assertTrue(detail.isFinishing());
        assertEquals(200, shadowOf(detail).getResultCode());
        JSONObject saved = lecture(id);
        assertEquals("J13 已改", saved.getString("name"));
        // Duration and password were not typed in the form, so the save keeps the values the
        // lecture already had.
        assertEquals(45, saved.getInt("duration"));
        assertEquals("4321", saved.getString("password"));
    }

    @Test
    public void aPriceTooLargeIsRefused_notSavedAsOneYuan() throws Exception {
        logIn("13800000001");
        int id = newLecture("J13 付费", "picture", -30 * 86400, "need_money", true, "money", 1900);
        // Passing the lecture as the "data" extra opens the form in edit mode, without going
        // through the detail screen.
        ClassEditNewActivity form = start(new Intent(context, ClassEditNewActivity.class).putExtra("data", lectureInfo(id)));
        // The number is beyond int range. The form must refuse it with the positive-amount toast
        // instead of saving some other price.
        type(form, R.id.activity_edit_new_class_need_money_edit, "99999999999");
        assertEquals(string(R.string.please_enter_a_positive_integer_amount), done(form));
        settle();
        assertFalse(form.isFinishing());
        // The backend still holds the original 1900.
        assertEquals(1900, lecture(id).getInt("money"));
    }

    @Test
    public void coverPhotoSurvivesTheFormRecreatedWhileTheCameraIsInFront() throws Exception {
        logIn("13800000001");
        cameraPhotoSurvivesRecreation(ClassEditNewActivity.class, null, R.id.activity_edit_new_class_post_layout);
    }
}
