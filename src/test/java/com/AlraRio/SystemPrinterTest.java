/*
 * Tests printing through CUPS, where the PDF queue writes each job as a PDF under ~/PDF, so a
 * finished job shows up as one more file there. It sends raw data by queue name and by Default,
 * renders a 50 x 30 mm label to an image and onto a page, and prints labels through
 * DriverPrintUtility by name and by the default queue. Earlier jobs stay in the folder, so each
 * test counts the PDFs first and compares the count afterwards.
 */
package com.AlraRio;

import com.AlraRio.DriverUtility.DriverPrintUtility;
import com.AlraRio.conn.ConnectException;
import org.junit.jupiter.api.Test;

import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Through CUPS with the cups-pdf queue "PDF" as the default, as stubs/setup.sh sets it up; jobs end in ~/PDF. */
class SystemPrinterTest {
    static final Path PDFS = Path.of(System.getProperty("user.home"), "PDF");

    static long pdfs() throws IOException {
        // Before the first job the folder may not exist, which counts as zero PDFs.
        if (!Files.isDirectory(PDFS)) return 0;
        try (Stream<Path> files = Files.list(PDFS)) {
            return files.filter(f -> f.toString().endsWith(".pdf")).count();
        }
    }

    static void awaitPdfs(long count) throws Exception {
        // Jobs finish asynchronously, so this waits up to 300 times 100 ms, about 30 s. It then
        // requires the exact count, so an extra job fails the test too.
        for (int i = 0; i < 300 && pdfs() < count; i++) {
            Thread.sleep(100);
        }
        assertEquals(count, pdfs());
    }

    static void run(String... command) throws Exception {
        // Fails the test on any non-zero exit code; the command's output goes to the test console.
        assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
    }

    static boolean dark(BufferedImage image, int x0, int x1, int y0, int y1) {
        boolean dark = false;
        for (int x = x0; x < x1; x++) {
            for (int y = y0; y < y1; y++) {
                // Checks only the lowest byte, blue. Any pixel in the half-open ranges x0 to x1
                // and y0 to y1 with a value below 128 counts as dark.
                dark |= (image.getRGB(x, y) & 0xFF) < 128;
            }
        }
        return dark;
    }

    static DriverPrintUtility label(String printerName) {
        DriverPrintUtility label = new DriverPrintUtility();
        // At 203 dpi this 50 x 30 mm label is 400 x 240 pixels, and the text at 5, 10 mm starts
        // near pixel 40, 80.
        label.thiszmprinter.printerdpi = 203;
        label.thiszmprinter.pageDirection = 1;
        label.thiszmprinter.printername = printerName;
        label.thiszmlabel.labelwidth = 50;
        label.thiszmlabel.labelheight = 30;
        label.thiszmlabel.labelcolumnnum = 1;
        label.thiszmlabel.labelrownum = 1;
        ZMLabelobject text = new ZMLabelobject();
        text.objectdata = "RFID";
        text.objectx = 5;
        text.objecty = 10;
        text.fontsize = 12;
        label.labelobjectlist.add(text);
        return label;
    }

    @Test
    void sendsRawDataToNamedAndDefaultPrinters() throws Exception {
        PrinterOperator operator = new PrinterOperatorImpl();
        long before = pdfs();
        assertEquals("0", operator.sendToPrinterJob("PDF", "FM\r\n".getBytes(StandardCharsets.UTF_8)));
        assertEquals("0", operator.sendToPrinterJob("Default", "FM\r\n".getBytes(StandardCharsets.UTF_8)));
        awaitPdfs(before + 2);
        // cupsreject makes the queue refuse jobs, so the send must throw. The finally block
        // re-enables the queue so later tests can still print.
        run("cupsreject", "PDF");
        try {
            assertThrows(ConnectException.class, () -> operator.sendToPrinterJob("PDF", new byte[]{'F'}));
        } finally {
            run("cupsaccept", "PDF");
        }
    }

    @Test
    void drawsTheLabelAtThePrinterResolution() {
        DriverPrintUtility label = label("PDF");
        BufferedImage image = new PrintUtility().CreateLabelImage(label.thiszmprinter, label.thiszmlabel, label.labelobjectlist);
        // 50 mm * 203 / 25.4 = 399.6 rounds to 400; 30 mm gives 239.8, which rounds to 240.
        assertEquals(400, image.getWidth());
        assertEquals(240, image.getHeight());
        // The 12 pt font becomes 33 px and is drawn below y 80 from x 40, so its glyphs fall
        // within this box.
        assertTrue(dark(image, 40, 120, 80, 120), "no text at 5,10 mm");
        assertEquals(0xFFFFFFFF, image.getRGB(10, 10));
        assertEquals(0xFFFFFFFF, image.getRGB(300, 200));
        // A zero height gives null instead of an image.
        label.thiszmlabel.labelheight = 0;
        assertNull(new PrintUtility().CreateLabelImage(label.thiszmprinter, label.thiszmlabel, List.of()));
    }

    @Test
    void printsTheLabelAtItsSizeInPoints() throws Exception {
        // A letter page, its imageable area at 72,72; a 50 x 30 mm label is 141.7 x 85 points.
        BufferedImage page = new BufferedImage(612, 792, BufferedImage.TYPE_INT_RGB);
        // The page image starts black, so only the label's white fill changes it. The point at
        // 138, 82 lies inside 141.7 x 85 and is white; the point at 145, 88 lies outside and stays
        // black.
        label("PDF").print(page.getGraphics(), new PageFormat(), 0);
        assertEquals(0xFFFFFFFF, page.getRGB(72 + 138, 72 + 82));
        assertEquals(0xFF000000, page.getRGB(72 + 145, 72 + 88));
        // 5, 10 mm is 14.2, 28.3 points; adding the 72 point margin gives about 86, 100.
        assertTrue(dark(page, 86, 110, 100, 112), "no text at 5,10 mm");
    }

    @Test
    void printsLabelsOnNamedAndDefaultPrinters() throws Exception {
        long before = pdfs();
        label("PDF").PrintLabel();
        // A null name still has to produce a job, since two new PDFs are expected.
        label(null).PrintLabel2();
        awaitPdfs(before + 2);
        try (Stream<Path> files = Files.list(PDFS)) {
            Path printed = files.filter(f -> f.getFileName().toString().startsWith("ZMPrintJob"))
                    .max(Comparator.comparingLong(f -> f.toFile().lastModified())).orElseThrow();
            String pdf = "";
            // ISO-8859-1 maps every byte to a character, so binary PDF content can't make
            // readString throw. The loop waits for the %%EOF trailer, which marks a completely
            // written file.
            for (int i = 0; i < 300 && !(pdf = Files.readString(printed, StandardCharsets.ISO_8859_1)).contains("%%EOF"); i++) {
                Thread.sleep(100);
            }
            // 141.73 x 85.04 points is 50 x 30 mm at 72 points per inch.
            assertTrue(pdf.contains("/MediaBox [0 0 141.73 85.04]"), "not a 50 x 30 mm page");
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        // An unknown printer name is reported on System.out rather than thrown, so stdout is
        // captured here and restored in finally.
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        try {
            label("No such printer").PrintLabel();
        } finally {
            System.setOut(stdout);
        }
        assertEquals("驱动名称不正确：No such printer\n", out.toString(StandardCharsets.UTF_8));
        // The unknown printer must produce no job, so the count is unchanged.
        assertEquals(before + 2, pdfs());
    }
}
