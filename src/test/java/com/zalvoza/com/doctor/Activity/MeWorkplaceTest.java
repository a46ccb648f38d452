/*
 * Tests the doctor's workplaces (DF07 and DR04), the stop-clinic notice for each workplace (DF06
 * and DF0601), and the weekly clinic hours (DF1300, DF1301 and DF1302), each reached from the me
 * tab. Results are read back from the test server's store and from the screens after a pause and
 * resume. Where it applies, they are also read from the workplace list cached in shared
 * preferences under SHARED_PREFERENCE_WORK_PLACE. Each test passes the tables it changes to keep
 * and runs the returned Runnable in finally.
 */
package com.zalvoza.com.doctor.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.zalvoza.com.doctor.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

public class MeWorkplaceTest extends MeScreens {

    /**
     * The cached workplace text, checked after an add, a delete and a notice save.
     */
    private static String cachedWorkplaces() {
        return prefs().getSharedContent("SHARED_PREFERENCE_WORK_PLACE");
    }

    @Test
    public void workplacesAreAddedEditedAndDeletedButNotWhileVerified() throws Exception {
        Runnable restore = keep("jobs", "visittimes", "users");
        try {
            logIn("13800000001", "123456");
            // The spinner comes from the host's current activity before the me tab is chosen. It
            // must later list the added hospital as its third item.
            TabHostActivity host = Robolectric.buildActivity(TabHostActivity.class).setup().get();
            final Spinner workplaces = (Spinner) host.getLocalActivityManager().getCurrentActivity()
                    .findViewById(R.id.spinner_workplace);
            Activity_DF01 me = meTab();
            press(me, "btnGoToMyInfoDetail_onClick");
            press(open(Activity_DF02.class), "OccupationPlace");
            // A controller is used so the list can be paused and resumed to reload it.
            ActivityController<Activity_DF07> list = Robolectric.buildActivity(Activity_DF07.class,
                    started(Activity_DF07.class)).setup();
            final Activity_DF07 df07 = list.get();
            waitForText(df07, "明星齿科");
            ListView rows = (ListView) df07.findViewById(R.id.addoccupationplaceitem);

            // Add: Guangdong, Guangzhou, its one hospital in the picker (DR08 -> DR09).
            press(df07, "btnAddWorkplace_onClick");
            final Activity_DR04 add = open(Activity_DR04.class);
            // AccountTest's helper drives the pickers by index, and the chosen hospital's name
            // fills txtHospitalName.
            AccountTest.chooseHospital(add, 2, 0, 1, 0);
            assertEquals("白云口腔", ((EditText) add.findViewById(R.id.txtHospitalName)).getText().toString());
            press(add, "btnAddMyWorkplace_onClick");
            waitFor(add::isFinishing);
            // The new job for user 1 and org 103 is stored with verifyStatus 1, which the reloaded
            // list shows as txt_verifying1.
            Map<String, String> added = server().store().find("jobs", "userId", "1", "orgId", "103");
            assertEquals("1", added.get("verifyStatus"));
            assertTrue(cachedWorkplaces().contains("白云口腔"));
            // Two seeded workplaces plus the new one make 3 spinner items, with the new one at
            // index 2.
            waitFor(() -> workplaces.getCount() == 3 && workplaces.getAdapter().getItem(2).toString().equals("白云口腔"));

            // A workplace under verification is neither opened for editing nor swiped open.
            list.pause().resume();
            waitForText(df07, string(R.string.txt_verifying1));
            assertEquals(3, rows.getAdapter().getCount());
            // A verifying workplace does not block adding another: the button still starts DR04.
            press(df07, "btnAddWorkplace_onClick");
            started(Activity_DR04.class);
            // Row 2 is the new, verifying workplace. A tap only toasts msg_work_place_verifying,
            // and a swipe moves it by 0.
            tapRow(rows, 2);
            assertEquals(string(R.string.msg_work_place_verifying), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            assertEquals(0, swipe(rows, 2));

            // Edit a verified one.
            tapRow(rows, 1);
            final Activity_DR04 edit = open(Activity_DR04.class);
            assertEquals("上海明星齿科诊所", ((android.widget.TextView) edit.findViewById(R.id.lblChoose)).getText().toString());
            type(edit, R.id.txtHospitalName, "明星齿科南京路店");
            type(edit, R.id.txtHospitalPhone, "021-60000009");
            press(edit, "btnUpdateMyWorkplace_onClick");
            waitFor(edit::isFinishing);
            // The new phone number lands in job 202's tel column; the list then shows the new name
            // after a reload.
            assertEquals("021-60000009", server().store().find("jobs", "id", "202").get("tel"));
            list.pause().resume();
            waitForText(df07, "明星齿科南京路店");

            // Swipe delete it.
            assertTrue(swipe(rows, 1) > 0);
            withText(rows.getChildAt(1), "删除").performClick();
            confirm();
            waitFor(() -> server().store().find("jobs", "id", "202") == null);
            assertFalse(texts(df07).contains("明星齿科南京路店"));
            // 明星齿科 is part of both the old and the edited name, so this check covers both.
            waitFor(() -> !cachedWorkplaces().contains("明星齿科"));
        } finally {
            restore.run();
        }
    }

    @Test
    public void stopClinicNoticeIsSavedAndReadBackInTheList() throws Exception {
        Runnable restore = keep("jobs");
        try {
            logIn("13800000001", "123456");
            press(meTab(), "btnGoToNotice_onClick");
            ActivityController<Activity_DF06> list = Robolectric.buildActivity(Activity_DF06.class,
                    started(Activity_DF06.class)).setup();
            Activity_DF06 notices = list.get();
            waitForText(notices, "明星齿科");
            // The notice list shows workplace names only, not the hospital name 上海明星齿科诊所.
            assertFalse(texts(notices).contains("上海明星齿科诊所"));
            // Row 1 is 明星齿科 (job 202). Its editor title joins title_stop_notice with the name in
            // full-width brackets.
            tapRow((ListView) notices.findViewById(R.id.addoccupationplaceitem), 1);
            final Activity_DF0601 editor = open(Activity_DF0601.class);
            assertTrue(texts(editor).contains(string(R.string.title_stop_notice) + "（明星齿科）"));
            type(editor, R.id.txtNoticeContent, "12月20日停诊一天");
            press(editor, "btnSaveNotice_onClick");
            waitFor(editor::isFinishing);
            // The notice is stored in the job's tips column and also reaches the cached workplace
            // text.
            assertEquals("12月20日停诊一天", server().store().find("jobs", "id", "202").get("tips"));
            assertTrue(cachedWorkplaces().contains("12月20日停诊一天"));
            list.pause().resume();
            waitForText(notices, "12月20日停诊一天");
        } finally {
            restore.run();
        }
    }

    /** Opens a weekday of the clinic-hours screen and picks the morning and afternoon types. */
    private static void setDay(ListView days, int day, int morning, int afternoon) throws Exception {
        // The tapped row opens DF1302 for that day. Each pickItem index is an entry of the list
        // dialog the button shows.
        tapRow(days, day);
        final Activity_DF1302 screen = open(Activity_DF1302.class);
        press(screen, "MorningOnclick");
        pickItem(morning);
        press(screen, "AfternoonOnclick");
        pickItem(afternoon);
        // pageBack finishes the screen at once. The msg091 toast is awaited before another day is
        // opened.
        press(screen, "pageBack_onClick");
        assertTrue(screen.isFinishing());
        waitForToast(R.string.msg091);
    }

    @Test
    public void weeklyClinicHoursAreSetPerDayAndReadBack() throws Exception {
        Runnable restore = keep("visittimes", "users");
        try {
            logIn("13800000001", "123456");
            press(meTab(), "btnGoToMyInfoDetail_onClick");
            ActivityController<Activity_DF02> profile = Robolectric.buildActivity(Activity_DF02.class,
                    started(Activity_DF02.class)).setup();
            Activity_DF02 df02 = profile.get();
            // The profile's clinic-time summary starts as 周一至周日.
            waitForText(df02, "周一至周日");
            press(df02, "myWorktime");
            final Activity_DF1300 places = open(Activity_DF1300.class);
            waitForText(places, "阳光口腔");
            // Row 0 is 阳光口腔, whose job id 201 keys the visittimes rows read below.
            tapRow((ListView) places.findViewById(R.id.settimelist), 0);
            ActivityController<Activity_DF1301> week = Robolectric.buildActivity(Activity_DF1301.class,
                    started(Activity_DF1301.class)).setup();
            final Activity_DF1301 df1301 = week.get();
            waitForText(df1301, "周三");
            ListView days = (ListView) df1301.findViewById(R.id.setweeklist);

            // Index 2 is Wednesday, stored as weekday 3 with amType 1 and pmType 3. The list shows
            // these as 普通 and 特需.
            setDay(days, 2, 1, 3);
            Map<String, String> wednesday = server().store().find("visittimes", "jobId", "201", "weekday", "3");
            assertEquals("1", wednesday.get("amType"));
            assertEquals("3", wednesday.get("pmType"));
            // Index 6 is Sunday. Type 0 for both halves shows as 不开诊.
            setDay(days, 6, 0, 0);
            // A week the server refuses to send keeps the days shown.
            Runnable takeBack = refuseToken();
            // The refused reload toasts msg_relogin and keeps the days already shown.
            week.pause().resume();
            waitForToast(R.string.msg_relogin);
            takeBack.run();
            assertTrue(texts(df1301).contains("周三"));
            week.pause().resume();
            waitForText(df1301, "上午 - 不开诊");
            List<String> shown = texts(df1301);
            // Each day's text is followed by its morning line and then its afternoon line, so
            // indexOf plus 1 and plus 2 read them.
            int wed = shown.indexOf("周三");
            assertEquals("上午 - 普通", shown.get(wed + 1));
            assertEquals("下午 - 特需", shown.get(wed + 2));
            int sun = shown.indexOf("周日");
            assertEquals("下午 - 不开诊", shown.get(sun + 2));
            profile.pause().resume();
            // With Sunday closed, the profile summary lists Monday to Saturday one by one instead
            // of the range.
            waitForText(df02, "周一、周二、周三、周四、周五、周六");
        } finally {
            restore.run();
        }
    }
}
