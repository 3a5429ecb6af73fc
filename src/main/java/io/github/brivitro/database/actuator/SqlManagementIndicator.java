/*
 * Runs one SQL statement taken from the reload values against the injected DataSource and returns
 * each result row as a management detail. management() only advertises an sql detail of unknown.
 * reload opens a connection, prepares the sql value and executes it as a query or an update,
 * depending on the type value.
 */
package io.github.brivitro.database.actuator;

import io.github.brivitro.actuator.Management;
import io.github.brivitro.actuator.ManagementIndicator;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Autowired;

public class SqlManagementIndicator implements ManagementIndicator {

	private static final String SQL = "sql";

	private static final String TYPE = "type";

	private static final String UNKNOWN = "unknown";

	private static final String SELECT = "SELECT";

	private static final String UPDATE = "UPDATE";

	@Autowired
	private DataSource dataSource;

	@Override
	public Management management() {
		return new Management.Builder().withDetail(SQL, UNKNOWN).build();
	}

	@Override
	public Management reload(String name, Map values) {
		List<String> datas = new ArrayList<>();
		try (Connection connection = this.dataSource.getConnection();
				PreparedStatement preparedStatement = connection.prepareStatement(String.valueOf(values.get(SQL)))) {
			// A missing type means SELECT; any value other than SELECT or UPDATE prepares the
			// statement but runs nothing, so the result is empty.
			String type = Optional.ofNullable(values.get(TYPE)).map(String::valueOf).orElse(SELECT);
			if (UPDATE.equals(type)) {
				// The update count is discarded, so an UPDATE always yields an empty result.
				preparedStatement.executeUpdate();
			}
			if (SELECT.equals(type)) {
				ResultSet resultSet = preparedStatement.executeQuery();
				ResultSetMetaData metaData = resultSet.getMetaData();
				StringBuilder data;
				while (resultSet.next()) {
					data = new StringBuilder();
					for (int i = 1; i <= metaData.getColumnCount(); i++) {
						if (i > 1) {
							data.append("|");
						}
						// Each row becomes column:value pairs joined by |; for example, columns id
						// and name give id:1|name:a.
						data.append(metaData.getColumnName(i)).append(":").append(resultSet.getString(i));
					}
					datas.add(data.toString());
				}
			}
		} catch (SQLException e) {
			// Connection, prepare and execution failures all surface as an unchecked
			// IllegalStateException carrying the SQL message.
			throw new IllegalStateException(e.getMessage(), e);
		}

		Management.Builder builder = new Management.Builder();
		for (int index = 0; index < datas.size(); index++) {
			// Rows are keyed by their zero-based position, so the first row is detail 0.
			builder.withDetail(index + "", datas.get(index));
		}
		return builder.build();
	}
}
