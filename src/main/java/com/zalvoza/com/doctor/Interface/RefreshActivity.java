/*
 * Callback with one argument-free method, onFresh, that returns nothing.
 */
package com.zalvoza.com.doctor.Interface;

/**
 * 功能描述：断网重连后活动刷新接口
 */
public interface RefreshActivity {
    void onFresh();
}
