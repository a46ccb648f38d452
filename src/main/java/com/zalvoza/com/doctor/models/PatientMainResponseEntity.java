/*
 * Adds nine text fields to ResponseCommon: a doctor status, a patient id and seven fields named as
 * counts, each null until set. The counts are Strings, so numeric use needs Integer.parseInt: "12"
 * becomes 12, while null or non-digit text throws NumberFormatException.
 */
package com.zalvoza.com.doctor.models;

public class PatientMainResponseEntity extends ResponseCommon {
    /**
     * doctorStatus is plain text; PatientDetailResponseEntity carries a field of the same name and
     * type.
     */
    protected String doctorStatus;
    /**
     * Each count is set on its own; no code here checks one against another or against cntPatient.
     */
    protected String cntNormal;
    protected String cntFocus;
    protected String patientId;
    protected String cntPatient;
    protected String cntVip;
    protected String cntPair;
    protected String blackCnt;
    protected String cntFlup;

    /**
     * Prints all nine declared fields but none inherited from ResponseCommon. By contrast, the
     * toString methods of HospitalResponse and PatientResponse include result and error.
     */
    @Override
    public String toString() {
        return "PatientMainResponseEntity{" +
                "cntPatient='" + cntPatient + '\'' +
                ", cntVip='" + cntVip + '\'' +
                ", cntPair='" + cntPair + '\'' +
                ", cntFlup='" + cntFlup + '\'' +
                ", patientId='" + patientId + '\'' +
                ", blackCnt='" + blackCnt + '\'' +
                ", cntFocus='" + cntFocus + '\'' +
                ", cntNormal='" + cntNormal + '\'' +
                ", doctorStatus='" + doctorStatus + '\'' +
                '}';
    }

    public String getDoctorStatus() {
        return doctorStatus;
    }

    public void setDoctorStatus(String doctorStatus) {
        this.doctorStatus = doctorStatus;
    }

    public String getCntNormal() {
        return cntNormal;
    }

    public void setCntNormal(String cntNormal) {
        this.cntNormal = cntNormal;
    }

    public String getCntFocus() {
        return cntFocus;
    }

    public void setCntFocus(String cntFocus) {
        this.cntFocus = cntFocus;
    }

    public String getPatientId() {
        return patientId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public String getCntPatient() {
        return cntPatient;
    }

    public void setCntPatient(String cntPatient) {
        this.cntPatient = cntPatient;
    }

    public String getCntVip() {
        return cntVip;
    }

    public void setCntVip(String cntVip) {
        this.cntVip = cntVip;
    }

    public String getCntPair() {
        return cntPair;
    }

    public void setCntPair(String cntPair) {
        this.cntPair = cntPair;
    }

    public String getBlackCnt() {
        return blackCnt;
    }

    public void setBlackCnt(String blackCnt) {
        this.blackCnt = blackCnt;
    }

    public String getCntFlup() {
        return cntFlup;
    }

    public void setCntFlup(String cntFlup) {
        this.cntFlup = cntFlup;
    }
}
