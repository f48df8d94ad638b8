/*
 * Turns the customer's out-of-circulation items into residual value invoice lines.
 * doGeneratePeriodicalLines first prices each item, sets its status and amount, and applies the
 * minimum amount. It then sums the items that stay billable, per invoice category, into cost
 * center reports, cost center invoice lines and activities. Finally it builds one line per
 * category, or one per cost center, through createLine. The full item list is stored in the
 * processed invoice entities before any line is built. doGenerateDirectLines runs the same pass
 * and then copies that stored list into the remaining value lines.
 */
package obvatia.bl.invgen.line;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import obvatia.bl.billing.CostCenterInvoiceLine;
import obvatia.bl.billing.CostCenterReport;
import obvatia.bl.billing.CustomerMinResValueAmount;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLineActivity;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.invgen.cust.CustomerCollection;
import obvatia.bl.invgen.cust.AbstractCustomerInvoiceGenerator;
import obvatia.bl.scan.OutOfCirculationHistory;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Residual value lines (type 10), the old mechanism's createREMAININGInvoiceLines: the items taken
 * out of circulation are charged at their residual value (else at the replace price, price type
 * 3) times the quantity and the percentage to charge, at least the customer's minimum residual
 * value amount; one line per invoice category (BNL, subtypes 26 to 28), or per cost center when
 * the customer splits its invoices per cost center. Products without a price are named in the
 * remark. The lines are handed on as processed, to be marked invoiced with the invoice.
 */
@Service
@Scope("prototype")
public class InvoiceLineRemainValue extends AbstractInvoiceLineGenerator {

	private static final long serialVersionUID = 1L;

	public InvoiceLineRemainValue() {
		super(10, 0);
	}

	/**
	 * A direct invoice charges the residual values by the same rule; the lines are handed on as its remaining value lines,
	 * which the route control's invoice marks.
	 */
	@Override
	public void doGenerateDirectLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		doGeneratePeriodicalLines(custInvGen, invoiceHeader);
		// This reads the list stored at the end of doGeneratePeriodicalLines. The null check is
		// needed because that method returns before storing anything when type 10 is undefined or
		// nothing is out of circulation.
		ArrayList<?> outOfCircLines = invoiceEntities.getProcessedInvoiceEntities().getOutOfCircLines();
		if (outOfCircLines != null) {
			invoiceEntities.getProcessedInvoiceEntities().getRemainingValueLines().addAll(outOfCircLines);
		}
	}

	public void doGeneratePeriodicalLines(AbstractCustomerInvoiceGenerator<?> customerInvoiceGeneratorPeriodical, InvoiceHeader invoiceHeader)
			throws ServerArchipelException {
		if (!isInvoiceLineTypeDefined(10)) {
			return;
		}
		// The items come from the generator passed in, which for direct invoices is the custInvGen
		// field.
		ArrayList<?> outOfCircLines = customerInvoiceGeneratorPeriodical.getInitialCollection(CustomerCollection.REMAINING_VALUE);
		if (outOfCircLines == null || outOfCircLines.isEmpty()) {
			return;
		}
		int decimals = invoiceHeader.getCurrency().getInvoiceAmountDecimals();
		boolean hasResidualValueHistory = settingsAndModules.isModuleResidualValueHistory();
		boolean hasMinResidualValueAmount = settingsAndModules.isModuleMinResidualValueAmount();
		boolean splitPerCostCenter = invoiceHeader.getCustomer().getSplitInvoices() == 2;
		// These are replace price lists (price type 3) active on the invoice's end date. They are
		// fetched once and reused for every item that needs a price lookup.
		ArrayList<?> replacePriceLists = pdPrices.getAllActivePriceLists(invoiceHeader.getCustomer(), 3, invoiceHeader.getEndDate(), true);
		// All five maps are keyed by invoice category. Being LinkedHashMaps, they produce the
		// lines in the order each category first appears among the items.
		Map<Integer, ArrayList<CostCenterReport>> ccrPerCategory = new LinkedHashMap<>();
		Map<Integer, ArrayList<CostCenterInvoiceLine>> cciPerCategory = new LinkedHashMap<>();
		Map<Integer, ArrayList<InvoiceLineActivity>> ilaPerCategory = new LinkedHashMap<>();
		Map<Integer, String> remarkPerCategory = new LinkedHashMap<>();
		Map<Integer, Double> pricePerCategory = new LinkedHashMap<>();
		ArrayList<CostCenter> distinctCostCenters = new ArrayList<>();
		GenericPrice currentPrice = null;
		boolean missingPrice = false;
		// This keeps replacing while it is -1 or 0, so it ends on the first item whose process
		// business unit ID is not 0.
		long processBU_ID = -1;
		for (Object o : outOfCircLines) {
			OutOfCirculationHistory och = (OutOfCirculationHistory) o;
			// The category is 0 unless the plant is BNL and the reason code names a category, so
			// non-BNL customers get a single group.
			Integer invoiceCategory = settingsAndModules.isCustomerBNL() && och.getReasonCode().getInvoiceCategory() != null
					? och.getReasonCode().getInvoiceCategory() : Integer.valueOf(0);
			if (processBU_ID == -1L || processBU_ID == 0L) {
				processBU_ID = och.getProcessBusinessUnit().getID();
			}
			if (och.getStatus() != 5 && !hasResidualValueHistory) {
				// without a residual value the price is taken from the replace price lists
				if (och.getResidualValue() == -999 || och.getResidualValue() == 0 && och.getStatus() != 1 && och.getStatus() != 2) {
					ProductListPerCustomer plpc = new ProductListPerCustomer();
					plpc.setBillingMethod(1);
					plpc.setCustomerID(invoiceHeader.getCustomer().getID());
					plpc.setProduct(och.getProduct());
					plpc.setSizeDefinition(och.getSizeDefinition());
					currentPrice = pdPrices.findPrice(3, replacePriceLists, plpc, invoiceHeader.getEndDate());
					och.setResidualValue(currentPrice == null ? -999 : currentPrice.getPrice());
					// A positive amount already on the item is kept. Otherwise, for example,
					// residual 12.50 times quantity 4 times 50 percent over 100 gives 25.00,
					// rounded to the currency's decimals.
					if (!(och.getAmount() > 0)) {
						och.setAmount(currentPrice == null ? 0
								: ABSUtil.round(och.getResidualValue() * och.getQuantity() * och.getToBeChargePercentage() / 100, decimals));
					}
					if (currentPrice == null && och.getStatus() != 1) {
						missingPrice = true;
					}
				}
			} else if (!hasResidualValueHistory) {
				// Reached only for status 5 without residual value history: the amount is residual
				// value times quantity, with no percentage.
				och.setAmount(ABSUtil.round(och.getResidualValue() * och.getQuantity(), decimals));
			}
			// Items with status 1 or 2 keep their status. For the others, a zero percentage gives
			// status 3, and status 4 overrides it when the customer is not charged residual
			// values.
			if (och.getStatus() != 1 && och.getStatus() != 2) {
				if (och.getToBeChargePercentage() == 0) {
					och.setStatus(3);
				}
				// not billed when the customer is not charged residual values
				if (!invoiceHeader.getCustomer().isChargeResidualValue()) {
					och.setStatus(4);
				}
			}
			// The minimum is applied only to items still at status 0. For example, an amount of 8
			// with a minimum of 10 becomes 10 and is flagged as minimum charged.
			if (hasMinResidualValueAmount && och.getStatus() == 0) {
				try {
					ProductListPerCustomer plpc = pdProductListPerCustomer.getProductListPerCustomer(invoiceHeader.getEndDate(),
							invoiceHeader.getCustomer().getID(), och.getProduct().getID(), och.getSizeDefinition().getID(), -1L, -1, false, true);
					if (plpc != null && plpc.isMinResidualValueAmount()) {
						CustomerMinResValueAmount minAmount = (CustomerMinResValueAmount) pdPrices.findPrice(108, plpc, invoiceHeader.getEndDate());
						double minResValueAmount = minAmount != null ? minAmount.getPrice() : 0.0d;
						if (minResValueAmount > 0 && minResValueAmount > och.getAmount()) {
							och.setAmount(minResValueAmount);
							och.setMinimumAmountCharged(true);
						}
					}
				} catch (Exception e) {
					// A failing lookup is only logged, and the item keeps the amount it had.
					ExceptionHandlerServer.handleWithLogOnly(e, "");
				}
			}
			if (och.getStatus() != 0 && och.getStatus() != 5) {
				continue;
			}
			// The category's price starts from its stored value, so once it has been set to -999
			// it stays -999 for the rest of the loop.
			Double dPrice = pricePerCategory.getOrDefault(invoiceCategory, 0.0);
			if ((och.getResidualValue() == -999 || och.getResidualValue() == 0) && currentPrice == null) {
				remarkPerCategory.put(invoiceCategory, remarkPerCategory.getOrDefault(invoiceCategory, "") + ",(" + och.getProduct().getCode() + ","
						+ och.getSizeDefinition().getCode() + ")");
				dPrice = -999.0;
			}
			// The cost center comes from the item's distribution point. It feeds the report, the
			// invoice lines and, only when splitting, the activities.
			CostCenter cc = costCenterOf(och.getDistributionPoint());
			int year = ABSUtil.getYearNumberOfWeek(och.getOutOfCircDate());
			int week = ABSUtil.getWeekNumber(och.getOutOfCircDate());
			ccrp.insertOrUpdateCostCenterReport(ccrPerCategory.computeIfAbsent(invoiceCategory, k -> new ArrayList<>()), cc, year, week,
					och.getQuantity(), och.getAmount());
			ccil.insertOrUpdateCostCenterInvoice(cciPerCategory.computeIfAbsent(invoiceCategory, k -> new ArrayList<>()), cc, och.getQuantity(),
					och.getAmount(), 0, false);
			insertOrUpdateInvoiceLineActivitiesPerProcBU(ilaPerCategory.computeIfAbsent(invoiceCategory, k -> new ArrayList<>()),
					och.getProcessBusinessUnit(), splitPerCostCenter ? cc : null, year, week, och.getQuantity(), och.getAmount());
			pricePerCategory.put(invoiceCategory, dPrice);
			// Cost centers are kept distinct by ID in first-seen order, which later sets the order
			// of the split lines.
			if (distinctCostCenters.stream().noneMatch(c -> c.getID() == cc.getID())) {
				distinctCostCenters.add(cc);
			}
		}
		// the lines (with their new status and amount) are marked invoiced when the invoice is saved
		invoiceEntities.getProcessedInvoiceEntities().setOutOfCircLines(new ArrayList<>(outOfCircLines));
		InvoiceLineType lineType = invoiceEntities.getInvoiceLineTypes().get(10);
		String code = res.getString("REMAIN");
		String description = getInvLineDescription(lineType, invoiceHeader.getCustomer().getLanguage(), invoiceEntities.getPlantLanguage());
		for (Map.Entry<Integer, ArrayList<CostCenterReport>> e : ccrPerCategory.entrySet()) {
			Integer invoiceCategory = e.getKey();
			// Categories 1, 2 and 3 map to subtypes 26, 27 and 28; any other category gets 0.
			int subType = invoiceCategory == 1 ? 26 : invoiceCategory == 2 ? 27 : invoiceCategory == 3 ? 28 : 0;
			// Every category in ccrPerCategory was also put into pricePerCategory in the same
			// iteration, so this lookup is never missing.
			double price = pricePerCategory.get(invoiceCategory);
			String remark = remarkPerCategory.get(invoiceCategory);
			if (!splitPerCostCenter) {
				// When not splitting, a single missing price anywhere forces -999 on every
				// category's line. The split path passes each category's own price.
				createLine(lineType, invoiceHeader, code, description, e.getValue(), cciPerCategory.get(invoiceCategory),
						ilaPerCategory.get(invoiceCategory), missingPrice ? -999 : price, remark, subType, processBU_ID, false);
			} else {
				// one line per cost center
				for (CostCenter cc : distinctCostCenters) {
					ArrayList<CostCenterReport> ccrSplit = extractCostCenterReport(e.getValue(), cc.getID());
					// A cost center with no billable item in this category gives no line.
					if (!ccrSplit.isEmpty()) {
						createLine(lineType, invoiceHeader, code, description, ccrSplit, extractCostCenterInvoice(cciPerCategory.get(invoiceCategory), cc.getID()),
								extractILA_basedOnCostCenter(ilaPerCategory.get(invoiceCategory), cc.getID()), price, remark, subType, processBU_ID, true);
					}
				}
			}
		}
	}

	/** a line of the summed quantity and amount; a charged amount shows its price (0 when missing) */
	private void createLine(InvoiceLineType lineType, InvoiceHeader invoiceHeader, String code, String description,
			ArrayList<CostCenterReport> costCenterReportLines, ArrayList<CostCenterInvoiceLine> costCenterInvoiceLines,
			ArrayList<InvoiceLineActivity> activities, double price, String remark, int subType, long processBU_ID, boolean split) {
		double billQty = 0;
		double amount = 0;
		for (CostCenterReport r : costCenterReportLines) {
			billQty += r.getQuantity();
			amount += r.getAmount();
		}
		// A zero summed quantity gives no line at all, even when an amount was summed.
		if (billQty == 0) {
			return;
		}
		InvoiceLineProduct invLine = createProductInvoiceLine(lineType, invoiceHeader, null, null, null, code, description, 0, 0,
				amount > 0 ? 0.0 : price, 0, billQty, (int) billQty, 0, amount, processBU_ID, invoiceEntities.getAndIncrementLastLineNumber(), "", null,
				0, 0);
		invLine.setAmount(ABSUtil.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
		if (remark != null && !remark.isEmpty()) {
			// substring(1) drops the leading comma of the first entry. For example,
			// ",(P1,M),(P2,L)" becomes "(Product, Size)=(P1,M),(P2,L)".
			invLine.setRemark("(Product, Size)=" + remark.substring(1));
		}
		if (amount > 0) {
			invLine.setPrice(price == -999 ? 0.0 : price);
		} else if (split) {
			invLine.setPrice(-999.0);
		}
		invLine.setAllCostCenterReportLines(costCenterReportLines);
		invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);
		// Per-business-unit activities are attached only when hasMoreBU accepts the list.
		if (hasMoreBU(activities)) {
			createInvoiceLineActivitiesPerProcBU(activities, invLine);
		}
		invLine.setInvoiceLineSubType(subType);
	}
}
