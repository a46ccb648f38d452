package com.zalvoza.com.doctor.tools;

import android.content.Context;
import android.os.Handler;

/**
 * The Handler (and context) of the screen created last, for code running off the UI thread that
 * needs to post to it.
 */
public class StaticHandler {

    private static Handler handler;
    private static Context context;

    public static void setHandler(Handler h) {
        handler = h;
    }

    public static void setContext(Context c) {
        context = c;
    }

    public static Handler handlerInstance() {
        return handler;
    }
}
