/*
 * Lists approval rows with a doctor photo, name, workplace, a status line and a button whose text
 * and color follow COLUMN5. Tapping the button asks for confirmation, then sends COLUMN1 and the
 * current COLUMN5 to the approve-status endpoint in a BaseAsyncTask. On an "OK" result the adapter
 * replaces its list with the returned approve list and redraws; otherwise it shows the server's
 * error in a toast. Row views are reused through a ViewHolder held in the view tag.
 */
package com.zalvoza.com.doctor.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvoza.com.doctor.BatonCore.BaseAsyncTask;
import com.zalvoza.com.doctor.R;
import com.zalvoza.com.doctor.custom.ImageLoaderHelper;
import com.zalvoza.com.doctor.models.ResponseCommon;
import com.zalvoza.com.doctor.models.ResponseEntity;
import com.zalvoza.com.doctor.tools.HttpUrlTools;

import java.util.ArrayList;

public class Adapter_DF19 extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;

    private ArrayList<ResponseEntity> dataList;

    public Adapter_DF19(Context context, ArrayList<ResponseEntity> dataList) {
        this.context = context;
        this.dataList = dataList;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return this.dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return this.dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.listitem_df19, null);

            holder.imageDoctor = (ImageView) convertView.findViewById(R.id.imageDoctor);
            holder.lblStatus = (TextView) convertView.findViewById(R.id.lblStatus);
            holder.lblBtnStatus = (TextView) convertView.findViewById(R.id.lblBtnStatus);
            holder.lblDoctorName = (TextView) convertView.findViewById(R.id.lblDoctorName);
            holder.lblWorkPlaceName = (TextView) convertView.findViewById(R.id.lblWorkPlaceName);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ResponseEntity responseEntity = dataList.get(position);

        // A COLUMN7 containing "Default" gets the built-in icon; other rows load BASE_DOMAIN
        // joined directly to COLUMN4.
        if (!responseEntity.getCOLUMN7().contains("Default")) {
            ImageLoaderHelper.displayImage(context, HttpUrlTools.BASE_DOMAIN + responseEntity.getCOLUMN4(), holder.imageDoctor);
        } else {
            holder.imageDoctor.setImageResource(R.drawable.icon_patient_default);
        }

        holder.lblDoctorName.setText(responseEntity.getCOLUMN2());
        holder.lblWorkPlaceName.setText(responseEntity.getCOLUMN3());

        // COLUMN5 selects one of three sets. "1" gives txt_df19_01, btn_df19_01 and color_df19_02,
        // and "2" gives the _02 texts with color_df19_01. Any other value, including a blank,
        // gives the _03 texts and color_df19_03.
        holder.lblStatus.setText(responseEntity.getCOLUMN5().equals("1") ? R.string.txt_df19_01 : (responseEntity.getCOLUMN5().equals("2") ? R.string.txt_df19_02 : R.string.txt_df19_03));
        holder.lblBtnStatus.setText(responseEntity.getCOLUMN5().equals("1") ? R.string.btn_df19_01 : (responseEntity.getCOLUMN5().equals("2") ? R.string.btn_df19_02 : R.string.btn_df19_03));
        holder.lblBtnStatus.setBackgroundColor(responseEntity.getCOLUMN5().equals("1") ? getColor(R.color.color_df19_02) : (responseEntity.getCOLUMN5().equals("2") ? getColor(R.color.color_df19_01) : getColor(R.color.color_df19_03)));

        // A new listener is set on every bind so that a recycled button acts on the row it now
        // shows, captured through the final responseEntity.
        holder.lblBtnStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnChangeStatus(responseEntity);

            }
        });
        return convertView;
    }

    private void btnChangeStatus(final ResponseEntity responseEntity) {
        // The dialog names the action with the same button text the row shows, so both places must
        // keep the same COLUMN5 mapping.
        String strChangedText = context.getString(responseEntity.getCOLUMN5().equals("1") ? R.string.btn_df19_01 : (responseEntity.getCOLUMN5().equals("2") ? R.string.btn_df19_02 : R.string.btn_df19_03));
        new AlertDialog.Builder(context).setMessage("您确认要" + strChangedText + "吗?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The request sends the row's current COLUMN5 unchanged, so a row in state "2"
                // sends status=2 along with approvedId taken from COLUMN1.
                new BaseAsyncTask(context, HttpUrlTools.MODIFY_APPROVESTATUS + "?approvedId=" + responseEntity.getCOLUMN1() + "&status=" + responseEntity.getCOLUMN5(), ResponseCommon.class) {
                    @Override
                    protected void onPostExecute(Object response) {
                        // A null response does nothing. A result other than "OK" keeps the old
                        // list and toasts getError().
                        if (response != null) {
                            ResponseCommon myResponse = (ResponseCommon) response;
                            if ("OK".equals(myResponse.getResult())) {
                                // The whole list is swapped for the server's approve list, so the
                                // adapter stops sharing the list passed to the constructor.
                                dataList = myResponse.getApproveList();
                                notifyDataSetChanged();
                            } else {
                                Toast.makeText(context, myResponse.getError(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }.execute();
            }
        }).setNegativeButton("取消", null).show();

    }

    /**
     * Resolves a color resource id to its ARGB value through the context's resources.
     */
    private int getColor(int i) {
        return context.getResources().getColor(i);
    }

    static class ViewHolder {
        ImageView imageDoctor;
        TextView lblDoctorName;
        TextView lblWorkPlaceName;
        TextView lblStatus;
        TextView lblBtnStatus;
    }
}
