package stec.sfc.Win32;

/**
 * Stand-in for a Windows file library: gives the long path name of a file. Off Windows there are
 * no short (8.3) names, so the long name is the canonical path.
 */
public class File {

	private final java.io.File file;

	public File(String path) {
		file = new java.io.File(path);
	}

	public String getLongPathName() throws java.io.IOException {
		return file.getCanonicalPath();
	}
}
