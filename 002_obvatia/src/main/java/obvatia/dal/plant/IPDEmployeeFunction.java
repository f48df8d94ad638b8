/*
 * Adds lookups of the employees related to an employee function.
 */
package obvatia.dal.plant;

import obvatia.bl.plant.EmployeeFunction;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Data access of EmployeeFunction objects, implemented by PDEmployeeFunction.
 */
public interface IPDEmployeeFunction extends IPersistenceDelegate<EmployeeFunction> {

	/**
	 * Returns a raw ArrayList, so callers must cast the elements.
	 */
	public ArrayList getRelatedEmployees(long employeeFunctionID) throws ServerArchipelException;

	/**
	 * Adds an onlyActiveEmployees flag to the one-argument form.
	 */
	public ArrayList getRelatedEmployees(long employeeFunctionID, boolean onlyActiveEmployees)
			throws ServerArchipelException;
}
