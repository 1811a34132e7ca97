package com.jalvilio;

import static com.jalvilio.JobSupport.lastToast;
import static com.jalvilio.JobSupport.logIn;
import static com.jalvilio.JobSupport.texts;
import static com.jalvilio.JobSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import com.jalvilio.activity.ClassBlackListActivity;
import com.jalvilio.activity.ClassGroupMainActivity;
import com.jalvilio.config.ApiUrls;
import com.jalvilio.net.HttpRequester.HttpMethod;
import com.lizhiweike.R;

import org.json.JSONArray;
import org.junit.Test;

/** J16: the user's blacklist, from the Me tab: the list, unblock after the confirm. */
public class J16BlacklistTest extends LectureSteps {


    @Test
    public void userUnblocksSomeoneAfterTheConfirm() throws Exception {
        // a new user who blocked two listeners on a discussion wall
        logIn(newPhone());
        call(HttpMethod.POST, ApiUrls.BLOCK_USER, "user_id", 1003, "discuss_id", 701);
        call(HttpMethod.POST, ApiUrls.BLOCK_USER, "user_id", 1004, "discuss_id", 702);

        ClassGroupMainActivity main = start(new Intent(context, ClassGroupMainActivity.class));
        tap(main, R.id.activity_main_bottom_me_layout);
        forgetStarted(main);
        tap(main, R.id.fragment_my_center_my_blacklist_layout);
        ClassBlackListActivity blacklist = start(started(main, ClassBlackListActivity.class));
        ListView list = blacklist.findViewById(R.id.activity_blacklist_list);
        waitFor("the list", () -> texts(list).contains("小刘"));
        assertTrue(texts(list).contains("小张"));

        // cancel keeps the user; the confirm unblocks, and the list reloads without him
        tapRow(list, 0, R.id.item_black_userinfo_btn);
        answer(AlertDialog.BUTTON_NEGATIVE);
        tapRow(list, 0, R.id.item_black_userinfo_btn);
        answer(AlertDialog.BUTTON_POSITIVE);
        waitFor("the reload", () -> !texts(list).contains("小张"));
        assertEquals(string(R.string.unblock_success), lastToast());
        assertTrue(texts(list).contains("小刘"));
        JSONArray left = call(HttpMethod.GET, ApiUrls.BLACKLIST).getJSONArray("data");
        assertEquals(1, left.length());
        assertEquals(1004, left.getJSONObject(0).getInt("id"));
    }
}
