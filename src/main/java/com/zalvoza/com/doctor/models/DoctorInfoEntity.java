package com.zalvoza.com.doctor.models;

/**
 * Extends the ResponseBaseEntity from the tools package, not the one in models.
 */
public class DoctorInfoEntity extends com.zalvoza.com.doctor.models.ResponseBaseEntity {

    @Override
    public String toString() {
        return null;
    }
}
