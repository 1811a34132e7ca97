/*
 * Covers the share ranking of lecture 101 for a new listener and the dialog listing the members a
 * sharer brought in. The ranking screen is started with the lecture id; a row click, the header's
 * own entry and the card button each start another screen, whose intent the test reads back with
 * started(). The second test clears the session and checks that the members list's refresh
 * indicator returns to normal after the request fails.
 */
package com.jalvilio;

import static com.jalvilio.JobSupport.*;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvilio.activity.ClassShareCustomActivity;
import com.jalvilio.activity.ClassShareRankActivity;
import com.jalvilio.activity.ShareMembersListDialogActivity;
import com.jalvilio.model.ClassDetailInfo;
import com.jalvilio.net.UserSession;
import com.jalvilio.user.UserInfoDao;
import com.lizhiweike.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/** J33: a listener opens a lecture's share ranking, a sharer's members, and the invitation card. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class J33ShareRankTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        JobSupport.setUp();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void rankingMembersAndCard() throws Exception {
        JobSupport.logIn(newPhone());
        // The header is expected to show this nickname with 0 invited and first place.
        String me = new UserInfoDao(context).queryUser().getNickname();
        // the lecture detail's rank button
        ClassShareRankActivity rank = start(new Intent(context, ClassShareRankActivity.class).putExtra("data_id", 101));
        ListView list = (ListView) rank.findViewById(R.id.activity_class_share_rank);
        // "小张" appears only in the loaded ranking, so the wait ends once the list has arrived.
        waitFor("the ranking", () -> texts(list).contains("小张"));
        List<String> shown = texts(list);
        // The exact text order is the card button, the user's own entry with its count and rank,
        // then one sharer who invited 1.
        assertEquals("[我的邀请卡, " + me + ", 邀请了0人, 第1名, 小张, 邀请了1人]", shown.toString());
        // the first number of a desc is in colour
        TextView desc = (TextView) row(list, "小张").findViewById(R.id.item_class_share_info_desc);
        // The first ForegroundColorSpan must cover exactly the digit "1" of the invited count.
        Spanned text = (Spanned) desc.getText();
        ForegroundColorSpan colour = text.getSpans(0, text.length(), ForegroundColorSpan.class)[0];
        assertEquals("1", text.subSequence(text.getSpanStart(colour), text.getSpanEnd(colour)).toString());
        // The span's colour is compared as a full ARGB int.
        assertEquals(0xffff5341, colour.getForegroundColor());

        // a row opens the members that sharer brought in
        row(list, "小张").performClick();
        // Opens the members dialog from the intent that the row click started.
        ShareMembersListDialogActivity dialog = start(started(ShareMembersListDialogActivity.class));
        View members = dialog.findViewById(R.id.dialog_share_members_list);
        waitFor("the members", () -> texts(members).contains("小刘"));
        // mend: a dialog's usual width (95% of the 320 px screen)
        assertEquals(304, dialog.getWindow().getDecorView().getWidth());

        // my entry opens mine
        rank.findViewById(R.id.view_class_share_rank_header_myinfo_layout).performClick();
        // The header entry passes both ids as strings: the lecture as "101" and the user's id
        // turned into text with "" + id.
        Intent mine = started(ShareMembersListDialogActivity.class);
        assertEquals("101", mine.getStringExtra("lectureId"));
        assertEquals("" + new UserInfoDao(context).queryUser().getId(), mine.getStringExtra("accountId"));

        // the header opens the invitation card of this lecture
        rank.findViewById(R.id.view_class_share_rank_invitation_card).performClick();
        // The card screen receives the whole lecture as a Serializable under "data", and its
        // lecture id must be 101.
        assertEquals(101, ((ClassDetailInfo) started(ClassShareCustomActivity.class).getSerializableExtra("data")).getLecid());
    }

    @Test
    public void aFailedMembersRefreshEndsItsIndicator() throws Exception {
        JobSupport.logIn(newPhone());
        ShareMembersListDialogActivity dialog = start(new Intent(context, ShareMembersListDialogActivity.class)
                .putExtra("lectureId", "101").putExtra("accountId", "" + new UserInfoDao(context).queryUser().getId()));
        // The first load finishes with a valid session, so only the later refresh fails.
        settle();
        ListView list = (ListView) dialog.findViewById(R.id.dialog_share_members_list);
        TextView hint = (TextView) list.findViewById(R.id.xlistview_header_hint_textview);

        // the session has ended: the stand-in answers code 401
        UserSession.clearSession(context);
        // Dragging 300 px and lifting starts a refresh; the header must read loading and then go
        // back to normal once the failed request settles.
        drag(list, 300);
        lift(list);
        assertEquals(context.getString(R.string.xlistview_header_hint_loading), hint.getText().toString());
        settle();
        assertEquals(context.getString(R.string.xlistview_header_hint_normal), hint.getText().toString());
    }
}
