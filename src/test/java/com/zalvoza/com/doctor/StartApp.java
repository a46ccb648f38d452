package com.zalvoza.com.doctor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvoza.com.doctor.Activity.Activity_DR01;
import com.zalvoza.com.doctor.Activity.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Starts the app as the launcher would (README: mvn -q test -Dtest=StartApp [-Duser= -Dpassword=]):
 * the replacement server, then WelcomeActivity, following each screen that one starts and printing
 * its name and visible texts. The wizard is paged to its end and its start button pressed; with a
 * user and password the login screen logs in and the next screen is printed once it has loaded.
 */
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        System.out.println("server: " + server().url());
        Activity screen = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        print(screen);
        String user = System.getProperty("user");
        while (true) {
            final Activity current = screen;
            if (current instanceof Activity_DR01 && user != null) {
                ((EditText) current.findViewById(R.id.edit_username)).setText(user);
                ((EditText) current.findViewById(R.id.edit_password)).setText(System.getProperty("password", ""));
                current.findViewById(R.id.but_entry).performClick();
                user = null;
            } else if (current.findViewById(R.id.viewPager) != null) {
                ViewPager pages = (ViewPager) current.findViewById(R.id.viewPager);
                pages.setCurrentItem(pages.getAdapter().getCount() - 1);
                shadowOf(android.os.Looper.getMainLooper()).idle();
                firstClickable(pages.getChildAt(pages.getChildCount() - 1)).performClick();
            }
            try {
                waitFor(() -> shadowOf(current).peekNextStartedActivity() != null);
            } catch (AssertionError nothingStarted) {
                break;
            }
            Intent next = shadowOf(current).getNextStartedActivity();
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class),
                    next).setup().get();
            // Let the first loads answer before the screen is read.
            long settle = System.currentTimeMillis() + 2000;
            while (System.currentTimeMillis() < settle) {
                shadowOf(android.os.Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            print(screen);
        }
    }

    private static void print(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName());
        if (screen instanceof TabActivity) {
            Activity tab = ((TabActivity) screen).getLocalActivityManager().getCurrentActivity();
            System.out.println("   tab: " + tab.getClass().getSimpleName());
        }
        for (String text : visibleTexts(screen.getWindow().getDecorView())) {
            System.out.println("   " + text.replace('\n', ' '));
        }
    }
}
