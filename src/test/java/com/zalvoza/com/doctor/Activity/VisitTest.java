package com.zalvoza.com.doctor.Activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalvoza.com.doctor.AppTest;
import com.zalvoza.com.doctor.R;
import com.zalvoza.com.doctor.Utils.CompressPicture;
import com.zalvoza.com.doctor.tools.TabHostPosition;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import clinicserver.Store;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

/**
 * Follow-up alerts, visit results and follow-up plans, each from the screen that starts it, against
 * the replacement server. Each test puts the server's store back as it found it.
 */
public class VisitTest extends AppTest {
    private final Map<String, List<Map<String, String>>> kept = new LinkedHashMap<>();

    @Before
    public void keepStore() {
        synchronized (store()) {
            for (Map.Entry<String, List<Map<String, String>>> t : store().tables.entrySet()) {
                List<Map<String, String>> rows = new ArrayList<>();
                for (Map<String, String> r : t.getValue()) {
                    rows.add(new LinkedHashMap<>(r));
                }
                kept.put(t.getKey(), rows);
            }
        }
    }

    @After
    public void restoreStore() {
        synchronized (store()) {
            store().tables.clear();
            store().tables.putAll(kept);
        }
    }

    private static Store store() {
        return server().store();
    }

    private static List<Map<String, String>> rows(String table, String... kv) {
        synchronized (store()) {
            return store().where(table, kv);
        }
    }

    private static Map<String, String> row(String table, String... kv) {
        List<Map<String, String>> l = rows(table, kv);
        return l.isEmpty() ? null : l.get(0);
    }

    /** Logs the doctor in and shows the tab host's visit tab. */
    private static Activity_DC01 visitTab() throws Exception {
        logIn("13800000001", "123456");
        Intent toVisits = new Intent(RuntimeEnvironment.getApplication(), TabHostActivity.class)
                .putExtra("CURRENT_DISPLAY_TAB_ID", TabHostPosition.visit);
        TabHostActivity host = Robolectric.buildActivity(TabHostActivity.class, toVisits).setup().get();
        return (Activity_DC01) host.getLocalActivityManager().getCurrentActivity();
    }

    /** The intent of the next screen started, which must be of the given class. */
    private static Intent started(Activity from, Class<?> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        while (next != null && (next.getComponent() == null || !next.getComponent().getClassName().equals(screen.getName()))) {
            next = shadowOf(from).getNextStartedActivity();
        }
        assertNotNull("no " + screen.getSimpleName() + " started", next);
        return next;
    }

    /** Starts the next screen the caller started, with the caller's intent, as the system would. */
    private static <T extends Activity> T open(Activity from, Class<T> screen) {
        return Robolectric.buildActivity(screen, started(from, screen)).setup().get();
    }

    /** Hands the caller what the finished screen returned. */
    private static void returnTo(Activity caller, int requestCode, Activity finished) {
        assertTrue(finished.isFinishing());
        ReflectionHelpers.callInstanceMethod(Activity.class, caller, "onActivityResult",
                ClassParameter.from(int.class, requestCode),
                ClassParameter.from(int.class, shadowOf(finished).getResultCode()),
                ClassParameter.from(Intent.class, shadowOf(finished).getResultIntent()));
    }

    private static void result(Activity caller, int requestCode, int resultCode, Intent data) {
        ReflectionHelpers.callInstanceMethod(Activity.class, caller, "onActivityResult",
                ClassParameter.from(int.class, requestCode), ClassParameter.from(int.class, resultCode),
                ClassParameter.from(Intent.class, data));
    }

    /** Clicks the view whose layout names the given onClick method. */
    private static void press(Activity screen, String method) {
        View v = wired(screen.getWindow().getDecorView(), method);
        assertNotNull("no view wired to " + method, v);
        v.performClick();
    }

    private static View wired(View view, String method) {
        Object info = ReflectionHelpers.getField(view, "mListenerInfo");
        Object listener = info == null ? null : ReflectionHelpers.getField(info, "mOnClickListener");
        if (listener != null && listener.getClass().getSimpleName().equals("DeclaredOnClickListener")
                && method.equals(ReflectionHelpers.getField(listener, "mMethodName"))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = wired(((ViewGroup) view).getChildAt(i), method);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void confirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowAlertDialog.reset();
    }

    /** Slides a swipe-list row open and taps its first menu button (delete). */
    private static void swipeDelete(ListView list, int position) {
        ViewGroup row = (ViewGroup) list.getAdapter().getView(position, null, list);
        ((ViewGroup) row.getChildAt(1)).getChildAt(0).performClick();
    }

    private static void clickRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** A pull far enough to refresh: the frame hands it to the handler the screen set. */
    private static void pull(PtrFrameLayout frame) {
        ((PtrHandler) ReflectionHelpers.getField(frame, "mPtrHandler")).onRefreshBegin(frame);
    }

    private static int count(AdapterView<?> list) {
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    private static List<String> texts(Activity screen) {
        return visibleTexts(screen.getWindow().getDecorView());
    }

    private static File picture(File file, int size) throws Exception {
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    private static byte[] served(String path) throws Exception {
        try (InputStream in = new URL(server().url() + path).openStream()) {
            return in.readAllBytes();
        }
    }

    /**
     * Adds a picture through the grid's add cell, from the camera (item 0) or from the gallery
     * picker (item 1), handing the screen a real image file as those apps would.
     */
    private static void addPicture(Activity screen, AdapterView<?> grid, boolean camera) throws Exception {
        View add = grid.getAdapter().getView(grid.getAdapter().getCount() - 1, null, grid);
        add.findViewById(R.id.ivClinicResult).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(camera ? 0 : 1);
        ShadowAlertDialog.reset();
        Thread.sleep(5);
        Intent asked = shadowOf(screen).getNextStartedActivity();
        if (camera) {
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.getAction());
            Uri out = asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            picture(new File(out.getPath()), 64);
            result(screen, 10002, Activity.RESULT_OK, null);
        } else {
            assertEquals("luminous.ACTION_MULTIPLE_PICK", asked.getAction());
            File chosen = picture(new File(screen.getCacheDir(), "gallery" + System.nanoTime() + ".jpg"), 48);
            result(screen, 10003, Activity.RESULT_OK, new Intent().putExtra("all_path", new String[]{chosen.getPath()}));
        }
    }

    private static Map<String, String> addPlan(String sn, String patientId, String date) {
        synchronized (store()) {
            return store().insert("flups", "sn", sn, "doctorId", "1", "patientId", patientId, "patientName", "",
                    "mobile", "", "illness", "智齿冠周炎", "freq", "1", "alertDate", date, "itemId", "6",
                    "itemName", "拆线", "status", "1", "content", "");
        }
    }

    /** Alert list from the pull, the reload button and a child's RESULT_OK, with the tab's badge. */
    @Test
    public void alertListFollowsTheServerAndSetsTheVisitTabBadge() throws Exception {
        final Activity_DC01 tab = visitTab();
        final ListView list = (ListView) tab.findViewById(R.id.todaylistview);
        final View badge = ((TabHostActivity) tab.getParent()).getTabHost().getTabWidget()
                .getChildTabViewAt(TabHostPosition.visit).findViewById(R.id.lblHasVisitWarn);
        waitFor(() -> count(list) == 1);
        assertEquals(View.GONE, badge.getVisibility());
        // An overdue plan appears on the next pull, first, highlighted, and the badge shows.
        String yesterday = LocalDate.now().minusDays(1).toString();
        addPlan("9001", "302", yesterday);
        pull((PtrFrameLayout) tab.findViewById(R.id.rotate_header_list_view_frame));
        waitFor(() -> count(list) == 2 && badge.getVisibility() == View.VISIBLE);
        View first = ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(0);
        assertTrue(visibleTexts(first).containsAll(List.of("赵强", yesterday, "拆线", "智齿冠周炎")));
        assertEquals(tab.getResources().getColor(R.color.color_253218214), ((ColorDrawable) first.getBackground()).getColor());
        // Gone from the server: the reload button drops it and clears the badge.
        synchronized (store()) {
            store().table("flups").remove(row("flups", "sn", "9001"));
        }
        press(tab, "btnReload_onClick");
        waitFor(() -> count(list) == 1 && badge.getVisibility() == View.GONE);
        // A screen started from the tab that returns RESULT_OK reloads it.
        addPlan("9002", "302", LocalDate.now().toString());
        result(tab, 23000, Activity.RESULT_OK, null);
        waitFor(() -> count(list) == 2 && badge.getVisibility() == View.VISIBLE);
    }

    /** Swipe delete on the alert list: the other rows stay shown and the plan is gone after the reload. */
    @Test
    public void deletingAnAlertKeepsTheOtherRows() throws Exception {
        addPlan("9003", "302", LocalDate.now().plusDays(1).toString());
        final Activity_DC01 tab = visitTab();
        final ListView list = (ListView) tab.findViewById(R.id.todaylistview);
        waitFor(() -> count(list) == 2);
        final List<Integer> shown = new ArrayList<>();
        list.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                shown.add(list.getAdapter().getCount());
            }
        });
        swipeDelete(list, 0);
        confirm();
        waitFor(() -> shown.size() >= 2);
        assertNull(row("flups", "sn", "9003"));
        assertNotNull(row("flups", "sn", "601"));
        assertFalse(shown.contains(0));
        assertTrue(texts(tab).contains("陈小红"));
        assertFalse(texts(tab).contains("赵强"));
    }

    /** Ignore on the contact screen: the plan's next alert moves on by its frequency (2 months). */
    @Test
    public void ignoringAnAlertMovesItsNextDateByTheFrequency() throws Exception {
        final Activity_DC01 tab = visitTab();
        final ListView list = (ListView) tab.findViewById(R.id.todaylistview);
        waitFor(() -> count(list) == 1);
        String date = row("flups", "sn", "601").get("alertDate");
        clickRow(list, 0);
        final Activity_DC04 contact = open(tab, Activity_DC04.class);
        assertTrue(texts(contact).containsAll(List.of("陈小红", "13900000001", date, "复查", "2个月", "牙龈出血")));
        press(contact, "btnSendCall_onClick");
        Intent dial = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900000001", dial.getDataString());
        contact.findViewById(R.id.todayItem_Ignore).performClick();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("2个月"));
        confirm();
        waitFor(contact::isFinishing);
        assertEquals(LocalDate.parse(date).plusMonths(2).toString(), row("flups", "sn", "601").get("alertDate"));
        returnTo(tab, 23000, contact);
        waitFor(() -> texts(tab).contains(LocalDate.parse(date).plusMonths(2).toString()));
    }

    /** The contact screen's system message, chat and booking. */
    @Test
    public void contactScreenSendsASystemMessageAndOpensChatAndBooking() throws Exception {
        final Activity_DC01 tab = visitTab();
        final ListView list = (ListView) tab.findViewById(R.id.todaylistview);
        waitFor(() -> count(list) == 1);
        String date = row("flups", "sn", "601").get("alertDate");
        clickRow(list, 0);
        final Activity_DC04 contact = open(tab, Activity_DC04.class);
        // System message: the server's suggestion prefills the box; the sent text lands in the
        // patient's message list, and the plan is marked contacted.
        press(contact, "btnSystemContact_onClick");
        final Activity_DC08 message = open(contact, Activity_DC08.class);
        final EditText box = (EditText) message.findViewById(R.id.txtSystemContent);
        waitFor(() -> box.getText().toString().contains(date));
        assertTrue(box.getText().toString().startsWith("陈小红"));
        box.setText("陈小红您好，请记得下周来复查。");
        press(message, "btnSendMessage_onClick");
        waitFor(message::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(message).getResultCode());
        Map<String, String> sent = row("patientMessages", "patientCd", "P0301", "type", "alert");
        assertEquals("陈小红您好，请记得下周来复查。", sent.get("content"));
        waitFor(() -> "1".equals(row("flups", "sn", "601").get("contactStatus")));
        // Chat and booking get the patient the alert names.
        press(contact, "btnSendMessage_onClick");
        Intent chat = started(contact, Activity_DE02.class);
        assertEquals("P0301", chat.getStringExtra("PATIENT_CODE"));
        assertEquals("301", chat.getStringExtra("TRANSFER_PATIENT_ID"));
        press(contact, "btnGoToBookPage_onClick");
        Intent book = started(contact, Activity_DA04.class);
        assertEquals("ADD", book.getStringExtra("PAGE_TARGET"));
        assertTrue(book.getStringExtra("MY_PATIENT_TRANSFER").contains("\"13900000001\""));
        result(contact, 12000, Activity.RESULT_OK, null);
        assertTrue(contact.isFinishing());
    }
}
