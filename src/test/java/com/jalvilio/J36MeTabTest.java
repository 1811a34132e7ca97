package com.jalvilio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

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
        MainJobSteps.setUp();
    }

    @Test
    public void lecturerSeesItselfAndOpensEachRow() throws Exception {
        ClassGroupMainActivity main = MainJobSteps.meTab("13800000001");
        assertEquals("王老师", text(main, R.id.fragment_my_center_name));
        assertEquals("十年一线教学，主讲编程入门", text(main, R.id.fragment_my_center_introduction));
        assertTrue(main.findViewById(R.id.fragment_my_center_introduction).isShown());
        assertTrue(main.findViewById(R.id.fragment_my_center_vip_logo).isShown());

        assertEquals(1, opens(main, R.id.fragment_my_center_my_room_layout, ClassLiveRoomActivity.class).getIntExtra("liveroom_id", -1));
        opens(main, R.id.fragment_my_center_my_blacklist_layout, ClassBlackListActivity.class);
        opens(main, R.id.fragment_my_center_my_subscribed_liveroom_layout, MySubscribedLiveRoomActivity.class);
        opens(main, R.id.fragment_my_center_listen_records_layout, MyListenRecordsActivity.class);
        opens(main, R.id.fragment_my_center_my_redpacket_records_layout, RedPacketRecordsActivity.class);
        opens(main, R.id.fragment_my_center_withdraw_layout, WithdrawActivity.class);
        assertEquals("http://articles.example/study-guide",
                opens(main, R.id.fragment_my_center_study_guide_layout, WebActivity.class).getStringExtra("url"));
        assertEquals("http://articles.example/contact-us",
                opens(main, R.id.fragment_my_center_contact_us_layout, WebActivity.class).getStringExtra("url"));
        assertEquals("http://articles.example/apply-for-promotion",
                opens(main, R.id.fragment_my_center_apply_for_promotion_layout, WebActivity.class).getStringExtra("url"));
        assertEquals(EditProfileActivity.class.getName(), MainJobSteps.tapForResult(main,
                R.id.fragment_my_center_edit_profile_layout, 10000).getComponent().getClassName());
        assertEquals(SettingsActivity.class.getName(), MainJobSteps.tapForResult(main,
                R.id.fragment_my_center_settings_layout, 10002).getComponent().getClassName());
    }

    private static String text(ClassGroupMainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** Taps a row and returns the intent of the screen it started, checking which screen. */
    private static Intent opens(ClassGroupMainActivity main, int row, Class<?> screen) {
        main.findViewById(row).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return started;
    }
}
