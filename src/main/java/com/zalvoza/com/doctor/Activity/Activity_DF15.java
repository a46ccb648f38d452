/*
 * Lists the user's own publications and lets them open one for editing, add a new one, or delete
 * one from a swipe menu. Loading and deleting both go through CommonAsyncTask, and loaded replies
 * come back through webServiceCallBack. wType records which operation ran last, so that the
 * callback either installs a new adapter or only refreshes the current one. A broadcast receiver,
 * registered in onCreate and unregistered in onDestroy, reloads the list when Activity_DF16
 * announces a new publication.
 */
package com.zalvoza.com.doctor.Activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.zalvoza.com.doctor.BatonCore.CommonAsyncTask;
import com.zalvoza.com.doctor.BatonCore.SwipeCreater;
import com.zalvoza.com.doctor.Interface.WebServiceInterface;
import com.zalvoza.com.doctor.R;
import com.zalvoza.com.doctor.SwipeView.SwipeMenu;
import com.zalvoza.com.doctor.SwipeView.SwipeMenuListView;
import com.zalvoza.com.doctor.adapter.Adapter_DF15;
import com.zalvoza.com.doctor.models.ResponseCommon;
import com.zalvoza.com.doctor.models.ResponseEntity;
import com.zalvoza.com.doctor.tools.HttpUrlTools;

import java.util.ArrayList;

public class Activity_DF15 extends BaseActivity implements
        WebServiceInterface {

    /**
     * Marks whether the latest server operation was a list load or a delete; webServiceCallBack
     * branches on it.
     */
    private enum WebOperateType {
        getData, deleteData
    }

    private SwipeMenuListView lvMyPublish;
    /**
     * Rows currently shown. Positions from item clicks and from the swipe menu index directly into
     * this list, so it must stay in step with the adapter.
     */
    private ArrayList<ResponseEntity> m_ReturnList;
    private Adapter_DF15 adapterDf15;
    private WebOperateType wType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.string.title_my_publish, R.layout.activity_df15,
                true);

        lvMyPublish = (SwipeMenuListView) findViewById(R.id.lvMyPublish);
        lvMyPublish.setOnItemClickListener(listViewOnClickListener);
        lvMyPublish.setMenuCreator(SwipeCreater.getSwipeMenuCreate(this));
        lvMyPublish.setOnMenuItemClickListener(onMenuItemClickListener);
        RegisterBroadCast();
        initViews(true);
    }


    /**
     * Every reload resets wType to getData, so the reply builds a fresh adapter even after an
     * earlier delete. The flag controls only whether a progress bar is shown: true on first open,
     * false for broadcast-driven refreshes.
     */
    private void initViews(Boolean isShowProgressBar) {
        wType = WebOperateType.getData;
        CommonAsyncTask getMyPushListTask = new CommonAsyncTask(Activity_DF15.this, HttpUrlTools.GET_MY_PUBLISH_LIST);
        getMyPushListTask.setIsShowProgressBar(isShowProgressBar);
        getMyPushListTask.setIsLoadDataFromLocal(true);
        getMyPushListTask.execute();
    }


    /**
     * 新增发布
     */
    public void btnAddNewPublish_onClick(View view) {
        Intent goTONewPublishIntent = new Intent(Activity_DF15.this, Activity_DF16.class);
        startActivity(goTONewPublishIntent);
    }

    @Override
    public void webServiceCallBack(Object response) {
        // A reply without a list leaves the page as it was.
        if (response != null && ((ResponseCommon) response).getData() != null) {
            ResponseCommon responseCommon = (ResponseCommon) response;
            m_ReturnList = responseCommon.getData();

            // The empty label follows the size of each reply, so it reappears when the last
            // publication is gone.
            if (m_ReturnList.size() < 1) {
                findViewById(R.id.lblNoResult).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.lblNoResult).setVisibility(View.GONE);
            }

            if (wType == WebOperateType.getData) {
                adapterDf15 = new Adapter_DF15(
                        Activity_DF15.this, m_ReturnList);
                lvMyPublish.setAdapter(adapterDf15);
            } else {
                // Used while wType is deleteData: the existing adapter is notified instead of
                // replaced.
                adapterDf15.notifyDataSetChanged();
            }
        }
    }


    private SwipeMenuListView.OnMenuItemClickListener onMenuItemClickListener = new SwipeMenuListView.OnMenuItemClickListener() {
        @Override
        public void onMenuItemClick(final int position, SwipeMenu menu, int index) {
            // Only menu index 0, the delete button, is handled; taps on any other index do
            // nothing.
            switch (index) {
                case 0:
                    new AlertDialog.Builder(Activity_DF15.this).setMessage(R.string.msg_delete_alert)
                            .setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The delete request carries the row's COLUMN5 value as pubSn
                                    // and runs without a progress bar.
                                    CommonAsyncTask deleteVisitTask = new CommonAsyncTask(Activity_DF15.this, HttpUrlTools.DELETE_DOC_PUBLISH, false);
                                    deleteVisitTask.addPostData("pubSn", m_ReturnList.get(position).getCOLUMN5());
                                    deleteVisitTask.setIsShowProgressBar(false);
                                    deleteVisitTask.execute();

                                    // The row is removed locally right after the request starts,
                                    // without waiting for the server's reply, so the list updates
                                    // immediately.
                                    m_ReturnList.remove(position);
                                    if (m_ReturnList.size() < 1) {
                                        findViewById(R.id.lblNoResult).setVisibility(View.VISIBLE);
                                    } else {
                                        findViewById(R.id.lblNoResult).setVisibility(View.GONE);
                                    }
                                    // Any later callback before the next reload will notify the
                                    // adapter rather than rebuild it.
                                    wType = WebOperateType.deleteData;

                                    // A new adapter is built over the shortened list and the item
                                    // listener is attached again, so clicks map onto the new
                                    // positions.
                                    adapterDf15 = new Adapter_DF15(
                                            Activity_DF15.this, m_ReturnList);
                                    lvMyPublish.setOnItemClickListener(listViewOnClickListener);
                                    lvMyPublish.setAdapter(adapterDf15);
                                }

                            }).setNegativeButton(R.string.btn_cancel, null).show();
                    break;
            }
        }
    };

    private AdapterView.OnItemClickListener listViewOnClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            Intent goToEditPage = new Intent(Activity_DF15.this, Activity_DF17.class);
            // The whole row is passed to Activity_DF17 as JSON under TRANSFER_DATA_KEY, so the
            // edit page needs no extra request.
            goToEditPage.putExtra(
                    "TRANSFER_DATA_KEY",
                    gson.toJson(m_ReturnList.get(position)));
            startActivity(goToEditPage);
        }
    };

    private BroadcastReceiver refreshPageNotify = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads quietly, without a progress bar, when the publish screen reports a new
            // entry.
            initViews(false);
        }
    };

    private void RegisterBroadCast() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter
                .addAction("com.zalvoza.doctor.ACTION_REFRESH_PUBLISH_LIST");
        registerReceiver(refreshPageNotify, myIntentFilter);
    }

    @Override
    protected void onDestroy() {
        // Pairs with RegisterBroadCast in onCreate; the receiver must not outlive the activity.
        unregisterReceiver(refreshPageNotify);
        super.onDestroy();
    }
}
