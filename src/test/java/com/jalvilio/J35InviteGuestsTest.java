package com.jalvilio;

import static com.jalvilio.JobSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.jalvilio.activity.ClassShareWelcomeActivity;
import com.jalvilio.config.ApiUrls;
import com.jalvilio.net.LectureApi;
import com.jalvilio.util.JsonUtils;
import com.lizhiweike.R;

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
        Intent intent = new Intent(context, ClassShareWelcomeActivity.class);
        intent.putExtra("data", MoneySteps.lecture(101));
        ClassShareWelcomeActivity screen = MoneySteps.open(ClassShareWelcomeActivity.class, intent).get();

        // the share button does nothing until the link has come; the user taps again
        Map<String, Object> before = OnekeyShare.getLastShared();
        View share = screen.findViewById(R.id.view_title_bar_right);
        waitFor("the share", () -> {
            share.performClick();
            return OnekeyShare.getLastShared() != before;
        });

        String data = JsonUtils.getString(MoneySteps.call(cb -> LectureApi.getLectureStatus(context, ApiUrls.WELCOME_SHARE_URL, "101", cb)), "data", "");
        String url = JsonUtils.getString(data, "url", "");
        assertTrue(url, url.contains("guest_of="));
        Map<String, Object> shared = OnekeyShare.getLastShared();
        assertEquals("王老师 " + JsonUtils.getString(data, "title", ""), shared.get("title"));
        assertEquals(JsonUtils.getString(data, "description", ""), shared.get("text"));
        for (String key : new String[] {"titleUrl", "url", "siteUrl", "imageUrl"}) {
            assertEquals(key, url, shared.get(key));
        }
        assertEquals(context.getString(R.string.app_name), shared.get("site"));
    }
}
