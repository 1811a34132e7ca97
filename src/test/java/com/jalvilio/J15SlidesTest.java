package com.jalvilio;

import static com.jalvilio.JobSupport.lastToast;
import static com.jalvilio.JobSupport.pass;
import static com.jalvilio.JobSupport.waitFor;
import static com.jalvilio.LectureSteps.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ListView;

import com.google.gson.Gson;
import com.jalvilio.activity.ClassPPtEditActivity;
import com.jalvilio.activity.ImageClipActivity;
import com.jalvilio.activity.ShowImageActivity;
import com.jalvilio.config.ApiUrls;
import com.jalvilio.model.ClassDetailInfo;
import com.jalvilio.model.PPtInfo;
import com.jalvilio.net.HttpRequester;
import com.jalvilio.net.HttpRequester.HttpMethod;
import com.jalvilio.net.LectureApi;
import com.lizhiweike.R;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** J15: the lecturer's slide manager, opened from the talk room of a ppt lecture. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class J15SlidesTest {

    private Context context;
    private final List<Intent> broadcasts = new ArrayList<>();
    private int lectureId;

    @Before
    public void setUp() throws Exception {
        JobSupport.setUp();
        context = RuntimeEnvironment.getApplication();
        JobSupport.logIn("13800000001");
        lectureId = call(HttpMethod.POST, ApiUrls.LECTURE_EDIT_URL, "lecture_id", 0, "name", "J15 幻灯片课", "description", "幻灯片",
                "start_time", System.currentTimeMillis() / 1000, "duration", 60, "image_mode", "ppt", "need_password", false, "password", "",
                "need_money", false, "money", "").getJSONObject("data").getInt("lecture_id");
        // what the talk room hears from the slide manager
        IntentFilter filter = new IntentFilter("FLAT_REFRESH_PPT_LIST");
        filter.addAction("FLAT_SELECT_PPT");
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter);
    }

    /** The slide manager with the extras the talk room puts: its slide list (as it loads it) and the lecture. */
    private ClassPPtEditActivity open() throws Exception {
        ClassDetailInfo lecture = new Gson().fromJson(call(HttpMethod.GET, ApiUrls.LECTURE_DETAIL, "id", lectureId)
                .getJSONObject("data").toString(), ClassDetailInfo.class);
        Intent intent = new Intent(context, ClassPPtEditActivity.class);
        intent.putParcelableArrayListExtra("dataList", slides());
        intent.putExtra("data", lecture);
        return Robolectric.buildActivity(ClassPPtEditActivity.class, intent).setup().get();
    }

    private ArrayList<PPtInfo> slides() throws Exception {
        JSONArray data = call(HttpMethod.GET, ApiUrls.PPT_LIST, "lecture_id", lectureId).getJSONArray("data");
        ArrayList<PPtInfo> slides = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            slides.add(new PPtInfo(data.getJSONObject(i).getInt("id"), data.getJSONObject(i).getString("url")));
        }
        return slides;
    }

    private static List<Integer> ids(List<PPtInfo> slides) {
        List<Integer> ids = new ArrayList<>();
        for (PPtInfo slide : slides) {
            ids.add(slide.getId());
        }
        return ids;
    }

    @Test
    public void lecturerAddsASlideAndShowsItOnStage() throws Exception {
        ClassPPtEditActivity slides = open();
        ListView list = slides.findViewById(R.id.activity_class_ppt_edit_list);

        // add: the camera, the clip screen, the upload
        slides.findViewById(R.id.activity_class_ppt_edit_bottom_layout).performClick();
        LectureSteps.dialog().findViewById(R.id.choose_camera).performClick();
        ShadowActivity.IntentForResult camera = LectureSteps.startedForResult(slides, null, 0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        LectureSteps.picture(new File(photo.getPath()), 0);
        shadowOf(slides).receiveResult(camera.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult clip = LectureSteps.startedForResult(slides, ImageClipActivity.class, 4);
        ImageClipActivity clipper = Robolectric.buildActivity(ImageClipActivity.class, clip.intent).setup().get();
        clipper.findViewById(R.id.view_title_bar_right).performClick();
        LectureSteps.returnResult(slides, clip.intent, clipper);
        waitFor("the uploaded slide", () -> broadcasts.size() == 1);
        List<PPtInfo> onServer = slides();
        assertEquals(1, onServer.size());
        assertEquals(ids(onServer), ids(broadcasts.get(0).<PPtInfo>getParcelableArrayListExtra("dataList")));
        assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());

        // show it on stage: the talk room is told, and the manager closes
        LectureSteps.row(list, 0).findViewById(R.id.item_class_ppt_edit_play).performClick();
        waitFor("the slide on stage", slides::isFinishing);
        pass(50);
        assertEquals(context.getString(R.string.ppt_show_success), lastToast());
        Intent selected = broadcasts.get(1);
        assertEquals("FLAT_SELECT_PPT", selected.getAction());
        assertEquals(onServer.get(0).getId(), selected.<PPtInfo>getParcelableExtra("data").getId());
    }

    @Test
    public void movesUpAndDown_firstCannotMoveUp_deleteAfterConfirm_preview() throws Exception {
        for (int i = 0; i < 3; i++) {
            File picture = LectureSteps.picture(new File(context.getCacheDir(), "slide" + i + ".png"), 0xFF000000 | (i * 0x404040));
            boolean[] done = new boolean[1];
            LectureApi.uploadImage(context, ApiUrls.UPLOAD_IMAGE, lectureId, picture.getPath(), picture.getName(), new HttpRequester.HttpCallback() {
                @Override
                public void onError(int code, Exception e, String msg) {
                }

                @Override
                public void onSuccess(int code, String data) {
                    done[0] = true;
                }
            });
            waitFor("slide " + i, () -> done[0]);
        }
        List<Integer> start = ids(slides());
        ClassPPtEditActivity slides = open();
        ListView list = slides.findViewById(R.id.activity_class_ppt_edit_list);

        LectureSteps.row(list, 1).findViewById(R.id.item_class_ppt_edit_up).performClick();
        waitFor("the move up", () -> broadcasts.size() == 1);
        List<Integer> moved = List.of(start.get(1), start.get(0), start.get(2));
        assertEquals(moved, ids(slides()));
        assertEquals(moved, ids(broadcasts.get(0).<PPtInfo>getParcelableArrayListExtra("dataList")));
        LectureSteps.row(list, 1).findViewById(R.id.item_class_ppt_edit_down).performClick();
        waitFor("the move down", () -> broadcasts.size() == 2);
        moved = List.of(start.get(1), start.get(2), start.get(0));
        assertEquals(moved, ids(slides()));

        // the first slide cannot move up: the stand-in's message, nothing moves
        LectureSteps.row(list, 0).findViewById(R.id.item_class_ppt_edit_up).performClick();
        waitFor("the refusal", () -> lastToast() != null);
        assertEquals("已经到头了", lastToast());
        assertEquals(moved, ids(slides()));

        // delete: cancel keeps it, the confirm deletes it
        LectureSteps.row(list, 2).findViewById(R.id.item_class_ppt_edit_crash).performClick();
        LectureSteps.answer(AlertDialog.BUTTON_NEGATIVE);
        LectureSteps.row(list, 2).findViewById(R.id.item_class_ppt_edit_crash).performClick();
        LectureSteps.answer(AlertDialog.BUTTON_POSITIVE);
        waitFor("the delete", () -> broadcasts.size() == 3);
        assertEquals(moved.subList(0, 2), ids(slides()));
        assertEquals(moved.subList(0, 2), ids(broadcasts.get(2).<PPtInfo>getParcelableArrayListExtra("dataList")));

        // preview: the picture opens full screen, a tap closes it
        LectureSteps.forgetStarted(slides);
        LectureSteps.row(list, 0).findViewById(R.id.item_class_ppt_edit_pic).performClick();
        Intent preview = shadowOf(slides).getNextStartedActivity();
        assertEquals(ShowImageActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(slides().get(0).getUrl(), preview.getStringExtra("image_path"));
        ShowImageActivity image = Robolectric.buildActivity(ShowImageActivity.class, preview).setup().get();
        image.findViewById(R.id.zoom_image_view).performClick();
        assertTrue(image.isFinishing());
    }
}
