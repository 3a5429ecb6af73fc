/*
 * Around each advised call, it picks the data source key from the DynamicDataSource annotation and
 * stores it in the thread's context. DynamicRoutingDatasource then reads that key. The key already
 * in the context is saved before the call and put back afterwards, so nested annotated calls each
 * see their own key.
 */
package io.github.brivitro.database.dynamic;

import io.github.brivitro.util.ReflectionHelper;

import java.lang.reflect.Method;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.apache.commons.lang3.StringUtils;
import org.springframework.util.Assert;

public class DynamicDatasourceAnnotationInterceptor implements MethodInterceptor {
	public static final String BEAN_BANE = "dynamicDatasourceAnnotationInterceptor";
	public static final String DYNAMIC_PREFIX = "#";
	private final DynamicDatasourcePlaceholderResolver resolver;

	public DynamicDatasourceAnnotationInterceptor(DynamicDatasourcePlaceholderResolver resolver) {
		super();
		Assert.notNull(resolver, "The resolver must be not null");
		this.resolver = resolver;
	}

	public Object invoke(MethodInvocation methodInvocation) throws Throwable {
		Method method = methodInvocation.getMethod();
		DynamicDataSource ds = ReflectionHelper.findMethodOrClassLevelAnnotation(method, DynamicDataSource.class);
		String key = ds.value();
		// Only keys that start with "#" go to the resolver, so "#app.ds" is resolved while
		// "orders" is used as written.
		if (StringUtils.startsWith(key, DYNAMIC_PREFIX)) {
			key = this.resolver.resolve(key);
		}
		// The saved value is null when no outer annotated call is running on this thread.
		String previous = DynamicDatasourceContextHolder.get();
		try {
			DynamicDatasourceContextHolder.set(key);
			return methodInvocation.proceed();
		} finally {
			// An inner annotated call hands the key of the outer call back to it.
			if (previous == null) {
				DynamicDatasourceContextHolder.clear();
			} else {
				DynamicDatasourceContextHolder.set(previous);
			}
		}
	}

}
