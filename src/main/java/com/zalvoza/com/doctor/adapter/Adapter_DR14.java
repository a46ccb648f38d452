/*
 * Shows doctor rows in itemlist_dr14 with a picture, a name from COLUMN1 and a hospital from
 * COLUMN8. The count, items and ids come from BaseCustomerAdapter.
 */
package com.zalvoza.com.doctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvoza.com.doctor.R;
import com.zalvoza.com.doctor.custom.ImageLoaderHelper;
import com.zalvoza.com.doctor.models.ResponseEntity;
import com.zalvoza.com.doctor.tools.HttpUrlTools;

public class Adapter_DR14<T extends ResponseEntity> extends BaseCustomerAdapter<T> {

	public Adapter_DR14(Context context) {
		super(context);
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		ViewHolder holder;

		// A layout is inflated and its views looked up only when no recycled view is given.
		if (view == null) {

			LayoutInflater inflater = (LayoutInflater) m_Context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			view = inflater.inflate(R.layout.itemlist_dr14, null);
			holder = new ViewHolder();
			holder.lblDocName = (TextView) view.findViewById(R.id.lblDocName);
			holder.lblHospital = (TextView) view.findViewById(R.id.lblHospital);
			holder.imgView = (ImageView) view.findViewById(R.id.imageViewThumb);
			view.setTag(holder);

		} else {
			holder = (ViewHolder) view.getTag();
		}

		// The URL is BASE_DOMAIN plus COLUMN3 with no fallback. It is requested on every bind, so
		// a recycled row gets the current row's picture.
		ImageLoaderHelper.displayImage(m_Context, HttpUrlTools.BASE_DOMAIN+m_DataSource.get(i).getCOLUMN3(), holder.imgView);

		holder.lblDocName.setText(m_DataSource.get(i).getCOLUMN1());

		holder.lblHospital.setText(m_DataSource.get(i).getCOLUMN8());

		return view;
	}

	class ViewHolder {
		TextView lblDocName;
		TextView lblHospital;
		ImageView imgView;
	}
}
