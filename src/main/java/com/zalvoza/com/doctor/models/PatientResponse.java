/*
 * Adds a patientId text field to ResponseCommon. toString also prints result, error, data and
 * totalPage, all inherited from it.
 */
package com.zalvoza.com.doctor.models;

public class PatientResponse extends ResponseCommon {

    private String patientId;

    @Override
    public String toString() {
        return "PatientResponse{" +
                "patientId='" + patientId + '\'' +
                "result='" + result + '\'' +
                ", error='" + error + '\'' +
                ", data=" + data +
                ", totalPage='" + totalPage + '\'' +
                '}';
    }

    public String getPatientId() {
        return patientId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }
}
