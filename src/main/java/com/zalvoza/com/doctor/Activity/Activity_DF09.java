/*
 * Password change form that checks three inputs locally, then posts the old and new passwords. On
 * an "OK" reply it shows a toast, opens the login screen Activity_DR01 and finishes. Otherwise it
 * re-enables the submit button.
 */
package com.zalvoza.com.doctor.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.zalvoza.com.doctor.BatonCore.BaseAsyncTask;
import com.zalvoza.com.doctor.R;
import com.zalvoza.com.doctor.models.ResponseCommon;
import com.zalvoza.com.doctor.tools.HttpUrlTools;
import com.zalvoza.com.doctor.tools.Utility;

import java.util.HashMap;

/**
 * 修改密码
 */
public class Activity_DF09 extends BaseActivity {

    private EditText AncientPassWord, FreshPassWord, AgainPassWord;
    private HashMap<String, String> map;
    private View btnFinish;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_df09);
        super.onCreate(savedInstanceState, R.string.ChangePassword, true);
        AncientPassWord = (EditText) findViewById(R.id.MyOriginalPasswords);
        FreshPassWord = (EditText) findViewById(R.id.MyNewPasswords);
        AgainPassWord = (EditText) findViewById(R.id.MyThenInputs);

    }

    /**
     * Checks run in a fixed order: each field must be filled (pageCheck), then the new password
     * needs at least 4 characters after trimming, then the two new entries must match. For
     * example, "abc" typed twice stops at the length check with msg007.
     */
    public void ChangePassWords(View v) {
        String OriginalPasswords = AncientPassWord.getText().toString().trim();
        String NewPasswords = FreshPassWord.getText().toString().trim();
        String ThenInputs = AgainPassWord.getText().toString().trim();
        if (!pageCheck(Activity_DF09.this.AncientPassWord, R.string.msg095)) return;
        if (!pageCheck(Activity_DF09.this.FreshPassWord, R.string.msg096)) return;
        if (!pageCheck(Activity_DF09.this.AgainPassWord, R.string.msg097)) return;
        if (NewPasswords.length() < 4) {
            Utility.customerToast(R.string.msg007);
            return;
        }
        if (!NewPasswords.equals(ThenInputs)) {
            Utility.customerToast(R.string.msg033);
            return;
        }
        // Keeps the button disabled while the request runs so it cannot be submitted twice; it is
        // re-enabled on a non-OK reply or when no reply arrives.
        btnFinish = v;
        v.setEnabled(false);
        map = new HashMap<String, String>();
        map.put("oldPassword", OriginalPasswords);
        map.put("newPassword", NewPasswords);
        ChangePassWordTask ChangePassword = new ChangePassWordTask(Activity_DF09.this, HttpUrlTools.CHANGE_PASSWORD, map);
        ChangePassword.execute();

    }

    public class ChangePassWordTask extends BaseAsyncTask {

        public ChangePassWordTask(Context context, String Url, HashMap<String, String> postData) {
            super(context, Url, postData);
        }

        @Override
        protected void onPostExecute(Object result) {

            // A null result re-enables the button silently; a non-OK reply first shows the
            // server's error text.
            if (result != null) {
                ResponseCommon returnValue = (ResponseCommon) result;
                if (returnValue.getResult().equals("OK")) {
                    Utility.customerToast(R.string.msg090);
                    Intent gotoLoginIntent = new Intent(Activity_DF09.this, Activity_DR01.class);
                    startActivity(gotoLoginIntent);
                    finish();
                } else {
                    Utility.customerToast(returnValue.getError());
                    btnFinish.setEnabled(true);
                }
            } else {
                btnFinish.setEnabled(true);
            }
        }
    }
}
