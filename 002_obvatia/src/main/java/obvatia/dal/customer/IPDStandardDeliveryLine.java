/*
 * Declares the data-access contract for StandardDeliveryLine records on top of IPDPOChild. It
 * covers a parameter-object load, matching and overlap searches, invoicing selections and
 * existence checks by customer, delivery scheme, day and delivery point. It also covers amount
 * lookups, bulk updates of active and inactive dates, export queries and a renewal run. Lines are
 * mostly addressed by a plpd or plpc id, or by the distribution point, product, size definition
 * and finishing method key, often with a java.sql.Date. Nearly all methods declare
 * ServerArchipelException. fillAllAmounts declares SQLException instead, and
 * prepareStatementRouteStopsForRouteInfoExport declares Exception.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.customer.StandardDelivery;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.delivery.DeliveryVariations;
import obvatia.dal.IPDPOChild;
import obvatia.dto.delivery.DTOStandardDeliveryLineLoadParameters;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ProxyCallbackProgressListener;

import java.io.FileWriter;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * Data access of StandardDeliveryLine objects, implemented by PDStandardDeliveryLine.
 */
public interface IPDStandardDeliveryLine extends IPDPOChild<StandardDeliveryLine> {

	/**
	 * Bundles its filters in a DTOStandardDeliveryLineLoadParameters object instead of a parameter
	 * list, and returns a typed ArrayList<StandardDeliveryLine>.
	 */
	public ArrayList<StandardDeliveryLine> loadAll(DTOStandardDeliveryLineLoadParameters sdlLoadDTO)
			throws ServerArchipelException;

	/**
	 * Returns void and declares java.sql.SQLException rather than ServerArchipelException, so
	 * callers catch a different checked type here.
	 */
	public void fillAllAmounts(List<StandardDeliveryLine> resultArrayList, long ID) throws SQLException;

	/**
	 * Takes four separate ids (plpdID, sdID, dsID and sID) and returns a raw ArrayList.
	 */
	public ArrayList getAllOverlapSDL(long plpdID, long sdID, long dsID, long sID) throws ServerArchipelException;

	/**
	 * The five-argument overload adds isDifferentDelScheme. Both overloads take the date as
	 * java.sql.Date.
	 */
	public ArrayList getMatchingSDL(long plpcID, long delSchemeID, long distrPointID, java.sql.Date date)
			throws ServerArchipelException;

	public ArrayList getMatchingSDL(long plpcID, long delSchemeID, long distrPointID, java.sql.Date date, boolean isDifferentDelScheme)
			throws ServerArchipelException;

	public ArrayList getSDLToInvoice(long plpcID, Date startDate, Date endDate) throws ServerArchipelException;

	/**
	 * Adds the forInAdvanceBDE switch and invoiceInactiveCPLProducts, which is an int, not a
	 * boolean.
	 */
	public ArrayList getSDLToInvoice(long plpcID, Date startDate, Date endDate, boolean forInAdvanceBDE, int invoiceInactiveCPLProducts)
			throws ServerArchipelException;

	public ArrayList getAllDeliverySchemes(long plpcID) throws ServerArchipelException;

	/**
	 * This check and the two that follow each return a boolean. The third swaps deliveryPointID
	 * for product, size and fm ids.
	 */
	public boolean existsStandardDeliveryForDeliverySchemeAndDay(long customerID, long deliverySchemeID, long dayID, long deliveryPointID)
			throws ServerArchipelException;

	public boolean existsStandardDeliveryForStandardDeliveryLine(long dayID, long sdLineID) throws ServerArchipelException;

	public boolean existsStandardDeliveryForDeliverySchemeAndDayAndProduct(long customerID, long deliverySchemeID, long dayID, long productID, long sizeID, long fmID)
			throws ServerArchipelException;

	public ArrayList getStandardDeliveriesForDeliveryScheme(long customerID, long deliverySchemeID, long deliveryPointID)
			throws ServerArchipelException;

	public ArrayList getStandardDeliveriesForDeliverySchemeAndDay(long customerID, long deliverySchemeID, long dayID, long deliveryPointID)
			throws ServerArchipelException;

	/**
	 * Same as the four-argument overload, plus considerZeroAmount.
	 */
	public ArrayList getStandardDeliveriesForDeliverySchemeAndDay(long customerID, long deliverySchemeID, long dayID, long deliveryPointID, boolean considerZeroAmount)
			throws ServerArchipelException;

	public int getLineCountPerPLPDP(long plpdpID) throws ServerArchipelException;

	public ArrayList getAllActiveForStorageScan(long customerID, long productID, long sizeID)
			throws ServerArchipelException;

	/**
	 * Returns an int amount; the applyHolidayFactor switch decides whether a holiday factor takes
	 * part.
	 */
	public int getStandardAmount(long distributionPointID, long productID, long sizeDefinitionID, long finishingMethodID, Date date, boolean applyHolidayFactor)
			throws ServerArchipelException;

	public int getQtyToBeDeliveredForInscan(long productListPerDistribPointID) throws ServerArchipelException;

	/**
	 * Finds one line by the four-part key and a date. The overload below finds it by plpd id, date
	 * and checkAlsoDateActive. getStandardDeliveryLineForPLPD takes those same three arguments but
	 * returns a List.
	 */
	public StandardDeliveryLine getStandardDeliveryLine(long distributionPointID, long productID, long sizeDefinitionID, long finishingMethodID, Date date)
			throws ServerArchipelException;

	public StandardDeliveryLine getStandardDeliveryLine(long productListPerDistributionPointID, Date date, boolean checkAlsoDateActive)
			throws ServerArchipelException;

	public List<StandardDeliveryLine> getStandardDeliveryLineForPLPD(long productListPerDistributionPointID, Date date, boolean checkAlsoDateActive)
			throws ServerArchipelException;

	/**
	 * Takes dateForCheck and checkAlsoDateActive like the lookups above, plus a separate
	 * dateInactiveForUpdate. The selecting date and the update date are therefore distinct
	 * arguments.
	 */
	public void updateDateInactiveOnStandardDeliveryLines(long productListPerDistributionPointID, Date dateForCheck, boolean checkAlsoDateActive, Date dateInactiveForUpdate)
			throws ServerArchipelException;

	public ArrayList getSDLinesWithFreeOfCharge(long productID, long sizeDefID, long finishingMethodID, long costCenterID, long distributionPointID, Date endDate, int invoiceFrequencyID)
			throws ServerArchipelException;

	public ArrayList getLinesToRecordLostCustomer(long customerID, Date lostDate) throws ServerArchipelException;

	public int getAmountForStdDeliveryLine(long stdDeliveryLine_id, long day_id) throws ServerArchipelException;

	/**
	 * An update that returns an int. It takes dayID as an int, while getAmountForStdDeliveryLine
	 * and the existence checks take long day ids.
	 */
	public int updateStdDelAmntForAvgCalculation(long dipID, long prodID, long sizeID, long fmID, int dayID, int amnt, Date date)
			throws ServerArchipelException;

	/**
	 * Returns ArrayList<long[]>, so each entry is a primitive long array whose layout the
	 * signature does not fix.
	 */
	public ArrayList<long[]> getDeliveredHistoryForAvgBasedStandards(long plantID, Date date) throws ServerArchipelException;

	/**
	 * Returns a live JDBC PreparedStatement, which whoever receives it should close. It also
	 * declares the broad Exception, so callers must catch Exception.
	 */
	public PreparedStatement prepareStatementRouteStopsForRouteInfoExport(boolean isMer, boolean isSte, String[] legacyCodes)
			throws Exception;

	/**
	 * Returns an array of raw ArrayLists. It takes the same isMer, isSte and legacyCodes as the
	 * statement method above, plus a customer and a date range.
	 */
	public ArrayList[] getLinesForRouteInfoExport(long customerID, Date minDate, Date maxDate, boolean isMer, boolean isSte, String[] legacyCodes)
			throws ServerArchipelException;

	public ArrayList getMinMaxDateActiveForExternalRouteOptimizationForGarments(long distributionPointID, long transportArticleID)
			throws ServerArchipelException;

	public ArrayList getDateActiveAndInactiveForExternalRouteOptimizationForNonGarments(long distributionPointID, long productID)
			throws ServerArchipelException;

	/**
	 * Takes fourteen parameters: customer bounds as longs, product and cluster bounds as Strings,
	 * a date range, freqID, a testRun switch, an open FileWriter, two status Strings and a
	 * ProxyCallbackProgressListener. It returns a long.
	 */
	public long processRenewal(long custMin, long custMax, java.sql.Date fromDate, java.sql.Date toDate, String prodMin, String prodMax, String clusterMin, String clusterMax, long freqID, boolean testRun, FileWriter fw, String statusOK, String statusAlreadyExists, ProxyCallbackProgressListener proxy)
			throws ServerArchipelException;

	/**
	 * One overload filters by product and size codes as Strings. The other takes an int dayNo and
	 * a Timestamp deliveryDate, the only Timestamp parameter in this interface.
	 */
	public ArrayList getStandardDeliveriesLines(long customerID, long deptID, String prodCode, String sizeCode, long distribPointID)
			throws ServerArchipelException;

	public void updateStartDateForConfirmMountingOrder(long productListPerDistributionPointID, Date date)
			throws ServerArchipelException;

	public StandardDelivery getStartDeliveryForConfirmMountingOrder(long workOrderID) throws ServerArchipelException;

	public ArrayList getStandardDeliveriesLines(long customerID, long deptID, long distribPointID, int dayNo, Timestamp deliveryDate)
			throws ServerArchipelException;

	public ArrayList getSDLinesWithFreeOfChargeInCplPerDate(long productID, long sizeDefID, long finishingMethodID, long costCenterID, long distributionPointID, Date startDate, Date endDate, int invoiceFrequencyID)
			throws ServerArchipelException;

	/**
	 * Takes min and max pairs, with department and distribution point codes as longs and product,
	 * size and FM codes as Strings.
	 */
	public ArrayList getStandardDeliveriesLinesForCancellation(long custID, long minDepartmentCode, long maxDepartmentCode, long minDistPointCode, long maxDistPointCode, String minProdCode, String maxProdCode, String minSizeCode, String maxSizeCode, String minFMCode, String maxFMCode)
			throws ServerArchipelException;

	public StandardDeliveryLine getDeliverySchemeForMountingOrder(long mountingOrderLineID) throws ServerArchipelException;

	/**
	 * Passes the ids of overlapping temporary delivery stops as a raw ArrayList, next to the
	 * stop's start and end dates.
	 */
	public ArrayList getStandardDeliveriesLinesWithoutOverlappingTempDelStop(long customerID, long productID, long sizeID, long fmID, Date tempDelStopStartDate, Date tempDelStopEndDate, ArrayList overlappingTempDelStop_ids)
			throws ServerArchipelException;

	public boolean existsActiveSDLForDepartmentDistributionPoint(long departmentID, long distributionPointID)
			throws ServerArchipelException;

	public void inactivateSDLForDepartmentDistributionPoint(long departmentID, long distributionPointID)
			throws ServerArchipelException;

	public boolean existsLinesForProductListDistributionPoint(long pldpID) throws ServerArchipelException;

	public ArrayList<StandardDeliveryLine> getLinesForAddAverageOrders(Date destinationDate, long distributionPointID)
			throws ServerArchipelException;

	/**
	 * Adds an int plpcToBeSkipped, the same type as in getAllDeliveryStandardsFor.
	 */
	public ArrayList<StandardDeliveryLine> getLinesForAddAverageOrders(Date destinationDate, long distributionPointID, int plpcToBeSkipped)
			throws ServerArchipelException;

	public StandardDeliveryLine getDataForPDAExchangeCartAssistant(long plpdId, Date deliveryDate)
			throws ServerArchipelException;

	public boolean checkActiveSDLForPNGeneration(long customerId, long productId, long sizeId, long finishingmId, long distributionpointId, Date deliveryDate)
			throws ServerArchipelException;

	/**
	 * Takes the same five arguments as the update below, so a caller can check with this method
	 * before running that one.
	 */
	public boolean existsDeliveryStandardLinesStartDate(long customerID, long routeStopID, long drivingDayID, Date newActiveDate, Date prevDateActive)
			throws ServerArchipelException;

	public void updateAllDeliveryStandardLinesStartDate(long customerID, long routeStopID, long drivingDayID, Date newActiveDate, Date prevDateActive)
			throws ServerArchipelException;

	public String getPackingInstructionsForProduct(long distributionPointID, long productID, long sizeDefinitionID, long customerID)
			throws ServerArchipelException;

	public boolean isSDLOnlyNotActive(long stdDeliveryID, DeliveryVariations dv, Date deliveryDate)
			throws ServerArchipelException;

	public List<StandardDeliveryLine> getMatchingSDLForDeliverypoint(long deliveryPointID, Date date, long languageID)
			throws ServerArchipelException;

	public void createNotExistingSDL(long plpdID, long productID, long sizeDefinitionID, long finishingMethodID)
			throws ServerArchipelException;

	public DeliveryScheme getDeliverySchemeByProductSizeDefinitionFinishingMethodDistributionPoint(long productID, long sizeDefinitionID, long finishingMethodID, long distributionPointID)
			throws ServerArchipelException;

	/**
	 * Returns a long sum over a from and to date interval, wider than the int amounts elsewhere.
	 */
	public long getAllSDLAmountInInterval(long distributionPointID, long productID, long sizeDefinitionID, long finishingMethodID, Date fromDate, Date toDate)
			throws ServerArchipelException;

	public ArrayList<StandardDeliveryLine> getLinesOfDistributionPointProduct(long distributionPointID, String productCode, String sizeCode)
			throws ServerArchipelException;

	/**
	 * Takes a plpc_id and a date and returns a typed ArrayList<StandardDeliveryLine>.
	 */
	public ArrayList<StandardDeliveryLine> getAllSDLsFromPLPCMinimal(long plpc_id, Date date)
			throws ServerArchipelException;

	public List<StandardDeliveryLine> getStandardDeliveryLineList(long plpdID, Date date) throws ServerArchipelException;

	/**
	 * Takes dateInactive first, then plpcID, and returns void.
	 */
	public void updateSDLsForQuitPLPC(Date dateInactive, long plpcID) throws ServerArchipelException;

	public ArrayList<StandardDeliveryLine> getLinesForContractProductAndQMGroup(long contractProductID, long contractQMGroupID, Date date)
			throws ServerArchipelException;
}
