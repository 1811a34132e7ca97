package com.jalvilio;

import static com.jalvilio.JobSupport.pass;
import static com.jalvilio.JobSupport.waitFor;
import static com.jalvilio.TalkRoomSteps.LIVE_LECTURE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.View;

import com.jalvilio.config.ApiUrls;
import com.jalvilio.util.JsonUtils;
import com.lizhiweike.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** J18: a listener plays the room's audio: tap to play and pause, the chain, music, pushed clips, played marks. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class J18ListenTest {

    private static final int AUDIO = R.id.item_talking_speaking_taking_layout;
    private TalkRoomSteps.Room room;

    @Before
    public void setUp() throws Exception {
        JobSupport.setUp();
        JobSupport.logIn(JobSupport.newPhone());
        room = TalkRoomSteps.open(LIVE_LECTURE);
        room.press(R.id.activity_class_talking_up_btn);
    }

    private static int redDot(TalkRoomSteps.Room r, int id) {
        return r.row(r.indexOf(id)).findViewById(R.id.item_talking_speaking_taking_audio_red).getVisibility();
    }

    private void waitPlaying(String url) throws InterruptedException {
        waitFor("playing " + url, () -> room.player.isPlaying(room.activity) && url.equals(room.player.getCurrentUrl()));
    }

    @Test
    public void listenerPlaysPausesAndTheChainGoesOn() throws Exception {
        assertEquals(View.VISIBLE, redDot(room, 1303));
        room.tap(room.indexOf(1303), AUDIO);
        waitPlaying(room.message(1303).getContent());
        assertEquals(View.GONE, redDot(room, 1303));
        room.tap(room.indexOf(1303), AUDIO);
        assertFalse(room.player.isPlaying(room.activity));
        // played to its end, the chain skips the text row and plays the next clip
        room.tap(room.indexOf(1303), AUDIO);
        waitPlaying(room.message(1303).getContent());
        pass(3000);
        waitPlaying(room.message(1305).getContent());
        // opened again: the same page at the clip last played, the marks kept
        room.leave();
        TalkRoomSteps.Room again = TalkRoomSteps.open(LIVE_LECTURE);
        assertEquals(room.ids(), again.ids());
        assertEquals(again.list().getHeaderViewsCount() + room.indexOf(1305), again.list().getFirstVisiblePosition());
        assertEquals(View.GONE, redDot(again, 1305));
        assertEquals(View.VISIBLE, redDot(again, 1318));
    }

    @Test
    public void reopensInTheDirectionTheClipWasPlayedIn() throws Exception {
        room.tap(room.indexOf(1303), AUDIO);
        waitPlaying(room.message(1303).getContent());
        // switched to the newest rows while the clip plays, then left
        room.press(R.id.activity_class_talking_down_btn);
        room.leave();
        TalkRoomSteps.Room again = TalkRoomSteps.open(LIVE_LECTURE);
        assertEquals(1303, again.ids().get(again.list().getFirstVisiblePosition() - again.list().getHeaderViewsCount()).intValue());
    }

    @Test
    public void prefetchedPageDoesNotCutOffThePlayingClip() throws Exception {
        String clip = room.message(1318).getContent();
        // three rows from the end: playing it fetches the next page
        room.tap(room.indexOf(1318), AUDIO);
        waitPlaying(clip);
        JobSupport.settle();
        assertTrue(room.rows().size() > 20);
        assertEquals(clip, room.player.getCurrentUrl());
        assertTrue(room.player.isPlaying(room.activity));
        // the chain goes on to the old page's last clip, then into the new page, each clip once
        pass(3000);
        waitPlaying(room.message(1320).getContent());
        long start = SystemClock.uptimeMillis();
        pass(3000);
        waitPlaying(room.message(602).getContent());
        assertTrue(SystemClock.uptimeMillis() - start < 4000);
    }

    @Test
    public void pausedMusicLetsAPushedClipPlayByItself() throws Exception {
        room.joinPush();
        room.tap(room.indexOf(1313), R.id.item_talking_speaking_taking_music_play);
        waitPlaying(JsonUtils.getString(room.message(1313).getContent(), "audio_url", ""));
        room.tap(room.indexOf(1313), R.id.item_talking_speaking_taking_music_play);
        assertFalse(room.player.isPlaying(room.activity));
        // the lecturer speaks: the clip comes by push and plays by itself
        JSONObject clip = new JobSupport.Client(TalkRoomSteps.LECTURER_PHONE).upload(ApiUrls.UPLOAD_AUDIO, "audio_file", "live.mp3",
                new byte[4096], "lecture_id", LIVE_LECTURE, "duration", 3).getJSONObject("data");
        waitPlaying(clip.getString("content"));
        room.leave();
    }
}
