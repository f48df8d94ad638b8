/*
 * Extends the generic persistence contract for Contact. It adds pending counters, updates tied to
 * cancelled stops, reassignment and replaced persons, contact creation, and lookups by system
 * user, call number with business unit, and customer IDs. Every method declares
 * ServerArchipelException.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.Contact;
import obvatia.bl.applicationaccess.ReassignContacts;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.ra.ContactDTO;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access of Contact objects, implemented by PDContact.
 */
public interface IPDContact extends IPersistenceDelegate<Contact> {

	public ArrayList<Integer> getCountersPendingContacts() throws ServerArchipelException;

	/**
	 * This method is overloaded: one version takes a single stop ID, the other an untyped
	 * ArrayList of stops.
	 */
	public void updateContactForCancelStop(long stopID) throws ServerArchipelException;

	public void updateContactForCancelStop(ArrayList stopList) throws ServerArchipelException;

	/**
	 * The filters come as separate arguments: three status flags, three priority flags and
	 * canCommit. They are all booleans, and the four IDs before them are all longs, so an argument
	 * in the wrong position still compiles.
	 */
	public void updateContactsForReassign(ReassignContacts reassignContacts, long fromSystemUserID, long toSystemUserID, long customerID, long contactCategoryID, boolean isStatusNew, boolean isStatusFollowUp, boolean isStatusInProgress, boolean isPriorityHigh, boolean isPriorityMedium, boolean isPriorityLow, boolean canCommit)
			throws ServerArchipelException;

	public boolean hasSystemUserConnectedContacts(long systemUserID) throws ServerArchipelException;

	/**
	 * Despite the name, the parameters are a system-user ID, a user-group ID and a rights flag. No
	 * call number is passed, and the result is a list.
	 */
	public ArrayList<Contact> getContactForCallNumberAndSystemUser(long systemUserID, long userGroupID, boolean hasContactMgrFullRights)
			throws ServerArchipelException;

	public Contact getContactForCallNumberAndBusinessUnit(long callNumber, long businessUnitID)
			throws ServerArchipelException;

	public void updateContactForReplacedPerson(long contactPersonID, long replaceContactPersonID)
			throws ServerArchipelException;

	/**
	 * This method takes a List of customer IDs and returns ContactDTO values rather than Contact
	 * objects.
	 */
	public List<ContactDTO> getContactsForRA(List<Long> customerIDList) throws ServerArchipelException;

	public void createWoOOSContact(long buID, long woID, long custID, long systemUserID) throws ServerArchipelException;
}
