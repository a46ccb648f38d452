/*
 * Robolectric tests of the patient screens against the test server: the grouped list on the tab
 * host (DD01), search (DD02), the patient card (DD03), the add and edit form (DD04), the blacklist
 * (DD05), follow-up plans and visits (DD06, DD07), labels and members (DD08, DD09, DD11), clinic
 * items (DD10), bookings (DD12) and the full-screen picture (CORE01). Tests log doctor 1 in, click
 * views or their wired onClick methods, and wait for replies. Results are checked on screen and in
 * the server's Store. Results handed back by finished screens are passed on with result and a
 * request code. Direct Store changes are made inside synchronized(store()), and a finally block
 * removes or resets them.
 */
package com.zalvoza.com.doctor.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zalvoza.com.doctor.AppTest;
import com.zalvoza.com.doctor.R;
import com.zalvoza.com.doctor.tools.TabHostPosition;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import clinicserver.PatientEndpoints;
import clinicserver.Store;

/** The patient jobs: DD01 to DD12 and CORE01 against the replacement server. */
public class PatientsTest extends AppTest {

    /** Logs doctor 1 in and returns the patient tab of the tab host once its list has arrived. */
    private static Activity_DD01 patientTab() throws Exception {
        logIn("13800000001", "123456");
        TabHostActivity host = Robolectric.buildActivity(TabHostActivity.class).setup().get();
        final Activity_DD01 tab = tab(host, TabHostPosition.myPatient);
        waitFor(() -> ((ListView) tab.findViewById(R.id.patient_listview)).getAdapter() != null);
        // The result of started() is dropped so that the calling test's own started() calls begin
        // after whatever setup started.
        started();
        return tab;
    }

    /** Presses Enter in a text box, as the keyboard does. */
    private static void enter(EditText box, String text) {
        // The text is set before the Enter key is sent, so the screen's key handling reads the new
        // text.
        box.setText(text);
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    /** The row of a list whose texts hold the text, as the list's adapter makes it. */
    private static int rowOf(AdapterView<?> list, String text) {
        // Each row is built fresh through getView with no recycled view, so a row is found whether
        // or not it is on screen; -1 means no row holds the text.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (visibleTexts(list.getAdapter().getView(i, null, list)).contains(text)) {
                return i;
            }
        }
        return -1;
    }

    /** Taps the patient's cell in DD01's letter grid. */
    private static void tapPatient(Activity_DD01 tab, String name) {
        ListView letters = (ListView) tab.findViewById(R.id.patient_listview);
        // Two levels: first the letter row of the outer list that holds the name, then the name's
        // cell in that row's gridPatient.
        GridView grid = (GridView) letters.getAdapter().getView(rowOf(letters, name), null, letters).findViewById(R.id.gridPatient);
        grid.getAdapter().getView(rowOf(grid, name), null, grid).performClick();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * When the find matches no row, the tests expect "", as after a tag, plan or visit is deleted.
     */
    private static String stored(String table, String field, String... kv) {
        synchronized (store()) {
            return Store.get(store().find(table, kv), field);
        }
    }

    @Test
    public void myPatientsAreGroupedByInitialFilteredAndReloaded() throws Exception {
        // Before the first list came, the letter bar and the filter menu find no patient.
        logIn("13800000001", "123456");
        waitFor(() -> !"FAILED".equals(prefs().getSharedContent("SHARED_PREFERENCE_WORK_PLACE")));
        final Activity_DD01 empty = tab(Robolectric.buildActivity(TabHostActivity.class).setup().get(), TabHostPosition.myPatient);
        View emptyBar = empty.findViewById(R.id.slideBar);
        emptyBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, emptyBar.getHeight() / 2f, 0));
        press(empty, "btnRegularPatientChoose_onClick");
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "我的关注");
        // 关注：0 shows that the letter bar touch and the followed filter both ran on the empty list.
        assertTrue(texts(empty).contains("关注：0"));
        final Activity_DD01 tab = patientTab();
        // The expected counts come from the server's list for doctor 1: status 9 counts as
        // followed and fan 9 as a fan.
        int all = 0, followed = 0, fans = 0;
        for (Map<String, String> p : PatientEndpoints.patients(store(), "1")) {
            all++;
            followed += "9".equals(p.get("status")) ? 1 : 0;
            fans += "9".equals(p.get("fan")) ? 1 : 0;
        }
        List<String> shown = texts(tab);
        assertTrue(shown.contains("全部：" + all));
        // Letter headers come before their names: C, then 陈小红, then Z, then 赵强.
        assertTrue(shown.indexOf("C") < shown.indexOf("陈小红") && shown.indexOf("陈小红") < shown.indexOf("Z")
                && shown.indexOf("Z") < shown.indexOf("赵强"));
        // A touch on the letter bar shows the letter.
        View bar = tab.findViewById(R.id.slideBar);
        // The touch, at 25.5/27 of the bar's height, must land on Z and show it in float_letter.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0,
                bar.getHeight() * 25.5f / 27, 0));
        TextView letter = (TextView) tab.findViewById(R.id.float_letter);
        assertEquals("Z", letter.getText().toString());
        assertEquals(View.VISIBLE, letter.getVisibility());
        // The filter menu: followed, fans, all.
        press(tab, "btnRegularPatientChoose_onClick");
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "我的关注");
        shown = texts(tab);
        // The followed filter keeps 陈小红 and drops 赵强.
        assertTrue(shown.contains("关注：" + followed) && shown.contains("陈小红") && !shown.contains("赵强"));
        press(tab, "btnRegularPatientChoose_onClick");
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "我的粉丝");
        assertTrue(texts(tab).contains("粉丝：" + fans));
        press(tab, "btnRegularPatientChoose_onClick");
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "全部");
        // all is changed in the loop, so it is copied to a final local that the lambda can
        // capture.
        final int count = all;
        waitFor(() -> texts(tab).contains("全部：" + count));
        // A patient's cell opens that patient's card; a letter row opens nothing.
        tapPatient(tab, "赵强");
        Intent card = started();
        assertEquals(Activity_DD03.class.getName(), card.getComponent().getClassName());
        // The extra is JSON text; 302 is 赵强's id, carried in the COLUMN1 field.
        assertTrue(card.getStringExtra("TRANSFER_DATA_KEY").contains("\"COLUMN1\":\"302\""));
        ListView letters = (ListView) tab.findViewById(R.id.patient_listview);
        letters.performItemClick(null, 0, 0);
        assertNull(started());
        // Reload and pull show what the server holds now.
        synchronized (store()) {
            // 李四 is added directly under doctor 1 with status 3, the value an unfollow leaves.
            store().insert("patients", "id", "390", "doctorId", "1", "code", "", "name", "李四", "mobile", "",
                    "remark", "", "status", "3", "fan", "0", "share", "0", "avatar", "/images/patientDefault.png", "black", "0");
        }
        try {
            press(tab, "btnReload_onClick");
            waitFor(() -> texts(tab).contains("李四"));
        } finally {
            // The row is removed before the pull below, so only a fresh load can make 李四
            // disappear.
            synchronized (store()) {
                store().table("patients").remove(store().find("patients", "id", "390"));
            }
        }
        // A pull far enough starts the layout's handler (the library's animation never settles here).
        pull(tab, R.id.rotate_header_list_view_frame);
        waitFor(() -> !texts(tab).contains("李四"));
    }

    @Test
    public void theLabelAndClinicItemTabsShowOnlyTheirPatients() throws Exception {
        final Activity_DD01 tab = patientTab();
        // Label tab: DD08 picks the label, DD01 lists its patients.
        press(tab, "btnFocus_onClick");
        Intent toLabels = started();
        assertEquals("-1", toLabels.getStringExtra("TRANSFER_DATA_KEY"));
        final Activity_DD08 labels = open(Activity_DD08.class, toLabels);
        final ListView labelList = (ListView) labels.findViewById(R.id.lvPatientLabels);
        waitFor(() -> rowOf(labelList, "种植患者") >= 0);
        // A label's menu opened and closed picks no label: Back hands none back.
        labelList.getAdapter().getView(rowOf(labelList, "种植患者"), null, labelList).findViewById(R.id.btnEdit).performClick();
        ShadowDialog.getLatestDialog().dismiss();
        // Back is handled by DD08 itself (the dispatch returns true), and the result it sets
        // carries no label.
        assertTrue(labels.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertNull(shadowOf(labels).getResultIntent().getSerializableExtra("TRANSFER_DATA_KEY"));
        // A row tap picks the label and finishes DD08. The result is passed to the tab by hand
        // with request code 44000.
        labelList.performItemClick(null, rowOf(labelList, "种植患者"), 0);
        assertTrue(labels.isFinishing());
        result(tab, 44000, shadowOf(labels).getResultCode(), shadowOf(labels).getResultIntent());
        // The label holds one patient, 陈小红, which the tab shows as 种植患者：1.
        waitFor(() -> texts(tab).contains("种植患者：1"));
        assertTrue(texts(tab).contains("陈小红") && !texts(tab).contains("赵强"));
        // Clinic item tab: DD10 picks the item, DD01 lists the patients seen for it.
        synchronized (store()) {
            // This visit ties 赵强 (302) to item 2, so the 洗牙 cell must show a count of 1 and list
            // only 赵强.
            store().insert("visits", "patientId", "302", "itemId", "2");
        }
        try {
            press(tab, "btnNormal_onClick");
            final Activity_DD10 items = open(Activity_DD10.class, started());
            final GridView grid = (GridView) items.findViewById(R.id.gvClinicLabel);
            waitFor(() -> rowOf(grid, "洗牙") >= 0);
            assertTrue(visibleTexts(grid.getAdapter().getView(rowOf(grid, "洗牙"), null, grid)).contains("1"));
            grid.performItemClick(null, rowOf(grid, "洗牙"), 0);
            // DD10's result is passed to the tab by hand with request code 46000, as for the
            // labels.
            result(tab, 46000, shadowOf(items).getResultCode(), shadowOf(items).getResultIntent());
            waitFor(() -> texts(tab).contains("洗牙：1"));
            assertTrue(texts(tab).contains("赵强") && !texts(tab).contains("陈小红"));
        } finally {
            synchronized (store()) {
                store().table("visits").remove(store().find("visits", "patientId", "302", "itemId", "2"));
            }
        }
        // The first tab's button leads back to all patients.
        press(tab, "btnRegularPatientChoose_onClick");
        waitFor(() -> texts(tab).contains("陈小红") && texts(tab).contains("赵强"));
    }

    /** Types a name into the name box (dialog_dd08) and presses its save button. */
    private static void saveName(String name) {
        // The latest AlertDialog is read, so this must run right after a screen opens the name
        // box.
        AlertDialog box = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) box.findViewById(R.id.txtLabelName)).setText(name);
        box.findViewById(R.id.btnSave).performClick();
    }

    @Test
    public void labelsAreCreatedRenamedGivenMembersAndDeleted() throws Exception {
        final Activity_DD01 tab = patientTab();
        press(tab, "btnFocus_onClick");
        final Activity_DD08 labels = open(Activity_DD08.class, started());
        final ListView list = (ListView) labels.findViewById(R.id.lvPatientLabels);
        waitFor(() -> rowOf(list, "种植患者") >= 0);
        press(labels, "btnAddPatientLabel_onClick");
        saveName("洗牙患者");
        waitFor(() -> rowOf(list, "洗牙患者") >= 0);
        // The tag's cd is read once and used to follow the same tag through the rename, the member
        // change and the delete.
        final String cd = stored("tags", "cd", "doctorId", "1", "name", "洗牙患者");
        // The row's menu: rename.
        list.getAdapter().getView(rowOf(list, "洗牙患者"), null, list).findViewById(R.id.btnEdit).performClick();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "修改分组名称");
        saveName("洁牙患者");
        waitFor(() -> rowOf(list, "洁牙患者") >= 0 && rowOf(list, "洗牙患者") < 0);
        assertEquals("洁牙患者", stored("tags", "name", "cd", cd));
        // The row's menu: choose the members (DD09), then the count shows them.
        list.getAdapter().getView(rowOf(list, "洁牙患者"), null, list).findViewById(R.id.btnEdit).performClick();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "编辑成员");
        // DD09 is started for a result, so its intent is taken from DD08's shadow rather than from
        // started().
        Intent toMembers = shadowOf(labels).getNextStartedActivityForResult().intent;
        Activity_DD09 members = open(Activity_DD09.class, toMembers);
        final ListView letters = (ListView) members.findViewById(R.id.lvPatientMembers);
        waitFor(() -> letters.getAdapter() != null && rowOf(letters, "赵强") >= 0);
        // DD09 nests a list of names inside each letter row, and the tap goes to the inner list.
        ListView zhao = (ListView) letters.getAdapter().getView(rowOf(letters, "赵强"), null, letters).findViewById(R.id.lvSubItems);
        zhao.performItemClick(null, rowOf(zhao, "赵强"), 0);
        press(members, "btnFinish_onClick");
        waitFor(members::isFinishing);
        assertEquals("302", stored("patientTags", "patientId", "tagCd", cd));
        // Only DD09's result code is passed, with request code 45000 and no intent.
        result(labels, 45000, shadowOf(members).getResultCode(), null);
        // The label list cached at the start shows first, then the server's.
        waitFor(() -> rowOf(list, "洁牙患者") >= 0
                && visibleTexts(list.getAdapter().getView(rowOf(list, "洁牙患者"), null, list)).contains("1"));
        // The row's menu: delete, once confirmed.
        list.getAdapter().getView(rowOf(list, "洁牙患者"), null, list).findViewById(R.id.btnEdit).performClick();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除此分组");
        confirm();
        waitFor(() -> rowOf(list, "洁牙患者") < 0);
        // The delete removes both the tag and its memberships, so stored returns "" for each.
        assertEquals("", stored("tags", "cd", "cd", cd));
        assertEquals("", stored("patientTags", "patientId", "tagCd", cd));
    }

    @Test
    public void searchFindsByNameOrPhoneAndOpensTheCard() throws Exception {
        Activity_DD01 tab = patientTab();
        // DD01's own box hands its text to the search screen, in patient-card mode.
        enter((EditText) tab.findViewById(R.id.txtPatientPhoneName), "陈");
        Intent toSearch = started();
        assertEquals("陈", toSearch.getStringExtra("PATIENT_NAME"));
        final Activity_DD02 search = open(Activity_DD02.class, toSearch);
        final ListView found = (ListView) search.findViewById(R.id.patient_listview);
        // Only 陈小红 matches 陈, so the list must hold exactly one row.
        waitFor(() -> rows(found) == 1);
        assertTrue(visibleTexts(found).contains("陈小红"));
        found.performItemClick(null, 0, 0);
        Intent card = started();
        assertEquals(Activity_DD03.class.getName(), card.getComponent().getClassName());
        assertTrue(card.getStringExtra("TRANSFER_DATA_KEY").contains("\"COLUMN1\":\"301\""));
        // By phone, and a search that finds nobody.
        enter((EditText) search.findViewById(R.id.txtPatientPhoneName), "13900000002");
        waitFor(() -> visibleTexts(found).contains("赵强") && !visibleTexts(found).contains("陈小红"));
        enter((EditText) search.findViewById(R.id.txtPatientPhoneName), "王五");
        waitFor(() -> search.findViewById(R.id.lblNoResult).getVisibility() == View.VISIBLE);
        // With no match, the list is hidden and lblNoResult is shown.
        assertEquals(View.GONE, found.getVisibility());
        // The search button opens the empty search screen.
        press(tab, "btnGoToSearchPage_onClick");
        Intent toEmptySearch = started();
        assertEquals(Activity_DD02.class.getName(), toEmptySearch.getComponent().getClassName());
        // The search button passes no extras at all, unlike the Enter path, which passes
        // PATIENT_NAME.
        assertNull(toEmptySearch.getExtras());
    }

    /** Fills DD04's fields and presses OK. */
    private static void fill(Activity_DD04 form, String name, String phone, String remark) {
        type(form, R.id.txtPatientName, name);
        type(form, R.id.txtPatientPhone, phone);
        type(form, R.id.txtPatientRemark, remark);
        form.findViewById(R.id.patient_modify_oks).performClick();
    }

    @Test
    public void anAddedOrEditedPatientShowsInTheListAndOnTheCard() throws Exception {
        final Activity_DD01 tab = patientTab();
        tab.findViewById(R.id.patientaddbutton).performClick();
        Intent toAdd = started();
        final Activity_DD04 add = open(Activity_DD04.class, toAdd);
        // switch_focus is clicked before saving, so the new patient is stored as followed, with
        // status 9.
        add.findViewById(R.id.switch_focus).performClick();
        fill(add, "孙丽", "13900000009", "种植术后");
        waitFor(add::isFinishing);
        // The new patient's id is found by doctor and mobile. The finally deletes it, whichever
        // later check fails.
        final String id = stored("patients", "id", "doctorId", "1", "mobile", "13900000009");
        try {
            assertEquals("孙丽 种植术后 9", stored("patients", "name", "id", id) + " " + stored("patients", "remark", "id", id)
                    + " " + stored("patients", "status", "id", id));
            waitFor(() -> texts(tab).contains("孙丽") && texts(tab).contains("S"));
            // The same mobile again is refused and the form stays open.
            final Activity_DD04 again = open(Activity_DD04.class, toAdd);
            fill(again, "孙丽", "13900000009", "");
            waitFor(() -> string(R.string.msg106).equals(toast()));
            assertFalse(again.isFinishing());
            assertTrue(again.findViewById(R.id.patient_modify_oks).isEnabled());
            // Edit from the card.
            tapPatient(tab, "孙丽");
            Activity_DD03 card = open(Activity_DD03.class, started());
            // line_patient_base opens DD04 filled with this patient's data for editing.
            card.findViewById(R.id.line_patient_base).performClick();
            Activity_DD04 edit = open(Activity_DD04.class, started());
            assertEquals("孙丽", ((EditText) edit.findViewById(R.id.txtPatientName)).getText().toString());
            fill(edit, "孙小丽", "13900000009", "种植术后复查");
            waitFor(edit::isFinishing);
            assertEquals("孙小丽", stored("patients", "name", "id", id));
            assertEquals("种植术后复查", stored("patients", "remark", "id", id));
            // DD04's result is passed by hand with request code 48000. The card then shows the new
            // name and remark without a reload.
            result(card, 48000, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
            assertTrue(texts(card).contains("孙小丽") && texts(card).contains("种植术后复查"));
            waitFor(() -> texts(tab).contains("孙小丽") && !texts(tab).contains("孙丽"));
        } finally {
            synchronized (store()) {
                store().table("patients").remove(store().find("patients", "id", id));
            }
        }
    }

    @Test
    public void theCardFollowsSharesCallsChatsAndShowsThePicture() throws Exception {
        Activity_DD01 tab = patientTab();
        tapPatient(tab, "赵强");
        final Activity_DD03 card = open(Activity_DD03.class, started());
        // An unfollowed patient shows msg071, and the share switch is disabled until the patient
        // is followed.
        assertTrue(texts(card).containsAll(Arrays.asList("赵强", "13900000002", string(R.string.msg071))));
        final View share = card.findViewById(R.id.switch_case_share);
        assertFalse(share.isEnabled());
        card.findViewById(R.id.switch_focus).performClick();
        waitFor(() -> string(R.string.msg021).equals(toast()));
        // Following stores status 9 and enables sharing; sharing then stores share 1.
        assertEquals("9", stored("patients", "status", "id", "302"));
        assertTrue(share.isEnabled() && texts(card).contains(string(R.string.msg070)));
        share.performClick();
        waitFor(() -> string(R.string.msg023).equals(toast()));
        assertEquals("1", stored("patients", "share", "id", "302"));
        // Unfollowing also stops the sharing.
        card.findViewById(R.id.switch_focus).performClick();
        // Unfollowing stores status 3 and, in the same step, share 0.
        waitFor(() -> "3".equals(stored("patients", "status", "id", "302")) && "0".equals(stored("patients", "share", "id", "302")));
        waitFor(() -> !share.isEnabled() && texts(card).contains(string(R.string.msg071)));
        press(card, "btnSendCall_onClick");
        Intent call = started();
        // The call button opens the dialler with a tel: URI of the mobile number.
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:13900000002", call.getDataString());
        // A patient not registered in the patient app cannot be sent a message.
        press(card, "btnSendMessage_onClick");
        assertEquals(string(R.string.msg088), toast());
        assertNull(started());
        // A registered one opens the chat; the head picture opens full screen and a tap closes it. The
        // consultation screens open the card by the patient's id.
        final Activity_DD03 chen = open(Activity_DD03.class, new Intent().putExtra("TRANSFER_PATIENT_ID", "301"));
        waitFor(() -> texts(chen).containsAll(Arrays.asList("陈小红", "13900000001", "对麻药过敏")));
        // The patient has no upload: the card and the full screen show the server's default picture.
        final ImageView head = (ImageView) chen.findViewById(R.id.image_patient);
        // The head picture must become a loaded image rather than the icon_patient_default
        // resource.
        waitFor(() -> shadowOf(head.getDrawable()).getCreatedFromResId() != R.drawable.icon_patient_default);
        press(chen, "btnSendMessage_onClick");
        Intent chat = started();
        assertEquals(Activity_DE02.class.getName(), chat.getComponent().getClassName());
        // The chat gets the patient's code P0301 and its id 301.
        assertEquals("P0301", chat.getStringExtra("PATIENT_CODE"));
        assertEquals("301", chat.getStringExtra("TRANSFER_PATIENT_ID"));
        press(chen, "btnGoToImageZoom_onClick");
        Intent zoom = started();
        // The URL joins the server URL and the stored avatar path /images/patientDefault.png,
        // giving a double slash.
        assertEquals(server().url() + "//images/patientDefault.png", zoom.getStringExtra("IMAGEURL"));
        Activity_CORE01 picture = open(Activity_CORE01.class, zoom);
        final ImageView full = (ImageView) picture.findViewById(R.id.amplifyimage);
        waitFor(() -> full.getDrawable() != null);
        full.performClick();
        assertTrue(picture.isFinishing());
    }

    @Test
    public void followAndChatAreRefusedUntilTheDoctorIsVerified() throws Exception {
        synchronized (store()) {
            // Doctor 1 is set to verifyStatus 1 for this test, and finally sets it back to 2.
            store().find("users", "id", "1").put("verifyStatus", "1");
        }
        try {
            Activity_DD01 tab = patientTab();
            tapPatient(tab, "赵强");
            Activity_DD03 card = open(Activity_DD03.class, started());
            ToggleButton follow = (ToggleButton) card.findViewById(R.id.switch_focus);
            follow.performClick();
            // The refusal comes without any wait: msg123 is already the latest toast and the
            // switch stays unchecked.
            assertEquals(string(R.string.msg123), toast());
            assertFalse(follow.isChecked());
            tapPatient(tab, "陈小红");
            Activity_DD03 chen = open(Activity_DD03.class, started());
            ShadowToast.reset();
            press(chen, "btnSendMessage_onClick");
            assertEquals(string(R.string.msg123), toast());
            assertNull(started());
            // Idling the main looper lets queued work run before the check that 赵强's status is
            // still 3.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("3", stored("patients", "status", "id", "302"));
        } finally {
            synchronized (store()) {
                store().find("users", "id", "1").put("verifyStatus", "2");
            }
        }
    }

    @Test
    public void aBlacklistedPatientLeavesMyListAndIsRestoredFromTheBlacklist() throws Exception {
        try {
            // The steps sit in their own method so that this finally resets black on 302 whichever
            // step fails.
            blacklistAndRestore();
        } finally {
            synchronized (store()) {
                store().find("patients", "id", "302").put("black", "0");
            }
        }
    }

    private static void blacklistAndRestore() throws Exception {
        final Activity_DD01 tab = patientTab();
        tapPatient(tab, "赵强");
        Activity_DD03 card = open(Activity_DD03.class, started());
        press(card, "movePatientToBlackList_onClick");
        confirm();
        waitFor(card::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(card).getResultCode());
        // The card finishes with RESULT_OK, and the store marks patient 302 with black 4.
        assertEquals("4", stored("patients", "black", "id", "302"));
        waitFor(() -> !texts(tab).contains("赵强"));
        // Me tab -> blacklist: search, then swipe "restore".
        TabHostActivity host = (TabHostActivity) tab.getParent();
        // Switching the host to the myInfo tab makes the me screen current, and its button opens
        // the blacklist.
        host.getTabHost().setCurrentTab(TabHostPosition.myInfo);
        press(host.getLocalActivityManager().getCurrentActivity(), "btnPatientBlackList_onClick");
        final Activity_DD05 blacklist = open(Activity_DD05.class, started());
        final ListView list = (ListView) blacklist.findViewById(R.id.patient_listview);
        waitFor(() -> list.getAdapter() != null && rowOf(list, "赵强") >= 0);
        assertTrue(visibleTexts(list).contains("13900000002"));
        enter((EditText) blacklist.findViewById(R.id.txtPatientPhoneName), "陈");
        waitFor(() -> blacklist.findViewById(R.id.lblNoResult).getVisibility() == View.VISIBLE);
        enter((EditText) blacklist.findViewById(R.id.txtPatientPhoneName), "赵");
        waitFor(() -> blacklist.findViewById(R.id.lblNoResult).getVisibility() == View.GONE && rowOf(list, "赵强") == 0);
        // The restore clears the row at once, so the count is 0 before the server has answered.
        clickText(list.getAdapter().getView(0, null, list), "恢复");
        assertEquals(0, list.getAdapter().getCount());
        // A search sent before the restore's reply is back: each reply is read as what it is.
        enter((EditText) blacklist.findViewById(R.id.txtPatientPhoneName), "陈");
        waitFor(() -> blacklist.findViewById(R.id.lblNoResult).getVisibility() == View.VISIBLE);
        waitFor(() -> "0".equals(stored("patients", "black", "id", "302")));
        host.getTabHost().setCurrentTab(TabHostPosition.myPatient);
        // Back on the patient tab, 赵强 is listed again.
        waitFor(() -> texts(tab).contains("赵强"));
    }

    /** Taps the row of the list that shows the text. */
    private static void tapRow(ListView list, String text) {
        list.performItemClick(null, rowOf(list, text), 0);
    }

    @Test
    public void aPatientsLabelsAreTickedOrMadeNewAndItsBookingsOpen() throws Exception {
        Activity_DD01 tab = patientTab();
        tapPatient(tab, "陈小红");
        ActivityController<Activity_DD03> card =
                Robolectric.buildActivity(Activity_DD03.class, started()).setup();
        final TextView summary = (TextView) card.get().findViewById(R.id.lblLabelText);
        // 陈小红 starts with one label, 种植患者, which is tag 401.
        waitFor(() -> "种植患者".equals(summary.getText().toString()));
        try {
            press(card.get(), "btnGoToLabel_onClick");
            final Activity_DD11 labels = open(Activity_DD11.class, started());
            assertTrue(texts(labels).contains("陈小红"));
            final ListView list = (ListView) labels.findViewById(R.id.lvMyLabels);
            waitFor(() -> rowOf(list, "种植患者") >= 0);
            press(labels, "btnAddPatientLabel_onClick");
            saveName("复诊患者");
            waitFor(() -> rowOf(list, "复诊患者") >= 0);
            // A label made from DD11 is given to patient 301 at once.
            assertEquals("301", stored("patientTags", "patientId", "tagCd", stored("tags", "cd", "name", "复诊患者")));
            // The taps toggle: 种植患者 off, then 复诊患者 off and on again, which leaves only 复诊患者
            // ticked.
            tapRow(list, "种植患者");
            tapRow(list, "复诊患者");
            tapRow(list, "复诊患者");
            press(labels, "btnFinish_onClick");
            waitFor(labels::isFinishing);
            // After finishing, the link between 301 and tag 401 is gone.
            assertEquals("", stored("patientTags", "patientId", "patientId", "301", "tagCd", "401"));
            card.pause().resume();
            waitFor(() -> "复诊患者".equals(summary.getText().toString()));
        } finally {
            // The new tag and its links are deleted, and the 301 to 401 link is put back only if
            // it is missing.
            synchronized (store()) {
                Map<String, String> made = store().find("tags", "name", "复诊患者");
                store().table("patientTags").removeAll(store().where("patientTags", "tagCd", Store.get(made, "cd")));
                store().table("tags").remove(made);
                if (store().find("patientTags", "patientId", "301", "tagCd", "401") == null) {
                    store().insert("patientTags", "patientId", "301", "tagCd", "401");
                }
            }
        }
        // The patient's bookings: a tap opens the booking, the add button the booking form.
        press(card.get(), "btnBookRecord");
        final Activity_DD12 bookings = open(Activity_DD12.class, started());
        final ListView rows = (ListView) bookings.findViewById(R.id.lvMyBookRecords);
        waitFor(() -> rows.getAdapter() != null && rowOf(rows, "阳光口腔") >= 0);
        tapRow(rows, "阳光口腔");
        Intent booking = started();
        assertEquals(Activity_DA06.class.getName(), booking.getComponent().getClassName());
        // The booking's data is JSON text carrying patientId 301.
        assertTrue(booking.getStringExtra("TRANSFER_DATA_KEY").contains("\"patientId\":\"301\""));
        press(bookings, "addNewBook");
        Intent newBooking = started();
        assertEquals(Activity_DA04.class.getName(), newBooking.getComponent().getClassName());
        // The booking form opens in ADD mode with the patient's data in MY_PATIENT_TRANSFER.
        assertEquals("ADD", newBooking.getStringExtra("PAGE_TARGET"));
        assertTrue(newBooking.getStringExtra("MY_PATIENT_TRANSFER").contains("陈小红"));
    }

    /** Presses the swipe menu's delete on the row that shows the text, and confirms. */
    private static void swipeDelete(ListView list, String text) {
        // 删除 is clicked on a freshly made row view rather than through a swipe on screen.
        clickText(list.getAdapter().getView(rowOf(list, text), null, list), "删除");
        confirm();
    }

    @Test
    public void theCardsFollowUpPlansAndVisitRecordsAreListedDeletedAndAdded() throws Exception {
        synchronized (store()) {
            // A follow-up plan (sn 690) and a visit (sn 691) for 赵强 give each list one row to
            // delete.
            store().insert("flups", "sn", "690", "doctorId", "1", "patientId", "302", "patientName", "赵强",
                    "mobile", "13900000002", "illness", "牙龈肿痛", "freq", "1", "alertDate", "2026-12-30", "itemId", "5",
                    "itemName", "复查", "status", "0", "content", "");
            store().insert("visits", "sn", "691", "doctorId", "1", "patientId", "302", "date", "2026-12-01", "type", "1",
                    "itemId", "3", "itemName", "补牙", "illness", "龋齿", "remark", "", "feedback", "", "jobId", "201",
                    "patientName", "赵强", "content", "");
        }
        try {
            Activity_DD01 tab = patientTab();
            tapPatient(tab, "赵强");
            Activity_DD03 card = open(Activity_DD03.class, started());
            // Follow-up plans (DD06): listed, swipe deleted once confirmed; the add button opens the plan form.
            press(card, "btnGoToVisitAlert_onClick");
            final Activity_DD06 plans = open(Activity_DD06.class, started());
            final ListView planList = (ListView) plans.findViewById(R.id.listViewAlert);
            waitFor(() -> rowOf(planList, "牙龈肿痛") >= 0);
            assertTrue(visibleTexts(planList).contains("复查"));
            swipeDelete(planList, "牙龈肿痛");
            // Once the plan is deleted, stored returns "" for its sn, and the empty list shows
            // lblNoResult.
            waitFor(() -> "".equals(stored("flups", "sn", "sn", "690")));
            waitFor(() -> plans.findViewById(R.id.lblNoResult).getVisibility() == View.VISIBLE);
            press(plans, "btnAddNewVisitWarn_onClick");
            Intent newPlan = started();
            assertEquals(Activity_DC03.class.getName(), newPlan.getComponent().getClassName());
            assertEquals("ADD", newPlan.getStringExtra("PAGE_TARGET"));
            // Visit records (DD07): listed, swipe deleted once confirmed; the add button opens the visit form.
            press(card, "btnGoToClinicResult_onClick");
            final Activity_DD07 visits = open(Activity_DD07.class, started());
            final ListView visitList = (ListView) visits.findViewById(R.id.lvClinicResult);
            waitFor(() -> rowOf(visitList, "龋齿") >= 0);
            assertTrue(visibleTexts(visitList).containsAll(Arrays.asList("补牙", "2026-12-01")));
            swipeDelete(visitList, "龋齿");
            waitFor(() -> "".equals(stored("visits", "sn", "sn", "691")));
            waitFor(() -> visits.findViewById(R.id.lblNoResult).getVisibility() == View.VISIBLE);
            // DD07's add button is wired to the same method name as the card's button that opened
            // it, and it starts DB01 in INPUT_CLINIC_RESULT mode.
            press(visits, "btnGoToClinicResult_onClick");
            Intent newVisit = started();
            assertEquals(Activity_DB01.class.getName(), newVisit.getComponent().getClassName());
            assertEquals("INPUT_CLINIC_RESULT", newVisit.getStringExtra("PAGE_TARGET"));
        } finally {
            synchronized (store()) {
                // Both rows are removed by sn with removeAll, so nothing is left whether or not
                // the deletes went through.
                store().table("flups").removeAll(store().where("flups", "sn", "690"));
                store().table("visits").removeAll(store().where("visits", "sn", "691"));
            }
        }
    }
}
