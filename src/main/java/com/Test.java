/*
 * Prints the serial numbers of connected USB printers, then writes "FM" followed by CRLF to the
 * first one.
 */
package com;

import com.AlraRio.conn.UsbConnector;

import java.nio.charset.StandardCharsets;
import java.util.List;

public class Test {
	
	public static void main(String[] args) throws InterruptedException {

		List<String> serials = UsbConnector.getPrinters();
		serials.forEach(System.out::println);
		
		byte[] bytes = "FM\r\n".getBytes(StandardCharsets.UTF_8);
		UsbConnector.writeToPrinter(serials.get(0), bytes, bytes.length);
	}
}
