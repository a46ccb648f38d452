package com.zalvoza.com.doctor.Activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.soundcloud.android.crop.Crop;
import com.zalvoza.com.doctor.AppTest;
import com.zalvoza.com.doctor.tools.TabHostPosition;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import javax.imageio.ImageIO;

public class HeadPictureTest extends AppTest {

    @Test
    public void croppedPictureIsUploadedAndServedBack() throws Exception {
        logIn("13800000001", "123456");
        TabHostActivity host = Robolectric.buildActivity(TabHostActivity.class).setup().get();
        final Activity me = tab(host, TabHostPosition.myInfo);
        // The crop screen leaves its result where Activity_DF01 asked it to.
        File cropped = new File(me.getCacheDir(), "tempcor.jpg");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", cropped);
        byte[] picture = Files.readAllBytes(cropped.toPath());
        ReflectionHelpers.callInstanceMethod(Activity.class, me, "onActivityResult",
                ClassParameter.from(int.class, Crop.REQUEST_CROP), ClassParameter.from(int.class, Activity.RESULT_OK),
                ClassParameter.from(android.content.Intent.class, null));
        final Map<String, String> doctor = server().store().find("users", "id", "1");
        waitFor(() -> doctor.get("photo").startsWith("/upload/"));
        assertArrayEquals(picture, served("/" + doctor.get("photo")));
        assertTrue(doctor.get("photo").endsWith(".jpg"));
    }
}
