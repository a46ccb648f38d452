package com.zalvoza.com.doctor.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalvoza.com.doctor.AppTest;
import com.zalvoza.com.doctor.BatonCore.SharedPreferenceManage;
import com.zalvoza.com.doctor.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

/** The account jobs of issue 6, each from the screen that starts it, against the replacement server. */
public class AccountTest extends AppTest {

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static SharedPreferenceManage prefs() {
        return new SharedPreferenceManage(RuntimeEnvironment.getApplication());
    }

    /** Presses the view whose android:onClick names the method. */
    static void press(Activity screen, String method) {
        View v = wiredTo(screen.getWindow().getDecorView(), method);
        assertNotNull(method, v);
        v.performClick();
    }

    private static View wiredTo(View view, String method) {
        Object info = ReflectionHelpers.getField(view, "mListenerInfo");
        Object listener = info == null ? null : ReflectionHelpers.getField(info, "mOnClickListener");
        if (listener != null && listener.getClass().getSimpleName().equals("DeclaredOnClickListener")
                && method.equals(ReflectionHelpers.getField(listener, "mMethodName"))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = wiredTo(((ViewGroup) view).getChildAt(i), method);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void type(Activity screen, int id, String value) {
        ((EditText) screen.findViewById(id)).setText(value);
    }

    /** The screen that the given one started, built as the system would start it. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Waits for the toast with the given text. */
    static void waitForToast(final int id) throws Exception {
        waitFor(() -> text(id).equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }

    /** Waits until the screen starts another one. */
    static void waitForStart(final Activity from) throws Exception {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
    }

    private static java.util.List<String> historyNames(ListView names) {
        java.util.List<String> out = new java.util.ArrayList<>();
        for (int i = 0; i < names.getAdapter().getCount(); i++) {
            out.add(((TextView) names.getAdapter().getView(i, null, names).findViewById(R.id.tvHistoryName)).getText().toString());
        }
        return out;
    }

    @Test
    public void loginAsksForBothFieldsAndOffersTheNamesThatLoggedInBefore() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity_DR01 empty = Robolectric.buildActivity(Activity_DR01.class).setup().get();
        type(empty, R.id.edit_username, "13800000001");
        empty.findViewById(R.id.but_entry).performClick();
        assertEquals(text(R.string.msg001), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(empty).getNextStartedActivity());

        assertNotNull(logIn("13800000001", "123456"));
        assertNotNull(logIn("13800000003", "123456"));
        Activity_DR01 screen = Robolectric.buildActivity(Activity_DR01.class).setup().get();
        type(screen, R.id.edit_username, "");
        press(screen, "btnSelector_onClick");
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView names = (ListView) pop.getContentView();
        assertEquals(java.util.Arrays.asList("13800000003", "13800000001"), historyNames(names));
        names.performItemClick(names.getAdapter().getView(1, null, names), 1, 1);
        assertEquals("13800000001", ((EditText) screen.findViewById(R.id.edit_username)).getText().toString());
        assertFalse(pop.isShowing());

        press(screen, "btnSelector_onClick");
        pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        names = (ListView) pop.getContentView();
        View first = names.getAdapter().getView(0, null, names);
        first.findViewById(R.id.tv_delete).performClick();
        pop.dismiss();
        press(screen, "btnSelector_onClick");
        names = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(java.util.Arrays.asList("13800000001"), historyNames(names));
    }

    @Test
    public void forgottenPasswordIsResetWithTheCodeTheServerSent() throws Exception {
        Map<String, String> doctor = server().store().find("users", "mobile", "13800000003");
        try {
            Activity_DR01 login = Robolectric.buildActivity(Activity_DR01.class).setup().get();
            press(login, "btnForgetPassword_onClick");
            Activity_DR06 code = next(login, Activity_DR06.class);
            type(code, R.id.txtLoginPhone, "13900009999");
            press(code, "btnGetVerifyCode_onClick");
            waitForToast(R.string.msg011);
            assertTrue(code.findViewById(R.id.btnGetVerifyCode).isEnabled());

            type(code, R.id.txtLoginPhone, "13800000003");
            press(code, "btnGetVerifyCode_onClick");
            waitFor(() -> server().store().find("checkCodes", "mobile", "13800000003", "type", "2") != null);
            String sent = server().store().find("checkCodes", "mobile", "13800000003", "type", "2").get("code");
            type(code, R.id.txtVerifyCode, sent.equals("000000") ? "111111" : "000000");
            press(code, "btnNextStep_onClick");
            assertEquals(text(R.string.msg012), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(code).getNextStartedActivity());

            type(code, R.id.txtVerifyCode, sent);
            press(code, "btnNextStep_onClick");
            Activity_DR07 reset = next(code, Activity_DR07.class);
            type(reset, R.id.txt_LoginPassword, "new2026");
            press(reset, "btnFinish_onClick");
            waitForStart(reset);
            assertEquals(TabHostActivity.class.getName(), shadowOf(reset).getNextStartedActivity().getComponent().getClassName());
            assertEquals("new2026", doctor.get("password"));
            assertEquals("3", server().store().tokens.get(prefs().getTokenId()));

            assertNull(logIn("13800000003", "123456"));
            ShadowToast.reset();
            assertEquals(TabHostActivity.class.getName(), logIn("13800000003", "new2026").getComponent().getClassName());
        } finally {
            doctor.put("password", "123456");
        }
    }
}
