/*
 * Shows workplace rows in itemlist_dr09 with a title from COLUMN2, an address from COLUMN4 and a
 * thumbnail chosen by COLUMN8, over the list held by BaseCustomerAdapter. getCount, getItem and
 * getItemId repeat the base behaviour, with getItem narrowed to return T.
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

public class Adapter_DR09<T extends ResponseEntity> extends BaseCustomerAdapter<T> {

	public Adapter_DR09(Context context) {
		super(context);
	}

	@Override
	public int getCount() {
		return m_DataSource.size();
	}

	@Override
	public T getItem(int position) {
		return m_DataSource.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		final ViewHolder holder;

		// Only a fresh row is inflated; a recycled row reuses the holder stored in its tag.
		if (view == null) {

			view = LayoutInflater.from(m_Context).inflate(R.layout.itemlist_dr09, null);

			holder = new ViewHolder();

			holder.lblAddress = (TextView) view.findViewById(R.id.lblAdress);

			holder.lblWorkPlaceTitle = (TextView) view.findViewById(R.id.lblWorkPlaceName);

			holder.workThumb = (ImageView) view.findViewById(R.id.imageViewThumb);

			view.setTag(holder);

		} else {

			holder = (ViewHolder) view.getTag();

		}

		holder.lblWorkPlaceTitle.setText(m_DataSource.get(position).getCOLUMN2());

		holder.lblAddress.setText(m_DataSource.get(position).getCOLUMN4());

		// A remote image is loaded only when COLUMN8 is non-empty and does not contain "default"
		// in any case. For example, "img/Default_1.png" lowercases to contain "default", so the
		// fallback icon is used.
		if (!m_DataSource.get(position).getCOLUMN8().equals("") && !m_DataSource.get(position).getCOLUMN8().toLowerCase()
				.contains("default")) {


			ImageLoaderHelper.displayImage(m_Context, HttpUrlTools.BASE_DOMAIN+m_DataSource.get(position).getCOLUMN8(), holder.workThumb);

		} else {
			// The drawable is cleared so a previously loaded image on a recycled row does not
			// cover the fallback, which is set as the background.
			holder.workThumb.setImageDrawable(null);
			holder.workThumb.setBackgroundResource(R.drawable.icon_workplace_default);
		}

		return view;

	}

	class ViewHolder {
		TextView lblWorkPlaceTitle;
		TextView lblAddress;
		ImageView workThumb;
	}
}
