/*
 * Writes the soil tickets of a list of route controls to one ';'-separated export file. The ticket
 * IDs are fetched for the route controls, and each ticket is loaded and sorted by soil ticket
 * number. Each ticket line then becomes one row that repeats the ticket's fields. Progress goes to
 * a proxy listener that is started first and ended in a finally block, using the session captured
 * when the object was built.
 */
package obvatia.bl.billing;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import obvatia.bl.MethodObject;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;
import obvatia.dal.billing.IPDSoilTicket;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.product.IPDProduct;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ProxyCallbackProgressListener;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Exports the soil tickets of the selected route controls, one line per ticket line, into a file of
 * the folder of the plant's setting EXPDIRSOILTICKET, in soil ticket number order.
 */
// The import layout of the receiving system is defined nowhere in the project: the plainest
// ';'-separated form.
@Service
@Scope("prototype")
public class ExportSoilTicket implements MethodObject {

	static final String HEADER = "SOILTICKETNUMBER;INVOICENUMBER;INVOICEDATE;CUSTOMERNUMBER;STOPNUMBER;PRODUCTCODE;INVENTORY";

	/**
	 * Taken once when the object is constructed; the plant of the export folder and endProcess
	 * both use this session, not whichever session is current at call time.
	 */
	private Session session = AppServer.getCurrentSession();
	private IPDSoilTicket pdSoilTicket;
	private IPDCustomer pdCustomer;
	private IPDProduct pdProduct;

	public ExportSoilTicket() {
	}

	/**
	 * @param routeControlIDs the IDs (Long) of the route controls
	 * @param asc true for ascending, false for descending soil ticket numbers
	 */
	public void exportSoilTicketsFromRouteControlList(CallbackObject progress, ArrayList routeControlIDs, boolean asc, String dialogCode)
			throws ServerArchipelException {
		ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(progress);
		try {
			proxyPL.startProcess();
			ArrayList routeControls = new ArrayList();
			for (Object id : routeControlIDs) {
				// Each ID must be a Long; any other Number type fails the cast.
				routeControls.add(new RouteControl(((Long) id).longValue()));
			}
			ArrayList ticketIDs = pdSoilTicket.getSoilTicketNumbersForRouteControls(routeControls, true);
			List<SoilTicket> tickets = new ArrayList<SoilTicket>();
			if (ticketIDs != null) {
				for (Object id : ticketIDs) {
					SoilTicket st = new SoilTicket(((Long) id).longValue());
					pdSoilTicket.load(st);
					tickets.add(st);
				}
			}
			Comparator<SoilTicket> byNumber = Comparator.comparingLong(SoilTicket::getSoilTicketNumber);
			// Example: numbers 7, 3, 9 come out as 3, 7, 9 when asc is true and as 9, 7, 3
			// otherwise.
			Collections.sort(tickets, asc ? byNumber : byNumber.reversed());
			proxyPL.setNoOfUnitsBar(tickets.size());
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			List<String> lines = new ArrayList<String>();
			for (SoilTicket st : tickets) {
				String customerNumber = "";
				if (st.getCustomer() != null) {
					pdCustomer.loadInfo(st.getCustomer());
					customerNumber = String.valueOf(st.getCustomer().getNumber());
				}
				String ticket = st.getSoilTicketNumber() + ";" + st.getInvoiceNumber() + ";"
						+ (st.getInvoiceDate() == null ? "" : dateFormat.format(st.getInvoiceDate())) + ";" + customerNumber + ";"
						+ st.getRouteStopNumber() + ";";
				// A ticket without lines writes no row but still advances the bar and counts in
				// the final message.
				if (st.getAllSoilTicketsLines() != null) {
					for (Object o : st.getAllSoilTicketsLines()) {
						SoilTicketLine line = (SoilTicketLine) o;
						String productCode = "";
						if (line.getProduct() != null) {
							pdProduct.loadInfo(line.getProduct());
							productCode = InvoiceExportFile.text(line.getProduct().getCode());
						}
						// Example: ticket 12, invoice 500, no invoice date, customer 77, stop 4
						// and a product code that text() returns as ABC give 12;500;;77;4;ABC;
						// followed by the inventory.
						lines.add(ticket + productCode + ";" + line.getInventory());
					}
				}
				proxyPL.incrementBar();
			}
			Plant plant = session.getCurrentBusinessUnit().getPlant();
			java.io.File file = InvoiceExportFile.write(InvoiceExportFile.folder(plant, "EXPDIRSOILTICKET"), "SOILTICKET", plant, HEADER, lines);
			// The count reported is of tickets, not of rows written.
			proxyPL.setMessage("Soil tickets exported: " + tickets.size() + " to " + file.getPath());
		} finally {
			proxyPL.endProcess(session);
		}
	}
}
