package com.zalvoza.com.doctor.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvoza.com.doctor.AppTest;
import com.zalvoza.com.doctor.R;
import com.zalvoza.com.doctor.tools.TabHostPosition;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class TabHostTest extends AppTest {

    private static int labelColour(TabHostActivity host, int tab) {
        return ((TextView) host.getTabHost().getTabWidget().getChildTabViewAt(tab).findViewById(R.id.tab_tv_text))
                .getCurrentTextColor();
    }

    @Test
    public void hostsTheFiveScreensAndSwitchesBetweenThem() throws Exception {
        logIn("13800000001", "123456");
        final TabHostActivity host = Robolectric.buildActivity(TabHostActivity.class).setup().get();
        Class<?>[] screens = {Activity_DA01.class, Activity_DC01.class, Activity_DD01.class, Activity_DE01.class,
                Activity_DF01.class};
        int selected = RuntimeEnvironment.getApplication().getResources().getColor(R.color.color_24911797);
        // The book tab shows the server's bookings of this week.
        waitFor(() -> texts(host).contains("陈小红"));
        for (int tab = 0; tab < screens.length; tab++) {
            host.getTabHost().setCurrentTab(tab);
            Activity screen = host.getLocalActivityManager().getCurrentActivity();
            assertEquals(screens[tab], screen.getClass());
            assertSame(host, screen.getParent());
            assertEquals(selected, labelColour(host, tab));
        }
        assertTrue(labelColour(host, TabHostPosition.book) != selected);
    }

    @Test
    public void theVisitTabLoadsItsAlertsWhenShown() throws Exception {
        logIn("13800000001", "123456");
        TabHostActivity host = Robolectric.buildActivity(TabHostActivity.class).setup().get();
        host.getTabHost().setCurrentTab(TabHostPosition.visit);
        final ListView alerts = (ListView) host.getLocalActivityManager().getCurrentActivity().findViewById(R.id.todaylistview);
        waitFor(() -> rows(alerts) == 1);
    }

    @Test
    public void opensTheTabThatTheCallerNames() throws Exception {
        logIn("13800000001", "123456");
        Intent toVisits = new Intent(RuntimeEnvironment.getApplication(), TabHostActivity.class)
                .putExtra("CURRENT_DISPLAY_TAB_ID", TabHostPosition.visit);
        ActivityController<TabHostActivity> controller = Robolectric.buildActivity(TabHostActivity.class, toVisits).setup();
        assertEquals(Activity_DC01.class, controller.get().getLocalActivityManager().getCurrentActivity().getClass());
        controller.newIntent(new Intent().putExtra("CURRENT_DISPLAY_TAB_ID", TabHostPosition.ask));
        assertEquals(Activity_DE01.class, controller.get().getLocalActivityManager().getCurrentActivity().getClass());
    }
}
