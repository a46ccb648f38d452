/*
 * Sets up the shared Universal Image Loader on first use and loads URLs into ImageViews through
 * it. displayImage calls initImageLoader every time, but the null check lets the configuration run
 * only on the first call. Later calls reuse that setup, whatever context they pass. getImageLoader
 * returns null until a first displayImage call has set the static field. Cached files go to the
 * folder returned by CompressPicture.getSavePath, and downloads go through MyImageDownloader.
 */
package com.zalvoza.com.doctor.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.zalvoza.com.doctor.Utils.CompressPicture;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;

import java.io.File;

public class ImageLoaderHelper {
    /**
     * Set once by initImageLoader and shared by all callers.
     */
    private static ImageLoader imageLoader;

    protected static void initImageLoader(Context context) {
        if (imageLoader == null) {
            // The disk cache folder is whatever path CompressPicture.getSavePath returns at first
            // initialization.
            File cacheDir = new File(CompressPicture.getSavePath());
            // Default options for each display: images are cached in memory and on disk, and EXIF
            // orientation is ignored.
            DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                    .considerExifParams(false)
                    .cacheInMemory()
                    .cacheOnDisc()
                    .build();
            // Images are limited to 480 by 800 in memory, and disk copies are saved as JPEG at
            // quality 75. Three threads at one step below normal priority load images in FIFO
            // order. The memory cache is an LRU of 2 * 1024 * 1024 = 2,097,152 bytes. The disk
            // settings ask for 50 MB or 1000 files, with names made from hash codes.
            ImageLoaderConfiguration imageConfig = new ImageLoaderConfiguration.Builder(context)
                    .memoryCacheExtraOptions(480, 800) // max width, max height
                    .discCacheExtraOptions(480, 800, Bitmap.CompressFormat.JPEG, 75, null)
                    .taskExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                    .taskExecutorForCachedImages(AsyncTask.THREAD_POOL_EXECUTOR)
                    .threadPoolSize(3)
                    .threadPriority(Thread.NORM_PRIORITY - 1)
                    .tasksProcessingOrder(QueueProcessingType.FIFO)
                    .denyCacheImageMultipleSizesInMemory()
                    .memoryCache(new LruMemoryCache(2 * 1024 * 1024))
                    .memoryCacheSize(2 * 1024 * 1024)
                    .discCache(new UnlimitedDiscCache(cacheDir))
                    .discCacheSize(50 * 1024 * 1024)
                    .discCacheFileCount(1000)
                    .discCacheFileNameGenerator(new HashCodeFileNameGenerator())
                    .imageDownloader(new MyImageDownloader(context))
                    .imageDecoder(new BaseImageDecoder(true))
                    .defaultDisplayImageOptions(defaultOptions)
                    .build();
            // Only this block sets the static field, so init runs just once per process.
            imageLoader = ImageLoader.getInstance();
            imageLoader.init(imageConfig);
        }
    }

    /**
     * Callers need no setup step because this initializes on demand; the load itself is handed to
     * the loader's thread pool.
     */
    public static void displayImage(Context context, String url, ImageView imageView) {
        initImageLoader(context);
        imageLoader.displayImage(url, imageView);
    }

    public static ImageLoader getImageLoader() {
        return imageLoader;
    }
}
