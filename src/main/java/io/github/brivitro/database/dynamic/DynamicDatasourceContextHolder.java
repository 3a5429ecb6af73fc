package io.github.brivitro.database.dynamic;

/**
 * Holds the key of the current data source for the calling thread.
 */
public final class DynamicDatasourceContextHolder {
	/**
	 * One key per thread; a set replaces the previous key rather than stacking it.
	 */
	private static final ThreadLocal<String> DYNAMIC_KEY_HOLDER = new ThreadLocal<>();

	/**
	 * Set current data source
	 *
	 * @param key Spring bean name of the data source
	 */
	public static void set(String key) {
		DYNAMIC_KEY_HOLDER.set(key);
	}

	/**
	 * Clear
	 */
	public static void clear() {
		// remove drops the entry entirely rather than storing null.
		DYNAMIC_KEY_HOLDER.remove();
	}

	/**
	 * Get current data source
	 *
	 * @return Spring bean name of the data source or {@code null}
	 */
	public static String get() {
		return DYNAMIC_KEY_HOLDER.get();
	}
}
