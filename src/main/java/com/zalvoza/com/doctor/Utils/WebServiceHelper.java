/*
 * Sends HTTP requests to a JSON backend for an Android app: url-encoded form POSTs through Apache
 * HttpClient, hand-built multipart uploads through HttpURLConnection, and GETs that fetch images
 * and sound files into the directory from CompressPicture.getSavePath(). doRequest and
 * doRequestWithFile read their inputs from positional Object[] slots: url, an optional field map,
 * a token sent as the tokenId header, and a list of file paths. Both post progress-dialog show and
 * dismiss Runnables to the held Handler, but only when both the handler and the dialog are set.
 * doRequest turns the response body into a Hashtable through parseJson. Failures are logged, may
 * raise a toast through StaticHandler, and give a null result.
 */
package com.zalvoza.com.doctor.Utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;

import com.zalvoza.com.doctor.R;
import com.zalvoza.com.doctor.models.ResponseEntity;
import com.zalvoza.com.doctor.tools.JudgeInternet;
import com.zalvoza.com.doctor.tools.StaticHandler;
import com.zalvoza.com.doctor.tools.Utility;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the context, handler and dialog that all requests share, so one instance drives one dialog
 * across every request made through it.
 */
public class WebServiceHelper {
    /**
     * When non-null, doRequest casts this to Activity, so it must then be an Activity;
     * setProgressBarStyle and NetWorkRunable read it too.
     */
    private Context m_Context = null;
    private Handler m_Handler = null;
    private static final boolean MODE_PRIVATE = false;
    /**
     * Also used as the tag for logging each request url and each raw JSON body.
     */
    private static String ERROR_TAG = "WEBSERVICE_ERROR";
    /**
     * The show and dismiss Runnables dereference this directly, so they are posted only after
     * checking that it and m_Handler are non-null.
     */
    private Dialog progressDialog;

    public WebServiceHelper() {
    }

    public WebServiceHelper(Context m_Context) {
        this.m_Context = m_Context;
    }

    /**
     * Sets handler and dialog together, which turns on the progress UI around requests.
     */
    public WebServiceHelper(Context context, ProgressDialog progressDialog, Handler handler) {
        this.progressDialog = progressDialog;
        this.m_Handler = handler;
        this.m_Context = context;
    }

    public void setHandler(Handler m_Handler) {
        this.m_Handler = m_Handler;
    }

    public void setContext(Context context) {
        this.m_Context = context;
    }

    /**
     * params[0] is the url String, params[1] an optional HashMap of form fields, params[2] an
     * optional token. Returns the Hashtable from parseJson, or null on a 401, an I/O failure or a
     * finishing Activity.
     */
    public Object doRequest(Object[] params) {
        Hashtable<String, Object> returnValue = null;
        // A null context still proceeds. A context that is a finishing Activity skips the request
        // entirely and returns null.
        if (!(m_Context != null && ((Activity) m_Context).isFinishing())) {
            if (m_Handler != null && progressDialog != null) {
                m_Handler.post(new ProgressbarRunnable());
            }
            // Used only to log the elapsed time once execute returns.
            Long startTime = System.currentTimeMillis();
            String url = (String) params[0];

            HashMap<String, String> requestParams = null;
            // With no second slot, or a null one, no form body is sent.
            if (params.length > 1 && params[1] != null) {
                requestParams = (HashMap<String, String>) params[1];
            }
            Log.e(ERROR_TAG, url);
            HttpClient httpClient = new DefaultHttpClient();

            HttpPost httpPost = new HttpPost(url);
            // A third slot must be non-null, since toString is called on it.
            if (params.length > 2) {
                httpPost.addHeader("tokenId", params[2].toString());
            }
            List<NameValuePair> postDatas = new ArrayList<NameValuePair>();
            // An empty map also leaves the POST without a body.
            if (requestParams != null && requestParams.size() > 0) {
                Iterator<Map.Entry<String, String>> iterator = requestParams.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, String> mp = (Map.Entry<String, String>) iterator.next();
                    postDatas.add(new BasicNameValuePair(mp.getKey(), mp.getValue()));
                }
                try {
                    // Fields are encoded as UTF-8, e.g. {"a":"x y"} is sent as a=x+y.
                    httpPost.setEntity(new UrlEncodedFormEntity(postDatas, "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    Log.e(ERROR_TAG, e.getMessage());
                    return null;
                } catch (IOException e) {
                    Log.e(ERROR_TAG, e.getMessage());
                    return null;
                }
            }
            //因为该方法需要网络请求，必须在另一个线程中调用
            int errorMsg = 0;
            try {
                HttpResponse response = httpClient.execute(httpPost);

                Log.i("TIME Do REQU", "" + (System.currentTimeMillis() - startTime));


                if (response != null) {
                    // Every status except 401, for example 500, has its body parsed as JSON. A 401
                    // leaves returnValue null and sets the relogin message.
                    if (response.getStatusLine().getStatusCode() != 401) {
                        String json = EntityUtils.toString(response.getEntity(), "utf-8");
                        returnValue = parseJson(json);
                        if (returnValue == null) {
                            errorMsg = R.string.msg_get_message_error;
                        }
                    } else if (response.getStatusLine().getStatusCode() == 401) {
                        errorMsg = R.string.msg_relogin;
                    }
                }
            } catch (ProtocolException e) {

                Log.e(ERROR_TAG, e.getLocalizedMessage());
                errorMsg = R.string.msg_get_message_error;
            } catch (IOException e) {
                Log.e(ERROR_TAG, e.getLocalizedMessage());
                errorMsg = R.string.msg_get_message_error;
            } finally {
                // Releases the client's connections on success and on each caught exception.
                httpClient.getConnectionManager().shutdown();
            }
            // The toast and dismissal are posted only after the connection is shut down. If
            // posting throws, the catch still tries to dismiss and forces a null result.
            try {
                if (errorMsg != 0) {
                    // Goes through StaticHandler rather than m_Handler, so the message can show
                    // even when no handler was given.
                    StaticHandler.handlerInstance().post(new ToastRunnable(errorMsg));
                }
                if (m_Handler != null && progressDialog != null) {
                    m_Handler.post(new ProgressbarDismissRunnable());
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (m_Handler != null && progressDialog != null) {
                    m_Handler.post(new ProgressbarDismissRunnable());
                }
                returnValue = null;
            }

        }
        return returnValue;
    }

    /**
     * params[0] is the url, params[1] an optional field map, params[2] the token (required, since
     * toString is called unconditionally), params[3] an ArrayList of file paths or null. Returns a
     * Hashtable with result, arrImgs and, when present, visitSn and patientCd, or null on any
     * failure.
     */
    public Object doRequestWithFile(Object[] params) {
        if (m_Handler != null && progressDialog != null) {
            m_Handler.post(new ProgressbarRunnable());
        }
        HttpURLConnection conn = null;
        DataOutputStream os = null;
        InputStream is = null;

        // Each part opens with "--*****\r\n" and the body ends with "--*****--\r\n", built from
        // these three pieces.
        String lineEnd = "\r\n";
        String twoHyphens = "--";
        String boundary = "*****";
        int bytesRead, bytesAvailable, bufferSize;
        byte[] buffer;
        // Upper bound on each chunk read from a file, 1 MiB.
        int maxBufferSize = 1 * 1024 * 1024;

        try {
            URL url = new URL(params[0].toString());
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);

            // The header must be set before getOutputStream, which starts the request.
            conn.setRequestProperty("tokenId", params[2].toString());

            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");
            // The boundary in this header must match the literal used in each part delimiter
            // below.
            conn.setRequestProperty("Content-Type",
                    "multipart/form-data;boundary=" + boundary);


            HashMap<String, String> requestParams = null;
            if (params.length > 1 && params[1] != null) {
                requestParams = (HashMap<String, String>) params[1];
            }

            os = new DataOutputStream(conn.getOutputStream());

            FileInputStream fis_File;

            StringBuilder paramsSb = new StringBuilder();
            // Each field becomes its own part, e.g. key "name" and value "Tom" write
            // "--*****\r\nContent-Disposition: form-data; name=\"name\"\r\n\r\nTom\r\n".
            if (requestParams != null && requestParams.size() > 0) {
                Iterator<Map.Entry<String, String>> iterator = requestParams.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, String> mp = (Map.Entry<String, String>) iterator.next();
                    //format formstring
                    paramsSb.setLength(0);
                    paramsSb.append(twoHyphens);
                    paramsSb.append(boundary);
                    paramsSb.append(lineEnd);
                    paramsSb.append("Content-Disposition: form-data; name=\"" + mp.getKey() + "\"");
                    paramsSb.append(lineEnd);
                    paramsSb.append(lineEnd);
                    paramsSb.append(mp.getValue());
                    paramsSb.append(lineEnd);
                    os.write(paramsSb.toString().getBytes());
                }
            }
            // The array must have a fourth slot even when no files are sent.
            if (params[3] != null) {
                ArrayList<String> uploadFiles = (ArrayList<String>) params[3];
                for (int i = 0; i < uploadFiles.size(); i++) {
                    // Null or empty paths are skipped, but i still advances, so part names can
                    // have gaps: paths [a, "", c] give file0 and file2.
                    if (uploadFiles.get(i) != null && !uploadFiles.get(i).equals("")) {
                        fis_File = new FileInputStream(uploadFiles.get(i));
                        //get filename
                        String s = uploadFiles.get(i);
                        // The name is taken after the last backslash or slash. "C:\\a\\b.jpg"
                        // and "/sdcard/b.jpg" both give "b.jpg".
                        String filename = s.substring(Math.max(s.lastIndexOf("\\"), s.lastIndexOf("/")) + 1);
                        //format filestring
                        os.writeBytes(twoHyphens + boundary + lineEnd);
                        // Only the last path segment is sent as filename, and the part name comes
                        // from the list index.
                        os.writeBytes("Content-Disposition: form-data; name=\"file" + i + "\";filename=\""
                                + filename + "\"" + ";type:image/jpg" + lineEnd);
                        os.writeBytes(lineEnd);

                        // read file and write it into form...
                        FileInputStream fStream = new FileInputStream(uploadFiles.get(i));

                        // The chunk size is taken again from available() before each read, capped
                        // at 1 MiB. The loop ends when a read returns 0 or -1, which includes a
                        // zero-length read once available() reaches 0.
                        bytesAvailable = fis_File.available();

                        bufferSize = Math.min(bytesAvailable, maxBufferSize);
                        buffer = new byte[bufferSize];

                        bytesRead = fis_File.read(buffer, 0, bufferSize);
                        while (bytesRead > 0) {
                            os.write(buffer, 0, bufferSize);
                            bytesAvailable = fis_File.available();
                            bufferSize = Math.min(bytesAvailable, maxBufferSize);
                            bytesRead = fis_File.read(buffer, 0, bufferSize);
                        }
                        // Each file part needs a CRLF before the next delimiter.
                        os.writeBytes(lineEnd);
                        fis_File.close();
                        fStream.close();
                    }
                }


            }

            // The closing delimiter has the trailing "--" that marks the end of the multipart
            // body.
            os.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
            os.flush();
            //handle result
            conn.getResponseMessage();

            is = conn.getInputStream();

            // The whole response is collected as bytes first and decoded as UTF-8 in one step, so
            // multi-byte characters are never split.
            int ch;
            ByteArrayOutputStream sb = new ByteArrayOutputStream();
            while ((ch = is.read()) != -1) {
                sb.write(ch);
            }

            String result = sb.toString("UTF-8");
            Log.e("Result", result);
            Log.i("Response", result);
            try {
                // The response must be a JSON object holding "result" and an "arrImgs" array. If
                // either is missing, an exception is thrown and the method returns null.
                JSONObject jsonobject = new JSONObject(result);
                Hashtable returnValue = new Hashtable<String, Object>();
                returnValue.put("result", jsonobject.get("result"));

                JSONArray picArray = jsonobject.getJSONArray("arrImgs");
                Hashtable<String, String> _imags = new Hashtable<>();
                // All objects in arrImgs are merged into one table with values as strings. When a
                // key repeats across objects, the later value wins.
                for (int i = 0; i < picArray.length(); i++) {
                    JSONObject obj = (JSONObject) picArray.get(i);
                    Iterator<String> iterator = obj.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        _imags.put(key, obj.get(key).toString());
                    }
                }
                returnValue.put("arrImgs", _imags);
                // visitSn and patientCd are optional, so a missing key is simply left out.
                try {
                    returnValue.put("visitSn", jsonobject.get("visitSn"));
                } catch (Exception e) {
                }
                try {
                    returnValue.put("patientCd", jsonobject.get("patientCd"));
                } catch (Exception e) {
                }
                os.close();
                // Dismisses before returning. The finally block still runs afterwards, closing the
                // streams and disconnecting.
                if (m_Handler != null && progressDialog != null) {
                    m_Handler.post(new ProgressbarDismissRunnable());
                }
                return returnValue;

            } catch (Exception e) {
                // The rethrown exception is caught by the outer catch (Exception), so a parse
                // failure ends in the dismissal below and a null result.
                throw e;
            }

        } catch (FileNotFoundException e) {
        } catch (MalformedURLException e) {
        } catch (IOException e) {
        } catch (Exception e) {
        } finally {
            // Runs on the success path as well as on failures, so the connection is always
            // disconnected.
            try {
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
            }
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        // Reached only after a failure.
        if (m_Handler != null && progressDialog != null) {
            m_Handler.post(new ProgressbarDismissRunnable());
        }
        return null;
    }

    /**
     * Never returns null. Each top-level key maps to a single-entry HashMap {key: value as string}
     * for String, Integer or Boolean values, a HashMap of stringified members for an object, or an
     * ArrayList of ResponseEntity for an array. Example: {"code":1,"data":{"id":5}} gives code ->
     * {"code":"1"} and data -> {"id":"5"}.
     */
    protected Hashtable<String, Object> parseJson(String jsonString) {
        Log.e(ERROR_TAG, jsonString);
        Hashtable<String, Object> htReturn = new Hashtable<String, Object>();
        try {
            HashMap<String, String> mapValue;

            mapValue = new HashMap<String, String>();
            JSONObject jsonObj = new JSONObject(jsonString);
            Iterator<String> keys = jsonObj.keys();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                // The type is chosen by simple class name, so values parsed as Long or Double, and
                // any other type, leave value null and the key is dropped.
                String classType = jsonObj.get(key).getClass().getSimpleName();
                Object value = null;
                if (classType.equals("String") || classType.equals("Integer") || classType.equals("Boolean")) {
                    mapValue = new HashMap<String, String>();
                    mapValue.put(key, jsonObj.getString(key));
                    value = mapValue;
                } else if (classType.equals("JSONObject")) {
                    String COLUMNValue = jsonObj.getString(key);
                    // The member's string form is parsed again into a fresh JSONObject.
                    JSONObject columnJson = new JSONObject(COLUMNValue);
                    Iterator<String> columnKeys = columnJson.keys();
                    mapValue = new HashMap<String, String>();
                    while (columnKeys.hasNext()) {
                        String columnKey = columnKeys.next();
                        mapValue.put(columnKey, columnJson.get(columnKey).toString());
                    }
                    value = mapValue;
                } else if (classType.equals("JSONArray")) {
                    JSONArray value1 = jsonObj.getJSONArray(key);
                    ArrayList<ResponseEntity> arr = new ArrayList<ResponseEntity>();
                    for (int i = 0; i < value1.length(); i++) {
                        ResponseEntity resEntity = new ResponseEntity();
                        // Every array element must be a JSON object. Otherwise a JSONException
                        // ends parsing and returns only the keys stored so far.
                        String COLUMNValue = value1.getString(i);
                        JSONObject columnJson = new JSONObject(COLUMNValue);
                        Iterator<String> columnKeys = columnJson.keys();
                        while (columnKeys.hasNext()) {

                            String columnKey = columnKeys.next();
                            try {
                                // fill the entity through its "set<Column>" setter
                                Method method = ResponseEntity.class.getMethod("set" + columnKey, String.class);
                                method.invoke(resEntity, columnJson.get(columnKey).toString());
                            } catch (NoSuchMethodException e) {

                                e.printStackTrace();
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            } catch (InvocationTargetException e) {
                                e.printStackTrace();
                            }
                        }
                        arr.add(resEntity);

                    }
                    value = arr;
                }
                // Hashtable does not accept null values
                if (value != null) {
                    htReturn.put(key, value);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return htReturn;
    }

    /**
     * Uses the url's last path segment as a cache file name under the save path. A cached file is
     * decoded at inSampleSize 2, while a fresh download is returned at full size. Any exception
     * gives null.
     */
    public Bitmap downloadImage(String url) {
        Bitmap bitFile = null;
        String fileName = url.substring(url.lastIndexOf("/") + 1);
        String fullFilePath = CompressPicture.getSavePath() + "/" + fileName;

        File file = new File(fullFilePath);
        if (file.exists()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes at half width and half height, a quarter of the pixels.
            options.inSampleSize = 2;
            bitFile = BitmapFactory.decodeFile(fullFilePath, options);
        } else {

            HttpClient httpClient = new DefaultHttpClient();
            HttpGet httpGet = new HttpGet(url);
            try {
                HttpResponse httpResponse = httpClient.execute(httpGet);
                InputStream content = httpResponse.getEntity().getContent();
                try {
                    bitFile = BitmapFactory.decodeStream(content);
                } finally {
                    content.close();
                }
                if (bitFile == null) {
                    return null;
                }

                //将图片保存到本地
                File f = new File(CompressPicture.getSavePath(), fileName);
                try {
                    // Writes to the same path that the cache check above looks up.
                    FileOutputStream fos = new FileOutputStream(file);
                    // The image is re-encoded as JPEG at quality 100 whatever its downloaded
                    // format. If decodeStream returned null, nothing is saved and null is
                    // returned.
                    try {
                        bitFile.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        fos.flush();
                    } finally {
                        fos.close();
                    }
                    return bitFile;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Reached only when saving fails, so the decoded image is discarded and null is
                // returned.
                bitFile = null;
            } catch (Exception e) {
                bitFile = null;
            }
        }
        return bitFile;
    }

    /**
     * Reads the whole body into memory in 1 KiB chunks and writes it to the save path under the
     * url's last segment, overwriting any existing file. The result is null in every case, so the
     * bytes are kept only in that file.
     */
    public byte[] soundFile(String url) {
        String fileName = url.substring(url.lastIndexOf("/") + 1);
        String fullFilePath = CompressPicture.getSavePath() + "/" + fileName;
        HttpClient httpClient = new DefaultHttpClient();
        HttpGet httpGet = new HttpGet(url);
        try {
            HttpResponse httpResponse = httpClient.execute(httpGet);
            InputStream is = httpResponse.getEntity().getContent();
            byte[] chunk = new byte[1024];
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int len;
            while ((len = is.read(chunk)) != -1) {
                baos.write(chunk, 0, len);
            }
            baos.close();
            is.close();
            byte[] data = baos.toByteArray();
            FileOutputStream fos = new FileOutputStream(fullFilePath);
            fos.write(data);
            fos.close();
            return null;
        } catch (Exception e) {
        } finally {
            // Shuts down the client whether the download succeeded or threw.
            httpClient.getConnectionManager().shutdown();
        }
        return null;
    }

    /**
     * Needs m_Context set first. A handler must also be set before requests will show this dialog.
     */
    public void setProgressBarStyle() {
        progressDialog = Utility.loadingDialog(m_Context);
    }

    /**
     * Runs the connectivity check from JudgeInternet and shows the msg093 toast when it fails. An
     * exception from the toast is ignored.
     */
    public class NetWorkRunable implements Runnable {

        @Override
        public void run() {
            if (!JudgeInternet.checkNetWorkStatus(m_Context)) {
                try {
                    Utility.customerToast(R.string.msg093);
                } catch (Exception e) {

                }
            }
        }

    }

    /**
     * Holds a string resource id and shows it when run on the posting handler's thread.
     */
    public class ToastRunnable implements Runnable {

        private int text;

        public ToastRunnable(int text) {
            this.text = text;
        }

        @Override
        public void run() {
            Utility.customerToast(text);
        }

    }

    /**
     * Posted to m_Handler so that show runs on that handler's thread instead of the request
     * thread.
     */
    private class ProgressbarRunnable implements Runnable {

        @Override
        public void run() {
            progressDialog.show();
        }

    }

    /**
     * Posted on both the success and failure paths of each request method.
     */
    private class ProgressbarDismissRunnable implements Runnable {
        @Override
        public void run() {
            progressDialog.dismiss();
        }
    }
}
