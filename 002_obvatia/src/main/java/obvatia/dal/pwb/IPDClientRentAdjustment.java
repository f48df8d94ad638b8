/*
 * Extends IPDPOChild for ClientRentAdjustment with an existence check, a price lookup, screen
 * loads by client or by four IDs, single loads by ID and a boolean check. Each method declares
 * ServerArchipelException.
 */
package obvatia.dal.pwb;

import obvatia.bl.pwb.ClientRentAdjustment;
import obvatia.bl.pwb.ClientRentAdjustmentView;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;

/**
 * Data access of ClientRentAdjustment objects.
 */
public interface IPDClientRentAdjustment extends IPDPOChild<ClientRentAdjustment> {

	/**
	 * Takes the customer ID first.
	 */
	public boolean existsClientRentAdjustment(long customerID, long productID, long sizeID, long finMethodID) throws ServerArchipelException;

	/**
	 * Takes the same four IDs as existsClientRentAdjustment, but with customerID last instead of
	 * first. A call written by copying the other method's argument order still compiles and passes
	 * the IDs in the wrong places.
	 */
	public double findPriceForClientRentAdjustment(long productID, long sizeID, long finishMethID, long customerID) throws ServerArchipelException;

	public ArrayList<ClientRentAdjustment> loadAllForClientRentAdjustmentsScreen(long clientID, long productID, long sizeID, long finMethID) throws ServerArchipelException;

	/**
	 * Unlike loadAllForClientRentAdjustmentsScreen, this returns ClientRentAdjustmentView
	 * elements.
	 */
	public ArrayList<ClientRentAdjustmentView> loadAllForClientScreen(long clientID) throws ServerArchipelException;

	public ClientRentAdjustment loadClientRentAdjustment(long id) throws ServerArchipelException;

	/**
	 * Takes the same long as loadClientRentAdjustment but returns the view type.
	 */
	public ClientRentAdjustmentView loadClientRentAdjustmentView(long id) throws ServerArchipelException;

	/**
	 * Besides the four IDs, it takes a java.sql.Date, the adjustment's own ID and an int quantity,
	 * and returns a boolean.
	 */
	public boolean verifyNegativeRent(long clientID, long productID, long sizeID, long finMethodID, Date adjustmentDate, long clientRentAdjID, int qty) throws ServerArchipelException;
}
