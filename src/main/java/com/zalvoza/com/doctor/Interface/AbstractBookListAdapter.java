/*
 * Base for BaseAdapter lists of PatientEntity rows; it keeps the given context and list reference
 * uncopied, and subclasses implement getCount, getView and the rest over data.
 */
package com.zalvoza.com.doctor.Interface;

import android.content.Context;
import android.widget.BaseAdapter;

import com.zalvoza.com.doctor.models.PatientEntity;

import java.util.List;

/**
 * 功能描述：排班抽象类
 */
public abstract class AbstractBookListAdapter extends BaseAdapter {
    protected Context context;
    protected List<PatientEntity> data;
    protected AbstractBookListAdapter(Context _context, List<PatientEntity> _data){
        this.context = _context;
        this.data = _data;
    }
}
