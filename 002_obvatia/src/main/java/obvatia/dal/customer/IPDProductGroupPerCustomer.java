/*
 * Declares the persistence operations for ProductGroupPerCustomer beyond IPersistenceDelegate.
 * They fill an object from a prepared statement, remove by customer and product group id, check a
 * caller-named table, list by customer and language, and work on a destination
 * ProductListPerCustomer. Most declare ServerArchipelException. However, loadInfo declares
 * Exception and the last two declare SQLException, so callers must catch those instead.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.ProductGroupPerCustomer;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Data access of ProductGroupPerCustomer objects, implemented by PDProductGroupPerCustomer.
 */
public interface IPDProductGroupPerCustomer extends IPersistenceDelegate<ProductGroupPerCustomer> {

	public void loadInfo(PreparedStatement stmt, ProductGroupPerCustomer obj) throws Exception;

	public void removeProductGroupPerCustomer(long customer_id, long productgroup_id) throws ServerArchipelException;

	/**
	 * The table is passed as a String, so the caller chooses at run time which table is checked;
	 * the long result's meaning is set by the implementation.
	 */
	public long checkForActiveLines(String tableName, long customerID, long productGroupID) throws ServerArchipelException;

	/**
	 * The raw ArrayList leaves the element type unfixed by this signature, so callers cast each
	 * element.
	 */
	public ArrayList getAllProductGroupsPerCustomer(long customerID, long languageID, boolean onlyActive)
			throws ServerArchipelException;

	public void createProductGroupForDestinationPLPC(ProductListPerCustomer destPlpc, long systemUserID)
			throws SQLException;

	/**
	 * Declares SQLException rather than ServerArchipelException, so a caller's handler for the
	 * latter will not catch its failures.
	 */
	public boolean doesBusinessUnitActivityExists(ProductListPerCustomer destPlpc) throws SQLException;
}
