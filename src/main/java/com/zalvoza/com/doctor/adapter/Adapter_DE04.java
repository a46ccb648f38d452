/*
 * Shows a list of hospitals, each with a toggle, where the toggles act as a single choice stored
 * in each record's COLUMN4 ("1" selected, "0" not). The click handler updates COLUMN4 across the
 * shared data source and then calls notifyDataSetChanged. As a result, the next bind sets each
 * toggle from the data rather than from its own checked state.
 */
package com.zalvoza.com.doctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zalvoza.com.doctor.R;
import com.zalvoza.com.doctor.models.ResponseEntity;

public class Adapter_DE04<T extends ResponseEntity> extends BaseCustomerAdapter<T> {

	public Adapter_DE04(Context context) {
		super(context);
	}

	@Override
	public ResponseEntity getItem(int position) {
		return m_DataSource.get(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater)m_Context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.itemlist_de04, null);
			viewHolder = new ViewHolder();
			viewHolder.lblHospitalName = (TextView) convertView.findViewById(R.id.lblHospitalName);
			viewHolder.tgb_Authority = (ToggleButton) convertView.findViewById(R.id.tgb_Authority);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.lblHospitalName.setText(m_DataSource.get(position).getCOLUMN2());
		// COLUMN4 must be non-null; only "1" checks the toggle.
		if(m_DataSource.get(position).getCOLUMN4().equals("1")){
			viewHolder.tgb_Authority.setChecked(true);
		}else{
			viewHolder.tgb_Authority.setChecked(false);
		}

		viewHolder.tgb_Authority.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
                //抽取上次点击的
                String lastTimeSelectedId = "";
                for (ResponseEntity entity : m_DataSource) {
                    if(entity.getCOLUMN4().equals("1")){
                        entity.setCOLUMN4("0");
                        lastTimeSelectedId = entity.getCOLUMN1();
                        break;
                    }
                }

				// The second loop updates the first record whose id matches the clicked one.
				// Example: A is "1" and B is "0". Clicking B clears A, then finds B at "0" and
				// different from A, so B becomes "1". Clicking A clears A and records its id, and
				// the id match keeps A at "0", leaving nothing selected.
				for (ResponseEntity entity : m_DataSource) {
					if(entity.getCOLUMN1().equals(m_DataSource.get(position).getCOLUMN1())){
						//点击相同，表示取消
						if((!m_DataSource.get(position).getCOLUMN4().equals("0") && m_DataSource.get(position).getCOLUMN4() != null) || lastTimeSelectedId.equals(m_DataSource.get(position).getCOLUMN1())){
							entity.setCOLUMN4("0");
						}else{//点击不同，表示选中
							entity.setCOLUMN4("1");
						}
						notifyDataSetChanged();
						break;
					}

				}
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView lblHospitalName;
		ToggleButton tgb_Authority;
	}

}
