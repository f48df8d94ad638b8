/*
 * Declares the WearerBudgetTransaction data access beyond the inherited IPersistenceDelegate
 * operations: a plant-level processing call, a per-issue budget update, and a record count per
 * employment, all throwing ServerArchipelException.
 */
package obvatia.dal.garment;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.garment.WearerBudgetTransaction;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of WearerBudgetTransaction objects.
 */
public interface IPDWearerBudgetTransaction extends IPersistenceDelegate<WearerBudgetTransaction> {

	void processWearerBudget(PlantProcess plantProcess) throws ServerArchipelException;

	/**
	 * All budget figures and the quantity are passed as separate ints, so arguments of the same
	 * type can be swapped without a compile error. The boolean issueUnique is passed as well.
	 */
	void updateBudgetForIssue(long wearerEmploymentID, long productID, long workOrderNumber, int wearerGarmentBudgetValue, int actualBudget, int actualBudgetUsed, int quantity, boolean issueUnique)
			throws ServerArchipelException;

	int getNumberWearerBudgetTransRecords(long wearerEmploymentID) throws ServerArchipelException;
}
