/*
 * Exercises the profile editor that a new user opens from the Me tab: saving the name and
 * introduction, the order of the form's refusals, and an avatar taken by camera or picked from the
 * gallery, then clipped and uploaded. setUp starts the editor from the intent main asked for with
 * request code 10000. Each test keeps that request so returnResult can hand the editor's result
 * back to main. Results are checked on the Me tab, in the locally stored user and in the user the
 * API returns.
 */
package com.jalvilio;

import static com.jalvilio.JobSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.jalvilio.activity.*;
import com.jalvilio.config.ApiUrls;
import com.jalvilio.model.UserInfo;
import com.jalvilio.user.UserInfoDao;
import com.lizhiweike.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;

/** J37: edit the profile (its checks, the save) and the avatar (camera or gallery, clip, upload). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class J37EditProfileTest {

    private Context context;
    private ClassGroupMainActivity main;
    private Intent request;
    private EditProfileActivity edit;

    @Before
    public void setUp() throws Exception {
        JobSupport.setUp();
        context = RuntimeEnvironment.getApplication();
        // newPhone builds a number from the clock, so each run logs in as a user with no
        // introduction and no V mark.
        main = meTab(newPhone());
        tap(main, R.id.fragment_my_center_edit_profile_layout);
        request = startedForResult(main, EditProfileActivity.class, 10000).intent;
        edit = start(request);
    }

    @Test
    public void newUserSavesNameAndIntroduction() throws Exception {
        // a new user: no introduction, no V mark, no certification button
        assertFalse(main.findViewById(R.id.fragment_my_center_introduction).isShown());
        assertFalse(main.findViewById(R.id.fragment_my_center_vip_logo).isShown());
        assertFalse(edit.findViewById(R.id.activity_edit_profile_apply_for_v_auth).isShown());
        type(edit, R.id.activity_edit_profile_name, "小新");
        type(edit, R.id.activity_edit_profile_introduction, "周末听课");
        edit.findViewById(R.id.activity_edit_profile_submit).performClick();
        // The save goes over HTTP on a background thread; waitFor runs the main looper until the
        // editor finishes itself.
        waitFor("the save", edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());

        // the Me tab shows it, the user is stored, the stand-in has it
        returnResult(main, request, edit);
        assertEquals("小新", text(main, R.id.fragment_my_center_name));
        assertEquals("周末听课", text(main, R.id.fragment_my_center_introduction));
        assertTrue(main.findViewById(R.id.fragment_my_center_introduction).isShown());
        UserInfo stored = stored();
        assertEquals("小新 周末听课", stored.getNickname() + " " + stored.getIntroduction());
        JSONObject server = server(stored);
        assertEquals("小新 周末听课", server.getString("nickname") + " " + server.getString("introduction"));
    }

    @Test
    public void checksRunInTheirOrder() throws Exception {
        // The name is blank and the contacts are empty; the nickname message comes first, so
        // whitespace alone counts as no name.
        type(edit, R.id.activity_edit_profile_name, "  ");
        type(edit, R.id.activity_edit_profile_contacts, "");
        assertEquals(context.getString(R.string.please_enter_your_nickname), submitRefused());
        // This name has 21 characters, one more than is accepted below. The refusal is still about
        // the empty phone, so missing fields are checked before lengths.
        type(edit, R.id.activity_edit_profile_name, "一二三四五六七八九十一二三四五六七八九十一");
        assertEquals(context.getString(R.string.please_enter_your_telephone), submitRefused());
        type(edit, R.id.activity_edit_profile_contacts, "138 0000 0000");
        assertEquals(context.getString(R.string.please_enter_your_introduction), submitRefused());
        type(edit, R.id.activity_edit_profile_introduction, "周末听课");
        assertEquals(context.getString(R.string.nickname_is_too_long), submitRefused());
        // Exactly 20 characters passes the nickname length check, leaving the 13-character phone
        // value, spaces included, as the next refusal.
        type(edit, R.id.activity_edit_profile_name, "一二三四五六七八九十一二三四五六七八九十");
        assertEquals(context.getString(R.string.telephone_length_is_wrong), submitRefused());
    }

    @Test
    public void avatarFromTheCameraIsClippedUploadedAndShown() throws Exception {
        // Registers a provider under the media store authority. The camera intent with a file
        // output asks it to scan that file, and it answers with the same file.
        DeviceMediaStore.install();
        tapForDialog(edit.findViewById(R.id.activity_edit_profile_headimg_layout)).findViewById(R.id.choose_camera).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // the camera takes a picture into the file it was given
        picture(new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 0xff3366cc);
        // The camera result carries no data intent, so the picture can only be found through the
        // file the editor named.
        shadowOf(edit).receiveResult(camera.intent, Activity.RESULT_OK, null);

        clip(edit);
        waitFor("the upload", edit::isFinishing);
        returnResult(main, request, edit);

        UserInfo stored = stored();
        // The avatar URL must lie under the API's /files/ path and name the clipped image.
        assertTrue(stored.getAvatar().startsWith(ApiUrls.BASE_URL + "/files/") && stored.getAvatar().contains("clip_"));
        assertEquals(stored.getAvatar(), server(stored).getString("avatar"));
        // The Me tab's image must end up drawing the colour the camera wrote.
        waitForColor(main.findViewById(R.id.fragment_my_center_img), 0xff3366cc);
    }

    @Test
    public void galleryPicture_anUnreadableOneIsRefused() throws Exception {
        tapForDialog(edit.findViewById(R.id.activity_edit_profile_headimg_layout)).findViewById(R.id.choose_gallery).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());

        File notes = new File(context.getCacheDir(), "notes.txt");
        Files.write(notes.toPath(), "not a picture".getBytes());
        shadowOf(edit).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notes)));
        // Gives the looper time to try the file and show the refusal toast.
        pass(100);
        assertEquals(context.getString(R.string.fail_to_get_the_album), lastToast());
        // After an unreadable file nothing is started for a result, so the clip screen never
        // opens.
        assertNull(shadowOf(edit).getNextStartedActivityForResult());

        File picture = picture(new File(context.getCacheDir(), "pick.png"), 0xff22aa44);
        shadowOf(edit).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The clip screen gets filesDir/tmp.png with request code 4, not the path of the picked
        // file.
        assertEquals(new File(context.getFilesDir(), "tmp.png").getPath(),
                startedForResult(edit, ImageClipActivity.class, 4).intent.getStringExtra("photoPathExtraKey"));
    }

    @Test
    public void cameraPhotoSurvivesTheScreenRecreatedWhileTheCameraIsInFront() throws Exception {
        cameraPhotoSurvivesRecreation(EditProfileActivity.class, request, R.id.activity_edit_profile_headimg_layout);
    }

    /** Waits until the view's centre draws the colour, as a JPEG keeps it (images load, then fade in). */
    private static void waitForColor(final View view, final int color) throws InterruptedException {
        // Each try moves the looper on 100 ms so loading and the fade can advance, then draws the
        // view into a new bitmap of its own size and samples the centre pixel.
        waitFor("the picture on screen", () -> {
            pass(100);
            Bitmap drawn = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(drawn));
            int seen = drawn.getPixel(view.getWidth() / 2, view.getHeight() / 2);
            // Shifts 0, 8 and 16 pick the three colour channels, and alpha is never compared. Each
            // channel may differ by at most 12, so 0xff3468c9 against 0xff3366cc passes, with
            // differences of 3, 2 and 1.
            for (int shift = 0; shift < 24; shift += 8) {
                if (Math.abs((seen >> shift & 0xff) - (color >> shift & 0xff)) > 12) {
                    return false;
                }
            }
            return true;
        });
    }

    private String submitRefused() {
        // A refused submit leaves the editor open, and the toast it showed is returned for the
        // caller to compare.
        tap(edit, R.id.activity_edit_profile_submit);
        assertFalse(edit.isFinishing());
        return lastToast();
    }

    private UserInfo stored() {
        // Clears the static current user, as newProcess does, before a new UserInfoDao queries the
        // stored user.
        UserInfoDao.currentUser = null;
        return new UserInfoDao(context).queryUser();
    }

    /** The user as the stand-in has it. */
    private static JSONObject server(UserInfo user) throws Exception {
        // call posts with the app's current session headers and asserts that the answer's code is
        // 0.
        return call(ApiUrls.CLASS_INFO, "id", user.getId()).getJSONObject("data");
    }
}
