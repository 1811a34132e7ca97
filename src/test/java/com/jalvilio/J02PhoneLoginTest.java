/*
 * Drives phone login end to end through the JobSupport helpers and the server the tests talk to.
 * One test logs a fresh number in and checks the result handed back to the login screen, the
 * opened main screen, the stored user and the next start. The other two check the toast for an
 * empty code and for a number the server refuses.
 */
package com.jalvilio;

import static com.jalvilio.JobSupport.lastToast;
import static com.jalvilio.JobSupport.nextStarted;
import static com.jalvilio.JobSupport.pass;
import static com.jalvilio.JobSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;

import com.jalvilio.activity.ClassGroupMainActivity;
import com.jalvilio.activity.LoginActivity;
import com.jalvilio.activity.SplashActivity;
import com.jalvilio.model.UserInfo;
import com.jalvilio.user.UserInfoDao;
import com.lizhiweike.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** J02: a new user logs in by phone and lands on the main screen; the next start goes straight there. */
@RunWith(RobolectricTestRunner.class)
public class J02PhoneLoginTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        JobSupport.setUp();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void newUserLogsInByPhone() throws Exception {
        // A new number makes the server create a user, so the stored user's phone can be matched
        // below.
        String phone = JobSupport.newPhone();
        JobSupport.PhoneLogin steps = new JobSupport.PhoneLogin();
        String code = steps.getCode(phone);
        JobSupport.type(steps.telephone, R.id.activity_telephone_login_verify_code, code);
        steps.confirm();
        // A correct code ends the phone screen with RESULT_OK for the login screen.
        assertTrue(steps.telephone.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(steps.telephone).getResultCode());

        // Delivers that result to the login screen, which then finishes and opens the main screen.
        steps.returnResult();
        LoginActivity login = steps.login;
        assertTrue(login.isFinishing());
        assertEquals(ClassGroupMainActivity.class.getName(), nextStarted(login));

        // the main screen opens
        Activity main = Robolectric.buildActivity(ClassGroupMainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        assertFalse(main.isFinishing());
        assertTrue(main.findViewById(R.id.activity_main_bottom_home_txt).isShown());

        // the user the server made is stored
        UserInfoDao.currentUser = null;
        // The cached currentUser was cleared just above, so this reads the stored user, not the
        // one in memory.
        UserInfo user = new UserInfoDao(context).queryUser();
        assertEquals(phone, user.getTelephone());
        assertTrue(user.getId() > 0);

        // the next start goes straight to the main screen
        JobSupport.newProcess();
        JobSupport.forgetStarted();
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        // As J01 checks, the launcher opens nothing by 1.4 s and is finishing by 1.5 s, so 1500 ms
        // is enough.
        pass(1500);
        assertEquals(ClassGroupMainActivity.class.getName(), nextStarted(controller.get()));
        JobSupport.destroyIfFinishing(controller);
    }

    @Test
    public void emptyCodeShowsItsMessage() throws Exception {
        JobSupport.PhoneLogin steps = new JobSupport.PhoneLogin();
        // Only the phone number is typed, so confirming runs into the empty code check.
        JobSupport.type(steps.telephone, R.id.activity_telephone_login_phone_number, "13900000000");
        steps.confirm();
        assertEquals(context.getString(R.string.please_enter_code), lastToast());
        assertFalse(steps.telephone.isFinishing());
    }

    @Test
    public void refusedPhoneShowsTheSmsError() throws Exception {
        JobSupport.PhoneLogin steps = new JobSupport.PhoneLogin();
        // A seven-digit number, which the server refuses; the error comes back asynchronously, so
        // waitFor polls for the toast.
        JobSupport.type(steps.telephone, R.id.activity_telephone_login_phone_number, "1390000");
        steps.telephone.findViewById(R.id.activity_telephone_login_get_verifycode).performClick();
        waitFor("the SMS error", () -> lastToast() != null);
        // The toast ends with the server's error code in full-width parentheses.
        assertTrue(lastToast().endsWith("（603）"));
    }
}
