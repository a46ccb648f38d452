/*
 * Binds a list of ResponseEntity rows into listitem_df20 rows, each with a picture, two text
 * labels and a tappable status label, and turns a tap into an approval request. getView reuses row
 * views through a ViewHolder kept in the view's tag. A tap on the status label opens a
 * confirmation dialog. Only its positive button starts a BaseAsyncTask against REQUEST_APPROVE,
 * with the entity's COLUMN1 appended. On an "OK" result the hosting Activity_DF20 gets RESULT_OK
 * and finishes; any other result shows the server's error text as a toast.
 */
package com.zalvoza.com.doctor.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvoza.com.doctor.Activity.Activity_DF20;
import com.zalvoza.com.doctor.BatonCore.BaseAsyncTask;
import com.zalvoza.com.doctor.R;
import com.zalvoza.com.doctor.custom.ImageLoaderHelper;
import com.zalvoza.com.doctor.models.ResponseCommon;
import com.zalvoza.com.doctor.models.ResponseEntity;
import com.zalvoza.com.doctor.tools.HttpUrlTools;

import java.util.ArrayList;

public class Adapter_DF20 extends BaseAdapter {

	private LayoutInflater inflater;

	/**
	 * Kept as the caller passed it, so getCount and getItem read the caller's list directly.
	 */
	private ArrayList<ResponseEntity> dataList;

	/**
	 * Typed as the concrete activity because the approval callback calls setResult and finish on
	 * it.
	 */
	private Activity_DF20 context;

	public Adapter_DF20(Activity_DF20 context, ArrayList<ResponseEntity> dataList) {

		this.context = context;

		this.dataList = dataList;

		// Created once from the activity and reused for every new row.
		inflater = LayoutInflater.from(this.context);

	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids shift whenever rows are added or removed
		// ahead of it.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		// Only a fresh row is inflated and has its views looked up; a recycled row gets its holder
		// back from the tag.
		if (convertView == null) {

			holder = new ViewHolder();

			convertView = inflater.inflate(R.layout.listitem_df20, null);

			holder.imageDoctor = (ImageView) convertView
					.findViewById(R.id.imageDoctor);

			holder.lblBtnStatus = (TextView) convertView
					.findViewById(R.id.lblBtnStatus);

			holder.lblDoctorName = (TextView) convertView
					.findViewById(R.id.lblDoctorName);

			holder.lblWorkPlaceName = (TextView) convertView
					.findViewById(R.id.lblWorkPlaceName);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final ResponseEntity responseEntity = dataList.get(position);

		// The check is case-sensitive. If COLUMN7 is "Default.png", the bundled icon is shown. If
		// it is "default.png", COLUMN4 is appended to BASE_DOMAIN and loaded.
		if (!responseEntity.getCOLUMN7().contains("Default")) {
			ImageLoaderHelper.displayImage(context, HttpUrlTools.BASE_DOMAIN
					+ responseEntity.getCOLUMN4(), holder.imageDoctor);
		} else {
			holder.imageDoctor.setImageResource(R.drawable.icon_patient_default);
		}

		holder.lblDoctorName.setText(responseEntity.getCOLUMN2());

		holder.lblWorkPlaceName.setText(responseEntity.getCOLUMN3());

		// The listener is replaced on every bind, so a recycled row always acts on the entity now
		// at its position.
		holder.lblBtnStatus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btnChangeStatus(responseEntity);
			}
		});

		return convertView;
	}

	/**
	 * Nothing is sent until the user confirms; the negative button only closes the dialog.
	 */
	private void btnChangeStatus(final ResponseEntity responseEntity) {
		new AlertDialog.Builder(context)
				.setMessage("您确认要申请认可吗?")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						new BaseAsyncTask(context,
								HttpUrlTools.REQUEST_APPROVE
										+ responseEntity.getCOLUMN1(),
								ResponseCommon.class) {
							@Override
							protected void onPostExecute(Object o) {
								// A null result is passed over silently: no toast appears and the
								// activity stays open.
								if (o != null) {
									ResponseCommon responseCommon = (ResponseCommon) o;
									if ("OK".equals(responseCommon.getResult())) {
										// The result is set before finish so the calling screen
										// receives RESULT_OK.
										context.setResult(Activity.RESULT_OK);
										context.finish();
									} else {
										Toast.makeText(context,
												responseCommon.getError(),
												Toast.LENGTH_SHORT).show();
									}
								}
							}
						}.execute();
					}
				}).setNegativeButton("取消", null).show();
	}

	private int getColor(int res) {
		return context.getResources().getColor(res);
	}

	static class ViewHolder {

		ImageView imageDoctor;

		TextView lblBtnStatus;

		TextView lblDoctorName;

		TextView lblWorkPlaceName;

	}
}
