/*
 * Holds the same three ResponseEntity lists as AssistBookResponseEntity, data, dispBookDate and
 * docList, with no base class and so none of the inherited response fields. Its accessors store
 * and return the same references, and toString prints the lists unquoted.
 */
package com.zalvoza.com.doctor.models;

import java.util.ArrayList;

public class AssistBookResponseModel {

    /**
     * Each list is null until its setter is called, and the getter returns the same list instance.
     */
    private ArrayList<ResponseEntity> data;
    private ArrayList<ResponseEntity> dispBookDate;
    private ArrayList<ResponseEntity> docList;

    @Override
    public String toString() {
        return "AssistBookResponseModel{" +
                "data=" + data +
                ", dispBookDate=" + dispBookDate +
                ", docList=" + docList +
                '}';
    }

    public ArrayList<ResponseEntity> getData() {
        return data;
    }

    public void setData(ArrayList<ResponseEntity> data) {
        this.data = data;
    }

    public ArrayList<ResponseEntity> getDispBookDate() {
        return dispBookDate;
    }

    public void setDispBookDate(ArrayList<ResponseEntity> dispBookDate) {
        this.dispBookDate = dispBookDate;
    }

    public ArrayList<ResponseEntity> getDocList() {
        return docList;
    }

    public void setDocList(ArrayList<ResponseEntity> docList) {
        this.docList = docList;
    }
}
