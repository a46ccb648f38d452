/*
 * Holds one reminder plan as plain strings, with no checks, conversions or defaults, so every
 * field is null until set or filled. Gson reads and writes the fields directly by their names, so
 * the JSON keys are exactly these field names and the accessor casing plays no part in it.
 */
package com.zalvoza.com.doctor.models;

import java.io.Serializable;

/**
 * A follow-up reminder plan, passed between screens as Gson JSON (or as a Serializable extra).
 * The accessor names keep the casing the screens call: getvw_SN, getVw_PatientRemark, and so on.
 */
public class VisitWarnEntity implements Serializable {

    /**
     * Dates and statuses too are kept as the text they came with; any parsing, as of vw_WarnDate,
     * happens in the screens. Renaming a field changes its JSON key and its serialized form, and
     * with no serialVersionUID declared, adding or removing a field makes instances serialized
     * before unreadable.
     */
    private String vw_SN;
    private String vw_PatientID;
    private String vw_PatientNickname;
    private String vw_PatientPhone;
    private String vw_WarnDate;
    private String vw_DiseaseContent;
    private String vw_VisitItemContent;
    private String vw_VisitItemID;
    private String vw_VisitPlanStatus;
    private String vw_WarnFrequency;
    private String vw_PatientRemark;
    private String vw_VisitPlanDisplayName;
    /**
     * Alone without the vw_ prefix, so its JSON key is visitItemOtherContent.
     */
    private String visitItemOtherContent;

    public String getvw_SN() {
        return vw_SN;
    }

    public void setvw_SN(String vw_SN) {
        this.vw_SN = vw_SN;
    }

    public String getvw_PatientID() {
        return vw_PatientID;
    }

    public void setvw_PatientID(String vw_PatientID) {
        this.vw_PatientID = vw_PatientID;
    }

    public String getvw_PatientNickname() {
        return vw_PatientNickname;
    }

    public void setvw_PatientNickname(String vw_PatientNickname) {
        this.vw_PatientNickname = vw_PatientNickname;
    }

    public String getvw_PatientPhone() {
        return vw_PatientPhone;
    }

    public void setvw_PatientPhone(String vw_PatientPhone) {
        this.vw_PatientPhone = vw_PatientPhone;
    }

    public String getvw_WarnDate() {
        return vw_WarnDate;
    }

    public void setvw_WarnDate(String vw_WarnDate) {
        this.vw_WarnDate = vw_WarnDate;
    }

    public String getvw_DiseaseContent() {
        return vw_DiseaseContent;
    }

    public void setvw_DiseaseContent(String vw_DiseaseContent) {
        this.vw_DiseaseContent = vw_DiseaseContent;
    }

    public String getvw_VisitItemContent() {
        return vw_VisitItemContent;
    }

    public void setvw_VisitItemContent(String vw_VisitItemContent) {
        this.vw_VisitItemContent = vw_VisitItemContent;
    }

    public String getvw_VisitItemID() {
        return vw_VisitItemID;
    }

    public void setvw_VisitItemID(String vw_VisitItemID) {
        this.vw_VisitItemID = vw_VisitItemID;
    }

    public String getvw_VisitPlanStatus() {
        return vw_VisitPlanStatus;
    }

    public void setvw_VisitPlanStatus(String vw_VisitPlanStatus) {
        this.vw_VisitPlanStatus = vw_VisitPlanStatus;
    }

    public String getvw_WarnFrequency() {
        return vw_WarnFrequency;
    }

    public void setvw_WarnFrequency(String vw_WarnFrequency) {
        this.vw_WarnFrequency = vw_WarnFrequency;
    }

    public String getVw_PatientRemark() {
        return vw_PatientRemark;
    }

    public void setVw_PatientRemark(String vw_PatientRemark) {
        this.vw_PatientRemark = vw_PatientRemark;
    }

    /**
     * vw_VisitPlanDisplayName has no setter, so its value comes only through Gson or Java
     * deserialization.
     */
    public String getVw_VisitPlanDisplayName() {
        return vw_VisitPlanDisplayName;
    }

    public String getVisitItemOtherContent() {
        return visitItemOtherContent;
    }

    public void setVisitItemOtherContent(String visitItemOtherContent) {
        this.visitItemOtherContent = visitItemOtherContent;
    }
}
