/*
 * Registers, as a Spring configuration, the bean that builds the Compute Context bootstrap loader.
 * It binds the compute bootstrap properties, imports a shared REST client configuration, and
 * combines the injected RestTemplate with the optional OAuth2 client credentials details and token
 * provider into one ComputeContextRequestLoader. The loader bean is created only when the context
 * holds no other ComputeContextRequestLoader, so an application can supply its own.
 */
package com.ralnoro.compute.bootstrap;

import com.ralnoro.commons.logging.Logger;
import com.ralnoro.commons.logging.LoggerFactory;
import com.ralnoro.commons.rest.client.RestTemplateAutoConfiguration;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.security.oauth2.client.token.grant.client.ClientCredentialsAccessTokenProvider;
import org.springframework.security.oauth2.client.token.grant.client.ClientCredentialsResourceDetails;
import org.springframework.web.client.RestTemplate;

/**
 * {@code SpringBoot} configuration class which initializes the bootstrap loader
 * for Compute Contexts.
 */
@Configuration
@EnableConfigurationProperties({ ComputeBootstrapProperties.class })
@Import(RestTemplateAutoConfiguration.class)
public class ComputeBootstrap {
	private final static Logger LOGGER = LoggerFactory.getLogger(ComputeBootstrap.class);

	// Both OAuth2 collaborators are optional: with no matching bean the field stays null and is
	// handed on as null to the loader's constructor and token-provider setter.
	@Autowired(required = false)
	ClientCredentialsResourceDetails clientDetails;

	@Autowired(required = false)
	ClientCredentialsAccessTokenProvider accessTokenProvider;

	@Autowired
	ComputeBootstrapProperties configurationProperties;

	/**
	 * Provides the {@link ComputeContextRequestLoader} for initializing Compute
	 * Contexts.
	 * 
	 * @param restTemplate
	 *            The rest template.
	 * @return A loader for the bootstrap entries.
	 */
	@ConditionalOnMissingBean(ComputeContextRequestLoader.class)
	@Bean
	public ComputeContextRequestLoader contextRequestLoader(RestTemplate restTemplate) {
		LOGGER.debug("Creating compute service bootstrap context loader");

		ComputeContextRequestLoader contextLoader = new ComputeContextRequestLoader(restTemplate, clientDetails,
				configurationProperties);

		// The provider is set after construction because the constructor takes only the template,
		// resource details and properties.
		contextLoader.setAccessTokenProvider(accessTokenProvider);

		return contextLoader;
	}
}
