/*
 * Registers a ServerEndpointExporter, which finds @ServerEndpoint-annotated classes and registers
 * them with the container's standard WebSocket server.
 */
package com.beldarix.depository_manage.config;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.socket.server.standard.ServerEndpointExporter;

/**
 * 注册 @ServerEndpoint（WebSocketController）
 */
@Configuration
public class WebSocketConfig {

    @Bean
    public ServerEndpointExporter serverEndpointExporter() {
        return new ServerEndpointExporter();
    }
}
