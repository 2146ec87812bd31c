/*
 * Copies the Spring property epson.epdm-library into a JVM system property at startup, so code
 * that reads System properties sees the configured path.
 */
package com.beldarix.depository_manage.config.EPSON;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;

import javax.annotation.PostConstruct;

/**
 * 启动时把配置 epson.epdm-library（Epson 动态库路径）写入系统属性，
 * EPDMWrapper 首次使用时读取；未配置时用其中的 Windows 路径
 */
@Configuration
public class EpsonLibraryConfig {

    @Autowired
    private Environment environment;

    @PostConstruct
    public void init() {
        String path = environment.getProperty("epson.epdm-library");
        // When the property is absent nothing is set, and any system property already present
        // stays as it was.
        if (path != null) {
            System.setProperty("epson.epdm-library", path);
        }
    }
}
