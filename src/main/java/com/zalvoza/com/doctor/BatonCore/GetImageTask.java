/*
 * Loads one image in the background through ImageDownloader and shows it in the given ImageView. A
 * tap on the image then opens Activity_CORE01 with the same URL as the IMAGEURL extra.
 */
package com.zalvoza.com.doctor.BatonCore;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.zalvoza.com.doctor.Activity.Activity_CORE01;

public class GetImageTask extends BaseAsyncTask {
    final  ImageView imgView ;
    final  Context mcontext;
    final  String url;
    public GetImageTask(Context context, String requestUrl,ImageView img) {
        super(context, requestUrl);
        imgView = img;
        mcontext = context;
        url =requestUrl;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        // The task arguments are ignored; the URL from the constructor is used.
        ImageDownloader imageDownload = new ImageDownloader(mcontext,url);
        return imageDownload.doRequest();
    }

    @Override
    protected void onPostExecute(Object o) {
         // The view's tag must still equal this URL, so a view re-tagged for another image during
         // the download keeps the newer one; a null bitmap changes nothing.
         if (o!=null && imgView.getTag().toString().equals(url)){
            imgView.setImageBitmap((Bitmap) o);
            imgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mcontext,Activity_CORE01.class);
                    intent.putExtra("IMAGEURL",url);
                    mcontext.startActivity(intent);

                }
            });
        }
    }
}
