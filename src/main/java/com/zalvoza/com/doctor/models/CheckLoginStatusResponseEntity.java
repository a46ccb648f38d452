package com.zalvoza.com.doctor.models;

/**
 * Login status reply. result "EXISTED" means the account was logged in on another phone, at
 * loginTime, from devType ("1" is iOS).
 */
public class CheckLoginStatusResponseEntity {

    private String result;
    private String loginTime;
    private String devType;

    public String getResult() {
        return result;
    }

    public String getLoginTime() {
        return loginTime;
    }

    public String getDevType() {
        return devType;
    }
}
