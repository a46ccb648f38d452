/*
 * Lists published items, each with a date, content text and a thumbnail loaded from the server.
 * getView reuses rows through a ViewHolder in the view tag and cuts the date at its last ':'. It
 * loads the thumbnail only when the path differs from the one stored on the ImageView. The date
 * comes from COLUMN2, the content from COLUMN6 and the thumbnail path from COLUMN4.
 */
package com.zalvoza.com.doctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvoza.com.doctor.R;
import com.zalvoza.com.doctor.custom.ImageLoaderHelper;
import com.zalvoza.com.doctor.models.ResponseEntity;
import com.zalvoza.com.doctor.tools.HttpUrlTools;

import java.util.ArrayList;

public class Adapter_DF15 extends BaseAdapter {
    private Context m_Context;
    private ArrayList<ResponseEntity> m_Data;

    public Adapter_DF15(Context context, ArrayList<ResponseEntity> data) {
        this.m_Context = context;
        this.m_Data = data;
    }

    @Override
    public int getCount() {
        return m_Data.size();
    }

    @Override
    public Object getItem(int position) {
        return this.m_Data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // The inflater is fetched from the context each time a new row is made. Recycled rows take
        // their holder from the tag instead.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            final LayoutInflater inflater = (LayoutInflater) m_Context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(
                    R.layout.itemlist_df15, null);
            viewHolder.lblPublishContent = (TextView) convertView.findViewById(R.id.lblPublishContent);
            viewHolder.lblPublishDate = (TextView) convertView.findViewById(R.id.lblPublishDate);
            viewHolder.imageThumb = (ImageView) convertView.findViewById(R.id.imageViewThumb);
            viewHolder.btnDelete = (ImageButton) convertView.findViewById(R.id.btnDelete);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Drops everything from the last ':' on, so "12:05:09" shows as "12:05". With no ':',
        // lastIndexOf gives -1 and substring throws; a null COLUMN2 also throws. In either case
        // the catch shows the raw COLUMN2.
        try {
            String strPublishDate = m_Data.get(position).getCOLUMN2();
            viewHolder.lblPublishDate.setText(strPublishDate.substring(0, strPublishDate.lastIndexOf(":")));
        } catch (Exception e) {
            viewHolder.lblPublishDate.setText(m_Data.get(position).getCOLUMN2());
        }
        viewHolder.lblPublishContent.setText(m_Data.get(position).getCOLUMN6());

        // The tag holds the path last requested for this ImageView, so rebinding it to the same
        // path skips the request. Unlike Adapter_DF14, a "/" is inserted between
        // BASE_DOMAIN and COLUMN4.
        if (viewHolder.imageThumb.getTag() == null
                || !viewHolder.imageThumb.getTag().equals(m_Data.get(position).getCOLUMN4())) {
            ImageLoaderHelper.displayImage(m_Context, HttpUrlTools.BASE_DOMAIN + "/" + m_Data.get(position).getCOLUMN4(), viewHolder.imageThumb);
            // Storing the path after the request is what lets the check above skip the reload when
            // this recycled view is bound to the same path again.
            viewHolder.imageThumb.setTag(m_Data.get(position).getCOLUMN4());
        }

        return convertView;
    }

    class ViewHolder {
        TextView lblPublishDate;
        TextView lblPublishContent;
        ImageView imageThumb;
        ImageButton btnDelete;
    }
}
