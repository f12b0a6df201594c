/*
 * Checks the conversion module through ConversionRequest and MergeRequest. Text, RTF and plain
 * TIFF input is converted to a fax TIFF in a per-test temporary folder, and the error codes for
 * unknown types, missing files and a non-default printer are checked. Other tests cover a
 * converter replaced after a set number of requests, and the tag merge of a cover page. One
 * converter is started before all tests and shut down after them, so every test shares it. Files
 * are written in ISO-8859-1, so each character is one byte.
 */
package com.ixlavio.lexicom.beans.faxbean.conversion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Document conversion and the cover-page merge, through the module's requests.
 */
public class ConversionTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@BeforeClass
	public static void start() {
		ConverterFactory.startConverter();
	}

	@AfterClass
	public static void stop() {
		ConverterFactory.shutdownConverter();
	}

	private File write(String name, String text) throws Exception {
		File file = dir.newFile(name);
		Files.write(file.toPath(), text.getBytes(StandardCharsets.ISO_8859_1));
		return file;
	}

	/**
	 * Converts the input to out.tif with 60, no listener and nulls for the other arguments, then
	 * returns the event the request kept.
	 */
	private ConversionEvent convert(File in, String resolution) {
		ConversionRequest request = new ConversionRequest();
		request.doConvert(in.getPath(), new File(dir.getRoot(), "out.tif").getPath(), resolution, 60, null, null, null);
		return request.getResultEvent();
	}

	@Test
	public void textBecomesAFaxTiffWithThePagesItNeeds() throws Exception {
		// A hundred short lines are expected to fill two pages, and the count is checked in both
		// the event and the written TIFF.
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < 100; i++)
			text.append("line ").append(i).append('\n');
		ConversionEvent event = convert(write("doc.txt", text.toString()), "normal");
		assertEquals(0, event.code);
		assertEquals(2, event.pageCount);
		String out = new File(dir.getRoot(), "out.tif").getPath();
		assertEquals(2, Utils.getTiffPageCount(out));
		assertTrue(Utils.isFaxableTIFF(out));
	}

	@Test
	public void wordDocumentsAndTypesWithoutProgram() throws Exception {
		assertEquals(0, convert(write("memo.rtf", "{\\rtf1\\ansi Memo\\par}"), "high").code);
		assertEquals(ConversionEvent.CVT_NOASSOCIATION_ERROR, convert(write("data.xyz", "x"), "high").code);
		// The .rtf extension has an association, so a missing file is expected to fail with the
		// word error code, not CVT_NOASSOCIATION_ERROR.
		assertEquals(ConversionEvent.CVT_WORD_EXCEPTION_ERROR, convert(new File(dir.getRoot(), "none.rtf"), "high").code);
	}

	@Test(timeout = 60000)
	public void printerThatIsNotTheDefaultFailsTheRequestAndTheConverterGoesOn() throws Exception {
		// This path is relative to the working directory. Another printer name written here makes
		// the fax printer not the default, and the finally block deletes the file so the
		// conversion that follows can succeed.
		File record = new File("VLFax/bin/default-printer");
		Files.write(record.toPath(), "Other".getBytes());
		try {
			assertEquals(ConversionEvent.CVT_VLFAX_NOT_DEFAULT, convert(write("a.txt", "a"), "normal").code);
		} finally {
			record.delete();
		}
		// A request after the failure must still succeed, which shows the converter kept working.
		assertEquals(0, convert(write("b.txt", "b"), "normal").code);
	}

	@Test
	public void requestsQueuedWhenTheConverterRestartsAreAnsweredByTheNewOne() throws Exception {
		List<ConversionEvent> answered = new Vector<ConversionEvent>();
		ConversionListener listener = (event, request) -> answered.add(event);
		AbstractConverter converter = ConverterFactory.getConverter(null);
		// Passes one more than the current processed count as the second argument, so the limit is
		// reached during the requests below. The later check that the converter instance changed
		// depends on this.
		ConverterFactory.getConverter(null, (int) converter.getProcessedCount() + 1);
		try {
			for (int i = 0; i < 6; i++)
				new ConversionRequest().doConvert(write(i + ".txt", "page " + i).getPath(), new File(dir.getRoot(), i + ".tif").getPath(),
						"normal", 60, null, null, listener);
			// The seventh request is sent only after one answer has come back, so it reaches the
			// converter around the change.
			while (answered.isEmpty())
				Thread.sleep(10);
			new ConversionRequest().doConvert(write("6.txt", "page 6").getPath(), new File(dir.getRoot(), "6.tif").getPath(), "normal", 60,
					null, null, listener);
			// Polls for up to a minute (600 times 100 ms) for all seven answers. A Vector holds
			// them because the listener may be called from another thread.
			for (int i = 0; i < 600 && answered.size() < 7; i++)
				Thread.sleep(100);
			assertTrue(ConverterFactory.getConverter(null) != converter);
			assertEquals(7, answered.size());
		} finally {
			// Puts the argument back to 1000 because the converter is shared by the other tests.
			ConverterFactory.getConverter(null, 1000);
		}
	}

	@Test
	public void mergeFillsTagsAndDropsUnknownOnes() throws Exception {
		// Tags match without regard to case, so %FROM% takes From. %tonamefax% becomes ToName, " -
		// " and ToFax, and an unknown tag is removed. A % that begins no tag, as in "50% off",
		// stays. Braces in a value are escaped with backslashes.
		File template = write("cover.rtf", "{\\rtf1 From: %FROM%\\par To: %tonamefax%\\par %unknown%|50% off}");
		File out = new File(dir.getRoot(), "merged.rtf");
		Properties props = new Properties();
		props.setProperty("From", "Ann {Sales}");
		props.setProperty("ToName", "Bob");
		props.setProperty("ToFax", "5551234");
		MergeResult result = new MergeRequest().doMerge(template.getPath(), out.getPath(), props);
		assertEquals(MergeResult.MERGE_SUCCESS, result.code);
		assertEquals("{\\rtf1 From: Ann \\{Sales\\}\\par To: Bob - 5551234\\par |50% off}",
				new String(Files.readAllBytes(out.toPath()), StandardCharsets.ISO_8859_1));
		assertEquals(MergeResult.MERGE_INPUT_OPEN_ERROR,
				new MergeRequest().doMerge(new File(dir.getRoot(), "none.rtf").getPath(), out.getPath(), props).code);
	}

	@Test
	public void onlyFaxFormattedTiffsCountAsFaxableAndOthersConvertEveryPage() throws Exception {
		// ImageIO writes a 1728-pixel-wide, three-page TIFF with default settings, which must not
		// count as faxable, so conversion is expected to handle all three pages.
		File plain = dir.newFile("plain.tif");
		ImageWriter writer = ImageIO.getImageWritersByFormatName("tif").next();
		try (ImageOutputStream out = ImageIO.createImageOutputStream(plain)) {
			writer.setOutput(out);
			writer.prepareWriteSequence(null);
			for (int i = 0; i < 3; i++)
				writer.writeToSequence(new IIOImage(new BufferedImage(1728, 100, BufferedImage.TYPE_BYTE_BINARY), null, null), null);
			writer.endWriteSequence();
		}
		assertFalse(Utils.isFaxableTIFF(plain.getPath()));
		assertEquals(3, convert(plain, "high").pageCount);
		assertFalse(Utils.isFaxableTIFF(write("fake.tif", "not a tiff").getPath()));
		assertTrue(Utils.isWordDoc("Letter.DOCX"));
		assertFalse(Utils.isWordDoc("scan.png"));
	}
}
