/*
 * Covers phone-and-password login against the test server. A doctor reaches the tab host, an
 * assistant reaches the assistant screens, a wrong password is refused, and a token the server no
 * longer knows is refused when the tab host loads. Each test checks the Intent that logIn returns
 * for the next screen, or null after a refusal, and then the preferences the login saved.
 */
package com.zalvoza.com.doctor.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.zalvoza.com.doctor.AppTest;
import com.zalvoza.com.doctor.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {

    @Test
    public void doctorLogsInWithTheServersTokenAndOpensTheTabHost() throws Exception {
        Intent next = logIn("13800000001", "123456");
        assertEquals(TabHostActivity.class.getName(), next.getComponent().getClassName());
        // The stored token id has to map to user id "1" in the server's token table. So the app
        // keeps the exact token the server issued.
        assertEquals("1", server().store().tokens.get(prefs().getTokenId()));
        assertEquals("201", prefs().getSharedContent(Activity_DA01.EXT_WORKPLACE_VALUE));
        // The doctor's details come next, by a GET that carries the new token.
        waitFor(() -> prefs().getSharedContent("SHARED_DOCTOR_STATUS").equals("2"));
    }

    @Test
    public void assistantLogsInToTheAssistantScreens() throws Exception {
        Intent next = logIn("13800000002", "123456");
        assertEquals(Activity_A01.class.getName(), next.getComponent().getClassName());
        assertEquals("SHARED_ASSIST_LOAD", prefs().getSharedContent("SHARED_LOAD_TYPE"));
        assertEquals("[{\"COLUMN1\":\"101\",\"COLUMN2\":\"阳光口腔\"}]",
                prefs().getSharedContent("SHARED_PREFERENCE_WORK_PLACE"));
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        assertNull(logIn("13800000001", "bad"));
        assertEquals(string(R.string.msg002), ShadowToast.getTextOfLatestToast());
        // After a refusal the token id holds the marker "FAILED".
        assertEquals("FAILED", prefs().getTokenId());
    }

    @Test
    public void aTokenTheServerNoLongerKnowsIsRefused() throws Exception {
        logIn("13800000001", "123456");
        // A token the server never issued makes the tab host's requests fail, so the expected
        // toast appears and the doctor's name must not appear.
        prefs().modifyTokenId("unknown");
        TabHostActivity host = Robolectric.buildActivity(TabHostActivity.class).setup().get();
        waitFor(() -> "请重新登陆".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(texts(host).contains("陈小红"));
    }
}
