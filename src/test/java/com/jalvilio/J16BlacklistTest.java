package com.jalvilio;

import static com.jalvilio.JobSupport.lastToast;
import static com.jalvilio.JobSupport.texts;
import static com.jalvilio.JobSupport.waitFor;
import static com.jalvilio.LectureSteps.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.jalvilio.activity.ClassBlackListActivity;
import com.jalvilio.activity.ClassGroupMainActivity;
import com.jalvilio.config.ApiUrls;
import com.jalvilio.net.HttpRequester.HttpMethod;
import com.lizhiweike.R;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** J16: the user's blacklist, from the Me tab: the list, unblock after the confirm. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class J16BlacklistTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        JobSupport.setUp();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void userUnblocksSomeoneAfterTheConfirm() throws Exception {
        // a new user who blocked two listeners on a discussion wall
        JobSupport.logIn(LectureSteps.newPhone());
        call(HttpMethod.POST, ApiUrls.BLOCK_USER, "user_id", 1003, "discuss_id", 701);
        call(HttpMethod.POST, ApiUrls.BLOCK_USER, "user_id", 1004, "discuss_id", 702);

        ClassGroupMainActivity main = Robolectric.buildActivity(ClassGroupMainActivity.class).setup().get();
        main.findViewById(R.id.activity_main_bottom_me_layout).performClick();
        JobSupport.pass(100);
        LectureSteps.forgetStarted(main);
        main.findViewById(R.id.fragment_my_center_my_blacklist_layout).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ClassBlackListActivity.class.getName(), next.getComponent().getClassName());
        ClassBlackListActivity blacklist = Robolectric.buildActivity(ClassBlackListActivity.class, next).setup().get();
        ListView list = blacklist.findViewById(R.id.activity_blacklist_list);
        waitFor("the list", () -> texts(list).contains("小刘"));
        assertTrue(texts(list).contains("小张"));

        // cancel keeps the user; the confirm unblocks, and the list reloads without him
        LectureSteps.row(list, 0).findViewById(R.id.item_black_userinfo_btn).performClick();
        LectureSteps.answer(AlertDialog.BUTTON_NEGATIVE);
        LectureSteps.row(list, 0).findViewById(R.id.item_black_userinfo_btn).performClick();
        LectureSteps.answer(AlertDialog.BUTTON_POSITIVE);
        waitFor("the reload", () -> !texts(list).contains("小张"));
        assertEquals(context.getString(R.string.unblock_success), lastToast());
        assertTrue(texts(list).contains("小刘"));
        JSONArray left = call(HttpMethod.GET, ApiUrls.BLACKLIST).getJSONArray("data");
        assertEquals(1, left.length());
        assertEquals(1004, left.getJSONObject(0).getInt("id"));
    }
}
