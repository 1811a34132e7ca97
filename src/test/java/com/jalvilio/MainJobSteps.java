package com.jalvilio;

import static com.jalvilio.JobSupport.pass;
import static com.jalvilio.JobSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.jalvilio.activity.ClassGroupMainActivity;
import com.jalvilio.net.HttpRequester;
import com.jalvilio.net.UserSession;
import com.jalvilio.util.JalvilioPrefs;
import com.lizhiweike.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicReference;

/** Shared steps of the main screen, Me tab and profile job tests (J03-J05, J36-J39). */
final class MainJobSteps {

    private MainJobSteps() {
    }

    /**
     * JobSupport.setUp, and the app's preference file that JalvilioPrefs keeps open in a static
     * (cookie, user agent), which a new process opens anew.
     */
    static void setUp() throws Exception {
        JobSupport.setUp();
        Field prefs = JalvilioPrefs.class.getDeclaredField("prefs");
        prefs.setAccessible(true);
        prefs.set(null, null);
    }

    /** A phone number no user has yet: logging in with it makes a new user. */
    static String newPhone() {
        return "137" + String.valueOf(System.nanoTime()).substring(0, 8);
    }

    /** Logs in by phone and opens the main screen the login screen starts. */
    static ClassGroupMainActivity logInToMain(String phone) throws Exception {
        ShadowActivity login = shadowOf(JobSupport.logIn(phone));
        Intent next = login.getNextStartedActivity();
        assertEquals(ClassGroupMainActivity.class.getName(), next.getComponent().getClassName());
        JobSupport.forgetStarted();
        while (login.getNextStartedActivityForResult() != null) {
            // started before: dropped
        }
        ActivityController<ClassGroupMainActivity> main = Robolectric.buildActivity(ClassGroupMainActivity.class, next).setup();
        pass(100);
        return main.get();
    }

    /** Taps a view and returns the screen it started for a result, checking its request code. */
    static Intent tapForResult(Activity activity, int id, int requestCode) {
        activity.findViewById(id).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        return started.intent;
    }

    /** Gives a screen's result back to the screen that started it for a result. */
    static void giveResult(Activity caller, Intent request, Activity finished) {
        shadowOf(caller).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        pass(100);
    }

    /** Taps a view and returns the next dialog that shows (waiting for the stand-in where one is asked). */
    static Dialog tapForDialog(View view) throws InterruptedException {
        final Dialog before = ShadowDialog.getLatestDialog();
        view.performClick();
        waitFor("a dialog", () -> ShadowDialog.getLatestDialog() != before);
        pass(100);
        return ShadowDialog.getLatestDialog();
    }

    /** The back key, pressed and released. */
    static void pressBack(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        pass(100);
    }

    /** A finger pulls a list down by 400 px and lets go. */
    static void pullDown(View list) {
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, 100 + i * 40, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 500, 0));
    }

    /** The installed app's version name, as an update would change it. */
    static void installedVersion(String versionName) {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = versionName;
    }

    /** A new process's value of the main screen's back-press window (a static the app keeps). */
    static void clearExitWindow() throws Exception {
        Field f = ClassGroupMainActivity.class.getDeclaredField("exitPending");
        f.setAccessible(true);
        f.set(null, false);
    }

    /** Waits until no HTTP call of the app is running, then lets the main thread handle the answers. */
    static void httpIdle() throws Exception {
        Field f = HttpRequester.class.getDeclaredField("executor");
        f.setAccessible(true);
        final ThreadPoolExecutor pool = (ThreadPoolExecutor) f.get(null);
        waitFor("the app's HTTP calls", () -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        pass(100);
    }

    /** A GET to the stand-in with the stored user's cookie, as the app sends it; returns the body. */
    static String get(String url, Map<String, String> params) throws Exception {
        final AtomicReference<String> body = new AtomicReference<>();
        HttpRequester.sendRequest(HttpRequester.HttpMethod.GET, url, params,
                UserSession.getRequestHeaders(RuntimeEnvironment.getApplication()), new HttpRequester.HttpCallback() {
                    @Override
                    public void onError(int code, Exception e, String msg) {
                        body.set("error " + code);
                    }

                    @Override
                    public void onSuccess(int code, String data) {
                        body.set(data);
                    }
                });
        waitFor("the stand-in's answer", () -> body.get() != null);
        return body.get();
    }

    /** A picture of one colour, saved as a JPEG. */
    static File picture(File file, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(200, 120, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    /** The colour at the centre of a view as drawn. */
    static int centreColor(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2) | 0xff000000;
    }

    /** Whether two opaque colours are alike, as a JPEG keeps them. */
    static boolean alike(int a, int b) {
        for (int shift = 0; shift < 24; shift += 8) {
            if (Math.abs((a >> shift & 0xff) - (b >> shift & 0xff)) > 12) {
                return false;
            }
        }
        return true;
    }

    /** Waits until the view draws the picture's colour (images load in the background and fade in). */
    static void waitForColor(final View view, final int color) throws InterruptedException {
        waitFor("the picture on screen", () -> {
            pass(100);
            return alike(centreColor(view), color);
        });
    }

    /**
     * The device's media store, which a camera request with a file output asks to scan the file
     * (Intent.migrateExtraStreamToClipData): it answers the file's own URI.
     */
    public static class MediaStoreProvider extends ContentProvider {

        static void install() {
            Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The Me tab's row of the given id. */
    static View meRow(ClassGroupMainActivity main, int id) {
        main.findViewById(R.id.activity_main_bottom_me_layout).performClick();
        pass(100);
        return main.findViewById(id);
    }
}
