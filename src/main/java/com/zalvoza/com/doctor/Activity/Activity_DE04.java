/*
 * Shows a server-supplied list of jobs or authorities and applies the one whose COLUMN4 is "1"
 * when the user confirms. getDataFromServer fills the adapter and toggles the empty-state views.
 * btnSetAuthority_onClick picks the selection and asks for confirmation. sendRequest then submits
 * it and closes the screen.
 */
package com.zalvoza.com.doctor.Activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.zalvoza.com.doctor.AsyncWeb.BatonRestClient;
import com.zalvoza.com.doctor.AsyncWeb.TAsyncResponse;
import com.zalvoza.com.doctor.R;
import com.zalvoza.com.doctor.adapter.Adapter_DE04;
import com.zalvoza.com.doctor.models.ResponseCommon;
import com.zalvoza.com.doctor.models.ResponseEntity;
import com.zalvoza.com.doctor.tools.HttpUrlTools;
import com.zalvoza.com.doctor.tools.Utility;
import com.loopj.android.http.RequestParams;

public class Activity_DE04 extends BaseActivity
{

	private ListView lvHospital;
	private Adapter_DE04<ResponseEntity> adapter_de04;
	/**
	 * Kept as a field so the dialog's confirm listener reads the value chosen when the button was
	 * pressed.
	 */
	private String jobId="";
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState, R.string.title_de04, R.layout.activity_de04, true);
		lvHospital=(ListView)findViewById(R.id.lvHospital);
		adapter_de04=new Adapter_DE04<>(this);
		lvHospital.setAdapter(adapter_de04);
		getDataFromServer();
	}

	private void getDataFromServer()
	{
		BatonRestClient.get(this, HttpUrlTools.GET_AUTHORITY_LIST, null, new TAsyncResponse<ResponseCommon>()
		{
			@Override
			public void processData(ResponseCommon response)
			{
				// A null, data-less or empty response shows the no-result label and hides the
				// content area and the finish button.
				if(response==null  || response.getData() == null || response.getData().size()==0)
				{
					findViewById(R.id.lblNoResult).setVisibility(View.VISIBLE);
					findViewById(R.id.lineContent).setVisibility(View.GONE);
					findViewById(R.id.btn_Finish).setVisibility(View.GONE);
				}else{
					findViewById(R.id.lblNoResult).setVisibility(View.GONE);
					findViewById(R.id.btn_Finish).setVisibility(View.VISIBLE);
					findViewById(R.id.lineContent).setVisibility(View.VISIBLE);
				}
				if(response!=null)
				{
					adapter_de04.setDataSource(response.getData());
				}
			}
		},false);
	}

	public void btnSetAuthority_onClick(View view)
	{
		// Reset on every click so a selection found by an earlier click is not reused.
		jobId="";
		String jobName="";
		// The first entry with COLUMN4 equal to "1" wins; later marked entries are ignored.
		for (int i=0;i< lvHospital.getAdapter().getCount();i++){
			if(adapter_de04.getItem(i).getCOLUMN4().equals("1")){
				jobId=adapter_de04.getItem(i).getCOLUMN1();
				jobName=adapter_de04.getItem(i).getCOLUMN2();
				break;
			}
		}
		// With nothing marked, confirming msg131 still calls sendRequest with an empty jobId.
		if(jobId.equals("")|| jobId.isEmpty()){
			new AlertDialog.Builder(this).setMessage(getString(R.string.msg131))
					.setPositiveButton(getResources().getString(R.string.btn_confirm), new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							sendRequest(jobId);
						}
					}).setNegativeButton(getResources().getString(R.string.btn_cancel), null).show();
		}else {
			// msg132 is formatted with the selected job's name from COLUMN2.
			new AlertDialog.Builder(this).setMessage(String.format(getString(R.string.msg132),jobName) )
					.setPositiveButton(getResources().getString(R.string.btn_confirm), new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							sendRequest(jobId);
						}
					}).setNegativeButton(getResources().getString(R.string.btn_cancel), null).show();
		}
	}

	/**
	 * The callback dismisses the loading dialog and finishes the activity whatever the response
	 * contains, null included.
	 */
	private  void sendRequest(String jobId){
		progressDialog=Utility.loadingDialog(this);
		progressDialog.show();
		RequestParams params=new RequestParams();
		params.add("jobId",jobId);
		BatonRestClient.get(this, HttpUrlTools.POST_SET_AUTHORITY, params, new TAsyncResponse<ResponseCommon>()
		{
			@Override
			public void processData(ResponseCommon response)
			{
				progressDialog.dismiss();
				finish();
			}
		},false);
	}
}
