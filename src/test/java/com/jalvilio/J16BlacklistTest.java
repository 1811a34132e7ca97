/*
 * Checks the blacklist screen reached from the Me tab of a newly registered user. Two blocks are
 * made through the API and the screen must list both. The first row is unblocked only after the
 * dialog's positive button; the list then reloads, and the server keeps just the other block.
 */
package com.jalvilio;

import static com.jalvilio.JobSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.jalvilio.activity.ClassBlackListActivity;
import com.jalvilio.activity.ClassGroupMainActivity;
import com.jalvilio.config.ApiUrls;
import com.lizhiweike.R;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** J16: the user's blacklist, from the Me tab: the list, unblock after the confirm. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class J16BlacklistTest {

    @Before
    public void setUp() throws Exception {
        JobSupport.setUp();
    }

    @Test
    public void userUnblocksSomeoneAfterTheConfirm() throws Exception {
        // a new user who blocked two listeners on a discussion wall
        ClassGroupMainActivity main = meTab(newPhone());
        // Blocks user 1003 and then 1004, each from a different discussion; only 1004 is left
        // after the first row is unblocked, so that row was 1003.
        call(ApiUrls.BLOCK_USER, "user_id", 1003, "discuss_id", 701);
        call(ApiUrls.BLOCK_USER, "user_id", 1004, "discuss_id", 702);
        tap(main, R.id.fragment_my_center_my_blacklist_layout);
        ClassBlackListActivity blacklist = start(started(ClassBlackListActivity.class));
        ListView list = blacklist.findViewById(R.id.activity_blacklist_list);
        waitFor("the list", () -> texts(list).contains("小刘"));
        assertTrue(texts(list).contains("小张"));

        // cancel keeps the user; the confirm unblocks, and the list reloads without him
        tapRow(list, 0, R.id.item_black_userinfo_btn);
        // button2 is the dialog's negative button, so the row must remain; button1 then confirms.
        confirm(android.R.id.button2);
        tapRow(list, 0, R.id.item_black_userinfo_btn);
        confirm(android.R.id.button1);
        // Waited for, because the list changes only after the server answers and the screen
        // reloads.
        waitFor("the reload", () -> !texts(list).contains("小张"));
        assertEquals(string(R.string.unblock_success), lastToast());
        assertTrue(texts(list).contains("小刘"));
        JSONArray left = call(ApiUrls.BLACKLIST).getJSONArray("data");
        assertEquals(1, left.length());
        assertEquals(1004, left.getJSONObject(0).getInt("id"));
    }
}
