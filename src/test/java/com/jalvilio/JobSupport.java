package com.jalvilio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvilio.activity.LoginActivity;
import com.jalvilio.activity.TelephoneLoginActivity;
import com.jalvilio.net.UserSession;
import com.jalvilio.user.JalvilioDbHelper;
import com.jalvilio.user.UserInfoDao;
import com.jalvilio.util.DialogUtils;
import com.jalvilio.util.ToastUtils;
import com.jalvilio.util.UserAgentUtils;
import com.lizhiweike.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import cn.smssdk.SMSSDK;

/** Shared steps of the job tests and the start command. */
public final class JobSupport {

    private JobSupport() {
    }

    /**
     * Before each run: animation frames follow the looper's clock (an unpaused Robolectric
     * Choreographer runs each frame at once, moving the clock on, so a looping animation such as
     * the launcher's would never let the looper idle), and a new process.
     */
    public static void setUp() throws Exception {
        ShadowChoreographer.setPaused(true);
        newProcess();
    }

    /**
     * Robolectric gives every test a new application and new files, but one class loader: the app's
     * process-wide caches are emptied here, as a new process would start.
     */
    public static void newProcess() throws Exception {
        setStatic(JalvilioDbHelper.class, "instance", null);
        UserInfoDao.currentUser = null;
        setStatic(UserSession.class, "cookies", "");
        UserAgentUtils.userAgent = "";
        setStatic(ToastUtils.class, "toast", null);
        setStatic(ToastUtils.class, "textView", null);
        setStatic(ToastUtils.class, "info", null);
        setStatic(DialogUtils.class, "progressDialog", null);
    }

    private static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Runs the main looper (paused mode) until done, while background HTTP threads work. */
    public static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
    }

    /**
     * Advances the main looper's clock, as time passes on screen. Frames (and so the views'
     * layout, whose pending traversal holds back the queue) run only as the clock moves on.
     */
    public static void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A screen that finished is destroyed, as the system does after finish(). */
    public static void destroyIfFinishing(ActivityController<? extends Activity> controller) {
        if (controller.get().isFinishing()) {
            controller.pause().stop().destroy();
        }
    }

    /** The next activity the given one started (kept for later calls), or null. */
    public static String nextStarted(Activity activity) {
        Intent next = shadowOf(activity).peekNextStartedActivity();
        return next == null || next.getComponent() == null ? null : next.getComponent().getClassName();
    }

    /** Forgets the activities started so far (Robolectric keeps one list for the whole app). */
    public static void forgetStarted() {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // dropped
        }
    }

    /** The text of the latest ToastUtils toast, or null. */
    public static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.toastMessage)).getText().toString();
    }

    /** The texts of the shown TextViews (buttons and edits included) under a view, in order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (!view.isShown()) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /** The phone login as a user does it, from the login screen's button to the code's confirm. */
    public static class PhoneLogin {
        public final LoginActivity login;
        public final TelephoneLoginActivity telephone;
        final ActivityController<LoginActivity> loginController;
        final ActivityController<TelephoneLoginActivity> telephoneController;
        final ShadowActivity.IntentForResult request;

        public PhoneLogin() {
            loginController = Robolectric.buildActivity(LoginActivity.class).setup();
            login = loginController.get();
            login.findViewById(R.id.activity_login_phone).performClick();
            request = shadowOf(login).getNextStartedActivityForResult();
            assertEquals(TelephoneLoginActivity.class.getName(), request.intent.getComponent().getClassName());
            telephoneController = Robolectric.buildActivity(TelephoneLoginActivity.class, request.intent).setup();
            telephone = telephoneController.get();
        }

        public void type(int id, String text) {
            ((EditText) telephone.findViewById(id)).setText(text);
        }

        /** Asks for a code and reads it from the SMS the phone receives. */
        public String getCode(final String phone) throws InterruptedException {
            type(R.id.activity_telephone_login_phone_number, phone);
            telephone.findViewById(R.id.activity_telephone_login_get_verifycode).performClick();
            waitFor("the SMS code", () -> SMSSDK.getSentCode("86", phone) != null);
            return SMSSDK.getSentCode("86", phone);
        }

        public void confirm() {
            telephone.findViewById(R.id.activity_telephone_login_confirm).performClick();
            pass(100);
        }

        /** The telephone screen's result goes back to the login screen, which logs in. */
        public void returnResult() throws InterruptedException {
            ShadowActivity shadow = shadowOf(telephone);
            destroyIfFinishing(telephoneController);
            shadowOf(login).receiveResult(request.intent, shadow.getResultCode(), shadow.getResultIntent());
            waitFor("the login screen to go on", () -> login.isFinishing() || lastToast() != null);
            destroyIfFinishing(loginController);
        }
    }

    /** Logs in by phone through the login screens; returns the login screen. */
    public static LoginActivity logIn(String phone) throws InterruptedException {
        PhoneLogin steps = new PhoneLogin();
        steps.type(R.id.activity_telephone_login_verify_code, steps.getCode(phone));
        steps.confirm();
        steps.returnResult();
        return steps.login;
    }
}
