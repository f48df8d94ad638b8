/*
 * Declares the manager contract behind the PWB screens for clients, unique residential items,
 * client delivery notes with their remarks and charges, batches, rent adjustments and finishing
 * methods; as an extension of IGenericManager, an implementation carries that interface's members
 * as well. Every method declared here lists ServerArchipelException, so one exception type covers
 * the failures of all of them. Records are named by long ids, and dates pass as long values, with
 * a Timestamp only in addClientDeliveryNoteLinesForCounting. Many results are raw ArrayList or
 * PersistentObject, whose element or concrete type the signature leaves open, so callers cast what
 * they receive.
 */
package obvatia.bl.pwb;

import obvatia.bl.IGenericManager;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.UniqueIdConfiguration;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerProdSizeFM;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.garment.LabelLayout;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.WeighingCategory;
import obvatia.callback.CallbackObject;
import obvatia.dto.pwb.DTOClientDeliveryNoteForWeb;
import obvatia.dto.pwb.DTOProductInBatch;
import obvatia.dto.pwb.DTOResidentialItemScan;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.io.File;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * The services of the PWB screens (clients, client delivery notes and their lines, batches) as the client and
 * the server call them. Implemented by PWBMgr; the client gets it from ProxyAppServer.getInstance().getPWBMgr().
 */
public interface IPWBMgr extends IGenericManager {

	/**
	 * Returns a PersistentObject, not a Client, for the customer id given; a caller casts it
	 * before using client members, as with getMaxClient and getClient below.
	 */
	PersistentObject getMinClient(long customer_id) throws ServerArchipelException;

	PersistentObject getMaxClient(long customer_id) throws ServerArchipelException;

	PersistentObject getClient(long id) throws ServerArchipelException;

	void updateClient(Client obj) throws ServerArchipelException;

	void deleteClient(long id) throws ServerArchipelException;

	/**
	 * The onlyActive flag travels beside the SelectionCriteria instead of inside it;
	 * getAllClientPrivatePersons and the ActiveOnDelivDate variants further down take the same
	 * pair, the latter with a long deliveryDate added.
	 */
	ArrayList getAllClientResidents(SelectionCriteria sc, boolean onlyActive) throws ServerArchipelException;

	/**
	 * Returns a long rather than a Client object; the delivery date comes in as a long, delDateL,
	 * and the boolean is the last argument.
	 */
	long getActiveClientNumberIfOnlyOne(long customerID, long delDateL, boolean onlyResidentsWithNoStops)
			throws ServerArchipelException;

	ArrayList getAllClientPrivatePersons(SelectionCriteria sc, boolean onlyActive) throws ServerArchipelException;

	ArrayList getClientCollectionForCombo(SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * A run of long ids with a boolean and an int among them: the compiler cannot catch two
	 * swapped longs, so each call must keep the declared order; the result comes back as a String,
	 * as validateClientMove does.
	 */
	String moveClient(long fromClientID, long toCustomerID, long toDepartmentRoomID, long toClientInvoiceCategoryID,
			long toClientNumber, long toFlagID, boolean bMoveContactPersons, long reasonCodeForRent, int presortNumber)
			throws ServerArchipelException;

	/**
	 * Both the products argument and the result are raw ArrayList, so the signature fixes the type
	 * of neither the elements passed in nor those returned.
	 */
	ArrayList moveClientItemsAndReprintLabels(long fromClientID, long toClientID, long fromBU, long toBU, long toFlagID,
			String remark, ArrayList products, boolean reprintLabels) throws ServerArchipelException;

	long getNextClientNumber(long customerID) throws ServerArchipelException;

	long getClientNumberToMove(long customerID, long clientNumber) throws ServerArchipelException;

	/**
	 * One of the few list results here with a declared element type, CustomerProdSizeFM; the
	 * language id follows the client id.
	 */
	ArrayList<CustomerProdSizeFM> getProductsInfoPerClient(long clientID, long languageID)
			throws ServerArchipelException;

	/**
	 * fromDate is a long, and onlyNotInvoiced is a flag on the call rather than part of a
	 * SelectionCriteria.
	 */
	ArrayList getWashHistoryPerClient(long clientID, long fromDate, boolean onlyNotInvoiced)
			throws ServerArchipelException;

	/**
	 * The int presortNumber comes first and two long ids follow; excludeClientID is a separate id
	 * from customerID, and the compiler cannot tell the two longs apart.
	 */
	int getPresortSize(int presortNumber, long customerID, long excludeClientID) throws ServerArchipelException;

	int getDefaultPresortNumber(long customerID, int limit) throws ServerArchipelException;

	ArrayList getAllDepartmentRooms(long departmentID) throws ServerArchipelException;

	ArrayList getAllActiveDepartmentRooms(long departmentID) throws ServerArchipelException;

	/**
	 * Overloaded with getUniqueResidentialItem(String): a long argument picks this form, a String
	 * the other; both return PersistentObject for the caller to cast.
	 */
	PersistentObject getUniqueResidentialItem(long id) throws ServerArchipelException;

	ArrayList getAllClientCategoriesPerInvenotryCategory(long id) throws ServerArchipelException;

	boolean hasInventoriesLinked(long clientCategoryID) throws ServerArchipelException;

	CustomerResidentialSettings getCustomerResidentialSettings(long id) throws ServerArchipelException;

	boolean isResidentialCustomer(long id) throws ServerArchipelException;

	ArrayList getAllInventoryCategoryProducts(long inventoryCategoryID) throws ServerArchipelException;

	ArrayList getAllAvailableProductsPerInventoryCategory(long customerID, long inventoryCategoryID, long taxGroupID,
			int useForInvoicing) throws ServerArchipelException;

	ArrayList getAllAvailableProductsPerClientInvoiceCategory(long customerID, long clientInvoiceCategoryID)
			throws ServerArchipelException;

	ArrayList<DTOResidentialItemScan> getScansForUniqueItem(long residentialItemID) throws ServerArchipelException;

	ArrayList getAllClientFinishingMethods(long clientID) throws ServerArchipelException;

	void updateAllClientFinishingMethods(long clientID, ArrayList data) throws ServerArchipelException;

	void deleteClientFinishingMethod(long clientID, long finishingMethodID) throws ServerArchipelException;

	PersistentObject getUniqueResidentialItem(String idCodeStr) throws ServerArchipelException;

	ArrayList getAllProductsPerCustomerForResidentialItems(long customerID) throws ServerArchipelException;

	ArrayList getAllProductsPerClientForResidentialItems(long clientID) throws ServerArchipelException;

	/**
	 * times is an int beside the product object, followed by a boolean, a long label layout id and
	 * two more booleans; the result is a raw ArrayList.
	 */
	ArrayList createUniqueResidentialItems(UniqueResidentialItemProduct urip, int times,
			boolean createClientDeliveryNote, long labelLayoutID, boolean userSaysToInvoice,
			boolean userSaysToChargePatching) throws ServerArchipelException;

	void updateResidentialItem(PersistentObject obj) throws ServerArchipelException;

	/**
	 * Reads flags as a raw ArrayList with the justActive flag; storeAllUniqueResidentialItemFlags
	 * below takes a raw ArrayList for the same item id.
	 */
	ArrayList getAllUniqueResidentialItemFlags(long uniqueResidentialItemID, boolean justActive)
			throws ServerArchipelException;

	void storeAllUniqueResidentialItemFlags(long uniqueResidentialItemID, ArrayList flags)
			throws ServerArchipelException;

	LabelLayout getCodeLabelLayoutForResidentialItem(long residentialItemID, boolean isRag)
			throws ServerArchipelException;

	ArrayList getAllUniqueResidentialItemProducts(long client_ID, long product_ID) throws ServerArchipelException;

	ArrayList getAllUniqueResidentialItems(long client_ID) throws ServerArchipelException;

	/**
	 * The one-argument form; the overload below adds the boolean checkBU, and both return the id
	 * as a long.
	 */
	long getUniqueResidentialItemID(String idCodeStr) throws ServerArchipelException;

	long getUniqueResidentialItemID(String idCodeStr, boolean checkBU) throws ServerArchipelException;

	/**
	 * Returns a String; isPrimary and isGenerate are adjacent booleans, so swapping them still
	 * compiles.
	 */
	String changeIDCode(UniqueResidentialItem uniqueResidentialItem, String newIDCode, boolean isPrimary,
			boolean isGenerate) throws ServerArchipelException;

	String getPrimaryOrSecondaryID(long id, boolean primary) throws ServerArchipelException;

	void addSecondaryID(UniqueResidentialItem uniqueResidentialItem, String newIDCode, boolean isGenerate)
			throws ServerArchipelException;

	/**
	 * Takes and returns raw ArrayLists, with the workstation and the label layout given as long
	 * ids.
	 */
	ArrayList reprintLabels(ArrayList uris, long workstation_ID, long labelLayoutID) throws ServerArchipelException;

	int getMaxPageNumber(int app) throws ServerArchipelException;

	/**
	 * Keyed by a customer id and a long date; deleteCustomerClientDelNoteRemark uses the same
	 * pair, while add and update take the whole PersistentObject.
	 */
	CustomerClientDelNoteRemark getCustomerClientDelNoteRemark(long custID, long ldate) throws ServerArchipelException;

	long addCustomerClientDelNoteRemark(PersistentObject obj) throws ServerArchipelException;

	void updateCustomerClientDelNoteRemark(PersistentObject obj) throws ServerArchipelException;

	void deleteCustomerClientDelNoteRemark(long custID, long ldate) throws ServerArchipelException;

	ArrayList getAllCustomerClientDelNoteRemarks(SelectionCriteria sc) throws ServerArchipelException;

	void rewashUniqueResidentialItem(UniqueResidentialItem uniqueResidentialItem) throws ServerArchipelException;

	void takeUniqueResidentialItemOutOfCirculation(UniqueResidentialItem uniqueResidentialItem)
			throws ServerArchipelException;

	/**
	 * Receives a CallbackObject named progress, like closeBatch, recalculatePrices and
	 * generateResidentialDeliveryNotesForBatch; the testRun flag is the last argument.
	 */
	void takeOutOfCirculationResidential(CallbackObject progress, SelectionCriteria sc, boolean testRun)
			throws ServerArchipelException;

	/**
	 * Returns a long and takes the note as a PersistentObject together with the isForCorrection
	 * flag.
	 */
	long addClientDeliveryNoteWithLines(PersistentObject obj, boolean isForCorrection) throws ServerArchipelException;

	void updateClientDeliveryNote(ClientDeliveryNote cdn) throws ServerArchipelException;

	java.util.List<DTOProductInBatch> getProductsInBatch(long batchID) throws ServerArchipelException;

	/**
	 * batches is a raw ArrayList; the specific delivery date is a long, lSpecificDelDate, placed
	 * between two booleans.
	 */
	void closeBatch(CallbackObject progress, ArrayList batches, long employeeID, boolean extraHandling,
			long lSpecificDelDate, boolean generateRDN) throws ServerArchipelException;

	/**
	 * Year and week are both int, so a call with them swapped still compiles.
	 */
	long getNextAvailableBatchNumber(int year, int week) throws ServerArchipelException;

	BatchColor getNextBatchColor() throws ServerArchipelException;

	ArrayList getAllClientDeliveryNoteLines(long clientDeliveryNoteID) throws ServerArchipelException;

	BusinessUnit getInvoiceBusinessUnit(WeighingCategory wc) throws ServerArchipelException;

	ArrayList getClientDeliveryNoteLineDelItems(long clientDeliveryNoteLineID, boolean delayed)
			throws ServerArchipelException;

	ClientResident getClientByName(long customerId, String name) throws ServerArchipelException;

	long getCLientDeliveryPointForDeliveryNote(long clientID) throws ServerArchipelException;

	ArrayList getAllClientsPerClientInvoiceCategory(long customerID, long clientInvoiceCategoryID)
			throws ServerArchipelException;

	PersistentObject getClientInvoiceCategoryCharge(long parentID, long specialcharge_id)
			throws ServerArchipelException;

	void deleteClientInvoiceCategoryCharge(long clientInvoiceCategoryID, long specialChargeID)
			throws ServerArchipelException;

	long addClientInvoiceCategoryCharge(ClientInvoiceCategoryCharge obj) throws ServerArchipelException;

	void updateClientInvoiceCategoryCharge(ClientInvoiceCategoryCharge obj) throws ServerArchipelException;

	ArrayList getAllClientDeliveryNoteSpecCharges(long clientDeliveryNoteID) throws ServerArchipelException;

	void updateClientDeliveryNoteSpecCharge(long parentID, ArrayList allChargesPerClientDeliveryNote)
			throws ServerArchipelException;

	void deleteClientDeliveryNoteSpecCharge(long clientDeliveryNoteSpecChargeID) throws ServerArchipelException;

	/**
	 * reprint is an int, not a boolean, next to the raw ArrayList of batches.
	 */
	void recalculatePrices(CallbackObject progress, ArrayList batches, int reprint) throws ServerArchipelException;

	int getCountDelNote(long batchID) throws ServerArchipelException;

	long addUniqueResidentialItemForPrintingLabels(UniqueResidentialItemProduct urip,
			boolean generateClientDeliveryNote, long automaticLabelLayoutID) throws ServerArchipelException;

	/**
	 * The only method here taking a Timestamp, which comes next to a long delivery date; returns a
	 * raw ArrayList.
	 */
	ArrayList addClientDeliveryNoteLinesForCounting(long customerID, long clientId, long clientDeliveryNoteID,
			Timestamp cdnTimestamp, long deliveryDate) throws ServerArchipelException;

	/**
	 * Returns a byte; IPWBProcedures declares the same checkExportPathForLCTSort signature, and
	 * exportLCTSort below matches its counterpart there too.
	 */
	byte checkExportPathForLCTSort(String path) throws ServerArchipelException;

	void exportLCTSort(URIScanInfo po, String path, String charset) throws ServerArchipelException;

	/**
	 * Declares ServerArchipelException, while deleteFiles(File) in IPWBProcedures declares no
	 * exception.
	 */
	void deleteOldLCTFiles(File parent) throws ServerArchipelException;

	boolean getChangeDelDateInBatch(long batchId) throws ServerArchipelException;

	/**
	 * The note ids come as a typed ArrayList<Long>, with the date as a long.
	 */
	void updateDelDateInBatch(long batchID, long date, ArrayList<Long> selCDNIDs) throws ServerArchipelException;

	long getMinDeliveryDateInBatch(long batchID) throws ServerArchipelException;

	boolean existsTouchScreenPageForApplication(int application_id) throws ServerArchipelException;

	/**
	 * Returns an int rather than a boolean, with the int mode as the second argument.
	 */
	int existsURIForCustomerScreenOutscan(long customer_id, int mode) throws ServerArchipelException;

	boolean existsFreeChargeLabels(long clientID) throws ServerArchipelException;

	long getClientSameShortCountCode(long customerID, long clientID, String shortCountCode)
			throws ServerArchipelException;

	ArrayList<ClientInvoiceCategory> getAllClientInvoiceCategoryForWeb(long customerID, boolean onlyDefault)
			throws ServerArchipelException;

	/**
	 * Returns a single DTOSelectClient for the code, while getAllClientsForShortCode returns a raw
	 * ArrayList; getPSFMForExactMatchingShortCode and getAllPSFMForShortCode follow the same
	 * pattern.
	 */
	DTOSelectClient getClientForExactMatchingShortCode(long customerID, String code) throws ServerArchipelException;

	ArrayList getAllClientsForShortCode(long customerID, String code, boolean showParticipantsOnly)
			throws ServerArchipelException;

	DTOSelectProductSizeFinMethod getPSFMForExactMatchingShortCode(long customerID, String shortCode)
			throws ServerArchipelException;

	ArrayList getAllPSFMForShortCode(long customerID, String shortCode) throws ServerArchipelException;

	ArrayList getCommandForMovingDevice(long workstationID) throws ServerArchipelException;

	ArrayList getGarmentsPerClient(long clientID, boolean delayedProducts, long languageID)
			throws ServerArchipelException;

	ArrayList<DTOClientDeliveryNoteForWeb> getClientDeliveryNotes(long clientID) throws ServerArchipelException;

	boolean clientHasInvoices(long clientID) throws ServerArchipelException;

	ArrayList getClientInvoices(long clientID) throws ServerArchipelException;

	ArrayList getCustomersForNewSortSession(SelectionCriteria sc) throws ServerArchipelException;

	boolean createNewSessionForSortDeviceScan(long batchID, Customer customer, long workStationID)
			throws ServerArchipelException;

	ArrayList getAllBatchesForSortDeviceScan(long customerID) throws ServerArchipelException;

	/**
	 * Overloaded with a List<Long> form below: a call with a bare null second argument matches
	 * both and does not compile, so such a call needs a cast.
	 */
	ArrayList<Client> getAllClientsForWebReporting(long customerId, String departments) throws ServerArchipelException;

	ArrayList<Client> getAllClientsForWebReporting(long customerId, List<Long> departmentIds)
			throws ServerArchipelException;

	Client getClientInfoForUniqueResidentialItem(long uniqueResidentialItemId) throws ServerArchipelException;

	/**
	 * Returns a long rather than a boolean and also receives a UniqueIdConfiguration object after
	 * the ids and the seqOne flag.
	 */
	long existsUniqueResidentialItemForIDcode(String IDCODE, long webUserPlantID, long clientID, boolean seqOne,
			long customerID, UniqueIdConfiguration foundConfiguration) throws ServerArchipelException;

	long existsSecondaryUniqueResidentialItemForIDcode(String IDCODE, long webUserPlantID, long clientID,
			long customerID) throws ServerArchipelException;

	/**
	 * Two long note ids of the same type in a row, so the correction note and the corrected note
	 * can be swapped without a compile error; returns an int.
	 */
	int verifyCorrectedNote(long correctionNoteId, long correctedNoteId) throws ServerArchipelException;

	boolean isBatchClosed(long batchId) throws ServerArchipelException;

	ArrayList getPrintQueueResidentialItemsPerClient(long clientID, long fromDate) throws ServerArchipelException;

	void updateAllPrintQueueResidentialItem(ArrayList clientIDs, boolean charge) throws ServerArchipelException;

	/**
	 * The progress callback is named pl here; useForInvoicing is an int, as in
	 * getAllAvailableProductsPerInventoryCategory and in InventoryCategory.
	 */
	void copyProductsFromInventoryCategory(CallbackObject pl, long fromInventoryCategoryID, long toInventoryCategoryID,
			long toCustomerID, boolean eraseProducts, int useForInvoicing) throws ServerArchipelException;

	ArrayList<ClientRentAdjustmentView> loadAllForClientScreen(long clientID) throws ServerArchipelException;

	ArrayList getAllClientResidentsActiveOnDelivDate(SelectionCriteria sc, boolean onlyActive, long deliveryDate)
			throws ServerArchipelException;

	ArrayList getAllClientPrivatePersonsActiveOnDelivDate(SelectionCriteria sc, boolean onlyActive, long deliveryDate)
			throws ServerArchipelException;

	void cancelClientDeliveryNote(long cdnID) throws ServerArchipelException;

	void addClientDeliveryNoteSpecChargesList(ArrayList clientDeliveryNoteSpecChargesList, ClientDeliveryNote cdn)
			throws ServerArchipelException;

	/**
	 * Four long ids in a row, for client, product, size and finishing method, which the compiler
	 * cannot tell apart.
	 */
	ArrayList<ClientRentAdjustment> loadAllForClientRentAdjustmentsScreen(long clientID, long productID, long sizeID,
			long finMethID) throws ServerArchipelException;

	boolean existsClientRentAdjustment(long customerID, long productID, long sizeID, long finMethodID)
			throws ServerArchipelException;

	/**
	 * dateActive is a long here and in the two loadResidential methods that follow.
	 */
	ArrayList<ClientRentAdjustmentView> loadResidentialRentForNewClient(long customerID, long dateActive)
			throws ServerArchipelException;

	ArrayList loadResidentialRentProducts(long customerID, long dateActive) throws ServerArchipelException;

	ClientRentAdjustmentView loadClientRentAdjustmentView(long id) throws ServerArchipelException;

	ArrayList loadResidentialRentSizeDefinitionsForProduct(long customerID, long dateActive, long productID)
			throws ServerArchipelException;

	long getCustomerForEndUserPriceListDefined(long invoiceNumber) throws ServerArchipelException;

	ArrayList<NoBudgetClient> getAllNoBudgetClient(long clientID, long parentID, long departmentID)
			throws ServerArchipelException;

	ArrayList getAllBatchesMinInfo(SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * Takes the whole Batch while getResidentialDeliveryNotesForBatch below takes only its long
	 * id; both also take the int presortNumber, and only the second returns a typed
	 * ArrayList<PackingNote>.
	 */
	ArrayList generateResidentialDeliveryNotesForBatch(CallbackObject progress, Batch batch, int presortNumber)
			throws ServerArchipelException;

	ArrayList<PackingNote> getResidentialDeliveryNotesForBatch(long batchID, int presortNumber)
			throws ServerArchipelException;

	Batch getBatchExtraInfo(long batchID) throws ServerArchipelException;

	/**
	 * Returns the date as a long; IPWBProcedures declares a same-named method that also takes a
	 * Department and returns a java.sql.Date.
	 */
	long getNextDeliveryDateAtOutscan(Customer customer, Batch batch) throws ServerArchipelException;

	ClientDeliveryNote getClientDeliveryNoteForCorrection(long cdnID) throws ServerArchipelException;

	boolean clientsHaveSameDepartment(ArrayList<Long> cdnIDs) throws ServerArchipelException;

	String validateClientMove(long clientID, long sourceCustomer, long destinationCustomerID,
			long destinationCustomerNumber) throws ServerArchipelException;

	/**
	 * Takes the products as List<Object>, while moveClientItemsAndReprintLabels takes a raw
	 * ArrayList; both validators return a String.
	 */
	String validateClientItemsMove(long clientID, List<Object> products, long destinationCustomerID,
			long destinationCustomerNumber) throws ServerArchipelException;

	List<ResidentialItemScan> getResidentialItemScansForClient(SelectionCriteria sc, long clientID)
			throws ServerArchipelException;

	List<Client> getClientsWithProductFinishingMethodForCustomer(long customerID, long clientID)
			throws ServerArchipelException;

	void copyProductsFMFromClient(long fromClient, long toClient) throws ServerArchipelException;

	int getNumberOfClientProductFinishingMethodsForPLPC(long customerID, long productID, long finishingMethodID)
			throws ServerArchipelException;

	/** @return the finishing methods the client may have for the product size */
	java.util.ArrayList getFinishingMethodsForClient(long clientID, long productID, long sizeID) throws ServerArchipelException;

	/** @return the finishing methods of the client's product size for a delivery note of the customer */
	java.util.ArrayList getFinishingMethodsForClientDeliveryNote(long customerID, long clientID, long productID, long sizeID)
			throws ServerArchipelException;

	/** @return the finishing methods to filter the client's items of the customer's product on */
	java.util.ArrayList getFinishingMethodsForClientFilter(long customerID, long productID, long finishingMethodID, long clientID)
			throws ServerArchipelException;

	/** The images (photos) taken of the unique residential item, oldest first. */
	java.util.ArrayList<byte[]> getUniqueResidItemImages(long uniqueResidentialItemID) throws ServerArchipelException;

	/** Stores one more image of the unique residential item and returns its number of images. */
	int addUniqueResidItemImage(long uniqueResidentialItemID, byte[] image) throws ServerArchipelException;
}
