package com.jalvilio;

import static com.jalvilio.JobSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.TextView;

import com.jalvilio.common.util.AudioRecordManager;
import com.jalvilio.model.TalkingMessageInfo;
import com.jalvilio.net.UserSession;
import com.lizhiweike.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.List;

/** J19: a lecturer records, listens, records again and sends voice; short clips, full minutes, failed uploads. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class J19RecordVoiceTest {

    private Context context;
    private TalkRoomSteps.Room room;
    private int lecture;

    @Before
    public void setUp() throws Exception {
        TalkRoomSteps.setUp();
        context = RuntimeEnvironment.getApplication();
        JobSupport.logIn(TalkRoomSteps.LECTURER_PHONE);
        lecture = TalkRoomSteps.newLecture(TalkRoomSteps.appSession(), "J19 语音", "picture", -60, 60);
        room = TalkRoomSteps.open(lecture);
        room.press(R.id.view_talking_bottom_audio_btn);
    }

    private void tap(int id) {
        room.activity.findViewById(id).performClick();
        JobSupport.pass(10);
    }

    private String tips() {
        return ((TextView) room.activity.findViewById(R.id.view_talking_bottom_audio_layout_tips_text)).getText().toString();
    }

    /**
     * The recorder writes real frames as time passes; its timer thread counts real seconds, so the
     * count it has reached is set here for the seconds that pass.
     */
    private File recordFor(int seconds) throws InterruptedException {
        File file = new File(context.getFilesDir(), AudioRecordManager.getFilePath());
        waitFor("the recording", () -> file.length() >= 2048);
        TalkRoomSteps.set(room.activity, "recordSeconds", seconds);
        return file;
    }

    private TalkingMessageInfo lastRow() {
        List<TalkingMessageInfo> rows = room.rows();
        return rows.isEmpty() ? null : rows.get(rows.size() - 1);
    }

    private void waitForSentRow() throws InterruptedException {
        waitFor("the uploaded clip's row", () -> lastRow() != null && lastRow().getMessage_id() > 0);
    }

    private List<JSONObject> onStandIn() throws Exception {
        return TalkRoomSteps.messages(TalkRoomSteps.appSession(), lecture);
    }

    @Test
    public void lecturerRecordsListensRecordsAgainAndSends() throws Exception {
        tap(R.id.view_talking_bottom_audio_record_btn);
        File first = recordFor(4);
        tap(R.id.view_talking_bottom_audio_record_btn);
        assertEquals(String.format(context.getString(R.string.audio_can_be_sent_tips), 4), tips());
        tap(R.id.view_talking_bottom_audio_listen_btn);
        MediaPlayer media = (MediaPlayer) TalkRoomSteps.get(room.player, "mediaPlayer");
        waitFor("the clip to play back", () -> media.isPlaying());
        assertEquals(DataSource.toDataSource(first.getPath()), shadowOf(media).getDataSource());
        tap(R.id.view_talking_bottom_audio_record_again_btn);
        assertEquals(context.getString(R.string.tap_icon_to_start_recording), tips());
        assertTrue(room.rows().isEmpty());

        tap(R.id.view_talking_bottom_audio_record_btn);
        recordFor(3);
        tap(R.id.view_talking_bottom_audio_record_btn);
        tap(R.id.view_talking_bottom_audio_record_btn);
        waitForSentRow();
        assertEquals(1, room.rows().size());
        assertEquals("audio", lastRow().getMessage_type());
        assertEquals(3, lastRow().getLength());
        List<JSONObject> sent = onStandIn();
        assertEquals(1, sent.size());
        assertEquals(lastRow().getContent(), sent.get(0).getString("content"));
        assertEquals(3, sent.get(0).getInt("length"));
    }

    @Test
    public void shortClipIsRefusedAndAFailedUploadIsResent() throws Exception {
        tap(R.id.view_talking_bottom_audio_record_btn);
        recordFor(2);
        tap(R.id.view_talking_bottom_audio_record_btn);
        tap(R.id.view_talking_bottom_audio_record_btn);
        assertEquals(context.getString(R.string.please_send_more_than_2_seconds_of_voice), JobSupport.lastToast());
        assertTrue(room.rows().isEmpty());

        // the stand-in refuses the upload (no session): the clip stays with a resend button
        tap(R.id.view_talking_bottom_audio_record_btn);
        recordFor(3);
        tap(R.id.view_talking_bottom_audio_record_btn);
        String session = TalkRoomSteps.appSession();
        UserSession.clearCookies(context);
        tap(R.id.view_talking_bottom_audio_record_btn);
        waitFor("the failed clip", () -> lastRow() != null && lastRow().getSendStatus() == -1);
        assertEquals(context.getString(R.string.fail_to_upload_audio), JobSupport.lastToast());
        assertEquals(1, room.rows().size());
        View resend = room.row(0).findViewById(R.id.item_talking_speaking_left_resend_failed_audio_btn);
        assertEquals(View.VISIBLE, resend.getVisibility());
        UserSession.saveCookies(context, session);
        resend.performClick();
        waitForSentRow();
        assertEquals(1, room.rows().size());
        assertEquals(3, onStandIn().get(0).getInt("length"));
    }

    @Test
    public void fullMinuteGoesOutAndRecordingGoesOn() throws Exception {
        tap(R.id.view_talking_bottom_audio_record_btn);
        String first = AudioRecordManager.getFilePath();
        recordFor(59);
        // the timer's next second ends the minute: the clip is sent and a new one starts
        waitFor("the next clip", () -> !first.equals(AudioRecordManager.getFilePath()));
        waitForSentRow();
        assertEquals(60, lastRow().getLength());
        assertEquals(60, onStandIn().get(0).getInt("length"));
        assertTrue(AudioRecordManager.isRecording(context));
        room.leave();
        assertFalse(AudioRecordManager.isRecording(context));
    }
}
