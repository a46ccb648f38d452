/*
 * Shows doctor rows in itemlist_df26 with a picture, a name, a hospital, and either a recommended
 * label or a recommend button, chosen by COLUMN5. Rows come from BaseCustomerAdapter's
 * m_DataSource. The button asks for confirmation, then posts the row's COLUMN2 as doctorId to
 * POST_UPDATE_RECOMMEND_STATUS while a loading dialog is shown. On an "OK" result the row's
 * COLUMN5 becomes "1" and a refresh broadcast is sent.
 */
package com.zalvoza.com.doctor.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvoza.com.doctor.AsyncWeb.BatonRestClient;
import com.zalvoza.com.doctor.AsyncWeb.TAsyncResponse;
import com.zalvoza.com.doctor.R;
import com.zalvoza.com.doctor.custom.ImageLoaderHelper;
import com.zalvoza.com.doctor.models.ResponseCommon;
import com.zalvoza.com.doctor.models.ResponseEntity;
import com.zalvoza.com.doctor.tools.HttpUrlTools;
import com.zalvoza.com.doctor.tools.Utility;
import com.loopj.android.http.RequestParams;

public class Adapter_DF26<T extends ResponseEntity> extends BaseCustomerAdapter<T> {

	public Adapter_DF26(Context context) {
		super(context);
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		ViewHolder holder;

		// A layout is inflated only when there is no recycled view; otherwise the holder stored in
		// its tag is reused.
		if (view == null) {

			LayoutInflater inflater = (LayoutInflater) m_Context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			view = inflater.inflate(R.layout.itemlist_df26, null);
			holder = new ViewHolder();
			holder.lblDocName = (TextView) view.findViewById(R.id.lblDocName);
			holder.lblHospital = (TextView) view.findViewById(R.id.lblHospital);
			holder.lblRecommended = (TextView) view.findViewById(R.id.lblRecommend);
			holder.btnRecommend = (Button) view.findViewById(R.id.btnRecommend);
			holder.imgView = (ImageView) view.findViewById(R.id.imageViewThumb);

			view.setTag(holder);

		} else {
			holder = (ViewHolder) view.getTag();
		}

		// The picture URL is always BASE_DOMAIN plus COLUMN3, with no fallback icon.
		ImageLoaderHelper.displayImage(m_Context, HttpUrlTools.BASE_DOMAIN+m_DataSource.get(i).getCOLUMN3(), holder.imgView);

		holder.lblDocName.setText(m_DataSource.get(i).getCOLUMN1());

		holder.lblHospital.setText(m_DataSource.get(i).getCOLUMN4());

		// Both views are hidden first so a recycled row drops the previous row's state; exactly
		// one is then shown below.
		holder.btnRecommend.setVisibility(View.GONE);

		holder.lblRecommended.setVisibility(View.GONE);

		// The position is copied into a final local for the anonymous listeners, since the dialog
		// callback's own parameter i shadows it.
		final int index = i;

		// Only the exact string "1" counts as recommended. Null, "0" or any other value shows the
		// button, and the constant-first equals keeps null from throwing.
		if("1".equals(m_DataSource.get(i).getCOLUMN5())){
			holder.lblRecommended.setVisibility(View.VISIBLE);
		}else {
			holder.btnRecommend.setVisibility(View.VISIBLE);
		}

		holder.btnRecommend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				new AlertDialog.Builder(m_Context).setMessage(R.string.msg124).setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {

						RequestParams param = new RequestParams();

						param.put("doctorId", m_DataSource.get(index).getCOLUMN2());

						// The dialog is shown before the post and dismissed first thing in
						// processData, whatever the outcome.
						final Dialog progressDialog = Utility.loadingDialog(m_Context);

						progressDialog.show();

						BatonRestClient.post(m_Context, HttpUrlTools.POST_UPDATE_RECOMMEND_STATUS, param, new TAsyncResponse<ResponseCommon>(){
							@Override
							public void processData(ResponseCommon responseCommon) {
								progressDialog.dismiss();

								// A null response or null result counts as failure, which leaves
								// the row unchanged.
								if(responseCommon != null && responseCommon.getResult() != null && responseCommon.getResult().equals("OK")){
									// Marks the row recommended locally, so its next bind shows
									// the label instead of the button.
									m_DataSource.get(index).setCOLUMN5("1");

									m_Context.sendBroadcast(new Intent("com.zalvoza.doctor.ACTION_REFRESH_RECOMMEND_LIST"));
								}
							}
						});
					}
				}).setNegativeButton(R.string.btn_cancel, null).show();
			}
		});

		return view;

	}

	class ViewHolder {
		TextView lblDocName;
		TextView lblHospital;
		TextView lblRecommended;
		Button btnRecommend;
		ImageView imgView;
	}
}
