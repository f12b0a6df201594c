/*
 * Builds log records as a SAX attribute list plus an element name and optional text, and prints
 * each record as a single line of XML. Each builder field is an inner object whose methods name
 * the element and then set one attribute or the content. Calls for the same element add up, but a
 * call for a different element first drops the attributes and content gathered so far. The Detail
 * color is kept outside the attribute list and is written only for Detail records, and clear() or
 * set() start a fresh record.
 */
package com.ixlavio.util.logger;

import org.xml.sax.helpers.AttributesImpl;

/**
 * One log record: an element name, its attributes and its text content. The public fields are
 * builders that name the element and fill its attributes; toString() gives the record as one
 * line of XML.
 */
public class XMLLogElement extends AttributesImpl {

	/**
	 * Empty until a builder or set() names the element; while it is empty, toString() prints the
	 * element as Log.
	 */
	protected String name = "";
	/**
	 * Null means the element is printed self-closing; any text, even an empty string, gives an
	 * opening and a closing tag.
	 */
	protected String content = null;

	/**
	 * Each builder is an inner instance bound to this record, so its calls change this object's
	 * name, attributes and content.
	 */
	public ThreadEl thread = new ThreadEl();
	public DetailEl detail = new DetailEl();
	public HintEl hint = new HintEl();
	public ConnectEl connect = new ConnectEl();
	public RequestEl request = new RequestEl();
	public FileEl file = new FileEl();
	public TransferEl transfer = new TransferEl();
	public ResultEl result = new ResultEl();
	public DisconnectEl disconnect = new DisconnectEl();

	public XMLLogElement() {
	}

	/**
	 * Copies the attributes, name, content and Detail color; the copy's builders are its own inner
	 * objects, bound to the copy rather than shared with the other record.
	 */
	public XMLLogElement(XMLLogElement other) {
		setAttributes(other);
		name = other.name;
		content = other.content;
		detail.color = other.detail.color;
	}

	/**
	 * Returns the text printStackTrace would write, causes included, as one string.
	 */
	public static String getStackTrace(Throwable t) {
		java.io.StringWriter writer = new java.io.StringWriter();
		t.printStackTrace(new java.io.PrintWriter(writer));
		return writer.toString();
	}

	/**
	 * Divides by 1024.0 so fractions are kept: 1536 bytes gives 1.5.
	 */
	public static double getKBytes(long bytes) {
		return bytes / 1024.0;
	}

	/**
	 * Unlike name(String), which drops only the attributes and content, this also resets the
	 * Detail color to black.
	 */
	public void clear() {
		super.clear();
		name = "";
		content = null;
		detail.color = "black";
	}

	public String name() {
		return name;
	}

	/**
	 * A record that carries attributes is a payload; the File, Transfer and CRC payloads are the
	 * ones merged into a Result.
	 */
	public boolean isNotPayload() {
		// A record with only a name or content is not a payload; a single attribute is enough to
		// make it one.
		return getLength() == 0;
	}

	public String getRawValue(String attrName) {
		return getValue(attrName);
	}

	public String getContent() {
		return content;
	}

	public void attribute(String attrName, String value) {
		// An existing attribute keeps its place and takes the new value, so setting source twice
		// leaves one source attribute; a new one is appended as CDATA, with the attribute name as
		// both its local and qualified name.
		int index = getIndex(attrName);
		if (index >= 0)
			setValue(index, value);
		else
			addAttribute("", attrName, attrName, "CDATA", value);
	}

	public void set(String elementName) {
		clear();
		name = elementName;
	}

	protected void name(String elementName) {
		// Only a change of element resets the record: fileSize and then host on the File builder
		// give one element with both attributes, but a following Transfer call starts a Transfer
		// element with neither. The Detail color is left as it is.
		if (!name.equals(elementName)) {
			super.clear();
			name = elementName;
			content = null;
		}
	}

	protected void attribute(String elementName, String attrName, Object value) {
		name(elementName);
		// String.valueOf turns numbers and booleans into text, e.g. a level of 3 becomes "3" and
		// true becomes "true".
		attribute(attrName, String.valueOf(value));
	}

	protected void content(String elementName, String text) {
		name(elementName);
		content = text;
	}

	public String toString() {
		// Worked example: a File record whose source is a<b and which has no content prints as
		// <File source="a&lt;b"/>.
		StringBuilder xml = new StringBuilder("<").append(name.length() > 0 ? name : "Log");
		for (int i = 0; i < getLength(); i++)
			xml.append(' ').append(getLocalName(i)).append("=\"").append(escape(getValue(i))).append('"');
		// The color is not in the attribute list, so it is appended here and only for Detail
		// records.
		if ("Detail".equals(name))
			xml.append(" color=\"").append(escape(detail.color)).append('"');
		if (content == null)
			return xml.append("/>").toString();
		return xml.append('>').append(escape(content)).append("</").append(name).append('>').toString();
	}

	protected static String escape(String s) {
		// Carriage returns are dropped and newlines are written as &#10;, so multi-line text such
		// as a stack trace still prints on one line; & is replaced first so the entities added
		// after it are not escaped a second time.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
				.replace("\r", "").replace("\n", "&#10;");
	}

	public class ThreadEl {
		public void typeR(String s) { attribute("Thread", "type", s); }
		public void action(String s) { attribute("Thread", "action", s); }
	}

	public class DetailEl {
		public String color = "black";
		public void levelR(long level) { attribute("Detail", "level", level); }
		/**
		 * Goes through the outer content method so the element becomes Detail; the color field is
		 * not touched.
		 */
		public void content(String s) { XMLLogElement.this.content("Detail", s); }
		public void setColor(String c) { color = c; }
	}

	public class HintEl {
		public void content(String s) { XMLLogElement.this.content("Hint", s); }
	}

	public class ConnectEl {
		public void direction(String s) { attribute("Connect", "direction", s); }
		public void to(String s) { attribute("Connect", "to", s); }
		public void channel(int c) { attribute("Connect", "channel", c); }
	}

	public class RequestEl {
		public void textR(String s) { XMLLogElement.this.content("Request", s); }
		public void typeR(String s) { attribute("Request", "type", s); }
	}

	public class FileEl {
		public void source(String s) { attribute("File", "source", s); }
		public void direction(String s) { attribute("File", "direction", s); }
		public void destination(String s) { attribute("File", "destination", s); }
		/**
		 * Writes both counts as one value, e.g. number(3, 12) gives number="3 of 12".
		 */
		public void number(int n, int of) { attribute("File", "number", n + " of " + of); }
		public void host(String s) { attribute("File", "host", s); }
		public void mailbox(String s) { attribute("File", "mailbox", s); }
		public void fileSize(long n) { attribute("File", "fileSize", n); }
		public void fileTimeStamp(long t) { attribute("File", "fileTimeStamp", t); }
		public void transferID(String s) { attribute("File", "transferID", s); }
		public void externalID(String s) { attribute("File", "externalID", s); }
	}

	public class TransferEl {
		public void active(boolean a) { attribute("Transfer", "active", a); }
		public void bytesR(long b) { attribute("Transfer", "bytes", b); }
		public void secondsR(double s) { attribute("Transfer", "seconds", s); }
		public void percentage(double p) { attribute("Transfer", "percentage", p); }
		public void transferID(String s) { attribute("Transfer", "transferID", s); }
	}

	public class ResultEl {
		public void text(String s) { attribute("Result", "text", s); }
		public void content(String s) { XMLLogElement.this.content("Result", s); }
	}

	public class DisconnectEl {
		public void direction(String s) { attribute("Disconnect", "direction", s); }
		public void to(String s) { attribute("Disconnect", "to", s); }
		public void channel(int c) { attribute("Disconnect", "channel", c); }
		public void secondsConnected(double s) { attribute("Disconnect", "secondsConnected", s); }
	}
}
