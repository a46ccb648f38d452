/*
 * A LinearLayout that inflates the itemlist_da01_am layout into itself and keeps the ListView
 * listview_am found there. setListView attaches an adapter and then has Utility set the list
 * height from its rows. The list is only found when the view is built with attributes, as it is
 * when it comes from XML.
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

public class LinearLayoutAm extends LinearLayout {

	private LayoutInflater inflater;
	private ListView lv;
	private AbstractBookListAdapter abstractBookListAdapter;
	private Utility ut;
	
	/**
	 * This constructor inflates nothing and leaves lv null, so setListView needs an instance built
	 * with the attribute constructor.
	 */
	public LinearLayoutAm(Context context) {
		super(context);
	}

	public LinearLayoutAm(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// When the root is non-null, inflate attaches the layout's views to this view and returns
		// this view itself.
		LinearLayout pLinearLayout = (LinearLayout) inflater.inflate(R.layout.itemlist_da01_am,this);
		
		lv = (ListView) pLinearLayout.findViewById(R.id.listview_am);
	}
	
	public void setListView(AbstractBookListAdapter mAdapter){
		// The adapter is set before the height is measured, so the size comes from the new rows.
		lv.setAdapter(mAdapter);
		ut = new Utility();
		ut.setListViewHeightBasedOnChildren(lv);
	}
}
