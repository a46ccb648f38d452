/*
 * Shows one patient's clinic records in a swipeable list, lets the doctor delete a record or open
 * its detail page, and starts entry of a new record. The patient arrives as JSON in the
 * MY_PATIENT_TRANSFER extra. The list is loaded through CommonAsyncTask, which reports back via
 * webServiceCallBack. Load and delete share that callback, so opType is set just before each
 * request and decides how the result is applied. Returning with RESULT_OK from the detail page
 * (42100) or the entry page (42000) triggers a reload.
 */
package com.zalvoza.com.doctor.Activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.zalvoza.com.doctor.BatonCore.CommonAsyncTask;
import com.zalvoza.com.doctor.BatonCore.SwipeCreater;
import com.zalvoza.com.doctor.Interface.WebServiceInterface;
import com.zalvoza.com.doctor.R;
import com.zalvoza.com.doctor.SwipeView.SwipeMenu;
import com.zalvoza.com.doctor.SwipeView.SwipeMenuListView;
import com.zalvoza.com.doctor.adapter.Adapter_DD07;
import com.zalvoza.com.doctor.models.ClinicResultEntity;
import com.zalvoza.com.doctor.models.PageIds;
import com.zalvoza.com.doctor.models.PatientEntity;
import com.zalvoza.com.doctor.models.ResponseCommon;
import com.zalvoza.com.doctor.models.ResponseEntity;
import com.zalvoza.com.doctor.tools.HttpUrlTools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class Activity_DD07 extends BaseActivity implements WebServiceInterface{
	private SwipeMenuListView lvClinicResult;
	private String patientID;
	private ArrayList<ResponseEntity> entities;
	/**
	 * Row index captured when a delete is confirmed, so the callback can drop the same row from
	 * entities.
	 */
	private int deletePostion;
	private Adapter_DD07 visitListAdapter;
	private String patientName;
	private String patientPhone;
	/**
	 * Tells webServiceCallBack whether the last started request was a list load or a delete.
	 */
	private WebOpType opType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState,  R.string.txt_clinic_record, R.layout.activity_dd07, true);
		lvClinicResult = (SwipeMenuListView)findViewById(R.id.lvClinicResult);
		Intent intent = getIntent();
		// The extra must hold a PatientEntity JSON string; the ID is what getClinicResultList
		// sends, and the phone is copied into every opened record.
		PatientEntity patientInfo = gson.fromJson(intent.getStringExtra("MY_PATIENT_TRANSFER") , PatientEntity.class);
		patientName = patientInfo.getPatientName();
		patientPhone = patientInfo.getPatientPhone();
		patientID = patientInfo.getPatientId();
		
		visitListAdapter = new Adapter_DD07(Activity_DD07.this);
		lvClinicResult.setAdapter(visitListAdapter);
		getClinicResultList();
		lvClinicResult.setMenuCreator(SwipeCreater.getSwipeMenuCreate(Activity_DD07.this));
		lvClinicResult.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			
			@Override
			public void onMenuItemClick(final int position, SwipeMenu menu, int index) {
				// Only swipe button 0 (delete) does anything; other indexes fall through.
				switch (index) {
					case 0:
							new AlertDialog.Builder(Activity_DD07.this)
							.setMessage(R.string.msg_delete_alert).setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									
									opType = WebOpType.delete;
									deletePostion = position;
									CommonAsyncTask deleteClinicSn = new CommonAsyncTask(Activity_DD07.this, HttpUrlTools.DELETE_CLINIC_RESULT);
									// COLUMN1 holds the record's serial number, the key the delete
									// request uses.
									deleteClinicSn.addPostData("visitSn", entities.get(position).getCOLUMN1());
									deleteClinicSn.execute();
								}
							}).setNegativeButton(R.string.btn_cancel, null).show();
							break;
				
					default:
						break;
				}
				
			}
		});
		
		lvClinicResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> av, View v, int position, long id) {
				ArrayList<ClinicResultEntity> clinicResultEntities = new ArrayList<ClinicResultEntity>();
				ClinicResultEntity crEntity = new ClinicResultEntity();
				crEntity.setClinic_sn(entities.get(position).getCOLUMN1());
				crEntity.setClinic_date(entities.get(position).getCOLUMN2());
				crEntity.setClinic_type(entities.get(position).getCOLUMN3());
				crEntity.setClinic_type_content(entities.get(position).getCOLUMN4());
				// Columns don't map in order: the content comes from COLUMN15, and the item ID
				// (COLUMN5) sits before the item name (COLUMN6).
				crEntity.setClinic_content(entities.get(position).getCOLUMN15());//Content
				crEntity.setClinic_item(entities.get(position).getCOLUMN6());
				crEntity.setClinic_item_Id(entities.get(position).getCOLUMN5());
				crEntity.setDisease_content(entities.get(position).getCOLUMN7());
				crEntity.setClinic_result_remark(entities.get(position).getCOLUMN8());
				crEntity.setClinic_feedback(entities.get(position).getCOLUMN9());
				crEntity.setShare_pic(entities.get(position).getCOLUMN10());
				crEntity.setClinic_place_id(entities.get(position).getCOLUMN11());
				crEntity.setClinic_place(entities.get(position).getCOLUMN12());
				crEntity.setClinic_Name(entities.get(position).getCOLUMN13());
				crEntity.setWorkPlaceIsUseAble(entities.get(position).getCOLUMN14());
				crEntity.setClinic_phone(patientPhone);
				clinicResultEntities.add(crEntity);
				
				Intent gotoDetailActivity = new Intent(Activity_DD07.this, Activity_DB05.class);
				// The record travels as a JSON string, whereas btnGoToClinicResult_onClick puts a
				// PatientEntity object under the same key.
				gotoDetailActivity.putExtra("TRANSFER_DATA_KEY", gson.toJson(crEntity, ClinicResultEntity.class));
				gotoDetailActivity.putExtra("PAGE_SOURCE", PageIds.PPCL);
				// Request code 42100 makes onActivityResult reload the list when the detail page
				// returns RESULT_OK.
				startActivityForResult(gotoDetailActivity,42100);
			}
		});
	}
	
	/**
	 * Re-reads the patient from the launch intent and stamps today's date, e.g. "2024-03-05" under
	 * yyyy-MM-dd, as the clinic date before opening the entry page.
	 */
	public void btnGoToClinicResult_onClick(View v){
		Intent gotoNextPage = new Intent(this, Activity_DB01.class);
		PatientEntity patientEntity = gson.fromJson(getIntent().getStringExtra("MY_PATIENT_TRANSFER") , PatientEntity.class);
		SimpleDateFormat sdf =new SimpleDateFormat();
		Calendar currentDate=Calendar .getInstance();
		sdf.applyPattern("yyyy-MM-dd");
		patientEntity.setClinic_date(sdf.format(currentDate.getTime()));
		gotoNextPage.putExtra("TRANSFER_DATA_KEY",patientEntity);
		gotoNextPage.putExtra("PAGE_SOURCE", PageIds.PPCL);
		gotoNextPage.putExtra("PAGE_TARGET", "INPUT_CLINIC_RESULT");
		startActivityForResult(gotoNextPage, 42000);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Other request codes, or a cancelled result from either page, leave the list as it is.
		if((requestCode == 42000 || requestCode == 42100) && RESULT_OK ==resultCode ){
			getClinicResultList();
		}
	}
	
	private void getClinicResultList(){
		opType = WebOpType.get;
		CommonAsyncTask getClinicResultTask = new CommonAsyncTask(Activity_DD07.this,HttpUrlTools.GET_CLINIC_LIST);
		getClinicResultTask.addPostData("patientId", patientID);
		getClinicResultTask.setIsLoadDataFromLocal(true);
		getClinicResultTask.execute();
	}

	@Override
	public void webServiceCallBack(Object result) {
		if(result != null){
			if(opType == WebOpType.delete){
				Intent intent = new Intent("com.zalvoza.doctor.ACTION.REFRESH_BOOKLIST_PAGE");
				sendBroadcast(intent);
				// The list is updated locally instead of being re-fetched; the response is only
				// checked for being non-null.
				entities.remove(deletePostion);
			}else{
				ResponseCommon r = (ResponseCommon) result;	
				entities = r.getData();
			}
			// The "no result" label reflects the list after the change, so deleting the last row
			// shows it.
			if(entities == null || entities.size() ==0 ){
				findViewById(R.id.lblNoResult).setVisibility(View.VISIBLE);
			}else{
				findViewById(R.id.lblNoResult).setVisibility(View.GONE);
			}
			// A null list is not passed to the adapter, so its previous rows stay on screen.
			if(entities != null){
				visitListAdapter.setDataSource(entities);
			}
		}
	}
	
	private enum WebOpType{
		get,
		delete
	}
	
}
