/*
 * Base class for AsyncTasks that run a BaseWebserviceHelper request on a background thread. Each
 * constructor passes the URL and any given post data, return class or local-data callback to the
 * helper. More post data can be added before execution. doInBackground publishes progress, passes
 * the collected post data to the helper and returns doRequest's result, which subclasses handle in
 * onPostExecute on the main thread.
 */
package com.zalvoza.com.doctor.BatonCore;

import android.content.Context;
import android.os.AsyncTask;

import com.zalvoza.com.doctor.Interface.WebServiceInterface;

import java.util.HashMap;

/**
 * 处理异步请求基类
 */
public abstract class BaseAsyncTask<T extends Class> extends AsyncTask {
    /**
     * May be null until addPostData creates it.
     */
    protected HashMap<String, String> m_PostData;
    protected BaseWebserviceHelper webserviceHelper;
    protected Context m_Context;

    public BaseAsyncTask(Context context, String requestUrl) {
        this.webserviceHelper = new BaseWebserviceHelper(context, requestUrl);
        this.m_Context = context;
    }

    public BaseAsyncTask(Context context, String requestUrl, HashMap<String, String> postData) {
        this.m_PostData = postData;
        this.webserviceHelper = new BaseWebserviceHelper(context, requestUrl, postData);
        this.m_Context = context;
    }

    public BaseAsyncTask(Context context, String requestUrl, T returnClass, HashMap<String, String> postData) {
        this.m_PostData = postData;
        this.webserviceHelper = new BaseWebserviceHelper(context, requestUrl, returnClass, postData);
        this.m_Context = context;
    }

    public BaseAsyncTask(Context context, String requestUrl, T returnClass) {
        this.webserviceHelper = new BaseWebserviceHelper(context, requestUrl, returnClass);
        this.m_Context = context;

    }

    public BaseAsyncTask(Context context, String requestUrl, T returnClass, WebServiceInterface getDataFromLocal) {
        this.webserviceHelper = new BaseWebserviceHelper(context, requestUrl, returnClass, getDataFromLocal);
        this.m_Context = context;
    }

    public HashMap<String, String> getM_PostData() {
        return m_PostData;
    }

    /**
     * Replaces the whole map; later addPostData calls write into the map given here.
     */
    public void setM_PostData(HashMap<String, String> m_PostData) {
        this.m_PostData = m_PostData;
    }

    /**
     * 与服务器交互的地方
     */
    @Override
    protected Object doInBackground(Object[] params) {
        // Lets onProgressUpdate run on the main thread before the request starts.
        publishProgress(1);
        // Post data is passed at run time, so entries added with addPostData before execute are
        // included.
        if (m_PostData != null) {
            webserviceHelper.AddPostData(m_PostData);
        }
        return webserviceHelper.doRequest();
    }

    public void setIsShowProgressBar(Boolean showProgressBar) {
        webserviceHelper.setIsShowProgressBar(showProgressBar);
    }

    public void addPostData(String key, String value) {
        // The map is created on first use; a repeated key overwrites the earlier value.
        if (m_PostData == null)
            m_PostData = new HashMap<String, String>();
        m_PostData.put(key, value);
    }

    @Override
    protected abstract void onPostExecute(Object result);

    public void setIsLoadDataFromLocal(Boolean isLoadDataFromLocal) {
        // Only true changes anything; the context must implement WebServiceInterface, or the cast
        // throws ClassCastException.
        if (isLoadDataFromLocal) {
            WebServiceInterface callBack = (WebServiceInterface) m_Context;
            webserviceHelper.setIsLoadDataFromLocal(isLoadDataFromLocal, callBack);
        }
    }
}
