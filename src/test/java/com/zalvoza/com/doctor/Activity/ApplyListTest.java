/*
 * Checks that the applications list first shows what its previous load kept and then the server's
 * own answer. A first screen loads two rows, one order is marked handled straight in the server's
 * store, and a second screen, only created, must show two rows at once and one row after its
 * reload.
 */
package com.zalvoza.com.doctor.Activity;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.zalvoza.com.doctor.AppTest;
import com.zalvoza.com.doctor.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Map;

public class ApplyListTest extends AppTest {

    private static int rows(Activity_AA01 screen) {
        return ((ListView) screen.findViewById(R.id.lv_applyList)).getAdapter().getCount();
    }

    @Test
    public void showsTheLastListAtOnceThenTheServersList() throws Exception {
        logIn("13800000002", "123456");
        final Activity_AA01 first = Robolectric.buildActivity(Activity_AA01.class).setup().get();
        waitFor(() -> rows(first) == 2);
        Map<String, String> handled = server().store().find("orders", "sn", "902");
        handled.put("status", "2");
        try {
            final Activity_AA01 again = Robolectric.buildActivity(Activity_AA01.class).create().get();
            assertEquals(2, rows(again));
            waitFor(() -> rows(again) == 1);
        } finally {
            // The store is not reset for this test, so the order's status goes back even when an
            // assertion fails, and later tests still see it as open.
            handled.put("status", "1");
        }
    }
}
