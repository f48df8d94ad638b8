package obvatia.dal.billing;

import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Data access of its objects, implemented by PDWCPCSpecialCharge.
 */
public interface IPDWCPCSpecialCharge {

	public ArrayList loadSpecialChargesPerCsutomerWeghingCategory(long weighingCategoryID, long customerID)
			throws ServerArchipelException;
}
