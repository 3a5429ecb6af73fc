/*
 * Resolves "#"-prefixed data source keys by looking up the rest of the key as a property in the
 * Spring Environment.
 */
package io.github.brivitro.database.dynamic;

import org.apache.commons.lang3.StringUtils;
import org.springframework.context.EnvironmentAware;
import org.springframework.core.env.Environment;

/**
 * Resolve placeholder to property. More usage instructions please refer to {@link CompositePlaceholderResolver}.
 */
public class SimplePlaceholderResolver implements DynamicDatasourcePlaceholderResolver, EnvironmentAware {
	private Environment environment;

	@Override
	public void setEnvironment(Environment environment) {
		this.environment = environment;
	}

	@Override
	public String resolve(String expression) {
		// For "#app.ds" this returns the value of property "app.ds", or null if it is not defined;
		// other input comes back unchanged.
		if (StringUtils.startsWith(expression, DynamicDatasourceAnnotationInterceptor.DYNAMIC_PREFIX)) {
			return environment.getProperty(StringUtils.substringAfter(expression, DynamicDatasourceAnnotationInterceptor.DYNAMIC_PREFIX));
		}
		return expression;
	}

}
