/*
 * Runs the compute bootstrap auto-configuration in a throwaway context whose token provider is a
 * mock that returns the token "token". A MockRestServiceServer is bound to that context's
 * RestTemplate, so each lookup and create request is checked against expectations. start must run
 * before expect or expectCreate, since it fetches the loader and binds the server. Both helpers
 * require the bearer header on every request. The tests cover which loader bean is used, creating
 * only the missing contexts, the fallback on a failed lookup, the stop on a failed create, and the
 * disabled or empty case.
 */
package com.ralnoro.compute.bootstrap;

import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.*;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.*;
import static org.springframework.test.web.client.response.MockRestResponseCreators.*;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.security.oauth2.client.token.grant.client.ClientCredentialsAccessTokenProvider;
import org.springframework.security.oauth2.client.token.grant.client.ClientCredentialsResourceDetails;
import org.springframework.security.oauth2.common.DefaultOAuth2AccessToken;
import org.springframework.test.web.client.MockRestServiceServer;
import org.springframework.test.web.client.ResponseActions;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;

class ComputeBootstrapTest {
	private static final String URL = "http://compute/compute/contexts";
	/**
	 * Spaces are percent-encoded because the server matches the encoded request URI. The two names
	 * are the contexts the loader is expected to read from its file, in this order.
	 */
	private static final String LOOKUP = URL + "?filter=in(name,'Default%20context','Batch%20context')";

	private final ClientCredentialsAccessTokenProvider _provider = mock(ClientCredentialsAccessTokenProvider.class);
	/**
	 * Only ComputeBootstrap's auto-configuration is loaded, and service.base-url is the root that
	 * the RestTemplate resolves relative paths against. The empty resource details and the mocked
	 * provider let the loader get a token without a real token endpoint.
	 */
	private final ApplicationContextRunner _runner = new ApplicationContextRunner()
			.withConfiguration(AutoConfigurations.of(ComputeBootstrap.class))
			.withPropertyValues("service.base-url=http://compute")
			.withBean(ClientCredentialsResourceDetails.class)
			.withBean(ClientCredentialsAccessTokenProvider.class, () -> _provider);
	/**
	 * Set by start; JUnit 5 creates a fresh instance per test, so these never carry over between
	 * tests.
	 */
	private MockRestServiceServer _server;
	private ComputeContextRequestLoader _loader;

	ComputeBootstrapTest() {
		when(_provider.obtainAccessToken(any(), any())).thenReturn(new DefaultOAuth2AccessToken("token"));
	}

	@Test
	void loaderIsCreatedWithItsRestTemplateUnlessTheApplicationHasOne() {
		// The first run expects the loader to share the context's RestTemplate; the second expects
		// a loader defined by the application to take the place of the auto-configured one.
		_runner.run(context -> assertThat(context.getBean(ComputeContextRequestLoader.class)._restTemplate)
				.isSameAs(context.getBean(RestTemplate.class)));
		ComputeContextRequestLoader own = new ComputeContextRequestLoader(null, null, new ComputeBootstrapProperties());
		_runner.withBean(ComputeContextRequestLoader.class, () -> own)
				.run(context -> assertThat(context.getBean(ComputeContextRequestLoader.class)).isSameAs(own));
	}

	@Test
	void createsOnlyTheMissingContextsOfTheShippedFile() throws Exception {
		start(_runner);
		expect(HttpMethod.GET, LOOKUP).andExpect(header("Accept", "application/vnd.sas.collection+json"))
				.andRespond(withSuccess("{\"count\":1,\"items\":[{\"name\":\"Default context\"}]}", MediaType.APPLICATION_JSON));
		expectCreate("Batch context").andExpect(header("Accept", "application/vnd.sas.compute.context+json"))
				.andExpect(content().contentType("application/vnd.sas.compute.context.request+json"))
				.andRespond(withSuccess("{\"name\":\"Batch context\"}", MediaType.APPLICATION_JSON));
		_loader.run(null);
		_server.verify();
	}

	@Test
	void failedLookupCreatesAllInFileOrderAndFailedCreateStopsTheRun() throws Exception {
		start(_runner);
		// A failed lookup counts as no existing contexts, so both are created. The server's
		// default ordered checking passes these only in file order.
		expect(HttpMethod.GET, LOOKUP).andRespond(withServerError());
		expectCreate("Default context").andRespond(withSuccess());
		expectCreate("Batch context").andRespond(withSuccess());
		_loader.run(null);
		_server.verify();

		// Clears the expectations already met, so the same bound server can serve the second
		// scenario.
		_server.reset();
		expect(HttpMethod.GET, LOOKUP).andRespond(withSuccess("{\"count\":0,\"items\":[]}", MediaType.APPLICATION_JSON));
		expectCreate("Default context").andRespond(withStatus(HttpStatus.CONFLICT));
		// The 409 must surface as the Conflict exception. No expectation exists for Batch context,
		// so a further create would fail with a different error.
		assertThrows(HttpClientErrorException.Conflict.class, () -> _loader.run(null));
		_server.verify();
	}

	@Test
	void emptyListOrDisabledBootstrapCallsNothing() throws Exception {
		// When disabled, run returns before reading the file. The empty list must send nothing
		// either, and verifyNoInteractions shows no token was requested.
		start(_runner.withPropertyValues("sas.bootstrap.compute.enabled=false"));
		_loader.persistResources(List.of());
		_loader.run(null);
		_server.verify();
		verifyNoInteractions(_provider);
	}

	private void start(ApplicationContextRunner runner) {
		// The context closes when this lambda returns, but the captured loader and bound server
		// are used afterwards by each test.
		runner.run(context -> {
			_loader = context.getBean(ComputeContextRequestLoader.class);
			_server = MockRestServiceServer.bindTo(context.getBean(RestTemplate.class)).build();
		});
	}

	private ResponseActions expect(HttpMethod httpMethod, String url) {
		return _server.expect(requestTo(url)).andExpect(method(httpMethod)).andExpect(header("Authorization", "Bearer token"));
	}

	private ResponseActions expectCreate(String name) {
		// A create is a POST to the collection URL whose JSON body carries the given name.
		return expect(HttpMethod.POST, URL).andExpect(jsonPath("$.name").value(name));
	}
}
