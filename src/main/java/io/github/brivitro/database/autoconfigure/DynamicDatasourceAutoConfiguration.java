/*
 * When spring.datasource.dynamic.enable is true, builds a routing DataSource over Druid pools and
 * wires it into transactions, MyBatis-Plus, health checks and annotation-driven switching.
 * DynamicDruidDataSourceCreator combines the dynamic and standard properties. Its pools become the
 * targets of the primary dataSource bean and, separately, the members of the composite health
 * contributor. The advisor delegates to the interceptor, which resolves names through an
 * Environment-backed placeholder resolver. The transaction manager and the MyBatis customizer
 * share the routing source.
 */
package io.github.brivitro.database.autoconfigure;

import com.alibaba.druid.pool.DruidDataSource;
import com.alibaba.druid.spring.boot.autoconfigure.DruidDataSourceAutoConfigure;
import com.baomidou.mybatisplus.autoconfigure.ConfigurationCustomizer;
import com.baomidou.mybatisplus.extension.spring.MybatisSqlSessionFactoryBean;

import io.github.brivitro.database.dynamic.CompositePlaceholderResolver;
import io.github.brivitro.database.dynamic.CustomMybatisPlusPropertiesCustomizer;
import io.github.brivitro.database.dynamic.DynamicDataSourceAnnotationAdvisor;
import io.github.brivitro.database.dynamic.DynamicDatasourceAnnotationInterceptor;
import io.github.brivitro.database.dynamic.DynamicDatasourcePlaceholderResolver;
import io.github.brivitro.database.dynamic.DynamicDruidDataSourceCreator;
import io.github.brivitro.database.dynamic.DynamicDruidDataSourcesProperties;
import io.github.brivitro.database.dynamic.DynamicRoutingDatasource;
import io.github.brivitro.database.dynamic.DynamicSpringManagedTransactionFactory;
import io.github.brivitro.database.dynamic.DynamicTransactionManager;
import io.github.brivitro.database.dynamic.SimplePlaceholderResolver;

import java.util.Map;
import java.util.stream.Collectors;

import javax.sql.DataSource;

import org.apache.ibatis.mapping.Environment;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.actuate.autoconfigure.health.CompositeHealthContributorConfiguration;
import org.springframework.boot.actuate.health.HealthContributor;
import org.springframework.boot.actuate.jdbc.DataSourceHealthIndicator;
import org.springframework.boot.autoconfigure.AutoConfigureBefore;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.autoconfigure.jdbc.DataSourceProperties;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.DependsOn;
import org.springframework.context.annotation.Import;
import org.springframework.context.annotation.Primary;

/**
 * Ordered before DruidDataSourceAutoConfigure so the routing dataSource bean defined here is
 * registered first.
 */
@Configuration
@EnableConfigurationProperties({DynamicDruidDataSourcesProperties.class, DataSourceProperties.class})
@ConditionalOnProperty(value = "spring.datasource.dynamic.enable", havingValue = "true")
@Import(DruidDynamicDataSourceConfiguration.class)
@AutoConfigureBefore(DruidDataSourceAutoConfigure.class)
public class DynamicDatasourceAutoConfiguration
		extends CompositeHealthContributorConfiguration<DataSourceHealthIndicator, DataSource> {

	// A user-supplied creator replaces this one, and every pool below then comes from it.
	@ConditionalOnMissingBean
	@Bean
	public DynamicDruidDataSourceCreator dynamicDruidDataSourceCreator(DynamicDruidDataSourcesProperties properties,
			DataSourceProperties basicProperties) {
		return new DynamicDruidDataSourceCreator(properties, basicProperties);
	}

	// Marked primary so that plain DataSource injection gets the router. loadDataSources supplies
	// the named targets and getPrimaryDatasource the default target.
	@Primary
	@Bean
	public DataSource dataSource(DynamicDruidDataSourceCreator creator) {
		DynamicRoutingDatasource datasource = new DynamicRoutingDatasource();
		datasource.setTargetDataSources(creator.loadDataSources());
		datasource.setDefaultTargetDataSource(creator.getPrimaryDatasource());
		return datasource;
	}

	// The name is fixed so the advisor below can select this interceptor by @Qualifier, and a user
	// bean with that name suppresses this one.
	@ConditionalOnMissingBean(name = "dynamicDatasourceAnnotationInterceptor")
	@Bean("dynamicDatasourceAnnotationInterceptor")
	public DynamicDatasourceAnnotationInterceptor dynamicDatasourceAnnotationInterceptor(
			DynamicDatasourcePlaceholderResolver resolver) {
		return new DynamicDatasourceAnnotationInterceptor(resolver);
	}

	@ConditionalOnMissingBean(name = "dynamicDataSourceAnnotationAdvisor")
	@Bean
	public DynamicDataSourceAnnotationAdvisor dynamicDataSourceAnnotationAdvisor(
			@Qualifier("dynamicDatasourceAnnotationInterceptor")
					DynamicDatasourceAnnotationInterceptor dynamicDatasourceAnnotationInterceptor) {
		return new DynamicDataSourceAnnotationAdvisor(dynamicDatasourceAnnotationInterceptor);
	}

	// A SimplePlaceholderResolver bound to the Spring Environment is wrapped in a
	// CompositePlaceholderResolver. Any user-defined resolver bean replaces both.
	@ConditionalOnMissingBean(DynamicDatasourcePlaceholderResolver.class)
	@Bean
	public DynamicDatasourcePlaceholderResolver dynamicDatasourcePlaceholderResolver(
			org.springframework.core.env.Environment environment) {
		SimplePlaceholderResolver simplePlaceholderResolver = new SimplePlaceholderResolver();
		simplePlaceholderResolver.setEnvironment(environment);
		return new CompositePlaceholderResolver(simplePlaceholderResolver);
	}

	// Registered only when no DynamicTransactionManager bean exists, and it manages transactions
	// over the routing source.
	@ConditionalOnMissingBean
	@Bean
	public DynamicTransactionManager transactionManager(DynamicRoutingDatasource datasource){
	    return new DynamicTransactionManager(datasource);
	}

	// Each pool is keyed by the string form of its lookup key. Two keys with the same string form
	// would make toMap throw IllegalStateException. createComposite calls createIndicator for each
	// entry, so health reports one component per pool.
	@Bean("dbHealthIndicator")
	public HealthContributor dbHealthIndicator(DynamicDruidDataSourceCreator creator) {
		Map<String, DataSource> sourceMap = creator.loadDataSources().entrySet().stream()
				.collect(Collectors.toMap(e -> String.valueOf(e.getKey()), e -> (DataSource) e.getValue()));
		return createComposite(sourceMap);
	}

	@Override
	protected DataSourceHealthIndicator createIndicator(DataSource source) {
		// Druid pools are checked with their own configured validation query; any other source
		// falls back to SELECT 1.
		if (source instanceof DruidDataSource) {
			return new DataSourceHealthIndicator(source, ((DruidDataSource) source).getValidationQuery());
		}
		return new DataSourceHealthIndicator(source, "SELECT 1");
	}

	@Bean
	public CustomMybatisPlusPropertiesCustomizer customMybatisPlusPropertiesCustomizer() {
		return new CustomMybatisPlusPropertiesCustomizer();
	}
	// DependsOn forces dataSource to be created first. The customizer gives MyBatis an Environment
	// whose id is MybatisSqlSessionFactoryBean's simple name, with
	// DynamicSpringManagedTransactionFactory and the routing source.
	@DependsOn("dataSource")
    @ConditionalOnMissingBean(name = "configurationCustomizer")
    @Bean("configurationCustomizer")
    public ConfigurationCustomizer configurationCustomizer(DynamicRoutingDatasource datasource) {
        return configuration -> configuration.setEnvironment(new Environment(MybatisSqlSessionFactoryBean.class.getSimpleName()
                ,new DynamicSpringManagedTransactionFactory(),datasource));

    }

}
