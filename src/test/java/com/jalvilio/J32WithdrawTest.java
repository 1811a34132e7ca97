/*
 * Exercises the withdraw screen's tabs. open() starts the screen, shown() and balance() read its
 * lists and balance field, and apply() clears toasts, types an amount and a real name, and taps
 * submit. The lecturer test reads the income and withdraw records, opens one lecture's profit
 * detail, submits a 1 yuan withdrawal, and checks that the balance drops by that amount and that
 * the new record is listed as under review. The other two tests use new users, one for the form
 * checks and one for the pull-to-refresh indicator after the session is cleared.
 */
package com.jalvilio;

import static com.jalvilio.JobSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvilio.activity.LectureProfitsDetailDialogActivity;
import com.jalvilio.activity.WithdrawActivity;
import com.jalvilio.net.UserSession;
import com.lizhiweike.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** J32: the withdraw centre from the Me tab: income, lecture profits, withdraw records and the application. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class J32WithdrawTest {

    private Context context;
    /**
     * Replaced by each open(), so every helper acts on the most recently started screen.
     */
    private WithdrawActivity screen;

    @Before
    public void setUp() throws Exception {
        JobSupport.setUp();
        context = RuntimeEnvironment.getApplication();
    }

    /** The Me tab's row starts the screen with no extras. */
    private void open() {
        screen = start(new Intent(context, WithdrawActivity.class));
    }

    private List<String> shown(int id) {
        return texts(screen.findViewById(id));
    }

    private String balance() throws InterruptedException {
        // The balance field stays empty until the balance loads, so non-empty text marks it as
        // loaded before the value is read again.
        waitFor("the balance", () -> text(screen, R.id.fragment_withdraw_withdraw_apply_amount).length() > 0);
        return text(screen, R.id.fragment_withdraw_withdraw_apply_amount);
    }

    private void apply(String money, String name) {
        type(screen, R.id.fragment_withdraw_withdraw_apply_money, money);
        type(screen, R.id.fragment_withdraw_withdraw_apply_realname, name);
        // Clearing toasts first keeps lastToast() null until this submission raises a toast, and
        // the tests wait on that.
        ShadowToast.reset();
        tap(screen, R.id.fragment_withdraw_withdraw_apply_submit);
    }

    @Test
    public void lecturerReadsIncomeAndWithdraws() throws Exception {
        // the seed lecturer is paid for one lecture and rewarded in another
        JobSupport.logIn("13800000001");
        open();
        // "9.90元" shows up only once the income list has loaded, so it serves as the sign that
        // loading is done.
        waitFor("the income records", () -> shown(R.id.fragment_withdraw_profits_list).contains("9.90元"));
        List<String> income = shown(R.id.fragment_withdraw_profits_list);
        assertTrue(income.toString(), income.contains("购买讲座：算法精讲（付费）") && income.contains("打赏：Java 入门第一课"));
        assertTrue(shown(R.id.fragment_withdraw_withdraw_records_list).contains("提现5.00元(成功)"));

        // lecture profits: a row opens its detail
        screen.findViewById(R.id.activity_withdraw_tab_lecture_profits).performClick();
        pass(1000);
        ListView lectures = (ListView) screen.findViewById(R.id.fragment_withdraw_lecture_profits_list);
        waitFor("the lecture profits", () -> texts(lectures).contains("Java 入门第一课"));
        // Clicks the row that holds this title, which starts the profit detail dialog read next.
        row(lectures, "Java 入门第一课").performClick();
        LectureProfitsDetailDialogActivity detail = start(started(LectureProfitsDetailDialogActivity.class));
        View window = detail.getWindow().getDecorView();
        // The window's texts are compared in order: a total of 5.00 made of 0.00 course income
        // plus 5.00 in rewards, followed by the rewarder and the amount.
        assertEquals("[关闭, Java 入门第一课, 总收益：5.00元, 课程收入：0.00元, 打赏收入：5.00元, 小刘, 5.00元]", texts(window).toString());
        // mend: a dialog's usual width (95% of the 320 px screen)
        assertEquals(304, window.getWidth());

        // apply: recorded as reviewing, the balance reloads
        screen.findViewById(R.id.activity_withdraw_tab_withdraw_apply).performClick();
        pass(1000);
        // Parsed so that the expected balance after the withdrawal can be worked out.
        double before = Double.parseDouble(balance());
        apply("1", "王老师");
        waitFor("the application", () -> lastToast() != null);
        assertEquals(context.getString(R.string.submitted_tips), lastToast());
        // A successful submission empties the amount field.
        assertEquals("", text(screen, R.id.fragment_withdraw_withdraw_apply_money));
        // The wait ends when the field no longer shows the old balance in two decimals; for
        // example, with 20.00 before, any other text ends it.
        waitFor("the new balance", () -> !String.format("%.2f", before).equals(text(screen, R.id.fragment_withdraw_withdraw_apply_amount)));
        // The new balance must be exactly 1 less, so 20.00 becomes 19.00.
        assertEquals(String.format("%.2f", before - 1), balance());

        // the screen opened again lists it first
        open();
        // The newest record is expected at index 2, so the wait needs more than two texts before
        // that index is read.
        waitFor("the withdraw records", () -> shown(R.id.fragment_withdraw_withdraw_records_list).size() > 2);
        List<String> records = shown(R.id.fragment_withdraw_withdraw_records_list);
        assertEquals(records.toString(), "提现1.00元(审核中)", records.get(2));
    }

    @Test
    public void applicationChecks_tooMuchGetsTheStandInsMessage() throws Exception {
        // A new user has a balance of 0.00, so a well-formed amount is refused only by the
        // backend's answer.
        JobSupport.logIn(newPhone());
        open();
        screen.findViewById(R.id.activity_withdraw_tab_withdraw_apply).performClick();
        pass(1000);
        assertEquals("0.00", balance());
        // The next three inputs are each stopped before sending: an empty amount, a real name that
        // is a single space, and 0.5, which gets the amount hint toast.
        apply("", "张三");
        assertEquals(context.getString(R.string.please_input_withdraw_amount), lastToast());
        apply("5", " ");
        assertEquals(context.getString(R.string.please_input_real_name), lastToast());
        apply("0.5", "张三");
        assertEquals(context.getString(R.string.withdraw_cash_amount_hint), lastToast());
        // This input passes every local check, so the toast comes from the backend, and the amount
        // stays in the field after the refusal.
        apply("5", "张三");
        waitFor("the stand-in's answer", () -> lastToast() != null);
        assertEquals("余额不足", lastToast());
        assertEquals("5", text(screen, R.id.fragment_withdraw_withdraw_apply_money));
    }

    @Test
    public void aFailedRefreshOfIncomeOrWithdrawRecordsEndsItsIndicator() throws Exception {
        JobSupport.logIn(newPhone());
        open();
        // The first loads finish while the session is still valid, so clearing it below affects
        // only the refreshes.
        settle();
        // the session has ended: the stand-in answers code 401
        UserSession.clearSession(context);
        // Each pair is a tab and the list it shows, and both lists go through the same refresh
        // check.
        int[][] tabsAndLists = {{R.id.activity_withdraw_tab_profits_list, R.id.fragment_withdraw_profits_list},
                {R.id.activity_withdraw_tab_withdraw_records, R.id.fragment_withdraw_withdraw_records_list}};
        for (int[] tabAndList : tabsAndLists) {
            screen.findViewById(tabAndList[0]).performClick();
            pass(1000);
            ListView list = (ListView) screen.findViewById(tabAndList[1]);
            TextView hint = (TextView) list.findViewById(R.id.xlistview_header_hint_textview);
            // Dragging 300 px and lifting starts a refresh, so the header must read loading; once
            // the failed request settles, it must go back to the normal hint.
            drag(list, 300);
            lift(list);
            assertEquals(context.getString(R.string.xlistview_header_hint_loading), hint.getText().toString());
            settle();
            assertEquals(context.getString(R.string.xlistview_header_hint_normal), hint.getText().toString());
        }
    }
}
