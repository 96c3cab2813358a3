package com.ralnoro.commons.service.bootstrap.support.resource;

/** Stand-in for the commons bootstrap settings: enabled, true by default. */
public class DefaultBootstrapConfigurationProperties {
	private boolean enabled = true;

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
