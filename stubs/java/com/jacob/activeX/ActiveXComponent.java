package com.jacob.activeX;

import com.jacob.com.Dispatch;
import com.jacob.com.Variant;

/**
 * Stand-in for jacob's COM component (a bridge to Windows COM). No COM server is registered
 * here, so creating one fails as COM does for an unknown program id.
 */
public class ActiveXComponent {

	public ActiveXComponent(String programId) {
		throw new IllegalStateException("COM program '" + programId + "' is not registered.");
	}

	public Dispatch getObject() {
		return null;
	}

	public void setProperty(String name, Variant value) {
	}

	public Variant getProperty(String name) {
		return null;
	}

	public Variant invoke(String name, Variant[] args) {
		return null;
	}
}
