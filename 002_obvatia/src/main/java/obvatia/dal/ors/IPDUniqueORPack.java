/*
 * Adds to the generic UniqueORPack delegate the per-pack operations: cancelling, cart loading and
 * unloading, deposit-location checks and moves, packing-note updates, assembly timestamps and
 * treatment type, plus listings for sterilization runs, deposits and recall reports. Packs are
 * addressed sometimes by unique item ID and sometimes by UniqueORPack ID, so callers must pass the
 * key each parameter names. Several listings return raw ArrayList. Every declared method throws
 * ServerArchipelException.
 */
package obvatia.dal.ors;

import obvatia.bl.PersistentObject;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.scan.UniqueORPack;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.ors.DTODepositORPackContents;
import obvatia.dto.ors.DTODepositORPacks;
import obvatia.dto.ors.DTOORPackStatusControlPacks;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * Data access of UniqueORPack objects.
 */
public interface IPDUniqueORPack extends IPersistenceDelegate<UniqueORPack> {

	/**
	 * Returns an int and takes an int cancelAction alongside reason code, employee and charge
	 * number.
	 */
	public int cancelPack(long uniqueItemID, long reasonCodeID, long employeeID, String chargeNumber, int cancelAction) throws ServerArchipelException;

	public void deletePacksForCart(long uniqueORPackID) throws ServerArchipelException;

	/**
	 * Takes the same business unit, delivery unit, old location and location type as
	 * updateDeliveryDepositLocationForORPack, which adds the new location.
	 */
	public boolean existsORPackOnDeliveryDepositLocation(long buID, long deliveryBUID, String oldLocation, int locationType) throws ServerArchipelException;

	public boolean existsORPackOnProducingDepositLocation(long businessUnitID, String oldSterileLocation, boolean sterile) throws ServerArchipelException;

	public long findNotDeliveredUniqueORPackIdForPackingNoteLine(long pnlID) throws ServerArchipelException;

	public ArrayList getAllPacksForSterilizationRun(long sterilizationRunID) throws ServerArchipelException;

	/**
	 * Returns a list of the base PersistentObject type, so callers must check each element's
	 * concrete type.
	 */
	public ArrayList<PersistentObject> getCustDepDistribPointForUniqueORPack(long uiID) throws ServerArchipelException;

	public ArrayList<DTODepositORPackContents> getDepositORPackDetails(SelectionCriteria sc, long productID, long sizeDefinitionID, long finishingMethodID, long prodBUID, long deliveryBUID) throws ServerArchipelException;

	public ArrayList<DTODepositORPacks> getDepositORPacks(SelectionCriteria sc) throws ServerArchipelException;

	public Date getORAssemblyDate(long uniqueItemID) throws ServerArchipelException;

	public ArrayList getORPackContents(SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * Filters by two business units, an int dateType and a from/to range; forDepositORPack
	 * switches the deposit use.
	 */
	public ArrayList getORPacks(SelectionCriteria sc, long intBusinessUnitID, long procBusinessUnitID, int dateType, Date from, Date to, boolean forDepositORPack) throws ServerArchipelException;

	public ArrayList getORPacksForCart(long cartInfoID) throws ServerArchipelException;

	public List<Long> getPackContent(UniqueItem ui) throws ServerArchipelException;

	/**
	 * Returns void, so its results can only reach the caller through packsList, packsCode and the
	 * two StringBuffer arguments; the range ends are passed as strings.
	 */
	public void getPackContentFromQuickAssemble(String firstUniqueItemID, String lastUniqueItemID, long cartID, double cartVolume, ArrayList<Long> packsList, ArrayList<String> packsCode, StringBuffer packsAlreadyAssigned, StringBuffer differentPacks) throws ServerArchipelException;

	public ArrayList getPacksForRecallSterilizationRun(long sterilizationRunID) throws ServerArchipelException;

	public long getTreatmentTypeID(long uniqueItemID) throws ServerArchipelException;

	public ArrayList getUniqueItemsFromUPUC(long uniqueItemID) throws ServerArchipelException;

	public UniqueORPack getUniqueORPack(long uniqueItemID) throws ServerArchipelException;

	public UniqueORPack getUniqueORPackForDepositQuickScan(String idCode) throws ServerArchipelException;

	/**
	 * Returns one DTO for a pack ID.
	 */
	public DTOORPackStatusControlPacks loadPackForSterilizationRunStatusControl(long packID) throws ServerArchipelException;

	public ArrayList loadPacksPrintRecallReportForSterilizatioRun(long sterilizationRunID) throws ServerArchipelException;

	public void unloadFromCart(long uniqueORPackID, long employeeID) throws ServerArchipelException;

	/**
	 * Takes a boolean endAssemble alongside the pack ID.
	 */
	public void updateAssembleTimestamp(long uniqueORPackID, boolean endAssemble) throws ServerArchipelException;

	public void updateCartStatusToLoaded(long cartID) throws ServerArchipelException;

	public void updateDeliveryDepositLocationForORPack(long buID, long deliveryBUID, String oldLocation, String newLocation, int locationType) throws ServerArchipelException;

	public void updateForPackingNote(long pnID) throws ServerArchipelException;

	public void updateTreatmentType(long treatmentTypeID, long id) throws ServerArchipelException;

	/**
	 * Takes the unique item, cart, two employee IDs, a Timestamp, an int type and a
	 * usesDepositLocations flag in one call.
	 */
	public void updateUniqueORPack(UniqueItem ui, long cartID, long loadEmployeeID, long assembleEmployeeID, Timestamp timestamp, int type, boolean usesDepositLocations) throws ServerArchipelException;

	/**
	 * Takes the packing note number plus business unit, whereas the method below takes the packing
	 * note ID.
	 */
	public void updateUniqueORPackForCancelPackingNote(long pnNoteNumber, long businessUnitID) throws ServerArchipelException;

	public void updateUniqueORPacksforDeleteDeliveryScansForCancelPackingNote(long packingNoteID) throws ServerArchipelException;

	public boolean validateUIStatusIfUIIsPackContent(long uniqueItemID) throws ServerArchipelException;
}
