package com.jalvilio;

import static com.jalvilio.JobSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SearchRecentSuggestionsProvider;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.jalvilio.activity.ImageClipActivity;
import com.lizhiweike.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;

/** J21: a lecturer sends a picture from the gallery or the camera through the crop screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class J21SendPictureTest {

    private Context context;
    private TalkRoomSteps.Room room;
    private int lecture;

    @Before
    public void setUp() throws Exception {
        TalkRoomSteps.setUp();
        context = RuntimeEnvironment.getApplication();
        lecture = TalkRoomSteps.lecturersLecture("J21", "picture", -60);
        room = TalkRoomSteps.open(lecture);
        room.press(R.id.view_talking_bottom_manage_btn);
    }

    /** The device's media store, given a file:// camera output first on newer Android: it gives the file back. */
    public static class DeviceMediaStore extends SearchRecentSuggestionsProvider {
        public DeviceMediaStore() {
            setupSuggestions(MediaStore.AUTHORITY, DATABASE_MODE_QUERIES);
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }
    }

    /** Taps the picture button and a choice of its dialog. */
    private ShadowActivity.IntentForResult choose(int choice) throws InterruptedException {
        room.press(R.id.view_talking_bottom_class_btn);
        ShadowDialog.getLatestDialog().findViewById(choice).performClick();
        return shadowOf(room.activity).getNextStartedActivityForResult();
    }

    /** Writes a 300x200 PNG, or text, to the file. */
    private static Uri write(File file, boolean picture) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (picture) {
                Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            } else {
                out.write("not a picture".getBytes("UTF-8"));
            }
        }
        return Uri.fromFile(file);
    }

    /** The crop screen (request 4) confirmed: row n appears, and the stand-in serves the square crop. */
    private void cropAndSend(int n) throws Exception {
        ShadowActivity.IntentForResult clip = shadowOf(room.activity).getNextStartedActivityForResult();
        assertEquals(4, clip.requestCode);
        Activity screen = Robolectric.buildActivity(ImageClipActivity.class, clip.intent).setup().get();
        screen.findViewById(R.id.view_title_bar_right).performClick();
        shadowOf(room.activity).receiveResult(clip.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        waitFor("the picture row", () -> room.rows().size() == n);
        assertEquals(room.last().getContent(), TalkRoomSteps.messages(TalkRoomSteps.appSession(), lecture).get(n - 1).getString("content"));
        Bitmap served = BitmapFactory.decodeStream(new URL(room.last().getContent()).openStream());
        assertEquals(200, served.getWidth());
        assertEquals(200, served.getHeight());
    }

    @Test
    public void lecturerSendsPicturesFromGalleryAndCameraButNoOtherFile() throws Exception {
        ShadowActivity.IntentForResult pick = choose(R.id.choose_gallery);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        Uri png = write(new File(context.getCacheDir(), "board.png"), true);
        shadowOf(room.activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(png));
        cropAndSend(1);

        Robolectric.setupContentProvider(DeviceMediaStore.class, MediaStore.AUTHORITY);
        ShadowActivity.IntentForResult shot = choose(R.id.choose_camera);
        write(new File(((Uri) shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), true);
        shadowOf(room.activity).receiveResult(shot.intent, Activity.RESULT_OK, null);
        cropAndSend(2);
        assertNull(JobSupport.lastToast());

        pick = choose(R.id.choose_gallery);
        Uri text = write(new File(context.getCacheDir(), "notes.txt"), false);
        shadowOf(room.activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(text));
        JobSupport.pass(10);
        assertEquals(context.getString(R.string.fail_to_get_the_album), JobSupport.lastToast());
        assertNull(JobSupport.nextStarted(room.activity));
        assertEquals(2, room.rows().size());
    }
}
