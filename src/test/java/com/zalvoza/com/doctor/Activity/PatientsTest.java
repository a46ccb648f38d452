package com.zalvoza.com.doctor.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvoza.com.doctor.AppTest;
import com.zalvoza.com.doctor.R;
import com.zalvoza.com.doctor.tools.TabHostPosition;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.List;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import java.util.Map;

import clinicserver.PatientEndpoints;
import clinicserver.Store;

/** The patient jobs (issue 9): DD01 to DD12 and CORE01 against the replacement server. */
public class PatientsTest extends AppTest {

    private static Store store() {
        return server().store();
    }

    /** Logs doctor 1 in and returns the patient tab of the tab host once its list has arrived. */
    private static Activity_DD01 patientTab() throws Exception {
        logIn("13800000001", "123456");
        TabHostActivity host = Robolectric.buildActivity(TabHostActivity.class).setup().get();
        host.getTabHost().setCurrentTab(TabHostPosition.myPatient);
        final Activity_DD01 tab = (Activity_DD01) host.getLocalActivityManager().getCurrentActivity();
        waitFor(() -> ((ListView) tab.findViewById(R.id.patient_listview)).getAdapter() != null);
        started();
        return tab;
    }

    /** The intent of the screen started last, taken off the record. */
    private static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Hands a screen the result of the screen it started, as the system does. */
    private static void result(Activity screen, int requestCode, int resultCode, Intent data) {
        ReflectionHelpers.callInstanceMethod(Activity.class, screen, "onActivityResult",
                ClassParameter.from(int.class, requestCode), ClassParameter.from(int.class, resultCode),
                ClassParameter.from(Intent.class, data));
    }

    private static List<String> texts(Activity screen) {
        return visibleTexts(screen.getWindow().getDecorView());
    }

    /** The view whose android:onClick names this handler. */
    private static View wired(View view, String handler) {
        if (view.hasOnClickListeners()) {
            Object listener = ReflectionHelpers.getField(ReflectionHelpers.getField(view, "mListenerInfo"), "mOnClickListener");
            try {
                if (handler.equals(ReflectionHelpers.getField(listener, "mMethodName"))) {
                    return view;
                }
            } catch (RuntimeException notDeclaredInXml) {
                // a listener set in code
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = wired(((ViewGroup) view).getChildAt(i), handler);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void press(Activity screen, String handler) {
        wired(screen.getWindow().getDecorView(), handler).performClick();
    }

    /** Clicks the nearest clickable view around the text. */
    private static boolean tap(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                if (v.hasOnClickListeners()) {
                    return v.performClick();
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (tap(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Presses Enter in a text box, as the keyboard does. */
    private static void enter(EditText box, String text) {
        box.setText(text);
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    /** The row of a list whose texts hold the text, as the list's adapter makes it. */
    private static int rowOf(AdapterView<?> list, String text) {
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
        GridView grid = (GridView) letters.getAdapter().getView(rowOf(letters, name), null, letters).findViewById(R.id.gridPatient);
        grid.getAdapter().getView(rowOf(grid, name), null, grid).performClick();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static String text(int resId) {
        return RuntimeEnvironment.getApplication().getString(resId);
    }

    private static String stored(String table, String field, String... kv) {
        synchronized (store()) {
            return Store.get(store().find(table, kv), field);
        }
    }

    @Test
    public void myPatientsAreGroupedByInitialFilteredAndReloaded() throws Exception {
        final Activity_DD01 tab = patientTab();
        int all = PatientEndpoints.patients(store(), "1").size();
        List<String> shown = texts(tab);
        assertTrue(shown.contains("全部：" + all));
        assertTrue(shown.indexOf("C") < shown.indexOf("陈小红") && shown.indexOf("陈小红") < shown.indexOf("Z")
                && shown.indexOf("Z") < shown.indexOf("赵强"));
        // The filter menu: followed, fans, all.
        press(tab, "btnRegularPatientChoose_onClick");
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "我的关注");
        shown = texts(tab);
        assertTrue(shown.contains("关注：1") && shown.contains("陈小红") && !shown.contains("赵强"));
        press(tab, "btnRegularPatientChoose_onClick");
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "我的粉丝");
        assertTrue(texts(tab).contains("粉丝：1"));
        press(tab, "btnRegularPatientChoose_onClick");
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "全部");
        waitFor(() -> texts(tab).contains("全部：" + all));
        // A patient's cell opens that patient's card; a letter row opens nothing.
        tapPatient(tab, "赵强");
        Intent card = started();
        assertEquals(Activity_DD03.class.getName(), card.getComponent().getClassName());
        assertTrue(card.getStringExtra("TRANSFER_DATA_KEY").contains("\"COLUMN1\":\"302\""));
        ListView letters = (ListView) tab.findViewById(R.id.patient_listview);
        letters.performItemClick(null, 0, 0);
        assertNull(started());
        // Reload and pull show what the server holds now.
        synchronized (store()) {
            store().insert("patients", "id", "390", "doctorId", "1", "code", "", "name", "李四", "mobile", "",
                    "remark", "", "status", "3", "fan", "0", "share", "0", "avatar", "/images/patientDefault.png", "black", "0");
        }
        try {
            press(tab, "btnReload_onClick");
            waitFor(() -> texts(tab).contains("李四"));
        } finally {
            synchronized (store()) {
                store().table("patients").remove(store().find("patients", "id", "390"));
            }
        }
        // A pull far enough starts the layout's handler (the library's animation never settles here).
        PtrFrameLayout pull = (PtrFrameLayout) tab.findViewById(R.id.rotate_header_list_view_frame);
        ReflectionHelpers.<PtrHandler>getField(pull, "mPtrHandler").onRefreshBegin(pull);
        waitFor(() -> !texts(tab).contains("李四"));
    }
}
