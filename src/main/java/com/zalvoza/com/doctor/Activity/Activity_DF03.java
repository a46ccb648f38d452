/*
 * Opens the service screen with its title and layout and adds no behaviour of its own.
 */
package com.zalvoza.com.doctor.Activity;

import android.os.Bundle;

import com.zalvoza.com.doctor.R;

public class Activity_DF03 extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.string.title_my_service, R.layout.activity_df03, true);
	}

}
