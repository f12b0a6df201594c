/*
 * Reads TIFF files through the ImageIO readers to count their pages and to check whether each page
 * already has the fax format. It also recognises word-processor documents by their extension and
 * copies files. tiffReader opens the file's stream and gives it to the first reader whose format
 * name is tif. Each caller then owns that stream and must close it and dispose the reader in a
 * finally block.
 */
package com.ixlavio.lexicom.beans.faxbean.conversion;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.plugins.tiff.BaselineTIFFTagSet;
import javax.imageio.plugins.tiff.TIFFDirectory;
import javax.imageio.plugins.tiff.TIFFField;
import javax.imageio.stream.ImageInputStream;

/**
 * File helpers of the conversion.
 */
public class Utils {

	private static final String[] WORD_TYPES = { ".doc", ".docx", ".docm", ".dot", ".dotx", ".rtf", ".odt", ".wpd" };

	/**
	 * The number of pages (images) of a TIFF file.
	 */
	public static int getTiffPageCount(String fileName) throws IOException {
		ImageReader reader = tiffReader(fileName);
		try {
			// Passing true lets the reader search the whole file, so the count is exact rather
			// than -1.
			return reader.getNumImages(true);
		} finally {
			((ImageInputStream) reader.getInput()).close();
			reader.dispose();
		}
	}

	private static ImageReader tiffReader(String fileName) throws IOException {
		ImageInputStream in = ImageIO.createImageInputStream(new File(fileName));
		if (in == null)
			throw new IOException("'" + fileName + "' cannot be read.");
		Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
		while (readers.hasNext()) {
			ImageReader reader = readers.next();
			if (reader.getFormatName().equalsIgnoreCase("tif")) {
				reader.setInput(in);
				return reader;
			}
		}
		// No tif reader took the stream, so no caller will ever get it, and it is closed here.
		in.close();
		throw new IOException("'" + fileName + "' is not a TIFF file.");
	}

	/**
	 * Whether the file is a document that Word opens, by its extension.
	 */
	public static boolean isWordDoc(String fileName) {
		String name = fileName.toLowerCase();
		for (String type : WORD_TYPES)
			if (name.endsWith(type))
				return true;
		return false;
	}

	/**
	 * Whether the file is a TIFF ready to fax: every page bilevel, CCITT T.4 or T.6 compressed,
	 * 1728 pixels wide, at 204 dpi across and 98 or 196 dpi down.
	 */
	public static boolean isFaxableTIFF(String fileName) {
		try {
			ImageReader reader = tiffReader(fileName);
			try {
				int pages = reader.getNumImages(true);
				for (int i = 0; i < pages; i++) {
					TIFFDirectory dir = TIFFDirectory.createFromMetadata(reader.getImageMetadata(i));
					int compression = intTag(dir, BaselineTIFFTagSet.TAG_COMPRESSION);
					// intTag gives 1 for a missing tag. A page with no compression tag therefore
					// fails, since 1 is TIFF's "no compression". A page with no bits-per-sample
					// tag passes as bilevel.
					if ((compression != BaselineTIFFTagSet.COMPRESSION_CCITT_T_4 && compression != BaselineTIFFTagSet.COMPRESSION_CCITT_T_6)
							|| reader.getWidth(i) != 1728 || intTag(dir, BaselineTIFFTagSet.TAG_BITS_PER_SAMPLE) > 1)
						return false;
					// Resolutions are TIFF rationals rounded to whole dpi, so 203.9 counts as 204.
					// A missing resolution tag gives a null field, and the resulting exception
					// ends in the catch, which returns false.
					long x = Math.round(dir.getTIFFField(BaselineTIFFTagSet.TAG_X_RESOLUTION).getAsDouble(0));
					long y = Math.round(dir.getTIFFField(BaselineTIFFTagSet.TAG_Y_RESOLUTION).getAsDouble(0));
					if (x != 204 || (y != 98 && y != 196))
						return false;
				}
				// A file with zero pages is not faxable, even though no page failed.
				return pages > 0;
			} finally {
				((ImageInputStream) reader.getInput()).close();
				reader.dispose();
			}
		} catch (Exception e) {
			// Any failure means not faxable, including an unreadable file or one that is not a
			// TIFF.
			return false;
		}
	}

	private static int intTag(TIFFDirectory dir, int tag) {
		TIFFField field = dir.getTIFFField(tag);
		return field == null ? 1 : field.getAsInt(0);
	}

	public static void copyFile(String from, String to) {
		try {
			// An existing target is replaced. An I/O failure is rethrown unchecked, so callers
			// need no throws clause.
			Files.copy(new File(from).toPath(), new File(to).toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			throw new java.io.UncheckedIOException(e);
		}
	}
}
