// A stand-in for the old WeChat open SDK (com.tencent.mm.sdk.openapi), because no package
// registry serves that library. Only the members the app calls. WeChat is another program, which
// is not on this device: the app is reported as not installed, and requests are only recorded.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean isWXAppSupportAPI();

    boolean sendReq(SendMessageToWX.Req req);
}
