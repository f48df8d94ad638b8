/*
 * Builds postage and transport cost lines by turning the invoice's sales and credit note lines
 * into a set of distinct work orders, fetching the packing notes for those orders in the invoice
 * period, and then handling each packing note in turn. For each note, the order's weight,
 * transport costs, amounts and delivery-term unit price come from GarmentService, and the net
 * amount is checked against the delivery term's maximum. Each charged line gets its own cost
 * center bookings and a tax group. The delivery term and its maximum are carried from one packing
 * note to the next, so the order in which the packing notes come back matters.
 */
package obvatia.bl.invgen.line.sales;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

import obvatia.bl.DescriptionObject;
import obvatia.bl.Main;
import obvatia.bl.billing.CostCenterInvoiceLine;
import obvatia.bl.billing.CostCenterReport;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLineVarious;
import obvatia.bl.billing.TaxGroup;
import obvatia.bl.delivery.DeliveryTerm;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.garment.GarmentService;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.invgen.cust.CustomerCollection;
import obvatia.bl.invgen.line.AbstractInvoiceLineGenerator;
import obvatia.bl.invgen.line.InvoiceLineTaxes;
import obvatia.dal.delivery.IPDDeliveryTerm;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Postage and transport cost lines (type 16, sub type 2) of the sales orders on the invoice: per
 * packing note that first delivered one of them in the invoice period, the order's transport
 * costs (its own, else the calculated ones), charged only while the order's net amount
 * (lines less discounts, less the general order discount, plus transport) does not pass the
 * maximum net order value of its delivery term. The quantity is the order's weight, the price the
 * delivery term's unit price for that weight.
 */
@Service
@Scope("prototype")
public class InvoiceLineSalesOrderPostageTransportCost extends AbstractInvoiceLineGenerator {

	private static final long serialVersionUID = 1L;

	/**
	 * Sources of each order's weight, transport costs, line totals and discounts, and
	 * delivery-term unit price.
	 */
	protected GarmentService garmentService;
	protected IPDPackingNote pdPackingNote;
	protected IPDDeliveryTerm pdDeliveryTerm;

	public InvoiceLineSalesOrderPostageTransportCost() {
		super(16, 0);
	}

	public void doGenerateDirectLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		custInvGen.write_debugMessage(2, "Create SALES ORDER TRANSPORT COST LINE ");
		ArrayList<?> salesAndCreditNotesLines = custInvGen.getInitialCollection(CustomerCollection.SALES_CREDIT_NOTELINES);
		if (salesAndCreditNotesLines == null || salesAndCreditNotesLines.isEmpty()) {
			custInvGen.write_debugMessage(2, "No postage/transport costs found to be charged ");
			return;
		}
		// The IDs feed the packing note query, and the order objects feed findWorkOrder; both
		// lists are kept free of duplicates.
		ArrayList<Long> workOrdersID = new ArrayList<>();
		ArrayList<WorkOrder> workOrders = new ArrayList<>();
		for (Object o : salesAndCreditNotesLines) {
			WorkOrder wo = ((WorkOrderLine) o).getWorkOrder();
			if (!workOrdersID.contains(wo.getID())) {
				workOrdersID.add(wo.getID());
			}
			if (!workOrders.contains(wo)) {
				workOrders.add(wo);
			}
		}
		ArrayList<CostCenterReport> costCenterReportLines = new ArrayList<>();
		ArrayList<CostCenterInvoiceLine> costCenterInvoiceLines = new ArrayList<>();
		// These are kept outside the loop so that an order without a delivery term reuses the
		// previous one. Until any term is loaded the maximum stays 0.0, so any positive net amount
		// gets no charge.
		DeliveryTerm deliveryTerm = null;
		double maxNetOrderValue = 0.0;
		int decimals = invoiceHeader.getCurrency().getInvoiceAmountDecimals();
		ArrayList<?> packingNotes = (ArrayList<?>) pdPackingNote.getPackingNotesForTransportCost(workOrdersID, invoiceHeader.getStartDate(),
				invoiceHeader.getEndDate());
		for (Object o : packingNotes) {
			PackingNote pn = (PackingNote) o;
			// the order as the invoice's lines hold it
			WorkOrder wo = findWorkOrder(workOrders, pn.getSalesNote().getID());
			double weight = garmentService.getSalesOrderLinesWeight(wo.getID());
			// -999: the order has no transport costs of its own
			double transportCost = wo.getTransportCosts() != -999.0D ? wo.getTransportCosts()
					: garmentService.getSalesOrderTransportCosts(wo.getID(), -1L);
			// The unit price is taken at the current date, not at the delivery date.
			double unitPrice = garmentService.getSalesOrderDeliveryTermUnitPrice(wo.getID(), weight, new Date(System.currentTimeMillis()));
			double subTotal1 = garmentService.getSalesOrderLinesTotalAmount(wo.getID()) - garmentService.getSalesOrderLinesTotalDiscount(wo.getID())
					+ garmentService.getSalesOrderLinesEmblemTotalAmount(wo.getID())
					- garmentService.getSalesOrderLinesEmblemTotalDiscount(wo.getID(), -1L);
			double subTotal2 = subTotal1 - subTotal1 * wo.getDiscountPercentage() / 100.0D;
			double netSalesOrderAmount = subTotal2 + transportCost;
			// an order without a delivery term keeps the term of the order before it
			if (wo.getDeliveryTerms() != null && wo.getDeliveryTerms().getID() != 0L) {
				deliveryTerm = wo.getDeliveryTerms();
				pdDeliveryTerm.load(deliveryTerm);
				maxNetOrderValue = deliveryTerm.getMaxNetOrderValue();
			}
			// A net amount equal to the maximum is still charged. With the 880 above, a maximum of
			// 1000 charges 25, while a maximum of 800 charges 0.
			double chargeTransportCost = netSalesOrderAmount > maxNetOrderValue ? 0.0 : transportCost;
			custInvGen.write_debugMessage(2, "Process PackingNote= " + pn.getNoteNumber() + ", SalesNote= " + wo.getWorkOrderNumber());
			custInvGen.write_debugMessage(4, "DeliveryTerm= " + (deliveryTerm != null ? deliveryTerm.getCode() : "") + ", MaxNetOrderValue= "
					+ maxNetOrderValue + ", OrderWeight= " + weight + ", UnitPrice= " + unitPrice + ", NetSalesOrderAmount= " + netSalesOrderAmount
					+ ", CalculatedTransportCosts= " + chargeTransportCost);
			// No line is made for a zero or negative charge.
			if (chargeTransportCost <= 0.0D) {
				continue;
			}
			DescriptionObject termDescription = deliveryTerm != null ? deliveryTerm.getDescription(session.getCurrentLanguage()) : null;
			// The quantity is the weight and the price is the unit price, but the amount is the
			// rounded transport charge, not the weight times the unit price.
			InvoiceLineVarious invLine = createVariousInvoiceLine(invoiceEntities.getInvoiceLineTypes().get(16), invoiceHeader,
					deliveryTerm != null ? deliveryTerm.getCode() : "", termDescription != null ? termDescription.getDescription() : "", weight, 0.0D,
					0.0D, ABSUtil.round(chargeTransportCost, decimals), unitPrice, invoiceHeader.getInvoiceBusinessUnit().getID(), "", 0, 0, 0, 0);
			// Fresh lists for each line, so no two lines share cost center entries.
			costCenterReportLines = new ArrayList<>();
			costCenterInvoiceLines = new ArrayList<>();
			// booked in the week of the delivery
			ccrp.insertOrUpdateCostCenterReport(costCenterReportLines, wo.getDistributionPoint().getCostCenter(),
					ABSUtil.getYearNumberOfWeek(pn.getDeliveryDate()), ABSUtil.getWeekNumber(pn.getDeliveryDate()), weight, chargeTransportCost);
			ccil.insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, wo.getDistributionPoint().getCostCenter(), weight, chargeTransportCost, 0,
					false);
			invLine.setInvoiceLineSubType(2);
			invLine.setLineNumber(invoiceEntities.getAndIncrementLastLineNumber());
			invLine.setAllCostCenterReportLines(costCenterReportLines);
			invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);
			invLine.setRemark("Sales Order# " + wo.getWorkOrderNumber() + ", first delivery via Delivery Note# " + pn.getNoteNumber());
			invLine.setTaxGroup(getTaxGroup(invoiceHeader));
		}
	}

	/** the tax group of sub type 2 of type 16 in the customer's country, else that of type 16 */
	private TaxGroup getTaxGroup(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		long countryID = invoiceHeader.getCustomer().getCountry().getID();
		// Keys are built as "line type*sub type".
		Hashtable<?, ?> taxGroupPerInvoiceLineSubtype = pdTaxGroup.getTaxGroupPerInvoiceLineSubType(countryID);
		TaxGroup taxGroup = null;
		if (taxGroupPerInvoiceLineSubtype != null && !taxGroupPerInvoiceLineSubtype.isEmpty()) {
			taxGroup = (TaxGroup) taxGroupPerInvoiceLineSubtype.get("16*2");
		}
		if (taxGroup == null) {
			HashMap<Integer, TaxGroup> taxGroups = Main.getBean(InvoiceLineTaxes.class).getTaxGroupPerInvoiceLineType(custInvGen, null,
					invoiceHeader.getCustomer().getID(), countryID, false);
			taxGroup = taxGroups.get(16);
		}
		return taxGroup;
	}

	/**
	 * Linear search by ID; returns null when no order matches.
	 */
	private static WorkOrder findWorkOrder(ArrayList<WorkOrder> workOrders, long id) {
		for (WorkOrder wo : workOrders) {
			if (wo.getID() == id) {
				return wo;
			}
		}
		return null;
	}
}
