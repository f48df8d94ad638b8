/*
 * Builds residential label invoice lines either for a client's invoice (doGenerateDirectLines) or
 * for the customer's own invoice (doGeneratePeriodicalLines). Both entry points feed
 * createResidentialLabelLines. For each distinct label layout, it prices every label of that
 * layout and adds its quantity to one of three kinds (charge, no charge, patching) through add.
 * createLinesPerCostCenter then turns each non-empty kind into lines via createLine. linkLabels
 * attaches the charge and no-charge labels to their lines and records every such label as
 * processed. The clientInvoiceGenerator field, set by whichever entry point runs, decides how
 * createLine numbers the lines.
 */
package obvatia.bl.invgen.line;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Hashtable;

import obvatia.bl.applicationaccess.PrintQueueResidentialItem;
import obvatia.bl.billing.CostCenterInvoiceLine;
import obvatia.bl.billing.CostCenterReport;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineActivity;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.pwb.ClientResident;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.garment.IPOPrice;
import obvatia.bl.pwb.InventoryCategory;
import obvatia.bl.garment.LabelLayout;
import obvatia.bl.invgen.cust.AbstractCustomerInvoiceGenerator;
import obvatia.bl.invgen.cust.ClientCollection;
import obvatia.bl.invgen.cust.ClientInvoiceGenerator;
import obvatia.bl.invgen.cust.CustomerCollection;
import obvatia.dal.pwb.IPDClient;
import obvatia.dal.customer.IPDCustomerLabelLayoutPrice;
import obvatia.dal.garment.IPDLabelLayoutPrice;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Residential label lines (type 27), the old mechanism's createRESIDENTIAL_LABELInvoiceLines: per
 * label layout of the residential print queue, the chargeable labels (subtype 31) at the
 * customer's label price (type 3) or else the layout's price, the labels without charge (32) at
 * 0 and the patched labels (33) at the customer's patching price (type 5); one line per cost
 * center of the clients' distribution points when the customer splits per cost center. The
 * labels are linked to their lines and kept as processed.
 */
@Service
@Scope("prototype")
public class InvoiceLineResidentialLabels extends AbstractInvoiceLineGenerator {

	private static final long serialVersionUID = 1L;

	/**
	 * These look up the customer's label prices (types 3 and 5), a layout's own price, and a
	 * client's distribution point with its cost center.
	 */
	protected IPDCustomerLabelLayoutPrice pdCustomerLabelLayoutPrice;
	protected IPDLabelLayoutPrice pdLabelLayoutPrice;
	protected IPDClient pdClient;

	/** the client invoice being made, null for the customer's own invoice */
	private ClientInvoiceGenerator clientInvoiceGenerator;

	public InvoiceLineResidentialLabels() {
		super(27, 0);
	}

	/** the labels of the client's delivery notes, on the client's invoice */
	public void doGenerateDirectLines(AbstractCustomerInvoiceGenerator abstractCustomerInvoiceGenerator, ClientInvoiceGenerator clientInvoiceGenerator,
			InvoiceHeader invoiceHeader) throws ServerArchipelException {
		// The line type check goes through the customer generator passed in, not this generator's
		// own.
		if (!abstractCustomerInvoiceGenerator.isInvoiceLineTypeDefined(27)) {
			return;
		}
		// Stored so that createLine numbers the lines through the client generator.
		this.clientInvoiceGenerator = clientInvoiceGenerator;
		long clientCategoryID = 0;
		if (clientInvoiceGenerator.getInvoiceParametersForClientDTO().getClient() instanceof ClientResident) {
			ClientResident cr = (ClientResident) clientInvoiceGenerator.getInvoiceParametersForClientDTO().getClient();
			clientCategoryID = cr.getClientCategory() != null ? cr.getClientCategory().getID() : 0;
		}
		createResidentialLabelLines(invoiceHeader, clientInvoiceGenerator.collect(ClientCollection.PRINTQUEUERESIDENTIAL), clientCategoryID);
	}

	/** the labels of the customer's residential print queue, on the customer's invoice */
	public void doGeneratePeriodicalLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		if (!isInvoiceLineTypeDefined(27)) {
			return;
		}
		// Cleared so that an earlier client call on this instance does not make the customer's
		// lines use the client's numbering.
		this.clientInvoiceGenerator = null;
		createResidentialLabelLines(invoiceHeader, custInvGen.getInitialCollection(CustomerCollection.PRINTRESIDENTIALLABELS), 0);
	}

	private void createResidentialLabelLines(InvoiceHeader invoiceHeader, java.util.List<?> printLabelLines, long clientCategoryID)
			throws ServerArchipelException {
		if (printLabelLines == null || printLabelLines.isEmpty()) {
			return;
		}
		boolean splitPerCostCenter = invoiceHeader.getCustomer().getSplitInvoices() == 2;
		// Either module enables the inventory category lookup on document type 3.
		boolean cappedClientInvoice = custInvGen.hasModule("CAPPEDCLIENTINVOICES") || custInvGen.hasModule("CLIENTCEILINGAMOUNT");
		ArrayList<CostCenter> distinctCostCenters = new ArrayList<>();
		// Layouts are made distinct with contains, so by the layout's equals, in first-seen order.
		ArrayList<LabelLayout> labelLayouts = new ArrayList<>();
		for (Object o : printLabelLines) {
			PrintQueueResidentialItem pqri = (PrintQueueResidentialItem) o;
			if (!labelLayouts.contains(pqri.getLabelLayout())) {
				labelLayouts.add(pqri.getLabelLayout());
			}
		}
		IPOPrice poPrice = pdCustomerLabelLayoutPrice.getActualPrice(invoiceHeader.getCustomer().getID(), invoiceHeader.getEndDate(), 3);
		if (poPrice == null) {
			custInvGen.write_debugMessage(2, "CustomerLabelLayoutPrice not defined for PWB");
		}
		IPOPrice poPricePatching = pdCustomerLabelLayoutPrice.getActualPrice(invoiceHeader.getCustomer().getID(), invoiceHeader.getEndDate(), 5);
		if (poPricePatching == null) {
			custInvGen.write_debugMessage(2, "CustomerLabelLayoutPrice not defined for patching PWB");
		}
		double pricePatching = poPricePatching == null ? -999D : poPricePatching.getPrice();
		int decimals = invoiceHeader.getCurrency().getInvoiceAmountDecimals();
		// Every layout rescans all labels and keeps only its own. The cost center list, however,
		// is shared across layouts.
		for (LabelLayout ll : labelLayouts) {
			IPOPrice cpoPrice = poPrice != null ? poPrice : pdLabelLayoutPrice.getActualPrice(ll.getID(), invoiceHeader.getEndDate());
			if (cpoPrice == null) {
				custInvGen.write_debugMessage(2, "LabelLayoutPrice not defined for label layout " + ll.getCode());
			}
			double price = cpoPrice == null ? -999D : cpoPrice.getPrice();
			// per kind: 0 charge, 1 no charge, 2 patching
			ArrayList<ArrayList<CostCenterReport>> ccr = new ArrayList<>();
			ArrayList<ArrayList<CostCenterInvoiceLine>> cci = new ArrayList<>();
			ArrayList<ArrayList<InvoiceLineActivity>> ila = new ArrayList<>();
			// Holds the business unit of the first label of each kind, with -1 until one is seen.
			long[] processBU_ID = { -1L, -1L, -1L };
			for (int i = 0; i < 3; i++) {
				ccr.add(new ArrayList<>());
				cci.add(new ArrayList<>());
				ila.add(new ArrayList<>());
			}
			ArrayList<PrintQueueResidentialItem> processedCharge = new ArrayList<>();
			ArrayList<PrintQueueResidentialItem> processedNoCharge = new ArrayList<>();
			// Reset per layout, so the inventory category is looked up at most once for each
			// layout.
			InventoryCategory ic = null;
			for (Object o : printLabelLines) {
				PrintQueueResidentialItem printQueue = (PrintQueueResidentialItem) o;
				if (printQueue.getLabelLayout().getID() != ll.getID()) {
					continue;
				}
				// Labels without charge end at price 0. Chargeable labels take the layout price,
				// or null when it is -999.
				printQueue.setPrice(0D);
				if (printQueue.isChargeable()) {
					printQueue.setPrice(price == -999D ? null : Double.valueOf(price));
				}
				// The cost center is taken from the client's distribution point and kept on the
				// label, because linkLabels matches lines by it.
				CostCenter cc = pdClient.getDipAndCC(printQueue.getClient().getID()).getCostCenter();
				printQueue.setCostCenter(cc);
				if (distinctCostCenters.stream().noneMatch(c -> c.getID() == cc.getID())) {
					distinctCostCenters.add(cc);
				}
				Hashtable<?, ?> allInventoryCategory = invoiceEntities.getAllInventoryCategory();
				if (invoiceHeader.getDocumentType() == 3 && cappedClientInvoice && allInventoryCategory != null && !allInventoryCategory.isEmpty()
						&& ic == null && clientCategoryID > 0) {
					// The key is built from the client category with two fixed parts. A missing
					// entry leaves ic null, so the lookup is retried on the next label.
					ic = (InventoryCategory) allInventoryCategory.get("" + clientCategoryID + "*" + 2 + "*-1");
				}
				Date date = new Date(printQueue.getCreationDate().getTime());
				add(printQueue.isChargeable() ? 0 : 1, ccr, cci, ila, processBU_ID, printQueue, cc, date, splitPerCostCenter);
				// A patched label counts twice: once in its charge or no-charge kind, and once in
				// the patching kind.
				if (printQueue.getPatching() == 1) {
					add(2, ccr, cci, ila, processBU_ID, printQueue, cc, date, splitPerCostCenter);
					printQueue.setPatchPrice(pricePatching == -999D ? null : Double.valueOf(pricePatching));
				}
				// The label's amount is its price plus its patch price, with nulls taken as 0. For
				// example, 1.20 plus 0.80 gives 2.00.
				printQueue.setAmount(ABSUtil.round((printQueue.getPrice() == null ? 0D : printQueue.getPrice())
						+ (printQueue.getPatchPrice() == null ? 0D : printQueue.getPatchPrice()), decimals));
				(printQueue.isChargeable() ? processedCharge : processedNoCharge).add(printQueue);
			}
			// Without chargeable labels this stays null, and linkLabels still records those labels
			// as processed without a line.
			ArrayList<InvoiceLine> invLinesCharge = ccr.get(0).isEmpty() ? null
					: createLinesPerCostCenter(invoiceHeader, distinctCostCenters, ll, price, ccr.get(0), cci.get(0), ila.get(0), ic, processBU_ID[0], 31);
			linkLabels(processedCharge, invLinesCharge);
			if (!ccr.get(2).isEmpty()) {
				// Patching lines are built, but no label is linked to them.
				createLinesPerCostCenter(invoiceHeader, distinctCostCenters, ll, pricePatching, ccr.get(2), cci.get(2), ila.get(2), ic, processBU_ID[2], 33);
			}
			// No-charge lines are built at price 0.
			ArrayList<InvoiceLine> invLinesNoCharge = ccr.get(1).isEmpty() ? null
					: createLinesPerCostCenter(invoiceHeader, distinctCostCenters, ll, 0D, ccr.get(1), cci.get(1), ila.get(1), ic, processBU_ID[1], 32);
			linkLabels(processedNoCharge, invLinesNoCharge);
		}
	}

	private void add(int kind, ArrayList<ArrayList<CostCenterReport>> ccr, ArrayList<ArrayList<CostCenterInvoiceLine>> cci,
			ArrayList<ArrayList<InvoiceLineActivity>> ila, long[] processBU_ID, PrintQueueResidentialItem printQueue, CostCenter cc, Date date,
			boolean splitPerCostCenter) {
		int year = ABSUtil.getYearNumberOfWeek(date);
		int week = ABSUtil.getWeekNumber(date);
		// Only quantities are recorded here, with amount 0. createLine derives the amounts from
		// the price.
		ccrp.insertOrUpdateCostCenterReport(ccr.get(kind), cc, year, week, printQueue.getQuantity(), 0);
		ccil.insertOrUpdateCostCenterInvoice(cci.get(kind), cc, printQueue.getQuantity());
		// The first label of each kind decides the business unit that processes that kind's lines.
		if (processBU_ID[kind] == -1) {
			processBU_ID[kind] = printQueue.getBusinessUnit().getID();
		}
		insertOrUpdateInvoiceLineActivitiesPerProcBU(ila.get(kind), printQueue.getBusinessUnit(), splitPerCostCenter ? cc : null, year, week,
				printQueue.getQuantity(), 0);
	}

	/** links each label to its line (the one line, else the line of its cost center) and keeps it as processed */
	private void linkLabels(ArrayList<PrintQueueResidentialItem> processed, ArrayList<InvoiceLine> invLines) {
		for (PrintQueueResidentialItem pqr : processed) {
			if (invLines != null && !invLines.isEmpty()) {
				// With one line, every label goes to it. With several, a label goes to the line
				// whose first cost center invoice line has the label's cost center ID, else to
				// none.
				if (invLines.size() == 1) {
					pqr.setInvoiceLine(invLines.get(0));
				} else {
					pqr.setInvoiceLine(invLines.stream().filter(s -> s.getAllCostCenterInvoiceLines() != null && !s.getAllCostCenterInvoiceLines().isEmpty()
							&& ((CostCenterInvoiceLine) s.getAllCostCenterInvoiceLines().get(0)).getCostCenter() != null && pqr.getCostCenter() != null
							&& ((CostCenterInvoiceLine) s.getAllCostCenterInvoiceLines().get(0)).getCostCenter().getID() == pqr.getCostCenter().getID())
							.findFirst().orElse(null));
				}
			}
			// Every label is recorded as processed, whether or not it got a line.
			invoiceEntities.getProcessedInvoiceEntities().getProcessedLabelResidential().add(pqr);
		}
	}

	/** one line for all cost centers, or one per cost center when the customer splits per cost center */
	private ArrayList<InvoiceLine> createLinesPerCostCenter(InvoiceHeader invoiceHeader, ArrayList<CostCenter> distinctCostCenters, LabelLayout ll,
			double price, ArrayList<CostCenterReport> ccr, ArrayList<CostCenterInvoiceLine> cci, ArrayList<InvoiceLineActivity> ila,
			InventoryCategory ic, long processBU_ID, int subType) {
		ArrayList<InvoiceLine> invLines = new ArrayList<>();
		// Without a split this returns null when no line was made. With a split it may return an
		// empty list, and linkLabels accepts both.
		if (invoiceHeader.getCustomer().getSplitInvoices() != 2) {
			InvoiceLine invLine = createLine(invoiceHeader, ccr, cci, ila, ic, price, processBU_ID, ll, subType);
			if (invLine != null) {
				invLines.add(invLine);
			}
			return invLines.isEmpty() ? null : invLines;
		}
		for (CostCenter costCenter : distinctCostCenters) {
			ArrayList<CostCenterReport> ccrSplit = extractCostCenterReport(ccr, costCenter.getID());
			ArrayList<CostCenterInvoiceLine> cciSplit = extractCostCenterInvoice(cci, costCenter.getID());
			// A cost center with no entry in this kind gives no line.
			if (ccrSplit.isEmpty() || cciSplit.isEmpty()) {
				continue;
			}
			InvoiceLine invLine = createLine(invoiceHeader, ccrSplit, cciSplit, extractILA_basedOnCostCenter(ila, costCenter.getID()), ic, price,
					processBU_ID, ll, subType);
			if (invLine != null) {
				invLines.add(invLine);
			}
		}
		return invLines;
	}

	private InvoiceLine createLine(InvoiceHeader invoiceHeader, ArrayList<CostCenterReport> ccr, ArrayList<CostCenterInvoiceLine> cci,
			ArrayList<InvoiceLineActivity> ila, InventoryCategory ic, double price, long processBU_ID, LabelLayout ll, int subType) {
		int decimals = invoiceHeader.getCurrency().getInvoiceAmountDecimals();
		// The quantity and amount come from the cost center helpers applied with the line's price,
		// and the quantity is truncated to int.
		int billQty = (int) ccrp.processCostCenterReport(ccr, price, 0, decimals + 2, 1);
		double amount = ccil.processCostCenterInvoice(cci, price, 0, decimals + 2, 1, 1);
		// A zero quantity gives null, which the callers skip.
		if (billQty == 0) {
			return null;
		}
		InvoiceLineType lineType = invoiceEntities.getInvoiceLineTypes().get(27);
		// The line's code is the label layout's code, and its description comes from line type 27
		// in the customer's language.
		InvoiceLine invLine = createVariousInvoiceLine(lineType, invoiceHeader, ll.getCode(),
				getInvLineDescription(lineType, invoiceHeader.getCustomer().getLanguage(), invoiceEntities.getPlantLanguage()), billQty, 0, 0, amount,
				price, processBU_ID, "", 0, 0, 0, 0);
		invLine.setLineNumber(invoiceEntities.getAndIncrementLastLineNumber());
		invLine.setInvoiceLineSubType(subType);
		invLine.setPrice(price);
		invLine.setAllCostCenterReportLines(ccr);
		invLine.setAllCostCenterInvoiceLines(cci);
		if (hasMoreBU(ila)) {
			createInvoiceLineActivitiesPerProcBU(ila, invLine);
		}
		// the client invoice numbers its lines for the split; the customer's invoice uses the line number
		invLine.setTemporarDummyID(clientInvoiceGenerator != null ? clientInvoiceGenerator.incrementCrtTemporarDummyID() : invLine.getLineNumber());
		// The inventory category is set only when one was found for a capped client invoice.
		if (ic != null) {
			invLine.setInventoryCategoryCode(ic.getCategoryCode());
			invLine.setInventoryCategoryID(ic.getID());
		}
		return invLine;
	}
}
