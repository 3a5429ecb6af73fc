/*
 * Registers the dynamic data source management indicator as a Spring bean, so it is found among
 * the ManagementIndicator beans.
 */
package io.github.brivitro.database.autoconfigure;

import io.github.brivitro.database.actuator.DynamicDataSourceManagementIndicator;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class DruidDynamicDataSourceConfiguration {

	@Bean
	public DynamicDataSourceManagementIndicator dynamicDataSourceManagementIndicator() {
		return new DynamicDataSourceManagementIndicator();
	}
}
