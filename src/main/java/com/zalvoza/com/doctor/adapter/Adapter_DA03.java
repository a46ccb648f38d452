/*
 * Shows patients grouped by the first pinyin letter of their names: each outer row is one key from
 * the key list. getView collects every patient whose name's first pinyin equals that key into a
 * nested Adapter_DA0301 list. The nested ListView's height is then set from its children so all of
 * them show inside the outer row. updateReceiptList replaces keys and patients together and
 * refreshes.
 */
package com.zalvoza.com.doctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvoza.com.doctor.R;
import com.zalvoza.com.doctor.models.PatientEntity;
import com.zalvoza.com.doctor.tools.Utility;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class Adapter_DA03 extends BaseAdapter {
    private LayoutInflater inflater;
    private List<PatientEntity> responseEntities;
    private Context context;
    private ArrayList<String> m_keyIndex;
    private Gson gson;
    /**
     * Passed on unchanged to every nested Adapter_DA0301.
     */
    private Boolean m_IsFromVisitWarnPage=false;

    public Adapter_DA03(Context context, List<PatientEntity> responseEnitities, Boolean isFromVisitWarnPage, ArrayList<String> keyIndex) {
        this.inflater = LayoutInflater.from(context);
        this.responseEntities = responseEnitities;
        this.context = context;
        this.m_IsFromVisitWarnPage = isFromVisitWarnPage;
        // The key list is cloned as a shallow copy, so later changes to the caller's list do not
        // alter the rows; the patient list is not copied, and updateReceiptList clears and refills
        // the caller's own list.
        this.m_keyIndex = (ArrayList<String>)keyIndex.clone();
        this.gson = new Gson();
    }

    @Override
    public int getCount() {

        // One row per key, not per patient; keys A and Z over 40 patients give two rows.
        return this.m_keyIndex.size();
    }

    @Override
    public String getItem(int position) {
        return this.m_keyIndex.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void updateReceiptList(List<PatientEntity> newItems,ArrayList<String> keys) {
        this.m_keyIndex.clear();
        this.m_keyIndex.addAll(keys);
        this.responseEntities.clear();
        this.responseEntities.addAll(newItems);
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.itemlist_da03, null);
        }

        final PatientEntity responseEntity = responseEntities.get(position);
        final String patientNickName = responseEntity.getPatientName();
        final String patientPhone = responseEntity.getPatientPhone();

        TextView lblLetter = (TextView) convertView.findViewById(R.id.lblLetter);
        TextView lblPatientPhone = (TextView) convertView.findViewById(R.id.lblPatientPhone);
        lblLetter.setText(patientNickName);
        // The header ends up showing the key, overwriting the name set on the line above.
        lblLetter.setText(this.m_keyIndex.get(position));

        // 按拼音首字母筛选本组患者
        ListView listView = (ListView)convertView.findViewById(R.id.listView);
        ArrayList<PatientEntity> arrayList = new ArrayList<PatientEntity>();
        // Every row scans all patients, so binding cost grows with the number of keys times the
        // number of patients.
        for(PatientEntity entities :  responseEntities){
            if( Utility.getFirstPinYin(entities.getPatientName()).equals(this.m_keyIndex.get(position))){
                arrayList.add(entities);
            }
        }
        Adapter_DA0301 adapter_da0301 = new Adapter_DA0301(context, arrayList,m_IsFromVisitWarnPage);

        listView.setAdapter(adapter_da0301);
        Utility.setListViewHeightBasedOnChildren(listView);

        return convertView;
    }

    public static final String PATIENT_INFO = "MY_PATIENT_TRANSFER";
}
