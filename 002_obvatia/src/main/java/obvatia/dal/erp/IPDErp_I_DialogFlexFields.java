package obvatia.dal.erp;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.DialogFlexFields;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Data access of Erp_I_DialogFlexFields objects, implemented by PDErp_I_DialogFlexFields.
 */
public interface IPDErp_I_DialogFlexFields extends IPersistenceDelegate<PersistentObject> {

	/** @return the flex field values that the ERP system sent for the customer and that are not processed yet */
	ArrayList<DialogFlexFields> getErpFlexFieldsForCustomer(long customerNumber) throws ServerArchipelException;
}
