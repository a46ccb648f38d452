/*
 * Holds the permission name string used for JPush messages.
 */
package com.zalvoza.com.doctor;

public final class Manifest
{
    public static final class permission
    {
        public static final String JPUSH_MESSAGE = "com.zalvoza.com.doctor.permission.JPUSH_MESSAGE";
    }
}
