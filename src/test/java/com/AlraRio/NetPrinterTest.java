/*
 * Tests the network calls of PrinterOperatorImpl against a local process started from
 * stubs/NetPrinter.java. That process appends everything sent to port 9100 to the file received.
 * When the data starts with an NB line, it connects back to the ip and port named there and sends
 * the answer file. It answers status queries on port 59100 from the status file. All tests share
 * the one process; only its files are reset between tests.
 */
package com.AlraRio;

import com.AlraRio.conn.ConnectException;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Through the network printer stand-in stubs/NetPrinter.java, started here on 127.0.0.1. */
class NetPrinterTest {
    /**
     * Must match the NET_PRINTER_DIR given to the process, because the test and the process read
     * and write the same files.
     */
    static final Path PRINTER = Path.of("target/net-printer-test");
    static final String IP = "127.0.0.1";
    static Process printer;
    final PrinterOperator operator = new PrinterOperatorImpl();

    @BeforeAll
    static void start() throws IOException {
        ProcessBuilder builder = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "stubs/NetPrinter.java");
        builder.environment().put("NET_PRINTER_DIR", PRINTER.toString());
        builder.environment().put("NET_PRINTER_HOST", IP);
        printer = builder.redirectErrorStream(true).start();
        // readLine blocks until the process prints its ready line, which it does only after both
        // ports are bound. Merged stderr puts any startup error into the failure message.
        String ready = new BufferedReader(new InputStreamReader(printer.getInputStream())).readLine();
        assertTrue(ready != null && ready.startsWith("ready"), "stand-in did not start: " + ready);
    }

    @AfterAll
    static void stop() {
        printer.destroy();
    }

    @BeforeEach
    void clear() throws IOException {
        // received is appended to across connections, so leftover data would break the next test's
        // comparison.
        for (String file : new String[]{"received", "answer", "status"}) {
            Files.deleteIfExists(PRINTER.resolve(file));
        }
    }

    static String received(String expected) throws Exception {
        Path file = PRINTER.resolve("received");
        // The file is written after the connection closes, so this polls up to 50 times 100 ms. It
        // then returns whatever is there, so the assertion shows the actual value.
        for (int i = 0; i < 50 && !(Files.exists(file) && Files.readString(file).equals(expected)); i++) {
            Thread.sleep(100);
        }
        return Files.readString(file);
    }

    @Test
    void sendsCommands() throws Exception {
        assertEquals("0", operator.sendToPrinter(IP, "^XA^FO10,10^FDRFID^FS^XZ".getBytes(StandardCharsets.UTF_8)));
        assertEquals("^XA^FO10,10^FDRFID^FS^XZ", received("^XA^FO10,10^FDRFID^FS^XZ"));
    }

    @Test
    void readsTagThroughConnectBack() throws Exception {
        Files.writeString(PRINTER.resolve("answer"), "E2000017221101441890\r\n$");
        assertEquals("E2000017221101441890$", operator.readTag(IP, 19101, IP, LabelType.UHF, Map.of("area", 1)));
        assertEquals("NB19101,127.0.0.1,1\r\nRD1,2,0,2\r\n", received("NB19101,127.0.0.1,1\r\nRD1,2,0,2\r\n"));
    }

    @Test
    void sendsAndReadsTheAnswer() throws Exception {
        Files.writeString(PRINTER.resolve("answer"), "ZM240,V1.2");
        assertEquals("ZM240,V1.2", operator.sendAndReadPrinter(IP, "~HI\r\n".getBytes(), 19102, IP));
        assertEquals("NB19102,127.0.0.1,1\r\n~HI\r\n", received("NB19102,127.0.0.1,1\r\n~HI\r\n"));
        // A null back port is rejected with code 1027.
        assertEquals("1027|端口为空",
                assertThrows(ConnectException.class, () -> operator.sendAndReadPrinter(IP, "~HI\r\n".getBytes(), null, IP)).getMessage());
    }

    @Test
    void givesUpWhenThePrinterNeverConnectsBack() throws Exception {
        // Takes the data on 9100 and never answers.
        try (ServerSocket silent = new ServerSocket(9100, 50, InetAddress.getByName("127.0.0.3"))) {
            // The backlog of this socket accepts the data, but nothing ever connects back. The
            // operator must give up with code 1021, and the preemptive 30 s timeout aborts the
            // call if it hangs.
            ConnectException e = assertTimeoutPreemptively(Duration.ofSeconds(30), () ->
                    assertThrows(ConnectException.class, () -> operator.sendAndReadPrinter("127.0.0.3", "~HI\r\n".getBytes(), 19103, IP)));
            assertTrue(e.getMessage().startsWith("1021|"), e.getMessage());
        }
        // Binding 19103 again succeeds only if the operator closed the port it listened on;
        // otherwise this throws BindException.
        new ServerSocket(19103).close();
    }

    @Test
    void reportsStatusAndThrowsItsCode() throws IOException {
        assertEquals("0", operator.getPrinterStatus(IP));
        // The process replies with this byte on port 59100, and the operator turns it into code
        // 2089.
        Files.write(PRINTER.resolve("status"), new byte[]{0x59});
        assertEquals("2089|标签纸用完了,请安装新标签",
                assertThrows(ConnectException.class, () -> operator.getPrinterStatus(IP)).getMessage());
    }

    @Test
    void nothingListeningFailsToConnect() {
        ConnectException e = assertThrows(ConnectException.class, () -> operator.sendToPrinter("127.0.0.2", new byte[]{1}));
        assertTrue(e.getMessage().startsWith("1021|"), e.getMessage());
    }
}
