/*
 * Response holding a list of ResponseEntity and one tag text, both null until set, plus the
 * inherited server-load flag.
 */
package com.zalvoza.com.doctor.models;

import java.util.ArrayList;

/**
 * 患者标签
 */
public class PatientLabelResponse extends ResponseBaseEntity {
    /**
     * A list here, whereas DoctorInfoResponse holds data as a single ResponseEntity. The getter
     * returns the stored list itself.
     */
    private ArrayList<ResponseEntity> data;
    private String patTagInfo;

    @Override
    public String toString() {
        return "PatientLabelResponse{" +
                "data=" + data +
                ", patTagInfo='" + patTagInfo + '\'' +
                '}';
    }

    public ArrayList<ResponseEntity> getData() {
        return data;
    }

    public void setData(ArrayList<ResponseEntity> data) {
        this.data = data;
    }

    public String getPatTagInfo() {
        return patTagInfo;
    }

    public void setPatTagInfo(String patTagInfo) {
        this.patTagInfo = patTagInfo;
    }
}
