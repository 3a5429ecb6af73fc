/*
 * Reports every Druid pool in the dynamic data source properties as a management detail keyed by
 * the pool's name, with the value url|username|****** and the password masked. management()
 * returns an empty result. reload ignores its arguments and yields an empty result when the
 * dynamic feature is disabled.
 */
package io.github.brivitro.database.actuator;

import com.alibaba.druid.pool.DruidDataSource;

import io.github.brivitro.actuator.Management;
import io.github.brivitro.actuator.ManagementIndicator;
import io.github.brivitro.database.dynamic.DynamicDruidDataSourcesProperties;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

public class DynamicDataSourceManagementIndicator implements ManagementIndicator {

	@Autowired
	private DynamicDruidDataSourcesProperties dynamicDruidDataSourcesProperties;


	@Override
	public Management management() {
		return new Management.Builder().build();
	}

	@Override
	public Management reload(String name, Map values) {
		Management.Builder builder = new Management.Builder();
		if (this.dynamicDruidDataSourcesProperties.isEnable()) {
			for (Map.Entry<String, DruidDataSource> entry : this.dynamicDruidDataSourcesProperties.getDatasource()
					.entrySet()) {
				DruidDataSource druidDataSource = entry.getValue();
				// Example: a pool named slave with url u1 and user app gives detail slave with
				// value u1|app|******.
				builder.withDetail(entry.getKey(),
						druidDataSource.getUrl() + "|" + druidDataSource.getUsername() + "|******");
			}

		}
		return builder.build();
	}

}
