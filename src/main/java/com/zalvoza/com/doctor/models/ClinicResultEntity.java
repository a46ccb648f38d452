/*
 * A data holder for one clinic record, made of string fields with matching getters and setters,
 * plus one Boolean. That Boolean is set from a string code: workPlaceIsUseAble becomes true only
 * when the code is "0". Each accessor name copies its field name, underscores and case included;
 * for example, clinic_item_Id is read through getClinic_item_Id. toString lists every field,
 * quoting the strings. No method derives one field from another.
 */
package com.zalvoza.com.doctor.models;

public class ClinicResultEntity {

    /**
     * The string fields start as null and stay null until their setters run, and toString then
     * prints them as 'null'.
     */
    private String clinic_sn;
    private String clinic_date;
    private String clinic_type;
    private String clinic_type_content;
    private String clinic_item_Id;
    private String clinic_item;
    private String clinic_content;
    private String disease_content;
    private String clinic_result_remark;
    private String clinic_feedback;
    private String share_pic;

    private String clinic_place;
    private String clinic_place_id;
    //患者ID
    private String clinic_patientID;
    //患者姓名
    private String clinic_patientName;

    private String clinic_patientRemark;

    private String clinic_Name;
    private String clinic_phone;
    /**
     * This is null until setWorkPlaceIsUseAble is called, then true or false depending on the code
     * string passed in.
     */
    private Boolean workPlaceIsUseAble;

    private String clinic_visitSn;

    private String bookSn;

    public String getClinic_visitSn() {
        return clinic_visitSn;
    }

    public void setClinic_visitSn(String clinic_visitSn) {
        this.clinic_visitSn = clinic_visitSn;
    }

    /**
     * This getter has no get prefix and its setter takes a String, so JavaBeans-style
     * introspection does not pair the two as one property. It returns null before the setter runs,
     * and unboxing that into a boolean throws NullPointerException.
     */
    public Boolean WorkPlaceIsUseAble() {
        return workPlaceIsUseAble;
    }

    /**
     * The input is a code string, not a Boolean: "0" gives true, while "1", "" or any other text
     * gives false. A null argument throws NullPointerException because equals is called on it.
     */
    public void setWorkPlaceIsUseAble(String workPlaceIsUseAble) {
        this.workPlaceIsUseAble = workPlaceIsUseAble.equals("0");
    }

    public String getClinic_Name() {
        return clinic_Name;
    }

    public void setClinic_Name(String clinic_Name) {
        this.clinic_Name = clinic_Name;
    }

    public String getClinic_phone() {
        return clinic_phone;
    }

    public void setClinic_phone(String clinic_phone) {
        this.clinic_phone = clinic_phone;
    }

    public String getClinic_type_content() {
        return clinic_type_content;
    }

    public void setClinic_type_content(String clinic_type_content) {
        this.clinic_type_content = clinic_type_content;
    }

    public String getClinic_date() {
        return clinic_date;
    }

    public void setClinic_date(String clinic_date) {
        this.clinic_date = clinic_date;
    }

    @Override
    public String toString() {
        // The Boolean is printed without quotes, unlike the string fields, so it appears as true,
        // false or null.
        return "ClinicResultEntity{" +
                "clinic_sn='" + clinic_sn + '\'' +
                ", clinic_date='" + clinic_date + '\'' +
                ", clinic_type='" + clinic_type + '\'' +
                ", clinic_type_content='" + clinic_type_content + '\'' +
                ", clinic_item_Id='" + clinic_item_Id + '\'' +
                ", clinic_item='" + clinic_item + '\'' +
                ", clinic_content='" + clinic_content + '\'' +
                ", disease_content='" + disease_content + '\'' +
                ", clinic_result_remark='" + clinic_result_remark + '\'' +
                ", clinic_feedback='" + clinic_feedback + '\'' +
                ", share_pic='" + share_pic + '\'' +
                ", clinic_place='" + clinic_place + '\'' +
                ", clinic_place_id='" + clinic_place_id + '\'' +
                ", clinic_Name='" + clinic_Name + '\'' +
                ", clinic_phone='" + clinic_phone + '\'' +
                ", clinic_patientID='" + clinic_patientID + '\'' +
                ", clinic_patientName='" + clinic_patientName + '\'' +
                ", clinic_patientRemark='" + clinic_patientRemark + '\'' +
                ", workPlaceIsUseAble=" + workPlaceIsUseAble +
                ", clinic_visitSn='" + clinic_visitSn + '\'' +
                ", bookSn='" + bookSn + '\'' +
                '}';
    }

    public String getBookSn() {
        return bookSn;
    }

    public void setBookSn(String bookSn) {
        this.bookSn = bookSn;
    }

    public String getClinic_type() {
        return clinic_type;
    }

    public void setClinic_type(String clinic_type) {
        this.clinic_type = clinic_type;
    }

    public String getClinic_item_Id() {
        return clinic_item_Id;
    }

    public void setClinic_item_Id(String clinic_item_Id) {
        this.clinic_item_Id = clinic_item_Id;
    }

    public String getClinic_content() {
        return clinic_content;
    }

    public void setClinic_content(String clinic_content) {
        this.clinic_content = clinic_content;
    }

    public String getDisease_content() {
        return disease_content;
    }

    public void setDisease_content(String disease_content) {
        this.disease_content = disease_content;
    }

    public String getClinic_result_remark() {
        return clinic_result_remark;
    }

    public void setClinic_result_remark(String clinic_result_remark) {
        this.clinic_result_remark = clinic_result_remark;
    }

    public String getClinic_feedback() {
        return clinic_feedback;
    }

    public void setClinic_feedback(String clinic_feedback) {
        this.clinic_feedback = clinic_feedback;
    }

    public String getShare_pic() {
        return share_pic;
    }

    public void setShare_pic(String share_pic) {
        this.share_pic = share_pic;
    }

    public String getClinic_place() {
        return clinic_place;
    }

    public void setClinic_place(String clinic_place) {
        this.clinic_place = clinic_place;
    }

    public String getClinic_place_id() {
        return clinic_place_id;
    }

    public void setClinic_place_id(String clinic_place_id) {
        this.clinic_place_id = clinic_place_id;
    }

    /**
     * @return the clinic_patientID
     */
    public String getClinic_patientID() {
        return clinic_patientID;
    }

    /**
     * @param clinic_patientID the clinic_patientID to set
     */
    public void setClinic_patientID(String clinic_patientID) {
        this.clinic_patientID = clinic_patientID;
    }

    /**
     * @return the clinic_patientName
     */
    public String getClinic_patientName() {
        return clinic_patientName;
    }

    /**
     * @param clinic_patientName the clinic_patientName to set
     */
    public void setClinic_patientName(String clinic_patientName) {
        this.clinic_patientName = clinic_patientName;
    }

    /**
     * @return the clinic_item
     */
    public String getClinic_item() {
        return clinic_item;
    }

    /**
     * @param clinic_item the clinic_item to set
     */
    public void setClinic_item(String clinic_item) {
        this.clinic_item = clinic_item;
    }

    /**
     * @return the clinic_patientRemark
     */
    public String getClinic_patientRemark() {
        return clinic_patientRemark;
    }

    /**
     * @param clinic_patientRemark the clinic_patientRemark to set
     */
    public void setClinic_patientRemark(String clinic_patientRemark) {
        this.clinic_patientRemark = clinic_patientRemark;
    }

    public String getClinic_sn() {
        return clinic_sn;
    }

    public void setClinic_sn(String clinic_sn) {
        this.clinic_sn = clinic_sn;
    }
}
