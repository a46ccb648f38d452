/*
 * Runs the first registration step: it gets an SMS code, checks the terms box, the phone number,
 * the code and the password, then sends a RegisterModel as JSON to Activity_DR04.
 * btnGetVerifyCode_onClick disables the button, sends the request and creates mTimer.
 * GetVerifyCodeTask.onPostExecute stores the server's check code and calls setTimerTask, which
 * posts message 1 every second to doActionHandler. That handler counts down on the button and
 * re-enables it at zero. The mobile and verifyCode fields tie the later next-step check to the
 * number and code of the last request.
 */
package com.zalvoza.com.doctor.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zalvoza.com.doctor.BatonCore.BaseAsyncTask;
import com.zalvoza.com.doctor.R;
import com.zalvoza.com.doctor.models.PageIds;
import com.zalvoza.com.doctor.models.RegisterModel;
import com.zalvoza.com.doctor.models.ResponseCommon;
import com.zalvoza.com.doctor.tools.HttpUrlTools;
import com.zalvoza.com.doctor.tools.Utility;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

public class Activity_DR02 extends BaseActivity {
    /**
     * The number as it read when the code was requested; a phone field changed later fails the
     * next-step check with msg076.
     */
    private String mobile;
    /**
     * The check code from the server, compared with the typed code and passed on in RegisterModel.
     */
    private String verifyCode;
    private EditText txtVerifyCode;
    private EditText txtLoginPhone;
    private EditText txtPassWord;

    private Button btnGetVerifyCode;
    private Timer mTimer;
    /**
     * Seconds left on the button; it is reset to 59 whenever the countdown stops.
     */
    int count = 59;
    private boolean termAgree = true;

    /**
     * Timer ticks run off the main thread, so they reach the button only through this handler. The
     * first tick shows 59 and leaves 58. The tick that finds 0 cancels the timer and restores the
     * button, which makes about 60 ticks in all.
     */
    private Handler doActionHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int msgId = msg.what;
            switch (msgId) {
                case 1:
                    if (count > 0) {
                        btnGetVerifyCode.setText(count + "秒后重新获取");
                        count--;
                    } else {
                        if (mTimer != null) {
                            mTimer.cancel();
                        }
                        btnGetVerifyCode
                                .setText(R.string.btn_get_verify_code);
                        btnGetVerifyCode.setEnabled(true);
                        count = 59;
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.string.title_register, R.layout.activity_dr02, true);
        txtVerifyCode = (EditText) findViewById(R.id.txtVerifyCode);
        txtLoginPhone = (EditText) findViewById(R.id.txtLoginPhone);
        txtPassWord = (EditText) findViewById(R.id.txtPassWord);
        btnGetVerifyCode = (Button) findViewById(R.id.btnGetVerifyCode);

    }

    /**
     * The request goes out only for a non-empty, valid number. The timer is created here but is
     * not scheduled until the server replies with a code.
     */
    public void btnGetVerifyCode_onClick(View view) {
        if (pageCheck(txtLoginPhone, R.string.msg017)) {
            if (Utility.isMobile(txtLoginPhone.getText().toString()
                    .trim())) {
                view.setEnabled(false);
                getVerifyCodeFromServer();
                mTimer = new Timer();
            } else {
                Utility.customerToast(R.string.msg003);
            }
        }
    }

    /**
     * termAgree starts true, and each tap flips it along with the tick icon and whether the
     * next-step button is enabled.
     */
    public void btnAgreeTerm_onClick(View view) {
        if (termAgree) {
            view.setBackgroundResource(R.drawable.icon_tick_unselect);
            findViewById(R.id.btnNextStep).setEnabled(false);
            termAgree = false;
        } else {
            termAgree = true;
            findViewById(R.id.btnNextStep).setEnabled(true);
            view.setBackgroundResource(R.drawable.icon_tick_select);
        }
    }

    public void btnTerms_onClick(View view) {
        Intent intent = new Intent(this, Activity_DR16.class);
        startActivity(intent);
    }

    /**
     * Checks run in this order: phone present and valid, typed code equal to verifyCode, password
     * non-empty and matching ^[A-Za-z0-9]{4,}, then phone equal to mobile. The code and phone
     * checks run only when the build is not debuggable. For the password, "ab12" passes, while
     * "ab1" and "ab_1" fail with msg007. A match stops the countdown and restores the button.
     */
    public void btnNextStep_onClick(View view) {
        boolean isDebuggable = ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

        if (pageCheck(txtLoginPhone, R.string.msg017)) {
            if (!Utility.isMobile(txtLoginPhone.getText().toString().trim())) {
                Utility.customerToast(R.string.msg003);
            } else {

                if (!isDebuggable) {
                    if (txtVerifyCode.getText().toString().equals("")) {
                        Utility.customerToast(R.string.msg035);
                        return;
                    } else if (txtVerifyCode.getText().toString()
                            .equals(verifyCode)) {
                        if (mTimer != null) {
                            mTimer.cancel();
                        }
                        count = 59;
                        btnGetVerifyCode.setText(R.string.btn_get_verify_code);
                        btnGetVerifyCode.setEnabled(true);
                    } else if (!txtVerifyCode.getText().toString().equals("")) {
                        Utility.customerToast(R.string.msg006);
                        return;
                    }
                }
                if (txtPassWord.getText().toString().trim().length() == 0)
                    Utility.customerToast(R.string.msg036);
                else {
                    Pattern p = Pattern.compile("^[A-Za-z0-9]{4,}$");
                    if (!p.matcher(txtPassWord.getText().toString().trim())
                            .matches()) {
                        Utility.customerToast(R.string.msg007);
                    } else {

                        if (!isDebuggable && !txtLoginPhone.getText().toString().equals(mobile)) {
                            Utility.customerToast(R.string.msg076);
                        } else {
                            if (mTimer != null) {
                                mTimer.cancel();
                            }
                            Intent intent = new Intent(this, Activity_DR04.class);
                            RegisterModel registerModel = new RegisterModel();
                            registerModel.setMobile(txtLoginPhone.getText().toString());
                            registerModel.setVerifyCode(verifyCode);
                            registerModel.setPassWord(txtPassWord.getText().toString().trim());
                            intent.putExtra("PAGE_TARGET", "ADD");
                            intent.putExtra("PAGE_SOURCE",
                                    PageIds.PV2R);
                            intent.putExtra("TRANSFER_DATA_KEY",
                                    gson.toJson(registerModel));
                            startActivity(intent);
                        }
                    }
                }
            }
        }

    }

    /**
     * mobile is recorded when the request is sent, not when the reply arrives.
     */
    private void getVerifyCodeFromServer() {
        GetVerifyCodeTask getVerifyCodeTask = new GetVerifyCodeTask(this,
                HttpUrlTools.GET_VERIFY_CODE);
        getVerifyCodeTask.addPostData("mobile", txtLoginPhone.getText()
                .toString());
        getVerifyCodeTask.addPostData("type", "1");
        mobile = txtLoginPhone.getText().toString();
        getVerifyCodeTask.execute();
    }

    /**
     * Cancelling stops ticks that would otherwise keep posting to the handler after the screen is
     * gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    /**
     * The first tick fires after one second, then one fires every second.
     */
    private void setTimerTask() {
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 1;
                doActionHandler.sendMessage(message);
            }
        }, 1000, 1000);
    }

    /**
     * An "OK" reply with a non-empty code stores it and starts the countdown. "EXISTED" cancels
     * the timer, restores the button and shows msg004. An empty code, any other result or a null
     * response restores the button.
     */
    class GetVerifyCodeTask extends BaseAsyncTask {

        public GetVerifyCodeTask(Context context, String requestUrl) {
            super(context, requestUrl);
        }

        @Override
        protected void onPostExecute(Object o) {
            if (o != null) {
                ResponseCommon r = (ResponseCommon) o;
                if (r.getResult().equals("OK")) {
                    if (!"".equals(r.getCheckCode())) {
                        verifyCode = r.getCheckCode();
                        setTimerTask();
                    } else {
                        btnGetVerifyCode.setText(R.string.btn_get_verify_code);
                        btnGetVerifyCode.setEnabled(true);
                    }

                } else if (r.getResult().equals("EXISTED")) {
                    if (mTimer != null) {
                        mTimer.cancel();
                    }
                    btnGetVerifyCode
                            .setText(R.string.btn_get_verify_code);
                    btnGetVerifyCode.setEnabled(true);
                    Utility.customerToast(R.string.msg004);
                } else {
                    btnGetVerifyCode.setText(R.string.btn_get_verify_code);
                    btnGetVerifyCode.setEnabled(true);
                }
            } else {
                if (mTimer != null) {
                    mTimer.cancel();
                }
                btnGetVerifyCode.setText(R.string.btn_get_verify_code);
                btnGetVerifyCode.setEnabled(true);
            }
        }
    }

}
