/*
 * Checks which screen the splash activity starts, depending on what is stored. With nothing stored
 * it opens the wizard, and once the wizard's last page has been clicked it opens the login screen.
 * With a stored token it opens the tab host, or the assistant screen once the load type is
 * changed. Each check builds a fresh splash through launch, so earlier launches in the same test
 * do not affect the result.
 */
package com.zalvoza.com.doctor.Activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.zalvoza.com.doctor.AppTest;
import com.zalvoza.com.doctor.BatonCore.SharedPreferenceManage;
import com.zalvoza.com.doctor.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StartRouteTest extends AppTest {

    /** Starts the splash as the launcher does and returns the class of the screen it opens. */
    private static String launch() throws Exception {
        final WelcomeActivity splash = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Peeking leaves the started intent queued, so getNextStartedActivity on the next line can
        // still take it and read its target class.
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void firstRunShowsTheWizardThenTheLoginScreen() throws Exception {
        assertEquals(Activity_Wizard.class.getName(), launch());
        Activity wizard = Robolectric.buildActivity(Activity_Wizard.class).setup().get();
        ViewPager pages = (ViewPager) wizard.findViewById(R.id.viewPager);
        // Selects the last page from the adapter's count (with 4 pages this is item 3). Idling the
        // main looper then lets the pager lay that page out before its child views are read.
        pages.setCurrentItem(pages.getAdapter().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        // Clicking the first clickable view in the pager's last child must start the login screen
        // from the wizard.
        firstClickable(pages.getChildAt(pages.getChildCount() - 1)).performClick();
        assertEquals(Activity_DR01.class.getName(), shadowOf(wizard).getNextStartedActivity().getComponent().getClassName());
        // Launching again after the wizard goes straight to login, so finishing the wizard changes
        // what the splash chooses.
        assertEquals(Activity_DR01.class.getName(), launch());
    }

    @Test
    public void aStoredTokenOpensTheTabHostOrTheAssistantScreens() throws Exception {
        SharedPreferenceManage prefs = new SharedPreferenceManage(RuntimeEnvironment.getApplication());
        prefs.modifyTokenId("stored");
        assertEquals(TabHostActivity.class.getName(), launch());
        // The token stays stored, so only the changed load type moves the choice from the tab host
        // to the assistant screen.
        prefs.updateShared("SHARED_LOAD_TYPE", "SHARED_ASSIST_LOAD");
        assertEquals(Activity_A01.class.getName(), launch());
    }
}
