package com.ralnoro.commons.rest.client;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.web.client.RestTemplateBuilder;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.client.RestTemplate;

/** Stand-in for the commons REST client configuration: relative paths resolve against service.base-url. */
@Configuration
public class RestTemplateAutoConfiguration {
	@Bean
	public RestTemplate restTemplate(@Value("${service.base-url}") String baseUrl) {
		return new RestTemplateBuilder().rootUri(baseUrl).build();
	}
}
