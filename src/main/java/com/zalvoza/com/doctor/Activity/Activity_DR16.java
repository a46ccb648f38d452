/*
 * Shows the app's terms text, fetched from the server, in a scrollable label. onCreate builds the
 * screen through BaseActivity, makes lblTerms scroll, then sends a GET to GET_APP_USE_TERMS with
 * appType 1 and writes the response's getAppComment into the label.
 */
package com.zalvoza.com.doctor.Activity;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import com.zalvoza.com.doctor.AsyncWeb.BatonRestClient;
import com.zalvoza.com.doctor.AsyncWeb.TAsyncResponse;
import com.zalvoza.com.doctor.R;
import com.zalvoza.com.doctor.models.ResponseCommon;
import com.zalvoza.com.doctor.tools.HttpUrlTools;
import com.loopj.android.http.RequestParams;

public class Activity_DR16 extends BaseActivity {
	
	private TextView lblTerms;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.string.title_dr16, R.layout.activity_dr16, true);
		
		lblTerms = (TextView)findViewById(R.id.lblTerms);	
		// ScrollingMovementMethod lets the TextView scroll its own text when it is longer than the
		// view.
		lblTerms.setMovementMethod(new ScrollingMovementMethod());
		
		RequestParams params = new RequestParams();
		params.add("appType", "1");

		BatonRestClient.get(Activity_DR16.this, HttpUrlTools.GET_APP_USE_TERMS,
				params, new TAsyncResponse<ResponseCommon>() {

					@Override
					public void processData(ResponseCommon response) {
						
						// The text is set directly from the response, so a null response would
						// throw here.
						lblTerms.setText(response.getAppComment());
					}
		}, false);	
	}
}
