/*
 * Creates MyBatis transactions as DynamicSpringManagedTransaction on the given data source; the
 * isolation level and auto-commit flag passed in are not used.
 */
package io.github.brivitro.database.dynamic;

import javax.sql.DataSource;

import org.apache.ibatis.session.TransactionIsolationLevel;
import org.apache.ibatis.transaction.Transaction;
import org.mybatis.spring.transaction.SpringManagedTransactionFactory;

public class DynamicSpringManagedTransactionFactory extends SpringManagedTransactionFactory {

	@Override
	public Transaction newTransaction(DataSource dataSource, TransactionIsolationLevel level, boolean autoCommit) {
		return new DynamicSpringManagedTransaction(dataSource);
	}
}
