/*
 * Drives the settings screen through three user flows: logging out, checking for an app update,
 * and switching the display language. Each test resets shared state with JobSupport.setUp, logs in
 * a fresh account, and opens SettingsActivity either from the Me tab or by a direct intent. Logout
 * is checked in several places: the cookie store, the stored user, the next screen, and a backend
 * request that now has no session. The update test runs a real download that the app rejects, then
 * a forced update built from JSON, then the "already newest" case.
 */
package com.jalvilio;

import static com.jalvilio.JobSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.jalvilio.activity.*;
import com.jalvilio.common.util.AppUpdater;
import com.jalvilio.config.ApiUrls;
import com.jalvilio.model.AppUpdateInfo;
import com.jalvilio.net.UserSession;
import com.jalvilio.user.UserInfoDao;
import com.jalvilio.util.ObjectPrefs;
import com.lizhiweike.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** J04: settings: log out, check for an update, switch the language. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class J04SettingsTest {

    /**
     * Application context, used for string resources, the cookie store, preferences and the user
     * DAO.
     */
    private Context context;

    @Before
    public void setUp() throws Exception {
        // Runs before the context is read, so each test starts from the state JobSupport.setUp
        // prepares.
        JobSupport.setUp();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void userLogsOut() throws Exception {
        // Settings is opened from the Me tab for a result, so main can later receive that result
        // and react to the logout.
        ClassGroupMainActivity main = meTab(newPhone());
        tap(main, R.id.fragment_my_center_settings_layout);
        Intent request = startedForResult(main, SettingsActivity.class, 10002).intent;
        SettingsActivity settings = start(request);

        // Cancel keeps the session
        Dialog confirm = tapForDialog(settings.findViewById(R.id.activity_settings_logout_layout));
        // AlertDialog puts its negative button at button2 and its positive button at button1, so
        // button2 is the cancel path here.
        assertTrue(texts(confirm.getWindow().getDecorView()).contains(context.getString(R.string.logout_tips)));
        confirm(android.R.id.button2);
        assertFalse(settings.isFinishing());
        // A non-empty cookie string shows the session survived the cancel.
        assertFalse(UserSession.getCookies(context).isEmpty());

        // OK clears the cookie and the stored user; the main screen opens the login screen
        settings.findViewById(R.id.activity_settings_logout_layout).performClick();
        confirm(android.R.id.button1);
        assertTrue(settings.isFinishing());
        // After confirming, the cookie string is empty rather than null.
        assertEquals("", UserSession.getCookies(context));
        // currentUser is static and would otherwise outlive the logout in this process, so it is
        // cleared before the stored user is queried.
        UserInfoDao.currentUser = null;
        assertNull(new UserInfoDao(context).queryUser());
        // Passes the finished settings screen's result back to main, the way the request at
        // request code 10002 would return it.
        returnResult(main, request, settings);
        assertEquals(LoginActivity.class.getName(), nextStarted(main));
        // Main both starts the login screen and finishes, so Back cannot return to a logged-out
        // main screen.
        assertTrue(main.isFinishing());

        // the app sends no session any more: the stand-in asks to log in
        assertEquals(401, Client.app().answer(ApiUrls.LISTEN_RECORDS).getInt("code"));
    }

    @Test
    public void checkUpdate_unsignedDownloadDeleted_forcedNotCancelable_currentIsNewest() throws Exception {
        logIn(newPhone());
        SettingsActivity settings = start(new Intent(context, SettingsActivity.class));
        File apk = new File(settings.getExternalCacheDir(), "lizhiweike.apk");
        // Clears the activities recorded as started so far, so the null check after the download
        // only sees starts made by the update flow.
        JobSupport.forgetStarted();

        // the stand-in's newer version: the prompt, then the download with its progress
        Dialog prompt = tapForDialog(settings.findViewById(R.id.activity_settings_check_update_layout));
        assertTrue(texts(prompt.getWindow().getDecorView()).contains(context.getString(R.string.update_later)));
        // Tapping the prompt's positive button replaces it with the progress dialog, which the
        // download then drives.
        final Dialog progress = tapForDialog(prompt.findViewById(android.R.id.button1));
        ProgressBar bar = progress.findViewById(R.id.update_progress);
        waitFor("the download", () -> !progress.isShowing());
        // The bar must have reached at least 90 by the time the dialog closed, so progress was
        // reported during the download.
        assertTrue(bar.getProgress() >= 90);
        // the file is not signed as this app: deleted, not installed
        assertFalse(apk.exists());
        assertNull(shadowOf(settings.getApplication()).getNextStartedActivity());

        // a forced upgrade: no "later" and no "cancel", and the dialogs cannot be cancelled
        AppUpdateInfo forced = new Gson().fromJson("{version:'1.3',status:'upgrade',device_type:'android',app_url:'"
                + ApiUrls.BASE_URL + "/files/app-1.3.apk'}", AppUpdateInfo.class);
        // The AppUpdateInfo is built by hand, so this check bypasses the backend and shows the
        // prompt for a status of upgrade.
        new AppUpdater(settings, forced, 1).checkUpdate();
        prompt = dialog();
        // A forced update must not be dismissable with Back or an outside touch, and its negative
        // button must be hidden on both dialogs.
        assertFalse(shadowOf(prompt).isCancelable());
        assertFalse(prompt.findViewById(android.R.id.button2).isShown());
        final Dialog forcedProgress = tapForDialog(prompt.findViewById(android.R.id.button1));
        assertFalse(shadowOf(forcedProgress).isCancelable());
        assertFalse(forcedProgress.findViewById(android.R.id.button2).isShown());
        waitFor("the download", () -> !forcedProgress.isShowing());
        assertFalse(apk.exists());

        // the app is current: "newest version"
        installedVersion("1.2.0");
        settings.findViewById(R.id.activity_settings_check_update_layout).performClick();
        waitFor("the message", () -> lastToast() != null);
        assertEquals(context.getString(R.string.newest_app_version_tips), lastToast());
    }

    /**
     * Runs in a Chinese locale, so the first tap switches to English and the second switches back.
     */
    @Test
    @Config(qualifiers = "zh")
    public void languageSwitchesToEnglishAndBack() throws Exception {
        logIn(newPhone());
        SettingsActivity settings = start(new Intent(context, SettingsActivity.class));

        settings.findViewById(R.id.activity_settings_change_language_layout).performClick();
        // The first tap stores en_US under app_language, and the restarted main screen shows the
        // English tab label.
        assertEquals("en_US", ObjectPrefs.getValue(context, "app_language", ""));
        assertEquals("Home", mainTabText(shadowOf(settings).getNextStartedActivity()));

        settings.findViewById(R.id.activity_settings_change_language_layout).performClick();
        // Switching back stores an empty string rather than removing the key, so the default
        // argument cannot hide a missing write.
        assertEquals("", ObjectPrefs.getValue(context, "app_language", ""));
        assertEquals("首页", mainTabText(shadowOf(settings).getNextStartedActivity()));
    }

    /** Opens the main screen as the settings restart it, and reads its Home tab. */
    private static String mainTabText(Intent restart) {
        // The restart must target the main screen and carry FLAG_ACTIVITY_CLEAR_TOP, tested as a
        // bit in the flags mask, so older screens are cleared from the stack.
        assertEquals(ClassGroupMainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        return text(start(restart), R.id.activity_main_bottom_home_txt);
    }
}
