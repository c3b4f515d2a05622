/*
 * Printer settings: PrintUtility scales millimetres to pixels with printerdpi.
 */
package com.AlraRio;

/**
 * 打印机设置
 */
public class AlraRio {
    public int printerdpi;
    // 1 为纵向, 其他为横向
    public int pageDirection;
    public String printername;
}
