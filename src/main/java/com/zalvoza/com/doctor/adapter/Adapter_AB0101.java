/*
 * Renders the morning bookings of one day as rows showing a time range, a clinic item label and
 * the patient name. When clickable, tapping a row starts Activity_AB02 for a result and passes
 * that row's PatientEntity. Both constructors cast the Context to Fragment_AB01.FragmentInterface,
 * and the click path casts it to Activity, so the host must be both.
 */
package com.zalvoza.com.doctor.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvoza.com.doctor.Activity.Activity_AB02;
import com.zalvoza.com.doctor.Activity.Fragment_AB01;
import com.zalvoza.com.doctor.Interface.AbstractBookListAdapter;
import com.zalvoza.com.doctor.R;
import com.zalvoza.com.doctor.models.PatientEntity;
import com.zalvoza.com.doctor.models.ResponseEntity;

import java.util.List;

public class Adapter_AB0101 extends AbstractBookListAdapter {
	private LayoutInflater inflater;
	public static final String TRANSFER_DATA_KEY = "PATIENT_INFO";
	private Boolean m_ClickAble = true;
	private ResponseEntity bookDetail;

	/**
	 * Leaves m_ClickAble at its default of true.
	 */
	public Adapter_AB0101(Context context, List<PatientEntity> workDayData) {
		super(context, workDayData);
		bookDetail = ((Fragment_AB01.FragmentInterface) context).getPatient();
	}

	public Adapter_AB0101(Context context, List<PatientEntity> workDayData,
			Boolean bClickAble) {
		super(context, workDayData);
		m_ClickAble = bClickAble;
		bookDetail = ((Fragment_AB01.FragmentInterface) context).getPatient();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {

			inflater = LayoutInflater.from(context);

			convertView = inflater.inflate(R.layout.itemlist_ab01_0102, null);
		}

		// Entries come from the data list held by AbstractBookListAdapter and must be
		// PatientEntity objects.
		final PatientEntity p = (PatientEntity) data.get(position);

		TextView txtTime = (TextView) convertView
				.findViewById(R.id.lblBookTime);
		TextView txtClinicItem = (TextView) convertView
				.findViewById(R.id.lblClinicItem);
		TextView txtName = (TextView) convertView
				.findViewById(R.id.lblPatientName);

		txtTime.setText(p.getClinic_time_from() + "-" + p.getClinic_time_to());

		// 诊疗项目代码为0时
		if (p.getClinic_item_id().equals("0")) {

			// Shows only the item text; the else branch shows the title, two tabs, then the item
			// text.
			txtClinicItem.setText(p.getClinic_item());

		} else {

			txtClinicItem.setText(p.getClinic_item_title() + "\t\t"
					+ p.getClinic_item());
		}

		txtName.setText(p.getPatientName());

		// When not clickable, no listener is set here and the detail icon is hidden instead.
		convertView.setClickable(m_ClickAble);

		if (m_ClickAble) {

			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent gotoNewPatient = new Intent(context,
							Activity_AB02.class);

					// 传递患者的预约信息。
					gotoNewPatient.putExtra("TRANSFER_DATA_KEY", p);

					((Activity) context).startActivityForResult(gotoNewPatient,
							0xff78);

				}
			});
		} else {
			convertView.findViewById(R.id.icon_detail).setVisibility(View.GONE);
		}

		return convertView;
	}

}
