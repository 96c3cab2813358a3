/*
 * Starts a Spring Boot application that also declares one client-credentials resource-details
 * bean.
 */
package com.ralnoro.example;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.security.oauth2.client.token.grant.client.ClientCredentialsResourceDetails;

/**
 * Example host application: the compute bootstrap runs at start through its auto-configuration.
 */
@SpringBootApplication
public class ExampleApplication {
	public static void main(String[] args) {
		SpringApplication.run(ExampleApplication.class, args);
	}

	@Bean
	@ConfigurationProperties("example.client")
	public ClientCredentialsResourceDetails clientDetails() {
		return new ClientCredentialsResourceDetails();
	}
}
