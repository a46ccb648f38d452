package com.zalvoza.com.doctor.custom;

/**
 * Declares no members, so it carries no state or behavior.
 */
public class DelSlideListView {
}
