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
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvilio.activity.ClassDetailActivity;
import com.jalvilio.activity.ClassEditNewActivity;
import com.jalvilio.activity.ClassLiveRoomActivity;
import com.jalvilio.activity.ImageClipActivity;
import com.jalvilio.config.ApiUrls;
import com.jalvilio.model.LectureListItemInfo;
import com.jalvilio.net.HttpRequester.HttpMethod;
import com.lizhiweike.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.Calendar;

/** J13: create a lecture from the live room, edit one from its detail. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class J13EditLectureTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        JobSupport.setUp();
        context = RuntimeEnvironment.getApplication();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static void done(ClassEditNewActivity form) {
        form.findViewById(R.id.view_title_bar_right).performClick();
        pass(50);
    }

    @Test
    public void managerCreatesALectureFromTheLiveRoom() throws Exception {
        JobSupport.logIn("13800000001");
        Intent roomIntent = new Intent(context, ClassLiveRoomActivity.class).putExtra("liveroom_id", 1);
        ClassLiveRoomActivity room = Robolectric.buildActivity(ClassLiveRoomActivity.class, roomIntent).setup().get();
        TextView add = room.findViewById(R.id.view_class_live_room_subscribe);
        waitFor("the manager's button", () -> add.getText().toString().equals(context.getString(R.string.add_new_lecture)));
        LectureSteps.forgetStarted(room);
        add.performClick();
        ShadowActivity.IntentForResult request = LectureSteps.startedForResult(room, ClassEditNewActivity.class, 100);
        assertFalse(request.intent.hasExtra("data"));
        ActivityController<ClassEditNewActivity> controller = Robolectric.buildActivity(ClassEditNewActivity.class, request.intent).setup();
        ClassEditNewActivity form = controller.get();

        String name = "J13 新课 " + System.nanoTime();
        type(form, R.id.activity_edit_new_class_class_name, name);
        type(form, R.id.activity_edit_new_class_class_summary, "从相册选封面");
        int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
        form.findViewById(R.id.activity_edit_new_class_date_text).performClick();
        DatePickerDialog date = (DatePickerDialog) LectureSteps.dialog();
        date.updateDate(year, 2, 7);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pass(50);
        form.findViewById(R.id.activity_edit_new_class_time_text).performClick();
        TimePickerDialog time = (TimePickerDialog) LectureSteps.dialog();
        time.updateTime(9, 5);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pass(50);
        form.findViewById(R.id.activity_edit_new_class_time_length_text).performClick();
        ((EditText) LectureSteps.dialog().findViewById(R.id.dialog_choose_time_length_edit)).setText("90");
        LectureSteps.dialog().findViewById(R.id.dialog_choose_time_length_summit).performClick();
        assertEquals("07/03/" + year, ((TextView) form.findViewById(R.id.activity_edit_new_class_date_text)).getText().toString());
        form.findViewById(R.id.activity_edit_new_class_need_money_switch).performClick();
        type(form, R.id.activity_edit_new_class_need_money_edit, "19");

        // the cover: the gallery, then the clip screen
        form.findViewById(R.id.activity_edit_new_class_post_layout).performClick();
        LectureSteps.dialog().findViewById(R.id.choose_gallery).performClick();
        ShadowActivity.IntentForResult gallery = LectureSteps.startedForResult(form, null, 1);
        File picked = LectureSteps.picture(new File(context.getCacheDir(), "gallery.png"), 0);
        shadowOf(form).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ShadowActivity.IntentForResult clip = LectureSteps.startedForResult(form, ImageClipActivity.class, 4);
        ImageClipActivity clipper = Robolectric.buildActivity(ImageClipActivity.class, clip.intent).setup().get();
        clipper.findViewById(R.id.view_title_bar_right).performClick();
        LectureSteps.returnResult(form, clip.intent, clipper);

        done(form);
        waitFor("the save", form::isFinishing);
        assertEquals(200, shadowOf(form).getResultCode());

        // the live room reloads and lists it; the stand-in holds what the form sent
        LectureSteps.returnResult(room, request.intent, form);
        ListView list = room.findViewById(R.id.activity_class_liveroom);
        LectureListItemInfo[] created = new LectureListItemInfo[1];
        waitFor("the new lecture in the room", () -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                Object item = list.getAdapter().getItem(i);
                if (item instanceof LectureListItemInfo && name.equals(((LectureListItemInfo) item).getName())) {
                    created[0] = (LectureListItemInfo) item;
                }
            }
            return created[0] != null;
        });
        JSONObject saved = call(HttpMethod.GET, ApiUrls.LECTURE_DETAIL, "id", created[0].getLecture_id()).getJSONObject("data");
        assertEquals(year + "-03-07 09:05:00", saved.getString("start_time"));
        assertEquals(90, saved.getInt("duration"));
        assertEquals("ppt", saved.getString("image_mode"));
        assertTrue(saved.getBoolean("need_money"));
        assertEquals(1900, saved.getInt("money"));
        assertTrue(saved.getString("cover").matches(".*/files/u\\d+-clip_\\d+\\.jpg"));
    }

    @Test
    public void formChecksInOrder_passwordAndPaidExclusive_paidOnlyForVipLecturer() throws Exception {
        JobSupport.logIn("13800000001");
        ClassEditNewActivity form = Robolectric.buildActivity(ClassEditNewActivity.class, new Intent(context, ClassEditNewActivity.class)).setup().get();
        done(form);
        assertEquals(context.getString(R.string.lecture_name_cannot_be_empty), lastToast());
        type(form, R.id.activity_edit_new_class_class_name, "J13 检查");
        done(form);
        assertEquals(context.getString(R.string.lecture_desc_cannot_be_empty), lastToast());
        type(form, R.id.activity_edit_new_class_class_summary, "按顺序检查");
        form.findViewById(R.id.activity_edit_new_class_time_length_text).performClick();
        ((EditText) LectureSteps.dialog().findViewById(R.id.dialog_choose_time_length_edit)).setText("-5");
        LectureSteps.dialog().findViewById(R.id.dialog_choose_time_length_summit).performClick();
        done(form);
        assertEquals(context.getString(R.string.incorrect_lecture_duration), lastToast());
        form.findViewById(R.id.activity_edit_new_class_time_length_text).performClick();
        ((EditText) LectureSteps.dialog().findViewById(R.id.dialog_choose_time_length_edit)).setText("一小时");
        LectureSteps.dialog().findViewById(R.id.dialog_choose_time_length_summit).performClick();
        assertEquals("60" + context.getString(R.string.minute), ((TextView) form.findViewById(R.id.activity_edit_new_class_time_length_text)).getText().toString());

        form.findViewById(R.id.activity_edit_new_class_jiami_switch).performClick();
        done(form);
        assertEquals(context.getString(R.string.lecture_password_cannot_be_empty), lastToast());
        // paid turns the password off, and the other way round
        form.findViewById(R.id.activity_edit_new_class_need_money_switch).performClick();
        assertFalse(((Checkable) form.findViewById(R.id.activity_edit_new_class_jiami_switch)).isChecked());
        assertFalse(form.findViewById(R.id.activity_edit_new_class_jiami_edit_layout).isShown());
        done(form);
        assertEquals(context.getString(R.string.lecture_price_cannot_be_empty), lastToast());
        type(form, R.id.activity_edit_new_class_need_money_edit, "0");
        done(form);
        assertEquals(context.getString(R.string.please_enter_a_positive_integer_amount), lastToast());
        type(form, R.id.activity_edit_new_class_need_money_edit, "5");
        done(form);
        assertEquals(context.getString(R.string.please_upload_poster), lastToast());
        form.findViewById(R.id.activity_edit_new_class_jiami_switch).performClick();
        assertFalse(((Checkable) form.findViewById(R.id.activity_edit_new_class_need_money_switch)).isChecked());
        assertFalse(form.findViewById(R.id.activity_edit_new_class_need_money_edit_layout).isShown());
        assertFalse(form.isFinishing());

        // a lecturer who is not VIP gets no paid switch
        JobSupport.logIn("13800000002");
        form = Robolectric.buildActivity(ClassEditNewActivity.class, new Intent(context, ClassEditNewActivity.class)).setup().get();
        assertFalse(form.findViewById(R.id.activity_edit_new_class_need_money_switch_layout).isShown());
    }

    @Test
    public void managerEditsALectureFromItsDetail() throws Exception {
        JobSupport.logIn("13800000001");
        int id = call(HttpMethod.POST, ApiUrls.LECTURE_EDIT_URL, "lecture_id", 0, "name", "J13 待改", "description", "改名", "start_time",
                System.currentTimeMillis() / 1000 + 7200, "duration", 45, "image_mode", "picture", "need_password", true, "password", "4321",
                "need_money", false, "money", "").getJSONObject("data").getInt("lecture_id");
        Intent intent = new Intent(context, ClassDetailActivity.class).putExtra("data_id", id).putExtra("data_is_edit", true).putExtra("isRelay", false);
        ActivityController<ClassDetailActivity> detailController = Robolectric.buildActivity(ClassDetailActivity.class, intent).setup();
        ClassDetailActivity detail = detailController.get();
        waitFor("the lecture", () -> ((TextView) detail.findViewById(R.id.view_class_detail_header_title)).getText().length() > 0);
        LectureSteps.forgetStarted(detail);
        detail.findViewById(R.id.activity_class_detail_edit_class).performClick();
        ShadowActivity.IntentForResult request = LectureSteps.startedForResult(detail, ClassEditNewActivity.class, 100);
        ClassEditNewActivity form = Robolectric.buildActivity(ClassEditNewActivity.class, request.intent).setup().get();
        assertEquals("J13 待改", ((TextView) form.findViewById(R.id.activity_edit_new_class_class_name)).getText().toString());
        assertEquals("45" + context.getString(R.string.minute), ((TextView) form.findViewById(R.id.activity_edit_new_class_time_length_text)).getText().toString());
        assertTrue(((Checkable) form.findViewById(R.id.activity_edit_new_class_mode_radio_pic)).isChecked());
        assertEquals("4321", ((TextView) form.findViewById(R.id.activity_edit_new_class_jiami_edit)).getText().toString());

        type(form, R.id.activity_edit_new_class_class_name, "J13 已改");
        done(form);
        waitFor("the save", form::isFinishing);
        LectureSteps.returnResult(detail, request.intent, form);
        assertTrue(detail.isFinishing());
        assertEquals(200, shadowOf(detail).getResultCode());
        JSONObject saved = call(HttpMethod.GET, ApiUrls.LECTURE_DETAIL, "id", id).getJSONObject("data");
        assertEquals("J13 已改", saved.getString("name"));
        assertEquals(45, saved.getInt("duration"));
        assertTrue(saved.getBoolean("need_password"));
        assertEquals("4321", saved.getString("password"));
    }
}
