package com.zalvoza.com.doctor.models;

import java.util.ArrayList;

/**
 * Label reply: tagList rows hold COLUMN1 the tag code, COLUMN2 the name and COLUMN3 "1" when the
 * patient has the label.
 */
public class PatientLabelResponseModel extends ResponseBaseEntity {

    private ArrayList<ResponseEntity> tagList;

    @Override
    public String toString() {
        return "PatientLabelResponseModel{" +
                "tagList=" + tagList +
                '}';
    }

    public ArrayList<ResponseEntity> getTagList() {
        return tagList;
    }
}
