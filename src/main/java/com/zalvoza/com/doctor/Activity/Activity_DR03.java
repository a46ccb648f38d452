/*
 * Collects pictures into a grid and, when the finish button is pressed, uploads them with form
 * data in a background task. If the PAGE_SOURCE extra is PageIds.PV2R, the upload is a full doctor
 * registration; otherwise it is a status update with pictures only. The filePaths list is one
 * instance shared by the grid adapter and the upload task, and its last element is always an
 * empty-string "add" placeholder. After a successful registration, the response is cached in
 * shared preferences, a JPush alias is set through mHandler, and Activity_DR05 is opened; the
 * status path returns RESULT_OK instead.
 */
package com.zalvoza.com.doctor.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.zalvoza.com.doctor.BatonCore.BaseAsyncTask;
import com.zalvoza.com.doctor.BatonCore.SharedPreferenceManage;
import com.zalvoza.com.doctor.Core.WebServiceUploadFileService;
import com.zalvoza.com.doctor.Interface.GridViewInterface;
import com.zalvoza.com.doctor.R;
import com.zalvoza.com.doctor.Utils.CompressPicture;
import com.zalvoza.com.doctor.adapter.Adapter_CORE03;
import com.zalvoza.com.doctor.custom.CustomerGridview;
import com.zalvoza.com.doctor.models.PageIds;
import com.zalvoza.com.doctor.models.RegisterModel;
import com.zalvoza.com.doctor.models.ResponseCommon;
import com.zalvoza.com.doctor.models.ResponseEntity;
import com.zalvoza.com.doctor.tools.HttpUrlTools;
import com.zalvoza.com.doctor.tools.Utility;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;

public class Activity_DR03 extends BaseActivity implements GridViewInterface {
    private CustomerGridview gridViewImageGallery;
    private Adapter_CORE03 takePhoneGridViewAdapter;
    /**
     * Chooses the page title, the request URL and what happens after success; it is true only when
     * PAGE_SOURCE is PV2R.
     */
    private Boolean isFromLoginPage = false;
    /**
     * Real picture count is size() - 1 because of the trailing placeholder, e.g. [a.jpg, ""] holds
     * one picture.
     */
    public ArrayList<String> filePaths = new ArrayList<>();

    private RegisterModel registerModel;
    /**
     * Camera output file name, kept between launching the camera and onActivityResult.
     */
    private String takePhoneFileName;
    /**
     * Set only on the registration path, so a failed upload re-enables the button only there.
     */
    private View finishButton;

    private static final int MSG_SET_ALIAS = 1001;

    private String TAG = "JPUSH LOG:";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //差异参数初始化
        getPageTransferData();
        // getPageTransferData must run first, because the title passed here depends on
        // isFromLoginPage.
        super.onCreate(savedInstanceState, isFromLoginPage? R.string.title_register : R.string.title_info_verify, R.layout.activity_dr03 , true);
        gridViewImageGallery = (CustomerGridview)findViewById(R.id.gvClinicPic);
        initAdapter();
    }

    private void getPageTransferData()
    {
        Intent intent = getIntent();
        PageIds referencePage = (PageIds)intent.getSerializableExtra("PAGE_SOURCE");
        if (referencePage!=null && referencePage == PageIds.PV2R)
        {
            isFromLoginPage = true;
        }
    }

    private void initAdapter()
    {
        // Seeds the list with the placeholder, which onActivityResult removes and re-adds so it
        // stays last.
        filePaths.add(""); //+号
        takePhoneGridViewAdapter = new Adapter_CORE03(this,filePaths, 2);
        gridViewImageGallery.setAdapter(takePhoneGridViewAdapter);
    }

    /**
     * 用户点击完成按钮
     */
    public void btnFinish_onClick(View view) {
        Handler actionHandler = new Handler();
        // A size below 2 means only the placeholder is present, e.g. [""] shows msg127 and uploads
        // nothing.
        if (filePaths == null || filePaths.size() < 2)
        {
            Utility.customerToast(R.string.msg127);
            return;
        }

        if (isFromLoginPage)
        {
            //true (医生注册)
            //设置按钮失效 防止用户连续点击
            finishButton = view;
            // Disabled until onPostExecute, which re-enables it only when the request fails.
            view.setEnabled(false);
            HashMap<String, String> hmPostData = new HashMap<String, String>();
            // Kept in a field because onPostExecute later reads the mobile number from it for the
            // alias and preferences.
            registerModel = gson.fromJson(getIntent().getStringExtra("TRANSFER_DATA_KEY"), RegisterModel.class);
            hmPostData.put("doctorName", registerModel.getDoctorName());
            hmPostData.put("password" , registerModel.getPassWord());
            hmPostData.put("mobile" , registerModel.getMobile());
            hmPostData.put("orgId" , registerModel.getOrgId());
            hmPostData.put("orgName" , registerModel.getOrgName());
            hmPostData.put("cityId" , registerModel.getCity());
            hmPostData.put("province" , registerModel.getProvince());
            hmPostData.put("address" , registerModel.getAddress());
            hmPostData.put("jobType" , registerModel.getRoleId());
            hmPostData.put("tel" , registerModel.getTel());

            // devType is a fixed value, and devSn is taken from the device's local MAC address.
            hmPostData.put("devType", "2");
            hmPostData.put("devSn", Utility.getLocalMacAddress(this));
            DoctorRegisterTask registerTask = new DoctorRegisterTask(this,HttpUrlTools.REGISTER_DOCTOR, hmPostData, filePaths, actionHandler);
            registerTask.execute();
        }
        else
        {
            //false (已注册未认证用户)
            HashMap<String, String> hmPostData = new HashMap<String, String>();
            // Sends no form fields, only the picture list.
            DoctorRegisterTask registerTask = new DoctorRegisterTask(this,HttpUrlTools.WRITE_MODIFY_DOCTOR_STATUS, hmPostData, filePaths, actionHandler);
            registerTask.execute();
        }
    }

    /**
     * Inner, non-static class so onPostExecute can read isFromLoginPage, registerModel and
     * finishButton and start activities.
     */
    public class DoctorRegisterTask extends BaseAsyncTask {

        private String m_RequestUrl;
        private HashMap<String, String> m_PostData;
        private ArrayList<String> m_PostFile;
        private Context m_Context;
        private WebServiceUploadFileService service;
        private Handler m_Handler;

        public DoctorRegisterTask(Context context,
                                  String requestUrl, HashMap<String, String> postData,
                                  ArrayList<String> postFile, Handler handler) {
            super(context, requestUrl);
            this.m_PostData = postData;
            this.m_PostFile = postFile;
            this.m_Context = context;
            this.m_RequestUrl = requestUrl;
            this.m_Handler = handler;
            // The service is created here, on the thread that builds the task, with the activity's
            // handler.
            service = new WebServiceUploadFileService(m_Context,m_RequestUrl,m_Handler);
            service.setProgressBarStyle();
        }

        @Override
        protected Object doInBackground(Object... params) {
            // The steps run in this order: network setup, then form fields, then files, then the
            // request. The result is cast to ResponseCommon in onPostExecute.
            service.initNetWork();
            service.AddPostData(m_PostData);
            service.AddPostFile(m_PostFile);
            Object result = service.doRequest();
            return result;
        }

        @Override
        protected void onPostExecute(Object result) {
            ResponseCommon r = (ResponseCommon) result;
            // Success requires a non-null response whose result is exactly "OK"; anything else
            // falls to the button re-enable branch.
            if (r != null && r.getResult().equals("OK")) {
                if (isFromLoginPage)
                {
                    //注册
                    setAlias(registerModel.getMobile());
                    //初始化数据  随访模版 就诊机构
                    ArrayList<ResponseEntity> clinic_item_lst = r.getVisitItemLst();
                    ArrayList<ResponseEntity> work_place_lst =  r.getOrgLst();
                    ArrayList<ResponseEntity> return_visit_lst = r.getVisitReturnLst();
                    SharedPreferenceManage shared = new SharedPreferenceManage(  Activity_DR03.this);
                    // Stores the token from the response in the per-user preferences.
                    shared.modifyTokenId(r.getTokenId());
                    // 初始化工作单位列表
                    shared.updateShared("SHARED_PREFERENCE_WORK_PLACE", gson.toJson(work_place_lst));
                    // 初始化随访回执模板
                    shared.updateShared("SHARED_PREFERENCE_VISIT_RETURN", gson.toJson(return_visit_lst));
                    // 初始化处方项模板
                    shared.updateShared("SHARED_PREFERENCE_CLINIC_ITEM", gson.toJson(clinic_item_lst));
                    // 初始化工作科室为第一个
                    shared.updateShared(Activity_DA01.EXT_WORKPLACE_VALUE,work_place_lst.get(0).getCOLUMN1());
                    // The first workplace in the response becomes the default value and text.
                    shared.updateShared(Activity_DA01.EXT_WORKPLACE_TEXT,work_place_lst.get(0).getCOLUMN2());
                    shared.updateShared(Activity_DA01.EXT_DISPLAY_PERIOD,"1个月");
                    // 清除随访开始日期；随访日期段按“1个月”计算，即值为“4”
                    shared.removeSharedPreferenceItem(Activity_DA01.EXT_START_DATE);
                    // The display period is stored together with its numeric value, and any
                    // earlier start date is removed first.
                    shared.updateShared(Activity_DA01.EXT_DISPLAY_PERIOD_VALUE,"4");
                    shared.updateShared("SHARED_MOBILE",registerModel.getMobile());

                    //保存idurl
                    shared.updateShared("SHARED_ID_URL",r.getIdUrl());

                    //如果登录成功 则更新全局数据
                    SharedPreferenceManage globalShared = new SharedPreferenceManage(Activity_DR03.this,true);
                    // This second preferences instance is built with true. It receives the mobile
                    // number, and any stored SHARED_PASSWORD is removed from it.
                    globalShared.updateShared("SHARED_MOBILE", registerModel.getMobile());
                    globalShared.removeSharedPreferenceItem("SHARED_PASSWORD");
                    Intent gotoNextPage=new Intent(Activity_DR03.this,Activity_DR05.class);
                    // This is the same check btnFinish passed before starting the task, because
                    // m_PostFile is the shared filePaths list.
                    if (m_PostFile != null && m_PostFile.size() >= 2)
                    {
                        gotoNextPage.putExtra("TRANSFER_DATA_KEY","TRUE");
                    }
                    else
                    {
                        gotoNextPage.putExtra("TRANSFER_DATA_KEY","FALSE");
                    }
                    startActivity(gotoNextPage);
                }
                else
                {
                    //返回上一页
                    setResult(RESULT_OK);
                    // Status path: reports RESULT_OK to the caller and closes this page.
                    finish();
                }
            } else if (finishButton != null) {
                // Failure leaves the user on the page with the button usable again.
                finishButton.setEnabled(true);
            }
        }

    }

    @Override
    public void startActivityForResultCustomer(Intent intent, int requestCode,String takePhotoFileName) {
        // Lets the camera branch of onActivityResult find the captured file by name.
        this.takePhoneFileName = takePhotoFileName;
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //-1 代表+号的位置
        filePaths.remove(filePaths.size() - 1);
        //选图返回
        if (10003 == requestCode) {
            if(resultCode == RESULT_OK){
                // The picker returns its selections as a string array under "all_path".
                String[] pic_path = data.getStringArrayExtra("all_path");
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssS");
                // The i <= 2 bound keeps at most three pictures per return. For example, 5
                // selected paths add only indices 0, 1 and 2.
                for (int i = 0; i < pic_path.length && i <= 2; i++) {
                    String fileName = sdf.format(new Date());
                    // Each selection is compressed into the save directory under a timestamp name,
                    // and the same name builds the stored path.
                    CompressPicture.getSmallBitmap1(pic_path[i], "/" + fileName + ".jpg");
                    String filePath = CompressPicture.getSavePath() + "/" + fileName + ".jpg";
                    filePaths.add(filePath);
                }
            }
        }
        //相机拍照返回
        if(requestCode == 10002){
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssS");
            String fileName = sdf.format(new Date());
            // The camera branch does not check resultCode; whether the file exists decides if
            // anything is added.
            File file = new File(CompressPicture.getSavePath()+"/"+ takePhoneFileName);
            if (file.exists()) {
                // The compressed copy gets a new timestamp name, and an empty returned path means
                // nothing is added.
                String path = CompressPicture.getSmallBitmap(CompressPicture.getSavePath()+"/"+ takePhoneFileName, "/" + fileName + ".jpg");
                if (!path.equals("")) {
                    filePaths.add(path);
                }
            }
        }
        //+号
        filePaths.add("");
        takePhoneGridViewAdapter.notifyDataSetChanged();
        // Refreshes the grid after the adapter is notified, so the new list is laid out.
        gridViewImageGallery.setExpanded(true);
    }

    // 设置别名
    private void setAlias(String alias){
        // Passes the alias to mHandler, which makes the JPush call from its handleMessage.
        mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, alias));
    }
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs ;
            // Code 0 logs success; 6002 schedules the same message again after 60,000 ms, so
            // timeouts retry until another code arrives; other codes are only logged.
            switch (code) {
                case 0:
                    logs = "Set tag and alias success";
                    Log.i(TAG, logs);
                    break;

                case 6002:
                    logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                    Log.i(TAG, logs);
                    mHandler.sendMessageDelayed(
                            mHandler.obtainMessage(MSG_SET_ALIAS, alias),
                            1000 * 60);
                    break;

                default:
                    logs = "Failed with errorCode = " + code;
                    Log.e(TAG, logs);
            }
        }

    };
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SET_ALIAS:
                    Log.d(TAG, "Set alias in handler.");
                    // Sets only the alias, passing null tags, and reports back through
                    // mAliasCallback.
                    JPushInterface.setAliasAndTags(getApplicationContext(), (String) msg.obj, null, mAliasCallback);
                    break;
                default:
                    Log.i(TAG, "Unhandled msg - " + msg.what);
            }
        }
    };
}
