/*
 * Collects net weights for each of the customer's weighing categories and turns them into priced
 * product lines. createLines covers the periodical and direct invoices, and
 * doGenerateResidentialLines covers one client's delivery notes. Both fill a fresh Weights
 * accumulator for each category, keyed by budget code, and then hand it to createWeightLines.
 * createWeightLines rounds and prices the weights, makes one line per budget code and marks the
 * client delivery notes as invoiced. The clientInvoiceGenerator field is shared between these
 * paths. createLines clears it and the residential path sets it, and createWeightLines reads it to
 * decide where a line's temporary dummy ID comes from.
 */
package obvatia.bl.invgen.line;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import obvatia.bl.DescriptionObject;
import obvatia.bl.billing.CostCenterInvoiceLine;
import obvatia.bl.billing.CostCenterReport;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLineActivity;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.CustomerBudgetDefinition;
import obvatia.bl.customer.WeighingCategoryPerCustomer;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteContainer;
import obvatia.bl.delivery.WeighingTicket;
import obvatia.bl.delivery.WeighingTicketLine;
import obvatia.bl.invgen.InvoiceEntities;
import obvatia.bl.invgen.cust.AbstractCustomerInvoiceGenerator;
import obvatia.bl.invgen.cust.ClientInvoiceGenerator;
import obvatia.bl.invgen.cust.CustomerCollection;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.WeighingCategory;
import obvatia.bl.pwb.ClientDeliveryNote;
import obvatia.bl.pwb.ClientResident;
import obvatia.bl.pwb.InventoryCategory;
import obvatia.bl.session.AppServer;
import obvatia.dal.delivery.IPDWeighingTicketLine;
import obvatia.dal.pwb.IPDClient;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Weight lines, the old mechanism's createWEIGHTInvoiceLines and createRESIDENTIAL_WEIGHTInvoiceLines:
 * per weighing category of the customer, the net weights (gross less tare) of the weighing
 * tickets, of the delivery notes' containers and, for soil, of the client delivery notes, at the
 * category's weight price (type 5) and discount. Soil (type 3) takes invoice methods 2 and 4
 * (method 4: only tickets of origin 2, and the transfer delivery notes of origin 8), clean
 * (type 4) takes method 3 and adds the soil percentage. One line per budget code; a client's
 * weights are billed at least at its invoice category's minimum weight per note.
 */
@Service
@Scope("prototype")
public class InvoiceLineSoilClean_Weighing extends AbstractInvoiceLineGenerator {

	private static final long serialVersionUID = 1L;

	/**
	 * Resolves a client's distribution point and cost center, which are then written onto its
	 * client delivery notes.
	 */
	protected IPDClient pdClient;
	/**
	 * Loads the lines of weighing tickets that were collected without them, which happens on the
	 * direct-invoice path.
	 */
	protected IPDWeighingTicketLine pdWeighingTicketLine;

	/**
	 * Null on customer invoices. While it is set, line dummy IDs come from the client generator's
	 * counter instead of the line number.
	 */
	private ClientInvoiceGenerator clientInvoiceGenerator;

	public InvoiceLineSoilClean_Weighing() {
		super(3, 0);
	}

	/** the soil (flag true) or clean weights of the customer's tickets and notes */
	public void doGeneratePeriodicalLines(InvoiceHeader invoiceHeader, boolean soil) throws ServerArchipelException {
		// Only the periodical path passes true, so only periodical soil lines also take client
		// delivery notes.
		createLines(invoiceHeader, soil, true);
	}

	/**
	 * The soil and clean weights of a direct invoice: those of the tickets (with their lines) and of the delivery notes'
	 * containers, by the same rule; a direct invoice has no client delivery notes.
	 */
	@Override
	public void doGenerateDirectLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		// Soil runs before clean. Each call clears clientInvoiceGenerator and builds its own
		// weights.
		createLines(invoiceHeader, true, false);
		createLines(invoiceHeader, false, false);
	}

	private void createLines(InvoiceHeader invoiceHeader, boolean soil, boolean clientNotesToo) throws ServerArchipelException {
		// Cleared first so that a generator left over from an earlier residential run cannot
		// supply dummy IDs for customer lines.
		clientInvoiceGenerator = null;
		if (!isInvoiceLineTypeDefined(soil ? 3 : 4)) {
			return;
		}
		ArrayList<?> wCategPerCust = custInvGen.getInitialCollection(CustomerCollection.WEIGHINGCATEGORYPERCUSTOMER);
		if (wCategPerCust == null || wCategPerCust.isEmpty()) {
			return;
		}
		ArrayList<?> weighingTickets = custInvGen.getInitialCollection(soil ? CustomerCollection.SOILTICKET : CustomerCollection.CLEANTICKET);
		// Only the first ticket is checked; if its lines are null, all tickets are passed to
		// fillLinesToInvoice in one call.
		if (!clientNotesToo && weighingTickets != null && !weighingTickets.isEmpty()
				&& ((WeighingTicket) weighingTickets.get(0)).getWeighingTicketLines() == null) {
			// the route controls collect the tickets without their lines
			pdWeighingTicketLine.fillLinesToInvoice(weighingTickets, null);
		}
		ArrayList<?> deliveryNotes = custInvGen.getInitialCollection(CustomerCollection.DELIVERYNOTE);
		// Client delivery notes count only for soil on the periodical path; in every other case
		// the collection stays null and is skipped.
		ArrayList<?> cdnHeaders = soil && clientNotesToo ? custInvGen.getInitialCollection(CustomerCollection.CLIENTDELIVERYNOTE) : null;
		// The setting is read for the plant of the session's current business unit. When it is on,
		// soil ticket weights go into the week of the delivery date instead of the weighing date.
		boolean useDeliveryDate = soil && AppServer.getInstance().getBooleanSettingValue(session.getCurrentBusinessUnit().getPlant(), "CHARGESOILWGHTONDELDATE");
		for (Object o : wCategPerCust) {
			WeighingCategoryPerCustomer wcpc = (WeighingCategoryPerCustomer) o;
			// Soil accepts invoice methods 2 and 4 and clean accepts only method 3, so a category
			// with method 3 is skipped in the soil pass.
			if (soil ? wcpc.getInvoiceMethod() != 2 && wcpc.getInvoiceMethod() != 4 : wcpc.getInvoiceMethod() != 3) {
				continue;
			}
			custInvGen.write_debugMessage(2, "PROCESS " + wcpc.getWeighingCategory().getCode() + ", invoice method=" + wcpc.getInvoiceMethod());
			String budgetCode = getBudgetCode(wcpc, invoiceHeader);
			long categoryID = wcpc.getWeighingCategory().getID();
			Weights weights = new Weights();
			if (weighingTickets != null) {
				for (Object t : weighingTickets) {
					WeighingTicket wt = (WeighingTicket) t;
					// && binds tighter than ||, so origin 2 is required only under method 4. A
					// ticket that is inactive on its weighing date, or that has no lines, is
					// skipped under any method.
					if (wcpc.getInvoiceMethod() == 4 && wt.getOrigin() != 2 || !wcpc.isActive(wt.getWeighingDate()) || wt.getWeighingTicketLines() == null) {
						continue;
					}
					boolean used = false;
					for (Iterator<WeighingTicketLine> it = wt.getWeighingTicketLines().iterator(); it.hasNext();) {
						WeighingTicketLine wtLine = it.next();
						if (wtLine.getWeighingCategory().getID() != categoryID) {
							continue;
						}
						// A line without a distribution point takes the cost center of its
						// department.
						CostCenter cc = wtLine.getDistributionPoint() == null ? wtLine.getDepartment().getCostCenter() : costCenterOf(wtLine.getDistributionPoint());
						// Lines flagged as having no department budget go under the empty budget
						// code and therefore end up on a separate invoice line.
						weights.add(wtLine.isNoDepartmentBudget() ? "" : budgetCode, cc, useDeliveryDate ? wt.getDeliveryDate() : wt.getWeighingDate(),
								wtLine.getGrossWeight() - wtLine.getTareWeight(), wt.getProcessBU());
						// a ticket line is billed once
						it.remove();
						used = true;
					}
					// A ticket is recorded once per category it contributed to; addProcessed drops
					// repeats across categories.
					if (used) {
						addProcessed(soil ? invoiceEntities.getProcessedInvoiceEntities().getProcessedSoilTickets()
								: invoiceEntities.getProcessedInvoiceEntities().getProcessedCleanTickets(), wt);
					}
				}
			}
			// Clean always takes the containers of delivery notes, while soil takes them only for
			// method 4. The origin test below gives soil only origin 8 notes and gives clean every
			// other origin.
			if (deliveryNotes != null && (!soil || wcpc.getInvoiceMethod() == 4)) {
				for (Object p : deliveryNotes) {
					PackingNote pn = (PackingNote) p;
					// Free-of-charge notes, notes inactive on their delivery date and notes
					// without containers contribute nothing.
					boolean acceptPN = pn.getFreeOfChargeReason() == null && wcpc.isActive(pn.getDeliveryDate()) && pn.getAllPNContainers() != null
							&& !pn.getAllPNContainers().isEmpty() && (soil ? pn.getOrigin() == 8 : pn.getOrigin() != 8);
					if (!acceptPN) {
						continue;
					}
					for (Object c : pn.getAllPNContainers()) {
						PackingNoteContainer pnc = (PackingNoteContainer) c;
						// Containers without a weighing category are ignored.
						if (pnc.getWeighingCategory() != null && pnc.getWeighingCategory().getID() == categoryID) {
							weights.add(budgetCode, costCenterOf(pn.getDistributionPoint()), pn.getDeliveryDate(), pnc.getGrossWeight() - pnc.getTareWeight(),
									pn.getProcessBU());
						}
					}
				}
			}
			if (cdnHeaders != null) {
				for (Object c : cdnHeaders) {
					ClientDeliveryNote cdn = (ClientDeliveryNote) c;
					if (wcpc.isActive(cdn.getDeliveryDate()) && cdn.getWeighingCategory() != null && cdn.getWeighingCategory().getID() == categoryID) {
						// The note keeps this cost center, so later readers of the note see the
						// one it was billed under.
						cdn.setCostCenter(pdClient.getDipAndCC(cdn.getClient().getID()).getCostCenter());
						weights.add(budgetCode, cdn.getCostCenter(), cdn.getDeliveryDate(),
								cdn.getGrossWeight() - cdn.getTareWeight(), cdn.getProcessBU());
						// Notes are only collected here. They receive their line and price in
						// createWeightLines, and only if that method makes a line.
						weights.processedCDN.add(cdn);
					}
				}
			}
			// Soil lines are never raised by a percentage; clean lines use the category's soil
			// percentage.
			createWeightLines(invoiceHeader, invoiceEntities.getInvoiceLineTypes().get(soil ? 3 : 4), wcpc, soil ? 0 : wcpc.getSoilPercentage(),
					weights, null);
		}
	}

	/** the weights of the client's delivery notes (invoice method 2), on the client's invoice */
	public void doGenerateResidentialLines(AbstractCustomerInvoiceGenerator abstractCustomerInvoiceGenerator, ClientInvoiceGenerator clientInvoiceGenerator,
			InvoiceHeader invoiceHeader, InvoiceEntities invoiceEntities) throws ServerArchipelException {
		// invoiceEntities comes from the caller here, so this path does not rely on any earlier
		// setup of that field.
		this.clientInvoiceGenerator = clientInvoiceGenerator;
		this.invoiceEntities = invoiceEntities;
		ArrayList<?> wCategPerCust = abstractCustomerInvoiceGenerator.getInitialCollection(CustomerCollection.WEIGHINGCATEGORYPERCUSTOMER);
		ArrayList<?> cdnHeaders = clientInvoiceGenerator.getInvoiceParametersForClientDTO().getCdnHeaders();
		if (wCategPerCust == null || wCategPerCust.isEmpty() || cdnHeaders == null || cdnHeaders.isEmpty()) {
			return;
		}
		// Minimum billed weight per note, taken from the client's invoice category.
		double minInvAmtWeight = invoiceHeader.getInvoiceHeaderClient().getClient().getBillingInfo().getInvoiceCategory().getMinimumInvoiceWeight();
		// A nonzero setting bills each note in its batch's production week instead of its delivery
		// week.
		boolean basedOnIn = settingsAndModules.getIntSystemSetting("CLIENTINVOICEDBASEDON") != 0;
		InventoryCategory ic = null;
		Hashtable<?, ?> allInventoryCategory = invoiceEntities.getAllInventoryCategory();
		// The inventory category is looked up only for document type 3, with one of the two
		// modules, a non-empty category table and a resident client. The key is built from the
		// client category ID, 4 and -1.
		if (invoiceHeader.getDocumentType() == 3 && (custInvGen.hasModule("CAPPEDCLIENTINVOICES") || custInvGen.hasModule("CLIENTCEILINGAMOUNT"))
				&& allInventoryCategory != null && !allInventoryCategory.isEmpty()
				&& clientInvoiceGenerator.getInvoiceParametersForClientDTO().getClient() instanceof ClientResident) {
			ClientResident cr = (ClientResident) clientInvoiceGenerator.getInvoiceParametersForClientDTO().getClient();
			if (cr.getClientCategory() != null && cr.getClientCategory().getID() > 0) {
				ic = (InventoryCategory) allInventoryCategory.get("" + cr.getClientCategory().getID() + "*" + 4 + "*" + "-1");
			}
		}
		for (Object o : wCategPerCust) {
			WeighingCategoryPerCustomer wcpc = (WeighingCategoryPerCustomer) o;
			if (wcpc.getInvoiceMethod() != 2) {
				continue;
			}
			String budgetCode = getBudgetCode(wcpc, invoiceHeader);
			Weights weights = new Weights();
			for (Object c : cdnHeaders) {
				ClientDeliveryNote cdn = (ClientDeliveryNote) c;
				if (!wcpc.isActive(cdn.getDeliveryDate()) || cdn.getWeighingCategory() == null
						|| cdn.getWeighingCategory().getID() != wcpc.getWeighingCategory().getID()) {
					continue;
				}
				// Example: net 3.2 with a minimum of 5 bills 5, while the delivered quantity grows
				// by only 3.2.
				double netWeight = cdn.getGrossWeight() - cdn.getTareWeight();
				// a note is billed at least at the invoice category's minimum weight
				double billedWeight = Math.max(netWeight, minInvAmtWeight);
				CostCenter cc = pdClient.getDipAndCC(cdn.getClient().getID()).getCostCenter();
				cdn.setCostCenter(cc);
				Date date = cdn.getDeliveryDate();
				if (basedOnIn) {
					// the batch's production week
					weights.addInWeek(budgetCode, cc, cdn.getBatch().getYear(), cdn.getBatch().getWeek(), billedWeight, cdn.getProcessBU());
				} else {
					weights.add(budgetCode, cc, date, billedWeight, cdn.getProcessBU());
				}
				// deliveredQty starts at -1, and Math.max turns that into 0 before the first
				// addition. Notes of 3.2 and 2 give 3.2 and then 5.2. When no note matches it
				// stays -1, and createWeightLines then leaves the delivered quantity unset.
				weights.deliveredQty = Math.max(weights.deliveredQty, 0) + netWeight;
				weights.processedCDN.add(cdn);
				// Keeps the note with the latest delivery date. On equal dates the note seen first
				// stays.
				if (clientInvoiceGenerator.getLatestClientDeliveryNote() == null
						|| ABSUtil.compareSQLDates(clientInvoiceGenerator.getLatestClientDeliveryNote().getDeliveryDate(), date) < 0) {
					clientInvoiceGenerator.setLatestClientDeliveryNote(cdn);
				}
			}
			// Residential weights always go on a soil-type (3) line, with no soil percentage.
			createWeightLines(invoiceHeader, invoiceEntities.getInvoiceLineTypes().get(3), wcpc, 0, weights, ic);
		}
	}

	private static void addProcessed(ArrayList<WeighingTicket> processed, WeighingTicket wt) {
		// A null list is tolerated, and contains() keeps each ticket in the list only once.
		if (processed != null && !processed.contains(wt)) {
			processed.add(wt);
		}
	}

	/** the budget code of the category when its budget is used for invoicing on the invoice's end date, else "" */
	private String getBudgetCode(WeighingCategoryPerCustomer wcpc, InvoiceHeader invoiceHeader) {
		// Budget usage 2 is required. The budget must also cover the invoice end date, with both
		// ends inclusive, and be flagged for invoicing.
		if (wcpc.getBudgetUsage() == 2 && wcpc.getCustomerBudgetDef() != null) {
			CustomerBudgetDefinition budget = wcpc.getCustomerBudgetDef();
			if (ABSUtil.compareSQLDates(budget.getStartDate(), invoiceHeader.getEndDate()) <= 0
					&& ABSUtil.compareSQLDates(budget.getEndDate(), invoiceHeader.getEndDate()) >= 0 && budget.isUsedForInvoicing()) {
				return budget.getCode();
			}
		}
		return "";
	}

	/** the weights of one weighing category, per budget code, cost center and week */
	private class Weights {
		/**
		 * Insertion-ordered maps, so lines are made in the order each budget code first appeared.
		 */
		final Map<String, ArrayList<CostCenterReport>> ccrPerBudget = new LinkedHashMap<>();
		final Map<String, ArrayList<CostCenterInvoiceLine>> cciPerBudget = new LinkedHashMap<>();
		final Map<String, ArrayList<InvoiceLineActivity>> activitiesPerBudget = new LinkedHashMap<>();
		final ArrayList<ClientDeliveryNote> processedCDN = new ArrayList<>();
		/**
		 * The business unit of the first weight with a nonzero ID. Both -1 (unset) and 0 let a
		 * later weight replace it.
		 */
		long processBU_ID = -1;
		/** the net weight delivered to a client (its billed weight may be raised to the minimum), -1 when not counted */
		double deliveredQty = -1;

		void add(String budgetCode, CostCenter cc, Date date, double weight, BusinessUnit processBU) {
			// A date is reduced to its week-numbering year and week number, so weights from
			// different days of one week are merged.
			addInWeek(budgetCode, cc, ABSUtil.getYearNumberOfWeek(date), ABSUtil.getWeekNumber(date), weight, processBU);
		}

		void addInWeek(String budgetCode, CostCenter cc, int year, int week, double weight, BusinessUnit processBU) {
			ccrp.insertOrUpdateCostCenterReport(ccrPerBudget.computeIfAbsent(budgetCode, k -> new ArrayList<>()), cc, year, week, weight, 0);
			ccil.insertOrUpdateCostCenterInvoice(cciPerBudget.computeIfAbsent(budgetCode, k -> new ArrayList<>()), cc, weight, 0, 0, false);
			insertOrUpdateInvoiceLineActivitiesPerProcBU(activitiesPerBudget.computeIfAbsent(budgetCode, k -> new ArrayList<>()), processBU, null, year, week,
					weight, 0);
			if (processBU_ID == -1 || processBU_ID == 0) {
				processBU_ID = processBU.getID();
			}
		}
	}

	/**
	 * One line per budget code: the weights rounded to the category's decimals and raised by the
	 * soil percentage, at the price less the discount (a net price when NETPRICEONINVOICE).
	 */
	private void createWeightLines(InvoiceHeader invoiceHeader, InvoiceLineType lineType, WeighingCategoryPerCustomer wcpc, double soilPerc,
			Weights weights, InventoryCategory ic) throws ServerArchipelException {
		// Without any weight no line is made, and no price is looked up.
		if (weights.ccrPerBudget.isEmpty()) {
			return;
		}
		// The price and discount at the invoice end date are cached on the category; the discount
		// is loaded only together with a missing price.
		if (wcpc.getCurrentPrice(5) == null) {
			wcpc.setCurrentPrice(5, pdPrices.findPrice(5, wcpc, invoiceHeader.getEndDate()));
			wcpc.setCurrentDiscount(5, pdPrices.findDiscount(5, wcpc, invoiceHeader.getEndDate()));
		}
		WeighingCategory wCategory = wcpc.getWeighingCategory();
		// -999 means no price. Amounts are then left as they are and the line amount becomes 0.
		double price = wcpc.getCurrentPrice(5) == null ? -999 : wcpc.getCurrentPriceValue(5);
		double discount = wcpc.getCurrentDiscountValue(5);
		// Example: price 2.00 with a 10% discount becomes a net price of 1.80 with discount 0, so
		// the discount is not applied twice.
		if (settingsAndModules.isNETPRICEONINVOICE() && price != -999) {
			price = ABSUtil.round(price * (100 - discount) / 100, invoiceHeader.getCustomer().getCurrency().getDecimals());
			discount = 0;
		}
		int amountDecimals = invoiceHeader.getCurrency().getInvoiceAmountDecimals();
		// Registration-unit decimals apply only for weighting use 1 with a unit; otherwise the
		// system's weight decimals apply.
		int decimals = wCategory.getWeightingUse() == 1 && wCategory.getRegistrationUnit() != null ? wCategory.getRegistrationUnit().getDecimals()
				: settingsAndModules.getWeightDecimals();
		// Falls back from the customer's language to the plant's language, and then to the
		// category code.
		DescriptionObject dObj = wCategory.getDescription(invoiceHeader.getCustomer().getLanguage());
		if (dObj == null) {
			dObj = wCategory.getDescription(invoiceEntities.getPlantLanguage());
		}
		String description = dObj != null ? dObj.getDescription() : wCategory.getCode();
		for (Map.Entry<String, ArrayList<CostCenterReport>> e : weights.ccrPerBudget.entrySet()) {
			double quantity = 0;
			// The total adds the rounded weights before the percentage and is raised once at the
			// end. Each report line is raised on its own. With 5% and decimals 2, weights of
			// 100.004 and 50 give report quantities of 105 and 52.5 and a total of 157.5.
			for (CostCenterReport r : e.getValue()) {
				r.setQuantity(ABSUtil.round(r.getQuantity(), decimals));
				quantity += r.getQuantity();
				r.setQuantity(ABSUtil.round(r.getQuantity() * (100 + soilPerc) / 100, decimals));
				if (price != -999) {
					// Example: price 2, quantity 105 and discount 10 give 2 × 105 × 90 / 100 =
					// 189.
					r.setAmount(ABSUtil.round(price * r.getQuantity() * (100 - discount) / 100, amountDecimals));
				}
			}
			double amount = 0;
			// Invoice-line quantities are raised without being rounded first. Their amounts are
			// summed to form the line amount.
			for (CostCenterInvoiceLine l : weights.cciPerBudget.get(e.getKey())) {
				l.setQuantity(ABSUtil.round(l.getQuantity() * (100 + soilPerc) / 100, decimals));
				if (price != -999) {
					l.setAmount(ABSUtil.round(price * l.getQuantity() * (100 - discount) / 100, amountDecimals));
				}
				amount += l.getAmount();
			}
			quantity = ABSUtil.round(quantity * (100 + soilPerc) / 100, decimals);
			InvoiceLineProduct invLine = createProductInvoiceLine(lineType, invoiceHeader, null, null, null, wCategory.getCode(), description, 0, 0, price,
					discount, quantity, 0, 0, price == -999 ? 0 : amount, weights.processBU_ID, invoiceEntities.getAndIncrementLastLineNumber(), "", null, 0, 0);
			invLine.setWeighingCategory(wCategory);
			invLine.setBudgetCode(e.getKey());
			if (weights.deliveredQty >= 0) {
				invLine.setDeliveredQty(ABSUtil.round(weights.deliveredQty, decimals));
			}
			invLine.setAllCostCenterReportLines(e.getValue());
			invLine.setAllCostCenterInvoiceLines(weights.cciPerBudget.get(e.getKey()));
			// Client invoices number lines through the client generator's counter; other invoices
			// reuse the line number.
			invLine.setTemporarDummyID(clientInvoiceGenerator != null ? clientInvoiceGenerator.incrementCrtTemporarDummyID() : invLine.getLineNumber());
			if (ic != null) {
				invLine.setInventoryCategoryCode(ic.getCategoryCode());
				invLine.setInventoryCategoryID(ic.getID());
			}
			ArrayList<InvoiceLineActivity> activities = weights.activitiesPerBudget.get(e.getKey());
			// Activities are priced per unit after the discount, with two extra decimals and a
			// price factor of 1.
			processInvoiceLineActivitiesPerProc(activities, price == -999 ? 0 : price * (100 - discount) / 100, 0, amountDecimals + 2, 1);
			if (hasMoreBU(activities)) {
				createInvoiceLineActivitiesPerProcBU(activities, invLine);
			}
			// the client delivery notes take the line and the weight price, and are invoiced with it
			ArrayList<ClientDeliveryNote> processed = invoiceEntities.getProcessedInvoiceEntities().getProcessedCDN();
			// Each collected note is linked to this line and its weight price, and is added to the
			// processed list only once.
			for (ClientDeliveryNote cdn : weights.processedCDN) {
				cdn.setInvoiceLine(invLine);
				cdn.setWeightPrice(price);
				if (!processed.contains(cdn)) {
					processed.add(cdn);
				}
			}
		}
	}
}
