/*
 * Shows a static screen: onCreate only hands its title and layout resources to BaseActivity.
 */
package com.zalvoza.com.doctor.Activity;

import android.os.Bundle;

import com.zalvoza.com.doctor.R;

public class Activity_AF03 extends BaseActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.string.title_af03, R.layout.activity_af03,true);
    }
}
