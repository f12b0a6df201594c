package com.jacob.com;

/**
 * Stand-in for jacob's handle of a COM object (jacob is a bridge to Windows COM). The object is a
 * Java stand-in that answers its methods and properties by name.
 */
public class Dispatch {

	/**
	 * Calls a method of the object; one it does not have fails as COM does.
	 */
	protected Variant invoke(String name, Object[] args) {
		throw new ComFailException("Unknown method '" + name + "'.");
	}

	protected Variant get(String name) {
		throw new ComFailException("Unknown property '" + name + "'.");
	}

	protected void put(String name, Object value) {
		throw new ComFailException("Unknown property '" + name + "'.");
	}

	public static Variant invoke(Dispatch target, String name, int flags, Object[] args, int[] errors) {
		// Ignores flags, which in jacob choose method or property access.
		return target.invoke(name, args);
	}

	public static Variant get(Dispatch target, String name) {
		return target.get(name);
	}

	public static void put(Dispatch target, String name, Object value) {
		target.put(name, value);
	}

	public void safeRelease() {
	}

	/**
	 * A failed COM call.
	 */
	public static class ComFailException extends RuntimeException {
		public ComFailException(String message) {
			super(message);
		}
	}
}
