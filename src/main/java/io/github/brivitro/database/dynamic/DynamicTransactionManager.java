/*
 * Spring transaction manager that, rather than a fixed data source, reports the data source the
 * routing data source currently selects.
 */
package io.github.brivitro.database.dynamic;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import javax.sql.DataSource;

import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.util.Assert;

@SuppressFBWarnings("SE_BAD_FIELD")
public class DynamicTransactionManager extends DataSourceTransactionManager {
	private static final long serialVersionUID = -5617626581583347702L;
	private final DynamicRoutingDatasource dynamicRoutingDatasource;

	public DynamicTransactionManager(DynamicRoutingDatasource dynamicRoutingDatasource) {
		super();
		Assert.notNull(dynamicRoutingDatasource);
		this.dynamicRoutingDatasource = dynamicRoutingDatasource;
	}

	@Override
	public DataSource getDataSource() {
		return this.dynamicRoutingDatasource.determineTargetDataSource();
	}
}
