/*
 * Robolectric tests for the consultation screens: the inbox (Activity_DE01), the chat
 * (Activity_DE02) and the workplace authorisation screen (Activity_DE04). They run against an
 * in-process server whose Store holds the consults, messages and users tables. Each test logs in
 * through AppTest helpers, opens a screen, clicks or touches its views and then waits with
 * waitFor, because loads and sends finish asynchronously. It then checks both what the screen
 * shows and the Store rows. The helpers that read or write the Store directly lock the Store
 * first, because the server works on the same object.
 */
package com.zalvoza.com.doctor.Activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zalvoza.com.doctor.AppTest;
import com.zalvoza.com.doctor.BatonCore.SharedPreferenceManage;
import com.zalvoza.com.doctor.R;
import com.zalvoza.com.doctor.Utils.CompressPicture;
import com.zalvoza.com.doctor.models.PageIds;
import com.zalvoza.com.doctor.tools.TabHostPosition;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import clinicserver.Store;

/** The consultation jobs (DE01 inbox, DE02 chat, DE04 authorisation) against the replacement server. */
public class ConsultTest extends AppTest {
    /**
     * The Store tables these tests change: consults get their deleted flag set or cleared,
     * messages are inserted and removed, and users get verifyStatus and msgAuthJobId rewritten.
     */
    private static final String[] TABLES = {"consults", "messages", "users"};
    /**
     * Set by inbox() and by the tests that build the tab host themselves; tabBadge() reads through
     * it, so it is only usable after one of those has run.
     */
    private TabHostActivity host;

    /**
     * Runs before every test and passes the three changed tables to AppTest's keepForThisTest.
     */
    @Before
    public void keepStore() {
        keepForThisTest(TABLES);
    }

    // ---- helpers ----

    /** Logs the doctor in and opens the ask tab as the tab host shows it. */
    private Activity_DE01 inbox() throws Exception {
        // Login comes before the tab host is built. The wait for exactly two rows matches the two
        // consultations this doctor has in the fixture: row 0 is consult 701 (patient 301) and row
        // 1 is consult 702, as the later tests use them.
        logIn("13800000001", "123456");
        host = Robolectric.buildActivity(TabHostActivity.class).setup().get();
        final Activity_DE01 screen = tab(host, TabHostPosition.ask);
        waitFor(() -> rows(screen, R.id.consult_view) == 2);
        return screen;
    }

    /** The first visible view in the tree showing exactly this text. */
    private static View visibleWithText(View view, String text) {
        // A hidden view prunes its whole subtree, so a hidden control with the same label is never
        // returned. The search is depth-first in child order, and the first exact match wins;
        // partial text does not match.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The match uses equals on the full text, so "刷新" finds a view labelled exactly that and
        // not one whose text only contains it.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = visibleWithText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The unread-count label inside the ask tab's own tab indicator, not the one inside a list
     * row; host must already be set.
     */
    private TextView tabBadge() {
        return (TextView) host.getTabHost().getTabWidget().getChildTabViewAt(TabHostPosition.ask)
                .findViewById(R.id.lblUnreadCount);
    }

    /** The chat screen with the extras the inbox sends for the given row. */
    private static Activity_DE02 chat(String code, String patientId, String name) throws Exception {
        // Carries the patient code, the patient id and the display name. The avatar test passes an
        // empty patient id to stand for a patient with no record.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_DE02.class)
                .putExtra("PATIENT_CODE", code).putExtra("TRANSFER_PATIENT_ID", patientId).putExtra("PATIENT_NAME", name);
        return chat(intent);
    }

    private static Activity_DE02 chat(Intent intent) throws Exception {
        // Waits only for rows(...) >= 0 before returning. Each caller then waits for the exact row
        // count it expects, because the thread fills in asynchronously.
        final Activity_DE02 screen = open(Activity_DE02.class, intent);
        waitFor(() -> rows(screen, R.id.consult_listview) >= 0);
        return screen;
    }

    /** A message the patient sends from the patient's app. */
    private static void patientWrites(String consultSn, String text) {
        // The server may use the Store concurrently, so the insert happens under its lock.
        Store st = server().store();
        synchronized (st) {
            // Sender "2" marks the patient's side and sender "1" the doctor's, as the reply test
            // checks. Read "0" leaves the message unread, so it counts towards the badge; length
            // is empty for text.
            st.insert("messages", "id", st.newId(), "consultSn", consultSn, "sender", "2", "type", "1", "content", text,
                    "time", Store.now(), "length", "", "read", "0");
        }
    }

    /**
     * Returns the consult's messages that also appear in where(kv). For example, messages("701",
     * "sender", "2", "read", "0") gives the patient's unread messages in consult 701.
     */
    private static List<Map<String, String>> messages(String consultSn, String... kv) {
        Store st = server().store();
        synchronized (st) {
            List<Map<String, String>> out = new ArrayList<>();
            for (Map<String, String> m : st.where("messages", "consultSn", consultSn)) {
                // contains compares maps by content, so a message is kept when an equal row exists
                // in the filtered result.
                if (st.where("messages", kv).contains(m)) {
                    out.add(m);
                }
            }
            return out;
        }
    }

    // ---- jobs ----

    @Test
    public void inboxListsReloadsAndTheBadgeFallsWhenAConversationIsRead() throws Exception {
        final Activity_DE01 screen = inbox();
        // The first four visible texts of the first row are the unread count, the patient's name,
        // the name with a colon, and the last message.
        assertEquals(Arrays.asList("1", "陈小红", "陈小红：", "王医生，我的牙还是有点疼。"),
                visibleTexts(row(screen, R.id.consult_view, 0)).subList(0, 4));
        // The tab badge starts visible with the same count of 1 that the row shows.
        waitFor(() -> tabBadge().getVisibility() == View.VISIBLE && tabBadge().getText().toString().equals("1"));

        // A new unread patient message only appears after the list-change broadcast, and then the
        // badge rises from 1 to 2.
        patientWrites("701", "今天还在疼");
        screen.sendBroadcast(new Intent("com.zalvoza.doctor.CHANGE_LIST"));
        waitFor(() -> texts(screen, R.id.consult_view).contains("今天还在疼") && tabBadge().getText().toString().equals("2"));
        patientWrites("701", "能加号吗");
        // The pull itself is the frame's animation; its end hands over to the screen's handler.
        pull(screen, R.id.rotate_header_list_view_frame);
        waitFor(() -> texts(screen, R.id.consult_view).contains("能加号吗"));
        patientWrites("701", "谢谢医生");
        // The third way to reload is the refresh control, found by its label.
        visibleWithText(screen.getWindow().getDecorView(), "刷新").performClick();
        waitFor(() -> texts(screen, R.id.consult_view).contains("谢谢医生"));

        // Reading the conversation: the row opens the chat, the patient's messages are read.
        ListView list = (ListView) screen.findViewById(R.id.consult_view);
        // Clicking row 0 must start the chat. started() returns the next intent the app launched,
        // which is then opened as a real chat screen.
        list.performItemClick(null, 0, 0);
        Intent toChat = started();
        assertEquals(Activity_DE02.class.getName(), toChat.getComponent().getClassName());
        Activity_DE02 chat = chat(toChat);
        waitFor(() -> texts(chat, R.id.consult_listview).contains("谢谢医生"));
        // Opening the thread marks every patient message in consult 701 as read in the Store, so
        // none with read "0" remain.
        assertTrue(messages("701", "sender", "2", "read", "0").isEmpty());
        chat.findViewById(R.id.imageBtnGoBack).performClick();
        // After going back from the chat, the tab badge hides rather than showing 0.
        waitFor(() -> tabBadge().getVisibility() == View.GONE);
        // onActivityResult is protected, so it is called through reflection on Activity. It gets
        // request code 50000, a cancelled result and no data, and afterwards the row's own unread
        // label must hide.
        ReflectionHelpers.callInstanceMethod(Activity.class, screen, "onActivityResult",
                ClassParameter.from(int.class, 50000), ClassParameter.from(int.class, Activity.RESULT_CANCELED),
                ClassParameter.from(Intent.class, null));
        waitFor(() -> row(screen, R.id.consult_view, 0).findViewById(R.id.lblUnreadCount).getVisibility() == View.GONE);
    }

    @Test
    public void aConversationReadsOldestFirstPatientLeftDoctorRightFromAVisitAlertOrThePatientsCard() throws Exception {
        logIn("13800000001", "123456");
        host = Robolectric.buildActivity(TabHostActivity.class).setup().get();
        // The visit tab's today list holds one alert. Opening it leads to Activity_DC04, and its
        // "发消息" button starts the chat.
        Activity alerts = tab(host, TabHostPosition.visit);
        final ListView list = (ListView) alerts.findViewById(R.id.todaylistview);
        waitFor(() -> rows(list) == 1);
        list.performItemClick(null, 0, 0);
        Activity_DC04 alert = open(Activity_DC04.class, started());
        visibleWithText(alert.getWindow().getDecorView(), "发消息").performClick();
        Intent toChat = started();
        // The chat is told it was opened from the visit alert through the PV2C page source.
        assertEquals(PageIds.PV2C, toChat.getSerializableExtra("PAGE_SOURCE"));
        final Activity_DE02 chat = chat(toChat);
        waitFor(() -> rows(chat, R.id.consult_listview) == 2);
        // The thread reads oldest first: row 0 is the doctor's earlier message and row 1 is the
        // patient's reply.
        View doctor = row(chat, R.id.consult_listview, 0);
        View patient = row(chat, R.id.consult_listview, 1);
        assertTrue(visibleTexts(doctor).contains("请按时刷牙。"));
        assertTrue(visibleTexts(patient).contains("王医生，我的牙还是有点疼。"));
        View bubble = doctor.findViewById(R.id.lineContent);
        // The two sides are told apart by where the bubble sits among its siblings. It is the
        // first child in the doctor's row and the second child in the patient's row.
        assertEquals(0, ((ViewGroup) bubble.getParent()).indexOfChild(bubble));
        bubble = patient.findViewById(R.id.lineContent);
        assertEquals(1, ((ViewGroup) bubble.getParent()).indexOfChild(bubble));

        // The patient's card (as the patient list or an avatar opens it) leads to the same conversation.
        final SharedPreferenceManage prefs =
                new SharedPreferenceManage(host);
        // The patient card is opened only after the stored doctor status has reached "2", the
        // verified value. The last test shows that status "1" blocks starting a conversation.
        waitFor(() -> prefs.getSharedContent("SHARED_DOCTOR_STATUS").equals("2"));
        final Activity_DD03 card = open(Activity_DD03.class,
                new Intent(host, Activity_DD03.class).putExtra("TRANSFER_PATIENT_ID", "301"));
        waitFor(() -> texts(card).contains("陈小红"));
        // Sending a message from the card for patient 301 opens the same two-message thread.
        card.findViewById(R.id.btnSendMessage).performClick();
        final Activity_DE02 fromCard = chat(started());
        waitFor(() -> rows(fromCard, R.id.consult_listview) == 2);
    }

    @Test
    public void aDeletedConversationIsGoneAfterTheReload() throws Exception {
        final Activity_DE01 screen = inbox();
        // Row 1 (consult 702) is deleted through its own "删除" button. A confirmation dialog with
        // msg014 appears first.
        visibleWithText(row(screen, R.id.consult_view, 1), "删除").performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.msg014), shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The delete is asynchronous, so the test waits on the Store's deleted flag and not on the
        // screen.
        waitFor(() -> "1".equals(server().store().find("consults", "sn", "702").get("deleted")));
        // The list only drops the row after a reload. Afterwards no message of consult 702
        // remains.
        visibleWithText(screen.getWindow().getDecorView(), "刷新").performClick();
        waitFor(() -> rows(screen, R.id.consult_view) == 1);
        assertFalse(texts(screen, R.id.consult_view).contains("孙丽"));
        assertTrue(messages("702").isEmpty());
    }

    @Test
    public void aTextReplyIsInTheThreadAndAnEmptyOneIsRefused() throws Exception {
        logIn("13800000001", "123456");
        final Activity_DE02 chat = chat("P0301", "301", "陈小红");
        waitFor(() -> rows(chat, R.id.consult_listview) == 2);
        EditText text = (EditText) chat.findViewById(R.id.et_sendmessage);
        // Text of only spaces counts as empty: pressing send shows the msg089 toast and adds no
        // row.
        text.setText("   ");
        chat.findViewById(R.id.btn_send).performClick();
        assertEquals(chat.getString(R.string.msg089), ShadowToast.getTextOfLatestToast());
        text.setText("请明天上午来复诊");
        chat.findViewById(R.id.btn_send).performClick();
        // A successful send clears the input at once. The new row then arrives as the third row
        // (index 2), and the Store holds exactly one doctor text message with that content.
        assertEquals("", text.getText().toString());
        waitFor(() -> rows(chat, R.id.consult_listview) == 3);
        assertTrue(visibleTexts(row(chat, R.id.consult_listview, 2)).contains("请明天上午来复诊"));
        assertEquals(1, messages("701", "sender", "1", "type", "1", "content", "请明天上午来复诊").size());
    }

    /** Chooses the picture source, answers the started camera or gallery, and waits for the new picture row. */
    private String sendPicture(final Activity_DE02 chat, int source, Intent answer) throws Exception {
        // The row count is taken first, so the new picture row is expected at index before.
        final int before = rows(chat, R.id.consult_listview);
        chat.findViewById(R.id.btn_picture).performClick();
        // Dialog item 0 chooses the camera and item 1 the gallery; the started intent is then
        // answered through the activity's result.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(source);
        Intent started = shadowOf(chat).peekNextStartedActivityForResult().intent;
        // For the camera, the test writes a 40x30 JPEG itself at Media.scanned, the path the
        // capture is expected at. The camera's answer intent is null.
        if (source == 0) {
            ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", new File(Media.scanned));
        }
        shadowOf(chat).receiveResult(started, Activity.RESULT_OK, answer);
        waitFor(() -> rows(chat, R.id.consult_listview) == before + 1);
        View picture = row(chat, R.id.consult_listview, before).findViewById(R.id.imageViewContent);
        assertEquals(View.VISIBLE, picture.getVisibility());
        List<Map<String, String>> pictures = messages("701", "type", "2");
        // The last picture row returned for consult 701 is taken as the one just sent. Its content
        // is a server path, and the file name after the final slash locates the app's local copy.
        String path = pictures.get(pictures.size() - 1).get("content");
        // The app keeps its copy under the name the server gave it; the server serves the same bytes.
        File kept = new File(CompressPicture.getSavePath(), path.substring(path.lastIndexOf('/') + 1));
        assertArrayEquals(Files.readAllBytes(kept.toPath()), served(path));
        picture.performClick();
        Intent fullScreen = started();
        // Tapping the picture opens Activity_CORE01. Its IMAGEURL extra must serve the same bytes
        // as the stored path.
        assertEquals(Activity_CORE01.class.getName(), fullScreen.getComponent().getClassName());
        assertArrayEquals(served(path), new URL(fullScreen.getStringExtra("IMAGEURL")).openStream().readAllBytes());
        return path;
    }

    @Test
    public void picturesFromCameraAndGalleryAreStoredShownAndOpenFullScreenThenTextStillSendsText() throws Exception {
        logIn("13800000001", "123456");
        final Activity_DE02 chat = chat("P0301", "301", "陈小红");
        waitFor(() -> rows(chat, R.id.consult_listview) == 2);
        // Registers the test's Media provider under the MediaStore authority, so the gallery
        // answer's content URI can be resolved.
        Robolectric.buildContentProvider(Media.class).create(MediaStore.AUTHORITY);
        sendPicture(chat, 0, null);
        File picked = new File(chat.getCacheDir(), "picked.jpg");
        ImageIO.write(new BufferedImage(60, 50, BufferedImage.TYPE_INT_RGB), "jpg", picked);
        // The gallery answer's URI must resolve to this 60x50 JPEG, so Media.path points to it
        // before the second picture is sent.
        Media.path = picked.getPath();
        sendPicture(chat, 1, new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));
        assertEquals(2, messages("701", "type", "2").size());

        type(chat, R.id.et_sendmessage, "图片收到了吗");
        chat.findViewById(R.id.btn_send).performClick();
        // Five rows: the two fixture messages, two pictures and this text, which is the last row
        // (index 4) and is sent as text.
        waitFor(() -> rows(chat, R.id.consult_listview) == 5);
        assertTrue(visibleTexts(row(chat, R.id.consult_listview, 4)).contains("图片收到了吗"));
    }

    /**
     * Builds a touch at x = 20 and the given y, dispatches it, then recycles it, since
     * MotionEvent.obtain takes events from a shared pool.
     */
    private static void touch(View view, int action, int y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, 20, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void aHeldVoiceClipIsSentStoredAndPlaysAndDraggingUpCancelsIt() throws Exception {
        logIn("13800000001", "123456");
        final Activity_DE02 chat = chat("P0301", "301", "陈小红");
        waitFor(() -> rows(chat, R.id.consult_listview) == 2);
        // This switches the input to voice mode, which must show the press-to-talk view.
        chat.findViewById(R.id.Speech_sound).performClick();
        View talk = chat.findViewById(R.id.Presstalk);
        assertEquals(View.VISIBLE, talk.getVisibility());
        // The first press is released 150 pixels higher (500 to 350), which is the drag-up that
        // cancels. The later check that exactly one clip exists shows that this recording was
        // dropped.
        touch(talk, MotionEvent.ACTION_DOWN, 500);
        touch(talk, MotionEvent.ACTION_UP, 350);
        // Leaves a pause between the cancelled recording and the next one.
        Thread.sleep(300);

        // The second press is released only 20 pixels higher (500 to 480), so it counts as a send.
        touch(talk, MotionEvent.ACTION_DOWN, 500);
        // The microphone is the device's part: the recording lands where the recorder was told to write.
        byte[] audio = "#!AMR\n voice".getBytes("US-ASCII");
        // AmrName is the private field holding the recording's base name. The test writes an AMR
        // header plus text there, in place of a microphone.
        Files.write(new File(CompressPicture.getSavePath(), ReflectionHelpers.getField(chat, "AmrName") + ".amr").toPath(), audio);
        final TextView seconds = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.talk_tv);
        // The recording dialog's counter must reach "2S" before release, so the stored length is
        // at least 1.
        waitFor(() -> "2S".equals(seconds.getText().toString()));
        touch(talk, MotionEvent.ACTION_UP, 480);
        waitFor(() -> rows(chat, R.id.consult_listview) == 3);
        List<Map<String, String>> clips = messages("701", "type", "3");
        assertEquals(1, clips.size());
        String length = clips.get(0).get("length");
        assertTrue(Integer.parseInt(length) >= 1);
        String path = clips.get(0).get("content");
        assertArrayEquals(audio, served(path));

        View clip = row(chat, R.id.consult_listview, 2);
        // The row shows the stored length followed by an apostrophe, for example "2'" for length
        // "2".
        assertEquals(length + "'", ((TextView) clip.findViewById(R.id.lblVoiceLength)).getText().toString());
        // Playback uses a copy under Doctor on external storage, named like the server file. The
        // last check shows it has the recorded bytes.
        File played = new File(Environment.getExternalStorageDirectory(), "Doctor" + path.substring(path.lastIndexOf('/')));
        // ShadowMediaPlayer needs media info for a data source before it can play it. Here the
        // duration is 1000 ms and the preparation delay is 0.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(played.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The adapter holds the player in its private media field, which is read by reflection to
        // see that playback started.
        final Object thread = ((ListView) chat.findViewById(R.id.consult_listview)).getAdapter();
        clip.performClick();
        waitFor(() -> ((MediaPlayer) ReflectionHelpers.getField(thread, "media")).isPlaying());
        assertArrayEquals(audio, Files.readAllBytes(played.toPath()));
    }

    @Test
    public void anAvatarOpensThePatientOrAddsOneWhenThereIsNoRecord() throws Exception {
        Activity_DE01 screen = inbox();
        // Row 0's avatar belongs to patient 301, so it opens that patient's card.
        row(screen, R.id.consult_view, 0).findViewById(R.id.consult_itemImages).performClick();
        Intent toPatient = started();
        assertEquals(Activity_DD03.class.getName(), toPatient.getComponent().getClassName());
        assertEquals("301", toPatient.getStringExtra("TRANSFER_PATIENT_ID"));
        // Row 1's patient has no record, so the avatar opens Activity_DD04 instead, prefilled with
        // the patient's name and phone number.
        row(screen, R.id.consult_view, 1).findViewById(R.id.consult_itemImages).performClick();
        Intent toAdd = started();
        assertEquals(Activity_DD04.class.getName(), toAdd.getComponent().getClassName());
        Activity_DD04 add = open(Activity_DD04.class, toAdd);
        assertTrue(texts(add).containsAll(Arrays.asList("孙丽", "13900000003")));

        final Activity_DE02 known = chat("P0301", "301", "陈小红");
        waitFor(() -> rows(known, R.id.consult_listview) == 2);
        // In the chat, row 1 is the patient's message, and its avatar opens patient 301. Row 0 is
        // the doctor's own message, and its avatar starts nothing.
        row(known, R.id.consult_listview, 1).findViewById(R.id.imageThumb).performClick();
        assertEquals("301", started().getStringExtra("TRANSFER_PATIENT_ID"));
        row(known, R.id.consult_listview, 0).findViewById(R.id.imageThumb).performClick();
        assertNull(started());
        // With an empty patient id, the patient's avatar opens Activity_DD04 with PAGE_TARGET
        // "ADD".
        final Activity_DE02 stranger = chat("P0901", "", "孙丽");
        waitFor(() -> rows(stranger, R.id.consult_listview) == 1);
        row(stranger, R.id.consult_listview, 0).findViewById(R.id.imageThumb).performClick();
        Intent toAddFromChat = started();
        assertEquals(Activity_DD04.class.getName(), toAddFromChat.getComponent().getClassName());
        assertEquals("ADD", toAddFromChat.getStringExtra("PAGE_TARGET"));
    }

    @Test
    public void aNewConsultationStartsFromThePatientPickerUnlessTheDoctorMayNot() throws Exception {
        // find returns the Store's own map, so the put changes the user row directly. The later
        // read of earlier.get("deleted") relies on this too.
        Map<String, String> doctor = server().store().find("users", "id", "1");
        doctor.put("verifyStatus", "1");
        final Activity_DE01 refused = inbox();
        final SharedPreferenceManage prefs =
                new SharedPreferenceManage(refused);
        // With verifyStatus "1", the stored doctor status becomes "1". Pressing "新咨询" then gives
        // the msg123 toast and starts no screen.
        waitFor(() -> prefs.getSharedContent("SHARED_DOCTOR_STATUS").equals("1"));
        visibleWithText(refused.getWindow().getDecorView(), "新咨询").performClick();
        assertEquals(refused.getString(R.string.msg123), ShadowToast.getTextOfLatestToast());
        assertNull(started());

        // A verified doctor with no conversation with 陈小红 yet starts one.
        doctor.put("verifyStatus", "2");
        // Consult 701 is marked deleted and its messages are removed under the Store lock, so this
        // patient has no conversation left.
        Map<String, String> earlier = server().store().find("consults", "sn", "701");
        synchronized (server().store()) {
            earlier.put("deleted", "1");
            server().store().table("messages").removeAll(messages("701"));
        }
        // Logging in again refreshes the stored doctor status to "2" before the tab host is
        // rebuilt. Only consult 702 is left in the inbox.
        logIn("13800000001", "123456");
        waitFor(() -> prefs.getSharedContent("SHARED_DOCTOR_STATUS").equals("2"));
        host = Robolectric.buildActivity(TabHostActivity.class).setup().get();
        final Activity_DE01 screen = tab(host, TabHostPosition.ask);
        waitFor(() -> rows(screen, R.id.consult_view) == 1);
        visibleWithText(screen.getWindow().getDecorView(), "新咨询").performClick();
        Intent toPicker = started();
        // The picker opens with the PC2O page source.
        assertEquals(PageIds.PC2O, toPicker.getSerializableExtra("PAGE_SOURCE"));
        final Activity_DA03 picker = open(Activity_DA03.class, toPicker);
        waitFor(() -> rows(picker, R.id.lvMyNewPatient) > 0);
        picked(picker, "赵强").performClick();
        // Picking the first patient is refused with the msg117 toast. The second patient opens an
        // empty chat, and the first message sent shows up as the inbox row's last text.
        assertEquals(picker.getString(R.string.msg117), ShadowToast.getTextOfLatestToast());
        picked(picker, "陈小红").performClick();
        final Activity_DE02 chat = chat(started());
        waitFor(() -> rows(chat, R.id.consult_listview) == 0);
        type(chat, R.id.et_sendmessage, "您好，牙还疼吗？");
        chat.findViewById(R.id.btn_send).performClick();
        waitFor(() -> rows(chat, R.id.consult_listview) == 1);
        visibleWithText(screen.getWindow().getDecorView(), "刷新").performClick();
        waitFor(() -> visibleTexts(row(screen, R.id.consult_view, 0)).contains("您好，牙还疼吗？"));
        // Sending revived the earlier consult row instead of leaving it deleted: its flag is back
        // to "0".
        assertEquals("0", earlier.get("deleted"));
    }

    /** The picker's row for the patient: a row of the list under the patient's initial. */
    private static View picked(Activity_DA03 picker, String name) {
        // The picker nests lists: each outer row is an initial holding an inner ListView of
        // patients. Rows are built with getView and no recycled view, and an absent name fails the
        // test with an AssertionError.
        ListView initials = (ListView) picker.findViewById(R.id.lvMyNewPatient);
        for (int i = 0; i < initials.getAdapter().getCount(); i++) {
            ListView patients = (ListView) initials.getAdapter().getView(i, null, initials).findViewById(R.id.listView);
            for (int j = 0; j < patients.getAdapter().getCount(); j++) {
                View row = patients.getAdapter().getView(j, null, patients);
                if (visibleWithText(row, name) != null) {
                    return row;
                }
            }
        }
        throw new AssertionError(name + " not in the picker");
    }

    private static ToggleButton toggle(Activity_DE04 screen, int position) {
        // The authority toggle inside the given workplace row.
        return (ToggleButton) row(screen, R.id.lvHospital, position).findViewById(R.id.tgb_Authority);
    }

    /** Opens the authorisation screen from the inbox and waits for the doctor's two workplaces. */
    private Activity_DE04 authorisation(Activity_DE01 inbox) throws Exception {
        // Opens the screen through the inbox's "授权" button; the doctor's two workplaces form the
        // list.
        visibleWithText(inbox.getWindow().getDecorView(), "授权").performClick();
        final Activity_DE04 screen = open(Activity_DE04.class, started());
        waitFor(() -> rows(screen, R.id.lvHospital) == 2);
        return screen;
    }

    /**
     * Pressing finish must show a confirmation with exactly this message. Confirming it must close
     * the screen, and the save is checked after that.
     */
    private static void confirm(Activity_DE04 screen, String message) throws Exception {
        screen.findViewById(R.id.btn_Finish).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(screen::isFinishing);
    }

    @Test
    public void oneWorkplaceAtMostIsAuthorisedForMessagesAndReadsBack() throws Exception {
        Activity_DE01 inbox = inbox();
        Activity_DE04 screen = authorisation(inbox);
        assertEquals(Arrays.asList("阳光口腔", "明星齿科"), Arrays.asList(
                visibleTexts(row(screen, R.id.lvHospital, 0)).get(0), visibleTexts(row(screen, R.id.lvHospital, 1)).get(0)));
        // At first, neither workplace is authorised.
        assertFalse(toggle(screen, 0).isChecked() || toggle(screen, 1).isChecked());
        toggle(screen, 0).performClick();
        // Checking the second workplace unchecks the first, so at most one stays on. The
        // confirmation names it through msg132, and the Store keeps its job id "202".
        toggle(screen, 1).performClick();
        assertFalse(toggle(screen, 0).isChecked());
        assertTrue(toggle(screen, 1).isChecked());
        confirm(screen, String.format(screen.getString(R.string.msg132), "明星齿科"));
        assertEquals("202", server().store().find("users", "id", "1").get("msgAuthJobId"));

        // Reopening reads the saved choice back. Turning it off leaves none checked, which gives
        // msg131, and the Store's msgAuthJobId becomes empty.
        screen = authorisation(inbox);
        assertTrue(toggle(screen, 1).isChecked());
        toggle(screen, 1).performClick();
        assertFalse(toggle(screen, 1).isChecked());
        confirm(screen, screen.getString(R.string.msg131));
        assertEquals("", server().store().find("users", "id", "1").get("msgAuthJobId"));
    }
}
