/*
 * Sends a form-encoded POST through a single pooled Apache HttpClient shared by the whole process
 * and parses the reply into an object with Gson. Each instance sends one request. A constructor
 * puts the stored token into a request header, ties a Handler to the current thread and marks the
 * instance inactive if there is no network. The caller then adds post data and sets the cache and
 * progress-bar switches, and only after that calls doRequest. doRequest blocks on the network and
 * posts dialog and toast work back through the Handler. It can save success bodies in
 * SharedPreferenceManage under the request URL, and setIsLoadDataFromLocal reads those back to
 * feed the callback before any request.
 */
package com.zalvoza.com.doctor.BatonCore;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.zalvoza.com.doctor.Interface.WebServiceInterface;
import com.zalvoza.com.doctor.R;
import com.zalvoza.com.doctor.models.ResponseCommon;
import com.zalvoza.com.doctor.tools.JudgeInternet;
import com.zalvoza.com.doctor.tools.Utility;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public  class BaseWebserviceHelper {

    /**
     * One Gson instance, static, parses both cached and network bodies for all helpers.
     */
    private  static Gson gson = new Gson();
    /**
     * Used in getHttpClient for both the connect timeout and the per-read timeout: 10 × 1000 =
     * 10,000 ms.
     */
    private static int DEFAULT_SOCKET_TIMEOUT = 1000 * 10;//Http连接超时时间
    /**
     * Used as the per-route cap, and the total cap is also 100, so requests to one host can take
     * every pooled connection.
     */
    private static int DEFAULT_HOST_CONNECTIONS = 100;//连接主机最大连接数
    private static int DEFAULT_MAX_CONNECTIONS = 100;//连接最大连接数
    /**
     * 10 × 1024 = 10,240 bytes, applied as the socket buffer size of the shared client.
     */
    private static int DEFAULT_SOCKET_BUFFER_SIZE = 1024 * 10;// Socket缓存大小

    /**
     * Receives the parsed cached object in setIsLoadDataFromLocal; doRequest never calls it and
     * returns its own result instead.
     */
    private WebServiceInterface refreshViewCallBack;

    /**
     * doRequest checks this before posting the dialog; setIsLoadDataFromLocal clears it when a
     * cached object was delivered, so a screen already filled from cache gets no spinner.
     */
    private Boolean isShowProgressBar = true;

    /**
     * When true, doRequest saves each reply body whose status is below 300 under m_RequestUrl.
     */
    private Boolean m_IsLoadDataFromLocal = false;

    /**
     * A constructor that finds no network sets this false; doRequest then returns null at once,
     * without the error toast.
     */
    private Boolean webIsActivity = true;

    protected HttpURLConnection httpURLConnection;
    protected Context context;
    protected Dialog progressDialog;
    protected Class returnEntity;

    /**
     * Static: every constructor reassigns it from getHttpClient, which builds the client only
     * once.
     */
    protected static HttpClient httpClient;
    protected HttpPost httpPost;
    protected final String HEADER_TOKEN_ID = "tokenId";
    private Handler handler;
    /**
     * An instance field, so it is null whenever a constructor starts and the token is read from
     * preferences for every helper; with nothing stored the header carries the FAILED sentinel.
     */
    protected String TokenId;

    /**
     * Kept as the preference key under which the reply is cached and read back.
     */
    private String m_RequestUrl;


    /**
     * 返回实体是系统自定义的 使用次构造函数
     * @param context 当前action的上下文
     * @param requestUrl 接口的请求地址
     */
    public BaseWebserviceHelper(Context context, String requestUrl){
        if (TokenId == null){
            SharedPreferenceManage preferenceManage = new SharedPreferenceManage(context);
            TokenId = preferenceManage.getTokenId();
        }
        //记录接口地址
        m_RequestUrl = requestUrl;
        // 获取HttpClient
        httpClient = getHttpClient();
        // 设置接口地址
        httpPost = new HttpPost(requestUrl);
        // 设置返回实体
        returnEntity = ResponseCommon.class;
        //添加Token到header头部
        addTokenIdToHttpHeader();
        this.context = context;
        // new Handler() binds to the current thread's Looper, so the helper must be built on a
        // thread that has one, normally the main thread; the dialog and toast runnables run there.
        handler = new Handler();
        // Builds the dialog now, before doRequest can post show or dismiss for it.
        setProgressBarStyle();
        // 判断是否是有网络环境 没有则退出
        if(!JudgeInternet.checkNetWorkStatus(context)) {
            try {
                webIsActivity = false;
                // The notice is posted rather than shown inline, so it runs after the constructor
                // returns; NetWorkRunable checks the network again first.
                handler.post(new NetWorkRunable());
            } catch (Exception e) {
                Log.e("BUSINESS_ERROR", e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * 返回实例是自定义的 使用此构造函数
     * @param context 当前action的上下文
     * @param requestUrl 接口的请求地址
     * @param gsonMapClass 返回实体类
     */
    public BaseWebserviceHelper(Context context, String requestUrl, Class gsonMapClass){

        // Same steps as the two-argument constructor, but the reply is parsed into gsonMapClass
        // instead of ResponseCommon.
        if (TokenId == null){
            SharedPreferenceManage preferenceManage = new SharedPreferenceManage(context);
            TokenId = preferenceManage.getTokenId();
        }
        //记录接口地址
        m_RequestUrl = requestUrl;
        // 获取HttpClient
        httpClient = getHttpClient();
        // 设置接口地址
        httpPost = new HttpPost(requestUrl);
        // 设置返回实体
        returnEntity = gsonMapClass;
        //添加Token到header头部
        addTokenIdToHttpHeader();
        this.context = context;
        handler = new Handler();
        setProgressBarStyle();
        // 判断是否是有网络环境 没有则退出
        if(!JudgeInternet.checkNetWorkStatus(context)) {
            try {
                webIsActivity = false;
                handler.post(new NetWorkRunable());
            } catch (Exception e) {
                Log.e("BUSINESS_ERROR", e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * 设置是否启动本地数据加载
     * @param is_LoadDataFromLocal 是否启动本地数据加载 true 启动 false 数据加载
     * @param webServiceInterface 接口回调实例
     */
    public void setIsLoadDataFromLocal(Boolean is_LoadDataFromLocal, WebServiceInterface webServiceInterface){
        // Takes effect only if called before doRequest. When enabled, a reply cached under the
        // request URL is parsed and handed to the callback at once on the calling thread, and
        // doRequest will also save new replies.
        m_IsLoadDataFromLocal = is_LoadDataFromLocal;
        this.refreshViewCallBack = webServiceInterface;

        //第一次在本地配置取数
        if(m_IsLoadDataFromLocal) {
            SharedPreferenceManage preferenceManage = new SharedPreferenceManage(this.context);
            String localDataStr = preferenceManage.getSharedContent(this.m_RequestUrl);

            // The getter returns the FAILED sentinel when nothing is cached; the progress bar then
            // stays on for the network load.
            if(!localDataStr.equals(SharedPreferenceManage.GET_SHARED_PREFERENCE_FAILED)){
                try{
                    Object localData = gson.fromJson(localDataStr,returnEntity);
                    // The callback runs inside the try, so an exception from it, or from a null
                    // callback, lands in the catch like a parse failure and turns the progress bar
                    // back on.
                    refreshViewCallBack.webServiceCallBack(localData);
                    isShowProgressBar = false;
                }catch (Exception ex){
                    isShowProgressBar = true;
                }

            }else{
                isShowProgressBar = true;
            }
        }
    }

    /**
     * 返回实例是自定义的 使用此构造函数
     * @param context 当前action的上下文
     * @param requestUrl 接口的请求地址
     * @param returnEntity 返回实体类
     * @param callBack 回调地址
     */
    public BaseWebserviceHelper(Context context, String requestUrl, Class returnEntity, WebServiceInterface callBack){

        // Unlike setIsLoadDataFromLocal, this only turns on saving replies in doRequest; it
        // neither reads the cache nor changes the progress-bar flag. A null callback leaves
        // caching off.
        this(context,requestUrl,returnEntity);
        if(callBack != null){
            m_IsLoadDataFromLocal = true;
            this.refreshViewCallBack = callBack;
        }
    }

    /**
     * 返回实体是自定义的 使用此构造函数
     * @param context 当前action的上下文
     * @param requestUrl 接口的请求地址
     * @param gsonMapClass 返回实体类
     * @param postData POST上送的数据集
     */
    public BaseWebserviceHelper(Context context, String requestUrl, Class gsonMapClass,
                                HashMap<String, String> postData){
        // Post data is added after the delegated constructor has created httpPost, which
        // AddPostData writes into.
        this(context,requestUrl,gsonMapClass);

        if(postData != null ){
            AddPostData(postData);
        }
    }
    /**
     * 返回实体是系统自定义的 使用此构造函数
     * @param context 当前action的上下文
     * @param requestUrl 接口的请求地址
     * @param postData POST上送的数据集
     *
     */
    public BaseWebserviceHelper(Context context, String requestUrl,
                                HashMap<String, String> postData){
        this(context,requestUrl);
        if(postData != null ){
            AddPostData(postData);
        }
    }

    /**
     * 设置是否需要启用进度条显示
     * @param showProgressbar
     */
    public void setIsShowProgressBar(Boolean showProgressbar) {
        isShowProgressBar = showProgressbar;
    }

    /**
     * 添加TokentId到Http的Header头部中
     */
    private void addTokenIdToHttpHeader(){

        httpPost.addHeader(HEADER_TOKEN_ID,TokenId);
    }

    /**
     * 添加post上数据到http请求数据里
     * @param postData 请求里
     */
    public void AddPostData(HashMap<String,String> postData){
        // Each call builds a fresh body from all entries and replaces any body set before, so data
        // is not merged across calls; HashMap order is unspecified, so the field order in the body
        // is too.
        try {
            List<NameValuePair> virtualFormData = new ArrayList<NameValuePair>();
            Set<Map.Entry<String,String>> set = postData.entrySet();
            Iterator<Map.Entry<String,String>> iterator = set.iterator();

            while (iterator.hasNext()){
                Map.Entry<String,String> mp = iterator.next();
                virtualFormData.add(new BasicNameValuePair(mp.getKey(),mp.getValue()));
            }

            // Encodes as application/x-www-form-urlencoded in UTF-8, e.g. {a=1, b=x y} gives
            // a=1&b=x+y in some order.
            httpPost.setEntity(new UrlEncodedFormEntity(virtualFormData,"utf-8"));

        } catch (UnsupportedEncodingException e) {
            // Failures are only logged; the request keeps its earlier body, or none.
            Log.e("TAG_WEBSERVICE_ERROR",e.getMessage());
        } catch (IOException e) {
            Log.e("TAG_WEBSERVICE_ERROR",e.getMessage());
        } catch (Exception e){
            Log.e("TAG_WEBSERVICE_ERROR",e.getMessage());
        }
    }


    /**
     * 执行http请求 获取返回实体
     */
    public Object doRequest(){
        try {

            // Assumes context is an Activity; any other context throws ClassCastException here,
            // which the generic catch turns into the error toast.
            if(((Activity)context).isFinishing() || !webIsActivity) return null;

            if(isShowProgressBar){
                // Posted through the handler, so the dialog is shown on the thread that built the
                // helper while this thread blocks in execute.
                handler.post(new ProgressbarRunnable());
            }

            // Timeouts come from getHttpClient: 1 s to get a pooled connection, 10 s to connect,
            // 10 s per socket read.
            HttpResponse httpResponse = httpClient.execute(httpPost);
            // Every status except 401 is parsed, not only successes. With redirects off, a 302
            // body also reaches Gson, and a 500 body that parses is returned like a 200.
            if (httpResponse != null && httpResponse.getStatusLine().getStatusCode() != 401) {
                // Dismiss is posted here whether or not the dialog was shown.
                handler.post(new ProgressbarDismissRunnable());
                String responseBody = EntityUtils.toString(httpResponse.getEntity(), "utf-8");

                // Example: a 200 is stored and parsed, a 404 is parsed but not stored, and a 401
                // goes to the branch below.
                if(m_IsLoadDataFromLocal && httpResponse.getStatusLine().getStatusCode() < 300){
                    SharedPreferenceManage preferenceManage = new SharedPreferenceManage(this.context);
                    // Only success replies are saved. The body is saved before parsing, so a
                    // success reply Gson cannot parse still overwrites the cache.
                    preferenceManage.updateShared(this.m_RequestUrl,responseBody);
                }

                // Malformed JSON makes Gson throw, which sends control to the
                // dismiss-and-error-toast path and returns null; an empty body gives null with no
                // toast.
                return gson.fromJson(responseBody, returnEntity);

            } else if (httpResponse != null
                    && httpResponse.getStatusLine().getStatusCode() == 401) {
                if (httpResponse.getEntity() != null) {
                    // Consuming the body frees the connection back to the pool that all helpers
                    // share.
                    httpResponse.getEntity().consumeContent();
                }
                handler.post(new ProgressbarDismissRunnable());
                handler.post(new ToastRunnable("请重新登陆"));
                return null;
            }
        } catch (ProtocolException e) {

        } catch (IOException e) {

        }catch (Exception ex){

        }

        // Reached after any exception or a null response; dismiss is posted only when show was.
        if(isShowProgressBar){
            handler.post(new ProgressbarDismissRunnable());
        }
        handler.post(new ToastRunnable("获取数据出错"));
        return null;
    }

    /**
     * 进度提对框的相关定义及赋值
     */
    protected void setProgressBarStyle() {
        progressDialog = Utility.loadingDialog(context);
    }

    /**
     * Toast信息
     */
    private class ToastRunnable implements Runnable{
        String m_displayText;
        private ToastRunnable(String displayText){
            m_displayText = displayText;
        }

        /**
         * Starts executing the active part of the class' code. This method is
         * called when a thread is started that has been created with a class
         * which implements {@code Runnable}.
         */
        @Override
        public void run() {
            // Runs on the handler's thread, so the toast is made there rather than on the request
            // thread.
            Utility.customerToast(m_displayText);
        }
    }


    /**
     * 启动进度对话框
     */
    private class ProgressbarRunnable implements Runnable{

        /**
         * Starts executing the active part of the class' code. This method is
         * called when a thread is started that has been created with a class
         * which implements {@code Runnable}.
         */
        @Override
        public void run() {
            // Runs on the handler's thread, using the dialog built in the constructor.
            progressDialog.show();
        }
    }

    /**
     * 撤销进入对话框
     */
    private class ProgressbarDismissRunnable implements Runnable{

        /**
         * Starts executing the active part of the class' code. This method is
         * called when a thread is started that has been created with a class
         * which implements {@code Runnable}.
         */
        @Override
        public void run() {
            progressDialog.dismiss();
        }
    }

    /**
     * 检测网络环境
     */
    public class NetWorkRunable implements Runnable {
        public NetWorkRunable() {
        }

        @Override
        public void run() {
            // Checks again at run time, so if the network returned since construction no toast
            // appears, though webIsActivity stays false.
            if (!JudgeInternet.checkNetWorkStatus(context)) {
                try {
                    // Any failure while showing the message is swallowed.
                    Utility.customerToast(R.string.msg093);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * 获取httpClient
     * @return
     */
    public static synchronized HttpClient getHttpClient(){
         // synchronized ensures the client is built once even when helpers are made on several
         // threads; later calls return the same instance.
         if(httpClient == null){
             // 初始化参数
             HttpParams httpParams = new BasicHttpParams();
             // 设置连接超时和 Socket 超时
             ConnManagerParams.setTimeout(httpParams, 1000);
             // Connect and per-read timeouts are both 10,000 ms; the line above limits the wait
             // for a free pooled connection to 1000 ms.
             HttpConnectionParams.setConnectionTimeout(httpParams,DEFAULT_SOCKET_TIMEOUT);
             HttpConnectionParams.setSoTimeout(httpParams,DEFAULT_SOCKET_TIMEOUT);
             // 设置连接池大小
             ConnPerRouteBean connPerRoute = new ConnPerRouteBean(DEFAULT_HOST_CONNECTIONS);
             ConnManagerParams.setMaxConnectionsPerRoute(httpParams,connPerRoute);
             ConnManagerParams.setMaxTotalConnections(httpParams,DEFAULT_MAX_CONNECTIONS);
             //设置连接参数
             HttpProtocolParams.setUseExpectContinue(httpParams, true);
             HttpConnectionParams.setStaleCheckingEnabled(httpParams,false);
             HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
             HttpProtocolParams.setContentCharset(httpParams, "UTF-8");
             // Redirects are not followed, so doRequest receives 3xx replies itself and parses
             // their bodies.
             HttpClientParams.setRedirecting(httpParams, false);
             // 设置用户代理
             String userAgent = "Mozilla/5.0 (Windows; U; Windows NT 5.1; zh-CN; rv:1.9.2) Gecko/20100115 Firefox/3.6";
             // Every request from the shared client sends this fixed browser-style User-Agent.
             HttpProtocolParams.setUserAgent(httpParams, userAgent);
             //设置Socket缓存大小，不用Nagle算法
             HttpConnectionParams.setTcpNoDelay(httpParams, true);
             HttpConnectionParams.setSocketBufferSize(httpParams, DEFAULT_SOCKET_BUFFER_SIZE);
             // 设置HTTP和HTTPS协议端口
             SchemeRegistry schemeRegistry = new SchemeRegistry();
             // Only http on 80 and https on 443 are registered; a URL with another scheme fails in
             // execute.
             schemeRegistry.register(new Scheme("http",
                     PlainSocketFactory.getSocketFactory(), 80));
             schemeRegistry.register(new Scheme("https",
                     SSLSocketFactory.getSocketFactory(), 443));
             //实例化线程安全的客户端
             ClientConnectionManager manager = new ThreadSafeClientConnManager(httpParams, schemeRegistry);

            // The thread-safe manager lets helpers on several threads share this one client.
            httpClient = new DefaultHttpClient(manager, httpParams);
         }

        return httpClient;
    }
}
