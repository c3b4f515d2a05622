/*
 * Exposes the native USB library as static calls keyed by printer serial number: listing printers,
 * sending bytes, reading a reply and getting status, all as strings the native side returns.
 */
package com.AlraRio.conn;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class UsbConnector {
    public static List<String> getPrinters() {
        String printerListStr = UsbLibrary.INTERFACE.get_printers();
        // An empty string from the library means no printers; otherwise the comma-separated
        // serials become a fixed-size list.
        if (!printerListStr.isEmpty()) {
            return Arrays.asList(printerListStr.split(","));
        }
        return new ArrayList<>();
    }

    public static String writeToPrinter(String serialNumber, byte[] data, int len) {
        return write(serialNumber, data,len);
    }

    public static String readFromPrinter(String serialNumber, byte[] data, int len) {
        String writeResult = writeToPrinter(serialNumber, data, len);
        // A write result containing | is an error and is returned without attempting a read.
        if (writeResult.contains("|")) {
            return writeResult;
        }
        return read(serialNumber);
    }

    public static String getPrinterStatus(String serialNumber) {
        return UsbLibrary.INTERFACE.get_printer_status(serialNumber);
    }

    private static String write(String serialNumber, byte[] data, int len) {
        return UsbLibrary.INTERFACE.send_to_printer(serialNumber, data, len);
    }

    private static String read(String serialNumber) {
        return UsbLibrary.INTERFACE.read_from_printer(serialNumber);
    }
}
