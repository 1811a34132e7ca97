package com.jalvilio;

import static com.jalvilio.JobSupport.pass;
import static com.jalvilio.JobSupport.settle;
import static com.jalvilio.JobSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.jalvilio.JobSupport.Client;
import com.jalvilio.activity.ClassDetailActivity;
import com.jalvilio.activity.ClassTakingActivity;
import com.jalvilio.config.ApiUrls;
import com.jalvilio.model.TalkingDiscussInfo;
import com.jalvilio.model.TalkingMessageInfo;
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

import java.util.ArrayList;
import java.util.List;

/** Talk-room steps: the room opened as ClassDetailActivity's enter opens it, its rows and its push. */
public final class TalkRoomSteps {

    /**
     * Seed lecture, live for hours, slides on; 13800000001 lectures it; its oldest rows are ids
     * 1301..1320, then 601..606 (606: a reward); later rows are the tests' own.
     */
    public static final int LIVE_LECTURE = 101;
    public static final String LECTURER_PHONE = "13800000001";

    private TalkRoomSteps() {
    }

    public static class Room {
        public int lecture;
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
            return (List<TalkingMessageInfo>) JobSupport.get(activity, ClassTakingActivity.class, "messageList");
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
            return JobSupport.text(activity, viewId);
        }

        public View row(int i) {
            return list().getAdapter().getView(list().getHeaderViewsCount() + i, null, list());
        }

        public void tap(int i, int viewId) {
            row(i).findViewById(viewId).performClick();
            pass(10);
        }

        /** Taps a view of the room; waits for what it loads. */
        public void press(int viewId) throws InterruptedException {
            activity.findViewById(viewId).performClick();
            settle();
        }

        /** Scrolled to the top, the list is pulled down past its refresh header. */
        public void pullToRefresh() throws InterruptedException {
            list().setSelection(0);
            pass(100);
            JobSupport.drag(list(), 300);
            JobSupport.lift(list());
            settle();
        }

        /** Joins the stand-in's push channel as the app's push service, which the room started, does. */
        public void joinPush() throws InterruptedException {
            Intent intent = shadowOf(activity).getNextStartedService();
            assertEquals(RongYunPushService.class.getName(), intent.getComponent().getClassName());
            push = Robolectric.buildService(RongYunPushService.class, intent).create().startCommand(0, 1);
            io.socket.client.Socket socket = (io.socket.client.Socket) JobSupport.get(push.get(), RongYunPushService.class, "socket");
            waitFor("the push channel", socket::connected);
            pass(200);
        }

        /**
         * Until the room hears the lecture's push: the lecturer's device tells the room it records,
         * again while the room's title does not show it (the room joins a moment after it opens).
         */
        public void hear(Client lecturer) throws InterruptedException {
            String notice = lecturer.nickname + "正在录音…";
            int[] tries = {0};
            waitFor("the lecture's push", () -> {
                if (tries[0]++ % 5 == 0) {
                    lecturer.call(ApiUrls.NOTIFY_SENDING, "lecture_id", lecture);
                }
                return notice.equals(text(R.id.view_title_bar_title));
            });
        }

        /** Leaves: the room and its push service are destroyed, its result goes back to the detail screen. */
        public void leave() {
            activity.finish();
            ShadowActivity shadow = shadowOf(activity);
            controller.pause().stop().destroy();
            shadowOf(detail).receiveResult(activity.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
            if (push != null) {
                push.destroy();
            }
            pass(10);
        }
    }

    /** The logged-in user opens the lecture's detail (data_id) and taps enter: the room starts for request 300; media plays 3 s. */
    public static Room open(int lectureId) throws Exception {
        Room room = new Room();
        room.lecture = lectureId;
        JobSupport.forgetStarted();
        Application app = RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        room.player = Robolectric.setupService(PlayerService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayerService.class), room.player.onBind(null));
        room.detail = JobSupport.start(new Intent(app, ClassDetailActivity.class).putExtra("data_id", lectureId));
        waitFor("the lecture to load and enter to open the room", () -> {
            room.detail.findViewById(R.id.activity_class_detail_go_talk).performClick();
            return ClassTakingActivity.class.getName().equals(JobSupport.nextStarted(room.detail));
        });
        room.controller = Robolectric.buildActivity(ClassTakingActivity.class,
                JobSupport.startedForResult(room.detail, ClassTakingActivity.class, 300).intent).setup();
        room.activity = room.controller.get();
        settle();
        return room;
    }

    /** The lecturer logs in and makes a lecture starting start seconds from now; returns its id. */
    public static int lecturersLecture(String name, String imageMode, long start) throws Exception {
        JobSupport.logIn(LECTURER_PHONE);
        return JobSupport.newLecture(name, imageMode, start);
    }

    /** A lecture's rows on the stand-in, oldest first, as this client reads them. */
    public static List<JSONObject> messages(Client as, int lectureId) throws Exception {
        JSONArray a = as.call(ApiUrls.LECTURE_MESSAGES, "lecture_id", lectureId, "desired_count", 1000, "reverse", 0).getJSONArray("data");
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) {
            out.add(a.getJSONObject(i));
        }
        return out;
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
}
