/*
 * Prices and classifies the customer's issue and emblem histories, then turns the billed ones into
 * type 12 lines. Each history gets its price, amount and, for issues, status written back before
 * the totals are taken. Billed entries are booked into a Group of three lists (cost center report,
 * cost center invoice and activity records), and createLine attaches one group's lists to one
 * line. All histories go into invoiceEntities' processed collections, priced or not, and line
 * numbers come from the shared counter there. Direct invoices reuse the periodical path only when
 * line type 12 exists.
 */
package obvatia.bl.invgen.line;

import java.sql.Date;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import obvatia.bl.billing.CostCenterInvoiceLine;
import obvatia.bl.billing.CostCenterReport;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLineActivity;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.billing.InvoiceLineVarious;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.bl.garment.EmblemTemplateLine;
import obvatia.bl.garment.IPOPrice;
import obvatia.bl.invgen.cust.CustomerCollection;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Product;
import obvatia.bl.scan.EmblemHistory;
import obvatia.bl.scan.IssueHistory;
import obvatia.dal.customer.IPDCustomerPrepCharge;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prep charge and emblem lines (type 12). Prep charges (sub type 9): the garments issued to the
 * customer at its prep charge price for the issue's reason, unless the reason allows none (status
 * 3), the garment was issued within the customer's free days (status 4) or there is no price
 * (status 5). Emblems (sub type 10): the emblems issued at the customer's emblem price (price
 * type 7), one line, or one per emblem type (company, name, other) with emblem specification 1
 * or 3.
 */
@Service
@Scope("prototype")
public class InvoiceLineEmblem extends AbstractInvoiceLineGenerator {

	private static final long serialVersionUID = 1L;

	/**
	 * Looks up the customer's prep charge price for a date and a reason id.
	 */
	protected IPDCustomerPrepCharge pdCustomerPrepCharge;

	/** the lines of one emblem type (or of all) */
	private static class Group {
		/**
		 * These three lists are filled through ccrp, ccil and
		 * insertOrUpdateInvoiceLineActivitiesPerProcBU, and handed as a set to createLine.
		 */
		final ArrayList<CostCenterReport> reportLines = new ArrayList<>();
		final ArrayList<CostCenterInvoiceLine> invoiceLines = new ArrayList<>();
		final ArrayList<InvoiceLineActivity> activities = new ArrayList<>();
	}

	public InvoiceLineEmblem() {
		super(12, 0);
	}

	/**
	 * A direct invoice charges the issues and emblems by the same rule when the plant has the line type; they are invoiced
	 * with it.
	 */
	@Override
	public void doGenerateDirectLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		if (isInvoiceLineTypeDefined(12)) {
			doGeneratePeriodicalLines(invoiceHeader);
		}
	}

	/** the issues and emblems are invoiced with the lines */
	public void doGeneratePeriodicalLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		ArrayList<?> issueLines = custInvGen.getInitialCollection(CustomerCollection.ISSUEHISTORY);
		ArrayList<?> emblemHistories = custInvGen.getInitialCollection(CustomerCollection.EMBLEMHISTORY);
		if (issueLines != null && !issueLines.isEmpty()) {
			createPrepChargeLines(invoiceHeader, issueLines);
			// Every issue history is marked processed, including those left unbilled with status
			// 3, 4 or 5.
			invoiceEntities.getProcessedInvoiceEntities().getIssueHistories().addAll(issueLines);
		}
		if (emblemHistories != null && !emblemHistories.isEmpty()) {
			createEmblemLines(invoiceHeader, emblemHistories);
			for (Object eh : emblemHistories) {
				invoiceEntities.getProcessedInvoiceEntities().getEmblemHistories().add((EmblemHistory) eh);
			}
		}
	}

	private void createPrepChargeLines(InvoiceHeader invoiceHeader, ArrayList<?> issueLines) throws ServerArchipelException {
		Customer customer = invoiceHeader.getCustomer();
		int decimals = invoiceHeader.getCurrency().getInvoiceAmountDecimals();
		// With this module the free-period check and the report weeks use the in-circulation date
		// instead of the assignment date.
		boolean exportProteus = settingsAndModules.hasModule("EXPORTPROTEUS");
		// With split invoices of 2, one prep charge line is made per cost center instead of one in
		// total.
		boolean split = customer.getSplitInvoices() == 2;
		// prep charges are free until the customer's active date plus its days without them
		Date endFreeDate = ABSUtil.getDatePlusDays(customer.getDateActive(), customer.getDaysNoPrepCharge());
		custInvGen.write_debugMessage(2, "End Free Date=" + endFreeDate);
		Group g = new Group();
		ArrayList<CostCenter> distinctCostCenters = new ArrayList<>();
		Map<Long, Double> costCenterAmounts = new LinkedHashMap<>();
		boolean priceNull = false;
		// The process business unit of the first issue is used for every prep charge line.
		BusinessUnit processBU = null;
		double billQty = 0;
		double amount = 0;
		for (Object o : issueLines) {
			IssueHistory ih = (IssueHistory) o;
			if (processBU == null) {
				processBU = ih.getProcessBusinessUnit();
			}
			// An issue without a reason code is looked up with reason id -1.
			IPOPrice poPrice = pdCustomerPrepCharge.getActualPrice(customer.getID(), invoiceHeader.getEndDate(),
					ih.getReasonCode() == null ? -1 : ih.getReasonCode().getID());
			// -999: no prep charge price
			double price = poPrice == null ? -999 : poPrice.getPrice();
			java.util.Date chargeDate = exportProteus ? ih.getInCircDate() : ih.getAssignDate();
			// Statuses 1 and 2 are never reclassified; only their price is set to 0 when none is
			// found.
			if (ih.getIssueStatus() == 1 || ih.getIssueStatus() == 2) {
				// these keep their status, and 0 as their price when there is none
				if (poPrice == null) {
					price = 0;
				}
			} else if (ih.getReasonCode() != null && !ih.getReasonCode().isAllowPrepCharges() && ih.getIssueStatus() == 0) {
				ih.setIssueStatus(3);
			} else if (ABSUtil.compareSQLDates(chargeDate, endFreeDate) < 0) {
				ih.setIssueStatus(4);
			} else if (poPrice == null) {
				ih.setIssueStatus(5);
			} else if (ih.getIssueStatus() == 5) {
				// An issue left at 5 earlier becomes billable again once a price is found.
				ih.setIssueStatus(0);
			}
			if (ih.getIssueStatus() == 3 && poPrice == null) {
				price = 0;
			}
			ih.setPrepCharge(price);
			// Without a price the amount is 0, even where the stored prep charge was set to 0
			// above.
			ih.setAmount(poPrice == null ? 0 : ABSUtil.round(price * ih.getQuantity(), decimals));
			custInvGen.write_debugMessage(6, "IssueHistoryID=" + ih.getID() + ", QTY=" + ih.getQuantity() + ", price=" + price + ", STATUS="
					+ ih.getIssueStatus() + ", ASSIGNDATE=" + chargeDate + " ON BusinessUnit_ID= " + processBU.getID());
			// only status 0 is billed
			if (ih.getIssueStatus() == 0) {
				// The cost center comes from the issue's distribution point.
				CostCenter cc = costCenterOf(ih.getDistributionPoint());
				ccrp.insertOrUpdateCostCenterReport(g.reportLines, cc, ABSUtil.getYearNumberOfWeek(chargeDate), ABSUtil.getWeekNumber(chargeDate),
						ih.getQuantity(), ih.getAmount());
				ccil.insertOrUpdateCostCenterInvoice(g.invoiceLines, cc, ih.getQuantity(), ih.getAmount(), 0, false);
				// the activities are booked in the week of the assignment
				insertOrUpdateInvoiceLineActivitiesPerProcBU(g.activities, ih.getProcessBusinessUnit(), split ? cc : null,
						ABSUtil.getYearNumberOfWeek(ih.getAssignDate()), ABSUtil.getWeekNumber(ih.getAssignDate()), ih.getQuantity(), ih.getAmount());
				amount += ih.getAmount();
				billQty += ih.getQuantity();
				// These per cost center sums become the amounts of the split lines.
				costCenterAmounts.merge(cc.getID(), ih.getAmount(), Double::sum);
				if (!containsCostCenter(distinctCostCenters, cc.getID())) {
					distinctCostCenters.add(cc);
				}
			}
			// One unpriced issue, billed or not, makes every prep charge line show -999 as its
			// price.
			if (price == -999) {
				priceNull = true;
			}
		}
		InvoiceLineType lineType = invoiceEntities.getInvoiceLineTypes().get(12);
		String description = getInvLineDescription(lineType, customer.getLanguage(), invoiceEntities.getPlantLanguage());
		// The line price is only 0 or -999; the amount always comes from the summed issue amounts.
		double linePrice = priceNull ? -999 : 0;
		if (!split) {
			// No line is made when the billed quantity sums to 0.
			if (billQty != 0) {
				createLine(invoiceHeader, "PREP CHARGE", description, billQty, amount, linePrice, processBU.getID(), 9, g.reportLines, g.invoiceLines,
						g.activities);
			}
		} else {
			// one line per cost center, of its quantity
			for (CostCenter costCenter : distinctCostCenters) {
				ArrayList<CostCenterReport> reportSplit = extractCostCenterReport(g.reportLines, costCenter.getID());
				double billQtySplit = ccrp.getTotalQuantityCostCenterReport(reportSplit);
				// A cost center whose report quantity sums to 0 gets no line.
				if (!reportSplit.isEmpty() && billQtySplit != 0) {
					createLine(invoiceHeader, "PREP CHARGE", description, billQtySplit, costCenterAmounts.get(costCenter.getID()), linePrice,
							processBU.getID(), 9, reportSplit,
							extractCostCenterInvoice(g.invoiceLines, costCenter.getID()), extractILA_basedOnCostCenter(g.activities, costCenter.getID()));
				}
			}
		}
	}

	private void createEmblemLines(InvoiceHeader invoiceHeader, ArrayList<?> emblemHistories) throws ServerArchipelException {
		Customer customer = invoiceHeader.getCustomer();
		int decimals = invoiceHeader.getCurrency().getInvoiceAmountDecimals();
		// emblem specification 1 or 3: one line per emblem type (1 company, 2 name, 3 other)
		boolean detailed = customer.getEmblemSpecification() == 3 || customer.getEmblemSpecification() == 1;
		// Stays 0 unless any emblem lacks a price; then every emblem line shows -999.
		double price = 0;
		// per emblem type, the billed histories per emblem charge
		ArrayList<Map<Double, ArrayList<EmblemHistory>>> prices = new ArrayList<>();
		ArrayList<Group> groupPerType = new ArrayList<>();
		// Four slots indexed directly by emblem type, 0 to 3.
		for (int i = 0; i < 4; i++) {
			prices.add(new LinkedHashMap<>());
			groupPerType.add(new Group());
		}
		Group all = new Group();
		int billQty = 0;
		double amount = 0;
		for (Object o : emblemHistories) {
			EmblemHistory eh = (EmblemHistory) o;
			EmblemTemplateLine etl;
			// Histories without a product or size are priced by their own template line; with
			// neither, they are skipped with a warning and get no amount.
			if (eh.getEmblemProduct() == null || eh.getSizeDefinition() == null) {
				if (eh.getEmblemTemplateLine() == null) {
					custInvGen.write_warningLOG("\t\tCustomer " + customer.getNumber() + ": Emblem History line is neither product nor emblem template !");
					continue;
				}
				// the template line is priced for this customer
				etl = eh.getEmblemTemplateLine();
			} else {
				// a template line of the emblem product and size, priced for this customer
				etl = new EmblemTemplateLine();
				if (eh.getEmblemTemplateLine() != null) {
					etl.setID(eh.getEmblemTemplateLine().getID());
				}
				etl.setProduct(new Product(eh.getEmblemProduct().getID()));
				etl.setSizeDefinition(eh.getSizeDefinition());
			}
			// Both branches end with a fresh template owned by this customer. In the first branch
			// this replaces the template on the history's own template line.
			etl.setEmblemTemplate(new EmblemTemplate());
			etl.getEmblemTemplate().setCustomer(customer);
			GenericPrice gp = pdPrices.findPrice(7, etl, invoiceHeader.getInvoiceDate());
			eh.setEmblemCharge(gp == null ? -999 : gp.getPrice());
			// -999: no emblem price
			if (eh.getEmblemCharge() == -999) {
				price = -999;
			}
			// Every history opens the entry for its charge, but only status 0 ones are listed. A
			// type with only unbilled histories therefore has entries, a zero amount, and no line.
			ArrayList<EmblemHistory> al = prices.get(eh.getEmblemType()).computeIfAbsent(eh.getEmblemCharge(), k -> new ArrayList<>());
			if (eh.getStatus() == 0) {
				al.add(eh);
			}
			eh.setAmount(eh.getEmblemCharge() == -999 ? 0 : ABSUtil.round(eh.getEmblemCharge() * eh.getQuantity(), decimals));
			// Unbilled histories still get an amount, but are neither booked nor counted.
			if (eh.getStatus() != 0) {
				continue;
			}
			// In detailed mode, type 0 gets no group, so its emblems are totalled but never booked
			// to cost centers or activities.
			Group g = detailed ? (eh.getEmblemType() >= 1 && eh.getEmblemType() <= 3 ? groupPerType.get(eh.getEmblemType()) : null) : all;
			if (g != null) {
				CostCenter cc = costCenterOf(eh.getDistributionPoint());
				int year = ABSUtil.getYearNumberOfWeek(eh.getIssueDate());
				int week = ABSUtil.getWeekNumber(eh.getIssueDate());
				ccrp.insertOrUpdateCostCenterReport(g.reportLines, cc, year, week, eh.getQuantity(), eh.getAmount());
				ccil.insertOrUpdateCostCenterInvoice(g.invoiceLines, cc, eh.getQuantity(), eh.getAmount(), 0, false);
				insertOrUpdateInvoiceLineActivitiesPerProcBU(g.activities, eh.getBusinessUnit(), null, year, week, eh.getQuantity(), eh.getAmount());
			}
			billQty += eh.getQuantity();
			amount += eh.getAmount();
		}
		InvoiceLineType lineType = invoiceEntities.getInvoiceLineTypes().get(12);
		long buID = session.getCurrentBusinessUnit().getID();
		if (detailed) {
			// Type 0 can get a line here; it has a null description and no cost center lists.
			for (int i = 0; i < 4; i++) {
				if (prices.get(i).isEmpty()) {
					continue;
				}
				int typeQty = 0;
				double typeAmount = 0;
				for (ArrayList<EmblemHistory> al : prices.get(i).values()) {
					for (EmblemHistory eh : al) {
						typeQty += eh.getQuantity();
						typeAmount += eh.getAmount();
					}
				}
				// a type without an amount gets no line
				if (ABSUtil.round(typeAmount, decimals) == 0) {
					continue;
				}
				String description = i == 3 ? res.getString("txtOtherEmblems") : i == 1 ? res.getString("txtCompanyEmblems")
						: i == 2 ? res.getString("txtNameEmblems") : null;
				Group g = groupPerType.get(i);
				createLine(invoiceHeader, "EMBLEM", description, typeQty, typeAmount, price, buID, 10, i == 0 ? null : g.reportLines,
						i == 0 ? null : g.invoiceLines, g.activities);
			}
		} else if (ABSUtil.round(amount, decimals) != 0) {
			// The single line covers every billed emblem of every type, type 0 included.
			createLine(invoiceHeader, "EMBLEM", getInvLineDescription(lineType, customer.getLanguage(), invoiceEntities.getPlantLanguage()), billQty,
					amount, price, buID, 10, all.reportLines, all.invoiceLines, all.activities);
		}
	}

	private void createLine(InvoiceHeader invoiceHeader, String code, String description, double billQty, double amount, double price,
			long processBU_ID, int subtype, ArrayList<CostCenterReport> reportLines, ArrayList<CostCenterInvoiceLine> invoiceLines,
			ArrayList<InvoiceLineActivity> activities) {
		// The amount is rounded here, so callers pass raw sums.
		InvoiceLineVarious invLine = createVariousInvoiceLine(invoiceEntities.getInvoiceLineTypes().get(12), invoiceHeader, code, description, billQty,
				0.0, 0.0, ABSUtil.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()), price, processBU_ID, "", 0, 0, 0, 0);
		invLine.setInvoiceLineSubType(subtype);
		invLine.setPrice(price);
		invLine.setLineNumber(invoiceEntities.getAndIncrementLastLineNumber());
		invLine.setAllCostCenterReportLines(reportLines);
		invLine.setAllCostCenterInvoiceLines(invoiceLines);
		// The activities are split out onto the line only when hasMoreBU holds for them.
		if (hasMoreBU(activities)) {
			createInvoiceLineActivitiesPerProcBU(activities, invLine);
		}
	}

	/**
	 * Linear scan by id; it keeps distinctCostCenters free of duplicates in first-seen order.
	 */
	private static boolean containsCostCenter(ArrayList<CostCenter> costCenters, long costCenterID) {
		for (CostCenter cc : costCenters) {
			if (cc.getID() == costCenterID) {
				return true;
			}
		}
		return false;
	}
}
