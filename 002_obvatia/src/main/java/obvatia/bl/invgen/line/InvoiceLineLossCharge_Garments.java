package obvatia.bl.invgen.line;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import obvatia.bl.billing.CostCenterInvoiceLine;
import obvatia.bl.billing.CostCenterReport;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.invgen.cust.CustomerCollection;
import obvatia.bl.invgen.cust.ProcessedCustomerCollections;
import obvatia.dal.garment.IPDWearerEmploymentLink;
import obvatia.dal.garment.IPDWearerInventory;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Loss charge lines of garments (type 9), per product line of the customer's loss charges (the
 * old mechanism's createLOSSInvoiceLines): merchandise type 1 is charged on the product line as a
 * whole (circulating inventory less the returned quantity); other merchandise per wearer
 * inventory still out, when the customer is charged loss, with the reason as sub type (33 product
 * line inactive, 34 inventory inactive, 35 wearer inactive, 36 replaced, 39 decreased). A line is
 * charged once the weeks of warning have passed; before that it is listed with the weeks to go.
 */
@Service
@Scope("prototype")
public class InvoiceLineLossCharge_Garments extends AbstractInvoiceLineGenerator {

	private static final long serialVersionUID = 1L;

	protected IPDWearerInventory pdWearerInventory;
	protected IPDWearerEmploymentLink pdWearerEmploymentLink;

	public InvoiceLineLossCharge_Garments() {
		super(9, 0);
	}

	public void doGeneratePeriodicalLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		ArrayList<?> plpcLines = custInvGen.getInitialCollection(CustomerCollection.OLD_PLPC);
		if (!isInvoiceLineTypeDefined(9) || plpcLines == null || plpcLines.isEmpty()) {
			return;
		}
		// the inventories of the product lines still active, and of the inactive ones
		createLines(invoiceHeader, plpcLines, custInvGen.getInitialCollection(CustomerCollection.OLD_WEARERINV),
				custInvGen.getInitialCollection(CustomerCollection.WEARERINV_INACTIVE_PLPC));
	}

	/**
	 * The loss charges of a route control's direct invoice, by the same rule, on the inventories
	 * that it collects to charge for loss (it collects none of inactive product lines apart); the
	 * inventories not charged stay in the collection, for the route control's warning.
	 */
	@Override
	public void doGenerateDirectLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		ArrayList<?> plpcLines = custInvGen.getInitialCollection(CustomerCollection.OLD_PLPC);
		if (!isInvoiceLineTypeDefined(9) || plpcLines == null || plpcLines.isEmpty()) {
			return;
		}
		ArrayList<?> wearerInventories = custInvGen.getInitialCollection(CustomerCollection.OLD_WEARERINV);
		createLines(invoiceHeader, plpcLines, wearerInventories, wearerInventories);
		custInvGen.reduceDataToProcess(CustomerCollection.OLD_WEARERINV, wearerInventories);
	}

	private void createLines(InvoiceHeader invoiceHeader, ArrayList<?> plpcLines, ArrayList<?> wearerInventories,
			ArrayList<?> wearerInventoriesInactivePLPC) throws ServerArchipelException {
		ArrayList<?> priceLists = pdPrices.getAllActivePriceLists(invoiceHeader.getCustomer(), 3, invoiceHeader.getEndDate(), true);
		ProcessedCustomerCollections pe = invoiceEntities.getProcessedInvoiceEntities();
		for (Object o : plpcLines) {
			ProductListPerCustomer plpc = (ProductListPerCustomer) o;
			boolean activePLPC = plpc.getDateInactive() == null || ABSUtil.compareSQLDates(plpc.getDateInactive(), invoiceHeader.getEndDate()) > 0;
			createLines(invoiceHeader, plpc, activePLPC ? wearerInventories : wearerInventoriesInactivePLPC, activePLPC, priceLists,
					pe.getProcessedLossWearerInventories(), pe.getProcessedLossWearerInventoriesR(), pe.getProcessedLossDecreaseWearerInventories());
		}
	}

	private void createLines(InvoiceHeader invoiceHeader, ProductListPerCustomer plpc, ArrayList<?> wearerInventories, boolean activePLPC,
			ArrayList<?> priceLists, ArrayList processedWinv, ArrayList processedWinvR, ArrayList processedDecreaseWinv) throws ServerArchipelException {
		Date endDate = invoiceHeader.getEndDate();
		if (plpc.getProduct().getTypeOfMerchandise() == 1) {
			int quantity = plpc.getInventoryInCirc() - plpc.getQuantityReturned();
			if (quantity > 0) {
				createLossLine(plpc, invoiceHeader, plpc.getDateInactive(), invoiceHeader.getCostCenter(), quantity, plpc.getCurrentPriceValue(3), 0);
			}
			return;
		}
		if (!invoiceHeader.getCustomer().isChargeLossCharge() || wearerInventories == null || wearerInventories.isEmpty()) {
			return;
		}
		double price = price(pdPrices.findPrice(3, priceLists, plpc, endDate));
		for (Iterator<?> it = wearerInventories.iterator(); it.hasNext();) {
			WearerInventory wInv = (WearerInventory) it.next();
			// skipped (and kept in the list): a dummy loss line already, or charged in this run
			if (wInv.getDummyLossChargeInvoiceLine() != null || processedWinv.contains(wInv)) {
				continue;
			}
			wInv.setLossChargedQty(pdWearerInventory.loadLossChargedQty(wInv.getID(), true));
			int openQty = wInv.getCircInventory() - wInv.getLossChargedQty() - wInv.getCircInvCOG();
			// skipped: still active with nothing to charge, or of another product line
			if ((activePLPC && ABSUtil.compareSQLDates(endDate, wInv.getWearerEmployment().getWearer().getDateInactive()) <= 0
					&& ABSUtil.compareSQLDates(endDate, wInv.getDateInActive()) <= 0 && ABSUtil.compareSQLDates(endDate, wInv.getDummyFlagStartDate()) <= 0
					&& ABSUtil.compareSQLDates(endDate, wInv.getDummyFlagDecreaseStartDate()) <= 0 && (openQty <= 0 || wInv.getDecreaseInventory() == 0))
					|| !lineBelongToPLPC(plpc, wInv)) {
				continue;
			}
			// a product line for every size ("*") is priced per inventory
			if ("*".equals(plpc.getSizeDefinition().getCode())) {
				price = price(pdPrices.findPrice(3, priceLists, plpc, endDate));
			}
			// the reason of the charge and its date; an active line with none of them keeps sub type 1
			Date dateInactive = null;
			long subType = 1;
			if (!activePLPC) {
				dateInactive = plpc.getDateInactive();
				subType = 33;
			} else if (ABSUtil.compareSQLDates(wInv.getWearerEmployment().getWearer().getDateInactive(), endDate) <= 0) {
				dateInactive = wInv.getWearerEmployment().getWearer().getDateInactive();
				subType = 35;
			} else if (ABSUtil.compareSQLDates(wInv.getDateInActive(), endDate) <= 0) {
				dateInactive = wInv.getDateInActive();
				subType = 34;
			} else {
				if (wInv.getDecreaseInventory() > 0) {
					dateInactive = wInv.getDummyFlagDecreaseStartDate();
					subType = 39;
				}
				// the dummy flag date wins, unless it is the maximum date (not set)
				if (wInv.getDummyFlagStartDate() != null && ABSUtil.compareSQLDates(wInv.getDummyFlagStartDate(), ABSUtil.getABSMaxDate()) != 0) {
					dateInactive = wInv.getDummyFlagStartDate();
					subType = 36;
				}
			}
			if (wInv.getWearerEmployment() != null) {
				pdWearerEmploymentLink.loadRelatedInfoForInvoice(wInv.getWearerEmployment());
			}
			wInv.setSizeDefinition(invoiceEntities.getSizeDefinitionFromList(wInv.getSizeDefinition()));
			if (openQty > 0 || wInv.getDecreaseInventory() > 0) {
				CostCenter costCenter = wInv.getWearerEmployment().getDistributionPoint().getCostCenter();
				// per percentage of the price its quantity: a line each (replaced: 36, decreased: 39)
				Hashtable<Double, Integer> perPercentage = null;
				long mapSubType = subType;
				if (wInv.getHashLossInactiveWearer() != null && !wInv.getHashLossInactiveWearer().isEmpty()) {
					perPercentage = wInv.getHashLossInactiveWearer();
				} else if (wInv.getHashLossReplacement() != null && !wInv.getHashLossReplacement().isEmpty()) {
					perPercentage = wInv.getHashLossReplacement();
					mapSubType = 36;
				} else if (wInv.getHashLossDecreaseInv() != null && !wInv.getHashLossDecreaseInv().isEmpty()) {
					perPercentage = wInv.getHashLossDecreaseInv();
					mapSubType = 39;
				} else if (wInv.getHashLossInactivePLPC() != null && !wInv.getHashLossInactivePLPC().isEmpty()) {
					perPercentage = wInv.getHashLossInactivePLPC();
				}
				InvoiceLineProduct ilp = null;
				if (perPercentage != null) {
					for (Map.Entry<Double, Integer> e : perPercentage.entrySet()) {
						ilp = createLossLine(plpc, invoiceHeader, dateInactive, costCenter, e.getValue(), price * e.getKey() / 100, mapSubType);
						ilp.setSizeDefinition(wInv.getSizeDefinition());
						ilp.setWearerEmployment(wInv.getWearerEmployment());
					}
				} else {
					ilp = createLossLine(plpc, invoiceHeader, dateInactive, costCenter, wInv.getDecreaseInventory() > 0 ? wInv.getDecreaseInventory() : openQty,
							price, subType);
				}
				ilp.setSizeDefinition(wInv.getSizeDefinition());
				ilp.setWearerEmployment(wInv.getWearerEmployment());
				// only a charged line (past the warning) marks the inventory processed
				if (ilp.isExtend()) {
					wInv.setLossChargeInvoiceLine(ilp);
					if (subType == 33 || subType == 34 || subType == 35) {
						processedWinv.add(wInv);
					}
					if (subType == 36) {
						processedWinvR.add(wInv);
					}
					if (subType == 39) {
						processedDecreaseWinv.add(wInv);
					}
				}
			}
			it.remove();
		}
	}

	/** -999: no price */
	private static double price(GenericPrice gp) {
		return gp == null ? -999 : gp.getPrice();
	}

	/** same product and finishing method, and same size unless the product line is for every size ("*") */
	private static boolean lineBelongToPLPC(ProductListPerCustomer plpc, WearerInventory wInv) {
		return plpc.getProduct().equals(wInv.getProduct())
				&& (plpc.getSizeDefinition().equals(wInv.getSizeDefinition()) || "*".equals(plpc.getSizeDefinition().getCode()))
				&& plpc.getFinishingMethod().equals(wInv.getFinishingMethod());
	}

	/**
	 * One loss line on one cost center in the week of the invoice's end; it is charged (extended)
	 * once the weeks since the date inactive reach the weeks of warning, else it shows the weeks to go.
	 */
	private InvoiceLineProduct createLossLine(ProductListPerCustomer plpc, InvoiceHeader invoiceHeader, Date dateInactive, CostCenter costCenter,
			int quantity, double price, long subType) throws ServerArchipelException {
		int weeksWarnLossCharge = settingsAndModules.getWeeksWarnLossCharge();
		int noOfWeeks = ABSUtil.getNoDaysInBetween(dateInactive, invoiceHeader.getEndDate()) / 7;
		custInvGen.write_debugMessage(6, "LOSS: Product=" + plpc.getProduct().getCode() + ", Size=" + plpc.getSizeDefinition().getCode() + ", FinMeth="
				+ plpc.getFinishingMethod().getCode() + ", Quantity=" + quantity + ", Price=" + price);
		int decimals = invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2;
		int priceFactor = plpc.getFinishingMethod().getPriceFactor();
		ArrayList<CostCenterReport> costCenterReportLines = new ArrayList<>();
		ArrayList<CostCenterInvoiceLine> costCenterInvoiceLines = new ArrayList<>();
		ccrp.insertOrUpdateCostCenterReport(costCenterReportLines, costCenter, ABSUtil.getYearNumberOfWeek(invoiceHeader.getEndDate()),
				ABSUtil.getWeekNumber(invoiceHeader.getEndDate()), quantity, 0);
		ccil.insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, costCenter, quantity);
		double billQuantity = ccrp.processCostCenterReport(costCenterReportLines, price, 0, decimals, priceFactor);
		double notRoundedAmount = 0;
		if (price != -999) {
			notRoundedAmount = ccil.processCostCenterInvoice(costCenterInvoiceLines, price, 0, decimals, priceFactor, 1);
		}
		InvoiceLineProduct invLine = createProductInvoiceLine(invoiceEntities.getInvoiceLineTypes().get(9), invoiceHeader, plpc.getProduct(),
				plpc.getSizeDefinition(), plpc.getFinishingMethod(), plpc.getCustomCode(), plpc.getCustomDescription(), plpc.getBillingMethod(),
				plpc.getSoilCountMethod(), price, 0, billQuantity, 0, 0, notRoundedAmount, plpc.getProcessBU_ID(),
				invoiceEntities.getAndIncrementLastLineNumber(), "", plpc, 0, 0);
		invLine.setExtend(noOfWeeks >= weeksWarnLossCharge);
		if (noOfWeeks >= weeksWarnLossCharge) {
			invLine.setRemark(res.getString("msgUnreturnedMerch"));
		} else {
			invLine.setRemark(res.getString("msgLossChargesBilledIn") + " " + (weeksWarnLossCharge - noOfWeeks) + " " + res.getString("msgWeeks"));
		}
		invLine.setLossWeeksToGo(Math.max(weeksWarnLossCharge - noOfWeeks, 0));
		invLine.setDelayedEvenExchange(plpc.getDelayedEvenExchange());
		invLine.setInvoiceLineSubType(subType);
		invLine.setAllCostCenterReportLines(costCenterReportLines);
		invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);
		return invLine;
	}
}
