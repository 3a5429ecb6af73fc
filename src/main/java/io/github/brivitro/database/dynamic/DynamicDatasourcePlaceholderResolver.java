package io.github.brivitro.database.dynamic;

/**
 * Dynamic Datasource Annotation {@link DynamicDataSource} placeholder resolver.
 *
 * @see CompositePlaceholderResolver
 */
public interface DynamicDatasourcePlaceholderResolver {
	/**
	 * Resolve the original expression @{@link DynamicDataSource#value()} which may be a placeholder. If the parsing fails, the method returns {@code null}, so the natural return value may be
	 * null.
	 *
	 * @param expression The original expression @{@link DynamicDataSource#value()}.
	 * @return The actual datasource name, or {@code null}.
	 */
	String resolve(String expression);
}
