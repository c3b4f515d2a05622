/*
 * Tests the USB calls of PrinterOperatorImpl. Each attached printer is a folder named by its
 * serial under target/usb-printers. Commands sent to a printer end up in its received file, and
 * its answer and status files supply the replies. Every test starts with no printers attached,
 * attaches the ones it needs, and then checks the operator's results and the received file.
 */
package com.AlraRio;

import com.AlraRio.conn.ConnectException;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Through the USB library stand-in that stubs/setup.sh builds; printers are folders under target/usb-printers. */
class UsbPrinterTest {
    static final Path PRINTERS = Path.of("target/usb-printers");
    final PrinterOperator operator = new PrinterOperatorImpl();

    @BeforeEach
    void detachAll() throws IOException {
        if (Files.exists(PRINTERS)) {
            try (Stream<Path> files = Files.walk(PRINTERS)) {
                // Reverse order deletes files before the folders that hold them, because
                // File.delete fails on a folder that isn't empty. The root folder is removed as
                // well.
                files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
            }
        }
    }

    static Path attach(String serial) throws IOException {
        // Creating the folder is what makes the serial appear as an attached printer.
        return Files.createDirectories(PRINTERS.resolve(serial));
    }

    static String received(Path printer) throws IOException {
        // Throws NoSuchFileException when nothing was sent, so tests that expect no data use
        // Files.notExists instead.
        return Files.readString(printer.resolve("received"));
    }

    @Test
    void listsAttachedPrintersAndRejectsNone() throws IOException {
        // With no folders, getPrinters throws code 1008 instead of returning an empty list.
        ConnectException none = assertThrows(ConnectException.class, operator::getPrinters);
        assertEquals("1008|未连接打印机", none.getMessage());
        attach("ZM240_0002");
        attach("ZM240_0001");
        // Serials come back in name order, not in the order they were attached.
        assertEquals(List.of("ZM240_0001", "ZM240_0002"), operator.getPrinters());
    }

    @Test
    void sendsTheGivenLengthOfCommands() throws IOException {
        Path printer = attach("ZM240_0001");
        byte[] data = "^XA^XZ\r\nrest".getBytes(StandardCharsets.UTF_8);
        // Only the first 8 bytes, ^XA^XZ and CR LF, are sent; the trailing rest is dropped.
        assertEquals("0", operator.sendToPrinter("ZM240_0001", data, 8));
        assertEquals("^XA^XZ\r\n", received(printer));
    }

    @Test
    void readsTagsWithTheCommandOfEachType() throws IOException {
        Path printer = attach("ZM240_0001");
        Files.writeString(printer.resolve("answer"), "E2000017221101441890");
        assertEquals("E2000017221101441890", operator.readTag("ZM240_0001", LabelType.UHF, Map.of("area", 1)));
        operator.readTag("ZM240_0001", LabelType.GJB, Map.of());
        operator.readTag("ZM240_0001", LabelType.HF, Map.of("protocol", 3, "retry", 2));
        // The received file gathers every command in call order. UHF and GJB each send one line,
        // and HF sends two.
        assertEquals("RD1,1,0,2\r\n" + "RD0,1,0,2,\"00000000\",0,0,0\r\n" + "HS2,3,2,0\r\nHR0,1,0,3,0,1,1\r\n",
                received(printer));
    }

    @Test
    void rejectsUnsupportedTypesAndSettingsBeforeSending() throws IOException {
        Path printer = attach("ZM240_0001");
        assertRejected("暂不支持GB", LabelType.GB, Map.of());
        assertRejected("暂不支持GB_GM", LabelType.GM, Map.of());
        assertRejected("power is out of range", LabelType.UHF, Map.of("power", 4));
        assertRejected("protocol is out of range", LabelType.HF, Map.of("protocol", 0));
        // Every rejection happens before anything is written, so no received file exists.
        assertTrue(Files.notExists(printer.resolve("received")));
    }

    void assertRejected(String message, LabelType type, Map<String, Integer> configuration) {
        // These messages carry no numeric code prefix, unlike the connection errors.
        assertEquals(message, assertThrows(ConnectException.class,
                () -> operator.readTag("ZM240_0001", type, configuration)).getMessage());
    }

    @Test
    void reportsStatusAndThrowsItsErrors() throws IOException {
        Path printer = attach("ZM240_0001");
        assertEquals("0", operator.getPrinterStatus("ZM240_0001"));
        Files.writeString(printer.resolve("status"), "2089|标签纸用完了,请安装新标签");
        // The status file's text becomes the exception message unchanged; with no status file the
        // result is 0.
        assertEquals("2089|标签纸用完了,请安装新标签",
                assertThrows(ConnectException.class, () -> operator.getPrinterStatus("ZM240_0001")).getMessage());
    }

    @Test
    void sendsAndReadsTheAnswer() throws IOException {
        Path printer = attach("ZM240_0001");
        Files.writeString(printer.resolve("answer"), "ZM240,V1.2");
        assertEquals("ZM240,V1.2", operator.sendAndReadPrinter("ZM240_0001", "~HI\r\n".getBytes(), 5));
        // The command arrives unchanged, without the NB line that the network path puts in front
        // of it.
        assertEquals("~HI\r\n", received(printer));
    }

    @Test
    void startListsPrintersAndFeedsTheFirst() throws Exception {
        Path first = attach("ZM240_0001");
        Path second = attach("ZM240_0002");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        // Test.main prints to System.out, so the output is captured here and restored in finally
        // even if main throws.
        System.setOut(new PrintStream(out, true));
        try {
            com.Test.main(new String[0]);
        } finally {
            System.setOut(stdout);
        }
        assertEquals("ZM240_0001\nZM240_0002\n", out.toString());
        // Only the first listed serial receives FM and CR LF; the second printer gets nothing.
        assertEquals("FM\r\n", received(first));
        assertTrue(Files.notExists(second.resolve("received")));
    }
}
