package obvatia.bl.billing;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.WeighingCategory;
import obvatia.bl.pwb.ClientBillingInfo;
import obvatia.util.ProxyCallbackProgressListener;

/**
 * Invoice Generator In Advance of the billing domain, as its callers use it.
 */
public class InvoiceGeneratorInAdvance extends InvoiceGenerator {

	private static final long serialVersionUID = 1L;


	public InvoiceGeneratorInAdvance() {
	}

	public double getDeliveredAmountCostCenterInvoiceLine(ArrayList arrayList) {
		return 0; // GENERATED: needs its rule
	}

	public ArrayList getDummyPLPCLinesFromCDNLines(ProxyCallbackProgressListener proxyCallbackProgressListener, ScheduledProcessLogFile scheduledProcessLogFile, InvoiceHeader invoiceHeader, ProductListPerCustomer productListPerCustomer, ArrayList arrayList, ArrayList arrayList2, ArrayList arrayList3) {
		return null; // GENERATED: needs its rule
	}

	public ArrayList getDummyPLPCLinesFromPN(ProxyCallbackProgressListener proxyCallbackProgressListener, ScheduledProcessLogFile scheduledProcessLogFile, InvoiceHeader invoiceHeader, ProductListPerCustomer productListPerCustomer, ArrayList arrayList, Object value, Object value2, int number) {
		return null; // GENERATED: needs its rule
	}

	public double getTotalAmountCostCenterInvoiceLine(ArrayList arrayList) {
		return 0; // GENERATED: needs its rule
	}

	public double getTotalAmountCostCenterReport(ArrayList arrayList) {
		return 0; // GENERATED: needs its rule
	}

	public double getTotalQuantityCostCenterReport(ArrayList arrayList) {
		return 0; // GENERATED: needs its rule
	}

	public void buildPriceListsPerDate(long id, ProductListPerCustomer productListPerCustomer, InvoiceHeader invoiceHeader, int number, Hashtable hashtable, Hashtable hashtable2) {
		// GENERATED: needs its rule
	}

	public void createCCLines(CostCenter costCenter, ArrayList arrayList, ArrayList arrayList2, int number, int number2, double amount) {
		// GENERATED: needs its rule
	}

	public void createCCLines(CostCenter costCenter, ArrayList arrayList, ArrayList arrayList2, int number, int number2, int number3, int number4, boolean flag) {
		// GENERATED: needs its rule
	}

	public void createDefaultCostCenterRecords(InvoiceLine invoiceLine, CostCenter costCenter) {
		// GENERATED: needs its rule
	}

	public void createDefaultCostCenterRecords(InvoiceLineVarious invoiceLineVarious, Object value, int number, int number2) {
		// GENERATED: needs its rule
	}

	public void createDefaultCostCenterRecords(InvoiceLineVarious invoiceLineVarious, CostCenter costCenter) {
		// GENERATED: needs its rule
	}

	public InvoiceLine createExcessAmountInvoiceLine(ProxyCallbackProgressListener proxyCallbackProgressListener, ScheduledProcessLogFile scheduledProcessLogFile, InvoiceLineType invoiceLineType, InvoiceHeader invoiceHeader, String text, String text2, long id, ClientBillingInfo clientBillingInfo, double amount, long id2) {
		return null; // GENERATED: needs its rule
	}

	public void createInvoiceLineActivitiesPerProcBU(ArrayList arrayList, InvoiceLine invoiceLine) {
		// GENERATED: needs its rule
	}

	public void createInvoiceLineActivitiesPerProcBU(ArrayList arrayList, InvoiceLineProduct invoiceLineProduct) {
		// GENERATED: needs its rule
	}

	public void createInvoiceLineActivitiesPerProcBU(ArrayList arrayList, InvoiceLineVarious invoiceLineVarious) {
		// GENERATED: needs its rule
	}

	public InvoiceLineProduct createProductInvoiceLine(Object value) {
		return null; // GENERATED: needs its rule
	}

	public InvoiceLineProduct createProductInvoiceLine(ProxyCallbackProgressListener proxyCallbackProgressListener, ScheduledProcessLogFile scheduledProcessLogFile, InvoiceLineType invoiceLineType, InvoiceHeader invoiceHeader, Object value, Object value2, Object value3, Object value4) {
		return null; // GENERATED: needs its rule
	}

	public InvoiceLineProduct createProductInvoiceLine(ProxyCallbackProgressListener proxyCallbackProgressListener, ScheduledProcessLogFile scheduledProcessLogFile, InvoiceLineType invoiceLineType, InvoiceHeader invoiceHeader, Product product, SizeDefinition sizeDefinition, FinishingMethod finishingMethod, String text, String text2, int number, int number2, double amount, double amount2, double amount3, int number3, int number4, double amount4, long id) {
		return null; // GENERATED: needs its rule
	}

	public InvoiceLineProduct createProductInvoiceLine(ProxyCallbackProgressListener proxyCallbackProgressListener, ScheduledProcessLogFile scheduledProcessLogFile, InvoiceLineType invoiceLineType, InvoiceHeader invoiceHeader, Product product, SizeDefinition sizeDefinition, FinishingMethod finishingMethod, String text, String text2, int number, int number2, double amount, double amount2, double amount3, int number3, long id, double amount4, long id2, int number4, String text3) {
		return null; // GENERATED: needs its rule
	}

	public InvoiceLineProduct createProductInvoiceLine(ProxyCallbackProgressListener proxyCallbackProgressListener, ScheduledProcessLogFile scheduledProcessLogFile, InvoiceLineType invoiceLineType, InvoiceHeader invoiceHeader, Product product, SizeDefinition sizeDefinition, Object value, String text, String text2, int number, int number2, double amount, double amount2, double amount3, int number3, int number4, long id) {
		return null; // GENERATED: needs its rule
	}

	public InvoiceLineProduct createProductInvoiceLine(ProxyCallbackProgressListener proxyCallbackProgressListener, ScheduledProcessLogFile scheduledProcessLogFile, InvoiceLineType invoiceLineType, InvoiceHeader invoiceHeader, Product product, SizeDefinition sizeDefinition, FinishingMethod finishingMethod, String text, String text2, int number, int number2, double amount, double amount2, double amount3, int number3, long id, double amount4, long id2, int number4, String text3, ProductListPerCustomer productListPerCustomer) {
		return null; // GENERATED: needs its rule
	}

	public InvoiceLineVarious createVariousInvoiceLine(Object value) {
		return null; // GENERATED: needs its rule
	}

	public InvoiceLineVarious createVariousInvoiceLine(ProxyCallbackProgressListener proxyCallbackProgressListener, ScheduledProcessLogFile scheduledProcessLogFile, InvoiceLineType invoiceLineType, InvoiceHeader invoiceHeader, Object value) {
		return null; // GENERATED: needs its rule
	}

	public InvoiceLineVarious createVariousInvoiceLine(ProxyCallbackProgressListener proxyCallbackProgressListener, ScheduledProcessLogFile scheduledProcessLogFile, InvoiceLineType invoiceLineType, InvoiceHeader invoiceHeader, String text, String text2, double amount, double amount2, double amount3, double amount4, double amount5, double amount6, String text3) {
		return null; // GENERATED: needs its rule
	}

	public InvoiceLineVarious createVariousInvoiceLine(ProxyCallbackProgressListener proxyCallbackProgressListener, ScheduledProcessLogFile scheduledProcessLogFile, InvoiceLineType invoiceLineType, InvoiceHeader invoiceHeader, String text, String text2, double amount, double amount2, double amount3, double amount4, long id) {
		return null; // GENERATED: needs its rule
	}

	public InvoiceLine createWeighingInvoiceLine(ProxyCallbackProgressListener proxyCallbackProgressListener, ScheduledProcessLogFile scheduledProcessLogFile, InvoiceLineType invoiceLineType, InvoiceHeader invoiceHeader, WeighingCategory weighingCategory, double amount, double amount2, double amount3, long id, String text) {
		return null; // GENERATED: needs its rule
	}

	public ArrayList extractCostCenterInvoice(ArrayList arrayList, long id) {
		return null; // GENERATED: needs its rule
	}

	public ArrayList extractCostCenterReport(ArrayList arrayList, long id) {
		return null; // GENERATED: needs its rule
	}

	public ArrayList extractILA_basedOnCostCenter(ArrayList arrayList, long id) {
		return null; // GENERATED: needs its rule
	}

	public void insertOrUpdateCostCenterInvoice(ArrayList arrayList, CostCenter costCenter, double amount) {
		// GENERATED: needs its rule
	}

	public void insertOrUpdateCostCenterInvoice(ArrayList arrayList, CostCenter costCenter, double amount, double amount2) {
		// GENERATED: needs its rule
	}

	public void insertOrUpdateCostCenterInvoice(ArrayList arrayList, CostCenter costCenter, double amount, double amount2, double amount3, boolean flag) {
		// GENERATED: needs its rule
	}

	public void insertOrUpdateCostCenterInvoiceBudget(Hashtable hashtable, CostCenter costCenter, double amount, boolean flag, String text) {
		// GENERATED: needs its rule
	}

	public void insertOrUpdateCostCenterInvoiceHT(Hashtable hashtable, CostCenter costCenter, int number, double amount) {
		// GENERATED: needs its rule
	}

	public void insertOrUpdateCostCenterInvoiceHT(Hashtable hashtable, CostCenter costCenter, int number, double amount, double amount2) {
		// GENERATED: needs its rule
	}

	public void insertOrUpdateCostCenterInvoiceHT(Hashtable hashtable, CostCenter costCenter, int number, double amount, int number2, long id, long id2) {
		// GENERATED: needs its rule
	}

	public void insertOrUpdateCostCenterInvoiceHTBudget(Hashtable hashtable, CostCenter costCenter, int number, double amount, double amount2, double amount3, boolean flag, String text) {
		// GENERATED: needs its rule
	}

	public void insertOrUpdateCostCenterInvoiceHTBudget(Hashtable hashtable, CostCenter costCenter, int number, double amount, int number2, boolean flag, boolean flag2, int number3, String text) {
		// GENERATED: needs its rule
	}

	public void insertOrUpdateCostCenterReport(ArrayList arrayList, CostCenter costCenter, int number, int number2, double amount) {
		// GENERATED: needs its rule
	}

	public void insertOrUpdateCostCenterReport(ArrayList arrayList, CostCenter costCenter, int number, int number2, double amount, double amount2) {
		// GENERATED: needs its rule
	}

	public void insertOrUpdateCostCenterReport(ArrayList arrayList, CostCenter costCenter, Date date, int number) {
		// GENERATED: needs its rule
	}

	public void insertOrUpdateCostCenterReport(ArrayList arrayList, CostCenter costCenter, java.util.Date date, double amount) {
		// GENERATED: needs its rule
	}

	public void insertOrUpdateCostCenterReportBudget(Hashtable hashtable, CostCenter costCenter, int number, int number2, double amount, String text) {
		// GENERATED: needs its rule
	}

	public void insertOrUpdateCostCenterReportHT(Hashtable hashtable, CostCenter costCenter, int number, int number2, int number3, double amount) {
		// GENERATED: needs its rule
	}

	public void insertOrUpdateCostCenterReportHT(Hashtable hashtable, CostCenter costCenter, int number, int number2, int number3, double amount, double amount2) {
		// GENERATED: needs its rule
	}

	public void insertOrUpdateCostCenterReportHT(Hashtable hashtable, CostCenter costCenter, int number, int number2, int number3, double amount, double amount2, long id, long id2) {
		// GENERATED: needs its rule
	}

	public void insertOrUpdateCostCenterReportHT(Hashtable hashtable, CostCenter costCenter, Date date, int number, double amount) {
		// GENERATED: needs its rule
	}

	public void insertOrUpdateCostCenterReportHTBudgetPrice(Hashtable hashtable, CostCenter costCenter, Date date, int number, double amount, String text) {
		// GENERATED: needs its rule
	}

	public void insertOrUpdateCostCenterReportHTBudgetPrice(Hashtable hashtable, CostCenter costCenter, java.util.Date date, int number, double amount, String text) {
		// GENERATED: needs its rule
	}

	public void insertOrUpdateCostCenterReport_UnderuseUK(ArrayList arrayList, CostCenter costCenter, int number, int number2, long id, long id2, long id3) {
		// GENERATED: needs its rule
	}

	public void insertOrUpdateInvoiceLineActivitiesPeProductSizePrice(Hashtable hashtable, BusinessUnit businessUnit, Object value, int number, int number2, int number3, double amount, double amount2, long id, long id2) {
		// GENERATED: needs its rule
	}

	public void insertOrUpdateInvoiceLineActivitiesPerProcBU(ArrayList arrayList, BusinessUnit businessUnit, CostCenter costCenter, int number, int number2, double amount, double amount2) {
		// GENERATED: needs its rule
	}

	public void insertOrUpdateInvoiceLineActivitiesPerProcBU(ArrayList arrayList, BusinessUnit businessUnit, Object value, Date date, int number) {
		// GENERATED: needs its rule
	}

	public void insertOrUpdateInvoiceLineActivitiesPerProcBU(ArrayList arrayList, BusinessUnit businessUnit, Date date, double amount) {
		// GENERATED: needs its rule
	}

	public void insertOrUpdateInvoiceLineActivitiesPerProcBU(ArrayList arrayList, BusinessUnit businessUnit, java.util.Date date, double amount) {
		// GENERATED: needs its rule
	}

	public void insertOrUpdateInvoiceLineActivitiesPerProcBU_HT(Hashtable hashtable, BusinessUnit businessUnit, CostCenter costCenter, Date date, int number, double amount) {
		// GENERATED: needs its rule
	}

	public void insertOrUpdateInvoiceLineActivitiesPerProcBU_HTBudget(Hashtable hashtable, BusinessUnit businessUnit, CostCenter costCenter, Date date, int number, double amount, String text) {
		// GENERATED: needs its rule
	}

	public void insertOrUpdateInvoiceLineActivitiesPerProcBU_HTBudget(Hashtable hashtable, BusinessUnit businessUnit, CostCenter costCenter, java.util.Date date, int number, double amount, String text) {
		// GENERATED: needs its rule
	}

	public Hashtable mergeCostCenterInvoiceLines(Hashtable hashtable) {
		return null; // GENERATED: needs its rule
	}

	public Hashtable mergeCostCenterReportLines(Hashtable hashtable) {
		return null; // GENERATED: needs its rule
	}

	public Hashtable mergeInvoiceLineActivitiesLines(Hashtable hashtable) {
		return null; // GENERATED: needs its rule
	}

	public double processCostCenterInvoice(ArrayList arrayList, double amount, double amount2, int number, int number2) {
		return 0; // GENERATED: needs its rule
	}

	public double processCostCenterInvoice(ArrayList arrayList, double amount, double amount2, int number, int number2, boolean flag, Object value, int number3) {
		return 0; // GENERATED: needs its rule
	}

	public double processCostCenterInvoice(ArrayList arrayList, double amount, int number, int number2) {
		return 0; // GENERATED: needs its rule
	}

	public double processCostCenterReport(ArrayList arrayList, double amount, double amount2, int number, boolean flag, int number2) {
		return 0; // GENERATED: needs its rule
	}

	public double processCostCenterReport(ArrayList arrayList, double amount, double amount2, int number, boolean flag, int number2, boolean flag2, boolean flag3, Object value, int number3) {
		return 0; // GENERATED: needs its rule
	}

	public double processCostCenterReport(ArrayList arrayList, double amount, double amount2, int number, int number2) {
		return 0; // GENERATED: needs its rule
	}

	public double processCostCenterReport(ArrayList arrayList, double amount, int number, int number2) {
		return 0; // GENERATED: needs its rule
	}

	public void processCostCenterReportWithPriceCoefficient(ArrayList arrayList, double amount, double amount2, int number, boolean flag, int number2, boolean flag2, Object value, int number3) {
		// GENERATED: needs its rule
	}

	public void processInvoiceLineActivitiesPerProc(ArrayList arrayList, double amount, double amount2, int number, boolean flag, int number2, boolean flag2, Object value, int number3) {
		// GENERATED: needs its rule
	}

	public void processInvoiceLineActivitiesPerProc(ArrayList arrayList, double amount, double amount2, int number, int number2) {
		// GENERATED: needs its rule
	}

	public long processPerDelDateChargedInvLines(HashMap hashMap, CostCenter costCenter, ArrayList arrayList, ArrayList arrayList2) {
		return 0; // GENERATED: needs its rule
	}

	public long processPerDelDateChargedInvLinesNoSplitUp(HashMap hashMap, HashSet hashSet, ArrayList arrayList, ArrayList arrayList2, ArrayList arrayList3) {
		return 0; // GENERATED: needs its rule
	}

	public void processPerDelPieceChargedInvLines(ArrayList arrayList, ArrayList arrayList2, ArrayList arrayList3, ArrayList arrayList4, BusinessUnit businessUnit) {
		// GENERATED: needs its rule
	}

	public long processPerStopInvLines(ArrayList arrayList, CostCenter costCenter, ArrayList arrayList2, ArrayList arrayList3) {
		return 0; // GENERATED: needs its rule
	}

	public void removeQuantityPer4WeeklyAndCostCenter(ProxyCallbackProgressListener proxyCallbackProgressListener, ScheduledProcessLogFile scheduledProcessLogFile, Hashtable hashtable, Hashtable hashtable2, StandardDeliveryLine standardDeliveryLine, int number, int number2) {
		// GENERATED: needs its rule
	}

	public void removeQuantityPer4WeeklyAndCostCenter_fromILA(ProxyCallbackProgressListener proxyCallbackProgressListener, ScheduledProcessLogFile scheduledProcessLogFile, Hashtable hashtable, StandardDeliveryLine standardDeliveryLine, int number, int number2) {
		// GENERATED: needs its rule
	}

	public void removeQuantityPerInvoice(Hashtable hashtable, Hashtable hashtable2, Hashtable hashtable3, int number) {
		// GENERATED: needs its rule
	}

	public void removeQuantityPerInvoiceAndCostCenter(ProxyCallbackProgressListener proxyCallbackProgressListener, ScheduledProcessLogFile scheduledProcessLogFile, Hashtable hashtable, Hashtable hashtable2, StandardDeliveryLine standardDeliveryLine, java.util.Date date) {
		// GENERATED: needs its rule
	}

	public void removeQuantityPerInvoiceAndCostCenter_fromILA(ProxyCallbackProgressListener proxyCallbackProgressListener, ScheduledProcessLogFile scheduledProcessLogFile, Hashtable hashtable, StandardDeliveryLine standardDeliveryLine, java.util.Date date) {
		// GENERATED: needs its rule
	}

	public void removeQuantityPerMonthlyAndCostCenter(ProxyCallbackProgressListener proxyCallbackProgressListener, ScheduledProcessLogFile scheduledProcessLogFile, Hashtable hashtable, Hashtable hashtable2, StandardDeliveryLine standardDeliveryLine, java.util.Date date, java.util.Date date2) {
		// GENERATED: needs its rule
	}

	public void removeQuantityPerMonthlyAndCostCenter_fromILA(ProxyCallbackProgressListener proxyCallbackProgressListener, ScheduledProcessLogFile scheduledProcessLogFile, Hashtable hashtable, StandardDeliveryLine standardDeliveryLine, java.util.Date date, java.util.Date date2) {
		// GENERATED: needs its rule
	}

	public void removeQuantityPerWeek(Hashtable hashtable, Hashtable hashtable2, Hashtable hashtable3, int number) {
		// GENERATED: needs its rule
	}

	public void removeQuantityPerWeekAndCostCenter(ProxyCallbackProgressListener proxyCallbackProgressListener, ScheduledProcessLogFile scheduledProcessLogFile, Hashtable hashtable, Hashtable hashtable2, StandardDeliveryLine standardDeliveryLine) {
		// GENERATED: needs its rule
	}

	public void removeQuantityPerWeekAndCostCenter_fromILA(ProxyCallbackProgressListener proxyCallbackProgressListener, ScheduledProcessLogFile scheduledProcessLogFile, Hashtable hashtable, StandardDeliveryLine standardDeliveryLine) {
		// GENERATED: needs its rule
	}

	public long splitDaysPerWeek(ArrayList arrayList, CostCenter costCenter, ArrayList arrayList2, ArrayList arrayList3) {
		return 0; // GENERATED: needs its rule
	}

	public void writeLogMissingPricesInvoiceJob(ScheduledProcessLogFile scheduledProcessLogFile, InvoiceHeader invoiceHeader, InvoiceLine invoiceLine) {
		// GENERATED: needs its rule
	}
}
