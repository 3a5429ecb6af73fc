/*
 * Builds the named Druid data sources and registers each as a Spring singleton under its
 * configured name. It keeps them in a map for the routing data source. Missing connection settings
 * are filled from Spring Boot's basic DataSourceProperties. Spring calls setApplicationContext,
 * then afterPropertiesSet, which builds and registers the beans, and later
 * afterSingletonsInstantiated, which runs bean initialization on each of them.
 */
package io.github.brivitro.database.dynamic;

import com.alibaba.druid.pool.DruidDataSource;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.SmartInitializingSingleton;
import org.springframework.beans.factory.config.SingletonBeanRegistry;
import org.springframework.boot.autoconfigure.jdbc.DataSourceProperties;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.util.CollectionUtils;

/**
 * Creation dynamic druid datasource.
 *
 */
public class DynamicDruidDataSourceCreator
		implements InitializingBean, ApplicationContextAware, SmartInitializingSingleton {
	private final DynamicDruidDataSourcesProperties properties;
	private DataSourceProperties basicProperties;
	private ApplicationContext applicationContext;
	private Map<Object, Object> datasourceMap;

	public DynamicDruidDataSourceCreator(DynamicDruidDataSourcesProperties properties,
			DataSourceProperties basicProperties) {
		this.properties = properties;
		this.basicProperties = basicProperties;
	}

	/**
	 * This constructor takes a finished map; afterPropertiesSet then builds nothing as long as
	 * that map is not empty.
	 */
	public DynamicDruidDataSourceCreator(Map<Object, Object> datasourcesMap,
			DynamicDruidDataSourcesProperties properties) {
		this.properties = properties;
		this.datasourceMap = datasourcesMap;
	}

	public Map<Object, Object> loadDataSources() {
		return this.datasourceMap;
	}

	/**
	 * Returns null when no entry has the primary data source name.
	 */
	public Object getPrimaryDatasource() {
		return datasourceMap.get(properties.getPrimaryDataSourceName());
	}

	@Override
	public void afterPropertiesSet() throws Exception {
		if (!CollectionUtils.isEmpty(this.datasourceMap)) {
			return;
		}
		// Build fails fast unless the configured data sources include one whose name is the
		// primary name.
		if (!properties.getDatasource().containsKey(properties.getPrimaryDataSourceName())) {
			throw new IllegalStateException("Missing primary datasource define.");
		}
		Map<String, Object> dynamicDruidDatasourceMap = new HashMap<>();

		this.properties.getDatasource().forEach((datasourceName, datasource) -> {
			Object dataSourceBean = this.createDataSource(datasource);
			// Registering needs the application context, which Spring sets before
			// afterPropertiesSet runs.
			SingletonBeanRegistry registry = (SingletonBeanRegistry) this.applicationContext
					.getAutowireCapableBeanFactory();
			registry.registerSingleton(datasourceName, dataSourceBean);
			dynamicDruidDatasourceMap.put(datasourceName, dataSourceBean);
		});

		// The map is read-only once built, so later code cannot add or remove data sources.
		this.datasourceMap = Collections.unmodifiableMap(dynamicDruidDatasourceMap);
	}

	@Override
	public void afterSingletonsInstantiated() {
		this.datasourceMap.forEach((key, bean) -> this.applicationContext.getAutowireCapableBeanFactory()
				.initializeBean(bean, String.valueOf(key)));
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		this.applicationContext = applicationContext;
	}

	/**
	 * Only fields left null on the clone are filled; for example, a data source with no URL gets
	 * the one from the basic properties.
	 */
	private Object createDataSource(DruidDataSource druidDataSource) {
		DruidDataSource dataSource = druidDataSource.cloneDruidDataSource();

		if (dataSource.getUsername() == null) {
			dataSource.setUsername(this.basicProperties.determineUsername());
		}
		if (dataSource.getPassword() == null) {
			dataSource.setPassword(this.basicProperties.determinePassword());
		}
		if (dataSource.getUrl() == null) {
			dataSource.setUrl(this.basicProperties.determineUrl());
		}
		if (dataSource.getDriverClassName() == null) {
			dataSource.setDriverClassName(this.basicProperties.getDriverClassName());
		}
		return dataSource;
	}
}
