/*
 * Displays the site message screen from its layout under the site message title, with no further
 * behaviour.
 */
package com.zalvoza.com.doctor.Activity;

import android.os.Bundle;

import com.zalvoza.com.doctor.R;

public class Activity_DF05 extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.string.title_site_message, R.layout.activity_df05, true);
	}

}
