/*
 * Keeps a customer's cluster memberships in CUSTOMERSPERCLUSTER with its own statements, keyed by
 * customer and cluster ID. loadAll builds one link object per cluster of the customer. storeAll
 * applies the insert and delete flags set on such objects. The generic create, store, loadInfo and
 * getCollection of the base delegate all throw UnsupportedOperationException.
 */
package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.dal.PersistenceDelegate;
import obvatia.util.SelectionCriteria;

import obvatia.bl.customer.Cluster;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomersPerCluster;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.stereotype.Repository;

/**
 * Delegate of the clusters a customer belongs to (CUSTOMERSPERCLUSTER), stored with the customer.
 */
@Repository
public class PDCustomersPerCluster extends PersistenceDelegate<PersistentObject> implements IPDCustomersPerCluster {

	/** @return the customer's clusters */
	@Override
	public ArrayList<CustomersPerCluster> loadAll(long customerID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<CustomersPerCluster> result = new ArrayList<CustomersPerCluster>();
		try {
			// Ordered by cluster ID; each link's customer object holds only the given ID.
			stmt = Transaction.getConnection().prepareStatement("select CLUSTER_ID from CUSTOMERSPERCLUSTER where CUSTOMER_ID = ? order by CLUSTER_ID");
			stmt.setLong(1, customerID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				CustomersPerCluster cpc = new CustomersPerCluster();
				cpc.setCustomer(new Customer(customerID));
				cpc.setCluster(new Cluster(rs.getLong(1)));
				result.add(cpc);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/** inserts the customer's clusters flagged 'I' and deletes those flagged 'D'; the rows are their key */
	@Override
	public void storeAll(long customerID, ArrayList customerPerClusterDelete) throws ServerArchipelException {
		// A null list stores nothing.
		if (customerPerClusterDelete == null) {
			return;
		}
		PreparedStatement stmtInsert = null;
		PreparedStatement stmtDelete = null;
		try {
			for (Iterator it = customerPerClusterDelete.iterator(); it.hasNext();) {
				CustomersPerCluster cpc = (CustomersPerCluster) it.next();
				// Entries without a cluster have no key and are skipped.
				if (cpc.getCluster() == null) {
					continue;
				}
				if (cpc.getDbFlag() == 'D') {
					// Each statement is prepared on first use, reused for every later row of its
					// kind, and closed in the finally block.
					if (stmtDelete == null) {
						stmtDelete = Transaction.getConnection().prepareStatement("delete from CUSTOMERSPERCLUSTER where CUSTOMER_ID = ? and CLUSTER_ID = ?");
					}
					stmtDelete.setLong(1, customerID);
					stmtDelete.setLong(2, cpc.getCluster().getID());
					stmtDelete.executeUpdate();
				} else if (cpc.getDbFlag() == 'I') {
					if (stmtInsert == null) {
						stmtInsert = Transaction.getConnection().prepareStatement(
								"insert into CUSTOMERSPERCLUSTER (CLUSTER_ID, CUSTOMER_ID, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?)");
					}
					stmtInsert.setLong(1, cpc.getCluster().getID());
					stmtInsert.setLong(2, customerID);
					// The writing user comes from the current session, not from a parameter.
					stmtInsert.setLong(3, AppServer.getCurrentSession().getSysUserProfile().getID());
					stmtInsert.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
					stmtInsert.executeUpdate();
				}
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(stmtInsert);
			DbUtils.close(stmtDelete);
		}
	}

	@Override
	public long create(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		// This delegate writes only through storeAll, so the base class's generic path must not
		// reach it.
		throw new UnsupportedOperationException("PDCustomersPerCluster reads and writes with its own queries");
	}

	@Override
	public void store(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDCustomersPerCluster reads and writes with its own queries");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PersistentObject obj) throws Exception {
		throw new UnsupportedOperationException("PDCustomersPerCluster reads and writes with its own queries");
	}

	@Override
	public ArrayList<PersistentObject> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomersPerCluster reads and writes with its own queries");
	}
}
