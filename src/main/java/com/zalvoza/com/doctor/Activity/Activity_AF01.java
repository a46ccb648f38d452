/*
 * A tab screen of account actions: buttons open other screens, start a version check by broadcast,
 * offer a call to customer service, open password change or log out. Version data arrives through
 * webServiceCallBack as a CheckVersionEntity and is compared with a local version string held in
 * this class. Logging out clears the stored preferences and opens Activity_DR01 in a fresh task.
 */
package com.zalvoza.com.doctor.Activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.zalvoza.com.doctor.AsyncWeb.BatonRestClient;
import com.zalvoza.com.doctor.Interface.WebServiceInterface;
import com.zalvoza.com.doctor.R;
import com.zalvoza.com.doctor.models.CheckVersionEntity;
import com.zalvoza.com.doctor.tools.Utility;

public class Activity_AF01 extends TabBaseActivity implements WebServiceInterface {
    private enum opType{
        checkVersion;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.string.title_af01, R.layout.activity_af01,false);
    }

    public void btnGotoQrCode_onClick(View view){
        Intent gotoQrCodeDetailIntent=new Intent(Activity_AF01.this,Activity_AF02.class);
        startActivity(gotoQrCodeDetailIntent);
    }
    public void btnGoToSiteMessage_onClick(View view){
        Intent gotoQrCodeDetailIntent=new Intent(Activity_AF01.this,Activity_AF03.class);
        startActivity(gotoQrCodeDetailIntent);
    }
    public void btnCheckVersion_onClick(View view){
        Intent checkVersionIntent=new Intent("com.zalvoza.doctor.ACTION_CHECK_APP_VERSION");
        checkVersionIntent.putExtra("TRANSFER_IS_SHOW_PROGRESS_BAR",false);
        sendBroadcast(checkVersionIntent);
    }

    public void btnContactService_onClick(View view){
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        String[] source={"拨打客服电话:021-00000000","取消"};
        builder.setItems(source,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the first item dials; choosing the second does nothing beyond closing the
                // list dialog.
                if(which==0){
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:021-00000000"));
                    startActivity(intent);
                }
            }
        }).show();
    }

    public void btnExist_onClick(View view){
        new android.app.AlertDialog.Builder(this).setMessage(getString(R.string.msg078))
                .setPositiveButton(getResources().getString(R.string.btn_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // On confirm, the push alias is set, stored preferences are deleted, and
                        // Activity_DR01 starts with NEW_TASK and CLEAR_TASK, so no earlier screen
                        // stays on the back stack.
                        JPushInterface.setAlias(Activity_AF01.this, "", null);
                        Intent intent=new Intent(Activity_AF01.this,Activity_DR01.class);
                        preferenceManage.deleteSharedPreference();
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        BatonRestClient.collectAsyncHtpClient();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.btn_cancel),null).show();
    }

    public void btnChangePassword_onClick(View view){
        Intent goToChangePasswordIntent=new Intent(this,Activity_AF05.class);
        startActivity(goToChangePasswordIntent);
    }
    @Override
    public void webServiceCallBack(Object step) {
        // A null result shows nothing.
        if (step != null) {
            CheckVersionEntity entity = (CheckVersionEntity) step;
            // The local version is a fixed string here; it is compared digit by digit with the
            // remote one after padding.
            String localVersion = "104";
            final Dialog alertDialog=new Dialog(this);
            alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            alertDialog.setContentView(R.layout.activity_af01_dialog_01);
            alertDialog.findViewById(R.id.btnInteractionConfirm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
            //如果必须更新
            if (entity.getMustUpdFlg().equals("1")) {
                // A mandatory update makes the dialog non-cancelable, so the back key and outside
                // taps do not close it; only its confirm button dismisses it.
                alertDialog.setCancelable(false);
                ((TextView) alertDialog.findViewById(R.id.txtPhoneNumber)).setText(String.format(getString(R.string.msg042), entity.getRetVer()));
                alertDialog.show();
            } else {
                // pad the shorter version string with zeros so both compare at the same length
                String newVersion=entity.getRetVer().replace(".","");
                for(int i=0;i<10;i++){
                    if(newVersion.length()>localVersion.length()){
                        localVersion+="0";
                    }else if(localVersion.length()>newVersion.length()){
                        newVersion+="0";
                    }else {
                        break;
                    }
                }
                // Both padded strings are parsed as ints; remote "1.0.5" gives 105 against 104 and
                // shows the msg041 dialog.
                int versionNumber=Integer.parseInt(newVersion);
                int localVersionNumber=Integer.parseInt(localVersion);
                if (versionNumber > localVersionNumber) {
                    ((TextView) alertDialog.findViewById(R.id.txtPhoneNumber)).setText(String.format(getString(R.string.msg041), entity.getRetVer()));
                    alertDialog.show();
                } else if (versionNumber == localVersionNumber) {
                    Utility.customerToast(R.string.msg043);
                }
            }
        }
    }
}
