/*
 * Runs the example end to end. It writes a row to master, writes one to slave, and makes a slave
 * write that throws and is rolled back. It then prints what each routing reads, the db health per
 * pool, and each management indicator's reload result.
 */
package io.github.brivitro.example;

import io.github.brivitro.actuator.ManagementIndicator;

import java.util.Collections;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.actuate.health.CompositeHealth;
import org.springframework.boot.actuate.health.HealthEndpoint;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * Example host application: two H2 data sources, master and slave, set in application.properties.
 */
@SpringBootApplication
public class ExampleApplication {

	public static void main(String[] args) {
		// Try-with-resources closes the context when main ends.
		try (ConfigurableApplicationContext context = SpringApplication.run(ExampleApplication.class, args)) {
			NoteService service = context.getBean(NoteService.class);
			service.write("written on master");
			service.writeSlave("written on slave", false);
			// The deliberate failure is caught so that the printing below still runs.
			try {
				service.writeSlave("never kept on slave", true);
			} catch (IllegalStateException e) {
				System.out.println(e.getMessage());
			}
			System.out.println("master: " + service.read());
			System.out.println("slave: " + service.readSlave());
			System.out.println("#report.datasource: " + service.readReport());
			System.out.println("db health: "
					+ ((CompositeHealth) context.getBean(HealthEndpoint.class).healthForPath("db")).getComponents());
			// Every indicator is reloaded under its own bean name, with the same map holding a sql
			// entry.
			context.getBeansOfType(ManagementIndicator.class).forEach((name, indicator) -> System.out.println(name
					+ ": " + indicator.reload(name, Collections.singletonMap("sql", "SELECT text FROM note"))
							.getDetails()));
		}
	}
}
