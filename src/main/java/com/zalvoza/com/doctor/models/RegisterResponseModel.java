/*
 * Response type with no fields of its own, only the inherited server-load flag.
 */
package com.zalvoza.com.doctor.models;

/**
 * 注册返回
 */
public class RegisterResponseModel extends ResponseBaseEntity {
    @Override
    public String toString() {
        return null;
    }
}
