/*
 * One-method callback receiving the response as Object; implementers cast it before use.
 */
package com.zalvoza.com.doctor.Interface;

/**
 * webService 回调接口
 */
public interface WebServiceInterface {
    void webServiceCallBack(Object response);
}
