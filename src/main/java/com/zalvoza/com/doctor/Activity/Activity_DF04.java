/*
 * Shows the income screen. Its two bars open the accumulated income detail screen (Activity_DF10)
 * and the cash withdrawal screen (Activity_DF11), with no extras.
 */
package com.zalvoza.com.doctor.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zalvoza.com.doctor.R;

public class Activity_DF04 extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState,R.string.title_income, R.layout.activity_df04, true);
	}


    public void btnAccumulateBar_onClick(View view) {
        Intent gotoAccumulateIncomeDetailIntent = new Intent(Activity_DF04.this,
                Activity_DF10.class);
		startActivity(gotoAccumulateIncomeDetailIntent);
    }

    public void btnGetCashBar_onClick(View view) {
        Intent gotoGetCashIntent = new Intent(Activity_DF04.this, Activity_DF11.class);
        startActivity(gotoGetCashIntent);
    }
}
