/*
 * Declares persistence for SoilBagTag objects, looked up and updated by their String tag number,
 * plus a list of tag numbers per soil ticket.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.SoilBagTag;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Data access of SoilBagTag objects, implemented by PDSoilBagTag.
 */
public interface IPDSoilBagTag extends IPersistenceDelegate<SoilBagTag> {

	/**
	 * Keyed by the tag number String, not by a numeric ID.
	 */
	public SoilBagTag getSoilBagTag(String soilBagTagNumber) throws ServerArchipelException;

	public ArrayList getSoilBagTagNumbersForSoilTicket(long soilTicketID) throws ServerArchipelException;

	/**
	 * Identifies the tag by its scanned String; no status value is passed.
	 */
	public void updateStatus(String scannedSoilBagTag) throws ServerArchipelException;
}
