/*
 * Checks the slide header of a slide lecture and which slide is on stage. setUp uploads three
 * blank 160x120 PNGs and keeps their returned URLs in upload order, then opens the room. stage()
 * finds the current slide without using the UI: it sends a lecturer message and reads the ppt_url
 * the server attaches to it. The test moves the stage with the header arrows, then through
 * ClassPPtEditActivity, whose play button must finish that screen and turn the room's pager.
 */
package com.jalvilio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.jalvilio.activity.ClassPPtEditActivity;
import com.jalvilio.config.ApiUrls;
import com.lizhiweike.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/** J22: the slide header; the lecturer's arrows and the slide manager move the stage slide. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class J22SlidesTest {

    private TalkRoomSteps.Room room;
    private int lecture;
    /**
     * Index i holds the URL returned for upload i, so slides.get(1) is the second slide.
     */
    private final List<String> slides = new ArrayList<>();

    /** The lecturer's slide lecture, with three slides. */
    @Before
    public void setUp() throws Exception {
        JobSupport.setUp();
        lecture = TalkRoomSteps.lecturersLecture("J22 slides", "ppt", -60);
        for (int i = 0; i < 3; i++) {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
            // The URL under data.url becomes this slide's identity in every stage() comparison.
            slides.add(JobSupport.Client.app().upload(ApiUrls.UPLOAD_IMAGE, "image_file", i + ".png", png.toByteArray(),
                    "lecture_id", lecture).getJSONObject("data").getString("url"));
        }
        room = TalkRoomSteps.open(lecture);
    }

    private ViewPager pager() {
        return (ViewPager) room.activity.findViewById(R.id.view_talking_header_viewpager);
    }

    /** The slide on stage, as the stand-in stamps it on the lecturer's next message. */
    private String stage() throws Exception {
        // Each call adds a "..." message to the lecture as a side effect. The test only reads the
        // ppt_url back from it.
        return JobSupport.call(ApiUrls.SEND_MESSAGE, "lecture_id", lecture, "message", "...",
                "reply_message_id", 0, "msg_type", "").getJSONObject("data").getString("ppt_url");
    }

    @Test
    public void lecturerMovesTheStageByArrowsAndFromTheSlideManager() throws Exception {
        View header = room.activity.findViewById(R.id.activity_class_taking_header);
        // The header stays hidden until the slides button is pressed.
        assertEquals(View.GONE, header.getVisibility());
        room.press(R.id.activity_class_talking_ppt_btn);
        assertEquals(View.VISIBLE, header.getVisibility());
        // The pager holds one page per uploaded slide.
        assertEquals(3, pager().getAdapter().getCount());
        room.press(R.id.view_talking_header_right);
        // A single right press from slide 0 puts slide 1 on stage.
        assertEquals(slides.get(1), stage());
        room.press(R.id.view_talking_header_right);
        // A second right press reaches index 2, the last slide.
        assertEquals(2, pager().getCurrentItem());
        room.press(R.id.view_talking_header_left);
        assertEquals(1, pager().getCurrentItem());
        // Moving left goes back to index 1, and the stage follows the pager, not the last slide
        // reached.
        assertEquals(slides.get(1), stage());

        // the slide manager puts the last slide on stage: it closes and the room's header turns to it
        room.press(R.id.activity_class_talking_ppt_btn);
        room.press(R.id.view_talking_bottom_manage_btn);
        room.press(R.id.view_talking_bottom_class_btn);
        // started finds the intent the room fired for the manager, and start launches that
        // activity.
        ClassPPtEditActivity manager = JobSupport.start(JobSupport.started(ClassPPtEditActivity.class));
        ListView list = (ListView) manager.findViewById(R.id.activity_class_ppt_edit_list);
        // Adding the header count skips the list's header views, so the position reached is the
        // third slide, index 2. getView with a null convertView builds a fresh row whose play
        // button is clicked.
        list.getAdapter().getView(list.getHeaderViewsCount() + 2, null, list).findViewById(R.id.item_class_ppt_edit_play).performClick();
        // Lets the manager finish and the room's update run before the checks.
        JobSupport.settle();
        assertTrue(manager.isFinishing());
        assertEquals(View.VISIBLE, header.getVisibility());
        // The pager now matches the slide the manager played.
        assertEquals(2, pager().getCurrentItem());
        assertEquals(slides.get(2), stage());
    }
}
