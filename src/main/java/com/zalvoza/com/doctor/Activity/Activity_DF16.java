/*
 * Lets the user write a publication and attach one photo, taken with the camera or picked from the
 * gallery, then uploads it through WebServiceHelper.doRequestWithFile on an AsyncTask. The
 * fileName field links the photo buttons, onActivityResult and btnPublish_onClick. Each photo
 * source writes a path into it, deleting the photo clears it, and publishing uploads it only when
 * it is non-empty. Leaving the screen with the back button requires a confirmation dialog.
 */
package com.zalvoza.com.doctor.Activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvoza.com.doctor.R;
import com.zalvoza.com.doctor.Utils.CompressPicture;
import com.zalvoza.com.doctor.Utils.WebServiceHelper;
import com.zalvoza.com.doctor.custom.ImageLoaderHelper;
import com.zalvoza.com.doctor.tools.HttpUrlTools;
import com.zalvoza.com.doctor.tools.Utility;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;

/**
 * Form for a new publication with title, content and at most one photo. On completion it
 * broadcasts the action Activity_DF15 listens for, then closes once the server has saved it.
 */
public class Activity_DF16 extends BaseActivity {

    private EditText txtPublishContent;
    private EditText txtPublishTitle;
    /**
     * Created on the main thread in onCreate and handed to WebServiceHelper, so the helper can
     * post work back to the UI thread.
     */
    private Handler handler;
    /**
     * Holds a bare file name while the camera is open. After a photo it holds a full path, either
     * a compressed camera copy or a gallery file. After deletion it holds "", which
     * btnPublish_onClick treats as no photo.
     */
    private String fileName;
    /**
     * fileName as it was before the camera was opened, restored if the camera returns no photo.
     */
    private String fileNameBeforeCamera;
    private TextView btnDelete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.string.title_add_new_publish, R.layout.activity_df16,
                true);
        handler = new Handler();
        txtPublishContent = (EditText) findViewById(R.id.txtPublishContent);
        txtPublishTitle = (EditText) findViewById(R.id.txtPublishTitle);
        btnDelete = (TextView) findViewById(R.id.btnDelete);
    }

    @Override
    public void pageBack_onClick(final View view) {
        new AlertDialog.Builder(Activity_DF16.this).setMessage(getString(R.string.msg013))
                .setPositiveButton(getResources().getString(R.string.btn_confirm), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Activity_DF16.super.pageBack_onClick(view);
                    }
                })
                .setNegativeButton(getResources().getString(R.string.btn_cancel), null).show();
    }

    public void btnTakePhoto_onClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(Activity_DF16.this);
        String[] source = {"拍照", "从相册中选择", "取消"};

        builder.setItems(source, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Item 0 opens the camera and item 1 the gallery; the third item matches neither
                // branch and just closes the dialog.
                if (i == 0) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssS");
                    // Keeps the current photo so a cancelled camera can restore it in
                    // onActivityResult.
                    fileNameBeforeCamera = fileName;
                    fileName = sdf.format(new Date()) + ".jpg";
                    // The camera writes the full-size image to this file in CompressPicture's save
                    // directory; onActivityResult reads it back by fileName.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(CompressPicture.getSavePath(), fileName)));
                    startActivityForResult(intent, 20001);
                } else if (i == 1) {

                    Intent intent = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, 10001);

                }
            }
        });
        builder.show();
    }


    public void btnDeletePhoto_onClick(final View view) {
        new AlertDialog.Builder(Activity_DF16.this).setMessage(getString(R.string.msg079))
                .setPositiveButton(getResources().getString(R.string.btn_confirm), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The clicked view is the delete button itself, so it hides until another
                        // photo is attached.
                        view.setVisibility(View.GONE);
                        // Clearing the name keeps the photo out of the next publish request.
                        fileName = "";

                        BitmapDrawable bd = (BitmapDrawable) getResources().getDrawable(
                                R.drawable.icon_take_pic);
                        ((ImageView) findViewById(R.id.imageViewPublish)).setImageBitmap(bd.getBitmap());
                    }
                })
                .setNegativeButton(getResources().getString(R.string.btn_cancel), null).show();
    }


    /**
     * 发布
     */
    public void btnPublish_onClick(View view) {
        // The title is checked before the content, so an empty title is reported first; nothing is
        // sent unless both checks pass.
        if (pageCheck(txtPublishTitle, R.string.msg082)) {
            if (pageCheck(txtPublishContent, R.string.msg037)) {
                AddPublishTask addPublishTask = new AddPublishTask();
                HashMap<String, String> publishInfo = new HashMap<>();
                publishInfo.put("pubContent", txtPublishContent.getText().toString());
                publishInfo.put("pubTitle", txtPublishTitle.getText().toString());

                ArrayList<String> filePaths = new ArrayList<>();
                // At most one path is sent, so the upload list is empty when no photo is attached.
                if (fileName != null && !"".equals(fileName))
                    filePaths.add(fileName);
                // Parameters are passed positionally to doRequestWithFile as URL, form fields,
                // token and file paths, so this order must match what the helper reads.
                addPublishTask.execute(HttpUrlTools.ADD_PUBLISH, publishInfo, getTokenId(), filePaths);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        // The photo sits at savePath/fileName. fileName is then replaced with the path that
        // getSmallBitmap returns for a copy under a new timestamp name, and that copy is what gets
        // shown and uploaded.
        if (20001 == requestCode
                && resultCode == RESULT_OK) {
            btnDelete.setVisibility(View.VISIBLE);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssS");
            String fileNames = sdf.format(new Date()) + ".jpg";
            CompressPicture.getSmallBitmap(CompressPicture.getSavePath() + "/" + fileName,
                    "/" + fileNames);
            fileName = CompressPicture.getSmallBitmap(CompressPicture.getSavePath()
                    + "/" + fileName, "/" + fileNames);
            ImageLoaderHelper.displayImage(Activity_DF16.this, "file://" + fileName,
                    (ImageView) findViewById(R.id.imageViewPublish));
        } else if (20001 == requestCode) {
            fileName = fileNameBeforeCamera;
        } else if (10001 == requestCode
                && resultCode == RESULT_OK) {
            btnDelete.setVisibility(View.VISIBLE);
            // Reads the image's file path from the MediaStore DATA column of the first row
            // returned for the picked URI, and uses that path directly as the upload file.
            Uri selectedImage = data.getData();
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(selectedImage,
                    filePathColumn, null, null, null);
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            fileName = cursor.getString(columnIndex);
            cursor.close();
            ImageLoaderHelper.displayImage(Activity_DF16.this, "file://" + fileName,
                    (ImageView) findViewById(R.id.imageViewPublish));
        }
    }


    /**
     * Runs the multipart upload off the UI thread; the helper receives the activity context and
     * handler before execute is called.
     */
    class AddPublishTask extends AsyncTask {
        private WebServiceHelper wsHelper = new WebServiceHelper();

        AddPublishTask() {
            wsHelper.setContext(Activity_DF16.this);
            wsHelper.setHandler(handler);
            wsHelper.setProgressBarStyle();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return wsHelper.doRequestWithFile(params);
        }

        @Override
        protected void onPostExecute(Object result) {
            // A failed request or a result other than "OK" is reported and keeps the screen and its
            // input. If anything throws, the catch still sets the result and closes the screen.
            try {
                Intent refreshPublish = new Intent(
                        "com.zalvoza.doctor.ACTION_REFRESH_PUBLISH_LIST");
                // The broadcast is sent before the result is checked, so Activity_DF15 reloads its
                // list even when publishing failed.
                sendBroadcast(refreshPublish);
                super.onPostExecute(result);
                Hashtable<String, Object> returnObject = (Hashtable<String, Object>) result;
                if (returnObject == null || !"OK".equals(returnObject.get("result"))) {
                    Utility.customerToast(R.string.msg_get_message_error);
                    return;
                }
                Utility.customerToast(R.string.msg129);
                // Result code 400 tells the caller that the screen closed after a successful
                // publish.
                setResult(400);
                finish();
            } catch (Exception ex) {
                setResult(400);
                finish();
            }
        }
    }
}
