/*
 * Lists labels from COLUMN2 in itemlist_dr11 rows, each with a tick icon that shows selected or
 * unselected according to COLUMN3. The adapter sets no listeners, so the tick only reflects
 * COLUMN3 at bind time.
 */
package com.zalvoza.com.doctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvoza.com.doctor.R;
import com.zalvoza.com.doctor.models.ResponseEntity;

public class Adapter_DR11<T extends ResponseEntity> extends
		BaseCustomerAdapter<T> {

	public Adapter_DR11(Context context) {
		super(context);
	}

	@Override
	public int getCount() {
		return m_DataSource.size();
	}

	@Override
	public Object getItem(int position) {
		return m_DataSource.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup arg2) {

		final ViewHolder holder;

		// A layout is inflated only when there is no recycled view to reuse.
		if (view == null) {

			view = LayoutInflater.from(m_Context).inflate(
					R.layout.itemlist_dr11, null);

			holder = new ViewHolder();

			holder.lblLabel = (TextView) view.findViewById(R.id.lblLabel);

			holder.imageViewTick = (ImageView) view
					.findViewById(R.id.imageViewLabel);

			view.setTag(holder);

		} else {

			holder = (ViewHolder) view.getTag();

		}

		holder.lblLabel.setText(m_DataSource.get(position)
				.getCOLUMN2());

		// Null or "0" shows the unselected tick; any other value, such as "1" or "2", shows it
		// selected. Null is tested first so equals is never called on null.
		if (m_DataSource.get(position).getCOLUMN3() == null || m_DataSource.get(position).getCOLUMN3().equals("0")) {
			// Set as the background rather than the image, and replaced on every bind so recycled
			// rows do not keep a stale tick.
			holder.imageViewTick.setBackgroundResource(R.drawable.icon_tick_unselect);
		} else {
			holder.imageViewTick.setBackgroundResource(R.drawable.icon_tick_select);
		}

		return view;

	}

	class ViewHolder {
		TextView lblLabel;
		ImageView imageViewTick;
	}

}
