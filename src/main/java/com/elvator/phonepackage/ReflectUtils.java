package com.elvator.phonepackage;

import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * Util Class for java reflection
 */

public class ReflectUtils {
	private static final String TAG = ReflectUtils.class.getSimpleName();

	/**
	 * Static helpers only.
	 */
	private ReflectUtils() {
	}

	/**
	 * Retrieve method by name, and paramTypes from clazz
	 * 
	 * @param clazz
	 *            Class from which the method desired
	 * @param methodName
	 *            Name of the method to find
	 * @param paramTypes
	 *            parameter types of desired method
	 * @return Method object with specified name and parameter types
	 */
	public static Method getMethod(Class<?> clazz, String methodName,
			Class<?>... paramTypes) {
		Method method = null;
		// Returns null for a null class, an empty name, or a method that is missing or refused.
		// Class.getMethod finds public methods only, inherited ones included.
		if (clazz != null && !TextUtils.isEmpty(methodName)) {
			try {
				method = clazz.getMethod(methodName, paramTypes);
			} catch (SecurityException e) {
			} catch (NoSuchMethodException e) {
			}
		}

		return method;
	}

	/**
	 * Invoke method on specified receiver with parameters
	 * 
	 * @param receiver
	 *            The object to which method should be invoked
	 * @param method
	 *            Method to be invoked
	 * @param args
	 *            Arguments passed to the method
	 * @return Object returned from specified method
	 */
	public static Object invokeMethod(Object receiver, Method method,
			Object... args) {
		Object value = null;
		if (method != null) {
			try {
				// A null receiver suits static methods. Any failure is logged by its exception
				// class name and gives null. A null result looks the same as a void or null
				// return.
				value = method.invoke(receiver, args);
			} catch (Exception e) {
				Log.e(TAG, "Exception in invoke: " + e.getClass().getSimpleName());
			}
		}

		return value;
	}
}
