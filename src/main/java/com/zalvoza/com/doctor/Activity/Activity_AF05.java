/*
 * Lets the user change their password. On the button click the three text fields are read and
 * checked locally. A valid change is sent as oldPassword and newPassword to the change-password
 * URL by a ChangePassWordTask. The task's onPostExecute then either opens Activity_DR01 and closes
 * this screen when the result is "OK", or turns the stored button back on so the user can try
 * again. btnFinish is only assigned in ChangePassWords, so the task must be started from there.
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

public class Activity_AF05 extends BaseActivity {
    private EditText AncientPassWord;
    private EditText FreshPassWord;
    private EditText AgainPassWord;
    private View btnFinish;
    private HashMap<String, String> map;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_df09);
        super.onCreate(savedInstanceState, R.string.ChangePassword, true);
        AncientPassWord = (EditText) findViewById(R.id.MyOriginalPasswords);
        FreshPassWord = (EditText) findViewById(R.id.MyNewPasswords);
        AgainPassWord = (EditText) findViewById(R.id.MyThenInputs);


    }

    /**
     * The checks are nested, and each runs only if the one before it passes. The new password
     * needs at least 4 characters after trimming. For example, "abc" has length 3 and shows
     * msg007. The confirmation field gets no check of its own: an empty one simply fails the
     * equality test and shows msg033.
     */
    public void ChangePassWords(View v) {
        String OriginalPasswords = AncientPassWord.getText().toString().trim();
        String NewPasswords = FreshPassWord.getText().toString().trim();
        String ThenInputs = AgainPassWord.getText().toString().trim();


        if (pageCheck(AncientPassWord, R.string.msg095)) {
            if (pageCheck(FreshPassWord, R.string.msg096)) {
                if (NewPasswords.length() < 4) {
                    Utility.customerToast(R.string.msg007);

                } else if (!NewPasswords.equals(ThenInputs)) {
                    Utility.customerToast(R.string.msg033);

                } else {
                    // The button is disabled to block repeat submissions. It is kept in btnFinish
                    // so the task can re-enable it when the server rejects the change or no reply
                    // arrives.
                    btnFinish = v;
                    v.setEnabled(false);
                    map = new HashMap<>();
                    map.put("oldPassword", OriginalPasswords);
                    map.put("newPassword", NewPasswords);
                    new ChangePassWordTask(this, HttpUrlTools.CHANGE_PASSWORD, map).execute();

                }
            }

        }
    }

    /**
     * The class is inner (non-static), so onPostExecute can reach btnFinish, startActivity and
     * finish on the activity that started it.
     */
    public class ChangePassWordTask extends BaseAsyncTask {
        public ChangePassWordTask(android.content.Context context, String Url, HashMap<String, String> postData) {
            super(context, Url, postData);
        }

        @Override
        protected void onPostExecute(Object o) {


            // A null result means no reply object came back. Only the button is re-enabled and no
            // message is shown.
            if (o != null) {

                ResponseCommon returnValue = (ResponseCommon) o;
                // The match is exact and case-sensitive. Any other result string shows the
                // server's error text and keeps the user on this screen.
                if (returnValue.getResult().equals("OK")) {
                    Utility.customerToast(R.string.msg090);
                    Intent gotoLoginIntent = new Intent(Activity_AF05.this, Activity_DR01.class);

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
