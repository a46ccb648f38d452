/*
 * Shows ResponseEntity rows in a list view, in one of two layouts chosen for the whole list by the
 * flag given to setDataSource. The history layout shows patient, doctor, booking date, date and a
 * status icon. The other layout shows a built summary line, a disease text and a date.
 * setDataSource and removeItem change the adapter's own list and then call notifyDataSetChanged,
 * so the list view asks getCount and getView again. Row views are reused, with their child views
 * cached in a ViewHolder kept in the view's tag.
 */
package com.zalvoza.com.doctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvoza.com.doctor.R;
import com.zalvoza.com.doctor.models.ResponseEntity;

import java.util.ArrayList;

public class Adapter_AA01 extends BaseCustomerAdapter {
    /**
     * The adapter's own list. setDataSource copies the caller's elements into it, so later changes
     * to the caller's list do not change what is shown until setDataSource is called again.
     */
    private ArrayList<ResponseEntity> entities;
    /**
     * One flag for every row, not one per row. Only setDataSource sets it, and getView reads it on
     * each bind.
     */
    private Boolean m_isHis;

    public Adapter_AA01(Context context) {
        super(context);
        entities = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return entities.size();
    }

    @Override
    public ResponseEntity getItem(int i) {
        return entities.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position is used as the id, so ids move down by one for every row after an item that
        // removeItem takes out.
        return i;
    }

    public void setDataSource(ArrayList<ResponseEntity> data, Boolean isHis) {
        m_isHis = isHis;
        entities.clear();
        entities.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public void removeItem(int position) {
        // Removal is by index. A position outside 0 to getCount() - 1 makes the list throw
        // IndexOutOfBoundsException.
        entities.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // Inflation and the findViewById lookups run only when there is no recycled view. A reused
        // view gets its holder back from the tag.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) m_Context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.itemlist_aa01, null);
            holder = new ViewHolder();
            holder.lblType = (TextView) view.findViewById(R.id.lblApplyType);
            holder.lblDisease = (TextView) view.findViewById(R.id.lblDiseaseContent);
            holder.lblDate = (TextView) view.findViewById(R.id.lblApplyDate);
            holder.lblStatus = (TextView) view.findViewById(R.id.icon_status);
            holder.lblPatientName = (TextView) view.findViewById(R.id.lblPatientName);
            holder.lblPatientPhone = (TextView) view.findViewById(R.id.lblPatientPhone);
            holder.lblDocName = (TextView) view.findViewById(R.id.lblBookDoc);
            holder.lblBookDate = (TextView) view.findViewById(R.id.lblBookDate);
            holder.lineBook = (LinearLayout) view.findViewById(R.id.lineBook);
            holder.lineHis = (LinearLayout) view.findViewById(R.id.lineHis);
            holder.lblHisDate = (TextView) view.findViewById(R.id.lblDate);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Visibility is set on every bind, not just at inflation, so a reused row always matches
        // the current mode.
        if (m_isHis) {
            try {
                holder.lineHis.setVisibility(View.VISIBLE);
                holder.lineBook.setVisibility(View.GONE);
            } catch (Exception e) {

            }
            holder.lblPatientName.setText(entities.get(i).getCOLUMN6());
            holder.lblPatientPhone.setText(entities.get(i).getCOLUMN7());
            holder.lblDocName.setText(entities.get(i).getCOLUMN3());
            holder.lblBookDate.setText(entities.get(i).getCOLUMN4());
            // The status code is trimmed before it is compared, so " 4 " still matches "4". "4",
            // "2" and "3" each pick an icon. Any other value clears the background, so a reused
            // row does not keep the icon of the row it showed before.
            if (entities.get(i).getCOLUMN8().trim().equals("4"))
                holder.lblStatus.setBackgroundResource(R.drawable.icon_new);
            else if (entities.get(i).getCOLUMN8().trim().equals("2"))
                holder.lblStatus.setBackgroundResource(R.drawable.icon_change);
            else if(entities.get(i).getCOLUMN8().trim().equals("3"))
                holder.lblStatus.setBackgroundResource(R.drawable.icon_delete);
            else
                holder.lblStatus.setBackground(null);
            holder.lblHisDate.setText(entities.get(i).getCOLUMN2());
        } else {
            try {
                holder.lineHis.setVisibility(View.GONE);
                holder.lineBook.setVisibility(View.VISIBLE);
            } catch (Exception e) {

            }
            // The summary joins two parts with a tab. If COLUMN2 is "0", the first part is a fixed
            // label; otherwise it is COLUMN4. If COLUMN5 is "0", the second part is a fixed label;
            // otherwise it is COLUMN9, a tab, then COLUMN12. For example, COLUMN2 "7", COLUMN4
            // "A", COLUMN5 "1", COLUMN9 "B" and COLUMN12 "C" give "A\tB\tC".
            String type = "";
            if (entities.get(i).getCOLUMN2().equals("0")) {
                type += "不指定医生\t";
            } else {
                type += entities.get(i).getCOLUMN4() + "\t";
            }
            if (entities.get(i).getCOLUMN5().equals("0"))
                type += "尽早安排";
            else
                type += entities.get(i).getCOLUMN9() + "\t" + entities.get(i).getCOLUMN12();
            holder.lblType.setText(type);
            holder.lblDisease.setText(entities.get(i).getCOLUMN8());
            holder.lblDate.setText(entities.get(i).getCOLUMN6());
        }
        return view;
    }


    /**
     * Holds the child views of one inflated row, so that binding a reused row needs no
     * findViewById calls.
     */
    class ViewHolder {
        TextView lblType, lblDisease, lblDate, lblPatientName, lblPatientPhone, lblStatus, lblDocName, lblBookDate, lblHisDate;
        LinearLayout lineBook, lineHis;
    }

}
