package com.ixlavio.lexicom.beans;

import com.ixlavio.lexicom.LexiCom;

import java.util.Vector;

/**
 * A node of the program's bean tree (local listener, hosts, mailboxes, actions, services): its
 * alias, parent and children, and the listeners of its changes and log.
 */
public abstract class LexBean {

	public interface LexBeanChangeListener {
		void changed(LexBeanChangeEvent e);
	}

	public interface LexBeanLogListener {
		void logged(LexBeanLogEvent e);
	}

	protected String alias = "";
	/**
	 * An Object, so a parent need not be a bean. A log event stops climbing at the first parent
	 * that is not a bean.
	 */
	private Object parent;
	protected Vector<LexBean> children = new Vector<LexBean>();
	protected Vector<LexBeanChangeListener> changeListeners = new Vector<LexBeanChangeListener>();
	protected Vector<LexBeanLogListener> logListeners = new Vector<LexBeanLogListener>();

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String toString() {
		return alias;
	}

	public Object getParent() {
		return parent;
	}

	protected void setParent(Object parent) {
		this.parent = parent;
	}

	public LexBean getParentBean() {
		return parent instanceof LexBean ? (LexBean) parent : null;
	}

	/**
	 * Adds a child bean and makes this bean its parent.
	 */
	public void add(LexBean child) {
		// The child is not removed from any earlier parent, and remove leaves the child's parent
		// set.
		child.setParent(this);
		children.add(child);
	}

	public void remove(LexBean child) {
		children.remove(child);
	}

	public Object[] getChildren() {
		// A copy; changing the array does not change the children.
		return children.toArray();
	}

	protected Object[] getChildren(Class<?> type) {
		Vector<LexBean> result = new Vector<LexBean>();
		for (LexBean child : children)
			if (type.isInstance(child))
				result.add(child);
		return result.toArray();
	}

	/**
	 * The panels the bean shows in its window, one tab each.
	 */
	protected Object[] getSubPanels(LexBeanPanel parent) {
		return new Object[0];
	}

	public void clearSubPanels() {
	}

	/**
	 * Whether the bean's window must be built again after a change of the tree.
	 */
	public boolean changePanel() {
		return false;
	}

	public void addChangeListener(LexBeanChangeListener l) {
		changeListeners.add(l);
	}

	public void addLogListener(LexBeanLogListener l) {
		logListeners.add(l);
	}

	public void fireChangeEvent(LexBeanChangeEvent e) {
		// Iterates over a copy, so listeners may add or remove listeners while they are told.
		for (LexBeanChangeListener l : new Vector<LexBeanChangeListener>(changeListeners))
			l.changed(e);
	}

	/**
	 * Hands the event to this bean's log listeners and then up the tree.
	 */
	public void fireLogEvent(LexBeanLogEvent e) {
		for (LexBeanLogListener l : new Vector<LexBeanLogListener>(logListeners))
			l.logged(e);
		// Every bean above hears the event too: an action's log reaches its mailbox and then its
		// host.
		if (getParentBean() != null)
			getParentBean().fireLogEvent(e);
	}

	public static LexFile getAbsolute(LexFile file) {
		if (file.isAbsolute())
			return file;
		// Relative paths resolve against the home folder, not the process's working directory.
		return new LexFile(LexiCom.userDir.getPath(), file.getPath());
	}

	public static String getAbsolute(String path) {
		return getAbsolute(new LexFile(path)).getPath();
	}

	public static String getRelative(String path) {
		return getRelative(path, false);
	}

	/**
	 * A path under the home folder is given relative to it; others are left as they are.
	 *
	 * @param path Path
	 * @param dotted Whether a relative result starts with "./"
	 */
	public static String getRelative(String path, boolean dotted) {
		// The trailing separator keeps "/app2/x" from counting as under the home "/app". The home
		// folder itself is returned unchanged.
		String home = LexiCom.userDir.getAbsolutePath() + LexFile.separator;
		String absolute = new LexFile(path).getAbsolutePath();
		if (!absolute.startsWith(home))
			return path;
		String relative = absolute.substring(home.length());
		return dotted ? "." + LexFile.separator + relative : relative;
	}

	public static java.awt.Container getRootContainer(java.awt.Component c) {
		// A component that is not a container starts from its parent. The result is null when it
		// has none.
		java.awt.Container root = c instanceof java.awt.Container ? (java.awt.Container) c : c.getParent();
		while (root != null && root.getParent() != null)
			root = root.getParent();
		return root;
	}

	/**
	 * Whether the look and feel draws buttons taller than a text field, so button rows need
	 * more room.
	 */
	public static boolean oversizedJButton() {
		// Buttons count as oversized only when they are more than 4 pixels taller than a text
		// field.
		return new javax.swing.JButton("X").getPreferredSize().height
				> new javax.swing.JTextField("X").getPreferredSize().height + 4;
	}

	/**
	 * Makes the directory if it is missing.
	 *
	 * @param dir Directory
	 * @param name What the directory is, for the message
	 */
	public static void checkDirectory(String dir, String name) throws LexBeanException {
		LexFile file = getAbsolute(new LexFile(dir));
		// An existing directory passes. A plain file of that name fails, since mkdirs cannot make
		// it.
		if (!file.isDirectory() && !file.mkdirs())
			throw new LexBeanException(name + " directory '" + getRelative(file.getPath(), true) + "' cannot be created.");
	}

	/**
	 * Turns the escape sequences of a command-line value (\n, \t, \\) into their characters.
	 */
	public static String escape(String s) {
		if (s == null)
			return null;
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			// A backslash at the very end is kept as it is.
			if (ch == '\\' && i + 1 < s.length()) {
				char next = s.charAt(++i);
				result.append(next == 'n' ? '\n' : next == 't' ? '\t' : next == '\\' ? '\\' : next);
				// Unknown escapes keep their backslash: "\x" stays "\x", while "\n" becomes a
				// newline.
				if (next != 'n' && next != 't' && next != '\\')
					result.insert(result.length() - 1, '\\');
			} else {
				result.append(ch);
			}
		}
		return result.toString();
	}

	/**
	 * A file name not yet in use: the name itself, or the name with a number before its
	 * extension.
	 */
	public static LexFile unique(LexFile file) {
		return LexIO.unique(file, false);
	}

	/**
	 * Encodes a value for an HTTP header: Base64 of its UTF-8 bytes, URL-safe when asked.
	 */
	public static String encode(String s, boolean urlSafe) {
		// A null value is encoded like "".
		byte[] bytes = (s == null ? "" : s).getBytes(java.nio.charset.StandardCharsets.UTF_8);
		// The URL-safe form uses '-' and '_' instead of '+' and '/'; both forms pad with '='.
		return urlSafe ? java.util.Base64.getUrlEncoder().encodeToString(bytes)
				: java.util.Base64.getEncoder().encodeToString(bytes);
	}
}
