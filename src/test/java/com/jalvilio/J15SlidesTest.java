/*
 * Tests the slide manager of a ppt lecture under Robolectric, comparing what it shows and
 * broadcasts with the slide list read back from the server. setUp logs in, creates a new ppt
 * lecture, and registers a local receiver that records every FLAT_REFRESH_PPT_LIST and
 * FLAT_SELECT_PPT intent in order. Tests wait on the size of that list to know that an action has
 * finished. The screen opens with the extras the talk room puts: the slide list from PPT_LIST and
 * the lecture info. upload adds slides through the image upload API before the screen opens.
 */
package com.jalvilio;

import static com.jalvilio.JobSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListView;

import com.jalvilio.activity.ClassPPtEditActivity;
import com.jalvilio.activity.ShowImageActivity;
import com.jalvilio.config.ApiUrls;
import com.jalvilio.model.PPtInfo;
import com.lizhiweike.R;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/** J15: the lecturer's slide manager, opened from the talk room of a ppt lecture. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class J15SlidesTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Indexes into this list count broadcasts since setUp, so index 0 is the first action's
     * broadcast.
     */
    private final List<Intent> broadcasts = new ArrayList<>();
    private int lectureId;

    @Before
    public void setUp() throws Exception {
        JobSupport.setUp();
        logIn("13800000001");
        // The offset -30 * 86400 evaluates to -2592000, which is thirty days counted in seconds.
        lectureId = newLecture("J15 幻灯片课", "ppt", -30 * 86400);
        // what the talk room hears from the slide manager
        IntentFilter filter = new IntentFilter("FLAT_REFRESH_PPT_LIST");
        filter.addAction("FLAT_SELECT_PPT");
        // Registered with the local broadcast manager, so only intents sent through it in this
        // application reach the list.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter);
    }

    /** The slide manager with the extras the talk room puts: its slide list (as it loads it) and the lecture. */
    private ClassPPtEditActivity open() throws Exception {
        return start(intent());
    }

    /**
     * The slide list is read when the intent is built, so slides uploaded before open appear in
     * the screen.
     */
    private Intent intent() throws Exception {
        return new Intent(context, ClassPPtEditActivity.class).putParcelableArrayListExtra("dataList", slides())
                .putExtra("data", lectureInfo(lectureId));
    }

    private void upload(int count) throws Exception {
        for (int i = 0; i < count; i++) {
            // Each slide gets its own file name (slide0.png, slide1.png and so on), painted grey.
            File picture = picture(new File(context.getCacheDir(), "slide" + i + ".png"), Color.GRAY);
            Client.app().upload(ApiUrls.UPLOAD_IMAGE, "image_file", picture.getName(), Files.readAllBytes(picture.toPath()), "lecture_id", lectureId);
        }
    }

    /**
     * Keeps only the id and url of each server entry, in the order the server returns them.
     */
    private ArrayList<PPtInfo> slides() throws Exception {
        JSONArray data = call(ApiUrls.PPT_LIST, "lecture_id", lectureId).getJSONArray("data");
        ArrayList<PPtInfo> slides = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            slides.add(new PPtInfo(data.getJSONObject(i).getInt("id"), data.getJSONObject(i).getString("url")));
        }
        return slides;
    }

    /**
     * Slides are compared by id alone, so a server list and a broadcast list match when they name
     * the same slides in the same order.
     */
    private static List<Integer> ids(List<PPtInfo> slides) {
        return slides.stream().map(PPtInfo::getId).collect(Collectors.toList());
    }

    @Test
    public void lecturerAddsASlideAndShowsItOnStage() throws Exception {
        ClassPPtEditActivity slides = open();
        ListView list = slides.findViewById(R.id.activity_class_ppt_edit_list);

        // add: the camera, the clip screen, the upload
        tap(slides, R.id.activity_class_ppt_edit_bottom_layout);
        dialog().findViewById(R.id.choose_camera).performClick();
        // A null class and code 0 take whatever was started for a result, here the camera; its
        // output URI names the file that is then filled with a green picture before RESULT_OK is
        // returned.
        ShadowActivity.IntentForResult camera = startedForResult(slides, null, 0);
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        picture(new File(photo.getPath()), Color.GREEN);
        shadowOf(slides).receiveResult(camera.intent, Activity.RESULT_OK, null);
        clip(slides);
        // The upload ends with the first refresh broadcast, whose list must equal the server's
        // single slide.
        waitFor("the uploaded slide", () -> broadcasts.size() == 1);
        List<PPtInfo> onServer = slides();
        assertEquals(1, onServer.size());
        assertEquals(ids(onServer), ids(broadcasts.get(0).<PPtInfo>getParcelableArrayListExtra("dataList")));

        // show it on stage: the talk room is told, and the manager closes
        tapRow(list, 0, R.id.item_class_ppt_edit_play);
        waitFor("the slide on stage", slides::isFinishing);
        // Lets 50 ms pass before the toast is read.
        pass(50);
        assertEquals(string(R.string.ppt_show_success), lastToast());
        // Index 1 because index 0 is the refresh from the upload, so the select broadcast is the
        // second.
        Intent selected = broadcasts.get(1);
        assertEquals("FLAT_SELECT_PPT", selected.getAction());
        assertEquals(onServer.get(0).getId(), selected.<PPtInfo>getParcelableExtra("data").getId());
    }

    @Test
    public void movesUpAndDown_firstCannotMoveUp_deleteAfterConfirm_preview() throws Exception {
        upload(3);
        List<Integer> start = ids(slides());
        ClassPPtEditActivity slides = open();
        ListView list = slides.findViewById(R.id.activity_class_ppt_edit_list);

        // With server ids a, b, c, moving row 1 up gives b, a, c; moving row 1 (now a) down then
        // gives b, c, a.
        tapRow(list, 1, R.id.item_class_ppt_edit_up);
        waitFor("the move up", () -> broadcasts.size() == 1);
        List<Integer> moved = List.of(start.get(1), start.get(0), start.get(2));
        assertEquals(moved, ids(slides()));
        assertEquals(moved, ids(broadcasts.get(0).<PPtInfo>getParcelableArrayListExtra("dataList")));
        tapRow(list, 1, R.id.item_class_ppt_edit_down);
        waitFor("the move down", () -> broadcasts.size() == 2);
        moved = List.of(start.get(1), start.get(2), start.get(0));
        assertEquals(moved, ids(slides()));

        // the first slide cannot move up: the stand-in's message, nothing moves
        tapRow(list, 0, R.id.item_class_ppt_edit_up);
        waitFor("the refusal", () -> lastToast() != null);
        assertEquals("已经到头了", lastToast());
        assertEquals(moved, ids(slides()));

        // delete: cancel keeps it, the confirm deletes it
        tapRow(list, 2, R.id.item_class_ppt_edit_crash);
        confirm(android.R.id.button2);
        tapRow(list, 2, R.id.item_class_ppt_edit_crash);
        confirm(android.R.id.button1);
        waitFor("the delete", () -> broadcasts.size() == 3);
        assertEquals(moved.subList(0, 2), ids(slides()));
        assertEquals(moved.subList(0, 2), ids(broadcasts.get(2).<PPtInfo>getParcelableArrayListExtra("dataList")));

        // preview: the picture opens full screen, a tap closes it
        forgetStarted();
        tapRow(list, 0, R.id.item_class_ppt_edit_pic);
        Intent preview = started(ShowImageActivity.class);
        // The preview gets the first slide's url as image_path, and a tap on its zoom view closes
        // it.
        assertEquals(slides().get(0).getUrl(), preview.getStringExtra("image_path"));
        ShowImageActivity image = start(preview);
        image.findViewById(R.id.zoom_image_view).performClick();
        assertTrue(image.isFinishing());
    }

    @Test
    public void twoDeletesConfirmedBeforeTheFirstAnswerRemoveTheirOwnSlides() throws Exception {
        upload(3);
        ClassPPtEditActivity slides = open();
        ListView list = slides.findViewById(R.id.activity_class_ppt_edit_list);
        // Both rows are taken before any delete, so the second click reaches the original second
        // slide's view even after the first reply changes the list; three slides minus two leaves
        // one.
        View first = row(list, 0);
        View second = row(list, 1);
        first.findViewById(R.id.item_class_ppt_edit_crash).performClick();
        dialog().findViewById(android.R.id.button1).performClick();
        second.findViewById(R.id.item_class_ppt_edit_crash).performClick();
        dialog().findViewById(android.R.id.button1).performClick();
        waitFor("both deletes", () -> broadcasts.size() == 2);
        assertEquals(1, slides().size());
        assertEquals(ids(slides()), ids(broadcasts.get(1).<PPtInfo>getParcelableArrayListExtra("dataList")));
    }

    @Test
    public void cameraSlideSurvivesTheScreenRecreatedWhileTheCameraIsInFront() throws Exception {
        // Runs the same camera check on the slide manager's add layout, using the talk room's
        // extras.
        cameraPhotoSurvivesRecreation(ClassPPtEditActivity.class, intent(), R.id.activity_class_ppt_edit_bottom_layout);
    }
}
