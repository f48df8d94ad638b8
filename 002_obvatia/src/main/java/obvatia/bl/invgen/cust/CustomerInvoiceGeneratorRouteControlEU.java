package obvatia.bl.invgen.cust;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import obvatia.bl.Main;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.delivery.Status;
import obvatia.bl.invgen.InvoiceEntities;
import obvatia.bl.invgen.InvoiceParametersForCustomerDTO;
import obvatia.bl.invgen.line.InvoiceLineEmblem;
import obvatia.bl.invgen.line.InvoiceLineMiscellaneous;
import obvatia.bl.invgen.line.InvoiceLineRepair;
import obvatia.bl.invgen.line.InvoiceLineSoilClean_Weighing;
import obvatia.bl.invgen.line.sales.InvoiceLineSales;
import obvatia.bl.invgen.line.sales.InvoiceLineSalesOrderDiscount;
import obvatia.bl.invgen.line.sales.InvoiceLineSalesOrderPostageTransportCost;
import obvatia.bl.invgen.line.wash.InvoiceLineWashGenerator;
import obvatia.exceptions.ServerArchipelException;

/**
 * The direct invoice of one customer of a route stop for one invoicing business unit (EU): the
 * lines of the delivered notes, tickets and charges of the driving date. The invoice is saved,
 * split and finalized by InvoiceHeaderAndLinesCreator, which also marks the source documents.
 */
@Service
@Scope("prototype")
public class CustomerInvoiceGeneratorRouteControlEU extends CustomerInvoiceGeneratorRouteControlParent {

	private static final long serialVersionUID = 1L;

	public CustomerInvoiceGeneratorRouteControlEU() {
	}

	@Override
	protected void doGenerateInvoiceLines(RouteStop routeStop) throws ServerArchipelException {
		Main.getBean(InvoiceLineWashGenerator.class).doGenerateDirectLines(invoiceHeader);
		Main.getBean(InvoiceLineSoilClean_Weighing.class).doGenerateDirectLines(invoiceHeader);
		Main.getBean(InvoiceLineSales.class).doGenerateDirectLinesEU(invoiceHeader);
		Main.getBean(InvoiceLineSalesOrderDiscount.class).doGenerateDirectLines(invoiceHeader);
		Main.getBean(InvoiceLineSalesOrderPostageTransportCost.class).doGenerateDirectLines(invoiceHeader);
		Main.getBean(InvoiceLineEmblem.class).doGenerateDirectLines(invoiceHeader);
		Main.getBean(InvoiceLineRepair.class).doGenerateDirectLines(invoiceHeader);
		Main.getBean(InvoiceLineMiscellaneous.class).doGenerateDirectLines(invoiceHeader);
	}

	/**
	 * The header of the driving date: the invoice address of the customer (else of its debtor),
	 * the direct invoice frequency, the route control, stop and route stop of the parameters.
	 */
	@Override
	protected InvoiceHeader createInvoiceHeaderObject(InvoiceParametersForCustomerDTO parameters, Customer customer,
			InvoiceHeaderCreator invoiceHeaderCreator) throws ServerArchipelException {
		Date invoiceDate = getGlobalParam().getInvoiceDate();
		if (parameters.getAddress() == null) {
			parameters.setAddress(customer.getInvoiceAddress() != null ? customer.getInvoiceAddress() : customer.getDebtor().getInvoiceAddress());
		}
		parameters.setStartDate(invoiceDate);
		parameters.setEndDate(invoiceDate);
		parameters.setInvoiceType(1);
		parameters.setDirect(true);
		InvoiceHeader header = invoiceHeaderCreator.createInvoiceHeaderObject(this, customer, parameters,
				getInvoiceEntities().getDirectInvoiceFrequency());
		customer.setAllSpecialCharges(pdCustomerSpecialCharge.loadAll(customer.getID()));
		header.setStatus(getInvoiceEntities().getStatusInvoice().get("2"));
		return header;
	}

	/**
	 * Saves and splits the invoice; a customer without any invoice is logged and counted as not
	 * invoiced.
	 */
	@Override
	protected InvoiceHeader saveInvoiceHeaderAndLines(InvoiceEntities invoiceEntities, InvoiceParametersForCustomerDTO parameters)
			throws ServerArchipelException {
		InvoiceHeaderAndLinesCreator ihc = Main.getBean(InvoiceHeaderAndLinesCreator.class);
		ArrayList<InvoiceHeader> generatedInvoices = ihc.createAndSplitInvoice(this, getParam(), invoiceHeader, false);
		if (generatedInvoices != null && !generatedInvoices.isEmpty()) {
			return generatedInvoices.get(0);
		}
		addToLog(getParentInvoiceGenerator().logNotInvoicedCustomers, invoiceHeader.getCustomer().getNumber() + LOG_SEPARATOR
				+ invoiceHeader.getCustomer().getName() + LOG_SEPARATOR + pdCustomer.getLastInvoiceDate(invoiceHeader.getCustomer().getID()), 3);
		getParentInvoiceGenerator().incrementNoOfNotInvoicedCustomers();
		return null;
	}

	/** The source documents are marked by InvoiceHeaderAndLinesCreator when it saves the invoice. */
	@Override
	protected void updateProcessedCustomerCollection(InvoiceHeader invoiceHeader, ProcessedCustomerCollections processedInvoiceEntities)
			throws ServerArchipelException {
	}

	@Override
	protected void resetInvoiceEntities() {
		getInvoiceEntities().resetInvoiceEntitiesForCustomer();
	}

	/** Direct EU invoices make no separate loss credit invoice. */
	@Override
	protected void createAnOtherInvoiceHeader_for_CREDIT_LOSS() throws ServerArchipelException {
	}

	/**
	 * The documents of the customer up to the driving date, for the invoicing business unit of
	 * the parameters; collections that direct EU invoices do not use are null.
	 */
	@Override
	protected List<?> collect(CustomerCollection name) throws ServerArchipelException {
		InvoiceParametersForCustomerDTO param = getParam();
		Customer customer = param.getCustomer();
		Date invoiceDate = getGlobalParam().getInvoiceDate();
		Status statusWTicket = getInvoiceEntities().getStatusWeighingTicket().get("30");
		switch (name) {
			case PLPC:
				return pdProductListPerCustomer.getPLPCToInvoice(customer, invoiceDate, getInvoiceEntities().getPlantLanguage().getID());
			case DELIVERYNOTE:
				return getDeliveryNotes(param, customer, invoiceDate);
			case COSTCENTERS:
				return pdCostCenter.getInfoCollection(customer.getID());
			case COSTCENTERGROUPS:
				return pdCostCenterGroup.getInfoCollection(customer.getID());
			case WEIGHINGCATEGORYPERCUSTOMER:
				return pdWeighingCategoryPerCustomer.getWCPCToInvoice(customer, invoiceDate);
			case SOILTICKET:
			case CLEANTICKET:
				return pdWeighingTicket.getNotInvoicedTickets(customer.getID(), statusWTicket.getID(), name == CustomerCollection.SOILTICKET,
						param.getInvoiceBU().getID(), invoiceDate, false);
			case SALES_CREDIT_NOTELINES:
			case WORKORDERSFORSALES:
				ArrayList<Long> deliveryNotesIDs = new ArrayList<>();
				List<?> deliveryNotes = getInitialCollection(CustomerCollection.DELIVERYNOTE);
				if (deliveryNotes != null) {
					for (Object note : deliveryNotes) {
						deliveryNotesIDs.add(((PackingNote) note).getID());
					}
				}
				param.setDeliveryNotesIDs(deliveryNotesIDs);
				return pdWorkOrderLine.getLinesToInvoiceForSalesOrder(param.getInvoiceBU(), customer, deliveryNotesIDs,
						getSettingOrModule().getSettingEmblemsOnSalesNote() == 1);
			case EMBLEMHISTORY:
				return pdEmblemHistory.getLinesToInvoice(param.getInvoiceBU(), customer, invoiceDate);
			case ISSUEHISTORY:
				return pdIssueHistory.getLinesToInvoice(param.getInvoiceBU(), customer, invoiceDate);
			case REPAIRLINES:
				return pdRepairHistory.getLinesToInvoice(param.getInvoiceBU(), customer, invoiceDate);
			case MISCLINES:
				return pdMiscellaneousCharge.getNotInvoicedLines(customer.getID(), 0, param.getInvoiceBU().getID(), invoiceDate);
			default:
				return null;
		}
	}
}
