package com.jalvilio;

import static com.jalvilio.JobSupport.nextStarted;
import static com.jalvilio.JobSupport.pass;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.jalvilio.activity.ClassGroupMainActivity;
import com.jalvilio.activity.LoginActivity;
import com.jalvilio.activity.SplashActivity;
import com.jalvilio.net.UserSession;
import com.jalvilio.util.JalvilioPrefs;
import com.jalvilio.util.UserAgentUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** J01: the launcher screen sends a new user to the login screen and a logged-in one to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class J01StartTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        JobSupport.setUp();
        context = RuntimeEnvironment.getApplication();
    }

    private SplashActivity start() throws Exception {
        JobSupport.newProcess();
        JobSupport.forgetStarted();
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        pass(1400);
        assertNull(nextStarted(splash));
        pass(100);
        assertTrue(splash.isFinishing());
        JobSupport.destroyIfFinishing(controller);
        return splash;
    }

    @Test
    public void newUserLandsOnLogin_loggedInUserOnMain_otherVersionLogsOut() throws Exception {
        // no stored user: the login screen
        assertEquals(LoginActivity.class.getName(), nextStarted(start()));

        // a stored user with its cookie (logged in through the app): the main screen
        JobSupport.logIn("13800000003");
        assertEquals(ClassGroupMainActivity.class.getName(), nextStarted(start()));

        // a stored user agent of another version: the session is cleared, the login screen
        String ua = UserAgentUtils.getUserAgent(context);
        JalvilioPrefs.putString(context, "SP_BASE_REQUSET_USERAGENT", ua.replace("Client Version:1.1.6", "Client Version:1.1.5"));
        assertEquals(LoginActivity.class.getName(), nextStarted(start()));
        assertEquals("", UserSession.getCookies(context));
        assertTrue(UserAgentUtils.getUserAgent(context).contains("Client Version:1.1.6"));
    }
}
