/*
 * String checks that accept null: emptiness treats null like "", and equality treats two nulls as
 * equal.
 */
package com.elbelor.sdk.util;

public final class StringUtil {
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	/**
	 * Null-safe: two nulls are equal, a null and a string are not.
	 */
	public static boolean isEqual(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	public static boolean isEqualIgnoreCase(String a, String b) {
		// The same null rule as isEqual, with case ignored.
		return a == null ? b == null : a.equalsIgnoreCase(b);
	}
}
