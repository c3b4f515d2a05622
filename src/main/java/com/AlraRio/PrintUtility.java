/*
 * Renders a label as a white RGB image, sized from millimetres at the printer's dpi, and draws
 * each text object on it in black. For example, a 50 x 30 mm label at 203 dpi becomes 400 x 240
 * pixels.
 */
package com.AlraRio;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.List;

/**
 * 按打印机分辨率把标签及其对象画成图片
 */
public class PrintUtility {
    /**
     * Objects are drawn in list order on one shared Graphics2D, so a later object can paint over
     * an earlier one.
     */
    public BufferedImage CreateLabelImage(AlraRio printer, ZMLabel label, List<ZMLabelobject> objects) {
        int width = mmToPx(label.labelwidth, printer.printerdpi);
        int height = mmToPx(label.labelheight, printer.printerdpi);
        // A zero or negative size, such as labelheight 0, returns null instead of letting
        // BufferedImage throw, so callers must check for null.
        if (width <= 0 || height <= 0) {
            return null;
        }
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, width, height);
        g.setColor(Color.BLACK);
        // fontsize is scaled with integer division: 12 pt at 203 dpi gives 2436 / 72 = 33 px, not
        // 33.8.
        for (ZMLabelobject object : objects) {
            // 字号为磅, 1磅 = 1/72英寸
            g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, object.fontsize * printer.printerdpi / 72));
            // 位置为文字左上角
            g.drawString(object.objectdata, mmToPx(object.objectx, printer.printerdpi),
                    mmToPx(object.objecty, printer.printerdpi) + g.getFontMetrics().getAscent());
        }
        g.dispose();
        return image;
    }

    /**
     * Rounds to the nearest pixel, 25.4 being millimetres per inch: 5 mm at 203 dpi is 1015 / 25.4
     * = 39.96, which gives 40.
     */
    private static int mmToPx(double mm, int dpi) {
        return (int) Math.round(mm * dpi / 25.4);
    }
}
