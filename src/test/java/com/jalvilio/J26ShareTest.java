package com.jalvilio;

import static com.jalvilio.JobSupport.lastToast;
import static com.jalvilio.JobSupport.pass;
import static com.jalvilio.PushSteps.AFTER_CLASS;
import static com.jalvilio.PushSteps.AFTER_CLASS_LECTURER_PHONE;
import static com.jalvilio.PushSteps.LECTURER_PHONE;
import static com.jalvilio.PushSteps.LIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.jalvilio.activity.ClassTakingActivity;
import com.jalvilio.config.ApiUrls;
import com.lizhiweike.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;

import cn.sharesdk.onekeyshare.OnekeyShare;

/** J26: the talk room's share button gives the share stand-in the lecture; after class, its merged recording. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "zh")
public class J26ShareTest {

    @Before
    public void setUp() throws Exception {
        JobSupport.setUp();
    }

    @After
    public void tearDown() {
        PushSteps.closeAll();
    }

    /** Taps the room's share button: the title bar's own right icon and word, which show (the placeholder mend). */
    private static Map<String, Object> share(ClassTakingActivity room) {
        View icon = room.findViewById(R.id.view_title_bar_right_view);
        assertTrue(icon.isShown() && icon.getWidth() > 0);
        assertNotNull(icon.getBackground());
        assertTrue(JobSupport.texts(room.findViewById(R.id.view_title_bar_right)).contains(room.getString(R.string.share)));
        Map<String, Object> before = OnekeyShare.getLastShared();
        room.findViewById(R.id.view_title_bar_right).performClick();
        pass(100);
        return before;
    }

    @Test
    public void listenerSharesTheLecture() throws Exception {
        JobSupport.logIn(PushSteps.newPhone());
        PushSteps.bindPlayer();
        ClassTakingActivity room = PushSteps.openRoom(LIVE).get();
        Map<String, Object> before = share(room);

        Map<String, Object> shared = OnekeyShare.getLastShared();
        assertNotSame(before, shared);
        JSONObject lecture = new PushSteps.Device(LECTURER_PHONE).call(ApiUrls.LECTURE_DETAIL, "id", LIVE).optJSONObject("data");
        assertEquals(lecture.optString("name"), shared.get("title"));
        assertEquals(lecture.optJSONObject("share_info").optString("share_url"), shared.get("url"));
        assertEquals(lecture.optString("description"), shared.get("text"));
        assertEquals(lecture.optString("cover"), shared.get("imageUrl"));
        assertFalse(shared.containsKey("musicUrl"));
    }

    @Test
    public void lecturerSharesTheMergedRecordingAfterClass() throws Exception {
        JobSupport.logIn(AFTER_CLASS_LECTURER_PHONE);
        PushSteps.bindPlayer();
        ClassTakingActivity room = PushSteps.openRoom(AFTER_CLASS).get();
        Map<String, Object> before = share(room);
        assertEquals("正在合成录音，请耐心等待", lastToast());

        // the room asks again every 5 s while the stand-in answers "queued", and shares once it is "done"
        for (int i = 0; i < 200 && OnekeyShare.getLastShared() == before; i++) {
            pass(250);
            Thread.sleep(10);
        }
        Map<String, Object> shared = OnekeyShare.getLastShared();
        assertNotSame(before, shared);
        String music = (String) shared.get("musicUrl");
        assertTrue(music, music.contains("merged-" + AFTER_CLASS));
        try (InputStream in = new URL(music).openStream()) {
            assertTrue(in.readAllBytes().length > 0);
        }
    }
}
