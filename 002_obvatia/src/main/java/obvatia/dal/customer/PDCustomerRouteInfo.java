/*
 * Reads and writes one route description row per customer, keyed by the customer's own ID, through
 * the four SQL statements the constructor sets on the inherited fields. create, store and loadInfo
 * bind the parameters of those statements, and listing by selection criteria is refused.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.CustomerRouteInfo;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of the customers' route description (CUSTOMERROUTEINFO), the driving instructions of
 * their stops; the row's key is the customer's ID.
 */
@Repository
public class PDCustomerRouteInfo extends PersistenceDelegate<CustomerRouteInfo> implements IPDCustomerRouteInfo {

	/**
	 * The parameter order of each statement here must match the binding order below; for example,
	 * store binds the description at 1 and the ID at 2.
	 */
	public PDCustomerRouteInfo() {
		CREATE = "insert into CUSTOMERROUTEINFO (CUSTOMER_ID, ROUTEDESCRIPTION) values (?, ?)";
		STORE = "update CUSTOMERROUTEINFO set ROUTEDESCRIPTION = ? where CUSTOMER_ID = ?";
		REMOVE = "delete from CUSTOMERROUTEINFO where CUSTOMER_ID = ?";
		LOAD = "select ROUTEDESCRIPTION from CUSTOMERROUTEINFO where CUSTOMER_ID = ?";
	}

	/** The ID is the customer's and is not generated. */
	@Override
	public long create(PreparedStatement stmt, CustomerRouteInfo o, long sysUserID) throws Exception {
		stmt.setLong(1, o.getID());
		stmt.setString(2, o.getRouteDescription());
		stmt.executeUpdate();
		return o.getID();
	}

	@Override
	public void store(PreparedStatement stmt, CustomerRouteInfo o, long sysUserID) throws Exception {
		stmt.setString(1, o.getRouteDescription());
		stmt.setLong(2, o.getID());
		// An update count of zero means no row exists for this customer, which is reported as an
		// SQLException carrying the NO_DATA_FOUND vendor code.
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	@Override
	public void loadInfo(PreparedStatement stmt, CustomerRouteInfo o) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			// Only the description column is selected, so the ID already on the object is kept as
			// it was.
			o.setRouteDescription(rs.getString(1));
		} finally {
			DbUtils.close(rs);
		}
	}

	/** a customer's route description is read by the customer's ID alone */
	@Override
	public ArrayList<CustomerRouteInfo> getCollection(SelectionCriteria sc) {
		throw new UnsupportedOperationException("PDCustomerRouteInfo reads a route description by its customer's ID");
	}
}
