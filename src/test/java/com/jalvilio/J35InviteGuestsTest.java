/*
 * Checks what the welcome screen's share button hands to OnekeyShare against a direct call to the
 * welcome-share API for the same lecture. Each test logs in as the lecturer, starts
 * ClassShareWelcomeActivity with a ClassDetailInfo under "data", then clicks until a new share is
 * recorded. The second test changes the lecture after that info was read, so the shared title and
 * text must come from the fetched data.
 */
package com.jalvilio;

import static com.jalvilio.JobSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.jalvilio.activity.ClassShareWelcomeActivity;
import com.jalvilio.config.ApiUrls;
import com.jalvilio.model.ClassDetailInfo;
import com.lizhiweike.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Map;

import cn.sharesdk.onekeyshare.OnekeyShare;

/** J35: the lecturer taps the room's welcome header and shares the guest invitation. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class J35InviteGuestsTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        JobSupport.setUp();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void lecturerSharesTheGuestLink() throws Exception {
        JobSupport.logIn("13800000001");
        // the room's welcome header starts it with the lecture as "data"
        ClassShareWelcomeActivity screen = JobSupport.start(new Intent(context, ClassShareWelcomeActivity.class)
                .putExtra("data", JobSupport.lectureInfo(101)));

        // the share button does nothing until the link has come; the user taps again
        Map<String, Object> before = OnekeyShare.getLastShared();
        View share = screen.findViewById(R.id.view_title_bar_right);
        // Each pass clicks, then runs the main looper for 20 ms while the share request works in
        // the background. The loop ends once getLastShared returns a different map, compared by
        // reference, and fails after 15 seconds.
        waitFor("the share", () -> {
            share.performClick();
            return OnekeyShare.getLastShared() != before;
        });

        // call asserts the answer's code is 0, so a failed request stops the test here, before the
        // comparisons.
        JSONObject data = JobSupport.call(ApiUrls.WELCOME_SHARE_URL, "lecture_id", 101).getJSONObject("data");
        String url = data.getString("url");
        assertTrue(url, url.contains("guest_of="));
        Map<String, Object> shared = OnekeyShare.getLastShared();
        // The shared title is the lecturer's nickname, one space, then the API's title.
        assertEquals("王老师 " + data.getString("title"), shared.get("title"));
        assertEquals(data.getString("description"), shared.get("text"));
        // All four link fields carry the same guest URL; the key is the assertion message, so a
        // failure names the field.
        for (String key : new String[] {"titleUrl", "url", "siteUrl", "imageUrl"}) {
            assertEquals(key, url, shared.get(key));
        }
        assertEquals(context.getString(R.string.app_name), shared.get("site"));
    }

    @Test
    public void theInvitationCarriesTheFetchedTitleAndDescription() throws Exception {
        JobSupport.logIn("13800000001");
        // The start time lies 30 days, 30 × 86400 seconds, in the past; newLecture returns the new
        // lecture's id.
        int id = JobSupport.newLecture("J35 旧名", "ppt", -30 * 86400);
        // This object is read before the edit below, so it still holds the old name when the
        // screen gets it.
        ClassDetailInfo inRoom = JobSupport.lectureInfo(id);
        // renamed and described anew while the room is open
        JobSupport.call(ApiUrls.LECTURE_EDIT_URL, "lecture_id", id, "name", "J35 新名", "description", "J35 新介绍", "duration", 45,
                "image_mode", "ppt", "start_time", System.currentTimeMillis() / 1000 - 30 * 86400);
        ClassShareWelcomeActivity screen = JobSupport.start(new Intent(context, ClassShareWelcomeActivity.class).putExtra("data", inRoom));

        Map<String, Object> before = OnekeyShare.getLastShared();
        View share = screen.findViewById(R.id.view_title_bar_right);
        waitFor("the share", () -> {
            share.performClick();
            return OnekeyShare.getLastShared() != before;
        });
        assertEquals("王老师 邀请你做《J35 新名》的嘉宾", OnekeyShare.getLastShared().get("title"));
        assertEquals("J35 新介绍", OnekeyShare.getLastShared().get("text"));
    }
}
