/*
 * Imitates a Word COM object: the file opened through Documents becomes the active document, and
 * PrintOut renders its text through FaxUtils.
 */
package com.jacob.activeX;

import com.jacob.com.Dispatch;
import com.jacob.com.Variant;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.rtf.RTFEditorKit;

/**
 * Stand-in for jacob's COM component (a bridge to Windows COM) and for Microsoft Word, the only
 * program the module creates through it. "Word.Application" opens RTF (through Swing's RTF
 * reader) and plain text documents and prints them on the VLFax printer stand-in.
 */
public class ActiveXComponent {

	protected WordApplication object;

	public ActiveXComponent(String programId) {
		// Unlike jacob, which starts any registered program, this stub creates only Word.
		if (!programId.equals("Word.Application"))
			throw new Dispatch.ComFailException("Program '" + programId + "' is not registered.");
		object = new WordApplication();
	}

	public Dispatch getObject() {
		return object;
	}

	public void setProperty(String name, Variant value) {
		Dispatch.put(object, name, value);
	}

	public Variant getProperty(String name) {
		return Dispatch.get(object, name);
	}

	public Variant invoke(String name, Variant[] args) {
		return Dispatch.invoke(object, name, 1, args, new int[1]);
	}

	static class WordApplication extends Dispatch {
		String activePrinter = "VLFax";
		WordDocument active;
		final WordDocuments documents = new WordDocuments(this);

		protected Variant get(String name) {
			if (name.equals("Documents"))
				return new Variant(documents);
			if (name.equals("ActivePrinter"))
				return new Variant(activePrinter);
			return super.get(name);
		}

		/**
		 * Visible and DisplayAlerts are ignored here, unlike Word, which applies them.
		 */
		protected void put(String name, Object value) {
			if (name.equals("ActivePrinter"))
				activePrinter = String.valueOf(value);
			else if (!name.equals("Visible") && !name.equals("DisplayAlerts"))
				super.put(name, value);
		}

		protected Variant invoke(String name, Object[] args) {
			if (name.equals("PrintOut")) {
				if (active == null)
					throw new Dispatch.ComFailException("No document is open.");
				if (!activePrinter.startsWith("VLFax"))
					throw new Dispatch.ComFailException("Printer '" + activePrinter + "' is not installed.");
				try {
					faxutils.FaxUtils.printText(active.text);
				} catch (java.io.IOException e) {
					throw new Dispatch.ComFailException("Printing failed: " + e.getMessage());
				}
				return new Variant(true);
			}
			// Always 0 here, as PrintOut finishes printing before returning; Word reports
			// background jobs still printing.
			if (name.equals("BackgroundPrintingStatus"))
				return new Variant(0);
			if (name.equals("Quit")) {
				active = null;
				return new Variant(true);
			}
			return super.invoke(name, args);
		}
	}

	static class WordDocuments extends Dispatch {
		final WordApplication app;

		WordDocuments(WordApplication app) {
			this.app = app;
		}

		/**
		 * Open(file): a document Word cannot open fails.
		 */
		protected Variant invoke(String name, Object[] args) {
			if (!name.equals("Open"))
				return super.invoke(name, args);
			File file = new File(String.valueOf(args[0]));
			try (InputStream in = new FileInputStream(file)) {
				String text;
				if (file.getName().toLowerCase().endsWith(".rtf")) {
					DefaultStyledDocument doc = new DefaultStyledDocument();
					new RTFEditorKit().read(in, doc, 0);
					text = doc.getText(0, doc.getLength());
				} else {
					text = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
					if (text.indexOf('\0') >= 0)
						throw new Dispatch.ComFailException("Word cannot open '" + file + "'.");
				}
				app.active = new WordDocument(app, text);
				return new Variant(app.active);
			} catch (Dispatch.ComFailException e) {
				throw e;
			} catch (Exception e) {
				throw new Dispatch.ComFailException("Word cannot open '" + file + "': " + e.getMessage());
			}
		}
	}

	static class WordDocument extends Dispatch {
		final WordApplication app;
		final String text;

		WordDocument(WordApplication app, String text) {
			this.app = app;
			this.text = text;
		}

		protected Variant invoke(String name, Object[] args) {
			if (!name.equals("Close"))
				return super.invoke(name, args);
			if (app.active == this)
				app.active = null;
			return new Variant(true);
		}
	}
}
