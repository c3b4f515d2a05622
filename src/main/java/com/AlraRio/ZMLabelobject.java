/*
 * One text item whose position and size PrintUtility converts using the printer dpi.
 */
package com.AlraRio;

/**
 * 标签上的一个文本对象, 位置单位毫米, 字号单位磅
 */
public class ZMLabelobject {
    public String objectdata;
    public double objectx;
    public double objecty;
    public int fontsize;
}
