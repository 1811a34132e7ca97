package com.jalvilio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SearchRecentSuggestionsProvider;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jalvilio.activity.ClassGroupMainActivity;
import com.jalvilio.activity.ImageClipActivity;
import com.jalvilio.activity.LoginActivity;
import com.jalvilio.activity.TelephoneLoginActivity;
import com.jalvilio.config.ApiUrls;
import com.jalvilio.model.ClassDetailInfo;
import com.jalvilio.net.HttpRequester;
import com.jalvilio.net.UserSession;
import com.jalvilio.user.JalvilioDbHelper;
import com.jalvilio.user.UserInfoDao;
import com.jalvilio.util.DialogUtils;
import com.jalvilio.util.JalvilioPrefs;
import com.jalvilio.util.ToastUtils;
import com.jalvilio.util.UserAgentUtils;
import com.lizhiweike.R;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import cn.smssdk.SMSSDK;
import okhttp3.FormBody;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** Shared steps of the job tests and the start command. */
public final class JobSupport {

    /** The app's HTTP calls under way (HttpRequester's pool, counted anew for each test). */
    private static AtomicInteger calls = new AtomicInteger();

    private JobSupport() {
    }

    /**
     * Before each run: animation frames follow the looper's clock (an unpaused Robolectric
     * Choreographer runs each frame at once, moving the clock on, so a looping animation such as
     * the launcher's would never let the looper idle), a pay stand-in that answers unpaid, the app's
     * HTTP pool counted (see settle), and a new process.
     */
    public static void setUp() throws Exception {
        ShadowChoreographer.setPaused(true);
        WXAPIFactory.setNextAnswerPaid(false);
        AtomicInteger count = calls = new AtomicInteger();
        ExecutorService pool = Executors.newCachedThreadPool();
        set(null, HttpRequester.class, "executor", (Executor) task -> {
            count.incrementAndGet();
            pool.execute(() -> {
                try {
                    task.run();
                } finally {
                    count.decrementAndGet();
                }
            });
        });
        newProcess();
    }

    /**
     * Robolectric gives every test a new application and new files, but one class loader: the app's
     * process-wide caches are emptied here, as a new process would start.
     */
    public static void newProcess() throws Exception {
        set(null, JalvilioDbHelper.class, "instance", null);
        UserInfoDao.currentUser = null;
        set(null, UserSession.class, "cookies", "");
        UserAgentUtils.userAgent = "";
        set(null, JalvilioPrefs.class, "prefs", null);
        set(null, ClassGroupMainActivity.class, "exitPending", false);
        set(null, LocalBroadcastManager.class, "mInstance", null);
        set(null, ToastUtils.class, "toast", null);
        set(null, ToastUtils.class, "textView", null);
        set(null, ToastUtils.class, "info", null);
        set(null, DialogUtils.class, "progressDialog", null);
    }

    /** Sets a field (static: target null). */
    static void set(Object target, Class<?> c, String name, Object value) {
        try {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            f.set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A field's value. */
    static Object get(Object target, Class<?> c, String name) {
        try {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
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

    /** Waits until the app's HTTP calls are done and the main looper has handled what they posted. */
    public static void settle() throws InterruptedException {
        int[] quiet = {0};
        waitFor("the app's HTTP calls", () -> {
            quiet[0] = calls.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle() ? quiet[0] + 1 : 0;
            return quiet[0] > 2;
        });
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

    /** The activity the given one started last (kept for later calls), or null. */
    public static String nextStarted(Activity activity) {
        Intent next = shadowOf(activity).peekNextStartedActivity();
        return next == null || next.getComponent() == null ? null : next.getComponent().getClassName();
    }

    /** Forgets the activities started so far, for a result too (Robolectric keeps them for the whole app). */
    public static void forgetStarted() {
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    /** The activity the app started last (taken from the list), checked by its class. */
    public static Intent started(Class<?> screen) {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), next == null ? null : next.getComponent().getClassName());
        return next;
    }

    /** The activity started last for a result, checked by its class (null: an outside app's) and request code. */
    public static ShadowActivity.IntentForResult startedForResult(Activity activity, Class<?> screen, int requestCode) {
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(screen == null ? null : screen.getName(),
                next.intent.getComponent() == null ? null : next.intent.getComponent().getClassName());
        assertEquals(requestCode, next.requestCode);
        return next;
    }

    /** Starts the screen an intent names, with the intent its caller made, and lets it load. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) {
        try {
            T screen = Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
            pass(100);
            return screen;
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Gives a screen's result back to the activity that asked for it. */
    public static void returnResult(Activity caller, Intent request, Activity screen) {
        ShadowActivity shadow = shadowOf(screen);
        shadowOf(caller).receiveResult(request, shadow.getResultCode(), shadow.getResultIntent());
        pass(100);
    }

    /** The clip screen a form started (request 4): done, and its result goes back to the form. */
    public static ImageClipActivity clip(Activity form) {
        ShadowActivity.IntentForResult request = startedForResult(form, ImageClipActivity.class, 4);
        ImageClipActivity clipper = start(request.intent);
        tap(clipper, R.id.view_title_bar_right);
        assertEquals(Activity.RESULT_OK, shadowOf(clipper).getResultCode());
        returnResult(form, request.intent, clipper);
        return clipper;
    }

    public static void tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
        pass(100);
    }

    public static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** The app's string (in the test's language). */
    public static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The text of the latest ToastUtils toast, or null. */
    public static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.toastMessage)).getText().toString();
    }

    /** The latest dialog. */
    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Taps a button of the latest dialog (android.R.id.button1 is OK, button2 cancel). */
    public static void confirm(int button) {
        dialog().findViewById(button).performClick();
        pass(100);
    }

    /** Types into a field of the latest dialog and taps its button. */
    public static void confirm(int field, String text, int button) {
        ((EditText) dialog().findViewById(field)).setText(text);
        confirm(button);
    }

    /** Taps a view; the next dialog that shows. */
    public static Dialog tapForDialog(View view) throws InterruptedException {
        final Dialog before = dialog();
        view.performClick();
        waitFor("a dialog", () -> dialog() != before);
        pass(100);
        return dialog();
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

    /** The texts of the list's shown rows (headers and footer left out), row by row, once it is laid out. */
    public static List<List<String>> rows(ListView list) {
        for (int frame = 0; frame < 10 && list.isLayoutRequested(); frame++) {
            pass(16);
        }
        List<List<String>> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            int position = list.getFirstVisiblePosition() + i;
            if (position >= list.getHeaderViewsCount() && position < list.getCount() - list.getFooterViewsCount()) {
                out.add(texts(list.getChildAt(i)));
            }
        }
        return out;
    }

    /** The text at this index of each shown row (a row's name, say). */
    public static List<String> column(ListView list, int index) {
        List<String> out = new ArrayList<>();
        rows(list).forEach(r -> out.add(r.get(index)));
        return out;
    }

    /** Scrolls a list to an adapter position (headers not counted) and returns its shown row. */
    public static View row(ListView list, int position) {
        list.setSelection(position + list.getHeaderViewsCount());
        pass(100);
        return list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
    }

    /** The first row of a list that shows the text, scrolled to from the top as a user does; null if none. */
    public static View row(ListView list, String text) {
        for (int top = 0; top < list.getCount(); top += Math.max(1, list.getChildCount() - 1)) {
            list.setSelection(top);
            pass(100);
            for (int i = 0; i < list.getChildCount(); i++) {
                if (texts(list.getChildAt(i)).contains(text)) {
                    return list.getChildAt(i);
                }
            }
        }
        return null;
    }

    /** Taps a view of a list's row. */
    public static void tapRow(ListView list, int position, int id) {
        row(list, position).findViewById(id).performClick();
        pass(100);
    }

    /** Scrolls the list to its end, taps its "more" footer and waits for the page. */
    public static void tapMore(ListView list) throws InterruptedException {
        list.setSelection(list.getCount() - 1);
        pass(100);
        list.getChildAt(list.getChildCount() - 1).findViewById(R.id.xlistview_footer_content).performClick();
        settle();
    }

    /** Puts a finger on the list near its top and drags it down by dy pixels. */
    public static void drag(View list, int dy) {
        touch(list, MotionEvent.ACTION_DOWN, 10);
        for (int y = 10; y <= 10 + dy; y += 10) {
            touch(list, MotionEvent.ACTION_MOVE, y);
        }
    }

    /** Lifts the finger from the list. */
    public static void lift(View list) {
        touch(list, MotionEvent.ACTION_UP, 0);
    }

    private static void touch(View list, int action, float y) {
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, action, list.getWidth() / 2f, y, 0));
    }

    /** The values of one key in each object of an array. */
    public static List<String> values(JSONArray array, String key) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            out.add(array.optJSONObject(i).optString(key));
        }
        return out;
    }

    /** The first object of an array whose key has the value, or null. */
    public static JSONObject find(JSONArray array, String key, Object value) throws Exception {
        for (int i = 0; i < array.length(); i++) {
            if (String.valueOf(value).equals(array.getJSONObject(i).getString(key))) {
                return array.getJSONObject(i);
            }
        }
        return null;
    }

    /** A phone number no user has: it logs in as a new user. */
    public static String newPhone() {
        return "137" + String.format("%08d", System.nanoTime() / 1000 % 100000000);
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

        /** Asks for a code and reads it from the SMS the phone receives. */
        public String getCode(final String phone) throws InterruptedException {
            type(telephone, R.id.activity_telephone_login_phone_number, phone);
            telephone.findViewById(R.id.activity_telephone_login_get_verifycode).performClick();
            waitFor("the SMS code", () -> SMSSDK.getSentCode("86", phone) != null);
            return SMSSDK.getSentCode("86", phone);
        }

        public void confirm() {
            tap(telephone, R.id.activity_telephone_login_confirm);
        }

        /** The telephone screen's result goes back to the login screen, which logs in. */
        public void returnResult() throws InterruptedException {
            ShadowActivity shadow = shadowOf(telephone);
            destroyIfFinishing(telephoneController);
            ShadowToast.reset(); // so that a toast below is the login's, not an earlier screen's
            shadowOf(login).receiveResult(request.intent, shadow.getResultCode(), shadow.getResultIntent());
            waitFor("the login screen to go on", () -> login.isFinishing() || lastToast() != null);
            destroyIfFinishing(loginController);
        }
    }

    /** Logs in by phone through the login screens; returns the login screen. */
    public static LoginActivity logIn(String phone) throws InterruptedException {
        PhoneLogin steps = new PhoneLogin();
        type(steps.telephone, R.id.activity_telephone_login_verify_code, steps.getCode(phone));
        steps.confirm();
        steps.returnResult();
        return steps.login;
    }

    /** Logs in by phone and opens the main screen the login screen starts. */
    public static ClassGroupMainActivity logInToMain(String phone) throws Exception {
        logIn(phone);
        Intent next = started(ClassGroupMainActivity.class);
        forgetStarted();
        return start(next);
    }

    /** Logs in and shows the main screen's Me tab. */
    public static ClassGroupMainActivity meTab(String phone) throws Exception {
        ClassGroupMainActivity main = logInToMain(phone);
        tap(main, R.id.activity_main_bottom_me_layout);
        return main;
    }

    /** The installed app's version name, as an update would change it. */
    public static void installedVersion(String versionName) {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = versionName;
    }

    /** A 300x200 picture of one colour, as a camera or the gallery gives one. */
    public static File picture(File file, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * The device's media store, which a camera request with a file output asks to scan the file
     * (Intent.migrateExtraStreamToClipData): it gives the file back.
     */
    public static class DeviceMediaStore extends SearchRecentSuggestionsProvider {
        public DeviceMediaStore() {
            setupSuggestions(MediaStore.AUTHORITY, DATABASE_MODE_QUERIES);
        }

        static void install() {
            Robolectric.setupContentProvider(DeviceMediaStore.class, MediaStore.AUTHORITY);
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }
    }

    /** Calls the stand-in with the app's session (its request headers); the answer must have code 0. */
    public static JSONObject call(String url, Object... fields) {
        return Client.app().call(url, fields);
    }

    /** A lecture of 45 minutes that the logged-in lecturer makes, starting start seconds from now (more fields as name, value...); its id. */
    public static int newLecture(String name, String mode, long start, Object... fields) throws Exception {
        List<Object> all = new ArrayList<>(Arrays.asList("lecture_id", 0, "name", name, "description", name, "duration", 45,
                "image_mode", mode, "start_time", System.currentTimeMillis() / 1000 + start));
        all.addAll(Arrays.asList(fields));
        return call(ApiUrls.LECTURE_EDIT_URL, all.toArray()).getJSONObject("data").getInt("lecture_id");
    }

    /** The lecture's detail as the stand-in gives it to the logged-in user. */
    public static JSONObject lecture(int id) throws Exception {
        return call(ApiUrls.LECTURE_DETAIL, "id", id).getJSONObject("data");
    }

    /** The lecture as the detail screen reads it and hands it to the screens it opens. */
    public static ClassDetailInfo lectureInfo(int id) throws Exception {
        return new Gson().fromJson(lecture(id).toString(), ClassDetailInfo.class);
    }

    /** A client of the stand-in with one user's session: another user's device, or the app's session. */
    public static class Client {
        private static final OkHttpClient HTTP = new OkHttpClient();
        public final int id;
        public final String nickname;
        private final Map<String, String> headers;

        /** Another user's device, logged in by phone. */
        public Client(String phone) throws Exception {
            try (Response r = post(Map.of(), ApiUrls.LOGIN, null, null, null, "phone", phone, "code", "1234", "method", "phone_login",
                    "platform", "android")) {
                headers = Map.of("Cookie", r.header("Set-Cookie").split(";")[0]);
                JSONObject user = new JSONObject(r.body().string()).getJSONObject("data");
                id = user.getInt("id");
                nickname = user.getString("nickname");
            }
        }

        private Client(Map<String, String> headers) {
            this.headers = headers;
            id = 0;
            nickname = null;
        }

        /** The app's session: the headers its requests carry now. */
        public static Client app() {
            return new Client(UserSession.getRequestHeaders(RuntimeEnvironment.getApplication()));
        }

        /** A POST (form fields as name, value...); the stand-in's answer. */
        public JSONObject answer(String url, Object... fields) {
            return send(url, null, null, null, fields);
        }

        /** A POST; the answer must have code 0. */
        public JSONObject call(String url, Object... fields) {
            return ok(answer(url, fields));
        }

        /** A POST with a file part; the answer must have code 0. */
        public JSONObject upload(String url, String field, String name, byte[] file, Object... fields) {
            return ok(send(url, field, name, file, fields));
        }

        private static JSONObject ok(JSONObject answer) {
            assertEquals(answer.toString(), 0, answer.optInt("code", -1));
            return answer;
        }

        private JSONObject send(String url, String field, String name, byte[] file, Object... fields) {
            try (Response r = post(headers, url, field, name, file, fields)) {
                return new JSONObject(r.body().string());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        private static Response post(Map<String, String> headers, String url, String field, String name, byte[] file, Object... fields)
                throws Exception {
            FormBody.Builder form = new FormBody.Builder();
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (int i = 0; i < fields.length; i += 2) {
                form.add(String.valueOf(fields[i]), String.valueOf(fields[i + 1]));
                multipart.addFormDataPart(String.valueOf(fields[i]), String.valueOf(fields[i + 1]));
            }
            Request.Builder request = new Request.Builder().url(url)
                    .post(file == null ? form.build() : multipart.addFormDataPart(field, name, RequestBody.create(null, file)).build());
            headers.forEach(request::header);
            return HTTP.newCall(request.build()).execute();
        }
    }

    /**
     * Taps the picture row and takes the camera; the system ends the screen behind the camera and makes it
     * again for the photo, which must still go to the clip screen.
     */
    public static <T extends Activity> void cameraPhotoSurvivesRecreation(Class<T> screen, Intent intent, int pictureRow)
            throws InterruptedException {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        tapForDialog(controller.get().findViewById(pictureRow)).findViewById(R.id.choose_camera).performClick();
        ShadowActivity.IntentForResult camera = startedForResult(controller.get(), null, 0);
        Bundle state = new Bundle();
        controller.pause().stop().saveInstanceState(state).destroy();
        T again = Robolectric.buildActivity(screen, controller.getIntent()).setup(state).get();
        shadowOf(again).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertEquals(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(),
                startedForResult(again, ImageClipActivity.class, 4).intent.getStringExtra("photoPathExtraKey"));
    }
}
