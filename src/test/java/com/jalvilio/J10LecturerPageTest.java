/*
 * Drives the lecturer page through JobSupport and checks it against the same lecturer data read
 * straight from the backend with call(). Each test logs in and builds its intent with intent(). It
 * then opens the page with open(), which re-binds page and list; every helper reads those two
 * fields. The manager test creates a lecture through the backend and holds its id in made. If the
 * on-screen delete is not proven, the finally block deletes the lecture, so a failing run leaves
 * no extra lecture in lecturer 1001's list.
 */
package com.jalvilio;

import static com.jalvilio.JobSupport.call;
import static com.jalvilio.JobSupport.confirm;
import static com.jalvilio.JobSupport.row;
import static com.jalvilio.JobSupport.started;
import static com.jalvilio.JobSupport.values;
import static com.jalvilio.JobSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvilio.activity.ClassDetailActivity;
import com.jalvilio.activity.ClassEditNewActivity;
import com.jalvilio.activity.ClassMainActivity;
import com.jalvilio.config.ApiUrls;
import com.jalvilio.net.UserSession;
import com.lizhiweike.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

/** J10: a lecturer's page, started by its intent with the lecturer's id: info and lectures; a manager's add and delete. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "zh-h1000dp")
public class J10LecturerPageTest {

    /**
     * Replaced by each open() call, so text() and the asserts always read the page opened last.
     */
    private ClassMainActivity page;
    /**
     * The lecture list has header views, so data rows start at getHeaderViewsCount(), not at child
     * 0.
     */
    private ListView list;

    @Before
    public void setUp() throws Exception {
        JobSupport.setUp();
    }

    private void open(Intent intent) {
        // Clears the record first, so started() later finds only launches made after this page
        // opened, not ones left from an earlier page in the same test.
        JobSupport.forgetStarted();
        page = JobSupport.start(intent);
        list = page.findViewById(R.id.activity_classmain_list);
    }

    private Intent intent() {
        return new Intent(RuntimeEnvironment.getApplication(), ClassMainActivity.class);
    }

    private String text(int id) {
        return JobSupport.text(page, id);
    }

    private List<String> names() {
        return JobSupport.column(list, 0);
    }

    private JSONObject info() throws Exception {
        // The expected values: lecturer 1001 as the backend returns it, fetched again after a
        // delete to check the server side.
        return call(ApiUrls.CLASS_INFO, "id", 1001).getJSONObject("data");
    }

    @Test
    public void lecturerPageShowsInfoAndLectures_rowOpensItsDetail() throws Exception {
        JobSupport.logIn(JobSupport.newPhone());
        open(intent().putExtra("data_id", 1001));
        JSONObject info = info();
        // The name can arrive before the list fills, so the wait needs both conditions.
        waitFor("the lecturer", () -> text(R.id.view_classmain_header_name).equals(info.optString("nickname")) && !names().isEmpty());
        assertEquals(info.getInt("followers_count") + "人关注", text(R.id.view_classmain_header_follower));
        assertEquals(info.getString("listen_count") + "人听过", text(R.id.view_classmain_header_listener));
        assertEquals(info.getString("introduction"), text(R.id.view_classmain_header_introduction));
        // The page may show fewer rows than the backend lists, so the expected names are cut to
        // the row count; 5 lectures and 3 rows compare the first 3.
        assertEquals(values(info.getJSONArray("lectures"), "name").subList(0, names().size()), names());
        assertFalse(page.findViewById(R.id.view_title_bar_right).isShown());

        // Skips the header views to click the first lecture row, which must carry lecture 0's
        // lecid.
        list.getChildAt(list.getHeaderViewsCount()).performClick();
        Intent detail = started(ClassDetailActivity.class);
        assertEquals(info.getJSONArray("lectures").getJSONObject(0).getInt("lecid"), detail.getIntExtra("data_id", -1));
        // The default of true makes this fail when the extra is absent, so it proves the page
        // sends false explicitly.
        assertFalse(detail.getBooleanExtra("data_is_edit", true));

        // Without data_id there is no lecturer to load, and the page finishes itself.
        open(intent());
        assertTrue("no lecturer: the page closes", page.isFinishing());
    }

    @Test
    public void managerAddsALecture_deletesItAfterTheConfirm() throws Exception {
        JobSupport.logIn("13800000001");
        open(intent().putExtra("data_id", 1001).putExtra("data_is_manager", true));
        waitFor("the lectures", () -> !names().isEmpty());
        assertTrue(page.findViewById(R.id.view_title_bar_right).isShown());
        // Non-zero while the lecture exists on the backend and the on-screen delete is not yet
        // proven.
        int made = 0;
        try {
            page.findViewById(R.id.view_title_bar_right).performClick();
            // Checks that the editor was started for result with request code 100. The lecture
            // itself is created through the backend, not by filling the form.
            ShadowActivity.IntentForResult editor = JobSupport.startedForResult(page, ClassEditNewActivity.class, 100);
            made = JobSupport.newLecture("i11 讲师页临时课", "ppt", 86400);
            // Result code 200 for that request makes the page reload its lectures.
            shadowOf(page).receiveResult(editor.intent, 200, null);
            // (after the lectures other tests made: scrolled to)
            waitFor("the new lecture", () -> row(list, "i11 讲师页临时课") != null);

            // the confirm asks first: cancelled, it stays; confirmed, it is gone
            row(list, "i11 讲师页临时课").performLongClick();
            // button2 is the dialog's negative button, so the row must stay; button1 below is the
            // positive one and removes it.
            confirm(android.R.id.button2);
            assertNotNull(row(list, "i11 讲师页临时课"));
            row(list, "i11 讲师页临时课").performLongClick();
            confirm(android.R.id.button1);
            waitFor("the lecture gone", () -> row(list, "i11 讲师页临时课") == null);
            // Checks the backend as well, so a row removed only on screen would fail here.
            assertFalse(values(info().getJSONArray("lectures"), "name").contains("i11 讲师页临时课"));
            made = 0;
        } finally {
            if (made != 0) {
                // Runs only when an assertion failed before the delete was proven.
                call(ApiUrls.LECTURE_ACTION, "lecture_id", made, "action", "delete");
            }
        }
    }

    @Test
    public void eachRowShowsItsLecturesStatus_aFailedPullStopsTheIndicator() throws Exception {
        JobSupport.logIn(JobSupport.newPhone());
        open(intent().putExtra("data_id", 1001));
        waitFor("the lectures", () -> names().containsAll(List.of("Java 入门第一课", "Java 进阶（内部课）")));
        // texts() gives the row's text views in order; index 1 is the status, which differs
        // between a live lecture and one open for sign-up.
        assertEquals(JobSupport.string(R.string.Live), JobSupport.texts(row(list, "Java 入门第一课")).get(1));
        assertEquals(JobSupport.string(R.string.Sign_up), JobSupport.texts(row(list, "Java 进阶（内部课）")).get(1));

        // without a session the stand-in answers a non-zero code
        TextView hint = list.getChildAt(0).findViewById(R.id.xlistview_header_hint_textview);
        UserSession.clearCookies(page);
        // Scrolls to the top so the drag pulls down the refresh header, child 0, whose hint is
        // checked.
        list.setSelection(0);
        JobSupport.drag(list, 300);
        JobSupport.pass(16);
        JobSupport.lift(list);
        // Right after the lift, the header shows the loading hint. settle() lets the failing
        // request finish, and the hint must then return to normal.
        assertEquals(JobSupport.string(R.string.xlistview_header_hint_loading), hint.getText().toString());
        JobSupport.settle();
        assertEquals(JobSupport.string(R.string.xlistview_header_hint_normal), hint.getText().toString());
    }
}
