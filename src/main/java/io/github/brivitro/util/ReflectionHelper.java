/*
 * Static helper that looks for an annotation on a method first and falls back to the method's
 * declaring class.
 */
package io.github.brivitro.util;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

import org.springframework.core.annotation.AnnotationUtils;

public final class ReflectionHelper {

	private ReflectionHelper() {
	}

	/**
	 * Finds the annotation on the method, else on its declaring class, interfaces and superclasses included.
	 */
	public static <A extends Annotation> A findMethodOrClassLevelAnnotation(Method method, Class<A> annotationType) {
		// Because the method is checked first, a method-level annotation overrides a class-level
		// annotation of the same type.
		A annotation = AnnotationUtils.findAnnotation(method, annotationType);
		return annotation != null ? annotation : AnnotationUtils.findAnnotation(method.getDeclaringClass(),
				annotationType);
	}
}
