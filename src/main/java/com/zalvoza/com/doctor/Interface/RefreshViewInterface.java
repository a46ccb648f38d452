/*
 * One-method callback that hands the implementer an untyped Object result.
 */
package com.zalvoza.com.doctor.Interface;

/**
 * 功能描述：刷新view回调接口
 */
public interface RefreshViewInterface {
    void refreshViewCallBack(Object mEntityResponse);
}
