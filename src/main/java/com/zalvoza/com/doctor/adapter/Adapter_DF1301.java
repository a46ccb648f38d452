/*
 * Binds ResponseEntity rows to the itemlist_df1301 row layout and tells a SlideCutListView which
 * rows may be swiped left. Row views are cached in a ViewHolder kept in the view tag. Each bind
 * writes the name from COLUMN2, the morning and afternoon marks, and a status label driven by
 * COLUMN8. The status label is filled only when the adapter comes from the Activity_DF07
 * constructor with the show flag set. Compared with Adapter_DF07, there is no full-name field, the
 * status text keeps the layout's color, and there is no method to replace the list.
 */
package com.zalvoza.com.doctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvoza.com.doctor.Activity.Activity_DF07;
import com.zalvoza.com.doctor.Activity.Activity_DF1300;
import com.zalvoza.com.doctor.Activity.Activity_DF1301;
import com.zalvoza.com.doctor.R;
import com.zalvoza.com.doctor.custom.BaseViewHolder;
import com.zalvoza.com.doctor.custom.SlideCutListView;
import com.zalvoza.com.doctor.models.ResponseEntity;
import com.google.gson.Gson;

import java.util.ArrayList;

public class Adapter_DF1301 extends BaseAdapter implements
        AdapterView.OnItemClickListener, SlideCutListView.SlideAbleListener {
    private ArrayList<ResponseEntity> list;
    private LayoutInflater inflater;
    private Gson gson = new Gson();
    private Context context;
    /**
     * False by default, so only the Activity_DF07 constructor can turn the status label on.
     */
    private Boolean m_IsShowStatus = false;

    public Adapter_DF1301(Activity_DF07 activity, ArrayList<ResponseEntity> response, Boolean isShow) {
        this.context = activity;
        this.list = response;
        this.m_IsShowStatus = isShow;
    }

    public Adapter_DF1301(Activity_DF1300 activity, ArrayList<ResponseEntity> response) {
        this.context = activity;
        this.list = response;
    }

    public Adapter_DF1301(Activity_DF1301 activity, ArrayList<ResponseEntity> response) {
        this.context = activity;
        this.list = response;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int arg0) {
        return list.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(int arg0, View convertView, ViewGroup arg2) {
        ViewHolder viewHolder = null;
        // A new row is inflated and its looked-up views are stored in the tag. Recycled rows read
        // that holder back instead of searching again.
        if (convertView == null) {
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.itemlist_df1301, null);
            viewHolder = new ViewHolder();

            viewHolder.name = (TextView) convertView
                    .findViewById(R.id.placeitemname);
            viewHolder.lblAfternoonMark = (TextView) convertView
                    .findViewById(R.id.lblAfternoonMark);
            viewHolder.lblMorningMark = (TextView) convertView
                    .findViewById(R.id.lblMorningMark);
            viewHolder.lblVerifyStatus = (TextView) convertView
                    .findViewById(R.id.lblWorkplaceVerifyStatus);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.Position = arg0;
        // Both marks are written only when COLUMN3 is exactly "上午", else cleared. The name below is written for
        // every row.
        if (list.get(arg0).getCOLUMN3().equals("上午")) {
            // A null, empty or literal "null" value becomes "不开诊", so a COLUMN5 of "" shows "上午 -
            // 不开诊".
            String temp = list.get(arg0).getCOLUMN5();
            if (temp == null || temp.equals("") || temp.equals("null"))
                temp = "不开诊";
                viewHolder.lblMorningMark.setText(list.get(arg0).getCOLUMN3()
                    + " - " + temp);

            // The afternoon mark uses COLUMN6 as its prefix and COLUMN8 as its value, with the
            // same fallback.
            temp = list.get(arg0).getCOLUMN8();
            if (temp == null || temp.equals("") || temp.equals("null"))
                temp = "不开诊";
                viewHolder.lblAfternoonMark.setText(list.get(arg0).getCOLUMN6()
                    + " - " + temp);

        } else {
            viewHolder.lblMorningMark.setText("");
            viewHolder.lblAfternoonMark.setText("");
        }
        viewHolder.name.setText(list.get(arg0).getCOLUMN2());
        // Follows the same rule as Adapter_DF07: text appears only for "1" or "3" with the flag
        // on. Here it uses txt_verifying and txt_verify_failed and leaves the text color
        // unchanged.
        if (list.get(arg0).getCOLUMN8() != null
                && !list.get(arg0).getCOLUMN8().equals("")
                && m_IsShowStatus) {
            if (list.get(arg0).getCOLUMN8().equals("1")) {
                viewHolder.lblVerifyStatus
                        .setText(R.string.txt_verifying);
            } else if (list.get(arg0).getCOLUMN8().equals("3")) {
                viewHolder.lblVerifyStatus.setText(R.string.txt_verify_failed);
            } else {
                viewHolder.lblVerifyStatus.setText("");
            }
        } else {
            viewHolder.lblVerifyStatus.setText("");
        }

        return convertView;
    }

    class ViewHolder extends BaseViewHolder {
        TextView name;
        TextView lblVerifyStatus;
        TextView lblMorningMark;
        TextView lblAfternoonMark;
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

    }

    @Override
    public Boolean getLeftSlideAble(int position) {
        // Rows whose COLUMN8 is exactly "1" cannot be swiped left; null or any other value can.
        return !"1".equals(list.get(position).getCOLUMN8());
    }

}
