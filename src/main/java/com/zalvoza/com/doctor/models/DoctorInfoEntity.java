/*
 * Response type that adds no fields; it carries only the inherited server-load flag.
 */
package com.zalvoza.com.doctor.models;

public class DoctorInfoEntity extends com.zalvoza.com.doctor.models.ResponseBaseEntity {

    @Override
    public String toString() {
        return null;
    }
}
