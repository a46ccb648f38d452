package com.zalvoza.com.doctor.Activity;

import android.content.Intent;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zalvoza.com.doctor.AsyncWeb.BatonRestClient;
import com.zalvoza.com.doctor.AsyncWeb.TAsyncResponse;
import com.zalvoza.com.doctor.R;
import com.zalvoza.com.doctor.models.ResponseCommon;
import com.zalvoza.com.doctor.tools.HttpUrlTools;
import com.zalvoza.com.doctor.tools.Utility;
import com.loopj.android.http.RequestParams;

import java.util.List;

/**
 * 扫描推荐医师二维码
 * <p>
 * The camera preview is shown in preview_view; preview frames are decoded one at a time in the
 * background. The decoded text goes to GET_DOCTOR_INFO_BY_BARCODE, and the doctor found opens
 * Activity_DR15 as from the search list (Activity_DR14): same extras plus
 * TRANSFER_RECOMMEND_DOC_INFO. Its RESULT_OK is passed back to Activity_DR12.
 */
public class Activity_DR13 extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private SurfaceView previewView;
    private boolean hasSurface;
    private Camera camera;
    private Camera.Size previewSize;
    /** The last text looked up, so an unknown code is not asked for again on every frame. */
    private String lastText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.string.title_dr12, R.layout.activity_dr13, true);
        previewView = (SurfaceView) findViewById(R.id.preview_view);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SurfaceHolder holder = previewView.getHolder();
        if (hasSurface) {
            openCamera(holder);
        } else {
            holder.addCallback(this);
        }
    }

    @Override
    protected void onPause() {
        closeCamera();
        super.onPause();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (!hasSurface) {
            hasSurface = true;
            openCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    private void openCamera(SurfaceHolder holder) {
        try {
            camera = Camera.open();
            Camera.Parameters parameters = camera.getParameters();
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(parameters);
            }
            previewSize = camera.getParameters().getPreviewSize();
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
            camera.startPreview();
            camera.setOneShotPreviewCallback(this);
        } catch (Exception e) {
            e.printStackTrace();
            closeCamera();
            Utility.customerToast("无法打开相机");
        }
    }

    private void closeCamera() {
        if (camera != null) {
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * Asks the camera for the next preview frame.
     */
    private void requestNextFrame() {
        if (camera != null) {
            camera.setOneShotPreviewCallback(this);
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        new DecodeTask(data, previewSize.width, previewSize.height).execute();
    }

    /**
     * Decodes a QR code from one preview frame (YUV, the luminance plane first, width x height).
     * Returns the text, or null when the frame holds no readable code.
     */
    public static String decode(byte[] data, int width, int height) {
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height,
                0, 0, width, height, false);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
        try {
            return new QRCodeReader().decode(bitmap).getText();
        } catch (ReaderException e) {
            return null;
        }
    }

    /**
     * Looks up the doctor of the scanned code. When none is found, scanning goes on.
     */
    public void handleDecode(String text) {
        if (text.equals(lastText)) {
            requestNextFrame();
            return;
        }
        lastText = text;
        RequestParams params = new RequestParams();
        params.put("barcode", text);
        BatonRestClient.get(this, HttpUrlTools.GET_DOCTOR_INFO_BY_BARCODE, params, new TAsyncResponse<ResponseCommon>() {
            @Override
            public void processData(ResponseCommon data) {
                if (data != null && data.getData() != null && data.getData().size() > 0) {
                    Intent itt = new Intent(Activity_DR13.this, Activity_DR15.class);

                    itt.putExtras(getIntent().getExtras());
                    itt.putExtra("TRANSFER_RECOMMEND_DOC_INFO", data.getData().get(0));

                    lastText = null;
                    startActivityForResult(itt, 65300);
                } else {
                    Utility.customerToast("未找到该二维码对应的医师");
                    requestNextFrame();
                }
            }
        }, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Decodes one frame off the UI thread; a frame without a code asks for the next one.
     */
    private class DecodeTask extends AsyncTask<Void, Void, String> {
        private byte[] data;
        private int width;
        private int height;

        DecodeTask(byte[] data, int width, int height) {
            this.data = data;
            this.width = width;
            this.height = height;
        }

        @Override
        protected String doInBackground(Void... params) {
            return decode(data, width, height);
        }

        @Override
        protected void onPostExecute(String text) {
            // The screen was paused meanwhile: the frame is dropped.
            if (camera == null) {
                return;
            }
            if (text == null) {
                requestNextFrame();
            } else {
                handleDecode(text);
            }
        }
    }
}
