package com.AlraRio;

import java.util.List;
import java.util.Map;

/**
 *
 * 打印机操作接口
 *
 */
public interface PrinterOperator {

    /**
     * 将打印命令发送给USB连接的打印机
     *
     * @param data
     * @param len
     * @param serialNumber
     * @return 0 正常; 结果如1|msg(错误)或2|msg(警告)时抛出ConnectException
     */
    String sendToPrinter(String serialNumber, byte[] data, int len);

    /**
     * 发送打印指令给网络打印机
     *
     * @param printerIp
     * @param data      待打印的命令字符串
     * @return 0 正常; 结果如1|msg(错误)或2|msg(警告)时抛出ConnectException
     */
    String sendToPrinter(String printerIp, byte[] data);

    /**
     * 发送打印指令给系统打印机设备
     *
     * @param printerName
     * @param data
     * @return 0 正常; 出错时抛出ConnectException
     */
    String sendToPrinterJob(String printerName, byte[] data);

    /**
     * 从USB打印机读取标签
     *
     * @param serial
     * @param labelType
     * @param configuration
     */
    String readTag(String serial, LabelType labelType,Map<String,Integer> configuration);

    /**
     * 从网络打印机读取标签
     *
     * @param printerIp
     * @param labelType
     * @param targetIp
     * @param configuration
     */
    String readTag(String printerIp, Integer port, String targetIp, LabelType labelType,Map<String,Integer> configuration);

    /**
     * 查询连接到当前电脑的USB打印机
     *
     * @return 打印机列表; 未连接打印机时抛出ConnectException
     */
    List<String> getPrinters();

    /**
     * 查询USB连接或者网络连接打印机的状态
     *
     * @param address 如Zong_240_801...(为USB) 或 192.168.0.1(为网络)
     */
    String getPrinterStatus(String address);

    /**
     * 向USB连接和打印发送命令并返回
     *
     * @param serial
     * @param data
     * @param len
     */
    String sendAndReadPrinter(String serial, byte[] data, int len);

    /**
     * 向网络连接打印机发送命令行并返回
     *
     * @param printerIp
     * @param data
     * @param port
     * @param targetIp
     */
    String sendAndReadPrinter(String printerIp, byte[] data, Integer port, String targetIp);
}
