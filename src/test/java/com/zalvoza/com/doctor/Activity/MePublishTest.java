/*
 * Tests the doctor's publications end to end: the list (DF15), adding with a camera photo (DF16),
 * editing (DF17) and swipe deleting. Each step is checked against the test server's publications
 * table and its stored files. A Media content provider is registered under MediaStore.AUTHORITY
 * before the camera flow runs. picture writes a real JPEG to Media.scanned before the activity
 * result is delivered. keep returns a Runnable that the finally block runs for the publications
 * table.
 */
package com.zalvoza.com.doctor.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;

import com.zalvoza.com.doctor.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Map;

public class MePublishTest extends MeScreens {

    /**
     * The title and content ids are the same on DF16 and DF17, so the add and edit flows share
     * this helper.
     */
    private static void fill(Activity screen, String title, String content) {
        type(screen, R.id.txtPublishTitle, title);
        type(screen, R.id.txtPublishContent, content);
    }

    @Test
    public void publicationsAreAddedWithAPhotoEditedAndSwipeDeleted() throws Exception {
        Runnable restore = keep("publications");
        try {
            Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
            logIn("13800000001", "123456");
            press(meTab(), "btnGoToMyPublish_onClick");
            final Activity_DF15 list = open(Activity_DF15.class);
            waitForText(list, "种植牙术后注意事项");
            // The list shows each publication's time stamp next to its title.
            assertTrue(texts(list).contains("2026-01-05 10:20"));

            press(list, "btnAddNewPublish_onClick");
            final Activity_DF16 add = open(Activity_DF16.class);
            fill(add, "洗牙的好处", "定期洗牙可以预防牙周病。");
            press(add, "btnTakePhoto_onClick");
            // The first item of the list dialog opened by btnTakePhoto is picked. Once the file is
            // written, the result arrives with request code 20001.
            pickItem(0);
            picture(new File(Media.scanned), 0x224466);
            result(add, 20001, Activity.RESULT_OK, null);
            // A publish that fails is reported and keeps the screen with what was typed; the list's reload toasts too.
            Runnable takeBack = refuseToken();
            press(add, "btnPublish_onClick");
            // showedToast looks at every toast shown, so the list's own reload toast, which comes
            // later, cannot hide this one.
            waitFor(() -> ShadowToast.showedToast(string(R.string.msg_get_message_error)));
            takeBack.run();
            assertFalse(add.isFinishing());
            // After the refused publish, the typed title is still in the field, so the second
            // press sends the same publication.
            assertEquals("洗牙的好处", text(add, R.id.txtPublishTitle));
            press(add, "btnPublish_onClick");
            waitFor(add::isFinishing);
            assertEquals(string(R.string.msg129), ShadowToast.getTextOfLatestToast());
            final Map<String, String> added = server().store().find("publications", "title", "洗牙的好处");
            assertEquals("定期洗牙可以预防牙周病。", added.get("content"));
            // The uploaded photo must be stored as a non-empty file under the path saved in the
            // row's image column.
            assertTrue(server().store().files.get("/" + added.get("image")).length > 0);
            waitForText(list, "洗牙的好处");

            // The editor keeps the photo: the shown one goes up again.
            ShadowToast.reset();
            tapRow((ListView) list.findViewById(R.id.lvMyPublish), 0);
            final Activity_DF17 edit = open(Activity_DF17.class);
            assertEquals("定期洗牙可以预防牙周病。", ((EditText) edit.findViewById(R.id.txtPublishContent)).getText().toString());
            String photo = added.get("image");
            fill(edit, "洗牙的三个好处", "定期洗牙可以预防牙周病和口臭。");
            takeBack = refuseToken();
            press(edit, "btnPublish_onClick");
            waitFor(() -> ShadowToast.showedToast(string(R.string.msg_get_message_error)));
            takeBack.run();
            assertFalse(edit.isFinishing());
            press(edit, "btnPublish_onClick");
            waitFor(edit::isFinishing);
            assertEquals(string(R.string.msg129), ShadowToast.getTextOfLatestToast());
            assertEquals("定期洗牙可以预防牙周病和口臭。", added.get("content"));
            // The editor uploads the shown photo again, so the image column moves to a new
            // upload/pub/ path instead of keeping the old one.
            assertTrue(added.get("image").startsWith("upload/pub/") && !added.get("image").equals(photo));
            waitForText(list, "洗牙的三个好处");

            ListView rows = (ListView) list.findViewById(R.id.lvMyPublish);
            // A positive scroll during the drag shows the row slid open and exposed 删除; confirm
            // then answers the dialog.
            assertTrue(swipe(rows, 0) > 0);
            withText(rows.getChildAt(0), "删除").performClick();
            confirm();
            // The test waits until no row with this sn is left in the store before checking that
            // the list no longer shows it.
            waitFor(() -> server().store().find("publications", "sn", added.get("sn")) == null);
            assertFalse(texts(list).contains("洗牙的三个好处"));
            assertTrue(texts(list).contains("种植牙术后注意事项"));

            // A photo given up in the camera leaves the publication without one.
            press(list, "btnAddNewPublish_onClick");
            final Activity_DF16 plain = open(Activity_DF16.class);
            fill(plain, "冷光美白", "美白前请先洗牙。");
            press(plain, "btnTakePhoto_onClick");
            pickItem(0);
            // A cancelled result for request 20001 leaves no photo, so the stored image column is
            // the empty string.
            result(plain, 20001, Activity.RESULT_CANCELED, null);
            press(plain, "btnPublish_onClick");
            waitFor(plain::isFinishing);
            assertEquals("", server().store().find("publications", "title", "冷光美白").get("image"));
        } finally {
            restore.run();
        }
    }
}
