/*
 * Single-method callback that hands the implementer a SwipeMenu through create.
 */
package com.zalvoza.com.doctor.SwipeView;

/**
 * 功能描述：侧滑删除菜单创建接口
 */

public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
