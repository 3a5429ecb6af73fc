/*
 * Boots the example application and checks where annotated service calls write and read. Each
 * result is checked against the master and slave beans directly. The tests also cover property
 * references, rollback of a failing slave transaction, health per pool under db, and the two
 * management indicators. Both reader classes are imported as beans so that their mappers are
 * injected and their annotated methods run inside the context.
 */
package io.github.brivitro.database;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import io.github.brivitro.database.actuator.DynamicDataSourceManagementIndicator;
import io.github.brivitro.database.actuator.SqlManagementIndicator;
import io.github.brivitro.database.dynamic.DynamicDataSource;
import io.github.brivitro.example.ExampleApplication;
import io.github.brivitro.example.NoteMapper;
import io.github.brivitro.example.NoteService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.actuate.health.CompositeHealth;
import org.springframework.boot.actuate.health.Health;
import org.springframework.boot.actuate.health.HealthEndpoint;
import org.springframework.boot.actuate.health.Status;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.annotation.Import;
import org.springframework.jdbc.core.JdbcTemplate;

@SpringBootTest(classes = ExampleApplication.class)
@Import({ DynamicDataSourceTest.UndefinedPropertyReader.class, DynamicDataSourceTest.NestedReader.class })
class DynamicDataSourceTest {

	@Autowired
	private NoteService service;

	@Autowired
	private UndefinedPropertyReader undefinedPropertyReader;

	@Autowired
	private NestedReader nestedReader;

	@Autowired
	@Qualifier("master")
	private DataSource master;

	@Autowired
	@Qualifier("slave")
	private DataSource slave;

	@Autowired
	private HealthEndpoint healthEndpoint;

	@Autowired
	private SqlManagementIndicator sqlManagementIndicator;

	@Autowired
	private DynamicDataSourceManagementIndicator dynamicDataSourceManagementIndicator;

	@Test
	void routesAnnotatedCallsAndTheirTransactions() {
		// The unannotated write is expected on master. The last slave write inserts a row and then
		// throws, so that row must not stay.
		this.service.write("routing-master");
		this.service.writeSlave("routing-slave", false);
		assertThatThrownBy(() -> this.service.writeSlave("routing-rolled-back", true))
				.isInstanceOf(IllegalStateException.class);

		// These reads go through the master and slave beans themselves, not through routing, so
		// they show where each row actually landed.
		assertThat(texts(this.master)).contains("routing-master").doesNotContain("routing-slave");
		assertThat(texts(this.slave)).contains("routing-slave").doesNotContain("routing-master", "routing-rolled-back");
		// The inner call names an undefined property, yet the outer read must still see slave
		// rows, so the slave choice is expected to hold again after the inner call returns.
		assertThat(this.nestedReader.readSlaveAroundMasterCall()).contains("routing-slave")
				.doesNotContain("routing-master");
	}

	@Test
	void resolvesPropertyPlaceholders() {
		this.service.writeSlave("placeholder-slave", false);
		this.service.write("placeholder-master");

		// readReport must see only the slave row, so #report.datasource is expected to resolve to
		// slave here.
		assertThat(this.service.readReport()).contains("placeholder-slave").doesNotContain("placeholder-master");
		// A property that is not defined is expected to fall back to master.
		assertThat(this.undefinedPropertyReader.read()).contains("placeholder-master")
				.doesNotContain("placeholder-slave");
	}

	@Test
	void reportsHealthPerDataSource() {
		// The db health must be a composite with one UP component per pool, and each component
		// reports SELECT 1 as its validation query.
		CompositeHealth db = (CompositeHealth) this.healthEndpoint.healthForPath("db");
		assertThat(db.getComponents()).containsOnlyKeys("master", "slave");
		db.getComponents().values().forEach(component -> {
			assertThat(component.getStatus()).isEqualTo(Status.UP);
			assertThat(((Health) component).getDetails()).containsEntry("validationQuery", "SELECT 1");
		});
	}

	@Test
	void managementIndicatorsRunSqlAndListDataSources() {
		Map<String, Object> values = new HashMap<>();
		// First an UPDATE rewrites the row written just below. Then the type entry is removed so
		// that a SELECT returns rows.
		values.put("sql", "UPDATE note SET text = 'indicator-updated' WHERE text = 'indicator'");
		values.put("type", "UPDATE");
		this.service.write("indicator");
		this.sqlManagementIndicator.reload("sql", values);
		values.put("sql", "SELECT id, text FROM note WHERE text LIKE 'indicator%'");
		values.remove("type");

		// Rows come back keyed by index, starting at "0". A single row ending in the rewritten
		// text shows that the update took effect.
		assertThat(this.sqlManagementIndicator.reload("sql", values).getDetails()).hasSize(1)
				.hasEntrySatisfying("0", row -> assertThat(row).asString().endsWith("TEXT:indicator-updated"));
		// Each pool is listed as a url|user|password string, with the password masked.
		assertThat(this.dynamicDataSourceManagementIndicator.reload("datasource", values).getDetails())
				.containsOnlyKeys("master", "slave")
				.hasEntrySatisfying("slave", url -> assertThat(url).asString().startsWith("jdbc:h2:mem:slave;")
						.endsWith("|sa|******"));
		// A query on a missing column is expected to surface as IllegalStateException.
		values.put("sql", "SELECT missing FROM note");
		assertThatThrownBy(() -> this.sqlManagementIndicator.reload("sql", values))
				.isInstanceOf(IllegalStateException.class);
	}

	// Queries straight through the given data source, with no routing involved.
	private static List<String> texts(DataSource dataSource) {
		return new JdbcTemplate(dataSource).queryForList("SELECT text FROM note", String.class);
	}

	static class UndefinedPropertyReader {
		@Autowired
		private NoteMapper noteMapper;

		/**
		 * Names a property that is never defined, to exercise the fallback.
		 */
		@DynamicDataSource("#undefined.datasource")
		public List<String> read() {
			return this.noteMapper.findAll();
		}
	}

	static class NestedReader {
		@Autowired
		private UndefinedPropertyReader undefinedPropertyReader;

		@Autowired
		private NoteMapper noteMapper;

		@DynamicDataSource("slave")
		public List<String> readSlaveAroundMasterCall() {
			// The inner annotated call runs first, and its result is discarded.
			this.undefinedPropertyReader.read();
			return this.noteMapper.findAll();
		}
	}
}
