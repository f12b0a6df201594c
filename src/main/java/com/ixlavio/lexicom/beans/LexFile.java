package com.ixlavio.lexicom.beans;

import java.io.File;
import java.io.IOException;

/**
 * The program's file: both '\' and '/' in a path name the platform's separator, so paths written
 * for either system resolve on this one.
 */
public class LexFile extends File {

	public LexFile(String path) {
		super(local(path));
	}

	public LexFile(String parent, String child) {
		super(local(parent), local(child));
	}

	/**
	 * The path is taken as it is and not mapped again.
	 */
	public LexFile(File file) {
		super(file.getPath());
	}

	/**
	 * Off Windows a drive ("c:\\") means nothing, so a path on one is taken under the home folder.
	 */
	protected static String local(String path) {
		if (path == null)
			return null;
		// On a '/' system a drive prefix is cut off, so "c:\data\in" becomes "data/in", a relative
		// path.
		if (separatorChar == '/' && path.matches("^[A-Za-z]:[\\\\/].*"))
			path = path.substring(3);
		// Both separators are mapped, so mixed paths like "a\b/c" work too.
		return path.replace('\\', separatorChar).replace('/', separatorChar);
	}

	public static LexFile createTempFile(String prefix, String suffix, File directory) throws IOException {
		// The directory is made first, since File.createTempFile fails on a missing one.
		if (directory != null)
			directory.mkdirs();
		return new LexFile(File.createTempFile(prefix, suffix, directory));
	}

	public LexFile getParentFile() {
		String parent = getParent();
		return parent == null ? null : new LexFile(parent);
	}

	public LexFile getAbsoluteFile() {
		return new LexFile(getAbsolutePath());
	}

	public LexFile[] listFiles(LexFileFilter filter) {
		File[] files = listFiles((java.io.FileFilter) filter::accept);
		// Null when this is not a directory or cannot be read, the same as File.listFiles.
		if (files == null)
			return null;
		LexFile[] result = new LexFile[files.length];
		for (int i = 0; i < files.length; i++)
			result[i] = new LexFile(files[i]);
		return result;
	}

	/**
	 * Files on a Windows share (\\server\share) are reached through SMB.
	 */
	public boolean isSmbFile() {
		// Only on Windows; "\\server\share\f" starts with two separators.
		return getPath().startsWith(separator + separator) && separatorChar == '\\';
	}

	public interface LexFileFilter {
		boolean accept(File pathname);
		boolean accept(jcifs.smb.SmbFile pathname);
		boolean accept(com.ibm.as400.access.IFSFile pathname);
	}
}
