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

    static void setUp() throws Exception {
        JobSupport.setUp();
        newProcess();
    }

    /** Statics a new process starts without and JobSupport leaves: JalvilioPrefs' open file, the back-press window. */
    static void newProcess() throws Exception {
        setStatic(JalvilioPrefs.class, "prefs", null);
        setStatic(ClassGroupMainActivity.class, "exitPending", false);
    }

    private static Object setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        Object before = f.get(null);
        f.set(null, value);
        return before;
    }

    /** A phone number no user has: it logs in as a new user. */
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
        ClassGroupMainActivity main = Robolectric.buildActivity(ClassGroupMainActivity.class, next).setup().get();
        pass(100);
        return main;
    }

    /** Logs in and shows the main screen's Me tab. */
    static ClassGroupMainActivity meTab(String phone) throws Exception {
        ClassGroupMainActivity main = logInToMain(phone);
        main.findViewById(R.id.activity_main_bottom_me_layout).performClick();
        pass(100);
        return main;
    }

    /** Taps a view; the screen it started for a result, with this request code. */
    static Intent tapForResult(Activity activity, int id, int requestCode) {
        activity.findViewById(id).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        return started.intent;
    }

    /** A finished screen's result goes back to its caller. */
    static void giveResult(Activity caller, Intent request, Activity finished) {
        shadowOf(caller).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        pass(100);
    }

    /** Taps a view; the next dialog that shows. */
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

    /** Waits until no HTTP call of the app runs, then lets the main thread handle the answers. */
    static void httpIdle() throws Exception {
        final ThreadPoolExecutor pool = (ThreadPoolExecutor) setStatic(HttpRequester.class, "executor", null);
        setStatic(HttpRequester.class, "executor", pool);
        waitFor("the app's HTTP calls", () -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        pass(100);
    }

    /** A GET to the stand-in with the app's headers (the user's cookie); the body. */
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

    /** Waits until the view's centre draws the colour, as a JPEG keeps it (images load, then fade in). */
    static void waitForColor(final View view, final int color) throws InterruptedException {
        waitFor("the picture on screen", () -> {
            pass(100);
            Bitmap drawn = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(drawn));
            int seen = drawn.getPixel(view.getWidth() / 2, view.getHeight() / 2);
            for (int shift = 0; shift < 24; shift += 8) {
                if (Math.abs((seen >> shift & 0xff) - (color >> shift & 0xff)) > 12) {
                    return false;
                }
            }
            return true;
        });
    }

    /**
     * The device's media store, which a camera request with a file output asks to scan the file
     * (Intent.migrateExtraStreamToClipData): it answers the file's URI.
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

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }
}
