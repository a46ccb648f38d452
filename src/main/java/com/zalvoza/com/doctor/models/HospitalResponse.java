/*
 * Response that adds one list of ResponseEntity to ResponseCommon. toString also prints result,
 * error and orgLst, which it inherits from there.
 */
package com.zalvoza.com.doctor.models;

import java.util.ArrayList;

public class HospitalResponse extends ResponseCommon {
    private ArrayList<ResponseEntity> sysOrgList;

    @Override
    public String toString() {
        return "HospitalResponse{" +
                "sysOrgList=" + sysOrgList +
                ", result=" + result +
                ", error=" + error +
                ", orgLst=" + orgLst +
                '}';
    }

    /**
     * Returns the stored list itself, so changes the caller makes show up here.
     */
    public ArrayList<ResponseEntity> getSysOrgList() {
        return sysOrgList;
    }

    public void setSysOrgList(ArrayList<ResponseEntity> sysOrgList) {
        this.sysOrgList = sysOrgList;
    }
}
