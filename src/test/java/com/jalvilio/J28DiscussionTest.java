/*
 * Tests the discussion wall, ClassDiscussDetailActivity, as a listener and as the lecturer of the
 * shared live lecture. other is a second user whose discussions are posted through the API. Their
 * ids are kept in posted, and tearDown deletes them and leaves the room. openWall opens the room,
 * optionally joins its push connection and waits to hear the lecturer, then opens the wall from
 * the preview's button and waits for the first page. send drives the wall's own input bar.
 * onStandIn reads the server's list keyed by content. Because the seeded lecture is shared,
 * contents get a nanoTime tag, and finally blocks put back any option or block a test changed.
 */
package com.jalvilio;

import static com.jalvilio.JobSupport.confirm;
import static com.jalvilio.JobSupport.lastToast;
import static com.jalvilio.JobSupport.newPhone;
import static com.jalvilio.JobSupport.row;
import static com.jalvilio.JobSupport.waitFor;
import static com.jalvilio.TalkRoomSteps.LECTURER_PHONE;
import static com.jalvilio.TalkRoomSteps.LIVE_LECTURE;
import static com.jalvilio.TalkRoomSteps.contents;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ListView;

import com.jalvilio.JobSupport.Client;
import com.jalvilio.activity.ClassDiscussDetailActivity;
import com.jalvilio.config.ApiUrls;
import com.lizhiweike.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * J28: the live room's discussion preview opens the wall, which lists, loads more, posts (its
 * checks), deletes, blocks and puts on the wall.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "zh")
public class J28DiscussionTest {

    /**
     * JUnit builds a new instance for each test, so each test gets its own new user.
     */
    private final Client other = new Client(newPhone());
    private final List<Integer> posted = new ArrayList<>();
    private TalkRoomSteps.Room room;
    private ClassDiscussDetailActivity wall;
    private ListView wallList;

    /**
     * The empty constructor declares throws Exception because the field initializer above can
     * throw a checked exception, and Java requires every constructor to declare it.
     */
    public J28DiscussionTest() throws Exception {
    }

    @Before
    public void setUp() throws Exception {
        JobSupport.setUp();
    }

    /** The room and its push end; the discussions this test made are deleted again. */
    @After
    public void tearDown() throws Exception {
        // room stays null if a test failed before opening it.
        if (room != null) {
            room.leave();
        }
        // Only discussions posted through post are listed here. Those sent through the wall's bar
        // are removed by their own tests.
        for (int id : posted) {
            other.answer(ApiUrls.DELETE_DISCUSS, "discuss_id", id);
        }
    }

    private String post(String content) throws Exception {
        // The id is stored before returning, so tearDown still deletes the post if a later step
        // fails.
        posted.add(other.call(ApiUrls.SEND_DISCUSS, "id", LIVE_LECTURE, "content", content).optJSONObject("data").optInt("discuss_id"));
        return content;
    }

    /** From the room's preview to the wall, as a user taps it. */
    private void openWall(boolean push) throws Exception {
        room = TalkRoomSteps.open(LIVE_LECTURE);
        if (push) {
            // Without the push join, the wall and room receive no live updates, so tests that wait
            // for pushed rows pass true.
            room.joinPush();
            room.hear(new Client(LECTURER_PHONE));
        }
        room.activity.findViewById(R.id.view_talking_discuss_btn).performClick();
        wall = JobSupport.start(JobSupport.started(ClassDiscussDetailActivity.class));
        wallList = wall.findViewById(R.id.activity_class_discuss_detail_list);
        // Waiting for a non-empty list ensures the first page has loaded before any row is read.
        waitFor("the wall", () -> !contents(wallList).isEmpty());
    }

    private void send(String text) {
        JobSupport.type(wall, R.id.view_class_discuss_bottom_edit, text);
        JobSupport.tap(wall, R.id.view_class_discuss_bottom_send_btn);
    }

    /** The lecture's discussions on the stand-in, by content. */
    private Map<String, JSONObject> onStandIn() throws Exception {
        Map<String, JSONObject> out = new HashMap<>();
        // At most 100 discussions are read, so any older ones never show up in the map.
        JSONArray all = other.call(ApiUrls.DISCUSS_LIST, "lecture_id", LIVE_LECTURE, "desired_count", 100).optJSONArray("data");
        for (int i = 0; i < all.length(); i++) {
            // Equal contents would overwrite each other, and the tag keeps this test's contents
            // unique.
            out.put(all.optJSONObject(i).optString("content"), all.optJSONObject(i));
        }
        return out;
    }

    @Test
    public void listenerReadsPostsAndDeletesOnTheWall() throws Exception {
        String tag = " " + System.nanoTime();
        // Twenty posts make exactly one full page of this run's entries, newest last.
        for (int i = 0; i < 20; i++) {
            post("讨论 " + i + tag);
        }
        JobSupport.logIn(newPhone());
        openWall(true);

        // the preview shows the last entries on its own panel, readable over the message list (the mend)
        ListView preview = room.activity.findViewById(R.id.view_talking_discuss_list);
        waitFor("the preview", () -> contents(preview).contains("讨论 19" + tag));
        Drawable panel = ((View) preview.getParent()).getBackground();
        // The panel's background must be an opaque colour, alpha 255, so the list underneath does
        // not show through.
        assertTrue(panel instanceof ColorDrawable && ((ColorDrawable) panel).getAlpha() == 255);

        // the wall: newest first, 20 a page, no actions on another's row for a listener; its footer loads the older ones
        assertEquals("讨论 19" + tag, contents(wallList).get(0));
        // The first page is capped at 20, so the seed's older entries are left out until more is
        // loaded.
        assertEquals(20, contents(wallList).size());
        View theirs = row(wallList, "讨论 19" + tag);
        // A listener sees none of the three actions on another user's row.
        assertFalse(theirs.findViewById(R.id.item_class_discuss_detail_del).isShown() || theirs.findViewById(R.id.item_class_discuss_detail_stop).isShown()
                || theirs.findViewById(R.id.item_class_discuss_detail_public).isShown());
        // The footer loads the next page, which reaches the seed's older entries.
        wall.findViewById(R.id.xlistview_footer_content).performClick();
        waitFor("the older discussions", () -> contents(wallList).contains("老师声音很清楚"));

        // a post appears through the push, on the wall and in the room's preview
        String mine = "我的讨论" + tag;
        send(mine);
        // The new post must be first on the wall and also appear in the room's preview, both
        // through the push.
        waitFor("the pushed discussion", () -> contents(wallList).get(0).equals(mine) && contents(preview).contains(mine));
        assertTrue(onStandIn().containsKey(mine));

        // the poster deletes it
        row(wallList, mine).findViewById(R.id.item_class_discuss_detail_del).performClick();
        confirm(android.R.id.button1);
        waitFor("the deletion", () -> !contents(wallList).contains(mine));
        assertFalse(onStandIn().containsKey(mine));
    }

    @Test
    public void postingIsRefusedWhenOffEmptyOrTooLong() throws Exception {
        Client lecturer = new Client(LECTURER_PHONE);
        // The current option is kept so finally can restore it.
        boolean before = lecturer.call(ApiUrls.LECTURE_DETAIL, "id", LIVE_LECTURE).optJSONObject("data").optBoolean("allow_comment");
        // Comments are switched on first, so the first two refusals come from the content checks
        // alone.
        lecturer.call(ApiUrls.LECTURE_OPTION, "lecture_id", LIVE_LECTURE, "subtype", "open_discuss");
        try {
            JobSupport.logIn(newPhone());
            openWall(true);
            send("   ");
            assertEquals(wall.getString(R.string.comment_is_empty), lastToast());
            // A new char array of 51 NULs, with each NUL replaced, gives 51 identical characters.
            send(new String(new char[51]).replace('\0', '长'));
            assertEquals(wall.getString(R.string.comment_is_too_long), lastToast());

            // the lecturer turns comments off: the wall hears it and refuses
            lecturer.call(ApiUrls.LECTURE_OPTION, "lecture_id", LIVE_LECTURE, "subtype", "close_discuss");
            View banned = wall.findViewById(R.id.view_class_discuss_bottom_block);
            // The wait ends once the notice view is shown.
            waitFor("the comments-off notice", banned::isShown);
            // Tapping send once comments are off gives the banned toast instead of a post.
            JobSupport.tap(wall, R.id.view_class_discuss_bottom_send_btn);
            assertEquals(wall.getString(R.string.lecturer_has_banned_comment), lastToast());
        } finally {
            // Restores the state read at the start, whichever branch the test took.
            lecturer.call(ApiUrls.LECTURE_OPTION, "lecture_id", LIVE_LECTURE, "subtype", before ? "open_discuss" : "close_discuss");
        }
    }

    @Test
    public void lecturerPutsOnTheWallDeletesAndBlocks() throws Exception {
        String tag = " " + System.nanoTime();
        String toWall = post("上墙" + tag), toDelete = post("删除" + tag), toBlock = post("禁言" + tag);
        JobSupport.logIn(LECTURER_PHONE);
        // Opens without push, as the lecturer.
        openWall(false);
        Client lecturer = new Client(LECTURER_PHONE);
        try {
            // put on the wall: the room under the wall shows it
            row(wallList, toWall).findViewById(R.id.item_class_discuss_detail_public).performClick();
            confirm(android.R.id.button1);
            // Both the room row and the success toast must be present before going on.
            waitFor("the wall message in the room and its toast",
                    () -> contents(room.list()).contains(toWall) && wall.getString(R.string.to_wall_success).equals(lastToast()));

            // delete another user's discussion
            row(wallList, toDelete).findViewById(R.id.item_class_discuss_detail_del).performClick();
            confirm(android.R.id.button1);
            waitFor("the deletion", () -> !contents(wallList).contains(toDelete));
            assertFalse(onStandIn().containsKey(toDelete));

            // block its sender: the row goes, and the sender's next post is refused
            row(wallList, toBlock).findViewById(R.id.item_class_discuss_detail_stop).performClick();
            confirm(android.R.id.button1);
            waitFor("the block", () -> !contents(wallList).contains(toBlock));
            // answer is used for a request that is expected to be refused, and its reply is then
            // checked.
            JSONObject refused = other.answer(ApiUrls.SEND_DISCUSS, "id", LIVE_LECTURE, "content", "还能说吗" + tag);
            assertEquals("你已被禁言", refused.optString("msg"));
        } finally {
            // Unblocks the other user first, so later tests can post as them again.
            lecturer.answer(ApiUrls.UNBLOCK_USER, "user_id", other.id);
            JSONObject onWall = onStandIn().get(toWall).optJSONObject("room_message");
            // Finds the wall message through the discussion's room_message and recalls it. If
            // there is none, it sends 0.
            lecturer.answer(ApiUrls.REVOKE_MESSAGE, "msg_id", onWall == null ? 0 : onWall.optInt("message_id"));
        }
    }

    @Test
    public void aDiscussionComingInWhileDeletingLeavesTheOthers() throws Exception {
        String tag = " " + System.nanoTime();
        JobSupport.logIn(newPhone());
        openWall(true);
        String mine = "我的" + tag;
        send(mine);
        // The sent post must be on top before the delete dialog opens.
        waitFor("the pushed discussion", () -> contents(wallList).get(0).equals(mine));

        // a new discussion comes in above it while the delete dialog is open
        row(wallList, mine).findViewById(R.id.item_class_discuss_detail_del).performClick();
        String newer = post("新来的" + tag);
        // The new post pushes the user's own entry down, so its position changes while the dialog
        // is open.
        waitFor("the newer discussion", () -> contents(wallList).get(0).equals(newer));
        // Confirming must delete the discussion the dialog was opened for, not whatever now sits
        // at its old position.
        confirm(android.R.id.button1);
        JobSupport.settle();
        assertFalse(contents(wallList).contains(mine));
        assertTrue(contents(wallList).contains(newer));
        assertFalse(onStandIn().containsKey(mine));
    }

    @Test
    public void moreStopsLoadingWhenTheListCannotLoad() throws Exception {
        JobSupport.logIn(LECTURER_PHONE);
        // A new lecture of this lecturer, so deleting it leaves the shared seed untouched.
        int lecture = JobSupport.newLecture("J28 已删", "picture", -3600);
        wall = JobSupport.start(new Intent(RuntimeEnvironment.getApplication(), ClassDiscussDetailActivity.class)
                .putExtra("data", JobSupport.lectureInfo(lecture)));
        // The first page loads while the lecture still exists.
        JobSupport.settle();
        // The lecture is deleted only after loading, so the next request fails.
        JobSupport.call(ApiUrls.LECTURE_ACTION, "lecture_id", lecture, "action", "delete");

        // the lecture is gone: "more" fails, and its footer stops loading
        JobSupport.tap(wall, R.id.xlistview_footer_content);
        JobSupport.settle();
        // The footer hint is back to its normal text, so the footer is not left in a loading
        // state.
        assertEquals(wall.getString(R.string.xlistview_footer_hint_normal), JobSupport.text(wall, R.id.xlistview_footer_hint_textview));
    }
}
