/*
 * Tests the tab host that holds five screens as child activities, logging in before each host is
 * built. It checks that each tab position hosts its expected activity with the host as parent and
 * a highlighted label. It also checks that the visit tab fills its alert list, and that an extra
 * naming a tab picks the tab both at start and on a new intent. The last test checks that
 * destroyed screens leave no registered receiver bound to their context. Shared helpers such as
 * logIn and waitFor come from AppTest.
 */
package com.zalvoza.com.doctor.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TabHostTest extends AppTest {

    /**
     * Reads the current text colour of the label inside a tab's indicator view; the tests compare
     * it with the selected colour resource.
     */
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
        // The screens array is indexed by tab position, so its order must match positions 0 to 4.
        for (int tab = 0; tab < screens.length; tab++) {
            host.getTabHost().setCurrentTab(tab);
            Activity screen = host.getLocalActivityManager().getCurrentActivity();
            assertEquals(screens[tab], screen.getClass());
            assertSame(host, screen.getParent());
            // After setCurrentTab, the current tab's label must show the selected colour.
            assertEquals(selected, labelColour(host, tab));
        }
        // The loop leaves the last tab current, so the book tab's label must have lost the
        // selected colour.
        assertTrue(labelColour(host, TabHostPosition.book) != selected);
    }

    @Test
    public void theVisitTabLoadsItsAlertsWhenShown() throws Exception {
        logIn("13800000001", "123456");
        TabHostActivity host = Robolectric.buildActivity(TabHostActivity.class).setup().get();
        host.getTabHost().setCurrentTab(TabHostPosition.visit);
        final ListView alerts = (ListView) host.getLocalActivityManager().getCurrentActivity().findViewById(R.id.todaylistview);
        // The alert list of the visit screen must end up with exactly one row.
        waitFor(() -> rows(alerts) == 1);
    }

    @Test
    public void opensTheTabThatTheCallerNames() throws Exception {
        logIn("13800000001", "123456");
        // The extra carries a TabHostPosition value that the host reads to choose its starting
        // tab.
        Intent toVisits = new Intent(RuntimeEnvironment.getApplication(), TabHostActivity.class)
                .putExtra("CURRENT_DISPLAY_TAB_ID", TabHostPosition.visit);
        ActivityController<TabHostActivity> controller = Robolectric.buildActivity(TabHostActivity.class, toVisits).setup();
        assertEquals(Activity_DC01.class, controller.get().getLocalActivityManager().getCurrentActivity().getClass());
        // newIntent delivers the extra to the already running host through the same controller, so
        // that instance must switch tab itself.
        controller.newIntent(new Intent().putExtra("CURRENT_DISPLAY_TAB_ID", TabHostPosition.ask));
        assertEquals(Activity_DE01.class, controller.get().getLocalActivityManager().getCurrentActivity().getClass());
    }

    @Test
    public void destroyedScreensLeaveNoReceiverRegistered() throws Exception {
        // Collects every screen whose base context must not appear among the registered receivers
        // at the end.
        List<Activity> screens = new ArrayList<>();
        logIn("13800000001", "123456");
        ActivityController<TabHostActivity> host = Robolectric.buildActivity(TabHostActivity.class).setup();
        for (int position : new int[] {TabHostPosition.visit, TabHostPosition.myPatient, TabHostPosition.ask,
                TabHostPosition.myInfo}) {
            // Each listed tab is opened in the host and collected; the book position is left out.
            screens.add(tab(host.get(), position));
        }
        // Destroying the host destroys its tabs too; the book tab's own onDestroy ends the process, left out here.
        host.destroy();
        // These screens are built, set up and destroyed on their own, outside any host.
        for (Class<? extends Activity> screen : Arrays.asList(Activity_DF15.class, Activity_DF26.class)) {
            screens.add(Robolectric.buildActivity(screen).setup().destroy().get());
        }
        // A second account logs in before the assistant screen and its first tab are opened and
        // then destroyed.
        logIn("13800000002", "123456");
        ActivityController<Activity_A01> assistant = Robolectric.buildActivity(Activity_A01.class).setup();
        screens.add(assistant.get());
        screens.add(tab(assistant.get(), 0));
        assistant.destroy();
        // Every receiver still registered after all the destroys is compared with each collected
        // screen. The assertion message names the screen's class, so a failure shows which screen
        // left a receiver behind.
        for (ShadowApplication.Wrapper receiver : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            for (Activity screen : screens) {
                assertNotSame(screen.getClass().getSimpleName(), screen.getBaseContext(), receiver.getContext());
            }
        }
    }
}
