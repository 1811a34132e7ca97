/*
 * Sends pictures through the lecturer's picture button and answers the resulting activity requests
 * the way a gallery or a camera would. setUp opens the lecturer's room and presses the manage
 * button once for the whole test. choose taps the picture button and one dialog choice, then hands
 * back the activity request that the tap started. cropAndSend confirms the crop screen, waits for
 * the expected row count, and downloads the image the row points to, checking both its URL and its
 * size. A file that is not a picture must end with a toast, with no crop screen and no new row.
 */
package com.jalvilio;

import static com.jalvilio.JobSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import com.lizhiweike.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

/** J21: a lecturer sends a picture from the gallery or the camera through the crop screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class J21SendPictureTest {

    private Context context;
    private TalkRoomSteps.Room room;
    private int lecture;

    @Before
    public void setUp() throws Exception {
        JobSupport.setUp();
        context = RuntimeEnvironment.getApplication();
        lecture = TalkRoomSteps.lecturersLecture("J21", "picture", -60);
        room = TalkRoomSteps.open(lecture);
        // Pressed once here, because every choose call later relies on the picture button that
        // this step exposes.
        room.press(R.id.view_talking_bottom_manage_btn);
    }

    /** Taps the picture button and a choice of its dialog. */
    private ShadowActivity.IntentForResult choose(int choice) throws InterruptedException {
        room.press(R.id.view_talking_bottom_class_btn);
        JobSupport.dialog().findViewById(choice).performClick();
        // getNextStartedActivityForResult removes the request it returns, so each choose call sees
        // only the request its own tap started.
        return shadowOf(room.activity).getNextStartedActivityForResult();
    }

    /** The crop screen (request 4) confirmed: row n appears, and the stand-in serves the square crop of the 300x200 picture. */
    private void cropAndSend(int n) throws Exception {
        JobSupport.clip(room.activity);
        // An exact count is awaited, so calls pass 1 and then 2 as rows build up.
        waitFor("the picture row", () -> room.rows().size() == n);
        // Index n - 1 is the n-th message, and its content must be the same URL the row shows.
        assertEquals(room.last().getContent(), TalkRoomSteps.messages(JobSupport.Client.app(), lecture).get(n - 1).getString("content"));
        // The picture is fetched from its served URL and decoded, so the size checks apply to what
        // was actually stored.
        Bitmap served = BitmapFactory.decodeStream(new URL(room.last().getContent()).openStream());
        assertEquals(200, served.getWidth());
        assertEquals(200, served.getHeight());
    }

    @Test
    public void lecturerSendsPicturesFromGalleryAndCameraButNoOtherFile() throws Exception {
        ShadowActivity.IntentForResult pick = choose(R.id.choose_gallery);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File png = JobSupport.picture(new File(context.getCacheDir(), "board.png"), Color.WHITE);
        // A gallery answers with RESULT_OK and the chosen file's Uri as the intent data.
        shadowOf(room.activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        cropAndSend(1);

        JobSupport.DeviceMediaStore.install();
        ShadowActivity.IntentForResult shot = choose(R.id.choose_camera);
        // The camera is expected to write to the Uri the app put in EXTRA_OUTPUT, so the test
        // writes the picture to that path itself.
        JobSupport.picture(new File(((Uri) shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), Color.WHITE);
        // The result intent is null, as the picture is already at the output path.
        shadowOf(room.activity).receiveResult(shot.intent, Activity.RESULT_OK, null);
        cropAndSend(2);
        // Neither picture raised a toast.
        assertNull(JobSupport.lastToast());

        pick = choose(R.id.choose_gallery);
        File text = new File(context.getCacheDir(), "notes.txt");
        Files.write(text.toPath(), "not a picture".getBytes());
        shadowOf(room.activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(text)));
        // Lets queued work run so the refusal has time to happen.
        JobSupport.pass(10);
        assertEquals(context.getString(R.string.fail_to_get_the_album), JobSupport.lastToast());
        // No crop screen was started for the text file, and the row count stays at the two
        // pictures.
        assertNull(JobSupport.nextStarted(room.activity));
        assertEquals(2, room.rows().size());
    }
}
