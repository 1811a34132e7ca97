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
import android.widget.TextView;

import com.jalvilio.net.UserSession;
import com.lizhiweike.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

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
    public static JSONObject api(String url, String cookie, String... fields) {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < fields.length; i += 2) {
            form.add(fields[i], fields[i + 1]);
        }
        Request request = new Request.Builder().url(url).header("Cookie", cookie).post(form.build()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return new JSONObject(response.body().string());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The text a view of the screen shows. */
    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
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

    /** The text at this index of each shown row (a row's name, say). */
    public static List<String> column(ListView list, int index) {
        List<String> out = new ArrayList<>();
        rows(list).forEach(r -> out.add(r.get(index)));
        return out;
    }

    /** The next activity the app started, taken from the list (null if none). */
    public static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Scrolls the list to its end, taps its "more" footer and waits until it is no longer loading. */
    public static void tapMore(ListView list) throws InterruptedException {
        list.setSelection(list.getCount() - 1);
        JobSupport.pass(100);
        View footer = list.getChildAt(list.getChildCount() - 1);
        footer.findViewById(R.id.xlistview_footer_content).performClick();
        TextView hint = footer.findViewById(R.id.xlistview_footer_hint_textview);
        String loading = list.getContext().getString(R.string.xlistview_footer_hint_loading);
        JobSupport.waitFor("the next page", () -> !hint.getText().toString().equals(loading));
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
