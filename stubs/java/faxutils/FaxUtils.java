package faxutils;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.plugins.tiff.BaselineTIFFTagSet;
import javax.imageio.plugins.tiff.TIFFDirectory;
import javax.imageio.plugins.tiff.TIFFField;
import javax.imageio.plugins.tiff.TIFFTag;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

/**
 * Stand-in for the work of faxutils.dll and the VLFax printer driver (the native library in
 * stubs/native hands its calls on to this class): the VLFax printer renders what it prints as a
 * fax TIFF (CCITT T.4, 1728 pixels wide, 204x196 dpi, or 204x98 dpi unless FaxResolution is
 * "high" or a vertical resolution above 98 dpi) into VLFax/conversion/converted.tif, and its
 * monitor counts the conversions while it runs; plain text and the images ImageIO reads are
 * printed by their type; RTF templates are merged; processes are found and ended by name.
 */
public class FaxUtils {

	static final int SHELL_ERROR = 2;
	static final int NO_ASSOCIATION = 7;
	static final int MERGE_INPUT_OPEN_ERROR = 1;
	static final int MERGE_OUTPUT_CREATE_ERROR = 2;

	private static final int WIDTH = 1728;
	private static final int HEIGHT = 2156;
	private static final int MARGIN = 100;

	private static final Properties printer = new Properties();
	private static long conversions = 0;
	private static boolean monitoring = false;

	static File vlfax() {
		return new File(System.getProperty("user.dir"), "VLFax");
	}

	/**
	 * Prints a file with the program its type has: text (.txt, .log, .bat, .cmd, .ini, .csv, as
 * Notepad prints them) and images, every image of the file a page, print on the VLFax printer.
	 */
	public static synchronized long shellPrint(String fileName) {
		File file = new File(fileName);
		if (!file.isFile())
			return SHELL_ERROR;
		String name = file.getName().toLowerCase(Locale.ROOT);
		String ext = name.lastIndexOf('.') > 0 ? name.substring(name.lastIndexOf('.') + 1) : "";
		try {
			if (java.util.Arrays.asList("txt", "text", "log", "bat", "cmd", "ini", "csv").contains(ext))
				return printText(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
			if (ext.length() > 0 && ImageIO.getImageReadersBySuffix(ext).hasNext()) {
				List<BufferedImage> pages = new ArrayList<BufferedImage>();
				try (ImageInputStream in = ImageIO.createImageInputStream(file)) {
					Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
					if (!readers.hasNext())
						return SHELL_ERROR;
					ImageReader reader = readers.next();
					reader.setInput(in);
					for (int i = 0; i < reader.getNumImages(true); i++)
						pages.add(page(reader.read(i)));
					reader.dispose();
				}
				return printPages(pages);
			}
		} catch (IOException e) {
			return SHELL_ERROR;
		}
		return NO_ASSOCIATION;
	}

	/**
	 * Prints text on the VLFax printer, as many pages as it needs.
	 */
	public static synchronized long printText(String text) throws IOException {
		Font font = new Font(Font.MONOSPACED, Font.PLAIN, 26);
		BufferedImage probe = new BufferedImage(1, 1, BufferedImage.TYPE_BYTE_BINARY);
		FontMetrics fm = probe.createGraphics().getFontMetrics(font);
		int columns = (WIDTH - 2 * MARGIN) / fm.charWidth('m');
		int rows = (HEIGHT - 2 * MARGIN) / fm.getHeight();
		List<String> lines = new ArrayList<String>();
		for (String line : text.replace("\r", "").replace("\t", "    ").split("\n", -1)) {
			do {
				lines.add(line.substring(0, Math.min(columns, line.length())));
				line = line.substring(Math.min(columns, line.length()));
			} while (line.length() > 0);
		}
		while (lines.size() > 1 && lines.get(lines.size() - 1).trim().isEmpty())
			lines.remove(lines.size() - 1);
		List<BufferedImage> pages = new ArrayList<BufferedImage>();
		for (int first = 0; first < lines.size(); first += rows) {
			BufferedImage page = blank();
			Graphics2D g = page.createGraphics();
			g.setColor(Color.BLACK);
			g.setFont(font);
			for (int i = first; i < Math.min(lines.size(), first + rows); i++)
				g.drawString(lines.get(i), MARGIN, MARGIN + fm.getAscent() + (i - first) * fm.getHeight());
			g.dispose();
			pages.add(page);
		}
		return printPages(pages);
	}

	private static BufferedImage blank() {
		BufferedImage page = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_BYTE_BINARY);
		Graphics2D g = page.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, WIDTH, HEIGHT);
		g.dispose();
		return page;
	}

	/**
	 * An image fitted into a page.
	 */
	private static BufferedImage page(BufferedImage image) {
		BufferedImage page = blank();
		double scale = Math.min((WIDTH - 2.0 * MARGIN) / image.getWidth(), (HEIGHT - 2.0 * MARGIN) / image.getHeight());
		Graphics2D g = page.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(image, MARGIN, MARGIN, (int) (image.getWidth() * scale), (int) (image.getHeight() * scale), Color.WHITE, null);
		g.dispose();
		return page;
	}

	/**
	 * Writes the pages as the printer's output and counts the conversion.
	 */
	private static long printPages(List<BufferedImage> pages) throws IOException {
		String resolution = printer.getProperty("FaxResolution", "");
		boolean high = resolution.equalsIgnoreCase("high") || (resolution.matches("\\d+") && Integer.parseInt(resolution) > 98);
		File out = new File(vlfax(), "conversion" + File.separator + "converted.tif");
		out.getParentFile().mkdirs();
		ImageWriter writer = ImageIO.getImageWritersByFormatName("tif").next();
		out.delete();
		try (ImageOutputStream stream = ImageIO.createImageOutputStream(out)) {
			writer.setOutput(stream);
			ImageWriteParam param = writer.getDefaultWriteParam();
			param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
			param.setCompressionType("CCITT T.4");
			writer.prepareWriteSequence(null);
			for (BufferedImage page : pages) {
				if (!high) {
					BufferedImage half = new BufferedImage(WIDTH, HEIGHT / 2, BufferedImage.TYPE_BYTE_BINARY);
					Graphics2D g = half.createGraphics();
					g.drawImage(page, 0, 0, WIDTH, HEIGHT / 2, null);
					g.dispose();
					page = half;
				}
				IIOMetadata metadata = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(page), param);
				TIFFDirectory dir = TIFFDirectory.createFromMetadata(metadata);
				dir.addTIFFField(rational(BaselineTIFFTagSet.TAG_X_RESOLUTION, 204));
				dir.addTIFFField(rational(BaselineTIFFTagSet.TAG_Y_RESOLUTION, high ? 196 : 98));
				dir.addTIFFField(new TIFFField(BaselineTIFFTagSet.getInstance().getTag(BaselineTIFFTagSet.TAG_RESOLUTION_UNIT),
						BaselineTIFFTagSet.RESOLUTION_UNIT_INCH));
				writer.writeToSequence(new IIOImage(page, null, dir.getAsMetadata()), param);
			}
			writer.endWriteSequence();
		} finally {
			writer.dispose();
		}
		if (monitoring)
			conversions++;
		return 0;
	}

	private static TIFFField rational(int tag, long value) {
		return new TIFFField(BaselineTIFFTagSet.getInstance().getTag(tag), TIFFTag.TIFF_RATIONAL, 1,
				new long[][] { { value, 1 } });
	}

	/**
	 * Copies an RTF template, replacing each tag (its name between two delimiters, case ignored)
	 * by the value of the matching "tag=value" pair. A tag with no value is left, blanked (as
	 * many spaces) or removed, as noTagDisp says (0, 1, 2).
	 */
	public static long rtfMerge(String in, String out, int noTagDisp, char delimiter, String[] values) {
		String text;
		try {
			text = new String(Files.readAllBytes(new File(in).toPath()), StandardCharsets.ISO_8859_1);
		} catch (IOException e) {
			return MERGE_INPUT_OPEN_ERROR;
		}
		Properties tags = new Properties();
		for (String pair : values) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				tags.setProperty(pair.substring(0, eq).toLowerCase(Locale.ROOT), pair.substring(eq + 1));
		}
		StringBuilder merged = new StringBuilder();
		int at = 0;
		while (at < text.length()) {
			int start = text.indexOf(delimiter, at);
			int end = start < 0 ? -1 : text.indexOf(delimiter, start + 1);
			String tag = end < 0 ? null : text.substring(start + 1, end);
			if (tag == null || tag.isEmpty() || !tag.matches("[A-Za-z0-9_]+")) {
				merged.append(text, at, start < 0 ? text.length() : start + 1);
				at = start < 0 ? text.length() : start + 1;
				continue;
			}
			merged.append(text, at, start);
			String value = tags.getProperty(tag.toLowerCase(Locale.ROOT));
			if (value != null)
				merged.append(value.replace("\\", "\\\\").replace("{", "\\{").replace("}", "\\}"));
			else if (noTagDisp == 0)
				merged.append(text, start, end + 1);
			else if (noTagDisp == 1)
				merged.append(" ".repeat(end + 1 - start));
			at = end + 1;
		}
		try {
			Files.write(new File(out).toPath(), merged.toString().getBytes(StandardCharsets.ISO_8859_1));
		} catch (IOException e) {
			return MERGE_OUTPUT_CREATE_ERROR;
		}
		return 0;
	}

	/**
	 * 1 when a process of that program name runs, else 0.
	 */
	public static long isProcessRunning(String name) {
		return ProcessHandle.allProcesses().anyMatch(p -> named(p, name)) ? 1 : 0;
	}

	/**
	 * Ends the processes of that program name; the number ended.
	 */
	public static long killProcess(String name) {
		return ProcessHandle.allProcesses().filter(p -> named(p, name) && p.pid() != ProcessHandle.current().pid())
				.filter(ProcessHandle::destroy).count();
	}

	private static boolean named(ProcessHandle p, String name) {
		return p.info().command().map(c -> new File(c).getName().equalsIgnoreCase(name)).orElse(false);
	}

	/**
	 * Jobs still waiting in the printer's queue: printing is done as each job comes, so none.
	 */
	public static long getConversionStatus() {
		return 0;
	}

	public static long setConversionMonitor(boolean on) {
		monitoring = on;
		return 0;
	}

	public static synchronized long getConversionCount() {
		return conversions;
	}

	public static long setPrinterProperty(String printerName, String name, String value) {
		if (!printerName.equals("VLFax"))
			return 1;
		printer.setProperty(name, value);
		return 0;
	}

	/**
	 * 0 when VLFax is the default printer (the default is kept in VLFax/bin/default-printer;
	 * with none recorded, VLFax, the only printer, is the default); when asked, VLFax is made the
	 * default.
	 */
	public static long checkPrinter(long makeDefault, String root) {
		File record = new File(root, "bin" + File.separator + "default-printer");
		try {
			if (makeDefault != 0)
				Files.write(record.toPath(), "VLFax".getBytes(StandardCharsets.UTF_8));
			if (!record.exists())
				return 0;
			return new String(Files.readAllBytes(record.toPath()), StandardCharsets.UTF_8).trim().equals("VLFax") ? 0 : 1;
		} catch (IOException e) {
			return 1;
		}
	}

	/**
	 * Empties the printer's queue; jobs print as they come, so nothing waits in it.
	 */
	public static long purgeSpooler() {
		return 0;
	}
}
