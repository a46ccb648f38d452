package com.zalvoza.com.doctor.custom;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

/**
 * Image downloader handed to the shared ImageLoader configuration (ImageLoaderHelper). It reads
 * http(s), file://, content://, assets:// and drawable:// addresses as the base class does.
 */
public class MyImageDownloader extends BaseImageDownloader {

    public MyImageDownloader(Context context) {
        super(context);
    }
}
