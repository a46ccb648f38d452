package com.zalvoza.com.doctor.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.zalvoza.com.doctor.AppTest;
import com.zalvoza.com.doctor.BatonCore.SharedPreferenceManage;
import com.zalvoza.com.doctor.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {

    private Activity_DR01 login(String user, String password) throws Exception {
        Activity_DR01 screen = Robolectric.buildActivity(Activity_DR01.class).setup().get();
        ((EditText) screen.findViewById(R.id.edit_username)).setText(user);
        ((EditText) screen.findViewById(R.id.edit_password)).setText(password);
        screen.findViewById(R.id.but_entry).performClick();
        return screen;
    }

    @Test
    public void doctorLogsInAndOpensTheTabHost() throws Exception {
        final Activity_DR01 screen = login("13800000001", "123456");
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(TabHostActivity.class.getName(), next.getComponent().getClassName());
        String token = new SharedPreferenceManage(screen).getTokenId();
        assertEquals("1", server().store().tokens.get(token));
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        final Activity_DR01 screen = login("13800000001", "bad");
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(screen.getString(R.string.msg002), ShadowToast.getTextOfLatestToast());
        assertEquals("FAILED", new SharedPreferenceManage(screen).getTokenId());
    }
}
