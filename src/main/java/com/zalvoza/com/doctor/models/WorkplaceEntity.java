package com.zalvoza.com.doctor.models;

import java.util.ArrayList;

/**
 * A province: COLUMN1 id, COLUMN2 name, COLUMN3 its cities (each COLUMN1 id, COLUMN2 name).
 * COLUMN3 is a list, so this cannot be a ResponseEntity.
 */
public class WorkplaceEntity {

    private String COLUMN1;
    private String COLUMN2;
    private ArrayList<ResponseEntity> COLUMN3;

    public String getCOLUMN1() {
        return COLUMN1;
    }

    public String getCOLUMN2() {
        return COLUMN2;
    }

    public ArrayList<ResponseEntity> getCOLUMN3() {
        return COLUMN3;
    }
}
