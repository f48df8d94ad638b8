/*
 * Declares the child-object data access of PlantDepartment through IPDPOChild, adding lookups
 * keyed by plant ID and a load that takes a boolean loadDetails flag.
 */
package obvatia.dal.plant;

import obvatia.bl.plant.PlantDepartment;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.util.ArrayList;

/**
 * Data access of PlantDepartment objects.
 */
public interface IPDPlantDepartment extends IPDPOChild<PlantDepartment> {

	/**
	 * This is the only method here that takes the caller's Connection, and it returns an untyped
	 * ArrayList, so callers cast the elements.
	 */
	ArrayList getAllPlantDepartmentWithDefaults(Connection connection) throws ServerArchipelException;

	PlantDepartment getDefaultPlantDepartment(long plantID) throws ServerArchipelException;

	long getPlantDepartmentForWorstation(long plantID) throws ServerArchipelException;

	void loadPlantDepartment(PlantDepartment plantDepartment, boolean loadDetails) throws ServerArchipelException;
}
