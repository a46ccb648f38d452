/*
 * Binds ResponseEntity records to itemlist_df06 rows, one row per record, through a ViewHolder
 * cached in each view's tag.
 */
package com.zalvoza.com.doctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvoza.com.doctor.R;
import com.zalvoza.com.doctor.custom.BaseViewHolder;
import com.zalvoza.com.doctor.models.ResponseEntity;
import com.google.gson.Gson;

import java.util.ArrayList;

public class Adapter_DF06 extends BaseAdapter {
	private Context context;

	private ArrayList<ResponseEntity> list;
	private LayoutInflater inflater;
	private Boolean m_IsShowStatus = false ;

	private Gson gson = new Gson();

	/**
	 * The list is kept by reference, and isShowStatus is stored as given at construction.
	 */
	public Adapter_DF06(Context context,
					   ArrayList<ResponseEntity> returnMap, Boolean isShowStatus) {
		this.context = context;
		list = returnMap;
		m_IsShowStatus = isShowStatus ;
	}

	/**
	 * Swaps in a new list without notifying observers; the rows change only once
	 * notifyDataSetChanged is called.
	 */
	public void resetDataSource(ArrayList<ResponseEntity> returnList){
		list = returnList ;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		ViewHolder viewHolder;
		// Inflation and the id lookups happen only for new rows; recycled rows take their labels
		// from the tag.
		if (view == null) {
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.itemlist_df06, null);
			viewHolder = new ViewHolder();
			viewHolder.lblNotice = (TextView) view.findViewById(R.id.lblNotice);
			viewHolder.lblName = (TextView) view.findViewById(R.id.lblName);
			view.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) view.getTag();
		}
		// Each row shows COLUMN10 as the notice and COLUMN2 as the name. Both are set on every bind
		// because views are recycled.
		viewHolder.lblNotice.setText(list.get(position).getCOLUMN10());
		viewHolder.lblName.setText(list.get(position).getCOLUMN2());
		return view;
	}

	class ViewHolder extends BaseViewHolder{
		TextView lblNotice,lblName;
	}

}
