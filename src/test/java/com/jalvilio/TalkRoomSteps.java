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
import android.widget.TextView;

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

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** Talk-room steps: the room opened as ClassDetailActivity's enter opens it, and the stand-in called as another client. */
public final class TalkRoomSteps {

    /** Seed lecture, live for hours, slides on; 13800000001 lectures it; its 20 oldest rows are ids 1301..1320. */
    public static final int LIVE_LECTURE = 101;
    public static final String LECTURER_PHONE = "13800000001";
    private static final OkHttpClient HTTP = new OkHttpClient();
    /** The app's HTTP calls under way (HttpRequester's pool). */
    private static AtomicInteger calls = new AtomicInteger();

    private TalkRoomSteps() {
    }

    /** Before each test: a new process; media plays 3 s. */
    public static void setUp() throws Exception {
        JobSupport.setUp();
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
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    public static String newPhone() {
        return "137" + String.valueOf(System.nanoTime()).substring(3, 11);
    }

    public static class Room {
        public ClassDetailActivity detail;
        public ClassTakingActivity activity;
        public ActivityController<ClassTakingActivity> controller;
        public PlayerService player;
        public ServiceController<RongYunPushService> push;

        public ListView list() {
            return (ListView) activity.findViewById(R.id.activity_class_talking_list);
        }

        @SuppressWarnings("unchecked")
        public List<TalkingMessageInfo> rows() {
            return (List<TalkingMessageInfo>) get(activity, ClassTakingActivity.class, "messageList");
        }

        public List<Integer> ids() {
            List<Integer> ids = new ArrayList<>();
            rows().forEach(m -> ids.add(m.getMessage_id()));
            return ids;
        }

        public int indexOf(int messageId) {
            return ids().indexOf(messageId);
        }

        public TalkingMessageInfo message(int messageId) {
            return rows().get(indexOf(messageId));
        }

        public TalkingMessageInfo last() {
            return rows().isEmpty() ? null : rows().get(rows().size() - 1);
        }

        public String text(int viewId) {
            return ((TextView) activity.findViewById(viewId)).getText().toString();
        }

        public View row(int i) {
            return list().getAdapter().getView(list().getHeaderViewsCount() + i, null, list());
        }

        public void tap(int i, int viewId) {
            row(i).findViewById(viewId).performClick();
            JobSupport.pass(10);
        }

        /** Taps a view of the room; waits for what it loads. */
        public void press(int viewId) throws InterruptedException {
            activity.findViewById(viewId).performClick();
            settle();
        }

        /** Scrolled to the top, the list is pulled down past its refresh header. */
        public void pullToRefresh() throws InterruptedException {
            list().setSelection(0);
            JobSupport.pass(100);
            long t = SystemClock.uptimeMillis();
            for (int y = 100; y <= 650; y += 50) {
                int action = y == 100 ? MotionEvent.ACTION_DOWN : y == 650 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
                list().dispatchTouchEvent(MotionEvent.obtain(t, t, action, 100, y, 0));
            }
            settle();
        }

        /** Scrolled to the end, the load-more footer is tapped. */
        public void loadMore() throws InterruptedException {
            list().setSelection(list().getCount() - 1);
            JobSupport.pass(100);
            list().findViewById(R.id.xlistview_footer_content).performClick();
            settle();
        }

        /** Joins the stand-in's push channel as the app's push service does. */
        public void joinPush() throws InterruptedException {
            push = Robolectric.buildService(RongYunPushService.class, shadowOf(activity).getNextStartedService()).create().startCommand(0, 1);
            io.socket.client.Socket socket = (io.socket.client.Socket) get(push.get(), RongYunPushService.class, "socket");
            waitFor("the push channel", socket::connected);
            JobSupport.pass(200);
        }

        /** Leaves: the room is destroyed, its result goes back to the detail screen. */
        public void leave() {
            activity.finish();
            ShadowActivity shadow = shadowOf(activity);
            controller.pause().stop().destroy();
            shadowOf(detail).receiveResult(activity.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
            if (push != null) {
                push.destroy();
            }
            JobSupport.pass(10);
        }
    }

    /** The logged-in user opens the lecture's detail (data_id) and taps enter: the room starts for request 300. */
    public static Room open(int lectureId) throws Exception {
        Room room = new Room();
        JobSupport.forgetStarted();
        Application app = RuntimeEnvironment.getApplication();
        room.player = Robolectric.setupService(PlayerService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayerService.class), room.player.onBind(null));
        room.detail = Robolectric.buildActivity(ClassDetailActivity.class,
                new Intent(app, ClassDetailActivity.class).putExtra("data_id", lectureId)).setup().get();
        waitFor("the lecture to load and enter to open the room", () -> {
            room.detail.findViewById(R.id.activity_class_detail_go_talk).performClick();
            return ClassTakingActivity.class.getName().equals(JobSupport.nextStarted(room.detail));
        });
        ShadowActivity.IntentForResult started = shadowOf(room.detail).getNextStartedActivityForResult();
        assertEquals(300, started.requestCode);
        room.controller = Robolectric.buildActivity(ClassTakingActivity.class, started.intent).setup();
        room.activity = room.controller.get();
        settle();
        return room;
    }

    /** Waits until the app's HTTP calls are done and shown. */
    public static void settle() throws InterruptedException {
        int[] quiet = {0};
        waitFor("the app's HTTP calls", () -> {
            quiet[0] = calls.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle() ? quiet[0] + 1 : 0;
            return quiet[0] > 2;
        });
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

    static void set(Object target, Class<?> c, String field, Object value) throws ReflectiveOperationException {
        Field f = c.getDeclaredField(field);
        f.setAccessible(true);
        f.set(target, value);
    }

    public static String appSession() {
        return UserSession.getCookies(RuntimeEnvironment.getApplication());
    }

    /** Logs in to the stand-in by phone; returns the session cookie. */
    public static String session(String phone) throws Exception {
        try (Response r = post(null, ApiUrls.LOGIN, null, null, null, "phone", phone, "code", "1234", "method", "phone_login", "platform", "android")) {
            return r.header("Set-Cookie");
        }
    }

    /** A POST to the stand-in; the answer must have code 0. */
    public static JSONObject call(String cookie, String url, String... kv) throws Exception {
        return upload(cookie, url, null, null, null, kv);
    }

    /** A POST with a file part when file is given; the answer must have code 0. */
    public static JSONObject upload(String cookie, String url, String field, String name, byte[] file, String... kv) throws Exception {
        try (Response r = post(cookie, url, field, name, file, kv)) {
            JSONObject answer = new JSONObject(r.body().string());
            assertEquals(answer.toString(), 0, answer.getInt("code"));
            return answer;
        }
    }

    private static Response post(String cookie, String url, String field, String name, byte[] file, String... kv) throws Exception {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (int i = 0; i < kv.length; i += 2) {
            body.addFormDataPart(kv[i], kv[i + 1]);
        }
        if (file != null) {
            body.addFormDataPart(field, name, RequestBody.create(null, file));
        }
        Request.Builder request = new Request.Builder().url(url).post(body.build());
        return HTTP.newCall((cookie == null ? request : request.header("Cookie", cookie)).build()).execute();
    }

    /** The lecturer logs in and makes an hour's lecture starting start seconds from now; returns its id. */
    public static int lecturersLecture(String name, String imageMode, long start) throws Exception {
        JobSupport.logIn(LECTURER_PHONE);
        return call(appSession(), ApiUrls.LECTURE_EDIT_URL, "lecture_id", "0", "name", name, "description", "talk room", "duration", "60",
                "start_time", "" + (System.currentTimeMillis() / 1000 + start), "image_mode", imageMode).getJSONObject("data").getInt("lecture_id");
    }

    /** A lecture's rows on the stand-in, oldest first. */
    public static List<JSONObject> messages(String cookie, int lectureId) throws Exception {
        JSONArray a = call(cookie, ApiUrls.LECTURE_MESSAGES, "lecture_id", "" + lectureId, "desired_count", "1000", "reverse", "0").getJSONArray("data");
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) {
            out.add(a.getJSONObject(i));
        }
        return out;
    }
}
