package obvatia.bl.invgen.line.rent;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import obvatia.bl.billing.CostCenterInvoiceLine;
import obvatia.bl.billing.CostCenterReport;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.util.SelectionCriteria;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.invgen.line.AbstractInvoiceLineRentGenerator;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Rent of the standard delivery lines (fixed rent quantities per delivery week): the weeks per
 * year of the lines and the corrections of the rent invoiced in advance.
 */
@Service
@Scope("prototype")
public class InvoiceLineRentSdl extends AbstractInvoiceLineRentGenerator {

	private static final long serialVersionUID = 1L;


	public InvoiceLineRentSdl() {
	}

	/**
	 * For a product list line of every size ("*"): one line of the customer's list per size of
	 * its standard delivery lines (same product and finishing method), without prices and dates;
	 * null when there is none.
	 */
	public ArrayList getDummyPLPCLinesFromSDL_NeglectPricesAndDates(InvoiceHeader invoiceHeader, ProductListPerCustomer plpc, ArrayList stdDelLines) {
		if (stdDelLines == null) {
			return null;
		}
		ArrayList<ProductListPerCustomer> dummies = new ArrayList<>();
		ArrayList<Long> sizes = new ArrayList<>();
		for (Object o : stdDelLines) {
			ProductListPerDistributionPoint plpd = ((StandardDeliveryLine) o).getProductListPerDistrPoint();
			if (plpd == null || plpd.getSizeDefinition() == null || plpd.getProduct().getID() != plpc.getProduct().getID()
					|| plpd.getFinishingMethod().getID() != plpc.getFinishingMethod().getID() || sizes.contains(plpd.getSizeDefinition().getID())) {
				continue;
			}
			sizes.add(plpd.getSizeDefinition().getID());
			ProductListPerCustomer dummy = new ProductListPerCustomer(plpc.getID());
			dummy.setCustomerID(invoiceHeader.getCustomer().getID());
			dummy.setProduct(plpc.getProduct());
			dummy.setSizeDefinition(plpd.getSizeDefinition());
			dummy.setFinishingMethod(plpc.getFinishingMethod());
			dummy.setBillingMethod(plpc.getBillingMethod());
			dummy.setCustomCode(plpc.getCustomCode());
			dummy.setCustomDescription(plpc.getCustomDescription());
			dummy.setProcessBU_ID(plpc.getProcessBU_ID());
			dummies.add(dummy);
		}
		return dummies.isEmpty() ? null : dummies;
	}

	/**
	 * The correction of the rent invoiced in advance (line type 1, subtype 7) for a product list
	 * line with standard delivery lines: per week of the corrected period and cost center, the
	 * fixed rent quantity of its standard delivery lines that deliver that week, less the quantity
	 * invoiced in advance on the invoices corrected and on the corrections made before; with
	 * justAdditions only the missing quantities. One line at the rent price of the price lists
	 * given (per date); nothing when there is no difference.
	 */
	public void createRENTInAdvanceCorrectionInvoiceLinesFromSDL(InvoiceHeader invoiceHeader, ProductListPerCustomer plpc, ArrayList stdDelLines,
			ArrayList correctionInvoiceLines, boolean justAdditions, HashMap rentPriceListsPerDate, int startYear, int startWeek, int endYear, int endWeek,
			ArrayList previousIHsInAdvanceToCorrect) throws ServerArchipelException {
		if (stdDelLines == null || stdDelLines.isEmpty()) {
			return;
		}
		// the quantities per "costcenter*yearweek": due (+) and invoiced (-)
		HashMap<String, Double> differences = new HashMap<>();
		HashMap<String, CostCenter> costCenters = new HashMap<>();
		for (int year = startYear; year <= endYear; year++) {
			int fromWeek = year == startYear ? startWeek : 1;
			int toWeek = year == endYear ? endWeek : ABSUtil.getWeeksInYear(year);
			for (int week = fromWeek; week <= toWeek; week++) {
				Date weekStart = ABSUtil.getFirstDateOfWeek(year, week);
				Date weekEnd = ABSUtil.getLastDateOfWeek(year, week);
				for (Object o : stdDelLines) {
					StandardDeliveryLine sdl = (StandardDeliveryLine) o;
					ProductListPerDistributionPoint plpd = sdl.getProductListPerDistrPoint();
					if (!matches(plpc, plpd.getProduct().getID(), plpd.getSizeDefinition().getID(), plpd.getFinishingMethod().getID())
							|| sdl.getDateActive() != null && ABSUtil.compareSQLDates(sdl.getDateActive(), weekEnd) > 0
							|| sdl.getDateInactive() != null && ABSUtil.compareSQLDates(sdl.getDateInactive(), weekStart) <= 0
							|| sdl.getDeliveryRentWeeksInRange(year, week, week).isEmpty()) {
						continue;
					}
					CostCenter cc = plpd.getDistributionPoint() != null && plpd.getDistributionPoint().getCostCenter() != null
							? plpd.getDistributionPoint().getCostCenter() : invoiceHeader.getCostCenter();
					add(differences, costCenters, cc, year, week, sdl.getFixedRentQuantity());
				}
			}
		}
		// what the invoices in advance and the corrections before already hold
		if (previousIHsInAdvanceToCorrect != null) {
			for (Object o : previousIHsInAdvanceToCorrect) {
				SelectionCriteria sc = new SelectionCriteria();
				sc.addCondition("invoiceHeader", 1, Long.valueOf(((InvoiceHeader) o).getID()), 9);
				ArrayList<?> lines = pdInvoiceLine.getCollection(sc, false);
				for (Object l : lines == null ? new ArrayList<>() : lines) {
					if (l instanceof InvoiceLineProduct && ((InvoiceLineProduct) l).getInvoiceLineType() != null
							&& ((InvoiceLineProduct) l).getInvoiceLineType().getType() == 1) {
						subtractInvoiced(differences, costCenters, plpc, (InvoiceLineProduct) l, pdInvoiceLine.getCostCenterReportLines(((InvoiceLineProduct) l).getID()),
								startYear * 100 + startWeek, endYear * 100 + endWeek);
					}
				}
			}
		}
		if (correctionInvoiceLines != null) {
			for (Object l : correctionInvoiceLines) {
				InvoiceLineProduct ilp = (InvoiceLineProduct) l;
				subtractInvoiced(differences, costCenters, plpc, ilp, ilp.getAllCostCenterReportLines(), startYear * 100 + startWeek, endYear * 100 + endWeek);
			}
		}
		ArrayList<CostCenterReport> costCenterReportLines = new ArrayList<>();
		ArrayList<CostCenterInvoiceLine> costCenterInvoiceLines = new ArrayList<>();
		for (java.util.Map.Entry<String, Double> e : differences.entrySet()) {
			double quantity = e.getValue();
			if (quantity == 0 || quantity < 0 && justAdditions) {
				continue;
			}
			int yearWeek = Integer.parseInt(e.getKey().substring(e.getKey().indexOf('*') + 1));
			CostCenter cc = costCenters.get(e.getKey());
			ccrp.insertOrUpdateCostCenterReport(costCenterReportLines, cc, yearWeek / 100, yearWeek % 100, quantity, 0);
			ccil.insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, cc, quantity, 0, 0, false);
		}
		if (costCenterReportLines.isEmpty()) {
			return;
		}
		Date priceDate = invoiceHeader.getEndDate();
		ArrayList priceLists = null;
		if (rentPriceListsPerDate != null && !rentPriceListsPerDate.isEmpty()) {
			java.util.Map.Entry<?, ?> first = (java.util.Map.Entry<?, ?>) rentPriceListsPerDate.entrySet().iterator().next();
			priceDate = (Date) first.getKey();
			priceLists = (ArrayList) first.getValue();
		}
		GenericPrice rentPrice = priceLists != null ? pdPrices.findPrice(2, priceLists, plpc, priceDate) : pdPrices.findPrice(2, plpc, priceDate);
		// -999: no price
		double price = rentPrice == null ? -999 : rentPrice.getPrice();
		int decimals = invoiceHeader.getCurrency().getInvoiceAmountDecimals();
		double quantity = ccrp.processCostCenterReport(costCenterReportLines, price, 0, decimals + 2, 1);
		double notRoundedAmount = price == -999 ? 0 : ccil.processCostCenterInvoice(costCenterInvoiceLines, price, 0, decimals + 2, 1, 1);
		InvoiceLineProduct invLine = createProductInvoiceLine(invoiceEntities.getInvoiceLineTypes().get(1), invoiceHeader, plpc.getProduct(),
				plpc.getSizeDefinition(), plpc.getFinishingMethod(), plpc.getCustomCode(), plpc.getCustomDescription(), plpc.getBillingMethod(), 0, price, 0,
				quantity, 0, 0, notRoundedAmount, plpc.getProcessBU_ID(), invoiceEntities.getAndIncrementLastLineNumber(), "", plpc, 0, 0);
		invLine.setInvoiceLineSubType(7);
		invLine.setAllCostCenterReportLines(costCenterReportLines);
		invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);
	}

	private static boolean matches(ProductListPerCustomer plpc, long productID, long sizeID, long finishingMethodID) {
		return plpc.getProduct().getID() == productID && plpc.getFinishingMethod().getID() == finishingMethodID
				&& (plpc.getSizeDefinition().getID() == sizeID || "*".equals(plpc.getSizeDefinition().getCode()));
	}

	private static void add(HashMap<String, Double> quantities, HashMap<String, CostCenter> costCenters, CostCenter cc, int year, int week, double quantity) {
		String key = (cc == null ? -1 : cc.getID()) + "*" + (year * 100 + week);
		quantities.merge(key, quantity, Double::sum);
		costCenters.putIfAbsent(key, cc);
	}

	/** takes the invoiced quantities of the line (when of the list line's product) in the weeks of the period off */
	private static void subtractInvoiced(HashMap<String, Double> quantities, HashMap<String, CostCenter> costCenters, ProductListPerCustomer plpc,
			InvoiceLineProduct line, java.util.List<?> reportLines, int fromYearWeek, int toYearWeek) {
		if (line.getProduct() == null || line.getSizeDefinition() == null || line.getFinishingMethod() == null || reportLines == null
				|| !matches(plpc, line.getProduct().getID(), line.getSizeDefinition().getID(), line.getFinishingMethod().getID())) {
			return;
		}
		for (Object r : reportLines) {
			CostCenterReport ccr = (CostCenterReport) r;
			int yearWeek = ccr.getYear() * 100 + ccr.getWeek();
			if (yearWeek >= fromYearWeek && yearWeek <= toYearWeek) {
				add(quantities, costCenters, ccr.getCostCenter(), ccr.getYear(), ccr.getWeek(), -ccr.getQuantity());
			}
		}
	}

	/**
	 * Gives each standard delivery line its rent weeks (per year) between the dates, within its
	 * active period up to the end of the week before its inactive date; a line without active
	 * weeks there is taken off the list (the same rule as the old mechanism's).
	 */
	public void fillDeliveryWeeksPerYear(ArrayList stdDelLines, Date startDate, Date endDate) throws ServerArchipelException {
		if (stdDelLines == null) {
			return;
		}
		try {
			for (Iterator it = stdDelLines.iterator(); it.hasNext();) {
				StandardDeliveryLine sdl = (StandardDeliveryLine) it.next();
				Date minDate = ABSUtil.getMaxDate(startDate, sdl.getDateActive() != null ? sdl.getDateActive() : ABSUtil.getABSMinDate());
				Date maxDate = ABSUtil.getPrevEndOfWeekBeforeDate(ABSUtil.getMinDate(endDate,
						sdl.getDateInactive() != null ? sdl.getDateInactive() : ABSUtil.getABSMaxDate()));
				if (ABSUtil.compareSQLDates(minDate, maxDate) > 0) {
					it.remove();
					continue;
				}
				int startYear = ABSUtil.getYearNumberOfWeek(minDate);
				int startWeek = ABSUtil.getWeekNumber(minDate);
				int endYear = ABSUtil.getYearNumberOfWeek(maxDate);
				int endWeek = ABSUtil.getWeekNumber(maxDate);
				ArrayList deliveryYears = new ArrayList();
				if (startYear == endYear) {
					deliveryYears.addAll(sdl.getDeliveryRentWeeksInRange(startYear, startWeek, endWeek));
				} else {
					deliveryYears.addAll(sdl.getDeliveryRentWeeksInRange(startYear, startWeek, ABSUtil.getWeeksInYear(startYear)));
					for (int year = startYear + 1; year <= endYear - 1; year++) {
						deliveryYears.addAll(sdl.getDeliveryRentWeeksInRange(year, 1, ABSUtil.getWeeksInYear(year)));
					}
					deliveryYears.addAll(sdl.getDeliveryRentWeeksInRange(endYear, 1, endWeek));
				}
				sdl.setAllDeliveryWeeksPerYear(deliveryYears);
			}
		} catch (Exception e) {
			// a failure stops the lines that are left, as in the old mechanism
			ExceptionHandlerServer.handle(e);
		}
	}
}
