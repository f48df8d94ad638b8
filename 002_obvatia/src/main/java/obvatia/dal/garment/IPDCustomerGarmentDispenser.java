/*
 * Declares persistence for CustomerGarmentDispenser settings, keyed mostly by customer ID. It
 * covers existence and interface type checks, customer lists for import and export, departments
 * and distribution points not yet exported, and pool and outscan flags.
 */
package obvatia.dal.garment;

import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.garment.CustomerGarmentDispenser;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Data access of CustomerGarmentDispenser objects.
 */
public interface IPDCustomerGarmentDispenser extends IPersistenceDelegate<CustomerGarmentDispenser> {

	boolean existsCGDForCustomer(long custID, int interfaceType) throws ServerArchipelException;

	int getCGDInterfaceType(long customerID) throws ServerArchipelException;

	ArrayList getCustomersForImportingGarmentDispenser() throws ServerArchipelException;

	/**
	 * Takes a from and a to interface type as ints next to a plant ID, and returns a raw ArrayList
	 * like the import list above.
	 */
	ArrayList getCustomersToExport(long plantID, int fromInterfaceType, int toInterfaceType) throws ServerArchipelException;

	ArrayList<Department> getDepartmentsNotExported(long customerID) throws ServerArchipelException;

	ArrayList<DistributionPoint> getDistributionPointsNotExported(long customerID) throws ServerArchipelException;

	boolean isGeneralPoolCustomerGarmentDispenser(long customerID) throws ServerArchipelException;

	/**
	 * Keyed by a wearer employment ID, while the pool variant below needs a customer ID and a
	 * delivery point ID.
	 */
	boolean isNoRegularOutscan(long wearerEmploymentID) throws ServerArchipelException;

	boolean isNoRegularOutscanPool(long customerID, long deliveryPointID) throws ServerArchipelException;

	boolean isRelatedPoolCustomerGarmentDispenser(long customerID) throws ServerArchipelException;
}
