package com.AlraRio.conn;

import com.sun.jna.Library;
import com.sun.jna.Native;

/**
 * JNA binding whose methods map to native functions of the same names, loaded once from the path
 * UsbResourceGetter builds.
 */
interface UsbLibrary extends Library {
    UsbLibrary INTERFACE = Native.load(UsbResourceGetter.get(), UsbLibrary.class);

    String get_printers();

    String send_to_printer(String serialNumber, byte[] data, int len);

    String read_from_printer(String serialNumber);

    String get_printer_status(String serialNumber);
}
