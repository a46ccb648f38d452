package com.zalvoza.com.doctor.Utils;

/**
 * 代码集合
 *
 */
public class IntentCode {

    //医生注册
    public static final int REGISTER_VERIFY_TO_BARCODE_SCAN = 65000;//药代二维码
    public static final int REGISTER_TO_CHOOSEWORKPLACE = 65300;//选择工作地点
    public static final int REGISTER_VERIFY_TO_DOCTOR_SELECT = 65100;//二级医学科目选择
    public static final int CHANGE_VERIFY_WAY = 65200;//更改认证方式
    //申请流程列表
    public static final int ASS_APPLY_LIST_TO_BOOK_EDIT = 65400;//编辑排班
    public static final int ASS_APPLY_LIST_TO_BOOK_ADD  = 65500;//新增排班
    /**
     * Keep request codes within 16 bits (at most 65535); 65510 is the largest here.
     */
    public static final int ASS_BOOK_LIST_TO_BOOK_EDIT  = 65510;//编辑排班
    //更新流程状态
    public static final int UPDATE_VERIFY_STATUS = 60000;//更新流程状态

    //排班信息
    public static final int BOOK_DETAIL_CODE = 10000;//排班 详情界面编辑信息 界面跳转

    public static final int CLINIC_ADD_UPDATE = 30000;//正常看诊 添加 更新
    /**
     * Same value as CLINIC_ADD_UPDATE (30000), so a result handler cannot tell these two requests
     * apart.
     */
    public static final int CLINIC_ADD_UPDATE_DETAIL = 30000;//正常看诊 列表 跳转到 修改页面
    public static final int PATIENT_DETAIL_CODE = 40000;//历史患者 列表 跳转到 详情页面
    public static final int PATIENT_VISIT_ADD = 41000;//历史患者 添加随访计划
    public static final int PATIENT_VISIT_EDIT = 42000;//历史患者 列表 跳转到 随访详情界面

    public static final int PATIENT_CLINIC_DETAIL = 42100;//历史患者 诊疗记录 跳转到 随访详情界面

    public static final int BOOK_ADD = 12000;//排班 搜索 到 添加排班信息的页面跳转
    public static final int BOOK_ADD_VISIT = 13000;//排班 详情页 跳转 随访计划添加
    public static final int BOOK_ADD_VISIT_PHONE = 13100;//排班 详情页 跳转 电话随访添加

    public static final int BOOK_SET_RETURN = 11000;//设置返排
    public static final int BOOK_AGAIN = 14000;//再次分享
    public static final int VISIT_ADD = 22000;
    /*
	 * 修改随访计划
	 */
    public static final int VISIT_SET = 23000;
    /**
     * item转到系统提醒
     */
    public static final int VISITCONTACT_TO_SYSTEMALERT = 24000;

    public static final int VISITCONTACT_TO_CLINICRESULT = 25000;

    /**
     * 患者标签
     */
    public static final int PATIENT_TO_PATIENT_LABEL = 44000;

    //患者详情
    public static final int PATIENT_ADD_CLINIC_RECORD   = 42000;//诊疗记录 新增
    public static final int PATIENT_TO_CHAT             = 43000;//跳转聊天界面
    public static final int PATIENT_TO_PATIENT_EDIT_MEMBER     = 45000;//跳转编辑成员
    public static final int PATIENT_TO_CLINIC_TAG_MEMBER       = 46000;//跳转诊疗标签
    public static final int PATIENT_TO_VISIT_EDIT              = 47000;//跳转编辑随访
    public static final int PATIENT_TO_EDIT_PATIENT_INFO       = 48000;//跳转编辑患者信息
    public static final int CHAT_DETAIL = 50000;//消息列表界面跳转详情

}
