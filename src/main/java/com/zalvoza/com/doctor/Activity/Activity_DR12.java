/*
 * Lets a doctor pick who recommended them, either by searching names in Activity_DR14 or by
 * scanning a code in Activity_DR13, and forwards this screen's extras to both. Both children are
 * started for a result, and an OK from either makes this screen return OK and close, so success
 * propagates back to the screen that launched it. registerDoctor holds two request flows chosen by
 * referPage. Under PageIds.PM2V it submits only the recommender's id. Otherwise it sends the full
 * registration from the TRANSFER_DATA_KEY extra plus the recommender, then saves the returned
 * session data and sets the JPush alias through mHandler.
 */
package com.zalvoza.com.doctor.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.zalvoza.com.doctor.AsyncWeb.BatonRestClient;
import com.zalvoza.com.doctor.AsyncWeb.TAsyncResponse;
import com.zalvoza.com.doctor.BatonCore.SharedPreferenceManage;
import com.zalvoza.com.doctor.R;
import com.zalvoza.com.doctor.models.PageIds;
import com.zalvoza.com.doctor.models.RegisterModel;
import com.zalvoza.com.doctor.models.ResponseCommon;
import com.zalvoza.com.doctor.models.ResponseEntity;
import com.zalvoza.com.doctor.tools.HttpUrlTools;
import com.zalvoza.com.doctor.tools.Utility;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Set;

/**
 * 医师推荐
 */

public class Activity_DR12 extends BaseActivity {
    /**
     * Message code that routes an alias string in msg.obj to setAliasAndTags.
     */
    private static final int MSG_SET_ALIAS = 1001;
    /**
     * The handler and mAliasCallback form a retry loop: handleMessage calls JPush, and the
     * callback posts back to this handler on code 6002.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SET_ALIAS:
                    JPushInterface.setAliasAndTags(getApplicationContext(), (String) msg.obj, null, mAliasCallback);
                    break;
            }
        }
    };
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            switch (code) {
                // Code 6002 requeues the same alias after 60000 ms, and the loop repeats for as
                // long as JPush keeps returning 6002; any other code ends it.
                case 6002://超时
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, alias), 60 * 1000);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.string.title_dr12, R.layout.activity_dr12, true);
    }

    public void btnSearchRecommendDoctor_onClick(View v)
    {
        Intent itt = new Intent(this, Activity_DR14.class);

        // Copies all incoming extras so Activity_DR14, and through it Activity_DR15, still carries
        // the registration data.
        itt.putExtras(getIntent().getExtras());
        // Request codes 65100 and 65000 are never checked; onActivityResult reacts only to the
        // result code.
        startActivityForResult(itt, 65100);
    }

    /**
     * 扫码
     * @param v
     */
    @SuppressWarnings("unused")
    public void btnScanBarcode_onClick(View v)
    {
        Intent itt = new Intent(this, Activity_DR13.class);

        itt.putExtras(getIntent().getExtras());
        startActivityForResult(itt, 65000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(resultCode == RESULT_OK)
        {
            progressDialog= Utility.loadingDialog(Activity_DR12.this);
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Takes the recommender's display name and id. The PM2V branch uses only the id; the other
     * branch sends both, as recommend and recommendId, alongside the registration fields. Both
     * branches call BatonRestClient.get with a trailing false and dismiss the progressDialog field
     * first in their callbacks.
     */
    private void registerDoctor(String doctorName,final String doctorId){
        // Under PM2V only the recommender id goes to POST_APPLY_DOCRECOMMEND, and the screen
        // returns OK and finishes whatever the response, even null.
        if(referPage == PageIds.PM2V)
        {
            RequestParams params = new RequestParams();
            params.put("recommendId", doctorId);
            BatonRestClient.get(this, HttpUrlTools.POST_APPLY_DOCRECOMMEND, params, new TAsyncResponse<ResponseCommon>() {
                @Override
                public void processData(ResponseCommon data) {
                    progressDialog.dismiss();
                    setResult(RESULT_OK);
                    finish();
                }
            }, false);
        }
        else
        {
            // Otherwise the registration JSON from TRANSFER_DATA_KEY is parsed into RegisterModel
            // and every field is sent with the recommender; unlike Activity_DR11, no verifyStatus
            // is included.
            final RegisterModel registerModel = gson.fromJson(getIntent().getStringExtra("TRANSFER_DATA_KEY"), RegisterModel.class);
            RequestParams params = new RequestParams();
            params.put("doctorName", registerModel.getDoctorName());
            params.put("password", registerModel.getPassWord());
            params.put("mobile", registerModel.getMobile());
            params.put("orgId", registerModel.getOrgId());
            params.put("orgName", registerModel.getOrgName());
            params.put("cityId", registerModel.getCity());
            params.put("province", registerModel.getProvince());
            params.put("address", registerModel.getAddress());
            params.put("jobType", registerModel.getRoleId());
            params.put("tel", registerModel.getTel());
            params.put("devType", "2");
            params.put("recommendId", doctorId);
            params.put("recommend", doctorName);

            // devSn carries whatever Utility.getLocalMacAddress returns for this device.
            params.put("devSn", Utility.getLocalMacAddress(this));


            BatonRestClient.get(this, HttpUrlTools.REGISTER_DOCTOR, params, new TAsyncResponse<ResponseCommon>() {
                @Override
                public void processData(ResponseCommon data) {
                    progressDialog.dismiss();
                    // A null response ends the callback once the dialog is gone: no preferences
                    // change, no alias is set, no navigation.
                    if (data == null) {
                        return;
                    }
                    setAlias(registerModel.getMobile());

                    ArrayList<ResponseEntity> ClinicItem = data.getVisitItemLst();
                    ArrayList<ResponseEntity> WorkPlace = data.getOrgLst();
                    ArrayList<ResponseEntity> returnVisit = data.getVisitReturnLst();

                    SharedPreferenceManage sharedPreferenceManage = new SharedPreferenceManage(Activity_DR12.this);
                    sharedPreferenceManage.modifyTokenId(data.getTokenId());
                    sharedPreferenceManage.updateShared("SHARED_PREFERENCE_WORK_PLACE", gson.toJson(WorkPlace));
                    sharedPreferenceManage.updateShared("SHARED_PREFERENCE_VISIT_RETURN", gson.toJson(returnVisit));
                    sharedPreferenceManage.updateShared("SHARED_PREFERENCE_CLINIC_ITEM", gson.toJson(ClinicItem));
                    // Requires a non-empty work place list: the first entry's COLUMN1 and COLUMN2
                    // become Activity_DA01's default work place value and text, and get(0) throws
                    // on an empty list.
                    sharedPreferenceManage.updateShared(Activity_DA01.EXT_WORKPLACE_VALUE, WorkPlace.get(0).getCOLUMN1());
                    sharedPreferenceManage.updateShared(Activity_DA01.EXT_WORKPLACE_TEXT, WorkPlace.get(0).getCOLUMN2());
                    // The display period is reset to the label 1个月 with stored value 4, and the
                    // saved start date is removed.
                    sharedPreferenceManage.updateShared(Activity_DA01.EXT_DISPLAY_PERIOD, "1个月");
                    sharedPreferenceManage.removeSharedPreferenceItem(Activity_DA01.EXT_START_DATE);
                    sharedPreferenceManage.updateShared(Activity_DA01.EXT_DISPLAY_PERIOD_VALUE, "4");
                    sharedPreferenceManage.updateShared("SHARED_MOBILE", registerModel.getMobile());
                    sharedPreferenceManage.updateShared("SHARED_ID_URL", data.getIdUrl());

                    // A second manager, created with the true flag, also records the mobile number
                    // and removes SHARED_PASSWORD.
                    SharedPreferenceManage sharedGlobalPreferenceManage = new SharedPreferenceManage(Activity_DR12.this, true);
                    sharedGlobalPreferenceManage.updateShared("SHARED_MOBILE", registerModel.getMobile());
                    sharedGlobalPreferenceManage.removeSharedPreferenceItem("SHARED_PASSWORD");

                    // Unlike the PM2V branch, this path neither sets a result nor finishes. It
                    // opens Activity_DR05 with TRANSFER_DATA_KEY set to the string TRUE or FALSE
                    // from the params check.
                    Intent it = new Intent(Activity_DR12.this, Activity_DR05.class);
                    if(params == null) {
                        it.putExtra("TRANSFER_DATA_KEY", "FALSE");
                    } else {
                        it.putExtra("TRANSFER_DATA_KEY", "TRUE");
                    }
                    startActivity(it);
                }
            }, false);
        }
    }

    /**
     * Queues the alias on mHandler so the first attempt and any 60-second retries follow the same
     * MSG_SET_ALIAS path.
     */
    private void setAlias(String alias){
        mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, alias));
    }
}
