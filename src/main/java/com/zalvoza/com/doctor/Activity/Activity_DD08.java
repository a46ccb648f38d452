/*
 * Lets the user pick one of the doctor's patient labels and manage them: add, rename, delete, or
 * edit a label's members. Labels are fetched on start and again whenever a child activity returns
 * RESULT_OK. Every add, rename and delete response carries the new tag list, which setDataSource
 * pushes into the adapter. Tapping a row returns that entity with RESULT_OK. Leaving by back
 * returns the preselected label with RESULT_CANCELED; setDataSource picks it using the selectID
 * extra. saveType and editEntity carry state from the popup menu and dialogs into btnSave_onClick.
 */
package com.zalvoza.com.doctor.Activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvoza.com.doctor.AsyncWeb.BatonRestClient;
import com.zalvoza.com.doctor.AsyncWeb.TAsyncResponse;
import com.zalvoza.com.doctor.BatonCore.SwipeCreater;
import com.zalvoza.com.doctor.R;
import com.zalvoza.com.doctor.adapter.Adapter_DD08;
import com.zalvoza.com.doctor.models.PatientLabelResponseModel;
import com.zalvoza.com.doctor.models.ResponseCommon;
import com.zalvoza.com.doctor.models.ResponseEntity;
import com.zalvoza.com.doctor.tools.HttpUrlTools;
import com.zalvoza.com.doctor.tools.Utility;
import com.loopj.android.http.RequestParams;

import java.io.Serializable;
import java.util.ArrayList;

public class Activity_DD08 extends BaseActivity{
	
	private ListView lvLabels;
	private Adapter_DD08 adapter_dd08;
	private AlertDialog currentShowDialog;
	private EditText txtLabelName;
	private ArrayList<ResponseEntity> responseEntities;
	/**
	 * The preselected label handed back on back navigation; null unless selectID names a label.
	 */
	private ResponseEntity responsEntity;
	/**
	 * Label chosen from the popup menu; the rename, delete and member-edit actions all act on it.
	 */
	private ResponseEntity editEntity;
	private SaveType saveType;
	private Dialog editDialog;
	/**
	 * The ID of the label already chosen by the caller; null or "-1" means none.
	 */
	private String selectID = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.string.title_dd08, R.layout.activity_dd08, true);
		lvLabels = (ListView) findViewById(R.id.lvPatientLabels);
		adapter_dd08 = new Adapter_DD08<ResponseEntity>(this);
		lvLabels.setAdapter(adapter_dd08);
		lvLabels.setOnItemClickListener(onItemClickListener);
		selectID = this.getIntent().getStringExtra("TRANSFER_DATA_KEY");
		getDataFromServer();
	}
	private void getDataFromServer(){
		BatonRestClient.get(this, HttpUrlTools.GET_DOC_PATIENT_LABEL, null,new TAsyncResponse<ResponseCommon>(true,Activity_DD08.this) {

			@Override
			public void processData(ResponseCommon response) {
				if (response != null) {
					setDataSource(response.getData());
				}
			}
		}, true);
	}
	

	
	private AdapterView.OnItemClickListener onItemClickListener =  new AdapterView.OnItemClickListener(){  
		@Override
		public void onItemClick(AdapterView<?> av, View v, int i, long id) {
			Intent intent = new Intent();
			// Returns the row's entity itself; the list order must match the adapter's rows, which
			// setDataSource keeps aligned.
			intent.putExtra("TRANSFER_DATA_KEY", (Serializable) responseEntities.get(i));
			setResult(RESULT_OK, intent);
			finish();
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = super.onKeyDown(keyCode, event);
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			// Sets the result now so it is already in place when the activity finishes.
			intent.putExtra("TRANSFER_DATA_KEY", responsEntity);
			setResult(RESULT_CANCELED, intent);
			return true;
		} else {
			return handled;
		}
	}
	
	/**
	 * Marks the save as an add, so btnSave_onClick posts to ADD_DOC_PATIENT_LABEL without a tagCd.
	 */
	public void btnAddPatientLabel_onClick(View v){
		saveType = SaveType.add;
		currentShowDialog = new AlertDialog.Builder(this).create();
		View view = getLayoutInflater().inflate(R.layout.dialog_dd08, null);
		txtLabelName = (EditText) view.findViewById(R.id.txtLabelName);
		currentShowDialog.setView(view);
		currentShowDialog.show();

	}
	
	public void btnSave_onClick(View v){

		// Proceeds only when pageCheck accepts the name field; names longer than 10 characters are
		// rejected with a toast, and the dialog stays open.
		if(pageCheck(txtLabelName,R.string.msg080)){
			if(txtLabelName.length() > 10){
				Utility.customerToast(R.string.msg116);
			}else{
				currentShowDialog.dismiss();
				String url = HttpUrlTools.ADD_DOC_PATIENT_LABEL;
				RequestParams params = new RequestParams();
				params.add("tagName", txtLabelName.getText().toString());
				
				// A rename reuses the same dialog and adds the label's code from editEntity,
				// switching the URL to EDIT_TAG.
				if(saveType == SaveType.update){
					params.add("tagCd", editEntity.getCOLUMN1());
					url = HttpUrlTools.EDIT_TAG;
				}
				BatonRestClient.post(this, url, params,new TAsyncResponse<PatientLabelResponseModel>() {

					@Override
					public void processData(PatientLabelResponseModel response) {
						if (response != null) {
							setDataSource(response.getTagList());
						}
					}
				});
			}
		}
	}
	
	/**
	 * First-row marker used only by setDataSource's label search, which resets it on every call.
	 */
	int i = 0;
	/**
	 * Opens a three-entry popup for a label, anchored at the tapped view's window position.
	 */
	public void showEditDialog(View v,ResponseEntity entity){
		editEntity = entity;
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_dd01, null);
		LinearLayout parent = (LinearLayout) view.findViewById(R.id.parent);
		parent.addView(createView("编辑成员",true));
		parent.addView(createView("修改分组名称",true));
		parent.addView(createView("删除此分组",true));
		editDialog = new Dialog(this,R.style.loading_dialog);
		editDialog.setCancelable(true);
		int height = SwipeCreater.dp2px(200, this);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		editDialog.setContentView(view,param);
		WindowManager.LayoutParams wmlp = editDialog.getWindow().getAttributes();
		// TOP|LEFT gravity makes x and y absolute offsets from the window's top-left, so the popup
		// opens 120dp to the left of the anchor, at the same height.
		wmlp.gravity = Gravity.TOP | Gravity.LEFT;
		int[] position = new int[2];
		v.getLocationInWindow(position);
		
		wmlp.x = position[0] +SwipeCreater.dp2px(-120, this);  //设置x坐标  
		wmlp.y = position[1];   //设置y坐标  
		editDialog.show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any request code counts; a RESULT_OK from the member editor (45000) re-fetches the
		// labels.
		if(resultCode == RESULT_OK){
			getDataFromServer();
		}
	}
	
	private View createView(String txt,Boolean bindOnClick){
		View rowView = LayoutInflater.from(Activity_DD08.this).inflate(R.layout.itemlist_core02, null);
		TextView textView = (TextView)rowView.findViewById(R.id.label);
		textView.setText(txt);
		rowView.findViewById(R.id.icon).setVisibility(View.GONE);
		if(bindOnClick){
			rowView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String label = ((TextView)v.findViewById(R.id.label)).getText().toString();
					// Actions are chosen by comparing the row's text with the literals passed in
					// showEditDialog, so the two sets of strings must stay identical.
					if(label.equals("编辑成员")){
						Intent gotoEditMemeberIntent = new Intent(Activity_DD08.this, Activity_DD09.class);
						gotoEditMemeberIntent.putExtra("TRANSFER_DATA_KEY", editEntity);
						startActivityForResult(gotoEditMemeberIntent, 45000);
					}else if(label.equals("修改分组名称")){
						saveType = SaveType.update;
						currentShowDialog = new AlertDialog.Builder(Activity_DD08.this).create();
						View view = getLayoutInflater().inflate(R.layout.dialog_dd08, null);
						txtLabelName = (EditText) view.findViewById(R.id.txtLabelName);
						txtLabelName.setText(editEntity.getCOLUMN2());
						currentShowDialog.setView(view);
						currentShowDialog.show();
					}else if(label.equals("删除此分组")){
						new AlertDialog.Builder(Activity_DD08.this).setMessage(Activity_DD08.this.getString(R.string.msg081))
						.setPositiveButton(getResources().getString(R.string.btn_confirm), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								RequestParams params = new RequestParams();
								params.add("tagCd", editEntity.getCOLUMN1());
								BatonRestClient.post(Activity_DD08.this, HttpUrlTools.DEL_DOC_PATIENT_LABEL, params, new TAsyncResponse<PatientLabelResponseModel>() {

									@Override
									public void processData(PatientLabelResponseModel response) {
										editDialog.dismiss();
										if(response != null){
											setDataSource(response.getTagList());
										}
									}
								});
							}
						}).setNegativeButton(getResources().getString(R.string.btn_cancel), null).show();
					}
					// Runs after each branch, so the popup closes as soon as any entry is tapped.
					editDialog.dismiss();
				}
			});
		}
		
		return rowView;
	}
	
	@Override
	public void pageBack_onClick(View v) {
		Intent intent = new Intent();
		intent.putExtra("TRANSFER_DATA_KEY", responsEntity);
		setResult(RESULT_CANCELED, intent);
		finish();
	}
	
	/**
	 * Resets the preselection before scanning. For example, with selectID "7" and labels whose
	 * COLUMN1 values are "3" and "7", the first label is taken as the default, then replaced by
	 * the match "7". If nothing matches, the first label stays selected.
	 */
	private void setDataSource(ArrayList<ResponseEntity> data){
		responsEntity = null;
		// A null list changes nothing on screen; only the preselection is cleared.
		if(data != null){
			i = 0;
			if(data.size()>0){
				findViewById(R.id.lblNoResult).setVisibility(View.GONE);
				// responseEntities is only replaced when rows arrive; an empty list still reaches
				// the adapter and shows the "no result" label.
				responseEntities = data;
				if(selectID!=null && !selectID.equals("-1")){
					// Default to the first label, then prefer the one matching selectID
					for(ResponseEntity entity: data){
						if(i ==0){
							responsEntity = entity;
							i++;
						}
						if(entity.getCOLUMN1().equals(selectID)){
							responsEntity =entity;
							break;
						}
					}
				}
				
			}else{
				responsEntity = null;
				findViewById(R.id.lblNoResult).setVisibility(View.VISIBLE);
			}
			adapter_dd08.setDataSource(data);
		}
	}
	
	private enum SaveType{
		add,
		update
	}
	
}
