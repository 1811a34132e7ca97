package com.jalvilio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.jalvilio.net.UserSession;
import com.lizhiweike.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/** Shared steps of the discover tests (J06-J11). */
public final class DiscoverSteps {

    private DiscoverSteps() {
    }

    /** A phone number no one has used: it logs in as a new user. */
    public static String newPhone() {
        return "137" + String.valueOf(System.nanoTime()).substring(0, 8);
    }

    /** The cookie of the user logged in through the app. */
    public static String cookie() {
        return UserSession.getCookies(RuntimeEnvironment.getApplication());
    }

    /** Calls the server stand-in as the user with this cookie (form fields as name, value...). */
    public static JSONObject api(String url, String cookie, String... fields) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Cookie", cookie);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes("UTF-8"));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] b = new byte[8192];
            for (int n; (n = in.read(b)) > 0; ) {
                body.write(b, 0, n);
            }
        }
        return new JSONObject(body.toString("UTF-8"));
    }

    /** The values of one key in each object of an array. */
    public static List<String> values(JSONArray array, String key) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            out.add(array.optJSONObject(i).optString(key));
        }
        return out;
    }

    /** The texts of the list's shown rows (headers and footer left out), row by row, once it is laid out. */
    public static List<List<String>> rows(ListView list) {
        for (int frame = 0; frame < 10 && list.isLayoutRequested(); frame++) {
            JobSupport.pass(16);
        }
        List<List<String>> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            int position = list.getFirstVisiblePosition() + i;
            if (position >= list.getHeaderViewsCount() && position < list.getCount() - list.getFooterViewsCount()) {
                out.add(JobSupport.texts(list.getChildAt(i)));
            }
        }
        return out;
    }

    /** The next activity the app started, taken from the list (null if none). */
    public static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Scrolls the list to its end and taps its "more" footer. */
    public static void tapMore(ListView list) {
        list.setSelection(list.getCount() - 1);
        JobSupport.pass(100);
        list.getChildAt(list.getChildCount() - 1).findViewById(R.id.xlistview_footer_content).performClick();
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

    /**
     * Lets time pass on a shown screen, drawing it frame by frame as the display does (Robolectric
     * draws nothing itself, and the views' scroll animations run as they are drawn).
     */
    public static void watch(Activity activity, long millis) {
        View screen = activity.getWindow().getDecorView();
        Bitmap frame = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        for (long t = 0; t < millis; t += 16) {
            JobSupport.pass(16);
            screen.draw(new Canvas(frame));
        }
    }

    /** Presses a button of the confirm dialog shown last. */
    public static void confirm(int which) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(which).performClick();
    }

    public static final int OK = DialogInterface.BUTTON_POSITIVE;
    public static final int CANCEL = DialogInterface.BUTTON_NEGATIVE;
}
