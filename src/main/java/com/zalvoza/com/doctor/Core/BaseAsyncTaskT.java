package com.zalvoza.com.doctor.Core;

import android.app.Activity;

import com.zalvoza.com.doctor.BatonCore.BaseAsyncTask;

import java.util.HashMap;

/**
 * A BaseAsyncTask whose reply maps to ResponseCommon and whose subclasses may call
 * super.onPostExecute.
 */
public class BaseAsyncTaskT extends BaseAsyncTask {

    public BaseAsyncTaskT(Activity context, String requestUrl, HashMap<String, String> postData) {
        super(context, requestUrl, postData);
    }

    @Override
    protected void onPostExecute(Object result) {
    }
}
