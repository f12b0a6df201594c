package com.ixlavio.lexicom.beans;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * The program's file operations. Relative paths are taken under the home folder.
 */
public class LexIO {

	/**
	 * Absolute paths handed out by unique and not yet released; access is guarded by this set's
	 * own lock.
	 */
	private static final Set<String> reserved = new HashSet<String>();

	public static InputStream getFileInputStream(LexFile file) throws IOException {
		return getFileInputStream(file, true, true, false);
	}

	/**
	 * @param buffered Whether the stream is buffered
	 * @param absolute Whether a relative path is taken under the home folder
	 * @param append Unused for input
	 */
	public static InputStream getFileInputStream(LexFile file, boolean buffered, boolean absolute, boolean append) throws IOException {
		// append has no effect on input.
		InputStream in = new FileInputStream(absolute ? LexBean.getAbsolute(file) : file);
		return buffered ? new BufferedInputStream(in) : in;
	}

	public static OutputStream getFileOutputStream(LexFile file) throws IOException {
		return getFileOutputStream(file, true, true, false);
	}

	/**
	 * @param buffered Whether the stream is buffered
	 * @param absolute Whether a relative path is taken under the home folder
	 * @param append Whether to add to the end of the file
	 */
	public static OutputStream getFileOutputStream(LexFile file, boolean buffered, boolean absolute, boolean append) throws IOException {
		LexFile target = absolute ? LexBean.getAbsolute(file) : file;
		// Parent folders are made first, so a file under a new folder can be opened.
		if (target.getParentFile() != null)
			target.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(target, append);
		return buffered ? new BufferedOutputStream(out) : out;
	}

	/**
	 * Deletes a file, or a directory with all it holds.
	 */
	public static boolean delete(LexFile file) {
		java.io.File[] inside = file.listFiles();
		// The contents go first, since a directory must be empty to delete. A plain file lists as
		// null.
		if (inside != null)
			for (java.io.File f : inside)
				delete(new LexFile(f));
		// The result reports only whether this file itself was removed.
		return file.delete();
	}

	/**
	 * The files that a source names: with a wildcard (* and ?, case ignored) the matching files
	 * in the directory, sorted by name; without one the file itself, if it exists.
	 *
	 * @param recurse Whether subdirectories are searched too
	 */
	public static LexFile[] findFiles(LexFile file, String wildcard, boolean recurse) {
		if (wildcard == null || wildcard.length() == 0)
			return file.exists() ? new LexFile[] { file } : new LexFile[0];
		// "*.tx?" becomes ".*\.tx.", and the whole name must match.
		Pattern pattern = Pattern.compile(wildcard.replace(".", "\\.").replace("?", ".").replace("*", ".*"),
				Pattern.CASE_INSENSITIVE);
		java.util.ArrayList<LexFile> found = new java.util.ArrayList<LexFile>();
		java.io.File[] inside = file.listFiles();
		if (inside != null) {
			// Sorted so that results come in path order.
			Arrays.sort(inside);
			for (java.io.File child : inside) {
				LexFile f = new LexFile(child);
				// Directories never match. With recurse, the matches inside a folder are added at
				// its place in the order.
				if (f.isFile() && pattern.matcher(f.getName()).matches())
					found.add(f);
				else if (recurse && f.isDirectory())
					found.addAll(Arrays.asList(findFiles(f, wildcard, true)));
			}
		}
		return found.toArray(new LexFile[0]);
	}

	public static LexFile getRelative(LexFile file) {
		return new LexFile(LexBean.getRelative(file.getPath(), false));
	}

	/**
	 * A name that no file has and that no other caller holds: the name itself, or the name with
	 * a number before its extension. The name is held until removeReservation.
	 */
	public static LexFile unique(LexFile file) {
		return unique(file, true);
	}

	/**
	 * With reserve false, a free name is found but not held.
	 */
	static LexFile unique(LexFile file, boolean reserve) {
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		// A leading dot is not an extension: ".cfg" becomes ".cfg_1".
		String base = dot > 0 ? name.substring(0, dot) : name;
		String ext = dot > 0 ? name.substring(dot) : "";
		synchronized (reserved) {
			LexFile candidate = file;
			// Both the disk and the reservations count, so two callers never get the same name
			// before either writes. "report.txt" becomes "report_1.txt", then "report_2.txt".
			for (int i = 1; candidate.exists() || reserved.contains(candidate.getAbsolutePath()); i++)
				candidate = new LexFile(file.getParent(), base + "_" + i + ext);
			// A held name stays held until removeReservation, for as long as the program runs.
			if (reserve)
				reserved.add(candidate.getAbsolutePath());
			return candidate;
		}
	}

	public static void removeReservation(LexFile file) {
		synchronized (reserved) {
			reserved.remove(file.getAbsolutePath());
		}
	}
}
