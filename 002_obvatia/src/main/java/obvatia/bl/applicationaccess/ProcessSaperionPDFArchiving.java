/*
 * doExport reads the export path and the plant language, builds an exporter and hands it, together
 * with this object, to the client delivery note data layer, which calls exportClientDeliveryNote
 * back for each note. The language stays in a field between those calls, so doExport must run
 * first, and a later doExport on the same instance replaces it. exportClientDeliveryNote writes
 * the PDF first and the .idx file after it. A failed export throws before any keyword file exists.
 */
package obvatia.bl.applicationaccess;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;

import org.apache.log4j.Logger;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.pwb.ClientDeliveryNote;
import obvatia.bl.session.AppServer;
import obvatia.dal.pwb.IPDClientDeliveryNote;
import obvatia.exceptions.ServerArchipelException;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.util.SendReportsFromServer;

/**
 * Archives the closed client delivery notes of a plant for the Saperion archive: each note not yet
 * archived is exported as PDF into the plant's PDF export path, with a keyword file beside it
 * (same name, extension .idx, one "keyword=value" a line) that the archive indexes it by; the
 * note is then marked archived.
 */
@Service
@Scope("prototype")
public class ProcessSaperionPDFArchiving {

	private static final Logger logger = Logger.getLogger(ProcessSaperionPDFArchiving.class);

	private IPDClientDeliveryNote pdClientDeliveryNote;

	/**
	 * Set by doExport and read by each callback; null means the report gets no language parameter.
	 */
	private String languageCode;

	public void doExport(PlantProcess plantProcess) throws ServerArchipelException {
		String pdfExportPath = AppServer.getInstance().getStringSettingValue(plantProcess.getPlant(), "PDFEXPORTPATH");
		if (pdfExportPath == null || pdfExportPath.trim().length() == 0) {
			throw new ServerArchipelException("Setting PDFEXPORTPATH is not set for plant " + plantProcess.getPlant().getCode());
		}
		languageCode = plantProcess.getPlant().getLanguage() != null ? plantProcess.getPlant().getLanguage().getCode() : null;
		SendReportsFromServer exporter = new SendReportsFromServer();
		exporter.initialize(pdfExportPath, 2);
		// Passes this instance so the data layer can call exportClientDeliveryNote for each note;
		// the loop over notes runs there.
		pdClientDeliveryNote.exportToSaperionPDFArchiving(exporter, plantProcess.getPlant().getID(), this);
	}

	/** Exports one note and writes its keyword file; throws when the note could not be exported. */
	public void exportClientDeliveryNote(SendReportsFromServer exporter, ClientDeliveryNote note) throws Exception {
		ReportEngineNew ren = new ReportEngineNew("ClientDeliveryNote.rpt");
		ren.setParameter("{?PARAM_CLIENTDELIVERYNOTE_ID}", String.valueOf(note.getID()));
		if (languageCode != null) {
			ren.setParameter("{?PARAM_LANGUAGECODE}", languageCode);
		}
		// -1 stands for a note without a customer, both in the export call and in the
		// CUSTOMERNUMBER line.
		long customerNumber = note.getCustomer() != null ? note.getCustomer().getNumber() : -1;
		String pdf = exporter.exportDocument(ren, note.getNoteNumber(), customerNumber, "CDN_" + note.getNoteNumber());
		if (pdf == null) {
			throw new ServerArchipelException("Client delivery note " + note.getNoteNumber() + " could not be exported");
		}
		File pdfFile = new File(pdf);
		String name = pdfFile.getName();
		int dot = name.lastIndexOf('.');
		// Replaces the extension with .idx, so CDN_123.pdf gives CDN_123.idx. A name with no dot,
		// or whose only dot is at the start, just gets .idx appended.
		File keywords = new File(pdfFile.getParentFile(), (dot > 0 ? name.substring(0, dot) : name) + ".idx");
		// try-with-resources closes the file even when a write fails, and UTF-8 is set explicitly
		// instead of the platform default.
		try (Writer w = new OutputStreamWriter(new FileOutputStream(keywords), StandardCharsets.UTF_8)) {
			// Each line ends in CR LF, whatever platform the server runs on.
			w.write("DOCUMENTTYPE=CLIENTDELIVERYNOTE\r\n");
			w.write("NOTENUMBER=" + note.getNoteNumber() + "\r\n");
			w.write("BUSINESSUNIT=" + code(note.getProcessBU()) + "\r\n");
			w.write("INVOICEBUSINESSUNIT=" + code(note.getInvoiceBU()) + "\r\n");
			w.write("CUSTOMERNUMBER=" + customerNumber + "\r\n");
			w.write("CLIENTNUMBER=" + (note.getClient() != null ? note.getClient().getClientNumber() : "") + "\r\n");
			// Written as a four-digit year, month and day joined by hyphens; a missing date leaves
			// the value empty.
			w.write("DELIVERYDATE=" + (note.getDeliveryDate() != null ? new SimpleDateFormat("yyyy-MM-dd").format(note.getDeliveryDate()) : "") + "\r\n");
			w.write("FILE=" + name + "\r\n");
		}
		logger.info("Archived client delivery note " + note.getNoteNumber() + " as " + pdf);
	}

	/**
	 * Returns an empty string for a missing unit or a missing code, so a keyword line never reads
	 * "null".
	 */
	private static String code(BusinessUnit bu) {
		return bu != null && bu.getCode() != null ? bu.getCode() : "";
	}
}
