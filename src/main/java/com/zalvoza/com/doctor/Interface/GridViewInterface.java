package com.zalvoza.com.doctor.Interface;

import android.content.Intent;

/**
 * 患者管理
 */
public interface GridViewInterface {

    /**
     * 带返回值的 activity跳转传值
     * @param intent    用户Intent传值
     * @param code      传值代码
     * @param serializeInf
     */
    void startActivityForResultCustomer(Intent intent, int code, String serializeInf);

}
