package com.jalvilio;

import static com.jalvilio.JobSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.jalvilio.activity.ImageClipActivity;
import com.jalvilio.model.TalkingMessageInfo;
import com.lizhiweike.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.List;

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
        JobSupport.logIn(TalkRoomSteps.LECTURER_PHONE);
        lecture = TalkRoomSteps.newLecture(TalkRoomSteps.appSession(), "J21 图片", "picture", -60, 60);
        room = TalkRoomSteps.open(lecture);
        room.press(R.id.view_talking_bottom_manage_btn);
    }

    /** Taps the picture button and a choice of its dialog; returns what it started. */
    private ShadowActivity.IntentForResult choose(int choice) throws InterruptedException {
        room.press(R.id.view_talking_bottom_class_btn);
        ShadowDialog.getLatestDialog().findViewById(choice).performClick();
        return shadowOf(room.activity).getNextStartedActivityForResult();
    }

    /**
     * The device's media store: a camera request with a file:// output is handed to it on newer
     * Android (Intent.migrateExtraStreamToClipData); it answers with the file's own URI.
     */
    public static class DeviceMediaStore extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static File image(File file, int color) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The crop screen opened for request 4 is confirmed; its result goes back to the room. */
    private void crop() throws Exception {
        ShadowActivity.IntentForResult clip = shadowOf(room.activity).getNextStartedActivityForResult();
        assertEquals(ImageClipActivity.class.getName(), clip.intent.getComponent().getClassName());
        assertEquals(4, clip.requestCode);
        ActivityController<ImageClipActivity> screen = Robolectric.buildActivity(ImageClipActivity.class, clip.intent).setup();
        screen.get().findViewById(R.id.view_title_bar_right).performClick();
        shadowOf(room.activity).receiveResult(clip.intent, shadowOf(screen.get()).getResultCode(), shadowOf(screen.get()).getResultIntent());
    }

    /** The picture row appears, and the stand-in serves its square crop. */
    private void sentPictureArrives(int count) throws Exception {
        waitFor("the picture row", () -> room.rows().size() == count);
        TalkingMessageInfo row = room.rows().get(count - 1);
        assertEquals("picture", row.getMessage_type());
        List<JSONObject> sent = TalkRoomSteps.messages(TalkRoomSteps.appSession(), lecture);
        assertEquals(row.getContent(), sent.get(count - 1).getString("content"));
        Bitmap served = BitmapFactory.decodeStream(new URL(row.getContent()).openStream());
        assertEquals(200, served.getWidth());
        assertEquals(200, served.getHeight());
    }

    @Test
    public void lecturerSendsAPictureFromTheGallery() throws Exception {
        ShadowActivity.IntentForResult pick = choose(R.id.choose_gallery);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(1, pick.requestCode);
        File png = image(new File(context.getCacheDir(), "board.png"), Color.BLUE);
        shadowOf(room.activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        crop();
        sentPictureArrives(1);
    }

    @Test
    public void cameraPhotoIsSentAndAFileThatIsNoPictureIsRefused() throws Exception {
        Robolectric.setupContentProvider(DeviceMediaStore.class, MediaStore.AUTHORITY);
        ShadowActivity.IntentForResult shot = choose(R.id.choose_camera);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        image(new File(output.getPath()), Color.RED);
        shadowOf(room.activity).receiveResult(shot.intent, Activity.RESULT_OK, null);
        crop();
        sentPictureArrives(1);
        assertNull(JobSupport.lastToast());

        JobSupport.forgetStarted();
        while (shadowOf(room.activity).getNextStartedActivityForResult() != null) {
            // dropped
        }
        ShadowActivity.IntentForResult pick = choose(R.id.choose_gallery);
        File text = new File(context.getCacheDir(), "notes.txt");
        try (FileOutputStream out = new FileOutputStream(text)) {
            out.write("not a picture".getBytes("UTF-8"));
        }
        shadowOf(room.activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(text)));
        JobSupport.pass(10);
        assertEquals(context.getString(R.string.fail_to_get_the_album), JobSupport.lastToast());
        assertNull(shadowOf(room.activity).getNextStartedActivityForResult());
        assertEquals(1, room.rows().size());
    }
}
