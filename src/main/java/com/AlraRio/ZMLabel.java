/*
 * Label size, margins, gaps and grid counts in millimetres; PrintUtility reads only labelwidth and
 * labelheight.
 */
package com.AlraRio;

/**
 * 标签尺寸, 单位毫米
 */
public class ZMLabel {
    public double labelwidth;
    public double labelheight;
    public double pageleftedges;
    public double pagerightedges;
    public double labelcolumngap;
    public double labelrowgap;
    public int labelcolumnnum;
    public int labelrownum;
}
