/*
 * A mutable holder with one public int Position field that other holder classes can extend and
 * set.
 */
package com.zalvoza.com.doctor.custom;

public  class BaseViewHolder {
    public int Position;

}
