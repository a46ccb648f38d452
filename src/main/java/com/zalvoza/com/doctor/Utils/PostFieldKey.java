/*
 * Public static final String keys for form fields sent to the server, grouped by comment into
 * registration, patient, sharing, booking, follow-up and record fields. Because they are
 * compile-time constants, their values are copied into calling classes at compile time, so
 * changing a value means recompiling every caller. Constant names do not always match their
 * values, and some values appear under two names, so search by value when a server field is
 * renamed.
 */
package com.zalvoza.com.doctor.Utils;

/**
 * 接口 前端 传值对象
 */
public class PostFieldKey {

    //注册
    public final static String POST_USER_NAME = "username";
    public final static String POST_PASSWORD = "password";
    public final static String POST_MOBILE = "mobile";
    public final static String POST_APP_TYPE = "appType";
    public final static String POST_APP_COMMENT = "appComment";
    public final static String POST_VERIFYSTATUS = "verifyStatus";
    public final static String POST_ORG_ID = "orgId";
    public final static String POST_JOB_ID = "jobId";
    /**
     * Separate from POST_ORG_FULL_NAME; orgName and orgFullName are two distinct fields.
     */
    public final static String POST_ORG_NAME = "orgName";
    public final static String POST_PROVINCE = "province";
    public final static String POST_CITY = "city";
    public final static String POST_JOBTYPE = "jobType";
    public final static String POST_IDURL = "idUrl";
    public final static String POST_VERSION = "version";
    public final static String POST_PIC_SHARE = "picShare";

    //病患字段
    public final static String POST_TEL = "tel";
    public final static String POST_TIPS = "tips";
    public final static String POST_ORG_FULL_NAME = "orgFullName";
    public final static String POST_DATATYPE = "dataType";
    public final static String POST_DOCTOR_ID = "doctorId";
    /**
     * searchPatientName is used for searching, while POST_PATIENT_NAME sends patientName.
     */
    public final static String POST_SEARCH_PATIENT_NAME = "searchPatientName";
    /**
     * 搜索名字
     */
    public final static String POST_SEARCHDOCTORNAME = "searchDoctorName";
    /**
     * 搜索医院id
     */
    public final static String POST_SEARCHORGID = "searchOrgId";
    /**
     * 搜索时间段
     */
    public final static String POST_SEARCHPERIOD = "searchPeriod";
    /**
     * 排班类型0表示全部；1表示当天，2表示明天， 4表示三天，5表示一周，如果1-5未传入，则需要传入日期，否则返回当天数据
     */
    public final static String POST_SEARCHBOOKDATE = "searchBookDate";

    public final static String POST_REQUESTPAGE = "requestPage";
    public final static String POST_RECOMMENDID = "recommendId";
    //学术圈分享
    public final static String POST_PUBSN = "pubSn";
    public final static String POST_PUBCONTENT = "pubContent";
    public final static String POST_PUBTITLE = "pubTitle";
    public final static String POST_RECOMMEND = "recommend";



    /**
     * strTagCd is a different key from the tagCd sent by POST_TAGCD; the two are not
     * interchangeable.
     */
    public final static String POST_STRTAGCD = "strTagCd";
    public final static String POST_STRSPECIAL = "strSpecial";

    public final static String POST_ILLNESS = "illness";
    public final static String POST_BOOK_SN = "bookSn";
    public final static String POST_BOOK_DATE = "bookDate";
    public final static String POST_BOOK_TIME_FROM = "bookTimeFrom";
    public final static String POST_BOOK_TIME_TO = "bookTimeTo";
    /**
     * Generic status key, distinct from planStatus and verifyStatus.
     */
    public final static String POST_STATUS = "status";
    public final static String POST_PATIENT_NAME = "patientName";
    public final static String POST_PATIENT_MOBILE = "patientMobile";
    public final static String POST_PATIENT_ID = "patientId";
    public final static String POST_PATIENT_TITLE = "patientTitle";

    public final static String POST_PATIENT_CODE = "patientCd";

    public final static String POST_PATIENT_REMARK = "patientRemark";
    public final static String POST_ORDER_SN = "orderSn";
    public final static String POST_CONSULTION_SN = "consultionSn";
    public final static String POST_SQL_NODE = "sqlNode";
    /**
     * The key sent is remark1, not remark.
     */
    public final static String POST_REMARK = "remark1";
    /**
     * 应答性标识
     */
    public final static String POST_BLACKLISTFLG = "blackListFlg";
    //随访
    public final static String POST_VISITITEMID = "visitItemId";
    public final static String POST_ALERT_DATE = "alertDate";
    public final static String POST_ALERT_FREQ = "alertFreq";
    public final static String POST_VISIT_DATE = "visitDate";
    public final static String POST_FOCUS_STATUS = "focusStatus";

    public final static String POST_SELECTTYPE = "selectType";
    public final static String POST_PROCESS_TYPE = "processType";
    public final static String POST_CITY_ID = "cityId";

    //诊疗记录
    public final static String POST_PLAN_SN = "planSn";
    public final static String POST_PLAN_STATUS = "planStatus";
    /**
     * Same value as POST_DEV_TYPE below; both write the devType field.
     */
    public final static String POST_DEVTYPE ="devType";
    public final static String POST_DEV_SN = "devSn";
    /**
     * Duplicates the value of POST_DEVTYPE above.
     */
    public final static String POST_DEV_TYPE ="devType";
    public final static String POST_VISIT_ITEM = "visitItem";
    public final static String POST_VISIT_RESULT = "visitResult";
    public final static String POST_VISIT_RETURN = "visitReturn";
    /**
     * Holds the same visitItemId value as POST_VISITITEMID in the follow-up group.
     */
    public final static String POST_VISIT_ITEM_ID = "visitItemId";
    public final static String POST_VISIT_SN = "visitSn";
    public final static String POST_VISIT_TYPE = "visitType";
    public final static String POST_VISIT_ITEM_CONTENT = "visitItemContent";
    public final static String POST_ADDRESS = "address";

    public final static String POST_TAGNAME = "tagName";
    public final static String POST_TAGCD = "tagCd";
    /**
     * doctorName, whereas POST_SEARCHDOCTORNAME sends searchDoctorName.
     */
    public final static String POST_DOCTOR_NAME = "doctorName";

    public final static String POST_QUERYMODE = "queryMode";
    /**
     * Same dataType value as POST_DATATYPE in the patient group; either constant fills the same
     * field.
     */
    public final static String POST_DATA_TYPE = "dataType";
}
