/*
 * Declares child persistence for CustomerBudgetUnit rows. Beside the inherited operations, it adds
 * a load of every row under a parent ID that also takes a Language argument.
 */
package obvatia.dal.garment;

import obvatia.bl.customer.Language;
import obvatia.bl.garment.CustomerBudgetUnit;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Data access of CustomerBudgetUnit objects, implemented by PDCustomerBudgetUnit.
 */
public interface IPDCustomerBudgetUnit extends IPDPOChild<CustomerBudgetUnit> {

	public ArrayList<CustomerBudgetUnit> loadAll(long parentID, Language language) throws ServerArchipelException;
}
