/*
 * Exercises the my-info tab's head-picture menu and the doctor's card. The first test walks all
 * four menu items by index: camera (1), view (0), gallery (2) and reset (3). It checks each Intent
 * started, that camera and gallery pictures go to the crop screen with the cache file as output,
 * and that the server's photo field follows. A finally block puts the default photo back. The
 * second test checks the card's profile texts, the share dialog on a device without WeChat, and
 * that the QR-code screen draws an image.
 */
package com.zalvoza.com.doctor.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.soundcloud.android.crop.Crop;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zalvoza.com.doctor.CustomerControl.ShareDialog;
import com.zalvoza.com.doctor.R;
import com.zalvoza.com.doctor.tools.HttpUrlTools;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;
import java.util.Map;

public class MeCardTest extends MeScreens {

    /** The crop screen DF01 starts, from the source picture to the cache file it reads back. */
    private static void assertCropOf(Activity me, Uri source) {
        Intent crop = started(com.soundcloud.android.crop.CropImageActivity.class);
        assertEquals(source, crop.getData());
        // The output extra must name tempcor.jpg in the cache dir, because that is the file the
        // crop result handler reads back.
        assertEquals(Uri.fromFile(new File(me.getCacheDir(), "tempcor.jpg")), crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
    }

    @Test
    public void headPictureIsTakenOrPickedThenCroppedAndResetToTheDefault() throws Exception {
        final Map<String, String> doctor = server().store().find("users", "id", "1");
        try {
            logIn("13800000001", "123456");
            Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
            Activity_DF01 me = meTab();
            press(me, "myheadsculpture");
            pickItem(1);
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started(null).getAction());
            // The camera shot's file comes from Media.scanned. Writing an image there makes its
            // file Uri the crop source to expect.
            Uri shot = Uri.fromFile(picture(new File(Media.scanned), 0x336699));
            // The camera result carries no data, so the screen must use the file it chose itself.
            result(me, 20001, Activity.RESULT_OK, null);
            assertCropOf(me, shot);
            // The crop output gets a different fill from the shot, so what is shown and uploaded
            // comes from this file.
            picture(new File(me.getCacheDir(), "tempcor.jpg"), 0x993366);
            result(me, Crop.REQUEST_CROP, Activity.RESULT_OK, null);
            assertTrue(((ImageView) me.findViewById(R.id.mypicture)).getDrawable() instanceof BitmapDrawable);
            waitFor(() -> doctor.get("photo").startsWith("/upload/head/"));

            // The summary and the card show the server's new picture.
            me = meTab();
            press(me, "myheadsculpture");
            pickItem(0);
            // Here the summary joins the domain and photo path directly, while the card below puts
            // a "/" between them.
            assertEquals(HttpUrlTools.BASE_DOMAIN + doctor.get("photo"), started(Activity_CORE01.class).getStringExtra("IMAGEURL"));
            press(me, "btnGoToMyCard_onClick");
            final Activity_DF12 card = open(Activity_DF12.class);
            waitForText(card, "王明");
            press(card, "btnGoToImageZoom_onClick");
            assertEquals(HttpUrlTools.BASE_DOMAIN + "/" + doctor.get("photo"), started(Activity_CORE01.class).getStringExtra("IMAGEURL"));

            press(me, "myheadsculpture");
            pickItem(2);
            assertEquals(Intent.ACTION_PICK, started(null).getAction());
            Media.path = picture(new File(me.getCacheDir(), "gallery/photo.jpg"), 0x669933).getPath();
            result(me, 10001, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
            assertCropOf(me, Uri.fromFile(new File(Media.path)));

            press(me, "myheadsculpture");
            pickItem(3);
            // The reset item makes the server store the default image path.
            waitFor(() -> doctor.get("photo").equals("/images/doctorDefault.png"));
        } finally {
            // Runs even when an assertion fails, so later tests start from the default photo.
            doctor.put("photo", "/images/doctorDefault.png");
        }
    }

    @Test
    public void cardShowsTheProfileAndTheRecognisersAndOffersSharing() throws Exception {
        logIn("13800000001", "123456");
        Activity_DF01 me = meTab();
        press(me, "btnGoToMyCard_onClick");
        final Activity_DF12 card = open(Activity_DF12.class);
        waitForText(card, "张伟");
        List<String> shown = texts(card);
        assertTrue(shown.contains("王明"));
        assertTrue(shown.contains("种植牙 牙周病"));
        assertTrue(shown.contains("阳光口腔"));
        assertTrue(shown.contains("主治医师\n种植牙、牙周治疗\n从事口腔临床工作十年。"));

        // WeChat is not on this device: the dialog's rows are dimmed and send nothing.
        press(card, "btnShare_onClick");
        ShareDialog share = (ShareDialog) ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        // With WeChat absent, the chat row is dimmed to half alpha.
        assertEquals(0.5f, share.findViewById(R.id.line_share_to_chat).getAlpha(), 0f);
        // performClick returns false, so no click listener runs on the moments row.
        assertFalse(share.findViewById(R.id.line_share_to_moments).performClick());
        WXAPIFactory.LocalWXAPI wechat = ReflectionHelpers.getField(card, "api");
        // The card's private WeChat API field has no last request, so nothing was sent.
        assertNull(wechat.lastReq);

        press(me, "btnGoToMyQrCode_onClick");
        final Activity_DF18 qrCode = open(Activity_DF18.class);
        // The QR code appears asynchronously, so the test polls until the ImageView has a
        // drawable.
        waitFor(() -> ((ImageView) qrCode.findViewById(R.id.image_barCode)).getDrawable() != null);
    }
}
