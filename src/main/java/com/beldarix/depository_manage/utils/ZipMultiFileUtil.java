/*
 * Streams files to the HTTP response as one zip attachment and deletes lists of files. It also
 * writes base64 image data to a new png in the JVM temp directory without overwriting an existing
 * file.
 */
package com.beldarix.depository_manage.utils;

import javax.servlet.http.HttpServletResponse;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 多文件打包下载
 */
public class ZipMultiFileUtil {

    /**
     * 把文件打成zip写到响应中下载
     */
    public static void zipDownload(HttpServletResponse response, String zipName, List<File> files) {
        response.setContentType("application/zip");
        // URLEncoder uses form encoding, which turns spaces into +, so each + is changed to %20
        // for the header value.
        response.setHeader("Content-Disposition", "attachment;filename=" + URLEncoder.encode(zipName, StandardCharsets.UTF_8).replace("+", "%20"));
        // Closing the ZipOutputStream writes the zip's central directory and also closes the
        // response stream, so nothing may be written after this block.
        try (ZipOutputStream zip = new ZipOutputStream(response.getOutputStream())) {
            Set<String> names = new HashSet<>();
            for (File file : files) {
                // 同名文件在磁盘上已是同一个，只打一次
                if (!names.add(file.getName())) {
                    // Otherwise ZipOutputStream would throw ZipException on a second entry with
                    // the same name.
                    continue;
                }
                zip.putNextEntry(new ZipEntry(file.getName()));
                Files.copy(file.toPath(), zip);
                zip.closeEntry();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * 删除文件
     */
    public static void deleteFile(List<File> files) {
        for (File file : files) {
            file.delete();
        }
    }

    /**
     * base64 图片转为临时目录下的 png 文件；同名文件已有时依次加上序号，如 name(2).png
     */
    public static File base64ToFile(String base64, String name) throws IOException {
        File file = new File(System.getProperty("java.io.tmpdir"), name + ".png");
        // createNewFile creates the file atomically and returns false if it already exists. The
        // loop therefore tries name.png, then name(2).png, then name(3).png, until one is new.
        for (int i = 2; !file.createNewFile(); i++) {
            file = new File(System.getProperty("java.io.tmpdir"), name + "(" + i + ").png");
        }
        try (OutputStream out = Files.newOutputStream(file.toPath())) {
            // The input must be bare base64. A data-URL prefix holds characters the decoder
            // rejects with IllegalArgumentException.
            out.write(Base64.getDecoder().decode(base64));
        }
        return file;
    }
}
