/*
 * Draws Code128 barcodes with a centred caption, and 200-pixel QR codes, using ZXing and Java2D,
 * then returns each image as Base64 PNG through toBase64. The barcode path measures the caption
 * before it allocates the final image, so neither the bars nor the text are clipped.
 */
package com.beldarix.depository_manage.utils;

import com.beldarix.depository_manage.exception.MyException;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.google.zxing.qrcode.QRCodeWriter;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

/**
 * 条形码 / 二维码生成（base64 png）
 */
public class CreateQrCodeUtil {

    /**
     * 生成Code128条形码，图片下方写上说明文字
     *
     * @param content 条码内容
     * @param caption 下方文字
     * @param height  条码高度
     * @param width   条码最小宽度
     * @return png 图片的 base64
     */
    public static String CreateBarCode128(String content, String caption, int height, int width) {
        // 每个模块至少 3 像素宽（左右各留 10 个模块的空白），条码才读得稳
        int barWidth = Math.max(width, (new Code128Writer().encode(content).length + 20) * 3);
        // Example: content that encodes to 79 modules gives (79+20)*3 = 297, so a requested width
        // of 200 becomes 297 while 400 stays 400.
        BitMatrix matrix = new Code128Writer().encode(content, BarcodeFormat.CODE_128, barWidth, height);
        BufferedImage code = MatrixToImageWriter.toBufferedImage(matrix);
        Font font = new Font(Font.SANS_SERIF, Font.PLAIN, 14);
        // 先量文字宽度，文字比条码宽时加宽图片
        Graphics2D measure = code.createGraphics();
        // The scratch graphics exists only to get FontMetrics and is disposed at once.
        FontMetrics fm = measure.getFontMetrics(font);
        measure.dispose();
        int imageWidth = Math.max(code.getWidth(), fm.stringWidth(caption) + 10);
        // Height is the barcode plus one text line plus 4 pixels of padding. Width is the wider of
        // the barcode and the caption plus 10.
        BufferedImage image = new BufferedImage(imageWidth, code.getHeight() + fm.getHeight() + 4, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        // A new RGB image starts black, so it is painted white first.
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.drawImage(code, (imageWidth - code.getWidth()) / 2, 0, null);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(Color.BLACK);
        g.setFont(font);
        // The baseline sits one ascent below the barcode, so the top of the text starts right
        // under the bars.
        g.drawString(caption, (imageWidth - fm.stringWidth(caption)) / 2, code.getHeight() + fm.getAscent());
        g.dispose();
        try {
            return toBase64(image);
        } catch (IOException e) {
            throw new MyException(e.getMessage());
        }
    }

    /**
     * 生成二维码
     *
     * @param content 二维码内容
     * @return png 图片的 base64
     */
    public static String CreateQrCode(String content) throws IOException {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        // The UTF-8 hint lets non-ASCII content such as Chinese text be encoded. Margin 1 keeps
        // the quiet zone to one module.
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, 200, 200, hints);
        } catch (WriterException e) {
            // The ZXing exception is wrapped so callers handle only IOException.
            throw new IOException(e);
        }
        return toBase64(MatrixToImageWriter.toBufferedImage(matrix));
    }

    private static String toBase64(BufferedImage image) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The PNG is written to memory and encoded with the standard Base64 alphabet, without line
        // breaks.
        ImageIO.write(image, "png", out);
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }
}
