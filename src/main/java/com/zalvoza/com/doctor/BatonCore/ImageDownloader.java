/*
 * Fetches an image by a relative path and keeps a JPEG copy in local storage, named after the
 * path's last segment. A later call with the same name decodes the stored file instead of going to
 * the network, at reduced size.
 */
package com.zalvoza.com.doctor.BatonCore;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zalvoza.com.doctor.Utils.CompressPicture;
import com.zalvoza.com.doctor.tools.HttpUrlTools;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ImageDownloader {
    private String url = "";
    public  ImageDownloader(Context activity, String s){
        this.url = s;
    }

    public Bitmap doRequest(){
       // Takes the text after the last '/', e.g. upload/2/a.png gives a.png; a path with no '/' is
       // used whole, since lastIndexOf gives -1 and substring starts at 0.
       String saveFileName= url.substring(url.lastIndexOf("/")+1)   ;

        String fullFilePath = CompressPicture.getSavePath()+"/" + saveFileName;

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Applies only to the stored file: each side is divided by 8, so 800×600 decodes as
        // 100×75, while a fresh download is returned at full size.
        options.inSampleSize = 8;


        File saveFile = new File(fullFilePath) ;
        Bitmap bmpUrl = null ;

        if (saveFile!=null && saveFile.exists()){
            bmpUrl = BitmapFactory.decodeFile(fullFilePath,options);
        }else{

            // A new client for each download, shut down in the finally below, so no connection
            // outlives the call.
            HttpClient httpClient = new DefaultHttpClient();//建立HttpClient对象
            HttpGet   request = new HttpGet(HttpUrlTools.BASE_DOMAIN+"/"+url) ;

            HttpResponse response = null;
            InputStream is = null;
            try {
                response = httpClient.execute(request);  //发送请求并获得返回数据
                is = response.getEntity().getContent();
                // Decoded from the body whatever the status code; if decoding yields null,
                // compress throws and the outer catch returns null and deletes the file.
                bmpUrl = BitmapFactory.decodeStream(is);
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(saveFile);
                    // Saved as JPEG at quality 100 whatever the file's extension.
                    bmpUrl.compress(Bitmap.CompressFormat.JPEG,100,fos);
                    fos.flush();
                } catch (FileNotFoundException e) {
                    // Write failures are only logged; the bitmap is still returned, though the
                    // stored copy may be missing or incomplete.
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

            } catch (Exception e) {
                // Any failure in the request or decoding ends here, and removing the file makes
                // the next call download again.
                bmpUrl =null;
                saveFile.delete();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                httpClient.getConnectionManager().shutdown();
            }

        }
        return bmpUrl;
    }
}
