package obvatia.bl.invgen.line;

import java.util.ArrayList;
import java.util.Iterator;

import obvatia.bl.billing.CostCenterInvoiceLine;
import obvatia.bl.billing.CostCenterReport;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineActivity;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.CustomerServiceCostsPrice;
import obvatia.bl.customer.PlpcServiceCostsPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.DTOSQItemsInCirculation;
import obvatia.bl.invgen.cust.CustomerCollection;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.customer.IPDCustomerServiceCostsPrice;
import obvatia.dal.customer.IPDPlpcServiceCostsPrice;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Service cost lines (type 28) of the customer's non-garment product lines billed on inventory
 * (merchandise type 2, billing method 3), from the status quo items of the period (the old
 * mechanism's createSERVICE_COSTS_InvoiceLines). Product lines with their own price (charge 2)
 * get a line each: max quantity (sub type 5) or the LOG (3) and COG (4) quantities. Product lines
 * at the customer's price (charge 1) are summed into customer lines: LOG (0) and COG (1) real
 * quantities, or the max quantity (2). A status quo item is counted once, in that order.
 */
@Service
@Scope("prototype")
public class InvoiceLineServiceCost extends AbstractInvoiceLineGenerator {

	private static final long serialVersionUID = 1L;

	protected IPDPlpcServiceCostsPrice pdPlpcServiceCostsPrice;
	protected IPDCustomerServiceCostsPrice pdCustomerServiceCostsPrice;

	/** the quantities of one line: per cost center and week, per cost center, per processing business unit */
	private static class Quantities {
		ArrayList<CostCenterReport> report = new ArrayList<>();
		ArrayList<CostCenterInvoiceLine> invoice = new ArrayList<>();
		ArrayList<InvoiceLineActivity> activities = new ArrayList<>();
		double billQuantity;
	}

	public InvoiceLineServiceCost() {
		super(28, 0);
	}

	public void doGeneratePeriodicalLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		ArrayList<?> plpcLines = custInvGen.getInitialCollection(CustomerCollection.PLPC);
		ArrayList<?> sqItemLines = custInvGen.getInitialCollection(CustomerCollection.SQITEMS);
		if (!isInvoiceLineTypeDefined(28) || plpcLines == null || plpcLines.isEmpty() || sqItemLines == null || sqItemLines.isEmpty()) {
			return;
		}
		ArrayList<ProductListPerCustomer> specificLines = new ArrayList<>();
		ArrayList<ProductListPerCustomer> maxQtyCustLines = new ArrayList<>();
		ArrayList<ProductListPerCustomer> realQtyCustLines = new ArrayList<>();
		for (Object o : plpcLines) {
			ProductListPerCustomer plpc = (ProductListPerCustomer) o;
			if (plpc.getProduct().getTypeOfMerchandise() != 2 || plpc.getBillingMethod() != 3) {
				continue;
			}
			if (plpc.getChargeServiceCosts() == 1 && plpc.getChargeServiceCostsFor() == 0) {
				realQtyCustLines.add(plpc);
			} else if (plpc.getChargeServiceCosts() == 1 && plpc.getChargeServiceCostsFor() == 1) {
				maxQtyCustLines.add(plpc);
			} else if (plpc.getChargeServiceCosts() == 2) {
				specificLines.add(plpc);
			}
		}
		InvoiceLineType lineType = invoiceEntities.getInvoiceLineTypes().get(28);
		int decimals = invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2;

		// product lines with their own prices: one line each
		for (ProductListPerCustomer plpc : specificLines) {
			double priceLOG = price(pdPlpcServiceCostsPrice.getActualPrice(plpc.getID(), invoiceHeader.getEndDate(), 0));
			double priceCOG = price(pdPlpcServiceCostsPrice.getActualPrice(plpc.getID(), invoiceHeader.getEndDate(), 1));
			Quantities max = new Quantities(), log = new Quantities(), cog = new Quantities();
			boolean isMaxQty = plpc.getChargeServiceCostsFor() == 1;
			for (Iterator<?> it = sqItemLines.iterator(); it.hasNext();) {
				DTOSQItemsInCirculation sq = (DTOSQItemsInCirculation) it.next();
				if (!matches(plpc, sq)) {
					continue;
				}
				if (isMaxQty) {
					add(max, sq, sq.getMaxInv(), true);
				} else {
					add(log, sq, sq.getQtyRentedPerPiece(), true);
					add(cog, sq, sq.getCogCircInv(), true);
				}
				it.remove();
			}
			int priceFactor = plpc.getFinishingMethod().getPriceFactor();
			createProductLine(lineType, invoiceHeader, plpc, max, priceLOG, decimals, priceFactor, 5);
			createProductLine(lineType, invoiceHeader, plpc, log, priceLOG, decimals, priceFactor, 3);
			createProductLine(lineType, invoiceHeader, plpc, cog, priceCOG, decimals, priceFactor, 4);
		}

		// product lines at the customer's price, real quantities: one LOG and one COG line
		if (!realQtyCustLines.isEmpty()) {
			double priceLOG = price(pdCustomerServiceCostsPrice.getActualPrice(invoiceHeader.getCustomer().getID(), invoiceHeader.getEndDate(), 0));
			double priceCOG = price(pdCustomerServiceCostsPrice.getActualPrice(invoiceHeader.getCustomer().getID(), invoiceHeader.getEndDate(), 1));
			Quantities log = new Quantities(), cog = new Quantities();
			for (ProductListPerCustomer plpc : realQtyCustLines) {
				boolean moreBU = hasMoreProcessingBU(plpc);
				for (Iterator<?> it = sqItemLines.iterator(); it.hasNext();) {
					DTOSQItemsInCirculation sq = (DTOSQItemsInCirculation) it.next();
					if (matches(plpc, sq)) {
						add(log, sq, sq.getQtyRentedPerPiece(), moreBU);
						add(cog, sq, sq.getCogCircInv(), moreBU);
						it.remove();
					}
				}
				process(log, priceLOG, decimals, plpc.getFinishingMethod().getPriceFactor());
				process(cog, priceCOG, decimals, plpc.getFinishingMethod().getPriceFactor());
			}
			createCustomerLine(lineType, invoiceHeader, log, priceLOG, 0, false);
			createCustomerLine(lineType, invoiceHeader, cog, priceCOG, 1, false);
		}

		// product lines at the customer's price, max quantity: one line, also without quantity
		if (!maxQtyCustLines.isEmpty()) {
			double price = price(pdCustomerServiceCostsPrice.getActualPrice(invoiceHeader.getCustomer().getID(), invoiceHeader.getEndDate(), 0));
			Quantities max = new Quantities();
			for (ProductListPerCustomer plpc : maxQtyCustLines) {
				boolean moreBU = hasMoreProcessingBU(plpc);
				for (Iterator<?> it = sqItemLines.iterator(); it.hasNext();) {
					DTOSQItemsInCirculation sq = (DTOSQItemsInCirculation) it.next();
					if (matches(plpc, sq)) {
						add(max, sq, sq.getMaxInv(), moreBU);
						it.remove();
					}
				}
				process(max, price, decimals, plpc.getFinishingMethod().getPriceFactor());
			}
			createCustomerLine(lineType, invoiceHeader, max, price, 2, true);
		}
	}

	/** -999: no price */
	private static double price(Object servicePrice) {
		if (servicePrice instanceof PlpcServiceCostsPrice) {
			return ((PlpcServiceCostsPrice) servicePrice).getPrice();
		}
		return servicePrice == null ? -999 : ((CustomerServiceCostsPrice) servicePrice).getPrice();
	}

	/** same product and finishing method, and same size unless the product line is for every size ("*") */
	private static boolean matches(ProductListPerCustomer plpc, DTOSQItemsInCirculation sq) {
		return plpc.getProduct().getID() == sq.getProductID()
				&& (plpc.getSizeDefinition().getID() == sq.getSizeDefID() || "*".equals(plpc.getSizeDefinition().getCode()))
				&& plpc.getFinishingMethod().getID() == sq.getFinishingMethodID();
	}

	/** more than one business unit processes the activity of the product */
	private boolean hasMoreProcessingBU(ProductListPerCustomer plpc) {
		ArrayList<?> allProcessingBU = (ArrayList<?>) invoiceEntities.getAllProcessingBUPerActivity().get(plpc.getProduct().getProductGroup().getActivity());
		return allProcessingBU != null && allProcessingBU.size() > 1;
	}

	private void add(Quantities q, DTOSQItemsInCirculation sq, double quantity, boolean perProcessingBU) {
		CostCenter cc = new CostCenter(sq.getCostCenterID());
		int year = sq.getStatusQuoHeader().getYear();
		int week = sq.getStatusQuoHeader().getWeek();
		ccrp.insertOrUpdateCostCenterReport(q.report, cc, year, week, quantity, 0);
		// the billed quantity is also kept as the delivered quantity
		ccil.insertOrUpdateCostCenterInvoice(q.invoice, cc, quantity, 0, quantity, false);
		if (perProcessingBU) {
			insertOrUpdateInvoiceLineActivitiesPerProcBU(q.activities, new BusinessUnit(sq.getStatusQuoHeader().getProcessBusinessUnitID()), null,
					year, week, quantity, 0);
		}
	}

	/** prices the quantities gathered so far (as the old mechanism: the customer lines' amounts also without a price) */
	private void process(Quantities q, double price, int decimals, int priceFactor) {
		process(q, price, decimals, priceFactor, false);
	}

	/** prices the quantities gathered so far; returns the amount not rounded (0 without price) */
	private double process(Quantities q, double price, int decimals, int priceFactor, boolean amountsOnlyWithPrice) {
		if (q.invoice.isEmpty()) {
			return 0;
		}
		q.billQuantity = ccrp.processCostCenterReport(q.report, price, 0, decimals, priceFactor);
		double notRoundedAmount = 0;
		if (price != -999 || !amountsOnlyWithPrice) {
			notRoundedAmount = ccil.processCostCenterInvoice(q.invoice, price, 0, decimals, priceFactor, 1);
		}
		if (q.activities.size() > 1) {
			processInvoiceLineActivitiesPerProc(q.activities, price, 0, decimals, priceFactor);
		}
		return price != -999 ? notRoundedAmount : 0;
	}

	private void createProductLine(InvoiceLineType lineType, InvoiceHeader invoiceHeader, ProductListPerCustomer plpc, Quantities q, double price,
			int decimals, int priceFactor, int subType) {
		if (q.invoice.isEmpty()) {
			return;
		}
		double notRoundedAmount = process(q, price, decimals, priceFactor, true);
		InvoiceLineProduct invLine = createProductInvoiceLine(lineType, invoiceHeader, plpc.getProduct(), plpc.getSizeDefinition(),
				plpc.getFinishingMethod(), plpc.getCustomCode(), plpc.getCustomDescription(), plpc.getBillingMethod(), plpc.getSoilCountMethod(),
				price, 0, q.billQuantity, 0, 0, notRoundedAmount, plpc.getProcessBU_ID(), invoiceEntities.getAndIncrementLastLineNumber(), "", plpc, 0, 0);
		finish(invLine, q, subType);
	}

	/** a customer line of the summed quantities; the max line is made even without quantities */
	private void createCustomerLine(InvoiceLineType lineType, InvoiceHeader invoiceHeader, Quantities q, double price, int subType, boolean always)
			throws ServerArchipelException {
		if (q.invoice.isEmpty() && !always) {
			return;
		}
		double amount = price != -999 ? ABSUtil.round(q.billQuantity * price, invoiceHeader.getCurrency().getInvoiceAmountDecimals()) : 0;
		String description = getInvLineDescription(lineType, invoiceHeader.getCustomer().getLanguage(), invoiceEntities.getPlantLanguage());
		InvoiceLine invLine = createVariousInvoiceLine(lineType, invoiceHeader, "SERVICE COSTS", description, q.billQuantity, 0, 0, amount, price,
				invoiceHeader.getCustomer().getDefaultBU().getID(), "", 0, 0, 0, 0);
		invLine.setLineNumber(invoiceEntities.getAndIncrementLastLineNumber());
		finish(invLine, q, subType);
	}

	private void finish(InvoiceLine invLine, Quantities q, int subType) {
		invLine.setInvoiceLineSubType(subType);
		invLine.setAllCostCenterReportLines(q.report);
		invLine.setAllCostCenterInvoiceLines(q.invoice);
		if (hasMoreBU(q.activities)) {
			createInvoiceLineActivitiesPerProcBU(q.activities, invLine);
		}
	}
}
