/*
 * Mutable pair of a storage path and a selection flag that starts false.
 */
package com.zalvoza.com.doctor.models;

public class CustomGallery {
    public String sdcardPath;
    public boolean isSeleted = false;
}
