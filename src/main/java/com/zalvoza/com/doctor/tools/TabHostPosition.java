package com.zalvoza.com.doctor.tools;

/**
 * Tab positions of the doctor's tab host, in tab order: bookings (DA01), visits (DC01), patients
 * (DD01), consultations (DE01), me (DF01).
 */
public class TabHostPosition {
    public static final int book = 0;
    public static final int visit = 1;
    public static final int myPatient = 2;
    public static final int ask = 3;
    public static final int myInfo = 4;
}
