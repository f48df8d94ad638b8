package obvatia.pdf;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.io.IOUtils;
import org.apache.pdfbox.multipdf.Overlay;
import org.apache.pdfbox.multipdf.PDFMergerUtility;
import org.apache.pdfbox.pdmodel.PDDocument;

/**
 * Merging of PDF files and stamping of a template (e.g. the letterhead of an invoice) onto a PDF.
 */
public final class PdfUtils {

	private PdfUtils() {
	}

	/**
	 * Writes the pages of the given PDF files, in their order, into one PDF file.
	 */
	public static void mergePdfFiles(String targetFileName, List<String> sourceFileNames) throws IOException {
		PDFMergerUtility merger = new PDFMergerUtility();
		merger.setDestinationFileName(targetFileName);
		for (String sourceFileName : sourceFileNames) {
			merger.addSource(new File(sourceFileName));
		}
		merger.mergeDocuments(IOUtils.createMemoryOnlyStreamCache());
	}

	/**
	 * Puts the first page of the template behind every page of the document and writes the result.
	 * The document is read into memory first, so the result may replace it (same file name).
	 */
	public static void overlayPdfWholeDocument(String documentFileName, String templateFileName, String targetFileName)
			throws IOException {
		try (PDDocument document = Loader.loadPDF(Files.readAllBytes(new File(documentFileName).toPath()));
				PDDocument template = Loader.loadPDF(new File(templateFileName));
				Overlay overlay = new Overlay()) {
			overlay.setInputPDF(document);
			overlay.setDefaultOverlayPDF(template);
			overlay.setOverlayPosition(Overlay.Position.BACKGROUND);
			overlay.overlay(new HashMap<Integer, String>());
			document.save(new File(targetFileName));
		}
	}
}
