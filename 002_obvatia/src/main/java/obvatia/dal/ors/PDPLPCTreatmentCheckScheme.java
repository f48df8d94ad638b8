/*
 * Persists the factor per treatment check scheme line and product list per customer in
 * PLPCTREATMENTCHECKSCHEME. create and store bind the base's insert and update by position, while
 * loadInfo ignores its statement and goes through getUnique, which fills the object's factor as it
 * checks for the row. getCollection builds its own select from selection criteria, and
 * getDBColumnByProperty maps the criteria's property names onto the key columns.
 */
package obvatia.dal.ors;

import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.ors.PLPCTreatmentCheckScheme;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * How far the items of a product list per customer are on their way to the next check of a
 * treatment check scheme line: the factor grows by the line's percentage with each matching
 * scan. The ID is the ID of the treatment check scheme line; the key is that line with the
 * product list per customer.
 */
@Repository
public class PDPLPCTreatmentCheckScheme extends PersistenceDelegate<PLPCTreatmentCheckScheme> implements IPDPLPCTreatmentCheckScheme {

	/**
	 * Read back by position in getCollection: ID, product list, factor, user, timestamp.
	 */
	private static final String FIELDS = "treatmentcheckschemedetail_id,productlistpercustomer_id,factor,systemuser_id,timestamp";

	public PDPLPCTreatmentCheckScheme() {
		TABLENAME = "PLPCTREATMENTCHECKSCHEME";
		TABLE_FIELDS = FIELDS;
		CREATE = "insert into PLPCTREATMENTCHECKSCHEME (" + FIELDS + ") values (" + getParams(5) + ")";
		// The two key values follow the three set values, at positions 4 and 5.
		STORE = "update PLPCTREATMENTCHECKSCHEME set factor = ?, systemuser_id = ?, timestamp = ? "
				+ "where treatmentcheckschemedetail_id = ? and productlistpercustomer_id = ?";
		// Keyed on the scheme line alone, so it removes that line's rows for every product list
		// per customer.
		REMOVE = "delete from PLPCTREATMENTCHECKSCHEME where treatmentcheckschemedetail_id = ?";
	}

	@Override
	public long create(PreparedStatement stmt, PLPCTreatmentCheckScheme obj, long sysUserID) throws Exception {
		// The ID is the existing scheme line's ID, bound as it is and returned unchanged; nothing
		// is generated.
		stmt.setLong(1, obj.getID());
		stmt.setLong(2, obj.getProductListPerCustomer().getID());
		stmt.setDouble(3, obj.getFactor());
		stmt.setLong(4, sysUserID);
		stmt.setTimestamp(5, new Timestamp(System.currentTimeMillis()));
		stmt.executeUpdate();
		return obj.getID();
	}

	@Override
	public void store(PreparedStatement stmt, PLPCTreatmentCheckScheme obj, long sysUserID) throws Exception {
		stmt.setDouble(1, obj.getFactor());
		stmt.setLong(2, sysUserID);
		stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
		stmt.setLong(4, obj.getID());
		stmt.setLong(5, obj.getProductListPerCustomer().getID());
		// A missing row gives NO_DATA_FOUND, so store never inserts.
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	/**
	 * Reads the factor of the scheme line (the ID) for the product list per customer of po.
	 *
	 * @return the ID when the row exists, else -1
	 */
	@Override
	public long getUnique(PLPCTreatmentCheckScheme po) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select factor from PLPCTREATMENTCHECKSCHEME "
					+ "where treatmentcheckschemedetail_id = ? and productlistpercustomer_id = ?");
			stmt.setLong(1, po.getID());
			stmt.setLong(2, po.getProductListPerCustomer().getID());
			rs = stmt.executeQuery();
			if (!rs.next())
				return -1;
			// The factor is written into po as a side effect; the ID returned is the one po
			// already had.
			po.setFactor(rs.getDouble(1));
			return po.getID();
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			// After a handled error the result is -1, the same as for a missing row.
			return -1;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PLPCTreatmentCheckScheme obj) throws Exception {
		// Works with any statement passed in, since getUnique prepares its own; a result of -1
		// becomes NO_DATA_FOUND.
		if (getUnique(obj) < 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	@Override
	public ArrayList<PLPCTreatmentCheckScheme> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlWhere = getSQLWhere(sc);
			// 0 = 0 lets the criteria be appended with and; without criteria every row is
			// returned.
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from PLPCTREATMENTCHECKSCHEME where 0 = 0"
					+ (sqlWhere != null ? " and " + sqlWhere : ""));
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			ArrayList<PLPCTreatmentCheckScheme> result = new ArrayList<PLPCTreatmentCheckScheme>();
			while (rs.next()) {
				PLPCTreatmentCheckScheme obj = new PLPCTreatmentCheckScheme(rs.getLong(1));
				obj.setProductListPerCustomer(new ProductListPerCustomer(rs.getLong(2)));
				obj.setFactor(rs.getDouble(3));
				obj.setSystemUserID(rs.getLong(4));
				obj.setTimestamp(rs.getTimestamp(5));
				result.add(obj);
			}
			return result;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			// If the handler returns, the caller gets null rather than an empty list.
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Any property not listed here is passed through unchanged as the column name.
		if (property.equals("id"))
			return "TREATMENTCHECKSCHEMEDETAIL_ID";
		if (property.equals("productListPerCustomer"))
			return "PRODUCTLISTPERCUSTOMER_ID";
		return property;
	}
}
