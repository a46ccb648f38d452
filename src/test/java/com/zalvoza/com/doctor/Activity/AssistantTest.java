package com.zalvoza.com.doctor.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsSpinner;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.zalvoza.com.doctor.AppTest;
import com.zalvoza.com.doctor.R;
import com.zalvoza.com.doctor.models.PatientEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTimePickerDialog;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import clinicserver.Store;

/** The assistant's side (A01 and the screens it reaches) against the replacement server. */
public class AssistantTest extends AppTest {
    private static final DateTimeFormatter DAY_LABEL = DateTimeFormatter.ofPattern("MM/dd");
    private Map<String, List<Map<String, String>>> saved;

    /** Each test starts from the seed: what it stores is dropped afterwards. */
    @Before
    public void keepStore() {
        Store st = server().store();
        synchronized (st) {
            saved = new LinkedHashMap<>();
            for (Map.Entry<String, List<Map<String, String>>> e : st.tables.entrySet()) {
                List<Map<String, String>> copy = new ArrayList<>();
                for (Map<String, String> r : e.getValue()) {
                    copy.add(new LinkedHashMap<>(r));
                }
                saved.put(e.getKey(), copy);
            }
        }
    }

    @After
    public void restoreStore() {
        Store st = server().store();
        synchronized (st) {
            st.tables.clear();
            st.tables.putAll(saved);
        }
    }

    private static Store store() {
        return server().store();
    }

    private static Map<String, String> order(String sn) {
        return store().find("orders", "sn", sn);
    }

    /** The innermost list row, as its adapter builds it, that shows the text; null when none does. */
    private static View rowWith(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof AdapterView && !(view instanceof AbsSpinner)) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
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
        return null;
    }

    /** Taps the item of the list whose row shows the text, as a finger on that row would. */
    private static void tapItem(Activity a, int listId, String text) {
        ListView list = (ListView) a.findViewById(listId);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (visibleTexts(row).contains(text)) {
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    private static View viewWithText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = viewWithText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Clicks the view showing the text, or the nearest clickable view around it. */
    private static void press(View root, String text) {
        View v = viewWithText(root, text);
        assertNotNull(text, v);
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    private static View screen(Activity a) {
        return a.getWindow().getDecorView();
    }

    private static List<String> texts(Activity a) {
        return visibleTexts(screen(a));
    }

    private static int rows(Activity a, int listId) {
        ListView list = (ListView) a.findViewById(listId);
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    private static Intent started(final Activity a) throws Exception {
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** Hands the result the finished screen set back to the screen that started it. */
    private static void giveBack(Activity caller, Intent started, Activity finished) {
        assertTrue(finished.isFinishing());
        shadowOf(caller).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** Picks a day in the date picker the screen opened. */
    private static void pickDay(Activity a, LocalDate day) {
        DatePickerDialog picker = (DatePickerDialog) ((android.support.v4.app.FragmentActivity) a)
                .getSupportFragmentManager().findFragmentByTag("DATEPICKER_TAG");
        picker.onDayOfMonthSelected(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
    }

    /** The applications tab of the logged-in assistant, loaded. */
    private static Activity_AA01 applications(final int expectedRows) throws Exception {
        final Activity_AA01 aa01 = open(Activity_AA01.class, null);
        waitFor(() -> rows(aa01, R.id.lv_applyList) == expectedRows);
        return aa01;
    }

    /** Taps the application showing the disease text and opens the arranging screen it asks for. */
    private static Activity_AA03 arrange(Activity_AA01 aa01, String disease) throws Exception {
        tapItem(aa01, R.id.lv_applyList, disease);
        Intent toArrange = started(aa01);
        assertEquals(Activity_AA03.class.getName(), toArrange.getComponent().getClassName());
        return open(Activity_AA03.class, toArrange);
    }

    @Test
    public void homeShowsThreeTabsAndTheWorkplacesTheServerKeeps() throws Exception {
        store().insert("assorgs", "userId", "2", "orgId", "102", "qrcode", "/qrcode/o102.png");
        logIn("13800000002", "123456");
        Activity_A01 host = Robolectric.buildActivity(Activity_A01.class).setup().get();
        int selected = RuntimeEnvironment.getApplication().getResources().getColor(R.color.color_24911797);
        Class<?>[] screens = {Activity_AA01.class, Activity_AB01.class, Activity_AF01.class};
        for (int tab = 0; tab < screens.length; tab++) {
            host.getTabHost().setCurrentTab(tab);
            assertEquals(screens[tab], host.getLocalActivityManager().getCurrentActivity().getClass());
            for (int i = 0; i < screens.length; i++) {
                TextView label = (TextView) host.getTabHost().getTabWidget().getChildTabViewAt(i).findViewById(R.id.tab_tv_text);
                assertEquals(i == tab, label.getCurrentTextColor() == selected);
            }
        }
        host.getTabHost().setCurrentTab(0);
        Spinner workplaces = (Spinner) host.getLocalActivityManager().getCurrentActivity().findViewById(R.id.spinner_workplace);
        assertEquals(2, workplaces.getCount());
        assertEquals("阳光口腔", workplaces.getItemAtPosition(0).toString());
        assertEquals("明星齿科", workplaces.getItemAtPosition(1).toString());
    }

    @Test
    public void applicationsPerWorkplaceAndCancellingOne() throws Exception {
        store().insert("assorgs", "userId", "2", "orgId", "102", "qrcode", "/qrcode/o102.png");
        store().insert("orders", "sn", "903", "orgId", "102", "doctorId", "1", "asap", "0", "applyDate", LocalDate.now().toString(),
                "disease", "牙龈肿", "date", "", "patientName", "钱多", "mobile", "13900000005", "time", "", "status", "1", "doneDate", "");
        logIn("13800000002", "123456");
        final Activity_AA01 aa01 = applications(2);
        assertTrue(texts(aa01).contains("不指定医生\t尽早安排"));
        // The other workplace has its own applications.
        ((Spinner) aa01.findViewById(R.id.spinner_workplace)).setSelection(1);
        waitFor(() -> texts(aa01).contains("牙龈肿"));
        assertEquals(1, rows(aa01, R.id.lv_applyList));
        ((Spinner) aa01.findViewById(R.id.spinner_workplace)).setSelection(0);
        waitFor(() -> texts(aa01).contains("牙痛") && rows(aa01, R.id.lv_applyList) == 2);

        // Swipe menu "取消" on the first application, then confirm.
        press(rowWith(screen(aa01), "牙痛"), "取消");
        confirm();
        waitFor(() -> rows(aa01, R.id.lv_applyList) == 1);
        assertEquals("3", order("901").get("status"));
        press(rowWith(screen(aa01), "洗牙"), "取消");
        confirm();
        String none = aa01.getString(R.string.msg110);
        waitFor(() -> texts(aa01).contains(none));
        // The reload asks the server again: both stay cancelled.
        press(screen(aa01), none);
        waitFor(() -> "3".equals(order("902").get("status")) && texts(aa01).contains(none)
                && rows(aa01, R.id.lv_applyList) == 0);
    }

    @Test
    public void aBookingOnTheWaitListIsMarkedEntered() throws Exception {
        logIn("13800000002", "123456");
        final Activity_AA01 aa01 = applications(2);
        aa01.findViewById(R.id.btnUnLoadedTab_onClick).performClick();
        waitFor(() -> texts(aa01).contains("赵强"));
        tapItem(aa01, R.id.lv_His, "赵强");
        Activity_AB04 ab04 = open(Activity_AB04.class, started(aa01));
        assertTrue(texts(ab04).containsAll(java.util.Arrays.asList("新增", "王明", "赵强", "补牙")));
        press(screen(ab04), "录入完成");
        waitFor(ab04::isFinishing);
        assertEquals("", store().find("bookings", "sn", "502").get("waitType"));
        // AB04's refresh broadcast reloads the wait list, now empty.
        String none = aa01.getString(R.string.msg109);
        waitFor(() -> texts(aa01).contains(none));
    }
}
