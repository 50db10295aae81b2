/*
 * Reflection helpers that find a declared field by type, read field values with access forced on,
 * copy public fields and mark members accessible. CustomSSLSocketFactory pairs findFieldSafely
 * with getFieldValueQuietly to read a field whose name it does not know.
 */
package com.jd.sentry.performance.network.util;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;

/**
 * 需要反射的操作从这里进行
 */
public class ReflectionUtils {

	/**
	 * Returns null for a null field or on IllegalAccessException. The cast is unchecked, so a type
	 * mismatch surfaces only where the caller uses the result. Errors from field.get, such as a
	 * wrong target object, propagate.
	 */
	@SuppressWarnings("unchecked")
	public static <C, F> F getFieldValue(Field field, C obj) {
		F f = null;
		if (field != null) {
			if (field != null) {
				field.setAccessible(true);
				try {
					f = (F) field.get(obj);
				} catch (ThreadDeath e) {
					throw e;
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		}
		return f;
	}

	/**
	 * Scans only fields declared by clazz itself, not its superclasses. When several match, the
	 * last one in getDeclaredFields order wins, and that order is unspecified.
	 */
	public static Field findField(Class<?> clazz, Class<?> type) {
		Field[] fs = clazz.getDeclaredFields();
		Field field = null;
		for (int i = 0; i < fs.length; i++) {
			Class<?> classType = fs[i].getType();
			if (type.isAssignableFrom(classType)) {// 是同一类型的变量
				field = fs[i];
			}
		}
		if (field != null) {
			field.setAccessible(true);
		}
		return field;
	}

	/**
	 * Same search and access handling as findField, with raw class parameters.
	 */
	public static Field findFieldSafely(Class c, Class type, boolean strict) {
		Field[] fs = c.getDeclaredFields();
		Field field = null;
		for (int i = 0; i < fs.length; i++) {
			Class<?> classType = fs[i].getType();
			if (type.isAssignableFrom(classType)) {// 是同一类型的变量
				field = fs[i];
			}
		}
		if (field != null) {
			field.setAccessible(true);
		}
		return field;
	}

	/**
	 * Copies each public field of clazz, inherited ones included, from source to dest by
	 * reference. A failing set throws and leaves dest partly copied.
	 */
	public static void copyFields(Class<?> clazz, Object source, Object dest)
			throws IllegalAccessException {
		Field[] fs = clazz.getFields();

		for (int i = 0; i < fs.length; i++) {
			fs[i].setAccessible(true);
			fs[i].set(dest, fs[i].get(source));
		}
	}

	/**
	 * Opens ao and then every element. Either argument may be null or empty.
	 */
	public static void makeAccessible(AccessibleObject ao,
			AccessibleObject[] elements) {
		if (ao != null) {
			ao.setAccessible(true);
		}

		if (elements != null && elements.length > 0) {
			makeAllAccessible(elements);
		}
	}

	public static void makeAllAccessible(AccessibleObject[] elements) {
		for (AccessibleObject ao : elements) {
			if (ao != null) {
				ao.setAccessible(true);
			}
		}
	}

	/**
	 * Swallows every failure except ThreadDeath and returns null, so a null result cannot tell a
	 * missing field from a failed read.
	 */
	public static Object getFieldValueQuietly(Field field, Object target) {
		if (field != null) {
			if (field != null) {
				field.setAccessible(true);
				try {
					return field.get(target);
				} catch (ThreadDeath e) {
					throw e;
				} catch (Throwable t) {

				}
			}
		}
		return null;
	}
}
