/*
 * Exposes the configured JDBC connection settings as management details: management() returns an
 * empty result, while reload ignores its arguments and reports the URL and username determined by
 * DataSourceProperties, with the password masked.
 */
package io.github.brivitro.database.actuator;

import io.github.brivitro.actuator.Management;
import io.github.brivitro.actuator.ManagementIndicator;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.jdbc.DataSourceProperties;

public class DataSourceManagementIndicator implements ManagementIndicator {

	@Autowired
	private DataSourceProperties properties;

	@Override
	public Management management() {
		return new Management.Builder().build();
	}

	@Override
	public Management reload(String name, Map values) {
		Management.Builder builder = new Management.Builder();
		builder.withDetail("url", this.properties.determineUrl());
		builder.withDetail("username", this.properties.determineUsername());
		// A fixed mask is always reported, so the real password never appears in the result.
		builder.withDetail("password", "******");
		return builder.build();
	}

}
