package com.ixlavio.lexicom.beans;

import java.util.Properties;
import java.util.Vector;

/**
 * A command line of an action:
 * <pre>COMMAND [-OPTION ...] source [Key=Value ...]</pre>
 * Words are separated by spaces; a word in double quotes may hold spaces. A source may end in a
 * wildcard (* and ?) naming several files of its directory. A line that starts with '#' is a
 * comment.
 */
public class LexCommand {

	/** Command type: not a command of the syntax */
	public static final int UNKNOWN = 0;
	/** Command type: a comment line, which needs no checking */
	public static final int COMMENT = 1;
	/** Command type: a command of the syntax */
	public static final int SYNTAX = 2;

	protected String text = "";
	protected String command = "";
	protected int type = UNKNOWN;
	protected Vector<String> options = new Vector<String>();
	protected String source = null;
	protected Vector<String> keyValues = new Vector<String>();
	protected Properties parameters = new Properties();

	public LexCommand() {
	}

	public LexCommand(LexSyntax[] syntax, String line) {
		parse(syntax, line);
		setType(getType(syntax, command));
	}

	public void parse(LexSyntax[] syntax, String line) {
		// A null line parses as empty: no command, no source, no parameters.
		text = line == null ? "" : line.trim();
		command = "";
		source = null;
		options.clear();
		keyValues.clear();
		parameters.clear();
		// A comment keeps its text but is not split into words; its command is "#".
		if (text.startsWith("#")) {
			command = "#";
			return;
		}
		Vector<String> words = split(text);
		for (int i = 0; i < words.size(); i++) {
			String word = words.get(i);
			if (i == 0) {
				// The command word is kept upper-case, so commands match in any case.
				command = word.toUpperCase();
			} else if (word.startsWith("-") && word.length() > 1 && source == null && keyValues.isEmpty()) {
				// A '-' word is an option only before the source and any Key=Value. After them it
				// may become the source or is ignored.
				options.add(word.toUpperCase());
			} else if (word.indexOf('=') > 0) {
				// '=' must not come first, so "=x" is not a parameter.
				keyValues.add(word);
				LexKeyValue kv = new LexKeyValue();
				kv.parse(word, false);
				// Kept under "[Key]", apart from parameters handed in under their own names. For
				// example, Subject=Hi gives [Subject] = Hi.
				parameters.setProperty("[" + kv.getKey() + "]", kv.getValue());
			} else if (source == null) {
				// Only the first bare word is the source; later bare words are ignored.
				source = word;
			}
		}
	}

	/**
	 * Splits a line into words at spaces, keeping quoted text together without its quotes.
	 */
	protected static Vector<String> split(String line) {
		Vector<String> words = new Vector<String>();
		StringBuilder word = new StringBuilder();
		boolean quoted = false, any = false;
		for (char ch : line.toCharArray()) {
			// Quotes toggle and are dropped. SEND "my file.txt" a=1 gives SEND, my file.txt, a=1,
			// and "" still yields an empty word.
			if (ch == '"') {
				quoted = !quoted;
				any = true;
			} else if (ch == ' ' && !quoted) {
				// Runs of spaces make no empty words.
				if (any)
					words.add(word.toString());
				word.setLength(0);
				any = false;
			} else {
				word.append(ch);
				any = true;
			}
		}
		if (any)
			words.add(word.toString());
		return words;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	/**
	 * The type of a command word: COMMENT for '#', SYNTAX when a syntax has it as its macro,
	 * else UNKNOWN.
	 */
	public int getType(LexSyntax[] syntax, String command) {
		if ("#".equals(command))
			return COMMENT;
		for (int i = 0; syntax != null && i < syntax.length; i++)
			if (syntax[i].getMacro().equalsIgnoreCase(command))
				return SYNTAX;
		return UNKNOWN;
	}

	public String getCommand() {
		return command;
	}

	public String[] getKeyValues() {
		return keyValues.toArray(new String[0]);
	}

	/**
	 * The parameters: those of the line under "[Key]", those handed in with the command under
	 * their own names.
	 */
	public Properties getParameters() {
		return parameters;
	}

	public String getSource() {
		return source;
	}

	public boolean isWildcarded() {
		return source != null && getWildcard() != null;
	}

	/**
	 * The wildcard part of the source (its last name, when that holds * or ?), or null.
	 */
	public String getWildcard() {
		if (source == null)
			return null;
		String name = source.substring(Math.max(source.lastIndexOf('/'), source.lastIndexOf('\\')) + 1);
		return name.indexOf('*') >= 0 || name.indexOf('?') >= 0 ? name : null;
	}

	/**
	 * The source without its wildcard: the directory of a wildcarded source ("." when it names
	 * none).
	 */
	public String getSourceWithoutWildcard() {
		if (source == null)
			return "";
		if (getWildcard() == null)
			return source;
		String dir = source.substring(0, source.length() - getWildcard().length());
		return dir.length() == 0 ? "." : dir;
	}

	/**
	 * The position of the option among the options, or -1 when it is not given.
	 */
	public int isOptionOn(String option) {
		// Options are stored upper-case, so the lookup ignores case. Test presence with >= 0,
		// since the first option is at 0.
		return options.indexOf(option.toUpperCase());
	}

	public String getText() {
		return text;
	}

	public String toString() {
		return text;
	}

	/**
	 * The mailbox defaults of this command's parameters.
	 */
	protected LexKeyValue[] getMailboxParameters(LexMailboxBean myMailbox, boolean apply) {
		return new LexKeyValue[0];
	}

	/**
	 * The parameters that this command takes.
	 */
	protected LexKeyValue[] getAvailableParameters(LexMailboxBean myMailbox) {
		return new LexKeyValue[0];
	}
}
