/*
 * Binds one row per letter section, each row showing the letter and a grid of the entities stored
 * under that letter. Rows are indexed through positionLetters, and each letter is the key into
 * listmap. getCount uses the map's size, so positionLetters must list exactly one letter per map
 * key in display order.
 */
package com.zalvoza.com.doctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvoza.com.doctor.R;
import com.zalvoza.com.doctor.custom.CustomerGridview;
import com.zalvoza.com.doctor.models.ResponseEntity;

import java.util.ArrayList;
import java.util.HashMap;

public class Adapter_DD01 extends BaseAdapter {
    private HashMap<String, ArrayList<ResponseEntity>> listmap;
    private ArrayList<String> positionLetters;
    private Context context;
    private LayoutInflater inflater;

    /**
     * Replaces only the map and leaves positionLetters and the view as they are.
     */
    public void setListMap(HashMap<String, ArrayList<ResponseEntity>> lm)
    {
        listmap = lm;
    }
    /**
     * The Boolean argument is accepted but not stored; this constructor matches the three-argument
     * one.
     */
    public Adapter_DD01(Context context,HashMap<String, ArrayList<ResponseEntity>>returnDataList,Boolean isShowLetter,ArrayList<String> source) {
        this.context=context;
        this.listmap=returnDataList;
        this.positionLetters=source;
    }

    public Adapter_DD01(Context context,HashMap<String, ArrayList<ResponseEntity>>returnDataList,ArrayList<String> source) {
        this.context=context;
        this.listmap=returnDataList;
        this.positionLetters=source;
    }

    public int getCount() {
        return listmap.size();
    }

    public Object getItem(int position) {
        return listmap.get(positionLetters.get(position));
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Swaps both the map and the letter order together, keeping them in step. No notification is
     * sent here.
     */
    public void setDataSource(HashMap<String, ArrayList<ResponseEntity>> map,ArrayList<String >positionLetters){
        listmap=map;
        this.positionLetters=positionLetters;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        if (view == null) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.itemlist_dd01, null);
            viewHolder = new ViewHolder();
            viewHolder.lblLetter = (TextView) view.findViewById(R.id.letter);
            viewHolder.gridPatient = (CustomerGridview) view.findViewById(R.id.gridPatient);
            view.setTag(viewHolder);
        }else
        {
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.lblLetter.setText(positionLetters.get(position));
        // A fresh grid adapter is built on every bind, because a reused row may now stand for a
        // different letter.
        Adapter_DD01_GridView grid_adapter = new Adapter_DD01_GridView(context,listmap.get(positionLetters.get(position)));
        viewHolder.gridPatient.setAdapter(grid_adapter);
        viewHolder.gridPatient.setExpanded(true);
        return view;
    }

    class ViewHolder {
        TextView lblLetter;
        CustomerGridview gridPatient;
    }
}
