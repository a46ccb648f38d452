/*
 * Wraps a single ResponseEntity, null until set. It does not extend ResponseBaseEntity, so it has
 * no server-load flag.
 */
package com.zalvoza.com.doctor.models;

public class RemindEntity {

    private ResponseEntity data;

    @Override
    public String toString() {
        return "RemindEntity{" +
                "data=" + data +
                '}';
    }

    public ResponseEntity getData() {
        return data;
    }

    public void setData(ResponseEntity data) {
        this.data = data;
    }
}
