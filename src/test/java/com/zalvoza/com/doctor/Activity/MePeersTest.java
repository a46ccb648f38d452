/*
 * Drives peer recognition and registration recommendations between doctor accounts, checking the
 * server store after each step. The first test logs in as user 3 to search for a peer and ask for
 * recognition, and sees a repeated request refused. It then logs in as user 1 to answer in DF19,
 * and finally opens user 3's card, which lists the recogniser. The second test accepts, in DF26, a
 * doctor who named user 1 at registration, and checks the recommendation and the new doctor's
 * verify status. Both tests run inside try/finally so the Runnable returned by keep always runs.
 */
package com.zalvoza.com.doctor.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvoza.com.doctor.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class MePeersTest extends MeScreens {

    /** Searches DF20 by each name as a person types it and presses Enter, then asks the first match. */
    private static Activity_DF20 askFirstFound(String... names) throws Exception {
        final Activity_DF20 search = open(Activity_DF20.class);
        EditText box = (EditText) search.findViewById(R.id.edit_search);
        for (String name : names) {
            box.setText(name);
            box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            // A name with a space before its second character must find nothing. For example, "王
            // 明" waits for the no-result label, while " 王明 " has no such space and must find the
            // doctor. That shows outer spaces are ignored.
            if (name.contains(" 明")) {
                waitFor(() -> search.findViewById(R.id.lblNoResult).getVisibility() == View.VISIBLE);
            }
        }
        // Waits for a row's workplace text before reading row 0. Otherwise the first row could
        // still be missing.
        waitForText(search, "阳光口腔");
        assertEquals("王明", ((TextView) row(search, R.id.listView, 0).findViewById(R.id.lblDoctorName)).getText().toString());
        row(search, R.id.listView, 0).findViewById(R.id.lblBtnStatus).performClick();
        // The request is sent only after the confirmation dialog is accepted.
        confirm();
        return search;
    }

    @Test
    public void aRecognitionAskedByOneDoctorIsAnsweredByTheOther() throws Exception {
        Runnable restore = keep("approvals");
        try {
            logIn("13800000003", "123456");
            press(meTab(), "btnRecognition_onClick");
            press(open(Activity_DF13.class), "btnGotoDF14_onClick");
            final Activity_DF14 asked = open(Activity_DF14.class);
            waitFor(() -> asked.findViewById(R.id.lblNoResult).getVisibility() == View.VISIBLE);
            press(asked, "btnGotoDF20_onClick");
            final Activity_DF20 search = askFirstFound("王 明", " 王明 ");
            // A successful request closes DF20.
            waitFor(search::isFinishing);
            Map<String, String> request = server().store().find("approvals", "requesterId", "3", "approverId", "1");
            // Status "1" marks the pending request. The same map is expected to read "2" once the
            // peer answers.
            assertEquals("1", request.get("status"));
            // Returning RESULT_OK to DF14 makes it show the new request.
            result(asked, 100, Activity.RESULT_OK, null);
            waitForText(asked, "王明");

            // Asking the same peer again is refused with the server's reason.
            press(asked, "btnGotoDF20_onClick");
            final Activity_DF20 again = askFirstFound("王明");
            waitFor(() -> "已经申请过该同行的认可".equals(ShadowToast.getTextOfLatestToast()));
            // A refused request leaves the search screen open.
            assertFalse(again.isFinishing());

            logIn("13800000001", "123456");
            press(meTab(), "btnRecognition_onClick");
            press(open(Activity_DF13.class), "btnGotoDF19_onClick");
            final Activity_DF19 answers = open(Activity_DF19.class);
            waitForText(answers, "张伟");
            // Before the answer, the row shows the pending text.
            assertTrue(texts(answers).contains(string(R.string.txt_df19_01)));
            row(answers, R.id.listView, 0).findViewById(R.id.lblBtnStatus).performClick();
            confirm();
            // After confirming, the row's button text and status text change to the answered
            // forms.
            waitForText(answers, string(R.string.btn_df19_02));
            assertTrue(texts(answers).contains(string(R.string.txt_df19_02)));
            assertEquals("2", request.get("status"));

            // The peer's card now lists the doctor who recognised him.
            logIn("13800000003", "123456");
            press(meTab(), "btnGoToMyCard_onClick");
            final Activity_DF12 card = open(Activity_DF12.class);
            // Polls until the expert section shows before reading its first row.
            waitFor(() -> card.findViewById(R.id.line_expert).getVisibility() == View.VISIBLE);
            assertEquals("王明", ((TextView) row(card, R.id.listExpert, 0).findViewById(R.id.lblDoctorName)).getText().toString());
        } finally {
            restore.run();
        }
    }

    @Test
    public void aDoctorWhoNamedMeAtRegistrationIsAccepted() throws Exception {
        Runnable restore = keep("recommendApplies", "users");
        try {
            logIn("13800000001", "123456");
            press(meTab(), "btnRecommend_onClick");
            final Activity_DF26 recommends = open(Activity_DF26.class);
            waitForText(recommends, "刘洋");
            assertTrue(texts(recommends).contains("白云口腔"));
            // Before acceptance the accept button is visible.
            assertEquals(View.VISIBLE, row(recommends, R.id.lv_Recommend, 0).findViewById(R.id.btnRecommend).getVisibility());
            row(recommends, R.id.lv_Recommend, 0).findViewById(R.id.btnRecommend).performClick();
            confirm();
            // After confirming, the accepted label replaces the button, which becomes GONE.
            waitFor(() -> row(recommends, R.id.lv_Recommend, 0).findViewById(R.id.lblRecommend).getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, row(recommends, R.id.lv_Recommend, 0).findViewById(R.id.btnRecommend).getVisibility());
            // Accepting sets the recommendation's accepted flag and also moves user 4's verify
            // status to "2".
            assertEquals("1", server().store().find("recommendApplies", "userId", "4").get("accepted"));
            assertEquals("2", server().store().find("users", "id", "4").get("verifyStatus"));
        } finally {
            restore.run();
        }
    }
}
