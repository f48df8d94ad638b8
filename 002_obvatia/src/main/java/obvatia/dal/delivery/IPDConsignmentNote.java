/*
 * Declares ConsignmentNote lookups and updates beyond IPersistenceDelegate. Each method fails with
 * ServerArchipelException.
 */
package obvatia.dal.delivery;

import obvatia.bl.applicationaccess.SendReportsByEmail;
import obvatia.bl.delivery.ConsignmentNote;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

/**
 * Data access of ConsignmentNote objects, implemented by PDConsignmentNote.
 */
public interface IPDConsignmentNote extends IPersistenceDelegate<ConsignmentNote> {

	public List<ConsignmentNote> getConsignmentNotesForCustomerAndDate(Date date, long customerID)
			throws ServerArchipelException;

	/**
	 * Overload of the one above that adds minBU and maxBU as Strings and a cnReference.
	 */
	public List<ConsignmentNote> getConsignmentNotesForCustomerAndDate(Date date, long customerID, String minBU, String maxBU, String cnReference)
			throws ServerArchipelException;

	public List<ConsignmentNote> getConsignmentNotesForRouteAndDate(Date date, long routeID)
			throws ServerArchipelException;

	public List<ConsignmentNote> getConsignmentNotesForRouteAndDate(Date date, long routeID, String minBU, String maxBU)
			throws ServerArchipelException;

	/**
	 * Takes a route range as two ints where the overloads above take one long routeID. The
	 * argument count alone selects between them.
	 */
	public List<ConsignmentNote> getConsignmentNotesForRouteAndDate(Date date, int fromRoute, int toRoute, String minBU, String maxBU)
			throws ServerArchipelException;

	/**
	 * Combines a SelectionCriteria filter with a separate customerID.
	 */
	public ArrayList<ConsignmentNote> getConsignmentNotesForWeb(SelectionCriteria sc, long customerID)
			throws ServerArchipelException;

	public long getConsignmentStateFroNoteNumber(long noteNumber) throws ServerArchipelException;

	public void cancelConsignmentNote(long id) throws ServerArchipelException;

	/**
	 * Keyed only by plantID, and returns SendReportsByEmail.POEmailEntity items rather than
	 * ConsignmentNote objects.
	 */
	public ArrayList<SendReportsByEmail.POEmailEntity> getConsignmentNotesToBeSendByEmail(long plantID)
			throws ServerArchipelException;
}
