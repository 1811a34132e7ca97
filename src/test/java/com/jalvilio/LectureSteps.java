package com.jalvilio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvilio.activity.ImageClipActivity;
import com.jalvilio.config.ApiUrls;
import com.jalvilio.net.HttpRequester;
import com.jalvilio.net.UserSession;
import com.lizhiweike.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Assert;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

/** Set-up and shared steps of the lecture tests (J12-J16). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class LectureSteps {

    protected Context context;

    @Before
    public void setUp() throws Exception {
        JobSupport.setUp();
        context = RuntimeEnvironment.getApplication();
    }

    protected String string(int id) {
        return context.getString(id);
    }

    /** The activity the given one started (taken from the list), checked by its class. */
    public static Intent started(Activity activity, Class<?> screen) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        Assert.assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /** A phone that no user has yet: logging in with it makes a new user. */
    public static String newPhone() {
        return "137" + String.format("%08d", System.nanoTime() / 1000 % 100000000);
    }

    /** Calls the stand-in as the logged-in user, through the app's requester; returns the body. */
    public static JSONObject call(HttpRequester.HttpMethod method, String url, Object... keyValues) throws Exception {
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put((String) keyValues[i], String.valueOf(keyValues[i + 1]));
        }
        return await(callback -> HttpRequester.sendRequest(method, url, params,
                UserSession.getRequestHeaders(RuntimeEnvironment.getApplication()), callback));
    }

    /** Runs one of the app's requests and waits for its answer. */
    public static JSONObject await(Consumer<HttpRequester.HttpCallback> request) throws Exception {
        AtomicReference<String> body = new AtomicReference<>();
        request.accept(new HttpRequester.HttpCallback() {
            @Override
            public void onError(int code, Exception e, String msg) {
                body.set("{\"code\":" + code + "}");
            }

            @Override
            public void onSuccess(int code, String data) {
                body.set(data);
            }
        });
        JobSupport.waitFor("an answer", () -> body.get() != null);
        return new JSONObject(body.get());
    }

    /** A lecture the logged-in lecturer makes on the stand-in (a month ago: last in the lists); returns its id. */
    public static int newLecture(String name, String mode, String password, int money) throws Exception {
        return call(HttpRequester.HttpMethod.POST, ApiUrls.LECTURE_EDIT_URL, "lecture_id", 0, "name", name, "description", name,
                "start_time", System.currentTimeMillis() / 1000 - 30 * 86400, "duration", 45, "image_mode", mode,
                "need_password", password != null, "password", password == null ? "" : password, "need_money", money > 0,
                "money", money).getJSONObject("data").getInt("lecture_id");
    }

    /** The lecture's detail as the stand-in gives it to the logged-in user. */
    public static JSONObject lecture(int id) throws Exception {
        return call(HttpRequester.HttpMethod.GET, ApiUrls.LECTURE_DETAIL, "id", id).getJSONObject("data");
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

    /** Starts the screen an intent names, as the system does. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) {
        try {
            return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Taps a view of a list's row. */
    public static void tapRow(ListView list, int position, int id) {
        row(list, position).findViewById(id).performClick();
        JobSupport.pass(50);
    }

    public static void tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
        JobSupport.pass(50);
    }

    public static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The latest dialog on screen. */
    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Types into a field of the latest dialog and taps its button. */
    public static void answerDialog(int field, String text, int button) {
        ((EditText) dialog().findViewById(field)).setText(text);
        dialog().findViewById(button).performClick();
        JobSupport.pass(50);
    }

    /** Presses a button of the latest confirm dialog. */
    public static void answer(int which) {
        ((AlertDialog) dialog()).getButton(which).performClick();
        JobSupport.pass(50);
    }

    /** Scrolls a list to an adapter position (headers not counted) and returns its shown row. */
    public static View row(ListView list, int position) {
        list.setSelection(position + list.getHeaderViewsCount());
        JobSupport.pass(50);
        return list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
    }

    /** A small picture file, as a camera or the gallery gives one. */
    public static File picture(File file, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Forgets the activities started so far, for a result too (Robolectric keeps them app-wide). */
    public static void forgetStarted(Activity any) {
        JobSupport.forgetStarted();
        while (shadowOf(any).getNextStartedActivityForResult() != null) {
            // dropped
        }
    }

    /** The next activity started for a result, checked by its class (null: an outside app's) and request code. */
    public static ShadowActivity.IntentForResult startedForResult(Activity activity, Class<?> screen, int requestCode) {
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        Assert.assertEquals(screen == null ? null : screen.getName(),
                next.intent.getComponent() == null ? null : next.intent.getComponent().getClassName());
        Assert.assertEquals(requestCode, next.requestCode);
        return next;
    }

    /** The clip screen a form started (request 4): done, and its result goes back to the form. */
    public static void clip(Activity form) {
        ShadowActivity.IntentForResult request = startedForResult(form, ImageClipActivity.class, 4);
        Activity clipper = start(request.intent);
        tap(clipper, R.id.view_title_bar_right);
        returnResult(form, request.intent, clipper);
    }

    /** Gives a screen's result back to the activity that asked for it. */
    public static void returnResult(Activity caller, Intent request, Activity screen) {
        ShadowActivity shadow = shadowOf(screen);
        shadowOf(caller).receiveResult(request, shadow.getResultCode(), shadow.getResultIntent());
        JobSupport.pass(50);
    }
}
