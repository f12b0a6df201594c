package com.ixlavio.lexicom.beans;

import java.util.Vector;

/**
 * A parameter: "key=value", or "MACRO key=value" for a mailbox default of a command.
 * <p>
 * In a syntax template an entry in brackets is optional ("[Subject=]"), a value "|a|b|" lists the
 * choices, and the first character of a key tells its kind: '.' a file, '/' a directory, '*' a
 * password, '%' a trading partner.
 */
public class LexKeyValue {

	protected String macro = "";
	protected String key = "";
	protected String value = "";

	public String getKey() { return key; }
	public void setKey(String key) { this.key = key; }
	public String getValue() { return value; }
	public void setValue(String value) { this.value = value; }
	public String getMacro() { return macro; }
	public void setMacro(String macro) { this.macro = macro; }

	public void clear() {
		macro = "";
		key = "";
		value = "";
	}

	/**
	 * @param keyValue "key=value", or "MACRO key=value" when withMacro
	 */
	public void parse(String keyValue, boolean withMacro) {
		clear();
		String s = keyValue.trim();
		if (withMacro) {
			int space = s.indexOf(' ');
			// space > 0: a line without a macro word is parsed as key=value alone.
			if (space > 0) {
				macro = s.substring(0, space);
				s = s.substring(space + 1).trim();
			}
		}
		// Brackets come off after the macro, so "SEND [Subject=]" gives macro SEND and key
		// Subject.
		if (isOptional(s))
			s = s.substring(1, s.length() - 1);
		// Splits at the first '=', so "a=b=c" gives key a and value b=c. Without '=', the value is
		// empty.
		int eq = s.indexOf('=');
		key = eq >= 0 ? s.substring(0, eq) : s;
		value = eq >= 0 ? s.substring(eq + 1) : "";
	}

	public boolean isPassword() {
		return isPassword(key);
	}

	public String toString() {
		// '=' is always written, even for a key parsed without one.
		return (macro.length() > 0 ? macro + " " : "") + key + "=" + value;
	}

	/**
	 * Each entry is parsed with its macro.
	 */
	public static LexKeyValue[] getKeyValue(Vector keyValues) {
		LexKeyValue[] result = new LexKeyValue[keyValues.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = new LexKeyValue();
			result[i].parse((String) keyValues.get(i), true);
		}
		return result;
	}

	public static LexKeyValue[] getKeyValue(String[] keyValues, boolean withMacro) {
		LexKeyValue[] result = new LexKeyValue[keyValues.length];
		for (int i = 0; i < result.length; i++) {
			result[i] = new LexKeyValue();
			result[i].parse(keyValues[i], withMacro);
		}
		return result;
	}

	/**
	 * The bare key of an entry: without brackets, and without its value when withValue.
	 */
	public static String stripKey(String key, boolean withValue) {
		String s = key.trim();
		if (isOptional(s))
			s = s.substring(1, s.length() - 1);
		int eq = s.indexOf('=');
		// "[Subject=Hi]" gives "Subject" when withValue, and "Subject=Hi" otherwise.
		if (withValue && eq >= 0)
			s = s.substring(0, eq);
		return s;
	}

	/**
	 * The value of the key (case ignored), or "".
	 */
	public static String getValue(LexKeyValue[] kv, String key) {
		// A null array gives "".
		for (int i = 0; kv != null && i < kv.length; i++)
			if (kv[i].getKey().equalsIgnoreCase(key))
				return kv[i].getValue();
		return "";
	}

	/**
	 * The default value of the key for a command, or the given fallback, or "".
	 */
	public static String getDefaultValue(LexKeyValue[] kv, String macro, String key, String fallback) {
		for (int i = 0; kv != null && i < kv.length; i++)
			if (kv[i].getMacro().equalsIgnoreCase(macro) && kv[i].getKey().equalsIgnoreCase(key))
				return kv[i].getValue();
		return fallback == null ? "" : fallback;
	}

	public static boolean isOptional(String keyValue) {
		String s = keyValue.trim();
		return s.startsWith("[") && s.endsWith("]");
	}

	public static boolean isDir(String keyValue) {
		return stripKey(keyValue, true).startsWith("/");
	}

	public static boolean isFile(String keyValue) {
		return stripKey(keyValue, true).startsWith(".");
	}

	public static boolean isChooseFile(String keyValue) {
		return isFile(keyValue) || isDir(keyValue);
	}

	public static boolean isTradingPartner(String keyValue) {
		return stripKey(keyValue, true).startsWith("%");
	}

	public static boolean isPassword(String keyValue) {
		return stripKey(keyValue, true).startsWith("*");
	}

	/**
	 * The choices of a template entry ("[JobPriority=|Low|Normal|High|]"), or null when it has
	 * none. A choice may carry a description after "%%"; it is cut off when valuesOnly.
	 */
	public static String[] getPossibleValues(String keyValue, boolean valuesOnly) {
		LexKeyValue kv = new LexKeyValue();
		kv.parse(keyValue, false);
		String v = kv.getValue();
		// The value must start with '|' and hold more than that.
		if (!v.startsWith("|") || v.length() < 2)
			return null;
		Vector<String> values = new Vector<String>();
		// The leading '|' is dropped, and split drops trailing empty parts, so "|Low|Normal|High|"
		// gives Low, Normal, High.
		for (String choice : v.substring(1).split("\\|")) {
			// "Low%%slow queue" gives "Low" when valuesOnly.
			int d = choice.indexOf("%%");
			values.add(valuesOnly && d >= 0 ? choice.substring(0, d) : choice);
		}
		return values.toArray(new String[0]);
	}
}
