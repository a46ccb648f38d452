/*
 * Async task requesting HttpUrlTools.REQUEST_SHARE_FOCUS with patientCd appended, with the base
 * task's progress-bar and local-data flags off; onPostExecute is empty, so the response is
 * discarded.
 */
package com.zalvoza.com.doctor.Utils;

import android.app.Activity;

import com.zalvoza.com.doctor.BatonCore.BaseAsyncTask;
import com.zalvoza.com.doctor.tools.HttpUrlTools;

public class ShareFocusTask extends BaseAsyncTask {

    public ShareFocusTask(Activity activity, String patientCd) {
        super(activity, HttpUrlTools.REQUEST_SHARE_FOCUS + patientCd);
        setIsShowProgressBar(false);
        setIsLoadDataFromLocal(false);
    }

    @Override
    protected void onPostExecute(Object result) {

    }
}
