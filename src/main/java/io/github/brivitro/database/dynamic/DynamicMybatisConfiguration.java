package io.github.brivitro.database.dynamic;

import com.baomidou.mybatisplus.core.MybatisConfiguration;

import org.apache.ibatis.mapping.Environment;

public class DynamicMybatisConfiguration extends MybatisConfiguration {
	/**
	 * Keeps the first environment that was set; later calls are ignored.
	 */
	@Override
	public void setEnvironment(Environment environment) {
		// If null is passed first nothing is stored, so the next non-null environment is still
		// accepted.
		if (null != getEnvironment()) {
			return;
		}
		super.setEnvironment(environment);
	}

}
