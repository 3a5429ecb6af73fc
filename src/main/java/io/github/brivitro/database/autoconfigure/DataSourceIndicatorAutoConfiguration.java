/*
 * Registers the SQL indicator unconditionally and the single data source indicator only when no
 * dynamic indicator bean exists. It also imports the processor that sets Druid's log type before
 * beans are created.
 */
package io.github.brivitro.database.autoconfigure;

import io.github.brivitro.database.actuator.DataSourceManagementIndicator;
import io.github.brivitro.database.actuator.DynamicDataSourceManagementIndicator;
import io.github.brivitro.database.actuator.SqlManagementIndicator;

import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import(DruidLoggingConfigForceChangeProcessor.class)
public class DataSourceIndicatorAutoConfiguration {

	@Bean
	public SqlManagementIndicator sqlManagementIndicator() {
		return new SqlManagementIndicator();
	}

	/**
	 * This bean is skipped when a DynamicDataSourceManagementIndicator bean is already defined at
	 * the point this condition is evaluated.
	 */
	@Bean
	@ConditionalOnMissingBean(DynamicDataSourceManagementIndicator.class)
	public DataSourceManagementIndicator dataSourceManagementIndicator() {
		return new DataSourceManagementIndicator();
	}

}
