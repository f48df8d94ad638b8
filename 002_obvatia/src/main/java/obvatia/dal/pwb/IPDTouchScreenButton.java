/*
 * Extends IPDPOChild for TouchScreenButton with two queries keyed by a page ID and a customer ID.
 */
package obvatia.dal.pwb;

import obvatia.bl.pwb.TouchScreenButton;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

/**
 * Data access of TouchScreenButton objects, implemented by PDTouchScreenButton.
 */
public interface IPDTouchScreenButton extends IPDPOChild<TouchScreenButton> {

	/**
	 * Adds a SelectionCriteria to the page and customer IDs, and returns a raw ArrayList.
	 */
	public ArrayList getAllForTouchScreenServiceRegistration(long tsPageID, long customerID, SelectionCriteria sc)
			throws ServerArchipelException;

	/**
	 * Adds two booleans and an int mode to the page and customer IDs; the result is a raw
	 * ArrayList.
	 */
	public ArrayList getAllForTouchScreen(long tsPageID, long customerID, boolean excludeSales, boolean allProductsSetting, int mode)
			throws ServerArchipelException;
}
