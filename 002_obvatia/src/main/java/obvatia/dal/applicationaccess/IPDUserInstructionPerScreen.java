/*
 * Adds lookups of screen instructions, per customer and per dialog, to the child persistence
 * delegate for UserInstructionPerScreen.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.UserInstructionPerScreen;
import obvatia.bl.customer.Customer;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

import java.util.HashMap;

/**
 * Data access of UserInstructionPerScreen objects.
 */
public interface IPDUserInstructionPerScreen extends IPDPOChild<UserInstructionPerScreen> {

	/**
	 * Returns a raw HashMap whose key and value types the signature leaves open; checkIfExists is
	 * a flag the caller supplies.
	 */
	public HashMap getInstructionsPerScreen(long customerId, String dialogName, boolean checkIfExists) throws ServerArchipelException;

	/**
	 * Keyed the same way as getInstructionsPerScreen, by customer ID and dialog name, but returns
	 * only a boolean.
	 */
	public boolean hasUserInstructionsDefinedForDialog(long customerId, String dialogName) throws ServerArchipelException;

	/**
	 * Unlike the other two lookups, this one takes a whole Customer object instead of a customer
	 * ID.
	 */
	public boolean isAutomaticDisplay(Customer customer, String dialogName) throws ServerArchipelException;
}
