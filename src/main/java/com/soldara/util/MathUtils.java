/*
 * Bounds value to min..max; clamp(12, 0, 10) returns 10.
 */
package com.soldara.util;

public class MathUtils {

	public static int clamp(int value, int min, int max) {
		return Math.max(Math.min(value, max), min);
	}
}
