/*
 * Static wrapper around one shared AsyncHttpClient that is built lazily, with the stored token id
 * as a header, on the first request. Two of the GET variants can first pass cached response text
 * to TAsyncResponse.onLocalDataLoad. They then check the network, and when offline they show a
 * toast and report an empty success in place of a request. GET requests clear cookies before each
 * call. POST leaves cookies alone, and when offline it only shows the toast.
 */
package com.zalvoza.com.doctor.AsyncWeb;

import android.content.Context;

import com.zalvoza.com.doctor.BatonCore.SharedPreferenceManage;
import com.zalvoza.com.doctor.R;
import com.zalvoza.com.doctor.tools.JudgeInternet;
import com.zalvoza.com.doctor.tools.Utility;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

/**
 * 网络连接类
 */

public class BatonRestClient {

    protected static final String HEADER_TOKEN_ID = "tokenId";
    /**
     * Shared by every request; its token header is fixed when it is created.
     */
    private static AsyncHttpClient client = null;

    public static void collectAsyncHtpClient() {
        // Clearing the reference makes the next request build a new client, which reads the token
        // as it is stored at that moment.
        client = null;
    }

    /**
     * Plain GET with no cache lookup and no network check.
     */
    public static void get(Context context, String url, RequestParams params, AsyncResponseHandler responseHandler) {
        initAsyncHttpClient(context);
        // A new persistent store is cleared before it is attached, so each GET goes out without
        // cookies saved from earlier responses.
        PersistentCookieStore myCookieStore = new PersistentCookieStore(context);
        myCookieStore.clear();
        client.setCookieStore(myCookieStore);
        client.get(url, params, responseHandler);
    }

    public static void get(Context context, String url, RequestParams params, TAsyncResponse responseHandler, Boolean loadFromLocal) {

        // Cached text for this exact url and these params is delivered first, so a screen can show
        // it before the network answer. "FAILED" means nothing is cached.
        if (loadFromLocal) {
            SharedPreferenceManage manage = new SharedPreferenceManage(context);
            // The cache key is the URL with the params appended as a query string, for example
            // ".../list" with page=2 becomes ".../list?page=2".
            String key = AsyncHttpClient.getUrlWithQueryString(true, url, params);

            if (!manage.getSharedContent(key).equals("FAILED")) {
                responseHandler.onLocalDataLoad(manage.getSharedContent(key));
            }
        }

        // Offline: onSuccess(200, null, "") makes TAsyncResponse skip parsing and call
        // processData(null). If the toast or the handler throws, the catch falls through and the
        // request is sent anyway.
        if (!JudgeInternet.checkNetWorkStatus(context)) {
            try {
                Utility.customerToast(R.string.msg093);
                responseHandler.onSuccess(200, null, "");
                return;
            } catch (Exception e) {
            }
        }
        initAsyncHttpClient(context);
        PersistentCookieStore myCookieStore = new PersistentCookieStore(context);
        myCookieStore.clear();
        client.setCookieStore(myCookieStore);
        client.get(url, params, responseHandler);

    }

    public static void get(Context context, String url, TAsyncResponse responseHandler, Boolean loadFromLocal) {

        if (loadFromLocal) {
            SharedPreferenceManage manage = new SharedPreferenceManage(context);
            // With null params the key is the URL alone.
            String key = AsyncHttpClient.getUrlWithQueryString(true, url, null);
            if (!manage.getSharedContent(key).equals("FAILED")) {
                responseHandler.onLocalDataLoad(manage.getSharedContent(key));
            }
        }

        if (!JudgeInternet.checkNetWorkStatus(context)) {
            try {
                Utility.customerToast(R.string.msg093);
                responseHandler.onSuccess(200, null, "");
                return;
            } catch (Exception e) {
            }
        }

        initAsyncHttpClient(context);
        PersistentCookieStore myCookieStore = new PersistentCookieStore(context);
        myCookieStore.clear();
        client.setCookieStore(myCookieStore);
        client.get(url, responseHandler);

    }

    /**
     * POST does no cache lookup and no cookie reset; when offline the handler is never called.
     */
    public static void post(Context context, String url, RequestParams params, TextHttpResponseHandler responseHandler) {
        if (!JudgeInternet.checkNetWorkStatus(context)) {
            try {
                Utility.customerToast(R.string.msg093);
                return;
            } catch (Exception e) {

            }
        }

        initAsyncHttpClient(context);
        client.post(url, params, responseHandler);

    }

    private static void initAsyncHttpClient(Context context) {
        // The token is read only when the client is created; a later token change needs
        // collectAsyncHtpClient first.
        if (client == null) {
            SharedPreferenceManage sharedPreferenceManage = new SharedPreferenceManage(context);

            client = new AsyncHttpClient();

            client.addHeader(HEADER_TOKEN_ID, sharedPreferenceManage.getTokenId());
            // Allows one retry, with a 10 ms pause before it.
            client.setMaxRetriesAndTimeout(1, 10);
        }
    }
}
