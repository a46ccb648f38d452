/*
 * Shows the recommended doctor from the starting Intent and, when the register button is pressed,
 * either applies that recommendation or registers the user with it. onCreate reads the serialized
 * ResponseEntity and fills in the name, hospital and thumbnail. btnRegister_onClick passes its
 * COLUMN1 and COLUMN2 to registerDoctor. registerDoctor branches on referPage: from PM2V it sends
 * only recommendId and returns RESULT_OK; otherwise it posts the full form, stores the returned
 * token and lists, and opens Activity_DR05. After a successful registration the mobile number is
 * set as the push alias through mHandler, and mAliasCallback can queue it again.
 */
package com.zalvoza.com.doctor.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.zalvoza.com.doctor.AsyncWeb.BatonRestClient;
import com.zalvoza.com.doctor.AsyncWeb.TAsyncResponse;
import com.zalvoza.com.doctor.BatonCore.SharedPreferenceManage;
import com.zalvoza.com.doctor.R;
import com.zalvoza.com.doctor.custom.ImageLoaderHelper;
import com.zalvoza.com.doctor.models.PageIds;
import com.zalvoza.com.doctor.models.RegisterModel;
import com.zalvoza.com.doctor.models.ResponseCommon;
import com.zalvoza.com.doctor.models.ResponseEntity;
import com.zalvoza.com.doctor.tools.HttpUrlTools;
import com.zalvoza.com.doctor.tools.Utility;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Set;

public class Activity_DR15 extends BaseActivity {
	
	/**
	 * Message code for alias requests: setAlias sends it first, and mAliasCallback sends it again
	 * for a retry.
	 */
	private static final int MSG_SET_ALIAS = 1001;
	private TextView lblDoctorName;
	private TextView lblHospitalName;
	private ImageView iv_Doc;
	/**
	 * The recommended doctor: COLUMN1 is shown and sent as the name, COLUMN2 is sent as the id,
	 * COLUMN3 is the image path and COLUMN8 is shown as the hospital.
	 */
	private ResponseEntity transfer_entity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.string.title_dr15, R.layout.activity_dr15, true);
		
		lblDoctorName = (TextView)findViewById(R.id.lblDocName);
		lblHospitalName = (TextView)findViewById(R.id.lblHospital);
		iv_Doc = (ImageView)findViewById(R.id.iv_docThumb);	
		// The caller must put a ResponseEntity under this key, because the lines below read from
		// it directly.
		transfer_entity = (ResponseEntity)getIntent().getSerializableExtra("TRANSFER_RECOMMEND_DOC_INFO");
		
		lblDoctorName.setText(transfer_entity.getCOLUMN1());
		lblHospitalName.setText(transfer_entity.getCOLUMN8());
		// COLUMN3 is appended to BASE_DOMAIN to build the full image URL.
		ImageLoaderHelper.displayImage(this, HttpUrlTools.BASE_DOMAIN + transfer_entity.getCOLUMN3(), iv_Doc);
	}
	
	public void btnRegister_onClick(View view){
		registerDoctor(transfer_entity.getCOLUMN1(), transfer_entity.getCOLUMN2());
	}
	
	private void registerDoctor(final String doctorName, final String doctorId){
		// The dialog is kept in the inherited progressDialog field so each response callback below
		// can dismiss it.
		progressDialog = Utility.loadingDialog(Activity_DR15.this);
		progressDialog.show();
			
		// referPage is the PAGE_SOURCE extra read in BaseActivity's onCreate overload; only PM2V
		// takes the short path that applies the recommendation, and every other value, null
		// included, sends a full registration.
		if(referPage == PageIds.PM2V){
			RequestParams params = new RequestParams();
			params.put("recommendId", doctorId);

			// Sends only recommendId; whatever response arrives, the callback closes the dialog
			// and returns RESULT_OK to the caller.
			BatonRestClient.get(this, HttpUrlTools.POST_APPLY_DOCRECOMMEND, 
					params, new TAsyncResponse<ResponseCommon>(){

				@Override
				public void processData(ResponseCommon response) {
					progressDialog.dismiss();
					setResult(RESULT_OK);
					finish();		
				}
				
			}, false);
		}else{
			// The previous screen passes the registration form as a RegisterModel JSON string
			// under TRANSFER_DATA_KEY, parsed with the gson instance from BaseActivity.
			final RegisterModel registerModel = gson.fromJson(getIntent().getStringExtra("TRANSFER_DATA_KEY"), RegisterModel.class);
			
			// Declared final because the response callback below reads it.
			final RequestParams params = new RequestParams();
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
			// The recommending doctor's id and name go with the form fields.
			params.put("recommendId", doctorId);
			params.put("recommend", doctorName);
			// devSn is the value Utility.getLocalMacAddress returns for this device.
			params.put("devSn", Utility.getLocalMacAddress(this));

			BatonRestClient.post(this, HttpUrlTools.REGISTER_DOCTOR,
					params, new TAsyncResponse<ResponseCommon>() {

				@Override
				public void processData(ResponseCommon response) {
					progressDialog.dismiss();	
					// On a null response the dialog is closed but nothing is stored and the screen
					// stays open.
					if (response == null) {
						return;
					}
					
					// The alias goes through setAlias and mHandler, so the first attempt and later
					// retries use the same path.
					setAlias(registerModel.getMobile());
					
					ArrayList<ResponseEntity> returnVisitItemLst = response.getVisitItemLst();
					ArrayList<ResponseEntity> workPlace = response.getOrgLst();
					ArrayList<ResponseEntity> returnVisitReturnLst = response.getVisitReturnLst();

					SharedPreferenceManage sharedPreferenceManage = new SharedPreferenceManage(Activity_DR15.this);
					// Saves the token issued for the new account before the other settings.
					sharedPreferenceManage.modifyTokenId(response.getTokenId());

					// 信息保存到共享参数
					sharedPreferenceManage.updateShared("SHARED_PREFERENCE_WORK_PLACE", gson.toJson(workPlace));
					sharedPreferenceManage.updateShared("SHARED_PREFERENCE_VISIT_RETURN", gson.toJson(returnVisitReturnLst));
					sharedPreferenceManage.updateShared("SHARED_PREFERENCE_CLINIC_ITEM", gson.toJson(returnVisitItemLst));
					
					// The first organisation becomes the default workplace; the org list must have
					// at least one entry, because get(0) on an empty list throws
					// IndexOutOfBoundsException.
					sharedPreferenceManage.updateShared(Activity_DA01.EXT_WORKPLACE_VALUE, workPlace.get(0).getCOLUMN1());
					sharedPreferenceManage.updateShared(Activity_DA01.EXT_WORKPLACE_TEXT, workPlace.get(0).getCOLUMN2());
					sharedPreferenceManage.updateShared(Activity_DA01.EXT_DISPLAY_PERIOD, "1个月");
					// Resets the period settings under Activity_DA01's keys: a fixed label and
					// value are written and any saved start date is removed.
					sharedPreferenceManage.removeSharedPreferenceItem(Activity_DA01.EXT_START_DATE);
					sharedPreferenceManage.updateShared(Activity_DA01.EXT_DISPLAY_PERIOD_VALUE, "4");
					sharedPreferenceManage.updateShared("SHARED_MOBILE", registerModel.getMobile());
					sharedPreferenceManage.updateShared("SHARED_ID_URL", response.getIdUrl());

					// 手机号码保存到共享参数
					SharedPreferenceManage globalShared = new SharedPreferenceManage(Activity_DR15.this, true);
					// This store is built with the extra true argument; the mobile number is
					// written there too and any saved password is removed.
					globalShared.updateShared("SHARED_MOBILE", registerModel.getMobile());
					globalShared.removeSharedPreferenceItem("SHARED_PASSWORD");

					// 注册成功、跳转到 Activity_DR05
					Intent intent = new Intent(Activity_DR15.this, Activity_DR05.class);
					if (params == null) {
						intent.putExtra("TRANSFER_DATA_KEY", "FALSE");
					} else {
						intent.putExtra("TRANSFER_DATA_KEY", "TRUE");
					}
					// This screen is not finished here, so it stays on the back stack beneath
					// Activity_DR05.
					startActivity(intent);
				}
			});
		}
	}
	
	/**
	 * A Handler built without a Looper binds to the thread that creates this Activity, so
	 * setAliasAndTags and the delayed retries run there.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SET_ALIAS:
				// msg.obj carries the alias string; tags are passed as null and the result comes
				// back to mAliasCallback.
				JPushInterface.setAliasAndTags(getApplicationContext(),
						(String) msg.obj, null, mAliasCallback);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Only one result code is acted on: the same alias is sent back through mHandler with a delay
	 * of 1000 * 60 = 60000 ms. Every other code is ignored.
	 */
	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			switch (code) {
			// 设置失败时一分钟后重试
			case 6002:
				mHandler.sendMessageDelayed(
						mHandler.obtainMessage(MSG_SET_ALIAS, alias),
						1000 * 60);
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * Queues the first alias attempt; any later attempts come only from mAliasCallback.
	 */
	private void setAlias(String alias) {
		mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, alias));
	}
}
