/*
 * Gives MyBatis a Spring-managed transaction on the concrete data source that the router picks,
 * resolved once when the transaction is built.
 */
package io.github.brivitro.database.dynamic;

import javax.sql.DataSource;

import org.mybatis.spring.transaction.SpringManagedTransaction;

/**
 * A Spring-managed transaction on the routed target, so that it takes the connection that
 * {@link DynamicTransactionManager} bound for that target.
 */
public class DynamicSpringManagedTransaction extends SpringManagedTransaction {

	public DynamicSpringManagedTransaction(DataSource dataSource) {
		// Any data source that is not a DynamicRoutingDatasource is passed on unchanged.
		super(dataSource instanceof DynamicRoutingDatasource
				? ((DynamicRoutingDatasource) dataSource).determineTargetDataSource() : dataSource);
	}
}
