/*
 * Tests the share button in the talk room's title bar through OnekeyShare.getLastShared. share()
 * first checks that the button is shown, has a width and a background, and carries the share word.
 * It then returns the last shared map from before the tap. Because both tests compare maps by
 * reference, a new share is seen even when its contents match the old one. A listener in the live
 * lecture shares the lecture's fields. The lecturer of a finished lecture first gets a merging
 * toast, then waits until a share with a downloadable merged recording arrives.
 */
package com.jalvilio;

import static com.jalvilio.JobSupport.lastToast;
import static com.jalvilio.JobSupport.pass;
import static com.jalvilio.TalkRoomSteps.LECTURER_PHONE;
import static com.jalvilio.TalkRoomSteps.LIVE_LECTURE;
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

    /** Seed: a free lecture after class and its owner's phone. */
    private static final int AFTER_CLASS = 104;
    /**
     * Only the owner of the finished lecture gets the merged-recording share in the second test.
     */
    private static final String AFTER_CLASS_LECTURER_PHONE = "13800000002";

    @Before
    public void setUp() throws Exception {
        JobSupport.setUp();
    }

    /** Taps the room's share button: the title bar's own right icon and word, which show (the placeholder mend). */
    private static Map<String, Object> share(ClassTakingActivity room) {
        View icon = room.findViewById(R.id.view_title_bar_right_view);
        // isShown is combined with a positive width, so the icon must be laid out with a size as
        // well as visible.
        assertTrue(icon.isShown() && icon.getWidth() > 0);
        assertNotNull(icon.getBackground());
        assertTrue(JobSupport.texts(room.findViewById(R.id.view_title_bar_right)).contains(room.getString(R.string.share)));
        Map<String, Object> before = OnekeyShare.getLastShared();
        JobSupport.tap(room, R.id.view_title_bar_right);
        // The pre-tap map is returned so callers can spot a new share by reference.
        return before;
    }

    @Test
    public void listenerSharesTheLecture() throws Exception {
        JobSupport.logIn(JobSupport.newPhone());
        Map<String, Object> before = share(TalkRoomSteps.open(LIVE_LECTURE).activity);

        Map<String, Object> shared = OnekeyShare.getLastShared();
        // assertNotSame compares references: the tap produced a new map.
        assertNotSame(before, shared);
        JSONObject lecture = new JobSupport.Client(LECTURER_PHONE).call(ApiUrls.LECTURE_DETAIL, "id", LIVE_LECTURE).optJSONObject("data");
        // Each shared field is taken from the lecture detail: name, share URL, description and
        // cover.
        assertEquals(lecture.optString("name"), shared.get("title"));
        assertEquals(lecture.optJSONObject("share_info").optString("share_url"), shared.get("url"));
        assertEquals(lecture.optString("description"), shared.get("text"));
        assertEquals(lecture.optString("cover"), shared.get("imageUrl"));
        // A live lecture's share carries no recording.
        assertFalse(shared.containsKey("musicUrl"));
    }

    @Test
    public void lecturerSharesTheMergedRecordingAfterClass() throws Exception {
        JobSupport.logIn(AFTER_CLASS_LECTURER_PHONE);
        Map<String, Object> before = share(TalkRoomSteps.open(AFTER_CLASS).activity);
        assertEquals("正在合成录音，请耐心等待", lastToast());

        // the room asks again every 5 s while the stand-in answers "queued", and shares once it is "done"
        for (int i = 0; i < 200 && OnekeyShare.getLastShared() == before; i++) {
            // At most 200 rounds, each passing 250 and sleeping 10 ms of real time, which is 2 s
            // of sleep in all. The loop ends early once the share changes.
            pass(250);
            Thread.sleep(10);
        }
        // If the loop ran out, this is still the old map and assertNotSame fails.
        Map<String, Object> shared = OnekeyShare.getLastShared();
        assertNotSame(before, shared);
        String music = (String) shared.get("musicUrl");
        // The failure message is the URL, and it must name the merged file of this lecture.
        assertTrue(music, music.contains("merged-" + AFTER_CLASS));
        // Downloads the recording and requires at least one byte. try-with-resources closes the
        // stream.
        try (InputStream in = new URL(music).openStream()) {
            assertTrue(in.readAllBytes().length > 0);
        }
    }
}
