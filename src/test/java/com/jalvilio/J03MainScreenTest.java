package com.jalvilio;

import static com.jalvilio.JobSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;

import com.jalvilio.activity.ClassGroupMainActivity;
import com.jalvilio.activity.ClassSearchActivity;
import com.jalvilio.activity.EditProfileActivity;
import com.lizhiweike.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.security.Permission;

/** J03: the main screen after login: Home and Me tabs, search on Home, the update check, back twice to leave. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class J03MainScreenTest {

    @Before
    public void setUp() throws Exception {
        JobSupport.setUp();
    }

    @Test
    public void newUserUsesTheMainScreen() throws Exception {
        ClassGroupMainActivity main = logInToMain(newPhone());
        View search = main.findViewById(R.id.view_title_bar_right);

        // the stand-in has a newer version: the update prompt; the user puts it off
        waitFor("the update prompt", () -> dialog() instanceof AlertDialog);
        Dialog prompt = dialog();
        assertTrue(texts(prompt.getWindow().getDecorView()).contains(main.getString(R.string.new_version) + "1.2.0"));
        confirm(android.R.id.button2);
        assertFalse(prompt.isShowing());

        // Home: the search button, which opens the search
        assertTrue(search.isShown());
        search.performClick();
        assertEquals(ClassSearchActivity.class.getName(), nextStarted(main));

        // Me: the user, no search button; Home again brings it back
        tap(main, R.id.activity_main_bottom_me_layout);
        assertTrue(main.findViewById(R.id.fragment_my_center_settings_layout).isShown());
        assertFalse(search.isShown());
        assertTrue(texts(main.getWindow().getDecorView()).contains(main.getString(R.string.profile)));
        tap(main, R.id.activity_main_bottom_home_layout);
        assertFalse(main.findViewById(R.id.fragment_my_center_settings_layout).isShown());
        assertTrue(search.isShown());

        // back once: the press-again message; twice: the app leaves (its process ends)
        pressBack(main);
        assertEquals(main.getString(R.string.press_again_to_exit), lastToast());
        assertFalse(main.isFinishing());
        assertEquals("exit 0", exitOf(main));
        assertTrue(main.isFinishing());
    }

    @Test
    public void updateCheckAtStartIsSilentWhenTheAppIsCurrent() throws Exception {
        installedVersion("1.2.0");
        ClassGroupMainActivity main = logInToMain(newPhone());
        settle();
        assertTrue(main.findViewById(R.id.activity_main_bottom_home_txt).isShown());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof AlertDialog);
        }
        assertNull(lastToast());
    }

    @Test
    public void profileEditedWhileTheMainScreenWasMadeAnewComesBackWithoutACrash() throws Exception {
        logIn(newPhone());
        Intent start = started(ClassGroupMainActivity.class);
        ActivityController<ClassGroupMainActivity> controller = Robolectric.buildActivity(ClassGroupMainActivity.class, start).setup();
        tap(controller.get(), R.id.activity_main_bottom_me_layout);
        tap(controller.get(), R.id.fragment_my_center_edit_profile_layout);
        Intent edit = startedForResult(controller.get(), EditProfileActivity.class, 10000).intent;
        // the system ends the main screen behind the profile editor and makes it anew for the result
        Bundle state = new Bundle();
        controller.pause().saveInstanceState(state).stop().destroy();
        ClassGroupMainActivity main = Robolectric.buildActivity(ClassGroupMainActivity.class, start).setup(state).get();
        shadowOf(main).receiveResult(edit, Activity.RESULT_OK, null);
        tap(main, R.id.activity_main_bottom_me_layout);
        assertTrue(main.findViewById(R.id.fragment_my_center_settings_layout).isShown());
    }

    /** The back key, pressed and released. */
    private static void pressBack(ClassGroupMainActivity main) {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        pass(100);
    }

    /** Presses back and returns how the process was asked to end (System.exit is stopped here). */
    private static String exitOf(ClassGroupMainActivity main) {
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
                // all allowed
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            pressBack(main);
            return null;
        } catch (SecurityException e) {
            return e.getMessage();
        } finally {
            System.setSecurityManager(before);
        }
    }
}
