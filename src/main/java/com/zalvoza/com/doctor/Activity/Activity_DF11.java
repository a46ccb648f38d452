/*
 * Recharge method screen that only sets its title and layout through the base activity.
 */
package com.zalvoza.com.doctor.Activity;

import android.os.Bundle;

import com.zalvoza.com.doctor.R;

/**
 * 充值方式
 */
public class Activity_DF11 extends BaseActivity {



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.string.title_recharge_method, R.layout.activity_df11, true);
	}


}
