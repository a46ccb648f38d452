/*
 * Shows one list row per ResponseEntity: the organisation name as text and the QR code picture
 * fetched from the server. Rows are recycled by the list, so each getView call rewrites both views
 * for the entity at that position.
 */
package com.zalvoza.com.doctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvoza.com.doctor.R;
import com.zalvoza.com.doctor.custom.ImageLoaderHelper;
import com.zalvoza.com.doctor.models.ResponseEntity;
import com.zalvoza.com.doctor.tools.HttpUrlTools;

import java.util.ArrayList;

/**
 * Organisations of the assistant with their booking QR code: COLUMN3 is the organisation name
 * (COLUMN2 its id, see Activity_DR01), COLUMN4 the path of the QR code picture on the server.
 */
public class Adapter_AF02 extends BaseCustomerAdapter<ResponseEntity> {

    /**
     * The rows are handed to the base adapter, and getView reads them back through m_DataSource.
     */
    public Adapter_AF02(Context context, ArrayList<ResponseEntity> dataSource) {
        super(context);
        setDataSource(dataSource);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated only when the list offers no recycled view; its two views are
        // looked up once and kept in the row's tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(m_Context).inflate(R.layout.itemlist_af02, null);
            holder = new ViewHolder();
            holder.lblOrgName = (TextView) convertView.findViewById(R.id.lblOrgName);
            holder.barcode = (ImageView) convertView.findViewById(R.id.barcode);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ResponseEntity entity = m_DataSource.get(position);
        holder.lblOrgName.setText(entity.getCOLUMN3());
        // The picture address is the server base plus COLUMN4, so COLUMN4 must be a path relative
        // to that base.
        ImageLoaderHelper.displayImage(m_Context, HttpUrlTools.BASE_DOMAIN + entity.getCOLUMN4(), holder.barcode);
        return convertView;
    }

    class ViewHolder {
        TextView lblOrgName;
        ImageView barcode;
    }
}
