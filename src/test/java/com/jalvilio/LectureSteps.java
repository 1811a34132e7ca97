package com.jalvilio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;

import com.jalvilio.net.HttpRequester;
import com.jalvilio.net.UserSession;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/** Shared steps of the lecture tests (J12-J16). */
public final class LectureSteps {

    private LectureSteps() {
    }

    /** A phone that no user has yet: logging in with it makes a new user. */
    public static String newPhone() {
        return "137" + String.format("%08d", System.nanoTime() / 1000 % 100000000);
    }

    /** Calls the stand-in as the logged-in user, through the app's requester and session headers; returns the body. */
    public static JSONObject call(HttpRequester.HttpMethod method, String url, Object... keyValues) throws Exception {
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put((String) keyValues[i], String.valueOf(keyValues[i + 1]));
        }
        AtomicReference<String> body = new AtomicReference<>();
        HttpRequester.sendRequest(method, url, params, UserSession.getRequestHeaders(RuntimeEnvironment.getApplication()),
                new HttpRequester.HttpCallback() {
                    @Override
                    public void onError(int code, Exception e, String msg) {
                        body.set("{\"code\":" + code + "}");
                    }

                    @Override
                    public void onSuccess(int code, String data) {
                        body.set(data);
                    }
                });
        JobSupport.waitFor(url, () -> body.get() != null);
        return new JSONObject(body.get());
    }

    /** The latest dialog on screen. */
    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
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
        bitmap.eraseColor(color == 0 ? Color.BLUE : color);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Forgets the activities started so far, those started for a result too (Robolectric keeps them app-wide). */
    public static void forgetStarted(Activity any) {
        JobSupport.forgetStarted();
        while (shadowOf(any).getNextStartedActivityForResult() != null) {
            // dropped
        }
    }

    /** The activity the given one started for a result (taken from the list), checked by its class (null: an outside app's) and request code. */
    public static ShadowActivity.IntentForResult startedForResult(Activity activity, Class<?> screen, int requestCode) {
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        org.junit.Assert.assertEquals(screen == null ? null : screen.getName(),
                next.intent.getComponent() == null ? null : next.intent.getComponent().getClassName());
        org.junit.Assert.assertEquals(requestCode, next.requestCode);
        return next;
    }

    /** Gives a screen's result back to the activity that asked for it. */
    public static void returnResult(Activity caller, Intent request, Activity screen) {
        ShadowActivity shadow = shadowOf(screen);
        shadowOf(caller).receiveResult(request, shadow.getResultCode(), shadow.getResultIntent());
        JobSupport.pass(50);
    }
}
