/*
 * Kept at runtime so that routing code can read it reflectively from methods or their types.
 */
package io.github.brivitro.database.dynamic;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Routes the calls of a method, or of all methods of a type, to the named data source. A value starting with "#" names
 * a property that holds the data source name.
 */
@Target({ ElementType.TYPE, ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface DynamicDataSource {
	// Either a literal name such as slave, or a property reference such as #report.datasource.
	String value();
}
