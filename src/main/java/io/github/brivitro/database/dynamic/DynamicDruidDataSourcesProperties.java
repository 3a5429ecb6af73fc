/*
 * Binds the settings under spring.datasource.dynamic: an enable flag, the name of the primary data
 * source, and the named Druid pools.
 */
package io.github.brivitro.database.dynamic;

import com.alibaba.druid.pool.DruidDataSource;

import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = "spring.datasource.dynamic")
public class DynamicDruidDataSourcesProperties {
	private boolean enable;
	/**
	 * Bound from primary-data-source-name; StartupTest shows that a name absent from the pool map
	 * stops startup.
	 */
	private String primaryDataSourceName;
	/**
	 * A LinkedHashMap keeps the pools in their configured order, keyed by names such as master and
	 * slave.
	 */
	private Map<String, DruidDataSource> datasource = new LinkedHashMap<>();

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	public String getPrimaryDataSourceName() {
		return primaryDataSourceName;
	}

	public void setPrimaryDataSourceName(String primaryDataSourceName) {
		this.primaryDataSourceName = primaryDataSourceName;
	}

	public Map<String, DruidDataSource> getDatasource() {
		return datasource;
	}

	public void setDatasource(Map<String, DruidDataSource> datasource) {
		this.datasource = datasource;
	}
}
