package com.zalvoza.com.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsSpinner;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvoza.com.doctor.Activity.Activity_DR01;
import com.zalvoza.com.doctor.BatonCore.SharedPreferenceManage;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import clinicserver.ClinicServer;
import clinicserver.Store;

/**
 * What every app test shares: one replacement server for the JVM (HttpUrlTools.BASE_DOMAIN is read once),
 * its tables kept for a test and put back after it, the tab hosts' part of the host, a bounded wait for replies
 * that come back on the main looper, and the ways a person reads, presses and moves between the screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    private static ClinicServer server;
    private Runnable putBack;

    @Before
    public void startServerAndHost() throws Exception {
        if (server == null) {
            server = ClinicServer.start(0);
            System.setProperty("clinic.server", server.url());
        }
        TabHostShadows.hostTabs();
    }

    protected static ClinicServer server() {
        return server;
    }

    /** The bytes the server serves at the path. */
    protected static byte[] served(String path) throws Exception {
        try (InputStream in = new URL(server.url() + path).openStream()) {
            return in.readAllBytes();
        }
    }

    protected static Store store() {
        return server.store();
    }

    /** Copies the server's tables (every table when none is named); the Runnable puts the copies back. */
    protected static Runnable keep(String... tables) {
        final Store store = store();
        final boolean all = tables.length == 0;
        final Map<String, List<Map<String, String>>> copies = new LinkedHashMap<>();
        synchronized (store) {
            for (String table : all ? store.tables.keySet() : Arrays.asList(tables)) {
                List<Map<String, String>> copy = new ArrayList<>();
                for (Map<String, String> row : store.table(table)) {
                    copy.add(new LinkedHashMap<>(row));
                }
                copies.put(table, copy);
            }
        }
        return () -> {
            synchronized (store) {
                if (all) {
                    store.tables.clear();
                }
                for (Map.Entry<String, List<Map<String, String>>> e : copies.entrySet()) {
                    store.table(e.getKey()).clear();
                    store.table(e.getKey()).addAll(e.getValue());
                }
            }
        };
    }

    /** Keeps the server's tables (every table when none is named) as they are now, to be put back after the test. */
    protected void keepForThisTest(String... tables) {
        putBack = keep(tables);
    }

    /** What the test left running answers first, so that no late reply lands in the next test or the tables put back. */
    @After
    public void putTablesBack() throws Exception {
        settle();
        if (putBack != null) {
            putBack.run();
            putBack = null;
        }
    }

    /** Idles the main looper until what the app asked so far is answered and handled, for ten seconds at most. */
    private static void settle() throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while ((appWorkRunning() || !shadowOf(Looper.getMainLooper()).isIdle()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Whether a thread besides the test's own runs the app's code or one of its HTTP client's requests. */
    private static boolean appWorkRunning() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (thread.getKey() == Thread.currentThread()) {
                continue;
            }
            for (StackTraceElement frame : thread.getValue()) {
                if (frame.getClassName().startsWith("com.zalvoza.") || frame.getClassName().startsWith("com.loopj.android.http.AsyncHttpRequest")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Makes the server refuse the app's token, as after a restart of the server, once what the app asked before is
     * answered; the Runnable takes it back.
     */
    protected static Runnable refuseToken() throws Exception {
        settle();
        final String token = prefs().getTokenId();
        final String user;
        synchronized (store()) {
            user = store().tokens.remove(token);
        }
        return () -> {
            synchronized (store()) {
                store().tokens.put(token, user);
            }
        };
    }

    /**
     * Takes the server off the network, once what the app asked before is answered, and waits out the 5 s that
     * HttpURLConnection keeps an idle connection to reuse; the Runnable starts it again on the same port and store.
     */
    protected static Runnable serverDown() throws Exception {
        settle();
        final int port = new URL(server.url()).getPort();
        server.stop();
        Thread.sleep(5100);
        return () -> {
            try {
                server = ClinicServer.start(port, server.store());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        };
    }

    protected static SharedPreferenceManage prefs() {
        return new SharedPreferenceManage(RuntimeEnvironment.getApplication());
    }

    /** The app's string resource. */
    protected static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Types the value into a text box of the screen. */
    protected static void type(Activity screen, int id, String value) {
        ((EditText) screen.findViewById(id)).setText(value);
    }

    /**
     * Logs in through the app's own login screen and returns the intent of the screen it opens
     * next, or null when the login was refused.
     */
    protected static Intent logIn(String mobile, String password) throws Exception {
        final Activity_DR01 screen = Robolectric.buildActivity(Activity_DR01.class).setup().get();
        type(screen, R.id.edit_username, mobile);
        type(screen, R.id.edit_password, password);
        screen.findViewById(R.id.but_entry).performClick();
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null
                || ShadowToast.getLatestToast() != null);
        return shadowOf(screen).getNextStartedActivity();
    }

    /** The texts a person sees in a view tree, every list row included, in layout order. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof AdapterView && !(view instanceof AbsSpinner) && ((AdapterView<?>) view).getAdapter() != null) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                collect(list.getAdapter().getView(i, null, list), texts);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The first view in the tree that reacts to a click. */
    public static View firstClickable(View view) {
        if (view.hasOnClickListeners()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = firstClickable(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts a person sees on the screen. */
    protected static List<String> texts(Activity screen) {
        return visibleTexts(screen.getWindow().getDecorView());
    }

    /** The texts a person sees in one view of the screen, a list's rows included. */
    protected static List<String> texts(Activity screen, int id) {
        return visibleTexts(screen.findViewById(id));
    }

    /** The text of a text view of the screen. */
    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The rows of a list; -1 while the list has no adapter. */
    protected static int rows(AdapterView<?> list) {
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    /** The rows of a list of the screen; -1 while the list has no adapter. */
    protected static int rows(Activity screen, int listId) {
        return rows((ListView) screen.findViewById(listId));
    }

    /** A row of a list of the screen as the list's adapter makes it. */
    protected static View row(Activity screen, int listId, int position) {
        ListView list = (ListView) screen.findViewById(listId);
        return list.getAdapter().getView(position, null, list);
    }

    /** The view in the tree that shows the text. */
    public static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Clicks the nearest clickable view around the first view in the tree that shows the text and has one,
     * as a finger on that text would; false when no such view is found.
     */
    protected static boolean clickText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                if (v.hasOnClickListeners()) {
                    return v.performClick();
                }
            }
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (clickText(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** The intent of the screen the app started last, taken off the record; null when none was started. */
    protected static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The intent of the screen the app started last, which must be of the class given (null: another app's). */
    protected static Intent started(Class<?> screen) {
        Intent next = started();
        assertNotNull("nothing started", next);
        if (screen != null) {
            assertEquals(screen.getName(), next.getComponent().getClassName());
        }
        return next;
    }

    /** Starts the screen the app started last, with the intent the app made. */
    protected static <T extends Activity> T open(Class<T> screen) {
        return open(screen, started(screen));
    }

    protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Hands a result to the screen as the system does when a started screen returns. */
    protected static void result(Activity screen, int request, int code, Intent data) {
        ReflectionHelpers.callInstanceMethod(Activity.class, screen, "onActivityResult",
                ClassParameter.from(int.class, request), ClassParameter.from(int.class, code),
                ClassParameter.from(Intent.class, data));
    }

    /** Hands the result the finished screen set back to the screen that started it. */
    protected static void handBack(Activity caller, Intent request, Activity finished) {
        assertTrue(finished.isFinishing());
        shadowOf(caller).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** Presses the confirm button of the dialog shown last. */
    protected static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Taps a list row. */
    protected static void tapRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Taps the item of the list whose row shows the text, through the list's own item click. */
    protected static void tapItem(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (visibleTexts(row).contains(text)) {
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /**
     * What a pull on the frame far enough to refresh comes to (the library's own animation never settles
     * here): the frame hands it to the handler the screen set.
     */
    protected static void pull(PtrFrameLayout frame) {
        ((PtrHandler) ReflectionHelpers.getField(frame, "mPtrHandler")).onRefreshBegin(frame);
    }

    protected static void pull(Activity screen, int frameId) {
        pull((PtrFrameLayout) screen.findViewById(frameId));
    }

    /** Shows the tab of the tab host and returns the screen it shows. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T tab(TabActivity host, int position) {
        host.getTabHost().setCurrentTab(position);
        return (T) host.getLocalActivityManager().getCurrentActivity();
    }

    /** The view in the tree whose layout wires android:onClick to the method; null when none is. */
    public static View wired(View view, String method) {
        Object info = ReflectionHelpers.getField(view, "mListenerInfo");
        Object listener = info == null ? null : ReflectionHelpers.getField(info, "mOnClickListener");
        if (listener != null && listener.getClass().getSimpleName().equals("DeclaredOnClickListener")
                && method.equals(ReflectionHelpers.getField(listener, "mMethodName"))) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = wired(((ViewGroup) view).getChildAt(i), method);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    protected static View wired(Activity screen, String method) {
        return wired(screen.getWindow().getDecorView(), method);
    }

    /** Presses the view whose layout wires android:onClick to the method. */
    protected static void press(Activity screen, String method) {
        View v = wired(screen, method);
        assertNotNull("no view wired to " + method, v);
        assertTrue(v.performClick());
    }

    /** Waits for the toast with the given text. */
    protected static void waitForToast(final int id) throws Exception {
        waitFor(() -> string(id).equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }

    /** Idles the main looper until the condition holds, for ten seconds at most. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting");
    }

    /**
     * The media store's part: it scans the file a camera is asked to write (an intent's file Uri becomes a
     * content Uri), and a picked picture's Uri resolves to its file through the DATA column.
     */
    public static class Media extends ContentProvider {
        public static String path;
        public static String scanned;

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            scanned = arg;
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/8"));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[] {path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
