package com.zalvoza.com.doctor.Activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.drawable.ColorDrawable;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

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
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Follow-up alerts, visit results and follow-up plans, each from the screen that starts it, against
 * the replacement server. Each test puts the server's store back as it found it.
 */
public class VisitTest extends AppTest {

    @Before
    public void keepStore() {
        // A spinner selects as on a device: the listener hears it, with the selected row's view,
        // at the next layout.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        keepForThisTest();
    }

    @After
    public void spinnersSelectAsBefore() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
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
        TabHostActivity host = open(TabHostActivity.class, toVisits);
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
        return open(screen, started(from, screen));
    }

    /** Hands the caller what the finished screen returned. */
    private static void returnTo(Activity caller, int requestCode, Activity finished) {
        assertTrue(finished.isFinishing());
        ReflectionHelpers.callInstanceMethod(Activity.class, caller, "onActivityResult",
                ClassParameter.from(int.class, requestCode),
                ClassParameter.from(int.class, shadowOf(finished).getResultCode()),
                ClassParameter.from(Intent.class, shadowOf(finished).getResultIntent()));
    }

    /** Confirms the dialog shown last, which is then no longer the last one shown. */
    protected static void confirm() {
        AppTest.confirm();
        ShadowAlertDialog.reset();
    }

    /** Slides a swipe-list row open and taps its first menu button (delete). */
    private static void swipeDelete(ListView list, int position) {
        ViewGroup row = (ViewGroup) list.getAdapter().getView(position, null, list);
        ((ViewGroup) row.getChildAt(1)).getChildAt(0).performClick();
    }

    private static File picture(File file, int size) throws Exception {
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    /**
     * Adds a picture through the grid's add cell, from the camera (item 0) or from the gallery
     * picker (item 1), handing the screen a real image file as those apps would.
     */
    private static void addPicture(Activity screen, AdapterView<?> grid, boolean camera) throws Exception {
        // The media store scans the file:// output the platform hands a camera.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        View add = grid.getAdapter().getView(grid.getAdapter().getCount() - 1, null, grid);
        add.findViewById(R.id.ivClinicResult).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(camera ? 0 : 1);
        ShadowAlertDialog.reset();
        Thread.sleep(5);
        Intent asked = shadowOf(screen).getNextStartedActivity();
        if (camera) {
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.getAction());
            picture(new File(Media.scanned), 64);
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
        waitFor(() -> rows(list) == 1);
        assertEquals(View.GONE, badge.getVisibility());
        // An overdue plan appears on the next pull, first, highlighted, and the badge shows.
        String yesterday = LocalDate.now().minusDays(1).toString();
        addPlan("9001", "302", yesterday);
        pull(tab, R.id.rotate_header_list_view_frame);
        waitFor(() -> rows(list) == 2 && badge.getVisibility() == View.VISIBLE);
        View first = ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(0);
        assertTrue(visibleTexts(first).containsAll(List.of("赵强", yesterday, "拆线", "智齿冠周炎")));
        assertEquals(tab.getResources().getColor(R.color.color_253218214), ((ColorDrawable) first.getBackground()).getColor());
        // Gone from the server: the reload button drops it and clears the badge.
        synchronized (store()) {
            store().table("flups").remove(row("flups", "sn", "9001"));
        }
        press(tab, "btnReload_onClick");
        waitFor(() -> rows(list) == 1 && badge.getVisibility() == View.GONE);
        // A screen started from the tab that returns RESULT_OK reloads it.
        addPlan("9002", "302", LocalDate.now().toString());
        result(tab, 23000, Activity.RESULT_OK, null);
        waitFor(() -> rows(list) == 2 && badge.getVisibility() == View.VISIBLE);
    }

    /** Swipe delete on the alert list: the other rows stay shown and the plan is gone after the reload. */
    @Test
    public void deletingAnAlertKeepsTheOtherRows() throws Exception {
        addPlan("9003", "302", LocalDate.now().plusDays(1).toString());
        final Activity_DC01 tab = visitTab();
        final ListView list = (ListView) tab.findViewById(R.id.todaylistview);
        waitFor(() -> rows(list) == 2);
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
        String date = row("flups", "sn", "601").get("alertDate");
        final Activity_DC04 contact = firstAlert(tab);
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
        String date = row("flups", "sn", "601").get("alertDate");
        final Activity_DC04 contact = firstAlert(tab);
        // System message: the server's suggestion prefills the box; the sent text lands in the
        // patient's message list, and the plan is marked contacted.
        press(contact, "btnSystemContact_onClick");
        final Activity_DC08 message = open(contact, Activity_DC08.class);
        final EditText box = (EditText) message.findViewById(R.id.txtSystemContent);
        waitFor(() -> box.getText().toString().contains(date));
        assertTrue(box.getText().toString().startsWith("陈小红"));
        box.setText("陈小红您好，请记得下周来复查。");
        // A send the server refuses keeps the page and the typed text.
        Runnable takeBack = refuseToken();
        ShadowToast.reset();
        press(message, "btnSendMessage_onClick");
        waitFor(() -> "获取数据出错".equals(ShadowToast.getTextOfLatestToast()));
        takeBack.run();
        assertFalse(message.isFinishing());
        assertEquals("陈小红您好，请记得下周来复查。", box.getText().toString());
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

    /** Opens the contact screen of the first alert from the visit tab. */
    private static Activity_DC04 firstAlert(Activity_DC01 tab) throws Exception {
        final ListView list = (ListView) tab.findViewById(R.id.todaylistview);
        waitFor(() -> rows(list) >= 1);
        tapRow(list, 0);
        return open(tab, Activity_DC04.class);
    }

    /** The bytes of the local copy of an uploaded picture, renamed to its stored name. */
    private static byte[] localCopy(String path) throws Exception {
        return Files.readAllBytes(new File(CompressPicture.getSavePath(), path.substring(path.lastIndexOf('/') + 1)).toPath());
    }

    private static Map<String, String> addVisit(String sn, String patientId, String date, String content) {
        synchronized (store()) {
            store().files.put("/upload/visit/v" + sn + ".jpg", ("picture of " + sn).getBytes());
            store().insert("visitPics", "visitSn", sn, "path", "/upload/visit/v" + sn + ".jpg");
            return store().insert("visits", "sn", sn, "doctorId", "1", "patientId", patientId, "mobile", "",
                    "bookSn", "", "illness", "", "remark", "", "feedback", "", "date", date, "type", "1", "itemId", "2",
                    "itemName", "洗牙", "jobId", "201", "content", content, "patientName", "");
        }
    }

    /**
     * DC04 -> DC05 -> DB01: a visit result with a camera and a gallery picture; the patient has an
     * app code, so the feedback screen DB03 follows and its text reaches the patient.
     */
    @Test
    public void recordsAVisitResultWithPicturesThenSendsFeedback() throws Exception {
        Activity_DC04 contact = firstAlert(visitTab());
        press(contact, "btnGoToClinicResult_onClick");
        final Activity_DC05 records = open(contact, Activity_DC05.class);
        final ListView list = (ListView) records.findViewById(R.id.lvClinicResult);
        waitFor(() -> records.findViewById(R.id.lblNoResult).getVisibility() == View.VISIBLE);
        press(records, "btnGoToClinicResult_onClick");
        final Activity_DB01 record = open(records, Activity_DB01.class);
        assertTrue(texts(record).containsAll(List.of("陈小红", "13900000001")));
        String today = LocalDate.now().toString();
        type(record, R.id.txtBookDate, today);
        ((Spinner) record.findViewById(R.id.spinner_fragment_ClinicItem)).setSelection(1);
        final Spinner items = (Spinner) record.findViewById(R.id.spinner_fragment_ClinicSubItem);
        waitFor(() -> rows(items) == 3);
        items.setSelection(1);
        type(record, R.id.txtClinicRemark, "左下6树脂充填");
        AdapterView<?> grid = (AdapterView<?>) record.findViewById(R.id.gvClinicPic);
        addPicture(record, grid, true);
        addPicture(record, grid, false);
        assertEquals(3, rows(grid));
        press(record, "btnSubmit_onClick");
        waitFor(() -> shadowOf(record).peekNextStartedActivity() != null);
        Map<String, String> visit = row("visits", "patientId", "301");
        assertEquals(today, visit.get("date"));
        assertEquals("1", visit.get("type"));
        assertEquals("3", visit.get("itemId"));
        assertEquals("201", visit.get("jobId"));
        assertEquals("左下6树脂充填", visit.get("content"));
        List<Map<String, String>> pictures = rows("visitPics", "visitSn", visit.get("sn"));
        assertEquals(2, pictures.size());
        for (Map<String, String> p : pictures) {
            assertArrayEquals(localCopy(p.get("path")), served(p.get("path")));
        }
        // The feedback screen gets the visit and the patient's app code.
        final Activity_DB03 feedback = open(record, Activity_DB03.class);
        assertEquals(visit.get("sn"), feedback.getIntent().getStringExtra("CLINIC_SN"));
        assertEquals("P0301", feedback.getIntent().getStringExtra("PATIENT_CODE"));
        final Spinner templates = (Spinner) feedback.findViewById(R.id.spinner_feedback);
        waitFor(() -> rows(templates) == 3);
        templates.setSelection(2);
        final EditText text = (EditText) feedback.findViewById(R.id.txtFeedbackContent);
        waitFor(() -> text.getText().toString().equals("请按时回来复诊。"));
        text.setText("请按时回来复诊，两周后见。");
        press(feedback, "setFeedbackContent_onClick");
        waitFor(feedback::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(feedback).getResultCode());
        assertEquals("请按时回来复诊，两周后见。", row("visits", "sn", visit.get("sn")).get("feedback"));
        assertEquals("请按时回来复诊，两周后见。", row("patientMessages", "patientCd", "P0301", "type", "feedback").get("content"));
        // Back in the patient's records the new result is listed.
        returnTo(record, 11000, feedback);
        returnTo(records, 42000, record);
        waitFor(() -> rows(list) == 1);
        assertTrue(texts(records).contains(today));
    }

    /** DC05 lists the patient's results; DB05 shows one with its pictures; a swipe deletes another. */
    @Test
    public void visitRecordsShowAResultWithItsPicturesAndDeleteAnother() throws Exception {
        String yesterday = LocalDate.now().minusDays(1).toString();
        String earlier = LocalDate.now().minusDays(9).toString();
        addVisit("9101", "301", yesterday, "超声波洁治");
        addVisit("9102", "301", earlier, "树脂充填");
        Activity_DC04 contact = firstAlert(visitTab());
        press(contact, "btnGoToClinicResult_onClick");
        final Activity_DC05 records = open(contact, Activity_DC05.class);
        final ListView list = (ListView) records.findViewById(R.id.lvClinicResult);
        waitFor(() -> rows(list) == 2);
        assertTrue(texts(records).containsAll(List.of(yesterday, earlier)));
        tapRow(list, 0);
        Activity_DB05 result = open(records, Activity_DB05.class);
        assertTrue(texts(result).containsAll(List.of("陈小红", "13900000001", yesterday, "阳光口腔", "治疗",
                "洗牙\t\t超声波洁治")));
        assertEquals(View.GONE, result.findViewById(R.id.btnUpdateClinicResult).getVisibility());
        final AdapterView<?> grid = (AdapterView<?>) result.findViewById(R.id.gvClinicPic);
        waitFor(() -> rows(grid) == 1);
        grid.getAdapter().getView(0, null, grid).performClick();
        String url = started(result, Activity_CORE01.class).getStringExtra("IMAGEURL");
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals("picture of 9101".getBytes(), in.readAllBytes());
        }
        swipeDelete(list, 1);
        confirm();
        waitFor(() -> rows(list) == 1);
        assertNull(row("visits", "sn", "9102"));
        assertTrue(rows("visitPics", "visitSn", "9102").isEmpty());
        assertFalse(texts(records).contains(earlier));
    }

    /** DD07 -> DB05 -> DB04: the changed remark, a deleted and an added picture read back. */
    @Test
    public void editsAVisitResultAndReadsItBack() throws Exception {
        logIn("13800000001", "123456");
        String date = LocalDate.now().minusDays(3).toString();
        addVisit("9201", "302", date, "超声波洁治");
        // Two pictures this phone uploaded: their local copies carry the stored names.
        synchronized (store()) {
            store().files.put("/upload/visit/w9201.jpg", "second picture".getBytes());
            store().insert("visitPics", "visitSn", "9201", "path", "/upload/visit/w9201.jpg");
        }
        picture(new File(CompressPicture.getSavePath(), "v9201.jpg"), 40);
        picture(new File(CompressPicture.getSavePath(), "w9201.jpg"), 40);
        Intent fromPatient = new Intent(RuntimeEnvironment.getApplication(), Activity_DD07.class)
                .putExtra("MY_PATIENT_TRANSFER", "{\"patientId\":\"302\",\"patientName\":\"赵强\",\"patientPhone\":\"13900000002\"}");
        final Activity_DD07 records = open(Activity_DD07.class, fromPatient);
        final ListView list = (ListView) records.findViewById(R.id.lvClinicResult);
        waitFor(() -> rows(list) == 1);
        tapRow(list, 0);
        Activity_DB05 result = open(records, Activity_DB05.class);
        assertEquals(View.VISIBLE, result.findViewById(R.id.btnUpdateClinicResult).getVisibility());
        press(result, "btnUpdateClinicInfo_onClick");
        final Activity_DB04 edit = open(result, Activity_DB04.class);
        final AdapterView<?> grid = (AdapterView<?>) edit.findViewById(R.id.gvClinicPic);
        final EditText remark = (EditText) edit.findViewById(R.id.txtClinicRemark);
        final Spinner items = (Spinner) edit.findViewById(R.id.spinner_fragment_ClinicSubItem);
        waitFor(() -> rows(grid) == 3 && remark.getText().toString().equals("超声波洁治") && rows(items) == 3);
        assertEquals(date, ((EditText) edit.findViewById(R.id.txtBookDate)).getText().toString());
        remark.setText("洁治后抛光");
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.btnDelete).performClick();
        confirm();
        waitFor(() -> rows(grid) == 2);
        addPicture(edit, grid, false);
        // A save the server refuses leaves the finish button usable.
        Runnable takeBack = refuseToken();
        press(edit, "updateClinicResult_onClick");
        waitFor(() -> wired(edit, "updateClinicResult_onClick").isEnabled());
        takeBack.run();
        // So does one that cannot reach the server.
        Runnable backUp = serverDown();
        press(edit, "updateClinicResult_onClick");
        waitFor(() -> wired(edit, "updateClinicResult_onClick").isEnabled());
        backUp.run();
        assertFalse(edit.isFinishing());
        press(edit, "updateClinicResult_onClick");
        waitFor(edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertEquals("洁治后抛光", row("visits", "sn", "9201").get("content"));
        List<Map<String, String>> pictures = rows("visitPics", "visitSn", "9201");
        assertEquals(2, pictures.size());
        assertEquals("/upload/visit/w9201.jpg", pictures.get(0).get("path"));
        assertArrayEquals(localCopy(pictures.get(1).get("path")), served(pictures.get(1).get("path")));
        assertNull(store().files.get("/upload/visit/v9201.jpg"));
        final List<Integer> reloads = new ArrayList<>();
        list.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                reloads.add(rows(list));
            }
        });
        returnTo(result, 30000, edit);
        returnTo(records, 42100, result);
        waitFor(() -> reloads.size() >= 2);
        tapRow(list, 0);
        Activity_DB05 again = open(records, Activity_DB05.class);
        assertTrue(texts(again).contains("洗牙\t\t洁治后抛光"));
        final AdapterView<?> grid2 = (AdapterView<?>) again.findViewById(R.id.gvClinicPic);
        waitFor(() -> rows(grid2) == 2);
        assertTrue(grid2.getAdapter().getItem(0).toString().endsWith("/w9201.jpg"));
    }

    /** The booking screen DA06 of today's booking of 陈小红, opened from the book tab's row. */
    private static Activity_DA06 booking() throws Exception {
        logIn("13800000001", "123456");
        Intent toBooks = new Intent(RuntimeEnvironment.getApplication(), TabHostActivity.class)
                .putExtra("CURRENT_DISPLAY_TAB_ID", TabHostPosition.book);
        final TabHostActivity host = open(TabHostActivity.class, toBooks);
        // The week opens on Monday; the today button scrolls to today's day, as a person would.
        press(tab(host, TabHostPosition.book), "btnCurrentDay_onClick");
        waitFor(() -> clickText(host.getWindow().getDecorView(), "陈小红"));
        return open(host, Activity_DA06.class);
    }

    private static void pick(Activity screen, int spinner, int position) throws Exception {
        final Spinner s = (Spinner) screen.findViewById(spinner);
        waitFor(() -> rows(s) > position);
        s.setSelection(position);
    }

    /** DA06 -> DC02: the patient's plans; DC03 adds one and edits it; a swipe deletes it. */
    @Test
    public void patientsPlansAreAddedEditedAndDeleted() throws Exception {
        final Activity_DA06 booking = booking();
        // The booking's detail says the patient has a plan, so the button lists the plans.
        waitFor(() -> (Boolean) ReflectionHelpers.getField(booking, "hasVisitAlert"));
        press(booking, "btnSetVisit_onClick");
        final Activity_DC02 plans = open(booking, Activity_DC02.class);
        final ListView list = (ListView) plans.findViewById(R.id.listViewAlert);
        waitFor(() -> rows(list) == 1 && texts(plans).contains("牙龈出血"));
        press(plans, "btnAddNewVisitWarn_onClick");
        Activity_DC03 add = open(plans, Activity_DC03.class);
        assertTrue(texts(add).containsAll(List.of("陈小红", "13900000001")));
        pick(add, R.id.spinner_fragment_ClinicSubItem, 1);
        type(add, R.id.txtvweDiseaseContent, "牙周炎");
        press(add, "btnNewVisitWarnAdd_onClick");
        waitFor(add::isFinishing);
        String inSixMonths = LocalDate.now().plusMonths(6).toString();
        Map<String, String> plan = row("flups", "illness", "牙周炎");
        assertEquals("301", plan.get("patientId"));
        assertEquals("6", plan.get("itemId"));
        assertEquals("4", plan.get("freq"));
        assertEquals(inSixMonths, plan.get("alertDate"));
        returnTo(plans, 10010, add);
        waitFor(() -> rows(list) == 2 && texts(plans).contains("牙周炎"));
        int row = 0;
        while (!visibleTexts(list.getAdapter().getView(row, null, list)).contains("牙周炎")) {
            row++;
        }
        // Edit: one month instead of six, from the same base date.
        tapRow(list, row);
        Activity_DC03 edit = open(plans, Activity_DC03.class);
        final EditText disease = (EditText) edit.findViewById(R.id.txtvweDiseaseContent);
        assertEquals("牙周炎", disease.getText().toString());
        disease.setText("牙周炎复发");
        pick(edit, R.id.spinnerFrequency, 0);
        final EditText next = (EditText) edit.findViewById(R.id.txt_vweNextWarn);
        String inOneMonth = LocalDate.now().plusMonths(1).toString();
        waitFor(() -> next.getText().toString().equals(inOneMonth));
        press(edit, "btnEditVisitInfo_onClick");
        waitFor(edit::isFinishing);
        assertEquals("牙周炎复发", row("flups", "sn", plan.get("sn")).get("illness"));
        assertEquals("1", row("flups", "sn", plan.get("sn")).get("freq"));
        assertEquals(inOneMonth, row("flups", "sn", plan.get("sn")).get("alertDate"));
        returnTo(plans, 42000, edit);
        waitFor(() -> texts(plans).containsAll(List.of("牙周炎复发", inOneMonth)));
        // The visit tab's alert list shows what was saved.
        final Activity_DC01 tab = (Activity_DC01) open(TabHostActivity.class,
                new Intent().putExtra("CURRENT_DISPLAY_TAB_ID", TabHostPosition.visit))
                .getLocalActivityManager().getCurrentActivity();
        waitFor(() -> texts(tab).containsAll(List.of("牙周炎复发", inOneMonth, "拆线")));
        // A delete the server refuses keeps the plan in the list.
        Runnable takeBack = refuseToken();
        ShadowToast.reset();
        swipeDelete(list, row);
        confirm();
        waitFor(() -> "请重新登陆".equals(ShadowToast.getTextOfLatestToast()));
        takeBack.run();
        assertTrue(rows(list) == 2 && texts(plans).contains("牙周炎复发"));
        // Delete it again.
        swipeDelete(list, row);
        confirm();
        waitFor(() -> row("flups", "sn", plan.get("sn")) == null && rows(list) == 1);
        assertFalse(texts(plans).contains("牙周炎复发"));
        press(plans, "pageBack_onClick");
        assertEquals(606, shadowOf(plans).getResultCode());
    }

    /** DA06 after DB01 closed without a result (camera cancelled, 400): no result is shown as entered. */
    @Test
    public void bookingShowsNoResultAfterAFailedRecord() throws Exception {
        Activity_DA06 booking = booking();
        final View notice = booking.findViewById(R.id.lblNotice);
        final View editBar = booking.findViewById(R.id.lineEditBar);
        // The booking's detail: no result yet, so the edit bar shows and the notice does not.
        waitFor(() -> editBar.getVisibility() == View.VISIBLE && notice.getVisibility() == View.GONE);
        press(booking, "btnInputClinic_onClinic");
        Activity_DB01 record = open(booking, Activity_DB01.class);
        result(record, 10002, Activity.RESULT_CANCELED, null);
        assertEquals(400, shadowOf(record).getResultCode());
        returnTo(booking, 30000, record);
        assertEquals(View.GONE, notice.getVisibility());
        assertEquals(View.VISIBLE, editBar.getVisibility());
        assertTrue(rows("visits", "patientId", "301").isEmpty());
        // The next try records a new result again (DB01), not an edit of one (DB04).
        press(booking, "btnInputClinic_onClinic");
        started(booking, Activity_DB01.class);
    }

    /** The visit tab's "add plan" (DA03 in PVAV mode) up to the saved plan. */
    private static Activity_DA03 addPlanFrom(Activity_DC01 tab) {
        press(tab, "btnAddNewVisitWarn_onClick");
        return open(tab, Activity_DA03.class);
    }

    private static void savePlan(Activity_DC03 screen, String disease) throws Exception {
        pick(screen, R.id.spinner_fragment_ClinicSubItem, 0);
        type(screen, R.id.txtvweDiseaseContent, disease);
        press(screen, "btnNewVisitWarnAdd_onClick");
        waitFor(screen::isFinishing);
    }

    /**
     * From the visit tab's "add plan": a patient without a phone gets one (DC06) and then a plan
     * (DC03); a new patient (DC07) gets a plan; each time the tab reloads and lists it.
     */
    @Test
    public void patientWithoutAPhoneAndNewPatientGetAPlanFromTheVisitTab() throws Exception {
        synchronized (store()) {
            store().insert("patients", "id", "9301", "doctorId", "1", "code", "", "name", "孙明", "mobile", "",
                    "remark", "", "status", "3", "fan", "0", "share", "0", "avatar", "", "black", "0");
        }
        final Activity_DC01 tab = visitTab();
        waitFor(() -> rows((ListView) tab.findViewById(R.id.todaylistview)) == 1);
        final Activity_DA03 picker = addPlanFrom(tab);
        waitFor(() -> clickText(picker.getWindow().getDecorView(), "孙明"));
        Activity_DC06 phone = open(picker, Activity_DC06.class);
        assertTrue(texts(phone).contains("孙明"));
        type(phone, R.id.txtPatientPhone, "13900000009");
        press(phone, "nextStep_onClick");
        waitFor(() -> shadowOf(phone).peekNextStartedActivity() != null);
        assertEquals("13900000009", row("patients", "id", "9301").get("mobile"));
        Activity_DC03 plan = open(phone, Activity_DC03.class);
        assertTrue(texts(plan).containsAll(List.of("孙明", "13900000009")));
        savePlan(plan, "牙齿松动");
        assertEquals("9301", row("flups", "illness", "牙齿松动").get("patientId"));
        returnTo(phone, 41000, plan);
        assertEquals(602, shadowOf(phone).getResultCode());
        returnTo(picker, 22000, phone);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        returnTo(tab, 22000, picker);
        waitFor(() -> texts(tab).containsAll(List.of("孙明", "牙齿松动")));
        // A new patient.
        final Activity_DA03 again = addPlanFrom(tab);
        press(again, "btnNotMyPatient_onClick");
        Activity_DC07 patient = open(again, Activity_DC07.class);
        type(patient, R.id.txtPatientName, "周杰");
        type(patient, R.id.txtPatientPhone, "13900000004");
        type(patient, R.id.txtPatientRemark, "朋友介绍");
        press(patient, "btnNewPatient_onClick");
        waitFor(() -> shadowOf(patient).peekNextStartedActivity() != null);
        Map<String, String> added = row("patients", "name", "周杰");
        assertEquals("13900000004", added.get("mobile"));
        Activity_DC03 newPlan = open(patient, Activity_DC03.class);
        savePlan(newPlan, "正畸复诊");
        assertEquals(added.get("id"), row("flups", "illness", "正畸复诊").get("patientId"));
        returnTo(patient, 22000, newPlan);
        assertEquals(Activity.RESULT_OK, shadowOf(patient).getResultCode());
        returnTo(again, 22000, patient);
        returnTo(tab, 22000, again);
        waitFor(() -> texts(tab).containsAll(List.of("周杰", "正畸复诊")));
    }
}
