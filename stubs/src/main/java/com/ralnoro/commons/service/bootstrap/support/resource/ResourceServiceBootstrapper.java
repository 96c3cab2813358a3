/*
 * At start, unless disabled, reads the class-path JSON file into a List of the given type and
 * passes it to persistResources. getAccessToken gives null without resource details; otherwise it
 * asks the set provider, or a new client-credentials one.
 */
package com.ralnoro.commons.service.bootstrap.support.resource;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.InputStream;
import java.util.List;

import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.core.io.ClassPathResource;
import org.springframework.security.oauth2.client.resource.OAuth2ProtectedResourceDetails;
import org.springframework.security.oauth2.client.token.AccessTokenProvider;
import org.springframework.security.oauth2.client.token.DefaultAccessTokenRequest;
import org.springframework.security.oauth2.client.token.grant.client.ClientCredentialsAccessTokenProvider;
import org.springframework.security.oauth2.common.OAuth2AccessToken;

/** Stand-in for the commons bootstrapper: at start, unless disabled, hands the JSON list in its file to persistResources. */
public abstract class ResourceServiceBootstrapper<T> implements ApplicationRunner {
	private final Class<T> _type;
	private final DefaultBootstrapConfigurationProperties _properties;
	private final String _fileName;
	private OAuth2ProtectedResourceDetails _resourceDetails;
	private AccessTokenProvider _accessTokenProvider;

	protected ResourceServiceBootstrapper(Class<T> type, DefaultBootstrapConfigurationProperties properties, String fileName) {
		_type = type;
		_properties = properties;
		_fileName = fileName;
	}

	public abstract void persistResources(List<T> resources);

	@Override
	public void run(ApplicationArguments args) throws Exception {
		if (!_properties.isEnabled()) {
			return;
		}
		ObjectMapper mapper = new ObjectMapper();
		try (InputStream in = new ClassPathResource(_fileName).getInputStream()) {
			persistResources(mapper.readValue(in, mapper.getTypeFactory().constructCollectionType(List.class, _type)));
		}
	}

	public void setProtectedResourceDetails(OAuth2ProtectedResourceDetails resourceDetails) {
		_resourceDetails = resourceDetails;
	}

	public void setAccessTokenProvider(AccessTokenProvider accessTokenProvider) {
		_accessTokenProvider = accessTokenProvider;
	}

	protected OAuth2AccessToken getAccessToken() {
		if (_resourceDetails == null) {
			return null;
		}
		AccessTokenProvider provider = _accessTokenProvider != null ? _accessTokenProvider : new ClientCredentialsAccessTokenProvider();
		return provider.obtainAccessToken(_resourceDetails, new DefaultAccessTokenRequest());
	}
}
