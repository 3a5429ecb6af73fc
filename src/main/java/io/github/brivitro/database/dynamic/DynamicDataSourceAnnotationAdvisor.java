/*
 * Tells Spring AOP to run the DynamicDatasourceAnnotationInterceptor around calls to any bean
 * whose class or method carries DynamicDataSource. The constructor fixes both the advice and the
 * pointcut once, and the getters return those same instances. When Spring supplies the bean
 * factory, it is passed on to the advice only if the advice can take it.
 */
package io.github.brivitro.database.dynamic;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import org.aopalliance.aop.Advice;
import org.springframework.aop.Pointcut;
import org.springframework.aop.support.AbstractPointcutAdvisor;
import org.springframework.aop.support.ComposablePointcut;
import org.springframework.aop.support.annotation.AnnotationMatchingPointcut;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;

@SuppressFBWarnings({ "SE_BAD_FIELD_STORE", "SE_BAD_FIELD" })
public class DynamicDataSourceAnnotationAdvisor extends AbstractPointcutAdvisor implements BeanFactoryAware {
	private static final long serialVersionUID = -2718791895020891482L;
	public static final String BEAN_BANE = "dynamicDataSourceAnnotationAdvisor";
	private final Advice advice;
	private final Pointcut pointcut;

	public DynamicDataSourceAnnotationAdvisor(DynamicDatasourceAnnotationInterceptor dynamicDataSourceAnnotationInterceptor) {
		this.advice = dynamicDataSourceAnnotationInterceptor;
		this.pointcut = buildPointcut();
	}

	@Override
	public Pointcut getPointcut() {
		return this.pointcut;
	}

	@Override
	public Advice getAdvice() {
		return this.advice;
	}

	@Override
	public void setBeanFactory(BeanFactory beanFactory) throws BeansException {
		// DynamicDatasourceAnnotationInterceptor does not implement BeanFactoryAware, so with that
		// advice this call does nothing.
		if (this.advice instanceof BeanFactoryAware) {
			((BeanFactoryAware) this.advice).setBeanFactory(beanFactory);
		}
	}

	private Pointcut buildPointcut() {
		// With checkInherited set to true, the class match also counts the annotation when it sits
		// on a superclass or an interface.
		Pointcut cpc = new AnnotationMatchingPointcut(DynamicDataSource.class, true);
		Pointcut mpc = AnnotationMatchingPointcut.forMethodAnnotation(DynamicDataSource.class);
		// The union makes a method match if either its class or the method itself is annotated.
		return new ComposablePointcut(cpc).union(mpc);
	}

}
