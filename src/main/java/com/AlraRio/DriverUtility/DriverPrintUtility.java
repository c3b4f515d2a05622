/*
 * Prints one label page through the Java printing API by drawing a raster image that PrintUtility
 * builds from the printer settings, label layout and object list held in the three public fields.
 * PrintLabel or PrintLabel2 sizes the paper from the label dimensions in millimetres and hands
 * this object to a PrinterJob, which then calls print back to draw the image. Callers must fill
 * the fields before starting a job, because print reads them at render time.
 */
package com.AlraRio.DriverUtility;

import com.AlraRio.PrintUtility;
import com.AlraRio.ZMLabel;
import com.AlraRio.ZMLabelobject;
import com.AlraRio.AlraRio;
import com.AlraRio.conn.ConnectException;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.ArrayList;
import java.util.List;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.HashAttributeSet;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.standard.PrinterName;
import javax.print.attribute.standard.PrinterResolution;

public class DriverPrintUtility implements Printable{
    public AlraRio thiszmprinter = new AlraRio();
    public ZMLabel thiszmlabel = new ZMLabel();
    public List<ZMLabelobject> labelobjectlist = new ArrayList<>();

    /**
     * Returns NO_SUCH_PAGE for any index above 0, so only one page is ever drawn; the image is
     * rebuilt on each call from the current fields.
     */
    @Override
    public int print(Graphics gr, PageFormat pageFormat, int pageIndex) throws PrinterException {
        // 每次只打印一页
        if (pageIndex > 0) {
            return Printable.NO_SUCH_PAGE;
        }
        // Moves the origin to the imageable corner so the image starts inside the printable area;
        // with printerdpi 203 the scale of 72/203 (about 0.355) makes a 406-dot-wide image span
        // about 144 points, two inches.
        gr.translate((int) pageFormat.getImageableX(), (int) pageFormat.getImageableY());
        // The image is in printer dots; the page is in points, 72 per inch.
        ((Graphics2D) gr).scale(72d / thiszmprinter.printerdpi, 72d / thiszmprinter.printerdpi);
        PrintUtility printUtility=new PrintUtility();
        BufferedImage labelimage = printUtility.CreateLabelImage(thiszmprinter,thiszmlabel, labelobjectlist);
        // A null image leaves the page blank, but the page is still reported as existing.
        if (labelimage != null) {
            gr.drawImage(labelimage, 0, 0, null);
        }

        return Printable.PAGE_EXISTS;
    }
    public void PrintLabel2()
    {
        // No print service is chosen here, so the job uses whatever printer getPrinterJob starts
        // with.
        PrinterJob job = PrinterJob.getPrinterJob();
        // The label is in millimetres and the paper in points, 72 per inch.
        double pointsPerMm = 72 / 25.4d; // 每毫米多少个点
        Paper paper = new Paper();
        // A 60 × 40 mm label becomes about 170.1 × 113.4 points.
        paper.setSize(thiszmlabel.labelwidth * pointsPerMm, thiszmlabel.labelheight * pointsPerMm);
        // The imageable area covers the whole sheet, so no margin insets the drawing.
        paper.setImageableArea(0, 0,thiszmlabel.labelwidth * pointsPerMm, thiszmlabel.labelheight * pointsPerMm);
        PageFormat format = new PageFormat();
        format.setPaper(paper);
        job.setPrintable(this,format);
        try {
            HashPrintRequestAttributeSet set = new HashPrintRequestAttributeSet();
            //打印机分辨率
            PrinterResolution pr = new PrinterResolution(thiszmprinter.printerdpi, thiszmprinter.printerdpi,PrinterResolution.DPI);
            set.add(pr);
            job.setJobName("ZMPrintJob");
            // The resolution attribute requests the same dpi that print scales against.
            job.print(set);
        } catch (PrinterException e) {
            System.out.println(e.getMessage());
            // The message is written to standard output, and the failure then reaches the caller
            // as a ConnectException.
            throw new ConnectException(e.getMessage());
        }
    }
    public void PrintLabel()
    {
        Book book = new Book();// 打印文档集合
        // PageFormat设置方向有三种：PORTRAIT（纵向），LANDSCAPE（横向），REVERSE_LANDSCAPE（反向横向）
        PageFormat pf = new PageFormat();
        // Any pageDirection other than 1, including 0, selects landscape.
        if(thiszmprinter.pageDirection==1)
        {
            pf.setOrientation(PageFormat.PORTRAIT);
        }
        else
        {
            pf.setOrientation(PageFormat.LANDSCAPE);
        }

        //标准页面72像素/英寸，这里把单贴纸的内容分辨率换到标准页面
        double PageWidth = ((thiszmlabel.pageleftedges + thiszmlabel.pagerightedges+thiszmlabel.labelwidth * thiszmlabel.labelcolumnnum + thiszmlabel.labelcolumngap * (thiszmlabel.labelcolumnnum -1))*72.0F)/25.4;
        // Width adds both side edges, every column and the gaps between columns, while height adds
        // only rows and row gaps; for 2 columns of 40 mm, a 3 mm gap and 2 mm edges that is
        // 2+2+80+3 = 87 mm, about 246.6 points.
        double PageHeight = ((thiszmlabel.labelheight * thiszmlabel.labelrownum + thiszmlabel.labelrowgap * (thiszmlabel.labelrownum-1))*72.0F)/25.4;

        Paper p = new Paper();
        p.setSize(PageWidth,PageHeight);
        // The imageable area is shifted right by half of what 320 exceeds the paper width; with a
        // 246.6-point paper that offset is about 36.7.
        p.setImageableArea((320-p.getWidth())/2,0,p.getWidth(), p.getHeight());
        pf.setPaper(p);
        // One page is appended, matching print, which only draws index 0.
        book.append(this, pf, 1);
        String printerName= thiszmprinter.printername;
        HashAttributeSet hs = new HashAttributeSet();
        hs.add(new PrinterName(printerName,null));
        // Services are matched by the exact printer name; when nothing matches, the method prints
        // a message and returns without printing or throwing.
        PrintService[] printService = PrintServiceLookup.lookupPrintServices(null, hs);
        if (printService.length == 0) {
            System.out.println("驱动名称不正确："+printerName);
            return;
        }
        PrinterJob job = PrinterJob.getPrinterJob();
        try {
            // The first matching service is used.
            job.setPrintService(printService[0]);
            job.setPageable(book);
            job.print();
        } catch (PrinterException e) {
            e.printStackTrace();
            throw new ConnectException(e.getMessage());
        }

    }
}
