/*
 * Lists visit plans, each row showing date, disease text, visit item, status icon and plan display
 * name, with a delete button. A delete is optimistic: after the user confirms, a
 * DeleteVisitWarnTask posts the plan's "planSn", and the row is removed from vwList and the list
 * refreshed at once. When the task finishes without an "OK" result, the removed entry is put back
 * near its old index.
 */
package com.zalvoza.com.doctor.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvoza.com.doctor.BatonCore.BaseAsyncTask;
import com.zalvoza.com.doctor.R;
import com.zalvoza.com.doctor.models.ResponseCommon;
import com.zalvoza.com.doctor.models.VisitWarnEntity;
import com.zalvoza.com.doctor.tools.HttpUrlTools;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * 回访管理 adapter
 */
public class Adapter_DC02 extends BaseAdapter {

    private Context context;
    private Gson gson = new Gson();
    private ArrayList<VisitWarnEntity> vwList;
    private LayoutInflater layoutInflater;

    public Adapter_DC02(Context c, ArrayList<VisitWarnEntity> lst) {
        this.context = c;
        // The caller's list is kept and changed directly by deletes and restores.
        this.vwList = lst;
        this.layoutInflater = LayoutInflater.from(this.context);
    }

    public int getCount() {
        return vwList.size();
    }

    public Object getItem(int position) {
        return vwList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final VisitWarnEntity vwM = vwList.get(position);

        // Reuses the child views found when the row was first inflated, stored as the row's tag,
        // instead of looking them up on every bind.
        ViewHolder holder= null;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.itemlist_dc02, null);

            holder = new ViewHolder();
            holder.txtWarnDate = (TextView) convertView
                    .findViewById(R.id.lblvmDate);
            holder.txtDiseaseContent = (TextView) convertView
                    .findViewById(R.id.lblvmDiseaseDesc);
            holder.txtVisitItem = (TextView) convertView
                    .findViewById(R.id.lblvmVisitItem);
            holder.txtStatus =(TextView) convertView
                    .findViewById(R.id.lblvmStatus);
            holder.txtVisitFrequency = (TextView) convertView
                    .findViewById(R.id.lblvmFrequency);
            holder.btnDetail = (ImageView) convertView.findViewById(R.id.btnRight);
            holder.btnDelete = (ImageButton) convertView.findViewById(R.id.btnDelete);
            holder.lineDelete= (LinearLayout) convertView.findViewById(R.id.lineDelete);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.txtWarnDate.setText(vwM.getvw_WarnDate());
        holder.txtDiseaseContent.setText(vwM.getvw_DiseaseContent());
        holder.txtVisitItem.setText(vwM.getvw_VisitItemContent());
        // Only "1" sets the alert icon. Other values clear the background.
        if (vwM.getvw_VisitPlanStatus().equals("1")){
            holder.txtStatus.setBackgroundResource(R.drawable.icon_alert_open);
        } else {
            holder.txtStatus.setBackgroundResource(0);
        }
        //显示计划类型
        holder.txtVisitFrequency.setText(vwM.getVw_VisitPlanDisplayName());


        // Copied into a final local so the dialog listener can reach it. A reused row hid it for
        // the item deleted from it, so it is shown again for this item.
        final LinearLayout lineDelete=holder.lineDelete;
        lineDelete.setVisibility(View.VISIBLE);

        // A new listener is set on each bind, so a reused row's button acts on the position bound
        // most recently.
        holder.btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(context).setMessage(R.string.msg_delete_alert)
                        .setPositiveButton(R.string.btn_confirm,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        DeleteVisitWarnTask deleteVisitWarnTask = new DeleteVisitWarnTask(context, HttpUrlTools.DELETE_VISIT_WARN);
                                        // The item is read again from vwList when the dialog is
                                        // confirmed, and it is recorded in the task before the
                                        // removal below so it can be restored.
                                        deleteVisitWarnTask.addPostData("planSn", vwList.get(position).getvw_SN());
                                        deleteVisitWarnTask.removedItem = vwList.get(position);
                                        deleteVisitWarnTask.removedPosition = position;
                                        // The task is started before the local removal. Its result
                                        // only ever re-adds the item and never removes it.
                                        deleteVisitWarnTask.execute();
                                        vwList.remove(position);
                                        Adapter_DC02.this.notifyDataSetChanged();
                                        lineDelete.setVisibility(View.GONE);
                                    }
                                }).setNegativeButton(R.string.btn_cancel, null).show();
            }
        });

        return convertView;
    }

    final class ViewHolder {
        TextView txtVisitItem;
        TextView txtDiseaseContent;
        TextView txtWarnDate;
        TextView txtStatus;
        TextView txtVisitFrequency;
        ImageView btnDetail;
        ImageButton btnDelete;
        LinearLayout lineDelete;
    }


    /**
     * Carries the removed entry and its index so that onPostExecute can undo the local delete.
     */
    class DeleteVisitWarnTask extends BaseAsyncTask {

        VisitWarnEntity removedItem;
        int removedPosition;

        public DeleteVisitWarnTask(Context c, String url) {

            super(c, url);
        }

        @Override
        protected void onPostExecute(Object result) {
            ResponseCommon returnValue = (ResponseCommon) result;
            // An "OK" result keeps the removal as it is. A null result or any other value leads to
            // the restore branch.
            if (returnValue != null && "OK".equals(returnValue.getResult())) {

            } else if (removedItem != null) {
                // The index is clamped because the list may have shrunk meanwhile. For example, an
                // item removed at position 5 while the list now holds 3 goes back at index 3, the
                // end.
                vwList.add(Math.min(removedPosition, vwList.size()), removedItem);
                notifyDataSetChanged();
            }
        }
    }
}
