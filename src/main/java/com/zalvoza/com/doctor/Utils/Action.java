package com.zalvoza.com.doctor.Utils;

/**
 * Intent Action
 *
 */
public class Action {
    /*管理患者界面刷新* */
    public static final String Action_REFRESH_PATIENT_PAGE_RECEIVER = "com.zalvoza.doctor.ACTION.Action_REFRESH_PATIENT_PAGE_RECEIVER";

    /*招聘中心刷新 */
    public static final String ACTION_REFRESH_RECOMMEND_LIST = "com.zalvoza.doctor.ACTION_REFRESH_RECOMMEND_LIST";

    /*学术圈刷新 */
    public static final String ACTION_REFRESH_PUBLISH_LIST = "com.zalvoza.doctor.ACTION_REFRESH_PUBLISH_LIST";

    /*月历刷新view */
    public static final String ACTION_UPDATE_CHANGE_LIST = "com.zalvoza.doctor.CHANGE_LIST";

    /*排班列表界面刷新 */
    public static final String ACTION_UPDATE_BOOK_LIST_PAGE = "com.zalvoza.doctor.ACTION.REFRESH_BOOKLIST_PAGE";

    /*随访提醒刷新 */
    public static final String ACTION_REFRESH_VISIT_WARN = "com.zalvoza.doctor.ACTION.ACTION_REFRESH_VISIT_WARN";

    /*发出 电话和面诊浮动图标隐藏或显示的广播 */
    public static final String ACTION_VISIT_WARN_SHOW_STATUS = "com.zalvoza.doctor.ACTION_VISIT_WARN_SHOW";

    /*未读消息数变更 */
    public static final String ACTION_CHANGE_UNREAD_COUNT_NUMBER = "com.zalvoza.doctor.UNREAD_CHANGE";

    /*助理排班界面刷新 */
    public static final String ACTION_REFRESH_ASSIST_BOOK_REFRESH = "com.zalvoza.doctor.ACTION_REFRESH_ASSIST_BOOK_REFRESH";

    /*检查最新的版本 */
    public static final String ACTION_CHECK_VERSION = "com.zalvoza.doctor.ACTION_CHECK_APP_VERSION";

    /*工作地点变更 */
    public static final String ACTION_WORK_PLACE_CHANGE = "com.zalvoza.doctor.ACTION_WORK_PLACE_CHANGE";

    /*发送提醒*/
    public static final String ACTION_SEND_ALERT = "com.zalvoza.doctor.ACTION.ACTION_SEND_ALERT";

    /*更新信息界面*/
    public static final String ACTION_MESETTING_PAGE_REFRESH = "com.zalvoza.doctor.ACTION_MESETTING_PAGE_REFRESH";

    /*更新聊天列表界面*/
    public static final String ACTION_REFRESH_CHAT__PAGE="com.zalvoza.doctor.ACTION_";

    /*选择照片*/
    public static final String ACTION_PICK = "luminous.ACTION_PICK";

    /*选择多个照片*/
    public static final String ACTION_MULTIPLE_PICK = "luminous.ACTION_MULTIPLE_PICK";

}
