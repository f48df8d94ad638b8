package obvatia.bl.invgen.line;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;

import obvatia.bl.billing.CostCenterInvoiceLine;
import obvatia.bl.billing.CostCenterReport;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLineActivity;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.DTOSQItemsInCirculation;
import obvatia.bl.garment.IPOPrice;
import obvatia.bl.garment.SQWearer;
import obvatia.bl.garment.StandardInventory;
import obvatia.bl.garment.WearerFunction;
import obvatia.bl.invgen.cust.CustomerCollection;
import obvatia.dal.garment.IPDDefaultWearerPrice;
import obvatia.dal.garment.IPDStandardInventory;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

/**
 * Rent lines (type 1) of a periodical invoice: one line per wearer function of the status quo
 * wearers (garment rent specifications 6 and 7, as the old mechanism's
 * createRENTInvoiceLinesFromSQWearer), then one line per rent product list line (billing method 1)
 * for the items rented (and beyond their lifetime) in the status quo weeks, at the customer's rent price (price type 2).
 * On demand invoices (frequency 115) and monthly prices count only the last week before the end.
 */
public abstract class AbstractInvoiceLineRentGenerator extends AbstractInvoiceLineGenerator {

	private static final long serialVersionUID = 1L;

	protected IPDStandardInventory pdStandardInventory;
	protected IPDDefaultWearerPrice pdDefaultWearerPrice;

	public AbstractInvoiceLineRentGenerator() {
		super(1, 0);
	}

	public void doGeneratePeriodicalLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		if (!isInvoiceLineTypeDefined(1)) {
			return;
		}
		createRentLinesFromSQWearer(invoiceHeader, custInvGen.getInitialCollection(CustomerCollection.SQWEARERS));
		createRentLinesFromSQItems(invoiceHeader, custInvGen.getInitialCollection(CustomerCollection.PLPC),
				custInvGen.getInitialCollection(CustomerCollection.SQITEMS));
	}

	/** one line per wearer function with active wearers, booked per cost center and week */
	protected void createRentLinesFromSQWearer(InvoiceHeader invoiceHeader, ArrayList<?> sqLines) throws ServerArchipelException {
		if (sqLines == null || sqLines.isEmpty()) {
			return;
		}
		ArrayList<WearerFunction> wearerFunctions = new ArrayList<>();
		for (Object o : sqLines) {
			SQWearer sqWearer = (SQWearer) o;
			if (sqWearer.getWearerFunction() != null && !wearerFunctions.contains(sqWearer.getWearerFunction())) {
				wearerFunctions.add(sqWearer.getWearerFunction());
			}
		}
		int decimals = invoiceHeader.getCurrency().getInvoiceAmountDecimals();
		int rentSpecification = invoiceHeader.getCustomer().getGarmentRentSpecification();
		for (WearerFunction wf : wearerFunctions) {
			ArrayList<CostCenterReport> costCenterReportLines = new ArrayList<>();
			ArrayList<CostCenterInvoiceLine> costCenterInvoiceLines = new ArrayList<>();
			for (Object o : sqLines) {
				SQWearer sqWearer = (SQWearer) o;
				if (sqWearer.getWearerFunction() != null && sqWearer.getWearerFunction().getID() == wf.getID()
						&& sqWearer.getActiveWearersWithFunction() != 0) {
					CostCenter cc = sqWearer.getDistributionPoint().getCostCenter();
					ccrp.insertOrUpdateCostCenterReport(costCenterReportLines, cc, sqWearer.getStatusQuoHeader().getYear(),
							sqWearer.getStatusQuoHeader().getWeek(), sqWearer.getActiveWearersWithFunction(), 0);
					ccil.insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, cc, sqWearer.getActiveWearersWithFunction());
				}
			}
			if (costCenterReportLines.isEmpty()) {
				continue;
			}
			// specification 6: the standard inventory of the function at the customer's product prices;
			// specification 7: the function's default wearer price; a missing price gives -999
			double price = 0.0;
			boolean nullPrice = false;
			StringBuilder sbRemark = new StringBuilder();
			ArrayList<?> stdInventoryLines = pdStandardInventory.getStdInventoryWFTotal(wf.getID());
			if (rentSpecification == 6 && stdInventoryLines != null && !stdInventoryLines.isEmpty()) {
				for (Object o : stdInventoryLines) {
					StandardInventory si = (StandardInventory) o;
					double productPrice = pdPrices.findCustomerProductPrice(invoiceHeader.getCustomer().getID(), si.getProduct().getID(),
							invoiceHeader.getEndDate());
					if (productPrice != -999.0) {
						price += productPrice * si.getPutInUse();
					} else {
						nullPrice = true;
						sbRemark.append(sbRemark.length() == 0 ? "" : ", ").append(si.getProduct().getCode());
					}
				}
			} else if (rentSpecification == 7) {
				IPOPrice poPrice = pdDefaultWearerPrice.getActualPrice(wf.getID(), invoiceHeader.getEndDate());
				price = poPrice == null ? -999.0 : poPrice.getPrice();
			}
			price = nullPrice ? -999.0 : ABSUtil.round(price, 6);
			double quantity = ccrp.processCostCenterReport(costCenterReportLines, price, 0, decimals + 2, 1);
			double notRoundedAmount = price == -999.0 ? 0.0 : ccil.processCostCenterInvoice(costCenterInvoiceLines, price, 0, decimals + 2, 1, 1);
			InvoiceLineProduct invLine = createProductInvoiceLine(invoiceEntities.getInvoiceLineTypes().get(1), invoiceHeader, null, null, null,
					wf.getCode(), wf.getDescription(), 3, 0, price, 0.0, quantity, 0, 0, notRoundedAmount, session.getCurrentBusinessUnit().getID(),
					invoiceEntities.getAndIncrementLastLineNumber(), "", null, 0, 0);
			if (nullPrice) {
				invLine.setRemark(sbRemark.toString());
			}
			invLine.setAllCostCenterReportLines(costCenterReportLines);
			invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);
		}
	}

	/**
	 * One line per rent product list line (billing method 1): the items rented in the status quo
	 * weeks (size "*" matching every size) at the rent price and discount of the invoice's end date.
	 */
	protected void createRentLinesFromSQItems(InvoiceHeader invoiceHeader, ArrayList<?> plpcLines, ArrayList<?> sqItemLines)
			throws ServerArchipelException {
		if (plpcLines == null || plpcLines.isEmpty() || sqItemLines == null || sqItemLines.isEmpty()) {
			return;
		}
		long frequencyID = invoiceHeader.getInvoiceFrequency().getID();
		boolean lastWeekOnly = frequencyID == 115L || custInvGen.isMonthlyPrice1(frequencyID);
		Date lastDate = ABSUtil.getPrevEndOfWeekBeforeDate(invoiceHeader.getEndDate());
		ArrayList<?> rPriceLists = pdPrices.getAllActivePriceLists(invoiceHeader.getCustomer(), 2, invoiceHeader.getEndDate(), true);
		ArrayList<?> rDiscountLists = pdPrices.getAllActivePriceLists(invoiceHeader.getCustomer(), 2, invoiceHeader.getEndDate(), false);
		ArrayList<DTOSQItemsInCirculation> sqLeft = new ArrayList<>();
		for (Object o : sqItemLines) {
			sqLeft.add((DTOSQItemsInCirculation) o);
		}
		for (Object p : plpcLines) {
			ProductListPerCustomer plpc = (ProductListPerCustomer) p;
			if (plpc.getBillingMethod() != 1) {
				continue;
			}
			ArrayList<CostCenterReport> costCenterReportLines = new ArrayList<>();
			ArrayList<CostCenterInvoiceLine> costCenterInvoiceLines = new ArrayList<>();
			ArrayList<InvoiceLineActivity> activities = new ArrayList<>();
			long processBU_ID = -1;
			for (Iterator<DTOSQItemsInCirculation> it = sqLeft.iterator(); it.hasNext();) {
				DTOSQItemsInCirculation sq = it.next();
				if (plpc.getProduct().getID() != sq.getProductID() || plpc.getFinishingMethod().getID() != sq.getFinishingMethodID()
						|| plpc.getSizeDefinition().getID() != sq.getSizeDefID() && !"*".equals(plpc.getSizeDefinition().getCode())) {
					continue;
				}
				// a record is used by one product list line
				it.remove();
				int year = sq.getStatusQuoHeader().getYear();
				int week = sq.getStatusQuoHeader().getWeek();
				if (lastWeekOnly && (ABSUtil.getYearNumberOfWeek(lastDate) != year || ABSUtil.getWeekNumber(lastDate) != week)) {
					continue;
				}
				if (processBU_ID <= 0) {
					processBU_ID = sq.getStatusQuoHeader().getProcessBusinessUnitID();
				}
				CostCenter cc = new CostCenter(sq.getCostCenterID());
				// the rent quantity of a week: the items rented plus those beyond their lifetime (as underuse counts it)
				double quantity = sq.getQtyRentedPerPiece() + sq.getBeyondLifeTimeCirc();
				ccrp.insertOrUpdateCostCenterReport(costCenterReportLines, cc, year, week, quantity, 0);
				ccil.insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, cc, quantity, 0, 0, false);
				insertOrUpdateInvoiceLineActivitiesPerProcBU(activities, new obvatia.bl.plant.BusinessUnit(sq.getStatusQuoHeader().getProcessBusinessUnitID()),
						null, year, week, quantity, 0);
			}
			if (!costCenterReportLines.isEmpty()) {
				createRentLine(invoiceHeader, plpc, rPriceLists, rDiscountLists, costCenterReportLines, costCenterInvoiceLines, activities, processBU_ID);
			}
		}
	}

	/**
	 * The rent line of a product list line for the quantities booked per cost center (and per
	 * processing business unit): at the rent price and discount of the invoice's end date (-999:
	 * no price, no amount), a monthly price on demand invoices (frequency 115).
	 */
	protected void createRentLine(InvoiceHeader invoiceHeader, ProductListPerCustomer plpc, ArrayList<?> rPriceLists, ArrayList<?> rDiscountLists,
			ArrayList<CostCenterReport> costCenterReportLines, ArrayList<CostCenterInvoiceLine> costCenterInvoiceLines,
			ArrayList<InvoiceLineActivity> activities, long processBU_ID) throws ServerArchipelException {
		int decimals = invoiceHeader.getCurrency().getInvoiceAmountDecimals();
		loggingPLPCDetails(invoiceHeader, plpc);
		plpc.setCurrentPrice(2, pdPrices.findPrice(2, rPriceLists, plpc, invoiceHeader.getEndDate()));
		plpc.setCurrentDiscount(2, pdPrices.findDiscount(2, rDiscountLists, plpc, invoiceHeader.getEndDate()));
		// -999: no price
		double price = plpc.getCurrentPrice(2) == null ? -999.0 : plpc.getCurrentPriceValue(2);
		if (invoiceHeader.getInvoiceFrequency().getID() == 115L) {
			price = monthlyPrice(price, invoiceHeader, 4.33);
		}
		double discount = plpc.getCurrentDiscountValue(2);
		double netPrice = price == -999.0 ? price : price * (100 - discount) / 100;
		double quantity = ccrp.processCostCenterReport(costCenterReportLines, netPrice, 0, decimals + 2, 1);
		double notRoundedAmount = price == -999.0 ? 0.0 : ccil.processCostCenterInvoice(costCenterInvoiceLines, netPrice, 0, decimals + 2, 1, 1);
		if (activities.size() > 1) {
			processInvoiceLineActivitiesPerProc(activities, netPrice, 0, decimals + 2, 1);
		}
		InvoiceLineProduct invLine = createProductInvoiceLine(invoiceEntities.getInvoiceLineTypes().get(1), invoiceHeader, plpc.getProduct(),
				plpc.getSizeDefinition(), plpc.getFinishingMethod(), plpc.getProduct().getCode(), plpc.getProduct().getDescription(),
				plpc.getBillingMethod(), 0, price, discount, quantity, 0, 0, notRoundedAmount, processBU_ID,
				invoiceEntities.getAndIncrementLastLineNumber(), "", plpc, 0, 0);
		invLine.setAllCostCenterReportLines(costCenterReportLines);
		invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);
		if (hasMoreBU(activities)) {
			createInvoiceLineActivitiesPerProcBU(activities, invLine);
		}
	}
}
