/*
 * Wraps one of two private SharedPreferences files, chosen at construction. It stores strings
 * under fixed keys for the token, return page and tab id, or under any key a caller gives, such as
 * a request URL. Every getter returns the FAILED sentinel when its key is absent, and every write
 * is committed synchronously before the method returns.
 */
package com.zalvoza.com.doctor.BatonCore;

import android.content.Context;
import android.content.SharedPreferences;

public  class SharedPreferenceManage {

    /**
     * Callers compare against this value to detect a missing key, so a stored value equal to it
     * also reads as missing.
     */
    public final static String GET_SHARED_PREFERENCE_FAILED = "FAILED";

    private final String SHARED_PREFERENCE_FILE_NAME = "DOCTOR_PREFERENCE_FILE";
    /**
     * A separate file; deleteSharedPreference clears only the file its own instance opened, so
     * values here survive clearing the default file.
     */
    private final String DOCTOR_PREFERENCE_FILE_UN_DELETE = "DOCTOR_PREFERENCE_FILE_UN_DELETE";

    /**
     * 上送接口的Token名
     */
    private final String TOKEN_ID = "TokenId";


    private final String BACK_PAGE = "BACK_PAGE";


    private final String TAB_ID = "TAB_ID";

    /**
     * App的共享内存
     */
    private SharedPreferences mSharedPreference = null;

    /**
     * 共享内存的构造函数参数为当前activity的上下文
     * @param context  当前activity的上下文
     */
    public SharedPreferenceManage(Context context){
        // Opens the default file, which holds the token, page, tab id and any replies cached by
        // BaseWebserviceHelper.
        mSharedPreference = context.getSharedPreferences(SHARED_PREFERENCE_FILE_NAME,Context.MODE_PRIVATE);
    }

    /**
     * 共享内存的构造函数参数为当前activity的上下文
     * @param context  当前activity的上下文
     * @param notDelete 是否使用不被删除的配置文件
     */
    public SharedPreferenceManage(Context context,Boolean notDelete){
        if (notDelete == true){
            mSharedPreference = context.getSharedPreferences(DOCTOR_PREFERENCE_FILE_UN_DELETE,Context.MODE_PRIVATE);
        }else{
            mSharedPreference = context.getSharedPreferences(SHARED_PREFERENCE_FILE_NAME,Context.MODE_PRIVATE);
        }
    }
    /**
     * 取值TokenId
     * @return String TokenId
     */
    public String getTokenId(){

        // Read by each BaseWebserviceHelper constructor for the tokenId header.
        return mSharedPreference.getString(TOKEN_ID,GET_SHARED_PREFERENCE_FAILED);
    }

    /**
     * 更新TokenId
     * @param newTokenId
     */
    public void modifyTokenId(String newTokenId){

        // commit writes before returning, so a helper built right afterwards sees the new token.
        mSharedPreference.edit().putString(TOKEN_ID,newTokenId).commit();

    }

    /**
     * 保存数据到shared preference里
     * @param key 参考配置信息
     * @param value 参考参数配置列表
     */
    public  void updateShared(String key,String value){
        // BaseWebserviceHelper passes a request URL as key and the raw reply body as value; these
        // keys sit in the same file as TokenId, BACK_PAGE and TAB_ID.
        mSharedPreference.edit().putString(key,value).commit();
    }

    /**
     * 根据键值获取shared preference中保存的配置值
     * @param key 配置键值名
     * @return Object 配置值
     */
    public String getSharedContent(String key){
        return mSharedPreference.getString(key,GET_SHARED_PREFERENCE_FAILED);
    }

    /**
     * 根据键值删除preference项目
     * @param key 键值名
     */
    public void removeSharedPreferenceItem(String key){
        mSharedPreference.edit().remove(key).commit();
    }

    /**
     *删除所有的preference配置文件
     */
    public void deleteSharedPreference(){
        SharedPreferences.Editor editor = mSharedPreference.edit();
        // Removes every key in this instance's file; on the default file the token and all cached
        // replies go together.
        editor.clear();
        editor.commit();
    }


    public void saveReturnPage(String pageFlag){
        mSharedPreference.edit().putString(BACK_PAGE,pageFlag).commit();
    }


    public String getReturnPage(){
        return mSharedPreference.getString(BACK_PAGE, GET_SHARED_PREFERENCE_FAILED);
    }

    public void saveTabId(String tabId){
        mSharedPreference.edit().putString(TAB_ID,tabId).commit();
    }

    public String getTabId(){
        return mSharedPreference.getString(TAB_ID, GET_SHARED_PREFERENCE_FAILED);
    }

    public void clearTabId(){
        mSharedPreference.edit().remove(TAB_ID).commit();
    }

}
