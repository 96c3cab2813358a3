/*
 * Creates Compute Contexts from a list of context requests, skipping those whose names already
 * exist on the compute service. The superclass is given the request type, the properties and the
 * resource file name. persistResources receives the requests and obtains one access token. It
 * passes that token to filterOutExistingContexts, which issues a single filtered GET for contexts
 * matching the request names, and then to persistContextRequest, which POSTs each remaining
 * request. Both calls share the RestTemplate and use relative paths under /compute/contexts.
 */
package com.ralnoro.compute.bootstrap;

import com.ralnoro.commons.logging.Logger;
import com.ralnoro.commons.logging.LoggerFactory;
import com.ralnoro.commons.rest.representations.ResourceCollection;
import com.ralnoro.commons.service.bootstrap.support.resource.BootstrapUtil;
import com.ralnoro.commons.service.bootstrap.support.resource.ResourceServiceBootstrapper;
import com.ralnoro.compute.representations.Context;
import com.ralnoro.compute.representations.ContextRequest;
import com.ralnoro.compute.representations.Request;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.security.oauth2.client.resource.OAuth2ProtectedResourceDetails;
import org.springframework.security.oauth2.common.OAuth2AccessToken;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.RestTemplate;

/**
 * The Compute Service bootstrap loader for bootstrapping Compute Contexts.
 * <p/>
 * This loader reads the JSON file "META-INF/compute-context-requests.json" to
 * load Compute Context requests and creates, through the compute service, each
 * context that does not already exist.
 */
public class ComputeContextRequestLoader extends
		ResourceServiceBootstrapper<ContextRequest> {
	private static final Logger LOGGER = LoggerFactory
			.getLogger(ComputeContextRequestLoader.class);

	/**
	 * Passed to the superclass constructor as the resource holding the context requests.
	 */
	private static final String FILE_NAME = "META-INF/compute-context-requests.json";

	/**
	 * The request media type is used as the content type when posting a request, and the context
	 * type is the accepted response type of that POST.
	 */
	private final MediaType _contextRequestMediaType = MediaType.parseMediaType("application/vnd.sas.compute.context.request+json");
	private final MediaType _contextMediaType = MediaType.parseMediaType("application/vnd.sas.compute.context+json");
	/**
	 * Accepted type for the GET that lists existing contexts.
	 */
	private final MediaType _collectionMediaType = MediaType.parseMediaType("application/vnd.sas.collection+json");

	protected RestTemplate _restTemplate;

	/**
	 * Creates the bootstrap loader for Compute Context requests. The class
	 * uses the file "META-INF/compute-context-requests.json" as the
	 * persistent file for Compute Context information.
	 * 
	 * @param restTemplate
	 *            The rest template.
	 * @param resourceDetails
	 *            The protected resource details used to obtain access tokens.
	 * @param properties
	 *            The configuration properties for the bootstrapper.
	 */
	public ComputeContextRequestLoader(
			RestTemplate restTemplate,
			OAuth2ProtectedResourceDetails resourceDetails, 
			ComputeBootstrapProperties properties) {
		super(ContextRequest.class, properties, FILE_NAME);

		// The resource details may be null when no client credentials bean exists in the Spring
		// context.
		setProtectedResourceDetails(resourceDetails);
		_restTemplate = restTemplate;
	}

	@Override
	public void persistResources(List<ContextRequest> resources) {
		LOGGER.debug("Bootstrapping {} contexts.", resources.size());

		// Returning here on an empty list means no access token is requested and no HTTP call is
		// made.
		if (resources.size() == 0) {
			LOGGER.debug("No ContextRequests provided to bootstrapper to persist, exiting...");
			return;
		}
		
		// One token is fetched and reused for the lookup and for every create call in this run.
		OAuth2AccessToken accessToken = getAccessToken();
		resources = filterOutExistingContexts(resources, accessToken);

		for (ContextRequest contextRequest : resources) {
			// persistContextRequest rethrows HTTP status errors, so one failed create stops the
			// loop and the remaining requests are not posted.
			persistContextRequest(contextRequest, accessToken);
		}

		LOGGER.debug("Context request bootstrapping completed.");
	}

	String generateContextsFilter(List<Context> contexts) {
		return BootstrapUtil.generateFilter(contexts, "name", e -> "'" + e.getName() + "'");
	}

	String generateContextRequestsFilter(List<ContextRequest> contextRequests) {
		// Returns null for an empty list; filterOutExistingContexts checks for empty input first,
		// so it never passes null on.
		if (contextRequests.isEmpty()) {
			return null;
		}
		return BootstrapUtil.generateFilter(contextRequests, "name", e -> "'" + e.getName() + "'");
	}

	List<ContextRequest> filterOutExistingContexts(List<ContextRequest> contextRequests, OAuth2AccessToken accessToken) {
		// Returns an immutable empty list for empty input, without calling the service.
		if (contextRequests.size() == 0) return Collections.emptyList();

		String filter = generateContextRequestsFilter(contextRequests);
		LOGGER.trace("Searching for contexts using filter {}", filter);

		// A subset of contextRequests with items that don't already exist
		List<ContextRequest> filteredRequests = new ArrayList<>(contextRequests);

		// The working list is a copy so that removeIf does not change the caller's list; if the
		// lookup fails, this copy still holds every request, and all of them go on to be created.
		try {
			HttpHeaders headers = BootstrapUtil.generateHttpHeaders(accessToken, _collectionMediaType, null);
			HttpEntity<Void> request = new HttpEntity<Void>(headers);

			// The filter string is expanded into the {filter} URI variable, so the RestTemplate
			// encodes it rather than the code joining it into the path.
			ResponseEntity<ResourceCollection<Context>> response = _restTemplate.exchange("/compute/contexts?filter={filter}",
					HttpMethod.GET, request, new ParameterizedTypeReference<ResourceCollection<Context>>() {
			}, filter);

			ResourceCollection<Context> collection = response.getBody();
			LOGGER.trace("Attempting to bootstrap {} compute contexts - found {} compute contexts", contextRequests.size(),
					collection.getCount());

			// Context values are mapped through Request::getName, so names are compared with the
			// request names by exact string equality.
			List<String> existingContextNames = collection.getItems().stream()
				.map(Request::getName)
				.collect(Collectors.toList());

			// Remove already-existing context from bootstrap list
			if (LOGGER.isTraceEnabled()) {
				// Runs before removal, so it logs every matched request; it is skipped entirely
				// unless trace logging is on.
				filteredRequests.forEach(contextRequest -> {
					if (existingContextNames.contains(contextRequest.getName())) {
						LOGGER.trace("Compute context bootstrapping found context {}, removing from bootstrap list.", contextRequest.getName());
					}
				});
			}
			// For requests named A, B and C and an existing context named B, the list becomes A
			// and C; requests that share a name with an existing context are all removed,
			// including duplicates.
			filteredRequests.removeIf(filteredContextRequest -> existingContextNames.contains(filteredContextRequest.getName()));

		} catch (HttpStatusCodeException e) {
			// Only HTTP status errors are caught here; they are logged at debug level and the
			// unfiltered copy is returned.
			LOGGER.debug("Error checking for compute contextRequests {} {}", contextRequests, e.getMessage());
		}

		return filteredRequests;
	}

	void persistContextRequest(ContextRequest contextRequest, OAuth2AccessToken accessToken) {
		try {
			HttpHeaders headers = BootstrapUtil.generateHttpHeaders(accessToken, _contextMediaType, _contextRequestMediaType);
			HttpEntity<ContextRequest> request = new HttpEntity<>(contextRequest, headers);
			ResponseEntity<Context> response = _restTemplate.exchange("/compute/contexts", HttpMethod.POST, request, Context.class);
			LOGGER.debug("Created compute context {}", response.getBody());
		} catch (HttpStatusCodeException e) {
			LOGGER.error(LogMessages.CONTEXT_CREATE_ERROR, contextRequest, e.getMessage());
			// The exception is rethrown after logging, so it propagates out of persistResources.
			throw e;
		}
	}
}
