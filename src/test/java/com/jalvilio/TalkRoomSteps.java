package com.jalvilio;

import static com.jalvilio.JobSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.jalvilio.activity.ClassDetailActivity;
import com.jalvilio.activity.ClassTakingActivity;
import com.jalvilio.config.ApiUrls;
import com.jalvilio.model.TalkingMessageInfo;
import com.jalvilio.net.HttpRequester;
import com.jalvilio.net.UserSession;
import com.jalvilio.service.PlayerService;
import com.jalvilio.service.RongYunPushService;
import com.lizhiweike.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Shared steps of the talk-room tests: the room opened as ClassDetailActivity's enter button opens
 * it, its rows, and the server stand-in called directly as another client (a second user) would.
 */
public final class TalkRoomSteps {

    /** Seed lecture, live for hours, slides on; 13800000001 lectures it. Its 20 oldest rows are fixed (ids 1301..1320). */
    public static final int LIVE_LECTURE = 101;
    public static final String LECTURER_PHONE = "13800000001";

    private TalkRoomSteps() {
    }

    /** The app's HTTP calls under way (HttpRequester's pool, counted as it takes them). */
    private static AtomicInteger calls = new AtomicInteger();

    /** Before each test: a new process, and media that plays 3 s unless told otherwise. */
    public static void setUp() throws Exception {
        JobSupport.setUp();
        AtomicInteger count = new AtomicInteger();
        ExecutorService pool = Executors.newCachedThreadPool();
        calls = count;
        Field executor = HttpRequester.class.getDeclaredField("executor");
        executor.setAccessible(true);
        executor.set(null, (Executor) task -> {
            count.incrementAndGet();
            pool.execute(() -> {
                try {
                    task.run();
                } finally {
                    count.decrementAndGet();
                }
            });
        });
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    /** The media at this URL or path plays for ms. */
    public static void lasts(String url, int ms) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(ms, 0));
    }

    public static String newPhone() {
        return "137" + String.valueOf(System.nanoTime()).substring(3, 11);
    }

    // ------------------------------------------------------------------ the talk room

    /** The talk room and what it is bound to. */
    public static class Room {
        public ClassDetailActivity detail;
        public ClassTakingActivity activity;
        public ActivityController<ClassTakingActivity> controller;
        public PlayerService player;
        public ServiceController<RongYunPushService> push;
        Intent request;

        public ListView list() {
            return (ListView) activity.findViewById(R.id.activity_class_talking_list);
        }

        @SuppressWarnings("unchecked")
        public List<TalkingMessageInfo> rows() {
            return (List<TalkingMessageInfo>) get(activity, "messageList");
        }

        public List<Integer> ids() {
            List<Integer> ids = new ArrayList<>();
            for (TalkingMessageInfo m : rows()) {
                ids.add(m.getMessage_id());
            }
            return ids;
        }

        public int indexOf(int messageId) {
            for (int i = 0; i < rows().size(); i++) {
                if (rows().get(i).getMessage_id() == messageId) {
                    return i;
                }
            }
            return -1;
        }

        /** The row of message i as the list draws it. */
        public View row(int i) {
            ListView list = list();
            return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
        }

        /** Taps a view of row i, e.g. R.id.item_talking_speaking_taking_layout. */
        public void tap(int i, int viewId) {
            row(i).findViewById(viewId).performClick();
            JobSupport.pass(10);
        }

        /** Taps a view of the room (a button of its own or of the bottom bar) and waits for what it loads. */
        public void press(int viewId) throws InterruptedException {
            activity.findViewById(viewId).performClick();
            settle();
        }

        /** Scrolls to the top and pulls the list down past its refresh header. */
        public void pullToRefresh() throws InterruptedException {
            ListView list = list();
            list.setSelection(0);
            JobSupport.pass(100);
            long t = SystemClock.uptimeMillis();
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
            for (int y = 150; y <= 600; y += 50) {
                list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
            }
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 600, 0));
            settle();
        }

        /** Scrolls to the end and taps the list's load-more footer. */
        public void loadMore() throws InterruptedException {
            ListView list = list();
            list.setSelection(list.getCount() - 1);
            JobSupport.pass(100);
            list.findViewById(R.id.xlistview_footer_content).performClick();
            settle();
        }

        /** The stand-in's push channel, joined as the app's push service joins it. */
        public void joinPush() throws InterruptedException {
            push = Robolectric.buildService(RongYunPushService.class, shadowOf(activity).getNextStartedService()).create().startCommand(0, 1);
            Object socket = get(push.get(), "socket");
            waitFor("the push channel", () -> ((io.socket.client.Socket) socket).connected());
            JobSupport.pass(200);
        }

        /** Leaves as the back key does: the result goes back to the detail screen, the room is gone. */
        public void leave() {
            activity.finish();
            ShadowActivity shadow = shadowOf(activity);
            controller.pause().stop().destroy();
            shadowOf(detail).receiveResult(request, shadow.getResultCode(), shadow.getResultIntent());
            if (push != null) {
                push.destroy();
            }
            JobSupport.pass(10);
        }
    }

    /**
     * The logged-in user opens the lecture's detail screen (as a row or banner opens it, with
     * data_id) and taps enter; the talk room starts for request 300 and shows its first page.
     */
    public static Room open(int lectureId) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Room room = new Room();
        JobSupport.forgetStarted();
        room.player = player();
        room.detail = Robolectric.buildActivity(ClassDetailActivity.class,
                new Intent(app, ClassDetailActivity.class).putExtra("data_id", lectureId)).setup().get();
        View enter = room.detail.findViewById(R.id.activity_class_detail_go_talk);
        waitFor("the lecture to load and enter to open the room", () -> {
            enter.performClick();
            return ClassTakingActivity.class.getName().equals(JobSupport.nextStarted(room.detail));
        });
        ShadowActivity.IntentForResult started = shadowOf(room.detail).getNextStartedActivityForResult();
        assertEquals(300, started.requestCode);
        room.request = started.intent;
        room.controller = Robolectric.buildActivity(ClassTakingActivity.class, started.intent).setup();
        room.activity = room.controller.get();
        settle();
        return room;
    }

    /** The player service, as the room's bindService reaches it. */
    public static PlayerService player() {
        Application app = RuntimeEnvironment.getApplication();
        PlayerService player = Robolectric.setupService(PlayerService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayerService.class), player.onBind(null));
        return player;
    }

    /** Waits until the app's background HTTP is done and its results are on screen. */
    public static void settle() throws InterruptedException {
        int[] quiet = {0};
        waitFor("the app's HTTP calls", () -> {
            boolean idle = calls.get() == 0 && (HttpRequester.client == null || HttpRequester.client.dispatcher().runningCallsCount() == 0)
                    && shadowOf(Looper.getMainLooper()).isIdle();
            quiet[0] = idle ? quiet[0] + 1 : 0;
            return quiet[0] > 2;
        });
    }

    static Object get(Object target, String field) {
        return get(target, target.getClass(), field);
    }

    static Object get(Object target, Class<?> c, String field) {
        try {
            Field f = c.getDeclaredField(field);
            f.setAccessible(true);
            return f.get(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void set(Object target, String field, Object value) {
        try {
            Field f = target.getClass().getDeclaredField(field);
            f.setAccessible(true);
            f.set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    // ------------------------------------------------------------------ the stand-in, as another client

    /** The session of the user logged in to the app. */
    public static String appSession() {
        return UserSession.getCookies(RuntimeEnvironment.getApplication());
    }

    /** Logs in to the stand-in by phone; returns the session cookie. */
    public static String session(String phone) throws Exception {
        HttpURLConnection c = request(ApiUrls.LOGIN, null, "application/x-www-form-urlencoded");
        write(c, form("phone", phone, "code", "1234", "method", "phone_login", "platform", "android").getBytes(StandardCharsets.UTF_8));
        read(c);
        return c.getHeaderField("Set-Cookie");
    }

    /** A form POST to an API URL; the answer must have code 0. */
    public static JSONObject call(String cookie, String url, String... kv) throws Exception {
        HttpURLConnection c = request(url, cookie, "application/x-www-form-urlencoded");
        write(c, form(kv).getBytes(StandardCharsets.UTF_8));
        return read(c);
    }

    /** A multipart POST with one file part. */
    public static JSONObject upload(String cookie, String url, String field, String name, byte[] file, String... kv) throws Exception {
        String b = "----talkroom" + System.nanoTime();
        HttpURLConnection c = request(url, cookie, "multipart/form-data; boundary=" + b);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < kv.length; i += 2) {
            out.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"" + kv[i] + "\"\r\n\r\n" + kv[i + 1] + "\r\n").getBytes(StandardCharsets.UTF_8));
        }
        out.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"" + field + "\"; filename=\"" + name + "\"\r\n"
                + "Content-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        out.write(file);
        out.write(("\r\n--" + b + "--\r\n").getBytes(StandardCharsets.UTF_8));
        write(c, out.toByteArray());
        return read(c);
    }

    /** A new lecture of the lecturer's live room; start is seconds from now. Returns its id. */
    public static int newLecture(String cookie, String name, String imageMode, long start, int minutes) throws Exception {
        return call(cookie, ApiUrls.LECTURE_EDIT_URL, "lecture_id", "0", "name", name, "description", "talk room test", "duration", "" + minutes,
                "start_time", "" + (System.currentTimeMillis() / 1000 + start), "image_mode", imageMode).getJSONObject("data").getInt("lecture_id");
    }

    /** All rows of a lecture on the stand-in, oldest first. */
    public static List<JSONObject> messages(String cookie, int lectureId) throws Exception {
        JSONArray a = call(cookie, ApiUrls.LECTURE_MESSAGES, "lecture_id", "" + lectureId, "desired_count", "1000", "reverse", "0").getJSONArray("data");
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) {
            out.add(a.getJSONObject(i));
        }
        return out;
    }

    /** The message ids of stand-in rows. */
    public static List<Integer> ids(List<JSONObject> rows) {
        List<Integer> ids = new ArrayList<>();
        for (JSONObject m : rows) {
            ids.add(m.optInt("message_id"));
        }
        return ids;
    }

    private static String form(String... kv) throws Exception {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) {
            s.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        return s.toString();
    }

    private static HttpURLConnection request(String url, String cookie, String type) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", type);
        if (cookie != null) {
            c.setRequestProperty("Cookie", cookie);
        }
        return c;
    }

    private static void write(HttpURLConnection c, byte[] body) throws Exception {
        try (OutputStream out = c.getOutputStream()) {
            out.write(body);
        }
    }

    private static JSONObject read(HttpURLConnection c) throws Exception {
        JSONObject answer = new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        assertEquals(answer.toString(), 0, answer.getInt("code"));
        return answer;
    }
}
