/*
 * Builds a multipart/form-data POST over HttpURLConnection and parses the JSON reply with Gson
 * into mapClass, which is ResponseCommon unless the four-argument constructor supplies another
 * type. Calls must run in this order: initNetWork, then any AddPostData and AddPostFile calls,
 * then doRequest. initNetWork opens the outputStream that the add methods write parts into, and
 * doRequest writes the closing boundary and reads the reply. doRequest closes the stream and
 * disconnects, so another request needs initNetWork again. setProgressBarStyle is optional;
 * without it progressDialog stays null and the two Runnables posted to m_handler do nothing.
 */
package com.zalvoza.com.doctor.Core;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.zalvoza.com.doctor.BatonCore.SharedPreferenceManage;
import com.zalvoza.com.doctor.Utils.CompressPicture;
import com.zalvoza.com.doctor.models.ResponseCommon;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class WebServiceUploadFileService {
    protected Context m_Context;
    protected String m_RequestUrl;
    protected ProgressDialog progressDialog;
    protected HttpURLConnection connection;
    /**
     * Target type handed to Gson in doRequest; the returned Object has this type, or is null when
     * parsing fails.
     */
    protected Class mapClass = ResponseCommon.class;
    protected DataOutputStream outputStream;
    private final String lineEnd = "\r\n";
    private final String twoHyphens = "--";
    /**
     * Every part starts with twoHyphens+boundary+lineEnd, and the body ends with "--*****--\r\n";
     * the Content-Type header in initNetWork must carry the same boundary.
     */
    private final String boundary = "*****";
    /**
     * doRequest posts the dialog show and dismiss Runnables to this handler's thread rather than
     * touching the dialog directly.
     */
    private Handler m_handler;

    public WebServiceUploadFileService(Context context, String aRequestUrl, Handler handler) {
        m_RequestUrl = aRequestUrl;
        m_Context = context;
        m_handler = handler;
    }

    public WebServiceUploadFileService(Context context, String aRequestUrl, Handler handler, Class aClass) {
        this(context, aRequestUrl, handler);
        mapClass = aClass;
    }

    /**
     * 初始连接
     */
    public void initNetWork() {
        // If the URL is malformed or opening fails, the error is only printed and outputStream
        // stays null: AddPostFile then writes nothing and doRequest returns null.
        try {
            URL url = new URL(m_RequestUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);//跟输入流有关
            connection.setDoOutput(true);//跟输出流有关
            connection.setUseCaches(false);
            SharedPreferenceManage preferenceManage = new SharedPreferenceManage(m_Context);
            // The stored tokenId goes out as a request header on every upload.
            connection.setRequestProperty("tokenId", preferenceManage.getTokenId());
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Connection", "Keep-Alive");//保持连接
            // If the boundary here differs from the one written around each part, the server
            // cannot split the body.
            connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
            // getOutputStream connects, so all request headers must be set before this line;
            // HttpURLConnection refuses header changes once connected.
            outputStream = new DataOutputStream(connection.getOutputStream());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 进度样式
     */
    public void setProgressBarStyle() {
        // Only builds and configures the dialog; doRequest shows it before sending and dismisses
        // it afterwards, and the user cannot cancel it.
        progressDialog = new ProgressDialog(m_Context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("正在加载...");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * 添加附件数据
     */
    public void AddPostFile(ArrayList<String> m_arr) {
        // A null or empty list, or a connection that did not open, writes no file parts.
        if (m_arr == null || m_arr.size() <= 0 || outputStream == null) {
            return;
        }
        int maxBufferSize = 1024 * 1024;
        for (int i = 0; i < m_arr.size(); i++) {
            try {
                // Only the last path segment is kept and looked up under
                // CompressPicture.getSavePath(), so the bytes sent come from the copy there; e.g.
                // "/sdcard/DCIM/a.jpg" reads getSavePath()+"/a.jpg".
                String[] arr = m_arr.get(i).split("/");
                String path = CompressPicture.getSavePath() + "/" + arr[arr.length - 1];
                FileInputStream fileInputStream = new FileInputStream(path);
                String file = m_arr.get(i);
                int start = file.lastIndexOf("\\") + 1;
                String filename = file.substring(start);
                outputStream.writeBytes(twoHyphens + boundary + lineEnd);
                // Part names follow list position (file0, file1, ...). A file that fails to open
                // throws before this line, so its index is skipped and the names can have gaps.
                outputStream.writeBytes("Content-Disposition: form-data; name=\"" + "file" + i + "\";filename=\"" + arr[arr.length - 1] + "\";type:image/jpg" + lineEnd);
                outputStream.writeBytes(lineEnd);
                // Copies in chunks of at most 1 MB, sized from available(); once available()
                // reaches 0, read is asked for 0 bytes, returns 0 and the loop stops.
                int bufferSize = Math.min(fileInputStream.available(), maxBufferSize);
                byte[] buffer = new byte[bufferSize];
                int actRead = fileInputStream.read(buffer, 0, bufferSize);
                while (actRead > 0) {
                    outputStream.write(buffer, 0, bufferSize);
                    bufferSize = Math.min(fileInputStream.available(), maxBufferSize);
                    actRead = fileInputStream.read(buffer, 0, bufferSize);
                }
                // CRLF that ends this part's body before the next boundary.
                outputStream.writeBytes(lineEnd);
                fileInputStream.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 开始请求，返回数据
     */
    public Object doRequest() {
        Object obj = null;
        // Returns null without showing progress when initNetWork did not open the stream.
        if (outputStream == null) {
            return obj;
        }
        try {
            // The dialog is shown here and dismissed at the end of this method, even when the
            // request fails.
            m_handler.post(new ProgressbarRunnable());
            // Closing delimiter; if no parts were added, the body consists of this line alone.
            outputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
            outputStream.flush();
            // Sends the request and reads the status line; getInputStream below throws IOException
            // for error statuses, which leaves obj null.
            connection.getResponseMessage();
            InputStream inputStream = connection.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(inputStream, "UTF8"));
            StringBuffer sb = new StringBuffer();
            String s;
            // readLine drops the line breaks, so a multi-line JSON reply is joined without them,
            // which Gson still parses.
            while ((s = br.readLine()) != null) {
                sb.append(s);
            }
            //得到服务器返回的json数据
            try {
                Gson gson = new Gson();
                outputStream.close();
                // Malformed JSON is logged below and obj stays null; an empty body also gives null
                // from fromJson.
                obj = gson.fromJson(sb.toString(), mapClass);//解析json参数
            } catch (Exception ex) {
                Log.e("TAG_WEBSERVICE_ERROR", ex.toString());
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on both success and failure, releasing the connection before the dialog is
            // dismissed.
            connection.disconnect();
        }
        // Placed after the try, so it also runs when an IOException was caught.
        m_handler.post(new ProgressbarDismissRunnable());
        return obj;
    }

    /**
     * 添加post参数
     *
     * @param params 参数集合
     */
    public void AddPostData(HashMap<String, String> params) {
        // Writes one text part per entry, in the unspecified order of HashMap iteration; e.g. key
        // "mobile" with value "123" writes --*****\r\nContent-Disposition: form-data;
        // name="mobile"\r\n\r\n123\r\n.
        try {
            StringBuilder stringBuilder = new StringBuilder();
            if (params != null && params.size() > 0) {
                Set<Map.Entry<String, String>> entrys = params.entrySet();
                for (Iterator<Map.Entry<String, String>> iterator = entrys.iterator(); iterator.hasNext(); ) {
                    Map.Entry<String, String> entry = (Map.Entry<String, String>) iterator
                            .next();
                    // 每个参数单独写出，避免重复写入之前的参数
                    stringBuilder.setLength(0);
                    stringBuilder.append(twoHyphens);
                    stringBuilder.append(boundary);
                    stringBuilder.append(lineEnd);
                    stringBuilder.append("Content-Disposition: form-data; name=" + "\"" + entry.getKey() + "\"");
                    stringBuilder.append(lineEnd);
                    stringBuilder.append(lineEnd);
                    stringBuilder.append(entry.getValue());
                    stringBuilder.append(lineEnd);
                    // getBytes uses the platform default charset. If initNetWork left outputStream
                    // null, the exception is caught below and nothing is written.
                    outputStream.write(stringBuilder.toString().getBytes());
                }
            }
        } catch (FileNotFoundException e) {
        } catch (MalformedURLException e) {
        } catch (IOException e) {
        } catch (Exception e) {
        }
    }

    /*
	 * 显示数据加载进度的
	 */
    private class ProgressbarRunnable implements Runnable {
        @Override
        public void run() {
            // The dialog is null when setProgressBarStyle was never called, and the upload then
            // runs with no UI.
            if (progressDialog != null) {
                progressDialog.show();
            }
        }
    }

    /**
     * 隐藏数据加载进度的
     */
    private class ProgressbarDismissRunnable implements Runnable {
        @Override
        public void run() {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }
}
