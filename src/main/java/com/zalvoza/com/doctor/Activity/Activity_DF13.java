/*
 * Thank-you card menu screen: it sets its title and layout through BaseActivity, holds no state,
 * and has two buttons, one opening Activity_DF14 and one opening Activity_DF19.
 */
package com.zalvoza.com.doctor.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zalvoza.com.doctor.R;

/**
 * <p><pre>
 * <b>操作</b>
 * <li>	DF13:
 *
 * <b>功能</b>
 * <li>	答谢卡
 * </pre>
 */
public class Activity_DF13 extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.string.txt_df_01_03, R.layout.activity_df13, true);
    }

    public void btnGotoDF14_onClick(View v) {
        startActivity(new Intent(this, Activity_DF14.class));
    }

    public void btnGotoDF19_onClick(View v) {
        startActivity(new Intent(this, Activity_DF19.class));
    }
}
