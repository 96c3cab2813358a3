/*
 * A runnable stub service in which POST /oauth/token mints and remembers a random token. The
 * context endpoints answer a missing or unknown bearer token with 401. The lookup returns stored
 * contexts matching any quoted name in the filter, and a create with a name already stored gets
 * 409.
 */
package com.ralnoro.stubs;

import com.ralnoro.commons.rest.representations.ResourceCollection;
import com.ralnoro.compute.representations.Context;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.security.servlet.SecurityAutoConfiguration;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.server.ResponseStatusException;

/** Stand-in for the compute service and its token service: issues client-credentials tokens, keeps contexts in memory. */
@SpringBootApplication(exclude = SecurityAutoConfiguration.class)
@RestController
public class ComputeServiceStub {
	private static final Pattern QUOTED = Pattern.compile("'([^']*)'");
	private final Set<String> _tokens = ConcurrentHashMap.newKeySet();
	private final Map<String, Context> _contexts = new ConcurrentHashMap<>();

	public static void main(String[] args) {
		SpringApplication.run(ComputeServiceStub.class, args);
	}

	@PostMapping("/oauth/token")
	public Map<String, String> token() {
		String token = UUID.randomUUID().toString();
		_tokens.add(token);
		return Map.of("access_token", token, "token_type", "bearer");
	}

	@GetMapping("/compute/contexts")
	public ResourceCollection<Context> contexts(@RequestHeader(name = "Authorization", required = false) String authorization,
			@RequestParam String filter) {
		authorize(authorization);
		Set<String> names = QUOTED.matcher(filter).results().map(m -> m.group(1)).collect(Collectors.toSet());
		List<Context> items = _contexts.values().stream().filter(c -> names.contains(c.getName())).collect(Collectors.toList());
		ResourceCollection<Context> collection = new ResourceCollection<>();
		collection.setCount(items.size());
		collection.setItems(items);
		return collection;
	}

	@PostMapping("/compute/contexts")
	public Context create(@RequestHeader(name = "Authorization", required = false) String authorization, @RequestBody Context context) {
		authorize(authorization);
		if (_contexts.putIfAbsent(context.getName(), context) != null) {
			throw new ResponseStatusException(HttpStatus.CONFLICT, context.getName() + " exists");
		}
		return context;
	}

	private void authorize(String authorization) {
		if (authorization == null || !_tokens.contains(authorization.replaceFirst("^Bearer ", ""))) {
			throw new ResponseStatusException(HttpStatus.UNAUTHORIZED);
		}
	}
}
