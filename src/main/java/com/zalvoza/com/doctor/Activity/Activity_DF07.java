/*
 * Lists the doctor's registered workplaces in a swipe list and reloads them from the server every
 * time the screen resumes. GetWorkplaceTask's reply replaces the list, caches it as JSON under
 * "SHARED_PREFERENCE_WORK_PLACE", broadcasts a workplace-change action, and then wires up the row
 * taps and swipe menu. Tapping a row opens Activity_DR04 to edit it, unless that entry is still
 * being verified. Swipe index 0 asks for confirmation, removes the row locally and sends a delete
 * request. OperateMyWorkplaceTask then caches the org list the server returns under the same key
 * and broadcasts again.
 */
package com.zalvoza.com.doctor.Activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;

import com.zalvoza.com.doctor.BatonCore.BaseAsyncTask;
import com.zalvoza.com.doctor.BatonCore.SharedPreferenceManage;
import com.zalvoza.com.doctor.BatonCore.SwipeCreater;
import com.zalvoza.com.doctor.R;
import com.zalvoza.com.doctor.SwipeView.SwipeMenu;
import com.zalvoza.com.doctor.SwipeView.SwipeMenuListView;
import com.zalvoza.com.doctor.adapter.Adapter_DF07;
import com.zalvoza.com.doctor.models.HospitalResponse;
import com.zalvoza.com.doctor.models.ResponseCommon;
import com.zalvoza.com.doctor.models.ResponseEntity;
import com.zalvoza.com.doctor.tools.HttpUrlTools;
import com.zalvoza.com.doctor.tools.Utility;

import java.util.ArrayList;

/**
 * 职业资格认证(删除已认证机构)
 */
public class Activity_DF07 extends BaseActivity {
    private SwipeMenuListView placeItem;
    /**
     * Rows are looked up here by position from both listeners, so the list must stay in step with
     * the adapter's rows; a delete removes from it and then resets the adapter with it.
     */
    ArrayList<ResponseEntity> workplaceItems;
    private Adapter_DF07 adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.string.title_work_place, R.layout.activity_df07, true);
        placeItem = (SwipeMenuListView) findViewById(R.id.addoccupationplaceitem);

    }

    /**
     * Opens the workplace form in add mode; the new entry shows up because returning here runs
     * onResume and fetches the list again.
     */
    public void btnAddWorkplace_onClick(View v) {
        Intent intent = new Intent(this, Activity_DR04.class);
        intent.putExtra("PAGE_TARGET", "ADD");
        startActivity(intent);
    }

    /**
     * Fetching here rather than in onCreate means the list is refreshed after coming back from the
     * add or edit form.
     */
    @Override
    protected void onResume() {
        super.onResume();
        GetWorkplaceTask getWorkplaceTask = new GetWorkplaceTask(this, HttpUrlTools.WORK_PLACE_GET);
        getWorkplaceTask.execute();
    }


    public class GetWorkplaceTask extends BaseAsyncTask {
        public GetWorkplaceTask(Context context, String requestUrl) {
            super(context, requestUrl);
        }

        @Override
        protected void onPostExecute(Object result) {

            ResponseCommon returnValue = (ResponseCommon) result;
            // A null reply and an empty data list both fall through to the else branch, which
            // shows the no-result label and hides the list.
            if (returnValue != null && returnValue.getData().size() >= 1) {
                Activity_DF07.this.findViewById(R.id.lblNoResult).setVisibility(View.GONE);
                Activity_DF07.this.placeItem.setVisibility(View.VISIBLE);
                workplaceItems = returnValue.getData();
                // Stores the fetched list under the same key that OperateMyWorkplaceTask writes,
                // then announces the change by broadcast.
                preferenceManage.updateShared("SHARED_PREFERENCE_WORK_PLACE", gson.toJson(workplaceItems));
                sendBroadcast(new Intent("com.zalvoza.doctor.ACTION_WORK_PLACE_CHANGE"));
                // The adapter and both listeners are rebuilt on every successful fetch, so they
                // always index the newest workplaceItems.
                adapter = new Adapter_DF07(Activity_DF07.this, workplaceItems, true);
                placeItem.setAdapter(adapter);
                placeItem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        // When COLUMN8 is "1" only a verifying message appears; any other value
                        // opens the form in edit mode with the entry passed as JSON.
                        if (workplaceItems.get(position).getCOLUMN8().equals("1")) {
                            Utility.customerToast(R.string.msg_work_place_verifying);

                        } else {
                            Intent intent = new Intent(Activity_DF07.this, Activity_DR04.class);
                            intent.putExtra("PAGE_TARGET", "EDIT");
                            intent.putExtra("TRANSFER_DATA_KEY", gson.toJson(workplaceItems.get(position), ResponseEntity.class));
                            startActivity(intent);
                        }
                    }
                });

                placeItem.setMenuCreator(SwipeCreater.getSwipeMenuCreate(Activity_DF07.this));
                placeItem.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(final int position, SwipeMenu menu, int index) {
                        // Only menu index 0 (delete) does anything; every other index is ignored.
                        switch (index) {
                            case 0:
                                new AlertDialog.Builder(Activity_DF07.this)
                                        .setMessage(R.string.msg014)
                                        .setNegativeButton(R.string.btn_cancel, null)
                                        .setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {

                                                OperateMyWorkplaceTask deleteMyWorkplaceTask = new OperateMyWorkplaceTask(Activity_DF07.this, HttpUrlTools.DELECT_ORG);
                                                // jobId must be read before remove(position) below,
                                                // because the removal shifts later rows down one
                                                // place.
                                                deleteMyWorkplaceTask.addPostData("jobId", workplaceItems.get(position).getCOLUMN1());
                                                deleteMyWorkplaceTask.execute();
                                                // The row is dropped without waiting for the server;
                                                // the cached list changes only when
                                                // OperateMyWorkplaceTask gets a non-null reply.
                                                workplaceItems.remove(position);
                                                adapter.resetDataSource(workplaceItems);
                                                adapter.notifyDataSetChanged();
                                                // For example, deleting the only remaining row
                                                // leaves size 0 and shows the no-result label; the
                                                // list view itself stays visible, just empty.
                                                if (workplaceItems.size() < 1) {
                                                    Activity_DF07.this.findViewById(R.id.lblNoResult).setVisibility(View.VISIBLE);

                                                } else {
                                                    Activity_DF07.this.findViewById(R.id.lblNoResult).setVisibility(View.GONE);
                                                }

                                            }
                                        }).show();
                                break;
                            default:
                                break;
                        }
                    }
                });

            } else {
                Activity_DF07.this.findViewById(R.id.lblNoResult).setVisibility(View.VISIBLE);
                Activity_DF07.this.placeItem.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Passing HospitalResponse.class makes the base task parse the reply into that type; a null
     * result leaves the cache untouched and sends no broadcast.
     */
    class OperateMyWorkplaceTask extends BaseAsyncTask {
        private Boolean m_IsRegisterUser = false;

        public OperateMyWorkplaceTask(Context context, String requestUrl) {
            super(context, requestUrl, HospitalResponse.class);
        }

        @Override
        protected void onPostExecute(Object result) {
            if (result != null) {
                HospitalResponse h = (HospitalResponse) result;
                // Uses its own manager instance but writes the same key as the fetch, so the last
                // reply to arrive wins.
                SharedPreferenceManage manage = new SharedPreferenceManage(Activity_DF07.this);
                manage.updateShared("SHARED_PREFERENCE_WORK_PLACE", gson.toJson(h.getOrgLst()));
                sendBroadcast(new Intent("com.zalvoza.doctor.ACTION_WORK_PLACE_CHANGE"));
            }
        }
    }

    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

}
