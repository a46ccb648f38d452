/*
 * Lists workplace entries and opens a stop-notice editor for the entry tapped. onResume and the
 * reload button each run GetWorkplaceTask, whose result either fills the ListView or shows the
 * no-result label. The reload button also shows a loading dialog through mHandler. A second thread
 * hides that dialog about 400 ms later, so the hide follows the timer, not the task finishing.
 */
package com.zalvoza.com.doctor.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalvoza.com.doctor.BatonCore.BaseAsyncTask;
import com.zalvoza.com.doctor.R;
import com.zalvoza.com.doctor.adapter.Adapter_DF06;
import com.zalvoza.com.doctor.models.ResponseCommon;
import com.zalvoza.com.doctor.models.ResponseEntity;
import com.zalvoza.com.doctor.tools.HttpUrlTools;
import com.zalvoza.com.doctor.tools.Utility;

import java.util.ArrayList;

public class Activity_DF06 extends BaseActivity {

	private ListView lvPlaceItem;

	private Adapter_DF06 adapter;

	/**
	 * Holds the last non-empty list. The click listener reads it at tap time to pick the entity
	 * for the tapped row.
	 */
	ArrayList<ResponseEntity> workplaceItems;

	/**
	 * Created on the main thread, so handleMessage runs there and may touch the dialog. A message
	 * with what 0 shows progressDialog and one with what 1 dismisses it.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				progressDialog.show();
			} else if (msg.what == 1) {
				progressDialog.dismiss();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.string.title_stop_notice, R.layout.activity_df06, true);
		lvPlaceItem = (ListView) findViewById(R.id.addoccupationplaceitem);
	}

	public void btnAddWorkplace_onClick(View v) {
		Intent intent = new Intent(Activity_DF06.this, Activity_DR04.class);
		intent.putExtra("PAGE_TARGET", "ADD");
		startActivity(intent);
	}
	public void btnReload_onClick(View view) {

		// A new dialog is built on each tap, before the messages that show and dismiss it are
		// sent.
		progressDialog = Utility.loadingDialog(Activity_DF06.this);
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				// An uptime of 0 is already past, so the show message is handled as soon as the
				// main looper reaches it.
				mHandler.sendEmptyMessageAtTime(0, 0);
			}
		});
		t.start();

		GetWorkplaceTask getWorkplaceTask = new GetWorkplaceTask(Activity_DF06.this, HttpUrlTools.WORK_PLACE_GET);
		getWorkplaceTask.execute();
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {

				try {
					// The dismiss message is sent after this fixed 400 ms wait, whether or not the
					// request has returned.
					Thread.sleep(400);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				mHandler.sendEmptyMessageAtTime(1, 0);
			}
		});
		thread.start();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Reloads on every resume, so a workplace added or a notice saved in another screen shows
		// on return.
		GetWorkplaceTask getWorkplaceTask = new GetWorkplaceTask(Activity_DF06.this, HttpUrlTools.WORK_PLACE_GET);
		getWorkplaceTask.execute();
	}

	public class GetWorkplaceTask extends BaseAsyncTask {
		public GetWorkplaceTask(Context context, String requestUrl) {
			super(context, requestUrl);
		}

		@Override
		protected void onPostExecute(Object result) {
			ResponseCommon returnValue = (ResponseCommon) result;

			// A null result and an empty list both fall to the no-result branch.
			if (returnValue != null && returnValue.getData().size() >= 1) {

				findViewById(R.id.lblNoResult).setVisibility(View.GONE);
				lvPlaceItem.setVisibility(View.VISIBLE);
				workplaceItems = returnValue.getData();
				adapter = new Adapter_DF06(Activity_DF06.this, workplaceItems, true);
				lvPlaceItem.setAdapter(adapter);

				lvPlaceItem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
						Intent intent = new Intent(Activity_DF06.this, Activity_DF0601.class);
						intent.putExtra("PAGE_TARGET", "EDIT");
						// The tapped entity travels as JSON under TRANSFER_DATA_KEY, and
						// Activity_DF0601 parses it back as a ResponseEntity.
						intent.putExtra("TRANSFER_DATA_KEY",
								gson.toJson(workplaceItems.get(position), ResponseEntity.class));
						startActivity(intent);

					}
				});
			} else {
				findViewById(R.id.lblNoResult).setVisibility(View.VISIBLE);
				lvPlaceItem.setVisibility(View.GONE);
			}
		}
	}
}
