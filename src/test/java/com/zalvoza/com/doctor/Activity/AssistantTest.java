/*
 * Drives the assistant's screens in Robolectric against the test server's store. Each test logs
 * in, opens a screen with open or Robolectric, acts through taps, presses and pickers, and checks
 * both the texts on screen and the store rows the server changed. Loads arrive asynchronously, so
 * checks poll with waitFor, and started takes each queued activity start so the next screen can be
 * opened with that same intent. handBack carries results back up when a flow spans several
 * screens. The store hands out its live row maps, so a test can edit a row before the app asks for
 * it and read it after the app writes.
 */
package com.zalvoza.com.doctor.Activity;

import static java.time.temporal.TemporalAdjusters.nextOrSame;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsSpinner;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zalvoza.com.doctor.AppTest;
import com.zalvoza.com.doctor.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

/** The assistant's side (A01 and the screens it reaches) against the replacement server. */
public class AssistantTest extends AppTest {
    /**
     * Labels as the week lists and the start and end labels print them, e.g. the fifth of March
     * gives "03/05".
     */
    private static final DateTimeFormatter DAY_LABEL = DateTimeFormatter.ofPattern("MM/dd");

    /** Each test starts from the seed: what it stores is dropped afterwards. */
    @Before
    public void keepStore() {
        // Tests here insert into orders, assorgs and bookings and put values into live rows, so
        // every test needs this reset, not just the ones that insert.
        keepForThisTest();
    }

    /** Logs the assistant in and lets the login's own requests finish before the test goes on. */
    private static void logInAssistant() throws Exception {
        logIn("13800000002", "123456");
        // Polls the app's shared preferences until SHARED_DOCTOR_STATUS reads "2", the value this
        // account's login leaves there; only then do its requests no longer race the test's own.
        waitFor(() -> prefs().getSharedContent("SHARED_DOCTOR_STATUS").equals("2"));
    }

    /**
     * Returns the store's own row, so a put on it changes what the server answers next and a get
     * reads what the app wrote.
     */
    private static Map<String, String> order(String sn) {
        return store().find("orders", "sn", sn);
    }

    /** The innermost list row, as its adapter builds it, that shows the text; null when none does. */
    private static View rowWith(View view, String text) {
        // Hidden views are skipped, so a list on a tab that is not shown cannot match.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Spinners are AdapterViews too, but their items are choices such as workplace names, not
        // rows, so they are walked as plain view groups.
        if (view instanceof AdapterView && !(view instanceof AbsSpinner)) {
            AdapterView<?> list = (AdapterView<?>) view;
            // Each row is built fresh with getView and no recycled view, so rows count even when
            // the list was never laid out; a list with no adapter yet has no rows.
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                // A row matches when any of its visible texts contains the text. The search then
                // goes into that row so a nested list's row wins over its outer row, and the outer
                // row is returned only when nothing inside it matches.
                if (visibleTexts(row).contains(text)) {
                    View inner = rowWith(row, text);
                    return inner != null ? inner : row;
                }
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = rowWith(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null when no visible part shows the text; callers that press on the result depend on the
        // row being there.
        return null;
    }

    /** Taps the item of the list whose row shows the text, as a finger on that row would. */
    private static void tapItem(Activity a, int listId, String text) {
        tapItem((ListView) a.findViewById(listId), text);
    }

    /** Clicks the view showing the text, or the nearest clickable view around it. */
    private static void press(View root, String text) {
        // The text is the assertion message, so a failure names the text that could not be
        // clicked.
        assertTrue(text, clickText(root, text));
    }

    private static View screen(Activity a) {
        // Searches start from the decor view so that every view in the window can be reached.
        return a.getWindow().getDecorView();
    }

    private static Intent started(final Activity a) throws Exception {
        // Waits until the screen has queued a start, then takes it off the queue, so the next call
        // waits for a later start and does not see this one again.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    /** Picks a day in the date picker the screen opened. */
    private static void pickDay(Activity a, LocalDate day) {
        // The picker is a support-library fragment found by its tag, so the screen's picker
        // control must have been clicked first.
        DatePickerDialog picker = (DatePickerDialog) ((android.support.v4.app.FragmentActivity) a)
                .getSupportFragmentManager().findFragmentByTag("DATEPICKER_TAG");
        // The picker's month is zero-based and LocalDate's is one-based, so June (6) is passed as
        // 5.
        picker.onDayOfMonthSelected(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
    }

    /** The applications tab of the logged-in assistant, loaded. */
    private static Activity_AA01 applications(final int expectedRows) throws Exception {
        // Opened with no intent. The wait is for the exact row count, so it ends only once the
        // load for the selected workplace has landed, not on an empty list shown before it.
        final Activity_AA01 aa01 = open(Activity_AA01.class, null);
        waitFor(() -> rows(aa01, R.id.lv_applyList) == expectedRows);
        return aa01;
    }

    /** Taps the application showing the disease text and opens the arranging screen it asks for. */
    private static Activity_AA03 arrange(Activity_AA01 aa01, String disease) throws Exception {
        // The tap goes through the list's item click and must start the arranging screen. That
        // same intent is then used to open it, so the screen gets the extras the list put in.
        tapItem(aa01, R.id.lv_applyList, disease);
        Intent toArrange = started(aa01);
        assertEquals(Activity_AA03.class.getName(), toArrange.getComponent().getClassName());
        return open(Activity_AA03.class, toArrange);
    }

    @Test
    public void homeShowsThreeTabsAndTheWorkplacesTheServerKeeps() throws Exception {
        // Links the assistant (user 2) to workplace 102 as well, so the workplace spinner must
        // list two entries.
        store().insert("assorgs", "userId", "2", "orgId", "102", "qrcode", "/qrcode/o102.png");
        logInAssistant();
        Activity_A01 host = Robolectric.buildActivity(Activity_A01.class).setup().get();
        // The colour a selected tab label uses. For each selected tab the inner loop checks that
        // its own label has this colour and that no other label does.
        int selected = RuntimeEnvironment.getApplication().getResources().getColor(R.color.color_24911797);
        Class<?>[] screens = {Activity_AA01.class, Activity_AB01.class, Activity_AF01.class};
        for (int tab = 0; tab < screens.length; tab++) {
            // tab(host, tab) must give the screen class listed for that index: applications,
            // schedule, settings.
            assertEquals(screens[tab], tab(host, tab).getClass());
            for (int i = 0; i < screens.length; i++) {
                TextView label = (TextView) host.getTabHost().getTabWidget().getChildTabViewAt(i).findViewById(R.id.tab_tv_text);
                assertEquals(i == tab, label.getCurrentTextColor() == selected);
            }
        }
        Spinner workplaces = (Spinner) tab(host, 0).findViewById(R.id.spinner_workplace);
        // Two entries: the workplace already linked and the one inserted above, each by the name
        // the server keeps for it.
        assertEquals(2, workplaces.getCount());
        assertEquals("阳光口腔", workplaces.getItemAtPosition(0).toString());
        assertEquals("明星齿科", workplaces.getItemAtPosition(1).toString());
    }

    @Test
    public void applicationsPerWorkplaceAndCancellingOne() throws Exception {
        store().insert("assorgs", "userId", "2", "orgId", "102", "qrcode", "/qrcode/o102.png");
        // A second application in workplace 102, so that each workplace has a different list to
        // show.
        store().insert("orders", "sn", "903", "orgId", "102", "doctorId", "1", "asap", "0", "applyDate", LocalDate.now().toString(),
                "disease", "牙龈肿", "date", "", "patientName", "钱多", "mobile", "13900000005", "time", "", "status", "1", "doneDate", "");
        logInAssistant();
        final Activity_AA01 aa01 = applications(2);
        // The row of an application with no doctor named that is to be arranged as soon as
        // possible shows this combined text.
        assertTrue(texts(aa01).contains("不指定医生\t尽早安排"));
        // The other workplace has its own applications.
        ((Spinner) aa01.findViewById(R.id.spinner_workplace)).setSelection(1);
        // Switching to the second workplace loads its one application; the wait is on its text
        // because the row count alone could still be the old list's.
        waitFor(() -> texts(aa01).contains("牙龈肿"));
        assertEquals(1, rows(aa01, R.id.lv_applyList));
        ((Spinner) aa01.findViewById(R.id.spinner_workplace)).setSelection(0);
        waitFor(() -> texts(aa01).contains("牙痛") && rows(aa01, R.id.lv_applyList) == 2);
        // While the server refuses, a workplace shows the list kept from its own last load.
        Runnable refused = refuseToken();
        ((Spinner) aa01.findViewById(R.id.spinner_workplace)).setSelection(1);
        // refuseToken makes the server turn requests away until its returned Runnable runs.
        // Switching to the second workplace while refused gives the error toast, and the list kept
        // from that workplace's own earlier load must stay, not the first workplace's.
        waitFor(() -> "获取数据出错".equals(ShadowToast.getTextOfLatestToast()));
        refused.run();
        // Clears the latest toast so a later wait for the same error text cannot end on this one.
        ShadowToast.reset();
        assertTrue(texts(aa01).contains("牙龈肿") && !texts(aa01).contains("牙痛"));
        ((Spinner) aa01.findViewById(R.id.spinner_workplace)).setSelection(0);
        waitFor(() -> texts(aa01).contains("牙痛") && rows(aa01, R.id.lv_applyList) == 2);

        // A cancel the server refuses keeps the application.
        Runnable takeBack = refuseToken();
        // The first cancel is made while the server refuses, so after the confirm the error toast
        // comes and both rows remain.
        press(rowWith(screen(aa01), "牙痛"), "取消");
        confirm();
        waitFor(() -> "获取数据出错".equals(ShadowToast.getTextOfLatestToast()));
        takeBack.run();
        assertEquals(2, rows(aa01, R.id.lv_applyList));
        // Swipe menu "取消" on the first application, then confirm.
        press(rowWith(screen(aa01), "牙痛"), "取消");
        confirm();
        waitFor(() -> rows(aa01, R.id.lv_applyList) == 1);
        // A cancel the server accepts sets the order's status to "3" and drops the row from the
        // list.
        assertEquals("3", order("901").get("status"));
        // A pull reloads: a new application shows, the cancelled one stays away.
        store().insert("orders", "sn", "904", "orgId", "101", "doctorId", "3", "asap", "0", "applyDate", LocalDate.now().toString(),
                "disease", "牙齿松动", "date", "", "patientName", "吴刚", "mobile", "13900000006", "time", "", "status", "1", "doneDate", "");
        // Order 904 is inserted after the cancel. The pull reload must bring it in while the
        // cancelled order, already status "3", stays out.
        pull(aa01, R.id.rotate_header_list_view_frame);
        waitFor(() -> texts(aa01).contains("牙齿松动") && rows(aa01, R.id.lv_applyList) == 2);
        assertFalse(texts(aa01).contains("牙痛"));
        press(rowWith(screen(aa01), "牙齿松动"), "取消");
        confirm();
        waitFor(() -> rows(aa01, R.id.lv_applyList) == 1);
        press(rowWith(screen(aa01), "洗牙"), "取消");
        confirm();
        // The text the list shows once it is empty; pressing it reloads.
        String none = aa01.getString(R.string.msg110);
        waitFor(() -> texts(aa01).contains(none));
        // The reload asks the server again: both stay cancelled.
        press(screen(aa01), none);
        // Both the application cancelled earlier and order 902 must read "3" in the store, and the
        // reload must still show an empty list.
        waitFor(() -> "3".equals(order("902").get("status")) && texts(aa01).contains(none)
                && rows(aa01, R.id.lv_applyList) == 0);
    }

    @Test
    public void aBookingOnTheWaitListIsMarkedEntered() throws Exception {
        logInAssistant();
        final Activity_AA01 aa01 = applications(2);
        // Switches to the wait-list tab, where a seeded booking is waiting to be entered.
        aa01.findViewById(R.id.btnUnLoadedTab_onClick).performClick();
        waitFor(() -> texts(aa01).contains("赵强"));
        tapItem(aa01, R.id.lv_His, "赵强");
        Activity_AB04 ab04 = open(Activity_AB04.class, started(aa01));
        assertTrue(texts(ab04).containsAll(asList("新增", "王明", "赵强", "补牙")));
        press(screen(ab04), "录入完成");
        waitFor(ab04::isFinishing);
        // Pressing "录入完成" clears the booking's waitType in the store, the mark that put it on the
        // wait list.
        assertEquals("", store().find("bookings", "sn", "502").get("waitType"));
        // AB04's refresh broadcast reloads the wait list, now empty.
        String none = aa01.getString(R.string.msg109);
        // msg109 is the wait list's text for having no entries.
        waitFor(() -> texts(aa01).contains(none));
    }

    @Test
    public void arrangingAnApplicationBrowsesWeeksDoctorsAndDays() throws Exception {
        logInAssistant();
        final Activity_AA03 aa03 = arrange(applications(2), "牙痛");
        // A named doctor: that doctor's week around the day asked for.
        final LocalDate monday = LocalDate.now().plusDays(2).with(DayOfWeek.MONDAY);
        // A named doctor shows one row for each of the seven days, and the wait also needs that
        // week's Monday label so the check runs on the loaded week.
        waitFor(() -> rows(aa03, R.id.lvBook) == 7 && texts(aa03, R.id.lvBook).contains(monday.format(DAY_LABEL)));
        assertTrue(texts(aa03).containsAll(asList("孙丽", "13900000003", "王明")));
        assertEquals(monday.format(DAY_LABEL), text(aa03, R.id.lblStartDay));
        // Next and previous each move by seven days, so the second click comes back to the first
        // week.
        aa03.findViewById(R.id.btnNext).performClick();
        waitFor(() -> texts(aa03, R.id.lvBook).contains(monday.plusDays(7).format(DAY_LABEL)));
        aa03.findViewById(R.id.btnPreview).performClick();
        waitFor(() -> texts(aa03, R.id.lvBook).contains(monday.format(DAY_LABEL)));
        // The other doctor of the workplace works three days a week.
        ((Spinner) aa03.findViewById(R.id.spinnerDoctor)).setSelection(1);
        // The second doctor of the workplace has three working days, so three rows.
        waitFor(() -> rows(aa03, R.id.lvBook) == 3);
        // The date picker shows the week of the day picked.
        final LocalDate picked = LocalDate.now().plusDays(10);
        aa03.findViewById(R.id.lineDatePicker).performClick();
        waitFor(() -> true);
        pickDay(aa03, picked);
        // The start label moves to the Monday of the picked day's week at once; the wait below is
        // for that week's rows to load.
        assertEquals(picked.with(DayOfWeek.MONDAY).format(DAY_LABEL), text(aa03, R.id.lblStartDay));
        waitFor(() -> texts(aa03, R.id.lvBook).contains(picked.with(DayOfWeek.MONDAY).format(DAY_LABEL)));
        // Day mode: every doctor working on that Monday.
        aa03.findViewById(R.id.lblSearchType).performClick();
        // The search-type label switches to day mode, which lists every doctor working that Monday
        // instead of one doctor's days.
        waitFor(() -> texts(aa03, R.id.lvBook).containsAll(asList("王明", "张伟")));
        assertTrue(text(aa03, R.id.lblStartDay).startsWith(picked.with(DayOfWeek.MONDAY).format(DAY_LABEL)));
        // A booking added there gets the day shown.
        rowWith(aa03.findViewById(R.id.lvBook), "张伟").findViewById(R.id.btnAmAdd).performClick();
        // The add button of a doctor's row in day mode starts the add screen with the shown day in
        // ORG_BOOK_DATA, written as an ISO date.
        assertEquals(picked.with(DayOfWeek.MONDAY).toString(), started(aa03).getStringExtra("ORG_BOOK_DATA"));
    }

    @Test
    public void aSundayApplicationOpensTheWeekThatSundayEnds() throws Exception {
        Locale locale = Locale.getDefault();
        // The US locale begins weeks on Sunday. The week must still run Monday to Sunday, so the
        // default is set to US here and restored in the finally block.
        Locale.setDefault(Locale.US);
        try {
            // The first Sunday on or after tomorrow, which becomes the application's requested
            // date.
            final LocalDate sunday = LocalDate.now().plusDays(1).with(nextOrSame(DayOfWeek.SUNDAY));
            order("901").put("date", sunday.toString());
            logInAssistant();
            final Activity_AA03 aa03 = arrange(applications(2), "牙痛");
            waitFor(() -> texts(aa03, R.id.lvBook).contains(sunday.format(DAY_LABEL)));
            // A Sunday ends its week, so the start label is six days earlier: for a Sunday the
            // 14th it is the Monday the 8th.
            assertEquals(sunday.minusDays(6).format(DAY_LABEL), text(aa03, R.id.lblStartDay));
            assertEquals(sunday.format(DAY_LABEL), text(aa03, R.id.lblEndDay));
            // A Sunday picked in the date picker gives the same week.
            aa03.findViewById(R.id.lineDatePicker).performClick();
            waitFor(() -> true);
            pickDay(aa03, sunday);
            assertEquals(sunday.minusDays(6).format(DAY_LABEL), text(aa03, R.id.lblStartDay));
            assertEquals(sunday.format(DAY_LABEL), text(aa03, R.id.lblEndDay));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void aBookingAddedInDayModeGetsTheDayPicked() throws Exception {
        logInAssistant();
        // No doctor named: the day of all doctors, from tomorrow.
        final Activity_AA03 aa03 = arrange(applications(2), "洗牙");
        waitFor(() -> texts(aa03, R.id.lvBook).contains("王明"));
        // The adapter from before the pick. A new adapter object is what tells the wait that the
        // picked day's load has landed.
        final Object before = ((ListView) aa03.findViewById(R.id.lvBook)).getAdapter();
        // A Friday after tomorrow: the second doctor's afternoon is closed then.
        LocalDate picked = LocalDate.now().plusDays(2).with(nextOrSame(DayOfWeek.FRIDAY));
        aa03.findViewById(R.id.btnDateSelect).performClick();
        waitFor(() -> true);
        pickDay(aa03, picked);
        final ListView list = (ListView) aa03.findViewById(R.id.lvBook);
        waitFor(() -> list.getAdapter() != before && list.getAdapter().getCount() == 2);
        // A row view recycled from that doctor shows the separator again for one who works the afternoon.
        View recycled = list.getAdapter().getView(1, null, list);
        assertEquals(View.GONE, recycled.findViewById(R.id.lineSeparate).getVisibility());
        assertEquals(View.VISIBLE, list.getAdapter().getView(0, recycled, list).findViewById(R.id.lineSeparate).getVisibility());
        rowWith(aa03.findViewById(R.id.lvBook), "王明").findViewById(R.id.btnAmAdd).performClick();
        Intent toAdd = started(aa03);
        // The add screen gets the picked Friday, not tomorrow, which day mode showed first.
        assertEquals(picked.toString(), toAdd.getStringExtra("ORG_BOOK_DATA"));
        Activity_AB03 ab03 = open(Activity_AB03.class, toAdd);
        press(screen(ab03), "添加");
        started(ab03);
        Map<String, String> booking = store().find("bookings", "orderSn", "902");
        assertEquals(picked.toString(), booking.get("date"));
        // Doctor 1 is the doctor of the row tapped, and the booking is tied to the application
        // through orderSn 902.
        assertEquals("1", booking.get("doctorId"));
    }

    @Test
    public void aBookingAddedIntoASlotIsInBothSchedulesAndArrangesTheApplication() throws Exception {
        final LocalDate today = LocalDate.now();
        // The requested date is set to today so the week shown holds today's row and its afternoon
        // add button.
        order("901").put("date", today.toString());
        logInAssistant();
        final Activity_AA01 aa01 = applications(2);
        Activity_AA03 aa03 = arrange(aa01, "牙痛");
        waitFor(() -> rows(aa03, R.id.lvBook) == 7);
        // Adding from a day's afternoon fills the form with that day, 13:30 to 14:00, and the
        // applicant's name and phone.
        rowWith(aa03.findViewById(R.id.lvBook), today.format(DAY_LABEL)).findViewById(R.id.btnPmAdd).performClick();
        Intent toAdd = started(aa03);
        Activity_AB03 ab03 = open(Activity_AB03.class, toAdd);
        assertEquals(asList(today.toString(), "13:30", "14:00", "孙丽", "13900000003"), asList(
                text(ab03, R.id.txtBookDate), text(ab03, R.id.txt_book_time_From), text(ab03, R.id.txt_book_time_to),
                text(ab03, R.id.txtPatientName), text(ab03, R.id.txtPatientPhone)));
        press(screen(ab03), "添加");
        Intent toConfirm = started(ab03);
        Map<String, String> booking = store().find("bookings", "orderSn", "901");
        // The stored booking is for doctor 1 in job 201 with waitType "4", and the application's
        // status becomes "2", booked.
        assertEquals(asList("1", "201", today.toString(), "13:30", "4"), asList(
                booking.get("doctorId"), booking.get("jobId"), booking.get("date"), booking.get("from"), booking.get("waitType")));
        assertEquals("2", order("901").get("status"));
        Activity_AB04 ab04 = open(Activity_AB04.class, toConfirm);
        assertTrue(texts(ab04).containsAll(asList("新增", "王明", "孙丽", "13:30-14:00", "牙痛")));
        press(screen(ab04), "录入完成");
        waitFor(ab04::isFinishing);
        // The booking map read earlier is the store's live row, so entering the record on AB04
        // clears its waitType in that same map.
        assertEquals("", booking.get("waitType"));
        handBack(ab03, toConfirm, ab04);
        // Handing the results back through AB03 to AA03 in this order makes AA03 finish.
        handBack(aa03, toAdd, ab03);
        assertTrue(aa03.isFinishing());
        // The arranged application leaves the list (AA03's refresh broadcast reloads it).
        waitFor(() -> rows(aa01, R.id.lv_applyList) == 1);
        // The assistant's schedule of today shows it ...
        final Activity_AB01 ab01 = open(Activity_AB01.class, null);
        waitFor(() -> texts(ab01, R.id.lvBook).contains("孙丽"));
        // ... and so does the doctor's own week.
        logIn("13800000001", "123456");
        final TabHostActivity host = Robolectric.buildActivity(TabHostActivity.class).setup().get();
        waitFor(() -> texts(host).contains("孙丽"));
    }

    @Test
    public void historyListsBookedAndCancelledApplicationsAndRestoresOne() throws Exception {
        // With 902 cancelled beforehand, only one application is listed.
        order("902").put("status", "3");
        logInAssistant();
        final Activity_AA01 aa01 = applications(1);
        press(screen(aa01), "历史");
        Intent toHistory = started(aa01);
        // The history screen gets the workplace in view, 101, as TRANSFER_DATA_KEY.
        assertEquals("101", toHistory.getStringExtra("TRANSFER_DATA_KEY"));
        final Activity_AA02 aa02 = open(Activity_AA02.class, toHistory);
        final String none = "暂无记录，点击重新加载";
        // Neither history list has anything yet, so the empty-list text shows; pressing it later
        // reloads.
        waitFor(() -> texts(aa02).contains(none));
        // Meanwhile the first application is booked with the other doctor.
        order("901").put("status", "2");
        // Booking 503 with doctor 3 for order 901, five days ahead; together with status "2" this
        // makes 901 a booked application.
        store().insert("bookings", "sn", "503", "doctorId", "3", "jobId", "203", "date", LocalDate.now().plusDays(5).toString(),
                "from", "09:00", "to", "09:30", "patientName", "孙丽", "mobile", "13900000003", "orderSn", "901", "deleted", "0");
        press(screen(aa02), none);
        // The booked tab shows the patient, the doctor and the booking date after the reload.
        waitFor(() -> texts(aa02).containsAll(asList("孙丽", "张伟", LocalDate.now().plusDays(5).toString())));
        aa02.findViewById(R.id.btnBookCanceled).performClick();
        waitFor(() -> texts(aa02).contains("周杰"));
        // Swipe menu "还原": back among the applications.
        press(rowWith(screen(aa02), "周杰"), "还原");
        // "还原" restores the cancelled application: its row leaves the cancelled list and order 902
        // goes back to status "1".
        waitFor(() -> !texts(aa02).contains("周杰"));
        assertEquals("1", order("902").get("status"));
        // Leaving AA02 broadcasts a refresh, after which the list holds 902 but not 901, which is
        // now booked.
        aa02.findViewById(R.id.imageBtnGoBack).performClick();
        // AA02's refresh broadcast reloads the applications: the restored one instead of the booked one.
        waitFor(() -> texts(aa01, R.id.lv_applyList).contains("洗牙") && rows(aa01, R.id.lv_applyList) == 1);
    }

    @Test
    public void theScheduleEditsAndDeletesABooking() throws Exception {
        logInAssistant();
        final Activity_AB01 ab01 = open(Activity_AB01.class, null);
        // The wait is on a seeded booking's text, so the schedule's load has landed before the row
        // is tapped.
        waitFor(() -> texts(ab01, R.id.lvBook).contains("陈小红"));
        rowWith(ab01.findViewById(R.id.lvBook), "陈小红").performClick();
        Intent toEdit = started(ab01);
        Activity_AB02 ab02 = open(Activity_AB02.class, toEdit);
        // The edit screen opens with the booking's doctor selected.
        assertEquals("王明", ((Spinner) ab02.findViewById(R.id.spinnerDoc)).getSelectedItem().toString());
        // An empty time opens the picker at the hour of the day.
        TextView from = (TextView) ab02.findViewById(R.id.txt_book_time_From);
        // With the field emptied, the picker starts at the hour of the day.
        from.setText("");
        from.performClick();
        assertEquals(Calendar.getInstance().get(Calendar.HOUR_OF_DAY),
                shadowOf((android.app.TimePickerDialog) ShadowDialog.getLatestDialog()).getHourOfDay());
        ShadowDialog.getLatestDialog().dismiss();
        from.setText("10:00");
        ((TextView) ab02.findViewById(R.id.txt_book_time_to)).setText("10:30");
        press(screen(ab02), "修改");
        Intent toRecord = started(ab02);
        Map<String, String> edited = store().find("bookings", "sn", "501");
        // An edit stores the new times and sets waitType to "2"; AB04 shows it as a change to
        // enter.
        assertEquals(asList("10:00", "10:30", "2"), asList(edited.get("from"), edited.get("to"), edited.get("waitType")));
        handBack(ab01, toEdit, ab02);
        waitFor(() -> texts(ab01, R.id.lvBook).contains("10:00-10:30"));
        Activity_AB04 ab04 = open(Activity_AB04.class, toRecord);
        assertTrue(texts(ab04).contains("修改"));
        press(screen(ab04), "录入完成");
        // The map is the store's live row, so the wait ends when the record is entered and its
        // waitType cleared.
        waitFor(() -> edited.get("waitType").isEmpty());

        // A second booking is deleted: the server marks it deleted "1" rather than removing the
        // row, and AB04 shows it as a deletion.
        rowWith(ab01.findViewById(R.id.lvBook), "赵强").performClick();
        toEdit = started(ab01);
        ab02 = open(Activity_AB02.class, toEdit);
        press(screen(ab02), "删除");
        confirm();
        toRecord = started(ab02);
        assertEquals("1", store().find("bookings", "sn", "502").get("deleted"));
        ab04 = open(Activity_AB04.class, toRecord);
        assertTrue(texts(ab04).contains("删除"));
        press(screen(ab04), "录入完成");
        waitFor(ab04::isFinishing);
        handBack(ab02, toRecord, ab04);
        handBack(ab01, toEdit, ab02);
        // Handing the results back to the schedule reloads it without the deleted booking.
        waitFor(() -> !texts(ab01, R.id.lvBook).contains("赵强"));
    }

    @Test
    public void settingsShowTheQrCodesTheAboutPageAndDialSupport() throws Exception {
        logInAssistant();
        // Each workplace's row shows the server's QR code of its id, a workplace linked later too.
        synchronized (store()) {
            store().insert("assorgs", "userId", "2", "orgId", "102", "qrcode", "/qrcode/o102.png");
        }
        Activity_AF01 af01 = open(Activity_AF01.class, null);
        press(screen(af01), "预约二维码");
        final Activity_AF02 af02 = open(Activity_AF02.class, started(af01));
        waitFor(() -> rows(af02, R.id.lvOrgList) == 2);
        assertTrue(texts(af02).containsAll(asList("阳光口腔", "明星齿科")));
        // Rows are paired with the assistant's links by index, so the list order must match the
        // store's order for user 2.
        for (int i = 0; i < 2; i++) {
            Map<String, String> linked = store().where("assorgs", "userId", "2").get(i);
            final ImageView code = (ImageView) row(af02, R.id.lvOrgList, i).findViewById(R.id.barcode);
            waitFor(() -> code.getDrawable() != null);
            // The same PNG the server serves for the link's qrcode path is read and decoded with
            // ZXing: pixels into an RGB luminance source, hybrid binarized, then the QR reader.
            // Its text must be the workplace id.
            BufferedImage png = ImageIO.read(new ByteArrayInputStream(served(linked.get("qrcode"))));
            int[] pixels = png.getRGB(0, 0, png.getWidth(), png.getHeight(), null, 0, png.getWidth());
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(png.getWidth(), png.getHeight(), pixels)));
            assertEquals(linked.get("orgId"), new QRCodeReader().decode(bitmap).getText());
        }
        press(screen(af01), "站内消息");
        open(Activity_AF03.class, started(af01));
        press(screen(af01), "联系客服");
        // Item 0 of the support dialog dials; ACTION_DIAL only opens the dialer with the number
        // and places no call.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent dial = started(af01);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:021-00000000", dial.getData().toString());
        press(screen(af01), "修改密码");
        Activity_AF05 af05 = open(Activity_AF05.class, started(af01));
        ((TextView) af05.findViewById(R.id.MyOriginalPasswords)).setText("123456");
        ((TextView) af05.findViewById(R.id.MyNewPasswords)).setText("654321");
        ((TextView) af05.findViewById(R.id.MyThenInputs)).setText("654321");
        press(screen(af05), af05.getString(R.string.btn_confirm));
        assertEquals(Activity_DR01.class.getName(), started(af05).getComponent().getClassName());
        // After the change the app starts the login screen, and the store holds the new password
        // for user 2.
        assertEquals("654321", store().find("users", "id", "2").get("password"));
    }
}
