package obvatia.bl.billing;

import java.io.IOException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;

import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.garment.ProductSizePrice;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.WeighingCategory;
import obvatia.bl.pwb.ClientBillingInfo;
import obvatia.bl.pwb.ClientDeliveryNoteLine;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;

/**
 * The building blocks of the old invoice generation mechanism that InvoiceGenerator_1 puts its
 * invoice lines together with: the invoice lines themselves, and the cost center report lines
 * (CostCenterReport, per cost center, year and week), the cost center invoice lines
 * (CostCenterInvoiceLine, per cost center) and the activities per processing business unit
 * (InvoiceLineActivity, per business unit, cost center, year and week) that break each line down.
 * <p>
 * The lists are filled with quantities first (one insertOrUpdate call per delivery, status quo or
 * history row) and priced afterwards (process...). A price of -999 marks a missing price: it gives
 * no amount. A price of 0 in a process call keeps the amounts that the lines already hold.
 * Hashtables keep such lists per price (a Double), per price and budget (a KeyStructure) or per
 * product, size and price (a ProductSizePrice).
 */
public class InvoiceGeneratorInAdvance extends AbstractInvoiceGenerator_OldMechanism {

	private static final long serialVersionUID = 1L;

	/** the price that marks a missing price */
	protected static final double MISSING_PRICE = -999;

	/**
	 * The processing business units (an ArrayList) per activity of the customer being invoiced,
	 * filled by the generation run for each customer.
	 */
	protected Hashtable allProcessingBUPerActivity = new Hashtable();

	public InvoiceGeneratorInAdvance() {
	}

	// ------------------------------------------------------------------ invoice lines

	/** a product line of a product, size and finishing method, amount from price and quantity */
	public InvoiceLineProduct createProductInvoiceLine(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing,
			InvoiceLineType lineType, InvoiceHeader invoiceHeader, Product product, SizeDefinition sizeDefinition,
			FinishingMethod finishingMethod, String code, String description, int billingMethod, int soilCountMethod, double price,
			double discount, double billedQty, int deliveredQty, double inventoryQty, long processBU_ID) {
		return createProductInvoiceLine(proxyPL, logProcessing, lineType, invoiceHeader, product, sizeDefinition, finishingMethod, code,
				description, billingMethod, soilCountMethod, price, discount, billedQty, deliveredQty, inventoryQty, 0, processBU_ID, 0, null,
				null, 0, 0);
	}

	public InvoiceLineProduct createProductInvoiceLine(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing,
			InvoiceLineType lineType, InvoiceHeader invoiceHeader, Product product, SizeDefinition sizeDefinition,
			FinishingMethod finishingMethod, String code, String description, int billingMethod, int soilCountMethod, double price,
			double discount, double billedQty, int deliveredQty, double inventoryQty, long processBU_ID, ProductListPerCustomer plpc) {
		return createProductInvoiceLine(proxyPL, logProcessing, lineType, invoiceHeader, product, sizeDefinition, finishingMethod, code,
				description, billingMethod, soilCountMethod, price, discount, billedQty, deliveredQty, inventoryQty, 0, processBU_ID, 0, null,
				plpc, 0, 0);
	}

	/** as above, with the amount not rounded yet (0: computed from price and quantity) */
	public InvoiceLineProduct createProductInvoiceLine(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing,
			InvoiceLineType lineType, InvoiceHeader invoiceHeader, Product product, SizeDefinition sizeDefinition,
			FinishingMethod finishingMethod, String code, String description, int billingMethod, int soilCountMethod, double price,
			double discount, double billedQty, int deliveredQty, double inventoryQty, double notRoundedAmount, long processBU_ID) {
		return createProductInvoiceLine(proxyPL, logProcessing, lineType, invoiceHeader, product, sizeDefinition, finishingMethod, code,
				description, billingMethod, soilCountMethod, price, discount, billedQty, deliveredQty, inventoryQty, notRoundedAmount,
				processBU_ID, 0, null, null, 0, 0);
	}

	public InvoiceLineProduct createProductInvoiceLine(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing,
			InvoiceLineType lineType, InvoiceHeader invoiceHeader, Product product, SizeDefinition sizeDefinition,
			FinishingMethod finishingMethod, String code, String description, int billingMethod, int soilCountMethod, double price,
			double discount, double billedQty, int deliveredQty, double inventoryQty, double notRoundedAmount, long processBU_ID,
			int lineNumber, String budgetCode) {
		return createProductInvoiceLine(proxyPL, logProcessing, lineType, invoiceHeader, product, sizeDefinition, finishingMethod, code,
				description, billingMethod, soilCountMethod, price, discount, billedQty, deliveredQty, inventoryQty, notRoundedAmount,
				processBU_ID, lineNumber, budgetCode, null, 0, 0);
	}

	public InvoiceLineProduct createProductInvoiceLine(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing,
			InvoiceLineType lineType, InvoiceHeader invoiceHeader, Product product, SizeDefinition sizeDefinition,
			FinishingMethod finishingMethod, String code, String description, int billingMethod, int soilCountMethod, double price,
			double discount, double billedQty, int deliveredQty, double inventoryQty, double notRoundedAmount, long processBU_ID,
			int lineNumber, String budgetCode, ProductListPerCustomer plpc) {
		return createProductInvoiceLine(proxyPL, logProcessing, lineType, invoiceHeader, product, sizeDefinition, finishingMethod, code,
				description, billingMethod, soilCountMethod, price, discount, billedQty, deliveredQty, inventoryQty, notRoundedAmount,
				processBU_ID, lineNumber, budgetCode, plpc, 0, 0);
	}

	/**
	 * A product line added to the header's lines: the amount is the given amount that is not
	 * rounded yet, else quantity times price less the discount percentage; a missing price gives
	 * no amount. The amount is rounded to the currency's invoice decimals.
	 */
	public InvoiceLineProduct createProductInvoiceLine(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing,
			InvoiceLineType lineType, InvoiceHeader invoiceHeader, Product product, SizeDefinition sizeDefinition,
			FinishingMethod finishingMethod, String code, String description, int billingMethod, int soilCountMethod, double price,
			double discount, double billedQty, int deliveredQty, double inventoryQty, double notRoundedAmount, long processBU_ID,
			int lineNumber, String budgetCode, ProductListPerCustomer plpc, int repairNumberOfMinutes, double repairPricePerMinute) {
		InvoiceLineProduct invoiceLine = new InvoiceLineProduct();
		double amount = notRoundedAmount;
		if (amount == 0 && price != MISSING_PRICE) {
			amount = billedQty * price * (100 - discount) / 100;
		}
		initLine(invoiceLine, lineType, invoiceHeader, code, description, billedQty, price, amount, processBU_ID);
		invoiceLine.setProduct(product);
		invoiceLine.setSizeDefinition(sizeDefinition);
		invoiceLine.setFinishingMethod(finishingMethod);
		invoiceLine.setBillingMethod(billingMethod);
		invoiceLine.setSoilCountMethod(soilCountMethod);
		invoiceLine.setDiscountPercentage(discount);
		invoiceLine.setDeliveredQty(deliveredQty);
		invoiceLine.setInventoryQty(inventoryQty);
		invoiceLine.setBudgetCode(budgetCode);
		invoiceLine.setProductListPerCustomer(plpc);
		invoiceLine.setRepairNumberOfMinutes(repairNumberOfMinutes);
		invoiceLine.setRepairPricePerMinute(repairPricePerMinute);
		if (lineNumber != 0) {
			invoiceLine.setLineNumber(lineNumber);
		}
		if (product != null) {
			invoiceLine.setProductGroup(product.getProductGroup());
		}
		invoiceHeader.getInvoiceLines().add(invoiceLine);
		return invoiceLine;
	}

	/** a line without a product; the two doubles after the quantity are its base and percentage */
	public InvoiceLineVarious createVariousInvoiceLine(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing,
			InvoiceLineType lineType, InvoiceHeader invoiceHeader, String code, String description, double billedQty, double overAmount,
			double percentage, double amount, long processBU_ID) {
		return createVariousInvoiceLine(proxyPL, logProcessing, lineType, invoiceHeader, code, description, billedQty, overAmount,
				percentage, amount, 0, processBU_ID, "", 0, 0, 0, 0);
	}

	public InvoiceLineVarious createVariousInvoiceLine(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing,
			InvoiceLineType lineType, InvoiceHeader invoiceHeader, String code, String description, double billedQty, double overAmount,
			double percentage, double amount, double price, long processBU_ID, String remark) {
		return createVariousInvoiceLine(proxyPL, logProcessing, lineType, invoiceHeader, code, description, billedQty, overAmount,
				percentage, amount, price, processBU_ID, remark, 0, 0, 0, 0);
	}

	/** a special charge line: its amount is kept between the minimum and maximum amount */
	public InvoiceLineVarious createVariousInvoiceLine(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing,
			InvoiceLineType lineType, InvoiceHeader invoiceHeader, String code, String description, double billedQty, double overAmount,
			double percentage, double amount, long processBU_ID, double minimumAmount, double maximumAmount) {
		InvoiceLineVarious invoiceLine = createVariousInvoiceLine(proxyPL, logProcessing, lineType, invoiceHeader, code, description,
				billedQty, overAmount, percentage, amount, 0, processBU_ID, "", 0, 0, 0, 0);
		invoiceLine.setMinimumAmount(minimumAmount);
		invoiceLine.setMaximumAmount(maximumAmount);
		return invoiceLine;
	}

	/** a line without a product, added to the header's lines, with the amount given */
	public InvoiceLineVarious createVariousInvoiceLine(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing,
			InvoiceLineType lineType, InvoiceHeader invoiceHeader, String code, String description, double billedQty, double overAmount,
			double percentage, double amount, double price, long processBU_ID, String remark, double adjustmentBilledQty,
			double adjustmentAmount, int repairNumberOfMinutes, double repairPricePerMinute) {
		InvoiceLineVarious invoiceLine = new InvoiceLineVarious();
		initLine(invoiceLine, lineType, invoiceHeader, code, description, billedQty, price, amount, processBU_ID);
		invoiceLine.setOverAmount(overAmount);
		invoiceLine.setPercentage(percentage);
		invoiceLine.setRemark(remark);
		invoiceLine.setAdjustmentBilledQty(adjustmentBilledQty);
		invoiceLine.setAdjustmentAmount(adjustmentAmount);
		invoiceLine.setRepairNumberOfMinutes(repairNumberOfMinutes);
		invoiceLine.setRepairPricePerMinute(repairPricePerMinute);
		invoiceHeader.getInvoiceLines().add(invoiceLine);
		return invoiceLine;
	}

	/**
	 * A weight line of a weighing category: the billed quantity is the weight; the amount is
	 * weight times price less the discount.
	 */
	public InvoiceLine createWeighingInvoiceLine(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing,
			InvoiceLineType lineType, InvoiceHeader invoiceHeader, WeighingCategory weighingCategory, double price, double discount,
			double weight, long processBU_ID, String budgetCode) {
		InvoiceLineProduct invoiceLine = createProductInvoiceLine(proxyPL, logProcessing, lineType, invoiceHeader, null, null, null,
				weighingCategory.getCode(), description(weighingCategory, invoiceHeader), 0, 0, price, discount, weight, 0, 0, 0, processBU_ID, 0,
				budgetCode, null, 0, 0);
		invoiceLine.setWeighingCategory(weighingCategory);
		return invoiceLine;
	}

	private String description(WeighingCategory weighingCategory, InvoiceHeader invoiceHeader) {
		obvatia.bl.DescriptionObject dObj = weighingCategory.getDescription(invoiceHeader.getCustomer().getLanguage());
		if (dObj == null) {
			dObj = weighingCategory.getDescription(plantLanguage);
		}
		return dObj != null ? dObj.getDescription() : weighingCategory.getCode();
	}

	/**
	 * The line of a client's inventory category whose excess amount is capped: one piece at the
	 * capped amount, billed to the customer.
	 */
	public InvoiceLine createExcessAmountInvoiceLine(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing,
			InvoiceLineType lineType, InvoiceHeader invoiceHeader, String inventoryCategoryCode, String description, long processBU_ID,
			ClientBillingInfo clientBillingInfo, double cappedAmount, long customerID) {
		InvoiceLineVarious invoiceLine = createVariousInvoiceLine(proxyPL, logProcessing, lineType, invoiceHeader, inventoryCategoryCode,
				description, 1, 0, 0, cappedAmount, cappedAmount, processBU_ID, "", 0, 0, 0, 0);
		invoiceLine.setInventoryCategoryCode(inventoryCategoryCode);
		return invoiceLine;
	}

	private void initLine(InvoiceLine invoiceLine, InvoiceLineType lineType, InvoiceHeader invoiceHeader, String code,
			String description, double billedQty, double price, double amount, long processBU_ID) {
		invoiceLine.setInvoiceHeader(invoiceHeader);
		invoiceLine.setInvoiceLineType(lineType);
		invoiceLine.setCode(code);
		invoiceLine.setDescription(description);
		invoiceLine.setBilledQty(billedQty);
		invoiceLine.setPrice(price);
		invoiceLine.setAmount(ABSUtil.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
		invoiceLine.setSubjectToMinimum(lineType != null && lineType.isIncludeInMinimumCalc());
		invoiceLine.setExtend(true);
		invoiceLine.setGenerated(true);
		invoiceLine.setProcessingBusinessUnit(new BusinessUnit(processBU_ID));
		if (invoiceHeader.getInvoiceLines() == null) {
			invoiceHeader.setInvoiceLines(new ArrayList());
		}
	}

	// ------------------------------------------------------------------ cost center report lines

	private static boolean sameID(obvatia.bl.PersistentObject o1, obvatia.bl.PersistentObject o2) {
		return o1 == null ? o2 == null : o2 != null && o1.getID() == o2.getID();
	}

	private static CostCenterReport findReport(ArrayList lines, CostCenter costCenter, int year, int week) {
		for (Iterator it = lines.iterator(); it.hasNext();) {
			CostCenterReport r = (CostCenterReport) it.next();
			if (r.getYear() == year && r.getWeek() == week && sameID(r.getCostCenter(), costCenter)) {
				return r;
			}
		}
		CostCenterReport r = new CostCenterReport();
		r.setCostCenter(costCenter);
		r.setYear(year);
		r.setWeek(week);
		lines.add(r);
		return r;
	}

	/** adds the quantity and amount to the line of the cost center, year and week (made if new) */
	public void insertOrUpdateCostCenterReport(ArrayList lines, CostCenter costCenter, int year, int week, double quantity, double amount) {
		CostCenterReport r = findReport(lines, costCenter, year, week);
		r.setQuantity(r.getQuantity() + quantity);
		r.setAmount(r.getAmount() + amount);
	}

	/** adds the quantity (priced later) to the line of the cost center, year and week */
	public void insertOrUpdateCostCenterReport(ArrayList lines, CostCenter costCenter, int year, int week, double quantity) {
		insertOrUpdateCostCenterReport(lines, costCenter, year, week, quantity, 0);
	}

	/** the same for a quantity with decimals (the flag only tells this form apart) */
	public void insertOrUpdateCostCenterReport(ArrayList lines, CostCenter costCenter, int year, int week, double quantity,
			boolean decimalQuantity) {
		insertOrUpdateCostCenterReport(lines, costCenter, year, week, quantity, 0);
	}

	/** adds the quantity to the line of the cost center in the year and week of the date */
	public void insertOrUpdateCostCenterReport(ArrayList lines, CostCenter costCenter, java.util.Date date, double quantity) {
		insertOrUpdateCostCenterReport(lines, costCenter, ABSUtil.getYearNumberOfWeek(date), ABSUtil.getWeekNumber(date), quantity, 0);
	}

	/** the underuse lines: the underused, minimum and delivered quantities of the week */
	public void insertOrUpdateCostCenterReport_UnderuseUK(ArrayList lines, CostCenter costCenter, int year, int week, long underuseQty,
			long minimumQty, long deliveredQty) {
		CostCenterReport r = findReport(lines, costCenter, year, week);
		r.setQuantity(r.getQuantity() + underuseQty);
		r.setMinimumQty(r.getMinimumQty() + minimumQty);
		r.setDeliveredQty(r.getDeliveredQty() + deliveredQty);
	}

	/** the lines of a budget code, kept per budget code */
	public void insertOrUpdateCostCenterReportBudget(Hashtable linesPerBudget, CostCenter costCenter, int year, int week, double quantity,
			String budgetCode) {
		insertOrUpdateCostCenterReport(listOf(linesPerBudget, budgetCode == null ? "" : budgetCode), costCenter, year, week, quantity, 0);
	}

	/** the lines of a price, kept per price */
	public void insertOrUpdateCostCenterReportHT(Hashtable linesPerPrice, CostCenter costCenter, int year, int week, int quantity,
			double price) {
		insertOrUpdateCostCenterReport(listOf(linesPerPrice, Double.valueOf(price)), costCenter, year, week, quantity, 0);
	}

	public void insertOrUpdateCostCenterReportHT(Hashtable linesPerPrice, CostCenter costCenter, java.util.Date date, int quantity,
			double price) {
		insertOrUpdateCostCenterReportHT(linesPerPrice, costCenter, ABSUtil.getYearNumberOfWeek(date), ABSUtil.getWeekNumber(date),
				quantity, price);
	}

	/** the lines of a price with their amount, kept per price */
	public void insertOrUpdateCostCenterReportHT(Hashtable linesPerPrice, CostCenter costCenter, int year, int week, int quantity,
			double amount, double price) {
		insertOrUpdateCostCenterReport(listOf(linesPerPrice, Double.valueOf(price)), costCenter, year, week, quantity, amount);
	}

	/** the lines of a product, size and price with their amount, kept per product, size and price */
	public void insertOrUpdateCostCenterReportHT(Hashtable linesPerProductSizePrice, CostCenter costCenter, int year, int week,
			int quantity, double amount, double price, long productID, long sizeDefinitionID) {
		insertOrUpdateCostCenterReport(listOf(linesPerProductSizePrice, productSizePrice(productID, sizeDefinitionID, price)), costCenter,
				year, week, quantity, amount);
	}

	/** the lines of a price and budget code, kept per KeyStructure */
	public void insertOrUpdateCostCenterReportHTBudgetPrice(Hashtable linesPerPriceAndBudget, CostCenter costCenter, java.util.Date date,
			int quantity, double price, String budgetCode) {
		insertOrUpdateCostCenterReport(listOf(linesPerPriceAndBudget, new KeyStructure(price, budgetCode)), costCenter, date, quantity);
	}

	public double getTotalQuantityCostCenterReport(ArrayList lines) {
		double total = 0;
		for (Iterator it = lines.iterator(); it.hasNext();) {
			total += ((CostCenterReport) it.next()).getQuantity();
		}
		return total;
	}

	public double getTotalAmountCostCenterReport(ArrayList lines) {
		double total = 0;
		for (Iterator it = lines.iterator(); it.hasNext();) {
			total += ((CostCenterReport) it.next()).getAmount();
		}
		return total;
	}

	/**
	 * Prices every line: its quantity times the price, less the discount percentage, divided by
	 * the price factor of the finishing method (when above 1), rounded to the decimals. A price of
	 * 0 keeps the amounts of the lines; a missing price gives none. Returns the total quantity.
	 */
	public double processCostCenterReport(ArrayList lines, double price, double discount, int decimals, int priceFactor) {
		return processCostCenterReport(lines, price, discount, decimals, true, priceFactor);
	}

	public double processCostCenterReport(ArrayList lines, double price, double discount, int decimals) {
		return processCostCenterReport(lines, price, discount, decimals, true, 1);
	}

	/** as above; without calculate the amounts of the lines stay and only the quantity is totalled */
	public double processCostCenterReport(ArrayList lines, double price, double discount, int decimals, boolean calculate, int priceFactor) {
		double total = 0;
		if (lines == null) {
			return total;
		}
		for (Iterator it = lines.iterator(); it.hasNext();) {
			CostCenterReport r = (CostCenterReport) it.next();
			if (calculate && price != 0) {
				r.setAmount(ABSUtil.round(price(r.getQuantity(), price, discount, priceFactor), decimals));
			}
			total += r.getQuantity();
		}
		return total;
	}

	/**
	 * The pricing of the lines whose quantity is an amount (taxes, charges on other lines): the
	 * coefficient is the rate. The flags after the price factor are those of the callers' forms.
	 */
	public double processCostCenterReport(ArrayList lines, double coefficient, double discount, int decimals, boolean calculate,
			int priceFactor, boolean activities, boolean roundTotal, Object notUsed, int sign) {
		return processCostCenterReport(lines, coefficient * sign, discount, decimals, calculate, priceFactor);
	}

	public void processCostCenterReportWithPriceCoefficient(ArrayList lines, double coefficient, double discount, int decimals,
			boolean calculate, int priceFactor, boolean afterLine, Object notUsed, int sign) {
		processCostCenterReport(lines, coefficient * sign, discount, decimals, calculate, priceFactor);
	}

	private static double price(double quantity, double price, double discount, int priceFactor) {
		if (price == MISSING_PRICE) {
			return 0;
		}
		double amount = quantity * price * (100 - discount) / 100;
		return priceFactor > 1 ? amount / priceFactor : amount;
	}

	/** the lines of one cost center */
	public ArrayList extractCostCenterReport(ArrayList lines, long costCenterID) {
		ArrayList result = new ArrayList();
		for (Iterator it = lines.iterator(); it.hasNext();) {
			CostCenterReport r = (CostCenterReport) it.next();
			if (r.getCostCenter() != null && r.getCostCenter().getID() == costCenterID) {
				result.add(r);
			}
		}
		return result;
	}

	// ------------------------------------------------------------------ cost center invoice lines

	private static CostCenterInvoiceLine findInvoice(ArrayList lines, CostCenter costCenter) {
		for (Iterator it = lines.iterator(); it.hasNext();) {
			CostCenterInvoiceLine l = (CostCenterInvoiceLine) it.next();
			if (sameID(l.getCostCenter(), costCenter)) {
				return l;
			}
		}
		CostCenterInvoiceLine l = new CostCenterInvoiceLine();
		l.setCostCenter(costCenter);
		lines.add(l);
		return l;
	}

	/**
	 * Adds the quantity, amount and delivered quantity to the line of the cost center (made if
	 * new); with replace, the line takes the values instead.
	 */
	public void insertOrUpdateCostCenterInvoice(ArrayList lines, CostCenter costCenter, double quantity, double amount,
			double deliveredQuantity, boolean replace) {
		CostCenterInvoiceLine l = findInvoice(lines, costCenter);
		if (replace) {
			l.setQuantity(quantity);
			l.setAmount(amount);
			l.setDeliveredQuantity(deliveredQuantity);
		} else {
			l.setQuantity(l.getQuantity() + quantity);
			l.setAmount(l.getAmount() + amount);
			l.setDeliveredQuantity(l.getDeliveredQuantity() + deliveredQuantity);
		}
	}

	public void insertOrUpdateCostCenterInvoice(ArrayList lines, CostCenter costCenter, double quantity) {
		insertOrUpdateCostCenterInvoice(lines, costCenter, quantity, 0, 0, false);
	}

	public void insertOrUpdateCostCenterInvoice(ArrayList lines, CostCenter costCenter, double quantity, double amount) {
		insertOrUpdateCostCenterInvoice(lines, costCenter, quantity, amount, 0, false);
	}

	/** a quantity with decimals and its delivered quantity (the last flag only tells this form apart) */
	public void insertOrUpdateCostCenterInvoice(ArrayList lines, CostCenter costCenter, double quantity, double deliveredQuantity,
			boolean replace, boolean decimalQuantity) {
		insertOrUpdateCostCenterInvoice(lines, costCenter, quantity, 0, deliveredQuantity, replace);
	}

	/** the lines of a budget code (weights when the flag is set), kept per budget code */
	public void insertOrUpdateCostCenterInvoiceBudget(Hashtable linesPerBudget, CostCenter costCenter, double quantity, boolean weight,
			String budgetCode) {
		insertOrUpdateCostCenterInvoice(listOf(linesPerBudget, budgetCode == null ? "" : budgetCode), costCenter, quantity, 0, 0, false);
	}

	public void insertOrUpdateCostCenterInvoiceHT(Hashtable linesPerPrice, CostCenter costCenter, int quantity, double price) {
		insertOrUpdateCostCenterInvoice(listOf(linesPerPrice, Double.valueOf(price)), costCenter, quantity, 0, 0, false);
	}

	public void insertOrUpdateCostCenterInvoiceHT(Hashtable linesPerPrice, CostCenter costCenter, int quantity, double amount,
			double price) {
		insertOrUpdateCostCenterInvoice(listOf(linesPerPrice, Double.valueOf(price)), costCenter, quantity, amount, 0, false);
	}

	public void insertOrUpdateCostCenterInvoiceHT(Hashtable linesPerProductSizePrice, CostCenter costCenter, int quantity, double price,
			int deliveredQuantity, long productID, long sizeDefinitionID) {
		insertOrUpdateCostCenterInvoice(listOf(linesPerProductSizePrice, productSizePrice(productID, sizeDefinitionID, price)),
				costCenter, quantity, quantity * price, deliveredQuantity, false);
	}

	/**
	 * The lines of a price and budget code, kept per KeyStructure: the quantity that is priced and
	 * the delivered quantity that the invoice detail shows.
	 */
	public void insertOrUpdateCostCenterInvoiceHTBudget(Hashtable linesPerPriceAndBudget, CostCenter costCenter, int quantity,
			double price, int deliveredQuantity, boolean addDelivered, boolean replace, int amount, String budgetCode) {
		insertOrUpdateCostCenterInvoice(listOf(linesPerPriceAndBudget, new KeyStructure(price, budgetCode)), costCenter, quantity, amount,
				addDelivered ? deliveredQuantity : 0, replace);
	}

	/** the lines of a price and budget code with their amount, kept per KeyStructure */
	public void insertOrUpdateCostCenterInvoiceHTBudget(Hashtable linesPerPriceAndBudget, CostCenter costCenter, int quantity,
			double amount, double price, double deliveredAmount, boolean replace, String budgetCode) {
		insertOrUpdateCostCenterInvoice(listOf(linesPerPriceAndBudget, new KeyStructure(price, budgetCode)), costCenter, quantity, amount,
				quantity, replace);
	}

	public double getTotalAmountCostCenterInvoiceLine(ArrayList lines) {
		double total = 0;
		for (Iterator it = lines.iterator(); it.hasNext();) {
			total += ((CostCenterInvoiceLine) it.next()).getAmount();
		}
		return total;
	}

	public double getDeliveredAmountCostCenterInvoiceLine(ArrayList lines) {
		double total = 0;
		for (Iterator it = lines.iterator(); it.hasNext();) {
			total += ((CostCenterInvoiceLine) it.next()).getDeliveredQuantity();
		}
		return total;
	}

	/**
	 * Prices every line as processCostCenterReport does; the amount before pricing is kept as the
	 * original amount. Returns the total amount.
	 */
	public double processCostCenterInvoice(ArrayList lines, double price, double discount, int decimals, int priceFactor) {
		double total = 0;
		if (lines == null) {
			return total;
		}
		for (Iterator it = lines.iterator(); it.hasNext();) {
			CostCenterInvoiceLine l = (CostCenterInvoiceLine) it.next();
			if (price != 0) {
				l.setOriginalAmount(l.getAmount());
				l.setAmount(ABSUtil.round(price(l.getQuantity(), price, discount, priceFactor), decimals));
			}
			total += l.getAmount();
		}
		return total;
	}

	public double processCostCenterInvoice(ArrayList lines, double price, double discount, int decimals) {
		return processCostCenterInvoice(lines, price, discount, decimals, 1);
	}

	/** the pricing of the lines whose quantity is an amount: the coefficient is the rate */
	public double processCostCenterInvoice(ArrayList lines, double coefficient, double discount, int decimals, int priceFactor,
			boolean roundTotal, Object notUsed, int sign) {
		return processCostCenterInvoice(lines, coefficient * sign, discount, decimals, priceFactor);
	}

	/** the lines of one cost center */
	public ArrayList extractCostCenterInvoice(ArrayList lines, long costCenterID) {
		ArrayList result = new ArrayList();
		for (Iterator it = lines.iterator(); it.hasNext();) {
			CostCenterInvoiceLine l = (CostCenterInvoiceLine) it.next();
			if (l.getCostCenter() != null && l.getCostCenter().getID() == costCenterID) {
				result.add(l);
			}
		}
		return result;
	}

	/** books the whole invoice line on the cost center, in the week of the invoice's end date */
	public void createDefaultCostCenterRecords(InvoiceLine invoiceLine, CostCenter costCenter) {
		java.util.Date end = invoiceLine.getInvoiceHeader().getEndDate();
		createDefaultCostCenterRecords(invoiceLine, costCenter, ABSUtil.getYearNumberOfWeek(end), ABSUtil.getWeekNumber(end));
	}

	/** books the whole invoice line on the cost center, in the given year and week */
	public void createDefaultCostCenterRecords(InvoiceLine invoiceLine, CostCenter costCenter, int year, int week) {
		ArrayList reportLines = new ArrayList();
		insertOrUpdateCostCenterReport(reportLines, costCenter, year, week, invoiceLine.getBilledQty(), invoiceLine.getAmount());
		invoiceLine.setAllCostCenterReportLines(reportLines);
		ArrayList invoiceLines = new ArrayList();
		insertOrUpdateCostCenterInvoice(invoiceLines, costCenter, invoiceLine.getBilledQty(), invoiceLine.getAmount(), 0, false);
		invoiceLine.setAllCostCenterInvoiceLines(invoiceLines);
	}

	/** the report and invoice line of one status quo row: the quantity in its year and week */
	public void createCCLines(CostCenter costCenter, ArrayList reportLines, ArrayList invoiceLines, int year, int week, double quantity) {
		insertOrUpdateCostCenterReport(reportLines, costCenter, year, week, quantity, 0);
		insertOrUpdateCostCenterInvoice(invoiceLines, costCenter, quantity, 0, 0, false);
	}

	/** as above with the delivered quantity of the invoice line, added when the flag is set */
	public void createCCLines(CostCenter costCenter, ArrayList reportLines, ArrayList invoiceLines, int year, int week, int quantity,
			int deliveredQuantity, boolean withDelivered) {
		insertOrUpdateCostCenterReport(reportLines, costCenter, year, week, quantity, 0);
		insertOrUpdateCostCenterInvoice(invoiceLines, costCenter, quantity, 0, withDelivered ? deliveredQuantity : 0, false);
	}

	// ------------------------------------------------------------------ activities per processing business unit

	/**
	 * Adds the quantity and amount to the activity of the processing business unit, cost center
	 * (null when the invoice is not split per cost center), year and week; a new activity is made
	 * for a new combination.
	 */
	public void insertOrUpdateInvoiceLineActivitiesPerProcBU(ArrayList activities, BusinessUnit processBU, CostCenter costCenter, int year,
			int week, double quantity, double amount) {
		for (Iterator it = activities.iterator(); it.hasNext();) {
			InvoiceLineActivity ila = (InvoiceLineActivity) it.next();
			if (sameID(ila.getProcessingBusinessUnit(), processBU) && sameID(ila.getCostCenter(), costCenter) && ila.getYear() == year
					&& ila.getWeek() == week) {
				ila.setBilledQty(ila.getBilledQty() + quantity);
				ila.setAmount(ila.getAmount() + amount);
				return;
			}
		}
		InvoiceLineActivity ila = new InvoiceLineActivity();
		ila.setProcessingBusinessUnit(processBU);
		ila.setCostCenter(costCenter);
		ila.setYear(year);
		ila.setWeek(week);
		ila.setBilledQty(quantity);
		ila.setAmount(amount);
		activities.add(ila);
	}

	/** a quantity with decimals (the flag only tells this form apart) */
	public void insertOrUpdateInvoiceLineActivitiesPerProcBU(ArrayList activities, BusinessUnit processBU, CostCenter costCenter, int year,
			int week, double quantity, boolean decimalQuantity) {
		insertOrUpdateInvoiceLineActivitiesPerProcBU(activities, processBU, costCenter, year, week, quantity, 0);
	}

	public void insertOrUpdateInvoiceLineActivitiesPerProcBU(ArrayList activities, BusinessUnit processBU, CostCenter costCenter,
			java.util.Date date, double quantity) {
		insertOrUpdateInvoiceLineActivitiesPerProcBU(activities, processBU, costCenter, ABSUtil.getYearNumberOfWeek(date),
				ABSUtil.getWeekNumber(date), quantity, 0);
	}

	/** an activity without a cost center */
	public void insertOrUpdateInvoiceLineActivitiesPerProcBU(ArrayList activities, BusinessUnit processBU, java.util.Date date,
			double quantity) {
		insertOrUpdateInvoiceLineActivitiesPerProcBU(activities, processBU, null, date, quantity);
	}

	public void insertOrUpdateInvoiceLineActivitiesPerProcBU_HT(Hashtable activitiesPerPrice, BusinessUnit processBU,
			CostCenter costCenter, java.util.Date date, int quantity, double price) {
		insertOrUpdateInvoiceLineActivitiesPerProcBU(listOf(activitiesPerPrice, Double.valueOf(price)), processBU, costCenter, date,
				quantity);
	}

	public void insertOrUpdateInvoiceLineActivitiesPerProcBU_HTBudget(Hashtable activitiesPerPriceAndBudget, BusinessUnit processBU,
			CostCenter costCenter, java.util.Date date, int quantity, double price, String budgetCode) {
		insertOrUpdateInvoiceLineActivitiesPerProcBU(listOf(activitiesPerPriceAndBudget, new KeyStructure(price, budgetCode)), processBU,
				costCenter, date, quantity);
	}

	public void insertOrUpdateInvoiceLineActivitiesPeProductSizePrice(Hashtable activitiesPerProductSizePrice, BusinessUnit processBU,
			CostCenter costCenter, int year, int week, int quantity, double amount, double price, long productID, long sizeDefinitionID) {
		insertOrUpdateInvoiceLineActivitiesPerProcBU(listOf(activitiesPerProductSizePrice, productSizePrice(productID, sizeDefinitionID,
				price)), processBU, costCenter, year, week, quantity, amount);
	}

	/**
	 * Prices every activity as processCostCenterReport does; a price of 0 keeps the amounts.
	 */
	public void processInvoiceLineActivitiesPerProc(ArrayList activities, double price, double discount, int decimals, int priceFactor) {
		if (activities == null) {
			return;
		}
		for (Iterator it = activities.iterator(); it.hasNext();) {
			InvoiceLineActivity ila = (InvoiceLineActivity) it.next();
			if (price != 0) {
				ila.setAmount(ABSUtil.round(price(ila.getBilledQty(), price, discount, priceFactor), decimals));
			}
		}
	}

	/** the pricing of the activities whose quantity is an amount: the coefficient is the rate */
	public void processInvoiceLineActivitiesPerProc(ArrayList activities, double coefficient, double discount, int decimals,
			boolean calculate, int priceFactor, boolean roundTotal, Object notUsed, int sign) {
		if (calculate) {
			processInvoiceLineActivitiesPerProc(activities, coefficient * sign, discount, decimals, priceFactor);
		}
	}

	/** hands the activities to the invoice line, where they are saved per processing business unit */
	public void createInvoiceLineActivitiesPerProcBU(ArrayList activities, InvoiceLine invoiceLine) {
		if (activities == null) {
			return;
		}
		for (Iterator it = activities.iterator(); it.hasNext();) {
			((InvoiceLineActivity) it.next()).setInvoiceLine(invoiceLine);
		}
		invoiceLine.setAllInvoiceLineActivities(activities);
	}

	/** the activities of one cost center */
	public ArrayList extractILA_basedOnCostCenter(ArrayList activities, long costCenterID) {
		ArrayList result = new ArrayList();
		if (activities == null) {
			return result;
		}
		for (Iterator it = activities.iterator(); it.hasNext();) {
			InvoiceLineActivity ila = (InvoiceLineActivity) it.next();
			if (ila.getCostCenter() != null && ila.getCostCenter().getID() == costCenterID) {
				result.add(ila);
			}
		}
		return result;
	}

	// ------------------------------------------------------------------ lists per key

	private static ArrayList listOf(Hashtable table, Object key) {
		ArrayList list = (ArrayList) table.get(key);
		if (list == null) {
			list = new ArrayList();
			table.put(key, list);
		}
		return list;
	}

	private static ProductSizePrice productSizePrice(long productID, long sizeDefinitionID, double price) {
		ProductSizePrice psp = new ProductSizePrice();
		psp.setProduct_ID(productID);
		psp.setSizeDefinition_ID(sizeDefinitionID);
		psp.setPrice(price);
		return psp;
	}

	/**
	 * The report lines per price of all sizes and distribution points (the tables per
	 * ObjectKeyValueForSDL) joined into one table per price.
	 */
	public Hashtable mergeCostCenterReportLines(Hashtable linesPerPricePerSize) {
		Hashtable merged = new Hashtable();
		for (Iterator it = linesPerPricePerSize.values().iterator(); it.hasNext();) {
			Hashtable perPrice = (Hashtable) it.next();
			for (Iterator itKey = perPrice.keySet().iterator(); itKey.hasNext();) {
				Object key = itKey.next();
				for (Iterator itLine = ((ArrayList) perPrice.get(key)).iterator(); itLine.hasNext();) {
					CostCenterReport r = (CostCenterReport) itLine.next();
					insertOrUpdateCostCenterReport(listOf(merged, key), r.getCostCenter(), r.getYear(), r.getWeek(), r.getQuantity(),
							r.getAmount());
				}
			}
		}
		return merged;
	}

	public Hashtable mergeCostCenterInvoiceLines(Hashtable linesPerPricePerSize) {
		Hashtable merged = new Hashtable();
		for (Iterator it = linesPerPricePerSize.values().iterator(); it.hasNext();) {
			Hashtable perPrice = (Hashtable) it.next();
			for (Iterator itKey = perPrice.keySet().iterator(); itKey.hasNext();) {
				Object key = itKey.next();
				for (Iterator itLine = ((ArrayList) perPrice.get(key)).iterator(); itLine.hasNext();) {
					CostCenterInvoiceLine l = (CostCenterInvoiceLine) itLine.next();
					insertOrUpdateCostCenterInvoice(listOf(merged, key), l.getCostCenter(), l.getQuantity(), l.getAmount(),
							l.getDeliveredQuantity(), false);
				}
			}
		}
		return merged;
	}

	public Hashtable mergeInvoiceLineActivitiesLines(Hashtable activitiesPerPricePerSize) {
		if (activitiesPerPricePerSize == null) {
			return null;
		}
		Hashtable merged = new Hashtable();
		for (Iterator it = activitiesPerPricePerSize.values().iterator(); it.hasNext();) {
			Hashtable perPrice = (Hashtable) it.next();
			for (Iterator itKey = perPrice.keySet().iterator(); itKey.hasNext();) {
				Object key = itKey.next();
				for (Iterator itLine = ((ArrayList) perPrice.get(key)).iterator(); itLine.hasNext();) {
					InvoiceLineActivity ila = (InvoiceLineActivity) itLine.next();
					insertOrUpdateInvoiceLineActivitiesPerProcBU(listOf(merged, key), ila.getProcessingBusinessUnit(), ila.getCostCenter(),
							ila.getYear(), ila.getWeek(), ila.getBilledQty(), ila.getAmount());
				}
			}
		}
		return merged;
	}

	// ------------------------------------------------------------------ free of charge quantities

	/**
	 * Takes up to the free quantity from the quantities of the lists (report lines, invoice lines
	 * or activities, in that order within each list), the lowest price first; returns what is left
	 * of the free quantity.
	 */
	private double removeFree(double free, ArrayList rows) {
		for (Iterator it = rows.iterator(); it.hasNext() && free > 0;) {
			Object row = it.next();
			double qty = quantityOf(row);
			if (qty <= 0) {
				continue;
			}
			double taken = Math.min(qty, free);
			setQuantityOf(row, qty - taken);
			free -= taken;
		}
		return free;
	}

	private static double quantityOf(Object row) {
		if (row instanceof CostCenterReport) {
			return ((CostCenterReport) row).getQuantity();
		}
		if (row instanceof CostCenterInvoiceLine) {
			return ((CostCenterInvoiceLine) row).getQuantity();
		}
		return ((InvoiceLineActivity) row).getBilledQty();
	}

	private static void setQuantityOf(Object row, double quantity) {
		if (row instanceof CostCenterReport) {
			((CostCenterReport) row).setQuantity(quantity);
		} else if (row instanceof CostCenterInvoiceLine) {
			((CostCenterInvoiceLine) row).setQuantity(quantity);
		} else {
			((InvoiceLineActivity) row).setBilledQty(quantity);
		}
	}

	/** the rows of all the prices of a table, the lowest price first, that the filter accepts */
	private static ArrayList rowsByPrice(Hashtable table, RowFilter filter) {
		ArrayList keys = new ArrayList(table.keySet());
		keys.sort((k1, k2) -> Double.compare(priceOf(k1), priceOf(k2)));
		ArrayList rows = new ArrayList();
		for (Iterator it = keys.iterator(); it.hasNext();) {
			for (Iterator itRow = ((ArrayList) table.get(it.next())).iterator(); itRow.hasNext();) {
				Object row = itRow.next();
				if (filter.accept(row)) {
					rows.add(row);
				}
			}
		}
		return rows;
	}

	private static double priceOf(Object key) {
		if (key instanceof KeyStructure) {
			return ((KeyStructure) key).getPrice();
		}
		if (key instanceof Double) {
			return ((Double) key).doubleValue();
		}
		return 0;
	}

	private interface RowFilter {
		boolean accept(Object row);
	}

	private static CostCenter costCenterOf(Object row) {
		if (row instanceof CostCenterReport) {
			return ((CostCenterReport) row).getCostCenter();
		}
		if (row instanceof CostCenterInvoiceLine) {
			return ((CostCenterInvoiceLine) row).getCostCenter();
		}
		return ((InvoiceLineActivity) row).getCostCenter();
	}

	private static int yearWeekOf(Object row) {
		if (row instanceof CostCenterReport) {
			return ((CostCenterReport) row).getYear() * 100 + ((CostCenterReport) row).getWeek();
		}
		return ((InvoiceLineActivity) row).getYear() * 100 + ((InvoiceLineActivity) row).getWeek();
	}

	/** the cost center of the standard delivery line: the one of its distribution point */
	private static CostCenter costCenterOf(StandardDeliveryLine sdl) {
		if (sdl.getProductListPerDistrPoint() != null && sdl.getProductListPerDistrPoint().getDistributionPoint() != null) {
			return sdl.getProductListPerDistrPoint().getDistributionPoint().getCostCenter();
		}
		return sdl.getStandardDelivery().getDistributionPoint().getCostCenter();
	}

	/** the distinct year-weeks (year * 100 + week) of the report lines of the cost center */
	private static ArrayList yearWeeks(ArrayList rows) {
		ArrayList weeks = new ArrayList();
		for (Iterator it = rows.iterator(); it.hasNext();) {
			Integer yw = Integer.valueOf(yearWeekOf(it.next()));
			if (!weeks.contains(yw)) {
				weeks.add(yw);
			}
		}
		java.util.Collections.sort(weeks);
		return weeks;
	}

	/**
	 * Removes the free quantity of the standard delivery line from each week's report lines of its
	 * cost center, and as much from its invoice lines.
	 */
	public void removeQuantityPerWeekAndCostCenter(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing,
			Hashtable reportLinesPerPrice, Hashtable invoiceLinesPerPrice, StandardDeliveryLine sdl) {
		removePerPeriod(proxyPL, logProcessing, reportLinesPerPrice, invoiceLinesPerPrice, sdl, 1, 0, 0);
	}

	/** the same per period of four weeks, counted back from the invoice's end week */
	public void removeQuantityPer4WeeklyAndCostCenter(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing,
			Hashtable reportLinesPerPrice, Hashtable invoiceLinesPerPrice, StandardDeliveryLine sdl, int endYear, int endWeek) {
		removePerPeriod(proxyPL, logProcessing, reportLinesPerPrice, invoiceLinesPerPrice, sdl, 4, endYear, endWeek);
	}

	/** the same per calendar month between the invoice's start and end date */
	public void removeQuantityPerMonthlyAndCostCenter(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing,
			Hashtable reportLinesPerPrice, Hashtable invoiceLinesPerPrice, StandardDeliveryLine sdl, java.util.Date startDate,
			java.util.Date endDate) {
		removePerPeriod(proxyPL, logProcessing, reportLinesPerPrice, invoiceLinesPerPrice, sdl, -1, 0, 0);
	}

	/** the free quantity once for the whole invoice */
	public void removeQuantityPerInvoiceAndCostCenter(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing,
			Hashtable reportLinesPerPrice, Hashtable invoiceLinesPerPrice, StandardDeliveryLine sdl, java.util.Date endDate) {
		removePerPeriod(proxyPL, logProcessing, reportLinesPerPrice, invoiceLinesPerPrice, sdl, 0, 0, 0);
	}

	public void removeQuantityPerWeekAndCostCenter_fromILA(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing,
			Hashtable activitiesPerPrice, StandardDeliveryLine sdl) {
		removePerPeriod(proxyPL, logProcessing, activitiesPerPrice, null, sdl, 1, 0, 0);
	}

	public void removeQuantityPer4WeeklyAndCostCenter_fromILA(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing,
			Hashtable activitiesPerPrice, StandardDeliveryLine sdl, int endYear, int endWeek) {
		removePerPeriod(proxyPL, logProcessing, activitiesPerPrice, null, sdl, 4, endYear, endWeek);
	}

	public void removeQuantityPerMonthlyAndCostCenter_fromILA(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing,
			Hashtable activitiesPerPrice, StandardDeliveryLine sdl, java.util.Date startDate, java.util.Date endDate) {
		removePerPeriod(proxyPL, logProcessing, activitiesPerPrice, null, sdl, -1, 0, 0);
	}

	public void removeQuantityPerInvoiceAndCostCenter_fromILA(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing,
			Hashtable activitiesPerPrice, StandardDeliveryLine sdl, java.util.Date endDate) {
		removePerPeriod(proxyPL, logProcessing, activitiesPerPrice, null, sdl, 0, 0, 0);
	}

	/**
	 * Removes the free quantity per period from the rows of the standard delivery line's cost
	 * center: weeks 1 (each week), 4 (periods of four weeks ending with the end week), -1 (each
	 * month, by the month of the week's last day) or 0 (once). The rows that are year-week based
	 * (report lines, activities) give the periods; the invoice lines of the cost center lose what
	 * was taken from the report lines.
	 */
	private void removePerPeriod(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, Hashtable rowsPerPrice,
			Hashtable invoiceLinesPerPrice, StandardDeliveryLine sdl, int weeks, int endYear, int endWeek) {
		final CostCenter costCenter = costCenterOf(sdl);
		ArrayList rows = rowsByPrice(rowsPerPrice, row -> sameID(costCenterOf(row), costCenter));
		int free = sdl.getQtyFreeOfCharge();
		if (free <= 0 || rows.isEmpty()) {
			return;
		}
		HashMap rowsPerPeriod = new HashMap();
		ArrayList periods = new ArrayList();
		for (Iterator it = rows.iterator(); it.hasNext();) {
			Object row = it.next();
			Object period = periodOf(yearWeekOf(row), weeks, endYear, endWeek);
			ArrayList list = (ArrayList) rowsPerPeriod.get(period);
			if (list == null) {
				list = new ArrayList();
				rowsPerPeriod.put(period, list);
				periods.add(period);
			}
			list.add(row);
		}
		double removed = 0;
		for (Iterator it = periods.iterator(); it.hasNext();) {
			removed += free - removeFree(free, (ArrayList) rowsPerPeriod.get(it.next()));
		}
		showDebugMessage(proxyPL, logProcessing, 4, "    free of charge removed for cost center " + (costCenter == null ? "" : costCenter.getCode())
				+ ": " + removed);
		if (invoiceLinesPerPrice != null && removed > 0) {
			removeFree(removed, rowsByPrice(invoiceLinesPerPrice, row -> sameID(costCenterOf(row), costCenter)));
		}
	}

	private static Object periodOf(int yearWeek, int weeks, int endYear, int endWeek) {
		if (weeks == 0) {
			return Integer.valueOf(0);
		}
		if (weeks == 1) {
			return Integer.valueOf(yearWeek);
		}
		java.sql.Date lastDay = ABSUtil.getDateFromYearWeekDayClear(yearWeek / 100, yearWeek % 100, Calendar.SUNDAY);
		if (weeks == -1) {
			Calendar c = Calendar.getInstance();
			c.setTime(lastDay);
			return Integer.valueOf(c.get(Calendar.YEAR) * 100 + c.get(Calendar.MONTH));
		}
		java.sql.Date end = ABSUtil.getDateFromYearWeekDayClear(endYear, endWeek, Calendar.SUNDAY);
		long daysBack = Math.round((end.getTime() - lastDay.getTime()) / (24.0 * 3600 * 1000));
		return Long.valueOf(Math.floorDiv(daysBack, 7 * weeks));
	}

	/** removes the customer's free quantity from every week, over all cost centers, lowest price first */
	public void removeQuantityPerWeek(Hashtable reportLinesPerPrice, Hashtable invoiceLinesPerPrice, Hashtable activitiesPerPrice,
			int freeQuantity) {
		removeAll(reportLinesPerPrice, invoiceLinesPerPrice, activitiesPerPrice, freeQuantity, true);
	}

	/** removes the customer's free quantity once from the whole invoice, lowest price first */
	public void removeQuantityPerInvoice(Hashtable reportLinesPerPrice, Hashtable invoiceLinesPerPrice, Hashtable activitiesPerPrice,
			int freeQuantity) {
		removeAll(reportLinesPerPrice, invoiceLinesPerPrice, activitiesPerPrice, freeQuantity, false);
	}

	private void removeAll(Hashtable reportLinesPerPrice, Hashtable invoiceLinesPerPrice, Hashtable activitiesPerPrice, int free,
			boolean perWeek) {
		ArrayList rows = rowsByPrice(reportLinesPerPrice, row -> true);
		double removed = 0;
		if (perWeek) {
			for (Iterator it = yearWeeks(rows).iterator(); it.hasNext();) {
				final int yw = ((Integer) it.next()).intValue();
				removed += free - removeFree(free, rowsByPrice(reportLinesPerPrice, row -> yearWeekOf(row) == yw));
				if (activitiesPerPrice != null) {
					removeFree(free, rowsByPrice(activitiesPerPrice, row -> yearWeekOf(row) == yw));
				}
			}
		} else {
			removed = free - removeFree(free, rows);
			if (activitiesPerPrice != null) {
				removeFree(free, rowsByPrice(activitiesPerPrice, row -> true));
			}
		}
		if (removed > 0) {
			removeFree(removed, rowsByPrice(invoiceLinesPerPrice, row -> true));
		}
	}

	// ------------------------------------------------------------------ special charges

	/**
	 * A weekly charge: one day per helper date (the last days of the weeks of the invoice) on the
	 * default cost center, in that day's week. Returns the number of days.
	 */
	public long splitDaysPerWeek(ArrayList dates, CostCenter defaultCostCenter, ArrayList reportLines, ArrayList invoiceLines) {
		long days = 0;
		if (dates == null) {
			return days;
		}
		for (Iterator it = dates.iterator(); it.hasNext();) {
			java.util.Date date = (java.util.Date) it.next();
			insertOrUpdateCostCenterReport(reportLines, defaultCostCenter, date, 1);
			insertOrUpdateCostCenterInvoice(invoiceLines, defaultCostCenter, 1);
			days++;
		}
		return days;
	}

	/**
	 * A charge per delivery date: one per distinct delivery date (the map's keys) on the default
	 * cost center, in the date's week. Returns the number of dates.
	 */
	public long processPerDelDateChargedInvLines(HashMap deliveryDates, CostCenter defaultCostCenter, ArrayList reportLines,
			ArrayList invoiceLines) {
		return splitDaysPerWeek(new ArrayList(deliveryDates.keySet()), defaultCostCenter, reportLines, invoiceLines);
	}

	/**
	 * A charge per delivery date, on the cost centers of the notes delivered that day (the map
	 * holds the notes per date); dates of correction tickets only (not in the set) are left out.
	 * Returns the number of dates charged.
	 */
	public long processPerDelDateChargedInvLinesNoSplitUp(HashMap deliveryDates, HashSet datesNoCorrectionTicket, ArrayList reportLines,
			ArrayList invoiceLines, ArrayList activities) {
		long charged = 0;
		for (Iterator it = deliveryDates.keySet().iterator(); it.hasNext();) {
			java.util.Date date = (java.util.Date) it.next();
			if (datesNoCorrectionTicket != null && !datesNoCorrectionTicket.contains(date)) {
				continue;
			}
			PackingNote note = firstNote(deliveryDates.get(date));
			CostCenter costCenter = note != null && note.getDistributionPoint() != null ? note.getDistributionPoint().getCostCenter() : null;
			insertOrUpdateCostCenterReport(reportLines, costCenter, date, 1);
			insertOrUpdateCostCenterInvoice(invoiceLines, costCenter, 1);
			if (activities != null && note != null) {
				insertOrUpdateInvoiceLineActivitiesPerProcBU(activities, note.getProcessBU(), date, 1);
			}
			charged++;
		}
		return charged;
	}

	private static PackingNote firstNote(Object notes) {
		if (notes instanceof PackingNote) {
			return (PackingNote) notes;
		}
		if (notes instanceof ArrayList && !((ArrayList) notes).isEmpty() && ((ArrayList) notes).get(0) instanceof PackingNote) {
			return (PackingNote) ((ArrayList) notes).get(0);
		}
		return null;
	}

	/**
	 * A charge per delivered piece: the cost center report lines of the charged lines (the lines
	 * the charge applies to) taken over with their quantities, and their activities.
	 */
	public void processPerDelPieceChargedInvLines(ArrayList chargedLines, ArrayList reportLines, ArrayList invoiceLines,
			ArrayList activities, BusinessUnit processBU) {
		for (Iterator it = chargedLines.iterator(); it.hasNext();) {
			InvoiceLine line = (InvoiceLine) it.next();
			if (line.getAllCostCenterReportLines() != null) {
				for (Iterator itR = line.getAllCostCenterReportLines().iterator(); itR.hasNext();) {
					CostCenterReport r = (CostCenterReport) itR.next();
					insertOrUpdateCostCenterReport(reportLines, r.getCostCenter(), r.getYear(), r.getWeek(), r.getQuantity(), 0);
					insertOrUpdateInvoiceLineActivitiesPerProcBU(activities, processBU, null, r.getYear(), r.getWeek(), r.getQuantity(), 0);
				}
			}
			if (line.getAllCostCenterInvoiceLines() != null) {
				for (Iterator itI = line.getAllCostCenterInvoiceLines().iterator(); itI.hasNext();) {
					CostCenterInvoiceLine l = (CostCenterInvoiceLine) itI.next();
					insertOrUpdateCostCenterInvoice(invoiceLines, l.getCostCenter(), l.getQuantity());
				}
			}
		}
	}

	/**
	 * A charge per stop: one per stop on the default cost center, in the week of the driving date
	 * of its route control; a stop without one is not charged.
	 */
	public long processPerStopInvLines(ArrayList stops, CostCenter defaultCostCenter, ArrayList reportLines, ArrayList invoiceLines) {
		long count = 0;
		if (stops == null) {
			return count;
		}
		for (Iterator it = stops.iterator(); it.hasNext();) {
			Stop stop = (Stop) it.next();
			if (stop.getRouteControl() == null || stop.getRouteControl().getDrivingDate() == null) {
				continue;
			}
			insertOrUpdateCostCenterReport(reportLines, defaultCostCenter, stop.getRouteControl().getDrivingDate(), 1);
			insertOrUpdateCostCenterInvoice(invoiceLines, defaultCostCenter, 1);
			count++;
		}
		return count;
	}

	// ------------------------------------------------------------------ prices of "all sizes" lines

	/**
	 * The price of the customer product line for each date of the price lists per date, kept per
	 * date (a Double); dates without a price are left out.
	 */
	public void buildPriceListsPerDate(long invoiceFrequencyID, ProductListPerCustomer plpc, InvoiceHeader invoiceHeader, int priceType,
			Hashtable priceListsPerDate, Hashtable pricesPerDate) throws ServerArchipelException {
		for (Iterator it = priceListsPerDate.keySet().iterator(); it.hasNext();) {
			Date date = (Date) it.next();
			GenericPrice price = pdPrices.findPrice(priceType, (ArrayList) priceListsPerDate.get(date), plpc, date);
			if (price != null) {
				pricesPerDate.put(date, Double.valueOf(price.getPrice()));
			}
		}
	}

	/**
	 * For a customer product line of all sizes ("*"): one line per other size of the product and
	 * finishing method delivered on the packing notes, with its price and discount of the type
	 * (1 wash, 4 sales) at the invoice's end date.
	 */
	public ArrayList getDummyPLPCLinesFromPN(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing,
			InvoiceHeader invoiceHeader, ProductListPerCustomer plpc, ArrayList deliveryNotes, ArrayList priceLists,
			ArrayList discountLists, int priceType) throws ServerArchipelException {
		if (deliveryNotes == null) {
			return null;
		}
		ArrayList sizes = new ArrayList();
		for (Iterator it = deliveryNotes.iterator(); it.hasNext();) {
			PackingNote pn = (PackingNote) it.next();
			if (pn.getAllPackingNoteLines() == null) {
				continue;
			}
			for (Iterator itL = pn.getAllPackingNoteLines().iterator(); itL.hasNext();) {
				PackingNoteLine pnl = (PackingNoteLine) itL.next();
				addSize(sizes, plpc, pnl.getProduct(), pnl.getSizeDefinition(), pnl.getFinishingMethod());
			}
		}
		return dummies(plpc, sizes, invoiceHeader, priceLists, discountLists, priceType);
	}

	/** the same from the client delivery note lines, with wash prices */
	public ArrayList getDummyPLPCLinesFromCDNLines(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing,
			InvoiceHeader invoiceHeader, ProductListPerCustomer plpc, ArrayList cdnLines, ArrayList priceLists, ArrayList discountLists)
			throws ServerArchipelException {
		if (cdnLines == null) {
			return null;
		}
		ArrayList sizes = new ArrayList();
		for (Iterator it = cdnLines.iterator(); it.hasNext();) {
			ClientDeliveryNoteLine cdnl = (ClientDeliveryNoteLine) it.next();
			addSize(sizes, plpc, cdnl.getProduct(), cdnl.getSizeDefinition(), cdnl.getFinishingMethod());
		}
		return dummies(plpc, sizes, invoiceHeader, priceLists, discountLists, 1);
	}

	private static void addSize(ArrayList sizes, ProductListPerCustomer plpc, Product product, SizeDefinition size, FinishingMethod fm) {
		if (sameID(product, plpc.getProduct()) && sameID(fm, plpc.getFinishingMethod()) && size != null
				&& !sameID(size, plpc.getSizeDefinition()) && !sizes.contains(size)) {
			sizes.add(size);
		}
	}

	private ArrayList dummies(ProductListPerCustomer plpc, ArrayList sizes, InvoiceHeader invoiceHeader, ArrayList priceLists,
			ArrayList discountLists, int priceType) throws ServerArchipelException {
		ArrayList result = new ArrayList();
		for (Iterator it = sizes.iterator(); it.hasNext();) {
			SizeDefinition size = (SizeDefinition) it.next();
			ProductListPerCustomer dummy = copyOf(plpc);
			dummy.setSizeDefinition(size);
			loadSizeDefinitionFromList(size);
			updateStrDescription(size, invoiceHeader.getCustomer().getLanguage());
			dummy.setCurrentPrice(priceType, pdPrices.findPrice(priceType, priceLists, dummy, invoiceHeader.getEndDate()));
			if (discountLists != null) {
				dummy.setCurrentDiscount(priceType, pdPrices.findDiscount(priceType, discountLists, dummy, invoiceHeader.getEndDate()));
			}
			result.add(dummy);
		}
		return result;
	}

	/** a copy of the customer product line through serialization (it is Serializable) */
	private static ProductListPerCustomer copyOf(ProductListPerCustomer plpc) throws ServerArchipelException {
		try {
			java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
			try (java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(bytes)) {
				out.writeObject(plpc);
			}
			try (java.io.ObjectInputStream in = new java.io.ObjectInputStream(new java.io.ByteArrayInputStream(bytes.toByteArray()))) {
				return (ProductListPerCustomer) in.readObject();
			}
		} catch (IOException | ClassNotFoundException e) {
			throw new ServerArchipelException(e.getMessage());
		}
	}

	// ------------------------------------------------------------------ logs

	/** one line of the missing prices log for a line without a price (-999) */
	public void writeLogMissingPrices(ScheduledProcessLogFile logMissingPrices, InvoiceHeader invoiceHeader, InvoiceLine invoiceLine)
			throws IOException {
		if (invoiceLine.getPrice() != MISSING_PRICE) {
			return;
		}
		addToLog(logMissingPrices, invoiceHeader.getCustomer().getNumber() + ";" + invoiceLine.getInvoiceLineType().getType() + ";"
				+ invoiceLine.getLineNumber() + ";" + invoiceLine.getCode() + ";" + invoiceLine.getDescription() + ";"
				+ invoiceLine.getBilledQty() + ";" + (invoiceLine.getRemark() != null ? invoiceLine.getRemark() : ""), 1);
	}

	/** the same in the columns of the invoice job's log (see initLogMissingPricesInvoiceJob) */
	public void writeLogMissingPricesInvoiceJob(ScheduledProcessLogFile logMissingPrices, InvoiceHeader invoiceHeader,
			InvoiceLine invoiceLine) throws IOException {
		if (invoiceLine.getPrice() != MISSING_PRICE) {
			return;
		}
		String product = "", size = "", finishingMethod = "";
		if (invoiceLine instanceof InvoiceLineProduct) {
			InvoiceLineProduct ilp = (InvoiceLineProduct) invoiceLine;
			product = ilp.getProduct() != null ? ilp.getProduct().getCode() : "";
			size = ilp.getSizeDefinition() != null ? ilp.getSizeDefinition().getCode() : "";
			finishingMethod = ilp.getFinishingMethod() != null ? ilp.getFinishingMethod().getCode() : "";
		}
		addToLog(logMissingPrices, invoiceLine.getLineNumber() + ";" + invoiceLine.getInvoiceLineType().getType() + ";"
				+ invoiceHeader.getCustomer().getNumber() + ";"

				+ (invoiceHeader.getInvoiceHeaderClient() != null ? invoiceHeader.getInvoiceHeaderClient().getClient().getClientNumber()
						: invoiceHeader.getCustomer().getNumber()) + ";" + product + ";" + size + ";" + finishingMethod, 1);
	}
}
