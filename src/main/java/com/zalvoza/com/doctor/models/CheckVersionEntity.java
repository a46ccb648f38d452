/*
 * A two-field model holding the values retVer and mustUpdFlg as raw strings, with plain accessors
 * and a toString that quotes both.
 */
package com.zalvoza.com.doctor.models;

public class CheckVersionEntity {

    /**
     * Nothing here parses, compares or checks either string; callers read them as given.
     */
    private String retVer;
    private String mustUpdFlg;

    @Override
    public String toString() {
        return "CheckVersionEntity{" +
                "retVer='" + retVer + '\'' +
                ", mustUpdFlg='" + mustUpdFlg + '\'' +
                '}';
    }

    public String getRetVer() {
        return retVer;
    }

    public void setRetVer(String retVer) {
        this.retVer = retVer;
    }

    public String getMustUpdFlg() {
        return mustUpdFlg;
    }

    public void setMustUpdFlg(String mustUpdFlg) {
        this.mustUpdFlg = mustUpdFlg;
    }
}
