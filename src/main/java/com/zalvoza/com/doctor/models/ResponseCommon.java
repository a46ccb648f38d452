/*
 * Target class for Gson when a reply is read: each call fills only the keys it sends, and every
 * other field stays null. That includes the lists, so a list a reply did not carry is null, not
 * empty.
 */
package com.zalvoza.com.doctor.models;

import java.util.ArrayList;

/**
 * The usual reply: result ("OK" or another word), error, the data rows, and the extra values some
 * calls add. The JSON keys are the field names. Subclasses read the fields directly, so they are
 * protected.
 */
public class ResponseCommon extends ResponseBaseEntity {

    /**
     * Filled from the JSON key result, like every field here; renaming a field changes the key
     * Gson looks for, and the field then stays null.
     */
    protected String result;
    protected String error;
    protected ArrayList<ResponseEntity> data;
    /**
     * Held as a string, not a number; it has no getter here, so only subclasses read it.
     */
    protected String totalPage;
    protected String tokenId;
    protected ArrayList<ResponseEntity> visitItemLst;
    protected ArrayList<ResponseEntity> orgLst;
    protected ArrayList<ResponseEntity> visitReturnLst;
    protected String role;
    protected String idUrl;
    protected String appComment;
    protected ArrayList<ResponseEntity> approveList;
    protected ArrayList<ResponseEntity> assOrgLst;
    protected String bookSn;
    protected String checkCode;
    protected String flupFlg;
    protected String patientCd;
    protected String status;
    protected ArrayList<ResponseEntity> visitPicList;
    protected String visitSn;

    @Override
    public String toString() {
        // Only result, error, data and totalPage are printed; the other fields do not appear in
        // logs that use this text.
        return "ResponseCommon{" +
                "result='" + result + '\'' +
                ", error='" + error + '\'' +
                ", data=" + data +
                ", totalPage='" + totalPage + '\'' +
                '}';
    }

    public String getResult() {
        return result;
    }

    public String getError() {
        return error;
    }

    public ArrayList<ResponseEntity> getData() {
        return data;
    }

    /**
     * The only setter in the class: data is the one field a caller can replace after parsing.
     */
    public void setData(ArrayList<ResponseEntity> data) {
        this.data = data;
    }

    public String getTokenId() {
        return tokenId;
    }

    public ArrayList<ResponseEntity> getVisitItemLst() {
        return visitItemLst;
    }

    public ArrayList<ResponseEntity> getOrgLst() {
        return orgLst;
    }

    public ArrayList<ResponseEntity> getVisitReturnLst() {
        return visitReturnLst;
    }

    public String getRole() {
        return role;
    }

    public String getIdUrl() {
        return idUrl;
    }

    public String getAppComment() {
        return appComment;
    }

    public ArrayList<ResponseEntity> getApproveList() {
        return approveList;
    }

    public ArrayList<ResponseEntity> getAssOrgLst() {
        return assOrgLst;
    }

    public String getBookSn() {
        return bookSn;
    }

    public String getCheckCode() {
        return checkCode;
    }

    public String getFlupFlg() {
        return flupFlg;
    }

    public String getPatientCd() {
        return patientCd;
    }

    public String getStatus() {
        return status;
    }

    public ArrayList<ResponseEntity> getVisitPicList() {
        return visitPicList;
    }

    public String getVisitSn() {
        return visitSn;
    }
}
