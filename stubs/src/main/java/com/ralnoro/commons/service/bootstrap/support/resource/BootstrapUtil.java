/*
 * Joins mapped values as in(field,v1,v2) and builds request headers with an optional bearer token.
 */
package com.ralnoro.commons.service.bootstrap.support.resource;

import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.security.oauth2.common.OAuth2AccessToken;

/** Stand-in for the commons bootstrap helpers: filters and request headers. */
public final class BootstrapUtil {
	public static <T> String generateFilter(List<T> items, String field, Function<? super T, String> valueFunction) {
		return items.stream().map(valueFunction).collect(Collectors.joining(",", "in(" + field + ",", ")"));
	}

	public static HttpHeaders generateHttpHeaders(OAuth2AccessToken token, MediaType accept, MediaType contentType) {
		HttpHeaders headers = new HttpHeaders();
		if (token != null) {
			headers.setBearerAuth(token.getValue());
		}
		headers.setAccept(List.of(accept));
		if (contentType != null) {
			headers.setContentType(contentType);
		}
		return headers;
	}
}
