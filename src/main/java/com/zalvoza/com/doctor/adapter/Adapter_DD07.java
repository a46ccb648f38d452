/*
 * Lists follow-up requests from itemlist_dd07, one row per ResponseEntity with a date, disease
 * text, item type and visit text. setDataSource copies the given entries into the adapter's own
 * list and redraws, so the adapter never holds the caller's list. Rows are recycled without a
 * holder, so each bind repeats the findViewById lookups.
 */
package com.zalvoza.com.doctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zalvoza.com.doctor.Activity.Activity_DC04;
import com.zalvoza.com.doctor.R;
import com.zalvoza.com.doctor.models.ResponseEntity;

import java.util.ArrayList;

/**
 * 申请随诊
 */
public class Adapter_DD07 extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    /**
     * Owned by the adapter and never replaced; setDataSource only clears and refills it.
     */
    protected ArrayList<ResponseEntity> list = new ArrayList<ResponseEntity>();

    public Adapter_DD07(Context applyOncliackItem) {
        this.context = applyOncliackItem;
    }

    /**
     * Stores the activity as the Context used to inflate rows, the same as the Context constructor
     * does.
     */
    public Adapter_DD07(Activity_DC04 todayItemOnclick) {
        this.context = todayItemOnclick;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Clear then addAll replaces all rows; an empty input leaves an empty list and getCount
     * returns 0.
     */
    public void setDataSource(ArrayList<ResponseEntity> vector) {
        list.clear();
        list.addAll(vector);
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        if (convertView == null) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // 初始化布局
            convertView = inflater.inflate(R.layout.itemlist_dd07, null);
        }

        final ImageButton btnDelete = (ImageButton) convertView.findViewById(R.id.btnDelete);
        TextView lblName = (TextView) convertView.findViewById(R.id.apply_item_kz_date);
        TextView lblDisease = (TextView) convertView.findViewById(R.id.apply_item_disease_nr);
        TextView lblType = (TextView) convertView.findViewById(R.id.apply_item_kzxm);
        TextView lblVist = (TextView) convertView.findViewById(R.id.apply_item_kz_type);

        // When COLUMN5 is "0" the type label shows COLUMN15; otherwise it shows COLUMN6. A null
        // COLUMN5 throws here.
        if (list.get(position).getCOLUMN5().equals("0")) {
            lblType.setText(list.get(position).getCOLUMN15());
        } else {
            lblType.setText(list.get(position).getCOLUMN6());
        }

        lblName.setText(list.get(position).getCOLUMN2());
        lblDisease.setText(list.get(position).getCOLUMN7());
        lblVist.setText(list.get(position).getCOLUMN4());

        return convertView;
    }
}
