/*
 * Runs the doctor login screen: with a stored TokenId it goes straight to TabHostActivity,
 * otherwise it wires the login button to post the credentials through a CommonAsyncTask. A
 * successful ResponseCommon handled in webServiceCallBack stores the token, the dictionary lists
 * and the workplace defaults in shared preferences. It also moves the login name to the head of
 * the history file that btnSelector_onClick shows in a drop-down, queues a JPush alias through
 * mHandler and routes by role. The history list uses one file name in every read and write, so the
 * drop-down and the login path see each other's changes.
 */
package com.zalvoza.com.doctor.Activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.zalvoza.com.doctor.AsyncWeb.BatonRestClient;
import com.zalvoza.com.doctor.AsyncWeb.TAsyncResponse;
import com.zalvoza.com.doctor.BatonCore.CommonAsyncTask;
import com.zalvoza.com.doctor.BatonCore.SharedPreferenceManage;
import com.zalvoza.com.doctor.Interface.WebServiceInterface;
import com.zalvoza.com.doctor.R;
import com.zalvoza.com.doctor.Utils.WebServiceHelper;
import com.zalvoza.com.doctor.models.DoctorInfoResponse;
import com.zalvoza.com.doctor.models.LoginHistoryEntity;
import com.zalvoza.com.doctor.models.OrderApplyModel;
import com.zalvoza.com.doctor.models.ResponseCommon;
import com.zalvoza.com.doctor.models.ResponseEntity;
import com.zalvoza.com.doctor.tools.EditTools;
import com.zalvoza.com.doctor.tools.HttpUrlTools;
import com.zalvoza.com.doctor.tools.ObjectToFile;
import com.zalvoza.com.doctor.tools.Utility;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

public class Activity_DR01 extends TabBaseActivity implements
        WebServiceInterface {
    private WebServiceHelper ConnectionServices;
    private EditText userName;
    private EditText passWord;
    private Button Login;
    private SharedPreferenceManage sharedPreferenceManage;
    private SharedPreferences shared;
    private Map<String, Object> map;
    private ProgressDialog dialog;
    private View loginNameLayout;
    /**
     * Kept as a field because the adapter's delete button and the item click listener are created
     * before the popup exists, and both have to dismiss it.
     */
    private PopupWindow pop;
    private String TAG = "JPUSH LOG:";
    /**
     * The message code mHandler treats as a request to set the alias; mAliasCallback reuses it
     * when it queues a retry.
     */
    private static final int MSG_SET_ALIAS = 1001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, 0, R.layout.activity_dr01, true);
        EditTools.getInstance().addActivity(this);
        sharedPreferenceManage = new SharedPreferenceManage(this);
        // getString returns the default "FALSE" when no TokenId is stored in this file, so the
        // login form is set up only in that case.
        shared = getSharedPreferences("SHARED_BOOKING_SEARCH_SETTING",
                Context.MODE_PRIVATE);
        if (shared.getString("TokenId", "FALSE").equals(
                "FALSE")) {
            userName = (EditText) findViewById(R.id.edit_username);
            passWord = (EditText) findViewById(R.id.edit_password);
            Login = (Button) findViewById(R.id.but_entry);
            Login.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    String username = userName.getText().toString().trim();
                    String password = passWord.getText().toString().trim();
                    // A field that is empty after trimming shows msg001 and sends no request.
                    if ("".equals(username) || "".equals(password)) {
                        Utility.customerToast(R.string.msg001);
                        return;
                    }

                    // This activity is passed in and implements WebServiceInterface;
                    // webServiceCallBack below casts the result it receives to ResponseCommon.
                    CommonAsyncTask task = new CommonAsyncTask(
                            Activity_DR01.this, HttpUrlTools.ENTRY);
                    task.addPostData("username", username);
                    task.addPostData("password", password);
                    task.addPostData("devType", "2");
                    // The device's local MAC address from Utility is sent as devSn.
                    task.addPostData("devSn",
                            Utility.getLocalMacAddress(Activity_DR01.this));
                    task.execute();
                }
            });
            // Its width later sets the width of the history popup.
            loginNameLayout = findViewById(R.id.line_name_layout);
            // The store opened with a second argument of true is separate from
            // sharedPreferenceManage; the saved mobile fills the username field unless the lookup
            // returns "FAILED".
            SharedPreferenceManage globalShared = new SharedPreferenceManage(
                    this, true);
            if (!globalShared
                    .getSharedContent("SHARED_MOBILE")
                    .equals("FAILED"))
                userName.setText(globalShared
                        .getSharedContent("SHARED_MOBILE"));
            if (!globalShared.getSharedContent(
                    "SHARED_PASSWORD").equals("FAILED"))
                ;

        } else {
            // A token is already stored, so the form is skipped and finish removes this screen
            // from the back stack.
            Intent intent = new Intent(this, TabHostActivity.class);
            this.startActivity(intent);
            finish();
        }

    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Shows the saved login names in a popup under the username field; nothing happens if the
     * history file yields null or an empty list.
     */
    public void btnSelector_onClick(View view) {

        final ArrayList<LoginHistoryEntity> list = (ArrayList<LoginHistoryEntity>) ObjectToFile
                .readObject("DOCTOR_LOGIN_HISTORY.dat");

        if (list == null || list.isEmpty()) {
            return;
        }

        ListView listView = new ListView(this);
        // The adapter reads the captured list directly, so a removal shows up after
        // notifyDataSetChanged.
        BaseAdapter adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return list.size();
            }

            @Override
            public Object getItem(int position) {
                return list.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(final int position, View convertView,
                                ViewGroup parent) {
                // A fresh row is inflated on every call; convertView is not reused.
                View view = getLayoutInflater().inflate(
                        R.layout.pop_login_history_item, null);
                TextView tvHistoryName = (TextView) view
                        .findViewById(R.id.tvHistoryName);
                tvHistoryName.setText(list.get(position).getLoginName());

                // Delete removes the entry at the row's captured position, and
                // notifyDataSetChanged rebinds every row so the positions line up again. From [a,
                // b], deleting b leaves [a] and the popup stays open. Removing the last entry also
                // clears the saved mobile and the username field and dismisses the popup, which
                // writes the empty list back.
                View button = view.findViewById(R.id.tv_delete);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        list.remove(position);
                        notifyDataSetChanged();
                        if (list.size() == 0) {
                            new SharedPreferenceManage(Activity_DR01.this, true)
                                    .updateShared("SHARED_MOBILE",
                                            "");
                            userName.setText("");
                            pop.dismiss();
                        }
                    }
                });
                return view;
            }
        };
        listView.setAdapter(adapter);
        listView.setDividerHeight(getResources().getDimensionPixelSize(
                R.dimen.divider_height));
        listView.setBackgroundColor(getResources().getColor(
                R.color.white_color));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // A chosen name fills the username field, then focus moves to the password field
                // and the keyboard is forced open.
                userName.setText(list.get(position).getLoginName());
                pop.dismiss();
                passWord.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(getWindow().getDecorView(),
                        InputMethodManager.SHOW_FORCED);
            }
        });

        // The keyboard is hidden first so it does not cover the drop-down.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

        pop = new PopupWindow(listView, loginNameLayout.getWidth(),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        pop.setFocusable(true);
        pop.setTouchable(true);
        pop.setOutsideTouchable(true);
        listView.requestFocus();
        // Outside taps dismiss a PopupWindow only when it has a background drawable, so one is set
        // here.
        pop.setBackgroundDrawable(new BitmapDrawable());

        // Deletions are written to the file only at this point, on every dismissal, so changes
        // made in the popup persist once it closes.
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ObjectToFile
                        .writeObject(list, "DOCTOR_LOGIN_HISTORY.dat");
            }
        });

        pop.showAsDropDown(userName, 0, getResources().getDimensionPixelSize(R.dimen.divider_height));
    }

    public void btnForgetPassword_onClick(View view) {
        Intent intent = new Intent(this, Activity_DR06.class);
        startActivity(intent);
    }

    /**
     * A null response does nothing, and a result other than "OK" shows msg002.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void webServiceCallBack(Object o) {

        ResponseCommon r = (ResponseCommon) o;
        if (r != null) {
            String resultCode = r.getResult();
            if (resultCode != null && resultCode.equals("OK")) {

                // 保存状态信息
                SharedPreferenceManage globalShared = new SharedPreferenceManage(
                        this, true);
                // The global store keeps the trimmed mobile for prefilling and drops any saved
                // password.
                globalShared.updateShared("SHARED_MOBILE",
                        userName.getText().toString().trim());
                globalShared.removeSharedPreferenceItem("SHARED_PASSWORD");

                // 序列化 门诊项目/回访项目 数据字典
                sharedPreferenceManage.modifyTokenId(r.getTokenId());

                // The alias is sent through mHandler, so the first attempt and the timeout retries
                // in mAliasCallback share one path.
                setAlias(userName.getText().toString());

                ArrayList<ResponseEntity> returnVisitItemLst = r
                        .getVisitItemLst();
                ArrayList<ResponseEntity> workPlace = r
                        .getOrgLst();
                ArrayList<ResponseEntity> returnVisitReturnLst = r
                        .getVisitReturnLst();
                // Each list is stored as JSON from gson; a null list is stored as the text "null".
                sharedPreferenceManage.updateShared("SHARED_PREFERENCE_CLINIC_ITEM", gson.toJson(returnVisitItemLst));
                sharedPreferenceManage.updateShared("SHARED_PREFERENCE_VISIT_RETURN", gson.toJson(returnVisitReturnLst));
                sharedPreferenceManage.updateShared("SHARED_PREFERENCE_WORK_PLACE", gson.toJson(workPlace));
                // The first workplace becomes the default value/text pair; an empty or null list
                // leaves the earlier defaults in place.
                if (workPlace != null && workPlace.size() > 0) {
                    sharedPreferenceManage.updateShared(Activity_DA01.EXT_WORKPLACE_VALUE,
                            workPlace.get(0).getCOLUMN1());
                    sharedPreferenceManage.updateShared(Activity_DA01.EXT_WORKPLACE_TEXT, workPlace.get(0).getCOLUMN2());
                }
                // Each login resets the display period to a fixed pair and removes the start date
                // used by Activity_DA01.
                sharedPreferenceManage.updateShared(Activity_DA01.EXT_DISPLAY_PERIOD, "1个月");
                sharedPreferenceManage.updateShared(Activity_DA01.EXT_DISPLAY_PERIOD_VALUE, "4");
                sharedPreferenceManage.removeSharedPreferenceItem(Activity_DA01.EXT_START_DATE);
                // An entry equal to the new one, as LoginHistoryEntity.equals decides, is removed
                // before the new one goes in at index 0. A repeat login therefore moves the name
                // to the top: logging in as a with [b, a] gives [a, b].
                ArrayList<LoginHistoryEntity> list = (ArrayList<LoginHistoryEntity>) ObjectToFile
                        .readObject("DOCTOR_LOGIN_HISTORY.dat");
                if (list == null) {
                    list = new ArrayList<>();
                }
                LoginHistoryEntity loginHistoryEntity = new LoginHistoryEntity();
                loginHistoryEntity.setLoginName(userName.getText().toString()
                        .trim());
                if (list.contains(loginHistoryEntity)) {
                    list.remove(loginHistoryEntity);
                }
                list.add(0, loginHistoryEntity);
                ObjectToFile.writeObject(list,
                        "DOCTOR_LOGIN_HISTORY.dat");

                BatonRestClient.collectAsyncHtpClient();
                // The doctor info request runs on its own and does not hold up the routing below.
                getDoctorInfo();

                // Role "2" starts Activity_A01 only after the second request returns data. Each
                // org entry is remapped so that COLUMN2 becomes COLUMN1 and COLUMN3 becomes
                // COLUMN2, and the result replaces SHARED_PREFERENCE_WORK_PLACE. A null reply
                // leaves the user on this screen.
                if (r.getRole().equals("2")) {
                    sharedPreferenceManage.updateShared("SHARED_MOBILE",
                            userName.getText().toString().trim());
                    final Intent intent = new Intent(this, Activity_A01.class);
                    sharedPreferenceManage.updateShared("SHARED_LOAD_TYPE",
                            "SHARED_ASSIST_LOAD");
                    BatonRestClient.get(this, HttpUrlTools.GET_BOOK_PLATFORM_BARCODE, null,
                            new TAsyncResponse<OrderApplyModel>() {
                                @Override
                                public void processData(OrderApplyModel o) {
                                    if (o != null) {
                                        ArrayList<ResponseEntity> entities = new ArrayList<>();
                                        for (ResponseEntity entity : o.getAssOrgLst()) {
                                            ResponseEntity e = new ResponseEntity();
                                            e.setCOLUMN1(entity.getCOLUMN2());
                                            e.setCOLUMN2(entity.getCOLUMN3());
                                            entities.add(e);
                                        }
                                        sharedPreferenceManage.updateShared("SHARED_PREFERENCE_WORK_PLACE",
                                                gson.toJson(entities));
                                        startActivity(intent);
                                    }
                                }
                            }, true);
                } else {
                    // Every other role is stored as a doctor load, keeps the returned id URL and
                    // opens TabHostActivity at once.
                    sharedPreferenceManage.updateShared("SHARED_LOAD_TYPE",
                            "SHARED_DOCTOR_LOAD");
                    sharedPreferenceManage.updateShared("SHARED_MOBILE",
                            userName.getText().toString().trim());
                    sharedPreferenceManage.updateShared("SHARED_ID_URL",
                            r.getIdUrl());
                    Intent intent = new Intent(this, TabHostActivity.class);
                    startActivity(intent);
                }

            } else {
                Utility.customerToast(R.string.msg002);
            }
        }

    }

    /**
     * Stores COLUMN8 of the returned data as SHARED_DOCTOR_STATUS in preferenceManage.
     */
    private void getDoctorInfo() {
        BatonRestClient.get(this, HttpUrlTools.READ_INFORMATION, null,
                new TAsyncResponse<DoctorInfoResponse>() {
                    @Override
                    public void processData(DoctorInfoResponse o) {
                        // A failed request leaves the stored status as it was.
                        if (o == null) {
                            return;
                        }
                        ResponseEntity responseEntity = o.getData();
                        String verifyStatus = responseEntity.getCOLUMN8();
                        preferenceManage.updateShared(
                                "SHARED_DOCTOR_STATUS",
                                verifyStatus);
                    }
                }, false);
    }

    public void btnRegister_onClick(View view) {
        Intent intent = new Intent(this, Activity_DR02.class);
        startActivity(intent);
    }

    /**
     * After the normal back handling, System.exit ends the whole process rather than only this
     * activity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        System.exit(0);
    }

    /**
     * Adds FLAG_ACTIVITY_NEW_TASK and swallows ActivityNotFoundException and SecurityException, so
     * a missing or blocked target does not throw.
     */
    private void startActivitySafely(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
        } catch (SecurityException e) {
        }
    }

    private void setAlias(String alias) {
        mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, alias));
    }

    /**
     * Created with the looper of the thread that builds the activity, so both immediate and
     * delayed alias requests run there in order.
     */
    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SET_ALIAS:
                    Log.d(TAG, "Set alias in handler.");
                    JPushInterface.setAliasAndTags(getApplicationContext(),
                            (String) msg.obj, null, mAliasCallback);
                    break;
                default:
                    Log.i(TAG, "Unhandled msg - " + msg.what);
            }
        }

    };

    /**
     * Code 0 only logs success. Code 6002, the timeout case, queues the same alias again after
     * 1000 * 60 = 60000 ms. Any other code is logged as an error with no retry.
     */
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs;
            switch (code) {
                case 0:
                    logs = "Set tag and alias success";
                    Log.i(TAG, logs);
                    break;

                case 6002:
                    logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                    Log.i(TAG, logs);
                    // 延迟 60 秒来调用 Handler 设置别名
                    mHandler.sendMessageDelayed(
                            mHandler.obtainMessage(MSG_SET_ALIAS, alias),
                            1000 * 60);
                    break;

                default:
                    logs = "Failed with errorCode = " + code;
                    Log.e(TAG, logs);
            }
        }
    };

}
