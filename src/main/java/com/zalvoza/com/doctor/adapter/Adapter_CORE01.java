/*
 * Shows a list of image URLs, loading each one into a recycled row through ImageLoaderHelper.
 * Tapping a row opens Activity_CORE01 with the URL under "IMAGEURL". The source list is kept by
 * reference, so changes the caller makes to it show up once the adapter is redrawn.
 */
package com.zalvoza.com.doctor.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zalvoza.com.doctor.Activity.Activity_CORE01;
import com.zalvoza.com.doctor.R;
import com.zalvoza.com.doctor.custom.ImageLoaderHelper;

import java.util.List;

public class Adapter_CORE01 extends BaseAdapter {

	private Context context;
	private List<String> source;

	private Thread mThread;
	private Handler myHandler = new Handler();
	public final int MSG_SUCCESS = 1;
	public final int MSG_FAILURE = 2;

	public Adapter_CORE01(Context context, List<String> source) {
		this.context = context;
		this.source = source;
	}

	@Override
	public int getCount() {
		return source.size();
	}

	@Override
	public Object getItem(int i) {
		return source.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int i, View view, ViewGroup viewGroup) {

		ViewHolder viewHolder;
		// Stores a ViewHolder as the view's tag so a recycled view skips findViewById.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.itemlist_core03, null);
			viewHolder = new ViewHolder();
			viewHolder.image = (ImageView) view.findViewById(R.id.ivClinicResult);

			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		// Called on every bind so a recycled view is given the URL of its new position.
		ImageLoaderHelper.displayImage(context,source.get(i),viewHolder.image);

		// The listener is replaced on each bind so a recycled view opens the URL of its current
		// position.
		view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent gotoImageDetailIntent = new Intent(context,Activity_CORE01.class);
						gotoImageDetailIntent.putExtra("IMAGEURL", source.get(i));
						context.startActivity(gotoImageDetailIntent);
					}
				});

		return view;
	}

	public final class ViewHolder {
		ImageView image;
	}

}
