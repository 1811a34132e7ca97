package com.jalvilio;

import static com.jalvilio.TalkRoomSteps.LIVE_LECTURE;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.dou361.ijkplayer.widget.PlayerView;
import com.jalvilio.activity.ClassShowImageViewpagerActivity;
import com.jalvilio.activity.ClassVideoPlayerActivity;
import com.jalvilio.config.ApiUrls;
import com.jalvilio.model.TalkingMessageInfo;
import com.jalvilio.util.JsonUtils;
import com.lizhiweike.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** J27: from the talk room a listener opens the pictures and a video, and copies a text row. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class J27MediaTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        TalkRoomSteps.setUp();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void listenerOpensPicturesAndVideoAndCopiesText() throws Exception {
        JobSupport.logIn(TalkRoomSteps.newPhone());
        TalkRoomSteps.Room room = TalkRoomSteps.open(LIVE_LECTURE);
        room.press(R.id.activity_class_talking_up_btn);
        List<String> pictures = new ArrayList<>();
        for (TalkingMessageInfo m : room.rows()) {
            if (m.getMessage_type().equals("picture")) {
                pictures.add(m.getContent());
            }
        }

        // a picture opens the gallery of the room's pictures at that picture
        room.tap(room.indexOf(1309), R.id.item_talking_speaking_taking_layout);
        Intent gallery = shadowOf(room.activity).getNextStartedActivity();
        assertEquals(ClassShowImageViewpagerActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(pictures, gallery.getStringArrayListExtra("urls"));
        Activity shown = Robolectric.buildActivity(ClassShowImageViewpagerActivity.class, gallery).setup().get();
        assertEquals(pictures.indexOf(room.rows().get(room.indexOf(1309)).getContent()),
                ((ViewPager) shown.findViewById(R.id.activity_class_picture_list_viewpager_viewpager)).getCurrentItem());
        assertEquals(gallery.getIntExtra("index", -1) + 1 + "/" + pictures.size(), ((TextView) shown.findViewById(R.id.view_title_bar_title)).getText().toString());

        // a video row's play button opens the player on its video
        String video = room.rows().get(room.indexOf(1307)).getContent();
        room.tap(room.indexOf(1307), R.id.item_talking_speaking_taking_video_play);
        Intent player = shadowOf(room.activity).getNextStartedActivity();
        assertEquals(ClassVideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        String name = TalkRoomSteps.call(TalkRoomSteps.appSession(), ApiUrls.LECTURE_DETAIL, "id", "" + LIVE_LECTURE).getJSONObject("data").getString("name");
        assertEquals(name, player.getStringExtra("title"));
        assertEquals(JsonUtils.getString(video, "thumb_url", ""), player.getStringExtra("thumb_url"));
        Activity playing = Robolectric.buildActivity(ClassVideoPlayerActivity.class, player).setup().get();
        assertEquals(JsonUtils.getString(video, "video_url", ""), ((PlayerView) TalkRoomSteps.get(playing, "player")).getPlaySource());

        // a long press copies a text row
        room.row(room.indexOf(1301)).findViewById(R.id.item_talking_speaking_taking_layout).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_talking_long_click_text_btn).performClick();
        assertEquals("今天先复习上节课。", ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
    }
}
