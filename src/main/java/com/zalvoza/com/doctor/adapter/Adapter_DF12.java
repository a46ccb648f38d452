package com.zalvoza.com.doctor.adapter;

import android.content.Context;

import com.zalvoza.com.doctor.models.ResponseEntity;

import java.util.ArrayList;

/**
 * Doctors who recognise me, on the clinic card: the same rows as the approvals list.
 */
public class Adapter_DF12 extends Adapter_DF14 {

    public Adapter_DF12(Context context, ArrayList<ResponseEntity> dataList) {
        super(context, dataList);
    }
}
