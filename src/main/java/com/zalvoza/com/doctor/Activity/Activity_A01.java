/*
 * Hosts a three-tab screen and, whenever the app comes back from the background, checks whether
 * the account is logged in on another device and whether a newer build is available. The Home-key
 * and screen-off receivers set the stored CHECK_LOGIN_STATUS flag to "TRUE". onRestart consumes
 * that flag, resetting it before it posts a login-status request, and then runs a version check
 * that is limited by a stored yyyyMMdd stamp. A newer version opens an update dialog. Its confirm
 * button downloads the APK on a worker thread into external storage, and opens the system
 * installer only when the package name and signing certificates match the installed app.
 */
package com.zalvoza.com.doctor.Activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.zalvoza.com.doctor.AsyncWeb.BatonRestClient;
import com.zalvoza.com.doctor.BatonCore.BaseAsyncTask;
import com.zalvoza.com.doctor.BatonCore.SharedPreferenceManage;
import com.zalvoza.com.doctor.R;
import com.zalvoza.com.doctor.models.CheckLoginStatusResponseEntity;
import com.zalvoza.com.doctor.models.CheckVersionEntity;
import com.zalvoza.com.doctor.tools.HttpUrlTools;
import com.zalvoza.com.doctor.tools.Utility;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

public class Activity_A01 extends TabHostBaseActivity
{
    private TabHost tabHost;
    /**
     * Shared by the login-status request, which reads SHARED_MOBILE from it, and by the conflict
     * dialog, which deletes all stored preferences through it.
     */
    private SharedPreferenceManage sharedPreferenceManage;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        sharedPreferenceManage = new SharedPreferenceManage(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_a01);
        tabHost = getTabHost();
        tabHost.setFocusable(true);
        initView();
        // The listener is attached only after the first tab is selected, so it is called by hand
        // here to give the first tab its highlighted label colour.
        tabHost.setCurrentTab(0);
        onTabChangeListener.onTabChanged(getResources().getString(R.string.tabhost_assist_apply));
        tabHost.setOnTabChangedListener(onTabChangeListener);
        registerBroadcastReceiver();
        //监听HOME键
        registerReceiver(mHomeKeyEventReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        //屏幕关闭时
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        registerReceiver(mBatInfoReceiver, filter);
    }

    private void initView()
    {
        tabHost.addTab(builderTabSpec(R.string.tabhost_assist_apply, R.drawable.drawable_tabhost_assist_apply_book, new Intent(this, Activity_AA01.class)));
        tabHost.addTab(builderTabSpec(R.string.tabhost_book_list, R.drawable.drawable_tabhost_book, new Intent(this, Activity_AB01.class)));
        tabHost.addTab(builderTabSpec(R.string.tabhost_setting, R.drawable.drawable_tabhost_setting, new Intent(this, Activity_AF01.class)));
    }

    /**
     * The string resource serves as both the visible label and the tab tag, so onTabChanged can
     * find the selected tab by comparing label text with the tag it receives.
     */
    private TabHost.TabSpec builderTabSpec(int tag, int icon, Intent intent)
    {
        View view = View.inflate(this, R.layout.viewcore_07, null);
        ((TextView) view.findViewById(R.id.tab_tv_text)).setText(getResources().getText(tag));
        view.findViewById(R.id.tab_iv_icon).setBackground(getResources().getDrawable(icon));
        return tabHost.newTabSpec(getResources().getText(tag).toString()).setIndicator(view).setContent(intent);
    }

    private TabHost.OnTabChangeListener onTabChangeListener = new TabHost.OnTabChangeListener()
    {
        @Override
        public void onTabChanged(String s)
        {
            // Resets every tab label to the normal colour and then highlights the one whose text
            // equals the selected tag, so exactly one label is highlighted as long as the labels
            // are unique.
            for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++)
            {
                TextView t = (TextView) tabHost.getTabWidget().getChildTabViewAt(i).findViewById(R.id.tab_tv_text);
                t.setTextColor(getResources().getColor(R.color.color_169));
                if (t.getText().toString().equals(s))
                {
                    t.setTextColor(getResources().getColor(R.color.color_24911797));
                }
                tabHost.getTabWidget().getChildTabViewAt(i).refreshDrawableState();
            }
        }
    };

    @Override
    protected void onRestart()
    {
        super.onRestart();
        SharedPreferenceManage spm=new SharedPreferenceManage(this);
        // Only the Home-key and screen-off receivers set this flag to "TRUE". It is reset before
        // the request, so a restart that did not pass through either event skips the login check.
        if(spm.getSharedContent("CHECK_LOGIN_STATUS").equals("TRUE"))
        {
            spm.updateShared("CHECK_LOGIN_STATUS","FALSE");
            GetLoginStatusTask getLoginStatusTask = new GetLoginStatusTask(this, HttpUrlTools.GET_USER_LOGIN_STATUS);
            getLoginStatusTask.addPostData("mobile",sharedPreferenceManage.getSharedContent("SHARED_MOBILE"));
            getLoginStatusTask.addPostData("appType", "1");
            // The device identifier comes from Utility.getLocalMacAddress, and the mobile number
            // comes from the stored preferences.
            getLoginStatusTask.addPostData("devSn",Utility.getLocalMacAddress(this));
            getLoginStatusTask.execute();
        }
        // Runs on every restart whether or not the login check ran, because checkVersion limits
        // itself through the stored date stamp.
        checkVersion();
    }

    @Override
    protected void onDestroy()
    {
        // The anonymous receivers hold a reference to this activity, so they are unregistered
        // before the activity is destroyed.
        unregisterReceiver(mHomeKeyEventReceiver);
        unregisterReceiver(mBatInfoReceiver);
        super.onDestroy();
    }

    private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver()
    {
        // These are the extra key and reason values carried by ACTION_CLOSE_SYSTEM_DIALOGS. Only
        // the short-press "homekey" reason sets the flag, and the "recentapps" branch does
        // nothing.
        String SYSTEM_REASON = "reason";
        String SYSTEM_HOME_KEY = "homekey";
        String SYSTEM_HOME_KEY_LONG = "recentapps";

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))
            {
                String reason = intent.getStringExtra(SYSTEM_REASON);
                SharedPreferenceManage spm;
                if (TextUtils.equals(reason, SYSTEM_HOME_KEY))
                {
                    // 短按Home键
                    spm=new SharedPreferenceManage(Activity_A01.this);
                    spm.updateShared("CHECK_LOGIN_STATUS","TRUE");
                } else if (TextUtils.equals(reason, SYSTEM_HOME_KEY_LONG))
                {
                    // 长按Home键或者activity切换键
                }
            }
        }
    };

    /**
     * Gives a second way to arm the login check: turning the screen off and then returning to the
     * app triggers the check in onRestart.
     */
    private final BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            if (Intent.ACTION_SCREEN_OFF.equals(action))
            {
                SharedPreferenceManage spm=new SharedPreferenceManage(Activity_A01.this);
                spm.updateShared("CHECK_LOGIN_STATUS","TRUE");
            }
        }
    };

    public class GetLoginStatusTask extends BaseAsyncTask
    {
        public GetLoginStatusTask(Context context, String requestUrl)
        {
            super(context, requestUrl, CheckLoginStatusResponseEntity.class);
            // Runs silently, with no progress bar, because the user did not ask for this request.
            setIsShowProgressBar(false);
        }

        @Override
        protected void onPostExecute(Object result)
        {
            if (result != null)
            {
                final CheckLoginStatusResponseEntity checkLoginStatusResponseEntity = (CheckLoginStatusResponseEntity) result;
                // Only an "EXISTED" result reacts. Any other result, or a null result, leaves the
                // user logged in.
                if (checkLoginStatusResponseEntity.getResult().equals("EXISTED"))
                {
                    // A devType of "1" is shown as IOS and any other value as android. The dialog
                    // cannot be cancelled, so the user has to confirm it.
                    new AlertDialog.Builder(Activity_A01.this).setMessage("您的账号于" + checkLoginStatusResponseEntity.getLoginTime() + "在另外一台" + (checkLoginStatusResponseEntity.getDevType().equals("1") ? "IOS" : "android") + "手机上登陆" + "。请重新登录").setPositiveButton(getResources().getString(R.string.btn_confirm), new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            //清除别名
                            JPushInterface.setAlias(Activity_A01.this, "", null);
                            Intent intent = new Intent(Activity_A01.this, Activity_DR01.class);
                            sharedPreferenceManage.deleteSharedPreference();
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // NEW_TASK together with CLEAR_TASK starts Activity_DR01 as the root
                            // of a fresh task and drops this tab host, so Back cannot return to
                            // it.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            BatonRestClient.collectAsyncHtpClient();
                        }
                    }).setCancelable(false).show();
                }
            }
        }
    }

    /**
     * If the stored stamp equals today's formatted date, the check is skipped; any other stored
     * value starts it. The stamp is written only when the update is not mandatory, so a mandatory
     * update is checked again on every restart.
     */
    private void checkVersion()
    {
        SharedPreferenceManage spm = new SharedPreferenceManage(this);
        String date = spm.getSharedContent("SHARED_VERSION_CHECK");
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        //获得当前时间
        String currentTime = sdf.format(new Date());
        if (!date.equals(currentTime))
        {
            // The task is built with false, which turns off both the progress bar and the "already
            // latest" toast, so an up-to-date result stays silent.
            Thread thread = new Thread(new WebRequestRunnable(buildCheckVersionTask(false)));
            thread.start();
        }
    }

    /**
     * Wraps a task so that its execute call is made from a newly started thread instead of the
     * caller's thread.
     */
    public class WebRequestRunnable implements Runnable
    {
        private BaseAsyncTask m_CommonAsyncTask;

        public WebRequestRunnable(BaseAsyncTask commonAsyncTask)
        {
            m_CommonAsyncTask = commonAsyncTask;
        }

        @Override
        public void run()
        {
            m_CommonAsyncTask.execute();
        }
    }

    /**
     * The single flag controls both the progress bar and CheckVersionTask's isShowNewVersionInfo,
     * so a visible check also reports when the app is already up to date.
     */
    private BaseAsyncTask buildCheckVersionTask(Boolean isShowProgressBar)
    {
        CheckVersionTask commonAsyncTask = new CheckVersionTask(this, HttpUrlTools.GET_CHECK_VERSION, CheckVersionEntity.class, isShowProgressBar);
        commonAsyncTask.addPostData("appType", "1");
        commonAsyncTask.addPostData("devType", "2");
        // The local version comes from a string resource, and onPostExecute compares the server
        // version against this same string.
        commonAsyncTask.addPostData("version", getString(R.string.msg_current_version));
        commonAsyncTask.setIsShowProgressBar(isShowProgressBar);
        return commonAsyncTask;
    }

    public class CheckVersionTask extends BaseAsyncTask
    {
        private boolean isShowNewVersionInfo = true;

        public CheckVersionTask(Context context, String requestUrl, Class mapClass, Boolean isShowNewVersionInfo)
        {
            super(context, requestUrl, mapClass);
            this.isShowNewVersionInfo = isShowNewVersionInfo;
        }

        @Override
        protected void onPostExecute(Object result)
        {
            if (result == null) return;
            CheckVersionEntity checkVersionEntity = (CheckVersionEntity) result;
            String newVersionStr = "";
            //最新版本
            newVersionStr = checkVersionEntity.getRetVer();
            // The versions compare part by part, for example 1.10 is newer than 1.9.
            String localVersion = getString(R.string.msg_current_version);
            // A MustUpdFlg of "1" opens the forced dialog without writing the stamp. Any other
            // value records today's date first and then compares the two versions.
            if (!checkVersionEntity.getMustUpdFlg().equals("1"))
            {
                final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                //获得当前时间
                String currentTime = sdf.format(new Date());
                new SharedPreferenceManage(Activity_A01.this).updateShared("SHARED_VERSION_CHECK", currentTime);
                // A positive result opens the optional dialog, zero shows the toast only when
                // requested, and a negative result does nothing.
                int newer = Utility.compareVersion(newVersionStr, localVersion);
                if (newer > 0)
                {
                    showDialogUpdate(false, newVersionStr);
                    return;
                } else if (newer == 0)
                {
                    if (isShowNewVersionInfo) Utility.customerToast(R.string.msg043);
                }
            } else
            {
                showDialogUpdate(true, newVersionStr);
            }
        }
    }

    /**
     * Both variants share the same confirm button, which starts the download. Only the forced
     * variant is made non-cancelable, so Back and outside touches cannot close it.
     */
    private void showDialogUpdate(boolean forceUpdate, String newestVer)
    {
        Dialog alertDialog = new Dialog(this);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(R.layout.activity_af01_dialog_01);
        TextView content = (TextView) alertDialog.findViewById(R.id.txtPhoneNumber);
        alertDialog.findViewById(R.id.btnInteractionConfirm).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The update dialog is dismissed first so that the download progress dialog
                // replaces it.
                alertDialog.dismiss();
                downLoadApk();
            }
        });
        if (forceUpdate)
        {
            alertDialog.setCancelable(false);
            content.setText("您需要升级到新版本:" + newestVer + ",才能继续使用");
        } else
        {
            content.setText("检测到有新版本:" + newestVer + ",是否马上升级?");
        }
        alertDialog.show();
    }

    @Override
    protected void downLoadApk()
    {
        final ProgressDialog pd;
        pd = new ProgressDialog(this);
        pd.setCancelable(false);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setMessage("正在下载更新");
        pd.show();
        new Thread()
        {
            @Override
            public void run()
            {
                try
                {
                    File file = getFileFromServer(pd);
                    sleep(500);
                    // Does nothing when the file is null, which happens when external storage is
                    // not mounted, or when the signature check fails.
                    installApk(file);
                    pd.dismiss();
                } catch (Exception e)
                {
                    pd.dismiss();
                }
            }
        }.start();
    }

    @Override
    protected void installApk(File file)
    {
        if (!hasMatchingSignature(file))
        {
            return;
        }
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        // A file URI with the package-archive MIME type makes the system installer handle the
        // downloaded APK.
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        startActivity(intent);
    }

    /**
     * Returns false for a missing file, an archive that cannot be parsed, a different package name
     * or an archive with no signatures. Otherwise it requires the installed app's signature array
     * to equal the archive's array element by element and in the same order.
     */
    private boolean hasMatchingSignature(File file)
    {
        if (file == null || !file.isFile())
        {
            return false;
        }
        PackageManager pm = getPackageManager();
        PackageInfo archiveInfo = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archiveInfo == null || !getPackageName().equals(archiveInfo.packageName)
                || archiveInfo.signatures == null || archiveInfo.signatures.length == 0)
        {
            return false;
        }
        try
        {
            PackageInfo installedInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return installedInfo.signatures != null && Arrays.equals(installedInfo.signatures, archiveInfo.signatures);
        } catch (PackageManager.NameNotFoundException e)
        {
            return false;
        }
    }

    @Override
    public File getFileFromServer(ProgressDialog pd) throws Exception
    {
        if (android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED))
        {
            URL url = new URL("http://www.downloads.example/androidapp/doctor-release.apk");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5 * 1000);
            // The progress bar counts bytes, with the response's content length as its maximum.
            pd.setMax(conn.getContentLength());
            InputStream is = conn.getInputStream();
            File file = new File(Environment.getExternalStorageDirectory(), "updata.apk");
            FileOutputStream fos = new FileOutputStream(file);
            BufferedInputStream bis = new BufferedInputStream(is);
            // Progress is the running byte total. For example, reads of 1024, 1024 and 952 bytes
            // set the progress to 1024, 2048 and 3000, which matches a maximum of 3000.
            byte[] buffer = new byte[1024];
            int len;
            int total = 0;
            while ((len = bis.read(buffer)) != -1)
            {
                fos.write(buffer, 0, len);
                total += len;
                pd.setProgress(total);
            }
            fos.close();
            bis.close();
            is.close();
            return file;
        } else
        {
            return null;
        }
    }
}
