/*
 * Drives a doctor's booking screens in Robolectric against the test server's store: the week per
 * workplace, the patient picker, the add and edit form, the booking detail, and a patient's
 * bookings reached from the search. Each test logs in through logInAs, which waits until the
 * store's tokens map the app's saved token to that user, then opens the tab host or a screen with
 * a crafted intent. Clicks go through handlers and buttons, followed by idling the main looper so
 * posted work runs before checks. Results are checked both on screen and in live store rows.
 * started takes each queued start so the next screen opens with its intent, and returnTo passes
 * results back up so callers finish or reload.
 */
package com.zalvoza.com.doctor.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsSpinner;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.google.gson.Gson;
import com.zalvoza.com.doctor.AppTest;
import com.zalvoza.com.doctor.R;
import com.zalvoza.com.doctor.models.PatientEntity;
import com.zalvoza.com.doctor.models.VisitWarnEntity;
import com.zalvoza.com.doctor.tools.TabHostPosition;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The booking screens (DA01, DA03, DA04, DA06, and DD02/DD12 for a patient's bookings) against the server. */
public class BookingTest extends AppTest {
    /**
     * Tables these tests write to; keepForThisTest restores just these after each test.
     */
    private static final String[] TOUCHED = {"bookings", "patients", "users", "visits"};
    /**
     * The day label format of week rows and of the start and end labels, e.g. "03/05".
     */
    private static final DateTimeFormatter MONTH_DAY = DateTimeFormatter.ofPattern("MM/dd");
    /**
     * JUnit builds a new instance for each test, so today and its Monday are read again for every
     * test.
     */
    private final LocalDate today = LocalDate.now();
    /**
     * Monday of today's ISO week; on a Sunday that is six days back.
     */
    private final LocalDate monday = today.with(DayOfWeek.MONDAY);

    /** The server lives for the whole run, so the tables these tests change are put back afterwards. */
    @Before
    public void keepTables() {
        keepForThisTest(TOUCHED);
    }

    /** A booking of doctor 1 stored as another screen or the assistant would have stored it. */
    private static Map<String, String> booking(String sn, String jobId, LocalDate date, String from, String patientId,
                                               String name, String mobile) {
        // Held under the store's monitor, like the other writes here, so it does not interleave
        // with code that locks the store.
        synchronized (store()) {
            // The end time is the start's hour with ":30", e.g. "15:00" gives "15:30", which is a
            // half-hour slot only for starts on the hour. Every other column is given so the row
            // has the same keys as seeded bookings.
            return store().insert("bookings", "sn", sn, "doctorId", "1", "jobId", jobId, "date", date.toString(),
                    "from", from, "to", from.substring(0, 3) + "30", "patientId", patientId, "patientName", name,
                    "mobile", mobile, "visitType", "1", "itemId", "2", "itemTitle", "洗牙", "content", "超声波洁治",
                    "dataType", "1", "orderSn", "", "clinicSn", "", "disease", "", "waitType", "", "waitDate", "",
                    "deleted", "0");
        }
    }

    /**
     * Logs in through the app's login and waits for its own answer: a late toast of an earlier
     * screen ends logIn's wait too.
     */
    private static void logInAs(String mobile) throws Exception {
        logIn(mobile, "123456");
        // The user's id from the mobile; the wait below compares it with the user the store's
        // token table maps the app's token to.
        final String user = store().find("users", "mobile", mobile).get("id");
        waitFor(() -> {
            synchronized (store()) {
                // store().tokens maps token ids to user ids. The wait ends only when the token id
                // in the app's preferences belongs to this user, not to an earlier login.
                return user.equals(store().tokens.get(prefs().getTokenId()));
            }
        });
    }

    /** Logs the doctor in and opens the tab host on its first tab, the week's bookings. */
    private static Activity_DA01 bookTab(String mobile) throws Exception {
        logInAs(mobile);
        // A tab host built fresh, whose current local activity is the first tab.
        TabHostActivity host = Robolectric.buildActivity(TabHostActivity.class).setup().get();
        return (Activity_DA01) host.getLocalActivityManager().getCurrentActivity();
    }

    private static ListView week(Activity_DA01 screen) {
        // The list of days in the week, one row per day.
        return (ListView) screen.findViewById(R.id.order_Data_listview);
    }

    private static List<String> weekTexts(Activity_DA01 screen) {
        // Empty until the list has an adapter, so waits can poll before the first load without
        // failing.
        return week(screen).getAdapter() == null ? new ArrayList<>() : visibleTexts(week(screen));
    }

    /** The row of one day in the week list, or null when the week does not show that day. */
    private static View dayRow(Activity_DA01 screen, LocalDate day) {
        ListView list = week(screen);
        // Rows are built fresh with getView, so a day counts even when its row is off screen.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // The row's date label is matched against the day in MONTH_DAY form, so within one
            // week each day matches at most one row.
            if (((TextView) row.findViewById(R.id.order_rq)).getText().toString().equals(day.format(MONTH_DAY))) {
                return row;
            }
        }
        return null;
    }

    /** What the AM or PM block of one day shows. */
    private static List<String> half(Activity_DA01 screen, LocalDate day, boolean am) {
        View row = dayRow(screen, day);
        // The morning block is linearlayouttwo and the afternoon block linearlayoutthird; a day
        // missing from the week gives an empty list.
        return row == null ? new ArrayList<>() : visibleTexts(row.findViewById(am ? R.id.linearlayouttwo : R.id.linearlayoutthird));
    }

    /** Presses the button the layout wires to the handler and lets the main looper run what it posted. */
    protected static void press(Activity screen, String handler) {
        // Hides AppTest.press for calls made in this class. The handler named is found the way the
        // layout wires it, and the idle afterwards runs what the click posted to the main looper.
        AppTest.press(screen, handler);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The clickable row that shows the text, through nested lists as a person sees them. */
    private static View rowWith(View view, String text, View row) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The nearest clickable view on the way down is carried along as row, so a click on a
        // deeper clickable view replaces an outer one.
        if (view.hasOnClickListeners()) {
            row = view;
        }
        // Unlike a contains search, the text must equal the whole of a TextView's text. A match
        // with no clickable view above it yields null and the search goes on.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return row;
        }
        // Lists are walked through their adapters, building each row fresh; spinners and lists
        // with no adapter are not.
        if (view instanceof AdapterView && !(view instanceof AbsSpinner) && ((AdapterView<?>) view).getAdapter() != null) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                View found = rowWith(list.getAdapter().getView(i, null, list), text, row);
                if (found != null) {
                    return found;
                }
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = rowWith(((ViewGroup) view).getChildAt(i), text, row);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void tapRow(View root, String text) {
        View row = rowWith(root, text, null);
        // The text is the assertion message, so a failure names what was not found.
        assertNotNull(text, row);
        row.performClick();
        // The click may post work such as a start or a dialog, so the looper is idled before the
        // test checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the list item that shows the text, through the list's own item click, and lets the main looper run. */
    protected static void tapItem(ListView list, String text) {
        AppTest.tapItem(list, text);
        // Hides AppTest.tapItem for this class and adds the idle.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hands the finished screen's result to the screen that started it for one, and lets the main looper run. */
    private static void returnTo(Activity caller, Intent request, Activity finished) {
        handBack(caller, request, finished);
        // Lets what the caller's result handler posted, such as a reload or finish, run before
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sets a time field through its own time dialog. */
    private static void pickTime(Activity screen, int field, int hour, int minute) {
        screen.findViewById(field).performClick();
        // The dialog the field's click opened; updateTime with a positive click sets the field as
        // a user would.
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theWeekShowsEachWorkplacesBookingsAndKeepsTheChosenOne() throws Exception {
        // A doctor with no workplace sees the panel that asks for one, also after a reload.
        synchronized (store()) {
            // User 3's row is copied into a new map, so the stored row stays as it was. The copy
            // gets id 9 and its own mobile, giving a doctor with no workplace.
            Map<String, String> doctor = new LinkedHashMap<>(store().find("users", "id", "3"));
            doctor.put("id", "9");
            doctor.put("mobile", "13800000009");
            store().table("users").add(doctor);
        }
        Activity_DA01 none = bookTab("13800000009");
        press(none, "btnReload_onClick");
        // Even after the reload handler, the panel asking to add a workplace stays and the
        // workplace bar stays hidden.
        assertTrue(texts(none).contains("请先添加您的牙科场所"));
        assertEquals(View.GONE, none.findViewById(R.id.lineWorkplace).getVisibility());
        // The Tuesday of this week; a booking in job 202, the other workplace, at 15:00 lands in
        // that day's afternoon.
        final LocalDate tuesday = monday.plusDays(1);
        booking("9001", "202", tuesday, "15:00", "", "郑洁", "13700000001");
        final Activity_DA01 screen = bookTab("13800000001");
        // The seed has bookings in today's morning and afternoon; the wait is on both so both
        // halves are loaded.
        waitFor(() -> half(screen, today, true).contains("陈小红") && half(screen, today, false).contains("赵强"));
        assertTrue(half(screen, today, true).contains("09:00 - 09:30"));
        // Seven rows, Monday to Sunday of this week, in the first workplace.
        assertEquals(7, week(screen).getAdapter().getCount());
        assertEquals(monday.format(MONTH_DAY), text(screen, R.id.lblStartDay));
        assertEquals(monday.plusDays(6).format(MONTH_DAY), text(screen, R.id.lblEndDay));
        // A booking stored since shows after a pull to refresh.
        booking("9002", "201", today, "10:00", "", "吴芳", "13700000002");
        // A pull reload brings in booking 9002 at 10:00 that was stored after the first load.
        pull(screen, R.id.rotate_header_list_view_frame);
        waitFor(() -> half(screen, today, true).contains("吴芳"));
        // The other workplace shows its own days and bookings, and stays chosen.
        ((Spinner) screen.findViewById(R.id.spinner_workplace)).setSelection(1);
        // The second workplace lists two days. Its afternoon shows the Tuesday booking, and the
        // first workplace's bookings are gone.
        waitFor(() -> week(screen).getAdapter().getCount() == 2 && half(screen, tuesday, false).contains("郑洁"));
        assertFalse(weekTexts(screen).contains("陈小红"));
        // The chosen workplace id, "202", is kept in preferences under EXT_WORKPLACE_VALUE.
        assertEquals("202", prefs().getSharedContent(Activity_DA01.EXT_WORKPLACE_VALUE));
        // A new tab host reads the kept choice, so its spinner opens on the second workplace.
        Activity_DA01 again = (Activity_DA01) Robolectric.buildActivity(TabHostActivity.class).setup().get()
                .getLocalActivityManager().getCurrentActivity();
        assertEquals("明星齿科", ((Spinner) again.findViewById(R.id.spinner_workplace)).getSelectedItem().toString());
    }

    @Test
    public void movesBetweenWeeksAndASundayStaysInItsWeek() throws Exception {
        // The booking for next Monday morning is the mark that the next week has loaded.
        final LocalDate nextMonday = monday.plusWeeks(1);
        booking("9003", "201", nextMonday, "10:00", "", "孙丽", "13900000003");
        final Activity_DA01 screen = bookTab("13800000001");
        waitFor(() -> weekTexts(screen).contains("陈小红"));
        press(screen, "btnNextWeek_onClick");
        waitFor(() -> half(screen, nextMonday, true).contains("孙丽") && !weekTexts(screen).contains("陈小红"));
        assertEquals(nextMonday.format(MONTH_DAY), text(screen, R.id.lblStartDay));
        assertEquals(nextMonday.plusDays(6).format(MONTH_DAY), text(screen, R.id.lblEndDay));
        press(screen, "btnPreviousWeek_onClick");
        waitFor(() -> weekTexts(screen).contains("陈小红") && !weekTexts(screen).contains("孙丽"));
        press(screen, "btnPreviousWeek_onClick");
        // Two steps back is last week; the wait checks its Monday row shows and this week's
        // bookings are gone.
        waitFor(() -> dayRow(screen, monday.minusWeeks(1)) != null && !weekTexts(screen).contains("陈小红"));
        // The date picker's week: a Sunday belongs to the week it ends.
        press(screen, "btnShowDataPick_onClick");
        // The picker is a support fragment found by its tag, opened by the handler pressed above.
        DatePickerDialog picker = (DatePickerDialog) screen.getSupportFragmentManager().findFragmentByTag("DATEPICKER_TAG");
        LocalDate sunday = nextMonday.plusDays(6);
        // Month is zero-based for the picker. Picking next week's Sunday keeps that week, so the
        // start kept in preferences is next Monday in yyyy/MM/dd form.
        picker.onDayOfMonthSelected(sunday.getYear(), sunday.getMonthValue() - 1, sunday.getDayOfMonth());
        assertEquals(nextMonday.format(DateTimeFormatter.ofPattern("yyyy/MM/dd")),
                prefs().getSharedContent(Activity_DA01.EXT_START_DATE));
        waitFor(() -> half(screen, nextMonday, true).contains("孙丽"));
        assertEquals(nextMonday.format(MONTH_DAY), text(screen, R.id.lblStartDay));
        // This week again, scrolled to today's row.
        press(screen, "btnCurrentDay_onClick");
        waitFor(() -> weekTexts(screen).contains("陈小红"));
        // The current-day handler returns to this week and selects today's row: ISO day values run
        // from Monday 1 to Sunday 7, so Monday is row 0 and Sunday row 6.
        assertEquals(today.getDayOfWeek().getValue() - 1, week(screen).getSelectedItemPosition());
    }

    @Test
    public void addsABookingFromTheWeeksPlusThroughThePatientPicker() throws Exception {
        // Monday of this week, or Tuesday when today is Monday, so the day used is never today.
        final LocalDate day = today.equals(monday) ? monday.plusDays(1) : monday;
        final Activity_DA01 screen = bookTab("13800000001");
        waitFor(() -> dayRow(screen, day) != null);
        // A known patient in the morning.
        dayRow(screen, day).findViewById(R.id.btnAmAdd).performClick();
        // The morning add button opens the patient picker first.
        Intent toPicker = started(Activity_DA03.class);
        Activity_DA03 picker = open(Activity_DA03.class, toPicker);
        final ListView patients = (ListView) picker.findViewById(R.id.lvMyNewPatient);
        waitFor(() -> patients.getAdapter() != null && visibleTexts(patients).contains("赵强"));
        tapRow(patients, "赵强");
        Intent toForm = started(Activity_DA04.class);
        final Activity_DA04 form = open(Activity_DA04.class, toForm);
        assertEquals("赵强", text(form, R.id.txtPatientName));
        assertEquals("13900000002", text(form, R.id.lblPatientPhone));
        assertEquals(day.toString(), text(form, R.id.txtBookDate));
        // Adding from a morning block starts the form at 08:00.
        assertEquals("08:00", text(form, R.id.txt_book_time_From));
        press(form, "submit_onclick");
        waitFor(form::isFinishing);
        // The booking is found by day and patient name. It gets the patient's id, job 201 of the
        // first workplace, an end half an hour later, and the default item and content.
        Map<String, String> stored = store().find("bookings", "date", day.toString(), "patientName", "赵强");
        assertEquals("302", stored.get("patientId"));
        assertEquals("201", stored.get("jobId"));
        assertEquals("08:30", stored.get("to"));
        assertEquals("口腔检查", stored.get("itemTitle"));
        assertEquals("初诊检查", stored.get("content"));
        // Handing the form's result back to the picker makes the picker finish, and the week
        // reloads with the booking.
        returnTo(picker, toForm, form);
        assertTrue(picker.isFinishing());
        waitFor(() -> half(screen, day, true).contains("赵强"));
        // Someone who is not yet a patient, in the afternoon.
        dayRow(screen, day).findViewById(R.id.btnPmAdd).performClick();
        // The afternoon add opens the picker again; its not-my-patient handler opens a blank form.
        Intent toPicker2 = started(Activity_DA03.class);
        Activity_DA03 picker2 = open(Activity_DA03.class, toPicker2);
        press(picker2, "btnNotMyPatient_onClick");
        Intent toBlank = started(Activity_DA04.class);
        final Activity_DA04 blank = open(Activity_DA04.class, toBlank);
        // Adding from an afternoon block starts the form at 13:30.
        assertEquals("13:30", text(blank, R.id.txt_book_time_From));
        ((TextView) blank.findViewById(R.id.txtPatientName)).setText("周敏");
        ((TextView) blank.findViewById(R.id.txtPatientPhone)).setText("13700000003");
        press(blank, "submit_onclick");
        waitFor(blank::isFinishing);
        stored = store().find("bookings", "patientName", "周敏");
        assertEquals("13700000003", stored.get("mobile"));
        // Someone typed in by hand is stored with an empty patientId and the phone as entered.
        assertEquals("", stored.get("patientId"));
        assertEquals(day.toString(), stored.get("date"));
        returnTo(picker2, toBlank, blank);
        waitFor(() -> half(screen, day, false).contains("周敏"));
        // From a follow-up alert (DC01, DC04): that patient, today, in the morning.
        TabHostActivity host = (TabHostActivity) screen.getParent();
        final ListView alerts = (ListView) tab(host, TabHostPosition.visit).findViewById(R.id.todaylistview);
        waitFor(() -> alerts.getAdapter() != null && visibleTexts(alerts).contains("陈小红"));
        tapItem(alerts, "陈小红");
        Activity_DC04 alert = open(Activity_DC04.class, started(Activity_DC04.class));
        press(alert, "btnGoToBookPage_onClick");
        final Activity_DA04 fromAlert = open(Activity_DA04.class, started(Activity_DA04.class));
        press(fromAlert, "submit_onclick");
        waitFor(fromAlert::isFinishing);
        // Booking from an alert books that patient today at 08:00, with the patient's stored
        // mobile.
        stored = store().find("bookings", "patientId", "301", "from", "08:00");
        assertEquals(today.toString(), stored.get("date"));
        assertEquals("13900000001", stored.get("mobile"));
    }

    @Test
    public void thePickerFiltersOnEnterScrollsByLetterAndOpensTheTappedPatient() throws Exception {
        // Two more patients for doctor 1, one under each letter group already shown, so the list
        // groups three patients under "C".
        synchronized (store()) {
            store().insert("patients", "id", "303", "doctorId", "1", "code", "", "name", "陈静", "mobile", "13900000005",
                    "remark", "", "status", "3", "fan", "0", "share", "0", "avatar", "", "black", "0");
            store().insert("patients", "id", "304", "doctorId", "1", "code", "", "name", "曹兰", "mobile", "13900000006",
                    "remark", "", "status", "3", "fan", "0", "share", "0", "avatar", "", "black", "0");
        }
        logInAs("13800000001");
        // The intent the week's morning add would send: the day and the morning flag.
        Intent fromPlus = new Intent(RuntimeEnvironment.getApplication(), Activity_DA03.class)
                .putExtra("ORG_BOOK_DATA", today.toString()).putExtra("PAGE_AM_PM_FLAG", "PAGE_AM_FLAG");
        // Enter on a list the server refused to send does nothing.
        Runnable takeBack = refuseToken();
        // Opened while the server refuses the token, so the load ends in the toast that asks for a
        // new login.
        Activity_DA03 refused = open(Activity_DA03.class, fromPlus);
        waitFor(() -> "请重新登陆".equals(ShadowToast.getTextOfLatestToast()));
        takeBack.run();
        refused.findViewById(R.id.txtPatientName).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // Enter on a list that never loaded leaves it as it was; rows reads -1 for it.
        assertEquals(-1, rows(refused, R.id.lvMyNewPatient));
        Activity_DA03 picker = open(Activity_DA03.class, fromPlus);
        final ListView patients = (ListView) picker.findViewById(R.id.lvMyNewPatient);
        // Two rows, one per letter group, each holding that group's patients with their phones.
        waitFor(() -> rows(patients) == 2);
        assertEquals(Arrays.asList("C", "陈小红", "13900000001", "陈静", "13900000005", "曹兰", "13900000006",
                "Z", "赵强", "13900000002"), visibleTexts(patients));
        // The letter bar scrolls to the letter's group.
        View bar = picker.findViewById(R.id.slideBar);
        // The bar is taken as 27 equal slots, and 25.5/27 of its height is the middle of the 26th
        // one, which the checks expect to be "Z". For a height of 270 that is y 255.
        float y = bar.getHeight() * 25.5f / 27;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, y, 0));
        assertEquals("Z", text(picker, R.id.float_letter));
        // The touch shows the letter in the float label and selects the Z group, row 1.
        assertEquals(1, patients.getSelectedItemPosition());
        // A letter row opens nobody; a patient row opens that patient.
        tapRow(patients, 1);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        tapRow(patients, "陈静");
        // The form gets the tapped patient as JSON in MY_PATIENT_TRANSFER, with the morning flag
        // passed on.
        Intent toForm = started(Activity_DA04.class);
        PatientEntity picked = new Gson().fromJson(
                toForm.getStringExtra("MY_PATIENT_TRANSFER"), PatientEntity.class);
        assertEquals("303", picked.getPatientId());
        assertEquals("PAGE_AM_FLAG", toForm.getStringExtra("PAGE_AM_PM_FLAG"));
        // Enter filters by a part of the name or of the phone; no match shows the notice; empty shows all.
        EditText search = (EditText) picker.findViewById(R.id.txtPatientName);
        // Each case is the search text followed by the names expected. A part of the name matches
        // two patients; the phone part "0002" matches one; "王" matches none; empty shows all four.
        String[][] cases = {{"陈", "陈小红", "陈静"}, {"0002", "赵强"}, {"王"}, {"", "陈小红", "陈静", "曹兰", "赵强"}};
        for (String[] c : cases) {
            search.setText(c[0]);
            search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            List<String> names = new ArrayList<>();
            for (String t : visibleTexts(patients)) {
                // Keeps only names: letter headers are one character and phones start with "1".
                if (t.length() > 1 && !t.startsWith("1")) {
                    names.add(t);
                }
            }
            assertEquals(c[0], Arrays.asList(c).subList(1, c.length), names);
            // The no-result notice shows only when a case expects no names.
            assertEquals(c[0], c.length == 1 ? View.VISIBLE : View.GONE, picker.findViewById(R.id.lblNoResult).getVisibility());
        }
    }

    @Test
    public void aBookingOpensItsDetailWithTheClinicResultNotice() throws Exception {
        final Activity_DA01 screen = bookTab("13800000001");
        waitFor(() -> half(screen, today, true).contains("陈小红"));
        tapRow(week(screen), "陈小红");
        Intent toDetail = started(Activity_DA06.class);
        Activity_DA06 detail = open(Activity_DA06.class, toDetail);
        assertEquals("陈小红", text(detail, R.id.lblPatientName));
        assertEquals("13900000001", text(detail, R.id.lblPatientPhone));
        assertEquals("阳光口腔", text(detail, R.id.lblclinicplace));
        // The time line is the date, two spaces, then the start and end.
        assertEquals(today + "  09:00-09:30", text(detail, R.id.txt_book_time));
        assertEquals("洗牙\t\t超声波洁治", text(detail, R.id.lblbClinicItem));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.lineEditBar).getVisibility());
        // Once a clinic result with its feedback is recorded, the detail says so instead of offering edits.
        synchronized (store()) {
            store().find("bookings", "sn", "501").put("clinicSn", "9100");
            store().insert("visits", "sn", "9100", "patientId", "301", "itemId", "2", "date", today.toString(),
                    "feedback", "感谢您的光临，祝您健康！");
        }
        // The same intent opened again makes a new detail that loads the recorded state.
        final Activity_DA06 recorded = open(Activity_DA06.class, toDetail);
        waitFor(() -> recorded.findViewById(R.id.lblNotice).getVisibility() == View.VISIBLE);
        assertEquals(recorded.getString(R.string.txt_input_clinic_result_already_feedback), text(recorded, R.id.lblNotice));
        // With a clinic result and its feedback recorded, the edit bar is hidden.
        assertEquals(View.GONE, recorded.findViewById(R.id.lineEditBar).getVisibility());
    }

    @Test
    public void editsABookingAndBooksItsPatientAgain() throws Exception {
        final Activity_DA01 screen = bookTab("13800000001");
        waitFor(() -> half(screen, today, true).contains("陈小红"));
        tapRow(week(screen), "陈小红");
        Intent toDetail = started(Activity_DA06.class);
        Activity_DA06 detail = open(Activity_DA06.class, toDetail);
        press(detail, "btnEditBookingInfo_onClick");
        Intent toEdit = started(Activity_DA04.class);
        // The edit handler starts the form with PAGE_TARGET "UPDATE", filled from the booking.
        assertEquals("UPDATE", toEdit.getStringExtra("PAGE_TARGET"));
        final Activity_DA04 form = open(Activity_DA04.class, toEdit);
        assertEquals("09:00", text(form, R.id.txt_book_time_From));
        assertEquals(today.toString(), text(form, R.id.txtBookDate));
        assertEquals("超声波洁治", text(form, R.id.txtClinicRemark));
        assertEquals("洗牙", ((Spinner) form.findViewById(R.id.spinner_fragment_ClinicSubItem)).getSelectedItem().toString());
        // An empty time opens its dialog on the hour of the day.
        ((TextView) form.findViewById(R.id.txt_book_time_From)).setText("");
        // The hour is read before and again after the click, so a clock crossing the hour in
        // between still passes.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        form.findViewById(R.id.txt_book_time_From).performClick();
        TimePickerDialog empty = (TimePickerDialog) ShadowDialog.getLatestDialog();
        int shown = shadowOf(empty).getHourOfDay();
        assertTrue(shown == hour || shown == Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
        empty.dismiss();
        pickTime(form, R.id.txt_book_time_From, 10, 0);
        // Picking 10:00 as the start fills the end with 10:30.
        assertEquals("10:30", text(form, R.id.txt_book_time_to));
        press(form, "submit_onclick");
        waitFor(form::isFinishing);
        Map<String, String> edited = store().find("bookings", "sn", "501");
        assertEquals("10:00", edited.get("from"));
        assertEquals("10:30", edited.get("to"));
        assertEquals("201", edited.get("jobId"));
        // An edit keeps the job and sets waitType "2".
        assertEquals("2", edited.get("waitType"));
        returnTo(detail, toEdit, form);
        // Handing the form's result to the detail makes the detail finish, and the week reloads
        // with the new time.
        assertTrue(detail.isFinishing());
        waitFor(() -> half(screen, today, true).contains("10:00 - 10:30"));
        // Book again: the same patient and item, today, at another time.
        tapRow(week(screen), "陈小红");
        Activity_DA06 again = open(Activity_DA06.class, started(Activity_DA06.class));
        press(again, "btnAddBookingInfo_onClick");
        Intent toAgain = started(Activity_DA04.class);
        // The add handler on the detail starts the form with PAGE_TARGET "BOOK_AGAIN": same
        // patient and item, only a new time.
        assertEquals("BOOK_AGAIN", toAgain.getStringExtra("PAGE_TARGET"));
        final Activity_DA04 form2 = open(Activity_DA04.class, toAgain);
        pickTime(form2, R.id.txt_book_time_From, 16, 0);
        press(form2, "submit_onclick");
        waitFor(form2::isFinishing);
        Map<String, String> added = store().find("bookings", "patientId", "301", "from", "16:00");
        assertEquals(today.toString(), added.get("date"));
        assertEquals("2", added.get("itemId"));
        assertEquals("超声波洁治", added.get("content"));
        // A new booking made from a detail stores waitType "4", unlike an edit's "2".
        assertEquals("4", added.get("waitType"));
        returnTo(again, toAgain, form2);
        waitFor(() -> half(screen, today, false).contains("16:00 - 16:30"));
    }

    @Test
    public void deletesABookingButNotOneWithAClinicRecord() throws Exception {
        booking("9004", "201", today, "10:00", "", "冯刚", "13700000004");
        // Booking 501 gets a clinic record, which is what blocks its delete.
        Map<String, String> recorded = store().find("bookings", "sn", "501");
        recorded.put("clinicSn", "9100");
        final Activity_DA01 screen = bookTab("13800000001");
        waitFor(() -> half(screen, today, true).contains("冯刚"));
        // A booking with a clinic record: a notice, no question, nothing sent.
        tapRow(week(screen), "陈小红");
        Activity_DA06 kept = open(Activity_DA06.class, started(Activity_DA06.class));
        press(kept, "btnDeleteBookInfo_onClick");
        assertEquals(kept.getString(R.string.msg_already_has_clinic_result), ShadowToast.getTextOfLatestToast());
        // Only the toast comes: no confirm dialog is shown, and nothing is sent, so deleted stays
        // "0".
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("0", recorded.get("deleted"));
        // Any other: after the confirm the server drops it, and so does the week.
        tapRow(week(screen), "冯刚");
        final Activity_DA06 detail = open(Activity_DA06.class, started(Activity_DA06.class));
        press(detail, "btnDeleteBookInfo_onClick");
        confirm();
        waitFor(detail::isFinishing);
        // After the confirm the detail finishes with RESULT_OK, the booking is marked deleted "1"
        // with waitType "3", and the week drops it.
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        assertEquals("1", store().find("bookings", "sn", "9004").get("deleted"));
        assertEquals("3", store().find("bookings", "sn", "9004").get("waitType"));
        waitFor(() -> !half(screen, today, true).contains("冯刚"));
    }

    @Test
    public void looksUpAPatientsBookingsAndEditsOneInItsOwnWorkplace() throws Exception {
        // A second booking for the same patient, in the other workplace two days ahead.
        booking("9005", "202", today.plusDays(2), "15:00", "301", "陈小红", "13900000001");
        Activity_DA01 screen = bookTab("13800000001");
        press(screen, "btnSearchPatient");
        // The search handler on the week opens the patient search; Enter sends the typed text.
        Intent toSearch = started(Activity_DD02.class);
        Activity_DD02 search = open(Activity_DD02.class, toSearch);
        EditText box = (EditText) search.findViewById(R.id.txtPatientPhoneName);
        box.setText("陈");
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        final ListView found = (ListView) search.findViewById(R.id.patient_listview);
        waitFor(() -> found.getAdapter() != null && visibleTexts(found).contains("陈小红"));
        tapItem(found, "陈小红");
        Intent toBookings = started(Activity_DD12.class);
        Activity_DD12 bookings = open(Activity_DD12.class, toBookings);
        final ListView records = (ListView) bookings.findViewById(R.id.lvMyBookRecords);
        // Two rows: the seeded booking in the first workplace and the one in the second.
        waitFor(() -> rows(records) == 2);
        assertTrue(visibleTexts(records).containsAll(Arrays.asList("阳光口腔", "明星齿科", "15:00-15:30")));
        // Adding from here books the patient this morning in the workplace in view.
        press(bookings, "addNewBook");
        final Activity_DA04 add = open(Activity_DA04.class, started(Activity_DA04.class));
        press(add, "submit_onclick");
        waitFor(add::isFinishing);
        Map<String, String> added = store().find("bookings", "patientId", "301", "from", "08:00");
        assertEquals(today.toString(), added.get("date"));
        assertEquals("201", added.get("jobId"));
        // The booking in the other workplace is edited there, not moved to the one in view.
        tapItem(records, "明星齿科");
        Intent toDetail = started(Activity_DA06.class);
        Activity_DA06 detail = open(Activity_DA06.class, toDetail);
        assertEquals("明星齿科", text(detail, R.id.lblclinicplace));
        press(detail, "btnEditBookingInfo_onClick");
        Intent toEdit = started(Activity_DA04.class);
        final Activity_DA04 form = open(Activity_DA04.class, toEdit);
        assertEquals("明星齿科", ((Spinner) form.findViewById(R.id.spinnerWorkPlace)).getSelectedItem().toString());
        pickTime(form, R.id.txt_book_time_From, 16, 0);
        press(form, "submit_onclick");
        waitFor(form::isFinishing);
        // The edit keeps job 202 and only moves the start time.
        assertEquals("202", store().find("bookings", "sn", "9005").get("jobId"));
        assertEquals("16:00", store().find("bookings", "sn", "9005").get("from"));
        returnTo(detail, toEdit, form);
        returnTo(bookings, toDetail, detail);
        returnTo(search, toBookings, bookings);
        // Handing results back in turn up the chain finishes the search screen too.
        assertTrue(search.isFinishing());
    }

    @Test
    public void picksAPatientForAFollowUpPlanOrAChat() throws Exception {
        synchronized (store()) {
            // Patient 305 has no mobile, which routes it to the phone page instead of the plan.
            store().insert("patients", "id", "305", "doctorId", "1", "code", "", "name", "褚明", "mobile", "",
                    "remark", "", "status", "3", "fan", "0", "share", "0", "avatar", "", "black", "0");
        }
        logInAs("13800000001");
        TabHostActivity host = Robolectric.buildActivity(TabHostActivity.class).setup().get();
        // From the follow-up tab: a patient with a phone goes to the plan, one without to the phone page.
        press(tab(host, TabHostPosition.visit), "btnAddNewVisitWarn_onClick");
        Activity_DA03 picker = open(Activity_DA03.class, started(Activity_DA03.class));
        assertEquals(picker.getString(R.string.title_da0302), text(picker, R.id.lblTitleBar));
        final ListView patients = (ListView) picker.findViewById(R.id.lvMyNewPatient);
        waitFor(() -> patients.getAdapter() != null && visibleTexts(patients).contains("褚明"));
        tapRow(patients, "陈小红");
        Intent toPlan = started(Activity_DC03.class);
        // A patient with a phone opens the plan in "ADD" mode, with the patient's id inside the
        // JSON entity.
        assertEquals("ADD", toPlan.getStringExtra("PAGE_TARGET"));
        assertEquals("301", new Gson().fromJson(toPlan.getStringExtra("TRANSFER_DATA_KEY"),
                VisitWarnEntity.class).getvw_PatientID());
        tapRow(patients, "褚明");
        Intent toPhone = started(Activity_DC06.class);
        // A patient without a phone opens the phone page, with the patient JSON holding id "305".
        assertTrue(toPhone.getStringExtra("TRANSFER_DATA_KEY").contains("\"305\""));
        press(picker, "btnNotMyPatient_onClick");
        started(Activity_DC07.class);
        // From the chat tab: a patient with an app code opens the chat; one without is told so.
        press(tab(host, TabHostPosition.ask), "btnNewPatientChoice_onClick");
        Activity_DA03 chatPicker = open(Activity_DA03.class, started(Activity_DA03.class));
        assertEquals(View.GONE, chatPicker.findViewById(R.id.btnNewPatient).getVisibility());
        final ListView chatPatients = (ListView) chatPicker.findViewById(R.id.lvMyNewPatient);
        waitFor(() -> chatPatients.getAdapter() != null && visibleTexts(chatPatients).contains("赵强"));
        tapRow(chatPatients, "赵强");
        assertEquals(chatPicker.getString(R.string.msg117), ShadowToast.getTextOfLatestToast());
        // A patient without an app code gets the msg117 toast and nothing is started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        tapRow(chatPatients, "陈小红");
        Intent toChat = started(Activity_DE02.class);
        // A patient with an app code opens the chat with that code, the patient's id and name.
        assertEquals("P0301", toChat.getStringExtra("PATIENT_CODE"));
        assertEquals("301", toChat.getStringExtra("TRANSFER_PATIENT_ID"));
        assertEquals("陈小红", toChat.getStringExtra("PATIENT_NAME"));
    }
}
