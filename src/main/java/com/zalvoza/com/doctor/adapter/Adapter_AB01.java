/*
 * Shows one row per work day: the date reformatted from yyyy-MM-dd to MM/dd, the weekday text, and
 * a morning and an afternoon section, each listing that day's booking records. setDataSource loads
 * both lists and redraws the view. The Context passed in must be an Activity that implements
 * Fragment_AB01.FragmentInterface, because row binding and both add buttons cast it to read the
 * selected doctor, workplace and patient. Each add button writes that selection and a fixed time
 * slot into the day's record, then starts Activity_AB03 for a result.
 */
package com.zalvoza.com.doctor.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zalvoza.com.doctor.Activity.Activity_AB01;
import com.zalvoza.com.doctor.Activity.Activity_AB03;
import com.zalvoza.com.doctor.Activity.Fragment_AB01;
import com.zalvoza.com.doctor.R;
import com.zalvoza.com.doctor.custom.LinearLayoutAm;
import com.zalvoza.com.doctor.custom.LinearLayoutPm;
import com.zalvoza.com.doctor.models.PatientEntity;
import com.zalvoza.com.doctor.models.ResponseEntity;
import com.zalvoza.com.doctor.models.SpinnerSourceEntity;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Adapter_AB01 extends BaseAdapter {


	private LayoutInflater inflater;

	/**
	 * These view fields are reassigned on every getView call, so they only point at the row bound
	 * most recently; the click listeners read position, bookingDay and workDayData instead.
	 */
	private ImageButton btnAmAdd;
	private ImageButton btnPmAdd;

	private LinearLayoutAm lineAm;
	private LinearLayoutPm linePm;
	private TextView txtDate;
	private TextView txtWeekDay;
	/**
	 * Passed to both nested adapters, where false makes booking rows unclickable and hides their
	 * detail icon.
	 */
	private Boolean m_clickAble = true;
	/**
	 * Same values as the literals passed to getCurrentDayBookingData, which are matched against
	 * COLUMN4 of a booking record.
	 */
	public static final String AM_FLAG = "1";
	public static final String PM_FLAG = "2";
	/**
	 * Shared by all rows and switched between two patterns inside getView, which is why getView
	 * resets the pattern before parsing.
	 */
	private SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
			"yyyy-MM-dd");

	public interface Adapter_AB01_Interface {
		SpinnerSourceEntity getWorkplaceSelected();


		Activity_AB01.searchType getSelectMode();
	}

	private Context context;
	/**
	 * One record per day: COLUMN1 is the yyyy-MM-dd date and COLUMN2 the weekday text; COLUMN3 or
	 * COLUMN4 equal to "0" hides the morning or afternoon section.
	 */
	private List<ResponseEntity> workDayData;
	/**
	 * Booking records, filtered for each row by the date in COLUMN2 and the half-day flag in
	 * COLUMN4.
	 */
	private List<ResponseEntity> bookingData;

	public Adapter_AB01(final Activity activity) {
		this.context = activity;
		workDayData = new ArrayList<ResponseEntity>();
		bookingData = new ArrayList<ResponseEntity>();

	}

	public Adapter_AB01(final Activity activity, Boolean ClickAble) {
		this(activity);
		m_clickAble = ClickAble;
	}

	/**
	 * Replaces the contents of the adapter's own lists instead of keeping the caller's lists, then
	 * triggers a redraw; a null argument makes addAll throw.
	 */
	public void setDataSource(ArrayList<ResponseEntity> workday,
			ArrayList<ResponseEntity> booking) {

		workDayData.clear();
		workDayData.addAll(workday);

		bookingData.clear();
		bookingData.addAll(booking);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return workDayData.size();
	}

	@Override
	public Object getItem(int position) {
		return workDayData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Only a recycled view skips inflation; the view lookups below run on every bind because
		// no holder is kept.
		if (convertView == null) {
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.itemlist_ab01, null);
		}

		lineAm = (LinearLayoutAm) convertView
				.findViewById(R.id.linearlayouttwo);
		linePm = (LinearLayoutPm) convertView
				.findViewById(R.id.linearlayoutthird);

		txtDate = (TextView) convertView.findViewById(R.id.order_rq);

		txtWeekDay = (TextView) convertView.findViewById(R.id.order_xq);

		btnAmAdd = (ImageButton) convertView.findViewById(R.id.btnAmAdd);
		btnPmAdd = (ImageButton) convertView.findViewById(R.id.btnPmAdd);

		final String bookingDay = workDayData.get(position).getCOLUMN1();
		final String bookingWeekDay = workDayData.get(position).getCOLUMN2();

		if (workDayData.get(position).getCOLUMN3().equals("0")) {
			lineAm.setVisibility(View.GONE);
		} else {
			lineAm.setVisibility(View.VISIBLE);
		}

		// With no afternoon section, the separator inside the morning layout is hidden too, so a
		// day that shows only the morning has no trailing divider.
		if (workDayData.get(position).getCOLUMN4().equals("0")) {
			linePm.setVisibility(View.GONE);
			lineAm.findViewById(R.id.lineSeparate).setVisibility(View.GONE);
		} else {
			linePm.setVisibility(View.VISIBLE);
			lineAm.findViewById(R.id.lineSeparate).setVisibility(View.VISIBLE);
		}

		// Nested adapters are rebuilt on each bind from a fresh scan of bookingData, so data set
		// through setDataSource appears once the row is redrawn.
		Adapter_AB0101 dataAm = new Adapter_AB0101(context,
				getCurrentDayBookingData(bookingDay, "1"), m_clickAble);
		Adapter_AB0102 dataPm = new Adapter_AB0102(context,
				getCurrentDayBookingData(bookingDay, "2"), m_clickAble);

		lineAm.setListView(dataAm);
		linePm.setListView(dataPm);

		// The previous bind left the pattern at MM/dd, so it must be set back before parsing; a
		// yyyy-MM-dd day value is then shown as month/day with the year dropped.
		simpleDateFormat.applyPattern("yyyy-MM-dd");
		try {
			Date parsedDate = simpleDateFormat.parse(bookingDay);
			simpleDateFormat.applyPattern("MM/dd");
			txtDate.setText(simpleDateFormat.format(parsedDate));

		} catch (ParseException e) {
			e.printStackTrace();
		}

		txtWeekDay.setText(bookingWeekDay);

		// Does nothing when no doctor is selected; otherwise the day's record is modified in
		// place, so values set by an earlier click on the same row remain in it.
		btnAmAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent gotoBookDetailDialog = new Intent(context,
						Activity_AB03.class);

				Fragment_AB01.FragmentInterface pInterface = (Fragment_AB01.FragmentInterface) context;
				SpinnerSourceEntity doctorInfo = (SpinnerSourceEntity) pInterface
						.getDoctorSelected().getSelectedItem();
				if (doctorInfo == null) {
					return;
				}

				workDayData.get(position).setCOLUMN27(
						pInterface.getWorkplaceSelected().getValue());
				// After these calls COLUMN26 holds the selected doctor's value and COLUMN27 its
				// display text.
				workDayData.get(position).setCOLUMN26(doctorInfo.getValue());
				workDayData.get(position).setCOLUMN27(doctorInfo.getText());

				// The morning slot is fixed at 08:00 to 08:30, stored in COLUMN24 and COLUMN25.
				workDayData.get(position).setCOLUMN24("08:00");
				workDayData.get(position).setCOLUMN25("08:30");

				ResponseEntity selectPatient = ((Fragment_AB01.FragmentInterface) context)
						.getPatient();
				// Patient fields are copied only when the host has a selected patient; without one
				// they keep any earlier values.
				if (selectPatient != null) {
					workDayData.get(position).setCOLUMN20(
							selectPatient.getCOLUMN4());
					workDayData.get(position).setCOLUMN21(
							selectPatient.getCOLUMN10());
					workDayData.get(position).setCOLUMN22(
							selectPatient.getCOLUMN11());
					workDayData.get(position).setCOLUMN13(
							selectPatient.getCOLUMN13());
					workDayData.get(position).setCOLUMN23(
							selectPatient.getCOLUMN8());
				}
				workDayData.get(position).setCOLUMN28(
						((Fragment_AB01.FragmentInterface) context)
								.getWorkplaceSelected().getValue());

				// Sends the raw yyyy-MM-dd day string and the whole record; the cast requires the
				// record's runtime class to implement Serializable, or it throws
				// ClassCastException.
				gotoBookDetailDialog.putExtra("ORG_BOOK_DATA", bookingDay);

				// 传递一天的预约信息。
				gotoBookDetailDialog.putExtra("TRANSFER_DATA_KEY",
						(Serializable) workDayData.get(position));

				((Activity) context).startActivityForResult(
						gotoBookDetailDialog, 0xffdc);
			}
		});

		// Same flow as the morning button, but with a fixed 13:30 to 14:00 slot.
		btnPmAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent gotoBookDetailDialog = new Intent(context,
						Activity_AB03.class);

				Fragment_AB01.FragmentInterface pInterface = (Fragment_AB01.FragmentInterface) context;

				SpinnerSourceEntity doctorInfo = (SpinnerSourceEntity) pInterface
						.getDoctorSelected().getSelectedItem();
				if (doctorInfo == null) {
					return;
				}

				workDayData.get(position).setCOLUMN26(doctorInfo.getValue());
				workDayData.get(position).setCOLUMN27(doctorInfo.getText());
				workDayData.get(position).setCOLUMN28(
						pInterface.getWorkplaceSelected().getValue());
				workDayData.get(position).setCOLUMN24("13:30");
				workDayData.get(position).setCOLUMN25("14:00");

				ResponseEntity selectPatient = ((Fragment_AB01.FragmentInterface) context)
						.getPatient();

				if (selectPatient != null) {
					workDayData.get(position).setCOLUMN20(
							selectPatient.getCOLUMN4());
					workDayData.get(position).setCOLUMN21(
							selectPatient.getCOLUMN10());
					workDayData.get(position).setCOLUMN22(
							selectPatient.getCOLUMN11());
					workDayData.get(position).setCOLUMN23(
							selectPatient.getCOLUMN8());
					workDayData.get(position).setCOLUMN13(
							selectPatient.getCOLUMN13());
				}

				workDayData.get(position).setCOLUMN28(
						((Fragment_AB01.FragmentInterface) context)
								.getWorkplaceSelected().getValue());

				gotoBookDetailDialog.putExtra("ORG_BOOK_DATA", bookingDay);

				// 传递一天的预约信息。
				gotoBookDetailDialog.putExtra("TRANSFER_DATA_KEY",
						(Serializable) workDayData.get(position));

				((Activity) context).startActivityForResult(
						gotoBookDetailDialog, 0xffdc);
			}
		});

		return convertView;
	}

	/**
	 * Returning false for every position keeps rows from being selected; the buttons and nested
	 * lists still receive their own clicks.
	 */
	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	/**
	 * Scans every booking record and keeps those whose COLUMN2 equals currentData and whose
	 * COLUMN4 equals amFlag, mapping each one to a PatientEntity. For example, with amFlag "1", a
	 * record for the same day with COLUMN4 "2" is skipped. Returns an empty list when nothing
	 * matches.
	 */
	private ArrayList<PatientEntity> getCurrentDayBookingData(
			String currentData, String amFlag) {
		ArrayList<PatientEntity> patientData = new ArrayList<PatientEntity>();

		// 获取选定的医生。
		Fragment_AB01.FragmentInterface pInterface = (Fragment_AB01.FragmentInterface) context;
		SpinnerSourceEntity doctorInfo = (SpinnerSourceEntity) pInterface
				.getDoctorSelected().getSelectedItem();

		for (int i = 0; i < bookingData.size(); i++) {

			ResponseEntity currentRecord = bookingData.get(i);
			if (currentRecord.getCOLUMN2().equals(currentData)
					&& currentRecord.getCOLUMN4().equals(amFlag)) {
				// 设置患者信息
				PatientEntity patient = new PatientEntity();
				// 预约编号
				patient.setBookSn(currentRecord.getCOLUMN1());
				// 联系电话。
				patient.setPatientPhone(currentRecord.getCOLUMN16());
				// 病历号
				patient.setPatientId(currentRecord.getCOLUMN22());
				// 病人姓名
				patient.setPatientName(currentRecord.getCOLUMN9());
				// 临床日期
				patient.setClinic_date(currentRecord.getCOLUMN2());
				// 开始时间
				patient.setClinic_time_from(currentRecord.getCOLUMN7());
				// 结束时间
				patient.setClinic_time_to(currentRecord.getCOLUMN8());
				// 就诊场所
				patient.setClinicPlace(currentRecord.getCOLUMN21());
				// The clinic item (COLUMN28), its title (COLUMN11) and its id (COLUMN10) are what
				// the nested adapters combine into the item label.
				patient.setClinic_item(currentRecord.getCOLUMN28());
				// 诊疗项目名称。
				patient.setClinic_item_title(currentRecord.getCOLUMN11());
				patient.setIsMyPatient(currentRecord.getCOLUMN24());
				// 就诊情况
				patient.setVisitType(currentRecord.getCOLUMN12());
				patient.setClinic_place_id(currentRecord.getCOLUMN20());

				// 预约编号
				patient.setBookSn(currentRecord.getCOLUMN1());

				patient.setClinicSn(currentRecord.getCOLUMN23());

				// 就诊类型
				patient.setDataType(currentRecord.getCOLUMN13());

				patient.setClinic_item_id(currentRecord.getCOLUMN10());

				patient.setPatientRemark(currentRecord.getCOLUMN19());

				patient.setOrderSn(currentRecord.getCOLUMN26());

				// When no doctor is selected, no doctor id is set on the entity.
				if(doctorInfo != null){
					patient.setDoctorId(doctorInfo.getValue());
				}


				// 受诊情况
				patient.setDiseaseContent(currentRecord.getCOLUMN27());

				patientData.add(patient);
			}
		}

		return patientData;
	}
}
