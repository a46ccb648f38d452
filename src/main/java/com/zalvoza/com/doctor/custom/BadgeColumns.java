/*
 * String keys naming the id, package, class, badge count and icon columns, visible only inside
 * this package.
 */
package com.zalvoza.com.doctor.custom;

interface BadgeColumns {
    String ID = "_id";
    String PACKAGE = "package";
    String CLASS = "class";
    String BADGE_COUNT = "badgecount";
    String ICON = "icon";
}
