/*
 * Parses a JSON response body with Gson into the type argument named by the concrete subclass and
 * passes the result to processData. The type is read at construction, so subclasses must fix T, as
 * an anonymous `new TAsyncResponse<Foo>() {}` does. When saving is enabled, each parsed response's
 * raw text is stored under its request URI so a later onLocalDataLoad can replay it. A failure, a
 * parse error or an empty body each reach processData as null.
 */
package com.zalvoza.com.doctor.AsyncWeb;

import android.content.Context;

import com.zalvoza.com.doctor.BatonCore.SharedPreferenceManage;
import com.zalvoza.com.doctor.models.ResponseBaseEntity;
import com.zalvoza.com.doctor.models.ResponseCommon;
import com.zalvoza.com.doctor.tools.Utility;
import com.google.gson.Gson;
import com.loopj.android.http.TextHttpResponseHandler;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import org.apache.http.Header;

public abstract class TAsyncResponse<T extends ResponseBaseEntity> extends TextHttpResponseHandler {

    private static Gson gson = new Gson();
    private ProgressBarHandler progressBarHandler;
    /**
     * Replaced by the subclass's type argument in both constructors.
     */
    private Type m_MapClass = ResponseCommon.class;
    private SharedPreferenceManage m_Manage;
    private Boolean m_SaveToLocal = false;

    public TAsyncResponse() {
        Type mySuperclass = this.getClass().getGenericSuperclass();
        // For a subclass declared as TAsyncResponse<Foo>, the generic superclass is a
        // ParameterizedType whose first argument is Foo; a raw subclass makes this cast throw.
        m_MapClass = ((ParameterizedType) mySuperclass).getActualTypeArguments()[0];
    }

    public TAsyncResponse(Boolean saveToLocal, Context context) {
        Type mySuperclass = this.getClass().getGenericSuperclass();
        m_MapClass = ((ParameterizedType) mySuperclass).getActualTypeArguments()[0];
        m_Manage = new SharedPreferenceManage(context);
        m_SaveToLocal = saveToLocal;
    }

    public abstract void processData(T jsonObject);

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

        try {
            // The toast is best effort; processData(null) still runs, so callers see null on
            // network failure as well as on a bad body.
            Utility.customerToast("获取数据出错");

        } catch (Exception e) {
            e.printStackTrace();

        }
        processData(null);
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        try {
            if (progressBarHandler != null) {
                progressBarHandler.dismiss();
            }

            T gsonProducts = null;
            // An empty body, which BatonRestClient sends when offline, skips parsing and caching
            // and reaches processData as null.
            if (!responseString.equals("")) {
                try {
                    gsonProducts = gson.fromJson(responseString, m_MapClass);
                } catch (Exception parseEx) {
                    processData(null);
                    return;
                }
                // Only text that parsed is cached, and only through the two-argument constructor,
                // the one place that sets m_Manage.
                if (m_SaveToLocal && m_Manage != null) {
                    m_Manage.updateShared(super.getRequestURI().toString(), responseString);
                }
            }
            processData(gsonProducts);

        } catch (Exception ex) {

        }
    }

    public void onLocalDataLoad(String jsonString) {
        try {
            T gsonProducts = gson.fromJson(jsonString, m_MapClass);
            // Marks the object as loaded from the cache, not the server; if the text parses to
            // null, the exception is caught and processData is not called.
            gsonProducts.setIsLoadDateFromServer(false);
            processData(gsonProducts);
        } catch (Exception e) {

        }
    }
}
