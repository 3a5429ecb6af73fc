/*
 * Swaps the MyBatis-Plus configuration for a DynamicMybatisConfiguration, so only the first
 * Environment set on it is kept.
 */
package io.github.brivitro.database.dynamic;

import com.baomidou.mybatisplus.autoconfigure.MybatisPlusProperties;
import com.baomidou.mybatisplus.autoconfigure.MybatisPlusPropertiesCustomizer;

public class CustomMybatisPlusPropertiesCustomizer implements MybatisPlusPropertiesCustomizer {
	@Override
	public void customize(MybatisPlusProperties properties) {
		properties.setConfiguration(new DynamicMybatisConfiguration());
	}

}
