package obvatia.forms.pwb;

import obvatia.bl.pwb.ClientDeliveryNote;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;

import java.awt.Frame;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Prints client delivery notes with ClientDeliveryNote.rpt: one note, a list of notes, or every
 * note within the ranges of the delivery note report form.
 */
public class PrintClientDeliveryNoteReport {

	private static final String REPORT = "ClientDeliveryNote.rpt";

	/** How the report is sent, as PrintingEngineManager.print(ren, printMode) takes it. */
	private final int printMode;

	public PrintClientDeliveryNoteReport(int printMode) {
		this.printMode = printMode;
	}

	/** Prints one note on the calling thread. */
	public void printClientDeliveryNoteWithoutThread(ClientDeliveryNote cdn, Frame parent) throws Exception {
		ReportEngineNew ren = new ReportEngineNew(REPORT);
		ren.setParameter("{?PARAM_CLIENTDELIVERYNOTE_ID}", String.valueOf(cdn.getID()));
		ren.setParameter("{?PARAM_LANGUAGECODE}", ABSSettings.getCurrentLanguage().getCode());
		PrintingEngineManager.getInstance().print(ren, printMode);
	}

	/** Prints every note of the list, one report each, on the calling thread. */
	public void printClientDeliveryNoteWithoutThread(ArrayList notes, Frame parent) throws Exception {
		for (Iterator it = notes.iterator(); it.hasNext();) {
			printClientDeliveryNoteWithoutThread((ClientDeliveryNote) it.next(), parent);
		}
	}

	/** Prints the notes within the given ranges, or shows them in the preview. */
	public void printClientDeliveryNoteReportMultiParams(long businessUnitID, long customerID, long minDepartment,
			long maxDepartment, long minClient, long maxClient, int year, int week, long minBatchnr, long maxBatchnr,
			long minNote, long maxNote, Date minDate, Date maxDate, String languageCode, boolean preview)
			throws Exception {
		ReportEngineNew ren = new ReportEngineNew(REPORT);
		ren.setParameter("{?PARAM_BUSINESSUNIT_ID}", String.valueOf(businessUnitID));
		ren.setParameter("{?PARAM_CUSTOMER_ID}", String.valueOf(customerID));
		ren.setParameter("{?PARAM_MIN_DEPARTMENT}", String.valueOf(minDepartment));
		ren.setParameter("{?PARAM_MAX_DEPARTMENT}", String.valueOf(maxDepartment));
		ren.setParameter("{?PARAM_MIN_CLIENT}", String.valueOf(minClient));
		ren.setParameter("{?PARAM_MAX_CLIENT}", String.valueOf(maxClient));
		ren.setParameter("{?PARAM_YEAR}", String.valueOf(year));
		ren.setParameter("{?PARAM_WEEK}", String.valueOf(week));
		ren.setParameter("{?PARAM_MIN_BATCHNR}", String.valueOf(minBatchnr));
		ren.setParameter("{?PARAM_MAX_BATCHNR}", String.valueOf(maxBatchnr));
		ren.setParameter("{?PARAM_MIN_NOTENR}", String.valueOf(minNote));
		ren.setParameter("{?PARAM_MAX_NOTENR}", String.valueOf(maxNote));
		ren.setParameter("{?PARAM_MIN_DATE}", String.valueOf(minDate));
		ren.setParameter("{?PARAM_MAX_DATE}", String.valueOf(maxDate));
		ren.setParameter("{?PARAM_LANGUAGECODE}", languageCode);
		ren.setParameter("{?PARAM_SYSTEMUSER_ID}", String.valueOf(ProxyAppServer.getInstance().getCurrentSysUserID()));
		if (preview) {
			PrintingEngineManager.getInstance().printPreview(ren);
		} else {
			PrintingEngineManager.getInstance().print(ren, printMode);
		}
	}
}
