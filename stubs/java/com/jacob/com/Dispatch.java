package com.jacob.com;

/**
 * Stand-in for jacob's COM object handle and its late-bound calls. No COM server runs here, so
 * a call fails as COM does when the object cannot be reached.
 */
public class Dispatch {

	public static Variant invoke(Dispatch target, String name, int flags, Object[] args, int[] errors) {
		throw new IllegalStateException("COM object for '" + name + "' is not available.");
	}

	public static Variant get(Dispatch target, String name) {
		throw new IllegalStateException("COM property '" + name + "' is not available.");
	}

	public static void put(Dispatch target, String name, Object value) {
		throw new IllegalStateException("COM property '" + name + "' is not available.");
	}

	public void safeRelease() {
	}
}
