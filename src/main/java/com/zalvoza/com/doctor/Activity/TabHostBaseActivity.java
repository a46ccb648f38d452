/*
 * Handles the app's own update. A broadcast or a direct call to checkAppVersion sends the current
 * version through VersionTask, and the reply leads to one of four outcomes: a forced dialog, an
 * optional dialog, an "up to date" toast, or nothing. Confirming the dialog runs downLoadApk. On a
 * background thread it streams the APK to external storage with getFileFromServer, then passes it
 * to installApk. installApk hands the file to the system installer only after isSameSignature
 * matches it against the installed app. Subclasses must call registerBroadcastReceiver before
 * onDestroy runs, because onDestroy always unregisters the receiver.
 */
package com.zalvoza.com.doctor.Activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zalvoza.com.doctor.BatonCore.BaseAsyncTask;
import com.zalvoza.com.doctor.BatonCore.SharedPreferenceManage;
import com.zalvoza.com.doctor.R;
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

/**
 * Base of the two tab hosts. It answers the "check version" broadcast sent by the settings tabs,
 * shows the update dialog and downloads and installs the new APK. Subclasses may replace the
 * download and install steps.
 */
public abstract class TabHostBaseActivity extends TabActivity
{
    /**
     * Sent by the "check version" buttons of Activity_DF01 and Activity_AF01. The extra
     * TRANSFER_IS_SHOW_PROGRESS_BAR decides whether the loading dialog shows during the request.
     */
    private BroadcastReceiver checkVersionReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // The user asked for the check, so an up-to-date result is reported too.
            checkAppVersion(intent.getBooleanExtra("TRANSFER_IS_SHOW_PROGRESS_BAR", false), true);
        }
    };

    /**
     * The receiver is registered only here. Without this call the broadcast is never handled, and
     * unregisterReceiver in onDestroy throws IllegalArgumentException.
     */
    protected void registerBroadcastReceiver()
    {
        IntentFilter filter = new IntentFilter("com.zalvoza.doctor.ACTION_CHECK_APP_VERSION");
        registerReceiver(checkVersionReceiver, filter);
    }

    @Override
    protected void onDestroy()
    {
        // Unregistering before super.onDestroy stops the receiver from outliving the activity that
        // owns it.
        unregisterReceiver(checkVersionReceiver);
        super.onDestroy();
    }

    /**
     * Asks the server for the newest version. isShowNewestInfo makes an equal version show msg043.
     */
    protected void checkAppVersion(Boolean isShowProgressBar, Boolean isShowNewestInfo)
    {
        // The task maps the reply to CheckVersionEntity, and isShowNewestInfo travels with it to
        // onPostExecute.
        VersionTask versionTask = new VersionTask(this, HttpUrlTools.GET_CHECK_VERSION, CheckVersionEntity.class, isShowNewestInfo);
        versionTask.addPostData("appType", "1");
        versionTask.addPostData("devType", "2");
        versionTask.addPostData("version", getString(R.string.msg_current_version));
        versionTask.setIsShowProgressBar(isShowProgressBar);
        versionTask.execute();
    }

    private class VersionTask extends BaseAsyncTask
    {
        private boolean isShowNewestInfo;

        public VersionTask(Context context, String requestUrl, Class mapClass, Boolean isShowNewestInfo)
        {
            super(context, requestUrl, mapClass);
            this.isShowNewestInfo = isShowNewestInfo;
        }

        @Override
        protected void onPostExecute(Object result)
        {
            // A null result ends the check silently, with no dialog, toast or stored date.
            if (result == null) return;
            CheckVersionEntity checkVersionEntity = (CheckVersionEntity) result;
            String newVersionStr = checkVersionEntity.getRetVer();
            // A mandatory update is not compared: the dialog cannot be cancelled, and the day is
            // not recorded, so the daily check asks again on the next restart.
            if (checkVersionEntity.getMustUpdFlg().equals("1"))
            {
                showUpdateDialog(true, newVersionStr);
                return;
            }
            // Today is stored under SHARED_VERSION_CHECK as eight digits yyyyMMdd. The date is
            // written before the comparison, so it is recorded whether or not a newer version
            // exists.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            new SharedPreferenceManage(TabHostBaseActivity.this).updateShared("SHARED_VERSION_CHECK", sdf.format(new Date()));
            // For example, server "1.10" against current "1.9" gives a positive result and the
            // optional dialog. Server "1.9" against current "1.10" gives a negative result, and
            // nothing is shown even when isShowNewestInfo is set.
            int newer = Utility.compareVersion(newVersionStr, getString(R.string.msg_current_version));
            if (newer > 0)
            {
                showUpdateDialog(false, newVersionStr);
            } else if (newer == 0)
            {
                if (isShowNewestInfo) Utility.customerToast(R.string.msg043);
            }
        }
    }

    /**
     * The confirm button closes the dialog and starts the download.
     */
    private void showUpdateDialog(boolean forceUpdate, String newestVer)
    {
        final Dialog alertDialog = new Dialog(this);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The content text goes into the layout's txtPhoneNumber view, which is where the message
        // is shown.
        alertDialog.setContentView(R.layout.activity_af01_dialog_01);
        TextView content = (TextView) alertDialog.findViewById(R.id.txtPhoneNumber);
        alertDialog.findViewById(R.id.btnInteractionConfirm).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                alertDialog.dismiss();
                downLoadApk();
            }
        });
        // A forced update cannot be dismissed with back or an outside touch. Only the confirm
        // button, and so the download, closes it.
        if (forceUpdate)
        {
            alertDialog.setCancelable(false);
            // msg042 and msg041 are format strings that take the newest version as their argument.
            content.setText(String.format(getString(R.string.msg042), newestVer));
        } else
        {
            content.setText(String.format(getString(R.string.msg041), newestVer));
        }
        alertDialog.show();
    }

    protected void downLoadApk()
    {
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setCancelable(false);
        // The horizontal style is what lets the setMax and setProgress calls in getFileFromServer
        // appear as a byte count.
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setMessage("正在下载更新");
        pd.show();
        // The download runs off the UI thread because network I/O on the main thread throws
        // NetworkOnMainThreadException.
        new Thread()
        {
            @Override
            public void run()
            {
                try
                {
                    File file = getFileFromServer(pd);
                    sleep(500);
                    installApk(file);
                    pd.dismiss();
                } catch (Exception e)
                {
                    pd.dismiss();
                }
            }
        }.start();
    }

    /**
     * Only a file that carries this app's package name and signature goes to the installer.
     */
    protected void installApk(File file)
    {
        // This also catches the null file that getFileFromServer returns when external storage is
        // not mounted.
        if (!isSameSignature(file))
        {
            return;
        }
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        startActivity(intent);
    }

    private boolean isSameSignature(File file)
    {
        if (file == null || !file.isFile())
        {
            return false;
        }
        PackageManager pm = getPackageManager();
        // The archive must parse, carry this app's package name and have at least one signature.
        PackageInfo archiveInfo = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archiveInfo == null || !getPackageName().equals(archiveInfo.packageName)
                || archiveInfo.signatures == null || archiveInfo.signatures.length == 0)
        {
            return false;
        }
        try
        {
            PackageInfo installedInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals compares the signatures in order. Both lists must have the same length
            // and equal entries at each position.
            return installedInfo.signatures != null && Arrays.equals(installedInfo.signatures, archiveInfo.signatures);
        } catch (PackageManager.NameNotFoundException e)
        {
            return false;
        }
    }

    /**
     * Downloads the APK to external storage, updating the progress dialog as bytes arrive.
     */
    public File getFileFromServer(ProgressDialog pd) throws Exception
    {
        // Without mounted external storage nothing is downloaded and null is returned.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            URL url = new URL(HttpUrlTools.APP_DOWNLOAD_URL);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5 * 1000);
            // The dialog's maximum is the reported content length, so progress counts bytes.
            pd.setMax(conn.getContentLength());
            InputStream is = conn.getInputStream();
            // The fixed name means each download overwrites the previous one.
            File file = new File(Environment.getExternalStorageDirectory(), "updata.apk");
            FileOutputStream fos = new FileOutputStream(file);
            BufferedInputStream bis = new BufferedInputStream(is);
            byte[] buffer = new byte[1024];
            int len;
            int total = 0;
            // Progress is the running total of bytes. For example, reads of 1024, 1024 and 452
            // bytes set it to 1024, 2048 and then 2500.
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
