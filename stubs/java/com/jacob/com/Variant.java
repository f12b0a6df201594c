package com.jacob.com;

/**
 * Stand-in for jacob's COM value: holds a Java value.
 */
public class Variant {

	protected Object value;

	public Variant(Object value) {
		this.value = value;
	}

	public Dispatch toDispatch() {
		return (Dispatch) value;
	}

	public String getString() {
		return String.valueOf(value);
	}

	public int getInt() {
		return ((Number) value).intValue();
	}

	public void safeRelease() {
		value = null;
	}
}
