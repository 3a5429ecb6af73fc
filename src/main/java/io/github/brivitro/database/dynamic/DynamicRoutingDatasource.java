/*
 * Chooses the target data source for each connection from the key held in
 * DynamicDatasourceContextHolder for the current thread.
 */
package io.github.brivitro.database.dynamic;

import javax.sql.DataSource;

import org.springframework.jdbc.datasource.lookup.AbstractRoutingDataSource;

public class DynamicRoutingDatasource extends AbstractRoutingDataSource {
	/**
	 * DETERMINE CURRENT DATASOURCE
	 */
	@Override
	protected Object determineCurrentLookupKey() {
		return DynamicDatasourceContextHolder.get();
	}

	/**
	 * Made public so DynamicTransactionManager can ask which target is current.
	 */
	@Override
	public DataSource determineTargetDataSource() {
		return super.determineTargetDataSource();
	}

}
