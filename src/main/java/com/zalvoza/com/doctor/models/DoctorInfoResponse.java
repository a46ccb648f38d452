/*
 * Response holding one nested ResponseEntity plus four text fields, all null until a setter runs.
 * It inherits the server-load flag from ResponseBaseEntity.
 */
package com.zalvoza.com.doctor.models;

public class DoctorInfoResponse extends ResponseBaseEntity {
    protected ResponseEntity data;
    /**
     * Stored as text, so any numeric use needs Integer.parseInt, which throws
     * NumberFormatException on null or non-digit text.
     */
    protected String orgCnt;
    protected String specialLabel;
    protected String firstOrgName;
    protected String serviceNumber;

    @Override
    public String toString() {
        // String concatenation prints a null field as the word null; data is printed through its
        // own toString.
        return "DoctorInfoResponse{" +
                "data=" + data +
                ", orgCnt='" + orgCnt + '\'' +
                ", specialLabel='" + specialLabel + '\'' +
                ", firstOrgName='" + firstOrgName + '\'' +
                ", serviceNumber='" + serviceNumber + '\'' +
                '}';
    }

    public String getServiceNumber() {
        return serviceNumber;
    }

    public void setServiceNumber(String serviceNumber) {
        this.serviceNumber = serviceNumber;
    }

    public String getFirstOrgName() {
        return firstOrgName;
    }

    public void setFirstOrgName(String firstOrgName) {
        this.firstOrgName = firstOrgName;
    }

    public String getOrgCnt() {
        return orgCnt;
    }

    public void setOrgCnt(String orgCnt) {
        this.orgCnt = orgCnt;
    }

    public ResponseEntity getData() {
        return data;
    }

    public void setData(ResponseEntity data) {
        this.data = data;
    }

    public String getSpecialLabel() {
        return specialLabel;
    }

    public void setSpecialLabel(String specialLabel) {
        this.specialLabel = specialLabel;
    }
}
