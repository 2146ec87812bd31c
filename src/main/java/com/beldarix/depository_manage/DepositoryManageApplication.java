/*
 * Starts the Spring Boot application in two ways: main runs it with its own embedded server, and
 * configure registers this class as the source when the built archive is deployed into an external
 * servlet container.
 */
package com.beldarix.depository_manage;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.web.servlet.support.SpringBootServletInitializer;

@SpringBootApplication
public class DepositoryManageApplication extends SpringBootServletInitializer {

	public static void main(String[] args) {
		SpringApplication.run(DepositoryManageApplication.class, args);
	}
	
	// 独立tomcat启动所需
	@Override
	protected SpringApplicationBuilder configure(SpringApplicationBuilder application) {
		return application.sources(DepositoryManageApplication.class);
	}
}
