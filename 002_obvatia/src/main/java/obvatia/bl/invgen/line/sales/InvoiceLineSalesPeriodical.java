package obvatia.bl.invgen.line.sales;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

import obvatia.bl.billing.CostCenterInvoiceLine;
import obvatia.bl.billing.CostCenterReport;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLineActivity;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.GarmentSalesHistory;
import obvatia.bl.invgen.cust.CustomerCollection;
import obvatia.bl.invgen.line.AbstractInvoiceLineGenerator;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Sales lines (type 5) of the garments sold to the customer (sales history not invoiced yet): one
 * line per product and processing business unit (one per cost center when the invoice is split
 * per cost center). A sale without its own price takes the price of the customer's sales price
 * lists (price type 4): those active on the invoice's end date, or, unless the price is fixed on
 * the first invoice (price determination 0) or the invoice is on demand (frequency 115), those
 * active at the end of the sale's week.
 */
@Service
@Scope("prototype")
public class InvoiceLineSalesPeriodical extends AbstractInvoiceLineGenerator {

	private static final long serialVersionUID = 1L;

	/** the sales grouped per product and processing business unit, each group by sales date */
	private static final Comparator<GarmentSalesHistory> SALES_ORDER = Comparator
			.comparingLong((GarmentSalesHistory g) -> g.getProduct().getID())
			.thenComparingLong(g -> g.getProcessBusinessUnit().getID())
			.thenComparing(GarmentSalesHistory::getSalesdate);

	public InvoiceLineSalesPeriodical() {
		super(5, 0);
	}

	@SuppressWarnings("unchecked")
	public void createSALESInvoiceLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		ArrayList<GarmentSalesHistory> salesHistoryLines = (ArrayList<GarmentSalesHistory>) custInvGen
				.getInitialCollection(CustomerCollection.SALESHISTORYLINES);
		if (salesHistoryLines == null || salesHistoryLines.isEmpty()) {
			return;
		}
		boolean checkInternalBusinessUnit = settingsAndModules.getIntSystemSetting("INTERNALBUSINESSUNIT") == 1;
		boolean hasWeekStatistics = settingsAndModules.hasModule("WEEKSTATISTICS");
		int priceDetermination = settingsAndModules.getInvoicePriceDeterminationMethod();
		// prices of the sale's week, unless fixed on the first invoice or the invoice is on demand
		boolean pricePerWeek = priceDetermination != 0 && invoiceHeader.getInvoiceFrequency().getID() != 115L;
		int decimals = invoiceHeader.getCurrency().getInvoiceAmountDecimals();
		Date endDate = invoiceHeader.getEndDate();
		ArrayList<?> salesPriceLists = pdPrices.getAllActivePriceLists(invoiceHeader.getCustomer(), 4, endDate, true);
		custInvGen.write_debugMessage(2, "Number of Sales Price Lists active at " + endDate + " " + salesPriceLists.size());
		HashMap<Date, ArrayList<?>> priceListsPerDate = new HashMap<>();
		priceListsPerDate.put(endDate, salesPriceLists);
		salesHistoryLines.sort(SALES_ORDER);

		Product product = null;
		Product sizeProduct = null;
		SizeDefinition sizeDef = null;
		BusinessUnit processBU = null;
		Date pricedDate = null;
		boolean oneGSHFoundWithoutAPrice = false;
		ArrayList<CostCenterReport> costCenterReportLines = new ArrayList<>();
		ArrayList<CostCenterInvoiceLine> costCenterInvoiceLines = new ArrayList<>();
		ArrayList<InvoiceLineActivity> activities = new ArrayList<>();
		String remark = "";
		double price = -999.0;
		for (GarmentSalesHistory gsh : salesHistoryLines) {
			Date saleDate = new Date(gsh.getSalesdate().getTime());
			// the week's end, no later than the invoice's end
			Date weekEnd = ABSUtil.getDateLastDayOfWeek(saleDate);
			Date priceDate = pricePerWeek ? (ABSUtil.compareSQLDates(endDate, weekEnd) < 0 ? endDate : weekEnd) : endDate;
			boolean determineNewPrice = sizeProduct == null || sizeDef == null || pricedDate == null || !sizeProduct.equals(gsh.getProduct())
					|| !sizeDef.equals(gsh.getSizeDefinition()) || pricePerWeek && ABSUtil.compareSQLDates(pricedDate, priceDate) != 0;
			sizeProduct = gsh.getProduct();
			sizeDef = gsh.getSizeDefinition();
			if (product == null) {
				product = gsh.getProduct();
				processBU = gsh.getProcessBusinessUnit();
				custInvGen.write_debugMessage(2, "PROCESS " + product.getCode() + " ON BusinessUnit_ID= " + processBU.getID());
			}
			// a new product or processing business unit closes the line of the previous one
			if (product.getID() != gsh.getProduct().getID() || processBU.getID() != gsh.getProcessBusinessUnit().getID()) {
				createSalesInvoiceLine(invoiceHeader, product, costCenterReportLines, costCenterInvoiceLines, remark, oneGSHFoundWithoutAPrice,
						processBU.getID(), activities);
				remark = "";
				product = gsh.getProduct();
				processBU = gsh.getProcessBusinessUnit();
				costCenterReportLines = new ArrayList<>();
				costCenterInvoiceLines = new ArrayList<>();
				activities = new ArrayList<>();
				oneGSHFoundWithoutAPrice = false;
				custInvGen.write_debugMessage(2, "PROCESS " + product.getCode() + " ON BusinessUnit_ID= " + processBU.getID());
			}
			if (determineNewPrice) {
				ArrayList<?> activePriceLists = priceListsPerDate.get(priceDate);
				if (activePriceLists == null) {
					activePriceLists = pdPrices.getAllActivePriceLists(invoiceHeader.getCustomer(), 4, priceDate, true);
					priceListsPerDate.put(priceDate, activePriceLists);
				}
				GenericPrice gPrice = null;
				if (activePriceLists != null) {
					ProductListPerCustomer plpc = new ProductListPerCustomer();
					plpc.setBillingMethod(4);
					plpc.setCustomerID(invoiceHeader.getCustomer().getID());
					plpc.setProduct(gsh.getProduct());
					plpc.setSizeDefinition(gsh.getSizeDefinition());
					gPrice = pdPrices.findPrice(4, activePriceLists, plpc, priceDate);
				}
				// -999: no price found
				price = gPrice != null ? gPrice.getPrice() : -999.0;
				if (price == -999.0) {
					oneGSHFoundWithoutAPrice = true;
				}
				pricedDate = priceDate;
			}
			// a sale without its own price (-999) takes the price found, less its discount
			if (gsh.getSalesPrice() == -999.0) {
				gsh.setSalesPrice(price);
				double discount = gsh.getDiscountPercentage() == -999.0 ? 0 : gsh.getDiscountPercentage();
				gsh.setAmount(price == -999.0 ? 0 : ABSUtil.round(gsh.getSalesPrice() * gsh.getQuantity() * (100 - discount) / 100, decimals));
			}
			custInvGen.write_debugMessage(3, "SizeDefID=" + gsh.getSizeDefinition().getID() + ", QTY=" + gsh.getQuantity() + ", PRICE="
					+ (price == -999.0 ? "NULL" : "" + price));
			// only sales of status 0 are billed
			if (gsh.getStatus() == 0) {
				if (price == -999.0) {
					remark = remark + ",(" + gsh.getProduct().getCode() + "," + invoiceEntities.getSizeDefinitionFromList(gsh.getSizeDefinition()).getCode()
							+ ")";
				}
				CostCenter cc = costCenterOf(gsh.getDistributionPoint());
				int year = ABSUtil.getYearNumberOfWeek(gsh.getSalesdate());
				int week = ABSUtil.getWeekNumber(gsh.getSalesdate());
				ccrp.insertOrUpdateCostCenterReport(costCenterReportLines, cc, year, week, gsh.getQuantity(), gsh.getAmount());
				ccil.insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, cc, gsh.getQuantity(), gsh.getAmount(), 0, false);
				if (checkInternalBusinessUnit || hasWeekStatistics) {
					insertOrUpdateInvoiceLineActivitiesPerProcBU(activities, gsh.getProcessBusinessUnit(), cc, year, week, gsh.getQuantity(),
							gsh.getAmount());
				}
			}
		}
		createSalesInvoiceLine(invoiceHeader, product, costCenterReportLines, costCenterInvoiceLines, remark, oneGSHFoundWithoutAPrice,
				processBU.getID(), activities);
		// the sales are invoiced with the lines
		invoiceEntities.getProcessedInvoiceEntities().getSalesHistoryLines().addAll(salesHistoryLines);
	}

	/**
	 * The sales line of a product: the summed quantity and amount, price -999 when a sale had no
	 * price. With the invoice split per cost center (and more than one distribution point), one
	 * line per cost center.
	 */
	private void createSalesInvoiceLine(InvoiceHeader invoiceHeader, Product product, ArrayList<CostCenterReport> costCenterReportLines,
			ArrayList<CostCenterInvoiceLine> costCenterInvoiceLines, String remark, boolean oneGSHFoundWithoutAPrice, long processBU_ID,
			ArrayList<InvoiceLineActivity> activities) throws ServerArchipelException {
		double price = oneGSHFoundWithoutAPrice ? -999.0 : 0.0;
		ArrayList<?> distributionPoints = null;
		if (invoiceHeader.getCustomer().getSplitInvoices() == 2) {
			distributionPoints = pdDistributionPoint.getAllActiveDistrbutionPointsForSelection(invoiceHeader.getCustomer().getID(), -1, -1, -1, -1,
					-1, -1, -1, -1);
		}
		if (distributionPoints != null && distributionPoints.size() > 1) {
			ArrayList<CostCenter> processedCostCenter = new ArrayList<>();
			ArrayList<DistributionPoint> points = new ArrayList<>();
			for (Object o : distributionPoints) {
				points.add((DistributionPoint) o);
			}
			points.sort(Comparator.comparingLong(d -> d.getCostCenter().getID()));
			for (DistributionPoint dp : points) {
				CostCenter costCenter = dp.getCostCenter();
				if (containsCostCenter(processedCostCenter, costCenter.getID())) {
					continue;
				}
				processedCostCenter.add(costCenter);
				ArrayList<CostCenterReport> reportSplit = extractCostCenterReport(costCenterReportLines, costCenter.getID());
				double billQuantity = ccrp.getTotalQuantityCostCenterReport(reportSplit);
				if (billQuantity != 0.0) {
					InvoiceLineProduct invLine = createLine(invoiceHeader, product, null, null, price, billQuantity, reportSplit, processBU_ID, remark);
					invLine.setAllCostCenterInvoiceLines(extractCostCenterInvoice(costCenterInvoiceLines, costCenter.getID()));
					alignActivities(invoiceHeader, invLine, extractILA_basedOnCostCenter(activities, costCenter.getID()));
				}
			}
		} else {
			double billQuantity = ccrp.getTotalQuantityCostCenterReport(costCenterReportLines);
			if (billQuantity != 0.0) {
				ProductListPerCustomer plpc = null;
				// the customer's code and description of the product, when it has them
				try {
					plpc = pdProductListPerCustomer.getPLPCWithFirstFinishingMethod(invoiceHeader.getCustomer().getID(), product.getID(), -1);
				} catch (Exception e) {
					plpc = null;
				}
				InvoiceLineProduct invLine = createLine(invoiceHeader, product, plpc != null ? plpc.getCustomCode() : null,
						plpc != null ? plpc.getCustomDescription() : null, price, billQuantity, costCenterReportLines, processBU_ID, remark);
				invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);
				alignActivities(invoiceHeader, invLine, activities);
			}
		}
	}

	private InvoiceLineProduct createLine(InvoiceHeader invoiceHeader, Product product, String code, String description, double price,
			double billQuantity, ArrayList<CostCenterReport> reportLines, long processBU_ID, String remark) {
		double amount = 0;
		for (CostCenterReport r : reportLines) {
			amount += r.getAmount();
		}
		InvoiceLineProduct invLine = createProductInvoiceLine(invoiceEntities.getInvoiceLineTypes().get(5), invoiceHeader, product, null, null, code,
				description, 0, 0, price, 0.0, billQuantity, (int) billQuantity, 0, amount, processBU_ID,
				invoiceEntities.getAndIncrementLastLineNumber(), null, null, 0, 0);
		if (!remark.isEmpty()) {
			invLine.setRemark(res.getString(" invLine_Remark1") + remark.substring(1));
		}
		invLine.setAmount(ABSUtil.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
		invLine.setAllCostCenterReportLines(reportLines);
		invLine.setInvoiceLineSubType(0);
		return invLine;
	}

	/**
	 * With one processing business unit the activity of the invoice's business unit is dropped;
	 * the others are rounded and take the line, the rounding rest going to the last one.
	 */
	private void alignActivities(InvoiceHeader invoiceHeader, InvoiceLineProduct invLine, ArrayList<InvoiceLineActivity> activities) {
		if (activities == null || activities.isEmpty()) {
			return;
		}
		int decimals = invoiceHeader.getCurrency().getInvoiceAmountDecimals();
		boolean hasMoreBU = hasMoreBU(activities);
		InvoiceLineActivity ilA = null;
		double sumAmount = 0;
		for (Iterator<InvoiceLineActivity> it = activities.iterator(); it.hasNext();) {
			ilA = it.next();
			if (!hasMoreBU && invoiceHeader.getInvoiceBusinessUnit() != null
					&& ilA.getProcessingBusinessUnit().getID() == invoiceHeader.getInvoiceBusinessUnit().getID()) {
				it.remove();
			} else {
				ilA.setAmount(ABSUtil.round(ilA.getAmount(), decimals));
				sumAmount += ilA.getAmount();
				ilA.setInvoiceLine(invLine);
			}
		}
		if (ilA != null) {
			ilA.setAmount(ABSUtil.round(ilA.getAmount() + invLine.getAmount() - sumAmount, decimals));
		}
		invLine.setAllInvoiceLineActivities(activities);
	}

	private static boolean containsCostCenter(ArrayList<CostCenter> costCenters, long costCenterID) {
		for (CostCenter cc : costCenters) {
			if (cc.getID() == costCenterID) {
				return true;
			}
		}
		return false;
	}
}
