/*
 * Robolectric tests of the doctor's "me" screens, run through the MeScreens and AppTest helpers
 * against the test server. The tests also read and change that server's store rows directly. Each
 * test logs a user in by phone and password, opens screens with press and open, and waits for
 * replies with waitFor or waitForText, because the screens load their data asynchronously. Any
 * stored value a test changes is put back in a finally block, so later tests find the seeded
 * values whether or not the test passed.
 */
package com.zalvoza.com.doctor.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvoza.com.doctor.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

public class MeProfileTest extends MeScreens {

    @Test
    public void summaryShowsTheDoctorAndTheStatusDecidesTheButtons() throws Exception {
        // User 1's seeded profile shows a passed verification, so btnVerifyProcess is hidden and
        // the summary holds the name, role and txt_verify_pass.
        logIn("13800000001", "123456");
        final Activity_DF01 me = meTab();
        List<String> shown = texts(me);
        assertTrue(shown.contains("王明"));
        assertTrue(shown.contains("牙医"));
        assertTrue(shown.contains(string(R.string.txt_verify_pass)));
        assertTrue(shown.contains(string(R.string.msg_current_version)));
        assertEquals(View.GONE, me.findViewById(R.id.btnVerifyProcess).getVisibility());
        // With verification passed, btnRecognition starts Activity_DF13 directly instead of
        // toasting.
        press(me, "btnRecognition_onClick");
        started(Activity_DF13.class);
        // The refresh broadcast reloads the profile by GET.
        Map<String, String> doctor = server().store().find("users", "id", "1");
        doctor.put("roleName", "口腔医生");
        try {
            me.sendBroadcast(new Intent("com.zalvoza.doctor.ACTION_MESETTING_PAGE_REFRESH"));
            waitForText(me, "口腔医生");
        } finally {
            doctor.put("roleName", "牙医");
        }
        // A refresh the server refuses leaves the page as it was.
        Runnable takeBack = refuseToken();
        me.sendBroadcast(new Intent("com.zalvoza.doctor.ACTION_MESETTING_PAGE_REFRESH"));
        // Waiting for the error toast makes sure the refused reply has been handled before the
        // page is checked.
        waitFor(() -> "获取数据出错".equals(ShadowToast.getTextOfLatestToast()));
        takeBack.run();
        // The reset keeps this toast from being mistaken for a later one when the latest toast is
        // read further on.
        ShadowToast.reset();
        // The page still shows 口腔医生 from the last successful refresh, even though the store now
        // holds 牙医 again.
        assertTrue(texts(me).contains("口腔医生"));

        // User 4 is still waiting for verification. Its status line reads txt_waitting_recommend
        // and a button offers to change the verification method.
        logIn("13800000004", "123456");
        Activity_DF01 waiting = meTab();
        shown = texts(waiting);
        assertTrue(shown.contains(string(R.string.txt_waitting_recommend)));
        assertTrue(shown.contains("更改核实方式"));
        // While unverified, btnRecognition only toasts msg123. The null next started activity
        // shows that no screen was opened.
        press(waiting, "btnRecognition_onClick");
        assertEquals(string(R.string.msg123), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        press(waiting, "btnVerifyBar_onClick");
        // btnVerifyBar passes the doctor's name to Activity_DR11 in the TRANSFER_RECOMMEND_NAME
        // extra.
        assertEquals("王明", started(Activity_DR11.class).getStringExtra("TRANSFER_RECOMMEND_NAME"));
    }

    @Test
    public void profileTextsAreEditedAndReadBack() throws Exception {
        // User 3 is seeded with title 医师, speciality 正畸 and an empty introduction, which are the
        // values each editor must show first.
        logIn("13800000003", "123456");
        Activity_DF01 me = meTab();
        press(me, "btnGoToMyInfoDetail_onClick");
        // DF02 is built from its started intent with a controller so the test can pause and resume
        // it, after which it shows the stored values again.
        ActivityController<Activity_DF02> details = Robolectric.buildActivity(Activity_DF02.class,
                started(Activity_DF02.class)).setup();
        final Activity_DF02 df02 = details.get();
        waitForText(df02, "正畸");
        // Each row holds four entries: the DF02 onClick method that opens the editor, the text the
        // editor must show first, the new text, and the users column that stores it.
        String[][] edits = {{"myTitles", "医师", "副主任医师", "title"},
                {"btnSpeciality_onClick", "正畸", "隐形正畸 儿童早期矫治", "special"},
                {"myIntroduction", "", "擅长青少年牙齿矫正。", "intro"}};
        Map<String, String> doctor = server().store().find("users", "id", "3");
        try {
            for (String[] edit : edits) {
                press(df02, edit[0]);
                final Activity_DF08 editor = open(Activity_DF08.class);
                EditText text = (EditText) editor.findViewById(R.id.txtSubjectContent);
                assertEquals(edit[1], text.getText().toString());
                // The padding checks trimming: "  副主任医师 " must be stored as "副主任医师", and the same
                // applies to each row.
                text.setText("  " + edit[2] + " ");
                editor.findViewById(R.id.modifyinformation).performClick();
                waitFor(editor::isFinishing);
                assertEquals(edit[2], doctor.get(edit[3]));
                // Pausing and resuming DF02 makes it show the new value, which waitForText then
                // looks for.
                details.pause().resume();
                waitForText(df02, edit[2]);
            }
        } finally {
            // The three seeded values go back even if an edit fails part way through.
            doctor.put("title", "医师");
            doctor.put("special", "正畸");
            doctor.put("intro", "");
        }
    }

    /** Fills the three password fields and presses the screen's button. */
    private static void changePassword(Activity screen, String old, String fresh) {
        type(screen, R.id.MyOriginalPasswords, old);
        type(screen, R.id.MyNewPasswords, fresh);
        // The confirmation gets the same new password as MyNewPasswords, so only the old password
        // can make a change fail.
        type(screen, R.id.MyThenInputs, fresh);
        press(screen, "ChangePassWords");
    }

    @Test
    public void passwordChangesOnlyWithTheRightOldOne() throws Exception {
        Map<String, String> doctor = server().store().find("users", "id", "3");
        Map<String, String> assistant = server().store().find("users", "id", "2");
        try {
            logIn("13800000003", "123456");
            press(meTab(), "btnGoToMyInfoDetail_onClick");
            press(open(Activity_DF02.class), "MyChangePassword");
            final Activity_DF09 screen = open(Activity_DF09.class);
            // With a wrong old password (654321 instead of 123456), the screen toasts 原密码错误,
            // re-enables the button, stays open, and leaves the stored password unchanged.
            changePassword(screen, "654321", "abcdef");
            waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(wired(screen, "ChangePassWords").isEnabled());
            assertEquals("123456", doctor.get("password"));
            assertFalse(screen.isFinishing());
            // A change the server refuses leaves the button usable.
            Runnable takeBack = refuseToken();
            changePassword(screen, "123456", "abcdef");
            // The button becoming usable again is the sign that the refused request has finished.
            waitFor(() -> wired(screen, "ChangePassWords").isEnabled());
            takeBack.run();
            assertEquals("123456", doctor.get("password"));
            // Once the token is accepted again, the same change succeeds. The screen finishes,
            // toasts msg090 and starts Activity_DR01.
            changePassword(screen, "123456", "abcdef");
            waitFor(screen::isFinishing);
            assertEquals(string(R.string.msg090), ShadowToast.getTextOfLatestToast());
            started(Activity_DR01.class);
            ShadowToast.reset();
            // After the change, logIn returns null for the old password and non-null for the new
            // one. Each logIn is preceded by a toast reset.
            assertNull(logIn("13800000003", "123456"));
            ShadowToast.reset();
            assertNotNull(logIn("13800000003", "abcdef"));

            // The assistant's own screen uses the same endpoint.
            logIn("13800000002", "123456");
            // Activity_AF05 is built directly. Its fields carry the same ids and wired method as
            // DF09's, so changePassword drives it too.
            final Activity_AF05 af05 = Robolectric.buildActivity(Activity_AF05.class).setup().get();
            changePassword(af05, "123456", "qwerty");
            waitFor(af05::isFinishing);
            assertEquals("qwerty", assistant.get("password"));
        } finally {
            // Both passwords go back to 123456, which the other tests log in with.
            doctor.put("password", "123456");
            assistant.put("password", "123456");
        }
    }

    @Test
    public void staticPagesOpenWithTheirTexts() throws Exception {
        // Each press opens a page whose title string appears among its texts; open returns the
        // screen that was just started.
        logIn("13800000001", "123456");
        Activity_DF01 me = meTab();
        press(me, "btnMyServiceBar_onClick");
        assertTrue(texts(open(Activity_DF03.class)).contains(string(R.string.title_my_service)));
        press(me, "btnInsideMessage_onClick");
        assertTrue(texts(open(Activity_DF05.class)).contains(string(R.string.title_site_message)));
        press(me, "btnEarnResultBar_onClick");
        Activity_DF04 income = open(Activity_DF04.class);
        assertTrue(texts(income).contains(string(R.string.title_income)));
        press(income, "btnGetCashBar_onClick");
        assertTrue(texts(open(Activity_DF11.class)).contains(string(R.string.title_recharge_method)));
        press(income, "btnAccumulateBar_onClick");
        Activity_DF10 details = open(Activity_DF10.class);
        assertTrue(texts(details).contains(string(R.string.title_income_detail)));
        // DF10 marks its selected tab with white text. After each press the pressed tab is white
        // and the other one is not.
        int white = details.getResources().getColor(R.color.white_color);
        press(details, "btnRechargeDetail_onClick");
        assertEquals(white, ((TextView) details.findViewById(R.id.btnRecharge)).getCurrentTextColor());
        assertTrue(white != ((TextView) details.findViewById(R.id.btnIncome)).getCurrentTextColor());
        press(details, "btnIncomeDetail_onClick");
        assertEquals(white, ((TextView) details.findViewById(R.id.btnIncome)).getCurrentTextColor());
        assertTrue(white != ((TextView) details.findViewById(R.id.btnRecharge)).getCurrentTextColor());
    }
}
