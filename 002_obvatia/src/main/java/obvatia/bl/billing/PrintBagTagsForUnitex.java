/*
 * Writes bag tags for soil tickets into a text file in the plant's print jobs folder, then hands
 * that file to the plant's print batch. The single method loads each ticket, its customer and its
 * bag tag numbers through the pdSoilTicket, pdCustomer and pdSoilBagTag fields. For each tag it
 * writes three lines and a blank line, and it reports progress through an optional listener. The
 * session is taken when the bean is created, so the plant, workstation and settings all come from
 * that session.
 */
package obvatia.bl.billing;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;

import obvatia.bl.MethodObject;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;
import obvatia.dal.billing.IPDSoilBagTag;
import obvatia.dal.billing.IPDSoilTicket;
import obvatia.dal.customer.IPDCustomer;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSFolders;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListenerWithLogger;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prints a bag tag for each soil bag tag number of the given soil tickets into a text file of the
 * print jobs folder, then hands the file to the plant's print batch (setting PRINTBATCHPATH).
 */
// The tag's layout is defined nowhere in the project: plain text lines, one tag after another.
@Service
@Scope("prototype")
public class PrintBagTagsForUnitex implements MethodObject {

	private static final String CRLF = "\r\n";
	private static final String REPORT_NAME = "BAGTAG";

	/**
	 * Captured at construction; because the bean is prototype-scoped, each instance uses the
	 * session that was current when it was created.
	 */
	private Session session = AppServer.getCurrentSession();
	private IPDSoilTicket pdSoilTicket;
	private IPDSoilBagTag pdSoilBagTag;
	private IPDCustomer pdCustomer;

	public PrintBagTagsForUnitex() {
	}

	/** @param soilTicketIDs the IDs (Long) of the soil tickets */
	public void printBagTagsUnitext(CallbackObject pl, ArrayList soilTicketIDs, String dialogCode) throws ServerArchipelException {
		ProxyCallbackProgressListenerWithLogger proxyPL = pl == null ? null
				: new ProxyCallbackProgressListenerWithLogger(pl, dialogCode, REPORT_NAME, session, true);
		Plant plant = session.getCurrentBusinessUnit().getPlant();
		// Without a workstation, both the file name and the print batch call use "localhost".
		String ws = session.getWorkstation() == null ? "localhost" : session.getWorkstation().getCode();
		String fileName = ABSUtil.getReportFileNameTemp(REPORT_NAME, ws);
		int tags = 0;
		try {
			if (proxyPL != null) {
				proxyPL.startProcess();
				// A null list counts as zero units, and the loop below treats it as empty.
				proxyPL.setNoOfUnitsBar(soilTicketIDs == null ? 0 : soilTicketIDs.size());
			}
			String charsetName = ABSUtil.getCharsetForSystemSetting(AppServer.getInstance().getIntSettingValue(plant, "EXPORTCHARSET"));
			File file = new File(ABSFolders.getInstance().getPrintJobsFolder(plant.getCode()), fileName);
			// Opened with append set to false, so any file of the same name is overwritten;
			// try-with-resources closes it before printing starts.
			try (Writer w = new OutputStreamWriter(new FileOutputStream(file, false), charsetName)) {
				for (Object id : soilTicketIDs == null ? new ArrayList() : soilTicketIDs) {
					// Each element must be a Long; an element of any other type fails with a
					// ClassCastException.
					SoilTicket st = new SoilTicket(((Long) id).longValue());
					pdSoilTicket.load(st);
					String customer = "";
					if (st.getCustomer() != null) {
						pdCustomer.loadInfo(st.getCustomer());
						customer = st.getCustomer().getNumber() + " " + (st.getCustomer().getName() == null ? "" : st.getCustomer().getName());
					}
					ArrayList tagNumbers = pdSoilBagTag.getSoilBagTagNumbersForSoilTicket(st.getID());
					if (tagNumbers != null) {
						for (Object tagNumber : tagNumbers) {
							w.write("BAG TAG " + tagNumber + CRLF);
							w.write("SOIL TICKET " + st.getSoilTicketNumber() + "  STOP " + st.getRouteStopNumber() + CRLF);
							w.write(customer + CRLF + CRLF);
							tags++;
						}
					}
					// The bar moves once per ticket, not once per tag, so a ticket with no tags
					// still counts toward progress.
					if (proxyPL != null)
						proxyPL.incrementBar();
				}
			}
			// Nothing is sent to print when no tag was written, for example when none of the
			// tickets have tag numbers; the empty file is left in the folder.
			if (tags > 0) {
				String printBatchPath = AppServer.getInstance().getStringSettingValue(plant, "PRINTBATCHPATH");
				ABSUtil.printAsciiFile(ExceptionHandlerServer.getErrorLog(), printBatchPath, ws, REPORT_NAME, fileName, plant.getCode());
			}
			if (proxyPL != null)
				proxyPL.setMessage("Bag tags printed: " + tags);
		} catch (java.io.IOException e) {
			throw new ServerArchipelException("Cannot write the bag tags file " + fileName + ": " + e.getMessage(), "");
		} finally {
			if (proxyPL != null)
				proxyPL.endProcess(session);
		}
	}
}
