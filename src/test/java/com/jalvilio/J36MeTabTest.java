/*
 * Logs in as the lecturer, opens the Me tab of the main screen, and checks the stored profile
 * shown there before tapping each row in turn. Rows that start a plain screen are checked through
 * opens, which takes the app's next started intent and asserts its class. The profile and settings
 * rows start their screens for a result and are checked by class and request code instead.
 */
package com.jalvilio;

import static com.jalvilio.JobSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;

import com.jalvilio.activity.*;
import com.lizhiweike.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** J36: the Me tab shows the stored user (a new user without introduction and V mark: J37) and each row opens its screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class J36MeTabTest {

    @Before
    public void setUp() throws Exception {
        JobSupport.setUp();
    }

    @Test
    public void lecturerSeesItselfAndOpensEachRow() throws Exception {
        // meTab logs in through the login screens, starts the main screen that the login opens,
        // and taps the bottom Me tab.
        ClassGroupMainActivity main = meTab("13800000001");
        assertEquals("王老师", text(main, R.id.fragment_my_center_name));
        assertEquals("十年一线教学，主讲编程入门", text(main, R.id.fragment_my_center_introduction));
        assertTrue(main.findViewById(R.id.fragment_my_center_introduction).isShown());
        assertTrue(main.findViewById(R.id.fragment_my_center_vip_logo).isShown());

        // The room row passes the lecturer's room id, 1, as liveroom_id; -1 here would mean the
        // extra is absent.
        assertEquals(1, opens(main, R.id.fragment_my_center_my_room_layout, ClassLiveRoomActivity.class).getIntExtra("liveroom_id", -1));
        opens(main, R.id.fragment_my_center_my_blacklist_layout, ClassBlackListActivity.class);
        opens(main, R.id.fragment_my_center_my_subscribed_liveroom_layout, MySubscribedLiveRoomActivity.class);
        opens(main, R.id.fragment_my_center_listen_records_layout, MyListenRecordsActivity.class);
        opens(main, R.id.fragment_my_center_my_redpacket_records_layout, RedPacketRecordsActivity.class);
        opens(main, R.id.fragment_my_center_withdraw_layout, WithdrawActivity.class);
        // The three article rows all open WebActivity and differ only in the url extra.
        assertEquals("http://articles.example/study-guide",
                opens(main, R.id.fragment_my_center_study_guide_layout, WebActivity.class).getStringExtra("url"));
        assertEquals("http://articles.example/contact-us",
                opens(main, R.id.fragment_my_center_contact_us_layout, WebActivity.class).getStringExtra("url"));
        assertEquals("http://articles.example/apply-for-promotion",
                opens(main, R.id.fragment_my_center_apply_for_promotion_layout, WebActivity.class).getStringExtra("url"));
        // These two rows start their screens for a result, so their intents are read from the main
        // screen's result list and matched against request codes 10000 and 10002.
        tap(main, R.id.fragment_my_center_edit_profile_layout);
        startedForResult(main, EditProfileActivity.class, 10000);
        tap(main, R.id.fragment_my_center_settings_layout);
        startedForResult(main, SettingsActivity.class, 10002);
    }

    /** Taps a row and returns the intent of the screen it started, checking which screen. */
    private static Intent opens(ClassGroupMainActivity main, int row, Class<?> screen) {
        // tap lets 100 ms of looper time pass after the click, so the start has happened before
        // started removes the intent and checks its class.
        tap(main, row);
        return started(screen);
    }
}
