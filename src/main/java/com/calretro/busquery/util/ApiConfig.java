/*
 * Reads the busquery.api property at each call, so a change applies to the next request; the
 * default has no trailing slash.
 */
package com.calretro.busquery.util;

public class ApiConfig {
	// The transit API; by default the stand-in on this machine (stubs/server.py).
	public static String baseUrl() {
		return System.getProperty("busquery.api", "http://localhost:8000");
	}
}
