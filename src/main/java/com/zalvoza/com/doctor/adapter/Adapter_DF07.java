/*
 * Binds a list of ResponseEntity rows to the itemlist_df07 row layout for a ListView and tells a
 * SlideCutListView which rows may be swiped left. getView reuses each row's views through a
 * ViewHolder kept in the view tag. It then fills the name, full name, morning and afternoon marks
 * and a status label from the entity's columns. COLUMN8 serves three purposes: it is the afternoon
 * mark value, it drives the status label, and it drives the swipe rule, where "1" blocks the
 * swipe.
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

public class Adapter_DF07 extends BaseAdapter implements
        AdapterView.OnItemClickListener, SlideCutListView.SlideAbleListener {
    private ArrayList<ResponseEntity> list;
    private LayoutInflater inflater;
    private Gson gson = new Gson();
    private Context context;
    /**
     * Stays false for the Activity_DF1300 and Activity_DF1301 constructors, so rows built through
     * them always get an empty status label.
     */
    private Boolean m_IsShowStatus = false;

    /**
     * This is the only constructor that takes the show flag. The list is held by reference, so
     * later changes to it appear only after the caller calls notifyDataSetChanged.
     */
    public Adapter_DF07(Activity_DF07 activity, ArrayList<ResponseEntity> response, Boolean isShow) {
        this.context = activity;
        this.list = response;
        this.m_IsShowStatus = isShow;
    }

    public Adapter_DF07(Activity_DF1300 activity, ArrayList<ResponseEntity> response) {
        this.context = activity;
        this.list = response;
    }

    public Adapter_DF07(Activity_DF1301 activity, ArrayList<ResponseEntity> response) {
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
        // New rows are inflated without a parent and get a holder stored in their tag. Recycled
        // rows reuse that holder and skip the findViewById lookups.
        if (convertView == null) {
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.itemlist_df07, null);
            viewHolder = new ViewHolder();

            viewHolder.name = (TextView) convertView
                    .findViewById(R.id.placeitemname);
            viewHolder.lblVerifyStatus = (TextView) convertView
                    .findViewById(R.id.lblWorkplaceVerifyStatus);
            viewHolder.lblFullName = (TextView) convertView
                    .findViewById(R.id.placeitemfullname);
            viewHolder.lblMorningMark = (TextView) convertView
                    .findViewById(R.id.lblMorningMark);
            viewHolder.lblAfternoonMark = (TextView) convertView
                    .findViewById(R.id.lblAfternoonMark);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.Position = arg0;
        // Visibility is reset first because a recycled view may have hidden the full name for an
        // earlier "上午" row.
        viewHolder.lblFullName.setVisibility(View.VISIBLE);
        // Rows whose COLUMN3 is exactly "上午" hide the full name and fill both marks. A null, empty
        // or literal "null" value becomes "不开诊", so COLUMN3 "上午" with a null COLUMN5 shows "上午 -
        // 不开诊".
        if (list.get(arg0).getCOLUMN3().equals("上午")) {
            viewHolder.lblFullName.setVisibility(View.GONE);
            String temp = list.get(arg0).getCOLUMN5();
            if (temp == null || temp.equals("") || temp.equals("null"))
                temp = "不开诊";
            viewHolder.lblMorningMark.setText(list.get(arg0).getCOLUMN3()
                    + " - " + temp);

            // The afternoon mark pairs COLUMN6 as prefix with COLUMN8 as value, the same column
            // that drives the status label and the swipe rule.
            temp = list.get(arg0).getCOLUMN8();
            if (temp == null || temp.equals("") || temp.equals("null"))
                temp = "不开诊";
            viewHolder.lblAfternoonMark.setText(list.get(arg0).getCOLUMN6()
                    + " - " + temp);

        }
        viewHolder.name.setText(list.get(arg0).getCOLUMN2());
        // Set on every row, even on "上午" rows where the field was hidden above.
        viewHolder.lblFullName.setText(list.get(arg0).getCOLUMN9());
        // Status text is shown only when showing is on and COLUMN8 is non-empty, else cleared. "1" shows
        // orange txt_verifying1, "3" shows red txt_verify_failed1, and any other value clears the
        // text. The same COLUMN8 also feeds the afternoon text above.
        if (list.get(arg0).getCOLUMN8() != null
                && !list.get(arg0).getCOLUMN8().equals("")
                && m_IsShowStatus) {
            if (list.get(arg0).getCOLUMN8().equals("1")) {
                viewHolder.lblVerifyStatus
                        .setText(R.string.txt_verifying1);
                viewHolder.lblVerifyStatus.setTextColor(context.getResources().getColor(R.color.orange));
            } else if (list.get(arg0).getCOLUMN8().equals("3")) {
                viewHolder.lblVerifyStatus.setText(R.string.txt_verify_failed1);
                viewHolder.lblVerifyStatus.setTextColor(context.getResources().getColor(R.color.red));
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
        TextView lblFullName;
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

    }

    @Override
    public Boolean getLeftSlideAble(int position) {
        // Only rows whose COLUMN8 is exactly "1" are locked against a left swipe. A null COLUMN8
        // leaves the row swipeable, because "1".equals(null) is false.
        return !"1".equals(list.get(position).getCOLUMN8());
    }

    /**
     * Swaps the backing list without notifying, so the caller must call notifyDataSetChanged for
     * the ListView to redraw.
     */
    public void resetDataSource(ArrayList<ResponseEntity> response) {
        list = response;
    }
}
