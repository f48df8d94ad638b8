/*
 * Turns client delivery note lines into wash (type 26) or sales (type 5) invoice lines, on either
 * a client's invoice or the customer's own. Both client entry points go through createClientLines,
 * which fills the instance fields (generator, entities, client category, sales flag) before
 * createResidentialWashLines runs. That method loads the price and discount lists into fields used
 * by dummyPLPC, walks the customer's product list, and then sweeps the delivery lines no list line
 * took. createResidentialWashLine removes each delivery line it invoices from the shared working
 * list, so every delivery line lands on at most one invoice line.
 */
package obvatia.bl.invgen.line;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import obvatia.bl.billing.CostCenterInvoiceLine;
import obvatia.bl.billing.CostCenterReport;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLineActivity;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.CustomerBudgetDefinition;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.PLPCDistribPointNoBudget;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.invgen.InvoiceEntities;
import obvatia.bl.invgen.cust.ClientInvoiceGenerator;
import obvatia.bl.invgen.cust.CustomerCollection;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.pwb.ClientDeliveryNoteLine;
import obvatia.bl.pwb.ClientResident;
import obvatia.bl.pwb.InventoryCategory;
import obvatia.dal.pwb.IPDClient;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Residential wash lines (type 26), the old mechanism's createRESIDENTIAL_WASHInvoiceLines and its
 * client twin: the pieces of the client delivery notes (out, or in when CLIENTINVOICEDBASEDON is
 * set) per line of the customer's product list that invoices residential wash, at its wash price
 * (price type 4 with price usage 1, else 1) and discount; a list line of every size ("*") is
 * priced per delivered size. Pieces of products that are not in the list follow at the wash price
 * lists' prices. Lines are split per budget code when the list line's budget is used for
 * invoicing. The delivery note lines are linked to their lines and kept as processed. The
 * residential sales lines (type 5, the old mechanism's createSALES_Client_InvoiceLines) follow
 * the same rule at the sales prices (price type 4), for the sales merchandise (type 3).
 */
@Service
@Scope("prototype")
public class InvoiceLineResidentialWash extends AbstractInvoiceLineGenerator {

	private static final long serialVersionUID = 1L;

	/**
	 * Gives the distribution point and its cost center for a delivery note's client.
	 */
	protected IPDClient pdClient;

	/**
	 * Null on the customer's invoice; decides where temporary ids come from and whether the latest
	 * delivery note is tracked.
	 */
	private ClientInvoiceGenerator clientInvoiceGenerator;
	/**
	 * Zero when the client is not resident or has no category, which stops setInventoryCategory
	 * from doing anything.
	 */
	private long clientCategoryID;
	/**
	 * Loaded at the start of each createResidentialWashLines run; dummyPLPC and the
	 * unlisted-products loop price from these.
	 */
	private ArrayList<?> wPriceLists;
	/**
	 * Loaded with the false flag, alongside the price lists above.
	 */
	private ArrayList<?> wDiscountLists;
	/** residential sales (line type 5, price type 4) instead of residential wash */
	private boolean sales;

	public InvoiceLineResidentialWash() {
		super(26, 0);
	}

	/** the pieces of the client's delivery notes, on the client's invoice */
	public void doGenerateDirectLines(ClientInvoiceGenerator clientInvoiceGenerator, InvoiceHeader invoiceHeader, InvoiceEntities invoiceEntities)
			throws ServerArchipelException {
		createClientLines(clientInvoiceGenerator, invoiceHeader, invoiceEntities, false);
	}

	private void createClientLines(ClientInvoiceGenerator clientInvoiceGenerator, InvoiceHeader invoiceHeader, InvoiceEntities invoiceEntities,
			boolean sales) throws ServerArchipelException {
		// Kept in fields because the line builders and setInventoryCategory read them rather than
		// taking parameters.
		this.clientInvoiceGenerator = clientInvoiceGenerator;
		this.invoiceEntities = invoiceEntities;
		// Reset on every call so a category from an earlier call on this instance is not reused.
		clientCategoryID = 0;
		if (clientInvoiceGenerator.getInvoiceParametersForClientDTO().getClient() instanceof ClientResident) {
			ClientResident cr = (ClientResident) clientInvoiceGenerator.getInvoiceParametersForClientDTO().getClient();
			clientCategoryID = cr.getClientCategory() != null ? cr.getClientCategory().getID() : 0;
		}
		this.sales = sales;
		createResidentialWashLines(invoiceHeader, clientInvoiceGenerator.getInvoiceParametersForClientDTO().getCdnLines());
	}

	/** the sales of the client's delivery notes, on the client's invoice (for InvoiceLineSales) */
	public void doGenerateResidentialSalesLines(ClientInvoiceGenerator clientInvoiceGenerator, InvoiceHeader invoiceHeader, InvoiceEntities invoiceEntities)
			throws ServerArchipelException {
		createClientLines(clientInvoiceGenerator, invoiceHeader, invoiceEntities, true);
	}

	/** the pieces of the customer's client delivery notes, on the customer's invoice */
	public void doGeneratePeriodicalLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		// Customer invoice: no client generator and no client category, so inventory categories
		// are never set, and always wash rather than sales.
		clientInvoiceGenerator = null;
		clientCategoryID = 0;
		sales = false;
		createResidentialWashLines(invoiceHeader, custInvGen.getInitialCollection(CustomerCollection.CLIENTDELIVERYNOTELINES));
	}

	private void createResidentialWashLines(InvoiceHeader invoiceHeader, List<?> lines) throws ServerArchipelException {
		// Line type and price type both follow the sales flag: 5 and 4 for sales, 26 and 1 for
		// wash.
		int lineTypeID = sales ? 5 : 26;
		int priceType = sales ? 4 : 1;
		if (!custInvGen.isInvoiceLineTypeDefined(lineTypeID)) {
			return;
		}
		ArrayList<?> plpcLines = custInvGen.getInitialCollection(CustomerCollection.PLPC);
		// Without list lines or delivery lines there is nothing to match.
		if (plpcLines == null || plpcLines.isEmpty() || lines == null || lines.isEmpty()) {
			return;
		}
		// the lines left to invoice: each line goes on one invoice line
		ArrayList<ClientDeliveryNoteLine> cdnLines = new ArrayList<>();
		// Working copy: invoiced lines are removed from it, while the given collection keeps its
		// elements.
		for (Object o : lines) {
			cdnLines.add((ClientDeliveryNoteLine) o);
		}
		// The true flag yields the price lists and false the discount lists, both for this price
		// type and end date.
		wPriceLists = pdPrices.getAllActivePriceLists(invoiceHeader.getCustomer(), priceType, invoiceHeader.getEndDate(), true);
		wDiscountLists = pdPrices.getAllActivePriceLists(invoiceHeader.getCustomer(), priceType, invoiceHeader.getEndDate(), false);
		for (Object p : plpcLines) {
			ProductListPerCustomer plpc = (ProductListPerCustomer) p;
			// List lines that do not invoice this line type are skipped, and their delivery lines
			// fall through to the unlisted loop.
			if (!plpc.shouldInvoice(lineTypeID, 0)) {
				continue;
			}
			loggingPLPCDetails(invoiceHeader, plpc);
			// One dummy line per distinct delivered size of the product and finishing method; e.g.
			// sizes M, L, M give dummies M and L. The dummies run first, and they take those
			// delivery lines before the "*" line itself is processed.
			if ("*".equals(plpc.getSizeDefinition().getCode())) {
				// a line of every size is priced per delivered size
				ArrayList<SizeDefinition> sizes = new ArrayList<>();
				for (ClientDeliveryNoteLine cdnl : cdnLines) {
					if (cdnl.getProduct().getID() == plpc.getProduct().getID() && cdnl.getFinishingMethod().getID() == plpc.getFinishingMethod().getID()
							&& cdnl.getSizeDefinition() != null && sizes.stream().noneMatch(s -> s.getID() == cdnl.getSizeDefinition().getID())) {
						sizes.add(cdnl.getSizeDefinition());
					}
				}
				for (SizeDefinition size : sizes) {
					ProductListPerCustomer dummy = dummyPLPC(invoiceHeader, plpc, size);
					// dummyPLPC does not copy budget settings, so they are set here to keep budget
					// splitting.
					dummy.setBudgetUsage(plpc.getBudgetUsage());
					dummy.setCustomerBudegetDef(plpc.getCustomerBudegetDef());
					createResidentialWashLine(invoiceHeader, dummy, cdnLines, false);
				}
			}
			// Must be set before createResidentialWashLine, which reads the current price; the "*"
			// dummies were priced from the price lists instead.
			plpc.setCurrentPrice(priceType, sales ? pdPrices.findSalesPrice(invoiceHeader.getCustomer().getID(), plpc, invoiceHeader.getStartDate(), invoiceHeader.getEndDate())
					: pdPrices.findWashPrice(plpc.getPriceUsage() == 1 ? 4 : 1, invoiceHeader.getCustomer().getID(), plpc.getProduct().getID(),
							plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(), invoiceHeader.getEndDate(), false, plpc.getID()));
			// The last argument is true when the product's merchandise type is not 1.
			plpc.setCurrentDiscount(priceType, pdPrices.findDiscount(priceType, wDiscountLists, plpc, invoiceHeader.getEndDate(),
					plpc.getProduct() != null && plpc.getProduct().getTypeOfMerchandise() != 1));
			createResidentialWashLine(invoiceHeader, plpc, cdnLines, false);
		}
		// the products delivered that are not in the list (residential merchandise type 5, sales 3)
		while (!cdnLines.isEmpty()) {
			ClientDeliveryNoteLine cdnl = cdnLines.get(0);
			// Delivery lines of other merchandise types are dropped without an invoice line.
			if (cdnl.getProduct().getTypeOfMerchandise() != (sales ? 3 : 5)) {
				cdnLines.remove(0);
				continue;
			}
			ProductListPerCustomer dummy = dummyPLPC(invoiceHeader, null, cdnl.getSizeDefinition());
			dummy.setProduct(cdnl.getProduct());
			dummy.setFinishingMethod(cdnl.getFinishingMethod());
			// Active from the delivery date to the invoice's end date; the line is built with
			// dummyPlpc true, so this window is not checked anyway.
			dummy.setDateActive(cdnl.getClientDeliveryNote().getDeliveryDate());
			dummy.setDateInactive(invoiceHeader.getEndDate());
			// The delivery note's invoicing business unit wins over its process business unit.
			dummy.setProcessBU_ID(cdnl.getClientDeliveryNote().getInvoiceBU() != null ? cdnl.getClientDeliveryNote().getInvoiceBU().getID()
					: cdnl.getClientDeliveryNote().getProcessBU().getID());
			dummy.setCurrentPrice(priceType, pdPrices.findPrice(priceType, wPriceLists, dummy, invoiceHeader.getEndDate()));
			dummy.setCurrentDiscount(priceType, pdPrices.findDiscount(priceType, wDiscountLists, dummy, invoiceHeader.getEndDate()));
			custInvGen.write_debugMessage(2, "PROCESS PRODUCTS NOT IN PLPC " + dummy.getProduct().getCode() + ", " + dummy.getSizeDefinition().getCode() + ", "
					+ dummy.getFinishingMethod().getCode());
			int before = cdnLines.size();
			createResidentialWashLine(invoiceHeader, dummy, cdnLines, true);
			// If the first line was not taken, it is removed so the loop still moves on.
			if (cdnLines.size() == before) {
				cdnLines.remove(0);
			}
		}
	}

	/** a list line of the customer for one product, size and finishing method, priced from the wash price lists */
	private ProductListPerCustomer dummyPLPC(InvoiceHeader invoiceHeader, ProductListPerCustomer plpc, SizeDefinition size) throws ServerArchipelException {
		// With no list line, only customer and size are set, and the caller fills product, dates
		// and prices.
		ProductListPerCustomer dummy = new ProductListPerCustomer();
		dummy.setCustomerID(invoiceHeader.getCustomer().getID());
		dummy.setSizeDefinition(size);
		if (plpc != null) {
			dummy.setProduct(plpc.getProduct());
			dummy.setFinishingMethod(plpc.getFinishingMethod());
			dummy.setBillingMethod(plpc.getBillingMethod());
			dummy.setSoilCountMethod(plpc.getSoilCountMethod());
			dummy.setCustomCode(plpc.getCustomCode());
			dummy.setCustomDescription(plpc.getCustomDescription());
			dummy.setProcessBU_ID(plpc.getProcessBU_ID());
			dummy.setDateActive(plpc.getDateActive());
			dummy.setDateInactive(plpc.getDateInactive());
			int priceType = sales ? 4 : 1;
			// Priced from the loaded lists, so the wash-price lookup of list lines is not used
			// here.
			dummy.setCurrentPrice(priceType, pdPrices.findPrice(priceType, wPriceLists, dummy, invoiceHeader.getEndDate()));
			dummy.setCurrentDiscount(priceType, pdPrices.findDiscount(priceType, wDiscountLists, dummy, invoiceHeader.getEndDate()));
		}
		return dummy;
	}

	/** the delivery note lines of the list line (taken off the list), one invoice line per budget code */
	private void createResidentialWashLine(InvoiceHeader invoiceHeader, ProductListPerCustomer plpc, ArrayList<ClientDeliveryNoteLine> cdnLines,
			boolean dummyPlpc) throws ServerArchipelException {
		// Budget splitting needs budget usage 2 and a definition that is marked for invoicing and
		// covers the invoice's end date.
		boolean useBudget = false;
		// sales lines use budgets with textile controlling, for the sales merchandise only
		if (plpc.getBudgetUsage() == 2 && plpc.getCustomerBudegetDef() != null
				&& (!sales || settingsAndModules.isModuleTextileControlling() && plpc.getProduct().getTypeOfMerchandise() == 3)) {
			CustomerBudgetDefinition budget = plpc.getCustomerBudegetDef();
			useBudget = ABSUtil.compareSQLDates(budget.getStartDate(), invoiceHeader.getEndDate()) <= 0
					&& ABSUtil.compareSQLDates(budget.getEndDate(), invoiceHeader.getEndDate()) >= 0 && budget.isUsedForInvoicing();
		}
		// Any nonzero setting counts incoming quantities and the batch's year and week; zero
		// counts outgoing quantities and the delivery date's week.
		boolean basedOnIn = settingsAndModules.getIntSystemSetting("CLIENTINVOICEDBASEDON") != 0;
		// Keyed by budget code, with "" as the group without a budget; insertion order fixes the
		// order of the resulting lines.
		Map<String, ArrayList<CostCenterReport>> ccrPerBudget = new LinkedHashMap<>();
		Map<String, ArrayList<CostCenterInvoiceLine>> cciPerBudget = new LinkedHashMap<>();
		Map<String, ArrayList<ClientDeliveryNoteLine>> processedPerBudget = new LinkedHashMap<>();
		ArrayList<InvoiceLineActivity> activities = new ArrayList<>();
		for (Iterator<ClientDeliveryNoteLine> it = cdnLines.iterator(); it.hasNext();) {
			ClientDeliveryNoteLine cdnl = it.next();
			Date deliveryDate = cdnl.getClientDeliveryNote().getDeliveryDate();
			// A "*" list line skips the size test; only real list lines are checked for being
			// active on the delivery date.
			if (cdnl.getProduct().getID() != plpc.getProduct().getID() || cdnl.getFinishingMethod().getID() != plpc.getFinishingMethod().getID()
					|| cdnl.getSizeDefinition().getID() != plpc.getSizeDefinition().getID() && !"*".equals(plpc.getSizeDefinition().getCode())
					|| !dummyPlpc && !plpc.isActive(deliveryDate)) {
				continue;
			}
			DistributionPoint dp = pdClient.getDipAndCC(cdnl.getClientDeliveryNote().getClient().getID());
			CostCenter cc = dp.getCostCenter();
			String budgetCode = "";
			// Lines marked as having no department budget, and distribution points listed as
			// exempt, stay in the "" group.
			if (useBudget && !cdnl.isNoDepartmentBudget()) {
				budgetCode = plpc.getCustomerBudegetDef().getCode();
				ArrayList<PLPCDistribPointNoBudget> noBudget = plpc.getAllPLPCDistribPointNoBudget();
				if (noBudget != null && noBudget.stream().anyMatch(n -> dp.equals(n.getDistributionPoint()))) {
					budgetCode = "";
				}
			}
			int year = basedOnIn ? cdnl.getClientDeliveryNote().getBatch().getYear() : ABSUtil.getYearNumberOfWeek(deliveryDate);
			int week = basedOnIn ? cdnl.getClientDeliveryNote().getBatch().getWeek() : ABSUtil.getWeekNumber(deliveryDate);
			int quantity = basedOnIn ? cdnl.getQtyCountedIn() + cdnl.getQtyScannedIn() : cdnl.getQtyCountedOut() + cdnl.getQtyScannedOut();
			// Quantities add up per cost center and year/week within each budget group; activities
			// always use the delivery date's week.
			ccrp.insertOrUpdateCostCenterReport(ccrPerBudget.computeIfAbsent(budgetCode, k -> new ArrayList<>()), cc, year, week, quantity, 0);
			ccil.insertOrUpdateCostCenterInvoice(cciPerBudget.computeIfAbsent(budgetCode, k -> new ArrayList<>()), cc, quantity, 0, 0, false);
			insertOrUpdateInvoiceLineActivitiesPerProcBU(activities, cdnl.getClientDeliveryNote().getProcessBU(), null,
					ABSUtil.getYearNumberOfWeek(deliveryDate), ABSUtil.getWeekNumber(deliveryDate), quantity, 0);
			// For sales on a client invoice, remembers the delivery note with the latest delivery
			// date.
			if (sales && clientInvoiceGenerator != null && (clientInvoiceGenerator.getLatestClientDeliveryNote() == null
					|| ABSUtil.compareSQLDates(clientInvoiceGenerator.getLatestClientDeliveryNote().getDeliveryDate(), deliveryDate) < 0)) {
				clientInvoiceGenerator.setLatestClientDeliveryNote(cdnl.getClientDeliveryNote());
			}
			// Removal from the shared list stops later list lines and the unlisted loop from
			// invoicing this line again.
			it.remove();
			cdnl.setCostCenter(cc);
			processedPerBudget.computeIfAbsent(budgetCode, k -> new ArrayList<>()).add(cdnl);
		}
		int decimals = invoiceHeader.getCurrency().getInvoiceAmountDecimals();
		int priceFactor = plpc.getFinishingMethod().getPriceFactor();
		for (Map.Entry<String, ArrayList<CostCenterReport>> e : ccrPerBudget.entrySet()) {
			String budget = e.getKey();
			int priceType = sales ? 4 : 1;
			// -999 marks "no price" and passes through unchanged; otherwise the discount is a
			// percentage, e.g. 2.00 at 10 gives 1.80.
			double price = plpc.getCurrentPrice(priceType) == null ? -999 : plpc.getCurrentPriceValue(priceType);
			double discount = plpc.getCurrentDiscountValue(priceType);
			double netPrice = price == -999 ? price : price * (100 - discount) / 100;
			// Intermediate figures keep two more decimals than the invoice currency.
			double quantity = ccrp.processCostCenterReport(e.getValue(), netPrice, 0, decimals + 2, priceFactor);
			// Without a price, the amount is 0 and the cost center invoice lines are not
			// processed.
			double notRoundedAmount = price == -999 ? 0 : ccil.processCostCenterInvoice(cciPerBudget.get(budget), netPrice, 0, decimals + 2, priceFactor, 1);
			processInvoiceLineActivitiesPerProc(activities, netPrice, 0, decimals + 2, priceFactor);
			InvoiceLineProduct invLine = createProductInvoiceLine(invoiceEntities.getInvoiceLineTypes().get(sales ? 5 : 26), invoiceHeader, plpc.getProduct(),
					plpc.getSizeDefinition(), plpc.getFinishingMethod(), plpc.getCustomCode(), plpc.getCustomDescription(), plpc.getBillingMethod(),
					plpc.getSoilCountMethod(), price, discount, quantity, 0, 0, notRoundedAmount, plpc.getProcessBU_ID(),
					invoiceEntities.getAndIncrementLastLineNumber(), "", plpc, 0, 0);
			invLine.setBudgetCode(budget);
			invLine.setTemporarDummyID(clientInvoiceGenerator != null ? clientInvoiceGenerator.incrementCrtTemporarDummyID() : invLine.getLineNumber());
			invLine.setAllCostCenterReportLines(e.getValue());
			invLine.setAllCostCenterInvoiceLines(cciPerBudget.get(budget));
			// Activity lines are attached only when hasMoreBU(activities) holds.
			if (hasMoreBU(activities)) {
				createInvoiceLineActivitiesPerProcBU(activities, invLine);
			}
			setInventoryCategory(invoiceHeader, invLine, plpc);
			long processBU_ID = -1;
			for (ClientDeliveryNoteLine cdnl : processedPerBudget.get(budget)) {
				cdnl.setInvoiceLine(invLine);
				// The delivery line gets the gross price, or null without one.
				cdnl.setPrice(price == -999 ? null : Double.valueOf(price));
				if (invoiceEntities.getProcessedInvoiceEntities().getProcessedCDNLines() != null) {
					invoiceEntities.getProcessedInvoiceEntities().getProcessedCDNLines().add(cdnl);
				}
				// Takes the first nonzero process business unit of the group; e.g. ids 0, 7, 9
				// give 7. This replaces the unit passed when the line was created.
				if (processBU_ID == -1 || processBU_ID == 0) {
					processBU_ID = cdnl.getClientDeliveryNote().getProcessBU().getID();
				}
			}
			invLine.setProcessingBusinessUnit(new BusinessUnit(processBU_ID));
		}
	}

	/** on a capped client invoice, the inventory category of the client's category and the product (sales: of the category) */
	private void setInventoryCategory(InvoiceHeader invoiceHeader, InvoiceLineProduct invLine, ProductListPerCustomer plpc) {
		// Applies only to document type 3 with one of the two modules, loaded categories and a
		// client category above zero.
		Hashtable<?, ?> allInventoryCategory = invoiceEntities.getAllInventoryCategory();
		boolean cappedClientInvoice = custInvGen.hasModule("CAPPEDCLIENTINVOICES") || custInvGen.hasModule("CLIENTCEILINGAMOUNT");
		if (invoiceHeader.getDocumentType() == 3 && cappedClientInvoice && allInventoryCategory != null && !allInventoryCategory.isEmpty()
				&& clientCategoryID > 0) {
			// Keys are built from the client category: sales use "category*3*-1", wash uses
			// "category*0*product", e.g. 12 and 345 give "12*0*345". No match leaves the line
			// unchanged.
			InventoryCategory ic = (InventoryCategory) allInventoryCategory.get(sales ? clientCategoryID + "*" + 3 + "*-1"
					: clientCategoryID + "*" + 0 + "*" + plpc.getProduct().getID());
			if (ic != null) {
				invLine.setInventoryCategoryID(ic.getID());
				invLine.setInventoryCategoryCode(ic.getCategoryCode());
			}
		}
	}
}
