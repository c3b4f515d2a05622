/*
 * Implements PrinterOperator by routing each call to UsbConnector for USB serial numbers, to
 * TcpConnector for network addresses, or to the javax.print services for system printers.
 * Connector results are strings. Any result containing "|" is a code|message pair, such as
 * "1008|未连接打印机", and is rethrown as ConnectException carrying the whole string, so callers only
 * receive success values. The readTag overloads first build a read command with getReadCommand,
 * passing "1" for USB and "2" for network, then send it and return the reply.
 */
package com.AlraRio;

import com.AlraRio.conn.ConnectException;
import com.AlraRio.conn.TcpConnector;
import com.AlraRio.conn.UsbConnector;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.SimpleDoc;
import javax.print.attribute.DocAttributeSet;
import javax.print.attribute.HashDocAttributeSet;
import javax.print.attribute.HashPrintRequestAttributeSet;

public final class PrinterOperatorImpl implements PrinterOperator {

    @Override
    public String sendToPrinter(String serialNumber, byte[] data, int len) {
        String writeResult = UsbConnector.writeToPrinter(serialNumber, data, len);
        // A "|" anywhere in the result marks an error or warning, so the full string becomes the
        // exception message.
        if (writeResult.contains("|")) {
            throw new ConnectException(writeResult);
        }
        return writeResult;
    }

    @Override
    public String sendToPrinter(String printerIp, byte[] data) {
        String writeResult = TcpConnector.writeToPrinter(printerIp, data);
        if (writeResult.contains("|")) {
            throw new ConnectException(writeResult);
        }
        return writeResult;
    }

    @Override
    public String sendToPrinterJob(String printerName, byte[] data) {
        HashPrintRequestAttributeSet pra = new HashPrintRequestAttributeSet();
        // AUTOSENSE leaves it to the print service to detect the format of the raw bytes.
        DocFlavor df = DocFlavor.INPUT_STREAM.AUTOSENSE;
        PrintService printService;
        // The literal name "Default" picks the system default service. Other names are matched
        // exactly against installed service names, and a name with no match also falls back to the
        // default service instead of failing.
        if (printerName.equals("Default")){
            printService = PrintServiceLookup.lookupDefaultPrintService();
        }else {
            List<PrintService> printServices = Arrays.asList(PrintServiceLookup.lookupPrintServices(null,null));
            printService = printServices.stream().filter(f->f.getName().equals(printerName)).findFirst().orElse(PrintServiceLookup.lookupDefaultPrintService());
        }
        try {
            DocPrintJob job = printService.createPrintJob();
            InputStream is = new ByteArrayInputStream(data);
            DocAttributeSet das = new HashDocAttributeSet();
            Doc doc = new SimpleDoc(is, df, das);
            job.print(doc,pra);
        } catch (Exception e) {
            // Any failure while creating or running the job is reported as ConnectException with
            // the original message.
            throw new ConnectException(e.getMessage());
        }
        // Success returns the same "0" result the connector-based methods use.
        return "0";
    }

    @Override
    public String readTag(String serial,LabelType labelType, Map<String, Integer> configuration) {

        try {
            // Bad configuration values or unsupported label types throw here, and the catch below
            // turns them into ConnectException with the same message.
            String readCommand = getReadCommand(labelType, configuration, "1");
            byte[] command = readCommand.getBytes(StandardCharsets.UTF_8);
            String readData = UsbConnector.readFromPrinter(serial, command, command.length);
            if (readData.contains("|")) {
                throw new ConnectException(readData);
            }
            return readData;
        } catch (Exception e) {
            // The ConnectException thrown above is also caught and rewrapped here, keeping its
            // code|message text.
            throw new ConnectException(e.getMessage());
        }
    }

    @Override
    public String readTag(String printerIp, Integer port,String targetIp,LabelType labelType, Map<String, Integer> configuration) {
        try {
            String readCommand = getReadCommand(labelType, configuration, "2");
            String readData = TcpConnector.readFromPrinter(printerIp,readCommand.getBytes(StandardCharsets.UTF_8),port,targetIp);
            if (readData.contains("|")) {
                throw new ConnectException(readData);
            }
            return readData;
        } catch (Exception e) {
            throw new ConnectException(e.getMessage());
        }
    }

    @Override
    public List<String> getPrinters() {
        List<String> printers = UsbConnector.getPrinters();
        // An empty list becomes error 1008, so callers never receive an empty printer list.
        if (printers.isEmpty()) throw new ConnectException("1008|未连接打印机");
        return printers;
    }

    @Override
    public String getPrinterStatus(String address) {
        String status;
        if (address.contains(".")) {
            status = TcpConnector.getPrinterStatus(address);
        } else {
            status = UsbConnector.getPrinterStatus(address);
        }
        if (status.contains("|")) {
            throw new ConnectException(status);
        }
        return status;
    }

    @Override
    public String sendAndReadPrinter(String serial, byte[] data, int len) {
        // Unlike readTag, the caller supplies the raw command bytes and their length.
        String readData = UsbConnector.readFromPrinter(serial, data, len);
        if (readData.contains("|")) {
            throw new ConnectException(readData);
        }
        return readData;
    }

    @Override
    public String sendAndReadPrinter(String printerIp, byte[] data, Integer port, String targetIp) {
        String readData = TcpConnector.readFromPrinter(printerIp,data,port,targetIp);
        if (readData.contains("|")) {
            throw new ConnectException(readData);
        }
        return readData;
    }

    // connectType: "1" 为USB, "2" 为网络
    private String getReadCommand(LabelType labelType, Map<String, Integer> configuration,String connectType) {
        // Missing keys take the defaults area 0, protocol 1, retry 0, feed 2 and power 0. Each
        // value must lie in 0–3, and protocol in 1–3, or IllegalArgumentException is thrown before
        // any command is built.
        if (configuration == null) throw new NullPointerException("configuration is null");
        int area = configuration.getOrDefault("area", 0);
        int protocol = configuration.getOrDefault("protocol", 1);
        int retry = configuration.getOrDefault("retry", 0);
        int feed = configuration.getOrDefault("feed", 2);
        int power = configuration.getOrDefault("power", 0);
        if (area < 0 || area > 3) throw new IllegalArgumentException("area is out of range");
        if (feed < 0 || feed > 3) throw new IllegalArgumentException("feed is out of range");
        if (protocol < 1 || protocol > 3) throw new IllegalArgumentException("protocol is out of range");
        if (retry < 0 || retry > 3) throw new IllegalArgumentException("retry is out of range");
        if (power < 0 || power > 3) throw new IllegalArgumentException("power is out of range");
        switch (labelType) {
            case UHF: {
                // For example, area 1 over USB with the default feed gives "RD1,1,0,2\r\n".
                return  "RD" + area + "," + connectType + ",0," + feed + "\r\n";
            }
            case GJB: {
                return "RD" + area + "," + connectType + ",0," + feed + ",\"00000000\",0,0,0\r\n";
            }
            case HF: {
                // HF does not use area, feed or connection type. Protocol 2 with retry 1 gives
                // "HS2,2,1,0\r\n" followed by the fixed second line.
                return
                        "HS2," + protocol + "," + retry + ",0\r\n" +
                        "HR0,1,0,3,0,1,1\r\n";
            }
            case GB:{
                // GB and GM label types are rejected with IllegalArgumentException.
                throw new IllegalArgumentException("暂不支持GB");
            }
            case GM:{
                throw new IllegalArgumentException("暂不支持GB_GM");
            }
            default: {
                // Reached for any other LabelType value.
                throw new RuntimeException("No such label type");
            }
        }
    }
}
