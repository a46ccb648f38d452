/*
 * Turns the doctor's own profile into a QR image: onCreate starts the profile task, and its
 * onPostExecute builds the page address and passes it to createQrCode. The resulting bitmap is put
 * into the image view. The requested size is 240 dp converted to pixels by SwipeCreater.dp2px, so
 * the code is asked for in density-independent units and not in raw pixels.
 */
package com.zalvoza.com.doctor.Activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zalvoza.com.doctor.BatonCore.BaseAsyncTask;
import com.zalvoza.com.doctor.BatonCore.SwipeCreater;
import com.zalvoza.com.doctor.R;
import com.zalvoza.com.doctor.models.DoctorInfoResponse;
import com.zalvoza.com.doctor.tools.HttpUrlTools;
import com.zalvoza.com.doctor.tools.Utility;

import java.util.HashMap;
import java.util.Map;

/**
 * <p><pre>
 * <b>操作</b>
 * <li>	DF18:
 *
 * <b>功能</b>
 * <li>	我的二维码
 * </pre>
 * Shows a QR code of the doctor page address that the clinic card (Activity_DF12) shares:
 * GET_WEIXIN_DOCTOR_DETAIL + the doctor id (data.COLUMN1 of READ_INFORMATION).
 */
public class Activity_DF18 extends BaseActivity {

    private ImageView imageBarCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.string.title_my_qrcode, R.layout.activity_df18, true);

        imageBarCode = (ImageView) findViewById(R.id.image_barCode);
        // The task starts only after imageBarCode is looked up, because onPostExecute writes into
        // it.
        new GetMyInFormationTask(this).execute();
    }

    /**
     * Loads the doctor's own profile, as Activity_DF12 does. A null result leaves the picture
     * empty.
     */
    public class GetMyInFormationTask extends BaseAsyncTask {

        public GetMyInFormationTask(Context context) {
            super(context, HttpUrlTools.READ_INFORMATION, DoctorInfoResponse.class);
        }

        @Override
        protected void onPostExecute(Object result) {
            // The cast relies on the result having the class passed to super in the constructor.
            DoctorInfoResponse doctorInfoResponse = (DoctorInfoResponse) result;
            if (doctorInfoResponse != null) {
                try {
                    imageBarCode.setImageBitmap(createQrCode(
                            HttpUrlTools.GET_WEIXIN_DOCTOR_DETAIL + doctorInfoResponse.getData().getCOLUMN1(),
                            SwipeCreater.dp2px(240, Activity_DF18.this)));
                } catch (WriterException e) {
                    e.printStackTrace();
                    // On an encoding failure the image stays empty and only the toast tells the
                    // user.
                    Utility.customerToast("二维码生成失败");
                }
            }
        }
    }

    /**
     * Black-on-white QR code of the text, size x size pixels.
     */
    private static Bitmap createQrCode(String text, int size) throws WriterException {
        Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
        // UTF-8 lets any non-ASCII characters in the address encode correctly.
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // A margin of one module gives a narrower quiet zone than the library's default of four,
        // so more of the image is code.
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, hints);

        // Width and height are read back from the matrix, because the writer can return a matrix
        // larger than the requested size when the code needs more modules.
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Pixels are stored row by row: with a width of 600, the point x 5, y 2 goes to
                // index 2 * 600 + 5 = 1205.
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The stride equals the width because the pixel array has no padding between rows.
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
