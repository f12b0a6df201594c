package com.ixlavio.lexicom.beans;

/**
 * A service of the local listener, enabled or not, started and stopped with it.
 */
public abstract class LexServiceBean extends LexBean {

	protected int protocol;
	protected boolean enabled = true;

	public LexServiceBean() {
	}

	protected void setProtocol(int protocol) {
		this.protocol = protocol;
	}

	public abstract void startFTPService();
	public abstract void stopFTPService();

	/**
	 * The commands of the service's menu.
	 */
	public String[] getMenuItems() {
		return new String[] { enabled ? "Disable" : "Enable" };
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Runs a menu command: "Enable" enables and starts the service, "Disable" stops and disables
	 * it.
	 */
	public LexBeanChangeEvent doCommand(String command) throws Exception {
		// Commands match ignoring case. The flag is set before starting and cleared only after
		// stopping, so a start or stop that throws leaves the service marked enabled.
		if (command.equalsIgnoreCase("Enable")) {
			setEnabled(true);
			startFTPService();
		} else if (command.equalsIgnoreCase("Disable")) {
			stopFTPService();
			setEnabled(false);
		} else {
			throw new LexBeanException("Unknown command '" + command + "'.");
		}
		return new LexBeanChangeEvent(this, 24);
	}

	/**
	 * Runs a menu command, renaming the service first when a new alias is given.
	 */
	public LexBeanChangeEvent doCommand(String command, String newAlias, boolean replace) throws Exception {
		// An empty alias is always filled in, and a set one is replaced only when replace is true;
		// the command runs in both cases.
		if (newAlias != null && (replace || alias.length() == 0))
			setAlias(newAlias);
		return doCommand(command);
	}

	public LexLocalHostBean getLocalHost() {
		// Throws ClassCastException when the parent is not a local host.
		return (LexLocalHostBean) getParent();
	}
}
