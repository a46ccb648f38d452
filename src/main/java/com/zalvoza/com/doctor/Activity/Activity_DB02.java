/*
 * Uploads a visit result that the previous screen prepared as a ClinicResultEntity, together with
 * photos the user adds on this screen. The entity arrives as JSON in TRANSFER_DATA_KEY and
 * btnFinishInput_onClick posts its fields through a background task. Photos reach filePaths
 * through onActivityResult and go ahead of the empty entry that ends the list. On a successful
 * upload the local pictures are renamed to server names, and the screen either finishes with
 * RESULT_OK or opens Activity_DB03 and relays its outcome as 600 or 601.
 */
package com.zalvoza.com.doctor.Activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.zalvoza.com.doctor.Interface.GridViewInterface;
import com.zalvoza.com.doctor.R;
import com.zalvoza.com.doctor.Utils.CompressPicture;
import com.zalvoza.com.doctor.Utils.WebServiceHelper;
import com.zalvoza.com.doctor.adapter.Adapter_CORE03;
import com.zalvoza.com.doctor.custom.CustomerGridview;
import com.zalvoza.com.doctor.models.ClinicResultEntity;
import com.zalvoza.com.doctor.tools.HttpUrlTools;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

public class Activity_DB02 extends BaseActivity implements GridViewInterface {

    private ClinicResultEntity clinicResult;
    private Handler handler;
    private CustomerGridview gridView;//网格显示缩略图
    private Adapter_CORE03 takePhoneGridViewAdapter;//适配器
    /**
     * Camera file name, set just before the camera starts and read back for request 10002.
     */
    private String takePhotoImageName;
    /**
     * Grid contents and upload list; it always ends with an empty string, which onActivityResult
     * removes before appending pictures and restores afterwards.
     */
    private ArrayList<String> filePaths = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState, R.string.title_record_result,
                R.layout.activity_db02, true);
        // Parses the JSON extra once; every upload field below is read from this object.
        clinicResult = gson.fromJson(getIntent().getStringExtra("TRANSFER_DATA_KEY"), ClinicResultEntity.class);
        takePhoneGridViewAdapter = new Adapter_CORE03(this,
                filePaths);
        handler = new Handler();
        //获取页面控件
        gridView = (CustomerGridview) findViewById(R.id.gvClinicPic);
        //把要显示的图片文件路径添加到参数List
        filePaths.add("");
        gridView.setAdapter(takePhoneGridViewAdapter);
        takePhoneGridViewAdapter.notifyDataSetChanged();
        gridView.setExpanded(true);
    }


    /**
     * Disables the button for good, because every upload outcome either finishes the screen or
     * opens Activity_DB03. Apart from the pictures, all form fields come from clinicResult.
     */
    public void btnFinishInput_onClick(View view) {
        view.setEnabled(false);
        HashMap<String, String> postData = new HashMap<String, String>();
        postData.put("visitDate", clinicResult.getClinic_date());
        postData.put("visitType", clinicResult.getClinic_type());
        postData.put("jobId", clinicResult.getClinic_place_id());
        postData.put("mobile", clinicResult.getClinic_phone());
        postData.put("visitItemId", clinicResult.getClinic_item_Id());
        postData.put("visitItemContent", clinicResult.getClinic_content());
        postData.put("illness", clinicResult.getDisease_content());
        postData.put("visitResult", clinicResult.getClinic_content());
        postData.put("patientId", clinicResult.getClinic_patientID());
        postData.put("patientRemark", clinicResult.getClinic_patientRemark());
        postData.put("patientName", clinicResult.getClinic_Name());
        postData.put("patientId", clinicResult.getClinic_patientID());
        postData.put("visitReturn", clinicResult.getClinic_feedback());
        postData.put("bookSn", clinicResult.getBookSn());
        AddClinicResultTask addClinicResultTask = new AddClinicResultTask();
        // Positional arguments for doRequestWithFile: URL, fields, token and the picture list with
        // its trailing empty entry.
        addClinicResultTask.execute(HttpUrlTools.BOOK_ADD_CLINIC_RESULT, postData, getTokenId(), filePaths);
    }


    @Override
    public void startActivityForResultCustomer(Intent intent, int requestCode, String fileName) {
        takePhotoImageName = fileName;
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void pageBack_onClick(View view) {
        // 0 is the value of RESULT_CANCELED.
        setResult(0);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Unlike Activity_DB01, a non-OK result leaves the picture list as it was instead of
        // closing the screen.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 10002 || requestCode == 10003) {
                filePaths.remove(filePaths.size() - 1);
            }
            if (10003 == requestCode) {
                String[] pic_path = data.getStringArrayExtra("all_path");
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssS");
                for (int i = 0; i < pic_path.length; i++) {
                    String fileName = sdf.format(new Date());
                    // Only pictures for which getSmallBitmap returns a non-empty string are
                    // listed; each gets a new timestamped name in the save directory.
                    if (!(CompressPicture.getSmallBitmap(pic_path[i], "/" + fileName + ".jpg").equals(""))) {
                        filePaths.add(CompressPicture.getSavePath() + "/" + fileName + ".jpg");
                    }
                }

            }
            if (requestCode == 10002) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssS");
                String fileName = sdf.format(new Date());
                File file = new File(CompressPicture.getSavePath() + "/" + takePhotoImageName);
                // The camera path is listed whenever the shot file exists, without checking what
                // getSmallBitmap returns.
                if (file.exists()) {
                    CompressPicture.getSmallBitmap(CompressPicture.getSavePath() + "/" + takePhotoImageName, "/" + fileName + ".jpg");
                    filePaths.add(CompressPicture.getSavePath() + "/" + fileName + ".jpg");
                }
            }
            if (requestCode == 10002 || requestCode == 10003) {
                filePaths.add("");
                takePhoneGridViewAdapter.notifyDataSetChanged();
                gridView.setExpanded(true);
            }
        }
        // Return from Activity_DB03: 600 when it ended with RESULT_OK, 601 for any other result,
        // with no extras.
        if (requestCode == 11000) {
            if (resultCode == RESULT_OK) {
                setResult(600);
                finish();
            } else {
                setResult(601);
                finish();
            }
        }
    }

    /**
     * Same upload flow as in Activity_DB01, except that a failed result is handled first and the
     * patient code comes from clinicResult.
     */
    class AddClinicResultTask extends AsyncTask {
        WebServiceHelper wsHelper;

        AddClinicResultTask() {
            wsHelper = new WebServiceHelper();
            wsHelper.setContext(Activity_DB02.this);//context为当前上下文环境
            wsHelper.setHandler(handler);
            wsHelper.setProgressBarStyle();
        }

        @Override
        protected Object doInBackground(Object... params) {
            return wsHelper.doRequestWithFile(params);
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(Object o) {
            try {
                super.onPostExecute(o);
                Hashtable returnValue = (Hashtable) o;
                // Any result other than OK closes the screen with 400 before the patient code is
                // read; a missing key or a non-Hashtable result throws into the catch instead.
                if ((returnValue.get("result").toString()).equals("OK")) {
                    // rename the uploaded local pictures to the names assigned by the server
                    Hashtable<String, String> picImages = (Hashtable<String, String>) returnValue.get("arrImgs");
                    for (Iterator iter = picImages.entrySet().iterator(); iter.hasNext(); ) {
                        Map.Entry m = (Map.Entry) iter.next();
                        File file = new File(CompressPicture.getSavePath() + "/" + (String) m.getKey());
                        File newFile = new File(CompressPicture.getSavePath() + "/" + (String) m.getValue());
                        file.renameTo(newFile);
                    }
                } else {
                    setResult(400);
                    finish();
                    return;
                }
                // A non-empty patientCd other than "0" opens Activity_DB03 under request 11000,
                // passing clinicResult's patient id as PATIENT_CODE rather than the returned code.
                if (returnValue.get("patientCd") != null && !returnValue.get("patientCd").equals("0") && !returnValue.get("patientCd").equals("")) {
                    String clinicId = (String) returnValue.get("visitSn");
                    Intent intent = new Intent(Activity_DB02.this, Activity_DB03.class);
                    intent.putExtra("CLINIC_SN", clinicId);
                    intent.putExtra("PATIENT_CODE", clinicResult.getClinic_patientID());
                    startActivityForResult(intent, 11000);
                } else {
                    // Otherwise the new visitSn goes back to the caller under TRANSFER_DATA_KEY
                    // only.
                    Intent transferData = new Intent();
                    transferData.putExtra("TRANSFER_DATA_KEY", (String) returnValue.get("visitSn"));
                    setResult(RESULT_OK, transferData);
                    finish();
                }
            } catch (Exception ex) {
                setResult(400);
                finish();
            }

        }
    }
}
