/*
 * Starts the example application with overriding arguments and checks startup behaviour. A primary
 * name that is not among the configured pools aborts startup. With dynamic routing disabled, only
 * the plain spring.datasource pool is used and reported.
 */
package io.github.brivitro.database;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import io.github.brivitro.actuator.ManagementIndicator;
import io.github.brivitro.database.actuator.DataSourceManagementIndicator;
import io.github.brivitro.database.dynamic.DynamicRoutingDatasource;
import io.github.brivitro.example.ExampleApplication;

import java.util.HashMap;

import org.junit.jupiter.api.Test;
import org.springframework.boot.SpringApplication;
import org.springframework.context.ConfigurableApplicationContext;

class StartupTest {

	@Test
	void missingPrimaryDataSourceStopsStartup() {
		assertThatThrownBy(() -> SpringApplication.run(ExampleApplication.class,
				"--spring.datasource.dynamic.primary-data-source-name=none"))
						.hasRootCauseMessage("Missing primary datasource define.");
	}

	@Test
	void plainDataSourceIsReportedWithoutDynamicBeans() {
		try (ConfigurableApplicationContext context = SpringApplication.run(ExampleApplication.class,
				"--spring.datasource.dynamic.enable=false", "--spring.datasource.url=jdbc:h2:mem:plain",
				"--spring.datasource.username=plain", "--spring.datasource.password=plain-secret")) {
			// With dynamic routing disabled, only the two plain indicators exist, and no routing
			// data source bean is created.
			assertThat(context.getBeansOfType(ManagementIndicator.class)).containsOnlyKeys("sqlManagementIndicator",
					"dataSourceManagementIndicator");
			assertThat(context.getBeansOfType(DynamicRoutingDatasource.class)).isEmpty();
			// The plain indicator reports url and username as given, while the password comes back
			// masked.
			assertThat(context.getBean(DataSourceManagementIndicator.class).reload("datasource", new HashMap<>())
					.getDetails()).containsEntry("url", "jdbc:h2:mem:plain").containsEntry("username", "plain")
					.containsEntry("password", "******");
			// Startup is also expected to set the druid.logType system property to slf4j.
			assertThat(System.getProperty("druid.logType")).isEqualTo("slf4j");
		}
	}
}
