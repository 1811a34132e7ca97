package com.jalvilio;

import static com.jalvilio.JobSupport.pass;
import static com.jalvilio.JobSupport.waitFor;
import static com.jalvilio.TalkRoomSteps.LIVE_LECTURE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import com.jalvilio.config.ApiUrls;
import com.jalvilio.util.JsonUtils;
import com.lizhiweike.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** J18: a listener plays the room's audio: tap to play and pause, the chain, music, pushed clips, played marks. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class J18ListenTest {

    private static final int AUDIO = R.id.item_talking_speaking_taking_layout;
    private Context context;

    @Before
    public void setUp() throws Exception {
        TalkRoomSteps.setUp();
        context = RuntimeEnvironment.getApplication();
    }

    private static int redDot(TalkRoomSteps.Room room, int messageId) {
        return room.row(room.indexOf(messageId)).findViewById(R.id.item_talking_speaking_taking_audio_red).getVisibility();
    }

    private static String content(TalkRoomSteps.Room room, int messageId) {
        return room.rows().get(room.indexOf(messageId)).getContent();
    }

    private void waitPlaying(TalkRoomSteps.Room room, String url) throws InterruptedException {
        waitFor("playing " + url, () -> room.player.isPlaying(context) && url.equals(room.player.getCurrentUrl()));
    }

    @Test
    public void listenerPlaysPausesAndTheChainGoesOn() throws Exception {
        JobSupport.logIn(TalkRoomSteps.newPhone());
        TalkRoomSteps.Room room = TalkRoomSteps.open(LIVE_LECTURE);
        room.press(R.id.activity_class_talking_up_btn);
        int first = room.indexOf(1303);
        assertEquals(View.VISIBLE, redDot(room, 1303));
        room.tap(first, AUDIO);
        waitPlaying(room, content(room, 1303));
        assertEquals(View.GONE, redDot(room, 1303));
        room.tap(first, AUDIO);
        assertFalse(room.player.isPlaying(context));

        // played again to its end, the chain skips the text row and plays the next clip
        room.tap(first, AUDIO);
        waitPlaying(room, content(room, 1303));
        pass(3000);
        waitPlaying(room, content(room, 1305));
        assertEquals(View.GONE, redDot(room, 1305));

        // the marks stay when the room opens again
        room.leave();
        TalkRoomSteps.Room again = TalkRoomSteps.open(LIVE_LECTURE);
        assertEquals(View.GONE, redDot(again, 1303));
        assertEquals(View.GONE, redDot(again, 1305));
        assertEquals(View.VISIBLE, redDot(again, 1318));
    }

    @Test
    public void prefetchedPageDoesNotCutOffThePlayingClip() throws Exception {
        JobSupport.logIn(TalkRoomSteps.newPhone());
        TalkRoomSteps.Room room = TalkRoomSteps.open(LIVE_LECTURE);
        room.press(R.id.activity_class_talking_up_btn);
        String clip = content(room, 1318);
        TalkRoomSteps.lasts(clip, 4000);
        // three rows from the end: playing it fetches the next page
        room.tap(room.indexOf(1318), AUDIO);
        waitPlaying(room, clip);
        TalkRoomSteps.settle();
        assertTrue(room.rows().size() > 20);
        assertEquals(clip, room.player.getCurrentUrl());
        assertTrue(room.player.isPlaying(context));

        // the chain goes on through the old page's last clip into the new page, each clip once
        pass(4000);
        waitPlaying(room, content(room, 1320));
        pass(3000);
        waitPlaying(room, content(room, 602));
    }

    @Test
    public void pausedMusicLetsAPushedClipPlayByItself() throws Exception {
        JobSupport.logIn(TalkRoomSteps.newPhone());
        TalkRoomSteps.Room room = TalkRoomSteps.open(LIVE_LECTURE);
        room.joinPush();
        room.press(R.id.activity_class_talking_up_btn);
        int music = room.indexOf(1313);
        String song = JsonUtils.getString(content(room, 1313), "audio_url", "");
        room.tap(music, R.id.item_talking_speaking_taking_music_play);
        waitPlaying(room, song);
        room.tap(music, R.id.item_talking_speaking_taking_music_play);
        assertFalse(room.player.isPlaying(context));

        // the lecturer speaks: the clip comes by push and plays by itself
        JSONObject clip = TalkRoomSteps.upload(TalkRoomSteps.session(TalkRoomSteps.LECTURER_PHONE), ApiUrls.UPLOAD_AUDIO, "audio_file", "live.mp3",
                new byte[4096], "lecture_id", "" + LIVE_LECTURE, "duration", "3").getJSONObject("data");
        waitFor("the pushed clip", () -> room.indexOf(clip.optInt("message_id")) >= 0);
        waitPlaying(room, clip.getString("content"));
        room.leave();
    }
}
