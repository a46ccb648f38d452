/*
 * Empty class with no fields or methods; only its type name exists.
 */
package com.zalvoza.com.doctor.models;

public class PageId {
}
