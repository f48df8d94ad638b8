/*
 * Declares child persistence (IPDPOChild) for Budget2 rows. It adds a criteria-driven load that
 * returns DepartmentWithBudget objects, a filtered query and a batch update.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.Budget2;
import obvatia.bl.garment.DepartmentWithBudget;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

/**
 * Data access of Budget2 objects, implemented by PDBudget2.
 */
public interface IPDBudget2 extends IPDPOChild<Budget2> {

	public ArrayList<DepartmentWithBudget> loadAllBudget2s(SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * Year, month, four IDs and two boolean switches are all primitives, so a filter cannot be
	 * left null and must be passed as a value.
	 */
	public ArrayList<Budget2> getAllBudgetsPerYearCustomers(int year, long customerID, int month, long webUserID, long budgetUnitID, boolean perDepartment, boolean perPeriod)
			throws ServerArchipelException;

	public void updateBudget2(ArrayList<Budget2> lines) throws ServerArchipelException;
}
