/*
 * Persists the periods of a product list line as child rows through PDPOChild, keyed by their own
 * table ID. Every read uses SELECT, which left-joins COSTCENTER so that each period also brings
 * its cost center's code. create draws the next ID from getTableNextID and binds the parent line.
 * create and store share bindValues for the cost center, the counts, the dates, the user and the
 * time. loadAll lists the periods of one line, the earliest start first.
 */
package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.PlpcFixedWearers;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of PlpcFixedWearers (PLPCFIXEDWEARERS): the periods of a product list line with their cost center, number
 * of wearers and number of changes a week.
 */
@Repository
public class PDPlpcFixedWearers extends PDPOChild<PlpcFixedWearers> implements IPDPlpcFixedWearers {

	/**
	 * The aliases F and C belong to SELECT. The last column is the joined cost center's code,
	 * which is NULL when the period has no cost center.
	 */
	private static final String FIELDS = "F.PLPCFIXEDWEARERS_ID,F.PRODUCTLISTPERCUSTOMER_ID,F.COSTCENTER_ID,F.NROFWEARERS,F.NROFCHANGES,F.STARTDATE,F.ENDDATE,"
			+ "F.SYSTEMUSER_ID,F.TIMESTAMP,C.CODE";
	/**
	 * The left join keeps periods that have no cost center. The trailing space lets callers append
	 * a where clause directly.
	 */
	private static final String SELECT = "select " + FIELDS + " from PLPCFIXEDWEARERS F left join COSTCENTER C on C.COSTCENTER_ID = F.COSTCENTER_ID ";

	public PDPlpcFixedWearers() {
		// Nine placeholders, in the order create binds them. The update leaves the parent line
		// unchanged and binds the ID last.
		super("insert into PLPCFIXEDWEARERS (PLPCFIXEDWEARERS_ID,PRODUCTLISTPERCUSTOMER_ID,COSTCENTER_ID,NROFWEARERS,NROFCHANGES,STARTDATE,ENDDATE,"
				+ "SYSTEMUSER_ID,TIMESTAMP) values (" + getParams(9) + ")",
				"update PLPCFIXEDWEARERS set COSTCENTER_ID = ?, NROFWEARERS = ?, NROFCHANGES = ?, STARTDATE = ?, ENDDATE = ?, SYSTEMUSER_ID = ?, "
						+ "TIMESTAMP = ? where PLPCFIXEDWEARERS_ID = ?",
				"delete from PLPCFIXEDWEARERS where PLPCFIXEDWEARERS_ID = ?");
		TABLENAME = "PLPCFIXEDWEARERS";
		// LOAD reuses SELECT, so loadInfo gets the same ten columns that readDataIntoObject
		// expects.
		LOAD = SELECT + "where F.PLPCFIXEDWEARERS_ID = ?";
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, PlpcFixedWearers o, long sysUserID) throws Exception {
		// The new ID is bound and returned; the caller receives it as the return value.
		long id = getTableNextID(Transaction.getConnection(), "PLPCFIXEDWEARERS");
		stmt.setLong(1, id);
		stmt.setLong(2, parentID);
		// Fills parameters 3 to 9 after the ID and the parent line.
		bindValues(stmt, 3, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, PlpcFixedWearers o, long sysUserID) throws Exception {
		// Fills parameters 1 to 7 and returns 8, where the period ID is bound.
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns (not the parent column), then the user and the timestamp, from idx on; @return the next index */
	private static int bindValues(PreparedStatement stmt, int idx, PlpcFixedWearers o, long sysUserID) throws SQLException {
		// A period without a cost center gets a NULL COSTCENTER_ID.
		if (o.getCostCenter() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, o.getCostCenter().getID());
		stmt.setInt(idx++, o.getNrOfWearers());
		stmt.setInt(idx++, o.getNrOfChanges());
		// Each date is converted to a java.sql.Date from its millisecond time; a missing date
		// binds null.
		stmt.setDate(idx++, o.getStartDate() == null ? null : new java.sql.Date(o.getStartDate().getTime()));
		stmt.setDate(idx++, o.getEndDate() == null ? null : new java.sql.Date(o.getEndDate().getTime()));
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PlpcFixedWearers o) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readDataIntoObject(rs, o, 1);
		} finally {
			DbUtils.close(rs);
		}
	}

	/** reads the columns of FIELDS from idx on; @return the index after them */
	@Override
	public int readDataIntoObject(ResultSet rs, PlpcFixedWearers o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setProductListPerCustomer(new ProductListPerCustomer(rs.getLong(idx++)));
		// getLong gives 0 for NULL, so wasNull separates "no cost center" from ID 0.
		long costCenterID = rs.getLong(idx++);
		o.setCostCenter(rs.wasNull() ? null : new CostCenter(costCenterID));
		o.setNrOfWearers(rs.getInt(idx++));
		o.setNrOfChanges(rs.getInt(idx++));
		o.setStartDate(rs.getDate(idx++));
		o.setEndDate(rs.getDate(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		// The code is always read to move past its column, but it is kept only on an existing cost
		// center. Starting at 1, the method returns 11.
		String code = rs.getString(idx++);
		if (o.getCostCenter() != null)
			o.getCostCenter().setCode(code);
		return idx;
	}

	@Override
	protected long getParentID(PersistentObject po) {
		// The parent is the product list line, whose ID fills PRODUCTLISTPERCUSTOMER_ID on insert.
		return ((PlpcFixedWearers) po).getProductListPerCustomer().getID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		return "PlpcFixedWearers " + po.getID();
	}

	/** the periods of the product list line, the earliest first */
	@Override
	public ArrayList<PlpcFixedWearers> loadAll(long parentID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<PlpcFixedWearers> result = new ArrayList<PlpcFixedWearers>();
		try {
			// Periods with the same start date are kept in ID order.
			stmt = Transaction.getConnection().prepareStatement(SELECT + "where F.PRODUCTLISTPERCUSTOMER_ID = ? order by F.STARTDATE, F.PLPCFIXEDWEARERS_ID");
			stmt.setLong(1, parentID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				PlpcFixedWearers o = new PlpcFixedWearers();
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			// Failures go to the server exception handler; if it returns, the rows read so far are
			// returned.
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}
}
