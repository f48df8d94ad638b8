/*
 * Builds a direct sales-order invoice for one customer by filling in the hooks of
 * AbstractCustomerInvoiceGenerator, with prototype scope giving each bean lookup its own instance.
 * The hooks share the inherited invoiceHeader field, so createInvoiceHeaderObject must run before
 * saveInvoiceHeaderAndLines can use it. The header is built from the parameters' delivery notes,
 * whose IDs are then stored back on those parameters. collect supplies cost centres and
 * sales-order work order lines, doGenerateInvoiceLines runs three line generators against the
 * header, and saveInvoiceHeaderAndLines persists it through InvoiceHeaderAndLinesCreator. The
 * other overridden hooks return at once and do no work.
 */
package obvatia.bl.invgen.cust;

import obvatia.bl.Main;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.StockRoomService;
import obvatia.bl.invgen.InvoiceEntities;
import obvatia.bl.invgen.InvoiceParametersForCustomerDTO;
import obvatia.bl.invgen.line.sales.InvoiceLineSales;
import obvatia.bl.invgen.line.sales.InvoiceLineSalesOrderDiscount;
import obvatia.bl.invgen.line.sales.InvoiceLineSalesOrderPostageTransportCost;
import obvatia.dal.garment.IPDStockQuantity;
import obvatia.dal.garment.IPDStockRoomLocation;
import obvatia.dal.garment.IPDStockTransaction;
import obvatia.dal.garment.IPDWorkOrderStockTransaction;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class CustomerInvoiceGeneratorSalesOrder extends AbstractCustomerInvoiceGenerator<Customer> {

	private IPDStockTransaction pdStockTransaction;
	private IPDStockRoomLocation pdStockRoomLocation;
	private IPDWorkOrderStockTransaction pdWorkOrderStockTransaction;
	protected StockRoomService stockRoomService;
	private IPDStockQuantity pdStockQuantity;
	

	@Override
	protected void updateProcessedCustomerCollection(InvoiceHeader invoiceHeader, ProcessedCustomerCollections processedInvoiceEntities) throws ServerArchipelException {
		return;
	}
	
	@Override
	protected void resetInvoiceEntities() {
		return;
	}
	
	@Override
	protected void createAnOtherInvoiceHeader_for_CREDIT_LOSS() throws ServerArchipelException {
		return;
	}
	
	@Override
	protected InvoiceHeader saveInvoiceHeaderAndLines(InvoiceEntities invoiceEntities, InvoiceParametersForCustomerDTO parameters) throws ServerArchipelException {
		ArrayList<InvoiceHeader> generatedInvoices = null;
		
		InvoiceHeaderAndLinesCreator ihc = Main.getBean(InvoiceHeaderAndLinesCreator.class);
		// Splits and saves the header held in the invoiceHeader field, using the parameters from
		// getParam(); the result may hold several invoices, but only the first is returned.
		generatedInvoices = ihc.createAndSplitInvoice(this, getParam(), invoiceHeader, false);
		
		// A null or empty result means nothing was invoiced: the customer goes to the parent's
		// not-invoiced log as number;name;last invoice date, the parent's counter is raised, and
		// null is returned.
		if (generatedInvoices != null && !generatedInvoices.isEmpty()) {
			return generatedInvoices.get(0);
		} else {
			addToLog(getParentInvoiceGenerator().logNotInvoicedCustomers, 
					invoiceHeader.getCustomer().getNumber() + ";" + invoiceHeader.getCustomer().getName() + ";" + pdCustomer.getLastInvoiceDate(invoiceHeader.getCustomer().getID()),
					3);
			getParentInvoiceGenerator().incrementNoOfNotInvoicedCustomers();
		}
		return null;	
	}
	
	@Override
	protected void doGenerateInvoiceLines(Customer customer) throws ServerArchipelException {
		

		// sales lines
		InvoiceLineSales lineSales = Main.getBean(InvoiceLineSales.class);
		// The three generators run in this order and each adds its lines to the same header: sales
		// lines first, then order discounts, then postage and transport costs.
		lineSales.doGenerateDirectLinesEU(invoiceHeader);

		// sales order discount lines
		InvoiceLineSalesOrderDiscount il = Main.getBean(InvoiceLineSalesOrderDiscount.class);
		il.doGenerateDirectLines(invoiceHeader);

		// sales order postage and transport cost lines
		InvoiceLineSalesOrderPostageTransportCost ilpost = Main.getBean(InvoiceLineSalesOrderPostageTransportCost.class);
		ilpost.doGenerateDirectLines(invoiceHeader);
		
	}
	
	@Override
	protected InvoiceHeader createInvoiceHeaderObject(InvoiceParametersForCustomerDTO parameters, Customer customer,InvoiceHeaderCreator invoiceHeaderCreator) throws ServerArchipelException {
		// The header is built with the direct invoice frequency, then set to type 4, with start
		// and end date both equal to the global invoice date, so it spans a single day.
		invoiceHeader = invoiceHeaderCreator.createInvoiceHeaderObject(this, customer, parameters,	getInvoiceEntities().getDirectInvoiceFrequency());
		invoiceHeader.setInvoiceType(4); 
		invoiceHeader.setEndDate(getGlobalParam().getInvoiceDate());
		invoiceHeader.setStartDate(getGlobalParam().getInvoiceDate());
		// load the customer's special charges and invoice comment
		customer.setAllSpecialCharges(pdCustomerSpecialCharge.loadAll(customer.getID()));
		customer.setInvoiceComment(pdCustomerBillingComment.loadInvoiceComment(customer.getID()));
		customer.setSplitInvoices(0);

		// set routeControl + stop + routeStop
		ArrayList<PackingNote> deliveryNotes = parameters.getDeliveryNotes();

		if (deliveryNotes.size() > 1) {
			// several delivery notes: no single route
			invoiceHeader.setRouteControl(null);
			invoiceHeader.setStop(null);
			invoiceHeader.setRouteStop(null);
		} else {
			// With zero or one delivery note this branch reads index 0, so it expects at least one
			// note to be present.
			RouteControl routeControl = deliveryNotes.get(0).getRouteControl();
			Stop stop = deliveryNotes.get(0).getStop();
			invoiceHeader.setRouteControl(routeControl);
			// The stop and a new RouteStop carrying only the route are set only when the note has
			// a route control; without one both stay null, even if the note has a stop.
			if (routeControl != null) {
				RouteStop routeStop = new RouteStop();
				routeStop.setRoute(routeControl.getRoute());
				invoiceHeader.setStop(stop);
				invoiceHeader.setRouteStop(routeStop);
			} else {
				invoiceHeader.setStop(null);
				invoiceHeader.setRouteStop(null);
			}
		}
		// set deliverynotes ids
		ArrayList deliveryNotesIDs = new ArrayList();
		// Collects every delivery note ID and, for each note, links each of its packing note lines
		// to this header and stores that note's line IDs on it; a note with a null or empty line
		// list keeps its stored line IDs unchanged.
		if (deliveryNotes.size() > 0) {
			Iterator itDN = deliveryNotes.iterator();
			while (itDN.hasNext()) {
				PackingNote packingNote = (PackingNote) itDN.next();
				deliveryNotesIDs.add(packingNote.getID());
				ArrayList pnlines = packingNote.getAllPackingNoteLines();
				if (pnlines != null && pnlines.size() > 0) {
					Iterator itLines = pnlines.iterator();
					ArrayList pnlIdToAdd = new ArrayList();
					while (itLines.hasNext()) {
						PackingNoteLine pnLine = (PackingNoteLine) itLines.next();
						//setting invoice for pnline
						pnLine.setInvoiceHeader(invoiceHeader);
						pnlIdToAdd.add(pnLine.getID());
					}
					packingNote.setPackingNoteLinesIds(pnlIdToAdd);
				}
			}
		}
		// The WORKORDERSFORSALES query in collect reads delivery note IDs from getParam(); the IDs
		// gathered above are stored on the parameters passed in here, and the run is flagged as
		// direct.
		parameters.setDeliveryNotesIDs(deliveryNotesIDs);
		parameters.setDirect(true);
		// The status is looked up under the key "2" in the invoice entities' status map.
		invoiceHeader.setStatus((Status) getInvoiceEntities().getStatusInvoice().get("2"));
		return invoiceHeader;
	}
	
	@Override
	protected List<?> collect(CustomerCollection name) throws ServerArchipelException{
		InvoiceParametersForCustomerDTO param = getParam();
		
		// Only two collection names are served and any other returns null; the emblems flag is
		// true only when the emblems-on-sales-note setting equals 1.
		switch (name) {
			case COSTCENTERS: return pdCostCenter.getInfoCollection(param.getCustomer().getID());
			case WORKORDERSFORSALES: return pdWorkOrderLine.getLinesToInvoiceForSalesOrder(param.getInvoiceBU(), 
															param.getCustomer(), 
															param.getDeliveryNotesIDs(),
															(getSettingOrModule().getSettingEmblemsOnSalesNote() == 1)
															);
		}
		
		return null;
	}
}
