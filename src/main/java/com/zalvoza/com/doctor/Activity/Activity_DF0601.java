/*
 * Edits the stop notice of one workplace entry passed in as JSON. onCreate rebuilds the entity,
 * puts its COLUMN2 in the title and its COLUMN10 in the text box. The save button posts the
 * entry's COLUMN1 with the edited text. A non-null reply stores the returned organisation list in
 * preferences and closes the screen.
 */
package com.zalvoza.com.doctor.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.zalvoza.com.doctor.AsyncWeb.BatonRestClient;
import com.zalvoza.com.doctor.AsyncWeb.TAsyncResponse;
import com.zalvoza.com.doctor.R;
import com.zalvoza.com.doctor.models.HospitalResponse;
import com.zalvoza.com.doctor.models.ResponseEntity;
import com.zalvoza.com.doctor.tools.HttpUrlTools;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

public class Activity_DF0601 extends BaseActivity {

	private EditText txtNoticeContent;

	private ResponseEntity entity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The entity is parsed before super.onCreate because the title passed to it already needs
		// COLUMN2.
		Intent intent = getIntent();
		String jsonStr = intent.getStringExtra("TRANSFER_DATA_KEY");
		entity = gson.fromJson(jsonStr, ResponseEntity.class);

		String title = getString(R.string.title_stop_notice) + "（" + entity.getCOLUMN2() + "）";
		super.onCreate(savedInstanceState, title, R.layout.activity_df0601, true);

		txtNoticeContent = (EditText) findViewById(R.id.txtNoticeContent);
		txtNoticeContent.setText(entity.getCOLUMN10());
	}

	public void btnSaveNotice_onClick(View view) {

		RequestParams params = new RequestParams();
		params.add("jobId", entity.getCOLUMN1());
		params.add("tips", txtNoticeContent.getText().toString());

		// The reply goes to asyncResponseHandler, which shows the progress display on start and
		// hides it on failure or on data.
		BatonRestClient.post(this, HttpUrlTools.UPDATE_JOB_NOTICE, params, asyncResponseHandler);
	}

	private TAsyncResponse asyncResponseHandler = new TAsyncResponse<HospitalResponse>() {
		@Override
		public void onStart() {
			super.onStart();
			pHandler.display();
		}

		@Override
		public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
			super.onFailure(i, headers, s, throwable);
			pHandler.dismiss();
		}

		@Override
		public void processData(HospitalResponse o) {

			pHandler.dismiss();
			// A null reply leaves the screen open with the progress display hidden; only a parsed
			// reply saves the list and finishes.
			if (o != null) {
				preferenceManage.updateShared("SHARED_PREFERENCE_WORK_PLACE",gson.toJson(o.getOrgLst()));
	            Activity_DF0601.this.finish();
			}
		}

	};

}
