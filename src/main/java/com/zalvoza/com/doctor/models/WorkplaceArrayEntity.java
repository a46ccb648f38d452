/*
 * Wraps the reply's data list; Gson fills data by field name, and it stays null when the reply has
 * no data key.
 */
package com.zalvoza.com.doctor.models;

import java.util.ArrayList;

/**
 * The district reply: provinces with their cities.
 */
public class WorkplaceArrayEntity extends ResponseBaseEntity {

    private ArrayList<WorkplaceEntity> data;

    @Override
    public String toString() {
        return "WorkplaceArrayEntity{" +
                "data=" + data +
                '}';
    }

    public ArrayList<WorkplaceEntity> getData() {
        return data;
    }
}
