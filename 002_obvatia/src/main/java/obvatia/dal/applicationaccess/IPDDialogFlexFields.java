/*
 * Extends the child-delegate contract for DialogFlexFields. It adds loading all entries by parent
 * and dialog code, loading one entry by parent, dialog and characteristic IDs, and removal by
 * entity and dialog ID.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.DialogFlexFields;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Data access of DialogFlexFields objects, implemented by PDDialogFlexFields.
 */
public interface IPDDialogFlexFields extends IPDPOChild<DialogFlexFields> {

	/**
	 * This method selects the dialog by its code, whereas the other two methods take a numeric
	 * dialog ID.
	 */
	public ArrayList<DialogFlexFields> loadAll(long parentID, String dialogCode) throws ServerArchipelException;

	public void removeAllDialogFlexFields(long entityID, long dialogID) throws ServerArchipelException;

	public DialogFlexFields loadDialogFlexField(long parentID, long dialogID, long characteristicID)
			throws ServerArchipelException;
}
