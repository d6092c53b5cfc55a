/*
 * Views that can be put back to their initial display through reset().
 */
package com.neusoft.qixuetong.ui;

/**
 * 描述：可复原为初始显示的视图
 */
interface Resettable
{
    void reset();
}
