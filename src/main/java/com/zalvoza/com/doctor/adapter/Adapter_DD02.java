/*
 * Binds patient rows for a ListView, one row from itemlist_dd02 for each ResponseEntity, with a
 * photo, name, phone and two marker icons. The adapter keeps the list passed to its constructor
 * and reads it by position on every getView call. updateReceiptList refills that same list in
 * place and asks the view to redraw. Row views are recycled through a ViewHolder stored as the
 * view's tag, so every bind sets each shown field again.
 */
package com.zalvoza.com.doctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvoza.com.doctor.Interface.WebServiceInterface;
import com.zalvoza.com.doctor.R;
import com.zalvoza.com.doctor.custom.ImageLoaderHelper;
import com.zalvoza.com.doctor.models.ResponseEntity;
import com.zalvoza.com.doctor.tools.HttpUrlTools;

import java.util.ArrayList;
import java.util.List;

public class Adapter_DD02 extends BaseAdapter implements WebServiceInterface {

    private LayoutInflater inflater;
    private Context context;
    private ArrayList<ResponseEntity> listmap;

    public Adapter_DD02(Context context, ArrayList<ResponseEntity> returnDataList) {
        this.context = context;
        // The list is kept by reference, not copied, so updateReceiptList below also changes the
        // caller's list.
        listmap = returnDataList;
    }

    @Override
    public int getCount() {
        return listmap.size();
    }

    @Override
    public Object getItem(int position) {
        return listmap.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Empties the held list, copies every entry of newlist into it and notifies the view, so
     * getCount and getView see only the new rows.
     */
    public void updateReceiptList (List<ResponseEntity> newlist) {
        listmap.clear();
        listmap.addAll(newlist);
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final ViewHolder holder;
        // A new row is inflated and its child views are looked up once; a recycled row reuses the
        // ViewHolder taken from its tag.
        if (convertView == null) {
            inflater =(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // 初始化布局
            convertView = inflater.inflate(R.layout.itemlist_dd02, null);

            holder = new ViewHolder();
            holder.lblPatientName = (TextView) convertView.findViewById(R.id.patient_item_name);
            holder.lblPatientPhone = (TextView) convertView.findViewById(R.id.lblPatientPhone);
            holder.lblNextVisit = (TextView) convertView.findViewById(R.id.lblNextVisit);
            holder.lblPatientVisit = (TextView) convertView.findViewById(R.id.lblPatientVisit);
            holder.lblNextVisitTitle = (TextView) convertView.findViewById(R.id.lblNextVisitTitle);
            holder.imageView = (ImageView) convertView.findViewById(R.id.patient_image);
            holder.imageViewFans = (ImageView) convertView.findViewById(R.id.imageFans);
            holder.imageViewFocus = (ImageView) convertView.findViewById(R.id.imageFocus);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Clearing the background on each bind keeps a recycled row from showing a background that
        // was set earlier.
        holder.lblPatientVisit.setBackground(null);
        // The photo URL is BASE_DOMAIN, then a slash, then the path from COLUMN14.
        ImageLoaderHelper.displayImage(context,HttpUrlTools.BASE_DOMAIN+"/"+listmap.get(position).getCOLUMN14(),holder.imageView);
        // 从列表中获取数据
        holder.lblPatientName.setText(listmap.get(position).getCOLUMN12());
        holder.lblPatientPhone.setText(listmap.get(position).getCOLUMN4());

        // Each marker icon shows only when its column is exactly "9": COLUMN13 for the focus icon,
        // COLUMN10 for the fans icon. Any other value makes it INVISIBLE, so it keeps its space in
        // the row. A null value throws here, because equals is called on it.
        if (listmap.get(position).getCOLUMN13().equals("9")) {
            holder.imageViewFocus.setVisibility(View.VISIBLE);
        } else {
            holder.imageViewFocus.setVisibility(View.INVISIBLE);
        }

        // 标注是否有新粉丝
        if (listmap.get(position).getCOLUMN10().equals("9")) {
            holder.imageViewFans.setVisibility(View.VISIBLE);
        } else {
            holder.imageViewFans.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    enum Direction {
        LEFT, RIGHT;
    }

    /**
     * Holds the looked-up child views of one row, so findViewById runs only when the row is first
     * inflated.
     */
    class ViewHolder {
        TextView lblPatientName, lblPatientPhone, lblNextVisit, lblPatientVisit, lblNextVisitTitle;
        ImageView imageView, imageViewFans, imageViewFocus;
        LinearLayout lineNextVisit;
    }

    @Override
    public void webServiceCallBack(Object resultText) {
    }
}
