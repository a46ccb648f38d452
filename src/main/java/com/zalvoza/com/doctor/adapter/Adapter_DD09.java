/*
 * Builds a letter-grouped list. Each itemlist_dd09 row shows one letter from m_PositionLetters and
 * a nested ListView of that letter's entries from m_Data, drawn by a fresh Adapter_DD0901. Tapping
 * a nested entry flips its COLUMN3 selection flag in the shared map, reloads that nested list and
 * reports the entry's COLUMN1 and new flag to Activity_DD09.refreshData. The map and the letter
 * list are held by reference, so the caller edits them and then calls setDataSource to redraw.
 */
package com.zalvoza.com.doctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvoza.com.doctor.Activity.Activity_DD09;
import com.zalvoza.com.doctor.R;
import com.zalvoza.com.doctor.models.ResponseEntity;
import com.zalvoza.com.doctor.tools.Utility;

import java.util.ArrayList;
import java.util.HashMap;

public class Adapter_DD09 extends BaseAdapter {

    class ViewHolder {
        TextView lblLetter;
        ListView lvSubItems;
    }

    private Context m_Context;
    private ArrayList<String> m_PositionLetters;
    /**
     * Keyed by the letters in m_PositionLetters; a row looks up its entries with the letter at its
     * position.
     */
    private HashMap<String, ArrayList<ResponseEntity>> m_Data;
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        }
    };

    public Adapter_DD09(Context context, HashMap<String, ArrayList<ResponseEntity>> data, ArrayList<String> positionLetters) {
        super();
        this.m_Context = context;
        this.m_Data = data;
        this.m_PositionLetters = positionLetters;
    }

    /**
     * Leaves m_Data null, so no entries are pushed to the nested lists and taps in them do
     * nothing.
     */
    public Adapter_DD09(Context context, ArrayList<String> positionLetters) {
        super();
        this.m_Context = context;
        this.m_PositionLetters = positionLetters;
    }

    @Override
    public int getCount() {
        return m_PositionLetters.size();
    }

    @Override
    public Object getItem(int position) {
        return m_PositionLetters.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Takes no data and only redraws, after the caller has edited the map or letter list held
     * here.
     */
    public void setDataSource() {
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(m_Context).inflate(R.layout.itemlist_dd09, null);
            viewHolder = new ViewHolder();
            viewHolder.lblLetter = (TextView) convertView.findViewById(R.id.lblLetter);
            viewHolder.lvSubItems = (ListView) convertView.findViewById(R.id.lvSubItems);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // A new nested adapter is made on every bind, so a recycled row never keeps another
        // letter's entries.
        final Adapter_DD0901<ResponseEntity> adapter =  new Adapter_DD0901<>(m_Context);
        viewHolder.lvSubItems.setAdapter(adapter);
        viewHolder.lvSubItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int positionSub, long id) {
                if(m_Data!=null){
                    // 切换选中状态
                    String InnerState="1";
                    // Toggle rule: a null or "0" flag becomes "1" and any other value becomes "0".
                    // This matches the tick rule in Adapter_DD0901, so "1" shows as selected.
                    if(m_Data.get(m_PositionLetters.get(position)).get(positionSub).getCOLUMN3()!=null&&!m_Data.get(m_PositionLetters.get(position)).get(positionSub).getCOLUMN3().equals("0")){
                        InnerState="0";
                    }
                    // The entity in the map is changed in place, then the same list is set on the
                    // nested adapter again so its tick redraws. The report below casts m_Context
                    // to Activity_DD09.
                    m_Data.get(m_PositionLetters.get(position)).get(positionSub).setCOLUMN3(InnerState);
                    adapter.setDataSource(m_Data.get(m_PositionLetters.get(position)));
                    ((Activity_DD09)m_Context).refreshData(m_Data.get(m_PositionLetters.get(position)).get(positionSub).getCOLUMN1(),InnerState);
                }

            }
        });
        // Without m_Data the nested adapter gets no entries here.
        if (m_Data != null) {
            adapter.setDataSource(m_Data.get(m_PositionLetters.get(position)));
        }
        adapter.notifyDataSetChanged();
        // Runs after the nested adapter has this letter's entries and has been notified, so it
        // works on the current rows.
        Utility.setListViewHeightBasedOnChildren(viewHolder.lvSubItems);
        viewHolder.lblLetter.setText(m_PositionLetters.get(position));
        return convertView;
    }
}
