package com.zalvoza.com.doctor.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.zalvoza.com.doctor.AsyncWeb.BatonRestClient;
import com.zalvoza.com.doctor.BatonCore.BaseAsyncTask;
import com.zalvoza.com.doctor.BatonCore.SharedPreferenceManage;
import com.zalvoza.com.doctor.Interface.RefreshActivity;
import com.zalvoza.com.doctor.R;
import com.zalvoza.com.doctor.models.CheckLoginStatusResponseEntity;
import com.zalvoza.com.doctor.models.RemindEntity;
import com.zalvoza.com.doctor.tools.HttpUrlTools;
import com.zalvoza.com.doctor.tools.TabHostPosition;
import com.zalvoza.com.doctor.tools.Utility;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The doctor's main screen. Its five tabs (bookings, visits, patients, consultations, me) are
 * embedded activities, in TabHostPosition order, and their indicators form the bottom bar. The
 * tab to show comes from the extra CURRENT_DISPLAY_TAB_ID, else from the last tab used. Like
 * Activity_A01 it flags when the app leaves the foreground, so that the login check and the
 * version check run again on restart.
 */
public class TabHostActivity extends TabHostBaseActivity
{
    /**
     * Cleared by Back in a tab screen, which sends the app to the background; the next restart then
     * checks whether the account logged in elsewhere.
     */
    private static boolean isLogin = true;

    private TabHost tabHost;
    private SharedPreferenceManage sharedPreferenceManage;

    /**
     * The bottom-bar views, indexed by TabHostPosition.
     */
    private View[] tabViews = new View[5];
    private int[] tabLabels = {R.string.tabhost_book, R.string.tabhost_visit_alert, R.string.tabhost_mypatients,
            R.string.tabhost_message, R.string.my};
    private int[] selectedIcons = {R.drawable.icon_tabhost_book_selected, R.drawable.icon_tabhost_treat_selected,
            R.drawable.icon_tabhost_patient_selected, R.drawable.icon_tabhost_chat_selected, R.drawable.icon_tabhost_setting_selected};
    private int[] unselectIcons = {R.drawable.icon_tabhost_book_unselect, R.drawable.icon_tabhost_treat_unselect,
            R.drawable.icon_tabhost_patient_unselect, R.drawable.icon_tabhost_chat_unselect, R.drawable.icon_tabhost_setting_unselect};

    public static void setIsLogin(boolean login)
    {
        isLogin = login;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        sharedPreferenceManage = new SharedPreferenceManage(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tabhost);
        tabHost = getTabHost();
        // The bottom-bar views exist before the first tab is added, because adding it already
        // starts Activity_DA01, which calls setBackground.
        for (int i = 0; i < tabViews.length; i++)
        {
            tabViews[i] = View.inflate(this, R.layout.viewcore_08, null);
            ((TextView) tabViews[i].findViewById(R.id.tab_tv_text)).setText(tabLabels[i]);
        }
        // The receivers are registered before the tabs start, so the unread broadcast that
        // Activity_DA01 sends from onCreate is received.
        registerBroadcastReceiver();
        registerReceiver(unreadChangeReceiver, new IntentFilter("com.zalvoza.doctor.UNREAD_CHANGE"));
        registerReceiver(visitWarnReceiver, new IntentFilter("com.zalvoza.doctor.ACTION_VISIT_WARN_SHOW"));
        //监听HOME键
        registerReceiver(mHomeKeyEventReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        //屏幕关闭时
        registerReceiver(mBatInfoReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        initView();
        tabHost.setCurrentTab(getDisplayTab());
        // The listener is attached only after the tab is selected, so it is called once by hand.
        onTabChangeListener.onTabChanged(tabHost.getCurrentTabTag());
        tabHost.setOnTabChangedListener(onTabChangeListener);
    }

    private void initView()
    {
        tabHost.addTab(builderTabSpec(TabHostPosition.book, new Intent(this, Activity_DA01.class)));
        tabHost.addTab(builderTabSpec(TabHostPosition.visit, new Intent(this, Activity_DC01.class)));
        tabHost.addTab(builderTabSpec(TabHostPosition.myPatient, new Intent(this, Activity_DD01.class)));
        tabHost.addTab(builderTabSpec(TabHostPosition.ask, new Intent(this, Activity_DE01.class)));
        tabHost.addTab(builderTabSpec(TabHostPosition.myInfo, new Intent(this, Activity_DF01.class)));
    }

    /**
     * The tab tag is the position as text, which is what saveTabId stores.
     */
    private TabHost.TabSpec builderTabSpec(int position, Intent intent)
    {
        return tabHost.newTabSpec(String.valueOf(position)).setIndicator(tabViews[position]).setContent(intent);
    }

    /**
     * The extra CURRENT_DISPLAY_TAB_ID wins; without it the last tab used is shown, and the
     * bookings tab when none is stored.
     */
    private int getDisplayTab()
    {
        if (getIntent().hasExtra("CURRENT_DISPLAY_TAB_ID"))
        {
            return getIntent().getIntExtra("CURRENT_DISPLAY_TAB_ID", TabHostPosition.book);
        }
        String tabId = sharedPreferenceManage.getTabId();
        if (!tabId.equals(SharedPreferenceManage.GET_SHARED_PREFERENCE_FAILED))
        {
            return Integer.parseInt(tabId);
        }
        return TabHostPosition.book;
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        setIntent(intent);
        if (intent.hasExtra("CURRENT_DISPLAY_TAB_ID"))
        {
            tabHost.setCurrentTab(intent.getIntExtra("CURRENT_DISPLAY_TAB_ID", TabHostPosition.book));
        }
    }

    private TabHost.OnTabChangeListener onTabChangeListener = new TabHost.OnTabChangeListener()
    {
        @Override
        public void onTabChanged(String tabId)
        {
            setBackground(Integer.parseInt(tabId));
            sharedPreferenceManage.saveTabId(tabId);
            // A tab that loads nothing by itself (Activity_DC01) reloads whenever it is shown.
            Activity tab = getLocalActivityManager().getActivity(tabId);
            if (tab instanceof RefreshActivity)
            {
                ((RefreshActivity) tab).onFresh();
            }
        }
    };

    /**
     * Shows the given tab's bottom-bar item as selected and the four others as not selected. The
     * tab screens call it from onCreate with their own position.
     */
    public void setBackground(int position)
    {
        for (int i = 0; i < tabViews.length; i++)
        {
            ImageView icon = (ImageView) tabViews[i].findViewById(R.id.tab_iv_icon);
            TextView text = (TextView) tabViews[i].findViewById(R.id.tab_tv_text);
            if (i == position)
            {
                icon.setImageResource(selectedIcons[i]);
                text.setTextColor(getResources().getColor(R.color.color_24911797));
            } else
            {
                icon.setImageResource(unselectIcons[i]);
                text.setTextColor(getResources().getColor(R.color.color_169));
            }
        }
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        // CHECK_LOGIN_STATUS is set to TRUE by Back in a tab and by the Home-key and screen-off
        // receivers. It is reset before the query, so each return to the foreground checks once.
        if (!isLogin || sharedPreferenceManage.getSharedContent("CHECK_LOGIN_STATUS").equals("TRUE"))
        {
            isLogin = true;
            sharedPreferenceManage.updateShared("CHECK_LOGIN_STATUS", "FALSE");
            GetLoginStatusTask getLoginStatusTask = new GetLoginStatusTask(this, HttpUrlTools.GET_USER_LOGIN_STATUS);
            getLoginStatusTask.addPostData("mobile", sharedPreferenceManage.getSharedContent("SHARED_MOBILE"));
            getLoginStatusTask.addPostData("appType", "1");
            getLoginStatusTask.addPostData("devSn", Utility.getLocalMacAddress(this));
            getLoginStatusTask.execute();
        }
        // The version check runs at most once a day: the task records the day of a check that
        // needs no mandatory update.
        String date = sharedPreferenceManage.getSharedContent("SHARED_VERSION_CHECK");
        if (!date.equals(new SimpleDateFormat("yyyyMMdd").format(new Date())))
        {
            checkAppVersion(false, false);
        }
    }

    @Override
    protected void onDestroy()
    {
        unregisterReceiver(unreadChangeReceiver);
        unregisterReceiver(visitWarnReceiver);
        unregisterReceiver(mHomeKeyEventReceiver);
        unregisterReceiver(mBatInfoReceiver);
        super.onDestroy();
    }

    /**
     * Sent by the bookings and consultation screens when unread counts may have changed.
     */
    private BroadcastReceiver unreadChangeReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            new GetUnreadCountTask(TabHostActivity.this, HttpUrlTools.GET_UNREAD_COUNT).execute();
        }
    };

    /**
     * Sent by Activity_DC01 after each load: "TRUE" when a follow-up alert is due, "Fa" when none
     * is.
     */
    private BroadcastReceiver visitWarnReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            View lblHasVisitWarn = tabViews[TabHostPosition.visit].findViewById(R.id.lblHasVisitWarn);
            if (intent.getStringExtra("TRANSFER_DATA_KEY").equals("TRUE"))
            {
                lblHasVisitWarn.setVisibility(View.VISIBLE);
            } else
            {
                lblHasVisitWarn.setVisibility(View.GONE);
            }
        }
    };

    private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver()
    {
        String SYSTEM_REASON = "reason";
        String SYSTEM_HOME_KEY = "homekey";

        @Override
        public void onReceive(Context context, Intent intent)
        {
            // 短按Home键
            if (TextUtils.equals(intent.getStringExtra(SYSTEM_REASON), SYSTEM_HOME_KEY))
            {
                sharedPreferenceManage.updateShared("CHECK_LOGIN_STATUS", "TRUE");
            }
        }
    };

    private BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            sharedPreferenceManage.updateShared("CHECK_LOGIN_STATUS", "TRUE");
        }
    };

    /**
     * The unread count is COLUMN1 of data. It shows on the consultation tab unless it is empty or
     * "0".
     */
    public class GetUnreadCountTask extends BaseAsyncTask
    {
        public GetUnreadCountTask(Context context, String requestUrl)
        {
            super(context, requestUrl, RemindEntity.class);
            setIsShowProgressBar(false);
        }

        @Override
        protected void onPostExecute(Object result)
        {
            if (result != null)
            {
                String count = ((RemindEntity) result).getData().getCOLUMN1();
                TextView lblUnreadCount = (TextView) tabViews[TabHostPosition.ask].findViewById(R.id.lblUnreadCount);
                if (!count.equals("0") && !count.equals(""))
                {
                    lblUnreadCount.setText(count);
                    lblUnreadCount.setVisibility(View.VISIBLE);
                } else
                {
                    lblUnreadCount.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Asks the server whether this mobile is logged in on another device. Only the result
     * "EXISTED" triggers the forced logout dialog.
     */
    public class GetLoginStatusTask extends BaseAsyncTask
    {
        public GetLoginStatusTask(Context context, String requestUrl)
        {
            super(context, requestUrl, CheckLoginStatusResponseEntity.class);
            setIsShowProgressBar(false);
        }

        @Override
        protected void onPostExecute(Object result)
        {
            if (result != null)
            {
                final CheckLoginStatusResponseEntity checkLoginStatusResponseEntity = (CheckLoginStatusResponseEntity) result;
                if (checkLoginStatusResponseEntity.getResult().equals("EXISTED"))
                {
                    new AlertDialog.Builder(TabHostActivity.this).setMessage("您的账号于" + checkLoginStatusResponseEntity.getLoginTime() + "在另外一台" + (checkLoginStatusResponseEntity.getDevType().equals("1") ? "IOS" : "android") + "手机上登陆" + "。请重新登录").setPositiveButton(getResources().getString(R.string.btn_confirm), new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i)
                        {
                            //清除别名
                            JPushInterface.setAlias(TabHostActivity.this, "", null);
                            Intent intent = new Intent(TabHostActivity.this, Activity_DR01.class);
                            sharedPreferenceManage.deleteSharedPreference();
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            BatonRestClient.collectAsyncHtpClient();
                        }
                    }).setCancelable(false).show();
                }
            }
        }
    }
}
