/*
 * Tests voice recording in a lecturer's talk room under Robolectric. setUp creates the lecture,
 * opens the room, and switches the bottom bar to audio. record starts the recorder, waits for
 * bytes in its file, overwrites the activity's recordSeconds field to set the elapsed time, and
 * pauses; pressing the record button again then sends the clip. sent waits for the uploaded row
 * and returns the message the server stored, so its length can be checked against the seconds that
 * were set.
 */
package com.jalvilio;

import static com.jalvilio.JobSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import com.jalvilio.activity.ClassTakingActivity;
import com.jalvilio.common.util.AudioRecordManager;
import com.jalvilio.net.UserSession;
import com.lizhiweike.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** J19: a lecturer records, listens, records again and sends voice; short clips, failed uploads, full minutes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class J19RecordVoiceTest {

    private static final int RECORD = R.id.view_talking_bottom_audio_record_btn;
    private static final int TIPS = R.id.view_talking_bottom_audio_layout_tips_text;
    private Context context;
    private TalkRoomSteps.Room room;
    private int lecture;

    @Before
    public void setUp() throws Exception {
        JobSupport.setUp();
        context = RuntimeEnvironment.getApplication();
        lecture = TalkRoomSteps.lecturersLecture("J19", "picture", -60);
        room = TalkRoomSteps.open(lecture);
        room.press(R.id.view_talking_bottom_audio_btn);
    }

    /** Records and pauses (not at 59): the recorder writes real frames; the timer's count of real seconds is set. */
    private void record(int seconds) throws Exception {
        room.press(RECORD);
        File file = new File(context.getFilesDir(), AudioRecordManager.getFilePath());
        waitFor("the recording", () -> file.length() >= 2048);
        // Setting recordSeconds replaces real waiting: record(4) makes the screen count four
        // seconds.
        JobSupport.set(room.activity, ClassTakingActivity.class, "recordSeconds", seconds);
        // At 59 the recorder keeps running, so the timer's next tick can reach the full minute
        // that the last test needs.
        if (seconds < 59) {
            room.press(RECORD);
        }
    }

    /** The uploaded clip's row appears; returns the clip on the stand-in. */
    private JSONObject sent() throws Exception {
        waitFor("the uploaded clip's row", () -> room.last() != null && room.last().getMessage_id() > 0);
        // Exactly one row: a resent clip must reuse its failed row rather than add a new one.
        assertEquals(1, room.rows().size());
        return TalkRoomSteps.messages(JobSupport.Client.app(), lecture).get(0);
    }

    @Test
    public void lecturerRecordsListensRecordsAgainAndSends() throws Exception {
        record(4);
        // The tip is filled in with the 4 seconds that were set.
        assertEquals(String.format(context.getString(R.string.audio_can_be_sent_tips), 4), room.text(TIPS));
        room.press(R.id.view_talking_bottom_audio_listen_btn);
        waitFor("the clip to play back", () -> room.player.isPlaying(context));
        room.press(R.id.view_talking_bottom_audio_record_again_btn);
        assertEquals(context.getString(R.string.tap_icon_to_start_recording), room.text(TIPS));

        record(3);
        // Pressing record while paused sends the clip, whose stored length is the second take's 3
        // and not the first take's 4.
        room.press(RECORD);
        JSONObject clip = sent();
        assertEquals(room.last().getContent(), clip.getString("content"));
        assertEquals(3, clip.getInt("length"));
    }

    @Test
    public void shortClipIsRefusedAndAFailedUploadIsResent() throws Exception {
        // A 2-second clip is refused with a toast, and nothing is added to the list.
        record(2);
        room.press(RECORD);
        assertEquals(context.getString(R.string.please_send_more_than_2_seconds_of_voice), JobSupport.lastToast());
        assertTrue(room.rows().isEmpty());
        // the stand-in refuses the upload (no session): the clip stays with a resend button
        record(3);
        // The cookies are saved first so the session can be put back before the resend.
        String session = UserSession.getCookies(context);
        UserSession.clearCookies(context);
        room.press(RECORD);
        // A sendStatus of -1 marks the failed row.
        waitFor("the failed clip", () -> room.last() != null && room.last().getSendStatus() == -1);
        assertEquals(context.getString(R.string.fail_to_upload_audio), JobSupport.lastToast());
        View resend = room.row(0).findViewById(R.id.item_talking_speaking_left_resend_failed_audio_btn);
        assertEquals(View.VISIBLE, resend.getVisibility());
        UserSession.saveCookies(context, session);
        resend.performClick();
        assertEquals(3, sent().getInt("length"));
    }

    @Test
    public void fullMinuteGoesOutAndRecordingGoesOn() throws Exception {
        record(59);
        String first = AudioRecordManager.getFilePath();
        // the timer's next second ends the minute: the clip goes out and a new one starts
        waitFor("the next clip", () -> !first.equals(AudioRecordManager.getFilePath()));
        // The clip that went out has length 60: the 59 set by record plus the timer's next second.
        assertEquals(60, sent().getInt("length"));
        assertTrue(AudioRecordManager.isRecording(context));
        room.leave();
        // Leaving the room stops the recorder that the full minute had restarted.
        assertFalse(AudioRecordManager.isRecording(context));
    }
}
