/*
 * Holds a status text and two lists of ResponseEntity, all null until set. Unlike most response
 * types here, it does not extend ResponseBaseEntity, so it has no server-load flag and its
 * toString is an ordinary override of Object's.
 */
package com.zalvoza.com.doctor.models;

import java.util.ArrayList;

public class PatientDetailResponseEntity {

    private String doctorStatus;
    private ArrayList<ResponseEntity> visitList;
    private ArrayList<ResponseEntity> flupAlertList;

    @Override
    public String toString() {
        return "PatientDetailResponseEntity{" +
                "doctorStatus='" + doctorStatus + '\'' +
                ", flupAlertList=" + flupAlertList +
                ", visitList=" + visitList +
                '}';
    }

    public String getDoctorStatus() {
        return doctorStatus;
    }

    public void setDoctorStatus(String doctorStatus) {
        this.doctorStatus = doctorStatus;
    }

    /**
     * Returns the stored list, not a copy; the same holds for getVisitList.
     */
    public ArrayList<ResponseEntity> getFlupAlertList() {
        return flupAlertList;
    }

    public void setFlupAlertList(ArrayList<ResponseEntity> flupAlertList) {
        this.flupAlertList = flupAlertList;
    }

    public ArrayList<ResponseEntity> getVisitList() {
        return visitList;
    }

    public void setVisitList(ArrayList<ResponseEntity> visitList) {
        this.visitList = visitList;
    }

}
