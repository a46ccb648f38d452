/*
 * Checks that a head picture picked from a gallery whose provider gives no file path is cropped
 * from its Uri, uploaded, and served back byte for byte. The test logs in, opens the my-info tab
 * of the tab host, writes a small JPEG into the cache file the crop screen leaves its result in,
 * and then feeds activity results to that tab: a cancelled crop, a picked Uri and a finished crop.
 * It ends by polling the server's user record for an upload path and comparing the served bytes
 * with the file's.
 */
package com.zalvoza.com.doctor.Activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.soundcloud.android.crop.Crop;
import com.soundcloud.android.crop.CropImageActivity;
import com.zalvoza.com.doctor.AppTest;
import com.zalvoza.com.doctor.R;
import com.zalvoza.com.doctor.tools.TabHostPosition;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import javax.imageio.ImageIO;

public class HeadPictureTest extends AppTest {

    @Test
    public void croppedPictureIsUploadedAndServedBack() throws Exception {
        // The upload below changes this user's photo field.
        keepForThisTest("users");
        logIn("13800000001", "123456");
        TabHostActivity host = Robolectric.buildActivity(TabHostActivity.class).setup().get();
        final Activity me = tab(host, TabHostPosition.myInfo);
        // The crop screen leaves its result where Activity_DF01 asked it to.
        File cropped = new File(me.getCacheDir(), "tempcor.jpg");
        // An 8x8 RGB image is enough to make a real JPEG file. Its bytes are read at once so they
        // can be compared with what the server later serves.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", cropped);
        byte[] picture = Files.readAllBytes(cropped.toPath());
        // A crop given up keeps the picture shown.
        ImageView shown = (ImageView) me.findViewById(R.id.mypicture);
        Drawable before = shown.getDrawable();
        // A cancelled crop comes with null data. assertSame checks that the very same Drawable
        // instance stays shown, not just an equal one.
        result(me, Crop.REQUEST_CROP, Activity.RESULT_CANCELED, null);
        assertSame(before, shown.getDrawable());
        // A gallery picture whose provider gives no file path is cropped from its Uri.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        // With a null path the provider reports no file for the picked Uri, so the crop screen
        // must be started with the content Uri itself.
        Media.path = null;
        Uri picked = Uri.parse("content://media/external/images/media/9");
        result(me, 10001, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(picked, started(CropImageActivity.class).getData());
        // The crop result carries no Intent, so the screen has to read the cache file on its own.
        result(me, Crop.REQUEST_CROP, Activity.RESULT_OK, null);
        final Map<String, String> doctor = server().store().find("users", "id", "1");
        // The upload runs in the background, so the test polls until the photo field turns into an
        // upload path.
        waitFor(() -> doctor.get("photo").startsWith("/upload/"));
        // The served bytes must equal the written file exactly.
        assertArrayEquals(picture, served("/" + doctor.get("photo")));
        assertTrue(doctor.get("photo").endsWith(".jpg"));
    }
}
