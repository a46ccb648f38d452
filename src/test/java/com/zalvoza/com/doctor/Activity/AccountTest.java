/*
 * Runs the doctor app's account flows end to end under Robolectric, against a server whose records
 * the tests read through server().store(): login and its name history, password reset,
 * registration, verification from the "me" tab, a login on another phone, version updates, logout
 * and account switching, and the back key on a tab. Each test builds a screen, types and presses
 * through the AppTest helpers, takes the intent the screen started and opens the next screen from
 * it, so the flow moves one screen at a time. Server replies arrive asynchronously, so checks that
 * depend on them go through waitFor. Tests that change shared store records (a password, the
 * release versions) put them back in finally blocks.
 */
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
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalvoza.com.doctor.AppTest;
import com.google.gson.Gson;
import com.zalvoza.com.doctor.R;
import com.zalvoza.com.doctor.models.PageIds;
import com.zalvoza.com.doctor.models.RegisterModel;
import com.zalvoza.com.doctor.models.ResponseEntity;
import com.zalvoza.com.doctor.tools.HttpUrlTools;
import com.zalvoza.com.doctor.tools.TabHostPosition;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.nio.file.Files;
import java.util.Map;

import javax.imageio.ImageIO;

/** The account jobs, each from the screen that starts it, against the replacement server. */
public class AccountTest extends AppTest {

    /** The screen that the given one started, built as the system would start it. */
    static <T extends Activity> T next(Activity from, Class<T> expected) {
        // getNextStartedActivity takes the intent off the shadow's queue, so each start can be
        // consumed once; a second next for the same start fails here.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        // Comparing class names makes a start of the wrong screen fail with both names in the
        // message.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return open(expected, intent);
    }

    /**
     * Logs in through the login screen and returns the class of the screen it opens, or null when the
     * login screen refuses (msg002). Unlike AppTest.logIn, a toast of an earlier step is no answer.
     */
    static String logInAs(String mobile, String password) throws Exception {
        // Without the reset, a msg002 toast from an earlier refused login would end the wait below
        // at once.
        ShadowToast.reset();
        // Drains the starts the application still holds, running the main looper after each one so
        // that work posted by earlier steps has run before the new login screen is built.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        final Activity_DR01 screen = Robolectric.buildActivity(Activity_DR01.class).setup().get();
        type(screen, R.id.edit_username, mobile);
        type(screen, R.id.edit_password, password);
        screen.findViewById(R.id.but_entry).performClick();
        // peekNextStartedActivity leaves the intent in place, so the next line can still take it;
        // the wait ends on a start or on the refusal toast.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null
                || string(R.string.msg002).equals(ShadowToast.getTextOfLatestToast()));
        // A refusal starts nothing, so next is null and the method returns null.
        Intent next = shadowOf(screen).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** Waits until the screen starts another one. */
    static void waitForStart(final Activity from) throws Exception {
        // Peeks rather than takes, so the caller can still read the intent with next or
        // getNextStartedActivity.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
    }

    private static java.util.List<String> historyNames(ListView names) {
        java.util.List<String> out = new java.util.ArrayList<>();
        for (int i = 0; i < names.getAdapter().getCount(); i++) {
            // Each row view is built through the adapter and its tvHistoryName read, so the list
            // comes out in the popup's order.
            out.add(((TextView) names.getAdapter().getView(i, null, names).findViewById(R.id.tvHistoryName)).getText().toString());
        }
        return out;
    }

    @Test
    public void loginAsksForBothFieldsAndOffersTheNamesThatLoggedInBefore() throws Exception {
        // With shared storage mounted, the check on the history file below shows the names still
        // go to the app's own files directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity_DR01 empty = Robolectric.buildActivity(Activity_DR01.class).setup().get();
        type(empty, R.id.edit_username, "13800000001");
        // Only the username is typed, so the login refuses with msg001 and starts nothing.
        empty.findViewById(R.id.but_entry).performClick();
        assertEquals(string(R.string.msg001), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(empty).getNextStartedActivity());

        // Two successful logins fill the history; the later one must come first, as checked below.
        assertNotNull(logInAs("13800000001", "123456"));
        assertNotNull(logInAs("13800000003", "123456"));
        Activity_DR01 screen = Robolectric.buildActivity(Activity_DR01.class).setup().get();
        type(screen, R.id.edit_username, "");
        press(screen, "btnSelector_onClick");
        // The popup is the latest one the application shadow saw, and its content view is the
        // ListView of names.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView names = (ListView) pop.getContentView();
        assertEquals(java.util.Arrays.asList("13800000003", "13800000001"), historyNames(names));
        // The names are kept in the app's own files, even with shared storage mounted.
        assertTrue(new File(screen.getFilesDir(), "DOCTOR_LOGIN_HISTORY.dat").exists());
        // Row 1 is the older name, 13800000001; tapping it fills the username field and closes the
        // popup.
        tapRow(names, 1);
        assertEquals("13800000001", ((EditText) screen.findViewById(R.id.edit_username)).getText().toString());
        assertFalse(pop.isShowing());

        press(screen, "btnSelector_onClick");
        pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        names = (ListView) pop.getContentView();
        View first = names.getAdapter().getView(0, null, names);
        // Deletes row 0, the newer name 13800000003, through that row's delete view.
        first.findViewById(R.id.tv_delete).performClick();
        // The popup is closed and opened again, so the list shown is built anew from the stored
        // names and must reflect the deletion.
        pop.dismiss();
        press(screen, "btnSelector_onClick");
        names = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(java.util.Arrays.asList("13800000001"), historyNames(names));
    }

    /**
     * In DR02 or DR06: a phone the server refuses (its toast, the button usable again), then one it sends a
     * code of the given type to; returns the code the server keeps.
     */
    static String codeFor(Activity screen, String refused, int refusal, final String mobile, final String type) throws Exception {
        // The refused number comes first: its toast must appear and the button must be usable
        // again, or the second request below could not be made.
        type(screen, R.id.txtLoginPhone, refused);
        press(screen, "btnGetVerifyCode_onClick");
        waitForToast(refusal);
        assertTrue(screen.findViewById(R.id.btnGetVerifyCode).isEnabled());
        type(screen, R.id.txtLoginPhone, mobile);
        press(screen, "btnGetVerifyCode_onClick");
        final Button button = (Button) screen.findViewById(R.id.btnGetVerifyCode);
        // The countdown text reaching "59秒" shows the server accepted the number and the screen
        // began counting down.
        waitFor(() -> button.getText().toString().startsWith("59秒"));
        // The code is read from the store by mobile and type: "1" for registration, "2" for a
        // password reset, as the callers pass.
        return server().store().find("checkCodes", "mobile", mobile, "type", type).get("code");
    }

    @Test
    public void forgottenPasswordIsResetWithTheCodeTheServerSent() throws Exception {
        // The map is the store's own record, so the password the app changes shows in it and the
        // finally block can put the old one back for later logins with 123456.
        Map<String, String> doctor = server().store().find("users", "mobile", "13800000003");
        try {
            Activity_DR01 login = Robolectric.buildActivity(Activity_DR01.class).setup().get();
            press(login, "btnForgetPassword_onClick");
            Activity_DR06 code = next(login, Activity_DR06.class);
            // 13900009999 has no account, so the reset screen refuses it with msg011 before the
            // real number gets its code.
            String sent = codeFor(code, "13900009999", R.string.msg011, "13800000003", "2");
            // Picks a code that cannot match: a sent "482913" gives "000000", a sent "000000"
            // gives "111111"; the screen must refuse it with msg012 and stay.
            type(code, R.id.txtVerifyCode, sent.equals("000000") ? "111111" : "000000");
            press(code, "btnNextStep_onClick");
            assertEquals(string(R.string.msg012), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(code).getNextStartedActivity());

            type(code, R.id.txtVerifyCode, sent);
            press(code, "btnNextStep_onClick");
            Activity_DR07 reset = next(code, Activity_DR07.class);
            // A space typed after the password is not part of it, here as at the login.
            type(reset, R.id.txt_LoginPassword, "new2026 ");
            press(reset, "btnFinish_onClick");
            waitForStart(reset);
            // Finishing the reset logs the doctor in and goes straight to the tab host.
            assertEquals(TabHostActivity.class.getName(), shadowOf(reset).getNextStartedActivity().getComponent().getClassName());
            assertEquals("new2026", doctor.get("password"));
            // The stored token maps to user id "3", the doctor whose password was reset.
            assertEquals("3", server().store().tokens.get(prefs().getTokenId()));

            // After the reset the old password is refused and only the new one logs in.
            assertNull(logInAs("13800000003", "123456"));
            assertEquals(TabHostActivity.class.getName(), logInAs("13800000003", "new2026"));
        } finally {
            doctor.put("password", "123456");
        }
    }

    /** A JPEG as the picture picker hands it back. */
    static File picture(String name) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // A 16 by 12 JPEG written into the cache directory, small enough for any upload the screen
        // makes.
        ImageIO.write(new BufferedImage(16, 12, BufferedImage.TYPE_INT_RGB), "jpg", f);
        return f;
    }

    /** Adds a picture in DR03 the way a user does: the add cell, "from the album", the picker's answer. */
    static void addPhoto(Activity_DR03 photos, File picture) {
        GridView grid = (GridView) photos.findViewById(R.id.gvClinicPic);
        // The last grid cell is the add cell; the dialog's item 1 is the album, which starts the
        // picker for request 10003.
        int last = grid.getAdapter().getCount() - 1;
        grid.getAdapter().getView(last, null, grid).findViewById(R.id.ivClinicResult).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult pick = nextForResult(photos);
        assertEquals(10003, pick.requestCode);
        // The picker's answer is an "all_path" string array of picture paths.
        shadowOf(photos).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putExtra("all_path", new String[]{picture.getPath()}));
    }

    /** The next screen started for a result, taken off both lists of started screens. */
    static ShadowActivity.IntentForResult nextForResult(Activity from) {
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        // Robolectric records a start for result in two queues; taking it from both keeps a later
        // next from seeing this start again, and the equality shows they are the same intent.
        assertEquals(started.intent, shadowOf(from).getNextStartedActivity());
        return started;
    }

    static void waitForRows(final ListView list, final int rows) throws Exception {
        waitFor(() -> rows(list) == rows);
    }

    static void enter(Activity screen, int id) {
        // A key-down ENTER on the field runs the search, as the keyboard's enter key would.
        screen.findViewById(id).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    /** DR04 -> DR08 -> DR09: picks the province and city, then the hospital at the given row or, with -1, "not in list". */
    static void chooseHospital(Activity_DR04 who, int province, int city, int hospitals, int row) throws Exception {
        press(who, "btnChooseWorkplace_onClick");
        ShadowActivity.IntentForResult toAreas = nextForResult(who);
        // The workplace screen starts the area picker for request 65300.
        assertEquals(65300, toAreas.requestCode);
        Activity_DR08 areas = open(Activity_DR08.class, toAreas.intent);
        // Three provinces must have loaded before a row can be tapped.
        waitForRows((ListView) areas.findViewById(R.id.lvProvince), 3);
        tapRow((ListView) areas.findViewById(R.id.lvProvince), province);
        // Tapping a city starts the hospital list for a result, taken on the next line.
        tapRow((ListView) areas.findViewById(R.id.lvCity), city);
        ShadowActivity.IntentForResult toList = nextForResult(areas);
        Activity_DR09 list = open(Activity_DR09.class, toList.intent);
        ListView rows = (ListView) list.findViewById(R.id.lvWorkplace);
        // With no hospitals the list shows lblNoResult instead of rows, so that is what the wait
        // looks for.
        if (hospitals == 0) {
            waitFor(() -> list.findViewById(R.id.lblNoResult).getVisibility() == View.VISIBLE);
        } else {
            waitForRows(rows, hospitals);
        }
        if (row < 0) {
            press(list, "btnNotInList_onClick");
        } else {
            tapRow(rows, row);
        }
        // Results go back innermost first: the list's to the area picker, then the area picker's
        // to DR04, as the system would deliver them.
        handBack(areas, toList.intent, list);
        handBack(who, toAreas.intent, areas);
    }

    @Test
    public void newDoctorRegistersWithLicencePhotosThenPicksSpecialtyLabels() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity_DR01 login = Robolectric.buildActivity(Activity_DR01.class).setup().get();
        press(login, "btnRegister_onClick");
        Activity_DR02 phone = next(login, Activity_DR02.class);
        // 13800000001 already has an account (it logs in elsewhere in this class), so registration
        // refuses it with msg004.
        type(phone, R.id.txtVerifyCode, codeFor(phone, "13800000001", R.string.msg004, "13911110001", "1"));
        type(phone, R.id.txtPassWord, "reg2026");
        press(phone, "btnTerms_onClick");
        final Activity_DR16 terms = next(phone, Activity_DR16.class);
        // The agreement is the store's text for appType "1"; the terms screen must show exactly
        // that text.
        final String agreement = server().store().find("agreements", "appType", "1").get("text");
        waitFor(() -> ((TextView) terms.findViewById(R.id.lblTerms)).getText().toString().equals(agreement));
        press(phone, "btnNextStep_onClick");
        // Back from the next step, a new code can be asked for.
        assertTrue(phone.findViewById(R.id.btnGetVerifyCode).isEnabled());

        // next already took DR16's start, so the start consumed here is the one made by the
        // next-step button.
        Activity_DR04 who = next(phone, Activity_DR04.class);
        type(who, R.id.txtRealName, "周敏");
        ((View) who.findViewById(R.id.imageViewSelect3).getParent()).performClick();
        // Province 2, city 0, one hospital, row 0: lblChoose gets the hospital's full name and
        // txtHospitalName its short one, as checked below.
        chooseHospital(who, 2, 0, 1, 0);
        assertEquals("广州白云口腔门诊部", ((TextView) who.findViewById(R.id.lblChoose)).getText().toString());
        assertEquals("白云口腔", ((TextView) who.findViewById(R.id.txtHospitalName)).getText().toString());
        press(who, "btnAddMyWorkplace_onClick");

        Activity_DR11 how = next(who, Activity_DR11.class);
        press(how, "btnGoToVerifyUpload_onClick");
        final Activity_DR03 photos = next(how, Activity_DR03.class);
        press(photos, "btnFinish_onClick");
        // Finishing without a picture is refused with msg127.
        assertEquals(string(R.string.msg127), ShadowToast.getTextOfLatestToast());
        addPhoto(photos, picture("licence.jpg"));
        // The path the screen holds for upload is read before finishing, so its bytes can be
        // compared with what the server stored.
        String uploaded = photos.filePaths.get(0);
        press(photos, "btnFinish_onClick");
        waitForStart(photos);

        Map<String, String> doctor = server().store().find("users", "mobile", "13911110001");
        assertEquals("reg2026", doctor.get("password"));
        assertEquals("周敏", doctor.get("name"));
        assertEquals("医生", doctor.get("roleName"));
        // verifyStatus "1" follows an upload of licence photos; the personal version gives "4" and
        // a recommendation "5", in the next test.
        assertEquals("1", doctor.get("verifyStatus"));
        Map<String, String> licence = server().store().find("licenses", "userId", doctor.get("id"));
        assertArrayEquals(Files.readAllBytes(new File(uploaded).toPath()), server().store().files.get(licence.get("path")));
        // Registration also logs the new doctor in: the stored token maps to his new id.
        assertEquals(doctor.get("id"), server().store().tokens.get(prefs().getTokenId()));

        final Activity_DR05 welcome = next(photos, Activity_DR05.class);
        // The welcome screen is usable once SHARED_DOCTOR_STATUS holds "1".
        waitFor(() -> prefs().getSharedContent("SHARED_DOCTOR_STATUS").equals("1"));
        press(welcome, "btnComplete_onClick");
        final Activity_DR10 labels = next(welcome, Activity_DR10.class);
        ListView rows = (ListView) labels.findViewById(R.id.lvLabels);
        waitForRows(rows, 4);
        tapRow(rows, 0);
        tapRow(rows, 3);
        press(labels, "btnFinish_onClick");
        waitForStart(labels);
        assertEquals(TabHostActivity.class.getName(), shadowOf(labels).getNextStartedActivity().getComponent().getClassName());
        // Rows 0 and 3 of four were tapped, giving the labels "1,4".
        assertEquals("1,4", doctor.get("specials"));

        // From "me" > details, the labels screen shows the saved ones ticked.
        Activity_DF02 details = Robolectric.buildActivity(Activity_DF02.class).setup().get();
        press(details, "btnMyProfessional_onClick");
        Activity_DR10 mine = next(details, Activity_DR10.class);
        final ListView ticks = (ListView) mine.findViewById(R.id.lvLabels);
        waitForRows(ticks, 4);
        java.util.List<String> ticked = new java.util.ArrayList<>();
        for (int i = 0; i < 4; i++) {
            // COLUMN3 of each label row is "1" when ticked and "0" otherwise.
            ticked.add(((ResponseEntity) ticks.getAdapter().getItem(i)).getCOLUMN3());
        }
        assertEquals(java.util.Arrays.asList("1", "0", "0", "1"), ticked);

        // The new account logs in again, with its workplace.
        assertEquals(TabHostActivity.class.getName(), logInAs("13911110001", "reg2026"));
        // The saved workplace carries COLUMN3 "103", the org id of the hospital chosen above.
        assertTrue(prefs().getSharedContent("SHARED_PREFERENCE_WORK_PLACE").contains("\"COLUMN3\":\"103\""));
    }

    /** The extras DR02 hands to DR04 for a new phone. */
    static Intent registering(String mobile, String password) {
        // The verification code is left empty; DR04 needs only the model, the "ADD" target and
        // PV2R as source to begin registering.
        RegisterModel model = new RegisterModel();
        model.setMobile(mobile);
        model.setVerifyCode("");
        model.setPassWord(password);
        return new Intent(RuntimeEnvironment.getApplication(), Activity_DR04.class).putExtra("PAGE_TARGET", "ADD")
                .putExtra("PAGE_SOURCE", PageIds.PV2R).putExtra("TRANSFER_DATA_KEY", new Gson().toJson(model));
    }

    /** DR04 filled with a name and the seeded Beijing hospital, up to the DR11 it opens. */
    static Activity_DR11 toTheWays(String mobile) throws Exception {
        Activity_DR04 who = open(Activity_DR04.class, registering(mobile, "pw1234"));
        type(who, R.id.txtRealName, "孙");
        chooseHospital(who, 0, 0, 1, 0);
        press(who, "btnAddMyWorkplace_onClick");
        return next(who, Activity_DR11.class);
    }

    @Test
    public void aHospitalNotInTheListThePersonalVersionAndARecommendingDoctor() throws Exception {
        // A hospital the list lacks: typed in DR04, added by the registration of the personal version.
        Activity_DR04 who = open(Activity_DR04.class, registering("13911110002", "pw1234"));
        type(who, R.id.txtRealName, "钱");
        // Province 2, city 1 has no hospitals, so "not in list" is pressed and lblChoose shows
        // hint021.
        chooseHospital(who, 2, 1, 0, -1);
        assertEquals(string(R.string.hint021), ((TextView) who.findViewById(R.id.lblChoose)).getText().toString());
        type(who, R.id.txtHospitalName, "深圳新开口腔");
        type(who, R.id.txtHospitalPhone, "0755-1234567");
        press(who, "btnAddMyWorkplace_onClick");
        Activity_DR11 how = next(who, Activity_DR11.class);
        press(how, "btnUsePersonal_onClick");
        waitForStart(how);
        next(how, Activity_DR05.class);
        Map<String, String> personal = server().store().find("users", "mobile", "13911110002");
        // The personal version stores verifyStatus "4" and creates the typed hospital as an org.
        assertEquals("4", personal.get("verifyStatus"));
        Map<String, String> org = server().store().find("orgs", "name", "深圳新开口腔");
        // The new org takes the province and city codes of the area picked in the picker.
        assertEquals("44", org.get("province"));
        assertEquals("4403", org.get("city"));
        // A job links the new user to the new org.
        assertNotNull(server().store().find("jobs", "userId", personal.get("id"), "orgId", org.get("id")));

        // A recommending doctor found by name.
        how = toTheWays("13911110003");
        press(how, "btnGoToRecommend_onClick");
        Activity_DR12 recommend = next(how, Activity_DR12.class);
        press(recommend, "btnSearchRecommendDoctor_onClick");
        Activity_DR14 search = next(recommend, Activity_DR14.class);
        type(search, R.id.txtDocName, "王");
        // Searching "王" must find exactly one doctor, whose card is checked below.
        enter(search, R.id.txtDocName);
        ListView doctors = (ListView) search.findViewById(R.id.lvDoctor);
        waitForRows(doctors, 1);
        tapRow(doctors, 0);
        Activity_DR15 card = next(search, Activity_DR15.class);
        assertEquals("王明", ((TextView) card.findViewById(R.id.lblDocName)).getText().toString());
        assertEquals("北京阳光口腔医院", ((TextView) card.findViewById(R.id.lblHospital)).getText().toString());
        press(card, "btnRegister_onClick");
        waitForStart(card);
        Activity_DR05 welcome = next(card, Activity_DR05.class);
        Map<String, String> recommended = server().store().find("users", "mobile", "13911110003");
        // Registering through a recommending doctor stores verifyStatus "5" and his name.
        assertEquals("5", recommended.get("verifyStatus"));
        assertEquals("王明", recommended.get("recommendName"));
        // recommendId "1" is the store id of the doctor picked from the search.
        assertNotNull(server().store().find("recommendApplies", "userId", recommended.get("id"), "recommendId", "1"));
        // Back on the welcome screen logs the new account out.
        welcome.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(Activity_DR01.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        // "FAILED" is the token value after a logout, here and in the other tests.
        assertEquals("FAILED", prefs().getTokenId());

        // A recommending doctor found by his QR code (DF18's link); an unknown code finds nobody.
        how = toTheWays("13911110004");
        press(how, "btnGoToRecommend_onClick");
        recommend = next(how, Activity_DR12.class);
        press(recommend, "btnScanBarcode_onClick");
        Activity_DR13 scan = next(recommend, Activity_DR13.class);
        // An unknown code finds nobody, so the screen only shows a toast and starts nothing.
        scan.handleDecode("999");
        waitFor(() -> "未找到该二维码对应的医师".equals(ShadowToast.getTextOfLatestToast()));
        scan.handleDecode(HttpUrlTools.GET_WEIXIN_DOCTOR_DETAIL + "3");
        waitForStart(scan);
        card = next(scan, Activity_DR15.class);
        // Backing out of his card and scanning his code again shows it again.
        scan.handleDecode(HttpUrlTools.GET_WEIXIN_DOCTOR_DETAIL + "3");
        waitForStart(scan);
        card = next(scan, Activity_DR15.class);
        // Id "3" in the link is the doctor named 张伟, the same id the verification test asks a
        // recommendation from.
        assertEquals("张伟", ((TextView) card.findViewById(R.id.lblDocName)).getText().toString());
        press(card, "btnRegister_onClick");
        waitForStart(card);
        next(card, Activity_DR05.class);
        assertEquals("张伟", server().store().find("users", "mobile", "13911110004").get("recommendName"));
    }

    /** A doctor who chose the personal version, as the registration stores him. */
    static void personalDoctor(String id, String mobile) {
        // Both inserts run under the store's lock, so code that also locks the store sees both
        // rows or neither.
        synchronized (server().store()) {
            server().store().insert("users", "id", id, "mobile", mobile, "password", "123456", "role", "1", "name", "赵六",
                    "photo", "/images/doctorDefault.png", "verifyStatus", "4", "roleName", "医生", "recommendName", "",
                    "specials", "", "idUrl", "");
            // The job id is "2" followed by the user id, e.g. "21901" for id 1901; its org 103 and
            // status "4" match a personal-version registration.
            server().store().insert("jobs", "id", "2" + id, "userId", id, "orgId", "103", "orgName", "白云口腔",
                    "tel", "020-30000003", "verifyStatus", "4");
        }
    }

    static Activity_DF01 meTab(TabHostActivity host) {
        // TabHostPosition.myInfo is 4, the "me" tab.
        return tab(host, TabHostPosition.myInfo);
    }

    static void waitForStatus(final Activity_DF01 me, final int label) throws Exception {
        // The status label holds the given string's text, which changes once the server's answer
        // arrives.
        waitFor(() -> string(label).equals(((TextView) me.findViewById(R.id.lblVerifyResult)).getText().toString()));
    }

    /** DF01 gets the result that DR11 returns to its request 60000. */
    static void backToMe(Activity_DF01 me, Activity_DR11 how) {
        assertTrue(how.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(how).getResultCode());
        // onActivityResult is protected, so it is called reflectively; DR11 was opened by hand,
        // not from a real start of DF01, so its result is handed over here with request 60000,
        // RESULT_OK and no data.
        ReflectionHelpers.callInstanceMethod(Activity.class, me, "onActivityResult",
                ReflectionHelpers.ClassParameter.from(int.class, 60000),
                ReflectionHelpers.ClassParameter.from(int.class, Activity.RESULT_OK),
                ReflectionHelpers.ClassParameter.from(Intent.class, null));
    }

    @Test
    public void loggedInDoctorAppliesForVerificationWithPhotosOrARecommendingDoctor() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        personalDoctor("1901", "13911110009");
        assertNotNull(logInAs("13911110009", "123456"));
        TabHostActivity host = Robolectric.buildActivity(TabHostActivity.class).setup().get();
        Activity_DF01 me = meTab(host);
        // The seeded personal doctor shows txt_use_personal as his status.
        waitForStatus(me, R.string.txt_use_personal);

        press(me, "btnVerifyBar_onClick");
        Intent toHow = shadowOf(me).getNextStartedActivity();
        // Opened from "me", DR11 gets PM2V as source and hides the personal-version part.
        assertEquals(PageIds.PM2V, toHow.getSerializableExtra("PAGE_SOURCE"));
        Activity_DR11 how = open(Activity_DR11.class, toHow);
        assertEquals(View.GONE, how.findViewById(R.id.linePersonalPart).getVisibility());
        press(how, "btnGoToVerifyUpload_onClick");
        ShadowActivity.IntentForResult toPhotos = nextForResult(how);
        Activity_DR03 photos = open(Activity_DR03.class, toPhotos.intent);
        addPhoto(photos, picture("licence2.jpg"));
        press(photos, "btnFinish_onClick");
        // The photos screen finishes rather than starting another screen when it was opened for a
        // result.
        waitFor(photos::isFinishing);
        handBack(how, toPhotos.intent, photos);
        backToMe(me, how);
        // After the upload the status reads txt_verifying and the store holds verifyStatus "1"
        // with a licence row.
        waitForStatus(me, R.string.txt_verifying);
        assertEquals("1", server().store().find("users", "id", "1901").get("verifyStatus"));
        assertNotNull(server().store().find("licenses", "userId", "1901"));

        press(me, "btnVerifyBar_onClick");
        how = open(Activity_DR11.class, shadowOf(me).getNextStartedActivity());
        press(how, "btnGoToRecommend_onClick");
        ShadowActivity.IntentForResult toRecommend = nextForResult(how);
        Activity_DR12 recommend = open(Activity_DR12.class, toRecommend.intent);
        press(recommend, "btnSearchRecommendDoctor_onClick");
        ShadowActivity.IntentForResult toSearch = nextForResult(recommend);
        Activity_DR14 search = open(Activity_DR14.class, toSearch.intent);
        // "张" finds one doctor, 张伟, id "3", as the recommendation row below shows.
        type(search, R.id.txtDocName, "张");
        enter(search, R.id.txtDocName);
        ListView doctors = (ListView) search.findViewById(R.id.lvDoctor);
        waitForRows(doctors, 1);
        tapRow(doctors, 0);
        ShadowActivity.IntentForResult toCard = nextForResult(search);
        final Activity_DR15 card = open(Activity_DR15.class, toCard.intent);
        press(card, "btnRegister_onClick");
        waitFor(card::isFinishing);
        handBack(search, toCard.intent, card);
        handBack(recommend, toSearch.intent, search);
        handBack(how, toRecommend.intent, recommend);
        backToMe(me, how);
        // A recommendation leaves the status waiting for the recommending doctor.
        waitForStatus(me, R.string.txt_waitting_recommend);
        assertEquals("张伟", server().store().find("users", "id", "1901").get("recommendName"));
        assertNotNull(server().store().find("recommendApplies", "userId", "1901", "recommendId", "3"));
    }

    /** The same account logs in on another phone, as that phone's app does. */
    static void anotherPhoneLogsIn(String mobile) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server().url() + "/doctorlogin").openConnection();
        c.setDoOutput(true);
        // A form-encoded login like the app's own, but from a device id of another phone; the
        // server must answer "result":"OK".
        c.getOutputStream().write(("username=" + mobile + "&password=123456&devType=1&devSn=another-phone").getBytes());
        assertTrue(new String(c.getInputStream().readAllBytes()).contains("\"result\":\"OK\""));
    }

    /** The host comes back to the foreground. */
    static void comeBack(ActivityController<?> host) {
        // The lifecycle of an activity returning from the background, which runs the checks done
        // on the way back.
        host.pause().stop().restart().start().resume();
    }

    /** The logged-in-elsewhere dialog shows; its button leads to the login screen with the session wiped. */
    static void confirmLoggedOutBy(Activity host) throws Exception {
        // The dialog comes after the server's answer, so the wait needs both a dialog and its
        // being shown.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("在另外一台IOS手机上登陆"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The button's work is posted; running the main looper lets it start the login screen
        // before the intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent login = shadowOf(host).getNextStartedActivity();
        assertEquals(Activity_DR01.class.getName(), login.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK drops the screens of the ended session.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals("FAILED", prefs().getTokenId());
        // The push alias is cleared along with the token.
        assertEquals("", JPushInterface.alias);
        // Without the reset, the next wait for a dialog would find this one.
        ShadowAlertDialog.reset();
    }

    @Test
    public void aLoginOnAnotherPhoneEndsTheSessionHere() throws Exception {
        assertNotNull(logInAs("13800000001", "123456"));
        ActivityController<TabHostActivity> doctor = Robolectric.buildActivity(TabHostActivity.class).setup();
        anotherPhoneLogsIn("13800000001");
        // The doctor's host is sent to the background by a screen-off broadcast; the assistant
        // below by the home-key close-system-dialogs broadcast.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        comeBack(doctor);
        confirmLoggedOutBy(doctor.get());

        assertNotNull(logInAs("13800000002", "123456"));
        ActivityController<Activity_A01> assistant = Robolectric.buildActivity(Activity_A01.class).setup();
        anotherPhoneLogsIn("13800000002");
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        shadowOf(Looper.getMainLooper()).idle();
        comeBack(assistant);
        confirmLoggedOutBy(assistant.get());
    }

    /** Routes the two download hosts the code names to the replacement server, as their DNS would. */
    static ProxySelector downloadHostsToTheServer(final ProxySelector system) {
        // An HTTP proxy on localhost at the replacement server's port.
        final Proxy server = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", URI.create(server().url()).getPort()));
        final List<String> hosts = java.util.Arrays.asList(URI.create(HttpUrlTools.APP_DOWNLOAD_URL).getHost(), "www.downloads.example");
        return new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Only the two download hosts go through the proxy; any other URI gets the
                // system's choice.
                return hosts.contains(uri.getHost()) ? Collections.singletonList(server) : system.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        };
    }

    /** The device's package manager reads the downloaded file as a build of this app with its signature. */
    static void releaseSignedLikeThisApp(File apk) {
        Application app = RuntimeEnvironment.getApplication();
        // The same signature is set on the installed package and on the archive info for the apk
        // path, so the two compare equal.
        Signature release = new Signature("3082010a0282010100c4");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[]{release};
        PackageInfo archive = new PackageInfo();
        archive.packageName = app.getPackageName();
        archive.signatures = new Signature[]{release};
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getAbsolutePath(), archive);
    }

    /** Waits for the installer to be started with the downloaded file, and checks the file is the server's. */
    static void waitForInstall(final Activity host, File apk) throws Exception {
        // A one-slot array, since the lambda can only capture effectively final locals.
        final Intent[] install = new Intent[1];
        waitFor(() -> {
            // Drains every start, keeping the last ACTION_VIEW, so screens started along the way
            // do not hide the installer.
            for (Intent i; (i = shadowOf(host).getNextStartedActivity()) != null; ) {
                if (Intent.ACTION_VIEW.equals(i.getAction())) {
                    install[0] = i;
                }
            }
            return install[0] != null;
        });
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertEquals(apk.getAbsolutePath(), install[0].getData().getPath());
        // The file on the device must hold exactly the server's apk bytes.
        assertArrayEquals(server().store().files.get("/androidapp/doctor-release.apk"), Files.readAllBytes(apk.toPath()));
        // Deleting it proves the file existed and lets the next download start from none.
        assertTrue(apk.delete());
    }

    static Dialog waitForUpdateDialog(String message) throws Exception {
        // The update dialog is told from other dialogs by its txtPhoneNumber view, which holds the
        // message.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.txtPhoneNumber) != null);
        Dialog update = ShadowDialog.getLatestDialog();
        assertEquals(message, ((TextView) update.findViewById(R.id.txtPhoneNumber)).getText().toString());
        return update;
    }

    @Test
    public void versionCheckShowsTheServersVersionThenDownloadsAndInstallsTheApk() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File apk = new File(Environment.getExternalStorageDirectory(), "updata.apk");
        // The signatures are set up before any download, for the file path the downloads write to.
        releaseSignedLikeThisApp(apk);
        Map<String, String> release = server().store().app();
        String latest = release.get("latestVersion");
        String minimum = release.get("minVersion");
        ProxySelector system = ProxySelector.getDefault();
        // HttpURLConnection asks ProxySelector.getDefault() for each URL, so the download goes to
        // the server; the finally block restores the system's selector.
        ProxySelector.setDefault(downloadHostsToTheServer(system));
        try {
            // The assistant's daily check, when the app comes back: below the minimum the update is a must.
            release.put("latestVersion", "1.1");
            // With the minimum at 1.1 the dialog demands the update and cannot be cancelled.
            release.put("minVersion", "1.1");
            assertNotNull(logInAs("13800000002", "123456"));
            ActivityController<Activity_A01> assistant = Robolectric.buildActivity(Activity_A01.class).setup();
            comeBack(assistant);
            Dialog update = waitForUpdateDialog("您需要升级到新版本:1.1,才能继续使用");
            assertFalse(shadowOf(update).isCancelable());
            update.findViewById(R.id.btnInteractionConfirm).performClick();
            waitForInstall(assistant.get(), apk);

            // The doctor's daily check offers a newer version, which may wait; "check version" on the
            // "me" tab offers it again.
            release.put("minVersion", minimum);
            // The reset keeps the dialog of the assistant's check from ending the doctor's wait.
            ShadowDialog.reset();
            assertNotNull(logInAs("13800000001", "123456"));
            ActivityController<TabHostActivity> doctor = Robolectric.buildActivity(TabHostActivity.class).setup();
            TabHostActivity host = doctor.get();
            comeBack(doctor);
            // Dismissing must work, as this update is offered, not required.
            waitForUpdateDialog(String.format(string(R.string.msg041), "1.1")).dismiss();
            ShadowDialog.reset();
            press(meTab(host), "btnCheckVersion_onClick");
            waitForUpdateDialog(String.format(string(R.string.msg041), "1.1")).findViewById(R.id.btnInteractionConfirm).performClick();
            waitForInstall(host, apk);

            // The parts compare as numbers: 10.0 is newer than 1.0, on the assistant's daily check and on the button.
            release.put("latestVersion", "10.0");
            ShadowDialog.reset();
            // Removing the stored check lets the daily check run again when the assistant comes
            // back.
            prefs().removeSharedPreferenceItem("SHARED_VERSION_CHECK");
            comeBack(assistant);
            waitForUpdateDialog(String.format(string(R.string.msg041), "10.0")).dismiss();
            ShadowDialog.reset();
            // Tab 2 of the assistant is the settings tab.
            press(tab(assistant.get(), 2), "btnCheckVersion_onClick");
            waitForUpdateDialog(String.format(string(R.string.msg041), "10.0")).dismiss();
            // "Check version" on the assistant's settings tab, with the app up to date.
            release.put("latestVersion", latest);
            release.put("minVersion", minimum);
            press(tab(assistant.get(), 2), "btnCheckVersion_onClick");
            // With the server's versions restored, the app is up to date and only msg043 is shown.
            waitForToast(R.string.msg043);
        } finally {
            // The proxy selector and versions are restored even when an assertion fails, so later
            // tests see the system's routing and the server's release.
            ProxySelector.setDefault(system);
            release.put("latestVersion", latest);
            release.put("minVersion", minimum);
        }
    }

    /** The splash as the launcher starts it; returns the class of the screen it opens. */
    static String launch() throws Exception {
        final WelcomeActivity splash = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The splash starts the next screen after a delay or reply, so the start is waited for.
        waitForStart(splash);
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    /** Confirms the dialog shown last and lets the main looper run what that posted. */
    protected static void confirm() {
        AppTest.confirm();
        // Runs the looper so work the confirmed dialog posted has run before the caller checks
        // what started.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void logOutWipesTheSessionAndSwitchAccountOpensTheLoginForAnother() throws Exception {
        // Before any login the splash opens the wizard; after a logout it opens the login screen.
        assertEquals(Activity_Wizard.class.getName(), launch());
        assertNotNull(logInAs("13800000001", "123456"));
        shadowOf(Looper.getMainLooper()).idle();
        // A login sets the push alias to the mobile number; the logout clears it.
        assertEquals("13800000001", JPushInterface.alias);
        Activity_DF01 me = meTab(Robolectric.buildActivity(TabHostActivity.class).setup().get());
        press(me, "btnLoginOut_onClick");
        confirm();
        assertEquals(Activity_DR01.class.getName(), shadowOf(me).getNextStartedActivity().getComponent().getClassName());
        assertEquals("FAILED", prefs().getTokenId());
        assertEquals("", JPushInterface.alias);
        assertEquals(Activity_DR01.class.getName(), launch());

        assertNotNull(logInAs("13800000002", "123456"));
        Activity_A01 assistant = Robolectric.buildActivity(Activity_A01.class).setup().get();
        Activity settings = tab(assistant, 2);
        // The assistant's exit on settings logs out like the doctor's button, with CLEAR_TASK on
        // the login intent.
        press(settings, "btnExist_onClick");
        confirm();
        Intent login = shadowOf(settings).getNextStartedActivity();
        assertEquals(Activity_DR01.class.getName(), login.getComponent().getClassName());
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals("FAILED", prefs().getTokenId());
        assertEquals("", JPushInterface.alias);
        assertEquals(Activity_DR01.class.getName(), launch());

        // Switch account: the login screen, where another doctor logs in.
        assertNotNull(logInAs("13800000001", "123456"));
        me = meTab(Robolectric.buildActivity(TabHostActivity.class).setup().get());
        press(me, "LogOut");
        // "LogOut" on "me" opens the login screen directly, where a different doctor logs in.
        Activity_DR01 other = next(me, Activity_DR01.class);
        type(other, R.id.edit_username, "13800000003");
        type(other, R.id.edit_password, "123456");
        other.findViewById(R.id.but_entry).performClick();
        waitForStart(other);
        assertEquals(TabHostActivity.class.getName(), shadowOf(other).getNextStartedActivity().getComponent().getClassName());
        // The new token belongs to the second doctor, id "3".
        assertEquals("3", server().store().tokens.get(prefs().getTokenId()));
    }

    @Test
    public void backOnATabGoesHomeAndTheReturnChecksTheLogin() throws Exception {
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.android.launcher3";
        launcher.activityInfo.name = "com.android.launcher3.Launcher";
        // The home intent resolves to this launcher, so the start the back key makes can be read
        // and checked.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(home, launcher);
        assertNotNull(logInAs("13800000001", "123456"));
        ActivityController<TabHostActivity> host = Robolectric.buildActivity(TabHostActivity.class).setup();
        try {
            Activity me = meTab(host.get());
            Activity bookings = tab(host.get(), TabHostPosition.book);
            for (Activity tab : new Activity[]{me, bookings}) {
                // Each pass first sets the logged-in state, so the back key can be seen to clear
                // isLogin and set CHECK_LOGIN_STATUS.
                TabHostActivity.setIsLogin(true);
                prefs().updateShared("CHECK_LOGIN_STATUS", "FALSE");
                KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
                // The key-down must be consumed; the key-up completes the press.
                assertTrue(tab.dispatchKeyEvent(back));
                tab.dispatchKeyEvent(KeyEvent.changeAction(back, KeyEvent.ACTION_UP));
                Intent started = shadowOf(tab).getNextStartedActivity();
                assertEquals("com.android.launcher3.Launcher", started.getComponent().getClassName());
                // The tab goes home with FLAG_ACTIVITY_NEW_TASK instead of finishing.
                assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
                assertEquals("TRUE", prefs().getSharedContent("CHECK_LOGIN_STATUS"));
                assertFalse((Boolean) ReflectionHelpers.getStaticField(TabHostActivity.class, "isLogin"));
                assertFalse(tab.isFinishing());
            }
            comeBack(host);
            assertEquals("FALSE", prefs().getSharedContent("CHECK_LOGIN_STATUS"));
            // Coming back checks the login and puts both flags back to logged in.
            assertTrue((Boolean) ReflectionHelpers.getStaticField(TabHostActivity.class, "isLogin"));
        } finally {
            // isLogin is static and outlives this test, so it is set back even on failure.
            TabHostActivity.setIsLogin(true);
        }
    }
}
