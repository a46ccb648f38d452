/*
 * A response model that extends ResponseBaseEntity with three ResponseEntity lists: data,
 * dispBookDate and docList. Each list has a plain getter and setter that store and return the same
 * reference. toString shows all three.
 */
package com.zalvoza.com.doctor.models;

import java.util.ArrayList;

public class AssistBookResponseEntity extends ResponseBaseEntity {
    /**
     * All three lists stay null until their setters run, and the getters return the stored list
     * itself, so changes a caller makes show up here.
     */
    private ArrayList<ResponseEntity> data;
    private ArrayList<ResponseEntity> dispBookDate;
    private ArrayList<ResponseEntity> docList;

    @Override
    public String toString() {
        // Lists print through ArrayList.toString without quotes; a list that was never set prints
        // as null.
        return "AssistBookResponseEntity{" +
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
