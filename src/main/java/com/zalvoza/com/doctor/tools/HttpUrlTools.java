/*
 * Holds the server endpoint URLs the app calls, each built at class initialization by appending a
 * path, and sometimes a fixed query string, to BASE_DOMAIN. Every constant except the final app
 * download link derives from that one base, so changing the base moves every request but not the
 * download. Some constants end with a parameter name and an equals sign, so the caller appends the
 * value. Others already carry a query such as requestPage=1, so any further parameter must be
 * joined with an ampersand rather than a question mark. The class has no methods and only supplies
 * these strings.
 */
package com.zalvoza.com.doctor.tools;

import android.content.pm.ApplicationInfo;

/**
 * BASE_DOMAIN is computed at run time rather than being a compile-time constant, so none of these
 * fields is inlined into callers; all are evaluated once, in declaration order, when the class is
 * first used.
 */
public class HttpUrlTools {
    /**
     * The base is chosen in order: the clinic.server system property when set, otherwise the app's
     * debuggable flag picks one host for debuggable builds and another for release builds. The
     * context lookup runs only when the property is absent, but it happens during class
     * initialization, so the first read of any constant needs MyApp's context ready or the class
     * fails to initialize. Any value used here must include the scheme and end without a slash,
     * because every path below is appended with a leading slash.
     */
    public static final String BASE_DOMAIN = System.getProperty("clinic.server") != null ? System.getProperty("clinic.server") : ( MyApp.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE ) != 0?"http://192.168.0.12":"http://app.clinic-service.example";
    /**
     * The qualified name HttpUrlTools.BASE_DOMAIN is legal even before the declaration, so moving
     * this line above BASE_DOMAIN would still compile but build the text null/doctorlogin; keep
     * BASE_DOMAIN declared first.
     */
    public static final String ENTRY = HttpUrlTools.BASE_DOMAIN + "/doctorlogin";
    /**
     * Sits directly under the base without a docNN segment, as do ENTRY, WORK_PLACE_GET,
     * GET_VISIT_RETURN_LIST and several later lookups.
     */
    public static final String PATIENT_VISIT_ITEM = BASE_DOMAIN + "/get_visit_item";
    /**
     * The /doc01 segment is written out in each constant rather than held in a shared prefix, so
     * moving a route to another segment means editing every affected line.
     */
    public static final String FLUP_CALLBACK_LIST = BASE_DOMAIN + "/doc01/get_flup_alert_list";
    public static final String FLUP_DISPOSE_ALERT = BASE_DOMAIN + "/doc01/dispose_flup_alert";
    public static final String ORDER_BOOK_LIST = BASE_DOMAIN + "/doc02/get_book_list";
    /**
     * ORDER_ADD_BOOK and ADD_ASSIST_BOOK both end in /add_book but sit under /doc02 and /ass02, so
     * they reach different server routes.
     */
    public static final String ORDER_ADD_BOOK = BASE_DOMAIN + "/doc02/add_book";
    public static final String PATIENT_GET_PATIENT_LIST_MEMBER = BASE_DOMAIN + "/doc03/get_patient_list_member";
    public static final String PATIENT_MODIFY = BASE_DOMAIN + "/doc03/modify_my_patient";
    public static final String PATIENT_DETAILS = BASE_DOMAIN + "/doc03/get_patient_detail_info";
    public static final String PATIENT_ADD = BASE_DOMAIN + "/doc03/add_my_patient";
    public static final String CONSULT_ADD_REPLY = BASE_DOMAIN + "/doc04/add_consult_detail";
    /**
     * The path text is sent exactly as written, so renaming the constant is harmless but changing
     * any spelling inside the path changes the URL requested.
     */
    public static final String CONSULT_DETAI_LIST = BASE_DOMAIN + "/doc04/get_consulation_detail";
    //首页患者列表
    public static final String CONSULT_REPLY_LIST = BASE_DOMAIN + "/doc04/get_consulation_list";
    public static final String WORK_PLACE_GET = BASE_DOMAIN + "/get_my_org_list";
    public static final String BOOK_GET_MY_PATIENT = BASE_DOMAIN + "/doc03/find_my_patient";
    /**
     * Constant names do not mirror the paths, e.g. BOOK_ADD_CLINIC_RESULT posts to
     * /doc01/add_visit, so match server logs by path rather than by name.
     */
    public static final String BOOK_ADD_CLINIC_RESULT = BASE_DOMAIN + "/doc01/add_visit";
    public static final String GET_VISIT_RETURN_LIST = BASE_DOMAIN + "/visit_return_list";
    public static final String GET_VISIT_PIC = BASE_DOMAIN + "/doc01/get_visit_pic";
    public static final String DELETE_CLINIC_RESULT = BASE_DOMAIN + "/doc01/del_visit";
    public static final String DELETE_BOOKING_INFO = BASE_DOMAIN + "/doc02/del_book";
    public static final String GET_VISIT_WARN_RECORD = BASE_DOMAIN + "/doc01/get_patient_flup_alert";
    /**
     * ADD_NEW_VISIT_WARN, EDIT_VISIT_WARN and DELETE_VISIT_WARN share the flupalert_plan suffix
     * and differ only by the add, upd and del prefix.
     */
    public static final String ADD_NEW_VISIT_WARN = BASE_DOMAIN + "/doc01/add_flupalert_plan";
    public static final String EDIT_VISIT_WARN = BASE_DOMAIN + "/doc01/upd_flupalert_plan";
    public static final String DELETE_VISIT_WARN = BASE_DOMAIN + "/doc01/del_flupalert_plan";
    public static final String READ_INFORMATION = BASE_DOMAIN + "/doc05/get_doctor_info";
    public static final String CHANGE_PASSWORD = BASE_DOMAIN + "/doc05/modify_password";
    public static final String UPDATE_BOOK_INFO = BASE_DOMAIN + "/doc02/update_book";
    public static final String SET_DOCOR_INFO = BASE_DOMAIN + "/doc05/set_doctor_info";
    public static final String ADD_ORG = BASE_DOMAIN + "/doc05/add_org";
    //工作地点编辑
    public static final String MODIFY_ORG = BASE_DOMAIN + "/doc05/modify_org";
    public static final String DELECT_ORG = BASE_DOMAIN + "/doc05/del_org";
    public static final String UPLOAD_HEADPIC = BASE_DOMAIN + "/doc05/upload_headpic";
    /* 取得某医生在某机构的门诊时间 */
    public static final String GET_ORG_VISITTIME = BASE_DOMAIN + "/doc05/get_org_visittime";
    /* 设定门诊时间 */
    public static final String SET_VISITTIME = BASE_DOMAIN + "/doc05/set_visittime";
    /* 用户注册 获取验证码 */
    public static final String GET_VERIFY_CODE = BASE_DOMAIN + "/doc05/get_check_code";
    /* 用户注册 保存用户 */
    public static final String REGISTER_DOCTOR = BASE_DOMAIN + "/doc05/addDoctor";
    /* 取用我的文章列表 */
    public static final String GET_MY_PUBLISH_LIST = BASE_DOMAIN + "/doc05/get_publication_list?sqlNode=doc_queryPublicationList&requestPage=1&ajax=true";
    /* 系统提醒取得未阅读信息列表 */
    public static final String GET_UNREAD_COUNT = BASE_DOMAIN + "/get_remind_count?userType=1&ajax=true";
    /* 查询就诊详情 */
    public static final String GET_CLINIC_RESULT_DETAIL = BASE_DOMAIN + "/doc01/get_visit_detail?requestPage=1&sqlNode=doc_queryVisitDetail&ajax=true";
    /* 变更就诊结果 */
    public static final String UPDATE_CLINIC_RESULT = BASE_DOMAIN + "/doc01/modify_visit";
    /* 修改我的客户 */
    public static final String UPDATE_DOC_PATIENT_RELATION = BASE_DOMAIN + "/doc03/modify_docpat_with_patid";
    /* 就诊满意度&随访反馈 */
    public static final String UPDATE_FEEDBACK = BASE_DOMAIN + "/doc01/update_visit_return";
    /* 变更患者患者状态 1:正常 2:新患者 3:观察 4:取消 9:黑名单 */
    public static final String UPDATE_DOC_PAT_COUPLE_STATUS = BASE_DOMAIN + "/doc03/upd_docpat_status";
    /* 获取系统机构列表 */
    public static final String GET_SYSTEM_HOSPITAL = BASE_DOMAIN + "/get_sys_org_list";
    /* 忘记密码-修改密码 */
    public static final String RESET_PASSWORD = BASE_DOMAIN + "/doc05/forget_password";
    /* 医生状态变更申请 */
    public static final String WRITE_MODIFY_DOCTOR_STATUS = BASE_DOMAIN + "/doc05/modifyLicense";
    /* 变更分享病历状态 1:分享 2:不分享 */
    public static final String UPDATE_CASE_SHARE = BASE_DOMAIN + "/doc03/upd_docpat_showhistory";
    /* 判断用户是否在别处登陆 */
    public static final String GET_USER_LOGIN_STATUS = BASE_DOMAIN + "/check_login_status";
    /* 删除咨询回复内容 */
    public static final String DELETE_CHAT_ITEM = BASE_DOMAIN + "/doc04/del_consultion_detail";
    /* 问候 */
    public static final String SEND_INTERACTION_MESSAGE = BASE_DOMAIN + "/doc03/send_active_msg";
    /* 黑名单状态解禁 */
    public static final String UPDATE_BLACK_LIST_STATUS = BASE_DOMAIN + "/doc03/upd_blackList_status";
    /* 我的文章－新增文章 */
    public static final String ADD_PUBLISH = BASE_DOMAIN + "/doc05/add_publication";
    /* 我的文章－编辑文章 */
    public static final String UPDATE_PUBLISH = BASE_DOMAIN + "/doc05/upd_publication";
    /* 我的文章－删除文章 */
    public static final String DELETE_DOC_PUBLISH = BASE_DOMAIN + "/doc05/del_publication";
    /* 我的黑名单用户查询 */
    public static final String GET_BLACK_LIST_PATIENT = BASE_DOMAIN + "/doc03/find_black_list?requestPage=1&sqlNode=doc_queryBlackList&ajax=true";







    /* 获取医生在所在机构下的助理二维码*/
    public static final String GET_BOOK_PLATFORM_BARCODE = BASE_DOMAIN + "/ass01/get_orgassistant_info";
    /* 获取当前版本号*/
    public static final String GET_CHECK_VERSION = BASE_DOMAIN + "/check_app_version";
    /* 医助在平台助理申请预约列表*/
    public static final String GET_ASSIST_BOOK_LIST = BASE_DOMAIN + "/ass01/get_orderapplybydoctor";
    /* 医助在平台助理申请预约列表--根据日期查询*/
    public static final String GET_ASSIST_BOOK_LIST_BY_DATE = BASE_DOMAIN + "/ass01/get_orderapplybydate";
    /*获取随访列表*/
    public static final String GET_CLINIC_LIST = BASE_DOMAIN + "/doc03/get_pat_visitlist";
    /*根据随访或就诊ID 获取随访或就诊*/
    public static final String GET_VISIT_LIST = BASE_DOMAIN + "/doc03/get_pat_fluplist";
    /* 设置工作小贴士*/
    public static final String UPDATE_JOB_NOTICE = BASE_DOMAIN + "/doc05/modify_jobtips";
    /* 取得系统警告列表*/
    public static final String GET_SYSTEM_ALERT = BASE_DOMAIN + "/doc01/get_systemalert";
    /* 一次性已读系统警告*/
    public static final String SEND_SYSTEM_ALERT = BASE_DOMAIN + "/doc01/send_systemalert";
    /* 医助预约申报列表*/
    public static final String GET_ASSIST_BOOK_DATA = BASE_DOMAIN + "/ass01/get_orderapply_list";
    /* 等待机构录入列表*/
    public static final String GET_UN_SAVE_INSIDE_DATA = BASE_DOMAIN + "/ass01/wait_hissystemord_list";
    /**
     * Uses the /ass01 segment like the other order-apply and history endpoints, while
     * ADD_ASSIST_BOOK, DELETE_BOOK_HISTORY and UPDATE_BOOK_HISTORY below use /ass02.
     */
    public static final String GET_BOOK_HISTORY = BASE_DOMAIN + "/ass01/get_orderhistory_list";
    /* 获取地区信息*/
    public static final String GET_DISTRICT_INFO = BASE_DOMAIN + "/get_city_info";
    /* 根据选择的城市编号来获取对应的所有工作机构*/
    public static final String GET_WORK_PLACE_BY_CITY = BASE_DOMAIN + "/find_org_by_city";
    /* 获取标签信息*/
    public static final String GET_DOC_LABEL = BASE_DOMAIN + "/get_dentist_special";
    /* 设置我的特点标签*/
    public static final String SET_DOC_LABEL = BASE_DOMAIN + "/doc05/set_my_special";
    /* 获取我的特点标签*/
    public static final String GET_DOC_SELF_LABEL = BASE_DOMAIN + "/doc05/get_my_special";
    /* 获取我的客户标签分组列表*/
    public static final String GET_DOC_PATIENT_LABEL = BASE_DOMAIN + "/doc03/find_my_patienttaggroup";
    /* 按标签新建分组 */
    public static final String ADD_DOC_PATIENT_LABEL = BASE_DOMAIN + "/doc03/add_patienttaggroup";
    /* 回复标签及回复信息 */
    public static final String ADD_PATIENT_RETURN_TAG = BASE_DOMAIN + "/doc03/add_patienttag_rtnlist";
    /* 删除我的标签 */
    public static final String DEL_DOC_PATIENT_LABEL = BASE_DOMAIN + "/doc03/del_patienttaggroup";
    /* 查看分组中的患者列表 */
    public static final String GET_PATIENT_LIST_WITH_TAG = BASE_DOMAIN + "/doc03/get_patientmembergroup";
    /* 将患者移除分组 */
    public static final String EDIT_PATIENT_LIST_WITH_TAG = BASE_DOMAIN + "/doc03/edit_patientmembergroup";
    /* 选择满足分组条件的我的客户 */
    public static final String GET_PATIENT_LIST_BY_CLINIC_TAG = BASE_DOMAIN + "/doc03/find_my_patvisitlist";
    /* 查询我的分组及特征内容 */
    public static final String GET_PATIENT_TAG_INFO = BASE_DOMAIN + "/doc03/get_patienttaginfo";
    /* 编辑分组特征内容 */
    public static final String EDIT_PATIENT_TAG_GROUP = BASE_DOMAIN + "/doc03/edit_patienttaginfo";
    /* 编辑分组信息 */
    public static final String EDIT_TAG = BASE_DOMAIN + "/doc03/upd_patienttaggroup";
    /* 添加机构录入信息（两种：一种是有微信二维码，一种没有）*/
    public static final String ADD_ASSIST_BOOK = BASE_DOMAIN + "/ass02/add_book";
    /* 删除预约申报信息*/
    public static final String DELETE_BOOK_HISTORY = BASE_DOMAIN + "/ass02/del_book";
    /* 编辑预约申报信息*/
    public static final String UPDATE_BOOK_HISTORY = BASE_DOMAIN + "/ass02/update_book";
    /* 已预约确认*/
    public static final String UPDATE_BOOK_DISPOSE = BASE_DOMAIN + "/ass02/upd_bookdispose_flg";
    /* 作废已预约信息*/
    public static final String CANCEL_BOOK = BASE_DOMAIN + "/ass01/cancel_orderapply";
    /* 还原预约信息*/
    public static final String REVERT_BOOK = BASE_DOMAIN + "/ass01/revert_orderapply";
    /* 确认预约信息*/
    public static final String CHECK_ORDER_STATUS = BASE_DOMAIN + "/ass01/check_order_status";
    /* 跟据患者ID 查找对应患者信息*/
    public static final String GET_PATIENT_INFO_BY_ID = BASE_DOMAIN + "/doc03/get_patientinfo_by_patid";
    /* 跟据患者ID 查找对应预约信息*/
    public static final String GET_BOOKlIST_BY_PATID = BASE_DOMAIN + "/doc02/get_booklist_by_patid";
    //获取对我的请求审批列表
    public static final String GET_APPROVEFORME_LIST_FLAG1 = BASE_DOMAIN + "/doc05/get_approveforme_list?approverFlg=1";
    //获取微信上看到的医生的个人介绍
    public static final String GET_WEIXIN_DOCTOR_DETAIL = BASE_DOMAIN + "/weixin/get_docdetailinfo?doctorId=";
    //我的审批数量
    public static final String GET_APPROVEFORME_LIST = BASE_DOMAIN + "/doc05/get_approveforme_list";
    //【被审批】数量
    public static final String GET_APPROVEFORME_FOR_OTHER_LIST = BASE_DOMAIN + "/doc05/get_approveforothers_list";
    //审批状态的变更    status 审批状态 1已转诊 2已接诊
    public static final String MODIFY_APPROVESTATUS = BASE_DOMAIN + "/doc05/modify_approvestatus";
    //查询要申请的医生
    public static final String SEARCH_APPROVEFORME = BASE_DOMAIN + "/doc05/search_approveforme?searchName=";
    /**
     * Ends with approveId=, so the caller appends the id; any appended text that may hold an
     * ampersand, an equals sign or spaces must be URL-encoded first, or it splits into extra
     * parameters.
     */
    public static final String REQUEST_APPROVE = BASE_DOMAIN + "/doc05/request_approve?approveId=";
    /**
     * Also ends with a bare parameter, type=, but sits directly under the base rather than under a
     * docNN segment.
     */
    public static final String REQUEST_SHARE_FOCUS = BASE_DOMAIN + "/shareFocus?type=";
    // 获取单条预约信息
    public static final String GET_BOOK_DETAIL = BASE_DOMAIN + "/doc02/get_book_detail";
    // 根据二维码获取医生信息
    public static final String GET_DOCTOR_INFO_BY_BARCODE = BASE_DOMAIN + "/doc05/scan_forgetrecommend";
    // 查看已拥有的转诊单位列表type 0=只查询自己名下的转诊单位 1=查询包含别人的也有的转诊单位
    public static final String GET_RECOMMEND_LIST = BASE_DOMAIN + "/doc05/search_recommend_list";
    // 申请转诊单位recommendedId 被申请的医生ID
    public static final String POST_APPLY_DOCRECOMMEND = BASE_DOMAIN + "/doc05/recommenddoc_apply";
    //预约转诊单位
    public static final String GET_MY_RECOMMEND_LIST = BASE_DOMAIN + "/doc05/my_recommend_list";
    // status 转诊单位接受状态修改1:通过 2:不通过
    public static final String POST_UPDATE_RECOMMEND_STATUS = BASE_DOMAIN + "/doc05/upd_recommendstatus";
    //取得APP使用协议
    public static final String GET_APP_USE_TERMS = BASE_DOMAIN + "/get_user_agreement";
    //获取医生授权列表
    public static final String GET_AUTHORITY_LIST = BASE_DOMAIN + "/doc04/get_msgauthorizelist";
    //设置医生授权
    public static final String POST_SET_AUTHORITY = BASE_DOMAIN + "/doc04/set_msgauthorize";

    /*升级更新*/
    public static final String APP_DOWNLOAD_URL = "http://www.clinic-service.example/androidapp/doctor-release.apk";

}
