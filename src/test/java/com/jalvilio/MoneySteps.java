package com.jalvilio;

import static com.jalvilio.JobSupport.pass;
import static com.jalvilio.JobSupport.waitFor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.jalvilio.config.ApiUrls;
import com.jalvilio.model.ClassDetailInfo;
import com.jalvilio.model.TalkingMessageInfo;
import com.jalvilio.net.HttpRequester;
import com.jalvilio.net.LectureApi;
import com.jalvilio.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

/** Shared steps of the money and sharing job tests (J29-J35). */
final class MoneySteps {

    private MoneySteps() {
    }

    /** A phone number no one has used: it logs in as a new user. */
    static String newPhone() {
        return "137" + String.valueOf(System.nanoTime()).substring(4, 12);
    }

    /** Runs one of the app's API calls with the stored session; returns the body. */
    static String call(Consumer<HttpRequester.HttpCallback> request) throws InterruptedException {
        final AtomicReference<String> body = new AtomicReference<>();
        request.accept(new HttpRequester.HttpCallback() {
            @Override
            public void onError(int errorCode, Exception exception, String errorMsg) {
                body.set("error " + errorCode + " " + errorMsg);
            }

            @Override
            public void onSuccess(int code, String data) {
                body.set(data);
            }
        });
        waitFor("the API answer", () -> body.get() != null);
        return body.get();
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** The lecture as the detail screen reads it and hands it to the talk room. */
    static ClassDetailInfo lecture(int id) throws InterruptedException {
        String body = call(cb -> LectureApi.getLectureById(context(), ApiUrls.LECTURE_DETAIL, id, cb));
        return new Gson().fromJson(JsonUtils.getString(body, "data", ""), ClassDetailInfo.class);
    }

    /** A message of the talk room's history, built as the room builds its rows. */
    static TalkingMessageInfo roomMessage(int lectureId, int messageId) throws Exception {
        JSONArray rows = new JSONObject(call(cb -> LectureApi.listLectureRecords(context(), ApiUrls.LECTURE_MESSAGES, lectureId, 100, null, false, cb)))
                .getJSONArray("data");
        for (int i = 0; i < rows.length(); i++) {
            JSONObject o = rows.getJSONObject(i);
            if (o.getInt("message_id") == messageId) {
                return new TalkingMessageInfo(o.getInt("sender_id"), o.getString("server_id"), o.getString("ppt_url"), o.getString("sender_nickname"),
                        o.getString("sender_headimg"), o.getString("content"), o.getInt("ppt_id"), o.getString("sender_title"), o.getInt("length"),
                        o.getString("reply"), o.getString("add_time"), o.getString("message_type"), o.getInt("message_id"), o.getInt("remark"));
            }
        }
        throw new AssertionError("no message " + messageId);
    }

    /** The shown row of a list that holds the given text. */
    static View row(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (JobSupport.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** Opens a screen with the intent its caller made, and lets it load. */
    static <T extends Activity> ActivityController<T> open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        pass(100);
        return controller;
    }
}
