/*
 * Flat record of patient, clinic and booking details, with every field a String that stays null
 * until its setter runs. It only carries values: no method reads or changes more than one field,
 * and toString is the only method that reads them all. Field names mix camelCase and underscores,
 * and each accessor copies its field name exactly. The class is Serializable but declares no
 * serialVersionUID, so Java derives one from the class shape. Adding, removing or retyping a field
 * therefore makes earlier serialized forms unreadable.
 */
package com.zalvoza.com.doctor.models;

import java.io.Serializable;

public class PatientEntity implements Serializable {

    /**
     * Nothing here validates or trims values; a setter stores exactly what it gets, null included.
     */
    private String doctorName;
    private String patientId;
    private String patientName;
    private String patientPhone;
    private String clinicPlace;
    private String clinicSn;
    /**
     * Dates and times are kept as raw text; no parsing or format check happens here.
     */
    private String clinic_date;
    private String patientCode;
    private String org_bookData;

    /**
     * Nothing checks that clinic_time_from comes before clinic_time_to; both are stored as given.
     */
    private String clinic_time_from;
    private String clinic_time_to;
    /**
     * dataTypeDisplay and dataType are set separately, so nothing keeps the display text in step
     * with dataType.
     */
    private String dataTypeDisplay;
    private String clinic_item_title;
    private String clinic_item;
    private String clinic_item_id;
    /**
     * A text flag, not a boolean, so code that tests it must compare strings with equals and allow
     * for null.
     */
    private String isMyPatient;

	/**
	 * clinic_place_id and clinicPlace are independent fields; setting one leaves the other
	 * unchanged.
	 */
	private String clinic_place_id;
	private String visitType;
    private String bookSn;
    private String dataType;
    private String doctorId;
    private String patientRemark;
    private String orderSn;
    private String diseaseContent;
    /**
     * orderSn, bookSn and clinicSn are three separate fields, and each setter changes only its
     * own.
     */
    public String getOrderSn() {
        return orderSn;
    }

    public void setOrderSn(String orderSn) {
        this.orderSn = orderSn;
    }
    /**
     * Accessor names keep the underscore, so tools that derive property names from getters per
     * JavaBeans see clinic_item_id rather than clinicItemId.
     */
    public String getClinic_item_id() {
        return clinic_item_id;
    }

    public void setClinic_item_id(String clinic_item_id) {
        this.clinic_item_id = clinic_item_id;
    }

    public String getPatientRemark() {
        return patientRemark;
    }

    public void setPatientRemark(String patientRemark) {
        this.patientRemark = patientRemark;
    }

    /**
     * Lists all 24 fields, including name, phone and disease text. A new field shows up here only
     * if it is added by hand.
     */
    @Override
    public String toString() {
        return "PatientEntity{" +
                "doctorName='" + doctorName + '\'' +
                ", patientId='" + patientId + '\'' +
                ", patientName='" + patientName + '\'' +
                ", patientPhone='" + patientPhone + '\'' +
                ", isMyPatient='" + isMyPatient + '\'' +
                ", clinicPlace='" + clinicPlace + '\'' +
                ", clinic_date='" + clinic_date + '\'' +
                ", clinic_time_from='" + clinic_time_from + '\'' +
                ", clinic_time_to='" + clinic_time_to + '\'' +
                ", clinic_item='" + clinic_item + '\'' +
                ", clinic_item_title='" + clinic_item_title + '\'' +
                ", clinic_item_id='" + clinic_item_id + '\'' +
                ", visitType='" + visitType + '\'' +
                ", bookSn='" + bookSn + '\'' +
                ", dataType='" + dataType + '\'' +
                ", dataTypeDisplay='" + dataTypeDisplay + '\'' +
                ", clinic_place_id='" + clinic_place_id + '\'' +
                ", clinicSn='" + clinicSn + '\'' +
                ", patientRemark='" + patientRemark + '\'' +
                ", org_bookData='" + org_bookData + '\'' +
                ", orderSn='" + orderSn + '\'' +
                ", doctorId='" + doctorId + '\'' +
                ", patientCode='" + patientCode + '\'' +
                ", diseaseContent='" + diseaseContent + '\'' +
                '}';
    }

    public String getDiseaseContent() {
        return diseaseContent;
    }

    public void setDiseaseContent(String diseaseContent) {
        this.diseaseContent = diseaseContent;
    }

    public String getClinicSn() {
        return clinicSn;
    }

    public void setClinicSn(String clinicSn) {
        this.clinicSn = clinicSn;
    }

    public String getClinic_place_id() {
        return clinic_place_id;
    }

    public void setClinic_place_id(String clinic_place_id) {
        this.clinic_place_id = clinic_place_id;
    }

    public String getPatientCode() {
        return patientCode;
    }

    public void setPatientCode(String patientCode) {
        this.patientCode = patientCode;
    }

    public String getOrg_bookData() {
        return org_bookData;
    }

    public void setOrg_bookData(String org_bookData) {
        this.org_bookData = org_bookData;
    }

    public String getVisitType() {
        return visitType;
    }

    public void setVisitType(String visitType) {
        this.visitType = visitType;
    }

    public String getBookSn() {
        return bookSn;
    }

    public void setBookSn(String bookSn) {
        this.bookSn = bookSn;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public String getIsMyPatient() {
        return isMyPatient;
    }

    public void setIsMyPatient(String isMyPatient) {
        this.isMyPatient = isMyPatient;
    }

    public String getClinic_item() {
        return clinic_item;
    }

    public void setClinic_item(String clinic_item) {
        this.clinic_item = clinic_item;
    }

    public String getPatientId() {
        return patientId;
    }

    public String getDoctorId() {
        return doctorId;
    }

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public String getPatientName() {
        return patientName;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public String getPatientPhone() {
        return patientPhone;
    }

    public void setPatientPhone(String patientPhone) {
        this.patientPhone = patientPhone;
    }

    public String getClinicPlace() {
        return clinicPlace;
    }

    public void setClinicPlace(String clinicPlace) {
        this.clinicPlace = clinicPlace;
    }

    public String getClinic_date() {
        return clinic_date;
    }

    public void setClinic_date(String clinic_date) {
        this.clinic_date = clinic_date;
    }

    public String getClinic_time_from() {
        return clinic_time_from;
    }

    public void setClinic_time_from(String clinic_time_from) {
        this.clinic_time_from = clinic_time_from;
    }

    public String getDataTypeDisplay() {
        return dataTypeDisplay;
    }

    public void setDataTypeDisplay(String dataTypeDisplay) {
        this.dataTypeDisplay = dataTypeDisplay;
    }

    public String getClinic_item_title() {
        return clinic_item_title;
    }

    public void setClinic_item_title(String clinic_item_title) {
        this.clinic_item_title = clinic_item_title;
    }

    public String getClinic_time_to() {
        return clinic_time_to;
    }

    public void setClinic_time_to(String clinic_time_to) {
        this.clinic_time_to = clinic_time_to;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

}
