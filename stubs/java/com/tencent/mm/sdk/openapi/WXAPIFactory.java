// A stand-in for the old WeChat open SDK (com.tencent.mm.sdk.openapi), because no package
// registry serves that library. Only the members the app calls. WeChat is another program, which
// is not on this device: the app is reported as not installed, and requests are only recorded.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new LocalWXAPI();
    }

    /**
     * Keeps the registered app id and the last request sent.
     */
    public static class LocalWXAPI implements IWXAPI {
        public String appId;
        public SendMessageToWX.Req lastReq;

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            return true;
        }

        @Override
        public boolean isWXAppInstalled() {
            return false;
        }

        @Override
        public boolean isWXAppSupportAPI() {
            return false;
        }

        @Override
        public boolean sendReq(SendMessageToWX.Req req) {
            lastReq = req;
            return false;
        }
    }
}
