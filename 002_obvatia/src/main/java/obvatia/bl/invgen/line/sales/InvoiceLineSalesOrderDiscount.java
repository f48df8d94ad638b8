package obvatia.bl.invgen.line.sales;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import obvatia.bl.DescriptionObject;
import obvatia.bl.Main;
import obvatia.bl.billing.CostCenterInvoiceLine;
import obvatia.bl.billing.CostCenterReport;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLineVarious;
import obvatia.bl.billing.TaxGroup;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.invgen.cust.CustomerCollection;
import obvatia.bl.invgen.line.AbstractInvoiceLineGenerator;
import obvatia.bl.invgen.line.InvoiceLineTaxes;
import obvatia.dal.billing.IPDTurnoverGroup;
import obvatia.dal.customer.IPDCountry;
import obvatia.dal.customer.IPDCustomerProductTogDef;
import obvatia.dal.delivery.IPDPackingNoteLine;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * General sales order discount lines (type 5, sub type 5): for the sales orders on the invoice
 * that have a discount percentage, the packing note lines that delivered them in the invoice
 * period give negative lines of their amount times the percentage. A packing note line is
 * compared with the one before it (business unit, product, percentage, cost center, week of
 * delivery) to decide whether it makes a line. The turnover group is that of sub type 5, else
 * that of the line type; the tax group is the product's, else that of sub type 5, else that of
 * the line type.
 */
@Service
@Scope("prototype")
public class InvoiceLineSalesOrderDiscount extends AbstractInvoiceLineGenerator {

	private static final long serialVersionUID = 1L;

	protected IPDPackingNoteLine pdPackingNoteLine;
	protected IPDTurnoverGroup pdTurnoverGroup;
	protected IPDCustomerProductTogDef pdCustomerProductTogDef;
	protected IPDCountry pdCountry;

	public InvoiceLineSalesOrderDiscount() {
		super(5, 0);
	}

	public void doGenerateDirectLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		custInvGen.write_debugMessage(2, "Create GENERAL SALES ORDER DISCOUNT LINE ");
		ArrayList<?> salesAndCreditNotesLines = custInvGen.getInitialCollection(CustomerCollection.SALES_CREDIT_NOTELINES);
		if (salesAndCreditNotesLines == null || salesAndCreditNotesLines.isEmpty()) {
			custInvGen.write_debugMessage(2, "No general sales order discount found to be granted ");
			return;
		}
		ArrayList<Long> workOrders = new ArrayList<>();
		for (Object o : salesAndCreditNotesLines) {
			WorkOrderLine wol = (WorkOrderLine) o;
			long woID = wol.getWorkOrder().getID();
			// only orders with a discount percentage can give a discount line
			if (!workOrders.contains(woID) && wol.getWorkOrder().getDiscountPercentage() > 0.0) {
				workOrders.add(woID);
			}
		}
		List<PackingNoteLine> packingNoteLines = null;
		if (!workOrders.isEmpty()) {
			packingNoteLines = pdPackingNoteLine.getPackingNoteLinesForSalesOrderDiscount(workOrders, invoiceHeader.getStartDate(),
					invoiceHeader.getEndDate(), null);
		}
		if (packingNoteLines == null || packingNoteLines.isEmpty()) {
			custInvGen.write_debugMessage(2, "No general sales order discount found to be generated");
			return;
		}
		int decimals = invoiceHeader.getCurrency().getInvoiceAmountDecimals();
		long prevBU_id = -1;
		long prevProd_id = -1;
		long prevCostCenter_id = -1;
		double prevPercentage = 0.0;
		int prevWeek = 0;
		int prevYear = 0;
		for (PackingNoteLine pnl : packingNoteLines) {
			PackingNote pn = pnl.getPackingNote();
			CostCenter costCenter = pn.getDistributionPoint().getCostCenter();
			// as the generators before this one compare: "changed" holds when the value equals
			// the previous line's
			boolean buChanged = pn.getProcessBU().getID() == prevBU_id;
			boolean productChanged = pnl.getProduct().getID() == prevProd_id;
			boolean percentageChanged = pnl.getTaxPercentage() == prevPercentage;
			boolean costCenterChanged = costCenter.getID() == prevCostCenter_id;
			boolean deliveryDayChanged = ABSUtil.getWeekNumber(pn.getDeliveryDate()) != prevWeek
					|| prevYear != ABSUtil.getYearNumber(pn.getDeliveryDate());
			double discount = ABSUtil.round(pnl.getAmount() * (pnl.getTaxPercentage() / 100.0), invoiceHeader.getCurrency().getDecimals());
			if (buChanged || productChanged || percentageChanged || costCenterChanged || deliveryDayChanged) {
				custInvGen.write_debugMessage(2, "Process Discount Percentage=" + pnl.getTaxPercentage() + ", Product=" + pnl.getProduct().getCode()
						+ ", Amount=" + pnl.getAmount() + ", Discount=" + discount);
				if (discount > 0.00) {
					createDiscountLine(invoiceHeader, pnl, discount, decimals, costCenterChanged || deliveryDayChanged);
				}
			}
			prevBU_id = pn.getProcessBU().getID();
			prevProd_id = pnl.getProduct().getID();
			prevPercentage = pnl.getTaxPercentage();
			prevCostCenter_id = costCenter.getID();
			prevWeek = ABSUtil.getWeekNumber(pn.getDeliveryDate());
			prevYear = ABSUtil.getYearNumber(pn.getDeliveryDate());
		}
	}

	private void createDiscountLine(InvoiceHeader invoiceHeader, PackingNoteLine pnl, double discount, int decimals, boolean bookOnCostCenter)
			throws ServerArchipelException {
		PackingNote pn = pnl.getPackingNote();
		DescriptionObject dObj = pnl.getProduct().getDescription(invoiceHeader.getCustomer().getLanguage());
		if (dObj == null) {
			dObj = pnl.getProduct().getDescription(invoiceEntities.getPlantLanguage());
		}
		double amount = ABSUtil.round(-discount, decimals);
		// the quantity is left empty; the delivered amount and the percentage are shown
		InvoiceLineVarious invLine = createVariousInvoiceLine(invoiceEntities.getInvoiceLineTypes().get(5), invoiceHeader, pnl.getProduct().getCode(),
				dObj != null ? dObj.getDescription() : null, 0.0D, pnl.getAmount(), pnl.getTaxPercentage(), amount, 0, pn.getProcessBU().getID(), "", 0,
				0, 0, 0);
		invLine.setPrice(0);
		invLine.setLineNumber(invoiceEntities.getAndIncrementLastLineNumber());
		TurnoverGroup tg = pdTurnoverGroup.getTurnoverGroupForInvoiceLineSubType(5L, 5);
		invLine.setTurnoverGroup(tg != null ? tg : invoiceEntities.getInvoiceLineTypes().get(5).getTurnoverGroup());
		invLine.setAmountPerCustomerTurnoverGroupAndBU(pdCustomerProductTogDef.getCustomerProductTogForInvoiceLine(
				invoiceHeader.getCustomer().getID(), pnl.getProduct().getID(), invLine.getInvoiceLineType().getID(), invLine.getAmount(), decimals,
				invLine.getInvoiceLineSubType(), invLine.getAllInvoiceLineActivities(), invLine));
		// without amounts per customer turnover group, the whole amount goes to the line's group
		// on the line's business unit
		if (invLine.getAmountPerCustomerTurnoverGroupAndBU() == null && invLine.getTurnoverGroup() != null) {
			long buID = invLine.getProcessingBusinessUnit() != null ? invLine.getProcessingBusinessUnit().getID()
					: session.getCurrentBusinessUnit().getID();
			HashMap<String, Double> map = new HashMap<>(1);
			map.put(invLine.getTurnoverGroup().getID() + "||" + buID, invLine.getAmount());
			invLine.setAmountPerCustomerTurnoverGroupAndBU(map);
		}
		ArrayList<CostCenterReport> costCenterReportLines = new ArrayList<>();
		ArrayList<CostCenterInvoiceLine> costCenterInvoiceLines = new ArrayList<>();
		if (bookOnCostCenter) {
			CostCenter costCenter = pn.getDistributionPoint().getCostCenter();
			ccrp.insertOrUpdateCostCenterReport(costCenterReportLines, costCenter, ABSUtil.getYearNumberOfWeek(pn.getDeliveryDate()),
					ABSUtil.getWeekNumber(pn.getDeliveryDate()), 0.0, amount);
			ccil.insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, costCenter, 0.0, amount, 0, false);
		}
		invLine.setInvoiceLineSubType(5);
		invLine.setAllCostCenterReportLines(costCenterReportLines);
		invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);
		invLine.setTaxGroup(getTaxGroup(invoiceHeader, pnl, invLine.getInvoiceLineType().getID()));
	}

	/** the product's tax group, else that of sub type 5 of type 5 in the customer's country, else that of type 5 */
	private TaxGroup getTaxGroup(InvoiceHeader invoiceHeader, PackingNoteLine pnl, long lineTypeID) throws ServerArchipelException {
		InvoiceLineTaxes invTax = Main.getBean(InvoiceLineTaxes.class);
		long countryID = invoiceHeader.getCustomer().getCountry().getID();
		int taxType = InvoiceLineTaxes.getTaxTypeForCustomerSpecificTax(lineTypeID, 5);
		TaxGroup taxGroup = invTax.getApplicableTaxGroup(custInvGen, 2, pnl.getProduct().getID(), pdCountry.getTaxableCountry().getID(),
				invoiceHeader.getCustomer().getID(), taxType, null, false);
		if (taxGroup == null) {
			Hashtable<?, ?> taxGroupPerInvoiceLineSubtype = pdTaxGroup.getTaxGroupPerInvoiceLineSubType(countryID);
			if (taxGroupPerInvoiceLineSubtype != null && !taxGroupPerInvoiceLineSubtype.isEmpty()) {
				taxGroup = (TaxGroup) taxGroupPerInvoiceLineSubtype.get("5*5");
			}
			if (taxGroup == null) {
				taxGroup = invTax.getTaxGroupPerInvoiceLineType(custInvGen, null, invoiceHeader.getCustomer().getID(), countryID, false).get(5);
			}
		}
		return taxGroup;
	}
}
