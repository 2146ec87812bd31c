/*
 * Saves an uploaded multipart file into the JVM temp directory and reports the saved path in a
 * ResultVo. It can also delete a given file.
 */
package com.beldarix.depository_manage.utils;

import org.springframework.web.multipart.MultipartFile;

import java.io.File;
import java.io.IOException;

/**
 * 文件工具类
 */
public class FileUtil {

    /**
     * 上传文件存到临时目录，data 为保存后的文件路径
     */
    public static ResultVo<String> uploadFile(MultipartFile file) {
        // getName() drops any directory part of the client's file name. The current-millis prefix
        // keeps two uploads of a.xlsx apart as different millis_a.xlsx files.
        File dest = new File(System.getProperty("java.io.tmpdir"), System.currentTimeMillis() + "_" + new File(file.getOriginalFilename()).getName());
        try {
            file.transferTo(dest);
        } catch (IOException e) {
            return ResultVoUtil.error("【上传文件】保存文件失败：" + e.getMessage());
        }
        return ResultVoUtil.returnResultVo(200, dest.getAbsolutePath(), "上传成功");
    }

    /**
     * 删除文件
     */
    public static boolean deleteFile(File file) {
        return file.delete();
    }
}
