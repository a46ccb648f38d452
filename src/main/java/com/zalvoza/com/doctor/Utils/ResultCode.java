package com.zalvoza.com.doctor.Utils;

/**
 * Values 600 to 606 are all distinct; new results should take unused numbers so handlers stay
 * unambiguous.
 */
public class ResultCode {
    /**
     * 设置随访回访 返回结果
     */
    public static final int RESULT_SET_VISIT_RETURN = 600;//已设置返排
    public static final int RESULT_UN_SET_VISIT_RETURN = 601;//未设置返排

    /**
     * 点击 新增随访计划 PHONE
     */
    public static final int RESULT_ADD_NEW_VISIT = 602;//成功新增随访计划
    public static final int RESULT_UN_ADD_NEW_VISIT = 603;//取消新增随访计划
    public static final int RESULT_NOT_IN_LIST = 604;//不在列表中

    public static final int RESULT_NO_VISIT = 605;//无随访信息
    public static final int RESULT_HAS_VISIT = 606;//有随访信息
}
