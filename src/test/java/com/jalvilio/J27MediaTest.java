/*
 * Checks, as a new listener in the live lecture, how picture, video and text rows respond to taps.
 * The room is scrolled up first, and seed messages are then found by id: 1306 and 1309 are
 * pictures, 1307 is a video and 1301 is text. Tapping a picture must start the gallery with all
 * the room's pictures in order, positioned on the tapped one. The video's play button must pass
 * the lecture name and the fields from the video's JSON content. A long press and copy must put
 * the row's text on the clipboard.
 */
package com.jalvilio;

import static org.junit.Assert.assertEquals;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import com.jalvilio.activity.ClassShowImageViewpagerActivity;
import com.jalvilio.activity.ClassVideoPlayerActivity;
import com.jalvilio.util.JsonUtils;
import com.lizhiweike.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.List;

/** J27: from the talk room a listener opens the pictures and a video, and copies a text row. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class J27MediaTest {

    @Test
    public void listenerOpensPicturesAndVideoAndCopiesText() throws Exception {
        JobSupport.setUp();
        JobSupport.logIn(JobSupport.newPhone());
        TalkRoomSteps.Room room = TalkRoomSteps.open(TalkRoomSteps.LIVE_LECTURE);
        room.press(R.id.activity_class_talking_up_btn);
        // The expected list keeps message order, 1306 before 1309.
        List<String> pictures = Arrays.asList(room.message(1306).getContent(), room.message(1309).getContent());
        // a picture opens the gallery of the room's pictures at that picture
        room.tap(room.indexOf(1309), R.id.item_talking_speaking_taking_layout);
        Intent gallery = JobSupport.started(ClassShowImageViewpagerActivity.class);
        assertEquals(pictures, gallery.getStringArrayListExtra("urls"));
        // 1309 is the second of two pictures, so the title reads "2/2".
        assertEquals("2/2", JobSupport.text(JobSupport.start(gallery), R.id.view_title_bar_title));

        // a video row's play button opens the player on its video
        String video = room.message(1307).getContent();
        room.tap(room.indexOf(1307), R.id.item_talking_speaking_taking_video_play);
        Intent player = JobSupport.started(ClassVideoPlayerActivity.class);
        // The player title is the lecture's name, not anything from the message.
        assertEquals(JobSupport.lecture(TalkRoomSteps.LIVE_LECTURE).getString("name"), player.getStringExtra("title"));
        // thumb_url and video_url are read out of the content JSON, with "" when missing.
        assertEquals(JsonUtils.getString(video, "thumb_url", ""), player.getStringExtra("thumb_url"));
        assertEquals(JsonUtils.getString(video, "video_url", ""), player.getStringExtra("video_url"));

        // a long press copies a text row
        room.row(room.indexOf(1301)).findViewById(R.id.item_talking_speaking_taking_layout).performLongClick();
        JobSupport.dialog().findViewById(R.id.dialog_talking_long_click_text_btn).performClick();
        Context context = RuntimeEnvironment.getApplication();
        // The clipboard holds the same content as message 1301.
        assertEquals(room.message(1301).getContent(), ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
    }
}
