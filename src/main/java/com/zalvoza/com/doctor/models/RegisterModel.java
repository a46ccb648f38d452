/*
 * Plain holder for registration data: each screen sets the fields it collects, the object is
 * turned into JSON, and the next screen reads it back into a new instance. Gson works on the
 * fields rather than on the accessors, so the field names are the JSON keys and must match on both
 * sides of a hand-off.
 */
package com.zalvoza.com.doctor.models;

/**
 * What the registration screens collect, handed from one screen to the next as Gson JSON.
 */
public class RegisterModel {

    /**
     * Fields not yet set stay null, and Gson by default leaves null fields out of the JSON.
     */
    private String mobile;
    private String passWord;
    /**
     * It has a setter and no getter, yet Gson still writes it into the JSON along with the other
     * fields.
     */
    private String verifyCode;
    private String doctorName;
    private String orgId;
    private String orgName;
    private String province;
    private String city;
    private String address;
    private String tel;
    private String roleId;

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPassWord() {
        return passWord;
    }

    public void setPassWord(String passWord) {
        this.passWord = passWord;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }
}
