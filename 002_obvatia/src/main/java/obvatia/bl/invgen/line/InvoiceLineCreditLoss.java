/*
 * Builds one negative product line per wearer inventory whose open credits have not been invoiced
 * yet. Direct and periodical generation share createLines. For each inventory, createLine sums the
 * credit quantities and amounts, books each credit negatively into fresh cost center report and
 * invoice lists, derives a price, and lets ccil turn the cost center invoice lists into an
 * unrounded amount. It then builds the line through createProductInvoiceLine and overrides its
 * price, amount, employment and sub type. The consumed credits go into invoiceEntities' processed
 * collection, and line numbers come from the shared counter there.
 */
package obvatia.bl.invgen.line;

import java.util.ArrayList;

import obvatia.bl.billing.CostCenterInvoiceLine;
import obvatia.bl.billing.CostCenterReport;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.garment.WearerInventoryCredit;
import obvatia.bl.invgen.cust.CustomerCollection;
import obvatia.dal.garment.IPDWearerEmploymentLink;
import obvatia.dal.garment.IPDWearerInventory;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Loss credit lines (type 9, sub type 16) on the separate credit invoice: one line per wearer
 * inventory with open loss credits, the credited quantity with a negative amount, booked per cost
 * center and return week (the old mechanism's createLOSS_CREDITInvoiceLine).
 */
@Service
@Scope("prototype")
public class InvoiceLineCreditLoss extends AbstractInvoiceLineGenerator {

	private static final long serialVersionUID = 1L;

	/**
	 * Loads the open credits of one wearer inventory.
	 */
	protected IPDWearerInventory pdWearerInventory;
	/**
	 * Fills in the related data of a wearer employment before it is attached to the line.
	 */
	protected IPDWearerEmploymentLink pdWearerEmploymentLink;

	public InvoiceLineCreditLoss() {
		super(9, 0);
	}

	/**
	 * A direct invoice credits losses exactly as a periodical one does.
	 */
	@Override
	public void doGenerateDirectLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		createLines(invoiceHeader);
	}

	public void doGeneratePeriodicalLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		createLines(invoiceHeader);
	}

	private void createLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		// A null collection means nothing to credit; an empty one simply loops zero times.
		ArrayList<?> wearerInvCredits = custInvGen.getInitialCollection(CustomerCollection.WERERINVENTORY_CREDITS);
		if (wearerInvCredits == null) {
			return;
		}
		for (Object o : wearerInvCredits) {
			// Every element is cast to WearerInventory, so the collection must hold only those.
			createLine(invoiceHeader, (WearerInventory) o);
		}
	}

	private void createLine(InvoiceHeader invoiceHeader, WearerInventory wInventory) throws ServerArchipelException {
		// plpc may be null; each use below then falls back to a null code or description, methods
		// of 0, a price factor of 1, or the invoice's business unit.
		ProductListPerCustomer plpc = pdProductListPerCustomer.getOldProductListPerCustomer(invoiceHeader.getInvoiceDate(),
				invoiceHeader.getCustomer().getID(), wInventory.getProduct().getID(), wInventory.getSizeDefinition().getID(),
				wInventory.getFinishingMethod().getID());
		ArrayList<?> creditLines = pdWearerInventory.loadAllOpenCredits(wInventory.getID());
		custInvGen.loadWearerInvntoryFromLists(wInventory);
		// All credits of this inventory are booked to the single cost center of its employment's
		// distribution point.
		CostCenter costCenter = wInventory.getWearerEmployment().getDistributionPoint().getCostCenter();
		ArrayList<CostCenterReport> costCenterReportLines = new ArrayList<>();
		ArrayList<CostCenterInvoiceLine> costCenterInvoiceLines = new ArrayList<>();
		int billQuantity = 0;
		double amount = 0;
		for (Object o : creditLines) {
			WearerInventoryCredit wic = (WearerInventoryCredit) o;
			// Quantities and amounts are summed as stored, before any sign change; the sign is
			// applied only in the bookings and on the final line.
			billQuantity += wic.getQuantity();
			amount += wic.getAmount();
			// credits are booked negative, per cost center and return week
			ccrp.insertOrUpdateCostCenterReport(costCenterReportLines, costCenter, ABSUtil.getYearNumberOfWeek(wic.getReturnDate()),
					ABSUtil.getWeekNumber(wic.getReturnDate()), wic.getQuantity(), -wic.getAmount());
			ccil.insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, costCenter, wic.getQuantity(), -wic.getAmount(), 0, false);
			// Each credit records the cost center it was booked to.
			wic.setCostCenter(costCenter);
		}
		// the price of the loss line wins (its amount is recomputed when the credits differ);
		// without one the price comes from the credited amount; -999 is no price
		double price = -999;
		if (wInventory.getLossChargeInvoiceLine() != null) {
			price = wInventory.getLossChargeInvoiceLine().getPrice();
			// Example: a price of 10, 3 credited pieces and a price factor of 2 give 15. If the
			// credits total 14, the amount is replaced by 15. The comparison is an exact double
			// comparison.
			if (price * billQuantity / wInventory.getFinishingMethod().getPriceFactor() != amount) {
				custInvGen.write_debugMessage(3, "WearerInventoryCredits with wrong amounts !!! " + amount + " Will be used price * billQuantity");
				amount = price * billQuantity / wInventory.getFinishingMethod().getPriceFactor();
			}
		} else if (billQuantity != 0) {
			// Example: credits of 30 over 4 pieces give a price of 7.5; with no loss line and no
			// quantity, the price stays -999.
			price = ABSUtil.round(Math.abs(amount / billQuantity), invoiceHeader.getCustomer().getCurrency().getDecimals());
		}
		// The factor is reset after the amount check above, so the finishing method later passed
		// to the product line carries a factor of 1.
		wInventory.getFinishingMethod().setPriceFactor(1);
		double notRoundedAmount = 0;
		if (price != -999) {
			// The amount is worked to two extra decimals. With no price the call is skipped and 0
			// is passed on as the unrounded amount.
			notRoundedAmount = ccil.processCostCenterInvoice(costCenterInvoiceLines, price, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2,
					plpc != null ? plpc.getFinishingMethod().getPriceFactor() : 1, 1);
		}
		// Both billQuantity and -billQuantity are passed, together with the unrounded cost center
		// amount; price and amount are overwritten right after.
		InvoiceLineProduct invLine = createProductInvoiceLine(invoiceEntities.getInvoiceLineTypes().get(9), invoiceHeader, wInventory.getProduct(),
				wInventory.getSizeDefinition(), wInventory.getFinishingMethod(), plpc != null ? plpc.getCustomCode() : null,
				plpc != null ? plpc.getCustomDescription() : null, plpc != null ? plpc.getBillingMethod() : 0,
				plpc != null ? plpc.getSoilCountMethod() : 0, -999, 0, billQuantity, -billQuantity, 0, notRoundedAmount,
				plpc != null ? plpc.getProcessBU_ID() : invoiceHeader.getInvoiceBusinessUnit().getID(), invoiceEntities.getAndIncrementLastLineNumber(),
				"", plpc, 0, 0);
		invLine.setAllCostCenterReportLines(costCenterReportLines);
		invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);
		// The derived price replaces whatever the line was created with, including -999 when none
		// was found.
		invLine.setPrice(price);
		// the amount is negative: the line reduces the invoice
		invLine.setAmount(-amount);
		if (plpc != null) {
			invLine.setDelayedEvenExchange(plpc.getDelayedEvenExchange());
		}
		// The employment's related data is loaded before the line takes a reference to it.
		pdWearerEmploymentLink.loadRelatedInfoForInvoice(wInventory.getWearerEmployment());
		invLine.setWearerEmployment(wInventory.getWearerEmployment());
		invLine.setInvoiceLineSubType(16L);
		// the credits taken are marked invoiced once the invoice is stored
		invoiceEntities.getProcessedInvoiceEntities().getProcessedWICredits().addAll(creditLines);
	}
}
