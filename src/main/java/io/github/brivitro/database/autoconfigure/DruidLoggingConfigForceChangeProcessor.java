/*
 * Defaults the druid.logType system property to slf4j when it is unset or blank and leaves any
 * explicit value alone. As a highest-precedence bean factory post-processor, it runs before
 * singleton beans such as Druid data sources are instantiated.
 */
package io.github.brivitro.database.autoconfigure;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;

@Order(Ordered.HIGHEST_PRECEDENCE)
public class DruidLoggingConfigForceChangeProcessor implements BeanFactoryPostProcessor {

	@Override
	public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) throws BeansException {
		String druidType = System.getProperty("druid.logType");
		if (StringUtils.isBlank(druidType)) {
			System.setProperty("druid.logType", "slf4j");
		}
	}
}
