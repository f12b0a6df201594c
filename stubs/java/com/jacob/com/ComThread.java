package com.jacob.com;

/**
 * Stand-in for jacob's COM threading calls (jacob is a bridge to Windows COM): the stand-in
 * objects need no COM apartment, so there is nothing to set up or release.
 */
public class ComThread {

	/**
	 * Empty here; jacob's call joins the thread to COM's multithreaded apartment.
	 */
	public static void InitMTA() {
	}

	public static void Release() {
	}
}
