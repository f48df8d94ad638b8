/*
 * Extends IPDPOChild for SupplierDelDays records with a raw-list load of all entries for one
 * supplierID and a void call that creates default entries for that supplier.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.SupplierDelDays;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Data access of SupplierDelDays objects, implemented by PDSupplierDelDays.
 */
public interface IPDSupplierDelDays extends IPDPOChild<SupplierDelDays> {

	public ArrayList loadAllForSupplier(long supplierID) throws ServerArchipelException;

	public void createDefaultSupplierDelDays(long supplierID) throws ServerArchipelException;
}
