/*
 * Holds an insertion-ordered, read-only map of details. The nested Builder collects the entries,
 * where a repeated key replaces its value, and build wraps them.
 */
package io.github.brivitro.actuator;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The details a {@link ManagementIndicator} reports, in the order they were added.
 */
public final class Management {
	private final Map<String, Object> details;

	private Management(Map<String, Object> details) {
		// The wrapper is a read-only view of the builder's own map, so details added later through
		// the same builder still show here.
		this.details = Collections.unmodifiableMap(details);
	}

	public Map<String, Object> getDetails() {
		return this.details;
	}

	public static class Builder {
		private final Map<String, Object> details = new LinkedHashMap<>();

		public Builder withDetail(String key, Object value) {
			this.details.put(key, value);
			return this;
		}

		public Management build() {
			return new Management(this.details);
		}
	}
}
