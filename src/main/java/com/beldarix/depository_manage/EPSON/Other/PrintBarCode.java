/*
 * Draws the code string in 9-point Courier New on the first page only, at fixed page coordinates
 * (20, 100).
 */
package com.beldarix.depository_manage.EPSON.Other;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

public class PrintBarCode implements Printable{
    public String code;
    public void setCode(String code){
        this.code = code;
    }
    @Override
    public int print(Graphics g, PageFormat pageFormat, int pageIndex) throws PrinterException{
        // code must be set before printing, since drawString rejects a null string.
        String text = code;
        Graphics2D g2 = (Graphics2D)g;
        g2.setColor(Color.black);
        double x = pageFormat.getImageableX();
        double y = pageFormat.getImageableY();
        // Returning NO_SUCH_PAGE for any index above 0 tells the print system the document has one
        // page.
        if(pageIndex == 0){
            Font font = new Font("Courier New", Font.PLAIN, 9);
            g2.setFont(font);
            g2.drawString(code, 20, 100);
        }else{
            return NO_SUCH_PAGE;
        }
        return PAGE_EXISTS;
    }
}
