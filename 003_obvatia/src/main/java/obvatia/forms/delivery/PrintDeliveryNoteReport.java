/*
 * Builds a report run for a set of packing notes and hands it to the printing engine. The printing
 * methods all go through prepare. prepare sorts the notes, stores one parameter row per note on
 * the application server and sets the report's parameters. All of them except the per-note PDF
 * export then go through send, which picks preview, print, PDF export or the configured route from
 * printMode. A passed-in engine is reused and has its parameters cleared on each call, so nothing
 * from an earlier run stays on it.
 */
package obvatia.forms.delivery;

import java.awt.Window;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;

import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.plant.FormLayout;
import obvatia.forms.MainFrame;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.util.ABSResourceBundle;
import obvatia.util.JGenerationProgress;

/**
 * Prints, previews or exports delivery notes and their container stickers. The notes go to the
 * report as a run of report parameters, one row per note number. The print mode is -1 as the
 * workstation's print configuration says (preview when there is none and the preview flag is
 * set), 1 preview, 2 print, 3 export to PDF. Sort order 1 prints the notes by customer number.
 */
public class PrintDeliveryNoteReport {

	public static final String DELIVERY_NOTE = "DeliveryNote.rpt";
	public static final String CONTAINER_STICKER = "ContainerSticker.rpt";

	/**
	 * Dialog code given to every engine this class creates, and to passed-in engines that have
	 * none.
	 */
	private final String dialogCode;
	private final int printMode;
	private final int sortOrder;
	/**
	 * Default preview flag for the overloads that take none; send only looks at it on the
	 * configured route.
	 */
	private final boolean preview;
	private Window focusedWindow;

	public PrintDeliveryNoteReport(String dialogCode, int printMode) {
		// Sort order 0 keeps the notes in the collection's iteration order.
		this(dialogCode, printMode, 0);
	}

	public PrintDeliveryNoteReport(String dialogCode, int printMode, int sortOrder) {
		// Preview defaults to true.
		this(dialogCode, printMode, sortOrder, true);
	}

	public PrintDeliveryNoteReport(String dialogCode, int printMode, int sortOrder, boolean preview) {
		this.dialogCode = dialogCode;
		this.printMode = printMode;
		this.sortOrder = sortOrder;
		this.preview = preview;
	}

	/** The window that gets the focus back once the report has been sent. */
	public void setFocusedWindow(Window focusedWindow) {
		this.focusedWindow = focusedWindow;
	}

	public void printDeliveryNote(ReportEngineNew ren, PackingNote pn) throws Exception {
		printDeliveryNote(ren, pn, preview);
	}

	public void printDeliveryNote(ReportEngineNew ren, PackingNote pn, boolean preview) throws Exception {
		ArrayList notes = new ArrayList();
		notes.add(pn);
		printDeliveryNotesRpt(ren, notes, preview, false, false, DELIVERY_NOTE);
	}

	public void printDeliveryNotes(ReportEngineNew ren, Collection notes) throws Exception {
		printDeliveryNotes(ren, notes, preview, false);
	}

	public void printDeliveryNotes(ReportEngineNew ren, Collection notes, boolean preview) throws Exception {
		printDeliveryNotes(ren, notes, preview, false);
	}

	public void printDeliveryNotes(ReportEngineNew ren, Collection notes, boolean preview, boolean mentionReprint) throws Exception {
		printDeliveryNotesRpt(ren, notes, preview, mentionReprint, false, DELIVERY_NOTE);
	}

	public void printDeliveryNotesRpt(ReportEngineNew ren, Collection notes, boolean preview) throws Exception {
		printDeliveryNotesRpt(ren, notes, preview, false, false, DELIVERY_NOTE);
	}

	public void printDeliveryNotesRpt(ReportEngineNew ren, Collection notes, boolean preview, boolean mentionReprint,
			boolean filterOnCustLanguage, String reportName) throws Exception {
		// Null or empty input sends nothing, so no report run is stored on the server.
		if (notes == null || notes.isEmpty()) {
			return;
		}
		// One copy per note, in the user's current language.
		ren = prepare(ren, reportName, notes, ABSSettings.getCurrentLanguage().getCode(), mentionReprint, filterOnCustLanguage, 1);
		send(ren, preview);
	}

	/** Exports every note to its own PDF in the plant's PDF export path. */
	public void createPDFDeliveryNotesRpt(ReportEngineNew ren, Collection notes) throws Exception {
		if (notes == null) {
			return;
		}
		// The export path is read once and used for every note.
		String path = (String) ProxyAppServer.getInstance().getSettingValue(ABSSettings.getCurrentBusinessUnit().getPlant(), "PDFEXPORTPATH");
		PrintingEngineManager pem = PrintingEngineManager.getInstance();
		// The report server connection is made once before the loop, not per note.
		pem.setReportServerRMIport(MainFrame.getPropertyFileName());
		pem.connectReportServer();
		for (Object o : notes) {
			PackingNote pn = (PackingNote) o;
			ArrayList one = new ArrayList();
			one.add(pn);
			// Each note gets its own report run, so each PDF holds one note; a passed-in engine is
			// reset and reused for every note, while a null one makes a new engine per note.
			ReportEngineNew r = prepare(ren, DELIVERY_NOTE, one, ABSSettings.getCurrentLanguage().getCode(), false, false, 1);
			r.setPdfExportPath(path);
			// A note without a customer is exported with -1 as customer number.
			r.setInvoiceInfo(new ReportEngineNew.InvoiceInfo(pn.getNoteNumber(), 4, pn.getCustomer() == null ? -1 : pn.getCustomer().getNumber()));
			// Exports whatever printMode is.
			pem.exportReportOnServer(r, ABSSettings.getWorkstationSettings().getCode(), false);
		}
	}

	public void printContainerStickerReports(ReportEngineNew ren, Collection notes, int numberOfStickers) throws Exception {
		// A zero or negative sticker count prints nothing.
		if (notes == null || notes.isEmpty() || numberOfStickers <= 0) {
			return;
		}
		// The count becomes the copies of every note's row; for example 2 notes and 3 stickers
		// give two rows of 3 copies each.
		send(prepare(ren, CONTAINER_STICKER, notes, ABSSettings.getCurrentLanguage().getCode(), false, false, numberOfStickers), preview);
	}

	public void printContainerStickerReport(ReportEngineNew ren, String languageCode, long packingNoteID, int numberOfStickers) throws Exception {
		printContainerStickerReport(ren, languageCode, packingNoteID, numberOfStickers, preview);
	}

	public void printContainerStickerReport(ReportEngineNew ren, String languageCode, long packingNoteID, int numberOfStickers,
			boolean preview) throws Exception {
		if (numberOfStickers <= 0) {
			return;
		}
		// The note is loaded from the server by ID, and only its note number reaches the report.
		PackingNote pn = ProxyAppServer.getInstance().getDeliveryMgr().genericLoad(packingNoteID, PackingNote.class);
		ArrayList one = new ArrayList();
		one.add(pn);
		send(prepare(ren, CONTAINER_STICKER, one, languageCode, false, false, numberOfStickers), preview);
	}

	/**
	 * Prints the notes per delivery note layout of their customers; the layout's code names its
	 * report. Returns how many notes were printed.
	 */
	public int printDeliveryNotesUsingLayouts(ReportEngineNew ren, JGenerationProgress progress, ABSResourceBundle res, ArrayList layouts,
			ArrayList notes, String languageCode, boolean mentionReprint, boolean useCustomerLanguage) throws Exception {
		int printed = 0;
		for (Object l : layouts) {
			FormLayout layout = (FormLayout) l;
			// Cancellation is checked before each layout, so the layout being printed still
			// finishes.
			if (progress != null && progress.isProcessCancelled()) {
				break;
			}
			ArrayList ofLayout = new ArrayList();
			// Notes whose customer has no delivery note layout match no layout, so they are
			// neither printed nor counted.
			for (Object o : notes) {
				PackingNote pn = (PackingNote) o;
				if (pn.getCustomer() != null && pn.getCustomer().getDeliveryNoteLayout() != null
						&& pn.getCustomer().getDeliveryNoteLayout().getID() == layout.getID()) {
					ofLayout.add(pn);
				}
			}
			// Example: code DN_Standard becomes DN_Standard.rpt, while Standard.RPT is kept as it
			// is, since the check ignores case.
			String reportName = layout.getCode().toLowerCase().endsWith(".rpt") ? layout.getCode() : layout.getCode() + ".rpt";
			if (!ofLayout.isEmpty()) {
				// Uses the preview field, as this method takes no preview flag.
				send(prepare(ren, reportName, ofLayout, languageCode, mentionReprint, useCustomerLanguage, 1), preview);
				printed += ofLayout.size();
			}
			// The bar moves once per layout, even when the layout had no notes.
			if (progress != null) {
				progress.incrementBar();
			}
		}
		return printed;
	}

	private ReportEngineNew prepare(ReportEngineNew ren, String reportName, Collection notes, String languageCode, boolean reprint,
			boolean filterOnCustLanguage, int copies) throws Exception {
		// Without an engine a new one is made; a passed-in one keeps its own dialog code if it has
		// one, but its report file name is always replaced.
		if (ren == null) {
			ren = new ReportEngineNew(reportName, dialogCode);
		}
		ren.setReportFileName(reportName);
		if (ren.getDialogCode() == null) {
			ren.setDialogCode(dialogCode);
		}
		// Sorts a copy, so the caller's collection keeps its order.
		ArrayList sorted = new ArrayList(notes);
		if (sortOrder == 1) {
			// The sort is stable, so notes of one customer keep their order, and a note without a
			// customer counts as customer 0; for example customers 120, none, 45 give none, 45,
			// 120.
			sorted.sort(Comparator.comparingLong(o -> ((PackingNote) o).getCustomer() == null ? 0 : ((PackingNote) o).getCustomer().getNumber()));
		}
		ArrayList<ReportParam> params = new ArrayList<ReportParam>();
		for (Object o : sorted) {
			params.add(new ReportParam(((PackingNote) o).getNoteNumber(), copies, languageCode));
		}
		// Clears the previous run's parameters, which matters when one engine is reused across
		// calls or within the PDF loop.
		ren.clearParameters();
		ren.setParameter("{?REPRINT}", String.valueOf(reprint));
		ren.setParameter("{?PARAM_FILTER_ON_CUST_LANGUAGECODE}", String.valueOf(filterOnCustLanguage));
		ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(languageCode));
		// The rows are stored on the application server and only the returned run ID goes into the
		// report.
		ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(params)));
		return ren;
	}

	private void send(ReportEngineNew ren, boolean preview) throws Exception {
		PrintingEngineManager pem = PrintingEngineManager.getInstance();
		// Export connects to the report server on every call and ignores preview.
		if (printMode == 3) {
			ren.setPdfExportPath((String) ProxyAppServer.getInstance().getSettingValue(ABSSettings.getCurrentBusinessUnit().getPlant(), "PDFEXPORTPATH"));
			pem.setReportServerRMIport(MainFrame.getPropertyFileName());
			pem.connectReportServer();
			pem.exportReportOnServer(ren, ABSSettings.getWorkstationSettings().getCode(), false);
		} else if (printMode == 1) {
			pem.printPreview(ren);
		} else if (printMode == 2) {
			pem.print(ren, 2);
		} else {
			pem.doPrintConfigured(ren, ren.getReportFileName(), 0, ren.getDialogCode(), preview, 0, ABSSettings.getWorkstationSettings());
		}
		// Runs after every send, so the window is raised once per report.
		if (focusedWindow != null) {
			focusedWindow.toFront();
		}
	}
}
