/*
 * Declares the persistence operations for unique residential items. They cover loading items per
 * client and moving them between clients, resolving barcodes and primary or secondary ID codes to
 * item IDs, and reading production, scan and delivery-note information. They also count or list
 * items per batch, client or customer. It extends IPersistenceDelegate for UniqueResidentialItem,
 * so the generic operations come with it. Every method declares ServerArchipelException except
 * getStringSequenceNextVal and loadInfoForOUTSCAN, which declare plain Exception.
 */
package obvatia.dal.pwb;

import obvatia.bl.applicationaccess.UniqueIdConfiguration;
import obvatia.bl.pwb.Client;
import obvatia.bl.pwb.ClientDeliveryNote;
import obvatia.bl.pwb.ClientDeliveryNoteLineScan;
import obvatia.bl.pwb.DTOURIMissingItem;
import obvatia.bl.pwb.URIScanInfo;
import obvatia.bl.pwb.UniqueResidentialItem;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.pwb.DTOCustomerSpecialScansOnBatch;
import obvatia.dto.pwb.DTOUniqueResidentialItemWeb;
import obvatia.dto.si.SIUniqueResidentialItemDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access of UniqueResidentialItem objects, implemented by PDUniqueResidentialItem.
 */
public interface IPDUniqueResidentialItem extends IPersistenceDelegate<UniqueResidentialItem> {

	public ArrayList<DTOUniqueResidentialItemWeb> getGarmentsPerClient(long clientID, boolean delayedProducts, long languageID)
			throws ServerArchipelException;

	public boolean clientHasInvoices(long clientID) throws ServerArchipelException;

	/**
	 * Raw ArrayList: the signature does not fix the element type, so callers must cast each
	 * element, as with the other untyped lists here.
	 */
	public ArrayList getClientInvoices(long clientID) throws ServerArchipelException;

	public void moveToClient(long clientID, long businessUnitID, UniqueResidentialItem uri, boolean isFromWeb)
			throws ServerArchipelException;

	public ArrayList getAllForClient(long clientID) throws ServerArchipelException;

	/**
	 * The three overloads differ in the check flags they accept; the longest has separate switches
	 * for the primary and the secondary ID code.
	 */
	public long getUniqueResidentialItemID(String barcodeStr) throws ServerArchipelException;

	public long getUniqueResidentialItemID(String barcodeStr, boolean checkBusinessUnit) throws ServerArchipelException;

	public long getUniqueResidentialItemID(String barcodeStr, boolean checkBusinessUnit, boolean checkForPrimaryID, boolean checkForSecondaryID)
			throws ServerArchipelException;

	public String checksForImportProdAssign(String barcodeStr, long custID) throws ServerArchipelException;

	public ArrayList getAllProductsPerClientForResidentialItems(long clientID) throws ServerArchipelException;

	public ArrayList getAllFinishingMethods(long product_ID, long sizeDefinition_ID, long client_ID)
			throws ServerArchipelException;

	public void loadSecondaryIDInfo(UniqueResidentialItem uniqueItem) throws ServerArchipelException;

	/**
	 * isPrimary chooses between the primary and the secondary code, the same choice
	 * getPrimaryOrSecondaryID takes as its primary flag.
	 */
	public void changeUniqueItemIDCode(long id, String newIDCode, boolean isPrimary) throws ServerArchipelException;

	public void addSecondaryID(long id, String newIDCode) throws ServerArchipelException;

	public String getPrimaryOrSecondaryID(long id, boolean primary) throws ServerArchipelException;

	/**
	 * Declares plain Exception, so callers need a catch broader than ServerArchipelException.
	 */
	public String getStringSequenceNextVal(String seqName) throws Exception;

	/**
	 * Overloaded: the second form also names a particular scan line by its ID.
	 */
	public ClientDeliveryNoteLineScan getProductionInformation(long uid) throws ServerArchipelException;

	public ClientDeliveryNoteLineScan getProductionInformation(long uid, long clientDeliveryNoteLineScan_ID)
			throws ServerArchipelException;

	public ClientDeliveryNote getLastInScanDeliveryNote(long uid) throws ServerArchipelException;

	public ClientDeliveryNote getLastOutScanDeliveryNote(long uid) throws ServerArchipelException;

	public String getBusinessUnit(long uriID) throws ServerArchipelException;

	/**
	 * Overloaded: the second form adds a presort number to the batch.
	 */
	public int countItemsScannedInForBatch(long batchID) throws ServerArchipelException;

	public int countItemsScannedInForBatch(long batchID, int presortNumber) throws ServerArchipelException;

	/**
	 * Declares plain Exception, like getStringSequenceNextVal.
	 */
	public void loadInfoForOUTSCAN(UniqueResidentialItem uri) throws Exception;

	public int existsURIForCustomerScreenOutscan(long customer_id, int mode) throws ServerArchipelException;

	public void loadBatchInfo(URIScanInfo uisi) throws ServerArchipelException;

	public Client getClientInfoForUniqueResidentialItem(long uniqueResidentialItemId) throws ServerArchipelException;

	/**
	 * Two methods share this name: this one returns a long and takes a UniqueIdConfiguration, and
	 * the other returns a DTOUniqueResidentialItemWeb. The secondary-ID variants follow the same
	 * pairing.
	 */
	public long existsUniqueResidentialItemForIDcode(String IDCODE, long webUserPlantID, long clientID, boolean seqOne, long customerID, UniqueIdConfiguration foundConfiguration)
			throws ServerArchipelException;

	public long existsSecondaryUniqueResidentialItemForIDcode(String IDCODE, long webUserPlantID, long clientID, long customerID)
			throws ServerArchipelException;

	/**
	 * Returns a raw List whose element type the signature does not fix; filters is a raw List as
	 * well.
	 */
	public List getUniqueGarmentsForWeb(SelectionCriteria sc, List filters, boolean countOnly)
			throws ServerArchipelException;

	public DTOUniqueResidentialItemWeb existsUniqueResidentialItemForIDcode(String IDCODE, long customerID, boolean seqOne, long webUserPlantID)
			throws ServerArchipelException;

	public DTOUniqueResidentialItemWeb existsUniqueResidentialItemForIDcodeAndPlant(String IDCODE, long webUserPlantID, boolean seqOne)
			throws ServerArchipelException;

	public DTOUniqueResidentialItemWeb existsSecondaryUniqueResidentialItemForIDcode(String IDCODE, long customerID, long webUserPlantID)
			throws ServerArchipelException;

	public DTOUniqueResidentialItemWeb existsSecondaryUniqueResidentialItemForIDcodeAndPlant(String IDCODE, long webUserPlantID)
			throws ServerArchipelException;

	public DTOUniqueResidentialItemWeb loadUniqueResidentialItemForWeb(long itemID, long languageID)
			throws ServerArchipelException;

	public List<SIUniqueResidentialItemDTO> retrieveUniqueResItemsForSIApp(long webUserID, String lastChars)
			throws ServerArchipelException;

	public List<DTOCustomerSpecialScansOnBatch> getAllResidentialSpecialScansForBatch(long batchID, boolean outscan)
			throws ServerArchipelException;

	public boolean existsResidentialSpecialScansForBatch(long batchID) throws ServerArchipelException;

	public ArrayList<DTOURIMissingItem> getMissingItems(long languageID, ArrayList<Long> cdnIDs, long currentNoteNr)
			throws ServerArchipelException;
}
