/*
 * Adds a bulk sequence update and a deactivation to the child persistence delegate for
 * WebMenuDialog.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.WebMenuDialog;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Data access of WebMenuDialog objects, implemented by PDWebMenuDialog.
 */
public interface IPDWebMenuDialog extends IPDPOChild<WebMenuDialog> {

	/**
	 * Takes a raw ArrayList and declares plain Exception, so callers must catch Exception, not
	 * only ServerArchipelException.
	 */
	public void updateAllWebMenuDialogsSequences(ArrayList webMenuDialogs) throws Exception;

	/**
	 * Takes no argument and returns an int.
	 */
	public int setInactiveWebMenuDialogs() throws ServerArchipelException;
}
