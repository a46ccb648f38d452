/*
 * Shows a doctor's consultation list inside a tab: it fetches the list from the server and lets
 * the user pull to refresh, open a consultation, or swipe to delete one. onCreate wires two
 * pull-to-refresh frames, the swipe menu and item clicks, then loads the list and registers a
 * broadcast receiver. Every reload path (pull, reload button, return from another screen,
 * CHANGE_LIST broadcast) calls getDataFromServer, which replaces returnList and rebuilds the
 * adapter. Deletion goes through refreshList, which removes the row locally and switches wbtype so
 * webServiceCallBack redraws from returnList instead of reading its response. Click, delete and
 * callback code all index returnList by list position, so it must stay in step with the adapter.
 */
package com.zalvoza.com.doctor.Activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.zalvoza.com.doctor.AsyncWeb.BatonRestClient;
import com.zalvoza.com.doctor.AsyncWeb.TAsyncResponse;
import com.zalvoza.com.doctor.BatonCore.CommonAsyncTask;
import com.zalvoza.com.doctor.BatonCore.SwipeCreater;
import com.zalvoza.com.doctor.Interface.WebServiceInterface;
import com.zalvoza.com.doctor.R;
import com.zalvoza.com.doctor.SwipeView.SwipeMenu;
import com.zalvoza.com.doctor.SwipeView.SwipeMenuListView;
import com.zalvoza.com.doctor.adapter.Adapter_DE01;
import com.zalvoza.com.doctor.models.PageIds;
import com.zalvoza.com.doctor.models.ResponseCommon;
import com.zalvoza.com.doctor.models.ResponseEntity;
import com.zalvoza.com.doctor.tools.EditTools;
import com.zalvoza.com.doctor.tools.HttpUrlTools;
import com.zalvoza.com.doctor.tools.TabHostPosition;
import com.zalvoza.com.doctor.tools.Utility;
import com.loopj.android.http.RequestParams;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;

public class Activity_DE01 extends TabBaseActivity implements WebServiceInterface {
	/**
	 * Loading dialog, replaced by a new one each time the reload button is pressed and dismissed
	 * when a fetch returns.
	 */
	private Dialog progressBarDialog;
	/**
	 * Wraps the list and is hidden when the fetched list is empty, so the no-result frame can take
	 * its place.
	 */
	private PtrClassicFrameLayout pullToRefresh;
	private PtrClassicFrameLayout ptrRefresh; // 上下拉刷新处理
	/**
	 * Current rows, filled by each fetch and shrunk by refreshList; positions from clicks and
	 * swipes index straight into it.
	 */
	private ArrayList<ResponseEntity> returnList;
	private SwipeMenuListView listview;

	private int i = 0;
	/**
	 * Chooses how webServiceCallBack treats its response; it starts as get and refreshList sets it
	 * to delete.
	 */
	private webserviceCallBackType wbtype = webserviceCallBackType.get;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.string.title_message, R.layout.activity_de01, false);
		EditTools.getInstance().addActivity(this);
		// The cast throws ClassCastException if this activity is not hosted by a TabHostActivity.
		TabHostActivity parentActivity = (TabHostActivity) getParent();
		parentActivity.setBackground(TabHostPosition.ask);
		pullToRefresh = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
		listview = (SwipeMenuListView) findViewById(R.id.consult_view);
		// Lets horizontal swipes reach the swipe menu without starting a pull-to-refresh.
		pullToRefresh.disableWhenHorizontalMove(true);
		ptrRefresh = (PtrClassicFrameLayout) findViewById(R.id.lblNoResult);
		pullToRefresh.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// A refresh starts only when the content is scrolled to its top, so pulling down
				// mid-list just scrolls.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				getDataFromServer(true);
			}
		});
		// 无结果视图也可下拉刷新
		ptrRefresh.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				getDataFromServer(true);
			}
		});
		listview.setOnItemClickListener(listViewOnClickListener);
		listview.setMenuCreator(SwipeCreater.getSwipeMenuCreate(this));
		progressBarDialog = Utility.loadingDialog(this);
		// Shown before the first fetch; processData dismisses it when the server answers.
		progressBarDialog.show();
		listview.setOnMenuItemClickListener(onMenuItemClickListener);
		getDataFromServer(true);
        // Paired with unregisterReceiver in onDestroy.
        registerBroadcastReceiver();
	}
	public void btnReload_onClick(View view) {
		progressBarDialog = Utility.loadingDialog(this);
		progressBarDialog.show();
		getDataFromServer(true);
	}
	@Override
	public void webServiceCallBack(Object response) {
		// Only the list frame's pull animation is ended here, not the no-result frame's.
		if(pullToRefresh != null){
			pullToRefresh.refreshComplete();
		}
		if (response != null)
		{
			switch (wbtype){
				// After a delete the response is not read; the list already shrunk by refreshList
				// is redrawn.
				case delete:
					Adapter_DE01 adapters = new Adapter_DE01(this, returnList);
					listview.setAdapter(adapters);
					adapters.notifyDataSetInvalidated();
					break;
				case get:
				default:
					// Throws ClassCastException if the response is not a ResponseCommon.
					ResponseCommon commonResponse = (ResponseCommon) response;
					returnList = commonResponse.getData();
					Adapter_DE01 adapter = new Adapter_DE01(this, returnList);
					listview.setAdapter(adapter);
					adapter.notifyDataSetInvalidated();
					break;
			}
			// An empty list swaps in the no-result frame, which has its own pull handler, so the
			// user can still refresh; for example, deleting the only row leaves size 0 and hides
			// the list frame.
			if(returnList.size() < 1){
				pullToRefresh.setVisibility(View.GONE);
				findViewById(R.id.lblNoResult).setVisibility(View.VISIBLE);
			}else{
				findViewById(R.id.lblNoResult).setVisibility(View.GONE);
				pullToRefresh.setVisibility(View.VISIBLE);
			}
		}
	}
	public void btnAuthority_onClick(View view) {
		Intent intent = new Intent(this, Activity_DE04.class);
		startActivity(intent);
	}
	public void btnNewPatientChoice_onClick(View view) {
		String doctorStatus = preferenceManage.getSharedContent("SHARED_DOCTOR_STATUS");
		// Opens DA03 only when the stored status is "FAILED" or "2"; any other value shows msg123
		// instead.
		if(doctorStatus.equals("FAILED") || doctorStatus.equals("2")){
			Intent intent = new Intent(this, Activity_DA03.class);
			intent.putExtra("PAGE_SOURCE", PageIds.PC2O);
			startActivity(intent);
		}else{
			Utility.customerToast(R.string.msg123);
		}
	}

	private void getDataFromServer(Boolean isShowProgressBar){
		RequestParams params = new RequestParams();
		// Always asks for page 1, so each fetch replaces the whole list rather than appending to
		// it.
		params.add("requestPage","1");
		params.add("sqlNode","doc_queryConsulationList");
		BatonRestClient.get(this, HttpUrlTools.CONSULT_REPLY_LIST, params, new TAsyncResponse<ResponseCommon>() {
			@Override
			public void processData(ResponseCommon response) {
				// The dialog and both pull animations are ended before the null check, so the UI
				// stops waiting even when no response arrives.
				if(progressBarDialog != null){
					progressBarDialog.dismiss();
				}
				if(pullToRefresh != null){
					pullToRefresh.refreshComplete();
				}
				if(ptrRefresh != null){
					ptrRefresh.refreshComplete();
				}
				if (response != null)
				{
					// Other components are told to recompute unread counts after each non-null
					// fetch.
					Intent mIntent = new Intent("com.zalvoza.doctor.UNREAD_CHANGE");
					sendBroadcast(mIntent);
					// The list is replaced and a new adapter is built, rather than the old adapter
					// being updated in place.
					returnList = response.getData();
					Adapter_DE01 adapter = new Adapter_DE01(Activity_DE01.this, returnList);
					listview.setAdapter(adapter);
					adapter.notifyDataSetInvalidated();
					if(returnList.size() < 1){
						pullToRefresh.setVisibility(View.GONE);
						findViewById(R.id.lblNoResult).setVisibility(View.VISIBLE);
					}else{
						findViewById(R.id.lblNoResult).setVisibility(View.GONE);
						pullToRefresh.setVisibility(View.VISIBLE);
					}
				}
			}
		},false);
	}

	// 在服务器端删除聊天列表项目，并从本地列表移除
	public void refreshList(int position) {
		CommonAsyncTask deleteItemTask = new CommonAsyncTask(this, HttpUrlTools.DELETE_CHAT_ITEM);
		deleteItemTask.addPostData("patientCd", returnList.get(position).getCOLUMN3());
		deleteItemTask.addPostData("consultionSn", returnList.get(position).getCOLUMN1());
		deleteItemTask.execute();
		// The item leaves the list and the view as soon as the delete task starts, without waiting
		// for the server. Both keys are read above, before the removal, because afterwards position
		// points at a different item.
		returnList.remove(position);
		listview.setAdapter(new Adapter_DE01(this, returnList));
		wbtype = webserviceCallBackType.delete;
	}

	// 点击滑动菜单项
	private SwipeMenuListView.OnMenuItemClickListener onMenuItemClickListener = new SwipeMenuListView.OnMenuItemClickListener() {
		@Override
		public void onMenuItemClick(final int position, SwipeMenu menu, int index) {
			// Only the first swipe-menu button (index 0) acts, and it asks for confirmation before
			// deleting.
			switch (index) {
			case 0:
				new AlertDialog.Builder(Activity_DE01.this).setMessage(R.string.msg014)
						.setNegativeButton(R.string.btn_cancel, null).setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The broadcast goes out before refreshList removes the row.
                        Intent mIntent = new Intent("com.zalvoza.doctor.UNREAD_CHANGE");
                        sendBroadcast(mIntent);
                        refreshList(position);
                    }
                }).show();
				break;
			default:
				break;
			}
		}
	};
	// 点击进入详细页面
	private AdapterView.OnItemClickListener listViewOnClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long id) {
			// The row's COLUMN3, COLUMN6 and COLUMN4 values are passed as patient code, transfer
			// id and name; request code 50000 lets the result come back to onActivityResult.
			Intent intent = new Intent(Activity_DE01.this, Activity_DE02.class);
			// 传递PATIENT_CODE到下一页面
			intent.putExtra("PATIENT_CODE",
					returnList.get(position).getCOLUMN3());
			intent.putExtra("TRANSFER_PATIENT_ID",
			returnList.get(position).getCOLUMN6());
			intent.putExtra("PATIENT_NAME",
					returnList.get(position).getCOLUMN4());
			startActivityForResult(intent, 50000);
		}
	};
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data
		);
		// Reloads without the dialog on every return from a started activity, whatever the
		// requestCode or resultCode, so changes made on the detail screen show up.
		getDataFromServer(false);
	}

	private BroadcastReceiver updateChatListReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Reloads without the progress dialog whenever a CHANGE_LIST broadcast arrives.
			if (intent.getAction().equals("com.zalvoza.doctor.CHANGE_LIST")) {
				getDataFromServer(false);
			}
		}
	};

	public void registerBroadcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.zalvoza.doctor.CHANGE_LIST");
		registerReceiver(updateChatListReceiver, myIntentFilter);	}

	@Override
	protected void onDestroy() {
		// Must match the registration made in onCreate, because unregistering a receiver that was
		// never registered throws IllegalArgumentException.
		unregisterReceiver(updateChatListReceiver);
		super.onDestroy();
	}

	/**
	 * The two modes webServiceCallBack switches on.
	 */
	enum webserviceCallBackType{
		delete,get
	}
}
