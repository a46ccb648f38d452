/*
 * Generic base for the list adapters: it keeps its own list and Context and supplies count, item
 * and position-as-id, leaving getView to subclasses.
 */
package com.zalvoza.com.doctor.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public abstract class BaseCustomerAdapter<T> extends BaseAdapter {

	/**
	 * Starts empty, so getCount is 0 until setDataSource is called.
	 */
	protected ArrayList<T> m_DataSource = new ArrayList<T>() ;
	protected Context m_Context;

	public BaseCustomerAdapter(Context context){
		m_Context = context;
	}

	/**
	 * Entries are copied into the adapter's own list, so later changes to the passed list do not
	 * show. Clearing first makes repeated calls replace rather than append.
	 */
	public void setDataSource(ArrayList<T> DataSource) {
		m_DataSource.clear();
		m_DataSource.addAll(DataSource);
		notifyDataSetChanged();
	}

	/**
	 * The index must be in range or ArrayList throws IndexOutOfBoundsException; later rows shift
	 * down by one.
	 */
	public void removeItem(int index) {
		m_DataSource.remove(index);
		notifyDataSetChanged();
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


}
