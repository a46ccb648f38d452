/*
 * A LinearLayout that inflates itemlist_da01_pm into itself and keeps its ListView listview_pm.
 * setListView attaches an adapter and then has Utility size the list height from its rows. It only
 * has the attribute constructor, so it is built from XML or with explicit attributes.
 */
package com.zalvoza.com.doctor.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zalvoza.com.doctor.Interface.AbstractBookListAdapter;
import com.zalvoza.com.doctor.R;
import com.zalvoza.com.doctor.tools.Utility;

public class LinearLayoutPm extends LinearLayout {

	private LayoutInflater inflater;
	private ListView lv;
	private Utility ut;
	
	public LinearLayoutPm(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The root is this view, so the inflated views become its children and the call returns
		// this view.
		LinearLayout pLinearLayout = (LinearLayout) inflater.inflate(R.layout.itemlist_da01_pm,this);
		
		lv = (ListView) pLinearLayout.findViewById(R.id.listview_pm);
	}
	
	public void setListView(AbstractBookListAdapter mAdapter){
		// The adapter goes in first, so the height measured next reflects the new rows.
		lv.setAdapter(mAdapter);
		ut = new Utility();
		ut.setListViewHeightBasedOnChildren(lv);
	}
}
