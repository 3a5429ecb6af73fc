package io.github.brivitro.database.dynamic;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A composite placeholder resolver. The resolvers are tried in the order they were added; the first non-null result
 * is returned. If no resolver can resolve the expression, the original expression is returned.
 */
public class CompositePlaceholderResolver implements DynamicDatasourcePlaceholderResolver {
	private static Logger logger = LoggerFactory.getLogger(CompositePlaceholderResolver.class);
	private final List<DynamicDatasourcePlaceholderResolver> resolvers;

	/**
	 * @param defaultResolver The first preceding resolver.
	 */
	public CompositePlaceholderResolver(DynamicDatasourcePlaceholderResolver defaultResolver) {
		resolvers = new ArrayList<>();
		resolvers.add(defaultResolver);
	}

	/**
	 * You can union a secondary resolver.
	 * 
	 * @param resolver The resolver tried after the ones already added.
	 * @return CompositePlaceholderResolver
	 */
	public CompositePlaceholderResolver union(DynamicDatasourcePlaceholderResolver resolver) {
		resolvers.add(resolver);
		return this;
	}

	@Override
	public String resolve(String expression) {
		// Resolvers run in insertion order, so the constructor's resolver is always asked before
		// any resolver added by union.
		for (DynamicDatasourcePlaceholderResolver resolver : resolvers) {
			String resolvedValue = resolver.resolve(expression);
			if (null != resolvedValue) {
				return resolvedValue;
			}
		}
		// Reached only when every resolver returned null; the unchanged expression is then used as
		// the data source key.
		logger.info("Cannot resolve the expression:{}.", expression);
		return expression;
	}
}
