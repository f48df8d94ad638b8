/*
 * Declares data access for ReasonCode records. Beyond the inherited generic operations, some
 * lookups return a whole ReasonCode and others return only its numeric ID for a particular
 * process. Further methods return lists for a web view, a combo box and a PDA, and every method
 * may throw ServerArchipelException.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.ReasonCode;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Data access of ReasonCode objects.
 */
public interface IPDReasonCode extends IPersistenceDelegate<ReasonCode> {

	/**
	 * Returns only the ID as a long, not the object, so a caller that needs the code's fields must
	 * load the ReasonCode separately.
	 */
	long getDefaultReasonForGarment() throws ServerArchipelException;

	long getDefaultReasonForLabeling() throws ServerArchipelException;

	ReasonCode getFirstReasonCodeForORS() throws ServerArchipelException;

	ReasonCode getFixedDeliveryAdjustCircRC() throws ServerArchipelException;

	/**
	 * The result depends on the language ID and both flags together, and the list is typed as
	 * ReasonCode.
	 */
	ArrayList<ReasonCode> getGarmReasonCodesForWEB(long languageID, boolean sales, boolean replacement)
			throws ServerArchipelException;

	int getInventoryTrigger(long reasonCodeID) throws ServerArchipelException;

	ReasonCode getReasonCodeAndDesc(long recallReasonCodeID) throws ServerArchipelException;

	ReasonCode getReasonCodeForCancelORPacksForDN(boolean required) throws ServerArchipelException;

	/**
	 * Matches on a code string rather than a numeric ID.
	 */
	ReasonCode getReasonCodeForCode(String reasonCodeForPackingNote) throws ServerArchipelException;

	ReasonCode getReasonCodeForDeliveryNote() throws ServerArchipelException;

	ReasonCode getReasonCodeForImportShuttleProcess() throws ServerArchipelException;

	long getReasonCodeIDForDriverSales() throws ServerArchipelException;

	long getReasonCodeIDForPrintLabels() throws ServerArchipelException;

	long getReasonCodeIDForStockReplenishment() throws ServerArchipelException;

	/**
	 * Returns group names as plain strings rather than ReasonCode objects.
	 */
	ArrayList<String> getReasonGroupsForCombo() throws ServerArchipelException;

	ArrayList<ReasonCode> getAllReasonCodesForPDA() throws ServerArchipelException;
}
