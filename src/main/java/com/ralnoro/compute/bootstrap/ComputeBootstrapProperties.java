package com.ralnoro.compute.bootstrap;

import com.ralnoro.commons.service.bootstrap.support.resource.DefaultBootstrapConfigurationProperties;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Defines the Spring Boot custom properties for this module in a
 * single location.
 */
@ConfigurationProperties("sas.bootstrap.compute")
public class ComputeBootstrapProperties extends DefaultBootstrapConfigurationProperties {
}
