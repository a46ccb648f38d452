/*
 * Runs a request through BaseAsyncTask and passes the result to the context, cast to
 * WebServiceInterface, in onPostExecute. The cast happens in the constructor, so a context that
 * lacks the interface throws ClassCastException there. With needCallBack false no cast is made and
 * the result is dropped.
 */
package com.zalvoza.com.doctor.BatonCore;

import android.content.Context;

import com.zalvoza.com.doctor.Interface.WebServiceInterface;

public class CommonAsyncTask extends BaseAsyncTask {

    protected Boolean m_NeedCallBack = true;
    protected WebServiceInterface m_CallBack;

    /**
     * @param context    当前activity的Context，用于加载请求进度条及toast信息
     * @param requsetURL 需要调用的请求方法地址
     */
    public CommonAsyncTask(Context context, String requsetURL) {
        //还应该判断实现了WebserviceInterface接口
        super(context, requsetURL);
        m_CallBack = (WebServiceInterface) context;
    }

    public CommonAsyncTask(Context context, String requsetURL, Boolean needCallBack) {
        super(context, requsetURL);
        //还应该判断实现了WebserviceInterface接口
        if (needCallBack) {
            m_CallBack = (WebServiceInterface) context;
        }
        // Stored so onPostExecute can skip the call when m_CallBack was left null.
        m_NeedCallBack = needCallBack;
    }

    public CommonAsyncTask(Context context, String requsetURL, Class mapClass) {
        super(context, requsetURL, mapClass);
        //还应该判断实现了WebserviceInterface接口
        m_CallBack = (WebServiceInterface) context;
    }

    public CommonAsyncTask(Context context, String requsetURL, Class mapClass, Boolean needCallBack) {
        super(context, requsetURL, mapClass);
        //还应该判断实现了WebserviceInterface接口
        if (needCallBack) {
            m_CallBack = (WebServiceInterface) context;
        }

        m_NeedCallBack = needCallBack;
    }

    @Override
    protected void onPostExecute(Object s) {
        // The result is passed on unchanged, including null.
        if (m_NeedCallBack) {
            m_CallBack.webServiceCallBack(s);
        }
    }
}
