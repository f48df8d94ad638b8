/*
 * Declares the data-access contract for ProductListPerDistributionPoint, an IPersistenceDelegate
 * bound to that type. Most lookups take a distribution point, product, size definition and
 * finishing method id, sometimes with a day number or a date. Count-sequence changes and row swaps
 * come as overload families that take different parameter shapes. All methods declare
 * ServerArchipelException except one changeCountSequenceForDistribPoint overload, which declares
 * Exception.
 */
package obvatia.dal.customer;

import obvatia.bl.POUpdateInfo;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.webservice.LinenAssist.PrdU;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.la.LACountTransactionDTO;
import obvatia.dto.la.LAProductSeqChangesTransactionDTO;
import obvatia.dto.la.LAProductsPerDistributionPointDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Map;

/**
 * Data access of ProductListPerDistributionPoint objects, implemented by PDProductListPerDistributionPoint.
 */
public interface IPDProductListPerDistributionPoint extends IPersistenceDelegate<ProductListPerDistributionPoint> {

	public ArrayList getAllProductListPerDistributionPoint(long distributionpoint_id, boolean orderByCode)
			throws ServerArchipelException;

	/**
	 * Three overloads: the second adds sortAndLoadProduct, the third also adds two language ids.
	 * Merchandise types are passed as an int array.
	 */
	public ArrayList<ProductListPerDistributionPoint> getAllPLPDPForInternetOrder(long distributionpointID, long customerID, Date date, boolean orders, boolean stockCounts, int[] allowedTypeOfMerch)
			throws ServerArchipelException;

	public ArrayList<ProductListPerDistributionPoint> getAllPLPDPForInternetOrder(long distributionpointID, long customerID, Date date, boolean orders, boolean stockCounts, int[] allowedTypeOfMerch, boolean sortAndLoadProduct)
			throws ServerArchipelException;

	/**
	 * Takes the same four ids as getPLPD, but returns only a long instead of the object.
	 */
	public long getPLPDPID(long distrPointID, long productID, long sizeDefID, long finMethID)
			throws ServerArchipelException;

	public ArrayList<ProductListPerDistributionPoint> getAllPLPDPForInternetOrder(long distributionpointID, long customerID, Date date, boolean orders, boolean stockCounts, int[] allowedTypeOfMerch, boolean sortAndLoadProduct, long languageID1, long languageID2)
			throws ServerArchipelException;

	public int getMaxSequenceForDistributionPoint(long distributionpoint_id) throws ServerArchipelException;

	/**
	 * Takes a generic PersistentObject and a long day id, while getNormStockAmount takes its day
	 * as an int dayNo.
	 */
	public int getTotalAmountForDay(PersistentObject po, long day_id) throws ServerArchipelException;

	public PersistentObject getNormStockForDipAndProduct(long distributionpoint_id, long product_id)
			throws ServerArchipelException;

	public int getNormStockAmount(long distrPointID, long productID, long sizeDefID, long finMethID, int dayNo)
			throws ServerArchipelException;

	public int getNoOfDependentSDL(long ID) throws ServerArchipelException;

	public ProductListPerDistributionPoint getLastPLPDP(long customerID, long productID, long sizeDefID, long finMethID)
			throws ServerArchipelException;

	/**
	 * Four overloads of this name. One takes PrdU parameters and one takes a typed list of
	 * LAProductSeqChangesTransactionDTO, both with a sequence and usePrevVal. The other two take a
	 * distribution point id with either begin, end and step values, or a max and step.
	 */
	public void changeCountSequenceForDistribPoint(PrdU[] productParams, int seq, boolean usePrevVal)
			throws ServerArchipelException;

	public void changeCountSequenceForDistribPoint(ArrayList<LAProductSeqChangesTransactionDTO> productParams, int seq, boolean usePrevVal)
			throws ServerArchipelException;

	/**
	 * Declares Exception rather than ServerArchipelException, so callers must catch the broader
	 * type.
	 */
	public void changeCountSequenceForDistribPoint(long dipID, int beginSeq, int endSeq, int step) throws Exception;

	public void selectWithLockCountSequenceForDistribPoint(long dipID) throws ServerArchipelException;

	public void changeCountSequenceForDistribPoint(long dipID, int maxSeq, int stepSeq) throws ServerArchipelException;

	/**
	 * Both overloads return a POUpdateInfo; the second also takes a web user id.
	 */
	public POUpdateInfo swapRows(long plpdpID1, long plpdpID2) throws ServerArchipelException;

	public POUpdateInfo swapRows(long plpdpID1, long plpdpID2, long webUserId) throws ServerArchipelException;

	public ArrayList<ProductListPerDistributionPoint> getAllPLPDP(long customerID, long productID, long sizeDefinitionID, long finishingMethodID)
			throws ServerArchipelException;

	public ArrayList getAllProductsForExportToEasyMobiDik(long distributionpoint_id, int day_id)
			throws ServerArchipelException;

	/**
	 * Takes the destination finishing method as both an id and a code, and both the old and new
	 * plpc ids, returning a raw list.
	 */
	public ArrayList changeFinishingMethod(long dipID, long productID, long sizeID, long sourceFinMethID, long destinationFinMethID, String destinationFinMethCode, long sizeStarID, long plpcOldID, long plpcNewID, long reasonCodeID)
			throws ServerArchipelException;

	public ArrayList getLinesToRecordLostCustomer(long customerID, java.sql.Date lostDate) throws ServerArchipelException;

	/**
	 * Returns a Map of Long to Long for one product at one distribution point.
	 */
	public Map<Long,Long> getProductAllSizesListPerDistributionPoint(long productID, long distributionpointID)
			throws ServerArchipelException;

	/**
	 * Its overload at the end takes the distribution point id first and adds a finishing method
	 * id, whereas this one takes it last. Because every argument is a long, swapped arguments
	 * still compile.
	 */
	public boolean existsProductListPerDistributionPoint(long productID, long sizeID, long distributionpointID)
			throws ServerArchipelException;

	/**
	 * Returns a short, so it cannot exceed 32767, unlike the int from
	 * getMaxSequenceForDistributionPoint.
	 */
	public short getMaxCountSequence(long distributionpointID) throws ServerArchipelException;

	public long getFirstFinishingMethod(long distribPointID, long productID, long sizeID) throws ServerArchipelException;

	public ProductListPerDistributionPoint getProductListPerDistributionPointForImportOrdersTVNO(Date date, long customerID, long productID, long sizeID)
			throws ServerArchipelException;

	/**
	 * Here the day is an int dayID; in getStandardDelQtyForPLPD and getNormStockQtyForPLPD it is a
	 * long.
	 */
	public boolean existsNormStockAmount(long distrPointID, int dayID) throws ServerArchipelException;

	public boolean existsStockCountScheduleAllocation(int dayID, long customerID, long distribuionPointID)
			throws ServerArchipelException;

	public ArrayList getStockLines(long distrPointID, int dayID, long plantID, boolean allocation)
			throws ServerArchipelException;

	public ArrayList getProdsForSoilCount(long custID, long distrPoint, long langID, Date date)
			throws ServerArchipelException;

	public int getSeqPLPDP_PDA(long dpID, long productID, long sizeDefinitionID, long finishingMethodID)
			throws ServerArchipelException;

	/**
	 * Takes seventeen arguments, mostly plain longs and ints, so a positional mix-up compiles. The
	 * current date is a long and the current time a String, and the result is an int.
	 */
	public int transferSoil(long custID, long productID, long sizeDefinitionID, long finishingMethodID, long distrPointID, long delPointID, long plpcID, long plpdID, int delayedEvenExchangeVal, long deeDelSchemeID, int typeMerc, int lichtFrameCount, int keyPadCount, int absUsedCount, long systemID, long currentDate, String currentTime)
			throws ServerArchipelException;

	public ArrayList<ProductListPerDistributionPoint> getAllProductSequencesForWeb(long distributionPointId, long webUserLanguageId)
			throws ServerArchipelException;

	public ArrayList getAllProductForLaudryOrder(long distributionPointId, Date deliveryDate, long webUserID)
			throws ServerArchipelException;

	public ProductListPerDistributionPoint getProductListPerDistributionPointForLaudryOrder(long plpdId)
			throws ServerArchipelException;

	public long getDepartmentFromPLPD(long plpdID) throws ServerArchipelException;

	public ProductListPerDistributionPoint getPLPD(long distrPointID, long productID, long sizeDefID, long finMethID)
			throws ServerArchipelException;

	public ArrayList<LAProductsPerDistributionPointDTO> getProductsPerDistributionPointLA(long customerID)
			throws ServerArchipelException;

	/**
	 * Returns nothing, so any loaded sum can reach the caller only through the passed
	 * LACountTransactionDTO or stored data.
	 */
	public void loadSumOfOnSiteQty(LACountTransactionDTO countTransaction) throws ServerArchipelException;

	public ArrayList getPLPDCollectionForInventoryTab(SelectionCriteria sc, long distribPointID)
			throws ServerArchipelException;

	public ProductListPerDistributionPoint getProductListPerDistributionPointForInventory(long plpdID)
			throws ServerArchipelException;

	public int getStandardDelQtyForPLPD(long plpdID, long dayID) throws ServerArchipelException;

	public int getNormStockQtyForPLPD(long plpdID, long dayID) throws ServerArchipelException;

	public void updatePLPDForPlannedData(long standardDeliveryID) throws ServerArchipelException;

	public void updatePLPDForPlannedDataByCustomer(long customerID) throws ServerArchipelException;

	/**
	 * Each filter is a typed list of Long ids, alongside a web user id and a from and to date.
	 */
	public ArrayList<ProductListPerDistributionPoint> getPLPDForReportWebPlannedData(long webuserId, ArrayList<Long> customerIds, Date fromDate, Date toDate, ArrayList<Long> costCenterIds, ArrayList<Long> departmentIds, ArrayList<Long> distributionPointIds, ArrayList<Long> productGroupIds, ArrayList<Long> productIds, ArrayList<Long> activityIds)
			throws ServerArchipelException;

	public ArrayList<ProductListPerDistributionPoint> loadAllForProductConversion(long productConversionId, long customerId, long productId, long sizeId, long finishingMethodId)
			throws ServerArchipelException;

	/**
	 * Takes the same four ids in the same order as getPLPD and returns the same type.
	 */
	public ProductListPerDistributionPoint getUnique(long distributionPointId, long productID, long sizeID, long finishingMethodID)
			throws ServerArchipelException;

	public int getNoOfProductsNotAllocated(Date allocationDate, long distributionPointID, long scheduleID)
			throws ServerArchipelException;

	/**
	 * Both percentages are plain ints, applied to one entry by id.
	 */
	public void updatePLPDForBillingAndDeliveryPercentage(long productListPerDistributionPointID, int billingPercentage, int deliveryPercentage)
			throws ServerArchipelException;

	public ProductListPerDistributionPoint loadOrderingMethodForPLPD(long plpdID) throws ServerArchipelException;

	public boolean isFreeOfChargePeriodFrequency(long distrPointID, long productID, long sizeDefID, long fmID, Date focaDate)
			throws ServerArchipelException;

	public ProductListPerDistributionPoint loadProductAndSizeForPLPD(long plpdID) throws ServerArchipelException;

	public boolean existsProductListPerDistributionPoint(long distributionPointID, long productID, long sizeID, long fmID)
			throws ServerArchipelException;
}
