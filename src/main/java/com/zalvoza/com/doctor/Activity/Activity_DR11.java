/*
 * Offers a doctor in the registration flow three choices: verify qualifications, go to
 * recommendation, or register at once as a personal-version user. The verify and recommend buttons
 * forward this screen's extras to Activity_DR03 or Activity_DR12. When referPage is PageIds.PM2V,
 * those screens are started for a result so that an OK result also finishes this screen, and the
 * personal section is hidden. The personal button posts the registration data carried in the
 * TRANSFER_DATA_KEY extra, stores the returned token and lists in shared preferences, registers
 * the mobile number as the JPush alias through mHandler and mAliasCallback, and opens
 * Activity_DR05.
 */
package com.zalvoza.com.doctor.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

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
 * 核实资质、医师推荐或使用个人版
 */

public class Activity_DR11 extends BaseActivity {
    /**
     * Message code that tells mHandler to register the push alias; the alias string travels in
     * msg.obj.
     */
    private static final int MSG_SET_ALIAS = 1001;
    TextView lblNotice;
    /**
     * handleMessage reads mAliasCallback only when a message arrives, which is after both fields
     * are initialized, so the handler can refer to the callback declared below it.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SET_ALIAS:
                    // Passes tags as null and receives the outcome in mAliasCallback.
                    JPushInterface.setAliasAndTags(getApplicationContext(), (String) msg.obj, null, mAliasCallback);
                    break;
            }
        }
    };
    /**
     * Retries alias registration: on code 6002 it requeues the same alias on mHandler after 60 *
     * 1000 = 60000 ms, which loops back into setAliasAndTags. Every other code ends the attempt
     * without further action.
     */
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            switch (code) {
                case 6002://超时
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, alias), 60 * 1000);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The BaseActivity overload takes the title string, the layout and a boolean flag; it must
        // run first so the findViewById call below finds views in activity_dr11.
        super.onCreate(savedInstanceState, R.string.title_dr12, R.layout.activity_dr11, true);

        lblNotice = (TextView)findViewById(R.id.lblNotice);
        String tips = "<big>您也可以</big>使用个人版，您的患者将无法找到您。您也无法使用咨询等交互功能。<br>之后，您可以通过“我->去核实资质”再次进行医师资质核实。";
        // Html.fromHtml turns the big and br tags in tips into styled text, enlarging the opening
        // words and breaking the line.
        lblNotice.setText(Html.fromHtml(tips));

        // Arriving from PM2V hides the personal-version option, leaving only verify and recommend,
        // whose screens then report back through onActivityResult.
        if(referPage == PageIds.PM2V)
        {
            findViewById(R.id.linePersonalPart).setVisibility(View.GONE);
        }
    }

    /**
     * 前往核实
     * @param v
     */
    @SuppressWarnings("unused")
    public void btnGoToVerifyUpload_onClick(View v)
    {
        Intent itt = new Intent(this, Activity_DR03.class);

        // Forwards every extra this screen received, including the TRANSFER_DATA_KEY registration
        // JSON, so the next screen sees the same data.
        itt.putExtras(getIntent().getExtras());

        // Only the PM2V path waits for a result; on the other path no result is delivered here,
        // and this screen stays open underneath.
        if(referPage == PageIds.PM2V)
        {
            startActivityForResult(itt, 65200);
        }
        else
        {
            startActivity(itt);
        }
    }

    /**
     * 前往推荐
     * @param v
     */
    @SuppressWarnings("unused")
    public void btnGoToRecommend_onClick(View v)
    {
        Intent itt = new Intent(this, Activity_DR12.class);

        itt.putExtras(getIntent().getExtras());

        // Same rule as the verify button: request code 65200 under PM2V, a plain start otherwise.
        if(referPage == PageIds.PM2V)
        {
            startActivityForResult(itt, 65200);
        }
        else
        {
            startActivity(itt);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(resultCode == RESULT_OK)
        {
            setResult(RESULT_OK);
            finish();
        }
    }

    public void btnUsePersonal_onClick(View v)
    {
        registerDoctor();
    }

    /**
     * Rebuilds the RegisterModel from the JSON in the TRANSFER_DATA_KEY extra and posts it as form
     * fields to REGISTER_DOCTOR. The dialog shown here is dismissed first thing in processData,
     * including when the response is null.
     */
    private void registerDoctor(){
        progressDialog = Utility.loadingDialog(Activity_DR11.this);
        progressDialog.show();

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
        // devType and verifyStatus are fixed strings sent with every registration from this
        // button; devSn carries whatever Utility.getLocalMacAddress returns.
        params.put("devType", "2");
        params.put("verifyStatus", "4");
        params.put("devSn", Utility.getLocalMacAddress(this));

        BatonRestClient.post(this, HttpUrlTools.REGISTER_DOCTOR, params, new TAsyncResponse<ResponseCommon>() {
            @Override
            public void processData(ResponseCommon data) {
                progressDialog.dismiss();
                progressDialog.dismiss();
                // A null response stops here: nothing is saved, no alias is set and the screen
                // stays open.
                if (data == null) {
                    return;
                }
                // Registers the mobile number as the push alias by queuing it on mHandler rather
                // than calling JPush directly.
                setAlias(registerModel.getMobile());

                ArrayList<ResponseEntity> ClinicItem = data.getVisitItemLst();
                ArrayList<ResponseEntity> WorkPlace = data.getOrgLst();
                ArrayList<ResponseEntity> returnVisit = data.getVisitReturnLst();

                SharedPreferenceManage sharedPreferenceManage = new SharedPreferenceManage(Activity_DR11.this);
                // The per-user store receives the token and the three lists as JSON, and the first
                // work place becomes the default for Activity_DA01.
                sharedPreferenceManage.modifyTokenId(data.getTokenId());
                sharedPreferenceManage.updateShared("SHARED_PREFERENCE_WORK_PLACE", gson.toJson(WorkPlace));
                sharedPreferenceManage.updateShared("SHARED_PREFERENCE_VISIT_RETURN", gson.toJson(returnVisit));
                sharedPreferenceManage.updateShared("SHARED_PREFERENCE_CLINIC_ITEM", gson.toJson(ClinicItem));
                // Expects at least one work place in the response; get(0) throws
                // IndexOutOfBoundsException on an empty list.
                sharedPreferenceManage.updateShared(Activity_DA01.EXT_WORKPLACE_VALUE, WorkPlace.get(0).getCOLUMN1());
                sharedPreferenceManage.updateShared(Activity_DA01.EXT_WORKPLACE_TEXT, WorkPlace.get(0).getCOLUMN2());
                // Resets Activity_DA01's display period to the label 1个月 with stored value 4, and
                // clears its saved start date.
                sharedPreferenceManage.updateShared(Activity_DA01.EXT_DISPLAY_PERIOD, "1个月");
                sharedPreferenceManage.removeSharedPreferenceItem(Activity_DA01.EXT_START_DATE);
                sharedPreferenceManage.updateShared(Activity_DA01.EXT_DISPLAY_PERIOD_VALUE, "4");
                sharedPreferenceManage.updateShared("SHARED_MOBILE", registerModel.getMobile());
                sharedPreferenceManage.updateShared("SHARED_ID_URL", data.getIdUrl());

                // A separate manager, created with the true flag, also gets the mobile number and
                // loses any SHARED_PASSWORD entry.
                SharedPreferenceManage sharedGlobalPreferenceManage = new SharedPreferenceManage(Activity_DR11.this, true);
                sharedGlobalPreferenceManage.updateShared("SHARED_MOBILE", registerModel.getMobile());
                sharedGlobalPreferenceManage.removeSharedPreferenceItem("SHARED_PASSWORD");

                // Activity_DR05 opens next. Its TRANSFER_DATA_KEY extra is the string TRUE or
                // FALSE from the params check, not the registration JSON this screen received.
                Intent it = new Intent(Activity_DR11.this, Activity_DR05.class);
                if(params == null) {
                    it.putExtra("TRANSFER_DATA_KEY", "FALSE");
                } else {
                    it.putExtra("TRANSFER_DATA_KEY", "TRUE");
                }
                startActivity(it);
            }
        });
    }


    /**
     * Goes through mHandler so the first attempt and the 60-second retries from mAliasCallback
     * share the same MSG_SET_ALIAS path.
     */
    private void setAlias(String alias){
        mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, alias));
    }
}
