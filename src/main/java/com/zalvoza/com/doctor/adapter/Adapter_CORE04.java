/*
 * Fills the picker grid from CustomGallery items and keeps the tick state on the items themselves.
 * A tap handler calls changeSelection, which flips the item's flag and refreshes the grid;
 * getSelected later collects the ticked items for the caller.
 */
package com.zalvoza.com.doctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalvoza.com.doctor.R;
import com.zalvoza.com.doctor.custom.ImageLoaderHelper;
import com.zalvoza.com.doctor.models.CustomGallery;

import java.util.ArrayList;

/**
 * Picture cells of the multi-picture picker (Activity_CORE05). A cell shows the local picture and,
 * when it is ticked, the tick mark.
 */
public class Adapter_CORE04 extends BaseCustomerAdapter<CustomGallery> {

    public Adapter_CORE04(Context context, ArrayList<CustomGallery> dataSource) {
        super(context);
        setDataSource(dataSource);
    }

    /**
     * Ticks or unticks the picture at position.
     */
    public void changeSelection(int position) {
        // The flag lives on the item, not on the cell, so it survives scrolling and view
        // recycling.
        CustomGallery gallery = m_DataSource.get(position);
        gallery.isSeleted = !gallery.isSeleted;
        notifyDataSetChanged();
    }

    /**
     * The ticked pictures, in list order.
     */
    public ArrayList<CustomGallery> getSelected() {
        // Builds a new list on each call that holds the same item objects; with nothing ticked it
        // is empty, not null.
        ArrayList<CustomGallery> selected = new ArrayList<CustomGallery>();
        for (CustomGallery gallery : m_DataSource) {
            if (gallery.isSeleted) {
                selected.add(gallery);
            }
        }
        return selected;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(m_Context).inflate(R.layout.itemlist_core04, null);
            holder = new ViewHolder();
            holder.imgQueue = (ImageView) convertView.findViewById(R.id.imgQueue);
            holder.imgQueueMultiSelected = (ImageView) convertView.findViewById(R.id.imgQueueMultiSelected);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        CustomGallery gallery = m_DataSource.get(position);
        ImageLoaderHelper.displayImage(m_Context, "file://" + gallery.sdcardPath, holder.imgQueue);
        // Set in both cases because a recycled cell may still show the tick of the picture it held
        // before.
        holder.imgQueueMultiSelected.setVisibility(gallery.isSeleted ? View.VISIBLE : View.GONE);
        return convertView;
    }

    /**
     * Holds the cell's two views in the row's tag, so findViewById runs once per cell.
     */
    class ViewHolder {
        ImageView imgQueue;
        ImageView imgQueueMultiSelected;
    }
}
