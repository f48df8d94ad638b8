/*
 * Declares the persistence contract for invoice lines, typed to InvoiceLine through
 * IPersistenceDelegate. It covers filtered loading with opt-in flags for related data, amount
 * updates, cost-center and currency child rows, turnover-group assignment, loss processing and
 * line sets for several named exports. Many operations come as overload ladders: each longer form
 * keeps the earlier parameters in order and appends one more, so a caller picks the shortest form
 * that covers the options it needs. Many results are raw ArrayList, so callers cast the elements,
 * and every method can throw the checked ServerArchipelException.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.CostCenterInvoiceLine;
import obvatia.bl.billing.CostCenterReport;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineExcessAmount;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.billing.InvoiceLineVarious;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.GenericSpecialChargePrice;
import obvatia.bl.customer.Language;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.ws.taxhu.DTOInvoiceLineRequest;
import obvatia.dto.ws.taxhu.DTOInvoiceVATSummary;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Data access of InvoiceLine objects, implemented by PDInvoiceLine.
 */
public interface IPDInvoiceLine extends IPersistenceDelegate<InvoiceLine> {

	/**
	 * This is the shortest of six getCollection overloads. Each longer one repeats these
	 * parameters and appends one boolean, in this order: loadSpecialChargeInvLine, loadFoapalCode,
	 * loadInvoiceLineDetails, loadInvoiceLineActivities, loadPlpcMinInfo.
	 */
	public ArrayList getCollection(SelectionCriteria sc, boolean loadAdjustments) throws ServerArchipelException;

	public ArrayList getCollection(SelectionCriteria sc, boolean loadAdjustments, boolean loadSpecialChargeInvLine)
			throws ServerArchipelException;

	public ArrayList getCollection(SelectionCriteria sc, boolean loadAdjustments, boolean loadSpecialChargeInvLine, boolean loadFoapalCode)
			throws ServerArchipelException;

	public ArrayList getCollection(SelectionCriteria sc, boolean loadAdjustments, boolean loadSpecialChargeInvLine, boolean loadFoapalCode, boolean loadInvoiceLineDetails)
			throws ServerArchipelException;

	public ArrayList getCollection(SelectionCriteria sc, boolean loadAdjustments, boolean loadSpecialChargeInvLine, boolean loadFoapalCode, boolean loadInvoiceLineDetails, boolean loadInvoiceLineActivities)
			throws ServerArchipelException;

	/**
	 * This is the fullest getCollection form. A caller that wants only the last flag must still
	 * spell out all the earlier ones, for example (sc, false, false, false, false, false, true).
	 */
	public ArrayList getCollection(SelectionCriteria sc, boolean loadAdjustments, boolean loadSpecialChargeInvLine, boolean loadFoapalCode, boolean loadInvoiceLineDetails, boolean loadInvoiceLineActivities, boolean loadPlpcMinInfo)
			throws ServerArchipelException;

	/**
	 * Takes the invoice header ID followed by two int bounds, minStartRange then maxStartRange,
	 * and returns an int.
	 */
	public int getMaxLineNumber(long invoiceHeaderID, int minStartRange, int maxStartRange) throws ServerArchipelException;

	public InvoiceLineType getInvoiceLineTypeForInvoiceLine(long invoiceLineID) throws ServerArchipelException;

	/**
	 * Returns a primitive double, so there is no null case. All filtering comes from the
	 * SelectionCriteria.
	 */
	public double getSumOfInvoiceLineAmounts(SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * Receives only a line ID and a new amount, with no header or adjustment context.
	 */
	public void updateAmount(long invoiceLineID, double amount) throws ServerArchipelException;

	/**
	 * This is the first of three overloads. The later ones append roundTotalAmntInvoice as an int,
	 * and then a GenericSpecialChargePrice currentPrice.
	 */
	public void updateAmountForSpecialChargeInvoiceLine(InvoiceLineVarious invoiceLineVarious, SpecialCharge custSpecialCharge)
			throws ServerArchipelException;

	public void updateAmountForSpecialChargeInvoiceLine(InvoiceLineVarious invoiceLineVarious, SpecialCharge custSpecialCharge, int roundTotalAmntInvoice)
			throws ServerArchipelException;

	public void updateAmountForSpecialChargeInvoiceLine(InvoiceLineVarious invoiceLineVarious, SpecialCharge custSpecialCharge, int roundTotalAmntInvoice, GenericSpecialChargePrice currentPrice)
			throws ServerArchipelException;

	/**
	 * Returns a single InvoiceLineVarious rather than a list, located by special charge code and
	 * invoice header ID.
	 */
	public InvoiceLineVarious getSpecialChargeInvoiceLine(String specialChargeCode, long invoiceHeaderID)
			throws ServerArchipelException;

	public ArrayList getSoilCountInvLines(long invoiceHeaderID) throws ServerArchipelException;

	/**
	 * This overload and the next share a name but not an input: one takes a header ID, the other a
	 * SelectionCriteria. Both return a primitive double.
	 */
	public double getSumOfAmountsOrAdjustments(long invoiceHeaderID) throws ServerArchipelException;

	public double getSumOfAmountsOrAdjustments(SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * Returns a boolean decision from three inputs: a per-customer minimum amount, the line
	 * concerned and isCalledForDelete. The last lets the caller say whether the check is made for
	 * a deletion.
	 */
	public boolean shouldAddMinInvAmountLine(double minInvoiceAmountPerCustomer, InvoiceLine invoiceLine, boolean isCalledForDelete)
			throws ServerArchipelException;

	public double getSumOfInvoiceLinePlusAdjustments(long invoiceHeaderID) throws ServerArchipelException;

	public boolean hasUnSettledInvoiceLine(String specialChargeCode) throws ServerArchipelException;

	/**
	 * Like the other create methods for child rows further down, this one takes the parent
	 * invoiceLineID first and then a raw ArrayList. The compiler therefore does not check the
	 * element type of the rows passed in.
	 */
	public void createCostCenterReport(long invoiceLineID, ArrayList costReportInfoLines) throws ServerArchipelException;

	public void createCostCenterInvoiceLines(long invoiceLineID, ArrayList costCenterInvoiceLines)
			throws ServerArchipelException;

	public void createInvoiceLineAddition(long invoiceLineID, ArrayList invoiceLineAdditions)
			throws ServerArchipelException;

	public ArrayList getCostCenterReports(long invoiceLineID) throws ServerArchipelException;

	/**
	 * Receives only the invoice line ID and returns void.
	 */
	public void deleteCostCenterInfo(long invoiceLineID) throws ServerArchipelException;

	public CostCenter getCostCenter(long invoiceLineID) throws ServerArchipelException;

	/**
	 * There are two overloads for tax lines, and the longer one appends roundTotalAmntInvoice.
	 * Unlike the void amount updates above, both return a long.
	 */
	public long updateAmountForTaxInvoiceLine(InvoiceLineVarious taxInvoiceLine, int taxType, String taxGroupCode)
			throws ServerArchipelException;

	public long updateAmountForTaxInvoiceLine(InvoiceLineVarious taxInvoiceLine, int taxType, String taxGroupCode, int roundTotalAmntInvoice)
			throws ServerArchipelException;

	/**
	 * The states-tax variant follows the same pattern: it takes an extra double, the longer
	 * overload appends roundTotalAmntInvoice, and both return a long.
	 */
	public long updateAmountForStatesTaxInvoiceLine(InvoiceLineVarious taxInvoiceLine, double overAmountForStates)
			throws ServerArchipelException;

	public long updateAmountForStatesTaxInvoiceLine(InvoiceLineVarious taxInvoiceLine, double overAmountForStates, int roundTotalAmntInvoice)
			throws ServerArchipelException;

	/**
	 * Takes garmentInsurance and weeksWarnLossCharge as ints and processLossInSettlement as a
	 * boolean, and returns a raw ArrayList.
	 */
	public ArrayList processPossibleLossInvoiceLine(long customerID, Date invoiceDate, int garmentInsurance, int weeksWarnLossCharge, boolean processLossInSettlement)
			throws ServerArchipelException;

	/**
	 * Takes fourteen parameters, starting with five longs in a row before invoiceDate, so a
	 * swapped ID compiles without error. Here processLossInSettlement is an int, while the method
	 * above takes a boolean of the same name.
	 */
	public ArrayList processLossInvoiceLine(long customerID, long productID, long sizeID, long finMethID, long wearerEmploymentID, Date invoiceDate, double billedQty, long subType, int relatedProduct, String referenceNumber, int processLossInSettlement, boolean weeksLossChargePeriod, boolean isManualInvoice, long invoiceLineID)
			throws ServerArchipelException;

	/**
	 * This is the first of eight overloads. Each later one appends one parameter, in this order:
	 * updateInvoiceLine, taxAuthoritiesUS, turnoverGroupsPerSubtypesRepair,
	 * turnoverGroupsPerSubtypesServiceCosts, turnoverGroupsPerSubtypesLoss,
	 * turnoverGroupsPerSubtypesBudget, turnoverGroupsPerSubtypesEmblem.
	 */
	public void updateTurnoverGroupForInvoiceLine(InvoiceLine invoiceline, ArrayList taxes, boolean isTaxDefinitionUS, TurnoverGroup[] turnoverGroups, Customer customer, Currency currency, boolean turnoverGroupObligated, boolean getTurnoverGroupOnCustomerLevel)
			throws ServerArchipelException;

	public void updateTurnoverGroupForInvoiceLine(InvoiceLine invoiceline, ArrayList taxes, boolean isTaxDefinitionUS, TurnoverGroup[] turnoverGroups, Customer customer, Currency currency, boolean turnoverGroupObligated, boolean getTurnoverGroupOnCustomerLevel, boolean updateInvoiceLine)
			throws ServerArchipelException;

	public void updateTurnoverGroupForInvoiceLine(InvoiceLine invoiceline, ArrayList taxes, boolean isTaxDefinitionUS, TurnoverGroup[] turnoverGroups, Customer customer, Currency currency, boolean turnoverGroupObligated, boolean getTurnoverGroupOnCustomerLevel, boolean updateInvoiceLine, ArrayList taxAuthoritiesUS)
			throws ServerArchipelException;

	public void updateTurnoverGroupForInvoiceLine(InvoiceLine invoiceline, ArrayList taxes, boolean isTaxDefinitionUS, TurnoverGroup[] turnoverGroups, Customer customer, Currency currency, boolean turnoverGroupObligated, boolean getTurnoverGroupOnCustomerLevel, boolean updateInvoiceLine, ArrayList taxAuthoritiesUS, TurnoverGroup[] turnoverGroupsPerSubtypesRepair)
			throws ServerArchipelException;

	public void updateTurnoverGroupForInvoiceLine(InvoiceLine invoiceline, ArrayList taxes, boolean isTaxDefinitionUS, TurnoverGroup[] turnoverGroups, Customer customer, Currency currency, boolean turnoverGroupObligated, boolean getTurnoverGroupOnCustomerLevel, boolean updateInvoiceLine, ArrayList taxAuthoritiesUS, TurnoverGroup[] turnoverGroupsPerSubtypesRepair, TurnoverGroup[] turnoverGroupsPerSubtypesServiceCosts)
			throws ServerArchipelException;

	/**
	 * The loss groups arrive as a raw HashMap, whereas the repair and service-cost groups before
	 * them are TurnoverGroup arrays.
	 */
	public void updateTurnoverGroupForInvoiceLine(InvoiceLine invoiceline, ArrayList taxes, boolean isTaxDefinitionUS, TurnoverGroup[] turnoverGroups, Customer customer, Currency currency, boolean turnoverGroupObligated, boolean getTurnoverGroupOnCustomerLevel, boolean updateInvoiceLine, ArrayList taxAuthoritiesUS, TurnoverGroup[] turnoverGroupsPerSubtypesRepair, TurnoverGroup[] turnoverGroupsPerSubtypesServiceCosts, HashMap turnoverGroupsPerSubtypesLoss)
			throws ServerArchipelException;

	public void updateTurnoverGroupForInvoiceLine(InvoiceLine invoiceline, ArrayList taxes, boolean isTaxDefinitionUS, TurnoverGroup[] turnoverGroups, Customer customer, Currency currency, boolean turnoverGroupObligated, boolean getTurnoverGroupOnCustomerLevel, boolean updateInvoiceLine, ArrayList taxAuthoritiesUS, TurnoverGroup[] turnoverGroupsPerSubtypesRepair, TurnoverGroup[] turnoverGroupsPerSubtypesServiceCosts, HashMap turnoverGroupsPerSubtypesLoss, TurnoverGroup[] turnoverGroupsPerSubtypesBudget)
			throws ServerArchipelException;

	/**
	 * This is the fullest form, with fifteen parameters. The emblem groups are again a raw
	 * HashMap, while the budget groups are an array.
	 */
	public void updateTurnoverGroupForInvoiceLine(InvoiceLine invoiceline, ArrayList taxes, boolean isTaxDefinitionUS, TurnoverGroup[] turnoverGroups, Customer customer, Currency currency, boolean turnoverGroupObligated, boolean getTurnoverGroupOnCustomerLevel, boolean updateInvoiceLine, ArrayList taxAuthoritiesUS, TurnoverGroup[] turnoverGroupsPerSubtypesRepair, TurnoverGroup[] turnoverGroupsPerSubtypesServiceCosts, HashMap turnoverGroupsPerSubtypesLoss, TurnoverGroup[] turnoverGroupsPerSubtypesBudget, HashMap turnoverGroupsPerSubtypesEmblem)
			throws ServerArchipelException;

	/**
	 * Takes a much narrower input than the update overloads: the line, an int line type and one
	 * TurnoverGroup array. It returns void, so its effect can only show through the passed objects
	 * or stored data.
	 */
	public void determineTurnoverGroupForInvoiceLine(InvoiceLine invoiceline, int invLineType, TurnoverGroup[] turnoverGroups)
			throws ServerArchipelException;

	/**
	 * Takes the customer and currency objects plus the isTaxDefinitionUS and
	 * getTurnoverGroupOnCustomerLevel flags, in the same positions as in the update overloads.
	 */
	public void fillCustomerTurnoverGroupForInvoiceLine(InvoiceLine invoiceline, Customer customer, Currency currency, boolean isTaxDefinitionUS, boolean getTurnoverGroupOnCustomerLevel)
			throws ServerArchipelException;

	/**
	 * Takes two language IDs, customer then plant, after the type, item and plpc IDs, and returns
	 * a raw ArrayList.
	 */
	public ArrayList getInvoiceLineCodeAndDescription(int type, long itemID, long plpcID, long customerLanguageID, long plantLanguageID)
			throws ServerArchipelException;

	/**
	 * This overload and the next differ in shape. This one takes a start date, an end date and
	 * extend, and returns one int; the next takes an int year and returns a
	 * HashMap<Integer,Integer>.
	 */
	public int getBilledAmountRentGenerated(long delToCustomerID, long productID, long sizeDefinitionID, long finishingMethodID, Date startDate, Date endDate, boolean extend)
			throws ServerArchipelException;

	public HashMap<Integer,Integer> getBilledAmountRentGenerated(long delToCustomerID, long productID, long sizeDefinitionID, long finishingMethodID, int year)
			throws ServerArchipelException;

	public ArrayList getSpecChargeCodes(long invoiceLineID) throws ServerArchipelException;

	public ArrayList<CostCenterInvoiceLine> getCostCenterInvoiceLines(long invoiceLineID) throws ServerArchipelException;

	/**
	 * Unlike its neighbours, it takes an invoice header ID rather than a line ID, and it returns a
	 * single long ID.
	 */
	public long getCostCenterIdFromCostCenterInvoiceLines(long invoiceHeaderID) throws ServerArchipelException;

	public ArrayList getCostCenterReportLines(long invoiceLineID) throws ServerArchipelException;

	public ArrayList getInvoiceLinesAddition(long invoiceLineID) throws ServerArchipelException;

	/**
	 * Three EDIFaktSeeburger queries take the InvoiceHeader object itself rather than its ID. The
	 * residual-line one returns a single InvoiceLineProduct, and the res-value one also takes a
	 * plant language ID.
	 */
	public ArrayList getLinesForEDIFaktSeeburger(InvoiceHeader invoiceHeader) throws ServerArchipelException;

	public InvoiceLineProduct getResidualLineForEDIFaktSeeburger(InvoiceHeader invoiceHeader)
			throws ServerArchipelException;

	public ArrayList getResValueLinesForEDIFaktSeeburger(InvoiceHeader invoiceHeader, long plantLanguageID)
			throws ServerArchipelException;

	/**
	 * Does not take a header at all. It uses a master account ID and a start and end date, and
	 * returns a primitive double.
	 */
	public double getTaxPercForEDIFaktSeeburger(long masterAccountID, Date startDate, Date endDate)
			throws ServerArchipelException;

	public ArrayList getLinesForEDIFaktRipplinger(InvoiceHeader pInvoiceHeader) throws ServerArchipelException;

	/**
	 * Returns a double. A similarly named method further down takes the same soilTicketLineID and
	 * returns an int.
	 */
	public double getDeliveryQtyForSoilTicketLine(long soilTicketLineID) throws ServerArchipelException;

	public double getOverAmountForInvAmtDependentSpecialCharge(long invoiceHeaderID, String crtSpecialChargeCode)
			throws ServerArchipelException;

	public CostCenterInvoiceLine getCostCenterInvoiceLine(long invoiceLineID, long costCenterID)
			throws ServerArchipelException;

	public CostCenterReport getCostCenterReportLine(long invoiceLineID, long costCenterID) throws ServerArchipelException;

	/**
	 * This longer overload adds year and week as ints after the cost center ID. The shorter one
	 * that follows takes only the header ID, tax group code and cost center ID.
	 */
	public ArrayList getSumAmountAndQtyForTaxAndCostCenter(long invoiceHeaderID, String taxGroupCode, long costCenterID, int year, int week)
			throws ServerArchipelException;

	public ArrayList getSumAmountAndQtyForTaxAndCostCenter(long invoiceHeaderID, String taxGroupCode, long costCenterID)
			throws ServerArchipelException;

	public ArrayList getLinesToRecordLostCustomer(long customerID) throws ServerArchipelException;

	/**
	 * The three Rotaform line queries take a header ID plus a Language object. The Additions
	 * variant below takes the header ID alone.
	 */
	public ArrayList getLinesRotaformExport_NormalInvoice(long invoiceHeaderID, Language language)
			throws ServerArchipelException;

	public ArrayList getLinesRotaformExport_ConsInvoice(long invoiceHeaderID, Language language)
			throws ServerArchipelException;

	public ArrayList getLinesRotaformExport_ConsInvoiceLayout3(long invoiceHeaderID, Language language)
			throws ServerArchipelException;

	public ArrayList getLinesRotaformExport_Additions(long invoiceHeaderID) throws ServerArchipelException;

	/**
	 * The consolidated Volvo export is keyed on a parent header ID, while the two following Volvo
	 * queries take a single header ID.
	 */
	public ArrayList getAllLinesForConsolidatedVolvoExport(long parentInvoiceHeaderID) throws ServerArchipelException;

	public ArrayList getAllLinesForVolvoExport(long invoiceHeaderID) throws ServerArchipelException;

	public ArrayList getAllTaxLinesForVolvoExport(long invoiceHeaderID) throws ServerArchipelException;

	public long getInvoiceLineForLossCharge(long wiID) throws ServerArchipelException;

	public ArrayList getInvoiceLinesCorrection(InvoiceHeader invoiceHeader) throws ServerArchipelException;

	/**
	 * Takes both a header ID and a parent header ID, with selectType as an int and the layout
	 * choice as the boolean isLayout2. The second overload appends sumUpLines.
	 */
	public ArrayList getAllInvoiceLinesForStralforsExport(long invoiceHeaderID, long parentInvoiceHeaderID, boolean isLayout2, int selectType, Language lang, boolean loadCostReportLines)
			throws ServerArchipelException;

	public ArrayList getAllInvoiceLinesForStralforsExport(long invoiceHeaderID, long parentInvoiceHeaderID, boolean isLayout2, int selectType, Language lang, boolean loadCostReportLines, boolean sumUpLines)
			throws ServerArchipelException;

	public ArrayList getAllInvoiceLinesForStralforsExportCostReport(long invoiceheaderID, long parentInvoiceHeaderID, Language lang)
			throws ServerArchipelException;

	public ArrayList getCummulatedInvoiceLineInfo(long customerID, Date date) throws ServerArchipelException;

	/**
	 * Takes only a SelectionCriteria, with none of the load flags that the getCollection overloads
	 * accept.
	 */
	public ArrayList getCollectionSimple(SelectionCriteria sc) throws ServerArchipelException;

	public void createInvoiceLineDetail(InvoiceLine invoiceLine, ArrayList invoiceLineDetails)
			throws ServerArchipelException;

	public double getTotalInvoiceAmount(long invoiceHeaderID) throws ServerArchipelException;

	/**
	 * The date window is passed in by the caller as minDate and maxDate, followed by the customer,
	 * product, size and finishing method IDs.
	 */
	public boolean isPlpcAlreadyInvoicedForImageCareInSameWeek(Date minDate, Date maxDate, long delToCustomerID, long productID, long sizeID, long finishingMethodID)
			throws ServerArchipelException;

	public CostCenter getFirstCostCenterInvLineForInvHeader(InvoiceHeader invoiceHeader) throws ServerArchipelException;

	public void updateCostCenterInvLines(long invoiceHeaderID, long costCenterID) throws ServerArchipelException;

	public String getInvoiceLineSubTypeDescription(long invoiceLineID) throws ServerArchipelException;

	public InvoiceLineProduct getInvoiceLineProductForAdjustInSettlement(long invoiceLineID)
			throws ServerArchipelException;

	/**
	 * Takes the original line ID first and the credit line ID second. Both are longs, so swapped
	 * arguments still compile.
	 */
	public void updateCreditInvoiceLine(long origInvLineID, long creditInvLineID) throws ServerArchipelException;

	public boolean isInvoiceLineCredited(long invLineID) throws ServerArchipelException;

	public void createCostReportExtraInfo(long invoiceLineID, ArrayList costReportExtraInfoLines)
			throws ServerArchipelException;

	/**
	 * Takes a header ID and returns a single InvoiceLineExcessAmount object rather than a list.
	 */
	public InvoiceLineExcessAmount getInvoiceLineExcessAmountDummy(long ihID) throws ServerArchipelException;

	public ArrayList getCollectionForClientRestExcessAmounts(SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * Takes the list first and the line ID second, the reverse of the create methods in this
	 * interface, which take the ID first.
	 */
	public void updateInvoiceLineExcessAmount(ArrayList invoiceLines, long invoiceLineID) throws ServerArchipelException;

	public ArrayList getCollectionInvoiceLineExcessAmount(SelectionCriteria sc) throws ServerArchipelException;

	public ArrayList getCostReportExtraInfoLines(long invoiceLineID) throws ServerArchipelException;

	/**
	 * Follows the create pattern: parent invoiceLineID first, then a raw ArrayList of child rows.
	 */
	public void createInvoiceLineClientRents(long invoiceLineID, ArrayList invoiceLineClientRents)
			throws ServerArchipelException;

	public void createInvoiceLineActivitiesPerProcBU(long invoiceLineID, ArrayList invoiceLineActivitiesPerProcBU)
			throws ServerArchipelException;

	public ArrayList getWearerInventoriesToCreditLossChargeLine(long productID, long sizeID, long wearerEmploymentID)
			throws ServerArchipelException;

	public int getDeliveredQtyForSoilTicketLine(long soilTicketLineID) throws ServerArchipelException;

	public void removeAllInvoiceLineAdjustments(long invoiceID) throws ServerArchipelException;

	/**
	 * Identifies the line by header, product, size and finishing method IDs plus an int
	 * lineNumber, and returns one InvoiceLineProduct.
	 */
	public InvoiceLineProduct getInvoiceLineProductTypeAutoReplacement(long invoiceHeaderID, long productID, long sizeID, long fmID, int lineNumber)
			throws ServerArchipelException;

	/**
	 * Has the same shape as the date-range getBilledAmountRentGenerated, with an int
	 * invoiceLineSubType inserted before the two dates.
	 */
	public int getBilledAmountReplacementGenerated(long delToCustomerID, long productID, long sizeDefinitionID, long finishingMethodID, int invoiceLineSubType, Date startDate, Date endDate, boolean extend)
			throws ServerArchipelException;

	/**
	 * Returns a java.sql.Date for one customer, product, size and finishing method combination.
	 */
	public Date getLastInvoicedBillingDateForPLPC(long delToCustomerID, long productID, long sizeDefinitionID, long finishingMethodID)
			throws ServerArchipelException;

	public boolean existsInvoiceLineForContractPOCustomer(long contractPurchaseOrderID, long customerID)
			throws ServerArchipelException;

	public double getSumInvoiceLineAmountWithoutPO(long invoiceHeaderID) throws ServerArchipelException;

	public boolean existsInvoiceLineWithoutContractPO(long invoiceHeaderID, long customerID)
			throws ServerArchipelException;

	public boolean hasSpecialChargeLinePercForLoss(long invoiceLineID) throws ServerArchipelException;

	public long getWearerInventoryIdForInvoiceLine(long invoiceLineID) throws ServerArchipelException;

	/**
	 * This currency create method and the next take the same arguments, an invoice line ID and a
	 * raw ArrayList, and differ only by name.
	 */
	public void createInvoiceLineCurrency(long invoiceLineID, ArrayList invoiceLineCurrencies)
			throws ServerArchipelException;

	public void createInvoiceLineVariousCurrency(long invoiceLineID, ArrayList invoiceLineCurrencies)
			throws ServerArchipelException;

	/**
	 * The three HU tax export queries return a typed List<DTOInvoiceLineRequest> instead of a raw
	 * list. Each takes a language ID, and the credited variant also takes the credited invoice
	 * header ID.
	 */
	public List<DTOInvoiceLineRequest> getAllLinesForConsolidatedHUTaxExport(long parentInvoiceHeaderID, long languageID)
			throws ServerArchipelException;

	public List<DTOInvoiceLineRequest> getAllLinesForRegularInvoicesHUTaxExport(long invoiceHeaderID, long languageID)
			throws ServerArchipelException;

	public List<DTOInvoiceLineRequest> getAllLinesForCreditedInvoicesHUTaxExport(long invoiceHeaderID, long creditedInvoiceHeaderID, long languageID)
			throws ServerArchipelException;

	/**
	 * Takes the old purchase order ID, the new one and then the header ID, all longs, so the
	 * compiler cannot catch a wrong order.
	 */
	public void changeContractPO(long contractPurchaseOrderID, long newContractPurchaseOrderID, long invoiceHeaderID)
			throws ServerArchipelException;

	public double getInvoiceAmountForPO(long contractPurchaseOrderID, long invoiceHeaderID) throws ServerArchipelException;

	/**
	 * Returns its result as a single String rather than a list.
	 */
	public String getInvoiceLinesAndDescriptionConnectedToCPO(long contractPurchaseOrderID, long invoiceHeaderID)
			throws ServerArchipelException;

	public double getAmountOfInvoiceLinesWithNoAttachedPO(long invoiceHeaderID) throws ServerArchipelException;

	/**
	 * Returns a typed List<DTOInvoiceVATSummary> for one invoice header ID.
	 */
	public List<DTOInvoiceVATSummary> getAllTaxLinesforHUTaxExport(long invoiceHeaderID) throws ServerArchipelException;

	public boolean existsReplacementInvoicedForCustomer(long delToCustomerID) throws ServerArchipelException;

	/**
	 * Returns an int and takes isLog as its last argument, after the invoice date.
	 */
	public int sumOfDeliveredQtysForGarmentWash(long delToCustomer, long productID, long sizeID, long fmID, Date invoiceDate, boolean isLog)
			throws ServerArchipelException;

	public void removeCreditInvoiceLineIDFromOriginalLines(long creditInvoiceheaderID) throws ServerArchipelException;
}
