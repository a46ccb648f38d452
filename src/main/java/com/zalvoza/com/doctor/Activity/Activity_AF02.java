/*
 * Loads and lists organisations. initViews starts a CommonAsyncTask for the booking-platform
 * barcode URL and passes this activity, which implements webServiceCallBack to receive the result.
 * The callback casts the result to ResponseCommon and binds its assOrgLst to an Adapter_AF02 on
 * the list view.
 */
package com.zalvoza.com.doctor.Activity;

import android.os.Bundle;
import android.widget.ListView;

import com.zalvoza.com.doctor.BatonCore.CommonAsyncTask;
import com.zalvoza.com.doctor.Interface.WebServiceInterface;
import com.zalvoza.com.doctor.R;
import com.zalvoza.com.doctor.adapter.Adapter_AF02;
import com.zalvoza.com.doctor.models.ResponseCommon;
import com.zalvoza.com.doctor.tools.HttpUrlTools;

public class Activity_AF02 extends BaseActivity implements WebServiceInterface{
    private ListView lvOrgList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.string.title_af02, R.layout.activity_af02,true);
        initViews();
    }
    private void initViews(){
        lvOrgList=(ListView)findViewById(R.id.lvOrgList);
        CommonAsyncTask getQrCodeTask=new CommonAsyncTask(this, HttpUrlTools.GET_BOOK_PLATFORM_BARCODE);
        getQrCodeTask.execute();
    }

    @Override
    public void webServiceCallBack(Object result) {
        // A null result or a null organisation list leaves the list view without an adapter.
        if(result!=null){
            ResponseCommon response=(ResponseCommon)result;
            if(response.getAssOrgLst()!=null){
                Adapter_AF02 adapter_af02=new Adapter_AF02(this,response.getAssOrgLst());
                lvOrgList.setAdapter(adapter_af02);
            }
        }
    }
}
