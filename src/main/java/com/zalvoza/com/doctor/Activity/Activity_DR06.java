/*
 * Requests a verification code for a phone number, counts down sixty seconds before another
 * request is allowed, and forwards the number to Activity_DR07 once the typed code matches.
 * btnGetVerifyCode_onClick stores the phone, disables the button and creates mTimer.
 * GetVerifyCodeTask's response saves the server's code and starts the timer, whose ticks pass
 * through doActionHandler so the button is updated on the UI thread. btnNextStep_onClick compares
 * against the saved code and phone, and onDestroy cancels the timer.
 */
package com.zalvoza.com.doctor.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zalvoza.com.doctor.BatonCore.BaseAsyncTask;
import com.zalvoza.com.doctor.R;
import com.zalvoza.com.doctor.models.ResponseCommon;
import com.zalvoza.com.doctor.tools.HttpUrlTools;
import com.zalvoza.com.doctor.tools.Utility;

import java.util.Timer;
import java.util.TimerTask;

public class Activity_DR06 extends BaseActivity {

    private String phone;
    /**
     * Code returned by the server; it is null until a request succeeds and is compared as-is to
     * the typed code.
     */
    private String verifyCode;
    private EditText txtLoginPhone, txtVerifyCode;
    private Button btnGetVerifyCode;
    private Timer mTimer;
    /**
     * Seconds left on the countdown, reset to 59 at each request and again when the countdown
     * ends.
     */
    int count = 59;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.string.title_change_password, R.layout.activity_dr06, true);
        txtLoginPhone = (EditText) findViewById(R.id.txtLoginPhone);
        btnGetVerifyCode = (Button) findViewById(R.id.btnGetVerifyCode);
        txtVerifyCode = (EditText) findViewById(R.id.txtVerifyCode);
    }

    public void btnGetVerifyCode_onClick(View view) {
        if (!pageCheck(txtLoginPhone, R.string.msg017)) {
        } else {
            if (!Utility.isMobile((txtLoginPhone.getText().toString()).trim())) {
                Utility.customerToast(R.string.msg003);
            } else {
                // Remembers the number the code was sent for, so btnNextStep_onClick can reject a
                // changed number.
                phone = txtLoginPhone.getText().toString();
                // The button is re-enabled by the response handler on failure or by the end of the
                // countdown, which blocks duplicate requests in between.
                view.setEnabled(false);
                count = 59;
                // A fresh Timer is needed per request because a cancelled java.util.Timer cannot
                // be scheduled again.
                mTimer = new Timer();
                getDataFromServer();
            }
        }
    }

    @Override
    public void pageBack_onClick(View view) {
        returnAlertDialog();
    }

    private void getDataFromServer() {
        GetVerifyCodeTask getVerifyCodeTask = new GetVerifyCodeTask(Activity_DR06.this, HttpUrlTools.GET_VERIFY_CODE);
        getVerifyCodeTask.addPostData("mobile", txtLoginPhone.getText().toString());
        getVerifyCodeTask.addPostData("type", "2");
        getVerifyCodeTask.execute();
    }

    public void btnNextStep_onClick(View view) {
        if (!pageCheck(txtLoginPhone, R.string.msg017)) {
        } else {
            if (!Utility.isMobile((txtLoginPhone.getText().toString()).trim())) {
                Utility.customerToast(R.string.msg003);
            } else {
                if (pageCheck(txtVerifyCode, R.string.msg077)) {
                    // If no code has arrived yet, verifyCode is null and equals returns false, so
                    // phone is never read before it is set.
                    if (!txtVerifyCode.getText().toString().equals(verifyCode)) {
                        Utility.customerToast(R.string.msg012);// 验证码错误
                    } else {
                        // The comparison is untrimmed, so the number must match, character for
                        // character, what was typed when the code was requested.
                        if (!phone.equals(txtLoginPhone.getText().toString())) {
                            Utility.customerToast(R.string.msg076);// 手机号码已经修改
                        } else {
                            // Stops the countdown and restores the button, so coming back to this
                            // page allows a fresh request.
                            btnGetVerifyCode.setText(R.string.btn_get_verify_code);
                            btnGetVerifyCode.setEnabled(true);
                            mTimer.cancel();
                            Intent intent = new Intent(Activity_DR06.this, Activity_DR07.class);
                            intent.putExtra("PAGE_MOBILE", txtLoginPhone.getText().toString());
                            startActivity(intent);
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops the ticks, so no more messages reach doActionHandler after the activity
        // is destroyed.
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    private void setTimerTask() {
        // The first tick comes after one second and then one follows every second, on the Timer's
        // own thread. Each tick only posts message 1, because the button must be changed on the UI
        // thread.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 1;
                doActionHandler.sendMessage(message);
            }
        }, 1000, 1000);
    }

    class GetVerifyCodeTask extends BaseAsyncTask {
        public GetVerifyCodeTask(Context context, String requestUrl) {
            super(context, requestUrl);
        }

        @Override
        protected void onPostExecute(Object data) {
            if (data == null) {
                btnGetVerifyCode.setEnabled(true);
            } else {
                ResponseCommon responseCommon = (ResponseCommon) data;
                if (responseCommon.getResult().equals("OK")) {
                    // The countdown starts only when a non-empty code came back; an empty code
                    // just re-enables the button.
                    if (!"".equals(responseCommon.getCheckCode())) {
                        setTimerTask();
                        verifyCode = responseCommon.getCheckCode();
                    } else {
                        btnGetVerifyCode.setEnabled(true);
                    }
                } else if (responseCommon.getResult().equals("NOT_EXIST")) {
                    // The timer has not been scheduled yet at this point, so cancelling it only
                    // discards it.
                    mTimer.cancel();
                    btnGetVerifyCode.setText(R.string.btn_get_verify_code);
                    btnGetVerifyCode.setEnabled(true);
                    Utility.customerToast(R.string.msg011);// 手机号码未注册
                } else {
                    btnGetVerifyCode.setEnabled(true);
                }
            }
        }
    }

    // 每秒更新倒计时，结束后恢复获取验证码按钮
    private Handler doActionHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int msgId = msg.what;
            switch (msgId) {
                case 1:
                    // Trace: starting from 59, the ticks at seconds 1 to 59 show 59 down to 1 and
                    // bring count to 0. The tick at second 60 resets count to 59, stops the timer
                    // and re-enables the button.
                    if (count > 0) {
                        btnGetVerifyCode.setText(count + "秒后重新发送");
                        count--;
                    } else {
                        count = 59;
                        mTimer.cancel();
                        btnGetVerifyCode.setText(R.string.btn_get_verify_code);
                        btnGetVerifyCode.setEnabled(true);
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
