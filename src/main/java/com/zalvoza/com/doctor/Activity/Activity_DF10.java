/*
 * Switches the highlight between the income and recharge detail buttons. Each click first resets
 * both buttons to the plain style and then styles only the clicked one; no data is loaded here.
 */
package com.zalvoza.com.doctor.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalvoza.com.doctor.R;

/**
 * 收益与充值详情
 */
public class Activity_DF10 extends BaseActivity {


	private TextView btnIncomeDetail, btnRechargeDetail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.string.title_income_detail, R.layout.activity_df10, true);
		btnIncomeDetail = (TextView) findViewById(R.id.btnIncome);
		btnRechargeDetail = (TextView) findViewById(R.id.btnRecharge);

	}

	public void btnIncomeDetail_onClick(View view){
		setButtonInitialStatus();
		btnIncomeDetail.setBackgroundResource(R.drawable.drawable_leftbutton_right_angle);
		btnIncomeDetail.setTextColor(getResources().getColor(R.color.white_color));
	}

	public void btnRechargeDetail_onClick(View view){
		setButtonInitialStatus();
		btnRechargeDetail.setBackgroundResource(R.drawable.drawable_righbutton_roundangle);
		btnRechargeDetail.setTextColor(getResources().getColor(R.color.white_color));
	}

	/**
	 * Clears both backgrounds and restores the default text colour, so after any click exactly one
	 * button is highlighted.
	 */
	private void setButtonInitialStatus()
	{
		btnIncomeDetail.setBackground(null);
		btnIncomeDetail.setTextColor(getResources().getColor(R.color.textView_backGroundcolor));
		btnRechargeDetail.setBackground(null);
		btnRechargeDetail.setTextColor(getResources().getColor(R.color.textView_backGroundcolor));
	}
	
}
