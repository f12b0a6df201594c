package com.jacob.com;

/**
 * Stand-in for jacob's COM threading calls (a bridge to Windows COM): there is no COM here, so
 * they have nothing to set up or release.
 */
public class ComThread {

	public static void InitMTA() {
	}

	public static void Release() {
	}
}
