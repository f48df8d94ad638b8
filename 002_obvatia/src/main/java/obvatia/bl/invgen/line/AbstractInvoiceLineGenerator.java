package obvatia.bl.invgen.line;

import obvatia.bl.DescriptionObject;
import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.CostCenterInvoiceLine;
import obvatia.bl.billing.CostCenterReport;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineActivity;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.billing.InvoiceLineVarious;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.invgen.InvoiceEntities;
import obvatia.bl.invgen.costcenter.CostCenterInvoiceLineProcess;
import obvatia.bl.invgen.costcenter.CostCenterReportProcess;
import obvatia.bl.invgen.cust.AbstractCustomerInvoiceGenerator;
import obvatia.bl.invgen.cust.InvoiceSettingAndModulesReader;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.billing.IPDInvoiceLine;
import obvatia.dal.billing.IPDInvoiceLineType;
import obvatia.dal.billing.IPDTaxGroup;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDStandardDeliveryLine;
import obvatia.dal.customer.IPricesPDHelper;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.SessionCache;

import java.util.ArrayList;

/**
 * Base of the invoice line generators: each kind of invoice line (rent, wash, sales, minimum,
 * taxes, ...) has its own generator, a prototype bean taken from the context while a customer
 * invoice generator runs. The generator that runs is the one registered in the session
 * (AbstractCustomerInvoiceGenerator.setThisOnSession); its invoice entities, settings and
 * resources are shared by the line generators it starts. The persistence delegates are injected
 * by obvatia.spring.DependencyInjector.
 */
public abstract class AbstractInvoiceLineGenerator {

	protected AbstractCustomerInvoiceGenerator<?> custInvGen;
	protected InvoiceEntities invoiceEntities;
	protected InvoiceSettingAndModulesReader settingsAndModules;
	protected Session session = AppServer.getCurrentSession();
	protected ABSResourceBundle res;

	/** the invoice line type (InvoiceLineType.getType()) that this generator creates */
	protected int invoiceLineType;
	/** the invoice line sub type of the lines that this generator creates */
	protected int lineSubType;

	protected InvoiceLineUtilityBean iL_UtilityBean;
	protected CostCenterReportProcess ccrp = new CostCenterReportProcess();
	protected CostCenterInvoiceLineProcess ccil = new CostCenterInvoiceLineProcess();

	protected IPDTaxGroup pdTaxGroup;
	protected IPDInvoiceLine pdInvoiceLine;
	protected IPDInvoiceLineType pdInvoiceLineType;
	protected IPDStandardDeliveryLine pdStandardDeliveryLine;
	protected IPDProductListPerCustomer pdProductListPerCustomer;
	protected IPDDistributionPoint pdDistributionPoint;
	/** the price look-ups (not a persistence delegate, so DependencyInjector does not set it) */
	protected IPricesPDHelper pdPrices = Main.getBean(IPricesPDHelper.class);

	protected AbstractInvoiceLineGenerator(int invoiceLineType, int lineSubType) {
		this.invoiceLineType = invoiceLineType;
		this.lineSubType = lineSubType;
		custInvGen = SessionCache.getSessionVariable(AbstractCustomerInvoiceGenerator.class, "CustomerInvoiceGenerator", null);
		if (custInvGen != null) {
			invoiceEntities = custInvGen.getInvoiceEntities();
			settingsAndModules = custInvGen.getSettingOrModule();
			res = custInvGen.res;
		} else {
			res = ABSResourceBundle.getBundle("InvoiceGenerator_Res", ABSUtil.getLocale(session.getCurrentLanguage().getCode()));
		}
	}

	/**
	 * Creates the lines of this kind for a direct invoice. Kinds that make no direct lines keep
	 * this one, which adds none.
	 */
	public void doGenerateDirectLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
	}

	protected boolean isInvoiceLineTypeDefined(int lineType) throws ServerArchipelException {
		return custInvGen.isInvoiceLineTypeDefined(lineType);
	}

	/**
	 * The description of the line type in the customer's language, else in the plant's language,
	 * else its factory description.
	 */
	protected String getInvLineDescription(InvoiceLineType invLineType, Language customerLanguage, Language plantLanguage) {
		DescriptionObject dObj = invLineType.getDescription(customerLanguage);
		if (dObj == null) {
			dObj = invLineType.getDescription(plantLanguage);
		}
		if (dObj != null) {
			return dObj.getDescription();
		}
		return invLineType.getFactoryDescription();
	}

	/**
	 * A line without a product (minimum, service costs, locker, repair, ...), added to the
	 * header's lines. The amount is given; the quantities and the price are shown on the line.
	 */
	protected InvoiceLineVarious createVariousInvoiceLine(InvoiceLineType lineType, InvoiceHeader invoiceHeader, String code,
			String description, double billedQty, double deliveredQty, double inventoryQty, double amount, double price,
			long processBU_ID, String remark, double adjustmentBilledQty, double adjustmentAmount, int repairNumberOfMinutes,
			double repairPricePerMinute) {
		InvoiceLineVarious invoiceLine = new InvoiceLineVarious();
		initLine(invoiceLine, lineType, invoiceHeader, code, description, billedQty, price, amount, processBU_ID);
		invoiceLine.setRemark(remark);
		invoiceLine.setAdjustmentBilledQty(adjustmentBilledQty);
		invoiceLine.setAdjustmentAmount(adjustmentAmount);
		invoiceLine.setRepairNumberOfMinutes(repairNumberOfMinutes);
		invoiceLine.setRepairPricePerMinute(repairPricePerMinute);
		invoiceHeader.getInvoiceLines().add(invoiceLine);
		return invoiceLine;
	}

	/**
	 * A line without a product whose amount is extended (counted in the invoice total) or not,
	 * with an optional product, size and finishing method that it refers to.
	 */
	protected InvoiceLineVarious createVariousInvoiceLine(InvoiceLineType lineType, InvoiceHeader invoiceHeader, String code,
			String description, double amount, double billedQty, boolean extend, Product product, SizeDefinition sizeDefinition,
			FinishingMethod finishingMethod, double price, String remark, CostCenter costCenter, long processBU_ID,
			int repairNumberOfMinutes, double repairPricePerMinute) {
		InvoiceLineVarious invoiceLine = createVariousInvoiceLine(lineType, invoiceHeader, code, description, billedQty, 0, 0,
				amount, price, processBU_ID, remark, 0, 0, repairNumberOfMinutes, repairPricePerMinute);
		invoiceLine.setExtend(extend);
		invoiceLine.setCostCenter(costCenter);
		return invoiceLine;
	}

	/**
	 * A product line: quantity times price less the discount percentage, rounded to the
	 * currency's invoice decimals, unless an amount that is not rounded yet is given.
	 */
	protected InvoiceLineProduct createProductInvoiceLine(InvoiceLineType lineType, InvoiceHeader invoiceHeader, Product product,
			SizeDefinition sizeDefinition, FinishingMethod finishingMethod, String code, String description, int billingMethod,
			int soilCountMethod, double price, double discount, double billedQty, int deliveredQty, double inventoryQty,
			double notRoundAmount, long processBU_ID, int lineNumber, String deliverySchemeCode, ProductListPerCustomer plpc,
			int soilQuantity, double replacementPrice) {
		InvoiceLineProduct invoiceLine = new InvoiceLineProduct();
		double amount = notRoundAmount;
		if (amount == 0 && price != -999) {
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
		invoiceLine.setLineNumber(lineNumber);
		invoiceLine.setDeliverySchemeCode(deliverySchemeCode);
		invoiceLine.setProductListPerCustomer(plpc);
		invoiceLine.setSoilQuantity(soilQuantity);
		invoiceLine.setReplacementPrice(replacementPrice);
		if (product != null) {
			invoiceLine.setProductGroup(product.getProductGroup());
		}
		invoiceHeader.getInvoiceLines().add(invoiceLine);
		return invoiceLine;
	}

	protected void initLine(InvoiceLine invoiceLine, InvoiceLineType lineType, InvoiceHeader invoiceHeader, String code,
			String description, double billedQty, double price, double amount, long processBU_ID) {
		invoiceLine.setInvoiceHeader(invoiceHeader);
		invoiceLine.setInvoiceLineType(lineType);
		invoiceLine.setInvoiceLineSubType(lineSubType);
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
			invoiceHeader.setInvoiceLines(new ArrayList<InvoiceLine>());
		}
	}

	/**
	 * Books the whole line on the default cost center, in the given year and week.
	 */
	protected void createDefaultCostCenterRecords(InvoiceLine invoiceLine, CostCenter costCenter, int year, int week) {
		ArrayList<CostCenterReport> reportLines = new ArrayList<>();
		ccrp.insertOrUpdateCostCenterReport(reportLines, costCenter, year, week, (int) invoiceLine.getBilledQty(), invoiceLine.getAmount());
		invoiceLine.setAllCostCenterReportLines(reportLines);
		CostCenterInvoiceLine costCenterInvoiceLine = new CostCenterInvoiceLine();
		costCenterInvoiceLine.setCostCenter(costCenter);
		costCenterInvoiceLine.setAmount(invoiceLine.getAmount());
		costCenterInvoiceLine.setQuantity(invoiceLine.getBilledQty());
		ArrayList<CostCenterInvoiceLine> invoiceLines = new ArrayList<>();
		invoiceLines.add(costCenterInvoiceLine);
		invoiceLine.setAllCostCenterInvoiceLines(invoiceLines);
	}

	/**
	 * Adds the quantity and amount to the activity of the processing business unit, cost center
	 * (null when the invoice is not split per cost center), year and week; a new activity is made
	 * for a new combination.
	 */
	protected void insertOrUpdateInvoiceLineActivitiesPerProcBU(ArrayList<InvoiceLineActivity> activities, BusinessUnit processBU,
			CostCenter costCenter, int year, int week, double quantity, double amount) {
		for (InvoiceLineActivity ila : activities) {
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

	private static boolean sameID(PersistentObject o1, PersistentObject o2) {
		return o1 == null ? o2 == null : o2 != null && o1.getID() == o2.getID();
	}

	/**
	 * True when the activities were processed on more than one business unit; an activity without
	 * one counts as processed on the session's business unit.
	 */
	protected boolean hasMoreBU(ArrayList<InvoiceLineActivity> activities) {
		BusinessUnit procBU = null;
		boolean hasMore = false;
		for (InvoiceLineActivity ila : activities) {
			if (ila.getProcessingBusinessUnit() == null) {
				ila.setProcessingBusinessUnit(session.getCurrentBusinessUnit());
			}
			if (procBU == null) {
				procBU = ila.getProcessingBusinessUnit();
			} else if (procBU.getID() != ila.getProcessingBusinessUnit().getID()) {
				hasMore = true;
			}
		}
		return hasMore;
	}

	/**
	 * Prices every activity: its quantity times the price, raised by the profit percentage and
	 * divided by the price factor (when above 1), rounded to the decimals.
	 */
	protected void processInvoiceLineActivitiesPerProc(ArrayList<InvoiceLineActivity> activities, double price, int profit, int decimals,
			int priceFactor) {
		for (InvoiceLineActivity ila : activities) {
			double amount = ila.getBilledQty() * price * (100 + profit) / 100;
			if (priceFactor > 1) {
				amount = amount / priceFactor;
			}
			ila.setAmount(ABSUtil.round(amount, decimals));
		}
	}

	/** hands the activities to the invoice line (stored with it per processing business unit) */
	protected void createInvoiceLineActivitiesPerProcBU(ArrayList<InvoiceLineActivity> activities, InvoiceLine invoiceLine) {
		for (InvoiceLineActivity ila : activities) {
			ila.setInvoiceLine(invoiceLine);
		}
		invoiceLine.setAllInvoiceLineActivities(activities);
	}

	/** the cost center report lines of one cost center */
	protected ArrayList<CostCenterReport> extractCostCenterReport(ArrayList<CostCenterReport> lines, long costCenterID) {
		ArrayList<CostCenterReport> result = new ArrayList<>();
		for (CostCenterReport r : lines) {
			if (r.getCostCenter() != null && r.getCostCenter().getID() == costCenterID) {
				result.add(r);
			}
		}
		return result;
	}

	/** the cost center invoice lines of one cost center */
	protected ArrayList<CostCenterInvoiceLine> extractCostCenterInvoice(ArrayList<CostCenterInvoiceLine> lines, long costCenterID) {
		ArrayList<CostCenterInvoiceLine> result = new ArrayList<>();
		for (CostCenterInvoiceLine l : lines) {
			if (l.getCostCenter() != null && l.getCostCenter().getID() == costCenterID) {
				result.add(l);
			}
		}
		return result;
	}

	/** the activities of one cost center */
	protected ArrayList<InvoiceLineActivity> extractILA_basedOnCostCenter(ArrayList<InvoiceLineActivity> activities, long costCenterID) {
		ArrayList<InvoiceLineActivity> result = new ArrayList<>();
		for (InvoiceLineActivity ila : activities) {
			if (ila.getCostCenter() != null && ila.getCostCenter().getID() == costCenterID) {
				result.add(ila);
			}
		}
		return result;
	}

	/**
	 * On demand invoices show monthly prices: the weekly price times the coefficient, rounded to
	 * the currency's decimals, when the coefficient calculation setting is 0 and there is no BM2
	 * excess module; a missing price (-999) stays.
	 */
	protected double monthlyPrice(double weeklyPrice, InvoiceHeader invoiceHeader, double coefficient) {
		if (weeklyPrice != -999 && !settingsAndModules.isModuleBM2Excess() && settingsAndModules.getCoefficientCalculationSS() == 0) {
			return ABSUtil.round(weeklyPrice * coefficient, invoiceHeader.getCurrency().getDecimals());
		}
		return weeklyPrice;
	}

	protected void loggingPLPCDetails(InvoiceHeader invoiceHeader, ProductListPerCustomer plpc) {
		custInvGen.write_debugMessage(2, "PROCESS " + plpc.getProduct().getCode() + ", " + plpc.getSizeDefinition().getCode()
				+ ", " + plpc.getFinishingMethod().getCode() + ", billingMeth=" + plpc.getBillingMethod()
				+ ", dateActive=" + plpc.getDateActive() + ", dateInactive=" + plpc.getDateInactive());
	}
}
