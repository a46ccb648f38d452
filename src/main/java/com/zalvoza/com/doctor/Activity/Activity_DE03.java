/*
 * Lists the doctor's own patients fetched from the server and lets the user filter them by typing
 * a name or phone fragment and pressing Enter. The response reaches processData from either
 * GetMyPatientTask.onPostExecute or webServiceCallBack. processData builds lv_dataSource, the full
 * list, and filterDataSource, the visible list, then creates the adapter. The search listener and
 * the item click both rely on filterDataSource matching what the adapter shows. Any result from an
 * activity started here broadcasts a list-change intent and closes this screen.
 */
package com.zalvoza.com.doctor.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvoza.com.doctor.BatonCore.BaseAsyncTask;
import com.zalvoza.com.doctor.Interface.WebServiceInterface;
import com.zalvoza.com.doctor.R;
import com.zalvoza.com.doctor.adapter.Adapter_DE03;
import com.zalvoza.com.doctor.models.PageIds;
import com.zalvoza.com.doctor.models.PatientEntity;
import com.zalvoza.com.doctor.models.ResponseCommon;
import com.zalvoza.com.doctor.models.ResponseEntity;
import com.zalvoza.com.doctor.tools.HttpUrlTools;
import com.zalvoza.com.doctor.tools.Utility;

import java.util.ArrayList;

//我的患者
public class Activity_DE03 extends BaseActivity implements WebServiceInterface
{
	private ListView myPatientListView;
	private InputMethodManager imm;
	private ArrayList<PatientEntity> lv_dataSource;//listView数据源
	/**
	 * Stays in step with the adapter's rows, because item clicks look up the patient by list
	 * position in this list.
	 */
	private ArrayList<PatientEntity> filterDataSource;//过滤扫描完成之后的结果
	private ArrayList<String> m_ExistCharacter;
	private String orgBookingDate;
	private Adapter_DE03 patientAdapter;
	private int i=0;
	private EditText txtName;
	private Boolean isFromVisitWarnMain= false;
	private ProgressDialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Read before super.onCreate so the flag is set early; PVAV as source sends the "not my
		// patient" button to Activity_DC07 instead of Activity_DA04.
		PageIds pageSource =(PageIds)getIntent().getSerializableExtra("PAGE_SOURCE");
		if(pageSource == PageIds.PVAV){
			isFromVisitWarnMain=true;
		}
		super.onCreate(savedInstanceState, R.string.title_de03, R.layout.activity_de03, true);
		myPatientListView = (ListView)findViewById(R.id.lvMyNewPatient);
		txtName = (EditText)findViewById(R.id.txtPatientName);
		txtName.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent)
			{
				// Only a real Enter key event triggers the search; editor actions delivered
				// without a KeyEvent are ignored, and false is always returned so default handling
				// still runs.
				if(keyEvent!=null)
				{
					if(keyEvent.getKeyCode()==KeyEvent.KEYCODE_ENTER)
					{
						// imm is assigned later in onCreate, but key events can only arrive after
						// onCreate returns, so it is set by then.
						imm.hideSoftInputFromWindow(txtName.getWindowToken(),0);
						// The adapter and both lists stay null until processData runs on a
						// non-null response, so searching before then does nothing.
						if(patientAdapter==null)
						{
							return false;
						}
						// 执行搜索动作.
						String name = txtName.getText().toString().trim();
						ArrayList<PatientEntity> findResult = new ArrayList<PatientEntity>();
						// An empty query restores the full list and copies it back into
						// filterDataSource.
						if(name.equals(""))
						{
							if (lv_dataSource.size()<1)
							{
								findViewById(R.id.lblNoResult).setVisibility(View.VISIBLE);
							}
							else
							{
								findViewById(R.id.lblNoResult).setVisibility(View.GONE);
							}

							patientAdapter.setDataSource(lv_dataSource);
							filterDataSource.clear();
							filterDataSource.addAll(lv_dataSource);
						}
						else
						{
							// Keeps patients whose name or phone contains the query as a
							// case-sensitive substring, e.g. "138" matches phone "13800001111".
							for (int i = 0; i < lv_dataSource.size(); i++)
							{
								if(!name.equals(""))
								{
									if (lv_dataSource.get(i).getPatientName().contains(name)||lv_dataSource.get(i).getPatientPhone().contains(name) )
									{
										findResult.add(lv_dataSource.get(i));
									}
								}
							}
							if(findResult.size()<1)
							{
								findViewById(R.id.lblNoResult).setVisibility(View.VISIBLE);
							}
							else
							{
								findViewById(R.id.lblNoResult).setVisibility(View.GONE);
							}
							// Replaced in place rather than reassigned, so the click listener
							// keeps reading the same list object.
							filterDataSource.clear();
							filterDataSource.addAll(findResult);
							patientAdapter.setDataSource(findResult);
							imm.hideSoftInputFromWindow(v.getWindowToken(),0);
						}
					}
				}
				return  false;
			}
		});
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		orgBookingDate=getIntent().getStringExtra("ORG_BOOK_DATA");
		myPatientListView.setOnItemClickListener(onListViewItemClick);

		getDataFromServer();
	}

	public void btnNotMyPatient_onClick(View view)
	{
		if(isFromVisitWarnMain){
			Intent gotoNewPatient = new Intent(this, Activity_DC07.class);
			startActivityForResult(gotoNewPatient, 22000);
		}else{
			Intent gotoNewPatient = new Intent(this, Activity_DA04.class);
			gotoNewPatient.putExtra("ORG_BOOK_DATA", orgBookingDate);
			gotoNewPatient.putExtra("PAGE_TARGET", "ADD");
			String ampmStr=getIntent().getStringExtra("PAGE_AM_PM_FLAG");
			gotoNewPatient.putExtra("PAGE_AM_PM_FLAG", ampmStr);
			startActivityForResult(gotoNewPatient, 12000);
		}

	}

	/**
	 * Runs for every request code started here (12000, 22000, 50000) and ignores resultCode.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Intent intent = new Intent("com.zalvoza.doctor.CHANGE_LIST");
		sendBroadcast(intent);
		finish();
	}

	private void getDataFromServer()
	{
		GetMyPatientTask getMyPatientTask=new GetMyPatientTask(this,HttpUrlTools.BOOK_GET_MY_PATIENT);
		getMyPatientTask.addPostData("sqlNode", "doc_queryMyPatientList");
		getMyPatientTask.addPostData("queryMode", "1");
		getMyPatientTask.addPostData("requestPage","1");
		getMyPatientTask.setIsLoadDataFromLocal(true);
		getMyPatientTask.execute();
	}

	@Override
	public void webServiceCallBack(Object response)
	{
		processData(response);
	}
	/**
	 * A null response leaves the lists and adapter untouched, which keeps the Enter search
	 * disabled.
	 */
	private void processData(Object response)
	{
		if (response!=null)
		{
			ResponseCommon responseCommon = (ResponseCommon)response;
			ArrayList<ResponseEntity> myPatientList = (ArrayList<ResponseEntity>)responseCommon.getData();

			if(myPatientList.size()<1)
			{
				findViewById(R.id.lblNoResult).setVisibility(View.VISIBLE);
			}
			else
			{
				findViewById(R.id.lblNoResult).setVisibility(View.GONE);
			}
			ArrayList<PatientEntity> patientEntities = new ArrayList<>();
			for (ResponseEntity entity : myPatientList)
			{
				// Maps response columns: COLUMN1 id, COLUMN5 name, COLUMN4 phone, COLUMN2 code;
				// every patient gets the booking date passed in by the caller.
				PatientEntity p=new PatientEntity();
				p.setPatientId(entity.getCOLUMN1());//(患者Id)
				p.setPatientName(entity.getCOLUMN5());//(患者姓名)
				p.setPatientPhone(entity.getCOLUMN4());//(电话)
				p.setOrg_bookData(orgBookingDate);//(预约日期)
				p.setPatientCode(entity.getCOLUMN2());//(患者编号)
				patientEntities.add(p);
			}
			// Two separate shallow copies, so clearing filterDataSource during a search never
			// empties lv_dataSource.
			lv_dataSource=(ArrayList<PatientEntity>)patientEntities.clone();
			filterDataSource=(ArrayList<PatientEntity>)lv_dataSource.clone();
			// A new adapter is created each time a response arrives.
			patientAdapter = new Adapter_DE03(this);
			myPatientListView.setAdapter(patientAdapter);
			patientAdapter.setDataSource(filterDataSource);
		}
	}



	private AdapterView.OnItemClickListener onListViewItemClick = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			PatientEntity responseEntity = (PatientEntity)filterDataSource.get(position);
			// Only patients with a non-empty code can be opened; others show a toast instead.
			if(responseEntity.getPatientCode()!=null&&!responseEntity.getPatientCode().equals(""))
			{
				Intent intent = new Intent(Activity_DE03.this, Activity_DE02.class);
				intent.putExtra("PATIENT_CODE", responseEntity.getPatientCode());
				intent.putExtra("TRANSFER_PATIENT_ID",responseEntity.getPatientId());
				intent.putExtra("PATIENT_NAME",responseEntity.getPatientName());
				startActivityForResult(intent, 50000);
			}else
			{
				Utility.customerToast(R.string.msg117);
			}
		}

	};

	public  class GetMyPatientTask extends BaseAsyncTask
	{
		public GetMyPatientTask(Context context, String requestUrl)
		{
			super(context, requestUrl);
		}
		@Override
		protected void onPostExecute(Object response)
		{
			processData(response);
		}
	}

}
