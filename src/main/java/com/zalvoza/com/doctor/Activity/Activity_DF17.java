/*
 * Edits an existing publish entry that arrives as JSON in the intent, then sends the changes to
 * the server. It prefills the title and content, shows the entry's server image, and lets the user
 * replace that image from the camera or gallery or clear it. The shared field fileName is the
 * local path of the image to upload, and an empty value means no image is sent. The flag
 * reLoadImage records whether fileName already points to a user-chosen file. While it is false,
 * publishing first downloads the server image to fileName. AddPublishTask posts the form and file,
 * broadcasts a refresh action and, on "OK", finishes with result 400.
 */
package com.zalvoza.com.doctor.Activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.zalvoza.com.doctor.R;
import com.zalvoza.com.doctor.tools.Utility;
import com.zalvoza.com.doctor.Utils.CompressPicture;
import com.zalvoza.com.doctor.Utils.WebServiceHelper;
import com.zalvoza.com.doctor.custom.ImageLoaderHelper;
import com.zalvoza.com.doctor.models.ResponseEntity;
import com.zalvoza.com.doctor.tools.HttpUrlTools;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;

public class Activity_DF17 extends BaseActivity {

    private Handler handler;
    private EditText txtPublishContent;
    private EditText txtPublishTitle;
    /**
     * Local path of the image to upload. onCreate sets it to the save path plus the last segment
     * of the server path, so "up/a/b.jpg" becomes savePath + "/b.jpg". Delete sets it to "", and a
     * capture or pick replaces it.
     */
    private String fileName;
    /**
     * Chosen before the camera starts so onActivityResult can find the file the camera wrote.
     */
    private String cameraFileName;
    private ResponseEntity entity;
    /**
     * False until the user captures or picks a picture, so an untouched entry re-uploads its
     * downloaded server image.
     */
    private Boolean reLoadImage = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.string.title_publish_detail, R.layout.activity_df17, true);
        handler = new Handler();
        txtPublishContent = (EditText) findViewById(R.id.txtPublishContent);
        txtPublishTitle = (EditText) findViewById(R.id.txtPublishTitle);
        // COLUMN4 is the image path relative to BASE_DOMAIN, COLUMN3 the content, COLUMN6 the
        // title, and COLUMN5 is sent back as pubSn.
        entity = gson.fromJson(getIntent().getStringExtra("TRANSFER_DATA_KEY"), ResponseEntity.class);
        if (entity.getCOLUMN4() != null && !entity.getCOLUMN4().equals("")) {
            String[] fileNamesSegments = entity.getCOLUMN4().split("/");
            fileName = fileNamesSegments[fileNamesSegments.length - 1];
            fileName = CompressPicture.getSavePath() + "/" + fileName;
        }
        // A path containing "default" in any letter case hides the delete button.
        if (entity.getCOLUMN4() != null && entity.getCOLUMN4().toLowerCase().contains("default")) {
            findViewById(R.id.btnDelete).setVisibility(View.GONE);
        }
        ImageLoaderHelper.displayImage(this, HttpUrlTools.BASE_DOMAIN + "/" + entity.getCOLUMN4(), ((ImageView) findViewById(R.id.imageViewPublish)));
        txtPublishContent.setText(entity.getCOLUMN3());
        txtPublishTitle.setText(entity.getCOLUMN6());
    }


    /**
     * Item 0 opens the camera with request 20001, item 1 opens the gallery with 10001, and item 2
     * only closes the dialog.
     */
    public void btnTakePhoto_onClick(final View view) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String[] source = new String[]{"拍照", "从相册中选择", "取消"};
        builder.setItems(source, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    /*
                     * 定义一个Intent对象，设置动作为拍照
					 */

                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					/*
					 * 指定存储路径，这样就可以保存原图了
					 */
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssS");
                    // The name carries the time down to milliseconds, so each capture gets its own
                    // file.
                    cameraFileName = sdf.format(new Date()) + ".jpg";
                    intent.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(new File(CompressPicture
                                    .getSavePath(), cameraFileName)));
                    startActivityForResult(intent, 20001);
                } else if (which == 1) {
					/* 调用本地图库 */
                    Intent intent = new Intent(Intent.ACTION_PICK,
                            android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, 10001);
                }
            }
        });

        builder.show();

    }

    public void btnDeletePhoto_onClick(final View view) {
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.msg079))
                .setPositiveButton(
                        getResources().getString(R.string.btn_confirm),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // The view here is the delete button itself. Clearing fileName
                                // makes btnPublish_onClick send an empty file list, and the
                                // placeholder icon replaces the preview.
                                view.setVisibility(View.GONE);
                                fileName = "";
                                BitmapDrawable drawable = (BitmapDrawable) getResources().getDrawable(R.drawable.icon_take_pic);
                                ((ImageView) findViewById(R.id.imageViewPublish)).setImageBitmap(drawable.getBitmap());
                            }
                        })
                .setNegativeButton(getResources().getString(R.string.btn_cancel), null).show();
    }

    @Override
    public void pageBack_onClick(final View view) {
        // Leaving the screen needs confirmation, and only the confirm button runs the base back
        // behaviour.
        new AlertDialog.Builder(this).setMessage(getString(R.string.msg013)).setPositiveButton(
                getResources().getString(R.string.btn_confirm), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Activity_DF17.super.pageBack_onClick(view);
                    }
                }).setNegativeButton(getResources().getString(R.string.btn_cancel), null).show();
    }

    public void btnPublish_onClick(View view) {
        // The title is checked before the content, and the first failing check stops the publish.
        if (!pageCheck(txtPublishTitle, R.string.msg082)) {
            return;
        }
        if (!pageCheck(txtPublishContent, R.string.msg037)) {
            return;
        }
        AddPublishTask addPublishTask = new AddPublishTask();
        HashMap<String, String> postData = new HashMap<String, String>();
        postData.put("pubContent", txtPublishContent.getText().toString());
        postData.put("pubTitle", txtPublishTitle.getText().toString());
        postData.put("pubSn", entity.getCOLUMN5());

        ArrayList<String> filePaths = new ArrayList<String>();
        // A non-empty fileName leads to one of two cases. If reLoadImage is true, the user's file
        // is uploaded as is. Otherwise the server image is downloaded and written to fileName as
        // JPEG at quality 100, and that file is uploaded. If the download or the write fails, the
        // method returns without a request or message.
        if (fileName != null && !fileName.equals("")) {
            if (!reLoadImage) {
                // loadImageSync blocks the calling thread, here the UI thread, until the image
                // loads.
                Bitmap bitmap = ImageLoaderHelper.getImageLoader().loadImageSync(HttpUrlTools.BASE_DOMAIN + "/" + entity.getCOLUMN4());
                if (bitmap == null) {
                    return;
                }
                FileOutputStream outputStream = null;
                boolean saved = false;
                try {
                    File file = new File(fileName);
                    outputStream = new FileOutputStream(file);
                    saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);// 把数据写入文件
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                // The stream is flushed and closed in its own try so the file is released even
                // when compress returned false.
                try {
                    if (outputStream != null) {
                        outputStream.flush();
                        outputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (!saved) {
                    return;
                }
            }
            filePaths.add(fileName);

        }
        // The arguments are URL, form fields, token and file paths, in that order, and
        // doInBackground passes them on as one array.
        addPublishTask.execute(HttpUrlTools.UPDATE_PUBLISH, postData, getTokenId(), filePaths);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        // The full-size photo at save path + cameraFileName is compressed into a new timestamped file.
        // fileName then holds the path that getSmallBitmap returns.
        if (20001 == requestCode && resultCode == RESULT_OK) {
            findViewById(R.id.btnDelete).setVisibility(View.VISIBLE);
            reLoadImage = true;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssS");
            String fileNames = sdf.format(new Date()) + ".jpg";
            fileName = CompressPicture.getSmallBitmap(CompressPicture
                    .getSavePath() + "/" + cameraFileName, "/" + fileNames);
            ImageLoaderHelper.displayImage(this, "file://" + fileName, ((ImageView) findViewById(R.id.imageViewPublish)));
        } else if (10001 == requestCode && resultCode == RESULT_OK) {
            findViewById(R.id.btnDelete).setVisibility(View.VISIBLE);
            reLoadImage = true;
					/* 响应本地图库 */
            Uri selectedImage = data.getData();
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(selectedImage,
                    filePathColumn, null, null, null);
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            fileName = cursor.getString(columnIndex);
            cursor.close();
            // 这个图片可能很大，如果直接显示Image_bitmap可能会Cause Out Of Memory
            ImageLoaderHelper.displayImage(this, "file://" + fileName, ((ImageView) findViewById(R.id.imageViewPublish)));
        }
    }

    /**
     * The helper gets the activity, the shared handler and the progress bar style before execute
     * runs the request.
     */
    class AddPublishTask extends AsyncTask {

        private WebServiceHelper wsHelper;

        AddPublishTask() {
            this.wsHelper = new WebServiceHelper();
            this.wsHelper.setContext(Activity_DF17.this);
            this.wsHelper.setHandler(handler);
            this.wsHelper.setProgressBarStyle();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return this.wsHelper.doRequestWithFile(params);
        }

        @Override
        protected void onPostExecute(Object obj) {
            try {
                // The list refresh is broadcast before the result is checked, so it is sent on
                // failure as well.
                Intent myIntent = new Intent("com.zalvoza.doctor.ACTION_REFRESH_PUBLISH_LIST");
                sendBroadcast(myIntent);
                super.onPostExecute(obj);
                Hashtable<String, Object> returnObject = (Hashtable<String, Object>) obj;
                // A failed request (null) or a result other than "OK" is reported and keeps the
                // screen and its input.
                String resultString = returnObject == null ? "" : returnObject.get("result").toString();
                if (resultString.equals("OK")) {
                    Utility.customerToast(R.string.msg129);
                    // Success finishes with result code 400 for the calling screen.
                    Activity_DF17.this.setResult(400);
                    Activity_DF17.this.finish();
                } else {
                    Utility.customerToast(R.string.msg_get_message_error);
                }
            } catch (Exception e) {
                // This runs on any exception, such as a result that is not a Hashtable, or a
                // missing "result" key. It also finishes the activity, with result code 400.
                Activity_DF17.this.setResult(400);
                Activity_DF17.this.finish();
            }

        }
    }


}
