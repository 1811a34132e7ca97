package com.jalvilio;

import static com.jalvilio.JobSupport.nextStarted;
import static com.jalvilio.JobSupport.pass;
import static com.jalvilio.JobSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvilio.activity.ClassDetailActivity;
import com.jalvilio.activity.ClassTakingActivity;
import com.jalvilio.config.ApiUrls;
import com.jalvilio.model.TalkingDiscussInfo;
import com.jalvilio.model.TalkingMessageInfo;
import com.jalvilio.service.PlayerService;
import com.jalvilio.service.RongYunPushService;
import com.lizhiweike.R;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/** Shared steps of the push, reward, share and discussion tests (J24-J26, J28). */
public final class PushSteps {

    /** Seed: the live lecture and its owner's phone; a free lecture after class and its owner's phone. */
    public static final int LIVE = 101, AFTER_CLASS = 104;
    public static final String LECTURER_PHONE = "13800000001", AFTER_CLASS_LECTURER_PHONE = "13800000002";

    /** Screens and services a test opened, ended by {@link #closeAll()}. */
    private static final List<Runnable> opened = new ArrayList<>();

    private PushSteps() {
    }

    /** A phone number no one has used yet: a new user. */
    public static String newPhone() {
        return "137" + String.valueOf(System.nanoTime()).substring(3, 11);
    }

    /**
     * The player service the room binds to, as the system would bind it (Robolectric binds nothing
     * by itself); every clip it is given is a 5 s sound.
     */
    public static PlayerService bindPlayer() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        ServiceController<PlayerService> player = Robolectric.buildService(PlayerService.class).create();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayerService.class), player.get().onBind(null));
        opened.add(player::destroy);
        return player.get();
    }

    /** The lecture's detail screen (as a lecture row opens it), then its enter button. */
    public static ActivityController<ClassTakingActivity> openRoom(int lectureId) throws InterruptedException {
        ActivityController<ClassDetailActivity> detail = Robolectric.buildActivity(ClassDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ClassDetailActivity.class).putExtra("data_id", lectureId)).setup();
        opened.add(detail::destroy);
        TextView title = detail.get().findViewById(R.id.view_title_bar_title);
        waitFor("the lecture", () -> title.getText().length() > 0);
        JobSupport.forgetStarted();
        detail.get().findViewById(R.id.activity_class_detail_go_talk).performClick();
        assertEquals(ClassTakingActivity.class.getName(), nextStarted(detail.get()));
        return open(ClassTakingActivity.class, shadowOf(detail.get()).getNextStartedActivity());
    }

    /** A screen started with the intent its caller made, kept until the end of the test. */
    public static <T extends Activity> ActivityController<T> open(Class<T> screen, Intent intent) throws InterruptedException {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        opened.add(0, () -> controller.pause().stop().destroy());
        pass(100);
        return controller;
    }

    /**
     * The push service the room started, created by hand as the system would (Robolectric starts
     * no services); it joins the lecture's room on the stand-in's push address.
     */
    public static RongYunPushService startPush() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(RongYunPushService.class.getName(), intent.getComponent().getClassName());
        ServiceController<RongYunPushService> push = Robolectric.buildService(RongYunPushService.class, intent).create().startCommand(0, 1);
        opened.add(0, push::destroy);
        return push.get();
    }

    /**
     * Until the room hears the lecture's push: the lecturer's device tells the room it records,
     * again while the room's title does not show it (the room joins a moment after it opens).
     */
    public static void hear(Activity room, Device lecturer, int lectureId) throws Exception {
        TextView title = room.findViewById(R.id.view_title_bar_title);
        String notice = lecturer.nickname + "正在录音…";
        long deadline = System.currentTimeMillis() + 30000;
        for (int i = 0; System.currentTimeMillis() < deadline && !notice.contentEquals(title.getText()); i++) {
            if (i % 5 == 0) {
                lecturer.call(ApiUrls.NOTIFY_SENDING, "lecture_id", lectureId);
            }
            pass(20);
            Thread.sleep(10);
        }
        assertEquals(notice, title.getText().toString());
    }

    /** The room's up button: the live room opens at the newest messages, and this shows the oldest from the top. */
    public static ListView toOldest(Activity room) throws InterruptedException {
        ListView list = room.findViewById(R.id.activity_class_talking_list);
        waitFor("the newest messages", () -> list.getFirstVisiblePosition() > 0);
        room.findViewById(R.id.activity_class_talking_up_btn).performClick();
        waitFor("the oldest messages", () -> list.getFirstVisiblePosition() < list.getHeaderViewsCount());
        return list;
    }

    /** The contents of a list's messages or discussions, in list order (shown or scrolled away). */
    public static List<String> contents(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof TalkingMessageInfo) {
                out.add(((TalkingMessageInfo) item).getContent());
            } else if (item instanceof TalkingDiscussInfo) {
                out.add(((TalkingDiscussInfo) item).getContent());
            }
        }
        return out;
    }

    /** The shown row of a list that shows the text, scrolled to as a user does; null if none. */
    public static View rowOf(ListView list, String text) {
        List<String> all = contents(list);
        if (all.contains(text)) {
            list.setSelection(list.getHeaderViewsCount() + all.indexOf(text));
            pass(100);
        }
        for (int i = 0; i < list.getChildCount(); i++) {
            if (JobSupport.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Taps the positive button of the confirmation dialog on screen. */
    public static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pass(100);
    }

    /** Ends what the test opened, the push connection included. */
    public static void closeAll() {
        List<Runnable> all = new ArrayList<>(opened);
        opened.clear();
        for (Runnable r : all) {
            r.run();
        }
    }

    /** Another user's device talking to the stand-in (the lecturer, another listener). */
    public static class Device {
        public final String nickname;
        public final int id;
        private final String cookie;

        public Device(String phone) throws IOException {
            HttpURLConnection c = post(ApiUrls.LOGIN, null, "phone", phone, "code", "1234", "method", "phone_login", "platform", "android");
            cookie = c.getHeaderField("Set-Cookie").split(";")[0];
            JSONObject user = read(c).optJSONObject("data");
            nickname = user.optString("nickname");
            id = user.optInt("id");
        }

        /** A form POST; the stand-in's answer. */
        public JSONObject call(String url, Object... kv) throws IOException {
            return read(post(url, cookie, kv));
        }

        /** A multipart POST with one file part. */
        public JSONObject upload(String url, String fileField, byte[] file, Object... kv) throws IOException {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setRequestProperty("Cookie", cookie);
            c.setRequestProperty("Content-Type", "multipart/form-data; boundary=BOUNDARY");
            c.setDoOutput(true);
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            for (int i = 0; i < kv.length; i += 2) {
                body.write(("--BOUNDARY\r\nContent-Disposition: form-data; name=\"" + kv[i] + "\"\r\n\r\n" + kv[i + 1] + "\r\n").getBytes("UTF-8"));
            }
            body.write(("--BOUNDARY\r\nContent-Disposition: form-data; name=\"" + fileField + "\"; filename=\"clip.mp3\"\r\n"
                    + "Content-Type: audio/mpeg\r\n\r\n").getBytes("UTF-8"));
            body.write(file);
            body.write("\r\n--BOUNDARY--\r\n".getBytes("UTF-8"));
            try (OutputStream out = c.getOutputStream()) {
                body.writeTo(out);
            }
            return read(c);
        }

        private static HttpURLConnection post(String url, String cookie, Object... kv) throws IOException {
            StringBuilder form = new StringBuilder();
            for (int i = 0; i < kv.length; i += 2) {
                form.append(form.length() == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(String.valueOf(kv[i + 1]), "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            if (cookie != null) {
                c.setRequestProperty("Cookie", cookie);
            }
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.toString().getBytes("UTF-8"));
            }
            return c;
        }

        private static JSONObject read(HttpURLConnection c) throws IOException {
            try (InputStream in = c.getInputStream()) {
                return new JSONObject(new String(in.readAllBytes(), "UTF-8"));
            } catch (org.json.JSONException e) {
                throw new IOException(e);
            }
        }
    }
}
