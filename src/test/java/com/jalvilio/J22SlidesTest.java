package com.jalvilio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.jalvilio.activity.ClassPPtEditActivity;
import com.jalvilio.adapter.PptPagerAdapter;
import com.jalvilio.config.ApiUrls;
import com.jalvilio.model.PPtInfo;
import com.lizhiweike.R;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J22: the slide header of a slide lecture; the lecturer's arrows and the slide manager move the stage slide. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class J22SlidesTest {

    private TalkRoomSteps.Room room;
    private String lecturer;
    private int lecture;
    private final List<String> slides = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        TalkRoomSteps.setUp();
        JobSupport.logIn(TalkRoomSteps.LECTURER_PHONE);
        lecturer = TalkRoomSteps.appSession();
        lecture = TalkRoomSteps.newLecture(lecturer, "J22 幻灯片", "ppt", -60, 60);
        for (int i = 0; i < 3; i++) {
            Bitmap bitmap = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(0xff204080 + 0x300000 * i);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            slides.add(TalkRoomSteps.upload(lecturer, ApiUrls.UPLOAD_IMAGE, "image_file", "slide" + i + ".png", png.toByteArray(),
                    "lecture_id", "" + lecture).getJSONObject("data").getString("url"));
        }
        room = TalkRoomSteps.open(lecture);
    }

    private ViewPager pager() {
        return (ViewPager) room.activity.findViewById(R.id.view_talking_header_viewpager);
    }

    private List<String> headerSlides() {
        List<String> urls = new ArrayList<>();
        for (PPtInfo p : ((PptPagerAdapter) pager().getAdapter()).getData()) {
            urls.add(p.getUrl());
        }
        return urls;
    }

    /** The slide on stage, as the stand-in stamps it on the lecturer's next message. */
    private String stage() throws Exception {
        return TalkRoomSteps.call(lecturer, ApiUrls.SEND_MESSAGE, "lecture_id", "" + lecture, "message", "……", "reply_message_id", "0", "msg_type", "")
                .getJSONObject("data").getString("ppt_url");
    }

    @Test
    public void lecturerShowsSlidesAndMovesTheStageByArrows() throws Exception {
        View header = room.activity.findViewById(R.id.activity_class_taking_header);
        assertEquals(View.GONE, header.getVisibility());
        room.press(R.id.activity_class_talking_ppt_btn);
        assertEquals(View.VISIBLE, header.getVisibility());
        assertEquals(slides, headerSlides());
        assertEquals(View.VISIBLE, room.activity.findViewById(R.id.view_talking_header_right).getVisibility());

        room.press(R.id.view_talking_header_right);
        assertEquals(1, pager().getCurrentItem());
        assertEquals(slides.get(1), stage());
        room.press(R.id.view_talking_header_right);
        room.press(R.id.view_talking_header_left);
        assertEquals(1, pager().getCurrentItem());
        assertEquals(slides.get(1), stage());
    }

    @Test
    public void slideManagerRoundTripUpdatesTheRoom() throws Exception {
        room.press(R.id.view_talking_bottom_manage_btn);
        room.press(R.id.view_talking_bottom_class_btn);
        Intent started = shadowOf(room.activity).getNextStartedActivity();
        assertEquals(ClassPPtEditActivity.class.getName(), started.getComponent().getClassName());
        ClassPPtEditActivity manager = Robolectric.buildActivity(ClassPPtEditActivity.class, started).setup().get();
        ListView list = (ListView) manager.findViewById(R.id.activity_class_ppt_edit_list);

        // the third slide moves up: the room's header follows the new order
        list.getAdapter().getView(list.getHeaderViewsCount() + 2, null, list).findViewById(R.id.item_class_ppt_edit_up).performClick();
        TalkRoomSteps.settle();
        List<String> order = Arrays.asList(slides.get(0), slides.get(2), slides.get(1));
        assertEquals(order, headerSlides());
        JSONArray onStandIn = TalkRoomSteps.call(lecturer, ApiUrls.PPT_LIST, "id", "" + lecture).getJSONArray("data");
        assertEquals(slides.get(2), onStandIn.getJSONObject(1).getString("url"));

        // shown on stage from the manager: it closes and the room's header turns to it
        list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list).findViewById(R.id.item_class_ppt_edit_play).performClick();
        TalkRoomSteps.settle();
        assertTrue(manager.isFinishing());
        assertEquals(View.VISIBLE, room.activity.findViewById(R.id.activity_class_taking_header).getVisibility());
        assertEquals(1, pager().getCurrentItem());
        assertEquals(slides.get(2), stage());
    }
}
