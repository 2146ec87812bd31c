/*
 * After injection, copies four required properties into static fields of PublicConfig and
 * QyWxConfig, so static code elsewhere can read them.
 */
package com.beldarix.depository_manage.config;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;

import javax.annotation.PostConstruct;

/**
 * 启动时把配置中的门户地址与本系统地址写入 PublicConfig
 */
@Configuration
public class PortalUrlConfig {

    /**
     * These placeholders have no defaults, so startup fails if any of them is missing.
     */
    @Value("${portal.url}")
    private String url;

    @Value("${portal.url-6666}")
    private String url6666;

    @Value("${portal.url-extranet}")
    private String urlExtranet;

    @Value("${app.url}")
    private String appUrl;

    @PostConstruct
    public void init() {
        PublicConfig.external_url = url;
        PublicConfig.external_url_6666 = url6666;
        PublicConfig.external_url_extranet = urlExtranet;
        PublicConfig.app_url = appUrl;
        QyWxConfig.jsApiUrl = appUrl + "/";
    }
}
