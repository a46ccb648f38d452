/*
 * Checked exception carrying only a detail message.
 */
package com.zalvoza.com.doctor.BatonCore;

public class LoginFailException  extends Exception{

    public LoginFailException(String detailMessage) {
        super(detailMessage);
    }


}
