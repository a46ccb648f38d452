/*
 * Abstract text-response handler that adds nothing to TextHttpResponseHandler.
 */
package com.zalvoza.com.doctor.AsyncWeb;

import com.loopj.android.http.TextHttpResponseHandler;

public abstract class AsyncResponseHandler<T> extends TextHttpResponseHandler {

}
