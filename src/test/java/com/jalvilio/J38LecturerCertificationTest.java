/*
 * Covers the V certification form: reaching it from the profile editor as a lecturer without the
 * mark, its protocol link, its required fields in order, and the missing button for a lecturer who
 * has the mark. The full path runs from the Me tab to the editor with request code 10000, then to
 * the form with request code 10001. Once the form's RESULT_OK is handed back, the editor finishes
 * too.
 */
package com.jalvilio;

import static com.jalvilio.JobSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.jalvilio.activity.*;
import com.lizhiweike.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** J38: a lecturer without the V mark applies for certification from the profile screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class J38LecturerCertificationTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        JobSupport.setUp();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void lecturerApplies() throws Exception {
        EditProfileActivity edit = editProfile("13800000002");
        tap(edit, R.id.activity_edit_profile_apply_for_v_auth);
        Intent request = startedForResult(edit, ApplyForVAuthActivity.class, 10001).intent;
        ApplyForVAuthActivity apply = start(request);
        // The form opens with the name and address already held for this account.
        assertEquals("李老师", text(apply, R.id.activity_apply_for_v_name));
        assertEquals("上海", text(apply, R.id.activity_apply_for_v_address));

        // the protocol link opens the web page
        TextView tips = apply.findViewById(R.id.activity_apply_for_v_tips);
        ((Spanned) tips.getText()).getSpans(0, tips.length(), ClickableSpan.class)[0].onClick(tips);
        assertEquals("https://v.sample-class.example/account/procotol", started(WebActivity.class).getStringExtra("url"));

        // the stand-in takes the application; the screen returns RESULT_OK, the profile screen closes
        type(apply, R.id.activity_apply_for_v_contacts, "li_photo");
        apply.findViewById(R.id.activity_apply_for_v_submit).performClick();
        waitFor("the application", apply::isFinishing);
        // Gives the looper 100 ms more so the toast has appeared before lastToast reads it.
        pass(100);
        assertEquals(context.getString(R.string.submitted_tips), lastToast());
        assertEquals(Activity.RESULT_OK, shadowOf(apply).getResultCode());
        returnResult(edit, request, apply);
        // Receiving the form's RESULT_OK makes the editor finish as well.
        assertTrue(edit.isFinishing());
    }

    @Test
    public void nameWechatIdAndAddressAreRequiredInOrder() throws Exception {
        logIn("13800000002");
        // Started straight after login without the editor, so each field the checks need empty is
        // cleared by hand.
        ApplyForVAuthActivity apply = start(new Intent(context, ApplyForVAuthActivity.class));
        // A single space counts as no name; the address is emptied so that the last check still
        // has something to refuse.
        type(apply, R.id.activity_apply_for_v_name, " ");
        type(apply, R.id.activity_apply_for_v_address, "");
        assertEquals(context.getString(R.string.please_enter_your_realname), submitRefused(apply));
        type(apply, R.id.activity_apply_for_v_name, "李四");
        assertEquals(context.getString(R.string.please_input_your_wechat_id), submitRefused(apply));
        type(apply, R.id.activity_apply_for_v_contacts, "li_photo");
        assertEquals(context.getString(R.string.please_enter_your_address), submitRefused(apply));
    }

    @Test
    public void lecturerWithTheVMarkHasNoCertificationButton() throws Exception {
        assertFalse(editProfile("13800000001").findViewById(R.id.activity_edit_profile_apply_for_v_auth).isShown());
    }

    /** The profile screen as the Me tab opens it. */
    private static EditProfileActivity editProfile(String phone) throws Exception {
        // Logs in, opens the Me tab, taps the edit row and starts the editor from the intent main
        // asked for with request code 10000.
        ClassGroupMainActivity main = meTab(phone);
        tap(main, R.id.fragment_my_center_edit_profile_layout);
        return start(startedForResult(main, EditProfileActivity.class, 10000).intent);
    }

    private static String submitRefused(ApplyForVAuthActivity apply) {
        // tap passes 100 ms of looper time; a refused submit leaves the form open, and its toast
        // holds the reason.
        tap(apply, R.id.activity_apply_for_v_submit);
        assertFalse(apply.isFinishing());
        return lastToast();
    }
}
