/*
 * Declares the persistence contract for wearer inventory records: queries, invoicing selections,
 * modification and credit handling, emblem updates and quantity updates, all keyed mainly by long
 * ids and java.sql.Date values. The interface holds no state and fixes no call order. It only
 * binds each operation to its parameter and result types, so the implementation behind it decides
 * what each call reads or writes. Every method declares ServerArchipelException, so every caller
 * must catch or propagate it. Several operations come as overload families that add flags or lists
 * to a shorter form. Implementations choose whether the shorter forms delegate to the longer ones.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.customer.CustomerProdSizeFM;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.bl.garment.QuantityOrderedDTO;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.garment.WearerInventoryCredit;
import obvatia.bl.garment.WearerInventoryModification;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.dal.IPDPOChild;
import obvatia.dto.DTOCodeDouble;
import obvatia.dto.garment.DTOWearerInventorySmall;
import obvatia.dto.ra.WearerInventoryModDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Binding IPDPOChild to WearerInventory makes every inherited generic member work on
 * WearerInventory. An implementer must supply those inherited members as well as the ones declared
 * here. Members written without the public modifier are still public, because interface methods
 * are implicitly public.
 */
public interface IPDWearerInventory extends IPDPOChild<WearerInventory> {

	/**
	 * Returns lightweight DTOWearerInventorySmall rows instead of full WearerInventory objects.
	 * The five booleans and the SelectionCriteria are positional, so a call site that swaps two
	 * booleans still compiles but asks for a different selection.
	 */
	public List<DTOWearerInventorySmall> getShortWearerInventoryForCustomer( long customerID,boolean includeOnlyWearerEmployment, 
				SelectionCriteria selectionCriteria, boolean getNetInventory, boolean onlyCirculation, boolean withStartDates)
				throws ServerArchipelException;

	/**
	 * This is the shortest of five getWearerInvToInvoice overloads. The longer ones add, in turn,
	 * an activity list with a returned flag, a last-month start date with a loss and replacement
	 * flag, and a credits flag.
	 */
	public List<WearerInventory> getWearerInvToInvoice(long customerID, Date invoiceDate, boolean withModifications) 
		throws ServerArchipelException;

	/**
	 * Adds a typed list of CustomerActivities and a getReturned flag to the three-argument form.
	 * Java picks between this overload and the next one by the type of the fourth argument, a List
	 * or a Date.
	 */
	public List<WearerInventory> getWearerInvToInvoice(long customerID, Date invoiceDate, boolean withModifications, 
			List<CustomerActivities> activities, boolean getReturned) throws ServerArchipelException;

	/**
	 * Here the second date is named firstDateNotToInvoiceFrom, where the shorter overloads call it
	 * invoiceDate. A second Date, firstDayInvoiceLastMonth, follows the withModifications flag.
	 */
	public List<WearerInventory> getWearerInvToInvoice(long customerID, Date firstDateNotToInvoiceFrom, boolean withModifications, 
			Date firstDayInvoiceLastMonth, boolean invoiceLossAndRepl) throws ServerArchipelException;

	/**
	 * Identical to the previous overload with a trailing invoiceCredits flag added.
	 */
	public List<WearerInventory> getWearerInvToInvoice(long customerID, Date firstDateNotToInvoiceFrom, boolean withModifications, 
			Date firstDayInvoiceLastMonth, boolean invoiceLossAndRepl, boolean invoiceCredits) throws ServerArchipelException;

	/**
	 * This is the widest invoicing overload: it combines the two dates, the loss and replacement
	 * flag, the activity list, getReturned and invoiceCredits in one call.
	 */
	public List<WearerInventory> getWearerInvToInvoice(long customerID, Date firstDateNotToInvoiceFrom, boolean withModifications, 
			Date firstDayInvoiceLastMonth, boolean invoiceLossAndRepl, List<CustomerActivities> activities, 
			boolean getReturned, boolean invoiceCredits) throws ServerArchipelException;

	/**
	 * Retrieves total (for same products and sizes) MaxInventory from WearerInventory table. 
	 * @param customerID - customer ID
	 * @param fromDate - date
	 * @return - the amount of max inventory
	 * @throws ServerArchipelException
	 */
	public int getMaxInventory(long customerID, Date fromDate)
		throws ServerArchipelException;

	/**
	 * Retrieves total (for same products and sizes) InCircInventory from WearerInventory table. 
	 * @param customerID - customer ID
	 * @return - the amount of inc cir inventory
	 * @throws ServerArchipelException
	 */
	public int getInCircInventory(long customerID, Date fromDate)
		throws ServerArchipelException;

	/**
	 * Populates InCircInventory per CustomerProdSizeFM from WearerInventory table
	 * @param customerID - customer ID
	 * @return
	 * @throws ServerArchipelException
	 */
	public ArrayList<CustomerProdSizeFM> getInCircInventoryPerPSFM(long customerID, Date fromDate)
		throws ServerArchipelException;

	/**
	 * Populates MaxInventory per CustomerProdSizeFM from WearerInventory table
	 * @param customerID - customer ID
	 * @return
	 * @throws ServerArchipelException
	 */
	public ArrayList<CustomerProdSizeFM> getMaxInventoryPerPSFM(long customerID, Date fromDate)
		throws ServerArchipelException;

	/**
	 * balanceCharged and balanceSetQty are single short values applied across the whole list, so
	 * each must fit in the short range of -32768 to 32767.
	 */
	public void updateSwingSuitSetCharged(List<WearerInventory> wearerInventoryList, short balanceCharged,
			short balanceSetQty) throws ServerArchipelException;

	/**
	 * Retrieves older WearerInventory records
	 * @param customerID - customerID
	 * @param firstDateOfBillingPeriod - date
	 * @param type
	 * @return List of WearerInventory records
	 * @throws ServerArchipelException
	 */
	public List<WearerInventory> getOldWearerInvOrWithReplacedItemsToInvoice(long customerID, 
			Date firstDateOfBillingPeriod, int type) throws ServerArchipelException;

	/**
	 * Extends the three-argument overload with the invoiceLossAndRepl flag.
	 */
	public List<WearerInventory> getOldWearerInvOrWithReplacedItemsToInvoice(long customerID, 
			Date firstDateOfBillingPeriod, int type, boolean invoiceLossAndRepl) throws ServerArchipelException;

	/**
	 * activities is a raw ArrayList here, while getWearerInvToInvoice takes
	 * List<CustomerActivities>. The element type is therefore not checked at compile time for this
	 * overload.
	 */
	public List<WearerInventory> getOldWearerInvOrWithReplacedItemsToInvoice(long customerID, 
			Date firstDateOfBillingPeriod, int type, ArrayList activities) throws ServerArchipelException;

	/**
	 * @param customerID
	 * @param firstDateOfBillingPeriod
	 * @param type
	 * @param invoiceLossAndRepl
	 * @param activities
	 * @param getReturned - if set to true also the unique items that have been replaced 
	 * (actually returned with no ReturnedDate) to repair will be searched for invoicing 
	 * @return
	 * @throws ServerArchipelException
	 */
	public List<WearerInventory> getOldWearerInvOrWithReplacedItemsToInvoice(long customerID, 
			Date firstDateOfBillingPeriod, int type, boolean invoiceLossAndRepl, ArrayList activities, 
			boolean getReturned) throws ServerArchipelException;


	/**
	 * Retrieves the default Emblem Template for the function, if any, otherwise for the whole product
	 * @param customerID
	 * @param productID
	 * @param wearerFunctionID
	 * @return EmblemTemplate
	 * @throws ServerArchipelException
	 */
	public PersistentObject getDefaultEmblemTemplate(long customerID, long productID,
			long wearerFunctionID) throws ServerArchipelException;

	public long existNotCompletedWorkOrderForWearerInventory(long wearerInventoryID, long productID,
			long prodSizeFMID, long customerID) throws ServerArchipelException;

	/**
	 * Returns a raw ArrayList, so callers must cast its elements to whatever type the
	 * implementation puts in.
	 */
	public ArrayList getInfoWearerInventory(long wearerInventoryID) throws ServerArchipelException;

	/**
	 * A modification is addressed by the pair of wearerInventoryID and a short modificationID.
	 * Delete needs only that pair, while create and update below also record an employeeID.
	 */
	public void deleteWearerInventoryModification(long wearerInventoryID, short modificationID) 
			throws ServerArchipelException;

	public void createWearerInventoryModification(long wearerInventoryID, short modificationID, long employeeID) 
			throws ServerArchipelException;

	public void updateWearerInventoryModification(long wearerInventoryID, short modificationID, long employeeID) 
			throws ServerArchipelException;

	/**
	 * Looks up a single modification by the same id pair used by the create, update and delete
	 * methods.
	 */
	public WearerInventoryModification getUniqueWearerInventoryModification(long wearerInventoryID, short modificationID) 
			throws ServerArchipelException;

	/**
	 * Returns a raw ArrayList for one inventory line, with no modification filter, unlike the
	 * single-modification lookup above.
	 */
	public ArrayList loadAllModifications(long wearerInventoryID) throws ServerArchipelException;

	/**
	 * The method returns void, so the loaded data can only reach the caller by mutating the passed
	 * WearerInventory. The Language argument selects the language for whatever text is loaded.
	 */
	public void loadInfoForPrintQueue(WearerInventory wearerInventory, Language language) throws ServerArchipelException;

	/**
	 * Each of the four booleans switches one independent part of the update on or off. Passing all
	 * of them as false leaves only the unconditional part of the implementation's update.
	 */
	public void updateWearerInventoryForReturnToStock(long wearerInventoryID, boolean removeMaxInventory,
			boolean updateNoOfPreviousReturns, boolean updateLastProductionOrder, boolean deleteSpecialOrder)
			throws ServerArchipelException;

	public ArrayList getWearerInvToIssue(long customerID, Date versionDate)
			throws ServerArchipelException;

	/**
	 * Takes a single inventory id and returns one WearerInventory, where the list variant above
	 * works per customer and date.
	 */
	public WearerInventory getWearerInvInfoToIssue(long wiId)
		throws ServerArchipelException;

	/**
	 * This is the counterpart of the return-to-stock update for items counted by quantity. It
	 * takes separate int amounts for ordered, returned and lost items in place of one id-only
	 * update.
	 */
	public void updateWearerInventoryForReturnToStockNonUnique(
			long wearerInventoryID, int quantityOrdered,
			int quantityReturned, int quantityLost,
			boolean updateMaxInventory, boolean updateNoOfPreviousReturns,
			boolean deleteSpecialOrder) throws ServerArchipelException;
	
	/**
	 * Nine positional arguments: the id, the previous-return count, six switches with a finishing
	 * id and date, and isNonUnique, which lets one method serve both item kinds.
	 */
	public void updateWearerInventoryForIssueWO(long wearerInventoryID, int noOfPreviousReturns, 
			boolean updateReplWO, boolean deleteLine, long finishingID, Date finishingDate,
			boolean updateOrderedQty, boolean updateSpecialOrderQty, boolean isNonUnique)
			throws ServerArchipelException;

	/**
	 * wearerInventoryList is a raw ArrayList. The same rentStopFrom to rentStopTo range is applied
	 * to every element.
	 */
	public void updateWearerInventoryTemporaryRentStop(ArrayList wearerInventoryList,
			Date rentStopFrom, Date rentStopTo) throws ServerArchipelException;

	/**
	 * Four ids together resolve to at most one WearerInventory for the outscan location.
	 */
	public WearerInventory loadInfoOutscanWearerInventory(long wearerID, long customerID, 
			long prodSizeFM, long outscanLocationID) throws ServerArchipelException;

	/**
	 * fromWebGarment is a boxed Boolean, so callers may pass null as a third value besides true
	 * and false. The implementation decides how null is treated.
	 */
	public void updateWearerInventoryForOutscan(long wearerInvID, boolean increaseQty, Boolean fromWebGarment)
			throws ServerArchipelException;

	public ArrayList getWInvForInitialUpload(long customerID) throws ServerArchipelException;

	/**
	 * Unlike the raw-list methods, this one returns a typed ArrayList<WearerInventory> for a
	 * customer and collection pair.
	 */
	public ArrayList<WearerInventory> getCollectionForWEB(long customerID, long collectionID) throws ServerArchipelException;

	/**
	 * @param customerID
	 * @param date
	 * @throws ServerArchipelException
	 */
	public void updateWearerInventoriesEndDate(long customerID, Date date)
			throws ServerArchipelException;

	/**
	 * Returns true if all Work Functions in Wearer Employment are present in Wearer Inventory
	 * @param wearerID
	 * @param customerID
	 * @return
	 * @throws ServerArchipelException
	 */
	public boolean isWearerInventoryWFComplete(long wearerID, long customerID)
			throws ServerArchipelException;
	
	/**
	 * The input is typed as ArrayList<Long> of product family ids, but the result is a raw
	 * ArrayList.
	 */
	public ArrayList getAllProducts(ArrayList<Long> productFamilies, long customerID)
			throws ServerArchipelException;

	/**
	 * One changesPerWeek value is written for a whole customer and product combination, not for a
	 * single inventory line.
	 */
	public void updateWearerInventoryChangesPerWeek(long customerID, long productID, 
			int changesPerWeek) throws ServerArchipelException;

	public List<WearerInventory> getWearerInvForLeaseWashToInvoice(long customerID,
			Date firstDateNotToInvoiceFrom) throws ServerArchipelException;

	/**
	 * Adds withLossRepl to the two-argument lease-wash selection.
	 */
	public List<WearerInventory> getWearerInvForLeaseWashToInvoice(long customerID,
			Date firstDateNotToInvoiceFrom,boolean withLossRepl) throws ServerArchipelException;

	/**
	 * The inventory type is passed as an int code together with the wearer and customer ids.
	 */
	public boolean existsWearerInventoryForWearerFunction(long wearerID, long customerID, 
			int wearerInventoryType)throws ServerArchipelException;
	
	/**
	 * wearerFunctionID is an int here, while other methods in this interface take it as a long. A
	 * caller holding a long must narrow it, and values outside the int range would be truncated.
	 */
	public ArrayList getAllWearerInventoriesForStandardInventory(long customerID, long productID,
			int wearerFunctionID) throws ServerArchipelException;

	public int countWearerInventoryWithCircInventory(long wearerID)	throws ServerArchipelException;

	/**
	 * Takes four dates as two pairs: dueDate with endDate, then a start and end for temporary
	 * values. The last parameter name is spelled as it stands.
	 */
	public void updateInventoriesForGDWearer(long wearerID, Date dueDate, Date endDate,
			Date startDateTemporaryValues, Date endDateTemporaryValies) throws ServerArchipelException;

	public ArrayList getAllNotCompletedWorkOrderLinesForWearerInventory(long customerID,
			long productID, long prodSizeFMID, long wearerInventoryID) 
			throws ServerArchipelException;

	/**
	 * Gives a yes or no answer, while getNumberOfSubstitutesForWearerInventory returns the count
	 * for the same id.
	 */
	public boolean hasWearerInventorySubstitutes(long wearerInventoryId) throws ServerArchipelException;

	public ArrayList getAllWInvForRagAfterGracePeriod(Date intermStartDate,
			long customerID) throws ServerArchipelException;

	/**
	 * A one-argument overload of the loss invoice line update; the two-argument form adds
	 * writeOffInvoiceLine.
	 */
	public void updateLossInvoiceLine(ArrayList lossInvLines) throws ServerArchipelException;
	
	public void updateLossInvoiceLine(ArrayList lossInvLines, boolean writeOffInvoiceLine) throws ServerArchipelException;
	
	public ArrayList getAllWearerInventoriesWithCredits(long customerID) 
			throws ServerArchipelException;
	
	/**
	 * Returns a raw ArrayList, the same type that updateOpenCredits accepts, together with an
	 * employeeID.
	 */
	public ArrayList loadAllOpenCredits(long wearerInventoryID) 
			throws ServerArchipelException;
	
	public void updateOpenCredits(ArrayList openCredits, long employeeID)
			throws ServerArchipelException;
	
	/**
	 * Nine positional arguments combine product, finishing method, fabric type, function, emblem
	 * and wearer filters with the updateZero and getAllLines switches.
	 */
	public ArrayList getAllWearerInventoriesForUpdateEmblem(long customerID, long productID, 
			long finishingMethodID, long fabricTypeID, long wearerFunctionID, boolean updateZero, 
			long emblemID, long wearerID, boolean getAllLines) throws ServerArchipelException;
	
	/**
	 * The boolean result reports the outcome of the emblem update to the caller.
	 */
	public boolean updateEmblem(long wearerInventoryID, long emblemTemplateID)
			throws ServerArchipelException;
	
	/**
	 * Has the same parameters as the non-unique variant below. The two differ only in the item
	 * kind they handle, and both return a String.
	 */
	public String getUniqueItemForUpdateEmblem(long wearerInventoryID, long emblemTemplateID,
			boolean getAllLines) throws ServerArchipelException;
	
	public String getNonUniqueItemForUpdateEmblem(long wearerInventoryID, long emblemTemplateID,
			boolean getAllLines) throws ServerArchipelException;
	
	/**
	 * customerType is an int code that is passed alongside the wearer and customer ids.
	 */
	public int getNoOfNotAddedProducts(long wearerID, long customerID, int customerType) 
		throws ServerArchipelException;
			
	public BusinessUnit getBUOfFirstInventoryLine(long wearerID)
			throws ServerArchipelException;

	public boolean isSizeUsedByWearerInventory(long sizeID)
			throws ServerArchipelException;

	/**
	 * Takes the same three ids as getWearerInventoryID below. This method returns the whole
	 * object, while the other returns only the long id.
	 */
	public WearerInventory getWearerInventory(long sizeID, long productID,
			long customerID) throws ServerArchipelException;
	
	public long getWearerInventoryID(long sizeID, long productID,
			long customerID) throws ServerArchipelException;

	public WearerInventory getFirstWearerInventory(long customerID,
			long wearerID, long productID) throws ServerArchipelException;

	/**
	 * qtyReturned is a long here, while most other quantity parameters in this interface are int.
	 */
	public void updateWearerInventoryReturnedQty(long qtyReturned,
			long wearerInventoryID, long employeeID, long employmentID, long locationID)
			throws ServerArchipelException;

	/**
	 * Applies one dateInactive to every id in the wiNew list.
	 */
	public void updateWearerInventoriesDateInactive(List<Long> wiNew,
			Date dateInactive) throws ServerArchipelException;

	public boolean hasInvoicableItemsInCirculation(long customerID, Date toDate)
		throws ServerArchipelException;

	public boolean existsCOGQuantity(long wearerID) 
			throws ServerArchipelException;

	public void updateWearerInventoriesIssuedQuitAndEndDateForAllWearers(long customerID)
			throws ServerArchipelException;

	/**
	 * Returns void and receives a generic PersistentObject parent, so results are delivered by
	 * mutating that parent.
	 */
	public void loadAdditionalInfoForMoveUniqueItems(PersistentObject parentPO)
			throws ServerArchipelException;

	public boolean isSales(long employmentId, long quoteId)
			throws ServerArchipelException;
	
	public long getInventoryQtyPerWearerEmployment(long wearerEmploymentID)
			throws ServerArchipelException;
	
	/**
	 * Five ids together select a single EmblemTemplate, returned with its concrete type.
	 * getDefaultEmblemTemplate, by contrast, returns a PersistentObject.
	 */
	public EmblemTemplate getEmblemTemplateFromWearerFunctionOrPLPC(long customerID,
			long productID, long wearerFunctionID, long sizeDefinitionID, long finishingMethodID)
			throws ServerArchipelException;
	
	/**
	 * quantityNeeded is a long and is passed together with the quote, wearer, employee and
	 * location ids.
	 */
	public ArrayList getAllInventoriesForProductConversion(long quantityNeeded,
			long quoteID, long wearerID, long employeeID, long locationID)
			throws ServerArchipelException;
	
	public ArrayList getAllInventoriesForInvoiceCategory(long invoiceCategoryID)
			throws ServerArchipelException;
	
	/**
	 * This overload returns an int total and takes getMax and customerType. The later overload
	 * with the same name returns an ArrayList<WearerInventory> and omits those two arguments.
	 * InvoiceLostOrReplaced keeps its uppercase spelling as it stands.
	 */
	public int getInventoryForCustomerProductSizeFM(long customerID, long productID,
			long sizeID, long fmID, Date invDate, boolean getMax, boolean InvoiceLostOrReplaced,
			int customerType) throws ServerArchipelException;

	public long getCustomerIDFromWearerInventory(long wearerInventoryID)
			throws ServerArchipelException;

	/**
	 * Returns void, so the loaded detail can only reach the caller through the passed parent
	 * object.
	 */
	public void loadDetailForPLPCDefined(PersistentObject parent, long customerID)
			throws ServerArchipelException;
	
	/**
	 * forGarmentSupplier switches which charged quantity is counted, and the result is an int.
	 */
	public int loadLossChargedQty(long wearerInventoryID, boolean forGarmentSupplier) 
			throws ServerArchipelException;
	
	/**
	 * Returns a String rather than a boolean. Callers must follow the implementation's convention
	 * for what the string holds when no match exists.
	 */
	public String existsWearerInventoryWithDifferentFinishMethod(long custID, long prodID,
			long sizeID, long wearerFunctionID, long locationID, long wearerEmploymentID) 
				throws ServerArchipelException;
	
	/**
	 * Shares its id pair with getFinishingMethodFromWI below. One returns the size and the other
	 * the finishing method for the same employment and location.
	 */
	public SizeDefinition getSizeFromWI(long wearerEmploymentID, long locationID) 
		throws ServerArchipelException;
	
	public FinishingMethod getFinishingMethodFromWI(long wearerEmploymentID, 
			long locationID	) throws ServerArchipelException;

	public ArrayList getInfoCollectionExtended(long employeeID, long productID,
			boolean fromWebGarment) throws ServerArchipelException;

	/**
	 * The object will be already populated with the corresponding wearer employment.
	 * @param wearerInventoryID
	 * @return
	 * @throws ServerArchipelException
	 */
	public WearerInventory getWearerInventoryAndEmployment(long wearerInventoryID)
			throws ServerArchipelException;

	/**
	 * Returns a WearerInventory object rather than a boolean, so the caller receives the found
	 * line itself.
	 */
	public WearerInventory hasAlreadyWearerInventory(long locationID,
			long productID, long sizeID)
			throws ServerArchipelException;

	/**
	 * Both the argument and the result are raw ArrayLists.
	 */
	public ArrayList fillInfoForWearerInv(
			ArrayList orderedListWithWearerInventory)
			throws ServerArchipelException;

	/**
	 * Takes the WorkOrderLine object itself together with an int quantity and the id of the old
	 * line.
	 */
	public void updateQtyToBeReturnedDecreaseMaxForOldWI(long wiID,
			WorkOrderLine workOrderLine, int qty) throws ServerArchipelException;
	
	/**
	 * Results are keyed by WearerInventory in a HashMap, so lookups depend on WearerInventory's
	 * equals and hashCode. Callers must look up with objects that compare equal to the keys the
	 * implementation stores.
	 */
	public HashMap<WearerInventory, QuantityOrderedDTO> getOrderedQtyForWearerInventory (List<WearerInventory> wearerInventory)
		throws ServerArchipelException;
	
	
	/**
	 * @param employmentId
	 * @param startDate
	 * @param endDate
	 * @param startNewEmployment
	 * @return
	 * @throws ServerArchipelException
	 */
	public boolean existsOtherWearerInvEmployment(long employmentId, Date startDate, Date endDate, Date startNewEmployment)	throws ServerArchipelException;

	/**
	 * @param itemID
	 * @param employeeID
	 * @param productID
	 * @param sizeID
	 * @param oldLctCode
	 * @throws ServerArchipelException
	 */
	public void createOrUpdateWearerInventoryForLctTransaction(long itemID,
			long employeeID, long productID, long sizeID, String oldLctCode, Date curDBTime)
			throws ServerArchipelException;
	
	public ArrayList getWearerInventoriesForIssueBagContents(long employeeID) throws ServerArchipelException;

	/**
	 * Receives both the id and a WearerInventory object, plus the current location code as a
	 * String.
	 */
	public void updateWearerInventoryForIssuebagContentsScan(long wearerInventoryID,
			String currentLctCode, WearerInventory wearerInventory) throws ServerArchipelException;

	/**Counts the wearer inventory lines of a wearer.
	 * @param wearerID
	 * @return
	 * @throws ServerArchipelException
	 */
	public int countWearerInventories(long wearerID) throws ServerArchipelException;

	/**
	 * Resolves a product starting from a product code String and a size. It returns a long id
	 * rather than an object.
	 */
	public long getFirstProductWithoutInvLine(long employeeID, String fromProductCode, long sizeID) 
			throws ServerArchipelException;

	public ArrayList getInfoWearerInventoryForPDA(
			long wearerID, Date locationRecordDate) throws ServerArchipelException;

	/**
	 * Adds prefLanguage to the two-argument PDA query.
	 */
	public ArrayList getInfoWearerInventoryForPDA(
			long wearerID, Date locationRecordDate, Language prefLanguage) throws ServerArchipelException;

	/**
	 * @param wearerInventory - unique item
	 * @param add - true if add, false if remove
	 * @param updatereturned 
	 * @param wearerRet
	 * @throws ServerArchipelException
	 */
	public void attachOrRemoveFlagUniqueItem(WearerInventory wearerInventory, boolean add, 
			Boolean updatereturned, Wearer wearerRet) throws ServerArchipelException;

	/**
	 * The parameter name starts with an uppercase letter as it stands.
	 */
	public void deleteModifications(long WearerInventoryID)	throws ServerArchipelException;

	public void updateWearerInventoryForSwingSuitInvoicing(long wearerInventoryID) throws ServerArchipelException;

	public ArrayList getWearerInventoryInfoForDefaultGrade(long itemID) throws ServerArchipelException;
	
	/**
	 * Writes the given int qty as the maximum inventory of one line.
	 */
	public void updateWIMaxInventory(long wearerInventoryID, int qty) throws ServerArchipelException;

	/**
	 * lock is a boolean that the implementation uses for the lookup, and the result is returned as
	 * a long id.
	 */
	public long getReplacementWearerInventoryID(
			long wearerInventoryID, boolean lock) throws ServerArchipelException;

	/**
	 * Takes a typed List<WearerInventory>, unlike the raw-list update methods.
	 */
	public void updateReplStillToBeCharged(List<WearerInventory> wearerInventories)throws ServerArchipelException;

	/**
	 * @param wearerInventoryID
	 * @throws ServerArchipelException
	 */
	public void deleteWearerInventory(long wearerInventoryID) throws ServerArchipelException;

	/**
	 * This is the list-returning counterpart of the int-returning
	 * getInventoryForCustomerProductSizeFM, with no getMax or customerType arguments.
	 */
	public ArrayList<WearerInventory> getInventoryForCustomerProductSizeFM(long customerID, long productID, long sizeID,long fmID, Date invDate, boolean InvoiceLostOrReplaced) throws ServerArchipelException;

	/**
	 * Takes a full ProductListPerCustomer object. The inactive variant below takes only a
	 * productId in its place.
	 */
	public ArrayList getWearerInventoryToInvoiceDepreciationLoss(List<WearerInventory> wearerInvList, Date firstDateNotToInvoiceFrom, long customerID, ProductListPerCustomer plpc) throws ServerArchipelException;

	/**
	 * Both depreciation-loss methods return a raw ArrayList and take the same cutoff date and
	 * customer.
	 */
	public ArrayList getWearerInvToInvoiceDepreciationLossInactivePLPC(List<WearerInventory> wiList, Date firstDateNotToInvoiceFrom, long customerID, long productId) throws ServerArchipelException;

	/**
	 * @param wearerInventoryID
	 * @param quantity
	 * @throws ServerArchipelException
	 */
	public void attachDecreaseFlagNonUniqueItem(long wearerInventoryID, int quantity) throws ServerArchipelException;

	/**
	 * productID is declared as Object, so any reference, such as a boxed Long, compiles here. The
	 * two String parameters and the int fmType are passed alongside the location and finishing
	 * method ids.
	 */
	public WearerInventory getWearerInventoryForGD(long locationID, Object productID,
			String paramAddHocProduct, String paramAddHocSize,
			long finishingMethodID, int fmType) throws ServerArchipelException;

	/**
	 * @param wearerInventoryID
	 * @param emblemTemplateID
	 * @param replacementWIMaxInv
	 * @throws ServerArchipelException
	 */
	public void updateWearerInventoryForGD(long wearerInventoryID,
			long emblemTemplateID, String replacementWIMaxInv) throws ServerArchipelException;

	/**
	 * @param wearerInventories
	 * @throws ServerArchipelException
	 */
	public void updateWearerInventoriesDateInactiveInSettlement(
			ArrayList wearerInventories) throws ServerArchipelException;

	/**
	 * Returns a long for the added line and takes the converter as a generic PersistentObject.
	 * cancelOfQuote switches the conversion mode.
	 */
	public long addWearerInventoryWithProductConversion(WearerInventory wearerInvNew, 
			PersistentObject converterPO,boolean cancelOfQuote)	
			throws ServerArchipelException;

	/**
	 * Returns the processing business unit as a long id, not as the BusinessUnit object that
	 * getBUOfFirstInventoryLine returns.
	 */
	public long getProcessingBUForWI(long customerID, long wearerInventoryID) throws ServerArchipelException;
	
	/**Remove the same phaseOut per wearer employment for all products
	 * @param wearerInventoryID
	 * @param zoomParentID
	 * @throws ServerArchipelException
	 */
	public void removeAllOtherSimilarPhaseout(long wearerInventoryID, long zoomParentID) 
					throws ServerArchipelException;

	/**
	 * @param wearerInventory
	 * @throws ServerArchipelException
	 */
	public void loadRelatedInfoForInvoiceLine(WearerInventory wearerInventory, Language language) 
			throws ServerArchipelException;

	/**
	 * Used for the uniqueness test of wearer inventory.
	 * @param wearerInventory
	 * @throws ServerArchipelException
	 */
	public void loadProdSizeFmIDs(WearerInventory wearerInventory) 
			throws ServerArchipelException;

	/**
	 * @param wearerInventoryID
	 * @param lock
	 * @return
	 * @throws ServerArchipelException
	 */
	public long getReplacementWorkOrderID(long wearerInventoryID, boolean lock) 
			throws ServerArchipelException;

	/**
	 * @param wearerInventoryID
	 * @param isWODeleted
	 * @param qty
	 * @throws ServerArchipelException
	 */
	public void updateQtytoBeReturned(long wearerInventoryID, boolean isWODeleted,
			double qty) throws ServerArchipelException;

	public int getNumberOfSubstitutesForWearerInventory(long wearerInventoryID)
			throws ServerArchipelException;

	/**Returns a list with Modifications per wearer inventory
	 * @param wearerInventoryID
	 * @return
	 * @throws ServerArchipelException
	 */
	public List<WearerInventoryModDTO> 
		getAllModificationsPerWearerInvForRA(long wearerInventoryID) 
		throws ServerArchipelException;

	/**
	 * The Language argument selects the language of the descriptions loaded into the returned
	 * typed list.
	 */
	public List<WearerInventoryModification>  loadModificationAndModificationGroupDesc(long wearerInventoryId, Language language)
		throws ServerArchipelException;

	/**
	 * The result is a Map keyed by WearerInventory, so equals and hashCode govern lookups. startAt
	 * is an int, and replace and calcAmount2 are positional switches.
	 */
	public Map<WearerInventory, Integer> getWearerInventoryForBudgetProtection(
			long customerID, long wearerID, long wearerFunctionID,
			long fmID, Date invDate, int startAt, boolean replace, boolean calcAmount2) throws ServerArchipelException;

	/**
	 * Selects by wearer, customer, function and finishing method ids, and returns a raw ArrayList.
	 */
	public ArrayList getWearerInventoriesForPriceUpdate(long wearerID, long customerID, long wearerFunctionID, long finishingMethodID)  	
				throws ServerArchipelException;

	public void updateLossChargeDate(long wearerInventoryID, Date date) throws ServerArchipelException;

	/**
	 * Returns a typed ArrayList<WearerInventoryCredit>, unlike loadAllOpenCredits, which returns a
	 * raw list.
	 */
	public ArrayList<WearerInventoryCredit> loadAllWearerInventoryCredits(long wearerInventoryID)throws ServerArchipelException;

	/**
	 * Returns only the Long ids of the lines, not WearerInventory objects.
	 */
	public List<Long> getWearerInventoriesForWearerEmployment(long wearerEmploymentID)throws ServerArchipelException;

	/**
	 * withModifications is a boxed Boolean, so null is a possible third value. The result is typed
	 * as List<UniqueItemNonPool>.
	 */
	public List<UniqueItemNonPool> getAllInventoriesForDecreaseWithMBYO(WearerInventory wi, Wearer wearer, Boolean withModifications)throws ServerArchipelException;

	public List<Long> getWearerInventoriesForPLPC(long plpcID)throws ServerArchipelException;

	/**
	 * Filters by a productSortGroupCode String. The sibling method below filters by a productID,
	 * and both return DTOCodeDouble lists.
	 */
	public List<DTOCodeDouble> getWearerInventoryProductsForProductSortGroup(long wearerID, String productSortGroupCode)
		throws ServerArchipelException;

	public List<DTOCodeDouble> getWearerInventorySizesForProduct(long wearerID, long productID)
		throws ServerArchipelException;

	/**
	 * Returns void, so the loaded finishing method id can only reach the caller by being set on
	 * the passed line.
	 */
	public void loadFmID(WearerInventory wearerInvLine)throws ServerArchipelException;

	/**
	 * Has the same parameter shape as attachOrRemoveFlagUniqueItem, with a boxed Boolean that may
	 * be null and a Wearer to link to.
	 */
	public void attachOrRemoveFlagUniqueItemWhenReturned(
			WearerInventory wearerInventory, boolean decreaseQty,
			Boolean updateLastReturnedDate, Wearer wearerToLinkTo)
			throws ServerArchipelException;

	/**
	 * The last three methods have no public modifier but are public anyway. The meaning of the
	 * boolean named flag is left to the implementation.
	 */
	ArrayList checkWearerInventoriesForMoveWearer(long wearerEmploymentID, long newCustomerID, boolean flag) throws ServerArchipelException;

	/**
	 * Returns a raw ArrayList rather than a numeric count.
	 */
	ArrayList countGarmentsMarkedForReplacement(long wearerInventoryID) throws ServerArchipelException;

	/**
	 * Receives the customer id and the full WearerInventory object, and gives a boolean answer.
	 */
	boolean wearerInventoryUsesMBYO(long customerID, WearerInventory wearerInventory) throws ServerArchipelException;
}
