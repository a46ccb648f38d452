package com.zalvoza.com.doctor.Activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvoza.com.doctor.AppTest;
import com.zalvoza.com.doctor.R;
import com.zalvoza.com.doctor.tools.TabHostPosition;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/**
 * What the "me" screens' tests share beyond AppTest: the me tab as the tab host shows it, presses that look only at
 * the screens they start, list dialogs, swipes and picture files.
 */
public abstract class MeScreens extends AppTest {

    /** The tab host's "me" screen, with the profile loaded. */
    protected static Activity_DF01 meTab() throws Exception {
        TabHostActivity host = Robolectric.buildActivity(TabHostActivity.class).setup().get();
        final Activity_DF01 me = tab(host, TabHostPosition.myInfo);
        waitFor(() -> ((TextView) me.findViewById(R.id.lblDoctorName)).length() > 0);
        return me;
    }

    protected static void waitForText(final Activity screen, final String text) throws Exception {
        waitFor(() -> texts(screen).contains(text));
    }

    /** Presses the view whose layout wires android:onClick to the method. */
    protected static void press(Activity screen, String method) {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // Only what this press starts is looked at.
        }
        AppTest.press(screen, method);
    }

    /** Picks an item of the list dialog shown last. */
    protected static void pickItem(int index) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(index);
    }

    /** Drags a list row to the left as a finger does; returns how far the row moved while dragged. */
    protected static int swipe(ListView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        float y = row.getTop() + row.getHeight() / 2f;
        float x = list.getWidth() - 20;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x - 60, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x - 400, y, 0));
        int moved = row.getScrollX();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x - 400, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        return moved;
    }

    /** A real JPEG picture file. */
    protected static File picture(File file, int rgb) throws Exception {
        file.getParentFile().mkdirs();
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 16; y++) {
                image.setRGB(x, y, rgb + x * y);
            }
        }
        ImageIO.write(image, "jpg", file);
        return file;
    }
}
